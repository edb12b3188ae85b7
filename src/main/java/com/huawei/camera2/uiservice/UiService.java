/*
 * Turns the current mode's functions into rendered views for the camera UI and keeps those views
 * in step with a conflict filter that decides each feature's value, visibility and disabled state.
 * init must run first: it wires the layout manager, pages, tip areas and thumbnail controller,
 * then opens waitInit so that updateUi(functions, modePlugin) can render every function outside
 * the setting menu into allRendererResultInCurrentMode. That map is shared state that later
 * partial re-renders patch and push back to the layout manager. Value changes from the user,
 * setFeatureValue, setConflictParam or notifyDataChanged go through the filter under
 * CONFLICT_FILTER_LOCK, re-render each feature the filter reports as changed and notify the
 * registered feature-value listeners. Activity lifecycle, key and back events are forwarded to an
 * ActivityDelegate, and immersion mode is driven by a main-looper handler that hides a set of
 * containers and later restores them.
 */
package com.huawei.camera2.uiservice;

import logging.outline.util.helper.LogHelper;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.camera.R;
import com.huawei.camera.controller.FlipController;
import com.huawei.camera.controller.RecorderTimerImpl;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.api.uicontroller.TouchEventRank;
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
import com.huawei.camera2.controller.MivoViaEngine;
import com.huawei.camera2.controller.ArEngine;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.externalflash.ExternalFlashManager;
import com.huawei.camera2.function.timercapture.TimerCaptureRequest;
import com.huawei.camera2.plugin.function.FunctionEnvironment;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.container.BigTextArea;
import com.huawei.camera2.ui.container.HugeAreaLayout;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.ui.element.MoveManager;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.ui.menu.list.TimeLapseTipsView;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.page.FullScreenPage;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.ui.page.PageSwitcher;
import com.huawei.camera2.uiservice.container.EffectBar;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.uiservice.container.SettingMenu;
import app.ui.container.TabContainer;
import com.huawei.camera2.uiservice.container.TipScreenArea;
import com.huawei.camera2.uiservice.controller.ActivityDelegate;
import com.huawei.camera2.uiservice.controller.BubbleTextController;
import com.huawei.camera2.uiservice.controller.FrontThumbnailController;
import com.huawei.camera2.uiservice.controller.FullScreenViewController;
import com.huawei.camera2.uiservice.controller.SetRequestInOneFrameController;
import com.huawei.camera2.uiservice.controller.SetSessionCreateOnceController;
import com.huawei.camera2.uiservice.controller.ThumbnailController;
import com.huawei.camera2.uiservice.filter.FunctionConflictFilter;
import com.huawei.camera2.uiservice.renderer.RenderResult;
import com.huawei.camera2.uiservice.renderer.RendererFactory;
import com.huawei.camera2.uiservice.renderer.RendererParams;
import com.huawei.camera2.uiservice.renderer.convertor.ResolutionConvertor;
import com.huawei.camera2.uiservice.util.UiServiceUtil;
import com.huawei.camera2.uiservice.widget.ex.MenuExpandableView;
import com.huawei.camera2.uiservice.widget.ex.ToggleExpandableView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.VideoResolutionConflictToastHelper;
import com.huawei.emuicust.MetaBallLayout;
import com.huawei.emuicust.SideCaptureButtonLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the UI service for plugins and functions, as the activity delegate, and as a listener
 * for screen display mode changes coming from the flip controller.
 */
