/*
 * A drag callback for the edit grid that allows moves only between items of the same view type and
 * forwards each allowed move to the edit adapter's onItemMove with the source and target
 * positions.
 */
package com.huawei.camera2.ui.container.modeswitch.view.edit;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.ui.element.ModeItemTouchHelperCallbackBase;

public class ModeItemTouchHelperCallback extends ModeItemTouchHelperCallbackBase {
    private final RecyclerView.Adapter modeEditPageAdapter;

    public ModeItemTouchHelperCallback(RecyclerView.Adapter adapter) {
        modeEditPageAdapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        if (target.getItemViewType() != source.getItemViewType()) {
            return false;
        }
        if (modeEditPageAdapter instanceof ModeEditPageAdapter) {
            ((ModeEditPageAdapter) modeEditPageAdapter).onItemMove(source.getAdapterPosition(),
                    target.getAdapterPosition());
        }
        // Returns false even after forwarding, so ItemTouchHelper skips its onMoved step and the
        // reordering is left to the adapter.
        return false;
    }
}
