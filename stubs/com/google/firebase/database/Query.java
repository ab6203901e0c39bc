// Stand-in for the Firebase Realtime Database query: a path in the in-memory tree, optionally
// ordered by a child's value and cut to the last n children.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final List<String> path;
    private final String orderBy;
    private final int limit;

    Query(List<String> path, String orderBy, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, limit);
    }

    /**
     * Zero or less means no limit here, where the real query throws.
     */
    public Query limitToLast(int n) {
        return new Query(path, orderBy, n);
    }

    /** Called now with the current value and again at every later change of it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A copy of the value here, children ordered and cut as asked. Caller holds the lock. */
    @SuppressWarnings("unchecked")
    Object value() {
        Object v = FirebaseDatabase.copy(FirebaseDatabase.at(FirebaseDatabase.data, path));
        if (!(v instanceof Map) || (orderBy == null && limit <= 0)) return v;
        List<Map.Entry<String, Object>> es = new ArrayList<>(((Map<String, Object>) v).entrySet());
        if (orderBy != null) {
            final List<String> by = FirebaseDatabase.split(orderBy);
            es.sort((a, b) -> compare(FirebaseDatabase.at(a.getValue(), by), FirebaseDatabase.at(b.getValue(), by)));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : es.subList(limit > 0 ? Math.max(0, es.size() - limit) : 0, es.size()))
            out.put(e.getKey(), e.getValue());
        return out;
    }

    // Missing first, then false, true, numbers, strings, nodes; ties keep key order.
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }
}
