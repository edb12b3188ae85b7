/*
 * Mutable bean that carries a watermark size, a default-on flag, four generic string parameters
 * and a remark, all kept as plain fields with getters and setters and no validation or parsing.
 */
package com.huawei.camera2.utils;

/**
 * auto water mark config
 */
public class AutoWatermarkConfig {
    /**
     * Width and height are stored as strings; nothing here converts them or checks them as
     * numbers.
     */
    String watermarkWidth;
    String watermarkHeight;
    boolean isDefaultOn;
    String paramA;
    String paramB;
    String paramC;
    String paramD;
    String remark;

    public String getParamA() {
        return paramA;
    }

    public String getParamB() {
        return paramB;
    }

    public String getParamC() {
        return paramC;
    }

    public String getParamD() {
        return paramD;
    }

    public String getRemark() {
        return remark;
    }

    public String getWatermarkHeight() {
        return watermarkHeight;
    }

    public String getWatermarkWidth() {
        return watermarkWidth;
    }

    public boolean isDefaultOn() {
        return isDefaultOn;
    }

    /**
     * Returns this so the call can be chained, as setRemark does; the other setters return
     * nothing.
     */
    public AutoWatermarkConfig setDefaultOn(boolean defaultOn) {
        isDefaultOn = defaultOn;
        return this;
    }

    public void setParamA(String paramA) {
        this.paramA = paramA;
    }

    public void setParamB(String paramB) {
        this.paramB = paramB;
    }

    public void setParamC(String paramC) {
        this.paramC = paramC;
    }

    public void setParamD(String paramD) {
        this.paramD = paramD;
    }

    public AutoWatermarkConfig setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public void setWatermarkHeight(String watermarkHeight) {
        this.watermarkHeight = watermarkHeight;
    }

    public void setWatermarkWidth(String watermarkWidth) {
        this.watermarkWidth = watermarkWidth;
    }

    /**
     * Only remark and the default-on flag appear in the text; the size and the four parameters are
     * left out.
     */
    @Override
    public String toString() {
        return "AutoWatermarkConfig{" +
                "remark='" + remark + '\'' +
                ", isDefaultOn=" + isDefaultOn +
                '}';
    }
}
