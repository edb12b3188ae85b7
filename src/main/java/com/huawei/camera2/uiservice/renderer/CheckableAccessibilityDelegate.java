/*
 * Marks a view's accessibility node as checkable, with a checked state fixed when the delegate is
 * built.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.huawei.camera2.utils.Log;

final class CheckableAccessibilityDelegate extends View.AccessibilityDelegate {
    final boolean checked;

    CheckableAccessibilityDelegate(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
        try {
            super.onInitializeAccessibilityNodeInfo(view, info);
        } catch (IllegalArgumentException e) {
            Log.error(RulerSeekBarRenderer.TAG, "IllegalArgumentException");
        }
        info.setCheckable(true);
        info.setChecked(this.checked);
    }
}
