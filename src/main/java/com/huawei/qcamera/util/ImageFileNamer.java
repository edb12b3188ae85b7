/*
 * Builds JPEG base names from capture timestamps as IMG_yyyyMMdd_HHmmss, using one shared namer
 * created on first use under FILE_NAME_LOCKS. Names in the same second get a counter suffix: the
 * first has none, the next gets _1, then _2, and a timestamp in another second resets the counter.
 */
package com.huawei.qcamera.util;

import app.common.log.helper.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ImageFileNamer {
    private static final int MILL_SECOND_FACTOR = 1000;
    private static final String IMAGE_NAME_FORMAT = "'IMG'_yyyyMMdd_HHmmss";
    private static TimestampNamer sImageFileNamer;
    private static final byte[] FILE_NAME_LOCKS = new byte[0];
    /**
     * {@link ImageFileNamer} constructor
     */
    private ImageFileNamer() {

    }

    /**
     * create file name util
     * @param timeStamp system time
     * @return file name (normal format) not include ".jpg"
     */
    public static String createJpegName(long timeStamp) {
        synchronized (FILE_NAME_LOCKS) {
            if (sImageFileNamer == null) {
                sImageFileNamer = new TimestampNamer(IMAGE_NAME_FORMAT);
            }
            return sImageFileNamer.formatName(timeStamp);
        }
    }

    private static class TimestampNamer {
        private final SimpleDateFormat dateFormat;
        private long lastTimeMillis;
        private int sequence;

        TimestampNamer(String dateFormat) {
            // Locale.ENGLISH keeps the digits ASCII whatever the device language; the quoted 'IMG'
            // is emitted literally.
            this.dateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        }

        public String formatName(long timestamp) {
            String result;
            Date date = new Date(timestamp);
            // The default time zone is read again on each call, so a zone change applies to the
            // next name.
            this.dateFormat.setTimeZone(TimeZone.getDefault());
            synchronized (this.dateFormat) {
                result = this.dateFormat.format(date);
            }
            // Whole seconds are compared, and lastTimeMillis keeps the first timestamp of the
            // current second. For example, 5,200 and 5,900 both give 5, so the second call gets
            // _1.
            if (timestamp / MILL_SECOND_FACTOR == this.lastTimeMillis / MILL_SECOND_FACTOR) {
                this.sequence++;
                result = LogHelper.joinMessage(result,"_").append(this.sequence).toString();
            } else {
                this.lastTimeMillis = timestamp;
                this.sequence = 0;
            }
            return result;
        }
    }
}
