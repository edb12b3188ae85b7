/*
 * Reacts to a thermal broadcast that disables certain camera modes, tracks the resulting over-hot
 * state, and tells listeners and the user. OverHotReceiver stores the broadcast value in
 * mOverHotValue; mIsOverHot becomes true through updateOverHotState or onResume and becomes false
 * only in onResume, and OverHotService callbacks are notified. Mode switches, the more menu
 * closing, leaving the black screen and capture completion show a toast for the current mode, and
 * the bound service's processEffectBarToggleClicked shows a toast for listed keys. The constructor
 * registers the receiver, initController binds the service and looks up the services the tips use,
 * and onDestroy undoes the binding and registration.
 */
package com.huawei.camera2.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.TotalCaptureResult;

import com.beltevik.sdk.R;
import com.huawei.camera.controller.pluginmanager.IPluginManager;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OverHotService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

import java.util.ArrayList;
import java.util.List;

public class OverHotController {
    private static final String TAG = "OverHotController";

    private static final String ACTION_PORTRAIT_MODE = "com.huawei.camera2.mode.beauty.BeautyMode";
    private static final String ACTION_SMART_PORTRAIT_MODE = "com.huawei.camera2.mode.beauty.SmartBeautyMode";
    private static final String ACTION_APERTURE_PHOTO_MODE = "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode";
    private static final String ACTION_APERTURE_VIDEO_MODE = "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode";

    private PlatformService mPlatformService;
    private Context mContext;
    /**
     * State exposed through isOverHot and sent to callbacks; it lags mOverHotValue until it is
     * applied.
     */
    private boolean mIsOverHot = false;
    private List<OverHotService.OverHotCallback> overhotCallbacks = new ArrayList<OverHotService.OverHotCallback>();
    private OverHotReceiver mOverHotReceiver=new OverHotReceiver();
    /**
     * Raw value from the last broadcast: true for extra value 1, false for 0.
     */
    private boolean   mOverHotValue =false;
    private ModeSwitchService modeSwitchService=null;
    private String mCurrentModeName;
    /**
     * Mode names, filled by intiData, for which over-hot tips and key handling apply.
     */
    private List<String> mOverHotModeNameList = new ArrayList<String>();
    /**
     * Keys that toggleClicked handles, filled by intiData.
     */
    private List<Integer> mOverHotButtomList = new ArrayList<Integer>();
    /**
     * Set at each mode-switch start from whether the new mode is in mOverHotModeNameList.
     */
    private boolean mIsCurrentModeIsOverHotMode = false;
    /**
     * True between capture start and its completion or failure; tips and the state update are held
     * back while it is set.
     */
    private boolean mIsRecording = false;
    /**
     * An over-hot broadcast arrived during a capture; it is applied when a capture completes.
     */
    private boolean mNeedDoOverHotDelay = false;
    private TipsPlatformService mTipService;
    /**
     * Bound under OverHotService in initController; its key-click handling goes through
     * toggleClicked.
     */
    private OverHotService overHotService = new OverHotService() {
        @Override
        public void addCallback(OverHotCallback callback) {
            overhotCallbacks.add(callback);
        }

        @Override
        public void removeCallback(OverHotCallback callback) {
            overhotCallbacks.remove(callback);
        }

        @Override
        public boolean isOverHot() {
            return mIsOverHot;
        }

        @Override
        public boolean processEffectBarToggleClicked(int key) {
            return toggleClicked(key);
        }
    };

    /**
     * Registering here means broadcasts that arrive before initController are still recorded in
     * mOverHotValue.
     */
    public OverHotController(Context context) {
        mContext = context;
        registerOverHotReceiver();
    }

    public void initController(IPluginManager iPluginManager,PlatformService platformService) {

        // On every mode change the capture callback is added to the new mode's capture flow, so
        // mIsRecording follows captures in whichever mode is current.
        iPluginManager.addCurrentModeChangedListener(new IPluginManager.CurrentModeChangedListener() {
            @Override
            public void onCurrentModeChanged(ModePluginWrap pluginWrap) {
                if (pluginWrap == null || pluginWrap.getModePlugin() == null) {
                    return;
                }
                pluginWrap.getModePlugin().getMode().getCaptureFlow().addCaptureProcessCallback(mCaptureStateCallback);
            }
        });

        mPlatformService = platformService;
        Log.d(TAG,"OverHotController initController bindService");
        platformService.bindService(OverHotService.class, overHotService);
        mTipService = platformService.getService(TipsPlatformService.class);
        modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }

