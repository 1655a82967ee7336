package app.rooms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.veldenix.tictactoe.GameDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The other device and the network, for the online tests: it writes to the database as its game would. */
public final class OnlineRig {
    private OnlineRig() {}

    /** From the main menu through the multiplayer dialog into the lobby (the app version is current). */
    public static GameDriver goOnline() {
        // Written before the game starts, so its version check reads it.
        db("latestAppVersionCode").setValue(1476);
        GameDriver g = GameDriver.startWithAge(30);
        // Must come after start: only callbacks already registered get the network.
        networkUp();
        openDialog(g);
        g.tap("Continue");
        g.wait(300);
        return g;
    }

    public static void openDialog(GameDriver g) {
        g.tap("Multiplayer");
        g.wait(1200);
        g.tap("Online");
        g.wait(300);
    }

    /** In the lobby as Zoe, asks to join Alice's new 3x3 room. */
    public static String requestToJoinAlicesRoom(GameDriver g, com.veldenix.shared.multiplayer.data.Seed aliceSeed, int rounds, int turnSeconds) {
        rename(g, "Zoe");
        String alice = room(app.board.BoardSize.BOARD_3x3, "Alice", aliceSeed, rounds, turnSeconds, 0);
        g.wait(2500);
        g.tap("Join");
        g.wait(500);
        return alice;
    }

    /** In the lobby as Zoe, joins Alice's new 3x3 room, which Alice accepts: the online game opens. */
    public static String joinAlicesRoom(GameDriver g, com.veldenix.shared.multiplayer.data.Seed aliceSeed, int rounds, int turnSeconds) {
        String alice = requestToJoinAlicesRoom(g, aliceSeed, rounds, turnSeconds);
        db(alice + "/status").setValue("ACTIVE");
        g.wait(800);
        return alice;
    }

    /** Renames the player in the lobby's name dialog, typing as on a keyboard. */
    public static void rename(GameDriver g, String name) {
        g.tap(g.image(app.multiplayer2.ResourcesManager.getInstance().multiplayerSettingsRegion));
        g.tap(g.all(a -> a instanceof com.badlogic.gdx.scenes.scene2d.ui.TextField).get(0));
        // Twelve backspaces and then twelve deletes clear a name of up to 12 characters, wherever
        // the cursor is.
        for (int i = 0; i < 12; i++) g.stage().keyTyped('\b');
        for (int i = 0; i < 12; i++) g.stage().keyTyped((char) 127);
        for (char c : name.toCharArray()) g.stage().keyTyped(c);
        g.tap("Save");
        g.wait(700);
    }

    /** The other device creates a room as MyRoomObserver does: a pushed key under today's rooms of the board. */
    public static String room(app.board.BoardSize board, String creator, com.veldenix.shared.multiplayer.data.Seed seed, int rounds, int turnSeconds, long ageSeconds) {
        DatabaseReference ref = db(app.multiplayer.RoomPaths.INSTANCE.getRoomsPath(board)).push();
        com.veldenix.shared.multiplayer.data.db.Room r = new com.veldenix.shared.multiplayer.data.db.Room();
        r.status = com.veldenix.shared.multiplayer.data.Status.WAITING;
        r.playerCreatorDisplayName = creator;
        r.playerCreatorSeed = seed;
        r.totalRounds = rounds;
        r.turnTimeout = turnSeconds;
        // In seconds, not milliseconds; ageSeconds backdates the room, e.g. 600 makes it ten
        // minutes old.
        r.timestampCreated = System.currentTimeMillis() / 1000 - ageSeconds;
        // The room keeps its own pushed key.
        r.serverKey = ref.getKey();
        ref.setValue(r);
        return ref.toString().substring(1);
    }

    /** Touches the right (forward) or left (back) part of the button showing the text. */
    public static void tapSide(GameDriver g, String text, boolean right) {
        // The label sits inside the button, so its parent gives the button's bounds.
        com.badlogic.gdx.scenes.scene2d.Actor b = g.text(text).getParent();
        // For a button 200 wide this touches x 170 (forward) or 30 (back), at half its height.
        com.badlogic.gdx.math.Vector2 p = b.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(b.getWidth() * (right ? 0.85f : 0.15f), b.getHeight() / 2));
        g.tapStage(p.x, p.y);
    }

    /** The value now stored at the path (read as a listener would). */
    public static Object read(GameDriver g, String path) {
        // An array, so that the anonymous listener can set the value.
        Object[] v = {null};
        db(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot s) { v[0] = s.getValue(Object.class); }
            public void onCancelled(com.google.firebase.database.DatabaseError e) {}
        });
        // If nothing has arrived after this wait, or the read is cancelled, null is returned, as
        // for an empty path.
        g.wait(200);
        return v[0];
    }

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The device's default network comes up with validated internet over wifi. */
    public static void networkUp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // onAvailable and then onCapabilitiesChanged are given to each callback, in the order
        // Android uses.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        android.net.Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onAvailable(network);
            cb.onCapabilitiesChanged(network, caps);
        }
    }
}
