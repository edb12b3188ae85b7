/*
 * Holds the guide-bar bitmap and the save progress for a panorama capture. Setting, reading and
 * clearing the bitmap lock a private monitor, while the save progress is written without that
 * lock.
 */
package com.huawei.camera2.mode.panorama;

import android.graphics.Bitmap;

public class PanoramaParameter {
    private static final String TAG = ("OSGI_NCAM_" + PanoramaParameter.class.getSimpleName());
    protected Bitmap mGuideBarImage;
    protected int mSaveProgress;
    private Object mSyncObj = new Object();

    public void setGuideBarImage(Bitmap bitmap) {
        synchronized (this.mSyncObj) {
            this.mGuideBarImage = bitmap;
        }
    }

    public Bitmap getGuideBarImage() {
        synchronized (this.mSyncObj) {
            return this.mGuideBarImage;
        }
    }

    public void clear() {
        synchronized (this.mSyncObj) {
            this.mGuideBarImage = null;
        }
    }

    public void setSaveProgress(int progress) {
        this.mSaveProgress = progress;
    }
}
