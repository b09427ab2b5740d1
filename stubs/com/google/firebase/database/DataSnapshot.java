// Stands in for com.google.firebase.database.DataSnapshot (firebase-database, not served here): an
// unchanging view of one node of the in-memory tree, as it was when the snapshot was taken.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        String[] segments = FirebaseDatabase.append(new String[0], path);
        return new DataSnapshot(FirebaseDatabase.lastKey(segments), FirebaseDatabase.get(node, segments));
    }

    @Nullable
    public String getKey() {
        return key;
    }

    // String, Long, Double or Boolean; a Map for a node with children; null when absent.
    @Nullable
    public Object getValue() {
        return FirebaseDatabase.toValue(node);
    }

    public boolean hasChildren() {
        return node instanceof Map;
    }

    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(node).entrySet()) {
            list.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return list;
    }
}
