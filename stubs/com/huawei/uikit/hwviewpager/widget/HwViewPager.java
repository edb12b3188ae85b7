/*
 * Stand-in for com.huawei.uikit.hwviewpager.widget.HwViewPager of the maker's UI kit: a page-swiping view; here it
 * is androidx's ViewPager.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The UI kit's view pager, run by androidx's ViewPager.
 */
public class HwViewPager extends ViewPager {
    private boolean supportLoop;
    private boolean shadowEnabled;
    private boolean springAnimationEnabled;

    /**
     * Turns paging on from the last page round to the first; androidx's pager stops at the ends,
     * so the stand-in only keeps the setting.
     *
     * @param supportLoop whether the pages loop
     */
    public void setSupportLoop(boolean supportLoop) {
        this.supportLoop = supportLoop;
    }

    /**
     * Turns the kit's page-edge shadow on or off; the stand-in draws none and only keeps the setting.
     *
     * @param enable whether the shadow is drawn
     */
    public void setShadowEnable(boolean enable) {
        this.shadowEnabled = enable;
    }

    /**
     * Turns the kit's spring animation of page settling on or off; the stand-in settles as
     * androidx's pager does and only keeps the setting.
     *
     * @param enabled whether the spring animation runs
     */
    public void setDynamicSpringAnimaitionEnabled(boolean enabled) {
        this.springAnimationEnabled = enabled;
    }

    /**
     * Creates the pager.
     *
     * @param context the context
     */
    public HwViewPager(Context context) {
        super(context);
    }

    /**
     * Creates the pager from layout attributes.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the pager from layout attributes and a default style (ViewPager takes no style).
     *
     * @param context the context
     * @param attrs the attributes
     * @param defStyleAttr the default style
     */
    public HwViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    /**
     * Runs the pager's deferred relayout (an action that the pager posts to the UI thread).
     *
     * @param pager the pager
     */
    public static void h(HwViewPager pager) {
        pager.requestLayout();
    }

    /**
     * Turns a page on a generic motion (a wheel or crown turn): a negative delta goes to the next page, a positive
     * one to the previous page.
     *
     * @param pager the pager
     * @param delta the scroll delta of the event
     * @param event the event
     * @return true when the page changed
     */
    public static boolean j(HwViewPager pager, float delta, MotionEvent event) {
        if (pager.getAdapter() == null || delta == 0) {
            return false;
        }
        int current = pager.getCurrentItem();
        int target = delta < 0 ? current + 1 : current - 1;
        if (target < 0 || target >= pager.getAdapter().getCount()) {
            return false;
        }
        pager.setCurrentItem(target, true);
        return true;
    }
}
