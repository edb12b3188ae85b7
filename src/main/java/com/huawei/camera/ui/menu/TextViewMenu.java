/*
 * Shows a menu parameter's current choice as a white 14dip text label that opens a detail menu
 * when tapped. The constructor registers the label with its MenuParameter through initialize, so
 * the parameter can later call updateUi to refresh it. A click marks the UI display event
 * parameter as menu-open and asks the activity's UiManager to show the menu found under the
 * preference's next key. release unregisters the label from the parameter.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StringUtil;

import java.util.List;

/**
 * Text view menu.<br>
 * If menu has only one support, the view will be disabled, if there is no
 * supports, the view will be hidden.
 */
public class TextViewMenu extends TextView implements MenuUi {
    private static final String TAG =
        "CAMERA3_" + TextViewMenu.class.getSimpleName();

    private MenuPreference mMenuPreference;
    private MenuParameter mMenuParameter;
    private CameraContext mCameraContext;

    /**
     * Cached supported values; each run of updateUi re-reads them from the parameter.
     */
    private List<Support> mSupports;

    /**
     * The click does nothing when there is no preference or the next key is empty. The context
     * must be a CameraActivity, because the UiManager is taken from it.
     */
    private Runnable mOnClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMenuPreference != null) {
                Log.i(TAG, "clicked: "
                    + mMenuParameter.getMenuItem().getTitle());
                CameraActivity cameraActivity =
                    (CameraActivity) TextViewMenu.this.getContext();
                UiManager uiManager = cameraActivity.getUiManager();
                String nextKey = mMenuPreference.getNextKey();
                if (!StringUtil.isEmptyString(nextKey)) {
                    // Flags the menu as open before the detail menu is shown for the preference
                    // that nextKey names.
                    TextViewMenu.this.notifyMenuOpen(true);
                    MenuPreference mp = mCameraContext
                        .getParameterManager().findMenuPreferenceByKey(
                            nextKey);
                    uiManager.showDetailMenu(mp.getKey(), false);
                }
            }
        }
    };

    /**
     * constructor of TextViewMenu
     *
     * @param context Context of application
     * @param mp current menu
     */
    public TextViewMenu(Context context, MenuPreference mp) {
        super(context);
        // The context must be a CameraActivity, otherwise this cast throws a ClassCastException.
        mCameraContext = ((CameraActivity) context).getCameraContext();

        setTextColor(getContext().getResources().getColor(
            android.R.color.white));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        // Checks the preference before initialize dereferences it.
        AssertUtil.Assert(mp != null);
        initialize(mp);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickRunnable.run();
            }
        });
    }

    /**
     * Fetches the parameter instance registered for the preference's class, adds this label as one
     * of its UIs so that parameter changes can call updateUi, then does a first refresh.
     */
    private void initialize(MenuPreference mp) {
        mMenuPreference = mp;

        mMenuParameter =
            (MenuParameter) mCameraContext.getParameter(
                mp.getParameterClass());

        // add Ui view into Parameter
        mMenuParameter.addMenuUi(this);

        mSupports = mMenuParameter.getSupports();

        updateUi(false);
    }

    @Override
    public void updateUi(boolean isCheckedParameter) {
        // The work is posted to the view's message queue, so updateUi can be called from any
        // thread. The null check sits inside the runnable because it runs later.
        post(new Runnable() {

            @Override
            public void run() {
                if (mMenuParameter == null) {
                    return;
                }
                mSupports = mMenuParameter.getSupports();
                // A null or empty supports list hides the label completely (GONE) and disables
                // clicks.
                if (CollectionUtil.isEmptyCollection(mSupports)) {
                    TextViewMenu.this.setVisibility(View.GONE);
                    TextViewMenu.this.setEnabled(false);
                } else {
                    // Looks up the position of the current value's string form in the supports and
                    // shows that entry's title.
                    int index =
                        mMenuParameter.findIndexByValue(mMenuParameter.get()
                            .toString());
                    TextViewMenu.this.setVisibility(View.VISIBLE);
                    TextViewMenu.this.setText(mSupports.get(index).getTitle());
                    // Clickable only with at least two supports. For example, a single support
                    // shows its title but cannot be tapped.
                    TextViewMenu.this.setEnabled(mSupports.size() > 1);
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

    /**
     * The shown title always comes from the parameter value, so the label ignores any index passed
     * here.
     */
    @Override
    public void setSupportIndex(int index) {
        // do nothing

    }

    @Override
    public void release() {
        mMenuParameter.removeMenuUi(this);
    }

    /**
     * Sets the display event parameter to 1 for an open menu and 2 otherwise, then pushes it to
     * the camera context. This file only calls it with true.
     */
    private void notifyMenuOpen(boolean isMenuOpen) {
        Parameter para =
            mCameraContext
                .getCurrentParameter(UiDisplayEventParameter.class);
        int value =
            isMenuOpen ? 1
                : 2;
        para.set(value);
        mCameraContext.setParameter(para, true);
    }
}
