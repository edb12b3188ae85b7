/*
 * Backs a RecyclerView scroll bar of effect options built from OptionData, keeping the selection
 * as a value string that is read from and written to a persister. Options are loaded once, then
 * shown as recycled item views. Each bind styles the selected option and records its holder, so
 * that rotation, selection, focus and show calls can reach the views already created. setValue
 * moves the selection and tells the registered listeners. Orientation events come through the bus
 * and run on the main thread, while attach events start enter animations for the first few items.
 */
package com.huawei.camera2.function.effect.newux;

import app.uicallback.OrientationChangeTask;
import app.uicallback.RotationCallback;
import app.uicallback.UiTypeCallback;

import app.shortcut.ViewAnimUtil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera.R;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.LogHelper;
import com.huawei.camera.controller.hm.MainThreadTask;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.RotatableImageView;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.effect.EffectItemManager;
import com.huawei.camera2.function.effect.EffectViewItem;
import com.huawei.camera2.function.effect.FilterEffectUtil;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAnimator;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;

import mivovia.material.StickerOrientationController;

import app.beauty.FeatureViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * RecyclerView adapter for the option bar; every item is an OptionData and every holder is an
 * ItemViewHolder, so the casts in the callbacks depend on loadItems and onCreateViewHolder being
 * the only sources of both.
 */
public final class XmageRotateOptionImageScrollBarAdapter extends RecyclerView.Adapter implements RecylcerInterface {
    public static final int DEFAULT_POSITION = 0;
    private static final String TAG = "XmageRotateOptionImageScrollBarAdapter";

    /**
     * Raw list of OptionData in display order; the order is reversed on the ALT_FOLD UI type and
     * again by refreshOnFold.
     */
    ArrayList items = new ArrayList(10);
    /**
     * Null means nothing is selected; getValue then falls back to defaultValue, which is the
     * middle option.
     */
    private String selectedValue = null;
    /**
     * Keyed by option value, so when a value is bound again its newer view replaces the older one
     * in both maps.
     */
    private HashMap<String, ImageView> iconViews = new HashMap<>(30);
    private HashMap<String, TextView> titleViews = new HashMap<>(30);
    private ColorStateList selectedTextColor;
    /**
     * Every holder bound so far, added once in onBindViewHolder; this class never removes entries,
     * so the list can hold holders that are off screen.
     */
    private ArrayList attachedHolders = new ArrayList(10);
    /**
     * Index into items that matches selectedValue; it is recomputed by value lookup, and a bind of
     * the selected item also sets it.
     */
    int selectedPosition = DEFAULT_POSITION;
    private String defaultValue;
    /**
     * Makes loadItems take effect once; an empty option list still sets it.
     */
    private boolean itemsLoaded = false;
    private EffectRotateOptionImageScrollBar.Persister persister;
    private OnScrollBarChangedListener scrollBarListener;
    private int translationX;
    private Context context;
    private EffectItemManager itemManager;
    private Bus bus;
    private FunctionEnvironmentInterface functionEnvironment;
    /**
     * One-shot flag set by requestFocus and cleared by the first bind of the selected item.
     */
    boolean needFocus = false;
    /**
     * Last orientation in degrees, stored modulo 360; each bind applies it so that recycled
     * holders match the screen.
     */
    private int currentOrientation;
    private RotateHelper rotateHelper;

    /**
     * Counts the attachments that started an enter animation; capped at min(item count, 3) until
     * resetAttachedCount sets it back to zero.
     */
    private int attachedCount;

    private TreasureBoxAnimator animator;
    /**
     * Items supplied through setFirstVisibleItems; an attach at position 0 searches them for the
     * swap animation's target.
     */
    private List<TreasureBoxAdapter.ItemViewHolder> firstVisibleItems;
    private boolean fromBox;
    /**
     * Returned by getVisibleItems; a holder's view is removed from it when detached.
     */
    private ArrayList<View> visibleItems;
    private OnScrollBarChangedListener anotherScrollBarListener;
    private RefreshAnotherListener refreshAnotherListener;
    private boolean filterFlag;
    /**
     * Held by setOptions until refreshOptions turns the values into items.
     */
    private List<String> pendingOptionValues;

