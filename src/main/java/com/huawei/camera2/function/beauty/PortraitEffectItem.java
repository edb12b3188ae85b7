package com.huawei.camera2.function.beauty;

/**
 * One entry of the portrait effect table: the title and icon shown in the selector, the selection
 * value stored under "portrait_effect_select_value", and the filter name sent with a capture.
 */
final class PortraitEffectItem {
    /**
     * All fields are final and set once in the constructor; an entry never changes after it is
     * created.
     */
    private final int titleResId;
    private final String value;
    private final int iconResId;
    private final String filterName;

    /**
     * Creates an effect entry.
     *
     * @param titleResId string resource of the effect's title
     * @param value the selection value, for example "-1" or "2"
     * @param iconResId drawable resource of the effect's icon
     * @param filterName the filter name added to a capture
     */
    PortraitEffectItem(int titleResId, String value, int iconResId, String filterName) {
        // Arguments are stored as given, with no check on the resource ids or a null filter name.
        this.titleResId = titleResId;
        this.value = value;
        this.iconResId = iconResId;
        this.filterName = filterName;
    }

    /**
     * Returns the string resource of the title.
     *
     * @return the title resource id
     */
    int getTitleResId() {
        return titleResId;
    }

    /**
     * Returns the selection value.
     *
     * @return the value
     */
    String getValue() {
        return value;
    }

    /**
     * Returns the drawable resource of the icon.
     *
     * @return the icon resource id
     */
    int getIconResId() {
        return iconResId;
    }

    /**
     * Returns the filter name sent with a capture.
     *
     * @return the filter name
     */
    String getFilterName() {
        return filterName;
    }
}
