/*
 * Runs the camera's effect bar, a LinearLayout whose child holders show the current mode's toggle
 * buttons, persistent and transient scroll bars, and zoom/manual-focus views. When the mode
 * changes, onCurrentModeChanged collects the mode's effect-bar UI elements. removeViews then drops
 * views that are no longer wanted, and addViews places new ones into holders chosen by rank.
 * Capture, focus, mode-switch, full-screen and smart-assistant callbacks hide, fold and restore
 * these views around recording and mode switching. The holders are found in onFinishInflate and
 * must exist before init, which registers the callbacks with platform services and with the shared
 * conflict and move managers.
 */
package com.huawei.camera2.ui.container.effectbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.camera2.TotalCaptureResult;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.beltevik.sdk.R;
import com.huawei.camera.controller.pluginmanager.IPluginManager;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OverHotService;
import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiControllerUtil;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.controller.ArEngine;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.ui.container.ConflictManager;
import com.huawei.camera2.ui.container.ContainerActionCallback;
import com.huawei.camera2.ui.container.ContainerManager;
import com.huawei.camera2.ui.container.effectbar.strategy.EffectBarLayoutController;
import com.huawei.camera2.ui.container.effectbar.strategy.IToggleHolderLayoutStrategy;
import com.huawei.camera2.ui.container.effectbar.strategy.ToggleHolderLayoutLandscapeStrategy;
import com.huawei.camera2.ui.container.effectbar.strategy.ToggleHolderLayoutNormalStrategy;
import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.ui.element.MoveManager;
import com.huawei.camera2.ui.element.Moveable;
import com.huawei.camera2.ui.menu.item.FoldingMenuBar;
import com.huawei.camera2.ui.menu.item.ToggleButtonItem;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the mode-change listener, the container action callback and the toggle-click listener of
 * its own toggle holder, so it is the hub for all of these events.
 */
