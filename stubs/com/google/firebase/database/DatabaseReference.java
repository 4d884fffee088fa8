// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not
// served here): writes go to LocalStore's tree at once and the returned task is complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(String.join("/", LocalStore.segments(path)), null, false, null);
    }

    /**
     * Any path is accepted here; the library throws a DatabaseException on characters such as . #
     * $ [ or ].
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    /** The last part of the path; null for the root. */
    public String getKey() {
        List<String> parts = LocalStore.segments(path);
        return parts.isEmpty() ? null : parts.get(parts.size() - 1);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(entry.getKey(), ClassMapper.serialize(entry.getValue()));
        }
        LocalStore.update(path, values);
        // Done at once; the library's task completes only when the server confirms the write.
        return Tasks.forResult(null);
    }
}
