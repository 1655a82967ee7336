/*
 * Brings a 15-year-old in the default locale to the consent scene. Disagree keeps analytics off.
 * From the main menu, the settings icon and then the privacy icon reopen consent, where the policy
 * link opens a browser intent without leaving the scene. Agree then enables analytics and logs the
 * consent event.
 */
package app.consent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import analytics.Analytics;
import android.content.Intent;
import app.events.AnalyticsEvent;
import app.locale.Settings;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager.SceneId;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentScreenTest {

    /** A new user picks age 15 and continues; in the US that leads to the consent scene. */
    private static GameDriver toConsent() {
        GameDriver g = GameDriver.start();
        // Index 9 of the first List is expected to hold 15.
        AgeChoiceSceneTest.tapRow(g, (List<?>) g.all(a -> a instanceof List).get(0), 9);
        g.tap("Continue");
        assertEquals(15, Settings.getInstance().getAge());
        assertEquals(SceneId.CONSENT, g.scene());
        return g;
    }

    @Test
    public void disagreeKeepsAnalyticsOffThenThePrivacyIconLinkAndAgreeTurnThemOn() {
        GameDriver g = toConsent();
        assertTrue(g.shows("Your privacy"));
        g.tap("Disagree");
        assertEquals(Settings.ConsentStatus.DISAGREED, Settings.getInstance().getConsentStatus());
        assertEquals(SceneId.MAIN_MENU, g.scene());
        // Disagree must not leave analytics enabled.
        assertFalse(Analytics.getInstance().getEnabled());

        g.tap(g.image(ResourcesManager.getInstance().mainSettingsRegion));
        // Waits 1.1 s after opening settings before its privacy icon is tapped.
        g.wait(1100);
        g.tap(g.image(ResourcesManager.getInstance().gdprRegion));
        assertEquals(SceneId.CONSENT, g.scene());
        g.tap("Privacy policy.");
        // The link is checked on the intent Robolectric recorded, not in a real browser.
        Intent opened = shadowOf(g.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://policy.example/tic-tac-toe-classic", opened.getDataString());
        assertEquals(SceneId.CONSENT, g.scene());

        g.tap("Agree");
        assertEquals(Settings.ConsentStatus.AGREED, Settings.getInstance().getConsentStatus());
        assertEquals(SceneId.MAIN_MENU, g.scene());
        assertTrue(Analytics.getInstance().getEnabled());
        // The agree event is in the analytics log.
        assertTrue(Analytics.getInstance().getEvents().contains(AnalyticsEvent.CONSENT_AGREE));
    }
}