    /**
     * Added to the UI service in the constructor and removed in unregister.
     */
    private UiTypeCallback uiTypeCallback = new UiTypeCallback(this, 0);

    /**
     * constructor.
     *
     * @param context the context
     * @param functionEnvironment the functionEnvironment
     * @param persister the persister
     * @param filterFlag the filterFlag
     */
    public XmageRotateOptionImageScrollBarAdapter(Context context, @NonNull FunctionEnvironmentInterface functionEnvironment,
                                                  EffectRotateOptionImageScrollBar.Persister persister, boolean filterFlag) {
        Log.debug(TAG, "Init OptionImageScrollBarAdapter ...");
        this.persister = persister;
        this.filterFlag = filterFlag;
        selectedTextColor = AppUtil.getThemeContext().getColorStateList(R.color.rear_mode_setting_title_color);
        HandlerThreadUtil.runOnMainThread(true, new MainThreadTask(2, this, functionEnvironment));
        bus = functionEnvironment.getBus();
        // Registers the adapter for the bus, which is how onOrientationChanged receives events;
        // unregister must be called to undo it.
        bus.register(this);
        this.functionEnvironment = functionEnvironment;
        this.context = context;
        animator = new TreasureBoxAnimator(this.context);
        visibleItems = new ArrayList<>();
        // Paired with removeUiTypeCallback in unregister.
        functionEnvironment.getUiService().addUiTypeCallback(uiTypeCallback);
    }

