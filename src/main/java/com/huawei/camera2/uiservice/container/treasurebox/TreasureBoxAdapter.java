/*
 * Turns a list of renderer items into RecyclerView rows for the treasure box panel, moving each
 * item's primary view into a row container and styling it by selection, clickability and layout
 * mode. Both constructors end in initItems, which sorts items by area and keeps labels aligned
 * with them. onBindViewHolder fills rows and records each bound holder, while
 * onViewAttachedToWindow tracks attached holders and starts enter or swap animations for the first
 * few rows. updateItemAccessibility builds the spoken text. In rotated or portrait-pad layouts
 * without labels, attachToContext registers the adapter on the event bus so background changes
 * rebind every row.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import mivovia.material.StickerOrientationController;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.effect.newux.RecylcerInterface;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.element.FunctionalTextGroupView;
import com.huawei.camera2.ui.element.FunctionalTextView;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.Util;

import modemapping.MultiMapperFunction;

import ui.treasurebox.CollaborationButtonBoxPredicate;
import ui.treasurebox.TreasureBoxAreaComparator;

import unnamed.AnimationStartOrTreasureBoxConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;

/**
 * The animation geometry fields (translationX, firstItemX, firstVisibleItems, maxAnimItemCount)
 * are written from outside through the RecylcerInterface setters and only read here.
 */
public final class TreasureBoxAdapter extends RecyclerView.Adapter implements RecylcerInterface
{
    public static final int DEFAULT_INDEX = 0;

    /**
     * Entry-box features whose Lottie view keeps its description copied onto the row, instead of
     * the whole row being hidden from accessibility in updateItemAccessibility.
     */
    private static final List<FeatureId> ENTRY_BOX_IDS = Arrays.asList(FeatureId.SUPER_STABILIZER_ENTRY_BOX,
            FeatureId.AI_TRACKING_MODE_ENTRY_BOX, FeatureId.BUTTON_BEST_MOMENT_ENTRY_BOX);

    /**
     * attachToContext empties this list, applying the consumer to each earlier entry first, and
     * then adds itself, so right after that call the list holds only the calling adapter.
     */
    private static final ArrayList<TreasureBoxAdapter> ALL_ADAPTERS = new ArrayList<>();

    /**
     * Every holder passed to onBindViewHolder is appended here, and getViewHolderForFeatureId
     * scans it and returns the first match.
     */
    ArrayList<ItemViewHolder> viewHolderList;

    /**
     * Holders currently attached to the window, in attach order. The first entry supplies the
     * title rotation copied onto each newly attached row.
     */
    ArrayList attachedHolders;

    /**
     * Row data, sorted by area in initItems, so the row index equals the list index.
     */
    List<RendererItemInfo> items;

    /**
     * Per-row labels used in label mode. After initItems they follow the same order as items.
     */
    List<String> labels;

    List<ItemViewHolder> firstVisibleItems;

    private int firstItemX;

    /**
     * Horizontal offset handed to animateItemSwap when the swap row animates into place.
     */
    private int translationX;

    /**
     * Counts attaches that used up an animation slot, capped at the smaller of the item count and
     * 5.
     */
    private int animatedCount;

    /**
     * Once set true, no further attach animations start.
     */
    private boolean animDone;

    /**
     * Keeps bus registration and unregistration from happening twice.
     */
    private boolean registered;

    /**
     * Index of the selected row in label mode. It is updated in onBindViewHolder and
     * findSelectedIndex and keeps its earlier value when no row is selected (0 at first).
     */
    int selectedPosition;

    /**
     * True only through the label constructor. It switches label sorting, accessibility text,
     * selection tracking and the animation rules.
     */
    boolean useLabels;

    /**
     * Together with selectedPosition, this decides which row plays the swap animation in label
     * mode.
     */
    private int maxAnimItemCount;

    /**
     * Feature whose row takes accessibility focus when it attaches in screen-reader mode.
     */
    private FeatureId selectedFeatureId = null;

    private Context context;

