/*
 * Toggle button for MelbeLorParameter: each tap flips it between "on" and "off", swaps the icon
 * and commits the value through the camera context. Its visibility follows a separate menu
 * parameter, taken from the preference's parameter class, and it is shown only when that parameter
 * has exactly two supports. UI refreshes are posted to a main-looper handler and skipped until the
 * parameter manager reports initialization, so the constructor also registers for
 * onMenuParameterInitialized to refresh afterwards. Folding restores the normal visibility, while
 * unfolding can hide the button where it overlaps the fold area.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.MelbeLorParameter;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuParameterInitializeListener;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.ui.element.ButtonEventListener;
import com.huawei.camera.ui.element.RotateImageView;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.UIUtil;
import com.huawei.camera.util.Util;

import java.util.List;

public class MelbeLorMenu extends RotateImageView implements MenuParameterInitializeListener, MenuUi,
        ButtonEventListener {
    private CameraContext mCameraContext;
    private MenuParameter mMenuParameter;
    private Handler mHandler;
    private List<Support> mSupports;

    public MelbeLorMenu(Context context, MenuPreference menuPreference) {
        super(context);

        CameraActivity cameraActivity = (CameraActivity) context;
        mCameraContext = cameraActivity.getCameraContext();
        AssertUtil.Assert(menuPreference != null);
        // updateUi posts through this handler, so view changes run on the main thread whichever
        // thread calls it.
        mHandler = new Handler(context.getMainLooper());
        ((CameraListener) mCameraContext).addMenuParameterInitializeListener(this);

        initialize(menuPreference);
    }

    private void initialize(MenuPreference menuPreference) {

        mMenuParameter = (MenuParameter) mCameraContext.getParameter(menuPreference
                .getParameterClass());
        // release removes this registration again.
        mMenuParameter.addMenuUi(this);          // add to listener

        mSupports = mMenuParameter.getSupports();
        updateUi(false);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                MelbeLorParameter parameter =
                        mCameraContext.getParameter(MelbeLorParameter.class);
                // Any value other than "on", including null, flips to "on".
                if ("on".equals(parameter.get())) {
                    parameter.set("off");
                    setImageResource(2130837573);
                } else {
                    parameter.set("on");
                    setImageResource(2130837574);
                }

                mCameraContext.setParameter(parameter, true);
            }
        });

    }

    @Override
    public void updateUi(final boolean isDirty) {
        // Before the parameter manager is initialized the call is dropped rather than queued, and
        // onMenuParameterInitialized repeats it later.
        if (mCameraContext.getParameterManager().isParameterInitialized()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    _updateUi(isDirty);
                }
            });
        }
    }

    private void _updateUi(boolean isDirty) {

        if (mMenuParameter != null) {
            mSupports = mMenuParameter.getSupports();
            // Shown only with exactly two supports; for example, a list of three or a null list
            // hides it with GONE, which takes no layout space.
            if (mSupports == null || mSupports.size() != 2) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                updateImage();
            }

        }
    }

    @Override
    public void setSupportIndex(int supportIndex) {
        // do nothing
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
    public void release() {
        mMenuParameter.removeMenuUi(this);
    }

    @Override
    public void onMenuParameterParsed() {
        // do nothing
    }

    @Override
    public void onMenuParameterInitialized() {
        updateUi(false);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean isDirty) {
        // A capture mode change re-reads the icon from MelbeLorParameter, and the super call still
        // runs for every parameter.
        if (parameter instanceof CaptureModeParameter) {
            updateImage();
        }
        super.onParameterChanged(parameter, isDirty);
    }

    private void updateImage() {
        MelbeLorParameter parameter =
                mCameraContext.getParameter(MelbeLorParameter.class);
        if (parameter != null) {
            setImageResource("on".equals(parameter.get()) ? 2130837574
                    : 2130837573);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void onFold() {
        // Folding re-runs updateUi, restoring the visibility rule that onUnfold may have
        // overridden.
        updateUi(true);
    }

    @Override
    public void onUnfold(int foldType, Rect foldRect) {
        Rect meterRect = new Rect();
        // The button is hidden with INVISIBLE, keeping its layout space, only when it is visible
        // and its image rect overlaps the fold rect; a GONE button stays GONE.
        UIUtil.calculateImageRect(this, meterRect);
        if (this.getVisibility() == View.VISIBLE &&
                Util.isSuperposed(foldRect, meterRect)) {
            this.setVisibility(View.INVISIBLE);
        }
    }
}
