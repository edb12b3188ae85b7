/*
 * Shows a horizontal strip of material tabs, with one list adapter for each mode name plus one
 * adapter for favorites, all sharing one RecyclerView. refresh() builds or updates the adapters
 * from the subclass's per-mode data. handleOneTabClick() restyles every title, places the
 * highlight under the chosen one and then calls updateAdapter() to swap or reload the list.
 * Download listeners are keyed in downloadMap by item value, so progress, success and failure can
 * find the item's position in each tab's data. The expected order is initDataList(), then
 * refresh(), then initRecyclerView(), and only then tab clicks, because those paths read the
 * adapter and view lists and the RecyclerView.
 */
package com.huawei.camera2.ui.element.materialview;

import app.mode22.TypefaceUtil;

import app.camera.halffold.ActionRunnable;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.DownloadProgressListener;
import com.huawei.camera2.api.uicontroller.TouchEventRank;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarInterface;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subclasses supply the per-mode item lists, the item click listener, view holders by position and
 * a log tag; the log tag also decides whether download animations run.
 */
public abstract class BaseMaterialTabView extends FrameLayout implements ScrollBarInterface {
    public static final int DEFAULT_MODE_INDEX = 0;
    protected static final int DOT_INDEX = 1;
    protected static final int HIGHLIGHT_INDEX = 2;
    protected static final int TEXTVIEW_INDEX = 0;

