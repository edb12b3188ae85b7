/*
 * Shows the effect options as a horizontal, scrollable strip, kept as one shared instance that
 * getInstance creates or replaces. The constructor sizes the strip from product and rotation
 * checks, then builds an adapter whose item limits come from that width. It registers with the
 * event bus and adds a UI-type callback, and release undoes both. The adapter holds the options
 * and the selection, and this view forwards values and listeners to it. ensureCurrentItemVisible
 * uses on-screen item positions, plus a margin taken from a sticky bus event, to scroll the
 * selected item away from the edges.
 */
package com.huawei.camera2.function.effect.newux;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.camera.controller.UiTypeDispatcher;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.effect.EffectItemManager;
import com.huawei.camera2.function.effect.EffectOptionRegistry;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.FadingEdgeHelper;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import characteristics.CharacteristicsUtil;
import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

public final class EffectRotateOptionImageScrollBar extends LinearLayout implements ScrollBarInterface
{
    /**
     * Start margin of the reference line. It is subtracted from the layout width when counting
     * items and used as the scroll offset for the first and last items.
     */
    static final int edgePadding;
    private static final int itemMargin;
    /**
     * Width of one item plus its margin on both sides. For example, a width of 60 and a margin of
     * 8 give 76. ensureCurrentItemVisible uses it as the extra gap at positions 2 and 3.
     */
    private static final int itemTotalWidth;
    /**
     * Converted from 12 dp to pixels once, when the class loads. It is applied as the fading edge
     * length only on folded Bali layouts.
     */
    private static final int fadingEdgeLength = AppUtil.dpToPixel(12);
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile EffectRotateOptionImageScrollBar instance;
    /**
     * Half of the configured curved-side padding. It is subtracted from the item's left position
     * in ensureCurrentItemVisible.
     */
    private int curvedSidePadding;
    /**
     * Chosen by rotation at construction. While rotated, ensureCurrentItemVisible overwrites it
     * with the measured width of the current item.
     */
    private int itemWidth = AppUtil.getDimensionPixelSize((LandscapeUtil.isMainViewRotate90Acw()) ? R.dimen.config_effect_item_width_hor : R.dimen.config_effect_item_width);
    /**
     * Set only by the sticky FullScreenNarrowEvent and stays zero until one is delivered.
     */
    private int fullScreenMarginWidth;
    private int optionCount;
    /**
     * Set by the first initOptions call, so later option lists are ignored.
     */
    private boolean listLoaded;
    private EffectRotateOptionImageScrollBarAdapter adapter;
    private HwRecyclerView recyclerView;
    private Bus bus;
    RefreshScrollBarListener refreshListener;
    private FadingEdgeHelper fadingEdgeHelper = new FadingEdgeHelper();
    private OnScrollBarChangedListener scrollBarChangedListener;
    /**
     * Added to the UI service in the constructor and removed in release.
     */
    private UiTypeDispatcher uiTypeCallback = new UiTypeDispatcher(this, 1);
    private com.huawei.camera2.function.effect.EffectViewSlideGroup effectViewGroup;

    static {
        // Resource lookups run once per class load, so all instances share these pixel values.
        int listItemWidth = AppUtil.getDimensionPixelSize(R.dimen.hor_effect_relative_layout_width);
        int listItemMargin = AppUtil.getDimensionPixelSize(R.dimen.hor_effect_relative_layout_margin);
        itemTotalWidth = listItemWidth + 2 * listItemMargin;
        edgePadding = AppUtil.getDimensionPixelSize(R.dimen.hor_effect_reference_line_start_margin);
        itemMargin = AppUtil.getDimensionPixelSize(R.dimen.hor_effect_relative_layout_margin);
    }

