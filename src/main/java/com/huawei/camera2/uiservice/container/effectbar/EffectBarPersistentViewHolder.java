/*
 * Hosts at most one scroll bar view at a time, caps its own height at a bar height, and hides or
 * restores the grid container and mode switch bar as that height changes. showScrollBar detaches
 * the incoming view from its old parent, adjusts its layout params for product and treasure-box
 * cases, and adds it. It then either fades out the current bar and hands the swap to a runnable,
 * or stores the new bar directly and starts its entrance through calculateTranslationX, which
 * aligns box bars with the matching first-level item. hideScrollBar reverses this with or without
 * animation, clearing scrollBarView and currentFeatureId and notifying the hide listener; static
 * helpers such as onHideAnimationEnd finish that work for a given instance. The animator's running
 * state and hideValueAnimatorRunning keep show and hide calls from overlapping.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import app.belmetra.CameraLogHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;
import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera2.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.commonui.AnimatorUpdateRouter;
import com.huawei.camera2.ui.element.ConflictableRelativeLayout;
import com.huawei.camera2.commonui.RunnableRouter;
import com.huawei.camera2.function.beauty.BeautyPortraitLayout;
import com.huawei.camera2.function.effect.FilterEffectUtil;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBarAdapter;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBar;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBarAdapter;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.SwitcherAnimationListener;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarInterface;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAnimator;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;

import scrollbar.ScrollBarBridge;

public class EffectBarPersistentViewHolder extends ConflictableRelativeLayout {
    /**
     * Used both as the child index of the first-level box layout's recycler view and as the state
     * passed to resetScrollBarLayout.
     */
    public static final int INITIAL_STATE = 0;
    private static final String TAG = "EffectBarPersistentViewHolder";
    /**
     * 104 dp converted to pixels once, when the class is loaded; onMeasure uses it through
     * getBarHeight as an upper bound, not a fixed height.
     */
    private static final int BAR_HEIGHT = AppUtil.dpToPixel(104);
    /**
     * The hosted bar, or null. showScrollBar sets it directly only when no bar was hosted; the
     * immediate hide path and onHideAnimationEnd clear it together with currentFeatureId.
     */
    View scrollBarView;
    /**
     * Height that last toggled the conflicting views. Starting at 0 means the first non-zero
     * measure hides them, while a first measure of 0 changes nothing.
     */
    protected int lastMeasuredHeight = 0;
    FeatureId currentFeatureId;
    /**
     * Passed to setVisible on every conflicting view, both when hiding and when restoring, so both
     * sides use the same conflict value.
     */
    protected int conflictType = 4;
    private OnScrollBarHideListener scrollBarHideListener;
    /**
     * Owns the alpha, show and hide animators whose running state is checked before any show or
     * hide is allowed.
     */
    private ScrollBarAnimationController animator = new ScrollBarAnimationController();
    /**
     * Set by startValueAnimatorHide and cleared only at the end of onHideAnimationEnd; while true,
     * hideScrollBar returns at once.
     */
    private boolean hideValueAnimatorRunning = false;
    private TreasureBoxAnimator treasureBoxHelper;
    /**
     * Found through the Activity when a box animation starts, or lazily in the immediate hide
     * path; the static panel helpers rely on it being non-null.
     */
    ViewGroup boxFirstLevelLayout;
    /**
     * Bound to the main looper, so work posted by startValueAnimatorHide runs on the UI thread on
     * a later loop turn.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    RelativeLayout boxSecondLevelLayout;

    public interface OnScrollBarShowListener {
        void onScrollBarShow(FeatureId featureId);
    }

    public interface OnScrollBarHideListener {
        void onScrollBarHide(FeatureId featureId);
    }

    public EffectBarPersistentViewHolder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Creates the helper that finds first-level option views and runs recycler animations for
        // box bars.
        if (this.treasureBoxHelper == null) {
            this.treasureBoxHelper = new TreasureBoxAnimator();
        }
    }

    public final View getScrollBarView() {
        return scrollBarView;
    }

    public final FeatureId getCurrentFeatureId() {
        return currentFeatureId;
    }

    public final void setScrollBarHideListener(OnScrollBarHideListener l) {
        this.scrollBarHideListener = l;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    /**
     * Replaces the parent's height spec with an AT_MOST cap, then toggles conflicting views only
     * when the measured height changes. For filter effect features it returns before storing the
     * new height, so the next measure compares against the old value again.
     */
    @SuppressFBWarnings("IP_PARAMETER_IS_DEAD_BUT_OVERWRITTEN")
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getBarHeight(), MeasureSpec.AT_MOST));
        int newHeight = getMeasuredHeight();
        if (lastMeasuredHeight == newHeight) {
            return;
        }

        if (FeatureUiConfig.isFilterEffectFeature(currentFeatureId)) {
            return;
        }
        // if getMeasuredHeight() is 0, show otherView, else hide otherView.
        lastMeasuredHeight = newHeight;
        if (lastMeasuredHeight == 0) {
            // Show otherView
            Activity activity = (Activity) getContext();
            View view = activity.findViewById(com.huawei.camera2.R.id.mode_switch_bar);
            if (view != null && view instanceof VisibleConflictable) {
                ((VisibleConflictable) view).setVisible(true, conflictType);
            }
        } else {
            // Hide otherView
            Activity activity = (Activity) getContext();
            View view = activity.findViewById(com.huawei.camera2.R.id.grid_container);
            if (view != null && view instanceof VisibleConflictable) {
                ((VisibleConflictable) view).setVisible(false, conflictType);
            }
            // A non-zero height hides both the grid container and the mode switch bar so they
            // don't overlap the bar.
            View view2 = null;
            if (getContext() instanceof Activity) {
                view2 = ((Activity) getContext()).findViewById(com.huawei.camera2.R.id.mode_switch_bar);
            }
            if (view2 != null && view2 instanceof VisibleConflictable) {
                ((VisibleConflictable) view2).setVisible(false, conflictType);
            }
        }
    }

    /**
     * Gets the height of the bar.
     *
     * @return the height
     */
    protected int getBarHeight() {
        return BAR_HEIGHT;
    }

    /**
     * Returns true when the view was added. Returns false if an animation is running, or if the
     * view is null or already shown; in the last two cases the current bar is hidden with
     * animation, so calling again with a visible bar works as a toggle.
     */
    @SuppressLint("NewApi")
    public final boolean showScrollBar(View newScrollBar, FeatureId featureId) {
        Log.debug(TAG, "showScrollBar: " + newScrollBar);
        // Both guards refuse new work until any fade, show or hide animation has finished, so a
        // swap is never started halfway through another one.
        if (animator.getIsAlphaAniHideRunning() || animator.getHideScrollBarAnimator().isRunning()) {
            Log.debug(TAG, "showScrollBar: hide animation is running");
            return false;
        }
        if (animator.getIsAlphaAniShowRunning() || animator.getShowScrollBarAnimator().isRunning()) {
            Log.debug(TAG, "showScrollBar: show animation is running");
            return false;
        }
        // isShown is true only when the view and all its ancestors are visible and attached, which
        // is what makes a second call with the same bar hide it.
        if (newScrollBar != null && !newScrollBar.isShown()) {
            // detach the view from its old parent before adding it here
            ViewParent oldParent = newScrollBar.getParent();
            // Android's addView throws IllegalStateException for a child that still has a parent,
            // so the view must be removed from any previous container first.
            if (oldParent instanceof ViewManager) {
                Log.debug(TAG, "removeView" + newScrollBar);
                ((ViewManager) oldParent).removeView(newScrollBar);
            }

            // Captured before the product branch below may install new params; the Xmage margin
            // set further down writes to this captured object.
            ViewGroup.MarginLayoutParams layoutParams = null;
            if (newScrollBar.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                layoutParams = (RelativeLayout.LayoutParams) newScrollBar.getLayoutParams();
            }

            // For effect bars under the ProductTypeUtil.isBaliProduct check: when folded, the bar
            // spans the full width; otherwise it is the screen width minus a 48 dp start margin.
            // For example, at density 3 on a 1080 px screen, start is 144 and the width is 936.
            if (FilterEffectUtil.isEffectScrollBar(newScrollBar) && ProductTypeUtil.isBaliProduct()) {
                if (ViewAnimUtil.isBaliFolded()) {
                    Log.debug(TAG, "Bali HalfFold set EffectBarPersistentViewHolder LayoutParams");
                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, AppUtil.getDimensionPixelSize(2131167351));
                    // RTL layouts pin the bar to the right parent edge and LTR layouts to the
                    // left, so it always sits at the reading-start side.
                    if (AppUtil.isLayoutDirectionRtl()) {
                        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    newScrollBar.setLayoutParams(layoutParam);
                } else {
                    int start = AppUtil.dpToPixel(48);
                    Log.info(TAG, "adaptBaliPhoneLayoutParams start = " + start);
                    int mainScreenWidth = AppUtil.getScreenWidth();
                    Log.debug(TAG, "PHONE set EffectBarPersistentViewHolder LayoutParams");
                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(mainScreenWidth - start,
                            AppUtil.getDimensionPixelSize(2131167351));
                    if (AppUtil.isLayoutDirectionRtl()) {
                        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    layoutParam.setMarginStart(start);
                    newScrollBar.setLayoutParams(layoutParam);
                }
            }

            ScrollBarBridge bridge = new ScrollBarBridge(newScrollBar);
            // Treasure-box features on anything but a portrait pad: with the main view rotated 90
            // degrees anticlockwise, filter and Xmage bars are centered horizontally, given a
            // fixed height, and pinned top or bottom depending on AltProductUtil.isAltaFolded.
            // Without that rotation, the bar is flagged as coming from the box, and Xmage bars get
            // a start margin equal to the sum of two dimensions.
            if (FeatureUiConfig.isTreasureBoxFeature(featureId)) {
                if (!ProductTypeUtil.isPortraitPad()) {
                    if (LandscapeUtil.isMainViewRotate90Acw()) {
                        boolean isFilterEffectAndXmageScrollBar = (FilterEffectUtil.isXmageScrollBar(newScrollBar)
                                || FilterEffectUtil.isEffectScrollBar(newScrollBar));
                        if (isFilterEffectAndXmageScrollBar) {
                            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);
                            layoutParam.addRule(AltProductUtil.isAltaFolded() ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
                            layoutParam.height = AppUtil.getDimensionPixelSize(2131167351);
                            layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            newScrollBar.setLayoutParams(layoutParam);
                        }
                    } else {
                        bridge.setIsFromBox2(true);
                        if (FilterEffectUtil.isXmageScrollBar(newScrollBar) && layoutParams != null) {
                            int first = AppUtil.getDimensionPixelSize(2131167505);
                            int second = AppUtil.getDimensionPixelSize(2131167524);
                            layoutParams.setMarginStart(first + second);
                        }
                    }
                }
            } else {
                // Non-box features explicitly clear the box flag. The portrait pad case leaves it
                // as it was.
                bridge.setIsFromBox2(false);
            }

            // The view is added before show runs, so it is already attached when it becomes
            // visible.
            addView(newScrollBar);
            if (newScrollBar instanceof ScrollBarInterface) {
                ((ScrollBarInterface) newScrollBar).show();
            } else {
                newScrollBar.setVisibility(VISIBLE);
            }

            Log.debug(TAG, "addView: " + newScrollBar);
            // With a bar already hosted, the old bar fades out, and ViewSwapRunnable receives the
            // new bar and feature id, so scrollBarView and currentFeatureId are not updated in
            // this branch. In the non-rotated box scene, the new bar enters through
            // calculateTranslationX instead of an alpha fade, and the early return skips the show
            // report.
            if (scrollBarView != null) {
                animator.doAlphaAnimationHide(scrollBarView, new ViewSwapRunnable(this, newScrollBar, featureId));
                if (TreasureBoxUtil.isTreasureBoxAndNotRotate90Acw(featureId)) {
                    calculateTranslationX(newScrollBar);
                    return true;
                } else {
                    animator.doAlphaAnimationShow(newScrollBar);
                }
            } else {
                // With nothing hosted, the entrance starts before the fields are assigned, so
                // calculateTranslationX still sees the previous currentFeatureId.
                calculateTranslationX(newScrollBar);
                scrollBarView = newScrollBar;
                currentFeatureId = featureId;
            }
            // Only calls that carry a feature id are reported.
            if (featureId != null) {
                ReporterWrap.reporterBoxSecondLevelStatus(featureId.name(), "show");
            }
            return true;
        } else {
            hideCurrentScrollBar(true);
        }
        return false;
    }

    /**
     * In the box effect scene, aligns the new filter or Xmage bar with its first-level option,
     * then fades the first level out and the second level in. Any other bar gets the generic show
     * animator. It returns early without any animation when the first-level child is not a
     * HwRecyclerView backed by a TreasureBoxAdapter, or when the bar is neither filter nor Xmage.
     */
    private void calculateTranslationX(View newScrollBar) {
        if (TreasureBoxUtil.isBoxEffectAnimScene(newScrollBar)) {
            if (getContext() instanceof Activity) {
                boxSecondLevelLayout = ((Activity) getContext()).findViewById(R.id.box_second_level_layout_id);
                boxFirstLevelLayout = ((Activity) getContext()).findViewById(R.id.box_first_level_layout);
            }
            // The second level must be visible before its show animator runs, or the animation
            // would play on a hidden view.
            if (boxSecondLevelLayout != null && boxSecondLevelLayout.getVisibility() != VISIBLE) {
                boxSecondLevelLayout.setVisibility(VISIBLE);
            }

            if (!(boxFirstLevelLayout.getChildAt(INITIAL_STATE) instanceof HwRecyclerView)) {
                return;
            }
            HwRecyclerView boxFirstScrollBar = (HwRecyclerView) boxFirstLevelLayout.getChildAt(INITIAL_STATE);
            if (!(boxFirstScrollBar.getAdapter() instanceof TreasureBoxAdapter)) {
                return;
            }
            TreasureBoxAdapter boxAdapter = (TreasureBoxAdapter) boxFirstScrollBar.getAdapter();
            ArrayList holders = boxAdapter.getAttachedHolders();

            boolean isFilterEffectAndXmageScrollBar = (FilterEffectUtil.isXmageScrollBar(newScrollBar)
                    || FilterEffectUtil.isEffectScrollBar(newScrollBar));
            if (!isFilterEffectAndXmageScrollBar) {
                return;
            }

            ScrollBarBridge bridge = new ScrollBarBridge(newScrollBar);
            // The bridge receives the first-level holders, and the option view for the bar's
            // feature id is searched among them; if none is found, no translation is set but both
            // animators still run.
            bridge.setFirstVisibleItems2(holders);
            View optionViews = treasureBoxHelper.findViewByFeatureId(holders, bridge.getFeatureId());

            if (optionViews != null) {
                Rect effectRect = new Rect();
                optionViews.getGlobalVisibleRect(effectRect);
                RelativeLayout.LayoutParams layoutParams = null;
                if (newScrollBar.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    layoutParams = (RelativeLayout.LayoutParams) newScrollBar.getLayoutParams();
                }
                EffectRotateOptionImageScrollBarAdapter adapter = null;

                // first item locate on the screen
                int firstItemScreenX = AppUtil.isLayoutDirectionRtl() ? AppUtil.getScreenWidth() - effectRect.right : effectRect.left;
                // translationX of the whole scrollbar
                int translationX = 0;

                if (boxFirstLevelLayout == null) {
                    Log.error(TAG, "calculatTranslationX boxFirstLevelLayout is null.");
                } else {
                    int firstLevelLayoutWidth = boxFirstLevelLayout.getWidth();
                    int itemCount = bridge.getItemCount2();
                    // center the items within the first level layout
                    int centeredTranslationX = firstItemScreenX - (firstLevelLayoutWidth
                            - AppUtil.getDimensionPixelSize(2131167516) * itemCount) / 2;

                    int optionCount = bridge.getItemCount2();
                    // Centering is used only for fewer than five options. From five up, the offset
                    // comes from layout margins or the last visible item instead, and stays 0 if
                    // neither applies (for example, null params or no effect adapter).
                    if (optionCount >= 5) {
                        int firstItemXForLayout = AppUtil.isLayoutDirectionRtl() ? AppUtil.getScreenWidth() - effectRect.right : effectRect.left;
                        if (layoutParams != null) {
                            if (FilterEffectUtil.isEffectScrollBar(newScrollBar)) {
                                // FilterEffect
                                boolean isEffectScrollBar = newScrollBar instanceof EffectRotateOptionImageScrollBar;
                                if (isEffectScrollBar) {
                                    RecyclerView recyclerView = ((EffectRotateOptionImageScrollBar) newScrollBar).getRecyclerView();
                                    if (recyclerView.getAdapter() instanceof EffectRotateOptionImageScrollBarAdapter) {
                                        adapter = (EffectRotateOptionImageScrollBarAdapter) recyclerView.getAdapter();
                                    }
                                }
                                if (adapter != null) {
                                    // The pre-decrement runs only when the first test passes,
                                    // because && short-circuits. For example, with 12 items and a
                                    // max anim count of 5, itemIndex is 7; a current position of 9
                                    // passes, and item 6 is measured. With itemIndex 0 the
                                    // decrement gives -1, which falls through to the else branch.
                                    int itemIndex = adapter.getItemCount() - adapter.getMaxAnimItemCount();
                                    if (adapter.getCurrentPosition() >= itemIndex && --itemIndex >= 0) {
                                        if (isEffectScrollBar) {
                                            // move to make last item collapsed
                                            RecyclerView.LayoutManager layoutManager = ((EffectRotateOptionImageScrollBar) newScrollBar).getRecyclerView().getLayoutManager();
                                            Rect effectBarRect = new Rect();
                                            newScrollBar.getGlobalVisibleRect(effectBarRect);
                                            View lastVisibleItem = layoutManager.findViewByPosition(itemIndex);
                                            int lastVisibleItemWidth = 0;
                                            if (lastVisibleItem != null) {
                                                lastVisibleItemWidth = lastVisibleItem.getWidth();
                                            }
                                            // Bar start is its reading-start screen edge plus the
                                            // width of the item before the animated tail (0 if
                                            // that item isn't laid out). The translation moves the
                                            // first option to sit one dimension past that point.
                                            int barStart = (AppUtil.isLayoutDirectionRtl() ? AppUtil.getScreenWidth() - effectBarRect.right : effectBarRect.left)
                                                    + lastVisibleItemWidth;
                                            translationX = firstItemXForLayout - (AppUtil.getDimensionPixelSize(2131165652) + barStart);
                                        }
                                    } else {
                                        // Subtracts the same two dimensions that showScrollBar
                                        // adds up as the Xmage start margin.
                                        firstItemXForLayout = firstItemXForLayout - AppUtil.getDimensionPixelSize(2131167505);
                                        translationX = firstItemXForLayout - AppUtil.getDimensionPixelSize(2131167524);
                                    }
                                }
                            } else {
                                // Xmage
                                firstItemXForLayout = firstItemXForLayout - layoutParams.getMarginStart();
                                firstItemXForLayout = firstItemXForLayout - AppUtil.getDimensionPixelSize(2131167505);
                                translationX = firstItemXForLayout - AppUtil.getDimensionPixelSize(2131167524);
                            }
                        }
                    } else {
                        translationX = centeredTranslationX;
                    }
                    // Offsets are computed along the reading direction, but translationX is
                    // positive to the right, so RTL flips the sign; negateExact throws only for
                    // Integer.MIN_VALUE.
                    if (AppUtil.isLayoutDirectionRtl()) {
                        translationX = Math.negateExact(translationX);
                    }
                }
                bridge.setTranslationX2(translationX);
                bridge.setFirstItemX2(firstItemScreenX);
            }
            // currentFeatureId is read here before showScrollBar assigns the new id.
            animator.hideBoxFirstScrollBarAnimator(getContext(), boxFirstLevelLayout, holders, currentFeatureId);
            animator.showBoxSecondScrollBarAnimator(boxSecondLevelLayout, newScrollBar);
        } else {
            animator.showScrollBarAnimator(new AnimatorUpdateRouter(newScrollBar, 2));
        }
    }

    /**
     * Keeps the hosted bar in step with this container: ScrollBarInterface bars get show or hide,
     * and other views switch between VISIBLE and GONE.
     */
    @Override
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        if (scrollBarView != null) {
            if (scrollBarView instanceof ScrollBarInterface) {
                if (visible) {
                    ((ScrollBarInterface) scrollBarView).show();
                } else {
                    ((ScrollBarInterface) scrollBarView).hide();
                }
            } else {
                scrollBarView.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Passing a null feature id skips the hide report and the box first-panel restore branch in
     * hideScrollBar.
     */
    public void hideCurrentScrollBar(boolean animation) {
        hideScrollBar(null, animation);
    }

    /**
     * Does nothing while a value-animator hide or any alpha or hide animation is running. The
     * animated path leaves the fields set for the end callbacks to clear, while the immediate path
     * clears them at once.
     */
    @SuppressLint("NewApi")
    public final void hideScrollBar(FeatureId featureId, boolean isNeedAnimation) {
        CameraLogHelper.logDebugWithFlag("hideScrollBar: isNeedAnimation=", isNeedAnimation, TAG);
        if (hideValueAnimatorRunning) {
            Log.debug(TAG, "showScrollBar: isDoValueAnimatorHideRunning is running");
            return;
        }
        if (animator.getIsAlphaAniHideRunning() || animator.getHideScrollBarAnimator().isRunning()) {
            return;
        }
        boolean restore = false;
        if (scrollBarView != null) {
            // Outside landscape UI, the Xmage and effect adapters have their attach bookkeeping
            // reset; despite the names, isHorizontal and isVertical only test the adapter type.
            if (!UiUtil.isLandscapeMode(ActivityUtil.getUiService(getContext()).getUiType())) {
                if (scrollBarView instanceof XmageRotateOptionImageScrollBar) {
                    RecyclerView recyclerView = ((XmageRotateOptionImageScrollBar) scrollBarView).getRecyclerView();
                    boolean isHorizontal = recyclerView.getAdapter() instanceof XmageRotateOptionImageScrollBarAdapter;
                    if (isHorizontal) {
                        ((XmageRotateOptionImageScrollBarAdapter) recyclerView.getAdapter()).resetAttachedCount();
                    }
                }
                if (scrollBarView instanceof EffectRotateOptionImageScrollBar) {
                    RecyclerView recyclerView = ((EffectRotateOptionImageScrollBar) scrollBarView).getRecyclerView();
                    boolean isVertical = recyclerView.getAdapter() instanceof EffectRotateOptionImageScrollBarAdapter;
                    if (isVertical) {
                        ((EffectRotateOptionImageScrollBarAdapter) recyclerView.getAdapter()).resetAttachState();
                    }
                }
            }
            if (isNeedAnimation) {
                // hide custom box_first_scroll_bar related view with animations
                if (TreasureBoxUtil.isBoxEffectAnimScene(scrollBarView)) {
                    if (boxFirstLevelLayout == null || boxSecondLevelLayout == null) {
                        Log.error(TAG, "doHideAnimBox boxFirstLevelLayout or optionsHolder is null.");
                    } else {
                        boxFirstLevelLayout.animate().alpha(1.0F)
                                .setDuration(150L)
                                .setStartDelay(50L)
                                .withStartAction(new BackgroundTask(this, 18)).start();
                        boxSecondLevelLayout.animate().alpha(0f)
                                .setDuration(150L)
                                .setStartDelay(50L)
                                .withEndAction(new HideViewRunnable(this)).start();
                        if (scrollBarView instanceof XmageRotateOptionImageScrollBar) {
                            treasureBoxHelper.startRecyclerAnimation(150L,
                                    ((XmageRotateOptionImageScrollBar) scrollBarView).getRecyclerView(), FeatureId.FILTER_EFFECT_XMAGE_BOX);
                        } else if (scrollBarView instanceof EffectRotateOptionImageScrollBar) {
                            treasureBoxHelper.startRecyclerAnimation(150L,
                                    ((EffectRotateOptionImageScrollBar) scrollBarView).getRecyclerView(), FeatureId.FILTER_EFFECT_BOX);
                        }
                    }
                } else {
                    animator.hideScrollBarAnimator(new PanelAnimationEndListener(this), new SwitcherAnimationListener(scrollBarView, 1));
                }
                // Animated hides restore the conflicting views straight away only for bars that
                // aren't ScrollBarInterface.
                if (!(scrollBarView instanceof ScrollBarInterface)) {
                    restore = true;
                }
            } else {
                // The immediate path nulls both fields before calling the listener, so the
                // listener gets the old id while the container already reports no bar.
                if (scrollBarView instanceof ScrollBarInterface) {
                    ((ScrollBarInterface) scrollBarView).hide();
                } else {
                    scrollBarView.setVisibility(GONE);
                }
                removeView(scrollBarView);
                FeatureId oldFeatureId = currentFeatureId;
                scrollBarView = null;
                currentFeatureId = null;
                if (scrollBarHideListener != null) {
                    scrollBarHideListener.onScrollBarHide(oldFeatureId);
                }
                // When a filter effect bar closes while the box panel is open, the first level
                // fades back in and the panel is refreshed. The lookup runs only if the layout is
                // already known or the context is an Activity.
                if (FeatureUiConfig.isFilterEffectFeature(featureId) && TreasureBoxUtil.isBoxPanelOpened(getContext())) {
                    if (boxFirstLevelLayout == null && !(getContext() instanceof Activity)) {
                        Log.error(TAG, "firstLayoutAnimate getContext() is invalid.");
                    } else {
                        if (boxFirstLevelLayout == null) {
                            boxFirstLevelLayout = ((Activity) getContext()).findViewById(R.id.box_first_level_layout);
                        }
                        boxFirstLevelLayout.animate().alpha(1.0F)
                                .setDuration(150L)
                                .setStartDelay(50L)
                                .withStartAction(new RunnableRouter(this, 18)).start();
                        TreasureBoxUtil.updateBoxFirstPanel(getContext());
                    }
                    restore = true;
                } else {
                    restore = true;
                }
            }
            if (featureId != null) {
                ReporterWrap.reporterBoxSecondLevelStatus(featureId.name(), "hide");
            }
        }
        // Shows the grid container again, undoing the hide done in onMeasure.
        if (restore) {
            restoreConflictableViews();
        }
    }

    /**
     * Static so that callbacks holding only an instance can call it; it needs boxFirstLevelLayout
     * to have been set already.
     */
    public static void showBoxFirstPanel(EffectBarPersistentViewHolder effectBarRef) {
        effectBarRef.boxFirstLevelLayout.setVisibility(VISIBLE);
    }

    /**
     * Same checks as the guards in showScrollBar; hideValueAnimatorRunning is not part of this
     * result.
     */
    public boolean isAnimationRunning() {
        if (animator.getIsAlphaAniHideRunning() || animator.getHideScrollBarAnimator().isRunning()) {
            Log.debug(TAG, "isAniShowRunning: hide animation is running");
            return true;
        }
        if (animator.getIsAlphaAniShowRunning() || animator.getShowScrollBarAnimator().isRunning()) {
            Log.debug(TAG, "isAniShowRunning: show animation is running");
            return true;
        }
        return false;
    }

    /**
     * Completes an animated hide in the same way as the immediate path, and also resets the bar's
     * layout to INITIAL_STATE. The conflicting views are restored and the flag is cleared even
     * when no bar is hosted, so a stale flag cannot block later hides.
     */
    public static void onHideAnimationEnd(EffectBarPersistentViewHolder effectBarRef) {
        if (effectBarRef.scrollBarView != null) {
            if (effectBarRef.scrollBarView instanceof ScrollBarInterface) {
                ((ScrollBarInterface) effectBarRef.scrollBarView).hide();
            } else {
                effectBarRef.scrollBarView.setVisibility(GONE);
            }
            if (effectBarRef.scrollBarView != null && effectBarRef.scrollBarView instanceof BeautyPortraitLayout) {
                ((ScrollBarInterface) effectBarRef.scrollBarView).hide();
            }
            // The layout is reset before removal so that a reused bar starts from its initial
            // state when it is added again.
            effectBarRef.animator.resetScrollBarLayout(effectBarRef.scrollBarView, INITIAL_STATE);
            Log.debug(TAG, "removeView valueAnimatorHide: " + effectBarRef.scrollBarView);
            effectBarRef.removeView(effectBarRef.scrollBarView);
            FeatureId oldScrollBarId = effectBarRef.currentFeatureId;
            effectBarRef.currentFeatureId = null;
            effectBarRef.scrollBarView = null;
            Log.debug(TAG, "onAnimationEnd: scrollBarHideListener" + effectBarRef.scrollBarHideListener);
            if (effectBarRef.scrollBarHideListener != null) {
                effectBarRef.scrollBarHideListener.onScrollBarHide(oldScrollBarId);
            }
        }
        effectBarRef.restoreConflictableViews();
        effectBarRef.hideValueAnimatorRunning = false;
    }

    /**
     * Makes the first level visible with no animation of its own; like showBoxFirstPanel, it needs
     * boxFirstLevelLayout to be set.
     */
    public static void showBoxFirstPanelAfterAnimation(EffectBarPersistentViewHolder effectBarRef) {
        effectBarRef.boxFirstLevelLayout.setVisibility(VISIBLE);
    }

    /**
     * Restores only the grid container; the mode switch bar comes back through onMeasure once the
     * height drops to 0.
     */
    private void restoreConflictableViews() {
        View view = null;
        if (getContext() instanceof Activity) {
            view = ((Activity) getContext()).findViewById(R.id.grid_container);
        }
        if (view != null && view instanceof VisibleConflictable) {
            ((VisibleConflictable) view).setVisible(true, conflictType);
        }
    }

    /**
     * The flag is set before posting, so any hideScrollBar call made before the posted work and
     * onHideAnimationEnd finish returns early.
     */
    static void startValueAnimatorHide(EffectBarPersistentViewHolder effectBarRef) {
        effectBarRef.hideValueAnimatorRunning = true;
        effectBarRef.mainHandler.post(new androidx.activity.ActionById(effectBarRef, 23));
    }
}
