/*
 * Checks UsernameUtil with plain JUnit asserts, and no runner: which names are valid and how a
 * display name is shortened.
 */
package app.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UsernameUtilTest {

    @Test
    public void aNameIsThreeToTwelveLettersAndIsShownByItsFirstWord() {
        for (String good : new String[] {"Ann", "anna", "AnnaMaria", "Abcdefghijkl"}) assertTrue(good, UsernameUtil.isValidName(good));
        // Each name fails on one point: it is empty, has 2 or 13 letters, or holds a digit, a
        // space, an underscore or a non-ASCII letter.
        for (String bad : new String[] {"", "Ab", "Abcdefghijklm", "Anna1", "Ann Bo", "Ann_", "Änna"}) assertFalse(bad, UsernameUtil.isValidName(bad));
        assertEquals("Anna", UsernameUtil.shortenName("Anna Maria"));
        // A single 16-letter word has no space to cut at, so it comes back as its first 13
        // letters.
        assertEquals("Abcdefghijklm", UsernameUtil.shortenName("Abcdefghijklmnop"));
    }
}
