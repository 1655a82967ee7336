/*
 * Reads the shared network-state tracker and applies to work whose network type is METERED.
 */
package work.constraint;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;
import androidx.work.o_2;

import constraints.NetworkState;

import trackers.Trackers;

import model.WorkSpec;

import executor.TaskExecutor;

public class NetworkMeteredController extends ConstraintController<NetworkState> {

	private static final String TAG = o_2.f("NetworkMeteredCtrlr");

	public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
		super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
	}

	@Override
	boolean hasConstraint(WorkSpec workSpec) {
		return workSpec.constraints.b() == NetworkType.METERED;
	}

	@Override
	boolean isConstrained(NetworkState state) {
		boolean isConstrained;
		// Below API 26 only the connection is checked. From API 26 a network must be connected and
		// metered, so a connected but unmetered network still counts as constrained.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			o_2.c().a(TAG, "Metered network constraint is not supported before API 26, "
							+ "only checking for connected state.");
			isConstrained = !state.isConnected();
		} else {
			isConstrained = !(state.isConnected() && state.isMetered());
		}
		return isConstrained;
	}
}
