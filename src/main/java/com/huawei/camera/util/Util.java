package com.huawei.camera.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

/**
 * General helpers of the camera package: numbers, rectangles, sizes as text, bitmaps, type faces and the
 * capture timing. The shared ones are those of {@link com.huawei.camera2.utils.Util}.
 */
public final class Util {
    private static final String TAG = "Util";

    private static final String SIZE_SEPARATOR = "x";

    private static final float RATIO_TOLERANCE = 0.02f;

    private static final float RATIO_4_3 = 4f / 3f;

    private static final float RATIO_16_9 = 16f / 9f;

    private static final int ORIENTATION_STEP = 90;

    private static final int DEGREES_360 = 360;

    private static final int MAX_JPEG_QUALITY = 95;

    private static final int MIN_JPEG_QUALITY = 30;

    private static final int JPEG_QUALITY_STEP = 10;

    private static final float PIXELS_PER_MEGA = 1000000f;

    private static final String FONT_ROBOTO_LIGHT = "/system/fonts/Roboto-Light.ttf";

    private static final String FONT_ROBOTO_REGULAR = "/system/fonts/Roboto-Regular.ttf";

    private static final String FONT_CHINESE_LIMITED = "/system/fonts/DroidSansChinese.ttf";

    /**
     * volatile makes a duration written on one thread visible to readers on others. Only the last
     * value is kept.
     */
    private static volatile long oneCaptureDuration = 0L;

    private Util() {
    }

    /**
     * Returns the unsigned value of a byte.
     *
     * @param value the byte
     * @return 0 to 255
     */
    public static int byteToUnsigned(byte value) {
        return com.huawei.camera2.utils.Util.byteToUnsigned(value);
    }

