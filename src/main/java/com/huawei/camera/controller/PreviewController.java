/*
 * Holds the preview view and the camera, plugin and input references that other code reads through
 * getters, and runs a delayed reveal of the preview. delayShowPreview hides the view and posts
 * delayShowTask 350 ms later, that task calls showSurfacePreview to make the view visible, and
 * cancelDelayShowPreview removes the pending task and shows the view at once. The delayShowing
 * flag links these steps so that a cancel acts only while a reveal is pending.
 * updatePreviewEnabled routes the enabled flag through the camera device thread when one is
 * available and otherwise sets it directly.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.platform.service.UserActionExecutor;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.utils.Log;

import app.mode3.ModePluginWrap;

public final class PreviewController {
    private Activity activity;
    private CameraController cameraController;
    /**
     * True only from the moment delayShowPreview schedules the reveal until the reveal runs or is
     * cancelled.
     */
    private boolean delayShowing = false;
    /**
     * Created once per instance, so cancel removes exactly the same Runnable reference that was
     * posted.
     */
    private final Runnable delayShowTask;
    private KeyEvent keyEvent;
    private UserActionService.KeyEventFrom keyEventFrom;
    private PluginManagerInterface pluginManager;
    private PlatformService platformService;
    private View previewView;
    private boolean previewEnabled = false;
    private int state;
    private UserActionExecutor userActionExecutor;
    private Handler uiHandler;

    public PreviewController() {
        // Opcode 1 of ShowDispatchTask calls showSurfacePreview on this controller.
        this.delayShowTask = new ShowDispatchTask(this, 1);
    }

    public PreviewController(KeyEvent keyEvent, UserActionService.KeyEventFrom keyEventFrom, PluginManagerInterface pluginManager, UserActionExecutor userActionExecutor, PlatformService platformService) {
        // This constructor shows the preview through ShowDispatchTask opcode 1 as well.
        this.delayShowTask = new ShowDispatchTask(this, 1);
        this.keyEvent = keyEvent;
        this.keyEventFrom = keyEventFrom;
        this.pluginManager = pluginManager;
        this.userActionExecutor = userActionExecutor;
        this.platformService = platformService;
    }

    /**
     * Sets the flag directly on the caller's thread, with no hop to the device thread.
     */
    public static void applyPreviewEnabled(PreviewController controller, boolean enabled) {
        controller.previewEnabled = enabled;
    }

    public static void showSurfacePreview(PreviewController controller) {
        // Cleared first, so a cancel that comes after the reveal finds nothing pending and does
        // nothing.
        controller.delayShowing = false;
        Log log = Log.begin("I0", "show surface preview");
        View view = controller.previewView;
        // Without a view nothing is shown, but the flag is still cleared and the timing log still
        // ends.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        log.end();
    }

    public static void delayShowPreview(PreviewController controller) {
        // Without a view nothing is hidden or scheduled, and delayShowing stays false, so a later
        // cancel is a no-op.
        if (controller.previewView != null) {
            Log.debug("I0", "do delayShowPreview");
            controller.previewView.setVisibility(View.GONE);
            controller.delayShowing = true;
            // Posted on the view itself. Called at t=0, the view turns visible at about t=350 ms
            // unless a cancel removes the task first.
            controller.previewView.postDelayed(controller.delayShowTask, 350L);
        }
    }

    public static void cancelDelayShowPreview(PreviewController controller) {
        // Acts only while a reveal is pending. Otherwise the view's visibility is left as it is.
        if (controller.previewView != null && controller.delayShowing) {
            Log.debug("I0", "do cancelDelayShowPreview");
            controller.previewView.removeCallbacks(controller.delayShowTask);
            controller.previewView.setVisibility(View.VISIBLE);
            controller.delayShowing = false;
        }
    }

    /**
     * Whether the current mode is taking a picture: its capture flow is still processing a
     * capture.
     *
     * @return true while a capture is being processed
     */
    public final boolean isDoTakePicture() {
        // A null plugin manager, current mode or mode plugin yields false without touching the
        // rest of the chain.
        ModePluginWrap currentMode = pluginManager == null ? null : pluginManager.getCurrentMode();
        if (currentMode == null || currentMode.getModePlugin() == null) {
            return false;
        }
        Mode mode = currentMode.getModePlugin().getMode();
        Mode.CaptureFlow captureFlow = mode == null ? null : mode.getCaptureFlow();
        // A null mode, a null flow, or a flow that is not a BaseFlow is reported as not capturing.
        return captureFlow instanceof BaseFlow && ((BaseFlow) captureFlow).isInCaptureProcessing();
    }

    public final CameraController getCameraController() {
        return this.cameraController;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final int getState() {
        return this.state;
    }

    public final KeyEvent getKeyEvent() {
        return this.keyEvent;
    }

    public final UserActionService.KeyEventFrom getKeyEventFrom() {
        return this.keyEventFrom;
    }

    public final PlatformService getPlatformService() {
        return this.platformService;
    }

    public final View getPreviewView() {
        return this.previewView;
    }

    public final Handler getUiHandler() {
        return this.uiHandler;
    }

    public final UserActionExecutor getUserActionExecutor() {
        return this.userActionExecutor;
    }

    public final boolean isPreviewEnabled() {
        return this.previewEnabled;
    }

    public final void setCameraController(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final void setState(int i) {
        this.state = i;
    }

    public final void setPluginManager(PluginManagerInterface pluginManagerInterface) {
        this.pluginManager = pluginManagerInterface;
    }

    public final void setPreviewView(View view) {
        this.previewView = view;
    }

    public final void updatePreviewEnabled(boolean newPreviewEnabled) {
        CameraController controllerCameraController = this.cameraController;
        // Only a CameraService offers a device-thread handler. When one exists, the update is
        // posted there and the method returns at once.
        if (controllerCameraController instanceof CameraService) {
            Handler handlerDeviceThreadHandler = ((CameraService) controllerCameraController).getDeviceThreadHandler();
            if (handlerDeviceThreadHandler != null) {
                // The field is not written here, so isPreviewEnabled may report the old value
                // until the posted task runs.
                handlerDeviceThreadHandler.post(new DispatchRunnable(this, newPreviewEnabled, 0));
                return;
            }
        }
        // The fallback when there is no CameraService or its handler is null: the flag is set
        // immediately on the caller's thread.
        this.previewEnabled = newPreviewEnabled;
    }

    public final void setUiHandler(Handler handler) {
        this.uiHandler = handler;
    }
}
