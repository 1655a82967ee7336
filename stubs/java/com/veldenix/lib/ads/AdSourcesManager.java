// Stand-in for the maker's ads library list of ad networks by priority (com.veldenix.lib.ads.AdSourcesManager):
// it keeps the priority list and the player's profile that the ad requests would use.
package com.veldenix.lib.ads;

import app.consent2.UserProfile;

public final class AdSourcesManager {
    private static String adSources;
    private static UserProfile profile;

    private AdSourcesManager() {}

    public static synchronized void setAdSources(String adSourcesJson, UserProfile userProfile) {
        adSources = adSourcesJson;
        profile = userProfile;
    }
}
