/*
 * Mutable holder describing one camera-mode shortcut: its rank, icon and string resource ids,
 * shortcut id, mode name, camera id, action, capture mode and a dynamic-shortcut flag. Each setter
 * returns the same object, so a whole entry can be filled in one chained expression. captureMode
 * and isDynamicShortcut have setters but no getters here, and all fields are package-private, so
 * code in the same package can read them directly.
 */
package com.huawei.util;

import com.huawei.camera2.modebase.CaptureMode;

public class ShortcutModeInfo {
    /**
     * Fields default to 0, null or false until their setter is called.
     */
    int rank;
    int iconId;
    int longStrId;
    int shortStrId;
    CaptureMode captureMode;
    String shortcutId;
    String modeName;
    String cameraId;
    String action;
    boolean isDynamicShortcut;

    public String getAction() {
        return action;
    }

    public String getCameraId() {
        return cameraId;
    }

    public int getIconId() {
        return iconId;
    }

    public int getLongStrId() {
        return longStrId;
    }

    public String getModeName() {
        return modeName;
    }

    public int getRank() {
        return rank;
    }

    public int getShortStrId() {
        return shortStrId;
    }

    public String getShortcutId() {
        return shortcutId;
    }

    /**
     * Returns this, so calls chain, for example new
     * ShortcutModeInfo().setRank(1).setModeName(name).
     */
    public ShortcutModeInfo setAction(String action) {
        this.action = action;
        return this;
    }

    public ShortcutModeInfo setCameraId(String cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    public ShortcutModeInfo setCaptureMode(CaptureMode captureMode) {
        this.captureMode = captureMode;
        return this;
    }

    public ShortcutModeInfo setIconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    public ShortcutModeInfo setIsDynamicShortcut(boolean isDynamicShortcut) {
        this.isDynamicShortcut = isDynamicShortcut;
        return this;
    }

    public ShortcutModeInfo setLongStrId(int longStrId) {
        this.longStrId = longStrId;
        return this;
    }

    public ShortcutModeInfo setModeName(String modeName) {
        this.modeName = modeName;
        return this;
    }

    public ShortcutModeInfo setRank(int rank) {
        this.rank = rank;
        return this;
    }

    public ShortcutModeInfo setShortStrId(int shortStrId) {
        this.shortStrId = shortStrId;
        return this;
    }

    public ShortcutModeInfo setShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
        return this;
    }
}
