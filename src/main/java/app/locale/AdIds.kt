/*
 * Five static lateinit string fields; reading one before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package app.locale

object AdIds {
    @JvmStatic lateinit var unity: String
    @JvmStatic lateinit var broadcastAccount: String
    @JvmStatic lateinit var broadcastTag: String
    @JvmStatic lateinit var broadcastImage: String
    @JvmStatic lateinit var broadcastVideo: String
}
