package com.huawei.watermark.ui.watermarklib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager of templates on the local library page: a page shows a row of template thumbnails, a
 * sideways fling turns the page and a tap on a thumbnail picks that template. An app sets its
 * layout in the parent and how it follows the device's orientation.
 */
public abstract class WMLocalLibPager extends RelativeLayout {
    /**
     * Each page holds up to three thumbnails; the last page may hold fewer.
     */
    private static final int TEMPLATES_PER_PAGE = 3;

    private final LinearLayout mRow;
    private final GestureDetector mGestureDetector;
    private final List<Bitmap> mTemplates = new ArrayList<>();
    private OnTemplateListener mListener;
    private int mPage;

    /**
     * Told of page turns and picked templates.
     */
    public interface OnTemplateListener {
        /**
         * Called when another page is shown.
         *
         * @param page index of the page
         * @param pageCount number of pages
         */
        void onPageChanged(int page, int pageCount);

        /**
         * Called when a template is tapped.
         *
         * @param index the template's index in the list given to the pager
         */
        void onTemplateSelected(int index);
    }

    /**
     * Creates the pager.
     *
     * @param context the activity
     */
    public WMLocalLibPager(Context context) {
        super(context);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        mRow.setGravity(Gravity.CENTER);
        addView(mRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // Claiming the down event makes onTouchEvent return true, so this view gets the
                // rest of the gesture and the detector can see a fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // Only mostly sideways flings turn the page; a mostly vertical one is not handled.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A leftward fling (negative velocity) goes to the next page. Past either end,
                // showPage ignores it.
                showPage(velocityX < 0 ? mPage + 1 : mPage - 1);
                return true;
            }
        });
    }

    /**
     * Sets the pager's layout parameters in its parent; called when it is put on screen.
     */
    public abstract void setLayoutParams();

    /**
     * Follows a change of the device orientation.
     *
     * @param orientation the orientation in degrees
     */
    public abstract void onOrientationChanged(int orientation);

    /**
     * Shows these templates from the first page.
     *
     * @param templates the template images
     * @param listener told of page turns and picks, may be null
     */
    public void setTemplates(List<Bitmap> templates, OnTemplateListener listener) {
        mTemplates.clear();
        mTemplates.addAll(templates);
        mListener = listener;
        // Reset to -1 so showPage(0) is not skipped as the current page and the row is rebuilt for
        // the new list.
        mPage = -1;
        showPage(0);
    }

    /**
     * Returns the number of pages.
     *
     * @return the page count, at least 1
     */
    public int getPageCount() {
        // Ceiling division: 7 templates give (7 + 2) / 3 = 3 pages. An empty list still counts as
        // one page.
        return Math.max(1, (mTemplates.size() + TEMPLATES_PER_PAGE - 1) / TEMPLATES_PER_PAGE);
    }

    /**
     * Shows a page; an index out of range is ignored.
     *
     * @param page index of the page
     */
    public void showPage(int page) {
        // Showing the current page again is skipped: the row is not rebuilt and no page change is
        // reported.
        if (page < 0 || page >= getPageCount() || page == mPage) {
            return;
        }
        mPage = page;
        mRow.removeAllViews();
        int first = page * TEMPLATES_PER_PAGE;
        // The last page stops at the end of the list: page 2 of 7 templates shows only index 6.
        for (int i = first; i < Math.min(first + TEMPLATES_PER_PAGE, mTemplates.size()); i++) {
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setImageBitmap(mTemplates.get(i));
            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The index in the whole list, not the position on the page, is what the listener
            // gets.
            final int index = i;
            thumbnail.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onTemplateSelected(index);
                }
            });
            mRow.addView(thumbnail, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // This also fires for the first page shown by setTemplates.
        if (mListener != null) {
            mListener.onPageChanged(mPage, getPageCount());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The detector also sees events headed for a thumbnail, so a fling starting on one still
        // turns the page. Nothing is intercepted, so taps still reach the thumbnail.
        mGestureDetector.onTouchEvent(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events landing on the pager itself, outside any thumbnail, reach the detector here.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
