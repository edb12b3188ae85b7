/*
 * Slides an effect panel up and down above the camera footer, driven by a single offset from 0
 * (hidden) to 1 (shown) that sets the handle view's bottom margin, this holder's alpha and
 * translation, a bottom backing view and the footer mode tab bar. Drags, taps and zoom bar touches
 * pass through a GestureDetector and DragGestureListener, which turn them into slide offsets or
 * snap animations. A main-looper handler hides the panel 5000 ms after a touch ends. Hide flags
 * keep the entrance handle hidden while locked or while the zoom bar shows. With more than one
 * registered feature, a full slide opens the tab bar and shows the remembered tab.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.ZoomService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.controller.ModeTabBarController;
import com.huawei.camera2.ui.element.modetabbarview.ModeTabBarView;
import com.huawei.camera2.ui.gesture.VerticalScrollHelper;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.VlogUtils;

import app.anim.AnimationInterpolator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

public class EffectBarSlidePanelHolder extends LinearLayout implements ZoomService.OnVerticalScrollListener {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Preference key under which the last clicked tab index is stored as a string; it is read back
     * when the panel is fully shown.
     */
    private static final String KEY_EFFECT_PANEL_TAB_CHECKED_INDEX = "EFFECT_PANEL_TAB_VALUE";
    private static final String TAG = "EffectBarSlidePanelHolder";
    private static final int TOUCH_CANCEL_HIDE_DELAY = 5000;
    /**
     * Fixed display order of tabbed features; showTab sorts entries so these come first, in this
     * order, and the tab index counts into that order.
     */
    private static final List<FeatureId> TAB_FEATURES = Arrays.asList(FeatureId.VLOG_TEMPLATE, FeatureId.VLOG_TOOLS);
    /**
     * Registered panel views keyed by feature, in insertion order; the tab bar is built only when
     * this holds more than one entry.
     */
    private final LinkedHashMap<FeatureId, PanelEntry> entries = new LinkedHashMap<>();
    private View bottomView;
    private boolean compact;
    private FeatureId currentFeature;
    private GestureDetector gestureDetector;
    private DragGestureListener gestureListener = new DragGestureListener();
    /**
     * Message 0 hides the panel with animation and is what every auto-hide schedules; message 1
     * slides it fully open and restarts the auto-hide timer. Callers reach it through getHandler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    hide(true);
                    return;
                case 1:
                    animateToOffset(1.0f);
                    scheduleAutoHide(EffectBarSlidePanelHolder.this);
                    return;
                default:
                    Log.verbose(EffectBarSlidePanelHolder.TAG, "Unhandled message: " + message.what);
                    return;
            }
        }
    };
    // Bit 0 is set while the panel entrance is locked hidden.
    private int hideFlags;
    private View panelView;
    private VerticalScrollHelper scrollHelper = new VerticalScrollHelper();
    private ValueAnimator slideAnimator;
    /**
     * Last offset applied, from 0 to 1; it is the start value of every slide animation and sets
     * that animation's duration.
     */
    private float slideOffset;
    private OnPanelStatusChangeListener statusListener;
    private boolean tabBarEnabled = true;
    /**
     * A tab click saves its index, so the same tab is restored on the next full slide, and then
     * swaps the shown view.
     */
    private final ModeTabBarController.OnFunctionTabClickListener tabClickListener = new ModeTabBarController.OnFunctionTabClickListener() {
        @Override
        public final void onFunctionTabClicked(int tabIndex) {
            Log.debug(EffectBarSlidePanelHolder.TAG, "targetTabIndex: " + tabIndex);
            PreferencesUtil.writeString("persist_on_awhile", EffectBarSlidePanelHolder.KEY_EFFECT_PANEL_TAB_CHECKED_INDEX, String.valueOf(tabIndex));
            EffectBarSlidePanelHolder.this.showTab(tabIndex);
        }
    };
    /**
     * True once the tab bar has been set up for the current open state; it is reset on a full hide
     * so the next full slide builds the tab bar again.
     */
    private boolean tabsShown = false;

    interface OnPanelStatusChangeListener {
        void onHide();

        void onShow();
    }

    /**
     * Pairs a feature's panel view with the label that is logged when the view is attached.
     */
    static final class PanelEntry {
        String label;
        View view;

        public PanelEntry(View view, String label) {
            this.view = view;
            this.label = label;
        }
    }

    /**
     * Tracks one touch sequence: its start point and start margin, whether it began on the handle
     * view, and whether it ended as a tap.
     */
    private final class DragGestureListener extends GestureDetector.SimpleOnGestureListener {
        private int startBottomMargin;
        private float startRawY;
        private boolean touchedPanel;
        private boolean tapHandled = false;

        DragGestureListener() {
        }

        /**
         * Used on ACTION_CANCEL. It snaps at once, without animation, to the edge nearer the
         * margin the touch started from, not the current one. A tap skips it.
         */
        public final void snapToNearestEdge() {
            if (this.tapHandled) {
                return;
            }
            float startMargin = this.startBottomMargin;
            applySlideOffset(startMargin > (getMinBottomMargin() + getMaxBottomMargin()) * 0.5f ? 1.0f : 0.0f);
        }

        /**
         * Called after the detector has seen ACTION_DOWN. It resets tapHandled and records the raw
         * Y and the margin that later scroll distances are measured from.
         */
        public final void onTouchDown(View touchedChild, @NonNull MotionEvent ev) {
            this.touchedPanel = touchedChild == panelView;
            this.tapHandled = false;
            this.startRawY = ev.getRawY();
            if (panelView.getLayoutParams() instanceof MarginLayoutParams) {
                this.startBottomMargin = ((MarginLayoutParams) panelView.getLayoutParams()).bottomMargin;
            }
        }

        /**
         * Animates to the nearer edge by the current margin. With min 20 and max 100 the midpoint
         * is 60, so a margin of 70 opens the panel and starts the auto-hide timer, while 50 closes
         * it. Skipped when the detector already handled a tap, because onSingleTapUp fires before
         * this on the same ACTION_UP.
         */
        public final void onTouchUp() {
            if (this.tapHandled) {
                return;
            }
            if (panelView.getLayoutParams() instanceof MarginLayoutParams) {
                if (((MarginLayoutParams) panelView.getLayoutParams()).bottomMargin
                        > (getMinBottomMargin() + getMaxBottomMargin()) * 0.5f) {
                    animateToOffset(1.0f);
                    scheduleAutoHide(EffectBarSlidePanelHolder.this);
                } else {
                    animateToOffset(0.0f);
                }
            }
        }

        @Override
        public final boolean onDown(MotionEvent ev) {
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
            if (!(panelView.getLayoutParams() instanceof MarginLayoutParams)) {
                return false;
            }
            float dragDistance = moveEvent.getRawY() - this.startRawY;
            int bottomMargin = MathUtil.clamp((int) (this.startBottomMargin - dragDistance), getMinBottomMargin(), getMaxBottomMargin());
            int marginRange = getMaxBottomMargin() - getMinBottomMargin();
            // Equal min and max margins leave no range to map onto an offset, so the drag is
            // ignored.
            if (marginRange == 0) {
                Log.warn(TAG, "Division by zero attempted!");
                return false;
            }
            applySlideOffset((float) (bottomMargin - getMinBottomMargin()) / marginRange);
            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent ev) {
            if (this.touchedPanel) {
                if (getVisibility() == View.GONE) {
                    animateToOffset(1.0f);
                    scheduleAutoHide(EffectBarSlidePanelHolder.this);
                } else {
                    animateToOffset(0.0f);
                }
            }
            this.tapHandled = true;
            return true;
        }
    }

    public EffectBarSlidePanelHolder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the shown content with one feature's view and registers it. A null view unregisters
     * that feature and hides both the handle and the panel without animation. A null id only
     * clears the children and currentFeature.
     */
    public final void setContentView(FeatureId id, View mainView, String label) {
        Log.info(TAG, "setcontentview\uff1a" + id + " : " + mainView);
        removeAllViews();
        this.currentFeature = id;
        if (mainView != null && id != null) {
            super.addView(mainView);
            this.entries.put(id, new PanelEntry(mainView, label));
            showPanelIfReady();
        } else if (id != null) {
            this.entries.remove(id);
            hidePanel();
            hide(false);
        } else {
            Log.pass();
        }
    }

    /**
     * Empty when the feature was never registered or was unregistered by a null view.
     */
    public final Optional<View> getPanelView(FeatureId id) {
        PanelEntry panelEntry = this.entries.get(id);
        if (panelEntry == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(panelEntry.view);
    }

    public final FeatureId getCurrentFeature() {
        return this.currentFeature;
    }

    public final void setStatusListener(OnPanelStatusChangeListener listener) {
        this.statusListener = listener;
    }

    /**
     * Returns false when already hidden. Both paths end at offset 0 and drop any pending
     * auto-hide. The direct path first cancels a running animation so it cannot overwrite the
     * offset afterwards.
     */
    public final boolean hide(boolean withAnimation) {
        if (getVisibility() == View.GONE) {
            return false;
        }
        if (withAnimation) {
            animateToOffset(0.0f);
        } else {
            if (this.slideAnimator != null) {
                this.slideAnimator.cancel();
            }
            applySlideOffset(0.0f);
        }
        this.handler.removeMessages(0);
        return true;
    }

    public final void enableTabBar() {
        this.tabBarEnabled = true;
    }

    /**
     * Looks the tab bar up in the activity footer, so it does nothing when the context is not an
     * Activity. Clearing tabBarEnabled stops applySlideOffset from showing or fading the tab bar
     * until enableTabBar is called.
     */
    public final void hideTabBar() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        ModeTabBarView tabBarView = (ModeTabBarView) ((Activity) getContext()).findViewById(R.id.ui_container_footer).findViewById(R.id.comp_mode_tab);
        tabBarView.setVisibility(View.GONE);
        this.tabBarEnabled = false;
    }

    /**
     * Jumps straight to fully open and restarts the 5000 ms auto-hide, replacing any earlier
     * pending hide.
     */
    public final void expandPanel() {
        if (this.slideAnimator != null) {
            this.slideAnimator.cancel();
        }
        applySlideOffset(1.0f);
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, TOUCH_CANCEL_HIDE_DELAY);
    }

    public final void hidePanel() {
        if (this.panelView != null) {
            this.panelView.setVisibility(View.GONE);
        }
    }

    public final void clearHideFlagAndShow() {
        // -2 is every bit except bit 0, so this clears only the lock flag. The handle shows again
        // only if no other flag, such as the zoom bar flag, is still set.
        this.hideFlags &= -2;
        showPanelIfReady();
    }

    /**
     * Shows the handle only while a current feature is set, at least one entry exists and no hide
     * flag is set; otherwise the handle keeps its visibility.
     */
    public final void showPanelIfReady() {
        if (this.currentFeature != null && !this.entries.values().isEmpty() && this.hideFlags == 0) {
            if (this.panelView != null) {
                this.panelView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void hideAndLock() {
        this.hideFlags |= 1;
        hidePanel();
    }

    /**
     * While the zoom bar is shown the panel entrance is hidden under hide flag bit 1; it comes
     * back, when no other flag is set, once the zoom bar hides.
     *
     * @param isShown whether the zoom bar is shown
     */
    public final void onZoomBarShown(boolean isShown) {
        if (isShown) {
            this.hideFlags |= 2;
            hidePanel();
        } else {
            this.hideFlags &= ~2;
            showPanelIfReady();
        }
    }

    /**
     * Compact mode changes only the hidden margin. A hidden panel gets the new minimum at once; a
     * visible one is reset to the maximum margin.
     */
    public final void setCompactMode(boolean compactMode) {
        this.compact = compactMode;
        if (getVisibility() == View.GONE) {
            if (!(this.panelView.getLayoutParams() instanceof MarginLayoutParams)) {
                return;
            }
            ((MarginLayoutParams) this.panelView.getLayoutParams()).bottomMargin = getMinBottomMargin();
            this.panelView.requestLayout();
            return;
        }
        if (!(this.panelView.getLayoutParams() instanceof MarginLayoutParams)) {
            return;
        }
        ((MarginLayoutParams) this.panelView.getLayoutParams()).bottomMargin = getMaxBottomMargin();
        this.panelView.requestLayout();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            Log.error(TAG, "dispatchTouchEvent motion event is null");
            return false;
        } else if (ActivityUtil.getCameraEnvironment(getContext()).get(PlatformService.class).getService(UserActionService.class).hasBarrier(UserActionBarrier.Type.SWITCH_CAMERA)) {
            Log.warn(TAG, "barrier disable switch camera");
            return false;
        } else {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Log.info(TAG, "dispatchTouchEvent ACTION_DOWN remove hide");
                this.handler.removeMessages(0);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                Log.info(TAG, "dispatchTouchEvent ACTION_UP or ACTION_CANCEL delayed hide");
                this.handler.sendEmptyMessageDelayed(0, TOUCH_CANCEL_HIDE_DELAY);
            } else {
                Log.pass();
            }
            return this.scrollHelper.dispatchTouchEvent(ev, new VerticalScrollHelper.Callback() {
                @Override
                public final boolean onVerticalScrollEvent(MotionEvent event) {
                    EffectBarSlidePanelHolder.this.dispatchGestureEvent(EffectBarSlidePanelHolder.this, event);
                    return true;
                }

                @Override
                public final boolean superDispatchTouchEvent(MotionEvent event) {
                    return EffectBarSlidePanelHolder.super.dispatchTouchEvent(event);
                }
            });
        }
    }

    @Override
    public final boolean onZoomBarTouchEvent(MotionEvent ev) {
        if (this.panelView == null || this.panelView.getVisibility() != View.VISIBLE) {
            return false;
        }
        dispatchGestureEvent(null, ev);
        return true;
    }

    @Override
    public final Handler getHandler() {
        return this.handler;
    }

    /**
     * Must run before any touch or slide, since the gesture code and applySlideOffset use
     * panelView and gestureDetector without null checks. The handle also gets a click listener,
     * used only in screen reader mode.
     */
    public final void bindViews(View panelView, View bottomView) {
        this.panelView = panelView;
        this.bottomView = bottomView;
        this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
        View.OnTouchListener touchListener = (view, event) -> onPanelTouch(this, view, event);
        View.OnClickListener clickListener = view -> toggleForScreenReader(this);
        if (this.panelView != null) {
            this.panelView.setOnTouchListener(touchListener);
            this.panelView.setOnClickListener(clickListener);
        }
        if (this.bottomView != null) {
            this.bottomView.setOnTouchListener(touchListener);
        }
    }

    /**
     * The visible margin adds 34 dp when dual video and vlog tools are both supported.
     */
    private static int getMaxBottomMargin() {
        return (CustUtil.isSupportDualVideo() && CustUtil.isVlogToolSupported() ? AppUtil.dpToPixel(34) : 0) + AppUtil.getDimensionPixelSize(R.dimen.zoombar_horizontal_margin_slide_panel_visible);
    }

    /**
     * The hidden margin comes from a different dimension in compact mode, which changes both ends
     * of the offset mapping.
     */
    private int getMinBottomMargin() {
        return AppUtil.getDimensionPixelSize(this.compact ? R.dimen.zoombar_horizontal_margin_slide_panel_hidden_downward : R.dimen.zoombar_horizontal_margin_slide_panel_hidden);
    }

    public static void toggleForScreenReader(EffectBarSlidePanelHolder holder) {
        if (AppUtil.isInScreenReadMode()) {
            holder.animateToOffset(holder.getVisibility() == View.GONE ? 1.0f : 0.0f);
        }
    }

    public static boolean onPanelTouch(EffectBarSlidePanelHolder holder, View view, MotionEvent ev) {
        // Touches are left to the accessibility framework in screen reader mode.
        if (AppUtil.isInScreenReadMode()) {
            return false;
        }
        holder.dispatchGestureEvent(view, ev);
        return true;
    }

    /**
     * Shows the saved tab and marks it selected on the tab bar. Both use the same parsed index.
     */
    public static void restoreSelectedTab(EffectBarSlidePanelHolder holder, String tabIndex, ModeTabBarView tabBarView) {
        holder.showTab(SecurityUtil.parseInt(tabIndex));
        tabBarView.handleOneTabClick(SecurityUtil.parseInt(tabIndex));
    }

    public static void onSlideAnimationUpdate(EffectBarSlidePanelHolder holder, ValueAnimator animation) {
        if (animation.getAnimatedValue() instanceof Float) {
            holder.applySlideOffset(((Float) animation.getAnimatedValue()).floatValue());
        }
    }

    /**
     * Cancels any running slide so two animations never write the offset at once. The duration
     * scales with distance: from 0.625 to 1 it is 0.375 × 400 = 150 ms, and a full slide takes 400
     * ms.
     */
    private void animateToOffset(float targetOffset) {
        if (this.slideAnimator != null) {
            this.slideAnimator.cancel();
        }
        this.slideAnimator = ValueAnimator.ofFloat(new float[]{this.slideOffset, targetOffset});
        this.slideAnimator.setInterpolator(new AnimationInterpolator());
        this.slideAnimator.setDuration((long) (Math.abs(targetOffset - this.slideOffset) * 400.0f));
        this.slideAnimator.addUpdateListener(animation -> onSlideAnimationUpdate(this, animation));
        this.slideAnimator.start();
    }

    /**
     * The single place where the offset takes effect. It sets the handle margin between min and
     * max; at offset 0.5 with min 20 and max 100 the margin is 60. Offset 0 makes the holder GONE
     * and resets tabsShown. Offset 1 makes it visible and may build the tab bar. Values in between
     * only keep it visible, so a drag shows it gradually.
     */
    private void applySlideOffset(float offset) {
        if (this.panelView.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams panelParams = (MarginLayoutParams) this.panelView.getLayoutParams();
            panelParams.bottomMargin = (int) (((float) getMinBottomMargin()) + (((float) (getMaxBottomMargin() - getMinBottomMargin())) * offset));
            this.panelView.requestLayout();
        }
        Activity activity = (Activity) (getContext() instanceof Activity ? getContext() : null);
        View footer = activity != null ? activity.findViewById(R.id.ui_container_footer) : null;
        if (MathUtil.floatEqual(offset, 0.0f)) {
            setVisibility(View.GONE);
            if (this.panelView instanceof ImageView) {
                ((ImageView) this.panelView).setImageResource(R.drawable.ic_zoombar_show);
            }
            this.panelView.setContentDescription(getContext().getResources().getString(R.string.camera_zoombar_show));
            if (this.statusListener != null) {
                this.statusListener.onHide();
            }
            this.tabsShown = false;
        } else if (MathUtil.floatEqual(offset, 1.0f)) {
            // Already fully open with tabs built, so it returns early. The tab bar is not rebuilt,
            // and the alpha, translation and backing view updates below are also skipped.
            if (this.slideOffset == offset && this.tabsShown) {
                return;
            }
            if (!(footer == null || this.entries.values().size() <= 1 || !this.tabBarEnabled)) {
                ModeTabBarView tabBarView = (ModeTabBarView) footer.findViewById(R.id.comp_mode_tab);
                tabBarView.setVisibility(View.VISIBLE);
                tabBarView.initTabView();
                tabBarView.setDataLists(Arrays.asList(new String[]{getContext().getString(R.string.roomid_effect_bar_vlog_template), getContext().getString(R.string.memory_tools)}));
                tabBarView.setOnFunctionTabClickListener(this.tabClickListener);
                // Defaults to tab 0 when no index has been saved.
                String tabIndex = PreferencesUtil.readString("persist_on_awhile", KEY_EFFECT_PANEL_TAB_CHECKED_INDEX, String.valueOf(0));
                HandlerThreadUtil.runOnMainThread(() -> restoreSelectedTab(this, tabIndex, tabBarView));
                if (tabBarView.getLayoutParams() instanceof MarginLayoutParams) {
                    // Deferred onto the handle view's queue; it lines the tab bar's bottom margin
                    // up with the handle's top padding.
                    this.panelView.post(() -> ((MarginLayoutParams) tabBarView.getLayoutParams()).bottomMargin = this.panelView.getPaddingTop());
                }
                this.tabsShown = true;
            }
            setVisibility(View.VISIBLE);
            if (this.panelView instanceof ImageView) {
                ((ImageView) this.panelView).setImageResource(R.drawable.ic_zoombar_hidden);
            }
            this.panelView.setContentDescription(getContext().getResources().getString(R.string.camera_zoombar_hidden));
            if (this.statusListener != null) {
                this.statusListener.onShow();
            }
        } else {
            setVisibility(View.VISIBLE);
            if (this.statusListener != null) {
                this.statusListener.onShow();
            }
        }
        // The tab bar fades with the offset and is removed from layout only at exactly 0.
        if (!(footer == null || !this.tabBarEnabled)) {
            ModeTabBarView footerTab = (ModeTabBarView) footer.findViewById(R.id.comp_mode_tab);
            footerTab.setVisibility(!MathUtil.floatEqual(offset, 0.0f) ? View.VISIBLE : View.GONE);
            footerTab.setAlpha(offset);
        }
        if (!(this.bottomView == null || !(this.panelView.getLayoutParams() instanceof MarginLayoutParams))) {
            this.bottomView.setVisibility(!MathUtil.floatEqual(offset, 0.0f) ? View.VISIBLE : View.GONE);
            UiInfo uiInfo = BaseUiModel.from(getContext()).getUiInfo().get();
            Rect rect = BaseUiModel.from(getContext()).getFixedPreviewPlaceHolderRect().get();
            // Stretches the backing view from the preview bottom to the handle's top edge: the
            // main view height minus the preview bottom, minus the footer's translation, plus the
            // handle margin and height, minus its top padding.
            this.bottomView.getLayoutParams().height = ((((uiInfo.mainViewHeight - rect.bottom) - (footer == null ? 0 : (int) footer.getTranslationY())) + ((MarginLayoutParams) this.panelView.getLayoutParams()).bottomMargin) + this.panelView.getLayoutParams().height) - this.panelView.getPaddingTop();
            this.bottomView.setAlpha(offset);
            this.bottomView.requestLayout();
        }
        setAlpha(offset);
        // Shifts the holder down by the unused part of the margin range. With min 20 and max 100,
        // offset 0.625 gives a 30 px shift and offset 1 gives none.
        setTranslationY((1.0f - offset) * ((float) (getMaxBottomMargin() - getMinBottomMargin())));
        // Stored last, because the early return at full offset compares the new offset against the
        // previous one.
        this.slideOffset = offset;
    }

    /**
     * Attaches only the chosen feature's view, after clearing every child. An index outside the
     * sorted array leaves the holder empty.
     */
    private void showTab(int targetTabIndex) {
        removeAllViews();
        FeatureId[] panelFeatures = this.entries.keySet().toArray(new FeatureId[0]);
        // Features listed in TAB_FEATURES come first, in that order.
        Arrays.sort(panelFeatures, new Comparator<FeatureId>() {
            @Override
            public final int compare(FeatureId feature1, FeatureId feature2) {
                int orderIndex1 = EffectBarSlidePanelHolder.TAB_FEATURES.indexOf(feature1);
                int orderIndex2 = EffectBarSlidePanelHolder.TAB_FEATURES.indexOf(feature2);
                if (orderIndex1 < 0) {
                    return 1;
                }
                return orderIndex2 < 0 ? -1 : orderIndex1 - orderIndex2;
            }
        });
        if (targetTabIndex >= 0 && targetTabIndex < panelFeatures.length && panelFeatures[targetTabIndex] != null) {
            PanelEntry panelEntry = this.entries.get(panelFeatures[targetTabIndex]);
            if (!(panelEntry == null || panelEntry.view == null)) {
                Log.info(TAG, "add view:" + panelEntry.label);
                addView(panelEntry.view);
            }
            // On the mode switch thread, the vlog tool module is asked to show its entrance, but
            // only when the chosen tab is that tool.
            HandlerThreadUtil.runOnModeSwitchThread(() -> {
                if (panelFeatures[targetTabIndex] == VlogUtils.getTool()) {
                    ((SlidePanelHandler) VlogUtils.getModule(VlogUtils.getTool())).showEntrance(getPanelView(VlogUtils.getTool()));
                }
            });
        }
    }

    /**
     * Removes any pending hide before queuing a new one, so only one 5000 ms countdown is ever
     * pending.
     */
    static void scheduleAutoHide(EffectBarSlidePanelHolder container) {
        container.handler.removeMessages(0);
        container.handler.sendEmptyMessageDelayed(0, TOUCH_CANCEL_HIDE_DELAY);
    }

    /**
     * The detector must see each event before the listener's own handlers run. That way a tap is
     * marked handled during ACTION_UP before onTouchUp checks it, and onTouchDown's reset comes
     * after the detector's onDown.
     */
    private void dispatchGestureEvent(View touchedChild, MotionEvent ev) {
        this.gestureDetector.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.gestureListener.onTouchDown(touchedChild, ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            this.gestureListener.onTouchUp();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            this.gestureListener.snapToNearestEdge();
        } else {
            Log.pass();
        }
    }
}
