/*
 * Opens the app market's detail page for a package so the user can download that app. The request
 * is dropped on null arguments, when the caller asks for the Chinese-zone check and it fails, or
 * when the market app is not installed. Otherwise an intent pinned to the market package carries
 * the target package in a bundle extra under APP_PACKAGENAME.
 */
package com.huawei.camera2.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * App market utils.
 * Go to app market to download other apps.
 *
 */
public class AppMarketUtil {
    private static final String TAG = "AppMarketUtil";
    private static final String APP_MARKET_PACKAGE_NAME = "com.huawei.appmarket";
    private static final String APP_PACKAGENAME = "APP_PACKAGENAME";
    private static final String APP_MARKET_APP_DETAIL_ACTION = "com.huawei.appmarket.intent.action.AppDetail";

    private AppMarketUtil() {
    }

    /**
     * jump to app market to download app by package name.
     *
     * @param context the application context.
     * @param packageName the package name.
     * @param isCheckChineseZone the Chinese condition.
     */
    public static void goToAppMarket(Context context, String packageName, boolean isCheckChineseZone) {
        if (context == null || packageName == null) {
            Log.error(TAG, "goToAppMarket: paramaters are null.");
            return;
        }
        // The zone check applies only when the caller asks for it, so with false any zone
        // proceeds.
        if (isCheckChineseZone && !CustomConfigurationUtil.isChineseZone()) {
            Log.warn(TAG, "goToAppMarket: not chinese zone");
            return;
        }
        // Without the market app installed, the call returns silently and logs nothing.
        if (AppUtil.isAppInstalled(APP_MARKET_PACKAGE_NAME)) {
            try {
                Intent intent = new Intent();
                intent.setAction(APP_MARKET_APP_DETAIL_ACTION);
                // Pinning the package sends the detail action only to the market app, not to other
                // handlers.
                intent.setPackage(APP_MARKET_PACKAGE_NAME);
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context such as the application context.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                Bundle bundle = new Bundle();
                bundle.putString(APP_PACKAGENAME, packageName);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.error(TAG, "no appmarket");
            }
        }
    }
}
