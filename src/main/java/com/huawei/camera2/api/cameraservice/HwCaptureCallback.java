package com.huawei.camera2.api.cameraservice;

import android.hardware.camera2.CameraCaptureSession;

/**
 * HwCaptureCallback is a capture callback with rank and source type
 *
 */
public class HwCaptureCallback extends CameraCaptureSession.CaptureCallback {
    /**
     * The rank type default.
     * <p>
     * 默认类型的枚举值
     */
    public static final int RANK_TYPE_DEFAULT = 0;

    /**
     * The rank type LCD.
     * <p>
     * LCD类型的枚举值
     */
    public static final int RANK_TYPE_LCD = 1;

    /**
     * The source type is normal.
     */
    public static final int SOURCE_TYPE_NORMAL = 0;
    /**
     * The source type is service host.
     */
    public static final int SOURCE_TYPE_SERVICE_HOST = 1;

    /**
     * The rank can be seen as the priority in nature, you can insert your
     * listener ahead or after others.
     * <p>
     * 用于决定插入位置
     */
    private int rank = RANK_TYPE_DEFAULT;

    /**
     * This is fixed at construction, and SOURCE_TYPE_NORMAL is the default, while rank can be
     * changed later through setRank.
     */
    private int sourceType;

    /**
     * 构造方法
     */
    public HwCaptureCallback() {
        // A callback built with no arguments is always tagged SOURCE_TYPE_NORMAL. Pass
        // SOURCE_TYPE_SERVICE_HOST explicitly when it is needed.
        this(SOURCE_TYPE_NORMAL);
    }

    /**
     * 构造方法
     *
     * @param sourceType 触发源类型
     */
    public HwCaptureCallback(int sourceType) {
        super();
        this.sourceType = sourceType;
    }

    /**
     * 获取回调的执行顺位
     *
     * @return rank type 回调的执行顺位
     */
    public int getRank() {
        return rank;
    }

    /**
     * 获取触发源类型
     *
     * @return sourceType 触发源类型
     */
    public int getSourceType() {
        return sourceType;
    }

    /**
     * 设置回调的执行顺位
     *
     * @param rank type 回调的执行顺位
     *
     * @return HwCaptureCallback 本对象
     */
    public HwCaptureCallback setRank(int rank) {
        // This returns this, so setRank can be chained right after construction, for example new
        // HwCaptureCallback().setRank(RANK_TYPE_LCD).
        this.rank = rank;
        return this;
    }
}
