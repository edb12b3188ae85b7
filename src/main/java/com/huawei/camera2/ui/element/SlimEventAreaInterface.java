package com.huawei.camera2.ui.element;

/**
 * provide an interface for set SlimEventArea
 */
public interface SlimEventAreaInterface {
    /**
     * Narrows the event area according to orientation.
     */
    void setEventAreaSlim(boolean isPortrait);
}
