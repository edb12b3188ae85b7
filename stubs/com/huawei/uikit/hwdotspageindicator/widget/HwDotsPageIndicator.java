/*
 * Stand-in for com.huawei.uikit.hwdotspageindicator.widget.HwDotsPageIndicator of the maker's UI kit: a row of dots
 * showing the pages of a view pager and the current one.
 */
package com.huawei.uikit.hwdotspageindicator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.huawei.uikit.hwviewpager.widget.HwViewPager;

/**
 * Draws one dot per page of its pager, the current one highlighted; when gestures are on, a tap on a dot turns the
 * pager to that page and tells the click listener.
 */
public class HwDotsPageIndicator extends View {
    private static final float DOT_RADIUS_DP = 3f;

    private static final float DOT_GAP_DP = 8f;

    private static final int UNSELECTED_ALPHA = 0x66;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float density;

    private HwViewPager viewPager;

    private HwDotsPageIndicatorInteractor.OnClickListener clickListener;

    private boolean gestureEnable = true;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    /**
     * Creates the indicator.
     *
     * @param context the context
     */
    public HwDotsPageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Creates the indicator from layout attributes.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public HwDotsPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the indicator from layout attributes and a default style.
     *
     * @param context the context
     * @param attrs the attributes
     * @param defStyleAttr the default style
     */
    public HwDotsPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    /**
     * Follows the given pager: one dot per page, the current page highlighted.
     *
     * @param pager the pager
     */
    public void setViewPager(HwViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Sets the listener told when a dot is tapped.
     *
     * @param listener the listener
     */
    public void setOnIndicatorClickListener(HwDotsPageIndicatorInteractor.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Turns the tap gesture on or off.
     *
     * @param enable whether a tap on a dot turns the page
     */
    public void setGestureEnable(boolean enable) {
        gestureEnable = enable;
    }

    private int getPageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private float dotStartX(int count) {
        float gap = DOT_GAP_DP * density;
        float width = (count - 1) * gap;
        return (getWidth() - width) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        int width = (int) (Math.max(count, 1) * DOT_GAP_DP * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * DOT_RADIUS_DP * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count <= 1) {
            return;
        }
        int current = viewPager.getCurrentItem();
        float startX = dotStartX(count);
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setAlpha(i == current ? 0xFF : UNSELECTED_ALPHA);
            canvas.drawCircle(startX + i * DOT_GAP_DP * density, centerY, DOT_RADIUS_DP * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getPageCount();
        if (!gestureEnable || count <= 1) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float gap = DOT_GAP_DP * density;
            int index = Math.round((event.getX() - dotStartX(count)) / gap);
            index = Math.max(0, Math.min(count - 1, index));
            int previous = viewPager.getCurrentItem();
            if (index != previous) {
                viewPager.setCurrentItem(index, true);
                if (clickListener != null) {
                    clickListener.onClick(previous, index);
                }
            }
        }
        return true;
    }
}
