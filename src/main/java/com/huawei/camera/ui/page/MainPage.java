/*
 * Acts as the main mode page and adds handling for the effect page and front flash bar to the base
 * show and hide. When the effect page is shown, hide() hides only the flash top menu, the shutter
 * and a visible thumbnail and records that; show() later restores exactly those views. The front
 * flash level bar resumes and pauses with the page, the page view is enabled on show and disabled
 * on hide, and a touch down anywhere on the page folds all group buttons.
 */
package com.huawei.camera.ui.page;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.element.FrontFlashLevelBar;

/**
 * This page is the main page in this application.
 */
public class MainPage extends ModePage {
    private static final String TAG = "CAMERA3_" + MainPage.class.getSimpleName();

    private View mThumbnailLayout;

    private View mEffect;

    /**
     * True only after hide() took the effect-page path; show() restores the hidden views only in
     * that case.
     */
    private boolean mHideViews = false;

    /**
     * Records that the thumbnail was visible and hidden here, so show() restores it only if this
     * page hid it.
     */
    private boolean mHideThumbnail = false;

    private FrontFlashLevelBar mFrontFlashLevelBar;

    /**
     * the constructor of MainPage.
     * 
     * @param uiManager
     *            page's uiManager.
     * @param inflater
     *            page's inflater.
     * @param layoutId
     *            layout id
     */
    public MainPage(UiManager uiManager, ViewInflater inflater, int layoutId) {
        super(uiManager, inflater, layoutId);
        addLayoutListener();
        mThumbnailLayout = uiManager.findViewById(R.id.thumbnail);
        mEffect = uiManager.findViewById(R.id.select_effect);
        mFrontFlashLevelBar = (FrontFlashLevelBar) findViewById(R.id.front_flash_level_bar);
        // The bar is added to the page's views so it follows the page's show and hide.
        add(R.id.front_flash_level_bar);
    }

    @Override
    public void show() {
        super.show();
        if (mHideViews) {
            getUiManager().showViews(R.id.flash_top_menu, R.id.shutter_container);
            if (mHideThumbnail && mThumbnailLayout != null) {
                mThumbnailLayout.setVisibility(View.VISIBLE);
                mHideThumbnail = false;
            }
            // Unlike the thumbnail, the effect view is made visible on restore whatever its
            // earlier state was.
            if (mEffect.getVisibility() != View.VISIBLE) {
                mEffect.setVisibility(View.VISIBLE);
            }
            mHideViews = false;
        }
        if (mFrontFlashLevelBar != null) {
            mFrontFlashLevelBar.onResume();
        }
        getView().setEnabled(true);
    }

    @Override
    public void hide() {
        // With the effect page open, super.hide() is skipped, so the page itself stays and only
        // these views are hidden.
        if (getUiManager().isEffectPageShown()) {
            mHideViews = true;
            getUiManager().hideViews(R.id.flash_top_menu, R.id.shutter_container);
            if (mThumbnailLayout != null && mThumbnailLayout.getVisibility() == View.VISIBLE) {
                mThumbnailLayout.setVisibility(View.INVISIBLE);
                mHideThumbnail = true;
            }
        } else {
            super.hide();
        }
        if (mFrontFlashLevelBar != null) {
            mFrontFlashLevelBar.onPause();
        }
        getView().setEnabled(false);
    }

    private void addLayoutListener() {
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View layout, final MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    getUiManager().foldAllGroupButton();
                }
                // Returning false leaves the touch unconsumed, so other handlers still receive it
                // after the fold.
                return false;
            }
        });

    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        super.onCaptureStateChanged(captureState);
    }
}
