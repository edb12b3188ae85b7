package com.huawei.camera2.ui.render.zoom.circlezoom;

/**
 * A mark on the zoom scale, which may be virtual.
 */
public interface DotData {
    /**
     * get dot title
     *
     * @return dot title
     */
    String getDotTitle();

    /**
     * is virtual dot
     *
     * @return whether the dot is virtual
     */
    boolean isVirtualDot();
}
