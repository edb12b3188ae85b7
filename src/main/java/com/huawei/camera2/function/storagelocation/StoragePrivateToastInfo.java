package com.huawei.camera2.function.storagelocation;

class StoragePrivateToastInfo {
    /**
     * Starts false, so the toast counts as not yet shown until setShownToastStatus(true) is
     * called.
     */
    private boolean hasShown = false;

    void setShownToastStatus(boolean shown) {
        hasShown = shown;
    }

    boolean hasShownToast() {
        return hasShown;
    }
}
