/*
 * Writes a GIF's metadata into the media store. Callers fill a GifInfo through its chained setters
 * and pass it to addGifToMediaStore. That method maps the fields to image columns and adds
 * optional columns only when their value is set and, for device-specific columns, when
 * ReflectClass reports them present. It then inserts through DataBaseUtil.
 */
package com.huawei.camera2.ui.element.gif;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;

/**
 * This class is about insert a gif file information to media store
 *
 */
public class GifStorage {
    private static final int DURATION_SECOND = 1000;
    /**
     * Initial capacity for the ContentValues, not a limit on how many columns are put.
     */
    private static final int CONTENT_VALUE_DEFAULT_SIZE = 14;
    private static final String TAG = GifStorage.class.getSimpleName();

    private GifStorage() {

    }

    /**
     * description the gif file information
     *
     */
    public static class GifInfo {
        /**
         * Unset fields keep Java defaults (null or 0), which addGifToMediaStore reads as "not
         * present" for the optional columns.
         */
        private String title;
        private long date;
        private String path;
        private int width;
        private int height;
        private Location location;
        private int orientation;
        private int gifLength;
        private int rectifyLength;
        private int specialFileType;

        public long getDate() {
            return date;
        }

        public int getGifLength() {
            return gifLength;
        }

        public int getHeight() {
            return height;
        }

        public Location getLocation() {
            return location;
        }

        public int getOrientation() {
            return orientation;
        }

        public String getPath() {
            return path;
        }

        public int getRectifyLength() {
            return rectifyLength;
        }

        public int getSpecialFileType() {
            return specialFileType;
        }

        public String getTitle() {
            return title;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Each setter returns this so a record can be built in one chained expression.
         */
        public GifInfo setDate(long date) {
            this.date = date;
            return this;
        }

        public GifInfo setGifLength(int gifLength) {
            this.gifLength = gifLength;
            return this;
        }

        public GifInfo setHeight(int height) {
            this.height = height;
            return this;
        }

        public GifInfo setLocation(Location location) {
            this.location = location;
            return this;
        }

        public GifInfo setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public GifInfo setPath(String path) {
            this.path = path;
            return this;
        }

        public GifInfo setRectifyLength(int rectifyLength) {
            this.rectifyLength = rectifyLength;
            return this;
        }

        public GifInfo setSpecialFileType(int specialFileType) {
            this.specialFileType = specialFileType;
            return this;
        }

        public GifInfo setTitle(String title) {
            this.title = title;
            return this;
        }

        public GifInfo setWidth(int width) {
            this.width = width;
            return this;
        }
    }

    /**
     * insert the gif file information that needed to media store
     *
     * @param resolver contentResolver
     * @param info information of gif file
     * @param captureModeType Captured mode type.
     * @return inserted uri
     */
    public static Uri addGifToMediaStore(ContentResolver resolver, GifInfo info, CaptureModeType captureModeType) {
        // Title doubles as display name. The date in milliseconds fills DATE_TAKEN, and the same
        // value in seconds fills DATE_MODIFIED.
        ContentValues values = new ContentValues(CONTENT_VALUE_DEFAULT_SIZE);
        values.put(MediaStore.Images.ImageColumns.TITLE, info.getTitle());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, info.getTitle());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, info.getDate());
        // Integer division to seconds, e.g. a date of 5500 ms is stored as 5.
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, info.getDate() / DURATION_SECOND);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/gif");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, info.getOrientation());
        Log.info(TAG, "Storage addImageToMediaStore orientation = " + info.getOrientation());
        values.put(MediaColumns.DATA, info.getPath());
        values.put(MediaStore.Images.ImageColumns.SIZE, info.getGifLength());
        // special_file_type is written only for a nonzero value.
        if (info.getSpecialFileType() != 0) {
            values.put("special_file_type", info.getSpecialFileType());
        }
        setImageInfo(values, captureModeType);
        setImageSize(values, info.getWidth(), info.getHeight());
        // A rectify length of 0 or less adds no column.
        if (info.getRectifyLength() > 0) {
            setImageRectify(values, info.getRectifyLength());
        }
        // Latitude and longitude are added only when a Location was set.
        if (info.getLocation() != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, info.getLocation().getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, info.getLocation().getLongitude());
        }
        // The Uri returned is whatever DataBaseUtil.insert gives for this path and these values.
        return DataBaseUtil.insert(resolver, info.getPath(), values, true);
    }

    /**
     * Maps the capture mode to one column. Refocus gives hw_image_refocus 1, aperture 2, extended
     * aperture 4 and fair light 6, each only when the refocus column exists. Normal HDR gives
     * IS_HDR 1 and JPEG HDR 2, when HDR columns exist. Any other mode, or a mode whose column is
     * absent, adds nothing.
     */
    private static void setImageInfo(ContentValues values, CaptureModeType captureModeType) {
        Log.debug(TAG, "setImageInfo get captureModeType : " + captureModeType);
        int refocusmode = 0;
        /** corresponding to with the refocus mode */
        if (captureModeType == CaptureModeType.TYPE_REFOCUS && ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS) {
            refocusmode = 1;
            Log.info(TAG, "set refocus mode");
        } else if (captureModeType == CaptureModeType.TYPE_APERTURE && ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS) {
            refocusmode = 2;
            Log.info(TAG, "set aperture mode");
        } else if (captureModeType == CaptureModeType.TYPE_EXTENED_APERTURE
                && ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS) {
            refocusmode = 4;
            Log.info(TAG, "set extended aperture mode");
        } else if (captureModeType == CaptureModeType.TYPE_NORMAL_HDR && ReflectClass.hasHdrColumns()) {
            // The HDR branches return early so no hw_image_refocus value is written alongside
            // IS_HDR.
            values.put("IS_HDR", 1);
            return;
        } else if (captureModeType == CaptureModeType.TYPE_JPEG_HDR && ReflectClass.hasHdrColumns()) {
            values.put("IS_HDR", 2);
            return;
        } else if (captureModeType == CaptureModeType.TYPE_FAIR_LIGHT
                && ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS) {
            Log.info(TAG, "CaptureModeType is TYPE_FAIR_LIGHT ");
            refocusmode = 6;
        } else {
            // TYPE_NORMAL, the mode GifGenerator passes, ends here with no extra column.
            Log.info(TAG, "setImageInfo not set mode");
            return;
        }
        values.put("hw_image_refocus", refocusmode);
    }

    private static void setImageRectify(ContentValues values, int rectifyLength) {
        // The offset column is written only when ReflectClass reports it available.
        if (ReflectClass.IS_MEDIA_COLUMNS_HW_RECTIFY_OFFSET) {
            values.put("hw_rectify_offset", rectifyLength);
        }
    }

    private static void setImageSize(ContentValues values, int width, int height) {
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
    }
}
