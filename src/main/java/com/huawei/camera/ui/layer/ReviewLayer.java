package com.huawei.camera.ui.layer;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.page.Page;
import com.huawei.camera.ui.page.ReviewPageFactory;

/**
 * Shows the review page that the factory returns for the current capture state.
 */
public class ReviewLayer implements Layer {
    private Page mPage;
    private ReviewPageFactory mFactory;

    public ReviewLayer(ReviewPageFactory factory) {
        mFactory = factory;
        mPage = mFactory.getEmptyPage();
    }

    @Override
    public void show() {
        mPage.show();
    }

    @Override
    public void hide() {
        mPage.hide();
    }

    /**
     * Called when the {@link Activity} is resumed.
     */
    @Override
    public void onResume() {

    }

    /**
     * Called when the {@link Activity} is paused.
     */
    @Override
    public void onPause() {

    }

    /**
     * Called when the System hard key of back is pressed.
     *
     * @return if true, consume this event; otherwise, dispatch this event to
     *         the next layer.
     */
    @Override
    public boolean onBackPressed() {
        // Back is forwarded to the page, and this layer consumes it when the page does.
        return mPage.onBackPressed();
    }

    /**
     * Called when the parameter is changed.
     *
     * @param param
     *            the updated parameter.
     * @param isDeviceUpdated
     *            whether the parameter is set to the device immediately.
     */
    @Override
    public void onParameterChanged(Parameter param, boolean isDeviceUpdated) {
        mPage.onParameterChanged(param, isDeviceUpdated);
    }

    /**
     * Called when the CaptureState is changed.
     *
     * @param state
     *            The CaptureState is changed to.
     */
    @Override
    public void onCaptureStateChanged(CaptureState state) {
        mPage.onCaptureStateChanged(state);
        Page tempPage = mFactory.get(state);
        // Pages are switched only when the class differs. The factory is then called a second time
        // for the page that is kept.
        if (!tempPage.getClass().equals(mPage.getClass())) {
            mPage.pause();
            mPage = mFactory.get(state);
            mPage.resume();
        }
    }
}
