/*
 * Reads the shared network-state tracker and applies to work whose network type is NOT_ROAMING.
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

public class NetworkNotRoamingController extends ConstraintController<NetworkState> {

	private static final String TAG = o_2.f("NetworkNotRoamingCtrlr");

	public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
		super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
	}

	@Override
	boolean hasConstraint(WorkSpec workSpec) {
		return workSpec.constraints.b() == NetworkType.NOT_ROAMING;
	}

	@Override
	boolean isConstrained(NetworkState state) {
		boolean isConstrained;
		// Below API 24 only the connection is checked. From API 24 the network must be connected
		// and not roaming, so a connected roaming network counts as constrained.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			o_2.c().a(TAG, "Not-roaming network constraint is not supported before API 24, "
							+ "only checking for connected state.");
			isConstrained = !state.isConnected();
		} else {
			isConstrained = !(state.isConnected() && state.isNotRoaming());
		}
		return isConstrained;
	}
}
