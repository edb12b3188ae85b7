/*
 * Removes a photo URI that was prepared but not used. It drops the quick thumbnail cache keyed by
 * the file title and deletes the media store row. Then it either tells the gallery burst manager
 * about the burst group and clears that group's queued URIs, or reports a single overtime write.
 */
package com.huawei.camera2.storageservice;

import android.content.Context;
import android.net.Uri;

import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaStoreUtil;
import com.huawei.camera2.utils.StringUtil;

import app.shortcut.GalleryBurstManager;

import java.util.Arrays;
import java.util.List;

public class PostPhotoUriCleaner implements UriPrepareThread.UriCleanUpListener {
    private Context mContext;
    private static final int INDEX_NEXT = 1;

    /**
     * ultility for delete uri, related burst and quick thumbnail cache
     */
    public PostPhotoUriCleaner(Context context) {
        this.mContext = context;
    }

    @Override
    public void deleteUri(Uri uri, boolean isBurst, String burstPhotoGroupId) {
        if (mContext == null || uri == null) {
            return;
        }

        // delete thumbnail cache
        String imagePath = MediaStoreUtil.picUri2Path(mContext.getContentResolver(), uri);
        // The path is resolved before DataBaseUtil.delete runs; a null path returns early, leaving
        // both the cache and the row untouched.
        if (null == imagePath) {
            return;
        }
        // Title is the text between the last '/' and the last '.', so /DCIM/Camera/IMG_001.jpg
        // gives IMG_001; INDEX_NEXT skips the slash itself.
        String imageTitle = imagePath.substring(imagePath.lastIndexOf('/') + INDEX_NEXT, imagePath.lastIndexOf('.'));
        StorageQuickThumbnailManager.getInstance().deleteCache(mContext.getContentResolver(), imageTitle);

        // delete old mediastore record
        DataBaseUtil.delete(mContext.getContentResolver(), uri);

        if (isBurst) {
            // delete gallery burst cache
            GalleryBurstManager galleryBurstManager = GalleryBurstManager.getInstance();
            Context context = mContext;
            if (context != null && !StringUtil.isEmptyString(burstPhotoGroupId)) {
                if (Storage.getBurstList() != null && Storage.getBurstList().size() > 0) {
                    String burstUriSegments = Storage.getBurstList().get(burstPhotoGroupId);
                    if (!StringUtil.isEmptyString(burstPhotoGroupId) && !StringUtil.isEmptyString(burstUriSegments)
                            && Storage.isLastBurstPhotoUri(uri, burstPhotoGroupId)) {
                        // Segments are the group's URI ids joined by '-', e.g. 101-102-103. The
                        // gallery is notified only when this URI's last path segment equals the
                        // final one, here 103.
                        List list = Arrays.asList(burstUriSegments.split("-"));
                        if (list.size() > 0 && uri.getLastPathSegment().equals(list.get(list.size() - 1))) {
                            galleryBurstManager.notifyBurstToGallery(context, burstPhotoGroupId, list, true);
                            Log.info("l", burstPhotoGroupId + ",The burst last image is over time.");
                        }
                        // The group's queued burst URIs are cleared on whichever thread the
                        // factory returns for the IMG_ prefix, even when the last-segment check
                        // above failed.
                        UriPrepareThread thread = UriPrepareThreadFactory.instance("IMG_");
                        if (thread != null) {
                            thread.cleanBurstStorageUri(burstPhotoGroupId);
                        }
                    }
                } else {
                    Log.error("l", "Storage.getBurstList is error.");
                }
            }
        } else {
            GalleryBurstManager.getInstance().notifyOverTimeWrite(mContext, uri);
        }
    }
}
