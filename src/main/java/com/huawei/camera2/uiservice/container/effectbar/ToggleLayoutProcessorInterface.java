/*
 * Declares one hook that lays out a view given an int argument.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import android.view.View;

public interface ToggleLayoutProcessorInterface {
    void layoutToggle(View view, int i);
}
