package com.huawei.camera2.mode.documentrecognition.state;

/**
 * Lifecycle of one UI state. onResume runs when the state is entered, onPause when it is left.
 */
public interface IDRUIState {

    /**
     * action to perform on state start
     */
    void onResume();

    /**
     * action to perform on state stop
     */
    void onPause();

    /**
     * action to perform on back button press
     * @return is the back press event handled, or need to consumed by manage
     */
    boolean onBackPressed();
}
