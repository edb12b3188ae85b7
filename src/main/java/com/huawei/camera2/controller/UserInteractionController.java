/*
 * Keeps the camera UI's user-action barriers in step with what the camera is doing. It builds one
 * UserActionBarrier per kind of blocked action and hands them to a UserActionExecutor: a barrier
 * is inserted when a transition begins (mode switch, camera or zoom switch, capture, resolution
 * change, pause) and removed when that transition ends. The constructor builds every callback and
 * inserts an initial barrier. init then attaches the callbacks to the plugin manager and to
 * whichever platform services exist, while the event bus delivers the zoom-smoothing and
 * twins-switch events. Shared fields such as currentModeName, currentDynamicGroup and the gallery
 * and key flags let one callback's choice depend on state another callback recorded.
 */
package com.huawei.camera2.controller;

import common.log.text.helper.LogHelper;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.internal.VideoModeImpl;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.BlurStatusService;
import com.huawei.camera2.api.platform.service.CameraSwitchService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionExecutor;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.controller.recordswitchface.RecordSwitchFaceController;
import com.huawei.camera2.event.CameraEvent;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HomeKeyBroadcastReceiver;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.Util;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Owns no UI itself; every effect goes through the executor's insertBarrier, removeBarrier and
 * removeAllBarriers calls, so inserting and removing the same barrier object must stay paired
 * across callbacks.
 */
public class UserInteractionController {
    /**
     * Names of dynamic mode groups looked up by the camera-switch and mode-switch callbacks.
     */
    private static final List SWITCH_FREE_MODES = Collections.EMPTY_LIST;
    private static final String TAG;
    private Context context;
    private BlurStatusService.BlurStatusCallback blurStatusCallback;
    /**
     * Two distinct ALL-type barriers. allEven is driven by video post-processing and AR stop,
     * while barrierAllEvent is driven by camera switches, optical-zoom switches and pause, so each
     * owner inserts and removes its own object.
     */
    private UserActionBarrier allEven;
    private UserActionBarrier barrierAllEvent;
    private UserActionBarrier barrierAllExceptShutter;
    private UserActionBarrier barrierAllExceptThumbnail;
    private UserActionBarrier barrierClickCycleViewSwitchCamera;
    private UserActionBarrier barrierKeyEvent;
    private UserActionBarrier barrierKeyEventShutter;
    private UserActionBarrier barrierMasterAiSwitchMode;
    private UserActionBarrier barrierShutter;
    private UserActionBarrier barrierSwipe;
    private UserActionBarrier barrierSwitchCamera;
    private UserActionBarrier barrierSwitchMode;
    private UserActionBarrier barrierMireNo;
    /**
     * Receives every barrier change made by this class; it is passed in by the caller and never
     * replaced.
     */
    private final UserActionExecutor enabler;
    private ArRecorderService.ArRecorderCallback arRecorderCallback;
    private final CameraCaptureProcessCallback mCaptureStateCallback;
    /**
     * Recorded at the start of each mode switch and read later by the blur, AR and resolution
     * callbacks to decide whether they apply.
     */
    private String currentModeName;
    private DynamicModeGroup currentDynamicGroup;
    private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
    /**
     * True from onSwitchModeBegin until onSwitchModeEnd or onPause; onBackPressed reports it.
     */
    private boolean isModeSwitching;
    /**
     * Set from the home-key receiver and cleared in onResume; together with hasEnterGallery they
     * decide isGalleryInOut.
     */
    private boolean isHomeKeyDown;
    private boolean isRecentKeyDown;
    private boolean hasEnterGallery;
    private CameraSwitchService.CameraSwitchCallback cameraSwitchCallback;
    private ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback;
    private PluginManagerInterface.CurrentModeDestroyedListener modDesListen;
    private OpticalZoomSwitchService.OpticalZoomSwitchCallback opticalZoomSwitchCallback;
    private RecordSwitchFaceController.RecordSwitchFaceListener rsfListener;
    private final ResolutionService.ResolutionCallback resolutionCallback;
    private static final int DELAY_TIME = 400;
    /**
     * Message code that the main-looper handler matches to lift barrierAllEvent after an
     * optical-zoom switch.
     */
    private static final int MSG_RM_ALL_BARRIER = 4369;
    private static final int REMOVE_BARRRIER_TIME = 250;
    private final CameraCaptureProcessCallback mPostVideoCallback;
    private UserActionService.ActionCallback enterGalleryListener;
    /**
     * Runs on the main looper, so delayed barrier removals happen on the same thread as the UI
     * callbacks.
     */
    private Handler handler;

