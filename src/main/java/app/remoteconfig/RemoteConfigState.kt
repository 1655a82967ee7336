package app.remoteconfig

/** Progress of the remote config; the order matters (states before INITIALIZED need a new instance). */
enum class RemoteConfigState { NOT_INITIALIZED, INITIALIZED, SUCCEED, FAILED }
