/*
 * Holds a list of bypassed keys and an enable flag, and pushes the effective list to the UI
 * service whenever either changes: the stored list while enabled, null while disabled. Keys set
 * while disabled are kept and take effect when bypass is enabled again.
 */
package com.huawei.camera2.shared.story;

import com.huawei.camera2.api.uiservice.UiServiceInterface;

import java.util.List;

public class BypassedKeyController {

    private final UiServiceInterface uiService;
    private List<Integer> bypassedKeys;
    private boolean isBypassEnabled = true;

    public BypassedKeyController(UiServiceInterface uiService) {
        this.uiService = uiService;
    }

    private void update() {
        if (isBypassEnabled) {
            uiService.setBypassedKeys(bypassedKeys);
        } else {
            uiService.setBypassedKeys(null);
        }
    }

    public void setBypassedKeys(List<Integer> bypassedKeys) {
        this.bypassedKeys = bypassedKeys;
        update();
    }

    public void setEnable(boolean enable) {
        this.isBypassEnabled = enable;
        update();
    }
}
