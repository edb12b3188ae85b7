/*
 * OCR capture mode that starts an OcrPreviewState on each resume and posts a possible
 * network-consent dialog to the UI thread. Consent is tracked in the flag mCanUse and in two
 * default shared-preference keys. "ocr_network_allow" is set true by a positive click and reset to
 * false on resume unless "ocr_network_do_not_remind" is stored. That key, once written by a
 * positive click with the box ticked, suppresses the dialog on every later resume. A negative
 * click forwards a back press to the capture-mode parameter, and the mode ignores MireNoParameter,
 * disables burst and declines QR-code preview frames.
 */
package com.huawei.camera.model.capture.ocr;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.MireNoParameter;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.NetworkDialogCallback;
import com.huawei.camera.util.NetworkDialogUtil;

public class OcrMode extends CaptureMode  implements NetworkDialogCallback {
    private final static String TAG = "CAMERA3_" + OcrMode.class.getSimpleName();
    /**
     * Default preferences are fetched once in the constructor and used for every flag read and
     * write.
     */
    SharedPreferences mPreferences;
    private boolean mCanUse = false;
    private boolean mChecked = false;
    private Dialog mNetworkDialog;
    /**
     * Set at the start of onPause and cleared before super.onResume; exposed through isPaused.
     */
    private boolean mPaused;

    public OcrMode(CameraContext context) {
        super(context);
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(AppUtil.getContext());
        mParameters.addIgnored(MireNoParameter.class);
    }

    @Override
    public void onResume() {
        mPaused = false;
        super.onResume();
        // Every resume replaces the current state with a new preview state, after super.onResume
        // has run.
        mCurrentState = new OcrPreviewState(this);
        mCurrentState.onStart();
        // Runs before the dialog is posted, so the allow flag is false whenever the dialog can be
        // asked again.
        resetAllowIfNeeded();
        ActivityUtil.runOnUiThread(mCameraContext.getActivity(), new Runnable() {
            @Override
            public void run() {
                // isPaused is checked again at run time, because a pause may land between posting
                // and running.
                if (mCameraContext != null && !mCameraContext.isPaused()) {
                    showNetworkDialog(mCameraContext.getActivity());
                }
            }
        });
    }

    @Override
    public void onPause() {
        mPaused = true;
        hideNetworkDialog();
        super.onPause();
    }

    @Override
    public boolean supportBurst() {
        return false;
    }

    @Override
    public void setParameter(Parameter parameter, boolean needRefreshOnDevice) {
        super.setParameter(parameter, needRefreshOnDevice);
    }

    @Override
    public boolean requestQRCodePreviewFrame(Camera.PreviewCallback qrPreviewCallback) {
        return false;
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * Runs the same checks in the same order as in ObjectRecognitionMode: an open dialog, then
     * consent since the last pause, then the stored do-not-remind key. It returns true only when a
     * dialog is opened.
     */
    public boolean showNetworkDialog(Activity activity) {
        boolean status = false;
        if (mNetworkDialog != null) {
            Log.i(TAG, "showNetworkDialog dialog is already shown");
            status = false;
        } else if (mCanUse) {
            Log.i(TAG, "showNetworkDialog user set can use");
            status = false;
        } else if (isNetworkDialogPersistNotShow()) {
            Log.i(TAG, "showNetworkDialog persist not show");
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
     * When no dialog is open this clears mCanUse instead, so a pause after agreeing re-enables the
     * dialog on the next resume.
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
        // The allow key is always written true; the do-not-remind key is written only if the box
        // was ticked.
        setORNetworkDoNotRemind(mChecked);
        mCanUse = true;
        mNetworkDialog = null;
    }

    @Override
    public void doNegativeClick() {
        if (mCameraContext != null
                && mCameraContext
                .getCurrentParameter(CaptureModeParameter.class) != null) {
            mCameraContext
                    .getCurrentParameter(CaptureModeParameter.class)
                    .onBackPressed();
        }
        mNetworkDialog = null;
    }

    @Override
    public int getUseNetworkContentStringId() {
        return 2131493511;
    }

    /**
     * Returns the same id as getUseNetworkContentStringId.
     */
    @Override
    public int getOpenNetworkContentStringId() {
        return 2131493511;
    }

    @Override
    public void doNotRemind(boolean isChecked) {
        mChecked = isChecked;
    }

    private boolean isNetworkDialogPersistNotShow() {
        return mPreferences.getBoolean(
                "ocr_network_do_not_remind", false);
    }

    /**
     * Writes the ocr_ keys despite the method's name. It never writes false, so a stored
     * do-not-remind key is not cleared here.
     */
    private void setORNetworkDoNotRemind(boolean isChecked) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (isChecked) {
            editor.putBoolean("ocr_network_do_not_remind", true);
        }
        editor.putBoolean("ocr_network_allow", true);
        editor.apply();
        editor.commit();
    }

    /**
     * With no do-not-remind key stored, each resume sets the allow key to false. Once
     * do-not-remind is true, the allow key keeps the true value written by the same click.
     */
    private void resetAllowIfNeeded() {
        if (!mPreferences.getBoolean("ocr_network_do_not_remind", false)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("ocr_network_allow", false);
            editor.apply();
            editor.commit();
        }
    }
}
