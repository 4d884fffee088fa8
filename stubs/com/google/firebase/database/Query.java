// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database, not served here):
// a location in LocalStore's tree, optionally ordered by a child and filtered by equalTo.
package com.google.firebase.database;

public class Query {
    final String path;
    final String orderBy;
    final boolean hasEqualTo;
    final Object equalTo;

    Query(String path, String orderBy, boolean hasEqualTo, Object equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.hasEqualTo = hasEqualTo;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        // A second call replaces the first ordering; the library throws instead.
        return new Query(this.path, path, hasEqualTo, equalTo);
    }

    public Query equalTo(boolean value) {
        // Overwrites an earlier equalTo, where the library throws.
        return new Query(path, orderBy, true, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    /** Everything is local, so there is nothing to keep synced. */
    public void keepSynced(boolean keepSynced) {
    }

    /** Told once soon after attaching, then on every change of the data here. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalStore.attach(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        LocalStore.attach(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        LocalStore.detach(this, listener);
    }
}
