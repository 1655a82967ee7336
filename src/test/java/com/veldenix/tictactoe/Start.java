package com.veldenix.tictactoe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game from its launcher activity under Robolectric and prints what its first scene
 * shows (README: the start command). -Dage=N starts it as a user who has chosen that age.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        // Without -Dage, or with 0 or less, the game starts as for a new user.
        int age = Integer.getInteger("age", 0);
        GameDriver game = age > 0 ? GameDriver.startWithAge(age) : GameDriver.start();
        System.out.println("First scene: " + game.scene());
        System.out.println("It shows: " + String.join(" | ", game.texts()));
    }
}
