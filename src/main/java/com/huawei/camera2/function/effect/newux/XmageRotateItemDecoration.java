/*
 * Sets the spacing around each item of the Xmage scroll bar in three cases. When the main view is
 * rotated or the device is folded, every item gets the same trailing gap, left in RTL and right
 * otherwise. The rotated case also sets equal top and bottom padding. Otherwise the first and last
 * items get an edge padding on their outer sides, and the rest get the trailing gap.
 */
package com.huawei.camera2.function.effect.newux;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;

import app.shortcut.ViewAnimUtil;

final class XmageRotateItemDecoration extends RecyclerView.ItemDecoration {
    final XmageRotateOptionImageScrollBar scrollBar;

    XmageRotateItemDecoration(XmageRotateOptionImageScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    @Override
    public final void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            int itemWidth = AppUtil.getDimensionPixelSize(2131165389);
            if (AppUtil.isLayoutDirectionRtl()) {
                rect.left = itemWidth;
            } else {
                rect.right = itemWidth;
            }
            int itemHeight = AppUtil.getDimensionPixelSize(2131166215);
            rect.top = rect.bottom = itemHeight;
        } else if (ViewAnimUtil.isBaliFolded()) {
            int itemWidth = AppUtil.getDimensionPixelSize(2131165389);
            if (AppUtil.isLayoutDirectionRtl()) {
                rect.left = itemWidth;
            } else {
                rect.right = itemWidth;
            }
        } else {
            int cornerPadding = AppUtil.getDimensionPixelSize(2131167525);
            int itemWidth = AppUtil.getDimensionPixelSize(2131165389);
            // Here the corner padding and the last item's end padding come from the same
            // dimension, so both row ends match.
            int lastIndex = state.getItemCount() - 1;
            int pos = recyclerView.getChildAdapterPosition(view);

            if (AppUtil.isLayoutDirectionRtl()) {
                if (pos == lastIndex) {
                    rect.left = AppUtil.getDimensionPixelSize(2131167525);
                } else {
                    rect.left = itemWidth;
                }
                if (pos == 0) {
                    rect.right = cornerPadding;
                }
            } else {
                if (pos == lastIndex) {
                    rect.right = AppUtil.getDimensionPixelSize(2131167525);
                } else {
                    rect.right = itemWidth;
                }
                if (pos == 0) {
                    rect.left = cornerPadding;
                }
            }
        }
    }
}
