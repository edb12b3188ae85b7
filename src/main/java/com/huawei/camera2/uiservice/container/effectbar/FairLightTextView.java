/*
 * A text view that serves as a Moveable refresher: each refresh call is posted to the view's
 * message queue and, when it runs, handed to the refresher set last through setMoveRefresher.
 * Visibility changes are applied first and then logged.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import outline.helper.log.util.LogHelper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.ui.element.Rotate180TextView;

public class FairLightTextView extends Rotate180TextView implements Moveable.Refresher {
    private static final String TAG = "FairLightTextView";
    /**
     * Target of posted refreshes; while it is null, refresh does nothing.
     */
    private Moveable.Refresher moveRefresher;

    public FairLightTextView(Context context) {
        super(context);
    }

    public FairLightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FairLightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FairLightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override // com.huawei.camera2.api.uicontroller.Moveable.Refresher
    public void refresh() {
        // The field is read inside the posted task, so a refresher swapped or cleared before the
        // task runs decides what happens, not the one set at call time.
        post(() -> {
            Moveable.Refresher refresher = this.moveRefresher;
            if (refresher != null) {
                refresher.refresh();
            }
        });
    }

    public void setMoveRefresher(Moveable.Refresher refresh) {
        this.moveRefresher = refresh;
    }

    @Override // android.view.View
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        LogHelper.logWithValue("setVisibility ", visibility, TAG);
    }
}
