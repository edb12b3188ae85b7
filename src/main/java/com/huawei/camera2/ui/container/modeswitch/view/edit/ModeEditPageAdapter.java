/*
 * Backs a mode-editing grid in a RecyclerView. It holds a list of ModeInfo items, binds each one
 * to a ModeItemHolder, and reorders, adds and removes entries as a drag helper reports them. Each
 * data change follows the same order: edit modeItems, call adjustPosition, tell
 * onItemModifiedListener, then notify the RecyclerView. While a drag is in progress, the adapter
 * moves the cached child views in childViews with animations instead of rebinding them. The
 * fixed-mode page slides views sideways by pixel offsets, while the other page uses
 * TranslateAnimations sized relative to each view. Call attachDragHelper before moving, adding or
 * removing items, because those paths use itemDragHelper.
 */
package com.huawei.camera2.ui.container.modeswitch.view.edit;

import app.mode22.TypefaceUtil;

import app.camera.halffold.LogUtil;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera.R;
import com.huawei.camera.controller.AnimatorUpdateDispatcher;
import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.ZoomAnimatorListener;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.ItemData;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.LinearItemDragHelper;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.ModeCustomUtils;
import com.huawei.camera2.ui.container.modeswitch.view.viewpage.newhelper.CustGridLayoutManager;
import com.huawei.camera2.ui.element.ModeItemTouchHelperCallbackBase;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2.utils.ViewUtil;

import app.shortcut.AltProductUtil;

import mivovia.material.RunnableDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.anim.AnimationInterpolator;

/**
 * Implements ItemTouchHelperAdapter, so a touch helper can reorder items directly through
 * onItemMove, besides the page-aware paths moveDataItem, addDataItem and removeDataItem.
 */
public class ModeEditPageAdapter extends RecyclerView.Adapter implements ModeItemTouchHelperCallbackBase.ItemTouchHelperAdapter
{
    /**
     * Key under which onBindViewHolder stores each holder on its own item view, so code holding
     * only the view can get back to the holder.
     */
    public static final int VIEW_HOLDER_TAG = -121;

    // 图片的透明度
    private static final double IMAGE_ALPHA_OF_DARK = 0.2;

    /**
     * Background alpha for fixed-page items whose isCanChangeRecycler is true; items where it is
     * false get IMAGE_ALPHA_OF_DARK, and their text gets TEXTVIEW_ALPHA_OF_DARK.
     */
    private static final double IMAGE_ALPHA_OF_NORMAL = 0.4;

    // 文字的透明度
    private static final double TEXTVIEW_ALPHA_OF_DARK = 0.5;

    /**
     * Vertical gap in pixels that translateView uses instead of the item gap width, only in the
     * inward-fold case with PHONE or ALT_MULTI_WINDOW ui types.
     */
    private static final int ALT_PHONE_MARGIN_VERTICAL = AppUtil.dpToPixel(2);

    private static final String TAG = "ModeEditPageAdapter";

    /**
     * Tag key for a view's accumulated drag offset. The value's type depends on the page.
     * Non-fixed pages store a float[]{x, y} measured in multiples of the view's own size (see
     * addViewToHolder and translateView). The fixed page stores a single Float of pixels (see
     * addChildViewToMap and translateViewForFixed).
     */
    private static final int TAG_KEY = R.id.translateY;

    /**
     * Tag key for a fixed-page view's on-screen x position, captured at bind time and shifted by
     * every pixel step translateViewForFixed applies.
     */
    private static final int TAG_KEY_X_POSITION = R.id.x_position;

    /**
     * Duration of the fade-in on the slot a dragged item leaves empty (showEmptyBackground).
     */
    private static final long OCCUPY_ITEM_DURATION = 150L;

    /**
     * Duration of each one-slot slide of a neighbour during a drag, on both page kinds.
     */
    private static final long ITEM_MOVE_DURATION = 250L;

    /**
     * Duration of the whole-grid vertical shift in wholeItemMoveAnimation; the data update is
     * posted after the same delay, so it lands when the shift ends.
     */
    private static final long WHOLE_ITEM_MOVE_DURATION = 300L;

    private static final int OFFSET_MARGIN = 3;

    /**
     * Length of the array getLocationOnScreen fills: x at index 0, y at index 1.
     */
    private static final int POSITION_NUM = 2;

    /**
     * Left and right margin in dp for the mode name when the orientation is 90 or 270 degrees;
     * TEXT_ROTATE_MARGIN_ALT replaces it for ALT_FOLD.
     */
    private static final int TEXT_ROTATE_MARGIN = 8;

    private static final int TEXT_ROTATE_MARGIN_ALT = 13;

    /**
     * When true, moveDataItem always does a full rebind instead of animating the neighbours.
     */
    private boolean isLongClickEnter = false;

    protected final Context context;

    /**
     * When true, onCreateViewHolder makes each item a square a quarter of the screen width wide.
     */
    protected boolean isGroupPage = false;

    /**
     * Set while wholeItemMoveAnimation runs and cleared in notifyAfterMoveAnimation. While it is
     * set, moveDataItem drops moves, and a second whole-grid animation is skipped so its data
     * change applies at once.
     */
    private boolean isDoItemMoveAnimation = false;

    /**
     * Backing list. Adapter positions are turned into indices here by countRealPosition.
     * updateShownModes replaces the instance.
     */
    protected List<ModeInfo> modeItems = new ArrayList<>(10);

    // 用来回调的
    protected OnItemGestureListener onItemGestureListener;

    /**
     * Called when the delete button is tapped on an item that is not removable but has group
     * editing enabled.
     */
    protected OnItemEnterListener onItemEnterListener;

    /**
     * Gets the list as it now stands after each reorder, addition or removal.
     */
    protected OnItemModifiedListener onItemModifiedListener;

    private LinearItemDragHelper itemDragHelper;

    /**
     * Stays null until setUiType is called. It picks the item layouts, the margins, and whether
     * positions are remapped at all.
     */
    private UiType uiType = null;

    private boolean isFixModePage = false;

    /**
     * RecyclerView most recently attached; read for its scroll state and its layout manager's page
     * index.
     */
    private RecyclerView currentRecyclerView;

    /**
     * Cache from slot index to the view shown in that slot. The drag handlers swap entries around
     * so each key always points at the view now in that slot. The adapter's data observer clears
     * the cache on every full data-set change.
     */
    private Map<Integer, View> childViews = new HashMap<>();

    /**
     * Main-thread handler that posts the end of the whole-grid move after its animation time.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Item views whose delete button is showing, kept so setDeleteOrientation can reposition those
     * buttons after a rotation. Any holder detaching empties the whole list.
     */
    private List<View> allDeleteAbleViews = new CopyOnWriteArrayList<>();

