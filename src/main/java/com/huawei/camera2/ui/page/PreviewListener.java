package com.huawei.camera2.ui.page;

/**
 * The listener monitor the preview events.
 */
public interface PreviewListener {
    /**
     * Get the translation length for bal
     * @return translation length
     */
    int getTranslationForBal();

    /**
     * Update the super night mask.
     */
    void updateZalnoRiaMask();

    /**
     * show the preview overlay
     */
    void showPreviewOverlay();
}
