package com.huawei.camera2.utils;

import app.camera.halffold.LogUtil;

import android.graphics.Bitmap;
import android.util.Size;

import app.ui.CameraCapabilityKeys;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.impl.cameraservice.utils.CameraServiceUtil;
import com.huawei.camera2.utils.exif.Exif;
import com.huawei.camera2.utils.exif.ExifInterface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * internal use. create real preview thumbnail bitmap or quick thumbnail
 */
public class QuickThumbnailUtil {
    // Variable declaration description: the fake data lengths
    private static final int FAKE_DATA_MARKED_LENGTH = 8;

    // Variable declaration description: the unsigned data lengths
    private static final int QUICK_THUMBNAIL_TO_UNSIGNED_HEAD_LENGTH = 8;

    // Variable declaration description: the index of the color space
    private static final int COLOR_SPACE_INDEX = 6;

    // Variable declaration description: the mark of the fake data as value 53, unsigned data as 1
    private static final byte FAKE_DATA_MARKED = 53;
    private static final byte DEFAULT_COLOR_SPACE = 0;
    private static final int QUICK_THUMBNAIL_TO_UNSIGNED_ONE = 1;
    private static final int QUICK_THUMBNAIL_TO_UNSIGNED_FIVE = 5;
    private static final int QUICK_THUMBNAIL_TO_UNSIGNED_FOUR = 4;

    // Variable declaration description: the mark of the fake data length is equals to 4, the quick thumbnail header's
    // length is 16
    private static final int MARK_DATA_LENGTH = 4;
    private static final int QUICK_THUMBNAIL_HEAD_LENGTH = 16;

    // Variable declaration description: the data index of 0 to 7 and the data length of 8
    private static final int DATA_LENGTH_EIGHT = 8;
    private static final int DATA_INDEX_ZERO = 0;
    private static final int DATA_INDEX_SIX = 6;
    private static final int DATA_INDEX_SEVEN = 7;

    private static final int DATA_INDEX_FIVE = 5;
    private static final int DATA_INDEX_FOURTH = 4;
    private static final int DATA_INDEX_THREE = 3;
    private static final int DATA_INDEX_TWO = 2;
    private static final int DATA_INDEX_ONE = 1;
    private static final int DATA_TO_UNSIGNED_INDEX = 4;

    public static final String CACHE_DIR = "cache/";
    public static final String LATEST_DIR = CACHE_DIR + "latest/";
    public static final String THUMBNAIL_SUFFIX = ".thumbnail";

    private static final Object BITMAP_POOL_LOCK = new Object();

    private static final String TAG = QuickThumbnailUtil.class.getSimpleName();

    private static boolean isQuickThumbnailRotate = false;

    private static boolean isYuvRotate = false;

    private static BitmapPool bitmapPool;

    /**
     * Check marked data whether meets to the condition, it would return true.
     *
     * @param data captured data
     * @param mark the value of data
     * @return true means the data meets to the condition, otherwise return false
     */
    public static boolean checkMarkedData(byte[] data, byte mark) {
        return data != null && data.length >= MARK_DATA_LENGTH && data[0] == mark && data[1] == mark
                && data[DATA_INDEX_TWO] == mark && data[DATA_INDEX_THREE] == mark;
    }

    private static void initBitmapPool(long maxSize) {
        if (bitmapPool == null) {
            synchronized (BITMAP_POOL_LOCK) {
                if (bitmapPool == null) {
                    bitmapPool = new LruBitmapPool(maxSize);
                }
            }
        }
    }

