/*
 * Declares the controls of a recording timer: start, pause, resume and stop calls, a countdown,
 * show and hide, saving and restoring record info, and setters for blinking, centering, maximum
 * duration and position type.
 */
package com.huawei.camera2.api.uicontroller;

public interface IRecorderTimer {
    /**
     * Four distinct int codes from 0 to 3 with position names; setPositionType takes an int.
     */
    public static final int POSITION_4K_VIDEO = 2;
    public static final int POSITION_NORMAL = 0;
    public static final int POSITION_TimeLapse = 3;
    public static final int POSITION_UNDER_WATER = 1;

    void adjust();

    void clear();

    void hide();

    void pause();

    void resume();

    void resumeRecordInfo();

    void saveRecordInfo();

    void setCenterInWindow(boolean isCenterInWindows);

    void setIsBlink(boolean isBlink);

    void setMaxDuration(int duration);

    void setPositionType(int typePosition);

    void setRecordIconView();

    void show();

    void start();

    void startCountDown(long second);

    void stop();
}
