/*
 * Carries one face's beauty settings between the beauty engine and its callers: eight ratio
 * values, each paired with a progress value. BeautyMeImpl fills an instance from native code in
 * getSFBParameter, or returns a fresh one with every field zero when the engine is not created. It
 * hands instances to native code in setSFBParameter and saveSFBParameter. The class holds plain
 * ints behind getters and setters; it neither checks ranges nor keeps a ratio and its progress in
 * step, so callers must set both.
 */
package com.huawei.camera.model.capture.beautyme;

public class SFBParameter {
    /**
     * These eight ratio fields are the values printed by toString. Each starts at zero, which is
     * what a caller sees for every field when BeautyMeImpl has no engine created.
     */
    private int depouchRatio;
    private int deblemishRatio;
    private int relightingRatio;
    private int skinToningRatio;
    private int eyeEnlargmentRatio;
    private int eyeEnhancementRatio;
    private int faceSlimmingRatio;
    private int smoothingRatio;

    //keep progress value consisted with view.
    private int depouchRatioProgress;
    private int deblemishRatioProgress;
    private int relightingRatioProgress;
    private int skinToningRatioProgress;
    private int eyeEnlargmentRatioProgress;
    private int eyeEnhancementRatioProgress;
    private int faceSlimmingRatioProgress;
    private int smoothingRatioProgress;

    /**
     * The no-argument constructor leaves every ratio and progress at zero, and BeautyMeImpl relies
     * on this for its default result when the engine is not created.
     */
    public SFBParameter() {
    }

    public int getDepouchRatio() {
        return depouchRatio;
    }

    /**
     * The value is stored as given with no clamping; for example, setDepouchRatio(-5) keeps -5,
     * and getDepouchRatioProgress stays unchanged until its own setter is called.
     */
    public void setDepouchRatio(int depouchRatio) {
        this.depouchRatio = depouchRatio;
    }

    public int getDepouchRatioProgress() {
        return depouchRatioProgress;
    }

    public void setDepouchRatioProgress(int depouchRatioProgress) {
        this.depouchRatioProgress = depouchRatioProgress;
    }

    public int getDeblemishRatio() {
        return deblemishRatio;
    }

    public void setDeblemishRatio(int deblemishRatio) {
        this.deblemishRatio = deblemishRatio;
    }

    public int getDeblemishRatioProgress() {
        return deblemishRatioProgress;
    }

    public void setDeblemishRatioProgress(int deblemishRatioProgress) {
        this.deblemishRatioProgress = deblemishRatioProgress;
    }

    public int getRelightingRatio() {
        return relightingRatio;
    }

    public void setRelightingRatio(int relightingRatio) {
        this.relightingRatio = relightingRatio;
    }

    public int getRelightingRatioProgress() {
        return relightingRatioProgress;
    }

    public void setRelightingRatioProgress(int relightingRatioProgress) {
        this.relightingRatioProgress = relightingRatioProgress;
    }

    public int getSkinToningRatioProgress() {
        return skinToningRatioProgress;
    }

    public void setSkinToningRatioProgress(int skinToningRatioProgress) {
        this.skinToningRatioProgress = skinToningRatioProgress;
    }

    public int getEyeEnlargmentRatioProgress() {
        return eyeEnlargmentRatioProgress;
    }

    public void setEyeEnlargmentRatioProgress(int eyeEnlargmentRatioProgress) {
        this.eyeEnlargmentRatioProgress = eyeEnlargmentRatioProgress;
    }

    public int getEyeEnhancementRatioProgress() {
        return eyeEnhancementRatioProgress;
    }

    public void setEyeEnhancementRatioProgress(int eyeEnhancementRatioProgress) {
        this.eyeEnhancementRatioProgress = eyeEnhancementRatioProgress;
    }

    public int getFaceSlimmingRatioProgress() {
        return faceSlimmingRatioProgress;
    }

    public void setFaceSlimmingRatioProgress(int faceSlimmingRatioProgress) {
        this.faceSlimmingRatioProgress = faceSlimmingRatioProgress;
    }

    public int getSmoothingRatioProgress() {
        return smoothingRatioProgress;
    }

    public void setSmoothingRatioProgress(int smoothingRatioProgress) {
        this.smoothingRatioProgress = smoothingRatioProgress;
    }

    public int getSkinToningRatio() {
        return skinToningRatio;
    }

    public int getEyeEnlargmentRatio() {
        return eyeEnlargmentRatio;
    }

    public int getEyeEnhancementRatio() {
        return eyeEnhancementRatio;
    }

    public int getSmoothingRatio() {
        return smoothingRatio;
    }

    public int getFaceSlimmingRatio() {
        return faceSlimmingRatio;
    }

    /**
     * The setters for the remaining four ratios follow the same rule: the value is stored without
     * checks, and the paired progress value is left as it was.
     */
    public void setSkinToningRatio(int skinToningRatio) {
        this.skinToningRatio = skinToningRatio;
    }

    public void setEyeEnlargmentRatio(int eyeEnlargmentRatio) {
        this.eyeEnlargmentRatio = eyeEnlargmentRatio;
    }

    public void setEyeEnhancementRatio(int eyeEnhancementRatio) {
        this.eyeEnhancementRatio = eyeEnhancementRatio;
    }

    public void setSmoothingRatio(int smoothingRatio) {
        this.smoothingRatio = smoothingRatio;
    }

    public void setFaceSlimmingRatio(int faceSlimmingRatio) {
        this.faceSlimmingRatio = faceSlimmingRatio;
    }

    /**
     * Lists the eight ratios in a fixed order, from smoothingRatio to depouchRatio, and leaves out
     * every progress value. A fresh instance therefore logs smoothingRatio:0 through
     * depouchRatio:0, with no hint of what the view's progress values are.
     */
    @Override
    public  String toString(){
       return String.format("smoothingRatio:%d,skinToningRatio:%d,eyeEnlargmentRatio:%d,eyeEnhancementRatio:%d," +
                       "faceSlimmingRatio:%d,relightingRatio:%d,deblemishRatio:%d,depouchRatio:%d"
                ,smoothingRatio,skinToningRatio,eyeEnlargmentRatio,eyeEnhancementRatio
               ,faceSlimmingRatio,relightingRatio,deblemishRatio,depouchRatio);
    }
}
