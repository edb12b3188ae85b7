/*
 * Sets spacing around each treasure box row. The slide panel holder's shared applyItemOffsets rule
 * fills the offsets first, then top and bottom are set to a fixed spacing, or to zero when
 * reversed.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class TreasureBoxItemDecoration extends RecyclerView.ItemDecoration
{
    final TreasureBoxSlidePanelHolder holder;

    final boolean reverse;

    final int spacing;

    TreasureBoxItemDecoration(TreasureBoxSlidePanelHolder slidePanelHolder, boolean reverse, int spacing)
    {
        this.holder = slidePanelHolder;
        this.reverse = reverse;
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state)
    {
        int pos = parent.getChildAdapterPosition(view);
        // The holder receives the child's adapter position and the last index, for example 4 for
        // five items. The top and bottom written next replace whatever the holder set for those
        // two sides.
        TreasureBoxSlidePanelHolder.applyItemOffsets(this.holder, outRect, pos, state.getItemCount() - 1);
        outRect.top = this.reverse ? 0 : this.spacing;
        outRect.bottom = this.reverse ? 0 : this.spacing;
    }
}
