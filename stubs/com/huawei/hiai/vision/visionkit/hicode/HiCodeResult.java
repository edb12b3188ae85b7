/*
 * Stand-in for com.huawei.hiai.vision.visionkit.hicode.HiCodeResult of the maker's HiAI vision SDK: the result of a
 * code scan.
 */
package com.huawei.hiai.vision.visionkit.hicode;

import java.util.List;

/**
 * The codes found, the codes found after lightening the image, the zoom and lightening the scanner advises, and the
 * scan's state.
 */
public class HiCodeResult {
    private int codeNum;

    private float zoomFactor;

    private float lightenFactor;

    private List<HiCodeInfo> codeInfoList;

    private List<HiCodeInfo> lightCodeInfoList;

    private int detectState;

    /**
     * Returns the number of codes.
     *
     * @return the number
     */
    public int getCodeNum() {
        return codeNum;
    }

    /**
     * Sets the number of codes.
     *
     * @param codeNum the number
     */
    public void setCodeNum(int codeNum) {
        this.codeNum = codeNum;
    }

    /**
     * Returns the advised zoom.
     *
     * @return the zoom factor
     */
    public float getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Sets the advised zoom.
     *
     * @param zoomFactor the zoom factor
     */
    public void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    /**
     * Returns the advised lightening.
     *
     * @return the lightening factor
     */
    public float getLightenFactor() {
        return lightenFactor;
    }

    /**
     * Sets the advised lightening.
     *
     * @param lightenFactor the lightening factor
     */
    public void setLightenFactor(float lightenFactor) {
        this.lightenFactor = lightenFactor;
    }

    /**
     * Returns the codes found.
     *
     * @return the codes
     */
    public List<HiCodeInfo> getCodeInfoList() {
        return codeInfoList;
    }

    /**
     * Sets the codes found.
     *
     * @param codeInfoList the codes
     */
    public void setCodeInfoList(List<HiCodeInfo> codeInfoList) {
        this.codeInfoList = codeInfoList;
    }

    /**
     * Returns the codes found after lightening.
     *
     * @return the codes
     */
    public List<HiCodeInfo> getLightCodeInfoList() {
        return lightCodeInfoList;
    }

    /**
     * Sets the codes found after lightening.
     *
     * @param lightCodeInfoList the codes
     */
    public void setLightCodeInfoList(List<HiCodeInfo> lightCodeInfoList) {
        this.lightCodeInfoList = lightCodeInfoList;
    }

    /**
     * Returns the scan's state.
     *
     * @return the state
     */
    public int getDetectState() {
        return detectState;
    }

    /**
     * Sets the scan's state.
     *
     * @param detectState the state
     */
    public void setDetectState(int detectState) {
        this.detectState = detectState;
    }
}
