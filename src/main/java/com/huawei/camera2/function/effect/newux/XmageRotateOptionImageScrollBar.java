/*
 * Shows an effect's rotate-image options as a horizontal strip: a LinearLayout wrapping one
 * HwRecyclerView with a horizontal LinearLayoutManager, fed by an
 * XmageRotateOptionImageScrollBarAdapter that holds the options, the selection and the listeners.
 * The constructor picks layout params and item spacing from main-view rotation, half-fold and Bali
 * product checks, and subscribes to the environment bus for the full-screen narrow margin. On Bali
 * products a UI-type callback reapplies layout through applyBaliLayout. scrollToSelected uses that
 * margin and the curved-side padding to nudge the list so the selected item stays clear of the
 * edges, while onMeasure and dispatchDraw drive a FadingEdgeHelper.
 */
package com.huawei.camera2.function.effect.newux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import characteristics.CharacteristicsUtil;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.effect.EffectItemManager;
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

import app.ui.layout2.SpacingItemDecoration;

import app.shortcut.AltProductUtil;
import foldstate.FoldStateUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements ScrollBarInterface so callers can show, hide, set values and get visibility reports
 * without touching the RecyclerView.
 */
public final class XmageRotateOptionImageScrollBar extends LinearLayout implements ScrollBarInterface
{

    private static final String TAG = "XmageRotateOptionImageScrollBar";

    private static final int itemWidth = AppUtil.getDimensionPixelSize(2131165633);

    private static final int itemMargin = AppUtil.getDimensionPixelSize(2131165389);

    /**
     * Width of one item slot: a dimension plus itemMargin on both sides; scrollToSelected adds
     * itemWidth to it to get the room it keeps beside positions 2 and 3.
     */
    private static final int itemTotalWidth = AppUtil.getDimensionPixelSize(2131165641) + 2 * (itemMargin);

    private static final int fadingEdgeLength = AppUtil.getDimensionPixelSize(2131165391);

    private static final int edgePadding = AppUtil.getDimensionPixelSize(2131165389);

    private HwRecyclerView recyclerView;

    private XmageRotateOptionImageScrollBarAdapter adapter;

    RefreshScrollBarListener refreshListener;

    /**
     * Side margin from the sticky FullScreenNarrowEvent; zero until an event arrives, and
     * subtracted once from the left distance and twice from the screen width in scrollToSelected.
     */
    private int fullScreenMarginWidth;

    private FadingEdgeHelper fadingEdgeHelper = new FadingEdgeHelper();

    /**
     * Half of the configured curved-side padding; scrollToSelected subtracts it from the left
     * distance only.
     */
    private int curvedSidePadding;

    /**
     * Makes initOptions run once per instance; any later call is ignored even with a different
     * list.
     */
    private boolean listLoaded;

    private Bus bus;

    /**
     * Reported by getOptionDataSize; taken from the first list given to initOptions, even when the
     * adapter is null.
     */
    private int optionCount;

    /**
     * Kept so setVisibility can report shown or hidden; the same listener is also handed to the
     * adapter.
     */
    private OnScrollBarChangedListener scrollBarChangedListener;

    /**
     * Added only for Bali products that have a UI service; it ignores its arguments and just
     * reapplies applyBaliLayout to this bar.
     */
    private com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback uiTypeCallback = new com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback()
    {
        @Override
        public void onUiType(com.huawei.camera2.api.uiservice.UiType uiType, boolean isFoldProductDisplayed)
        {
            XmageRotateOptionImageScrollBar.applyBaliLayout(XmageRotateOptionImageScrollBar.this);
        }
    };

