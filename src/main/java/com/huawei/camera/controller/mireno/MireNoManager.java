package com.huawei.camera.controller.mireno;

import android.app.Activity;
import android.media.AudioManager;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.PhoneStateController;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.parameter.IgnoredParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.MireNoRealStateParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.MireNoModeParameter;
import com.huawei.camera.model.parameter.menu.MireNoParameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for monitoring voice command
 */
public class MireNoManager implements PhoneStateController.OnPhoneStateChangedListener,
        OnMireNoStateChangedListener, CaptureEventListener, ParameterChangedListener {
    private static final String TAG = "CAMERA3_" + MireNoManager.class.getSimpleName();

    private List<OnMireNoStateChangedListener> mStateChangedListenerList;
    private PhoneStateController mPhoneStateController;

    private IMireNoService mMireNoService;

    private ShutterButtonAction mShutterButtonAction;
    private Activity mActivity;
    private CameraContext mCameraContext;

    private int mMusicVolume;

    private boolean mShowStartFailureToastLater;

    // FMRadio volume for some phones
    private int mFMVolume;

    /**
     * constructor
     *
     * @param activity current activity
     */
    public MireNoManager(Activity activity) {
        mActivity = activity;
        // The activity must be a CameraActivity, or this cast throws ClassCastException.
        mCameraContext = ((CameraActivity) activity).getCameraContext();
        mStateChangedListenerList = new ArrayList<OnMireNoStateChangedListener>();

        // Bind different parameters
        mCameraContext.getParameter(MireNoParameter.class).addParameterChangedListener(this);
        // This listens on the current MireNoModeParameter instance, so a later replacement
        // of that instance is not observed here.
        mCameraContext.getCurrentParameter(MireNoModeParameter.class).addParameterChangedListener(this);
        mCameraContext.getParameter(CaptureModeParameter.class).addParameterChangedListener(this);
        ((CameraListener) mCameraContext).addCaptureEventListener(this);
    }

    /**
     * Set the shutter button action and phone state controller, and add a voice state change listener.
     *
     * @param shutterButtonAction shutter button action
     * @param phoneStateController phone state controller
     * @param listener voice capture state changed listener
     */
    public void initialize(ShutterButtonAction shutterButtonAction, PhoneStateController phoneStateController,
            OnMireNoStateChangedListener listener) {
        // Only the first call takes effect; later calls, including their listener, are ignored
        // while a shutter action is set.
        if (mShutterButtonAction == null) {
            mShutterButtonAction = shutterButtonAction;
            mPhoneStateController = phoneStateController;

            // set shutter button action.
            if (mMireNoService != null) {
                // A service started before initialize got a null shutter action, so it is handed
                // the real one here.
                mMireNoService.setShutterButtonAction(mShutterButtonAction);
            }

            // add voice capture state change listener.
            addStateChangedListener(listener);
        }
    }

    /**
     * Get the instance of voice capture service according to the current voice capture mode
     *
     * @param mode voice capture mode
     * @return the instance of voice capture service
     */
    private IMireNoService getMireNoService(String mode) {
        IMireNoService service;
        // Any mode other than the recognition string falls back to the loud-voice service.
        if (mode.equals(AppUtil.getString(2131493108))) {
            service = new VoiceRecognitionCaptureService();
        } else {
            service = new VoiceLoudCaptureService();
        }

        return service;
    }

    /**
     * should make sure called in UI thread always
     */
    public void onResume() {
        // Null until initialize has run, so a resume before initialize registers no phone
        // listener.
        if (mPhoneStateController != null) {
            mPhoneStateController.addPhoneStateListener(this);
        }

        UiDisplayEventParameter uiDisplayEventParameter = mCameraContext.getParameter(UiDisplayEventParameter.class);
        if (uiDisplayEventParameter != null) {
            uiDisplayEventParameter.addParameterChangedListener(this);
        }
    }

    /**
     * should make sure called in UI thread always
     */
    public void onPause() {
        if (mPhoneStateController != null) {
            mPhoneStateController.removePhoneStateListener(this);
        }

        UiDisplayEventParameter uiDisplayEventParameter = mCameraContext.getParameter(UiDisplayEventParameter.class);
        if (uiDisplayEventParameter != null) {
            uiDisplayEventParameter.removeParameterChangedListener(this);
        }

        // The service gets its own pause first, then stopMireNo destroys it and restores the
        // saved volumes.
        if (mMireNoService != null) {
            mMireNoService.onPause();
            stopMireNo();
        }
    }

    /**
     * stop voice capture
     */
    public void stopMireNo() {
        // Volumes are restored only when a service existed, pairing each restore with the mute
        // done when it was created.
        if (mMireNoService != null) {
            Log.d(TAG, "stop MireNoManager");
            mMireNoService.destroy();
            mMireNoService = null;

            resumeMusicAndFMVolume();
        }
    }

    /**
     * start capture voice
     */
    public void startMireNo(String mode) {
        // If it is dialing or ringing mode, need return.
        if (AppUtil.isCalling()) {
            // Reports failure rather than returning silently, so the UI state and listeners learn
            // that capture did not start.
            onMireNoStartFailure();
            return;
        }

        // If the requested mode matches the running service, keep it instead of
        // destroying it and starting the same service again.
        if ((mode.equals(AppUtil.getString(2131493109)) && mMireNoService instanceof VoiceLoudCaptureService)
                || (mode.equals(AppUtil.getString(2131493108)) && mMireNoService instanceof VoiceRecognitionCaptureService)) {
            // Returning early also keeps the volume values saved at first start, so a repeat
            // request cannot record the muted levels as the ones to restore.
            Log.d(TAG, "same voice capture mode, do not switch. mode = " + mode);
            return;
        }

        // Volumes are saved and muted only on the first start; when switching modes they are
        // already muted, and saving again would record zero.
        if (mMireNoService == null) {
            mMusicVolume = ActivityUtil.getVolumeFromChannel(mActivity, AudioManager.STREAM_MUSIC);

            saveFMVolume();

            muteMusicAndFMVolume();
        } else {
            // If already started ,need destroy
            mMireNoService.destroy();
        }
        // The new service is created after the old one is destroyed, so both never run at once.
        mMireNoService = getMireNoService(mode);
        mMireNoService.initialize(this, mActivity, mShutterButtonAction);
    }

    /**
     * save FMRadio volume
     */
    private void saveFMVolume() {
        try {
            // Stream type 10 is treated as the FM channel; devices without it throw, and -1 marks
            // it as absent.
            mFMVolume = ActivityUtil.getVolumeFromChannel(mActivity, 10);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "no FM style");
            mFMVolume = -1;
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean hint) {
        if (parameter instanceof MireNoParameter) {
            if ("on".equals(parameter.get())) {
                // Turning voice capture on starts the currently selected mode.
                startMireNo(mCameraContext.getCurrentParameter(MireNoModeParameter.class).get());
            } else {
                // Clears any pending failure toast so it does not appear after the user turned the
                // feature off.
                mShowStartFailureToastLater = false;
                stopMireNo();
            }
        }

        // A mode change restarts capture only while the feature is on; startMireNo skips the
        // restart if the mode is unchanged.
        if (parameter instanceof MireNoModeParameter
                && "on".equals(mCameraContext.getCurrentParameter(MireNoParameter.class).get())) {
            startMireNo((String) parameter.get());
        }

        // When the new capture mode makes voice capture an IgnoredParameter, the running service
        // is stopped.
        if (parameter instanceof CaptureModeParameter
                && (Parameter) mCameraContext.getCurrentParameter(MireNoParameter.class) instanceof IgnoredParameter) {
            stopMireNo();
        }

        // A display event of 2 releases a failure toast that was held back while the event value
        // was 1.
        if (parameter instanceof UiDisplayEventParameter
                && ((UiDisplayEventParameter) parameter).get().intValue() == 2
                && mShowStartFailureToastLater) {

            mCameraContext.getCurrentParameter(TipsParameter.class).showOnScreenToast(2131493307);
            mShowStartFailureToastLater = false;
        }
    }

    @Override
    public void onCapturePrepare() {
    }

    @Override
    public void onCaptureCanceled() {
    }

    @Override
    public void onCaptureStart() {
        if (mMireNoService != null) {
            // Notifies the service when any capture starts, whatever triggered it.
            mMireNoService.onCapture();
        }
    }

    @Override
    public void onCaptureStop() {
    }

    @Override
    public void onCaptureFinished() {
    }

    @Override
    public void onFakeDataReport(int fakeType, int fakePermillage) {
    }

    /**
     * mute music and FMRadio volume after voice capture start
     */
    private void muteMusicAndFMVolume() {
        // Music is muted while capture runs; the saved level is restored in
        // resumeMusicAndFMVolume.
        ActivityUtil.setVolumeToChannel(mActivity, 0, AudioManager.STREAM_MUSIC);
        setFMVolume(0);
    }

    /**
     * resume music and FMRadio volume after voice capture stopped
     */
    private void resumeMusicAndFMVolume() {
        ActivityUtil.setVolumeToChannel(mActivity, mMusicVolume, AudioManager.STREAM_MUSIC);
        // -1 means no FM stream was found, so nothing is restored to it.
        if (-1 != mFMVolume) {
            setFMVolume(mFMVolume);
        }
    }

    /**
     * set FMRadio volume
     */
    private void setFMVolume(int value) {
        try {
            ActivityUtil.setVolumeToChannel(mActivity, value, 10);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "no FM style");
        }
    }

    @Override
    public void onCallHook() {
    }

    @Override
    public void onHangup() {
        if (mMireNoService != null) {
            // Lets the service act after a call ends; calls block a start in startMireNo.
            mMireNoService.onPhoneHangup();
        }
    }

    @Override
    public void onCallRing() {
    }

    /**
     * add voice state change listener
     *
     * @param listener state change listener
     */
    public void addStateChangedListener(OnMireNoStateChangedListener listener) {
        mStateChangedListenerList.add(listener);
    }

    @Override
    public void onMireNoStart() {
        // This method in not invoked in UI thread. So need change mode in UI thread.
        Log.d(TAG, "voice capture started");
        // All three callbacks post to the UI thread, so parameter updates and listener calls
        // happen there in posting order.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Parameter parameter = mCameraContext.getCurrentParameter(MireNoRealStateParameter.class);
                parameter.set(true);
                mCameraContext.setParameter(parameter, true);
                for (OnMireNoStateChangedListener l : mStateChangedListenerList) {
                    l.onMireNoStart();
                }
            }
        });
    }

    @Override
    public void onMireNoStartFailure() {
        // This method in not invoked in UI thread. So need change mode in UI thread.
        Log.d(TAG, "voice capture start failure");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!((Parameter) mCameraContext.getCurrentParameter(MireNoParameter.class) instanceof IgnoredParameter)

                && mCameraContext.getCurrentParameter(MireNoParameter.class).needShowStartFailureToast()) {
                    // While the display event value is 1 the toast is postponed and shown once the
                    // value becomes 2.
                    if (1 ==
                    mCameraContext.getParameter(UiDisplayEventParameter.class).get()) {
                        mShowStartFailureToastLater = true;
                    } else {
                        TipsParameter tipsParameter = mCameraContext.getCurrentParameter(TipsParameter.class);
                        tipsParameter.showOnScreenToast(2131493307);
                    }
                }

                // Listeners are told of the failure even when no toast is shown.
                for (OnMireNoStateChangedListener l : mStateChangedListenerList) {
                    l.onMireNoStartFailure();
                }
            }
        });
    }

    @Override
    public void onMireNoStop() {
        // This method in not invoked in UI thread. So need change mode in UI thread.
        Log.d(TAG, "voice capture stopped");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Parameter parameter = mCameraContext.getCurrentParameter(MireNoRealStateParameter.class);
                parameter.set(false);
                mCameraContext.setParameter(parameter, true);
                for (OnMireNoStateChangedListener l : mStateChangedListenerList) {
                    l.onMireNoStop();
                }
            }
        });
    }
}
