/*
 * Shows a best-photo processing component on top of a ModePage and hides the indicator layer while
 * it is there. Resume adds the component only when none is held. Pause removes it and restores the
 * indicator only if the component reports that it can be removed; otherwise the component stays
 * and is told to keep its processing state, so a later resume reuses it instead of adding a second
 * copy.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.component.BestPhotoComponent;

/**
 * The page showing the best photo processing view.
 */
public class BestPhotoProcessPage implements Page {

    BestPhotoComponent mComponent;
    private ModePage mPage;

    /**
     * The constructor of BestPhotoProcessPage.
     * @param page The mode page instance.
     */
    public BestPhotoProcessPage(ModePage page) {
        mPage = page;
    }

    @Override
    public void hide() {
        mPage.hide();
    }

    @Override
    public void show() {
        mPage.show();
    }

    @Override
    public void resume() {
        if (mComponent == null) {
            mPage.getUiManager().hideLayers(UiManager.LayerId.INDICATOR);
            mPage.add(R.layout.best_photo_view_layout, R.id.BestPhotoProcess);
            mComponent = (BestPhotoComponent) mPage.findViewById(R.id.BestPhotoProcess);
        }
    }

    @Override
    public void pause() {
        if (mComponent != null) {
            // When removal is refused, mComponent stays non-null, so the indicator layer remains
            // hidden and the null check in resume skips adding it again.
            if (mComponent.canRemove()) {
                mPage.remove(R.id.BestPhotoProcess);
                mComponent = null;
                mPage.getUiManager().showLayers(UiManager.LayerId.INDICATOR);
            } else {
                mComponent.notifyKeepInProcessState();
            }
        }
    }

    @Override
    public void onParameterChanged(Parameter param, boolean fromUser) {
        mPage.onParameterChanged(param, fromUser);
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        mPage.onCaptureStateChanged(state);
    }

    @Override
    public boolean onBackPressed() {
        // With no component the back press is not consumed; otherwise the component decides.
        return mComponent == null ? false : mComponent.onBackPressed();
    }
}
