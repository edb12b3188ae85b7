/*
 * Main-thread step posted by MelteZoFunction's capture callback when the overlay is GONE; it adds
 * the overlay to the preview area, makes it visible and starts its tracking.
 */
package com.huawei.camera2.function.aitrackingservice;

import android.view.View;

import com.huawei.camera2.api.uiservice.Location;

public final class OverlayShowRunnable implements Runnable {
    public final MelteZoFunction.CaptureCallbackHandler listener;

    public OverlayShowRunnable(MelteZoFunction.CaptureCallbackHandler listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        MelteZoFunction melteZoFunction = listener.function;
        // Without a UI service nothing changes, so the overlay stays GONE and later captures post
        // this step again.
        if (melteZoFunction.uiService != null) {
            melteZoFunction.uiService.addViewIn(melteZoFunction.overlayView, Location.PREVIEW_AREA);
            melteZoFunction.overlayView.setVisibility(View.VISIBLE);
            melteZoFunction.overlayView.startTracking();
        }
    }
}
