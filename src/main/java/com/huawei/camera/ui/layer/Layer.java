package com.huawei.camera.ui.layer;

import com.huawei.camera.ui.CameraEventNotifier;

/**
 * Layer is a view which contains several components.
 */
public interface Layer extends CameraEventNotifier {
    /**
     * Show layer.
     */
    void show();

    /**
     * Hide layer.
     */
    void hide();

    /**
     * Body method of onResume().
     */
    void onResume();

    /**
     * Body method of onPause().
     */
    void onPause();

    /**
     * Invoked when back key is pressed.
     *
     * @return If the back key has been consumed, true is returned. Otherwise,
     *         false is returned.
     */
    boolean onBackPressed();
}
