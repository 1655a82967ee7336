/*
 * Checks which scene the launcher opens: with no saved age a new user gets the age question, while
 * an age already stored in the game's preferences leads straight to the main menu.
 */
package com.veldenix.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.multiplayer2.ScreenManager.SceneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void aNewUserGetsTheAgeChoice() {
        GameDriver game = GameDriver.start();
        assertEquals(SceneId.AGE_CHOICE, game.scene());
        assertTrue(game.texts().toString(), game.shows("How old are you?"));
    }

    @Test
    public void aUserWithASavedAgeGetsTheMainMenuAtOnce() {
        // Stores age 30 in the preferences before the activity is built, so the start-up finds it.
        GameDriver game = GameDriver.startWithAge(30);
        assertEquals(SceneId.MAIN_MENU, game.scene());
        assertTrue(game.texts().toString(), game.shows("One player"));
    }
}
