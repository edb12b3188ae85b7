/*
 * Handles a menu button that depends on whether the current value of its MenuParameter is among
 * the favourite capture mode supports. If it is, a click opens the menu and folds the group
 * buttons. If not, the click resets the parameter to its default and commits it through the camera
 * context, restoring the old value when the commit is refused. The button registers with the
 * MenuParameter so updateUi refreshes the icon, visibility, enabled state and rotation on the UI
 * thread, and release removes that registration. As a ButtonEventListener it hides while an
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
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.FavouriteCaptureModeParameter;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

import java.util.List;

public class MenuEnterButton extends RotateImageView implements MenuUi, ButtonEventListener {
    private static final String TAG = "CAMERA3_" + MenuEnterButton.class.getSimpleName();
    /**
     * Used only as a 200 ms timer: message 1 is posted with a delay and only checked with
     * hasMessages, so clicks made while it is pending are dropped.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private MenuParameter mMenuParameter;
    /**
     * Assigned only inside the runnable posted by updateUi, so until that runnable first runs the
     * click handler sees null here.
     */
    private List<Support> mFavouriteSupports;
    private List<Support> mSupports;
    private CameraContext mCameraContext;

    public MenuEnterButton(final Context context, MenuPreference menuPreference) {
        super(context);
        // The context must be a CameraActivity; the click handler casts it again to get the
        // UiManager.
        mCameraContext = ((CameraActivity) context).getCameraContext();
        AssertUtil.Assert(menuPreference != null);
        // initialize reads mCameraContext, so it must come after that field is set.
        initialize(menuPreference);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A pending message means the last click was handled less than 200 ms ago.
                if (mHandler.hasMessages(1)) {
                    Log.d(TAG, "click to fast, do not handle");
                } else if (mMenuParameter != null) {
                    if (CollectionUtil.containsSupportValue(mFavouriteSupports, mMenuParameter.get())) {
                        UiDisplayEventParameter uiStatus = mCameraContext.getParameter(UiDisplayEventParameter.class);
                        // A status of 1 means the menu is already showing; a missing status also
                        // takes the else branch.
                        if (uiStatus != null && uiStatus.get() != 1) {
                            UiManager uiManager = ((CameraActivity) context).getUiManager();
                            uiManager.showMenu();
                            uiManager.foldAllGroupButton();
                        } else {
                            Log.d(TAG, "menu has opened, do not show again");
                            // Returning here skips the debounce message, so the next click is
                            // handled at once.
                            return;
                        }
                    } else {
                        // Saved so the parameter can go back to its old value when the camera
                        // context rejects the default.
                        String oldValue = mMenuParameter.get();
                        mMenuParameter.set(mMenuParameter.findDefaultValue());
                        if (!mCameraContext.setParameter((Parameter) mMenuParameter)) {
                            mMenuParameter.set(oldValue);
                        }
                    }
                    // Armed after the menu is shown or after the reset attempt, whether or not
                    // setParameter succeeded.
                    mHandler.sendEmptyMessageDelayed(1, 200);
                }
            }
        });
    }

    private void initialize(MenuPreference menuPreference) {
        // The preference's parameter class must resolve to a MenuParameter, and registering here
        // is what lets it call updateUi later.
        mMenuParameter = (MenuParameter) mCameraContext.getParameter(menuPreference.getParameterClass());
        mMenuParameter.addMenuUi(this);
        mSupports = mMenuParameter.getSupports();
        updateUi(false);
    }

    @Override
    public void updateUi(boolean enableAnimation) {
        // Posting runs the refresh on the view's UI thread, so updateUi can be called from any
        // thread and the fields change only there.
        post(new Runnable() {
            @Override
            public void run() {
                if (mMenuParameter != null) {
                    FavouriteCaptureModeParameter favouriteParam = mCameraContext
                            .getCurrentParameter(FavouriteCaptureModeParameter.class);
                    // Without a favourite parameter nothing is refreshed, and the lists keep their
                    // earlier values.
                    if (favouriteParam != null) {
                        mSupports = mMenuParameter.getSupports();
                        mFavouriteSupports = favouriteParam.getSupports();
                        // With no supports the button is removed from layout and disabled. The
                        // other branch decides enabled again, so a later update can restore it.
                        if (CollectionUtil.isEmptyCollection(mSupports)) {
                            setVisibility(GONE);
                            setEnabled(false);
                        } else {
                            setVisibility(VISIBLE);
                            // The icon and its accessibility text show the action a click leads to
                            // from the current favourite state.
                            if (CollectionUtil.containsSupportValue(mFavouriteSupports, mMenuParameter.get())) {
                                setImageResource(R.drawable.can_favourite);
                                setContentDescription(MenuEnterButton.this.getContext().getString(R.string.unfavourite));
                            } else {
                                setImageResource(R.drawable.cannot_favourite);
                                setContentDescription(MenuEnterButton.this.getContext().getString(R.string.favourite));
                            }
                            CameraEntryParameter intent = mCameraContext.getCurrentParameter(
                                    CameraEntryParameter.class);
                            // The button is disabled for a video capture intent with simple UI on,
                            // and enabled otherwise.
                            setEnabled(!(intent.isVideoCaptureIntent() && Util.isSimpleUiOn()));
                            ScreenOrientationParameter orientationParameter = mCameraContext
                                    .getParameter(ScreenOrientationParameter.class);
                            if (orientationParameter != null) {
                                // The screen orientation is rounded before the button is rotated,
                                // with animation on.
                                setOrientation(Util.roundOrientation(orientationParameter.get()), true);
                            }
                        }
                    }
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

    @Override
    public void release() {
        // mMenuParameter is set in initialize, so release relies on the constructor having
        // completed.
        mMenuParameter.removeMenuUi(this);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean fromCameraDevice) {
        super.onParameterChanged(parameter, fromCameraDevice);
    }

    @Override
    public void onFold() {
        // Only INVISIBLE, the state onUnfold sets, is undone here; GONE from an empty support list
        // stays.
        if (View.INVISIBLE == getVisibility()) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUnfold(int groupId, Rect groupRect) {
        // The button's on-screen rect is compared with the unfolded group's rect, and the button
        // is hidden only if they overlap.
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        if (getVisibility() == View.VISIBLE &&
                Util.isSuperposed(groupRect, rect)) {
            setVisibility(View.INVISIBLE);
        }
    }
}
