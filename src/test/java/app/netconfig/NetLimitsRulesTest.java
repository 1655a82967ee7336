/*
 * Drives MultiPlayerNetLimitsConfigManager through a day. Two games use up a daily limit of two,
 * and the counts are saved to Android shared preferences and loaded by fresh managers. An older
 * saved date resets the day's count but keeps the all-time one. The device's country and
 * unparseable JSON then change availability.
 */
package app.netconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.locale.LanguageManager;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The online limits: per-period game counts, daily and monthly resets on load, regions, bad JSON. */
@RunWith(RobolectricTestRunner.class)
public class NetLimitsRulesTest {

    /**
     * Real SharedPreferences sit behind libGDX's Preferences, so saving and loading go through the
     * same stored values.
     */
    static Preferences prefs() {
        return new AndroidPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("limits", Context.MODE_PRIVATE));
    }

    @Test
    public void limitsCountGamesPerPeriodResetByDayAndMonthAndHonourRegions() {
        com.veldenix.tictactoe.GameDriver.startWithAge(30);
        MultiPlayerNetLimitsConfigManager limits = new MultiPlayerNetLimitsConfigManager();
        limits.parseJson("{maxPlayedGames: 2, maxTimePeriod: DAY, disabledRegions: [XX]}");
        for (int i = 0; i < 2; i++) {
            assertTrue(limits.isServiceAvailable());
            limits.startGame();
            limits.finishGame();
        }
        assertFalse(limits.isServiceAvailable());
        Preferences prefs = prefs();
        // The flush writes the values out before the next manager reads the same preferences.
        limits.saveSettings(prefs);
        prefs.flush();

        MultiPlayerNetLimitsConfigManager sameDay = new MultiPlayerNetLimitsConfigManager();
        // This config's period is the month, but the saved date is today, so the two saved games
        // still close the service.
        sameDay.parseJson("{maxPlayedGames: 2, maxTimePeriod: CURR_MONTH}");
        sameDay.loadFromSettings(prefs);
        assertFalse(sameDay.isServiceAvailable());

        // A saved date in an earlier month makes loading reset the day's count to 0. The all-time
        // count stays at 2, as the asserts below show.
        prefs.putString("lastDatePlayedOnline", "01-01-20").flush();
        MultiPlayerNetLimitsConfigManager later = new MultiPlayerNetLimitsConfigManager();
        later.parseJson("{maxPlayedGames: 2, maxTimePeriod: CURR_MONTH}");
        later.loadFromSettings(prefs);
        assertTrue(later.isServiceAvailable());
        assertEquals(Integer.valueOf(0), later.getPlayedGamesByKey().get("playedOnlineGames:DAY"));
        assertEquals(Integer.valueOf(2), later.getPlayedGamesByKey().get("playedOnlineGames:ALL_TIME"));

        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        LanguageManager.initCountry();
        limits.parseJson("{disabledRegions: [" + LanguageManager.INSTANCE.getCountryIso() + "]}");
        assertFalse(limits.isServiceAvailable());
        // Unparseable JSON leaves a config with a game limit of 0, and the service is available
        // again.
        limits.parseJson("{not json");
        assertTrue(limits.isServiceAvailable());
        assertEquals(0, limits.getConfig().getMaxPlayedGames());
    }
}
