/*
 * Gathers the camera activity's work for resume, pause, destroy, new intents, keys, touches,
 * surfaces and mode switches into one helper, whose public methods the activity calls from its own
 * handlers. Several methods work in pairs and need the same arguments and the same helper instance
 * on both sides: addCallbackInResume and removeCallbackInPause, registerCallbacks and
 * unregisterCallbacks, addCollaborateListener and onDestroyTasksAfterSuper, preStartGallery and
 * stopGallery, and the resume and pause torch tasks. Each instance keeps its own state: the
 * shutter pointer mask for touch filtering, the saved flashlight setting, the pending surface
 * refresh task, the collaboration observer and the gallery binding flag. The preview surface is
 * rebuilt by setting it GONE and then VISIBLE. This happens either at once or through a task
 * reposted on the UI handler until the root view gains window focus.
 */
package com.huawei.camera.controller;

import outline.helper.log.util.LogHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.external.controller.HwRecommendedClientManager;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.GimbalSdkService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.controller.CaptureAvailableChecker;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.controller.LowBatteryController;
import com.huawei.camera2.controller.LowTempController;
import com.huawei.camera2.controller.MsdpFlatStateController;
import com.huawei.camera2.controller.UserInteractionController;
import com.huawei.camera2.controller.postprocessstorage.PostProcessStorageHelper;
import com.huawei.camera2.function.bdreporter.ReporterExtension;
import com.huawei.camera2.function.focus.ui.FocusIndicator;
import com.huawei.camera2.impl.cameraservice.utils.CameraDeviceUtil;
import com.huawei.camera2.plugin.CameraPluginInstallListener;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.HwResourceExtModel;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.ui.page.PageSwitcher;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.FooterBarArea;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.uiservice.container.TipScreenArea;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ImageUtils;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.MemoryScene;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.util.MotionEventUtil;
import com.huawei.util.ShortcutUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import app.camera.plugins.ModePluginManager;
import app.environment.CameraEnvironmentImpl;

/**
 * Instances hold mutable per-activity state, so the activity must keep using one instance; removal
 * calls only undo what this same instance registered. The gallery connection is static and shared
 * by all instances.
 */
public class CameraApi2ModuleHelper {
    /**
     * Equals the "coordination_create_mode" value that CollaborateStateObserver treats as
     * collaboration ended, although the observer compares against a literal 0.
     */
    public static final int EXIT_COLLABORATION_MODE = 0;
    public static final String GALLERY_IN_OUT_RECEIVER_DEVICE = "device";
    /**
     * Has the same value as the literal limit in SurfaceUpdateRunnable.run, where a retry count
     * above 50 forces the surface refresh.
     */
    public static final int MAX_TRY_TIME = 50;
    public static final int ONE_MILLISECOND_IN_MICRO = 1000;
    public static final int ONE_SECOND_IN_MILLI = 1000;
    /**
     * Has the same value as the delay postShowPreview waits before showing the hidden preview
     * again.
     */
    public static final int PAD_PREVIEW_DISPLAY_DELAY = 350;
    /**
     * Has the same value as the pause prepareCamera sleeps between its two prepare attempts.
     */
    public static final int PREPARE_CAMERA_RETRY_DELAY_TIME = 100;
    public static final int RESUME_PAUSE_INTERNAL_WHEN_SCREEN_LOCKED = 300;
    public static final int SENSOR_DEFAULT_SAMPLE_RATE_IN_US = 10000;
    /**
     * Has the same value as the delay, in milliseconds, that postSurfaceUpdateTask uses between
     * surface refresh attempts.
     */
    public static final int TRY_INTERVAL = 10;
    private static final String TAG = CameraApi2ModuleHelper.class.getSimpleName();
    /**
     * Positive-button listener for showGuideDialog; it only cancels the dialog.
     */
    private static DialogInterface.OnClickListener alertDialogBuilderListener = (dialog, which) -> dialog.cancel();
    /**
     * Kept in a field so that removeCallbackInPause passes the very object addCallbackInResume
     * registered. Only dual-camera changes reach the application. The begin notice goes out before
     * the change, and the end notice when the first preview frame after the restart arrives.
     * onPostChangeResolution does nothing.
     */
    private final ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public void onPreChangeResolution(String debugTitle, boolean isDualCamChange) {
            Context applicationContext;
            if (isDualCamChange && (applicationContext = AppUtil.getApplicationContext()) != null && (applicationContext instanceof CameraApplication)) {
                ((CameraApplication) applicationContext).notifyResolutionChangeBegin();
            }
        }

        @Override
        public void onPostChangeResolution(String debugTitle, boolean isDualCamChange) {
        }