    /**
     * Create quick thumbnail bitmap method.
     *
     * @param captureData captured data
     * @param orientation the orientation
     * @param allowRecycle true to mirror the bitmap
     * @return Bitmap
     */
    public static Bitmap createBitmap(byte[] captureData, int orientation, boolean allowRecycle) {
        // A quick thumbnail needs its 16-byte header plus at least one pixel byte.
        if (captureData == null || captureData.length <= QUICK_THUMBNAIL_HEAD_LENGTH) {
            return null;
        }
        Log.info(TAG, "rotate orientation is " + orientation);
        Size size = getThumbnailSize(captureData);
        if (size == null) {
            return null;
        }
        int width = size.getWidth();
        int height = size.getHeight();
        Log.info(TAG, "Quick Thumbnail length: " + captureData.length);
        Log.info(TAG, "Quick Thumbnail width: " + width + ", height: " + height);
        if (width <= 0 || height <= 0) {
            return null;
        }
        // The pool is sized once, from the length of the first data seen; later calls reuse it
        // whatever their size.
        initBitmapPool(captureData.length);
        // getDirty returns a bitmap whose old pixels are not cleared, so every pixel must be
        // overwritten below.
        Bitmap quickThumbnailBitmap = bitmapPool.getDirty(width, height, Bitmap.Config.ARGB_8888);
        if (quickThumbnailBitmap == null) {
            return null;
        }
        // Pixels start after the 16-byte header, packed as ARGB_8888, four bytes per pixel.
        ByteBuffer yBuffer = ByteBuffer.wrap(Arrays.copyOfRange(captureData, QUICK_THUMBNAIL_HEAD_LENGTH,
                captureData.length));
        Log.info(TAG, "byteBuffer length: " + yBuffer.remaining());
        Log.info(TAG, "bitmap size: " + quickThumbnailBitmap.getByteCount());
        // copyPixelsFromBuffer throws if the buffer is short, so short data is rejected first;
        // e.g. 100x50 needs 20000 bytes after the header.
        if (yBuffer.remaining() < quickThumbnailBitmap.getByteCount()) {
            Log.info(TAG, "bitmap size is largger than byteBuffer length");
            return null;
        }
        quickThumbnailBitmap.copyPixelsFromBuffer(yBuffer);
        Log.info(TAG, "mirror is " + allowRecycle);
        return BitmapUtil.rotateAndMirror(quickThumbnailBitmap, orientation, allowRecycle);
    }

    private static Bitmap createLatestThumbnailBitmap(byte[] imageData, int orientation, boolean allowRecycle,
            ThumbnailBitmapInfo info, boolean isNeedRotate) {
        if (imageData == null) {
            Log.error(TAG, "imageData is null");
            return null;
        }
        // With a target size the JPEG is decoded downsampled and only mirrored; the incoming
        // orientation is not applied.
        if (isNeedRotate) {
            return BitmapUtil.rotateAndMirror(ThumbnailBitmapCache.instance()
                    .decodeSampledBitmapFromJpegData(imageData, info.getWidth(), info.getHeight()), 0, allowRecycle);
        }
        Bitmap captureDataThumbnail = getThumbnailBitmapFromCaptureData(imageData);
        if (captureDataThumbnail != null) {
            // The EXIF orientation is used only for a remote camera or when the camera service
            // requires it; otherwise the embedded thumbnail is taken as upright.
            int rotaion = (DistributedUtil.isUsingRemoteCamera() || CameraServiceUtil.isOrientationNeeded()) ?
                    Exif.getOrientation(imageData) : 0;
            return BitmapUtil.rotateAndMirror(captureDataThumbnail, rotaion, allowRecycle);
        }
        Log.debug(TAG, "ImageData is not ThumbnailBitmap data!");
        if (info.isInPostViewThumbnail()) {
            // The last argument is the sample factor, e.g. width 1080 gives 2 and width below 540
            // gives 0.
            Bitmap thumbnail = BitmapUtil.makeYuvBitmap(imageData, info.getWidth(), info.getHeight(),
                    info.getWidth() / 540);
            if (thumbnail != null) {
                return BitmapUtil.rotateAndMirror(thumbnail, orientation, allowRecycle);
            }
        }
        int degree = 0;
        if (CameraServiceUtil.isOrientationNeeded()) {
            degree = orientation;
        }
        // Last resort: decode the full image to a 540 target, rotating only when the camera
        // service requires it.
        return BitmapUtil.makeBitmap(imageData, 540, degree, allowRecycle);
    }

    private static Bitmap createQuickThumbnailBitmap(byte[] imageData, int orientation, boolean allowRecycle,
            boolean isNeedRotate) {
        // With device-side rotation support the orientation is applied only when isNeedRotate asks
        // for it; without support it is always applied.
        if (isQuickThumbnailRotate) {
            if (isNeedRotate) {
                return createBitmap(imageData, orientation, allowRecycle);
            } else {
                return createBitmap(imageData, 0, allowRecycle);
            }
        }
        return createBitmap(imageData, orientation, allowRecycle);
    }

    /**
     * 1.isQuickThumbnail. create rotated quick thumbnail bitmap
     * 2.not isQuickThumbnail. if isNeedRotate, decode the jpeg data with the target size
     *                         else, use the EXIF thumbnail, the yuv data or the image data
     *                         to create rotated thumbnail bitmap
     *
     * @param data captured data
     * @param orientation the rotated angle
     * @param allowRecycle mirror or not
     * @param info thumbnail bitmap info
     * @param isNeedRotate whether the incoming orientation is used
     * @return bitmap
     */
    public static Bitmap createThumbnailBitmap(byte[] data, int orientation, boolean allowRecycle,
            ThumbnailBitmapInfo info, boolean isNeedRotate) {
        Log thumbnailInfo = Log.begin(TAG, "createThumbnailBitmap");
        Bitmap thumbnail;
        if (isQuickThumbnail(data)) {
            thumbnail = createQuickThumbnailBitmap(data, orientation, allowRecycle, isNeedRotate);
            Log.debug(TAG, "createThumbnail end. isQuickThumbnail=true");
        } else {
            thumbnail = createLatestThumbnailBitmap(data, orientation, allowRecycle, info, isNeedRotate);
            Log.debug(TAG, "createThumbnail end. isQuickThumbnail=false");
        }
        thumbnailInfo.end();
        return thumbnail;
    }

