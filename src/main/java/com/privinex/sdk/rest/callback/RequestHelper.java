/*
 * send enqueues a request on a single shared OkHttpClient. The whole body is read on OkHttp's
 * background thread, and the status and text are then posted to a main-thread Handler for a Reply.
 * get and successOn2xx turn that Reply into ApiCallback calls. getBitmap follows its own path,
 * which decodes the image off the main thread and calls back only when it succeeds.
 */
package com.privinex.sdk.rest.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the offer wall's HTTP requests: those ApiClient builds, and plain GETs of full URLs the
 * offer-wall API hands out, an offer's click URL (the click postback) and images. Answers come on
 * the main thread.
 */
public class RequestHelper {

    /** An answer (status and body) or, with status 0 and no body, no answer. */
    public interface Reply {
        void onAnswer(int statusCode, String body);
    }

    /**
     * Created lazily by getInstance, under the class lock.
     */
    private static RequestHelper instance;

    /**
     * A single client for every call, so all requests share its connection pool and dispatcher.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Bound to the main looper; every callback reaches the caller through it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized RequestHelper getInstance() {
        if (instance == null) {
            instance = new RequestHelper();
        }
        return instance;
    }

    /**
     * GETs the URL: onSuccess gets a 2xx status and the body text, onFailure any other status
     * (0 when no answer came, or the URL is not one).
     */
    public void get(String url, final ApiCallback callback) {
        // HttpUrl.parse returns null for text that is not an http or https URL.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            // The failure is posted rather than called directly, so the callback always runs later
            // on the main thread and never inside get.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(0, null);
                }
            });
            return;
        }
        send(new Request.Builder().url(httpUrl).build(), successOn2xx(callback));
    }

    /**
     * @return a reply that hands a 2xx answer to onSuccess and any other (status 0: none) to
     * onFailure, each with the status and the body text
     */
    public static Reply successOn2xx(final ApiCallback callback) {
        return new Reply() {
            @Override
            public void onAnswer(int statusCode, String body) {
                // For example, 204 goes to onSuccess, while 404 and 0 (no answer) go to onFailure.
                if (statusCode >= 200 && statusCode < 300) {
                    callback.onSuccess(statusCode, body);
                } else {
                    callback.onFailure(statusCode, body);
                }
            }
        };
    }

    /**
     * Sends the request and hands its answer to the reply on the main thread.
     */
    public void send(Request request, final Reply reply) {
        // enqueue returns at once; the callbacks below run on OkHttp's dispatcher thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reply.onAnswer(0, null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int statusCode = response.code();
                final String text;
                // The body is read fully on this background thread, and try-with-resources closes
                // it, freeing the connection before anything is posted.
                try (ResponseBody body = response.body()) {
                    // A missing body becomes "" rather than null, so only the no-answer case gives
                    // the reply a null body.
                    text = body != null ? body.string() : "";
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reply.onAnswer(statusCode, text);
                    }
                });
            }
        });
    }

    /**
     * Downloads and decodes an image. The callback is called only with a decoded bitmap; a
     * missing URL, a failed download or data that is no image call nothing.
     */
    public void getBitmap(String url, final BitmapCallback callback) {
        // An unparseable URL ends the call silently, in line with the rule that failures call
        // nothing.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        httpClient.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            // Left empty: a failed download calls nothing.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap;
                try (ResponseBody body = response.body()) {
                    // Returning inside the try still closes the body.
                    if (!response.isSuccessful() || body == null) {
                        return;
                    }
                    byte[] bytes = body.bytes();
                    // decodeByteArray returns null when the bytes are not an image; decoding runs
                    // here, off the main thread.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                if (bitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(bitmap);
                        }
                    });
                }
            }
        });
    }
}
