/*
 * Extends the camera activity so that each new instance finishes the one created before it. It
 * also stops the activity from showing over the lock screen once it is paused.
 */
package com.huawei.camera;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

import java.lang.ref.WeakReference;

public class KeyguardCameraActivity extends CameraActivity {
    /**
     * Held weakly so this static field does not keep a destroyed activity in memory; get() can
     * return null once that activity is collected.
     */
    private static WeakReference<Activity> previousActivity;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only one instance is kept: finish the one created before this.
        if (previousActivity != null) {
            Log.info("KeyguardCameraActivity", " finish hist activity" + previousActivity.get());
            SecurityUtil.safeFinishActivity(previousActivity.get());
            previousActivity.clear();
        }
        previousActivity = new WeakReference<Activity>(this);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        setShowWhenLocked(false);
    }
}
