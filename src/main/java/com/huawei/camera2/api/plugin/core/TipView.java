package com.huawei.camera2.api.plugin.core;

import com.huawei.camera2.api.plugin.configuration.TipConfiguration;

/**
 * Define TipView to show tip about camera
 *
 */
public interface TipView {
    /**
     * Show tip by text and show secondary type
     *
     * @param message tip message
     * @param reset whether to reset
     * @param keepShow whether to keep show
     */
    void showTipText(String message, boolean reset, boolean keepShow);

    /**
     * Show toast with tip text
     *
     * @param messageText toast show message
     * @param duration show duration
     */
    void showToast(String messageText, int duration);

    /**
     * Get tip type
     *
     * @return {@link com.huawei.camera2.api.plugin.configuration.TipConfiguration.Type}
     */
    TipConfiguration.Type getType();

    /**
     * Show tip hint
     *
     * @param message tip message
     */
    void showHint(String message);

    /**
     * Hide tip
     */
    void hideTip();
}
