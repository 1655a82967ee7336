/*
 * Tracks the online games and minutes played in each time window and decides, from a remote limits
 * config, whether online play is still allowed. The counters live in two maps keyed by TimePeriod
 * and are loaded from and saved to Preferences under keys such as playedOnlineGames:DAY. On load
 * they are zeroed when the stored last-play date falls on another day or month. startGame stamps
 * the start time, finishGame adds the rounded minutes and one game to every window, and
 * isServiceAvailable compares the configured window with its caps.
 */
package app.netconfig

import app.locale.Logger
import app.locale.LanguageManager
import com.veldenix.tictactoe.service.config.MultiPlayerNetLimitsConfig
import com.badlogic.gdx.utils.Json
import com.badlogic.gdx.Preferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.multiplayer2.Features
import app.multiplayer2.ServiceManager

class MultiPlayerNetLimitsConfigManager {



    private var config: MultiPlayerNetLimitsConfig = createDefaultConfig()

    /**
     * Both maps start with an entry for each of the three TimePeriod values, and no code removes
     * one, so the !! lookups in isServiceAvailable always find a value.
     */
    private val playedGamesByPeriod = mutableMapOf(
        TimePeriod.ALL_TIME to 0,
        TimePeriod.DAY to 0,
        TimePeriod.CURR_MONTH to 0
    )

    private val playedMinutesByPeriod = mutableMapOf(
        TimePeriod.ALL_TIME to 0,
        TimePeriod.DAY to 0,
        TimePeriod.CURR_MONTH to 0
    )

    private var startTimeMillis: Long = 0L
    /**
     * Uses the same dd-MM-yy form as todayDate, and the reset checks compare it with todayDate.
     */
    private var lastDatePlayedOnline: String? = null

    /**
     * This is computed once when the instance is created, and every later comparison and save
     * reuses it.
     */
    private val todayDate: String =
            SimpleDateFormat("dd-MM-yy", Locale.getDefault()).format(Date())

    private val gamesKey = "playedOnlineGames"
    private val minutesKey = "playedOnlineMinutes"

    private var gameFinished = false

    /**
     * This is also the fallback after a failed parse. With maxTimePeriod null and both caps at 0,
     * isServiceAvailable never blocks on counts.
     */
    private fun createDefaultConfig(): MultiPlayerNetLimitsConfig = MultiPlayerNetLimitsConfig(
        isEnabled = true,
        disabledRegions = null,
        maxTimePeriod = null,
        maxPlayedGames = 0,
        maxPlayedMinutes = 0,
        createdRoomLifespanMinutes = null
    )

    /**
     * Maps each period key to its preference key: DAY with prefix playedOnlineGames becomes
     * playedOnlineGames:DAY.
     */
    private fun buildKeyedMap(
        map: Map<TimePeriod, Int>,
        prefix: String
    ): Map<String, Int> = map.mapKeys { (period, _) -> periodKey(period, prefix) }

    // When the day changes, we should reset daily counters
    private fun resetDailyCounters() {
        // A null or different stored date counts as a new day.
        if (todayDate != lastDatePlayedOnline) {
            playedGamesByPeriod[TimePeriod.DAY] = 0
            playedMinutesByPeriod[TimePeriod.DAY] = 0
        }
    }

    // When the month changes, we should reset monthly counters
    private fun resetMonthlyCounters() {
        // "MM-yy" part of the "dd-MM-yy" date
        if (todayDate.substring(3) != lastDatePlayedOnline?.substring(3)) {
            // Here the month or year differs, or no date was stored (the null-safe substring
            // yields null), so the monthly totals start over.
            playedGamesByPeriod[TimePeriod.CURR_MONTH] = 0
            playedMinutesByPeriod[TimePeriod.CURR_MONTH] = 0
        }
    }
    /*--------external API functions-------------------------*/

    fun getConfig(): MultiPlayerNetLimitsConfig = config

    fun getTodayDate() = todayDate

    fun getPlayedGamesByKey(): Map<String, Int> = buildKeyedMap(playedGamesByPeriod, gamesKey)

    fun getPlayedMinutesByKey(): Map<String, Int> =
            buildKeyedMap(playedMinutesByPeriod, minutesKey)

    fun isGameFinished() = gameFinished

    // Fetches the remote config again, so that changed limits reach this store.
    fun refresh() {
        ServiceManager.getInstance().remoteSettingsApi?.fetchRemoteConfig()
    }

