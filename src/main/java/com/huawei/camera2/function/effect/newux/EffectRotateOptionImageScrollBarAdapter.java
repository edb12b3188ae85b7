/*
 * Shows a list of OptionData effect choices as a RecyclerView strip of icon-and-title items and
 * tracks one selected value. When nothing is explicitly chosen, it falls back to the persisted
 * value for highlighting and to the middle option for getCurrentValue. setOptions loads the list
 * once. onBindViewHolder styles and sizes each item and records its holder and views. Orientation,
 * rotation, focus and reset calls later walk those records, while setValue persists, rebinds and
 * notifies both scroll-bar listeners. Bus events restyle bound items, and onViewAttachedToWindow
 * runs an entry animation for the first items to attach, limited by visibleLimit, secondaryLimit
 * and maxAnimItems.
 */
package com.huawei.camera2.function.effect.newux;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera.R;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.LogHelper;
import com.huawei.camera.controller.ViewDispatchRunnable2;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.effect.EffectItemManager;
import com.huawei.camera2.function.effect.EffectViewItem;
import com.huawei.camera2.function.effect.FilterEffectUtil;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAnimator;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import mivovia.material.StickerOrientationController;

import app.beauty.FeatureViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

/**
 * Implements RecylcerInterface so treasure-box animation code can hand in the first visible box
 * items, translation, origin flag and first item X that onViewAttachedToWindow reads.
 */
public final class EffectRotateOptionImageScrollBarAdapter extends RecyclerView.Adapter implements RecylcerInterface {
    public static final int DEFAULT_POSITION = 0;
    private static final String TAG = "EffectRotateOptionImageScrollBarAdapter";
    /**
     * Number of items that have started an entry animation since the last resetAttachState; once
     * it reaches the visible item limit, the animation phase ends.
     */
    private int attachedCount;
    /**
     * Attached item views returned by getVisibleItems; a view is added only while the entry
     * animation is running but is removed on every detach.
     */
    private ArrayList attachedViews;
    /**
     * Once true, newly attached views no longer animate until resetAttachState clears it.
     */
    private boolean animationDone = false;
    /**
     * Raw list of OptionData in display order; addOptions and reverseOptions may reverse it in
     * place.
     */
    ArrayList options;
    /**
     * True when the strip opens from the treasure box, which selects the swap and staggered entry
     * animations instead of animateItemIn.
     */
    private boolean fromBox;
    /**
     * Last value from the sticky anti-colour event; it tints the selected ring only when
     * isAltaFolded is true.
     */
    private boolean antiBackground;
    private EffectItemManager imageDecorator;
    private EffectRotateOptionImageScrollBar.Persister persister;
    private ColorStateList textColorStateList;
    /**
     * Value of the option at index size/2, returned by getCurrentValue while selectedValue is
     * null; it stays null until options are loaded.
     */
    private String defaultValue;
    /**
     * Filled only when the main view is rotated 90 anticlockwise or isBaliProduct is true; a later
     * bind for the same value replaces the stored view.
     */
    private HashMap<String, ImageView> iconViews;
    private HashMap<String, TextView> textViews;
    /**
     * Every bound holder is appended here; the orientation, rotation, focus, reset and selection
     * loops walk this list.
     */
    private ArrayList viewHolders;
    private Bus eventBus;
    private boolean useLargeStyle;
    private RotateHelper rotateHelper;
    private FunctionEnvironmentInterface environment;
    /**
     * Null means no explicit choice; binding then compares against the persisted value instead.
     */
    private String selectedValue = null;
    /**
     * Index of the selected value in options, or 0 when it is not found.
     */
    int selectedPosition = 0;
    long lastChangeTime = 0L;
    private OnScrollBarChangedListener scrollBarListener;
    private OnScrollBarChangedListener secondaryScrollBarListener;
    /**
     * Last angle given to applyRotation; each bind applies it to the icon, the effect item and,
     * when rotated 90 anticlockwise, the title.
     */
    private int rotation;

