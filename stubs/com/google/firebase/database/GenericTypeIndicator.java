// Stand-in for com.google.firebase.database.GenericTypeIndicator (Firebase Realtime Database, not
// served here): an anonymous subclass carries the generic type to read a value as.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
