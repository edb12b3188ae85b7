/*
 * Handles the camera activity's side work: touch forwarding and cancel, camera preparation with
 * one retry, the global flashlight setting across resume and pause, binding the gallery service,
 * rebuilding the preview surface, watching the collaboration setting, limiting shutter touches,
 * and routing keys. Several static helpers take a controller instance and change its private
 * fields, so resumeCameraState must run before saveTorchStateOnPause for the saved torch value to
 * be written back. The methods come in pairs: registerServiceCallbacks with
 * unregisterServiceCallbacks, and registerCollaborationObserver with onPauseTasks. Background work
 * goes to one static handler that runs on the HandlerThreadUtil looper.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import mivovia.material.CaptureAvailableChecker;
import mivovia.material.HwCameraAdapterWrap;
import mivovia.material.MsdpFlatStateController;
import mivovia.material.StickerOrientationController;
import com.huawei.util.MotionEventUtil;
import app.shortcut.ViewAnimUtil;
import app.belmetra.CameraLogHelper;
import app.ui.VendorKeys;
import app.ui.container.TipScreenArea;
import boottime.HardBootTracker;
import camera.filter.CameraIdProviderBase;
import app.environment.CameraEnvironmentImpl;
import surfaceinfo.FeatureSwitch;
import unnamed.PostStorageHelper;

import com.huawei.camera.R;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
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
import com.huawei.camera2.utils.Util;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The Class CameraActivityController is Activity controller for CameraActivity.
 */
public final class CameraActivityController {

    /**
     * Log tag for this class; the same literal is also passed directly to logDebugWithFlag.
     */
    private static final String TAG = "b0";

    /**
     * Retry cap checked with <=. Starting from state 0, SurfaceUpdateRunnable reschedules 51 times
     * (counts 0 to 50), and the run at count 51 forces the rebuild.
     */
    private static final int DEFAULT_RETRY_TIME = 50;

    /**
     * Delay in milliseconds between two SurfaceUpdateRunnable attempts.
     */
    private static final int SURFACE_REFRESH_DELAY_TIME = 10;

    /** The Constant RATE_FRAME_DURATION. */
    private static final int RATE_FRAME_DURATION = 1000;

    /**
     * Logged by isCarSurfaceReset at most once per pause cycle.
     */
    private static final String CAMERA_CANNOT_OPEN_ERROR_MSG =
        "The preview surface is re-created and the lens is on. You need to close the lens and start the stream again.";

    /** The gallery connection. */
    private static ServiceConnection galleryConnection = new GalleryServiceConnection();

    /** The background work handler. */
    private static Handler workHandler = new Handler(HandlerThreadUtil.getLooper());

