/*
 * An image button that flips MireNoParameter between "on" and "off" on each click, swapping its
 * icon and applying the new value. It registers itself as a MenuUi on the menu parameter named by
 * the preference. updateUi posts its work to a main-looper Handler, so calls from any thread end
 * in _updateUi on the main thread. Visibility follows the menu parameter value and the entry
 * intent, the enabled state follows CaptureModeParameter's disable flag, and onUnfold hides the
 * button when it overlaps the trigger area. release unregisters the button from the menu
 * parameter.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.model.parameter.menu.MireNoParameter;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.ui.element.ButtonEventListener;
import com.huawei.camera.ui.element.RotateImageView;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.UIUtil;
import com.huawei.camera.util.Util;

import java.util.List;

/**
 * This UI class implements a shortcut button that toggles voice capture.
 * 
 */
public class MireNoShortcutMenu extends RotateImageView implements MenuUi,
        ButtonEventListener {
    private CameraContext mCameraContext;
    private MenuParameter mMenuParameter;
    /**
     * Bound to the main looper so that UI updates requested from any thread run on the main
     * thread.
     */
    private Handler mHandler;
    private List<Support> mSupports;

    /**
     * Constructor of MireNoShortcutMenu.
     * 
     * @param context the application context
     * @param menuPreference a pointer to a MenuPreference instance
     */
    public MireNoShortcutMenu(Context context, MenuPreference menuPreference) {
        super(context);
        // The context must be a CameraActivity; it supplies the CameraContext used for every
        // parameter read and write.
        mCameraContext = ((CameraActivity) context).getCameraContext();
        AssertUtil.Assert(menuPreference != null);
        // The handler is created before initialize, because initialize calls updateUi, which posts
        // through it.
        mHandler = new Handler(context.getMainLooper());
        initialize(menuPreference);
    }

    /**
     * Initialize menu.
     * 
     * @param menuPreference instance
     */
    private void initialize(MenuPreference menuPreference) {
        mMenuParameter = (MenuParameter) mCameraContext.getParameter(menuPreference
                .getParameterClass());
        // Pairs with removeMenuUi in release, which undoes this registration.
        mMenuParameter.addMenuUi(this);
        mSupports = mMenuParameter.getSupports();
        // The first UI refresh is posted, so visibility and image are set after the constructor
        // returns.
        updateUi(false);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                MireNoParameter parameter = mCameraContext
                        .getParameter(MireNoParameter.class);
                // Any value other than "on", including null, is switched to "on". The icon here is
                // set without checking the capture mode's disable flag, unlike updateImage.
                if ("on".equals(parameter.get())) {
                    parameter.set("off");
                    setImageResource(R.drawable.fine_grin_normal);
                } else {
                    parameter.set("on");
                    setImageResource(R.drawable.fine_grin_on);
                }
                mCameraContext.setParameter(parameter, true);
                CameraReporter.reportCameraSettingsChanged(parameter.getClass().getSimpleName(),
                        parameter.get());
            }
        });
    }

    @Override
    public void updateUi(final boolean uiEnabled) {
        // The update is always queued, even when called on the main thread, so it runs after the
        // current message.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                _updateUi(uiEnabled);
            }
        });
    }

    private void _updateUi(boolean uiEnabled) {
        if (mMenuParameter != null) {
            mSupports = mMenuParameter.getSupports();

            // With no supports, the button is hidden with GONE and the rest of the update is
            // skipped.
            if (mSupports == null || mSupports.size() == 0) {
                setVisibility(GONE);
                return;
            }
            CameraEntryParameter entry = mCameraContext
                    .getCurrentParameter(CameraEntryParameter.class);

            // With no entry parameter, the method returns and leaves visibility, image and enabled
            // state as they were.
            if (entry == null) {
                return;
            }
            // Example: a menu value of "on" outside a video capture intent gives VISIBLE, while
            // "on" inside a video capture intent, or any other value, gives GONE.
            boolean show = "on".equals(mMenuParameter.get())
                    && !entry.isVideoCaptureIntent();

            int visible = show ? View.VISIBLE : View.GONE;
            updateImage();
            setVisibility(visible);

            CaptureModeParameter captureModeParameter = mCameraContext
                    .getCurrentParameter(CaptureModeParameter.class);

            if (captureModeParameter != null) {
                setEnabled(!captureModeParameter.isDisableMireNo());
            }

            setContentDescription(mMenuParameter.getContentDescription());

        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean isValueChanged) {
        // A capture-mode change updates the icon and enabled state directly on the calling thread,
        // without going through the handler.
        if (parameter instanceof CaptureModeParameter) {
            updateImage();
            CaptureModeParameter captureModeParameter = (CaptureModeParameter) parameter;
            setEnabled(!captureModeParameter.isDisableMireNo());

        }
        super.onParameterChanged(parameter, isValueChanged);
    }

    private void updateImage() {
        CaptureModeParameter captureModeParameter = mCameraContext
                .getCurrentParameter(CaptureModeParameter.class);
        if (captureModeParameter != null) {
            MireNoParameter mireNoParameter = mCameraContext
                    .getParameter(MireNoParameter.class);
            if (mireNoParameter != null) {
                // The "on" icon needs both MireNoParameter "on" and a capture mode that does not
                // disable it; every other case shows the normal icon.
                setImageResource("on".equals(mireNoParameter.get())
                        && !captureModeParameter.isDisableMireNo() ? R.drawable.fine_grin_on
                        : R.drawable.fine_grin_normal);
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setSupportIndex(int index) {}

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press for other handlers.
        return false;
    }

    @Override
    public void release() {
        mMenuParameter.removeMenuUi(this);
    }

    @Override
    public void onFold() {
        // Folding recomputes visibility, which restores the button if onUnfold had hidden it.
        updateUi(true);
    }

    @Override
    public void onUnfold(int animationDuration, Rect triggerRect) {
        // Example: if the button is visible and its image rect overlaps the trigger rect, it
        // becomes INVISIBLE until the next fold.
        Rect mireNoShortcutRect = new Rect();
        UIUtil.calculateImageRect(this, mireNoShortcutRect);
        if (getVisibility() == View.VISIBLE
                && Util.isSuperposed(triggerRect, mireNoShortcutRect)) {
            setVisibility(View.INVISIBLE);
        }
    }
}
