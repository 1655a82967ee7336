/*
 * Reads the shared network-state tracker and applies to work whose network type is CONNECTED.
 */
package work.constraint;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import constraints.NetworkState;

import trackers.Trackers;

import model.WorkSpec;

import executor.TaskExecutor;

public class NetworkConnectedController extends ConstraintController<NetworkState> {

	public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
		super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
	}

	@Override
	boolean hasConstraint(WorkSpec workSpec) {
		return workSpec.constraints.b() == NetworkType.CONNECTED;
	}

	@Override
	boolean isConstrained(NetworkState state) {
		boolean isConstrained;
		// From API 26 the network must be both connected and validated; older versions check the
		// connection alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			isConstrained = !(state.isConnected() && state.isValidated());
		} else {
			isConstrained = !state.isConnected();
		}
		return isConstrained;
	}
}
