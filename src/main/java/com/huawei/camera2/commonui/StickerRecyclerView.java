/*
 * A one-row horizontal sticker list that snaps page by page. Its layout manager blocks vertical
 * scrolling and reports the first fully visible item to the ItemFinishLayoutListener when a scroll
 * goes idle or starts dragging, and only when that item has changed. An item decoration pads the
 * outer edges of the first and last items. Touch dispatch keeps the parent from intercepting
 * horizontal drags. Value and state calls are forwarded to the adapter created in init.
 */
package com.huawei.camera2.commonui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.ui.container.modeswitch.view.viewpage.newhelper.CustGridLayoutManager;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.container.settingmenu.ItemFinishLayoutListener;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * Sticker Recycler View
 */
public class StickerRecyclerView extends RecyclerView {
    private static final String TAG = StickerRecyclerView.class.getSimpleName();
    /**
     * A 6 dp edge margin, converted to pixels once when the class loads.
     */
    private static final int HALF_MARGIN_HORIZONTAL = AppUtil.dpToPixel(6);
    private StickerRecyclerViewAdapter stickerAdapter;
    private ItemFinishLayoutListener finishLayoutListener;
    private float actionDownX = 0f;
    private float actionDownY = 0f;
    /**
     * One span, horizontal and not reversed. Field initializers run before the constructor body,
     * so init can install it.
     */
    private final CustGridLayoutManager linearLayoutManager = new CustGridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false) {
        // Starts at 0, so while item 0 is first fully visible no change is reported.
        int lastPosition;

        @Override
        public boolean canScrollVertically() {
            return false;
        }

        @Override
        public GridLayoutManager.LayoutParams generateDefaultLayoutParams() {
            return null;
        }

        @Override
        public void onScrollStateChanged(int state) {
            super.onScrollStateChanged(state);
            // Settling is ignored. Only the idle and dragging states may report a new position.
            if (state != RecyclerView.SCROLL_STATE_IDLE && state != RecyclerView.SCROLL_STATE_DRAGGING) {
                return;
            }
            // This can be NO_POSITION when no item is fully visible, and that value is then
            // reported like any other change.
            int currentPosition = findFirstCompletelyVisibleItemPosition();
            if (currentPosition != lastPosition) {
                if (finishLayoutListener != null) {
                    finishLayoutListener.onCompleteLayout(currentPosition);
                }
                lastPosition = currentPosition;
            }
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);
        }
    };

    public StickerRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public StickerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Log.info(TAG, "recyclerView init");
        setLayoutManager(linearLayoutManager);
        stickerAdapter = new StickerRecyclerViewAdapter();
        setAdapter(stickerAdapter);
        addItemDecoration(itemDecoration);
        // The snap helper settles a fling on a single item.
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    /**
     * Assigned before the constructor body runs, so init can add it even though it is declared
     * after init.
     */
    private RecyclerView.ItemDecoration itemDecoration = new ItemDecoration() {
        @Override
        public void getItemOffsets(
                @NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            Adapter adapter = parent.getAdapter();
            if (adapter == null) {
                return;
            }
            int itemPosition = parent.getChildAdapterPosition(view);
            // The first item gets the margin on its leading edge: right in RTL layouts, left
            // otherwise.
            if (itemPosition == 0) {
                if (AppUtil.isLayoutDirectionRtl()) {
                    outRect.right = HALF_MARGIN_HORIZONTAL;
                } else {
                    outRect.left = HALF_MARGIN_HORIZONTAL;
                }
            }
            // The last item gets the margin on its trailing edge. A single item matches both
            // checks and gets both margins.
            if (itemPosition == (adapter.getItemCount() - 1)) {
                if (AppUtil.isLayoutDirectionRtl()) {
                    outRect.left = HALF_MARGIN_HORIZONTAL;
                } else {
                    outRect.right = HALF_MARGIN_HORIZONTAL;
                }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDownX = ev.getX();
                actionDownY = ev.getY();
                if (this.getParent() != null) {
                    // Blocks parent interception from the first touch, before the drag direction
                    // is known.
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.getParent() == null) {
                    Log.warn(TAG, "dispatchTouchEvent getParent() is null");
                    break;
                }
                // Mostly horizontal movement, such as 30 px across and 10 px down, keeps the
                // parent out. Mostly vertical movement lets it intercept.
                if (Math.abs(ev.getX() - actionDownX) > Math.abs(ev.getY() - actionDownY)) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.getParent() != null) {
                    // Releases the block when the gesture ends or is cancelled.
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isComputingLayout() {
        return super.isComputingLayout();
    }

    public void setListener(RendererInterface.OnValueChangeListener listener){
        // stickerAdapter is created in init, so it is non-null once any constructor returns.
        stickerAdapter.setListener(listener);
    }

    public void setOnCompleteLayoutListener(ItemFinishLayoutListener layoutListener){
        // Used by the layout manager in onScrollStateChanged. Passing null turns position reports
        // off.
        finishLayoutListener = layoutListener;
    }

    public void updateStatue() {
        stickerAdapter.updateStatue();
    }
}