public class EffectBar extends LinearLayout implements IPluginManager.CurrentModeChangedListener, ContainerActionCallback,
        EffectBarToggleHolder.OnToggleClickedListener {
    private static final String TAG = "OSGI_NCAM_" + EffectBar.class.getSimpleName();

    private EffectBarToggleHolder mHolderToggleButton = null;
    private EffectBarTransientViewHolder mHolderTransientView = null;
    private EffectBarPersistentViewHolder mHolderPersistentView = null;
    private EffectBarZoomMFHolder mHolderZoomMf;
    private View mLytZoomMfBar;
    private View mFairlightBar;
    private ModePluginWrap mCurrentMode;
    private View mCurrentShownPersistentChild;
    /**
     * The controller is built during field initialization, after the LinearLayout constructor
     * returns, and is shared with the layout strategy below.
     */
    private EffectBarLayoutController mEffectBarLayoutController = new EffectBarLayoutController(this);
    /**
     * The strategy is chosen once per instance from the product configuration. Every later layout
     * hook (inflate, mode change, persistent view shown, mode switcher shown) goes to it.
     */
    private IToggleHolderLayoutStrategy mToggleHolderLayoutStrategy = CustomConfigurationUtil.isLandScapeProduct()
            ? new ToggleHolderLayoutLandscapeStrategy(this, mEffectBarLayoutController)
            : new ToggleHolderLayoutNormalStrategy(this, mEffectBarLayoutController);

    /**
     * Reports ACTION_EFFECT_BAR_VISIBILITY_CHANGED only when the presence of a visible transient
     * (zoom/MF) view flips. lastVisibility starts false, so the first report comes only once such
     * a view becomes visible.
     */
    private ConflictManager.ContentVisibilityChangeListener notifyEffectBarVisibilityChanged =
            new ConflictManager.ContentVisibilityChangeListener() {
                private boolean lastVisibility;

                @Override
                public void onContentVisibilityChanged(List<Conflictable> visibleItems) {
                    // True if any visible conflictable item is one of the views placed in the
                    // zoom/MF holder by addViews.
                    boolean hasRank0View = false;
                    for (Conflictable item : visibleItems) {
                        if (transientViews.contains(item)) {
                            hasRank0View = true;
                        }
                    }
                    // Duplicate notifications with the same value are suppressed. Before
                    // setUserActionService is called nothing is reported and lastVisibility is not
                    // updated.
                    if (userActionCallback != null && hasRank0View != lastVisibility) {
                        lastVisibility = hasRank0View;
                        userActionCallback.onAction(UserActionService.UserAction.ACTION_EFFECT_BAR_VISIBILITY_CHANGED,
                                hasRank0View);
                    }
                }
            };

    /**
     * Replaced in init by the cross-region conflict manager, so the instance created here is only
     * used before init.
     */
    private ConflictManager effectBarManager = new ConflictManager();
    /**
     * Views currently placed in a holder, plus views with an undefined rank that were logged but
     * still recorded. A view in this list is not added again.
     */
    private List<View> addedViews = new ArrayList<>();
    /**
     * Subset of addedViews placed in the zoom/MF holder (ranks 42 to 59). It is used by the
     * visibility listener and pruned in removeViews.
     */
    private List<View> transientViews = new ArrayList<>();
    private UserActionService.ActionCallback userActionCallback = null;
    private ModeSwitchService modeSwitchService = null;
    /**
     * Created lazily on the first usable mode change and reused afterwards, so adding and removing
     * it from capture flows always refers to the same handler object.
     */
    private Mode.CaptureFlow.PreCaptureHandler recordCheckStatusPreCaptureHandle;
    private MenuConfigurationService mMenuConfigurationService;
    private MenuConfigurationService.MenuConfigurationListener triggerModeListener;

    private Moveable.Refresher mRefresher;

    private IPluginManager pluginManager;

    /**
     * Orders UI elements by ascending rank; for example, ranks 3 and 14 compare as 3 - 14 = -11,
     * so rank 3 comes first.
     */
    private static class SortComparator implements Serializable, Comparator {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(Object o, Object t1) {
            UiElement uiElementA = (UiElement) o;
            UiElement uiElementB = (UiElement) t1;

            return uiElementA.getRank() - uiElementB.getRank();
        }
    }

    /**
     * constructor method.
     *
     * @param context current activity
     */
    public EffectBar(Context context) {
        super(context);
    }

    /**
     * constructor method.
     *
     * @param context current activity
     * @param attrs   view attributes
     */
    public EffectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * constructor method.
     *
     * @param context      current activity
     * @param attrs        view attributes
     * @param defStyleAttr default attribute style
     */
    public EffectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * constructor method.
     *
     * @param context      current activity
     * @param attrs        view attributes
     * @param defStyleAttr default attribute style
     * @param defStyleRes  default style resource
     */
    public EffectBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout strategy is given the inflate event before the holders are looked up here.
        mToggleHolderLayoutStrategy.onFinishInflate();
        // The layout must contain these ids. If the toggle or transient holder is missing, the
        // listener wiring on the last line throws a NullPointerException.
        mHolderToggleButton = (EffectBarToggleHolder) this.findViewById(R.id.effect_bar_holder_toggle_button);
        mHolderTransientView = (EffectBarTransientViewHolder) this.findViewById(R.id.effect_bar_holder_transient_view);
        mHolderPersistentView = (EffectBarPersistentViewHolder) this.findViewById(R.id.effect_bar_holder_persistent_view);
        mHolderZoomMf = (EffectBarZoomMFHolder) this.findViewById(R.id.effect_bar_holder_zoom_mf);
        mLytZoomMfBar = this.findViewById(R.id.lyt_zoom_mf_bar);
        mFairlightBar = this.findViewById(R.id.effect_bar_fair_light_bar);
        // Lets the toggle holder learn when the transient scroll bar appears or disappears.
        mHolderTransientView.setOnScrollBarVisibleChangedListener(mHolderToggleButton.getScrollBarVisibleListener());
    }

    /**
     * Initializes default member object of effect bar.
     *
     * @param containerManager       ContainerManager
     * @param platformService        PlatformService object
     * @param crossRegionManager     ConflictManager of all region
     * @param moreMenuConflictManager ConflictManager of more menu region
     * @param crossRegionMoveManager MoveManager of all region
     * @param pluginManager          IPluginManager object
     */
    public void init(ContainerManager containerManager, PlatformService platformService, ConflictManager crossRegionManager,
                     ConflictManager moreMenuConflictManager, MoveManager crossRegionMoveManager, IPluginManager pluginManager) {
        // Requires onFinishInflate to have run first, since the holders set there are registered
        // with the managers below.
        UIUtil.fitMultiDpi(this);

        containerManager.addActionCallback(this);
        platformService.getService(FullScreenPageService.class).addFullScreenPageCallBack(fullScreenPageCallBack);
        modeSwitchService = platformService.getService(ModeSwitchService.class);
        mOverHotService = platformService.getService(OverHotService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }

        mMenuConfigurationService = platformService.getService(MenuConfigurationService.class);

        // add visibility change listener for the effect bar
        effectBarManager = crossRegionManager;
        effectBarManager.addContentVisibilityChangeListener(notifyEffectBarVisibilityChanged);
        // Each holder is registered as a child of the more-menu conflict manager and marked as
        // wanting to be shown, so that manager can arbitrate their visibility against the more
        // menu.
        moreMenuConflictManager.addChildConflictable(mHolderToggleButton);
        mHolderToggleButton.setNeedShow(true);
        moreMenuConflictManager.addChildConflictable(mHolderPersistentView);
        mHolderPersistentView.setNeedShow(true);
        moreMenuConflictManager.addChildConflictable(mHolderTransientView);
        mHolderTransientView.setNeedShow(true);

        platformService.getService(UserActionService.class).addActionCallback(adjustToggleWhenModeSwitcherChanged);
        // The context must be an Activity, or this cast throws. The same cast is repeated wherever
        // UI-thread work is scheduled.
        Activity activity = (Activity) getContext();
        View modeSwitcher = activity.findViewById(R.id.mode_switcher);
        if (null != modeSwitcher) {
            // Pushes the mode switcher's current visibility through the same callback, so the
            // toggle holder and zoom/MF hiding rules start in sync without waiting for the first
            // real event.
            adjustToggleWhenModeSwitcherChanged.onAction(UserActionService.UserAction.ACTION_MODE_SWITCHER_SHOW,
                    modeSwitcher.isShown());
        }

        // Registers the holders with the shared move manager. mRefresher, set below, later calls
        // that manager's refresh after every visibility change of this bar.
        crossRegionMoveManager.addChildMoveable(mHolderPersistentView);
        crossRegionMoveManager.addChildMoveable(mHolderTransientView);
        crossRegionMoveManager.addChildMoveable(mHolderToggleButton);

        mFocusService = platformService.getService(FocusService.class);
        mFocusService.addStateCallback(focusStateCallback);
        SmartAssistantService smartAssistantService = platformService.getService(SmartAssistantService.class);
        if (smartAssistantService != null) {
            smartAssistantService.addSmartAssistantCallback(mSmartAssistantCallback);
        }
        // Until init reaches this line, refresher() finds mRefresher null and does nothing.
        mRefresher = crossRegionMoveManager::refresh;
        this.pluginManager = pluginManager;
    }

    @Override
    public void onAction(Action action, Intent extras) {
        // Fades the bar as the pro bar is dragged: alpha is 1 - ratio, so ratio 0.25 gives alpha
        // 0.75. A missing "ratio" extra defaults to 1 and makes the bar fully transparent.
        if (action == Action.ACTION_DRAG_PRO_BAR && extras != null) {
            float ratio = extras.getFloatExtra("ratio", 1.0f);
            setAlpha(1 - ratio);
        }
    }

    /**
     * when in ZalnoRiaMode or SmartBeautyMode no need to update Visible when switch mode
     *
     * @param isMoving true to show the effect bar, false to hide it
     */
    public void updateVisibleUielements(final boolean isMoving) {
        // currentModeName comes from onSwitchModeBegin. In the two smart modes the bar stays GONE
        // as set by onCurrentModeChanged, so switch events leave it alone.
        if (!"com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(currentModeName)
                && !"com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode".equals(currentModeName)) {
            ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
                @Override
                public void run() {
                    // While the smart assistant tip is showing, the bar stays INVISIBLE even when
                    // asked to show.
                    if (mSmartAssistantTipShow) {
                        setVisibility(View.INVISIBLE);
                    } else {
                        setVisibility(isMoving ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Snapshot of each added view's visibility, taken by updateVisibleViews before hideFilter
     * runs, so restoreFilterVisible can bring back only what was visible before.
     */
    HashMap<View, Boolean> visibleViews = new HashMap<>();

    private void updateVisibleViews() {
        // Cleared first so that views removed since the last snapshot leave no stale entries.
        visibleViews.clear();

        for (View view : addedViews) {
            if (view.getVisibility() == View.VISIBLE) {
                visibleViews.put(view, true);
            } else {
                visibleViews.put(view, false);
            }
        }
    }

    /**
     * Undoes hideFilter after recording. The loop is posted to this view's queue, so it runs on
     * the UI thread after the current message finishes.
     */
    private void restoreFilterVisible() {
        post(new Runnable() {
            @Override
            public void run() {
                for (View view : addedViews) {
                    if (view instanceof FoldingMenuBar) {
                        // Views without a snapshot entry and always-shown bars are not touched. A
                        // bar that was visible is folded and shown again, and one that was hidden
                        // is hidden.
                        if (visibleViews.get(view) != null && !((FoldingMenuBar) view).getIsAlwaysShow()) {
                            if (visibleViews.get(view)) {
                                ((FoldingMenuBar) view).setFoldMenuBar(true, false);
                                ((FoldingMenuBar) view).show();
                            } else {
                                ((FoldingMenuBar) view).hide();
                            }
                        }
                    }

                    if (view instanceof ToggleButtonItem) {
                        // Toggle items are made VISIBLE regardless of the snapshot, unless they
                        // are always shown.
                        if (!((ToggleButtonItem) view).getIsAlwaysShow()) {
                            ((ToggleButtonItem) view).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides every folding bar and sets every toggle item to GONE, except those flagged
     * always-show. The caller must take the snapshot first, or the restore would see the hidden
     * state.
     */
    private void hideFilter() {
        ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                for (View view : addedViews) {
                    if (view instanceof FoldingMenuBar) {
                        if (!((FoldingMenuBar) view).getIsAlwaysShow()) {
                            ((FoldingMenuBar) view).hide();
                        }
                    }

                    if (view instanceof ToggleButtonItem) {
                        if (!((ToggleButtonItem) view).getIsAlwaysShow()) {
                            ((ToggleButtonItem) view).setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only folds the folding bars and leaves them visible. A single capture uses this lighter step
     * instead of hideFilter.
     */
    private void hideFilterBar() {
        ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                for (View view : addedViews) {
                    if (view instanceof FoldingMenuBar) {
                        ((FoldingMenuBar) view).setFoldMenuBar(true, false);
                    }
                }
            }
        });
    }

    private List<UiElement> extraUiElements = new CopyOnWriteArrayList<>();

    /**
     * Sets the extra ui elements shown in the effect bar in AR mode.
     *
     * @param externUiElement the external effect bar uiElements.
     */
    public void addExtraUiElement(List<UiElement> externUiElement) {
        // Keeps the given list itself rather than a copy. Later changes by the caller show up at
        // the next AR mode change.
        this.extraUiElements = externUiElement;
    }

    @Override
    public void onCurrentModeChanged(final ModePluginWrap currentMode) {
        // A null mode or burst mode leaves the bar exactly as it was, including its views and
        // handlers.
        if (currentMode == null
                || "com.huawei.camera2.mode.burst.BurstMode".equals(currentMode.getModeConfiguration().getName())) {
            return;
        }
        // Mode changes that arrive before the built-in plugins have loaded are ignored.
        if (pluginManager == null || !pluginManager.isBuiltinPluginsLoaded()) {
            return;
        }

        // The smart beauty and smart ZalnoRia modes hide the bar completely and skip registering
        // views and capture callbacks.
        if ("com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(currentMode.getModeConfiguration().getName())
                || "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode"
                .equals(currentMode.getModeConfiguration().getName())) {
            AppUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            });
            return;
        }

        Mode mode = currentMode.getModePlugin().getMode();
        if (mode == null) {
            return;
        }

        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if (captureFlow == null) {
            return;
        }

        // Recording flows get the callback that snapshots, hides and restores filters around a
        // recording. Plain capture flows get the one that folds filter bars and hides the
        // transient scroll bar when a capture starts.
        if (captureFlow instanceof Recorder) {
            captureFlow.addCaptureProcessCallback(recorderCaptureStateCallback);
        } else if (captureFlow instanceof CaptureFlowImpl) {
            captureFlow.addCaptureProcessCallback(singleCaptureStateCallback);
        }

        if (recordCheckStatusPreCaptureHandle == null) {
            recordCheckStatusPreCaptureHandle = new Mode.CaptureFlow.PreCaptureHandler() {

                @Override
                public int getRank() {
                    // Rank of this pre-capture handler among the flow's other pre-capture
                    // handlers.
                    return 36;
                }

                @Override
                public void handle(CaptureParameter captureParameter, Promise promise) {
                    // Before an auto-triggered capture starts, takes the visibility snapshot and
                    // hides the filters, then resolves the promise so the capture can go on.
                    updateVisibleViews();
                    hideFilter();
                    promise.done();
                }
            };
        }
        // Only super slow motion installs the handler, and only while its trigger setting is
        // automatic. Every other mode has it removed from its flow.
        if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode"
                .equals(currentMode.getModeConfiguration().getName())) {
            if (triggerModeListener == null) {
                triggerModeListener = new MenuConfigurationService.MenuConfigurationListener() {

                    @Override
                    public void onConfigurationChanged(int configurationId, String cameraId, String value) {
                        Log.i(TAG, "trigger mode change. value = " + value);
                        // Acts on mCurrentMode at the time of the change, not the mode captured
                        // here. "trigger_auto" adds the handler and "trigger_manual" removes it;
                        // any other value does nothing.
                        if ("trigger_auto".equals(value) && mCurrentMode != null) {
                            mCurrentMode.getModePlugin().getMode().getCaptureFlow()
                                    .addPreCaptureHandler(recordCheckStatusPreCaptureHandle);
                        }
                        if ("trigger_manual".equals(value) && mCurrentMode != null) {
                            mCurrentMode.getModePlugin().getMode().getCaptureFlow()
                                    .removePreCaptureHandler(recordCheckStatusPreCaptureHandle);
                        }
                    }

                    @Override
                    public void onStoredConfigurationChanged(int configurationId, String cameraId, String value) {
                    }
                };
            }
            // Listens only to the super_slow_motion_trigger setting. The listener object is
            // created once and reused.
            mMenuConfigurationService.addMenuConfigurationListener(
                    triggerModeListener, new String[]{"super_slow_motion_trigger"});
            // Requires this mode's capture flow to be a VideoFlow, or the cast throws
            // ClassCastException.
            if (((VideoFlow) mode.getCaptureFlow()).isAutoTriggerMode()) {
                mode.getCaptureFlow().addPreCaptureHandler(recordCheckStatusPreCaptureHandle);
            }
        } else {
            mode.getCaptureFlow().removePreCaptureHandler(recordCheckStatusPreCaptureHandle);
        }
        ActivityUtil.runOnUiThread(((Activity) getContext()), new Runnable() {
            @Override
            public void run() {
                Log.begin(TAG, "EffectBar onCurrentModeChanged");
                // While a full-screen page is shown, any fade applied by onAction is kept instead
                // of being reset to opaque.
                if (!mFullScreenPageOn) {
                    setAlpha(1f);
                }
                List<UiElement> uiElements = currentMode.getUiElements(Location.EFFECT_BAR);

                boolean isArMode = ArEngine.isArMode(currentMode.getPreferredGroupName());
                // Removing and then adding puts each extra AR element into the list exactly once,
                // at the end, even if the mode already supplied it.
                if (isArMode && extraUiElements != null) {
                    uiElements.removeAll(extraUiElements);
                    uiElements.addAll(extraUiElements);
                }
                if (effectBarManager != null) {
                    // Runs even for an empty list, so a mode with no effect-bar elements clears
                    // every previously added view.
                    removeViews(uiElements);
                    if (!CollectionUtil.isEmptyCollection(uiElements)) {
                        addViews(uiElements);
                    }
                }
                mToggleHolderLayoutStrategy.onCurrentModeChanged();

                // Brought to the front and redrawn so the rebuilt holders show above sibling
                // views.
                EffectBar.this.bringToFront();
                EffectBar.this.invalidate();
                Log.d(TAG, "refresh addedViews.size() = " + addedViews.size());
                Log.end(TAG, "EffectBar onCurrentModeChanged");
            }
        });
        // Set on the calling thread, possibly before the UI runnable above has run. The trigger
        // listener reads this field.
        mCurrentMode = currentMode;
    }

    /**
     * Views already in addedViews are skipped. The rank decides which holder receives each new
     * view.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("UC_USELESS_CONDITION")
    private void addViews(List<UiElement> newUIElements) {
        Comparator comparator = new SortComparator();
        // Lists that are CopyOnWriteArrayList, such as the extra AR list, keep their given order
        // and are not sorted by rank.
        if (!(newUIElements instanceof CopyOnWriteArrayList)) {
            Collections.sort(newUIElements, comparator);
        }
        for (UiElement uiElement : newUIElements) {
            View v = uiElement.getView();
            if (addedViews.contains(v)) {
                continue;
            }
            addedViews.add(v);

            int rank = uiElement.getRank();

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Ranks 0 to 9, 12 to 18 and 22 to 39 go to the toggle holder. For example, rank 5
            // becomes a toggle with a persistent child, while rank 15 is only a toggle whose child
            // opens later in the transient bar.
            if ((rank > 11 && rank < 19) || (rank > 21 && rank < 40) || (rank > -1 && rank < 10)) {
                v.setLayoutParams(lp);
                mHolderToggleButton.addView(v, uiElement.getRank(), uiElement.getChildView());
                mHolderToggleButton.setOnToggleClickedListener(EffectBar.this);

                // Only ranks 0 to 9 open their child at once in the persistent bar, without
                // animation. Rank 2 is the one persistent rank that does not ask to move the
                // preview.
                if ((rank > -1) && (rank < 10)) {
                    View childView = uiElement.getChildView();
                    mToggleHolderLayoutStrategy.setNeedMovePreview(rank != 2);
                    if (null != childView) {
                        mHolderPersistentView.showScrollBar(childView, false, rank);
                        // Remembered so removeViews can tell whether the next mode still owns the
                        // open persistent child.
                        mCurrentShownPersistentChild = childView;
                        mToggleHolderLayoutStrategy.onPersistentViewShown(true);
                    }
                }
            } else if (rank > 41 && rank < 60) {
                transientViews.add(v);
                mHolderZoomMf.addView(v);
            } else {
                // Ranks 10, 11, 19 to 21, 40, 41, negative ranks and ranks of 60 or more land
                // here. The view stays in addedViews but is placed in no holder.
                Log.e(TAG, uiElement.getView() + " rank " + rank + " is not defined correctly.");
            }
        }
    }

    private void removeViews(List<UiElement> newUIElements) {
        // newViews is the keep list: views of the incoming elements that may stay in place.
        List<View> newViews = UiControllerUtil.getViewsFromUiElements(newUIElements);
        for (UiElement u : newUIElements) {
            // views of rank 14 and 15 stay out of the keep list
            if (u.getRank() == 14 || u.getRank() == 15) {
                newViews.remove(u.getView());
            }
        }
        // Views to remove are the added views not in the keep list. For example, with added {A, B,
        // C} and incoming A (rank 3) and C (rank 14), B and C are removed, and addViews then adds
        // C again.
        List<View> neededRemove = CollectionUtil.subtraction(addedViews, newViews);
        boolean needHidePersistentChild = true;
        // The persistent bar stays open only if some incoming element owns the child that is
        // currently shown.
        for (UiElement uiElement : newUIElements) {
            View childView = uiElement.getChildView();
            if (childView != null && childView.equals(mCurrentShownPersistentChild)) {
                needHidePersistentChild = false;
            }
        }
        // The zoom/MF child and the transient scroll bar are always closed on a mode change,
        // without animation.
        mHolderZoomMf.hideChild();
        mHolderTransientView.hideScrollBar(false);
        if (needHidePersistentChild) {
            mToggleHolderLayoutStrategy.setNeedMovePreview(false);
            mHolderPersistentView.hideScrollBar(false);
            mCurrentShownPersistentChild = null;
            mToggleHolderLayoutStrategy.onPersistentViewShown(false);
        }
        for (View v : neededRemove) {
            // Removed views are also taken out of the shared conflict manager so it no longer
            // arbitrates them.
            if (v instanceof Conflictable && effectBarManager != null) {
                effectBarManager.remove((Conflictable) v);
            }

            // Removal is sent to both holders, because a view may sit in either one.
            mHolderToggleButton.removeView(v);
            mHolderZoomMf.removeView(v);
        }
        addedViews.removeAll(neededRemove);
        transientViews.removeAll(neededRemove);
    }

    private OverHotService mOverHotService = null;

    @Override
    public void onToggleClicked(int rank, View childView) {
        if (null != childView) {
            // If the over-heat service claims the click, no bar is opened.
            if (mOverHotService.processEffectBarToggleClicked(rank)) {
                return;
            }
            // Ranks 12 to 18, 24 and 25 open their child in the transient scroll bar with
            // animation, and close any open zoom/MF child first so the two do not overlap.
            if ((rank > 11 && rank < 19) || rank == 25 || rank == 24) {
                if (mHolderZoomMf.isViewShown()) {
                    Log.d(TAG, "onToggleClicked mHolderZoomMf hideChild");
                    mHolderZoomMf.hideChild();
                }
                if (rank == 25 || rank == 24) {
                    // For ranks 24 and 25 the fair-light bar is the reverse of the child's current
                    // state: hidden if the child is showing, shown otherwise.
                    if (childView.isShown()) {
                        mFairlightBar.setVisibility(View.GONE);
                    } else {
                        mFairlightBar.setVisibility(View.VISIBLE);
                    }
                }
                mHolderTransientView.showScrollBar(childView, true, rank);
            } else if ((rank > -1) && (rank < 10)) {
                mHolderPersistentView.showScrollBar(childView, true, rank);
                mCurrentShownPersistentChild = childView;
                mToggleHolderLayoutStrategy.onPersistentViewShown(true);
            }
        }
    }

    private FocusService mFocusService = null;
    private String currentModeName;
    FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public boolean onFocused(boolean success, boolean isFromLockFocus) {
            // Returns false for every focus result and acts on no focus event except onStart.
            return false;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onStart(Point focusPoint, final boolean isFromUser) {
            AppUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only focus started by the user closes the transient scroll bar. Other focus
                    // starts leave it open.
                    if (isFromUser) {
                        mHolderTransientView.hideScrollBar(false);
                    }
                }
            });
        }

        @Override
        public void onManualFocusDistanceChanged(float diopters) {
        }

        @Override
        public void onUnLocked() {
        }

        @Override
        public void onEnterMeteringSeparate(boolean isSeparate) {
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode focusMode) {
        }
    };

    private final CameraCaptureProcessCallback singleCaptureStateCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            // When a single capture starts, the filter bars are folded but stay visible, and the
            // transient scroll bar is closed on the main thread.
            EffectBar.this.hideFilterBar();
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mHolderTransientView.hideScrollBar(false);
                }
            });
            super.onCaptureProcessStarted(userEventType);

        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure cause) {
            super.onCaptureProcessFailed(cause);
        }

        @Override
        public void onCaptureProcessCanceled() {
            // Cancellation is passed to the base class as a failure with a null cause.
            super.onCaptureProcessFailed(null);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            super.onCaptureProcessCompleted(parameter, result);
        }
    };

    private UserActionService.ActionCallback adjustToggleWhenModeSwitcherChanged = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction actionId, Object extraObj) {
            // Only ACTION_MODE_SWITCHER_SHOW with a Boolean extra is handled. Any other action or
            // extra type is ignored.
            if (UserActionService.UserAction.ACTION_MODE_SWITCHER_SHOW.equals(actionId)) {
                Log.i(TAG, "adjustToggleWhenModeSwitcherChanged ");
                if (extraObj instanceof Boolean) {
                    // The first event is always applied, even if it matches the default of true.
                    // Later events are applied only when the shown state changes.
                    if (!isModeSwitcherShownForFirstTime) {
                        isModeSwitcherShownForFirstTime = true;
                    } else if (isModeSwitcherShown == (boolean) extraObj) {
                        return;
                    }
                    isModeSwitcherShown = (boolean) extraObj;
                    mHolderTransientView.hideScrollBar(false);
                    mHolderToggleButton.setSwitcherShownState(isModeSwitcherShown);
                    Log.d(TAG, "receive ACTION_MODE_SWITCHER_SHOW " + extraObj);
                    // With the switcher shown, opening the zoom/MF child hides both the toggle
                    // holder and the transient view. With it hidden, only the transient view is
                    // hidden.
                    if (isModeSwitcherShown) {
                        mHolderZoomMf.hideChild();
                        mHolderZoomMf.setHideViewsWhenShown(Arrays.<View>asList(mHolderToggleButton, mHolderTransientView));
                    } else {
                        mHolderZoomMf.hideChild();
                        mHolderZoomMf.setHideViewsWhenShown(Collections.<View>singletonList(mHolderTransientView));
                    }
                    mToggleHolderLayoutStrategy.onModeSwitcherShown(isModeSwitcherShown);
                }
            }
        }
    };

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(String froMode, String fromModeGroup, String toMode, String toModeGroup) {
            // Recorded at switch start. updateVisibleUielements and the animoji checks in the
            // recorder callback read it.
            currentModeName = toMode;
            mSmartAssistantTipShow = false;
            String val = PreferencesUtil.readSmartAssistantChangeMode((Activity) getContext());
            // The bar is hidden during the switch when the target is burst (case-insensitive) or
            // when the stored smart-assistant preference reads "true".
            if ("com.huawei.camera2.mode.burst.BurstMode".equalsIgnoreCase(toMode) || "true".equals(val)) {
                updateVisibleUielements(false);
            }
        }

        @Override
        public void onSwitchModeEnd() {
            // Every switch end asks for the bar to be shown, subject to the smart-mode and tip
            // rules in updateVisibleUielements.
            updateVisibleUielements(true);
        }
    };

    /**
     * Starts true, matching the state assumed before the first mode switcher event.
     */
    private boolean isModeSwitcherShown = true;
    private boolean isModeSwitcherShownForFirstTime = false;

    private final CameraCaptureProcessCallback recorderCaptureStateCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            super.onCaptureProcessStarted(userEventType);
            // Snapshot first, then hide, so restoreFilterVisible can rebuild the pre-recording
            // state when recording fails, is cancelled or completes.
            updateVisibleViews();
            hideFilter();
            EffectBar.this.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "recorderCaptureStateCallback onCaptureProcessStarted");
                    if ("com.huawei.camera2.mode.animoji.AnimojiVideoMode".equals(currentModeName)
                            && mHolderToggleButton != null
                            && mHolderToggleButton.getVisibility() == VISIBLE
                            && mHolderZoomMf != null) {
                        // In animoji video the toggle holder is hidden while recording and
                        // excluded from zoom/MF handling. The failed, cancelled and completed
                        // paths undo both, but only when the holder is still INVISIBLE.
                        mHolderToggleButton.setVisibility(View.INVISIBLE);
                        mHolderZoomMf.setNeedIgoreViews(new ArrayList<>(Collections.singletonList(mHolderToggleButton)));
                    }
                }
            });
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure cause) {
            super.onCaptureProcessFailed(cause);
            // The restore is posted, so it runs on the UI thread after the current message.
            restoreFilterVisible();
            EffectBar.this.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "recorderCaptureStateCallback onCaptureProcessFailed");
                    if ("com.huawei.camera2.mode.animoji.AnimojiVideoMode".equals(currentModeName)
                            && mHolderToggleButton != null
                            && mHolderToggleButton.getVisibility() == INVISIBLE
                            && mHolderZoomMf != null) {
                        mHolderToggleButton.setVisibility(View.VISIBLE);
                        mHolderZoomMf.setNeedIgoreViews(null);
                    }
                }
            });
        }

        @Override
        public void onCaptureProcessCanceled() {
            Log.begin(TAG, "EffectBar onCaptureProcessCanceled");
            restoreFilterVisible();
            // Cancellation restores the filters and the animoji toggle state.
            EffectBar.this.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "recorderCaptureStateCallback onCaptureProcessCanceled");
                    if ("com.huawei.camera2.mode.animoji.AnimojiVideoMode".equals(currentModeName)
                            && mHolderToggleButton != null
                            && mHolderToggleButton.getVisibility() == INVISIBLE
                            && mHolderZoomMf != null) {
                        mHolderToggleButton.setVisibility(View.VISIBLE);
                        mHolderZoomMf.setNeedIgoreViews(null);
                    }
                }
            });
            // The base class is told about the cancellation as a failure with a null cause, after
            // the restore has been posted.
            super.onCaptureProcessFailed(null);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            super.onCaptureProcessCompleted(parameter, result);
            // Recording completion restores the filters just as failure and cancellation do.
            restoreFilterVisible();
            EffectBar.this.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "recorderCaptureStateCallback onCaptureProcessCompleted");
                    if ("com.huawei.camera2.mode.animoji.AnimojiVideoMode".equals(currentModeName)
                            && mHolderToggleButton != null
                            && mHolderToggleButton.getVisibility() == INVISIBLE
                            && mHolderZoomMf != null) {
                        mHolderToggleButton.setVisibility(View.VISIBLE);
                        mHolderZoomMf.setNeedIgoreViews(null);
                    }
                }
            });
        }
    };

    private boolean mFullScreenPageOn = false;
    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallBack
            = new FullScreenPageService.FullScreenPageCallBack() {
        @Override
        public void onShow(FullScreenView view) {
            // Read by onCurrentModeChanged to keep the current alpha while a full-screen page is
            // shown.
            mFullScreenPageOn = true;
        }

        @Override
        public void onHide() {
            mFullScreenPageOn = false;
        }
    };

    /**
     * if smart assistant is shown we should hide Effect bar
     */
    boolean mSmartAssistantTipShow = false;
    private SmartAssistantService.SmartAssistantCallback mSmartAssistantCallback = new SmartAssistantService.SmartAssistantCallback() {

        @Override
        public void onTipShow(final boolean bShow) {
            // Showing the tip only sets the flag, and the bar hides at the next
            // updateVisibleUielements call. Hiding the tip makes the bar visible at once.
            mSmartAssistantTipShow = bShow;
            if (!bShow) {
                EffectBar.this.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAutoSwitchEnter(int actionStatus) {

        }

        @Override
        public void onManualSwitchExit(int actionStatus) {

        }

        @Override
        public void onScenePositionConflict(boolean isConflict) {
            // The scene position concerns the intelligence scene area only; the bar keeps its place.
        }
    };

    /**
     * INVISIBLE is used rather than GONE, so the zoom/MF and fair-light bars keep their layout
     * space while the more menu is shown.
     */
    public void onMoreMenuShown(boolean shown) {
        if (mLytZoomMfBar != null) {
            mLytZoomMfBar.setVisibility(shown ? View.INVISIBLE : View.VISIBLE);
        }
        if (mFairlightBar != null) {
            mFairlightBar.setVisibility(shown ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Until this is called, the visibility listener does not report effect-bar visibility changes.
     */
    public void setUserActionService(UserActionService.ActionCallback actionService) {
        this.userActionCallback = actionService;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        refresher();
    }

    private void refresher() {
        // Posted so the refresh runs after the current layout pass. It does nothing before init
        // has set mRefresher.
        post(new Runnable() {
            @Override
            public void run() {
                if (mRefresher != null) {
                    Log.e(TAG, "refresher views");
                    mRefresher.refresh();
                }
            }
        });
    }

    /**
     * Sets the same left and right padding on the toggle holder and keeps its current top and
     * bottom padding.
     */
    public void adjustHolderToggleButtonHolderPadding(int margin) {
        int top = mHolderToggleButton.getPaddingTop();
        int bottom = mHolderToggleButton.getPaddingBottom();
        Log.i(TAG, "setPadding left: " + margin);
        mHolderToggleButton.setPadding(margin, top, margin, bottom);
    }
}
