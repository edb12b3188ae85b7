/*
 * Base for pages that wrap a shared ModePage and forward show, hide, parameter and capture-state
 * callbacks to it. A null mPage turns each forward into a no-op, and back presses are not consumed
 * at this level.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;

public abstract class AbstractPage implements Page {
    /**
     * May be null; AssistPageFactory passes its shared page, which becomes null after release.
     */
    public ModePage mPage;

    public AbstractPage(ModePage page) {
        this.mPage = page;
    }

    @Override
    public void hide() {
        if (mPage != null) {
            mPage.hide();
        }
    }

    @Override
    public void show() {
        if (mPage != null) {
            mPage.show();
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean executed) {
        if (mPage != null) {
            mPage.onParameterChanged(parameter, executed);
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState enterState) {
        if (mPage != null) {
            mPage.onCaptureStateChanged(enterState);
        }
    }

    /**
     * Returning false leaves back handling to the caller unless a subclass overrides this.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
