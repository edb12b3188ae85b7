/*
 * Tab view for materials: a row of mode tabs plus a favorites tab above a recycler list, where
 * each mode's items come from a static map keyed by mode name. A click on an item may create a
 * download listener and passes the item to the AR interaction listener; a vibration follows only
 * when that listener accepts it. A deletion updates the selection, the favorites list and then
 * either the shared map or the adapters' item flags. Tab clicks move the highlight and switch the
 * current adapter. setDataLists must bind the tab titles before the tab click handlers have any
 * titles to act on.
 */
package com.huawei.camera2.ui.element.materialview;

import app.mode22.TypefaceUtil;

import modemapping.ViewMapperFunction;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.service.DownloadProgressListener;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.pluginmarket.util.NetworkUtil;
import com.huawei.camera2.processer.AbstractAREngine;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;

import mapper.LayoutManagerMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import material.db.MaterialDbManager;

public class MaterialTabView extends BaseMaterialTabView implements View.OnClickListener, OnUiTypeChangedCallback {
    /**
     * The substring that processOnDelete uses to recognise imported background materials, which
     * are the only items it removes from the shared map.
     */
    public static final String COSPLAY_IMPORTED_BG_MATERIALS = "plugin/cosplaymode/imported_bg_materials";
    /**
     * Static, so it is shared by every instance of this view; a removal made through one instance
     * is seen by all.
     */
    private static ConcurrentHashMap<String, List<MaterialItem>> materialItemsMap = MaterialData.getMaterialItems();
    private static final String TAG = MaterialTabView.class.getSimpleName();
    private OnFunctionTabClicklistener onFunctionTabClicklistener;
    private AbstractAREngine.OnArUserInteractionListener onArUserInteractionListener;
    private MaterialItemViewHolder.OnClickedListener onItemClickedListener = new MaterialItemViewHolder.OnClickedListener() {
        @Override
        public boolean onClicked(@NonNull MaterialItem item) {
            // For an unlocked, non-local item, a download listener is created and recorded in
            // downloadMap against the item's value before the click is handed on. For other items,
            // the listener passed on is null.
            DownloadProgressListener listener = null;
            if (!"lock".equals(item.getLockStatus()) && !item.isLocal()) {
                listener = MaterialTabView.this.getDownloadListener(item);
                MaterialTabView.this.downloadMap.put(listener, item.getValue());
            }
            // Returns true, after a vibration, only when the AR listener accepts the click.
            if (!MaterialTabView.this.onArItemClicked(item, listener)) {
                return false;
            }
            VibrateUtil.doMaterialSelectVibrator();
            return true;
        }

        public void onItemDownloadReady(MaterialItem item) {
            MaterialTabView.this.onItemDownloadReadyNotify();
        }

        @Override
        public boolean onDeleted(MaterialItem item) {
            return MaterialTabView.this.processOnDelete(item);
        }

        @Override
        public boolean onLongClicked(MaterialItem item) {
            return false;
        }
    };

    public MaterialTabView(@NonNull Context context) {
        super(context);
    }

    public MaterialTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTabView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static LinearLayoutManager toLinearLayoutManager(RecyclerView.LayoutManager layoutManager) {
        return (LinearLayoutManager) layoutManager;
    }

    private boolean onArItemClicked(MaterialItem item, DownloadProgressListener downloadProgressListener) {
        // The loading flag is set only when a download would start and the network is available.
        // If the click is refused, including when no AR listener is set, the flag is reset so that
        // no row is left showing as loading.
        if (!"lock".equals(item.getLockStatus()) && !item.isLocal() && NetworkUtil.isNetworkAvaliable(getContext())) {
            item.setItemLoadStatus(true);
        }
        boolean isClicked = onArUserInteractionListener != null
                && onArUserInteractionListener.onItemClicked(item.getValue(), downloadProgressListener);
        if (!isClicked && item.getItemLoadStatus()) {
            item.setItemLoadStatus(false);
        }
        return isClicked;
    }

