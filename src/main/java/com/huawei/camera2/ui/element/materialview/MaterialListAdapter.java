/*
 * Backs a RecyclerView list of material items. The adapter keeps its own copy of the items, the
 * selected item, an edit-mode flag and a visibility flag, and passes all of them to each holder
 * when the holder is bound. The view type equals the position, so each holder is created with the
 * item at its own position. Holder events go through an inner listener that forwards them to the
 * caller's listener, filters out one fixed mode, and turns on edit mode. Download results change
 * item flags and refresh one row on the UI thread.
 */
package com.huawei.camera2.ui.element.materialview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.R;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class MaterialListAdapter extends RecyclerView.Adapter<MaterialItemViewHolder> {
    private static final int ILLEGAL_VALUE = -1;
    private static final String TAG = MaterialListAdapter.class.getSimpleName();
    private Context cameraContext;
    /**
     * Given to every view holder. Most events are forwarded to the caller's listener, but this
     * layer decides when edit mode starts.
     */
    private MaterialItemViewHolder.OnClickedListener onItemClickedListener = new MaterialItemViewHolder.OnClickedListener() {
        public boolean onClicked(MaterialItem item) {
            return MaterialListAdapter.this.onCosplayItemClickedListener.onClicked(item);
        }

        public void onItemDownloadReady(MaterialItem item) {
            MaterialListAdapter.this.onCosplayItemClickedListener.onItemDownloadReady(item);
        }

        public boolean onDeleted(MaterialItem item) {
            if (item == null) {
                return false;
            }
            // Items whose video mode name equals this fixed string are never passed on for
            // deletion. The method returns false in every case.
            if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equals(item.getVideoModeName())) {
                return false;
            }
            MaterialListAdapter.this.onCosplayItemClickedListener.onDeleted(item);
            return false;
        }

        public boolean onLongClicked(MaterialItem item) {
            boolean isEditable = false;
            if (item == null) {
                return false;
            }
            if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equals(item.getVideoModeName())) {
                return false;
            }
            // The caller's listener runs first. Edit mode starts only if the item is deletable and
            // local and that listener returned false. The full refresh then rebinds every row so
            // that each one shows the edit state.
            boolean longClicked = MaterialListAdapter.this.onCosplayItemClickedListener.onLongClicked(item);
            if (item.isDeletable() && item.isLocal()) {
                isEditable = true;
            }
            if (isEditable && !longClicked) {
                MaterialListAdapter.this.isInEditMode = true;
                MaterialListAdapter.this.notifyDataSetChanged();
            }
            return false;
        }
    };
    private final MaterialItemViewHolder.OnClickedListener onCosplayItemClickedListener;
    private boolean isInEditMode;
    private boolean isVisibility = true;
    private MaterialItem currentSelectItem;
    private List<MaterialItem> items = new ArrayList<>(10);

    /**
     * The items are copied into the adapter's own list, so later changes to newItems do not reach
     * the adapter. A null newItems throws a NullPointerException from addAll.
     */
    public MaterialListAdapter(Context context, MaterialItemViewHolder.OnClickedListener onCosplayItemClickedListener, List<MaterialItem> newItems, MaterialItem selectedItem) {
        this.onCosplayItemClickedListener = onCosplayItemClickedListener;
        this.items.clear();
        this.items.addAll(newItems);
        this.currentSelectItem = selectedItem;
        this.cameraContext = context;
    }

    /**
     * Finds the first item whose value equals mode, skipping items with a null value, and returns
     * -1 if none matches. For example, with values [null, "a", "a"] and mode "a", the result is 1.
     */
    private int getIndexOfCurrentSeletion(String mode) {
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            String value = this.items.get(i).getValue();
            if (value != null && value.equals(mode)) {
                return i;
            }
        }
        return -1;
    }

    private void notifyItemChangedOnUiThread(Context context, int position) {
        // The row is refreshed only when the context is an Activity; any other context produces no
        // notification.
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                public void run() {
                    MaterialListAdapter.this.notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * The matching item stays in the list and only loses its local and deletable flags. Because
     * nothing is notified here, the row changes only when it is next bound.
     */
    public void deleteItemIfHave(String mode) {
        int indexOfItem = getIndexOfCurrentSeletion(mode);
        if (indexOfItem >= 0) {
            MaterialItem materialItem = this.items.get(indexOfItem);
            materialItem.setLocal(false);
            materialItem.setDeletable(false);
        }
    }

    public void exitEditMode() {
        if (this.isInEditMode) {
            this.isInEditMode = false;
            notifyDataSetChanged();
        }
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The selected item is looked up by its value, not by reference, so an equal-valued copy in
     * the list still counts.
     */
    public int getItemIndex() {
        if (this.currentSelectItem == null) {
            return -1;
        }
        return getIndexOfCurrentSeletion(this.currentSelectItem.getValue());
    }

    public int getItemViewType(int position) {
        // Using the position as the view type stops RecyclerView from sharing holders between
        // positions, and it lets onCreateViewHolder fetch the item for that position.
        return position;
    }

    public boolean isInEditMode() {
        return this.isInEditMode;
    }

    public void onBindViewHolder(@NonNull MaterialItemViewHolder holder, int position) {
        Log.debug(TAG, this.items.size() + ", i: " + position + "," + this.items.get(position).getValue() + ", mCurrentSelectItem: " + this.currentSelectItem);
        if (position >= this.items.size()) {
            Log.debug(TAG, "error index: i >= size" + position + " >= " + this.items.size());
            return;
        }
        boolean isSelected = false;
        if (this.currentSelectItem != null) {
            // An item counts as selected when its value equals the selected item's value.
            isSelected = this.currentSelectItem.getValue().equals(this.items.get(position).getValue());
        }
        holder.updateView(this.items.get(position), isSelected, this.isInEditMode, position, this.isVisibility);
    }

    /**
     * Partial rebind: if the first payload is a Boolean, only the holder's selection state
     * changes; any other payload leaves the row as it is.
     */
    public void onBindViewHolder(@NonNull MaterialItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        Log.error(TAG, this.items.size() + ", position: " + position + ", payloads: " + payloads.get(0));
        if (payloads.get(0) instanceof Boolean) {
            holder.setSelected(((Boolean) payloads.get(0)).booleanValue());
        }
    }

    public MaterialItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.debug(TAG, "onCreateViewHolder：" + this.items.size());
        if (viewGroup == null) {
            return null;
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.material_imported_item_layout, viewGroup, false);
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup root = (ViewGroup) view;
        MaterialItem param = null;
        // If the view type falls outside the list, the holder is built with a null item.
        if (viewType >= 0 && viewType < this.items.size()) {
            param = this.items.get(viewType);
        }
        return new MaterialItemViewHolder(param, this.cameraContext, root, this.onItemClickedListener, viewType);
    }

    /**
     * Ignores out-of-range positions and null items. Otherwise it clears the loading flag and
     * refreshes that row.
     */
    public void onFail(Context context, int position) {
        MaterialItem item;
        if (this.items.size() > position && position >= 0 && (item = this.items.get(position)) != null) {
            item.setItemLoadStatus(false);
            notifyItemChangedOnUiThread(context, position);
        }
    }

    public void onSuccess(Context context, int position) {
        MaterialItem item;
        // A successful download makes the item local and deletable, which is what allows a later
        // long click to enter edit mode. The loading flag is cleared as well.
        if (this.items.size() > position && position >= 0 && (item = this.items.get(position)) != null) {
            item.setLocal(true);
            item.setDeletable(true);
            item.setItemLoadStatus(false);
            notifyItemChangedOnUiThread(context, position);
        }
    }

    public void setEmptyViewVisibility(boolean visible) {
        // Only stored here; the holders receive it the next time they are bound.
        this.isVisibility = visible;
    }

    public void setSelection(MaterialItem materialItem) {
        this.currentSelectItem = materialItem;
        notifyDataSetChanged();
    }

    /**
     * A null list is logged and ignored, and the current items are kept. Otherwise the contents
     * and the selection are replaced and every row is refreshed.
     */
    public void updateData(List<MaterialItem> newItems, MaterialItem selectedItem) {
        if (newItems == null) {
            Log.error(TAG, "initData failed, items is null");
            return;
        }
        this.items.clear();
        this.items.addAll(newItems);
        this.currentSelectItem = selectedItem;
        notifyDataSetChanged();
    }
}
