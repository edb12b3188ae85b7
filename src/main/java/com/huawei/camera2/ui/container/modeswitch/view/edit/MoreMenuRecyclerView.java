/*
 * A horizontally paged RecyclerView. It adds every scroll delta to scrollX and adds deltas made
 * while dragging to slideDistance, whose sign gives the direction. When the scroll state changes,
 * scroll() recounts pages; when the list goes idle, handleSlide snaps currentPage using a
 * threshold of one item width and derives lastScrollPage and lastScrollDx. While dragging or
 * settling it can insert a barrier that blocks all user actions, which is removed after a delay
 * estimated from lastScrollDx. Pads skip the paging logic, and setLock makes the view consume all
 * touches.
 */
package com.huawei.camera2.ui.container.modeswitch.view.edit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.UserActionService.ActionCallback;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.ModeCustomUtils;
import com.huawei.camera2.utils.AppUtil;

/**
 * This class is to implement a recyclerview that support scroll by fixed page width.
 */
public class MoreMenuRecyclerView extends RecyclerView {

    /**
     * Milliseconds allowed per page scrolled when estimating how long the barrier stays.
     */
    private static final int SYSTEM_DEFAULT_SCROLLBY_DURATION = 300;
    /**
     * Upper bound, in milliseconds, on that estimated barrier time.
     */
    private static final int RECYCLERVIEW_MAX_SCROLL_DURATION = 2000;
    private ActionCallback userActionCallback;

    /**
     * Width of one item (measured width divided by items per page); a drag that ends closer than
     * this to a page boundary snaps to the page past that boundary.
     */
    private int shortestDistance;
    /**
     * Sum of deltas made while dragging; 0 means no drag happened, and it is reset after each
     * snap.
     */
    private float slideDistance = 0;
    /**
     * Cumulative horizontal offset from every onScrolled call, including settling; it is negative
     * in right-to-left layouts, which is why handleSlide uses its absolute value there.
     */
    private float scrollX = 0;
    /**
     * 1-based page index computed when a drag ends.
     */
    private int currentPage = 1;
    private int totalPage = 0;
    private int lastScrollPage = 1;
    private int lastScrollDx;
    /**
     * Kept by setAdapter; when it is null, scroll() does nothing.
     */
    private RecyclerView.Adapter currentAdapter = null;

    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Bound to the main looper, so the delayed barrier removal runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private UserActionBarrier allEventBarrier = new UserActionBarrier(UserActionBarrier.Type.ALL);
    private boolean isScrolling = false;
    private boolean lockTouch = false;

    /**
     * constructor
     *
     * @param context a context object
     */
    public MoreMenuRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    /**
     * constructor
     *
     * @param context context
     * @param attrs   attrs
     */
    public MoreMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    /**
     * constructor
     *
     * @param context      context
     * @param attrs        attrs
     * @param defStyleAttr defStyleAttr
     */
    public MoreMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollListener();
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Left-to-right snapping. For example, with a usable width of 1000 and shortestDistance 200,
     * dragging back to scrollX 1850 gives ceil(1.85) = 2, and since 2000 - 1850 = 150 is under
     * 200, the page becomes 3 and lastScrollDx = 2000 - 1850 = 150. Dragging forward to scrollX
     * 1100 gives 3, but 1100 - 1000 = 100 is under 200, so the page falls back to 2 and
     * lastScrollDx = -100.
     */
    private void handleLtrSlide() {
        if (slideDistance < 0) {
            currentPage = (int) Math.ceil(scrollX / getUsableWidth());
            // whether currentPage need ++
            if (currentPage * getUsableWidth() - scrollX < shortestDistance) {
                currentPage++;
            }
        } else {
            // Forward drags start one page ahead and are clamped to totalPage.
            currentPage = (int) Math.ceil(scrollX / getUsableWidth()) + 1;
            if (currentPage > totalPage) {
                currentPage = totalPage;
            } else if (scrollX - (currentPage - 2) * getUsableWidth() < shortestDistance) {
                // whether currentPage need --
                // like current page is 2, we scroll left to page 1's right part and not scroll over shortestDistance
                // we think we want to scroll back to page 1, not page 2
                currentPage--;
            }
        }
        lastScrollPage = currentPage - 1;
        // calculate last scroll dx
        int base = lastScrollPage * getUsableWidth();
        lastScrollDx = (int) (base - scrollX);
    }

