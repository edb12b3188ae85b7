package com.huawei.camera2.utils.constant;

/**
 * Filter attach rank constant
 */
public class AttachRankConstant {
    /**
     * The rank indicates the flow is attached before startPreview
     */
    public static final int BEFORE_START_PREVIEW = 0x1;
    /**
     * The rank indicates the flow is attached after startPreview
     */
    public static final int START_PREVIEW = 0x2;
    /**
     * The default rank
     */
    public static final int DEFAULT = Integer.MAX_VALUE;

    /**
     * Only a holder for constants, so it is never instantiated.
     */
    private AttachRankConstant() {
    }
}
