/*
 * Turns a result code into a callback: RESULT_OK passes the Bundle to onSuccess, any other code
 * calls onError, and nothing happens without a callback.
 */
package com.telrevo.earn.money.services;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

public class JobResultReceiver<T> extends ResultReceiver {

    private ResultCallback callback;

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (callback != null) {
            if (resultCode == Activity.RESULT_OK)
                callback.onSuccess(resultData);
            else
                callback.onError();
        }
    }

    protected JobResultReceiver(ResultCallback<T> callback) {
        // With a null Handler, results are handled on whichever thread delivers them.
        super(null);
        this.callback = callback;
    }

    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onError();
    }
}
