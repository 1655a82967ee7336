package com.veldenix.tictactoe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.multiplayer2.ScreenManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.veldenix.tictactoe.device.DisplayDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the game from its launcher activity and plays it as a person would: by touching the screen. */
public class GameDriver {
    /**
     * Taps are in screen pixels, so every stage position depends on this fixed size.
     */
    public static final int WIDTH = 480, HEIGHT = 800;

    public final ActivityController<AndroidLauncher> controller;
    public final DisplayDriver display;

    private GameDriver(ActivityController<AndroidLauncher> controller) {
        this.controller = controller;
        this.display = new DisplayDriver(controller.get());
        // This runs the game's create(); settle() then runs what create() posted.
        display.start(WIDTH, HEIGHT);
        settle();
    }

    public static GameDriver start() {
        return new GameDriver(Robolectric.buildActivity(AndroidLauncher.class).setup());
    }

    /** Starts the game as for a user who has already chosen an age. */
    public static GameDriver startWithAge(int age) {
        // commit() writes at once, so the game reads the age when it starts.
        prefs().edit().putInt("age", age).commit();
        return start();
    }

    /** libGDX's preferences of the game, as Android keeps them. */
    public static android.content.SharedPreferences prefs() {
        // The name must match the preferences file the game opens, or the saved age is not seen.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("TicTacToe_Classic_Settings", Context.MODE_PRIVATE);
    }

    public ScreenManager.SceneId scene() {
        return ScreenManager.getInstance().getSceneType();
    }

    public Stage stage() {
        return ScreenManager.getInstance().getSceneActor();
    }

    /** Runs what the UI thread and the game have posted, frame by frame. */
    public void settle() {
        // Each round idles the main looper and then draws one frame, so work a frame posts runs in
        // the next round.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            display.frame();
        }
    }

    /** Lets the game's own clock run for the given time (timers, countdowns, animations). */
    public void wait(int millis) {
        // Wall-clock time: the game's timers read the real clock, so a 32 s wait takes 32 s of the
        // run. A settle() runs every 20 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            settle();
        }
    }

    public List<Actor> all(Predicate<Actor> test) {
        List<Actor> found = new ArrayList<>();
        collect(stage().getRoot(), test, found);
        return found;
    }

    private static void collect(Actor actor, Predicate<Actor> test, List<Actor> found) {
        // A hidden actor is skipped with all its children, so hidden screens never match.
        if (!actor.isVisible()) return;
        if (test.test(actor)) found.add(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) collect(child, test, found);
        }
    }

    public boolean shows(String text) {
        // Matches any part of a label's text, unlike text(), which needs the whole trimmed text.
        return !all(a -> a instanceof Label && ((Label) a).getText().toString().contains(text)).isEmpty();
    }

    /** The visible label whose text is the given text. */
    public Actor text(String text) {
        List<Actor> found = all(a -> a instanceof Label && ((Label) a).getText().toString().trim().equals(text));
        if (found.isEmpty()) throw new AssertionError("no label '" + text + "' in " + scene() + ": " + texts());
        // Later children are drawn on top, so the last match is the topmost, e.g. a dialog's
        // button over the screen's.
        return found.get(found.size() - 1);
    }

    /** The visible image or image button that shows the given region. */
    public Actor image(TextureRegion region) {
        List<Actor> found = all(a -> shows(a, region));
        if (found.isEmpty()) throw new AssertionError("no image of the region in " + scene());
        return found.get(found.size() - 1);
    }

    private static boolean shows(Actor a, TextureRegion region) {
        Drawable d = a instanceof Image ? ((Image) a).getDrawable()
                : a instanceof ImageButton ? ((ImageButton) a).getStyle().imageUp : null;
        if (d == null && a instanceof com.badlogic.gdx.scenes.scene2d.ui.Button) {
            d = ((com.badlogic.gdx.scenes.scene2d.ui.Button) a).getStyle().up;
        }
        return d instanceof TextureRegionDrawable && sameRegion(((TextureRegionDrawable) d).getRegion(), region);
    }

    private static boolean sameRegion(TextureRegion a, TextureRegion b) {
        // Compared by texture and bounds, since a drawable may hold another region object for the
        // same area.
        return a == b || (a != null && b != null && a.getTexture() == b.getTexture()
                && a.getRegionX() == b.getRegionX() && a.getRegionY() == b.getRegionY()
                && a.getRegionWidth() == b.getRegionWidth() && a.getRegionHeight() == b.getRegionHeight());
    }

    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Actor a : all(a -> a instanceof Label)) texts.add(((Label) a).getText().toString());
        return texts;
    }

    /** Touches the middle of the actor on the screen, then lets the game answer. */
    public void tap(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        tapStage(point.x, point.y);
    }

    /** Touches the middle of the actor, keeps the finger there for the given time, then lifts it. */
    public void hold(Actor actor, int millis) {
        Vector2 p = stage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        android.view.View view = ((com.badlogic.gdx.backends.android.AndroidGraphics) controller.get().getGraphics()).getView();
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        wait(millis);
        // Same down time as the press, and an event time millis later, so the system sees one held
        // touch.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + millis, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
        settle();
    }

    /** Presses and releases the device's back key. */
    public void back() {
        android.view.View view = ((com.badlogic.gdx.backends.android.AndroidGraphics) controller.get().getGraphics()).getView();
        view.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        settle();
    }

    public void tap(String text) {
        tap(text(text));
    }

    /** Touches the point given in the stage's coordinates. */
    public void tapStage(float x, float y) {
        // Stage y grows upward and screen y downward, hence the conversion.
        Vector2 screen = stage().stageToScreenCoordinates(new Vector2(x, y));
        display.tap(screen.x, screen.y);
        settle();
    }
}
