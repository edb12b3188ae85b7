/*
 * Page layer for the shutter button. It leaves capture-state handling to the base layer, does
 * nothing on pause, and passes color-text actions to the current page when that page is a
 * ShutterButtonPage.
 */
package com.huawei.camera.ui.layer;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.ui.page.AbstractPageFactory;
import com.huawei.camera.ui.page.ShutterButtonPage;

public class ShutterButtonLayer extends AbstractLayer {

    /**
     * Constructor.
     *
     * @param factory
     *            The PageFactory.
     */
    public ShutterButtonLayer(AbstractPageFactory factory) {
        super(factory);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCaptureStateChanged(CaptureState state) {
        super.onCaptureStateChanged(state);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        // nothing to do
    }

    /**
     * Ignored when mPage is any other type or null, since instanceof is false for null.
     */
    public void onColorTextAction(boolean isColorText) {
        if (mPage instanceof ShutterButtonPage) {
            ((ShutterButtonPage) mPage).onColorTextAction(isColorText);
        }
    }
}
