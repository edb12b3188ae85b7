/*
 * Appends CRC32 checksums of a saved image's name and of its JPEG bytes to one shared record file,
 * images.info, under the internal data path from StorageLocationManager. saveImageCRC creates the
 * directory and file when they are missing. It computes both checksums with getCRC32CheckSum and
 * passes them to writeChecksum, which appends one framed record at the end of the file. Failures
 * are logged, not thrown.
 */
package com.huawei.camera.util;

import com.huawei.camera.controller.StorageLocationManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class ImageChecksumUtil {

    private static final String TAG = "ImageChecksumRecorder";

    // CRC区段 图片名称CRC32区段头是 0xFF 00 00 FF
    private static final byte[] imgNameChecksumHead = {
            (byte)0xFF, 0x00, 0x00, (byte)0xFF
    };

    // CRC区段 图片名称CRC32区段尾是 0xFF 11 11 FF
    private static final byte[] imgNameChecksumTail = {
            (byte)0xFF, 0x11, 0x11, (byte)0xFF
    };

    // CRC区段 jpeg文件CRC32区段头是 0xFF 88 88 FF
    private static final byte[] jpegChecksumHead = {
            (byte)0xFF, (byte)0x88, (byte)0x88, (byte)0xFF
    };

    // CRC区段 jpeg文件CRC32区段尾是 0xFF 99 99 FF
    private static final byte[] jpegChecksumTail = {
            (byte)0xFF, (byte)0x99, (byte)0x99, (byte)0xFF
    };

    /**
     * Each call appends a 32-byte record: name head marker, 8-byte name checksum, name tail
     * marker, JPEG head marker, 8-byte JPEG checksum, JPEG tail marker, each marker being 4 bytes.
     * A null checksum, which getCRC32CheckSum returns on failure, skips the write, so no half
     * record is written.
     */
    private static void writeChecksum(String filePathName, byte[] imagesNameChecksum, byte[] jpegChecksum) {
        if (null == imagesNameChecksum || null == jpegChecksum) {
            return;
        }

        RandomAccessFile fileResource = null;
        try {
            fileResource = new RandomAccessFile(filePathName, "rw");
            long fileLength = fileResource.length();
            // Appending stops once the file is over 320000 bytes, which at 32 bytes per record is
            // about 10000 records; nothing older is removed, so later images simply get no entry.
            if (fileLength > 320000L) {
                return;
            }
            // Seeking to the current length makes the "rw" open append to the file; without it the
            // record would overwrite the file from offset 0.
            fileResource.seek(fileLength);

            fileResource.write(imgNameChecksumHead);
            fileResource.write(imagesNameChecksum);
            fileResource.write(imgNameChecksumTail);

            fileResource.write(jpegChecksumHead);
            fileResource.write(jpegChecksum);
            fileResource.write(jpegChecksumTail);
        } catch (FileNotFoundException fileE) {
            Log.e(TAG, "write error: " + fileE.getMessage());
        } catch (IOException io) {
            Log.e(TAG, "IO exception: " + io.getMessage());
        } finally {
            // This close runs on every path, including the early return at the size limit.
            try {
                if (null != fileResource) {
                    fileResource.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close error: " + e.getMessage());
            }
        }
    }

    /**
     * CRC32 gives a 32-bit value held in a long, which is written big-endian into an 8-byte array,
     * so the first four bytes are always zero: a CRC of 0x1234ABCD becomes 00 00 00 00 12 34 AB
     * CD. A null input throws inside update; the exception is logged and null is returned.
     */
    private static byte[] getCRC32CheckSum(byte[] by) {
        byte[] retVal = null;
        CRC32 crc = new CRC32();
        try {
            crc.update(by);
            long lVal = crc.getValue();
            ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
            buffer.putLong(0, lVal);
            retVal = buffer.array();
        } catch (Exception e) {
            Log.e(TAG, "exception error: " + e.getMessage());
        }

        return retVal;
    }

    /**
     * Returns 1 only when the directory or file cannot be created. Any later exception, such as a
     * null name, is logged and the method still returns 0.
     */
    public static int saveImageCRC(String imagesName, byte[] jpeg) {
        final long start = System.currentTimeMillis();
        try {
            String path = StorageLocationManager.instance().getInternalAndroidDataPath();
            String filePathName = path + File.separator + "images.info";
            if (!FileUtil.isFileAvailable(filePathName)) {
                boolean mkdirRet = FileUtil.makeAndCheckDirectory(path);
                if (false == mkdirRet) {
                    Log.e(TAG, "Can not mkdir: " + path);
                    return 1;
                }

                boolean createFileRet = FileUtil.createFile(filePathName);
                if (false == createFileRet) {
                    Log.e(TAG, "Can not create:" + filePathName);
                    return 1;
                }
            }

            byte[] jpegCheckSum = getCRC32CheckSum(jpeg);
            // The name is encoded as ISO-8859-1, so characters outside that set become '?', and
            // names that differ only in such characters get the same checksum.
            byte[] imagesNameCheckSum = getCRC32CheckSum(imagesName.getBytes("ISO-8859-1"));
            writeChecksum(filePathName, imagesNameCheckSum, jpegCheckSum);
        } catch (Exception e) {
            Log.e(TAG, "exception error: " + e.getMessage());
        }

        final long currentTime = System.currentTimeMillis();
        final long totalCostTime = currentTime - start;
        Log.d(TAG, "Finish saveImageCRC, total cost time is: " + totalCostTime);
        return 0;
    }
}
