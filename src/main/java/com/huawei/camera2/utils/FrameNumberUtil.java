/*
 * Pairs each quick thumbnail with its full JPEG by frame number. A thumbnail buffer holds a
 * 16-byte head, then 4 bytes per pixel of image data, then a 4-byte little-endian frame number,
 * and optionally a UTF-8 file name; decodeFrameNumber and getThumbnailFileName read those trailing
 * fields. Off the platform branch chosen by CustomConfigurationUtil, processJpegFrameNum and
 * processThumbnailFrameNum both pass frame numbers to checkFrameNumInList. That method keeps a
 * shared bounded list: the first arrival of a number is recorded and the second arrival removes
 * it, so a thumbnail counts as matched only when its JPEG came first. The file-name helpers parse
 * a frame number and a title out of names starting with "IMG_".
 */
package com.huawei.camera2.utils;

import android.text.TextUtils;
import android.util.Size;

import androidx.activity.result.MessageLog;

import com.huawei.camera.controller.FeatureConflictUtil;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Frame number util
 */
public class FrameNumberUtil {
    /**
     * Returned by decodeFrameNumber when the buffer fails the quick-thumbnail check; other
     * malformed buffers yield ERROR_CODE instead. Both values are negative, so
     * processThumbnailFrameNum treats either one as unmatched.
     */
    public static final int INVALID_FRAME_NUM = -1000;
    /**
     * Upper bound in bytes on the trailing file name; longer names make getThumbnailFileName
     * return an empty string.
     */
    public static final int LIMIT_FILE_NAME_SIZE = 100;
    public static final int FRAME_NUM_VIDEO = -1;
    private static final String TAG = FrameNumberUtil.class.getSimpleName();

    private static final int DATA_OFFSET_2 = 2;
    private static final int DATA_OFFSET_3 = 3;
    private static final int DATA_OFFSET_4 = 4;

    private static final int OFFSET_BYTE_8 = 8;
    private static final int OFFSET_BYTE_16 = 16;
    private static final int OFFSET_BYTE_24 = 24;

    /**
     * Bytes before the pixel data; a buffer no longer than this is treated as holding no data.
     */
    private static final int QUICK_THUMBNAIL_HEAD_LENGTH = 16;
    /**
     * Width of the little-endian frame number stored right after the pixel data.
     */
    private static final int FRAMENUM_DATA_LENGTH = 4;
    /**
     * Cap on frame numbers waiting for their partner; adding past it drops the oldest entries
     * first.
     */
    private static final int MAX_FRAMENUM_LIST_LENGTH = 20;
    private static final int ERROR_CODE = -1;
    /**
     * Operation codes passed to updateFrameNumList.
     */
    private static final int ADD = 0;
    private static final int REMOVE = 1;

    /**
     * Frame numbers seen once but not yet paired. The list is shared by all callers and only
     * changed inside synchronized class methods.
     */
    private static List<Integer> frameNumList = new CopyOnWriteArrayList<Integer>();
    /**
     * frame number util's constructor
     */
    private FrameNumberUtil() {
    }

    /**
     * decode thumbnail data to frame number integer
     *
     * @param quickViewThumbnail thumbnail data
     * @return frame number
     */
    public static int decodeFrameNumber(byte[] quickViewThumbnail) {
        if (!QuickThumbnailUtil.isQuickThumbnail(quickViewThumbnail)) {
            Log.error(TAG, "decodeFrameNumber,data is not quick thumbnail");
            return INVALID_FRAME_NUM;
        }

        Size thumbnailSize = QuickThumbnailUtil.getThumbnailSize(quickViewThumbnail);
        boolean isThumbnailSizeNotNull = quickViewThumbnail != null && quickViewThumbnail.length > QUICK_THUMBNAIL_HEAD_LENGTH;
        if (thumbnailSize != null && isThumbnailSizeNotNull) {
            int thumbnailAndHeadSize = getQuickThumbnailHeadAndDataLength(thumbnailSize);
            // A buffer longer than head, pixels and frame number has a file name after them, and
            // the frame number sits right after the pixel data. Example: a 2x2 thumbnail gives
            // 2*2*4+16 = 32, so bytes 32..35 hold the number, and bytes 0x05,0x01,0x00,0x00 decode
            // to 5 + 1*256 = 261.
            if (quickViewThumbnail.length > thumbnailAndHeadSize + FRAMENUM_DATA_LENGTH) {
                int frameNum =
                        (Util.byteToUnsigned(quickViewThumbnail[thumbnailAndHeadSize + DATA_OFFSET_3]) << OFFSET_BYTE_24)
                        + (Util.byteToUnsigned(quickViewThumbnail[thumbnailAndHeadSize + DATA_OFFSET_2]) << OFFSET_BYTE_16)
                        + (Util.byteToUnsigned(quickViewThumbnail[thumbnailAndHeadSize + 1]) << OFFSET_BYTE_8)
                        + Util.byteToUnsigned(quickViewThumbnail[thumbnailAndHeadSize]);
                FeatureConflictUtil.appendAndDebugLog(
                        new StringBuilder("thumbnail should match jpeg,Thumbnail frameNumber=")
                        , frameNum, TAG);
                return frameNum;
            } else if (quickViewThumbnail.length == thumbnailAndHeadSize + FRAMENUM_DATA_LENGTH) {
                int frameNum =
                        (Util.byteToUnsigned(quickViewThumbnail[quickViewThumbnail.length - 1]) << OFFSET_BYTE_24)
                        + (Util.byteToUnsigned(quickViewThumbnail[quickViewThumbnail.length - DATA_OFFSET_2]) << OFFSET_BYTE_16)
                        + (Util.byteToUnsigned(quickViewThumbnail[quickViewThumbnail.length - DATA_OFFSET_3]) << OFFSET_BYTE_8)
                        + Util.byteToUnsigned(quickViewThumbnail[quickViewThumbnail.length - DATA_OFFSET_4]);
                FeatureConflictUtil.appendAndDebugLog(new StringBuilder("Thumbnail framenumber="), frameNum, TAG);
                return frameNum;
            } else {
                // The buffer is too short to hold a frame number.
                Log.debug(TAG, "data.length < headAndDataSize + FRAMENUM_DATA_LENGTH");
                return ERROR_CODE;
            }
        }
        return ERROR_CODE;
    }

