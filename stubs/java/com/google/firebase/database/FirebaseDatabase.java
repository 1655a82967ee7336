// Stand-in for Firebase Realtime Database's com.google.firebase.database.FirebaseDatabase: one
// in-process tree of values shared by every reference. Writes, transactions and listener calls run
// in order on one database thread, so a transaction is atomic against every other write.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseDatabase {
    private static final String KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Object NONE = new Object();
    private static FirebaseDatabase instance;

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "firebase-database");
        t.setDaemon(true);
        return t;
    });
    private final List<Registration> registrations = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    static String join(String path, String child) {
        StringBuilder sb = new StringBuilder(path);
        for (String key : child.split("/")) {
            if (key.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(key);
        }
        return sb.toString();
    }

    /** 8 characters of time, then 12 random ones, counted up within the same millisecond. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = lastRandom.length - 1;
            while (lastRandom[i] == 63) lastRandom[i--] = 0;
            lastRandom[i]++;
        } else {
            lastPushTime = now;
            for (int i = 0; i < lastRandom.length; i++) lastRandom[i] = random.nextInt(64);
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) key[i] = KEY_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) key[8 + i] = KEY_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Maps are never changed once stored: a write copies the maps along its path. */
    @SuppressWarnings("unchecked")
    private static Object with(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        // TreeMap sorts keys as plain strings, so "10" comes before "9"; the library puts integer
        // keys first, in numeric order.
        Map<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = with(map.get(keys[i]), keys, i + 1, value);
        if (child == null) map.remove(keys[i]);
        else map.put(keys[i], child);
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    private void set(String path, Object value) {
        root = with(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
    }

    Task<Void> write(Map<String, Object> values) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        thread.execute(() -> {
            for (Map.Entry<String, Object> e : values.entrySet()) set(e.getKey(), e.getValue());
            notifyListeners();
            source.setResult(null);
        });
        return source.getTask();
    }

    void transaction(DatabaseReference ref, Transaction.Handler handler) {
        thread.execute(() -> {
            // The handler runs once, on the stored value; the library may first call it with a
            // cached or null value and then run it again.
            Transaction.Result result = handler.doTransaction(new MutableData(get(ref.path)));
            if (result.success) {
                set(ref.path, result.value);
                notifyListeners();
            }
            handler.onComplete(null, result.success, new DataSnapshot(ref, get(ref.path)));
        });
    }

    void listen(String path, Object listener, boolean once) {
        // Callbacks arrive on the database thread, not on Android's main thread as in the library.
        thread.execute(() -> {
            Registration registration = new Registration(path, listener);
            registration.update();
            if (!once) registrations.add(registration);
        });
    }

    void unlisten(String path, Object listener) {
        thread.execute(() -> registrations.removeIf(r -> r.listener == listener && r.path.equals(path)));
    }

    private void notifyListeners() {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registrations.contains(registration)) registration.update();
        }
    }

    /** A listener at a path with the value it last saw there. */
    private class Registration {
        final String path;
        final Object listener;
        Object last = NONE;

        Registration(String path, Object listener) {
            this.path = path;
            this.listener = listener;
        }

        void update() {
            Object now = get(path);
            Object before = last;
            last = now;
            DatabaseReference ref = new DatabaseReference(FirebaseDatabase.this, path);
            if (listener instanceof ValueEventListener) {
                if (!Objects.equals(before, now)) ((ValueEventListener) listener).onDataChange(new DataSnapshot(ref, now));
                return;
            }
            // onChildMoved and onCancelled are never called here.
            ChildEventListener l = (ChildEventListener) listener;
            Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : Collections.emptyMap();
            Map<?, ?> current = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
            String previous = null;
            for (Map.Entry<?, ?> e : current.entrySet()) {
                String key = (String) e.getKey();
                Object was = old.get(key);
                if (was == null) l.onChildAdded(new DataSnapshot(ref.child(key), e.getValue()), previous);
                else if (!was.equals(e.getValue())) l.onChildChanged(new DataSnapshot(ref.child(key), e.getValue()), previous);
                previous = key;
            }
            // Removals are reported after additions and changes here; the library reports them
            // first.
            for (Map.Entry<?, ?> e : old.entrySet()) {
                if (!current.containsKey(e.getKey())) l.onChildRemoved(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
    }
}
