/*
 * Abstract full-screen view whose back press asks for confirmation instead of leaving at once.
 * onBackPressed builds a dialog whose message and positive label come from overridable getters,
 * and routes its two buttons through runnables to positiveBackPressed and negativeBackPressed,
 * which subclasses may override. The positive path sends the "None" command and, when
 * isCasioMeiwoSupported, sets the parameter data to true. The view hides the main UI area, never
 * disables flash and refuses events; resume, pause and setOrientation are empty hooks for
 * subclasses.
 */
package com.huawei.camera2.function.meiwo.beautyme;

import android.app.AlertDialog;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.function.meiwo.IMeiwoContext;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMeiwoView extends SimpleFullScreenView {
    protected IMeiwoContext mMeiwoContext;
    protected int orientation;
    private AlertDialog mDialog;
    protected DialogRotate mDialogRotate;

    protected AbstractMeiwoView(IMeiwoContext context) {
        super(null);
        mMeiwoContext = context;
        mDialogRotate = new DialogRotate();
    }

    @Override
    public boolean isNeedDisableFlash() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // A new dialog is built on every back press and replaces mDialog, so the subclass's
        // getMessageResId and getPositiveButtonResId overrides pick the text each time.
        mDialog = DialogUtil.initializeDialog(mMeiwoContext.getContext(), getPositiveButtonResId(), 0,
                0, getMessageResId(), mPositiveRunnable, mNegativeRunnable);
        mDialogRotate.setDialog(mDialog);
        mDialog.show();
        // The rotation is applied after show(), using the screen's current orientation, so the
        // dialog opens matching the device.
        mDialogRotate.setOrientation(mDialogRotate.getScreenOrientation(), true);
        // Returning true consumes the back key; the view is left only through the dialog's
        // actions.
        return true;
    }

    @Override
    public boolean canAcceptEvent() {
        return false;
    }

    public void positiveBackPressed() {
        mMeiwoContext.getCommander().sendCommand("None");
        if (mMeiwoContext.isCasioMeiwoSupported()) {
            mMeiwoContext.setMeiwoParameterData(true);
        }
    }

    public void negativeBackPressed() {
        // do nothing
    }

    public void resume() {
        // implement subclass
    }

    public void pause() {
        // implement subclass
    }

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

    /**
     * The default message depends on isCasioMeiwoSupported; subclasses may override this to use
     * one fixed message.
     */
    public int getMessageResId(){
        return mMeiwoContext.isCasioMeiwoSupported() ? 2131427728
                : 2131427645;
    }

    public int getPositiveButtonResId(){
        return 0;
    }

    @Override
    public List<FullScreenView.MainUiAears> needHideAreas() {
        // A one-element list, so only the main UI area is hidden while this view is up.
        List<FullScreenView.MainUiAears> list = new ArrayList<>();
        list.add(FullScreenView.MainUiAears.MAIN_UI_AEARS);
        return list;
    }

    public void setOrientation(int degree, boolean animation) {
        // implement subclass
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // do nothing
    }

}
