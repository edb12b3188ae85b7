/*
 * Binds the treasure box's slide panel holder, item container, effect bar holder and bottom panel
 * together and keeps their visibility in step with camera state. init finds the child views and
 * registers this view on the bus and with the user action, lifecycle and back-press services.
 * onAttachedToWindow adds mode-switch and super macro callbacks, and onDetachedFromWindow removes
 * them. On each mode change it attaches capture handlers to the mode's flow and refreshes the
 * panel. layoutPending and layoutState, set by updateLayoutState, let shouldShowTreasureBox hold
 * back resets while the bottom panel or effect menu has been shown.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.halffold.StreamMapper;
import app.mode3.ModePluginWrap;
import ui.treasurebox.TreasureBoxScrollBarHideListener;

import com.huawei.camera.R;
import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.SlowShutterFlowImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.SuperMacroService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.ActivityCallbackInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.resolution.photo.SupportsConsumer;
import com.huawei.camera2.modebase.SlidePanelRunnable;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarPersistentViewHolder;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.Subscribe;

/**
 * 主要用于百宝箱等相关的view的位置及功能排列
 *
 */

public class TreasureBoxLayout extends LinearLayout implements PluginManagerInterface.CurrentModeChangedListener {
    private static final String TAG = "TreasureBoxLayout";
    public static final int ZERO_VALUE = 0;
    /**
     * Read only by updateSlider, which passes both names to
     * TreasureBoxUtil.isNeedShowSliderInCurrentMode.
     */
    String previousModeName;
    String currentModeName;
    /**
     * Set in init; onAttachedToWindow falls back to getContext() while it is still null, so
     * attaching works even before init has run.
     */
    Context context;
    // 这里用于滑动
    TreasureBoxSlidePanelHolder slidePanelHolder = null;
    // treasure box holder for body
    private ViewGroup treasureBoxContainer = null;
    // effect menu
    private EffectBarPersistentViewHolder effectBarHolder = null;
    // 底部面板或效果菜单显示过时置为true
    boolean layoutPending = false;
    // 布局状态，0为初始状态
    int layoutState = 0;
    /**
     * The R.id.ok view. Every branch of onFeatureSelected that shows the effect bar makes it
     * visible, and resetTreasureBox, dismissFeature and addElements set it to GONE.
     */
    private ImageView backArrowImage;
    /**
     * Its visibility drives back-press handling and updateLayoutState; hideBottomPanel and
     * onCurrentModeChanged set it to GONE.
     */
    private ViewGroup bottomPanel;
    private ModeSwitchService modeSwitchService;
    private SuperMacroService superMacroService;
    /**
     * Kept so onDetachedFromWindow removes the same instance that onAttachedToWindow registered.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = null;
    private SuperMacroService.SuperMacroCallback superMacroCallback = null;
    private ActivityLifeCycleService lifeCycleService;
    private UserActionService userActionService;
    private UiServiceImpl uiServiceCallback;

    /**
     * Added only to flows that are a BaseFlow other than CaptureFlowImpl, or a SlowShutterFlowImpl
     * (see onCurrentModeChanged). Before capture it queues a TreasureBoxPositionTask on the main
     * thread and completes the promise at once, so capture does not wait for that task.
     */
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler =
        new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 0;
            }

            @Override
            public void handle(@NonNull CaptureParameter captureParam, @NonNull Promise done) {
                HandlerThreadUtil.runOnMainThread(new TreasureBoxPositionTask(TreasureBoxLayout.this));
                done.done();
            }
        };

    /**
     * Added to every mode's flow. After capture it posts a TreasureBoxRefreshTask through the
     * main-thread overload that takes false first, and completes the promise without waiting for
     * the task.
     */
    private final Mode.CaptureFlow.PostCaptureHandler postCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return ZERO_VALUE;
        }

        @Override
        public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
            HandlerThreadUtil.runOnMainThread(false, new TreasureBoxRefreshTask(TreasureBoxLayout.this));
            promise.done();
        }
    };

    /**
     * 当前的active的FeatureId
     */
    private FeatureId currentFeatureId;
    /**
     * Returns true when it consumed the back press, and never consumes it in the rotated or
     * portrait-pad layouts. If the bottom panel or effect bar is visible, it clicks that view's
     * back arrow, preferring the bottom panel. Only when neither is visible does it close an open
     * or opening slide panel.
     */
    private ActivityCallbackInterface.OnBackPressedListener backPressedListener
        = () -> {
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()) {
            return false;
        } else if (bottomPanel.getVisibility() == View.VISIBLE || effectBarHolder.getVisibility() == View.VISIBLE) {
            ViewGroup showView;
            // The effect bar holder serves as the search root only when it is a ViewGroup;
            // otherwise null is handed to getBackArrow.
            if (effectBarHolder instanceof ViewGroup) {
                showView = effectBarHolder;
            } else {
                showView = null;
            }
            View backArrow = TreasureBoxUtil.getBackArrow(bottomPanel.getVisibility() == View.VISIBLE ? bottomPanel
                : showView);
            // If no arrow is found, the press is reported as unhandled and the slide panel is left
            // alone.
            if (backArrow != null) {
                backArrow.performClick();
                return true;
            } else {
                Log.warn(TAG, "get backArrow error, backArrow is null.");
                return false;
            }
        } else if (slidePanelHolder.isPanelOpenOrOpening()) {
            slidePanelHolder.closePanel(true, false);
            return true;
        }
        // 百宝箱什么都不做
        return false;
    };

    /**
     * Reacts only to ACTION_SETTING_PAGE with a String parameter. On "show" it resets the panel,
     * resets the box with animation when shouldShowTreasureBox allows, and passes true to
     * updateTreasureBoxLayoutPositionZ; any other string passes false.
     */
    private UserActionService.ActionCallback settingPageCallback =
        new UserActionService.ActionCallback() { @Override public void onAction(UserActionService.UserAction action, Object param) {
            if (action == UserActionService.UserAction.ACTION_SETTING_PAGE) {
                if (param instanceof String) {
                    String data = (String) param;
                    if ("show".equals(data)) {
                        resetPanel();
                        if (shouldShowTreasureBox()) {
                            resetTreasureBox(true);
                        }
                        TreasureBoxUtil.updateTreasureBoxLayoutPositionZ(context, true);
                    } else {
                        TreasureBoxUtil.updateTreasureBoxLayoutPositionZ(context, false);
                    }
                }
            }
        } };

    /**
     * Forwards the Boolean of ACTION_TIMELAPSE_SCROLLBAR_SHOW to the slide panel holder; other
     * actions and non-Boolean parameters are ignored.
     */
    private UserActionService.ActionCallback scrollbarActionCallback = new UserActionService.ActionCallback() { @Override public void onAction(UserActionService.UserAction action, Object actionParam) {
        if (action == UserActionService.UserAction.ACTION_TIMELAPSE_SCROLLBAR_SHOW && actionParam instanceof Boolean) {
            boolean param = ((Boolean) actionParam).booleanValue();
            slidePanelHolder.onTimeLapseScrollBarShow(param);
        }
    } };

    /**
     * Installed by init as the effect bar holder's scroll bar hide listener.
     */
    private TreasureBoxScrollBarHideListener effectBarListener = new TreasureBoxScrollBarHideListener();
    /**
     * Registered in init only when the lifecycle service is available.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
                @Override
                public void onDestroy() {
                    // 相机销毁时持久化用户忽略百宝箱的次数
                    TreasureBoxUtil.persistUserIgnoreBoxTimes(slidePanelHolder.isUserIgnoredBox());
                }

                @Override
                public void onResume() {
                    if (null == slidePanelHolder) {
                        Log.warn(TAG, "holderSlidePanel is null.onResume do noting.");
                        return;
                    }

                    // Sliding is first disabled. It is re-enabled only when the user has not
                    // ignored the box and the layout is neither rotated nor portrait pad. The
                    // panel is then closed with both flags false.
                    slidePanelHolder.resume();
                    slidePanelHolder.setSlideEnabled(false);

                    if (!slidePanelHolder.isUserIgnoredBox() && !(LandscapeUtil.isMainViewRotate90Acw()
                        || ProductTypeUtil.isPortraitPad())) {
                        slidePanelHolder.setSlideEnabled(true);
                    }

                    slidePanelHolder.closePanel(false, false);
                }

                @Override
                public void onPause() {
                    // Pausing resets the box without animation, which hides the bottom panel, the
                    // back arrow and the effect bar.
                    resetTreasureBox(false);
                }
            };

    public TreasureBoxLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshContainer() {
        // The container is detached from the slide panel holder before being added back, so the
        // add never meets a child that is already attached there.
        removeTreasureBoxView();
        slidePanelHolder.addView(treasureBoxContainer);
    }


    // 初始化Treasure box View,也初始化了滑动相关的指示view
    public void init(Context context, @NonNull Bus bus, @NonNull PlatformService platform,
            @Nonnull UiServiceImpl uiService) {
        // Registering lets onOrientationChanged receive events; because it subscribes sticky, the
        // latest orientation event is delivered right away.
        bus.register(this);
        uiServiceCallback = uiService;
        userActionService = platform.getService(UserActionService.class);
        // 各个view绑定，包括百宝箱的view和那几个指示器相关的view
        treasureBoxContainer = findViewById(R.id.treasure_box_container);
        slidePanelHolder = findViewById(R.id.treasure_box_slide_holder);
        effectBarHolder = findViewById(R.id.persistent_view_holder);
        bottomPanel = findViewById(R.id.treasure_box_bottom_layout);
        // onPanelStateChanged repeats this same setViews then initView sequence when the holder
        // reports it is not initialized.
        slidePanelHolder
            .setViews(findViewById(R.id.treasure_box_slide_container), effectBarHolder, treasureBoxContainer, this);
        slidePanelHolder.initView(findViewById(R.id.slide_lottie_dragicon), uiService, context);
        effectBarHolder.setScrollBarHideListener(effectBarListener);
        backArrowImage = findViewById(R.id.ok);

        // UserActionService
        userActionService.addActionCallback(settingPageCallback);
        userActionService.addActionCallback(scrollbarActionCallback);
        this.context = context;
        lifeCycleService = platform.getService(ActivityLifeCycleService.class);
        // Without this service, pause, resume and destroy are not observed, so the ignore count is
        // not persisted either.
        if (null != lifeCycleService) {
            lifeCycleService.addCallback(lifeCycleCallback);
        }
        // From here on, back presses reach backPressedListener through the UI service.
        uiServiceCallback.addOnBackPressListener(backPressedListener);
    }

    // 模式切换时刷新
    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap modePlugin) {
        Mode mode = modePlugin.getModePlugin().getMode();
        if (slidePanelHolder != null) {
            slidePanelHolder.setCurrentModeName(mode.getModeName());
        }
        Mode.CaptureFlow flow = mode.getCaptureFlow();
        // The pre-capture handler is added for flows that are a BaseFlow but not a
        // CaptureFlowImpl, or any SlowShutterFlowImpl, and removed from all others, so only those
        // flows reposition the box before capture.
        if ((flow instanceof BaseFlow && !(flow instanceof CaptureFlowImpl)) || flow instanceof SlowShutterFlowImpl) {
            flow.addPreCaptureHandler(preCaptureHandler);
        } else {
            flow.removePreCaptureHandler(preCaptureHandler);
        }
        // The post-capture handler is added whatever the flow's type.
        flow.addPostCaptureHandler(postCaptureHandler);
        // The reset runs when the holder exists and either the panel is hidden or
        // shouldShowTreasureBox allows it. For example, in the normal layout with the panel shown,
        // layoutPending true and layoutState 2, nothing here is reset.
        if (slidePanelHolder != null && (!slidePanelHolder.isPanelShown() || shouldShowTreasureBox())) {
            if (bottomPanel != null) {
                bottomPanel.setVisibility(View.GONE);
            }
            slidePanelHolder.resetPanelState();
            HandlerThreadUtil.runOnMainThread(new SlidePanelRunnable(slidePanelHolder, 1));
            updateVisibilityForMode(mode.getModeName());
        }
    }

    /**
     * Hides the box in modes listed in HIDE_TREASURE_BOX_MODES. When the dynamic story group is
     * active, it also hides it in every mode except VelsaLiaMode.
     */
    private void updateVisibilityForMode(String currentModename) {
        // A null mode name leaves all visibility untouched.
        if (null == currentModename) {
            Log.debug(TAG, "the currentModename is null");
            return;
        }
        boolean isHideMode = ConstantValue.HIDE_TREASURE_BOX_MODES.contains(currentModename)
            || (AppUtil.isIsDynamicGroupNameStory()
            && !"com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(currentModename));
        // Only a mismatch triggers action: a shown panel is closed in a hide mode, and a hidden
        // panel outside one gets its slider shown and refreshed. Otherwise nothing changes.
        if (isHideMode && slidePanelHolder.isPanelShown()) {
            slidePanelHolder.closePanel(true, false);
        } else if (!isHideMode && !slidePanelHolder.isPanelShown()) {
            slidePanelHolder.showSliderBar();
            slidePanelHolder.refreshSlider();
        } else {
            Log.pass();
        }
        // This layout's visibility is set after the panel step. The burst mode check below then
        // overrides it to INVISIBLE, which keeps its layout space, whatever was chosen here.
        setVisibility(isHideMode ? View.GONE : View.VISIBLE);
        if ("com.huawei.camera2.mode.burst.BurstMode".equals(currentModename)) {
            setVisibility(View.INVISIBLE);
        }
    }



    // 模式切换修改视图匹配
    public static void updateSlider(TreasureBoxLayout treasureBoxLayout) {
        // The slider shows only when the holder has it enabled and TreasureBoxUtil accepts the
        // current and previous mode names; in every other case it is hidden.
        if (treasureBoxLayout.slidePanelHolder.isSliderEnabled() && TreasureBoxUtil
            .isNeedShowSliderInCurrentMode(treasureBoxLayout.currentModeName, treasureBoxLayout.previousModeName)) {
            treasureBoxLayout.slidePanelHolder.showSliderBar();
        } else {
            treasureBoxLayout.slidePanelHolder.hideSlider();
        }
    }

    // 根据给的参数设置百宝箱menu的展开收起，也能进行切换
    public void setSlidePanelVisibility(boolean shouldShown) {
        slidePanelHolder.setSlidePanelVisibility(shouldShown);
    }

    public static TextView getItemTextView(TreasureBoxAdapter.ItemViewHolder itemViewHolder) {
        return itemViewHolder.titleView;
    }

    static void updateLayoutState(TreasureBoxLayout treasureBoxLayout) {
        // A null bottom panel or effect bar holder counts as not shown.
        boolean backPanelShown = treasureBoxLayout.bottomPanel != null && treasureBoxLayout.bottomPanel.getVisibility()
                == View.VISIBLE;
        boolean effectMenuShown = treasureBoxLayout.effectBarHolder != null
                && treasureBoxLayout.effectBarHolder.getVisibility() == View.VISIBLE;
        // Only the initial state 0 moves, straight to 2 with layoutPending set, once either view
        // is visible; later calls change nothing.
        if (treasureBoxLayout.layoutState == 0 && (backPanelShown || effectMenuShown)) {
            treasureBoxLayout.layoutPending = true;
            treasureBoxLayout.layoutState = 2;
        }
    }

    // 告诉百宝箱相应的feature选中
    public final void onFeatureSelected(View featureContainer, View personEffectView, FeatureId featureId, String flag) {
        Log.debug(TAG, "TAG featureId = " + featureId);
        // Stored so resetTreasureBox can later hide this feature's scroll bar.
        currentFeatureId = featureId;
        // For the filter toggle, the scroll bar is shown when it is not already visible. If it is
        // already visible, the toggle closes the slide panel instead.
        if (featureId == FeatureId.FILTER_EFFECT_TOGGLE) {
            View persisentView = effectBarHolder.getScrollBarView();
            if (persisentView == null
                || persisentView.getVisibility() != View.VISIBLE) {
                // personEffectView is used unless a featureContainer exists and flag is
                // "filter_null" or "filter_color_mode". For example, a non-null personEffectView
                // with a null featureContainer always takes this branch, and flag is not read.
                if (personEffectView != null
                    && (featureContainer == null
                    || !flag.equals("filter_null")
                    && !flag.equals("filter_color_mode"))) {
                    // The panel and effect bar change state only when showScrollBar reports
                    // success.
                    if (effectBarHolder.showScrollBar(personEffectView, featureId)) {
                        slidePanelHolder.onScrollBarShown();
                        hideBottomPanel();
                        effectBarHolder.setVisible(true);
                        backArrowImage.setVisibility(VISIBLE);
                    }
                } else {
                    if (effectBarHolder.showScrollBar(featureContainer, featureId)) {
                        slidePanelHolder.onScrollBarShown();
                        hideBottomPanel();
                        effectBarHolder.setVisible(true);
                        backArrowImage.setVisibility(VISIBLE);
                    }
                }
            } else {
                slidePanelHolder.closePanel(true, false);
            }
        }

        // The box and xmage box variants show the effect bar without checking showScrollBar's
        // result. The box variant anchors on personEffectView and the xmage box variant on
        // featureContainer.
        if (featureId == FeatureId.FILTER_EFFECT_BOX) {
            hideBottomPanel();
            effectBarHolder.setVisible(true);
            backArrowImage.setVisibility(VISIBLE);
            effectBarHolder.showScrollBar(personEffectView, featureId);
        }

        if (featureId == FeatureId.FILTER_EFFECT_XMAGE_BOX) {
            hideBottomPanel();
            effectBarHolder.setVisible(true);
            backArrowImage.setVisibility(VISIBLE);
            effectBarHolder.showScrollBar(featureContainer, featureId);
        }
    }

    public final void onPanelStateChanged(boolean isExpand) {
        // On collapse, the holder is set up lazily with the same views init uses if it is not yet
        // initialized; expansion passes straight through.
        if (!isExpand) {
            if (!slidePanelHolder.isInitialized()) {
                slidePanelHolder.setViews(findViewById(R.id.treasure_box_slide_container), effectBarHolder,
                        treasureBoxContainer, this);
                slidePanelHolder.initView(findViewById(R.id.slide_lottie_dragicon), uiServiceCallback, context);
            }
        }
        slidePanelHolder.onPanelStateChanged(isExpand);
    }

    public final void removeTreasureBoxView() {
        slidePanelHolder.removeView(treasureBoxContainer);
    }

    public final void notifyFeatureChanged(FeatureId featureId) {
        if (slidePanelHolder != null) {
            slidePanelHolder.notifyFeatureChanged(featureId);
        }
    }

    public final void setBoxLayoutEnabled(boolean enabled) {
        // enabled is passed unchanged to setBlockTouch; other container types ignore the call.
        if (treasureBoxContainer instanceof BoxRelativeLayout) {
            BoxRelativeLayout boxRelativeLayout = (BoxRelativeLayout) treasureBoxContainer;
            boxRelativeLayout.setBlockTouch(enabled);
        }
    }

    public final void setSlidePosition(int position) {
        if (slidePanelHolder != null) {
            slidePanelHolder.setSlidePosition(position);
        }
    }

    /**
     * 重置百宝箱视图。
     */
    public final void resetTreasureBox(boolean withAnimator) {
        // Leaves the box in its plain state. The bottom panel is hidden and the panel state reset,
        // the container is visible with its first item reset, and the current feature's scroll bar
        // is hidden with or without animation. The back arrow and effect bar are set to GONE.
        hideBottomPanel();
        treasureBoxContainer.setVisibility(View.VISIBLE);
        TreasureBoxUtil.resetFirstItemView(treasureBoxContainer);
        effectBarHolder.hideScrollBar(currentFeatureId, withAnimator);
        backArrowImage.setVisibility(View.GONE);
        effectBarHolder.setVisibility(View.GONE);
    }

    public FeatureId getCurrentFeatureId() {
        return currentFeatureId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each lookup step below returns quietly on null, leaving the remaining callbacks
        // unregistered.
        if (context == null) {
            context = getContext();
        }
        if (context == null) {
            return;
        }

        CameraEnvironment environment = ActivityUtil.getCameraEnvironment(context);
        if (environment == null) {
            return;
        }
        PlatformService platform = environment.get(PlatformService.class);
        if (platform == null) {
            return;
        }

        // A missing mode switch service also skips the super macro registration that follows.
        modeSwitchCallback = new TreasureBoxModeSwitchCallback(this);
        modeSwitchService = platform.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        } else {
            return;
        }

        // Super macro callbacks are registered only outside the rotated and portrait-pad layouts.
        if (!(LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad())) {
            if (!(LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad())) {
                superMacroCallback = new TreasureBoxSuperMacroCallback(this);
            }
            superMacroService = platform.getService(SuperMacroService.class);
            if (superMacroService != null) {
                superMacroService.addSuperMacroCallback(superMacroCallback);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A service field is non-null only if attach found it, so removal mirrors what was
        // registered.
        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
        if (superMacroService != null) {
            superMacroService.removeSuperMacroCallback(superMacroCallback);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.info(TAG, "onFinishInflate");
        // The holder is looked up right after inflation so the methods that null-check it work
        // before init; init looks it up again.
        slidePanelHolder = findViewById(R.id.treasure_box_slide_holder);
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        if (slidePanelHolder == null) {
            return;
        }
        // Only orientations 0 and 180 are handled, and only when the recycler's adapter is a
        // TreasureBoxAdapter. Each attached holder is then mapped and handed, with the event, to a
        // SupportsConsumer.
        if (event.getOrientationChanged() == 180 || event.getOrientationChanged() == 0) {
            RecyclerView rv = slidePanelHolder.getRecyclerView();
            if (rv != null) {
                if (!(rv.getAdapter() instanceof TreasureBoxAdapter)) {
                    return;
                }
                TreasureBoxAdapter adapter = (TreasureBoxAdapter) rv.getAdapter();
                if (adapter == null) {
                    Log.debug(TAG, "adapter is null");
                    return;
                }
                Collection holderCollection = adapter.attachedHolders;
                if (holderCollection != null) {
                    holderCollection.stream().map(new StreamMapper(4))
                        .forEach(new SupportsConsumer(event, 1));
                } else {
                    Log.debug(TAG, "visibleItemsTreasure is null");
                }
            } else {
                Log.debug(TAG, "hwRecycle is null");
            }
        }
    }

    public final EffectBarPersistentViewHolder getEffectBarHolder() {
        return effectBarHolder;
    }

    public final TreasureBoxSlidePanelHolder getSlidePanelHolder() {
        return slidePanelHolder;
    }

    public final ViewGroup getTreasureBoxContainer() {
        return treasureBoxContainer;
    }

    public final UserActionService getUserActionService() {
        return userActionService;
    }

    /**
     * Returns the user action service; the slide panel holder reports its open and close actions
     * to it when it takes action callbacks.
     *
     * @return the user action service
     */
    public final Object getCallback() {
        return userActionService;
    }

    public final boolean isPanelOpen() {
        // Reports false until the holder has been found.
        if (slidePanelHolder == null) {
            return false;
        }
        return slidePanelHolder.isPanelShown();
    }

    /**
     * 判断普通情形下，百宝箱是否显示
     *
     * @return true:可显示，false:不可显示
     */
    public final boolean shouldShowTreasureBox() {
        // While no layout is pending the answer is always true. After that, the rotated or
        // portrait-pad layout only needs the effect bar visible, while the normal layout also
        // needs layoutState 1. For example, layoutPending true with layoutState 2 gives false in
        // the normal layout even when the effect bar is visible.
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()) {
            return !layoutPending || (effectBarHolder.getVisibility() == View.VISIBLE);
        } else {
            return !layoutPending || (effectBarHolder.getVisibility() == View.VISIBLE && layoutState == 1);
        }
    }

    // 判断百宝箱是否支持该feature
    public final boolean isFeatureSupported(FeatureId featureId) {
        // The check itself is static, but it answers false until the holder instance exists.
        if (slidePanelHolder != null) {
            return TreasureBoxSlidePanelHolder.isFeatureSupported(featureId);
        }
        return false;
    }

    // 返回TreasureBoxContainer给所支持的feature
    public final void addElements(ViewGroup treasureBoxContainer, List featureInfos) {
        Log.info(TAG, "addElement");
        // The parameter treasureBoxContainer shadows the field: the guide view is looked up in the
        // parameter, while visibility and alpha are set on the field.
        String currentModeName = modeSwitchService != null ? modeSwitchService.getCurrentModeName() : null;

        // Items are refreshed in every case. When the panel is shown and shouldShowTreasureBox is
        // false, the method returns right after, without touching visibility.
        slidePanelHolder.refreshItems(featureInfos, false, shouldShowTreasureBox(), currentModeName);

        if (slidePanelHolder.isPanelShown() && !shouldShowTreasureBox()) {
            Log.debug(TAG, "just update layout items addElement");
            return;
        }
        // The first argument is true when the holder has no content view yet.
        HandlerThreadUtil.runOnMainThread(slidePanelHolder.getContentView() == null, new SwitchRunnable(this, 25));
        final ImageView ivGuide = treasureBoxContainer.findViewById(R.id.treasure_box_guide);
        if (null != ivGuide && ivGuide.getVisibility() == View.VISIBLE) {
            // The guide fades to alpha 0 over 200 ms, with a HideViewAnimatorListener attached to
            // that fade.
            ivGuide.animate().alpha(0).setDuration(200).setListener(new HideViewAnimatorListener(ivGuide));
        }
        effectBarHolder.setVisibility(View.GONE);
        backArrowImage.setVisibility(View.GONE);
        this.treasureBoxContainer.setVisibility(View.VISIBLE);
        this.treasureBoxContainer.setAlpha(1.0f);
        // This layout's own visibility is then set from the current mode, so hide modes end up
        // GONE.
        if (null != modeSwitchService) {
            updateVisibilityForMode(modeSwitchService.getCurrentModeName());
        }
    }

    // 展开或者关闭对应的scroollbar
    public final void dismissFeature(FeatureId featureId) {
        // The hide is always animated, unlike resetTreasureBox where the caller chooses; the
        // effect bar holder's own visibility is left as it was.
        effectBarHolder.hideScrollBar(featureId, true);
        backArrowImage.setVisibility(View.GONE);
    }

    public final void hideBottomPanel() {
        // 隐藏我们的bottomPanel
        bottomPanel.setVisibility(View.GONE);
        // Callers get the slide panel state reset and the container's first item reset along with
        // the hide.
        slidePanelHolder.resetPanelState();
        TreasureBoxUtil.resetFirstItemView(treasureBoxContainer);
    }

    /**
     * 重置滑动面板。
     */
    public final void resetPanel() {
        slidePanelHolder.resetPanelState();
    }

    public final void openPanelForFeature(FeatureId featureId) {
        slidePanelHolder.openFeature(featureId);
    }

}
