/*
 * Image button that toggles the panorama sweep between horizontal and vertical and keeps its icon,
 * visibility and rotation in step with the camera parameters. The constructor registers with the
 * camera context for parameter-initialized callbacks. initialize then binds to the preference's
 * MenuParameter and installs the click toggle. updateUi does work only once the parameter manager
 * reports it is initialized, and then posts _updateUi to a main-looper Handler so the view is
 * changed on the UI thread. onMenuParameterInitialized calls it again, which covers a first call
 * that came too early. Screen orientation changes arrive through onParameterChanged and use the
 * same angle mapping as rotate.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuParameterInitializeListener;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.model.parameter.menu.PanoramaDirectionParameter;
import com.huawei.camera.ui.element.RotateImageView;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.Util;

/**
 * A panorama direction menu view.
 */
public class PanoramaDirectionMenu extends RotateImageView implements
        MenuParameterInitializeListener, MenuUi {

    /**
     * Taken from the CameraActivity in the constructor; every parameter read and write in this
     * class goes through it.
     */
    private CameraContext mCameraContext;
    /**
     * Bound to the main looper, so posted UI updates run on the UI thread even when updateUi is
     * called from another thread.
     */
    private Handler mHandler;
    /**
     * Menu parameter for the preference's class; its value decides visibility, and it holds this
     * view as a registered menu UI until release.
     */
    private MenuParameter mMenuParameter;

    /**
     * Constructor of PanoramaDirectionMenu.
     * @param context
     *            .
     * @param menuPreference
     *            .
     */
    public PanoramaDirectionMenu(Context context, MenuPreference menuPreference) {
        super(context);
        // The context must be a CameraActivity, or the cast throws.
        this.mCameraContext = ((CameraActivity) context).getCameraContext();
        AssertUtil.Assert(menuPreference != null);
        this.mHandler = new Handler(context.getMainLooper());
        ((CameraListener) mCameraContext)
                .addMenuParameterInitializeListener(this);
        // initialize calls updateUi, which needs mCameraContext and mHandler, so both are set
        // above first.
        initialize(menuPreference);
    }

    /**
     * Picks the icon from the current direction: horizontal, in any letter case, gets one image
     * and every other non-null value gets the other. A missing parameter or value leaves the image
     * as it is.
     */
    private void updateImage() {
        PanoramaDirectionParameter parameter = mCameraContext
                .getParameter(PanoramaDirectionParameter.class);
        if (parameter == null || parameter.get() == null) {
            return;
        }

        if (parameter.get().equalsIgnoreCase("horizontal")) {
            setImageResource(2130837593);
        } else {
            setImageResource(2130837594);
        }
    }

    /**
     * Visibility is GONE when the menu value is none, in any case, and VISIBLE otherwise; the
     * icon, rotation and content description are refreshed on each run.
     */
    private void _updateUi() {
        int visible = View.GONE;
        if (mMenuParameter != null) {
            if ("none".equalsIgnoreCase(mMenuParameter.get())) {
                visible = View.GONE;
            } else {
                visible = View.VISIBLE;
            }
        }
        updateImage();
        rotate();
        setVisibility(visible);
        setContentDescription(mMenuParameter.getContentDescription());
    }

    /**
     * Maps the screen orientation before rotating the icon: 90 becomes 270 and 180 becomes 0,
     * while 0 and 270 pass through unchanged; the result then goes through Util.roundOrientation.
     */
    private void rotate() {
        ScreenOrientationParameter screenOrientationParameter = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        if (screenOrientationParameter != null) {
            int orientation = screenOrientationParameter.get();
            if (orientation == 180 || orientation == 90) {
                orientation = (orientation + 180) % 360;
            }
            setOrientation(Util.roundOrientation(orientation), true);
        }
    }

    @Override
    public void updateUi(boolean isSet2Device) {
        // Before initialization the update is skipped entirely; isSet2Device is not used.
        if (mCameraContext.getParameterManager().isParameterInitialized()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    _updateUi();
                }
            });
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Returns false, so this view does not consume the back press.
     */
    @Override
    public boolean onBackPressed() {
        // do nothing
        return false;
    }

    @Override
    public void release() {
        // Removes this view from the menu parameter's registered UIs, undoing the addMenuUi call
        // in initialize.
        this.mMenuParameter.removeMenuUi(this);
    }

    @Override
    public void setSupportIndex(int index) {
        // nothing to do
    }

    /**
     * Binds to the parameter class named by the preference; the cast requires that class to be a
     * MenuParameter.
     */
    private void initialize(MenuPreference menuPreference) {
        mMenuParameter = (MenuParameter) mCameraContext
                .getParameter(menuPreference.getParameterClass());
        mMenuParameter.addMenuUi(this);
        updateUi(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PanoramaDirectionParameter panoramaDirectionParameter = PanoramaDirectionMenu.this.mCameraContext
                        .getParameter(PanoramaDirectionParameter.class);
                // Toggles the value: horizontal becomes vertical and anything else becomes
                // horizontal. The icon is set directly so it changes at once, without waiting for
                // _updateUi.
                if (panoramaDirectionParameter.get().equalsIgnoreCase(
                        "horizontal")) {
                    panoramaDirectionParameter.set("vertical");
                    setImageResource(2130837594);
                } else {
                    panoramaDirectionParameter.set("horizontal");
                    setImageResource(2130837593);
                }
                // Pushes the new direction to the camera context with the flag true.
                PanoramaDirectionMenu.this.mCameraContext.setParameter(
                        panoramaDirectionParameter, true);
            }
        });
    }

    @Override
    public void onMenuParameterParsed() {
    }

    @Override
    public void onParameterChanged(Parameter newParameter,
            boolean isSet2Device) {
        // Only orientation changes are handled here, and other parameters are ignored. The Integer
        // value is mapped as in rotate, with 90 becoming 270 and 180 becoming 0.
        if (newParameter instanceof ScreenOrientationParameter) {
            int orientation = ((Integer) newParameter.get()).intValue();
            if (orientation == 180 || orientation == 90) {
                orientation = (orientation + 180) % 360;
            }
            setOrientation(Util.roundOrientation(orientation), true);
        }
    }

    @Override
    public void onMenuParameterInitialized() {
        // Retries the update that updateUi skipped while the parameter manager was not yet
        // initialized.
        updateUi(false);
    }
}
