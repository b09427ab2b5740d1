// Stand-in for Firebase Storage's StorageReference (com.google.firebase.storage): a path in the
// stand-in's folder. putBytes writes the object's file there; getDownloadUrl gives its file: URI.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // Only leading and trailing slashes are stripped here, and an empty pathString is
        // accepted, which leaves a trailing slash; Firebase's child throws
        // IllegalArgumentException for an empty name.
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    // A new upload to the same path replaces the old file.
    public UploadTask putBytes(final byte[] bytes) {
        final UploadTask uploadTask = new UploadTask();
        // The file is written on the main thread when this posted Runnable runs, while Firebase
        // uploads on its own background threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = getFile();
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                    uploadTask.source.setResult(new UploadTask.TaskSnapshot());
                } catch (IOException e) {
                    uploadTask.source.setException(e);
                }
            }
        });
        return uploadTask;
    }

    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = getFile();
                    if (path.isEmpty() || !file.isFile()) {
                        source.setException(new FileNotFoundException("Nothing was uploaded at " + path));
                    } else {
                        source.setResult(Uri.fromFile(file));
                    }
                } catch (IOException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    private File getFile() throws IOException {
        return new File(storage.getFolder(), path);
    }
}
