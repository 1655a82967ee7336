package app.remoteconfig

/** Receives the remote config's state and, after a successful fetch, each of its values. */
interface RemoteConfigListener {
    /**
     * The state may be null.
     */
    fun onStateChanged(state: RemoteConfigState?)

    fun onLinksConfig(json: String?)

    fun onNetLimitsConfig(json: String?)

    fun onConfigData(json: String?)

    fun onShowRecommendAppServerChanged(isShowRecommendAppServerEnabled: Boolean)

    /**
     * Unlike the other values, this JSON is never null.
     */
    fun onAdSourcesWithPriority(jsonStrAdSourcesWithPriority: String)

    fun onRateLimitsConfig(json: String?)
}
