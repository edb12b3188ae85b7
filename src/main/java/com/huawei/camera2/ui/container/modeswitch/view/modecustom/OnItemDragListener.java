package com.huawei.camera2.ui.container.modeswitch.view.modecustom;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPageAdapter;

/**
 * This class is used to change drag view zoom size and item position change animation.
 */
public abstract class OnItemDragListener {
    /**
     * The item data of the item currently being dragged.
     */
    protected ItemData dragItemData = null;

    /**
     * Get the <B>ItemDrag</B> of the drag item.
     * @param item The drag item
     * @return the instance of ItemDrag, or null if the item is not an ItemDrag
     */
    private ItemDrag getItemDrag(ItemData item) {
        if (item instanceof ItemDrag) {
            return (ItemDrag)item;
        }
        return null;
    }

    /**
     * Used to get <B>ModeItemHolder</B> base on the position.
     * @param modeRecycler RecyclerView
     * @param position the ModeItemHolder position
     * @return the instance of ModeItemHolder
     */
    private ModeEditPageAdapter.ModeItemHolder getModeItemHolder(RecyclerView modeRecycler, int position) {
        if (modeRecycler == null) {
            return null;
        }
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // off-screen items yield null here.
        return modeRecycler.findViewHolderForAdapterPosition(position) instanceof ModeEditPageAdapter.ModeItemHolder ? (ModeEditPageAdapter.ModeItemHolder) modeRecycler.findViewHolderForAdapterPosition(position) : null;
    }

    /**
     * Used to get <B>isCanChangeRecycler</B> whenever called.
     * @param item the ItemData
     * @return true if the item have ItemDrag && item.isCanChangeRecycler() is true, otherwise it will be false
     */
    private boolean isItemCanChangeRecycler(ItemData item) {
        ItemDrag itemDrag = getItemDrag(item);
        return itemDrag != null && itemDrag.isCanChangeRecycler();
    }

    /**
     * Used to refresh the item alpha.
     * @param modeRecycler RecyclerView
     */
    private void refreshMoreMenuItemIcon(RecyclerView modeRecycler) {
        // Only holders currently laid out are touched; off-screen movable items keep whatever
        // alpha they had and are refreshed when rebound.
        for (int i = 0; i < modeRecycler.getAdapter().getItemCount(); i++) {
            if (modeRecycler.findViewHolderForAdapterPosition(i) != null) {
                ModeEditPageAdapter.ModeItemHolder moreHolder = getModeItemHolder(modeRecycler, i);
                // Non-movable items are skipped, so their icon and border alpha are left as the
                // adapter set them.
                if (moreHolder != null && moreHolder.getItemData().isCanMove()) {
                    if (moreHolder.parentView.findViewById(R.id.mode_icon) != null) {
                        moreHolder.parentView.findViewById(R.id.mode_icon).setAlpha(1.0F);
                    }
                    if (moreHolder.parentView.findViewById(R.id.border_view) != null) {
                        moreHolder.parentView.findViewById(R.id.border_view).setAlpha(0.0F);
                    }
                }
            }
        }
    }

