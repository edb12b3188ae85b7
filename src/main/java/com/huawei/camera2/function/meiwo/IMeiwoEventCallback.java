package com.huawei.camera2.function.meiwo;

import android.view.KeyEvent;

/**
 * meiwo event callback listener.
 */
public interface IMeiwoEventCallback {
    /**
     * event callback.
     * @param event key event
     */
    void onKeyEvent(KeyEvent event);
}
