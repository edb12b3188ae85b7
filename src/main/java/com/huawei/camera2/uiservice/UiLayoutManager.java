/*
 * Builds and tracks the camera screen's UI containers, one per Location, inflating their view
 * stubs under a bound root view in stages: preview, startup (tab, indicator and footer bars),
 * core, then other layouts, each run at most once and guarded by a flag. Each container added
 * through addContainer gets the current orientation and UI type, fires any callbacks waiting for
 * its location, is hidden again if hide reasons are still recorded, and takes any views stashed
 * for it. Feature results, a map from FeatureId to RendererItemInfo, are grouped by location
 * through FeatureUiConfig and pushed to the matching containers. The latest map from updateUi is
 * kept and replayed for containers created later. Mode changes, orientation events and UI type
 * changes fan out from here to the containers, and a shared lock pairs each container's creation
 * with the current mode so no container misses a mode change.
 */
package com.huawei.camera2.uiservice;

import animation2.FadeOnlyAnimStrategy;
import animation2.TranslationFadeAnimStrategy;

import app.callback.ViewActionRunnable;

import app.camera.halffold.ActionConsumer;
import app.camera.halffold.CommandTimestampConsumer;
import app.camera.halffold.ViewActionConsumer;

import app.camera.plugins.ModePluginManager;

import app.nordaren.DeferredUiCallback;

import app.mode3.ModePluginWrap;

import app.ui.container.CameraContainer;
import app.ui.container.FooterBarContainer;
import app.ui.container.IndexedTaskRunnable;
import app.ui.container.IndicatorBarContainer;
import app.ui.container.IntelligenceSceneArea;
import app.ui.container.PlaceholderContainer;
import app.ui.container.RoundModesContainer;
import app.ui.container.SettingMenuContainer;
import app.ui.container.SimpleContainer;
import app.ui.container.TabContainer;
import app.ui.container.TipScreenArea;
import app.ui.container.TreasureBoxArea;
import app.ui.container.ZoomBarArea;

import app.ui.layout.ElapsedTimeConsumer;
import app.ui.layout.FunctionalStartupUpdater;
import app.ui.layout.LayoutIdleHandler;

import com.huawei.camera.R;
import mivovia.material.TouchListenerDispatcher;

import modemapping.MacroSetFunction;

import performance.UiStartupReport;


import timing.TimingConsumer;

import com.huawei.camera.controller.DispatchRunnable3;
import com.huawei.camera.controller.UiDispatchRunnable;
import com.huawei.camera2.api.internal.UiActionRunnable;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uicontroller.EnableEventInterface;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.ModeTabBarControllerInterface;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.ui.element.MoveManager;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.page.FullScreenPage;
import com.huawei.camera2.ui.page.PageSwitcher;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.uiservice.container.curvearea.CurveBarLayout;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLandscapeLayout;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.RotationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.os.Looper;
import android.util.ArraySet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;

/**
 * Registers itself on the bus in the constructor, and acts as both the plugin manager's
 * current-mode listener and the UI type callback; bindLayoutHost must run before any init method
 * because they dereference rootView.
 */
