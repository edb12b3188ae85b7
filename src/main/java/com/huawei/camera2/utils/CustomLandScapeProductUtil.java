/*
 * Adapts orientation handling for products that CustomConfigurationUtil reports as landscape. On
 * those products, angles are shifted by a quarter turn and the activity is locked to landscape. On
 * all other products, angles pass through unchanged and the activity is locked to portrait.
 */
package com.huawei.camera2.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public
@edu.umd.cs.findbugs.annotations.SuppressWarnings("REC_CATCH_EXCEPTION")
class CustomLandScapeProductUtil {

    private static final String TAG = CustomLandScapeProductUtil.class.getSimpleName();

    /**
     * for landscape product change the angle for portrait
     *
     * @param degrees need modify
     * @return (degrees+90)%360 for landscape products, otherwise degrees
     */
    public static int getDegreeForLandscapeOrPortrait(int degrees) {
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            // Example: 300 becomes 390 % 360 = 30. Java's % keeps the sign, so a negative input
            // stays negative, e.g. -180 becomes -90.
            degrees = (degrees + 90) % 360;
        }
        return degrees;
    }

    /**
     * set orientation for landscape product
     */
    public static void setOrientationForDockMode(Activity activityNeedOrientation) {
        //landscape portrait
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            Log.begin(TAG, "setOrientationForDockMode LANDSCAPE");
            // A fixed requested orientation stops this activity from following device rotation
            // until another orientation is requested.
            activityNeedOrientation.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.end(TAG, "setOrientationForDockMode LANDSCAPE");
        } else {
            Log.begin(TAG, "setOrientationForDockMode PORTRAIT");
            activityNeedOrientation.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.end(TAG, "setOrientationForDockMode PORTRAIT");
        }
    }

}
