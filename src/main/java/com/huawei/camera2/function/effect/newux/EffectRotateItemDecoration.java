/*
 * Sets the spacing around each item of the effect scroll bar. Every item but the last gets one
 * item gap on its trailing side, and the last gets a fixed end padding. The first gets a leading
 * corner padding chosen by rotation and PC desk mode, and RTL swaps left and right. On PHONE,
 * ALT_MULTI_WINDOW and BAL_FOLD UIs that leading offset is replaced so a short row sits centered.
 * Top and bottom always get one padding, picked by rotation.
 */
package com.huawei.camera2.function.effect.newux;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;

import app.shortcut.ViewAnimUtil;

import java.util.Objects;

final class EffectRotateItemDecoration extends RecyclerView.ItemDecoration {
    final EffectRotateOptionImageScrollBar scrollBar;

    EffectRotateItemDecoration(EffectRotateOptionImageScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    @Override
    public final void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        int itemWidth = AppUtil.getDimensionPixelSize(2131165389);
        int cornerPadding;
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            cornerPadding = AppUtil.getDimensionPixelSize(2131167349);
        } else {
            cornerPadding = EffectRotateOptionImageScrollBar.edgePadding;
        }
        // PC desk mode overrides either choice above, using the navigation bar height as the
        // leading padding.
        if (HwPcModeUtil.isInPcDeskCurrent()) {
            cornerPadding = AppUtil.getNavigationBarHeight(this.scrollBar.getContext());
        }
        // lastIndex is itemCount - 1; with a single item, position 0 gets both the end padding and
        // the corner padding.
        int lastIndex = state.getItemCount() - 1;
        int pos = recyclerView.getChildAdapterPosition(view);
        if (AppUtil.isLayoutDirectionRtl()) {
            if (pos == lastIndex) {
                rect.left = AppUtil.getDimensionPixelSize(2131167349);
            } else {
                rect.left = itemWidth;
            }
            if (pos == 0) {
                rect.right = cornerPadding;
            }
        } else {
            if (pos == lastIndex) {
                rect.right = AppUtil.getDimensionPixelSize(2131167349);
            } else {
                rect.right = itemWidth;
            }
            if (pos == 0) {
                rect.left = cornerPadding;
            }
        }

        Context context = this.scrollBar.getContext();
        // The UI service is checked with instanceof before the cast; any other service type skips
        // the centering step.
        if ((ActivityUtil.getUiService(context) instanceof UiServiceImpl) && pos == 0) {
            UiType currentType = ((UiServiceImpl) ActivityUtil.getUiService(context)).getUiType();
            if (Objects.equals(UiType.BAL_FOLD, currentType) || Objects.equals(UiType.PHONE, currentType) || Objects.equals(UiType.ALT_MULTI_WINDOW, currentType)) {
                // Integer division counts whole items that fit, e.g. a 1080 px screen over a 120
                // px item gives 9; with 6 items footerSize is 3 and the row is centered.
                int maxDisplay = AppUtil.getScreenWidth() / AppUtil.getDimensionPixelSize(2131165392);
                int footerSize = maxDisplay - state.getItemCount();
                // Fewer items than fit on screen: shift the first item so the row is centered.
                if (footerSize > 0) {
                    float viewCenter = 0f;
                    if (Objects.equals(UiType.PHONE, currentType) || Objects.equals(UiType.ALT_MULTI_WINDOW, currentType)) {
                        // Spare width is the screen width minus all items' widths; the offset is
                        // half of what getCenteredOffset returns for it and itemCount - 1, less
                        // two further dimensions on these UI types.
                        int pxWidth = (AppUtil.getScreenWidth() - (AppUtil.getDimensionPixelSize(2131165400) * state.getItemCount()));
                        viewCenter = 0.5f * AppFlags.DebugLogger.getCenteredOffset(2131167578, state.getItemCount() - 1, pxWidth) - AppUtil.getDimensionPixelSize(2131167505) - AppUtil.getDimensionPixelSize(2131167524);
                    }
                    if (Objects.equals(UiType.BAL_FOLD, currentType)) {
                        int pxWidth = (AppUtil.getScreenWidth() - (AppUtil.getDimensionPixelSize(2131165392) * state.getItemCount()));
                        viewCenter = 0.5f * AppFlags.DebugLogger.getCenteredOffset(2131167578, state.getItemCount() - 1, pxWidth);
                    }
                    // The float is truncated by the int cast and applied on the leading side:
                    // right in RTL, left otherwise.
                    if (AppUtil.isLayoutDirectionRtl()) {
                        rect.right = (int) viewCenter;
                    } else {
                        rect.left = (int) viewCenter;
                    }
                    Log.debug("EffectRotateOptionImageScrollBar", currentType + " number not fill over screen and set pos 0 left center");
                } else {
                    // When the row fills the screen, only the folded state replaces the first
                    // item's leading padding with the fixed end padding; otherwise the earlier
                    // corner padding stays.
                    if (ViewAnimUtil.isBaliFolded()) {
                        if (AppUtil.isLayoutDirectionRtl()) {
                            rect.right = AppUtil.getDimensionPixelSize(2131167349);
                        } else {
                            rect.left = AppUtil.getDimensionPixelSize(2131167349);
                        }
                        Log.debug("EffectRotateOptionImageScrollBar", currentType + " number fill over screen and  set out rect bali fold pos 0 24dp");
                    }
                }
            }
        }

        // cornerPadding is reused here only after the horizontal offsets are set, so this change
        // does not affect them.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            cornerPadding = AppUtil.getDimensionPixelSize(2131166215);
        } else {
            cornerPadding = AppUtil.getDimensionPixelSize(2131165390);
        }
        rect.top = rect.bottom = cornerPadding;
    }
}
