/*
 * Maps capture states to front timer pages. A FrontTimerState yields the one FrontTimerPage built
 * in the constructor, and any other state yields an EmptyPage wrapping it. No animations are
 * provided.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.FrontTimerState;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.pageAnimation.PageAnimationAction;

public class FrontTimerPageFactory extends AbstractPageFactory {

    FrontTimerPage mPage;

    public FrontTimerPageFactory(UiManager uiManager, ViewInflater viewInflater) {
        super(uiManager, viewInflater);
        mPage = new FrontTimerPage(uiManager, viewInflater);
    }

    @Override
    public Page get(CaptureState captureState) {
        Page result;

        if (captureState instanceof FrontTimerState) {
            result = mPage;
        } else {
            // Each call creates a new EmptyPage.
            result = getEmptyPage();
        }
        return result;
    }

    @Override
    public PageAnimationAction getPageChangedAnimation(CaptureState from, CaptureState to) {
        return null;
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
        // After release, get returns null for a FrontTimerState and empty pages wrap null.
        mPage = null;
    }
}
