package com.telrevo.earn.money.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    @Override
    public RequestBuilder a(RequestOptions o) {
        return applyOptions(o);
    }

    @Override
    public RequestBuilder a(Object obj) {
        return loadObject(obj);
    }

    @Override
    public RequestBuilder a(String obj) {
        return loadString(obj);
    }

    @Override
    public RequestBuilder b() {
        return copyBuilder();
    }

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyBuilder();
    }

    AppRequestBuilder(Glide glide, RequestManager requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public AppRequestBuilder<TranscodeType> placeholderRes(int resourceId) {
        if (a() instanceof AppRequestOptions) {
            b = ((AppRequestOptions) a()).placeholder(resourceId);
        } else {
            b = new AppRequestOptions().applyOptions(b).placeholder(resourceId);
        }
        return this;
    }

    public AppRequestBuilder<TranscodeType> errorRes(int resourceId) {
        if (a() instanceof AppRequestOptions) {
            b = ((AppRequestOptions) a()).error(resourceId);
        } else {
            b = new AppRequestOptions().applyOptions(b).error(resourceId);
        }
        return this;
    }


    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> applyOptions(RequestOptions o) {
        return (AppRequestBuilder<TranscodeType>) super.a(o);
    }

    public AppRequestBuilder<TranscodeType> loadObject(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.a(model);
    }

    public AppRequestBuilder<TranscodeType> loadString(String model) {
        return (AppRequestBuilder<TranscodeType>) super.a(model);
    }


    public AppRequestBuilder<TranscodeType> copyBuilder() {
        return (AppRequestBuilder<TranscodeType>) super.b();
    }

}
