/*
 * Accessibility delegate for the frame-rate text. It announces the text as a clickable button and
 * describes it with a fixed resource prefix followed by the owner's current fps text; on every
 * event it sent, it also syncs the enabled state with the owner's fps/size view.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.huawei.camera2.utils.Log;

final class FpsAccessibilityDelegate extends View.AccessibilityDelegate {
    final FpsSizeRenderer owner;

    FpsAccessibilityDelegate(FpsSizeRenderer renderer) {
        this.owner = renderer;
    }

    @Override // android.view.View.AccessibilityDelegate
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        // An IllegalArgumentException from the base call is logged and the node is still set up
        // below.
        try {
            super.onInitializeAccessibilityNodeInfo(host, info);
        } catch (IllegalArgumentException e) {
            Log.error("f0", "IllegalArgumentException");
        }
        // A null host or node info returns before the node is marked clickable.
        if (host == null || info == null) {
            Log.error("f0", "fpsTextView is null or AccessibilityNodeInfo is null.");
            return;
        }
        info.setClickable(true);
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
        info.setClassName("android.widget.Button");
    }

    @Override // android.view.View.AccessibilityDelegate
    public final void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        super.sendAccessibilityEventUnchecked(host, event);
        // The enabled state follows whether the owner's fps/size view is clickable, and is
        // refreshed each time an event is sent.
        host.setEnabled(this.owner.fpsSizeShowView.isClickable());
        host.setContentDescription(this.owner.context.getResources().getString(2131888122) + "," + this.owner.fpsTextView.getText());
    }
}
