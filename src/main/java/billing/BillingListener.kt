package billing

/** Receives the billing client's results: restored purchases, prices, purchase and connection outcomes. */
interface BillingListener {
    fun onPurchasesRestored(purchasedItems: Set<Product>)

    fun onFetchStatus(fetchStatus: FetchStatus)

    fun onPricesLoaded(itemPrices: Map<Product, String>)

    /**
     * product defaults to null. ServiceManager unlocks nothing for a null product, even on
     * SUCCEED.
     */
    fun onPurchaseResult(purchaseResult: PurchaseResult, product: Product? = null)

    fun onStartResult(state: StartResult)
}
