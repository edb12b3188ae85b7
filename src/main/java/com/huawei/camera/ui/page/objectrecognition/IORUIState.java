package com.huawei.camera.ui.page.objectrecognition;

/**
 * OR State interface.
 * Define unimplemented methods for states.
 *
 */
public interface IORUIState {
    /**
     * changeState drives onResume and onPause. Page visibility drives onShow and onHide.
     */
    void onResume();
    void onPause();
    boolean onBackPressed();
    void onShow();
    void onHide();
}
