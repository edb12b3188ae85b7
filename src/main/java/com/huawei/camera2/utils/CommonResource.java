/*
 * Resolves app resources by name at run time instead of by compiled id, always searching the fixed
 * package in sPackageName rather than the caller's own package. Each getter asks getIdentifier for
 * the id of one resource type, reads the value when an id is found, and otherwise logs a warning
 * and returns a neutral default: null, an empty string or zero. The public constants are resource
 * names meant to be passed to these getters.
 */
package com.huawei.camera2.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class CommonResource {

    /**
     * These are resource names, not ids, so a renamed resource shows up only as a run-time warning
     * and a default value.
     */
    public static final String STRING_DESC_CLICK_TO_CAPTURE = "click_to_capture";
    public static final String STRING_DESC_STOP_RECORDING = "accessibility_stop_recording_video";
    public static final String COLOR_MODE_MENU_SELECTED = "switcher_mode_text_selected";
    public static final String DRAWABLE_SHUTTERBUTTON_BG_DR = "bg_camera_shutterbutton_background_dr";

    private static final String TAG = CommonResource.class.getSimpleName();
    private static final String sPackageName = "com.huawei.camera";

    public static Drawable getDrawable(Context context, String resourceName) {
        Drawable result = null;
        int resId = context.getResources().getIdentifier(resourceName, "drawable", sPackageName);
        // getIdentifier returns 0 when nothing matches, so only a positive id is read.
        if (resId > 0) {
            result = context.getDrawable(resId);
        } else {
            Log.w(TAG, "can not find drawable: " + resourceName);
        }
        return result;
    }

    public static String getString(Context context, String resourceName) {
        // A missing string yields "", which callers cannot tell apart from a resource that really
        // is empty.
        String result = "";
        int resId = context.getResources().getIdentifier(resourceName, "string", sPackageName);
        if (resId > 0) {
            result = context.getString(resId);
        } else {
            Log.w(TAG, "can not find string: " + resourceName);
        }
        return result;
    }

    public static int getColor(Context context, String resourceName) {
        // A missing color yields 0, which as an ARGB value is fully transparent black.
        int result = 0;
        int resId = context.getResources().getIdentifier(resourceName, "color", sPackageName);
        if (resId > 0) {
            result = context.getColor(resId);
        } else {
            Log.w(TAG, "can not find color: " + resourceName);
        }
        return result;
    }

    public static float getDimension(Context context, String resourceName) {
        float result = 0;
        int resId = context.getResources().getIdentifier(resourceName, "dimen", sPackageName);
        if (resId > 0) {
            // Returns the scaled value unrounded, e.g. 10.4 px stays 10.4.
            result = context.getResources().getDimension(resId);
        } else {
            Log.w(TAG, "can not find dimen: " + resourceName);
        }
        return result;
    }

    public static float getDimensionPixelSize(Context context, String resourceName) {
        float result = 0;
        int resId = context.getResources().getIdentifier(resourceName, "dimen", sPackageName);
        if (resId > 0) {
            // Unlike getDimension, the pixel size is rounded to an int and then widened to float,
            // e.g. 10.4 px gives 10.0 and 10.6 px gives 11.0.
            result = context.getResources().getDimensionPixelSize(resId);
        } else {
            Log.w(TAG, "can not find dimen: " + resourceName);
        }
        return result;
    }
}
