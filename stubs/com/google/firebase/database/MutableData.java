// Stands in for com.google.firebase.database.MutableData (firebase-database, not served here): the
// value a transaction handler edits. Every MutableData from child() shares the one value it was
// made from, so a child set anywhere shows in the whole.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MutableData {

    private final MutableData top;
    private final String[] path;
    private Object node;

    MutableData(Object node) {
        this.top = this;
        this.path = new String[0];
        this.node = node;
    }

    private MutableData(MutableData top, String[] path) {
        this.top = top;
        this.path = path;
    }

    Object wholeNode() {
        return top.node;
    }

    public boolean hasChildren() {
        return FirebaseDatabase.get(top.node, path) instanceof Map;
    }

    // Nothing is made until a value is set under it.
    @NonNull
    public MutableData child(@NonNull String pathString) {
        return new MutableData(top, FirebaseDatabase.append(path, pathString));
    }

    @NonNull
    public Iterable<MutableData> getChildren() {
        List<MutableData> list = new ArrayList<>();
        for (String key : FirebaseDatabase.children(FirebaseDatabase.get(top.node, path)).keySet()) {
            list.add(child(key));
        }
        return list;
    }

    @Nullable
    public Object getValue() {
        return FirebaseDatabase.toValue(FirebaseDatabase.get(top.node, path));
    }

    public void setValue(@Nullable Object value) {
        top.node = FirebaseDatabase.put(top.node, path, 0, FirebaseDatabase.toNode(value));
    }
}