    /**
     * Clamps a value into a range.
     *
     * @param value the value
     * @param min the lower bound
     * @param max the upper bound
     * @return the clamped value
     */
    public static int clamp(int value, int min, int max) {
        // If min exceeds max, min is returned.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Clamps a value into a range.
     *
     * @param value the value
     * @param min the lower bound
     * @param max the upper bound
     * @return the clamped value
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Converts dp to pixels.
     *
     * @param dp the dp
     * @param context a context
     * @return the pixels
     */
    public static int dpToPixel(float dp, Context context) {
        return com.huawei.camera2.utils.Util.dpToPixel(dp, context);
    }

    /**
     * Converts pixels to dp.
     *
     * @param pixel the pixels
     * @param context a context
     * @return the dp
     */
    public static float pixelToDp(float pixel, Context context) {
        // density is pixels per dp. Example: 480 px at density 3 is 160 dp.
        return pixel / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns the distance between the centres of two rectangles.
     *
     * @param first a rectangle
     * @param second a rectangle
     * @return the distance
     */
    public static float distance(RectF first, RectF second) {
        return (float) Math.hypot(first.centerX() - second.centerX(), first.centerY() - second.centerY());
    }

    /**
     * Returns the area of a rectangle.
     *
     * @param rect the rectangle
     * @return the area
     */
    public static float getArea(RectF rect) {
        return com.huawei.camera2.utils.Util.getArea(rect);
    }

    /**
     * Whether two rectangles overlap.
     *
     * @param first a rectangle
     * @param second a rectangle
     * @return true when they overlap
     */
    public static boolean isSuperposed(Rect first, Rect second) {
        return first != null && second != null && Rect.intersects(first, second);
    }

    /**
     * Rounds a float rectangle into an int rectangle.
     *
     * @param source the float rectangle
     * @param target receives the rounded rectangle
     */
    public static void rectFToRect(RectF source, Rect target) {
        // Math.round rounds halves toward positive infinity, so 2.5 becomes 3 and -0.5 becomes 0.
        target.left = Math.round(source.left);
        target.top = Math.round(source.top);
        target.right = Math.round(source.right);
        target.bottom = Math.round(source.bottom);
    }

    /**
     * Moves a rectangle into bounds, keeping its size where it fits.
     *
     * @param rect the rectangle, moved in place
     * @param bounds the bounds
     */
    public static void rectToBounds(Rect rect, Rect bounds) {
        int dx = 0;
        int dy = 0;
        // Only one edge per axis is checked. A rectangle wider than bounds is aligned to one edge
        // and then cut by intersect.
        if (rect.left < bounds.left) {
            dx = bounds.left - rect.left;
        } else if (rect.right > bounds.right) {
            dx = bounds.right - rect.right;
        }
        if (rect.top < bounds.top) {
            dy = bounds.top - rect.top;
        } else if (rect.bottom > bounds.bottom) {
            dy = bounds.bottom - rect.bottom;
        }
        rect.offset(dx, dy);
        // intersect clips whatever still overflows, so a rectangle larger than bounds shrinks.
        rect.intersect(bounds);
    }

    /**
     * Whether the points of a short track stay close together.
     *
     * @param points the points
     * @return true when stable
     */
    public static boolean isPointsStable(LinkedList<Point> points) {
        return com.huawei.camera2.utils.Util.isPointsStable(points);
    }

    /**
     * Whether two motion events are at the same time, place and action.
     *
     * @param first an event
     * @param second an event
     * @return true when the same
     */
    public static boolean isMotionEventEquals(MotionEvent first, MotionEvent second) {
        if (first == null || second == null) {
            // Two nulls count as equal; one null counts as different.
            return first == second;
        }
        // Only action, time and position are compared, with positions compared exactly as floats.
        // Pointer count and other fields are ignored.
        return first.getAction() == second.getAction() && first.getEventTime() == second.getEventTime()
                && first.getX() == second.getX() && first.getY() == second.getY();
    }

    /**
     * Rounds an orientation to the nearest multiple of 90 degrees.
     *
     * @param orientation the orientation in degrees
     * @return 0, 90, 180 or 270
     */
    public static int roundOrientation(int orientation) {
        // Adding 45 before the integer division rounds to the nearest step. Examples: 44 gives 0,
        // 45 gives 90, and 316 gives 360.
        int rounded = ((orientation + ORIENTATION_STEP / 2) / ORIENTATION_STEP) * ORIENTATION_STEP;
        // Java's % keeps the sign, so the second modulo brings a negative value into 0..359; 360
        // also becomes 0.
        return ((rounded % DEGREES_360) + DEGREES_360) % DEGREES_360;
    }

    /**
     * Rounds an orientation to the nearest multiple of 90 degrees.
     *
     * @param orientation the orientation in degrees, null for 0
     * @return 0, 90, 180 or 270
     */
    public static int roundOrientation(Integer orientation) {
        return roundOrientation(orientation == null ? 0 : orientation.intValue());
    }

    /**
     * Converts a "widthxheight" text to a size.
     *
     * @param size the text
     * @return the size, 0x0 when the text is not a size
     */
    public static Size convertSizeStringToSize(String size) {
        // The text is split at the first "x". No "x", or one at index 0, gives 0x0. trim allows "
        // 1920 x 1080 ", which gives 1920 and 1080.
        int index = size == null ? -1 : size.indexOf(SIZE_SEPARATOR);
        if (index <= 0) {
            return new Size(0, 0);
        }
        try {
            return new Size(Integer.parseInt(size.substring(0, index).trim()),
                    Integer.parseInt(size.substring(index + 1).trim()));
        } catch (NumberFormatException e) {
            Log.w(TAG, "not a size: " + size);
            return new Size(0, 0);
        }
    }

    /**
     * Returns the ratio of a "widthxheight" text.
     *
     * @param size the text
     * @return width divided by height, 0 when the text is not a size
     */
    public static float convertSizeStringToRatio(String size) {
        Size parsed = convertSizeStringToSize(size);
        // A zero height, which includes the 0x0 of unparsable text, gives 0 instead of dividing by
        // zero.
        return parsed.mHeight == 0 ? 0f : (float) parsed.mWidth / parsed.mHeight;
    }

    /**
     * Returns the pixels of a "widthxheight" text in megapixels.
     *
     * @param size the text
     * @return the megapixels
     */
    public static float convertSizeStringToStorage(String size) {
        Size parsed = convertSizeStringToSize(size);
        // Multiplying as float avoids int overflow. Example: 4000x3000 gives 12.0.
        return parsed.mWidth * (float) parsed.mHeight / PIXELS_PER_MEGA;
    }

    private static boolean isRatio(String size, float ratio) {
        float value = convertSizeStringToRatio(size);
        // Both orientations match because the inverse ratio is checked too, so 3x4 counts as 4:3.
        // With the 0.02 tolerance, 1920x1088 (1.765) counts as 16:9 (1.778). Unparsable text (0)
        // matches none of the ratios.
        return Math.abs(value - ratio) < RATIO_TOLERANCE || (value > 0f && Math.abs(1f / value - ratio) < RATIO_TOLERANCE);
    }

    /**
     * Whether a "widthxheight" text is 16:9.
     *
     * @param size the text
     * @return true for 16:9
     */
    public static boolean isPictureSizeRatio16_9(String size) {
        return isRatio(size, RATIO_16_9);
    }

    /**
     * Whether a "widthxheight" text is 4:3.
     *
     * @param size the text
     * @return true for 4:3
     */
    public static boolean isPictureSizeRatio4_3(String size) {
        return isRatio(size, RATIO_4_3);
    }

    /**
     * Whether a "widthxheight" text is square.
     *
     * @param size the text
     * @return true for 1:1
     */
    public static boolean isPictureSizeRatio1_1(String size) {
        return isRatio(size, 1f);
    }

    /**
     * Returns the text of a picture size in megapixels, such as "12M".
     *
     * @param megaPixels the megapixels
     * @return the text
     */
    public static String getShowingPictureSize(float megaPixels) {
        // Math.round rounds halves up: 12.5 gives "13M" and 0.3 gives "0M".
        return Math.round(megaPixels) + "M";
    }

    /**
     * Whether a locale's language is Chinese.
     *
     * @param locale the locale
     * @return true for Chinese
     */
    public static boolean isChineseLanguage(Locale locale) {
        // Only the language is compared, so both zh_CN and zh_TW count.
        return locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    /**
     * Whether the language is simplified Chinese.
     *
     * @return true for simplified Chinese
     */
    public static boolean isSimplifiedChinese() {
        return com.huawei.camera2.utils.Util.isSimplifiedChinese();
    }

    /**
     * Whether the device has little memory.
     *
     * @return true when it has
     */
    public static boolean isSmallMemoryFeature() {
        return com.huawei.camera2.utils.Util.isSmallMemoryFeature();
    }

    /**
     * Whether the camera was started by the rapid capture.
     *
     * @return true when it was
     */
    public static boolean isStartingFromRapid() {
        return com.huawei.camera2.utils.Util.isStartingFromRapid();
    }

    /**
     * Whether the simple UI (for elderly users) is on: the font is extra large.
     *
     * @return true when on
     */
    public static boolean isSimpleUiOn() {
        return com.huawei.camera2.utils.SuitableAgingUtil.isExtraLargeFrontSize();
    }

    /**
     * Whether a Bluetooth device is paired.
     *
     * @return true when one is
     */
    public static boolean isBlueToothBonded() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth.
        if (adapter == null) {
            return false;
        }
        try {
            // Without the Bluetooth permission a SecurityException is thrown, which counts as not
            // paired. A null set also counts as none.
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            return devices != null && !devices.isEmpty();
        } catch (SecurityException e) {
            Log.w(TAG, "no bluetooth permission");
            return false;
        }
    }

    /**
     * Notes the start time of the camera.
     */
    public static void recordStartTime() {
        com.huawei.camera2.utils.Util.recordStartTime();
    }

    /**
     * Returns the start time of the camera.
     *
     * @return the time in milliseconds
     */
    public static long getStartTime() {
        return com.huawei.camera2.utils.Util.getStartTime();
    }

    /**
     * Notes how long one capture took.
     *
     * @param duration the duration in milliseconds
     */
    public static void addDuration(int duration) {
        // Each call replaces the previous value; nothing is summed.
        oneCaptureDuration = duration;
    }

    /**
     * Returns how long the last capture took.
     *
     * @return the duration in milliseconds
     */
    public static long getOneCaptureDuration() {
        return oneCaptureDuration;
    }

    /**
     * Tells the system about a new video.
     *
     * @param activity the activity
     * @param uri the video's URI
     */
    public static void broadcastNewVideo(Activity activity, Uri uri) {
        com.huawei.camera2.utils.Util.broadcastNewVideo(activity, uri);
    }

    /**
     * Moves a recorded video from its temporary file to its final path and adds it to the media store.
     *
     * @param resolver the content resolver
     * @param tempFileName the temporary file
     * @param values the video's media store values; DATA is its final path
     * @param duration the video's duration in milliseconds
     * @return the video's URI, or null on failure
     */
    public static Uri storeVideo(ContentResolver resolver, String tempFileName, ContentValues values, long duration) {
        String finalPath = values.getAsString(MediaStore.Video.Media.DATA);
        File temp = new File(tempFileName);
        // The file is moved only when DATA holds a final path. renameTo does not copy, so a failed
        // move returns null and leaves the temporary file in place.
        if (finalPath != null && !temp.renameTo(new File(finalPath))) {
            Log.e(TAG, "rename video failed: " + tempFileName);
            return null;
        }
        // SIZE and DURATION are written into the caller's values, which are changed in place.
        values.put(MediaStore.Video.Media.SIZE, new File(finalPath == null ? tempFileName : finalPath).length());
        values.put(MediaStore.Video.Media.DURATION, duration);
        try {
            return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "insert video failed", e);
            return null;
        }
    }

    /**
     * Decodes a JPEG scaled down to at most a number of pixels.
     *
     * @param jpeg the JPEG
     * @param maxPixels the largest number of pixels
     * @return the bitmap, or null
     */
    public static Bitmap makeBitmap(byte[] jpeg, int maxPixels) {
        return makeBitmap(jpeg, -1, maxPixels);
    }

    /**
     * Decodes a JPEG scaled down to a smallest side and at most a number of pixels.
     *
     * @param jpeg the JPEG
     * @param minSideLength the smallest side, -1 for none
     * @param maxPixels the largest number of pixels
     * @return the bitmap, or null
     */
    public static Bitmap makeBitmap(byte[] jpeg, int minSideLength, int maxPixels) {
        if (jpeg == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without pixels, to choose the sample size; the
        // second pass decodes.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        options.inSampleSize = sampleSize(options, minSideLength, maxPixels);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    /**
     * Decodes a picture file scaled down to at most a number of pixels.
     *
     * @param file the file
     * @param maxPixels the largest number of pixels
     * @return the bitmap, or null
     */
    public static Bitmap makeBitmap(File file, int maxPixels) {
        return makeBitmap(file, -1, maxPixels);
    }

    /**
     * Decodes a picture file scaled down to a smallest side and at most a number of pixels.
     *
     * @param file the file
     * @param minSideLength the smallest side, -1 for none
     * @param maxPixels the largest number of pixels
     * @return the bitmap, or null
     */
    public static Bitmap makeBitmap(File file, int minSideLength, int maxPixels) {
        if (file == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without pixels, to choose the sample size; the
        // second pass decodes.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = sampleSize(options, minSideLength, maxPixels);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static int sampleSize(BitmapFactory.Options options, int minSideLength, int maxPixels) {
        // The sample doubles until both limits hold, so it is the larger of the two needs.
        // Example: 4000x3000 with maxPixels 1000000 gives 3000000 at 2 and 750000 at 4, so 4. With
        // minSideLength 700, halving stops when the next short side (375) would fall below 700,
        // which also gives 4.
        int sample = 1;
        // long keeps the pixel product of large pictures from overflowing int.
        long width = options.outWidth;
        long height = options.outHeight;
        while ((maxPixels > 0 && (width / sample) * (height / sample) > maxPixels)
                || (minSideLength > 0 && Math.min(width, height) / (sample * 2) >= minSideLength)) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Cuts the centred square of a bitmap.
     *
     * @param bitmap the bitmap
     * @param isRecycle whether the given bitmap is recycled
     * @return the square bitmap
     */
    public static Bitmap makeSquareBitmap(Bitmap bitmap, boolean isRecycle) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets centre the square. Example: 400x300 starts at (50, 0).
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
                side, side);
        // createBitmap may return the source itself when it is already square, so the source is
        // recycled only when a copy was made.
        if (isRecycle && square != bitmap) {
            bitmap.recycle();
        }
        return square;
    }

    /**
     * Decodes a JPEG and cuts its centred square, rotated.
     *
     * @param jpeg the JPEG
     * @param rotation the rotation in degrees
     * @return the square bitmap, or null
     */
    public static Bitmap makeSquareBitmap(byte[] jpeg, int rotation) {
        Bitmap bitmap = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The decoded bitmap and the square are recycled along the way; only the rotated square
        // survives.
        return bitmap == null ? null : rotate(makeSquareBitmap(bitmap, true), rotation);
    }

    /**
     * Rotates a bitmap; the given bitmap is recycled when a new one is made.
     *
     * @param bitmap the bitmap
     * @param degrees the rotation in degrees
     * @return the rotated bitmap
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Multiples of 360, including 0 and negative multiples, return the same bitmap unrotated.
        if (bitmap == null || degrees % DEGREES_360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // The pivot does not affect where the output lands, since createBitmap places the rotated
        // bounds at the origin.
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the input itself, and recycling it then would destroy the
        // result.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Rotates a bitmap, keeping the given bitmap.
     *
     * @param bitmap the bitmap
     * @param degrees the rotation in degrees
     * @return the rotated bitmap
     */
    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % DEGREES_360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The input bitmap is kept, so the caller owns both bitmaps.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Recycles a bitmap.
     *
     * @param bitmap the bitmap, may be null
     */
    public static void clearBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Cuts a region of a JPEG, in the coordinates of bounds, and encodes it as a JPEG of at most a size.
     *
     * @param jpeg the JPEG
     * @param region the region, in the coordinates of bounds
     * @param bounds the picture's rectangle as the region was measured
     * @param maxBytes the largest size in bytes
     * @return the cut JPEG, or null on failure
     */
    public static byte[] getCroppedJpegImage(byte[] jpeg, Rect region, Rect bounds, int maxBytes) {
        // Zero-width or zero-height bounds would divide by zero in the scaling below.
        if (jpeg == null || region == null || bounds == null || bounds.width() == 0 || bounds.height() == 0) {
            return null;
        }
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(jpeg, 0, jpeg.length, false);
            // bounds is the frame the region was measured in. Example: a region in a 1000x750
            // frame over a 4000x3000 JPEG is scaled by 4 on both axes.
            float scaleX = (float) decoder.getWidth() / bounds.width();
            float scaleY = (float) decoder.getHeight() / bounds.height();
            // The region is offset by the origin of bounds before scaling, so bounds need not
            // start at 0,0. The int casts truncate.
            Rect scaled = new Rect((int) ((region.left - bounds.left) * scaleX), (int) ((region.top - bounds.top) * scaleY),
                    (int) ((region.right - bounds.left) * scaleX), (int) ((region.bottom - bounds.top) * scaleY));
            // The region is clipped to the picture; no overlap at all returns null.
            if (!scaled.intersect(0, 0, decoder.getWidth(), decoder.getHeight())) {
                return null;
            }
            Bitmap bitmap = decoder.decodeRegion(scaled, null);
            decoder.recycle();
            byte[] result = null;
            // Quality steps through 95, 85 and so on down to 35. If even 35 is too big, that last
            // encoding is still returned, so the result can exceed maxBytes.
            for (int quality = MAX_JPEG_QUALITY; quality >= MIN_JPEG_QUALITY; quality -= JPEG_QUALITY_STEP) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                result = out.toByteArray();
                if (result.length <= maxBytes) {
                    break;
                }
            }
            bitmap.recycle();
            return result;
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "crop jpeg failed", e);
            return null;
        }
    }

