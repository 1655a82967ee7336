package app.netconfig;

import static org.junit.Assert.*;

import com.badlogic.gdx.Preferences;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/** (NetLimitsRulesTest has the counting, saving, the month reset, regions and bad JSON.) */
public class OnlineLimitRulesTest {
    /**
     * The pattern of the stored date, so TODAY compares equal to what the manager saved.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yy", Locale.getDefault()).format(new Date());
    /**
     * The day becomes 01, or 02 on the first of the month, keeping month and year: never today,
     * always this month.
     */
    private static final String EARLIER_THIS_MONTH = (TODAY.startsWith("01") ? "02" : "01") + TODAY.substring(2);

    /** Limits loaded from libGDX preferences that hold the given date and counts. */
    private static MultiPlayerNetLimitsConfigManager limits(String json, String lastDate, int gamesDay, int gamesMonth, int minutesDay) {
        Map<String, Object> v = Map.of("lastDatePlayedOnline", lastDate, "playedOnlineGames:DAY", gamesDay,
                "playedOnlineGames:CURR_MONTH", gamesMonth, "playedOnlineMinutes:DAY", minutesDay);
        MultiPlayerNetLimitsConfigManager m = new MultiPlayerNetLimitsConfigManager();
        m.parseJson(json);
        // Each call returns the mapped value for its first argument, else "" for getString and 0
        // otherwise, so only getters that take a key may be called.
        m.loadFromSettings((Preferences) Proxy.newProxyInstance(Preferences.class.getClassLoader(), new Class<?>[] {Preferences.class},
                (p, method, a) -> v.getOrDefault((String) a[0], method.getName().equals("getString") ? "" : 0)));
        return m;
    }

    /**
     * Another day of the same month starts the day's games and minutes again but keeps the month's;
     * a zero limit does not count; a disabled config closes online play.
     */
    @Test
    public void dayResetKeepsTheMonthAndMinutesCount() {
        String day = "{maxTimePeriod:DAY,maxPlayedGames:3}";
        // Three of three today closes a daily limit.
        assertFalse(limits(day, TODAY, 3, 3, 0).isServiceAvailable());
        assertTrue(limits(day, EARLIER_THIS_MONTH, 3, 3, 0).isServiceAvailable());
        // The month's three games survive the day reset and still close a monthly limit.
        assertFalse(limits("{maxTimePeriod:CURR_MONTH,maxPlayedGames:3}", EARLIER_THIS_MONTH, 0, 3, 0).isServiceAvailable());
        // Minutes count like games: 30 of 30 today closes, and another day opens.
        assertFalse(limits("{maxTimePeriod:DAY,maxPlayedMinutes:30}", TODAY, 0, 0, 30).isServiceAvailable());
        assertTrue(limits("{maxTimePeriod:DAY,maxPlayedMinutes:30}", EARLIER_THIS_MONTH, 0, 0, 30).isServiceAvailable());
        // With no maximum set, no count closes the service.
        assertTrue(limits("{maxTimePeriod:DAY}", TODAY, 99, 99, 999).isServiceAvailable());
        // A disabled config closes the service even with zero counts.
        assertFalse(limits("{isEnabled:false}", TODAY, 0, 0, 0).isServiceAvailable());
    }
}
