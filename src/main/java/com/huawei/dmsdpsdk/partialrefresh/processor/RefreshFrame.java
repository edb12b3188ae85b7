/*
 * Holds one partial-refresh frame: the compression code and video size given at construction, base
 * and play timestamps, a payload length, a rect count and a list of rectangles each paired with a
 * bitmap. Both timestamp setters pass their input through convertTimeStamp, so the getters return
 * converted values. isValid checks the header fields against a total length and against
 * RefreshFrameProcessor's current base time. addRectData builds up the rectangle list, and
 * addBitMapToCache hands the bitmaps to BitmapCache once the processor has drawn or dropped the
 * frame.
 */
package com.huawei.dmsdpsdk.partialrefresh.processor;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.huawei.dmsdpsdk.HwLog;
import com.huawei.dmsdpsdk.partialrefresh.constant.RefreshCompressType;
import com.huawei.dmsdpsdk.partialrefresh.decoder.BitmapCache;

import java.util.ArrayList;
import java.util.List;

public class RefreshFrame {
    private static final String TAG = "RefreshFrame";
    private static final int BYTE_TO_INT_MASK = 0xff;
    private static final int BYTE_TO_INT_OFFSET1 = 1;
    private static final int BYTE_TO_INT_OFFSET2 = 2;
    private static final int BYTE_TO_INT_OFFSET3 = 3;
    private static final int BYTE_TO_INT_OFFSET4 = 4;
    /**
     * Number of bytes in the packed timestamp built by convertTimeStamp; the PTS shift and mask
     * constants below decide which timestamp bits land in which byte.
     */
    private static final int PES_TIMESTAMP_LENGTH = 5;
    private static final int PTS_CONVERT_OFFSET1 = 7;
    private static final int PTS_CONVERT_OFFSET2 = 15;
    private static final int PTS_CONVERT_OFFSET3 = 22;
    private static final int PTS_CONVERT_OFFSET4 = 30;
    private static final int PTS_CONVERT_POS1 = 0x7;
    private static final int PTS_CONVERT_POS2 = 0x7f;
    private static final int PTS_CONVERT_POS3 = 0x20;
    private static final int PTS_DECONVERT_OFFSET1 = 1;
    private static final int PTS_DECONVERT_OFFSET2 = 7;
    private static final int PTS_DECONVERT_OFFSET3 = 14;
    private static final int PTS_DECONVERT_OFFSET4 = 22;
    private static final int PTS_DECONVERT_OFFSET5 = 29;
    private static final int PTS_DECONVERT_POS1 = 0xfe;
    private static final int PTS_DECONVERT_POS2 = 0x6;
    /**
     * Multiplying by 0.09 scales into 90 kHz units, and TIMESTAMP_DEFIX_90KHZ1 /
     * TIMESTAMP_DEFIX_90KHZ2 (100 / 9) is its inverse, used to scale back.
     */
    private static final double TIMESTAMP_FIX_90_KHZ = 0.09d;
    private static final long TIMESTAMP_DEFIX_90KHZ1 = 100L;
    private static final long TIMESTAMP_DEFIX_90KHZ2 = 9L;

    /**
     * A rectangle in video coordinates and the bitmap that fills it; the processor maps the
     * rectangle through its scale matrix to get window coordinates.
     */
    static class RectData {
        Rect rect;
        Bitmap bitmap;

        RectData(Rect rect, Bitmap bitmap) {
            this.rect = rect;
            this.bitmap = bitmap;
        }

        @Override
        public String toString() {
            // Reports the bitmap's allocated byte count instead of its contents, so logging a
            // frame stays short.
            return "RectData" + "{"
                    + "rect=" + rect
                    + ", bitmapLen=" + bitmap.getAllocationByteCount()
                    + '}';
        }
    }

