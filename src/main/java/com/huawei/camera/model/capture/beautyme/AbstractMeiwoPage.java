/*
 * Base page for the BeautyMe screens: showing it disables zoom control and hiding it enables zoom
 * again. Pressing back shows a confirmation dialog that is built once and then reused. Its
 * positive choice sets BeautyMeParameter to None, and its negative choice does nothing unless a
 * subclass overrides negativeBackPressed.
 */
package com.huawei.camera.model.capture.beautyme;

import android.app.AlertDialog;
import android.view.View;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.beautyme.parameter.BeautyMeParameter;
import com.huawei.camera.model.parameter.ZoomControlParameter;
import com.huawei.camera.ui.page.Page;
import com.huawei.camera.util.DialogUtil;

public abstract class AbstractMeiwoPage implements Page {

    /**
     * The runnables call the overridable methods, so a subclass override runs when a dialog button
     * is pressed.
     */
    private Runnable mPositiveRunnable = new Runnable() {

        @Override
        public void run() {
            positiveBackPressed();
        }
    };

    private Runnable mNegativeRunnable = new Runnable() {

        @Override
        public void run() {
            negativeBackPressed();

        }
    };

    protected CameraContext mCameraContext;
    private AlertDialog mDialog;

    protected AbstractMeiwoPage(CameraContext context) {
        mCameraContext = context;
    }

    @Override
    public void hide() {
        mCameraContext.getParameter(ZoomControlParameter.class).enable();
    }

    @Override
    public void show() {
        mCameraContext.getParameter(ZoomControlParameter.class).disable();
    }

    @Override
    public boolean onBackPressed() {
        // The dialog is created on the first back press and reused afterwards, so resource ids
        // returned later by overridden getters are not picked up.
        if (mDialog == null) {
            mDialog = DialogUtil.initializeDialog(mCameraContext.getActivity(), getPositiveButtonResId(), 0, 0,
                    getMessageResId(), mPositiveRunnable, mNegativeRunnable);
        }
        mDialog.show();
        return true;
    }

    /**
     * Package-private accessor that MeiwoPageFactory uses to animate the page's root view.
     */
    abstract View getView();

    @Override
    public void pause() {
    }

    public void positiveBackPressed() {
        BeautyMeParameter beautyMeParameter = mCameraContext.getParameter(BeautyMeParameter.class);
        beautyMeParameter.set("None");
        mCameraContext.setParameter(beautyMeParameter);
    }

    public void negativeBackPressed() {
    }
  

    public int getMessageResId() {
        return 2131493418;
    }

    public int getPositiveButtonResId() {
        return 0;
    }
}
