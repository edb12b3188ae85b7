/*
 * An ImageView that takes part in conflict handling through Conflictable. show and hide only flip
 * the needShow flag and can ask the injected Refresher to re-evaluate. The actual visibility is
 * applied separately through setVisible.
 */
package com.huawei.camera2.function.pro;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera2.ui.element.Conflictable;

/**
 * pro tip showing button
 *
 */
public class ProExposureTipButton extends ImageView implements Conflictable {

    private Refresher refresher;
    private boolean needShow = false;

    /**
     * @param context
     *            context
     */
    public ProExposureTipButton(Context context) {
        super(context);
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
    public int getPriority() {
        // A fixed priority that does not change with the button's state.
        return 2;
    }

    @Override
    public void setVisible(boolean visible) {
        // Uses INVISIBLE rather than GONE, so the button keeps its layout space while hidden.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * show pro tip button
     *
     * @param needRefresh
     *            need refresh ui
     */
    public void show(boolean needRefresh) {
        this.needShow = true;
        // If no Refresher is set, or needRefresh is false, only the flag changes and the view
        // stays as it is until something else triggers a refresh.
        if (needRefresh && refresher != null) {
            refresher.refresh();
        }
    }

    /**
     * hide pro tip button
     *
     * @param needRefresh
     *            need refresh ui
     */
    public void hide(boolean needRefresh) {
        this.needShow = false;
        if (needRefresh && refresher != null) {
            refresher.refresh();
        }
    }
}