    /**
     * Create the thumbnail bitmap of the given size for the captured data.
     *
     * @param data captured data
     * @param orientation the rotated angle
     * @param allowRecycle mirror or not
     * @param width width of the thumbnail
     * @param height height of the thumbnail
     * @param isNeedRotate whether the incoming orientation is used
     * @return bitmap
     */
    public static Bitmap createThumbnailBitmap(byte[] data, int orientation, boolean allowRecycle,
            int width, int height, boolean isNeedRotate) {
        ThumbnailBitmapInfo info = new ThumbnailBitmapInfo();
        info.setWidth(width);
        info.setHeight(height);
        return createThumbnailBitmap(data, orientation, allowRecycle, info, isNeedRotate);
    }

    /**
     * Return the thumbnail bitmap of the given size for the captured data, creating it if the
     * captured data has none yet.
     *
     * @param data captured data
     * @param orientation the rotated angle
     * @param allowRecycle mirror or not
     * @param width width of the thumbnail
     * @param height height of the thumbnail
     * @param isNeedRotate whether the incoming orientation is used
     * @return bitmap
     */
    public static Bitmap getThumbnailBitmap(CaptureData data, int orientation, boolean allowRecycle,
            int width, int height, boolean isNeedRotate) {
        ThumbnailBitmapInfo info = new ThumbnailBitmapInfo();
        info.setWidth(width);
        info.setHeight(height);
        return getThumbnailBitmap(data, orientation, allowRecycle, info, isNeedRotate);
    }

    /**
     * Return the thumbnail bitmap of the captured data, creating it with createThumbnailBitmap
     * if the captured data has none yet.
     *
     * @param data captured data
     * @param orientation the rotated angle
     * @param allowRecycle mirror or not
     * @param info thumbnail bitmap info
     * @param isNeedRotate whether the incoming orientation is used
     * @return bitmap
     */
    public static Bitmap getThumbnailBitmap(CaptureData data, int orientation, boolean allowRecycle,
            ThumbnailBitmapInfo info, boolean isNeedRotate) {
        if (data == null) {
            return null;
        }
        // The created bitmap, even null, is stored on the capture data, so a null result is
        // recreated on the next call.
        if (data.getThumbnailBitmap() == null) {
            Log.info(TAG, "thumbnail bitmap is null, create bitmap!!");
            Bitmap bitmap = createThumbnailBitmap(data.getData(), orientation, allowRecycle, info, isNeedRotate);
            data.setThumbnailBitmap(bitmap);
        }
        Log.info(TAG, "thumbnail bitmap already exists");
        return data.getThumbnailBitmap();
    }

    private static Bitmap getThumbnailBitmapFromCaptureData(byte[] captureData) {
        ExifInterface exif = new ExifInterface();
        Bitmap result = null;
        try {
            exif.readExif(captureData);
            result = exif.getThumbnailBitmap();
        } catch (IOException e) {
            Log.error(TAG, "Failed to read EXIF data" + e.getMessage());
        }
        return result;
    }

    public static Byte getThumbnailColorSpace(CaptureData data) {
        // The color space is read only once a thumbnail bitmap exists; otherwise the default is
        // returned.
        if (data == null || data.getThumbnailBitmap() == null) {
            Log.debug(TAG, "getThumbnailColorSpace is null");
            return DEFAULT_COLOR_SPACE;
        }
        return getThumbnailColorSpace(data.getData());
    }

    public static Byte getThumbnailColorSpace(byte[] data) {
        if (data == null || data.length <= QUICK_THUMBNAIL_HEAD_LENGTH) {
            Log.debug(TAG, "imageBytes is null");
            return DEFAULT_COLOR_SPACE;
        }
        if (isQuickThumbnail(data)) {
            // Header byte 6 holds the color space, per the layout described at getThumbnailSize.
            byte[] header = Arrays.copyOfRange(data, 0, QUICK_THUMBNAIL_HEAD_LENGTH);
            byte colorSpace = header[COLOR_SPACE_INDEX];
            LogUtil.debugByte("colorSpace is =", colorSpace, TAG);
            return colorSpace;
        } else {
            return DEFAULT_COLOR_SPACE;
        }
    }

