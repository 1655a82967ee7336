package app.remoteconfig

/** The core's access to the remote config: start it, fetch its values, read its state. */
interface RemoteConfigHandler {
    /**
     * Must be called before fetchRemoteConfig.
     */
    fun initRemoteConfig()

    fun fetchRemoteConfig()

    /**
     * May return null.
     */
    fun getRemoteConfigState(): RemoteConfigState?
}
