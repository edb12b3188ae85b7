/*
 * Bundles a receiver, an argument and an action code into a Runnable so that a UI or surface
 * update can be posted and performed later. run switches on the code and casts receiver and
 * argument to the types that branch expects. Most branches call a static helper, while codes 2 and
 * 6 repositions a view or adds an external view to a container inline. Nothing checks the pairing
 * before run, so a mismatch appears only as a ClassCastException.
 */
package com.huawei.camera2.api.internal;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.function.pro.ProFunctionExtension;
import com.huawei.camera2.function.ixdezo.audio.AudioSwitcherLayout;
import com.huawei.camera2.impl.cameraservice.surface.NormalSurfaceProcessController;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceManagerImpl;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.uiservice.Container;
import com.huawei.emuicust.MetaBallLayout;

import java.util.List;

/* Runs the action selected by type on the receiver with the given argument. */
public final class UiActionRunnable implements Runnable {
    public final Object receiver;
    public final Object argument;
    /**
     * Chooses the branch in run; it is final, so an instance always repeats the same action.
     */
    public final int type;

    public UiActionRunnable(int type, Object receiver, Object argument) {
        this.type = type;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any type other than 1 to 6 falls to the default branch, so an unknown code is treated as
        // a MetaBallLayout bus event.
        switch (this.type) {
            case 1:
                ProFunctionExtension.updateExposureView((ProFunctionExtension) this.receiver, (String) this.argument);
                break;
            case 2: {
                View view = (AudioSwitcherLayout) this.receiver;
                RectF location = (RectF) this.argument;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Moves the view to the top-left corner of the given location.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                    // The int cast truncates toward zero, so a RectF with left 12.7 and top 40.9
                    // gives a start margin of 12 and a top margin of 40.
                    params.topMargin = (int) location.top;
                    // The start margin follows layout direction, so in a right-to-left layout the
                    // left coordinate becomes the right-hand margin.
                    params.setMarginStart((int) location.left);
                    // Setting the params back makes the view request a new layout; editing the
                    // margins alone would not move it.
                    view.setLayoutParams(layoutParams);
                }
                break;
            }
            case 3:
                NormalSurfaceProcessController.updateAfterCreateSurfaceCallback((NormalSurfaceProcessController) this.receiver, (CameraService.AfterCreateSurfaceCallback) this.argument);
                break;
            case 4:
                SurfaceManagerImpl.acquirePreviewReaderInternal((SurfaceManagerImpl) this.receiver, (CameraService.ImageReaderCallback) this.argument);
                break;
            case 5:
                ZoomBar.invokeSendZoomArray((ZoomBar) this.receiver, (List) this.argument);
                break;
            case 6: {
                Container container = (Container) this.receiver;
                View view = (View) this.argument;
                ((ContainerAdapterInterface) container).addExternalView(view);
                break;
            }
            default:
                MetaBallLayout.show((MetaBallLayout) this.receiver, (Bus) this.argument);
                break;
        }
    }
}
