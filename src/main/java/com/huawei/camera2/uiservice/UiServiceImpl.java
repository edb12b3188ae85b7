/*
 * Turns the current mode's functions into rendered UI elements, stores them in renderedElements,
 * and hands that map to the layout manager and the layout controller. A mode switch first runs
 * prepareModeSwitch and then updateUiForMode. updateUiForMode waits on uiReadyCondition until
 * initMainView has run, then renders the non-menu functions, the resolution and fps boxes and,
 * when they are open, the setting menu and the treasure box. Value and conflict changes from users
 * and from callers all go through the FeatureConflictFilter under LISTENER_LOCK; the filter
 * reports which features changed, and updateFunctionUi redraws those. The class also holds value
 * listeners and UI type callbacks, forwards activity lifecycle calls, and drives tips, bubbles,
 * thumbnails, immersion messages and full-screen views. Its layout collaborators are created
 * lazily with double-checked locking on INSTANCE_LOCK.
 */
package com.huawei.camera2.uiservice;

import app.ui.layout.MainUiPresenter;
import app.ui.layout.FunctionalStartupUpdater;
import app.ui.layout.FeatureValueChangeListener;
import app.ui.layout.RootViewUiTypeCallback;

import app.ui.container.TreasureBoxArea;
import app.ui.container.CameraContainer;
import app.ui.container.TipScreenArea;
import app.ui.container.SettingMenuContainer;
import app.ui.container.ShowRunnable;

import app.activity.FrontThumbnailController;
import app.activity.PreviewRestartHandler;
import app.activity.VideoUriCallback;
import app.activity.LogHelper;
import app.activity.ThumbnailController2;
import app.activity.ActivityCallbackDispatcher;
import app.activity.BubbleController;

import app.mode22.ImmersionModeHandler;
import app.mode22.UiFunctionUtil;

import app.camera.halffold.HalfFoldAnimRegistry;
import app.camera.halffold.HalfFoldAnimController;

import app.conflict.FeatureConflictFilter;

import app.anim.AnimationInterpolator;
import app.mode2.ModeEnvironment;
import app.mode3.ModePluginWrap;
import app.feature.aperture.AutoButtonStateListener;

import mivovia.material.MivoViaMaterialController;
import mivovia.material.TouchListenerDispatcher;

import performance.UiStartupReport;

import app.ixdezo.ActionRunnable;
import app.velsalia.DispatchRunnable;
import modemapping.IndexedRunnable;
import camera.ui.UiTaskRunnable;

import com.airbnb.lottie.StepById;
import com.huawei.camera.R;
import com.huawei.camera.controller.RecordTimerController;
import com.huawei.camera.controller.WatermarkDispatchRunnable;
import com.huawei.camera.controller.ParamDispatchRunnable;
import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.internal.CallbackDispatchRunnable;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.api.uicontroller.TouchEventRank;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.api.uiservice.ActivityCallbackInterface;
import com.huawei.camera2.api.uiservice.ConflictProvider;
import com.huawei.camera2.api.uiservice.DialogWrapper;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.api.uiservice.FullScreenViewControllerInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnCenterTipShownListener;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.ThumbnailControllerInterface;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DialogRotateWrapper;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.timercapture.TimerCaptureRequest;
import com.huawei.camera2.processer.MaterialItemCache;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.container.BigTextArea;
import com.huawei.camera2.ui.container.HugeAreaLayout;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.ui.element.MoveManager;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.ui.element.materialview.MivoViaMaterialTabView;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.ui.menu.list.TimeLapseTipsView;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.page.FullScreenPage;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.ui.page.PageSwitcher;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.uiservice.renderer.FeatureRendererManager;
import com.huawei.camera2.uiservice.renderer.RenderParams;
import com.huawei.camera2.uiservice.widget.ex.MenuExpandableView;
import com.huawei.camera2.uiservice.widget.ex.ToggleExpandableView;
import com.huawei.camera2.controller.ArEngine;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.VideoResolutionConflictToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.ConditionVariable;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;

/**
 * UI service implementation.
 */
