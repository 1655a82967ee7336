/*
 * Holds the general remote config parsed from JSON, using a default instance when parsing throws,
 * and passes its strong-moderation flag to the app settings after each parse.
 */
package app.netconfig

import app.locale.Logger
import app.locale.Settings
import com.veldenix.tictactoe.service.config.GeneralConfig
import com.badlogic.gdx.utils.Json

class GeneralConfigManager {

    var config: GeneralConfig = GeneralConfig()
        private set

    fun parseJson(strJson: String) {
        Logger.logLazy { "parseJsonGeneralConfig convertJson = $strJson" }
        config = try {
            Json().fromJson(GeneralConfig::class.java, strJson)!!
        } catch (e: Exception) {
            Logger.reportException(e, false)
            GeneralConfig()
        }
        Logger.logLazy { "parseJsonGeneralConfig config = $config" }
        val settings = Settings.getInstance()
        // This runs after either outcome, so a failed parse still applies the default's flag.
        settings.capFreeUndosAndHints(config.isParentalControlStrongModeration)
    }
}
