/*
 * Turns volume key presses into camera events on a bus, according to the configured key function.
 * "shutter" posts a volume key event on key down and on key up, while "zoom" and "focus" post zoom
 * or focus events. Callers drive it through onKeyDown and onKeyUp and change the role with
 * updateVolumeKeyFunction. release sends a closing event if a shutter press is still open. With no
 * bus, the key methods return false.
 */
package com.huawei.camera2.function.keyevent;

import shared.util.log.helper.LogHelper;

import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.CameraKeyEvent;

public class VolumeKeyController {
    /**
     * True between a shutter key down and its key up. release uses it to close a press that never
     * received a key up.
     */
    private boolean shutterIsPressd = false;
    private Bus usedBus;
    private String volumeKeyFunction = "shutter";

    public VolumeKeyController(Bus bus) {
        this.usedBus = bus;
    }

    public boolean isVolumeKeyShutter() {
        return "shutter".equals(this.volumeKeyFunction);
    }

    public boolean onKeyDown(boolean isLongPressing, @NonNull KeyEvent event) {
        if (this.usedBus == null) {
            return false;
        }
        // Stays at this value for an unknown function string. No case below then runs, but the
        // method still returns true.
        char c = 65535;
        switch (this.volumeKeyFunction.hashCode()) {
            case 3744723:
                if (this.volumeKeyFunction.equals("zoom")) {
                    c = 1;
                    break;
                }
                break;
            case 97604824:
                if (this.volumeKeyFunction.equals("focus")) {
                    c = 2;
                    break;
                }
                break;
            case 2072762349:
                if (this.volumeKeyFunction.equals("shutter")) {
                    c = 3;
                    break;
                }
                break;
        }
        switch (c) {
            case 3:
                // Auto-repeat downs of a held key return early, so a long press posts only one
                // down event.
                if (event.getRepeatCount() > 0) {
                    return true;
                }
                this.shutterIsPressd = true;
                LogHelper.postVolumeKeyEvent(0, "volumeKey", this.usedBus);
                break;
            case 1:
                // Zoom and focus down events carry the long-press flag and are posted without
                // stickiness.
                this.usedBus.postNoSticky(new CameraKeyEvent.ZoomEvent(isLongPressing, true));
                break;
            case 2:
                this.usedBus.postNoSticky(new CameraKeyEvent.FocusEvent(isLongPressing, true));
                break;
        }
        return true;
    }

    public boolean onKeyUp(KeyEvent event) {
        if (event == null) {
            return false;
        }
        if (this.usedBus == null) {
            return false;
        }
        char c = 65535;
        switch (this.volumeKeyFunction.hashCode()) {
            case 3744723:
                if (this.volumeKeyFunction.equals("zoom")) {
                    c = 1;
                    break;
                }
                break;
            case 97604824:
                if (this.volumeKeyFunction.equals("focus")) {
                    c = 2;
                    break;
                }
                break;
            case 2072762349:
                if (this.volumeKeyFunction.equals("shutter")) {
                    c = 3;
                    break;
                }
                break;
        }
        switch (c) {
            case 3:
                this.shutterIsPressd = false;
                LogHelper.postVolumeKeyEvent(1, "volumeKey", this.usedBus);
                break;
            case 1:
                // On key up, the direction comes from the key code: volume up gives true and any
                // other key gives false.
                this.usedBus.post(new CameraKeyEvent.ZoomEvent(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP, false));
                break;
            case 2:
                this.usedBus.post(new CameraKeyEvent.FocusEvent(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP, false));
                break;
        }
        return true;
    }

    public void release() {
        // Posts code 2 only while a shutter press is open, then clears the flag so a second
        // release posts nothing.
        if (this.shutterIsPressd && this.usedBus != null) {
            this.shutterIsPressd = false;
            LogHelper.postVolumeKeyEvent(2, "volumeKey", this.usedBus);
        }
    }

    public void updateVolumeKeyFunction(String function) {
        // Takes effect from the next key event. If it changes mid-press, the key up may take a
        // different branch than the key down did.
        this.volumeKeyFunction = function;
    }
}
