// Stand-in for com.firebase.client (legacy Firebase realtime database client), which no registry
// here serves: one child as read from the stand-in server. Objects are Maps (leaf values are
// Strings), so getValue(Map.class) can be assigned to Map<String, String>.
package com.firebase.client;

public class DataSnapshot {
    private final Firebase ref;
    private final Object value;

    DataSnapshot(Firebase ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() { return ref.getKey(); }

    public Firebase getRef() { return ref; }

    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (type == String.class) return type.cast(String.valueOf(value));
        return type.cast(value);
    }
}
