/*
 * Lifecycle hooks and back-press handling for one panorama state.
 */
package com.huawei.camera2.mode.panorama.state;

public interface IPanoramaState {
    void onStart();
    void onStop();
    boolean onBackPressed();
}
