package com.huawei.camera2.function.storagelocation;

class StoragePrivateToastInfo {
    /**
     * Starts false, so the toast counts as not yet shown until setShownToastStatus(true) is
     * called.
     */
    private boolean hasShown = false;

    /**
     * The private-user SD card notice state as the strategy manager reads and marks it; shared by
     * every extension given this info, so the notice shows once for all of them.
     */
    private final OneShotFlag shownFlag = new OneShotFlag();

    OneShotFlag getShownFlag() {
        return shownFlag;
    }

    void setShownToastStatus(boolean shown) {
        hasShown = shown;
    }

    boolean hasShownToast() {
        return hasShown;
    }
}
