/*
 * Stand-in for com.beltevik.sdk.common.FyuseSDK, part of the 3D capture SDK that no registry serves: entry of the 3D
 * capture SDK.
 */
package com.beltevik.sdk.common;

import android.content.Context;
import android.text.TextUtils;

/**
 * Entry of the 3D capture SDK: the app initializes it once, with the user's consent, and the
 * SDK's parts then take the application context from it.
 */
public final class FyuseSDK {
    private static final String TAG = "FyuseSDK";

    private static volatile Context context;
    private static volatile String clientId;
    private static volatile String clientSecret;

    private FyuseSDK() {
    }

    /**
     * Initializes the SDK after the user consented to it.
     *
     * @param appContext a context of the app; its application context is kept
     * @param id the app's client id
     * @param secret the app's client secret
     */
    public static void initWithUserConsent(Context appContext, String id, String secret) {
        if (appContext == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(secret)) {
            DLog.w(TAG, "initWithUserConsent without client credentials");
        }
        Context applicationContext = appContext.getApplicationContext();
        context = applicationContext == null ? appContext : applicationContext;
        clientId = id;
        clientSecret = secret;
        DLog.d(TAG, "initialized");
    }

    /**
     * Gets the application context the SDK was initialized with.
     *
     * @return the context, or null before initWithUserConsent
     */
    public static Context getContext() {
        return context;
    }
}
