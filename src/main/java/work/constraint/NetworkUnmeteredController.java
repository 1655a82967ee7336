/*
 * Reads the shared network-state tracker and reports work as constrained when the device is
 * offline or on a metered network.
 */
package work.constraint;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import constraints.NetworkState;

import trackers.Trackers;

import model.WorkSpec;

import executor.TaskExecutor;

public class NetworkUnmeteredController extends ConstraintController<NetworkState> {

	public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
		super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
	}

	@Override
	boolean hasConstraint(WorkSpec workSpec) {
		// TEMPORARILY_UNMETERED also matches, but only from API 30.
		return workSpec.constraints.b() == NetworkType.UNMETERED
						|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
						&& workSpec.constraints.b() == NetworkType.TEMPORARILY_UNMETERED);
	}

	@Override
	boolean isConstrained(NetworkState networkState) {
		return !networkState.isConnected() || networkState.isMetered();
	}
}
