package gamesapi;

/** Outcome of a Play services check or a Play Games sign-in. */
public enum GamesResult {
    /**
     * UNKNOWN takes any outcome the other values do not name; callers should not read a meaning
     * into its order.
     */
    SUCCEED, NO_NETWORK, NETWORK_ERROR, SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED,
    SERVICE_DISABLED, SERVICE_INVALID, UNKNOWN
}
