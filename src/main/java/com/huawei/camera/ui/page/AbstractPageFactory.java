package com.huawei.camera.ui.page;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.pageAnimation.PageAnimationAction;

/**
 * Picks the page to show for each capture state, along with the animations used when pages change.
 */
public abstract class AbstractPageFactory {
    /**
     * The arguments are not kept here. Subclasses store whatever they need.
     */
    public AbstractPageFactory(UiManager uiManager, ViewInflater viewInflater) {

    }

    public abstract Page getEmptyPage();

    /**
     * @return: Page that will be appeared to the screen according to
     *          capture state
     */
    public abstract Page get(CaptureState state);

    /**
     * Gets animation that the page will show with.
     *
     * @return: PageAnimationAction that will be executed
     */
    public abstract PageAnimationAction getShowAnimation(Page page);

    /**
     * Gets animation that the page will hide with.
     *
     * @return: PageAnimationAction that will be executed
     */
    public abstract PageAnimationAction getHideAnimation(CaptureState state, Page page);

    /**
     * Gets animation when transforming from old page to new page.
     *
     * @return: PageAnimationAction that will be executed
     */
    public abstract PageAnimationAction getPageChangedAnimation(CaptureState currentState,
            CaptureState captureState);

    /**
     * Subclasses drop the pages they own here.
     */
    public abstract void release();

}
