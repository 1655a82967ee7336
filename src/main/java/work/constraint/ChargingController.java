/*
 * Reads the shared charging tracker from Trackers and reports work as constrained whenever the
 * device is not charging.
 */
package work.constraint;

import android.content.Context;

import trackers.Trackers;

import model.WorkSpec;

import executor.TaskExecutor;

public class ChargingController extends ConstraintController<Boolean> {

	public ChargingController(Context context, TaskExecutor taskExecutor) {
		super(Trackers.getInstance(context, taskExecutor).getChargingTracker());
	}

	@Override
	boolean hasConstraint(WorkSpec workSpec) {
		return workSpec.constraints.i();
	}

	@Override
	boolean isConstrained(Boolean isCharging) {
		return !isCharging;
	}
}
