/*
 * Adapts a RemoteConfigManager to the RemoteConfigHandler interface. Init and fetch calls are
 * forwarded to it, and a listener set up at construction routes each config callback onward. Link,
 * net-limit, rate-limit and general JSON payloads go to the ServiceManager singleton, and the
 * recommend-server flag goes to Settings. The latest reported state is cached for
 * getRemoteConfigState.
 */
package app.netstate

import app.config.RemoteConfigManager
import app.locale.AppLog
import app.locale.Settings
import app.multiplayer2.ServiceManager
import app.remoteconfig.RemoteConfigHandler
import app.remoteconfig.RemoteConfigListener
import app.remoteconfig.RemoteConfigState
import com.veldenix.lib.ads.AdManager
import com.veldenix.lib.ads.AdSourcesManager
import profile.ProfileProvider

class AdBridge(
    val adManager: AdManager
) : RemoteConfigHandler {

    /**
     * Created before the init block runs, so registerListener can attach the listener to it.
     */
    private val bridge: RemoteConfigManager = RemoteConfigManager()

    /**
     * Stays null until the first onStateChanged callback, and each later callback overwrites it,
     * null included.
     */
    private var adState: RemoteConfigState? = null
    private lateinit var adListener: RemoteConfigListener

    override fun initRemoteConfig() {
        bridge.initRemoteConfig()
    }

    override fun fetchRemoteConfig() {
        bridge.fetchConfig()
    }

    override fun getRemoteConfigState(): RemoteConfigState? {
        return adState
    }

    /**
     * Placed after the property initializers, which run in declaration order, so bridge and
     * adState already exist when the listener is registered.
     */
    init {
        registerListener()
    }

    private fun registerListener() {
        adListener = object : RemoteConfigListener {

            override fun onStateChanged(
                state: RemoteConfigState?
            ) {
                AppLog.d("state = $state")
                // Cached so getRemoteConfigState can answer at any time between callbacks.
                adState = state
            }

            override fun onLinksConfig(json: String?) {
                // A null payload is ignored and leaves the previous links in place.
                json?.let {
                    ServiceManager.getInstance().applyLinksJson(it)
                }
            }

            override fun onNetLimitsConfig(json: String?) {
                json?.let {
                    ServiceManager.getInstance().applyNetLimitsJson(it)
                }
            }

            override fun onConfigData(json: String?) {
                json?.let {
                    ServiceManager.getInstance().applyConfigJson(it)
                }
            }

            override fun onShowRecommendAppServerChanged(
                isShowRecommendAppServerEnabled: Boolean
            ) {
                Settings.getInstance().setShowRecommendAppServerFlag(isShowRecommendAppServerEnabled)
            }

            override fun onAdSourcesWithPriority(
                jsonStrAdSourcesWithPriority: String
            ) {
                // The cast throws if the ad manager's activity does not implement
                // ProfileProvider.
                val gActivity = adManager.getActivity() as ProfileProvider
                AdSourcesManager.setAdSources(
                    jsonStrAdSourcesWithPriority,
                    gActivity.getProfile()
                )
                // Runs only after the new prioritized sources are stored, so ad initialization
                // sees them.
                adManager.initAds()
            }

            override fun onRateLimitsConfig(json: String?) {
                json?.let {
                    ServiceManager.getInstance().applyRateLimitsJson(it)
                }
            }
        }

        bridge.setListener(adListener)
    }

}