    /**
     * get the total length of thumbnail
     *
     * @param thumbnailSize Size
     * @return int
     */
    public static int getQuickThumbnailHeadAndDataLength(Size thumbnailSize) {
        // A null size counts as zero length; callers in this class check for null before calling.
        if (thumbnailSize == null) {
            return 0;
        }
        // 4 bytes per pixel plus the 16-byte head
        return (thumbnailSize.getWidth() * thumbnailSize.getHeight() * 4) + 16;
    }

    /**
     * get frame num from file
     *
     * @param fileName thumbnail's file name
     * @return file num
     */
    public static int getFrameNum(String fileName) {
        // An empty name, an all-digit name, a name without the IMG_ prefix, or a non-numeric last
        // segment yields 0. Example: "IMG_A_123" gives 123, while "IMG_A_12b" gives 0.
        int frameNum = 0;
        if (TextUtils.isEmpty(fileName)) {
            return frameNum;
        }

        if (TextUtils.isDigitsOnly(fileName)) {
            return frameNum;
        }

        if (!fileName.startsWith("IMG_")) {
            return frameNum;
        }

        int index = fileName.lastIndexOf('_');
        if (index == -1) {
            return frameNum;
        }

        String frameNumStr = fileName.substring(index + 1);
        Log.info(TAG, "frameNumStr is " + frameNumStr);

        if (!TextUtils.isEmpty(frameNumStr) && TextUtils.isDigitsOnly(frameNumStr)) {
            frameNum = SecurityUtil.parseInt(frameNumStr);
        }
        return frameNum;
    }

    /**
     * get thumbnail's file title
     *
     * @param fileName thumbnail's file name
     * @return file title
     */
    public static String getQuickThumbnailFileTitle(String fileName) {
        // Drops the last underscore segment, and drops one more when TwoPicturesUtil flags the
        // remainder as a two-picture photo. Example: "IMG_A_B_7" gives "IMG_A_B", or "IMG_A" when
        // flagged.
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        if (TextUtils.isDigitsOnly(fileName)) {
            return "";
        }

        if (!fileName.startsWith("IMG_")) {
            return "";
        }

        String fileNameStr = subLastUnderlineString(fileName);
        String title = TwoPicturesUtil.isTwoPicturePhoto(fileNameStr)
            ? subLastUnderlineString(fileNameStr) : fileNameStr;
        return title;
    }

    /**
     * get jpeg frame num
     *
     * @param frameNum current frame number
     * @param path jpeg absolute path;
     */
    public static void processJpegFrameNum(int frameNum, String path) {
        // On this platform branch matching goes by path through PathMatchUtil, and the frame
        // number is ignored.
        if (CustomConfigurationUtil.isQualcommPlatform()) {
            PathMatchUtil.processJpegPath(path);
        } else if (frameNum > 0) {
            Log.debug(TAG, "JPEG frame number=" + frameNum);
            if (FrameNumberUtil.checkFrameNumInList(frameNum) == 0) {
                Log.debug(TAG, "new picture jpeg arrived, no thumnail exists");
            }
        }
    }

    /**
     * process thumbnail frame num
     *
     * @param bytes thumbnail data
     * @param path thumbnail path
     * @return If the thumbnail was found successfully, return true
     */
    public static boolean processThumbnailFrameNum(byte[] bytes, String path) {
        if (CustomConfigurationUtil.isQualcommPlatform()){
            return PathMatchUtil.processThumbnailPath(path);
        } else {
            //show thumbnail only if matched frameid is found
            int thumbnailFrameNum = decodeFrameNumber(bytes);
            return 0 <= thumbnailFrameNum && checkFrameNumInList(thumbnailFrameNum) != 0;
        }
    }

