/*
 * Lazily created, process-wide singleton that owns one TranslateClient from the Baidu translate
 * SDK. initTranslateClient creates the client and getTranslateClient hands it out; it is null
 * before init and after releaseTranslateClient, which destroys it.
 */
package com.huawei.camera.model.capture.ocr;

import android.content.Context;

import com.baidu.baidutranslate.openapi.TranslateClient;

public class BaiduTranslateService {
    private static BaiduTranslateService instance;
    private TranslateClient mTranslateClient;

    private BaiduTranslateService() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized BaiduTranslateService getInstance() {
        if (instance == null) {
            instance = new BaiduTranslateService();
        }
        return instance;
    }

    public void initTranslateClient(Context context, boolean useNetWork) {
        mTranslateClient = new TranslateClient(context, "YOUR_TRANSLATE_API_KEY");
    }

    /**
     * Once the client is null, repeated calls do nothing.
     */
    public void releaseTranslateClient() {
        if (mTranslateClient != null) {
            mTranslateClient.onDestroy();
            mTranslateClient = null;
        }
    }

    public TranslateClient getTranslateClient() {
        return mTranslateClient;
    }
}
