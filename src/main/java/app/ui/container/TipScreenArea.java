/*
 * Hosts the camera's tip screen: it inflates the tip layout from a view stub, binds the tip
 * manager's bottom and recommend views, and takes externally rendered views (exposure tip, feature
 * icons, story progress, round-modes icon) into one container. Each event handler (orientation,
 * preview size, UI type, insets, mode change) stores its value in a shared field and then calls
 * updateTipAreaLayout. That method reads all those fields together and does nothing until both a
 * preview size and a UI type have arrived. The collaborate button's icon and visibility are
 * recomputed from the current mode name, display, camera facing and recording flag on every mode,
 * display or menu change. The constructor must run first, because it finds the views, registers on
 * the event bus and adds the mode-switch callback.
 */
package app.ui.container;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.DispatchRunnable2;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera.controller.hm.UiEventActionRunnable;
import com.huawei.camera2.api.internal.TipManager;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.container.ConflictManager;
import com.huawei.camera2.ui.container.TipLayout;
import com.huawei.camera2.ui.container.TipScreenLayout;
import com.huawei.camera2.ui.container.effectbar.AnimatorRunnable;
import com.huawei.camera2.ui.element.CustTipsLayout;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.CollaborateOnClickListener;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;

import app.camera.halffold.ActionRunnable;
import camera.ui.FlipActionRunnable;
import app.log.LogConcat;
import app.mode2.ModeEnvironment;
import app.mode3.ModePluginWrap;
import app.platform.TipsPlatformServiceImpl;
import app.shortcut.MivoViaModeConfig;
import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;
import app.belmetra.CameraLogHelper;
import norrato.ForwardingRunnable;
import tripod.VideoHdrOffRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

/**
 * TipArea
 *
 */
public final class TipScreenArea implements Container, ContainerAdapterInterface {
    /**
     * Used as the zero margin in the layout helpers and as the alpha threshold in
     * updateAlphaByTransition, where any alpha above it counts as visible.
     */
    public static final int NUMERAL_ZERO = 0;

    /**
     * Log tag passed to the logging calls of this class and its nested task holder.
     */
    private static final String MODULE_TAG = "W";

    /**
     * Current mode name
     */
    String currentModeName;
    /**
     * Tags compared with getTag() in addExternalView and removeExternalView to choose which field
     * keeps a view and which layout routine positions it. updateElements writes the two icon tags
     * onto incoming views before adding them, so those views are routed the same way.
     */
    private static final String EXPOSURE_TIPS_VIEW_TAG = "view_tag_exposure_tip";
    private static final String MODE_INTRODUCE_VIEW_TAG = "view_tag_mode_introduce";
    private static final String SUPER_RESOLUTION_ICON = "view_tag_super_resolution_icon";
    private static final String BEST_MOMENT_ICON = "view_best_moment_icon";
    private static final String STORY_CLIPS_PROGRESS_VIEW_TAG = "story_clips_progress_view";
    private static final String ROUND_MODES_ICON_TAG = "round_modes_icon";
    private static final String CIRCLE_PROGRESS_ICON_TAG = "circle_progress_icon";

    /**
     * Filled once by the static block with the first eight mode class names below. For these modes
     * updateAlphaByTransition keeps tipScreenLayout and tipAreaLayout fully opaque and fades only
     * the container and the modes icon. The constructor argument 10 is only the initial capacity.
     */
    private static final ArrayList<String> specialModeNames = new ArrayList<>(10);

    /**
     * Bound to the main looper, so the delayed hide, the screen-state refresh, tip updates and the
     * bottom-margin animator all run on the UI thread. cancelDelayedHide removes pending
     * delayedHideTask posts from this same handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * External views are added to and removed from this container. Its alpha follows transitions
     * in every mode.
     */
    private ViewGroup tipsContainer;
    /**
     * The view whose margins, width, height, rotation, translation and visibility
     * updateTipAreaLayout, applyRotationMargins and updateTipsTranslationY compute.
     */
    private View tipAreaLayout;
    private TipScreenLayout tipScreenLayout;
    ImageView modesIconView;
    private ImageView bottomIconView;
    /**
     * Set only when addExternalView receives the exposure-tagged view and cleared by
     * removeExternalView. While it is null, updateExposureTipLayout returns at once.
     */
    View exposureTipView;
    private View superResolutionIconView;
    private View garbeRixIconView;
    private View storyProgressView;
    private View roundModesIconView;
    /**
     * The UI service supplies the move manager, the resource releaser, the current mode used for
     * camera-facing checks, and the feature value written when the more menu opens.
     */
    private UiServiceImpl bus;
    /**
     * FunctionEnvironment
     */
    private FunctionEnvironmentInterface functionEnvironment;
    /**
     * Refreshed on each mode change. modeGroupName holds the resolved group name, or else the mode
     * name, and updateTipAreaLayout compares it with the two story names to add extra top margin.
     */
    private DynamicModeGroup modeGroup;
    private String modeGroupName;

    /**
     * Kind 2 makes its run() set tipScreenLayout's alpha to 0. onScreenStateChanged posts it 500
     * ms after screen state 4, and cancelDelayedHide removes it. The same instance is reused, so
     * one removeCallbacks clears every pending post of it.
     */
    private ControllerTaskHolder delayedHideTask = new ControllerTaskHolder(this, 2);
    private TipHintManager tipHintManager;
    private TipManager tipsManager;
    /**
     * Stays null until the first onUiType call. Until then updateTipAreaLayout returns early and
     * the tip area keeps its inflated layout.
     */
    UiType uiType = null;
    /**
     * The from-mode id recorded when a switch begins. updateCollaborateButtonStatus uses it to
     * hide the button when burst mode is entered from any mode other than photo.
     */
    private String lastModeName = null;
    /**
     * The last PreviewLayoutSizeChanged event. It supplies the preview width, height and margin
     * top, and layout waits while it is null.
     */
    private GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSize = null;
    private CollaborateOnClickListener collaborateClickListener;
    /**
     * Collaborate Button
     */
    FunctionalImageView collaborateButton;
    /**
     * Shared with TipLayout through init(). Every Conflictable external view is added to it in
     * addExternalView and removed in removeExternalView.
     */
    private ConflictManager conflictManager = new ConflictManager();
    /**
     * -1 means no height has been captured. The first vlog-mode layout stores tipAreaLayout's
     * measured height here and later calls reuse it. This matters because that layout then sets
     * height to that value minus tipsBottom. Reading getHeight() again would subtract tipsBottom a
     * second time on each call.
     */
    private int cachedHeight = -1;
    /**
     * Degrees from onOrientationChanged, starting at 0. A value of -1 is never stored. Multiples
     * of 180 count as upright in the layout branches.
     */
    private int orientation = 0;
    /**
     * Read by both collaborate-button visibility checks; a true value hides the button.
     * onDisplayModeChanged resets it to false before refreshing.
     */
    boolean recording = false;
    /**
     * horizontalInset is the lower bound for the tip area's side margins, and previewTop is the
     * lower bound for its top margin; updateInsets sets both. tipTranslationY is the last accepted
     * vertical translation, which is reapplied after orientation and UI-type changes.
     */
    private int horizontalInset;
    private int previewTop;
    private int tipTranslationY;
    /**
     * The list from the previous updateElements call. It starts empty, so the first call adds
     * every element.
     */
    private List<RendererItemInfo> elements = Collections.emptyList();

    /**
     * Pixel sizes are computed once at class load. topOffset is the sum of two dimensions; it is
     * subtracted from half the main view height to place the ALT_FOLD modes icon, bottom icon and
     * exposure tip.
     */
    private static final int smallMargin = AppUtil.dpToPixel(18);
    private static final int largeMargin = AppUtil.dpToPixel(52);
    private static final int topOffset = (AppUtil.getDimensionPixelSize(2131167521)
            + AppUtil.getDimensionPixelSize(2131167396));
    private static final int endMargin = AppUtil.dpToPixel(22);
    private static final int altFoldRtlTranslation = AppUtil.dpToPixel(729);
    /**
     * Fully qualified mode class names compared with currentModeName or modeGroupName. The last
     * two entries plus STORY_MODE_NAME are not in specialModeNames and serve only the margin
     * rules.
     */
    private static final String SUPER_NIGHT_MODE_NAME = "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode";
    private static final String SMART_SUPER_NIGHT_MODE_NAME = "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode";
    private static final String LIGHT_PAINTING_MODE_NAME = "com.huawei.camera2.mode.lightpainting.LightPaintingMode";
    private static final String BACK_PANORAMA_MODE_NAME = "com.huawei.camera2.mode.panorama.back.BackPanoramaMode";
    private static final String SUPER_SLOW_MOTION_MODE_NAME = "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode";
    private static final String SUPER_CAMERA_MODE_NAME = "com.huawei.camera2.mode.supercamera.SuperCameraMode";
    private static final String ALI_ULTRA_PHOTO_MODE_NAME = "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode";
    private static final String PORTRAIT_SLOW_SHUTTER = "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode";
    private static final String STORY_MODE_NAME = "com.huawei.camera2.mode.story.StoryMode";
    private static final String DYNAMIC_STORY_MODE_GROUP_NAME = "DynamicStoryModeGroup";
    private static final String FRONT_PANORAMA_MODE_NAME = "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode";

    /**
     * Used as the exposure tip's end margin in ALT_FOLD when the layout is right-to-left, in place
     * of the left-to-right sum.
     */
    private static final int foldStartOffset = AppUtil.dpToPixel(681);

    /**
     * Recomputed in updateTipAreaLayout as width less than height of a frame layout in
     * tipsContainer. If that frame layout is not found, the previous value is kept, starting from
     * false.
     */
    private boolean isInPortraitLayout = false;

