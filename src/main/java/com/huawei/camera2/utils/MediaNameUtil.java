/*
 * Builds names for captured photos and videos from their capture time, formatted with one date
 * pattern in the device's default time zone, and maps recorder output formats to file extensions
 * and MIME types. Photo names go through one shared namer that is created lazily and used only
 * under a lock. The namer remembers the last time stamp, so names asked for within the same second
 * get a growing counter appended, and JPEG and raw images keep separate counters. Video names are
 * formatted fresh on each call, can be shifted one second later, and get a slow-motion prefix for
 * any speed mode other than normal.
 */
package com.huawei.camera2.utils;

import android.media.MediaRecorder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MediaNameUtil {
    public static final String VIDEO_PREFIX = "";
    public static final String IMAGE_PREFIX = "";
    public static final int VIDEO_MODE_NORMAL = 0;
    public static final int VIDEO_MODE_SLOW = 1;
    public static final int VIDEO_MODE_SUPER_SLOW = 2;
    private static final String MEDIA_FILE_DATE_FORMAT = "";
    private static final String OUTPUT_VIDEO_MP4 = "";
    private static final String OUTPUT_VIDEO_3GPP = "";
    private static final String FORMAT_MP4 = "";
    private static final String FORMAT_3GP = "";
    private static final String SLOW_MOTION_VIDEO_PREFIX = "";
    private static final String VIDEO_NAME_FORMAT = "";
    private static final String IMAGE_NAME_FORMAT = "";
    private static final String SUFFIX_FORMAT_MP4 = "";
    private static final String SUFFIX_FORMAT_3GP = "";
    /**
     * Zero-length array used only as a monitor, guarding both the creation and every use of
     * sImageFileNamer.
     */
    private static final byte[] FILE_NAMER_LOCK = new byte[0];
    /**
     * Created on the first photo-name request and then kept, so the same-second counters carry
     * over from call to call.
     */
    private static ImageFileNamer sImageFileNamer;

    private MediaNameUtil() {
    }

    /**
     * Not synchronized on its own: the counter fields rely on callers holding FILE_NAMER_LOCK.
     * Both generateName variants share one formatter but keep their own last time stamp and
     * counter, so a JPEG and a raw image taken in the same second each count from zero.
     */
    private static class ImageFileNamer {
        private final SimpleDateFormat mFormat;

        private long mLastDate;

        private int mSameSecondCount;

        private long mLastDateRaw;

        private int mSameSecondCountRaw;

        ImageFileNamer(String format) {
            mFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        }

        public String generateName(long dateTaken) {
            Date date = new Date(dateTaken);
            String result;
            // SimpleDateFormat is not thread-safe, so formatting is serialized on it. The time
            // zone is set again on each call so that a change of the device zone is picked up.
            synchronized (mFormat) {
                mFormat.setTimeZone(TimeZone.getDefault());
                result = mFormat.format(date);
            }
            // 同一秒内多次生成时追加序号
            if (dateTaken / 1000 == mLastDate / 1000) {
                mSameSecondCount++;
                result += "" + mSameSecondCount;
            } else {
                mLastDate = dateTaken;
                mSameSecondCount = 0;
            }
            return result;
        }

        public String generateName(long dateTaken, String suffixFormat) {
            Date date = new Date(dateTaken);
            String result;
            synchronized (mFormat) {
                mFormat.setTimeZone(TimeZone.getDefault());
                result = mFormat.format(date);
            }

            // Same scheme as the JPEG variant, using the raw-only last time stamp and counter.
            if (dateTaken / 1000 == mLastDateRaw / 1000) {
                mSameSecondCountRaw++;
                result += "" + mSameSecondCountRaw;
            } else {
                mLastDateRaw = dateTaken;
                mSameSecondCountRaw = 0;
            }

            return result;
        }
    }

    /**
     * 设置媒体文件后缀名
     *
     * @param outputFileFormat 视频文件格式
     * @return 文件后缀名
     */
    public static String convertOutputFormatToFileExt(int outputFileFormat) {
        // When the configured video format matches one of the checked values, it decides the
        // extension whatever outputFileFormat is. Otherwise MPEG_4 maps to MP4 and any other
        // format to 3GPP.
        String videoFormat = CustomConfigurationUtilHelper.getVideoFormat();
        if (videoFormat.equals("")) {
            return OUTPUT_VIDEO_MP4;
        } else if (videoFormat.equals("")) {
            return OUTPUT_VIDEO_3GPP;
        }
        return outputFileFormat == MediaRecorder.OutputFormat.MPEG_4 ? OUTPUT_VIDEO_MP4 : OUTPUT_VIDEO_3GPP;
    }

    public static String convertOutputFormatToMimeType(int outputFileFormat) {
        // Any format other than MPEG_4 yields the 3GP MIME type.
        return outputFileFormat == MediaRecorder.OutputFormat.MPEG_4 ? FORMAT_MP4 : FORMAT_3GP;
    }

    public static String convertOutputFormatToMimeType(String format) {
        // The default runs the other way here: only an exact match of FORMAT_3GP yields 3GP, and
        // null or any other string yields MP4.
        return FORMAT_3GP.equals(format) ? FORMAT_3GP : FORMAT_MP4;
    }

    public static String createJpegName(long dateTaken) {
        // The lock covers both creation and naming, so concurrent captures cannot interleave
        // updates to the counters.
        synchronized (FILE_NAMER_LOCK) {
            if (sImageFileNamer == null) {
                sImageFileNamer = new ImageFileNamer(MEDIA_FILE_DATE_FORMAT);
            }
            return sImageFileNamer.generateName(dateTaken);
        }
    }

    public static String createRawImageName(long dateTaken, String prefixFormat) {
        synchronized (FILE_NAMER_LOCK) {
            if (sImageFileNamer == null) {
                sImageFileNamer = new ImageFileNamer(MEDIA_FILE_DATE_FORMAT);
            }
            return sImageFileNamer.generateName(dateTaken, prefixFormat);
        }
    }

    /**
     * No counter is appended here, so two videos started in the same second get equal names. A new
     * formatter is built on each call, so no lock is needed.
     */
    public static String createVideoName(long dateTaken, int speedMode) {
        Date date = new Date(dateTaken);
        DateFormat dateFormat = new SimpleDateFormat(MEDIA_FILE_DATE_FORMAT, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getDefault());
        String result = dateFormat.format(date);
        if (speedMode != VIDEO_MODE_NORMAL) {
            result = SLOW_MOTION_VIDEO_PREFIX + result;
        }
        return result;
    }

    public static String createVideoNameDelayOneSeconds(long dateTaken, int speedMode) {
        Date date = new Date(dateTaken);
        // Formats a time 1000 ms later, so a start at 10:15:30.400 is named as 10:15:31.
        date.setTime(date.getTime() + 1000L);
        DateFormat dateFormat = new SimpleDateFormat(MEDIA_FILE_DATE_FORMAT, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getDefault());
        String result = dateFormat.format(date);
        if (speedMode != VIDEO_MODE_NORMAL) {
            result = SLOW_MOTION_VIDEO_PREFIX + result;
        }
        return result;
    }
}
