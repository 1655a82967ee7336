// Stand-in for the maker's ads library facade (com.veldenix.lib.ads.AdManager) over the ad networks' SDKs.
// No ad network is here: nothing is loaded or shown, and a rewarded ad answers UNAVAILABLE, unless a test's
// own call (watchNextRewardedAd) has it report the next rewarded ad as watched. It counts the interstitials asked for.
package com.veldenix.lib.ads;

import android.app.Activity;
import android.widget.RelativeLayout;
import app.events.AdResult;
import app.locale.AdType;
import com.veldenix.shared.sam.CallbackResult;
import java.util.Set;

public class AdManager {
    private static boolean nextRewardedWatched;
    public static int interstitialsAsked;

    private final Activity activity;

    public AdManager(Activity activity, RelativeLayout layout) {
        this.activity = activity;
    }

    public static synchronized void watchNextRewardedAd() { nextRewardedWatched = true; }

    public Activity getActivity() { return activity; }

    public void initAds() {}

    public void loadAds(Set<AdType> types) {}

    public void loadInterstitial() {}

    public void loadRewarded() {}

    public void showInterstitial() { interstitialsAsked++; }

    public void showRewarded(CallbackResult<AdResult> callback) {
        boolean watched;
        synchronized (AdManager.class) {
            watched = nextRewardedWatched;
            nextRewardedWatched = false;
        }
        callback.onResult(watched ? AdResult.SUCCESS : AdResult.UNAVAILABLE);
    }

    public void startContent(CallbackResult<AdResult> callback) {}

    public void stopContent() {}

    public void destroy() {}
}
