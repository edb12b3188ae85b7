/*
 * Lays out a horizontally paged grid and tracks its own horizontal scroll offset, offsetX, which
 * scrollHorizontallyBy keeps within 0..maxScrollX in left-to-right layouts and -maxScrollX..0 in
 * right-to-left ones. onLayoutChildren recomputes maxScrollX from the item count and the usable
 * width, and onLayoutCompleted and each scroll step derive the page count and page index from
 * offsetX, reporting them to a PageListener only when they change. In right-to-left layouts the
 * page index also depends on slideDistance, which a scroll listener added in onAttachedToWindow
 * accumulates. PageGridSnapHelper and PageGridSmoothScroller call getSnapOffset, findSnapView and
 * the next/previous page lookups to settle on page starts. scrollToNextPage moves pages in code
 * and schedules a refresh.
 */
package com.huawei.camera2.ui.container.modeswitch.view.viewpage.newhelper;

import app.anim.AnimationInterpolator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.ui.container.modeswitch.view.modecustom.ModeCustomUtils;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * to custom GridLayoutManager
 *
 */
public class CustGridLayoutManager extends GridLayoutManager {
    private static final String TAG = "CustGridLayoutManager";
    /**
     * When ModeCustomUtils.getNextPageIndex returns this value, scrollToNextPage does not scroll
     * and logs an error instead.
     */
    private static final int INIT_VALUE = -1;
    /**
     * Milliseconds, used both as the smoothScrollBy duration and as the delay of the refresh
     * runnable, so the refresh runs when the animation is expected to end.
     */
    private static final int SCROLL_DURATION = 450;
    /**
     * Start offset of the last page, (pages - 1) * usable width, set in onLayoutChildren; for
     * example 3 pages of 1000 px give 2000.
     */
    private int maxScrollX;
    private int offsetX = 0;
    /**
     * Last values sent to the listener; -1 means none yet, so the first real count or index always
     * differs and is reported.
     */
    private int lastPageCount = -1;
    private int lastPageIndex = -1;
    private RecyclerView recyclerView;
    private PageListener pageListener = null;
    /**
     * Sum of dx from the scroll listener, reset to 0 when scrolling goes idle; its sign picks the
     * rounding direction in getRtlPageIndex.
     */
    private float slideDistance = 0;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Main-thread handler for the posted animated scroll and the delayed refresh in
     * scrollToNextPage.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isScrollEnabled = true;

    /**
     * 切换页面监听
     *
     */
    public interface PageListener {
        /**
         * 页面数量变化回调
         *
         * @param pageSize 页面数量
         */
        void onPageSizeChanged(int pageSize);

        /**
         * 滑动页面回调
         *
         * @param pageIndex 页面
         */
        void onPageSelect(int pageIndex);
    }

