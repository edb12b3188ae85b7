/*
 * A rotatable image button bound to the MenuParameter named by its MenuPreference. Each click
 * advances the parameter to its next supported value, wrapping at the end, and restores the old
 * value if the CameraContext rejects the change. The button registers as a MenuUi of the
 * parameter. updateUi() posts a refresh of the icon, enabled state, visibility and description to
 * the view's thread. onUnfold() hides the button where a given rect overlaps it, and onFold()
 * restores it through updateUi(). release() unregisters it from the parameter.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.FlipController;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.UIUtil;
import com.huawei.camera.util.Util;

import java.util.List;

/**
 * The Image Button implementation using Rotate Image View implementation.
 */
public class ImageButton extends RotateImageView implements MenuUi, ButtonEventListener {
    /**
     * Read once when the class loads; the camera-id button uses it to hide itself on single-camera
     * devices.
     */
    private static int mNumberOfCameras = Camera.getNumberOfCameras();
    private CameraContext mCameraContext;
    private MenuParameter mMenuParameter;
    private List<Support> mSupports;

    /**
     * Public constructor.
     *
     * @param context the context.
     * @param preference the preference.
     */
    public ImageButton(Context context, MenuPreference preference) {
        super(context);
        mCameraContext = ((CameraActivity) context).getCameraContext();
        AssertUtil.Assert(null != preference);
        initialize(preference);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuParameter == null) {
                    return;
                }
                if (mMenuParameter.get() == null) {
                    return;
                }

                // The click moves to the next support index and wraps. With 3 supports and current
                // index 2, (2 + 1) % 3 = 0 picks the first.
                int index = mMenuParameter.findIndexByValue(mMenuParameter.get().toString());
                // The old value is kept so a rejected change can be rolled back.
                String value = mMenuParameter.get();
                mMenuParameter.set(mSupports.get((index + 1) % mSupports.size())
                       .getValue());
                // If the context refuses the new value, the parameter goes back to the old one, so
                // it never keeps a value the context did not accept.
                if (!mCameraContext.setParameter((Parameter) mMenuParameter, true)) {
                    mMenuParameter.set(value);
                }
            }
        });
    }

    private void initialize(MenuPreference preference) {
        // The preference's parameter class must resolve to a MenuParameter, or this cast throws.
        mMenuParameter = (MenuParameter) mCameraContext.getParameter(preference
                .getParameterClass());
        // Registering as a MenuUi lets later changes to the parameter call updateUi().
        mMenuParameter.addMenuUi(this);
        mSupports = mMenuParameter.getSupports();

        // The refresh is posted, so it runs after the constructor has finished.
        updateUi(false);
        ScreenOrientationParameter orientationParameter = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        if (orientationParameter != null) {
            setOrientation(Util.roundOrientation(orientationParameter.get()), true);
        }
    }

    @Override
    public void updateUi(boolean needAnim) {
        // Posting moves the refresh onto the view's thread, so updateUi can be called from any
        // thread. The supports are read again each time because they can change.
        post(new Runnable() {

            @Override
            public void run() {
                mSupports = mMenuParameter.getSupports();
                // An empty support list hides and disables the button, so the click handler's
                // modulo never runs on size 0.
                if (CollectionUtil.isEmptyCollection(mSupports)) {
                    setVisibility(View.GONE);
                    setEnabled(false);
                } else {
                    int index = mMenuParameter.findIndexByValue(mMenuParameter.get().toString());

                    CaptureModeParameter captureModeParameter  = null;
                    if (mCameraContext != null) {
                        captureModeParameter =
                                mCameraContext.getParameter(CaptureModeParameter.class);
                    }

                    // The camera-id button hides on one-camera devices, when FlipController
                    // reports flip-sensor support, or in pro mode, but it still gets its icon
                    // below.
                    if (mMenuParameter instanceof CameraIdParameter && (mNumberOfCameras == 1
                            || FlipController.isSupportFlipSensor()
                            || (captureModeParameter != null && captureModeParameter
                                    .isProMode()))) {
                        setVisibility(View.GONE);
                    } else {
                        setVisibility(View.VISIBLE);
                    }
                    setImageResource(mSupports.get(index).getIcon());
                    // With one choice the cycle would return to itself, so the button is enabled
                    // only with two or more choices.
                    setEnabled(mSupports.size() > 1);
                    setContentDescription(mMenuParameter.getContentDescription());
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
        mMenuParameter.removeMenuUi(this);
    }

    @Override
    public void onFold() {
        // Rebuilding the UI resets the visibility that onUnfold may have set to INVISIBLE.
        updateUi(true);
    }

    @Override
    public void onUnfold(int pointerId, Rect rect) {
        // The drawn image's rect is compared with the given rect. pointerId is not used.
        Rect buttonRect = new Rect();
        UIUtil.calculateImageRect(this, buttonRect);
        if (getVisibility() == View.VISIBLE) {
            if (Util.isSuperposed(rect, buttonRect)) {
                setVisibility(View.INVISIBLE);
            }
        }
    }
}
