/*
 * Bundles an operation code with two untyped arguments, so a two-argument call can be posted as a
 * Runnable and run later. run() copies the fields into locals, then picks one static helper or
 * interface call by opCode. Each branch casts arg1 to its receiver type and arg2 to the parameter
 * type it needs. Codes 0 to 8 have their own branches, and every other code reaches the aperture
 * ruler tab branch.
 */
package com.huawei.camera.controller;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import app.camera.device.CameraDeviceManager;
import app.activity.ThumbnailController2;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.TipManager;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.ModeTabBarControllerInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.effect.BaseEffectFunction;
import com.huawei.camera2.function.thumbnail.ThumbnailViewExtension;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceManagerImpl;
import com.huawei.camera2.ui.page.BaliSecondDisplayCaptureTipView;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.renderer.ApertureRenderer;
import com.huawei.camera2.uiservice.renderer.RulerTabState;
import com.huawei.camera2.utils.Log;

/**
 * Runs one of several deferred actions, chosen by opCode.
 */
public final class FlipTipOrientationTask implements Runnable {
    /**
     * Selects the action in run(); each value fixes which types arg1 and arg2 must have.
     */
    public final int opCode;
    /**
     * First argument: for every code, the object the chosen action works on.
     */
    public final java.lang.Object arg1;
    /**
     * Second argument, handed to that action.
     */
    public final java.lang.Object arg2;

    /**
     * Stores the values as given; nothing is checked until run() casts them.
     */
    public FlipTipOrientationTask(int opCode, java.lang.Object arg1, java.lang.Object arg2) {
        this.opCode = opCode;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        int opCode = this.opCode;
        java.lang.Object arg2 = this.arg2;
        java.lang.Object arg1 = this.arg1;
        // Arguments are cast without checks, so an opCode paired with the wrong argument types
        // throws ClassCastException.
        switch (opCode) {
            case 0:
                FlipTipViewController.applyOrientation((FlipTipViewController)arg1, (GlobalChangeEvent.OrientationChanged)arg2);
                return;
            case 1:
                TipManager.showImageViewContent((TipManager)arg1, (TipManager.Tip)arg2);
                return;
            case 2:
                BaseEffectFunction.applyConflictParam((BaseEffectFunction)arg1, (ConflictParamInterface)arg2);
                return;
            case 3:
                ThumbnailViewExtension.updateGalleryWithVideoThumbnail((ThumbnailViewExtension)arg1, (Log)arg2);
                return;
            case 4:
                CameraDeviceManager.initCaptureHelper((CameraDeviceManager)arg1, (Handler)arg2);
                return;
            case 5:
                SurfaceManagerImpl.addSmallPreviewCallbackInternal((SurfaceManagerImpl)arg1, (CameraService.ImageReaderCallback)arg2);
                return;
            case 6:
                BaliSecondDisplayCaptureTipView.runHideCaptureTips((BaliSecondDisplayCaptureTipView)arg1, (Log)arg2);
                return;
            case 7:
            {
            	Container container = (Container) arg1;
                View view = (View) arg2;
                ((ModeTabBarControllerInterface) container).addModeBar(view);
                return;
            }
            case 8:
                ThumbnailController2.onGalleryReturnDone((ThumbnailController2)arg1, (Bitmap)arg2);
                return;
            default:
                // Any opCode not listed above, including negatives, falls through to the aperture
                // tab click.
                final ApertureRenderer renderer = (ApertureRenderer) arg1;
                final FeatureId id = (FeatureId) arg2;
                // Nothing happens when the feature id matches no ruler tab.
                RulerTabState.findByFeature(id).ifPresent(given -> ApertureRenderer.handleTabClick(renderer, given));
                return;
        }
    }
}