    /**
     * if the quick thumbnail data is valid, return the thumbnail resolution
     * the header format:
     * byte   -  description
     * 0#1#2#3  mark of the quick thumbnail data
     * 4        if is quick thumbnail, value is 0x01
     * 6        color space
     * 8#9      thumbnail width, low byte first
     * 12#13    thumbnail height, low byte first
     *
     * @param imageBytes the captured data
     * @return thumbnail resolution
     */
    public static Size getThumbnailSize(byte[] imageBytes) {
        if (imageBytes == null || imageBytes.length <= QUICK_THUMBNAIL_HEAD_LENGTH) {
            return null;
        }
        // Width and height are 16-bit little-endian; e.g. bytes 8=0x40 and 9=0x01 give 320. Bytes
        // 10, 11, 14 and 15 are ignored.
        int width = Util.byteToUnsigned(imageBytes[9]) << QUICK_THUMBNAIL_TO_UNSIGNED_HEAD_LENGTH;
        width += Util.byteToUnsigned(imageBytes[8]);
        int height = Util.byteToUnsigned(imageBytes[13]) << QUICK_THUMBNAIL_TO_UNSIGNED_HEAD_LENGTH;
        height += Util.byteToUnsigned(imageBytes[12]);

        return new Size(width, height);
    }

    /**
     * check data is quick thumbnail.
     *
     * @param data captured data
     * @return true is quick thumbnail
     */
    public static boolean isQuickThumbnail(byte[] data) {
        if (!checkMarkedData(data, FAKE_DATA_MARKED)) {
            return false;
        }

        // checkMarkedData guarantees only four bytes; byte 4 needs at least eight before it is
        // read.
        if (data.length < FAKE_DATA_MARKED_LENGTH) {
            return false;
        }
        int dataInfo = Util.byteToUnsigned(data[4]);

        return dataInfo == QUICK_THUMBNAIL_TO_UNSIGNED_ONE;
    }

    public static boolean isQuickThumbnailRotateSupported() {
        return isQuickThumbnailRotate;
    }

    public static boolean isQuickThumbnailRotateSupported(SilentCameraCharacteristics silentChars) {
        if (silentChars == null) {
            Log.error(TAG, "characteristics is null");
            return false;
        }

        Byte quickthumbnailRotateSupported = silentChars.get(CameraCapabilityKeys.quickThumbnailRotated);
        Log.info(TAG, "quickthumbnailRotateSupported is " + quickthumbnailRotateSupported);
        return quickthumbnailRotateSupported != null &&
                quickthumbnailRotateSupported.byteValue() == (byte) 1;
    }

    /**
     * Judge whether real image is or not.
     *
     * @param data captured data
     * @return true is real image
     */
    public static boolean isRealImage(byte[] data) {
        if (data == null) {
            return false;
        }

        // Data carrying the quick thumbnail mark is never a real image, and neither is data of 8
        // bytes or fewer.
        if (checkMarkedData(data, FAKE_DATA_MARKED)) {
            return false;
        }

        if (data.length > FAKE_DATA_MARKED_LENGTH) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isYuvRotateSupported() {
        return isYuvRotate;
    }

    /**
     * Unlike quick thumbnail rotation, a missing characteristics object or key counts as
     * supported.
     */
    public static boolean isYuvRotateSupported(SilentCameraCharacteristics silentChars) {
        if (silentChars == null) {
            return true;
        }
        Byte yuvRotateSupported = silentChars.get((CameraCapabilityKeys.isSupportYuvRotated));
        LogUtil.debugByte("yuvRotateSupported is ", yuvRotateSupported, TAG);
        return yuvRotateSupported == null || yuvRotateSupported.byteValue() == (byte) 1;
    }

    /**
     * Caches the capability in a static flag read by createQuickThumbnailBitmap; call again
     * whenever the camera changes.
     */
    public static void setQuickThumbnailRotateSupported(SilentCameraCharacteristics silentChars) {
        isQuickThumbnailRotate = isQuickThumbnailRotateSupported(silentChars);
    }

    public static void setYuvRotateSupported(SilentCameraCharacteristics silentChars) {
        isYuvRotate = isYuvRotateSupported(silentChars);
    }

    private QuickThumbnailUtil() {
    }

    public static class ThumbnailBitmapInfo {
        private boolean isInPostViewThumbnail = false;
        private int height;
        private int width;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public boolean isInPostViewThumbnail() {
            return isInPostViewThumbnail;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setInPostViewThumbnail(boolean inPostViewThumbnail) {
            isInPostViewThumbnail = inPostViewThumbnail;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
