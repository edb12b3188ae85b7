/*
 * Packs one of nine view-related calls into a single Runnable type, so any can be posted for later
 * execution. The opcode picks a static helper on another class, which receives the two stored
 * arguments cast to that helper's types. The arguments must match the chosen opcode, or run throws
 * a ClassCastException.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import app.camera.device.CameraDeviceManager;
import app.mode3.ModePluginWrap;

import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.beauty.BeautyPortraitLayout;
import com.huawei.camera2.function.thumbnail.ThumbnailViewExtension;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceManagerImpl;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.container.modeswitch.presenter.ModeSwitchPresenter;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.uiservice.container.curvearea.CurveBarLayout;

/**
 * The runnable of some actions with views
 */
public final class ViewDispatchRunnable implements Runnable {
    public final Object firstArg;
    public final Object secondArg;
    public final int opcode;

    /**
     * The constructor parameters are named context and paramInfo, but they are stored as firstArg
     * and secondArg and cast per opcode. Only opcode 0 treats the second as an Activity.
     */
    public ViewDispatchRunnable(int opcode, Object context, Object paramInfo) {
        this.opcode = opcode;
        this.firstArg = context;
        this.secondArg = paramInfo;
    }

    @Override
    public final void run() {
        // Opcodes 0 to 7 each select a specific helper. Every other value, including 8, falls to
        // the deferred-view branch.
        switch (this.opcode) {
            case 0:
                CameraActivityController.preStartGallery((CameraActivityController) this.firstArg, (Activity) this.secondArg);
                break;
            case 1:
                BeautyPortraitLayout.applyOrientation((BeautyPortraitLayout) this.firstArg,
                        (GlobalChangeEvent.OrientationChanged) this.secondArg);
                break;
            case 2:
                ThumbnailViewExtension.refreshThumbnail((ThumbnailViewExtension) this.firstArg, (Bitmap) this.secondArg);
                break;
            case 3:
                CameraDeviceManager.openCameraSafely((CameraDeviceManager) this.firstArg, (String) this.secondArg);
                break;
            case 4:
                SurfaceManagerImpl.setVideoSizeInternal((SurfaceManagerImpl) this.firstArg, (Size) this.secondArg);
                break;
            case 5:
                IndicatorBar.announceModeTitle((IndicatorBar) this.firstArg, (String) this.secondArg);
                break;
            case 6:
                ModeSwitchPresenter.invokeUpdateViewVisibility((ModeSwitchPresenter) this.firstArg, (ModePluginWrap) this.secondArg);
                break;
            case 7:
                ShutterButton.dispatchReleaseTouch((ShutterButton) this.firstArg, (MotionEvent) this.secondArg);
                break;
            // Reached for any opcode outside 0 to 7, so this branch also acts as the catch-all.
            default:
                CurveBarLayout.addDeferredView((CurveBarLayout) this.firstArg, (View) this.secondArg);
                break;
        }
    }
}