public class UiService
        implements UiServiceInterface, ActivityDelegateInterface, FlipController.ScreenDisplayModeChangeListener {
    private static final String TAG = LogHelper.createTag(UiService.class,
            LogHelper.startMessage("UI_"));
    /**
     * Length of the 1:1 preview translation animation; ValueAnimator takes durations in
     * milliseconds.
     */
    private static final long DURATION_TIME = 200;
    /**
     * Static, so one monitor is shared by every instance; it guards the double-checked lazy
     * creation of the layout manager, external controller, move manager and dialog wrapper.
     */
    private static final Object LAZY_INIT_LOCK = new Object();
    private static final String RENDER_STRING = "render ";
    /**
     * Static lock held while the conflict filter is changed and the resulting UI updates run, and
     * while the per-feature listener lists are read or changed.
     */
    private static final Object CONFLICT_FILTER_LOCK = new Object();
    /**
     * Mode names for which showSwitchModeCenterTip shows no tip at all.
     */
    private static final List<String> IGNORE_MODE_SWITCH_TIP_MODES = Arrays.asList(
            "com.huawei.camera2.mode.story.StoryMode", "DynamicStoryModeGroup");

    private final PlatformService platformService;
    private final Context context;
    private final Bus bus;
    private final FunctionConflictFilterInterface conflictFilter;
    private final RendererFactory rendererFactory;
    /**
     * Functions of the active mode; updateUi replaces the whole list, so callers that loop over it
     * take a local reference or a copy first.
     */
    private List<FunctionInterface> functions = new ArrayList<>(10);
    /**
     * Starts closed and is opened only at the end of init; updateUi blocks on it, so rendering
     * cannot start before init has finished. Once opened it stays open.
     */
    private final ConditionVariable waitInit = new ConditionVariable(false);
    /**
     * Rendered views of the current mode keyed by feature id; a feature group is stored under the
     * id of its first member. Concurrent because it is filled on the calling thread and read by
     * runnables posted to the main handler.
     */
    private Map<FeatureId, RenderResult> allRendererResultInCurrentMode = new ConcurrentHashMap<>(30);

    /**
     * Capture button layout; entering and leaving immersion mode only affects it when it is a
     * MetaBallLayout or SideCaptureButtonLayout.
     */
    private ViewGroup moveCaptureButton;
    private ShutterButton shutterButton;
    private BigTextArea bigTextArea;
    private HugeAreaLayout hugeArea;
    private ToggleGroupLayout toggleGroupLayout;
    private ThumbnailController thumbnailController;
    private GalleryInOutReceiver galleryInOutReceiver;
    /**
     * These four helpers are created lazily under LAZY_INIT_LOCK; volatile lets the unlocked first
     * check see a fully built instance. Some code reads uiLayoutManager directly rather than
     * through getUiLayoutManager, and so relies on an earlier getter call having created it.
     */
    private volatile UiLayoutManager uiLayoutManager;
    private volatile UiLayoutExternalController uiLayoutExternalController;
    private FunctionEnvironmentInterface functionEnvironment;
    private volatile MoveManager moveManager;
    private volatile DialogRotateWrapper dialogRotateWrapper;

    /**
     * Created on first getRecorderTimer call, and only when the context is an Activity; otherwise
     * it stays null.
     */
    private RecorderTimerInterface recorderTimer;

    /**
     * previewTranslation holds the last animated value, so a new translation animation starts from
     * where the previous one stopped.
     */
    private ValueAnimator previewAnimator;
    private int previewTranslation;
    private FullScreenViewController fullScreenViewController;
    private ActivityDelegate activityDelegate = new ActivityDelegate();
    /**
     * Updated as soon as enter or exit is requested, before the handler has acted on the message;
     * the delayed exit leaves it unchanged.
     */
    private boolean isShowImmersionMode;
    /**
     * Whether setting menu functions have been rendered for the current mode; updateUi resets it
     * unless the menu is on screen, and showSettingMenu renders on demand.
     */
    private boolean isSettingMenuRendered;
    /**
     * Listeners registered through getFeatureValue, per feature. The inner lists are plain
     * ArrayLists, so they are only read or changed under CONFLICT_FILTER_LOCK. The whole map is
     * cleared on each mode switch.
     */
    private Map<FeatureId, List<OnFeatureValueChangedListener>> onFeatureValueChangeListenersMap = new ConcurrentHashMap<>(30);
    /**
     * Last display mode passed to onScreenDisplayModeChange; -1 until the first call.
     */
    private int currentDisplay = -1;
    /**
     * Locations hidden for each immersion mode, filled once by initImmersionModeMap during init
     * and read by the handler on the main thread.
     */
    private Map<ImmersionMode, List<Location>> immersionModeListMap = new HashMap<>(5);

    /**
     * Bound to the main looper, so immersion messages are handled on the UI thread whichever
     * thread sends them.
     */
    private ImmersionHandler immersionHandler = new ImmersionHandler(Looper.getMainLooper());
    /**
     * Copy-on-write, so updateUiType can iterate while callbacks are being added or removed.
     */
    private List<OnUiTypeChangedCallback> onUiTypeChangedCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Null until updateUiType is first called with a non-null type.
     */
    private UiType uiType = null;
    private MainViewPage mainViewPage;
    /**
     * Set by initOtherLayouts; lets a BubbleTextController created later be told at once that
     * layouts exist.
     */
    private boolean hasLayoutInitialized = false;
    private BubbleTextController bubbleTextController;
    private List<String> normalPhotoSupportedResolution = new ArrayList<>(10);
    private boolean isDoubleTapInSecondScreen;
    private TimeLapseTipsView timeLapseTipsView;
    /**
     * Key codes reported by isBypassedKey; replaced as a whole by setBypassedKeys.
     */
    private List<Integer> bypassedKeys = new CopyOnWriteArrayList<>();
    /**
     * Constructor constructs an instance of UiService.
     *
     * @param context         Context.
     * @param bus             Event bus.
     * @param platformService Platform service.
     */
    public UiService(Context context, Bus bus, PlatformService platformService) {
        this.context = context;
        this.bus = bus;
        this.platformService = platformService;
        // The filter and renderer factory live as long as the service; the factory gets this
        // service back so that renderers can call into it.
        this.conflictFilter = new FunctionConflictFilter();
        this.rendererFactory = new RendererFactory(context, bus, platformService, this);
    }

    /**
     * Called at the end of init; does nothing when the thumbnail controller or main view page is
     * missing.
     */
    private void addRoundModeThumbnailToMainViewPage(MainViewPage mainViewPage) {
        Log.info(TAG, "addRoundModeThumbnailToMainViewPage");
        if (thumbnailController != null && mainViewPage != null) {
            thumbnailController.addRoundModeThumbnailLayout(mainViewPage);
        }
    }

    /**
     * Selects functions whose FeatureUiConfig location equals the given one. Functions without a
     * config never match, so in updateUi they fall into the non-setting-menu list produced by
     * subtraction.
     */
    private List<FunctionInterface> getFunctionsByLocation(List<FunctionInterface> functions, Location location) {
        ArrayList<FunctionInterface> result = new ArrayList<>(10);
        for (FunctionInterface function : functions) {
            FeatureUiConfig config = FeatureUiConfig.getConfig(function.getFeatureId());
            if (config != null && config.getLocation() == location) {
                result.add(function);
            }
        }
        return result;
    }

    /**
     * Builds renderer parameters through a chain of checks: value set present and not empty,
     * current value resolvable, filter marks it visible, UI element present and still non-empty
     * after filtering by the value set. Any failed step logs and returns null, which means the
     * function is not rendered.
     */
    private RendererParams getRendererParams(FunctionEnvironmentInterface functionEnvironment,
                                             FunctionInterface function, FunctionConflictFilterInterface conflictFilter, boolean triggerByDataChanged) {
        FeatureId featureId = function.getFeatureId();
        ValueSetInterface valueSet = getValueSet(function, conflictFilter, featureId);
        if (valueSet == null) {
            return null;
        }

        // A value set only counts as empty when it has no discrete values and its range is empty
        // as well; for example, no values with min 0 and max 10 still renders as a range, while
        // min 5 and max 5 with no values is skipped.
        boolean valueEmpty = valueSet.getValues() == null || valueSet.getValues().size() == 0;
        boolean valueRangeEmpty = valueSet.getMinValue() >= valueSet.getMaxValue();
        if (valueRangeEmpty && valueEmpty) {
            Log.warn(TAG, LogHelper.startMessage(RENDER_STRING).append(function.getFeatureId())
                    .append(" ignored, valueSet is empty of").toString());
            return null;
        }

        // The stored value is mapped onto one the value set allows; null from that mapping means
        // no usable value is available.
        String currentValue = conflictFilter.getValue(featureId);
        currentValue = UiServiceUtil.getValueInValueSet(valueSet, currentValue, function);
        if (currentValue == null) {
            Log.warn(TAG, LogHelper.startMessage(RENDER_STRING).append(function.getFeatureId())
                    .append(" ignored, no available value").toString());
            return null;
        }

        // On a data-change render, the resolved value is pushed into the function (persisted when
        // the filter says so) and listeners are told with isUserTrigger false, so the function and
        // listeners match what the UI will show.
        if (triggerByDataChanged) {
            boolean needPersist = conflictFilter.needPersist(featureId);
            UiServiceUtil.functionSet(function, currentValue,
                    new UiServiceUtil.Condition(needPersist, false, false),
                    "render");
            notifyFeatureValueChanged(featureId, currentValue, false);
        }

        // Visibility is checked after the value push, so a function hidden by a conflict still
        // gets its resolved value applied.
        ConflictParamInterface conflictParam = conflictFilter.getConflictParam(function.getFeatureId());
        if (!conflictParam.isVisible()) {
            Log.warn(TAG, LogHelper.startMessage(RENDER_STRING).append(function.getFeatureId())
                    .append(" ignored, is hide by conflict").toString());
            return null;
        }
        UiElementInterface uiElement = getUiElementLocked(function, conflictParam);
        if (uiElement == null) {
            Log.warn(TAG, LogHelper.startMessage(RENDER_STRING).append(function.getFeatureId())
                    .append(" ignored, getUiElements=null").toString());
            return null;
        }

        uiElement = UiServiceUtil.filterUiElements(uiElement, valueSet);
        if (uiElement == null) {
            Log.warn(TAG, LogHelper.startMessage(RENDER_STRING).append(function.getFeatureId())
                    .append(" ignored, empty ui element after filtered by valueSet").toString());
            return null;
        }

        // A control is disabled when the filter disables it or marks it unmodifiable. The listener
        // captures this environment and filter, and routes each change the control reports into
        // onValueChanged.
        RendererParams params = new RendererParams();
        params.setDisabled(conflictParam.isDisabled() || !conflictParam.isModifiable())
                .setMode(functionEnvironment.getMode()).setElement(uiElement)
                .setCurrentValue(currentValue).addOnValueChangeListener((value, isUserTrigger) -> {
                    onValueChanged(value, functionEnvironment, featureId, function, conflictFilter);
                });
        return params;
    }

    /**
     * Synchronized on the service, so getUiElements and setRemarkId never run concurrently from
     * two render threads. A non-zero disabled tip id from the conflict is shown as the element's
     * remark; this only applies when both objects are the concrete UiElement and ConflictParam
     * types.
     */
    private synchronized UiElementInterface getUiElementLocked(FunctionInterface function, ConflictParamInterface conflictParam) {
        UiElementInterface uiElement = function.getUiElements(context);
        if (uiElement instanceof UiElement && conflictParam instanceof ConflictParam) {
            int tipId = ((ConflictParam) conflictParam).getDisabledTipId();
            if (tipId != 0) {
                ((UiElement) uiElement).setRemarkId(tipId);
            }
        }
        return uiElement;
    }

    /**
     * Double-checked lazy creation; getUiLayoutManager is called inside the same lock, which works
     * because Java monitors are re-entrant.
     */
    private UiLayoutExternalController getUiLayoutExternalController() {
        if (uiLayoutExternalController == null) {
            synchronized (LAZY_INIT_LOCK) {
                if (uiLayoutExternalController == null) {
                    uiLayoutExternalController = new UiLayoutExternalController(context, getUiLayoutManager(),
                            this, platformService, bus);
                    Log.debug(TAG, "getUiLayoutExternalController create instance {}", uiLayoutExternalController);
                }
            }
        }
        return uiLayoutExternalController;
    }

    @Nullable
    private ValueSetInterface getValueSet(FunctionInterface function, FunctionConflictFilterInterface conflictFilter, FeatureId featureId) {
        ValueSetInterface valueSet = conflictFilter.getValueSet(featureId);
        if (valueSet == null) {
            Log.warn(TAG, LogHelper.startMessage(RENDER_STRING).append(function.getFeatureId())
                    .append(" ignored, valueSet=null").toString());
            valueSet = null;
        }
        return valueSet;
    }

    /**
     * Created once. It takes whatever timeLapseTipsView holds at that moment, which is why init
     * inflates the tips view before calling this.
     */
    private void initBigTextArea() {
        if (bigTextArea == null) {
            bigTextArea = new BigTextArea(context, platformService, getUiLayoutManager(), this);
            bigTextArea.setTopTipsView(timeLapseTipsView);
            addUiTypeCallback(bigTextArea);
        }
    }

    /**
     * Created once and registered for UI type changes so it can adapt its layout.
     */
    private void initHugeArea() {
        if (hugeArea == null) {
            hugeArea = new HugeAreaLayout(context);
            addUiTypeCallback(hugeArea);
        }
    }


    /**
     * Base list of eight locations is hidden for HORIZONTAL_BAR. EV adds EFFECT_BAR, PRO_MENU_BAR
     * adds the pro menu bottom bar, and PRO_MENU_MF_BAR adds the mid bar on top of that, ten
     * locations. putIfAbsent keeps existing entries if init runs again.
     */
    private void initImmersionModeMap() {
        ArrayList<Location> lists = new ArrayList<>(5);
        lists.add(Location.ZOOM_BAR);
        lists.add(Location.FOOTER_BAR);
        lists.add(Location.TIP_AREA);
        lists.add(Location.TAB_BAR);
        lists.add(Location.INDICATOR_BAR);
        lists.add(Location.BLACK_WHITE_MENU);
        lists.add(Location.BEAUTY_PORTRAIT_TABS);
        lists.add(Location.MODE_TAB_BAR);
        immersionModeListMap.putIfAbsent(ImmersionMode.HORIZONTAL_BAR, lists);

        ArrayList<Location> lists2 = new ArrayList<>(lists.size() + 1);
        lists2.addAll(lists);
        lists2.add(Location.EFFECT_BAR);
        immersionModeListMap.putIfAbsent(ImmersionMode.EV, lists2);

        ArrayList<Location> containers3 = new ArrayList<>(lists.size() + 1);
        containers3.addAll(lists);
        containers3.add(Location.PRO_MEMU_BOTTOM_BAR);
        immersionModeListMap.putIfAbsent(ImmersionMode.PRO_MENU_BAR, containers3);

        // Copies the PRO_MENU_BAR list so that the two immersion modes do not share one mutable
        // list.
        ArrayList<Location> containers4 = new ArrayList<>(containers3.size() + 1);
        containers4.addAll(containers3);
        containers4.add(Location.PRO_MENU_MID_BAR);
        immersionModeListMap.putIfAbsent(ImmersionMode.PRO_MENU_MF_BAR, containers4);

        // ZOOM hides the base list minus ZOOM_BAR, keeping the zoom control visible, plus the
        // effect bar and both pro menu bars, ten locations in all.
        ArrayList<Location> lists5 = new ArrayList<>(10);
        lists5.addAll(lists);
        lists5.remove(Location.ZOOM_BAR);
        lists5.add(Location.EFFECT_BAR);
        lists5.add(Location.PRO_MEMU_BOTTOM_BAR);
        lists5.add(Location.PRO_MENU_MID_BAR);
        immersionModeListMap.putIfAbsent(ImmersionMode.ZOOM, lists5);
    }

    /**
     * Looks up the main view page only once; later calls keep the first result.
     */
    private void initMainViewPage(ViewGroup mainView) {
        if (mainViewPage == null) {
            mainViewPage = (MainViewPage) mainView.findViewById(R.id.main_view);
        }
    }

    /**
     * Out-fold products get a FrontThumbnailController, which also needs the gallery receiver and
     * a current-mode-active registration. It takes whatever galleryInOutReceiver holds at that
     * moment, so setGalleryInOutReceiver has to run before init for it to be passed. Other
     * products get the plain controller.
     */
    private void initThumbnailController(PluginManagerInterface pluginManager, CameraController cameraController) {
        if (ProductTypeUtil.isOutFoldProduct()) {
            FrontThumbnailController frontThumbnailController = new FrontThumbnailController(context, platformService, this,
                    cameraController, bus, galleryInOutReceiver);
            thumbnailController = frontThumbnailController;
            if (frontThumbnailController instanceof FrontThumbnailController) {
                pluginManager.addCurrentModeActiveListener((FrontThumbnailController) frontThumbnailController);
            }
        } else {
            thumbnailController = new ThumbnailController(context, platformService, this, cameraController, bus);
        }
    }

    /**
     * Returns true, meaning hide the bubbles, unless the current bubble is a select-a-camera
     * anchor and the next mode is a distributed photo or video mode, or the bubble is the
     * collaborate-face or front-camera-tip anchor, which survive any switch. A null next mode
     * always hides. The caller has already checked that bubbleTextController is non-null.
     */
    private boolean isNeedHideBubbles(ModePluginWrap nextModePluginWrap) {
        if (nextModePluginWrap == null) {
            Log.info(TAG, "nextModePluginWrap is null");
            return true;
        }
        boolean isNeedHide;
        String modeName = nextModePluginWrap.getModePlugin().getMode().getModeName();
        boolean isSelectCamera = "anchor_select_a_camera".equals(bubbleTextController.getCurrentBubbleAnchorType());
        boolean isModeMatched = "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equals(modeName);
        isNeedHide = !(isSelectCamera && isModeMatched);

        boolean isDistributedCollaborateBubble = "anchor_collaborate_face".equals(bubbleTextController.getCurrentBubbleAnchorType());
        isNeedHide = isNeedHide && !isDistributedCollaborateBubble;
        boolean isFrontCameraTipBubble = "anchor_front_camera_tip".equals(bubbleTextController.getCurrentBubbleAnchorType());
        isNeedHide = isNeedHide && !isFrontCameraTipBubble;
        return isNeedHide;
    }

    /**
     * The toast is kept for slow to super slow, super slow to slow, pro photo to pro photo, and
     * any switch to the same mode name; every other switch hides it. A missing mode on either side
     * also hides it.
     */
    private boolean isNeedHideToast(ModePluginWrap previousModePluginWrap, ModePluginWrap nextModePluginWrap) {
        if (previousModePluginWrap == null || nextModePluginWrap == null) {
            return true;
        }

        String previousModeName = previousModePluginWrap.getModePlugin().getMode().getModeName();
        String nextModeName = nextModePluginWrap.getModePlugin().getMode().getModeName();

        final boolean isPreviousSuperSlowAndNextNormalSlow = "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(previousModeName)
                && "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(nextModeName);
        final boolean isPreviousSlowAndNextSuperSlow = "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(previousModeName)
                && "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(nextModeName);

        final boolean isModeMatchedProPhotoPlugin = "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(previousModeName)
                && "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(nextModeName);

        final boolean isEqualNextPreviousMode = (previousModeName != null) && previousModeName.equals(nextModeName);
        return !isPreviousSlowAndNextSuperSlow && !isPreviousSuperSlowAndNextNormalSlow
                && !isModeMatchedProPhotoPlugin && !isEqualNextPreviousMode;
    }

    /**
     * Listeners run synchronously while the lock is held; a listener that calls back into this
     * service on the same thread re-enters the lock without blocking.
     */
    private void notifyFeatureValueChanged(FeatureId featureId, String value, boolean isUserTrigger) {
        synchronized (CONFLICT_FILTER_LOCK) {
            List<OnFeatureValueChangedListener> listeners = onFeatureValueChangeListenersMap.get(featureId);
            if (listeners != null) {
                for (OnFeatureValueChangedListener listener : listeners) {
                    listener.onValueChanged(value, isUserTrigger);
                }
            }
        }
    }

    /**
     * Handles a value the user picked on a rendered control. The two controllers are given a begin
     * and end around the whole update, so they see the update as one user change; in between, the
     * function is set, the filter is updated and dependent features are re-rendered, and the
     * change is then reported.
     */
    private void onValueChanged(String value, FunctionEnvironmentInterface functionEnvironment, FeatureId featureId,
                                FunctionInterface function, FunctionConflictFilterInterface conflictFilter) {
        // Null values are dropped before onUserChangeValueBegin, so every begin here has a
        // matching end.
        if (value == null) {
            return;
        }
        Mode.CaptureFlow captureFlow = functionEnvironment.getMode().getPreviewFlow();
        SetRequestInOneFrameController.onUserChangeValueBegin(featureId, captureFlow);
        SetSessionCreateOnceController.onUserChangeValueBegin(featureId, captureFlow);
        UiServiceUtil.functionSet(function, value, new UiServiceUtil.Condition(true, true, false),
                "user");
        // For beauty level, the toast helper takes a snapshot before the filter update and
        // compares after it, around the same setFeatureValue call.
        VideoResolutionConflictToastHelper beforeBeautyLevelChangeHelper = null;
        if (function.getFeatureId() == FeatureId.BEAUTY_LEVEL) {
            beforeBeautyLevelChangeHelper = new VideoResolutionConflictToastHelper(functionEnvironment);
            beforeBeautyLevelChangeHelper.preUpdateConflict();
        }
        // Passing true removes this feature from the changed set, so the control the user is
        // touching is not re-rendered under them, and listeners are told the change was user
        // triggered.
        setFeatureValue(function.getFeatureId(), value, conflictFilter, functionEnvironment, true);
        if (beforeBeautyLevelChangeHelper != null
                && function.getFeatureId() == FeatureId.BEAUTY_LEVEL) {
            beforeBeautyLevelChangeHelper.postUpdateConflict(FeatureId.BEAUTY_LEVEL);
        }
        // If super slow motion is disabled at the chosen fps, the fps is set to "4" with
        // disableFeatureOnChanged false, so this time the fps control itself is re-rendered with
        // the new value.
        if (featureId == FeatureId.SLOW_MOTION_FPS
                && AppUtil.isSuperSlowMotionDisable(SizeUtil.getFps(value))) {
            // Reset the value when super slow motion is disabled at the selected fps.
            setFeatureValue(function.getFeatureId(), "4", conflictFilter, functionEnvironment, false);
        }
        SetRequestInOneFrameController.onUserChangeValueEnd(featureId, captureFlow);
        SetSessionCreateOnceController.onUserChangeValueEnd(featureId, captureFlow);
        ReporterWrap.atFunctionSettingChanged(functionEnvironment, function.getFeatureId(), value);
    }

    /**
     * When the external flash accessory reports as connected and the triggering feature's ordinal
     * is 26 or 104, FRONT_LCD (front camera) or FLASH (otherwise) is dropped from the changed set
     * and so is not re-rendered. The test uses enum ordinals, so reordering FeatureId constants
     * changes which features match.
     */
    private void removeConflictFlashForExternalFlash(FeatureId featureId,
            FunctionConflictFilterInterface.ChangedFeatures changedFeatures) {
        boolean isRenrirelConnected = ExternalFlashManager.getAbility().isRenrirelConnected(functionEnvironment);
        Log.info(TAG, LogHelper.startMessage("removeConflictFlashForExternalFlash ")
                .append(featureId.toString()).toString());
        if (isRenrirelConnected) {
            int ordinal = featureId.ordinal();
            if (ordinal == 26 || ordinal == 104) {
                if (functionEnvironment.isFrontCamera()) {
                    changedFeatures.allChangedValues.remove(FeatureId.FRONT_LCD);
                } else {
                    changedFeatures.allChangedValues.remove(FeatureId.FLASH);
                }
            }
        }
    }

    /**
     * Builds results for AR_BAR and AI_VIDEO_BAR from views the two engines supply, not from the
     * renderer factory. Each needs its engine in the camera environment and both of its views
     * non-null, and the two are checked independently. AR is skipped while cosplay runs in story
     * mode.
     */
    private HashMap<FeatureId, RenderResult> renderArFunctions(String mode) {
        HashMap<FeatureId, RenderResult> results = new HashMap<>(30);
        if (ArEngine.isArMode(mode) && !ArUtil.isHwCosplayInStoryMode(context)) {
            ArEngine arEngine = ActivityUtil.getCameraEnvironment(context).get(ArEngine.class);
            if (arEngine != null) {
                final ScrollBarToggle arBar = arEngine.getScrollBarToggle();
                final View arPanel = arEngine.getTabView();
                if (arBar != null && arPanel != null) {
                    Log.debug(TAG, "renderArFunctions {}", FeatureId.AR_BAR);
                    results.put(FeatureId.AR_BAR, new RenderResult()
                            .setView(arBar)
                            .setChildView(arPanel)
                            .setFeatureId(FeatureId.AR_BAR));
                }
            }
        }

        if(MivoViaEngine.isMivoViaMode(mode)){
            MivoViaEngine mivoViaEngine = ActivityUtil.getCameraEnvironment(context).get(MivoViaEngine.class);
            if(mivoViaEngine != null){
                final View scrollBarToggle = mivoViaEngine.getScrollBarToggle();
                final View tabView= mivoViaEngine.getTabView();
                if(scrollBarToggle != null && tabView != null){
                    Log.debug(TAG, "renderArFunctions {}", FeatureId.AI_VIDEO_BAR);
                    results.put(FeatureId.AI_VIDEO_BAR, new RenderResult()
                            .setView(scrollBarToggle)
                            .setChildView(tabView)
                            .setFeatureId(FeatureId.AI_VIDEO_BAR));
                }
            }
        }
        return results;
    }

    /**
     * Adds one later group member into the group's container. A MenuExpandableView gets the
     * rendered view with its category title; a ToggleExpandableView gets the view, its child and
     * the feature id. Both are posted to the factory's main handler, so they run in posting order
     * after this call.
     */
    private void renderChildFunction(RenderResult renderResult, FunctionInterface function, RendererFactory rendererFactory, final RendererParams param) {
        View childView;
        if (renderResult.getChildView() instanceof MenuExpandableView) {
            RenderResult result = rendererFactory.render(function.getFeatureId(), param, functionEnvironment);
            if (result != null && result.getView() != null) {
                childView = result.getView();
                String title = UiServiceUtil.getString(param.getElement().getCategoryId(), context);
                MenuExpandableView menuView = (MenuExpandableView) renderResult.getChildView();
                rendererFactory.getMainHandler().post(() -> {
                    menuView.addContentView(childView, title);
                });
            }
        }
        if (renderResult.getChildView() != null && renderResult.getChildView() instanceof ToggleExpandableView) {
            ToggleExpandableView toggleView = (ToggleExpandableView) renderResult.getChildView();
            RenderResult result = rendererFactory.render(function.getFeatureId(), param, functionEnvironment);
            if (result != null && result.getView() != null) {
                rendererFactory.getMainHandler().post(() -> {
                    toggleView.addContentView(result.getView(), result.getChildView(), function.getFeatureId());
                });
            }

            // getFeatureValue hands the toggle group's listener the current value right away and
            // registers it for later changes; the tips view's listener then follows manual
            // parameter changes.
            if (toggleGroupLayout != null && timeLapseTipsView != null) {
                getFeatureValue(function.getFeatureId(),
                        toggleGroupLayout.getFeatureValueChangedListener(function.getFeatureId()));
                toggleGroupLayout.setManualParameterValueChangedListener(
                        timeLapseTipsView.getManualParameterValueChangedListener());
            }
        }
    }

    /**
     * Returns null when the parameters fail any check or the factory renders nothing.
     */
    private RenderResult renderFunction(FunctionEnvironmentInterface functionEnvironment, FunctionInterface function,
                                        FunctionConflictFilterInterface conflictFilter, RendererFactory rendererFactory,
                                        boolean triggerByDataChanged) {
        RendererParams params = getRendererParams(functionEnvironment, function, conflictFilter,
                triggerByDataChanged);
        if (params != null) {
            return rendererFactory.render(function.getFeatureId(), params, functionEnvironment);
        }
        return null;
    }

    /**
     * The first member creates the container (a toggle group for TIME_LAPSE_MANUAL_PARAMETER, a
     * menu group otherwise) and each later member is rendered into it. Only the member whose id
     * equals changedFeatureId renders with triggerByDataChanged; with group [A, B, C] and B
     * changed, only B pushes its value.
     */
    private RenderResult renderFunctionGroup(final FunctionEnvironmentInterface functionEnvironment, final List<FunctionInterface> functions,
                                             FunctionConflictFilterInterface conflictFilter, RendererFactory rendererFactory,
                                             FeatureId changedFeatureId) {
        // Callers check that the list has at least one function before calling, so get(0) has an
        // element.
        Log log = Log.begin(TAG, LogHelper.startMessage("renderFunctionGroup ").append(functions.get(0)).toString());
        RenderResult renderResult = null;
        for (FunctionInterface function : functions) {
            RendererParams params = getRendererParams(functionEnvironment, function, conflictFilter,
                    function.getFeatureId() == changedFeatureId);
            if (params != null) {
                params.setFeatureGroupItem(true);
            } else {
                Log.error(TAG, "params is null");
                return renderResult;
            }

            if (renderResult == null) {
                if (function.getFeatureId() == FeatureId.TIME_LAPSE_MANUAL_PARAMETER) {
                    renderResult = rendererFactory.renderToggleGroup(function.getFeatureId(), params, context, functionEnvironment);
                    if (renderResult == null) {
                        Log.error(TAG, "render toggle group failed.");
                        return null;
                    }
                    // Kept in a field so the toggle-group methods of this service (auto button,
                    // holder view, listeners) can reach the time-lapse manual parameter group.
                    toggleGroupLayout = (ToggleGroupLayout) (renderResult.getChildView());
                    if (toggleGroupLayout != null) {
                        toggleGroupLayout.setUiService(this);
                    }
                } else {
                    renderResult = rendererFactory.renderMenuGroup(function.getFeatureId(), params, functionEnvironment);
                }
                continue;
            }

            renderChildFunction(renderResult, function, rendererFactory, params);
        }
        // For a video resolution group in the video or round video mode, a description layout is
        // appended. It is posted after the members' posts, so the handler's FIFO order places it
        // below them.
        if (functions.get(0).getFeatureId() == FeatureId.VIDEO_RESOLUTION
                && ("com.huawei.camera2.mode.video.VideoMode".equals(functionEnvironment.getModeName())
                || "com.huawei.camera2.mode.round.RoundVideoMode".equals(functionEnvironment.getModeName())) && renderResult != null
                && renderResult.getChildView() instanceof MenuExpandableView) {
            final MenuExpandableView menuView = (MenuExpandableView) renderResult.getChildView();
            rendererFactory.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    menuView.addContentView(ResolutionConvertor.getVideoResolutionDescriptionLayout(context, functionEnvironment), null);
                }
            });
        }

        log.end();
        return renderResult;
    }

    /**
     * A group is rendered only when its leading feature is present, because members are collected
     * in group order. For group [X, Y, Z] with only Y and Z present, the first collected is Y, not
     * X, so Y and Z are rendered one by one. Members of a rendered group are removed from the
     * remaining list even when the group rendered nothing.
     */
    private HashMap<FeatureId, RenderResult> renderFunctions(List<FunctionInterface> functions,
                                                             FunctionEnvironmentInterface functionEnvironment, FunctionConflictFilterInterface conflictFilter,
                                                             RendererFactory rendererFactory) {
        HashMap<FeatureId, RenderResult> results = new HashMap<>(30);

        ArrayList<FunctionInterface> remainFunctions = new ArrayList<>(functions);
        List<List<FeatureId>> featureGroups = FeatureUiConfig.getGroupedFeatureLists();
        for (List<FeatureId> groups : featureGroups) {
            Log.debug(TAG, "render group functions {}", groups);
            ArrayList<FunctionInterface> groupFunctions = new ArrayList<>(10);
            for (FeatureId groupFeatureId : groups) {
                FunctionInterface groupFunction = UiServiceUtil.getFunction(functions, groupFeatureId);
                if (groupFunction != null) {
                    groupFunctions.add(groupFunction);
                }
            }
            if (groupFunctions.size() >= 1 && groupFunctions.get(0).getFeatureId() == groups.get(0)) {
                RenderResult contentView = renderFunctionGroup(functionEnvironment, groupFunctions, conflictFilter,
                        rendererFactory, null);
                if (contentView != null) {
                    results.put(groupFunctions.get(0).getFeatureId(), contentView);
                }
                remainFunctions.removeAll(groupFunctions);
            }
        }

        Log.debug(TAG, "render functions {}", remainFunctions);
        for (FunctionInterface function : remainFunctions) {
            RenderResult contentView = renderFunction(functionEnvironment, function, conflictFilter,
                    rendererFactory, false);
            if (contentView != null) {
                results.put(function.getFeatureId(), contentView);
            }
        }

        return results;
    }

    /**
     * Moves the VIDEO_RESOLUTION function to the end, so loops over changed features re-render it
     * after all others. Callers pass a copy, so the list in the functions field is not reordered.
     */
    private void resolveFunctionsOrder(List<FunctionInterface> functions) {
        Iterator<FunctionInterface> iterator = functions.iterator();
        FunctionInterface videoResolutionDisplayFunction = null;
        while (iterator.hasNext()) {
            FunctionInterface function = iterator.next();
            if (FeatureId.VIDEO_RESOLUTION.equals(function.getFeatureId())) {
                iterator.remove();
                videoResolutionDisplayFunction = function;
            }
        }
        if (videoResolutionDisplayFunction != null) {
            functions.add(videoResolutionDisplayFunction);
        }
    }

    /**
     * Reads the uiLayoutManager field directly, so it needs the manager to exist already.
     */
    private void setTipAreaTranslation(int previewY) {
        Container container = uiLayoutManager.getContainer(Location.TIP_AREA);
        if (container instanceof TipScreenArea) {
            TipScreenArea tipScreenArea = (TipScreenArea) container;
            tipScreenArea.setTranslationWhenLandscape(previewY);
        }
    }

    /**
     * Decides whether a re-render also pushes the value into the function. It does when the
     * feature's value changed, when its stored value is "cust_view_fun_value", when it is
     * FILTER_EFFECT_TOGGLE, or when it was disabled and is listed in
     * SET_VALUE_ON_DISABLED_FEATURE_ID. The null listener makes getFeatureValue a plain read.
     */
    private boolean shouldApplyValue(FunctionInterface function, List<FeatureId> changedValues, List<FeatureId> disableChangedValues) {
        return changedValues.contains(function.getFeatureId())
                || "cust_view_fun_value".equals(getFeatureValue(function.getFeatureId(), null))
                || function.getFeatureId() == FeatureId.FILTER_EFFECT_TOGGLE
                || (disableChangedValues.contains(function.getFeatureId())
                && UiServiceUtil.SET_VALUE_ON_DISABLED_FEATURE_ID.contains(function.getFeatureId()));
    }

    /**
     * Runs on the UI thread; capture button layouts other than the two known types are left as
     * they are.
     */
    private void showImmersionMode() {
        AppUtil.runOnUiThread(() -> {
            ViewGroup moveButton = getMoveCaptureButton();
            if (moveButton instanceof MetaBallLayout) {
                ((MetaBallLayout) moveButton).enterImmersionMode();
            } else if (moveButton instanceof SideCaptureButtonLayout) {
                ((SideCaptureButtonLayout) moveButton).enterImmersionMode();
            }
        });
    }

    /**
     * Has an effect only after the time-lapse manual parameter group has been rendered and
     * toggleGroupLayout has been set.
     */
    public void addAutoBtnStatedChangedListener(ToggleGroupLayout.AutoBtnStateChangedListener listener) {
        if (toggleGroupLayout != null) {
            toggleGroupLayout.addAutoBtnStateChangedListener(listener);
        }
    }

    @Override
    public void addConflictProvider(ConflictProvider provider) {
        getValueFilter().addConflictProvider(provider);
    }

    @Override
    public void addOnActivityDestroyListener(ActivityCallbackInterface.OnActivityDestroyListener onActivityDestroyListener) {
        activityDelegate.addOnActivityDestroyListener(onActivityDestroyListener);
    }

    @Override
    public void addOnActivityPauseListener(ActivityCallbackInterface.OnActivityPauseListener onActivityPauseListener) {
        activityDelegate.addOnActivityPauseListener(onActivityPauseListener);
    }

    @Override
    public void addOnActivityResultListener(ActivityCallbackInterface.OnActivityResultListener onActivityResultListener) {
        activityDelegate.addOnActivityResultListener(onActivityResultListener);
    }

    @Override
    public void addOnActivityResumeListener(ActivityCallbackInterface.OnActivityResumeListener onActivityResumeListener) {
        activityDelegate.addOnActivityResumeListener(onActivityResumeListener);
    }

    @Override
    public void addOnBackPressListener(ActivityCallbackInterface.OnBackPressedListener onBackPressedListener) {
        activityDelegate.addOnBackPressListener(onBackPressedListener);
    }

    /**
     * Requires init to have created bigTextArea.
     */
    @Override
    public void addOnCenterTipShownListener(OnCenterTipShownListener listener) {
        bigTextArea.addOnCenterTipShownListener(listener);
    }

    @Override
    public void addOnKeyEventListener(ActivityCallbackInterface.OnKeyEventListener l) {
        activityDelegate.addOnKeyEventListener(l);
    }

    @Override
    public void addOnWindowFocusChangedListener(ActivityCallbackInterface.OnWindowFocusChangedListener l) {
        activityDelegate.addOnWindowFocusChangedListener(l);
    }

    @Override
    public void addPreviewTouchListener(View.OnTouchListener listener) {
        getUiLayoutManager().getPreviewTouchEventManger().registerListener(listener);
    }

    /**
     * Posted to the main thread. The callback is added once, but it always gets the current type
     * at once with the changed flag false, even when it was already registered. Null is ignored.
     */
    @Override
    public void addUiTypeCallback(OnUiTypeChangedCallback onUiTypeChangedCallback) {
        if (onUiTypeChangedCallback == null) {
            return;
        }
        HandlerThreadUtil.runOnMainThread(() -> {
            if (!onUiTypeChangedCallbacks.contains(onUiTypeChangedCallback)) {
                onUiTypeChangedCallbacks.add(onUiTypeChangedCallback);
            }
            onUiTypeChangedCallback.onUiType(uiType, false);
        });
    }

    @Override
    public void addViewIn(View view, Location location) {
        Log.info(TAG, "addViewIn {} location = {}", view, location);
        getUiLayoutManager().addViewIn(view, location);
    }

    @Override
    public ModeConfiguration.ShutterButtonAnimatable createAnimateDrawable(DrawableModeType type) {
        return DrawableManager.createAnimateDrawable(context, type);
    }

    /**
     * Message what 0 means enter and 1 means exit, with the mode as obj. The flag flips now; the
     * handler may still ignore the message, for example when another immersion mode is already
     * active.
     */
    @Override
    public void enterImmersionMode(@NonNull ImmersionMode immersionMode) {
        Log.debug(TAG, LogHelper.startMessage("enterImmersionMode ").append(immersionMode.name()).toString());
        Message message = Message.obtain();
        message.what = 0;
        message.obj = immersionMode;
        immersionHandler.sendMessage(message);
        isShowImmersionMode = true;
    }

    @Override
    public void exitImmersionMode(@NonNull ImmersionMode immersionMode) {
        Log.debug(TAG, LogHelper.startMessage("exitImmersionMode ").append(immersionMode.name()).toString());
        Message message = Message.obtain();
        message.what = 1;
        message.obj = immersionMode;
        immersionHandler.sendMessage(message);
        isShowImmersionMode = false;
    }

    /**
     * Exit is queued after delayTime on the handler; isShowImmersionMode is left unchanged, and
     * onPause drops such pending messages.
     */
    @Override
    public void exitImmersionModeDelay(ImmersionMode immersionMode, long delayTime) {
        Log.debug(TAG, LogHelper.startMessage("exitImmersionMode ").append(immersionMode.name()).toString());
        Message message = Message.obtain();
        message.what = 1;
        message.obj = immersionMode;
        immersionHandler.sendMessageDelayed(message, delayTime);
    }


    /**
     * Registers the listener for the feature first, then returns the filter's current conflict
     * parameters for it.
     */
    @Override
    public ConflictParamInterface getConflictParams(FeatureId id, OnConflictParamChangedListener listener) {
        getValueFilter().setConflictChangeListener(id, listener);
        return getValueFilter().getConflictParam(id);
    }

    /**
     * enable() runs before the instance is published to the volatile field, so other threads never
     * see a wrapper that has not been enabled.
     */
    @Override
    public DialogWrapper getDialogWrapper() {
        if (dialogRotateWrapper == null) {
            synchronized (LAZY_INIT_LOCK) {
                if (dialogRotateWrapper == null) {
                    DialogRotateWrapper instance = new DialogRotateWrapper(context, platformService);
                    instance.enable();
                    dialogRotateWrapper = instance;
                    Log.debug(TAG, "getDialogWrapper create instance {}", dialogRotateWrapper);
                }
            }
        }
        return dialogRotateWrapper;
    }

    public FunctionEnvironmentInterface getFunctionEnvironment() {
        return functionEnvironment;
    }

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    public List<String> getNormalPhotoSupportedResolution() {
        ArrayList<String> result = new ArrayList<>(10);
        result.addAll(normalPhotoSupportedResolution);
        return result;
    }

    @Override
    public View getShutterButton() {
        return shutterButton;
    }

    @Override
    public ViewGroup getMoveCaptureButton() {
        return moveCaptureButton;
    }

    /**
     * Created lazily under the shared lock; getUiLayoutManager passes it to the layout manager
     * when that is built.
     */
    @Override
    public MoveManagerInterface getMoveManager() {
        if (moveManager == null) {
            synchronized (LAZY_INIT_LOCK) {
                if (moveManager == null) {
                    moveManager = new MoveManager();
                    Log.debug(TAG, "getMoveManager create instance {}", moveManager);
                }
            }
        }
        return moveManager;
    }

    /**
     * With a listener, the current value is delivered at once when non-null, and the listener is
     * then registered once (by equals). The map is cleared in resetBeforeModeActive, so listeners
     * must register again for each mode.
     */
    @Override
    public String getFeatureValue(FeatureId featureId, OnFeatureValueChangedListener onFeatureValueChangedListener) {
        final String value = getValueFilter().getValue(featureId);
        if (onFeatureValueChangedListener != null) {
            if (value != null) {
                onFeatureValueChangedListener.onValueChanged(value, false);
            }
            synchronized (CONFLICT_FILTER_LOCK) {
                List<OnFeatureValueChangedListener> listeners = onFeatureValueChangeListenersMap.computeIfAbsent(featureId, k -> new ArrayList<>(10));
                if (!listeners.contains(onFeatureValueChangedListener)) {
                    listeners.add(onFeatureValueChangedListener);
                }
            }
        }
        return value;
    }

    /**
     * Only created when the context is an Activity; the new timer is also registered for UI type
     * changes.
     */
    @Override
    public RecorderTimerInterface getRecorderTimer() {
        if (recorderTimer == null) {
            if (context instanceof Activity) {
                recorderTimer = new RecorderTimerImpl((Activity) context, this);
                addUiTypeCallback((OnUiTypeChangedCallback) recorderTimer);
            }
        }
        return recorderTimer;
    }

    /**
     * Returns the values supported by the function of the given feature.
     * @param featureId
     * @return supported values, or null if the function or its value set is missing
     */
    public List<String> getSupportedValues(FeatureId featureId){
        // Reads the function's own supported value set, not the conflict-filtered set used for
        // rendering; null when the current mode has no such function.
        FunctionInterface function = UiServiceUtil.getFunction(functions, featureId);
        if(function != null){
            ValueSetInterface valueSet = function.getSupportedValueSet();
            if(valueSet != null){
                return valueSet.getValues();
            }
        }
        return null;
    }

    /**
     * The move manager is created first through its own getter, which takes the same re-entrant
     * lock.
     */
    @NonNull
    public UiLayoutManager getUiLayoutManager() {
        if (uiLayoutManager == null) {
            synchronized (LAZY_INIT_LOCK) {
                if (uiLayoutManager == null) {
                    uiLayoutManager = new UiLayoutManager(context, bus, platformService, getMoveManager());
                    Log.debug(TAG, "getUiLayoutManager create instance {}", (Object) uiLayoutManager);
                }
            }
        }
        return uiLayoutManager;
    }

    @Override
    public UiType getUiType() {
        return uiType;
    }

    public FunctionConflictFilterInterface getValueFilter() {
        return conflictFilter;
    }

    @Override
    public void hideBubbleText() {
        if (bubbleTextController != null) {
            bubbleTextController.hideBubbles();
        }
    }

    /**
     * Posted to the main thread; nothing happens before init has created bigTextArea.
     */
    @Override
    public void hideCenterTip() {
        Log.debug(TAG, "hideCenterTip");
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (bigTextArea != null) {
                    bigTextArea.hide(true);
                    Log.debug(TAG, "hideCenterTip ");
                }
            }
        });

    }

    @Override
    public void hideContainer(Location location, String feature) {
        Log.info(TAG, "hideContainer location = {}, fromType = {}", location, feature);
        getUiLayoutManager().hideContainer(location, feature);
    }

    @Override
    public void hideEffectScrollBar() {
        // Only an EffectBar container supports this; any other container at EFFECT_BAR is left as
        // it is.
        Container container = getUiLayoutManager().getContainer(Location.EFFECT_BAR);
        if (container instanceof EffectBar) {
            ((EffectBar) container).hideEffectScrollBar();
        }
    }

    /**
     * fullScreenViewController exists only after init ran with a non-null main view and page
     * switcher.
     */
    @Override
    public void hideFullScreenView() {
        Log.info(TAG, "hideFullScreenView");
        fullScreenViewController.hideFullScreenView();
    }

    @Override
    public void hideHugeArea() {
        Log.debug(TAG, "hideHugeArea");
        HandlerThreadUtil.runOnMainThread(() -> {
            if (hugeArea != null) {
                hugeArea.hide();
            }
        });
    }

    @Override
    public void hideIconIn(int itemId, Location location) {
    }

    @Override
    public void hideThumbnailView() {
        if (thumbnailController != null) {
            thumbnailController.hideThumbnailView();
        }
    }

    public void hideToggleHolderView() {
        if (toggleGroupLayout != null) {
            toggleGroupLayout.hideToggleHolderView();
        }
    }

    /**
     * Order matters: UI type callbacks and the layout manager come first; the tips view is
     * inflated before BigTextArea reads it; the full-screen controller needs the page. The
     * thumbnail controller and immersion map come after, and waitInit opens last to release
     * updateUi. If mainView or pageSwitcher is null, the page-based parts stay null.
     */
    public void init(PageSwitcher pageSwitcher, ViewGroup mainView, @NonNull PluginManagerInterface pluginManager, @NonNull ShutterButton shutterButton, @NonNull CameraController cameraController) {
        Log.info(TAG, "init mainView = {}", mainView);
        UiTypeChangedUpdater uiTypeChangedUpdater = new UiTypeChangedUpdater(mainView);
        addUiTypeCallback(uiTypeChangedUpdater);
        addUiTypeCallback(getUiLayoutManager());
        addUiTypeCallback(getUiLayoutExternalController());
        pluginManager.addCurrentModeChangedListener(this.getUiLayoutExternalController());
        getUiLayoutManager().init(mainView, pageSwitcher, pluginManager, galleryInOutReceiver, this);
        if (mainView != null && pageSwitcher != null) {
            // The full-screen page is handed to the page switcher so it can be switched to like
            // any other page.
            final FullScreenPage fullScreenPage = (FullScreenPage) mainView.findViewById(R.id.full_screen_page);
            pageSwitcher.addPage(fullScreenPage);
            // A ViewStub leaves the hierarchy once inflated, so a second init finds no stub and
            // skips this block.
            ViewStub viewStub = (ViewStub) mainView.findViewById(R.id.time_lapse_tips_stub);
            if (viewStub != null) {
                timeLapseTipsView = (TimeLapseTipsView) viewStub.inflate();
                // add view to model
                UiModelManager.getInstance(context).bindModel(timeLapseTipsView, BaseUiModel.class);
                addUiTypeCallback(timeLapseTipsView);
                // Registered on the event bus here and unregistered in onDestroy.
                if (bus != null && timeLapseTipsView != null) {
                    bus.register(timeLapseTipsView);
                }
            }
            initMainViewPage(mainView);
            initBigTextArea();
            initHugeArea();
            getUiLayoutExternalController().setPageSwitcher(pageSwitcher);
            fullScreenViewController = new FullScreenViewController(fullScreenPage, getMoveManager(), context);
        } else {
            Log.warn(TAG, "not fully initialized, mainView=" + mainView + ", pageSwitcher=" + pageSwitcher);
        }
        this.shutterButton = shutterButton;

        // Created after the pages, and registered with the plugin manager next to the layout
        // manager.
        initThumbnailController(pluginManager, cameraController);
        pluginManager.addCurrentModeChangedListener(getUiLayoutManager());
        pluginManager.addCurrentModeActiveListener(thumbnailController);
        initImmersionModeMap();
        addRoundModeThumbnailToMainViewPage(mainViewPage);
        waitInit.open();
    }

    public void initCoreLayouts() {
        Log.info(TAG, "initCoreLayouts");
        getUiLayoutManager().initCoreLayout();
    }

    /**
     * The flag is set before layouts are built; a bubble controller that exists now is told here,
     * and one created later is told in showBubbleText.
     */
    public void initOtherLayouts() {
        Log.info(TAG, "initOtherLayouts");
        hasLayoutInitialized = true;
        getUiLayoutManager().initOtherLayouts();
        if (bubbleTextController != null) {
            bubbleTextController.onLayoutInitialized();
        }
    }

    public boolean isBypassedKey(@NonNull KeyEvent event) {
        return bypassedKeys.contains(event.getKeyCode());
    }

    @Override
    public boolean isDoubleTapInSecondScreen() {
        return isDoubleTapInSecondScreen;
    }

    /**
     * False before init has created the full-screen controller.
     */
    @Override
    public boolean isFullScreenPageShowing() {
        return  fullScreenViewController != null && fullScreenViewController.isFullScreenPageShowing();
    }

    @Override
    public boolean isFullScreenViewNeedRetain() {
        return fullScreenViewController.isFullScreenViewNeedRetain();
    }

    @Override
    public boolean isNeedDisableFlash() {
        return fullScreenViewController != null
                && fullScreenViewController.isNeedDisableFlash();
    }

    @Override
    public boolean isShowImmersionMode() {
        return isShowImmersionMode;
    }

    /**
     * Configurable related data changes notifier.
     */
    @Override
    public void notifyDataChanged(FeatureId featureId, boolean applyValue) {
        Log.info(TAG, "notifyDataChanged " + featureId + ", applyValue: " + applyValue);
        List<FunctionInterface> functions = this.functions;
        FunctionEnvironmentInterface functionEnvironment = this.functionEnvironment;
        synchronized (CONFLICT_FILTER_LOCK) {
            FunctionConflictFilterInterface.ChangedFeatures changedFeatures =
                    conflictFilter.updateFeature(featureId, functionEnvironment);
            if (changedFeatures == null) {
                return;
            }
            removeConflictFlashForExternalFlash(featureId, changedFeatures);
            Log.info(TAG, "notifyDataChanged changedFeatures = {}", changedFeatures);
            for (FunctionInterface function : functions) {
                if (!changedFeatures.allChangedValues.contains(function.getFeatureId()) && featureId != function.getFeatureId()) {
                    continue;
                }
                updateUi(function, featureId == function.getFeatureId()
                        ? applyValue
                        : shouldApplyValue(function, changedFeatures.changedValues, changedFeatures.disableChangedValues));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        return activityDelegate.onBackPressed();
    }

    /**
     * Unregisters the tips view from the bus and tears down delegates, the dialog wrapper, the
     * renderer factory and bubbles when present.
     */
    @Override
    public void onDestroy() {
        if (bus != null && timeLapseTipsView != null) {
            bus.unregister(timeLapseTipsView);
        }
        activityDelegate.onDestroy();
        if (dialogRotateWrapper != null) {
            dialogRotateWrapper.onDestroy();
        }
        if(rendererFactory != null){
            rendererFactory.onDestroy();
        }
        if(bubbleTextController != null){
            bubbleTextController.onDestroy();
        }
    }

    /**
     * A key is consumed first by a showing full-screen page, then by the external controller, and
     * only then offered to registered key listeners; true means consumed.
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        if (fullScreenViewController.shouldInterceptKeyEvent()) {
            Log.debug(TAG, "when full screen page show, do not dispatch key event");
            return true;
        }
        if (getUiLayoutExternalController().shouldInterceptKeyEvent()) {
            return true;
        }
        return activityDelegate.onKeyEvent(event);
    }

    /**
     * If an immersion mode is active, every pending handler message, including delayed exits, is
     * dropped and a fresh exit is queued, so the hidden containers come back after the pause.
     */
    @Override
    public void onPause() {
        if (immersionHandler.immersionMode != null) {
            immersionHandler.removeCallbacksAndMessages(null);
            exitImmersionMode(immersionHandler.immersionMode);
        }
        activityDelegate.onPause();
        if (thumbnailController != null) {
            thumbnailController.hideFrontThumbnail();
        }
        if (dialogRotateWrapper != null) {
            dialogRotateWrapper.onPause();
        }
        getUiLayoutExternalController().onActivityPause();
    }

    /**
     * The external controller and delegates resume first. When AppUtil.getDisplayMode() returns 3
     * the front thumbnail is refreshed and shown; for any other value it is cleared.
     */
    @Override
    public void onResume() {
        getUiLayoutExternalController().onActivityResume();
        activityDelegate.onResume();
        if (thumbnailController != null) {
            if (AppUtil.getDisplayMode() == 3) {
                thumbnailController.updateFrontThumbnail();
                thumbnailController.showFrontThumbnail();
            } else {
                thumbnailController.clearFrontThumbnail();
            }
        }
    }

    /**
     * Display mode 3 shows the front thumbnail and posts INVISIBLE for the navigation guide. Any
     * other mode hides it and posts VISIBLE unless the gesture status is 1; for example, another
     * mode with gesture status 0 posts VISIBLE. Without a thumbnail controller the method returns
     * early, and neither the event nor currentDisplay is updated.
     */
    @Override
    public void onScreenDisplayModeChange(int displayMode) {
        Log log = Log.begin(TAG, LogHelper.startMessage("onScreenDisplayModeChange: currentDisplay")
                .append(currentDisplay).toString());
        LogHelper.logIntValue("onScreenDisplayModeChange: displayMode", displayMode, TAG);
        if (thumbnailController == null) {
            return;
        }
        int guideVisibility = View.INVISIBLE;
        if (displayMode == 3) {
            thumbnailController.showFrontThumbnail();
        } else {
            thumbnailController.hideFrontThumbnail();
            if (AppUtil.getGestureStatus() != 1) {
                guideVisibility = View.VISIBLE;
            }
        }
        if (bus != null) {
            bus.post(new GlobalChangeEvent.NavigationBarVisibilityChanged(guideVisibility, false));
        }

        currentDisplay = displayMode;
        Container container = uiLayoutManager.getContainer(Location.TIP_AREA);
        if (container instanceof TipScreenArea) {
            ((TipScreenArea) container).onScreenDisplayModeChange(currentDisplay);
        }
        log.end();
    }

    /**
     * Re-broadcasts the temperature on the event bus for any subscriber.
     */
    @Override
    public void onTemperatureChanged(int temperature) {
        if (bus != null) {
            bus.post(new GlobalChangeEvent.TemperatureChangedEvent(temperature));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        activityDelegate.onWindowFocusChanged(hasFocus);
    }

    /**
     * Posted to the main thread; ignored until init has created bigTextArea.
     */
    @Override
    public void readBurstNum(final int burstNum) {
        Log.debug(TAG, "readBurstNum : " + burstNum);
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (bigTextArea != null) {
                    bigTextArea.readBurstNum(burstNum);
                }
            }
        });
    }

    @Override
    public void refreshFullScreenView() {
        // Needs the full-screen controller that init creates.
        fullScreenViewController.refreshFullScreenView();
    }

    public void removeAutoBtnStatedChangedListener(ToggleGroupLayout.AutoBtnStateChangedListener listener) {
        if (toggleGroupLayout != null) {
            toggleGroupLayout.removeAutoBtnStateChangedListener(listener);
        }
    }


    @Override
    public void removeConflictProvider(ConflictProvider provider) {
        getValueFilter().removeConflictProvider(provider);
    }

    @Override
    public void removeOnActivityDestroyListener(ActivityCallbackInterface.OnActivityDestroyListener onActivityDestroyListener) {
        activityDelegate.removeOnActivityDestroyListener(onActivityDestroyListener);
    }

    @Override
    public void removeOnActivityPauseListener(ActivityCallbackInterface.OnActivityPauseListener onActivityPauseListener) {
        activityDelegate.removeOnActivityPauseListener(onActivityPauseListener);
    }

    @Override
    public void removeOnActivityResultListener(ActivityCallbackInterface.OnActivityResultListener onActivityResultListener) {
        activityDelegate.removeOnActivityResultListener(onActivityResultListener);
    }

    @Override
    public void removeOnActivityResumeListener(ActivityCallbackInterface.OnActivityResumeListener onActivityResumeListener) {
        activityDelegate.removeOnActivityResumeListener(onActivityResumeListener);
    }

    @Override
    public void removeOnBackPressListener(ActivityCallbackInterface.OnBackPressedListener onBackPressedListener) {
        activityDelegate.removeOnBackPressListener(onBackPressedListener);
    }

    @Override
    public void removeOnCenterTipShownListener(OnCenterTipShownListener listener) {
        bigTextArea.removeOnCenterTipShownListener(listener);
    }

    @Override
    public void removeOnKeyEventListener(ActivityCallbackInterface.OnKeyEventListener l) {
        activityDelegate.removeOnKeyEventListener(l);
    }

    @Override
    public void removeOnWindowFocusChangedListener(ActivityCallbackInterface.OnWindowFocusChangedListener l) {
        activityDelegate.removeOnWindowFocusChangedListener(l);
    }

    @Override
    public void removePreviewTouchListener(View.OnTouchListener listener) {
        getUiLayoutManager().getPreviewTouchEventManger().unregisterListener(listener);
    }

    @Override
    public void removeUiTypeCallback(OnUiTypeChangedCallback uiTypeChangedCallback) {
        if (uiTypeChangedCallback == null) {
            return;
        }
        HandlerThreadUtil.runOnMainThread(() -> onUiTypeChangedCallbacks.remove(uiTypeChangedCallback));
    }

    @Override
    public void removeViewIn(View view, Location location) {
        Log.info(TAG, "removeViewIn {} location = {}", view, location);
        getUiLayoutManager().removeViewIn(view, location);
    }

    /**
     * Runs before a new mode becomes active. The filter resets, the bottom tip always hides and
     * the toast hides depending on the mode pair. Value and conflict listeners are cleared, so
     * they must register again for the new mode, and bubbles hide unless isNeedHideBubbles keeps
     * them.
     */
    public void resetBeforeModeActive(ModePluginWrap previousModePluginWrap, ModePluginWrap nextModePluginWrap) {
        Log.info(TAG, "resetBeforeModeActive");
        conflictFilter.resetBeforeModeActive();
        platformService.getService(TipsPlatformService.class).hideBottomTextTip();
        boolean needHideToast = isNeedHideToast(previousModePluginWrap, nextModePluginWrap);
        if (needHideToast) {
            platformService.getService(TipsPlatformService.class).hideToast();
        }
        synchronized (CONFLICT_FILTER_LOCK) {
            onFeatureValueChangeListenersMap.clear();
        }
        getValueFilter().clearConflictChangeListeners();
        if (bubbleTextController != null && isNeedHideBubbles(nextModePluginWrap)) {
            bubbleTextController.hideBubbles();
        }
    }

    /**
     * Any running animation is cancelled and a new one starts from the last reached value. For
     * example, if 0 to 100 is cancelled at 40, a request for 0 animates 40 to 0 over 200 ms. Each
     * frame moves the preview area, whose callback supplies a previewY that the big text area,
     * preview mask, tip area and recorder timer follow.
     */
    @Override
    public void set1To1PreviewTranslation(int translation) {
        if(previewAnimator != null) {
            previewAnimator.cancel();
        }
        previewAnimator = ValueAnimator.ofInt(previewTranslation, translation);
        previewAnimator.setDuration(DURATION_TIME);
        previewAnimator.setInterpolator(new FastOutSlowInInterpolator());
        previewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                previewTranslation = (int) valueAnimator.getAnimatedValue();
                Container container = uiLayoutManager.getContainer(Location.PREVIEW_AREA);
                if (container instanceof PreviewArea) {
                    ((PreviewArea) container).set1To1PreviewTranslation(previewTranslation, previewY -> {
                        bigTextArea.setTranslationY(previewY);
                        mainViewPage.setPreviewMaskTranslationY(previewY);
                        setTipAreaTranslation(previewY);
                        // May create the recorder timer on first use, since getRecorderTimer is
                        // lazy.
                        RecorderTimerInterface recorderTimerInterface = getRecorderTimer();
                        if (recorderTimerInterface instanceof RecorderTimerImpl) {
                            ((RecorderTimerImpl) recorderTimerInterface).setTranslationWhenLandscape(previewY);
                        }
                    });
                }
            }
        });
        previewAnimator.start();
    }

    /**
     * Replaces the whole set; null leaves it empty.
     */
    @Override
    public void setBypassedKeys(List<Integer> bypassedKeys) {
        this.bypassedKeys.clear();
        if (bypassedKeys != null) {
            Log.debug(TAG, LogHelper.startMessage("setBypassedKeys ")
                    .append(Arrays.toString(bypassedKeys.toArray())).toString());
            this.bypassedKeys.addAll(bypassedKeys);
        } else {
            Log.debug(TAG, "setBypassedKeys null");
        }
    }

    /**
     * This overload always counts as user triggered.
     */
    @Override
    public boolean setConflictParam(FeatureId mainId, ConflictParamInterface param, FeatureId resetId) {
        return setConflictParam(mainId, param, resetId, true);
    }

    /**
     * Treated as a user-triggered change with enableNonempty false, so the feature itself stays in
     * the changed set and is re-rendered.
     */
    @Override
    public void setFeatureValue(FeatureId featureId, String value) {
        setFeatureValue(featureId, value, true, false);
    }

    public void setFooterBar(View footerBar) {
        Log.info(TAG, "setFooterBar {}", footerBar);
        if (thumbnailController != null) {
            thumbnailController.setFooterBar(footerBar);
        }
    }

    /**
     * Every render and filter update uses this environment, so it must be set before updateUi.
     */
    public void setFunctionEnvironment(FunctionEnvironment functionEnvironment) {
        this.functionEnvironment = functionEnvironment;
    }

    /**
     * Read when init creates a FrontThumbnailController, so it has to be set before init.
     */
    public void setGalleryInOutReceiver(GalleryInOutReceiver galleryInOutReceiver) {
        this.galleryInOutReceiver = galleryInOutReceiver;
    }

    @Override
    public void setIsDoubleTapInSecondScreen(boolean isDoubleTapInSecondScreen){
        this.isDoubleTapInSecondScreen = isDoubleTapInSecondScreen;
    }

    @Override
    public void setMoveCaptureButton(ViewGroup moveCaptureButton) {
        this.moveCaptureButton = moveCaptureButton;
    }

    /**
     * Keeps its own copy, so later changes to the caller's list do not affect it.
     */
    public void setNormalPhotoSupportedResolution(List<String> resolutions) {
        normalPhotoSupportedResolution.clear();
        normalPhotoSupportedResolution.addAll(resolutions);
    }

    @Override
    public void setOnEnterGalleryCallback(Runnable callback) {
        Log.info(TAG, "setOnEnterGalleryCallback");
        if (thumbnailController != null) {
            thumbnailController.setOnEnterGalleryCallback(callback);
        }
    }

    @Override
    public void setRetainFullScreenViewCallBack(
            FullScreenViewControllerInterface.RetainFullScreenViewCallBack callBack) {
        fullScreenViewController.setRetainFullScreenViewCallBack(callBack);
    }

    /**
     * The controller is created on first use; if layouts were already initialized, it is told at
     * once, since initOtherLayouts will not run again for it.
     */
    @Override
    public void showBubbleText(String anchor, String id, Runnable onBubbleClicked, Runnable onBubbleHidden) {
        if (bubbleTextController == null) {
            bubbleTextController = new BubbleTextController(context, platformService, bus);
            addUiTypeCallback(bubbleTextController);
            if (hasLayoutInitialized) {
                bubbleTextController.onLayoutInitialized();
            }
        }
        LogHelper.logStringValue("showBubbleText ", anchor, TAG);
        bubbleTextController.showBubbleText(anchor, id, onBubbleClicked, onBubbleHidden);
    }

    /**
     * Posted to the main thread; ignored until init has created bigTextArea.
     */
    @Override
    public void showCenterTip(final String center, final TipType state) {
        Log.debug(TAG, "showCenterTip " + state);
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (bigTextArea != null) {
                    bigTextArea.show(center, state, true);
                }
            }
        });
    }

    @Override
    public void showContainer(Location location, String feature) {
        Log.info(TAG, "showContainer location = {}, fromType = {}", location, feature);
        getUiLayoutManager().showContainer(location, feature);
    }

    @Override
    public void showFadeoutCenterTip(final String center, final TipType state) {
        Log.debug(TAG, "showFadeoutCenterTip " + state);
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (bigTextArea != null) {
                    bigTextArea.showFadeOut(center, state);
                    Log.debug(TAG, LogHelper.startMessage("center: ").append(center)
                            .append(", tipType: ").append(state).toString());
                }
            }
        });
    }

    /**
     * The dialog wrapper is paused and timer full-screen views hide bubbles even when the view
     * turns out to be null; only then does null return without showing anything.
     */
    @Override
    public void showFullScreenView(FullScreenView fullScreenView) {
        Log.info(TAG, "showFullScreenView {}", fullScreenView);
        if (dialogRotateWrapper != null) {
            dialogRotateWrapper.onPause();
        }
        if (fullScreenView instanceof TimerCaptureRequest.TimerFullScreenView && bubbleTextController != null) {
            bubbleTextController.hideBubbles();
        }
        if (fullScreenView == null) {
            return;
        }
        fullScreenViewController.showFullScreenView(fullScreenView);
    }

    @Override
    public void showHugeArea(Drawable image, String titleText, String descText) {
        Log.debug(TAG, "showHugeArea titleText = " + titleText + ", descText = " + descText);
        HandlerThreadUtil.runOnMainThread(() -> {
            if (hugeArea != null) {
                hugeArea.show(image, titleText, descText);
            }
        });
    }

    @Override
    public void showIconIn(int itemId, RelativeLayout.LayoutParams params, Location location) {
    }

    /**
     * Setting menu functions are rendered the first time the menu opens in a mode and merged into
     * the shared map, which is pushed to the layout for SETTING_MENU only. Later opens reuse them
     * until updateUi resets the flag.
     */
    @Override
    public void showSettingMenu() {
        Log.info(TAG, "showSettingMenu");
        getUiLayoutManager().initSettingMenuLayoutIfNeeded();

        if (!isSettingMenuRendered) {
            isSettingMenuRendered = true;
            List<FunctionInterface> settingMenuFunctions = getFunctionsByLocation(functions, Location.SETTING_MENU);
            allRendererResultInCurrentMode.putAll(renderFunctions(settingMenuFunctions, functionEnvironment,
                    conflictFilter, rendererFactory));
            getUiLayoutManager().updateUi(allRendererResultInCurrentMode, Location.SETTING_MENU);
        }

        Container container = getUiLayoutManager().getContainer(Location.SETTING_MENU);
        if (container instanceof SettingMenu) {
            ((SettingMenu) container).show();
        }
    }

    /**
     * On the main thread, the tip is skipped while a full-screen page shows or for ignored modes.
     * Otherwise the intelligence scene view is hidden through VisibleConflictable with code 12 and
     * the mode name fades in. The context must be an Activity for the cast.
     */
    @Override
    public void showSwitchModeCenterTip(final String center, final String modeName) {
        Log.debug(TAG, "showSwitchModeCenterTip " + modeName);
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!fullScreenViewController.isFullScreenPageShowing() && !IGNORE_MODE_SWITCH_TIP_MODES.contains(modeName)) {
                    View intelligence_scene = ((Activity) context).findViewById(R.id.intelligence_scene);
                    if (intelligence_scene instanceof VisibleConflictable) {
                        ((VisibleConflictable) intelligence_scene).setVisible(false, 12);
                    }
                    if (bigTextArea != null) {
                        bigTextArea.setModeName(modeName);
                        bigTextArea.showFadeOut(center, TipType.MODE_SWITCH);
                    }
                }
            }
        });
    }

    @Override
    public void showThumbnailView() {
        if (thumbnailController != null) {
            thumbnailController.showThumbnailView();
        }
    }

    public void showToggleHolderView() {
        if (toggleGroupLayout != null) {
            toggleGroupLayout.showToggleHolderView();
        }
    }

    public void updateAutoButtonState(boolean isAutoEnable) {
        if (toggleGroupLayout != null) {
            toggleGroupLayout.updateAutoButtonState(isAutoEnable);
        }
    }

    /**
     * Detaches the function, attaches it again to the current environment, then re-renders with
     * applyValue true so its value is pushed again. An id with no function in the current mode is
     * ignored.
     */
    @Override
    public void updateFeature(FeatureId featureId) {
        Log.debug(TAG, "updateFeature featureId =" + featureId);
        FunctionInterface function = UiServiceUtil.getFunction(functions, featureId);
        if (function != null) {
            function.detach(true);
            function.attach(functionEnvironment);
            notifyDataChanged(featureId, true);
        }
    }

    /**
     * Converts legacy UI elements to render results, merges them into the shared map and refreshes
     * only EFFECT_BAR; an empty conversion changes nothing.
     */
    public void updateOldEffectBarUiElement(List<com.huawei.camera2.api.uicontroller.UiElement> newUiElements) {
        Map<FeatureId, RenderResult> newResults = UiWrapper.convertToRendererResult(newUiElements);
        if (!newResults.isEmpty()) {
            Log.debug(TAG, "updateOldEffectBarUiElement {}", newResults.keySet());
            allRendererResultInCurrentMode.putAll(newResults);
            getUiLayoutManager().updateUi(allRendererResultInCurrentMode, Location.EFFECT_BAR);
        }
    }

    @Override
    public void updateThumbnail(Bitmap thumbnail) {
        Log.info(TAG, "updateThumbnail {}", thumbnail);
        if (thumbnailController != null) {
            thumbnailController.updateThumbnail(thumbnail);
        }
    }

    /**
     * Re-renders a whole mode. It blocks until init has finished, swaps in the functions, tells
     * listeners their current filter values, then rebuilds the shared map from AR results and all
     * functions outside the setting menu. Setting menu functions are also rendered only when that
     * menu is on screen.
     */
    public void updateUi(@NonNull List<FunctionInterface> functions, @NonNull ModePlugin modePlugin) {
        Log log = Log.begin(TAG, LogHelper.startMessage("updateUi for:")
                .append(modePlugin.getConfiguration().getModeConfiguration().getName()).toString());
        waitInit.block();
        this.functions = functions;
        if (bigTextArea != null) {
            bigTextArea.setModeName(modePlugin.getMode().getModeName());
        }

        ModeConfiguration configuration = modePlugin.getConfiguration().getModeConfiguration();
        getUiLayoutManager().setMode(configuration.getName(), configuration.getModeType());
        for (FunctionInterface function : functions) {
            notifyFeatureValueChanged(function.getFeatureId(),
                    conflictFilter.getValue(function.getFeatureId()), false);
        }

        // Passes the current uiType, so no type-change callbacks fire; the call only gives the tip
        // area the current environment and hint button state.
        HandlerThreadUtil.runOnMainThread(() -> updateUiType(uiType));

        getUiLayoutExternalController().setMode(modePlugin.getMode(), functionEnvironment.isFrontCamera());

        // Cleared here so results from the previous mode never reach the new layout.
        allRendererResultInCurrentMode.clear();

        allRendererResultInCurrentMode.putAll(renderArFunctions(configuration.getStaticModeGroupName()));

        List<FunctionInterface> nonSettingMenuFunctions = CollectionUtil.subtraction(functions,
                getFunctionsByLocation(functions, Location.SETTING_MENU));
        allRendererResultInCurrentMode
                .putAll(renderFunctions(nonSettingMenuFunctions, functionEnvironment, conflictFilter, rendererFactory));

        Container container = getUiLayoutManager().getContainer(Location.SETTING_MENU);
        if (container instanceof SettingMenu && container.getView().isShown()) {
            List<FunctionInterface> settingMenuFunctions = getFunctionsByLocation(functions, Location.SETTING_MENU);
            allRendererResultInCurrentMode.putAll(renderFunctions(settingMenuFunctions, functionEnvironment,
                    conflictFilter, rendererFactory));
            isSettingMenuRendered = true;
        } else {
            isSettingMenuRendered = false;
        }

        // Posted after any child-view posts made while rendering, so groups are complete when the
        // layout reads the map; the external controller gets the map at once.
        rendererFactory.getMainHandler().post(
                () -> getUiLayoutManager().updateUi(allRendererResultInCurrentMode));
        getUiLayoutExternalController().updateAllRendererResult(allRendererResultInCurrentMode);

        log.end();
    }


    /**
     * Callbacks are told (with the changed flag true) only when the type really changes, while the
     * tip area is refreshed on every call.
     */
    public final void updateUiType(UiType uiType) {
        if (this.uiType != uiType) {
            this.uiType = uiType;
            Log.info(TAG, LogHelper.startMessage("updateUiType ").append(this.uiType).toString());
            for (OnUiTypeChangedCallback onUiTypeChangedCallback : onUiTypeChangedCallbacks) {
                onUiTypeChangedCallback.onUiType(this.uiType, true);
            }
        }
        Container container = getUiLayoutManager().getContainer(Location.TIP_AREA);
        if (container instanceof TipScreenArea) {
            TipScreenArea tipScreenArea = (TipScreenArea) container;
            tipScreenArea.setFunctionEnvironment(functionEnvironment);
            tipScreenArea.updateHintButton(uiType);
        }

    }

    @Override
    public void addPreviewTouchListener(View.OnTouchListener listener, TouchEventRank rank) {
        // A null rank falls back to the plain registration.
        if (rank == null) {
            getUiLayoutManager().getPreviewTouchEventManger().registerListener(listener);
        } else {
            getUiLayoutManager().getPreviewTouchEventManger().registerListener(listener, rank);
        }
    }

    /**
     * The filter applies the conflict and reports the changed features; each changed function is
     * re-rendered in resolved order, with VIDEO_RESOLUTION last. One-time parameters are removed
     * on both paths. It returns false when nothing changed, with no UI update.
     */
    @Override
    public boolean setConflictParam(FeatureId mainId, ConflictParamInterface param,
                                    FeatureId resetId, boolean isUserTrigger) {
        Log.info(TAG, "setConflictParam {}->{} param={}", resetId, mainId, param);
        ArrayList<FunctionInterface> copiedFunctions = new ArrayList<>(this.functions);
        FunctionEnvironmentInterface functionEnvironment = this.functionEnvironment;
        synchronized (CONFLICT_FILTER_LOCK) {
            FunctionConflictFilterInterface.ChangedFeatures changedFeatures =
                    conflictFilter.setConflictParam(mainId, functionEnvironment, param, resetId, isUserTrigger);
            if (changedFeatures == null || changedFeatures.allChangedValues.size() <= 0) {
                conflictFilter.removeOneTimeParam(this.functions);
                return false;
            }
            removeConflictFlashForExternalFlash(mainId, changedFeatures);
            Log.info(TAG, "setConflictParam changedFeatures = {}", changedFeatures);
            resolveFunctionsOrder(copiedFunctions);
            for (FunctionInterface function : copiedFunctions) {
                if (changedFeatures.allChangedValues.contains(function.getFeatureId())) {
                    updateUi(function, shouldApplyValue(function, changedFeatures.changedValues,
                            changedFeatures.disableChangedValues));
                }
            }
            conflictFilter.removeOneTimeParam(this.functions);
        }
        return true;
    }

    /**
     * Unknown features are ignored. enableNonempty is also passed as disableFeatureOnChanged, so
     * when it is true the feature itself is not re-rendered and listeners are told the change was
     * user triggered.
     */
    @Override
    public void setFeatureValue(FeatureId featureId, String value, boolean isUserTrigger, boolean enableNonempty) {
        FunctionInterface function = UiServiceUtil.getFunction(functions, featureId);
        if (function != null) {
            UiServiceUtil.functionSet(function, value, new UiServiceUtil.Condition(isUserTrigger,
                            enableNonempty, false),
                    "setFeatureValue");
            setFeatureValue(function.getFeatureId(), value, getValueFilter(),
                    functionEnvironment, enableNonempty);
        }
    }

    @Override
    public void updateThumbnail(Bitmap thumbnail, ThumbnailControllerInterface.ThumbnailType thumbnailType) {
        if (thumbnailController != null) {
            thumbnailController.updateThumbnail(thumbnail, thumbnailType);
        }
    }

    /**
     * The functions are copied before locking, so a mode switch cannot change the loop. When
     * disableFeatureOnChanged is set, the feature is dropped from the changed set and the external
     * flash rule applies. Listeners then get the filter's resulting value, which can differ from
     * the one requested. The filter result is used without a null check here.
     */
    private void setFeatureValue(FeatureId featureId, String value,
            FunctionConflictFilterInterface conflictFilter, FunctionEnvironmentInterface functionEnvironment,
            boolean disableFeatureOnChanged) {
        ArrayList<FunctionInterface> copiedFunctions = new ArrayList<>(this.functions);
        synchronized (CONFLICT_FILTER_LOCK) {
            FunctionConflictFilterInterface.ChangedFeatures changedFeatures =
                    conflictFilter.setFeatureValue(featureId, functionEnvironment, value);
            if (disableFeatureOnChanged) {
                changedFeatures.allChangedValues.remove(featureId);
                removeConflictFlashForExternalFlash(featureId, changedFeatures);
            }
            Log.info(TAG, "setFeatureValue changedFeatures = {}", changedFeatures);
            resolveFunctionsOrder(copiedFunctions);
            for (FunctionInterface function : copiedFunctions) {
                if (changedFeatures.allChangedValues.contains(function.getFeatureId())) {
                    updateUi(function, shouldApplyValue(function, changedFeatures.changedValues, changedFeatures.disableChangedValues));
                }
            }
            notifyFeatureValueChanged(featureId, conflictFilter.getValue(featureId), disableFeatureOnChanged);
        }
    }

    /**
     * Mirror of showImmersionMode: restores the capture button on the UI thread when it is one of
     * the two known layouts.
     */
    private void exitImmersionMode() {
        AppUtil.runOnUiThread(() -> {
            ViewGroup moveButton = getMoveCaptureButton();
            if (moveButton instanceof MetaBallLayout) {
                ((MetaBallLayout) moveButton).exitImmersionMode();
            } else if (moveButton instanceof SideCaptureButtonLayout) {
                ((SideCaptureButtonLayout) moveButton).exitImmersionMode();
            }
        });
    }

    /**
     * A feature in a group re-renders the whole group under its first member's id, and the layout
     * is refreshed even if nothing changed. A single feature is re-rendered, and the map and
     * layout are updated only when the new result differs by equals. A null result that replaces a
     * stored one removes that entry.
     */
    private void updateUi(FunctionInterface function, boolean applyValue) {
        Log log = Log.begin(TAG, LogHelper.startMessage("updateUi ").append(function.getFeatureId())
                .append(" applyValue = ").append(applyValue).toString());
        List<FeatureId> groupFeatures = FeatureUiConfig.findFeatureGroup(function.getFeatureId());
        if (groupFeatures != null) {
            ArrayList<FunctionInterface> groupFunctions = new ArrayList<>(10);
            for (FeatureId groupFeatureId : groupFeatures) {
                FunctionInterface groupFunction = UiServiceUtil.getFunction(functions, groupFeatureId);
                if (groupFunction != null) {
                    groupFunctions.add(groupFunction);
                }
            }

            if (groupFunctions.size() >= 1) {
                RenderResult renderResult = renderFunctionGroup(functionEnvironment, groupFunctions, conflictFilter, rendererFactory,
                        applyValue ? function.getFeatureId() : null);

                if (renderResult != null) {
                    allRendererResultInCurrentMode.put(groupFunctions.get(0).getFeatureId(), renderResult);
                } else {
                    allRendererResultInCurrentMode.remove(groupFunctions.get(0).getFeatureId());
                }

                getUiLayoutManager().updateUi(allRendererResultInCurrentMode, groupFunctions.get(0).getFeatureId());
                getUiLayoutExternalController().updateAllRendererResult(allRendererResultInCurrentMode);
            }
        } else {
            RenderResult renderResult = renderFunction(functionEnvironment, function, conflictFilter,
                    rendererFactory, applyValue);
            if (!Objects.equals(renderResult, allRendererResultInCurrentMode.get(function.getFeatureId()))) {
                if (renderResult != null) {
                    allRendererResultInCurrentMode.put(function.getFeatureId(), renderResult);
                } else {
                    allRendererResultInCurrentMode.remove(function.getFeatureId());
                }

                getUiLayoutManager().updateUi(allRendererResultInCurrentMode, function.getFeatureId());
                getUiLayoutExternalController().updateAllRendererResult(allRendererResultInCurrentMode);
            }
        }
        log.end();
    }

    /**
     * Runs on the main looper. It tracks one immersion mode at a time: entering while one is
     * active is ignored, and exit only applies to the mode that was entered.
     */
    private class ImmersionHandler extends Handler {
        // whether immersion mode is currently active
        boolean isImmersionActive = false;
        // the immersion mode that was entered
        ImmersionMode immersionMode;

        ImmersionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages without an ImmersionMode object are dropped.
            if (!(msg.obj instanceof ImmersionMode)) {
                return;
            }
            ImmersionMode immersionMode = (ImmersionMode) (msg.obj);

            // Reads the uiLayoutManager field directly; init has created it by the time immersion
            // messages arrive.
            Container tabBar = uiLayoutManager.getContainer(Location.TAB_BAR);
            // Enter hides the mode's containers. EV keeps the EV overlay, ZOOM calls
            // hidePreviewOverlayExcludePip, and any other mode hides the preview overlay. A mode
            // with no list hides no containers but still fades the views below.
            if (msg.what == 0 && !isImmersionActive) {
                List<Location> locationList = immersionModeListMap.get(immersionMode);
                if (locationList != null) {
                    for (Location location : locationList) {
                        hideContainer(location, immersionMode.name());

                    }
                    if (immersionMode == ImmersionMode.EV) {
                        getUiLayoutManager().hidePreviewOverlayExcludeEv();
                    } else if (immersionMode == ImmersionMode.ZOOM) {
                        getUiLayoutManager().hidePreviewOverlayExcludePip();
                    } else {
                        getUiLayoutManager().hidePreviewOverlay(false);
                    }
                }


                // Alpha 0 hides the tab bar's external view and the intelligence scene view
                // without changing their layout.
                if (tabBar instanceof TabContainer) {
                    ((TabContainer) tabBar).setExternalViewAlpha(0.0f);
                }
                View v = ((Activity) context).findViewById(R.id.intelligence_scene);
                if (v != null) {
                    v.setAlpha(0.0f);
                }
                // The entered mode is recorded so that only a matching exit restores the UI.
                isImmersionActive = true;
                this.immersionMode = immersionMode;
                showImmersionMode();
                return;
            }
            // For example, after entering EV, an exit for ZOOM fails this check and EV stays
            // active; a second enter also lands here and is ignored, since what is 0.
            boolean isReady = isImmersionActive
                    && msg.what == 1
                    && this.immersionMode == (ImmersionMode) msg.obj;
            if (!isReady) {
                Log.pass();
                return;
            }

            // Restores in reverse: capture button, containers, preview overlay views, then the
            // faded views, and finally clears the recorded state.
            List<Location> immersionModeList = immersionModeListMap.get(immersionMode);

            exitImmersionMode();

            if (immersionModeList != null) {
                for (Location location : immersionModeList) {
                    showContainer(location, immersionMode.name());
                }
                getUiLayoutManager().showViewsOnPreview();
            }

            View v = ((Activity) context).findViewById(R.id.intelligence_scene);
            if (v != null) {
                v.setAlpha(1.0f);
            }
            if (tabBar instanceof TabContainer) {
                ((TabContainer) tabBar).setExternalViewAlpha(1.0f);
            }
            isImmersionActive = false;
            this.immersionMode = null;
        }
    }
}
