/*
 * Keeps the links config built from a JSON string. Any exception, including a null result hitting
 * the !! assertion, is reported and replaced by a default LinksConfig.
 */
package app.netconfig

import app.locale.Logger
import com.veldenix.tictactoe.service.config.LinksConfig
import com.badlogic.gdx.utils.Json

class LinksConfigManager {

    var config: LinksConfig = LinksConfig()
        private set

    fun parseJson(strJson: String) {
        Logger.logLazy { "parseJsonLinksConfig convertJson = $strJson" }
        config = try {
            Json().fromJson(LinksConfig::class.java, strJson)!!
        } catch (e: Exception) {
            Logger.reportException(e, false)
            LinksConfig()
        }
        Logger.logLazy { "parseJsonLinksConfig config = $config" }
    }
}
