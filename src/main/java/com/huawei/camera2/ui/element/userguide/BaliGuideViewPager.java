package com.huawei.camera2.ui.element.userguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.uikit.hwviewpager.widget.HwViewPager;

/**
 * bali guide viewpager
 *
 */
public class BaliGuideViewPager extends HwViewPager {
    private boolean canSwipe = true;
    /**
     * Instantiates a new bali guide view pager.
     *
     * @param context
     *            the context.
     */
    public BaliGuideViewPager(@NonNull Context context) {
        super(context);
    }

    /**
     * Instantiates a new bali guide view pager.
     *
     * @param context
     *            the context.
     * @param attrs
     *            the attrs.
     */
    public BaliGuideViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new bali guide view pager.
     *
     * @param context
     *            the context.
     * @param attrs
     *            the attrs.
     * @param defStyle
     *            the def style.
     */
    public BaliGuideViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Always returns false, so this pager never takes a touch stream from its children; when
     * swiping is on, the parent call only keeps the pager's drag tracking fed.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (canSwipe) {
            super.onInterceptTouchEvent(event);
        }
        return false;
    }

    /**
     * With swiping off, every touch is reported as unhandled and the pager never scrolls by hand;
     * pages then change only through setCurrentItem or the adapter.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canSwipe) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Sets the can swipe.
     *
     * @param canSwipe
     *            the new can swipe.
     */
    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }
}
