/*
 * Runs the camera over the lock screen. It keeps a weak reference to the newest instance so
 * finishStaticActivity can close it from elsewhere. It also keeps the flag reported through
 * ActivityUtil.setSecureCameraActivityOnResumed in step with its resume, pause and stop tasks.
 */
package com.huawei.camera.controller;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;

import java.lang.ref.WeakReference;

/**
 * camera lock view page
 */
public class SecureCameraActivity extends CameraActivity {
    /**
     * A weak reference, so the static field does not keep a destroyed activity alive. Each
     * creation replaces it.
     */
    private static WeakReference<SecureCameraActivity> sInstance;

    protected static void finishStaticActivity() {
        SecureCameraActivity sc;
        // Does nothing when no instance was created or the referenced one was already collected.
        if (!(sInstance == null || sInstance.get() == null)) {
            sc = sInstance.get();
            if (sc != null) {
                SecurityUtil.safeFinishActivity(sc);
            }
        }
    }

    /**
     * onCreateExtra
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected final void onCreateExtra(Bundle savedInstanceState) {
        super.onCreateExtra(savedInstanceState);
        sInstance = new WeakReference<>(this);
        Intent intent = getIntent();
        // Remote launches set the isFromRemote extra, and only those turn the screen on.
        if (intent != null && intent.getBooleanExtra("isFromRemote", false)) {
            setTurnScreenOn(true);
        }
    }

    /**
     * call super onPauseTasks2
     */
    @Override
    protected final void onPauseTasks2() {
        // On this product type the flag is cleared before the parent pause tasks run; on all
        // others it is cleared after them.
        if (ProductTypeUtil.isBaliQLProduct()) {
            ActivityUtil.setSecureCameraActivityOnResumed(false);
            super.onPauseTasks2();
            return;
        }
        super.onPauseTasks2();
        ActivityUtil.setSecureCameraActivityOnResumed(false);
    }

    /**
     * call super onResumeTasks2
     */
    @Override
    protected final void onResumeTasks2() {
        ActivityUtil.setSecureCameraActivityOnResumed(true);
        super.onResumeTasks2();
    }

    /**
     * call super onStopTasks
     */
    @Override
    protected final void onStopTasks() {
        // On this product type the flag is cleared again at stop, before the parent stop tasks
        // run.
        if (ProductTypeUtil.isBaliQLProduct()) {
            ActivityUtil.setSecureCameraActivityOnResumed(false);
        }
        super.onStopTasks();
    }
}
