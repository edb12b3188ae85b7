/*
 * Implements every shutter button animation callback as a no-op that only writes a debug log
 * naming the method, so it can fill an animatable slot without drawing anything. The two methods
 * that return a boolean, onPressed and isRunning, return false, and no state is kept between
 * calls.
 */
package com.huawei.camera2.ui.element.drawable.layer;

import logging.ImmersionLogger;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.utils.Log;

/**
 * empty implement of shutter button animation, only logging the calls
 */

public class EmptyShutterButtonAnimatable implements ModeConfiguration.ShutterButtonAnimatable {
    /**
     * Tag for every debug line, taken from the simple class name.
     */
    private static final String TAG = EmptyShutterButtonAnimatable.class.getSimpleName();

    @Override
    public void startAutoAnimation() {
        Log.debug(TAG, "startAutoAnimation");
    }

    @Override
    public void clearEndRunnable() {
        Log.debug(TAG, "clearEndRunnable");
    }

    @Override
    public boolean onPressed() {
        Log.debug(TAG, "onPressed");
        return false;
    }

    @Override
    public void switchTo(@NonNull ImageView imageview,
                         @NonNull ModeConfiguration.ShutterButtonAnimatable to,
                         @NonNull ModeConfiguration.ShutterButtonAnimatable from) {
        Log.debug(TAG, "switchTo");
    }

    @Override
    public void switchFrom(@NonNull ModeConfiguration.ShutterButtonAnimatable to,
                           @NonNull ModeConfiguration.ShutterButtonAnimatable from) {
        Log.debug(TAG, "switchFrom");
    }

    @Override
    public void show() {
        Log.debug(TAG, "show");
    }

    @Override
    public void completeLoading() {
        Log.debug(TAG, "completeLoading");
    }

    @Override
    public void startLoading() {
        Log.debug(TAG, "startLoading");
    }

    @Override
    public void reset() {
        Log.debug(TAG, "reset");
    }

    @Override
    public void stop() {
        Log.debug(TAG, "stop");
    }

    @Override
    public void start() {
        Log.debug(TAG, "start");
    }

    @Override
    public boolean isRunning() {
        Log.debug(TAG, "isRunning");
        // Always false because nothing here ever starts an animation.
        return false;
    }

    @Override
    public void onCancel() {
        Log.debug(TAG, "onCancel");
    }

    @Override
    public void switchButtonStatus(boolean isOn) {
        // Unlike the other methods, logs through ImmersionLogger so the isOn flag appears in the
        // message.
        ImmersionLogger.logDebugWithFlag("switchButtonStatus ", isOn, TAG);
    }
}
