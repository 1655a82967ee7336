/*
 * Holds string resource ids, most read through getString by GameServices and Leaderboards.
 */
package app.config;

public final class ResIds {

    public static final int defaultDisplayNameRes = 2131558509;
    public static final int webClientIdRes = 2131558415;
    public static final int errorMessageRes = 2131558468;
    public static final int missingNameRes = 2131558466;
}
