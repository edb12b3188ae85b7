/*
 * Defers one of four calls by storing a receiver, an argument and a code, then running the
 * selected call when run executes. Codes 1, 2 and 6 forward receiver and argument to static
 * helpers. Every other code treats the receiver as a watermark manager and the argument as
 * reported addresses, copying location text into the manager's candidate fields and its layout.
 */
package com.huawei.camera2.api.internal;

import android.location.Address;

import app.animation.FaceAccessibilityAnnouncer;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceManagerImpl;
import com.huawei.camera2.ui.animation.capture.strategy.CaptureAnimation;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.secure.android.common.util.LogsUtil;

import java.util.List;

/* Runs the action selected by type on the receiver with the given argument. */
public final class ResultDispatchRunnable implements Runnable {
    public final Object receiver;
    public final Object argument;
    /**
     * Fixed at construction, so each instance always takes the same branch in run.
     */
    public final int type;

    public ResultDispatchRunnable(int type, Object receiver, Object argument) {
        this.type = type;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any type other than 1, 2 or 6 falls to the default branch, which expects a WmManager and a
        // list of Address.
        switch (this.type) {
            case 1:
                FaceAccessibilityAnnouncer.announce((FaceAccessibilityAnnouncer) this.receiver, (String) this.argument);
                break;
            case 2:
                SurfaceManagerImpl.removeThumbnailSurfaceInternal((SurfaceManagerImpl) this.receiver, (CaptureRequestBuilder) this.argument);
                break;
            case 6:
                PreviewArea.startCaptureAnimation((PreviewArea) this.receiver, (CaptureAnimation) this.argument);
                break;
            default: {
                WmManager manager = (WmManager) this.receiver;
                List list = (List) this.argument;
                // Stores the reported locality and address line for the watermark.
                if (list != null) {
                    LogsUtil.d("WM_WmManager", "========onAddressReport========" + list.size());
                    // Each address overwrites both candidates, so after the loop they hold the
                    // values of the last address. For a list of two addresses, the LOCATION text
                    // is set twice and ends with the second address's locality.
                    for (Address address : (List<Address>) list) {
                        String locality = manager.firstCandidate = address.getLocality();
                        manager.layoutView.updateLocalizedText("LOCATION", locality);
                        // Only the first address line, at index 0, is kept as the second
                        // candidate.
                        manager.secondCandidate = address.getAddressLine(0);
                    }
                }
                break;
            }
        }
    }
}