    private void processAdapterFavorite(MaterialItem item) {
        // Only in the Chinese-zone configuration. Every adapter's item with the same value loses
        // its local and deletable flags; nothing is removed from any list.
        if (CustomConfigurationUtil.isChineseZone()) {
            for (MaterialListAdapter adapter : this.materialListAdapters) {
                if (adapter != null) {
                    adapter.deleteItemIfHave(item.getValue());
                }
            }
        }
    }

    private boolean processOnDelete(MaterialItem item) {
        // Compared by reference. The favorite entry is deleted from the database and the selection
        // cleared only when the deleted object is the selected one.
        if (item == this.currentSelectItem) {
            MaterialDbManager.getInstance(getContext()).deleteFavoriteMaterial(item.getValue());
            updateSelection(null);
        }
        if (!(this.listFavorites == null || this.adapterFavorite == null)) {
            int index = findPostionInList(item, this.listFavorites);
            // Removed from the in-memory favorites list by position, whether or not the item was
            // selected.
            if (index >= 0 && index < this.listFavorites.size()) {
                this.listFavorites.remove(index);
                this.adapterFavorite.notifyDataSetChanged();
            }
        }
        // Deletable items whose value contains the imported-materials path are removed from the
        // shared map. Any other item only has its flags cleared, and only while the favorites
        // adapter is the current one.
        if (!item.isDeletable() || !item.getValue().contains(COSPLAY_IMPORTED_BG_MATERIALS)) {
            if (this.currentAdapter == this.adapterFavorite) {
                processAdapterFavorite(item);
            } else {
                Log.debug(TAG, "no need to delete");
            }
        } else {
            for (String modeName : this.modeNameList) {
                List<MaterialItem> tempList = materialItemsMap.get(modeName);
                if (tempList != null && tempList.contains(item)) {
                    tempList.remove(item);
                    // Assumes the adapter at the same index as the mode name in modeNameList shows
                    // that mode. Passing a null selection clears that adapter's selection.
                    this.materialListAdapters.get(this.modeNameList.indexOf(modeName)).updateData(materialItemsMap.get(modeName), null);
                    this.materialListAdapters.get(this.modeNameList.indexOf(modeName)).notifyDataSetChanged();
                }
            }
        }
        // Returns false in every case.
        return false;
    }

    @Override
    protected List<MaterialItem> getMaterialDataFromMaterialMap(String key) {
        return materialItemsMap.get(key);
    }

    @Override
    protected MaterialItemViewHolder.OnClickedListener getMaterialItemClickListener() {
        return this.onItemClickedListener;
    }

    @Override
    protected MaterialItemViewHolder getMaterialItemViewHolderByPosition(int position) {
        if (this.recycleView == null) {
            return null;
        }
        RecyclerView.ViewHolder viewHolder = this.recycleView.findViewHolderForLayoutPosition(position);
        if (viewHolder instanceof MaterialItemViewHolder) {
            return (MaterialItemViewHolder) viewHolder;
        }
        return null;
    }

    @Override
    protected String getTagForLog() {
        return TAG;
    }

