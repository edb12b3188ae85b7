/*
 * Builds timestamp names for photos and videos in the default time zone, and maps a video format
 * to a file extension and a MIME type. Photo names go through one shared ImageFileNamer, guarded
 * by fileNamerLock because making a name updates the namer's last-date state. Video names use a
 * new formatter on each call and get no duplicate suffix.
 */
package com.huawei.camera.util;

import android.media.MediaRecorder;

import com.huawei.camera.model.parameter.RecorderParameter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MediaNameUtil {
    private static ImageFileNamer sImageFileNamer;

    private static byte[] fileNamerLock = new byte[0];

    /**
     * The namer is created lazily inside the lock, so concurrent first calls still build only one
     * instance.
     */
    public static String createJpegName(long dateTaken) {
        synchronized (fileNamerLock) {
            if (sImageFileNamer == null) {
                sImageFileNamer = new ImageFileNamer("'IMG'_yyyyMMdd_HHmmss");
            }
            return sImageFileNamer.generateName(dateTaken);
        }
    }

    public static String createVideoName(long dateTaken) {
        return createVideoName(dateTaken, RecorderParameter.RecorderMode.NORMAL);
    }

    public static String createVideoName(long dateTaken, RecorderParameter.RecorderMode mode) {
        Date date = new Date(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss",Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getDefault());
        String videoName = dateFormat.format(date);
        if (RecorderParameter.RecorderMode.SLOW_MOTION == mode) {
            videoName = "SL_MO_" + videoName;
        }
        return videoName;
    }

    private static class ImageFileNamer {
        private SimpleDateFormat mFormat;

        // The date (in milliseconds) used to generate the last name.
        private long mLastDate;

        // Number of names generated for the same second.
        private int mSameSecondCount;

        public ImageFileNamer(String format) {
            mFormat = new SimpleDateFormat(format,Locale.ENGLISH);
        }

        /**
         * mLastDate moves only when a new second starts, so the count keeps rising within one
         * second. For example, times 12:00:00.100, 12:00:00.900 and 12:00:01.000 give names ending
         * _120000, _120000_1 and _120001.
         */
        public String generateName(long dateTaken) {
            Date date = new Date(dateTaken);
            mFormat.setTimeZone(TimeZone.getDefault());
            String result = mFormat.format(date);

            // If the last name was generated for the same second,
            // we append _1, _2, etc to the name.
            if (dateTaken / 1000 == mLastDate / 1000) {
                mSameSecondCount++;
                result += "_" + mSameSecondCount;
            } else {
                mLastDate = dateTaken;
                mSameSecondCount = 0;
            }

            return result;
        }
    }

    /**
     * A configured format of "3gp" or "mp4" overrides the recorder's output format. Only when
     * neither is configured does MPEG_4 give ".mp4"; every other case falls back to ".3gp".
     */
    public static String convertOutputFormatToFileExt(int outputFileFormat) {
        String video3gp = CustomConfigurationUtil.getVideoFormat();

        if (video3gp.equals("3gp")) {
            return ".3gp";
        } else if (video3gp.equals("mp4")) {
            return ".mp4";
        } else if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return ".mp4";
        }

        return ".3gp";
    }

    /**
     * Takes an extension such as convertOutputFormatToFileExt returns; any value other than ".mp4"
     * maps to 3GPP.
     */
    public static String convertOutputFormatToMimeType(String outputFileFormat) {
        if (outputFileFormat.equals(".mp4")) {
            return "video/mp4";
        }

        return "video/3gpp";
    }

    public static String convertOutputFormatToMimeType(int outputFileFormat) {
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return "video/mp4";
        }

        return "video/3gpp";
    }
}
