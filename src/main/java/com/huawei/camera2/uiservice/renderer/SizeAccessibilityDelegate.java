/*
 * Accessibility delegate for the size text. It announces the text as a clickable button and builds
 * its description from a fixed resource prefix plus the current size title. The title is
 * currentSizeTitle when set, otherwise the titles entry at the index of currentSizeValue in
 * selectedValues. The enabled state follows the owner's fps/size view on each event sent.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.huawei.camera2.utils.Log;

final class SizeAccessibilityDelegate extends View.AccessibilityDelegate {
    final FpsSizeRenderer owner;

    SizeAccessibilityDelegate(FpsSizeRenderer renderer) {
        this.owner = renderer;
    }

    @Override // android.view.View.AccessibilityDelegate
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        try {
            super.onInitializeAccessibilityNodeInfo(host, info);
        } catch (IllegalArgumentException e) {
            Log.error("f0", "IllegalArgumentException");
        }
        if (host == null || info == null) {
            Log.error("f0", "sizeTextView is null or AccessibilityNodeInfo is null.");
            return;
        }
        info.setClickable(true);
        // 16 is the value of AccessibilityNodeInfo.ACTION_CLICK, the same action the fps delegate
        // adds.
        info.addAction(16);
        info.setClassName("android.widget.Button");
    }

    @Override // android.view.View.AccessibilityDelegate
    public final void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        super.sendAccessibilityEventUnchecked(host, event);
        // The index stays -1 when either the current value or the list is null, so the bounds
        // check below returns without setting a description.
        int currentValueIndex = -1;
        if (!(this.owner.currentSizeValue == null || this.owner.selectedValues == null)) {
            // A value that is not in the list falls back to the first entry.
            currentValueIndex = 0;
            int i = 0;
            while (true) {
                if (i >= this.owner.selectedValues.size()) {
                    break;
                } else if (this.owner.currentSizeValue.equals(this.owner.selectedValues.get(i))) {
                    currentValueIndex = i;
                    break;
                } else {
                    i++;
                }
            }
        }
        // Also rejects an index past the end of titles. For example, selectedValues [a, b, c] with
        // current value b gives index 1, which needs at least two titles.
        if (currentValueIndex >= this.owner.titles.size() || currentValueIndex < 0) {
            Log.error("f0", "the currentValueIndex is inValid");
            return;
        }
        // currentSizeTitle takes priority over the indexed title, but the index must still be
        // valid to reach this line.
        String accessibilityDescription = this.owner.currentSizeTitle != null ? this.owner.currentSizeTitle : this.owner.titles.get(currentValueIndex);
        if (this.owner.fpsSizeShowView.isClickable()) {
            host.setEnabled(true);
        } else {
            host.setEnabled(false);
        }
        host.setContentDescription(this.owner.context.getResources().getString(2131888124) + "," + accessibilityDescription);
    }
}
