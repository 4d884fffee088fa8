/*
 * Adapts Firebase Storage to Glide. The factory hands Glide a stateless loader, and the loader
 * pairs each reference with a cache key and a fetcher. The fetcher downloads the whole file into
 * memory and passes it back as a stream. Every StorageReference is accepted, and every failure
 * reaches Glide through onLoadFailed.
 */
package com.telrevo.earn.money.utils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Lets Glide load an image straight from a Storage reference.
 */
public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    // Largest image read, 10 MB.
    private static final long maxBytes = 10 * 1024 * 1024;

    public static class FirebaseLoaderFactory implements ModelLoaderFactory<StorageReference, InputStream> {

        @Override
        public ModelLoader<StorageReference, InputStream> build(MultiModelLoaderFactory factory) {
            // The loader keeps no state, so building a fresh one each time is enough and teardown
            // has nothing to release.
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(StorageReference reference, int width, int height, Options options) {
        // The reference itself keys Glide's caches. Width and height play no part because the full
        // file is always read.
        return new LoadData<>(new ObjectKey(reference), new StorageFetcher(reference));
    }

    @Override
    public boolean handles(StorageReference reference) {
        return true;
    }

    /**
     * Glide calls loadData off the main thread, so the read is awaited there.
     */
    private static class StorageFetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;

        StorageFetcher(StorageReference reference) {
            this.reference = reference;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            try {
                // Tasks.await blocks this worker thread until the download ends, and it throws on
                // failure or interruption.
                byte[] bytes = Tasks.await(reference.getBytes(maxBytes));
                // The whole image is held in memory as one array before Glide decodes it.
                callback.onDataReady(new ByteArrayInputStream(bytes));
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            // REMOTE tells Glide the bytes came over the network, which its disk-cache strategy
            // takes into account.
            return DataSource.REMOTE;
        }
    }
}
