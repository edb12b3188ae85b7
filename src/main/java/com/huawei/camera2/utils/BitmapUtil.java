/*
 * Static helpers that turn images into Android bitmaps and reshape them for camera previews,
 * thumbnails, GIF frames and watermarked JPEGs. Most decoders run two passes on one
 * BitmapFactory.Options: a bounds-only decode fills outWidth/outHeight, a sample size is derived
 * from them, and then the real decode runs with the same options. Transform helpers (rotate,
 * mirror, flip, square crop, scale) return new bitmaps, and rotateAndMirror recycles its input
 * when it replaces it. The only shared state outside the class is the thumbnail cache that
 * toThumbnailBitmap reads and updates; all other methods work only on their arguments.
 */
package com.huawei.camera2.utils;

import app.beauty.FeatureViewUtil;

import logging.DebugLogger;

import app.thumbnail.ThumbnailCache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.VectorDrawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Bitmap tool class
 */
public class BitmapUtil {
    /**
     * BitmapFactory reports -1 in outWidth/outHeight when a bounds decode cannot read the image,
     * so the makeBitmap variants compare against this value to reject unreadable input.
     */
    private static final int INVALID_SIZE_NUM = -1;

    private static final int VALUE_2 = 2;
    /**
     * Shift used to join a low and a high header byte into one 16-bit little-endian value in
     * readBitmapFromCache.
     */
    private static final int SHIFT_SINGLE = 8;
    private static final int SHIFT_DOUBLE = 16;
    private static final int SHIFT_TRIPLE = 24;
    private static final int QUALITY = 100;
    private static final int BYTES_4 = 4;
    private static final int BYTES_2 = 2;
    private static final float RED_RATIO = 0.3f;
    private static final float GREEN_RATIO = 0.59f;
    private static final float BLUE_RATIO = 0.11f;
    private static final int RED = 0xff0000;
    private static final int GREEN = 0x00ff00;
    private static final int BLUE = 0x0000ff;
    /**
     * GIF frame selection keeps every fifth input bitmap; 65 is only the initial list capacity and
     * 66 is the square side length of each output frame.
     */
    private static final int GIF_FROM_BITMAP_FREQUENCY = 5;
    private static final int GIF_BITMAPS_MAX_NUMBER = 20;
    private static final int GIF_BITMAP_SIZE = 240;
    private static final int SCALE_REVERSE = -1;
    private static final int BYTES_PER_PIXEL = 4;
    /**
     * Cache header layout read by readBitmapFromCache: the header is 16 bytes, the width sits at
     * bytes 8 (low) and 9 (high), and the height at bytes 12 (low) and 13 (high).
     */
    private static final int HEAD_BIT_OFFSET = 8;
    private static final int HEAD_BIT_HIGH = 5;
    private static final int HEAD_BIT_LOW = 4;
    private static final int HEAD_BIT_LENGTH = 16;
    private static final int MAX_ALPHA = 255;
    private static final int INT_2 = 2;
    private static final int INT_7 = 7;
    private static final int INT_8 = 8;
    private static final int INT_128 = 128;
    /**
     * Aspect ratio, long side over short side, at or above which makeBitmap(File, ...) uses the
     * halved request width in its sample-size formula.
     */
    private static final int RATIO = 4;
    /**
     * Upper bound per side for cached raw bitmaps, so a corrupt header can ask for at most
     * 1000*1000*4 = 4,000,000 bytes of pixel data.
     */
    private static final int MAX_LENGTH_OF_SIDE = 1000;
    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * Private constructor; the class holds only static members.
     */
    private BitmapUtil() {
    }

    /**
     * Calculate sampleSize in large size
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Needs outWidth/outHeight from an earlier bounds-only decode. The sample size doubles
        // while half the source, divided by it, still covers the request on both axes. Example
        // 4000x3000 with request 1000x750: halves are 2000x1500; size 1 passes and becomes 2, size
        // 2 passes (1000>=1000, 750>=750) and becomes 4, size 4 fails (375<750), so the result is
        // 4 and the decode is 1000x750. An image already within the request gets 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / VALUE_2;
            final int halfWidth = width / VALUE_2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= VALUE_2;
            }
        }
        return inSampleSize;
    }

    /**
     * Whether can reuse the reusedBitmap will use the bitmap buffer size which seized when it created at first time.
     * <p/>
     * <p/>
     * The compressedFormat/colorFormat can't change when using the reused bitmap.
     *
     * @param reusedBtm Reused bitmap
     * @return Can be reused or not
     */
    public static boolean canReuse(final Bitmap reusedBtm, final BitmapFactory.Options option) {
        if (null == reusedBtm) {
            Log.error(TAG, "bitmap is null!");
            return false;
        }
        // Estimates the bytes the next decode will need and compares them with the allocation
        // behind the candidate bitmap. The bytes per pixel come from the candidate's config, not
        // from the options. Example: 4000x3000 source, inSampleSize 4, ARGB_8888 gives 1000*750*4
        // = 3,000,000 bytes, so a bitmap with at least that allocation can be reused. inSampleSize
        // must be non-zero or the division throws.
        final int outWidth = option.outWidth;
        final int inSampleSize = option.inSampleSize;
        final int totalWidth = outWidth / inSampleSize;
        final int totalHeight = option.outHeight / inSampleSize;
        final int byteCount = totalWidth * totalHeight * getBytesPerPixel(reusedBtm.getConfig());
        /** If bitmap's data reused,then return true*/
        final boolean isReused = byteCount <= reusedBtm.getAllocationByteCount();
        Log.info(TAG, "byteCount is " + byteCount + ", bitmap allocation size is "
                + reusedBtm.getAllocationByteCount());
        return isReused;
    }

