/*
 * Builds and registers interstitial ad units for one activity, taking source order and indexes
 * from AdsConfig's interstitial settings. createAd handles only UnityAds and AdmobMediation: it
 * constructs the unit, initializes it, loads it when preloading is requested, then stores it in
 * the inherited adUnits map and sets that source's attempt count to 0. Any other source is
 * ignored.
 */
package app.ads

import android.app.Activity
import app.locale.AppLog
import app.source.AdSource
import com.veldenix.lib.ads.AdUnitHandler
import com.veldenix.lib.ads.AdsConfig

class AdInterstitialHandler(
    activity: Activity,
) : AdUnitHandler(activity) {

    /**
     * Both index lookups come from AdsConfig, so the base handler follows the configured
     * interstitial order.
     */
    override fun getAdSourceIndex(adSource: AdSource): Int =
        AdsConfig.getInterstitialAdSourceIndex(adSource)

    override fun getNextAdSourceIndex(currAdSource: AdSource): Int =
        AdsConfig.getInterstitialNextAdSourceIndex(currAdSource)

    override fun getAdSources(): List<AdSource> =
        AdsConfig.getInterstitialAdSources()

    fun createAd(adSource: AdSource, isPreload: Boolean) {
        AppLog.log("ads", "AdInterstitialHandler create: $adSource")
        when (adSource) {
            AdSource.UnityAds -> {
                val interstitialAdUnit = UnityAdUnit(this, adSource, setOf(AdType.All))
                interstitialAdUnit.initialize()
                // Without preloading, the unit is still initialized and registered, just not
                // loaded yet.
                if (isPreload) {
                    interstitialAdUnit.load()
                }
                // Keyed by source, so creating a unit again for the same source replaces the old
                // one and restarts its attempts at 0.
                this.adUnits[adSource] = interstitialAdUnit
                this.attempts[adSource] = 0

            }
            AdSource.AdmobMediation -> {
                val interstitialAdUnit = AdmobAdUnit(this, adSource, setOf(AdType.All))
                interstitialAdUnit.initialize()
                if (isPreload) {
                    interstitialAdUnit.load()
                }
                this.adUnits[adSource] = interstitialAdUnit
                this.attempts[adSource] = 0
            }
            else -> {}
        }
    }
}
