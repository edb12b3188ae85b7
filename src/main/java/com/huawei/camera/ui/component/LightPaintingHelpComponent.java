/*
 * Shows a one-time help overlay for light painting and blocks capture while it is visible.
 * showHelp acts only while the help parameter is missing or unread; it registers for the camera
 * timeout, tells the activity, adds a shutter-button checker that reports capture unavailable,
 * shows the view and hides the tips layer. hideHelp undoes each step and is reached from the OK
 * button, the timeout and the back key. Ticking the checkbox before pressing OK marks the help as
 * read.
 */
package com.huawei.camera.ui.component;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.TimerOutListener;
import com.huawei.camera.model.parameter.menu.LightPaintingHelpShowParameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

public class LightPaintingHelpComponent implements TimerOutListener {
    private View mView;
    private Button mOKBtn;
    private CheckBox mChecker;
    private Context mContext;

    /**
     * The context must be the CameraActivity whose layout holds the help views.
     */
    public LightPaintingHelpComponent(Context context) {
        this.mContext = context;
        mView = ((Activity) context).findViewById(R.id.light_painting_help_layout);
        mChecker = (CheckBox) mView.findViewById(R.id.light_painting_help_check);
        mOKBtn = (Button) mView.findViewById(R.id.light_painting_help_ok_btn);
        mOKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help is marked read only when the box is checked; OK hides the help either
                // way.
                if (mChecker != null && mChecker.isChecked()) {
                    LightPaintingHelpShowParameter param = ((CameraActivity) mContext).getUiManager()
                            .getCameraContext().getParameter(LightPaintingHelpShowParameter.class);
                    if (param != null) {
                        param.hasRead();
                    }
                }
                hideHelp();
            }
        });

    }

    public void showHelp() {
        if (canShow()) {
            ((CameraManager) ((CameraActivity) mContext).getCameraContext()).addTimerOutListener(this);
            ((CameraActivity) mContext).onShowHelpPage();
            getTakePhotoLockIfNeed();
            mView.setVisibility(View.VISIBLE);
            ((CameraActivity) mContext).getUiManager().hideLayers(UiManager.LayerId.TIPS);
        }
    }

    /**
     * Runs every step unconditionally, even when the help is already hidden.
     */
    public void hideHelp() {
        ((CameraManager) ((CameraActivity) mContext).getCameraContext()).removeTimerOutListener(this);
        ((CameraActivity) mContext).onHideHelpPage();
        releaseTakePhotoLock();
        mView.setVisibility(View.GONE);
        ((CameraActivity) mContext).getUiManager().showLayers(UiManager.LayerId.TIPS);
    }

    /**
     * A missing parameter counts as unread, so the help is shown.
     */
    private boolean canShow() {
        LightPaintingHelpShowParameter param = ((CameraActivity) mContext).getUiManager().getCameraContext()
                .getParameter(LightPaintingHelpShowParameter.class);
        if (param == null || !param.isRead()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTimeOut() {
        hideHelp();
    }

    /**
     * Consumes the back key only while the help is visible.
     */
    public boolean onBackPressed() {
        if (mView.getVisibility() == View.VISIBLE) {
            hideHelp();
            return true;
        }
        return false;
    }

    /**
     * One shared instance, so the removal in releaseTakePhotoLock matches the checker added in
     * getTakePhotoLockIfNeed.
     */
    public static final ShutterButton.CaptureAvailableChecker mCaptureAvailableChecker =
            new ShutterButton.CaptureAvailableChecker() {
                public boolean isCaptureAvailable() {
                    return false;
                }
            };

    /**
     * Does nothing when the shutter button is not in the activity layout.
     */
    public void getTakePhotoLockIfNeed() {
        if (mContext != null) {
            ShutterButton mShutterButton = (ShutterButton) ((Activity) mContext).findViewById(R.id.shutter_button);
            if (mShutterButton != null) {
                mShutterButton.addCaptureAvailableChecker(mCaptureAvailableChecker);
            }
        }
    }

    public void releaseTakePhotoLock() {
        if (mContext != null) {
            ShutterButton mShutterButton = (ShutterButton) ((Activity) mContext).findViewById(R.id.shutter_button);
            if (mShutterButton != null) {
                mShutterButton.removeCaptureAvailableChecker(mCaptureAvailableChecker);
            }
        }
    }

}
