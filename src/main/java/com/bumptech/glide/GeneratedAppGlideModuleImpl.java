/*
 * Glide finds this class and calls it while building its singleton. Options, components and the
 * manifest-parsing flag all come from the one YourAppGlideModule made in the constructor. No
 * module is excluded. Every request manager Glide makes is built as an AppRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.telrevo.earn.money.glide.AppRequestManager;
import com.telrevo.earn.money.glide.YourAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app module Glide looks up by this name: it hands YourAppGlideModule's options and components
 * to Glide and builds every request manager as an AppRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Made once per instance, in the constructor, before Glide can call any of the methods below.
     */
    private final YourAppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new YourAppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    /**
     * An empty set means Glide excludes no module found by annotation.
     */
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference is the factory, so Glide passes the factory's arguments
        // straight to AppRequestManager.
        return AppRequestManager::new;
    }
}
