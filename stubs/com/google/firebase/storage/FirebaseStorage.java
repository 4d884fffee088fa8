// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage, not served here):
// files come from the folder of the setting firebase.storage (default stubs/data/storage).
package com.google.firebase.storage;

/**
 * Accepts any string, where Firebase rejects a non-storage URL.
 */
public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReferenceFromUrl(String fullUrl) {
        return new StorageReference(fullUrl);
    }
}
