/*
 * Drives drag-and-drop of mode items between a paged "more" grid (moreRecyclerView) and a dock
 * (fixedRecyclerView) by following raw touch coordinates and drawing a floating copy of the
 * dragged item. startDrag builds the float view and records where the item starts. onTouch then
 * handles each event: it stores the coordinates, may turn the grid a page while the finger stays
 * over a side view, finds the recycler and slot under the finger, and asks the OnItemDragListener
 * to reorder or transfer the item. ACTION_UP, ACTION_CANCEL or ACTION_OUTSIDE ends the drag
 * through stopDrag. These calls share isDrag, lastRecyclerPos/lastItemPos (the recycler and slot
 * the item occupies now), downTime and hasChangePage (page-turn timing), and the float view's
 * shape (1 for the grid, 2 for the dock). setCurrentRecyclerView and setExpandView supply the
 * views that most of the touch handling reads.
 */
package com.huawei.camera2.ui.container.modeswitch.view.modecustom;

import app.callback.ViewActionRunnable;

import app.mode22.TypefaceUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.anim.AnimationInterpolator;
import com.huawei.camera.R;
import app.shortcut.AltProductUtil;
import norrato.ItemDragAlphaUpdater;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPageAdapter;
import com.huawei.camera2.ui.container.modeswitch.view.edit.MoreMenuRecyclerView;
import com.huawei.camera2.ui.container.modeswitch.view.viewpage.newhelper.CustGridLayoutManager;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.ViewUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;
import java.util.Optional;

/**
 * Simple RecyclerView item Drag helper
 *
 */
public class LinearItemDragHelper {
    private static final String TAG = LinearItemDragHelper.class.getSimpleName();
    /**
     * Codes kept in lastRecyclerPos for the recycler that currently holds the dragged item;
     * getPositionInParent turns a view into a code and getLastRecyclerFromPosition turns a code
     * back into a view.
     */
    private static final int RECYCLER_MORE = 1;
    private static final int RECYCLER_FIXED = 2;

    /**
     * Duration in milliseconds of both the grow and the shrink animation of the float view.
     */
    private static final long ANIM_DURATION = 200;
    /**
     * Delay in milliseconds before the runnable posted by stopDrag runs on the main thread.
     */
    private static final long DELAY_TO_REMOVE_FLOAT_VIEW = 30L;

    /**
     * recyclerPos default value
     */
    private static final int NONE = -1;
    /**
     * Title side margins in dp, applied by setItemTextMarginWhenRotate when the orientation is not
     * a multiple of 180; the _ALT value is used when AltProductUtil.isAltaFolded() is true.
     */
    private static final int TEXT_ROTATE_MARGIN = 8;
    private static final int TEXT_ROTATE_MARGIN_ALT = 13;
    /**
     * Time in milliseconds the finger must stay down (measured from downTime) over a side view
     * before the grid turns a page; the _ALTA value applies when AltProductUtil.isAltaFolded() is
     * true.
     */
    private static final long SLIDE_DOWN_TIME = 1000;
    private static final long SLIDE_DOWN_TIME_ALTA = 500;
    /**
     * Slot positions that doScrollToNextPage gives the dragged item after a page turn. They are
     * chosen by the remainder of the item count modulo the column count and by
     * ModeCustomUtils.isHigherRecyclerview(); the LEF values override the others when the turn
     * goes toward the layout start.
     */
    private static final int SLIDE_LEF_POS = 11;
    private static final int SLIDE_LEF_POS_HIGH = 19;
    private static final int SLIDE_LEF_POS_HIGH_FIRST_PAGE = 14;
    private static final int SLIDE_RIG_POS = 23;
    private static final int SLIDE_RIG_POS_HIGH = 29;
    private static final int SLIDE_MID_POS = 19;
    private static final int SLIDE_MID_POS_HIGH = 24;
    private static final int DEFALUT_SLIDE_POS = 15;

    /**
     * Initial Y scale of the item view in the grow animation.
     */
    private static final float SCALE_Y = 0.36f;

    /**
     * Factor applied to the item width to get the pivot Y of the grow animation.
     */
    private static final float INIT_SCALE = 0.6f;
    /**
     * Divisor that splits the width/height difference in setItemViewParams.
     */
    private static final int TWO = 2;

    /**
     * Last touch x location.
     */
    private float lastTouchRawX;

    /**
     * Last touch y location.
     */
    private float lastTouchRawY;

    /**
     * Paged grid of modes that are not in the dock; touches over it go to moveIfNecessary.
     */
    private RecyclerView moreRecyclerView;

    /**
     * Dock recycler; touches inside dockHotArea go to moveIfNecessaryForFixed, which also
     * auto-scrolls it near its ends.
     */
    private RecyclerView fixedRecyclerView;
    /**
     * Pager of the more grid: scrolling is switched off while the finger is away from the side
     * views and switched on only for a page turn; its page index feeds the page-turn and
     * add-to-last rules.
     */
    private CustGridLayoutManager custGridLayoutManager;
    private Context context;
    /**
     * Edge views of the more grid; holding the finger over either one for long enough triggers a
     * page turn toward that side.
     */
    private View rightView;
    private View leftSideView;
    /**
     * Starts as a listener with no overrides, so the helper has a listener to call even before
     * setOnItemDragListener runs.
     */
    private OnItemDragListener dragListener = new EmptyDragListener();
    /**
     * True from startDrag until stopDrag; onTouch ignores events while it is false.
     */
    private boolean isDrag = false;
    /**
     * RECYCLER_MORE, RECYCLER_FIXED or NONE. It is reset to NONE in initParams and set on the
     * first move after startDrag.
     */
    private int lastRecyclerPos = NONE;
    /**
     * Adapter position the dragged item occupies in the recycler given by lastRecyclerPos; every
     * reorder or transfer reports it to the listener as the source slot.
     */
    private int lastItemPos = NONE;
    /**
     * Event time from which the hold over a side view is measured. It is refreshed on ACTION_DOWN
     * over a side view and on every event away from the side views.
     */
    private long downTime;
    private DragFloatViewHelper floatViewHelper;
    /**
     * Records whether the current drag began in the more grid; stopDrag clears it.
     */
    private boolean isStartDragFromMoreMenu = true;
    /**
     * Set after a page turn so that the rest of the drag cannot turn another page;
     * isActionUpCancelOutside clears it when the gesture ends.
     */
    private boolean hasChangePage = false;
    /**
     * Region of the screen where moves are handled against the dock.
     */
    private View dockHotArea;
    /**
     * Together with isLastBigAnim, decides whether toSmallViewAnim swaps in the dock view when its
     * fade ends. updateFloatView sets this flag to the new target type.
     */
    private boolean isFirstSelectBig = false;
    /**
     * Set once any grow animation has run; it is never cleared, so from then on each shrink swaps
     * the float content.
     */
    private boolean isLastBigAnim = false;
    /**
     * Fraction of the dock width at each end that counts as hot area; with a width of 1000 px,
     * points below 200 or above 800 qualify.
     */
    private static final float HOT_AREA_RANGE = 0.2F;
    /**
     * Float content created by the latest startDrag; onOrientationChanged re-applies its title
     * margins.
     */
    private View newItemView;
    /**
     * Main-thread handler used by stopDrag for its delayed runnable.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * LinearItemDragHelper construction method.
     *
     * @param context the context.
     */
    public LinearItemDragHelper(Context context) {
        this.context = context;
        // One float-view helper is kept for the whole lifetime of this drag helper and reused
        // across drags.
        this.floatViewHelper = new DragFloatViewHelper();
    }

    /**
     * onSmallViewAnimUpdate
     * @param iconView icon
     * @param animation animation
     * */
    public static void onSmallViewAnimUpdate(View iconView, ValueAnimator animation) {
        // The animated float value drives both the Y scale and the alpha of iconView.
        applySmallViewScaleAlpha(iconView, animation);
    }

