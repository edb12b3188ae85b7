/*
 * Runs an object-recognition capture mode. On resume it enters a preview state and posts a
 * possible network-consent dialog to the UI thread. A capture delivered through ORCaptureCallback
 * switches the mode into an ObjectRecognitionProcessState that holds the preprocessed JPEG. The
 * mode listens to ObjectRecognitionNotifyExitParameter, so a change to it while processing returns
 * the mode to preview. Dialog state is shared by mNetworkDialog, mCanUse and mChecked: a positive
 * click makes the mode usable until the next pause, a ticked "do not remind" box is stored in
 * default shared preferences so later resumes skip the dialog, and a negative click forwards a
 * back press to the capture-mode parameter.
 */
package com.huawei.camera.model.capture.objectrecognition;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.device.callback.AbstractCaptureCallback;
import com.huawei.camera.device.callback.ICaptureCallback;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.camera.AbstractCameraDevice;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.parameter.ObjectRecognitionNotifyExitParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.storage.StorageService;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.NetworkDialogCallback;
import com.huawei.camera.util.NetworkDialogUtil;

/**
 * Handles capture mode for Object Recognition.
 * 
 */
public class ObjectRecognitionMode extends CaptureMode  implements
        ParameterChangedListener, NetworkDialogCallback {
    /**
     * Set true by a positive click and cleared by hideNetworkDialog when no dialog is open.
     * onPause makes exactly that call after a positive click, so consent lasts only until the next
     * pause.
     */
    private boolean mCanUse = false;
    /**
     * Latest checkbox state reported through doNotRemind; it is read only when the positive button
     * is clicked.
     */
    private boolean mChecked = false;
    /**
     * Non-null while a dialog opened by showNetworkDialog is up. Both click handlers and
     * hideNetworkDialog reset it to null, and showNetworkDialog will not open a second dialog
     * while it is set.
     */
    private Dialog mNetworkDialog;
    private Handler mHandler;

    public ObjectRecognitionMode(CameraContext context) {
        super(context);
        // Bound to the main looper; used to post the delayed capture stop after a frame has been
        // handed to the processing state.
        mHandler = new Handler(ActivityUtil.getMainLooper(context.getActivity()));
    }

    @Override
    public void onResume() {
        Log.i("OR","ObjectRecognitionMode onResume");
        // Resuming while already in a processing state keeps that state and shows no dialog; any
        // other state is replaced by a freshly started preview state.
        if (!(mCurrentState instanceof ObjectRecognitionProcessState)) {
            mCurrentState = new PreviewState(this);
            mCurrentState.onStart();
            // Posted to the UI thread, and isPaused is checked again when it runs, because the
            // context may have paused between posting and running.
            ActivityUtil.runOnUiThread(mCameraContext.getActivity(), new Runnable() {
                @Override
                public void run() {
                    if (mCameraContext != null && !mCameraContext.isPaused()) {
                        showNetworkDialog(mCameraContext.getActivity());
                    }
                }
            });
        }
        super.onResume();
        // Registration happens after super.onResume; onParameterChanged relies on it to leave the
        // processing state.
        mCameraContext.getParameter(ObjectRecognitionNotifyExitParameter.class).addParameterChangedListener(this);
    }

    @Override
    public void onPause() {
        Log.i("OR","ObjectRecognitionMode onPause");
        // Only outside processing: the device is told capture ended unsuccessfully and the mode
        // drops back to preview. A processing state is left in place across the pause, and
        // onResume then keeps it.
        if (!(mCurrentState instanceof ObjectRecognitionProcessState)) {
            mCameraDevice.notifyCaptureFinished(false);
            onCaptureStateChanged(new PreviewState(this));
        }
        hideNetworkDialog();
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // In preview this returns false, so the back press is not consumed here; in every other
        // state the base class decides.
        if (mCurrentState instanceof PreviewState) {
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean supportBurst() {
        return false;
    }

    @Override
    public void onReviewCanceled() {
        super.onReviewCanceled();
    }

    @Override
    public boolean onCapture() {
        return super.onCapture();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        // Only an exit notification that arrives during processing leaves that state. Any other
        // parameter change, or any change during preview, goes straight to the base class.
        if ((mCurrentState instanceof ObjectRecognitionProcessState)
                && (parameter instanceof ObjectRecognitionNotifyExitParameter)) {
            onCaptureStateChanged(new PreviewState(this));
        }
        super.onParameterChanged(parameter, setToDeviceImmediately);
    }

    @Override
    public ICaptureCallback genCaptureCallback(AbstractCameraDevice cameraDevice) {
        return new ORCaptureCallback(cameraDevice);
    }

    /**
     * Created by genCaptureCallback for a given device. Its own mCameraDevice field hides the
     * outer one inside this class, so the delayed stop targets the device passed in.
     */
    public class ORCaptureCallback extends AbstractCaptureCallback {
        AbstractCameraDevice mCameraDevice;

        public ORCaptureCallback(AbstractCameraDevice cameraDevice) {
            super(cameraDevice.getCameraContext());
            this.mCameraDevice = cameraDevice;
        }

        @Override
        public boolean onProcessCaptureData(final StorageService.ImageSaveInformation imageSaveInformation) {
            CameraActivity cameraActivity = (CameraActivity) ObjectRecognitionMode.this.mCameraContext.getActivity();
            Log.i("OR", "onProcessCaptureData : mCameraContext = "+ ObjectRecognitionMode.this.mCameraContext);
            // A null activity means the camera has gone. The data is dropped, but true is still
            // returned.
            if(cameraActivity == null) {
                Log.d("OR", "camera exit, do not handle 3rd picture data");
                return true;
            }
            // The state switch and the image work run on the UI thread. This method returns true
            // at once, before the posted work has run.
            cameraActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Data that CameraUtil does not accept as a real image is ignored: no state
                    // change happens and the capture is not stopped.
                    if (CameraUtil.isRealImage(imageSaveInformation.mJpegData)) {
                        byte[] rotateMirroredData = onPreprocessCaptureData(imageSaveInformation.mJpegData);
                        // The processing state receives the bytes returned by
                        // onPreprocessCaptureData, not the raw JPEG.
                        ObjectRecognitionMode.this.onCaptureStateChanged(new ObjectRecognitionProcessState(ObjectRecognitionMode.this, rotateMirroredData));
                        // After 30 ms on the main looper, the device is told to stop capturing and
                        // mIsCaptureFinished is set. Both therefore happen after the state switch
                        // above.
                        ObjectRecognitionMode.this.mHandler.postDelayed(new Runnable() {
                            public void run() {
                                mCameraDevice.notifyCaptureStop();
                                ObjectRecognitionMode.this.mIsCaptureFinished = true;
                            };
                        }, 30);
                    }
                }
            });
            return true;
        }
    }

    /**
     * Returns true only when a new dialog is opened. The checks run in order: a dialog already
     * open, consent already given since the last pause, then the stored "do not remind" flag. Any
     * one of them suppresses the dialog and gives false.
     */
    public boolean showNetworkDialog(Activity activity) {
        boolean status = false;
        if (mNetworkDialog != null) {
            Log.i("OR", "showNetworkDialog dialog is already shown");
            status = false;
        } else if (mCanUse) {
            Log.i("OR", "showNetworkDialog user set can use");
            status = false;
        } else if (isNetworkDialogPersistNotShow()) {
            Log.i("OR", "showNetworkDialog persist not show");
            status = false;
        } else {
            mNetworkDialog = NetworkDialogUtil.showDialog(
                    activity, this);
            status = true;
        }
        return status;
    }

    public boolean isShown() {
        if (mNetworkDialog != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dismisses and forgets an open dialog and returns true. When no dialog is open it clears
     * mCanUse and returns false instead, so after the user agreed, a pause makes the dialog
     * eligible again on the next resume.
     */
    public boolean hideNetworkDialog() {
        boolean dismissResult = false;
        if (mNetworkDialog != null) {
            mNetworkDialog.dismiss();
            mNetworkDialog = null;
            dismissResult = true;
        } else {
            mCanUse = false;
        }
        return dismissResult;
    }

    @Override
    public void doPositiveClick() {
        // The preference is written only if the box was ticked at click time; consent until the
        // next pause is granted either way.
        if (mChecked) {
            setORNetworkDoNotRemind();
        }
        mCanUse = true;
        mNetworkDialog = null;
    }

    @Override
    public void doNegativeClick() {
        // Both the context and the current CaptureModeParameter must be non-null before the back
        // press is forwarded. The dialog reference is cleared regardless.
        if (mCameraContext != null && mCameraContext.getCurrentParameter(CaptureModeParameter.class) != null) {
            mCameraContext.getCurrentParameter(CaptureModeParameter.class).onBackPressed();
        }
        mNetworkDialog = null;
    }

    @Override
    public int getUseNetworkContentStringId() {
        return 2131493510;
    }

    @Override
    public int getOpenNetworkContentStringId() {
        return 2131493451;
    }

    @Override
    public void doNotRemind(boolean isChecked) {
        mChecked = isChecked;
    }

    /**
     * Returns false when the key is absent or the preferences object is null; the error is logged
     * in the null case.
     */
    private boolean isNetworkDialogPersistNotShow() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(AppUtil.getContext());
        boolean neverAsk = false;
        if (sharedPreferences == null) {
            Log.e("OR", "isNetworkDialogPersistNotShow error, ComboPreferences is null");
        } else {
            neverAsk = sharedPreferences.getBoolean(
                    "or_network_do_not_remind", false);
        }
        return neverAsk;
    }

    /**
     * Writes only true. No code in this class ever sets the key back to false, so once it is
     * stored the dialog is suppressed on every later resume.
     */
    private void setORNetworkDoNotRemind() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(AppUtil.getContext());
        if (sharedPreferences == null) {
            Log.e("OR", "setORNetworkDoNotRemind error, ComboPreferences is null");
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("or_network_do_not_remind", true);
            editor.apply();
            editor.commit();
        }
    }
}