    private Bus bus;

    private TreasureBoxAnimator animHelper;

    private UiServiceImpl uiService;

    /**
     * Used to find the matching view in firstVisibleItems for the swap animation, and in
     * updateFirstContentDesc to pick the row whose description is rewritten.
     */
    private FeatureId featureId;

    /**
     * Row holder with a title and a container into which the item's primary view is moved at bind
     * time. featureId and item record what was bound last.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;

        ViewGroup container;

        FeatureId featureId;

        RendererItemInfo item;

        // The adapter that created this holder; the click listeners reach the holder list through it.
        final TreasureBoxAdapter adapter = TreasureBoxAdapter.this;

        public ItemViewHolder(@NonNull View containerShortcut)
        {
            super(containerShortcut);

            this.titleView = (TextView) containerShortcut.findViewById(2131361943);
            int orientation = StickerOrientationController.getStickerOrientation();
            // Only 0 and 180 degrees are applied to the title here. Any other orientation, such as
            // 90, leaves it unrotated until attach copies the first row's rotation.
            if (orientation == 0 || orientation == 180)
            {
                this.titleView.setRotation(orientation);
            }

            // Georgian and Tibetan titles use a smaller text size on out-fold products.
            if (ProductTypeUtil.isOutFoldProduct()
                    && AppUtil.getNavigationStatus() == 0
                    && (LocalizeUtil.isGeorgia() || LocalizeUtil.isTibetan()))
            {
                this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            }
            this.container = (ViewGroup) containerShortcut.findViewById(2131361942);
        }

        public final TextView getTitleView()
        {
            return this.titleView;
        }
    }

    /**
     * Constructor without labels. In a BAL_FOLD UI that contains a collaboration button box item,
     * the stored coordination mode preference (default "0") is written to that feature before
     * sorting.
     */
    public TreasureBoxAdapter(List<RendererItemInfo> renderItemInfos, UiServiceImpl uiService)
    {
        new LinkedHashMap<>();
        this.viewHolderList = new ArrayList(10);
        this.selectedFeatureId = null;
        // Both arguments must be non-null for the preference step. Items and uiService are stored
        // either way.
        if (Util.allNotNull(renderItemInfos, uiService))
        {
            Optional<RendererItemInfo> box = renderItemInfos
                            .stream()
                            .filter(new CollaborationButtonBoxPredicate())
                            .findFirst();
            if (Objects.equals(uiService.getUiType(), UiType.BAL_FOLD) && box.isPresent())
            {
                String value = PreferencesUtil.readString(
                        "persist_on_awhile",
                        "coordination_create_mode",
                        String.valueOf(0));
                uiService.setFeatureValue(FeatureId.COLLABORATION_BUTTON_BOX, value);
                Log.debug("s",
                        "bali fold support COLLABORATION_BUTTON_BOX and set value of collaboration button box" + value);
            }
        }
        this.items = renderItemInfos;
        this.uiService = uiService;
        initItems();
    }

    /**
     * Acts only if a bus was obtained and registration happened. It then clears the flag so
     * attachToContext can register again.
     */
    public static void unregisterBus(TreasureBoxAdapter treasureBoxAdapter)
    {
        if (treasureBoxAdapter.bus != null && treasureBoxAdapter.registered)
        {
            treasureBoxAdapter.bus.unregister(treasureBoxAdapter);
            treasureBoxAdapter.registered = false;
        }
    }

    /**
     * Label-mode constructor. Labels are expected at the same indexes as renderItemInfos, because
     * initItems reorders both with one comparator.
     */
    public TreasureBoxAdapter(List renderItemInfos, List labels, UiServiceImpl uiService)
    {
        new LinkedHashMap<>();
        this.viewHolderList = new ArrayList(10);
        this.selectedFeatureId = null;
        this.items = renderItemInfos;
        this.labels = labels;
        this.useLabels = true;
        this.uiService = uiService;
        initItems();
    }

