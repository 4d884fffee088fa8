// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served
// here). The local store never cancels a listener, so none is made.
package com.google.firebase.database;

/**
 * Keeps only a message; the library's DatabaseError also has getCode, getDetails and toException,
 * which this stub lacks.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
