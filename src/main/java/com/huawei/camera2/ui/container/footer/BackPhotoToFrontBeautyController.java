/*
 * Keeps persisted camera-mode preferences in step when the camera switches between front and back,
 * pairing back PhotoMode with front BeautyMode and adjusting slow-motion mode, frame rate and
 * resolution. onCurrentModeChanged stores the active mode, and onSwitchCamera later reads that
 * shared mode to route to currentFront or currentBack. Those two methods write or read the paired
 * photo/beauty record and then call the matching slow-motion method. The static
 * isNeedDoSwitchAnimation check stands apart and shares no state.
 */
package com.huawei.camera2.ui.container.footer;

import android.app.ActivityManager;

import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SlowMotionUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import app.mode3.ModePluginWrap;

/**
 * Controller to handle the logic when switching camera between back photo mode to front beauty mode.
 */
public class BackPhotoToFrontBeautyController {
    private static final String TAG = "BackPhotoToFrontBeautyController";
    // 互斥模式下的photo、beauty模式切换时，前后置切换时起关联作用的模式的结合
    private static final String BACK_MODE_WHEN_SWITCH_TO_FRONT_BEAUTY = "back_mode_when switch_to_front_beauty";

    // current ModePlugin
    private ModePluginWrap currentMode;
    // 前置摄像头定制的初始模式是否为普通拍照，首次切换时计算
    private Boolean isFrontCameraCustNormalPhoto = null;