    public UserInteractionController(@NonNull UserActionExecutor executor, Context context) {
        this.enabler = executor;
        this.context = context;
        this.barrierSwipe = new UserActionBarrier(UserActionBarrier.Type.SWIPE);
        this.barrierAllExceptShutter = new UserActionBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER);
        this.barrierAllExceptThumbnail = new UserActionBarrier(UserActionBarrier.Type.ALL_EXCEPT_THUMBNAIL);
        this.barrierShutter = new UserActionBarrier(UserActionBarrier.Type.SHUTTER);
        this.barrierSwitchMode = new UserActionBarrier(UserActionBarrier.Type.SWITCH_MODE);
        this.barrierSwitchCamera = new UserActionBarrier(UserActionBarrier.Type.SWITCH_CAMERA);
        this.barrierKeyEvent = new UserActionBarrier(UserActionBarrier.Type.KEY_EVENT);
        this.allEven = new UserActionBarrier(UserActionBarrier.Type.ALL);
        this.barrierAllEvent = new UserActionBarrier(UserActionBarrier.Type.ALL);
        this.barrierKeyEventShutter = new UserActionBarrier(UserActionBarrier.Type.KEY_EVENT_SHUTTER);
        this.barrierMasterAiSwitchMode = new UserActionBarrier(UserActionBarrier.Type.MASTER_AI_SWITCH_MODE);
        this.barrierClickCycleViewSwitchCamera = new UserActionBarrier(UserActionBarrier.Type.CLICK_CIRCLE_VIEW_SWITCH_CAMERA);
        this.barrierMireNo = new UserActionBarrier(UserActionBarrier.Type.VOICE_CAPTURE);
        // Handles only MSG_RM_ALL_BARRIER and ignores any other message code.
        this.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == MSG_RM_ALL_BARRIER) {
                    enabler.removeBarrier(barrierAllEvent);
                }
            }
        };
        this.isModeSwitching = false;
        this.isHomeKeyDown = false;
        this.isRecentKeyDown = false;
        this.hasEnterGallery = false;
        // When the current mode is destroyed, a gallery round trip leaves the thumbnail usable but
        // blocks mode switching; otherwise only the shutter stays usable.
        this.modDesListen = (wrap) -> {
            if (this.isGalleryInOut()) {
                this.enabler.insertBarrier(this.barrierAllExceptThumbnail);
                this.enabler.insertBarrier(this.barrierSwitchMode);
            } else {
                this.enabler.insertBarrier(this.barrierAllExceptShutter);
            }
        };
        // Any other user action is ignored; the flag stays set until onResume clears it.
        this.enterGalleryListener = (action, parameter) -> {
            if (action == UserActionService.UserAction.ACTION_ENTER_GALLERY) {
                this.hasEnterGallery = true;
            }
        };
        this.cameraSwitchCallback = new CameraSwitchService.CameraSwitchCallback() {
            public void onCameraSwitchBegin(String targetCameraId) {
                // A camera switch blocks all input only when a dynamic group is known and its name
                // is not in SWITCH_FREE_MODES. With no group recorded yet (before the first mode
                // switch) nothing is inserted, and onCameraSwitchEnd does not remove anything.
                if (currentDynamicGroup != null && !SWITCH_FREE_MODES.contains(currentDynamicGroup.getName())) {
                    enabler.insertBarrier(barrierAllEvent);
                }
            }

            public void onCameraSwitchEnd(String targetCameraId) {
            }
        };
        this.modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback2() {
            public void onSwitchModeBegin(@NonNull ModeSwitchService.ModeParam from, @NonNull ModeSwitchService.ModeParam to) {
                // Records the target mode first so later callbacks see the new mode even while the
                // switch is still running.
                LogHelper.appendAndLog(LogHelper.builder("onSwitchModeBegin: ").append(from.name).append(" -> "), to.name, TAG);
                currentModeName = to.name;
                currentDynamicGroup = to.dynamicGroup;
                // Moving between PhotoMode and a name in the smart mode list, in either direction,
                // takes the master-AI barrier. For example, PhotoMode to a smart-list mode makes
                // enterSmartAi true and skips the burst and shutter branches entirely.
                boolean exitSmartAi = SmartAssistantUtil.getSmartModeList().contains(from.name) && "com.huawei.camera2.mode.photo.PhotoMode".equals(to.name);
                boolean enterSmartAi = SmartAssistantUtil.getSmartModeList().contains(to.name) && "com.huawei.camera2.mode.photo.PhotoMode".equals(from.name);
                if (!exitSmartAi && !enterSmartAi) {
                    // A switch into or out of BurstMode leaves only the shutter usable; every
                    // other switch blocks just the shutter.
                    if (!"com.huawei.camera2.mode.burst.BurstMode".equals(from.name) && !"com.huawei.camera2.mode.burst.BurstMode".equals(to.name)) {
                        if (from.dynamicGroup != null && UserInteractionController.SWITCH_FREE_MODES.contains(from.dynamicGroup.getName()) && from.dynamicGroup.equals(to.dynamicGroup)) {
                            // Clears earlier barriers before blocking the shutter, so a switch
                            // within the same free group does not keep stale barriers from before.
                            enabler.removeAllBarriers();
                            enabler.insertBarrier(barrierShutter);
                        } else {
                            enabler.insertBarrier(barrierShutter);
                        }
                    } else {
                        enabler.insertBarrier(barrierAllExceptShutter);
                    }
                } else {
                    enabler.insertBarrier(barrierMasterAiSwitchMode);
                    Log.debug(TAG, "onSwitchModeBegin: barrierMasterAiSwitchMode");
                }

                isModeSwitching = true;
            }

            public void onSwitchModeEnd() {
                // While a record switch-face is in progress the barriers are kept;
                // onSwitchFacingEnd in rsfListener then removes them all instead.
                if (!AppUtil.isRecordSwitchFaceState()) {
                    Log.debug(TAG, "onSwitchModeEnd: removeAllBarriers");
                    enabler.removeAllBarriers();
                }

                isModeSwitching = false;
            }
        };
        this.mCaptureStateCallback = new CameraCaptureProcessCallback() {
            // Lifts the capture barriers shortly after a swipe-disabling capture starts.
            private Runnable barrierRunnable = new Runnable() {
                public void run() {
                    enabler.removeBarrier(barrierAllExceptShutter);
                    enabler.removeBarrier(barrierSwitchMode);
                }
            };

            public void onCaptureProcessPrepare() {
                // Blocks everything except the shutter and also mode switching as soon as a
                // capture is being prepared.
                enabler.insertBarrier(barrierAllExceptShutter);
                enabler.insertBarrier(barrierSwitchMode);
            }

            public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult captureResult) {
                // Drops the pending delayed lift first so it cannot run after this capture's
                // cleanup; all three capture barriers are removed here, and the same cleanup
                // repeats for cancel and failure.
                handler.removeCallbacks(barrierRunnable);
                enabler.removeBarrier(barrierAllExceptShutter);
                enabler.removeBarrier(barrierSwitchMode);
                enabler.removeBarrier(barrierSwipe);
            }

            public void onCaptureProcessCanceled() {
                handler.removeCallbacks(barrierRunnable);
                enabler.removeBarrier(barrierAllExceptShutter);
                enabler.removeBarrier(barrierSwitchMode);
                enabler.removeBarrier(barrierSwipe);
            }

            public void onCaptureProcessFailed(CaptureFailure failure) {
                handler.removeCallbacks(barrierRunnable);
                enabler.removeBarrier(barrierAllExceptShutter);
                enabler.removeBarrier(barrierSwitchMode);
                enabler.removeBarrier(barrierSwipe);
            }

            public void onCaptureProcessStarted(Mode.UserEventType type) {
                // Only DisableSwipe captures block swiping. For example, a start at t=0 lifts the
                // prepare barriers at t=250 ms and keeps swipe blocked until the capture ends;
                // during a record switch-face the early lift is skipped.
                if (type == Mode.UserEventType.DisableSwipe) {
                    enabler.insertBarrier(barrierSwipe);
                    if (!AppUtil.isRecordSwitchFaceState()) {
                        handler.postDelayed(barrierRunnable, 250L);
                    }
                }

            }
        };
        this.mPostVideoCallback = new CameraCaptureProcessCallback() {
            public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult cameraStatus) {
                // Only a completed video capture blocks all input until post-processing completes
                // or is canceled; a null parameter or another mode type inserts nothing.
                if (parameter != null && parameter.getModeType() == ModeType.VIDEO_CAPTURE) {
                    enabler.insertBarrier(allEven);
                }

            }

            public void onCapturePostProcessCompleted() {
                enabler.removeBarrier(allEven);
            }

            public void onCapturePostProcessCanceled() {
                enabler.removeBarrier(allEven);
            }
        };
        this.blurStatusCallback = new BlurStatusService.BlurStatusCallback() {
            public void onBlurHidden() {
                // In the split-screen mode named here, camera switching is blocked from the moment
                // the blur starts hiding until hiding has completed.
                if (ModeUtil.isIxdeZoModeWithSplitScreen(currentModeName)) {
                    Log.debug(TAG, "onBlurHidden insertBarrier" + barrierSwitchCamera);
                    enabler.insertBarrier(barrierSwitchCamera);
                }

            }

            public void onBlurHiddenCompleted() {
                if (ModeUtil.isIxdeZoModeWithSplitScreen(currentModeName)) {
                    Log.debug(TAG, "onBlurHiddenCompleted insertBarrier" + barrierSwitchCamera);
                    enabler.removeBarrier(barrierSwitchCamera);
                }

            }
        };
        this.arRecorderCallback = new ArRecorderService.ArRecorderCallback() {
            public void stopCapture(ArRecorderService.RecorderListener listener) {
                // Blocks all input when an AR recording stops in a mode that supports record
                // switch-face. Within this class allEven is lifted only by the post-video
                // callbacks or by removeAllBarriers.
                if (ModeUtil.isIxdeZoSupportRecordSwitchFace(currentModeName, currentDynamicGroup)) {
                    enabler.insertBarrier(allEven);
                }

            }
        };
        this.opticalZoomSwitchCallback = new OpticalZoomSwitchService.OpticalZoomSwitchCallback() {
            public void onSwitchCameraZoomChanged(String cameraId) {
                // Removing the pending message before re-sending debounces repeated zoom switches.
                // For example, switches at t=0 and t=300 ms lift barrierAllEvent at t=700 ms, not
                // at t=400 ms.
                enabler.insertBarrier(barrierAllEvent);
                handler.removeMessages(MSG_RM_ALL_BARRIER);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_RM_ALL_BARRIER), 400L);
            }

            public void onSwitchPhysicalCameraZoomChanged() {
            }
        };
        this.rsfListener = new RecordSwitchFaceController.RecordSwitchFaceListener() {
            public void onSwitchFacingBegin() {
                // The shutter stays blocked while the facing changes; the end callback clears
                // every barrier, including ones inserted by other callbacks.
                enabler.insertBarrier(barrierShutter);
            }

            public void onSwitchFacingEnd() {
                Log.debug(TAG, "onSwitchFacingEnd: removeAllBarriers");
                enabler.removeAllBarriers();
            }
        };
        this.resolutionCallback = new ResolutionService.ResolutionCallback() {
            public void onPreChangeResolution(String resolution, boolean isFromUser) {
                LogHelper.logWithFlag("onPreChangeResolution, isFromUser ", isFromUser, TAG);
                // Only user-started resolution changes in modes using the combined shutter/pause
                // button block the shutter, from the pre-change until the first preview after
                // restart.
                if (isFromUser && ModeUtil.isModeUseShutterPauseCombinedBtn(currentModeName, currentDynamicGroup)) {
                    enabler.insertBarrier(barrierShutter);
                }

            }

            public void onPostChangeResolution(String resolution, boolean isFromUser) {
            }

            public void onRestartFirstPreviewArrived(boolean isFromUser) {
                LogHelper.logWithFlag("onRestartFirstPreviewArrived, isFromUser ", isFromUser, TAG);
                if (isFromUser && ModeUtil.isModeUseShutterPauseCombinedBtn(currentModeName, currentDynamicGroup)) {
                    enabler.removeBarrier(barrierShutter);
                }

            }
        };
        // Starts with only the shutter usable; a later removal such as removeAllBarriers in
        // onSwitchModeEnd lifts it. Registration with the bus is what lets the @Subscribe methods
        // below receive events.
        executor.insertBarrier(this.barrierAllExceptShutter);
        ActivityUtil.getBus(context).register(this);
    }

    private void initReceiver() {
        Log.debug(TAG, "initReceiver");
        if (this.mHomeKeyBroadcastReceiver == null) {
            // Key code 0 marks the home key and 1 the recent-apps key; any other code changes
            // nothing.
            this.mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver((keyCode) -> {
                LogHelper.logWithValue("key ", keyCode, TAG);
                if (keyCode == 0) {
                    this.isHomeKeyDown = true;
                }

                if (keyCode == 1) {
                    this.isRecentKeyDown = true;
                }

            });
            // The receiver listens for the system-dialog close broadcast; it is registered once
            // and guarded by the null check.
            IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            ActivityUtil.registerReceiver(this.context, this.mHomeKeyBroadcastReceiver, intentFilter);
        }
    }

    private boolean isGalleryInOut() {
        // True only when a gallery entry was seen since the last onResume and neither the home nor
        // the recent key was pressed afterwards.
        boolean isInfOut = this.hasEnterGallery && !this.isHomeKeyDown && !this.isRecentKeyDown;
        LogHelper.logWithFlag("isGalleryInOut = ", isInfOut, TAG);
        return isInfOut;
    }

    private void unRegisterReceiver() {
        Log.debug(TAG, "unRegisterReceiver");
        // The field is cleared after unregistering so a later initReceiver creates and registers a
        // fresh receiver.
        if (this.mHomeKeyBroadcastReceiver != null) {
            ActivityUtil.unregisterReceiver(this.context, this.mHomeKeyBroadcastReceiver);
            this.mHomeKeyBroadcastReceiver = null;
        }

    }

    public void init(@NonNull PluginManagerInterface pluginManager, @NonNull PlatformService platformService) {
        // Each time the current mode changes, its capture flow gets the capture-state callback,
        // except SlowMotionMode under isAlgoArch2. Only VideoModeImpl modes also get the
        // post-video callback.
        pluginManager.addCurrentModeChangedListener(new PluginManagerInterface.CurrentModeChangedListener() {
            public void onCurrentModeChanged(@NonNull ModePluginWrap currentModeWrap) {
                if (currentModeWrap.getModePlugin() != null) {
                    Mode mode = currentModeWrap.getModePlugin().getMode();
                    if (!Util.isAlgoArch2() || !"com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(mode.getModeName())) {
                        mode.getCaptureFlow().addCaptureProcessCallback(mCaptureStateCallback);
                    }

                    if (mode instanceof VideoModeImpl) {
                        mode.getCaptureFlow().addCaptureProcessCallback(mPostVideoCallback);
                    }

                }
            }
        });
        pluginManager.addCurrentModeDestroyedListener(modDesListen);
        // Each service is optional. When getService returns null, that callback is simply not
        // attached and the related barriers never change.
        ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback2(modeSwitchCallback);
        }

        BlurStatusService blurStatusService = platformService.getService(BlurStatusService.class);
        if (blurStatusService != null) {
            blurStatusService.registerBlurStautsCallback(blurStatusCallback);
        }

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
            recordSwitchFaceController.addListener(rsfListener);
        }

        ArRecorderService arRecorderService = platformService.getService(ArRecorderService.class);
        if (arRecorderService != null) {
            arRecorderService.addCallback(arRecorderCallback);
        }

        UserActionService userActionService = platformService.getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.addActionCallback(enterGalleryListener);
        }

        ResolutionService resolutionService = platformService.getService(ResolutionService.class);
        if (resolutionService != null) {
            resolutionService.addResolutionCallback(resolutionCallback);
        }

    }

    /**
     * Returns true while a mode switch is in progress, giving the caller a way to treat the back
     * press as handled during the switch.
     */
    public boolean onBackPressed() {
        return this.isModeSwitching;
    }

    @Subscribe(
            sticky = false
    )
    public void onClickZoomSmoothing(@NonNull CameraEvent.ClickZoomSmooth clickZoomSmooth) {
        // Smoothing to a target zoom blocks mode and camera switching, key and on-screen shutter,
        // and the voice-capture barrier. END removes the same five barriers; any other value does
        // nothing.
        if ("START".equals(clickZoomSmooth.getClickZoomSmoothEvent())) {
            Log.info(TAG, "Start delivering target zoom, insertBarrier");
            this.enabler.insertBarrier(this.barrierSwitchMode);
            this.enabler.insertBarrier(this.barrierClickCycleViewSwitchCamera);
            this.enabler.insertBarrier(this.barrierKeyEventShutter);
            this.enabler.insertBarrier(this.barrierShutter);
            this.enabler.insertBarrier(this.barrierMireNo);
        } else if ("END".equals(clickZoomSmooth.getClickZoomSmoothEvent())) {
            Log.info(TAG, "Delivering target zoom END, removeBarrier");
            this.enabler.removeBarrier(this.barrierSwitchMode);
            this.enabler.removeBarrier(this.barrierClickCycleViewSwitchCamera);
            this.enabler.removeBarrier(this.barrierKeyEventShutter);
            this.enabler.removeBarrier(this.barrierShutter);
            this.enabler.removeBarrier(this.barrierMireNo);
        } else {
            Log.pass();
        }

    }

    public void onDestroy() {
        Log.debug(TAG, "onDestroy");
        this.unRegisterReceiver();
    }

    public void onPause() {
        Log.debug(TAG, "onPause");
        // Registers the home-key receiver on pause so presses made while paused set the key flags
        // that isGalleryInOut checks.
        this.initReceiver();
        // Leaving for the gallery keeps the thumbnail usable; any other pause blocks all input.
        if (this.isGalleryInOut()) {
            this.enabler.insertBarrier(this.barrierAllExceptThumbnail);
        } else {
            this.enabler.insertBarrier(this.barrierAllEvent);
        }

        this.isModeSwitching = false;
    }

    public void onResume() {
        Log.debug(TAG, "onResume");
        // Clears the flags so a new pause starts without stale gallery or key state. The barriers
        // inserted in onPause are not removed here.
        this.isRecentKeyDown = false;
        this.isHomeKeyDown = false;
        this.hasEnterGallery = false;
        this.unRegisterReceiver();
    }

    @Subscribe(
            sticky = false
    )
    public void onTwinsCameraSwitch(@NonNull CameraEvent.TwinsCameraSwitch twinsCameraSwitch) {
        // A twins-camera switch blocks mode switching, camera switching, key events and the
        // shutter from START until END; any other value is ignored.
        if ("START".equals(twinsCameraSwitch.getSwitchEvent())) {
            Log.info(TAG, "onTwinsCameraSwitch START, insertBarrier");
            this.enabler.insertBarrier(this.barrierSwitchMode);
            this.enabler.insertBarrier(this.barrierSwitchCamera);
            this.enabler.insertBarrier(this.barrierKeyEvent);
            this.enabler.insertBarrier(this.barrierShutter);
        } else if ("END".equals(twinsCameraSwitch.getSwitchEvent())) {
            Log.info(TAG, "onTwinsCameraSwitch END, removeBarrier");
            this.enabler.removeBarrier(this.barrierSwitchMode);
            this.enabler.removeBarrier(this.barrierSwitchCamera);
            this.enabler.removeBarrier(this.barrierKeyEvent);
            this.enabler.removeBarrier(this.barrierShutter);
        } else {
            Log.pass();
        }

    }

    static {
        TAG = "UserInteractionController";
    }
}
