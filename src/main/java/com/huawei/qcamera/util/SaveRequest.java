package com.huawei.qcamera.util;

/**
 * One picture waiting to be written by {@link ImageFileSaver}: its JPEG data and the values that
 * go into the media store. The capture fills it through the setters.
 */
public class SaveRequest {
    /**
     * Every field starts at its Java default (null or 0) until its setter runs. No setter checks
     * its value.
     */
    private byte[] data;
    private String dateTime;
    private long timeMillis;
    private int orientation;
    private int width;
    private int height;

    /**
     * Sets the JPEG data.
     *
     * @param data the data
     */
    public void setData(byte[] data) {
        // The array is stored as given, not copied. A later change to it by the caller shows up in
        // what is saved.
        this.data = data;
    }

    /**
     * Returns the JPEG data.
     *
     * @return the data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Sets the formatted capture time, which is the file title.
     *
     * @param dateTime the title, without extension
     */
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Returns the file title (the formatted capture time), without extension.
     *
     * @return the title
     */
    public String getTitle() {
        // There is no separate title field; this returns exactly what setDateTime stored.
        return dateTime;
    }

    /**
     * Sets the time taken.
     *
     * @param timeMillis the time, in milliseconds
     */
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    /**
     * Returns the time taken, in milliseconds.
     *
     * @return the date
     */
    public long getDate() {
        // Returns the value from setTimeMillis, still in milliseconds, and 0 if it was never set.
        return timeMillis;
    }

    /**
     * Sets the picture's orientation.
     *
     * @param orientation the orientation in degrees
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Returns the picture's orientation in degrees.
     *
     * @return the orientation
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Sets the picture width.
     *
     * @param width the width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Returns the picture width.
     *
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Sets the picture height.
     *
     * @param height the height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns the picture height.
     *
     * @return the height
     */
    public int getHeight() {
        return height;
    }
}
