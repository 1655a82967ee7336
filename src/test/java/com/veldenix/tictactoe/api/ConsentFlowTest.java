/*
 * Drives a first start with a German default locale. It holds the age list's down arrow, taps the
 * list, confirms with "Weiter", then counts the consent and privacy-option forms that
 * UserMessagingPlatform records as shown. Because those counters are static fields, the exact
 * counts assume they start at zero.
 */
package com.veldenix.tictactoe.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.locale.Settings;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager.SceneId;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.google.android.ump.UserMessagingPlatform;
import com.veldenix.tictactoe.GameDriver;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In a GDPR country the consent form follows the age choice; the main menu's icon opens the privacy options. */
@RunWith(RobolectricTestRunner.class)
public class ConsentFlowTest {

    @Test
    public void theConsentFormFollowsTheAgeChoiceAndTheMenuOpensThePrivacyOptions() {
        Locale.setDefault(Locale.GERMANY);
        GameDriver g = GameDriver.start();
        ScrollPane pane = (ScrollPane) g.all(a -> a instanceof ScrollPane).get(0);
        // The down arrow is taken to be the first visible image rotated by 90 degrees.
        Actor down = g.all(a -> a instanceof Image && a.getRotation() == 90f).get(0);
        g.hold(down, 1500);
        // tapStage expects stage coordinates, but getX and getY are relative to the pane's parent,
        // so this hits the centre only while that parent sits at the stage origin.
        g.tapStage(pane.getX() + pane.getWidth() / 2, pane.getY() + pane.getHeight() / 2);
        assertEquals(0, UserMessagingPlatform.consentFormsShown);
        g.tap("Weiter");
        g.wait(200);
        // A form is expected only once the hold has carried the chosen age to 16 or more.
        assertTrue(Settings.getInstance().getAge() >= 16);
        assertEquals(1, UserMessagingPlatform.consentFormsShown);
        assertEquals(SceneId.MAIN_MENU, g.scene());

        // The settings icon is found by its texture region. The 500 ms wait lets what it opens
        // appear before the privacy icon is looked up.
        g.tap(g.image(ResourcesManager.getInstance().mainSettingsRegion));
        g.wait(500);
        g.tap(g.image(ResourcesManager.getInstance().gdprRegion));
        assertEquals(1, UserMessagingPlatform.privacyOptionsFormsShown);
    }
}
