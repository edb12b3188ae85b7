/*
 * Carries the Pro mode UI state as one object: the ProUiItemData for each Pro setting (metering,
 * EV, exposure time, the two white-balance items, ISO and AF), plus a few scalar settings and the
 * Context. Accessors store and return references exactly as given, with no copying or validation,
 * so the holder and its callers share the same item objects and arrays. Only the five-argument
 * constructor fills items at creation; ISO, AF and the remaining values arrive later through
 * setters.
 */
package com.huawei.camera2.function.pro;

import android.content.Context;

/**
 * ProModeFeature MBB ui data
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings({"EI_EXPOSE_REP", "EI_EXPOSE_REP2"})
public class ProUiData {

    /**
     * M
     */
    private ProUiItemData meteringViewItem;
    /**
     * EV
     */
    private ProUiItemData evViewItem;
    /**
     * S
     */
    private ProUiItemData exposureViewItem;
    /**
     * WB
     */
    private ProUiItemData awbViewItem;
    /**
     * AWB_SUPPORTED_MAP
     */
    private ProUiItemData wbViewItem;
    /**
     * ISO
     */
    private ProUiItemData isoViewItem;
    /**
     * currentMeteringMode
     */
    private String currentMeteringMode;
    /**
     * current selected video resolution
     */
    private String videoResolution = null;
    /**
     * video mode  interval : AUTO or Auto or custom
     */
    private String intervalValue = "AUTO";

    // Stays null until setAfViewItemData is called, since neither constructor assigns it.
    private ProUiItemData afViewItemData = null;

    // Stays 0 until setExposureHintSupported is called.
    private byte exposureHintSupported;

    private Context context;

    // Stored and returned as the same array object, so a change made through a reference held
    // elsewhere is seen by every reader.
    private int[] proModeFunctionTypes;

    // Leaves every item null, videoResolution null and intervalValue at "AUTO".
    public ProUiData () {
        // do nothing
    }

    /**
     * create ProUiData with item data
     * @param meteringViewItem meteringViewItem
     * @param evViewItem evViewItem
     * @param exposureViewItem exposureViewItem
     * @param awbViewItem awbViewItem
     * @param wbViewItem wbViewItem
     */
    public ProUiData (ProUiItemData meteringViewItem, ProUiItemData evViewItem, ProUiItemData exposureViewItem,
            ProUiItemData awbViewItem, ProUiItemData wbViewItem) {
        // The fourth argument becomes awbViewItem and the fifth wbViewItem, so the order at call
        // sites matters; isoViewItem is not set here and stays null.
        this.meteringViewItem = meteringViewItem;
        this.evViewItem = evViewItem;
        this.exposureViewItem = exposureViewItem;
        this.awbViewItem = awbViewItem;
        this.wbViewItem = wbViewItem;
    }

    public ProUiItemData getAfViewItemData() {
        return afViewItemData;
    }

    public ProUiItemData getAwbViewItem() {
        return awbViewItem;
    }

    public Context getContext() {
        return context;
    }

    public String getCurrentMeteringMode() {
        return currentMeteringMode;
    }

    public ProUiItemData getEvViewItem() {
        return evViewItem;
    }

    public byte getExposureHintSupported() {
        return exposureHintSupported;
    }

    public ProUiItemData getExposureViewItem() {
        return exposureViewItem;
    }

    // Returns "AUTO" until setIntervalValue replaces it.
    public String getIntervalValue() {
        return intervalValue;
    }

    public ProUiItemData getIsoViewItem() {
        return isoViewItem;
    }

    public ProUiItemData getMeteringViewItem() {
        return meteringViewItem;
    }

    public int[] getProModeFunctionTypes() {
        return proModeFunctionTypes;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public ProUiItemData getWbViewItem() {
        return wbViewItem;
    }

    public void setAfViewItemData(ProUiItemData afViewItemData) {
        this.afViewItemData = afViewItemData;
    }

    public void setAwbViewItem(ProUiItemData awbViewItem) {
        this.awbViewItem = awbViewItem;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCurrentMeteringMode(String currentMeteringMode) {
        this.currentMeteringMode = currentMeteringMode;
    }

    public void setEvViewItem(ProUiItemData evViewItem) {
        this.evViewItem = evViewItem;
    }

    public void setExposureHintSupported(byte exposureHintSupported) {
        this.exposureHintSupported = exposureHintSupported;
    }

    public void setExposureViewItem(ProUiItemData exposureViewItem) {
        this.exposureViewItem = exposureViewItem;
    }

    public void setIntervalValue(String intervalValue) {
        this.intervalValue = intervalValue;
    }

    public void setIsoViewItem(ProUiItemData isoViewItem) {
        this.isoViewItem = isoViewItem;
    }

    public void setMeteringViewItem(ProUiItemData meteringViewItem) {
        this.meteringViewItem = meteringViewItem;
    }

    public void setProModeFunctionTypes(int[] proModeFunctionTypes) {
        this.proModeFunctionTypes = proModeFunctionTypes;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    public void setWbViewItem(ProUiItemData wbViewItem) {
        this.wbViewItem = wbViewItem;
    }
}
