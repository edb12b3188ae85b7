/*
 * Shows a location-access prompt for the camera activity and writes the user's answer back into
 * the GPS menu parameter. resume binds to the activity's camera context, listens for GPS parameter
 * changes and may show the dialog at once. Later changes show it through onParameterChanged. Each
 * show request is posted to the UI thread, and no second dialog is built while mAlertDialog is
 * set. Shows and closes handled here are mirrored into GPSDialogShowHideStatusParameter as "Show"
 * or "Hide", and pause undoes resume so the next resume registers again.
 */
package com.huawei.camera.ui.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.watermark.parameter.GPSDialogShowHideStatusParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.menu.GPSMenuParameter;
import com.huawei.camera.model.parameter.menu.LocationParameter;
import com.huawei.camera.util.DialogUtil;

public class GPSDialog implements ParameterChangedListener {
    private AlertDialog mAlertDialog;
    private Context mContext;
    private GPSMenuParameter mGPSParameter;
    /**
     * Guards resume so that a second call without pause does not add the listener twice; pause
     * clears it.
     */
    private boolean misInitialize = false;
    private CameraContext mCameraContext;

    public void resume(Context context) {
        if (misInitialize) {
            return;
        }
        this.mContext = context;

        CameraActivity cameraActivity = (CameraActivity) context;
        mCameraContext = cameraActivity.getCameraContext();

        mGPSParameter = mCameraContext.getParameter(GPSMenuParameter.class);
        mGPSParameter.addParameterChangedListener(this);
        if (mGPSParameter.needShowDialog(false)) {
            showGpsDialog();
        }
        misInitialize = true;
    }

    public void pause() {
        if (mGPSParameter != null) {
            mGPSParameter.removeParameterChangedListener(this);
        }
        // Clearing mContext turns later showGpsDialog calls into no-ops, while mCameraContext is
        // kept so dialogHided below can still publish "Hide".
        mContext = null;
        mGPSParameter = null;
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
            dialogHided();
        }
        misInitialize = false;
    }

    public void showGpsDialog() {
        if (mContext == null) {
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initGpsDialog();
            }
        });
    }

    private void initGpsDialog() {
        Runnable positiveRunable = new Runnable() {
            @Override
            public void run() {
                // Accepting opens location access before switching the parameter to "on"; the null
                // check covers an answer that arrives after pause cleared mGPSParameter.
                mCameraContext.getParameter(LocationParameter.class).openLocationAccess();
                if (mGPSParameter != null) {
                    mGPSParameter.set("on");
                    mCameraContext.setParameter(mGPSParameter, true);
                }
                // Forgetting the dialog lets the next show request build a new one.
                mAlertDialog = null;
                dialogHided();
            }
        };

        Runnable negativeRunable = new Runnable() {
            @Override
            public void run() {
                if (mGPSParameter != null) {
                    mGPSParameter.set("off");
                    mCameraContext.setParameter(mGPSParameter, true);
                }
                mAlertDialog = null;
                dialogHided();
            }
        };

        if (mAlertDialog == null) {
            // Checked again here because pause may run between posting the runnable and this
            // method running on the UI thread.
            if (mContext == null) {
                return;
            }
            // The negative runnable is also passed for the remaining three callbacks, so any of
            // them that fires sets the parameter to "off".
            mAlertDialog = DialogUtil.initGpsDialog(mContext, 2131493159, positiveRunable, negativeRunable, negativeRunable, negativeRunable);
            dialogShowed();
        }
    }

    private void dialogShowed() {
        if (mCameraContext != null) {
            GPSDialogShowHideStatusParameter parameter = mCameraContext.getParameter(GPSDialogShowHideStatusParameter.class);
            parameter.set("Show");
            mCameraContext.setParameter(parameter);
        }
    }

    private void dialogHided() {
        if (mCameraContext != null) {
            GPSDialogShowHideStatusParameter parameter = mCameraContext.getParameter(GPSDialogShowHideStatusParameter.class);
            parameter.set("Hide");
            mCameraContext.setParameter(parameter);
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean needCallback) {
        // Only GPS parameter changes can trigger the dialog, and here needShowDialog is asked with
        // true, whereas resume asks with false.
        if (parameter instanceof GPSMenuParameter) {
            if (((GPSMenuParameter) parameter).needShowDialog(true)) {
                showGpsDialog();
            }
        }
    }
}
