package com.huawei.camera2.function.focus;

import android.graphics.Point;

/**
 * Callbacks an operator uses to control the assist UI and the master indicator.
 */
public interface OperatorController {

    /**
     * show assist
     *
     * @param focusPoint Point
     */
    void showAssist(Point focusPoint);

    /**
     * set assist persist type
     *
     * @param mIsAssistPersist assist persist
     */
    void setAssistPersist(boolean mIsAssistPersist);

    /**
     * hide assist
     *
     * @param hideNow hide now
     */
    void hideAssist(boolean hideNow);

    /**
     * Reset master
     *
     * @param mDelayTime delay time
     */
    void resetMaster(long mDelayTime);

    /**
     * Reset assist
     *
     * @param mDelayTime delay time
     */
    void resetAssist(long mDelayTime);

    /**
     * Keep master.
     */
    void keepMaster();

    /**
     * Hide master.
     */
    void hideMaster();

    /**
     * Hide on master
     */
    void hideOnMaster();

    /**
     * Apply assist.
     *
     * @param focusPoint focus point
     */
    void applyAssistFunction(Point focusPoint);
}
