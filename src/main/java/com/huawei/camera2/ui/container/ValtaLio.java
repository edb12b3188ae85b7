/*
 * A RelativeLayout that takes part in the moveable system with priority 1 but never moves itself.
 * Its shown area is its on-screen location unless it is GONE. Each visibility change calls the
 * refresher given to init, the only place where that refresher is set.
 */
package com.huawei.camera2.ui.container;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.commonui.DevkitUiUtil;

import java.util.List;

/**
 * Movie border.
 *
 */

public class ValtaLio extends RelativeLayout implements Moveable {
    /**
     * Set only by init; it stays null until then, so visibility changes refresh nothing.
     */
    private Refresher refresher;

    public ValtaLio(Context context) {
        super(context);
    }

    public ValtaLio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValtaLio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ValtaLio(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 初始化，传递Refresher到布局中，当状态有变化时，用于刷新界面.
     * @param refresher 更新.
     */
    public void init(final Refresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public int getMovePriority() {
        return 1;
    }

    /**
     * The excluded rectangles are ignored, so this layout keeps its position.
     */
    @Override
    public void moveBasedOn(final List<Rect> excludeRectList) {

    }

    @Override
    public Rect getShownRect() {
        // An INVISIBLE layout still reports its rectangle; only GONE returns null. Coordinates are
        // on-screen, not in-window.
        return getVisibility() == GONE ? null : DevkitUiUtil.getLocationOnScreen(this);
    }

    @Override
    public void setVisibility(final int visibilityIn) {
        super.setVisibility(visibilityIn);
        // The refresher runs after the new visibility is applied, so a refresh sees the updated
        // state.
        if (refresher != null) {
            refresher.refresh();
        }

    }

    @Override
    public boolean shouldMoveOthers() {
        return true;
    }

    /**
     * The argument is ignored; the refresher comes only from init.
     */
    @Override
    public void setRefresher(final Refresher refresherIn) {
    }
}