    /**
     * Implementation method for recycling bitmaps
     *
     * @param bitmap Bitmap
     */
    public static void clearBitmap(Bitmap bitmap) {
        // Same null and recycled guard as recycleBitmap; calling it twice on one bitmap is
        // harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * A null options object gives sample size 1.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        if (options == null) {
            return 1;
        }
        double width = options.outWidth;
        double height = options.outHeight;
        // lowerBound is the smallest linear factor that keeps the pixel count within
        // maxNumOfPixels; a negative budget means no pixel limit. upperBound is how many times
        // minSideLength fits in the shorter side; a negative minSideLength gives 128.
        int lowerBound = (maxNumOfPixels < 0) ? 1 : (int) Math.ceil(Math.sqrt(width * height / maxNumOfPixels));
        int upperBound = (minSideLength < 0) ? 128 :
                (int) MathUtil.min(Math.floor(width / minSideLength), Math.floor(height / minSideLength));
        // When the side limit would allow less reduction than the pixel budget needs, the pixel
        // budget wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels < 0) && (minSideLength < 0)) {
            return 1;
        } else if (minSideLength < 0) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Get sample size
     *
     * @param options       options
     * @param minSideLength max min side length
     * @param maxNumOfPixels max number of pixels
     * @return sample size
     */
    public static int computeSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Example with minSideLength -1 and maxNumOfPixels 1,000,000 on a 4000x3000 image:
        // lowerBound = ceil(sqrt(12)) = 4, upperBound = 128, so the initial size is 4.
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Sizes up to 8 are rounded up to a power of two (3 becomes 4, 5 becomes 8). Larger sizes
        // are rounded up to a multiple of 8: 11 gives (11+7)/8*8 = 16.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * converter jpeg to bmp.
     *
     * @param data source data;
     * @param width bmpWidth
     * @param height bmpHeight
     * @param rotate rotation angle
     * @return Bmp
     */
    private static Bitmap convertJpegToBitmap(final byte[] data, final int width, final int height,
                                              final int rotate) {
        // Decodes the whole JPEG, then cuts a width x height region from its top-left corner,
        // rotated by the given angle; the region must fit inside the decoded image. The final copy
        // is mutable ARGB_8888, so createBrandWaterMarkBitmap can draw on it with a Canvas.
        Bitmap jpegBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap bmpRotated = Bitmap.createBitmap(jpegBmp, 0, 0, width, height,
                matrix, true);
        return bmpRotated.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap createBitmap(String path, int screenWidth) {
        Bitmap mBitmap = null;
        // The first decodeFile call only fills the bounds in opt and returns no pixels.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        // Get the width and height of the picture, that is, the original
        // width and height of the picture
        int srcWidth = opt.outWidth;
        int srcHeight = opt.outHeight;
        // Missing or unreadable files report non-positive bounds and end here with null.
        if (srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }
        /*
         * Get the scaling ratio, that is, to determine the minimum length
         * and width as the standard.
         *
         * The scaling ratio after calculation is given to inSampleSize
         */
        int length = srcWidth > srcHeight ? srcHeight : srcWidth;
        int ratio = length / screenWidth;
        opt.inSampleSize = ratio;
        // After setting the scaling ratio, set this option to false.
        // BitmapFactory will load external pictures according to
        // mOption.inSampleSize.
        opt.inJustDecodeBounds = false;
        try {
            mBitmap = BitmapFactory.decodeFile(path, opt);
        } catch (OutOfMemoryError e) {
            Log.error(TAG, "Got oom exception. ");
        }
        return mBitmap;
    }

    /**
     * Create a Bitmap for watermark.
     *
     * @param data jpeg byte data
     * @param width bmp width
     * @param height bmp height
     * @param rotate rotation angle
     * @return byte array
     */
    public static byte[] createBrandWaterMarkBitmap(final byte[] data, final int width, final int height,
            final int rotate) {
        // Always returns a byte array. It holds the watermarked JPEG when every step succeeds, the
        // un-watermarked but cropped and rotated JPEG when only the watermark steps fail, and an
        // empty array when the source cannot be converted.
        Log log = Log.begin(TAG, "createBrandWaterMarkBitmap");
        Bitmap scaledBitmap = null;
        Bitmap jpegBmp = null;
        Bitmap originWMBitmap = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            jpegBmp = convertJpegToBitmap(data, width, height, rotate);
            if (jpegBmp == null) {
                throw new CreateBitMapFailException("jpegBmp is null ");
            } else {
                /*
                 * decode compositeBitmap(WaterMark)
                 */
                String wmImgFilePath = AutoWatermarkUtil.getWatermarkPngPath();
                originWMBitmap = BitmapFactory.decodeFile(wmImgFilePath);
                String wmConfigFilePath = AutoWatermarkUtil.getWatermarkCfgPath();
                // The watermark PNG and its config come from files resolved by AutoWatermarkUtil.
                // A zero-width PNG is rejected here, because its width is the divisor of the
                // height calculation below.
                AutoWatermarkConfig config = AutoWatermarkUtil.getAutoWatermarkConfig(wmConfigFilePath);
                if (originWMBitmap == null || originWMBitmap.getWidth() == 0 || config == null) {
                    throw new CreateBitMapFailException("originWMBmp or config is null");
                }
                // The four config values are ratios over d, applied to the shorter side of the
                // photo: c sets the watermark width, a the left margin and b the bottom margin.
                // Any value that is zero or negative aborts before it can divide or size anything.
                int a = SecurityUtil.parseInt(config.getParamA());
                int b = SecurityUtil.parseInt(config.getParamB());
                int c = SecurityUtil.parseInt(config.getParamC());
                int d = SecurityUtil.parseInt(config.getParamD());
                if (a <= 0 || b <= 0 || c <= 0 || d <= 0) {
                    throw new CreateBitMapFailException("param value is illegal");
                }
                /*
                 * scaleing For compositeBitmap
                 */
                int minWidth = MathUtil.min(jpegBmp.getWidth(), jpegBmp.getHeight());
                // Example: shorter side 3000, c=1, d=10 gives a watermark width of 300. A 600x200
                // PNG is then scaled to 300x100, keeping its aspect ratio.
                int widthValue = minWidth * c / d;
                int heightValue = widthValue * originWMBitmap.getHeight() / originWMBitmap.getWidth();
                scaledBitmap = Bitmap.createScaledBitmap(originWMBitmap, widthValue, heightValue, true);
                if (scaledBitmap == null) {
                    throw new CreateBitMapFailException("scaledBitmap is null ");
                } else {
                    Canvas originalBitmapCanvas = new Canvas(jpegBmp);
                    // The watermark sits at leftMargin from the left edge, and its bottom edge
                    // sits bottomMargin above the photo's bottom. With a=1, b=1, d=20 and shorter
                    // side 3000, both margins are 150 pixels.
                    float leftMargin = minWidth * a * 1.0f / d;
                    float bottomMargin = minWidth * b * 1.0f / d;
                    float marginY = jpegBmp.getHeight() - scaledBitmap.getHeight() - bottomMargin;
                    originalBitmapCanvas.drawBitmap(scaledBitmap, leftMargin, marginY, null);
                }
            }
        } catch (OutOfMemoryError e) {
            Log.error(TAG, "createBrandWaterMarkBitmap got an exception");
        } catch (CreateBitMapFailException factoryException) {
            Log.error(TAG, "create brand watermark bitmap fail: " + CameraUtil.getExceptionMessage(factoryException));
        } catch (Exception e) {
            Log.error(TAG, "createBrandWaterMarkBitmap got an exception: " + CameraUtil.getExceptionMessage(e));
        }
        // Compression runs before recycleAbandonedBitmap, which recycles jpegBmp; swapping the two
        // would compress a recycled bitmap.
        if (jpegBmp != null) {
            jpegBmp.compress(Bitmap.CompressFormat.JPEG, QUALITY, baos);
        }
        recycleAbandonedBitmap(scaledBitmap, originWMBitmap, jpegBmp);
        log.end();
        return baos.toByteArray();
    }

    /**
     * Decodes a file scaled down so it still covers reqWidth x reqHeight, using
     * calculateInSampleSize on the bounds read in the first pass.
     */
    public static Bitmap decodeSampledBitmap(final String file, final int reqWidth, final int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        DebugLogger.logValue(new StringBuilder("options.outMimeType "), options.outMimeType, TAG);
        // GIF and DNG files are not decoded here
        if (options.outMimeType != null && (options.outMimeType.endsWith("gif")
            || options.outMimeType.endsWith("dng"))) {
            return null;
        }
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * Same two-pass sampled decode as decodeSampledBitmap, but reading from an app resource and
     * with no MIME type filter.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, final int resId,
            final int reqWidth, final int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * <br>
     * [Function description]Image Upside Down
     *
     * @param originBmp originBmp
     * @return Upside Down Bitmap
     */
    public static Bitmap flipBitmap(Bitmap originBmp) {
        // Returns a new vertically mirrored bitmap; the original is left as it is.
        if (null == originBmp || originBmp.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(1, SCALE_REVERSE); // The image is upside down
        return Bitmap.createBitmap(originBmp, 0, 0,
                originBmp.getWidth(), originBmp.getHeight(), matrix,
                true);
    }

    /**
     * Decodes a resource at full size using the application context; returns null when no context
     * is available yet.
     */
    public static Bitmap getBitMapById(int defultid) {
        if (AppUtil.getContext() == null) {
            return null;
        } else {
            Resources res = AppUtil.getContext().getResources();
            return BitmapFactory.decodeResource(res, defultid);
        }
    }

    /**
     * get bitmap
     *
     * @param context context
     * @param drawableId drawableId
     * @return bitmap
     */
    public static Bitmap getBitmap(Context context, int drawableId) {
        // Only bitmap and vector drawables are supported. Any other drawable, including a null
        // result for an unknown id, throws IllegalArgumentException. A bitmap drawable's own
        // bitmap is returned, not a copy.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            return getBitmap((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    /**
     * get bitmap
     *
     * @param vectorDrawable vector drawable
     * @return bitmap
     */
    public static Bitmap getBitmap(@NonNull VectorDrawable vectorDrawable) {
        // Renders the vector at its intrinsic size into a new ARGB_8888 bitmap; the drawable's
        // bounds are changed to match as a side effect.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the canonical path of the app cache directory, or null when the context is null or
     * path resolution throws IOException.
     */
    public static String getBitmapDir(Context context) {
        String cacheDirPath = null;
        if (context == null) {
            return cacheDirPath;
        }
        try {
            File cacheDir = context.getCacheDir();
            cacheDirPath = cacheDir.getCanonicalPath();
            Log.debug(TAG, "LabelUtil getCanonicalPath cacheDir = " + cacheDirPath);
        } catch (IOException exception) {
            FeatureViewUtil.appendIoError(exception, new StringBuilder("IOException message:"), TAG);
        }
        return cacheDirPath;
    }

    /**
     * This is used to calculate the color depth size of the bitmap
     *
     * @param config Colour format
     * @return Pixel data occupies memory size
     */
    private static int getBytesPerPixel(Bitmap.Config config) {
        // Maps a bitmap config to bytes per pixel for canReuse; any other config, and null, counts
        // as 1 byte.
        if (config == Bitmap.Config.ARGB_8888) {
            Log.info(TAG, "ARGB_8888");
            return BYTES_4;
        } else if (config == Bitmap.Config.RGB_565) {
            Log.info(TAG, "RGB_565");
            return BYTES_2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            Log.info(TAG, "ARGB_4444");
            return BYTES_2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            Log.info(TAG, "ALPHA_8");
            return 1;
        }
        return 1;
    }

    /**
     * get compressed bitmaps for gif
     *
     * @param bitmaps list of raw size related bitmaps
     * @return compressed bitmaps
     */
    public static List<Bitmap> getCompressedBitmaps(List<Bitmap> bitmaps) {
        // Null or empty input is returned as it is.
        if (null == bitmaps || bitmaps.size() == 0) {
            Log.debug(TAG, "getCompressedBitmaps bitmap return");
            return bitmaps;
        }
        Bitmap bitmap = bitmaps.get(0);
        // If the first bitmap already has a side of 240, the whole list is treated as compressed
        // and returned unchanged.
        if (bitmap.getWidth() == GIF_BITMAP_SIZE || bitmap.getHeight() == GIF_BITMAP_SIZE) {
            Log.debug(TAG, "getCompressedBitmaps no need to compresse");
            return bitmaps;
        }
        int size = bitmaps.size();
        Log.debug(TAG, "getCompressedBitmaps bitmap size = " + size);
        final List<Bitmap> bitmapList = new ArrayList<Bitmap>(GIF_BITMAPS_MAX_NUMBER);
        // Keeps indices 5, 10, 15 and so on, scaled to 240x240 without filtering. Example: 23
        // input bitmaps give indices 5, 10, 15 and 20, so 4 frames. Inputs with 5 or fewer entries
        // give an empty list. The source bitmaps are not recycled here.
        for (int i = GIF_FROM_BITMAP_FREQUENCY; i < size; i += GIF_FROM_BITMAP_FREQUENCY) {
            bitmapList.add(Bitmap.createScaledBitmap(bitmaps.get(i), GIF_BITMAP_SIZE, GIF_BITMAP_SIZE, false));
        }
        return bitmapList;
    }

    /**
     * Frame at the retriever's chosen position, without scaling.
     */
    public static Bitmap getVideoFrame(String videoPath, @Nullable final FileDescriptor fileDescriptor) {
        return getVideoFrame(videoPath, fileDescriptor, 0);
    }

    /**
     * Get a frame of the video
     *
     * @param videoPath file path
     * @param fileDescriptor file descriptor
     * @param scaledSize scaled size
     * @return thumbnail bitmap
     */
    public static Bitmap getVideoFrame(String videoPath, final FileDescriptor fileDescriptor, int scaledSize) {
        // A file descriptor takes precedence over the path. A path is used only when it is
        // non-empty and the file exists; otherwise null is returned.
        Bitmap mBitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Log log = Log.begin(TAG, "create video thumbnail");
        try {
            if (null != fileDescriptor) {
                retriever.setDataSource(fileDescriptor);
            } else {
                if (!TextUtils.isEmpty(videoPath) && FileUtil.isFileExist(videoPath)) {
                    retriever.setDataSource(videoPath);
                } else {
                    Log.debug(TAG, "video file path is null");
                    log.end();
                    return null;
                }
            }
            Log.info(TAG, "create video thumbnail setDataSource end");
            // A positive scaledSize asks the retriever for a frame near a sync frame, fitted
            // within scaledSize x scaledSize; zero or a negative value returns the frame at full
            // size.
            if (scaledSize > 0) {
                mBitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, scaledSize,
                        scaledSize);
            } else {
                // -1 lets the retriever choose a representative frame
                mBitmap = retriever.getFrameAtTime(-1);
            }
            Log.info(TAG, "create video thumbnail getFrameAtTime end");
        } catch (IllegalArgumentException ex) {
            Log.error(TAG, "IllegalArgumentException." + ex.getMessage());
        } finally {
            // The finally block releases the retriever on every exit, including the early return
            // for a missing path and any exception.
            try {
                retriever.release();
            } catch (IOException e) {
                Log.error(TAG, "release IOException");
            }
        }
        log.end();
        return mBitmap;
    }

    /**
     * Determine whether bitmap is valid.
     *
     * @param bitmap bitmap
     * @return If bitmap is not null and not recycled, return true; else, return false.
     */
    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Both sides must be between 1 and MAX_LENGTH_OF_SIDE inclusive.
     */
    private static boolean isValidBitmapSize(int width, int height) {
        return width > 0 && height > 0 && width <= MAX_LENGTH_OF_SIDE && height <= MAX_LENGTH_OF_SIDE;
    }

    /**
     * Generate bitmap from file
     *
     * @param file input file
     * @param reqWidth required width
     * @return generated bitmap
     */
    public static Bitmap makeBitmap(File file, int reqWidth) {
        // Decodes the file without rotating it.
        return makeBitmap(file, reqWidth, 0);
    }

    /**
     * Generate bitmap from file
     *
     * @param file input file
     * @param reqWidth required width
     * @param rotation rotation angle
     * @return bitmap
     */
    public static Bitmap makeBitmap(File file, int reqWidth, int rotation) {
        // Null or non-existent files give null before any decode is attempted.
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options opts = null;
        // With reqWidth <= 0, opts stays null and the file is decoded at full size.
        if (reqWidth > 0) {
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            boolean isValidBounds = true;
            if (width == INVALID_SIZE_NUM || opts.outHeight == INVALID_SIZE_NUM) {
                isValidBounds = false;
            }
            // Rejects a cancelled decode and bounds of -1, which mark a file BitmapFactory could
            // not read.
            if (opts.mCancel || !isValidBounds) {
                return null;
            }
            // Base sample size is width / reqWidth using integer division; for example 4000 / 1000
            // = 4.
            opts.inSampleSize = width / reqWidth;
            opts.inJustDecodeBounds = false;
            opts.inInputShareable = true;
            opts.inPurgeable = true;
            // very long or very wide images are sampled less
            if ((width != 0) && (height / width) >= RATIO) {
                opts.inSampleSize = width / (reqWidth / VALUE_2);
            } else if (height != 0) {
                if ((width / height) >= RATIO) {
                    opts.inSampleSize = width / (reqWidth / VALUE_2);
                }
            }
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
            // rotate recycles the decoded bitmap when it produces a rotated copy, so only the
            // returned bitmap stays valid.
            bitmap = rotate(bitmap, rotation);
        } catch (OutOfMemoryError e) {
            Log.error(TAG, "Got oom exception. ");
        }
        return bitmap;
    }

    /**
     * Generate bitmap from byte array
     *
     * @param bitmapBytes bitmap byte array
     * @param reqWidth required width
     * @return generated bitmap
     */
    public static Bitmap makeBitmap(byte[] bitmapBytes, int reqWidth) {
        // Null or empty data gives null.
        if ((bitmapBytes == null) || (bitmapBytes.length == 0)) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opts);
            boolean isValidBounds = true;
            if (opts.outWidth == INVALID_SIZE_NUM || opts.outHeight == INVALID_SIZE_NUM) {
                isValidBounds = false;
            }
            if (opts.mCancel || !isValidBounds) {
                return null;
            }
            // reqWidth is passed as the maxNumOfPixels budget of computeSampleSize, with no side
            // limit. Example: a budget of 1,000,000 on a 4000x3000 JPEG gives sample size 4. With
            // reqWidth <= 0 the image is decoded at full size.
            opts.inSampleSize = 1;
            if (reqWidth > 0) {
                opts.inSampleSize = computeSampleSize(opts, INVALID_SIZE_NUM, reqWidth);
            }
            Log.info(TAG, "sample size : " + opts.inSampleSize);
            opts.inJustDecodeBounds = false;
            opts.inDither = false;
            // Always decodes to ARGB_8888 without dithering.
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opts);
        } catch (OutOfMemoryError e) {
            Log.error(TAG, "Got oom exception. ");
        }
        return bitmap;
    }

    /**
     * Generate bitmap from byte array
     *
     * @param bitmapBytes bitmap byte array
     * @param reqWidth required width
     * @param reqHeight required height
     * @return generated bitmap
     */
    public static Bitmap makeBitmap(byte[] bitmapBytes, int reqWidth, int reqHeight) {
        // The fourth argument is fixed to 0.
        return makeBitmap(bitmapBytes, reqWidth, reqHeight, 0);
    }

    /**
     * Generate bitmap from byte array
     *
     * @param bitmapBytes bitmap byte array
     * @param reqWidth required width
     * @param reqHeight required height
     * @param isOrigin unused
     * @return generated bitmap
     */
    public static Bitmap makeBitmap(byte[] bitmapBytes, int reqWidth, int reqHeight, int isOrigin) {
        if ((bitmapBytes == null) || (bitmapBytes.length == 0)) {
            return null;
        }
        BitmapFactory.Options opts = null;
        float s;
        // With reqWidth <= 0, opts stays null and the whole image is decoded. reqHeight is only
        // used when reqWidth is positive.
        if (reqWidth > 0) {
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opts);
            boolean isValidBounds = true;
            if (opts.outWidth == INVALID_SIZE_NUM || opts.outHeight == INVALID_SIZE_NUM) {
                isValidBounds = false;
            }
            if (opts.mCancel || !isValidBounds) {
                return null;
            }
            // The sample size is the larger of the two truncated ratios, so both sides end up at
            // or below the request. Example: 4000x3000 to 1000x1000 gives s = 4.0 and e = 3.0, so
            // the sample size is 4.
            s = (float) opts.outWidth / reqWidth;
            float e = (float) opts.outHeight / reqHeight;
            opts.inSampleSize = (s > e) ? (int) s : (int) e;
            opts.inJustDecodeBounds = false;
            opts.inInputShareable = true;
            opts.inPurgeable = true;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opts);
        } catch (OutOfMemoryError e) {
            Log.error(TAG, "Got oom exception .");
        }
        return bitmap;
    }

    /**
     * Generate bitmap from byte array
     *
     * @param bitmapBytes bitmap byte array
     * @param reqWidth required width
     * @param rotation rotation angle
     * @param mirror whether mirror
     * @return generated bitmap
     */
    public static Bitmap makeBitmap(byte[] bitmapBytes, int reqWidth, int rotation, boolean mirror) {
        // Null or empty data gives null.
        if ((bitmapBytes == null) || (bitmapBytes.length == 0)) {
            return null;
        }
        BitmapFactory.Options opts = null;
        if (reqWidth > 0) {
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opts);
            int width = opts.outWidth;
            boolean isValidBounds = true;
            if (opts.outWidth == INVALID_SIZE_NUM || opts.outHeight == INVALID_SIZE_NUM) {
                isValidBounds = false;
            }
            if (opts.mCancel || !isValidBounds) {
                return null;
            }
            // Sample size is width / reqWidth using integer division; values below 1 decode at
            // full size.
            opts.inSampleSize = width / reqWidth;
            opts.inJustDecodeBounds = false;
            opts.inInputShareable = true;
            opts.inPurgeable = true;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opts);
            // rotateAndMirror recycles the decoded bitmap whenever it returns a different one.
            bitmap = rotateAndMirror(bitmap, rotation, mirror);
        } catch (OutOfMemoryError e) {
            Log.error(TAG, "Got oom exception");
        }
        return bitmap;
    }

    /**
     * Crops the centred square of the shorter side. An already square source is returned as it is,
     * or, when keepInMemory is set, as an immutable copy the caller can keep after the source is
     * recycled.
     */
    public static Bitmap makeSquareBitmap(Bitmap source, boolean keepInMemory) {
        if (source == null) {
            return null;
        }

        if (source.getWidth() == source.getHeight()) {
            return keepInMemory ? source.copy(source.getConfig(), false) : source;
        }

        int height = source.getHeight();
        int width = source.getWidth();
        // Example: a 3000x4000 portrait gives a 3000x3000 crop starting 500 pixels from the top.
        if (height > width) {
            return Bitmap.createBitmap(source, 0, (height - width) / VALUE_2, width, width);
        } else {
            return Bitmap.createBitmap(source, (width - height) / VALUE_2, 0, height, height);
        }
    }

    public static Bitmap makeYuvBitmap(byte[] yuvSource, int width, int height) {
        return makeYuvBitmap(yuvSource, width, height, 0, false);
    }

    public static Bitmap makeYuvBitmap(byte[] yuvSource, int width, int height, int scaleFactor) {
        return makeYuvBitmap(yuvSource, width, height, scaleFactor, false);
    }

    /**
     * The input must be an NV21 frame of width x height. It is compressed to an in-memory JPEG at
     * quality 100 and decoded again, which lets inSampleSize shrink it when scaleFactor is
     * positive.
     */
    public static Bitmap makeYuvBitmap(byte[] yuvSource, int width, int height, int scaleFactor, boolean setP3) {
        if ((yuvSource == null) || (yuvSource.length == 0)) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        if (scaleFactor > 0) {
            opts.inSampleSize = scaleFactor;
        }

        Bitmap bitmap = null;
        ByteArrayOutputStream stream = null;
        try {
            YuvImage image = new YuvImage(yuvSource, ImageFormat.NV21, width, height, null);
            stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), BitmapUtil.QUALITY, stream);
            byte[] jpegData = stream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);
            // setColorSpace only relabels the pixels as Display P3; it does not convert them.
            if (setP3) {
                bitmap.setColorSpace(ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
            }
            stream.flush();
        } catch (IOException e) {
            Log.warn(TAG, "close stream fail: " + e.getMessage());
        } finally {
            // The stream is closed on every path. For an in-memory stream, close and flush do not
            // touch any external resource.
            if (null != stream) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.warn(TAG, "close stream fail: " + e.getMessage());
                }
            }
        }
        return bitmap;
    }

    /**
     * <br>
     * [Function description]Image Mirror
     *
     * @param originBmp originBmp
     * @return Mirrored Bitmap
     */
    public static Bitmap mirrorBitmap(Bitmap originBmp) {
        // Returns a new horizontally mirrored bitmap; the original is left as it is.
        if (null == originBmp || originBmp.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(SCALE_REVERSE, 1); // The mirror image
        return Bitmap.createBitmap(originBmp, 0, 0,
                originBmp.getWidth(), originBmp.getHeight(), matrix,
                true);
    }

    /**
     * new BitmapFactory option
     *
     * @return BitmapFactory options
     */
    public static BitmapFactory.Options newOptions() {
        return newOptions(null);
    }

    /**
     * Options for decoding into a mutable bitmap. When a live bitmap is given, it is set as
     * inBitmap so the decoder can write into its memory; canReuse checks whether that memory is
     * large enough. Recycled bitmaps are not attached.
     */
    public static BitmapFactory.Options newOptions(Bitmap inBitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inMutable = true;
        if (inBitmap != null && !inBitmap.isRecycled()) {
            options.inBitmap = inBitmap;
        }
        return options;
    }

    /**
     * read bitmap from cache
     *
     * @param path cache image path
     * @return optional bitmap
     */
    public static Optional<Bitmap> readBitmapFromCache(String path) {
        // Reads a raw cache file: a 16-byte header followed by width*height*4 bytes of ARGB_8888
        // pixels. Any short read, out-of-range size or I/O failure gives an empty Optional.
        int length = 1;
        byte[] buffer;
        try (FileInputStream fis = new FileInputStream(path)) {
            buffer = new byte[HEAD_BIT_LENGTH];
            length = fis.read(buffer, 0, HEAD_BIT_LENGTH);
            if (length != HEAD_BIT_LENGTH) {
                return Optional.empty();
            }

            // Little-endian 16-bit width. Example: byte 8 = 224 and byte 9 = 1 give 1*256 + 224 =
            // 480. The height comes from bytes 12 and 13 in the same way.
            int width = (Util.byteToUnsigned(buffer[HEAD_BIT_OFFSET + 1]) << SHIFT_SINGLE) +
                    Util.byteToUnsigned(buffer[HEAD_BIT_OFFSET]);
            int height = (Util.byteToUnsigned(buffer[HEAD_BIT_OFFSET + HEAD_BIT_HIGH]) << SHIFT_SINGLE) +
                    Util.byteToUnsigned(buffer[HEAD_BIT_OFFSET + HEAD_BIT_LOW]);
            Log.debug(TAG, "read cache bitmap width: " + width + ", height: " + height);
            if (!isValidBitmapSize(width, height)) {
                return Optional.empty();
            }

            // The size checks run before this allocation, so the buffer is at most 4,000,000
            // bytes.
            int bitmapLength = width * height * BYTES_PER_PIXEL;
            buffer = new byte[bitmapLength];
            // A single read must return every pixel byte; fewer bytes count as failure even if the
            // file holds more.
            length = fis.read(buffer, 0, bitmapLength);
            if (length != bitmapLength) {
                return Optional.empty();
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                return Optional.empty();
            }

            // The bytes are copied as they are, so the file must store pixels in the order Bitmap
            // uses for ARGB_8888.
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer, 0, length));
            return Optional.of(bitmap);
        } catch (ArrayIndexOutOfBoundsException exception) {
            Log.warn(TAG, "read bitmap from cache fail: array index outOf bounds!");
        } catch (FileNotFoundException exception) {
            Log.warn(TAG, "read bitmap from cache fail: file not found!");
        } catch (IOException exception) {
            Log.warn(TAG, "read bitmap from cache fail: " + CameraUtil.getExceptionMessage(exception));
        }
        return Optional.empty();
    }

    /**
     * Recycles all three bitmaps; null or already recycled ones are skipped.
     */
    private static void recycleAbandonedBitmap(Bitmap scaledBitmap, Bitmap drawableBitmap, Bitmap sourceBitmap) {
        recycleBitmap(scaledBitmap);
        recycleBitmap(drawableBitmap);
        recycleBitmap(sourceBitmap);
    }

    /**
     * recycle bitmap
     *
     * @param bmp bitmap
     */
    public static void recycleBitmap(Bitmap bmp) {
        if (null != bmp && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * Recycles every live bitmap in the list and then empties the caller's list, so the list must
     * be mutable. A null or empty list is left untouched.
     */
    public static void releaseBitmap(List<Bitmap> bitmaps) {
        if (bitmaps != null && bitmaps.size() > 0) {
            Log.debug(TAG, "releaseBitmap");
            for (Bitmap bmp : bitmaps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            bitmaps.clear();
        }
    }

    /**
     * Crops the centred square of the shorter side and scales it to targetSize x targetSize.
     * Example: 4000x3000 is cropped at x=500 to 3000x3000 and then scaled. If either step fails,
     * the source is returned. The source is never recycled, so the caller may get back the same
     * instance it passed in.
     */
    public static Bitmap resizeIntoSquareBitmap(Bitmap srcBitmap, int targetSize) {
        if (srcBitmap == null) {
            return null;
        }

        Bitmap sizeBitmap = null;
        Log log = Log.begin(TAG, "resize bit map to get square bitmap");
        try {
            if (srcBitmap.getHeight() < srcBitmap.getWidth()) {
                sizeBitmap = Bitmap.createBitmap(srcBitmap,
                        (srcBitmap.getWidth() - srcBitmap.getHeight()) / 2,
                        0, srcBitmap.getHeight(), srcBitmap.getHeight());
            } else {
                sizeBitmap = Bitmap.createBitmap(srcBitmap,
                        0,
                        (srcBitmap.getHeight() - srcBitmap.getWidth()) / 2,
                        srcBitmap.getWidth(),
                        srcBitmap.getWidth());
            }
        } catch (IllegalArgumentException ex) {
            Log.warn(TAG, "resize square bitmap get illegal argument exception"
                    + CameraUtil.getExceptionMessage(ex));
        }
        if (sizeBitmap == null) {
            return srcBitmap;
        }

        Bitmap squareBitmap = null;
        try {
            squareBitmap = Bitmap.createScaledBitmap(sizeBitmap, targetSize, targetSize, true);
        } catch (IllegalArgumentException e1) {
            Log.info(TAG, "create square bitmap get exception" + CameraUtil.getExceptionMessage(e1));
        }
        log.end();
        return squareBitmap != null ? squareBitmap : srcBitmap;
    }

    /**
     * Rotation only; the input bitmap follows the recycling rules of rotateAndMirror.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        return rotateAndMirror(bitmap, degree, false);
    }

    /**
     * rotate and mirror bitmap
     *
     * @param bitmap original bitmap
     * @param degree rotation angle
     * @param mirror whether mirror
     * @return modified bitmap
     */
    public static Bitmap rotateAndMirror(Bitmap bitmap, int degree, boolean mirror) {
        // Null stays null, and with no rotation and no mirror the same instance is returned
        // without recycling.
        if (bitmap == null) {
            return null;
        }
        if (degree == 0 && !mirror) {
            return bitmap;
        }
        Log log = Log.begin(TAG, "rotateAndMirrorQuickThumbnail");
        Matrix m = new Matrix();
        if (degree != 0) {
            Log.info(TAG, "rotating the bitmap by degrees");
            // Rotation is about the bitmap centre and the horizontal mirror is applied after it.
            // createBitmap moves the transformed result back to the origin, so the translation
            // these steps produce does not clip it.
            m.postRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        }
        if (mirror) {
            Log.info(TAG, "make mirror for bitmap");
            m.postScale(-1, 1);
        }
        Bitmap rotatedBitmap = null;
        try {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    m, true);
            // When a new bitmap was produced, the input is recycled, so callers must use only the
            // return value. On OutOfMemoryError, the original input is returned instead.
            if (bitmap != rotatedBitmap) {
                bitmap.recycle();
                bitmap = rotatedBitmap;
            }
        } catch (OutOfMemoryError e) {
            Log.error(TAG, "OutOfMemoryError.");
            if (null != rotatedBitmap) {
                rotatedBitmap.recycle();
            }
        }
        log.end();
        return bitmap;
    }

    /**
     * Scales both axes by scaleValue without filtering; 0.5 turns 4000x3000 into 2000x1500. The
     * original is not recycled.
     */
    public static Bitmap scaleBitmap(Bitmap originalBitmap, float scaleValue) {
        if (originalBitmap == null) {
            Log.error(TAG, "origin bitmap is null!");
            return null;
        }

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(scaleValue, scaleValue);
        return Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Used to generate SmallBitmaps
     *
     * @param originalBitmap original bitmap
     * @param smallWidth the width for small bitmap
     * @param smallHeight the height for small bitmap
     * @return small bitmap
     */
    public static Bitmap toThumbnailBitmap(Bitmap originalBitmap, int smallWidth, int smallHeight) {
        final String tag = "toThumbnailBitmap";
        if (!isBitmapValid(originalBitmap)) {
            Log.warn(TAG, tag + ", bitmap is invalid!");
            return null;
        }
        // If the input is already the cached small bitmap, it is returned without being redrawn.
        Bitmap smallBitmap = ThumbnailCache.getSmallBitmap();
        if (originalBitmap.equals(smallBitmap)) {
            Log.info(TAG, tag + ", small bitmap is exist, use it directly!");
            return smallBitmap;
        }

        Matrix matrix = toThumbnailForMatrix(originalBitmap, smallWidth, smallHeight);
        if (matrix == null) {
            Log.warn(TAG, tag + ", matrix is null!");
            return null;
        } else {
            Log.info(TAG, tag + ", create small bitmap by full size bitmap.");
            // Draws a centre-cropped, scaled copy into a new smallWidth x smallHeight bitmap. It
            // stores the copy as the cached small bitmap and then clears the cached full-size
            // bitmap, in that order.
            smallBitmap = Bitmap.createBitmap(smallWidth, smallHeight, originalBitmap.getConfig());
            Canvas canvasSmall = new Canvas(smallBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvasSmall.drawBitmap(originalBitmap, matrix, paint);
            ThumbnailCache.setSmallBitmap(smallBitmap);
            ThumbnailCache.clearFullSizeBitmap();
            return smallBitmap;
        }
    }

    /**
     * Use to change bitmap to drawable
     *
     * @param originalBitmap Original Bitmap
     * @param smallWidth Small Width
     * @param smallHeight Small Height
     * @return The conversion result
     */
    public static Drawable toThumbnailDrawable(Bitmap originalBitmap, int smallWidth, int smallHeight) {
        final String tag = "toThumbnailDrawable";
        if (originalBitmap == null) {
            Log.warn(TAG, tag + ", bitmap can not be null.");
            return null;
        }
        if (originalBitmap.isRecycled()) {
            Log.warn(TAG, tag + ", bitmap isRecycled.");
            return null;
        }
        // The drawable shares the original bitmap through a shader, so the bitmap must not be
        // recycled while the drawable is drawn. CLAMP repeats the edge pixels outside the mapped
        // area.
        Matrix matrix = toThumbnailForMatrix(originalBitmap, smallWidth, smallHeight);
        if (matrix == null) {
            Log.warn(TAG, tag + ", matrix is null!");
            return null;
        } else {
            BitmapShader mBitmapShader = new BitmapShader(originalBitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            mBitmapShader.setLocalMatrix(matrix);
            ShapeDrawable shapeDrawable = new ShapeDrawable();
            shapeDrawable.getPaint().setShader(mBitmapShader);
            shapeDrawable.setIntrinsicWidth(smallWidth);
            shapeDrawable.setIntrinsicHeight(smallHeight);
            return shapeDrawable;
        }
    }

    /**
     * Builds a centre-crop mapping. A point is first shifted by half the excess of the longer side
     * and then scaled; only smallHeight is used for landscape input and only smallWidth for
     * portrait. Example: 4000x3000 into 300x300 gives scale 0.1 and translateX -500, so source x
     * 500..3500 maps to 0..300.
     */
    private static Matrix toThumbnailForMatrix(@NonNull Bitmap originalBitmap, int smallWidth, int smallHeight) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        if (width <= 0 || height <= 0) {
            Log.warn(TAG, "toThumbnailForMatrix, bitmap width/height is smaller than zero.");
            return null;
        }

        Matrix matrix = new Matrix();
        float translateX = 0;
        float translateY = 0;
        float scaleValue = 0;
        if (width >= height) {
            scaleValue = (float) smallHeight / height;
            translateX = (float) -(width - height) * 0.5f;
        } else {
            scaleValue = (float) smallWidth / width;
            translateY = (float) -(height - width) * 0.5f;
        }
        matrix.preScale(scaleValue, scaleValue);
        matrix.preTranslate(translateX, translateY);
        return matrix;
    }

    /**
     * Checked exception that createBrandWaterMarkBitmap throws to jump from a failed step to its
     * logging catch.
     */
    private static class CreateBitMapFailException extends Exception {
        CreateBitMapFailException(String message) {
            super(message);
        }
    }

}