        @Override
        public void onRestartFirstPreviewArrived(boolean isDualCamChange) {
            Context applicationContext;
            if (isDualCamChange && (applicationContext = AppUtil.getApplicationContext()) != null && (applicationContext instanceof CameraApplication)) {
                ((CameraApplication) applicationContext).notifyResolutionChangeEnd();
            }
        }
    };
    /**
     * Settings.Global key watched by CollaborateStateObserver; every use checks it for null before
     * use.
     */
    private final Uri collaborationCreateModeUri = Settings.Global.getUriFor("coordination_create_mode");
    /**
     * Static, so all helper instances share one connection object. Its callbacks only log; whether
     * the service is bound is tracked separately in isBindService.
     */
    private static ServiceConnection galleryConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.debug(CameraApi2ModuleHelper.TAG, "galleryConn onServiceConnected.");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.debug(CameraApi2ModuleHelper.TAG, "galleryConn onServiceDisconnected");
        }
    };
    /**
     * Holds the result of bindService from preStartGallery, so the gallery service is bound at
     * most once until unBindGalleryConnService clears it.
     */
    private boolean isBindService = false;
    /**
     * Set by disableTorch and cleared by enableTorch. Together with flashLightStatus it lets the
     * pause task restore the flashlight setting saved by the resume task. Both fields are touched
     * only inside tasks queued on the time-consuming executor.
     */
    private boolean isTorchDisabled = false;
    private int flashLightStatus = 0;
    /**
     * Bit mask of pointer ids that pressed the shutter button, bit n for pointer id n; zero when
     * no such pointer is down.
     */
    private int shutterPointId = 0;
    /**
     * Last posted surface refresh task, kept so postSurfaceUpdateTask can remove it before posting
     * a new one.
     */
    private SurfaceUpdateRunnable surfaceUpdateRunnable = null;
    /**
     * Created on the first addCollaborateListener call and reused after that;
     * onDestroyTasksAfterSuper unregisters it.
     */
    private CollaborateStateObserver collaborateStateObserver = null;

    /**
     * Mirrors the collaboration setting to the tip area button. The activity and UI service stay
     * those passed when the observer was first built, even on later registrations.
     */
    private class CollaborateStateObserver extends ContentObserver {
        Activity activity;
        UiServiceImpl uiService;

        CollaborateStateObserver(Handler handler, Activity renderActivity, UiServiceImpl service) {
            super(handler);
            this.activity = renderActivity;
            this.uiService = service;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // The observer is registered with descendants included, so other URIs may arrive; only
            // the collaboration key is handled, and a missing key reads as 0.
            if (CameraApi2ModuleHelper.this.collaborationCreateModeUri != null && CameraApi2ModuleHelper.this.collaborationCreateModeUri.equals(uri)) {
                int result = Settings.Global.getInt(this.activity.getContentResolver(), "coordination_create_mode", 0);
                String tag = CameraApi2ModuleHelper.TAG;
                LogHelper.debugWithInt("onChange:", result, tag);
                // Zero means collaboration has ended, so the entering-or-exiting flag is cleared.
                // Any value, zero included, is then passed on to the tip area button.
                if (result == 0) {
                    Log.debug(tag, "onChange: setIsEnteringOrExitingCollaborate");
                    AppUtil.setIsEnteringOrExitingCollaborate(false);
                }
                Container container = this.uiService.getUiLayoutManager().getContainer(Location.TIP_AREA);
                if (container instanceof TipScreenArea) {
                    ((TipScreenArea) container).updateCollaborateButtonStatus(result, false);
                }
            }
        }
    }

    /**
     * Waits for the root view to get window focus before recreating the preview surface,
     * retrying a limited number of times.
     */
    private class SurfaceUpdateRunnable implements Runnable {
        SurfaceAndEventParameter parameter;
        /**
         * Copied from the parameter at construction, so each posted task carries its own attempt
         * count.
         */
        int tryTime;

        SurfaceUpdateRunnable(SurfaceAndEventParameter argument) {
            this.parameter = argument;
            this.tryTime = argument.getCurrentTryTime();
        }

        @Override
        public void run() {
            Log.debug(CameraApi2ModuleHelper.TAG, "Run  SurfaceUpdateRunnable");
            // Once the activity is paused the retry chain ends here, and no further task is
            // posted.
            if (this.parameter.isPaused()) {
                Log.debug(CameraApi2ModuleHelper.TAG, "Is post,finish SurfaceUpdateRunnable");
                return;
            }
            boolean isRootViewValid = this.parameter.getContent().hasWindowFocus();
            String tag = CameraApi2ModuleHelper.TAG;
            LogHelper.debugWithBoolean("isRootViewValid = ", isRootViewValid, tag);
            // Trace: refreshSurfaceDelayed starts at 0. Each run without focus stores tryTime + 1
            // and reposts after 10 ms, so the run holding 51 forces the refresh. That is 52 runs
            // and at least 510 ms after the first one.
            if (isRootViewValid || this.tryTime > 50) {
                // Makes the controller ignore the destroy request caused by setting the preview to
                // GONE. The flag is turned back off right after the preview is VISIBLE again, so
                // later real destroys are handled normally.
                this.parameter.getCameraController().onIgnoreDestroySurfaceRequest(true);
                Log.debug(CameraApi2ModuleHelper.TAG, "Destroy surface through set View.GONE");
                this.parameter.getPreview().setVisibility(View.GONE);
                Log.debug(CameraApi2ModuleHelper.TAG, "Create surface through set View.VISIBLE");
                this.parameter.getPreview().setVisibility(View.VISIBLE);
                this.parameter.getCameraController().onIgnoreDestroySurfaceRequest(false);
                return;
            }
            tag = CameraApi2ModuleHelper.TAG;
            LogHelper.appendIntAndDebug(LogHelper.newBuilder("Still not has window focus; Try again, and currentTryTime = "), this.tryTime, tag);
            // The count is stored on the shared parameter object, and the next task reads it back
            // in its constructor.
            this.parameter.setCurrentTryTime(this.tryTime + 1);
            CameraApi2ModuleHelper.this.postSurfaceUpdateTask(this.parameter);
        }
    }

    /**
     * Clears the watch connection parameters always. It also clears the application's collaborate
     * listener when the activity and its application exist and the application is a
     * CameraApplication.
     */
    public void releaseParam(Activity activity) {
        WatchConnectServiceManager.getInstance().setParam(null, null, null);
        if (activity != null && activity.getApplication() != null) {
            Application app = activity.getApplication();
            if (app instanceof CameraApplication) {
                ((CameraApplication) app).setCollaborateListener(null);
            }
            Log.debug(TAG, "onResumeTasks: setCollaborateListener");
        }
    }

    /**
     * Registers this helper's resolution callback and the caller's action callback, skipping each
     * one whose service is missing. Undo with removeCallbackInPause, passing the same action
     * callback.
     */
    public void addCallbackInResume(PlatformService platformService, UserActionService.ActionCallback actionCallback) {
        if (platformService != null) {
            ResolutionService resolutionService = platformService.getService(ResolutionService.class);
            if (resolutionService != null) {
                resolutionService.addResolutionCallback(this.resolutionCallback);
            }
            UserActionService userActionService = platformService.getService(UserActionService.class);
            if (userActionService != null) {
                userActionService.addActionCallback(actionCallback);
            }
        }
    }

    /**
     * Removes exactly the two callbacks added in addCallbackInResume; a missing platform service
     * or sub-service makes the matching removal a no-op.
     */
    public void removeCallbackInPause(PlatformService platformService, UserActionService.ActionCallback actionCallback) {
        if (platformService != null) {
            ResolutionService resolutionService = platformService.getService(ResolutionService.class);
            if (resolutionService != null) {
                resolutionService.removeResolutionCallback(this.resolutionCallback);
            }
            UserActionService userActionService = platformService.getService(UserActionService.class);
            if (userActionService != null) {
                userActionService.removeActionCallback(actionCallback);
            }
        }
    }

    /**
     * Reports mode switches under adjusted names. A switch from UnderWaterMode to BurstMode is
     * reported with UnderWaterBurstMode as the target. A mode inside the dynamic story group is
     * reported as StoryMode on either side. Example: a story-group mode to PhotoMode is reported
     * as StoryMode to PhotoMode.
     */
    public void onSwitchModeBegin(@NonNull ModeSwitchService.ModeParam from, @NonNull ModeSwitchService.ModeParam to) {
        if ("com.huawei.camera2.mode.underwater.UnderWaterMode".equals(from.name) && "com.huawei.camera2.mode.burst.BurstMode".equals(to.name)) {
            ReporterExtension.ON_MODE_SWITCH_LISTENER.onSwitchModeBegin(from.name, "com.huawei.camera2.mode.underwater.UnderWaterBurstMode");
        } else {
            String fromModeName = from.name;
            String toModeName = to.name;
            DynamicModeGroup dynamicModeGroup = from.dynamicGroup;
            if (dynamicModeGroup != null && "DynamicStoryModeGroup".equals(dynamicModeGroup.getName())) {
                fromModeName = "com.huawei.camera2.mode.story.StoryMode";
            }
            DynamicModeGroup toGroup = to.dynamicGroup;
            if (toGroup != null && "DynamicStoryModeGroup".equals(toGroup.getName())) {
                toModeName = "com.huawei.camera2.mode.story.StoryMode";
            }
            ReporterExtension.ON_MODE_SWITCH_LISTENER.onSwitchModeBegin(fromModeName, toModeName);
        }
    }

    /**
     * Offers the back key to handlers in a fixed order and stops at the first that consumes it:
     * the user controller, the page switcher, the UI service, then the current mode. Returns false
     * when none of them consumes it.
     */
    public boolean onBackPressed(UserInteractionController userController, PlatformService platformService, PageSwitcher pageSwitcher, UiServiceImpl uiService, PluginManagerInterface pluginManager) {
        if (userController != null && userController.onBackPressed()) {
            Log.info(TAG, "do not dispatch back press key event if switching capture mode has not finished");
            return true;
        }
        Object object = null;
        if (platformService != null) {
            object = platformService.getService(UserActionService.class);
        }
        // The action service hears about the key only if it also implements ActionCallback. This
        // notice never counts as consuming the key, so the chain continues after it.
        if (object instanceof UserActionService.ActionCallback) {
            ((UserActionService.ActionCallback) object).onAction(UserActionService.UserAction.ACTION_PRESS_BACK_KEY, null);
        }
        if (pageSwitcher != null && pageSwitcher.onBackPressed()) {
            return true;
        }
        if (uiService != null && uiService.onBackPressed()) {
            return true;
        }
        // A null plugin manager or no current mode counts as not consumed.
        if (pluginManager == null || pluginManager.getCurrentMode() == null || !pluginManager.getCurrentMode().onBackPressed()) {
            return false;
        }
        return true;
    }

    /**
     * Returns true to swallow the event while all touch input is disabled. A down event is just
     * dropped. Any later event first has a cancel copy dispatched, so views tracking the gesture
     * end it. curEvent is recycled only when it differs from originalEvent, that is when it is a
     * derived copy; the original stays with the caller.
     */
    public boolean isAllEventDisabled(boolean isAllDisabled, Activity activity, MotionEvent curEvent, MotionEvent originalEvent) {
        if (curEvent == null || !isAllDisabled) {
            return false;
        }
        if (curEvent.getActionMasked() != MotionEvent.ACTION_DOWN) {
            handleOtherEvent(curEvent, activity);
        }
        if (curEvent != originalEvent) {
            curEvent.recycle();
        }
        return true;
    }

    private void handleOtherEvent(MotionEvent curEvent, Activity activity) {
        // Works on a copy so the caller's event keeps its own action; 3 is
        // MotionEvent.ACTION_CANCEL. The copy is recycled right after dispatch; non-CameraActivity
        // hosts get no dispatch.
        MotionEvent cancel = MotionEvent.obtain(curEvent);
        cancel.setAction(3);
        if (activity instanceof CameraActivity) {
            ((CameraActivity) activity).superDispatchTouchEvent(cancel);
        }
        cancel.recycle();
    }

    /**
     * With isUsedNew, the event goes to the activity's super dispatch and that result is returned;
     * a host that is not a CameraActivity returns false without recycling. Without it, a non-down
     * event is turned into a cancel and false is returned. A derived event is recycled on both
     * dispatch paths.
     */
    public boolean isNewEventEnabled(boolean isUsedNew, Activity activity, MotionEvent curEvent, MotionEvent originalEvent) {
        if (curEvent == null) {
            return false;
        }
        if (isUsedNew) {
            if (!(activity instanceof CameraActivity)) {
                return false;
            }
            boolean consumed = ((CameraActivity) activity).superDispatchTouchEvent(curEvent);
            if (curEvent != originalEvent) {
                curEvent.recycle();
            }
            return consumed;
        }
        if (!MotionEventUtil.isDownEvent(curEvent)) {
            handleOtherEvent(curEvent, activity);
        }
        if (curEvent != originalEvent) {
            curEvent.recycle();
        }
        return false;
    }

    /**
     * Keeps other fingers from reaching the UI while a finger holds the shutter button. Returns
     * the event as is, a split event carrying only the shutter pointer, or null to drop it. A null
     * view or a fully transparent view passes every event through and leaves the mask untouched.
     */
    public MotionEvent filterNonShutterPointWhenShutterPointDown(MotionEvent event, View view, ShutterButton shutterButton) {
        if (event == null) {
            return null;
        }
        if (view == null || MathUtil.floatEqual(view.getAlpha(), 0.0f)) {
            return event;
        }
        int eventAction = event.getActionMasked();
        // Bit mask of pointer ids that went down on the shutter button.
        int totalPointerIdMask = this.shutterPointId;
        if (eventAction == MotionEvent.ACTION_DOWN) {
            if (MotionEventUtil.isEventInView(event, shutterButton)) {
                Log.debug(TAG, Log.Domain.OPS, "ACTION_DOWN in ShutterButton");
                // A new gesture resets the mask to the first pointer alone; for example, pointer
                // id 0 gives mask 1. A down outside the button sets 0, so that gesture is not
                // filtered.
                totalPointerIdMask = 1 << event.getPointerId(event.getActionIndex());
                this.shutterPointId = totalPointerIdMask;
            } else {
                totalPointerIdMask = 0;
                this.shutterPointId = 0;
            }
        } else if (eventAction == MotionEvent.ACTION_POINTER_DOWN) {
            // A later finger becomes the shutter pointer only when none is held. Otherwise it
            // joins no mask and its events are filtered out.
            if (MotionEventUtil.isEventInView(event, shutterButton) && this.shutterPointId == 0) {
                Log.debug(TAG, Log.Domain.OPS, "ACTION_POINTER_DOWN in ShutterButton");
                totalPointerIdMask = 1 << event.getPointerId(event.getActionIndex());
                this.shutterPointId = totalPointerIdMask;
            }
        } else if (eventAction == MotionEvent.ACTION_POINTER_UP) {
            // Clears only the lifted pointer's bit. Example: mask 0b10 with pointer id 1 lifted
            // gives 0, while lifting pointer id 0 leaves 0b10.
            this.shutterPointId = (~(1 << event.getPointerId(event.getActionIndex()))) & this.shutterPointId;
            Log.debug(TAG, Log.Domain.OPS, "Dispatch pointer up or action canceled.");
        } else if (eventAction != MotionEvent.ACTION_CANCEL && eventAction != MotionEvent.ACTION_UP) {
            Log.pass();
        } else {
            this.shutterPointId = 0;
        }
        // A zero mask means no finger is on the shutter, so nothing is filtered.
        if (totalPointerIdMask == 0) {
            return event;
        }
        int eventPointerIdMask = MotionEventUtil.getPointerIdBits(event);
        // Example: mask 0b01 and an event carrying pointers 0 and 1 (bits 0b11) give 0b01. That
        // differs from 0b11, so a split event with pointer 0 alone is returned. An event carrying
        // only pointer 1 (0b10) gives 0 and is dropped by returning null.
        int newEventPointerIdMask = eventPointerIdMask & totalPointerIdMask;
        if (newEventPointerIdMask == 0) {
            return null;
        }
        if (eventPointerIdMask == newEventPointerIdMask) {
            return event;
        }
        String tag = TAG;
        Log.debug(tag, Log.Domain.OPS, "Split new pointer id bits=" + newEventPointerIdMask);
        return MotionEventUtil.split(event, newEventPointerIdMask);
    }

    /**
     * Sorts key codes into three groups. Volume, camera, enter, headset hook, media play-pause,
     * record, play, pause, zoom in and out, and the numeric codes listed go to
     * onKeyEventByMediaOrZoom. Menu and the four d-pad keys are consumed without action. Every
     * other key returns false.
     */
    public boolean onKeyEventByKeyCode(int keyCode, SurfaceAndEventParameter par) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_CAMERA && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_HEADSETHOOK) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            }
            if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode != KeyEvent.KEYCODE_MEDIA_RECORD && keyCode != 702 && keyCode != 706 && keyCode != 717) {
                if (!(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)) {
                    if (!(keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT)) {
                        if (!(keyCode == 724 || keyCode == 725)) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_UP:
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    Log.info(TAG, "dpad key");
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    }
                }
            }
        }
        return onKeyEventByMediaOrZoom(keyCode, par);
    }

    private boolean onKeyEventByMediaOrZoom(int keyCode, SurfaceAndEventParameter par) {
        // With no parameter or no key event the key is still reported as consumed.
        if (par == null || par.getEvent() == null) {
            return true;
        }
        // Volume keys return false while ArUtil.isArModeHasMusic holds, so the key is not consumed
        // here. Every other routed key goes on to the barrier check.
        if (!ArUtil.isArModeHasMusic(par.getPluginManager()) || !(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            String tag = TAG;
            Log.info(tag, "KeyCode = " + keyCode);
            // An active shutter barrier for key events blocks the action and reports the key as
            // not consumed.
            if (par.getUserActionExecutor().hasBarrier(UserActionBarrier.Type.KEY_EVENT_SHUTTER)) {
                LogHelper.infoWithInt("Barrier shutter by key event, keycode = ", keyCode, tag);
                return false;
            }
            Object userActionService = par.getPlatformService().getService(UserActionService.class);
            // If the action service does not take key events, the key is still reported as
            // consumed.
            if (!(userActionService instanceof UserActionService.KeyEventCallback)) {
                return true;
            }
            ((UserActionService.KeyEventCallback) userActionService).onKeyEvent(par.getEvent(), par.getKeyEventFrom());
            return true;
        }
        Log.info(TAG, "media key");
        return false;
    }

    /**
     * Keeps the black screen off while a finger is down: a down event disables it and an end event
     * enables it again. Other events and a null service change nothing.
     */
    public void handleBlackScreenEvent(MotionEvent event, BlackScreenService blackScreenService) {
        if (blackScreenService != null) {
            if (MotionEventUtil.isDownEvent(event)) {
                blackScreenService.disableBlackScreen();
            } else if (MotionEventUtil.isEndEvent(event)) {
                blackScreenService.enableBlackScreen();
            } else {
                Log.info(TAG, "do nothing for handling black screen event");
            }
        }
    }

    /**
     * Returns null for a null controller, otherwise the controller's characteristics. If the first
     * prepare returns null, the method refreshes the camera ability and saves the default camera
     * id for the entry type. It then blocks the calling thread for 100 ms and tries exactly once
     * more. That second result, null included, is returned.
     */
    public SilentCameraCharacteristics prepareCamera(CameraController cameraController, Activity activity) {
        if (cameraController == null) {
            return null;
        }
        SilentCameraCharacteristics characteristics = cameraController.prepareCamera();
        if (characteristics == null) {
            Log.debug(TAG, "cameraController not prepare, update.");
            HwCameraAdapterWrap.updateHwCameraAbility(activity);
            PreferencesUtil.writePersistCameraId(ActivityUtil.getCameraEntryType(activity), HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId(), false);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt only ends the wait early; the second prepare attempt still runs.
                com.huawei.camera2.impl.cameraservice.utils.Log.error(TAG, LogHelper.newBuilder("sleep failed: ").append(e.getCause()).toString());
            }
            characteristics = cameraController.prepareCamera();
        }
        return characteristics;
    }

    /**
     * Acts only when the plugin manager is a ModePluginManager. The mode configuration is
     * refreshed before the entries are cleared and the available modes rebuilt. After that come
     * shortcuts and deep link data, and finally the activity's re-entry and fold state.
     */
    public void onCameraAbilityUpdated(@NonNull PluginManagerInterface pluginManagerInterface, @NonNull Activity activity, @NonNull MainViewPage mainViewPage, boolean isFoldShowfliptip) {
        if (pluginManagerInterface instanceof ModePluginManager) {
            ((ModePluginManager) pluginManagerInterface).updateModeConfigurationChangedCameraAbility();
            pluginManagerInterface.clearModeEntries();
            pluginManagerInterface.availableModesChanged();
            ShortcutUtil.onCameraAbilityUpdated(activity);
            HwVoiceAssistantManager.instance().refreshDeepLinkData();
            if (activity instanceof CameraActivity) {
                CameraActivity renderActivity = (CameraActivity) activity;
                renderActivity.reEnterAfterPermissionGranted(new SafeIntent(renderActivity.getIntent()));
                setStateForFoldProduct(mainViewPage, isFoldShowfliptip);
            }
        }
    }

    /**
     * On fold display products it unregisters the collaboration observer when one exists, then
     * unregisters the plugin install receiver. Returns true only when the receiver was
     * unregistered, and false when the listener or the activity is null.
     */
    public boolean onDestroyTasksAfterSuper(Activity renderActivity, CameraPluginInstallListener cameraPluginInstallListener) {
        boolean observerStatus = false;
        // True here means the observer cannot or need not be unregistered.
        if (renderActivity == null || renderActivity.getContentResolver() == null || this.collaborateStateObserver == null) {
            observerStatus = true;
        }
        if (ProductTypeUtil.isFoldDispProduct() && !observerStatus) {
            renderActivity.getContentResolver().unregisterContentObserver(this.collaborateStateObserver);
        }
        if (cameraPluginInstallListener == null || renderActivity == null) {
            return false;
        }
        ActivityUtil.unregisterReceiver(renderActivity.getApplicationContext(), cameraPluginInstallListener);
        return true;
    }

    /**
     * Stores a start time in the environment bundle under "start-taken-time". It uses the
     * rapidStartTime extra when the intent says it came from rapid start and that value is
     * positive, and otherwise the current time. Example: isStartingFromRapid true with
     * rapidStartTime 0 falls back to now. A matching "command" extra marks the start as coming
     * from the watch.
     */
    public void onNewIntentTasks(SafeIntent safeIntent, CameraEnvironmentImpl cameraEnvironment) {
        if (safeIntent != null && cameraEnvironment != null) {
            long rapidStartTakenTime = 0;
            Bundle extras = cameraEnvironment.get(Bundle.class);
            if (safeIntent.getBooleanExtra("isStartingFromRapid", false)) {
                rapidStartTakenTime = safeIntent.getLongExtra("rapidStartTime", 0);
            }
            Bundle bundle = safeIntent.getExtras();
            if (bundle != null && "dorvotix".equalsIgnoreCase(bundle.getString("command"))) {
                WatchConnectServiceManager.getInstance().setStartFromHwWatch(true);
            }
            if (rapidStartTakenTime <= 0) {
                rapidStartTakenTime = System.currentTimeMillis();
            }
            extras.putLong("start-taken-time", rapidStartTakenTime);
        }
    }

    /**
     * Disconnects the gimbal and destroys the low battery, low temperature and camera controllers,
     * each only if present. It then clears the navigation bar visibility listener.
     */
    public void onDestroyTasksBeforeSuper(PlatformService platformService, LowBatteryController mLowBatteryController, LowTempController mLowTempController, CameraController mCameraController) {
        GimbalSdkService gimbalSdkService = null;
        if (platformService != null) {
            gimbalSdkService = platformService.getService(GimbalSdkService.class);
        }
        if (gimbalSdkService != null) {
            gimbalSdkService.disconnectGimbal();
        }
        if (mLowBatteryController != null) {
            mLowBatteryController.onDestroy();
        }
        if (mLowTempController != null) {
            mLowTempController.onDestroy();
        }
        if (mCameraController != null) {
            mCameraController.onDestroy();
        }
        ActivityUtil.setNavigationBarVisibilityListener(null);
    }

    /**
     * Adds the three models in this order, binds the manager to the environment when one is given,
     * and runs a first update before returning it.
     */
    public UiModelManager initUiModelManager(Context context, CameraEnvironmentImpl environment) {
        UiModelManager manager = new UiModelManager(context);
        manager.addModel(new HwResourceExtModel());
        manager.addModel(new HwResourceModel());
        manager.addModel(new BaseUiModel());
        if (environment != null) {
            environment.bind(UiModelManager.class, manager);
        }
        manager.update();
        return manager;
    }

    /**
     * Refreshes the models, then tells the main page and the footer bar about the first core
     * permission grant. Each step is skipped when its object is missing.
     */
    public void onCorePermissionsGranted(UiModelManager uiModelManager, MainViewPage mainViewPage, UiServiceImpl uiService) {
        Container container;
        if (uiModelManager != null) {
            uiModelManager.update();
        }
        if (mainViewPage != null) {
            mainViewPage.onCorePermissionFirstGranted();
        }
        if (uiService != null && (container = uiService.getUiLayoutManager().getContainer(Location.FOOTER_BAR)) != null && (container instanceof FooterBarArea)) {
            ((FooterBarArea) container).onCorePermissionFirstGranted();
        }
    }

    /**
     * Registers only on fold display products. The observer is built once, from the first
     * activity, handler and UI service given. Later calls reuse that observer and register it
     * again.
     */
    public void addCollaborateListener(Activity activity, Handler handler, UiServiceImpl uiService) {
        if (ProductTypeUtil.isFoldDispProduct()) {
            if (this.collaborateStateObserver == null) {
                this.collaborateStateObserver = new CollaborateStateObserver(handler, activity, uiService);
            }
            if (activity != null && activity.getContentResolver() != null && this.collaborationCreateModeUri != null) {
                activity.getContentResolver().registerContentObserver(this.collaborationCreateModeUri, true, this.collaborateStateObserver);
                Log.debug(TAG, "onResumeTasks: registerContentObserver");
            }
        }
    }

    /**
     * Saves the current flashlight setting, with 0 when it is missing, then writes -1 while the
     * camera is in use. The isTorchDisabled guard stops a second call from saving -1 over the real
     * value. The flag is set even when the write is refused.
     */
    private void disableTorch(Activity activity) {
        if (!this.isTorchDisabled && activity != null) {
            this.flashLightStatus = Settings.Global.getInt(activity.getContentResolver(), "flashlight_current_state", 0);
            try {
                Settings.Global.putInt(activity.getContentResolver(), "flashlight_current_state", -1);
            } catch (SecurityException e) {
                Log.error(TAG, "Settings SecurityException");
            }
            this.isTorchDisabled = true;
        }
    }

    private void enableTorch(Activity activity) {
        // A saved value of -1 would be the camera's own marker, so 0 is restored instead.
        // isTorchDisabled is reset here, so the next resume saves and disables the flashlight again.
        if (this.isTorchDisabled) {
            if (this.flashLightStatus == -1) {
                this.flashLightStatus = 0;
            }
            try {
                Settings.Global.putInt(activity.getContentResolver(), "flashlight_current_state", this.flashLightStatus);
            } catch (SecurityException e) {
                Log.error(TAG, "Settings SecurityException");
            }
            this.isTorchDisabled = false;
        }
    }

    /**
     * Queues on the time-consuming executor: the flashlight setting is restored first. Then the
     * current mode switch bitmap is saved to "modeBlurAnimation.bitmap", the file
     * generatePreviewBitmap reads back.
     */
    public void executePauseAsyncTask(Activity activity) {
        HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.execute(() -> {
            Log enableTorch = Log.begin(TAG, "enableTorch");
            long writeDbStartTime = System.currentTimeMillis();
            enableTorch(activity);
            Log.info(TAG, LogHelper.newBuilder("onPause write database cost : ").append(System.currentTimeMillis() - writeDbStartTime).toString());
            enableTorch.end();
            Log saveBlur = Log.begin(TAG, "saveBlurBitmap");
            ImageUtils.saveBitmapFile(ImageUtils.getModeSwitchBitmap(), "modeBlurAnimation.bitmap");
            saveBlur.end();
        });
    }

    /**
     * Queues on the same executor as the pause task, so the torch save and restore run as tasks of
     * one queue. Post-process storage is initialized unless a mode switch is in progress. Then the
     * flashlight is disabled and the flat state controller resumed.
     */
    public void executeResumeAsyncTask(boolean isModeSwitching, Activity activity, MsdpFlatStateController msdpFlatStateController) {
        HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.execute(() -> {
            if (!isModeSwitching && activity != null) {
                Log initPostStorage = Log.begin(TAG, "initPostStorageForApi2");
                PostProcessStorageHelper.initialize(activity.getApplicationContext());
                initPostStorage.end();
            }
            long writeDbStartTime = System.currentTimeMillis();
            Log disableTorch = Log.begin(TAG, "disableTorch");
            disableTorch(activity);
            disableTorch.end();
            Log.info(TAG, LogHelper.newBuilder("onResume write database cost : ").append(System.currentTimeMillis() - writeDbStartTime).toString());
            if (msdpFlatStateController != null) {
                msdpFlatStateController.onResume();
            }
        });
    }

    /**
     * Acts only when both LandscapeUtil.isMainViewRotate90Acw and ActivityUtil.isScreenOffOn hold.
     * The preview is hidden, and the parameter's show task is posted 350 ms later.
     */
    private void postShowPreview(SurfaceAndEventParameter parameter) {
        if (parameter != null && parameter.getPreview() != null && LandscapeUtil.isMainViewRotate90Acw() && ActivityUtil.isScreenOffOn()) {
            parameter.getPreview().setVisibility(View.GONE);
            parameter.getPreview().postDelayed(parameter.getPreviewShow(), 350);
        }
    }

    /**
     * Recreates the preview surface on resume if it already exists.
     *
     * @return false if the surface has not been created yet
     */
    private boolean destroySurfaceIfNeededOnResume(SurfaceAndEventParameter parameter) {
        // A null parameter, or a preview that is not a SurfaceView, counts as created, so
        // handleWarmStart posts no delayed show.
        if (parameter == null || !(parameter.getPreview() instanceof SurfaceView)) {
            return true;
        }
        Log log = Log.begin(TAG, "destroySurfaceIfNeededOnResume");
        try {
            // Reads the surface state through a reflective static call on
            // android.view.SurfaceViewEx. Any reflection failure is logged and the method returns
            // true. A result that is not a Boolean also returns true without touching the preview.
            Object result = Class.forName("android.view.SurfaceViewEx").getDeclaredMethod("isSurfaceCreated", SurfaceView.class).invoke(null, parameter.getPreview());
            if (result instanceof Boolean) {
                boolean surfaceCreated = ((Boolean) result).booleanValue();
                String tag = TAG;
                Log.debug(tag, "surfaceCreated = " + surfaceCreated);
                if (!surfaceCreated) {
                    log.end();
                    return false;
                } else if (CameraDeviceUtil.isMtkPlatform() && CustomConfigurationUtil.isHuaweiProduct()) {
                    refreshSurfaceDelayed(parameter);
                } else {
                    Log.debug(tag, "destroySurfaceOnResume");
                    parameter.getPreview().setVisibility(View.GONE);
                    Log.debug(tag, "createSurfaceOnResume");
                    parameter.getPreview().setVisibility(View.VISIBLE);
                }
            }
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "Class not found exception");
        } catch (NoSuchMethodException e2) {
            Log.error(TAG, "No such method exception");
        } catch (InvocationTargetException e3) {
            Log.error(TAG, "Invocation target exception");
        } catch (IllegalAccessException e4) {
            Log.error(TAG, "Illegal access exception");
        }
        log.end();
        return true;
    }

    /**
     * Recreates the surface at once when the root view has window focus. Otherwise it tells the
     * controller the surface is gone and starts the retry chain from attempt 0.
     */
    private void refreshSurfaceDelayed(SurfaceAndEventParameter parameter) {
        boolean isRootViewValid = parameter.getContent().hasWindowFocus();
        String tag = TAG;
        LogHelper.debugWithBoolean("isRootViewValid = ", isRootViewValid, tag);
        if (isRootViewValid) {
            Log.debug(tag, "destroySurfaceOnResume");
            parameter.getPreview().setVisibility(View.GONE);
            Log.debug(tag, "createSurfaceOnResume");
            parameter.getPreview().setVisibility(View.VISIBLE);
            return;
        }
        Log.debug(tag, "refresh surface asynchronously");
        parameter.getCameraController().onSurfaceDestroyed();
        parameter.setCurrentTryTime(0);
        postSurfaceUpdateTask(parameter);
    }

    /**
     * Keeps at most one refresh task pending: the previous one is removed before the new one is
     * posted 10 ms later. Without a UI handler nothing is posted and the chain stops.
     */
    private void postSurfaceUpdateTask(SurfaceAndEventParameter parameter) {
        if (parameter.getUiUpdateHandler() != null) {
            parameter.getUiUpdateHandler().removeCallbacks(this.surfaceUpdateRunnable);
            this.surfaceUpdateRunnable = new SurfaceUpdateRunnable(parameter);
            parameter.getUiUpdateHandler().postDelayed(this.surfaceUpdateRunnable, 10);
        }
    }

    /**
     * Skips silently when the platform service or the mode switch service is missing;
     * unregisterFirstFrameDrawCallback mirrors this.
     */
    private void registerFirstFrameDrawCallback(PlatformService platformService, ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback2) {
        if (platformService != null) {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                modeSwitchService.addModeSwitchCallback2(modeSwitchCallback2);
            }
        }
    }

    private void unregisterFirstFrameDrawCallback(PlatformService platformService, ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback2) {
        if (platformService != null) {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                modeSwitchService.removeModeSwitchCallback2(modeSwitchCallback2);
            }
        }
    }

    /**
     * The capture checker and the HwVoiceAssistantManager instance become mode switch listeners
     * only when both the service and the checker exist. The bus is set on the voice assistant
     * before it is added. The checker is then initialized with the user action service.
     */
    public void registerCallbacks(PlatformService platformService, ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback2, CaptureAvailableChecker captureAvailableChecker, Bus bus) {
        registerFirstFrameDrawCallback(platformService, modeSwitchCallback2);
        if (platformService != null) {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null && captureAvailableChecker != null) {
                modeSwitchService.addModeSwitchCallback(captureAvailableChecker);
                HwVoiceAssistantManager.instance().setBus(bus);
                modeSwitchService.addModeSwitchCallback(HwVoiceAssistantManager.instance());
            }
        }
        if (!(platformService == null || captureAvailableChecker == null)) {
            captureAvailableChecker.init(platformService.getService(UserActionService.class));
        }
    }

    /**
     * Removes what registerCallbacks added. The checker and voice assistant removals run whenever
     * the mode switch service exists, whether or not the checker is null.
     */
    public void unregisterCallbacks(PlatformService platformService, ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback2, CaptureAvailableChecker captureAvailableChecker) {
        unregisterFirstFrameDrawCallback(platformService, modeSwitchCallback2);
        if (platformService != null) {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                modeSwitchService.removeModeSwitchCallback(captureAvailableChecker);
                modeSwitchService.removeModeSwitchCallback(HwVoiceAssistantManager.instance());
            }
        }
    }

    /**
     * For the store show intent action, and only while AppUtil.isStoreShowSupport holds, opens the
     * settings menu on the main thread. It then clears that flag, so later intents with the same
     * action do nothing.
     */
    public void slideToSettingPageFromIntent(SafeIntent safeIntent, final UiServiceImpl uiService) {
        if (safeIntent != null && uiService != null) {
            String action = safeIntent.getAction();
            if (action != null && action.equals("com.huawei.camera.store.show.SETTING_PAGE") && AppUtil.isStoreShowSupport()) {
                HandlerThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.debug(CameraApi2ModuleHelper.TAG, "slide to the setting page");
                        uiService.showSettingMenu();
                        AppUtil.setIsStoreShowSupport(false);
                    }
                });
            }
        }
    }

    /**
     * Passes the watch surface to the camera service from the environment, null included; only a
     * null environment stops the call.
     */
    public void registerSurface(CameraEnvironmentImpl cameraEnvironment) {
        Surface surface = WatchConnectServiceManager.getInstance().getWatchSurface();
        String tag = TAG;
        Log.debug(tag, "registerSurface begin" + surface);
        if (cameraEnvironment == null) {
            Log.error(tag, "registerSurface: cameraEnvironment is null!");
            return;
        }
        if (surface != null) {
            Log.debug(tag, "registerSurface: isHasSurfaceRegistered true!");
        }
        cameraEnvironment.get(CameraService.class).registerSurface(surface);
        Log.debug(tag, "registerSurface end ");
    }

    /**
     * Acts only for a warm start mode change. When the surface is not yet created, the preview is
     * hidden and shown again later. The start flags are then set and the plugin manager told about
     * the warm start.
     */
    public void handleWarmStart(boolean isModeChangeFromWarmStart, SurfaceAndEventParameter par) {
        if (!isModeChangeFromWarmStart) {
            return;
        }
        if (!destroySurfaceIfNeededOnResume(par)) {
            postShowPreview(par);
        }
        CameraScene.setCameraStartFlag();
        MemoryScene.setCameraStartFlag();
        if (par != null) {
            par.getPluginManager().setModeChangeFromWarmStart();
        }
    }

    /**
     * Forces a new capture session only when the controller is also a CameraService and the switch
     * matches one case. The cases are a pair accepted by handleCreateSessionFlag, ProPhotoMode to
     * PhotoMode or back, or leaving DistributedPhotoMode.
     */
    public void handleCreateSession(String targetMode, String currentMode, CameraController cameraController) {
        if (cameraController instanceof CameraService) {
            if (handleCreateSessionFlag(targetMode, currentMode)) {
                ((CameraService) cameraController).forceCreateSession();
            } else if (isProPhotoModeAndNormalPhoto(targetMode, currentMode)) {
                ((CameraService) cameraController).forceCreateSession();
            } else if (isNormalPhotoAndProPhotoMode(targetMode, currentMode)) {
                ((CameraService) cameraController).forceCreateSession();
            } else if ("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode".equals(currentMode)) {
                ((CameraService) cameraController).forceCreateSession();
            } else {
                Log.pass();
            }
        }
    }

    // Mode switches between these modes need a new capture session.
    private boolean handleCreateSessionFlag(String targetMode, String currentMode) {
        if (("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(targetMode) || "com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode".equals(targetMode)) && "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(currentMode)) {
            return true;
        }
        if ("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(targetMode) && ("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(currentMode) || "com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode".equals(currentMode))) {
            return true;
        }
        if (("com.huawei.camera2.mode.beauty.BeautyMode".equals(targetMode) || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(targetMode)) && "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode".equals(currentMode)) {
            return true;
        }
        if ("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode".equals(targetMode) && ("com.huawei.camera2.mode.beauty.BeautyMode".equals(currentMode) || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(currentMode))) {
            return true;
        }
        if ("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode".equals(targetMode) && "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(currentMode)) {
            return true;
        }
        if (("com.huawei.camera2.mode.beauty.BeautyMode".equals(targetMode) || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(targetMode)) && "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(currentMode)) {
            return true;
        }
        if ("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode".equals(targetMode) && ("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(currentMode) || "com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode".equals(currentMode))) {
            return true;
        }
        if ("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(targetMode) && "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode".equals(currentMode)) {
            return true;
        }
        if ("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(targetMode) && ("com.huawei.camera2.mode.beauty.BeautyMode".equals(currentMode) || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(currentMode))) {
            return true;
        }
        // Any non-null target leaving one of these modes needs a new session. For these current
        // modes this also covers the specific pairs checked above.
        if (targetMode != null && ("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(currentMode) || "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode".equals(currentMode) || "com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode".equals(currentMode) || "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(currentMode) || "com.huawei.camera2.mode.beauty.BeautyMode".equals(currentMode) || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(currentMode) || "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode".equals(currentMode))) {
            return true;
        }
        // Entering any of these modes needs a new session, and so does entering WhiteBlackMode
        // from anything but BurstMode.
        if ("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(targetMode) || "com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode".equals(targetMode) || "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(targetMode) || "com.huawei.camera2.mode.beauty.BeautyMode".equals(targetMode) || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(targetMode) || "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode".equals(targetMode) || ("com.huawei.camera2.mode.whiteblack.WhiteBlackMode".equals(targetMode) && !"com.huawei.camera2.mode.burst.BurstMode".equals(currentMode))) {
            return true;
        }
        // What remains: leaving WhiteBlackMode for anything but BurstMode returns true. Otherwise
        // only a switch into or out of SuperMacroMode returns true. Examples: WhiteBlackMode to
        // PhotoMode is true, WhiteBlackMode to BurstMode is false, PhotoMode to PhotoMode is
        // false. A null target from AperturePhotoMode is also false.
        if ("com.huawei.camera2.mode.burst.BurstMode".equals(targetMode) || !"com.huawei.camera2.mode.whiteblack.WhiteBlackMode".equals(currentMode)) {
            return "com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(targetMode) || "com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(currentMode);
        }
        return true;
    }

    private boolean isProPhotoModeAndNormalPhoto(String targetMode, String currentMode) {
        return "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(targetMode) && "com.huawei.camera2.mode.photo.PhotoMode".equals(currentMode);
    }

    private boolean isNormalPhotoAndProPhotoMode(String targetMode, String currentMode) {
        return "com.huawei.camera2.mode.photo.PhotoMode".equals(targetMode) && "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(currentMode);
    }

    /**
     * True only for the front camera in BeautyMode, on a product accepted by ProductTypeUtil, when
     * both the fold state and the display mode read 2.
     */
    private boolean isBackCameraRecommandNeeded(String modeName, PluginManagerInterface pluginManager) {
        boolean isFrontBeauty = "com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName) && pluginManager.isFrontCamera();
        boolean isTetonFullDisplay = ProductTypeUtil.isTetonProduct() && AppUtil.getFoldState() == 2 && AppUtil.getDisplayMode() == 2;
        return isFrontBeauty && isTetonFullDisplay;
    }

    /**
     * Sends the recommendation event only when that check holds; a null plugin manager skips it.
     */
    public void reportBackCameraRecommand(String modeName, PluginManagerInterface pluginManager) {
        if (pluginManager != null && isBackCameraRecommandNeeded(modeName, pluginManager)) {
            Log.debug(TAG, "report back camera recommand active");
            HwRecommendedClientManager.getInstance(AppUtil.getApplicationContext()).reportUserEvent("com.huawei.camera.intent.action.UseBackCameraRecommand");
        }
    }

    /**
     * Returns null when the page or its drawing cache is null. Otherwise it returns a bitmap built
     * from the cache before destroyDrawingCache runs.
     */
    public Bitmap generateBackgroundBitmap(MainViewPage page) {
        Bitmap drawingCache;
        if (page == null) {
            return null;
        }
        page.buildDrawingCache();
        Bitmap cache = page.getDrawingCache();
        if (cache != null) {
            drawingCache = Bitmap.createBitmap(cache);
        } else {
            drawingCache = null;
        }
        page.destroyDrawingCache();
        return drawingCache;
    }

    public void blurPreview(Bitmap bitmap, MainViewPage mainViewPage) {
        // Timing is logged even when the page is null and nothing is blurred.
        Log blurPreview = Log.begin(TAG, "blurPreview");
        if (mainViewPage != null) {
            mainViewPage.blurPreview(bitmap, 0);
        }
        blurPreview.end();
    }

    /**
     * Reads the file that executePauseAsyncTask writes; what comes back when no file exists is up
     * to ImageUtils.
     */
    public Bitmap generatePreviewBitmap() {
        Log generatePreviewBitmap = Log.begin(TAG, "generatePreviewBitmap");
        Bitmap modeAnimation = ImageUtils.readBitmapFile("modeBlurAnimation.bitmap");
        generatePreviewBitmap.end();
        return modeAnimation;
    }

    /**
     * Collects the visible views inside rect within the container at location. The intelligence
     * area counts as a single view when its screen bounds overlap rect. The result is empty when
     * the service, layout manager or container is missing, or when the container view is not a
     * ViewGroup.
     */
    public List<View> getOverlappedViewsIn(Location location, Rect rect, UiServiceImpl uiService) {
        ArrayList<View> views = new ArrayList<>(10);
        if (uiService != null && uiService.getUiLayoutManager() != null && uiService.getUiLayoutManager().getContainer(location) != null) {
            View view = uiService.getUiLayoutManager().getContainer(location).getView();
            if (!(view instanceof ViewGroup)) {
                return views;
            }
            if (Location.INTELLIGENCE_AREA.equals(location) && Util.isRectOverlapped(DevkitUiUtil.getLocationOnScreen(view), rect)) {
                Log.debug(TAG, "intelligence scene area overlapped");
                views.add(view);
                return views;
            }
            UiUtil.findVisibleViewsInRect((ViewGroup) view, rect, views);
            Log.debug(TAG, "Location: " + location + " rect: " + rect + " overlapped views: " + views.size());
        }
        return views;
    }

    /**
     * Moves the touch point so that a focus indicator drawn there stays clear of the
     * menu, indicator, footer and effect bars.
     */
    public Point getReachablePoint(@NonNull MotionEvent event, Activity activity, Rect rect) {
        ArrayList<Rect> barRects = new ArrayList<>(10);
        barRects.add(UiUtil.getViewRect(activity, R.id.pro_menu_layout));
        barRects.add(UiUtil.getViewRect(activity, R.id.indicator_bar));
        barRects.add(UiUtil.getViewRect(activity, R.id.footer_bar));
        List<Rect> layoutRects = UiUtil.getLayoutRects(activity, R.id.effect_bar);
        if (rect != null) {
            layoutRects.add(rect);
        }
        ArrayList<Rect> alignSideRects = new ArrayList<>(10);
        for (Rect layoutRect : layoutRects) {
            // On fold products with collaboration, each layout rect is moved 350 dp left before
            // the side check. The rect objects in the list are changed in place.
            if (ProductTypeUtil.isFoldProductWithCollaborate()) {
                String tag = TAG;
                LogHelper.appendIntAndDebug(LogHelper.newBuilder("getReachablePos: rect.right = ").append(layoutRect.right).append(", rect.left = "), layoutRect.left, tag);
                layoutRect.left -= AppUtil.dpToPixel(350);
                layoutRect.right -= AppUtil.dpToPixel(350);
            }
            // Side-aligned rects are handled by insulation below; the rest join the bars that set
            // the height limit.
            if (UiUtil.isAlignSideRect(layoutRect)) {
                alignSideRects.add(layoutRect);
            }
        }
        layoutRects.removeAll(alignSideRects);
        barRects.addAll(layoutRects);
        // Smallest top among non-empty rects. If none are non-empty it stays Integer.MAX_VALUE,
        // and the y clamp then has no effect.
        int minTop = Integer.MAX_VALUE;
        for (Rect barRect : barRects) {
            if (barRect != null && barRect.width() > 0 && barRect.height() > 0) {
                int top = barRect.top;
                if (top < minTop) {
                    minTop = top;
                }
            }
        }
        Point layoutPoint = LandscapeUtil.getLayoutPoint((int) event.getRawX(), (int) event.getRawY());
        int halfFocusLength = (int) (FocusIndicator.FOCUS_RECT_LENGTH * 0.5F);
        int y = layoutPoint.y;
        // The point may lie at most a quarter of the focus length above the highest bar top.
        // Example: minTop 1800 and a focus length of 200 give halfFocusLength 100 and maxY 1750. A
        // touch at 1900 moves to 1750, while 1700 stays.
        int maxY = minTop - halfFocusLength / 2;
        if (y > maxY) {
            layoutPoint.y = maxY;
        }
        if (alignSideRects.size() > 0) {
            // Pushes the point clear of the union of side rects by halfFocusLength.
            UiUtil.insulatePointWithRect(layoutPoint, UiUtil.unionList(alignSideRects), halfFocusLength);
        }
        // The unchanged layout point gives the shift made above. Adding that shift to the event's
        // view coordinates moves the result by the same amount. Example: layout y clamped from
        // 1900 to 1750 with event y 950 gives 800.
        Point rawLayoutPoint = LandscapeUtil.getLayoutPoint((int) event.getRawX(), (int) event.getRawY());
        int reachableX = (int) event.getX() + layoutPoint.x - rawLayoutPoint.x;
        int reachableY = (int) event.getY() + layoutPoint.y - rawLayoutPoint.y;
        return new Point(reachableX, reachableY);
    }

    /**
     * The view must already have layout params; a null view is ignored.
     */
    public void requestBackgroundView(View view, int width) {
        if (view != null) {
            view.getLayoutParams().width = width;
            view.requestLayout();
        }
    }

    /**
     * Only fold display products are touched. The display mode and the flip tip flag are always
     * set there. The fold state is set only for the two product checks.
     */
    public void setStateForFoldProduct(MainViewPage mainViewPage, boolean isShowFlipTipOnResume) {
        if (ProductTypeUtil.isFoldDispProduct()) {
            AppUtil.setDisplayMode(FoldScreenManager.getDisplayMode());
            if (mainViewPage != null) {
                mainViewPage.setShowFlipTipOnResume(isShowFlipTipOnResume);
                Log.debug(TAG, "on resume setShowFlipTipOnResume {}", new Object[]{Boolean.valueOf(isShowFlipTipOnResume)});
            }
            if (ProductTypeUtil.isTetonProduct() || ProductTypeUtil.isBaliProduct()) {
                AppUtil.setFoldState(FoldScreenManager.getFoldState());
            }
        }
    }

    /**
     * Copies the crop result's extras into a new intent, or sends an empty one when there is no
     * data, returned with the same result code. It then finishes the activity and deletes the
     * temporary crop file.
     */
    public void handleCropRequestResult(int resultCode, Intent data, Activity activity) {
        if (activity != null) {
            Intent resultIntent = new Intent();
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    resultIntent.putExtras(extras);
                }
            }
            activity.setResult(resultCode, resultIntent);
            SecurityUtil.safeFinishActivity(activity);
            ActivityUtil.deleteTempFile(activity, "crop-temp");
        }
    }

    /**
     * Passes the two ints to SurfaceHolder.setFixedSize, which takes them as width and height. It
     * then posts a VISIBLE update on the view's queue. Returns false and does nothing when the
     * view is not a SurfaceView.
     */
    public boolean setSurfaceViewFixedSize(int fixedSurfaceViewFormat, int fixedSurfaceViewSize, View view) {
        if (!(view instanceof SurfaceView)) {
            return false;
        }
        ((SurfaceView) view).getHolder().setFixedSize(fixedSurfaceViewFormat, fixedSurfaceViewSize);
        view.post(() -> {
            Log forceRefreshSurfaceView = Log.begin(TAG, "forceRefreshSurfaceView");
            view.setVisibility(View.VISIBLE);
            forceRefreshSurfaceView.end();
        });
        return true;
    }

    /**
     * Shows the guide dialog and writes "done" under "user_guidance_dialog" at once, before the
     * user presses anything.
     */
    public void showGuideDialog(Activity activity) {
        Log.info(TAG, "exitUserGuide to show dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.guide_dialog_title);
        builder.setView(R.layout.alert_dialog_guide_layout);
        builder.setPositiveButton(R.string.guide_dialog_button, alertDialogBuilderListener);
        builder.show();
        PreferencesUtil.writeString("persist_never_restore", "user_guidance_dialog", "done");
    }

    /**
     * On collaboration fold products the application is notified first. Then the preview area runs
     * its animation when that container exists.
     */
    public void showPreviewAnimation(UiServiceImpl uiService) {
        if (ProductTypeUtil.isFoldProductWithCollaborate()) {
            Context applicationContext = AppUtil.getApplicationContext();
            if (applicationContext instanceof CameraApplication) {
                ((CameraApplication) applicationContext).notifyCaptureAnimation();
            }
        }
        Container container = null;
        if (uiService != null) {
            container = uiService.getUiLayoutManager().getContainer(Location.PREVIEW_AREA);
        }
        if (container instanceof PreviewArea) {
            ((PreviewArea) container).showPreviewAnimation();
        }
    }

    /**
     * Runs on targetHandler's thread. Binds the gallery service only while no binding is recorded
     * and a gallery name exists, storing bindService's result. Security and not-found errors are
     * logged and leave the flag unchanged.
     */
    public void preStartGallery(final Handler targetHandler, final Activity activity) {
        if (targetHandler != null && activity != null) {
            targetHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log preStartGallery = Log.begin(CameraApi2ModuleHelper.TAG, "preStartGallery");
                    try {
                        if (!CameraApi2ModuleHelper.this.isBindGalleryConnService() && AppUtil.getGalleryName() != null) {
                            Intent startIntent = new Intent();
                            startIntent.setClassName(AppUtil.getGalleryName(), "com.huawei.gallery.app.GalleryAppSerivce");
                            CameraApi2ModuleHelper.this.setBindGalleryConnService(activity.bindService(startIntent, CameraApi2ModuleHelper.this.getGalleryConn(), 129));
                        }
                    } catch (SecurityException e) {
                        Log.error(CameraApi2ModuleHelper.TAG, "pre start gallery failure to bindservice");
                    } catch (ActivityNotFoundException e2) {
                        Log.error(CameraApi2ModuleHelper.TAG, "pre start gallery failure to bindservice");
                    }
                    preStartGallery.end();
                }
            });
        }
    }

    /**
     * Runs on targetHandler's thread. The activity may be null, and then only the bind flag is
     * cleared.
     */
    public void stopGallery(Handler targetHandler, final Activity activity) {
        if (targetHandler != null) {
            targetHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log stopGallery = Log.begin(CameraApi2ModuleHelper.TAG, "stopGallery");
                    try {
                        CameraApi2ModuleHelper.this.unBindGalleryConnService(activity);
                    } catch (IllegalArgumentException e) {
                        Log.error(CameraApi2ModuleHelper.TAG, "unbind gallery failure");
                    }
                    stopGallery.end();
                }
            });
        }
    }

    private boolean isBindGalleryConnService() {
        return this.isBindService;
    }

    private void setBindGalleryConnService(boolean isBindService) {
        this.isBindService = isBindService;
    }

    /**
     * The flag is cleared after the unbind attempt. If unbindService throws, the exception reaches
     * stopGallery's catch first, so the flag stays set.
     */
    private void unBindGalleryConnService(Activity activity) {
        ServiceConnection tempConn;
        if (isBindGalleryConnService() && (tempConn = getGalleryConn()) != null && activity != null) {
            activity.unbindService(tempConn);
            Log.debug(TAG, "unbind com.huawei.gallery.app.GalleryAppSerivce successfully.");
        }
        setBindGalleryConnService(false);
    }

    /**
     * Returns the static connection; the unbind must pass the same object that bindService
     * received.
     */
    public ServiceConnection getGalleryConn() {
        return galleryConn;
    }
}
