package purchase

import billing.FetchStatus
import billing.StartResult
import billing.StartState
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult

/** The client's connection state as the shop's state. */
fun BillingClient.toConnectionState(): StartResult = when (connectionState) {
    // Each listed state maps by name. Any state not listed, including DISCONNECTED, becomes
    // DISCONNECTED.
    BillingClient.ConnectionState.CONNECTING -> StartResult.CONNECTING
    BillingClient.ConnectionState.CONNECTED -> StartResult.CONNECTED
    BillingClient.ConnectionState.CLOSED -> StartResult.CLOSED
    else -> StartResult.DISCONNECTED
}

/** A setup result as the shop's response code: an outdated Play Store needs an update. */
fun BillingResult.toResponseCode(): StartState = when (responseCode) {
    BillingResponseCode.OK -> StartState.OK
    // Read as an outdated Play Store, so setup reports UPDATE_REQUIRED rather than ERROR.
    BillingResponseCode.BILLING_UNAVAILABLE -> StartState.UPDATE_REQUIRED
    // Any code not listed, service and network codes too, becomes ERROR at setup.
    BillingResponseCode.FEATURE_NOT_SUPPORTED -> StartState.NOT_SUPPORTED
    else -> StartState.ERROR
}

/** A query result as a fetch status; transient service and network codes count as network errors. */
fun BillingResult.toFetchStatus(): FetchStatus = when (responseCode) {
    BillingResponseCode.OK -> FetchStatus.READY
    // A user cancel keeps its own status, apart from the errors.
    BillingResponseCode.USER_CANCELED -> FetchStatus.CANCELLED
    // Transient service and connection codes are grouped as one network status.
    BillingResponseCode.SERVICE_DISCONNECTED, BillingResponseCode.SERVICE_UNAVAILABLE,
    BillingResponseCode.SERVICE_TIMEOUT, BillingResponseCode.NETWORK_ERROR -> FetchStatus.NETWORK_ERROR
    // Only the generic ERROR code gives UNKNOWN_ERROR. Other codes, such as ITEM_ALREADY_OWNED,
    // give FAILED.
    BillingResponseCode.ERROR -> FetchStatus.UNKNOWN_ERROR
    else -> FetchStatus.FAILED
}
