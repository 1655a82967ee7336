/*
 * Drives the app under Robolectric through several dialogs in one run: the online limit notice,
 * the rating flow for a high and a low star choice, and the shop. Each dialog is checked to open
 * from its trigger and close from its button.
 */
package app.bravono;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import analytics.Analytics;
import app.events.AnalyticsEvent;
import app.multiplayer2.ResourcesManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veldenix.tictactoe.GameDriver;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void netLimitRateAndShopDialogsOpenAndCloseFromTheirButtons() {
        // today's one online game reaches the day's limit of one
        FirebaseRemoteConfig.getInstance(null).setDefaultsAsync(Collections.singletonMap("multiPlayerNetLimitsConfig", "{maxTimePeriod:DAY,maxPlayedGames:1}"));
        // Records one online game today, with the date formatted as dd-MM-yy, so the
        // one-game-a-day limit set just above is already reached; the parental control check is
        // marked passed.
        GameDriver.prefs().edit().putInt("playedOnlineGames:DAY", 1).putString("lastDatePlayedOnline", new SimpleDateFormat("dd-MM-yy", Locale.getDefault()).format(new Date()))
                .putBoolean("isParentalControlTestPassed", true).commit();
        GameDriver g = GameDriver.startWithAge(30);
        app.rooms.OnlineRig.networkUp();
        g.tap("Multiplayer");
        // Lets the Multiplayer screen settle before Online is tapped.
        g.wait(1200);
        g.tap("Online");
        assertTrue(g.shows("You reached the online limit"));
        g.tap("OK");
        assertFalse(g.shows("You reached the online limit"));

        g.tap(g.image(ResourcesManager.getInstance().starLoveRegion));
        assertTrue(g.shows("Do you like the game?"));
        g.tap("Rate");
        assertTrue(g.shows("Choose the stars"));
        // Index 4, the fifth star, leads to the store request and the Google in-app rating event
        // checked below.
        g.tap(g.image(ResourcesManager.getInstance().ratingStars[4]));
        assertTrue(g.shows("Please leave your rating in the store too"));
        g.tap("Rate");
        assertFalse(g.shows("Please leave your rating in the store too"));
        assertTrue(Analytics.getInstance().getEvents().contains(AnalyticsEvent.RATE_IN_APP_GOOGLE_DIALOG_SHOWN));

        g.tap(g.image(ResourcesManager.getInstance().starLoveRegion));
        // Index 1, the second star, keeps the question open, and Rate then just closes it.
        g.tap(g.image(ResourcesManager.getInstance().ratingStars[1]));
        assertTrue(g.shows("Do you like the game?"));
        g.tap("Rate");
        assertFalse(g.shows("Do you like the game?"));

        g.tap(g.image(ResourcesManager.getInstance().cartRegion));
        assertTrue(g.shows("Unlock all boards"));
        // The shop's close button has no text, so it is found as the first Image whose drawable's
        // texture is the shop close texture.
        g.tap(g.all(a -> a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion().getTexture() == ResourcesManager.getInstance().shopCloseTexture).get(0));
        // Gives the close time to finish before the check.
        g.wait(500);
        assertFalse(g.shows("Unlock all boards"));
    }
}