    /**
     * Finishes startDrag once the float view exists: sets the float shape, tells the listener to
     * draw it, hides the source view for dock drags only, dims the source background to 0.4 and
     * shows the checked view again (startDrag set it to 0). If either view is null the method does
     * nothing, so the shape is not set and the listener is not told.
     */
    private void afterCreateView(boolean isDragInMoreItem, View parentView, View backgroundView,
            View unCheckedView) {
        if (backgroundView == null || unCheckedView == null) {
            return;
        }
        // Same mapping as in startDrag and updateFloatView: 1 means a more-grid float, 2 means a
        // dock float.
        int shape = isDragInMoreItem ? 1 : 2;
        floatViewHelper.setViewShape(shape);
        dragListener.onDrawFloatView(floatViewHelper.getFloatView(), ActivityUtil.getCameraEnvironment(context)
                .get(UiServiceInterface.class).getUiType(), shape);
        if (!isDragInMoreItem) {
            // hide the original item view
            parentView.setVisibility(View.INVISIBLE);
        }
        // Source background stays at 0.4 alpha during the drag; refreshItemState in stopDrag lets
        // the adapters redraw their items.
        ViewUtil.setBackGroundAlpha(backgroundView, 0.4F);
        unCheckedView.setAlpha(1f);
    }

    /**
     * removeFloatViewOnStop
     *
     * @param helper helper
     */
    public static void removeFloatViewOnStop(LinearItemDragHelper helper) {
        // Static entry point that lets callers holding only a helper reference detach its float
        // view.
        helper.removeFloatView();
    }

    /**
     * onBigViewScaleUpdate
     * @param iconView icon
     * @param textView text
     * @param scaleY y scale
     * @param animation animation
     * */
    public static void onBigViewScaleUpdate(View iconView, View textView,
            float scaleY, ValueAnimator animation) {
        // The third argument is passed on as the pivot Y, not as a scale factor; the scale comes
        // from the animator's value.
        applyBigViewScale(iconView, textView, scaleY, animation);
    }

    /**
     * check whether the drag item may move into the given recycler at pos
     *
     * @return boolean
     */
    private boolean checkWhetherNeedChange(RecyclerView recyclerView, int pos) {
        // check drag item
        ModeInfo dragItem = getDragItem();
        // With no ModeInfo being dragged, no move into another recycler is allowed.
        if (dragItem == null) {
            return false;
        }

        // Items flagged as unable to change recycler are refused everywhere.
        if (!dragItem.isCanChangeRecycler()) {
            return false;
        }
        UiServiceInterface uiService = ActivityUtil.getCameraEnvironment(context).get(
                UiServiceInterface.class);
        UiType uiType = uiService.getUiType();
        // Pad and full-screen UI types accept any target slot without looking at the adapter.
        if (ActivityUtil.isPadOrFull(uiType)) {
            return true;
        }
        // On other UI types, a target whose item the listener reports as movable is accepted. If
        // the item is fixed in place, the target is accepted only at the dock's last slot or where
        // (pos % pageItemNum + 1) is a multiple of rows. With 15 items per page and 3 rows, pos 17
        // gives 2 + 1 = 3, so it is accepted; pos 16 gives 2, so it is refused.
        if (recyclerView.getAdapter() instanceof ModeEditPageAdapter) {
            ModeEditPageAdapter adapter = (ModeEditPageAdapter) recyclerView.getAdapter();
            ItemData item = adapter.getItem(pos);
            if (!dragListener.isItemCanMove(item)) {
                boolean isMoveToHead = Objects.equals((pos % ModeCustomUtils.getPageItemNum() + 1)
                        % ModeCustomUtils.getRows(), 0);

                if (recyclerView == fixedRecyclerView && pos == adapter.getItemCount() - 1) {
                    return true;
                }

                return isMoveToHead;
            }
        }
        return true;
    }