    /**
     * Loads a type face from a font file.
     *
     * @param path the font file
     * @return the type face, or null
     */
    public static Typeface createTypeface(String path) {
        return com.huawei.camera2.utils.Util.createTypeface(path);
    }

    /**
     * Sets the type face of a font file on a text.
     *
     * @param textView the text
     * @param path the font file
     */
    public static void setTypeFace(TextView textView, String path) {
        Typeface typeface = createTypeface(path);
        // A font that fails to load leaves the text's type face unchanged.
        if (textView != null && typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * Sets the light Roboto type face on a text.
     *
     * @param textView the text
     */
    public static void setRobotLightTypeFace(TextView textView) {
        setTypeFace(textView, FONT_ROBOTO_LIGHT);
    }

    /**
     * Sets the regular Roboto type face on a text.
     *
     * @param textView the text
     */
    public static void setRobotRegularTypeFace(TextView textView) {
        setTypeFace(textView, FONT_ROBOTO_REGULAR);
    }

    /**
     * Sets the limited Chinese type face on a text.
     *
     * @param textView the text
     */
    public static void setChinesesLimTypeFace(TextView textView) {
        setTypeFace(textView, FONT_CHINESE_LIMITED);
    }

    /**
     * Sets the limited Chinese type face on a paint.
     *
     * @param paint the paint
     */
    public static void setChinesesLimTypeFace(Paint paint) {
        Typeface typeface = createTypeface(FONT_CHINESE_LIMITED);
        if (paint != null && typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
