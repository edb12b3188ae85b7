/*
 * LinearLayout that draws its children through FadingEdgeHelper so one edge fades. The fade
 * rectangle is recomputed from the measured size on every measure, and each draw passes the
 * default child drawing to the helper as a callback.
 */
package ui.treasurebox;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

import com.huawei.camera2.ui.container.modeswitch.view.switcher.FadingEdgeHelper;
import com.huawei.camera2.utils.AppUtil;

public final class FadingEdgeLinearLayout extends LinearLayout {
    private FadingEdgeHelper fadingEdgeHelper = new FadingEdgeHelper();

    public FadingEdgeLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        this.fadingEdgeHelper.dispatchDraw(canvas, new Runnable() {
            @Override
            public final void run() {
                // Calls LinearLayout's own dispatchDraw, not this override, so the helper's
                // callback does not recurse.
                FadingEdgeLinearLayout.super.dispatchDraw(canvas);
            }
        });
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The last argument is true for left-to-right layouts and false for right-to-left, which
        // picks the side that fades.
        this.fadingEdgeHelper.setOneSideFadingRect(AppUtil.getDimensionPixelSize(R.dimen.mode_switch_fading_edge_length), getMeasuredWidth(), getMeasuredHeight(), !AppUtil.isLayoutDirectionRtl());
    }
}
