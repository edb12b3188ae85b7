package com.huawei.camera2.function.fairlight;

/**
 * One entry of the fair light and video bokeh effect tables: the title, icon and view resource ids
 * of the effect's menu element and the level that the effect is set with.
 */
public final class BokehLevelItem {
    /**
     * Resource ids are stored as given and never checked here.
     */
    private final int titleId;
    private final int iconId;
    private final int viewId;
    /**
     * Kept as a string because it is the level that is set on the camera, not an index into the
     * table.
     */
    private final String value;

    /**
     * Creates an effect entry.
     *
     * @param titleId the string resource id of the effect's title
     * @param iconId the drawable resource id of the effect's icon
     * @param viewId the view id of the effect's menu element
     * @param value the level value that selects the effect
     */
    public BokehLevelItem(int titleId, int iconId, int viewId, String value) {
        this.titleId = titleId;
        this.iconId = iconId;
        this.viewId = viewId;
        this.value = value;
    }

    /**
     * Gets the title resource id.
     *
     * @return the string resource id of the title
     */
    public int getTitleId() {
        return titleId;
    }

    /**
     * Gets the icon resource id.
     *
     * @return the drawable resource id of the icon
     */
    public int getIconId() {
        return iconId;
    }

    /**
     * Gets the view id.
     *
     * @return the view id of the menu element
     */
    public int getViewId() {
        return viewId;
    }

    /**
     * Gets the level value that selects the effect; the tables map it back to the effect's key.
     *
     * @return the effect's level value
     */
    public String getValue() {
        return value;
    }

    /**
     * Gets the level that is set on the camera for the effect (the same as getValue).
     *
     * @return the effect's level value
     */
    public String getLevel() {
        // Returns the same field as getValue, so the two can never differ.
        return value;
    }
}
