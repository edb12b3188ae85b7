package com.huawei.camera2.function.focus;

import android.content.Context;

/**
 * focus context callback.
 *
 */
public interface IfocusContext {
    /**
     * trigger af lock for no trigger.
     */
    int TRIGGER_NULL = 0;
    /**
     * trigger af lock for touch click.
     */
    int TRIGGER_TOUCH = 1;
    /**
     * trigger af lock for capture click.
     */
    int TRIGGER_CAPTURE = 2;

    /**
     * get the Context
     *
     * @return the context
     */
    Context getContext();

    /**
     * get the focus trigger type
     *
     * @return trigger type
     */
    int getFocusTriggerType();

    /**
     * whether a pre AE trigger is needed
     *
     * @return boolean
     */
    boolean getIsNeedPreAeTrigger();

    /**
     * whether the camera does AE without AF.
     *
     * @return boolean
     */
    boolean getIsCameraAeWithoutAf();

}
