package com.huawei.camera2.uiservice.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * utils for view replacing.
 */
public class ViewReplaceHelper {
    private static final String TAG = "ViewReplaceHelper";

    private ViewReplaceHelper() {
    }

    /**
     * replace view process. source view is removed from its parent and added into the parent
     * of target view with the layout params of target view. Activity should not be null,
     * or return false and replace fail.
     *
     * @param activity host activity.
     * @param sourceId source view id inside activity.
     * @param targetId target view id inside activity.
     * @return true if replace success.
     */
    public static boolean replace(Activity activity, int sourceId, int targetId) {
        if (activity == null) {
            Log.e(TAG, "activity is null");
            return false;
        }
        View sourceView = activity.findViewById(sourceId);
        View targetView = activity.findViewById(targetId);
        return replace(sourceView, targetView);
    }

    /**
     * replace view process. source view is removed from its parent and added into the parent
     * of target view with the layout params of target view. Both views should not be null,
     * or return false and replace fail.
     *
     * @param sourceView the view to add into the parent of target view, it can be a outside view.
     * @param targetView the view whose parent and layout params are used.
     * @return true if replace success.
     */
    public static boolean replace(View sourceView, View targetView) {
        if (sourceView == null || targetView == null) {
            Log.w(TAG, "null view, target is " + targetView + ", source is " + sourceView);
            return false;
        }
        // Despite its name, this holds the source view's current parent. A view can have only one
        // parent, so it is detached before being added elsewhere.
        ViewParent targetParent = sourceView.getParent();
        if (targetParent instanceof ViewGroup) {
            ((ViewGroup) targetParent).removeView(sourceView);
        }
        ViewParent viewParent = targetView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).addView(sourceView, targetView.getLayoutParams());
        }
        return true;
    }

    /**
     * replace view process. source view will be added into target view.
     * Source view should not be null and target view should be a ViewGroup, or return false and replace fail.
     *
     * @param sourceView the view use to replace target view, it can be a outside view, even a view
     *                   that has not been created right now.
     * @param params     layout params for source view, ensure add operation success.
     * @param targetId   target view id inside activity.
     * @param activity   host activity.
     * @return true if replace success.
     */
    public static boolean replace(Activity activity, View sourceView, ViewGroup.LayoutParams params,
            int targetId) {
        // A null activity throws here; unlike the other overload, this one has no null check.
        View targetView = activity.findViewById(targetId);
        if (sourceView == null || !(targetView instanceof ViewGroup)) {
            Log.w(TAG, "null view, target is " + targetView + ", source is " + sourceView);
            return false;
        }
        ViewParent targetParent = sourceView.getParent();
        if (targetParent instanceof ViewGroup) {
            ((ViewGroup) targetParent).removeView(sourceView);
        }
        ((ViewGroup) targetView).addView(sourceView, params);
        return true;

    }
}
