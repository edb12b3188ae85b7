package com.huawei.camera.controller;

import android.content.Context;
import android.media.session.MediaSession;

import com.huawei.camera2.utils.Log;

public class BluetoothHeadsetController {

    private static final String TAG = BluetoothHeadsetController.class.getSimpleName();
    private MediaSession mSession = null;

    /**
     * Init bluetooth headset controller
     *
     * @param context  context of this application.
     * @param callback callback of the media session
     */
    public void init(Context context, MediaSession.Callback callback) {
        // Repeat calls are ignored while a session exists, so the first callback stays in place
        // until release().
        if (mSession == null && context != null) {
            Log.debug(TAG, "init");
            mSession = new MediaSession(context, TAG);
            mSession.setCallback(callback);
            // This flag asks the system to route headset media buttons to this session's callback.
            mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
        }
    }

    /**
     * Release the media session
     */
    public void release() {
        if (mSession != null) {
            Log.debug(TAG, "release");
            mSession.release();
            // Clearing the field lets a later init() create a fresh session.
            mSession = null;
        } else {
            Log.debug(TAG, "release is ignored, mSession = null.");
        }
    }

    /**
     * Set the controller state
     *
     * @param active active
     */
    public void setActive(boolean active) {
        // Calls made before init() or after release() are only logged.
        if (mSession != null) {
            Log.debug(TAG, "setActive " + active);
            mSession.setActive(active);
        } else {
            Log.debug(TAG, "setActive " + active + " is ignored, mSession = null.");
        }
    }

}
