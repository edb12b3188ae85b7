/*
 * Holds one light painting flash choice: its FlashMode, an icon, a description, a content
 * description and a countdown time, all fixed in the constructor. Only the mode and the countdown
 * time can be read back.
 */
package com.huawei.camera2.mode.lightpainting;

import android.graphics.drawable.Drawable;

public class LightPaintingFlashMode {

    /**
     * The constant names are spelled exactly like the flash function's value strings, so a stored
     * value equals the name() of its constant.
     */
    public enum FlashMode {
        off,
        manual,
        five,
        ten,
        fifteen
    }

    /**
     * Flash Mode
     */
    private FlashMode flashMode;

    /**
     * Icon
     */
    private Drawable icon;

    /**
     * Translation string
     */
    private String desc;

    /**
     * Translation string
     */
    private String contentDesc;

    /**
     * Count down time
     */
    private int countDownTime;

    public LightPaintingFlashMode(FlashMode mode, Drawable icon, String desc, String contentDesc, int countDownTime) {
        this.flashMode = mode;
        this.icon = icon;
        this.desc = desc;
        this.contentDesc = contentDesc;
        this.countDownTime = countDownTime;
    }

    /**
     * Get Flash Mode
     * @return FlashMode
     */
    public FlashMode getFlashMode() {
        return this.flashMode;
    }

    /**
     * Get delay time
     * @return int
     */
    public int getCountDownTime() {
        return this.countDownTime;
    }
}
