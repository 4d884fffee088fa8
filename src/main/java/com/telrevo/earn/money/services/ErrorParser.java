/*
 * Offers static helpers for API failures. One turns a failed Retrofit response's error body into a
 * StatusError using the shared client's converter. The other checks the device's active network.
 */
package com.telrevo.earn.money.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telrevo.earn.money.firebase.StatusError;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Reads the server's error body and tells whether the device is online.
 */
public class ErrorParser {

    /**
     * The error body of a failed response as a StatusError, through the same Gson converter the
     * API uses. An unreadable body gives a StatusError with no message.
     */
    public static StatusError parseError(Response<?> response) {
        Converter<ResponseBody, StatusError> converter = RetrofitClient.getRetrofit()
                .responseBodyConverter(StatusError.class, new Annotation[0]);
        try {
            // A ResponseBody can be read only once, so a second parse of the same response will
            // not see its content.
            return converter.convert(response.errorBody());
        } catch (IOException e) {
            return new StatusError();
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, and a network that is
        // still connecting counts as offline.
        return info != null && info.isConnected();
    }
}