    /**
     * Runs only when TreasureBoxUtil reports a first/second swap for the adapter's featureId. It
     * takes whatever adapter is on the panel's RecyclerView, which may not be the argument, and
     * finds that adapter's row for the argument's featureId. Each missing link in this chain logs
     * a warning and returns.
     */
    static void updateFirstContentDesc(TreasureBoxAdapter adapter, int afterSwapPos)
    {
        if (TreasureBoxUtil.isFirstChangedWithSecondDes(adapter.featureId))
        {
            TreasureBoxLayout layout = TreasureBoxUtil.getTreasureBoxLayout(adapter.context);
            if (layout == null)
            {
                Log.warn("s", "updateFirstContentDec treasureBoxLayout is null");
                return;
            }

            TreasureBoxSlidePanelHolder slidePanelHolder = layout.getSlidePanelHolder();
            if (slidePanelHolder == null)
            {
                Log.warn("s", "updateFirstContentDec treasureBoxSlidePanelHolder is null");
                return;
            }

            RecyclerView hwRecyclerView = slidePanelHolder.getRecyclerView();
            if (hwRecyclerView == null || !(hwRecyclerView.getAdapter() instanceof TreasureBoxAdapter))
            {
                Log.warn("s", "updateFirstContentDec hwRecyclerView is invalid.");
                return;
            }

            TreasureBoxAdapter treasureBoxAdapter = (TreasureBoxAdapter) hwRecyclerView.getAdapter();
            if (treasureBoxAdapter == null)
            {
                Log.warn("s", "updateFirstContentDec adapter is null");
                return;
            }

            TreasureBoxAdapter.ItemViewHolder viewHoldeFirst = treasureBoxAdapter.getViewHolderForFeatureId(adapter.featureId);
            if (viewHoldeFirst != null)
            {
                // The loop only reads index afterSwapPos. If that index is out of range, or its
                // view has no description, the row gets an empty description.
                String desc = "";
                for (int i = 0; i < adapter.items.size(); i++)
                {
                    if (i != afterSwapPos)
                    {
                        continue;
                    }

                    View item = adapter.items.get(i).getPrimaryView();
                    if (item != null && item.getContentDescription() != null)
                    {
                        desc = item.getContentDescription().toString();
                        break;
                    }
                }

                viewHoldeFirst.itemView.setContentDescription(desc);
            }
            else
            {
                Log.warn("s", "updateFirstContentDec viewHoldeFirst is null");
            }
        }
    }

    /**
     * Returns null when the list is absent or no holder passes the predicate.
     */
    private ItemViewHolder getViewHolderForFeatureId(FeatureId featureId)
    {
        if (this.viewHolderList == null)
        {
            Log.warn("s", "getViewHolderForFeatureId viewHolderList is null");
            return null;
        }
        Optional found = this.viewHolderList.stream()
                .filter(new FeatureModeFilterPredicate(featureId, 1))
                .findFirst();
        return found.isPresent() ? (ItemViewHolder) found.get() : null;
    }

