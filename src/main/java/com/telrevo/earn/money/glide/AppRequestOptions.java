/*
 * RequestOptions subclass whose methods return AppRequestOptions, so option chains keep the app
 * type. Named final methods call the matching superclass method and cast the result. The
 * overridden clone, override, apply, set, decode and transformation methods forward to those named
 * methods. AppRequestManager.setRequestOptions wraps any other options object in this class
 * through applyOptions.
 */
package com.telrevo.earn.money.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {


    /**
     * copyOptions casts super.clone(), which relies on the superclass clone keeping the runtime
     * class of this instance.
     */
    @Override
    public RequestOptions clone() {
        return copyOptions();
    }

    /**
     * Both names set the same target size, e.g. override(200, 100) and sizeOverride(200, 100)
     * produce equal options.
     */
    @Override
    public RequestOptions override(int width, int height) {
        return sizeOverride(width, height);
    }

    /**
     * Forwarding through applyOptions lets AppRequestManager merge a plain RequestOptions into a
     * new instance of this class in one call.
     */
    @Override
    public RequestOptions apply(BaseRequestOptions<?> o) {
        return applyOptions(o);
    }

    /**
     * setOption keeps the Option<T> and its value type tied together before casting the result
     * back.
     */
    @Override
    public <T> RequestOptions set(Option<T> option, T value) {
        return setOption(option, value);
    }

    /**
     * The raw Class taken here is passed unchanged to decodeClass, which accepts Class<?>.
     */
    @Override
    public RequestOptions decode(Class d) {
        return decodeClass(d);
    }

    /**
     * The transformation overrides map to copy-named methods: centerInside to copyCentered,
     * fitCenter to copyFitCenter, centerCrop to copyCenterCrop, circleCrop to copyCircle,
     * dontTransform to copyNoOp.
     */
    @Override
    public RequestOptions centerInside() {
        return copyCentered();
    }

    @Override
    public RequestOptions fitCenter() {
        return copyFitCenter();
    }

    @Override
    public RequestOptions centerCrop() {
        return copyCenterCrop();
    }

    @Override
    public RequestOptions circleCrop() {
        return copyCircle();
    }

    @Override
    public RequestOptions dontTransform() {
        return copyNoOp();
    }

    /**
     * These setters are final and add nothing beyond casting the superclass result.
     */
    public final AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public final AppRequestOptions placeholder(int drawable) {
        return (AppRequestOptions) super.placeholder(drawable);
    }

    public final AppRequestOptions error(int drawable) {
        return (AppRequestOptions) super.error(drawable);
    }

    public final AppRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (AppRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }


    /**
     * Must call super.override, not override, because override forwards here and would recurse
     * without end.
     */
    public final AppRequestOptions sizeOverride(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    public final AppRequestOptions transform(Transformation<Bitmap> value) {
        return (AppRequestOptions) super.transform(value);
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions copyOptions() {
        // The same rule holds for every copy method below: each calls the super method, since the
        // matching override forwards to it.
        return (AppRequestOptions) super.clone();
    }

    @SuppressWarnings("CheckResult")
    public final <T> AppRequestOptions setOption(Option<T> option, T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions decodeClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions copyCentered() {
        return (AppRequestOptions) super.centerInside();
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions copyFitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions copyCenterCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.optionalTransform(transformation);
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions applyOptions(BaseRequestOptions<?> o) {
        return (AppRequestOptions) super.apply(o);
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions copyCircle() {
        return (AppRequestOptions) super.circleCrop();
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions copyNoOp() {
        return (AppRequestOptions) super.dontTransform();
    }

}
