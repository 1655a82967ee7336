package app.netconfig;

import static org.junit.Assert.*;

import com.badlogic.gdx.Preferences;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class OnlineLimitRulesTest {
    private static final String TODAY = new SimpleDateFormat("dd-MM-yy", Locale.getDefault()).format(new Date());
    /** Another day of this month, and a day of another year. */
    private static final String EARLIER_THIS_MONTH = (TODAY.startsWith("01") ? "02" : "01") + TODAY.substring(2);
    private static final String OTHER_MONTH = TODAY.substring(0, 6) + (TODAY.endsWith("99") ? "98" : "99");

    /** libGDX preferences kept in a map. */
    private static Preferences prefs(Map<String, Object> values) {
        return (Preferences) Proxy.newProxyInstance(Preferences.class.getClassLoader(), new Class<?>[] {Preferences.class}, (p, m, a) -> {
            if (m.getName().equals("put")) values.putAll((Map<String, Object>) a[0]);
            else if (m.getName().startsWith("put")) values.put((String) a[0], a[1]);
            else if (m.getName().equals("getString")) return values.getOrDefault((String) a[0], a.length > 1 ? a[1] : "");
            else if (m.getName().equals("getInteger")) return values.getOrDefault((String) a[0], a.length > 1 ? a[1] : 0);
            return null;
        });
    }

    private static MultiPlayerNetLimitsConfigManager limits(String json, String lastDate, int gamesDay, int gamesMonth, int minutesDay) {
        Map<String, Object> v = new HashMap<>();
        v.put("lastDatePlayedOnline", lastDate);
        v.put("playedOnlineGames:DAY", gamesDay);
        v.put("playedOnlineGames:CURR_MONTH", gamesMonth);
        v.put("playedOnlineMinutes:DAY", minutesDay);
        MultiPlayerNetLimitsConfigManager m = new MultiPlayerNetLimitsConfigManager();
        m.parseJson(json);
        m.loadFromSettings(prefs(v));
        return m;
    }

    /** Daily counts start again on another day, monthly ones in another month; a zero limit does not count. */
    @Test
    public void limitsResetByDayAndMonth() {
        String day = "{maxTimePeriod:DAY,maxPlayedGames:3}";
        assertFalse(limits(day, TODAY, 3, 3, 0).isServiceAvailable());
        assertTrue(limits(day, TODAY, 2, 3, 0).isServiceAvailable());
        assertTrue(limits(day, EARLIER_THIS_MONTH, 3, 3, 0).isServiceAvailable());
        String month = "{maxTimePeriod:CURR_MONTH,maxPlayedGames:3}";
        assertFalse(limits(month, EARLIER_THIS_MONTH, 0, 3, 0).isServiceAvailable());
        assertTrue(limits(month, OTHER_MONTH, 0, 3, 0).isServiceAvailable());
        assertFalse(limits("{maxTimePeriod:DAY,maxPlayedMinutes:30}", TODAY, 0, 0, 30).isServiceAvailable());
        assertTrue(limits("{maxTimePeriod:DAY,maxPlayedMinutes:30}", EARLIER_THIS_MONTH, 0, 0, 30).isServiceAvailable());
        assertTrue(limits("{maxTimePeriod:DAY}", TODAY, 99, 99, 999).isServiceAvailable());
        assertFalse(limits("{isEnabled:false}", TODAY, 0, 0, 0).isServiceAvailable());
    }

    /** A finished game counts once in every period, and is saved under today's date. */
    @Test
    public void finishedGameCountsAndIsSaved() {
        MultiPlayerNetLimitsConfigManager m = limits("{maxTimePeriod:DAY,maxPlayedGames:2}", TODAY, 1, 4, 0);
        m.startGame();
        assertTrue(m.isServiceAvailable());
        m.finishGame();
        assertFalse(m.isServiceAvailable());
        Map<String, Object> saved = new HashMap<>();
        m.saveSettings(prefs(saved));
        assertEquals(TODAY, saved.get("lastDatePlayedOnline"));
        assertEquals(2, saved.get("playedOnlineGames:DAY"));
        assertEquals(5, saved.get("playedOnlineGames:CURR_MONTH"));
        assertEquals(0, saved.get("playedOnlineMinutes:DAY"));
    }
}
