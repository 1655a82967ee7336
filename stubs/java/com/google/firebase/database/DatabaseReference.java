// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseReference: a location
// in the tree that can be read, written, pushed to and changed in a transaction.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        // Keys are not checked here, while Firebase rejects paths containing . # $ [ or ].
        return new DatabaseReference(db, FirebaseDatabase.join(path, pathString));
    }

    /** A child under a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(db, path.substring(0, Math.max(path.lastIndexOf('/'), 0)));
    }

    public Task<Void> setValue(Object value) {
        return db.write(Collections.singletonMap(path, Mapper.toTree(value)));
    }

    /** Keys are paths below this location; a null value deletes. All are written at once. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) writes.put(FirebaseDatabase.join(path, e.getKey()), Mapper.toTree(e.getValue()));
        return db.write(writes);
    }

    public void runTransaction(Transaction.Handler handler) {
        db.transaction(this, handler);
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