    /**
     * Apply the rotation to all bound items.
     *
     * @param adapter the adapter to update.
     * @param degree rotation now.
     */
    public static void updateRotation(XmageRotateOptionImageScrollBarAdapter adapter, int degree) {
        // Stored modulo 360, so for example 450 becomes 90; the same value is then used for the
        // item, the icon and sometimes the title.
        adapter.currentOrientation = degree % 360;

        for (Object holder : adapter.attachedHolders) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            EffectViewItem item = viewHolder.effectItem;
            // Rotatable items take the angle through setOrientation, while other items have the
            // whole view rotated.
            if (item instanceof RotatableImageView) {
                item.setOrientation(adapter.currentOrientation);
            } else {
                item.setRotation(adapter.currentOrientation);
            }
            viewHolder.iconView.setRotation(adapter.currentOrientation);
            // In the layout turned 90 degrees counter-clockwise, the title's margins and rotation
            // also follow the target degree.
            if (LandscapeUtil.isMainViewRotate90Acw()) {
                adapter.layoutItemRotation(viewHolder);
            }
            TextView textView = viewHolder.titleView;
            if (textView == null) {
                Log.error(TAG, "the viewHolder textView is null");
                break;
            }

            // Bali takes the title layout from the sticker orientation; elsewhere the title turns
            // only at 0 or 180, so at 90 or 270 it keeps its last rotation.
            if (ProductTypeUtil.isBaliProduct()) {
                applyBaliTextLayout(viewHolder);
            } else if (!LandscapeUtil.isMainViewRotate90Acw()
                    && (adapter.currentOrientation == 180 || adapter.currentOrientation == 0)) {
                textView.setRotation(adapter.currentOrientation);
            }
        }
    }

    /**
     * adapter object can refresh content when fold status change.
     *
     * @param adapter the adapter to refresh.
     * @param isRefreshOnFold whether the items should be refreshed.
     */
    public static void refreshOnFold(XmageRotateOptionImageScrollBarAdapter adapter, boolean isRefreshOnFold) {
        // Runs only on an in-folding product with a landscape front camera, when asked to and when
        // there are items; reversing changes every index, so the default and the position are
        // derived again.
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() && isRefreshOnFold
                && !CollectionUtil.isEmptyCollection(adapter.items)) {
            Collections.reverse(adapter.items);
            // Middle item after the reversal: with 5 items index 2 is used, and with 4 items index
            // 2 also, the later of the two middles.
            adapter.defaultValue = ((OptionData) adapter.items.get(adapter.items.size() / 2)).getValue();
            // The selection is reloaded from the persister, not kept in memory, and then its new
            // index is found by value.
            adapter.selectedValue = adapter.persister.read();
            adapter.selectedPosition = adapter.getSelectItemPosition(adapter.items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pass the new orientation to the rotate helper.
     *
     * @param adapter the adapter to update.
     * @param degree the new orientation.
     * @param event the orientation event.
     */
    public static void setTargetRotation(XmageRotateOptionImageScrollBarAdapter adapter, int degree,
            GlobalChangeEvent.OrientationChanged event) {
        // Depends on rotateHelper, which is only created in onOrientationChanged; the flag is
        // false for events produced by a register call.
        adapter.rotateHelper.setRotation(degree, !event.isProducedByRegisterCall());
    }

    /**
     * Linear scan that returns the first index whose value equals selectedValue; a null selection
     * or a value not found gives 0, so for values [a, b, c] "c" gives 2 and "x" gives 0, the same
     * as a match at index 0.
     */
    private int getSelectItemPosition(List<OptionData> options) {
        int size = options.size();
        for (int position = DEFAULT_POSITION; position < size; position++) {
            if (options.get(position).getValue().equals(selectedValue)) {
                return position;
            }
        }
        return DEFAULT_POSITION;
    }

    /**
     * Null or empty input leaves all state unchanged.
     */
    private void addOptions(CopyOnWriteArrayList<OptionData> options) {
        if (options != null && options.size() > 0) {
            UiType referenceUiType = functionEnvironment.getUiService().getUiType();
            if (referenceUiType == UiType.ALT_FOLD) {
                // Reverses the caller's list in place before copying it, so the caller sees the
                // new order too.
                Collections.reverse(options);
            }
            items.addAll(options);
            // Default is the middle option of the list just added, e.g. index 3 of 7.
            defaultValue = options.get(options.size() / 2).getValue();
            selectedValue = persister.read();
            selectedPosition = getSelectItemPosition(options);
        }
    }

    private void layoutItemRotation(ItemViewHolder viewHolder) {
        // Works only once currentOrientation has reached the helper's target degree; a call made
        // while a rotation is still underway leaves the title as it was.
        int rotation = rotateHelper.getTargetDegree();
        if (currentOrientation != rotation) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Offset equals the configured item width minus 72 dp, the same 72 dp as the item height
        // in the rotated layout.
        int offsetStartPadding = AppUtil.getDimensionPixelSize(R.dimen.xmage_option_scroll_bar_item_width)
                - AppUtil.dpToPixel(72);
        // At 270 degrees the offset goes on the left margin, and at 90 degrees in right-to-left
        // layout it goes on the right; every other case applies zero margins.
        if (rotation % 360 == 270) {
            layoutParams.setMargins(offsetStartPadding, 0, 0, 0);
            viewHolder.titleView.setLayoutParams(layoutParams);
        } else if (AppUtil.isLayoutDirectionRtl() && (rotation % 180) == 90) {
            layoutParams.setMargins(0, 0, offsetStartPadding, 0);
            viewHolder.titleView.setLayoutParams(layoutParams);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
            viewHolder.titleView.setLayoutParams(layoutParams);
            if (rotation % 180 == 90) {
                layoutParams.setMargins(0, 0, offsetStartPadding, 0);
            }
        }
        viewHolder.titleView.requestLayout();
        // The title alone is turned to the target degree; icon and item rotation come from
        // updateRotation and the bind.
        viewHolder.titleView.setRotation(rotation);
    }

    /**
     * Lays out the title from the sticker orientation; it returns at once on products that are not
     * Bali, so callers may invoke it on any product.
     */
    private static void applyBaliTextLayout(ItemViewHolder viewHolder) {
        if (!ProductTypeUtil.isBaliProduct()) {
            return;
        }
        int orientation = StickerOrientationController.getStickerOrientation();
        TextView textView = viewHolder.titleView;
        ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(textView.getWidth(),
                textView.getHeight());

        // Folded: the text sits at the bottom and is padded on the start side for the layout
        // direction, and it turns against the sticker orientation, so 90 gives 270 and 0 gives
        // 360, the same as 0, while 180 is kept at 0.
        if (ViewAnimUtil.isBaliFolded()) {
            textView.setGravity(Gravity.BOTTOM);
            layoutParams.setMargins(0, 0, 0, 0);
            if (AppUtil.isLayoutDirectionRtl()) {
                textView.setPadding(0, 0, AppUtil.getDimensionPixelSize(R.dimen.setting_text_view_padding),
                        AppUtil.getDimensionPixelSize(R.dimen.setting_text_view_side_padding));
            } else {
                textView.setPadding(AppUtil.getDimensionPixelSize(R.dimen.setting_text_view_padding),
                        0, 0, AppUtil.getDimensionPixelSize(R.dimen.setting_text_view_side_padding));
            }
            if (orientation % 360 == 180) {
                textView.setRotation(0);
            } else {
                textView.setRotation(360 - orientation);
            }
        } else {
            // Unfolded: at 180 the text is flipped and moved to the top, and otherwise it stays
            // upright at the bottom; padding is cleared in both cases.
            if (orientation % 360 == 180) {
                textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                textView.setRotation(180);
            } else {
                textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                textView.setRotation(0);
            }
            textView.setPadding(0, 0, 0, 0);
        }
        textView.requestLayout();
    }

    /**
     * Sets the item sizes for the rotated layout (96 by 72 dp) and for Bali, where Bali's values
     * win if both apply; on other layouts both sizes stay 0 and nothing is resized.
     */
    private void layoutItemSize(ItemViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        int itemWidth = 0;
        int itemHeight = 0;
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            itemWidth = AppUtil.dpToPixel(96);
            itemHeight = AppUtil.dpToPixel(72);
            viewHolder.container.getLayoutParams().width = itemWidth;
        }

        if (ProductTypeUtil.isBaliProduct()) {
            int size = items.size();
            // An empty item list would divide by zero in the width formula, so sizing stops here.
            if (size == 0) {
                return;
            }
            int startPadding = AppUtil.getDimensionPixelSize(R.dimen.effect_scrollbar_padding);
            int endPadding = AppUtil.getDimensionPixelSize(R.dimen.effect_scrollbar_padding_end) + startPadding;
            int paddingwidth = AppUtil.getDimensionPixelSize(R.dimen.effect_option_scroll_bar_item_space) + endPadding;
            int margin = AppUtil.getDimensionPixelSize(R.dimen.effect_option_scroll_bar_item_margin);
            // The screen width, minus both outer paddings and the gaps between items, is shared
            // evenly with integer division: screen 1080, paddingwidth 44, margin 10 and 5 items
            // give (1080 - 88 - 40) / 5 = 190.
            itemWidth = (AppUtil.getScreenWidth() - 2 * paddingwidth - margin * (size - 1)) / size;
            itemHeight = AppUtil.getDimensionPixelSize(R.dimen.effect_option_select_icon_bg_width_bali);
            if (ViewAnimUtil.isBaliFolded()) {
                viewHolder.titleView.getLayoutParams().width = itemWidth;
                viewHolder.titleView.getLayoutParams().height = itemHeight;
            } else {
                viewHolder.titleView.getLayoutParams().width = itemWidth;
                // Unfolded Bali adds the top margin dimension to the title height.
                viewHolder.titleView.getLayoutParams().height = itemHeight + AppUtil.getDimensionPixelSize(R.dimen.effect_option_scroll_bar_margin_top);
            }
            viewHolder.container.getLayoutParams().width = itemWidth;
        }

        if (itemWidth == 0 || itemHeight == 0) {
            return;
        }
        // The image, icon background and check icon all get the same box, so the selection
        // background lines up with the image.
        viewHolder.effectItem.getLayoutParams().height = itemHeight;
        viewHolder.effectItem.getLayoutParams().width = itemWidth;
        viewHolder.iconView.getLayoutParams().height = itemHeight;
        viewHolder.iconView.getLayoutParams().width = itemWidth;
        viewHolder.checkIcon.getLayoutParams().height = itemHeight;
        viewHolder.checkIcon.getLayoutParams().width = itemWidth;
    }

    /**
     * Get current position.
     *
     * @return current option in scrollbar option, attached to viewholder.
     */
    public int getCurrentPosition() {
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("getCurrentPosition currentPosition = "), selectedPosition,
                TAG);
        return selectedPosition;
    }

    @Override
    public List<TreasureBoxAdapter.ItemViewHolder> getFirstVisibleItems() {
        return firstVisibleItems;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With no items, -1 is returned as the view type; otherwise the default type is used.
        if (items.size() <= 0) {
            return -1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getMaxAnimItemCount() {
        // Cap on the number of attachments that run an enter animation.
        return 3;
    }

    @Override
    public int getTranslationX() {
        return translationX;
    }

    @Override
    public List<View> getVisibleItems() {
        return visibleItems;
    }

    /**
     * clear current selected item, set position to default 0.
     */
    public void clearSelectedItem() {
        Log.debug(TAG, "clearSelectedItem");
        selectedValue = null;
        selectedPosition = DEFAULT_POSITION;
        this.notifyDataSetChanged();
    }

    /**
     * Undoes the two registrations made in the constructor.
     */
    public void unregister() {
        if (bus != null) {
            bus.unregister(this);
        }

        functionEnvironment.getUiService().removeUiTypeCallback(uiTypeCallback);
    }

    /**
     * Get the default value or got selected value.
     *
     * @return the default value.
     */
    public String getValue() {
        return selectedValue == null ? defaultValue : selectedValue;
    }

    /**
     * Get selected value.
     *
     * @return selected value, if no value selected, return null.
     */
    public String getSelectedValue() {
        return selectedValue;
    }

    /**
     * load items.
     *
     * @param options options.
     */
    public void loadItems(CopyOnWriteArrayList<OptionData> options) {
        // Only the first non-null call is accepted; later calls, even with other options, are
        // ignored.
        if (!itemsLoaded && options != null) {
            addOptions(options);
            itemsLoaded = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the option values for the next refreshOptions call.
     *
     * @param values the option values, in display order.
     */
    public void setOptions(List<String> values) {
        pendingOptionValues = values;
    }

    /**
     * Loads the values given to setOptions as items; each value is also its option's name.
     */
    public void refreshOptions() {
        // Without a prior setOptions this does nothing; once items are loaded, loadItems ignores
        // the new list.
        if (pendingOptionValues == null) {
            return;
        }
        CopyOnWriteArrayList<OptionData> options = new CopyOnWriteArrayList<>();
        for (String value : pendingOptionValues) {
            options.add(new OptionData(null, value, value, null));
        }
        loadItems(options);
    }

    /**
     * Marks the bound item at selectedPosition as selected and every other bound item as not
     * selected, before the new value is applied.
     */
    void updateSelectedOption() {
        for (Object holder : attachedHolders) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // A holder that is no longer bound reports RecyclerView.NO_POSITION (-1), which never
            // equals selectedPosition, so it is marked not selected.
            viewHolder.effectItem.setSelected(viewHolder.getAdapterPosition() == selectedPosition);
        }
    }

    public void resetAttachedCount() {
        attachedCount = 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // The bound position indexes items directly, so items must not change without a notify
        // call.
        OptionData option = (OptionData) items.get(position);
        if (option == null) {
            IntLog.debugInt("option is null, position = ", position, TAG);
            return;
        }

        if (context != null && getItemCount() >= 1) {
            Resources resources = context.getResources();
            if (resources != null) {
                DisplayMetrics metrics = resources.getDisplayMetrics();
            }
        }

        String title = option.getName();
        holder.titleView.setText(title);
        // Only the rotated layout adjusts the title's text size for the aging setting.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            SuitableAgingUtil.setScrollBarTextSize(holder.titleView, functionEnvironment.getContext());
        }
        SuitableAgingUtil.showLargeAtLongPress(
                new SuitableAgingInfo(functionEnvironment.getContext(), holder.effectItem, null, title, null));
        holder.effectItem.setContentDescription(title);
        Drawable iconDrawable = option.getIcon();
        // The rotated layout uses the icon as given, and other layouts draw only bitmap icons,
        // scaled by 2.2; other drawable types are not set there.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            holder.effectItem.setImageDrawable(iconDrawable);
        } else if (iconDrawable instanceof BitmapDrawable) {
            Bitmap scaleBitmap = BitmapUtil.scaleBitmap(((BitmapDrawable) iconDrawable).getBitmap(), 2.2F);
            BitmapDrawable drawable = new BitmapDrawable(scaleBitmap);
            holder.effectItem.setImageDrawable(drawable);
        }
        String value = option.getValue();
        // Remembers the latest title view for this value, replacing any earlier one.
        this.titleViews.put(value, holder.titleView);

        // The unselected icon background is drawn only in the rotated and Bali layouts.
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isBaliProduct()) {
            FeatureViewUtil.setImageDrawableFromTheme(R.drawable.effect_option_no_select_icon_bg, holder.iconView);
            this.iconViews.put(value, holder.iconView);
        }
        // An item shows as selected if it matches the in-memory selection.
        // The last such bound position becomes selectedPosition.
        if (title != null && value.equals(selectedValue)) {
            TextView textView = holder.titleView;
            ColorStateList colorList = selectedTextColor;
            if (textView != null) {
                textView.setTextColor(colorList);
                textView.getPaint().setFakeBoldText(true);
            }
            holder.effectItem.setSelected(true);
            FeatureViewUtil.setImageDrawableFromTheme(R.drawable.effect_option_select_icon_bg, holder.checkIcon);
            // Accessibility focus is given once, to the first selected item bound after
            // requestFocus.
            if (needFocus) {
                AccessibilityUtil.obtainFocusActivelyWithoutRequest(holder.effectItem);
                needFocus = false;
            }
            this.selectedPosition = position;
        } else {
            TextView textView = holder.titleView;
            if (textView != null) {
                textView.setTextColor(Color.WHITE);
                textView.getPaint().setFakeBoldText(false);
            }
            holder.effectItem.setSelected(false);
            holder.checkIcon.setImageDrawable(null);
        }
        // Each bound holder is recorded once here, so rotation and show() can reach the bound holders.
        if (!attachedHolders.contains(holder)) {
            attachedHolders.add(holder);
        }


        if (LandscapeUtil.isMainViewRotate90Acw()) {
            layoutItemRotation(holder);
        }
        // Reapplied on each bind because a recycled holder may carry an older angle.
        holder.iconView.setRotation(currentOrientation);
        holder.effectItem.setOrientation(currentOrientation);
        // Sizes are set again at bind, when items is filled, whereas the holder may have been
        // created while items was empty.
        layoutItemSize(holder);
        applyBaliTextLayout(holder);

        // The item is registered with the manager under the filter type derived from the option
        // name and filterFlag.
        if (itemManager != null) {
            String type = FilterEffectUtil.getFilterValue(holder.effectItem.getContext(), option.getName(), filterFlag);
            itemManager.addEffectItem(holder.effectItem, type);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.debug(TAG, "onCreateViewHolder...");
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_rotate_scroll_bar_item,
                parent, false);
        ItemViewHolder holder = new ItemViewHolder(itemView);
        //initial layout itemSize
        layoutItemSize(holder);

        if (!LandscapeUtil.isMainViewRotate90Acw()) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            int size = items.size();
            int itemWidth;
            // With no items the width is 0, which also avoids dividing by zero.
            if (size == 0) {
                itemWidth = 0;
            } else {
                int startPadding = AppUtil.getDimensionPixelSize(R.dimen.effect_scrollbar_padding);
                int endPadding = AppUtil.getDimensionPixelSize(R.dimen.effect_scrollbar_padding_end) + startPadding;
                int paddingwidth = AppUtil.getDimensionPixelSize(R.dimen.effect_option_scroll_bar_item_space)
                        + endPadding;
                int margin = AppUtil.getDimensionPixelSize(R.dimen.effect_option_scroll_bar_item_margin);
                // Same even split of the screen width as in layoutItemSize, applied here to the
                // whole item view.
                itemWidth = (AppUtil.getScreenWidth() - 2 * paddingwidth - margin * (items.size() - 1)) / size;
            }
            layoutParams.width = itemWidth;
            itemView.setLayoutParams(layoutParams);
        }
        holder.titleView.setVisibility(View.VISIBLE);
        // Each holder gets its own click listener, built from this adapter and that holder.
        holder.effectItem.setOnClickListener(new XmageRotateClickListener(this, holder));
        return holder;
    }

    @Subscribe(sticky = false)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // The helper is created on the first orientation event, and its callback is tied to this
        // adapter.
        if (rotateHelper == null) {
            rotateHelper = new RotateHelper(new RotationCallback(this));
        }
        int degree = event.getOrientationChanged();
        // The degree and the event go to a main-thread task, since the view work must run on the
        // main thread.
        HandlerThreadUtil.runOnMainThread(new OrientationChangeTask(this, degree, event, 0));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        super.onViewAttachedToWindow(viewHolder);
        // Only the first min(count, 3) attachments animate until resetAttachedCount: with 5 items
        // the first three do, and with 2 items both do.
        if (attachedCount < Math.min(getItemCount(), getMaxAnimItemCount())) {
            ++attachedCount;
            if (fromBox) {
                // With no box items there is nothing to swap with; the attachment still counts
                // toward the cap.
                if (firstVisibleItems == null || firstVisibleItems.size() == 0) {
                    Log.error(TAG, "firstVisibleItems is null or size is zero, return.");
                    return;
                }
                // Position 0 swaps in from the box entry of the XMAGE filter feature, and later
                // positions run a staggered enter animation with a 70 ms step.
                if (viewHolder.getAdapterPosition() == 0) {
                    TreasureBoxAnimator.animateItemSwap(viewHolder,
                            TreasureBoxAnimator.findViewByFeatureId(firstVisibleItems,
                                    FeatureId.FILTER_EFFECT_XMAGE_BOX),
                            translationX);
                } else {
                    TreasureBoxAnimator.startItemEnterAnimation(viewHolder, viewHolder.getAdapterPosition(),
                            items.size(), true, 70L);
                }
            } else {
                // Outside the box flow, every counted attachment slides in offset by translationX.
                animator.animateItemIn(viewHolder, viewHolder.getAdapterPosition(), translationX);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        super.onViewDetachedFromWindow(viewHolder);
        visibleItems.remove(viewHolder.itemView);
    }

    public void setItemManager(EffectItemManager manager) {
        itemManager = manager;
    }

    /**
     * Re focus the selected item.
     */
    public void show() {
        // Acts only while screen-reader mode is on.
        if (!AppUtil.isInScreenReadMode()) {
            return;
        }
        if (attachedHolders.size() < selectedPosition) {
            return;
        }

        // Focus is requested for each bound holder whose item is selected.
        for (Object viewHolder : attachedHolders) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            if (itemViewHolder.effectItem != null && itemViewHolder.effectItem.isSelected()) {
                AccessibilityUtil.obtainFocusActively(itemViewHolder.effectItem);
            }
        }
    }

    /**
     * request focus.
     */
    public void requestFocus() {
        needFocus = true;
    }

    @Override
    public void setFirstItemX(int firstItemX) {
    }

    @Override
    public void setFirstVisibleItems(List<TreasureBoxAdapter.ItemViewHolder> firstVisibleItems) {
        this.firstVisibleItems = firstVisibleItems;
    }

    @Override
    public void setIsFromBox(boolean isFromBox) {
        fromBox = isFromBox;
    }

    public void setOnScrollBarChangedListener(OnScrollBarChangedListener listener) {
        this.scrollBarListener = listener;
    }

    public void setRefreshAnotherListener(RefreshAnotherListener listener) {
        refreshAnotherListener = listener;
    }

    public void setAnotherScrollBarListener(OnScrollBarChangedListener listener) {
        this.anotherScrollBarListener = listener;
    }

    @Override
    public void setTranslationX(int translationX) {
        this.translationX = translationX;
    }

    /**
     * Reload the persisted value and notify the listener.
     */
    public void refreshSelectedValue() {
        // Does nothing before items are loaded.
        if (CollectionUtil.isEmptyCollection(items)) {
            return;
        }

        // The value is reloaded without finding its index or rebinding; selectedPosition is
        // updated when the matching item is next bound.
        selectedValue = persister.read();
        if (scrollBarListener != null) {
            // False marks this as a reload, unlike the true that setValue sends.
            scrollBarListener.onScrollBarValueChanged(selectedValue, false);
        }
    }

    public void showAllItems() {
        for (Object holder : attachedHolders) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Calls show on every recorded holder, including any that are off screen.
            viewHolder.effectItem.show();
        }
    }

    /**
     * Selects an option by value; isRegister decides whether the value is also persisted.
     */
    public void setValue(String value, boolean isRegister) {
        LogHelper.debugLog("setValue = ", value, TAG);
        if (value == null) {
            Log.debug(TAG, "setValue value is null, return.");
            return;
        }
        // The other bar is refreshed before this selection changes.
        if (refreshAnotherListener != null) {
            refreshAnotherListener.onRefreshAnother();
        }
        selectedValue = value;
        if (isRegister) {
            persister.persist(value);
        }
        // The index is found by value in the current item order, so it stays correct after an
        // order reversal.
        selectedPosition = getSelectItemPosition(items);
        notifyDataSetChanged();
        // Both listeners get the same value, with true marking a change made by the user or by
        // code through this method.
        if (scrollBarListener != null) {
            scrollBarListener.onScrollBarValueChanged(value, true);
        }
        if (anotherScrollBarListener != null) {
            anotherScrollBarListener.onScrollBarValueChanged(value, true);
        }
    }

    /**
     * Callback that setValue runs before it applies a new value.
     */
    public interface RefreshAnotherListener {
        public void onRefreshAnother();
    }

    /**
     * Inner class because its constructor reads the adapter's items to size the views.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        private EffectViewItem effectItem;
        private ImageView iconView;
        private ImageView checkIcon;
        private TextView titleView;
        private RelativeLayout container;

        public ItemViewHolder(View holderView) {
            super(holderView);
            if (holderView == null) {
                Log.error(TAG, "itemView is null");
                return;
            }
            // The title view comes from one of two IDs in the item layout, depending on the
            // product and rotation.
            titleView = holderView.findViewById(ProductTypeUtil.isBaliProduct() || LandscapeUtil.isMainViewRotate90Acw()
                    ? R.id.effect_scrollbar_title_bali : R.id.effect_scrollbar_title);
            effectItem = holderView.findViewById(R.id.effect_scrollbar_image);
            iconView = holderView.findViewById(R.id.effect_scrollbar_icon_view);
            checkIcon = holderView.findViewById(R.id.effect_scrollbar_image_check_icon);
            container = holderView.findViewById(R.id.effect_scrollbar_container);

            // The title turns at creation only for sticker orientations 0 and 180.
            int stickerOrientation = StickerOrientationController.getStickerOrientation();
            if ((stickerOrientation == 0) || (stickerOrientation == 180)) {
                titleView.setRotation(stickerOrientation);
            }

            if (ProductTypeUtil.isBaliProduct()) {
                // Bali titles are cut with an end ellipsis and sit at the bottom.
                titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                titleView.setGravity(Gravity.BOTTOM);
            }

            // the name is announced through the effect item's content description
            titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            if (!LandscapeUtil.isMainViewRotate90Acw()) {
                int size = items.size();
                // Widths are left as in the layout when no items are loaded yet, which avoids
                // dividing by zero.
                if (size == 0) {
                    return;
                }
                int startPadding = AppUtil.getDimensionPixelSize(R.dimen.effect_scrollbar_padding);
                int endPadding = AppUtil.getDimensionPixelSize(R.dimen.effect_scrollbar_padding_end) + startPadding;
                int paddingwidth = AppUtil.getDimensionPixelSize(R.dimen.effect_option_scroll_bar_item_space)
                        + endPadding;
                int margin = AppUtil.getDimensionPixelSize(R.dimen.effect_option_scroll_bar_item_margin);
                // Same even split of the screen width as in onCreateViewHolder, applied to the
                // image, icon and check icon.
                int itemWidth = (AppUtil.getScreenWidth() - 2 * paddingwidth - margin * (size - 1)) / size;

                ViewGroup.LayoutParams effectParams = effectItem.getLayoutParams();
                effectParams.width = itemWidth;
                effectItem.setLayoutParams(effectParams);

                ViewGroup.LayoutParams iconparams = iconView.getLayoutParams();
                iconparams.width = itemWidth;
                iconView.setLayoutParams(iconparams);

                ViewGroup.LayoutParams checkparams = checkIcon.getLayoutParams();
                checkparams.width = itemWidth;
                checkIcon.setLayoutParams(checkparams);
            }
        }
    }
}
