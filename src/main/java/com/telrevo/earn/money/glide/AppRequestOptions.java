package com.telrevo.earn.money.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {


    @Override
    public RequestOptions a() {
        return copyOptions();
    }

    @Override
    public RequestOptions a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions a(int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    public RequestOptions a(int width, int height) {
        return sizeOverride(width, height);
    }

    @Override
    public RequestOptions a(RequestOptions o) {
        return applyOptions(o);
    }

    @Override
    public RequestOptions a(Priority priority) {
        return priority(priority);
    }

    @Override
    public RequestOptions a(DownsampleStrategy downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    @Override
    public <T> RequestOptions a(Option<T> option, T value) {
        return setOption(option, value);
    }

    @Override
    public RequestOptions a(Transformation<Bitmap> transformation) {
        return bitmapTransform(transformation);
    }

    @Override
    public RequestOptions a(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    public RequestOptions b(int resourceId) {
        return error(resourceId);
    }

    @Override
    public RequestOptions b(DiskCacheStrategy diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestOptions b(g value) {
        return transform(value);
    }

    @Override
    public RequestOptions b(Class d) {
        return decodeClass(d);
    }

    @Override
    public RequestOptions b(boolean b) {
        return onlyRetrieveFromCache(b);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    @Override
    public RequestOptions d() {
        return copyCentered();
    }

    @Override
    public RequestOptions e() {
        return copyFitCenter();
    }

    @Override
    public RequestOptions f() {
        return copyCenterCrop();
    }

    @Override
    public RequestOptions g() {
        return copyCircle();
    }

    @Override
    public RequestOptions h() {
        return copyNoOp();
    }

    public final AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.a(sizeMultiplier);
    }

    public final AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.a(skip);
    }

    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.b(diskCacheStrategy);
    }

    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.a(priority);
    }

    public final AppRequestOptions placeholder(int drawable) {
        return (AppRequestOptions) super.a(drawable);
    }

    public final AppRequestOptions error(int drawable) {
        return (AppRequestOptions) super.b(drawable);
    }

    public final AppRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (AppRequestOptions) super.b(onlyRetrieveFromCache);
    }


    public final AppRequestOptions sizeOverride(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    public final AppRequestOptions transform(g value) {
        return (AppRequestOptions) super.b(value);
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.a();
    }

    @SuppressWarnings("CheckResult")
    public final <T> AppRequestOptions setOption(Option<T> option, T value) {
        return (AppRequestOptions) super.a(option, value);
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions decodeClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.b(resourceClass);
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.a(strategy);
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions copyCentered() {
        return (AppRequestOptions) super.d();
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions copyFitCenter() {
        return (AppRequestOptions) super.e();
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions copyCenterCrop() {
        return (AppRequestOptions) super.f();
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions bitmapTransform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions applyOptions(RequestOptions o) {
        return (AppRequestOptions) super.a(o);
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions copyCircle() {
        return (AppRequestOptions) super.g();
    }

    @SuppressWarnings("CheckResult")
    public final AppRequestOptions copyNoOp() {
        return (AppRequestOptions) super.h();
    }

}
