/*
 * Reserves a file path and MediaStore metadata for one video, then either hands the finished file
 * to the media save manager or deletes it. prepare() has to run first, because it fills
 * preparedFilePath and preparedVideoValues, and both storeVideo and deletePreparedFile read those
 * fields. storeVideo treats a decodable video frame as proof that the file is usable. If no frame
 * comes back, it falls through to deletePreparedFile.
 */
package com.huawei.camera2.plugin.external.adapter.mode.flow;

import common.util.text.helper.LogHelper;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;

import java.util.Locale;
import java.util.Optional;

public class CustomRecordStorage {
    private static final String TAG = CustomRecordStorage.class.getSimpleName();

    private final Context context;
    /**
     * Set by prepare(), and left null when the capture directory could not be made; later calls
     * use whatever the last prepare() stored.
     */
    private String preparedFilePath;
    private ContentValues preparedVideoValues;
    /**
     * prepare() swaps the STORAGE prefix for this one while creating the directory, then swaps it
     * back in the returned path.
     */
    private static final String STORAGE_PATH_IN_MEMORY_CARD = "/mnt/media_rw/";
    private static final String STORAGE = "/storage/";
    private final PlatformService platformService;
    private final Bus eventBus;

    public CustomRecordStorage(@NonNull Context context, PlatformService platformService, Bus eventBus) {
        this.context = context.getApplicationContext();
        this.platformService = platformService;
        this.eventBus = eventBus;
    }

    /**
     * DATE_MODIFIED is stored in seconds and DATE_TAKEN in milliseconds, so a dateTaken of 5000 ms
     * gives a DATE_MODIFIED of 5.
     */
    private ContentValues constructVideoValues(String videoName, String filePath, long dateTaken) {
        ContentValues values = new ContentValues(10);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoName + ".mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.Media.TITLE, videoName);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, (dateTaken / 1000L));
        int orientation = RotationUtil.getStickerOrientationEvent(eventBus).getOrientationChanged();
        ResolutionService resolutionService = platformService.getService(ResolutionService.class);
        String currentResolution = resolutionService.getCurrentResolution();
        Size resolutionSize = SizeUtil.convertSizeStringToSize(currentResolution);
        if (resolutionSize != null) {
            // Width and height swap with orientation: a size of width 1920 and height 1080 is
            // stored as "1080x1920" at 0 or 180, and as "1920x1080" at any other orientation.
            if (orientation == 0 || orientation == 180) {
                values.put(MediaStore.Video.Media.RESOLUTION, resolutionSize.getHeight() + "x" + resolutionSize.getWidth());
            } else {
                values.put(MediaStore.Video.Media.RESOLUTION, resolutionSize.getWidth() + "x" + resolutionSize.getHeight());
            }
        }
        values.put(MediaStore.Video.Media.MIME_TYPE, MediaNameUtil.convertOutputFormatToMimeType(".mp4"));
        values.put(MediaStore.Video.Media.DATA, filePath);
        // Latitude and longitude are added only when a sticky GPS event exists and carries a
        // location; otherwise the values have no location.
        GlobalChangeEvent.GpsLocationChanged gpsLocationChanged = eventBus.getStickyEvent(GlobalChangeEvent.GpsLocationChanged.class);
        if (gpsLocationChanged != null && gpsLocationChanged.getLocation() != null) {
            values.put(MediaStore.Video.Media.LATITUDE, gpsLocationChanged.getLocation().getLatitude());
            values.put(MediaStore.Video.Media.LONGITUDE, gpsLocationChanged.getLocation().getLongitude());
        }
        return values;
    }

    /**
     * The media entry is deleted first, while the path can still be resolved to a Uri; the file
     * itself is removed afterwards.
     */
    public void deletePreparedFile() {
        Log builder = Log.begin(TAG, "deletePreparedFile");
        Optional<Uri> videoUri = FileUtil.getVideoUri(context, preparedFilePath);
        if (videoUri.isPresent()) {
            DataBaseUtil.delete(context.getContentResolver(), videoUri.get(), null, null);
        }
        FileUtil.deleteFile(preparedFilePath);
        builder.end();
    }

    public String prepare() {
        long dateTaken = System.currentTimeMillis();
        String videoName = MediaNameUtil.createVideoName(dateTaken, 0);

        StorageService storageService = platformService.getService(StorageService.class);
        String capturePath = storageService.getCameraPreferStoragePath();
        // The path rewrite happens only when the media path is supported and the preferred path is
        // on external storage; internal paths pass through unchanged.
        boolean isSupportMediaPath = Util.isSupportsMediaPath() && FileUtil.isExternalStoragePath(capturePath);
        if (isSupportMediaPath) {
            capturePath = capturePath.replaceFirst(STORAGE, STORAGE_PATH_IN_MEMORY_CARD);
            Log.debug(TAG, "sdk api version less R, storage Path use media path");
        }
        String newFilePath = LogHelper.buildFilePath(capturePath, videoName, ".mp4");
        if (FileUtil.makeAndCheckDirectory(capturePath)) {
            // Turns the path back into the /storage/ form for callers, e.g.
            // "/mnt/media_rw/X/v.mp4" becomes "/storage/X/v.mp4".
            if (newFilePath.startsWith(STORAGE_PATH_IN_MEMORY_CARD)) {
                newFilePath = newFilePath.replaceFirst(STORAGE_PATH_IN_MEMORY_CARD, STORAGE);
            }
        } else {
            // A null path is still saved in preparedFilePath and passed on as the DATA value, and
            // callers get null back.
            newFilePath = null;
            Log.error(TAG, String.format(Locale.ENGLISH, "writeFile directory is not available path : %s", capturePath));
        }
        preparedFilePath = newFilePath;
        // The metadata is built at prepare time, so its orientation, resolution and location are
        // those at the start of recording, not at its end.
        preparedVideoValues = constructVideoValues(videoName, newFilePath, dateTaken);
        return newFilePath;
    }

    public boolean storeVideo(boolean needUpdateThumbnail) {
        // The first decoded frame serves both as a validity check and as the thumbnail image.
        Bitmap videoFrame = BitmapUtil.getVideoFrame(preparedFilePath, null);
        if (videoFrame != null) {
            if (needUpdateThumbnail) {
                ThumbnailService thumbnailService = platformService.getService(ThumbnailService.class);
                thumbnailService.updateThumbnail(videoFrame);
            }
            SaveRequest.VideoSaveRequest request = new SaveRequest.VideoSaveRequest()
                    .setPath(preparedFilePath)
                    .setValues(preparedVideoValues)
                    .setDuration(1L)
                    .setVideoUri(null);
            MediaSaveManager.instance().storeVideo(request);
            return true;
        }
        // A file with no decodable frame is removed along with any media entry for it, and false
        // is returned.
        deletePreparedFile();
        return false;
    }
}
