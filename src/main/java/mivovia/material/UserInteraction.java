/*
 * Blocks and unblocks categories of user actions by inserting and removing UserActionBarrier
 * objects in one shared UserActionExecutor. It reacts to mode, camera and zoom switches, capture
 * phases, resolution and fps changes, blur, AR recording, record-switch-face and bus events. The
 * constructor registers on the activity's event bus. registerPlatformCallbacks must then attach
 * the listener fields to the plugin manager and platform services, and onDestroy unregisters the
 * bus. Gallery and system-dialog flags are cleared in onResume and combined by isGalleryInOut when
 * barriers are chosen on pause and on mode destruction.
 */
package mivovia.material;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.mode3.ModePluginWrap;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.internal.VideoModeImpl;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.BlurStatusService;
import com.huawei.camera2.api.platform.service.CameraSwitchService;
import com.huawei.camera2.api.platform.service.FpsService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionExecutor;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.controller.recordswitchface.RecordSwitchFaceController;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.DistributedUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.Util;

import org.greenrobot.eventbus.Subscribe;

/**
 * Users interaction module, responsible for adding different barriers
 *
 */
public final class UserInteraction {
    public static final int ZERO = 0;
    private static final String TAG = "X";

    /**
     * True from onSwitchModeBegin until onSwitchModeEnd. onPause also clears it, so
     * isModeSwitching reports false after a pause even if a switch was in progress.
     */
    private boolean modeSwitching;
    /**
     * Package-private because CaptureBarrierCallback sets it across capture phases.
     * insertBarriersOnDemand reads it.
     */
    boolean recording;
    /**
     * Set by onSystemDialogsClosed, together with the next field, and cleared in onResume. Either
     * one being true makes isGalleryInOut return false.
     */
    private boolean systemDialogReasonHome;
    private boolean systemDialogReasonRecents;
    /**
     * Set when the user action service reports ACTION_ENTER_GALLERY, and cleared in onResume.
     */
    private boolean enteredGallery;

    /**
     * Name of the mode being switched to, stored at each onSwitchModeBegin. Later callbacks test
     * it to decide which barriers apply.
     */
    private String currentModeName;

