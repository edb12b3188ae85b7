package com.huawei.camera2.api.cameraservice;

import android.content.Context;
import android.os.Handler;
import android.util.Size;

/**
 * 依赖外部特性或方法的接口
 *
 */
public interface CameraDependencyInterface {

    /**
     * 将模式名称转换为索引
     *
     * @param modeName 模式名称
     * @return 模式索引
     */
    int convertModeNameToIndex(String modeName);

    /**
     * 获取Context对象
     *
     * @return context
     */
    Context getContext();

    /**
     * 获取cameraid
     *
     * @return cameraid
     */
    String getCurrentCameraId();

    /**
     * 获取模式名称
     *
     * @return 模式名称
     */
    String getCurrentMode();

    /**
     * 后置虚化开关是否打开
     *
     * @param silentCameraCharacteristics 当前设备characteristics对象
     * @return true/false
     */
    boolean isBackPortraitBokehOn(SilentCameraCharacteristics silentCameraCharacteristics);

    /**
     * 前置虚化主开关是否打开
     *
     * @param silentCameraCharacteristics 当前设备characteristics对象
     * @return true/false
     */
    boolean isFrontPortraitBokehOn(SilentCameraCharacteristics silentCameraCharacteristics);

    /**
     * 是否支持Dynamic Raw算法流程
     *
     * @param silentCameraCharacteristics 当前设备characteristics对象
     * @return true/false
     */
    boolean isDynamicRawAlgoSupported(SilentCameraCharacteristics silentCameraCharacteristics);

    /**
     * RAW算法后置处理流程是否使能支持。
     *
     * @param silentCameraCharacteristics 当前设备characteristics对象
     * @return true/false
     */
    boolean rawAlgoSupported(SilentCameraCharacteristics silentCameraCharacteristics);

    /**
     * 是否双设备模式
     * @return true/false
     */
    boolean isDualDeviceMode(String cameraId, boolean isCaptureSession, Context context);

    /**
     * 是否主入口启动
     * @return 是否主入口
     */
    boolean isMainEntry();

    /**
     * 快速启动过程中是否需要提前下发repeating请求
     * @return true/false
     */
    boolean isNeedAdvanceQuickStartRepeating();

    /**
     * 获取DisplayMode，用于界面适配
     * @return DisplayMode
     */
    int getDisplayMode();

    /**
     * 重置persist的模式和cameraid
     */
    void resetPersistModeAndId();

    /**
     * 获取后置当前置拍照状态
     * @return 状态
     */
    int getBackAsFrontCaptureState();

    /**
     * 获取设定的raw拍照尺寸
     * @param characteristics 当前characteristics
     * @return 设定的raw拍照尺寸
     */
    Size getLargestRawSize(SilentCameraCharacteristics characteristics);

    /**
     * 获取拍照回调handler
     * @return 回调handler
     */
    Handler getCaptureCallbackHandler();

    /**
     * 获取预览缩略图回调handler
     * @return 预览缩略图回调handler
     */
    Handler getSmallPreviewCallbackHandler();

    /**
     * 获取图像回调handler
     * @return 图像回调handler
     */
    Handler getImageCallbackHandler();

    /**
     * 是否需要双设备视频录制
     * @return 是否支持
     */
    boolean isNeedIxdeZoDevice();

    /**
     * 是否是ai开关打开
     * @param cameraCharacteristics 当前设备characteristics对象
     * @return true/false
     */
    boolean isAiSwitchOn(final SilentCameraCharacteristics cameraCharacteristics);

    /**
     * 双摄是否支持物理Camera
     * @return true/false
     */
    boolean isTwinsSupportPhyCam();

    /**
     * 获取TwinsCameraId或PhysicalCameraId
     * @param isPhysical true为取物理摄像头ID,false逻辑摄像头ID
     * @return 摄像头ID
     */
    String getPhysicalTwinsCameraId(boolean isPhysical);

    /**
     * 持久化摄像头ID
     * @param cameraId 摄像头ID
     */
    void persistCameraId(String cameraId);

    /**
     * 获取persist的摄像头ID
     * @return 摄像头ID
     */
    String getPersistCameraId();

    /**
     * 是否折叠状态变化
     *
     * @return true/false
     */
    boolean isFoldStateChange();

    /**
     * 获取当前折叠状态
     *
     * @return 折叠状态
     */
    int getFoldState();

    /**
     * 预览是否叠加显示
     *
     * @return true/false
     */
    boolean isPreviewOverlay();

    /**
     * 查看REMOSAIC尺寸的YUV流是否不支持
     */
    boolean remosaicSizeYuvStreamNotSupported(SilentCameraCharacteristics characteristics);

    /** 设置SurfaceView的预览尺寸
     * @param width 宽
     * @param height 高
     */
    void setSurfaceViewFixedSize(int width, int height);

    /** 获取入口类型
     */
    int getEntryType();
}
