/*
 * Drives the running game through GameDriver to open the main menu's settings overlay and check
 * every control on it. It covers the sound and music switches, the contact dialog (email behind
 * the parental gate, and a Telegram link), the share button and the no-ads shop behind the gate.
 * It also checks language switching with right-to-left mirroring and the GDPR button. Actions that
 * leave the app are checked as the intents Robolectric records on the game's activity. Music
 * playback is read through reflection on SoundPlayer.
 */
package app.consent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import app.locale.LanguageManager;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ScreenManager.SceneId;
import app.multiplayer2.SoundPlayer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.veldenix.tictactoe.GameDriver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuSettingsTest {

    /** Answers the parental gate's "a x b = ?" rightly. */
    private static void passParentalGate() {
        AlertDialog gate = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        // The gate's message has the form "a x b = ?"; for "3 x 4 = ?" removing " = ?" gives "3 x
        // 4", splitting on " x " gives ["3", "4"], and "12" is typed into the dialog's EditText.
        String[] factors = shadowOf(gate).getMessage().toString().replace(" = ?", "").split(" x ");
        ((EditText) shadowOf(gate).getView()).setText("" + Integer.parseInt(factors[0]) * Integer.parseInt(factors[1]));
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive click posted to the main looper, such as starting an activity
        // or opening the shop, so the caller's checks see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the game's background music plays now (the device's media player knows the file). */
    static boolean musicPlays() throws ReflectiveOperationException {
        // The field is private, so reflection is the only way to ask the libGDX Music object
        // whether it is actually playing, beyond what the enabled flag says.
        java.lang.reflect.Field music = SoundPlayer.class.getDeclaredField("backgroundMusic");
        music.setAccessible(true);
        return ((com.badlogic.gdx.audio.Music) music.get(SoundPlayer.getInstance())).isPlaying();
    }

    private static Intent started(GameDriver g) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // activity started since the last call, or null if none was.
        return shadowOf(g.controller.get()).getNextStartedActivity();
    }

    @Test
    public void settingsPanelControlsWork() throws ReflectiveOperationException {
        // Registers a mail activity that accepts SENDTO with a mailto data scheme in Robolectric's
        // package manager, so the game's email intent resolves to a handler.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, mailto);
        // Every media source reports a 1000 ms duration and no preparation delay, so the
        // background music can prepare and start in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GameDriver g = GameDriver.startWithAge(30);
        app.rooms.OnlineRig.networkUp();
        g.wait(200);
        ResourcesManager rm = ResourcesManager.getInstance();
        g.tap(g.image(rm.mainSettingsRegion));
        g.wait(1100);
        assertEquals(ScreenManager.DialogState.SETTINGS, ScreenManager.getInstance().getOverlayType());

        // Image buttons that are not direct children of the stage root are the ones inside the
        // settings panel; the assertions below treat index 0 as the sound switch and index 1 as
        // the music switch.
        List<Actor> switches = g.all(a -> a instanceof ImageButton && a.getParent() != g.stage().getRoot());
        assertTrue(SoundPlayer.getInstance().isSoundEnabled() && SoundPlayer.getInstance().isMusicEnabled() && musicPlays());
        g.tap(switches.get(0));
        assertFalse(SoundPlayer.getInstance().isSoundEnabled());
        assertTrue(SoundPlayer.getInstance().isMusicEnabled());
        g.tap(switches.get(1));
        // Turning music off must both clear the flag and stop playback; the second tap must turn
        // both back on.
        assertFalse(SoundPlayer.getInstance().isMusicEnabled() || musicPlays());
        g.tap(switches.get(1));
        assertTrue(SoundPlayer.getInstance().isMusicEnabled() && musicPlays());

        g.tap(g.image(rm.emailRegion));
        assertTrue(g.shows("Contact us"));
        g.tap("Email");
        passParentalGate();
        Intent email = started(g);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getDataString().startsWith("mailto:support@mail.example"));
        g.tap("Telegram");
        assertEquals("http://www.telegram.me/example_channel", started(g).getDataString());
        g.tap(g.image(rm.contactsCloseRegion));
        assertFalse(g.shows("Contact us"));

        g.tap(g.image(rm.xoShareRegion));
        Intent share = started(g);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));

        g.tap(g.image(rm.noAdsRegion));
        passParentalGate();
        g.settle();
        assertEquals(ScreenManager.DialogState.SHOP, ScreenManager.getInstance().getOverlayType());
        assertTrue(g.shows("Remove ads"));
        g.back();
        assertFalse(g.shows("Remove ads"));

        Actor langLabel = g.text("Language :");
        @SuppressWarnings("unchecked") SelectBox<String> language = (SelectBox<String>) g.all(a -> a instanceof SelectBox).get(0);
        // In left-to-right layout the label sits left of the select box; after switching to Arabic
        // the check below expects the order reversed.
        assertTrue(langLabel.getX() < language.getX());
        g.tap(language);
        // The row is chosen by its index among the select box items, so the test does not depend
        // on where the list is drawn.
        AgeChoiceSceneTest.tapRow(g, language.getList(), language.getItems().indexOf("Arabic", false));
        assertEquals(LanguageManager.LangCode.AR, LanguageManager.getCodeOrDefault());
        assertFalse(g.shows("One player"));
        // The menu entry now shows the Arabic text that LanguageManager gives for its key, not the
        // English "One player".
        assertTrue(g.shows(LanguageManager.getText("menu_one_player")));
        assertTrue("right-to-left rows are mirrored", language.getX() < langLabel.getX());

        g.wait(300); // the closed list fades out first; a touch while it fades would close it again
        g.tap(language);
        AgeChoiceSceneTest.tapRow(g, language.getList(), language.getItems().indexOf("English", false));
        assertTrue(g.shows("One player"));
        assertTrue(langLabel.getX() < language.getX());

        // The GDPR button leaves the settings and switches the scene to the consent screen.
        g.tap(g.image(rm.gdprRegion));
        assertEquals(SceneId.CONSENT, g.scene());
    }
}
