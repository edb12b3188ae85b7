/*
 * Positions a toggle view, given the holder's current child count.
 */
package com.huawei.camera2.ui.container.effectbar;

import android.view.View;

public interface IToggleLayoutProcessor {
    void layoutToggle(View view, int childCount);
}
