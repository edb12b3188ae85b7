/*
 * Keeps one current Page per layer, supplied by a page factory, and forwards show, hide, resume,
 * pause, back-key and parameter events to it, starting on the factory's empty page. On each
 * capture state change it asks the factory for a page for that state and swaps only when the class
 * differs, pausing the old page before resuming the new one, then plays the factory's page-changed
 * animation. Show and hide play factory animations only for non-empty pages; pause drops back to a
 * resumed empty page and forgets the capture state.
 */
package com.huawei.camera.ui.layer;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.page.AbstractPageFactory;
import com.huawei.camera.ui.page.EmptyPage;
import com.huawei.camera.ui.page.Page;
import com.huawei.camera.ui.pageAnimation.PageAnimationAction;
import com.huawei.camera.util.Log;

/**
 * Layer is a view which contains several components. Show/hide page, page
 * animation.
 *
 */
public abstract class AbstractLayer implements Layer {

    /**
     * Constant value for debug.
     */
    private static final String TAG = "CAMERA3_"
            + AbstractLayer.class.getSimpleName();

    protected Page mPage;
    protected AbstractPageFactory mFactory;
    /**
     * Last capture state for which the factory returned a page; null after onPause, and passed as
     * the previous state to the hide and page-changed animations.
     */
    protected CaptureState mCaptureState;
    
    AbstractLayer(AbstractPageFactory factory) {
        mFactory = factory;
        mPage = mFactory.getEmptyPage();
    }

    @Override
    public void show() {
        mPage.show();
        if (!(mPage instanceof EmptyPage)) {
            PageAnimationAction pageAnimationAction = mFactory
                    .getShowAnimation(mPage);
            if (pageAnimationAction != null) {
                pageAnimationAction.doAnimation();
            }
        }
    }

    @Override
    public void hide() {
        mPage.hide();
        if (!(mPage instanceof EmptyPage)) {
            PageAnimationAction pageAnimationAction = mFactory
                    .getHideAnimation(mCaptureState, mPage);
            if (pageAnimationAction != null) {
                pageAnimationAction.doAnimation();
            }
        }
    }

    @Override
    public void onResume() {
        mPage.resume();
    }

    @Override
    public void onPause() {
        mPage.pause();
        // The layer stays usable after pause: the empty page is resumed and remains current until
        // a later capture state maps to a real page.
        mPage = mFactory.getEmptyPage();
        mPage.resume();
        mCaptureState = null;
    }

    @Override
    public boolean onBackPressed() {
        return mPage.onBackPressed();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDevice) {
        mPage.onParameterChanged(parameter, setToDevice);
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        mPage.onCaptureStateChanged(captureState);
        // capture state changed, there is a new page that can give
        // control to user. So change it.
        Page tempPage = mFactory.get(captureState);
        if (tempPage != null) {
            Log.d(TAG, "Layer(" + this.getClass().getSimpleName()
                    + ")'s Page changed : " + mPage.getClass().getSimpleName()
                    + " -> " + tempPage.getClass().getName());
            
            // Page changed only between pages of different class.
            if (!tempPage.getClass().equals(mPage.getClass())) {
                onPageChanged(tempPage);
                // Fetched before mCaptureState is updated, so the animation gets the previous
                // state and the new one.
                PageAnimationAction pageAnimation = mFactory
                        .getPageChangedAnimation(mCaptureState, captureState);

                mPage.pause();
                mPage = tempPage;
                mPage.resume();
                onPageResumed(tempPage);

                if (pageAnimation != null) {
                    pageAnimation.doAnimation();
                }
            }
            mCaptureState = captureState;
        }
    }

    protected void onPageChanged(Page page) {
    }

    protected void onPageResumed(Page page) {
    }
}
