/*
 * Supplies the page for watermark mode. One WaterMarkPage is built up front with the
 * water_mark_page layout and reused. get returns it only for a non-null capture state whose
 * current mode is a WaterMarkMode and that is not a photo review state; for any other state it
 * wraps the page in a new EmptyPage. The animation methods choose between a common show and a
 * common hide animation on that page's view. After release the stored page is null.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.PhotoReviewState;
import com.huawei.camera.model.capture.watermark.WaterMarkMode;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.pageAnimation.CommonHidePageAnimation;
import com.huawei.camera.ui.pageAnimation.CommonShowPageAnimation;
import com.huawei.camera.ui.pageAnimation.PageAnimationAction;

/**
 * WaterMarkFactory is to get water mark mode page
 */
public class WaterMarkFactory extends AbstractPageFactory {

    private WaterMarkPage mWMPage = null;

    /**
     * the constructor for WaterMarkFactory
     * 
     * @param uiManager
     *            ui manager
     * @param viewInflater
     *            view inflater
     * 
     */
    public WaterMarkFactory(UiManager uiManager, ViewInflater viewInflater) {
        super(uiManager, viewInflater);
        mWMPage = new WaterMarkPage(uiManager, viewInflater,
                R.layout.water_mark_page);
    }

    @Override
    public void release() {
        mWMPage = null;
    }

    @Override
    public Page getEmptyPage() {
        return new EmptyPage(mWMPage);
    }

    @Override
    public Page get(CaptureState newState) {

        // Example: a PhotoReviewState in watermark mode gets an EmptyPage, not the watermark page.
        if (newState == null || !(newState.getCurrentMode() instanceof WaterMarkMode)
                || newState instanceof PhotoReviewState) {
            return new EmptyPage(mWMPage);
        }
        return mWMPage;
    }

    @Override
    public PageAnimationAction getPageChangedAnimation(CaptureState oldState,
            CaptureState newState) {
        PageAnimationAction pageAnimation = null;

        // Returns a show animation when newState is a WaterMarkPage. Otherwise it returns null
        // unless oldState is non-null and newState is an EmptyPage, which gets a hide animation.
        if (newState instanceof WaterMarkPage) {
            pageAnimation = new CommonShowPageAnimation(mWMPage.getView());
        } else {
            if (oldState == null || !(newState instanceof EmptyPage)) {
                return pageAnimation;
            }
            pageAnimation = new CommonHidePageAnimation(mWMPage.getView());
        }
        return pageAnimation;
    }

    @Override
    public PageAnimationAction getHideAnimation(CaptureState oldState,
            Page pageToHide) {
        // Hiding a WaterMarkPage gets no animation. Hiding any other page gets a hide animation on
        // the watermark view; getShowAnimation below follows the same rule.
        if (pageToHide instanceof WaterMarkPage) {
            return null;
        }
        return new CommonHidePageAnimation(mWMPage.getView());
    }

    @Override
    public PageAnimationAction getShowAnimation(Page pageToShow) {
        if (pageToShow instanceof WaterMarkPage) {
            return null;
        }
        return new CommonShowPageAnimation(mWMPage.getView());
    }
}