    private int videoWidth;
    private int videoHeight;
    private long baseTime;
    private long playTime;
    private int payloadLen;
    private int codeType;
    private int rectCount;
    private int version;
    /**
     * Filled in call order by addRectData; getRectDataList returns this same list, which the
     * processor iterates when drawing.
     */
    private List<RectData> rectDataList = new ArrayList<>();

    /**
     * Timestamps, payload length and rect count start at zero, and isValid rejects a zero payload
     * length or rect count, so the setters must run before validation.
     */
    public RefreshFrame(int ver, int codeType, int videoWidth, int videoHeight) {
        this.version = ver;
        this.codeType = codeType;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /**
     * Returns each non-null bitmap to BitmapCache; the processor calls this after assembling a
     * frame and also when it drops one, so it runs once per frame that leaves the queue.
     */
    void addBitMapToCache() {
        if (rectDataList.isEmpty()) {
            return;
        }

        for (RectData rectData : rectDataList) {
            if (null == rectData.bitmap) {
                continue;
            }
            BitmapCache.addBitMapToCache(rectData.bitmap);
        }
    }

    public void addRectData(Rect rect, Bitmap bitmap) {
        rectDataList.add(new RectData(rect, bitmap));
    }

    /**
     * additional headers -PTS (Presentation Time Stamp)
     * 5 bytes headers only
     */
    private long convertTimeStamp(long ts) {
        // Scales the timestamp, packs it into the 5-byte layout, unpacks it again, and scales it
        // back, so the result is the input rounded down onto the 90 kHz grid.
        double timeDBLValue = (double) ts;

        // scale timestamp by 0.09 (90 / 1000)
        timeDBLValue *= TIMESTAMP_FIX_90_KHZ;

        // The cast truncates toward zero: for ts 1005, 1005 * 0.09 = 90.45 becomes 90.
        long timestamp = (long) timeDBLValue;
        byte[] arr = new byte[PES_TIMESTAMP_LENGTH];
        // Byte 0 holds bits 30 to 32 shifted left by one, with 0x21 set. Bytes 2 and 4 each hold
        // seven bits shifted left by one, with the low bit set. Bytes 1 and 3 hold eight bits
        // each.
        arr[0] = (byte) ((0x21 | ((timestamp >> PTS_CONVERT_OFFSET4) & PTS_CONVERT_POS1) << PTS_DECONVERT_OFFSET1) & 0xff);
        arr[1] = (byte) ((timestamp >> PTS_CONVERT_OFFSET3) & 0xff);
        arr[2] = (byte) ((((timestamp >> PTS_CONVERT_OFFSET2) & PTS_CONVERT_POS2) << PTS_DECONVERT_OFFSET1) | 1);
        arr[BYTE_TO_INT_OFFSET3] = (byte) ((timestamp >> PTS_CONVERT_OFFSET1) & 0xff);
        arr[BYTE_TO_INT_OFFSET4] = (byte) (((timestamp & PTS_CONVERT_POS2) << PTS_DECONVERT_OFFSET1) | 1);
        // Unpacking masks byte 0 with 0x6, which restores bits 30 and 31. Bytes 1 to 4 restore
        // bits 22 to 29, 15 to 21, 7 to 14 and 0 to 6, so the value rebuilt here is the low 32
        // bits of the scaled timestamp.
        long timeStamp = arr[0] & PTS_DECONVERT_POS2;
        timeStamp = timeStamp << PTS_DECONVERT_OFFSET5;
        timeStamp |= (long) (arr[1] & BYTE_TO_INT_MASK) << PTS_DECONVERT_OFFSET4;

        timeStamp |= ((long) (arr[2] & PTS_DECONVERT_POS1) << PTS_DECONVERT_OFFSET3);
        timeStamp |= ((long) (arr[BYTE_TO_INT_OFFSET3] & BYTE_TO_INT_MASK) << PTS_DECONVERT_OFFSET2);

        timeStamp |= (((arr[BYTE_TO_INT_OFFSET4] & PTS_DECONVERT_POS1) >> PTS_DECONVERT_OFFSET1));

        // fix timestamp like this:  *100 / 9
        timeStamp = timeStamp * TIMESTAMP_DEFIX_90KHZ1 / TIMESTAMP_DEFIX_90KHZ2;

        // For ts 1005 the rebuilt value is 90, and 90 * 100 / 9 = 1000, so 1005 is logged and
        // returned as 1000; an input of exactly 1000 comes back unchanged.
        HwLog.d(TAG, "convertTimeStamp " + ts + " to " + timeStamp);
        return timeStamp;
    }

    long getBaseTime() {
        return baseTime;
    }

    public int getCodeType() {
        return codeType;
    }

    public int getPayloadLen() {
        return payloadLen;
    }

    long getPlayTime() {
        return playTime;
    }

    public int getRectCount() {
        return rectCount;
    }

    List<RectData> getRectDataList() {
        return rectDataList;
    }

    /**
     * get video height
     * @return video height
     */
    int getVideoHeight() {
        return videoHeight;
    }

    /**
     * get video width
     * @return video width
     */
    int getVideoWidth() {
        return videoWidth;
    }

    /**
     * check frame legal or not
     * @param totalLen data including payload length
     */
    public boolean isValid(int totalLen) {
        // check codeType
        if (this.codeType != RefreshCompressType.JPEG.getCode()) {
            // Only the JPEG code passes, and this check runs before any other.
            HwLog.e(TAG, "unsupport codeType " + codeType);
            return false;
        }

        //check videoWidth and videoHeight
        if (this.videoWidth <= 0 || this.videoHeight <= 0) {
            HwLog.e(TAG, "invlid videoWidth "
                    + videoWidth + " ,videoHeight " + videoHeight);
            return false;
        }

        // check time
        if (this.playTime < this.baseTime
                || this.baseTime < RefreshFrameProcessor.getInstance().getCurrentbaseTime()) {
            // Fails when the play time precedes the frame's own base time, or when the base time
            // is older than the processor's current base time.
            HwLog.e(TAG, "time invalid: baseTime " + this.baseTime
                    + " ,playTime " + this.playTime
                    + " ,CurrentbaseTime " + RefreshFrameProcessor.getInstance().getCurrentbaseTime());
            return false;
        }

        // check dataLen, 34 bytes of header precede the payload
        if (this.payloadLen <= 0 || this.payloadLen != totalLen - 34) {
            // The header takes 34 bytes, so a totalLen of 1034 needs a payloadLen of exactly 1000;
            // zero or a negative value fails.
            HwLog.e(TAG, "data invalid: totalLen " + totalLen
                    + ",payloadLen " + this.payloadLen);
            return false;
        }

        // check rectCount
        if (this.rectCount <= 0) {
            HwLog.e(TAG, "data invalid: rectCount " + this.rectCount);
            return false;
        }

        return true;
    }

    /**
     * The stored value is the converted one, and the processor compares it with its current base
     * time to decide whether to draw, hold or drop the frame.
     */
    public void setBaseTime(long baseTime) {
        this.baseTime = convertTimeStamp(baseTime);
    }

    public void setPayloadLen(int payloadLen) {
        this.payloadLen = payloadLen;
    }

    /**
     * The converted play time sets this frame's position in the processor's priority queue.
     */
    public void setPlayTime(long playTime) {
        this.playTime = convertTimeStamp(playTime);
    }

    public void setRectCount(int rectCount) {
        this.rectCount = rectCount;
    }

    @Override
    public String toString() {
        // Includes every RectData through its own toString but leaves out rectCount.
        return "RefreshFrame" + "{"
                + "version=" + version
                + "codeType=" + codeType
                + ", videoWidth=" + videoWidth
                + ", videoHeight=" + videoHeight
                + ", baseTime=" + baseTime
                + ", playTime=" + playTime
                + ", payloadLen=" + payloadLen
                + ", rectDataList=" + rectDataList
                + '}';
    }
}
