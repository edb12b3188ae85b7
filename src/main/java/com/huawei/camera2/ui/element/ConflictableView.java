package com.huawei.camera2.ui.element;

import android.content.Context;
import android.view.View;

import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.utils.Log;

/**
 * View that value can be set via set method..
 *
 */
public abstract class ConflictableView extends View implements Conflictable {
    private static final String TAG = ConflictableView.class.getSimpleName();
    private boolean isNeedShow = false;
    private Refresher refresher;

    public ConflictableView(Context context) {
        super(context);
    }

    public abstract int getPriority();

    /**
     * hide the view
     *
     * if needFresh is true, calls refresher.refresh() when a refresher is set.
     *
     * @param needFresh need to refresh
     */
    public void hide(boolean needFresh) {
        Log.debug(TAG, Log.Domain.GUI, "hide " + getClass().getSimpleName() + ", needFresh=" + needFresh);
        isNeedShow = false;
        if (needFresh) {
            if (refresher != null) {
                refresher.refresh();
            }
        }
    }

    public boolean needShow() {
        return this.isNeedShow;
    }

    @Override
    public void setRefresher(Refresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public void setVisible(boolean visible) {
        // INVISIBLE rather than GONE, so a hidden view keeps its place in the layout.
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * show the view
     *
     * if needFresh is true, calls refresher.refresh() when a refresher is set.
     *
     * @param needFresh boolean
     */
    public void show(boolean needFresh) {
        Log.debug(TAG, Log.Domain.GUI, "show " + getClass().getSimpleName() + ", needFresh=" + needFresh);
        isNeedShow = true;
        if (needFresh) {
            if (refresher != null) {
                refresher.refresh();
            }
        }
    }
}
