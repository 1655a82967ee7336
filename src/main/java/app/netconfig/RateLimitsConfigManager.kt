/*
 * Stores the rate-limits config parsed from JSON and answers whether the feature and its main-menu
 * icon should show. The feature is available when the config is enabled and the device country is
 * not in the disabled regions. The icon also needs its own flag set.
 */
package app.netconfig

import app.locale.Logger
import app.locale.LanguageManager
import com.veldenix.tictactoe.service.config.RateLimitsConfig
import com.badlogic.gdx.utils.Json

class RateLimitsConfigManager {

    private var config: RateLimitsConfig = RateLimitsConfig()

    fun hideMenuIcon() {
        // This changes only the current config object. The next parseJson replaces it, taking the
        // flag from the new JSON or the default.
        config.isShowIconInMainMenu = false
    }

    fun getConfig(): RateLimitsConfig = config

    val isAvailable: Boolean
        get() {
            if (!config.isEnabled) return false

            val countryIso = LanguageManager.countryIso
            // With no known country, the region check is skipped.
            if (countryIso != null) {
                val disabledRegions = config.disabledRegions
                if (disabledRegions != null && disabledRegions.contains(countryIso)) return false
            }

            return true
        }

    fun isIconVisible(): Boolean = isAvailable && config.isShowIconInMainMenu

    fun parseJson(strJson: String) {
        Logger.logLazy { "RateLimitsConfigManager convertJson = $strJson" }

        config = try {
            Json().fromJson(RateLimitsConfig::class.java, strJson)!!
        } catch (e: Exception) {
            Logger.reportException(e)
            RateLimitsConfig()
        }
        Logger.logLazy { "RateLimitsConfigManager config = ${getConfig()}" }
    }
}
