package com.huawei.camera2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.ui.NativeBlurFilter;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * quality of JPEG
     */
    private static final int BLUR_JPEG_QUALITY = 20;

    /**
     * blur factor
     */
    private static final int BLUR_FACTOR = 5;

    /**
     * 16:9 ratio difference of 4:3
     */
    private static final double RATIO_16TO9_4TO3_DIFF = 0.125;

    /**
     * 3:2 ratio difference of 4:3
     */
    private static final double RATIO_3TO2_4TO3_DIFF = 0.0555555559694767;

    private static final int SCALE_REVERSE = -1;

    /**
     * bits per byte
     */
    private static final int BITS_PER_BYTE = 8;

    /**
     * image data offset step
     */
    private static final int IMAGE_DATA_OFFSET_STEP = 2;

    /**
     * Function Yuv image cache.
     */
    private static YuvImage yuvImage;
    private static Bitmap modeSwitchBitmap;
    private static boolean isFrontCamera;

    /**
     * private constructor.
     */
    private ImageUtils() {

    }

    private static Bitmap blurImage(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        Log builder = Log.begin(TAG, "iterativeBoxBlur: radius " + BLUR_FACTOR);
        // Blurs the given bitmap itself and returns that same object, not a copy.
        NativeBlurFilter.iterativeBoxBlur(bmp, BLUR_FACTOR);
        builder.end();
        return bmp;
    }

    /**
     * Blurs a bitmap into another one (which may be the same bitmap) with the native box blur.
     *
     * @param context the context
     * @param input the bitmap to blur
     * @param output the mutable bitmap that gets the blurred picture
     * @param radius the blur radius
     */
    public static void blurImage(Context context, Bitmap input, Bitmap output, int radius) {
        if (input == null || output == null) {
            Log.warn(TAG, "blurImage: bitmap is null");
            return;
        }
        if (input != output) {
            new android.graphics.Canvas(output).drawBitmap(input, 0, 0, null);
        }
        NativeBlurFilter.iterativeBoxBlur(output, radius);
    }

    /**
     * Prepares the blur ahead of its first use: loads the native blur filter, so the first blur does not wait for
     * it.
     *
     * @param context the context whose class loader loads the filter
     */
    public static void initImageUtils(Context context) {
        ClassLoader loader = context == null ? ImageUtils.class.getClassLoader() : context.getClassLoader();
        try {
            Class.forName(NativeBlurFilter.class.getName(), true, loader);
        } catch (ClassNotFoundException | UnsatisfiedLinkError e) {
            Log.error(TAG, "initImageUtils: " + e.getMessage());
        }
    }

    /**
     * convert NV21 to NV12.
     *
     * @param data   Data for NV21.
     * @param width  Image width.
     * @param height Image height.
     * @return converted byte data [data type = NV12].
     */
    public static byte[] convertNv21ToNv12(byte[] data, int width, int height) {
        if (data == null) {
            Log.warn(TAG, "Convert NV21 to NV12: param is null.");
            return data;
        }

        // Chroma starts right after the Y plane of width * height bytes; swapping each byte pair
        // turns VU order into UV order in place, so the input array is changed and returned.
        // Example: 4x2 gives Y at 0..7 and the pair 8,9 swapped.
        int offset = width * height;
        // Assumes the chroma region has an even length; an odd tail would make data[i + 1] run
        // past the end of the array.
        for (int i = offset; i < data.length; i += IMAGE_DATA_OFFSET_STEP) {
            byte temp = data[i];
            data[i] = data[i + 1];
            data[i + 1] = temp;
        }
        return data;
    }

    /**
     * Function Generate bitmap from original yuv data.
     *
     * @param sampleSize sample size of bitmap in both width and height.
     */
    public static void generateBitmap(int sampleSize) {
        Log builder = Log.begin(TAG, "generateBitmap " + sampleSize);

        Bitmap bitmap = yuvToSubsamplingBitmap(sampleSize);
        // The wide-ratio crop runs before rotation, so it always trims the bitmap's width as
        // decoded.
        bitmap = rotateBitmap(CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported()
                ? resizeBitmap(bitmap) : bitmap);
        modeSwitchBitmap = blurImage(bitmap);

        builder.end();
    }

    /**
     * Function Generates bitmap from source bitmap. Bitmap will be scaled with a specific shrink
     * factor.
     *
     * @param sourceBitmap original bitmap.
     * @param shrink       the shrink factor scale factor = 1/shrink
     */
    public static void generateBitmap(Bitmap sourceBitmap, int shrink) {
        Log builder = Log.begin(TAG, "generateBitmap " + shrink);

        Matrix matrix = new Matrix();
        // A zero shrink keeps the identity matrix instead of dividing by zero, so the bitmap keeps
        // its size.
        if (shrink != 0) {
            matrix.setScale(1.0f / shrink, 1.0f / shrink);
        }
        Bitmap scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), matrix, false);
        scaledBitmap = rotateBitmap(CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported()
                ? resizeBitmap(scaledBitmap) : scaledBitmap);
        modeSwitchBitmap = blurImage(scaledBitmap);

        builder.end();
    }

    /**
     * Function Get buffer from image.
     *
     * @param image Image.
     * @return buffer.
     */
    public static ByteBuffer getBufferFromImage(Image image) {
        if (image == null) {
            Log.warn(TAG, "Get buffer from image: param is null.");
            return null;
        }
        Image.Plane[] planes = image.getPlanes();
        if (planes == null || planes.length == 0) {
            return null;
        }
        ByteBuffer buffer = planes[0].getBuffer();
        return buffer;
    }

    /**
     * getDataFromImage. Must be notice the image types, in each switch case(ImageFormat.XXX) to extract
     * image data.
     *
     * @param toNv21 Convert to NV21 or NV12.
     * @param image  Image.
     * @return Image data place inside direct ways.
     */
    @SuppressFBWarnings("PZLA_PREFER_ZERO_LENGTH_ARRAYS")
    public static byte[] getDataFromImage(Image image, boolean toNv21) {
        if (image == null) {
            Log.warn(TAG, "Get data from image: param is null.");
            return null;
        }
        return getDataFromImage(image, toNv21, image.getCropRect().width());
    }

    /**
     * getDataFromImage. Must be notice the image types, in each switch case(ImageFormat.XXX) to extract
     * image data.
     *
     * @param toNv21 Convert to NV21 or NV12.
     * @param image  Image.
     * @param width  Image width.
     * @return Image data place inside direct ways.
     */
    private static byte[] getDataFromImage(Image image, boolean toNv21, int width) {
        Log builder = Log.beginTrace(TAG, "getDataFromImage");
        Rect crop = image.getCropRect();
        int format = image.getFormat();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer;
        byte[] data;
        switch (format) {
            case ImageFormat.JPEG:
                Log builder1 = Log.begin(TAG, "getDataFromImage: getBuffer from image");
                buffer = image.getPlanes()[0].getBuffer();
                builder1.end();
                data = new byte[buffer.remaining()];
                // Mark and reset leave the buffer position unchanged, so the same plane can be
                // read again by later callers.
                buffer.mark();
                buffer.get(data);
                buffer.reset();
                return data;
            default:
                builder.end();
                return getDataFromOtherImages(planes, crop, format, toNv21, width);
        }
    }

    /**
     * Function Get byte data from Image.
     *
     * @param planes Planes of the image.
     * @param crop   Rectangle of crop.
     * @param format Image format.
     * @param toNv21 To NV21 or NV12.
     * @return Converted byte data.
     */
    private static byte[] getDataFromOtherImages(Image.Plane[] planes, Rect crop, int format, boolean toNv21,
                                                 int width) {
        Log builder = Log.beginTrace(TAG, "getDataFromOtherImages");
        // Half the difference between crop width and requested width is skipped at the start of
        // each row, centring a narrower output inside the crop. Example: crop 1000, width 960
        // skips 20 bytes per row.
        int heightOffset = (crop.width() - width) / 2;
        int size = width * crop.height();
        int bytePerPixel = ImageFormat.getBitsPerPixel(format);
        // Output size follows the format's bits per pixel, e.g. 12 for a 4:2:0 YUV format: 960x720
        // gives 691200 * 12 / 8 = 1036800 bytes.
        byte[] data = new byte[size * bytePerPixel / BITS_PER_BYTE];
        // One row of plane 0 is the largest row read in the strided path, so this scratch buffer
        // is reused for every plane.
        byte[] rowData = new byte[planes[0].getRowStride()];
        int channelOffset = 0;
        int offMax = 0;
        int offMin = 0;
        int outputStride = 1;
        for (int i = 0; i < planes.length; i++) {
            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();
            // Planes after the first are read at half width and half height, as in 4:2:0 chroma.
            int wIndex = i == 0 ? 0 : 1;
            int targetWidth = width >> wIndex;
            int targetHeight = crop.height() >> wIndex;
            // set positon(set offset)
            int buffOffset = (crop.top >> wIndex) * rowStride + (crop.left >> wIndex) * pixelStride;
            buffer.position(buffOffset);

            for (int row = 0; row < targetHeight; row++) {
                // From here on bytePerPixel holds whole bytes per pixel of the format, not bits.
                bytePerPixel = ImageFormat.getBitsPerPixel(format) / BITS_PER_BYTE;
                buffer.position(buffer.position() + heightOffset);
                int length;
                // When samples are packed, a row copies straight into the output and the
                // interleave offsets are reset to follow it; toNv21 decides which of the two
                // following slots, V or U, is written first.
                if (pixelStride == bytePerPixel) {
                    length = targetWidth * bytePerPixel;
                    buffer.get(data, channelOffset, length);
                    channelOffset += length;
                    offMax = toNv21 ? channelOffset : channelOffset + outputStride;
                    offMin = toNv21 ? channelOffset + outputStride : channelOffset;
                } else {
                    // Reads only up to the last sample of the row, so a buffer without trailing
                    // padding on its final row is not overrun.
                    length = (targetWidth - 1) * pixelStride + bytePerPixel;
                    buffer.get(rowData, 0, length);
                    // Plane 1 goes to offMin and plane 2 to offMax, each written to every second
                    // byte so the two chroma planes interleave into one UV or VU area.
                    if (i == 1) {
                        for (int col = 0; col < targetWidth; ++col) {
                            data[offMin] = rowData[col * pixelStride];
                            offMin += 2;
                        }
                    }
                    if (i == 2) {
                        for (int col = 0; col < targetWidth; ++col) {
                            data[offMax] = rowData[col * pixelStride];
                            offMax += 2;
                        }
                    }
                }
                // No step after the last row, since moving past its end could exceed the buffer
                // limit.
                if (row < targetHeight - 1) {
                    // set position back to offset
                    buffer.position(buffer.position() + rowStride - length - heightOffset);
                }
            }
        }
        builder.end();
        return data;
    }

    /**
     * Function Get bitmap for mode switch.
     *
     * @return Bitmap for mode switch.
     */
    public static Bitmap getModeSwitchBitmap() {
        return modeSwitchBitmap;
    }

    /**
     * Function Get NV12 data from Image.
     *
     * @param image Image.
     * @return DataBytes.
     */
    public static byte[] getNv12DataFromImage(Image image) {
        return getDataFromImage(image, false);
    }

    /**
     * Function Get NV12 data from Image.
     *
     * @param image Image.
     * @param width Image width.
     * @return DataBytes.
     */
    public static byte[] getNv12DataFromImage(Image image, int width) {
        return getDataFromImage(image, false, width);
    }

    /**
     * Function Get Yuv image.
     *
     * @return the yuv image.
     */
    public static YuvImage getYuvImage() {
        return yuvImage;
    }

    /**
     * Function Make YuvImage.
     *
     * @param data         The NV21 data of the image.
     * @param width        The width of image.
     * @param height       The height of image.
     * @param frontCamera  is front camera.
     * @return The YuvImage.
     */
    public synchronized static YuvImage makeYuvImage(byte[] data, int width, int height, boolean frontCamera) {
        Log builder = Log.begin(TAG, "makeYuvImage");
        if (data == null) {
            Log.error(TAG, "imageData is null");
            return null;
        }
        // Synchronized so the cached image and camera flag are replaced together; readers of
        // getYuvImage do not take the lock.
        isFrontCamera = frontCamera;
        yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        builder.end();
        return yuvImage;
    }

    /**
     * Function read thumbnail bitmap file.
     *
     * @param fileName Name of thumbnail bitmap file.
     * @return bitmap of thumbnail file.
     */
    public static Bitmap readBitmapFile(String fileName) {
        String errorInfo = null;
        if (fileName == null || fileName.isEmpty()) {
            errorInfo = "readBitmapFile error scene!";
        } else if (AppUtil.getContext() == null) {
            errorInfo = "context is null";
        } else {
            File file = new File(BitmapUtil.getBitmapDir(AppUtil.getContext()), fileName);
            return file.exists() ? BitmapUtil.readBitmapFromCache(file.getPath()).orElse(null) : null;
        }
        Log.error(TAG, errorInfo);
        return null;
    }

    /**
     * Function Resize the bitmap to the same aspectRatio as wide *3to2* camera.
     *
     * @param originBitmap The origin bitmap to be resized.
     * @return The resized bitmap.
     */
    private static Bitmap resizeBitmap(Bitmap originBitmap) {
        if (originBitmap == null) {
            return null;
        }
        float ratio = (float) originBitmap.getWidth() / ((float) originBitmap.getHeight());
        int offsetDistance = 0;
        // Ratios within 0.04 of 3:2 or 16:9 are cropped on both sides to 4:3; others come back
        // unchanged. Example: width 1920 at 16:9 trims 1920 * 0.125 = 240 per side, leaving 1440
        // wide for 1080 high, 4:3.
        if (Math.abs(ratio - 3.0f / 2.0f) < 0.04) {
            offsetDistance = (int) Math.ceil(originBitmap.getWidth() * RATIO_3TO2_4TO3_DIFF);
        } else if (Math.abs(ratio - 16.0f / 9.0f) < 0.04) {
            offsetDistance = (int) Math.ceil(originBitmap.getWidth() * RATIO_16TO9_4TO3_DIFF);
        } else {
            return originBitmap;
        }
        return Bitmap.createBitmap(originBitmap, offsetDistance, 0, originBitmap.getWidth() - 2 * offsetDistance,
                originBitmap.getHeight());
    }

    /**
     * rotateBitmap.
     *
     * @param bitmap bitmap
     * @return bitmap
     */
    private static Bitmap rotateBitmap(Bitmap bitmap) {
        Log builder = Log.begin(TAG, Log.Domain.MISC, "Rotate bitmap");
        if (bitmap == null) {
            Log.debug(TAG, "rotateBitmap: bitmap is null");
            return null;
        }
        Matrix matrix = new Matrix();
        // Only the listed fold and tablet product types rotate by 90 degrees; elsewhere the
        // identity matrix still yields a new bitmap copy.
        if (ProductTypeUtil.isFoldDispProduct() && ProductTypeUtil.isFoldProductWithFullDisp()
                || CustomConfigurationUtil.isHwPhyScreenProduct() && AppUtil.isTabletProduct()) {
            matrix.setRotate(90);
        } else {
            Log.pass();
        }
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IllegalArgumentException ie) {
            // A failed rotation returns null, so callers of generateBitmap end up storing a null
            // mode-switch bitmap.
            Log.error(TAG, "Bitmap can not rotate" + ie.getMessage());
            return null;
        }
        builder.end();
        return bitmap;
    }

    /**
     * Function save bitmap file.
     *
     * @param bitmap   original bitmap.
     * @param fileName file name need to be saved.
     */
    public static void saveBitmapFile(Bitmap bitmap, String fileName) {
        Log builder = Log.begin(TAG, "saveBitmapFile");
        if (AppUtil.getContext() != null && bitmap != null) {
            File file = new File(BitmapUtil.getBitmapDir(AppUtil.getContext()), fileName);
            try {
                // A failed create is only logged; the write is still attempted on that path.
                if (!file.exists() && !file.createNewFile()) {
                    Log.error(TAG, "create thumbnail bitmap file failed");
                }
                StorageQuickThumbnailManager.write(bitmap, file.getPath(), (byte) 0, false);
            } catch (IOException e) {
                Log.warn(TAG, "save bitmap file fail: " + CameraUtil.getExceptionMessage(e));
            }
        } else {
            Log.error(TAG, "error scene!");
        }
        builder.end();
    }

    /**
     * Function Convert yuv image to bitmap.
     *
     * @param appContext The Context.
     * @param yuvImage   Yuv image.
     * @return The bitmap of convert yuv image to bitmap.
     */
    @SuppressFBWarnings("LI_LAZY_INIT_STATIC")
    public static Bitmap yuvToBitmap(Context appContext, YuvImage yuvImage) {
        Log builder = Log.begin(TAG, "yuvToBitmap");
        Bitmap bitmap = yuvToBitmapWithoutRotate(appContext, yuvImage);
        builder.end();
        return rotateBitmap(bitmap);
    }

    /**
     * Function Convert yuv image to bitmap.
     *
     * @param appContext Context.
     * @param yuvImage   Yuv image.
     * @return The bitmap of convert yuv image to bitmap.
     */
    @SuppressFBWarnings("LI_LAZY_INIT_STATIC")
    public static Bitmap yuvToBitmapWithoutRotate(Context appContext, YuvImage yuvImage) {
        if (appContext == null || yuvImage == null) {
            return null;
        }
        byte[] data = yuvImage.getYuvData();
        if (data == null) {
            return null;
        }
        return BitmapUtil.makeYuvBitmap(data, yuvImage.getWidth(), yuvImage.getHeight());
    }

    /**
     * Function Convert yuv image to bitmap.
     *
     * @param appContext Context.
     * @param yuvImage   Yuv image.
     * @param isDog      whether the image captured from AI dog
     * @return The bitmap of convert yuv image to bitmap.
     */
    @SuppressFBWarnings("LI_LAZY_INIT_STATIC")
    public static Bitmap yuvToBitmapWithoutRotate(Context appContext, YuvImage yuvImage, boolean isDog) {
        if (appContext == null || yuvImage == null) {
            return null;
        }
        byte[] data = yuvImage.getYuvData();
        if (data == null) {
            return null;
        }
        return BitmapUtil.makeYuvBitmap(data, yuvImage.getWidth(), yuvImage.getHeight(), 0, isDog);
    }

    /**
     * Function generate bitmap with specified size.
     *
     * @param sampleSize sample size
     * @return subsampling bitmap
     */
    @SuppressFBWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
    private static Bitmap yuvToSubsamplingBitmap(int sampleSize) {
        Log begin = Log.begin(TAG, "yuvToSubsamplingBitmap: sampleSize = " + sampleSize);
        if (yuvImage == null) {
            Log.debug(TAG, "yuvToSubsamplingBitmap: image is null");
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            Log builder = Log.begin(TAG, "compressToJpeg");
            // The whole frame is compressed at low JPEG quality because the result is only decoded
            // into a subsampled bitmap that gets blurred afterwards.
            yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()),
                    BLUR_JPEG_QUALITY, stream);
            builder.end();
            byte[] jpegByte = stream.toByteArray();
            if (jpegByte == null) {
                return null;
            }
            builder = Log.begin(TAG, "decodeByArray");
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegByte, 0, jpegByte.length, options);
            builder.end();
            stream.flush();
            begin.end();
            return bitmap;
        } catch (IOException e) {
            Log.warn(TAG, "close stream fail: " + e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.warn(TAG, "close stream fail: " + e.getMessage());
                }
            }
        }
        return null;
    }
}
