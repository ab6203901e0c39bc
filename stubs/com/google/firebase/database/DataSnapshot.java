// Stand-in for the Firebase Realtime Database snapshot: an unchanging copy of one node's value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    /** Long, Double, String, Boolean, or a Map of the children; null when nothing is there. */
    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        List<String> p = FirebaseDatabase.split(path);
        return new DataSnapshot(p.isEmpty() ? key : p.get(p.size() - 1), FirebaseDatabase.at(value, p));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** In key order, or in the query's order for a snapshot of orderByChild / limitToLast. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                list.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return list;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
