/*
 * Describes one entry in the camera's mode list: its name, the title, description and icon ids it
 * shows, a hide flag, an optional group name, and names of sub-modes. addSubMode, group and hide
 * return this, so an entry can be built in one chain after the constructor. Equality and hash use
 * the name alone.
 */
package com.huawei.camera2.api.plugin.mode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ModeEntry {
    private static final int DEFAULT_LIST_CAPACITY = 10;
    private String name;
    private int titleId;
    private int descId;
    private int iconId;
    private boolean isHide;

    private String groupName;

    private List<String> subModeNames;

    public ModeEntry(String name, int titleId, int descId, int iconId) {
        this.name = name;
        this.titleId = titleId;
        this.descId = descId;
        this.iconId = iconId;
        // Starts empty; addSubMode appends in call order and accepts duplicates and nulls.
        subModeNames = new ArrayList<>(DEFAULT_LIST_CAPACITY);
    }

    public ModeEntry addSubMode(String modeName) {
        subModeNames.add(modeName);
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!(obj instanceof ModeEntry)) {
            return false;
        }
        ModeEntry that = (ModeEntry) obj;
        // Two entries with the same name are equal even when their ids, group or sub-modes differ,
        // which matches hashCode.
        return Objects.equals(name, that.name);
    }

    public int getDescId() {
        return descId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getIconId() {
        return iconId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so callers' edits change this entry's sub-modes.
     */
    public List<String> getSubModeNames() {
        return subModeNames;
    }

    public int getTitleId() {
        return titleId;
    }

    /**
     * The group name of this mode entry, naming the mode this entry could be combined with.
     *
     * @param groupName the mode name this mode entry could be combined.
     *
     * @return this
     */
    public ModeEntry group(String groupName) {
        this.groupName = groupName;
        return this;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    public ModeEntry hide() {
        this.isHide = true;
        return this;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setDescId(int descId) {
        this.descId = descId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }
}