    /**
     * Chooses the snap page for the finished drag by layout direction, then clears slideDistance;
     * it also sets isScrolling, which enables barrier handling.
     */
    private void handleSlide() {
        if (slideDistance == 0) {
            return;
        }
        isScrolling = true;
        scrollState = SCROLL_STATE_IDLE;
        float absX = Math.abs(scrollX);
        if (AppUtil.isLayoutDirectionRtl()) {
            if (slideDistance < 0) {
                // In right-to-left layouts this yields ceil(absX / width) unless that value plus
                // one exceeds totalPage; for example, absX 1100 with width 1000 gives page 2.
                currentPage = (int) Math.ceil(absX / getUsableWidth()) + 1;
                if (currentPage > totalPage) {
                    currentPage = totalPage;
                } else {
                    currentPage--;
                }
            } else {
                currentPage = (int) Math.ceil(absX / getUsableWidth());
                // whether currentPage need ++
                if (currentPage * getUsableWidth() - absX < shortestDistance) {
                    currentPage++;
                }
            }
            lastScrollPage = currentPage - 1;
            // minus left
            int base = lastScrollPage * getUsableWidth();
            // The sign is flipped so that the right-to-left distance is measured from the page
            // base toward absX.
            lastScrollDx = -(int) (base - absX);
        } else {
            handleLtrSlide();
        }
        slideDistance = 0;
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Inserts the barrier only while isScrolling is set, which handleSlide sets and the delayed
     * removal clears, and only when the callback is a UserActionService.
     */
    private void insertBarrierOnScrolling() {
        if (userActionCallback != null && userActionCallback instanceof UserActionService && isScrolling) {
            ((UserActionService) userActionCallback).insertBarrier(allEventBarrier);
        }
    }

    private void removeAllBarrierAfterScrollEnd() {
        // calculate scrolling 300ms per page.
        int duration = Math.min((lastScrollDx / getUsableWidth() + 1) * SYSTEM_DEFAULT_SCROLLBY_DURATION,
                RECYCLERVIEW_MAX_SCROLL_DURATION);
        if (userActionCallback != null && userActionCallback instanceof UserActionService && isScrolling) {
            handler.postDelayed(() -> {
                ((UserActionService) userActionCallback).removeAllBarriers();
                isScrolling = false;
            }, duration);
        }
    }

    /**
     * if SCROLL_STATE_CHANGED: try to scroll
     *
     * @param state RecyclerView.SCROLL_STATE_IDLE: 0 SCROLL_STATE_DRAGGING: 1 SCROLL_STATE_SETTLING: 2
     */
    private void scroll(int state) {
        if (currentAdapter == null) {
            return;
        }
        // Pages count only real items; for example, 23 items with 3 empty slots and 10 per page
        // gives ceil(20 / 10) = 2. The double cast keeps the division from truncating before ceil.
        totalPage = (int) Math.ceil((double) (currentAdapter.getItemCount() - ModeCustomUtils.getEmptyNum())
                / ModeCustomUtils.getPageItemNum());
        // 1. decide where to scroll to
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                handleSlide();
                removeAllBarrierAfterScrollEnd();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                scrollState = SCROLL_STATE_DRAGGING;
                // lock all user actions when scrolling(scrolling and flying back)
                insertBarrierOnScrolling();
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                scrollState = SCROLL_STATE_SETTLING;
                // lock all user actions when scrolling(scrolling and flying back)
                insertBarrierOnScrolling();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // each page item num should be fixed
        shortestDistance = getMeasuredWidth() / ModeCustomUtils.getPageItemNum();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The menu-scroll action is reported on every drag start, including on pads.
        if (state == SCROLL_STATE_DRAGGING && userActionCallback != null) {
            userActionCallback.onAction(UserActionService.UserAction.ACTION_SCROLL_MODE_MENU, null);
        }
        // On pads the paging state and barriers are never updated.
        if (ModeCustomUtils.isPad()) {
            return;
        }
        scroll(state);
    }

    @Override
    public void onScrolled(int lastScrollXOffset, int lastScrollYOffset) {
        // compute scroll offset
        scrollX += lastScrollXOffset;
        if (scrollState == SCROLL_STATE_DRAGGING) {
            slideDistance += lastScrollXOffset;
        }
        super.onScrolled(lastScrollXOffset, lastScrollYOffset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, every touch is consumed without reaching RecyclerView's own scrolling or
        // item handling.
        if (!lockTouch) {
            return super.onTouchEvent(event);
        } else {
            return true;
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        currentAdapter = adapter;
    }

    /**
     * locktouch
     *
     * @param value value
     */
    public void setLock(boolean value) {
        this.lockTouch = value;
    }

    /**
     * used for insert and remove event barrier when scrolling
     *
     * @param callback type is {@link com.huawei.camera2.api.platform.service.UserActionService.ActionCallback}
     */
    public void setUserActionCallBack(ActionCallback callback) {
        userActionCallback = callback;
    }

    /**
     * Refreshes the items of the more menu from its adapter; called by the dispatch runnables.
     */
    public static void refreshMoreMenu(MoreMenuRecyclerView view) {
        // Does nothing when no adapter is set; otherwise it rebinds every item.
        if (view.getAdapter() != null) {
            view.getAdapter().notifyDataSetChanged();
        }
    }
}
