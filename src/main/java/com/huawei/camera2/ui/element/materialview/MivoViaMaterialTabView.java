/*
 * Shows material tabs for an AR material picker and decides which materials each mode offers.
 * setDataLists first rewrites the AiMagicSky list in the material map to match the camera facing,
 * then sets up, on the main thread, one title tab per mode that has materials. Item clicks go to
 * the listener set by setArItemOnClickedListener, which must be set before any click; when that
 * listener accepts an item, the selection follows the saved preference. setCameraId must run
 * before setDataLists because the filtering reads cameraFrontId. Both material sources come from
 * MaterialItemCache: the back list is read once per class load, the map once per instance.
 */
package com.huawei.camera2.ui.element.materialview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.service.DownloadProgressListener;
import com.huawei.pluginmarket.util.NetworkUtil;
import com.huawei.camera2.processer.AbstractAREngine;
import com.huawei.camera2.processer.MaterialItemCache;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MivoViaMaterialTabView extends BaseMaterialTabView implements View.OnClickListener {
    private static final int DOUBLE = 2;
    private static final String TAG = "MivoViaMaterialTabView";
    /**
     * Static, so it is read once when the class loads and shared by every instance.
     */
    private static List<MaterialItem> backMaterialItems = MaterialItemCache.getBackMaterialItems();
    /**
     * 1 for the front camera and 0 otherwise, set by setCameraId.
     */
    private int cameraFrontId;
    private AbstractAREngine.OnArUserInteractionListener onAiItemClickedListener;

    /**
     * Holds the map from MaterialItemCache.getMaterialsByKey, keyed by mode class name;
     * getMaterialItemsByCameraId edits its AiMagicSky entry.
     */
    private Map<String, List<MaterialItem>> materialMap = MaterialItemCache.getMaterialsByKey();

    private MaterialItemViewHolder.OnClickedListener onItemClickedListener = new MaterialItemViewHolder.OnClickedListener() {

        @Override
        public boolean onClicked(MaterialItem materialItem) {
            // Returning false tells the caller the click was not taken, so null items and items
            // still downloading are rejected.
            if (materialItem == null) {
                Log.debug(MivoViaMaterialTabView.TAG, "The materialItem is null.");
                return false;
            } else if (materialItem.getDownloading()) {
                Log.debug(MivoViaMaterialTabView.TAG, "It is in downloading.");
                return false;
            } else {
                DownloadProgressListener downloadProgressListener = null;
                // Only items that are neither locked nor local get a download listener, stored in
                // downloadMap against the item's value; locked or local items pass null.
                if (!("lock".equals(materialItem.getLockStatus()) || materialItem.isLocal())) {
                    downloadProgressListener = MivoViaMaterialTabView.this.getDownloadListener(materialItem);
                    MivoViaMaterialTabView.this.downloadMap.put(downloadProgressListener, materialItem.getValue());
                }
                // If the AR listener refuses the item, the selection is left as it was.
                if (!MivoViaMaterialTabView.this.onAiItemClickedListener.onItemClicked(materialItem.getValue(), downloadProgressListener)) {
                    return false;
                }
                MivoViaMaterialTabView.this.updateMaterialItemAfterClick(materialItem);
                return true;
            }
        }

        @Override
        public void onItemDownloadReady(MaterialItem materialItem) {
            MivoViaMaterialTabView.this.onItemDownloadReadyNotify();
        }

        @Override
        public boolean onLongClicked(MaterialItem materialItem) {
            // Throws NullPointerException when no AR listener has been set; otherwise a long click
            // is reported as not handled.
            Objects.requireNonNull(MivoViaMaterialTabView.this.onAiItemClickedListener);
            return false;
        }

        @Override
        public boolean onDeleted(MaterialItem materialItem) {
            // Always reports that nothing was deleted.
            return false;
        }
    };

    public MivoViaMaterialTabView(@NonNull Context context) {
        super(context);
    }

    public MivoViaMaterialTabView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MivoViaMaterialTabView(@NonNull Context context, @Nullable AttributeSet attributeSet, @AttrRes int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        // isShown also checks ancestors, so a visible view under a hidden parent reports the
        // scroll bar as hidden.
        super.setVisibility(visibility);
        OnScrollBarChangedListener onScrollBarChangedListener = this.onScrollBarChangeListener;
        if (onScrollBarChangedListener != null) {
            if (isShown()) {
                this.onScrollBarChangeListener.onScrollBarShown(true);
            } else {
                onScrollBarChangedListener.onScrollBarHidden(true);
            }
        }
    }

    @TargetApi(16)
    private void setUpEachMaterialList(final String title, final int index) {
        // The view work runs on the main thread, possibly after setDataLists has returned.
        HandlerThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public final void run() {
                MivoViaMaterialTabView.this.setUpMaterialTab(title, index);
            }
        });
    }

    private void setUpMaterialTab(String title, int index) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ai_video_list_tab);
        Log.debug(TAG, "getChildAt" + linearLayout.getChildAt(0));
        // Tabs alternate with separators in the layout: tab index is child 2*index+1, so 1 reads child 3.
        View tabView = linearLayout.getChildAt((index * 2) + 1);
        // A child that is not a FrameLayout is skipped and adds nothing to tvTitleList,
        // highlightList or oneTabViewList, so later entries shift down by one index.
        if (tabView instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) tabView;
            View titleView = frameLayout.getChildAt(0);
            if (titleView instanceof TextView) {
                TextView textView = (TextView) titleView;
                this.tvTitleList.add(textView);
                textView.setText(title);
                textView.setOnClickListener(this);
                SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(), textView, null, title, null));
            }
            View iconView = frameLayout.getChildAt(1);
            if (iconView instanceof ImageView) {
                ((ImageView) iconView).setImageAlpha(0);
            }
            View highlightView = frameLayout.getChildAt(2);
            // Child 2 is stored even when null, which keeps highlightList aligned with
            // oneTabViewList.
            this.highlightList.add(highlightView);
            ((List) this.oneTabViewList).add(frameLayout);
        }
    }

    public void setDataLists(List<MaterialItem> materialItems, List<String> modeNameList, MaterialItem materialItem, List<String> displayNameList, List<Integer> titleIds) {
        // initDataList runs even when the name lists are null.
        initDataList(materialItems, modeNameList, materialItem, titleIds);
        if (modeNameList == null || displayNameList == null) {
            Log.error(TAG, "modeNameList or displayNameList is null");
            return;
        }
        // Filters the AiMagicSky list before any tab is set up, so its size log and tab reflect
        // the camera facing.
        getMaterialItemsByCameraId();
        for (String modeName : modeNameList) {
            // indexOf returns the first match, so a repeated mode name reuses the first position;
            // displayNameList must be at least as long as modeNameList.
            int indexOf = modeNameList.indexOf(modeName);
            String displayName = displayNameList.get(indexOf);
            List<MaterialItem> modeMaterials = this.materialMap.get(modeName);
            if (modeMaterials == null) {
                Log.warn(TAG, "setDataLists: mMaterialMap gets " + modeName + "is null.");
            } else {
                Log.debug(TAG, "setMaterialItem" + displayName + ", size: " + modeMaterials.size());
                // Mode i uses tab index i + 1; a mode with no material list sets up no tab and
                // leaves that slot untouched.
                setUpEachMaterialList(displayName, indexOf + 1);
            }
        }
    }

    private void getMaterialItemsByCameraId() {
        List<MaterialItem> backMaterialItemList = backMaterialItems;
        if (backMaterialItemList == null) {
            return;
        }
        int size = backMaterialItemList.size();
        if (size == 0) {
            return;
        }
        // Rewrites only the AiMagicSky list in place; any other key in materialMap is left
        // untouched.
        List<MaterialItem> list = this.materialMap.get("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode");
        if (list == null) {
            Log.warn(TAG, "getMaterialItemsByCameraId: mMaterialMap gets MODE_NAME_AIMAGICSKY_MODE is null.");
            return;
        }
        Iterator<MaterialItem> iterator = list.iterator();
        ArrayList<MaterialItem> addedItems = new ArrayList<>(size);
        // Front camera: every item whose value also appears in the back list is dropped.
        if (this.cameraFrontId == 1) {
            Log.info(TAG, "It is front camera and remove the back materials.");
            getMaterialItemsByFrontCamera(size, iterator);
        } else {
            Log.info(TAG, "It is back camera.");
            // Back camera with body shaping: the list loses any value containing "bodyshape" and
            // then gains all back items.
            if (CameraUtil.isCameraPortraitBodyShapingSupported(CameraUtil.getBackCameraCharacteristics())) {
                for (int i = 0; i < size; i++) {
                    MaterialItem backMaterialItem = backMaterialItemList.get(i);
                    // The iterator is drained on the first pass of i, so every bodyshape removal
                    // happens then and later passes only add back items.
                    while (iterator.hasNext()) {
                        if (iterator.next().getValue().contains("bodyshape")) {
                            Log.info(TAG, "It is exist.");
                            iterator.remove();
                        }
                    }
                    addedItems.add(backMaterialItem);
                }
                // For example, a list [a, bodyshape1] with back items [x, y] becomes [a, x, y].
                list.addAll(addedItems);
            } else {
                Log.info(TAG, "It is not support by the device.");
                // A back camera without body shaping support is filtered the same way as the front
                // camera.
                getMaterialItemsByFrontCamera(size, iterator);
            }
        }
        // Removes only the AiMagicSky entry, since materialMap is the object returned by
        // MaterialItemCache.
        this.materialMap.remove("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode");
        // A copy lets getMoreMaterialItem remove from it without touching list until the reorder
        // below.
        ArrayList<MaterialItem> itemsWithoutMore = new ArrayList<>(10);
        itemsWithoutMore.addAll(list);
        MaterialItem moreMaterialItem = getMoreMaterialItem(itemsWithoutMore);
        // With no item of value 100_more the list keeps its order; otherwise [a, 100_more, b]
        // becomes [a, b, 100_more].
        if (moreMaterialItem != null) {
            // Move the "more" entry to the end of the list.
            list.clear();
            list.addAll(itemsWithoutMore);
            list.add(moreMaterialItem);
        }
        // Re-inserts the same list object under the key.
        this.materialMap.put("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode", list);
    }

    /**
     * Reads the static backMaterialItems, so size must be that list's size; the iterator belongs
     * to the list being filtered.
     */
    private void getMaterialItemsByFrontCamera(int size, Iterator<MaterialItem> iterator) {
        // Each list item is compared against every back item, so all back-only values are removed.
        while (iterator.hasNext()) {
            MaterialItem next = iterator.next();
            for (int i = 0; i < size; i++) {
                MaterialItem backMaterialItem = backMaterialItems.get(i);
                // Matching is by getValue, so any item with the same value as a back item is
                // removed, even if it is a different object.
                if (backMaterialItem.getValue().equals(next.getValue())) {
                    Log.info(TAG, "Delete: " + next.getValue());
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Removes the first item with value "100_more" from the given list and returns it, or returns
     * null for a null list or when no such item exists.
     */
    private MaterialItem getMoreMaterialItem(List<MaterialItem> list) {
        if (list == null) {
            return null;
        }
        Iterator<MaterialItem> iterator = list.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                return null;
            }
            MaterialItem next = iterator.next();
            if ("100_more".equals(next.getValue())) {
                Log.info(TAG, "It is more.");
                iterator.remove();
                return next;
            }
        }
    }

    private void updateMaterialItemAfterClick(MaterialItem currentSelectItem) {
        // The empty default means no option was saved, and in that case the selection is cleared.
        String materialOption = PreferencesUtil.readMivoViaMaterialOption("");
        Log.debug(TAG, "materialOption is " + materialOption);
        // The selection follows the clicked item only when the saved option equals its value;
        // otherwise it is cleared.
        if (!StringUtil.isEmptyString(materialOption) && materialOption.equals(currentSelectItem.getValue())) {
            Log.debug(TAG, "set Material ".concat(materialOption));
            updateSelection(currentSelectItem);
            this.currentSelectItem = currentSelectItem;
            // The loading state is set only for unlocked, non-local items while the network is
            // available.
            if (!"lock".equals(currentSelectItem.getLockStatus()) && !currentSelectItem.isLocal()
                    && NetworkUtil.isNetworkAvaliable(getContext())) {
                currentSelectItem.setItemLoadStatus(true);
            }
        } else {
            Log.debug(TAG, "set Material null");
            updateSelection(null);
            this.currentSelectItem = null;
        }
    }

    @Override
    public void onClick(@NonNull View view) {
        Log.debug(TAG, "This is onClickListenr");
        int id = view.getId();
        // A title id match only logs.
        if (this.titleIdList.contains(Integer.valueOf(id))) {
            Log.debug(TAG, "in titleId List");
        }
        // The tapped title's position in tvTitleList, which follows the order in which
        // setUpMaterialTab ran, is used as the tab index.
        if (this.tvTitleList.contains(view)) {
            handleOneTabClick(this.tvTitleList.indexOf(view));
        }
    }

    public void setArItemOnClickedListener(AbstractAREngine.OnArUserInteractionListener downloadCallback) {
        this.onAiItemClickedListener = downloadCallback;
    }

    @Override
    protected List<MaterialItem> getMaterialDataFromMaterialMap(String modeName) {
        return this.materialMap.get(modeName);
    }

    @Override
    protected MaterialItemViewHolder getMaterialItemViewHolderByPosition(int position) {
        // Returns null when there is no RecyclerView, when no holder is attached at that position,
        // or when the holder is of another type.
        RecyclerView recyclerView = this.recycleView;
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof MaterialItemViewHolder) {
            return (MaterialItemViewHolder) viewHolder;
        }
        return null;
    }

    @Override
    protected MaterialItemViewHolder.OnClickedListener getMaterialItemClickListener() {
        return this.onItemClickedListener;
    }

    @Override
    protected String getTagForLog() {
        return TAG;
    }

    public void setCameraId(Context context) {
        // A non-Activity context uses entry type 16; unless the persisted id equals the front
        // camera name, the back camera is assumed.
        this.cameraFrontId = ConstantValue.CAMERA_FRONT_NAME.equals(PreferencesUtil.readPersistCameraId(context instanceof Activity ? ActivityUtil.getCameraEntryType((Activity) context) : 16, ConstantValue.CAMERA_BACK_NAME)) ? 1 : 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Outside the Chinese zone, the favourites tab fields are not set here.
        if (CustomConfigurationUtil.isChineseZone()) {
            this.tvTitleFavorite = (TextView) findViewById(R.id.tv_favor);
            this.highlightFavorite = findViewById(R.id.highlight_favorite);
            this.tvTitleFavorite.setOnClickListener(this);
            this.tvTitleFavorite.setText(getContext().getString(R.string.tab_recommendation));
        }
        initRecyclerView();
    }

    @Override
    protected void onSuccessUpdateProcess(@NonNull MaterialListAdapter materialListAdapter, int position) {
        // Negative positions are ignored.
        if (position >= 0) {
            materialListAdapter.onSuccess(getContext(), position);
        }
    }
}
