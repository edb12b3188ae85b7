/*
 * Handles a tap on a treasure box item. In extra-large font mode with labels, it first makes the
 * tapped holder's container the only selected one and reapplies the long-press large-text setup to
 * each text container. It then forwards the click, to the item's primary view when that is a
 * PopupButton and otherwise to the view given at construction.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.view.View;
import android.widget.TextView;

import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;

public final class TreasureBoxItemClickListener
    implements View.OnClickListener
{
    public final TreasureBoxAdapter.ItemViewHolder holder;
    public final int position;
    public final View view;

    public TreasureBoxItemClickListener(TreasureBoxAdapter.ItemViewHolder holder, int position, View view)
    {
        this.holder = holder;
        this.position = position;
        this.view = view;
    }

    @Override
    public final void onClick(View v)
    {
        TreasureBoxAdapter.ItemViewHolder itemViewHolder = holder;
        int intValue = position;
        View view = this.view;
        if (SuitableAgingUtil.isExtraLargeFrontSize())
        {
            TreasureBoxAdapter treasureBoxAdapter = itemViewHolder.adapter;
            // A position past the end of the holder list, or an adapter without labels, only logs
            // a warning; the click is still forwarded below.
            if (intValue >= treasureBoxAdapter.viewHolderList.size() || !treasureBoxAdapter.useLabels)
            {
                Log.warn("s", "updateStatusForLargeText param is invalid.");
            }
            else if (!treasureBoxAdapter.viewHolderList.get(intValue).container.isSelected())
            {
                // Runs only when the tapped container is not already selected, so a repeated tap
                // leaves selection alone. With 3 holders and position 1, containers 0 and 2 are
                // deselected and 1 is selected.
                for (int i = 0; i < treasureBoxAdapter.viewHolderList.size(); i++)
                {
                    View view2 = treasureBoxAdapter.viewHolderList.get(i).container;
                    if (i == intValue)
                    {
                        view2.setSelected(true);
                    }
                    else
                    {
                        view2.setSelected(false);
                    }
                    // This is the same container as view2; only TextView containers get the
                    // large-text setup.
                    View view3 = treasureBoxAdapter.viewHolderList.get(i).container;
                    if (view3 instanceof TextView)
                    {
                        TreasureBoxUtil.initLargeAtLongPressForText((TextView) view3);
                    }
                }
            }
        }
        // A PopupButton primary view takes precedence over the constructor's view as the click
        // target.
        if (itemViewHolder.item.getPrimaryView() instanceof PopupButton)
        {
            view = itemViewHolder.item.getPrimaryView();
        }
        view.performClick();
    }
}
