/*
 * Holds sixteen int settings in pairs, each pair made of a ratio value and a matching progress
 * value, read and written through plain getters and setters. No method links the two values of a
 * pair or checks their range, so callers must set both to keep them consistent. A new instance
 * reads zero for all sixteen until a setter runs. toString turns the ratio halves into one
 * comma-separated line of name:value entries.
 */
package com.huawei.camera2.utils.meiwo;

import java.util.Locale;

public class SfbParameter {
    /**
     * Each ratio field has a paired Progress field, and the class stores both exactly as given,
     * with no scaling or clamping between them; setting deblemishRatio to 40 leaves
     * deblemishRatioProgress at whatever it held before.
     */
    private int deblemishRatio;
    private int deblemishRatioProgress;
    private int depouchRatio;
    private int depouchRatioProgress;
    private int eyeEnhancementRatio;
    private int eyeEnhancementRatioProgress;
    private int eyeEnlargmentRatio;
    private int eyeEnlargmentRatioProgress;
    private int faceSlimmingRatio;
    private int faceSlimmingRatioProgress;
    private int relightingRatio;
    private int relightingRatioProgress;
    private int skinToningRatio;
    private int skinToningRatioProgress;
    private int smoothingRatio;
    private int smoothingRatioProgress;

    /**
     * Returns the stored value as is, which is zero if setDeblemishRatio has never been called.
     */
    public int getDeblemishRatio() {
        return this.deblemishRatio;
    }

    public int getDeblemishRatioProgress() {
        return this.deblemishRatioProgress;
    }

    public int getDepouchRatio() {
        return this.depouchRatio;
    }

    public int getDepouchRatioProgress() {
        return this.depouchRatioProgress;
    }

    public int getEyeEnhancementRatio() {
        return this.eyeEnhancementRatio;
    }

    public int getEyeEnhancementRatioProgress() {
        return this.eyeEnhancementRatioProgress;
    }

    public int getEyeEnlargmentRatio() {
        return this.eyeEnlargmentRatio;
    }

    public int getEyeEnlargmentRatioProgress() {
        return this.eyeEnlargmentRatioProgress;
    }

    public int getFaceSlimmingRatio() {
        return this.faceSlimmingRatio;
    }

    public int getFaceSlimmingRatioProgress() {
        return this.faceSlimmingRatioProgress;
    }

    public int getRelightingRatio() {
        return this.relightingRatio;
    }

    public int getRelightingRatioProgress() {
        return this.relightingRatioProgress;
    }

    public int getSkinToningRatio() {
        return this.skinToningRatio;
    }

    public int getSkinToningRatioProgress() {
        return this.skinToningRatioProgress;
    }

    public int getSmoothingRatio() {
        return this.smoothingRatio;
    }

    public int getSmoothingRatioProgress() {
        return this.smoothingRatioProgress;
    }

    /**
     * Stores the value unchanged; negative or out-of-range numbers are accepted, and the paired
     * progress field is not touched.
     */
    public void setDeblemishRatio(int deblemishRatio) {
        this.deblemishRatio = deblemishRatio;
    }

    /**
     * Kept apart from the ratio; setting progress does not recompute deblemishRatio, and no other
     * method reads it back except its getter.
     */
    public void setDeblemishRatioProgress(int deblemishRatioProgress) {
        this.deblemishRatioProgress = deblemishRatioProgress;
    }

    public void setDepouchRatio(int depouchRatio) {
        this.depouchRatio = depouchRatio;
    }

    public void setDepouchRatioProgress(int depouchRatioProgress) {
        this.depouchRatioProgress = depouchRatioProgress;
    }

    public void setEyeEnhancementRatio(int eyeEnhancementRatio) {
        this.eyeEnhancementRatio = eyeEnhancementRatio;
    }

    public void setEyeEnhancementRatioProgress(int eyeEnhancementRatioProgress) {
        this.eyeEnhancementRatioProgress = eyeEnhancementRatioProgress;
    }

    public void setEyeEnlargmentRatio(int eyeEnlargmentRatio) {
        this.eyeEnlargmentRatio = eyeEnlargmentRatio;
    }

    public void setEyeEnlargmentRatioProgress(int eyeEnlargmentRatioProgress) {
        this.eyeEnlargmentRatioProgress = eyeEnlargmentRatioProgress;
    }

    public void setFaceSlimmingRatio(int faceSlimmingRatio) {
        this.faceSlimmingRatio = faceSlimmingRatio;
    }

    public void setFaceSlimmingRatioProgress(int faceSlimmingRatioProgress) {
        this.faceSlimmingRatioProgress = faceSlimmingRatioProgress;
    }

    public void setRelightingRatio(int relightingRatio) {
        this.relightingRatio = relightingRatio;
    }

    public void setRelightingRatioProgress(int relightingRatioProgress) {
        this.relightingRatioProgress = relightingRatioProgress;
    }

    public void setSkinToningRatio(int skinToningRatio) {
        this.skinToningRatio = skinToningRatio;
    }

    public void setSkinToningRatioProgress(int skinToningRatioProgress) {
        this.skinToningRatioProgress = skinToningRatioProgress;
    }

    public void setSmoothingRatio(int smoothingRatio) {
        this.smoothingRatio = smoothingRatio;
    }

    /**
     * Last of the setters; like the others it overwrites the previous value, so a duplicate call
     * with the same number has no further effect.
     */
    public void setSmoothingRatioProgress(int smoothingRatioProgress) {
        this.smoothingRatioProgress = smoothingRatioProgress;
    }

    /**
     * Reports the eight ratio values in a fixed order starting with smoothing, not in field order,
     * and leaves out all eight progress values, so two instances differing only in progress print
     * the same text.
     */
    @Override
    public String toString() {
        // Locale.ENGLISH keeps the %d output in ASCII digits whatever the default locale, so a
        // smoothingRatio of 30 prints as smoothingRatio:30; the boxed Integer array fills the
        // eight placeholders left to right.
        return String.format(Locale.ENGLISH, "smoothingRatio:%d,skinToningRatio:%d,eyeEnlargmentRatio:%d,eyeEnhancementRatio:%d,faceSlimmingRatio:%d,relightingRatio:%d,deblemishRatio:%d,depouchRatio:%d", new Object[]{Integer.valueOf(this.smoothingRatio), Integer.valueOf(this.skinToningRatio), Integer.valueOf(this.eyeEnlargmentRatio), Integer.valueOf(this.eyeEnhancementRatio), Integer.valueOf(this.faceSlimmingRatio), Integer.valueOf(this.relightingRatio), Integer.valueOf(this.deblemishRatio), Integer.valueOf(this.depouchRatio)});
    }
}
