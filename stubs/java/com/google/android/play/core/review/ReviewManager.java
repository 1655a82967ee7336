// Stand-in for Play In-App Review's com.google.android.play.core.review.ReviewManager: the review sheet
// is closed by the user at once, so the flow just completes (as the real one does, it says nothing of a rating).
// It counts the review flows launched; a test may make the review unavailable.
package com.google.android.play.core.review;

import android.app.Activity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public static int flowsLaunched;
    public static boolean unavailable;

    ReviewManager() {}

    public Task<ReviewInfo> requestReviewFlow() {
        return unavailable ? Tasks.forException(new IllegalStateException("Review is unavailable"))
                : Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        flowsLaunched++;
        return Tasks.forResult(null);
    }
}
