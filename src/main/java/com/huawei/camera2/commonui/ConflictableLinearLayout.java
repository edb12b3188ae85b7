package com.huawei.camera2.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.camera2.ui.element.Conflictable;

/**
 * A LinearLayout that competes with other conflictables for display: show and hide record the wish
 * to be shown and ask the refresher to decide, which then calls setVisible.
 */
public abstract class ConflictableLinearLayout extends LinearLayout implements Conflictable {
    private Refresher refresher;
    /**
     * Starts false, so the layout asks not to be shown until show or setNeedShow(true) is called.
     */
    private boolean needShow = false;

    /**
     * Creates the layout.
     *
     * @param context context
     */
    public ConflictableLinearLayout(Context context) {
        super(context);
    }

    /**
     * Creates the layout from xml.
     *
     * @param context context
     * @param attrs attributes
     */
    public ConflictableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRefresher(Refresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public boolean needShow() {
        return needShow;
    }

    /**
     * Records whether the layout asks to be shown, without asking the refresher to decide.
     *
     * @param needShow true to ask to be shown
     */
    public void setNeedShow(boolean needShow) {
        // The new value only counts at the next refresh; nothing here starts one.
        this.needShow = needShow;
    }

    @Override
    public void setVisible(boolean visible) {
        // Hidden means GONE, so a hidden layout also gives up its space in the parent.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public abstract int getPriority();

    /**
     * Records the wish to be shown and asks the refresher to decide.
     */
    public void show() {
        needShow = true;
        // Without a refresher the wish is only recorded and the visibility stays as it is.
        if (refresher != null) {
            refresher.refresh();
        }
    }

    /**
     * Records the wish to be hidden and asks the refresher to decide.
     */
    public void hide() {
        needShow = false;
        if (refresher != null) {
            refresher.refresh();
        }
    }
}
