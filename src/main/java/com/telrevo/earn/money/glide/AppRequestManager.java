/*
 * Glide RequestManager that hands out AppRequestBuilder instances: asType builds one directly, and
 * asBitmap, asDrawable and the load variants cast what the superclass returns. setRequestOptions
 * keeps the manager's stored options of type AppRequestOptions. GlideProvider relies on Glide.with
 * returning this type.
 */
package com.telrevo.earn.money.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {
    @Override
    public RequestBuilder as(Class cls) {
        return asType(cls);
    }

    @Override
    public RequestBuilder<Drawable> load(Object obj) {
        return loadObject(obj);
    }

    @Override
    public RequestBuilder<Drawable> load(String obj) {
        return loadString(obj);
    }

    public AppRequestManager(Glide glide, Lifecycle lifecycle,
                             RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * The only place an AppRequestBuilder is constructed in this code; the overridden as() routes
     * here, so every builder made through as() carries this manager and its context.
     */
    public <ResourceType> AppRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(this.glide, this, resourceClass, context);
    }

    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    public AppRequestBuilder<Drawable> loadString(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    @SuppressWarnings("deprecation")
    public AppRequestBuilder<Drawable> loadObject(Object model) {
        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Options already of the app type are stored as given; anything else is merged into a
        // fresh AppRequestOptions through applyOptions, e.g. a plain RequestOptions with
        // centerCrop becomes an AppRequestOptions carrying centerCrop.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyOptions(requestOptions));
        }
    }
}
