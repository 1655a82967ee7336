/*
 * Follows one signed-in session through each outside link and checks the Intent the game starts,
 * using Robolectric's record of started activities. A mail activity with a mailto filter is
 * registered first. The rating flow runs twice: once with the in-app review available and once
 * with ReviewManager's static unavailable flag set.
 */
package app.netstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import app.config.SignInTest;
import app.multiplayer2.ResourcesManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.google.android.play.core.review.ReviewManager;
import com.veldenix.tictactoe.GameDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import purchase.ShopPurchaseTest;

/** Share, rate (in-app review, else the store), more games, email and telegram start the intents the game builds. */
@RunWith(RobolectricTestRunner.class)
public class IntentsTest {

    /**
     * Takes the next activity the application started, or null if none was started since the last
     * call.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens the rating dialog from the star button, picks the actor named 5 and confirms with
     * Rate.
     */
    static void rateFiveStars(GameDriver g) {
        g.tap(g.image(ResourcesManager.getInstance().starLoveRegion));
        Actor fifth = g.all(a -> "5".equals(a.getName())).get(0);
        g.tap(fifth);
        g.tap("Rate");
    }

    @Test
    public void eachOutsideLinkStartsItsIntent() {
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity and its filter make a mailto SENDTO resolvable on the shadow package
        // manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, mailto);
        GameDriver g = SignInTest.startOnline();

        g.tap("More games");
        Intent more = next();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=1234567890123456789", more.getDataString());

        g.tap(g.image(ResourcesManager.getInstance().mainSettingsRegion));
        // The settings panel gets 500 ms to open before its share button is tapped.
        g.wait(500);
        g.tap(g.image(ResourcesManager.getInstance().xoShareRegion));
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Play Tic Tac Toe with me"));
        g.tap(g.image(ResourcesManager.getInstance().mainSettingsRegion));
        g.wait(500);

        rateFiveStars(g);
        assertEquals(1, ReviewManager.flowsLaunched);
        // The in-app review takes the place of the store link, so no activity is started.
        assertNull(next());
        ReviewManager.unavailable = true;
        rateFiveStars(g);
        // With the review unavailable, the same rating starts the store's market URI for the
        // game's package.
        assertEquals("market://details?id=com.veldenix.tictactoe", next().getDataString());

        g.tap(g.image(ResourcesManager.getInstance().cartRegion));
        // The shop sits behind a gate, and answering it lets the contact link be reached.
        ShopPurchaseTest.answerGate(g, true);
        g.tap("Questions? Contact us");
        g.tap(g.image(ResourcesManager.getInstance().contactsEmailRegion));
        Intent email = next();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getDataString(), email.getDataString().startsWith("mailto:"));
        g.tap(g.image(ResourcesManager.getInstance().telegramRegion));
        assertEquals("http://www.telegram.me/example_channel", next().getDataString());
    }
}