    private Context context;
    /**
     * Also reached by CaptureBarrierCallback and RemoveBarriersTask through this object.
     */
    final UserActionExecutor executor;
    private DynamicModeGroup dynamicModeGroup;
    /**
     * The next three barriers are package-private because CaptureBarrierCallback and
     * RemoveBarriersTask toggle them too.
     */
    UserActionBarrier swipeBarrier = new UserActionBarrier(UserActionBarrier.Type.SWIPE);
    UserActionBarrier allExceptShutterBarrier = new UserActionBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER);
    UserActionBarrier switchModeBarrier = new UserActionBarrier(UserActionBarrier.Type.SWITCH_MODE);
    private UserActionBarrier allExceptThumbnailBarrier = new UserActionBarrier(UserActionBarrier.Type.ALL_EXCEPT_THUMBNAIL);
    private UserActionBarrier allBarrier = new UserActionBarrier(UserActionBarrier.Type.ALL);
    /**
     * Same type as allBarrier but a separate object. Camera switches, zoom switches and
     * brand-customized pauses insert it, and the delayed handler message removes this object only.
     */
    private UserActionBarrier cameraSwitchBarrier = new UserActionBarrier(UserActionBarrier.Type.ALL);
    private UserActionBarrier shutterBarrier = new UserActionBarrier(UserActionBarrier.Type.SHUTTER);
    private UserActionBarrier fpsSizeButtonBarrier = new UserActionBarrier(UserActionBarrier.Type.FPS_SIZE_BUTTON);
    private UserActionBarrier keyEventShutterBarrier = new UserActionBarrier(UserActionBarrier.Type.KEY_EVENT_SHUTTER);
    private UserActionBarrier masterAiSwitchModeBarrier = new UserActionBarrier(UserActionBarrier.Type.MASTER_AI_SWITCH_MODE);
    private UserActionBarrier clickCircleSwitchCameraBarrier = new UserActionBarrier(UserActionBarrier.Type.CLICK_CIRCLE_VIEW_SWITCH_CAMERA);
    /**
     * Blocks the VOICE_CAPTURE action type during click zoom smoothing.
     */
    private UserActionBarrier mireNoBarrier = new UserActionBarrier(UserActionBarrier.Type.VOICE_CAPTURE);

    private UserActionBarrier switchCameraBarrier = new UserActionBarrier(UserActionBarrier.Type.SWITCH_CAMERA);
    private UserActionBarrier keyEventBarrier = new UserActionBarrier(UserActionBarrier.Type.KEY_EVENT);


    /**
     * Bound to the main looper. CaptureBarrierCallback posts its delayed task here, and
     * opticalZoomSwitchCallback sends message code 4369, which lifts cameraSwitchBarrier.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // delayed removal of the camera switch barrier
                case 4369:
                    executor.removeBarrier(cameraSwitchBarrier);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On a gallery round trip, a destroyed mode leaves only the thumbnail usable and also blocks
     * mode switching. Otherwise the shutter is blocked unless currentModeName is burst mode, and
     * insertBarriersOnDemand adds more barriers based on the destroyed plugin's simple name.
     */
    private PluginManagerInterface.CurrentModeDestroyedListener currentModeDestroyedListener = new PluginManagerInterface.CurrentModeDestroyedListener() {
        @Override
        public void onCurrentModeDestroyed(ModePluginWrap currentModePlugin) {
            if (isGalleryInOut()) {
                executor.insertBarrier(allExceptThumbnailBarrier);
                executor.insertBarrier(switchModeBarrier);
            } else {
                if (!"com.huawei.camera2.mode.burst.BurstMode".equals(currentModeName)) {
                    executor.insertBarrier(shutterBarrier);
                }
                insertBarriersOnDemand(ModePluginWrap.getPluginSimpleName(currentModePlugin));
            }
        }
    };
    private UserActionService.ActionCallback actionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object param) {
            if (action == UserActionService.UserAction.ACTION_ENTER_GALLERY) {
                enteredGallery = true;
            }
        }
    };
    /**
     * A camera switch blocks all actions only when the last mode switch supplied a dynamic mode
     * group. onCameraSwitchEnd removes nothing, so removal comes from other paths, such as the
     * delayed handler message or removeAllBarriers.
     */
    private CameraSwitchService.CameraSwitchCallback cameraSwitchCallback = new CameraSwitchService.CameraSwitchCallback() {
        public void onCameraSwitchBegin(String cameraId) {
            if (dynamicModeGroup != null) {
                executor.insertBarrier(cameraSwitchBarrier);
            }
        }

        public void onCameraSwitchEnd(String cameraId) {
        }
    };

    /**
     * Example: PhotoMode to a mode in the smart mode list, or back, inserts only
     * masterAiSwitchModeBarrier. A switch into or out of BurstMode blocks all but the shutter, and
     * any other switch blocks the shutter.
     */
    private ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback
                                      = new ModeSwitchService.ModeSwitchCallback2() {
        @Override
        public void onSwitchModeBegin(@NonNull ModeSwitchService.ModeParam oldModeParam,
                                      @NonNull ModeSwitchService.ModeParam newModeParam) {
            Log.debug(TAG, "onSwitchModeBegin: " + oldModeParam.name + " -> "
                    + newModeParam.name);
            currentModeName = newModeParam.name;
            dynamicModeGroup = newModeParam.dynamicGroup;
            boolean isSmartToPhotoMode = SmartAssistantUtil.getSmartModeList().contains(oldModeParam.name) && "com.huawei.camera2.mode.photo.PhotoMode".equals(newModeParam.name);
            boolean isPhotoToSmartMode = SmartAssistantUtil.getSmartModeList().contains(newModeParam.name) && "com.huawei.camera2.mode.photo.PhotoMode".equals(oldModeParam.name);
            if (isSmartToPhotoMode || isPhotoToSmartMode) {
                executor.insertBarrier(masterAiSwitchModeBarrier);
                Log.debug(TAG, "onSwitchModeBegin: barrierMasterAiSwitchMode");
            } else {
                if ("com.huawei.camera2.mode.burst.BurstMode".equals(oldModeParam.name)
                        || "com.huawei.camera2.mode.burst.BurstMode".equals(newModeParam.name)) {
                    executor.insertBarrier(allExceptShutterBarrier);
                } else {
                    executor.insertBarrier(shutterBarrier);
                }
            }
            modeSwitching = true;
        }

        @Override
        public void onSwitchModeEnd() {
            // In the record-switch-face state the barriers are left in place; onSwitchFacingEnd in
            // recordSwitchFaceListener removes all of them instead.
            if (!AppUtil.isRecordSwitchFaceState()) {
                Log.debug(TAG, "onSwitchModeEnd: removeAllBarriers");
                // Clears every barrier in the executor, not only the ones onSwitchModeBegin
                // inserted.
                executor.removeAllBarriers();
            }
            modeSwitching = false;
        }
    };

    /**
     * Attached to the capture flow of each new current mode in registerPlatformCallbacks, except
     * slow-motion mode when Util.isAlgoArch2 is true.
     */
    private final CameraCaptureProcessCallback captureProcessCallback = new CaptureBarrierCallback(this);

    /**
     * Attached only to VideoModeImpl modes and single-camera vlog modes. After a VIDEO_CAPTURE
     * completes, it blocks everything until post-processing completes or is canceled.
     */
    private final CameraCaptureProcessCallback videoCaptureProcessCallback = new CameraCaptureProcessCallback() {

        @Override
        public void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult result) {
            // A null param, or any other mode type, inserts nothing.
            if (param != null && param.getModeType() == ModeType.VIDEO_CAPTURE) {
                executor.insertBarrier(allBarrier);
            }
        }

        @Override
        public void onCapturePostProcessCompleted() {
            executor.removeBarrier(allBarrier);
        }

        @Override
        public void onCapturePostProcessCanceled() {
            executor.removeBarrier(allBarrier);
        }
    };

    /**
     * Only in modes accepted by ModeUtil.isIxdeZoModeWithSplitScreen, everything but the shutter
     * is blocked from the start of blur hiding until it completes.
     */
    private BlurStatusService.BlurStatusCallback blurStatusCallback
                            = new BlurStatusService.BlurStatusCallback() {
        @Override
        public void onBlurHidden() {
            if (ModeUtil.isIxdeZoModeWithSplitScreen(currentModeName)) {
                Log.debug(TAG, "onBlurHidden " + "insertBarrier" + allExceptShutterBarrier);
                executor.insertBarrier(allExceptShutterBarrier);
            }
        }

        @Override
        public void onBlurHiddenCompleted() {
            if (ModeUtil.isIxdeZoModeWithSplitScreen(currentModeName)) {
                Log.debug(TAG, "onBlurHiddenCompleted " + "insertBarrier" + allExceptShutterBarrier);
                executor.removeBarrier(allExceptShutterBarrier);
            }
        }
    };

    /**
     * When AR recording stops in a mode that supports record-switch-face, all actions are blocked.
     */
    private ArRecorderService.ArRecorderCallback arRecorderCallback
                                   = new ArRecorderService.ArRecorderCallback() {
        @Override
        public void stopCapture(ArRecorderService.RecorderListener listener) {
            if (ModeUtil.isIxdeZoSupportRecordSwitchFace(currentModeName, dynamicModeGroup)) {
                executor.insertBarrier(allBarrier);
            }
        }
    };

    private final OpticalZoomSwitchService.OpticalZoomSwitchCallback opticalZoomSwitchCallback =
            new OpticalZoomSwitchService.OpticalZoomSwitchCallback() {

                @Override
                public void onSwitchPhysicalCameraZoomChanged() {

                }

                @Override
                public void onSwitchCameraZoomChanged(String curPhysicalCameraId) {
                    // Each zoom-driven switch blocks all actions and restarts a 400 ms timer.
                    // Because the pending message is removed first, switches at 0 ms and 300 ms
                    // lift the barrier at 700 ms, not at 400 ms.
                    executor.insertBarrier(cameraSwitchBarrier);
                    handler.removeMessages(4369);
                    final int DEALY_REMOVE_SWITCHCAMERA_BARRIER = 400;
                    handler.sendMessageDelayed(handler.obtainMessage(4369), DEALY_REMOVE_SWITCHCAMERA_BARRIER);
                }
            };

    /**
     * The shutter is blocked while the camera facing changes during recording. At the end, every
     * barrier is cleared, which also covers those left by onSwitchModeEnd in this state.
     */
    private RecordSwitchFaceController.RecordSwitchFaceListener recordSwitchFaceListener =
            new RecordSwitchFaceController.RecordSwitchFaceListener() {
                @Override
                public void onSwitchFacingBegin() {
                    executor.insertBarrier(shutterBarrier);
                }

                @Override
                public void onSwitchFacingEnd() {
                    Log.debug(TAG, "onSwitchFacingEnd: removeAllBarriers");
                    executor.removeAllBarriers();
                }
            };

    /**
     * A user-initiated resolution change blocks the fps/size button. In modes with a combined
     * shutter/pause button it also blocks the shutter. Both barriers come off when the first
     * preview after the restart arrives, and the fps/size barrier is removed even when isFromUser
     * is false.
     */
    private final ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback() {

        public void onPreChangeResolution(String cameraId,boolean isFromUser) {
            Log.debug(TAG, "onPreChangeResolution, isFromUser " + isFromUser);
            if (isFromUser && ModeUtil.isModeUseShutterPauseCombinedBtn(currentModeName, dynamicModeGroup)) {
                executor.insertBarrier(shutterBarrier);
            }
            if (isFromUser) {
                executor.insertBarrier(fpsSizeButtonBarrier);
            }
        }

        public void onRestartFirstPreviewArrived(boolean isFromUser) {
            Log.debug(TAG, "onRestartFirstPreviewArrived, isFromUser " + isFromUser);
            if (isFromUser && ModeUtil.isModeUseShutterPauseCombinedBtn(currentModeName, dynamicModeGroup)) {
                executor.removeBarrier(shutterBarrier);
            }
            executor.removeBarrier(fpsSizeButtonBarrier);
        }
        public void onPostChangeResolution(String cameraId,boolean isFromUser) {
        }
    };

    /**
     * Mirrors the resolution callback for the fps/size button only: a user-initiated change
     * inserts the barrier, and the first restarted preview removes it.
     */
    private final FpsService.FpsChangeCallback fpsChangeCallback = new FpsService.FpsChangeCallback() {

        public void onPreChangeFps(String cameraId, boolean isFromUser) {
            Log.debug(TAG, "onPreChangeFps, isFromUser " + isFromUser);
            if (isFromUser) {
                executor.insertBarrier(fpsSizeButtonBarrier);
            }
        }

        public void onRestartFirstPreviewArrived(boolean isFromUser) {
            Log.debug(TAG, "onRestartFirstPreviewArrived, isFromUser " + isFromUser);
            executor.removeBarrier(fpsSizeButtonBarrier);
        }

        public void onPostChangeFps(String cameraId, boolean isFromUser) {
        }
    };


    public UserInteraction(@NonNull UserActionExecutor executor, Activity activity) {
        this.executor = executor;
        this.context = activity;
        if (CustomConfigurationUtilHelper.isBrandCust()) {
            executor.insertBarrier(allExceptShutterBarrier);
        }
        ActivityUtil.getBus(context).register(this);
    }

    /**
     * Takes the instance as a parameter. A pause caused by going to the gallery leaves only the
     * thumbnail usable; otherwise brand-customized builds block all actions through
     * cameraSwitchBarrier.
     */
    public static void onPause(UserInteraction user) {
        Log pLog = Log.begin(TAG, "UserInteraction.onPause");
        if (user.isGalleryInOut()) {
            user.executor.insertBarrier(user.allExceptThumbnailBarrier);
        } else if (CustomConfigurationUtilHelper.isBrandCust()) {
            user.executor.insertBarrier(user.cameraSwitchBarrier);
        }
        user.modeSwitching = false;
        pLog.end();
    }

    /**
     * Inserts the all-except-shutter barrier when the current or the given mode
     * needs it, while recording, or for brand customization
     *
     * @param modeName name of the destroyed mode plugin
     */
    private void insertBarriersOnDemand(String modeName) {
        // ProPhoto and ProVideo are tested only against currentModeName. The other categories are
        // tested against both that name and the destroyed plugin's name, so a match on either side
        // is enough.
        Log.debug(TAG, "insertBarriersOnDemand currentModeName:" + currentModeName + ",isRecording:" + recording);
        if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(currentModeName)
                || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(currentModeName)
                || ModeUtil.isIxdeZoMode(currentModeName)
                || ModeUtil.isIxdeZoMode(modeName)
                || ModeUtil.isVlogSingleCameraMode(modeName)
                || ModeUtil.isVlogSingleCameraMode(currentModeName)
                || ModeUtil.isSuperMacroMode(currentModeName)
                || ModeUtil.isSuperMacroMode(modeName)
                || ModeUtil.isApertureRelatedMode(currentModeName)
                || ModeUtil.isApertureRelatedMode(modeName)
                || DistributedUtil.isDistributedMode(currentModeName)
                || DistributedUtil.isDistributedMode(modeName)
                || recording
                || CustomConfigurationUtilHelper.isBrandCust()) {
            executor.insertBarrier(allExceptShutterBarrier);
        }
    }

    /**
     * Determine whether it is to enter the gallery
     *
     * @return is or not
     */
    private boolean isGalleryInOut() {
        // Example: entering the gallery and then a Home close (reason 0) since the last onResume
        // gives false. Entering the gallery alone gives true.
        boolean inOut = enteredGallery && !systemDialogReasonHome && !systemDialogReasonRecents;
        Log.debug(TAG, "isGalleryInOut = " + inOut);
        return inOut;
    }

    public final void onDestroy() {
        Log.debug(TAG, "onDestroy");
        ActivityUtil.unregisterBus(context, this);
    }

    /**
     * Clears the three flags so that each isGalleryInOut check sees only events since the latest
     * resume.
     */
    public final void onResume() {
        Log.debug(TAG, "onResume");
        systemDialogReasonRecents = false;
        systemDialogReasonHome = false;
        enteredGallery = false;
    }

    /**
     * START inserts five barriers and END removes the same five objects. Any other value only
     * logs.
     */
    @Subscribe(sticky = false)
    public void onClickZoomSmoothing(@NonNull CameraEvent.ClickZoomSmooth event) {
        if ("START".equals(event.getClickZoomSmoothEvent())) {
            Log.info(TAG, "Start delivering target zoom, insertBarrier");
            executor.insertBarrier(switchModeBarrier);
            executor.insertBarrier(clickCircleSwitchCameraBarrier);
            executor.insertBarrier(keyEventShutterBarrier);
            executor.insertBarrier(shutterBarrier);
            executor.insertBarrier(mireNoBarrier);
        } else if ("END".equals(event.getClickZoomSmoothEvent())) {
            Log.info(TAG, "Delivering target zoom END, removeBarrier");
            executor.removeBarrier(switchModeBarrier);
            executor.removeBarrier(clickCircleSwitchCameraBarrier);
            executor.removeBarrier(keyEventShutterBarrier);
            executor.removeBarrier(shutterBarrier);
            executor.removeBarrier(mireNoBarrier);
        } else {
            Log.pass();
        }
    }

    @Subscribe
    public void onSystemDialogsClosed(@NonNull GlobalChangeEvent.SystemDialogsClosed event) {
        // Close reason 0 sets the Home flag and 1 sets the Recents flag. Other reasons change
        // nothing, and neither flag is cleared here.
        if (event.getCloseReason() == 0) {
            systemDialogReasonHome = true;
        }
        if (event.getCloseReason() == 1) {
            systemDialogReasonRecents = true;
        }
    }


