/*
 * Shows one or two effect scroll bars in a separate layer that hides itself after a delay.
 * showScrollBars picks the layout for the current orientation. With two bars it stores them in
 * two-slot arrays and fills the tab bar found in the activity, and tab clicks then go through
 * selectFunctionTab to switch the visible slot. Touch, hover and tab events share one main-thread
 * Handler and one auto-hide runnable: a press or hover enter cancels the pending hide, and a
 * release, cancel or hover exit schedules it again, except in screen read mode.
 * hideCurrentScrollBar undoes the shown state and hides the tab bar.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.controller.ModeTabBarController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.beauty.BeautyPortraitLayout;
import com.huawei.camera2.function.effect.EffectOptionRegistry;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBar;
import com.huawei.camera2.ui.container.ProMenulayout;
import com.huawei.camera2.ui.element.modetabbarview.ModeTabBarView;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarInterface;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

/**
 * The effectBar in this implement is in a different layer and holds up to two scrollBars,
 * which are hidden automatically after a delay when shown.
 */

public class EffectBarTransientViewHolder extends EffectBarPersistentViewHolder {
    /**
     * Slot shown first, and the starting value of selectedTabIndex.
     */
    public static final int DEFAULT_TAB_INDEX = 0;
    private static final String TAG = "EffectBarTransientViewHolder";
    /**
     * Delay before the bar hides itself: 60000 ms when the extended disappearance time is
     * configured, otherwise 5000 ms, read once when the class loads.
     */
    private static final long HIDE_DELAY = CustomConfigurationUtil.getExtendUiControlDisappearanceTime() ? 60000L : 5000L;
    /**
     * Bound to the main looper, so the auto-hide runnable always runs on the UI thread, whichever
     * thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Handed out through getTouchListener, so touches on the pro menu layout also pause and
     * restart the auto-hide timer.
     */
    private ProMenulayout.ProMenuTouchListener touchListener = motionEvent -> {
        if (motionEvent == null) {
            return;
        }
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            if (!AppUtil.isInScreenReadMode()) {
                handler.postDelayed(this.autoHideRunnable, HIDE_DELAY);
            }
        } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(this.autoHideRunnable);
        } else {
            Log.pass();
        }
    };

    /**
     * Listener for changes of the shown scroll bar.
     */
    public interface OnShownScrollBarChangedListener {
        /**
         * Notify for the shown scroll bar changed.
         *
         * @param shownScrollBar the shown scroll bar
         */
        void onShownScrollBarChanged(View shownScrollBar);
    }

    /**
     * Told which bar is visible. showScrollBars and selectFunctionTab call it directly, so it must
     * be set before either runs, while hideCurrentScrollBar skips it when null.
     */
    private OnShownScrollBarChangedListener shownScrollBarListener;

    private final ModeTabBarController.OnFunctionTabClickListener tabClickListener = index -> {
        Log.debug(TAG, "targetTabIndex: " + index);
        // When AltProductUtil.isAltaFolded() is true the tabs appear in reverse order, so 1 -
        // index maps tab 0 to slot 1 and tab 1 to slot 0.
        int indexReversal = AltProductUtil.isAltaFolded() ? 1 - index : index;
        // Passing true lets a click on the tab that is already selected return early without
        // showing the bar again.
        selectFunctionTab(indexReversal, true);
    };
    private TransientViewShowTask autoHideRunnable = new TransientViewShowTask(this);
    /**
     * Slot 0 holds the default bar and slot 1 the extend bar. Both slots are filled only on the
     * two-bar path of showScrollBars.
     */
    private View[] scrollBarViews = new View[2];
    private FeatureId[] featureIds = new FeatureId[2];
    /**
     * Slot of the visible bar, set from the current mode in showScrollBars and updated on each tab
     * selection.
     */
    private int selectedTabIndex = DEFAULT_TAB_INDEX;

    public EffectBarTransientViewHolder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Registers on the activity's event bus only if one exists; without a bus the temperature
        // event is never received.
        Bus bus = ActivityUtil.getBus(context);
        if (bus != null) {
            bus.register(this);
        }
        conflictType = 1;
    }

    /**
     * Set the listener for shown scroll bar changes.
     *
     * @param listener the callback after ui changed
     */
    public final void setOnShownScrollBarChangedListener(OnShownScrollBarChangedListener listener) {
        shownScrollBarListener = listener;
    }

    @Override
    protected final int getBarHeight() {
        // Beauty portrait needs a taller bar: 272 dp instead of 172 dp, converted to pixels.
        if (isBeautyPortraitEnabled()) {
            return AppUtil.dpToPixel(272);
        } else {
            return AppUtil.dpToPixel(172);
        }
    }

    public final boolean isBeautyPortraitEnabled() {
        // True only when the current feature is BEAUTY_PORTRAIT and the shown view is a
        // BeautyPortraitLayout that reports itself supported.
        return getCurrentFeatureId() != null && getScrollBarView() != null && FeatureId.BEAUTY_PORTRAIT.equals(getCurrentFeatureId())
                && getScrollBarView() instanceof BeautyPortraitLayout && ((BeautyPortraitLayout) getScrollBarView()).isSupported();
    }

    /**
     * Show a scroll bar with a transient UI.
     *
     * @param defaultScrollBarView the default scroll bar
     * @param extendScrollBarView  the extend scroll bar. Null if only one scroll bar exists.
     * @param featureId            the feature id of the scroll bars
     * @param currentValue         the current value of the feature
     */
    public final void showScrollBars(View defaultScrollBarView, View extendScrollBarView, FeatureId featureId, String currentValue) {
        // Cancels any pending hide before posting, so only one auto-hide is queued. None is posted
        // in screen read mode.
        handler.removeCallbacks(autoHideRunnable);
        if (!AppUtil.isInScreenReadMode()) {
            handler.postDelayed(autoHideRunnable, HIDE_DELAY);
        }
        shownScrollBarListener.onShownScrollBarChanged(defaultScrollBarView);

        // filter features in rotated or pad layouts show the matching scroll bar directly
        boolean adjustView = false;
        // Filter features go through this branch when the main view is rotated, on a portrait pad
        // or when isBaliFolded() holds. The toggle, box and xmage box features each show one bar
        // here, and the method ends without using the tab bar.
        if (FeatureUiConfig.isFilterEffectFeature(featureId)
                        && (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() || ViewAnimUtil.isBaliFolded())) {
            if (featureId == FeatureId.FILTER_EFFECT_TOGGLE) {
                // The toggle shows the default bar when there is no extend bar or the value is
                // filter_color_mode or filter_null, otherwise the extend bar. currentValue must be
                // non-null whenever both bars are given.
                if (defaultScrollBarView != null && (extendScrollBarView == null || currentValue.equals("filter_color_mode") || currentValue.equals("filter_null"))) {
                    showScrollBar(defaultScrollBarView, featureId);
                } else {
                    showScrollBar(extendScrollBarView, featureId);
                }
            }
            if (featureId == FeatureId.FILTER_EFFECT_BOX) {
                showScrollBar(extendScrollBarView, featureId);
            }
            if (featureId == FeatureId.FILTER_EFFECT_XMAGE_BOX) {
                showScrollBar(defaultScrollBarView, featureId);
            }
            adjustView = true;
        }
        if (adjustView) {
            // adjustLayout takes its rotated branch here, because the same orientation test passed
            // above. It only sets full-width centered params and the extend bar's margin.
            adjustLayout(defaultScrollBarView, extendScrollBarView);
            return;
        }
        if (defaultScrollBarView instanceof RotateOptionImageScrollBar) {
            // Rotating option bars get zero horizontal padding, while top and bottom padding are
            // kept.
            setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        }
        // Single-bar path: no tab bar is set up and the two slot arrays are left as they were.
        if (extendScrollBarView == null) {
            LinearLayout.LayoutParams layoutParams;
            // A ScrollBarInterface bar fills the width in rotated, portrait pad or isBaliFolded()
            // layouts; otherwise the holder wraps its content. Both cases are centered.
            if (defaultScrollBarView instanceof ScrollBarInterface &&
                    (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()
                            || ViewAnimUtil.isBaliFolded())) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.gravity = Gravity.CENTER;
            setLayoutParams(layoutParams);
            adjustScrollBarMargin(defaultScrollBarView);
            showScrollBar(defaultScrollBarView, featureId);
            return;
        }

        // Two-bar path: lay out both bars, find the current mode, fill both slots and the tab bar,
        // then show the selected slot.
        adjustLayout(defaultScrollBarView, extendScrollBarView);
        String defaultMode = null;
        // The mode comes from the default bar when it is an Xmage bar and stays null if neither
        // bar has a matching type.
        if (defaultScrollBarView instanceof XmageRotateOptionImageScrollBar) {
            defaultMode = ((XmageRotateOptionImageScrollBar) defaultScrollBarView).getCurrentValue();
        }
        // fall back to the current value of the extend scroll bar
        if (defaultMode == null && extendScrollBarView instanceof EffectRotateOptionImageScrollBar) {
            defaultMode = ((EffectRotateOptionImageScrollBar) extendScrollBarView).getCurrentValue();
        }
        scrollBarViews[0] = defaultScrollBarView;
        scrollBarViews[1] = extendScrollBarView;
        // Both slots share one feature id, so switching tabs changes only the view.
        featureIds[0] = featureId;
        featureIds[1] = featureId;

        View effectToggleView = null;
        if (getContext() instanceof Activity) {
            // The tab bar is looked up in the activity's view tree. If the context is not an
            // Activity or either view is missing, no tabs are shown and selectedTabIndex keeps its
            // previous value for the call at the end.
            effectToggleView = ((Activity) getContext()).findViewById(2131362173);
        }
        if (effectToggleView != null) {
            ModeTabBarView modeTabBarview = effectToggleView.findViewById(2131362202);
            if (modeTabBarview != null) {
                modeTabBarview.setVisibility(View.VISIBLE);
                modeTabBarview.initTabView();
                // The first tab label depends on whether the back camera supports Xmage. The
                // second label is the same either way.
                boolean xmageSupport = CameraUtil.isXmageSupportNonFlag(CameraUtil.getBackCameraCharacteristics());
                modeTabBarview.setDataLists(xmageSupport ? Arrays.asList(getContext().getString(2131886968), getContext().getString(2131886966))
                        : Arrays.asList(getContext().getString(2131886967), getContext().getString(2131886966)));
                modeTabBarview.setTextViewWidthByBlackFontWidth();
                modeTabBarview.setOnFunctionTabClickListener(tabClickListener);
                // An empty mode is only logged; the registry check below still picks the slot.
                if (TextUtils.isEmpty(defaultMode)) {
                    Log.debug(TAG, "no current value error");
                }
                // A mode that EffectOptionRegistry accepts selects slot 0 and any other mode
                // selects slot 1. The tab that is marked clicked is mirrored on a folded Alta
                // product, as in tabClickListener.
                if (EffectOptionRegistry.isSupportedIndex(defaultMode)) {
                    modeTabBarview.handleOneTabClick(AltProductUtil.isAltaFolded() ? 1 : 0);
                    selectedTabIndex = 0;
                } else {
                    modeTabBarview.handleOneTabClick(AltProductUtil.isAltaFolded() ? 0 : 1);
                    selectedTabIndex = 1;
                }
                if (modeTabBarview.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams tabViewLayoutParams = (LinearLayout.LayoutParams) modeTabBarview.getLayoutParams();
                    // The tab bar is centered in the rotated layout and start-aligned otherwise.
                    // This applies only when its params are LinearLayout params.
                    tabViewLayoutParams.gravity = LandscapeUtil.isMainViewRotate90Acw() ? Gravity.CENTER : Gravity.START;
                    modeTabBarview.setLayoutParams(tabViewLayoutParams);
                }
            }
        }
        // With userInteraction false the selected bar is always shown, even if the slot index did
        // not change.
        selectFunctionTab(selectedTabIndex, false);
    }

    /**
     * Reverses showing: the listener is told no bar is shown, the bar is hidden, the pending
     * auto-hide is cancelled, horizontal padding is reset and the tab bar is set GONE.
     */
    @Override
    public final void hideCurrentScrollBar(boolean immediately) {
        if (shownScrollBarListener != null) {
            shownScrollBarListener.onShownScrollBarChanged(null);
        }
        hideScrollBar(null, immediately);
        // Cancelling here keeps a queued auto-hide from running again after an explicit hide.
        handler.removeCallbacks(autoHideRunnable);
        // for change the layout when hiding
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        View effectLayout = null;
        if (getContext() instanceof Activity) {
            effectLayout = ((Activity) getContext()).findViewById(2131362173);
        }
        if (effectLayout != null) {
            View tabBarView = effectLayout.findViewById(2131362202);
            if (tabBarView != null) {
                tabBarView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets layout params for the two-bar case. In rotated, portrait pad or isBaliFolded() layouts
     * the holder is full-width and centered, and only the extend bar's margin is adjusted.
     * Otherwise the holder is start-aligned and both bars share one params object with 8 dp start
     * and end margins, so later changes to that object affect both bars.
     */
    private void adjustLayout(View defaultScrollBarView, View extendScrollBarView) {
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() || ViewAnimUtil.isBaliFolded()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            setLayoutParams(layoutParams);
            adjustScrollBarMargin(extendScrollBarView);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.START;
            setLayoutParams(layoutParams);
            // Both bars must be non-null on this branch. If the default bar's params are not
            // RelativeLayout params, neither bar is changed.
            if (!(defaultScrollBarView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
                Log.warn(TAG, "adjustLayout scrollBar layoutParams error");
                return;
            }
            RelativeLayout.LayoutParams scrollBarParams = (RelativeLayout.LayoutParams) defaultScrollBarView.getLayoutParams();
            scrollBarParams.setMarginStart(AppUtil.dpToPixel(8));
            scrollBarParams.setMarginEnd(AppUtil.dpToPixel(8));
            defaultScrollBarView.setLayoutParams(scrollBarParams);
            extendScrollBarView.setLayoutParams(scrollBarParams);
        }
    }

    /**
     * Acts only when the navigation status is 0, the product is not Alta folded and the bar is an
     * EffectRotateOptionImageScrollBar. The bar width is the per-option dimension times the option
     * count. For example, 10 options of 120 px give 1200 px; on a 1080 px screen with a 100 px
     * navigation bar this exceeds 980 px, so in the rotated layout the bar is pinned left at a 100
     * px margin.
     */
    private void adjustScrollBarMargin(View scrollBarView) {
        if (getContext() != null && AppUtil.getNavigationStatus() == 0 && !AltProductUtil.isAltaFolded()
                && scrollBarView instanceof EffectRotateOptionImageScrollBar) {
            int optionDataSize = ((EffectRotateOptionImageScrollBar) scrollBarView).getOptionDataSize();
            int scrollBarWidth = AppUtil.getDimensionPixelSize(2131166987) * optionDataSize;
            int navigationBarHeight = AppUtil.getNavigationBarHeight(getContext());
            int availableWidth = AppUtil.getNavigationStatus() == 0 ? AppUtil.getScreenWidth() - navigationBarHeight
                    : AppUtil.getScreenWidth();
            // align to the left beside the navigation bar when the options do not fit
            if (LandscapeUtil.isMainViewRotate90Acw() && availableWidth < scrollBarWidth) {
                if (scrollBarView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollBarView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // Math.max keeps the margin from going below zero.
                    layoutParams.leftMargin = Math.max(navigationBarHeight, 0);
                    scrollBarView.setLayoutParams(layoutParams);
                }
            } else if (scrollBarView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollBarView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Resetting leftMargin to 0 removes any margin left by an earlier pinned layout.
                layoutParams.leftMargin = 0;
                scrollBarView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Shows the bar in the given slot. targetTabIndex must be 0 or 1 to index the two-slot arrays.
     * The timer is restarted before the same-slot check, so a repeated click still keeps the bar
     * up for another full delay.
     */
    private void selectFunctionTab(int targetTabIndex, boolean userInteraction) {
        Log.debug(TAG, "handleFunctionTabSelect:   " + targetTabIndex);
        handler.removeCallbacks(autoHideRunnable);
        if (!AppUtil.isInScreenReadMode()) {
            handler.postDelayed(autoHideRunnable, HIDE_DELAY);
        }
        // Only user clicks on the current slot return early; calls from showScrollBars always show
        // the bar again.
        if (userInteraction && selectedTabIndex == targetTabIndex) {
            Log.debug(TAG, "same target index");
            return;
        } else {
            selectedTabIndex = targetTabIndex;
        }
        shownScrollBarListener.onShownScrollBarChanged(scrollBarViews[targetTabIndex]);
        if (scrollBarViews[targetTabIndex] instanceof RotateOptionImageScrollBar) {
            setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        }
        showScrollBar(scrollBarViews[targetTabIndex], featureIds[targetTabIndex]);
    }

    @Override
    protected final boolean dispatchHoverEvent(MotionEvent event) {
        // Hovering keeps the bar open: enter cancels the hide and exit schedules it. The event is
        // still passed on to the superclass.
        if (event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
            Log.debug(TAG, "dispatchHoverEvent postDelayed");
            if (!AppUtil.isInScreenReadMode()) {
                handler.postDelayed(autoHideRunnable, HIDE_DELAY);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) {
            Log.debug(TAG, "dispatchHoverEvent removeCallbacks");
            handler.removeCallbacks(autoHideRunnable);
        } else {
            Log.warn(TAG, "dispatchHoverEvent");
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // Applies the same timer rule to touches inside the holder. CANCEL is treated like UP, so
        // an interrupted gesture still lets the bar hide.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(autoHideRunnable);
        } else if ((event.getActionMasked() == MotionEvent.ACTION_UP) || (event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            if (!AppUtil.isInScreenReadMode()) {
                handler.postDelayed(autoHideRunnable, HIDE_DELAY);
            }
        } else {
            Log.pass();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final int getPriority() {
        return 3;
    }

    /**
     * As a sticky subscriber it also receives the last temperature event when it registers. Any
     * non-zero state hides the bar with immediately set to false, and state 0 does not show it
     * again.
     */
    @Subscribe(sticky = true)
    public void onTemperatureChangedEvent(@NonNull GlobalChangeEvent.TemperatureChangedEvent event) {
        int state = event.getTemperatureState();
        if (state != 0) {
            hideCurrentScrollBar(false);
        }
    }

    public final ProMenulayout.ProMenuTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public final boolean isAnimationRunning() {
        return super.isAnimationRunning();
    }
}
