// Stand-in for the Firebase Realtime Database, which no registry serves: one in-memory tree for
// this process; listener calls are posted to the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    static Object data;
    private static final List<Object[]> listeners = new ArrayList<>(); // {query, listener, last value}

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** Empties the tree and drops every persistent listener. */
    public static synchronized void reset() {
        data = null;
        listeners.clear();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static synchronized void listen(Query query, ValueEventListener listener, boolean persistent) {
        Object value = query.value();
        if (persistent) listeners.add(new Object[]{query, listener, value});
        deliver(query, listener, value);
    }

    static synchronized void write(List<String> path, Object value) {
        data = set(data, path, 0, normalize(value));
        for (Object[] l : listeners) {
            Object now = ((Query) l[0]).value();
            if (!Objects.equals(now, l[2])) {
                l[2] = now;
                deliver((Query) l[0], (ValueEventListener) l[1], now);
            }
        }
    }

    private static void deliver(Query query, ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(query.key(), value);
        Task.post(() -> listener.onDataChange(snapshot));
    }

    @SuppressWarnings("unchecked")
    private static Object set(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        if (!(node instanceof Map)) {
            if (value == null) return node;
            node = new TreeMap<String, Object>();
        }
        Map<String, Object> m = (Map<String, Object>) node;
        Object child = set(m.get(path.get(i)), path, i + 1, value);
        if (child == null) m.remove(path.get(i));
        else m.put(path.get(i), child);
        return m.isEmpty() ? null : m;
    }

    private static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
            return ((Number) v).longValue();
        // A whole-valued Double such as 3.0 stays a Double in this stub, unlike the Realtime
        // Database, which reads it back as a Long.
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Map) {
            Map<String, Object> m = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = normalize(e.getValue());
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m.isEmpty() ? null : m;
        }
        // Lists and plain objects are refused in this stub, whereas the Realtime Database stores
        // them as child nodes.
        throw new IllegalArgumentException("Cannot store a " + v.getClass().getName());
    }

    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }

    static Object at(Object node, List<String> path) {
        for (String p : path) node = node instanceof Map ? ((Map<?, ?>) node).get(p) : null;
        return node;
    }

    static List<String> split(String path) {
        List<String> p = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) p.add(s);
        return p;
    }
}
