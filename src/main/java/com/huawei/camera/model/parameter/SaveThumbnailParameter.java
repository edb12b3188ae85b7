/*
 * Keeps the newest capture thumbnail as a Bitmap and writes thumbnail files in a raw format: a
 * 16-byte header holding width and height, followed by the bitmap's raw pixel bytes. set stores
 * the bitmap and the last title of the list, then writes a cache thumbnail under the current
 * storage directory for each title whose JPEG is not yet available. On pause the stored bitmap is
 * written once into an internal "latest" cache directory, which is emptied first so it holds only
 * that file. deleteCache removes a per-title cache file, building the same path that set uses.
 */
package com.huawei.camera.model.parameter;

import android.graphics.Bitmap;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.FileUtil;
import com.huawei.camera.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class SaveThumbnailParameter extends AbstractParameter<Bitmap> {
    public static final String CACHE_DIR = "/cache/";

    public static final String THUMBNAIL_SUFFIX = ".thumbnail";
    private static final String TAG = "CAMERA3_"
            + SaveThumbnailParameter.class.getSimpleName();
    private String mTitle;

    public SaveThumbnailParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    public void set(Bitmap bitmap, List<String> titleList) {

        // An empty title list or a null bitmap leaves mValue and mTitle as they were and writes
        // nothing.
        if (CollectionUtil.isEmptyCollection(titleList) || bitmap == null) {
            return;
        }
        mValue = Bitmap.createBitmap(bitmap);
        // Only the last title is kept; saveLatestThumbnail uses it to name the latest file.
        mTitle = titleList.get(titleList.size() - 1);
        for (String title : titleList) {
            String thumbnailName = StorageLocationManager.instance()
                    .getCurrentDirectory()
                    + CACHE_DIR
                    + title
                    + THUMBNAIL_SUFFIX;
            // Swaps the cache segment for a plain slash to find the JPEG, e.g. dir +
            // "/cache/IMG1.thumbnail" becomes dir + "/IMG1.jpg".
            String normalPreviewFileName = thumbnailName.replace(CACHE_DIR
                    + title + THUMBNAIL_SUFFIX, "/" + title + ".jpg");
            // A title whose JPEG already exists gets no cache thumbnail.
            if (FileUtil.isFileAvailable(normalPreviewFileName)) {
                continue;
            }
            // Writes the caller's bitmap, not mValue.
            write(bitmap, thumbnailName);
        }
    }

    /**
     * Bytes 8 and 9 hold the width and bytes 12 and 13 the height, low byte first; all other bytes
     * stay zero. Only the low 16 bits of each dimension are kept, e.g. width 320 (0x0140) gives
     * buffer[8] = 0x40 and buffer[9] = 0x01.
     */
    private static byte[] createHeader(Bitmap bitmap) {
        byte[] buffer = new byte[16];
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        buffer[9] = (byte) (bitmapWidth >> 8);
        buffer[8] = (byte) bitmapWidth;
        buffer[13] = (byte) (bitmapHeight >> 8);
        buffer[12] = (byte) bitmapHeight;
        Log.d(TAG,String.format("thumbnail width: %d, height: %d", bitmapWidth, bitmapHeight));
        return buffer;
    }

    /**
     * The header must be written first with writeFile, and the pixels then appended with the final
     * true argument, so the pixels follow the 16 header bytes. The buffer is sized by
     * getByteCount, so copyPixelsToBuffer fills it exactly. The pixels stay in the bitmap's own
     * config layout, and the header records no format.
     */
    public static void write(Bitmap bitmap, String filename) {
        Log.begin(TAG, "SaveThumbnailParameter.write");
        byte[] buffer = createHeader(bitmap);
        FileUtil.writeFile(buffer, filename);
        ByteBuffer bitmapBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(bitmapBuffer);
        FileUtil.write(bitmapBuffer.array(), filename, true);
        Log.end(TAG, "SaveThumbnailParameter.write");
    }

    @Override
    public void onPause() {
        super.onPause();
        saveLatestThumbnail();
    }

    public static void deleteCache(String title) {
        String thumbnail = StorageLocationManager.instance()
                .getCurrentDirectory()
                + CACHE_DIR
                + title
                + THUMBNAIL_SUFFIX;
        FileUtil.deleteFile(thumbnail);
    }

    public void saveLatestThumbnail() {
        // Does nothing until set has stored both a bitmap and a title.
        if (mValue != null && mTitle != null) {
            String fileName = StorageLocationManager.instance()
                    .getInternalDirectory()
                    + "/cache/latest/" + mTitle
                    + THUMBNAIL_SUFFIX;

            // If the file for this title is already there, pausing again does not rewrite it.
            if (FileUtil.isFileAvailable(fileName)) {
                Log.d(TAG, "latest file available, do not write again");
            } else {
                // The latest directory is cleared before the write, so older titles' files do not
                // pile up there.
                FileUtil.clearDir(new File(StorageLocationManager.instance()
                        .getInternalDirectory()
                        + "/cache/latest/"));
                write(mValue, fileName);
            }
        }
    }
}
