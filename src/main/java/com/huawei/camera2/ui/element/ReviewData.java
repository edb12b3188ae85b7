/*
 * Mutable holder for one captured item shown in thumbnail review: encoded bytes, a thumbnail
 * bitmap, MIME type, content Uri, pixel size, a crop value and two flags. It holds no logic, and
 * each field keeps its Java default (null, 0 or false) until set.
 */
package com.huawei.camera2.ui.element;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * review data used for thumbnail review
 */
public class ReviewData {
    /**
     * The array is stored and returned as given, not copied, so callers share it.
     */
    private byte[] data;
    /**
     * Read through getThumbnail and written through setThumbnial.
     */
    private Bitmap thumbnial;
    private String mimeType;
    private Uri uri;
    private int width;
    private int height;
    private boolean isOhosBackUri;
    private String cropValue;
    private boolean isShouldSaveOutput;

    public String getCropValue() {
        return cropValue;
    }

    public void setCropValue(String cropValue) {
        this.cropValue = cropValue;
    }

    public boolean isShouldSaveOutput() {
        return isShouldSaveOutput;
    }

    public void setShouldSaveOutput(boolean shouldSaveOutput) {
        isShouldSaveOutput = shouldSaveOutput;
    }

    public boolean isOhosBackUri() {
        return isOhosBackUri;
    }

    public void setOhosBackUri(boolean ohosBackUri) {
        isOhosBackUri = ohosBackUri;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Bitmap getThumbnail() {
        return thumbnial;
    }

    public void setThumbnial(Bitmap thumbnial) {
        this.thumbnial = thumbnial;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
