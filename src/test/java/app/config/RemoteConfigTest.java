/*
 * Starts online and reads each remote-backed config through ServiceManager: the general config,
 * links, rate limits and online limits. First it checks their defaults. Then it puts new values
 * for all four keys into FirebaseRemoteConfig and checks that each config reflects them after the
 * next user action.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.multiplayer2.ServiceManager;
import app.netconfig.TimePeriod;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veldenix.tictactoe.GameDriver;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remote config values reach the general, links, rate-limit and online-limit configs; without them the defaults stand. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void fetchedValuesReachTheConfigsAndTheDefaultsStandWithoutThem() {
        GameDriver g = SignInTest.startOnline();
        ServiceManager sm = ServiceManager.getInstance();
        // Before any remote value is set, these asserts pin the built-in defaults: an ad cycle of
        // 3, strong moderation on, the default more-games link, the rate icon visible, and 0 max
        // played games with the online service available.
        assertEquals(3, sm.getConfigStore().getConfig().getShowFullScreenAdDuringGameRoundCycle());
        assertTrue(sm.getConfigStore().getConfig().isParentalControlStrongModeration());
        assertEquals("https://play.google.com/store/apps/dev?id=1234567890123456789", sm.getLinks().getConfig().getUriMoreGamesBrowser());
        assertTrue(sm.getRateLimits().isIconVisible());
        // A max of 0 here goes together with the service still being reported available.
        assertEquals(0, sm.getNetLimits().getConfig().getMaxPlayedGames());
        assertTrue(sm.getNetLimits().isServiceAvailable());

        // Each value is a JSON-like string keyed by a config's name. Only the fields listed
        // change; the later asserts check just those.
        Map<String, Object> values = new HashMap<>();
        values.put("generalConfig", "{showFullScreenAdDuringGameRoundCycle: 5, isParentalControlStrongModeration: false}");
        values.put("links", "{uriMoreGamesBrowser: \"https://example.org/more\"}");
        values.put("rateLimitsConfig", "{isShowIconInMainMenu: false}");
        values.put("multiPlayerNetLimitsConfig", "{maxPlayedGames: 2, maxTimePeriod: DAY}");
        // The new values are injected as remote defaults rather than fetched, so no network round
        // trip is needed.
        FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance()).setDefaultsAsync(values);
        // The test expects the configs to have been read again by the time this tap is handled.
        // Every assert below depends on it.
        g.tap("One player");

        assertEquals(5, sm.getConfigStore().getConfig().getShowFullScreenAdDuringGameRoundCycle());
        assertFalse(sm.getConfigStore().getConfig().isParentalControlStrongModeration());
        assertEquals("https://example.org/more", sm.getLinks().getConfig().getUriMoreGamesBrowser());
        assertFalse(sm.getRateLimits().isIconVisible());
        assertEquals(2, sm.getNetLimits().getConfig().getMaxPlayedGames());
        // The time period arrives as the bare name DAY and is parsed to the enum.
        assertEquals(TimePeriod.DAY, sm.getNetLimits().getConfig().getMaxTimePeriod());
    }
}
