package com.huawei.camera2.function.pro;

import android.graphics.drawable.Drawable;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.constant.LockStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * pro mode or video mode menu item data.
 * T is ProItemRange or VideoItemRange
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings({"EI_EXPOSE_REP", "EI_EXPOSE_REP2"})
public class ProUiItemData<T> {
    /**
     * titles match to proItems
     */
    private String[] proItemTitles;
    /**
     * names match to proItems
     */
    private String[] proItemNames;
    /**
     * descriptions match to proItems
     */
    private String[] proItemDescs;
    /**
     * titles icons with normal state matching to proItems
     */
    private Drawable[] proItemTitleIconsNormal;
    /**
     * titles icons with active or highlight state matching to proItems
     */
    private Drawable[] proItemTitleIconsSelected;
    /**
     * unfold icons with normal state matching to proItems
     */
    private Drawable[] proItemUnfoldIconsNormal;
    /**
     * unfold icons with active or highlight state matching to proItems
     */
    private Drawable[] proItemUnfoldIconsSelected;
    /**
     * value range that te item can be selected from it
     */
    private T proItemRange;

    /**
     * Stores pairs supported by exposure time.
     */
    private Map<Integer, Integer> superIsoExposureTimeMap = new HashMap<>(10);

    // Defaults to false, so custom ISO is off unless a caller enables it.
    private boolean proModeCustomIsoSupported = false;

    public ProUiItemData() {
    }

    /**
     * create ProUiItemData with range data
     * @param proItemRange the value range that te item can be selected from it
     */
    public ProUiItemData(T proItemRange) {
        // Only the range is set; name, title and icon arrays stay null until their setters run,
        // and they are meant to be index-matched with each other.
        this.proItemRange = proItemRange;
    }

    public LockStatus[] getAwbLockStatus() {
        return awbLockStatus;
    }

    public LockStatus[] getAfLockStatus() {
        return afLockStatus;
    }

    public LockStatus[] getEvLockStatus() {
        return evLockStatus;
    }

    // Arrays are stored and returned by reference with no copy, so a caller editing one changes
    // this item's state.
    public void setAfLockStatus(LockStatus[] afLockStatus) {
        this.afLockStatus = afLockStatus;
    }

    public void setAwbLockStatus(LockStatus[] awbLockStatus) {
        this.awbLockStatus = awbLockStatus;
    }

    public void setEvLockStatus(LockStatus[] evLockStatus) {
        this.evLockStatus = evLockStatus;
    }

    public String[] getAfValues() {
        return afValues;
    }

    public void setAfValues(String[] afValues) {
        this.afValues = afValues;
    }

    public MenuConfiguration[] getAwbLevel3OptionConfigurations() {
        return awbLevel3OptionConfigurations;
    }

    public void setAwbLevel3OptionConfigurations(
            MenuConfiguration[] awbLevel3OptionConfigurations) {
        this.awbLevel3OptionConfigurations = awbLevel3OptionConfigurations;
    }

    // These fields are declared after their accessors; they start null and have no default values.
    private String[] afValues ;
    private LockStatus[] awbLockStatus ;
    private LockStatus[] afLockStatus ;
    private LockStatus[] evLockStatus ;

    /**
     * af, awb have third level menu.
     */
    private MenuConfiguration[] awbLevel3OptionConfigurations;

    public String[] getProItemTitles() {
        return proItemTitles;
    }

    public void setProItemTitles(String[] proItemTitles) {
        this.proItemTitles = proItemTitles;
    }

    public String[] getProItemNames() {
        return proItemNames;
    }

    public void setProItemNames(String[] proItemNames) {
        this.proItemNames = proItemNames;
    }

    public String[] getProItemDescs() {
        return proItemDescs;
    }

    public void setProItemDescs(String[] proItemDescs) {
        this.proItemDescs = proItemDescs;
    }

    public Drawable[] getProItemTitleIconsNormal() {
        return proItemTitleIconsNormal;
    }

    public void setProItemTitleIconsNormal(Drawable[] proItemTitleIconsNormal) {
        this.proItemTitleIconsNormal = proItemTitleIconsNormal;
    }

    public Drawable[] getProItemTitleIconsSelected() {
        return proItemTitleIconsSelected;
    }

    public void setProItemTitleIconsSelected(Drawable[] proItemTitleIconsSelected) {
        this.proItemTitleIconsSelected = proItemTitleIconsSelected;
    }

    public Drawable[] getProItemUnfoldIconsNormal() {
        return proItemUnfoldIconsNormal;
    }

    public void setProItemUnfoldIconsNormal(Drawable[] proItemUnfoldIconsNormal) {
        this.proItemUnfoldIconsNormal = proItemUnfoldIconsNormal;
    }

    public Drawable[] getProItemUnfoldIconsSelected() {
        return proItemUnfoldIconsSelected;
    }

    public void setProItemUnfoldIconsSelected(Drawable[] proItemUnfoldIconsSelected) {
        this.proItemUnfoldIconsSelected = proItemUnfoldIconsSelected;
    }

    public T getProItemRange() {
        return proItemRange;
    }

    public void setProItemRange(T proItemRange) {
        this.proItemRange = proItemRange;
    }

    public Map<Integer, Integer> getSuperIsoExposureTimeMap() {
        // Never null unless a caller passes null to the setter, since the field starts as an empty
        // map.
        return superIsoExposureTimeMap;
    }

    public void setSuperIsoExposureTimeMap(Map<Integer, Integer> superIsoExposureTimeMap) {
        // Replaces the map reference without copying, so the caller's map is shared with this item
        // afterward.
        this.superIsoExposureTimeMap = superIsoExposureTimeMap;
    }

    public boolean getProModeCustomIsoSupported() {
        return proModeCustomIsoSupported;
    }

    public void setProModeCustomIsoSupported(boolean proModeCustomIsoSupported) {
        this.proModeCustomIsoSupported = proModeCustomIsoSupported;
    }

}
