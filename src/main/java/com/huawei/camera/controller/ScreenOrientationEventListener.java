/*
 * Passes every valid orientation reading straight to the camera activity and ignores invalid
 * readings; the context must be a CameraActivity.
 */
package com.huawei.camera.controller;

import android.content.Context;

public class ScreenOrientationEventListener extends OrientationEventListener {

    CameraActivity mActivity;

    public ScreenOrientationEventListener(Context context) {
        super(context);
        mActivity = (CameraActivity) context;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        mActivity.onOrientationChanged(orientation);
    }

    @Override
    public void onOrientationInvalid() {
    }
}