    /**
     * The listener for mode switch results from mode switch service.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String fromModeId, @Nullable String fromModeName,
                @NonNull String toModeId, @Nullable String toModeName) {
            // Mode ids are stored when the switch begins. currentModeName therefore already names
            // the target when exitCollaborateStatusIfNeeded tests it, and onCurrentModeChanged
            // later overwrites it with the mode's own name.
            TipScreenArea.this.lastModeName = fromModeId;
            TipScreenArea.this.currentModeName = toModeId;
            exitCollaborateStatusIfNeeded(TipScreenArea.this);
        }

        @Override
        public void onSwitchModeEnd() {
        }
    };

    static {
        // Exactly these eight names make up specialModeNames. Front panorama, story and the story
        // group are left out on purpose, so they fade their whole layout.
        specialModeNames.add(SUPER_NIGHT_MODE_NAME);
        specialModeNames.add(SMART_SUPER_NIGHT_MODE_NAME);
        specialModeNames.add(LIGHT_PAINTING_MODE_NAME);
        specialModeNames.add(BACK_PANORAMA_MODE_NAME);
        specialModeNames.add(SUPER_SLOW_MOTION_MODE_NAME);
        specialModeNames.add(SUPER_CAMERA_MODE_NAME);
        specialModeNames.add(ALI_ULTRA_PHOTO_MODE_NAME);
        specialModeNames.add(PORTRAIT_SLOW_SHUTTER);
    }

    /**
     * Used for resource lookups, UI info, preview rectangles and the non-main-entry Activity
     * checks.
     */
    final Context context;

    private final ViewGroup rootGroup;

    private PlatformService platformService;