        UserActionService userActionService = platformService.getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.addActionCallback(userActionCallback);
        }

        BlackScreenService mBlackScreenService = platformService.getService(BlackScreenService.class);
        if (mBlackScreenService != null) {
            mBlackScreenService.addCallback(mBlackScreenStateCallback);
        }

        // Fills the mode-name and key lists checked by modeInOverHotList and buttonInOverHotList.
        intiData();
    }

    private void intiData() {
        mOverHotModeNameList.add(ACTION_PORTRAIT_MODE);
        mOverHotModeNameList.add(ACTION_SMART_PORTRAIT_MODE);
        mOverHotModeNameList.add(ACTION_APERTURE_PHOTO_MODE);
        mOverHotModeNameList.add(ACTION_APERTURE_VIDEO_MODE);

        // Keys compared in toggleClicked; each has its own toast there.
        mOverHotButtomList.add(23);
        mOverHotButtomList.add(15);
        mOverHotButtomList.add(25);
        mOverHotButtomList.add(24);
    }

    private void registerOverHotReceiver() {
        IntentFilter OverHotFilter = new IntentFilter();
        OverHotFilter.addAction("huawei.intent.action.THERMAL_TO_CAMERA");
        // Registered with a receiver permission, so only senders that hold that permission are
        // delivered to this receiver.
        mContext.registerReceiver(mOverHotReceiver, OverHotFilter, "com.huawei.thermal.receiverPermission", null);
    }

    private void unRegisterOverHotReceiver() {
        mContext.unregisterReceiver(mOverHotReceiver);
    }

    /**
     * Only raises the state: it acts when the broadcast says over-hot and the state is not yet
     * set, so callbacks hear the rise once.
     */
    private void updateOverHotState() {
        if (mOverHotValue && !mIsOverHot ) {
            Log.d(TAG,"updateOverHotState()...");
            mIsOverHot = true;
            notifyOverHotChanged(mOverHotValue);
        }
    }

    /**
     * Re-syncs mIsOverHot with the last broadcast value and always notifies, even if unchanged; a
     * 0 broadcast received earlier is applied only here.
     */
    public void onResume() {
        if (mOverHotValue) {
            Log.d(TAG,"onResume() state LOW_TEMP_TRUE");
            mIsOverHot = true;
        } else {
            Log.d(TAG,"onResume() state LOW_TEMP_FALSE");
            mIsOverHot = false;
        }
        notifyOverHotChanged(mOverHotValue);
    }

    private void notifyOverHotChanged(boolean isOverHot) {
        for (OverHotService.OverHotCallback callback : overhotCallbacks ) {
            callback.onOverHotChanged(isOverHot);
        }
    }

    /**
     * Portrait modes pick a toast by back-camera bokeh-shape support and aperture modes share one
     * toast; any other name, null included, shows nothing.
     */
    private void showModeTip(String mName) {
        if (ACTION_PORTRAIT_MODE.equals(mName) || ACTION_SMART_PORTRAIT_MODE.equals(mName)) {
            if (CameraUtil.isCameraPortraitVideoBokehShapeSupported(CameraUtil.getBackCameraCharacteristics())) {
                mTipService.showToast(mContext.getString(R.string.over_hot_tips_best_portrait), 2000);
            } else {
                mTipService.showToast(mContext.getString(R.string.over_hot_tips_portrait), 2000);
            }
        } else if (ACTION_APERTURE_PHOTO_MODE.equals(mName) || ACTION_APERTURE_VIDEO_MODE.equals(mName)) {
            mTipService.showToast(mContext.getString(R.string.over_hot_tips_aperture), 2000);
        }
    }

    private boolean toggleClicked(int key) {
        // Returns false, leaving the click unhandled, unless the device is over-hot, the mode is
        // listed and the key is listed; true means a toast was shown for the click.
        if (!mIsOverHot || !mIsCurrentModeIsOverHotMode || !buttonInOverHotList(key)) {
            return false;
        }
        if (23 == key) {
            mTipService.showToast(mContext.getString(R.string.over_hot_tips_portrait_artistic), 2000);
            return true;
        } else if (15 == key) {
            mTipService.showToast(mContext.getString(R.string.over_hot_tips_aperture), 2000);
            return true;
        } else if (25 == key) {
            if (CameraUtil.isCameraPortraitVideoBokehShapeSupported(CameraUtil.getBackCameraCharacteristics())) {
                mTipService.showToast(mContext.getString(R.string.over_hot_tips_best_portrait_fair_light), 2000);
            } else {
                mTipService.showToast(mContext.getString(R.string.over_hot_tips_portrait_fair_light), 2000);
            }
            return true;
        } else if (24 == key) {
            mTipService.showToast(mContext.getString(R.string.over_hot_tips_best_portrait_shape), 2000);
            return true;
        }
        return false;
    }

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(String previousMode, String previousId, String currentMode, String currentId) {
            // Entering a listed mode applies a pending over-hot value and shows the mode tip
            // straight away; entering another mode clears the flag so tips stop.
            mCurrentModeName = currentMode;
            if (modeInOverHotList(currentMode)) {
                mIsCurrentModeIsOverHotMode = true;
                Log.d(TAG,"ModeSwitchService onSwitchModeBegin() update state");
                updateOverHotState();
                if (mIsOverHot && currentMode != null) {
                    showModeTip(currentMode);
                }
            } else {
                mIsCurrentModeIsOverHotMode = false;
            }
       }

        @Override
        public void onSwitchModeEnd() {

        }
    };

    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(final UserActionService.UserAction action, final Object object) {

            // Only the more menu closing (a false Boolean) shows the tip; other actions and
            // payloads are ignored.
            if (UserActionService.UserAction.ACTION_MORE_MENU_SHOW == action) {
                if (object != null && object instanceof Boolean) {
                    boolean isMoreMenuShow = (Boolean) object;
                    Log.d(TAG,"UserAction isMoreMenuShow = "+isMoreMenuShow);
                    if (!isMoreMenuShow) {
                        showOverHotModeTip();
                    }
                }
            }
        }
    };

    private BlackScreenService.BlackScreenStateCallback mBlackScreenStateCallback = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
        }

        @Override
        public void onExit() {
            // Leaving the black screen in a listed mode while over-hot shows the tip again.
            if (mIsOverHot && mIsCurrentModeIsOverHotMode) {
                Log.d(TAG,"BlackScreen onExit() ");
                showOverHotModeTip();
            }

       }
    };

    /**
     * Added to each mode's capture flow so mIsRecording tracks the current capture.
     */
    private final CameraCaptureProcessCallback mCaptureStateCallback =
            new CameraCaptureProcessCallback() {

            @Override
            public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
                mIsRecording = true;
                Log.d(TAG, "OverHotController Capture onCaptureProcessStarted");
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure failure) {
                // A failed capture clears the recording flag but leaves a deferred broadcast
                // pending until a later capture completes.
                mIsRecording = false;
                Log.d(TAG, "OverHotController Capture onCaptureProcessFailed");
            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult result) {
                mIsRecording = false;
                Log.d(TAG, "OverHotController Capture onCaptureProcessCompleted");
                // Applies a broadcast that was held back during the capture, then clears the
                // request.
                if (mNeedDoOverHotDelay) {
                    updateOverHotState();
                    showOverHotModeTip();
                    mNeedDoOverHotDelay = false;
                }
            }
    };

    private class OverHotReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which clears mOverHotValue but leaves mIsOverHot
            // unchanged until onResume.
            int modeDisable = intent.getIntExtra("camera_mode_disable", 0);
            Log.d(TAG, "overhot modeDisable = " + modeDisable);
            switch (modeDisable) {
                case 0:
                    mOverHotValue = false;
                    break;
                case 1:
                    ReporterWrap.reportCameraOverHotDisableMode("receive overhot broadcast");
                    mOverHotValue = true;
                    showOverHotModeTip();
                    // Idle in a listed mode: apply now; recording: defer to capture completion;
                    // otherwise only mOverHotValue is kept and a later switch to a listed mode
                    // applies it.
                    if (mIsCurrentModeIsOverHotMode && !mIsRecording) {
                        updateOverHotState();
                        showOverHotModeTip();
                        mNeedDoOverHotDelay = false;
                    } else if (mIsRecording) {
                        mNeedDoOverHotDelay = true;
                    }
                    break;
                default:
                    Log.e(TAG,"invalide overhot broadcast");
                    break;
            }
        }
    };

    /**
     * Unbinds the service only if initController ran; the receiver is always unregistered.
     */
    public void onDestroy() {
         if (mPlatformService != null) {
             mPlatformService.unbindService(OverHotService.class);
         }
         unRegisterOverHotReceiver();
    }

    private boolean modeInOverHotList(String modeName) {
        if (mOverHotModeNameList.contains(modeName)) {
            return true;
        }
        return false;
    }

    private boolean buttonInOverHotList(int key) {
        // The int key is boxed, so contains compares Integer values with equals.
        if (mOverHotButtomList.contains(key)) {
            return true;
        }
        return false;
    }

    /**
     * Shows a tip only when over-hot, in a listed mode and not capturing.
     */
    private void showOverHotModeTip() {
        if (mIsOverHot && mIsCurrentModeIsOverHotMode) {
            if (!mIsRecording) {
                Log.d(TAG,"showOverHotModeTip()  = "+mCurrentModeName);
                showModeTip(mCurrentModeName);
            }
        }
}
}
