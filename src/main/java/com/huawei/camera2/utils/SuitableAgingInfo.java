package com.huawei.camera2.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * What a long press on a view shows enlarged for users of extra large fonts: the view's icon, a title and a
 * message, with the colours to draw them in.
 */
public class SuitableAgingInfo {
    private final Context context;

    private final View view;

    private final Drawable drawable;

    private final String title;

    private final String toast;

    /**
     * Defaults: the icon is not tinted and the title is white.
     */
    private boolean isChangeColor = false;

    private int textColor = Color.WHITE;

    /**
     * Creates the information of a view.
     *
     * @param context a context
     * @param view the view that is long pressed
     * @param drawable the icon to show, may be null
     * @param title the title to show, may be null
     * @param toast the message to show, may be null
     */
    public SuitableAgingInfo(Context context, View view, Drawable drawable, String title, String toast) {
        this.context = context;
        this.view = view;
        this.drawable = drawable;
        this.title = title;
        // The message is always drawn white by SuitableAgingUtil, whatever the text colour.
        this.toast = toast;
    }

    /**
     * Sets whether the icon is tinted with the text colour.
     *
     * @param isChangeColor true to tint
     * @return this information
     */
    public SuitableAgingInfo setChangeColor(boolean isChangeColor) {
        // The setters return this so calls chain, as in new
        // SuitableAgingInfo(...).setChangeColor(true).
        this.isChangeColor = isChangeColor;
        return this;
    }

    /**
     * Sets the colour of the text.
     *
     * @param textColor the colour
     * @return this information
     */
    public SuitableAgingInfo setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * Returns the context.
     *
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Returns the view that is long pressed.
     *
     * @return the view
     */
    public View getView() {
        return view;
    }

    /**
     * Returns the icon to show.
     *
     * @return the icon, may be null
     */
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Returns the title to show.
     *
     * @return the title, may be null
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the message to show.
     *
     * @return the message, may be null
     */
    public String getToast() {
        return toast;
    }

    /**
     * Whether the icon is tinted with the text colour.
     *
     * @return true to tint
     */
    public boolean isChangeColor() {
        return isChangeColor;
    }

    /**
     * Returns the colour of the text.
     *
     * @return the colour
     */
    public int getTextColor() {
        return textColor;
    }
}
