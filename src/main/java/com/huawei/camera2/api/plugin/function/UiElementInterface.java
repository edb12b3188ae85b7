package com.huawei.camera2.api.plugin.function;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Description of one feature control in the UI; implementations return the ids, strings and
 * drawables it is shown with.
 */
public interface UiElementInterface {

    /**
     * Gets view id.
     *
     * @return the view id
     */
    int getViewId();

    /**
     * Gets category id.
     *
     * @return the category id
     */
    int getCategoryId();

    /**
     * Gets icon uri.
     *
     * @return the icon uri
     */
    String getIconUri();

    /**
     * Gets icon id.
     *
     * @return the icon id
     */
    int getIconId();

    /**
     * Gets active icon id.
     *
     * @return the active icon id
     */
    int getActiveIconId();

    /**
     * Gets the animation path
     *
     * @return the animation path
     */
    public String getAnimationPath();

    /**
     * Gets icon drawable
     *
     * @return the icon drawable
     */
    public Drawable getIconDrawable();

    /**
     * Gets display value.
     *
     * @return the display value
     */
    String getValue();

    /**
     * Gets additional extra value.
     *
     * @return the additional extra value
     */
    @Nullable Object getExtra();

    /**
     * Gets title.
     *
     * @param context the application context
     * @return the title
     */
    String getTitleString(Context context);

    /**
     * Gets treasure box entry text
     * @return the treasure box entry text
     */
    String getTreasureBoxEntryText();

    /**
     * Gets description string.
     *
     * @param context the application context
     * @return the description string
     */
    String getDescriptionString(Context context);

    /**
     * Gets remark id.
     *
     * @return the remark id
     */
    int getRemarkId();

    /**
     * Gets remark string.
     *
     * @param context the application context
     * @return the remark string
     */
    String getRemarkString(Context context);

    /**
     * Gets Treasure box title string
     *
     * @param context the application context
     * @return the Treasure box title string
     */
    String getTreasureBoxTitleString(Context context);
}
