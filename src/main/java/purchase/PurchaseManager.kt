/*
 * Wraps the Play Billing client in a process-wide singleton that connects, loads one-time product
 * prices, restores owned purchases, launches purchases and acknowledges them, reporting every
 * outcome to one listener. initialize must run first, because it stores the listener and a weak
 * activity reference and builds the client. startConnection or queryPurchases then connect and
 * call fetchAll, which runs the purchase query and then the product query in one coroutine on this
 * object's IO scope. Purchases from the billing flow arrive through purchaseUpdateListener, are
 * signature-checked, and are either reported or acknowledged. The status fields and caches let
 * later fetchAll calls reuse earlier results, and release ends the connection and cancels the
 * scope.
 */
package purchase

import android.app.Activity
import android.text.format.DateUtils
import app.locale.AppLog
import app.netstate.SignatureVerifier
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import app.billing.queryProductDetails
import app.billing.queryPurchases
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import billing.StartResult as ConnectionState
import billing.FetchStatus
import billing.Product
import billing.BillingListener as PurchaseListener
import billing.PurchaseResult as PurchaseState
import billing.StartState as ResponseCode
import java.lang.ref.WeakReference
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

object PurchaseManager : CoroutineScope {

    /**
     * Logs any uncaught exception from coroutines launched in this scope, so a failing query is
     * written to the log rather than thrown to the thread's default handler.
     */
    private class ExceptionHandler(
        key: CoroutineExceptionHandler.Key
    ) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppLog.e("shop", "PurchaseManager CoroutineExceptionHandler: $context, $exception")
        }
    }

    /**
     * These three are set only by initialize and setupBillingClient, so every other public method
     * needs initialize to have run first, or reading them throws.
     */
    private lateinit var listener: PurchaseListener
    /**
     * Weak, so the singleton does not keep the activity alive; get() returns null after the
     * activity is collected or after release clears it.
     */
    private lateinit var refActivity: WeakReference<Activity>
    private lateinit var billingClient: BillingClient

    /**
     * Counted against MAX_RETRIES: reconnectAttempts is reset when setup returns OK, and both
     * fetch counters are reset at the start of every fetchAll and when their query returns READY.
     */
    private var reconnectAttempts = 0
    private var productRetries = 0
    private var purchaseRetries = 0

    /**
     * Filled by fetchAvailableProducts and read by purchaseItem and notifyProductDetails; entries
     * are overwritten on a later fetch but never removed.
     */
    private val productDetailsMap = HashMap<Product, ProductDetails>()
    /**
     * Products known to be owned; it is a set, so a repeated restore or success adds nothing, and
     * it is never cleared.
     */
    private val purchasedItems = HashSet<Product>()
    /**
     * Products whose acknowledge request has been sent but has not yet answered;
     * acknowledgePurchase adds and onAcknowledgeResult removes.
     */
    private val pendingAcks = HashSet<Product>()

    /**
     * One limit shared by reconnection and both query retry loops.
     */
    private const val MAX_RETRIES = 3

    /**
     * Read by fetchAll to choose, per query, between querying again, replaying cached results,
     * waiting for a query in flight, or reporting the status.
     */
    private var connectionState = ConnectionState.NONE

    private var productsFetchStatus = FetchStatus.NONE

    private var purchasesFetchStatus = FetchStatus.NONE

    /**
     * Created once, so after release cancels it, coroutines launched by this object are cancelled
     * before they run for the rest of the process.
     */
    private val job = Job()

    private val exceptionHandler = ExceptionHandler(CoroutineExceptionHandler.Key)

    /**
     * Because the object itself is the scope, each PurchaseManager.launch below runs on the IO
     * dispatcher as a child of job, with failures routed to exceptionHandler.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + job + exceptionHandler


    /**
     * Only stores state and builds the client; no connection is made until startConnection or
     * queryPurchases. The !! holds because the activity parameter still references the object.
     */
    fun initialize(activity: Activity, listener: PurchaseListener) {
        this.listener = listener
        refActivity = WeakReference(activity)
        setupBillingClient(refActivity.get()!!)
    }

    /**
     * When the client is ready, purchases are queried even if an earlier query succeeded.
     * Otherwise checkBillingReady may start a connection, whose fetchAll(false) queries purchases
     * only when no READY result is cached.
     */
    fun queryPurchases() {
        if (!billingClient.isReady) {
            checkBillingReady()
        } else {
            fetchAll(true)
        }
    }

    /**
     * Each product id in each purchase is mapped with the enum's valueOf, which throws for an id
     * with no matching constant. Unverified purchases are only logged. Acknowledged PURCHASED
     * items go straight into purchasedItems, while unacknowledged ones are added later by
     * notifySucceeded when the acknowledge callback succeeds. PENDING and any other state are
     * skipped.
     */
    private fun handleQueriedPurchases(purchases: List<Purchase>) {
        purchases.forEach { purchase ->
            for (productId in purchase.products) {
                val itemType = Product.valueOf(productId)
                if (!verifySignature(purchase.originalJson, purchase.signature)) {
                    AppLog.d(
                        "shop",
                        "PurchaseManager fetchPurchasedItems iterate purchase $itemType VERIFY FAILED"
                    )
                } else {
                    when (purchase.purchaseState) {
                        Purchase.PurchaseState.PURCHASED -> {
                            if (purchase.isAcknowledged) {
                                purchasedItems.add(itemType)
                            } else {
                                acknowledgePurchase(purchase, itemType)
                            }
                        }
                        Purchase.PurchaseState.PENDING -> {
                            // ignore
                        }
                    }
                }

            }
        }

        // The whole accumulated set is sent, including items restored by earlier calls. Items
        // still waiting on acknowledgement are not in it yet.
        if (purchasedItems.isNotEmpty())
            listener.onPurchasesRestored(purchasedItems)

        AppLog.d(
            "shop",
            "PurchaseManager fetchPurchasedItems purchasedItems: $purchasedItems"
        )
    }

    /**
     * Unlike the restore path, this reports every state to the user flow: PENDING and
     * UNSPECIFIED_STATE are forwarded, and a signature failure is reported as FAILED with the
     * item.
     */
    private fun handleNewPurchases(purchases: List<Purchase>) {
        purchases.forEach { purchase ->
            for (productId in purchase.products) {
                val itemType = Product.valueOf(productId)
                AppLog.d("shop", "PurchaseManager iterate new purchase $itemType: ${purchase.purchaseState}")
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        val verified =
                            verifySignature(purchase.originalJson, purchase.signature)
                        if (verified) {
                            AppLog.d(
                                "shop",
                                "PurchaseManager new purchase $itemType isAck = " + purchase.isAcknowledged
                            )
                            // Success for an unacknowledged purchase is reported only after the
                            // acknowledge callback returns OK or ITEM_ALREADY_OWNED.
                            if (!purchase.isAcknowledged) {
                                acknowledgePurchase(purchase, itemType)
                            } else {
                                notifySucceeded(itemType)
                            }
                        } else {
                            AppLog.d(
                                "shop",
                                "PurchaseManager new purchase $itemType failed verify signature"
                            )
                            listener.onPurchaseResult(
                                PurchaseState.FAILED, itemType
                            )
                        }
                    }
                    Purchase.PurchaseState.PENDING -> {
                        listener.onPurchaseResult(PurchaseState.PENDING, itemType)
                    }
                    Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                        listener.onPurchaseResult(PurchaseState.FAILED, itemType)
                    }
                }
            }
        }
    }

    /**
     * Used for both new and acknowledged purchases, so an item restored through acknowledgement
     * also produces a SUCCEED result.
     */
    private fun notifySucceeded(itemType: Product) {
        purchasedItems.add(itemType)
        listener.onPurchaseResult(PurchaseState.SUCCEED, itemType)
    }

    /**
     * Receives the outcome of launchBillingFlow. An OK code with a null purchase list matches none
     * of the specific branches and ends in UNKNOWN_ERROR.
     */
    private val purchaseUpdateListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            AppLog.d(
                "shop",
                "PurchaseManager billingResult code = " +
                        "${billingResult.responseCode} debug: ${billingResult.debugMessage}"
            )
            when {
                billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null ->
                    handleNewPurchases(purchases)

                billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    // fetchPurchasedItems suspends, so it needs a coroutine here. The owned item
                    // then reaches the listener through onPurchasesRestored, not onPurchaseResult.
                    PurchaseManager.launch { fetchPurchasedItems() }
                }

                billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                    listener.onPurchaseResult(
                        PurchaseState.CANCELLED
                    )
                }

                billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ||
                        billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ||
                        billingResult.responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR -> {
                    listener.onPurchaseResult(
                        PurchaseState.NETWORK_ERROR
                    )
                }

                else -> {
                    listener.onPurchaseResult(
                        PurchaseState.UNKNOWN_ERROR
                    )
                }
            }
        }

    /**
     * Replaces the client reference. enablePendingPurchases lets purchases in the PENDING state
     * reach the handlers above.
     */
    private fun setupBillingClient(activity: Activity) {
        billingClient = BillingClient.newBuilder(activity)
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases()
            .build()
    }

    /**
     * The state is read from the client itself, so the CONNECTING value set by startConnection is
     * overwritten here. A client that is disconnected or closed is rebuilt when the activity is
     * still available. Otherwise startConnection is called on the existing client.
     */
    private fun connectBillingClient() {
        connectionState = billingClient.toConnectionState()
        when(connectionState) {
            ConnectionState.CONNECTED, ConnectionState.CONNECTING -> return
            ConnectionState.DISCONNECTED, ConnectionState.CLOSED -> {
                val activity = refActivity.get()
                if (activity != null)
                    setupBillingClient(activity)
            }
            else -> {
                // ignore
            }
        }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                connectionState = billingClient.toConnectionState()
                // Only non-OK results are reported through onStartResult. After a successful setup
                // the listener hears through prices, restores or fetch statuses from
                // fetchAll(false).
                connectionState.status = billingResult.toResponseCode()
                when (connectionState.status) {
                    ResponseCode.OK -> {
                        reconnectAttempts = 0
                        fetchAll(false)
                    }

                    else -> {
                        listener.onStartResult(connectionState)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                AppLog.w("shop", "Billing client Disconnected")
                connectionState = ConnectionState.DISCONNECTED
                // Post-increment compares the old value, so the counter values 0, 1 and 2 each
                // start another connection. The fourth disconnect in a row, with the counter at 3,
                // reports DISCONNECTED instead.
                if (reconnectAttempts++ < MAX_RETRIES)
                    connectBillingClient()
                else {
                    connectionState = ConnectionState.DISCONNECTED
                    listener.onStartResult(connectionState)
                }

            }
        })
    }

    /**
     * Uses the response code of a feature probe to decide whether to connect. Codes in success,
     * including the network and disconnect codes, lead to startConnection. Any other code,
     * including those in the second list, leads to no action.
     */
    private fun checkBillingReady() {
        val responseCode = billingClient.isFeatureSupported("fff").responseCode
        val success = listOf(
            BillingClient.BillingResponseCode.OK,
            BillingClient.BillingResponseCode.NETWORK_ERROR,
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
        )
        val serviceNotificationResponseCodes = listOf(
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
        )
        if (responseCode in success) {
            startConnection()
        } else if (responseCode in serviceNotificationResponseCodes) {
        }
    }

    /**
     * Any exception from loading the key or verifying is logged and turned into false, so callers
     * treat it like a bad signature instead of seeing a throw.
     */
    private fun verifySignature(originalJson: String, signature: String): Boolean {
        return try {
            val key = SignatureVerifier.getPublicKey()
            SignatureVerifier.verifyPurchase(key, originalJson, signature)
        } catch (ex: Exception) {
            AppLog.e("shop", ex)
            false
        }
    }

    /**
     * Both retry counters are reset so every call gets the full retry budget. The product query
     * waits for the purchase query, including its retry delays, because both suspend in this one
     * coroutine.
     */
    private fun fetchAll(isQueryPurchases: Boolean) {
        PurchaseManager.launch {
            AppLog.d("shop", "fetchStatusPurchasedItems=$purchasesFetchStatus, fetchStatusProducts=$productsFetchStatus")
            purchaseRetries = 0
            productRetries = 0
            if (isQueryPurchases) {
                fetchPurchasedItems()
            } else {
                // NONE and the error statuses trigger a new query, READY replays the cached set,
                // and PENDING is skipped because a query is already running.
                when (purchasesFetchStatus) {
                    FetchStatus.NONE,
                    FetchStatus.CANCELLED,
                    FetchStatus.NETWORK_ERROR,
                    FetchStatus.UNKNOWN_ERROR,
                    FetchStatus.FAILED -> {
                        fetchPurchasedItems()
                    }
                    FetchStatus.READY -> {
                        if (purchasedItems.isNotEmpty())
                            listener.onPurchasesRestored(purchasedItems)
                    }
                    FetchStatus.PENDING -> {
                        // ignore
                    }
                    else -> listener.onFetchStatus(purchasesFetchStatus)
                }
            }
            // Same rules as for purchases, except that a READY status resends the cached prices
            // instead of querying again.
            when (productsFetchStatus) {
                FetchStatus.NONE,
                FetchStatus.CANCELLED,
                FetchStatus.NETWORK_ERROR,
                FetchStatus.UNKNOWN_ERROR,
                FetchStatus.FAILED -> {
                    fetchAvailableProducts()
                }
                FetchStatus.READY -> {
                    notifyProductDetails()
                }
                FetchStatus.PENDING -> {
                    // ignore
                }
                else -> listener.onFetchStatus(productsFetchStatus)
            }
        }
    }

    /**
     * The check and the add happen inside the same synchronized block, so a product already
     * waiting on an acknowledge answer is not sent again until onAcknowledgeResult removes it.
     */
    private fun acknowledgePurchase(purchase: Purchase, itemType: Product) {
        synchronized(purchase) {
            AppLog.d(
                "shop",
                "PurchaseManager preack purchase $itemType: ${purchase.purchaseState}, isInProgress = " +
                        pendingAcks.contains(itemType)
            )
            if (pendingAcks.contains(itemType))
                return

            pendingAcks.add(itemType)

            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            sendAcknowledge(purchase, itemType, acknowledgePurchaseParams)

            AppLog.d(
                "shop",
                "PurchaseManager preack purchase $itemType: ${purchase.purchaseState} release SYNCH block"
            )
        }
    }

    private fun sendAcknowledge(
        purchase: Purchase,
        itemType: Product,
        acknowledgePurchaseParams: AcknowledgePurchaseParams
    ) {
        // The call returns at once; the result comes back through this callback and is handled by
        // onAcknowledgeResult.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            onAcknowledgeResult(itemType, purchase, billingResult)
        }
    }

    // Handles the result of an acknowledge request and releases the item from pendingAcks.
    private fun onAcknowledgeResult(
        itemType: Product,
        purchase: Purchase,
        billingResult: BillingResult
    ) {
        AppLog.d(
            "shop",
            "PurchaseManager ack purchase in listener: $itemType: ${purchase.purchaseState}, " +
                    "ack status = ${billingResult.responseCode}, debugMsg = ${billingResult.debugMessage}"
        )
        when {
            // ITEM_ALREADY_OWNED counts as success, as it is treated the same as OK.
            billingResult.responseCode == BillingClient.BillingResponseCode.OK ||
                    billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                notifySucceeded(itemType)
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                listener.onPurchaseResult(
                    PurchaseState.CANCELLED
                )
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ||
                    billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ||
                    billingResult.responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR -> {
                listener.onPurchaseResult(
                    PurchaseState.NETWORK_ERROR
                )
            }

            // FAILED is reported only when this Purchase object still shows as unacknowledged.
            billingResult.responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                AppLog.d(
                    "shop", "ack purchase $itemType: ${purchase.purchaseState}, DEV_ERROR, " +
                            "isAck = " + purchase.isAcknowledged
                )
                if (!purchase.isAcknowledged)
                    listener.onPurchaseResult(
                        PurchaseState.FAILED, itemType
                    )
            }
            else -> {
                listener.onPurchaseResult(
                    PurchaseState.UNKNOWN_ERROR, itemType
                )
            }
        }
        try {
            // Removal comes after the listener is notified, so another acknowledge for this
            // product is accepted only once the result has been delivered.
            pendingAcks.remove(itemType)
        } catch (ex: Exception) {
            // ignore
        }
    }

    /**
     * Asks for one in-app product per Product constant, using each constant's toString as the id.
     * The status is PENDING during the call, so a concurrent fetchAll skips this query. A READY
     * status with an empty or null list leaves the cache unchanged and sends no prices.
     */
    private suspend fun fetchAvailableProducts() {
        val productList = mutableListOf<QueryProductDetailsParams.Product>()
        for (item in Product.values()) {
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(item.toString())
                    .setProductType("inapp")
                    .build()
            )
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList)
        productsFetchStatus = FetchStatus.PENDING
        val productDetailsResponse = billingClient.queryProductDetails(
            params.build()
        )
        productsFetchStatus = productDetailsResponse.billingResult.toFetchStatus()
        AppLog.d("shop", "fetchStatusProducts = $productsFetchStatus")

        when (productsFetchStatus) {
            FetchStatus.READY -> {
                productRetries = 0
                val list = productDetailsResponse.productDetailsList
                if (list != null && list.isNotEmpty()) {
                    for (item in list) {
                        productDetailsMap[Product.valueOf(item.productId)] = item
                    }
                    notifyProductDetails()
                }
            }
            FetchStatus.NETWORK_ERROR, FetchStatus.CANCELLED -> {
                // The counter values 0, 1 and 2 retry after ten seconds, and at 3 the status is
                // reported. That allows at most four queries and thirty seconds of waiting before
                // the listener hears of the error.
                if (productRetries++ < MAX_RETRIES) {
                    delay(DateUtils.SECOND_IN_MILLIS * 10)
                    fetchAvailableProducts()
                } else {
                    listener.onFetchStatus(productsFetchStatus)
                }
            }
            else -> {
                listener.onFetchStatus(productsFetchStatus)
            }
        }
    }

    /**
     * Follows the same PENDING, retry and reporting rules as fetchAvailableProducts. A READY
     * status with no purchases leaves the listener without any callback.
     */
    private suspend fun fetchPurchasedItems() {
        AppLog.d(
            "shop",
            "PurchaseManager fetchPurchasedItems start query.. $purchaseRetries"
        )
        // Query the purchase
        purchasesFetchStatus = FetchStatus.PENDING
        val queryParams = QueryPurchasesParams.newBuilder()
            .setProductType("inapp")
            .build()
        val purchasesResult = billingClient.queryPurchases(
            queryParams
        )
        purchasesFetchStatus = purchasesResult.billingResult.toFetchStatus()
        AppLog.d("shop", "fetchStatusPurchasedItems = $purchasesFetchStatus")

        when (purchasesFetchStatus) {
            FetchStatus.READY -> {
                purchaseRetries = 0
                val list = purchasesResult.purchasesList
                if (list != null && list.isNotEmpty()) {
                    handleQueriedPurchases(list)
                }
            }
            FetchStatus.NETWORK_ERROR, FetchStatus.CANCELLED -> {
                if (purchaseRetries++ < MAX_RETRIES) {
                    delay(DateUtils.SECOND_IN_MILLIS * 10)
                    fetchPurchasedItems()
                } else {
                    listener.onFetchStatus(purchasesFetchStatus)
                }
            }
            else -> {
                listener.onFetchStatus(purchasesFetchStatus)
            }
        }
    }

    /**
     * Needs details cached by a READY product fetch and a live activity; if either is missing,
     * FAILED is reported without an item. The launch result is only logged, and the outcome
     * arrives later through purchaseUpdateListener.
     */
    fun purchaseItem(itemType: Product) {
        val productDetails = productDetailsMap[itemType]
        val activity = refActivity.get()
        if (productDetails == null || activity == null) {
            listener.onPurchaseResult(
                PurchaseState.FAILED
            )
            AppLog.w("shop", "PurchaseManager purchaseItem productDetails = ${productDetails == null}, activity = $activity")
            return
        }

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        )
        try {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
            AppLog.d(
                "shop", "PurchaseManager purchaseItem responseCode = ${billingResult.responseCode}"
            )
        } catch (ex: Exception) {
            // Exceptions from building the params or launching the flow are reported as FAILED
            // without an item.
            listener.onPurchaseResult(
                PurchaseState.FAILED
            )
            AppLog.e("shop", ex)
        }
    }

    /*
     * Starts up our billing client setup process. Initialized here since the client build requires
     * a context from the Activity.
     */
    fun startConnection() {
        if (!billingClient.isReady) {
            AppLog.d("shop", "PurchaseManager startConnection")
            connectionState = ConnectionState.CONNECTING
            connectBillingClient()
        } else {
            // An already connected client skips setup and goes straight to fetchAll(false), which
            // reuses any cached READY results.
            fetchAll(false)
        }
    }

    /**
     * Only refActivity is checked for initialization; billingClient is read unchecked, so this
     * still needs initialize to have run. Setting CLOSED last means a later connect attempt sees a
     * closed client.
     */
    fun release() {
        if (this::refActivity.isInitialized)
            refActivity.clear()
        billingClient.endConnection()
        coroutineContext.cancel()
        connectionState = ConnectionState.CLOSED
    }

    /**
     * Public, so it can resend prices at any time. Each cached product maps to its formatted
     * one-time price, or to "0" when the details carry no one-time offer. An empty cache sends an
     * empty map.
     */
    fun notifyProductDetails() {
        val map = HashMap<Product, String>()
        productDetailsMap.forEach { (product, details) ->
             val price = details.oneTimePurchaseOfferDetails?.formattedPrice ?: "0"
             map[product] = price
        }
        listener.onPricesLoaded(map)
    }

}
