/*
 * When the security welcome layout reports a confirmed exit, this listener continues the camera
 * activity's setup with the Bundle captured at construction. It shows the user guide if needed,
 * registers the camera listeners, detaches the activity from the layout and sets unlooked to true.
 */
package com.huawei.camera.controller;

import android.os.Bundle;

import com.huawei.camera2.ui.element.userguide.SecurityWelcomeLayout;

final class SecurityExitListener implements SecurityWelcomeLayout.SecurityAgreeListener {
    final CameraActivity activity;
    final Bundle bundle;

    SecurityExitListener(CameraActivity cameraActivity, Bundle bundle) {
        activity = cameraActivity;
        this.bundle = bundle;
    }

    @Override
    public final void onSecurityConfirmExit() {
        CameraActivity cameraActivity = activity;
        cameraActivity.showUserGuideIfNeeded(bundle);
        cameraActivity.registerCameraListeners();
        cameraActivity.securityWelcomeLayout.setMainActivity(null);
        cameraActivity.unlooked = true;
    }
}
