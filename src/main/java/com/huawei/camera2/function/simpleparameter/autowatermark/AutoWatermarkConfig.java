/*
 * Holds the parsed auto watermark remark and whether the watermark defaults on; setters return the
 * instance so values can be chained.
 */
package com.huawei.camera2.function.simpleparameter.autowatermark;

public class AutoWatermarkConfig {
    String remark;
    /**
     * Stays false unless a default option reading "on" was parsed.
     */
    boolean isDefaultOn;

    public String getRemark() {
        return remark;
    }

    public AutoWatermarkConfig setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public boolean isDefaultOn() {
        return isDefaultOn;
    }


    public AutoWatermarkConfig setDefaultOn(boolean defaultOn) {
        isDefaultOn = defaultOn;
        return this;
    }

    @Override
    public String toString() {
        return "AutoWatermarkConfig{"
                + "remark='" + remark + '\''
                + ", isDefaultOn=" + isDefaultOn + '}';
    }
}
