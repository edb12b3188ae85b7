/*
 * Runnable that a split-screen content observer posts with a delay; when run, it asks that
 * observer's outer extension to reload the latest thumbnail, then logs the refresh.
 */
package com.huawei.camera2.function.thumbnail;

import com.huawei.camera2.utils.Log;

/**
 * Used to refresh last thumbnail.
 */
public final class RefreshRunnable implements Runnable {
    public final ThumbnailViewExtension.SplitScreenObserver observer;

    public RefreshRunnable(ThumbnailViewExtension.SplitScreenObserver extension) {
        observer = extension;
    }

    @Override
    public void run() {
        observer.getExtension().updateLatestThumbnail();
        Log.info("ThumbnailViewExtension", "postDelayed success,onchange and update latest thumbnail");
    }
}
