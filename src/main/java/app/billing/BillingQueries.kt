package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CompletableDeferred

/**
 * Queries product details by wrapping the asynchronous [BillingClient.queryProductDetailsAsync] call
 * into a coroutine, returning the result as a [ProductDetailsResult]
 */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult {
    // The deferred is completed once from the billing callback, and await suspends until then. If
    // the callback never fires, the caller stays suspended. Cancelling the caller stops the wait
    // but not the query.
    return CompletableDeferred<ProductDetailsResult>().also { deferred ->
        queryProductDetailsAsync(params) { billingResult, skuDetailsList ->
            deferred.complete(ProductDetailsResult(billingResult, skuDetailsList))
        }
    }.await()
}

/**
 * Queries purchases by wrapping the asynchronous [BillingClient.queryPurchasesAsync] call
 * into a coroutine, returning the result as a [PurchasesResult]
 */
suspend fun BillingClient.queryPurchases(params: QueryPurchasesParams): PurchasesResult {
    // Same bridge as above. Any later complete call on the finished deferred is ignored.
    return CompletableDeferred<PurchasesResult>().also { deferred ->
        queryPurchasesAsync(params) { billingResult, purchaseList ->
            deferred.complete(PurchasesResult(billingResult, purchaseList))
        }
    }.await()
}
