package com.huawei.camera2.api.plugin.function;

import android.content.Context;

/**
 * Interface to implement common UI operation.
 *
 *
 */

public interface IUiElement {
    /**
     * Get ID of the category the UI element belongs to
     *
     * @return the ID
     */
    int getCategoryId();

    /**
     * Get unique ID of the ui element
     *
     * @return the ID
     */
    int getViewId();

    /**
     * Get current value
     *
     * @return the current value, the meaning of the value depends on the UI type,
     * if the UI type is value-based, value means current parameter value of the feature,
     * if the UI type is range-based, value means current parameter value of the feature.
     */
    String getValue();

    /**
     * Get ID of the name resource
     *
     * @return the ID
     */
    int getDescId();

    /**
     * Get the name for this UIElement
     *
     * @param context context
     * @return the name
     */
    String getTitleString(Context context);

    /**
     * Get ID of the icon resource
     *
     * @return the ID
     */
    int getIconId();

    /**
     * Get ID of the activated icon resource
     *
     * @return the ID
     */
    int getActiveIconId();

    /**
     * Get ID of the remark resource
     *
     * @return the ID
     */
    int getRemarkId();

    /**
     * Get the remark for this UIElement
     *
     * @param context context
     * @return the Remark, null means no remark
     */
    String getRemarkString(Context context);
}
