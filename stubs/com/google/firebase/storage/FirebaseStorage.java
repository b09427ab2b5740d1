// Stand-in for Firebase Storage's FirebaseStorage (com.google.firebase.storage), which is not
// served here. Objects are kept as files in a folder made once per process.
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private File folder;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    // The folder that holds the uploaded objects, at their paths below it.
    synchronized File getFolder() throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("storage-standin").toFile();
        }
        return folder;
    }
}
