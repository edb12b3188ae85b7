/*
 * Wraps a call and its arguments in a Runnable so the work can be posted and run later. The
 * constructor stores an index and two objects, and run casts both objects to the types that index
 * expects before forwarding them. Indices 0 to 2 go to fixed static helpers, and any other index
 * treats the pair as a watermark manager and an altitude string.
 */
package com.huawei.camera.controller;

import android.graphics.Bitmap;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.view.View;

import com.huawei.camera2.uiservice.container.curvearea.CurveBarLayout;
import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.secure.android.common.util.LogsUtil;

import app.ixdezo.IxdeZoRenderThread;

/**
 * Runs one of several deferred calls with two arguments, chosen by index.
 */
public final class ActionRunnable implements Runnable {
    public final Object param0;

    public final Object param1;

    public final int innerIndex;

    public ActionRunnable(int i, Object object, Object object1) {
        innerIndex = i;
        param0 = object;
        param1 = object1;
    }

    @Override
    public final void run() {
        // Each case casts the fields without checking them, so the index must match the argument
        // types or run throws ClassCastException.
        switch (innerIndex) {
            case 0:
                GalleryThumbnailController.updateUiThumbnail((GalleryThumbnailController)param0, (Bitmap)param1);
                break;
            case 1:
                IxdeZoRenderThread.doRelease((IxdeZoRenderThread)this.param0, (ConditionVariable)this.param1);
                break;
            case 2:
                CurveBarLayout.removeDeferredView((CurveBarLayout)this.param0, (View)this.param1);
                break;
            default: {
                WmManager manager = (WmManager) param0;
                String altitude = (String) param1;
                LogsUtil.d("WM_WmManager", "onAltitudeReport:");
                // A null or empty altitude only produces the log line and leaves the layout text
                // unchanged.
                if (!TextUtils.isEmpty(altitude)) {
                    manager.layoutView.updateLocalizedText("ALTITUDE", altitude);
                }
            }
        }
    }
}
