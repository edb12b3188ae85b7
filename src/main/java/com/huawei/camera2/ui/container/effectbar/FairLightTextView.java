/*
 * Shows the fair-light tip text and relays layout refreshes. The constructors that take attributes
 * apply a typeface, and refresh forwards to the refresher given by
 * EffectBarToggleHolder.setRefresher.
 */
package com.huawei.camera2.ui.container.effectbar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.huawei.camera2.ui.element.Moveable;
import com.huawei.camera2.ui.element.Rotate180TextView;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

public class FairLightTextView extends Rotate180TextView implements Moveable.Refresher{
    private static final String TAG = "FairLightTextView";
    /**
     * Skips init, so a view built this way keeps the default typeface.
     */
    public FairLightTextView(Context context) {
        super(context);
    }

    public FairLightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FairLightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FairLightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        Util.setLKTypeFace(getContext(), this);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Log.d(TAG, "setVisibility " + visibility);
    }

    private Moveable.Refresher moveRefresher;

    public void setMoveRefresher(Moveable.Refresher refresher) {
        moveRefresher = refresher;
    }

    @Override
    public void refresh() {
        // Posted, not called directly, so a refresh triggered during draw or layout runs after
        // that pass. Before a refresher is set, it does nothing.
        post(new Runnable() {
            @Override
            public void run() {
                if (moveRefresher != null) {
                    moveRefresher.refresh();
                }
            }
        });
    }
}