    public CustGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
    }

    /**
     * 获取目标位置(Rtl)
     *
     * @param pageWidth 页面宽度
     * @return int 目标位置
     */
    private int getRtlPageIndex(int pageWidth) {
        int pageIndex;
        // The magnitude keeps the division and remainder on a positive distance, while the signed
        // field is still tested below.
        int offsetX = Math.abs(this.offsetX);
        // With pageWidth 1000 and getRows() returning 4, offsetX -1300 gives page 1 with remainder
        // 300; that is above 250, so a negative slideDistance yields page 2 and a positive one
        // yields page 0.
        if (slideDistance < 0) {
            // 向右滑动
            if (this.offsetX >= 0 || pageWidth <= 0) {
                pageIndex = 0;
            } else {
                pageIndex = offsetX / pageWidth;
                if ((offsetX % pageWidth) > (pageWidth / ModeCustomUtils.getRows())) {
                    pageIndex++;
                }
            }
        } else if (slideDistance > 0) {
            // 向左滑动
            pageIndex = offsetX / pageWidth;
            if ((offsetX % pageWidth) > (pageWidth / ModeCustomUtils.getRows())) {
                pageIndex--;
            }
            pageIndex = pageIndex < 0 ? 0 : pageIndex;
        } else {
            // No recorded slide, so the last reported page index is kept.
            pageIndex = getPageIndex();
            Log.info(TAG, " when slideDistance = 0, pageIndex= " + pageIndex);
        }
        return pageIndex;
    }

    /**
     * 获取目标偏移x
     *
     * @param pageIndex 目标页
     * @return 目标偏移x
     */
    private int getTargetOffsetX(int pageIndex) {
        // Distance from the current offset to the start of the given page; in left-to-right
        // layouts page 2 at width 1000 with offsetX 500 gives 1500, and in right-to-left ones the
        // same page from offsetX -500 gives -1500.
        return AppUtil.isLayoutDirectionRtl() ?
                -(pageIndex * getUsableWidth() - Math.abs(offsetX)) : pageIndex * getUsableWidth() - offsetX;
    }

    /**
     * 获得页码根据当前位置
     *
     * @return int 当前页面index
     */
    private int getPageIndexByOffset() {
        int pageIndex;
        int pageWidth = getUsableWidth();
        if (AppUtil.isLayoutDirectionRtl()) {
            pageIndex = getRtlPageIndex(pageWidth);
        } else if (offsetX <= 0 || pageWidth <= 0) {
            pageIndex = 0;
        } else {
            pageIndex = offsetX / pageWidth;
            if ((offsetX % pageWidth) > (pageWidth / 2)) {
                pageIndex++;
            }
        }
        return pageIndex;
    }

    private int getPageIndexByPos(int position) {
        // Integer division; if getPageItemNum() is 8, position 9 is on page 1.
        return position / ModeCustomUtils.getPageItemNum();
    }

    /**
     * Returns the page's start in scroll coordinates: page index times usable width on x when
     * scrolling horizontally, otherwise page index times usable height on y.
     */
    private int[] getPageLeftTopByPosition(int position) {
        int[] pageLeftTop = new int[2];
        int pageIndex = getPageIndexByPos(position);
        if (canScrollHorizontally()) {
            pageLeftTop[0] = pageIndex * getUsableWidth();
            pageLeftTop[1] = 0;
        } else {
            pageLeftTop[0] = 0;
            pageLeftTop[1] = pageIndex * getUsableHeight();
        }
        return pageLeftTop;
    }

    int[] getSnapOffset(int position) {
        int[] snapOffset = new int[2];
        int[] pageLeftTop = getPageLeftTopByPosition(position);
        // The vertical offset is not tracked, so y is measured from 0.
        snapOffset[0] = pageLeftTop[0] - offsetX;
        snapOffset[1] = pageLeftTop[1] - 0;

        if (AppUtil.isLayoutDirectionRtl()) {
            // Right-to-left offsets are negative, so the distance is computed from the magnitude
            // and negated.
            snapOffset[0] = -(pageLeftTop[0] - Math.abs(offsetX));
        }
        return snapOffset;
    }

    private int getTotalPageCount() {
        if (getItemCount() <= 0) {
            return 0;
        }
        int pageCount = getItemCount() / ModeCustomUtils.getPageItemNum();
        // Rounds up: 17 items at 8 per page give 2 full pages plus a partial one, so 3.
        return (getItemCount() % ModeCustomUtils.getPageItemNum() != 0) ? ++pageCount : pageCount;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Returns false while setScrollEnabled(false) is in effect, whatever the orientation.
        return isScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollHorizontally();
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Negative counts are ignored. lastPageCount is updated even with no listener, so a listener
     * set later hears nothing until the count changes again.
     */
    private void setPageCount(int pageCount) {
        if (pageCount >= 0) {
            if (pageListener != null) {
                if (pageCount != lastPageCount) {
                    pageListener.onPageSizeChanged(pageCount);
                }
            }
            lastPageCount = pageCount;
        }
    }

    /**
     * Repeated indices are dropped; a negative index is recorded but not reported.
     */
    private void setPageIndex(int pageIndex) {
        if (pageIndex == lastPageIndex) {
            return;
        }
        lastPageIndex = pageIndex;
        Log.info(TAG, "setPageIndex  " + pageIndex);
        if (pageIndex >= 0) {
            if (pageListener != null) {
                pageListener.onPageSelect(pageIndex);
            }
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Kept for scrollByXAndRefresh and scrollToNextPage, which scroll the view directly.
        recyclerView = view;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Left-to-right layouts count only user drags, while right-to-left ones count
                // every scroll step, including settling.
                if ((scrollState == RecyclerView.SCROLL_STATE_DRAGGING) || AppUtil.isLayoutDirectionRtl()) {
                    slideDistance += dx;
                    Log.info(TAG, "slideDistance   " + slideDistance);
                }
            }
        });
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the base layout is logged and swallowed, so the page
        // bounds below are still recomputed.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.error("Error", "IndexOutOfBoundsException in RecyclerView happens");
        }
        int count = getItemCount() / ModeCustomUtils.getPageItemNum();
        count = (getItemCount() % ModeCustomUtils.getPageItemNum() != 0) ? ++count : count;

        if (canScrollHorizontally()) {
            // The last page starts one page before the total count.
            count--;
            maxScrollX = count * getUsableWidth();
            // Pulls offsetX back when the content shrinks: offsetX 3000 with maxScrollX 2000
            // becomes 2000, and in right-to-left layouts -3000 becomes -2000.
            offsetX = offsetX > maxScrollX ? maxScrollX : offsetX;
            if (AppUtil.isLayoutDirectionRtl() && Math.abs(offsetX) > maxScrollX) {
                offsetX = -maxScrollX;
            }
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);

        // Pre-layout reflects the state before item animations, so the listener is updated only
        // after the real layout.
        if (state.isPreLayout()) {
            return;
        }
        setPageCount(getTotalPageCount());
        setPageIndex(getPageIndexByOffset());
    }

    /**
     * Prefers the focused child, then the attached child at the first position of the page under
     * offsetX, then the first attached child; returns null when nothing is attached.
     */
    public View findSnapView() {
        if (getFocusedChild() != null) {
            return getFocusedChild();
        }
        if (getChildCount() > 0) {
            int pageIndex = getPageIndexByOffset();
            int targetViewIndex = pageIndex * ModeCustomUtils.getPageItemNum();

            for (int i = 0; i < getChildCount(); i++) {
                if (getPosition(getChildAt(i)) == targetViewIndex) {
                    return getChildAt(i);
                }
            }
            return getChildAt(0);
        }
        return null;
    }

    /**
     * Only the tracked offsetX is clamped. For example, offsetX 1800 with dx 500 and maxScrollX
     * 2000 gives realDx 200 and offsetX 2000; in right-to-left layouts -1800 with dx -500 gives
     * -2000. The base class still receives the original dx.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int realCurrent = offsetX + dx;
        int realDx = dx;
        Log.info(TAG, "dx " + dx);
        if (AppUtil.isLayoutDirectionRtl()) {
            if (Math.abs(realCurrent) > maxScrollX) {
                realDx = -maxScrollX - offsetX;
            } else if (realCurrent > 0) {
                realDx = -offsetX;
            }
            offsetX += realDx;
            Log.info(TAG, "offsetX " + offsetX);
        } else {
            if (realCurrent > maxScrollX) {
                realDx = maxScrollX - offsetX;
            } else if (realCurrent < 0) {
                realDx = 0 - offsetX;
            }
            offsetX += realDx;
        }
        // Updating on each scroll step lets the listener follow a drag while it happens.
        setPageIndex(getPageIndexByOffset());
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    /**
     * 获取下一页的开始index 在快速滑动时调用
     *
     * @return int 下一页的开始index
     */
    int findNextPageFirstPos() {
        // Counts from the last reported page and clamps to the last page; with 3 pages, 8 items
        // per page and lastPageIndex 1, this returns 16.
        int nextIndex = lastPageIndex + 1;
        nextIndex = (nextIndex >= getTotalPageCount()) ? getTotalPageCount() - 1 : nextIndex;
        return nextIndex * ModeCustomUtils.getPageItemNum();
    }

    /**
     * 获取前一页的开始index 在快速滑动时调用
     *
     * @return int 前一页的开始index
     */
    int findPrePageFirstPos() {
        int preIndex = lastPageIndex - 1;
        preIndex = (preIndex < 0) ? 0 : preIndex;
        return preIndex * ModeCustomUtils.getPageItemNum();
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    public void setScrollEnabled(boolean isScrollEnabled) {
        this.isScrollEnabled = isScrollEnabled;
    }

    /**
     * 设置当前页
     *
     * @param currentPageIndex 当前页
     */
    public void setCurrentPageIndex(int currentPageIndex) {
        // Only page 0 resets offsetX and the scroll position; other indices are recorded and
        // reported without moving. This path skips setPageIndex, so the listener is notified even
        // when the index has not changed.
        if (currentPageIndex == 0) {
            this.offsetX = 0;
            scrollToPosition(0);
        }
        this.lastPageIndex = currentPageIndex;
        if (currentPageIndex >= 0) {
            if (pageListener != null) {
                pageListener.onPageSelect(currentPageIndex);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        scrollState = state;
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // The index is computed before slideDistance is cleared, because getRtlPageIndex reads
            // slideDistance.
            setPageIndex(getPageIndexByOffset());
            slideDistance = 0;
        }
    }

    /**
     * Scrolls the list by the given offset and refreshes its items, as done when a page scroll
     * has finished.
     *
     * @param targetOffsetX the horizontal offset to scroll by
     */
    public void scrollByXAndRefresh(int targetOffsetX) {
        // Needs onAttachedToWindow to have run and an adapter to be set, since both are
        // dereferenced.
        recyclerView.scrollBy(targetOffsetX, 0);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * 执行滚动到下一页
     *
     * @param direction 下一页方向
     * @param isAnimate 是否执行动画
     */
    public void scrollToNextPage(boolean direction, boolean isAnimate) {
        // Without animation the scroll runs at once; with animation it is posted to the main
        // handler. After SCROLL_DURATION either path also scrolls by the remaining distance and
        // refreshes the adapter.
        int nextPageIndex = ModeCustomUtils.getNextPageIndex(direction, getPageIndexByOffset());
        if (recyclerView != null && nextPageIndex != INIT_VALUE && recyclerView.isShown()) {
            Log.info(TAG, "scroll to next page");
            int targetOffsetX = getTargetOffsetX(nextPageIndex);
            Log.info(TAG, "targetOffsetX = " + targetOffsetX);
            if (!isAnimate) {
                recyclerView.scrollBy(targetOffsetX, 0);
            } else {
                handler.post(() -> recyclerView.smoothScrollBy(targetOffsetX, 0, new AnimationInterpolator(),
                        SCROLL_DURATION));
            }
            Log.info(TAG, "offsetX = " + offsetX);
            Log.info(TAG, "getTargetOffsetX = " + getTargetOffsetX(nextPageIndex));
            // 在动画完成的时候去刷新
            handler.postDelayed(() -> {
                // The distance is recomputed when the runnable runs, so it is only what is still
                // left after the animation.
                recyclerView.scrollBy(getTargetOffsetX(nextPageIndex), 0);
                recyclerView.getAdapter().notifyDataSetChanged();
            }, SCROLL_DURATION);
            // The target page is reported right away, before any animation finishes.
            setPageIndex(nextPageIndex);
        } else {
            Log.error(TAG, "RecyclerView Not Found!");
        }
    }

    public int getPageIndex() {
        return lastPageIndex;
    }
}
