/*
 * Maps hardware key presses to shutter actions. Camera and Enter keys take a complete
 * press-and-release at once, whereas volume, headset-hook and media keys press on key down, hold
 * on long press and release on key up. If the first press of a supported key is refused, the
 * adapter drops further events until the next key up, so no release arrives without a matching
 * press.
 */
package com.huawei.camera.controller;

import android.view.KeyEvent;

import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;
import com.huawei.camera.util.Log;

public class ShutterButtonKeyEventAdapter {
    private static final String TAG = "CAMERA3_" + ShutterButtonKeyEventAdapter.class.getSimpleName();
    private ShutterButtonAction mShutterButtonAction;
    private boolean mIsHandleNextEvent = true; // cleared when a key press is not handled,
                                               // so the matching key up is ignored

    public ShutterButtonKeyEventAdapter(ShutterButtonAction shutterButtonAction) {
        mShutterButtonAction = shutterButtonAction;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        boolean ret = false;
        
        // Camera and Enter fire press and release together on key down and ignore
        // mIsHandleNextEvent; their key up finds no supported key and returns false.
        if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_ENTER) {
            Log.d(TAG, "on KeyEvent.KEYCODE_CAMERA");
            ret = true;
            mShutterButtonAction.press(null, ShutterButtonAction.Type.TYPE_KEY);
            mShutterButtonAction.release(ShutterButtonAction.Type.TYPE_KEY);
        } else if (isKeySupported(keyCode) && mIsHandleNextEvent) {
            if (event.isLongPress()) {
                ret = mShutterButtonAction.hold();
            } else {
                ret = mShutterButtonAction.press(null, ShutterButtonAction.Type.TYPE_KEY);
                // Only the first down event (repeat count 0) clears the flag, so repeated downs,
                // the long press included, are ignored until the key is released.
                if (!ret && event.getRepeatCount() == 0) {
                    mIsHandleNextEvent = false;
                }
            }

        }

        return ret;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Any key up after a refused press only resets the flag and returns false, so the refused
        // press gets no release.
        if (!mIsHandleNextEvent) {
            mIsHandleNextEvent = true;
        } else if (isKeySupported(keyCode)) {
            ret = mShutterButtonAction.release(ShutterButtonAction.Type.TYPE_KEY);
        }

        return ret;
    }

    private boolean isKeySupported(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
    }
}
