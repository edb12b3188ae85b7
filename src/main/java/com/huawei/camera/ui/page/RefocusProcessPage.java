/*
 * A page used while a refocus capture is processed. Resume adds a refocusing cover layout and
 * hides the preview controls, and pause removes the cover and shows the controls again.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;

public class RefocusProcessPage extends AbstractPage {

    public RefocusProcessPage(ModePage page) {
        super(page);
    }

    @Override
    public void resume() {
        mPage.add(R.layout.refocusing_cover, R.id.refocusing_cover);
        hideUIInPreviewStateExceptShutter();
    }

    @Override
    public void pause() {
        mPage.remove(R.id.refocusing_cover);
        showUIInPreviewState();
    }

    /**
     * The shutter is left out of this list, so it stays visible while the cover is shown.
     */
    private void hideUIInPreviewStateExceptShutter() {
        mPage.getUiManager().hideViews(R.id.mode_selector_container,
                R.id.switcher_container, R.id.sliding_menu,
                R.id.take_photo_indicator, R.id.mode_switch_menu, R.id.refocus_view);
    }

    private void showUIInPreviewState() {
        mPage.getUiManager().showViews(R.id.mode_selector_container,
                R.id.switcher_container, R.id.sliding_menu, R.id.mode_switch_menu,
                R.id.refocus_view);
        // The effect level view is restored along with the controls that were hidden on resume.
        mPage.getUiManager().showEffectLevelView();
    }
}