    /**
     * Inflates the content of the float view for the target kind. For the more grid it uses the
     * small view on phones, the alt-fold view on ALT_FOLD and the big view with swapped dimensions
     * on pad/full. For the dock it uses the split view on LAND_PAD, the alt-fold view on ALT_FOLD
     * and the plain dock view otherwise. The RelativeLayout is only a parent for inflation
     * (attachToRoot false), so the returned view has no parent. Title margins for the current
     * orientation are set before returning.
     */
    private View createDragView(boolean isDragInMoreItem) {
        RelativeLayout parentView = new RelativeLayout(context);
        parentView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        UiType uiType = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).getUiType();
        boolean isPad = ActivityUtil.isPadOrFull(uiType);
        View itemView;
        if (isDragInMoreItem) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            if (!isPad) {
                itemView = layoutInflater.inflate(uiType == UiType.ALT_FOLD ? R.layout.cust_item_alt_forldview
                                : R.layout.cust_item_smallview,
                        parentView, false);
            } else {
                itemView = layoutInflater.inflate(R.layout.cust_item_bigview, parentView, false);
                setItemViewParams(itemView);
            }
        } else {
            // Dock layouts are inflated with a null parent, so their root layout params come from
            // the caller's float helper rather than from XML.
            if (ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).getUiType() == UiType.LAND_PAD) {
                itemView = LayoutInflater.from(context).inflate(R.layout.dockview_item_splitview,
                        null, false);
            } else if (uiType == UiType.ALT_FOLD) {
                itemView = LayoutInflater.from(context).inflate(R.layout.dockview_item_alt_forldview,
                        null, false);
            } else {
                itemView = LayoutInflater.from(context).inflate(R.layout.dockview_item,
                        null, false);
            }
        }
        setItemTextMarginWhenRotate(itemView);
        return itemView;
    }

    /**
     * onBigViewAlphaUpdate
     *
     * @param iconView itemView
     * @param animation animation
     */
    public static void onBigViewAlphaUpdate(View iconView, ValueAnimator animation) {
        applyBigViewAlpha(iconView, animation);
    }

    /**
     * Turns the more grid one page and places the dragged item on the new page. Scrolling is
     * enabled first because setScrollNoEnabled keeps it off during the rest of the drag. The item
     * moves from lastItemPos to the chosen slot through the listener, and hasChangePage stops
     * further turns in this gesture.
     */
    private void doScrollToNextPage(MoreMenuRecyclerView recyclerView, boolean isLeft) {
        if (custGridLayoutManager == null) {
            return;
        }
        custGridLayoutManager.setScrollEnabled(true);
        custGridLayoutManager.scrollToNextPage(isLeft, true);
        // Real item count, excluding ModeCustomUtils.getEmptyNum() slots. With 20 items and 4
        // columns the remainder is 0, which gives slot 23 (29 on the higher grid); 21 items give
        // remainder 1, which gives 15 (19).
        int itemCount = recyclerView.getAdapter().getItemCount() - ModeCustomUtils.getEmptyNum();
        int insertPos;
        if (itemCount % ModeCustomUtils.getCols() == 0) {
            insertPos = ModeCustomUtils.isHigherRecyclerview() ? SLIDE_RIG_POS_HIGH : SLIDE_RIG_POS;
        } else if (itemCount % ModeCustomUtils.getCols() == 1) {
            insertPos = !ModeCustomUtils.isHigherRecyclerview() ? DEFALUT_SLIDE_POS : SLIDE_LEF_POS_HIGH;
        } else {
            insertPos = ModeCustomUtils.isHigherRecyclerview() ? SLIDE_MID_POS_HIGH : SLIDE_MID_POS;
        }

        // Because && binds tighter than ||, this is true when turning left in LTR or right in RTL,
        // that is toward the start of the list.
        if (isLeft && !AppUtil.isLayoutDirectionRtl()
                || AppUtil.isLayoutDirectionRtl() && !isLeft) {
            insertPos = ModeCustomUtils.isHigherRecyclerview() ? SLIDE_LEF_POS_HIGH_FIRST_PAGE : SLIDE_LEF_POS;
        }
        dragListener.moreMenuMoveToLast(recyclerView, lastItemPos, insertPos);
        lastItemPos = insertPos;
        this.hasChangePage = true;
    }

    /**
     * Finds the dock child whose share of the strip contains the touch, even when the finger is
     * between two items. It walks the children from last to first, compares the touch with the
     * midpoints to the neighbouring children's rects, and uses the Y axis when the main view is
     * rotated 90 degrees anticlockwise (separate rules when isAltaFolded) and the X axis
     * otherwise. It returns empty when no child matches, including when there are no children.
     */
    private static Optional<View> findClosestGridChild(RecyclerView recyclerView, int x, int y) {
        int childAt = recyclerView.getChildCount();
        // Both neighbour rects are reused across iterations: only the side that has a neighbour is
        // refreshed, and the first-child and last-child branches of the tests read only the side
        // that was refreshed.
        Rect leftRect = new Rect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
        Rect rightRect = new Rect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
        GridChildParameter parameter = new GridChildParameter();
        parameter.setRawX(x);
        parameter.setRawY(y);
        parameter.setCount(childAt);
        boolean isMainViewRotate90 = LandscapeUtil.isMainViewRotate90Acw();
        for (int i = childAt - 1; i >= 0; i--) {
            View childView = recyclerView.getChildAt(i);
            Rect globalVisibleRect = new Rect();
            childView.getGlobalVisibleRect(globalVisibleRect);

            getGlobalVisibleRect(i, recyclerView, leftRect, rightRect, childAt);

            parameter.setGlobalRect(globalVisibleRect);
            parameter.setI(i);
            parameter.setLeft(leftRect);
            parameter.setRight(rightRect);
            if (isMainViewRotate90) {
                if (AltProductUtil.isAltaFolded() && isLandScapeAlta(parameter)) {
                    return Optional.of(childView);
                } else if (!AltProductUtil.isAltaFolded() && isLandScape(parameter)) {
                    return Optional.of(childView);
                }
            } else {
                //not landscape solution
                if (isNotLandScape(parameter)) {
                    return Optional.of(childView);
                }
            }
        }
        return Optional.empty();
    }

    private RecyclerView getCurrentRecyclerView(float rawX, float rawY) {
        int intRawX = (int) rawX;
        int intRawY = (int) rawY;
        if (ViewUtil.isPointInsideView(intRawX, intRawY, moreRecyclerView)) {
            return moreRecyclerView;
        }
        if (ViewUtil.isPointInsideView(intRawX, intRawY, fixedRecyclerView)) {
            return fixedRecyclerView;
        }
        return null;
    }

    /**
     * Copies the screen rects of the children just before and after position into leftRect and
     * rightRect; a side with no neighbour keeps whatever the rect held before.
     */
    private static void getGlobalVisibleRect(int position, RecyclerView recyclerView,
            Rect leftRect, Rect rightRect, int childCount) {
        if (position > 0) {
            View leftView = recyclerView.getChildAt(position - 1);
            leftView.getGlobalVisibleRect(leftRect);
        }
        if (position < childCount - 1) {
            View rightView = recyclerView.getChildAt(position + 1);
            rightView.getGlobalVisibleRect(rightRect);
        }
    }

    /**
     * Picks a target slot when the item enters the more grid. Off the grid's items (itemPos < 0)
     * on pad/full, the item goes to the end (adapterCount). If the grid has no real items, it goes
     * to getCols() whatever itemPos was. Off the items on a phone layout whose last row is full,
     * it goes to getCols(), plus one page when there is more than a page; with 4 columns, 16 per
     * page and 20 entries this gives 4 + 16 = 20. Otherwise itemPos is returned unchanged and may
     * still be negative.
     */
    private int getItemPosFroLastPos(int itemPos) {
        int adapterCount = moreRecyclerView.getAdapter().getItemCount();
        UiType uiType = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).getUiType();

        if (itemPos < 0 && ActivityUtil.isPadOrFull(uiType)) {
            itemPos = adapterCount;
        } else if (adapterCount - ModeCustomUtils.getEmptyNum() == 0) {
            itemPos = ModeCustomUtils.getCols();
        } else if (itemPos < 0 && isAdapterNeedAddToLast(false)) {
            itemPos = ModeCustomUtils.getCols();
            if (adapterCount > ModeCustomUtils.getPageItemNum()) {
                itemPos += ModeCustomUtils.getPageItemNum();
            }
        } else {
            Log.pass();
        }
        return itemPos;
    }

    /**
     * NONE and any unknown code map to null, which the listener receives as the source recycler on
     * the first transfer.
     */
    private RecyclerView getLastRecyclerFromPosition(int recyclerPos) {
        if (recyclerPos == NONE) {
            return null;
        } else if (recyclerPos == RECYCLER_MORE) {
            return moreRecyclerView;
        } else if (recyclerPos == RECYCLER_FIXED) {
            return fixedRecyclerView;
        }
        return null;
    }

    /**
     * Returns the adapter position from the child's RecyclerView.LayoutParams. It gives NONE for a
     * null view, for other layout params, or when the lookup throws (the exception is logged).
     * RecyclerView reports NO_POSITION as -1, which equals NONE.
     */
    private int getPositionByChildView(View view) {
        if (view == null) {
            return NONE;
        }
        int adapterPosition = NONE;
        try {
            if (view.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                adapterPosition = layoutParams.getViewAdapterPosition();
            }
        } catch (Exception e) {
            Log.info(TAG, CameraUtil.getExceptionMessage(e));
        }
        return adapterPosition;
    }

    /**
     * Compared by identity, so only the two configured recyclers map to a code.
     */
    private int getPositionInParent(View parentView) {
        if (parentView == null) {
            return NONE;
        }
        if (parentView == moreRecyclerView) {
            return RECYCLER_MORE;
        } else if (parentView == fixedRecyclerView) {
            return RECYCLER_FIXED;
        }
        return NONE;
    }

    /**
     * Returns NONE when the finger is over the slot the item already holds in the same recycler,
     * so callers see no change. If lastItemPos is 4 in RECYCLER_MORE, item 4 of the more grid
     * gives NONE, while item 4 reached from the dock gives 4.
     */
    private int getTargetItemPos(View targetView, int lastPos, int index) {
        int itemPos = getPositionByChildView(targetView);
        if (itemPos == lastItemPos && lastPos == index) {
            return NONE;
        } else {
            return itemPos;
        }
    }

    /**
     * The listener performs the reorder; lastItemPos moves only if it returns true, so a refused
     * move is tried again on the next event.
     */
    private void handleItemChangeInSameRecycler(RecyclerView recyclerView, int itemPos) {
        if (isItemNeedChange(this.lastItemPos, itemPos)) {
            if (!dragListener.onNewItemChanged(recyclerView, this.lastItemPos, itemPos, true)) {
                return;
            }
            this.lastItemPos = itemPos;
        }
    }

    /**
     * Allows a page turn only after the finger has been down longer than the hold time; with
     * downTime 1000 and an event at 2100, 1100 > 1000 on non-folded devices. It returns empty when
     * the time has not passed or the grid is not a MoreMenuRecyclerView.
     */
    private Optional<Boolean> handleLeftAndRightSlide(@NonNull MotionEvent event) {
        long spaceTime = AltProductUtil.isAltaFolded()
                ? SLIDE_DOWN_TIME_ALTA
                : SLIDE_DOWN_TIME;
        if (event.getEventTime() - downTime > spaceTime
                && moreRecyclerView instanceof MoreMenuRecyclerView) {
            return setChangedPage(event, spaceTime);
        }
        return Optional.empty();
    }

    private void initParams() {
        Log.info(TAG, "initParams");
        // Only the recycler code is reset here; startDrag sets lastItemPos right after this call.
        lastRecyclerPos = NONE;
    }

    /**
     * Ends the drag on finger up, cancel or outside, and clears hasChangePage so the next drag may
     * turn a page again.
     */
    private void isActionUpCancelOutside(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL
                || event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
            stopDrag();
            this.hasChangePage = false;
        }
    }

    /**
     * Used by moveIfNecessary after isSelectedOrChangeRecyclerView may already have updated
     * lastRecyclerPos. It is true only when the recycler under the finger still differs from the
     * recorded one and the more grid has an adapter, whichever recycler is under the finger.
     */
    private boolean isChangeRecyclerView(int curModeRecyclerPos) {
        if (curModeRecyclerPos == lastRecyclerPos) {
            return false;
        }
        if (moreRecyclerView == null || moreRecyclerView.getAdapter() == null) {
            return false;
        }
        return true;
    }

    /**
     * A move between recyclers needs two known codes that differ; a NONE on either side means a
     * first selection or no recycler, and those cases are handled elsewhere.
     */
    private boolean isChangeRecyclerView(int curModeRecyclerPos, int lastModeRecyclerPos,
            RecyclerView modeRecyclerView) {
        if (curModeRecyclerPos == lastModeRecyclerPos) {
            return false;
        }
        if (curModeRecyclerPos == NONE || lastModeRecyclerPos == NONE) {
            return false;
        }
        return true;
    }

    /**
     * Reorder is needed only when both slots are known and different; NONE on either side is never
     * a reorder.
     */
    private boolean isItemNeedChange(int lastItemPos, int newItemPos) {
        return lastItemPos != NONE && newItemPos != NONE && lastItemPos != newItemPos;
    }

    /**
     * Y-axis test for rotated, not-folded layouts. The boundary with the next child is the integer
     * midpoint of the next child's top and this child's bottom, and the touch must lie strictly
     * below it. The boundary with the previous child is the midpoint of this child's top and the
     * previous child's bottom, and the touch must be at or above it. With next.top 100 and
     * own.bottom 300, child 0 is chosen for rawY above 200.
     */
    private static boolean isLandScape(GridChildParameter parameter) {
        if (parameter.getI() == 0) {
            //the first child element does not have a reference on the left side,
            //and the reference on the right side is used to judge the left and right
            if (parameter.getRawY() > (parameter.getRight().top + parameter.getGlobalRect().bottom) / 2) {
                return true;
            }
        } else if (parameter.getI() == parameter.getCount() - 1) {
            //last child element does not have a reference on the right side,
            //and the reference on the left side is used to judge the left and right
            if (parameter.getRawY() <= (parameter.getGlobalRect().top + parameter.getLeft().bottom) / 2) {
                return true;
            }
        } else {
            if (parameter.getRawY() > (parameter.getRight().top + parameter.getGlobalRect().bottom) / 2
                    && parameter.getRawY() <= (parameter.getGlobalRect().top + parameter.getLeft().bottom) / 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of isLandScape for folded Alta layouts: the touch must be at or above the midpoint of
     * this child's top and the next child's bottom, and strictly below the midpoint of the
     * previous child's top and this child's bottom.
     */
    private static boolean isLandScapeAlta(GridChildParameter parameter) {
        if (parameter.getI() == 0) {
            //the first child element does not have a reference on the left side,
            //and the reference on the right side is used to judge the left and right
            if (parameter.getRawY() <= (parameter.getGlobalRect().top + parameter.getRight().bottom) / 2) {
                return true;
            }
        } else if (parameter.getI() == parameter.getCount() - 1) {
            //last child element does not have a reference on the right side,
            //and the reference on the left side is used to judge the left and right
            if (parameter.getRawY() > (parameter.getLeft().top + parameter.getGlobalRect().bottom) / 2) {
                return true;
            }
        } else {
            if (parameter.getRawY() <= (parameter.getGlobalRect().top + parameter.getRight().bottom) / 2
                    && parameter.getRawY() > (parameter.getLeft().top + parameter.getGlobalRect().bottom) / 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the more grid's bounds matter here; stopDrag uses this to tell the listener whether the
     * drag ended over the grid.
     */
    private boolean isMoreMode(float rawX, float rawY) {
        if (ViewUtil.isPointInsideView((int) rawX, (int) rawY, moreRecyclerView)) {
            return true;
        }
        return false;
    }

    /**
     * X-axis test for layouts that are not rotated. The touch must be left of the midpoint of the
     * next child's right and this child's left, and at or right of the midpoint of this child's
     * right and the previous child's left. With own.right 200 and prev.left 0, the boundary is
     * 100, so the last child is chosen for rawX >= 100.
     */
    private static boolean isNotLandScape(GridChildParameter parameter) {
        if (parameter.getI() == 0) {
            //the first child element does not have a reference on the left side,
            //and the reference on the right side is used to judge the left and right
            if (parameter.getRawX() < (parameter.getRight().right + parameter.getGlobalRect().left) / 2) {
                return true;
            }
        } else if (parameter.getI() == parameter.getCount() - 1) {
            //last child element does not have a reference on the right side,
            //and the reference on the left side is used to judge the left and right
            if (parameter.getRawX() >= (parameter.getGlobalRect().right + parameter.getLeft().left) / 2) {
                return true;
            }
        } else {
            if (parameter.getRawX() < (parameter.getRight().right + parameter.getGlobalRect().left) / 2
                    && parameter.getRawX() >= (parameter.getGlobalRect().right + parameter.getLeft().left) / 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true, telling the caller to stop, when the converted slot is negative or
     * checkWhetherNeedChange refuses it. Otherwise it switches the float to the grid shape, has
     * the listener transfer the item from the recorded recycler to this one, and records the new
     * recycler and slot.
     */
    private boolean isNotUpdateLastPosInfo(RecyclerView recyclerView, int recyclerPos, int itemPos) {
        if (itemPos >= 0 && checkWhetherNeedChange(recyclerView, itemPos)) {
            updateFloatView(true);
            dragListener.onRecyclerChanged(getLastRecyclerFromPosition(lastRecyclerPos),
                    recyclerView, lastItemPos, itemPos);
            updateLastPosInfo(recyclerPos, itemPos);
            return false;
        }
        return true;
    }

    /**
     * True while the finger is over either edge view of the more grid, which is the precondition
     * for a page turn.
     */
    private boolean isPointInsideView() {
        return ViewUtil.isPointInsideView((int) lastTouchRawX, (int) lastTouchRawY, rightView)
                || ViewUtil.isPointInsideView((int) lastTouchRawX, (int) lastTouchRawY, leftSideView);
    }

    private boolean isRecyclerViewAvailable(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }

        return true;
    }

    /**
     * Handles the first selection and moves between recyclers. The first recycler entered after
     * startDrag is only recorded. On a move between two known recyclers with a valid slot, the
     * item is transferred and both positions are recorded. It returns true only when
     * checkWhetherNeedChange refuses, and that check reads moreRecyclerView's adapter whichever
     * recycler is under the finger.
     */
    private boolean isSelectedOrChangeRecyclerView(RecyclerView recyclerView,
            int recyclerPos, int itemPos) {
        if (isSelectedRecyclerView(lastRecyclerPos, recyclerPos)) {
            updateLastRecyclerPosition(recyclerPos);
        } else if (isChangeRecyclerView(lastRecyclerPos, recyclerPos, recyclerView) && itemPos >= 0) {
            Log.info(TAG, "isChangeRecyclerView pressItemPos " + itemPos);
            if (!checkWhetherNeedChange(moreRecyclerView, itemPos)) {
                return true;
            }
            updateFloatView(true);
            dragListener.onRecyclerChanged(getLastRecyclerFromPosition(lastRecyclerPos),
                    recyclerView, lastItemPos, itemPos);
            updateLastPosInfo(recyclerPos, itemPos);
        } else {
            Log.pass();
        }
        return false;
    }

    /**
     * True only for the first recycler touched after startDrag, because initParams left
     * lastRecyclerPos at NONE.
     */
    private boolean isSelectedRecyclerView(int lastRecyclerPos, int curRecyclerPos) {
        return lastRecyclerPos == NONE && curRecyclerPos != NONE;
    }

    private void removeFloatView() {
        floatViewHelper.removeView();
    }

    /**
     * Sets the icon's Y scale to the animated value and its pivot to pivotL, and keeps the text
     * fully opaque; nothing happens when iconView is null.
     */
    private static void applyBigViewScale(View iconView, View textView, float pivotL,
            ValueAnimator animation) {
        float scaleY = (float) animation.getAnimatedValue();
        if (iconView != null) {
            iconView.setScaleY(scaleY);
            textView.setAlpha(1f);
            iconView.setPivotY(pivotL);
        }
    }

    private static void applyBigViewAlpha(View iconView, ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();

        if (iconView != null) {
            iconView.setAlpha(alpha);
        }
    }

    /**
     * Y scale and alpha share one animated value, so the view fades and shrinks together.
     */
    private static void applySmallViewScaleAlpha(View iconView, ValueAnimator animation) {
        float values = (float) animation.getAnimatedValue();

        if (iconView != null) {
            iconView.setScaleY(values);
            iconView.setAlpha(values);
        }
    }

    /**
     * Routes each touch. Over the more grid, or whenever the simple mode switcher is shown, it
     * uses the general path. Inside dockHotArea it uses the dock path with closest-child search
     * and edge scrolling. Elsewhere the positions stay as they are.
     */
    private void moreModeMenuOrSwitchShow() {
        boolean isMoreMode = isMoreMode(lastTouchRawX, lastTouchRawY);
        boolean isSimpleMode = ActivityUtil.isSimpleModeSwitcherShown();
        // if more mode menu show
        // or if simple mode is visible
        if (isMoreMode || isSimpleMode) {
            moveIfNecessary(lastTouchRawX, lastTouchRawY);
        } else if (ViewUtil.isPointInsideView((int) lastTouchRawX, (int) lastTouchRawY, dockHotArea)) {
            moveIfNecessaryForFixed(lastTouchRawX, lastTouchRawY);
        } else {
            Log.pass();
        }
    }

    /**
     * Resolves the recycler and child under the finger, then runs up to three steps in order:
     * first selection or move between recyclers, conversion of a slot that is off the items, and
     * reorder in the same recycler. Points outside both recyclers are ignored.
     */
    private void moveIfNecessary(float rawX, float rawY) {
        RecyclerView currentRecyclerView = getCurrentRecyclerView(rawX, rawY);
        int recyclerPos = getPositionInParent(currentRecyclerView);
        if (recyclerPos == NONE || currentRecyclerView == null) {
            return;
        }
        View pressItem = ViewUtil.findChildViewUnder(currentRecyclerView,
                (int) rawX, (int) rawY);
        // NONE here means the finger has not left the item's current slot, so the later steps do
        // nothing.
        int itemPos = getTargetItemPos(pressItem, lastRecyclerPos, recyclerPos);

        /* add to support change to another recycler */
        if (isSelectedOrChangeRecyclerView(currentRecyclerView, recyclerPos, itemPos)) {
            return;
        }
        // The first step may already have recorded this recycler; only when it still differs is
        // the slot converted and the item transferred.
        if (isChangeRecyclerView(recyclerPos)) {
            // Converts the slot for the case where the finger is off the grid's items, such as at
            // the end of a partly filled page.
            int recycleItemPos = getItemPosFroLastPos(itemPos);
            if (isNotUpdateLastPosInfo(currentRecyclerView, recyclerPos, recycleItemPos)) {
                return;
            }
        }
        handleItemChangeInSameRecycler(currentRecyclerView, itemPos);
    }

    /**
     * Dock version of moveIfNecessary. It finds the target by closest child instead of the child
     * under the finger, uses slot 0 in an empty dock, records or transfers with the dock float
     * shape, reorders within the dock, and finally auto-scrolls when the finger is near either
     * end.
     */
    private void moveIfNecessaryForFixed(float rawX, float rawY) {
        int parentPos = getPositionInParent(fixedRecyclerView);
        Optional<View> childViewAt = findClosestGridChild(fixedRecyclerView, (int) rawX, (int) rawY);

        int targetPos;
        if (childViewAt.isPresent()) {
            targetPos = getTargetItemPos(childViewAt.get(), lastRecyclerPos, parentPos);
        } else {
            targetPos = NONE;
        }

        // empty dock: insert at position 0
        RecyclerView.Adapter adapter = fixedRecyclerView.getAdapter();
        if (adapter != null && adapter.getItemCount() == 0 && targetPos < 0) {
            targetPos = 0;
        }

        // Unlike the grid path, the transfer here is checked against fixedRecyclerView's own
        // adapter and switches the float to the dock shape.
        if (isSelectedRecyclerView(lastRecyclerPos, parentPos)) {
            updateLastRecyclerPosition(parentPos);
        } else if (isChangeRecyclerView(lastRecyclerPos, parentPos, fixedRecyclerView) && targetPos >= 0) {
            if (!checkWhetherNeedChange(fixedRecyclerView, targetPos)) {
                return;
            }
            updateFloatView(false);
            dragListener.onRecyclerChanged(getLastRecyclerFromPosition(lastRecyclerPos),
                    fixedRecyclerView, lastItemPos, targetPos);
            updateLastPosInfo(parentPos, targetPos);
            Log.info(TAG, "itemPos " + targetPos);
        } else {
            Log.pass();
        }

        // A refused reorder returns before edge scrolling, so the dock does not scroll past a slot
        // the item could not take.
        if (isItemNeedChange(lastItemPos, targetPos)) {
            if (!dragListener.onNewItemChanged(fixedRecyclerView, lastItemPos, targetPos, false)) {
                return;
            }
            Log.info(TAG, "find: " + this.lastItemPos + " > " + targetPos);
            this.lastItemPos = targetPos;
        }

        onMoveToSide(rawX);
    }

    /**
     * Scrolls the dock one slot toward the hot end while the finger stays there. It does nothing
     * when the dock has no adapter, outside the hot area, while a scroll is settling (so requests
     * do not pile up), and when the item's slot has no neighbour on both sides. On phones, with a
     * width of 1000 and rawX 150 < 200, slot 3 scrolls to 2; pads compare lastTouchRawY with 80%
     * of the width.
     */
    private void onMoveToSide(float rawX) {
        if (!isRecyclerViewAvailable(fixedRecyclerView)) {
            return;
        }
        int itemCount = fixedRecyclerView.getAdapter().getItemCount();
        if (!isHotAreaInDock()) {
            return;
        }
        int curPos = lastItemPos;
        // The first test is curPos != 0, so the first and last dock slots never scroll the dock.
        if (!Objects.equals(curPos - 1, -1) && curPos + 1 < itemCount) {
            int scrollState = fixedRecyclerView.getScrollState();
            if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                return;
            }
            int fixedRecyclerViewWidth = fixedRecyclerView.getWidth();
            Log.info(TAG, "isHotAreaInDock current pos = " + curPos);
            boolean isMoveLeft = ModeCustomUtils.isPad()
                    ? lastTouchRawY > fixedRecyclerViewWidth * (1 - HOT_AREA_RANGE)
                    : rawX < fixedRecyclerViewWidth * HOT_AREA_RANGE;
            int scrollToPos = isMoveLeft ? curPos - 1 : curPos + 1;
            // A fresh RecyclerView.State is passed to each smooth scroll request.
            fixedRecyclerView.getLayoutManager().smoothScrollToPosition(fixedRecyclerView,
                    new RecyclerView.State(), scrollToPos);
        }
    }

    /**
     * Asks both adapters to refresh their items after a drag; it does nothing unless both
     * recyclers and both adapters exist.
     */
    private void refreshItemState() {
        if (moreRecyclerView == null || fixedRecyclerView == null
                || moreRecyclerView.getAdapter() == null
                || fixedRecyclerView.getAdapter() == null) {
            return;
        }
        if (moreRecyclerView.getAdapter() instanceof ModeEditPageAdapter) {
            ModeEditPageAdapter adapter = (ModeEditPageAdapter) moreRecyclerView.getAdapter();
            adapter.refreshItemState();
        }

        if (fixedRecyclerView.getAdapter() instanceof ModeEditPageAdapter) {
            ModeEditPageAdapter adapter = (ModeEditPageAdapter) fixedRecyclerView.getAdapter();
            adapter.refreshItemState();
        }

    }

    /**
     * Decides the page turn once the hold time has passed. After a turn in this gesture it returns
     * false on non-folded devices, which makes onTouch return at once, and empty on folded Alta,
     * so processing continues. It returns false without an adapter or pager. It turns the page and
     * returns true only when the grid holds more than a page and ModeCustomUtils.isNeedSlideEage
     * allows that direction from the current page; otherwise it returns false.
     */
    private Optional<Boolean> setChangedPage(MotionEvent event, long spaceTime) {
        boolean result = false;
        if (moreRecyclerView instanceof MoreMenuRecyclerView) {
            if (this.hasChangePage) {
                if (!AltProductUtil.isAltaFolded()) {
                    return Optional.of(false);
                } else {
                    return Optional.empty();
                }
            }

            MoreMenuRecyclerView recyclerView = (MoreMenuRecyclerView) moreRecyclerView;
            if (recyclerView.getAdapter() == null || custGridLayoutManager == null) {
                return Optional.of(false);
            }
            if (recyclerView.getAdapter().getItemCount() - ModeCustomUtils.getEmptyNum()
                    > ModeCustomUtils.getPageItemNum()) {
                // The caller has already checked that the finger is over one edge view, so being
                // outside leftSideView means the right side.
                boolean isLeft = ViewUtil.isPointInsideView((int) lastTouchRawX,
                        (int) lastTouchRawY, leftSideView);
                if (ModeCustomUtils.isNeedSlideEage(isLeft, custGridLayoutManager.getPageIndex())) {
                    doScrollToNextPage(recyclerView, isLeft);
                    result = true;
                }
            }
        } else {
            result = true;
        }
        return Optional.of(result);
    }

    /**
     * setItemTextMarginWhenRotate
     *
     * @param itemView itemView
     */
    private void setItemTextMarginWhenRotate(View itemView) {
        // Sets the title side margins for the current sticker orientation. At 0 or 180 degrees
        // (orientation % 180 == 0) the margins are cleared; at 90 or 270 each side gets 8 dp (13
        // dp when folded) and hyphenation is reset for the narrower text. It only acts on a title
        // with RelativeLayout params and does nothing for a null view or a missing title.
        if (itemView == null) {
            return;
        }
        TextView titleView = itemView.findViewById(R.id.title);
        if (titleView == null) {
            return;
        }
        ViewGroup.LayoutParams textParams = titleView.getLayoutParams();
        if (textParams instanceof RelativeLayout.LayoutParams) {
            int orientation = RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(context)).getOrientationChanged();
            if (Objects.equals(orientation % 180, 0)) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) textParams;
                param.leftMargin = 0;
                param.rightMargin = 0;
                ViewUtil.resetHyphenationIfNeed(titleView, context, false);
            } else {
                int textMargin = (AltProductUtil.isAltaFolded())
                        ? TEXT_ROTATE_MARGIN_ALT
                        : TEXT_ROTATE_MARGIN;
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) textParams;
                param.leftMargin = AppUtil.dpToPixel(textMargin);
                param.rightMargin = AppUtil.dpToPixel(textMargin);
                ViewUtil.resetHyphenationIfNeed(titleView, context, true);
            }
            titleView.setLayoutParams(textParams);
        }
    }

    /**
     * Copies the dragged mode's title, icon, content descriptions and removable state into the
     * float content. A removable mode shows the checked mark and drops the cancel icon; a
     * non-removable one keeps the cancel icon's space but hides it. The typeface and full
     * background alpha are set even when no mode is being dragged.
     */
    private void setItemViewContent(View itemView) {
        if (itemView == null) {
            return;
        }

        TextView title = itemView.findViewById(R.id.title);
        if (title != null) {
            title.setTypeface(TypefaceUtil.getRegularTypeface());
        }
        ImageView icon = itemView.findViewById(R.id.icon);
        ModeInfo drawableItem = (ModeInfo) this.dragListener.dragItemData;
        if (drawableItem != null) {
            if (title != null) {
                title.setText(drawableItem.getModeTitle());
                title.setContentDescription(AppUtil.getString(R.string.mode_drag_touch_title));
                setItemTextMarginWhenRotate(itemView);
            }

            if (icon != null) {
                // A mode's Drawable object takes precedence over its resource id.
                if (drawableItem.getDrawable() != null) {
                    icon.setImageDrawable(drawableItem.getDrawable());
                } else {
                    icon.setImageResource(drawableItem.getDrawableId());
                }
            }

            itemView.setContentDescription(drawableItem.getModeTitle());
            boolean isRemovable = drawableItem.isRemovable();
            View cancelIcon = itemView.findViewById(R.id.bg_cancel);
            if (cancelIcon != null) {
                cancelIcon.setVisibility(isRemovable ? View.GONE : View.INVISIBLE);
            }
            View checkView = itemView.findViewById(R.id.bg_checked);
            if (checkView != null) {
                checkView.setVisibility(isRemovable ? View.VISIBLE : View.GONE);
            }
        }

        View background = itemView.findViewById(R.id.background);
        if (background != null) {
            ViewUtil.setBackGroundAlpha(background, 1.0F);
        }
    }

    /**
     * Swaps width and height of background_layout for the big grid view and shifts the icon by
     * half the new height minus width. From 60 wide and 100 high it becomes 100 by 60, and the top
     * margin changes by (60 - 100) / 2 = -20. The layout must contain background_layout and icon,
     * because neither lookup is checked for null.
     */
    private void setItemViewParams(View itemView) {
        View backgroundView = itemView.findViewById(R.id.background_layout);
        ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
        int height = params.height;
        params.height = params.width;
        params.width = height;
        backgroundView.setLayoutParams(params);
        ImageView iconView = itemView.findViewById(R.id.icon);
        if (iconView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
            int margin = layoutParams.topMargin;
            layoutParams.topMargin = margin + (params.height - params.width) / TWO;
            iconView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Keeps the grid from scrolling under the dragged item, and moves downTime to this event on
     * every touch away from the edges, so the hold time starts again each time the finger reaches
     * an edge view.
     */
    private void setScrollNoEnabled(MotionEvent event) {
        if (custGridLayoutManager != null) {
            custGridLayoutManager.setScrollEnabled(false);
            this.downTime = event.getEventTime();
        }
    }

    // grows the item from a reduced Y scale, pivoting at 0.6 of the item width
    private void toBigViewAnim(View itemView) {
        if (itemView == null) {
            return;
        }
        // Marks that a grow animation has run, so later shrink animations swap their content when
        // they end.
        isLastBigAnim = true;
        int width = AppUtil.getDimensionPixelSize(R.dimen.cust_bag_item_two_width);
        // With an item width of 100 px, the pivot is at 60 px from the top while the view grows
        // from 0.36 to full height.
        float pivotY = width * INIT_SCALE;
        itemView.setScaleY(SCALE_Y);
        itemView.setPivotY(pivotY);
        itemView.setAlpha(0);
        Log.info(TAG, "toBigViewAnim start");
        // The float content is swapped at once with shape 1; the animation only affects how it
        // appears.
        this.floatViewHelper.updateTouchView(itemView, 1);
        View floatView = floatViewHelper.getFloatView();
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(SCALE_Y, 1.0f);
        scaleAnim.addUpdateListener(new PairAnimatorUpdateListener(pivotY, floatView, itemView));
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1.0f);
        alphaAnim.addUpdateListener(new TypedAnimatorUpdateListener(floatView, 0));
        // Scale and alpha start together with the same interpolator and the 200 ms duration.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AnimationInterpolator());
        animatorSet.play(scaleAnim).with(alphaAnim);
        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.start();
    }

    /**
     * Fades the float out with the dock shape (2) set at once, and swaps in the dock view only
     * when the fade ends. The swap is skipped if the drag has ended or the shape has changed
     * meanwhile, for example because the item went back to the grid. Otherwise it happens when a
     * grow animation has run during this helper's life, or on the first shrink, which sets
     * isFirstSelectBig.
     */
    private void toSmallViewAnim(View itemView) {
        if (itemView == null) {
            return;
        }
        Log.info(TAG, "toSmallViewAnim start");
        View floatView = floatViewHelper.getFloatView();
        floatViewHelper.setViewShape(2);
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1.0f, 0);
        alphaAnim.addUpdateListener(new ItemDragAlphaUpdater(floatView, 1));
        alphaAnim.setDuration(ANIM_DURATION);
        alphaAnim.setInterpolator(new AnimationInterpolator());
        alphaAnim.start();
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.info(TAG, " onAnimationEnd ");
                if (!isDrag
                        || floatViewHelper.getViewShape() != 2) {
                    Log.error(TAG, " onAnimationEnd " + "current shape " + floatViewHelper.getViewShape());
                    return;
                }
                if (isLastBigAnim) {
                    Log.info(TAG, "update small view");
                    floatViewHelper.updateTouchView(itemView, 2);
                } else if (!isFirstSelectBig) {
                    isFirstSelectBig = true;
                    floatViewHelper.updateTouchView(itemView, 2);
                }
            }
        });
    }

    /**
     * In split-screen with the tab area visible, X is shifted left by the left activity's width;
     * with rawX 1500 and activityWidth 1000 the stored X is 500. Y is never adjusted.
     */
    private float updateCoordinateInRightSplitScreen(float rawX) {
        if (AltProductUtil.isTabAreaVisible()) {
            UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
            if (uiInfo != null) {
                int leftWidth = uiInfo.activityWidth;
                rawX -= leftWidth;
            }
        }

        return rawX;
    }

    /**
     * Rebuilds the float content when the item moves to the other kind of recycler and does
     * nothing if the shape already matches, so repeated transfers in the same direction do not
     * rebuild the view. PHONE, ALT_MULTI_WINDOW and BAL_FOLD animate the change; other UI types
     * swap the content directly. The listener is told to redraw the float in both cases.
     */
    private void updateFloatView(boolean isDragInMoreItem) {
        Log.info(TAG, "updateFloatView");
        int shape = isDragInMoreItem ? 1 : 2;
        if (floatViewHelper.getViewShape() == shape) {
            Log.error(TAG, "viewshape " + shape);
            return;
        }

        View itemView = createDragView(isDragInMoreItem);
        if (itemView == null) {
            return;
        }

        setItemViewContent(itemView);
        // Set before the animations start, because toSmallViewAnim's end callback reads it.
        this.isFirstSelectBig = isDragInMoreItem;
        UiType uiType = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).getUiType();
        if (isDragInMoreItem) {
            if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW
                    || uiType == UiType.BAL_FOLD) {
                toBigViewAnim(itemView);
            } else {
                this.floatViewHelper.updateTouchView(itemView, shape);
            }
        } else {
            if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW
                    || uiType == UiType.BAL_FOLD) {
                toSmallViewAnim(itemView);
            } else {
                this.floatViewHelper.updateTouchView(itemView, shape);
            }
        }
        dragListener.onDrawFloatView(floatViewHelper.getFloatView(), ActivityUtil.getCameraEnvironment(context)
                .get(UiServiceInterface.class).getUiType(), shape);
    }

    /**
     * getDragItem
     *
     * @return ModeInfo
     */
    @SuppressFBWarnings("BC_VACUOUS_INSTANCEOF")
    public ModeInfo getDragItem() {
        // Returns the listener's drag data only when it is a ModeInfo, and null otherwise.
        ItemData data = dragListener.dragItemData;
        if (data instanceof ModeInfo) {
            return (ModeInfo) data;
        }
        return null;
    }

    /**
     * isAdapterNeedAddToLast
     *
     * @param isNeedAddNew isNeedAddNew
     * @return boolean
     */
    public boolean isAdapterNeedAddToLast(boolean isNeedAddNew) {
        // Tells whether an item entering the grid off its items should go after the last full row.
        // This holds only on PHONE, ALT_FOLD and ALT_MULTI_WINDOW, with an adapter and
        // isNeedAddNew false. The real item count must be a multiple of the columns and either
        // under a page or with the pager on page index 1. With 4 columns and 16 per page, 12 items
        // gives true and 13 gives false.
        if (moreRecyclerView == null) {
            return false;
        }
        if (ActivityUtil.getCameraEnvironment(context)
                .get(UiServiceInterface.class).getUiType() != UiType.PHONE
                && ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class)
                .getUiType() != UiType.ALT_FOLD
                && ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class)
                .getUiType() != UiType.ALT_MULTI_WINDOW) {
            return false;
        }
        if (moreRecyclerView.getAdapter() == null) {
            return false;
        }
        int adapterCount = moreRecyclerView.getAdapter().getItemCount();
        if (isNeedAddNew) {
            return false;
        }

        int pageIndex = 0;
        if (custGridLayoutManager != null) {
            pageIndex = custGridLayoutManager.getPageIndex();
        }
        return Objects.equals((adapterCount - ModeCustomUtils.getEmptyNum())
                % ModeCustomUtils.getCols(), 0)
                && (adapterCount - ModeCustomUtils.getEmptyNum() < ModeCustomUtils.getPageItemNum()
                || pageIndex == 1);
    }

    /**
     * isDrag
     *
     * @return boolean
     */
    public boolean isDrag() {
        return isDrag;
    }

    /**
     * is float view attach to window
     *
     * @return boolean
     */
    public boolean isFloatViewAttachToWindow() {
        // Reports false when no float-view helper exists.
        if (floatViewHelper != null) {
            return floatViewHelper.isAttachToWindow();
        }
        return false;
    }

    /**
     * isHotAreaInDock
     *
     * @return boolean
     */
    public boolean isHotAreaInDock() {
        // True only while dragging and only when the touch is within 20% of either end of the
        // dock. Pads measure lastTouchRawY and phones lastTouchRawX, both against the dock's
        // width.
        if (!isDrag) {
            return false;
        }
        if (fixedRecyclerView == null) {
            return false;
        }
        float hotPoint = ModeCustomUtils.isPad() ? this.lastTouchRawY : this.lastTouchRawX;
        int recyclerViewWidth = fixedRecyclerView.getWidth();
        return hotPoint < recyclerViewWidth * HOT_AREA_RANGE
                || hotPoint > (int) (recyclerViewWidth * (1 - HOT_AREA_RANGE));
    }

    /**
     * Handles an orientation change.
     *
     * @param orientation orientation
     */
    public void onOrientationChanged(int orientation) {
        DragFloatViewHelper localHelper = this.floatViewHelper;
        if (localHelper != null) {
            localHelper.onOrientationChanged(orientation);
        }
        // newItemView is null before the first startDrag; setItemTextMarginWhenRotate returns at
        // once in that case.
        setItemTextMarginWhenRotate(this.newItemView);
    }

    /**
     * onTouch
     *
     * @param motionEvent motionEvent
     * @return boolean
     */
    public boolean onTouch(@NonNull MotionEvent motionEvent) {
        // Coordinates are stored before the isDrag test, so a later startDrag can place the float
        // view at the latest touch.
        lastTouchRawX = updateCoordinateInRightSplitScreen(motionEvent.getRawX());
        lastTouchRawY = motionEvent.getRawY();
        if (!isDrag) {
            return false;
        }

        // When the listener no longer allows dragging this item, the event is only checked for the
        // end of the gesture and is not consumed.
        if (!dragListener.isItemCanDrag(dragListener.dragItemData)) {
            isActionUpCancelOutside(motionEvent);
            return false;
        }

        Optional<Boolean> optionalBoolean = Optional.empty();
        // Over a side view, ACTION_DOWN starts the hold timer and ACTION_MOVE may turn the page.
        // On non-folded devices a page-turn result is returned at once, skipping the float update
        // for that event.
        if (isPointInsideView()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.downTime = motionEvent.getDownTime();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                optionalBoolean = handleLeftAndRightSlide(motionEvent);
                if (optionalBoolean.isPresent() && !AltProductUtil.isAltaFolded()) {
                    return optionalBoolean.get();
                }
            } else {
                Log.pass();
            }
        } else {
            // Away from the side views, grid scrolling is turned off and the hold timer restarts.
            setScrollNoEnabled(motionEvent);
        }
        // Order matters: positions are updated before the float view moves, and the end check
        // comes last so a final ACTION_UP is still routed first.
        moreModeMenuOrSwitchShow();
        floatViewHelper.updateFloatViewPosition(lastTouchRawX, lastTouchRawY);
        isActionUpCancelOutside(motionEvent);
        // On folded Alta devices the page-turn result is returned only after the normal
        // processing.
        if (AltProductUtil.isAltaFolded() && optionalBoolean.isPresent()) {
            return optionalBoolean.get();
        }
        return true;
    }

    /**
     * removeFloatViewWhenCallBackKey
     */
    public void removeFloatViewWhenCallBackKey() {
        // Detaches the float view only when it is attached, so calling this twice is harmless.
        if (floatViewHelper != null && floatViewHelper.isAttachToWindow()) {
            floatViewHelper.removeView();
        }
    }

    /**
     * setCurrentRecyclerView
     *
     * @param moreRecyclerView more Recycler view
     * @param fixedRecyclerView fixed Recycler view
     * @param dockHotArea dock hot area
     */
    public void setCurrentRecyclerView(RecyclerView moreRecyclerView, RecyclerView fixedRecyclerView,
            View dockHotArea) {
        // Supplies the two recyclers and the dock hot area. The positions recorded in
        // lastRecyclerPos refer to these objects by identity.
        this.moreRecyclerView = moreRecyclerView;
        this.fixedRecyclerView = fixedRecyclerView;
        this.dockHotArea = dockHotArea;
    }

    /**
     * setExpandView
     *
     * @param rightView right view
     * @param custGridLayoutManager cust grid layout manager
     * @param leftView left view.
     */
    public void setExpandView(View rightView, CustGridLayoutManager custGridLayoutManager,
            View leftView) {
        // Supplies the edge views used for page turns and the pager of the more grid.
        this.rightView = rightView;
        this.leftSideView = leftView;
        this.custGridLayoutManager = custGridLayoutManager;
    }

    /**
     * Add drag listener to helper.
     *
     * @param onItemDragListener OnItemDragListener
     */
    public void setOnItemDragListener(@NonNull OnItemDragListener onItemDragListener) {
        this.dragListener = onItemDragListener;
    }

    /**
     * Start drag one item.
     *
     * @param holder @NonNull RecyclerView.ViewHolder
     * @param isDragInMoreItem whether the drag starts from the more menu
     */
    public void startDrag(@NonNull RecyclerView.ViewHolder holder, boolean isDragInMoreItem) {
        // If the listener rejects the selection, the helper is still marked as dragging but no
        // float view is built and the recorded positions are not reset.
        this.isStartDragFromMoreMenu = isDragInMoreItem;
        this.dragListener.setItemViewHolder(holder);
        if (!dragListener.onItemSelected()) {
            isDrag = true;
            return;
        }
        isDrag = true;
        initParams();
        // Only the slot is known here; the recycler is recorded on the first move, when
        // isSelectedRecyclerView sees NONE.
        this.lastItemPos = holder.getAdapterPosition();
        View backgroundView = null;
        View checkedView = null;

        // Resets the source item's visuals: clears the pressed state, sets the background to full
        // alpha and hides the checked mark. afterCreateView then dims the background to 0.4 and
        // shows the mark again.
        if (holder instanceof ModeEditPageAdapter.ModeItemHolder) {
            ModeEditPageAdapter.ModeItemHolder modeItemHolder = (ModeEditPageAdapter.ModeItemHolder) holder;
            View imageOrTextView = modeItemHolder.parentView.findViewById(R.id.icon);
            View textView = modeItemHolder.parentView.findViewById(R.id.title);
            if (imageOrTextView != null) {
                imageOrTextView.setPressed(false);
            }
            if (textView != null) {
                textView.setPressed(false);
            }

            backgroundView = modeItemHolder.parentView.findViewById(R.id.background);
            if (backgroundView != null) {
                ViewUtil.setBackGroundAlpha(backgroundView, 1.0F);
            }

            checkedView = modeItemHolder.parentView.findViewById(R.id.bg_checked);
            if (checkedView != null) {
                checkedView.setAlpha(0.0F);
            }
        }

        // get view and set the position of View float
        int type = isDragInMoreItem ? 1 : 2;
        View itemView = createDragView(isDragInMoreItem);
        newItemView = itemView;
        setItemViewContent(itemView);
        // The float is anchored to the source item's background view when it has one and to the
        // whole item view otherwise, and is placed at the last recorded touch point.
        floatViewHelper.createView(backgroundView == null ? holder.itemView : backgroundView, itemView,
                lastTouchRawX, lastTouchRawY, type);
        afterCreateView(isDragInMoreItem, holder.itemView, backgroundView, checkedView);
        dragListener.onDragStart(lastItemPos);
    }

    /**
     * stopDrag
     */
    public void stopDrag() {
        // Ends the drag and reports the final recycler, slot and whether the touch ended over the
        // more grid. For an item the listener no longer allows to drag, it clears the flags and
        // returns before the delayed runnable and the dock refresh. Otherwise it posts a
        // ViewActionRunnable for this helper after 30 ms, refreshes the whole dock and clears the
        // flags. Called when no drag is active, it still refreshes the dock.
        if (isDrag) {
            Log.info(TAG, "stopDrag lastRecyclerView " + lastRecyclerPos);
            if (!dragListener.isItemCanDrag(dragListener.dragItemData)) {
                isDrag = false;
                isStartDragFromMoreMenu = false;
                refreshItemState();
                dragListener.onDragFinish(lastRecyclerPos, lastItemPos,
                        isMoreMode(lastTouchRawX, lastTouchRawY));
                return;
            }

            refreshItemState();
            dragListener.onDragFinish(lastRecyclerPos, lastItemPos, isMoreMode(lastTouchRawX, lastTouchRawY));
            if (floatViewHelper != null) {
                long delay = DELAY_TO_REMOVE_FLOAT_VIEW;
                handler.postDelayed(new ViewActionRunnable(this,13), delay);
            }
        }
        if (fixedRecyclerView != null && fixedRecyclerView.getAdapter() != null) {
            fixedRecyclerView.getAdapter().notifyDataSetChanged();
        }

        this.isStartDragFromMoreMenu = false;
        this.isDrag = false;
    }

    /**
     * Update last position info.
     *
     * @param recyclerViewPos recyclerViewPos
     * @param itemPos itemPos
     */
    public void updateLastPosInfo(int recyclerViewPos, int itemPos) {
        // Records both the recycler code and the slot; callers pass RECYCLER_MORE or
        // RECYCLER_FIXED together with an adapter position.
        this.lastRecyclerPos = recyclerViewPos;
        this.lastItemPos = itemPos;
        Log.info(TAG, "lastItemPos " + this.lastItemPos + "lastRecyclerPos " + this.lastRecyclerPos);
    }

    /**
     * Update drag recyclerView position
     *
     * @param recyclerPos recyclerPos
     */
    public void updateLastRecyclerPosition(int recyclerPos) {
        // Lets callers record the recycler without changing the slot, as happens on the first move
        // of a drag.
        this.lastRecyclerPos = recyclerPos;
    }

    /**
     * Update raw position info.
     *
     * @param rawX rawX
     * @param rawY rawY
     */
    public void updateRawPosition(float rawX, float rawY) {
        // Applies the same split-screen X shift as onTouch, so coordinates from both sources share
        // one frame.
        lastTouchRawX = updateCoordinateInRightSplitScreen(rawX);
        lastTouchRawY = rawY;
    }

    /**
     * EmptyDragListener
     */
    private static class EmptyDragListener extends OnItemDragListener {
    }
}
