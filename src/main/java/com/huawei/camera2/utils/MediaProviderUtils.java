/*
 * Registers a saved image file with the Android media store. addImageExternal packs its arguments
 * into an ImageData holder and calls addImage. addImage checks the input, normalizes rotation and
 * reads the pixel size with a bounds-only decode. It then builds content values from the file
 * name, file size, current time, MIME type and any location, and inserts them through
 * DataBaseUtil. If the location is invalid while app and system location are both enabled, the
 * resulting uri is added to AppUtil's trace list.
 */
package com.huawei.camera2.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Optional;

public class MediaProviderUtils {
    /**
     * Only the starting capacity of the ContentValues; the map grows if more columns are put.
     */
    private static final int CONSTANT_VALUE = 12;

    /**
     * DATE_ADDED and DATE_MODIFIED are stored in seconds, while DATE_TAKEN keeps milliseconds.
     */
    private static final int TIME_UNIT = 1000;

    private static final String TAG = "MediaProviderUtils";

    private MediaProviderUtils() {
    }

    /**
     * 插入图片操作
     *
     * @param imageData 图片数据
     * @return 图片的Uri路径
     */
    private static Optional<Uri> addImage(ImageData imageData) {
        // A missing resolver, path or MIME type returns empty instead of inserting a partial row.
        if (imageData == null || imageData.getCr() == null) {
            return Optional.empty();
        }
        if (imageData.getFilePath() == null || imageData.getMime() == null) {
            return Optional.empty();
        }
        ContentValues values = new ContentValues(CONSTANT_VALUE);
        int rotation = imageData.getRotation();

        // Only 0, 90, 180 and 270 are kept; any other value, for example 45 or -90, is stored as
        // 0.
        boolean rotate90 = (rotation == 0 || rotation == 90);
        boolean rotate270 = (rotation == 180 || rotation == 270);
        if (!rotate90 && !rotate270) {
            rotation = 0;
        }

        long start = System.currentTimeMillis();
        // Width and height are added only when the decode reports positive sizes, and the time
        // this takes is logged.
        MediaProviderUtils.getPicSize(values, imageData);
        Log.debug(TAG, "get picture size cost: " + (System.currentTimeMillis() - start));
        File file = new File(imageData.getFilePath());
        String name = file.getName();
        int length = name.length();
        // Names shorter than four characters are rejected, because four characters are cut off to
        // make the title.
        if (length < 4) {
            return Optional.empty();
        }
        // 除去文件拓展名
        String title = name.substring(0, length - 4);
        // The time of insertion, not the time of capture, fills all three date columns.
        long dateTaken = System.currentTimeMillis();

        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / TIME_UNIT);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / TIME_UNIT);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, imageData.getMime());
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, rotation);
        values.put(MediaStore.Images.ImageColumns.DATA, imageData.getFilePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());

        // Latitude and longitude columns are written only when a location was given.
        if (imageData.getLocation() != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, imageData.getLocation().getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, imageData.getLocation().getLongitude());
        }

        // ofNullable turns a null insert result into empty, which addImageExternal then returns as
        // null.
        return Optional.ofNullable(DataBaseUtil.insert(imageData.getCr(), imageData.getFilePath(), values, true));
    }

    /**
     * 调用图片插入方法
     *
     * @param cr       内容解析器
     * @param filePath 图片路径
     * @param mime     图片类型
     * @param rotation 图片旋转角度
     * @param loc      地理定位信息
     * @return 图片的Uri
     */
    public static Uri addImageExternal(ContentResolver cr, String filePath, String mime, int rotation, Location loc) {
        ImageData imageData = new ImageData();
        imageData.setCr(cr);
        imageData.setFilePath(filePath);
        imageData.setMime(mime);
        imageData.setRotation(rotation);
        imageData.setLocation(loc);
        imageData.setStorageUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri uri = MediaProviderUtils.addImage(imageData).orElse(null);
        // An invalid fix while app and system location are both on puts the uri in AppUtil's trace
        // list, and turns the trace flag on if it was off.
        if (AppUtil.isLocationInvalid(loc) && AppUtil.isLocationEnable() && AppUtil.isSysLocationEnable()) {
            if (!AppUtil.isNeedTrace()) {
                AppUtil.setIsNeedTrace(true);
            }
            AppUtil.addNeedTraceList(uri);
        }
        return uri;
    }

    /**
     * 媒体库插入图片所需要配置的图片大小
     *
     * @param values  配置参数
     * @param imgData 图片相关属性
     */
    private static void getPicSize(ContentValues values, ImageData imgData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header and allocates no bitmap. If decoding
        // fails, the reported sizes are not positive and the size columns are skipped.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgData.getFilePath(), options);
        int width = options.outWidth;
        if (width > 0 && options.outHeight > 0) {
            values.put(MediaStore.Images.ImageColumns.WIDTH, width);
            values.put(MediaStore.Images.ImageColumns.HEIGHT, options.outHeight);
        }
    }

    /**
     * Plain mutable holder for addImage's inputs, created anew for each addImageExternal call.
     */
    private static class ImageData {
        private ContentResolver cr;

        private String filePath;

        private String mime;

        private int rotation;

        private Uri storageUri;

        private Location location;

        public ContentResolver getCr() {
            return cr;
        }

        public void setCr(ContentResolver cr) {
            this.cr = cr;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getMime() {
            return mime;
        }

        public void setMime(String mime) {
            this.mime = mime;
        }

        public int getRotation() {
            return rotation;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public Uri getStorageUri() {
            return storageUri;
        }

        public void setStorageUri(Uri storageUri) {
            this.storageUri = storageUri;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }
    }
}
