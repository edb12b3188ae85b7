package com.huawei.rapidcapture;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import app.shortcut.SuperPrivacyUtil;
import app.shortcut.ViewAnimUtil;

/**
 * Answers rapid-capture mode questions from the stored mode, logging the mode on each read.
 */
final class RapidModeChecker {
    private static final String TAG = "RapidCaptureService: " + RapidModeChecker.class.getSimpleName();

    private RapidModeChecker() {
    }

    private static String getRapidMode() {
        String mode = RapidCommandParser.getRapidMode();
        Log.info(TAG, "RapidMode : {}", "current rapid mode is " + mode);
        return mode;
    }

    static boolean isRapidDisabled() {
        // Disabled when the mode is rapidoff; on a fold-screen display it is also disabled when
        // core permissions are missing or super privacy mode is on, while other displays depend on
        // the mode alone.
        if (!"rapidoff".equals(getRapidMode())) {
            boolean hasCorePermis = false;
            if (!ViewAnimUtil.isBaliFoldScreenDisplay() || ActivityUtil.hasCorePermissions(AppUtil.getContext())) {
                hasCorePermis = true;
            } else {
                Log.info("g", "corePermissions not granted!");
            }
            if (hasCorePermis) {
                boolean isSuperPrivacyOn = false;
                if (ViewAnimUtil.isBaliFoldScreenDisplay() && SuperPrivacyUtil.isSuperPrivacyOn(AppUtil.getContext())) {
                    Log.info("g", "super privacy mode is on!");
                    isSuperPrivacyOn = true;
                }
                if (!isSuperPrivacyOn) {
                    return false;
                }
            }
        }
        return true;
    }

    static boolean isStartWithTake() {
        return "startwithtake".equals(getRapidMode());
    }

    static boolean isStartOnly() {
        // A fold-screen display always counts as start-only, whatever mode is stored.
        return "startonly".equals(getRapidMode()) || ViewAnimUtil.isBaliFoldScreenDisplay();
    }
}