    /**
     * get quick thumbnail file name
     *
     * @param bytes thumbnail data
     * @return file name
     */
    public static String getThumbnailFileName(byte[] bytes) {
        // Reads the optional UTF-8 file name after the frame number. Example: a 2x2 thumbnail (32
        // bytes of head and pixels) with a total length of 56 leaves 56-32-4 = 20 name bytes. An
        // exact-length buffer, or a name over 100 bytes, yields an empty string.
        Size thumbnailSize = QuickThumbnailUtil.getThumbnailSize(bytes);
        boolean ifThumbnailHasData = bytes != null && bytes.length > QUICK_THUMBNAIL_HEAD_LENGTH;
        if (thumbnailSize != null && ifThumbnailHasData) {
            int thumbnailAndHeadSize = getQuickThumbnailHeadAndDataLength(thumbnailSize);
            if (bytes.length > thumbnailAndHeadSize + FRAMENUM_DATA_LENGTH) {
                Log.debug(TAG, "thumbnail should match jpeg");
                int fileNameSize = bytes.length - thumbnailAndHeadSize - FRAMENUM_DATA_LENGTH;
                if (fileNameSize > LIMIT_FILE_NAME_SIZE) {
                    MessageLog.debugInt("fileNameSize is ", fileNameSize, TAG);
                    return "";
                }

                byte[] fileNameArray = null;
                try {
                    fileNameArray = new byte[fileNameSize];
                } catch (NegativeArraySizeException e) {
                    Log.error(TAG, "getThumbnailFileName: NegativeArraySizeException " + CameraUtil.getExceptionMessage(e));
                }
                if (null == fileNameArray) {
                    Log.error(TAG, "fileNameArray is null");
                    return "";
                }

                for (int i = 0; i < fileNameSize; i++) {
                    fileNameArray[i] = bytes[thumbnailAndHeadSize + FRAMENUM_DATA_LENGTH + i];
                }
                String quickThumbnailFileNameStr = new String(fileNameArray, Charset.forName("UTF-8"));
                Log.info(TAG, "quickThumbnailFileNameStr is " + quickThumbnailFileNameStr);
                return quickThumbnailFileNameStr;
            }
            return "";
        } else {
            return "";
        }
    }

    /**
     * Returns the text before the last underscore, or the whole string when there is none.
     */
    private static String subLastUnderlineString(String fileName) {
        int index = fileName.lastIndexOf('_');
        if (index == -1) {
            return fileName;
        }

        String result = fileName.substring(0, index);
        return result;
    }

    /**
     * Called only from checkFrameNumInList, which already holds the class lock; Java lets the same
     * thread take that lock again here.
     */
    private static synchronized void updateFrameNumList(int operaIndex, int num) {
        int index = 0;
        switch (operaIndex) {
            case ADD:
                frameNumList.add(num);
                // Trims from the front so the list keeps the 20 most recent entries; with 21
                // entries, the single oldest value is removed.
                if (frameNumList.size() > MAX_FRAMENUM_LIST_LENGTH) {
                    Log.warn(TAG, "frameNumList exceeds max length, size is " + frameNumList.size());
                    for (int i = 0, increaseLength = frameNumList.size() - MAX_FRAMENUM_LIST_LENGTH; i < increaseLength; ++i) {
                        frameNumList.remove(0);
                    }
                }
                break;
            case REMOVE:
                // Removes only the first equal value; the int passed to remove selects a position,
                // not a value.
                for (int i = 0, size = frameNumList.size(); i < size; ++i) {
                    if (num == frameNumList.get(i)) {
                        frameNumList.remove(i);
                        break;
                    }
                }
                break;
            default:
                break;
        }
        Log.debug(TAG, "frameNumList size is " + frameNumList.size());
        // Writes the whole list to the debug log after each change.
        for (int i = 0, size = frameNumList.size(); i < size; ++i) {
            Log.debug(TAG, "[" + index++ + "]" + frameNumList.get(i));
        }
    }

    /**
     * check whether the frame num has already arrived.
     *
     * If not in the list, add it to the list.
     * If in the list, remove it from the list.
     *
     * @param frameNum the target frame num.
     * @return 1 if the list included the frame num, else 0.
     */
    public static synchronized int checkFrameNumInList(int frameNum) {
        // The contains check and the following update run under one class lock, so no other caller
        // can run between the check and the change.
        if (frameNumList.contains(frameNum)) {
            updateFrameNumList(REMOVE, frameNum);
            return 1;
        } else {
            updateFrameNumList(ADD, frameNum);
            return 0;
        }
    }

    /**
     * check frame num in frameNumList.
     *
     * @param frameNum the target frame num.
     * @return true if the list includes the frame num, else return false.
     */
    public static synchronized boolean hasFrameNumInList(int frameNum) {
        // A read-only query; unlike checkFrameNumInList, it never changes the list.
        return frameNumList.contains(frameNum);
    }
}
