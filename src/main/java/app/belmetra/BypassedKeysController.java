/*
 * Keeps the latest list of keys and pushes it to the ui service, sending null instead while
 * bypassing is off. Both setters re-send at once, so turning bypassing back on restores the last
 * list without a new update.
 */
package app.belmetra;

import com.huawei.camera2.api.uiservice.UiServiceInterface;

import java.util.List;

/**
 * Passes the bypassed keys to the ui service while bypassing is enabled.
 */
public final class BypassedKeysController {
    private final UiServiceInterface uiService;
    private boolean bypassEnabled = true;
    private List<Integer> bypassedKeys;

    public BypassedKeysController(UiServiceInterface uiService) {
        this.uiService = uiService;
    }

    public void updateBypassedKeys(List<Integer> newBypassedKeys) {
        bypassedKeys = newBypassedKeys;
        uiService.setBypassedKeys(bypassEnabled ? bypassedKeys : null);
    }

    public void setBypassEnabled(boolean enable) {
        bypassEnabled = enable;
        uiService.setBypassedKeys(bypassEnabled ? bypassedKeys : null);
    }
}
