// Stands in for com.google.firebase.database.DatabaseReference (firebase-database, not served
// here): a path into the in-memory tree of FirebaseDatabase. Writes apply at once; their tasks
// and all listener calls come later on the main thread.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.append(path, pathString));
    }

    // A new child with a key that sorts after every key push() gave before; nothing is written.
    @NonNull
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    @Nullable
    public String getKey() {
        return FirebaseDatabase.lastKey(path);
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        database.write(Collections.singletonList(path),
                Collections.singletonList(FirebaseDatabase.toNode(value)));
        return completed();
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    // Each key may be a path below this one; all of them are written together.
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        List<String[]> paths = new ArrayList<>();
        List<Object> nodes = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths.add(FirebaseDatabase.append(path, e.getKey()));
            nodes.add(FirebaseDatabase.toNode(e.getValue()));
        }
        database.write(paths, nodes);
        return completed();
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(getKey(), database.read(path));
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        database.unlisten(path, listener);
    }

    // On the main thread: the handler works on a copy of the current value, what it returns is
    // written (Transaction.success is the only result there is), then onComplete gets the value
    // as it now stands.
    public void runTransaction(@NonNull final Transaction.Handler handler) {
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                Transaction.Result result = handler.doTransaction(new MutableData(database.read(path)));
                database.write(Collections.singletonList(path),
                        Collections.singletonList(result.getData().wholeNode()));
                final DataSnapshot snapshot = new DataSnapshot(getKey(), database.read(path));
                FirebaseDatabase.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onComplete(null, true, snapshot);
                    }
                });
            }
        });
    }

    private static Task<Void> completed() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
