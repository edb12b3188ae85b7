package com.huawei.camera2.modebase;

/**
 * Recorder extensions for editing.
 */
public interface RecorderExt {
    /**
     * Enter edit.
     */
    void enterEdit();

    /**
     * Enter edit without pause.
     */
    void enterEditWithoutPause();
}
