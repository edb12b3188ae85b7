/*
 * Shows the detail view for one menu preference inside an inflated container, and swaps it each
 * time update receives a key. update looks the preference up in the ParameterManager, releases the
 * previous MenuUi, builds a new one by reflection from the preference's UI class through a
 * (Context, MenuPreference) constructor, and replaces the old child view with the new one. Back
 * either returns to the main menu through the UiManager or goes to the current MenuUi, and the
 * page hides when the MenuUi does not handle it. The TranslationPage methods expose the
 * container's width and x position and enable or disable its whole view tree.
 */
package com.huawei.camera.ui.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterManager;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.util.Log;

/**
 * The detail menu page contains all the menu details.
 */
public class DetailMenuPage implements TranslationPage {
    private static final String TAG = "CAMERA3_"
            + DetailMenuPage.class.getSimpleName();

    private ViewGroup mLayout;
    private View mCurrentView;
    private ParameterManager mParameterManager;
    private UiManager mUiManager;
    /**
     * Constructor parameter types that each preference's UI class must declare; a class without
     * this constructor fails in update, which then leaves no detail view shown.
     */
    private static final Class<?>[] CTOR_SIGNATURE = {
            Context.class,
            MenuPreference.class
    };
    private MenuUi mCurrentMenuUI;
    /**
     * Chooses which back behavior onBackPressed uses; set on each update call.
     */
    private boolean mIsBackToMainMenu = true;

    /**
     * Creates the detail menu page.
     * 
     * @param uiManager The top level UI manager.
     * @param layoutId The layout to be inflated.
     * @param inflater The view inflater.
     */
    public DetailMenuPage(UiManager uiManager, int layoutId, ViewInflater inflater) {
        mUiManager = uiManager;
        mParameterManager = uiManager.getCameraContext().getParameterManager();
        mLayout = (ViewGroup) inflater.inflate(layoutId);
    }

    /**
     * Updates the detail menu view.
     * 
     * @param key The menu's preference key.
     * @param isBackToMainMenu Whether back returns to the main menu.
     */
    public void update(String key, boolean isBackToMainMenu) {
        MenuPreference mp = null;
        MenuUi menuUi = null;
        View menuView = null;

        mIsBackToMainMenu = isBackToMainMenu;
        mp = mParameterManager.findMenuPreferenceByKey(key);
        // The previous MenuUi is released even if building its replacement fails below.
        if (mCurrentMenuUI != null) {
            mCurrentMenuUI.release();
        }
        // Any failure is caught and logged: an unknown key (mp null), a missing constructor, or a
        // constructor or getView that throws. menuUi or menuView is then left null.
        try {
            menuUi = (MenuUi) mp.getUiClass()
                    .getConstructor(CTOR_SIGNATURE)
                    .newInstance(mLayout.getContext(), mp);
            menuView = menuUi.getView();
        } catch (Exception e) {
            Log.e(TAG, "inflateMenu error got Exception:", e);
        }
        // The old view is always removed, so the container holds at most one detail view, and none
        // when the new view could not be built.
        if (mCurrentView != null) {
            mLayout.removeView(mCurrentView);
        }
        mCurrentMenuUI = menuUi;
        mCurrentView = menuView;
        if (mCurrentView != null) {
            mLayout.addView(mCurrentView);
        }
    }

    @Override
    public void hide() {
        mLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        mLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void resume() {
        // Shows the page, then sends an accessibility-focus event so accessibility services move
        // to the detail content.
        show();
        if (mCurrentView != null) {
            mCurrentView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    @Override
    public void pause() {
        hide();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean isNeedSetImmediate) {
        // no-op
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        // no-op
    }

    @Override
    public boolean onBackPressed() {
        // Visibility is read before any hiding, so the result is true whenever the page was
        // showing when back was pressed, even if it hides below.
        boolean ret = (mLayout.getVisibility() == View.VISIBLE);
        if (mIsBackToMainMenu) {
            mUiManager.showMoreMenu(false);
        } else {
            if (mCurrentMenuUI != null) {
                // A false return means the MenuUi did not handle back, so the page hides itself
                // through pause.
                if (!mCurrentMenuUI.onBackPressed()) {
                    pause();
                }
            }
        }
        return ret;
    }

    @Override
    public int getWidth() {
        return mLayout.getWidth();
    }

    @Override
    public float getX() {
        return mLayout.getX();
    }

    @Override
    public void setX(float x) {
        mLayout.setX(x);
    }

    @Override
    public boolean isVisible() {
        return mLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void enable(boolean enable) {
        // Applies the flag to the root container and every descendant.
        enable(mLayout, enable);
    }

    /**
     * Enables or disables the view and all of its children recursively.
     */
    private void enable(View view, boolean enable) {
        // Depth-first: each view is set before its children, so a group holding a nested group
        // sets the group first and that group's children next.
        view.setEnabled(enable);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                enable(((ViewGroup) view).getChildAt(i), enable);
            }
        }
    }

}
