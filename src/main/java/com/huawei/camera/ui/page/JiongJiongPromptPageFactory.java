/*
 * Supplies the prompt page for JiongJiongPromptState and an EmptyPage wrapper for every other
 * state. It also animates the prompt view when the capture state moves into or out of that state.
 * No single-page hide or show animations are provided.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.JiongJiongPromptState;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.pageAnimation.AbstractPageAnimation;
import com.huawei.camera.ui.pageAnimation.CommonHidePageAnimation;
import com.huawei.camera.ui.pageAnimation.CommonShowPageAnimation;
import com.huawei.camera.ui.pageAnimation.PageAnimationAction;

public class JiongJiongPromptPageFactory extends AbstractPageFactory {

    JiongJiongPromptPage mPage;
    CameraContext mCameraContext;

    public JiongJiongPromptPageFactory(UiManager uiManager, ViewInflater viewInflater) {
        super(uiManager, viewInflater);
        mCameraContext = uiManager.getCameraContext();
        mPage = new JiongJiongPromptPage(uiManager, viewInflater);
    }

    @Override
    public Page get(CaptureState captureState) {
        Page result;

        if (captureState instanceof JiongJiongPromptState) {
            result = mPage;
        } else {
            result = getEmptyPage();
        }
        return result;
    }

    @Override
    public PageAnimationAction getPageChangedAnimation(CaptureState from, CaptureState to) {
        AbstractPageAnimation animation = null;
        // No animation is built while there is no camera context or while it is paused.
        if (mCameraContext == null || mCameraContext.isPaused()) {
            return null;
        } else {
            // The from-state is checked first, so a change from one JiongJiongPromptState to
            // another gets the hide animation. A change between two other states returns null.
            if (from instanceof JiongJiongPromptState) {
                animation = new CommonHidePageAnimation(mPage.getView());
            } else if (to instanceof JiongJiongPromptState) {
                animation = new CommonShowPageAnimation(mPage.getView());
            }
        }

        return animation;
    }

    @Override
    public PageAnimationAction getHideAnimation(CaptureState captureState, Page page) {
        return null;
    }

    @Override
    public PageAnimationAction getShowAnimation(Page page) {
        return null;
    }

    @Override
    public Page getEmptyPage() {
        return new EmptyPage(mPage);
    }

    @Override
    public void release() {
        // After release, get returns null for a JiongJiongPromptState and empty pages wrap null.
        mPage = null;
    }
}
