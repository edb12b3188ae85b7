/*
 * Reads, rewrites and probes JPEG EXIF data for the camera. Two byte-level parsers, getOrientation
 * and getJpegExifForPost, walk the JPEG segments to the APP1 Exif block and then read its 12-byte
 * directory entries with pack, which handles both byte orders. getJpegExifForPost reports only
 * through the caller's exifList array, which processExifIfd and the two description handlers fill
 * in. It also sets the static isJfif flag during its own scan, and handleImageDescription reads
 * that flag later. Higher-level helpers use ExifInterface to copy EXIF between JPEGs, add
 * maker-note data by reflection, mirror images, and read GPS location or orientation.
 */
package com.huawei.camera2.utils;

import app.beauty.FeatureViewUtil;

import app.ui.CameraCapabilityKeys;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.exif.Exif;
import com.huawei.camera2.utils.exif.ExifInterface;
import com.huawei.camera2.utils.hwmnote.HwMnoteInfo;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExifUtil {
    private static final int EXIF_COUNT_10 = 10;

    private static final int EXIF_COUNT_12 = 12;

    private static final int EXIF_COUNT_8 = 8;

    private static final int EXIF_MAKER_VALUE_216 = 216;

    private static final int EXIF_MAKER_VALUE_217 = 217;

    private static final int EXIF_MAKER_VALUE_218 = 218;

    private static final int EXIF_ORIENTATION_3 = 3;

    private static final int EXIF_ORIENTATION_6 = 6;

    private static final int EXIF_ORIENTATION_8 = 8;

    private static final int EXIF_TAG_DEVICE_SETTING_DESCRIPTION = 0xa40b;

    private static final int EXIF_TAG_IMAGE_DESCRIPTION = 270;

    private static final int EXIF_TAG_IMAGE_HEIGHT = 0xa003;

    private static final int EXIF_TAG_IMAGE_WIDTH = 0xa002;

    private static final int IMAGE_DEVICE_FST = 0x667374;

    private static final int IMAGE_DEVICE_HDR = 0x686472;

    private static final int IMAGE_DEVICE_IPP = 0x697070;

    private static final int IMAGE_DEVICE_NORMAL_HDR = 0x726468;

    private static final int INT_90 = 90;

    /**
     * Size in bytes of one directory entry: tag, format, element count and value fields of 2, 2, 4
     * and 4 bytes, the layout processExifIfd and getOrientationExif read.
     */
    private static final int LENGTH_OFFSET_12 = 12;

    private static final int LENGTH_OFFSET_2 = 2;

    private static final int LENGTH_OFFSET_3 = 3;

    private static final int LENGTH_OFFSET_4 = 4;

    private static final int LENGTH_OFFSET_8 = 8;

    /**
     * Header value that selects little-endian reading. LITTLE_VALUE_002A is the only other
     * accepted header, and it is read as big-endian.
     */
    private static final int LITTLE_ENDIAN_VALUE = 0x49492a00;

    private static final int LITTLE_VALUE_002A = 0x4D4D002a;

    private static final int MARKER_VALUE_224 = 224;

    private static final int MARKER_VALUE_225 = 225;

    private static final int NUM_FORMATS = 12;

    /**
     * Compared by isApp1Exif with the four bytes that follow the segment length field.
     */
    private static final int PACK_APP_VALUE = 0x45786966;

    private static final int PACK_OFFSET_2 = 2;

    private static final int PACK_OFFSET_4 = 4;

    private static final int PACK_OFFSET_6 = 6;

    private static final int PACK_OFFSET_8 = 8;

    private static final int POST_DATA_INDEX = 2;

    /**
     * Masks a signed byte to 0..255; the same value is also the required lead byte of every
     * marker.
     */
    private static final int PREFIX_16_BITS = 0x00ff;

    private static final String TAG = "CameraExif";

    private static final int TAG_EXIF_OFFSET = 0x8769;

    private static final int TAG_INTEROP_OFFSET = 0xa005;

    private static final int TAG_VALUE_274 = 274;

    /**
     * Length in pixels of the longer side of the thumbnail that copyJpegExif builds.
     */
    private static final int THUMBNAIL_DEFAULT_SIZE = 360;

    // Each element in BYTES_PER_FORMAT is a byte size of corresponding format code
    // in EXIF spec
    private static final int[] BYTES_PER_FORMAT = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};

    /**
     * Reset and set by the scan in getJpegExifForPost, then read by handleImageDescription in the
     * same call chain. It is static, so it holds the result of the most recent scan.
     */
    private static boolean isJfif = false;

    /**
     * Fixed at class load. It picks file-descriptor or stream based I/O over path-based I/O in
     * mirrorJpeg, decodeFile and writeExif.
     */
    private static final boolean VERSION_R =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);

    private ExifUtil() {
    }

    /**
     * Returns srcData unchanged when either argument is null. Returns null when reading or writing
     * the EXIF throws IOException, because destData is only assigned after a successful write.
     */
    public static byte[] addHwMnoteInfo(byte[] srcData, HwMnoteInfo hwMnoteInfo) {
        if (srcData == null || hwMnoteInfo == null) {
            return srcData;
        }
        byte[] destData = null;
        OutputStream outputStream = null;
        try {
            ExifInterface exif = new ExifInterface();
            exif.readExif(srcData);
            updateMakerNoteInfo(hwMnoteInfo, exif);
            ByteArrayOutputStream outputTemp = new ByteArrayOutputStream();
            // writeExif pairs the original image bytes with the edited tags and writes into
            // outputTemp; the stream it returns is closed in finally.
            outputStream = exif.writeExif(srcData, outputTemp);
            destData = outputTemp.toByteArray();
            outputTemp.close();
        } catch (IOException e) {
            Log.warn(TAG, "DRTrim add hwmnote info wrong : " + CameraUtil.getExceptionMessage(e));
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.warn(TAG, "DRTrim close stream wrong : " + CameraUtil.getExceptionMessage(e));
                }
            }
        }
        return destData;
    }

    public static byte[] copyJpegExif(byte[] srcJpeg, byte[] destJpeg) {
        return copyJpegExif(srcJpeg, destJpeg, null);
    }

    public static byte[] copyJpegExif(byte[] srcJpeg, byte[] destJpeg, HwMnoteInfo hwMnoteInfo) {
        byte[] returnData = destJpeg;
        OutputStream outputStream = null;
        try {
            final int width;
            final int height;
            int thumbWidth;
            int thumbHeight;
            ExifInterface exif = new ExifInterface();
            Bitmap bitmap = null;
            Bitmap thumbnail = null;
            exif.readExif(srcJpeg);
            if (destJpeg != null) {
                bitmap = BitmapFactory.decodeByteArray(destJpeg, 0, destJpeg.length);
                if (bitmap == null) {
                    Log.error(TAG, "get bitmap is null from BitmapFactory.decodeByteArray");
                    return new byte[0];
                }
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                // Keeps the aspect ratio with the long side at 360. For 4000x3000 the width is
                // larger, giving 360x270; for 3000x4000 the first branch gives 360*3000/4000 = 270
                // wide by 360 high.
                if (width > 0 && height > 0) {
                    thumbWidth = THUMBNAIL_DEFAULT_SIZE * width / height;
                    thumbHeight = THUMBNAIL_DEFAULT_SIZE;
                    if (width > height) {
                        thumbWidth = THUMBNAIL_DEFAULT_SIZE;
                        thumbHeight = THUMBNAIL_DEFAULT_SIZE * height / width;
                    }
                    thumbnail = BitmapUtil.makeBitmap(destJpeg, thumbWidth, thumbHeight, 0);
                    if (thumbnail != null) {
                        exif.setCompressedThumbnail(thumbnail);
                    }
                    exif.setTagValue(ExifInterface.TAG_PIXEL_X_DIMENSION, width);
                    exif.setTagValue(ExifInterface.TAG_PIXEL_Y_DIMENSION, height);
                }
            }
            if (hwMnoteInfo != null) {
                updateMakerNoteInfo(hwMnoteInfo, exif);
            }
            ByteArrayOutputStream outputTemp = new ByteArrayOutputStream();
            if (destJpeg != null) {
                outputStream = exif.writeExif(destJpeg, outputTemp);
            }
            returnData = outputTemp.toByteArray();
        } catch (IOException e) {
            Log.warn(TAG, "DRTrim get jpeg exif wrong : " + CameraUtil.getExceptionMessage(e));
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.warn(TAG, "DRTrim close stream wrong : " + CameraUtil.getExceptionMessage(e));
                }
            }
        }

        return returnData;
    }

    /**
     * Below R, or when output is not a FileOutputStream, decodes from the path; otherwise decodes
     * from the stream's file descriptor. An IOException from getFD is logged and null is returned.
     */
    private static Bitmap decodeFile(String path, OutputStream output, boolean isRAndAbove) {
        Log performance = Log.begin(TAG, "decodeFile");
        Bitmap bitmap = null;
        try {
            if (isRAndAbove && output instanceof FileOutputStream) {
                bitmap = BitmapFactory.decodeFileDescriptor(((FileOutputStream) output).getFD());
            } else {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (IOException e) {
            Log.error(TAG, "IOException. ", e);
        }
        performance.end();
        return bitmap;
    }

    /**
     * Always returns 0; the parsed values land in exifList. Length must exceed the 8-byte header,
     * and offset must point at the TIFF header that getJpegExifForPost located.
     */
    private static int doJeitaExif(int length, byte[] jpeg, int[] exifList, int offset) {
        int filedLength = length;
        int index = offset;
        if (filedLength > EXIF_COUNT_8) {
            int byteorder = pack(jpeg, index, PACK_OFFSET_4, false);
            if (byteorder == LITTLE_ENDIAN_VALUE || byteorder == LITTLE_VALUE_002A) {
                boolean littleEndian = byteorder == LITTLE_ENDIAN_VALUE;

                // Offsets inside the block are relative to its header start, index. The first
                // directory must begin after the 8-byte header and inside the segment.
                int firstOffset = pack(jpeg, index + LENGTH_OFFSET_4, LENGTH_OFFSET_4, littleEndian);
                if (firstOffset < LENGTH_OFFSET_8 || firstOffset > filedLength) {
                    Log.error(TAG, "Invalid offset");
                    return 0;
                }

                // index is passed on as the base for every later offset, sub-directory links
                // included.
                processExifIfd(jpeg, index + firstOffset, index, littleEndian, exifList);
            } else {
                Log.error(TAG, "Invalid byte order");
            }
        }

        return 0;
    }

    /**
     * Maps the JPEG rotation in degrees to an EXIF orientation code: 0 to 1, 90 to 6, 180 to 3,
     * 270 to 8. Any other angle gives 0.
     */
    public static int getExifInterfaceRotation(int cameraId, SilentCameraCharacteristics characteristics) {
        int rotation = CameraUtil.getJpegRotation(cameraId, characteristics);
        switch (rotation) {
            case 0:
                return 1;
            case INT_90:
                return EXIF_ORIENTATION_6;
            case 180:
                return EXIF_ORIENTATION_3;
            case 270:
                return EXIF_ORIENTATION_8;
            default:
                return 0;
        }
    }

    /**
     * Returns null for null or empty input, or when Exif finds no coordinates. Index 0 of the
     * array is used as latitude and index 1 as longitude.
     */
    public static Location getExifLocation(byte[] jpegData) {
        Log.info(TAG, "getExifLocation ");
        if (jpegData == null || jpegData.length <= 0) {
            return null;
        }
        Exif exif = Exif.getExif(jpegData);
        final double[] latLongAsDoubles = exif.getLatLongAsDoubles();
        if (latLongAsDoubles == null) {
            return null;
        }
        final Location location = new Location("gps");
        location.setLatitude(latLongAsDoubles[0]);
        location.setLongitude(latLongAsDoubles[1]);
        Log.info(TAG, "getExifLocation latitudeLongitude != null");
        return location;
    }

    /**
     * Fills exifList with the EXIF_TAG_IMAGE_WIDTH value at [0], the EXIF_TAG_IMAGE_HEIGHT value
     * at [1] and post-processing flag bits at [2]; exifList needs at least three slots. The return
     * value is 0 on every path.
     */
    public static int getJpegExifForPost(byte[] jpeg, int[] exifList) {
        if (jpeg == null) {
            return 0;
        }

        int length = 0;
        int offset = 0;
        isJfif = false;

        // Stops once fewer than four bytes are left, the marker pair plus two length bytes.
        while (offset + LENGTH_OFFSET_3 < jpeg.length) {
            int tempOffset = offset;
            int first = jpeg[tempOffset++] & PREFIX_16_BITS;

            if (first != PREFIX_16_BITS) {
                offset = tempOffset;
                break;
            }

            // A repeated lead byte is padding, so the scan advances by one byte and retries.
            int second = jpeg[tempOffset] & PREFIX_16_BITS;
            if (second == PREFIX_16_BITS) {
                offset = tempOffset;
                continue;
            }
            tempOffset++;
            // These markers carry no length field, so only the two marker bytes are skipped.
            if (second == EXIF_MAKER_VALUE_216 || second == 1) {
                offset = tempOffset;
                continue;
            }
            // Ends the scan without an Exif block; length stays 0, so doJeitaExif parses nothing.
            if (second == EXIF_MAKER_VALUE_217 || second == EXIF_MAKER_VALUE_218) {
                offset = tempOffset;
                break;
            }
            if (second == MARKER_VALUE_224) {
                isJfif = true;
            }
            // The segment length is big-endian and counts its own two bytes, so tempOffset +
            // fieldLength lands on the next marker.
            int fieldLength = pack(jpeg, tempOffset, LENGTH_OFFSET_2, false);
            if (isInvalidLength(jpeg, tempOffset, fieldLength)) {
                Log.error(TAG, "Invalid length");
                return 0;
            }
            if (isApp1Exif(jpeg, tempOffset, fieldLength, second)) {
                // Skips the 2 length bytes and the 6 identifier and padding bytes, so offset is
                // the TIFF header and length is the rest of the segment.
                offset = tempOffset + LENGTH_OFFSET_8;
                length = fieldLength - LENGTH_OFFSET_8;
                break;
            }

            offset = tempOffset + fieldLength;
        }

        return doJeitaExif(length, jpeg, exifList, offset);
    }

    /**get location from the exif of a jpeg file path.
     * @param path is path of jpeg
     * @return if exception happen return null*/
    public static Location getLocationFromPath(String path) {
        ExifInterface exifInterface = new ExifInterface();
        try {
            // A read failure yields null instead of a location.
            exifInterface.readExif(path);
        } catch(IOException e) {
            Log.debug(TAG, CameraUtil.getExceptionMessage(e));
            return null;
        }
        final double[] latLongAsDoubles = exifInterface.getLatLongAsDoubles();
        if (latLongAsDoubles == null) {
            return null;
        }
        final Location location = new Location("gps");
        location.setLatitude(latLongAsDoubles[0]);
        location.setLongitude(latLongAsDoubles[1]);
        Log.info(TAG, "getExifLocation latLong != null");
        return location;
    }

    /**
     * Returns an empty array for null or empty input. The pixels go through
     * BitmapUtil.rotateAndMirror with rotation 0 and the flag true, then are re-encoded at JPEG
     * quality 90. If an OutOfMemoryError is thrown before the re-encode, the input array is
     * returned.
     */
    public static byte[] getMirroredJpegData(byte[] jpegData) {
        if (jpegData == null || jpegData.length == 0) {
            return new byte[0];
        }
        Bitmap bitmap = null;
        byte[] mirroredJpegData = jpegData;
        ByteArrayOutputStream reverseOutput = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, null);
            bitmap = BitmapUtil.rotateAndMirror(bitmap, 0, true);
            reverseOutput = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, reverseOutput);
            mirroredJpegData = reverseOutput.toByteArray();
            FileUtil.closeSilently(reverseOutput);

            ExifInterface exifInterface = new ExifInterface();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            OutputStream exifOutput = null;
            try {
                exifInterface.readExif(jpegData);
                exifInterface.removeCompressedThumbnail();
                // The re-encoded pixels carry no rotation, so the copied orientation is reset to
                // 1, the code getExifInterfaceRotation uses for 0 degrees. The old thumbnail is
                // dropped rather than carried over.
                exifInterface.setTagValue(ExifInterface.TAG_ORIENTATION, (short) 1);
                exifOutput = exifInterface.writeExif(mirroredJpegData, outputStream);
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "IllegalArgumentException . ", e);
            } catch (Exception e) {
                Log.error(TAG, "getMirroredJpegData write exif failed " + CameraUtil.getExceptionMessage(e));
            }
            // Runs even after a caught exception, so the result is whatever writeExif managed to
            // put into outputStream.
            mirroredJpegData = outputStream.toByteArray();
            FileUtil.closeSilently(exifOutput);
            FileUtil.closeSilently(outputStream);
        } catch (OutOfMemoryError e) {
            Log.error(TAG, "getMirroredJpegData mirror bitmap failed .");
        }

        return mirroredJpegData;
    }

    /**
     * Returns the rotation in degrees (0, 90, 180 or 270) from the first directory's orientation
     * entry. Returns 0 when the data is null or malformed, or has no Exif block or no such entry.
     * The segment scan is the same as in getJpegExifForPost, except that isJfif is left alone.
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null || jpeg.length <= 0) {
            return 0;
        }

        int offset = 0;
        int length = 0;

        while (offset + LENGTH_OFFSET_3 < jpeg.length) {
            int tempOffset = offset;
            int first = jpeg[tempOffset++] & PREFIX_16_BITS;

            if (first != PREFIX_16_BITS) {
                offset = tempOffset;
                break;
            }

            int second = jpeg[tempOffset] & PREFIX_16_BITS;
            if (second == PREFIX_16_BITS) {
                offset = tempOffset;
                continue;
            }
            tempOffset++;
            if (second == EXIF_MAKER_VALUE_216 || second == 1) {
                offset = tempOffset;
                continue;
            }
            if (second == EXIF_MAKER_VALUE_217 || second == EXIF_MAKER_VALUE_218) {
                offset = tempOffset;
                break;
            }

            int fieldLength = pack(jpeg, tempOffset, LENGTH_OFFSET_2, false);
            if (isInvalidLength(jpeg, tempOffset, fieldLength)) {
                Log.error(TAG, "Invalid length");
                return 0;
            }
            if (isApp1Exif(jpeg, tempOffset, fieldLength, second)) {
                offset = tempOffset + LENGTH_OFFSET_8;
                length = fieldLength - LENGTH_OFFSET_8;
                break;
            }

            offset = tempOffset + fieldLength;
        }

        return getOrientationExif(length, offset, jpeg);
    }

    /**
     * length and offset describe the TIFF block found by getOrientation; a length of 8 or less
     * means no Exif block was found.
     */
    private static int getOrientationExif(int length, int offset, byte[] jpeg) {
        if (length <= EXIF_COUNT_8) {
            Log.info(TAG, "Orientation not found");
            return 0;
        }

        int byteOrder = pack(jpeg, offset, LENGTH_OFFSET_4, false);
        if (byteOrder != LITTLE_ENDIAN_VALUE && byteOrder != LITTLE_VALUE_002A) {
            Log.error(TAG, "Invalid byte order");
            return 0;
        }

        boolean isSmallEndian = byteOrder == LITTLE_ENDIAN_VALUE;

        // The +2 skips the entry-count field, so offset lands on the first entry and the count is
        // read back at offset - 2. The lower bound 10 is the 8-byte header plus those 2 bytes.
        int offsetToIfd = pack(jpeg, offset + LENGTH_OFFSET_4, LENGTH_OFFSET_4, isSmallEndian) + 2;
        if (offsetToIfd < EXIF_COUNT_10 || offsetToIfd > length) {
            Log.error(TAG, "Invalid offset");
            return 0;
        }
        offset += offsetToIfd;
        length -= offsetToIfd;

        int nLength = length;

        int tagNumber = pack(jpeg, offset - POST_DATA_INDEX, POST_DATA_INDEX, isSmallEndian);
        // Stops after the declared count, or when less than one 12-byte entry remains in the
        // segment. Sub-directories are not followed.
        while (tagNumber-- > 0 && nLength >= LENGTH_OFFSET_12) {
            int ori = getTagAndCheckOri(jpeg, offset, isSmallEndian);
            if (ori != -1) {
                return ori;
            }

            offset += LENGTH_OFFSET_12;
            nLength -= LENGTH_OFFSET_12;
        }
        Log.info(TAG, "Orientation not found");
        return 0;
    }

    /**
     * Inverse of getExifInterfaceRotation for codes 3, 6 and 8. A missing tag defaults to normal
     * and gives 0, and so does every other code.
     */
    public static int getOrientationFromExif(android.media.ExifInterface exifInterface) {
        if (exifInterface == null) {
            return 0;
        }
        final int orientationValue = exifInterface.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION,
                android.media.ExifInterface.ORIENTATION_NORMAL);
        switch (orientationValue) {
            case EXIF_ORIENTATION_3:
                return 180;
            case EXIF_ORIENTATION_6:
                return 90;
            case EXIF_ORIENTATION_8:
                return 270;
            case android.media.ExifInterface.ORIENTATION_NORMAL:
            default:
                return 0;
        }
    }

    public static int getOrientationFromPath(String path) {
        android.media.ExifInterface exifInterface = null;
        try {
            // If the constructor throws, exifInterface stays null and getOrientationFromExif
            // returns 0.
            exifInterface = new android.media.ExifInterface(path);
        } catch (IOException e) {
            FeatureViewUtil.appendIoError(e, new StringBuilder("getOrientationFromPath io exception."), TAG);
        }
        return getOrientationFromExif(exifInterface);
    }

    /**
     * Returns -1 when the entry at offset is not tag TAG_VALUE_274, so the caller keeps looking. A
     * matching entry always ends the search, with 0 for values other than 1, 3, 6 and 8. The value
     * is 2 bytes at offset + 8; little-endian bytes 06 00 give 6 and return 90.
     */
    @Nullable
    private static int getTagAndCheckOri(byte[] jpeg, int offset, boolean isSmallEndian) {
        int tag = pack(jpeg, offset, LENGTH_OFFSET_2, isSmallEndian);
        if (tag == TAG_VALUE_274) {
            switch (pack(jpeg, offset + EXIF_COUNT_8, LENGTH_OFFSET_2, isSmallEndian)) {
                case EXIF_ORIENTATION_3:
                    return 180;
                case EXIF_ORIENTATION_6:
                    return 90;
                case EXIF_ORIENTATION_8:
                    return 270;
                case 1:
                    return 0;
                default:
                    break;
            }

            Log.info(TAG, "Unsupported orientation");
            return 0;
        }
        return -1;
    }

    /**
     * exif holds the offset of the entry's value field; length is the entry's data size in bytes,
     * element count times format size.
     */
    private static void handleImageDescription(
            ExifInfo exif,
            int offsetToIfd,
            int[] exifList,
            int length) {
        int imageDevice = pack(exif.getJpeg(), exif.getOffset(), LENGTH_OFFSET_3, exif.isLittleEndian());
        // EXIF_COUNT_8 * LENGTH_OFFSET_4 is 32. With at least 32 bytes of data and no JFIF
        // segment, the value field is read as an offset, added to the TIFF base offsetToIfd, and
        // four bytes are read there instead of the three inline bytes.
        if (!isJfif && length >= EXIF_COUNT_8 * LENGTH_OFFSET_4) {
            int offsetOfImageDescription = pack(exif.getJpeg(), exif.getOffset(), LENGTH_OFFSET_4, exif.isLittleEndian());
            imageDevice = pack(exif.getJpeg(), offsetToIfd + offsetOfImageDescription, LENGTH_OFFSET_4, exif.isLittleEndian());
        }
        // A match ORs its bit into exifList[2]. Any other value clears the whole word, including
        // bits set by entries processed earlier, so the result depends on entry order.
        switch (imageDevice) {
            case IMAGE_DEVICE_FST:
                exifList[POST_DATA_INDEX] |= 0x4;
                Log.info(TAG, "fast capture jpeg picture with image description tag");
                break;
            case IMAGE_DEVICE_HDR:
            case IMAGE_DEVICE_NORMAL_HDR:
                exifList[POST_DATA_INDEX] |= 0x2;
                Log.info(TAG, "normal hdr picture with image description tag");
                break;
            case IMAGE_DEVICE_IPP:
                exifList[POST_DATA_INDEX] |= 0x1;
                Log.info(TAG, "post jpeg picture with image description tag");
                break;
            default:
                exifList[POST_DATA_INDEX] = 0;
                Log.info(TAG, "normal jpeg picture with image description tag");
                break;
        }
    }

    /**
     * Reads three bytes of the entry's value field. A match ORs bit 0x1 into exifList[2]; anything
     * else zeroes the word, discarding earlier bits.
     */
    private static void handleSettingDescription(
            byte[] jpeg,
            int offset,
            boolean isLittleEndian,
            int[] exifList) {
        int deviceSettingDescription = pack(jpeg, offset, LENGTH_OFFSET_3, isLittleEndian);
        if (deviceSettingDescription != IMAGE_DEVICE_IPP) {
            exifList[POST_DATA_INDEX] = 0;
            Log.info(TAG, "normal jpeg with device setting description tag");
        } else {
            exifList[POST_DATA_INDEX] |= 0x1;
            Log.info(TAG, "post jpeg with device setting description tag");
        }
    }

    /**
     * offset points at the segment's length field, so the identifier starts at offset + 2 and the
     * two padding bytes at offset + 6 must both be zero. Only a marker of MARKER_VALUE_225
     * qualifies.
     */
    private static boolean isApp1Exif(byte[] jpeg, int offset, int fieldLength, int second) {
        // APP1 marker, "Exif" identifier code and two zero padding bytes
        boolean isMatchApp1ExifCode = pack(jpeg, offset + LENGTH_OFFSET_2, LENGTH_OFFSET_4, false) == PACK_APP_VALUE;
        final boolean isMatchApp1 = second == MARKER_VALUE_225;
        final boolean isMatchApp1ExifLen = fieldLength >= EXIF_COUNT_8;
        return isMatchApp1 && isMatchApp1ExifLen && isMatchApp1ExifCode
                && pack(jpeg, offset + LENGTH_OFFSET_8 - POST_DATA_INDEX, POST_DATA_INDEX, false) == 0;
    }

    /**
     * Returns false and logs when the class named here cannot be found. updateMakerNoteInfo checks
     * this first, then loads a different class by reflection.
     */
    public static boolean isHwMnoteInterfaceAvailable() {
        boolean isAvailable = true;
        try {
            Class.forName("android.media.hwmnote.HwMnoteInterfaceUtils");
        } catch (ClassNotFoundException e) {
            isAvailable = false;
            Log.error(TAG, "ClassNotFoundException" + CameraUtil.getExceptionMessage(e));
        }
        return isAvailable;
    }

    /**
     * fieldLength includes its own two bytes, so anything under 2 is rejected, and the segment
     * must end within the array.
     */
    private static boolean isInvalidLength(byte[] jpeg, int offset, int fieldLength) {
        return fieldLength < 2 || offset + fieldLength > jpeg.length;
    }

    /**
     * Only a present byte equal to 1 means supported. Null characteristics or a missing key both
     * give false.
     */
    public static boolean isMarketingNameExifShowSupported() {
        SilentCameraCharacteristics silentCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (silentCameraCharacteristics == null) {
            Log.debug(TAG, "isMarketingNameExifShowSupported, characteristics is null");
            return false;
        }

        Byte isMarketingNameExifShowSupported = silentCameraCharacteristics.get(CameraCapabilityKeys.marketingNameExifShowSupported);
        if (isMarketingNameExifShowSupported != null) {
            boolean isSupport = isMarketingNameExifShowSupported.byteValue() == 1;
            Log.info(TAG, "marketingNameExifShowSupported: " + isSupport);
            return isSupport;
        } else {
            Log.debug(TAG, "marketingNameExifShowSupported is null");
            return false;
        }
    }

    /**
     * True only when the image description tag exists and contains "burst", matched
     * case-sensitively.
     */
    public static boolean isPostBurstPicture(byte[] jpeg) {
        if (jpeg == null) {
            return false;
        }

        Exif exif = Exif.getExif(jpeg);
        String imageDescription = exif.getTagStringValue(ExifInterface.TAG_IMAGE_DESCRIPTION);
        ZoomTypeAdapter.logConcatenated("Check Post Burst Exif Image Description is ", imageDescription, TAG);

        return imageDescription != null && imageDescription.contains("burst");
    }

    /**
     * Does nothing for an empty path, or on R and above when no output stream opens for uriIn.
     * Below R a null stream is allowed, because writing goes to outputPath.
     */
    public static void mirrorJpeg(final String outputPath, final Uri uriIn, final ContentResolver resolver) {
        if (TextUtils.isEmpty(outputPath)) {
            return;
        }

        OutputStream outputStream = MediaStoreUtil.picUri2OutputStream(resolver, uriIn, "w");
        if (VERSION_R && outputStream == null) {
            return;
        }

        Bitmap bitmap = decodeFile(outputPath, outputStream, VERSION_R);

        Bitmap bitmapAfterMirrorFilter = rotateAndMirror(bitmap);
        // Getting the same object back counts as failure and nothing is written. A new bitmap is
        // written together with the EXIF read from uriIn.
        if (bitmapAfterMirrorFilter != bitmap) {
            writeExif(outputPath, uriIn, resolver, bitmapAfterMirrorFilter, outputStream);
        } else {
            Log.error(TAG, "mirrorJpeg failed, bitmap not mirrored.");
        }
    }

    /**
     * Reads length bytes as an unsigned number, most significant first. For little-endian data it
     * starts at the last byte and walks backwards, so bytes 12 34 give 0x1234 big-endian and
     * 0x3412 little-endian.
     */
    private static int pack(byte[] bytes, int offset, int length, boolean isLittleEndian) {
        int step = 1;
        int resultValue = 0;
        int tempLength = length;
        int tempOffset = offset;
        if (isLittleEndian) {
            tempOffset += length - 1;
            step = -1;
        }

        while (tempLength-- > 0) {
            resultValue = (resultValue << 8) | (bytes[tempOffset] & PREFIX_16_BITS);
            tempOffset += step;
        }

        return resultValue;
    }

    /**
     * @param jpegDirectory the starting position
     */
    private static boolean processExifIfd(byte[] jpeg, int jpegDirectory, int offsetToIfd,
                                          boolean isLittleEndian, int[] exifList) {
        // Parses one directory of 12-byte entries, storing values into exifList and recursing into
        // sub-directories. Returns false on a bad size, format code or link. jpegDirectory is
        // absolute in the array, while offsetToIfd is the TIFF base that stored offsets are added
        // to.
        boolean isParseSuccess = true;
        int directory = jpegDirectory;
        int numberOfTags = pack(jpeg, directory, LENGTH_OFFSET_2, isLittleEndian);
        directory += LENGTH_OFFSET_2;

        // Rejects a directory whose declared entries would run past the end of the array.
        if ((numberOfTags * LENGTH_OFFSET_12) + directory > jpeg.length) {
            isParseSuccess = false;
            Log.verbose(TAG, "Illegally sized directory");
            return isParseSuccess;
        }

        for (int i = 0; i < numberOfTags; i++) {
            int tagId = pack(jpeg, directory, LENGTH_OFFSET_2, isLittleEndian);
            int offset = directory;
            int formatCode = pack(jpeg, offset + LENGTH_OFFSET_2, LENGTH_OFFSET_2, isLittleEndian);
            int numOfElements = pack(jpeg, offset + LENGTH_OFFSET_4, LENGTH_OFFSET_4, isLittleEndian);
            // Format codes 13 and up stop the loop; code 0 passes with a size of 0.
            if (formatCode - 1 >= NUM_FORMATS) {
                isParseSuccess = false;
                Log.verbose(TAG, "Illegal format code in EXIF dir");
                break;
            }
            // For example, format 3 with one element gives 2 bytes and format 4 with one element
            // gives 4 bytes; either fits inside the 4-byte value field that pack reads at offset.
            int lengthOfData = numOfElements * BYTES_PER_FORMAT[formatCode];
            offset += LENGTH_OFFSET_8;
            switch (tagId) {
                case EXIF_TAG_IMAGE_WIDTH:
                    exifList[0] = pack(jpeg, offset, lengthOfData, isLittleEndian);
                    break;
                case EXIF_TAG_IMAGE_HEIGHT:
                    exifList[1] = pack(jpeg, offset, lengthOfData, isLittleEndian);
                    break;
                case EXIF_TAG_DEVICE_SETTING_DESCRIPTION:
                    handleSettingDescription(jpeg, offset, isLittleEndian, exifList);
                    break;
                case EXIF_TAG_IMAGE_DESCRIPTION:
                    ExifInfo exif = new ExifInfo(jpeg, offset, isLittleEndian);
                    handleImageDescription(exif, offsetToIfd, exifList, lengthOfData);
                    break;
                default:
                    break;
            }
            // Sub-directory links hold a base-relative offset. The target must lie between the
            // base and the end of the array, and it is parsed with the same base and exifList.
            if (tagId == TAG_EXIF_OFFSET || tagId == TAG_INTEROP_OFFSET) {
                int subDirOffset = offsetToIfd + pack(jpeg, offset, LENGTH_OFFSET_4, isLittleEndian);
                if (subDirOffset < offsetToIfd || subDirOffset > jpeg.length) {
                    isParseSuccess = false;
                    Log.verbose(TAG, "Illegal subdirectory link");
                    break;
                }
                offset += LENGTH_OFFSET_4;
                processExifIfd(jpeg, subDirOffset, offsetToIfd, isLittleEndian, exifList);
            } else {
                offset += LENGTH_OFFSET_4;
            }
            // offset has moved past all 12 bytes of the entry, so directory now points at the next
            // entry.
            directory = offset;
        }

        return isParseSuccess;
    }

    /**
     * Wraps BitmapUtil.rotateAndMirror with rotation 0 and the flag true in a timing log.
     * mirrorJpeg compares the result by identity.
     */
    private static Bitmap rotateAndMirror(Bitmap frontBitmap) {
        Log performance = Log.begin(TAG, "rotateAndMirror");
        Bitmap bitmap = BitmapUtil.rotateAndMirror(frontBitmap, 0, true);
        performance.end();
        return bitmap;
    }

    /**
     * Loads the platform maker-note helper by reflection, feeds it exif's existing maker-note
     * bytes, sets the capture-mode and front-camera tags from hwMnoteInfo, and stores the
     * serialized result as TAG_MAKER_NOTE. Does nothing for null arguments or when the probe
     * fails. Each reflection failure is logged, and exif is left unchanged because setTag is the
     * last step.
     */
    @SuppressFBWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
    public static void updateMakerNoteInfo(HwMnoteInfo hwMnoteInfo, ExifInterface exif) {
        if (hwMnoteInfo == null || exif == null) {
            return;
        }

        try {
            if (!isHwMnoteInterfaceAvailable()) {
                return;
            }

            Class<?> instance = Class.forName("com.huawei.android.media.hwmnote.HwMnoteInterfaceEx");

            Object object = instance.newInstance();

            Method readHwMnote = instance.getMethod("readHwMnote", byte[].class);

            Method setTagValue = instance.getMethod("setTagValue", int.class, Object.class);

            Method getHwMnote = instance.getMethod("getHwMnote");

            Field hwMnoteCaptureMode = instance.getField("HW_MNOTE_TAG_CAPTURE_MODE");

            Field hwMnoteFrontCamera = instance.getField("HW_MNOTE_TAG_FRONT_CAMERA");

            // Existing maker-note bytes are loaded first, so the two tags are added to them rather
            // than starting from an empty note.
            byte[] hwMnoteData = exif.getHwMnote();
            if (hwMnoteData != null && hwMnoteData.length > 0) {
                readHwMnote.invoke(object, hwMnoteData);
            }

            // The tag ids are read from public int fields of the loaded class, with the Class
            // object passed as the receiver.
            setTagValue.invoke(object, hwMnoteCaptureMode.getInt(instance), hwMnoteInfo.getCaptureMode());
            setTagValue.invoke(object, hwMnoteFrontCamera.getInt(instance), hwMnoteInfo.getIsFrontCamera());

            Object updateHwMnoteData = getHwMnote.invoke(object);
            // Only a byte[] result replaces the maker note.
            if (updateHwMnoteData instanceof byte[]) {
                byte[] hwMnoteDataAfterUpdate = (byte[]) updateHwMnoteData;
                if (hwMnoteDataAfterUpdate != null) {
                    exif.setTag(exif.buildTag(ExifInterface.TAG_MAKER_NOTE, hwMnoteDataAfterUpdate));
                }
            }

        } catch (ClassNotFoundException e) {
            Log.error(TAG, "ClassNotFoundException" + CameraUtil.getExceptionMessage(e));
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "NoSuchMethodException" + CameraUtil.getExceptionMessage(e));
        } catch (IllegalAccessException e) {
            Log.error(TAG, "IllegalAccessException" + CameraUtil.getExceptionMessage(e));
        } catch (InstantiationException e) {
            Log.error(TAG, "InstantiationException" + CameraUtil.getExceptionMessage(e));
        } catch (NoSuchFieldException e) {
            Log.error(TAG, "NoSuchFieldException" + CameraUtil.getExceptionMessage(e));
        } catch (InvocationTargetException e) {
            Log.error(TAG, "InvocationTargetException" + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Copies EXIF from uriIn onto the mirrored bitmap, drops the thumbnail and resets orientation
     * to 1. It writes to the stream on R and above and to outputPath below R. Exceptions are
     * logged.
     */
    private static void writeExif(final String outputPath, final Uri uriIn, ContentResolver resolver,
                                  Bitmap bitmapMirror, OutputStream outputStream) {
        Log performance = Log.begin(TAG, "writeExif");
        try {
            ExifInterface mirrorExif = new ExifInterface();
            mirrorExif.readExif(resolver, uriIn);
            mirrorExif.removeCompressedThumbnail();
            mirrorExif.setTagValue(ExifInterface.TAG_ORIENTATION, (short) 1);
            if (VERSION_R) {
                mirrorExif.writeExif(bitmapMirror, outputStream);
            } else {
                mirrorExif.writeExif(bitmapMirror, outputPath);
            }
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "IllegalArgumentException. ", e);
        } catch (Exception e) {
            Log.error(TAG, "mirrorJpeg write exif failed " + CameraUtil.getExceptionMessage(e));
        } finally {
            // The stream opened by mirrorJpeg is closed here whether or not writing succeeded.
            FileUtil.closeSilently(outputStream);
        }
        performance.end();
    }

    /**
     * Bundles the image bytes, an entry's value-field offset and the byte order, so processExifIfd
     * can pass them to handleImageDescription as one argument.
     */
    private static class ExifInfo {
        private byte[] jpeg;

        private int offset;

        private boolean isLittleEndian;

        ExifInfo(byte[] jpeg, int offset, boolean isLittleEndian) {
            this.jpeg = jpeg;
            this.offset = offset;
            this.isLittleEndian = isLittleEndian;
        }

        public byte[] getJpeg() {
            return jpeg;
        }

        public int getOffset() {
            return offset;
        }

        public boolean isLittleEndian() {
            return isLittleEndian;
        }
    }
}
