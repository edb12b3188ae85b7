/*
 * Stand-in for com.huawei.hiai.vision.common.a of the maker's HiAI vision SDK: the base of the vision detectors (code
 * scan, labels, aesthetics…) by its short name, with its members under the short names the app calls.
 */
package com.huawei.hiai.vision.common;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import app.config.ClientConfig;
import app.config.ConditionHolder;

import com.google.gson.Gson;

/**
 * The base of a vision detector, which hands its requests to the vision service. A detector gives its API id
 * ({@code a()}), its configuration ({@code b()}) and its request code ({@code c()}). This platform has no vision
 * service: it never connects, a detector cannot be prepared, and a request is answered with an error.
 */
public abstract class a {
    private static final String TAG = "VisionBase";

    /**
     * The result of a call that needs the vision service, which is missing.
     */
    private static final int ERROR_NO_SERVICE = -1;

    /**
     * The result of a call that succeeded.
     */
    private static final int SUCCESS = 0;

    private static final Gson GSON = new Gson();

    /**
     * Returns the detector's API id.
     *
     * @return the API id
     */
    protected abstract int a();

    /**
     * Returns the detector's configuration.
     *
     * @return the configuration, or null
     */
    protected abstract ClientConfig b();

    /**
     * Returns the code the detector gives its requests.
     *
     * @return the code
     */
    protected abstract int c();

    /**
     * Connects to the vision service.
     *
     * @param context the context
     * @param callback told when the service connects or disconnects
     */
    public static void h(Context context, ConnectionCallback callback) {
        Log.i(TAG, "no vision service on this platform");
    }

    /**
     * Returns the JSON parser the vision results are read with.
     *
     * @return the parser
     */
    public static Gson d() {
        return GSON;
    }

    /**
     * Prepares the detector in the vision service.
     *
     * @return the result code: an error, as there is no vision service
     */
    public int prepare() {
        Log.w(TAG, "cannot prepare the detector: no vision service");
        return ERROR_NO_SERVICE;
    }

    /**
     * Releases the detector.
     *
     * @return the result code: 0, as the detector holds nothing
     */
    public int getReleaseStatus() {
        return SUCCESS;
    }

    /**
     * Checks that the detector can take a request.
     *
     * @return 0 when it can; an error, as there is no vision service
     */
    protected int i() {
        return ERROR_NO_SERVICE;
    }

    /**
     * Hands a request to the vision service; the callback is told the result.
     *
     * @param isSync whether the result goes straight to the callback
     * @param request the request
     * @param processMode how the service runs it
     * @param callback told the result or the error
     * @param conditionHolder what a caller waiting for the result waits on
     */
    protected void g(boolean isSync, Bundle request, int processMode, IHiAIVisionCallback callback,
            ConditionHolder conditionHolder) {
        Log.w(TAG, "no vision service: request not run");
        if (callback == null) {
            return;
        }
        try {
            callback.onError(ERROR_NO_SERVICE);
        } catch (RemoteException e) {
            Log.e(TAG, "cannot tell the error: " + e.getMessage());
        }
    }
}
