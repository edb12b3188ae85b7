/*
 * Holds zoom state shared across mode and camera switches in static fields: the current and
 * previous mode names, the previous status string, the previous zoom value and the facing seen at
 * the last check. Callers store values through the setters and read them back through the getters.
 * checkCameraFacingChanged reports a front/back switch, and restoreLastZoomValue then resets the
 * stored zoom to the default 1x for the current facing. None of the fields are synchronized.
 */
package com.huawei.camera2.function.zoom.controller;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.zoom.ZoomBean;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

/**
 * zoom 流线辅助类
 */
public class ZoomStreamLineUtil {
    /**
     * Starts false, so the first facing check on a back camera reports no change, while one on a
     * front camera reports a change.
     */
    private static boolean sIsLastFrontCamera;

    private static String sLastModeName = "";

    private static String sLastNorraToStatus = "";

    private static String sCurrentModeName = "com.huawei.camera2.mode.photo.PhotoMode";

    /**
     * Starts at 1.0 and is overwritten only through setLastZoomValue, including by
     * restoreLastZoomValue.
     */
    private static float sLastZoomValue = 1.0f;

    private ZoomStreamLineUtil() {
    }

    /**
     * 辅助获取当前mode的name
     *
     * @return String 模式名称
     */
    public static String getCurrentModeName() {
        return sCurrentModeName;
    }

    /**
     * 辅助获取上一个mode的name
     *
     * @return String 模式名称
     */
    public static String getLastModeName() {
        return sLastModeName;
    }

    /**
     * 辅助获取上一个智能拍照状态
     *
     * @return String 上一个智能拍照状态
     */
    public static String getLastNorraToStatus() {
        return sLastNorraToStatus;
    }

    /**
     * 辅助获取上一个mode的zoom值
     *
     * @return float 上一个mode的zoom值
     */
    public static float getLastZoomValue() {
        return sLastZoomValue;
    }

    /**
     * 根据镜头恢复默认焦段
     *
     * @param cameraName 传入当前镜头标签
     */
    public static void restoreLastZoomValue(String cameraName) {
        if (ConstantValue.CAMERA_FRONT_NAME.equals(cameraName)) {
            // 前置为1x
            setLastZoomValue(1.0f);
        } else {
            // 后置默认为1x-main
            final float mainUiValue = 1.0f;
            ZoomBean defaultBackZoomBean = ZoomCapabilityUtil.getDefaultBackZoomBean();
            // With no default back bean the showing ratio falls back to 1.0, but the null bean is
            // still passed to getRealValueFromUi.
            float showingRatio = defaultBackZoomBean != null ? defaultBackZoomBean.getShowingRatio() : 1.0f;
            // Converts the UI value 1x into the real zoom value for the main back lens, which may
            // differ from 1.0.
            float realValue = ZoomUtils.getRealValueFromUi(mainUiValue, showingRatio, defaultBackZoomBean);
            setLastZoomValue(realValue);
        }
    }

    /**
     * 判断相机前后是否改变
     *
     * @param characteristics 传入相机描述类
     * @return boolean 是否改变前后摄
     */
    public static boolean checkCameraFacingChanged(SilentCameraCharacteristics characteristics) {
        boolean currentIsLastFrontCamera = CameraUtil.isFrontCamera(characteristics);
        // Compared before the stored facing is overwritten, so a second call with the same camera
        // returns false.
        boolean needRestoreZoomValue = sIsLastFrontCamera != currentIsLastFrontCamera;
        // 更新最后一次判断值
        sIsLastFrontCamera = currentIsLastFrontCamera;
        // True means the facing switched since the last call, which callers can use to decide
        // whether to restore the default zoom.
        return needRestoreZoomValue;
    }

    /**
     * 辅助设置当前mode的name
     *
     * @param currentModeName currentModeName 传入当前模式名称
     */
    public static void setCurrentModeName(String currentModeName) {
        ZoomStreamLineUtil.sCurrentModeName = currentModeName;
    }

    /**
     * 辅助设置上一个mode的name
     *
     * @param lastModeName 传入上一个模式名称
     */
    public static void setLastModeName(String lastModeName) {
        ZoomStreamLineUtil.sLastModeName = lastModeName;
    }

    /**
     * 缓存当前智能拍照状态
     *
     * @param norraToStatus 传入当前智能拍照状态
     */
    public static void setLastNorraToStatus(String norraToStatus) {
        ZoomStreamLineUtil.sLastNorraToStatus = norraToStatus;
    }

    /**
     * 缓存当前模式的zoom值
     *
     * @param value 传入当前模式zoom精度值
     */
    public static void setLastZoomValue(float value) {
        ZoomStreamLineUtil.sLastZoomValue = value;
    }
}