    private static final String MIVOVIA_MODE = "MivoVia";
    /**
     * In ALT_FOLD the fading edge is turned off only when the list fits on screen: 7 items gives
     * no fade, while 8 items turns the fade on.
     */
    private static final int ALT_FOLD_ONE_SCREEN_MAX_NUM = 7;
    /**
     * Returned by both find methods when the list is null or no item value matches.
     */
    private static final int ILLEGAL_VALUE = -1;
    /**
     * Spacing in dp, added on the left of each item, or on the right in ALT_FOLD.
     */
    private static final int ITEM_SPACING = 4;
    private static final String TAG = BaseMaterialTabView.class.getSimpleName();
    protected RecyclerView recycleView;
    protected MaterialItem currentSelectItem;
    protected List<MaterialItem> listFavorites = new ArrayList<>(10);
    protected View highlightFavorite;
    protected TextView tvTitleFavorite;
    protected MaterialListAdapter adapterFavorite;
    protected List<String> supportInfoList;
    /**
     * Each listener from getDownloadListener is mapped to the value of the item it reports for;
     * its callbacks look themselves up with this map, and the entry is removed after success or
     * failure.
     */
    protected Map<DownloadProgressListener, String> downloadMap = new HashMap<>(30);
    /**
     * The per-tab lists are parallel: index i of modeNameList, materialListAdapters, tvTitleList
     * and highlightList all describe the same tab. The copy-on-write lists they start as give
     * iterators a snapshot, so a loop does not fail if the list changes during it.
     */
    protected List<TextView> tvTitleList = new CopyOnWriteArrayList<>();
    protected List<View> highlightList = new CopyOnWriteArrayList<>();
    protected List<MaterialListAdapter> materialListAdapters = new CopyOnWriteArrayList<>();
    protected List<FrameLayout> oneTabViewList = new CopyOnWriteArrayList<>();
    protected List<Integer> titleIdList = new CopyOnWriteArrayList<>();
    protected List<String> modeNameList = new CopyOnWriteArrayList<>();
    /**
     * A negative value means the favorites list is shown; updateAdapter then reloads from
     * listFavorites instead of a mode.
     */
    protected int currentTabIndex = DEFAULT_MODE_INDEX;
    /**
     * The adapter most recently given to updateAdapter; download progress is applied only to this
     * one.
     */
    protected MaterialListAdapter currentAdapter;
    protected OnScrollBarChangedListener onScrollBarChangeListener;
    protected OnFavoriteTabClickListener onFavoriteTabClicklistener;
    /**
     * Changed only by updateAltaFoldAdapter. ALT_FOLD flips the layout direction, the spacing
     * side, the title top margin, the highlight gravity and the fading-edge rule.
     */
    private UiType uiType;
    /**
     * target tab index which click
     */
    private int saveTargetTabIndex;
    private final View.OnLayoutChangeListener onLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop,
            oldRight, oldBottom) -> {
        // getAdapter() is expected to be non-null here, because setHorizontalFadingEdge registers
        // this listener only after checking that an adapter is set.
        if (recycleView.getAdapter().getItemCount() <= ALT_FOLD_ONE_SCREEN_MAX_NUM && uiType == UiType.ALT_FOLD) {
            recycleView.setHorizontalFadingEdgeEnabled(false);
        } else {
            recycleView.setHorizontalFadingEdgeEnabled(true);
            recycleView.setFadingEdgeLength(AppUtil.getDimensionPixelSize(R.dimen.rv_fading_edge_length));
        }
    };
    /**
     * Registered on the camera preview while attached. On ACTION_DOWN, if any tab adapter is in
     * edit mode, edit mode is left for all of them and true reports the touch as handled;
     * otherwise the touch passes on.
     */
    private View.OnTouchListener touchStateCallBack = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                for (MaterialListAdapter adapter : materialListAdapters) {
                    if (adapter != null && adapter.isInEditMode()) {
                        exitEditMode();
                        result = true;
                    }
                }
            }
            return result;
        }
    };

    public BaseMaterialTabView(@NonNull Context context) {
        super(context);
    }

    public BaseMaterialTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMaterialTabView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static entry point that redraws the current adapter's rows without rebuilding any adapter.
     */
    public static void notifyAdapterDataChanged(BaseMaterialTabView view) {
        view.notifyCurrentAdapterChanged();
    }

    public void setOnFavoriteTabClicklistener(OnFavoriteTabClickListener onFavoriteTabClicklistener) {
        this.onFavoriteTabClicklistener = onFavoriteTabClicklistener;
    }

    @Override
    public void setOnScrollBarChangeListener(OnScrollBarChangedListener listener) {
        onScrollBarChangeListener = listener;
    }

    /**
     * Rebuilds all adapters when their count differs from the mode count, and otherwise updates
     * each adapter in place. For example, with 3 modes and 0 adapters, 3 mode adapters plus a
     * favorites adapter are created; with 3 and 3, each adapter gets fresh data and the current
     * selection.
     */
    public void refresh() {
        if (materialListAdapters.size() != modeNameList.size()) {
            materialListAdapters.clear();

            for (String modeName : modeNameList) {
                Log.debug(getTagForLog(), "materialItemList size is " + getMaterialDataFromMaterialMap(modeName).size());
                MaterialListAdapter adapter = new MaterialListAdapter(getContext(), getMaterialItemClickListener(),
                        getMaterialDataFromMaterialMap(modeName), currentSelectItem);
                materialListAdapters.add(adapter);
            }
            // The favorites adapter is recreated only on a rebuild, never in the in-place branch.
            if (listFavorites != null) {
                adapterFavorite = new MaterialListAdapter(getContext(), getMaterialItemClickListener(), listFavorites,
                        currentSelectItem);
            }
        } else {
            int modeCount = modeNameList.size();
            int adapterCount = materialListAdapters.size();
            for (int i = 0; i < modeCount; i++) {
                if (i < adapterCount) {
                    materialListAdapters.get(i).updateData(getMaterialDataFromMaterialMap(modeNameList.get(i)), currentSelectItem);
                }
            }
        }
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public void setCurrentTabIndex(int currentTabIndex) {
        this.currentTabIndex = currentTabIndex;
    }

    /**
     * Stores the given lists as they are and clears the title, highlight and tab view lists so the
     * subclass can refill them for the new tabs. Adapters are left alone; the next refresh()
     * rebuilds them if the mode count changed.
     */
    protected void initDataList(List<MaterialItem> listFavorites, List<String> modeNameList,
            MaterialItem currentSelectItem, List<Integer> titleIdList) {
        this.listFavorites = listFavorites;
        this.modeNameList = modeNameList;

        this.titleIdList = titleIdList;
        this.currentSelectItem = currentSelectItem;
        this.tvTitleList.clear();
        this.highlightList.clear();
        this.oneTabViewList.clear();
    }

    /**
     * Needs the layout with rv_tabview to be inflated first; every later call that uses
     * recycleView depends on this.
     */
    protected void initRecyclerView() {
        recycleView = (RecyclerView) findViewById(R.id.rv_tabview);
        setRecycleViewLayoutManager();
    }

    /**
     * Must return the items for a mode in the same order the adapter shows them, because download
     * callbacks turn item values into positions through this list.
     */
    protected abstract List<MaterialItem> getMaterialDataFromMaterialMap(String modeName);

    protected abstract MaterialItemViewHolder.OnClickedListener getMaterialItemClickListener();

    /**
     * May return null, for example when no holder exists for that position; every caller checks
     * for null.
     */
    protected abstract MaterialItemViewHolder getMaterialItemViewHolderByPosition(int position);

    /**
     * Besides logging, a tag containing "MivoVia" enables the start and stop of holder animations.
     */
    protected abstract String getTagForLog();

    /**
     * The same edit-mode exit as the preview touch callback, but triggered by the caller's flag
     * instead of a touch.
     */
    public void handleArTouchEvent(boolean needsExitEditMode) {
        if (needsExitEditMode) {
            for (MaterialListAdapter adapter : materialListAdapters) {
                if (adapter != null && adapter.isInEditMode()) {
                    exitEditMode();
                }
            }
        }
    }

    /**
     * Example: -1 becomes 0; with 3 adapters, an index of 3 returns before anything is restyled.
     * Otherwise every title is reset to regular and its highlight hidden before the target tab is
     * styled.
     */
    public void handleOneTabClick(int targetIndex) {
        saveTargetTabIndex = targetIndex >= 0 ? targetIndex : 0;
        int size = materialListAdapters.size();
        if (saveTargetTabIndex >= size) {
            return;
        }

        // Copies are taken so that the indices used below stay stable even if the shared lists
        // change meanwhile.
        List<TextView> tvCopylList = new CopyOnWriteArrayList<>(tvTitleList);
        List<View> highlightCopyList = new CopyOnWriteArrayList<>(highlightList);
        if (tvCopylList.size() == 0 || highlightCopyList.size() == 0) {
            return;
        }

        if (saveTargetTabIndex >= tvCopylList.size()) {
            return;
        }

        // The bound is the adapter count, so only tabs that have an adapter are reset.
        for (int i = 0; i < size; i++) {
            tvCopylList.get(i).setTypeface(TypefaceUtil.getRegularTypeface());
            setAltaFoldTitleLayout(tvCopylList.get(i));
            if (i < highlightCopyList.size() && highlightCopyList.get(i) != null) {
                highlightCopyList.get(i).setVisibility(GONE);
                setSelectContentDescription(false, tvCopylList.get(i), saveTargetTabIndex);
            } else {
                Log.warn(getTagForLog(), "handleOneTabClick: " + highlightCopyList.size() + "i:" + i);
            }
        }
        setOneTabClickLayout(tvCopylList, highlightCopyList);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Posts the action to the UI thread only when the context is an Activity; in any other context
     * nothing happens.
     */
    protected void onItemDownloadReadyNotify() {
        Context context = getContext();
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, new ActionRunnable(this, 17));
        }
    }

    /**
     * Called for every tab adapter on download success. position can be ILLEGAL_VALUE when the
     * item is not in that tab, so implementations must handle -1.
     */
    protected abstract void onSuccessUpdateProcess(MaterialListAdapter adapter, int position);

    public void setSupportInfoList(List<String> supportInfoList) {
        this.supportInfoList = supportInfoList;
    }

    @Override
    public void setValue(String value) {

    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * If the adapter differs from the RecyclerView's adapter, it is attached, given the selection
     * and scrolled to its selected index. If it is the same, its data is reloaded for
     * currentTabIndex. Both paths then rearm the fading-edge check and leave edit mode everywhere.
     */
    protected void updateAdapter(MaterialListAdapter adapter) {
        if (adapter == null || recycleView == null) {
            return;
        }
        currentAdapter = adapter;
        // A new layout manager is built on every call, so reverse layout and the empty view follow
        // the current uiType.
        setRecycleViewLayoutManager();
        if (currentAdapter != recycleView.getAdapter()) {
            Log.debug(getTagForLog(), "updateAdapter " + currentAdapter);
            recycleView.setAdapter(currentAdapter);
            currentAdapter.setSelection(currentSelectItem);
            recycleView.scrollToPosition(currentAdapter.getItemIndex());
        } else {
            if (currentTabIndex < 0) {
                currentAdapter.updateData(listFavorites, currentSelectItem);
            } else {
                if (currentTabIndex >= modeNameList.size()) {
                    // This index has no mode name, so the data is left unchanged.
                    Log.error(TAG, "currentIndex " + currentTabIndex + "is not valid");
                } else {
                    currentAdapter.updateData(getMaterialDataFromMaterialMap(modeNameList.get(currentTabIndex)),
                            currentSelectItem);
                }
            }

        }
        setHorizontalFadingEdge();
        exitEditMode();
    }

    /**
     * Applies only on products where isInfoldAndWithLandscapeFrontCamera() is true, and only when
     * the parent is a FrameLayout. The top margin is the ALT_FOLD dimension in that mode and 0
     * otherwise.
     */
    private void setAltaFoldTitleLayout(TextView textView) {
        if (!ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams) layoutParams;

        localLayoutParams.topMargin = uiType == UiType.ALT_FOLD ? AppUtil.getDimensionPixelSize(
                R.dimen.material_title_textview_margin_top_for_alt_fold) : 0;
        textView.setLayoutParams(localLayoutParams);
    }

    private void setHorizontalFadingEdge() {
        if (recycleView == null || recycleView.getAdapter() == null) {
            return;
        }
        // Removing before adding keeps a single registration when updateAdapter runs many times.
        recycleView.removeOnLayoutChangeListener(onLayoutChangeListener);
        recycleView.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    /**
     * Sizes the target highlight to the measured title width and the dot width as its height. For
     * example, a title measuring 120 px gives a 120 px wide bar at the top in ALT_FOLD and at the
     * bottom otherwise.
     */
    private void setOneTabClickLayout(List<TextView> textViewList, List<View> viewList) {
        final int dotWidth = AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(R.dimen.material_one_tab_dot_width));
        TextView textView = textViewList.get(saveTargetTabIndex);
        float textSize = textView.getTextSize();
        Paint paint = textView.getPaint();
        // The paint is set to the view's current text size so the measured width matches the drawn
        // title.
        paint.setTextSize(textSize);
        String text = textView.getText().toString();
        int textWidth = (int) paint.measureText(text);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(textWidth, dotWidth);
        layoutParams.gravity = uiType == UiType.ALT_FOLD ? Gravity.CENTER_HORIZONTAL | Gravity.TOP :
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        viewList.get(saveTargetTabIndex).setLayoutParams(layoutParams);
        viewList.get(saveTargetTabIndex).setVisibility(VISIBLE);

        textView.setTypeface(TypefaceUtil.getHeavyTypeface());
        setSelectContentDescription(true, textView, saveTargetTabIndex);
        // Updated after setSelectContentDescription, which announces only when this still holds a
        // different index; clicking the tab that is already selected therefore makes no
        // announcement.
        currentTabIndex = saveTargetTabIndex;
        // Selecting a mode tab clears the favorites tab's highlight and bold title.
        if (highlightFavorite != null && tvTitleFavorite != null) {
            highlightFavorite.setVisibility(View.GONE);
            tvTitleFavorite.setTypeface(TypefaceUtil.getRegularTypeface());
        }
        TextView textSupportInfo = (TextView) findViewById(R.id.tv_support_info_text);
        // The support text is chosen by the same tab index, and only when the list has an entry
        // for that index.
        if (textSupportInfo != null && supportInfoList != null && !CollectionUtil.isEmptyCollection(supportInfoList) &&
                saveTargetTabIndex < supportInfoList.size()) {
            textSupportInfo.setText(supportInfoList.get(saveTargetTabIndex));
        }
        // Called last, so updateAdapter's reload branch reads the new currentTabIndex.
        updateAdapter(materialListAdapters.get(saveTargetTabIndex));
    }

    private void setRecycleViewLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            if (currentAdapter != null) {
                currentAdapter.setEmptyViewVisibility(uiType != UiType.ALT_FOLD);
            }
            manager.setReverseLayout(uiType == UiType.ALT_FOLD);
        }
        recycleView.setLayoutManager(manager);
        // The decoration is added only once; because it reads uiType each time offsets are
        // computed, later mode changes still move the spacing side.
        if (recycleView.getItemDecorationCount() == 0) {
            recycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                        @NonNull RecyclerView.State state) {
                    // the spacing side follows the current ui type
                    if (uiType == UiType.ALT_FOLD) {
                        outRect.right = AppUtil.dpToPixel(ITEM_SPACING);
                    } else {
                        outRect.left = AppUtil.dpToPixel(ITEM_SPACING);
                    }
                }
            });
        }
        // When scrolling stops with the last item fully visible, this only writes a debug log.
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (!(manager instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) manager);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
                    Log.debug(getTagForLog(), "here");
                }
            }
        });
    }

    /**
     * A selected title gets the formatted talkback text, loses click accessibility and is
     * announced if the tab changed. An unselected title gets its plain text as description and
     * regains click accessibility.
     */
    private void setSelectContentDescription(boolean isSelected, TextView tv, int targetTabIndex) {
        if (isSelected) {
            String tabTitleTemplate = AppUtil.getString(R.string.talkback_tab_select);
            if (tabTitleTemplate != null) {
                String format = String.format(Locale.ENGLISH, tabTitleTemplate, tv.getText().toString());
                AccessibilityUtil.removeClickAccessibility(tv);
                tv.setContentDescription(format);
                if (currentTabIndex != targetTabIndex) {
                    AccessibilityUtil.announceWithoutInterrupt(getContext(), format);
                }
            }
        } else {
            tv.setContentDescription(tv.getText().toString());
            AccessibilityUtil.addClickAccessibility(tv);
        }

    }

    /**
     * Animations are started and stopped only when the log tag contains "MivoVia"; other
     * subclasses only log here.
     */
    private void stopAnimationByPosition(int position) {
        // A missing holder is only logged.
        MaterialItemViewHolder holder = getMaterialItemViewHolderByPosition(position);
        if (holder != null) {
            if (getTagForLog().contains(MIVOVIA_MODE)) {
                Log.debug(getTagForLog(), "The position is {}.", position);
                holder.stopAnimation();
            }
        } else {
            Log.debug(getTagForLog(), "The getHolder is null.");
        }
    }

    /**
     * Covers every tab adapter and the favorites adapter, so no list stays in edit mode after a
     * tab switch.
     */
    protected void exitEditMode() {
        for (MaterialListAdapter adapter : materialListAdapters) {
            if (adapter != null) {
                adapter.exitEditMode();
            }
        }
        if (adapterFavorite != null) {
            adapterFavorite.exitEditMode();
        }
    }

    /**
     * The caller must map the returned listener to the item's value in downloadMap; a callback
     * with no entry there only clears the item's load status and removes nothing else.
     */
    protected DownloadProgressListener getDownloadListener(final MaterialItem materialItem) {
        DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
            @Override
            public void onFail() {
                materialItem.setItemLoadStatus(false);
                // The same value can appear in several tabs, so every tab adapter whose list
                // contains it is told of the failure.
                String name = downloadMap.get(this);
                if (name != null) {
                    for (MaterialListAdapter adapter : materialListAdapters) {

                        // indexOf gives the adapter's tab index, which relies on each adapter
                        // instance appearing only once in the list.
                        int index = materialListAdapters.indexOf(adapter);
                        if (index < modeNameList.size()) {
                            int position = findPositionInListbyString(name,
                                    getMaterialDataFromMaterialMap(modeNameList.get(index)));
                            if (position >= 0) {
                                adapter.onFail(getContext(), position);
                                stopAnimationByPosition(position);
                            }
                        }
                    }
                }

                // Removing the entry makes any later callback from this listener find no name.
                downloadMap.remove(this);
            }

            @Override
            public void onSuccess() {
                materialItem.setItemLoadStatus(false);
                String name = downloadMap.get(this);
                if (name != null) {
                    for (MaterialListAdapter adapter : materialListAdapters) {

                        int index = materialListAdapters.indexOf(adapter);

                        if (index < modeNameList.size()) {
                            int position = findPositionInListbyString(name,
                                    getMaterialDataFromMaterialMap(modeNameList.get(index)));
                            // Unlike onFail, there is no position check here; -1 is passed on when
                            // a tab lacks the item.
                            onSuccessUpdateProcess(adapter, position);
                            stopAnimationByPosition(position);
                        }
                    }
                }

                downloadMap.remove(this);
            }

            @Override
            public void update(long hasReadLen, long totalLen) {
                Log begin = Log.begin(getTagForLog(), "update");
                String name = downloadMap.get(this);
                // A null name, meaning the listener is not in the map, is ignored by
                // updateDownloadProgress.
                updateDownloadProgress(name, hasReadLen, totalLen);
                begin.end();
            }
        };
        return downloadProgressListener;
    }

    /**
     * Linear search by getValue(); the first match wins. Example: values [a, b, c] with title "b"
     * return 1, and a title that is absent returns -1.
     */
    public int findPositionInListbyString(String title, List<MaterialItem> list) {
        if (list == null) {
            return ILLEGAL_VALUE;
        }
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            MaterialItem treeItem = list.get(i);
            String key = treeItem.getValue();
            if (key.equals(title)) {
                return i;
            }
        }
        return ILLEGAL_VALUE;
    }

    /**
     * The same search as above, but keyed by the item's value; a null item or list returns -1.
     */
    public int findPostionInList(MaterialItem item, List<MaterialItem> list) {
        if (item == null || list == null) {
            return ILLEGAL_VALUE;
        }
        String value = item.getValue();
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            MaterialItem treeItem = list.get(i);
            String key = treeItem.getValue();
            if (key.equals(value)) {
                return i;
            }
        }
        return ILLEGAL_VALUE;
    }

    private void notifyCurrentAdapterChanged() {
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the current adapter is considered, so progress for items in hidden tabs is not shown.
     * The byte counts are not turned into a percentage here.
     */
    private void updateDownloadProgress(String name, long hasReadLen, long totalLen) {
        if (name == null) {
            return;
        }
        for (MaterialListAdapter adapter : materialListAdapters) {
            if (currentAdapter == adapter) {
                Log.debug(getTagForLog(), String.valueOf(currentAdapter));
                int index = materialListAdapters.indexOf(adapter);
                if (index < modeNameList.size()) {
                    final int position = findPositionInListbyString(name,
                            getMaterialDataFromMaterialMap(modeNameList.get(index)));
                    Log.debug(getTagForLog(), "position " + String.valueOf(position));
                    if (position >= 0) {
                        updateProgressByPosition(hasReadLen, totalLen, position);
                    }
                }
            }
        }
    }

    /**
     * The lengths are not used; progress only starts the holder's animation, and only when the tag
     * contains "MivoVia".
     */
    private void updateProgressByPosition(long hasReadLen, long totalLen, int position) {
        MaterialItemViewHolder holder = getMaterialItemViewHolderByPosition(position);
        String tag = getTagForLog();
        if (holder != null) {
            if (tag.contains(MIVOVIA_MODE)) {
                holder.startAnimation();
            }
        } else {
            Log.debug(tag, "The getHolder is null.");
        }
    }

    /**
     * Registers only when a CameraActivity supplies a real controller, not the empty one. The
     * controller is cast to CameraApi2Module to add the touch listener at the AR_EXIT_EDIT_MODE
     * rank.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UiController uiController = null;
        if (getContext() instanceof CameraActivity) {
            uiController = ((CameraActivity) getContext()).getUiController();
        }
        if (uiController == null || uiController == EmptyUIController.getInstance()) {
            return;
        }
        ((CameraApi2Module) uiController).addPreviewTouchListener(touchStateCallBack,
                TouchEventRank.AR_EXIT_EDIT_MODE);
    }

    /**
     * Removes the same listener instance that onAttachedToWindow added, under the same controller
     * checks.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UiController uiController = null;
        if (getContext() instanceof CameraActivity) {
            uiController = ((CameraActivity) getContext()).getUiController();
        }
        if (uiController == null || uiController == EmptyUIController.getInstance()) {
            return;
        }
        ((CameraApi2Module) uiController).removePreviewTouchListener(touchStateCallBack);
    }

    /**
     * Replays the last requested tab click so that margins, highlight gravity, layout direction
     * and data all follow the new type.
     */
    public void updateAltaFoldAdapter(UiType type) {
        uiType = type;
        handleOneTabClick(saveTargetTabIndex);
    }

    /**
     * Only the current adapter gets the selection now; other adapters receive it the next time
     * refresh() or updateAdapter() passes currentSelectItem.
     */
    public void updateSelection(MaterialItem selectItem) {
        currentSelectItem = selectItem;
        if (currentAdapter != null) {
            currentAdapter.setSelection(selectItem);
        }
    }

    public interface OnFavoriteTabClickListener {
        /**
         * favorite tab view callback for getting data when clicked
         */
        List<MaterialItem> onFavoriteTabClicked();
    }
}
