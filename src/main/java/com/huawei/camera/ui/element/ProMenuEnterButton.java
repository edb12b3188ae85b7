/*
 * Opens the pro menu when clicked and folds all group buttons, unless the UI display status is
 * missing or 1, which is read as the menu already being open. Unlike the other enter buttons it
 * keeps no MenuParameter: initialize only refreshes the UI, and release has nothing to unregister.
 * updateUi sets a fixed icon, disables the button for a video capture intent with simple UI on,
 * and rotates it to the rounded screen orientation. As a ButtonEventListener it hides while an
 * unfolded group covers it and shows again on fold.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

public class ProMenuEnterButton extends RotateImageView implements MenuUi, ButtonEventListener {
    private static final String TAG = "CAMERA3_" + ProMenuEnterButton.class.getSimpleName();
    /**
     * A timer only: message 1 is posted with a 200 ms delay and checked with hasMessages to drop
     * quick repeat clicks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private CameraContext mCameraContext;

    public ProMenuEnterButton(final Context context, MenuPreference menuPreference) {
        super(context);
        mCameraContext = ((CameraActivity) context).getCameraContext();
        AssertUtil.Assert(menuPreference != null);
        // The menu preference is only checked for null; initialize does not read it.
        initialize(menuPreference);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A pending message means the last click was handled less than 200 ms ago.
                if (mHandler.hasMessages(1)) {
                    Log.d(TAG, "click to fast, do not handle");
                } else {
                    UiDisplayEventParameter uiStatus = mCameraContext.getParameter(UiDisplayEventParameter.class);
                    // A missing status counts as an open menu, and neither case arms the debounce.
                    if (uiStatus == null || uiStatus.get() == 1) {
                        Log.d(TAG, "menu has opened, do not show again");
                    } else {
                        UiManager uiManager = ((CameraActivity) context).getUiManager();
                        uiManager.showProMenu();
                        uiManager.foldAllGroupButton();
                        // The debounce is armed only when the menu was actually shown.
                        mHandler.sendEmptyMessageDelayed(1, 200);
                    }
                }
            }
        });
    }

    private void initialize(MenuPreference menuPreference) {
        updateUi(false);
    }

    @Override
    public void updateUi(boolean enableAnimation) {
        // Runs on the view's UI thread, so the icon, enabled state and rotation change there.
        post(new Runnable() {
            @Override
            public void run() {
                setImageResource(R.drawable.can_favourite);
                CameraEntryParameter intent = mCameraContext.getCurrentParameter(CameraEntryParameter.class);
                // This only ever disables; in every other case the enabled state stays as it was.
                if (intent.isVideoCaptureIntent() && Util.isSimpleUiOn()) {
                    setEnabled(false);
                }
                ScreenOrientationParameter orientationParameter = mCameraContext
                        .getParameter(ScreenOrientationParameter.class);
                if (orientationParameter != null) {
                    setOrientation(Util.roundOrientation(orientationParameter.get()), true);
                }
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setSupportIndex(int index) {

    }

    /**
     * Nothing was registered in initialize, so there is nothing to remove.
     */
    @Override
    public void release() {

    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean fromCameraDevice) {
        super.onParameterChanged(parameter, fromCameraDevice);
    }

    @Override
    public void onFold() {
        // Only undoes the INVISIBLE that onUnfold sets; other visibility states are left as they
        // are.
        if (View.INVISIBLE == getVisibility()) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUnfold(int groupId, Rect groupRect) {
        // The button's on-screen rect is tested against the unfolded group's rect, and the button
        // is hidden only on overlap.
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        if (getVisibility() == View.VISIBLE &&
                Util.isSuperposed(groupRect, rect)) {
            setVisibility(View.INVISIBLE);
        }
    }
}