    /**
     * 摄像模式切换到前置时，更新后置photo、beauty关联关系
     * @param cameraId 当前前后置摄像头ID
     * @param currentModeName 当前摄像模式名
     */
    private void currentBack(int cameraId, String currentModeName) {
        // Leaving PhotoMode makes BeautyMode the persisted mode for cameraId and records PhotoMode
        // under the never-restore key. Leaving BeautyMode only records the name, and any other
        // mode writes nothing. currentFront reads this record back.
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(currentModeName)) {
            PreferencesUtil.writePersistMode(cameraId, "com.huawei.camera2.mode.beauty.BeautyMode", false);
            PreferencesUtil.writeString("persist_never_restore", BACK_MODE_WHEN_SWITCH_TO_FRONT_BEAUTY, currentModeName);
        } else if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(currentModeName)) {
            PreferencesUtil.writeString("persist_never_restore", BACK_MODE_WHEN_SWITCH_TO_FRONT_BEAUTY, currentModeName);
        } else {
            Log.pass();
        }

        // Slow-motion handling runs only when the mode and its configuration exist and the
        // configuration name is not an isIxdeZoMode name. A missing mode only logs a warning.
        if (currentMode != null && currentMode.getModeConfiguration2() != null) {
            Log.warn(TAG, "currentModeName0: " + currentMode.getModeConfiguration2().getName());
            if (!ModeUtil.isIxdeZoMode(currentMode.getModeConfiguration2().getName())) {
                slowMotionBackToFront(cameraId, currentModeName);
                Log.warn(TAG, "currentModeName: " + currentMode.getModeConfiguration2().getName());
            }
        } else {
            Log.warn(TAG, "currentMode: " + currentMode);
        }
    }

    /**
     * 摄像模式切换到后置时，更新前置的beauty、photo关联关系
     * @param cameraId 当前前后置摄像头ID
     * @param currentModeName 当前摄像模式名
     */
    private void currentFront(int cameraId, String currentModeName) {
        // The default of BeautyMode means PhotoMode is restored only after currentBack recorded
        // it. For example, leaving back PhotoMode records PhotoMode, and a later switch from
        // BeautyMode here writes PhotoMode as the persisted mode.
        if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(currentModeName)
                && "com.huawei.camera2.mode.photo.PhotoMode".equals(PreferencesUtil.readString("persist_never_restore", BACK_MODE_WHEN_SWITCH_TO_FRONT_BEAUTY, "com.huawei.camera2.mode.beauty.BeautyMode"))) {
                PreferencesUtil.writePersistMode(cameraId, "com.huawei.camera2.mode.photo.PhotoMode", false);
        }

        // Unlike currentBack, a missing mode or configuration is skipped without logging.
        if (currentMode != null && currentMode.getModeConfiguration2() != null) {
            if (!ModeUtil.isIxdeZoMode(currentMode.getModeConfiguration2().getName())) {
                slowMotionFrontToBack(currentModeName);
            }
        }
    }

    /**
     * @param mode1 Mode1
     * @param mode2 Mode2
     * @return is NeedDoSwitchAnimation
     */
    public static boolean isNeedDoSwitchAnimation(String mode1, String mode2) {
        // The check is symmetric and true only for the BeautyMode/PhotoMode pair in either order.
        // Equal names or null give false.
        return ("com.huawei.camera2.mode.beauty.BeautyMode".equals(mode1) && "com.huawei.camera2.mode.photo.PhotoMode".equals(mode2)) ||
                ("com.huawei.camera2.mode.photo.PhotoMode".equals(mode1) && "com.huawei.camera2.mode.beauty.BeautyMode".equals(mode2));
    }

    private void persistModeGroupState(String modeName, int newCameraId) {
        // With no persisted name the back name is the default, so value is 2 unless the stored
        // name equals the front name.
        String oldCameraName = PreferencesUtil.readPersistCameraId(newCameraId, ConstantValue.CAMERA_BACK_NAME);
        String oldModeGroupKey = PreferencesUtil.getModeGroupStateKey(modeName);
        int value = ConstantValue.CAMERA_FRONT_NAME.equals(oldCameraName) ? 1 : 2;
        PreferencesUtil.writeString("persist_on_awhile", oldModeGroupKey, value, newCameraId, modeName);
    }

    private void slowMotionBackToFront(int cameraId, String currentModeName) {
        // Both slow-motion methods do nothing unless front slow motion is supported.
        if (CameraUtil.isFrontSlowMotionSupport()) {
            Log.debug(TAG, "slowMotionBackToFront: ");
            // 首先记录慢动作模式组状态
            PreferencesUtil.writeString("persist_on_awhile", "slowmotion_video_state",
                    1, 48,
                    "com.huawei.camera2.mode.slowmotion.SlowMotionMode");

            // The front default fps is persisted with SuperSlowMotionMode, and the same fps is
            // later passed to the resolution setter, so both agree.
            SlowMotionUtil.writePersistModeAndVideoFps("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode", CameraUtil.getDefaultFrontSlowMotionFps());
            Log.debug(TAG, "isUserAMonkey : " + ActivityManager.isUserAMonkey());

            // When leaving super slow motion, cameraId's persisted mode falls back to
            // SlowMotionMode and that mode's group state is recorded.
            if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(currentModeName)) {
                PreferencesUtil.writePersistMode(cameraId, "com.huawei.camera2.mode.slowmotion.SlowMotionMode", false);
                persistModeGroupState("com.huawei.camera2.mode.slowmotion.SlowMotionMode", cameraId);
            }

            CameraResolutionUtil.setSuperSlowMotionResolution(CameraUtil.getDefaultFrontSlowMotionFps());
        }
    }

    private void slowMotionFrontToBack(String currentModeName) {
        if (CameraUtil.isFrontSlowMotionSupport()) {
            Log.debug(TAG, "slowMotionFrontToBack: ");
            String frontFps;
            // All three conditions must hold to persist SlowMotionMode at a fixed 120 fps.
            // Otherwise the default slow-motion name is persisted with the back default fps.
            if (CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())
                    && AppUtil.isSuperSlowMotionDisable(0)
                    && "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode"
                    .equals(currentModeName)) {
                // 后置超级慢动作不可用时，写普通慢动作持久化值
                SlowMotionUtil.writePersistModeAndVideoFps("com.huawei.camera2.mode.slowmotion.SlowMotionMode",
                        String.valueOf(120));
                frontFps = String.valueOf(120);
            } else {
                SlowMotionUtil.writePersistModeAndVideoFps(SlowMotionUtil.getDefaultSlowMotionName(),
                        CameraUtil.getDefaultBackSlowMotionFps());
                frontFps = CameraUtil.getDefaultBackSlowMotionFps();
            }
            // frontFps holds whichever fps was just persisted, so the resolution matches it.
            CameraResolutionUtil.setSuperSlowMotionResolution(frontFps);
        }
    }

    /**
     * @param newMode new Mode
     */
    public void onCurrentModeChanged(ModePluginWrap newMode) {
        Log.debug(TAG, "currentMode : " + currentMode + ", newMode : " + newMode);
        // This must be called before onSwitchCamera, because with no stored mode onSwitchCamera
        // returns without writing anything.
        this.currentMode = newMode;
    }

    /**
     * 前后摄像切换逻辑处理，记录关联模式等
     * @param cameraId 切换到的摄像头
     * @param isFrontCamera 是否是前置摄像头
     */
    public void onSwitchCamera(int cameraId, boolean isFrontCamera) {
        // The method returns at once when neither bit of 0x30 is set in cameraId, before the
        // cached flag below is computed.
        if ((cameraId & 0x30) == 0) {
            return;
        }
        // The flag is computed once, from the cameraId of the first call that passes the mask, and
        // is never reset. While it is true, every call returns here.
        if (isFrontCameraCustNormalPhoto == null) {
            // 获取当前前置摄像策略，初始模式
            String mode = Util.adjustFrontCameraCustMode(AppUtil.getContext(), cameraId,
                    CameraUtil.getFrontCameraCharacteristics());
            isFrontCameraCustNormalPhoto = "com.huawei.camera2.mode.photo.PhotoMode".equals(mode);
        }
        // 策略为拍照时，不存储特殊外模式，不尝试切换模式
        if (isFrontCameraCustNormalPhoto) {
            return;
        }
        // The group name is used here, whereas the isIxdeZoMode checks use the configuration name.
        String currentModeName = currentMode != null ? currentMode.getModeGroupName() : null;
        if (currentModeName == null) {
            return;
        }

        // Car products skip all preference writes.
        if (ProductTypeUtil.isCarProduct()) {
            return;
        }

        // When isFrontCamera is true the call goes to currentFront, otherwise to currentBack.
        if (isFrontCamera) {
            // 处理模式切换
            currentFront(cameraId, currentModeName);
        } else {
            // 处理模式切换
            currentBack(cameraId, currentModeName);
        }
    }
}
