/*
 * Draws a row of indicator dots, one ImageView per page, and marks one as selected by enabling it.
 * initDotView must run before setDot, because it builds the dot list and resets the tracked
 * position. setDot enables the new dot and disables the one recorded in mLastPosition, so at most
 * one dot is enabled at a time.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DotsMenu extends LinearLayout {
    private List<ImageView> mDots;
    private Context mContext;
    /**
     * -1 means no dot is selected yet.
     */
    private int mLastPosition = -1;

    public DotsMenu(Context context) {
        super(context);
        mContext = context;
    }

    public DotsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DotsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * @param dotNum number of circles point.
     */
    public void initDotView(int dotNum) {
        // Zero dots or a single dot hides the whole row.
        setVisibility(dotNum <= 1 ? GONE : VISIBLE);
        // Reset so that the first setDot after a rebuild takes effect even if it repeats the old
        // position.
        mLastPosition = -1;
        removeAllViews();
        mDots = new ArrayList<ImageView>();
        for (int i = 0; i < dotNum; i++) {
            ImageView dot = dotImageView(mContext);
            addView(dot);
            mDots.add(dot);
        }
    }

    /**
     * Set current position circle selected.
     * 
     * @param position current position need selected.
     */
    public void setDot(int position) {
        // Negative positions and repeats of the current position do nothing. For example,
        // setDot(2) after setDot(0) enables dot 2 and disables dot 0.
        if (position >= 0 && position != mLastPosition) {
            // With one dot or none the row is hidden, so selection is not tracked and
            // mLastPosition stays unchanged.
            if (mDots != null && mDots.size() > 1) {
                int tempLastPos = mLastPosition;
                mLastPosition = position;
                // set current position selected.
                mDots.get(position).setEnabled(true);

                // restore last position circle
                if (tempLastPos >= 0 && mDots.size() >= position + 1) {
                    mDots.get(tempLastPos).setEnabled(false);
                }
            }
        }
    }

    private ImageView dotImageView(Context context) {
        ImageView imageview = new ImageView(context);
        imageview.setImageResource(2130837664);
        imageview.setPadding(10, 10, 10, 10);
        // Dots start disabled; enabled is the selected state.
        imageview.setEnabled(false);
        return imageview;
    }
}
