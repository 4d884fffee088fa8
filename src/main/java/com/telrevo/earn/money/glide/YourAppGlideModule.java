package com.telrevo.earn.money.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.google.firebase.storage.StorageReference;
import com.telrevo.earn.money.utils.FirebaseImageLoader;

import java.io.InputStream;

public class YourAppGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator memoryCalculator = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(2F).build();
        builder.setMemoryCache(new LruResourceCache(memoryCalculator.getMemoryCacheSize()));

        // Replaces the memory cache set above with a fixed-size one
        final int MEMORY_CACHE_SIZE = 20971520;
        builder.setMemoryCache(new LruResourceCache(MEMORY_CACHE_SIZE));

        // For bitmap pool
        MemorySizeCalculator bitmapPoolCalculator = new MemorySizeCalculator.Builder(context).setBitmapPoolScreens(3F).build();
        builder.setBitmapPool(new LruBitmapPool(bitmapPoolCalculator.getBitmapPoolSize()));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace removes the default loaders for GlideUrl, so URL image fetches go through
        // OkHttp.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
        // append registers StorageReference as an additional model type, so a StorageReference can
        // be passed to load().
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.FirebaseLoaderFactory());
    }

}
