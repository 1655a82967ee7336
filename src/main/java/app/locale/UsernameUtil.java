/*
 * Formats play time, and checks or shortens player names for display.
 */
package app.locale;

import com.badlogic.gdx.Gdx;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UsernameUtil
{
    private static Pattern NAME_PATTERN = Pattern.compile("(([A-Z]|[a-z])([a-z]*)){3,12}");

    /**
     * Example: 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3,725 - 3,720 = 5 seconds, so
     * "01:02:05". Hours do not wrap, so 25 hours shows as "25:00:00". On any exception it logs and
     * returns an empty string.
     */
    public static String formatDuration(long ms)
    {
        try {
            String text = String.format("%02d:%02d:%02d",
                                        TimeUnit.MILLISECONDS.toHours(ms),
                                        TimeUnit.MILLISECONDS.toMinutes(ms) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms)), // 60
                                        TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)) // 60
            );

            return text;

        } catch( Exception e ) {
            Gdx.app.error("xo", "", e);
        }
        return "";
    }


    public static String shortenName( String name )
    {
        if( name == null ) {
            // A null name becomes the localised text for "user".
            return LanguageManager.getText("user");
        }

        try {
            // Only the first space-separated word is kept. A name made only of spaces splits into
            // an empty array, and the resulting index error yields the localised "user" text.
            String[] parts = name.split( " " );

            if( parts[0].length() > 12 ) {
                name = parts[0].substring(0, 13);

            } else {
                name = parts[0];
            }

        } catch( IndexOutOfBoundsException e ) {
            name = LanguageManager.getText("user");
        }
        return name;
    }


    public static boolean isValidName( String name )
    {
        boolean isMatch;

        // Length is checked before the regex, so only 3 to 12 characters reach the match.
        if( name == null || name.isEmpty() || name.length() < 3 || name.length() > 12 ) {
            return false;
        }

        try {
            // Each group in the pattern is one letter followed by lowercase letters, so with the
            // length check a name passes when it is 3 to 12 ASCII letters, such as "Bob" or "ABC".
            // Digits, spaces and accented letters fail.
            Matcher matcherName = NAME_PATTERN.matcher(name);
            isMatch = matcherName.matches();
            return isMatch;

        } catch( PatternSyntaxException e ) {

        } catch( StackOverflowError error ) {
        }

        throw new IllegalArgumentException();
    }
}