    public ModeEditPageAdapter(Context context)
    {
        this.context = context;
        // onChanged fires for notifyDataSetChanged, after which every cached view may be stale.
        // Clearing the map lets binding and the next global layout (via initChildViews) rebuild
        // it.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onChanged()
            {
                if (childViews != null)
                {
                    childViews.clear();
                }
            }
        });
    }

    /**
     * Static entry point that makes the given adapter run a full notifyDataSetChanged.
     */
    public static void notifyDataSetChangedForPage(ModeEditPageAdapter adapter)
    {
        adapter.doNotifyDataSetChanged();
    }

    /**
     * Static bridge so an animator listener can drive a view's translationX; values that are not
     * Float are ignored.
     */
    public static void updateTranslationXFromAnimator(View view, ValueAnimator valueAnimator)
    {
        applyTranslationX(view, valueAnimator);
    }

    /**
     * Static bridge for alpha updates; the animator must produce Float values, because applyAlpha
     * casts them without checking.
     */
    public static void updateAlphaFromAnimator(View view, ValueAnimator valueAnimator)
    {
        applyAlpha(view, valueAnimator);
    }

    /**
     * Fixed page only. Resets the bound view to zero translation, stores 0f as its pixel offset,
     * records its current screen x, and clears any leftover animation. It then caches the view
     * under its real position, so the next drag starts from a known state.
     */
    private void addChildViewToMap(RecyclerView.ViewHolder holder, int position)
    {
        if (isFixModePage)
        {
            int[] positionArray = new int[POSITION_NUM];
            View itemview = holder.itemView;
            if (itemview == null)
            {
                return;
            }
            itemview.setTranslationX(0);
            itemview.setTag(TAG_KEY, 0f);
            itemview.getLocationOnScreen(positionArray);
            itemview.setTag(TAG_KEY_X_POSITION, positionArray[0]);
            itemview.clearAnimation();
            childViews.put(countRealPosition(position), itemview);
        }
    }

    /**
     * Seeds the offset pair with {0, 0}, because translateView adds each move to whatever offset
     * is already stored.
     */
    private void addViewToHolder(List<View> allHolders, View view)
    {
        if (view == null || allHolders == null)
        {
            Log.info(TAG, "view == null");
            return;
        }
        view.setTag(TAG_KEY, new float[] {0f, 0f});
        view.clearAnimation();
        allHolders.add(view);
    }

    // 获取当前页对应的真实位置
    private int countRealPosition(int position)
    {
        if (ActivityUtil.isPadOrFull(uiType))
        {
            return position;
        }
        return ModeCustomUtils.countRealPosition(position, modeItems.size(), isFixModePage);
    }

    /**
     * Makes every item visible first, so no entry stays hidden from an earlier drag. It then
     * removes the entry and lets adjustPosition reorder the rest. The listener receives the
     * removed item and the remaining list. The final full notify also clears childViews through
     * the data observer. removedPos must be a valid index; the only caller checks this.
     */
    private void deleteItem(int removedPos)
    {
        for (ModeInfo info : modeItems)
        {
            info.setVisibility(View.VISIBLE);
        }
        ModeInfo info = modeItems.remove(removedPos);
        adjustPosition();
        if (onItemModifiedListener != null)
        {
            onItemModifiedListener.onItemsRemoved(info, modeItems);
        }
        notifyItemRemoved(removedPos);
        notifyDataSetChanged();
    }

    /**
     * Walks every adapter position of a CustGridLayoutManager and keeps only the views currently
     * laid out, since findViewByPosition returns null for the rest; other layout managers give an
     * empty list.
     */
    private List<View> getAllChildViews(RecyclerView recyclerView)
    {
        List<View> views = new ArrayList<>();
        if (recyclerView == null)
        {
            return views;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof CustGridLayoutManager)
        {
            CustGridLayoutManager gridLayoutManager = (CustGridLayoutManager) manager;
            for (int i = 0; i < gridLayoutManager.getItemCount(); ++i)
            {
                View view = gridLayoutManager.findViewByPosition(i);
                if (view != null)
                {
                    views.add(view);
                }
            }
            Log.info(TAG, "layoutManager getItemCount = " + gridLayoutManager.getItemCount());
        }
        return views;
    }

    /**
     * Gives 0 when there is no RecyclerView or its manager is not a CustGridLayoutManager.
     */
    private int getLayoutManagerPageIndex(RecyclerView recyclerView)
    {
        if (recyclerView == null)
        {
            return 0;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int pageIndex = 0;
        if (manager instanceof CustGridLayoutManager)
        {
            pageIndex = ((CustGridLayoutManager) manager).getPageIndex();
        }
        return pageIndex;
    }

    /**
     * translateView divides pixel gaps by this height to express a one-row step as a fraction of
     * the view's own height.
     */
    private int getTranslateViewHeight()
    {
        return AppUtil.getDimensionPixelSize(AltProductUtil.isAltaFolded()
                ?  R.dimen.mode_mask_icon_height_alt : R.dimen.mode_mask_icon_height);
    }

    /**
     * Gap in pixels between neighbouring items that one slot of movement must cover besides the
     * item itself.
     */
    private int getTranslateViewItemOffsetWidth()
    {
        return AppUtil.getDimensionPixelSize(AltProductUtil.isAltaFolded()
                ? R.dimen.mode_spacing_height : R.dimen.mode_item_gap_width);
    }

    /**
     * translateView divides by this width to turn a one-column step into a fraction of the view's
     * own width.
     */
    private int getTranslateViewWidth()
    {
        return AppUtil.getDimensionPixelSize(AltProductUtil.isAltaFolded()
                ? R.dimen.mode_mask_icon_width_alt : R.dimen.mode_mask_icon_width);
    }

    /**
     * Applies the item's visual state during binding. On the fixed page the holder is kept out of
     * recycling; items with isCanChangeRecycler false get dimmed, and items that cannot move are
     * hidden. On the other page, an INVISIBLE ModeInfo (the dragged entry) shows its mask instead
     * of its frame, and items that cannot move are hidden entirely. Both branches then set the
     * name margins for the current orientation.
     */
    private void handleModeCustomItem(ModeItemHolder holder, ModeInfo info)
    {
        if (isFixModePage)
        {
            holder.setIsRecyclable(false);
            View iconView = holder.parentView.findViewById(R.id.custom_mode_item_bg);
            TextView textView = holder.parentView.findViewById(R.id.mode_name);
            if (!info.isCanChangeRecycler())
            {
                if (iconView != null)
                {
                    ViewUtil.setBackGroundAlpha(iconView, (float) IMAGE_ALPHA_OF_DARK);
                }
                if (textView != null)
                {
                    textView.setAlpha((float) TEXTVIEW_ALPHA_OF_DARK);
                }
            }
            else
            {
                if (iconView != null)
                {
                    ViewUtil.setBackGroundAlpha(iconView, (float) IMAGE_ALPHA_OF_NORMAL);
                }
                if (textView != null)
                {
                    textView.setAlpha(1.0f);
                }
            }
            // Item visibility follows the ModeInfo visibility, which the drag paths set to
            // INVISIBLE for the entry being dragged.
            holder.itemView.setVisibility(info.getVisibility());
            if (!info.isCanMove())
            {
                holder.parentView.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if (info.getVisibility() == View.INVISIBLE)
            {
                holder.parentView.findViewById(R.id.itemframe).setAlpha(0.0f);
                holder.parentView.findViewById(R.id.mode_item_mask).setAlpha(1.0f);
            }
            else
            {
                holder.parentView.findViewById(R.id.itemframe).setAlpha(1.0f);
                holder.parentView.findViewById(R.id.mode_item_mask).setAlpha(0.0f);
            }
            if (info.isCanMove())
            {
                holder.itemView.setVisibility(View.VISIBLE);
            }
            else
            {
                if (holder.parentView.findViewById(R.id.itemframe) != null)
                {
                    holder.parentView.findViewById(R.id.itemframe).setAlpha(0.0f);
                }
                holder.parentView.setVisibility(View.INVISIBLE);
                holder.itemView.setVisibility(View.INVISIBLE);
            }
        }
        setMarginForViewWhileLongClick(holder);
    }

    private void initChildViews(@NonNull final RecyclerView recyclerView)
    {
        if (recyclerView.getLayoutManager() instanceof CustGridLayoutManager)
        {
            CustGridLayoutManager gridLayoutManager = (CustGridLayoutManager) recyclerView.getLayoutManager();
            // On the second page of a multi-page grid, adapter positions start one page's item
            // count in, so the lookup is offset by that much. For example, with 12 items per page,
            // it scans positions 12 onward.
            initOriginView(gridLayoutManager, gridLayoutManager.getPageIndex() == 1 && isMultiPage() ? ModeCustomUtils.getPageItemNum() : 0);
            Log.info(TAG, "layoutManager getChildCount = " + gridLayoutManager.getChildCount());
        }
    }

    /**
     * Collects the laid-out views for positions offset to offset+childCount-1, dropping any
     * missing ones. It then keys them by countRealPosition of their index in the collected list,
     * not by their adapter position.
     */
    private void initOriginView(LinearLayoutManager gridLayoutManager, int pageOffset)
    {
        List<View> uiViews = new ArrayList<>();
        for (int i = pageOffset; i < pageOffset + gridLayoutManager.getChildCount(); ++i)
        {
            addViewToHolder(uiViews, gridLayoutManager.findViewByPosition(i));
        }
        for (int i = 0; i < uiViews.size(); ++i)
        {
            childViews.put(countRealPosition(i), uiViews.get(i));
        }
    }

    /**
     * Asks for a full rebind instead of animating neighbours when the move crossed a page, when
     * editing began by long click, or when either item involved cannot move. Only a same-page move
     * of movable items, entered another way, is animated.
     */
    private boolean isNeedNotifyData(boolean overPage, boolean isAllMovableMode)
    {
        if (overPage)
        {
            return true;
        }

        if (isLongClickEnter)
        {
            return true;
        }

        if (!isAllMovableMode)
        {
            return true;
        }
        return false;
    }

    private void doNotifyDataSetChanged()
    {
        notifyDataSetChanged();
    }

    private static void applyAlpha(View view, ValueAnimator valueAnimator)
    {
        view.setAlpha((float) valueAnimator.getAnimatedValue());
    }

    /**
     * Only Float values are applied; any other animated value leaves the view's translation
     * untouched.
     */
    private static void applyTranslationX(View view, ValueAnimator valueAnimator)
    {
        Object value = valueAnimator.getAnimatedValue();
        if (value instanceof Float)
        {
            view.setTranslationX((Float) value);
        }
    }

    /**
     * Callers pass the adapter position, which goes to the listener as the new position after
     * adjustPosition has run.
     */
    private void notifyAfterAddItem(int adjustPos)
    {
        Log.info(TAG, "notifyAfterAddItem isFixRecy " + isFixModePage);
        adjustPosition();
        if (onItemModifiedListener != null)
        {
            onItemModifiedListener.onItemsMoved(modeItems, adjustPos);
        }
        notifyDataSetChanged();
    }

    private void notifyAfterMoveAnimation(int adjustPos, boolean addItem)
    {
        // Cleared first, so moves are accepted again even if the notify below triggers further
        // callbacks.
        isDoItemMoveAnimation = false;
        if (addItem)
        {
            notifyAfterAddItem(adjustPos);

            // Next add slot is the last row index plus all full pages before the last one. For
            // example, with 4 rows, 2 pages and 12 items per page: 3 + 1 * 12 = 15.
            int nextItemAddPosition = (ModeCustomUtils.getRows() - 1) + (ModeCustomUtils.getTotalPageNum(ModeEditPageAdapter.this) - 1) * ModeCustomUtils.getPageItemNum();
            itemDragHelper.updateLastPosInfo(1, nextItemAddPosition);
        }
        else
        {
            notifyAfterRemoveItem(adjustPos);
        }
    }

    /**
     * Same sequence as notifyAfterAddItem, plus onItemsDeleted so the listener can react to the
     * removal itself.
     */
    private void notifyAfterRemoveItem(int adjustPos)
    {
        Log.info(TAG, "notifyAfterRemoveItem isFixRecy " + isFixModePage);
        adjustPosition();
        if (onItemModifiedListener != null)
        {
            onItemModifiedListener.onItemsMoved(modeItems, adjustPos);
            onItemModifiedListener.onItemsDeleted();
        }
        notifyDataSetChanged();
    }

    /**
     * Animates a drag step on the non-fixed page. Both positions are reduced to in-page slots; for
     * example, with 12 per page, real 14 becomes slot 2. The dragged view becomes a placeholder
     * and jumps to the target at once. Every view between the two slots then slides one slot
     * toward the vacated place, and the map entries are shifted to match.
     */
    private void onDragPositionChange(int from, int to)
    {
        int fromPosition = countRealPosition(from);
        int toPosition = countRealPosition(to);
        int pageStartPosition = ModeCustomUtils.getPageItemNum();
        fromPosition = fromPosition % pageStartPosition;
        toPosition = toPosition % pageStartPosition;
        Log.info(TAG, "onDragPositionChange from  to " + fromPosition + "  " + toPosition);

        fromPosition = fromPosition % ModeCustomUtils.getPageItemNum();
        toPosition = toPosition % ModeCustomUtils.getPageItemNum();
        View fromView =  childViews.get(fromPosition);

        if (fromView == null || !itemDragHelper.isDrag())
        {
            return;
        }

        showItemPlaceHolder(fromView);
        translateView(fromPosition, toPosition, true);
        int startPos = toPosition;

        // Example from 5 to 2: the views in slots 2, 3 and 4 slide to 3, 4 and 5. The map copies 4
        // to 5, 3 to 4 and 2 to 3, and slot 2 then gets the dragged view.
        if (fromPosition > toPosition)
        {
            while (startPos < fromPosition)
            {
                translateView(startPos, startPos + 1, false);
                ++startPos;
            }

            // Copies from the highest index down, so each entry is read before it is overwritten.
            for (int i = fromPosition - 1; i >= toPosition; --i)
            {
                childViews.put(i + 1, childViews.get(i));
            }
        }
        else
        {
            while (startPos > fromPosition)
            {
                translateView(startPos, startPos - 1, false);
                --startPos;
            }

            // Copies upward for the same reason when the drag moves toward higher slots.
            for (int i = fromPosition + 1; i <= toPosition; ++i)
            {
                childViews.put(i - 1, childViews.get(i));
            }
        }
        childViews.put(toPosition, fromView);
    }

    /**
     * Fixed-page version of the drag step. Positions are used as given, without remapping. The
     * dragged view is made invisible instead of showing a placeholder, and the neighbours slide
     * sideways by pixel offsets. The map is shifted in the same order as onDragPositionChange.
     */
    private void onDragPositionChangeForFixed(int from, int to)
    {
        Log.info(TAG, "from " + from + " to " + to);
        View dragView = childViews.get(from);
        if (dragView == null || !itemDragHelper.isDrag())
        {
            return;
        }
        dragView.setVisibility(View.INVISIBLE);
        int startPos = to;
        if (from > to)
        {
            while (startPos < from)
            {
                translateViewForFixed(startPos, startPos + 1);
                ++startPos;
            }

            for (int i = from - 1; i >= to; --i)
            {
                childViews.put(i + 1, childViews.get(i));
            }
        }
        else
        {
            while (startPos > from)
            {
                translateViewForFixed(startPos, startPos - 1);
                --startPos;
            }

            for (int i = from + 1; i <= to; ++i)
            {
                childViews.put(i - 1, childViews.get(i));
            }
        }

        childViews.put(to, dragView);
    }

    // 去掉重复的数据
    private List<ModeInfo> removeDuplicate(List<ModeInfo> items)
    {
        Set<ModeInfo> modeInfoSet = new LinkedHashSet<>(items.size());
        modeInfoSet.addAll(items);
        items.clear();
        items.addAll(modeInfoSet);
        return items;
    }

    /**
     * Handles three cases in priority order. A group-edit item shows the settings icon. A
     * removable item shows the delete icon, placed for the current orientation and remembered for
     * later rotations. Any other item hides the button. On the fixed page the padding view becomes
     * GONE beside a delete button, and INVISIBLE (still taking space) when there is none.
     */
    private void setDeleteButtonParams(ModeItemHolder holder, ModeInfo info)
    {
        if (info.isGroupEditEnable() && holder.modeDeleteButton != null)
        {
            holder.modeDeleteButton.setImageResource(R.drawable.img_settings);
            holder.modeDeleteButton.setVisibility(View.VISIBLE);
        }
        else if (info.isRemovable() && holder.modeDeleteButton != null)
        {
            setMarginForView(RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(context)).getOrientationChanged(), holder.modeDeleteButton, holder.itemView);
            if (!allDeleteAbleViews.contains(holder.itemView))
            {
                allDeleteAbleViews.add(holder.itemView);
            }
            holder.modeDeleteButton.setImageResource(R.drawable.op_delete);
            holder.modeDeleteButton.setVisibility(View.VISIBLE);
            if (isFixModePage && holder.deletePaddingView != null)
            {
                holder.deletePaddingView.setVisibility(View.GONE);
            }
        }
        else
        {
            if (holder.modeDeleteButton != null)
            {
                holder.modeDeleteButton.setImageResource(0);
                holder.modeDeleteButton.setVisibility(View.GONE);
            }
            if (isFixModePage && holder.deletePaddingView != null)
            {
                holder.deletePaddingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only RelativeLayout parameters are changed; a view with any other kind of layout params is
     * left as it is.
     */
    private void setDeleteViewMargin(View deleteView, int left, int right, int top)
    {
        if (deleteView == null)
        {
            return;
        }
        ViewGroup.LayoutParams layoutParams = deleteView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            params.leftMargin = left;
            params.rightMargin = right;
            params.topMargin = top;
            deleteView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets symmetric left and right margins on the mode name and tells ViewUtil whether the text
     * is sideways (90 or 270 degrees), so hyphenation can be reset.
     */
    private void setItemTextMarginWhenRotate(View itemView, int margin, int degree)
    {
        if (itemView == null)
        {
            return;
        }
        TextView modeNameTextView = itemView.findViewById(R.id.mode_name);
        if (modeNameTextView == null)
        {
            return;
        }

        ViewGroup.LayoutParams layoutParams = modeNameTextView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            params.leftMargin = margin;
            params.rightMargin = margin;
            modeNameTextView.setLayoutParams(layoutParams);
        }
        ViewUtil.resetHyphenationIfNeed(modeNameTextView, context, degree % 180 != 0);
    }

    /**
     * Places the delete button for a given orientation. Upright (0 or 180 degrees) uses the base
     * margin on three sides. A rotated pad or full layout gives 0 left, minus the margin on the
     * right and three margins on top. A rotated ALT_FOLD uses twice the delete margin on each side
     * and a negative fold margin on top. Other rotated layouts use three margins on each side and
     * minus one margin on top.
     */
    private void setMarginForView(int degree, View view, View itemView)
    {
        if (view == null || itemView == null)
        {
            return;
        }
        int margin = AppUtil.getDimensionPixelSize(R.dimen.pg_mode_item_custom_delete_margin_alt);
        if (Objects.equals(degree % 180, 0))
        {
            setDeleteViewMargin(view, margin, margin, margin);
        }
        else if (ActivityUtil.isPadOrFull(uiType))
        {
            setDeleteViewMargin(view, 0, -margin, margin * 3);
        }
        else
        {
            int rightMargin;
            int topMargin;
            if (uiType == UiType.ALT_FOLD)
            {
                rightMargin = AppUtil.getDimensionPixelSize(R.dimen.pg_mode_item_custom_delete_margin) * 2;
                topMargin = -AppUtil.getDimensionPixelSize(R.dimen.pg_mode_item_custom_fold_delete_margin);
            }
            else
            {
                rightMargin = margin * 3;
                topMargin = -margin;
            }
            setDeleteViewMargin(view, rightMargin, rightMargin, topMargin);
        }
    }

    private void setMarginForViewWhileLongClick(ModeItemHolder holder)
    {
        // 没有显示删除按钮的样式,此处应该去设置下对应的title文本
        int curDegree = RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(context)).getOrientationChanged();
        if (Objects.equals(curDegree % 180, 0))
        {
            setItemTextMarginWhenRotate(holder.itemView, 0, curDegree);
        }
        else
        {
            int textRotateMargin = uiType == UiType.ALT_FOLD ? TEXT_ROTATE_MARGIN_ALT : TEXT_ROTATE_MARGIN;
            setItemTextMarginWhenRotate(holder.itemView, AppUtil.dpToPixel(textRotateMargin), curDegree);
        }
    }

    /**
     * Upright orientations clear the side margins; sideways ones use the TEXT_ROTATE_MARGIN dp
     * value, or the ALT_FOLD variant.
     */
    private void setMarginWhenOrientationChanged(View view, int degree)
    {
        if (Objects.equals(degree % 180, 0))
        {
            setItemTextMarginWhenRotate(view, 0, degree);
        }
        else
        {
            int textRotateMargin = uiType == UiType.ALT_FOLD ? TEXT_ROTATE_MARGIN_ALT : TEXT_ROTATE_MARGIN;
            setItemTextMarginWhenRotate(view, AppUtil.dpToPixel(textRotateMargin), degree);
        }
    }

    /**
     * For a full activity the width comes from the height dimension and the height from the width
     * dimension, matching the swapped item box that setViewParams builds.
     */
    private void setMoreMenuItemBgParams(ViewGroup viewGroup, boolean isFullActivity)
    {
        ImageView backGroundView = viewGroup.findViewById(R.id.custom_mode_item_bg);
        ViewGroup.LayoutParams layoutParams = backGroundView.getLayoutParams();
        int height;
        if (isFullActivity)
        {
            layoutParams.width = AppUtil.getDimensionPixelSize(R.dimen.mode_mask_icon_height);
            height = AppUtil.getDimensionPixelSize(R.dimen.mode_mask_icon_width);
        }
        else if (uiType == UiType.ALT_FOLD)
        {
            layoutParams.width = AppUtil.getDimensionPixelSize(R.dimen.mode_mask_icon_width_alt);
            height = AppUtil.getDimensionPixelSize(R.dimen.mode_mask_icon_height_alt);
        }
        else
        {
            layoutParams.width = AppUtil.getDimensionPixelSize(R.dimen.mode_mask_icon_width);
            height = AppUtil.getDimensionPixelSize(R.dimen.mode_mask_icon_height);
        }
        layoutParams.height = height;
        backGroundView.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the inflated item root and its icon for the current ui type. In the full layout the
     * icon box swaps width and height, so the icon's top margin grows by half their difference.
     * For example, a width dimension of 80 and a height dimension of 60 adds 10 to the default top
     * margin.
     */
    private void setViewParams(ViewGroup viewGroup)
    {
        if (viewGroup == null)
        {
            return;
        }

        boolean isFull = ActivityUtil.isPadOrFull(uiType);

        ViewGroup.LayoutParams layoutParams;
        if (isFull)
        {
            int width = AppUtil.getDimensionPixelSize(R.dimen.mode_mask_icon_height);
            int height = AppUtil.getDimensionPixelSize(R.dimen.mode_mask_icon_width);
            layoutParams = new ViewGroup.LayoutParams(width, height);
        }
        else
        {
            int width = getTranslateViewWidth();
            int height = getTranslateViewHeight();
            layoutParams = new ViewGroup.LayoutParams(width, height);
        }

        viewGroup.setLayoutParams(layoutParams);

        ImageView markIcon = viewGroup.findViewById(R.id.item_image);
        RelativeLayout.LayoutParams modeIconLayoutParams = new RelativeLayout.LayoutParams(markIcon.getLayoutParams());
        modeIconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        int topMargin;
        if (isFull)
        {
            int icon_default_margin = AppUtil.getDimensionPixelSize(R.dimen.mode_icon_top_margin);
            int mode_diff_of_width = ((AppUtil.getDimensionPixelSize(R.dimen.mode_mask_icon_width) - AppUtil.getDimensionPixelSize(R.dimen.mode_mask_icon_height)) / 2);
            topMargin = icon_default_margin + mode_diff_of_width;
        }
        else
        {
            topMargin = uiType == UiType.ALT_FOLD ? AppUtil.getDimensionPixelSize(
                    R.dimen.mode_icon_top_margin_alt_phone) : AppUtil.getDimensionPixelSize(R.dimen.mode_icon_top_margin);
        }

        modeIconLayoutParams.setMargins(0, topMargin, 0, AppUtil.getDimensionPixelSize(R.dimen.mode_icon_bottom_margin));
        markIcon.setLayoutParams(modeIconLayoutParams);
        setMoreMenuItemBgParams(viewGroup, isFull);
    }

    /**
     * Fades in the slot the dragged item leaves, running an animator from 0 to 1 over
     * OCCUPY_ITEM_DURATION through a ZoomAnimatorListener.
     */
    private void showEmptyBackground(View view)
    {
        Log.info(TAG, "showEmptyBackground view");
        if (view == null)
        {
            return;
        }
        // 增加渐变动画效果
        ValueAnimator widthAnimator = ValueAnimator.ofFloat(0, 1);
        ZoomAnimatorListener animatorListener = new ZoomAnimatorListener(view, 2);
        widthAnimator.addUpdateListener(animatorListener);
        widthAnimator.setInterpolator(new AnimationInterpolator());
        widthAnimator.setDuration(OCCUPY_ITEM_DURATION);
        widthAnimator.start();
    }

    /**
     * Swaps the item frame for its mask and makes the whole view transparent, so the dragged
     * item's source slot shows no content.
     */
    private void showItemPlaceHolder(View pChildView)
    {
        if (pChildView == null)
        {
            return;
        }
        View convertItem = pChildView.findViewById(R.id.itemframe);
        View placeHolder = pChildView.findViewById(R.id.mode_item_mask);
        if (convertItem != null && placeHolder != null)
        {
            convertItem.setAlpha(0.0f);
            placeHolder.setAlpha(1.0f);
        }

        pChildView.setAlpha(0.0f);
    }

    /**
     * @param fromPos from
     * @param toPos   to
     * @param instant true 立即执行 false 延迟执行
     */
    private void translateView(int fromPos, int toPos, boolean instant)
    {
        Log.info(TAG, "translateView from  to " + fromPos + "  " + toPos);
        View childPos = childViews.get(fromPos);
        if (childPos == null)
        {
            return;
        }

        // One slot of movement expressed in the view's own size: gap / size + 1. For example, a
        // 100 px wide view with a 20 px gap moves 1.2 widths per column. A zero size gives a step
        // of 0 instead of dividing by zero.
        int translateViewWidth = getTranslateViewWidth();
        int offsetWidth = getTranslateViewItemOffsetWidth();
        int offsetHeight = offsetWidth;

        // 需要修正纵向的偏移量
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                && (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW))
        {
            offsetHeight = ALT_PHONE_MARGIN_VERTICAL;
        }

        float toTranslateX = translateViewWidth == 0 ? 0 : (float) (offsetWidth * 1.0 / translateViewWidth + 1);
        int translateViewHeight = getTranslateViewHeight();
        float toTranslateY = translateViewHeight == 0 ? 0 : (float) (offsetHeight * 1.0 / translateViewHeight + 1);

        int cols = ModeCustomUtils.getCols();
        float fromX = 0.0f;
        float fromY = 0.0f;
        Object object = childPos.getTag(TAG_KEY);
        if (object instanceof float[])
        {
            float[] arrays = (float[]) object;
            fromX = arrays[0];
            fromY = arrays[1];
        }

        // Column and row differences are multiplied by the step and added to the stored offset, so
        // repeated moves add up. Example with 4 columns, from 5 to 2: the column goes from 1 to 2
        // (one step right) and the row from 1 to 0 (one step up).
        float toX = fromX + (toPos % cols - fromPos % cols) * toTranslateX;
        float toY = fromY + (toPos / cols - fromPos / cols) * toTranslateY;

        // Right-to-left layouts mirror the horizontal direction, while the vertical result stays
        // the same.
        if (AppUtil.isLayoutDirectionRtl())
        {
            toX = fromX - (toPos % cols - fromPos % cols) * toTranslateX;
        }
        // Pad or full layouts lay the grid out rotated: a column change moves the view vertically,
        // and a row change moves it horizontally in the opposite direction.
        if (ActivityUtil.isPadOrFull(this.uiType))
        {
            float x = -(toPos / cols - fromPos / cols) * toTranslateY;
            toY =  fromY + (toPos % cols - fromPos % cols) * toTranslateX;
            toX = fromX + x;
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);

        // An instant move has zero duration and jumps straight to the end. setFillAfter keeps the
        // view at the end position, because a TranslateAnimation does not move the view's real
        // layout position.
        translateAnimation.setDuration(instant ? 0 : ITEM_MOVE_DURATION);
        translateAnimation.setFillAfter(true);
        // The new offset is stored before the animation starts, so the next move chains from the
        // target even if this one is still running.
        childPos.setTag(TAG_KEY, new float[] {toX, toY});

        childPos.startAnimation(translateAnimation);
        // 目标位置空出来的背景
        if (instant)
        {
            showEmptyBackground(childPos);
        }
    }

    /**
     * Slides a fixed-page view one slot in pixels. The step is the item gap plus the width of the
     * view currently cached at the target slot. For example, offset 0, gap 10 and width 90 moving
     * from 2 to 3 gives 100. The stored offset and the recorded screen x both shift by the same
     * amount.
     */
    private void translateViewForFixed(int from, int to)
    {
        View view = childViews.get(from);
        if (view == null || view.getTag(TAG_KEY) == null)
        {
            Log.error(TAG, "view ==  " + view);
            return;
        }
        // This cast expects the Float that addChildViewToMap stores for fixed-page views.
        float fromPosX = (float) view.getTag(TAG_KEY);
        int itemGap = AppUtil.getDimensionPixelSize(R.dimen.mode_item_gap);
        int width = childViews.get(to).getWidth();
        boolean isMoveRight = from < to;
        // 由于没有变镜像,需要修正下代码的显示方式
        if (uiType == UiType.ALT_FOLD)
        {
            isMoveRight = !isMoveRight;
        }
        float toPosX = isMoveRight ? fromPosX + (itemGap + width) : fromPosX - (itemGap + width);
        Log.info(TAG, "float view width  " + view.getWidth());
        view.setTag(TAG_KEY, toPosX);
        view.setTag(TAG_KEY_X_POSITION, (int) ((int) view.getTag(TAG_KEY_X_POSITION) + toPosX - fromPosX));
        ValueAnimator animator = ValueAnimator.ofFloat(fromPosX, toPosX);
        animator.setDuration(ITEM_MOVE_DURATION);
        AnimatorUpdateDispatcher listener = new AnimatorUpdateDispatcher(view, 2);
        animator.addUpdateListener(listener);
        animator.start();
    }

    /**
     * A Drawable object on the ModeInfo takes priority; otherwise its resource id is loaded.
     */
    private void updateModeIcon(ModeInfo info, ImageView imageView)
    {
        if (imageView != null)
        {
            if (info.getDrawable() != null)
            {
                imageView.setImageDrawable(info.getDrawable());
            }
            else
            {
                imageView.setImageResource(info.getDrawableId());
            }
        }
    }

    /**
     * Shifts every cached view one row vertically: up when an item is being added, down when one
     * is removed. The step is the gap width divided by the icon height plus 1, in units of the
     * view's own height. The data change is applied after the animation time. If a shift is
     * already running, the data change is applied at once without a new animation.
     */
    private void wholeItemMoveAnimation(int adjustPos, boolean isAddItem)
    {
        CaptureFlowUtil.logInfo("wholeItemMoveAnimation isAddItem ", isAddItem, TAG);
        if (isDoItemMoveAnimation)
        {
            notifyAfterMoveAnimation(adjustPos, isAddItem);
            return;
        }
        // 所有item整体纵向平移一个位置
        for (int i = 0; i < childViews.size(); ++i)
        {
            View view = childViews.get(i);
            if (view == null)
            {
                continue;
            }
            int translateViewWidth = AppUtil.getDimensionPixelSize(R.dimen.mode_mask_icon_height);
            int offsetWidth = AppUtil.getDimensionPixelSize(R.dimen.mode_item_gap_width);
            float toTranslateY = 0;
            if (translateViewWidth != 0)
            {
                toTranslateY = (float) (offsetWidth * 1.0 / translateViewWidth + 1);
            }
            toTranslateY = isAddItem ? -toTranslateY : toTranslateY;
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    toTranslateY);

            translateAnimation.setDuration(WHOLE_ITEM_MOVE_DURATION);
            translateAnimation.setInterpolator(new AnimationInterpolator());
            translateAnimation.setFillAfter(true);
            view.startAnimation(translateAnimation);
            isDoItemMoveAnimation = true;
        }
        // Posted even if no view was animated, so the data update always happens once for each
        // call.
        mainHandler.postDelayed(() -> notifyAfterMoveAnimation(adjustPos, isAddItem), WHOLE_ITEM_MOVE_DURATION);
    }

    /**
     * 在指定位置添加一项
     * @param position position
     * @param item     item
     */
    public void addDataItem(int position, @NonNull ItemData item)
    {
        // Every entry is made visible again first, clearing any hidden state left by an earlier
        // drag.
        for (ModeInfo info : modeItems)
        {
            info.setVisibility(View.VISIBLE);
        }
        int adjustPos = countRealPosition(position);
        if (item instanceof ModeInfo)
        {
            ModeInfo modeInfo = (ModeInfo) item;
            // The incoming item is marked INVISIBLE so that, once bound, it shows as a placeholder
            // on the non-fixed page or stays hidden on the fixed page.
            modeInfo.setVisibility(View.INVISIBLE);
            // An item whose title is already in the list is not added again; the method returns
            // with only the visibility changes applied.
            for (ModeInfo currentModeInfo : modeItems)
            {
                if (currentModeInfo == null)
                {
                    continue;
                }
                if (currentModeInfo.getModeTitle().equals(modeInfo.getModeTitle()))
                {
                    return;
                }
            }
            // drag over any item but still needs add to last position but occupy the prev item's position
            if (itemDragHelper.isAdapterNeedAddToLast(isFixModePage))
            {
                // The value added is whatever getModeInfo returns for the incoming item, not the
                // incoming item itself.
                modeItems.add(modeInfo.getModeInfo());
                wholeItemMoveAnimation(position, true);
            }
            else
            {
                // A mapped index at or past the end of the list appends instead of inserting.
                if (adjustPos >= modeItems.size())
                {
                    modeItems.add(modeInfo.getModeInfo());
                }
                else
                {
                    modeItems.add(adjustPos, modeInfo.getModeInfo());
                }
                notifyAfterAddItem(position);
            }
        }
    }

    /**
     * Does nothing for pad or full layouts; otherwise ModeCustomUtils reorders modeItems in place
     * for the page kind.
     */
    public void adjustPosition()
    {
        if (ActivityUtil.isPadOrFull(uiType))
        {
            return;
        }
        ModeCustomUtils.adjustPosition(isFixModePage, modeItems);
    }

    public void attachDragHelper(LinearItemDragHelper itemDragHelper)
    {
        this.itemDragHelper = itemDragHelper;
    }

    /**
     * getItem
     * @param position position
     * @return ItemData
     */
    public ItemData getItem(int position)
    {
        int actualPos = countRealPosition(position);
        IntLog.debugInt("getItem actualPos:", actualPos, TAG);
        if (actualPos < 0 || actualPos >= modeItems.size())
        {
            return null;
        }
        ModeInfo modeInfo = modeItems.get(actualPos);

        return modeInfo;
    }

    @Override
    public int getItemCount()
    {
        return modeItems.size();
    }

    /**
     * True when the non-empty items do not fit in one page. For example, 14 items with 2 empty and
     * 12 per page gives 12 > 12, which is false.
     */
    public boolean isMultiPage()
    {
        return getItemCount() - ModeCustomUtils.getEmptyNum() > ModeCustomUtils.getPageItemNum();
    }

    /**
     * moveDataItem
     * @param fromPosition from
     * @param toPosition   to
     * @param overPage     boolean
     */
    public void moveDataItem(int fromPosition, int toPosition, boolean overPage)
    {
        int actualFromIndex = countRealPosition(fromPosition);
        if (actualFromIndex < 0 || actualFromIndex >= modeItems.size())
        {
            Log.error(TAG, "onItemMove: " + actualFromIndex);
            return;
        }

        // Moves are dropped while the whole grid is shifting, because the cached views are
        // mid-animation.
        if (isDoItemMoveAnimation)
        {
            return;
        }

        // 修正实现，源头数据
        for (ModeInfo info : modeItems)
        {
            info.setVisibility(View.VISIBLE);
        }

        // 将选中的modeinfo 设置为不可见
        ModeInfo fromModeInfo = modeItems.get(actualFromIndex);
        // The entry moved is the one whose group name matches the drag helper's current item, not
        // necessarily the one at fromPosition. It is hidden so any rebind shows it as a
        // placeholder.
        for (int i = 0; i < modeItems.size(); ++i)
        {
            ModeInfo currentModeInfo = itemDragHelper.getDragItem();
            if (currentModeInfo == null)
            {
                continue;
            }
            if (modeItems.get(i).getModeGroupName().equals(currentModeInfo.getModeGroupName()))
            {
                fromModeInfo = modeItems.get(i);
                fromModeInfo.setVisibility(View.INVISIBLE);
            }
        }

        int actualToIndex = countRealPosition(toPosition);
        if (actualToIndex >= modeItems.size())
        {
            Log.error(TAG, "moveDataItem: to " + actualToIndex);
            return;
        }

        // Removed by identity and then inserted at the target index, so the list size stays the
        // same.
        modeItems.remove(fromModeInfo);
        modeItems.add(actualToIndex, fromModeInfo);

        adjustPosition();

        if (onItemModifiedListener != null)
        {
            onItemModifiedListener.onItemsMoved(modeItems, toPosition);
        }

        boolean isAllMovableMode = fromModeInfo.isCanMove() && modeItems.get(actualFromIndex).isCanMove();
        if (isNeedNotifyData(overPage, isAllMovableMode))
        {
            notifyDataSetChanged();
            return;
        }

        if (!isFixModePage)
        {
            onDragPositionChange(fromPosition, toPosition);
        }
        else if (currentRecyclerView == null || currentRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING)
        {
            onDragPositionChangeForFixed(fromPosition, toPosition);
        }
        else
        {
            Log.info(TAG, "To update data directly");
            notifyDataSetChanged();
        }
    }

    /**
     * Used only by the non-fixed page. RecyclerView rejects notifyDataSetChanged while it is
     * computing layout, so in that case the refresh is posted to run after the layout pass.
     */
    public void notifyDataWhenPageChanged(RecyclerView recyclerView)
    {
        if (recyclerView == null || isFixModePage)
        {
            return;
        }
        if (recyclerView.isComputingLayout())
        {
            recyclerView.post(new RunnableDispatcher(this, 11));
        }
        else
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Turns off the default item animator, so only this adapter's own animations move items. It
     * rebuilds the view cache after any layout that finds the cache empty, and rebinds when
     * scrolling stops. These listeners are added again on every attach.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        currentRecyclerView = recyclerView;
        recyclerView.setItemAnimator(null);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() ->
        {
            if (childViews.isEmpty())
            {
                initChildViews(recyclerView);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView pageRecyclerView, int newState)
            {
                super.onScrollStateChanged(pageRecyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    notifyDataWhenPageChanged(pageRecyclerView);
                }
            }
        });
    }

    /**
     * The bounds check uses the raw position, and the data is then read at the mapped index. The
     * order of steps matters: the margins are reset first, then the content and delete button are
     * set, the holder tag and itemData are saved, the visibility state is applied, and on the
     * fixed page the view is cached last.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        if (holder instanceof ModeItemHolder && modeItems != null && position >= 0 && position < modeItems.size())
        {
            ModeItemHolder modeItemHolder = (ModeItemHolder) holder;
            RelativeLayout layout = modeItemHolder.itemView.findViewById(R.id.custom_item);
            if (layout != null && layout.getLayoutParams() instanceof RelativeLayout.LayoutParams)
            {
                RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                // 重置左右边距
                marginParams.leftMargin = 0;
                marginParams.rightMargin = 0;
            }
            int actualPos = countRealPosition(position);
            ModeInfo info = modeItems.get(actualPos);
            modeItemHolder.getModeNameTextView().setText(info.getModeTitle());
            updateModeIcon(info, modeItemHolder.getModeIconImageView());
            // 设置ContentDesc
            modeItemHolder.parentView.setContentDescription(info.getModeTitle());

            if (info.isCanDrag())
            {
                AccessibilityUtil.changeClickAndLongPressAccessibility(modeItemHolder.parentView, null, AppUtil.getString(R.string.pg_mode_edit_begin_drag_toast), false, true);
            }

            setDeleteButtonParams(modeItemHolder, info);
            modeItemHolder.itemView.setTag(VIEW_HOLDER_TAG, modeItemHolder);
            // 更新view与实际绑定数据
            modeItemHolder.itemData = info;

            handleModeCustomItem(modeItemHolder, info);
            addChildViewToMap(holder, position);
        }
    }

    /**
     * An empty payload list falls back to a full bind. With a payload, only the placeholder look
     * of a hidden item on the non-fixed page is reapplied.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads)
    {
        if (payloads.isEmpty())
        {
            super.onBindViewHolder(holder, position, payloads);
        }
        else if (holder instanceof ModeItemHolder)
        {
            ModeItemHolder modeItemHolder = (ModeItemHolder) holder;

            int actualPos = countRealPosition(position);
            if (actualPos >= 0 && actualPos < modeItems.size())
            {
                ModeInfo info = modeItems.get(actualPos);
                if (info.getVisibility() == View.INVISIBLE && !isFixModePage)
                {
                    modeItemHolder.parentView.findViewById(R.id.itemframe).setAlpha(0.f);
                    modeItemHolder.parentView.findViewById(R.id.mode_item_mask).setAlpha(1.f);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // 先创建一个基础的view
        boolean isBigScreen = uiType == UiType.ALT_FOLD ? true : false;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemParent = inflater.inflate(isBigScreen ? R.layout.mode_item_layout_big : R.layout.mode_item_layout,
                parent,
                false);

        ViewGroup itemParentViewGroup = null;
        if (itemParent instanceof ViewGroup)
        {
            itemParentViewGroup = (ViewGroup) itemParent;
        }

        setViewParams(itemParentViewGroup);
        if (isGroupPage)
        {
            int width = AppUtil.getScreenWidth() / 4;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
            if (itemParentViewGroup != null)
            {
                itemParentViewGroup.setLayoutParams(layoutParams);
            }
        }

        // The fixed page inflates a second layout chosen by ui type, and the holder is built on
        // that one. The sizing from setViewParams and the group-page square size apply only to the
        // first inflation.
        if (isFixModePage)
        {
            // 重新inflate 一个layout
            if (uiType == UiType.BAL_FOLD || uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW ||  uiType == UiType.TAH_FULL)
            {
                itemParent = LayoutInflater.from(parent.getContext()).inflate(R.layout.mode_item_layout_for_fix,
                        parent,
                        false);
            }
            else if (uiType == UiType.ALT_FOLD)
            {
                itemParent = LayoutInflater.from(parent.getContext()).inflate(R.layout.mode_item_layout_for_fixed_fold,
                        parent,
                        false);
            }
            else
            {
                itemParent = LayoutInflater.from(parent.getContext()).inflate(R.layout.mode_item_layout_for_fixed_new,
                        parent,
                        false);
            }

            if (itemParent instanceof ViewGroup)
            {
                itemParentViewGroup = (ViewGroup) itemParent;
            }
        }
        return new ModeItemHolder(itemParentViewGroup);
    }

    /**
     * Touch-helper reorder that uses raw indices without page mapping and sends only
     * notifyItemMoved. Because no full change is notified, childViews is not cleared. It returns
     * false, leaving the list unchanged, when the source is out of range or the target is past the
     * end.
     */
    @Override
    public boolean onItemMove(int sourcePos, int targetPos)
    {
        if (sourcePos < 0 || sourcePos >= modeItems.size())
        {
            Log.error(TAG, LogUtil.concatInt("onItemMove: ", sourcePos));
            return false;
        }

        if (targetPos >= modeItems.size())
        {
            Log.error(TAG, LogUtil.concatInt("onItemMove: to ", targetPos));
            return false;
        }

        ModeInfo fromModeInfo = modeItems.get(sourcePos);

        modeItems.remove(fromModeInfo);
        modeItems.add(targetPos, fromModeInfo);

        if (onItemModifiedListener != null)
        {
            onItemModifiedListener.onItemsMoved(modeItems, targetPos);
        }

        notifyItemMoved(sourcePos, targetPos);
        return true;
    }

    /**
     * Any single detach empties the whole list, so setDeleteOrientation reaches only views bound
     * after it.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        allDeleteAbleViews.clear();
    }

    /**
     * Makes only movable entries visible, drops duplicates, reorders the list, and rebinds
     * everything.
     */
    public void refreshItemState()
    {
        for (ModeInfo info : modeItems)
        {
            if (info != null)
            {
                if (info.isCanMove())
                {
                    info.setVisibility(View.VISIBLE);
                }
            }
        }
        removeDuplicate(modeItems);
        adjustPosition();
        notifyDataSetChanged();
    }

    /**
     * Removes the entry matching the drag helper's group name, then finishes either with the
     * whole-grid shift or with a direct removal.
     */
    public void removeDataItem(int position)
    {
        // 修正实现，源头数据
        for (ModeInfo info : modeItems)
        {
            info.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < modeItems.size(); ++i)
        {
            ModeInfo currentModeInfo = itemDragHelper.getDragItem();
            if (currentModeInfo == null)
            {
                continue;
            }
            if (modeItems.get(i).getModeGroupName().equals(currentModeInfo.getModeGroupName()))
            {
                modeItems.remove(i);
            }
        }

        // True when exactly one page of non-empty items remains and the second page is showing.
        // For example, 14 items with 2 empty and 12 per page on page index 1; in that case the
        // shift animation is skipped.
        boolean isFullFoldFlipCamera = getItemCount() - ModeCustomUtils.getEmptyNum() == ModeCustomUtils.getPageItemNum()
                && getLayoutManagerPageIndex(currentRecyclerView) == 1;
        if (itemDragHelper != null && itemDragHelper.isAdapterNeedAddToLast(isFixModePage) && !isFullFoldFlipCamera)
        {
            wholeItemMoveAnimation(position, false);
        }
        else
        {
            notifyAfterRemoveItem(position);
        }
    }

    /**
     * Repositions every remembered delete button for the new orientation; the fixed page is left
     * unchanged.
     */
    public void setDeleteOrientation(int degree)
    {
        if (isFixModePage)
        {
            return;
        }

        for (View view : allDeleteAbleViews)
        {
            View view1 = view;
            setMarginForView(degree, view1.findViewById(R.id.custom_mode_item_delete), view1);
        }
    }

    public void setFixModePage(boolean isFixModePage)
    {
        this.isFixModePage = isFixModePage;
    }

    public void setGroupPage(boolean groupPage)
    {
        isGroupPage = groupPage;
    }

    public void setLongClickEnter(boolean longClickEnter)
    {
        isLongClickEnter = longClickEnter;
    }

    /**
     * Updates the name margins of the views currently laid out for the new orientation; the fixed
     * page is left unchanged.
     */
    public void setModeNameOrientation(int degree)
    {
        if (isFixModePage)
        {
            return;
        }

        for (View view : getAllChildViews(currentRecyclerView))
        {
            setMarginWhenOrientationChanged(view, degree);
        }
    }

    public void setOnItemClickListener(OnItemGestureListener listener)
    {
        this.onItemGestureListener = listener;
    }

    public void setOnItemEnterListener(OnItemEnterListener listener)
    {
        this.onItemEnterListener = listener;
    }

    public void setOnItemModifiedListener(OnItemModifiedListener modifiedListener)
    {
        this.onItemModifiedListener = modifiedListener;
    }

    /**
     * onCreateViewHolder reads uiType, so holders created before this call keep the layout chosen
     * for the earlier value.
     */
    public void setUiType(UiType uiType)
    {
        this.uiType = uiType;
    }

    /**
     * updateShownModes
     * @param newData newData
     */
    public void updateShownModes(List<ModeInfo> newData)
    {
        // 保持数据一致性
        if (!Objects.equals(this.modeItems, newData))
        {
            this.modeItems = new ArrayList<>(10);
            this.modeItems.addAll(newData);
            notifyDataSetChanged();
        }
        else
        {
            this.modeItems = newData;
        }
        refreshItemState();
    }

    /**
     * onItemClicked receives the raw adapter position. onStartDrag fires after a touch has been
     * held for the holder's press delay.
     */
    public interface OnItemGestureListener
    {
        void onItemClicked(View view, int position);

        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public interface OnItemEnterListener
    {
        void onItemClicked(View view, int position, ModeInfo itemData);
    }

    /**
     * onItemsDeleted defaults to doing nothing and is called only from notifyAfterRemoveItem.
     */
    public interface OnItemModifiedListener
    {
        void onItemsMoved(List<ModeInfo> items, int newPosition);

        void onItemsRemoved(ModeInfo modeInfo, List<ModeInfo> now);

        default void onItemsDeleted()
        {
        }
    }

    /**
     * Inner class, so its click handlers work directly on the adapter's modeItems and listeners.
     * The inflated layout must contain a mode_name view, because the constructor sets its typeface
     * without a null check.
     */
    public class ModeItemHolder extends RecyclerView.ViewHolder implements ModeItemTouchHelperCallbackBase.ItemTouchHelperViewHolder, View.OnClickListener
    {
        private static final int VIBRATE_TIME = 30;

        private static final int VIEW_REFRESH_DELAY_TIME = 150;

        private static final int DEFAULT_ALPHA_VALUE = 255;

        public final View parentView;

        private final ImageView modeIconImageView;

        private final TextView modeNameTextView;

        public final ImageView modeDeleteButton;

        private View deletePaddingView;

        private ModeInfo itemData;

        public ModeItemHolder(@NonNull View itemView)
        {
            super(itemView);
            this.parentView = itemView;

            modeNameTextView = itemView.findViewById(R.id.mode_name);
            modeNameTextView.setTypeface(TypefaceUtil.getRegularTypeface());
            modeIconImageView = itemView.findViewById(R.id.item_image);
            modeDeleteButton = itemView.findViewById(R.id.custom_mode_item_delete);
            deletePaddingView = itemView.findViewById(R.id.custom_mode_delete);
            // 点击事件
            itemView.setOnClickListener(this);
            if (modeDeleteButton != null)
            {
                modeDeleteButton.setOnClickListener((view) ->
                {
                    // The position is mapped before use, and the edit report and vibration happen
                    // before the range check. A tap on a holder that no longer has a position
                    // still reports and vibrates, then stops.
                    int adapterPosition  = getAdapterPosition();
                    int positionForAdapter = countRealPosition(adapterPosition);
                    ReporterWrap.atEditAction(1);
                    VibrateUtil.doClick();
                    if (positionForAdapter < 0 || positionForAdapter >= modeItems.size())
                    {
                        return;
                    }

                    ModeInfo modeInfo = modeItems.get(positionForAdapter);
                    if (modeInfo.isRemovable())
                    {
                        deleteItem(positionForAdapter);
                    }
                    else if (modeInfo.isGroupEditEnable() && onItemEnterListener != null)
                    {
                        onItemEnterListener.onItemClicked(itemView, positionForAdapter, modeItems.get(positionForAdapter));
                    }
                    else
                    {
                        Log.pass();
                    }
                });
            }
            AccessibilityUtil.removeClickAccessibility(itemView);
            itemView.setOnTouchListener(startDragWhenPress);
        }

        /**
         * True once the touch leaves the view's bounds grown by the touch slop on each side. For
         * example, with width 100 and slop 8, x = 108 cancels the press and x = 107 does not.
         */
        private boolean needRemoveCallback(int x, int y, View view, int touchSlop)
        {
            if (x < 0 - touchSlop)
            {
                return true;
            }
            if (x >= view.getWidth() + touchSlop)
            {
                return true;
            }
            if (y < 0 - touchSlop)
            {
                return true;
            }
            if (y >= view.getHeight() + touchSlop)
            {
                return true;
            }
            return false;
        }

        public ModeInfo getItemData()
        {
            return itemData;
        }

        public ImageView getModeIconImageView()
        {
            return modeIconImageView;
        }

        /**
         * 获得当前Item的Text
         *
         * @return 当前ItemView的文字Item
         */
        public TextView getModeNameTextView()
        {
            return modeNameTextView;
        }

        @Override
        public void onClick(View v)
        {
            if (onItemGestureListener == null)
            {
                return;
            }
            int adapterPosition =  getAdapterPosition();
            if (adapterPosition >= 0)
            {
                onItemGestureListener.onItemClicked(itemView, adapterPosition);
            }
        }

        @Override
        public void onItemClear()
        {
            // Restores the delete button to fully opaque once the drag ends.
            modeDeleteButton.setImageAlpha(DEFAULT_ALPHA_VALUE);
        }

        @Override
        public void onItemSelected()
        {
            // 隐藏删除按钮并振动
            modeDeleteButton.setImageAlpha(0);
            ActivityUtil.vibrate(context, VIBRATE_TIME);
        }

        /**
         * Turns a press held for VIEW_REFRESH_DELAY_TIME into onStartDrag. Moving beyond the slop,
         * lifting or cancelling before then removes the pending callback. It always returns false,
         * so the click listener still gets the events.
         */
        private final View.OnTouchListener startDragWhenPress = new View.OnTouchListener()
        {
            Runnable notifyLongPress = new Runnable()
            {
                @Override
                public void run()
                {
                    if (onItemGestureListener != null)
                    {
                        onItemGestureListener.onStartDrag(ModeItemHolder.this);
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // 延迟触发长按事件
                        v.postDelayed(notifyLongPress, VIEW_REFRESH_DELAY_TIME);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        if (notifyLongPress != null && needRemoveCallback(x, y, v, touchSlop))
                        {
                            v.removeCallbacks(notifyLongPress);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (notifyLongPress != null)
                        {
                            v.removeCallbacks(notifyLongPress);
                        }
                        break;
                    default:
                }
                return false;
            }
        };
    }
}
