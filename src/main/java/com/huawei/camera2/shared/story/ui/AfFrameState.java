package com.huawei.camera2.shared.story.ui;

/**
 * Listener of the review page's time axis: a tapped clip is selected and played on the page.
 */
public final class AfFrameState implements ClipsTimeAxis.OnClipSelectedListener {
    private final ClipsReviewPage page;

    /**
     * Creates the listener of a review page.
     *
     * @param page the review page
     */
    public AfFrameState(ClipsReviewPage page) {
        this.page = page;
    }

    @Override
    public void onClipSelected(int index) {
        // Only taps the axis reports while its items are enabled arrive here. The index is the
        // clip's position on the axis.
        this.page.selectClip(index);
    }
}
