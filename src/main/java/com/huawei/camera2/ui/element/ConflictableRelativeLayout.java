/*
 * RelativeLayout base for Conflictable elements: show and hide record the wish to be displayed and
 * then notify the registered Refresher, whose owner can read needShow and getPriority and apply
 * setVisible. Subclasses supply only the priority.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class ConflictableRelativeLayout extends RelativeLayout implements Conflictable{
    private Refresher refresher;
    private boolean needShow = false;

    public ConflictableRelativeLayout(Context context) {
        super(context);
    }

    public ConflictableRelativeLayout(Context context, AttributeSet attrs) {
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

    @Override
    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden element takes no layout space.
        this.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public abstract int getPriority();

    /**
     * Unlike show and hide, changes the flag without notifying the refresher.
     */
    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }

    public void show() {
        this.needShow = true;
        if (this.refresher != null) {
            this.refresher.refresh();
        }
    }

    public void hide() {
        this.needShow = false;
        if(this.refresher != null) {
            this.refresher.refresh();
        }
    }
}
