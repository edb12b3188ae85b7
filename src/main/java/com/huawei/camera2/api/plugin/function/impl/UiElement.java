package com.huawei.camera2.api.plugin.function.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.UiElementInterface;

/**
 * base class of elements, used by UI
 */
public class UiElement implements UiElementInterface {

    private int iconId;

    private Drawable iconDrawable;

    private String iconUri;

    private int activeIconId;

    private int titleId;

    private int contentDescriptionId;

    private int remarkId;

    private String titleString;

    private String contentDescriptionString;

    private String remarkString;

    private String treasureBoxEntryTitle;

    private String treasureBoxTitle;

    private String animationPath;

    private int viewId;

    private int categoryId;

    private Object extra;

    /**
     * Value starts as an empty string, not null; other strings and ids start as null and 0.
     */
    private String value = "";

    @Override
    public int getActiveIconId() {
        return activeIconId;
    }

    @Override
    public String getAnimationPath() {
        return animationPath;
    }

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public String getDescriptionString(@NonNull Context context) {
        // The string set directly wins over the resource id; an id of 0 means "not set".
        if (contentDescriptionString != null) {
            return contentDescriptionString;
        }
        if (contentDescriptionId != 0) {
            // context must be non-null when an id is set.
            return context.getResources().getString(contentDescriptionId);
        }
        return null;
    }

    @Override
    public Object getExtra() {
        return extra;
    }

    @Override
    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    @Override
    public int getIconId() {
        return iconId;
    }

    @Override
    public String getIconUri() {
        return iconUri;
    }

    @Override
    public int getRemarkId() {
        return remarkId;
    }

    @Override
    public String getRemarkString(@NonNull Context context) {
        // Same order as the description: string first, then resource id.
        if (remarkString != null) {
            return remarkString;
        }
        if (remarkId != 0) {
            return context.getResources().getString(remarkId);
        }
        return null;
    }

    @Override
    public String getTitleString(@NonNull Context context) {
        // The title uses the reverse order: a non-zero title id wins over the title string.
        if (titleId != 0) {
            return context.getResources().getString(titleId);
        } else if (titleString != null) {
            return titleString;
        } else {
            return null;
        }
    }

    @Override
    public String getTreasureBoxEntryText() {
        return treasureBoxEntryTitle;
    }

    @Override
    public String getTreasureBoxTitleString(Context context) {
        // Without its own title the treasure box falls back to the normal title.
        if (treasureBoxTitle == null) {
            return getTitleString(context);
        }
        return treasureBoxTitle;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public int getViewId() {
        return viewId;
    }

    /**
     * this method is used to set the activeIcon
     *
     * @param activeIconId the given activeIconId
     * @return UiElement
     */
    public UiElement setActiveIconId(int activeIconId) {
        this.activeIconId = activeIconId;
        return this;
    }

    /**
     * this method is used to set the setAnimationPath
     *
     * @param path the given path
     * @return UiElement
     */
    public UiElement setAnimationPath(String path) {
        animationPath = path;
        return this;
    }

    /**
     * this method is used to set the CategoryId
     *
     * @param id the given id
     * @return UiElement
     */
    public UiElement setCategoryId(int id) {
        categoryId = id;
        return this;
    }

    /**
     * this method is used to set the description id
     *
     * @param descId the given descId
     * @return UiElement
     */
    public UiElement setDescId(int descId) {
        contentDescriptionId = descId;
        return this;
    }

    /**
     * this method is used to set the description string
     *
     * @param descString the given descString
     * @return UiElement
     */
    public UiElement setDescriptionString(String descString) {
        contentDescriptionString = descString;
        return this;
    }

    /**
     * this method is used to set the extra object
     *
     * @param extra the given extra
     * @return UiElement
     */
    public UiElement setExtraObject(Object extra) {
        this.extra = extra;
        return this;
    }

    /**
     * this method is used to set the icon drawable
     *
     * @param icon the given icon
     * @return UiElement
     */
    public UiElement setIconDrawable(Drawable icon) {
        iconDrawable = icon;
        return this;
    }

    /**
     * this method is used to set the icon id
     *
     * @param iconId the given iconId
     * @return UiElement
     */
    public UiElement setIconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    /**
     * this method is used to set the setIconUri
     *
     * @param icon the given icon
     * @return UiElement
     */
    public UiElement setIconUri(String icon) {
        this.iconUri = icon;
        return this;
    }

    /**
     * this method is used to set the remark id
     *
     * @param remarkId the given remarkId
     * @return UiElement
     */
    public UiElement setRemarkId(int remarkId) {
        this.remarkId = remarkId;
        return this;
    }

    /**
     * this method is used to set the remark string
     *
     * @param remarkString the given remarkString
     * @return UiElement
     */
    public UiElement setRemarkString(String remarkString) {
        this.remarkString = remarkString;
        return this;
    }

    /**
     * this method is used to set the titleId
     *
     * @param titleId the given titleId
     * @return UiElement
     */
    public UiElement setTitleId(int titleId) {
        this.titleId = titleId;
        return this;
    }

    /**
     * this method is used to set the titleString
     *
     * @param titleString the given titleString
     * @return UiElement
     */
    public UiElement setTitleString(String titleString) {
        this.titleString = titleString;
        return this;
    }

    /**
     * this method is used to set the TreasureBoxEntryText
     *
     * @param treasureBoxEntryText the given treasureBoxEntryText
     * @return UiElement
     */
    public UiElement setTreasureBoxEntryText(String treasureBoxEntryText) {
        this.treasureBoxEntryTitle = treasureBoxEntryText;
        return this;
    }

    /**
     * this method is used to set the TreasureBoxTitleString
     *
     * @param treasureBoxTitleString the given treasureBoxTitleString
     * @return UiElement
     */
    public UiElement setTreasureBoxTitleString(String treasureBoxTitleString) {
        this.treasureBoxTitle = treasureBoxTitleString;
        return this;
    }

    /**
     * this method is used to set the value
     *
     * @param string the given  string
     * @return UiElement
     */
    public UiElement setValue(String string) {
        this.value = string;
        return this;
    }

    /**
     * this method is used to set the view id
     *
     * @param viewId the given viewId
     * @return UiElement
     */
    public UiElement setViewId(int viewId) {
        this.viewId = viewId;
        return this;
    }
}