    /**
     * The checks run in order and the first match decides. An all-unlocked state always passes,
     * then a disabled config or a blocked country fails, then the counts for the configured window
     * are compared with their caps.
     */
    val isServiceAvailable: Boolean
        get() {
            Logger.logLazy {
                "MultiPlayerNetLimitsConfigManager isServiceAvailable: " +
                        "today=$todayDate, disabledRegions=${getConfig().disabledRegions}, " +
                        "lastDatePlayedOnline=$lastDatePlayedOnline, " +
                        "playedOnlineGames=$playedGamesByPeriod,, " +
                        "playedOnlineMinutes=$playedMinutesByPeriod, " +
                        "maxTimePeriod=${getConfig().maxTimePeriod}"
            }

            if (Features.isAllUnlocked()) return true

            if (!config.isEnabled) return false

            val countryIso = LanguageManager.countryIso
            if (countryIso != null) {
                val disabledRegions = config.disabledRegions
                if (disabledRegions != null && disabledRegions.contains(countryIso)) {
                    return false
                }
            }

            val maxTimePeriod = config.maxTimePeriod
            if (maxTimePeriod != null) {
                // A cap of 0 skips that check. For example, with window DAY and maxPlayedGames 5,
                // a DAY count of 5 returns false, while 4 passes.
                if (config.maxPlayedGames != 0) {
                    val playedGames = playedGamesByPeriod[maxTimePeriod]!!
                    if (playedGames >= config.maxPlayedGames) return false
                }
                if (config.maxPlayedMinutes != 0) {
                    val playedMinutes = playedMinutesByPeriod[maxTimePeriod]!!
                    if (playedMinutes >= config.maxPlayedMinutes) return false
                }
            }

            return true
        }

    fun loadFromSettings(prefs: Preferences) {
        lastDatePlayedOnline = prefs.getString("lastDatePlayedOnline")

        // The loop only walks the fixed key set, so it adds no entries. The key
        // "$gamesKey:$period" matches periodKey because TimePeriod's toString is its name, and
        // absent keys read as 0.
        for (period in playedGamesByPeriod.keys) {
            playedGamesByPeriod[period] = prefs.getInteger("$gamesKey:$period")
            playedMinutesByPeriod[period] = prefs.getInteger("$minutesKey:$period")
        }

        // A reset matters only for a nonzero count. A stored date from an earlier day in the same
        // month clears only DAY, while one from another month also clears CURR_MONTH.
        if (playedGamesByPeriod[TimePeriod.DAY] != 0 ||
            playedMinutesByPeriod[TimePeriod.DAY] != 0
        ) {
            resetDailyCounters()
        }

        if (playedGamesByPeriod[TimePeriod.CURR_MONTH] != 0 ||
            playedMinutesByPeriod[TimePeriod.CURR_MONTH] != 0
        ) {
            resetMonthlyCounters()
        }

        Logger.logLazy {
            "MultiPlayerNetLimitsConfigManager loadFromSettings: " +
                    "lastDate=$lastDatePlayedOnline, " +
                    "playedOnlineGames=$playedGamesByPeriod, " +
                    "playedOnlineMinutes=$playedMinutesByPeriod"
        }
    }

    fun markGameFinished() {
        gameFinished = true
    }

    /**
     * The duration is measured from startTimeMillis, which startGame sets.
     */
    fun finishGame() {
        val playDurationMillis = (System.currentTimeMillis() - startTimeMillis).toFloat()
        // The result rounds to the nearest minute: 150000 ms is 2.5 minutes and becomes 3, and
        // 89000 ms becomes 1. A game under 30 seconds adds 0 minutes but still counts as one game.
        val roundPlayedTimeMinutes = Math.round(playDurationMillis / 1000f / 60L)
        playedMinutesByPeriod.forEach { (period, curr) ->
            playedMinutesByPeriod[period] = curr + roundPlayedTimeMinutes
        }
        playedGamesByPeriod.forEach { (period, curr) ->
            playedGamesByPeriod[period] = curr + 1
        }

        Logger.logLazy {
            "MultiPlayerNetLimitsConfigManager onOnlineGameFinished " +
                    "roundPlayedTimeMinutes=$roundPlayedTimeMinutes, " +
                    "playedOnlineMinutes=$playedMinutesByPeriod, " +
                    "playedOnlineGames=$playedGamesByPeriod"
        }
    }

    fun startGame() {
        startTimeMillis = System.currentTimeMillis()
        // This is the date that the reset checks in loadFromSettings compare with todayDate.
        lastDatePlayedOnline = todayDate
        gameFinished = false
    }

    fun parseJson(strJson: String) {
        Logger.logLazy { "MultiPlayerNetLimitsConfigManager convertJson = $strJson" }
        // Any exception, including the !! on a null result, falls back to the default config.
        config = try {
            Json().fromJson(MultiPlayerNetLimitsConfig::class.java, strJson)!!
        } catch (e: Exception) {
            Logger.reportException(e)
            createDefaultConfig()
        }

        // Apply config value to api
        config.createdRoomLifespanMinutes?.let {
            // Only a lifespan present in the JSON reaches the multiplayer API. The default has
            // none, so a failed parse sends nothing.
            ServiceManager.getInstance().multiPlayerApi.setCreatedRoomLifespanMinutes(it.toInt())
        }

        Logger.logLazy { "MultiPlayerNetLimitsConfigManager converted config = ${getConfig()}" }
    }

    fun saveSettings(prefs: Preferences) {
        // todayDate is written whether or not a game was played this session.
        prefs.putString("lastDatePlayedOnline", getTodayDate())

        prefs.put(getPlayedGamesByKey())
        prefs.put(getPlayedMinutesByKey())

        Logger.logLazy {
            "MultiPlayerNetLimitsConfigManager saveSettings: " +
                    "lastDate=${getTodayDate()}, " +
                    "playedOnlineGames=$playedGamesByPeriod, " +
                    "playedOnlineMinutes=$playedMinutesByPeriod"
        }
    }
}
