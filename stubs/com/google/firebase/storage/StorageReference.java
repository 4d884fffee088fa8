// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage, not served here):
// a gs:// or https storage URL, served from the file of the same name (the URL's last path
// segment) in the folder of the setting firebase.storage (default stubs/data/storage).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Only the last path segment names the file, so objects of the same name in different folders read
 * one file; a missing file fails with FileNotFoundException, not Firebase's StorageException.
 */
public class StorageReference {
    private final String url;

    StorageReference(String url) {
        this.url = url;
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = new File(System.getProperty("firebase.storage", "stubs/data/storage"), fileName());
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + url));
        }
        if (file.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded."));
        }
        try {
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** The last path segment, with the query cut off and %2F and the like decoded first. */
    private String fileName() {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        try {
            path = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException impossible) {
            throw new IllegalStateException(impossible);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