/**
 * Same START/END pattern as onClickZoomSmoothing, applied to the mode switch, camera switch, key
 * event and shutter barriers.
 */
@Subscribe(sticky = false)
public void onTwinsCameraSwitch(@NonNull CameraEvent.TwinsCameraSwitch event) {
    if ("START".equals(event.getSwitchEvent())) {
        Log.info(TAG, "onTwinsCameraSwitch START, insertBarrier");
        executor.insertBarrier(switchModeBarrier);
        executor.insertBarrier(switchCameraBarrier);
        executor.insertBarrier(keyEventBarrier);
        executor.insertBarrier(shutterBarrier);
    } else if ("END".equals(event.getSwitchEvent())) {
        Log.info(TAG, "onTwinsCameraSwitch END, removeBarrier");
        executor.removeBarrier(switchModeBarrier);
        executor.removeBarrier(switchCameraBarrier);
        executor.removeBarrier(keyEventBarrier);
        executor.removeBarrier(shutterBarrier);
    } else {
        Log.pass();
    }
}



    /**
     * Register callbacks with various platform services.
     *
     * @param pluginManager plugin manager
     * @param platformService platform service
     */
    public final void registerPlatformCallbacks(@NonNull PluginManagerInterface pluginManager, @NonNull PlatformService platformService) {

        // Register listeners with plugin manager
        pluginManager.addCurrentModeChangedListener(new PluginManagerInterface.CurrentModeChangedListener() {
            // Runs for every new current mode. A wrapper without a mode plugin is skipped, so no
            // capture callbacks are attached for it.
            @Override
            public void onCurrentModeChanged(@NonNull ModePluginWrap modeWrapper) {
                if(modeWrapper.getModePlugin()!=null) {
                    Mode currentMode = modeWrapper.getModePlugin().getMode();
                    if (!Util.isAlgoArch2() || !"com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(currentMode.getModeName())) {
                        currentMode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
                    }
                    if (currentMode instanceof VideoModeImpl) {
                        currentMode.getCaptureFlow().addCaptureProcessCallback(videoCaptureProcessCallback);
                    } else if (ModeUtil.isVlogSingleCameraMode(currentMode.getModeName())) {
                        currentMode.getCaptureFlow().addCaptureProcessCallback(videoCaptureProcessCallback);
                    }
                }
            }
        });
        pluginManager.addCurrentModeDestroyedListener(currentModeDestroyedListener);

        if (platformService == null) {
            Log.error(TAG, "platformService == null");
        }

        // Register listeners with mode switch service
        ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback2(modeSwitchCallback);
        }

        // Register listeners with blur status service
        BlurStatusService blurStatusService = platformService.getService(BlurStatusService.class);
        if (blurStatusService != null) {
            blurStatusService.registerBlurStautsCallback(blurStatusCallback);
        }

        // Register listeners with camera switch service
        CameraSwitchService cameraSwitchService = platformService.getService(CameraSwitchService.class);
        if (cameraSwitchService != null) {
            cameraSwitchService.addCameraSwitchCallback(cameraSwitchCallback);
        }

        OpticalZoomSwitchService opticalZoomSwitchService = platformService.getService(OpticalZoomSwitchService.class);
        if (opticalZoomSwitchService != null) {
            opticalZoomSwitchService.addOpticalZoomSwitchCallback(opticalZoomSwitchCallback);
        }

        RecordSwitchFaceController recordSwitchFaceController = platformService.getService(RecordSwitchFaceController.class);
        if (recordSwitchFaceController != null) {
            recordSwitchFaceController.addListener(recordSwitchFaceListener);
        }

        ArRecorderService arRecorderService = platformService.getService(ArRecorderService.class);
        if (arRecorderService != null) {
            arRecorderService.addCallback(arRecorderCallback);
        }

        // register listeners with user action service
        UserActionService actionService = platformService.getService(UserActionService.class);
        if (actionService != null) {
            actionService.addActionCallback(actionCallback);
        }

        ResolutionService resolutionService =
            platformService.getService(ResolutionService.class);
        if (resolutionService != null) {
            resolutionService.addResolutionCallback(resolutionCallback);
        }

        FpsService fpsService =
            platformService.getService(FpsService.class);
        if (fpsService != null) {
            fpsService.addFpsCallback(fpsChangeCallback );
        }
    }

    /**
     * Get whether to switch modes
     *
     * @return is or not
     */
    public final boolean isModeSwitching() {
        return modeSwitching;
    }
}