    /**
     * Connection used to bind the gallery service.
     *
     */
    private static class GalleryServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.debug(TAG, "galleryConn onServiceConnected.");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.debug(TAG, "galleryConn onServiceDisconnected");
        }
    }

    /**
     * The torch state saved.
     */
    private boolean torchStateSaved = false;

    /**
     * The galleryBound.
     */
    private boolean galleryBound = false;

    /** The carErrorReported. */
    private boolean carErrorReported = false;

    /**
     * The savedTorchState.
     */
    private int savedTorchState = 0;

    /** The shutterPointerIds. */
    private int shutterPointerIds = 0;

    /** The need re create surface. */
    private boolean needReCreateSurface = true;

    /** The surfaceUpdateRunnable. */
    private SurfaceUpdateRunnable surfaceUpdateRunnable;

    /** The userGuideController. */
    private BaliSecondDisplayTipManager userGuideController;

    /** The collaboration observer. */
    private CollaborationObserver collaborationObserver;

    /**
     * The {@link Uri} to access whether collaboration create mode enable or not.
     */
    private final Uri coordinationCreateModeUri =
        Settings.Global.getUriFor("coordination_create_mode");

    /**
     * The activity.
     */
    private Activity activity;

    /**
     * Set by registerModeSwitchCallbacks and handed to the guide manager when startUserGuide
     * creates it.
     */
    private Bus bus;

    private static DialogCancelListener dialogListener = new DialogCancelListener();

    /**
     * One instance, so removeResolutionCallback finds the same object that addResolutionCallback
     * added.
     */
    private final ResolutionService.ResolutionCallback resolutionCallback =
        new ResolutionChangeCallback();

    /**
     * Instantiates a new cameraActivity controller.
     *
     */
    public CameraActivityController(Activity activity) {
        this.activity = activity;
    }

    /**
     * dispatch touch event cancel.
     *
     * @return isDispatchCancel       is dispatch touch cancel?
     * @param eventState eventState
     * @param activity the activity
     * @param ev       the motion event
     * @param preDispatchMotionEvent preDispatchMotionEvent
     */
    public static boolean dispatchTouchCancel(boolean eventState, Activity activity, MotionEvent ev,
        MotionEvent preDispatchMotionEvent) {
        // When eventState is true, the event is consumed. A non-down event first sends a cancel
        // copy through the activity's super dispatch, so views already in a gesture get reset. A
        // down event skips this, since no gesture has started. ev is recycled only when it is a
        // different object from preDispatchMotionEvent, so the caller's own event is never
        // recycled here. Returns false without touching ev when eventState is false.
        if (eventState) {
            if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
                // A copy is sent so that setting ACTION_CANCEL does not change ev; the copy is
                // recycled right after dispatch.
                MotionEvent obtain = MotionEvent.obtain(ev);
                obtain.setAction(MotionEvent.ACTION_CANCEL);
                if (activity instanceof CameraActivity) {
                    ((CameraActivity) activity).superDispatchTouchEvent(obtain);
                }
                obtain.recycle();
            }
            if (ev != preDispatchMotionEvent) {
                ev.recycle();
            }
            return true;
        }
        return false;
    }

    /**
     * handle camera touch event.
     *
     * @return dispatchTouchEvent
     * @param eventState is event enable ?
     * @param activity the activity
     * @param ev       the motion event
     * @param preDispatchMotionEvent preDispatchEvent
     */
    public static boolean handleCameraTouch(boolean eventState, Activity activity, MotionEvent ev,
        MotionEvent preDispatchMotionEvent) {
        // When enabled, the event goes to the activity's super dispatch and that result is
        // returned. Non-CameraActivity activities get false.
        if (eventState) {
            if (activity instanceof CameraActivity) {
                boolean dispatchTouchEvent = ((CameraActivity) activity).superDispatchTouchEvent(ev);
                if (ev != preDispatchMotionEvent) {
                    ev.recycle();
                }
                return dispatchTouchEvent;
            } else {
                Log.debug(TAG, "is not CameraActivity");
                return false;
            }
        }
        // When disabled, the same cancel-copy path as dispatchTouchCancel runs and the method
        // always returns false.
        Log.debug(TAG, "event disable, down?" + MotionEventUtil.isDownEvent(ev));
        if (!MotionEventUtil.isDownEvent(ev)) {
            MotionEvent superMotionEvent = MotionEvent.obtain(ev);
            superMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
            if (activity instanceof CameraActivity) {
                ((CameraActivity) activity).superDispatchTouchEvent(superMotionEvent);
            }
            superMotionEvent.recycle();
        }
        if (ev != preDispatchMotionEvent) {
            ev.recycle();
        }
        return false;
    }

    /**
     * Prepare camera and camera characteristics.
     *
     * @param controller the camera controller
     * @param activity the activity
     * @return the camera characteristics
     */
    public static SilentCameraCharacteristics prepareCameraCharacteristics(CameraController controller,
        Activity activity) {
        // Returns the characteristics at once when they exist and at least one camera id is known.
        // Otherwise it persists photo mode and the default camera id (when valid) for this entry
        // type, refreshes the camera ability, waits 100 ms on the calling thread, and tries
        // prepareCamera once more. It returns null if the id list is still empty.
        if (controller == null) {
            return null;
        }
        SilentCameraCharacteristics cameraCharacteristics = controller.prepareCamera();
        if (cameraCharacteristics != null && GlobalCameraManager.getInstance().getCameraIdList().size() >= 1) {
            return cameraCharacteristics;
        }
        Log.debug(TAG, "cameraController not prepare, update.");
        String cameraId = GlobalCameraManager.getInstance().getDefaultCameraId();
        if (CameraIdProviderBase.isValidCameraId(cameraId)) {
            // Written before the retry, so the next prepareCamera call and later starts use photo
            // mode with the default camera.
            PreferencesUtil.writePersistMode(
                ActivityUtil.getCameraEntryType(activity),
                "com.huawei.camera2.mode.photo.PhotoMode", false);
            PreferencesUtil.writePersistCameraId(
                ActivityUtil.getCameraEntryType(activity), cameraId,
                false);
        }
        HwCameraAdapterWrap.updateHwCameraAbility(activity);
        try {
            // Blocks the calling thread; an interrupt is only logged, and the retry still goes
            // ahead.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            com.huawei.camera2.impl.cameraservice.utils.Log.warn(TAG, "sleep failed: " + e.getCause());
        }
        if (GlobalCameraManager.getInstance().getCameraIdList().size() < 1) {
            Log.error(TAG, "camera id list update failed");
            return null;
        }
        cameraCharacteristics = controller.prepareCamera();
        return cameraCharacteristics;
    }

    /**
     * Apply sensor frame duration.
     *
     */
    public static void applySensorFrameDuration(SilentCameraCharacteristics cameraCharacteristics,
        StickerOrientationController orientationController2) {
        // Does nothing unless both arguments are non-null. With no rate, or a rate of 0 or less,
        // the default 10000 is applied.
        if ((cameraCharacteristics != null) && (orientationController2 != null)) {
            Integer oiRecomRate = cameraCharacteristics.get(VendorKeys.sensorRecomRate);
            Log.debug(TAG, "Qcom sensor rate is:" + oiRecomRate);
            int frameDuration = 10000;
            if (oiRecomRate != null && oiRecomRate > 0) {
                // Integer division: a rate of 30 gives 1000/30 = 33, then 33*1000 = 33000. A rate
                // above 1000 gives 0, which is logged and leaves the sensor rate unchanged.
                frameDuration = (RATE_FRAME_DURATION / oiRecomRate) * RATE_FRAME_DURATION;
                if (frameDuration == 0) {
                    Log.error(TAG, "set sensor rate error!!");
                    return;
                }
            }
            orientationController2.setOrientationSensorRate(frameDuration);
        }
    }

    /**
     * The onFoldResume when isFoldDispProduct
     *
     */
    public static void onFoldResume(MainViewPage mainViewPage, boolean isShowFlipTipOnResume) {
        // Only fold-display products refresh the cached display mode, and only some also refresh
        // the fold state, before the back-as-front check below reads both.
        if (ProductTypeUtil.isFoldDispProduct()) {
            AppUtil.setDisplayMode(FoldScreenManager.getDisplayMode());
            if (mainViewPage != null) {
                mainViewPage.setShowFlipTipOnResume(isShowFlipTipOnResume);
                Log.debug(TAG, "on resume setShowFlipTipOnResume {}", isShowFlipTipOnResume);
            }
            if (ProductTypeUtil.isTetonProduct() || ProductTypeUtil.isBaliProduct()) {
                AppUtil.setFoldState(FoldScreenManager.getFoldState());
            }
            // The check uses the values just cached above. It applies only when fold state reads 1
            // and display mode reads 2.
            if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                && AppUtil.getFoldState() == 1
                && AppUtil.getDisplayMode() == 2) {
                AppUtil.setBackAsFrontCaptureState(2);
            }
        }
    }

    /**
     * refresh Surface On Resume
     *
     */
    public static void refreshSurfaceOnResume(CameraActivityController cameraActivityController,
        PreviewController previewController) {
        // Setting the preview view GONE and then VISIBLE destroys and re-creates the SurfaceView's
        // surface. On boards whose platform property starts with "mt" and that pass the product
        // check, this is done synchronously only when the window has focus. Otherwise the camera
        // controller is told the surface is gone and the rebuild is retried later.
        Log begin = Log.begin(TAG, "refreshSurfaceOnResume");
        if (PreferenceUtil.getProperty("ro.board.platform", "").startsWith("mt")
            && CustomConfigurationUtil.isHuaweiProduct()) {
            boolean isRootViewValid = previewController.getActivity().hasWindowFocus();
            CameraLogHelper.logDebugWithFlag("isRootViewValid = ", isRootViewValid, "b0");
            if (isRootViewValid) {
                Log.debug(TAG, "destroySurfaceOnResume");
                previewController.getPreviewView().setVisibility(View.GONE);
                Log.debug(TAG, "createSurfaceOnResume");
                previewController.getPreviewView().setVisibility(View.VISIBLE);
            } else {
                Log.debug(TAG, "refresh surface asynchronously");
                previewController.getCameraController().onSurfaceDestroyed();
                // State 0 is the retry counter that the new SurfaceUpdateRunnable reads as its
                // first attempt.
                previewController.setState(0);
                cameraActivityController.scheduleSurfaceRefresh(previewController);
            }
        } else {
            Log.debug(TAG, "destroySurfaceOnResume");
            previewController.getPreviewView().setVisibility(View.GONE);
            Log.debug(TAG, "createSurfaceOnResume");
            previewController.getPreviewView().setVisibility(View.VISIBLE);
        }
        begin.end();
    }

    /**
     * resume Camera State
     *
     */
    public static void resumeCameraState(CameraActivityController cameraActivityController,
        boolean isApi1, Activity activity, MsdpFlatStateController msdpFlatStateController) {
        // Post storage is set up only for the API2 path. The flashlight setting is then saved once
        // and overwritten with -1 while the camera is in the foreground.
        if (!isApi1 && activity != null) {
            Log begin = Log.begin(TAG, "initPostStorageForApi2");
            PostStorageHelper.initialize(activity);
            begin.end();
        }
        long millisTime = System.currentTimeMillis();
        Log begin = Log.begin(TAG, "disableTorch");
        if (!cameraActivityController.torchStateSaved && activity != null) {
            ContentResolver contentResolver = activity.getContentResolver();
            cameraActivityController.savedTorchState = Settings.Global
            .getInt(contentResolver, "flashlight_current_state", 0);
            try {
                // If this write throws SecurityException, torchStateSaved is still set true, so
                // pause will still write the saved value back.
                Settings.Global.putInt(contentResolver, "flashlight_current_state", -1);
            } catch (SecurityException e) {
                Log.error(TAG, "Settings SecurityException");
            }
            cameraActivityController.torchStateSaved = true;
        }
        begin.end();
        Log.info(TAG, "onResume write database cost : " + (System.currentTimeMillis() - millisTime));
        if (msdpFlatStateController != null) {
            msdpFlatStateController.resume();
        }
    }

    /**
     * save Torch State On Pause
     *
     */
    public static void saveTorchStateOnPause(CameraActivityController cameraActivityController,
        Activity activity, Handler cameraActivityAsyncHandler) {
        Log begin = Log.begin(TAG, "enableTorch");
        long millisTime = System.currentTimeMillis();
        // Restores the value saved at resume. A saved -1, meaning the setting already read -1 at
        // resume, is written as 0, so -1 never stays stored after pause.
        if (cameraActivityController.torchStateSaved) {
            if (cameraActivityController.savedTorchState == -1) {
                cameraActivityController.savedTorchState = 0;
            }
            ContentResolver contentResolver = activity.getContentResolver();
            try {
                Settings.Global
                .putInt(contentResolver, "flashlight_current_state", cameraActivityController.savedTorchState);
            } catch (SecurityException e) {
                Log.error(TAG, "Settings SecurityException");
            }
            cameraActivityController.torchStateSaved = false;
        }
        Log.info(TAG, "onPause write database cost : " + (System.currentTimeMillis() - millisTime));
        begin.end();
        // With a handler, DeviceTaskRunnable(0) is posted. Without one, the mode-switch blur
        // bitmap is saved on the calling thread.
        if (cameraActivityAsyncHandler != null) {
            cameraActivityAsyncHandler.post(new DeviceTaskRunnable(0));
        } else {
            Log log = Log.begin(TAG, "saveBlurBitmap in SINGLE_THREAD_TIME_CONSUMING_EXECUTOR");
            ImageUtils.saveBitmapFile(ImageUtils.getModeSwitchBitmap(), "modeBlurAnimation.bitmap");
            log.end();
        }
    }

    /**
     * stop Gallery
     *
     */
    public static void stopGallery(CameraActivityController cameraActivityController, Activity activity) {
        Log begin = Log.begin(TAG, "stopGallery");
        try {
            // Unbinds only a connection this controller bound; the flag is cleared even when
            // nothing was bound.
            if (cameraActivityController.galleryBound && activity != null && galleryConnection != null) {
                activity.unbindService(galleryConnection);
                Log.debug(TAG, "unbind com.huawei.gallery.app.GalleryAppSerivce successfully.");
            }
            cameraActivityController.galleryBound = false;
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "unbind gallery failure");
        }
        begin.end();
    }

    /**
     * pre start Gallery
     *
     */
    public static void preStartGallery(CameraActivityController cameraActivityController, Activity activity) {
        if (activity == null) {
            return;
        }
        // Binding is skipped when already bound or when no gallery package name is known.
        if (cameraActivityController.galleryBound || (AppUtil.getGalleryName() == null)) {
            return;
        }
        Log begin = Log.begin(TAG, "preStartGallery");
        try {
            Intent startGallery = new Intent();
            startGallery.setClassName(AppUtil.getGalleryName(), "com.huawei.gallery.app.GalleryAppSerivce");
            // BIND_AUTO_CREATE starts the service if needed, and BIND_ADJUST_WITH_ACTIVITY ties
            // its importance to this activity. If bindService throws, galleryBound keeps its
            // earlier value.
            cameraActivityController.galleryBound = activity
            .bindService(startGallery, galleryConnection, Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
        } catch (SecurityException | ActivityNotFoundException e) {
            Log.error(TAG, "pre start gallery failure to bindservice");
        }
        begin.end();
    }

    /**
     * Register the watch surface to the camera service.
     *
     * @param cameraEnvironment the camera environment
     */
    public static void registerWatchSurface(CameraEnvironmentImpl cameraEnvironment) {
        // The surface is fetched before the environment check and passed to registerSurface even
        // when null.
        Surface surface = WatchConnectServiceManager.getInstance().getWatchSurface();
        Log.debug(TAG, "registerSurface begin" + surface);
        if (cameraEnvironment == null) {
            Log.error(TAG, "registerSurface: cameraEnvironment is null!");
            return;
        }
        if (surface != null) {
            Log.debug(TAG, "registerSurface: isHasSurfaceRegistered true!");
        }
        cameraEnvironment.get(CameraService.class).registerSurface(surface);
        Log.debug(TAG, "registerSurface end ");
    }

    /**
     * Sets the need re create surface.
     *
     */
    public final void setNeedReCreateSurface(boolean needReCreateSurface) {
        this.needReCreateSurface = needReCreateSurface;
        CameraLogHelper.logDebugWithFlag("setNeedReCreateSurfaceView", needReCreateSurface, "b0");
    }

    /**
     * Observes the collaboration create mode setting.
     *
     */
    private final class CollaborationObserver extends ContentObserver {
        /**
         * The activity.
         */
        Activity activity;

        UiServiceImpl uiService;

        /**
         * onChange runs on the given handler's thread. registerCollaborationObserver passes the UI
         * handler, so the tip area is refreshed there.
         */
        CollaborationObserver(Handler handler, Activity activity, UiServiceImpl uiService) {
            super(handler);
            this.activity = activity;
            this.uiService = uiService;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // Other URIs are ignored. The setting is read with default 0, and 0 clears the
            // entering-or-exiting flag before the collaborate button is refreshed with the new
            // mode.
            if (coordinationCreateModeUri != null && coordinationCreateModeUri
            .equals(uri)) {
                int mode = Settings.Global.getInt(activity.getContentResolver(),
                    "coordination_create_mode", 0);
                androidx.fragment.app.IntLog.debugInt("onChange:", mode, TAG);
                if (mode == 0) {
                    Log.debug(TAG, "onChange: setIsEnteringOrExitingCollaborate");
                    AppUtil.setIsEnteringOrExitingCollaborate(false);
                }
                Container bottomContainer =
                    uiService.getUiLayoutManager().getContainer(Location.TIP_AREA);
                if (bottomContainer instanceof TipScreenArea) {
                    ((TipScreenArea) bottomContainer)
                    .refreshCollaborateButton(mode, false);
                }
            }
        }
    }

    /**
     * notify Guide Update
     *
     * @param uiService the ui service
     */
    public final void notifyGuideUpdate(UiServiceImpl uiService, int flag) {
        // Does nothing until startUserGuide has created the guide manager.
        if (userGuideController != null) {
            userGuideController.showCaptureTip(uiService, flag);
        }
    }

    /**
     * SurfaceUpdateRunnable.
     *
     */
    private final class SurfaceUpdateRunnable implements Runnable {

        /** The controller. */
        PreviewController controller;

        /** The current try time for draw surface view */
        int currentTryTime;

        /**
         * Instantiates a new SurfaceUpdateRunnable.
         *
         * @param controller the controller
         */
        SurfaceUpdateRunnable(PreviewController controller) {
            this.controller = controller;
            // The retry count is captured when the runnable is built, so each queued instance
            // carries the count that was current when it was scheduled.
            this.currentTryTime = controller.getState();
        }

        @Override
        public void run() {
            Log.debug(TAG, "Run  SurfaceUpdateRunnable");
            // Stops when the preview is not enabled, so no further retry is scheduled.
            if (!controller.isPreviewEnabled()) {
                Log.debug(TAG, "Is post,finish SurfaceUpdateRunnable");
                return;
            }
            boolean isRootViewValid = controller.getActivity().hasWindowFocus();
            CameraLogHelper.logDebugWithFlag("isRootViewValid = ", isRootViewValid, "b0");
            // Retries while focus is missing and the count is at most 50. Example: the run at
            // count 50 sets state 51 and reschedules; the run at 51 rebuilds the surface even
            // without focus.
            if (!isRootViewValid && currentTryTime <= DEFAULT_RETRY_TIME) {
                LogHelper.appendAndLog(
                    new StringBuilder("Still not has window focus; Try again, and currentTryTime = "),
                    currentTryTime, TAG);
                controller.setState(currentTryTime + 1);
                scheduleSurfaceRefresh(controller);
            } else {
                // The destroy caused by GONE is marked as ignorable on the camera controller, and
                // the flag is cleared once VISIBLE has re-created the surface.
                controller.getCameraController().onIgnoreDestroySurfaceRequest(true);
                Log.debug(TAG, "Destroy surface through set View.GONE");
                controller.getPreviewView().setVisibility(View.GONE);
                Log.debug(TAG, "Create surface through set View.VISIBLE");
                controller.getPreviewView().setVisibility(View.VISIBLE);
                controller.getCameraController().onIgnoreDestroySurfaceRequest(false);
            }
        }
    }

    /**
     * schedule Surface Refresh
     *
     */
    private void scheduleSurfaceRefresh(PreviewController controller) {
        // The old runnable is removed first, so at most one refresh is queued. With no UI handler,
        // nothing is scheduled and retries stop.
        if (controller.getUiHandler() != null) {
            controller.getUiHandler().removeCallbacks(surfaceUpdateRunnable);
            surfaceUpdateRunnable = new SurfaceUpdateRunnable(controller);
            controller.getUiHandler().postDelayed(surfaceUpdateRunnable,
                SURFACE_REFRESH_DELAY_TIME);
        }
    }

    /**
     * Posts an activity task to the work handler.
     */
    public final void preStartGalleryAsync(Activity activity) {
        // Runs DispatchRunnable2 with this controller and activity on the shared worker looper.
        workHandler.post(new DispatchRunnable2(0, this, activity));
    }

    public final void registerServiceCallbacks(
        PlatformService platformService, UserActionService.ActionCallback actionCallback) {
        // Each service is optional and skipped when absent.
        if (platformService == null) {
            return;
        }
        ResolutionService resolutionService = platformService.getService(ResolutionService.class);
        if (resolutionService != null) {
            resolutionService.addResolutionCallback(resolutionCallback);
        }
        UserActionService userActionService = platformService.getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.addActionCallback(actionCallback);
        }
    }

    /**
     * Must receive the same actionCallback instance that was registered, or it stays attached.
     */
    public final void unregisterServiceCallbacks(
        PlatformService platformService, UserActionService.ActionCallback actionCallback) {
        if (platformService == null) {
            return;
        }
        ResolutionService resolutionService = platformService.getService(ResolutionService.class);
        if (resolutionService != null) {
            resolutionService.removeResolutionCallback(resolutionCallback);
        }
        UserActionService userActionService = platformService.getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.removeActionCallback(actionCallback);
        }
    }

    /**
     * Only on products that support collaboration. The observer keeps the activity, handler and
     * uiService from the first call. It is registered with notifyForDescendants true.
     */
    public final void registerCollaborationObserver(Activity activity, Handler uiHandler, UiServiceImpl uiService) {
        if (ProductTypeUtil.isSupportCollaboration()) {
            if (collaborationObserver == null) {
                collaborationObserver = new CollaborationObserver(uiHandler, activity, uiService);
            }
            if (activity != null && activity.getContentResolver() != null &&
                coordinationCreateModeUri != null) {
                Log.info(TAG, "register contentObserver " + collaborationObserver);
                activity.getContentResolver().registerContentObserver(coordinationCreateModeUri,
                    true, collaborationObserver);
                Log.debug(TAG, "onResumeTasks: registerContentObserver");
            }
        }
    }

    public final void postActivityTask(Activity activity) {
        if (workHandler == null) {
            return;
        }
        // Runs ViewDispatchRunnable with this controller and activity on the shared worker looper.
        workHandler.post(new ViewDispatchRunnable(0, this, activity));
    }

    /**
     * Filter only one active pointer ID to avoid two buttons pressed simultaneously.
     *
     * @param motionEvent    The motion event
     * @param shutterLayout  The shutter layout
     * @param shutterButton  The shutter button
     * @return The allowed event. {@code null} if all event are not allowed.
     */
    public final MotionEvent filterShutterPointerEvent(MotionEvent motionEvent,
        View shutterLayout, ShutterButton shutterButton) {
        if (motionEvent == null) {
            return null;
        }
        // With no shutter layout, or one that is fully transparent, every event passes through and
        // the tracked mask is left as it is.
        if (shutterLayout == null || MathUtil.floatEqual(shutterLayout.getAlpha(), 0.0f)) {
            return motionEvent;
        }
        // This local copy is taken before the switch, so up, cancel and pointer-up events are
        // still filtered by the mask that was in force before they cleared it.
        int pointerBitMask = shutterPointerIds;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A first finger on the shutter tracks that pointer alone; a first finger
                // elsewhere clears tracking, so the gesture passes unfiltered.
                if (MotionEventUtil.isEventInView(motionEvent, shutterButton)) {
                    Log.debug(TAG, Log.Domain.OPS, "ACTION_DOWN in ShutterButton");
                    pointerBitMask = (1 << motionEvent.getPointerId(motionEvent.getActionIndex()));
                    shutterPointerIds = pointerBitMask;
                } else {
                    pointerBitMask = 0;
                    shutterPointerIds = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                shutterPointerIds = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A later finger on the shutter is tracked only when nothing is tracked yet.
                // Example: finger 0 down outside, then finger 1 down on the shutter, gives a mask
                // of 0b10.
                if (MotionEventUtil.isEventInView(motionEvent, shutterButton) && shutterPointerIds == 0) { // do not allow two button down
                    Log.debug(TAG, Log.Domain.OPS, "ACTION_POINTER_DOWN in ShutterButton");
                    pointerBitMask = 1 << motionEvent.getPointerId(motionEvent.getActionIndex());
                    shutterPointerIds = pointerBitMask;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                shutterPointerIds &= ~(1 << (motionEvent.getPointerId(motionEvent.getActionIndex())));
                Log.debug(TAG, Log.Domain.OPS, "Dispatch pointer up or action canceled.");
                break;
            default:
                Log.pass();
                break;
        }
        // Example: finger 0 is on the shutter (mask 0b1) and finger 1 is elsewhere. The event's id
        // bits are 0b11, and 0b11 & 0b1 = 0b1, so the event is split to keep only pointer 0. An
        // event without pointer 0 gives 0 and is dropped as null.
        if (pointerBitMask == 0) {
            return motionEvent;
        } else {
            int eventPointerIdBits = MotionEventUtil.getPointerIdBits(motionEvent);
            int pointerIdBits = eventPointerIdBits & pointerBitMask;
            if (pointerIdBits == 0) {
                return null;
            }
            if (eventPointerIdBits == pointerIdBits) {
                return motionEvent;
            }
            // Keep only the allowed pointers in a new event.
            Log.debug(TAG, Log.Domain.OPS, "Split new pointer id bits=" + pointerIdBits);
            return MotionEventUtil.split(motionEvent, pointerIdBits);
        }
    }

    /**
     * Recreates or shows the preview surface when the camera starts.
     */
    public final void onPreviewStart(@NonNull PreviewController previewController) {
        boolean isNeedStart;
        // Continues only when the preview is not enabled yet and no resolution change is under
        // way. If the application context is not CameraApplication, the resolution check is
        // treated as not changing.
        if (!previewController.isPreviewEnabled()) {
            Context context = AppUtil.getApplicationContext();
            isNeedStart = !(context instanceof CameraApplication)
                || !((CameraApplication) context).isResolutionChanging();
        } else {
            isNeedStart = false;
        }
        if (!isNeedStart) {
            return;
        }
        // A surface that already exists is rebuilt through ViewDispatchRunnable2 on the UI
        // handler, but only while needReCreateSurface is set.
        boolean isNeedRecreateSurface = isSurfaceViewCreated(previewController.getPreviewView()) && needReCreateSurface;
        if (isNeedRecreateSurface) {
            previewController.getUiHandler().post(new ViewDispatchRunnable2(0, this, previewController));
        }
        // Otherwise, when the main view is rotated 90 degrees anticlockwise and the screen went
        // off and on, UiDispatchTask is run on the main thread.
        if (!isNeedRecreateSurface && previewController.getPreviewView() != null
            && LandscapeUtil.isMainViewRotate90Acw()) {
            if (ActivityUtil.isScreenOffOn()) {
                Log.debug("I0", "delayShowPreview");
                HandlerThreadUtil.runOnMainThread(new UiDispatchTask(previewController, 0));
            }
        }
        // Both start flags are set on every path that gets past the early return.
        CameraScene.setCameraStartFlag();
        MemoryScene.setCameraStartFlag();
    }

    public final boolean isGalleryBound() {
        return galleryBound;
    }

    /**
     * Whether to perform processing on the CAR.
     *
     */
    public final boolean isCarSurfaceReset(CameraController cameraController) {
        // Returns false on non-car products, once the boot tracker reports ready or hard start,
        // and on every call after the first in a pause cycle. It returns true only for a
        // CameraService whose preview surface is not ready while its status reads 2.
        if (!ProductTypeUtil.isCarProduct()) {
            return false;
        }
        if (HardBootTracker.isReady() || HardBootTracker.isHardStart()) {
            return false;
        }
        // This log must be displayed only once.
        if (carErrorReported) {
            return false;
        }
        carErrorReported = true;
        if (cameraController instanceof CameraService) {
            if (!cameraController.getPreviewSurfaceReady() && cameraController.getCameraStatus() == 2) {
                Log.error(TAG, CAMERA_CANNOT_OPEN_ERROR_MSG);
                return true;
            }
        }
        return false;
    }

    public final void startUserGuide() {
        // Outside that display mode nothing happens; the manager is created once with the current
        // activity and bus.
        if (!ViewAnimUtil.isBaliDisplayMode()) {
            return;
        }
        if (userGuideController == null) {
            userGuideController = new BaliSecondDisplayTipManager(activity, bus);
        }
        userGuideController.refreshTipState();
    }

    /**
     * Dialog for user guide exit confirmation
     *
     */
    public static void showUserGuideExitDialog(Activity activity) {
        // The dialog cannot be dismissed by back or outside taps, only by its single button. The
        // preference is written right after show, before the user responds.
        Log.info(TAG, "exitUserGuide to show dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.bali_screen_user_guide_dialog_title);
        builder.setView(R.layout.bali_screen_user_guide_dialog);
        builder.setPositiveButton(R.string.bali_screen_user_guide_dialog_ok, dialogListener);
        builder.setCancelable(false);
        builder.show();
        PreferencesUtil.writeString("persist_never_restore", "user_guidance_dialog", "done");
    }

    public final void stopUserGuide() {
        // Does nothing when startUserGuide never created the manager.
        if (userGuideController != null) {
            userGuideController.registerBus();
        }
    }

    /**
     * Plays the back-to-camera animation with the data carried by the intent,
     * unless the gallery enter animation has to be done instead.
     */
    public final void enterGalleryAnimation(SafeIntent safeIntent,
        GalleryThumbnailController activityAnimationController, UiServiceImpl uiService) {
        // The back-to-camera animation is skipped when the gallery enter animation applies
        // instead.
        if (activityAnimationController == null) {
            Log.warn(TAG, "activityAnimationController is null");
            return;
        }
        if (uiService != null &&
            Util.needDoEnterGallerAnimator(activity, uiService.getUiType())) {
            Log.warn(TAG, "Go to the gallery camera to animate,cancel exit gallery animator.");
            return;
        }
        // A null intent gives null uri, bitmap and rect with direction 0. An intent without the
        // direction extra gives -1.
        Uri uri = safeIntent == null ? null : safeIntent.getData();
        Bitmap gallBitmap =
            safeIntent == null ? null : (Bitmap) safeIntent.getParcelableExtra("animation_start_image");
        Rect rect = safeIntent == null ? null : (Rect) safeIntent.getParcelableExtra("animation_start_rect");
        int animationDirection =
            safeIntent == null ? 0 : safeIntent.getIntExtra("animation_gallery_direction", -1);
        activityAnimationController.playBackToCameraAnimation(uri, gallBitmap, rect, animationDirection);
    }

    /**
     * register actions in mode switch process.
     *
     */
    public final void registerModeSwitchCallbacks(PlatformService platformService,
        ModeSwitchService.ModeSwitchCallback2 callback2, CaptureAvailableChecker captureController, Bus bus) {
        // Stores the bus for startUserGuide. When captureController is given, it and the shared
        // deep-link controller, after it receives the bus, are both added as mode-switch
        // callbacks. captureController is also registered on UserActionService, even if that
        // service is null.
        this.bus = bus;
        if (platformService != null) {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                modeSwitchService.addModeSwitchCallback2(callback2);
            }
        }
        if (platformService != null) {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null && captureController != null) {
                modeSwitchService.addModeSwitchCallback(captureController);
                DeepLinkCaptureController.InstanceHolder.INSTANCE.setBus(bus);
                modeSwitchService.addModeSwitchCallback(DeepLinkCaptureController.InstanceHolder.INSTANCE);
            }
        }
        if (platformService != null && captureController != null) {
            captureController.registerActionCallback(platformService.getService(UserActionService.class));
        }
    }

    public final boolean handleKeyEvent(int keyCode, PreviewController previewController) {
        // On car devices, volume, enter and media keys return false right away, so they are not
        // consumed here. Camera, headset-hook and zoom keys still go through the branch below.
        if (FeatureSwitch.isCarDevice()
            && (keyCode == KeyEvent.KEYCODE_VOLUME_UP
            || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
            || keyCode == KeyEvent.KEYCODE_ENTER
            || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
            || keyCode == KeyEvent.KEYCODE_MEDIA_RECORD
            || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
            || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
            || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_ENTER
            || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
            || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
            || keyCode == KeyEvent.KEYCODE_MEDIA_RECORD
            || keyCode == 702 || keyCode == 706 || keyCode == 717
            || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
            || keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT
            || keyCode == 724 || keyCode == 725) {
            // Capture-type keys return true unless the shutter key-event barrier is set. With no
            // pending key event, true is returned without dispatch. Dispatch happens only if
            // UserActionService also implements KeyEventCallback.
            boolean isHandled = true;
            if (previewController.getKeyEvent() != null) {
                if (userGuideController != null) {
                    userGuideController.hideCaptureTip();
                }
                Log.info(TAG, "KeyCode = " + keyCode);
                if (previewController.getUserActionExecutor()
                    .hasBarrier(UserActionBarrier.Type.KEY_EVENT_SHUTTER)) {
                    androidx.activity.result.MessageLog.debugInt("Barrier shutter by key event, keycode = ", keyCode, TAG);
                    isHandled = false;
                } else {
                    Object object = previewController.getPlatformService().getService(UserActionService.class);
                    if (object instanceof UserActionService.KeyEventCallback) {
                        UserActionService.KeyEventCallback keyEventCallback = ((UserActionService.KeyEventCallback) object);
                        keyEventCallback.onKeyEvent(previewController.getKeyEvent(),
                            previewController.getKeyEventFrom());
                    }
                }
            }
            return isHandled;
        }
        // D-pad keys and the menu key report true; every other key reports false.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Log.info(TAG, "dpad key");
            return true;
        }
        return keyCode == KeyEvent.KEYCODE_MENU;
    }

    /**
     * onPauseTasks
     *
     * @param activity The activity.
     */
    public final void onPauseTasks(Activity activity) {
        // Clearing the flag lets isCarSurfaceReset check again on the next resume.
        carErrorReported = false;
        if (userGuideController != null) {
            userGuideController.onDestroy();
        }
        boolean isUnregisterContentObserver = activity == null || activity.getContentResolver() == null
            || collaborationObserver == null;
        // Uses the same support check as registration, so the observer is removed only where it
        // could have been added.
        if (ProductTypeUtil.isSupportCollaboration() && !isUnregisterContentObserver) {
            Log.info(TAG, "unregister contentObserver " + collaborationObserver);
            activity.getContentResolver().unregisterContentObserver(collaborationObserver);
        }
    }

    /**
     * Calls the static isSurfaceCreated(SurfaceView) on android.view.SurfaceViewEx through
     * reflection. It returns true only for a SurfaceView when the call returns Boolean true. Any
     * reflection failure is logged and gives false.
     */
    public static boolean isSurfaceViewCreated(View view) {
        if (!(view instanceof SurfaceView)) {
            return false;
        }
        Object object = null;
        String message;

        try {
            final String className = "android.view.SurfaceViewEx";
            Class<?> surfaceViewExClass = Class.forName(className);
            Method method = surfaceViewExClass.getDeclaredMethod("isSurfaceCreated", SurfaceView.class);
            object = method.invoke(null, ((SurfaceView) view));
            return object instanceof Boolean && ((Boolean)object).booleanValue();
        } catch (ClassNotFoundException e) {
            message = "Class not found exception";
        } catch (NoSuchMethodException e) {
            message = "No such method exception";
        } catch (InvocationTargetException e) {
            message = "Invocation target exception";
        } catch (IllegalAccessException e) {
            message = "Illegal access exception";
        }
        Log.error(TAG, message);
        return false;
    }
}