public final class UiLayoutManager implements PluginManagerInterface.CurrentModeChangedListener,
        OnUiTypeChangedCallback {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Matched by exact class through getClass(), so a subclass of one of these does not count;
     * containers listed here are shown or hidden through setVisibility, all others only through
     * alpha.
     */
    private static final List<Class> CONTAINERS_WITH_VISIBILITY = Arrays.asList(
                                                                        ZoomBarArea.class,
                                                                        CameraContainer.class,
                                                                        PreviewArea.class,
                                                                        RoundModesContainer.class,
                                                                        TreasureBoxLandscapeLayout.class);
    /**
     * All the containers in this map can be added or removed any time.
     */
    private final HashMap containers = new HashMap(30);
    /**
     * Reasons for which the container at a location is hidden.
     */
    private final HashMap hiddenFeatures = new HashMap(30);
    /**
     * All the gotCallbacks of the waiting containers in this map,
     * the callbacks will be remove when the specific container has added.
     */
    private final HashMap containerGotCallbacks = new HashMap(30);

    private static final String TAG = "UI_" + UiLayoutManager.class.getSimpleName();
    private final Context context;
    private final Bus bus;
    private final PlatformService platformService;
    /**
     * Held while a container is added together with reading currentMode, and for the whole of
     * onCurrentModeChanged, so a container created during a mode change either sees the new mode
     * or receives it from the change.
     */
    private final Object lock = new Object();
    /**
     * One dispatcher is shared by the preview view and the half-fold preview view, and is also
     * handed out through getTouchListener.
     */
    private final TouchListenerDispatcher touchListener = new TouchListenerDispatcher();

    /**
     * Set by bindLayoutHost; it stays null until then, and only initOtherLayout, initSettingMenu
     * and refreshLayout check for that.
     */
    private ViewGroup rootView;
    private PreviewArea previewArea;
    private FooterBarContainer footerBarArea;
    private TreasureBoxArea treasureBoxArea;
    private TipScreenArea tipScreenArea;

    private PageSwitcher pageSwitcher;
    private PluginManagerInterface pluginManager;
    private MoveManagerInterface moveManager;
    private GalleryInOutReceiver galleryReceiver;
    /**
     * Set only by setCurrentModeName; dispatchUiUpdate compares it with the burst mode's class
     * name to decide whether to hide some areas.
     */
    private String currentModeName;
    /**
     * Replaced at the end of onCurrentModeChanged under the lock, and read when new containers are
     * created so they start in the current mode.
     */
    private ModePluginWrap currentMode;

    /**
     * Only stored and returned in the shown code.
     */
    private boolean startupUiSuppressed = false;
    /**
     * Views waiting for the container of their location to be added.
     */
    private ConcurrentHashMap stashedViews = new ConcurrentHashMap(30);
    /**
     * The last map passed to updateUi, replayed by each init step for the location it just created
     * so late containers still get their elements.
     */
    private Map<FeatureId, RendererItemInfo> functionalStartupResults;
    /**
     * Created lazily and shared: every missing location gets this same placeholder from
     * getContainer.
     */
    private PlaceholderContainer emptyContainer;

    private UiServiceImpl callback;
    // The features are hidden while a capture is prepared.
    private volatile boolean featuresHidden = false;
    /**
     * The mode name seen on the previous handleBurstModeExit call, used to detect leaving burst
     * mode.
     */
    private String lastModeName;
    private boolean hasInitOtherLayout = false;
    private boolean hasInitCoreLayout = false;
    private boolean hasInitStartupLayout = false;
    /**
     * Filled by hasStartupMode; used as the mode for the indicator and footer bars when no mode
     * change has arrived yet.
     */
    private ModePluginWrap startupMode;
    /**
     * Last value from onUiType; it is null until the first call, and containers added before then
     * receive null.
     */
    private UiType uiType;

    /**
     * Called once per registration, either at once when the container exists or when addContainer
     * later adds a container at that location.
     */
    public interface ContainerGotCallback {
        void onContainerGot(Container container);
    }

    /**
     * Registering here also delivers any sticky orientation event at once, but the container map
     * is still empty, so that first delivery reaches no container.
     */
    public UiLayoutManager(@NonNull Context context, @NonNull Bus bus,
                           @NonNull PlatformService platformService,
                           @NonNull MoveManager manager) {
        this.context = context;
        this.bus = bus;
        this.platformService = platformService;
        this.moveManager = manager;
        this.bus.register(this);

    }

    /**
     * Only on infold products with a landscape front camera, and only after bindLayoutHost has set
     * the callback; otherwise the view gets no animation strategy.
     */
    private void applyInfoldLayout(View view, TranslationFadeAnimStrategy animStrategy) {
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() && callback != null) {
            callback.getResourceReleaser().registerStrategy(view, animStrategy);
        }
    }

    /**
     * Picks the mechanism per container class and tag: listed classes use visibility, others use
     * alpha. A null view means the container has no view yet, so nothing is changed.
     */
    private static void setContainerVisibility(Container container, int visibility, float alpha,
                                               String tag) {
        if (container.getView() == null) {
            return;
        }
        View view = container.getView();
        if (CONTAINERS_WITH_VISIBILITY.contains(container.getClass())) {
            // For the zoom bar's curve layout the tag chooses the call: with "MoreMenu" the curve
            // layout applies the visibility itself.
            if (ZoomBarArea.class.equals(container.getClass()) && "MoreMenu".equals(tag)
                    && view instanceof CurveBarLayout) {
                ((CurveBarLayout) view).applyVisibility(visibility);
            } else if (ZoomBarArea.class.equals(container.getClass()) && "zoomEvent".equals(tag)
                    && view instanceof CurveBarLayout) {
                // With "zoomEvent" the view is kept visible whatever visibility was asked for, and
                // only its base alpha changes; e.g. alpha 0 leaves it VISIBLE but fully
                // transparent.
                view.setVisibility(View.VISIBLE);
                ((CurveBarLayout) view).setBaseAlpha(alpha);
            } else {
                view.setVisibility(visibility);
            }
        } else {
            // Containers outside the list never change visibility here; e.g. a GONE request with
            // alpha 0 just makes the view transparent.
            view.setAlpha(alpha);
        }

        // view cannot change the touch state immediately.
        if (view instanceof EnableEventInterface) {
            ((EnableEventInterface) view).setTouchEnable(visibility == View.VISIBLE);
        }
    }

    /**
     * Setup Tip screen area.
     */
    public static void initTipScreenArea(UiLayoutManager manager) {
        // Static helper on the given manager; it needs rootView, callback and platformService
        // bound first.
        Log log = Log.begin(TAG, "initTipScreenArea");
        manager.tipScreenArea = new TipScreenArea(manager.context, manager.rootView, manager.platformService,
                manager.bus, manager.callback);
        // Setting the mode and adding the container under the lock means a concurrent mode change
        // cannot slip between them: it either ran before, so currentMode is already new, or runs
        // after and finds the tip area in the map.
        synchronized (manager.lock) {
            manager.tipScreenArea.setCurrentMode(manager.currentMode);
            manager.addContainer(Location.TIP_AREA, manager.tipScreenArea);
            if (manager.currentMode != null) {
                manager.tipScreenArea.onCurrentModeChanged(manager.currentMode);
            }
        }
        // The stored results are replayed only for TIP_AREA, so a tip area created after updateUi
        // still gets its elements.
        if (manager.functionalStartupResults != null) {
            manager.dispatchUiResults(Location.TIP_AREA, manager.functionalStartupResults);
        }
        log.end();
        manager.applyInfoldLayout(manager.tipScreenArea.getView(), new FadeOnlyAnimStrategy());
    }

    /**
     * Same dispatch as updateUi but the map is not stored, so containers created later will not
     * have it replayed.
     */
    public static void updateFunctionalStartupUiAt(UiLayoutManager uiLayoutManager, Location specificLocation,
                                                   Map all) {
        String message = "updateFunctionalStartupUi specificLocation = " + specificLocation + ", all = "
                + all.keySet();
        Log log = Log.begin(TAG, message);
        uiLayoutManager.dispatchUiUpdate(specificLocation, all);
        log.end();
    }

    public static void updateUi(UiLayoutManager uiLayoutManager, Location specificLocation, Map all) {
        String message = "updateUi specificLocation = " + specificLocation + ", all = " + all.keySet();
        Log log = Log.begin(TAG, message);
        // Stored before dispatching so any container created afterwards replays this map.
        uiLayoutManager.functionalStartupResults = all;
        uiLayoutManager.dispatchUiUpdate(specificLocation, all);
        log.end();
    }

    /**
     * Runs two passes: first groups the result items by the location their feature config gives,
     * then walks every registered container and hands it its group. E.g. features A and B
     * configured at EFFECT_BAR and C at TAB_BAR give {EFFECT_BAR: [A, B], TAB_BAR: [C]}.
     */
    private void dispatchUiUpdate(Location specificLocation, Map all) {
        HashMap locationElements = new HashMap(30);
        for (Map.Entry entry : (Set<Map.Entry>) all.entrySet()) {
            // A feature with no config is logged and skipped; its item reaches no container.
            FeatureUiConfig config = FeatureUiConfig.getConfig((FeatureId) entry.getKey());
            if (config == null) {
                Log.error(TAG, "updateUi " + entry.getKey() + "failed");
                continue;
            }
            Location location = config.getLocation();
            // With a specific location, items for other locations are left out; with null, all are
            // kept.
            if (specificLocation != null && specificLocation != location) {
                continue;
            }
            if (locationElements.get(location) == null) {
                locationElements.put(location, new ArrayList(10));
            }
            ((List) locationElements.get(location)).add((RendererItemInfo) entry.getValue());
        }
        // A copy of the entries is taken under the lock, so the loop below works on a snapshot
        // and does not need the lock.
        Set containerEntries;
        synchronized (containers) {
            containerEntries = new HashMap(containers).entrySet();
        }
        // Iterates containers, not groups, so a container whose location has no items still gets
        // updateElements with an empty list.
        for (Map.Entry entry : (Set<Map.Entry>) containerEntries) {
            Location location = (Location) entry.getKey();
            if (specificLocation != null && specificLocation != location) {
                continue;
            }
            List elements = (List) locationElements.get(location);
            Container container = (Container) entry.getValue();
            if (container == null) {
                continue;
            }
            if (elements == null) {
                elements = new ArrayList(10);
            }
            // burst mode hides these areas instead of updating them
            if (location == Location.EFFECT_BAR) {
                // Outside burst mode the "burst" reason is removed; the area only reappears if no
                // other reason is still recorded for it.
                if ("com.huawei.camera2.mode.burst.BurstMode".equals(currentModeName)) {
                    Log.debug(TAG, "skip update EFFECT_BAR in burst mode");
                    setContainerAlphaOrVisibility(0.0F, Location.EFFECT_BAR, "burst");
                    continue;
                }
                setContainerAlphaOrVisibility(1.0F, Location.EFFECT_BAR, "burst");
            }
            if (location == Location.CURVE_AREA) {
                if ("com.huawei.camera2.mode.burst.BurstMode".equals(currentModeName)) {
                    Log.debug(TAG, "skip update CURVE_AREA in burst mode");
                    setContainerAlphaOrVisibility(0.0F, Location.CURVE_AREA, "burst");
                    continue;
                }
                setContainerAlphaOrVisibility(1.0F, Location.CURVE_AREA, "burst");
            }
            // TIP_AREA gets this burst handling only on fold products with a main display;
            // elsewhere it is always updated.
            if (location == Location.TIP_AREA && ProductTypeUtil.isFoldProductWithMainDisp()) {
                if ("com.huawei.camera2.mode.burst.BurstMode".equals(currentModeName)) {
                    Log.debug(TAG, "skip update TIP_AREA in burst mode");
                    setContainerAlphaOrVisibility(0.0F, Location.TIP_AREA, "burst");
                    continue;
                }
                setContainerAlphaOrVisibility(1.0F, Location.TIP_AREA, "burst");
            }
            if (!CollectionUtil.isEmptyCollection(elements)) {
                Log.debug(TAG, container.getClass().getSimpleName() + " updateElements " + elements);
            }
            container.updateElements(elements);
        }
        // Reports only the locations that had at least one item, including ones skipped for burst
        // mode or with no container.
        if (pluginManager != null && pluginManager.getFunctionalStartupUiManager() != null) {
            pluginManager.getFunctionalStartupUiManager().recordFunctionalStartupUiUpdated(locationElements.keySet());
        }
    }

    /**
     * Binds the root view and the collaborators used by the layout initialization.
     */
    public void bindLayoutHost(ViewGroup rootView, PageSwitcher pageSwitcher, PluginManagerInterface pluginManager,
                               GalleryInOutReceiver galleryReceiver, UiServiceImpl callback) {
        // Must be called before any init method, since they dereference rootView and pass these
        // collaborators to the containers.
        this.rootView = rootView;
        this.pageSwitcher = pageSwitcher;
        this.pluginManager = pluginManager;
        this.galleryReceiver = galleryReceiver;
        this.callback = callback;
    }

    /**
     * Setup basic containers which is unrelated to modes.
     */
    public void initCoreLayout() {
        // The preview and startup stages run before the once-only check; each guards itself, so
        // calling this again does not rebuild them.
        if (previewArea == null) {
            initPreviewLayout();
        }
        initStartupLayout(false);

        if (hasInitCoreLayout) {
            Log.info(TAG, "initCoreLayout hasInitCoreLayout return");
            return;
        }
        // Set before the work below so a nested or repeated call returns early.
        hasInitCoreLayout = true;
        // init CurveArea begin
        ViewStub curveAreaViewStub = rootView.findViewById(R.id.camera_curve_area_view_stub);
        // A ViewStub leaves the hierarchy once inflated, so a null lookup here means the curve
        // area was already inflated or the layout lacks it; then no curve container is made.
        if (curveAreaViewStub != null) {
            Log log = Log.begin(TAG, "initCurveArea");
            curveAreaViewStub.inflate();
            ZoomBarArea curveArea = new ZoomBarArea(rootView, platformService, moveManager);
            Location location = Location.CURVE_AREA;
            // Same lock pairing as the other areas, so the curve area is not left on an old mode.
            synchronized (lock) {
                addContainer(location, curveArea);
                if (currentMode != null) {
                    curveArea.updateMode(currentMode);
                }
            }
            if (functionalStartupResults != null) {
                dispatchUiResults(location, functionalStartupResults);
            }
            log.end();
        }
        // init CurveArea end
        // init round Modes Area begin
        RoundModesContainer roundModesArea = new RoundModesContainer(rootView, callback);
        // Added without the lock and without the current mode; the shown mode-change code does not
        // forward modes to FULL_PAGE_AREA.
        addContainer(Location.FULL_PAGE_AREA, roundModesArea);
        // init round Modes Area end
        // init footBar start
        ViewStub footerBarPausedLayoutStub = (ViewStub) rootView.findViewById(
                R.id.camera_footer_bar_paused_layout_id);
        // The footer paused and recording stubs are only inflated here; no container is registered
        // for them.
        if (footerBarPausedLayoutStub != null) {
            Log log = Log.begin(TAG, "footBarPausedLayoutStub");
            footerBarPausedLayoutStub.inflate();
            log.end();
        }
        ViewStub footerBarRecordingViewStub = (ViewStub) rootView.findViewById(
                R.id.camera_footer_bar_recording_view_id);
        if (footerBarRecordingViewStub != null) {
            Log log = Log.begin(TAG, "footBarRecordingViewStub");
            footerBarRecordingViewStub.inflate();
            log.end();
        }

        ViewStub footerBarPausedViewStub = (ViewStub) rootView.findViewById(
                R.id.camera_footer_bar_paused_view_id);
        if (footerBarPausedViewStub != null) {
            Log log = Log.begin(TAG, "footBarPausedViewStub");
            footerBarPausedViewStub.inflate();
            log.end();
        }
        // footerBarArea is created by initStartupLayout, which runs at the top of this method.
        if (footerBarArea == null) {
            Log.error(TAG, "footerBarArea is null.");
        } else {
            footerBarArea.initOtherFooterBarLayout(bus);
        }
        // init footBar end
        // init effect begin
        ViewStub effectBarViewStub = (ViewStub) rootView.findViewById(R.id.camera_effect_bar_view_id);
        // The effect bar container is created either way; only the stub inflation depends on the
        // stub still being present.
        if (effectBarViewStub != null) {
            Log log = Log.begin(TAG, "initEffectBar");
            effectBarViewStub.inflate();
            initEffectBar(rootView);
            log.end();
        } else {
            Log log = Log.begin(TAG, "initEffectBar");
            initEffectBar(rootView);
            log.end();
        }
        // init effect end
        Looper.myQueue().addIdleHandler(new LayoutIdleHandler(this));
        // On normal phones the treasure box needs both the core and the other layout; whichever of
        // the two finishes second creates it, here or at the end of initOtherLayout.
        if (ProductTypeUtil.isNormalPhoneProduct() && hasInitOtherLayout) {
            Log.info(TAG, "InitOtherLayout faster than initCoreLayout");
            initTreasureBoxArea();
        } else if (ProductTypeUtil.isFoldDispProduct() || AppUtil.isTabletProduct()) {
            Log.info(TAG, "Fold and Tablet init Treasure Box in coreLayout");
            initTreasureBoxArea();
        } else {
            Log.info(TAG, "Other product do not need init TreasureBox");
        }
        // Plain containers wrapping existing views by id; they get no mode or stored results here.
        addContainer(Location.ZOOM_BAR, new SimpleContainer(rootView, R.id.camera_zoom_bar_container));
        addContainer(Location.PRO_MEMU_BOTTOM_BAR, new SimpleContainer(rootView, R.id.baseline_menu));
        addContainer(Location.PRO_MENU_MID_BAR, new SimpleContainer(rootView, R.id.camera_mid_menu_view_id));
        addContainer(Location.BEAUTY_PORTRAIT_TABS, new SimpleContainer(rootView, R.id.beauty_portrait_tabs));
        addContainer(Location.BEAUTY_PORTRAIT_EFFECT_BAR, new SimpleContainer(rootView, R.id.effect_menu));
        addContainer(Location.BLACK_WHITE_MENU, new SimpleContainer(rootView, R.id.bw_menu));
        addContainer(Location.MODE_TAB_BAR, new SimpleContainer(rootView, R.id.mode_tab_bar_container));
    }

    private void initEffectBar(ViewGroup rootView) {
        // Creates the effect bar container, pairs it with the current mode under the lock, replays
        // stored results for EFFECT_BAR, then registers the infold fade strategy for its view.
        CameraContainer effectBar = new CameraContainer(rootView, bus, platformService, moveManager, pluginManager);
        Location location = Location.EFFECT_BAR;
        synchronized (lock) {
            addContainer(location, effectBar);
            if (currentMode != null) {
                effectBar.setCurrentMode(currentMode);
            }
        }
        if (functionalStartupResults != null) {
            dispatchUiResults(location, functionalStartupResults);
        }
        applyInfoldLayout(effectBar.getView(), new FadeOnlyAnimStrategy());
    }

    /**
     * Central registration step; every stage adds its containers through here so the rules below
     * apply uniformly.
     */
    private void addContainer(Location location, Container container) {
        // A null container, e.g. a landscape treasure box view that is not the expected class, is
        // logged and not registered.
        if (container == null) {
            Log.error(TAG, "container is null");
            return;
        }
        // A new container starts with the last sticky orientation and the current UI type, both
        // applied without animation.
        container.onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus).getOrientationChanged(), false);
        container.onUiType(uiType, false);
        // Put replaces any earlier container at the same location.
        synchronized (containers) {
            containers.put(location, container);
        }
        // Waiting callbacks run while the callback map is locked, then the location's entry is
        // removed, so each registration fires only once.
        synchronized (containerGotCallbacks) {
            Set gotCallbacks = (Set) containerGotCallbacks.get(location);
            if (gotCallbacks != null) {
                for (ContainerGotCallback gotCallback : (Set<ContainerGotCallback>) gotCallbacks) {
                    gotCallback.onContainerGot(container);
                }
                containerGotCallbacks.remove(location);
            }
        }
        // Hide reasons recorded before the container existed still apply, so it starts GONE with
        // alpha 0.
        Set hiddenReasons = (Set) hiddenFeatures.get(location);
        if (hiddenReasons != null && hiddenReasons.size() > 0) {
            setContainerVisibility(container, View.GONE, 0.0F, null);
        }
        // Views stashed for this location are added now; their keys are collected and removed from
        // the stash only after the loop finishes.
        if (!stashedViews.isEmpty()) {
            ArrayList addedViews = new ArrayList(10);
            for (Map.Entry entry : (Set<Map.Entry>) stashedViews.entrySet()) {
                if (entry.getValue() == location) {
                    View stashedView = (View) entry.getKey();
                    Log.debug(TAG, "add stashed view {} ,location = {}", stashedView, location);
                    addViewToLocation(stashedView, location);
                    addedViews.add(stashedView);
                }
            }
            for (View addedView : (ArrayList<View>) addedViews) {
                stashedViews.remove(addedView);
            }
        }
    }

    /**
     * init InTheOtherLayout.
     */
    public void initOtherLayout() {
        // Needs the bound root view and runs once; later calls do nothing.
        if (rootView == null || hasInitOtherLayout) {
            return;
        }
        IntelligenceSceneArea intelligenceAreaContainer =
            new IntelligenceSceneArea(rootView, platformService, moveManager, context);
        addContainer(Location.INTELLIGENCE_AREA, intelligenceAreaContainer);
        if (functionalStartupResults != null) {
            // The stored results are replayed for INTELLIGENCE_AREA.
            dispatchUiResults(Location.INTELLIGENCE_AREA, functionalStartupResults);
        }
        // The flag is set before the indicator check, so the indicator bar's other layouts are set
        // up here if it already exists; otherwise initStartupLayout does it when it creates the
        // bar.
        hasInitOtherLayout = true;
        Location location = Location.INDICATOR_BAR;
        if (getContainer(location) instanceof IndicatorBarContainer && hasInitOtherLayout) {
            IndicatorBar indicatorBar = (IndicatorBar) getContainer(location).getView();
            indicatorBar.initOtherLayouts(platformService);

        }
        // Only normal phones reach this; fold and tablet products already created the treasure box
        // in initCoreLayout.
        if (hasInitCoreLayout && ProductTypeUtil.isNormalPhoneProduct()) {
            Log.info(TAG, "init Treasure Box in otherLayout");
            initTreasureBoxArea();
        }
    }

    /**
     * Skipped once the core layout is done; otherwise a new PreviewArea replaces any previous one
     * at PREVIEW_AREA.
     */
    public void initPreviewLayout() {
        Log.info(TAG, "initPreviewLayout");
        if (hasInitCoreLayout) {
            return;
        }
        previewArea = new PreviewArea(context, rootView, bus);
        View view = previewArea.getView();
        if (view != null) {
            // The shared touch dispatcher is installed only when the preview has a view.
            previewArea.getView().setOnTouchListener(touchListener);
        }
        View yuvLandscapeView = rootView.findViewById(R.id.preview_root_half_fold);
        // The half-fold preview view gets the same dispatcher, only on products with that unique
        // half-fold layout.
        if (yuvLandscapeView != null && ProductTypeUtil.isUniqueHalfFoldProduct()) {
            yuvLandscapeView.setOnTouchListener(touchListener);
        }
        // add PreviewArea
        addContainer(Location.PREVIEW_AREA, previewArea);
        // add PreviewArea
    }

    /**
     * Builds the landscape treasure box (fold and tablet only, and only while its background stub
     * is present) and then the regular treasure box, which is always created and paired with the
     * current mode.
     */
    private void initTreasureBoxArea() {
        ViewStub landscapeTbBackgroundViewStub = rootView.findViewById(R.id.camera_landscape_tb_background_view_stub);
        if (landscapeTbBackgroundViewStub != null) {
            landscapeTbBackgroundViewStub.inflate();
            if (ProductTypeUtil.isFoldDispProduct() || AppUtil.isTabletProduct()) {
                ViewStub treasureBoxViewStub = rootView.findViewById(R.id.treasure_box_layout_landscape);
                View landscapeBoxView = treasureBoxViewStub.inflate();
                Log log = Log.begin(TAG, "initTreasureBoxArea");
                // A view of another class yields null, which addContainer rejects with a log, so
                // LANDSCAPE_BOX_AREA stays empty.
                TreasureBoxLandscapeLayout landscapeLayout = landscapeBoxView instanceof TreasureBoxLandscapeLayout
                    ? (TreasureBoxLandscapeLayout) landscapeBoxView : null;
                UiModelManager.getInstance(context).bindModel(landscapeBoxView, BaseUiModel.class);

                View treasureBoxBackground = landscapeBoxView.findViewById(R.id.treasure_box_background_landscape);
                DevkitUiUtil.setLayoutDirectionLtrWhenLandscape(treasureBoxBackground, uiType);
                // add essence TreasureBox
                synchronized (lock) {
                    addContainer(Location.LANDSCAPE_BOX_AREA, landscapeLayout);
                    log.end();
                }
            }
        }
        ViewStub treasureBoxLayoutStub = rootView.findViewById(R.id.treasure_box_layout_stub);
        if (treasureBoxLayoutStub != null) {
            treasureBoxLayoutStub.inflate();
        }
        treasureBoxArea = new TreasureBoxArea(rootView, callback, platformService, bus);
        synchronized (lock) {
            addContainer(Location.TREASURE_BOX_AREA, treasureBoxArea);
            if (this.currentMode != null) {
                treasureBoxArea.setCurrentMode(this.currentMode);
            }
        }
        // Stored results are replayed for TREASURE_BOX_AREA only.
        if (functionalStartupResults != null) {
            dispatchUiResults(Location.TREASURE_BOX_AREA, functionalStartupResults);
        }
        applyInfoldLayout(treasureBoxArea.getLandscapeLayout(), new TranslationFadeAnimStrategy());
    }

    /**
     * Initializes the setting menu container.
     */
    public void initSettingMenu() {
        // Safe to call more than once: the container is built only while SETTING_MENU has no
        // SettingMenuContainer.
        if (rootView == null) {
            return;
        }
        // getContainer returns the placeholder when nothing is registered, and does not warn for
        // this location, so this probe stays quiet.
        if (!(getContainer(Location.SETTING_MENU) instanceof SettingMenuContainer)) {
            ViewStub setting = (ViewStub) rootView.findViewById(R.id.setting_menu_view_id_full_page);
            if (setting != null) {
                setting.inflate();
            }
            SettingMenuContainer settingMenuContainer = new SettingMenuContainer(rootView, bus, platformService,
                    pluginManager);
            final View settingMenuPage = settingMenuContainer.getView();
            // Registered with the page switcher only when its view is a FullScreenPage.
            if (settingMenuPage instanceof FullScreenPage) {
                pageSwitcher.addPage((FullScreenPage) settingMenuPage);
            }
            addContainer(Location.SETTING_MENU, settingMenuContainer);
        }
    }

    /**
     * Looks up the startup mode from the plugin manager.
     */
    public boolean hasStartupMode() {
        // Also refreshes startupMode as a side effect; with another plugin manager type the
        // previous value is kept.
        if (pluginManager instanceof ModePluginManager) {
            ModePluginManager modePluginManager = (ModePluginManager) pluginManager;
            startupMode = modePluginManager.getExistModePlugin(modePluginManager.getDefaultMode());
        }
        return startupMode != null;
    }

    /**
     * Creates the tab, indicator and footer bars once; with forceInit every container registered
     * so far, including ones from earlier stages, is told the startup layout is done.
     */
    public void initStartupLayout(boolean forceInit) {
        if (hasInitStartupLayout) {
            Log.info(TAG, "initStartupLayout hasInitStartupLayout return");
            return;
        }
        final String traceStartupLayout = "initStartupLayout";
        Log log = Log.begin(TAG, traceStartupLayout);
        // tab_bar
        UiStartupReport.getInstance().getPerformanceData().ifPresent(new ElapsedTimeConsumer());
        // The tab bar is optional; with no stub, TAB_BAR stays unregistered.
        ViewStub tabBarVStub = rootView.findViewById(R.id.camera_tab_bar_stub_id);
        if (tabBarVStub != null) {
            Log log1 = Log.begin(TAG, "initTabBar");
            View tabBarView = tabBarVStub.inflate();
            UiModelManager.getInstance(context).bindModel(tabBarView, BaseUiModel.class);

            TabContainer tabBar = new TabContainer(tabBarView, bus, platformService, callback);
            View tabBarBackground = tabBarView.findViewById(R.id.camera_tab_bar_background);
            DevkitUiUtil.setLayoutDirectionLtrWhenLandscape(tabBarBackground, uiType);
            Location location = Location.TAB_BAR;
            addContainer(location, tabBar);
            if (functionalStartupResults != null) {
                dispatchUiResults(location, functionalStartupResults);
            }

            log1.end();
        }
        UiStartupReport.getInstance().getPerformanceData().ifPresent(new ActionConsumer(3));

        // indicator_bar
        Log.debug(TAG, "Init indicator bar.");

        // Unlike the tab bar stub this one is inflated without a null check, so the layout must
        // still contain it on the first run.
        ViewStub indicatorBarStub = (ViewStub) rootView.findViewById(R.id.camera_indicator_bar_view_stub_id);
        Log indicator = Log.begin(TAG, "initIndicatorBar");
        indicatorBarStub.inflate();

        IndicatorBarContainer indicatorBar = new IndicatorBarContainer(rootView, pluginManager, platformService, bus,
                galleryReceiver);
        indicatorBar.initView(rootView, platformService, bus, moveManager);
        Location indicatorBarLocation = Location.INDICATOR_BAR;
        synchronized (lock) {
            addContainer(indicatorBarLocation, indicatorBar);
            // Falls back to the startup mode found by hasStartupMode when no mode change has
            // arrived yet.
            ModePluginWrap mode = this.currentMode == null ? this.startupMode : this.currentMode;
            if (mode != null) {
                indicatorBar.forwardCurrentMode(mode);
            }
            Location location = Location.INDICATOR_BAR;
            // If initOtherLayout already ran, the indicator bar gets its other layouts now, since
            // that method only does so when the bar exists.
            if (getContainer(location) instanceof IndicatorBarContainer && hasInitOtherLayout) {
                IndicatorBar indicatorBarView = (IndicatorBar) getContainer(location).getView();
                indicatorBarView.initOtherLayouts(platformService);

            }
        }
        applyInfoldLayout(getContainer(indicatorBarLocation).getView(), new TranslationFadeAnimStrategy());
        indicator.end();
        UiStartupReport.getInstance().getPerformanceData().ifPresent(new CommandTimestampConsumer(2));
        UiStartupReport.getInstance().getPerformanceData().ifPresent(new ViewActionConsumer(2));

        ViewStub footerBarNormalViewStub = (ViewStub) rootView.findViewById(R.id.camera_footer_bar_normal_view_id);
        if (footerBarNormalViewStub != null) {
            Log log2 = Log.begin(TAG, "footBarNormalViewStub");
            footerBarNormalViewStub.inflate();
            log2.end();
        }
        // foot_bar
        Log.debug(TAG, "Init footer bar.");
        // Created on every run that reaches here; initCoreLayout later relies on it being set.
        footerBarArea = new FooterBarContainer(rootView, callback, platformService, bus, pluginManager);

        Location footerBarLocation = Location.FOOTER_BAR;
        synchronized (lock) {
            addContainer(footerBarLocation, footerBarArea);
            ModePluginWrap mode = this.currentMode == null ? this.startupMode : this.currentMode;
            if (mode != null) {
                footerBarArea.setCurrentMode(mode);
            }
        }
        if (functionalStartupResults != null) {
            dispatchUiResults(footerBarLocation, functionalStartupResults);
        }
        applyInfoldLayout(footerBarArea.getView(), new TranslationFadeAnimStrategy());
        UiStartupReport.getInstance().getPerformanceData().ifPresent(new TimingConsumer(1));
        // The containers are copied under the map lock and called outside it.
        if (forceInit) {
            Collection allContainers;
            synchronized (containers) {
                allContainers = new ArrayList(containers.values());
            }
            for (Object containerObject : allContainers) {
                Container container = (Container) containerObject;
                if (container != null) {
                    container.onInitStartupLayout();
                }
            }
        }
        log.end();
        // Set last, so the early return only applies after a full run; e.g. an exception midway
        // leaves it false.
        hasInitStartupLayout = true;
    }

    public void setStartupUiSuppressed(boolean startupUiSuppressed) {
        this.startupUiSuppressed = startupUiSuppressed;
    }

    public boolean isStartupUiSuppressed() {
        return startupUiSuppressed;
    }

    public boolean supportsStartupUiScheme() {
        // Depends on startupMode, so hasStartupMode should have run first.
        return ModeUtil.isSupportStartupUiScheme(startupMode);
    }

    /**
     * Add view to location, or stash it until the container of the location is added.
     */
    public void addViewToLocation(View view, Location location) {
        if (view == null || location == null) {
            return;
        }
        Container container = getContainer(location);
        Runnable runnable;
        if (container instanceof ContainerAdapterInterface) {
            runnable = new UiActionRunnable(6, container, view);
        } else if (container instanceof ModeTabBarControllerInterface) {
            runnable = new DispatchRunnable3(7, container, view);
        } else {
            // Keyed by view, so stashing the same view again keeps only its latest location.
            stashedViews.put(view, location);
            return;
        }
        HandlerThreadUtil.runOnMainThread(runnable);
    }

    /**
     * Detach view from the container of the location, or drop it from the stash (removeViewIn's part).
     *
     * @param view
     * @param location
     */
    public final void attachViewToContainer(View view, Location location) {
        if (view == null) {
            return;
        }
        // The container is looked up now, and the posted task removes the view from that
        // container.
        Container container = getContainer(location);
        Runnable runnable;
        if (container instanceof ContainerAdapterInterface) {
            runnable = () -> ((ContainerAdapterInterface) container).removeExternalView(view);
        } else if (container instanceof ModeTabBarControllerInterface) {
            runnable = () -> ((ModeTabBarControllerInterface) container).removeModeBar(view);
        } else {
            // With no supported container the view is just dropped from the stash, so it will not
            // be added later.
            stashedViews.remove(view);
            return;
        }
        HandlerThreadUtil.runOnMainThread(runnable);
    }

    /*
     * Hides the container at the location for the given reason when alpha is 0, otherwise
     * drops the reason and shows it again once no reason is left.
     */
    public final void setContainerAlphaOrVisibility(float alpha, Location location, String reason) {
        HandlerThreadUtil.runOnMainThread(() -> {
            if (MathUtil.floatEqual(alpha, 0.0F)) {
                ((Set) hiddenFeatures.computeIfAbsent(location, new MacroSetFunction(1))).add(reason);
                setContainerVisibility(getContainer(location), View.GONE, 0.0F, reason);
            } else {
                Set reasons = (Set) hiddenFeatures.get(location);
                if (reasons != null) {
                    reasons.remove(reason);
                }
                if (reasons == null || reasons.size() == 0) {
                    // The container is shown with the given alpha only when no reason is left.
                    setContainerVisibility(getContainer(location), View.VISIBLE, alpha, reason);
                }
            }
        });
    }

    /**
     * Set Container's Alpha.
     * @param alpha alpha
     * @param location location
     */
    public void setContainerAlpha(Location location, float alpha) {
        // Applies alpha only to the zoom bar and treasure box containers; the result flag logged
        // below tells whether it was applied.
        Container container = getContainer(location);
        if (container == null) {
            return;
        }
        View view = container.getView();
        if (view == null) {
            return;
        }
        boolean visibleable = false;
        // The cast truncates, so any alpha below 1 counts as 0; e.g. 0.7 gives 0 and is applied,
        // while 1.0 is applied only when the view is already VISIBLE.
        int intAlpha = (int) alpha;
        if (intAlpha == 0 || (intAlpha == 1 && Objects.equals(View.VISIBLE, view.getVisibility()))) {
            if (container instanceof ZoomBarArea) {
                ((ZoomBarArea) container).setZoomBarVisibility(alpha);
                visibleable = true;
            } else if (container instanceof TreasureBoxArea) {
                ((TreasureBoxArea) container).setTreasureBoxAlpha(alpha);
                visibleable = true;
            } else {
                Log.pass();
            }
        }
        Log.info(TAG, "location is {} ,set alpha {},result is {}", location, alpha, visibleable);

    }

    /**
     * let  container's visibility is gone.
     */

    public void setContainerGone(Location location) {
        // Only the tab bar and the tip area can be hidden this way; other locations are left
        // unchanged.
        if (location == null) {
            return;
        }
        Container container = getContainer(location);
        if (container == null) {
            return;
        }
        if (container instanceof TabContainer) {
            ((TabContainer) container).hideRootView();
            Log.info(TAG, "TabBar update visibility gone");
        } else if (container instanceof TipScreenArea) {
            ((TipScreenArea) container).hideTipAreaLayout();
            Log.info(TAG, "TipScreenArea update visibility gone");
        } else {
            Log.pass();
        }
    }

    /**
     * update current ui type to location.
     */
    public final void resetUiTypeAtLocation(Location location, UiType uiType) {
        // Re-applies the UI type with animation, and only to the tab bar and the tip area.
        if (location == null || uiType == null) {
            return;
        }
        Container container = getContainer(location);
        if (container == null) {
            return;
        }
        if (container instanceof TabContainer) {
            ((TabContainer) container).onUiType(uiType, true);
            Log.info(TAG, "TabBar reset location on ui type");
        } else if (container instanceof TipScreenArea) {
            ((TipScreenArea) container).onUiType(uiType, true);
            Log.info(TAG, "TipScreenArea reset location on ui type");
        } else {
            Log.pass();
        }
    }

    /**
     * @param currentModeName currentModeName
     * @param modeType        modeType
     */
    public void setCurrentModeName(String currentModeName, ModeType modeType) {
        // modeType is not used; the name feeds the burst mode checks in dispatchUiUpdate.
        this.currentModeName = currentModeName;
    }

    public void updatePreviewArea() {
        // Guarded here, unlike resumePreviewArea and the other preview helpers below, which expect
        // initPreviewLayout to have run.
        if (this.previewArea != null) {
            this.previewArea.hideBlackBackground();
        }
    }

    public void resumePreviewArea() {
        this.previewArea.showPreviewOverlay();
    }

    /**
     * getContainer.
     */
    @NonNull
    public Container getContainer(Location location) {
        // Never returns null: a missing location gets the shared placeholder, so callers check the
        // class instead of null.
        Container container;
        synchronized (containers) {
            container = (Container) containers.get(location);
        }
        if (container == null) {
            if (this.emptyContainer == null) {
                emptyContainer = new PlaceholderContainer(context);
            }
            // Missing containers are logged except SETTING_MENU, which initSettingMenu probes on
            // purpose.
            if (location != Location.SETTING_MENU) {
                Log.warn(TAG, location + " container has not prepared.");
            }
            return emptyContainer;
        }
        return container;
    }

    /**
     * Add container to location.
     *
     * @param gotCallback .
     */
    public void addContainerGotCallback(@NonNull Location location, @NonNull ContainerGotCallback gotCallback) {
        // A placeholder result means the location has no container yet, so the callback waits;
        // otherwise it runs at once on the caller's thread.
        Container container = getContainer(location);
        if (container instanceof PlaceholderContainer) {
            synchronized (containerGotCallbacks) {
                Set<ContainerGotCallback> gotCallbacks = (Set<ContainerGotCallback>)containerGotCallbacks.get(location);
                if (gotCallbacks == null) {
                    // An ArraySet keeps one entry per callback object, so registering the same
                    // callback twice fires it once.
                    gotCallbacks = new ArraySet<>();
                    containerGotCallbacks.put(location, gotCallbacks);
                }
                gotCallbacks.add(gotCallback);
            }
        } else {
            gotCallback.onContainerGot(container);
        }
    }

    @NonNull
    public TouchListenerDispatcher getTouchListener() {
        return touchListener;
    }

    public boolean isStartupLayoutReady() {
        // True only after initStartupLayout has completed a full run.
        return hasInitStartupLayout;
    }

    public void setPreviewVisible(boolean isVisible) {
        if (isVisible) {
            // Hiding through this call never disables touches on the preview.
            previewArea.showPreviewOverlay();
        } else {
            previewArea.hidePreviewOverlay(false);
        }
    }

    /**
     * Hides the views shown on the preview.
     *
     * @param disableTouch whether the preview also stops taking touches
     */
    public void hidePreviewOverlay(boolean disableTouch) {
        previewArea.hidePreviewOverlay(disableTouch);
    }

    /**
     * Shows the views on the preview again and lets it take touches.
     */
    public void showViewsOnPreview() {
        previewArea.showPreviewOverlay();
    }

    /**
     * While the more menu is shown the views on the preview are hidden.
     *
     * @param disableTouch whether the preview also stops taking touches
     */
    public void onMoreMenuShow(boolean disableTouch) {
        hidePreviewOverlay(disableTouch);
    }

    /**
     * When the more menu hides the views on the preview come back.
     */
    public void onMoreMenuHide() {
        showViewsOnPreview();
    }

    /**
     * Records whether the features are hidden while a capture is prepared.
     *
     * @param isHidden true while the features are hidden
     */
    public void setFeaturesHidden(boolean isHidden) {
        // Volatile so a write from one thread is seen by readers on another.
        this.featuresHidden = isHidden;
    }

    /**
     * hide preview when ev is abnormal.
     */
    public void hidePreviewArea() {
        previewArea.hidePreviewExcludedEv();
    }

    /**
     * Lays the root view out again after containers were hidden or shown.
     */
    public void refreshLayout() {
        // Read into a local so the posted method reference is bound to this view even if the field
        // changes later.
        ViewGroup root = this.rootView;
        if (root == null) {
            return;
        }
        HandlerThreadUtil.runOnMainThread(root::requestLayout);
    }

    /**
     * Called when the camera-to-gallery animation view has been hidden: the treasure box, held
     * back during that animation, is refreshed for the current mode.
     */
    public void onEnterGalleryAnimationHidden() {
        Log.info(TAG, "onEnterGalleryAnimationHidden");
        // Read into a local; the refresh is skipped until the treasure box exists and a mode is
        // known.
        TreasureBoxArea boxArea = this.treasureBoxArea;
        if (boxArea != null && this.currentMode != null) {
            TreasureBoxArea.refreshTreasureBox(boxArea);
        }
    }

    public void refreshPreviewArea() {
        // The lambda captures the preview area as it is now, not the field at run time.
        PreviewArea previewArea = this.previewArea;
        AppUtil.runOnUiThread(() -> PreviewArea.hidePreviewExcludedPip(previewArea));
    }

    /**
     * runPreviewAreaOnUiThread.
     */
    public void runPreviewAreaOnUiThread() {
        PreviewArea previewArea = this.previewArea;
        // Posted to the UI thread with the preview area captured now.
        AppUtil.runOnUiThread(new ViewActionRunnable(previewArea, 21));
    }

    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap newModePlugin) {
        // Holds the lock for the whole fan-out and sets currentMode last, so containers added
        // concurrently either see the new mode or get it here.
        synchronized (lock) {
            Container container = getContainer(Location.EFFECT_BAR);
            // A location with no container of the expected class is skipped.
            if (container instanceof CameraContainer) {
                CameraContainer cameraContainer = (CameraContainer) container;
                cameraContainer.setCurrentMode(newModePlugin);
            }

            Location location = Location.CURVE_AREA;
            if (getContainer(location) instanceof ZoomBarArea) {
                ZoomBarArea zoomArea = (ZoomBarArea) getContainer(location);
                zoomArea.updateMode(newModePlugin);
            }

            Location location5 = Location.INDICATOR_BAR;
            if (getContainer(location5) instanceof IndicatorBarContainer) {
                IndicatorBarContainer indicatorBarContainer = (IndicatorBarContainer) getContainer(location5);
                indicatorBarContainer.forwardCurrentMode(newModePlugin);
            }

            Location location6 = Location.PREVIEW_AREA;
            if (getContainer(location6) instanceof PreviewArea) {
                PreviewArea previewArea = (PreviewArea) getContainer(location6);
                // The preview update is posted to the main thread; the other containers are called
                // directly on the caller's thread.
                HandlerThreadUtil.runOnMainThread(new IndexedTaskRunnable(2, previewArea, newModePlugin));
            }

            Location location7 = Location.FOOTER_BAR;
            if (getContainer(location7) instanceof FooterBarContainer) {
                FooterBarContainer footerBarContainer = (FooterBarContainer) getContainer(location7);
                footerBarContainer.setCurrentMode(newModePlugin);
            }

            Location location8 = Location.TIP_AREA;
            if (getContainer(location8) instanceof TipScreenArea) {
                TipScreenArea tipScreenArea = (TipScreenArea) getContainer(location8);
                tipScreenArea.onCurrentModeChanged(newModePlugin);
            }

            Location location9 = Location.TREASURE_BOX_AREA;
            if (getContainer(location9) instanceof TreasureBoxArea) {
                TreasureBoxArea treasureBoxArea = (TreasureBoxArea) getContainer(location9);
                treasureBoxArea.setCurrentMode(newModePlugin);
            }

            Location location10 = Location.TAB_BAR;
            if (getContainer(location10) instanceof TabContainer) {
                TabContainer tabContainer = (TabContainer) getContainer(location10);
                tabContainer.onCurrentModeChanged(newModePlugin);
            }
            currentMode = newModePlugin;
        }
    }

    /**
     * Sticky, so the last orientation event is delivered at registration too; the animate flag is
     * false for such register-time deliveries.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientation) {
        Collection allContainers;
        synchronized (containers) {
            // Copied under the map lock so containers are called without holding it.
            allContainers = new ArrayList(containers.values());
        }
        for (Object containerObject : allContainers) {
            Container container = (Container) containerObject;
            container.onOrientationChanged(orientation.getOrientationChanged(), !orientation.isProducedByRegisterCall());
        }
    }

    @Override
    public void onUiType(UiType uiType, boolean isAnimated) {
        // Stored before notifying so containers added afterwards start with this type through
        // addContainer.
        this.uiType = uiType;
        Collection allContainers;
        synchronized (containers) {
            allContainers = new ArrayList(containers.values());
        }
        for (Object containerObject : allContainers) {
            Container container = (Container) containerObject;
            container.onUiType(this.uiType, isAnimated);
        }
    }

    public void postUiUpdateOnMainThread(HashMap plugins) {
        // Posted with no specific location and the given map.
        HandlerThreadUtil.runOnMainThread(new UiDispatchRunnable(2, this, null, plugins));
    }

    /**
     * Updates the functional startup UI once the render params and the startup layout are ready.
     */
    public void tryUpdateFunctionalStartupUi() {
        // Does nothing without a plugin manager, while render params are not ready, or before the
        // startup layout is done.
        if (pluginManager == null) {
            Log.warn(TAG, "updateFunctionalStartupUi, pluginManager is null");
            return;
        }
        FunctionalStartupUpdater functionalStartupUiManager = pluginManager.getFunctionalStartupUiManager();
        // With no functional startup manager the readiness check is skipped and only the startup
        // layout flag decides.
        if (functionalStartupUiManager != null) {
            boolean renderParamsReady = functionalStartupUiManager.isRenderParamsReady();
            if (!renderParamsReady) {
                Log.info(TAG, "env for updating functional startupUi is not ready, ignore");
                return;
            }
        }
        if (hasInitStartupLayout) {
            Log.info(TAG, "startup ui layout ready, update functional startupUi");
            pluginManager.updateFunctionalStartupUi();
        }
    }

    /**
     * Dispatches the UI results to the containers on the main thread.
     *
     * @param specificLocation  location to update, or null for all locations
     * @param functionalResults functionalResults
     */
    public void dispatchUiResults(Location specificLocation, Map functionalResults) {
        // A null map is logged and nothing is posted; otherwise the dispatch runs later on the
        // main thread.
        if (functionalResults == null) {
            Log.error(TAG, "updateUi, allResults is null");
            return;
        }
        HandlerThreadUtil.runOnMainThread(new DeferredUiCallback(this, specificLocation, functionalResults, 1));
    }

    /**
     * handle burst mode exit.
     */
    public void handleBurstModeExit(int systemState, ConcurrentHashMap functionalResults) {
        // Only out-fold products need this; elsewhere lastModeName is not updated either.
        if (!ProductTypeUtil.isOutFoldProduct()) {
            return;
        }
        // Any early return below also leaves lastModeName unchanged.
        if (currentMode == null || currentMode.getModePlugin() == null) {
            return;
        }
        Mode modeInfo = currentMode.getModePlugin().getMode();
        if (modeInfo == null) {
            return;
        }
        String currentModeName = modeInfo.getModeName();
        // Re-dispatches every location when the previous call saw burst mode, the mode name now
        // differs and systemState is 2; e.g. burst then a photo mode with state 2 triggers it. The
        // burst checks in dispatchUiUpdate read the currentModeName field, not this local.
        if (currentModeName != null && "com.huawei.camera2.mode.burst.BurstMode".equals(lastModeName)
         && systemState == 2 && !currentModeName.equals(lastModeName)) {
            dispatchUiResults(null, functionalResults);
        }
        // Updated on every call that gets past the early returns, even when nothing was
        // dispatched.
        lastModeName = currentModeName;
    }
}