    private EffectRotateOptionImageScrollBar(@NonNull Context context,
                                             @NonNull FunctionEnvironmentInterface functionEnvironmentInterface,
                                             @NonNull Persister persister) {
        super(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Rotated, portrait-pad or folded Bali layouts become a fixed-height strip at the top or
        // bottom of the parent. Otherwise the width is the screen width minus the aspect-ratio
        // margin and scrollbar width, and the strip is pinned right, or left in RTL.
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() || ViewAnimUtil.isBaliFolded()) {
            layoutParams.addRule(AltProductUtil.isAltaFolded() ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.height = AppUtil.getDimensionPixelSize(R.dimen.config_bottom_mode_name_height);
        } else {
            layoutParams.width = AppUtil.getScreenWidth()
                    - AppUtil.getDimensionPixelSize(R.dimen.unfold_aspectratio_item_margin_right)
                    - AppUtil.getDimensionPixelSize(R.dimen.unfold_aspectratio_scrollbar_width);
            layoutParams
                    .addRule(AppUtil.isLayoutDirectionRtl() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // Must come before calculateItemCount, which reads getLayoutParams().width.
        setLayoutParams(layoutParams);
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(true);

        adapter = new EffectRotateOptionImageScrollBarAdapter(functionEnvironmentInterface, persister,
                CharacteristicsUtil.readFromCharacteristics(functionEnvironmentInterface.getCharacteristics()));
        // The secondary limit also subtracts the width of the outside click area, so it is never
        // above the visible limit.
        adapter.setVisibleLimit(calculateItemCount(false));
        adapter.setSecondaryLimit(calculateItemCount(true));
        // Floor division here, unlike the ceiling in calculateItemCount. For example, width 1000
        // minus edgePadding 40 leaves 960, divided by margin 8 plus spacing 16 gives 40 animated
        // items.
        int adjustedScrollBarWidth = getLayoutParams().width - edgePadding;
        int itemSpacing = AppUtil.getDimensionPixelSize(R.dimen.config_see_line_edge_padding);
        adapter.setMaxAnimItems(adjustedScrollBarWidth / (
                AppUtil.getDimensionPixelSize(R.dimen.hor_effect_relative_layout_margin) + itemSpacing));

        bus = functionEnvironmentInterface.getBus();
        // Registering delivers any sticky FullScreenNarrowEvent at once, so fullScreenMarginWidth
        // is set even if the event was posted earlier.
        bus.register(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView = new HwRecyclerView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new EffectRotateItemDecoration(this));
        if (null != adapter) {
            // Lets the adapter trigger refreshes on this bar through a listener that holds this
            // view.
            adapter.setRefreshAnotherListener(new EffectRotateRefreshListener(this));
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(-1);
        addView(recyclerView);
        // Halved because only one side's padding is subtracted from an item's left position.
        curvedSidePadding = CustomConfigurationUtil.getCurvedSidePadding(getContext()) / 2;

        // The UI-type callback is registered only when the environment supplies a UI service.
        if (null != functionEnvironmentInterface.getUiService()) {
            functionEnvironmentInterface.getUiService().addUiTypeCallback(uiTypeCallback);
        }
    }

    /**
     * Does nothing for the layout on non-Bali products. When folded, it pins the strip to the top
     * or bottom with the expanded height and bottom padding. When unfolded, it restores the
     * right-aligned width from the constructor with no vertical padding. It then turns the
     * recycler's horizontal fading edge on only in the folded state.
     */
    public static void applyBaliLayout(EffectRotateOptionImageScrollBar scrollBar) {
        if (ProductTypeUtil.isBaliProduct() && scrollBar.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollBar.getLayoutParams();
            if (layoutParams != null) {
                if (ViewAnimUtil.isBaliFolded()) {
                    layoutParams.addRule(AltProductUtil.isAltaFolded() ? RelativeLayout.ALIGN_PARENT_TOP
                            : RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.height = AppUtil.getDimensionPixelSize(R.dimen.config_bottom_mode_name_height_expand);
                    scrollBar.setPadding(scrollBar.getPaddingStart(),
                            AppUtil.getDimensionPixelSize(R.dimen.config_bottom_mode_name_expand_padding_bottom),
                            scrollBar.getPaddingEnd(), 0);
                } else {
                    layoutParams.width = AppUtil.getScreenWidth()
                            - AppUtil.getDimensionPixelSize(R.dimen.unfold_aspectratio_item_margin_right)
                            - AppUtil.getDimensionPixelSize(R.dimen.unfold_aspectratio_scrollbar_width);
                    layoutParams.height = AppUtil.getDimensionPixelSize(R.dimen.config_bottom_mode_name_height);
                    layoutParams.addRule(AppUtil.isLayoutDirectionRtl() ? RelativeLayout.ALIGN_PARENT_LEFT
                            : RelativeLayout.ALIGN_PARENT_RIGHT);
                    scrollBar.setPadding(scrollBar.getPaddingStart(), 0, scrollBar.getPaddingEnd(), 0);
                }
                // Setting the changed params again makes the view lay out with them.
                scrollBar.setLayoutParams(layoutParams);
            }
        }

        if (null == scrollBar.recyclerView) {
            Log.debug("EffectRotateOptionImageScrollBar", "recyclerView is null");
        } else if (ProductTypeUtil.isBaliProduct()) {
            if (ViewAnimUtil.isBaliFolded()) {
                scrollBar.recyclerView.setHorizontalFadingEdgeEnabled(true);
                scrollBar.recyclerView.setFadingEdgeLength(fadingEdgeLength);
            } else {
                scrollBar.recyclerView.setHorizontalFadingEdgeEnabled(false);
            }
        }
    }

    /**
     * Ceiling division counts a partly visible item. For example, 1000 minus 40 gives 960, and 960
     * / (8 + 16) = 40. When expanded with an outside width of 100, 860 / 24 = 35.8, which rounds
     * up to 36.
     */
    private int calculateItemCount(boolean isExpanded) {
        int adjustedScrollBarWidth = getLayoutParams().width - edgePadding;
        float baseWidth = isExpanded
                ? adjustedScrollBarWidth - AppUtil.getDimensionPixelSize(R.dimen.unfold_hdr_lut_outside_itemclick_width)
                : adjustedScrollBarWidth;
        int itemSpacing = AppUtil.getDimensionPixelSize(R.dimen.config_see_line_edge_padding);
        return (int) Math.ceil(baseWidth / (
                AppUtil.getDimensionPixelSize(R.dimen.hor_effect_relative_layout_margin) + itemSpacing));
    }

    /**
     * With forceCreate set, the instance is replaced without locking and the previous one is not
     * released here. Otherwise the instance is created lazily once, and the arguments are ignored
     * when one already exists.
     */
    public static EffectRotateOptionImageScrollBar getInstance(
            @NonNull Context context,
            @NonNull FunctionEnvironmentInterface functionEnvironmentInterface,
            @NonNull Persister persister,
            boolean forceCreate) {
        if (forceCreate) {
            instance = new EffectRotateOptionImageScrollBar(context, functionEnvironmentInterface, persister);
        } else if (instance == null) {
            synchronized (EffectRotateOptionImageScrollBar.class) {
                if (instance == null) {
                    instance = new EffectRotateOptionImageScrollBar(context, functionEnvironmentInterface, persister);
                }
            }
        }
        return instance;
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // Rotated layouts draw without the fade. Otherwise the helper wraps the normal child
        // drawing so its fading rect applies.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            super.dispatchDraw(canvas);
        } else {
            fadingEdgeHelper.dispatchDraw(canvas, () -> super.dispatchDraw(canvas));
        }
    }

    // Scrolls the list so that the selected item is not hidden at either edge.
    public final void ensureCurrentItemVisible() {
        int pos = adapter.getCurrentPosition();
        // Returns null when the item is not laid out, for example when it is scrolled far off, and
        // the method then does nothing.
        View itemView = recyclerView.getLayoutManager().findViewByPosition(pos);
        if (null == itemView) {
            return;
        }
        // On fold-display products in display mode 4, window coordinates are used instead of
        // screen coordinates.
        Rect itemRect = (ProductTypeUtil.isFoldDispProduct() && 4 == AppUtil.getDisplayMode()) ?
                DevkitUiUtil.getLocationInWindow(itemView) :
                DevkitUiUtil.getLocationOnScreen(itemView);
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            itemWidth = itemRect.right - itemRect.left;
        }

        // In this branch, left is the distance from the recycler's left edge to the item's right
        // edge. With itemWidth 100 and left 50, position 0 scrolls by -50 to show the whole item.
        // Any other position scrolls by -162, which also reveals one more item and the 12 px
        // margin.
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            Rect recyclerRect = DevkitUiUtil.getLocationInWindow(recyclerView);
            int margin = 12;
            int left = itemRect.right - recyclerRect.left;
            if (left <= itemWidth + margin) {
                if (pos == 0) {
                    recyclerView.smoothScrollBy(-(itemWidth - left), 0);
                } else {
                    recyclerView.smoothScrollBy(-(itemWidth - left + itemWidth + margin), 0);
                }
            }
            // Mirrors the left check, using the distance from the item's left edge to the
            // recycler's right edge. The last position stops flush, and others reveal one more
            // item.
            int right = recyclerRect.right - itemRect.left;
            if (right <= itemWidth + margin) {
                if (pos == adapter.getItemCount() - 1) {
                    recyclerView.smoothScrollBy(itemWidth - right, 0);
                } else {
                    recyclerView.smoothScrollBy(itemWidth - right + itemWidth + margin, 0);
                }
            }
        } else {
            // The item's left position within the usable width, after the full-screen margin and
            // curved padding. In LTR, when not rotated, the aspect-ratio margin and scrollbar
            // width that sit to the left of this strip are also removed.
            int left = itemRect.left - fullScreenMarginWidth - curvedSidePadding;
            if (!LandscapeUtil.isMainViewRotate90Acw() && !AppUtil.isLayoutDirectionRtl()) {
                left -= AppUtil.getDimensionPixelSize(R.dimen.unfold_aspectratio_item_margin_right)
                        + AppUtil.getDimensionPixelSize(R.dimen.unfold_aspectratio_scrollbar_width);
            }
            int right;
            if (LandscapeUtil.isMainViewRotate90Acw()) {
                // The space left after the item's end. For example, screen 2000, margin 0, left
                // 1500 and itemWidth 100 give 400.
                right = AppUtil.getScreenWidth() - fullScreenMarginWidth * 2 - left - itemWidth;
            } else {
                right = AppUtil.getScreenWidth() - fullScreenMarginWidth * 2 - left;
                right -= AppUtil.getDimensionPixelSize(R.dimen.unfold_aspectratio_item_margin_right)
                        + AppUtil.getDimensionPixelSize(R.dimen.unfold_aspectratio_scrollbar_width);
                right -= itemWidth;
            }
            int percent = itemTotalWidth;
            // Positions 3 and 2 scroll at once, not smoothly, and return early. With itemWidth 100
            // and itemTotalWidth 76, position 3 with left 120 scrolls by -56.
            if (pos == 3 && left < (itemWidth + percent)) {
                recyclerView.scrollBy(-((itemWidth + percent) - left), 0);
                return;
            } else if (pos == 2 && right < (itemWidth + percent)) {
                recyclerView.scrollBy(itemWidth - right + percent, 0);
                return;
            }
            // Both checks can run in one call. A non-first item near the left edge scrolls to
            // expose one more item plus its margin. The first item scrolls by left minus
            // edgePadding and the navigation bar height.
            if (left < itemWidth) {
                if (pos != 0) {
                    recyclerView.smoothScrollBy(left - itemWidth - itemMargin, 0);
                } else {
                    recyclerView.smoothScrollBy(left - edgePadding - AppUtil.getNavigationBarHeight(getContext()), 0);
                }
            }
            // A non-last item near the right edge scrolls to expose one more item plus its margin.
            // The last item scrolls by edgePadding minus right.
            if (right < itemWidth) {
                if (pos != adapter.getItemCount() - 1) {
                    recyclerView.smoothScrollBy(itemWidth + itemMargin - right, 0);
                } else {
                    recyclerView.smoothScrollBy(edgePadding - right, 0);
                }
            }
        }
    }

    public final void activateAdapter() {
        if (null != adapter) {
            adapter.clearSelectedItem();
        }
    }

    /**
     * The UI service is looked up from the context rather than the environment. The callback is
     * removed only when that service is a UiServiceImpl.
     */
    public final void release() {
        if (null != adapter) {
            adapter.unregisterListeners();
        }
        if (bus != null) {
            bus.unregister(this);
        }
        UiServiceInterface uiService = ActivityUtil.getUiService(getContext());
        if (uiService instanceof UiServiceImpl) {
            ((UiServiceImpl) uiService).removeUiTypeCallback(uiTypeCallback);
        }
    }

    @Override
    public final int getOptionDataSize() {
        // Zero until initOptions runs, then the size of the first list only.
        return optionCount;
    }

    @Override
    public final void hide() {
        // Goes through the overridden setVisibility, so the scroll bar listener is told the bar is
        // hidden.
        setVisibility(View.GONE);
    }

    public final String getCurrentValue() {
        // Returns an empty string when there is no adapter, which scrollToSelected treats like "no
        // selection".
        return (null != adapter) ? adapter.getSelectedValue() : "";
    }

    public final HwRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Only the first call takes effect, and any later list is dropped even if its contents differ.
     */
    public final void initOptions(CopyOnWriteArrayList list) {
        if (listLoaded) {
            return;
        }
        listLoaded = true;
        if (null != adapter) {
            adapter.setOptions(list);
        }
        optionCount = list.size();
    }

    public final void scrollToSelected() {
        // On folded Alta, with no selection or a value the registry reports as a supported index,
        // the list jumps to its last item without requesting focus. Otherwise the current item is
        // aligned to the start and focus is left pending in the adapter.
        if (AltProductUtil.isAltaFolded() && (TextUtils.isEmpty(getCurrentValue())
                || EffectOptionRegistry.isSupportedIndex(getCurrentValue()))) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(adapter.getCurrentPosition(), 0);
            adapter.setPendingFocus();
        }
    }

    /**
     * Sets the view group that holds the effect items of this bar.
     *
     * @param group the view group
     */
    public final void setEffectViewGroup(com.huawei.camera2.function.effect.EffectViewSlideGroup group) {
        this.effectViewGroup = group;
    }

    /**
     * Brings the view group up to date when the bar is used again: its items refresh on their next show.
     */
    public final void updateEffectViewGroup() {
        // Does nothing until setEffectViewGroup has supplied a group.
        if (effectViewGroup != null) {
            effectViewGroup.onShow();
        }
    }

    public final void setAdapterScrollListener(OnScrollBarChangedListener listener) {
        adapter.setSecondaryScrollBarChangedListener(listener);
    }

    public final void setSelectionCallback(EffectItemManager callback) {
        if (null != adapter) {
            adapter.setImageDecorator(callback);
        }
    }

    /**
     * Sticky, so the latest event is replayed when the constructor registers.
     */
    @Subscribe(sticky = true)
    public void onFullScreenNarrowEvent(@NonNull GlobalChangeEvent.FullScreenNarrowEvent event) {
        fullScreenMarginWidth = event.getMarginWidth();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs after the parent measures, so the fading rect uses the new measured size. Rotated
        // layouts keep whatever rect was set before.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null == fadingEdgeHelper) {
            Log.debug("EffectRotateOptionImageScrollBar", "fadingEdgeHelper is null");
            return;
        }
        if (ViewAnimUtil.isBaliFolded()) {
            Log.debug("EffectRotateOptionImageScrollBar", "Bal Half Fold not add fade,set fade by uiTypeChangedCallback");
            // Folded Bali fades from x = 0, while other non-rotated layouts start at the right-gap
            // offset. The side flag follows layout direction.
            fadingEdgeHelper.setOneSideFadingRect(0, getMeasuredWidth(), getMeasuredHeight(),
                    !AppUtil.isLayoutDirectionRtl());
        } else if (!LandscapeUtil.isMainViewRotate90Acw()) {
            fadingEdgeHelper.setOneSideFadingRect(
                    AppUtil.getDimensionPixelSize(R.dimen.unfold_mode_name_fold_screen_expand_right_gap),
                    getMeasuredWidth(), getMeasuredHeight(),
                    !AppUtil.isLayoutDirectionRtl());
        }
    }