    /**
     * Everything except the resource-releaser registration depends on the view stub still being in
     * the group. If it was already inflated, the view fields, tipsManager and tipHintManager stay
     * null, and the mode-switch callback and event bus are not registered. Inside the stub branch,
     * tipsManager must be resolved before TipHintManager is created, and the hint manager exists
     * only when it is.
     */
    public TipScreenArea(@NonNull Context context, @NonNull ViewGroup group, @NonNull PlatformService platformService,
            @NonNull Bus eventBus, @NonNull UiServiceImpl uiService) {
        rootGroup = group;
        this.context = context;
        this.platformService = platformService;
        this.bus = uiService;
        // The stub is located inside the given group. Every view below is looked up in that same
        // group after inflation.
        ViewStub stub = (ViewStub) group.findViewById(2131363440);
        if (stub != null) {
            stub.inflate();
            tipScreenLayout = (TipScreenLayout) group.findViewById(2131363439);
            tipsContainer = (ViewGroup) group.findViewById(2131362226);
            // Lets the UI service's move manager move the whole tip screen together with other
            // moveable children.
            this.bus.getMoveManager().addChildMoveable(tipScreenLayout);
            TipLayout tipLayout = (TipLayout) group.findViewById(2131362021);
            tipAreaLayout = group.findViewById(2131362774);
            // The TipLayout shares this area's conflictManager. Animation is disabled before use,
            // and the layout is told to rotate to 0 degrees when at 180.
            tipLayout.init(conflictManager, platformService);
            tipLayout.enableAnimation(false);
            tipLayout.rotateTo0DegreeIn180Degree(true);
            TipsPlatformService tipsService = platformService.getService(TipsPlatformService.class);
            // Only the TipsPlatformServiceImpl implementation exposes a TipManager. With any other
            // implementation, no bottom or recommend tip view is bound, and mode-introduce views
            // are later refused with an error log.
            if (tipsService instanceof TipsPlatformServiceImpl) {
                tipsManager = ((TipsPlatformServiceImpl) tipsService).getTipManager();
                TextView tipsBottomView = (TextView) group.findViewById(2131363447);
                ViewGroup.LayoutParams layoutParams = tipsBottomView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    // The bottom margin comes from one of two dimensions, chosen by whether PC
                    // desk mode is current, and is then converted with toBaseDimension. The bottom
                    // view is bound only when its params carry margins.
                    marginLayoutParams.bottomMargin = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(
                            HwPcModeUtil.isInPcDeskCurrent() ? 2131167022 : 2131167432));
                    tipsBottomView.setLayoutParams(marginLayoutParams);
                    tipsManager.bindBottomTipView(tipsBottomView);
                }
                tipsManager.bindRecommendTipLayout((CustTipsLayout) group.findViewById(2131362091));
            }
            this.modesIconView = (ImageView) group.findViewById(2131361987);
            bottomIconView = (ImageView) group.findViewById(2131361989);
            if (tipsManager != null) {
                tipHintManager = new TipHintManager(this.modesIconView, tipsManager,
                        platformService.getService(MenuConfigurationService.class), this.bus);
            }
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
            } else {
                Log.warn(MODULE_TAG, "onInit mModeSwitchService is null!");
            }
            // Enables the two @Subscribe(sticky = true) handlers, which update previewLayoutSize
            // and the modes-icon translation.
            eventBus.register(this);
            this.modesIconView.setImageResource(2131231488);
            bottomIconView.setImageResource(2131231850);
            // The bottom icon starts visible only for an Activity that was not entered from the
            // main entry while the main view is rotated 90 degrees anticlockwise.
            // updateLayoutForUiType can change this later.
            if (context instanceof Activity && !ActivityUtil.isEntryMain((Activity) context)
                    && LandscapeUtil.isMainViewRotate90Acw()) {
                bottomIconView.setVisibility(View.VISIBLE);
            }
            bottomIconView.setOnClickListener(new CloseClickListener(this));
            SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(context, this.modesIconView,
                    this.modesIconView.getDrawable(), null, null));
            this.collaborateButton = (FunctionalImageView) group.findViewById(2131361950);
            // Without collaboration support, the button is hidden at once and no click listener is
            // created, so getCollaborateClickListener returns null.
            if (ProductTypeUtil.isSupportCollaboration()) {
                this.collaborateButton.setImageDrawable(context.getDrawable(2131231477));
                this.collaborateButton.setContentDescription(context.getString(2131886165));
                collaborateClickListener = new CollaborateOnClickListener(context, platformService);
                this.collaborateButton.setOnClickListener(collaborateClickListener);
                // The first status refresh is passed true, which allows the burst-from-non-photo
                // rule to hide the button.
                refreshCollaborateButton(AppUtil.getCollaborateStatus(), true);
                SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(context, this.collaborateButton,
                        this.collaborateButton.getDrawable(), null, null));
            } else {
                this.collaborateButton.setVisible(false, 15);
            }
        }
        // This registration runs even when the stub was absent. The half-fold notify returns a
        // UiTypeForwarder built on this holder and the old UI type.
        this.bus.getResourceReleaser().registerNotify(new UiTypeCallbackHolder(this) {
            @Override
            public Optional<OnUiTypeChangedCallback> withNoAnim(UiType oldUiType, UiType newUiType) {
                return Optional.of(new UiTypeForwarder(this, oldUiType));
            }
        });
    }

    /**
     * Translates the tip screen layout vertically.
     */
    public static void setTipScreenTranslationY(TipScreenArea area, int translationY) {
        // Static helpers take the area explicitly so runnables holding only the area can call
        // them. The null check covers a stub that was never inflated.
        View tipScreenLayout = area.tipScreenLayout;
        if (tipScreenLayout != null) {
            tipScreenLayout.setTranslationY(translationY);
        }
    }

    /**
     * Shows the collaborate button only when the out-fold product can use it in the current state.
     */
    public static void updateCollaborateButtonVisibility(TipScreenArea area) {
        // Applies only when isOutFoldProduct() is true. The button shows only if all hold: main
        // display, collaborate mode, not recording, full-screen page showing, and back camera. In
        // every other case it is hidden and collaboration mode is exited with false. displayMode
        // is read only for the log line.
        if (ProductTypeUtil.isOutFoldProduct()) {
            int displayMode = AppUtil.getDisplayMode();
            MainViewPage mainViewPage = (MainViewPage) area.rootGroup.findViewById(2131362812);
            boolean isFrontCamera = area.bus.getCurrentMode().isFrontCamera();
            boolean canShow = !area.recording && mainViewPage.isFullScreenPageShowing() && !isFrontCamera;
            if (AppUtil.isDisplayMain() && ModeUtil.isCollaborateMode(area.currentModeName) && canShow) {
                FunctionalImageView collaborateButton = area.collaborateButton;
                if (collaborateButton != null) {
                    collaborateButton.setVisible(true, 13);
                }
            } else {
                FunctionalImageView collaborateButton = area.collaborateButton;
                if (collaborateButton != null) {
                    collaborateButton.setVisible(false, 13);
                }
                AppUtil.exitCollaborationMode(false);
            }
            LogConcat.debug(androidx.constraintlayout.solver.MessageJoin.builderOf("updateCollaborateButtonVisibility: ", displayMode,
                    ", mCurrentModeName: "), area.currentModeName, MODULE_TAG);
        }
    }

    /**
     * Updates the tip views after the current mode changed.
     */
    public static void handleCurrentModeChanged(TipScreenArea area, ModePluginWrap modePlugin) {
        // Order: the hint manager reacts to the new mode first, then the tip area is relaid out
        // from the stored orientation, preview size, UI type and mode name. Then the bottom tips
        // view's clickability is set, and the exposure tip is repositioned last.
        Log log = Log.begin(MODULE_TAG, "TipScreenArea onCurrentModeChanged");
        TipHintManager hintManager = area.tipHintManager;
        if (hintManager != null) {
            hintManager.onCurrentModeChanged(modePlugin);
        }
        area.updateTipAreaLayout(area.orientation, area.previewLayoutSize, area.uiType, area.currentModeName);
        View tipsBottomView = (TextView) area.rootGroup.findViewById(2131363447);
        // Bottom tips are not clickable in super slow motion mode and clickable in every other
        // mode; a missing view is skipped.
        if (SUPER_SLOW_MOTION_MODE_NAME.equals(area.currentModeName)) {
            if (tipsBottomView != null) {
                tipsBottomView.setClickable(false);
            }
        } else if (tipsBottomView != null) {
            tipsBottomView.setClickable(true);
        }
        area.updateExposureTipLayout(area.exposureTipView, area.uiType);
        log.end();
    }

    /**
     * Updates the collaborate button icon, description and visibility for the given status.
     */
    public static void updateCollaborateButtonStatus(TipScreenArea area, int status, boolean isNeedHiddenButton) {
        Context context = area.context;
        // Status 0 restores the default icon and description. Statuses 3 and 4 switch to the
        // alternate pair. Any other value is only logged and keeps the current icon; for example,
        // status 2 logs "collaborateUpdate: 2" and leaves the drawable unchanged. Visibility is
        // recomputed afterwards in every case.
        if (status == 0) {
            area.collaborateButton.setImageDrawable(context.getDrawable(2131231477));
            area.collaborateButton.setContentDescription(context.getString(2131886165));
        } else if (status != 3 && status != 4) {
            androidx.fragment.app.IntLog.debugInt("collaborateUpdate: ", status, MODULE_TAG);
        } else {
            area.collaborateButton.setContentDescription(context.getString(2131886166));
            area.collaborateButton.setImageDrawable(AppUtil.getThemeContext().getDrawable(2131231476));
        }
        // Re-registered after the icon changes, so the long-press enlarged view uses the current
        // drawable.
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(area.context, area.collaborateButton,
                area.collaborateButton.getDrawable(), null, null));
        boolean isFrontCamera = area.bus.getCurrentMode().isFrontCamera();
        boolean canShow = !isFrontCamera && !area.recording;
        Log.debug(MODULE_TAG, "updateCollaborateButtonStatus, isFrontCamera = {}, mIsRecording = {}",
                Boolean.valueOf(isFrontCamera), Boolean.valueOf(area.recording));
        // Visible only in a collaborate mode on the main display, with the back camera and no
        // recording in progress.
        if (ModeUtil.isCollaborateMode(area.currentModeName) && AppUtil.isDisplayMain() && canShow) {
            area.collaborateButton.setVisible(true, 13);
        } else {
            area.collaborateButton.setVisible(false, 13);
        }
        // Applied after the visibility rule, so it can hide a button just made visible. It does so
        // only when the caller asked for it, a previous mode exists, the current mode is burst,
        // and the previous mode was not photo.
        if (isNeedHiddenButton && area.lastModeName != null && area.collaborateButton != null
                && "com.huawei.camera2.mode.burst.BurstMode".equals(area.currentModeName)
                && !"com.huawei.camera2.mode.photo.PhotoMode".equals(area.lastModeName)) {
            area.collaborateButton.setVisible(false, 13);
            LogConcat.debug(new StringBuilder("onCurrentModeChanged: currentMode: ").append(area.currentModeName)
                    .append(",lastMode:"), area.lastModeName, MODULE_TAG);
        }
    }

    /**
     * Sets the orientation of the tip layout.
     */
    public static void setTipLayoutOrientation(TipScreenArea area, int orientation) {
        ((TipLayout) area.rootGroup.findViewById(2131362021)).setOrientation(orientation, false);
    }

    /**
     * Updates the horizontal inset and the preview top offset, then relayouts the tip area.
     */
    public static void updateInsets(TipScreenArea area, int horizontalInset, int top) {
        // previewTop is stored relative to the dynamic preview placeholder's top. For example, top
        // 200 with a placeholder top of 120 gives previewTop 80. updateTipAreaLayout then uses
        // that as the minimum top margin of the tip area.
        area.horizontalInset = horizontalInset;
        area.previewTop = top - BaseUiModel.from(area.context).getDynamicPreviewPlaceHolderRect()
                .get().top;
        area.updateTipAreaLayout(area.orientation, area.previewLayoutSize, area.uiType, area.currentModeName);
    }

    /**
     * Hides the collaborate button.
     */
    public static void hideCollaborateButton(TipScreenArea area) {
        FunctionalImageView collaborateButton = area.collaborateButton;
        if (collaborateButton != null) {
            collaborateButton.setVisible(false, 13);
        }
    }

    /**
     * Moves the modes icon by the negative narrow margin.
     */
    public static void moveModesIconLeft(TipScreenArea area, GlobalChangeEvent.FullScreenNarrowEvent event) {
        // A narrow margin of 30 px gives translationX -30; moveModesIconRight applies +30 for the
        // same event.
        area.modesIconView.setTranslationX(-event.getMarginWidth());
    }

    /**
     * Fades in the tip screen layout.
     */
    public static void fadeInTipScreen(TipScreenArea area) {
        ViewAnimUtil.fadeIn(area.tipScreenLayout);
    }

    /**
     * Moves the modes icon by the narrow margin.
     */
    public static void moveModesIconRight(TipScreenArea area, GlobalChangeEvent.FullScreenNarrowEvent event) {
        area.modesIconView.setTranslationX(event.getMarginWidth());
    }

    /**
     * Applies the bottom margin of the tips bottom view for the current ui type.
     */
    public static void applyTipsBottomMargin(TipScreenArea area, ViewGroup.LayoutParams tipsBottomViewLayoutParams,
            View tipsBottomView) {
        ((ViewGroup.MarginLayoutParams) tipsBottomViewLayoutParams).bottomMargin = (area.uiType == UiType.BAL_FOLD)
                ? ViewAnimUtil.getHalfMainViewHeight(area.context)
                : AppUtil.getDimensionPixelSize(2131167433);
        tipsBottomView.requestLayout();
    }

    /**
     * Called when a mode switch begins. Products that are not fold-display products return at
     * once, and so does a switch into a collaborate mode. Otherwise, collaboration mode is exited
     * with true except on isBaliProduct() and isOutFoldProduct() devices. A CollaborateButtonHider
     * is posted to the UI thread for all fold-display products that reach this point.
     */
    static void exitCollaborateStatusIfNeeded(TipScreenArea area) {
        if (!ProductTypeUtil.isFoldDispProduct()) {
            Log.debug(MODULE_TAG, "judgeShouldExitCollaborateStatus: return!");
            return;
        }
        if (ModeUtil.isCollaborateMode(area.currentModeName)) {
            return;
        }
        Log.debug(MODULE_TAG, "onSwitchModeEnd: exitCollaborationMode!");
        if (!ProductTypeUtil.isBaliProduct() && !ProductTypeUtil.isOutFoldProduct()) {
            AppUtil.exitCollaborationMode(true);
        }
        AppUtil.runOnUiThread(new CollaborateButtonHider(area, 2));
    }

    /**
     * Returns false when no FunctionEnvironment has been set, so the back-camera state is unknown
     * until setFunctionEnvironment runs.
     */
    static boolean isBackCamera(TipScreenArea area) {
        FunctionEnvironmentInterface functionEnvironment = area.functionEnvironment;
        return functionEnvironment != null && !functionEnvironment.isFrontCamera();
    }

    /**
     * When mode changed, update controller
     *
     * @param modePlugin The current mode plugin after mode changed.
     */
    public void onCurrentModeChanged(@NonNull ModePluginWrap modePlugin) {
        // modeGroupName is the group name passed through MivoViaModeConfig.resolveModeName when
        // the plugin has a group. Otherwise it is the mode's name, or null when the plugin has
        // neither.
        DynamicModeGroup group = modePlugin.getModeGroup();
        modeGroup = group;
        modeGroupName = (group != null)
                ? MivoViaModeConfig.resolveModeName(group.getName())
                : (modePlugin.getMode() != null ? modePlugin.getMode().getModeName() : null);
        if (modePlugin.getMode() != null) {
            currentModeName = modePlugin.getMode().getModeName();
            Log.debug(MODULE_TAG, "onCurrentModeChanged: mCurrentModeName = {}", currentModeName);

            // The button refresh happens only when a mode is present, using the new name and
            // allowing the burst rule to hide it.
            refreshCollaborateButton(AppUtil.getCollaborateStatus(), true);
        }
        if (modePlugin.getMode() != null && modePlugin.isActivated()) {
            // The capture callback is attached only to an activated plugin's capture flow. Its
            // start, complete and fail events reach the UI thread through runnables that hold the
            // callback.
            CaptureFlowUtil.getCaptureFlow2(modePlugin).addCaptureProcessCallback(captureCallback);
        }
        // On fold-display products on the main display, a collaborate mode re-enters collaboration
        // mode only when the stored preference is "on". Other cases just log.
        if (ProductTypeUtil.isFoldDispProduct() && AppUtil.isDisplayMain()) {
            if (ModeUtil.isCollaborateMode(currentModeName)) {
                if ("on".equals(AppUtil.getPreferenceCollaborateStatus())) {
                    Log.debug(MODULE_TAG, "onSwitchModeEnd: enterCollaborationMode!");
                    AppUtil.enterCollaborationMode(false);
                }
            }
        } else {
            Log.debug(MODULE_TAG, "judgeShouldEnterCollaborateStatus: return!");
        }
        AppUtil.runOnUiThread(new androidx.core.content.res.ArgTaskById(8, this, modePlugin));
        // Pending bottom tips are cleared on every mode change when a tip manager exists.
        if (tipsManager != null) {
            // Bottom tips still waiting to show are dropped so that tips queued for the old mode
            // do not appear in the new one.
            tipsManager.clearWaitingTipsBottom();
        }
    }

    /**
     *
     * @param isShown {@code true} means more menu is shown, {@code false} means hidden.
     */
    public void onMoreMenuShown(boolean isShown) {
        // Opening the menu hides any full-screen hint and the whole tip screen. On fold-display
        // products in display mode 4, it also writes 0 to the collaboration button box feature,
        // but only when exitCollaborationMode reports true. Closing the menu shows the tip screen
        // and refreshes the button without the burst hiding rule.
        CameraLogHelper.logDebugWithFlag("onMoreMenuShown ", isShown, MODULE_TAG);
        if (tipHintManager != null && isShown) {
            tipHintManager.hideFullScreenIfShown();
        }
        if (isShown) {
            tipScreenLayout.setVisibility(View.GONE);
            if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 4
                    && AppUtil.exitCollaborationMode(false)) {
                if (bus != null) {
                    bus.setFeatureValue(FeatureId.COLLABORATION_BUTTON_BOX, String.valueOf(0), true, false);
                }
            }
        } else {
            tipScreenLayout.setVisibility(View.VISIBLE);
            refreshCollaborateButton(AppUtil.getCollaborateStatus(), false);
        }
    }

    /**
     * Cancel hidden delay task.
     */
    public void cancelDelayedHide() {
        // Removes only hides that have not run yet. If the hide already ran, tipScreenLayout keeps
        // alpha 0 until something fades it in. The hint is cleared in both cases.
        handler.removeCallbacks(delayedHideTask);
        if (tipHintManager != null) {
            tipHintManager.clearHint();
        }
    }

    /**
     * For BaliFolding, update tip area layout when folding state changed.
     */
    public void onDisplayModeChanged() {
        // Recording is reset before the button refresh, so the refresh never sees a stale
        // recording flag. Only isBaliProduct() devices continue to the rotation margins.
        recording = false;
        refreshCollaborateButton(AppUtil.getCollaborateStatus(), false);
        if (!ProductTypeUtil.isBaliProduct()) {
            return;
        }
        int tempOrientation = orientation;
        Log.info(MODULE_TAG, "update tip area after display mode change=" + orientation);
        // In display mode 2, orientation 180 becomes 360. applyRotationMargins then gets 360 % 180
        // = 0, which gives a bottom margin and a 360-degree rotation. Orientations 90 and 270
        // return without touching the margins.
        if (FoldScreenManager.getDisplayMode() == 2) {
            if (orientation == 180) {
                tempOrientation = orientation + 180;
            }
            if (orientation == 270 || orientation == 90) {
                return;
            }
        }

        ViewGroup.LayoutParams sourceLayoutParams = tipAreaLayout.getLayoutParams();
        if (sourceLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            applyRotationMargins((ViewGroup.MarginLayoutParams) sourceLayoutParams, tempOrientation);
        }
    }

    /**
     * When screen state changed, hide the tips after a delay or post a refresh.
     *
     * @param state screen state
     */
    public void onScreenStateChanged(int state) {
        // State 4 schedules the hide 500 ms later. Any other state posts ActionById(this, 22)
        // right away and leaves an already scheduled hide pending.
        if (state == 4) {
            handler.postDelayed(delayedHideTask, 500L);
        } else {
            handler.post(new androidx.activity.ActionById(this, 22));
        }
    }

    /**
     * Set current mode as you want.
     *
     * @param currentMode current mode
     */
    public void setCurrentMode(ModePluginWrap currentMode) {
        // The mode name changes only when a mode is present, but the tip area is hidden in every
        // case. The next updateTipAreaLayout that gets past its null checks makes it visible
        // again.
        if (currentMode != null && currentMode.getMode() != null) {
            this.currentModeName = currentMode.getMode().getModeName();
            LogConcat.debug(new StringBuilder("setCurrentMode mCurrentModeName:"), this.currentModeName, MODULE_TAG);
        }

        tipAreaLayout.setVisibility(View.GONE);
    }

    /**
     * Set current FunctionEnvironment as you want.
     *
     * @param functionEnvironment current functionEnvironment
     */
    public void setFunctionEnvironment(ModeEnvironment functionEnvironment) {
        this.functionEnvironment = functionEnvironment;
    }

    /**
     * Applies the transition alpha to the tip views.
     *
     * @param alpha the alpha value
     */
    public void updateAlphaByTransition(float alpha) {
        // Any alpha above zero refreshes the collaborate button; zero or less hides it.
        if (alpha > NUMERAL_ZERO) {
            refreshCollaborateButton(AppUtil.getCollaborateStatus(), false);
        } else if (this.collaborateButton != null) {
            this.collaborateButton.setVisible(false, 13);
        }

        // In the special modes the screen layout and tip area are forced to alpha 1 and only the
        // container and modes icon follow. For example, alpha 0.4 in light painting leaves
        // tipScreenLayout at 1 and tipsContainer at 0.4. In other modes tipScreenLayout goes to
        // 0.4 as well.
        if (specialModeNames.contains(currentModeName)) {
            if (tipScreenLayout == null) {
                return;
            }

            tipScreenLayout.setAlpha(1);
            tipAreaLayout.setAlpha(1);
            tipsContainer.setAlpha(alpha);

            if (modesIconView == null) {
                return;
            }

            modesIconView.setAlpha(alpha);
        } else {

            if (tipScreenLayout == null) {
                return;
            }

            tipScreenLayout.setAlpha(alpha);
            tipsContainer.setAlpha(alpha);

            if (modesIconView == null) {
                return;
            }

            modesIconView.setAlpha(alpha);
        }
    }

    /**
     * update translationY
     *
     * @param translationY The specified value to translate the tip area layout.
     */
    public void updateTipsTranslationY(int translationY) {
        if (tipAreaLayout == null) {
            return;
        }

        // Fold UI types and the Bali display mode ignore the request and do not store it.
        // Otherwise the value is kept for later reapplication. It takes effect only at 90 or 270
        // degrees; at 0 or 180 the translation is reset to 0. For example, 40 at orientation 90
        // gives translationY 40, and the same call at 180 gives 0.
        if (uiType == UiType.BAL_FOLD || uiType == UiType.ALT_FOLD) {
            return;
        }
        if (ViewAnimUtil.isBaliDisplayMode()) {
            return;
        }
        this.tipTranslationY = translationY;
        int orientationValue = orientation % 180;
        tipAreaLayout.setTranslationY(orientationValue != 0 ? translationY : 0);
    }

    public void postTipsUpdate(int value) {
        // The posted FlipActionRunnable receives this area and the constants 0 and 1.
        handler.post(new FlipActionRunnable(0, 1, this));
    }

    /**
     * The start, end and bottom alignment rules are removed first so the rules added by the chosen
     * branch do not mix with those of an earlier UI type. ALIGN_PARENT_TOP is removed only in the
     * TAH_FULL branch. Every branch assigns topMargin before the params are reapplied.
     */
    void updateExposureTipLayout(View exposureTipView, UiType uiType) {
        if (exposureTipView == null) {
            return;
        }

        ViewGroup.LayoutParams exposureTipLayoutParams = exposureTipView.getLayoutParams();
        if (!(exposureTipLayoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }

        if (exposureTipLayoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_START);
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_END);
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        int topMargin;
        // TAH_FULL anchors the tip to the bottom end, above the bottom area plus a fixed gap. Its
        // topMargin is the tab bar's top but has no effect against the bottom rule.
        if (uiType == UiType.TAH_FULL) {
            topMargin = ((Rect) VideoHdrOffRequest.getTabBarRectBounds(context)).top;
            final int bottomAreaHeight = CameraContainer.getBottomAreaHeight(context);
            final int bottomMargin = AppUtil.getDimensionPixelSize(2131165615) + bottomAreaHeight;
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END);
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).setMarginEnd(
                    AppUtil.getDimensionPixelSize(2131167398));
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).bottomMargin = bottomMargin;
        } else if (uiType == UiType.LAND_PAD || uiType == UiType.PORTRAIT_PAD) {
            // Pads place it at the tips top margin plus one icon size, aligned to the top end.
            topMargin = computeTipsTopMargin();
            topMargin += AppUtil.getDimensionPixelSize(2131167396);
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END);
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).setMarginEnd(getTipsEndMargin(uiType));
        } else if (uiType == UiType.BAL_FOLD) {
            // BAL_FOLD adds the notch height to a fixed offset. When no current UiInfo is
            // available, a new UiInfo built from the context supplies the notch height.
            int dimensionPixelSize = AppUtil.getDimensionPixelSize(2131167393);
            int notchHeight = Optional.ofNullable((UiInfo) ZoomTypeAdapter.currentUiInfo(context))
                    .orElse(new UiInfo(context)).notchHeight;
            topMargin = dimensionPixelSize + notchHeight;
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END);
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).setMarginEnd(getTipsEndMargin(uiType));
        } else if (uiType == UiType.ALT_FOLD) {
            // ALT_FOLD puts the tip topOffset above the middle of the main view and adds only the
            // end rule. The left-to-right end margin is endMargin plus one icon size;
            // right-to-left uses foldStartOffset.
            topMargin = AltProductUtil.getHalfMainViewHeight(context) - topOffset;
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END);
            int marginEnd = endMargin + AppUtil.getDimensionPixelSize(2131167396);
            if (AppUtil.isLayoutDirectionRtl()) {
                marginEnd = foldStartOffset;
            }
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).setMarginEnd(marginEnd);
        } else {
            // All other UI types place it below the valid area of a 4:3 preview plus two fixed
            // dimensions.
            topMargin = DevkitUiUtil.getValidAreaMarginIn4To3Preview(context) + AppUtil.getDimensionPixelSize(2131167415)
                    + AppUtil.getDimensionPixelSize(2131167396);
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END);
            ((RelativeLayout.LayoutParams) exposureTipLayoutParams).setMarginEnd(getTipsEndMargin(uiType));
        }
        ((RelativeLayout.LayoutParams) exposureTipLayoutParams).topMargin = topMargin;
        exposureTipView.setLayoutParams(exposureTipLayoutParams);
    }

    /**
     * Uses a bottom margin of smallMargin (18 dp) except for PHONE, ALT_MULTI_WINDOW and BAL_FOLD,
     * which get 0. When AltProductUtil reports folded, the view moves to the top, centred,
     * largeMargin (52 dp) down. The params object is changed in place without a setLayoutParams
     * call.
     */
    private static void updateStoryProgressLayout(View progressView, UiType uiType) {
        if (progressView == null) {
            return;
        }

        ViewGroup.LayoutParams storyProgressLayoutParams = progressView.getLayoutParams();
        if (storyProgressLayoutParams instanceof RelativeLayout.LayoutParams) {
            int storyProgressMarginBottom = uiType != UiType.PHONE
                    && uiType != UiType.ALT_MULTI_WINDOW
                    && uiType != UiType.BAL_FOLD ? smallMargin
                    : NUMERAL_ZERO;
            boolean isAltaFolded = AltProductUtil.isAltaFolded();
            if (isAltaFolded) {
                ((RelativeLayout.LayoutParams) storyProgressLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) storyProgressLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout.LayoutParams) storyProgressLayoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
                ((RelativeLayout.LayoutParams) storyProgressLayoutParams).setMargins(0, largeMargin, 0, 0);
            } else {
                ((RelativeLayout.LayoutParams) storyProgressLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout.LayoutParams) storyProgressLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) storyProgressLayoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
                ((RelativeLayout.LayoutParams) storyProgressLayoutParams).setMargins(0, 0, 0, storyProgressMarginBottom);
            }
        }
    }

    /**
     * Called from onUiType after the field already holds newUiType. mirrorOrientation is 0 for
     * BAL_FOLD, 180 for ALT_FOLD, and the stored orientation otherwise. Fold types and a move from
     * ALT_FOLD back to PHONE or multi-window post a ForwardingRunnable with that orientation to
     * the main thread.
     */
    final void updateLayoutForUiType(@Nullable UiType oldUiType, @NonNull UiType newUiType) {
        boolean isBalFoldUiType = newUiType == UiType.BAL_FOLD;
        boolean isAltFoldUiType = newUiType == UiType.ALT_FOLD;
        boolean foldToExpandUiType = oldUiType == UiType.ALT_FOLD
                && (newUiType == UiType.PHONE || newUiType == UiType.ALT_MULTI_WINDOW);
        int mirrorOrientation = (isBalFoldUiType || isAltFoldUiType) ? isAltFoldUiType
                ? 180 : 0 : orientation;
        if (isBalFoldUiType || isAltFoldUiType || foldToExpandUiType) {
            HandlerThreadUtil.runOnMainThread(new ForwardingRunnable(mirrorOrientation, 3, this));
        }

        // This reads the uiType field, which already equals newUiType when called from onUiType.
        DevkitUiUtil.setLayoutDirectionLtrWhenLandscape(tipScreenLayout, uiType);
        // The first layout uses newUiType; the last line repeats it with the field after the icons
        // and translation have been updated.
        updateTipAreaLayout(mirrorOrientation, previewLayoutSize, newUiType, currentModeName);
        updateModesIconLayout(newUiType);

        // The bottom icon is repositioned only for Activities not entered from the main entry.
        // TAH_FULL puts it at the top start with no translation. ALT_FOLD puts it at the top end,
        // using a translation when right-to-left and an end margin otherwise. Every other type
        // hides it.
        if (newUiType != null) {
            ViewGroup.LayoutParams bottomIconLayoutParams = bottomIconView.getLayoutParams();
            if (bottomIconLayoutParams instanceof RelativeLayout.LayoutParams
                    && context instanceof Activity && !ActivityUtil.isEntryMain((Activity) context)) {
                if (newUiType == UiType.TAH_FULL) {
                    bottomIconView.setVisibility(View.VISIBLE);
                    int topMargin = AppUtil.getDimensionPixelSize(2131167417);
                    ((RelativeLayout.LayoutParams) bottomIconLayoutParams).topMargin = topMargin;
                    ((RelativeLayout.LayoutParams) bottomIconLayoutParams)
                            .setMarginStart(getTipsEndMargin(newUiType));

                    ((RelativeLayout.LayoutParams) bottomIconLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) bottomIconLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    ((RelativeLayout.LayoutParams) bottomIconLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_END);
                    ((RelativeLayout.LayoutParams) bottomIconLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_START);

                    bottomIconView.setTranslationX(0f);
                } else if (newUiType == UiType.ALT_FOLD) {
                    bottomIconView.setVisibility(View.VISIBLE);
                    int marginTop = AltProductUtil.getHalfMainViewHeight(context) - topOffset;
                    if (AppUtil.isLayoutDirectionRtl()) {
                        bottomIconView.setTranslationX(altFoldRtlTranslation);
                    } else {
                        ((RelativeLayout.LayoutParams) bottomIconLayoutParams).setMarginEnd(endMargin);
                    }
                    ((RelativeLayout.LayoutParams) bottomIconLayoutParams).topMargin = marginTop;

                    ((RelativeLayout.LayoutParams) bottomIconLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) bottomIconLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    ((RelativeLayout.LayoutParams) bottomIconLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_START);
                    ((RelativeLayout.LayoutParams) bottomIconLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END);
                } else {
                    bottomIconView.setVisibility(View.GONE);
                }
                bottomIconView.setLayoutParams(bottomIconLayoutParams);
            }
        }

        updateExposureTipLayout(exposureTipView, newUiType);
        // On isAltaProduct() devices the bottom tips view gets half the main view height for
        // ALT_FOLD, one dimension for TAH_FULL, and another for the rest.
        if (ProductTypeUtil.isAltaProduct()) {
            View bottomView = rootGroup.findViewById(2131363447);
            if (bottomView != null) {
                final ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    if (newUiType == UiType.ALT_FOLD) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin =
                                AltProductUtil.getHalfMainViewHeight(context);
                    } else if (newUiType == UiType.TAH_FULL) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin =
                            AppUtil.getDimensionPixelSize(2131167431);
                    } else {
                        ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin =
                            AppUtil.getDimensionPixelSize(2131167433);
                    }
                    bottomView.setLayoutParams(layoutParams);
                }
            } else {
                Log.warn(MODULE_TAG, "updateTipsBottomView tipsBottomView is null;");
            }
        }
        // Each known icon is repositioned; a field that is still null is skipped inside the
        // helper.
        updateIconLayout(collaborateButton, newUiType);
        updateIconLayout(superResolutionIconView, newUiType);
        updateIconLayout(garbeRixIconView, newUiType);
        updateStoryProgressLayout(storyProgressView, newUiType);
        // Update the position of round modes icon
        if (roundModesIconView != null) {
            // The round-modes icon fills the container and is centred horizontally for every UI
            // type.
            ViewGroup.LayoutParams roundModesLayoutParams = roundModesIconView.getLayoutParams();
            if (roundModesLayoutParams instanceof RelativeLayout.LayoutParams) {
                roundModesLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                roundModesLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams) roundModesLayoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
                roundModesIconView.setLayoutParams(roundModesLayoutParams);
            }
        }

        // The stored translation is reapplied because the fold types skipped it. The layout is
        // then rebuilt from the field uiType.
        updateTipsTranslationY(tipTranslationY);
        updateTipAreaLayout(mirrorOrientation, previewLayoutSize, uiType, currentModeName);
    }

    /**
     * Result is tips area height plus tips top margin minus the preview placeholder's top, which
     * counts as 0 when the context or rectangle is missing. For example, 100 + 40 - 120 gives 20;
     * a placeholder top above 140 makes the result negative.
     */
    private int computeTipsTopMargin() {
        int lastUnscaledPreviewTopMargin = 0;
        if (context != null && BaseUiModel.from(context)
                .getDynamicPreviewPlaceHolderRect().get() != null) {
            lastUnscaledPreviewTopMargin = BaseUiModel
                    .from(context).getDynamicPreviewPlaceHolderRect().get().top;
        }

        int tipsAreaHeight = AppUtil.getDimensionPixelSize(2131166280);
        int tipsTopMargin = AppUtil.getDimensionPixelSize(2131166279);
        return tipsAreaHeight + tipsTopMargin - lastUnscaledPreviewTopMargin;
    }

    /**
     * TAH_FULL and LAND_PAD each have their own dimension; every other UI type, pads in portrait
     * included, shares a third.
     */
    private static int getTipsEndMargin(UiType uiType) {
        int marginGird;
        if (uiType == UiType.TAH_FULL) {
            marginGird = AppUtil.getDimensionPixelSize(2131167400);
        } else if (uiType == UiType.LAND_PAD) {
            marginGird = AppUtil.getDimensionPixelSize(2131167403);
        } else {
            marginGird = AppUtil.getDimensionPixelSize(2131167402);
        }
        return marginGird;
    }

    /**
     * Icons tagged as super resolution or best moment are first forced to a square of one icon
     * size. Then TAH_FULL and ALT_FOLD anchor the icon to the end at the tab bar's top, and
     * ALT_FOLD also applies the tab translation. Every other type drops the end rule, sets start
     * and end margins, places the icon below the 4:3 valid area, and clears its vertical
     * translation.
     */
    private void updateIconLayout(View iconView, UiType uiType) {
        if (iconView == null) {
            return;
        }

        ViewGroup.LayoutParams iconLayoutParams = iconView.getLayoutParams();
        if (!(iconLayoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        if (iconLayoutParams instanceof RelativeLayout.LayoutParams) {
            if (SUPER_RESOLUTION_ICON.equals(iconView.getTag())
                    || BEST_MOMENT_ICON.equals(iconView.getTag())) {
                ((RelativeLayout.LayoutParams) iconLayoutParams).width = AppUtil.getDimensionPixelSize(2131167396);
                ((RelativeLayout.LayoutParams) iconLayoutParams).height = AppUtil.getDimensionPixelSize(2131167396);
            }

            if (uiType == UiType.TAH_FULL) {
                iconView.setTranslationY(0);
                ((RelativeLayout.LayoutParams) iconLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) iconLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) iconLayoutParams).topMargin = BaseUiModel
                        .from(context).getTabBarRect().get().top;
                ((RelativeLayout.LayoutParams) iconLayoutParams).setMarginEnd(
                        AppUtil.getDimensionPixelSize(2131167399));
            } else if (uiType == UiType.ALT_FOLD) {
                ((RelativeLayout.LayoutParams) iconLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) iconLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) iconLayoutParams).topMargin = BaseUiModel
                        .from(context).getTabBarRect().get().top;
                ((RelativeLayout.LayoutParams) iconLayoutParams).setMarginEnd(
                        AppUtil.getDimensionPixelSize(2131167397));
                AltProductUtil.alignTabTranslation(iconView);
            } else {
                ((RelativeLayout.LayoutParams) iconLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) iconLayoutParams).setMarginStart(
                        getTipsEndMargin(uiType));
                // The fold check reads the field, not the parameter; the two match when the call
                // comes from onUiType.
                int topMargin = (this.uiType == UiType.BAL_FOLD) ? 0 :
                        AppUtil.getDimensionPixelSize(2131167415);
                ((RelativeLayout.LayoutParams) iconLayoutParams).topMargin =
                        DevkitUiUtil.getValidAreaMarginIn4To3Preview(context) + topMargin;
                ((RelativeLayout.LayoutParams) iconLayoutParams).setMarginEnd(
                        AppUtil.getDimensionPixelSize(2131167580));
                iconView.setTranslationY(0);
            }

            iconView.setLayoutParams(iconLayoutParams);
        }
    }

    /**
     * Returns without change until both a preview size and a UI type exist, and when the params
     * have no margins. Bali display mode only applies rotation margins. Otherwise one branch
     * handles upright orientations, BAL_FOLD, or a passed type that differs from the current
     * UiInfo type; the other handles 90 and 270 with a matching type. Car products then override
     * the top margin and width, and the params are applied and the area shown.
     */
    private void updateTipAreaLayout(int orientation, GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSize,
                                     UiType uiType, String currentModeName) {
        if (previewLayoutSize == null || uiType == null) {
            return;
        }

        final ViewGroup.LayoutParams tipsAreaLayoutParams = tipAreaLayout.getLayoutParams();
        if (!(tipsAreaLayoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        boolean isBalaProduct = ViewAnimUtil.isBaliDisplayMode();
        if (isBalaProduct) {
            applyRotationMargins((ViewGroup.MarginLayoutParams) tipsAreaLayoutParams, orientation);
        } else {
            UiInfo currentUiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
            UiType currentUiType = currentUiInfo.uiType;
            if (Objects.equals(orientation % 180, 0) || uiType == UiType.BAL_FOLD || currentUiType != uiType) {
                // Uses the field uiType, as marginAspect43 does. The extra 4:3 gap is dropped for
                // BAL_FOLD, CAR_DISPLAY, and story mode on TAH_FULL for infold products with a
                // landscape front camera.
                int storyLandscape = ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                        && this.uiType == UiType.TAH_FULL
                        && STORY_MODE_NAME.equals(currentModeName) ? 1 : 0;
                int marginAspect43 = (this.uiType != UiType.BAL_FOLD)
                        && (this.uiType != UiType.CAR_DISPLAY)
                        && NUMERAL_ZERO == storyLandscape
                        ? AppUtil.getDimensionPixelSize(2131167415) : NUMERAL_ZERO;
                int topMargin = DevkitUiUtil.getValidAreaMarginIn4To3Preview(context) + marginAspect43;
                FrameLayout frameLayout = (FrameLayout) tipsContainer.findViewById(2131362808);
                if (frameLayout != null) {
                    isInPortraitLayout = frameLayout.getWidth() < frameLayout.getHeight();
                }
                // Margin top for Tips View in FrontPanoramaMode
                if (FRONT_PANORAMA_MODE_NAME.equals(currentModeName)) {
                    topMargin += AppUtil.getDimensionPixelSize(2131167462);
                }
                // Enhance Tips View in Dynamic Story
                if ((DYNAMIC_STORY_MODE_GROUP_NAME.equals(modeGroupName)
                        || STORY_MODE_NAME.equals(modeGroupName)) && !isInPortraitLayout) {
                    topMargin += AppUtil.getDimensionPixelSize(2131167449);
                }
                // Margin top for Tips View in Pad
                if (AppUtil.isTabletProduct()) {
                    int padTipsPosition = AppUtil.getDimensionPixelSize(2131166277);
                    topMargin = AppUtil.getDimensionPixelSize(2131166280) + padTipsPosition;
                }
                final ViewGroup.MarginLayoutParams tipMarginLayoutParams =
                        (ViewGroup.MarginLayoutParams) tipsAreaLayoutParams;
                // The top margin is at least previewTop. For example, a computed 60 with
                // previewTop 80 gives 80.
                tipMarginLayoutParams.topMargin = topMargin < previewTop ? previewTop : topMargin;

                int previewWidth = previewLayoutSize.getSize().getWidth();
                int horizontalMargin = AppUtil.getDimensionPixelSize(2131167444);
                // Width is the preview width minus twice the larger of the fixed side margin and
                // the inset. For example, 1080 wide with a margin of 40 and an inset of 60 gives
                // 1080 - 120 = 960.
                tipsAreaLayoutParams.width = previewWidth
                        - (horizontalMargin < horizontalInset ? horizontalInset : horizontalMargin) * 2;

                if (tipsAreaLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    if (this.uiType == UiType.ALT_FOLD) {
                        // ALT_FOLD fills the height and sets its bottom margin from the
                        // placeholder bottom minus the preview margin top and the activity height.
                        // The top uses previewTop, clamped at 0, and replaces the value computed
                        // above.
                        tipsAreaLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        ((ViewGroup.MarginLayoutParams) tipsAreaLayoutParams).topMargin =
                                previewTop > 0 ? previewTop : 0;
                        ((ViewGroup.MarginLayoutParams) tipsAreaLayoutParams).bottomMargin =
                                ((Rect) CameraLogHelper.getPreviewPlaceholderRect(context))
                                        .bottom - previewLayoutSize.getPreviewMarginTop() -
                                        ((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).activityHeight;
                    } else {
                        ((ViewGroup.MarginLayoutParams) tipsAreaLayoutParams).bottomMargin = 0;
                    }
                }
            } else {
                final ViewGroup.MarginLayoutParams vlogTipsMarginLayoutParams =
                        (ViewGroup.MarginLayoutParams) tipsAreaLayoutParams;
                int tipsEndMargin = getTipsEndMargin(uiType);
                int horizontalMargin = tipsEndMargin < horizontalInset ? horizontalInset : tipsEndMargin;
                // The landscape branch sizes from the screen width, again taking the larger of the
                // end margin and the inset on each side.
                vlogTipsMarginLayoutParams.width = AppUtil.getScreenWidth() - horizontalMargin * 2;
                if (ModeUtil.isVlogToolMode(this.currentModeName)) {
                    int vlogControlBarSize = AppUtil.getDimensionPixelSize(2131166667);
                    int vlogPanelSize = AppUtil.getDimensionPixelSize(2131165611);
                    int vlogBottomMenuSize = AppUtil.getDimensionPixelSize(2131165608);
                    int vlogTipsMargin = AppUtil.getDimensionPixelSize(2131165437);
                    // Example: tips margin 20, bottom menu 100, control bar 80, panel 60 gives
                    // tipsBottom 40 + 50 + 140 = 230. A current top of 0 differs from 20, so 0 / 2
                    // is subtracted. With a cached height of 1000, the height becomes 770 and the
                    // top 20. The next call sees top 20, subtracts nothing, and again gives 770.
                    int tipsBottom = vlogTipsMargin * 2
                            + (vlogBottomMenuSize / 2 + (vlogControlBarSize + vlogPanelSize));
                    int currentTopMargin = vlogTipsMarginLayoutParams.topMargin;
                    if (currentTopMargin != vlogTipsMargin) {
                        tipsBottom -= currentTopMargin / 2;
                    }
                    int tipsHeight = cachedHeight == -1 ? tipAreaLayout.getHeight() : cachedHeight;
                    cachedHeight = tipsHeight;
                    vlogTipsMarginLayoutParams.height = tipsHeight - tipsBottom;
                    vlogTipsMarginLayoutParams.topMargin = vlogTipsMargin;
                } else {
                    // Non-pad, non-TAH types start at previewTop (0 when not positive) and are
                    // brought in front of siblings. ALT_FOLD computes its bottom margin as the
                    // placeholder bottom minus the preview margin top minus the activity height.
                    if (uiType != UiType.TAH_FULL && uiType != UiType.LAND_PAD
                            && uiType != UiType.PORTRAIT_PAD) {
                        // Margin top for Tips View in other Mode
                        vlogTipsMarginLayoutParams.topMargin = previewTop <= 0 ? 0 : previewTop;
                        tipAreaLayout.bringToFront();

                        if (this.uiType == UiType.ALT_FOLD) {
                            int bottom = ((Rect) CameraLogHelper.getPreviewPlaceholderRect(context))
                                    .bottom - previewLayoutSize.getPreviewMarginTop();
                            UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
                            vlogTipsMarginLayoutParams.bottomMargin = bottom - uiInfo.activityHeight;
                        } else {
                            vlogTipsMarginLayoutParams.bottomMargin = 0;
                        }
                    } else {
                        // TAH_FULL and pads start at the larger of the preview margin top and
                        // previewTop. The bottom margin is whatever the placeholder extends below
                        // the preview. A negative value is kept only on tablets; otherwise the
                        // previous bottom margin stays.
                        int previewMarginTop = previewLayoutSize.getPreviewMarginTop();
                        vlogTipsMarginLayoutParams.topMargin = previewMarginTop < previewTop ? previewTop
                                : previewMarginTop;

                        int bottomMarginTah = ((Rect) CameraLogHelper.getPreviewPlaceholderRect(context))
                                .bottom - previewLayoutSize.getPreviewMarginTop() - previewLayoutSize
                                .getSize().getHeight();
                        // Adapt 4:3 ratio without dualCamera
                        if (bottomMarginTah >= 0 || AppUtil.isTabletProduct()) {
                            vlogTipsMarginLayoutParams.bottomMargin = bottomMarginTah;
                        }
                        // Margin right for Tips View in FrontPanoramaMode
                        if (FRONT_PANORAMA_MODE_NAME.equals(this.currentModeName)) {
                            int validAreaMargin = DevkitUiUtil.getValidAreaMarginIn4To3Preview(context);
                            vlogTipsMarginLayoutParams.rightMargin = AppUtil.getDimensionPixelSize(2131167463)
                                    + validAreaMargin;
                        } else {
                            vlogTipsMarginLayoutParams.rightMargin = 0;
                        }
                    }
                    vlogTipsMarginLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }

        // Car products use previewTop as the top margin. When it is 0, a fixed dimension plus the
        // status bar height is used instead. In multi-window the area shifts left by half the
        // placeholder's left edge, and the width is a fixed dimension.
        if (ProductTypeUtil.isCarProduct()) {
            int previewMarginTop = previewTop;
            ViewGroup.MarginLayoutParams marginTopLayoutParams = (ViewGroup.MarginLayoutParams) tipsAreaLayoutParams;
            if (previewMarginTop == 0) {
                //No 4:3 display
                previewMarginTop = AppUtil.getDimensionPixelSize(2131166509);
                previewMarginTop += AppUtil.getStatusBarHeight();
            }

            int leftMargin = 0;
            boolean isInMultiWindow = ActivityUtil.isInMultiWindow(AppUtil.getActivity().get());
            if (isInMultiWindow) {
                int dynamicLeftHolderRectX = BaseUiModel.from(context)
                        .getDynamicPreviewPlaceHolderRect().get().left;
                leftMargin = dynamicLeftHolderRectX / 2;
            }
            tipAreaLayout.setTranslationX(-leftMargin);
            marginTopLayoutParams.topMargin = previewMarginTop;
            marginTopLayoutParams.width = AppUtil.getDimensionPixelSize(2131167429);
        }

        tipAreaLayout.setLayoutParams(tipsAreaLayoutParams);
        tipAreaLayout.setVisibility(View.VISIBLE);
        Log.debug(MODULE_TAG, "tipAreaLayout.setLayoutParams width=" + tipsAreaLayoutParams.width
                + ", topMargin=" + ((ViewGroup.MarginLayoutParams) tipsAreaLayoutParams).topMargin
                + ", orientation=" + orientation);
        // The modes icon is relaid out together with the tip area only on isBaliProduct() devices,
        // infold products with a landscape front camera whose main view is not rotated, and
        // tablets.
        if (ProductTypeUtil.isBaliProduct() || (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                && !LandscapeUtil.isMainViewRotate90Acw()) || AppUtil.isTabletProduct()) {
            updateModesIconLayout(uiType);
        }
    }

    /**
     * Example at 270: left margin = max(2 × rotation margin, inset), right = max(0, inset), bottom
     * 0 because 270 % 180 is 90. In display mode 2 the area rotates by 270; in other modes it
     * rotates 0. At orientation 0 the bottom margin is the rotation margin, and the rotation is 0
     * in mode 2 and 180 in other modes.
     */
    private void applyRotationMargins(ViewGroup.MarginLayoutParams tipsAreaLayoutParams,
                                      int tempOrientation) {
        int rotationMargin = AppUtil.getDimensionPixelSize(2131167414);
        int doubleRotationMargin = rotationMargin * 2;
        int leftMarginTempDegree = tempOrientation == 270 ? doubleRotationMargin : NUMERAL_ZERO;
        tipsAreaLayoutParams.leftMargin = leftMarginTempDegree < horizontalInset ?
                horizontalInset : leftMarginTempDegree;
        int rightMarginTempDegree = tempOrientation == 90 ? doubleRotationMargin : NUMERAL_ZERO;
        tipsAreaLayoutParams.rightMargin = rightMarginTempDegree < horizontalInset
                ? horizontalInset : rightMarginTempDegree;
        int tempDegree180 = tempOrientation % 180;
        tipsAreaLayoutParams.bottomMargin = Objects.equals(tempDegree180, NUMERAL_ZERO)
                ? rotationMargin : NUMERAL_ZERO;
        int displayMode = FoldScreenManager.getDisplayMode();
        tipAreaLayout.setRotation(displayMode == 2
                ? tempOrientation
                : (Objects.equals(tempDegree180, NUMERAL_ZERO) ? 180.0F : 0.0F));
    }

    private void updateTipsBottomMargin() {
        // For BAL_FOLD, an empty current mode name falls back to the persisted mode for the entry
        // type. Story modes post an immediate tips update. Other modes make the tip screen
        // transparent and post ActionRunnable(this, 23) after 234 ms. Non-BAL_FOLD types post the
        // update directly.
        if (uiType == UiType.BAL_FOLD) {
            String modeName = currentModeName;
            if (StringUtil.isEmptyString(modeName)) {
                modeName = PreferencesUtil.readPersistMode(ActivityUtil.getEntryType(), null);
            }
            if (DYNAMIC_STORY_MODE_GROUP_NAME.equals(modeName) || STORY_MODE_NAME.equals(modeName)) {
                postTipsUpdate(0);
            } else {
                tipScreenLayout.setAlpha(0);
                handler.postDelayed(new ActionRunnable(this, 23), 234L);
            }
        } else {
            postTipsUpdate(0);
        }

        // On isBaliProduct() devices the bottom tips view's margin change is posted as an
        // AnimatorRunnable, after the null checks on the view and on uiType.
        if (ProductTypeUtil.isBaliProduct()) {
            View tipsBottomView = rootGroup.findViewById(2131363447);
            if (tipsBottomView == null || uiType == null) {
                Log.warn(MODULE_TAG, "updateTipsBottomMarginInBali tipsBottomView or uiType is null;");
                return;
            } else {
                final ViewGroup.LayoutParams tipsBottomViewLayoutParams = tipsBottomView.getLayoutParams();
                if (tipsBottomViewLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    handler.post(new AnimatorRunnable(this, tipsBottomViewLayoutParams, tipsBottomView));
                }
            }
        }
    }

    /**
     * Lays out the modes icon for the given ui type.
     */
    public void updateModesIconLayout(UiType uiType) {
        // Later rules override earlier ones for the top margin: tab bar top for TAH_FULL and
        // LAND_PAD, otherwise 4:3 valid area plus gap; then BAL_FOLD notch offset; then the tablet
        // value from computeTipsTopMargin; then ALT_FOLD topOffset above mid-height. For example,
        // ALT_FOLD on a tablet uses the ALT_FOLD value.
        ViewGroup.LayoutParams modesIconLayoutParams = modesIconView.getLayoutParams();
        if (modesIconLayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) modesIconLayoutParams;
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            int topMargin = ((Rect) VideoHdrOffRequest.getTabBarRectBounds(context)).top;
            if (uiType != UiType.TAH_FULL && uiType != UiType.LAND_PAD) {
                topMargin = DevkitUiUtil.getValidAreaMarginIn4To3Preview(context)
                        + AppUtil.getDimensionPixelSize(2131167415);
            }
            if (uiType == UiType.BAL_FOLD) {
                int balTopMargin = AppUtil.getDimensionPixelSize(2131167392);
                UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
                topMargin = balTopMargin + uiInfo.notchHeight;
            }
            if (AppUtil.isTabletProduct()) {
                topMargin = computeTipsTopMargin();
            }
            int marginEnd = getTipsEndMargin(uiType);
            if (uiType == UiType.BAL_FOLD) {
                marginEnd = AppUtil.getDimensionPixelSize(2131167391);
            }
            if (uiType == UiType.ALT_FOLD) {
                topMargin = AltProductUtil.getHalfMainViewHeight(context) - topOffset;
                marginEnd = AppUtil.isLayoutDirectionRtl() ? altFoldRtlTranslation : endMargin;
            }
            layoutParams.topMargin = topMargin;
            // TAH_FULL anchors the icon to the bottom end, above the bottom area. The topMargin
            // set above then has no visible effect. Other types keep the top rule and use
            // marginEnd as chosen above.
            if (uiType == UiType.TAH_FULL) {
                int bottomAreaHeight = CameraContainer.getBottomAreaHeight(context);
                layoutParams.bottomMargin = AppUtil.getDimensionPixelSize(2131165615) + bottomAreaHeight;
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.setMarginEnd(getTipsEndMargin(uiType));
            } else {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.setMarginEnd(marginEnd);
            }
            modesIconView.setLayoutParams(modesIconLayoutParams);
        }
    }

    @Override
    public void addExternalView(View externalView) {
        // On isBaliProduct() devices the bottom margin is updated even when the view is null.
        if (ProductTypeUtil.isBaliProduct()) {
            updateTipsBottomMargin();
        }
        if (externalView == null) {
            return;
        }

        // In case the Uiservice.Container is not added in initialize() yet.
        if (tipScreenLayout == null) {
            tipScreenLayout = (TipScreenLayout) rootGroup.findViewById(2131363439);
        }
        if (tipScreenLayout == null) {
            return;
        }

        // The mode-introduce view goes to the hint manager and never enters tipsContainer, so it
        // bypasses conflict tracking and tag layout.
        if (MODE_INTRODUCE_VIEW_TAG.equals(externalView.getTag())) {
            if (tipHintManager != null) {
                tipHintManager.setExternalHintView(externalView);
            } else {
                Log.error(MODULE_TAG, "setHintView ignored, tipHintManager not prepared.");
            }
        } else {
            // A view can belong to only one parent, and addView throws if it already has one, so
            // the view is detached first.
            UiUtil.removeParentView(externalView);
            if (externalView instanceof Conflictable) {
                conflictManager.addChildConflictable((Conflictable) externalView);
            }

            tipsContainer.addView(externalView);

            // Set exposure tip layout
            if (EXPOSURE_TIPS_VIEW_TAG.equals(externalView.getTag())) {
                updateExposureTipLayout(externalView, uiType);
                exposureTipView = externalView;
            } else if (SUPER_RESOLUTION_ICON.equals(externalView.getTag())) {
                updateIconLayout(externalView, uiType);
                superResolutionIconView = externalView;
            } else if (BEST_MOMENT_ICON.equals(externalView.getTag())) {
                updateIconLayout(externalView, uiType);
                garbeRixIconView = externalView;
            } else if (STORY_CLIPS_PROGRESS_VIEW_TAG.equals(externalView.getTag())) {
                storyProgressView = externalView;
                updateStoryProgressLayout(externalView, uiType);
            } else if (ROUND_MODES_ICON_TAG.equals(externalView.getTag()) || CIRCLE_PROGRESS_ICON_TAG.equals(externalView.getTag())) {
                if (ROUND_MODES_ICON_TAG.equals(externalView.getTag())) {
                    roundModesIconView = externalView;
                }
                ViewGroup.LayoutParams roundModesLayoutParams = externalView.getLayoutParams();
                if (roundModesLayoutParams instanceof RelativeLayout.LayoutParams) {
                    roundModesLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    roundModesLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    ((RelativeLayout.LayoutParams) roundModesLayoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
                    externalView.setLayoutParams(roundModesLayoutParams);
                }
            } else {
                Log.pass();
            }
        }
    }

    @Override
    public View getView() {
        // Null when the stub was missing at construction and addExternalView or removeExternalView
        // has not found the layout since.
        return tipScreenLayout;
    }

    @Subscribe(sticky = true)
    public void onFullScreenNarrowEvent(@NonNull
             GlobalChangeEvent.FullScreenNarrowEvent event) {
        Log.info(MODULE_TAG, "onFullScreenNarrowEvent " + event.getMarginWidth());

        // The event is handled on the UI thread. Right-to-left layouts use the runnable with id
        // 10; left-to-right layouts use the one with id 9.
        if (AppUtil.isLayoutDirectionRtl()) {
            AppUtil.runOnUiThread(new UiEventActionRunnable(10, this, event));
        } else {
            AppUtil.runOnUiThread(new DispatchRunnable2(9, this, event));
        }
    }

    public void hideTipAreaLayout() {
        if (tipAreaLayout == null) {
            return;
        }
        tipAreaLayout.setVisibility(View.GONE);
    }

    /**
     * The callback when the orientation component activated.
     *
     * {@inheritDoc}
     */
    @Override
    public void onOrientationChanged(int orientation, boolean notifyPluginEngine) {
        // -1 leaves the stored orientation unchanged. A valid value is stored before the
        // translation and layout, which both read the field.
        if (orientation == -1) {
            Log.warn(MODULE_TAG, "onOrientationChanged, event is null or unknown");
            return;
        }
        this.orientation = orientation;
        updateTipsTranslationY(tipTranslationY);
        updateTipAreaLayout(orientation, previewLayoutSize, uiType, currentModeName);
    }

    /**
     * Update layout when preview size changed.
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        // The event is stored before the layout so later orientation and UI-type updates reuse it.
        this.previewLayoutSize = event;
        updateTipAreaLayout(orientation, event, uiType, currentModeName);
    }

    /**
     * Update the UI type.
     *
     * {@inheritDoc}
     */
    @Override
    public void onUiType(UiType type, boolean notifyPluginEngine) {
        UiType lastUiType = uiType;
        // The field is updated first because updateTipsBottomMargin and updateLayoutForUiType read
        // it rather than the argument.
        uiType = type;
        updateTipsBottomMargin();

        // Infold products with a landscape front camera skip the full relayout, except for PHONE,
        // ALT_MULTI_WINDOW or the first UI type received.
        if (!ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                || uiType == UiType.PHONE
                || uiType == UiType.ALT_MULTI_WINDOW
                || lastUiType == null) {
            updateLayoutForUiType(lastUiType, type);
        }

        // With Bali collaboration support, BAL_FOLD makes the button transparent and unclickable,
        // and PHONE restores it. Any other type leaves the previous state.
        if (ProductTypeUtil.isBaliSupportCollaboration()) {
            if (Objects.equals(type, UiType.BAL_FOLD)) {
                collaborateButton.setAlpha(0);
                collaborateButton.setClickable(false);
            } else if (Objects.equals(type, UiType.PHONE)) {
                collaborateButton.setAlpha(1);
                collaborateButton.setClickable(true);
            }
            Log.debug(MODULE_TAG, "BaliSupportCollaboration view set onUiType " + type);
        }
    }

    @Override
    public void removeAllExternalViews() {

    }

    /**
     * Remove a external view, such as exposure tip.
     *
     * {@inheritDoc}
     */
    @Override
    public void removeExternalView(View externalView) {
        // The steps mirror addExternalView. A mode-introduce view is detached from the hint
        // manager; any other view leaves the conflict manager and the container. Only the exposure
        // tip, super-resolution and best-moment fields are cleared here.
        if (externalView == null) {
            return;
        }

        // In case the Uiservice.Container is not added in initialize() yet.
        if (tipScreenLayout == null) {
            tipScreenLayout = (TipScreenLayout) rootGroup.findViewById(2131363439);
        }
        if (tipScreenLayout == null) {
            return;
        }

        if (MODE_INTRODUCE_VIEW_TAG.equals(externalView.getTag())) {
            if (tipHintManager != null) {
                tipHintManager.setExternalHintView(null);
            } else {
                Log.error(MODULE_TAG, "setHintView ignored, tipHintManager not prepared.");
            }
        } else {
            if (externalView instanceof Conflictable) {
                conflictManager.remove((Conflictable) externalView);
            }

            tipsContainer.removeView(externalView);

            if (EXPOSURE_TIPS_VIEW_TAG.equals(externalView.getTag())) {
                exposureTipView = null;
            } else if (SUPER_RESOLUTION_ICON.equals(externalView.getTag())) {
                superResolutionIconView = null;
            } else if (BEST_MOMENT_ICON.equals(externalView.getTag())) {
                garbeRixIconView = null;
            } else {
                Log.debug(MODULE_TAG, "Invalid view to remove.");
            }
        }
    }

    /**
     * Update the rendered elements.
     *
     * {@inheritDoc}
     */
    @Override
    public void updateElements(@NonNull List<RendererItemInfo> elements) {
        // Old elements are split by whether some new element has an equal primary view. Old
        // elements with a null primary view always land in toRemove, and removeExternalView
        // returns at once for them.
        final List<RendererItemInfo> toRemove = new ArrayList<>();
        final List<RendererItemInfo> retained = new ArrayList<>();

        // Find the elements to remove
        for (final RendererItemInfo oldElement : this.elements) {
            boolean found = false;
            for (final RendererItemInfo newElement : elements) {
                if ((oldElement.getPrimaryView() != null)
                        && oldElement.getPrimaryView().equals(newElement.getPrimaryView())) {
                    found = true;
                    break;
                }
            }

            if (found) {
                retained.add(oldElement);
            } else {
                toRemove.add(oldElement);
            }
        }

        for (RendererItemInfo element : toRemove) {
            removeExternalView(element.getPrimaryView());
        }

        // Find the elements to add
        final List<RendererItemInfo> toAdd = new ArrayList<>(elements);
        // toAdd is the new list minus every element equal to a retained old one, as decided by
        // RendererItemInfo equality.
        toAdd.removeAll(retained);

        for (RendererItemInfo element : toAdd) {
            // The tags are written before addExternalView so its tag checks route these views to
            // updateIconLayout and the icon fields.
            if (FeatureId.SUPER_RESOLUTION.equals(element.getFeatureId())) {
                element.getPrimaryView().setTag(SUPER_RESOLUTION_ICON);
            }
            if (FeatureId.BUTTON_BACK_SELFIE_ENTRY.equals(element.getFeatureId())
                    || FeatureId.BUTTON_BEST_MOMENT_ENTRY.equals(element.getFeatureId())) {
                element.getPrimaryView().setTag(BEST_MOMENT_ICON);
            }
            addExternalView(element.getPrimaryView());
        }
        // Stored as the baseline for the next call's comparison.
        this.elements = elements;
    }

    /**
     * The anonymous subclass uses kind 0. Each override posts a runnable holding this callback to
     * the UI thread, and that runnable reaches the area through the holder's owner field.
     */
    private final CameraCaptureProcessCallback captureCallback = new ControllerTaskHolder(this, 0) {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType eventType) {
            Log.debug(MODULE_TAG, " Capture onCaptureProcessStarted");
            AppUtil.runOnUiThread(new DelayedTask(this, 0));
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter,
                                              TotalCaptureResult captureRequest) {
            Log.debug(MODULE_TAG, " Capture onCaptureProcessCompleted");
            AppUtil.runOnUiThread(new app.ui.container.ActionRunnable(this, 1));
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            Log.debug(MODULE_TAG, " Capture onCaptureProcessFailed");
            AppUtil.runOnUiThread(new TaskRunnable2(this, 1));
        }
    };

    /**
     * Returns when collaboration is unsupported or the button was not found. Otherwise the update
     * is posted to the UI thread as a DeferredCall carrying the status and flag, so callers on
     * other threads can use it.
     */
    public void refreshCollaborateButton(int notifyBoxSatus, boolean isNeedHiddenButton) {
        if (!ProductTypeUtil.isSupportCollaboration()) {
            return;
        }
        if (null == collaborateButton) {
            Log.debug(MODULE_TAG, "updateCollaborateButtonStatus: null");
            return;
        }

        AppUtil.runOnUiThread(new app.pictureinpicture.DeferredCall(this, notifyBoxSatus, isNeedHiddenButton, 1));
    }

    public CollaborateOnClickListener getCollaborateClickListener() {
        return collaborateClickListener;
    }

    public FunctionalImageView getCollaborateButton() {
        return collaborateButton;
    }


    /**
     * The capture callback and the delayed hide task of a TipScreenArea. The recording runnables
     * (DelayedTask 0, ActionRunnable 1, TaskRunnable2 1) read the area through owner; run() does
     * the work of kind 2, hiding the tip screen after the screen state changed.
     */
    static class ControllerTaskHolder extends CameraCaptureProcessCallback implements Runnable {
        final TipScreenArea owner;
        /**
         * Only kind 2 does work in run(); any other kind reaching run() just logs a warning.
         */
        private final int kind;

        ControllerTaskHolder(TipScreenArea owner, int kind) {
            this.owner = owner;
            this.kind = kind;
        }

        @Override
        public void run() {
            if (kind == 2) {
                // Made transparent; fadeInTipScreen brings it back.
                if (owner.tipScreenLayout != null) {
                    owner.tipScreenLayout.setAlpha(0.0f);
                }
                return;
            }
            Log.warn(MODULE_TAG, "unknown task kind " + kind);
        }
    }

    /**
     * The half-fold notify of a TipScreenArea; UiTypeForwarder reads the area from it.
     */
    abstract static class UiTypeCallbackHolder implements IfHalfFoldAnimNotify {
        /**
         * Subclasses reach the owning area through this field; the UiTypeForwarder created in the
         * constructor is given the holder.
         */
        final TipScreenArea tipScreenArea;

        UiTypeCallbackHolder(TipScreenArea tipScreenArea) {
            this.tipScreenArea = tipScreenArea;
        }
    }
}
