package com.huawei.camera2.api.uicontroller;

/**
 * set touch event enable
 */

public interface EnableEventInterface {

    /**
     * set touch event for element enable or not
     * @param enable: enable/disable flag
     */
    void setTouchEnable(boolean enable);
}
