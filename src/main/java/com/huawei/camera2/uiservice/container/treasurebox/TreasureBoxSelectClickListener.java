/*
 * Handles a tap on a treasure box item's select target, acting only when the clicked view is
 * clickable. With labels, it moves selection to the tapped holder and refreshes the first content
 * description and each holder's accessibility. Without labels, it records the holder's feature id
 * in the adapter. It then forwards the click to the holder's container.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.view.View;

public final class TreasureBoxSelectClickListener
    implements View.OnClickListener
{
    public final TreasureBoxAdapter.ItemViewHolder holder;
    public final int position;

    public TreasureBoxSelectClickListener(TreasureBoxAdapter.ItemViewHolder holder, int position)
    {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v)
    {
        TreasureBoxAdapter.ItemViewHolder itemViewHolder = holder;
        int i = position;
        // A non-clickable view ends the handler with no selection change and no forwarded click.
        if (v.isClickable())
        {
            TreasureBoxAdapter treasureBoxAdapter = itemViewHolder.adapter;
            if (treasureBoxAdapter.useLabels)
            {
                // Position must be a valid index into viewHolderList, because it is not
                // range-checked here; an already-selected item skips the loop.
                if (!treasureBoxAdapter.viewHolderList.get(i).container.isSelected())
                {
                    for (int j = 0; j < treasureBoxAdapter.viewHolderList.size(); j++)
                    {
                        View view = treasureBoxAdapter.viewHolderList.get(j).container;
                        if (j == i)
                        {
                            view.setSelected(true);
                            TreasureBoxAdapter.updateFirstContentDesc(treasureBoxAdapter, i);
                        }
                        else
                        {
                            view.setSelected(false);
                        }
                        // Accessibility is refreshed for every holder after its selected state is
                        // set, not just for the tapped one.
                        treasureBoxAdapter.updateItemAccessibility(treasureBoxAdapter.viewHolderList.get(j), j);
                    }
                }
            }
            else
            {
                treasureBoxAdapter.setSelectedFeatureId(itemViewHolder.featureId);
            }
            itemViewHolder.container.performClick();
        }
    }
}
