/*
 * Runnable that turns ordinary touch focus back on for its extension, used on the smart focus
 * failure dialog path.
 */
package com.huawei.camera2.function.smartfocus;

public final class TouchFocusEnabler implements Runnable {
    public final SmartFocusExtension target;

    public TouchFocusEnabler(SmartFocusExtension target) {
        this.target = target;
    }

    public final void run() {
        this.target.focusService.setTouchFocusable(true);
    }
}
