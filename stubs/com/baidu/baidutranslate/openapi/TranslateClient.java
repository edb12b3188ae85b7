/*
 * Stand-in for com.baidu.baidutranslate.openapi.TranslateClient of Baidu's translation SDK: the client of Baidu's
 * cloud translation service.
 */
package com.baidu.baidutranslate.openapi;

import android.content.Context;
import android.util.Log;

import com.baidu.baidutranslate.openapi.callback.ITransResultCallback;

/**
 * Client of the cloud translation service. The service is not reachable here: every translation ends without a
 * result (null).
 */
public class TranslateClient {
    private static final String TAG = "TranslateClient";

    /**
     * Creates the client.
     *
     * @param context the context
     * @param apiKey the app's key for the service
     */
    public TranslateClient(Context context, String apiKey) {
    }

    /**
     * Translates a text.
     *
     * @param content the text
     * @param from the source language
     * @param to the target language
     * @param callback told the result: none, as the service is not reachable
     */
    public void translate(String content, String from, String to, ITransResultCallback callback) {
        // Every call reports null at once in this stub; the SDK's client sends the text to the
        // service and reports the result it gets.
        Log.w(TAG, "translation service not reachable");
        if (callback != null) {
            callback.onResult(null);
        }
    }

    /**
     * Releases the client.
     */
    public void onDestroy() {
    }
}
