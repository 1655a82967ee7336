/*
 * Reads the shared battery-not-low tracker from Trackers and reports work as constrained whenever
 * the tracked value is false; a null value would fail on unboxing.
 */
package work.constraint;

import android.content.Context;

import trackers.Trackers;

import model.WorkSpec;

import executor.TaskExecutor;

public class BatteryNotLowController extends ConstraintController<Boolean> {

	public BatteryNotLowController(Context context, TaskExecutor
					taskExecutor) {
		super(Trackers.getInstance(context, taskExecutor)
						.getBatteryNotLowTracker());
	}

	@Override
	boolean hasConstraint(WorkSpec workSpec) {
		return workSpec.constraints.g();
	}

	@Override
	boolean isConstrained(Boolean isBatteryNotLow) {
		// When constraint isMet is the opposite.
		return !isBatteryNotLow;
	}
}
