/*
 * Keeps the most recent camera status carried by a callback Intent, namely the client package,
 * camera id, state code and facing, and lets callers test the state against the constants below.
 * Each non-null update overwrites all four fields.
 */
package com.huawei.camera.controller.hm;

import android.content.Intent;

import androidx.annotation.IntDef;

import com.huawei.camera2.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * class hm camera information.
 *
 */
public class HmCameraInfo {
    /**
     * A source-retained IntDef that lint checks against state arguments; nothing enforces it at
     * runtime, so any int can still reach cameraState.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CAMERA_STATE_OPEN,CAMERA_STATE_ACTIVE, CAMERA_STATE_IDLE, CAMERA_STATE_CLOSE, CAMERA_STATE_INVALID,
        CAMERA_STATE_CREATE_SESSION, CAMERA_STATE_START_STREAMING, CAMERA_STATE_INVALID})
    @interface CameraState {
    }

    private static final String TAG = HmCameraInfo.class.getSimpleName();
    static final int CAMERA_STATE_INVALID = -1;

    static final int CAMERA_STATE_OPEN = 0;

    static final int CAMERA_STATE_ACTIVE = 1;

    static final int CAMERA_STATE_IDLE = 2;

    static final int CAMERA_STATE_CLOSE = 3;

    static final int CAMERA_STATE_CREATE_SESSION = 101;

    static final int CAMERA_STATE_START_STREAMING = 102;

    static final String CAMERA_ID_INVALID = "-1";

    static final int CAMERA_FACING_FRONT = 1;

    static final int CAMERA_FACING_BACK = 0;

    static final int CAMERA_FACING_INVALID = -1;

    static final String BUNDLE_OPTION_NAME_CAMERA_ID = "cameraId";

    static final String BUNDLE_OPTION_NAME_CLIENT_NAME = "clientName";

    static final String BUNDLE_OPTION_NAME_CAMERA_STATE = "cameraState";

    static final String BUNDLE_OPTION_NAME_FACING = "facing";

    private String packageName;

    private String cameraId;

    private int cameraState;

    /**
     * Starts at CAMERA_FACING_INVALID and is reset to it by any update whose Intent lacks the
     * facing extra.
     */
    private int cameraFacing = CAMERA_FACING_INVALID;

    public int getCameraFacing() {
        return cameraFacing;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Plain equality against a state constant; for example,
     * isStateMatch(CAMERA_STATE_START_STREAMING) is true only after an update that carried 102.
     */
    public boolean isStateMatch(int state) {
        return cameraState == state;
    }

    /**
     * update camera info by the {@link Intent} sent back to callback interface.
     * <p/>
     *
     * @param bundle the {@link Intent} sent back from the cameraController via the callback interface.
     */
    public void update(Intent bundle) {
        // A null Intent leaves every field unchanged.
        if (bundle == null) {
            Log.debug(TAG, "update intent is null");
            return;
        }

        // Absent extras do not keep old values: the strings become null and the two ints become
        // their INVALID default of -1.
        packageName = bundle.getStringExtra(BUNDLE_OPTION_NAME_CLIENT_NAME);
        cameraId = bundle.getStringExtra(BUNDLE_OPTION_NAME_CAMERA_ID);
        cameraState = bundle.getIntExtra(BUNDLE_OPTION_NAME_CAMERA_STATE, CAMERA_STATE_INVALID);
        cameraFacing = bundle.getIntExtra(BUNDLE_OPTION_NAME_FACING, CAMERA_FACING_INVALID);
    }

}
