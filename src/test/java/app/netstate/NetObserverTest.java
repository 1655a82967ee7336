/*
 * Registers three network observers with different options and records each notification they get
 * in a list. It then drops and restores the network and compares the lists. "all" hears every
 * change. "up" misses the loss, but still gets the first false, which arrives before any change.
 * "slow" receives a change that falls within two seconds of its previous one only once those
 * seconds have passed.
 */
package app.netstate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import app.multiplayer2.ServiceManager;
import app.rooms.OnlineRig;
import com.veldenix.shared.corebridge.NetConnectionObserverInfo;
import com.veldenix.tictactoe.GameDriver;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/** Registered observers hear when the network goes and comes; some only of its coming, none more often than asked. */
@RunWith(RobolectricTestRunner.class)
public class NetObserverTest {

    /**
     * Up goes through OnlineRig; down calls onLost on every callback registered with Robolectric's
     * ConnectivityManager. It then polls up to 100 times at 20 ms (about two seconds) until the
     * game's observer reports the new state, and waits 50 ms more so the notifications are
     * delivered.
     */
    static void network(GameDriver g, boolean up) {
        if (up) OnlineRig.networkUp();
        else {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onLost(ShadowNetwork.newInstance(1));
        }
        for (int i = 0; i < 100 && g.controller.get().networkObserver.getNetworkEnabled() != up; i++) g.wait(20);
        g.wait(50);
    }

    @Test
    public void observersHearTheNetworkGoAndCome() {
        GameDriver g = GameDriver.startWithAge(30);
        List<Boolean> all = new ArrayList<>(), onlyUp = new ArrayList<>(), slow = new ArrayList<>();
        ServiceManager.getInstance().serviceApi.registerNetObserver(new NetConnectionObserverInfo<>("all", false, 0, all::add));
        ServiceManager.getInstance().serviceApi.registerNetObserver(new NetConnectionObserverInfo<>("up", true, 0, onlyUp::add));
        ServiceManager.getInstance().serviceApi.registerNetObserver(new NetConnectionObserverInfo<>("slow", false, 2, slow::add));
        g.settle();
        // Lets more than two seconds pass after the observers' first reports, so the coming up is
        // delivered to "slow" at once.
        g.wait(2100);
        network(g, true);
        network(g, false);
        // a change within two seconds of the last network event is held back from it until they pass
        assertEquals("[false, true]", slow.toString());
        // After 2500 ms the held-back loss reaches "slow".
        g.wait(2500);
        assertEquals("[false, true, false]", slow.toString());
        network(g, true);
        assertEquals("[false, true, false, true]", all.toString());
        // "up" recorded nothing for the loss, so its list has one entry fewer than "all".
        assertEquals("[false, true, true]", onlyUp.toString());
    }
}
