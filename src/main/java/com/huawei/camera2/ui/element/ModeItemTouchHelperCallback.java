/*
 * Sets up RecyclerView drag-and-drop for the mode menu. Items are dragged after a long press in
 * any of four directions, and swiping is off. Each move between items of the same view type is
 * forwarded to ModeMenuAdapter.onItemMove. View holders that implement ItemTouchHelperViewHolder
 * are told when a drag selects them and when the item is released.
 */
package com.huawei.camera2.ui.element;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ModeItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ModeMenuAdapter mAdapter;

    public ModeItemTouchHelperCallback(ModeMenuAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // With zero swipe flags and swipe disabled, onSwiped is not reached.
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Items of different view types cannot trade places.
        if (target.getItemViewType() != source.getItemViewType()) {
            return false;
        }
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning false means ItemTouchHelper does not call onMoved; the reorder is left to
        // onItemMove, and its boolean result is ignored.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder source, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state counts as selection; with swipe off, that is a drag started by a long
        // press.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // clearView runs when the interaction ends, pairing onItemClear with the earlier
        // onItemSelected.
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    interface ItemTouchHelperAdapter {
        boolean onItemMove(int fromPosition, int toPosition);
    }

    interface ItemTouchHelperViewHolder {
        void onItemSelected();
        void onItemClear();
    }
}
