package com.huawei.camera2.uiservice.widget.ex;

/**
 * The {@code TouchInterceptor} interface controls whether a view handles touch events.
 */
public interface TouchInterceptorInterface {

    /**
     * Set whether the touch event is effective.
     * @param isEnabled flag
     */
    void setTouchEnabled(boolean isEnabled);

}
