/*
 * Hosts the camera effect bar: a row of feature toggles plus holders that show a feature's scroll
 * bar transiently, persistently or in a slide panel. Views arrive through addEffectView and toggle
 * clicks, and the feature's FeatureUiConfig.EffectBarFeatureType picks the holder.
 * handleScrollBarShown and handleScrollBarHide then adjust toggle visibility, the slide panel, the
 * curve area container, the 1:1 preview translation and per-feature listeners. Platform callbacks
 * for user actions, mode switches, zoom bar, lifecycle and capture progress keep shared state such
 * as uiType, currentModeName, moreMenuShown and capturing current. onFinishInflate binds the
 * holders, and attachToPlatform supplies uiService, userActionCallback and proMenuLayout for later
 * handling.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.shortcut.MivoViaModeConfig;
import app.beauty.BeautyFeatureSupport;
import characteristics.CharacteristicsUtil;
import app.mode3.ModePluginWrap;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.api.internal.DispatchRunnable2;
import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OverTemperatureService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.ZoomService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.function.effect.FilterEffectUtil;
import com.huawei.camera2.ui.container.ProMenulayout;
import com.huawei.camera2.ui.element.modetabbarview.ModeTabBarView;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarInterface;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the toggle holder's click listener (set in addEffectView) and receives mode and UI type
 * changes, so onToggleClicked, onCurrentModeChanged and onUiType all read or write the mode and
 * uiType fields below.
 */
public class EffectBarLayout extends LinearLayout implements PluginManagerInterface.CurrentModeChangedListener, EffectBarToggleHolder.OnToggleClickedListener, OnUiTypeChangedCallback {
    public static final int INITIAL_ZERO;
    /**
     * Screen width read once when the class loads; getSideMenuHeight measures the light spot
     * options against it.
     */
    private static final int SCREEN_WIDTH;
    /**
     * 66 dp in pixels, used as the bar's top margin only in the ALT_FOLD branch of
     * updateLayoutForUiType.
     */
    private static final int TOP_MARGIN_PX;
    /**
     * Static, so every instance shares one value; written only from ACTION_MORE_MENU_SHOW and read
     * by the mode switch, mode switcher and curve bar callbacks to keep the slide panel closed
     * while the more menu is open.
     */
    private static boolean moreMenuShown;
    /**
     * Null until onFinishInflate binds it from the inflated layout; a few methods check for that,
     * the rest assume it is bound.
     */
    EffectBarToggleHolder toggleHolder = null;
    private EffectBarTransientViewHolder transientViewHolder = null;
    private EffectBarPersistentViewHolder persistentViewHolder = null;
    private ModeTabBarView modeTabBarView = null;
    /**
     * Package-visible so SlidePanelCaptureCallback can drive the panel; its handler carries
     * messages 0 and 1, which the mode switch callback and sendSlidePanelMessage send and the
     * lifecycle callback clears.
     */
    EffectBarSlidePanelHolder slidePanelHolder = null;
    /**
     * Starts true; the first mode switcher action overwrites it unconditionally because
     * switcherAdjusted is still false then.
     */
    private boolean modeSwitcherShown = true;
    private boolean switcherAdjusted = false;
    /**
     * Filled in attachToPlatform with pro menu, mode tab bar, transient holder, mode tab holder
     * and persistent holder, in that order, and handed to UiUtil.refreshLayoutChildrenOrder on
     * each layout update.
     */
    private ArrayList childViews = new ArrayList(10);
    /**
     * Raw maps from FeatureId to a list of listeners; handleScrollBarShown and handleScrollBarHide
     * call each listener registered for the feature being shown or hidden, in registration order.
     */
    private HashMap scrollBarShowListeners = new HashMap(30);
    private HashMap scrollBarHideListeners = new HashMap(30);
    private EffectBarModeTabHolder modeTabHolder;
    private ProMenulayout proMenuLayout;
    private EffectBarZoomMfHolder zoomMfHolder;
    /**
     * Set by onUiType; UiUtil.isZoomBarInEffectBarArea on this value decides whether the zoom bar
     * shares this area, which changes curve area, toggle and capture handling throughout.
     */
    UiType uiType;
    /**
     * Configuration name of the current mode, compared against full mode class names; set in
     * onCurrentModeChanged and also read by SlidePanelCaptureCallback.
     */
    String currentModeName;
    /**
     * Written only by zoomBarCaptureCallback and passed to the toggle holder when the UI type
     * changes.
     */
    boolean capturing = false;
    /**
     * Mode group name of the current mode, checked against MivoViaModeConfig and the vlog mode id.
     */
    private String currentModeId;
    /**
     * Set to currentModeId when a slide panel view is removed; while it equals the vlog mode id,
     * addEffectView installs new panel content without expanding it. Cleared when the mode group
     * changes.
     */
    private String lastModeId;
    private MoveManagerInterface moveManager;
    /**
     * Follows ACTION_TREASURE_BOX_HOLDER_OPEN; while true, showing the time lapse manual parameter
     * scroll bar lifts the whole bar by 50 dp.
     */
    private boolean treasureBoxOpen;
    /**
     * Added only for SuperMacroVideoMode when the back camera supports MF in macro. Outside the
     * zoom-bar layout it marks a capture as running on prepare and clears that on completion,
     * cancellation or failure, keeping the toggle holder in step; inside that layout every event
     * is ignored.
     */
    private Mode.CaptureFlow.CaptureProcessCallback zoomBarCaptureCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessCanceled() {
            EffectBarLayout layout = EffectBarLayout.this;
            if (!UiUtil.isZoomBarInEffectBarArea(layout.uiType)) {
                layout.capturing = false;
                layout.toggleHolder.setCapturing(false);
            }
        }