    public void handleFavoriteTabClick() {
        // The favorites highlight is drawn under the title, with a width equal to the title's
        // width minus its right padding.
        if (!(this.highlightFavorite == null || tvTitleFavorite == null)) {
            int heightPixel = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131166545));
            int widthPixel = tvTitleFavorite.getWidth() - AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.materialView_cosplayTitle_paddingRight));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPixel, heightPixel);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            this.highlightFavorite.setLayoutParams(params);
            this.highlightFavorite.setVisibility(View.VISIBLE);
            tvTitleFavorite.setTypeface(TypefaceUtil.getHeavyTypeface());
        }
        // Both lists are bounds-checked because a tab can be skipped by setDataLists, so the lists
        // may be shorter than the tab count. Index -1 means that no mode tab is active.
        if (this.currentTabIndex != -1 && this.currentTabIndex < highlightList.size() && this.currentTabIndex < tvTitleList.size()) {
            highlightList.get(this.currentTabIndex).setVisibility(View.GONE);
            tvTitleList.get(this.currentTabIndex).setTypeface(TypefaceUtil.getRegularTypeface());
            setCurrentTabIndex(-1);
        }
        TextView tv = (TextView) findViewById(R.id.materialview_exclamation_mark);
        if (tv != null) {
            tv.setText("");
        }
        if (this.onFavoriteTabClicklistener != null) {
            List<MaterialItem> favoriteItems = this.onFavoriteTabClicklistener.onFavoriteTabClicked();
            boolean hasFavorites = favoriteItems != null && favoriteItems.size() > 0;
            // When there are no favorites, a new empty list is used. Otherwise only local
            // favorites are kept, refilled into the same list object (created if still missing).
            if (!hasFavorites) {
                this.listFavorites = new ArrayList<>(10);
            } else {
                if (this.listFavorites == null) {
                    this.listFavorites = new ArrayList<>(10);
                } else {
                    this.listFavorites.clear();
                }
                int size = favoriteItems.size();
                for (int i = 0; i < size; i++) {
                    if (favoriteItems.get(i).isLocal()) {
                        this.listFavorites.add(favoriteItems.get(i));
                    }
                }
            }
            if (this.adapterFavorite != null) {
                // The adapter gets the filtered favorites together with the current selection.
                this.adapterFavorite.updateData(this.listFavorites, this.currentSelectItem);
            }
        }
        // The favorites adapter becomes current even when no favorites listener is set.
        updateAdapter(this.adapterFavorite);
    }

    public void onClick(View view) {
        Log.debug(TAG, "This is onClickListenr");
        int viewId = view.getId();
        // Only logs; the actual dispatch below is by view id for favorites and by object identity
        // for the mode titles.
        if (this.titleIdList.contains(Integer.valueOf(viewId))) {
            Log.debug(TAG, "in titleId List");
        }
        if (viewId == R.id.material_favorite) {
            handleFavoriteTabClick();
        } else if (this.tvTitleList.contains(view)) {
            // The same index goes both to the tab switch and to the function tab listener, in that
            // order.
            handleOneTabClick(this.tvTitleList.indexOf(view));
            if (this.onFunctionTabClicklistener != null) {
                this.onFunctionTabClicklistener.onFunctionTabClicked(this.tvTitleList.indexOf(view));
            }
        } else {
            Log.debug(TAG, "Please check view clicked");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The favorites title is looked up and styled only in the Chinese-zone configuration.
        // Otherwise it is not set up here, and handleFavoriteTabClick then skips the highlight.
        if (CustomConfigurationUtil.isChineseZone()) {
            tvTitleFavorite = (TextView) findViewById(R.id.material_favorite);
            this.highlightFavorite = findViewById(R.id.materialview_highlight_favorite);
            tvTitleFavorite.setOnClickListener(this);
            // Uses the extra-large dimension when the extra-large font setting is on.
            tvTitleFavorite.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.getDimensionPixelSize(SuitableAgingUtil.isExtraLargeFrontSize() ? R.dimen.materialView_cosplayTitle_textView_height_extra_large : R.dimen.materialView_cosplayTitle_textView_height));
            tvTitleFavorite.setText(getContext().getString(R.string.materialview_cosplay_mode_favorite));
            tvTitleFavorite.setTypeface(TypefaceUtil.getRegularTypeface());
        }
        // Runs after the favorites setup, and in both zones.
        initRecyclerView();
    }

    @Override
    protected void onSuccessUpdateProcess(@NonNull MaterialListAdapter adapter, int curSeletion) {
        // A negative selection index means there is no selection, so the adapter is not updated.
        if (curSeletion >= 0) {
            adapter.onSuccess(getContext(), curSeletion);
        }
    }

    @Override
    public void onUiType(UiType currentType, boolean mainViewChanged) {
        // Runs only when the main view changed on a matching product type. The chain yields
        // nothing if recycleView is null or its layout manager is not a LinearLayoutManager.
        // Reverse layout is on only for ALT_FOLD, so switching to any other type restores the
        // normal order.
        if (mainViewChanged && ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            updateAltaFoldAdapter(currentType);
            Optional.ofNullable(this.recycleView).map(new ViewMapperFunction(3))
                    .filter(manager -> manager instanceof LinearLayoutManager)
                    .map(new LayoutManagerMapper(2))
                    .ifPresent(manager -> ((LinearLayoutManager) manager).setReverseLayout(currentType == UiType.ALT_FOLD));
        }
    }

    @Override
    public void refresh() {
        // Skipped until both the adapter list and the mode-name list exist.
        if (this.materialListAdapters == null || this.modeNameList == null) {
            Log.warn(TAG, "mMaterialListAdapters or mModeNameList is null");
        } else {
            super.refresh();
        }
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (this.onScrollBarChangeListener == null) {
            Log.warn(TAG, "mOnScrollBarChangeListener is null");
            return;
        }
        // isShown also takes the ancestors' visibility into account, so the scroll bar can be
        // reported as hidden even after VISIBLE is set here.
        boolean isShown = isShown();
        OnScrollBarChangedListener onScrollBarChangedListener = this.onScrollBarChangeListener;
        if (isShown) {
            onScrollBarChangedListener.onScrollBarShown(true);
        } else {
            onScrollBarChangedListener.onScrollBarHidden(true);
        }
    }

    /**
     * Sets the favorites, the modes with their display names and the ids of the tab titles, and
     * binds each tab: its title is found by id in the window, gets its display name and this view
     * as click listener, and its highlight is the view after the title in the tab's frame. A tab
     * without a title or a highlight view is left out, so the title and highlight lists stay
     * aligned.
     *
     * @param materialItems the favorite materials
     * @param modeNameList the mode names, one per tab
     * @param currentItem the selected material
     * @param displayNameList the display names, one per tab
     * @param titleIds the view ids of the tab titles
     */
    public void setDataLists(List<MaterialItem> materialItems, List<String> modeNameList, MaterialItem currentItem,
            List<String> displayNameList, List<Integer> titleIds) {
        // initDataList runs before the null check, so it also receives null lists.
        initDataList(materialItems, modeNameList, currentItem, titleIds);
        if (modeNameList == null || displayNameList == null || titleIds == null) {
            Log.error(TAG, "modeNameList, displayNameList or titleIds is null");
            return;
        }
        View root = getRootView();
        // Tabs are bound only up to the shorter of the two lists. For example, 4 ids and 3 names
        // bind tabs 0 to 2. The length of modeNameList is not checked here.
        int count = Math.min(titleIds.size(), displayNameList.size());
        for (int i = 0; i < count; i++) {
            View titleView = root.findViewById(titleIds.get(i));
            if (!(titleView instanceof TextView) || !(titleView.getParent() instanceof FrameLayout)) {
                Log.warn(TAG, "setDataLists: no title view for tab " + i);
                continue;
            }
            FrameLayout tabFrame = (FrameLayout) titleView.getParent();
            // The highlight is the sibling directly after the title. A title that is the last
            // child of its frame has no highlight, and its tab is skipped.
            int highlightIndex = tabFrame.indexOfChild(titleView) + 1;
            if (highlightIndex >= tabFrame.getChildCount()) {
                Log.warn(TAG, "setDataLists: no highlight view for tab " + i);
                continue;
            }
            TextView titleText = (TextView) titleView;
            titleText.setText(displayNameList.get(i));
            titleText.setOnClickListener(this);
            // The three lists are appended together, so the same index refers to the same tab in
            // each.
            this.tvTitleList.add(titleText);
            this.highlightList.add(tabFrame.getChildAt(highlightIndex));
            this.oneTabViewList.add(tabFrame);
        }
    }

    /**
     * Sets the listener told which mode tab the user clicked.
     *
     * @param listener the listener
     */
    public void setOnFunctionTabClicklistener(OnFunctionTabClicklistener listener) {
        this.onFunctionTabClicklistener = listener;
    }

    /**
     * Sets the listener told when the user clicks a material.
     *
     * @param listener the listener
     */
    public void setOnArUserInteractionListener(AbstractAREngine.OnArUserInteractionListener listener) {
        this.onArUserInteractionListener = listener;
    }

    public interface OnFunctionTabClicklistener {
        void onFunctionTabClicked(int tabIndex);
    }
}
