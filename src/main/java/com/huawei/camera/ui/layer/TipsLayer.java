/*
 * Wraps a single TipsPage built once in the constructor and forwards lifecycle, visibility,
 * parameter and capture-state calls to it. The extra methods cast mPage to TipsPage to show or
 * hide on-screen hints, toasts and bottom text tips, by resource id or by text. The layer's own
 * back handling always returns false, so the key passes on to the next layer.
 */
package com.huawei.camera.ui.layer;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.page.Page;
import com.huawei.camera.ui.page.TipsPage;

public class TipsLayer implements Layer {
    /**
     * Only ever holds the TipsPage made in the constructor, which is what keeps the TipsPage casts
     * below valid.
     */
    private Page mPage;

    public TipsLayer(ViewInflater inflater) {
        mPage = new TipsPage(inflater, 2130903151);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        mPage.resume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        mPage.pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void show() {
        mPage.show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hide() {
        mPage.hide();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onParameterChanged(Parameter param, boolean isDeviceUpdated) {
        mPage.onParameterChanged(param, isDeviceUpdated);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCaptureStateChanged(CaptureState state) {
        mPage.onCaptureStateChanged(state);
    }

    /**
     * The int and String overloads call different TipsPage methods, so a hint shown by id must be
     * hidden by id, and text by text.
     */
    public void showOnScreenHint(int resId) {
        ((TipsPage) mPage).showOnscreenHint(resId);
    }

    public void showOnScreenHint(String text) {
        ((TipsPage) mPage).showOnScreenHint(text);
    }

    public void hideOnScreenHint(int resId) {
        ((TipsPage) mPage).hideOnScreenHint(resId);
    }

    public void showBottomTextTip(int id) {
        ((TipsPage) mPage).showBottomTextTip(id);
    }

    public void hideBottomTextTip(int id) {
        ((TipsPage) mPage).hideBottomTextTip(id);
    }

    public void hideOnScreenHint(String text) {
        ((TipsPage) mPage).hideOnScreenHint(text);
    }

    public void showOnscreenToast(int resId) {
        ((TipsPage) mPage).showOnScreenToast(resId);
    }

    /**
     * The time value goes to TipsPage unchanged; its unit and limits are set there.
     */
    public void showOnscreenToast(int resId, int time) {
        ((TipsPage) mPage).showOnScreenToast(resId, time);
    }

    /**
     * The once-per-showing-state rule is kept by TipsPage; this layer only forwards the id.
     */
    public void showOnScreenToastOnceInShowingState(int resId) {
        ((TipsPage) mPage).showOnScreenToastOnceInShowingState(resId);
    }

    public void showOnscreenToast(String text) {
        ((TipsPage) mPage).showOnScreenToast(text);
    }
}