    public interface RefreshScrollBarListener{
        void onRefreshScrollBarListener();
    }
    /**
     * Private so that instances come only from getInstance.
     */
    private XmageRotateOptionImageScrollBar(@NonNull Context context, @NonNull FunctionEnvironmentInterface environment, @NonNull EffectRotateOptionImageScrollBar.Persister optionsPersister)
    {
        super(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        // Unrotated and not half-folded: the bar fills the parent's height and is offset from the
        // start by two summed dimensions; otherwise it is pinned to the top (Alta folded) or
        // bottom, centred horizontally, with a fixed height.
        if (!LandscapeUtil.isMainViewRotate90Acw() && !FoldStateUtil.isHalfFolded()) {
            int startMargin = AppUtil.getDimensionPixelSize(2131167505);
            startMargin += AppUtil.getDimensionPixelSize(2131167524);
            layoutParams.setMarginStart(startMargin);
        } else {
            int alignParent = AltProductUtil.isAltaFolded() ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
            layoutParams.addRule(alignParent);
            int baliBottomMargin = AppUtil.getDimensionPixelSize(2131167351);
            layoutParams.height = baliBottomMargin;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        this.setLayoutParams(layoutParams);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Ratio support from the camera characteristics is passed on to the adapter.
        boolean supportsRatio = CharacteristicsUtil.isRatioSupported(environment.getCharacteristics());
        adapter = new XmageRotateOptionImageScrollBarAdapter(getContext(), environment, optionsPersister, supportsRatio);
        bus = environment.getBus();
        // Registration lets onFullScreenNarrowEvent update fullScreenMarginWidth; release
        // unregisters it.
        bus.register(this);
        HwRecyclerView recyclerView = new HwRecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        RecyclerView.ItemDecoration itemDecoration;
        // Rotated main view or Bali product uses the custom decoration bound to this bar;
        // otherwise plain spacing with a zero third argument.
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isBaliProduct()) {
            itemDecoration = new XmageRotateItemDecoration(this);
        } else {
            int topAndBottom = AppUtil.getDimensionPixelSize(2131167525);
            int leftAndRight = AppUtil.getDimensionPixelSize(2131167509);
            itemDecoration = new SpacingItemDecoration(topAndBottom, leftAndRight, 0);
        }
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter gets a refresh listener that holds a reference to this bar.
        adapter.setRefreshAnotherListener(new XmageRotateRefreshListener(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(-1);
        this.recyclerView = recyclerView;
        addView(this.recyclerView);
        this.curvedSidePadding = CustomConfigurationUtil.getCurvedSidePadding(getContext()) / 2;
        if (environment.getUiService() != null && ProductTypeUtil.isBaliProduct()) {
            environment.getUiService().addUiTypeCallback(uiTypeCallback);
        }
    }

    /**
     * Shared instance for getInstance; volatile so the double-checked lock below publishes a fully
     * built bar.
     */
    private static volatile XmageRotateOptionImageScrollBar instance;
    /**
     * get instance method
     * @param context context
     * @param environment environment
     * @param optionsPersister optionsPersister
     * @param noInstance whether to always create a new XmageRotateOptionImageScrollBar
     * @return XmageRotateOptionImageScrollBar instance object
     */
    public static XmageRotateOptionImageScrollBar getInstance(@NonNull Context context, @NonNull FunctionEnvironmentInterface environment, @NonNull EffectRotateOptionImageScrollBar.Persister optionsPersister, boolean noInstance) {
        // noInstance builds a fresh bar and overwrites the shared instance; the previous bar is
        // not released by this method.
        if (noInstance) {
            instance = new XmageRotateOptionImageScrollBar(context, environment, optionsPersister);
            return instance;
        }
        // Double-checked locking: once built, later calls return the same bar even if given
        // another context or environment.
        if (instance == null) {
            synchronized (XmageRotateOptionImageScrollBar.class) {
                if (instance == null) {
                    instance = new XmageRotateOptionImageScrollBar(context, environment, optionsPersister);
                }
            }
        }
        return instance;
    }

    /**
     * Runs from the constructor's UI-type callback; for Bali products it resets the bar's height
     * and toggles the list's horizontal fading edge on the half-fold state.
     */
    public static void applyBaliLayout(XmageRotateOptionImageScrollBar xmageRotateOptionImageScrollBar) {
        if (ProductTypeUtil.isBaliProduct() && xmageRotateOptionImageScrollBar.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) xmageRotateOptionImageScrollBar.getLayoutParams();
            if (layoutParams != null) {
                // -1 is MATCH_PARENT, used whenever the device is not half-folded.
                int length = -1;
                if (FoldStateUtil.isHalfFolded()) {
                    int topAndBottom = AltProductUtil.isAltaFolded() ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
                    layoutParams.addRule(topAndBottom);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // Half-folded: pinned top for Alta folded, else bottom, centred, with a fixed
                    // height.
                    length = AppUtil.getDimensionPixelSize(2131167352);
                }
                layoutParams.height = length;
                xmageRotateOptionImageScrollBar.setLayoutParams(layoutParams);
            }
        }
        // Layout params are updated first, so a missing list only skips the fading-edge settings.
        if (null == xmageRotateOptionImageScrollBar.recyclerView) {
            Log.debug(TAG, "recyclerView is null");
            return;
        }
        if (ProductTypeUtil.isBaliProduct()) {
            if (FoldStateUtil.isHalfFolded()) {
                xmageRotateOptionImageScrollBar.recyclerView.setHorizontalFadingEdgeEnabled(true);
                xmageRotateOptionImageScrollBar.recyclerView.setFadingEdgeLength(fadingEdgeLength);
            } else {
                xmageRotateOptionImageScrollBar.recyclerView.setHorizontalFadingEdgeEnabled(false);
            }
        }
    }

    public void activateAdapter() {
        // Scrolling to the current position first lets the selected item be laid out before the
        // adapter shows it.
        this.recyclerView.scrollToPosition(this.adapter.getCurrentPosition());
        this.adapter.show();
    }

    /**
     * Worked example with screen 1080, margin 0, curved padding 0, itemWidth 100: an item at left
     * 980 gives leftDistance 980 and rightDistance 1080-980-100 = 0, so the right branch runs; if
     * it is the last item the list scrolls by edgePadding, otherwise by itemWidth plus itemMargin.
     */
    public void scrollToSelected() {
        int currentPosition = this.adapter.getCurrentPosition();
        // findViewByPosition returns null when the item is not laid out, and then nothing scrolls.
        View itemView = this.recyclerView.getLayoutManager().findViewByPosition(currentPosition);
        if (itemView == null) {
            return;
        }
        // Fold-display products in display mode 4 measure the item in window coordinates; all
        // other cases use screen coordinates.
        Rect rect = (!ProductTypeUtil.isFoldDispProduct() || AppUtil.getDisplayMode() != 4) ?
                DevkitUiUtil.getLocationOnScreen(itemView) : DevkitUiUtil.getLocationInWindow(itemView);
        final int leftDistance = rect.left - this.fullScreenMarginWidth - curvedSidePadding;
        final int rightDistance = AppUtil.getScreenWidth() - 2 * this.fullScreenMarginWidth - leftDistance - XmageRotateOptionImageScrollBar.itemWidth;
        // Positions 3 and 2 jump without animation until itemTotalWidth plus itemWidth of room is
        // free on their left or right; for a room of 240 and leftDistance 100, position 3 scrolls
        // by -140.
        if (currentPosition == 3 && leftDistance < itemTotalWidth + itemWidth) {
            this.recyclerView.scrollBy(0 - (itemTotalWidth + itemWidth - leftDistance), 0);
        } else if (currentPosition == 2 && rightDistance < (itemTotalWidth + itemWidth)) {
            this.recyclerView.scrollBy((itemTotalWidth + itemWidth) - rightDistance, 0);
        } else {
            // In the general case the left and right checks are independent and both can fire.
            if (leftDistance < itemWidth) {
                if (currentPosition == 0) {
                    // The first item is moved so its left distance becomes edgePadding plus the
                    // navigation bar height.
                    this.recyclerView.smoothScrollBy(leftDistance - XmageRotateOptionImageScrollBar.edgePadding - AppUtil.getNavigationBarHeight(getContext()), 0);
                } else {
                    // Other items end itemWidth plus itemMargin from the left, leaving room for
                    // one neighbour.
                    this.recyclerView.smoothScrollBy(leftDistance - XmageRotateOptionImageScrollBar.itemWidth - XmageRotateOptionImageScrollBar.itemMargin, 0);
                }
            }
            if (rightDistance < itemWidth) {
                final int lastIndex = adapter.getItemCount() - 1;
                if (currentPosition == lastIndex) {
                    // The last item ends edgePadding from the right edge; others keep itemWidth
                    // plus itemMargin of room.
                    this.recyclerView.smoothScrollBy(XmageRotateOptionImageScrollBar.edgePadding - rightDistance, 0);
                } else {
                    this.recyclerView.smoothScrollBy(XmageRotateOptionImageScrollBar.itemWidth + XmageRotateOptionImageScrollBar.itemMargin - rightDistance, 0);
                }
            }
        }
    }

    public String getCurrentValue() {
        return this.adapter.getValue();
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // A rotated main view draws without fading; otherwise the helper wraps the normal child
        // drawing.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            super.dispatchDraw(canvas);
        } else {
            fadingEdgeHelper.dispatchDraw(canvas, new Runnable() {
                @Override
                public void run() {
                    XmageRotateOptionImageScrollBar.super.dispatchDraw(canvas);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Half-folded fading starts at 0; otherwise it starts after a dimension margin; a rotated
        // main view that is not half-folded leaves the fading rect unchanged.
        if (FoldStateUtil.isHalfFolded()) {
            Log.debug(TAG, "Bal Half Fold not add fade,set fade by uiTypeChangedCallback");
            fadingEdgeHelper.setOneSideFadingRect(0, this.getMeasuredWidth(), this.getMeasuredHeight(), !AppUtil.isLayoutDirectionRtl());
        } else if (!LandscapeUtil.isMainViewRotate90Acw()) {
            int margin = AppUtil.getDimensionPixelSize(2131167510);
            fadingEdgeHelper.setOneSideFadingRect(margin, getMeasuredWidth(), this.getMeasuredHeight(), !AppUtil.isLayoutDirectionRtl());
        }
    }

    public void initOptions(CopyOnWriteArrayList<String> options) {
        if (listLoaded){
            return;
        }
        listLoaded = true;
        if (adapter != null){
            adapter.setOptions(options);
            adapter.refreshOptions();
        }
        // options must be non-null here, even if the adapter is null.
        optionCount = options.size();
    }

    public void refreshAdapter()
    {
        this.adapter.refreshSelectedValue();
    }

    public void setRefreshListener(RefreshScrollBarListener listener)
    {
        this.refreshListener = listener;
    }

    public void updateValue(String key, boolean triggerCallback) {
        // triggerCallback chooses whether listeners hear about the change; setValue always passes
        // true.
        this.adapter.setValue(key, triggerCallback);
    }

    public void setSelectionCallback(EffectItemManager manager) {
        if (adapter != null){
            adapter.setItemManager(manager);
        }
    }

    public void setAdapterScrollListener(OnScrollBarChangedListener scrollBarChangedListener) {
        // Fills the adapter's second listener slot; setOnScrollBarChangeListener sets the primary
        // one and the visibility reports.
        adapter.setAnotherScrollBarListener(scrollBarChangedListener);
    }

    public void ensureCurrentItemVisible() {
        // Only the adapter is checked; scrollToSelected also relies on the list and its layout
        // manager.
        if (null != adapter) {
            scrollToSelected();
        }
    }

    public void release() {
        if (null != adapter) {
            // Unregisters the adapter and this bar's bus subscription.
            adapter.unregister();
        }
        if (null != bus) {
            bus.unregister(this);
        }
        // The UI service comes from the context rather than the environment, and the callback is
        // removed only when it is a UiServiceImpl on a Bali product.
        UiServiceInterface uiService = ActivityUtil.getUiService(getContext());
        if (null != uiService) {
            if (uiService instanceof UiServiceImpl && ProductTypeUtil.isBaliProduct()) {
                ((UiServiceImpl) uiService).removeUiTypeCallback(uiTypeCallback);
            }
        }
    }

    /**
     * Keeps the side margin reported while the full screen view is narrowed.
     */
    @Subscribe(sticky = true)
    public void onFullScreenNarrowEvent(@NonNull GlobalChangeEvent.FullScreenNarrowEvent event) {
        // Sticky subscription, so the last published margin is also delivered on registration.
        this.fullScreenMarginWidth = event.getMarginWidth();
    }

    public HwRecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void show() {
        this.setVisibility(VISIBLE);
        // Rebinds all items before the adapter's own show step.
        adapter.notifyDataSetChanged();
        adapter.show();
    }

    @Override
    public void hide() {
        // Goes through the setVisibility override, so the listener is told the bar is hidden.
        this.setVisibility(GONE);
    }

    /**
     * Apply new value.
     *
     * @param value String key
     */
    @Override
    public void setValue(String value) {
        // Always notifies listeners; use updateValue to set a value silently.
        this.adapter.setValue(value, true);
    }

    @Override
    public void setOnScrollBarChangeListener(OnScrollBarChangedListener callback) {
        this.scrollBarChangedListener = callback;
        // Stored for visibility reports and also passed to the adapter for item changes.
        adapter.setOnScrollBarChangedListener(callback);
    }

    @Override
    public void setVisibility(int visibility) {
        // The super call comes first so isShown reflects the new state; isShown also needs every
        // ancestor visible, so VISIBLE under a hidden parent reports hidden.
        super.setVisibility(visibility);
        if (scrollBarChangedListener == null) {
            return;
        }
        if (isShown()) {
            scrollBarChangedListener.onScrollBarShown(false);
        } else {
            // Reset any translation left on the list before reporting it hidden.
            if (recyclerView.getTranslationX() != 0) {
                // Both axes are reset, though only a non-zero X translation triggers the reset.
                recyclerView.setTranslationX(0);
                recyclerView.setTranslationY(0);
            }
            scrollBarChangedListener.onScrollBarHidden(false);
        }
    }

    @Override
    public int getOptionDataSize() {
        // Zero until initOptions has run.
        return optionCount;
    }
}
