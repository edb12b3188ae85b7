/*
 * Notified when a full-screen page is switched on or off.
 */
package com.huawei.camera2.ui.page;

import com.huawei.camera2.api.platform.FullScreenView;

public interface PageSwitchListener {
    void onPageSwitchOff();

    void onPageSwitchOn(FullScreenView fullScreenView);
}
