package billing

/** Outcome of a purchase. */
enum class PurchaseResult { SUCCEED, PENDING, FAILED, CANCELLED, NETWORK_ERROR, UNKNOWN_ERROR }

/** State of a products or purchases query. */
enum class FetchStatus { NONE, PENDING, READY, CANCELLED, NETWORK_ERROR, UNKNOWN_ERROR, FAILED }

/** Connection state of the billing client, with the response code of its last setup. */
enum class StartResult {
    NONE, CONNECTING, CONNECTED, DISCONNECTED, CLOSED;

    /**
     * An enum entry is a single shared object, so setting status on a constant changes it for
     * every holder of that constant. It is null until set.
     */
    var status: StartState? = null
}

/** Response code of a billing client setup. */
enum class StartState { OK, UPDATE_REQUIRED, NOT_SUPPORTED, ERROR }
