/*
 * Stand-in for com.huawei.hiai.vision.visionkit.hicode.HiCodeInfo of the maker's HiAI vision SDK: one code (QR or
 * bar code) found in an image.
 */
package com.huawei.hiai.vision.visionkit.hicode;

/**
 * A code found in an image: its type, its content and where it is.
 */
public class HiCodeInfo {
    private int type;

    private String content;

    private HiRectangle box;

    /**
     * Returns the code type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the content.
     *
     * @return the decoded text
     */
    public String getContent() {
        return content;
    }

    /**
     * Returns where the code is.
     *
     * @return the box
     */
    public HiRectangle getBox() {
        return box;
    }
}
