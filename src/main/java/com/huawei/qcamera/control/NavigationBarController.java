package com.huawei.qcamera.control;

/**
 * This is a control of phone virtual navigation bar
 *
 */

public class NavigationBarController {
    
    /**
     * This is used to when phone virtual navigation bar visibility changed, view to process
     *
     */
    public interface NavigationBarChangedLisenter {
        /**
         * isShow is true when the navigation bar becomes visible and false when it is hidden.
         */
        void onNavigationBarChanged(boolean isShow);
    }
}