        @Override
        public final void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            EffectBarLayout layout = EffectBarLayout.this;
            if (!UiUtil.isZoomBarInEffectBarArea(layout.uiType)) {
                layout.capturing = false;
                layout.toggleHolder.setCapturing(false);
            }
        }

        @Override
        public final void onCaptureProcessFailed(CaptureFailure failure) {
            EffectBarLayout layout = EffectBarLayout.this;
            if (!UiUtil.isZoomBarInEffectBarArea(layout.uiType)) {
                layout.capturing = false;
                layout.toggleHolder.setCapturing(false);
            }
        }

        @Override
        public final void onCaptureProcessPrepare() {
            EffectBarLayout layout = EffectBarLayout.this;
            if (!UiUtil.isZoomBarInEffectBarArea(layout.uiType)) {
                layout.capturing = true;
                layout.toggleHolder.setCapturing(true);
            }
        }
    };
    /**
     * Keeps the previous mode name and target id from the start of a switch so the end step can
     * act on them.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        private String currentMode = null;
        private String targetModeId = null;

        @Override
        public final void onSwitchModeBegin(@NonNull String currentMode, @Nullable String currentId, @NonNull String targetMode, @Nullable String targetModeId) {
            Log.debug("UI_EffectBarLayout", "onSwitchModeBegin: currentMode: " + currentMode + ", targetMode: " + targetMode);
            // Drops any pending message 0, including the one scheduled five seconds after the
            // previous switch ended, so it cannot fire mid-switch.
            EffectBarLayout.this.slidePanelHolder.getHandler().removeMessages(0);
            this.currentMode = currentMode;
            this.targetModeId = targetModeId;
            // Switching into vlog while AppUtil reports the record switch face state sends message
            // 0 at once instead of waiting.
            if ("com.huawei.camera2.mode.vlog.VlogMode".equals(targetModeId) && AppUtil.isRecordSwitchFaceState()) {
                EffectBarLayout.this.slidePanelHolder.getHandler().sendEmptyMessage(0);
            }
        }

        @Override
        public final void onSwitchModeEnd() {
            Log.debug("UI_EffectBarLayout", "onSwitchModeEnd: ");
            // Only a switch into vlog can request the panel here, and only when the activity's
            // current mode has no dynamic mode group, no full-screen page is showing, the more
            // menu is closed and the previous mode name is the text "null".
            if ("com.huawei.camera2.mode.vlog.VlogMode".equals(this.targetModeId)) {
                Context context = EffectBarLayout.this.getContext();
                boolean canShowPanel = false;
                if (context instanceof CameraActivity) {
                    CameraActivity activity = (CameraActivity) context;
                    if (activity.getFunctionEnvironment() != null && activity.getFunctionEnvironment().getMode() != null) {
                        DynamicModeGroup dynamicModeGroup = activity.getFunctionEnvironment().getMode().getDynamicModeGroup();
                        // A missing UI service counts as no full-screen page showing.
                        boolean isFullScreenPageShowing = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class) != null
                                && ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).isFullScreenPageShowing();
                        canShowPanel = dynamicModeGroup == null && !isFullScreenPageShowing && !EffectBarLayout.moreMenuShown;
                    }
                }
                if (canShowPanel && "null".equals(this.currentMode)) {
                    EffectBarLayout.this.sendSlidePanelMessage();
                }
            }
            // Every switch end, vlog or not, schedules message 0 five seconds later.
            EffectBarLayout.this.slidePanelHolder.getHandler().sendEmptyMessageDelayed(0, 5000L);
        }
    };
    /**
     * Keeps treasureBoxOpen in step with the treasure box; other actions and non-Boolean extras
     * leave it unchanged.
     */
    private UserActionService.ActionCallback treasureBoxCallback = new UserActionService.ActionCallback() {
        @Override
        public final void onAction(UserActionService.UserAction action, Object extra) {
            if (UserActionService.UserAction.ACTION_TREASURE_BOX_HOLDER_OPEN.equals(action) && (extra instanceof Boolean)) {
                EffectBarLayout.this.treasureBoxOpen = ((Boolean) extra).booleanValue();
            }
        }
    };
    /**
     * Reacts to the mode switcher and the more menu appearing or disappearing, then passes the
     * action on to dispatchUserAction.
     */
    private UserActionService.ActionCallback modeSwitcherCallback = new UserActionService.ActionCallback() {
        @Override
        public final void onAction(UserActionService.UserAction action, Object extra) {
            if (UserActionService.UserAction.ACTION_MODE_SWITCHER_SHOW.equals(action)) {
                Log.info("UI_EffectBarLayout", "adjustToggleWhenModeSwitcherChanged " + extra);
                // The ai magic sky mode ignores switcher show actions completely, returning before
                // any toggle or panel change and before dispatchUserAction.
                if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equals(EffectBarLayout.this.currentModeName)) {
                    return;
                }
                // In vlog with the more menu open, a switcher change asks a hidden panel to show
                // if it is ready.
                if ("com.huawei.camera2.mode.vlog.VlogMode".equals(EffectBarLayout.this.currentModeId) && EffectBarLayout.moreMenuShown && !(EffectBarLayout.this.slidePanelHolder.getVisibility() == View.VISIBLE)) {
                    EffectBarLayout.this.slidePanelHolder.showPanelIfReady();
                }
                if (extra instanceof Boolean) {
                    // The first Boolean always applies and sets switcherAdjusted; later ones
                    // return early when they match modeSwitcherShown. Example: true, true, false
                    // applies the first and third and drops the second.
                    if (!EffectBarLayout.this.switcherAdjusted) {
                        EffectBarLayout.this.switcherAdjusted = true;
                    } else {
                        if (EffectBarLayout.this.modeSwitcherShown == ((Boolean) extra).booleanValue()) {
                            return;
                        }
                        Log.pass();
                    }
                    // Closes the open transient scroll bar without animation before the managed
                    // views change.
                    EffectBarLayout.this.transientViewHolder.hideCurrentScrollBar(false);
                    EffectBarLayout effectBarLayout = EffectBarLayout.this;
                    effectBarLayout.modeSwitcherShown = ((Boolean) extra).booleanValue();
                    EffectBarLayout.this.toggleHolder.setModeSwitcherShown(EffectBarLayout.this.modeSwitcherShown);
                    Log.debug("UI_EffectBarLayout", "receive ACTION_MODE_SWITCHER_SHOW " + extra);
                    List<View> managedViews;
                    // Both branches restore the views zoomMfHolder hid; with the switcher shown
                    // the toggle row joins the transient holder in the managed set, otherwise only
                    // the transient holder is managed.
                    if ((Boolean) extra) {
                        EffectBarLayout.this.zoomMfHolder.restoreHiddenViews();
                        managedViews = Arrays.asList(new View[]{EffectBarLayout.this.toggleHolder, EffectBarLayout.this.transientViewHolder});
                    } else {
                        EffectBarLayout.this.zoomMfHolder.restoreHiddenViews();
                        managedViews = Collections.singletonList(EffectBarLayout.this.transientViewHolder);
                    }
                    EffectBarLayout.this.zoomMfHolder.setManagedViews(managedViews);
                }
            }
            if (UserActionService.UserAction.ACTION_MORE_MENU_SHOW.equals(action)) {
                // A non-Boolean extra is logged and keeps the previous flag, which is still
                // checked below.
                if (extra instanceof Boolean) {
                    EffectBarLayout.moreMenuShown = ((Boolean) extra).booleanValue();
                } else {
                    Log.error("UI_EffectBarLayout", "isShown is not Boolean");
                }
                if (EffectBarLayout.moreMenuShown) {
                    // The panel is hidden without animation while the more menu opens; closing the
                    // menu does not reopen it here.
                    EffectBarLayout.this.slidePanelHolder.hide(false);
                }
            }
            EffectBarLayout.dispatchUserAction(EffectBarLayout.this, action, extra);
        }
    };
    /**
     * Hide and touch listeners get this layout so they can call back into it; the hide listener is
     * attached to both scroll bar holders in onFinishInflate and the touch listener to the preview
     * in attachToPlatform.
     */
    private EffectBarHideListener toggleClickedListener = new EffectBarHideListener(this);
    private EffectBarTouchListener previewTouchListener = new EffectBarTouchListener(this);
    /**
     * The same instance is removed from the old mode and added to the new one in
     * onCurrentModeChanged.
     */
    private final Mode.CaptureFlow.CaptureProcessCallback slidePanelCaptureCallback = new SlidePanelCaptureCallback(this);
    /**
     * Pause and destroy both clear every message and callback queued on the slide panel handler,
     * so no panel message runs while the activity is paused or gone.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public final void onPause() {
            Log.debug("UI_EffectBarLayout", "onPause: ");
            EffectBarLayout.this.slidePanelHolder.getHandler().removeCallbacksAndMessages(null);
        }

        @Override
        public final void onDestroy() {
            Log.debug("UI_EffectBarLayout", "onDestroy: ");
            EffectBarLayout.this.slidePanelHolder.getHandler().removeCallbacksAndMessages(null);
        }
    };
    /**
     * Acts only in the zoom-bar layout. A false extra hides toggles and panel; a true extra shows
     * toggles when no transient scroll bar is open and the panel is hidden, and asks the panel to
     * show unless the more menu is open or a visible scroll bar accepted by FilterEffectUtil is on
     * screen.
     */
    private UserActionService.ActionCallback curveBarCallback = new UserActionService.ActionCallback() {
        @Override
        public final void onAction(UserActionService.UserAction action, Object extra) {
            if (action == UserActionService.UserAction.ACTION_CURVE_BAR_STATE_CHANGED && UiUtil.isZoomBarInEffectBarArea(EffectBarLayout.this.uiType)) {
                if (extra instanceof Boolean) {
                    if (!((Boolean) extra).booleanValue()) {
                        EffectBarLayout.this.toggleHolder.setVisible(false);
                        EffectBarLayout.this.slidePanelHolder.hidePanel();
                        return;
                    }
                    if (EffectBarLayout.this.transientViewHolder.getCurrentFeatureId() == null && !(EffectBarLayout.this.slidePanelHolder.getVisibility() == View.VISIBLE)) {
                        EffectBarLayout.this.toggleHolder.setVisible(true);
                    }
                    View scrollBar = EffectBarLayout.this.transientViewHolder.getScrollBarView();
                    if (!EffectBarLayout.moreMenuShown && (scrollBar == null || !FilterEffectUtil.isXmageScrollBar(scrollBar) || scrollBar.getVisibility() != View.VISIBLE)) {
                        EffectBarLayout.this.slidePanelHolder.showPanelIfReady();
                    }
                }
            }
        }
    };
    /**
     * Added to ZoomService in attachToPlatform.
     */
    private ZoomBarShownListener zoomBarShownListener = new ZoomBarShownListener(this);
    /**
     * Mode whose capture flow currently holds the capture callbacks; replaced in
     * onCurrentModeChanged after they are removed from it.
     */
    private Mode mode;
    /**
     * Cast from the activity's UI controller in attachToPlatform.
     */
    private CameraApi2Module cameraApi2Module;
    /**
     * The UserActionService itself when it also implements ActionCallback; used to announce the
     * time lapse scroll bar and stays null otherwise.
     */
    private UserActionService.ActionCallback userActionCallback;
    /**
     * Set in attachToPlatform only when the activity's UI service is a UiServiceImpl.
     */
    private UiServiceImpl uiService;

    static {
        INITIAL_ZERO = 0;
        AppUtil.dpToPixel(16);
        SCREEN_WIDTH = AppUtil.getScreenWidth();
        TOP_MARGIN_PX = AppUtil.dpToPixel(66);
    }

    public EffectBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs whenever a scroll bar or panel feature becomes visible, whether from a toggle, a
     * persistent add, the slide panel or a refresh. It hides the curve area where needed, hooks up
     * time lapse touch handling, notifies listeners, moves the 1:1 preview, sets the transient
     * holder's left margin and finally adjusts toggles and panel by feature type.
     */
    private void handleScrollBarShown(final FeatureId featureId) {
        Log.debug("UI_EffectBarLayout", Log.Domain.GUI, "onScrollBarShown: " + featureId);
        // A null feature, such as a slide panel with no current feature, or a layout not yet
        // inflated does nothing.
        if (featureId == null || this.toggleHolder == null) {
            return;
        }
        if (this.transientViewHolder != null && this.transientViewHolder.isBeautyPortraitEnabled()) {
            this.uiService.setPortraitEffectOnShown(true);
        }
        // Outside the zoom-bar layout only SUPER_MACRO_FOCUS hides the curve area, and with the
        // new zoom it keeps it on ALT_FOLD and TAH_FULL; inside the zoom-bar layout every feature
        // hides it. Example: new zoom, ALT_FOLD and SUPER_MACRO_FOCUS leave needHide false.
        if (!UiUtil.isZoomBarInEffectBarArea(this.uiType)) {
            boolean needHide = false;
            if (UiUtil.isNewZoomSupported() && FeatureId.SUPER_MACRO_FOCUS.equals(featureId)) {
                UiType uiType = this.uiType;
                if (uiType != UiType.ALT_FOLD && uiType != UiType.TAH_FULL) {
                    needHide = FeatureId.SUPER_MACRO_FOCUS.equals(featureId);
                }
            } else {
                needHide = FeatureId.SUPER_MACRO_FOCUS.equals(featureId);
            }
            if (needHide) {
                ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).hideContainer(Location.CURVE_AREA, "EffectBarLayout");
            }
        } else {
            ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).hideContainer(Location.CURVE_AREA, "EffectBarLayout");
        }
        // While the time lapse parameters show, the pro menu forwards touches to the transient
        // holder; userActionCallback has to be set by attachToPlatform before this runs.
        if (featureId == FeatureId.TIME_LAPSE_MANUAL_PARAMETER) {
            ProMenulayout proMenulayout = this.proMenuLayout;
            if (proMenulayout != null && this.transientViewHolder != null) {
                proMenulayout.addTouchListener(this.transientViewHolder.getTouchListener());
            }
            this.userActionCallback.onAction(UserActionService.UserAction.ACTION_TIMELAPSE_SCROLLBAR_SHOW, true);
        }
        // Listeners come from addScrollBarShowListener; a feature without any is skipped.
        List<EffectBarPersistentViewHolder.OnScrollBarShowListener> listeners = (List) this.scrollBarShowListeners.get(featureId);
        if (listeners != null) {
            for (EffectBarPersistentViewHolder.OnScrollBarShowListener listener : listeners) {
                listener.onScrollBarShow(featureId);
            }
        }
        if (this.transientViewHolder != null) {
            // The persistent feature is preferred and the transient one used when it is absent, to
            // pick the preview offset.
            updatePreviewTranslation(this.persistentViewHolder.getCurrentFeatureId(), this.transientViewHolder.getCurrentFeatureId(), true);
        }
        final Context context = getContext();
        if (context != null && this.transientViewHolder != null) {
            // Only the light spot feature on landscape or full-display fold products gets a
            // margin; every other feature resets it to 0, so the margin does not outlive the light
            // spot bar.
            int sideMenuHeight = FeatureId.FAIR_LIGHT_LIGHTSPOT.equals(featureId) && (ProductTypeUtil.isLandScapeProduct() || ProductTypeUtil.isFoldProductWithFullDisp()) ? getSideMenuHeight(context) : 0;
            final ViewGroup.LayoutParams transientLayoutParams = this.transientViewHolder.getLayoutParams();
            if (transientLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) transientLayoutParams).leftMargin = sideMenuHeight;
            }
            // The edited params object is applied on the main thread, where setLayoutParams
            // requests a new layout.
            HandlerThreadUtil.runOnMainThread(() -> setTransientLayoutParams(this, transientLayoutParams));
        }
        // Filter effect features take over the area: panel and toggles hide, the pro menu hides in
        // the three pro modes, and the holders go GONE, then the method returns before the type
        // table below.
        if (FeatureUiConfig.isFilterEffectFeature(featureId)) {
            this.slidePanelHolder.hidePanel();
            this.slidePanelHolder.hide(false);
            this.toggleHolder.setVisible(false);
            if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(this.currentModeName) || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(this.currentModeName) || "com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(this.currentModeName)) {
                this.proMenuLayout.setVisibility(View.GONE);
            }
            setHolderVisibility(8);
            return;
        }
        // TRANSIENT_WITH_TOGGLE hides panel and toggles, SLIDE_PANEL only the toggles, and the
        // persistent kinds hide the panel but keep the toggles visible with their state set to
        // shown.
        FeatureUiConfig.EffectBarFeatureType type = FeatureUiConfig.getEffectBarFeatureType(featureId);
        if (type == FeatureUiConfig.EffectBarFeatureType.TRANSIENT_WITH_TOGGLE) {
            this.slidePanelHolder.hidePanel();
            this.slidePanelHolder.hide(false);
            this.toggleHolder.setVisible(false);
        } else if (type == FeatureUiConfig.EffectBarFeatureType.SLIDE_PANEL) {
            this.toggleHolder.setVisible(false);
        } else if (type == FeatureUiConfig.EffectBarFeatureType.PERSISTENT_WITH_TOGGLE || type == FeatureUiConfig.EffectBarFeatureType.PERSISTENT) {
            this.slidePanelHolder.hidePanel();
            this.slidePanelHolder.hide(false);
            this.toggleHolder.setVisible(true);
            this.toggleHolder.updateToggleState(true);
        } else {
            Log.debug("UI_EffectBarLayout", "onScrollBarShown ignored, type " + type + " is not defined");
        }
    }

    // Left margin that keeps the light spot options clear of the navigation bar when they do not fit beside it.
    private int getSideMenuHeight(Context context) {
        // Example: with a 100 px option size and 8 options, totalSize is 800 px.
        int totalSize = AppUtil.getDimensionPixelSize(2131166987) * getOptionCount(context);
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            totalSize = AppUtil.getDimensionPixelSize(2131165294) * getOptionCount(context);
        }
        // With navigation status 0 the navigation bar height is subtracted too. Example: width
        // 1080, bar 120, options 1000 gives -40, so the method returns 120; any status other than
        // 0 returns 0.
        int statusSize = AppUtil.getNavigationStatus() == 0 ? (SCREEN_WIDTH - AppUtil.getNavigationBarHeight(context)) - totalSize : SCREEN_WIDTH - totalSize;
        int sidebarHeight = 0;
        if (statusSize < 0 && AppUtil.getNavigationStatus() == 0) {
            sidebarHeight = AppUtil.getNavigationBarHeight(context);
        }
        return sidebarHeight;
    }

    /**
     * Counterpart of handleScrollBarShown, run when a bar or panel closes: it may restore the
     * curve area, undoes time lapse hooks, notifies hide listeners, moves the preview back and
     * restores toggles and panel by feature type.
     */
    private void handleScrollBarHide(FeatureId featureId) {
        Log.debug("UI_EffectBarLayout", "onScrollBarHide: " + featureId);
        if (featureId == null) {
            return;
        }
        EffectBarTransientViewHolder effectBarTransientViewHolder = this.transientViewHolder;
        if (effectBarTransientViewHolder != null && effectBarTransientViewHolder.isBeautyPortraitEnabled()) {
            this.uiService.setPortraitEffectOnShown(false);
        }
        // The curve area returns only when nothing else occupies the bar: no persistent feature,
        // no transient feature and a hidden panel.
        if (this.persistentViewHolder.getCurrentFeatureId() == null && this.transientViewHolder.getCurrentFeatureId() == null && this.slidePanelHolder.getVisibility() != View.VISIBLE) {
            ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).showContainer(Location.CURVE_AREA, "EffectBarLayout");
        }
        if (featureId == FeatureId.TIME_LAPSE_MANUAL_PARAMETER) {
            ProMenulayout proMenulayout = this.proMenuLayout;
            if (proMenulayout != null && this.transientViewHolder != null) {
                proMenulayout.removeTouchListener(this.transientViewHolder.getTouchListener());
            }
            this.userActionCallback.onAction(UserActionService.UserAction.ACTION_TIMELAPSE_SCROLLBAR_SHOW, false);
            // Undoes the 50 dp lift applied for the time lapse scroll bar.
            setTranslationY(0.0f);
        }
        List<EffectBarPersistentViewHolder.OnScrollBarHideListener> listeners = (List) this.scrollBarHideListeners.get(featureId);
        if (listeners != null) {
            for (EffectBarPersistentViewHolder.OnScrollBarHideListener listener : listeners) {
                listener.onScrollBarHide(featureId);
            }
        }
        updatePreviewTranslation(this.persistentViewHolder.getCurrentFeatureId(), this.transientViewHolder.getCurrentFeatureId(), false);
        // Filter effect features give the area back: toggles and panel return, the pro menu
        // reappears in the pro photo and pro video modes, and the holders become VISIBLE.
        if (FeatureUiConfig.isFilterEffectFeature(featureId)) {
            this.toggleHolder.setVisible(true);
            this.slidePanelHolder.showPanelIfReady();
            if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(this.currentModeName) || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(this.currentModeName)) {
                this.proMenuLayout.setVisibility(View.VISIBLE);
            }
            setHolderVisibility(0);
            return;
        }
        // SLIDE_PANEL only restores toggles and returns, since the panel itself just closed;
        // TRANSIENT_WITH_TOGGLE and the persistent kinds end by asking the panel to show if ready.
        FeatureUiConfig.EffectBarFeatureType type = FeatureUiConfig.getEffectBarFeatureType(featureId);
        if (type == FeatureUiConfig.EffectBarFeatureType.TRANSIENT_WITH_TOGGLE) {
            this.toggleHolder.setVisible(true);
        } else if (type == FeatureUiConfig.EffectBarFeatureType.SLIDE_PANEL) {
            this.toggleHolder.setVisible(true);
            return;
        } else if (type != FeatureUiConfig.EffectBarFeatureType.PERSISTENT_WITH_TOGGLE && type != FeatureUiConfig.EffectBarFeatureType.PERSISTENT) {
            Log.debug("UI_EffectBarLayout", "onScrollBarHide ignored, type " + type + " is not defined");
            return;
        } else {
            this.toggleHolder.updateToggleState(false);
        }
        this.slidePanelHolder.showPanelIfReady();
    }

    /**
     * Sets the 1:1 preview translation to a standard dimension minus a feature-specific distance,
     * tagged effect_bar_show or effect_bar_hide. With no feature open, or the AR bar as persistent
     * feature, it resets the translation to 0 with an empty tag. When only a transient feature is
     * open, that feature picks the distance.
     */
    private void updatePreviewTranslation(FeatureId persistentId, FeatureId smallPreviewId, boolean isShow) {
        if ((persistentId == null && smallPreviewId == null) || FeatureId.AR_BAR.equals(persistentId)) {
            ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).set1To1PreviewTranslation(0, "");
            return;
        }
        if (persistentId == null) {
            persistentId = smallPreviewId;
        }
        // Three distances: mono mode entries and the filter toggle in photo or video mode use the
        // first, beauty portrait and light spot the second, every other feature the third.
        int distance = AppUtil.getDimensionPixelSize(FeatureId.MONO_MODES_ENTRY.equals(persistentId) || FeatureId.MONO_VIDEO_MODES_ENTRY.equals(persistentId) || (FeatureId.FILTER_EFFECT_TOGGLE.equals(persistentId) && ("com.huawei.camera2.mode.photo.PhotoMode".equals(this.currentModeName) || "com.huawei.camera2.mode.video.VideoMode".equals(this.currentModeName))) ? 2131167013 : (FeatureId.BEAUTY_PORTRAIT.equals(persistentId) || FeatureId.FAIR_LIGHT_LIGHTSPOT.equals(persistentId)) ? 2131165362 : 2131167250);
        boolean isPortraitScrollBar = FeatureId.BEAUTY_PORTRAIT.equals(smallPreviewId) && BeautyFeatureSupport.isPortraitEffectSupported(this.uiService.getCurrentMode());
        boolean isPreviewAreaVisible = this.uiService.isPreviewAreaVisible();
        // A portrait effect scroll bar with the preview area visible replaces the distance, and
        // when showing it also shifts the center tip by the negative dimension below.
        if (isPortraitScrollBar && isPreviewAreaVisible) {
            distance = AppUtil.getDimensionPixelSize(2131165364);
        }
        int standardTranslationY = AppUtil.getDimensionPixelSize(2131167011);
        ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).set1To1PreviewTranslation(standardTranslationY - distance, isShow ? "effect_bar_show" : "effect_bar_hide");
        int more = -AppUtil.getDimensionPixelSize(2131165363);
        if (isPortraitScrollBar && isShow) {
            this.uiService.updateCenterTipDelayed(more);
        }
    }

    /**
     * Number of options the light spot bar lays out: the option count of the visible transient
     * scroll bar when it is a ScrollBarInterface, otherwise the CharacteristicsUtil option list
     * for the current mode and facing. A context other than CameraActivity counts as back camera.
     */
    private int getOptionCount(Context context) {
        int optionDataSize = 0;
        boolean isFrontCamera = context instanceof CameraActivity ? ((CameraActivity) context).getFunctionEnvironment().isFrontCamera() : false;
        View scrollBar = this.transientViewHolder.getScrollBarView();
        if ((scrollBar instanceof ScrollBarInterface) && scrollBar.getVisibility() == View.VISIBLE) {
            optionDataSize = ((ScrollBarInterface) scrollBar).getOptionDataSize();
        }
        if ((scrollBar instanceof ScrollBarInterface) && scrollBar.getVisibility() == View.VISIBLE) {
            optionDataSize = ((ScrollBarInterface) scrollBar).getOptionDataSize();
        }
        // Zero covers a hidden or non-scroll-bar view as well as an empty option list.
        if (optionDataSize <= 0) {
            return CharacteristicsUtil.getOptionList(this.currentModeName, isFrontCamera).size();
        }
        return optionDataSize;
    }

    /**
     * Repositions the bar in its RelativeLayout parent and reorders children for the current
     * uiType; when the parent params are not RelativeLayout params nothing is repositioned, but
     * children are still reordered.
     */
    final void updateLayoutForUiType() {
        RelativeLayout.LayoutParams params = UiUtil.getLayoutParams(this, RelativeLayout.LayoutParams.class);
        if (params == null) {
            Log.error("UI_EffectBarLayout", "params is null.");
        } else {
            View toggleBtn = this.toggleHolder.findViewById(2131362260);
            // ALT_FOLD places the bar at a fixed width, centered, below the parent top by
            // TOP_MARGIN_PX, dropping the bottom alignment (rule 8, ALIGN_BOTTOM) used by the
            // other layouts.
            if (this.uiType == UiType.ALT_FOLD) {
                params.width = AppUtil.getDimensionPixelSize(2131165184);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.removeRule(8);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = TOP_MARGIN_PX;
                if ("com.huawei.camera2.mode.panorama.back.BackPanoramaMode".equals(this.currentModeName) && toggleBtn != null || toggleBtn != null) {
                    toggleBtn.setTranslationX(0.0f);
                }
            } else {
                if (this.uiType == UiType.PHONE || this.uiType == UiType.ALT_MULTI_WINDOW) {
                    setPadding(0, 0, 0, 0);
                }
                // Other layouts fill the parent width (-1 is MATCH_PARENT), drop the top margin,
                // ALIGN_PARENT_TOP (10) and CENTER_HORIZONTAL (14), and align the bar's bottom
                // with another view.
                params.width = -1;
                params.topMargin = 0;
                params.removeRule(10);
                params.removeRule(14);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, 2131362815);
                if ("com.huawei.camera2.mode.panorama.back.BackPanoramaMode".equals(this.currentModeName) && toggleBtn != null) {
                    toggleBtn.setTranslationX(0.0f);
                }
            }
        }
        UiUtil.refreshLayoutChildrenOrder(this, this.childViews, this.uiType);
        EffectBarPersistentViewHolder effectBarPersistentViewHolder = this.persistentViewHolder;
        if (effectBarPersistentViewHolder != null) {
            ViewGroup.LayoutParams params2 = effectBarPersistentViewHolder.getLayoutParams();
            LinearLayout.LayoutParams immersiveLayoutParams = null;
            if (params2 instanceof LinearLayout.LayoutParams) {
                immersiveLayoutParams = (LinearLayout.LayoutParams) params2;
            }
            if (immersiveLayoutParams != null) {
                // On TAH_FULL with navigation status 0 the persistent holder is inset by the
                // navigation bar height; every other case resets the inset to 0.
                immersiveLayoutParams.leftMargin = this.uiType != UiType.TAH_FULL || AppUtil.getNavigationStatus() != 0 ? 0 : AppUtil.getNavigationBarHeight(getContext());
            }
        }
    }

    public static void refreshLayout(EffectBarLayout layout) {
        layout.updateLayoutForUiType();
    }

    public static void notifyScrollBarHide(EffectBarLayout layout, FeatureId featureId) {
        Log.debug("UI_EffectBarLayout", Log.Domain.GUI, "onScrollBarHide: " + featureId);
        layout.handleScrollBarHide(featureId);
    }

    public static void onZoomBarShown(EffectBarLayout layout, boolean isShown) {
        layout.slidePanelHolder.onZoomBarShown(isShown);
    }

    public static void refreshMoveManager(EffectBarLayout layout) {
        if (layout.moveManager != null) {
            Log.debug("UI_EffectBarLayout", "moveRefresher views");
            layout.moveManager.refresh();
        }
    }

    public static void setTransientLayoutParams(EffectBarLayout layout, ViewGroup.LayoutParams params) {
        layout.transientViewHolder.setLayoutParams(params);
    }

    /**
     * Only ACTION_DOWN counts: it first tries to fold the slide panel with animation and, only if
     * nothing was folded, dismisses the effect bar; the result tells the caller whether the touch
     * closed something.
     */
    public static boolean handleTouchEvent(EffectBarLayout layout, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return layout.slidePanelHolder.hide(true) || layout.dismissEffectBar();
        }
        return false;
    }

    static void dispatchUserAction(EffectBarLayout layout, UserActionService.UserAction action, Object extra) {
        if (action != null && extra != null) {
            "com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(layout.currentModeName);
        }
    }

    /**
     * Routes a feature's views by type. Toggle kinds need a toggle view, sized to wrap its content
     * and added to the toggle row; persistent kinds also show their scroll bar at once and run the
     * shown handling. TRANSIENT puts the toggle view into zoomMfHolder and ignores the scroll bar.
     * SLIDE_PANEL makes the scroll bar the panel content. Other types are logged.
     */
    public final void addEffectView(View toggleView, View scrollBarView, FeatureId featureId, String tag, FeatureUiConfig.EffectBarFeatureType type) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FeatureUiConfig.EffectBarFeatureType effectBarFeatureType2 = FeatureUiConfig.EffectBarFeatureType.TOGGLE;
        FeatureUiConfig.EffectBarFeatureType effectBarFeatureType = FeatureUiConfig.EffectBarFeatureType.PERSISTENT_WITH_TOGGLE;
        if (type == effectBarFeatureType2 || type == FeatureUiConfig.EffectBarFeatureType.TRANSIENT_WITH_TOGGLE || type == effectBarFeatureType || type == FeatureUiConfig.EffectBarFeatureType.PERSISTENT) {
            if (toggleView == null) {
                return;
            }
            toggleView.setLayoutParams(layoutParams);
            this.toggleHolder.addToggle(toggleView, featureId, scrollBarView, type);
            // This layout is registered again as the click listener on every toggle add.
            this.toggleHolder.setOnToggleClickedListener(this);
            // Persistent toggles keep the visibility the holder gives them; only the other toggle
            // kinds are set VISIBLE below.
            if (type == effectBarFeatureType || type == FeatureUiConfig.EffectBarFeatureType.PERSISTENT) {
                if (scrollBarView != null) {
                    this.persistentViewHolder.showScrollBar(scrollBarView, featureId);
                    handleScrollBarShown(featureId);
                    return;
                }
                return;
            }
            toggleView.setVisibility(View.VISIBLE);
        } else if (type == FeatureUiConfig.EffectBarFeatureType.TRANSIENT) {
            this.zoomMfHolder.addView(toggleView);
        } else if (type == FeatureUiConfig.EffectBarFeatureType.SLIDE_PANEL) {
            if (scrollBarView != null) {
                this.slidePanelHolder.setContentView(featureId, scrollBarView, tag);
                // After a vlog panel view was removed in the current mode group, new panel content
                // is installed without expanding.
                if (!"com.huawei.camera2.mode.vlog.VlogMode".equals(this.lastModeId)) {
                    this.slidePanelHolder.expandPanel();
                }
            }
        } else {
            Log.error("UI_EffectBarLayout", featureId + " type is not defined correctly.");
        }
    }

    public final void addScrollBarHideListener(FeatureId featureId, EffectBarPersistentViewHolder.OnScrollBarHideListener listener) {
        // getOrDefault yields a new list for an unseen feature and put stores it; adding the same
        // listener twice makes it fire twice.
        List<EffectBarPersistentViewHolder.OnScrollBarHideListener> listeners = (List) this.scrollBarHideListeners.getOrDefault(featureId, new ArrayList(10));
        listeners.add(listener);
        this.scrollBarHideListeners.put(featureId, listeners);
    }

    public final void addScrollBarShowListener(FeatureId featureId, EffectBarPersistentViewHolder.OnScrollBarShowListener listener) {
        List<EffectBarPersistentViewHolder.OnScrollBarShowListener> listeners = (List) this.scrollBarShowListeners.getOrDefault(featureId, new ArrayList(10));
        listeners.add(listener);
        this.scrollBarShowListeners.put(featureId, listeners);
    }

    /**
     * Closes one layer per call: an open transient scroll bar first, otherwise the persistent one
     * unless its type is PERSISTENT or MivoViaModeConfig enables the current mode. Returns true
     * when something closed, so a second call can close the next layer.
     */
    public final boolean dismissEffectBar() {
        if (hideTransientView(true)) {
            return true;
        }
        if (FeatureUiConfig.getEffectBarFeatureType(this.persistentViewHolder.getCurrentFeatureId()) == FeatureUiConfig.EffectBarFeatureType.PERSISTENT) {
            return false;
        }
        if (MivoViaModeConfig.isModeEnabled(this.currentModeId)) {
            return false;
        }
        if (hidePersistentView(true)) {
            // Closing the persistent bar in the modes ModeUtil.isProJalteRo accepts also hides the
            // pro menu.
            if (ModeUtil.isProJalteRo(this.currentModeName)) {
                this.proMenuLayout.hideSelf();
            }
            return true;
        }
        return false;
    }

    public final void resetModeTab() {
        this.modeTabHolder.removeAllViews();
        ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).showContainer(Location.CURVE_AREA, "EffectBarModeTabHolder");
    }

    /**
     * Closes the persistent scroll bar without animation and sets every toggle view GONE; null
     * entries are logged and skipped.
     */
    public final void hideToggles() {
        EffectBarToggleHolder effectBarToggleHolder = this.toggleHolder;
        if (effectBarToggleHolder != null) {
            this.persistentViewHolder.hideCurrentScrollBar(false);
            Log.debug("EffectBarToggleHolder", "hideToggleWhenSwitch");
            for (EffectBarToggleHolder.ToggleEntry toggleItem : effectBarToggleHolder.toggleItems) {
                if (toggleItem == null) {
                    Log.error("EffectBarToggleHolder", "updateToggleState: toggleView is null!");
                    continue;
                }
                toggleItem.toggleView.setVisibility(View.GONE);
            }
        }
    }

    public final void hideSlidePanel() {
        this.slidePanelHolder.hide(false);
    }

    /**
     * Connects the bar to platform services: marks the holders to be shown, registers user action,
     * zoom, mode switch and lifecycle callbacks, seeds the switcher state, hooks preview touches
     * and records the child order used for layout.
     */
    public final void attachToPlatform(@NonNull PlatformService platformService, @NonNull MoveManagerInterface moveManager, @NonNull ProMenulayout proMenuLayout) {
        this.toggleHolder.setNeedShow(true);
        this.persistentViewHolder.setNeedShow(true);
        this.transientViewHolder.setNeedShow(true);
        this.modeTabHolder.setNeedShow(true);
        UserActionService userActionService = platformService.getService(UserActionService.class);
        userActionService.addActionCallback(this.modeSwitcherCallback);
        userActionService.addActionCallback(this.curveBarCallback);
        userActionService.addActionCallback(this.treasureBoxCallback);
        // uiService stays null for any other UI service type, and the resource releaser
        // registration at the end is then skipped.
        if (ActivityUtil.getUiService(getContext()) instanceof UiServiceImpl) {
            this.uiService = (UiServiceImpl) ActivityUtil.getUiService(getContext());
        }
        if (userActionService instanceof UserActionService.ActionCallback) {
            this.userActionCallback = (UserActionService.ActionCallback) userActionService;
        }
        platformService.getService(ZoomService.class).addOnZoomBarShownListener(this.zoomBarShownListener);
        // The slide panel receives the zoom bar's vertical scrolls directly.
        platformService.getService(ZoomService.class).addZoomBarVerticalScrollListener(this.slidePanelHolder);
        ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(this.modeSwitchCallback);
        }
        platformService.getService(ActivityLifeCycleService.class).addCallback(this.lifeCycleCallback);
        if (getContext() instanceof Activity) {
            View modeSwitcher = ((Activity) getContext()).findViewById(2131362909);
            if (modeSwitcher != null) {
                // Replays the switcher's current on-screen state so the first
                // ACTION_MODE_SWITCHER_SHOW, which always applies, matches what is visible.
                this.modeSwitcherCallback.onAction(UserActionService.UserAction.ACTION_MODE_SWITCHER_SHOW, Boolean.valueOf(modeSwitcher.isShown()));
            }
        }
        moveManager.addChildMoveable(this.toggleHolder);
        this.moveManager = moveManager;
        if (getContext() instanceof CameraActivity) {
            UiController uiController = ((CameraActivity) getContext()).getUiController();
            this.cameraApi2Module = (CameraApi2Module) uiController;
            // Preview touches reach previewTouchListener only with a real controller, not the
            // empty placeholder.
            if (uiController != null && uiController != EmptyUIController.getInstance()) {
                this.cameraApi2Module.addPreviewTouchListener(this.previewTouchListener, null);
            }
        }
        // The order of these adds is the child order handed to UiUtil.refreshLayoutChildrenOrder.
        this.proMenuLayout = proMenuLayout;
        this.childViews.add(proMenuLayout);
        this.childViews.add(this.modeTabBarView);
        this.childViews.add(this.transientViewHolder);
        this.childViews.add(this.modeTabHolder);
        this.childViews.add(this.persistentViewHolder);
        UiServiceImpl uiServiceImpl = this.uiService;
        if (uiServiceImpl == null) {
            return;
        }
        uiServiceImpl.getResourceReleaser().registerNotify(new EffectBarNoAnimNotify(this));
    }

    /**
     * Sets the same start and end margin on the toggle row.
     *
     * @param margin the margin in pixels
     */
    public final void setToggleMargin(int margin) {
        applyHorizontalMargin(this.toggleHolder, margin);
    }

    /**
     * Sets the same start and end margin on the transient scroll bar holder.
     *
     * @param margin the margin in pixels
     */
    public final void setTransientMargin(int margin) {
        applyHorizontalMargin(this.transientViewHolder, margin);
    }

    /**
     * Only views with margin params are changed; setLayoutParams is called again so the new
     * margins are laid out.
     */
    private static void applyHorizontalMargin(View view, int margin) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.leftMargin = margin;
            params.rightMargin = margin;
            view.setLayoutParams(params);
        }
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so a bar inside a
     * hidden holder counts as closed and is left alone.
     */
    public final boolean hidePersistentView(boolean isAnimated) {
        View scrollBar = this.persistentViewHolder.getScrollBarView();
        if (scrollBar != null && scrollBar.isShown()) {
            this.persistentViewHolder.hideCurrentScrollBar(isAnimated);
            return true;
        }
        return false;
    }

    /**
     * The transient holder is told to hide either way, but true is returned only when its scroll
     * bar was on screen; dismissEffectBar relies on that to fall through to the persistent bar.
     */
    public final boolean hideTransientView(boolean isAnimated) {
        View scrollBar = this.transientViewHolder.getScrollBarView();
        if (scrollBar != null && scrollBar.isShown()) {
            this.transientViewHolder.hideCurrentScrollBar(isAnimated);
            return true;
        }
        this.transientViewHolder.hideCurrentScrollBar(isAnimated);
        return false;
    }

    public final void toggleClickedWithViews(View toggleView, View scrollBarView, FeatureId featureId, String type) {
        handleToggleClicked(toggleView, scrollBarView, featureId, type);
    }

    /**
     * Detaches a feature's views from every holder: closes the transient bar if it shows this
     * scroll bar, removes the toggle from the toggle row and zoomMfHolder, clears the feature's
     * slide panel content and closes the persistent bar if it shows this view.
     */
    public final void removeEffectView(View toggle, View scrollBarView, FeatureId featureId) {
        if (this.transientViewHolder.getScrollBarView() == scrollBarView) {
            this.transientViewHolder.hideCurrentScrollBar(false);
        }
        this.toggleHolder.removeToggle(featureId, toggle);
        this.zoomMfHolder.restoreHiddenViews();
        this.zoomMfHolder.removeView(toggle);
        if (this.slidePanelHolder.getPanelView(featureId).isPresent()) {
            if (this.slidePanelHolder.getPanelView(featureId).get().equals(scrollBarView)) {
                // Remembering the mode group here stops a later addEffectView in vlog from
                // expanding the panel.
                this.lastModeId = this.currentModeId;
            }
            this.slidePanelHolder.setContentView(featureId, null, null);
        }
        if (this.persistentViewHolder.getScrollBarView() == scrollBarView) {
            this.persistentViewHolder.hideCurrentScrollBar(false);
        }
    }

    /**
     * Shows a feature's scroll bar in the transient holder; clicks during a transient animation
     * are dropped. Toggle and scroll bar visibility are read before showing, so the shown handling
     * runs when the toggle was not visible or the feature is a filter effect.
     */
    private void handleToggleClicked(final View toggle, final View scrollBar, FeatureId featureId, String toggleType) {
        if (this.transientViewHolder != null && this.transientViewHolder.isAnimationRunning()) {
            Log.debug("UI_EffectBarLayout", "onToggleClicked isAniShowRunning return");
            return;
        }
        if (this.zoomMfHolder.isMfVisible()) {
            Log.debug("UI_EffectBarLayout", "onToggleClicked zoomMfHolder hideChild");
            this.zoomMfHolder.restoreHiddenViews();
        }
        boolean isToggleShow = toggle != null && toggle.isShown();
        boolean isScrollbarShow = scrollBar != null && scrollBar.isShown();
        // For filter effect features the area is cleared first when the box toggle is visible, the
        // FILTER_EFFECT_XMAGE_BOX scroll bar is visible, or neither is visible.
        boolean isHideOppositeScrollBar = (FeatureId.FILTER_EFFECT_BOX.equals(featureId) && isToggleShow) || (FeatureId.FILTER_EFFECT_XMAGE_BOX.equals(featureId) && isScrollbarShow);
        if (FeatureUiConfig.isFilterEffectFeature(featureId) && (isHideOppositeScrollBar || !isToggleShow && !isScrollbarShow)) {
            setHolderVisibility(8);
            hidePersistentView(false);
            hideTransientView(false);
        }
        // In the zoom-bar layout the super macro toggle gets a fixed RelativeLayout size and
        // bottom margin.
        if (toggle != null && featureId == FeatureId.SUPER_MACRO_FOCUS && UiUtil.isZoomBarInEffectBarArea(this.uiType)) {
            RelativeLayout.LayoutParams toggleLayout = new RelativeLayout.LayoutParams(AppUtil.getDimensionPixelSize(2131165365), AppUtil.getDimensionPixelSize(2131167250));
            toggleLayout.bottomMargin = AppUtil.getDimensionPixelSize(2131167469);
            toggle.setLayoutParams(toggleLayout);
        }
        if (FeatureId.TIME_LAPSE_MANUAL_PARAMETER.equals(featureId) && this.treasureBoxOpen) {
            setTranslationY(-AppUtil.dpToPixel(50));
        }
        this.transientViewHolder.showScrollBars(toggle, scrollBar, featureId, toggleType);
        if (!isToggleShow || FeatureUiConfig.isFilterEffectFeature(featureId)) {
            handleScrollBarShown(featureId);
        }
    }

    /**
     * Shows or hides the bar's scroll bar holders. Hiding also closes the open persistent and
     * transient scroll bars, as a filter toggle click that hides the bar does.
     *
     * @param isShown whether the holders are shown
     */
    public final void setEffectBarShown(boolean isShown) {
        if (isShown) {
            setHolderVisibility(View.VISIBLE);
            return;
        }
        setHolderVisibility(View.GONE);
        hidePersistentView(false);
        hideTransientView(false);
    }

    /**
     * Changes the mode tab and persistent holders only when MivoViaModeConfig enables the current
     * mode id; elsewhere each call, including the GONE and VISIBLE calls from filter handling,
     * does nothing.
     */
    public final void setHolderVisibility(int visibility) {
        if (MivoViaModeConfig.isModeEnabled(this.currentModeId)) {
            this.modeTabHolder.setVisibility(visibility);
            this.persistentViewHolder.setVisibility(visibility);
        }
    }

    /**
     * Replaces any mode tab content with the given view; in the zoom-bar layout the curve area is
     * hidden under the EffectBarModeTabHolder tag, which resetModeTab shows again.
     */
    public final void showModeTabView(View modeTabView) {
        this.modeTabHolder.removeAllViews();
        this.modeTabHolder.addView(modeTabView);
        this.modeTabHolder.setVisible(true);
        if (UiUtil.isZoomBarInEffectBarArea(this.uiType)) {
            ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).hideContainer(Location.CURVE_AREA, "EffectBarModeTabHolder");
        }
    }

    public final void sendSlidePanelMessage() {
        // Message 1 goes to the slide panel handler without delay.
        this.slidePanelHolder.getHandler().sendEmptyMessage(1);
    }

    /**
     * Re-applies state after a change elsewhere: an open persistent feature reruns the shown
     * handling, otherwise a visible panel reruns it for the panel's feature, otherwise the toggles
     * are reset. In the zoom-bar layout the curve area is then shown only when nothing occupies
     * the bar.
     */
    public final void refreshScrollBarState() {
        if (this.persistentViewHolder.getCurrentFeatureId() != null) {
            handleScrollBarShown(this.persistentViewHolder.getCurrentFeatureId());
        } else if (this.slidePanelHolder.getVisibility() != View.VISIBLE) {
            this.toggleHolder.updateToggleState(false);
        } else {
            handleScrollBarShown(this.slidePanelHolder.getCurrentFeature());
        }
        if (UiUtil.isZoomBarInEffectBarArea(this.uiType)) {
            if (this.transientViewHolder.getCurrentFeatureId() == null && this.persistentViewHolder.getCurrentFeatureId() == null && this.slidePanelHolder.getVisibility() != View.VISIBLE) {
                ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).showContainer(Location.CURVE_AREA, "EffectBarLayout");
            } else {
                ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).hideContainer(Location.CURVE_AREA, "EffectBarLayout");
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Any alpha not equal to 1 within MathUtil tolerance, such as 0.5 while fading, blocks all
        // touches to the bar and its children.
        if (!MathUtil.floatEqual(getAlpha(), 1.0f)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves the capture callbacks from the previous mode to the new one and records its name and
     * group; lastModeId is cleared when the group changes, checked before currentModeId is
     * updated.
     */
    @Override
    public final void onCurrentModeChanged(@NonNull ModePluginWrap modePlugin) {
        if (!Objects.equals(this.currentModeId, modePlugin.getModeGroupName())) {
            this.lastModeId = null;
        }
        this.currentModeName = modePlugin.getModeConfiguration().getName();
        Mode mode = this.mode;
        Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = this.slidePanelCaptureCallback;
        if (mode != null) {
            mode.getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
            if ("com.huawei.camera2.mode.supermacro.SuperMacroVideoMode".equals(this.currentModeName) && CameraUtil.isSupportMFInMacro(CameraUtil.getBackCameraCharacteristics())) {
                this.mode.getCaptureFlow().removeCaptureProcessCallback(this.zoomBarCaptureCallback);
            }
        }
        this.mode = modePlugin.getModePlugin().getMode();
        this.mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        if ("com.huawei.camera2.mode.supermacro.SuperMacroVideoMode".equals(this.currentModeName) && CameraUtil.isSupportMFInMacro(CameraUtil.getBackCameraCharacteristics())) {
            this.mode.getCaptureFlow().addCaptureProcessCallback(this.zoomBarCaptureCallback);
        }
        this.currentModeId = modePlugin.getModeGroupName();
        // Posts DispatchRunnable2 with code 22 to the main thread once the fields are updated.
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable2(this, 22));
    }

    /**
     * Binds every holder from the inflated layout and wires them together; the rest of the class
     * relies on these fields. The slide panel is also bound to the activity's bottom layout, or
     * null when the context is not an Activity.
     */
    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        this.toggleHolder = (EffectBarToggleHolder) findViewById(2131362176);
        this.transientViewHolder = (EffectBarTransientViewHolder) findViewById(2131362177);
        this.modeTabBarView = (ModeTabBarView) findViewById(2131362202);
        this.persistentViewHolder = (EffectBarPersistentViewHolder) findViewById(2131362174);
        this.slidePanelHolder = (EffectBarSlidePanelHolder) findViewById(2131362175);
        View bottomLayout = getContext() instanceof Activity ? ((Activity) getContext()).findViewById(2131361927) : null;
        this.slidePanelHolder.bindViews(findViewById(2131362182), bottomLayout);
        this.zoomMfHolder = (EffectBarZoomMfHolder) findViewById(2131362178);
        this.modeTabHolder = (EffectBarModeTabHolder) findViewById(2131362180);
        // Transient scroll bar changes update the toggle row, and both holders report hides to
        // toggleClickedListener.
        this.transientViewHolder.setOnShownScrollBarChangedListener(this.toggleHolder.getShownScrollBarListener());
        this.transientViewHolder.setScrollBarHideListener(this.toggleClickedListener);
        this.persistentViewHolder.setScrollBarHideListener(this.toggleClickedListener);
        // Panel show and hide run the shared handling for the panel's current feature, hiding the
        // toggles while the panel is open and showing them when it closes.
        this.slidePanelHolder.setStatusListener(new EffectBarSlidePanelHolder.OnPanelStatusChangeListener() {
            @Override
            public final void onShow() {
                EffectBarLayout effectBarLayout = EffectBarLayout.this;
                effectBarLayout.handleScrollBarShown(effectBarLayout.slidePanelHolder.getCurrentFeature());
                EffectBarLayout.this.toggleHolder.setVisible(false);
            }

            @Override
            public final void onHide() {
                EffectBarLayout effectBarLayout = EffectBarLayout.this;
                effectBarLayout.handleScrollBarHide(effectBarLayout.slidePanelHolder.getCurrentFeature());
                EffectBarLayout.this.toggleHolder.setVisible(true);
            }
        });
    }

    /**
     * Handles a toggle tap: an over-temperature service may veto it, a ScrollBarToggle with a
     * toast resource only shows that toast for 2000 ms, and otherwise the feature type picks
     * transient or persistent display. Vetoed, toast and null-view paths end at the final debug
     * log.
     */
    @Override
    public final void onToggleClicked(View toggle, final FeatureId featureId, final View persistentView, final View scrollBarView) {
        boolean allowShowScrollBar = true;
        OverTemperatureService overTemperatureService = ActivityUtil.getCameraEnvironment(getContext()).get(PlatformService.class).getService(OverTemperatureService.class);
        if (overTemperatureService != null && overTemperatureService.processEffectBarToggleClicked(featureId)) {
            Log.info("UI_EffectBarLayout", "over temperature, ignore onToggleClicked " + featureId);
            allowShowScrollBar = false;
        }
        if (allowShowScrollBar && persistentView != null) {
            boolean isToastShown = false;
            String toastRes;
            TipsPlatformService service;
            if ((toggle instanceof ScrollBarToggle) && (toastRes = ((ScrollBarToggle) toggle).getToastRes()) != null && !"".equals(toastRes)
                    && (service = ActivityUtil.getCameraEnvironment(getContext()).get(PlatformService.class).getService(TipsPlatformService.class)) != null) {
                service.showToast(toastRes, 2000);
                isToastShown = true;
            }
            if (!isToastShown) {
                if (FeatureId.TIME_LAPSE_MANUAL_PARAMETER.equals(featureId) && this.treasureBoxOpen) {
                    setTranslationY(-AppUtil.dpToPixel(50));
                }
                FeatureUiConfig.EffectBarFeatureType type = FeatureUiConfig.getEffectBarFeatureType(featureId);
                if (type == FeatureUiConfig.EffectBarFeatureType.TRANSIENT_WITH_TOGGLE) {
                    // The persistent view is passed in the toggle position, so handleToggleClicked
                    // reads its visibility.
                    handleToggleClicked(persistentView, scrollBarView, featureId, null);
                    return;
                } else if (type == FeatureUiConfig.EffectBarFeatureType.PERSISTENT_WITH_TOGGLE || type == FeatureUiConfig.EffectBarFeatureType.PERSISTENT) {
                    // Persistent display closes any transient scroll bar first, focuses a rotating
                    // option bar, and in the ProJalteRo modes also shows the pro menu.
                    hideTransientView(false);
                    this.persistentViewHolder.showScrollBar(persistentView, featureId);
                    if (persistentView instanceof RotateOptionImageScrollBar) {
                        ((RotateOptionImageScrollBar) persistentView).itemFocus();
                    }
                    handleScrollBarShown(featureId);
                    if (ModeUtil.isProJalteRo(this.currentModeName)) {
                        this.proMenuLayout.showSelf();
                    }
                    return;
                } else {
                    Log.error("UI_EffectBarLayout", "featureId show type error: featureId=" + featureId + "; type=" + type);
                    return;
                }
            }
        }
        Log.debug("UI_EffectBarLayout", "onToggleClicked return");
    }

    /**
     * Applies a new UI type: closes the transient bar, then outside the zoom-bar layout shows
     * toggles and the curve area, inside it reruns the shown handling for an open persistent
     * feature. Infold products with a landscape front camera stop there; others also update
     * toggles for type and capture state and relayout.
     */
    @Override
    public final void onUiType(UiType uiType, boolean isOpen) {
        this.uiType = uiType;
        EffectBarTransientViewHolder effectBarTransientViewHolder = this.transientViewHolder;
        if (effectBarTransientViewHolder != null) {
            effectBarTransientViewHolder.hideCurrentScrollBar(false);
        }
        if (!UiUtil.isZoomBarInEffectBarArea(this.uiType)) {
            EffectBarToggleHolder effectBarToggleHolder = this.toggleHolder;
            if (effectBarToggleHolder != null) {
                effectBarToggleHolder.setVisible(true);
            }
            ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).showContainer(Location.CURVE_AREA, "EffectBarLayout");
        } else {
            EffectBarPersistentViewHolder effectBarPersistentViewHolder = this.persistentViewHolder;
            if (effectBarPersistentViewHolder != null && effectBarPersistentViewHolder.getCurrentFeatureId() != null) {
                handleScrollBarShown(this.persistentViewHolder.getCurrentFeatureId());
            }
        }
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            return;
        }
        EffectBarToggleHolder effectBarToggleHolder2 = this.toggleHolder;
        if (effectBarToggleHolder2 != null) {
            effectBarToggleHolder2.updateForUiType(this.uiType, this.capturing);
        }
        updateLayoutForUiType();
    }

    /**
     * Each visibility change also posts DispatchRunnable with code 28 to run after the current
     * message.
     */
    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);
        post(new DispatchRunnable(this, 28));
    }
}
