package com.huawei.camera2.function.mireno;

import helper.shared.common.util.LogHelper;

import android.view.KeyEvent;

import com.huawei.camera2.api.platform.Bus;

/**
 * when voice capture, press/release shutter button without action
 */
public class ShutterButtonAction {

    private Bus bus;
    private boolean isFullScreenShow = false;

    public ShutterButtonAction(Bus bus) {
        this.bus = bus;
        isFullScreenShow = false;
    }

    /**
     * when full screen is hide
     *
     */
    public void onFullScreenHide() {
        // Leaving full screen lets press and release post events again.
        isFullScreenShow = false;
    }

    /**
     * when full screen is show
     *
     */
    public void onFullScreenShow() {
        isFullScreenShow = true;
    }

    /**
     * when the activity is pause, reset the flag
     */
    public void onPause() {
        // The flag is cleared on pause, so a stale full-screen state cannot swallow shutter events
        // after resume.
        isFullScreenShow = false;
    }

    /**
     * Press the shutter button<br>
     *
     * @param who The parameter who
     */
    void press(String who) {
        // The press is dropped without posting ACTION_DOWN, so no capture starts.
        if (isFullScreenShow) {
            return;
        }
        LogHelper.postShutterEvent(KeyEvent.ACTION_DOWN, who, bus);
    }

    /**
     * Release the shutter button<br>
     *
     * @param who The parameter who
     */
    void release(String who) {
        // The release is skipped on the same condition as the press, so a swallowed press has no
        // lone ACTION_UP.
        if (isFullScreenShow) {
            return;
        }
        LogHelper.postShutterEvent(KeyEvent.ACTION_UP, who, bus);
    }
}