    private void initItems()
    {
        // In label mode the labels are put in the same area order as the items.
        if (useLabels && this.labels != null)
        {
            List<RendererItemInfo> unsorted = this.items;
            Comparator comparator = new TreasureBoxAreaComparator();
            // Sorts an index list instead of the labels so each label follows its item. For
            // example, if items [B, A] sort to [A, B], the order is [1, 0] and labels [l0, l1]
            // become [l1, l0]. Indexes past the end of labels are skipped, so a shorter label list
            // stays shorter.
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < unsorted.size(); i++)
            {
                order.add(i);
            }
            order.sort((a, b) -> comparator.compare(unsorted.get(a), unsorted.get(b)));
            List<String> sortedLabels = new ArrayList<>();
            for (int i : order)
            {
                if (i < this.labels.size())
                {
                    sortedLabels.add(this.labels.get(i));
                }
            }
            this.labels = sortedLabels;
        }
        // Both sorts are stable and use the same comparator type, so items with equal areas keep
        // their original relative order in both lists and labels stay aligned.
        this.items = (List<RendererItemInfo>) this.items.stream().sorted(new TreasureBoxAreaComparator()).collect(Collectors.toList());
        // When AltProductUtil.isAltaFolded() is true, the two lists are reversed together, which
        // keeps them aligned.
        if (AltProductUtil.isAltaFolded())
        {
            Collections.reverse(this.items);
            if(useLabels)
            {
                Collections.reverse(this.labels);
            }
        }
        // Both constructors reach this point, so attachedHolders and the animator exist before any
        // attach callback.
        this.animHelper = new TreasureBoxAnimator();
        this.attachedHolders = new ArrayList();
    }

    /**
     * Builds the row's spoken description and its button or selected state. In label mode, a
     * FunctionalTextView prefixes its own text unless the label already contains it. For example,
     * text "2x" with label "Zoom" gives "2x,Zoom", but with label "Zoom 2x" the label is used
     * alone. A FunctionalTextGroupView gives "title,description". Otherwise the container's
     * description or the label is used.
     */
    final void updateItemAccessibility(ItemViewHolder holder, int position)
    {
        if (this.items.size() == 0 || position < 0)
        {
            Log.error("s", "accessibility error.");
            return;
        }

        if (this.useLabels)
        {
            if (labels == null || labels.size() == 0)
            {
                Log.error("s", "accessibility titles error.");
                return;
            }
            String contentDescription;
            if (this.items.get(position).getPrimaryView() instanceof FunctionalTextView)
            {
                FunctionalTextView textView = (FunctionalTextView) this.items.get(position).getPrimaryView();
                String text = textView != null ? textView.getText().toString() : labels.get(position);
                if (!labels.get(position).contains(text))
                {
                    contentDescription = new StringBuilder().append(text).append(",")
                            .append(labels.get(position)).toString();
                }
                else
                {
                    contentDescription = labels.get(position);
                }
            }
            else if (this.items.get(position).getPrimaryView() instanceof FunctionalTextGroupView)
            {
                FunctionalTextGroupView view = (FunctionalTextGroupView) this.items.get(position).getPrimaryView();
                if (view != null)
                {
                    contentDescription = new StringBuilder().append(view.getTitleText().getText()).append(",")
                            .append(view.getDesText().getText()).toString();
                }
                else
                {
                    contentDescription = labels.get(position);
                }
            }
            else if(holder.container.getContentDescription() != null)
            {
                contentDescription = holder.container.getContentDescription().toString();
            }
            else
            {
                contentDescription = labels.get(position);
            }

            // Selected rows are announced as selected with click and select actions removed.
            // Unselected rows get the button role according to whether the container is clickable.
            AccessibilityUtil.changeSelectedAccessibility(holder.itemView, holder.container.isSelected());
            if (!holder.container.isSelected())
            {
                AccessibilityUtil.addButtonAccessibilityForBox(holder.itemView, holder.container.isClickable());
            }
            else
            {
                AccessibilityUtil.removeClickAndSelectAccessibility(holder.itemView, true);
            }
            holder.itemView.setContentDescription(contentDescription);
        }
        else
        {
            // Without labels, the bounds are checked again because the early check did not test
            // the upper limit.
            if (this.items == null || this.items.size() == 0 || position >= this.items.size())
            {
                return;
            }
            RendererItemInfo renderItemInfo = this.items.get(position);
            if (renderItemInfo == null)
            {
                return;
            }
            View view = renderItemInfo.getPrimaryView();
            if (view == null)
            {
                return;
            }
            // For the story-creator entry box under CustomConfigurationUtil.isNova(), and for any
            // Lottie view, the row takes the view's own description. The exception is a Lottie
            // view with non-empty text outside ENTRY_BOX_IDS, where title, container and row are
            // all hidden from accessibility. Every other view uses the item's label.
            boolean isStoryEntryBox = view instanceof FunctionalImageView
                    && renderItemInfo.getFeatureId() != null
                    && renderItemInfo.getFeatureId().equals(FeatureId.STORY_CREATER_ENTRY_BOX)
                    && CustomConfigurationUtil.isNova();
            if (isStoryEntryBox || view instanceof LottieShadowView)
            {
                AccessibilityUtil.addButtonAccessibilityForBox(holder.itemView, holder.container.isClickable());
                if (view instanceof LottieShadowView && view.getContentDescription() != null
                        && view.getContentDescription().length() > 0
                        && !ENTRY_BOX_IDS.contains(holder.featureId))
                {
                    holder.titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                else
                {
                    holder.itemView.setContentDescription(view.getContentDescription());
                }
            }
            else
            {
                AccessibilityUtil.addButtonAccessibilityForBox(holder.itemView, holder.container.isClickable());
                holder.itemView.setContentDescription(renderItemInfo.getLabel());
            }
        }
    }

    public final FeatureId getSelectedFeatureId()
    {
        return this.selectedFeatureId;
    }

    public final int getFirstItemX()
    {
        return this.firstItemX;
    }

    /**
     * Maps each item through MultiMapperFunction(3) and returns the position of featureId in the
     * mapped list, or -1 when it is absent.
     */
    public final int indexOfFeature(FeatureId featureId)
    {
        List<FeatureId> featureIds = (List<FeatureId>) this.items.stream().map(new MultiMapperFunction(3)).collect(Collectors.toList());
        return featureIds.indexOf(featureId);
    }

    /**
     * Returns -1 outside label mode. Otherwise it scans all items and keeps the last selected
     * index; with no selected item, the previous selectedPosition is returned.
     */
    public final int findSelectedIndex()
    {
        if (!this.useLabels)
        {
            return -1;
        }

        for (int i = 0; i < this.items.size(); i++)
        {
            if (this.items.get(i).getPrimaryView().isSelected())
            {
                this.selectedPosition = i;
            }
        }
        return this.selectedPosition;
    }

    @Override
    public final List<ItemViewHolder> getFirstVisibleItems()
    {
        return this.firstVisibleItems;
    }

    @Override
    public final int getItemCount()
    {
        return this.items.size();
    }

    @Override
    public final int getMaxAnimItemCount()
    {
        return this.maxAnimItemCount;
    }

    @Override
    public final int getTranslationX()
    {
        return this.translationX;
    }

    @Override
    public final List<View> getVisibleItems()
    {
        // Always empty for this adapter.
        return Collections.emptyList();
    }

    public final ArrayList getAttachedHolders()
    {
        return this.attachedHolders;
    }

    public final void setSelectedFeatureId(FeatureId selectedFeatureId)
    {
        this.selectedFeatureId = selectedFeatureId;
    }

    /**
     * Stores the context used by updateFirstContentDesc and the long-press setup in
     * onBindViewHolder. In rotated or portrait-pad layouts without labels, the earlier adapters
     * are handed to the consumer and dropped. This adapter then registers once on the activity bus
     * so onMainViewBackgroundChanged can reach it.
     */
    public final void attachToContext(Context context)
    {
        this.context = context;
        if ((LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad())
                && !this.useLabels)
        {
            ALL_ADAPTERS.forEach(new AnimationStartOrTreasureBoxConsumer(1));
            ALL_ADAPTERS.clear();
            this.bus = ActivityUtil.getBus(this.context);
            if (this.bus != null && !this.registered)
            {
                this.bus.register(this);
                this.registered = true;
            }
            ALL_ADAPTERS.add(this);
        }
    }

    public final void setFeatureId(FeatureId featureId)
    {
        this.featureId = featureId;
    }

    public final void setAnimDone(boolean done)
    {
        this.animDone = done;
    }

    public final void setMaxAnimItemCount(int maxCount)
    {
        this.maxAnimItemCount = maxCount;
    }

    /**
     * Null is ignored. The new list replaces items as given, without the area sort or label
     * alignment done in initItems.
     */
    public final void setItems(List items)
    {
        if (items == null)
        {
            return;
        }
        this.items = items;
    }

    @Override
    public final void setFirstItemX(int x)
    {
        this.firstItemX = x;
    }

    @Override
    public final void setFirstVisibleItems(List<ItemViewHolder> itemViewHolders)
    {
        this.firstVisibleItems = itemViewHolders;
    }

    @Override
    public final void setIsFromBox(boolean isFromBox)
    {
    }

    @Override
    public final void setTranslationX(int translationX)
    {
        this.translationX = translationX;
    }

    /**
     * Styles the row by selection, clickability, layout mode and label, then updates
     * accessibility. The holder is appended to viewHolderList on each of the three paths that end
     * the method.
     */
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int index)
    {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // A view can have only one parent, so the primary view is detached from any previous row
        // first; otherwise addView would throw.
        UiUtil.removeParentView(this.items.get(index).getPrimaryView());
        holder.item = this.items.get(index);
        View item = this.items.get(index).getPrimaryView();
        holder.container.removeAllViews();
        holder.container.addView(item);

        if (item.isSelected())
        {
            // Selected rows get the anti-color background only in rotated, portrait-pad or
            // isBaliFolded layouts while the main view uses it.
            if ((LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() || ViewAnimUtil.isBaliFolded())
                    && this.uiService.isMainViewAntiBackground())
            {
                holder.container.setBackground(AppUtil.getDrawable(2131232182));
            }
            holder.container.setSelected(true);
        }
        else
        {
            holder.container.setSelected(false);
        }

        // Unselected rows in rotated or portrait-pad layouts get one of two backgrounds, chosen by
        // isMainViewAntiBackground. The isBaliFolded check applies only to selected rows.
        if (!item.isSelected() && (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()))
        {
            holder.container.setBackground(AppUtil.getDrawable(
                    this.uiService.isMainViewAntiBackground() ? 2131232182 : 2131232183));
        }

        // Unclickable or disabled items get a white title at alpha 0x66 (102 of 255, about 40%)
        // and a non-clickable container, and no listener is set.
        if (!item.isClickable() || !item.isEnabled())
        {
            holder.titleView.setTextColor(Color.parseColor("#66FFFFFF"));
            holder.container.setClickable(false);
        }
        else
        {
            Context context = item.getContext();
            holder.titleView.setTextColor(context.getColorStateList(2131100325));
            holder.container.setOnClickListener(new TreasureBoxItemClickListener(holder, index, item));
            // With a screen reader on, the row itself also gets a select listener in addition to
            // the container's item listener.
            if (AccessibilityUtil.isScreenReaderEnabled(holder.itemView.getContext()))
            {
                holder.itemView.setOnClickListener(new TreasureBoxSelectClickListener(holder, index));
            }
        }

        holder.featureId = this.items.get(index).getFeatureId();
        // Binding a selected item moves selectedPosition only in label mode.
        if (this.useLabels && this.items.get(index).getPrimaryView().isSelected())
        {
            this.selectedPosition = index;
        }
        String label;
        if (index < 0 || index >= this.items.size())
        {
            Log.error("s", "IndexOutOfBoundsException: position = " + index);
        }
        else
        {
            View helpTipBtn = this.items.get(index).getSecondaryView();
            // Long-press large-font display. In the normal layout, a PopupButton secondary view
            // shows its drawable. In rotated or portrait-pad layouts it shows the button's video
            // text, and only when the primary view is a RelativeLayout with at least two children.
            if (this.context == null)
            {
                Log.warn("s", "initLargeFontContent context is null.");
            }
            else if ((!LandscapeUtil.isMainViewRotate90Acw() && !ProductTypeUtil.isPortraitPad())
                    && helpTipBtn instanceof PopupButton)
            {
                SuitableAgingInfo largeFontInfo = new SuitableAgingInfo(this.context, helpTipBtn,
                        ((PopupButton) helpTipBtn).getDrawable(), null, null);
                SuitableAgingUtil.showLargeAtLongPress(largeFontInfo);
            }
            else
            {
                View itemView = this.items.get(index).getPrimaryView();
                if (helpTipBtn instanceof PopupButton && itemView instanceof RelativeLayout)
                {
                    RelativeLayout relativeLayout = (RelativeLayout)itemView;
                    if (relativeLayout.getChildCount() >= 2)
                    {
                        SuitableAgingInfo largeFontInfo = new SuitableAgingInfo(this.context, helpTipBtn, null,
                                ((PopupButton) helpTipBtn).getVideoShowText(), null);
                        SuitableAgingUtil.showLargeAtLongPress(largeFontInfo);
                    }
                }
            }
        }

        // Landscape UI types use a fixed row size, hide the title and hide the container's
        // children from accessibility. With a screen reader on, the row itself is made clickable.
        if (UiUtil.isLandscapeMode(this.uiService.getUiType()))
        {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.width = AppUtil.getDimensionPixelSize(2131167518);
            layoutParams.height = AppUtil.getDimensionPixelSize(2131167517);
            holder.itemView.setLayoutParams(layoutParams);
            holder.titleView.setVisibility(View.GONE);
            holder.container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            if (AccessibilityUtil.isScreenReaderEnabled(holder.itemView.getContext()))
            {
                holder.itemView.setClickable(true);
            }
        }
        // The title comes from the labels list when there is one, otherwise from the item's own
        // label. A missing label (an index beyond the labels, or an empty item label) skips the
        // title, but accessibility is still updated and the holder still recorded.
        if (this.labels != null)
        {
            if (this.labels.size() <= index)
            {
                updateItemAccessibility(holder, index);
                this.viewHolderList.add(holder);
                return;
            }
            label = this.labels.get(index);
        }
        else
        {
            if (TextUtils.isEmpty(this.items.get(index).getLabel()))
            {
                Log.pass();
                updateItemAccessibility(holder, index);
                this.viewHolderList.add(holder);
                return;
            }
            label = this.items.get(index).getLabel();
        }
        holder.titleView.setText(label);
        View holderContainer = holder.container;
        // A selected row's title is drawn bold.
        if (holderContainer != null && holderContainer.isSelected())
        {
            holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        updateItemAccessibility(holder, index);
        this.viewHolderList.add(holder);
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Every view type inflates the same row layout.
        int layout = 2131558811;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new TreasureBoxAdapter.ItemViewHolder(view);
    }

    /**
     * Delivered through the bus registered in attachToContext. The same layout check guards the
     * full rebind, which reapplies the background drawables in onBindViewHolder.
     */
    @Subscribe(sticky = false)
    public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event)
    {
        if ((LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad())
                && !this.useLabels)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Records the holder and copies the first attached row's rotation onto its title. In
     * screen-reader mode it sets the row's text and focus. It plays an entry animation for at most
     * min(itemCount, 5) attaches, until animDone is set.
     */
    @Override
    public final void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder viewHolder)
    {
        TreasureBoxAdapter.ItemViewHolder holder = (TreasureBoxAdapter.ItemViewHolder) viewHolder;
        super.onViewAttachedToWindow(holder);
        // The holder is added before findFirst().get(), so the list is never empty there, and the
        // first row to attach copies its own rotation.
        this.attachedHolders.add(holder);
        if (holder.titleView != null && this.attachedHolders != null)
        {
            TreasureBoxAdapter.ItemViewHolder firstViewHolder =
                    (TreasureBoxAdapter.ItemViewHolder) this.attachedHolders
                    .stream().findFirst().get();
            if (firstViewHolder != null && firstViewHolder.titleView != null)
            {
                holder.titleView.setRotation(firstViewHolder.titleView.getRotation());

                // In screen-reader mode without labels, the description comes from the primary
                // view and falls back to the item's label when empty. The row whose feature equals
                // selectedFeatureId takes focus.
                if (AppUtil.isInScreenReadMode() && !this.useLabels) {
                    int position = holder.getAdapterPosition();
                    if (position >= 0 && this.items.size() > position)
                    {
                        CharSequence content = this.items
                            .get(position)
                            .getPrimaryView()
                            .getContentDescription();
                        if (content == null || content.length() == 0)
                        {
                            content = this.items
                                    .get(position)
                                    .getLabel();
                        }
                        holder.itemView.setContentDescription(content);
                    }
                    if (holder.featureId == this.selectedFeatureId)
                    {
                        AccessibilityUtil.obtainFocusActivelyWithoutRequest(holder.itemView);
                    }
                }
                // For example, with 8 items only the first 5 attaches animate, and with 3 items
                // all 3 do.
                if (!this.animDone && this.animatedCount < Math.min(this.items.size(), 5))
                {
                    this.animatedCount++;
                    if (this.useLabels)
                    {
                        // With the main view rotated in label mode, the last row swaps in using
                        // the matching view from firstVisibleItems. Every other row slides in with
                        // a 70 ms step, relative to the item count.
                        if (LandscapeUtil.isMainViewRotate90Acw())
                        {
                            boolean isSwapAnimation = false;
                            if (LandscapeUtil.isMainViewRotate90Acw()
                                    && holder.getAdapterPosition() == this.items.size() - 1)
                            {
                                isSwapAnimation = true;
                            }

                            if (isSwapAnimation)
                            {
                                TreasureBoxAnimator.animateItemSwap(holder,
                                        this.animHelper.findViewByFeatureId(this.firstVisibleItems, this.featureId),
                                        this.translationX);
                                return;
                            }

                            this.animHelper.startItemEnterAnimation(holder,
                                    holder.getAdapterPosition(),
                                    this.items.size(),
                                    true,
                                    70L);
                            return;
                        }

                        // The swap row is chosen here. If everything fits, or the selection lies
                        // within the first maxAnimItemCount rows, row 0 swaps. Otherwise
                        // startIndex = size - max: with 10 items and max 4, startIndex is 6, so a
                        // selection at 5 swaps row 5 and a selection at 8 swaps row 6.
                        boolean isSwapAnimation;
                        if (this.items.size() <= this.maxAnimItemCount
                                || this.selectedPosition < this.maxAnimItemCount)
                        {
                            isSwapAnimation = (holder.getAdapterPosition() == 0);
                        }
                        else
                        {
                            int startIndex = this.items.size() - this.maxAnimItemCount;
                            isSwapAnimation =
                                    ((this.selectedPosition < startIndex
                                            && this.selectedPosition == holder.getAdapterPosition())
                                    || (this.selectedPosition >= startIndex
                                        && holder.getAdapterPosition() == startIndex));
                        }

                        if (isSwapAnimation)
                        {
                            TreasureBoxAnimator.animateItemSwap(holder,
                                    this.animHelper.findViewByFeatureId(this.firstVisibleItems, this.featureId),
                                    this.translationX);
                            return;
                        }

                        this.animHelper.startItemEnterAnimation(holder,
                                holder.getAdapterPosition(),
                                this.items.size(),
                                true,
                                70L);
                        return;
                    }

                    // Without labels, the 150 ms enter animation runs only in the normal layout.
                    // Rotated and portrait-pad layouts still use up a slot in animatedCount but do
                    // not animate.
                    if (!LandscapeUtil.isMainViewRotate90Acw() && !ProductTypeUtil.isPortraitPad())
                    {
                        this.animHelper.startItemEnterAnimation(holder,
                                holder.getAdapterPosition(),
                                0,
                                false,
                                150L);
                    }
                }
            }
            else
            {
                Log.debug("s", "the firstViewHolder is null");
            }
        }
        else
        {
            Log.debug("s", "the getDesTextView is null");
        }
    }

    @Override
    public final void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder viewHolder)
    {
        // Removing the holder keeps the first entry of attachedHolders a row that is still
        // attached, for the rotation copy in onViewAttachedToWindow.
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        this.attachedHolders.remove(holder);
    }
}
