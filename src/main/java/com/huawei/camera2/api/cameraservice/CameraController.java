package com.huawei.camera2.api.cameraservice;

import android.app.Activity;

/**
 * 界面与相机设备之间的控制接口。
 *
 */
public interface CameraController {
    /**
     * 打开像机
     *
     * @param activity activity
     * @return 打开结果
     */
    boolean openCamera(Activity activity);

    /**
     * 销毁
     */
    void onDestroy();

    /**
     * 部分接口提前校验准备工作
     *
     * @return silentCameraCharacteristics 实例
     */
    SilentCameraCharacteristics prepareCamera();

    /**
     * 异步关闭像机
     */
    void closeCameraAsync();

    /**
     * 异步等待像机关闭
     */
    void waitCloseCameraDone();

    /**
     * IF surface在onPause阶段不需要被drop，则设置此标志位为true，否则设置为false。
     *
     * @param isIgnore ignore
     */
    void onIgnoreDestroySurfaceRequest(boolean isIgnore);

    /**
     * 切换像机
     *
     * @param type 像机切换类型
     * @return 是否成功
     */
    boolean switchCamera(int type);

    /**
     * 切换像机
     *
     * @param type 像机切换类型
     * @param restartSessionOnly 是否仅重新打开session
     * @return 是否成功
     */
    boolean switchCamera(String type, boolean restartSessionOnly);

    /**
     * 切换物理像机
     *
     * @param physicalType 物理像机类型
     * @return 物理像机是否打开成功
     */
    boolean switchPhyCameraForTwins(String physicalType);

    /**
     * 获取摄像头状态
     *
     * @return 摄像头状态
     */
    int getCameraStatus();

    /**
     * 获取预览surface状态
     *
     * @return 预览surface状态
     */
    boolean getPreviewSurfaceReady();

    /**
     * 设置界面是否在显示状态
     *
     * @param isPause isPause
     */
    void setIsPaused(boolean isPause);

    /**
     * 界面预览surface可用通知
     */
    void onSurfaceAvailable(final Object token);

    /**
     * 用户界面预览最终大小
     *
     * @param width 宽度
     * @param height 高度
     */
    void onSurfaceChanged(final int width, final int height);

    /**
     * 用户界面surface即将销毁通知
     */
    void onSurfaceDestroyed();

    /**
     * 预览surface更新通知
     */
    void onSurfaceUpdated();
}