    public final void setRefreshListener(RefreshScrollBarListener listener) {
        refreshListener = listener;
    }

    public final void updateValue(String value, boolean forceUpdate) {
        // Unlike setValue, which always forces the update, this passes the caller's flag to the
        // adapter.
        adapter.setValue(value, forceUpdate);
    }

    public final void resetAdapter() {
        adapter.resetEffects();
    }

    @Override
    public final void setOnScrollBarChangeListener(OnScrollBarChangedListener listener) {
        // Stored here for the visibility callbacks in setVisibility and also handed to the
        // adapter.
        scrollBarChangedListener = listener;
        adapter.setOnScrollBarChangedListener(listener);
    }

    @Override
    public final void setValue(String value) {
        adapter.setValue(value, true);
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (scrollBarChangedListener == null) {
            return;
        }
        // isShown also checks ancestors, so VISIBLE on this view can still report hidden. Both
        // callbacks pass false.
        if (isShown()) {
            scrollBarChangedListener.onScrollBarShown(false);
        } else {
            // The recycler's translation is reset when the bar is hidden. Y is reset only if X was
            // non-zero.
            if (recyclerView.getTranslationX() != 0) {
                recyclerView.setTranslationX(0);
                recyclerView.setTranslationY(0);
            }
            scrollBarChangedListener.onScrollBarHidden(false);
        }
    }

    @Override
    public final void show() {
        // Item decorations are re-measured before showing, only on out-fold products with a front
        // camera.
        if (ProductTypeUtil.isOutFoldWithFrontCamera()) {
            recyclerView.invalidateItemDecorations();
        }
        // Visibility is set first so the listener fires before the adapter rebinds and runs its
        // own show.
        setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        adapter.show();
    }

    public interface RefreshScrollBarListener {
        void onRefreshScrollBarListener();
    }

    /**
     * Read and persist a string for the adapter, which receives this at construction.
     */
    public interface Persister {
        String read();

        void persist(String key);
    }
}
