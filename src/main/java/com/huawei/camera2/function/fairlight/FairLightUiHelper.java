package com.huawei.camera2.function.fairlight;

import android.view.View;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;

import java.util.List;

/**
 * This class is used  to get valid margin left, get view closest to the center of screen,
 * set x pot for item views and find the index of a value.
 */
public class FairLightUiHelper {
    /**
     * The unit value of dragging the horizontal slide bar.
     */
    public static final  int DRAG_UNIT = AppUtil.getDimensionPixelSize(2131362542);
    /**
     * Widths of an item view in its big and small state.
     */
    public static final int BIG_WIDTH = AppUtil.getDimensionPixelSize(2131362537);
    public static final int SMALL_WIDTH = AppUtil.getDimensionPixelSize(2131362538);
    /**
     * Padding of all item views.
     */
    public static final int ITEM_PADDING = AppUtil.getDimensionPixelSize(2131362539);

    /**
     * Gets the view closest to the center of screen.
     * @param viewHolders A list of all {@link FairLightViewHolder}.
     * @return ViewHolder closest to the center of the screen.
     */
    public static FairLightViewHolder getNearestViewHolder(List<FairLightViewHolder> viewHolders) {
        // Distances are signed, with positive meaning the view center lies left of screen center;
        // only the absolute value decides. Ties keep the earlier holder, and an empty list returns
        // null.
        int screenCenter = AppUtil.getScreenWidth() / 2;
        int nearestDistance = Integer.MAX_VALUE;
        FairLightViewHolder nearestViewHolder = null;
        int distance;
        for (FairLightViewHolder viewHolder : viewHolders) {
            distance = screenCenter - viewHolder.getXPot();
            // Integer.MAX_VALUE as the start value makes the first holder always win, since
            // Math.abs(MAX_VALUE) is never beaten by an equal distance.
            if (Math.abs(distance) < Math.abs(nearestDistance)) {
                nearestDistance = distance;
                nearestViewHolder = viewHolder;
            }
        }
        return nearestViewHolder;
    }
    /**
     * Gets valid margin left to make sure item views not overlap when doing translate.
     * @param leftMarginLeft previous value
     * @param viewHolders A list of all {@link FairLightViewHolder}.
     * @return valid margin left.
     */
    public static int getValidMarginLeft(int leftMarginLeft, List<FairLightViewHolder> viewHolders) {
        // Returns -1 for a null or empty list, so callers get a sentinel rather than a clamped
        // margin.
        if (CollectionUtil.isEmptyCollection(viewHolders)) {
            return -1;
        }
        // Clamps the margin so the big item stays at screen center or further right. For example,
        // a screen width of 1080, BIG_WIDTH 200 and 5 holders with ITEM_PADDING 100 give min 440 -
        // 400 = 40 and max 440.
        int min = AppUtil.getScreenWidth() / 2 - BIG_WIDTH / 2 - (viewHolders.size() - 1) * ITEM_PADDING;
        int max = AppUtil.getScreenWidth() / 2 - BIG_WIDTH / 2;
        // Values below min become min and values above max become max. If the list is long enough
        // that min exceeds max, the result is min.
        return leftMarginLeft >= min ? (leftMarginLeft > max ? max : leftMarginLeft) : min;
    }

    /**
     * Calculate each item view'xPot that is the view center on x axis.
     * @param marginLeft each item view'margin left.
     * @param viewHolders A list of all {@link FairLightViewHolder}.
     */
    public static void setXPotForViews(int marginLeft, List<FairLightViewHolder> viewHolders) {
        float xPot;
        for (FairLightViewHolder viewHolder : viewHolders) {
            View view = viewHolder.view;
            /* the view's real XPot always is right, even thought after view's translate animal
             * the left distance of view always is ViewHolder's marginLeft equals. */
            xPot = marginLeft + view.getX() + view.getWidth() / 2F;
            viewHolder.setXPot((int) xPot);
        }
    }

    /**
     * Gets index of special value.
     * @param value special value
     * @param viewHolders A list of all {@link FairLightViewHolder}.
     * @return index of special value in list.
     */
    public static int getIndexByValue(String value, List<FairLightViewHolder> viewHolders) {
        // Both a null value and a null or empty list give -1, the same result as no match.
        if (value == null || CollectionUtil.isEmptyCollection(viewHolders)) {
            return -1;
        }
        int count = viewHolders.size();
        for (int i = 0; i < count; i++) {
            // The result is the first matching index, so duplicate values resolve to the earliest
            // holder.
            if (value.equals(viewHolders.get(i).getValue())) {
                return i;
            }
        }
        return -1;
    }
}
