/*
 * Base ItemTouchHelper callback for reordering list items by long-press drag, with swiping turned
 * off; subclasses supply onMove. Selection and clearing are forwarded to holders that implement
 * ItemTouchHelperViewHolder.
 */
package com.huawei.camera2.ui.element;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ModeItemTouchHelperCallbackBase extends ItemTouchHelper.Callback {
    @Override
    public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder viewHolder1);

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolderSource) {
        // The OR evaluates to 15, which sets the UP, DOWN, LEFT and RIGHT drag flags; swipe flags
        // are zero.
        return makeMovementFlags(3 | 4 | 8 | 12, 0);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolderSource) {
        super.clearView(recyclerView, viewHolderSource);
        // Holders that do not implement the interface are cleared without a callback.
        if (viewHolderSource instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolderSource).onItemClear();
        }
    }

    @Override
    public void onSelectedChanged(@NonNull RecyclerView.ViewHolder viewHolder, int actionState) {
        // Notifies the holder only when a drag or swipe starts, not on return to idle; the idle
        // case is handled by clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    public interface ItemTouchHelperViewHolder {
        void onItemClear();

        void onItemSelected();
    }

    public interface ItemTouchHelperAdapter {
        boolean onItemMove(int fromPosition, int toPosition);
    }
}
