// Stand-in for com.google.firebase.database.DatabaseException (Firebase Realtime Database, not
// served here): thrown when a value cannot be mapped to or from a class.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
