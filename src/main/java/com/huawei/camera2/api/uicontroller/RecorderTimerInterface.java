package com.huawei.camera2.api.uicontroller;

/**
 * <b>Description:</b><br/>
 *     录像计时器。
 */

public interface RecorderTimerInterface {
    /**
     * 普通模式的位置
     */
    int POSITION_NORMAL = 0;
    /**
     * 水下模式的位置
     */
    int POSITION_UNDER_WATER = 1;
    /**
     * 4k录像时的位置
     */
    int POSITION_4K_VIDEO = 2;
    /**
     * 延时摄影模式的位置
     */
    int POSITION_TIME_LAPSE = 3;

    /**
     * 调整倒计时UI的层级关系
     */
    void adjust();
    /**
     * 倒计时UI清除。
     */
    void clear();

    /**
     * 获取已录制时间。
     */
    String getRecordTime();

    /**
     * 倒计时UI隐藏。
     */
    void hide();

    /**
     * 录像暂停时倒计时UI停止更新。
     */
    void pause();

    /**
     * 刷新timer控件对于不同文本的高度
     */
    void refreshTimerTextHeight();

    /**
     * 录像恢复时倒计时UI恢复更新。
     */
    void resume();

    /**
     * 水印相机录像，恢复水印信息
     */
    void resumeRecordInfo();

    /**
     * 水印相机录像，保存倒计时UI的位置，并设置倒计时UI的位置
     */
    void saveRecordInfo();

    /**
     * 水印情况下，设置倒计时UI居中位置，与录像模式的居中位置
     * @param setModeCenter 水印模式居中 时为true
     */
    void setCenterInWindow(boolean setModeCenter);

    /**
     * 横竖屏之间状态切换时，某些机型测试时需适配冲突的显示，做出对应处理
     * @param flag 设置是否冲突
     */
    void setConflictInPortrait(boolean flag);

    /**
     * 设置是否闪烁。
     * @param isBlink 是否闪烁
     */
    void setIsBlink(boolean isBlink);

    /**
     * 设置最大录制时间。
     * @param maxDuration 最大录制时间
     */
    void setMaxDuration(int maxDuration);

    /**
     * 设置倒计时UI的位置
     * @param positionType 倒计时UI的位置，包括常规，水下，4k录像，延时摄影时
     */
    void setPositionType(int positionType);

    /**
     * 设置录像保存图片位置。
     */
    void setRecordIconView();

    /**
     * 倒计时UI显示。
     */
    void show();

    /**
     * 开始定时器 ，倒计时UI显示，时间从零开始叠加。
     */
    void start();

    /**
     * 开始定时器，时间从参数duration开始
     * @param duration 已录制时间
     */
    void startCountDown(long duration);

    /**
     * 停止定时器
     */
    void stop();
}
