/*
 * Runs the open and close animations of a slide-out panel under the camera footer bar, and the
 * enter, exit and swap animations of the items in its list. An instance built with the UI service,
 * panel holder and Lottie view looks up the indicator bar, effect bar and footer bar through the
 * layout manager on every call. startOpenCloseAnimation builds one AnimatorSet per direction. Each
 * set shrinks or restores the indicator bar, drives a shared progress value from its last position
 * toward 0 or 1, and plays a matching Lottie clip. The footer bar top margin is interpolated from
 * a margin captured when opening toward a target derived from the room left below the bottom
 * panel. The static helpers animate RecyclerView items without any instance state, using fixed
 * durations and start delays that stagger items by position.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import app.camera.halffold.ModeGroupMapper;
import app.camera.halffold.ViewActionConsumer;
import app.callback.ViewActionRunnable;
import app.callback.ViewCleanupRunnable;
import app.shortcut.AltProductUtil;
import app.ui.container.CameraContainer;
import app.ui.container.FooterBarContainer;
import app.ui.container.IndicatorBarContainer;
import modemapping.ViewMapperFunction;
import mapping.MirrorModeMapperFunction;
import camera.stream.SortComparator;
import scrollbar.ScrollBarBridge;
import ui.treasurebox.TreasureBoxFooterConsumer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBarAdapter;
import com.huawei.camera2.processer.MivoViaPreferencesPersister;
import com.huawei.camera2.ui.container.effectbar.AnimationControllerBase;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.TypedAnimatorUpdateListener;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.render.PopupButtonFunction;
import com.huawei.camera2.ui.render.zoom.ZoomBarAnimatorUpdateListener;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public final class TreasureBoxAnimator {
    /**
     * Sum of three dimension sizes computed in the static block. calculateScrollOffset starts from
     * it and shrinks a local copy when the first item is partly cut off.
     */
    public static final int BASE_OFFSET;
    private static final String TAG = TreasureBoxAnimator.class.getSimpleName();
    /**
     * Per-product upward shift in dp, read from a constant table keyed by build product, or 0 when
     * the product has no entry. updateFootBarTopMargin subtracts it from the target margin, except
     * in split screen where 4 dp is used instead.
     */
    private static Integer footBarMoveUpOffset;
    /**
     * Set on each open: the height below the bottom panel's top, minus the clamped panel height
     * and a fixed dimension. Together with footBarOriginHeight it gives the centred footer margin.
     */
    private int availableHeight;
    private Context context;
    private String currentMode;
    /**
     * Footer top margin captured at the start of each close animation, wherever an interrupted
     * open left it.
     */
    int footBarCloseTopMargin;
    /**
     * Dimension chosen by adaptive-UI support. It is also used as the indicator layout height in
     * applyInitialLayout and resetViewsToDefault.
     */
    int footBarHeight;
    private int footBarOriginHeight;
    /**
     * Footer top margin captured when an open starts. It is the value updateFootBarTopMargin
     * produces at fraction 0.
     */
    private int footBarOriginTopMargin;
    float footBarOriginScaleX;
    float footBarScaleX;
    /**
     * Resting footer margin, restored by resetViewsToDefault and applyFooterTopMargin. On
     * adaptive-UI devices the model's value replaces the one computed from UiInfo.
     */
    int footBarTopMargin;
    private UiServiceImpl featureProvider;
    private ObjectAnimator indicatorAlphaAnimator;
    private ObjectAnimator indicatorFadeInAnimator;
    private ObjectAnimator indicatorScaleXAnimator;
    private ObjectAnimator indicatorScaleXCloseAnimator;
    private ObjectAnimator indicatorScaleYAnimator;
    private ObjectAnimator indicatorScaleYCloseAnimator;
    private ValueAnimator indicatorSetAnimator;
    private LottieAnimationView lottieView;
    private ValueAnimator openProgressAnimator;
    boolean needTranslateEffectBar;
    /**
     * Last open or close set started. It is cancelled before the next one is built, so the two
     * directions never run together.
     */
    private AnimatorSet runningAnimatorSet;
    private ValueAnimator progressAnimator;
    /**
     * Unclamped room below the bottom panel, kept so updateFootBarTopMargin can tell whether the
     * clamp in startOpenCloseAnimation took effect.
     */
    private int rawAvailableHeight;
    private TreasureBoxSlidePanelHolder slidePanelHolder;
    private UiLayoutManager uiLayoutManager;
    /**
     * -1 means unset. startOpenCloseAnimation then starts from the end opposite its target,
     * otherwise from the last animated value.
     */
    private float progress = -1.0f;
    /**
     * Default panel scale, replaced in both context constructors when adaptive UI is supported.
     */
    float treasureBoxScale = 0.9f;

    public TreasureBoxAnimator() {
    }

    /**
     * Light constructor: uiLayoutManager stays null, so the container lookups that use it without
     * a check cannot be called on this instance.
     */
    public TreasureBoxAnimator(Context context) {
        this.context = context;
        if (BaseUiModel.from(context).isSupportAdaptiveUiUpdater(context)) {
            this.treasureBoxScale = 0.9166667f;
        }
    }

    /**
     * Returns null when there is no effect bar container, when it has no view, or when the view is
     * not an EffectBarLayout.
     */
    public final EffectBarLayout getEffectBarLayout() {
        if (getEffectBarHolder() == null || getEffectBarHolder().getView() == null) {
            return null;
        }
        if (getEffectBarHolder().getView() instanceof EffectBarLayout) {
            return (EffectBarLayout) getEffectBarHolder().getView();
        }
        return null;
    }

    /**
     * getFooterBar is called here, so the service's layout manager must already hold the footer
     * bar container.
     */
    public TreasureBoxAnimator(UiServiceImpl uiServiceImpl, TreasureBoxSlidePanelHolder treasureBoxSlidePanelHolder, SlideLottieView slideLottieView, Context context) {
        this.context = context;
        this.featureProvider = uiServiceImpl;
        this.uiLayoutManager = uiServiceImpl.getUiLayoutManager();
        this.slidePanelHolder = treasureBoxSlidePanelHolder;
        this.lottieView = slideLottieView;
        // Footer height comes from one of two dimensions, chosen by whether the model supports
        // adaptive UI updates.
        this.footBarHeight = AppUtil.getDimensionPixelSize(BaseUiModel.from(context).isSupportAdaptiveUiUpdater(context) ? 2131167326 : 2131167323);
        // When no UiInfo is available, footBarTopMargin keeps 0 unless the adaptive branch below
        // sets it.
        UiInfo currentUiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        if (currentUiInfo != null) {
            this.footBarTopMargin = UiUtil.calculateFootBarMarginTop(currentUiInfo, context);
        }
        if (BaseUiModel.from(context).isSupportAdaptiveUiUpdater(context)) {
            this.footBarTopMargin = BaseUiModel.from(context).getFooterBarMarginTop();
        }
        Log.info(TAG, "init footbar topMargin:" + this.footBarTopMargin);
        this.footBarOriginScaleX = getFooterBar().getScaleX();
        int bottomMargin = (slideLottieView.getLayoutParams() instanceof LinearLayout.LayoutParams
                ? (LinearLayout.LayoutParams) slideLottieView.getLayoutParams() : null).bottomMargin;
        if (BaseUiModel.from(context).isSupportAdaptiveUiUpdater(context)) {
            this.treasureBoxScale = 0.9166667f;
        }
    }

    final LinearLayout getIndicatorLayout() {
        if (getIndicatorHolder() == null || getIndicatorHolder().getLayout() == null) {
            return null;
        }
        return getIndicatorHolder().getLayout();
    }

    /**
     * Unlike getEffectBarHolder, this does not check uiLayoutManager for null, so it needs the
     * four-argument constructor.
     */
    private IndicatorBarContainer getIndicatorHolder() {
        if (this.uiLayoutManager.getContainer(Location.INDICATOR_BAR) instanceof IndicatorBarContainer) {
            return (IndicatorBarContainer) this.uiLayoutManager.getContainer(Location.INDICATOR_BAR);
        }
        return null;
    }

    /**
     * Returns null when the layout manager is missing or the EFFECT_BAR container is not a
     * CameraContainer.
     */
    private CameraContainer getEffectBarHolder() {
        UiLayoutManager uiLayoutManager = this.uiLayoutManager;
        if (uiLayoutManager != null && (uiLayoutManager.getContainer(Location.EFFECT_BAR) instanceof CameraContainer)) {
            return (CameraContainer) this.uiLayoutManager.getContainer(Location.EFFECT_BAR);
        }
        return null;
    }

    final IndicatorBar getIndicatorBar() {
        if (getIndicatorHolder() == null || getIndicatorHolder().getView() == null) {
            return null;
        }
        if (getIndicatorHolder().getView() instanceof IndicatorBar) {
            return (IndicatorBar) getIndicatorHolder().getView();
        }
        return null;
    }

    /**
     * Returns the footer view only when the FOOTER_BAR container's view is a FooterBar, otherwise
     * null.
     */
    final FooterBar getFooterBar() {
        FooterBarContainer footerBarContainer = this.uiLayoutManager.getContainer(Location.FOOTER_BAR) instanceof FooterBarContainer ? (FooterBarContainer) this.uiLayoutManager.getContainer(Location.FOOTER_BAR) : null;
        if (footerBarContainer.getView() instanceof FooterBar) {
            return (FooterBar) footerBarContainer.getView();
        }
        return null;
    }

    /**
     * Filters holders with a predicate keyed on featureId, maps each to its view and returns the
     * first, or null. A null list is logged and also gives null.
     */
    public static View findViewByFeatureId(List list, FeatureId featureId) {
        if (list != null && list.stream() != null) {
            Optional findFirst = list.stream().filter(new FeatureEqualsPredicate(featureId)).map(new ViewMapperFunction(3)).findFirst();
            return findFirst.isPresent() ? (View) findFirst.get() : null;
        }
        Log.error(TAG, "get item exception.");
        return null;
    }

    /**
     * The alpha runs from 1 to 1, so the view stays opaque throughout. The 500 ms animation serves
     * only to sequence the start action, end action and cancel callback.
     */
    public static void animateViewAlpha(View view, Runnable runnable, androidx.activity.JobById endAction, AnimationControllerBase.AnimCancelCallback animCancelCallback) {
        view.setAlpha(1.0f);
        view.animate().alpha(1.0f).setDuration(500L).withStartAction(runnable).withEndAction(endAction).setListener(new AnimCancelListener(animCancelCallback)).start();
    }

    // Offset that moves the first visible item to the shared position, corrected when it is partly hidden.
    private static int calculateScrollOffset(LinearLayoutManager layoutManager, int firstItemX, int itemSize) {
        // extraMargin stays 0 unless the first item overlaps the edge by less than half its width.
        int extraMargin = 0;
        if (layoutManager == null) {
            return 0;
        }
        // With no layout manager or no first visible view, the offset is 0 and the caller animates
        // with that.
        View view = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
        if (view == null) {
            return 0;
        }
        view.getGlobalVisibleRect(new Rect());
        boolean layoutDirectionRtl = AppUtil.isLayoutDirectionRtl();
        int baseOffset = BASE_OFFSET;
        int offset;
        // In RTL the edge region is at the screen's right. arrowOffset minus the gap between the
        // item's right edge and the screen edge is how far the item reaches into that region.
        if (layoutDirectionRtl) {
            int dimensionPixelSize = AppUtil.getDimensionPixelSize(2131167505);
            int arrowOffset = AppUtil.getDimensionPixelSize(2131167524) + dimensionPixelSize;
            int hiddenOffset;
            // An overlap over half the width counts as hidden. Example: width 100, arrowOffset 80,
            // gap 10 gives overlap 70 > 50, visibleWidth 30, and hiddenOffset is the dimension
            // plus 30.
            if (arrowOffset - (AppUtil.getScreenWidth() - view.getRight()) > view.getWidth() * 0.5f) {
                int visibleWidth = view.getWidth() - (arrowOffset - (AppUtil.getScreenWidth() - view.getRight()));
                hiddenOffset = AppUtil.getDimensionPixelSize(2131167526) + visibleWidth;
            } else {
                hiddenOffset = 0;
            }
            // A smaller overlap only pulls baseOffset back by that overlap and adds the margin
            // dimension. Example: gap 50 with arrowOffset 80 reduces baseOffset by 30.
            if (hiddenOffset == 0 && AppUtil.getScreenWidth() - view.getRight() < arrowOffset) {
                baseOffset -= arrowOffset - (AppUtil.getScreenWidth() - view.getRight());
                extraMargin = AppUtil.getDimensionPixelSize(2131167525);
            }
            int margin = hiddenOffset > 0 ? AppUtil.getDimensionPixelSize(2131167525) : extraMargin;
            // The LTR formula is negated, because in RTL the shared item travels the other way.
            // negateExact throws ArithmeticException only for Integer.MIN_VALUE.
            offset = Math.negateExact((int) (firstItemX - (view.getWidth() - itemSize) * 0.5f) - baseOffset - hiddenOffset + margin);
        } else {
            int hiddenOffset;
            // In LTR a scrolled-off item has a negative left edge. If more than half is
            // off-screen, hiddenOffset adds the visible width. Example: width 100, left -60 gives
            // right 40, and hiddenOffset is the dimension plus 40.
            if (Math.abs(view.getLeft()) > view.getWidth() * 0.5f) {
                int right = view.getRight();
                hiddenOffset = AppUtil.getDimensionPixelSize(2131167526) + right;
            } else {
                hiddenOffset = 0;
            }
            // width > right means the left edge is negative but within half the width. Example:
            // left -20, width 100, right 80 reduces baseOffset by 20 and adds the margin
            // dimension.
            if (hiddenOffset == 0 && view.getWidth() > view.getRight()) {
                baseOffset -= view.getWidth() - view.getRight();
                extraMargin = AppUtil.getDimensionPixelSize(2131167525);
            }
            int margin = hiddenOffset > 0 ? AppUtil.getDimensionPixelSize(2131167525) : extraMargin;
            float startX = firstItemX;
            // Centres the item size inside the first item's slot starting at firstItemX, then
            // subtracts the base and hidden offsets and adds the margin.
            offset = (int) ((view.getWidth() - itemSize) * 0.5f + startX) - baseOffset - hiddenOffset + margin;
        }
        return offset;
    }

    static {
        // The same sum as arrowOffset in calculateScrollOffset, plus the margin dimension. It is
        // computed once per class load.
        int dimensionPixelSize = AppUtil.getDimensionPixelSize(2131167505);
        int arrowOffset = AppUtil.getDimensionPixelSize(2131167524) + dimensionPixelSize;
        BASE_OFFSET = AppUtil.getDimensionPixelSize(2131167525) + arrowOffset;
        // A missing table entry leaves 0, so updateFootBarTopMargin then moves the footer by the
        // target margin alone.
        Integer moveUpOffset = ConstantValue.FOOTBAR_MOVEUP_WHEN_BOX_OPEN.get(CustomConfigurationUtil.getBuildProduct());
        footBarMoveUpOffset = moveUpOffset == null ? 0 : moveUpOffset.intValue();
    }

    /**
     * Orders holders by their configured index within the panel area. The difference is negative
     * when the first feature comes earlier, zero when both share an index.
     */
    public static int compareByLocation(TreasureBoxAdapter.ItemViewHolder itemViewHolder, TreasureBoxAdapter.ItemViewHolder itemViewHolder2) {
        Location location = Location.TREASURE_BOX_AREA;
        return FeatureUiConfig.getFeatureIndex(location, itemViewHolder.featureId) - FeatureUiConfig.getFeatureIndex(location, itemViewHolder2.featureId);
    }

    /**
     * True only for an Activity not entered through the main entry, in the video mode, whose
     * resolution parses to an aspect within 0.05 of 1.5. Example: 1920x1280 gives 1.5 and true;
     * 1920x1080 gives about 1.78 and false. Any other context gives false.
     */
    final boolean isThreeToTwoVideoMode() {
        Context context = this.context;
        if ((context instanceof Activity) ? !ActivityUtil.isEntryMain((Activity) context) : false) {
            UiServiceImpl uiServiceImpl = this.featureProvider;
            Size size;
            if ("com.huawei.camera2.mode.video.VideoMode".equals(this.currentMode) && uiServiceImpl != null
                    && (size = SizeUtil.convertSizeStringToSize(uiServiceImpl.getFeatureValue(FeatureId.VIDEO_RESOLUTION, null, false))) != null
                    && Math.abs((float) size.getWidth() / size.getHeight() - 1.5f) < 0.05f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without an Activity context there is no bottom panel, and callers skip its animation or
     * measure from the top of the screen.
     */
    private View findBottomPanelView() {
        Context context = this.context;
        if (context instanceof Activity) {
            return ((Activity) context).findViewById(2131362028);
        }
        return null;
    }

    /**
     * Opening with a 3:2 video or a move-up product lifts the panel 7 dp. Certain products below
     * density 3 add another 7 dp, even when closing. Example: opening on such a product at density
     * 2.75 gives -14 dp.
     */
    private void animateViewTranslationY(boolean isThreeToTwo, boolean isOpen) {
        float offsetY = 0.0f;
        if ((isThreeToTwo || CustomConfigurationUtil.isNeedMoveUpCaptureBtnProduct()) && isOpen) {
            offsetY = -AppUtil.dpToPixel(7);
        }
        if (CustomConfigurationUtil.isNohProduct() || CustomConfigurationUtil.isNopProduct()) {
            if (AppUtil.getDisplayDensity() < 3.0f) {
                offsetY -= (float) AppUtil.dpToPixel(7);
            }
        }
        // Returns without animating when the bottom panel view is missing. The view is looked up
        // again for each call.
        if (findBottomPanelView() == null || findBottomPanelView().animate() == null) {
            return;
        }
        findBottomPanelView().animate().translationY(offsetY).setDuration(scaleDuration(400L)).setInterpolator(DevkitUiUtil.getInterpolator(2130772023)).start();
    }

    /**
     * Sets the footer top margin for a fraction between the margin captured on open (fraction 0)
     * and the target minus the move-up shift (fraction 1). Returns early when the footer or its
     * RelativeLayout params are missing.
     */
    final void updateFootBarTopMargin(float fraction, boolean isThreeToTwo) {
        RelativeLayout.LayoutParams layoutParams = (getFooterBar() == null || !(getFooterBar().getLayoutParams() instanceof RelativeLayout.LayoutParams)) ? null : (RelativeLayout.LayoutParams) getFooterBar().getLayoutParams();
        if (layoutParams == null) {
            Log.error(TAG, "getFootBar layout is null return");
            return;
        }
        int targetMargin = 0;
        int moveUpMargin = isThreeToTwo ? -AppUtil.dpToPixel(17) : 0;
        // With adaptive UI, the footer is centred only when the raw room fell outside the clamp
        // range, and the 3:2 shift is not used. Example: availableHeight 400 and footer height 200
        // give target 100. Inside the range the target is 0.
        if (BaseUiModel.from(this.context).isSupportAdaptiveUiUpdater(this.context)) {
            if (this.rawAvailableHeight < AppUtil.getDimensionPixelSize(2131167522) || this.rawAvailableHeight > AppUtil.dpToPixel(130)) {
                targetMargin = (this.availableHeight - this.footBarOriginHeight) / 2;
            }
        } else {
            targetMargin = moveUpMargin;
        }
        layoutParams.topMargin = (int) MivoViaPreferencesPersister.lerp(this.footBarOriginTopMargin, targetMargin - AppUtil.dpToPixel(AltProductUtil.isSplitScreenFlag() ? 4 : footBarMoveUpOffset.intValue()), fraction);
        getFooterBar().setLayoutParams(layoutParams);
    }

    /**
     * Does nothing for a zero time or a feature outside the panel. It runs the enter animation on
     * the first visible items and the exit animation on the visible layout positions.
     */
    public static void startRecyclerAnimation(long time, HwRecyclerView hwRecyclerView, FeatureId featureId) {
        if (time != 0L && FeatureUiConfig.isTreasureBoxFeature(featureId)) {
            ScrollBarBridge scrollBarBridge = new ScrollBarBridge(hwRecyclerView);
            LinearLayoutManager linearLayoutManager;
            if (hwRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                linearLayoutManager = (LinearLayoutManager) hwRecyclerView.getLayoutManager();
            } else {
                linearLayoutManager = null;
            }
            // The bridge's offset is replaced by calculateScrollOffset when the panel list holds
            // more items than the animated maximum, or for the effect option list, each with its
            // own item size.
            int translationX2 = scrollBarBridge.getTranslationX2();
            if ((hwRecyclerView.getAdapter() instanceof TreasureBoxAdapter) && scrollBarBridge.getItemCount2() > scrollBarBridge.getMaxAnimItemCount2()) {
                translationX2 = calculateScrollOffset(linearLayoutManager, ((TreasureBoxAdapter) hwRecyclerView.getAdapter()).getFirstItemX(), AppUtil.getDimensionPixelSize(2131165631));
            }
            if (hwRecyclerView.getAdapter() instanceof EffectRotateOptionImageScrollBarAdapter) {
                translationX2 = calculateScrollOffset(linearLayoutManager, ((EffectRotateOptionImageScrollBarAdapter) hwRecyclerView.getAdapter()).getFirstItemX(), AppUtil.getDimensionPixelSize(2131167516));
            }
            List<TreasureBoxAdapter.ItemViewHolder> firstVisibleItems2 = scrollBarBridge.getFirstVisibleItems2();
            ObjectAnimator objectAnimator2;
            ObjectAnimator objectAnimator;
            List<View> list;
            if (firstVisibleItems2 != null && firstVisibleItems2.size() > 0) {
                // A bridge offset of -1 is replaced by 600 px before the shared item slides in
                // from the negative side.
                if (translationX2 == -1) {
                    translationX2 = 600;
                }
                objectAnimator2 = ObjectAnimator.ofFloat(findViewByFeatureId(firstVisibleItems2, featureId), "translationX", -translationX2, 0.0f);
                objectAnimator = ObjectAnimator.ofFloat(findViewByFeatureId(firstVisibleItems2, featureId), "alpha", 0.0f, 1.0f);
                // The items other than the shared one are sorted and mapped to views. The shared
                // view starts at alpha 0 so its fade-in begins invisible.
                list = (List) firstVisibleItems2.stream().filter(new FeatureModeFilterPredicate(featureId, 0)).sorted(new SortComparator(1)).map(new MirrorModeMapperFunction(4)).collect(Collectors.toList());
                if (findViewByFeatureId(firstVisibleItems2, featureId) != null) {
                    findViewByFeatureId(firstVisibleItems2, featureId).setAlpha(0.0f);
                } else {
                    Log.debug(TAG, "maybe the first-panel items is changed,can not find first sharing item");
                }
            } else {
                list = null;
                objectAnimator2 = null;
                objectAnimator = null;
            }
            if (list != null) {
                // Each non-shared item scales from 0 over 300 ms, delayed by 50 ms per index plus
                // 35 ms. Example: index 0 starts at 35 ms, index 2 at 135 ms.
                for (int index = 0; index < list.size(); index++) {
                    list.get(index).setScaleX(0.0f);
                    list.get(index).setScaleY(0.0f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    ObjectAnimator duration = ObjectAnimator.ofFloat(list.get(index), "scaleX", 0.0f, 1.0f).setDuration(300L);
                    ObjectAnimator duration2 = ObjectAnimator.ofFloat(list.get(index), "scaleY", 0.0f, 1.0f).setDuration(300L);
                    duration.setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
                    duration2.setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
                    animatorSet.play(duration).with(duration2).with(ObjectAnimator.ofFloat(list.get(index), "alpha", 0.0f, 1.0f).setDuration(50L));
                    animatorSet.setStartDelay(index * 50L + 35L);
                    animatorSet.start();
                }
                if (objectAnimator2 != null || objectAnimator != null) {
                    objectAnimator2.setDuration(500L).setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
                    objectAnimator.setDuration(100L).setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
                    objectAnimator.setStartDelay(50L);
                    objectAnimator2.start();
                    objectAnimator.start();
                }
            }
            AnimatorSet animatorSet2 = new AnimatorSet();
            // Without a LinearLayoutManager, no exit animation is built for the visible positions.
            if (linearLayoutManager != null) {
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                int sharePosition = position;
                AnimatorSet.Builder builder = null;
                for (; position <= lastPosition; position++) {
                    // The shared slot is the last visible position on folded or rotated-portrait
                    // layouts that are not RTL, otherwise the first visible position, which may
                    // advance past a hidden item.
                    boolean isShareAtEnd = AltProductUtil.isAltaFolded()
                            || ((LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()) && !AppUtil.isLayoutDirectionRtl());
                    if (position == (isShareAtEnd ? lastPosition : sharePosition)) {
                        View findViewByPosition = linearLayoutManager.findViewByPosition(position);
                        if (findViewByPosition == null) {
                            Log.error(TAG, "secondLevelAnimation itemView is null.");
                        } else {
                            // The hidden-item check applies only to the unrotated layout, only
                            // when the list overflows the animated maximum, and never to the last
                            // visible position.
                            if (!LandscapeUtil.isMainViewRotate90Acw() && !ProductTypeUtil.isPortraitPad()) {
                                boolean isHalfHidden;
                                if (AppUtil.isLayoutDirectionRtl()) {
                                    int dimensionPixelSize = AppUtil.getDimensionPixelSize(2131167505);
                                    int arrowOffset = AppUtil.getDimensionPixelSize(2131167524) + dimensionPixelSize;
                                    if (scrollBarBridge.getItemCount2() <= scrollBarBridge.getMaxAnimItemCount2()
                                            || !(arrowOffset - (AppUtil.getScreenWidth() - findViewByPosition.getRight()) > findViewByPosition.getWidth() * 0.5f)
                                            || position + 1 > lastPosition) {
                                        isHalfHidden = false;
                                    } else {
                                        isHalfHidden = true;
                                    }
                                } else if (scrollBarBridge.getItemCount2() <= scrollBarBridge.getMaxAnimItemCount2()
                                        || !(Math.abs(findViewByPosition.getLeft()) > findViewByPosition.getWidth() * 0.5f)
                                        || position + 1 > lastPosition) {
                                    isHalfHidden = false;
                                } else {
                                    isHalfHidden = true;
                                }
                                if (isHalfHidden) {
                                    // A mostly hidden item only fades out; the next item takes the shared position.
                                    sharePosition = position + 1;
                                    findViewByPosition.getGlobalVisibleRect(new Rect());
                                    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(findViewByPosition, "alpha", 1.0f, 0.0f);
                                    fadeOut.setDuration(100L).setInterpolator(DevkitUiUtil.getInterpolator(2130772019));
                                    fadeOut.setStartDelay(50L);
                                    builder = animatorSet2.play(fadeOut);
                                    continue;
                                }
                            }
                            findViewByPosition.getGlobalVisibleRect(new Rect());
                            // On tablets a positive offset is negated, so the shared item slides
                            // the other way while fading out within 150 ms.
                            ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(findViewByPosition, "translationX", 0.0f, AppUtil.isTabletProduct() && translationX2 > 0 ? Math.negateExact(translationX2) : translationX2);
                            ObjectAnimator ofFloat3 = ObjectAnimator.ofFloat(findViewByPosition, "alpha", 1.0f, 0.0f);
                            ofFloat2.setDuration(500L).setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
                            ofFloat3.setDuration(100L).setInterpolator(DevkitUiUtil.getInterpolator(2130772019));
                            ofFloat3.setStartDelay(50L);
                            builder = animatorSet2.play(ofFloat2).with(ofFloat3);
                        }
                    } else {
                        // Each other visible item fades in 50 ms after 50 ms. A listener on the
                        // whole set receives the view when the set ends.
                        View findViewByPosition2 = linearLayoutManager.findViewByPosition(position);
                        ObjectAnimator fadeOutAnimator;
                        if (findViewByPosition2 == null) {
                            Log.error(TAG, "exitAnimWithoutShare itemView is null.");
                            fadeOutAnimator = null;
                        } else {
                            fadeOutAnimator = ObjectAnimator.ofFloat(findViewByPosition2, "alpha", 1.0f, 0.0f);
                            fadeOutAnimator.setDuration(50L).setInterpolator(DevkitUiUtil.getInterpolator(2130772019));
                            fadeOutAnimator.setStartDelay(50L);
                            animatorSet2.addListener(new ViewResetAnimatorListener(findViewByPosition2));
                        }
                        // A missing view at any non-shared position returns before the set starts,
                        // so none of the exit animations run.
                        if (fadeOutAnimator == null) {
                            Log.error(TAG, "secondLevelAnimation objectAnimator is null.");
                            return;
                        }
                        // The first animator anchors the builder. Later ones join it with with(),
                        // so all exit animations start together.
                        if (builder == null) {
                            builder = animatorSet2.play(fadeOutAnimator);
                        } else {
                            builder.with(fadeOutAnimator);
                        }
                    }
                }
                animatorSet2.start();
            }
        }
    }

    /**
     * Only for the unrotated, non-portrait-pad layout and a non-null group. Showing makes the
     * arrow visible at alpha 0 and fades it in after 150 ms; hiding fades it out after 50 ms.
     */
    public static void startBackArrowAnim(ViewGroup viewGroup, boolean isShow) {
        if (!LandscapeUtil.isMainViewRotate90Acw() && !ProductTypeUtil.isPortraitPad() && viewGroup != null) {
            View backArrow = TreasureBoxUtil.getBackArrow(viewGroup);
            if (backArrow == null) {
                Log.error(TAG, "startSecondArrowAnim backToFirst is null");
                return;
            }
            long startDelay = isShow ? 150L : 50L;
            if (isShow) {
                backArrow.setAlpha(0.0f);
                backArrow.setVisibility(View.VISIBLE);
            }
            Runnable endAction = isShow ? new ViewActionRunnable(backArrow, 23) : new ViewCleanupRunnable(backArrow, 17);
            backArrow.animate().alpha(isShow ? 1.0f : 0.0f).withEndAction(endAction).setDuration(50L).setStartDelay(startDelay).start();
            return;
        }
        Log.debug(TAG, "startSecondArrowAnim now is landscape or panel is null");
    }

    /**
     * The new item starts invisible at full scale and is raised with translationZ 100, so it draws
     * above the outgoing view.
     */
    public static void animateItemSwap(@NonNull RecyclerView.ViewHolder viewHolder, View view, int offset) {
        viewHolder.itemView.setAlpha(0.0f);
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
        viewHolder.itemView.setTranslationZ(100.0f);
        // With no outgoing view, the new item stays at alpha 0 and nothing animates.
        if (view == null) {
            return;
        }
        // The outgoing view slides to -offset while the new item slides in from +offset over the
        // same 500 ms, and both fade within 150 ms.
        ValueAnimator ofFloat = ObjectAnimator.ofFloat(view, "translationX", 0.0f, -offset);
        ofFloat.setDuration(500L).setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
        ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        ofFloat2.setDuration(100L).setInterpolator(DevkitUiUtil.getInterpolator(2130772019));
        ofFloat2.setStartDelay(50L);
        ObjectAnimator ofFloat3 = ObjectAnimator.ofFloat(viewHolder.itemView, "alpha", 0.0f, 1.0f);
        ObjectAnimator ofFloat4 = ObjectAnimator.ofFloat(viewHolder.itemView, "translationX", offset, 0.0f);
        ofFloat3.setDuration(100L).setInterpolator(DevkitUiUtil.getInterpolator(2130772019));
        ofFloat4.setDuration(500L).setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ofFloat3).with(ofFloat4).with(ofFloat).with(ofFloat2);
        animatorSet.addListener(new TreasureBoxAnimatorListener(view, animatorSet));
        animatorSet.start();
    }

    /**
     * Returns null for a null or empty list. Otherwise it filters by feature and option, then maps
     * each remaining element.
     */
    public static List<ValueAnimator> filterItemsByFeature(List list, boolean filterOption, FeatureId featureId) {
        if (list == null || list.size() <= 0) {
            return null;
        }
        return (List<ValueAnimator>) list.stream().filter(new FeatureExclusionPredicate(featureId, filterOption)).map(new PopupButtonFunction(2)).collect(Collectors.toList());
    }

    /**
     * Runs only in the unrotated, non-portrait-pad layout with a context. A non-zero offset first
     * clears any horizontal shift left on the item.
     */
    public final void animateItemIn(@NonNull RecyclerView.ViewHolder viewHolder, int position, int offset) {
        if (!LandscapeUtil.isMainViewRotate90Acw() && !ProductTypeUtil.isPortraitPad() && this.context != null) {
            if (offset != 0) {
                viewHolder.itemView.setTranslationX(0.0f);
            }
            // count 0, no reverse and base 150 give a delay of (position - 1) * 32 + 150 ms.
            // Example: position 0 starts at 118 ms.
            startItemEnterAnimation(viewHolder, position, 0, false, 150L);
        }
    }

    /**
     * The mode is stored first, because isThreeToTwoVideoMode reads it.
     */
    public final void setCurrentMode(String mode, boolean needUpdate) {
        this.currentMode = mode;
        if (needUpdate) {
            Context context = this.context;
            // For a non-main entry or a move-up product, the bottom panel and footer are set
            // straight to their open positions at fraction 1.
            if ((context instanceof Activity ? !ActivityUtil.isEntryMain((Activity) context) : false) || CustomConfigurationUtil.isNeedMoveUpCaptureBtnProduct()) {
                animateViewTranslationY(isThreeToTwoVideoMode(), true);
                updateFootBarTopMargin(1.0f, isThreeToTwoVideoMode());
            }
        }
    }

    public final void setNeedTranslateEffectBar(boolean needTranslateEffectBar) {
        this.needTranslateEffectBar = needTranslateEffectBar;
    }

    /**
     * Builds and starts one set for the requested direction, cancelling any set still running.
     * Opening requires an indicator bar and a footer with RelativeLayout params; with
     * needTranslateEffectBar it also requires an effect bar layout.
     */
    protected final void startOpenCloseAnimation(boolean isOpen, boolean skipIndicatorForMode) {
        // With progress unset, an open starts from 0 and a close from 1. Otherwise the new
        // animation continues from the last animated value, e.g. 0.6 toward 0.
        if (this.progress < 0.0f) {
            this.progress = isOpen ? 0.0f : 1.0f;
        }
        float targetProgress = isOpen ? 1.0f : 0.0f;
        // This animator's update listener is built with this instance. It is joined to whichever
        // direction's set is built below and starts 50 ms after that set.
        this.progressAnimator = ValueAnimator.ofFloat(this.progress, targetProgress);
        this.progressAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
        this.progressAnimator.setDuration(scaleDuration(400L));
        this.progressAnimator.addUpdateListener(new ZoomBarAnimatorUpdateListener(this, 1));
        this.progressAnimator.setStartDelay(50L);
        Animator animator = this.runningAnimatorSet;
        if (animator != null && animator.isRunning()) {
            this.runningAnimatorSet.cancel();
        }
        RelativeLayout.LayoutParams layoutParams = null;
        if (isOpen) {
            // On open, the indicator fades out over 150 ms and shrinks to 0 over 400 ms, starting
            // from its current alpha and scale.
            this.indicatorAlphaAnimator = ObjectAnimator.ofFloat(getIndicatorBar(), "alpha", getIndicatorBar().getAlpha(), 0.0f);
            this.indicatorScaleXAnimator = ObjectAnimator.ofFloat(getIndicatorBar(), "scaleX", getIndicatorBar().getScaleX(), 0.0f);
            this.indicatorScaleYAnimator = ObjectAnimator.ofFloat(getIndicatorBar(), "scaleY", getIndicatorBar().getScaleY(), 0.0f);
            this.openProgressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            this.indicatorAlphaAnimator.setDuration(scaleDuration(150L)).setInterpolator(DevkitUiUtil.getInterpolator(2130772019));
            this.indicatorScaleXAnimator.setDuration(scaleDuration(400L)).setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
            this.indicatorScaleYAnimator.setDuration(scaleDuration(400L)).setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
            this.openProgressAnimator.setDuration(scaleDuration(400L)).setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
            // On open, the effect bar moves up 50 dp when translation is enabled; closing moves it
            // back to 0.
            if (this.needTranslateEffectBar) {
                getEffectBarLayout().animate().translationY(-AppUtil.dpToPixel(50)).setDuration(scaleDuration(400L)).setInterpolator(DevkitUiUtil.getInterpolator(2130772023)).start();
            }
            if (isThreeToTwoVideoMode() || CustomConfigurationUtil.isNeedMoveUpCaptureBtnProduct()) {
                animateViewTranslationY(true, true);
            }
            if (getFooterBar().getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                layoutParams = (RelativeLayout.LayoutParams) getFooterBar().getLayoutParams();
            }
            // The footer margin at this moment is the start point for updateFootBarTopMargin.
            this.footBarOriginTopMargin = layoutParams.topMargin;
            View findBottomPanelView = findBottomPanelView();
            Rect rect = new Rect();
            if (findBottomPanelView != null) {
                findBottomPanelView.getGlobalVisibleRect(rect);
            }
            // Raw room is screen height minus the bottom panel's top, the footer height and a
            // fixed dimension. Without a bottom panel the rect stays empty and its top counts as
            // 0.
            this.rawAvailableHeight = (AppUtil.getScreenHeight() - rect.top) - layoutParams.height;
            this.rawAvailableHeight -= AppUtil.getDimensionPixelSize(2131167503);
            int realTreasureHeight = this.rawAvailableHeight;
            // Clamps the panel height between a dimension and 130 dp. Example at density 3: screen
            // 2400, top 1800, footer 150, dimension 20 gives raw 430, clamped to 390, and
            // availableHeight 600 - 390 - 20 = 190.
            if (realTreasureHeight < AppUtil.getDimensionPixelSize(2131167522)) {
                realTreasureHeight = AppUtil.getDimensionPixelSize(2131167522);
            } else if (this.rawAvailableHeight > AppUtil.dpToPixel(130)) {
                realTreasureHeight = AppUtil.dpToPixel(130);
            } else {
                Log.pass();
            }
            this.availableHeight = (AppUtil.getScreenHeight() - rect.top) - realTreasureHeight;
            this.availableHeight -= AppUtil.getDimensionPixelSize(2131167503);
            this.footBarOriginHeight = layoutParams.height;
            Log.debug(TAG, "realTreasureHeight=" + realTreasureHeight + ", availableHeight=" + this.availableHeight + ", footBarOriginHeight=" + this.footBarOriginHeight);
            final ValueAnimator valueAnimator = this.progressAnimator;
            this.indicatorAlphaAnimator.addListener(new CollapseAnimatorListener(this));
            this.openProgressAnimator.addUpdateListener(new ScaleAnimatorUpdateListener(this));
            AnimatorSet animatorSet = new AnimatorSet();
            // All five open animators start together. runningAnimatorSet is stored only after
            // start, so the cancel above sees the previous set.
            animatorSet.play(this.indicatorAlphaAnimator).with(this.openProgressAnimator).with(valueAnimator).with(this.indicatorScaleXAnimator).with(this.indicatorScaleYAnimator);
            animatorSet.addListener(new TreasureBoxOpenListener(this.slidePanelHolder, animatorSet));
            animatorSet.start();
            this.runningAnimatorSet = animatorSet;
            // The open clip plays once without looping, alongside the animator set.
            this.lottieView.setAnimation("treasure_box_slider_open.json");
            this.lottieView.loop(false);
            this.lottieView.playAnimation();
            return;
        }
        // On close, the indicator fades back in over 100 ms after a 200 ms delay.
        this.indicatorFadeInAnimator = ObjectAnimator.ofFloat(getIndicatorBar(), "alpha", getIndicatorBar().getAlpha(), 1.0f);
        this.indicatorFadeInAnimator.setDuration(100L);
        this.indicatorFadeInAnimator.setStartDelay(200L);
        this.indicatorFadeInAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772019));
        // Scale restarts from at least 0.7, so an indicator shrunk near 0 by the open grows from
        // 0.7 to 1 over 400 ms.
        this.indicatorScaleXCloseAnimator = ObjectAnimator.ofFloat(getIndicatorBar(), "scaleX", getIndicatorBar().getScaleX() < 0.7f ? 0.7f : getIndicatorBar().getScaleX(), 1.0f);
        this.indicatorScaleYCloseAnimator = ObjectAnimator.ofFloat(getIndicatorBar(), "scaleY", getIndicatorBar().getScaleY() < 0.7f ? 0.7f : getIndicatorBar().getScaleY(), 1.0f);
        this.indicatorScaleXCloseAnimator.setDuration(scaleDuration(400L)).setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
        this.indicatorScaleYCloseAnimator.setDuration(scaleDuration(400L)).setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
        this.indicatorSetAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.indicatorSetAnimator.setDuration(scaleDuration(400L)).setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
        if (this.needTranslateEffectBar) {
            getEffectBarLayout().animate().translationY(0.0f).setDuration(scaleDuration(400L)).setInterpolator(DevkitUiUtil.getInterpolator(2130772023)).start();
        }
        if (isThreeToTwoVideoMode() || CustomConfigurationUtil.isNeedMoveUpCaptureBtnProduct()) {
            animateViewTranslationY(true, false);
        }
        int bottomMargin = ((this.lottieView.getLayoutParams() instanceof LinearLayout.LayoutParams)
                ? (LinearLayout.LayoutParams) this.lottieView.getLayoutParams() : null).bottomMargin;
        if (getFooterBar().getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            layoutParams = (RelativeLayout.LayoutParams) getFooterBar().getLayoutParams();
        }
        // The footer's current margin and scale X are captured as the start point of the close.
        this.footBarCloseTopMargin = layoutParams.topMargin;
        this.footBarScaleX = getFooterBar().getScaleX();
        final ValueAnimator valueAnimator2 = this.progressAnimator;
        this.indicatorScaleXCloseAnimator.addListener(new ExpandAnimatorListener(this));
        this.indicatorSetAnimator.addUpdateListener(new MarginAnimatorUpdateListener(this));
        AnimatorSet animatorSet2 = new AnimatorSet();
        AnimatorSet.Builder with = animatorSet2.play(this.indicatorSetAnimator).with(valueAnimator2).with(this.indicatorScaleXCloseAnimator).with(this.indicatorScaleYCloseAnimator);
        // The fade-in is left out only when skipIndicatorForMode is set and the current mode needs
        // the indicator shown.
        if (!skipIndicatorForMode || !TreasureBoxUtil.isNeedShowIndicatorForMode(this.currentMode)) {
            with.with(this.indicatorFadeInAnimator);
        }
        animatorSet2.addListener(new TreasureBoxCloseListener(this.slidePanelHolder, animatorSet2));
        animatorSet2.start();
        this.runningAnimatorSet = animatorSet2;
        // The close clip replaces the open clip and plays once.
        this.lottieView.setAnimation("treasure_box_slider_close.json");
        this.lottieView.loop(false);
        this.lottieView.playAnimation();
    }

    /**
     * Does nothing when no set has started or the last one has finished.
     */
    protected final void cancelRunningAnimation() {
        Animator animator = this.runningAnimatorSet;
        if (animator != null && animator.isRunning()) {
            this.runningAnimatorSet.cancel();
        }
    }

    /**
     * Sets the indicator layout height to footBarHeight and passes the indicator bar and footer
     * bar to consumers, each only when present.
     */
    public final void applyInitialLayout() {
        Optional.ofNullable(getIndicatorBar()).ifPresent(new ViewActionConsumer(4));
        Optional.ofNullable(getIndicatorLayout()).map(new ModeGroupMapper(3)).ifPresent(layoutParams -> {
            ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) layoutParams;
            params.height = this.footBarHeight;
            getIndicatorLayout().setLayoutParams(params);
        });
        Optional.ofNullable(getFooterBar()).ifPresent(new TreasureBoxFooterConsumer(this));
    }

    /**
     * The params must be RelativeLayout params, otherwise the cast throws ClassCastException. The
     * footer gets the resting margin.
     */
    public static void applyFooterTopMargin(TreasureBoxAnimator treasureBoxAnimator, FooterBar footerBar, ViewGroup.LayoutParams layoutParams) {
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
        relativeLayoutParams.topMargin = treasureBoxAnimator.footBarTopMargin;
        footerBar.setLayoutParams(relativeLayoutParams);
    }

    /**
     * The next open or close then starts from its default end rather than the last animated value.
     */
    public final void resetProgress() {
        this.progress = -1.0f;
    }

    /**
     * Restores scale, alpha and touch on the footer and indicator, the resting footer margin and
     * the indicator height, then clears progress. The margin step needs a footer bar.
     */
    public final void resetViewsToDefault() {
        if (getFooterBar() != null) {
            getFooterBar().setScaleX(1.0f);
            getFooterBar().setScaleY(1.0f);
            getFooterBar().requestLayout();
        }
        if (getIndicatorBar() != null) {
            getIndicatorBar().setAlpha(1.0f);
            getIndicatorBar().setScaleX(1.0f);
            getIndicatorBar().setScaleY(1.0f);
            getIndicatorBar().setTouchEnable(true);
            getIndicatorBar().setSwitchEnable(true);
            getIndicatorBar().requestLayout();
        }
        if (getFooterBar().getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getFooterBar().getLayoutParams();
            layoutParams.topMargin = this.footBarTopMargin;
            getFooterBar().setLayoutParams(layoutParams);
        }
        if (getIndicatorLayout() != null) {
            ViewGroup.LayoutParams layoutParams2 = getIndicatorLayout().getLayoutParams();
            layoutParams2.height = this.footBarHeight;
            getIndicatorLayout().setLayoutParams(layoutParams2);
        }
        this.progress = -1.0f;
    }

    /**
     * Scales the item from 0 and fades it in over 100 ms. A 0-to-1 value animator of 400 ms feeds
     * the typed update listener.
     */
    public static void startItemEnterAnimation(@NonNull final RecyclerView.ViewHolder viewHolder, int position, int count, boolean isReverse, long baseDelay) {
        viewHolder.itemView.setScaleX(0.0f);
        viewHolder.itemView.setScaleY(0.0f);
        viewHolder.itemView.setTranslationX(0.0f);
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(viewHolder.itemView, "alpha", 0.0f, 1.0f);
        ValueAnimator ofFloat2 = ValueAnimator.ofFloat(0.0f, 1.0f);
        ofFloat2.addUpdateListener(new TypedAnimatorUpdateListener(viewHolder, 2));
        ofFloat2.setDuration(400L);
        ofFloat2.setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
        ofFloat.setDuration(100L);
        ofFloat.setInterpolator(DevkitUiUtil.getInterpolator(2130772019));
        final AnimatorSet animatorSet = new AnimatorSet();
        // Forward: (position - 1) * 32 + base, e.g. position 3 with base 150 gives 214 ms.
        // Reverse: (count - position - 1) * 32 + base, e.g. count 5, position 1 gives 246 ms.
        animatorSet.setStartDelay((isReverse ? (long) (count - position - 1) : position - 1) * 32L + baseDelay);
        animatorSet.play(ofFloat2).with(ofFloat);
        // The set is registered in the shared list while it runs and removed on end or cancel. A
        // cancelled set also receives onAnimationEnd, so the item is left at full scale and alpha.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animator) {
                TreasureBoxUtil.getInstance().addListAnimatorSet(animatorSet);
            }

            @Override
            public final void onAnimationEnd(Animator animator) {
                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setScaleY(1.0f);
                viewHolder.itemView.setAlpha(1.0f);
                TreasureBoxUtil.getInstance().removeSetFromList(animatorSet);
            }

            @Override
            public final void onAnimationCancel(Animator animator) {
                TreasureBoxUtil.getInstance().removeSetFromList(animatorSet);
            }
        });
        animatorSet.start();
    }

    /**
     * Values that are not Float are ignored. Otherwise the value is stored as the resume point and
     * passed to the panel holder.
     */
    public static void applyAnimatedProgress(TreasureBoxAnimator treasureBoxAnimator, ValueAnimator valueAnimator) {
        if (valueAnimator.getAnimatedValue() instanceof Float) {
            treasureBoxAnimator.progress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            treasureBoxAnimator.slidePanelHolder.setPanelProgress(treasureBoxAnimator.progress);
        }
    }

    /**
     * Multiplies by a factor of 1.0 through BigDecimal and truncates to long, so each duration is
     * returned unchanged, e.g. 400 stays 400.
     */
    private static long scaleDuration(long duration) {
        return new BigDecimal(duration).multiply(new BigDecimal(Float.toString(1.0f))).longValue();
    }
}
