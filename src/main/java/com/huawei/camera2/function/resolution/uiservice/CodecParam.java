/*
 * Gson model for one set of codec parameters: width and height as strings, plus frame rate, bit
 * width, bit rate, profile level and I-frame interval. Gson creates instances through the implicit
 * no-argument constructor, so the field initializers stay in place when the JSON omits a key: bit
 * width 8, profile level 1 and interval "1". toString lists every field under its JSON key name.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.google.gson.annotations.SerializedName;

public class CodecParam {
    /**
     * Bit width constants, one of which matches the default given to bitWidth.
     */
    public static final int EIGHT_BITWIDTH = 8;
    public static final int TEN_BITWIDTH = 10;
    @SerializedName("bitrate")
    private int bitRate;
    @SerializedName("bitwidth")
    private int bitWidth = 8;
    @SerializedName("frame_rate")
    private int frameRate;
    /**
     * Width and height are kept as strings, not ints, so callers must parse them before doing
     * arithmetic.
     */
    @SerializedName("height")
    private String height;
    @SerializedName("i_frame_interval")
    private String iFrameInterval = "1";
    @SerializedName("profile_level")
    private int profileLevel = 1;
    @SerializedName("width")
    private String width;

    public int getBitRate() {
        return this.bitRate;
    }

    public int getBitWidth() {
        return this.bitWidth;
    }

    public int getFrameRate() {
        return this.frameRate;
    }

    public String getHeight() {
        return this.height;
    }

    public int getProfileLevel() {
        return this.profileLevel;
    }

    public String getWidth() {
        return this.width;
    }

    public String getiFrameInterval() {
        return this.iFrameInterval;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setBitWidth(int bitWidth) {
        this.bitWidth = bitWidth;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setProfileLevel(int profileLevel) {
        this.profileLevel = profileLevel;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setiFrameInterval(String iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CodecParam [width=").append(this.width);
        stringBuilder.append(", height=").append(this.height);
        stringBuilder.append(", frame_rate=").append(this.frameRate);
        stringBuilder.append(", bitwidth=").append(this.bitWidth);
        stringBuilder.append(", bitrate=").append(this.bitRate);
        stringBuilder.append(", profile_level=").append(this.profileLevel);
        stringBuilder.append(", i_frame_interval=");
        stringBuilder.append(this.iFrameInterval).append("]");
        return stringBuilder.toString();
    }
}
