/*
 * Chooses the capture animation for the current session by working out whether the camera in use
 * is a back camera and handing that to the product-specific strategy factory.
 */
package com.huawei.camera2.ui.animation.capture;

import android.app.Activity;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.ui.animation.capture.factory.CaptureAnimationStrategyFactory;
import com.huawei.camera2.ui.animation.capture.strategy.CaptureAnimationStrategy;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

public class CaptureAnimationUtil {
    private static final String TAG = "CaptureAnimationUtil";

    public static CaptureAnimationStrategy getCaptureAnimationStrategy() {
        int entryType = ActivityUtil.getCameraEntryType(AppUtil.getActivity().get());
        boolean isBackCamera;
        // Any bit of mask 7 set in the entry type selects the third-party path; the persisted
        // camera id is then read with argument 7, otherwise with 48, both defaulting to the back
        // camera name.
        if ((entryType & 7) != 0) {
            Log.debug(TAG, "open from third party");
            isBackCamera = GlobalCameraManager.getInstance().isBackCamera(PreferencesUtil.readPersistCameraId(7, ConstantValue.CAMERA_BACK_NAME));
        } else {
            isBackCamera = GlobalCameraManager.getInstance().isBackCamera(PreferencesUtil.readPersistCameraId(48, ConstantValue.CAMERA_BACK_NAME));
        }
        Log.debug(TAG, "isBackCamera = " + isBackCamera);
        // A new factory is created on each call, so the product checks run every time.
        return CaptureAnimationStrategyFactory.newInstance().getStrategy(isBackCamera);
    }
}
