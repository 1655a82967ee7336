/*
 * Base for source-specific ad units. It keeps the formats passed at construction and a current
 * format, which stays null until setAdType sets it.
 */
package app.ads

import app.source.AdSource
import com.veldenix.lib.ads.AdUnitHandler
import com.veldenix.lib.ads.BaseAdUnit

abstract class AdUnit(
    adUnitHandler: AdUnitHandler,
    adSource: AdSource,
    adTypes: Set<AdType>,
) : BaseAdUnit(adUnitHandler, adSource) {
    private val adTypes = adTypes
    private var adType: AdType? = null

    fun setAdType(adType: AdType) {
        this.adType = adType
    }

}
