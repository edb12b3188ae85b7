/*
 * Completes a video save once its MediaStore URI exists. It records the URI as the latest one,
 * builds the file path from the storage directory and the display name, and passes that path and
 * the modification date to the save manager and the capture data. It then closes the file
 * descriptor and resolves the promise.
 */
package com.huawei.camera2.function.storage;

import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.functionbase.OnUriGeneratedCallback;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.LabelUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UriUtil;

final class VideoUriCallback implements OnUriGeneratedCallback {
    final VideoStorageFunction storage;
    final ContentValues contentValues;
    final CaptureData captureData;
    final AssetFileDescriptor fileDescriptor;
    final Promise promise;

    VideoUriCallback(VideoStorageFunction storage, ContentValues contentValues, CaptureData captureData,
            AssetFileDescriptor fileDescriptor, Promise promise) {
        this.storage = storage;
        this.contentValues = contentValues;
        this.captureData = captureData;
        this.fileDescriptor = fileDescriptor;
        this.promise = promise;
    }

    @Override
    public final void onUriGenerated(Uri uri) {
        Log.info("l", "uri is updated, promise done " + uri);
        UriUtil.setLatestUri(uri);
        String filePath = this.storage.storageDir;
        ContentValues values = this.contentValues;
        // storageDir is joined directly to the display name, so it must already end with a
        // separator, e.g. ".../Camera/" plus "VID_1.mp4".
        filePath = filePath + values.getAsString("_display_name");
        MediaSaveManager.instance().setTempVideoFilePath(filePath);
        // Throws if the content values lack "date_modified", because the boxed Long is unboxed
        // here.
        this.captureData.setDateModified(values.getAsLong("date_modified").longValue());
        this.captureData.setFileStoragePath(filePath);
        LabelUtil.setLabelS3(filePath);
        FileUtil.closeSilently(this.fileDescriptor);
        // The promise is resolved last, so anything waiting on it sees the path, the date and the
        // closed descriptor already in place.
        this.promise.done();
    }
}
