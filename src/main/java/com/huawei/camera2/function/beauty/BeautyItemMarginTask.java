/*
 * Sets the gaps between the visible beauty items of a BeautyPortraitLayout, placing each gap on
 * the start side for the ALT_FOLD UI type and on the end side otherwise. It is a Runnable, so the
 * layout can run it whenever it needs the margins applied.
 */
package com.huawei.camera2.function.beauty;

import com.huawei.camera.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * Beauty item margin task.
 */
final class BeautyItemMarginTask implements Runnable {
    final BeautyPortraitLayout layout;

    BeautyItemMarginTask(BeautyPortraitLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        // The count is read once, so items added while the loop runs are not handled.
        int items = this.layout.visibleItems.size();
        int smallItemMargin = AppUtil.getDimensionPixelSize(R.dimen.side_bar_small_height);
        for (int i = 0; i < items; i++) {
            BeautyPortraitLayout.BeautyItem beautyItem = (BeautyPortraitLayout.BeautyItem) this.layout.visibleItems.get(i);
            View itemView = beautyItem.getContainer();
            LinearLayout.LayoutParams params;
            ViewGroup.LayoutParams tempParam = itemView.getLayoutParams();
            if (tempParam instanceof LinearLayout.LayoutParams) {
                params = (LinearLayout.LayoutParams) tempParam;
            } else {
                params = null;
            }
            if (params == null) {
                Log.error("a", "run: params is null!");
                // Returning here leaves this item and every later item unchanged.
                return;
            }

            // The last item only gets its own margin when the first item is of type 4.
            if (i != items - 1) {
                // Every item except the last gets the small gap. Example: for three items whose
                // first has type 4, items 0 and 1 get the small gap and item 2 gets the leg
                // margin.
                if (this.layout.uiType == UiType.ALT_FOLD) {
                    params.setMarginStart(smallItemMargin);
                } else {
                    params.setMarginEnd(smallItemMargin);
                }
            } else if (i == items - 1
                    && ((BeautyPortraitLayout.BeautyItem) this.layout.visibleItems.get(0)).type == 4) {
                if (this.layout.uiType == UiType.ALT_FOLD) {
                    params.setMarginStart(AppUtil.getDimensionPixelSize(R.dimen.beauty_leg_margin_end));
                } else {
                    params.setMarginEnd(AppUtil.getDimensionPixelSize(R.dimen.beauty_leg_margin_end));
                }
            } else {
                // Any other last item keeps its existing params, and setLayoutParams is not called
                // for it.
                return;
            }
            itemView.setLayoutParams(params);
        }
    }
}
