package com.huawei.camera2.ui.element.bubbleview;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

/**
 * UI parameters of a bubble view
 */
public class BubbleParam {
    private int mColorId;

    /**
     * The key selects the bubble color; any key other than the camera-select one gets the default
     * unless the device is folded.
     */
    public BubbleParam(String key) {
        init(key);
    }

    private void init(String key) {
        // Folded state is read once at construction, so later folding does not change this param's
        // color.
        boolean isBaliOrAltaFolded = ViewAnimUtil.isBaliFolded()
                || AltProductUtil.isAltaFolded();
        // The camera-select anchor and folded devices use the alternate bubble color
        mColorId = "anchor_select_a_camera".equals(key) || isBaliOrAltaFolded
                ? 2131099712 : 2131099711;
    }

    public int getColorId() {
        return mColorId;
    }
}