    /**
     * Makes setOptions a one-shot load.
     */
    private boolean initialized = false;
    /**
     * When set, the next bind of the selected item gives it accessibility focus and clears the
     * flag.
     */
    boolean pendingFocus = false;
    private List<TreasureBoxAdapter.ItemViewHolder> firstVisibleItems;
    private int translationX;
    private TreasureBoxAnimator treasureBoxHelper;
    private int firstItemX;
    private int maxAnimItems;
    private int visibleLimit;
    private int secondaryLimit;
    private RefreshAnotherListener refreshAnotherListener;
    /**
     * Added to the UI service in the constructor; unregisterListeners removes it.
     */
    private app.uicallback.DispatchingUiTypeCallback uiTypeCallback = new app.uicallback.DispatchingUiTypeCallback(this, 0);

    public interface RefreshAnotherListener {
        void onRefreshAnother();
    }

    public EffectRotateOptionImageScrollBarAdapter(@NonNull FunctionEnvironmentInterface environment,
        EffectRotateOptionImageScrollBar.Persister persister, boolean useLargeStyle) {
        options = new ArrayList(10);
        textViews = new HashMap<>(30);
        iconViews = new HashMap<>(30);
        viewHolders = new ArrayList(10);
        Log.debug(TAG, "Init OptionImageScrollBarAdapter ...");
        this.persister = persister;
        this.useLargeStyle = useLargeStyle;
        textColorStateList = AppUtil.getThemeContext().getColorStateList(R.color.option_text_color);
        rotateHelper = new RotateHelper(new app.uicallback.IndicatorClickListener(this));
        HandlerThreadUtil.runOnMainThread(new ViewDispatchRunnable2(2, this, environment));
        eventBus = environment.getBus();
        // From here on, bus events reach this adapter until unregisterListeners is called.
        eventBus.register(this);
        this.environment = environment;
        environment.getUiService().addUiTypeCallback(uiTypeCallback);
        treasureBoxHelper = new TreasureBoxAnimator(environment.getContext());
        attachedViews = new ArrayList();
    }

    public void setOnScrollBarChangedListener(OnScrollBarChangedListener listener) {
        scrollBarListener = listener;
    }

    public void setSecondaryScrollBarChangedListener(OnScrollBarChangedListener listener) {
        secondaryScrollBarListener = listener;
    }

    public void setImageDecorator(EffectItemManager imageDecorator) {
        this.imageDecorator = imageDecorator;
    }

    /**
     * Returns the explicit selection or, failing that, the middle option's value.
     */
    public String getCurrentValue() {
        String currentVal;
        if (selectedValue == null) {
            currentVal = defaultValue;
        } else {
            currentVal = selectedValue;
        }
        return currentVal;
    }

    @Override
    public int getItemCount() {
        return (options == null) ? 0 : options.size();
    }

    @Override
    public void setFirstVisibleItems(List<TreasureBoxAdapter.ItemViewHolder> firstVisibleItems) {
        this.firstVisibleItems = firstVisibleItems;
    }

    @Override
    public void setTranslationX(int translationX) {
        this.translationX = translationX;
    }
    @Override
    public List<TreasureBoxAdapter.ItemViewHolder> getFirstVisibleItems() {
        return this.firstVisibleItems;
    }
    @Override
    public int getTranslationX() {
        return this.translationX;
    }

    @Override
    public void setIsFromBox(boolean fromBox) {
        this.fromBox = fromBox;
    }

    @Override
    public void setFirstItemX(int firstItemX) {
        this.firstItemX = firstItemX;
    }

    @Override
    public int getMaxAnimItemCount() {
        return maxAnimItems;
    }

    /**
     * Clears the explicit choice; on the rebind, setValueAndIcon falls back to the persisted
     * value, so the persisted item is highlighted again.
     */
    public void clearSelectedItem() {
        Log.debug(TAG, "clearSelectedItem");
        selectedValue = null;
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 while there are no options; otherwise the single default view type.
        return options.size() <= 0 ? -1 : super.getItemViewType(position);
    }

