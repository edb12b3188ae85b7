package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.camera2.ui.element.Conflictable;

/**
 * Layout that value can be set via set method..
 *
 * @see LinearLayout
 */
public abstract class ConflictableLayout extends LinearLayout implements Conflictable {
    /**
     * Starts false, so a new layout is not requested to show until show or setNeedShow is called.
     */
    private boolean isNeedShow = false;
    private Refresher refresher;

    /**
     * constructor
     *
     * @param context context
     */
    public ConflictableLayout(Context context) {
        super(context);
    }

    /**
     * constructor
     *
     * @param context context
     * @param attrs   attrs
     */
    public ConflictableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * constructor
     *
     * @param context  context
     * @param attrs    attrs
     * @param defStyle defStyle
     */
    public ConflictableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * constructor
     *
     * @param context  context
     * @param attrs    attrs
     * @param defStyle defStyle
     * @param resId    resId
     */
    public ConflictableLayout(Context context, AttributeSet attrs, int defStyle, int resId) {
        super(context, attrs, defStyle, resId);
    }

    public abstract int getPriority();

    /**
     * With a refresher set, visibility is left to the refresher, which can read needShow; without
     * one the layout hides itself directly.
     */
    public void hide() {
        isNeedShow = false;
        if (refresher != null) {
            refresher.refresh();
        } else {
            setVisible(false);
        }
    }

    /**
     * Reports the requested state, which can differ from the current visibility while a refresher
     * decides.
     */
    public boolean needShow() {
        return isNeedShow;
    }

    public void setNeedShow(boolean needShow) {
        isNeedShow = needShow;
    }

    @Override
    public void setRefresher(Refresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden layout takes no space in its parent.
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Mirrors hide: the flag is set first so the refresher sees the new request when it runs.
     */
    public void show() {
        isNeedShow = true;
        if (refresher != null) {
            refresher.refresh();
        } else {
            setVisible(true);
        }
    }
}
