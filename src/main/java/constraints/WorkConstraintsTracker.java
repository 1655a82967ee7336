package constraints;

import android.content.Context;

import androidx.work.Logger;

import java.util.ArrayList;
import java.util.List;

import work.model.WorkSpec;

import work.executor.TaskExecutor;

import work.constraint.BatteryNotLowController;
import work.constraint.ChargingController;
import work.constraint.ConstraintController;
import work.constraint.NetworkConnectedController;
import work.constraint.NetworkMeteredController;
import work.constraint.NetworkNotRoamingController;
import work.constraint.NetworkUnmeteredController;
import work.constraint.StorageNotLowController;

/**
 * Joins seven constraint controllers; a work id counts as met only when none of them constrains
 * it. Controller callbacks reach the callback under one lock.
 */
public class WorkConstraintsTracker implements ConstraintController.ConstraintListener {
    private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    private final ConstraintController<?>[] trackers;

    private final ConstraintCallback callback;

    private final Object lock;

    public WorkConstraintsTracker(Context context,
                                  TaskExecutor taskExecutor,
                                  ConstraintCallback callback) {
        // The application context keeps controllers from holding a short-lived context.
        context = context.getApplicationContext();
        this.callback = callback;
        // Create all the controllers
        this.trackers = new ConstraintController<?>[]{
                new BatteryNotLowController(context, taskExecutor),
                new StorageNotLowController(context, taskExecutor),
                new ChargingController(context, taskExecutor),
                new NetworkConnectedController(context, taskExecutor),
                new NetworkUnmeteredController(context, taskExecutor),
                new NetworkNotRoamingController(context, taskExecutor),
                new NetworkMeteredController(context, taskExecutor)
        };
        this.lock = new Object();
    }

    /**
     * We received a callback from a constraint controller indicating that constraints have been met
     *
     * @param workSpecIds The set of {@link WorkSpec} ids that were met.
     */
    @Override
    public void onConstraintsMet(List<String> workSpecIds) {
        synchronized (lock) {
            // A controller reporting an id as met speaks only for its own constraint, so each id
            // is rechecked against all controllers. Only fully unconstrained ids reach the
            // callback, which may be an empty list.
            List<String> matchingWorkIds = new ArrayList<>();
            for (String id : workSpecIds) {
                if (areConstraintsMet(id)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", id));
                    matchingWorkIds.add(id);
                }
            }
            if (callback != null) {
                callback.onConstraintsMet(matchingWorkIds);
            }
        }
    }

    @Override
    public void onConstraintsNotMet(List<String> workSpecIds) {
        synchronized (lock) {
            // Ids go straight through unchecked, since one unmet constraint is enough.
            if (callback != null) {
                callback.onConstraintsNotMet(workSpecIds);
            }
        }
    }

    /**
     * Tests for a given {@link WorkSpec} id to see if its constraints have been met.  This method
     * acquires a lock, so be careful of holding onto locks when calling this method.
     *
     * @param workSpecId The {@link WorkSpec} id to test
     * @return {@code true} if all constraints are met
     */
    public boolean areConstraintsMet(String workSpecId) {
        // Java locks are reentrant, so onConstraintsMet can call this while holding lock. The loop
        // stops at the first controller that constrains the id.
        synchronized (lock) {
            for (ConstraintController<?> tracker : trackers) {
                if (tracker.isWorkConstrained(workSpecId)) {
                    Logger.get().debug(
                            TAG,
                            String.format("Work %s constrained by %s",
                                    workSpecId,
                                    tracker.getClass().getSimpleName()));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Replaces the set of {@link WorkSpec}s to track.
     *
     * @param workSpecs A list of {@link WorkSpec}s
     */
    public void replaceWorkSpecs(Iterable<WorkSpec> workSpecs) {
        synchronized (lock) {
            // No controller has a listener until every controller holds the new specs. A callback
            // fired by replace therefore cannot reach this tracker while some controllers still
            // hold old specs.
            for (ConstraintController<?> controller : trackers) {
                // Temporarily detach the listener while replacing
                controller.setListener(null);
            }

            for (ConstraintController<?> controller : trackers) {
                controller.replace(workSpecs);
            }

            for (ConstraintController<?> controller : trackers) {
                // Restore the listener
                controller.setListener(this);
            }
        }
    }

    /**
     * Resets all constraint trackers.
     */
    public void resetTrackers() {
        synchronized (lock) {
            for (ConstraintController<?> tracker : trackers) {
                tracker.reset();
            }
        }
    }
}