public final class UiServiceImpl implements UiServiceInterface, ActivityDelegateInterface,
        FlipController.ScreenDisplayModeChangeListener {

    public static final int DEFAULT_VALUE = 0;
    private static final String TAG = "UI_" + UiServiceImpl.class.getSimpleName();
    /**
     * Guards the lazy creation of the layout manager, the layout controller, the move manager and
     * the dialog wrapper. Java monitors are reentrant, so getUiLayoutManager can call
     * getMoveManager while it already holds this lock.
     */
    private static final Object INSTANCE_LOCK = new Object();
    /**
     * Serialises conflict-filter updates with reads and edits of featureValueListeners. Because of
     * this, listener notification never interleaves with the listener map being cleared or
     * extended, and changed-feature sets are processed one change at a time.
     */
    private static final Object LISTENER_LOCK = new Object();
    /**
     * Guards replacement of the half-fold animation controller, so the previous controller is
     * cancelled before a new one starts its transition.
     */
    private static final Object ANIM_LOCK = new Object();
    /**
     * Mode names for which showSwitchModeCenterTip shows no switch tip.
     */
    private static final List<String> storyModeGroupNames = Arrays.asList(
            "com.huawei.camera2.mode.story.StoryMode", "DynamicStoryModeGroup");
    final Context context;
    private final Bus bus;
    private final PlatformService platformService;
    private final FeatureConflictFilter featureManager;
    private final FeatureRendererManager elementRenderer;
    /**
     * Closed until initMainView finishes. updateUiForMode blocks on it, so a mode's UI is not
     * rendered before the main view, the layout host and the thumbnail controller exist.
     */
    private final ConditionVariable uiReadyCondition = new ConditionVariable(false);
    private final HalfFoldAnimRegistry resourceReleaser;
    /**
     * Rendered item per feature. Grouped features are stored under the group's first present
     * feature. Every dispatch passes this whole map on to the layout manager and the layout
     * controller.
     */
    private ConcurrentHashMap<FeatureId, RendererItemInfo> renderedElements =
            new ConcurrentHashMap<FeatureId, RendererItemInfo>(30);
    /**
     * Supplies startup feature values and the user-guide check. It stays null until initMainView
     * runs.
     */
    private FunctionalStartupUpdater functionalStartupManager;
    /**
     * Functions of the current mode, replaced as a whole by updateUiForMode. Several change paths
     * copy this list before iterating over it.
     */
    private List<FunctionInterface> functions = new ArrayList<FunctionInterface>(10);
    /**
     * Features whose values were written while rendering. applyUserUpdates reads this list to
     * decide on a preview restart and then clears it.
     */
    private ArrayList<FeatureId> pendingFeatures = new ArrayList<FeatureId>(10);
    private ModeEnvironment currentMode;
    private ActivityCallbackDispatcher activityCallbacks = new ActivityCallbackDispatcher();
    private FullScreenCallback fullScreenCallback;

    /**
     * Per-feature value listeners registered through getFeatureValue. The map is cleared on every
     * mode switch in shouldHideBubble, and every access shown here happens under LISTENER_LOCK.
     */
    private ConcurrentHashMap<FeatureId, List<OnFeatureValueChangedListener>> featureValueListeners = new ConcurrentHashMap<FeatureId, List<OnFeatureValueChangedListener>>(
            30);

    /**
     * Receives enter messages (what 0) and exit messages (what 1) for immersion mode on the main
     * looper.
     */
    private ImmersionModeHandler mainHandler;
    private boolean featureEnabled = true;
    /**
     * Last display mode passed to onScreenDisplayModeChange; it is -1 before the first call.
     */
    private int currentDisplayMode = -1;
    private volatile DialogRotateWrapper dialogWrapper;
    private CopyOnWriteArrayList<OnUiTypeChangedCallback> uiTypeCallbacks = new CopyOnWriteArrayList<OnUiTypeChangedCallback>();
    private GalleryInOutReceiver galleryReceiver;
    /**
     * Volatile so that the double-checked lazy creation in getUiLayoutManager publishes a fully
     * built instance.
     */
    private volatile UiLayoutManager uiLayoutManager;
    private volatile MainUiPresenter uiLayoutExternalController;
    private ToggleGroupLayout toggleGroupLayout;
    private TimeLapseTipsView timeLapseTipsView;
    BigTextArea bigTextArea;
    private HugeAreaLayout hugeAreaLayout;
    private ShutterButton shutterButton;
    private ThumbnailController2 thumbnailController;
    private PreviewRestartHandler fullScreenViewController;
    MainViewPage mainViewPage;
    private ViewGroup moveCaptureButton;
    private BubbleController bubbleTip;
    private RecordTimerController recorderTimer;
    private ViewGroup mainView;
    private volatile MoveManager moveManager;
    private HalfFoldAnimController halfFoldAnimator;
    /**
     * Null until the first updateUiType. While the old type is null, updateUiType skips the
     * half-fold animation and always updates the tip area.
     */
    private UiType uiType = null;
    private ValueAnimator previewAnimator;
    /**
     * Current animated preview offset. The next animation starts from this value, so consecutive
     * requests continue smoothly instead of jumping back to 0.
     */
    private int previewTranslationY;
    private String translationTag;
    /**
     * Tag of the last translation request. set1To1PreviewTranslation checks it so that a zoom bar
     * init request leaves an existing effect bar offset in place.
     */
    private String currentTranslationTag;
    private boolean doubleTapInSecondScreen;
    private boolean immersionMode;
    /**
     * Set by initOtherLayouts. A bubble controller created after that point is marked as
     * layout-initialized straight away in showBubbleText.
     */
    private boolean otherLayoutsInitialized = false;
    /**
     * Whether the setting menu functions are already rendered for the current mode.
     * updateUiForMode recomputes it, and showSettingMenu renders the menu only while it is false.
     */
    private boolean settingMenuShown;
    /**
     * Whether the treasure box functions are rendered for the current mode. prepareModeSwitch
     * resets it. While it is true, renderVideoResAndFpsPair also renders each fps and resolution
     * box as its own item.
     */
    private boolean treasureBoxRendered;
    private ArrayList<String> hiddenModeNames = new ArrayList<String>(10);
    /**
     * Key codes reported by isBypassedKey. setBypassedKeys replaces the whole list; the
     * copy-on-write list lets key events read it while it is being replaced.
     */
    private CopyOnWriteArrayList<Integer> bypassedKeys = new CopyOnWriteArrayList<Integer>();
    /** Indication of whether the portrait aperture effect screen is displaying */
    boolean portraitEffectOnShown = false;

    /**
     * Creates the conflict filter, the renderer (which receives this service back) and the
     * half-fold registry eagerly. Layout objects are created later by their lazy getters.
     */
    public UiServiceImpl(Context context, Bus bus, PlatformService basePlatformService) {
        this.context = context;
        this.bus = bus;
        this.platformService = basePlatformService;
        this.featureManager = new FeatureConflictFilter();
        this.elementRenderer = new FeatureRendererManager(context, bus, basePlatformService, this);
        this.resourceReleaser = new HalfFoldAnimRegistry();

        // Bound to the main looper, so immersion messages are handled on the UI thread whichever
        // thread sends them.
        this.mainHandler = new ImmersionModeHandler(Looper.getMainLooper(), this, context);
    }

    @Override
    public final void addPreviewTouchListener(View.OnTouchListener listener) {
        // Registers the listener with the default rank.
        this.getUiLayoutManager().getTouchListener().addListener(listener, TouchEventRank.Default);
    }


    @Override
    public final void addPreviewTouchListener(View.OnTouchListener listener, TouchEventRank rank) {
        TouchListenerDispatcher dispatcher = this.getUiLayoutManager().getTouchListener();
        // A null rank falls back to the default rank, so callers can pass null safely.
        if (rank == null) {
            dispatcher.addListener(listener, TouchEventRank.Default);
        } else {
            dispatcher.addListener(listener, rank);
        }
    }

    /***
     * build render params.
     *
     * @param modeEnv
     *            : mode environment
     * @param function
     *            : feature function
     * @param conflictFilter
     *            : feature manager
     * @param update
     *            : update value
     * @return render params of function
     */
    private RenderParams buildRenderParams(
            ModeEnvironment modeEnv,
            FunctionInterface function,
            FeatureConflictFilter conflictFilter,
            boolean update) {
        // Returns null at the first failing check, and the caller then skips the feature. The
        // checks are: no value set, an empty value set, no resolvable value, hidden by conflict,
        // no UI element, and nothing left after filtering.
        FeatureId featureId = function.getFeatureId();
        ValueSetInterface valueSet = conflictFilter.getValueSet(featureId);
        if (null == valueSet) {
            return null;
        }

        // A set counts as empty only when it has no listed values and its range is empty too. For
        // example, min 0, max 0 with no list is skipped, while min 0, max 10 with no list still
        // renders from its range.
        boolean isEmpty = valueSet.getValues() == null || valueSet.getValues().size() == 0;
        // valueSet检查
        if ((valueSet.getMinValue() >= valueSet.getMaxValue()) && isEmpty) {
            Log.warn(TAG, "render " + function.getFeatureId() + " ignored, valueSet is empty of");
            return null;
        }

        // The filter's current value is resolved against the value set and the function. A null
        // result means no usable value exists.
        String value = UiFunctionUtil.resolveValue(valueSet, conflictFilter.getValue(featureId),
                function);
        if (null == value) {
            Log.warn(TAG, "render " + function.getFeatureId() + " ignored, no available value");
            return null;
        }
        // When update is set, the value is written to the function, persisted if the filter asks
        // for it, and reported to listeners. This happens before the visibility check, so a
        // feature hidden by conflict still gets its value applied.
        if (update) {
            boolean needPersist = conflictFilter.needPersist(featureId);
            UiFunctionUtil.setFunctionValue(function, value,
                    new UiFunctionUtil.FunctionSetParams(needPersist, false, false), "render");
            notifyFeatureValueChanged(featureId, value, false);
        }

        ConflictParamInterface conflictParam = conflictFilter.getConflictParam(function
                .getFeatureId());
        // 是否显示检查
        if (!conflictParam.isVisible()) {
            Log.warn(TAG, "render " + function.getFeatureId() + " ignored, is hide by conflict");
            return null;
        }

        // Get UI elements
        UiElementInterface uiElement = getConflictUiElement(function, conflictParam);
        if (null == uiElement) {
            Log.warn(TAG, "render " + function.getFeatureId() + " ignored, getUiElements=null");
            return null;
        }

        // Filtering removes UI entries that the value set does not offer. Null means no entry
        // remains.
        UiElementInterface filteredUiElement = UiFunctionUtil.filterUiElement(uiElement,
                valueSet);
        if (null == filteredUiElement) {
            Log.warn(TAG, "render " + function.getFeatureId()
                    + " ignored, empty ui element after filtered by valueSet");
            return null;
        }

        // 初始化render params
        RenderParams rendererParams = new RenderParams();
        // The element is enabled only when the conflict says it is both not disabled and
        // modifiable. For example, isDisabled false with isModifiable false still gives disabled
        // true.
        rendererParams.setDisabled(!(!conflictParam.isDisabled() && conflictParam.isModifiable()));
        rendererParams.setMode(modeEnv.getMode());
        rendererParams.setUiElement(filteredUiElement);
        rendererParams.setValue(value);
        // Selections made on this element flow back through this listener into the conflict filter
        // for this mode and this function.
        rendererParams.addValueChangeListener(new FeatureValueChangeListener(this, modeEnv,
                featureId, function, conflictFilter));
        return rendererParams;
    }

    /**
     * get layout controller.
     *
     * @return the controller
     */
    private MainUiPresenter getUiLayoutExternalController() {
        // Double-checked creation: once the volatile field is set, readers skip the lock. Creation
        // calls getUiLayoutManager, which takes the same lock; this works because the lock is
        // reentrant.
        if (this.uiLayoutExternalController == null) {
            synchronized (INSTANCE_LOCK) {
                if (this.uiLayoutExternalController == null) {
                    this.uiLayoutExternalController = new MainUiPresenter(this.context,
                            this.getUiLayoutManager(), this, this.platformService, bus);
                    Log.debug(TAG, "getUiLayoutExternalController create instance {}",
                            this.uiLayoutExternalController);
                }
            }
        }
        return this.uiLayoutExternalController;
    }

    private void notifyFeatureValueChanged(FeatureId featureId, String value, boolean isSyncValue) {
        synchronized (LISTENER_LOCK) {
            // computeIfAbsent with a function that returns null only looks the entry up and adds
            // nothing. So features without listeners get no map entry, and only registered
            // listeners are called.
            List<OnFeatureValueChangedListener> listeners = this.featureValueListeners.computeIfAbsent(featureId, key -> null);
            if (null != listeners) {
                for (OnFeatureValueChangedListener listener : listeners) {
                    listener.onValueChanged(value, isSyncValue);
                }
            }
        }
    }

    /**
     * render functions configured in group.
     *
     * @param modeEnv
     *            mode environment.
     * @param functions
     *            functions to render.
     * @param conflictFilter
     *            feature manager.
     * @param elementRenderer
     *            element renderer.
     * @param needUpdateValue
     *            feature whose value is applied while rendering.
     * @return renderers of functions.
     */
    private RendererItemInfo renderFunctionGroup(
            ModeEnvironment modeEnv,
            ArrayList<FunctionInterface> functions,
            FeatureConflictFilter conflictFilter,
            FeatureRendererManager elementRenderer,
            FeatureId needUpdateValue) {
        // Renders the group in list order. The first function decides the container, and later
        // functions are added into it when it is expandable. If any function yields no params,
        // rendering stops there and returns what was built so far, which is null when that
        // function is the first.
        RendererItemInfo rendererItemInfo = null;
        Log log = Log.begin(TAG, "renderFunctionGroup " + functions.get(0));
        for (FunctionInterface function : functions) {
            // Only the feature named by needUpdateValue has its value written while rendering.
            // With null, no value is written.
            RenderParams params = buildRenderParams(modeEnv, function, conflictFilter,
                    function.getFeatureId() == needUpdateValue);
            if (params == null) {
                Log.error(TAG, "params is null");
                return rendererItemInfo;
            }
            params.lock();
            Context tempContext = context;
            if (null == rendererItemInfo) {
                // The time-lapse manual parameter group is rendered as a toggle group. Its layout
                // is kept in toggleGroupLayout so the show, hide and auto-button methods can reach
                // it. If the toggle group fails to render, the whole group is abandoned and null
                // is returned.
                if (function.getFeatureId() == FeatureId.TIME_LAPSE_MANUAL_PARAMETER) {
                    rendererItemInfo = elementRenderer.renderToggleGroup(function.getFeatureId(),
                            params, tempContext, currentMode);
                    if (null == rendererItemInfo) {
                        Log.error(TAG, "render toggle group failed.");
                        return null;
                    }
                    toggleGroupLayout = (ToggleGroupLayout) rendererItemInfo.getSecondaryView();
                    if (toggleGroupLayout != null) {
                        toggleGroupLayout.setUiService(this);
                    }
                } else {
                    rendererItemInfo = elementRenderer.renderAndPost(function.getFeatureId(),
                            params, currentMode);
                }
            } else {
                // For a menu container, each later function is rendered on its own. Its primary
                // view is then posted into the container on the renderer's handler, together with
                // the category label.
                if (rendererItemInfo.getSecondaryView() instanceof MenuExpandableView) {
                    RendererItemInfo rendererItemInfo1 = elementRenderer.render(
                            function.getFeatureId(), params, currentMode);
                    if (rendererItemInfo1 != null && rendererItemInfo1.getPrimaryView() != null) {
                        View view = rendererItemInfo1.getPrimaryView();
                        int categoryId = params.getUiElement().getCategoryId();
                        // With category id 0 or no context there is no label, and null is passed
                        // as the entry.
                        String entry = tempContext == null || categoryId == 0
                                ? null : tempContext.getString(categoryId);
                        MenuExpandableView menuExpandableView = (MenuExpandableView) rendererItemInfo.getSecondaryView();
                        // add the content view on the renderer's handler
                        elementRenderer.getHandler().post(new WatermarkDispatchRunnable(
                                5, menuExpandableView, view, entry));
                    }
                }
                // For a toggle container, the rendered item is posted into it on the renderer's
                // handler. This check runs independently of the menu check above it.
                if (rendererItemInfo.getSecondaryView() != null
                        && rendererItemInfo.getSecondaryView() instanceof ToggleExpandableView) {
                    ToggleExpandableView toggleExpandableView = (ToggleExpandableView) rendererItemInfo
                            .getSecondaryView();
                    RendererItemInfo rendererItemInfo1 = elementRenderer.render(
                            function.getFeatureId(), params, currentMode);

                    if (rendererItemInfo1 != null && rendererItemInfo1.getPrimaryView() != null) {
                        elementRenderer.getHandler().post(new UiTaskRunnable(
                                2, toggleExpandableView, rendererItemInfo1, function));
                    }
                    // When both the toggle group and the time-lapse tips view exist, the toggle
                    // group starts listening to this feature's value, and the tips view starts
                    // listening to manual parameter changes.
                    if (toggleGroupLayout != null && timeLapseTipsView != null) {
                        // getFeatureValue with a listener calls that listener once with the
                        // current value and registers it for later changes.
                        getFeatureValue(function.getFeatureId(), toggleGroupLayout.getFeatureValueChangedListener(function.getFeatureId()));
                        toggleGroupLayout.setManualParameterValueChangedListener(timeLapseTipsView.getManualParameterValueChangedListener());
                    }
                }
            }
        }
        // When a video resolution group is shown as a menu in the video or round-video mode, extra
        // content is posted to it after its children have been queued.
        if (functions.get(0).getFeatureId() == FeatureId.VIDEO_RESOLUTION
                && ("com.huawei.camera2.mode.video.VideoMode".equals(modeEnv.getModeName())
                || "com.huawei.camera2.mode.round.RoundVideoMode".equals(modeEnv.getModeName()))
                && null != rendererItemInfo && rendererItemInfo.getSecondaryView() instanceof MenuExpandableView) {
            MenuExpandableView menuExpandableView = (MenuExpandableView) rendererItemInfo.getSecondaryView();
            elementRenderer.getHandler().post(new ExpandableContentAdder(this, menuExpandableView, modeEnv));
        }
        log.end();
        return rendererItemInfo;
    }

    /**
     * render all functions.
     */
    private HashMap<FeatureId, RendererItemInfo> renderFunctions(List<FunctionInterface> functions,
                                                                 ModeEnvironment modeEnv,
                                                                 FeatureConflictFilter conflictFilter,
                                                                 FeatureRendererManager elementRenderer) {
        // Grouped features are rendered first through renderFunctionGroup, and the rest one at a
        // time afterwards. The map holds one entry per rendered feature or group head; failed
        // renders are left out.
        HashMap<FeatureId, RendererItemInfo> rendererMap = new HashMap<FeatureId, RendererItemInfo>(30);
        // A copy, so grouped functions can be removed without changing the caller's list.
        ArrayList<FunctionInterface> remainFunctions = new ArrayList<FunctionInterface>(functions);
        List<List<FeatureId>> groups = FeatureUiConfig.getGroupedFeatureLists();
        for (List<FeatureId> group : groups) {
            Log.debug(TAG, "render group functions {}", group);
            // Functions are looked up in group order, so groupFunctions keeps the configured
            // order. For example, for group [A, B, C] with only B and C present, groupFunctions is
            // [B, C]. B is not A, so no group is rendered, and B and C are rendered singly in the
            // loop below.
            ArrayList<FunctionInterface> groupFunctions = new ArrayList<FunctionInterface>(10);
            for (FeatureId featureId : group) {
                FunctionInterface function = UiFunctionUtil.findFunctionById(functions, featureId);
                if (function != null) {
                    groupFunctions.add(function);
                }
            }
            // render as a group when the group's first feature is present
            if (groupFunctions.size() >= 1
                    && (groupFunctions.get(0).getFeatureId()).equals(group.get(0))) {
                RendererItemInfo rendererItemInfo = renderFunctionGroup(modeEnv, groupFunctions,
                        conflictFilter, elementRenderer, null);
                // A failed group is left out of the map, but its functions are still removed from
                // the remaining list, so they are not rendered singly either.
                if (rendererItemInfo != null) {
                    rendererMap.put(groupFunctions.get(0).getFeatureId(), rendererItemInfo);
                }
                remainFunctions.removeAll(groupFunctions);
            }
        }
        Log.debug(TAG, "render functions {}", remainFunctions);
        for (FunctionInterface function : remainFunctions) {
            if (FeatureUiConfig.isFpsSizeShow(function.getFeatureId())) {
                // 在renderResolutionAndFpsBoxes 中render
                continue;
            }
            // Ungrouped features are rendered without writing their values.
            RenderParams params = buildRenderParams(modeEnv, function, conflictFilter, false);
            RendererItemInfo rendererItemInfo = null;
            if (params != null) {
                rendererItemInfo = elementRenderer.render(function.getFeatureId(), params,
                        currentMode);
            }

            if (rendererItemInfo != null) {
                rendererMap.put(function.getFeatureId(), rendererItemInfo);
            }
        }
        return rendererMap;
    }

    private HashMap<FeatureId, RendererItemInfo> renderVideoResAndFpsPair(ModeEnvironment modeEnv,
            Pair<FunctionInterface, List<FunctionInterface>> resoultionAndFpsPair, FeatureConflictFilter featureManager, FeatureRendererManager elementRenderer) {
        // Prepares the child box params first. If any child has no params, nothing is rendered and
        // the map built so far is returned, which is empty at that point.
        HashMap<FeatureId, RendererItemInfo> rendererMapInfo = new HashMap<FeatureId, RendererItemInfo>(10);
        HashMap<FeatureId, RenderParams> rendererParamsMap = new HashMap<FeatureId, RenderParams>(10);
        for (FunctionInterface fpsFunction : resoultionAndFpsPair.second) {
            RenderParams renderParams = buildRenderParams(modeEnv, fpsFunction, featureManager,
                    false);
            if (renderParams == null) {
                Log.error(TAG, "child params is null");
                return rendererMapInfo;
            }
            rendererParamsMap.put(fpsFunction.getFeatureId(), renderParams);
        }
        // The parent carries the map of child params, so one render of the parent builds the
        // combined resolution and fps control.
        RenderParams parentRenderParams = buildRenderParams(modeEnv,
                resoultionAndFpsPair.first, featureManager, false);
        if (parentRenderParams == null) {
            Log.error(TAG, "parentParams is null");
            return rendererMapInfo;
        }
        parentRenderParams.setChildMap(rendererParamsMap);
        RendererItemInfo itemInfo = elementRenderer.render(resoultionAndFpsPair.first
                .getFeatureId(), parentRenderParams, currentMode);
        rendererMapInfo.put(resoultionAndFpsPair.first.getFeatureId(), itemInfo);

        // Once the treasure box has been rendered, each child box is also rendered as its own
        // item, using the same params the parent holds.
        if (treasureBoxRendered) {
            for (FeatureId featureId : rendererParamsMap.keySet()) {
                rendererMapInfo.put(featureId, elementRenderer.render(featureId, rendererParamsMap.get(featureId), currentMode));
            }
        }
        return rendererMapInfo;
    }

    /**
     * 渲染分辨率和帧率box.
     */
    private void renderResolutionAndFpsBoxes(List<FunctionInterface> functions) {
        // Pairs each function that shows as an fps/size combination with its resolution and fps
        // box functions. The rendered items are collected locally and merged into renderedElements
        // with one putAll at the end.
        ConcurrentHashMap<FeatureId, RendererItemInfo> renderedUiElements = renderedElements;
        ModeEnvironment modeEnv = currentMode;
        HashMap<FeatureId, RendererItemInfo> renderedMap = new HashMap<FeatureId, RendererItemInfo>(
                30);
        Pair<FunctionInterface, List<FunctionInterface>> resolutionAndFpsPair;
        for (FunctionInterface function : functions) {
            // 找到分辨率和帧率box情况
            if (!FeatureUiConfig.isFpsSizeShow(function.getFeatureId())) {
                continue;
            }
            // slow motion modes use their own resolution and fps boxes
            if (!modeEnv.getModeName().equals("com.huawei.camera2.mode.slowmotion.SlowMotionMode") &&
                    !modeEnv.getModeName().equals("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode")) {
                // Outside the two slow-motion modes, the video boxes are used. A missing
                // resolution box ends the scan, so any later functions stay unpaired.
                if (findFunction(functions, FeatureId.VIDEO_RESOLUTION_BOX) != null) {
                    resolutionAndFpsPair = new Pair<FunctionInterface, List<FunctionInterface>>(
                            function, Arrays.asList(
                            findFunction(functions, FeatureId.VIDEO_RESOLUTION_BOX),
                            findFunction(functions, FeatureId.VIDEO_FPS_BOX)));
                } else {
                    break;
                }
            } else {
                // The slow-motion modes pair with the slow-motion boxes, and stop early in the
                // same way when the resolution box is missing.
                if (findFunction(functions, FeatureId.SLOW_MOTION_RESOLUTION_BOX) != null) {
                    resolutionAndFpsPair = new Pair<FunctionInterface, List<FunctionInterface>>(
                            function, Arrays.asList(
                            findFunction(functions, FeatureId.SLOW_MOTION_RESOLUTION_BOX),
                            findFunction(functions, FeatureId.SLOW_MOTION_FPS_BOX)));
                } else {
                    break;
                }
            }

            HashMap<FeatureId, RendererItemInfo> rendererMapInfo = renderVideoResAndFpsPair(modeEnv,
                    resolutionAndFpsPair, featureManager, elementRenderer);
            for (FeatureId featureId : rendererMapInfo.keySet()) {
                renderedMap.put(featureId, rendererMapInfo.get(featureId));
            }
        }

        renderedUiElements.putAll(renderedMap);
    }

    /**
     * refresh UI Type.
     */
    public static void refreshUiType(UiServiceImpl uiService) {
        // Passing the current type again notifies no type callbacks, because the type is
        // unchanged. updateUiType still runs the half-fold animation step and may update the tip
        // area.
        uiService.updateUiType(uiService.uiType);
    }

    private static void moveVideoResolutionToEnd(ArrayList<FunctionInterface> functions) {
        // Removes every video resolution entry and appends the last one found. For example, [A,
        // VR, B] becomes [A, B, VR], so video resolution is redrawn after the other changed
        // features. A list without it is left unchanged.
        FunctionInterface videoResolutionRenderableGroup = null;
        Iterator<FunctionInterface> iterator = functions.iterator();
        while (iterator.hasNext()) {
            FunctionInterface function = iterator.next();
            if (FeatureId.VIDEO_RESOLUTION.equals(function.getFeatureId())) {
                iterator.remove();
                videoResolutionRenderableGroup = function;
            }
        }
        if (videoResolutionRenderableGroup != null) {
            functions.add(videoResolutionRenderableGroup);
        }
    }

    /**
     * apply user update.
     */
    public static void applyUserUpdates(UiServiceImpl uiService, FunctionEnvironmentInterface env) {
        Log.debug(TAG, "user update apply : " + uiService.pendingFeatures);
        // One video fps feature among the pending ones is enough to restart the preview flow once.
        // The pending list is cleared in every case, so each batch is acted on only once.
        boolean needRestart = false;
        for (FeatureId featureId : uiService.pendingFeatures) {
            if (UiFunctionUtil.videoFpsFeatureIds.contains(featureId)) {
                needRestart = true;
                break;
            }
        }
        if (needRestart) {
            env.getMode().getPreviewFlow().restart();
        }
        uiService.pendingFeatures.clear();
    }

    /**
     * show content on huge view.
     */
    public static void showHugeAreaContent(UiServiceImpl uiService, Drawable iconView,
            String message, String attach) {
        // Does nothing until initCoreLayouts has created the layout.
        if (uiService.hugeAreaLayout != null) {
            uiService.hugeAreaLayout.show(iconView, message, attach);
        }
    }

    /**
     * apply feature change.
     *
     *
     * @param changedFeatureId
     *            the changed feature id
     * @param valueStr
     *            the new value
     * @param conflictFilter
     *            the feature manager
     * @param modeEnv
     *            the mode environment
     * @param isSyncValue
     *            true when sync value, false otherwise
     */
    private void applyFeatureChange(FeatureId changedFeatureId, String valueStr,
                                    FunctionConflictFilterInterface conflictFilter, FunctionEnvironmentInterface modeEnv, boolean isSyncValue) {
        // Iterates over a copy, so a replacement of functions during this pass does not change
        // which functions are visited.
        ArrayList<FunctionInterface> functions1 = new ArrayList<FunctionInterface>(functions);
        synchronized (LISTENER_LOCK) {
            // The filter stores the value and returns three change lists. As used below,
            // allChanged selects what is redrawn, valueChanged selects what has its value
            // re-applied, and disableChangedValues feeds the beauty rule in shouldApplyFunction.
            FunctionConflictFilterInterface.ChangedFeatures changedFeatures = conflictFilter.setFeatureValue(changedFeatureId,
                    modeEnv, valueStr);
            // For a synchronised value, the changed feature itself is not redrawn; only the
            // features it affected are.
            if (isSyncValue) {
                changedFeatures.allChanged.remove(changedFeatureId);
            }
            // When a parent feature with a present child changes, or a feature linked to a parent
            // changes, both ids are dropped from valueChanged. They are still redrawn, but their
            // values are not written again.
            if (FeatureUiConfig.hasChildFeatures(changedFeatureId)) {
                ArrayList<FeatureId> beautyChild = FeatureUiConfig.getChildFeatures(changedFeatureId);
                for (FeatureId childId : beautyChild) {
                    if (UiFunctionUtil.findFunctionById(functions, childId) != null) {
                        changedFeatures.valueChanged.remove(childId);
                        changedFeatures.valueChanged.remove(changedFeatureId);
                    }
                }
            } else {
                FeatureId parentId = FeatureUiConfig.getLinkedFeature(changedFeatureId);
                if (null != parentId) {
                    changedFeatures.valueChanged.remove(parentId);
                    changedFeatures.valueChanged.remove(changedFeatureId);
                }
            }
            Log.info(TAG, "setFeatureValue changedFeatures = {}", changedFeatures);
            // 将录像分辨率放到最后
            moveVideoResolutionToEnd(functions1);
            for (FunctionInterface function : functions1) {
                // Every feature in allChanged is redrawn. The one exception is setting the story
                // template to themeMarket, which redraws nothing.
                if (changedFeatures.allChanged.contains(function.getFeatureId()) &&
                        !(changedFeatureId == FeatureId.STORY_TEMPLATE && valueStr.equals("themeMarket"))) {
                    updateFunctionUi(function, shouldApplyFunction(function, changedFeatures.valueChanged,
                            changedFeatures.disableChangedValues, null));
                }
            }

            // After redrawing, a task with this service and the mode environment is queued on the
            // mode-switch thread.
            HandlerThreadUtil.runOnModeSwitchThread(new ActionRunnable(5, this, modeEnv));
            // A treasure box feature reports its change under its linked feature. If there is no
            // linked feature, no listener is told.
            if (changedFeatureId != null && FeatureUiConfig.isTreasureBoxFeature(changedFeatureId)) {
                changedFeatureId = FeatureUiConfig.getLinkedFeature(changedFeatureId);
            }
            if (null == changedFeatureId) {
                return;
            }
            // Listeners get the value read back from the filter, not valueStr itself.
            notifyFeatureValueChanged(changedFeatureId, conflictFilter.getValue(changedFeatureId),
                    isSyncValue);
        }
    }

    /**
     * Notify features when feature value selected.
     */
    public static void handleFeatureValueSelected(UiServiceImpl uiService, FunctionEnvironmentInterface modeEnv, FeatureId changedFeatureId, FunctionInterface function, FunctionConflictFilterInterface conflictFilter, String valueStr) {
        // A null value is ignored entirely: nothing is blocked, set or reported.
        if (valueStr != null) {
            Mode.CaptureFlow previewFlow = modeEnv.getMode().getPreviewFlow();
            // The repeating request and the session stay blocked for the whole update. The finally
            // block releases them even if setting the value throws.
            VideoUriCallback.blockRepeatingRequest(changedFeatureId, previewFlow);
            LogHelper.blockSession(changedFeatureId, previewFlow);
            try {
                FeatureId parentId = FeatureUiConfig.getLinkedFeature(changedFeatureId);
                FunctionInterface sameFunction = function;
                // A treasure box feature writes its value to its same-feature function; if that
                // function is missing, nothing is set or applied.
                if (null != parentId && FeatureUiConfig.isTreasureBoxFeature(changedFeatureId)) {
                    // A treasure box feature writes to its linked function. If that function is
                    // absent, nothing below runs.
                    sameFunction = findFunction(uiService.functions, parentId);
                }
                if (sameFunction != null) {
                    UiFunctionUtil.setFunctionValue(sameFunction, valueStr,
                            new UiFunctionUtil.FunctionSetParams(true, true, false), "user");
                    VideoResolutionConflictToastHelper conflictHelper = null;
                    boolean isBeautyLevel = function.getFeatureId() == FeatureId.BEAUTY_LEVEL;
                    // For beauty level, the resolution conflict state is captured before the
                    // change so that postUpdateConflict can compare against it afterwards.
                    if (isBeautyLevel) {
                        conflictHelper = new VideoResolutionConflictToastHelper(modeEnv);
                        conflictHelper.preUpdateConflict();
                    }
                    // Applied under the selected function's id as a sync value, so that function
                    // itself is not redrawn.
                    uiService.applyFeatureChange(function.getFeatureId(), valueStr, conflictFilter,
                            modeEnv, true);
                    if (conflictHelper != null
                            && function.getFeatureId() == FeatureId.BEAUTY_LEVEL) {
                        conflictHelper.postUpdateConflict(FeatureId.BEAUTY_LEVEL);
                    }
                    // When the chosen slow-motion frame rate disables super slow motion, the value
                    // "4" is applied next under the same feature as a non-sync change.
                    if (changedFeatureId == FeatureId.SLOW_MOTION_FPS
                            && AppUtil.isSuperSlowMotionDisable(SizeUtil.getFps(valueStr))) {
                        uiService.applyFeatureChange(function.getFeatureId(), "4", conflictFilter, modeEnv, false);
                    }
                    ReporterWrap.atFunctionSettingChanged(modeEnv, function.getFeatureId(), valueStr);
                }
            } finally {
                VideoUriCallback.unblockRepeatingRequest(changedFeatureId, previewFlow);
                LogHelper.unblockSession(changedFeatureId, previewFlow);
            }
        }
    }

    /**
     * Register the ui type changed callback.
     */
    public static void registerUiTypeCallback(UiServiceImpl uiService, OnUiTypeChangedCallback callback) {
        // Registers the callback once, then reports the current type to it immediately with
        // changed set to false. The reported type may still be null.
        if (!uiService.uiTypeCallbacks.contains(callback)) {
            uiService.uiTypeCallbacks.add(callback);
        }
        callback.onUiType(uiService.uiType, false);
    }

    /**
     * Sets the view of translation.
     */
    public static void setBigTextAreaTranslationY(UiServiceImpl uiService, int translationY) {
        // Requires initCoreLayouts to have created the big text area.
        uiService.bigTextArea.setTranslationY(translationY);
    }

    /**
     * Hide the huge area layout.
     */
    public static void hideHugeAreaLayout(UiServiceImpl uiService) {
        if (uiService.hugeAreaLayout != null) {
            uiService.hugeAreaLayout.hide();
        }
    }

    public static void unregisterUiTypeCallback(UiServiceImpl uiService, OnUiTypeChangedCallback callback) {
        uiService.uiTypeCallbacks.remove(callback);
    }

    /**
     * check the feature change is included in changedValue.
     */
    private boolean shouldApplyFunction(FunctionInterface function,
            List<FeatureId> changedValue, List<FeatureId> filterChangedValue,
            FeatureId trigeredFeatureId) {
        // True when any of these holds: the feature's value changed; its current value is
        // cust_view_fun_value; it is the filter effect toggle and the trigger is not vlog tools (a
        // null trigger counts); or it is a beauty feature whose disable state changed.
        return changedValue.contains(function.getFeatureId())
                || "cust_view_fun_value".equals(getFeatureValue(function.getFeatureId(), null, false))
                || (function.getFeatureId() == FeatureId.FILTER_EFFECT_TOGGLE && trigeredFeatureId != FeatureId.VLOG_TOOLS)
                || (filterChangedValue.contains(function.getFeatureId()) && UiFunctionUtil.beautyFeatureIds
                .contains(function.getFeatureId()));
    }

    private void updateFunctionUi(FunctionInterface function, boolean applyValue) {
        // Redraws one function, or its whole group, and dispatches renderedElements to the layout
        // of its configured location. With applyValue set, the feature is also queued in
        // pendingFeatures and its value is written while rendering.
        Log log = Log.begin(TAG, "updateUi " + function.getFeatureId() + " applyValue = " + applyValue);
        if (applyValue) {
            Log.debug(TAG, "add function ...." + function.getFeatureId());
            this.addFunction(function.getFeatureId());
        }
        List<FeatureId> candGroups = FeatureUiConfig.findFeatureGroup(function.getFeatureId());
        FeatureConflictFilter conflictFilter = this.featureManager;
        Location location = null;
        if (candGroups != null) {
            ArrayList<FunctionInterface> groupFunctions = new ArrayList<FunctionInterface>(10);
            for (FeatureId featureId : candGroups) {
                FunctionInterface functionInGroup = UiFunctionUtil.findFunctionById(functions, featureId);
                if (functionInGroup != null) {
                    groupFunctions.add(functionInGroup);
                }
            }
            if (groupFunctions.size() >= 1) {
                RendererItemInfo rendererItemInfo = renderFunctionGroup(currentMode, groupFunctions,
                        conflictFilter, elementRenderer, applyValue ? function.getFeatureId() : null);
                // The group is stored under its first present function, the same key
                // renderFunctions uses. A failed render removes that entry.
                if (rendererItemInfo != null) {
                    renderedElements.put(groupFunctions.get(0).getFeatureId(),
                            rendererItemInfo);
                } else {
                    renderedElements.remove(groupFunctions.get(0).getFeatureId());
                }
                UiLayoutManager layoutManager = getUiLayoutManager();
                FeatureId groupFeatureId = groupFunctions.get(0).getFeatureId();
                if (groupFeatureId != null) {
                    // The location stays null when the group head has no configuration.
                    FeatureUiConfig config = FeatureUiConfig.getConfig(groupFeatureId);
                    if (config != null) {
                        location = config.getLocation();
                    }
                }
                layoutManager.dispatchUiResults(location, renderedElements);
                this.getUiLayoutExternalController().setFeatureContainers(this.renderedElements);
            }
        } else {
            RendererItemInfo rendererItemInfo = null;
            // A feature outside any group is rendered alone. Null params leave rendererItemInfo
            // null, and the stored entry is then removed below.
            RenderParams renderParams = buildRenderParams(currentMode, function, conflictFilter, applyValue);
            if (renderParams != null) {
                rendererItemInfo = elementRenderer.render(function.getFeatureId(), renderParams,
                        currentMode);
            }
            RendererItemInfo previousItemInfo = renderedElements.get(function.getFeatureId());
            // An fps/size feature also redraws the whole resolution-and-fps pair, but only when
            // exactly two children were found.
            if (FeatureUiConfig.isFpsSizeFeature(function.getFeatureId())) {
                // 因父子控件 ，将子控件的规格列表一并更新
                Pair<FunctionInterface, List<FunctionInterface>> resoultionAndFpsPair = TreasureBoxUtil.getVideoResAndFpsFunctionPair(functions, currentMode);
                if (null != resoultionAndFpsPair && null != resoultionAndFpsPair.first && resoultionAndFpsPair.second.size() == 2) {
                    HashMap<FeatureId, RendererItemInfo> rendererItemMap = renderVideoResAndFpsPair(currentMode, resoultionAndFpsPair, conflictFilter, elementRenderer);
                    for (FeatureId itemid : rendererItemMap.keySet()) {
                        renderedElements.put(itemid, rendererItemMap.get(itemid));
                    }
                } else {
                    Log.debug(TAG, "the function pair is null");
                }
            }
            // Dispatches only when the new item differs from the stored one, so an unchanged
            // render causes no relayout. Entries written for the pair above are stored whether or
            // not this check passes.
            if (!Objects.equals(rendererItemInfo, previousItemInfo)) {
                if (rendererItemInfo != null) {
                    renderedElements.put(function.getFeatureId(), rendererItemInfo);
                } else {
                    renderedElements.remove(function.getFeatureId());
                }
                UiLayoutManager layoutManager = getUiLayoutManager();
                FeatureId functionFeatureId = function.getFeatureId();
                if (functionFeatureId != null) {
                    FeatureUiConfig config = FeatureUiConfig.getConfig(functionFeatureId);
                    if (config != null) {
                        location = config.getLocation();
                    }
                }
                layoutManager.dispatchUiResults(location, renderedElements);
                this.getUiLayoutExternalController().setFeatureContainers(this.renderedElements);
            }
        }
        log.end();
    }

    /**
     * Set the tip area offset.
     *
     * @param offset
     *            the y offset value
     */
    static void setTipAreaOffset(UiServiceImpl service, int offset) {
        // Reads the field directly rather than through the getter, so the layout manager must
        // already exist when this is called.
        Container container = service.uiLayoutManager.getContainer(Location.TIP_AREA);
        if (container instanceof TipScreenArea) {
            ((TipScreenArea) container).updateTipsTranslationY(offset);
        }
    }

    private void notifyDataChangedFunctions(FunctionConflictFilterInterface.ChangedFeatures changedFeatures, FeatureId featureId,
                                            boolean applyValue) {
        for (FunctionInterface function : functions) {
            // Visits functions that changed, plus the triggering feature even if the filter did
            // not list it.
            if ((changedFeatures.allChanged.contains(function.getFeatureId())
                    || featureId == function.getFeatureId())) {
                FunctionInterface newFunction = function;
                // A treasure box feature is redrawn through its linked function. If that function
                // is missing, the feature is skipped.
                if (FeatureUiConfig.isTreasureBoxFeature(function.getFeatureId())) {
                    newFunction = findFunction(functions,
                            FeatureUiConfig.getLinkedFeature(function.getFeatureId()));
                }
                if (newFunction == null) {
                    Log.debug(TAG, "the function do not have same function in TreasureBox");
                    continue;
                }
                Log.debug(TAG, "notifyDataChanged  func = " + function.getFeatureId() + " sameFunction = " + newFunction.getFeatureId());
                // The triggering feature uses the caller's applyValue; every other function
                // decides through shouldApplyFunction with no trigger.
                updateFunctionUi(newFunction, featureId == newFunction.getFeatureId()
                        ? applyValue
                        : shouldApplyFunction(newFunction, changedFeatures.valueChanged,
                        changedFeatures.disableChangedValues, null));
            }
        }
    }

    /**
     * Linear search that returns the first function with an equal id, or null.
     */
    private static FunctionInterface findFunction(List<FunctionInterface> functions, FeatureId featureId) {
        for (FunctionInterface function : functions) {
            if (function.getFeatureId().equals(featureId)) {
                return function;
            }
        }
        return null;
    }

    /**
     * Returns a copy of the hidden mode names.
     *
     * @return the hidden mode names
     */
    public final ArrayList<String> getHiddenModeNames() {
        // Returns a new list, so callers can change it without affecting the stored names.
        ArrayList<String> names = new ArrayList<String>(10);
        names.addAll(hiddenModeNames);
        return names;
    }

    public final FeatureRendererManager getElementRenderer() {
        return this.elementRenderer;
    }

    public final synchronized UiElementInterface getUiElement(FunctionInterface function) {
        return UiFunctionUtil.getStartupElements(this.context, function);
    }

    /**
     * Returns the function of the given feature, or null when the current functions hold none.
     *
     * @param featureId the feature
     * @return the function of the feature, or null
     */
    public final FunctionInterface getFeature(FeatureId featureId) {
        return UiFunctionUtil.findFunctionById(this.functions, featureId);
    }

    /**
     * Reads the function's own supported set, unlike getFeatureSupports, which reads the conflict
     * filter's set. Returns null for an unknown feature or a function without a set.
     */
    public final List<String> getSupportedValues(FeatureId featureId) {
        FunctionInterface function = UiFunctionUtil.findFunctionById(this.functions, featureId);
        if (function != null) {
            ValueSetInterface valueSet = function.getSupportedValueSet();
            return valueSet != null ? valueSet.getValues() : null;
        }
        return null;
    }

    public ThumbnailController2 getThumbnailController() {
        return this.thumbnailController;
    }

    public final synchronized UiElementInterface getConflictUiElement(FunctionInterface function,
            ConflictParamInterface conflictParam) {
        return UiFunctionUtil.getUiElements(this.context, function, conflictParam);
    }

    @NonNull
    public UiLayoutManager getUiLayoutManager() {
        // Double-checked creation. Creating the layout manager also creates the move manager under
        // the same reentrant lock.
        if (this.uiLayoutManager == null) {
            synchronized (INSTANCE_LOCK) {
                if (this.uiLayoutManager == null) {
                    this.uiLayoutManager = new UiLayoutManager(this.context, bus, this.platformService,
                            (MoveManager) this.getMoveManager());
                    Log.debug(TAG, "getUiLayoutManager create instance {}",
                            this.uiLayoutManager);
                }
            }
        }
        return this.uiLayoutManager;
    }

    public FeatureConflictFilter getFeatureManager() {
        return this.featureManager;
    }

    /**
     * Hide the group area.
     */
    public final void hideToggleHolder() {
        if (toggleGroupLayout != null) {
            toggleGroupLayout.hideToggleHolderView();
        }
    }

    /**
     * Init the view.
     *
     * @param pageSwitcher
     *            the page switcher
     * @param mainView
     *            the main view
     * @param pluginManagerInterface
     *            the plugin manager
     * @param shutterButton
     *            the shutter button
     * @param cameraController
     *            the camera controller
     */
    public final void initMainView(PageSwitcher pageSwitcher, ViewGroup mainView, @NonNull PluginManagerInterface pluginManagerInterface, @NonNull ShutterButton shutterButton, @NonNull CameraController cameraController) {
        this.mainView = mainView;
        Log.info(TAG, "init mainView = {}", mainView);
        // Each registration is queued to the main thread through addUiTypeCallback, in the order
        // written here.
        this.addUiTypeCallback(new RootViewUiTypeCallback(mainView));
        this.addUiTypeCallback(this.getUiLayoutManager());
        this.addUiTypeCallback(this.getUiLayoutExternalController());
        this.functionalStartupManager = pluginManagerInterface.getFunctionalStartupUiManager();
        // 增加模式切换监听
        pluginManagerInterface.addCurrentModeChangedListener(this.getUiLayoutExternalController());
        // Binds the layout host before the page and thumbnail setup. The gallery receiver must be
        // set through setGalleryReceiver beforehand for it to be passed on.
        this.getUiLayoutManager().bindLayoutHost(mainView, pageSwitcher, pluginManagerInterface, this.galleryReceiver, this);

        // Without both views, no full-screen page is added and the full-screen controller is not
        // created.
        if (mainView != null && pageSwitcher != null) {
            FullScreenPage fullScreenPage = (FullScreenPage) mainView.findViewById(R.id.page_full_screen);
            pageSwitcher.addPage(fullScreenPage);
            if (this.mainViewPage == null) {
                this.mainViewPage = (MainViewPage) this.mainView.findViewById(R.id.main_view);
            }

            this.getUiLayoutExternalController().bindPageSwitcher(pageSwitcher);
            this.fullScreenViewController = new PreviewRestartHandler(fullScreenPage,
                    (MoveManager) this.getMoveManager(), this.context);
        } else {
            Log.warn(
                    TAG,
                    "not fully initialized, mainView=" + mainView + ", pageSwitcher="
                            + pageSwitcher);
        }

        this.shutterButton = shutterButton;
        // Out-fold products use the front thumbnail controller, which also gets the gallery
        // receiver.
        if (ProductTypeUtil.isOutFoldProduct()) {
            this.thumbnailController = new FrontThumbnailController(this.context,
                    this.platformService, this, cameraController, this.bus,
                    this.galleryReceiver);
            pluginManagerInterface.addCurrentModeActiveListener(this.thumbnailController);
        } else {
            this.thumbnailController = new ThumbnailController2(this.context,
                    this.platformService, this, cameraController, this.bus);
        }
        pluginManagerInterface.addCurrentModeChangedListener(this.getUiLayoutManager());
        pluginManagerInterface.addCurrentModeActiveListener(this.thumbnailController);

        // Opened last, so threads blocked in updateUiForMode resume only after every field above
        // is set.
        uiReadyCondition.open();
    }

    /**
     * Init the core layouts.
     */
    public final void initCoreLayouts() {
        // Needs mainView from initMainView. Creates the tips view, the big text area and the huge
        // area once each, then builds the layout manager's core layout.
        Log log = Log.begin(TAG, "initCoreLayouts");
        ViewStub timeLapseTipsView = (ViewStub) mainView.findViewById(R.id.time_lapse_tips_view_stub);
        Context context = this.context;
        // A ViewStub is replaced in the hierarchy when it is inflated, so a second call no longer
        // finds it and does not inflate again.
        if (timeLapseTipsView != null) {
            this.timeLapseTipsView = (TimeLapseTipsView) timeLapseTipsView.inflate();
            UiModelManager.getInstance(context).bindModel(this.timeLapseTipsView, BaseUiModel.class);
            this.addUiTypeCallback(this.timeLapseTipsView);
            if (bus != null && this.timeLapseTipsView != null) {
                bus.register(this.timeLapseTipsView);
            }
        }
        // The big text area is created once and given the tips view, which is null if the stub was
        // not found.
        if (this.bigTextArea == null) {
            this.bigTextArea = new BigTextArea(context, this.platformService,
                    this.getUiLayoutManager(), this);
            this.bigTextArea.setTopTipsView(this.timeLapseTipsView);
            this.addUiTypeCallback(this.bigTextArea);
        }
        if (this.hugeAreaLayout == null) {
            this.hugeAreaLayout = new HugeAreaLayout(context);
            this.addUiTypeCallback(this.hugeAreaLayout);
        }
        this.getUiLayoutManager().initCoreLayout();
        Log.info(TAG,"addRoundModeThumbnailToMainViewPage");
        // The round-mode thumbnail layout needs both the thumbnail controller and the main page
        // from initMainView.
        if (thumbnailController != null && mainViewPage != null) {
            thumbnailController.addRoundModeThumbnailLayout(mainViewPage);
        }
        log.end();
    }

    /**
     * Init the other layouts.
     */
    public final void initOtherLayouts() {
        Log.info(TAG, "initOtherLayouts");
        // The flag is set first, so any bubble controller created from now on is marked
        // initialized by showBubbleText.
        this.otherLayoutsInitialized = true;
        this.getUiLayoutManager().initOtherLayout();
        if (this.bubbleTip != null) {
            this.bubbleTip.markLayoutInitialized();
        }
    }

    /**
     * Whether the preview screen is square window.
     *
     * @return true if the preview frame is square window
     */
    public final boolean isPreviewAreaVisible() {
        // Returns the preview's square-layout state, and true when the container is not a preview
        // area. Reads the field directly, so the layout manager must exist.
        Container container = this.uiLayoutManager.getContainer(Location.PREVIEW_AREA);
        if (container instanceof PreviewArea) {
            return ((PreviewArea) container).isSquareLayout();
        }
        return true;
    }

    /**
     * Main view is anti background.
     *
     * @return true, if main view is anti background
     */
    public final boolean isMainViewAntiBackground() {
        return this.mainViewPage != null ? this.mainViewPage.isAntiBackground() : false;
    }

    /**
     * Whether it is a hijacked key.
     *
     * @param event
     *            the key event
     * @return true if the key is set to be a hijacked key
     */
    public final boolean isBypassedKey(@NonNull KeyEvent event) {
        return this.bypassedKeys.contains(event.getKeyCode());
    }

    /** Gets whether the function is supported. */
    public final boolean isFeatureEnabled() {
        return this.featureEnabled;
    }

    /**
     * Notify the full screen has been closed.
     */
    public final void notifyFullScreenClosed() {
        FullScreenCallback fullScreenCallback = UiServiceImpl.this.fullScreenCallback;
        if (fullScreenCallback != null) {
            fullScreenCallback.onFullScreenClose();
        }
    }

    /**
     * Performs startup ui scheme.
     */
    public final void performStartupUi() {
        // Runs only when all four guards pass: the UI type supports it, no user guide is active, a
        // startup mode exists, and the layout supports the scheme.
        UiType uiType = this.uiType;
        if (!UiUtil.isStartupUiSupported(uiType)) {
            Log.info(TAG, "not perform startupUi scheme for uiType:{}", uiType);
            return;
        }
        FunctionalStartupUpdater functionalStartupUpdater = this.functionalStartupManager;
        if (functionalStartupUpdater != null && functionalStartupUpdater.isInUserGuide()) {
            Log.info(TAG, "not perform startupUi scheme when startup in user guide");
            return;
        }
        if (!this.getUiLayoutManager().hasStartupMode()) {
            Log.error(TAG, "performStartupUiScheme, initStartupAvailableMode fail");
            return;
        }
        if (!this.getUiLayoutManager().supportsStartupUiScheme()) {
            Log.info(TAG, "not support performing startupUi scheme, skip");
            return;
        }

        Log.info(TAG, "perform startupUi scheme");
        // Times the startup layout build and the functional startup update for the startup report.
        UiStartupReport.getInstance().init(SystemClock.elapsedRealtime());
        this.getUiLayoutManager().initStartupLayout(true);
        this.getUiLayoutManager().tryUpdateFunctionalStartupUi();
        UiStartupReport.getInstance().setReportReady(0, SystemClock.elapsedRealtime());
    }

    /**
     * Pre-initializes the main layouts once both the UI and the core are ready: the startup UI
     * first, then the core layouts, posted to the main thread so the caller does not wait.
     */
    public final void preInitAsync() {
        Log.info(TAG, "preInitAsync");
        // Startup UI runs before the core layouts within a single main-thread task.
        HandlerThreadUtil.runOnMainThread(true, () -> {
            performStartupUi();
            initCoreLayouts();
        });
    }

    /**
     * Updates the views of every location from the elements rendered so far.
     */
    public final void updateViews() {
        Log.info(TAG, "updateViews");
        HandlerThreadUtil.runOnMainThread(() -> {
            // Posts the whole renderedElements map to the layout manager and the layout controller
            // on the main thread.
            getUiLayoutManager().dispatchUiResults(null, renderedElements);
            getUiLayoutExternalController().setFeatureContainers(renderedElements);
        });
    }

    /**
     * Remove the auto button state listener.
     */
    public final void removeAutoButtonStateListener(AutoButtonStateListener listener) {
        if (toggleGroupLayout != null) {
            toggleGroupLayout.removeAutoBtnStateChangedListener(listener);
        }
    }

    public final void prepareModeSwitch(ModePluginWrap lastModePluginWrap,
            ModePluginWrap modePluginWrap) {
        Log.info(TAG, "resetBeforeModeActive");
        // Resets the filter, hides tips and bubbles as needed, and clears treasureBoxRendered, so
        // showTreasureBox renders the box again for the next mode.
        this.featureManager.resetBeforeModeActive();
        shouldHideToast(lastModePluginWrap, modePluginWrap);
        shouldHideBubble(modePluginWrap);
        treasureBoxRendered = false;
    }

    /**
     * This decides whether to hide the toast according to whether the mode is switched
     */
    private void shouldHideToast(ModePluginWrap lastModePluginWrap, ModePluginWrap modePluginWrap) {
        boolean shouldHideToast = false;
        String lastModeName = "";
        String nextModeName = "";
        // The bottom text tip is hidden on every switch; the toast is hidden only when the switch
        // calls for it.
        this.platformService.getService(TipsPlatformService.class).hideBottomTextTip();
        if (lastModePluginWrap != null && modePluginWrap != null) {
            lastModeName = lastModePluginWrap.getModePlugin().getMode().getModeName();
            nextModeName = modePluginWrap.getModePlugin().getMode().getModeName();
            boolean isFromSuperSlowMotionToSlowMotion = "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode"
                    .equals(lastModeName) && "com.huawei.camera2.mode.slowmotion.SlowMotionMode"
                    .equals(nextModeName);
            boolean isFromSlowMotionToSuperSlowMotion = "com.huawei.camera2.mode.slowmotion.SlowMotionMode"
                    .equals(lastModeName) && "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode"
                    .equals(nextModeName);
            boolean isFromProPhotoToProPhoto = "com.huawei.camera2.mode.prophoto.ProPhotoMode"
                    .equals(lastModeName) && "com.huawei.camera2.mode.prophoto.ProPhotoMode"
                    .equals(nextModeName);
            // The toast stays for a switch between the two slow-motion modes in either direction
            // and for a switch to the same mode. For example, pro photo to pro photo is kept,
            // while video to photo hides it.
            boolean isSameMode = lastModeName != null && lastModeName.equals(nextModeName);
            shouldHideToast = !isFromSlowMotionToSuperSlowMotion && !isFromSuperSlowMotionToSlowMotion && !isFromProPhotoToProPhoto && !isSameMode;
        } else {
            // If either wrap is null, the toast is hidden.
            shouldHideToast = true;
        }
        if (shouldHideToast) {
            this.platformService.getService(TipsPlatformService.class).hideToast();
        }
    }

    /**
     * This decides whether to hide the bubble according to the next mode
     *
     * @param nextModePluginWrap the next mode wrap
     */
    private void shouldHideBubble(ModePluginWrap nextModePluginWrap) {
        // Before the bubble decision, every feature value listener and conflict change listener is
        // dropped. Each mode therefore starts with none registered.
        synchronized (LISTENER_LOCK) {
            this.featureValueListeners.clear();
        }
        this.featureManager.clearConflictChangeListeners();
        if (this.bubbleTip != null) {
            boolean shouldHideBubble = true;
            boolean shouldHideDistributedBubble = false;
            boolean shouldHideBeautyBubble = false;
            boolean shouldHideFrontCameraBubble = false;
            // A null next mode hides the bubble.
            if (nextModePluginWrap == null) {
                Log.info(TAG, "nextModePluginWrap is null");
            } else {
                String modeName1 = nextModePluginWrap.getModePlugin().getMode().getModeName();
                boolean isSelectCameraAnchor =
                        "anchor_select_a_camera".equals(this.bubbleTip.getCurrentAnchorName());
                boolean isOriginalToDistributedMode = "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode".equals(modeName1)
                        || "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equals(modeName1);
                // The bubble is kept for the camera-selection anchor when entering a distributed
                // mode, for the collaborate-face anchor when entering smart beauty, and for the
                // front-camera anchor whatever the next mode is.
                if (isSelectCameraAnchor && isOriginalToDistributedMode) {
                    shouldHideDistributedBubble = true;
                } else if ("anchor_collaborate_face".equals(this.bubbleTip.getCurrentAnchorName())
                    && "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(modeName1)) {
                    shouldHideBeautyBubble = true;
                } else if ("anchor_front_camera_tip".equals(this.bubbleTip.getCurrentAnchorName())) {
                    shouldHideFrontCameraBubble = true;
                }
                shouldHideBubble = !(shouldHideDistributedBubble
                    || shouldHideBeautyBubble || shouldHideFrontCameraBubble);
            }
            if (shouldHideBubble) {
                this.bubbleTip.updateBubbleLayout();
            }
        }
    }

    @Override
    public void addConflictProvider(ConflictProvider provider) {
        this.featureManager.addConflictProvider(provider);
    }

    @Override
    public void addFullScreenCallback(FullScreenCallback callback) {
        // Stored for notifyFullScreenClosed, and also passed to the full-screen controller when it
        // exists.
        this.fullScreenCallback = callback;
        if (this.fullScreenViewController != null) {
            this.fullScreenViewController.setFullScreenCallback(callback);
        }
    }

    @Override
    public void addFunction(FeatureId featureId) {
        // Queued for applyUserUpdates; duplicate ids are not filtered out.
        this.pendingFeatures.add(featureId);
    }


    @Override
    public void addOnActivityDestroyListener(ActivityCallbackInterface.OnActivityDestroyListener listener) {
        this.activityCallbacks.addOnActivityDestroyListener(listener);
    }

    @Override
    public void addOnActivityPauseListener(ActivityCallbackInterface.OnActivityPauseListener listener) {
        this.activityCallbacks.addOnActivityPauseListener(listener);
    }

    @Override
    public void addOnActivityResultListener(ActivityCallbackInterface.OnActivityResultListener listener) {
        this.activityCallbacks.addOnActivityResultListener(listener);
    }

    @Override
    public void addOnActivityResumeListener(ActivityCallbackInterface.OnActivityResumeListener listener) {
        this.activityCallbacks.addOnActivityResumeListener(listener);
    }

    @Override
    public void addOnBackPressListener(ActivityCallbackInterface.OnBackPressedListener listener) {
        this.activityCallbacks.addOnBackPressListener(listener);
    }

    @Override
    public void addOnCenterTipShownListener(OnCenterTipShownListener listener) {
        // Requires initCoreLayouts to have created the big text area.
        this.bigTextArea.addOnCenterTipShownListener(listener);
    }

    @Override
    public void addOnKeyEventListener(ActivityCallbackInterface.OnKeyEventListener listener) {
        this.activityCallbacks.addOnKeyEventListener(listener);
    }

    @Override
    public void addOnWindowFocusChangedListener(ActivityCallbackInterface.OnWindowFocusChangedListener listener) {
        this.activityCallbacks.addOnWindowFocusChangedListener(listener);
    }

    @Override
    public void addUiTypeCallback(OnUiTypeChangedCallback callback) {
        if (null == callback) {
            return;
        }
        // Null is ignored. Registration goes through a main-thread dispatch, so when called from
        // another thread it may take effect after this method returns.
        HandlerThreadUtil.runOnMainThread(new CallbackDispatchRunnable(6, this, callback));
    }

    @Override
    public void addViewIn(View view, Location location) {
        Log.info(TAG, "addViewIn {} location = {}", view, location);
        this.getUiLayoutManager().addViewToLocation(view, location);
    }

    /**
     * Posts a delayed update of the center tip area.
     *
     * @param burstNum
     *            value passed to the update
     */
    public final void updateCenterTipDelayed(int burstNum) {
        if (bigTextArea == null) {
            return;
        }
        // Posts a main-thread update 220 ms later. Nothing is posted before the big text area
        // exists.
        HandlerThreadUtil.runOnMainThread(true, new IndexedRunnable(burstNum, 1, this), 220L);
    }

    @Override
    public void cleanFunctions() {
        // Clears only the pending list; functions keep their values.
        this.pendingFeatures.clear();
    }

    @Override
    public ModeConfiguration.ShutterButtonAnimatable createAnimateDrawable(DrawableModeType type) {
        return DrawableManager.createAnimateDrawable(this.context, type);
    }

    @Override
    public void dealMirrorThumbnail() {
        if (this.thumbnailController != null) {
            this.thumbnailController.removeMirrorThumbnail();
        }
    }

    @Override
    public void detachFeature() {
        // Detaches every non-null function of the current mode.
        for (FunctionInterface function : this.functions) {
            if (function != null) {
                Log.info(TAG, "detachFeature featureId =" + function.getFeatureId());
                function.detach(true);
            }
        }
    }

    public final void setFooterBar(FooterBar footerBar) {
        Log.info(TAG, "setFooterBar {}", footerBar);

        if (this.thumbnailController != null) {
            // Thumbnail views are set up only when initMainView has already created the
            // controller.
            this.thumbnailController.initThumbnailViews(footerBar);
        }
    }

    @Override
    public void enterImmersionMode(@NonNull ImmersionMode immersionMode) {
        Log.debug(TAG, "enterImmersionMode " + immersionMode.name());
        Message message = Message.obtain();
        message.what = 0;
        message.obj = immersionMode;
        mainHandler.sendMessage(message);
        // The flag changes immediately, before the handler processes message 0.
        this.immersionMode = true;
    }

    @Override
    public void exitImmersionMode(@NonNull ImmersionMode immersionMode) {
        Log.debug(TAG, "exitImmersionMode " + immersionMode.name());
        Message message = Message.obtain();
        message.what = 1;
        message.obj = immersionMode;
        mainHandler.sendMessage(message);
        // The flag is cleared immediately, before the handler processes message 1.
        this.immersionMode = false;
    }

    @Override
    public void exitImmersionModeDelay(UiServiceInterface.ImmersionMode immersionMode, long millis) {
        Log.debug(TAG, "exitImmersionMode " + immersionMode.name());
        Message message = Message.obtain();
        message.what = 1;
        message.obj = immersionMode;
        // Unlike exitImmersionMode, the delayed exit leaves the immersionMode flag unchanged.
        mainHandler.sendMessageDelayed(message, millis);
    }

    public void setCurrentMode(ModeEnvironment modeEnvironment) {
        this.currentMode = modeEnvironment;
    }

    public void setGalleryReceiver(GalleryInOutReceiver galleryReceiver) {
        this.galleryReceiver = galleryReceiver;
    }

    @Override
    public ConflictParamInterface getConflictParams(FeatureId featureId, OnConflictParamChangedListener listener) {
        FeatureConflictFilter conflictFilterManager = this.featureManager;
        // The listener is registered before the current param is returned, so a change after this
        // call is not missed.
        conflictFilterManager.setConflictChangeListener(featureId, listener);
        return conflictFilterManager.getConflictParam(featureId);
    }

    @Override
    public DialogWrapper getDialogWrapper() {
        if (this.dialogWrapper == null) {
            synchronized (INSTANCE_LOCK) {
                if (this.dialogWrapper == null) {
                    // The wrapper is enabled before it is published in the volatile field, so
                    // other threads only ever see it already enabled.
                    DialogRotateWrapper wrapper = new DialogRotateWrapper(this.context, this.platformService);
                    wrapper.enable();
                    this.dialogWrapper = wrapper;
                    Log.debug(TAG, "getDialogWrapper create instance {}",
                            this.dialogWrapper);
                }
            }
        }
        return this.dialogWrapper;
    }

    @Override
    public List<String> getFeatureSupports(FeatureId featureId) {
        // Reads the conflict filter's current value set, which may be narrower than the function's
        // own supported set.
        ValueSetInterface valueSet = this.featureManager.getValueSet(featureId);
        return valueSet != null ? valueSet.getValues() : null;
    }

    @Override
    public String getFeatureValue(FeatureId featureId, OnFeatureValueChangedListener listener) {
        return getFeatureValue(featureId, listener, false);
    }

    @Override
    public String getFeatureValue(FeatureId featureId, OnFeatureValueChangedListener listener, boolean isGetStartupFeatureValue) {
        String value = null;
        if (isGetStartupFeatureValue) {
            // For startup values, an empty string is returned when no startup manager exists yet,
            // and the listener is ignored.
            value = this.functionalStartupManager != null
                    ? this.functionalStartupManager.getStartupFeatureValue(featureId) : "";
        } else {
            value = this.featureManager.getValue(featureId);
            if (null != listener) {
                // A new listener first receives the current value synchronously, if there is one,
                // and is then registered once per feature. Registering the same listener again is
                // ignored.
                if (null != value) {
                    listener.onValueChanged(value, false);
                }
                synchronized (LISTENER_LOCK) {
                    List<OnFeatureValueChangedListener> listeners = this.featureValueListeners.computeIfAbsent(featureId, key -> new ArrayList<OnFeatureValueChangedListener>());
                    if (!listeners.contains(listener)) {
                        listeners.add(listener);
                    }
                }
            }
        }
        return value;
    }

    @Override
    public ViewGroup getMoveCaptureButton() {
        return this.moveCaptureButton;
    }

    @Override
    public MoveManagerInterface getMoveManager() {
        if (this.moveManager == null) {
            synchronized (INSTANCE_LOCK) {
                if (this.moveManager == null) {
                    this.moveManager = new MoveManager();
                    Log.debug(TAG, "getMoveManager create instance {}",
                            this.moveManager);
                }
            }
        }
        return this.moveManager;
    }

    @Override
    public RecorderTimerInterface getRecorderTimer() {
        // Created only when the context is an Activity; otherwise this returns null.
        if ((this.recorderTimer == null) && (this.context instanceof Activity)) {
            this.recorderTimer = new RecordTimerController((Activity) this.context, this);
            this.addUiTypeCallback(this.recorderTimer);
        }
        return this.recorderTimer;
    }

    @Override
    public View getShutterButton() {
        return this.shutterButton;
    }

    @Override
    public UiType getUiType() {
        return this.uiType;
    }

    /**
     * set whether the portrait aperture effect screen is displaying.
     */
    public void setPortraitEffectOnShown(boolean flags) {
        Log.debug(TAG, "set IsPortraitEffectOnShown: " + flags);
        portraitEffectOnShown = flags;
    }

    @Override
    public void hideBubbleText() {
        if (bubbleTip != null) {
            bubbleTip.updateBubbleLayout();
        }
    }

    @Override
    public void hideCenterTip() {
        Log.debug(TAG, "hideCenterTip");
        // Uses the same 50 ms fade-out as the default center tip.
        hideCenterTip(50L);
    }

    @Override
    public void hideCenterTip(long animatorDuration) {
        Log.debug(TAG, "hideCenterTip fadeOutDuration: " + animatorDuration);
        HandlerThreadUtil.runOnMainThread(() -> {
            if (null != bigTextArea) {
                bigTextArea.hide(true, animatorDuration);
                Log.debug(TAG, "hideCenterTip ");
            }
        });
    }

    @Override
    public void hideContainer(Location location, String callFrom) {
        Log.info(TAG, "hideContainer location = {}, fromType = {}", location,
                callFrom);
        // Alpha 0.0 hides the container; showContainer uses 1.0.
        this.getUiLayoutManager().setContainerAlphaOrVisibility(0.0F, location, callFrom);
    }

    /**
     * Hide the effect bar.
     */
    @Override
    public void hideEffectScrollBar() {
        // Hiding runs on the main thread, and only when the effect bar is a camera container.
        Container container = this.getUiLayoutManager().getContainer(Location.EFFECT_BAR);
        if (container instanceof CameraContainer) {
            CameraContainer cameraContainer = (CameraContainer) container;
            HandlerThreadUtil.runOnMainThread(new ShowRunnable(cameraContainer, 1));
        }
    }

    @Override
    public void hideFullScreenView() {
        Log.info(TAG, "hideFullScreenView");
        this.fullScreenViewController.hideFullScreenView();
    }

    @Override
    public void hideHugeArea() {
        Log.debug(TAG, "hideHugeArea");
        HandlerThreadUtil.runOnMainThread(new SwitchRunnable(this, 24));
    }

    @Override
    public void hideModeIndicatorBar() {
        // Hides the bar by making its view transparent, so it keeps its layout space. The
        // container must exist.
        this.getUiLayoutManager().getContainer(Location.INTELLIGENCE_AREA).getView().setAlpha(0);
    }

    @Override
    public void hideSettingMenu() {
        Log.info(TAG, "hideSettingMenu");
        Container settingMenuContainer = this.getUiLayoutManager().getContainer(
                Location.SETTING_MENU);
        // Only a setting menu container can hide the menu; otherwise the call is only logged.
        if (settingMenuContainer instanceof SettingMenuContainer) {
            ((SettingMenuContainer) settingMenuContainer).hideSettingMenu();
        } else {
            Log.debug(TAG, "hideSettingMenu is null");
        }
    }

    @Override
    public void hideThumbnailView() {
        if (this.thumbnailController != null) {
            this.thumbnailController.hideThumbnailView();
        }
    }

    /**
     * Set whether the function is supported.
     */
    public void setFeatureEnabled(boolean isEnabled) {
        this.featureEnabled = isEnabled;
    }

    @Override
    public boolean isDoubleTapInSecondScreen() {
        return this.doubleTapInSecondScreen;
    }

    @Override
    public boolean isFullScreenPageShowing() {
        return this.fullScreenViewController != null
                && this.fullScreenViewController.isFullScreenPageShowing();
    }

    @Override
    public boolean isFullScreenViewNeedRetain() {
        return this.fullScreenViewController.isFullScreenViewNeedRetain();
    }

    @Override
    public boolean isNeedDisableFlash() {
        return null != fullScreenViewController && fullScreenViewController.isNeedDisableFlash();
    }

    /**
     * Whether the current page is immersive mode.
     *
     * @return true, if into immersive mode
     */
    @Override
    public boolean isShowImmersionMode() {
        return this.immersionMode;
    }

    public void setHiddenModeNames(List<String> modeNames) {
        this.hiddenModeNames.clear();
        this.hiddenModeNames.addAll(modeNames);
    }

    /**
     * Pass the capture data and its thumbnail.
     */
    public final void updateCaptureThumbnail(CaptureData captureData, Bitmap thumbnail) {
        if (thumbnailController != null) {
            thumbnailController.setCaptureData(captureData, thumbnail);
        }
    }

    /**
     * Show the group area.
     */
    public final void showToggleHolder() {
        if (toggleGroupLayout != null) {
            toggleGroupLayout.showToggleHolderView();
        }
    }

    public final void updateAutoButtonState(boolean supportsOptimize) {
        if (toggleGroupLayout != null) {
            toggleGroupLayout.updateAutoButtonState(supportsOptimize);
        }
    }

    @Override
    public void notifyDataChanged(FeatureId featureId, boolean applyValue) {
        Log.info(TAG, "notifyDataChanged " + featureId + ", applyValue: " + applyValue);
        ModeEnvironment modeEnv = currentMode;
        synchronized (LISTENER_LOCK) {
            // The filter recomputes the feature for the current mode. A null result means nothing
            // changed, and nothing is redrawn.
            FunctionConflictFilterInterface.ChangedFeatures changedFeatures = this.featureManager.updateFeature(
                    featureId, modeEnv);
            if (changedFeatures == null) {
                return;
            }
            Log.info(TAG, "notifyDataChanged changedFeatures = {}", changedFeatures);
            notifyDataChangedFunctions(changedFeatures, featureId, applyValue);
        }
    }

    public final void updateOldEffectBarUiElements(ArrayList<UiElement> uiElements) {
        // Wraps legacy effect bar elements by rank: 43 becomes the volume MF bar, 42 the
        // horizontal zoom bar, 26 the make-up menu and 27 the artist menu. The last two also carry
        // the child view as secondary view. Any other rank is skipped.
        HashMap<FeatureId, RendererItemInfo> rendererHashMap = new HashMap<FeatureId, RendererItemInfo>(
                30);
        for (UiElement uiElement : uiElements) {
            RendererItemInfo rendererItemInfo;
            FeatureId featureId;
            if (uiElement.getRank() == 43) {
                rendererItemInfo = new RendererItemInfo();
                rendererItemInfo.setPrimaryView(uiElement.getView());
                featureId = FeatureId.VOLUME_MF_BAR;
            } else if (uiElement.getRank() == 42) {
                rendererItemInfo = new RendererItemInfo();
                rendererItemInfo.setPrimaryView(uiElement.getView());
                featureId = FeatureId.HORIZONTAL_ZOOM_BAR;
            } else if (uiElement.getRank() == 26) {
                rendererItemInfo = new RendererItemInfo();
                rendererItemInfo.setPrimaryView(uiElement.getView());
                rendererItemInfo.setSecondaryView(uiElement.getChildView());
                featureId = FeatureId.MAKE_UP_MENU;
            } else if (uiElement.getRank() == 27) {
                rendererItemInfo = new RendererItemInfo();
                rendererItemInfo.setPrimaryView(uiElement.getView());
                rendererItemInfo.setSecondaryView(uiElement.getChildView());
                featureId = FeatureId.ARTIST_MENU;
            } else {
                Log.pass();
                continue;
            }
            rendererItemInfo.setFeatureId(featureId);
            rendererHashMap.put(featureId, rendererItemInfo);
        }
        // Dispatches to the effect bar only when at least one element was wrapped.
        if (!rendererHashMap.isEmpty()) {
            Log.debug(TAG, "updateOldEffectBarUiElement {}", rendererHashMap.keySet());
            renderedElements.putAll(rendererHashMap);
            this.getUiLayoutManager().dispatchUiResults(Location.EFFECT_BAR, renderedElements);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.activityCallbacks.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        return this.activityCallbacks.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (bus != null && timeLapseTipsView != null) {
            bus.unregister(timeLapseTipsView);
        }
        this.activityCallbacks.onDestroy();
        if (this.dialogWrapper != null) {
            this.dialogWrapper.onDestroy();
        }
        if (this.elementRenderer != null) {
            this.elementRenderer.destroy();
        }
        if (this.bubbleTip != null) {
            this.bubbleTip.unregisterBus();
        }
        if (this.resourceReleaser != null) {
            this.resourceReleaser.clear();
        }
        if (this.thumbnailController != null) {
            this.thumbnailController.onDestroyThumbnail();
        }
    }

    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        // Key events are consumed without dispatch while the full-screen page blocks touch or the
        // setting menu is showing.
        if (this.fullScreenViewController.isBlockingTouch()) {
            Log.debug(TAG, "when full screen page show, do not dispatch key event");
            return true;
        }
        if (this.getUiLayoutExternalController().isSettingMenuShowing()) {
            return true;
        }
        return this.activityCallbacks.onKeyEvent(keyEvent);
    }

    @Override
    public void onPause() {
        Log log = Log.begin(TAG, "UiService.onPause");
        // Pending enter and exit messages are removed first, so a queued or delayed message cannot
        // change immersion mode after the pause. The current mode is then exited at once.
        if (mainHandler.getCurrentMode() != null) {
            // Remove all pending messages before leaving immersion mode
            mainHandler.removeCallbacksAndMessages(null);
            exitImmersionMode(mainHandler.getCurrentMode());
        }
        this.activityCallbacks.onPause();
        if (thumbnailController != null) {
            thumbnailController.onPause();
        }
        if (this.dialogWrapper != null) {
            this.dialogWrapper.onPause();
        }
        if (this.bubbleTip != null) {
            this.bubbleTip.updateBubbleLayout();
        }
        // The layout controller pauses last, after the thumbnails, dialogs and bubbles.
        this.getUiLayoutExternalController().onPause();
        log.end();
    }

    @Override
    public void onRestart() {
        if (this.thumbnailController != null) {
            this.thumbnailController.refreshThumbnail();
        }
    }

    @Override
    public void onResume() {
        // The layout controller resumes before the activity callbacks and the thumbnails.
        this.getUiLayoutExternalController().onResume();
        this.activityCallbacks.onResume();
        if (this.thumbnailController != null) {
            // In display mode 3, the thumbnail controller is stopped and restarted instead of
            // resumed.
            if (AppUtil.getDisplayMode() == 3) {
                this.thumbnailController.onStop();
                this.thumbnailController.onStart();
            } else {
                this.thumbnailController.onResume();
            }
            this.thumbnailController.resetCaptureState();
        }
    }

    @Override
    public void onScreenDisplayModeChange(int recentDisplayMode) {
        Log log = Log.begin(TAG, "onScreenDisplayModeChange: " + "currentDisplay : " + currentDisplayMode);

        Log.info(TAG, "onScreenDisplayModeChange: " + "displayMode : " + recentDisplayMode);
        if (null == this.thumbnailController) {
            return;
        }
        int navBarVisibility = 0;
        // Display mode 3 starts the thumbnails and sets visibility 4. Any other mode pauses them
        // and sets 4 only when the gesture status is 1, and 0 otherwise.
        if (3 == recentDisplayMode) {
            this.thumbnailController.onStart();
            navBarVisibility = 4;
        } else {
            this.thumbnailController.onPause();
            if (AppUtil.getGestureStatus() == 1) {
                navBarVisibility = 4;
            }
        }
        if (bus != null) {
            bus.post(new GlobalChangeEvent.NavigationBarVisibilityChanged(navBarVisibility, false));
        }
        // Stored before the burst and tip-area handling, so later reads of currentDisplayMode see
        // the new mode.
        currentDisplayMode = recentDisplayMode;
        this.getUiLayoutManager().handleBurstModeExit(recentDisplayMode, this.renderedElements);
        // Reads the field directly; the getter call just above has already created it.
        Container container = this.uiLayoutManager.getContainer(Location.TIP_AREA);
        if (container instanceof TipScreenArea) {
            ((TipScreenArea) container).onScreenStateChanged(recentDisplayMode);
        }
        log.end();
    }

    @Override
    public void onStop() {
        if (null != this.thumbnailController) {
            this.thumbnailController.resetGalleryState();
        }
    }

    @Override
    public void onTemperatureChanged(int temperature) {
        if (bus != null) {
            GlobalChangeEvent.TemperatureChangedEvent event = new GlobalChangeEvent.TemperatureChangedEvent(
                    temperature);
            this.bus.post(event);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.activityCallbacks.onWindowFocusChanged(hasFocus);
    }

    /**
     * update ui list to show for new mode.
     *
     * @param functions
     *            functions to show.
     * @param modePlugin
     *            mode plugin.
     */
    public void updateUiForMode(
            @NonNull List<FunctionInterface> functions,
            @NonNull ModePlugin modePlugin) {
        // Blocks until initMainView has opened uiReadyCondition. It then replaces the function
        // list and rebuilds renderedElements from nothing before a single dispatch at the end.
        Log log = Log.begin(TAG, "updateUi for:" + modePlugin.getConfiguration().getModeConfiguration().getName());
        uiReadyCondition.block();
        this.functions = functions;

        if (this.bigTextArea != null) {
            this.bigTextArea.setModeName(modePlugin.getMode().getModeName());
        }

        ModeConfiguration modeConfiguration = modePlugin.getConfiguration().getModeConfiguration();
        this.getUiLayoutManager().setCurrentModeName(modeConfiguration.getName(),
                modeConfiguration.getModeType());

        FeatureConflictFilter conflictFilter = this.featureManager;
        // Existing listeners hear every function's current value before rendering starts.
        for (FunctionInterface function : functions) {
            this.notifyFeatureValueChanged(function.getFeatureId(),
                    conflictFilter.getValue(function.getFeatureId()), false);
        }

        HandlerThreadUtil.runOnMainThread(new StepById(this, 24));
        this.getUiLayoutExternalController().bindMode(modePlugin.getMode(), this.currentMode.isFrontCamera());

        // Cleared before anything new is stored, so elements of the previous mode do not survive
        // into the dispatch.
        this.renderedElements.clear();
        ConcurrentHashMap<FeatureId, RendererItemInfo> renderedUiElements = this.renderedElements;

        String staticModeGroupName = modeConfiguration.getStaticModeGroupName();

        HashMap<FeatureId, RendererItemInfo> renderedMap = new HashMap<FeatureId, RendererItemInfo>(
                30);
        // For mode groups the material cache supports, the material controller's scroll bar toggle
        // and tab view are added as the AI video bar when both exist. No renderer is involved.
        if (MaterialItemCache.SUPPORTED_MODE_GROUPS.contains(staticModeGroupName)) {
            MivoViaMaterialController mivoViaMaterialController =
                    ActivityUtil.getCameraEnvironment(this.context).get(MivoViaMaterialController.class);
            if (mivoViaMaterialController != null) {
                ScrollBarToggle scrollBarToggle = mivoViaMaterialController.getScrollBarToggle();
                MivoViaMaterialTabView mivoViaMaterialTabView = mivoViaMaterialController.getTitleTabViews2();
                if (scrollBarToggle != null && mivoViaMaterialTabView != null) {
                    Log.debug(TAG, "renderArFunctions {}", FeatureId.AI_VIDEO_BAR);
                    RendererItemInfo item = new RendererItemInfo();
                    item.setPrimaryView(scrollBarToggle);
                    item.setSecondaryView(mivoViaMaterialTabView);
                    item.setFeatureId(FeatureId.AI_VIDEO_BAR);
                    renderedMap.put(FeatureId.AI_VIDEO_BAR, item);
                }
            }
        }
        // AR mode groups get the AR engine's bar (its toggle and material tabs) the same way.
        if (ArEngine.isArMode(staticModeGroupName) && !ArUtil.isHwCosplayInStoryMode(this.context)) {
            ArEngine arEngine = ActivityUtil.getCameraEnvironment(this.context).get(ArEngine.class);
            if (arEngine != null && arEngine.getScrollBarToggle() != null && arEngine.getTabView() != null) {
                Log.debug(TAG, "renderArFunctions {}", FeatureId.AR_BAR);
                RendererItemInfo item = new RendererItemInfo();
                item.setPrimaryView(arEngine.getScrollBarToggle());
                item.setSecondaryView(arEngine.getTabView());
                item.setFeatureId(FeatureId.AR_BAR);
                renderedMap.put(FeatureId.AR_BAR, item);
            }
        }
        renderedUiElements.putAll(renderedMap);

        // Setting menu functions are left out here and rendered only when the menu is open. On
        // normal phones, treasure box functions are also left out.
        List<FunctionInterface> menuFuncs =
                CollectionUtil.subtraction(functions,
                        UiFunctionUtil.getFunctionsByLocation(functions, Location.SETTING_MENU));
        if (ProductTypeUtil.isNormalPhoneProduct()) {
            Log.info(TAG, "subtraction TreasureBox Function");
            menuFuncs = CollectionUtil.subtraction(menuFuncs, UiFunctionUtil.getFunctionsByLocation(
                    functions, Location.TREASURE_BOX_AREA));
            treasureBoxRendered = false;
        }
        this.renderedElements.putAll(this.renderFunctions(menuFuncs, this.currentMode, conflictFilter, elementRenderer));

        // Resolution and fps boxes are rendered from the full function list, not from the filtered
        // one.
        renderResolutionAndFpsBoxes(functions);
        Container settingContainer = this.getUiLayoutManager().getContainer(Location.SETTING_MENU);
        // A menu that is already visible is filled at once, and the flag stops showSettingMenu
        // from rendering it again.
        if (settingContainer instanceof SettingMenuContainer && settingContainer.getView().isShown()) {
            // 设置界面已经展开了，params构建dispatchUiResults
            ArrayList<FunctionInterface> currentModeFunctions =
                    UiFunctionUtil.getFunctionsByLocation(functions, Location.SETTING_MENU);
            this.renderedElements.putAll(renderFunctions(
                    currentModeFunctions, currentMode, conflictFilter, elementRenderer));
            settingMenuShown = true;
        } else {
            settingMenuShown = false;
        }

        if (!ProductTypeUtil.isNormalPhoneProduct()) {
            Log.debug(TAG, "the land and pad not need");
        } else {
            Log.info(TAG, "render TreasureBox function");
            Container container = this.getUiLayoutManager().getContainer(Location.TREASURE_BOX_AREA);
            // On normal phones, an open or opening treasure box is filled now. The boxes are
            // rendered again after treasureBoxRendered is set, so that the child boxes also get
            // their own items.
            if (container instanceof TreasureBoxArea
                    && TreasureBoxUtil.isBoxPanelOpenedOrOpening(context)) {
                Log.info(TAG, "Treasure box is open");
                List<FunctionInterface> menuTreaFuncs =
                        TreasureBoxUtil.getTreasureBoxWithOutResAndFps(functions);
                this.renderedElements.putAll(renderFunctions(menuTreaFuncs, currentMode,
                        conflictFilter, elementRenderer));
                treasureBoxRendered = true;

                renderResolutionAndFpsBoxes(functions);
            } else {
                treasureBoxRendered = false;
            }
        }

        // A single dispatch of the full map to the layout manager and the controller ends the
        // rebuild.
        getUiLayoutManager().dispatchUiResults(null, renderedElements);
        this.getUiLayoutExternalController().setFeatureContainers(this.renderedElements);
        log.end();
    }

    /**
     * update ui type and notify callback.
     *
     * @param newType
     *            new ui type
     */
    public void updateUiType(UiType newType) {
        UiType oldUiType = this.uiType;
        // Callbacks are notified only when the type really changes, each with changed set to true.
        if (oldUiType != newType) {
            this.uiType = newType;
            Log.info(TAG, "updateUiType " + this.uiType);
            for (OnUiTypeChangedCallback callback : this.uiTypeCallbacks) {
                callback.onUiType(this.uiType, true);
            }
        }

        UiType newUiType = this.uiType;
        // On in-fold products with a landscape front camera, every call with a known old type
        // cancels the previous half-fold animation and starts a new transition, even when the type
        // is unchanged.
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            if (oldUiType != null) {
                Log.info(TAG, "playHalfFoldAnim old " + oldUiType + ", new " + newUiType);
                //停止上次动画
                synchronized (ANIM_LOCK) {
                    if (halfFoldAnimator != null) {
                        halfFoldAnimator.cancelAnim();
                    }
                    this.halfFoldAnimator = new HalfFoldAnimController();
                    this.halfFoldAnimator.onTransition(oldUiType, newUiType, resourceReleaser);
                }
            } else {
                Log.warn(TAG, "oldUiType is null.");
            }
        } else {
            Log.warn(TAG, "the product is not Alta,do not play half fold anim.");
        }
        // The tip area gets the current mode and is told about the type on phone or multi-window
        // types, or on the first call.
        Container container = getUiLayoutManager().getContainer(Location.TIP_AREA);
        if (container instanceof TipScreenArea) {
            TipScreenArea tipScreenArea = (TipScreenArea) container;
            tipScreenArea.setFunctionEnvironment(currentMode);
            if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW
                    || oldUiType == null) {
                tipScreenArea.onUiType(newType, true);
            }
        }
    }

    @Override
    public void readBurstNum(final int burstShotCount) {
        Log.debug(TAG, "readBurstNum : " + burstShotCount);
        // The burst number is passed to the big text area on the main thread, and only once that
        // area exists.
        HandlerThreadUtil.runOnMainThread(() -> {
            if (bigTextArea != null) {
                bigTextArea.readBurstNum(burstShotCount);
            }
        });
    }

    @Override
    public void refreshFullScreenView() {
        this.fullScreenViewController.refreshFullScreenView();
    }

    @Override
    public void removeConflictProvider(ConflictProvider provider) {
        this.featureManager.removeConflictProvider(provider);
    }

    @Override
    public void removeFullScreenCallback() {
        // Clears both the stored callback and the controller's copy.
        this.fullScreenCallback = null;
        if (this.fullScreenViewController != null) {
            this.fullScreenViewController.setFullScreenCallback(null);
        }
    }

    @Override
    public void removeOnActivityDestroyListener(ActivityCallbackInterface.OnActivityDestroyListener listener) {
        this.activityCallbacks.removeOnActivityDestroyListener(listener);
    }

    @Override
    public void removeOnActivityPauseListener(ActivityCallbackInterface.OnActivityPauseListener listener) {
        this.activityCallbacks.removeOnActivityPauseListener(listener);
    }

    @Override
    public void removeOnActivityResultListener(ActivityCallbackInterface.OnActivityResultListener listener) {
        this.activityCallbacks.removeOnActivityResultListener(listener);
    }

    @Override
    public void removeOnActivityResumeListener(ActivityCallbackInterface.OnActivityResumeListener listener) {
        this.activityCallbacks.removeOnActivityResumeListener(listener);
    }

    @Override
    public void removeOnBackPressListener(ActivityCallbackInterface.OnBackPressedListener listener) {
        this.activityCallbacks.removeOnBackPressListener(listener);
    }

    @Override
    public void removeOnCenterTipShownListener(OnCenterTipShownListener listener) {
        // Requires initCoreLayouts to have created the big text area.
        this.bigTextArea.removeOnCenterTipShownListener(listener);
    }

    @Override
    public void removeOnKeyEventListener(ActivityCallbackInterface.OnKeyEventListener listener) {
        this.activityCallbacks.removeOnKeyEventListener(listener);
    }

    @Override
    public void removeOnWindowFocusChangedListener(ActivityCallbackInterface.OnWindowFocusChangedListener listener) {
        this.activityCallbacks.removeOnWindowFocusChangedListener(listener);
    }

    @Override
    public void removePreviewTouchListener(View.OnTouchListener listener) {
        this.getUiLayoutManager().getTouchListener().removeListener(listener);
    }

    @Override
    public void removeUiTypeCallback(OnUiTypeChangedCallback callback) {
        if (null == callback) {
            return;
        }
        // Null is ignored; removal is queued to the main thread, the same way registration is.
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable(5, this, callback));
    }

    @Override
    public void removeViewIn(View view, Location location) {
        Log.info(TAG, "removeViewIn {} location = {}", view, location);
        this.getUiLayoutManager().attachViewToContainer(view, location);
    }

    @Override
    public void set1To1PreviewTranslation(int translationY, String tag) {
        this.translationTag = tag;
        // When the effect bar offset is active and the zoom bar init request arrives, only the tag
        // is recorded and no animation starts, so the effect bar offset stays.
        if (currentTranslationTag == "effect_bar_show"
                && tag == "zoom_bar_init") {
            currentTranslationTag = this.translationTag;
            return;
        }
        if (this.previewAnimator != null) {
            this.previewAnimator.cancel();
        }
        // Any running animation is cancelled, and a new one runs over 200 ms from the last reached
        // offset to the target.
        this.previewAnimator = ValueAnimator.ofInt(this.previewTranslationY, translationY);
        this.previewAnimator.setDuration(200L);
        this.previewAnimator.setInterpolator(new AnimationInterpolator());
        this.previewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // Each frame stores the offset and pushes it to the preview area, if that
                // container is a preview area.
                previewTranslationY = (Integer) animation.getAnimatedValue();
                Container previewContainer = uiLayoutManager.getContainer(Location.PREVIEW_AREA);
                if (previewContainer instanceof PreviewArea) {
                    ((PreviewArea) previewContainer).updateTranslationWithListener(previewTranslationY,
                        new PreviewTranslationListener(UiServiceImpl.this));
                }
            }
        });
        this.previewAnimator.start();
        this.currentTranslationTag = this.translationTag;
    }

    @Override
    public void setBypassedKeys(List<Integer> bypassedKeys) {
        // A null list clears all bypassed keys.
        this.bypassedKeys.clear();
        if (bypassedKeys != null) {
            Log.debug(TAG, "setBypassedKeys " + Arrays.toString(bypassedKeys.toArray()));
            this.bypassedKeys.addAll(bypassedKeys);
        } else {
            Log.debug(TAG, "setBypassedKeys null");
        }
    }

    @Override
    public boolean setConflictParam(FeatureId filterFeatureId, ConflictParamInterface newConflictParam, FeatureId providerId) {
        return setConflictParam(filterFeatureId, newConflictParam, providerId, true);
    }

    @Override
    public boolean setConflictParam(FeatureId filterFeatureId, ConflictParamInterface newConflictParam, FeatureId providerId, boolean checkExclude) {
        Log.info(TAG, "setConflictParam {}->{} param={}", new Object[]{providerId, filterFeatureId, newConflictParam});
        ArrayList<FunctionInterface> functions1 = new ArrayList<FunctionInterface>(functions);
        ModeEnvironment modeEnv = currentMode;
        synchronized (LISTENER_LOCK) {
            // The filter applies the param for the current mode. An empty or null result clears
            // the one-time params and reports false, meaning no UI changed.
            FunctionConflictFilterInterface.ChangedFeatures changedFeatures = this.featureManager.setConflictParam(
                    filterFeatureId, modeEnv, newConflictParam, providerId, checkExclude);
            if (changedFeatures == null || changedFeatures.allChanged.size() <= 0) {
                this.featureManager.removeOneTimeParam(this.functions);
                return false;
            }
            Log.info(TAG, "setConflictParam changedFeatures = {}", changedFeatures);
            // The provider is passed as the trigger, so a change from vlog tools does not force
            // the filter effect toggle to re-apply its value.
            moveVideoResolutionToEnd(functions1);
            for (FunctionInterface function : functions1) {
                if (changedFeatures.allChanged.contains(function.getFeatureId())) {
                    updateFunctionUi(function, shouldApplyFunction(function, changedFeatures.valueChanged,
                            changedFeatures.disableChangedValues, providerId));
                }
            }
            // One-time params are dropped after the redraw, so they influence only this pass.
            this.featureManager.removeOneTimeParam(functions);
            return true;
        }
    }

    @Override
    public void setFeatureValue(FeatureId featureId, String value) {
        // Persists the value and treats it as a non-sync change.
        this.setFeatureValue(featureId, value, true, false);
    }

    @Override
    public void setFeatureValue(FeatureId featureId, String value, boolean persist, boolean needAdjust) {
        // Unknown features are ignored.
        FunctionInterface function = UiFunctionUtil.findFunctionById(this.functions, featureId);
        if (function != null) {
            UiFunctionUtil.setFunctionValue(function, value, new UiFunctionUtil.FunctionSetParams(
                    persist, needAdjust, false), "setFeatureValue");
            // needAdjust also serves as the sync flag: an adjusted value does not redraw its own
            // feature.
            this.applyFeatureChange(function.getFeatureId(), value, this.featureManager,
                    this.currentMode, needAdjust);
        }
    }

    @Override
    public void setIsDoubleTapInSecondScreen(boolean doubleTapInSecondScreen) {
        this.doubleTapInSecondScreen = doubleTapInSecondScreen;
    }

    @Override
    public void setMoveCaptureButton(ViewGroup viewGroup) {
        this.moveCaptureButton = viewGroup;
    }

    @Override
    public void setOnEnterGalleryCallback(Runnable callback) {
        Log.info(TAG, "setOnEnterGalleryCallback");
        if (this.thumbnailController != null) {
            this.thumbnailController.setOnEnterGalleryCallback(callback);
        }
    }

    @Override
    public void setRetainFullScreenViewCallBack(FullScreenViewControllerInterface.RetainFullScreenViewCallBack retainFullScreenViewCallBack) {
        this.fullScreenViewController.setRetainFullScreenViewCallBack(retainFullScreenViewCallBack);
    }

    @Override
    public void showBubbleText(String anchorName, String bubbleText, Runnable showCallback, Runnable dismissCallback) {
        // The bubble controller is created on first use and marked initialized when
        // initOtherLayouts has already run.
        if (null == this.bubbleTip) {
            this.bubbleTip = new BubbleController(this.context, this.bus, this.platformService);
            this.addUiTypeCallback(this.bubbleTip);
            if (this.otherLayoutsInitialized) {
                this.bubbleTip.markLayoutInitialized();
            }
        }
        Log.debug(TAG, "showBubbleText " + anchorName);
        BubbleController bubbleController = this.bubbleTip;
        // An empty anchor or text shows nothing, although the controller is still created.
        if (!StringUtil.isEmptyString(anchorName) && !StringUtil.isEmptyString(bubbleText)) {
            HandlerThreadUtil.runOnMainThread(() -> BubbleController.enqueueBubble(bubbleController, anchorName,
                    bubbleText, showCallback, dismissCallback));
        }
    }

    /**
     * show center tip with animation.
     *
     * @param tipText
     *            title text
     * @param tipType
     *            tip type
     */
    @Override
    public void showCenterTip(String tipText, TipType tipType) {
        // Defaults to no animation and a 50 ms fade-out.
        showCenterTip(tipText, tipType, false);
    }

    /**
     * show center tip with animation or not.
     *
     * @param tipText
     *            title text
     * @param tipType
     *            tip type
     * @param tipWithAnim
     *            is show center tip with animation
     */

    @Override
    public void showCenterTip(String tipText, TipType tipType, boolean tipWithAnim) {
        showCenterTip(tipText, tipType, tipWithAnim, 50L);
    }

    @Override
    public void showCenterTip(String tipText, TipType tipType, boolean tipWithAnim, long fadeOutDuration) {
        // Defaults to no animator listener.
        showCenterTip(tipText, tipType, tipWithAnim, fadeOutDuration, null);
    }

    /**
     * show center tip with param.
     *
     * @param tipText
     *            title text
     * @param tipType
     *            tip type
     * @param tipWithAnim
     *            is show center tip with animation
     */

    @Override
    public void showCenterTip(String tipText, TipType tipType, boolean tipWithAnim, long fadeOutDuration, AnimatorListenerAdapter adapter) {
        // Runs on the main thread. Nothing is shown when the area does not exist yet or when
        // updateTextParams returns null.
        HandlerThreadUtil.runOnMainThread(() -> {
            BigTextArea textArea = UiServiceImpl.this.bigTextArea;
            if (textArea != null) {
                BigTextArea.BigTextAreaShowParamsWrap param = UiUtil.updateTextParams(
                        tipText, tipType, tipWithAnim, fadeOutDuration, textArea);
                if (null != param) {
                    param.setAnimatorListenerAdapter(adapter);
                    UiServiceImpl.this.bigTextArea.show(param);
                }
            }
        });
    }

    @Override
    public void showContainer(Location location, String callFrom) {
        Log.info(TAG, "showContainer location = {}, fromType = {}", location,
                callFrom);
        // Alpha 1.0 shows the container; hideContainer uses 0.0.
        this.getUiLayoutManager().setContainerAlphaOrVisibility(1.0F, location, callFrom);
    }

    @Override
    public void showFadeoutCenterTip(String tipText, TipType tipType) {
        Log.debug(TAG, "showFadeoutCenterTip " + tipType);
        HandlerThreadUtil.runOnMainThread(() -> {
            if (null != bigTextArea) {
                // 正常显示文字
                bigTextArea.showFadeOut(tipText, tipType);
                Log.debug(TAG, "center: " + tipText + ", tipType: " + tipType);
            }
        });
    }

    @Override
    public void showFullScreenView(FullScreenView fullScreenView) {
        Log.info(TAG, "showFullScreenView {}", fullScreenView);
        // Dialogs are paused, and for a timer view the bubble is hidden, even when the view turns
        // out to be null.
        if (this.dialogWrapper != null) {
            this.dialogWrapper.onPause();
        }
        if (fullScreenView instanceof TimerCaptureRequest.TimerFullScreenView) {
            if (null != this.bubbleTip) {
                this.bubbleTip.updateBubbleLayout();
            }
        }

        if (fullScreenView == null) {
            return;
        }
        this.fullScreenViewController.showFullScreenView(fullScreenView);
    }

    @Override
    public void showHugeArea(Drawable icon, String title, int paintColor, boolean visible, String description) {
        Log.debug(TAG, "showHugeArea titleText = " + title + ", color = " + paintColor
                + ", descText = " + description);
        HandlerThreadUtil.runOnMainThread(() -> {
            if (hugeAreaLayout != null) {
                hugeAreaLayout.show(icon, title, paintColor, visible, description);
            }
        });
    }

    @Override
    public void showHugeArea(Drawable icon, String title, String description) {
        Log.debug(TAG, "showHugeArea titleText = " + title
                + ", descText = " + description);
        // The icon, title and description are shown on the main thread through a dispatch
        // runnable.
        HandlerThreadUtil.runOnMainThread(new ParamDispatchRunnable(this, icon, title, description, 2));
    }

    @Override
    public void showModeIndicatorBar() {
        // Restores full opacity on the view that hideModeIndicatorBar made transparent.
        this.getUiLayoutManager().getContainer(Location.INTELLIGENCE_AREA).getView().setAlpha(1);
    }

    @Override
    public void showSettingMenu() {
        Log.info(TAG, "showSettingMenu");
        // The menu layout is prepared on every call, but functions are rendered only the first
        // time per mode.
        this.getUiLayoutManager().initSettingMenu();

        if (!settingMenuShown) {
            settingMenuShown = true;
            this.renderedElements.putAll(this.renderFunctions(
                    UiFunctionUtil.getFunctionsByLocation(this.functions, Location.SETTING_MENU),
                    currentMode, this.featureManager, this.elementRenderer));
            this.getUiLayoutManager().dispatchUiResults(Location.SETTING_MENU, renderedElements);
        }
        Container settingMenuContainer = this.getUiLayoutManager().getContainer(Location.SETTING_MENU);
        if (settingMenuContainer instanceof SettingMenuContainer) {
            ((SettingMenuContainer) settingMenuContainer).showSettingMenu();
        }
    }

    @Override
    public void showSwitchModeCenterTip(String tipText, String modeName) {
        Log.debug(TAG, "showSwitchModeCenterTip " + modeName);
        // The context must be an Activity. The tip is skipped while the full-screen page shows and
        // for story mode groups; otherwise the export view is hidden and the fade-out tip names
        // the mode.
        HandlerThreadUtil.runOnMainThread(() -> {
            // no switch tip for story modes
            if (!fullScreenViewController.isFullScreenPageShowing()
                    && !storyModeGroupNames.contains(modeName)) {
                View viewGroup = ((Activity) context)
                        .findViewById(R.id.full_screen_export);
                if (viewGroup instanceof VisibleConflictable) {
                    ((VisibleConflictable) viewGroup).setVisible(false, 12);
                }
                if (null != bigTextArea) {
                    bigTextArea.setModeName(modeName);
                    bigTextArea.showFadeOut(tipText, TipType.MODE_SWITCH);
                }
            }
        });
    }

    @Override
    public void showThumbnailView() {
        if (this.thumbnailController != null) {
            this.thumbnailController.showThumbnailView();
        }
    }

    @Override
    public void showTreasureBox() {
        Log.info(TAG, "showTreasureBox");
        // Runs only on normal phones, and renders the box at most once per mode until
        // prepareModeSwitch or updateUiForMode resets the flag.
        if (!ProductTypeUtil.isNormalPhoneProduct()) {
            Log.info(TAG, "the land or pad need not show treasure box");
            return;
        }
        Log.debug(TAG, "is TresureBoxRender " + treasureBoxRendered);
        if (!treasureBoxRendered) {
            treasureBoxRendered = true;
            List<FunctionInterface> treasureFuncs =
                    TreasureBoxUtil.getTreasureBoxWithOutResAndFps(functions);
            this.renderedElements.putAll(
                    renderFunctions(treasureFuncs, currentMode, featureManager, elementRenderer));
            // Resolution and fps boxes are rendered again after the flag is set, so each child box
            // also gets its own item.
            renderResolutionAndFpsBoxes(functions);
            this.getUiLayoutManager().dispatchUiResults(
                    Location.TREASURE_BOX_AREA, renderedElements);
        }
    }

    @Override
    public void updateFeature(FeatureId featureId) {
        Log.debug(TAG, "updateFeature featureId =" + featureId);
        FunctionInterface function = UiFunctionUtil.findFunctionById(this.functions, featureId);
        if (function != null) {
            // The function is detached and attached to the current mode, then redrawn with its
            // value applied through notifyDataChanged.
            function.detach(true);
            function.attach(this.currentMode);
            this.notifyDataChanged(featureId, true);
        }
    }

    @Override
    public void updateThumbnail(Bitmap bitmap) {
        Log.info(TAG, "updateThumbnail {}", bitmap);
        if (this.thumbnailController != null) {
            this.thumbnailController.updateThumbnail(bitmap);
        }
    }

    @Override
    public void updateThumbnail(Bitmap bitmap, ThumbnailControllerInterface.ThumbnailType type) {
        if (this.thumbnailController != null) {
            this.thumbnailController.updateThumbnail(bitmap, type);
        }
    }

    /**
     * Add the auto button state listener.
     */
    public final void addAutoButtonStateListener(AutoButtonStateListener listener) {
        if (toggleGroupLayout != null) {
            toggleGroupLayout.addAutoBtnStateChangedListener(listener);
        }
    }

    public ModeEnvironment getCurrentMode() {
        return currentMode;
    }

    public HalfFoldAnimRegistry getResourceReleaser() {
        return resourceReleaser;
    }

}
