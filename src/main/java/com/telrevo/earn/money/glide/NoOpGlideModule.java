/*
 * Supplies a Glide library module that registers no components: registerComponents leaves the
 * given Registry unchanged.
 */
package com.telrevo.earn.money.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.LibraryGlideModule;

public final class NoOpGlideModule extends LibraryGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {}
}
