package com.ixteto.httpnet.core.callback;

import android.util.Log;

/**
 * Stand-in for the maker's HTTP library (com.ixteto.httpnet), which can't be had: the answer to
 * one request, delivered on the main thread. The client calls onSuccess with the response body or
 * onFailure with the reason. Callers override either pair: onSuccess and onFailure hand over to
 * handleResponse and handleFailure unless overridden.
 */
public abstract class ResponseCallback<T> {
    private static final String TAG = "ResponseCallback";

    public void onSuccess(T response) {
        handleResponse(response == null ? null : String.valueOf(response));
    }

    public void onFailure(String error) {
        handleFailure(error);
    }

    public void handleResponse(String response) {
        Log.w(TAG, "response not handled: " + response);
    }

    public void handleFailure(String error) {
        Log.w(TAG, "request failed: " + error);
    }
}
