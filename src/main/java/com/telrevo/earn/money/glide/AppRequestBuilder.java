/*
 * Extends Glide's RequestBuilder so chained calls keep returning AppRequestBuilder. Each named
 * method (applyOptions, loadObject, loadString, copyBuilder, placeholderRes, errorRes) calls the
 * superclass method and casts what comes back. The overridden apply, load and clone route to those
 * named methods, so both call styles share one path. Instances are made by
 * AppRequestManager.asType, since the constructor is package-private.
 */
package com.telrevo.earn.money.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * The named methods call super rather than the overridden entry points, which keeps the
     * forwarding from looping back here; every cast relies on the superclass handing back an
     * AppRequestBuilder.
     */
    @Override
    public RequestBuilder apply(BaseRequestOptions<?> o) {
        return applyOptions(o);
    }

    @Override
    public RequestBuilder load(Object obj) {
        return loadObject(obj);
    }

    @Override
    public RequestBuilder load(String obj) {
        return loadString(obj);
    }

    @Override
    public RequestBuilder clone() {
        return copyBuilder();
    }

    AppRequestBuilder(Glide glide, RequestManager requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public AppRequestBuilder<TranscodeType> placeholderRes(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    public AppRequestBuilder<TranscodeType> errorRes(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.error(resourceId);
    }


    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> o) {
        return (AppRequestBuilder<TranscodeType>) super.apply(o);
    }

    public AppRequestBuilder<TranscodeType> loadObject(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    public AppRequestBuilder<TranscodeType> loadString(String model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }


    public AppRequestBuilder<TranscodeType> copyBuilder() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

}
