/*
 * Stand-in for com.huawei.recsys.aidl.HwHighLightRecResult of the maker's recommendation service SDK: one
 * recommendation.
 */
package com.huawei.recsys.aidl;

/**
 * A recommendation and its extra information.
 */
public class HwHighLightRecResult {
    private final String extraInfo;

    /**
     * Creates the recommendation.
     *
     * @param extraInfo its extra information
     */
    public HwHighLightRecResult(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Returns the extra information.
     *
     * @return the information, or null
     */
    public String getExtraInfo() {
        return extraInfo;
    }
}