    /**
     * Used to refresh item visibility.
     * @param modeRecycler RecyclerView
     */
    private void updateVisibility(RecyclerView modeRecycler) {
        // Restores visibility both on the item data and on the view, undoing the INVISIBLE that
        // onItemSelected set on the dragged item.
        for (int i = 0; i < modeRecycler.getAdapter().getItemCount(); i++) {
            if (modeRecycler.findViewHolderForAdapterPosition(i) != null) {
                ModeEditPageAdapter.ModeItemHolder itemHolder = getModeItemHolder(modeRecycler, i);
                if (itemHolder != null && itemHolder.getItemData().isCanMove()) {
                    itemHolder.getItemData().setVisibility(View.VISIBLE);
                    itemHolder.parentView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Get the draw floating Ui zoom scale, default is 1.0f.
     * @return float
     */
    public float getScale() {
        return 1.0F;
    }

    /**
     * Items that are not an ItemDrag can never be dragged.
     */
    public boolean isItemCanDrag(ItemData item) {
        ItemDrag itemDrag = getItemDrag(item);
        return itemDrag != null && itemDrag.isCanDrag();
    }

    /**
     * Items that are not an ItemDrag can never be a move target.
     */
    public boolean isItemCanMove(ItemData item) {
        ItemDrag itemDrag = getItemDrag(item);
        return itemDrag != null && itemDrag.isCanMove();
    }

    /**
     * Move the item to last when item is removed from more menu recycler,
     * and refresh the more menu icon under the recycler.
     * @param modeRecycler Recycler
     * @param fromPosition From position
     * @param toPosition To position
     * @return true if handled success
     */
    public boolean moreMenuMoveToLast(RecyclerView modeRecycler, int fromPosition, int toPosition) {
        if (modeRecycler == null) {
            return false;
        }
        // Icons are reset before the data move so the moved item does not keep a drag-time alpha.
        refreshMoreMenuItemIcon(modeRecycler);
        if (modeRecycler.getAdapter() instanceof ModeEditPageAdapter) {
            ((ModeEditPageAdapter) modeRecycler.getAdapter()).moveDataItem(fromPosition, toPosition, true);
        }
        // Returns true even when the adapter is not a ModeEditPageAdapter and nothing was moved.
        return true;
    }

    /**
     * A callback on the item drag finish.
     * @param fromPosition the drag from position
     * @param toPosition the drag to position
     * @param isChangeRecycler the result of whether the recycler changed
     */
    public void onDragFinish(int fromPosition, int toPosition, boolean isChangeRecycler) {
    }

    /**
     * A callback on drag start.
     * @param position current position
     */
    public void onDragStart(int position) {
    }

    /**
     * Trigger the change when drawing floating UI.
     * @param dragView the drawed view
     * @param uiType UIType
     * @param dragPosition the position of drag
     */
    public void onDrawFloatView(View dragView, UiType uiType, int dragPosition) {
        if (dragView == null) {
            return;
        }
        dragView.setScaleX(1.0F);
        dragView.setScaleY(1.0F);
        float rotate;
        // These UI types keep the view's current rotation; the other branches turn the floating
        // view by a quarter turn.
        if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW || uiType == UiType.BAL_FOLD) {
            rotate = dragView.getRotation();
        } else if (dragPosition == 2 && uiType == UiType.TAH_FULL) {
            if (dragView.getRotation() == 180.0F) {
                rotate = 90;
            } else {
                rotate = 270;
            }
        } else if (uiType == UiType.ALT_FOLD && dragPosition != 2) {
            rotate = dragView.getRotation() + 90;
        } else {
            rotate = dragView.getRotation() - 90;
        }
        dragView.setRotation(rotate);
    }

    /**
     * A callback on view selected.
     * @return true is item is canDrag else false
     */
    public boolean onItemSelected() {
        // Uses the data captured by setItemViewHolder, so that must run first; with no captured
        // data this returns false.
        boolean isCanDrag = isItemCanDrag(dragItemData);
        if (isCanDrag && dragItemData != null) {
            // The dragged item is hidden in place while its floating copy is drawn;
            // updateVisibility shows it again.
            dragItemData.setVisibility(View.INVISIBLE);
        }
        return isCanDrag;
    }

    /**
     * A callback on view changed.
     * @param modeRecycler RecyclerView
     * @param fromPosition From position
     * @param toPosition To position
     * @param isSwapMoreMenuItem swap more menu item
     * @return true if item is moved successfully
     */
    public boolean onNewItemChanged(RecyclerView modeRecycler, int fromPosition, int toPosition, boolean isSwapMoreMenuItem) {
        if (modeRecycler == null) {
            return false;
        }
        if (modeRecycler.getAdapter() instanceof ModeEditPageAdapter) {
            ModeEditPageAdapter customAdapter = (ModeEditPageAdapter) modeRecycler.getAdapter();
            // The check is on the target item, so dropping onto a fixed item rejects the swap and
            // leaves the data unchanged.
            if (!isItemCanMove(customAdapter.getItem(toPosition))) {
                return false;
            }
            // A swap with the more-menu item resets icon alpha; a normal swap restores visibility
            // of movable items.
            if (isSwapMoreMenuItem) {
                refreshMoreMenuItemIcon(modeRecycler);
            } else {
                updateVisibility(modeRecycler);
            }
            customAdapter.moveDataItem(fromPosition, toPosition, false);
        }
        // Returns true when the adapter is not a ModeEditPageAdapter, even though nothing moved.
        return true;
    }

    /**
     * A callback on recycler changed.
     * @param originRecycler origin RecyclerView
     * @param targetRecycler target RecyclerView
     * @param originPosition the position on originRecycler
     * @param targetPosition the position on targetRecycler
     * @return true if handled successful, false if failed
     */
    public boolean onRecyclerChanged(RecyclerView originRecycler, RecyclerView targetRecycler, int originPosition, int targetPosition) {
        if (originRecycler == null || targetRecycler == null || originRecycler.getAdapter() == null || targetRecycler.getAdapter() == null) {
            return false;
        }
        ModeEditPageAdapter targetAdapter = null;
        if (targetRecycler.getAdapter() instanceof ModeEditPageAdapter) {
            targetAdapter = (ModeEditPageAdapter) targetRecycler.getAdapter();
        }
        if (targetAdapter == null) {
            return false;
        }
        // Adds to the target before removing from the origin, so the item is never absent from
        // both lists; if the origin adapter is of another type it is not removed there.
        targetAdapter.addDataItem(targetPosition, dragItemData);
        if (originRecycler.getAdapter() instanceof ModeEditPageAdapter) {
            ModeEditPageAdapter originAdapter = (ModeEditPageAdapter) originRecycler.getAdapter();
            originAdapter.removeDataItem(originPosition);
        }
        return true;
    }

    /**
     * Holders of other types leave dragItemData unchanged, keeping the previous drag's item.
     */
    public void setItemViewHolder(@NonNull RecyclerView.ViewHolder itemViewHolder) {
        if (itemViewHolder instanceof ModeEditPageAdapter.ModeItemHolder) {
            dragItemData = ((ModeEditPageAdapter.ModeItemHolder) itemViewHolder).getItemData();
        }
    }
}
