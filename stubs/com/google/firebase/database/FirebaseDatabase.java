// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not
// served here): references into LocalStore's tree.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    /**
     * Works without the initialized FirebaseApp that the library's getInstance needs.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
