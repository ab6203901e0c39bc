// Stand-in for the Firebase Realtime Database reference: a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, null, 0);
    }

    public DatabaseReference child(String childPath) {
        List<String> p = new ArrayList<>(path);
        p.addAll(FirebaseDatabase.split(childPath));
        return new DatabaseReference(p);
    }

    public String getKey() {
        return key();
    }

    /** Whole numbers are kept as Long, other numbers as Double, maps as child nodes; null removes. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        // Complete at once, unlike the real write's later task.
        return Task.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