    public void unregisterListeners() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }

        environment.getUiService().removeUiTypeCallback(uiTypeCallback);
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public int getCurrentPosition() {
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("getCurrentPosition currentPosition = "),
                selectedPosition, TAG);
        return selectedPosition;
    }

    public int getFirstItemX() {
        return firstItemX;
    }

    /**
     * A null list leaves initialized false so a later call can still load, but an empty list marks
     * the adapter initialized with no options. Once initialized, later lists are ignored.
     */
    public void setOptions(CopyOnWriteArrayList list) {
        if (initialized || list == null) {
            return;
        }
        addOptions(list);
        initialized = true;
        notifyDataSetChanged();
    }

    /**
     * As a sticky subscriber, it receives the last posted event on registration; a rebind is
     * needed only when isAltaFolded is true, because only then is antiBackground read.
     */
    @Subscribe(sticky = true)
    public void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        antiBackground = event.isAntiBackground();
        if (AltProductUtil.isAltaFolded()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.debug(TAG, "onCreateViewHolder...");
        // attachToRoot is false because RecyclerView adds the item view itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ef_effect_rotate_item, parent,
                false);
        ItemViewHolder holder = new ItemViewHolder(convertView);
        holder.title.setVisibility(View.VISIBLE);

        holder.effectItem.setOnClickListener(new EffectRotateClickListener(this,holder));
        return holder;
    }

    /**
     * Fills a holder from options[position]: title, content description, icon, selection state,
     * size and rotation. It then records the holder and its views so later events can restyle
     * them. A null option leaves the holder as it was.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderCurr, int position) {
        ItemViewHolder holder = (ItemViewHolder) holderCurr;
        OptionData option = (OptionData) options.get(position);
        if (option == null) {
            IntLog.debugInt("option is null, position = ", position, TAG);
        } else {
            String modeName = option.getName();
            holder.title.setText(modeName);
            if (LandscapeUtil.isMainViewRotate90Acw()) {
                SuitableAgingUtil.setScrollBarTextSize(holder.title, environment.getContext());
            }
            SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(environment.getContext(),
                    holder.effectItem, null, modeName, null));

            holder.effectItem.setContentDescription(modeName);
            Drawable icon = option.getIcon();
            holder.effectItem.setImageDrawable(icon);
            String modeValue = option.getValue();
            // Keyed by value, so a rebind of the same value overwrites the earlier title.
            textViews.put(modeValue, holder.title);
            if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isBaliProduct()) {
                FeatureViewUtil.setImageDrawableFromTheme(R.drawable.ef_high_light_rotate, holder.iconView);
                iconViews.put(modeValue, holder.iconView);
            }
            // This also updates selectedPosition when this item turns out to be the selected one.
            setValueAndIcon(holder, position, option, modeValue);
            adjustBaliLayout(holder);
            viewHolders.add(holder);
            if (LandscapeUtil.isMainViewRotate90Acw()) {
                holder.title.setRotation(rotation);
            }
            holder.iconView.setRotation(rotation);
            holder.effectItem.setOrientation(rotation);
            // The filter value comes from the option name and the large-style flag.
            if (imageDecorator != null) {
                imageDecorator.addEffectItem(holder.effectItem,
                        FilterEffectUtil.getFilterValue(holder.effectItem.getContext(),
                                option.getName(), useLargeStyle));
            }
        }
    }

    /**
     * Highlights the item whose value equals selectedValue or, if that is null, persister.read(),
     * and stores its index. For example, with selectedValue null and "B" persisted, item "B" gets
     * bold tinted text and the ring, and selectedPosition becomes its index. An option with a null
     * name is never highlighted. The method then sets the item size.
     */
    private void setValueAndIcon(ItemViewHolder holder, int position, OptionData option, String modeValue) {
        // An itemSize of 0 means keep the sizes from the layout.
        int itemSize = DEFAULT_POSITION;
        if (option.getName() != null
                && modeValue.equals(this.selectedValue != null ? this.selectedValue : this.persister.read())) {
            TextView target = holder.title;
            ColorStateList colors = textColorStateList;
            if (target != null) {
                target.setTextColor(colors);
                target.getPaint().setFakeBoldText(true);
            }
            holder.effectItem.setSelected(true);
            Drawable tmpDrawable = AppUtil.getThemeContext()
                    .getDrawable(R.drawable.ic_camera_pro_filterselect_circleselect);
            // The ring drawable is tinted with the anti colour only when folded and the
            // anti-colour background is active.
            if (AltProductUtil.isAltaFolded() && antiBackground) {
                tmpDrawable.setColorFilter(DevkitUiUtil.getAntiColor(), PorterDuff.Mode.SRC_ATOP);
            }
            holder.selectedIcon.setImageDrawable(tmpDrawable);
            // Focus is taken once, on the first bind of the selected item after setPendingFocus.
            if (pendingFocus) {
                AccessibilityUtil.obtainFocusActivelyWithoutRequest(holder.effectItem);
                pendingFocus = false;
            }
            this.selectedPosition = position;
        } else {
            TextView target1 = holder.title;
            if (target1 != null) {
                target1.setTextColor(Color.WHITE);
                target1.getPaint().setFakeBoldText(false);
            }
            holder.effectItem.setSelected(false);
            holder.selectedIcon.setImageDrawable(null);
        }

        if (LandscapeUtil.isMainViewRotate90Acw()) {
            itemSize = AppUtil.dpToPixel(72);
        }

        // When folded, the title is a 72dp square; otherwise its width comes from a dimen, and its
        // height is that width plus the image height.
        if (ProductTypeUtil.isBaliProduct()) {
            if (ViewAnimUtil.isBaliFolded()) {
                itemSize = AppUtil.dpToPixel(72);
                holder.title.getLayoutParams().width = itemSize;
                holder.title.getLayoutParams().height = itemSize;
            } else {
                itemSize = AppUtil.getDimensionPixelSize(R.dimen.effect_image_title_width);
                holder.title.getLayoutParams().width = itemSize;
                holder.title.getLayoutParams().height =
                        itemSize + AppUtil.getDimensionPixelSize(R.dimen.effect_image_height);
            }
        }

        // Every size above is applied together so the container, item, icon and ring stay the same
        // size.
        if (itemSize != DEFAULT_POSITION) {
            holder.container.getLayoutParams().width = itemSize;
            holder.effectItem.getLayoutParams().height = itemSize;
            holder.effectItem.getLayoutParams().width = itemSize;
            holder.iconView.getLayoutParams().height = itemSize;
            holder.iconView.getLayoutParams().width = itemSize;
            holder.selectedIcon.getLayoutParams().height = itemSize;
            holder.selectedIcon.getLayoutParams().width = itemSize;
        }
    }

    /**
     * Runs only when isBaliProduct is true. It places and rotates the title against the sticker
     * orientation. Folded: bottom gravity, start padding on the right in RTL, and rotation 0 for
     * 180 or 360 minus the angle otherwise (for example, 90 gives 270). Unfolded: at 180 the title
     * is flipped and placed at the top; otherwise it is upright at the bottom.
     */
    private static void adjustBaliLayout(ItemViewHolder holder) {
        if (!ProductTypeUtil.isBaliProduct()) {
            return;
        }

        int rotate = StickerOrientationController.getStickerOrientation();
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(holder.title.getWidth(),
                holder.title.getHeight());
        if (ViewAnimUtil.isBaliFolded()) {
            holder.title.setGravity(Gravity.BOTTOM);
            titleParams.setMargins(0, 0, 0, 0);
            if (AppUtil.isLayoutDirectionRtl()) {
                holder.title.setPadding(0, 0,
                        AppUtil.getDimensionPixelSize(R.dimen.effect_image_title_padding_start),
                        AppUtil.getDimensionPixelSize(R.dimen.effect_image_title_padding_bottom));
            } else {
                holder.title.setPadding(AppUtil.getDimensionPixelSize(R.dimen.effect_image_title_padding_start), 0, 0,
                        AppUtil.getDimensionPixelSize(R.dimen.effect_image_title_padding_bottom));
            }
            if (rotate % 360 == 180) {
                holder.title.setRotation(0);
            } else {
                holder.title.setRotation(360 - rotate);
            }
        } else {
            if (rotate % 360 == 180) {
                holder.title.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                holder.title.setRotation(180);
            } else {
                holder.title.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                holder.title.setRotation(0);
            }
            holder.title.setPadding(0, 0, 0, 0);
        }

        // Needed so the new gravity and padding take effect.
        holder.title.requestLayout();
    }
    /**
     * Passes the angle to rotateHelper, with a flag that is true unless the event came from the
     * register call. It then re-orients bound titles: through adjustBaliLayout when isBaliProduct
     * is true, otherwise only for 0 or 180 and only when the main view is not rotated 90
     * anticlockwise.
     */
    @Subscribe(sticky = false)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        int orientation = event.getOrientationChanged();
        rotateHelper.setRotation(orientation, !event.isProducedByRegisterCall());
        if (viewHolders == null) {
            Log.debug(TAG, "the viewHolders is null");
            return;
        }
        for (Object item : viewHolders) {
            ItemViewHolder holder = (ItemViewHolder) item;
            // The loop stops at the first holder that has no title.
            if (holder.title == null) {
                Log.debug(TAG, "the viewHolders is null");
                return;
            }
            if (ProductTypeUtil.isBaliProduct()) {
                adjustBaliLayout(holder);
            } else if (!LandscapeUtil.isMainViewRotate90Acw()) {
                if (orientation == 180 || orientation == 0) {
                    holder.title.setRotation(orientation);
                }
            }
        }
    }

    /**
     * Acts only in screen-reader mode and gives accessibility focus to each bound item that is
     * marked selected.
     */
    public void show() {
        if (!AppUtil.isInScreenReadMode()) {
            return;
        }

        if (viewHolders.size() < selectedPosition) {
            return;
        }

        for (ItemViewHolder holder : (ArrayList<ItemViewHolder>) viewHolders) {
            if (holder.effectItem != null && holder.effectItem.isSelected()) {
                AccessibilityUtil.obtainFocusActively(holder.effectItem);
            }
        }
    }

    /**
     * Call this before the strip is shown again so that attaching items animate once more.
     */
    public void resetAttachState() {
        attachedCount = 0;
        animationDone = false;
    }

    public void setMaxAnimItems(int maxAnimItems) {
        this.maxAnimItems = maxAnimItems;
    }

    /**
     * The first attaching items animate, up to min(item count, visibleLimit). If options exceed
     * maxAnimItems and the selection lies in the last maxAnimItems positions, the limit is
     * min(item count, secondaryLimit) instead. For example, with 12 options and maxAnimItems 5,
     * beginIndex is 7; a selectedPosition of 9 switches to secondaryLimit.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull @NotNull RecyclerView.ViewHolder holderCurr) {
        ItemViewHolder holder = (ItemViewHolder) holderCurr;
        super.onViewAttachedToWindow(holder);
        if (!animationDone) {
            int count = attachedCount;
            int itemCount = getItemCount();
            int visibleItemNum = Math.min(itemCount, visibleLimit);
            int beginIndex = options.size() - maxAnimItems;
            if (beginIndex > 0 && selectedPosition >= beginIndex) {
                visibleItemNum = Math.min(itemCount, secondaryLimit);
            }
            if (count >= visibleItemNum) {
                animationDone = true;
                return;
            }
        }

        if (!animationDone) {
            attachedCount++;
            attachedViews.add(holder.itemView);
            if (fromBox) {
                // Opening from the box needs the box items to locate the filter box view; without
                // them, no animation runs.
                if (firstVisibleItems == null || firstVisibleItems.size() == 0) {
                    Log.error(TAG, "onViewAttachedToWindow firstVisibleItems data error.");
                    return;
                }
                boolean isAnim = false;
                // One item swaps with the box's filter item. If all options fit in maxAnimItems,
                // that is item 0. Otherwise, with 12 options and maxAnimItems 5 (targetPos 7), a
                // selection at 3 swaps holder 3, and a selection at 9 swaps holder 7.
                if (options.size() <= maxAnimItems) {
                    if (holder.getAdapterPosition() == 0) {
                        isAnim = true;
                    }
                } else {
                    int targetPos = options.size() - maxAnimItems;
                    if ((holder.getAdapterPosition() == selectedPosition
                            && selectedPosition < targetPos)
                            || (selectedPosition >= targetPos
                            && holder.getAdapterPosition() == targetPos)) {
                        isAnim = true;
                    }
                }

                if (isAnim) {
                    treasureBoxHelper.animateItemSwap(holder, treasureBoxHelper
                            .findViewByFeatureId(firstVisibleItems,
                            FeatureId.FILTER_EFFECT_BOX), translationX);
                    return;
                }
                // The remaining items animate by their offset from the first shown item. For
                // example, with 10 items, visibleLimit 6 and selection 8, the selection is clamped
                // to 4, so holder 6 gets offset 2. If all items fit, the offset is the adapter
                // position.
                int targetPos1;
                int itemSize = options.size();
                int visibleItemNum = visibleLimit;
                if (itemSize <= visibleItemNum) {
                    targetPos1 = holder.getAdapterPosition();
                } else {
                    // the first shown item is the selected one, but never past the start of the last full page
                    int uiselectedPosition = selectedPosition;
                    if (uiselectedPosition <= itemSize - 1 && uiselectedPosition > itemSize - visibleItemNum) {
                        uiselectedPosition = itemSize - visibleItemNum;
                    }
                    targetPos1 = holder.getAdapterPosition() - uiselectedPosition;
                }

                treasureBoxHelper.startItemEnterAnimation(holder,
                        targetPos1, visibleLimit, true, 70L);
                return;
            }
            // Not opened from the box: the same offset calculation feeds animateItemIn with the
            // stored translationX.
            int targetPos2;
            int itemSize = options.size();
            int visibleItemNum = visibleLimit;
            if (itemSize <= visibleItemNum) {
                targetPos2 = holder.getAdapterPosition();
            } else {
                int uiselectedPosition = selectedPosition;
                if (uiselectedPosition <= itemSize - 1 && uiselectedPosition > itemSize - visibleItemNum) {
                    uiselectedPosition = itemSize - visibleItemNum;
                }
                targetPos2 = holder.getAdapterPosition() - uiselectedPosition;
            }

            treasureBoxHelper.animateItemIn(holder, targetPos2, translationX);
        } else {
            animationDone = true;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull @NotNull RecyclerView.ViewHolder holderCurr) {
        ItemViewHolder holder = (ItemViewHolder) holderCurr;
        super.onViewDetachedFromWindow(holder);
        // Removal happens on every detach, so the list holds only attached views.
        attachedViews.remove(holder.itemView);
    }

    /**
     * Calls show on every recorded effect item.
     */
    public void resetEffects() {
        for (ItemViewHolder holder : (ArrayList<ItemViewHolder>) viewHolders) {
            holder.effectItem.show();
        }
    }

    /**
     * Returns the live list, which changes as items attach and detach.
     */
    @Override
    public List<View> getVisibleItems() {
        return attachedViews;
    }

    public void setVisibleLimit(int limit) {
        this.visibleLimit = limit;
    }

    public void setSecondaryLimit(int limit) {
        this.secondaryLimit = limit;
    }

    /**
     * Marks the bound item at selectedPosition as selected and every other bound item as not
     * selected, before the new value is applied.
     */
    void updateSelectedOption() {
        for (ItemViewHolder holder : (ArrayList<ItemViewHolder>) viewHolders) {
            holder.effectItem.setSelected(holder.getAdapterPosition() == selectedPosition);
        }
    }

    /**
     * Takes effect on the next bind of the selected item.
     */
    public void setPendingFocus() {
        pendingFocus = true;
    }

    /**
     * Under ALT_FOLD, the caller's list is reversed in place before copying. The default becomes
     * the middle entry: index 2 for both 5 and 4 items. The selection starts from the persisted
     * value, or position 0 if that value is absent.
     */
    private void addOptions(CopyOnWriteArrayList objects) {
        if (objects == null || objects.size() <= 0) {
            return;
        }
        UiType uiType = environment.getUiService().getUiType();
        if (uiType == UiType.ALT_FOLD) {
            Collections.reverse(objects);
        }
        options.addAll(objects);
        defaultValue = ((OptionData) objects.get(objects.size() / 2)).getValue();
        selectedValue = persister.read();
        selectedPosition = getSelectItemPosition(objects);
    }

    /**
     * Linear scan that returns the first index whose value equals selectedValue, or 0 when there
     * is no match or selectedValue is null.
     */
    private int getSelectItemPosition(List<OptionData> objects) {
        int size = objects.size();
        for (int i = 0; i < size; i++) {
            if (objects.get(i).getValue().equals(selectedValue)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Stores the angle for future binds and applies it now to every recorded holder; titles turn
     * only when the main view is rotated 90 anticlockwise.
     */
    public static void applyRotation(EffectRotateOptionImageScrollBarAdapter imagesScrollBarAdapter, int rotate) {
        imagesScrollBarAdapter.rotation = rotate;
        for (ItemViewHolder holder : (ArrayList<ItemViewHolder>) imagesScrollBarAdapter.viewHolders) {
            if (LandscapeUtil.isMainViewRotate90Acw()) {
                holder.title.setRotation(rotate);
            }
            holder.iconView.setRotation(rotate);
            holder.effectItem.setOrientation(rotate);
        }
    }

    /**
     * Null is ignored. The other listener is refreshed first, then the value is stored, persisted
     * if asked, and located; the strip is rebound, and both listeners are notified. An unknown
     * value sets the position to 0 but keeps the value, so no item is highlighted.
     */
    public void setValue(String value, boolean changePersister) {
        LogHelper.debugLog("setValue = ", value, TAG);
        if (value == null) {
            Log.debug(TAG, "setValue value is null, return.");
            return;
        }

        if (refreshAnotherListener != null) {
            refreshAnotherListener.onRefreshAnother();
        }

        selectedValue = value;
        if (changePersister) {
            persister.persist(value);
        }
        selectedPosition = getSelectItemPosition(options);
        notifyDataSetChanged();

        if (scrollBarListener != null) {
            scrollBarListener.onScrollBarValueChanged(value, true);
        }

        if (secondaryScrollBarListener != null) {
            secondaryScrollBarListener.onScrollBarValueChanged(value, true);
        }
    }

    public void setRefreshAnotherListener(RefreshAnotherListener refreshAnotherListener) {
        this.refreshAnotherListener = refreshAnotherListener;
    }

    /**
     * Acts only when isInfoldAndWithLandscapeFrontCamera is true and isEnter is set. It reverses
     * the options in place and recomputes the default and the selection from the persister, so a
     * selection set without persisting is replaced.
     */
    public static void reverseOptions(EffectRotateOptionImageScrollBarAdapter imagesScrollBarAdapter, boolean isEnter) {
        if (!ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            return;
        }

        if (isEnter) {
            if (CollectionUtil.isEmptyCollection(imagesScrollBarAdapter.options)) {
                return;
            }
            Collections.reverse(imagesScrollBarAdapter.options);
            ArrayList arrayList = imagesScrollBarAdapter.options;
            OptionData optionData = (OptionData) arrayList.get((arrayList.size() / 2));
            imagesScrollBarAdapter.defaultValue = optionData.getValue();
            imagesScrollBarAdapter.selectedValue = imagesScrollBarAdapter.persister.read();
            imagesScrollBarAdapter.selectedPosition = imagesScrollBarAdapter.getSelectItemPosition(imagesScrollBarAdapter.options);
            imagesScrollBarAdapter.notifyDataSetChanged();
        }
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView iconView;
        private ImageView selectedIcon;
        private EffectViewItem effectItem;
        private ViewGroup container;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // A null view leaves every field null.
            if (itemView == null) {
                Log.error(TAG, "itemView is null");
                return;
            }

            // The big-font title is used when isBaliProduct is true or the main view is rotated 90
            // anticlockwise.
            int layout = ProductTypeUtil.isBaliProduct() || LandscapeUtil.isMainViewRotate90Acw()
                    ? R.id.ef_effect_rotate_item_title_bigfont
                    : R.id.ef_effect_rotate_item_title;
            title = itemView.findViewById(layout);
            // Outside Chinese-area languages, the title drops to 10dp unless the main view is
            // rotated 90 anticlockwise.
            if (!LocalizeUtil.isChineseAreaLanguage() && !LandscapeUtil.isMainViewRotate90Acw()) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }
            container = itemView.findViewById(R.id.ef_effect_item_container);
            effectItem = itemView.findViewById(R.id.ef_effect_rotate_item);
            iconView = itemView.findViewById(R.id.ef_img_mode_icon);
            selectedIcon = itemView.findViewById(R.id.ef_effect_rotate_item_selected_icon);
            int ori = StickerOrientationController.getStickerOrientation();
            // Only 0 and 180 are applied here; other angles are left to the bind and orientation
            // handlers.
            if (ori == 0 || ori == 180) {
                title.setRotation(ori);
            }
            title.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            title.setGravity(Gravity.BOTTOM);
            // The title is hidden from accessibility because effectItem carries the same name as
            // its content description.
            title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }
}
