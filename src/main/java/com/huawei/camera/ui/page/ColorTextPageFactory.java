/*
 * Owns the one ColorTextPage built for a fixed layout id and hands it out as a Page, forwarding
 * color changes while it exists. After release the reference is null: the update methods do
 * nothing, getEmptyPage returns null, and get returns an EmptyPage built with that null.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;

public class ColorTextPageFactory {

    private ColorTextPage mColorTextPage = null;

    public ColorTextPageFactory(UiManager uiManager, ViewInflater inflater) {
        mColorTextPage = new ColorTextPage(uiManager, inflater, 2130903057);
    }

    /**
     * Releases all previously acquired resources.
     */
    public void release() {
        mColorTextPage.release();
        mColorTextPage = null;
    }

    public Page getEmptyPage() {
        return mColorTextPage;
    }

    public Page get(CaptureState state) {
        // The capture state is ignored.
        return mColorTextPage == null ? new EmptyPage(mColorTextPage) : mColorTextPage;
    }

    public void updateColor() {
        if (mColorTextPage != null) {
            mColorTextPage.setResultData();
        }
    }
    public void updateOnlyColor() {
        if (mColorTextPage != null) {
            mColorTextPage.updateOnlyColor();
        }
    }
}
