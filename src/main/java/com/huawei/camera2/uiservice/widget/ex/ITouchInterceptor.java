/*
 * Declares a single hook for turning touch handling on or off.
 */
package com.huawei.camera2.uiservice.widget.ex;

public interface ITouchInterceptor {
    void setTouchEnabled(boolean touchEnabled);
}
