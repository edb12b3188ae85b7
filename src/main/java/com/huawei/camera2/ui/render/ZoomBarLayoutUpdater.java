/*
 * Sizes, places and colors a zoom bar inside a RelativeLayout according to the UI type, the camera
 * mode, the accessibility state and the zoom state. The constructor wires everything up. It
 * registers this object, a position updater and a color updater on the event bus, hooks
 * mode-switch callbacks, a preview touch listener, a placeholder-rect observer and a
 * zoom-bar-shown listener, and then applies the starting bottom layout. The nested position
 * updater reacts to UI type changes by fading the bar out, moving it to the bottom center, the top
 * end or a rotated top-right spot, and fading it back in. The outer class reads that updater's
 * current UI type to pick widths and preview translations. The mode name recorded on each mode
 * switch drives the pro-mode bottom margin and the open-state translation.
 */
package com.huawei.camera2.ui.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Observable;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.CameraEnvUtil;
import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.ZoomService;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.render.zoom.ZoomBaseDrawable;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import app.shortcut.AltProductUtil;
import app.anim.AnimationInterpolator;
import app.mode2.ModeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

/**
 *the layout util of zoom bar
 */

public class ZoomBarLayoutUpdater {
    /**
     * Held in dp, not pixels, and converted only where getTahFullZoomBarMarginEnd3rd returns it as
     * the TAH_FULL end margin.
     */
    private static final int ZOOM_BAR_MARGIN_END_3RD = 384;
    /**
     * Pixel gap counted between the bar and the half-fold box when getTahFullBoxOverlapOffset
     * centers the pair.
     */
    public static final int ZOOM_BAR_BOX_OFFSET = AppUtil.dpToPixel(24);
    /**
     * Pixel width used when the UI type is null or ALT_FOLD. Other non-full-width types and the
     * top placement add one SCALE_LINE_MARGIN on each side of it.
     */
    public static final float LANDSCAPE_ZOOM_OPEN_WIDTH = AppUtil.dpToPixel(240);
    /**
     * Held in dp and converted in updatePositionForalt, unlike the X shift below, which is already
     * in pixels.
     */
    private static final int ZOOM_BAR_TRANSLATION_Y = 64;
    private static final String TAG = ZoomBarLayoutUpdater.class.getSimpleName();
    /**
     * Fixed width the bar takes in screen-read or accessibility state instead of MATCH_PARENT.
     */
    private static final float ZOOM_INIT_WIDTH = AppUtil.dpToPixel(240);
    /**
     * Horizontal pixel shift applied after the bar is rotated 90 degrees for the folded placement.
     */
    private static final int ZOOM_BAR_ALT_FOLD_TRANSLATION_X =
            AppUtil.dpToPixel(45);
    /**
     * Bottom margin that updateProMargin applies only while isProMode accepts the current mode
     * name.
     */
    private static final int ZOOM_BAR_PRO_MODE_MARGIN_BOTTOM =
            AppUtil.dpToPixel(54);
    /**
     * Switching into either of these mode names sets the bar to GONE in onSwitchModeBegin.
     */
    private static final List<String> HIDE_ZOOM_BAR_MODE_LIST = Arrays.asList(
            "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
            "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode"
    );

    /**
     * Static, so every instance shares it. It is written by onOrientationChanged and read by the
     * no-animation callback to rotate the quick-choice text.
     */
    private static int orientationChanged = 0;
    private final ZoomBar zoomBar;
    /**
     * Attached to the preview by addPreviewTouchListener. On finger lift it asks the bar to go
     * back to its init state and reports that call's result as the consumed flag. Every other
     * action returns false, so it is passed on.
     */
    private View.OnTouchListener touchStateCallBack = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == android.view.MotionEvent.ACTION_UP && zoomBar != null) {
                return zoomBar.clickOutsideToInitState();
            }
            return false;
        }
    };
    private ZoomBarPositionUpdater positionUpdater;
    private String currentModeName;
    private BaseUiModel uiModel;
    /**
     * When the bar becomes shown before the position updater has received a second UI type
     * (oldUiType still null), the folded placement is re-applied. updatePositionForalt itself does
     * nothing unless the device reports the folded state.
     */
    private ZoomService.OnZoomBarShownListener zoomBarShownListener = (shown) -> {
        if (shown) {
            if (positionUpdater != null && positionUpdater.oldUiType == null) {
                positionUpdater.updatePositionForalt();
            }
        }
    };

    /**
     * Order matters here. positionUpdater must exist before initLayout, because getBottomLayout
     * reads its UI type for the width. Until a UI type arrives that type is null, which yields
     * LANDSCAPE_ZOOM_OPEN_WIDTH.
     */
    public ZoomBarLayoutUpdater(Context context, @NonNull ZoomBar zoomBar) {
        this.zoomBar = zoomBar;
        Bus bus = ActivityUtil.getBus(context);
        if (bus != null) {
            bus.register(this);
        }

        // The same updater object is both the UI-type callback and a bus subscriber, so UI type
        // and orientation changes reach one place.
        positionUpdater = new ZoomBarPositionUpdater(zoomBar);
        ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class)
                .addUiTypeCallback(positionUpdater);
        ActivityUtil.getBus(context).register(positionUpdater);

        // Held only by the bus registration. It recolors the bar on each background event.
        ZoomBarColorUpdater colorUpdater = new ZoomBarColorUpdater(zoomBar);
        ActivityUtil.getBus(context).register(colorUpdater);

        addModeSwitchCallback();
        addPreviewTouchListener();

        // Any change to the dynamic preview placeholder rect clears the bar's top offset. The
        // clear is posted through runOnUiThread so the view is changed from the UI thread.
        uiModel = BaseUiModel.from(context);
        uiModel.getDynamicPreviewPlaceHolderRect().addOnPropertyChangedCallback(
                new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                AppUtil.runOnUiThread(zoomBar::clearZoomBarTopOffset);
            }
        });
        initLayout();

        // The shown listener is added only when the environment, the platform service and the zoom
        // service are all present; otherwise zoomBarShownListener never fires.
        if (ActivityUtil.getCameraEnvironment(context) != null
            && ActivityUtil.getCameraEnvironment(context).get(PlatformService.class) != null
            && ActivityUtil.getCameraEnvironment(context).get(PlatformService.class).getService(
            ZoomService.class) != null) {
            ActivityUtil.getCameraEnvironment(context).get(PlatformService.class).getService(
                    ZoomService.class).addOnZoomBarShownListener(zoomBarShownListener);
        }
    }

    /**
     * Returns early when any lookup is null. In that case no switch callbacks arrive, and
     * currentModeName comes only from initModeName or setCurrentModeName.
     */
    private void addModeSwitchCallback() {
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(zoomBar.getContext());
        if (cameraEnvironment == null) {
            Log.warn(TAG, "camera environment is null");
            return;
        }
        PlatformService platformService = cameraEnvironment.get(PlatformService.class);
        if (platformService == null) {
            Log.warn(TAG, "platform service is null");
            return;
        }
        ModeSwitchService service = platformService.getService(ModeSwitchService.class);
        if (service == null) {
            return;
        }
        service.addModeSwitchCallback2(new ModeSwitchService.ModeSwitchCallback2() {
            @Override
            public void onSwitchModeBegin(@NonNull final ModeSwitchService.ModeParam oldModeParam, @NonNull final ModeSwitchService.ModeParam newModeParam) {
                // The work runs on the main thread because it changes the view. The ease-out flag
                // stays false unless a previous mode name is known, it differs from the new one,
                // and isSwitchProWithDualView accepts the pair of group names.
                HandlerThreadUtil.runOnMainThread(() -> {
                    boolean finalEnableEaseOut = false;
                    if (currentModeName != null && !currentModeName.equals(newModeParam.name)) {
                        zoomBar.resetToInit();
                        finalEnableEaseOut = isSwitchProWithDualView(oldModeParam, newModeParam);
                    }

                    // Hidden modes get GONE before onSwitchModeBegin runs, so the bar's own switch
                    // handling starts from a hidden view.
                    if (HIDE_ZOOM_BAR_MODE_LIST.contains(newModeParam.name)) {
                        zoomBar.setVisibility(View.GONE);
                    }
                    // The new name is recorded before the bar is told, so later layout calls such
                    // as updateProMargin see the new mode.
                    currentModeName = newModeParam.name;
                    zoomBar.onSwitchModeBegin(finalEnableEaseOut);
                });
            }

            @Override
            public void onSwitchModeEnd() {
                HandlerThreadUtil.runOnMainThread(() -> {
                    // The bar leaves its switch state once the mode switch has ended.
                    zoomBar.unLockInvalidate();
                    // In pro modes, screen readers are told to visit the bar before the mode
                    // switch area, when that view can be found in the activity.
                    if (isProMode(currentModeName) && zoomBar.getContext() instanceof Activity) {
                        View view = ((Activity) zoomBar.getContext()).findViewById(R.id.mode_switch_area);
                        if (view != null) {
                            zoomBar.setAccessibilityTraversalBefore(view.getId());
                        }
                    }
                });
            }
        });
    }

    /**
     * The listener is attached only for a CameraActivity whose UI controller is set and is not the
     * empty placeholder. Otherwise taps on the preview never collapse the bar.
     */
    private void addPreviewTouchListener() {
        Context context = zoomBar.getContext();
        if (!(context instanceof CameraActivity)) {
            return;
        }
        UiController uiController = ((CameraActivity) context).getUiController();
        if (uiController == null || uiController == EmptyUIController.getInstance()) {
            return;
        }
        CameraApi2Module module = (CameraApi2Module) uiController;
        module.addPreviewTouchListener(touchStateCallBack, null);
    }

    /**
     * Computes the vertical shift for a 1:1 preview. The base value is confirm-button end margin
     * minus bar margin when the state is OPEN and the mode is not ProPhotoMode, and 0 otherwise.
     * That base is returned as is when the new zoom UI is off or any lookup fails. For a square
     * preview it is replaced by expand-height offset minus bar margin when open, and finally
     * refined by getPreviewTranslationForNewZoom.
     */
    private int getPreviewTranslation(ZoomUtils.State state) {
        int previewTranslation = 0;
        boolean isZoomStateOpen = (state == ZoomUtils.State.OPEN
                && !"com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(currentModeName));
        if (isZoomStateOpen) {
            previewTranslation = AppUtil.getDimensionPixelSize(R.dimen.zoombar_confirm_btn_margin_end) - AppUtil.getDimensionPixelSize(R.dimen.zoombar_margin);
        }

        if (positionUpdater == null || zoomBar == null || zoomBar.getContext() == null) {
            return previewTranslation;
        }

        // The new zoom layout applies only to the PHONE, LAND_PAD and ALT_MULTI_WINDOW types, and
        // only when UiUtil reports it as supported.
        boolean isNewZoomEnabled = (positionUpdater.getUiType() == UiType.PHONE || positionUpdater.getUiType() == UiType.LAND_PAD || positionUpdater.getUiType() == UiType.ALT_MULTI_WINDOW) && UiUtil.isNewZoomSupported();
        if (!isNewZoomEnabled) {
            Log.debug(TAG, "getPreviewTranslation previewTranslation=" + previewTranslation);
            return previewTranslation;
        }

        UiServiceInterface uiService = ActivityUtil.getUiService(zoomBar.getContext());
        if (!(uiService instanceof UiServiceImpl)) {
            Log.error(TAG, "uiService type error,previewTranslation=" + previewTranslation);
            return previewTranslation;
        }

        Container container = ((UiServiceImpl) uiService).getUiLayoutManager().getContainer(Location.PREVIEW_AREA);
        if (!(container instanceof PreviewArea)) {
            Log.error(TAG, "container type error,previewTranslation=" + previewTranslation);
            return previewTranslation;
        }

        PreviewArea previewArea = (PreviewArea) container;
        if (previewArea == null) {
            Log.error(TAG, "previewArea is null,previewTranslation=" + previewTranslation);
            return previewTranslation;
        }

        // Square means equal preview width and height. Only then does the open state use the
        // bottom-control expand offset.
        boolean isSquarePreview = previewArea.getPreviewSize().getHeight() == previewArea.getPreviewSize().getWidth();
        if (isSquarePreview) {
            previewTranslation = isZoomStateOpen
                    ? AppUtil.getDimensionPixelSize(R.dimen.bottom_control_expand_height_offset) - AppUtil.getDimensionPixelSize(R.dimen.zoombar_margin)
                    : 0;
        }

        if (!(zoomBar.getContext() instanceof Activity)) {
            Log.error(TAG, "is not activity,previewTranslation=" + previewTranslation);
            return previewTranslation;
        }

        // The capture container's top edge is the lower bound that the preview may be shifted
        // toward.
        RelativeLayout captureContainer = ((Activity) zoomBar.getContext()).findViewById(R.id.capture_container);
        if (captureContainer == null) {
            Log.error(TAG, "captureContainer is null,previewTranslation=" + previewTranslation);
            return previewTranslation;
        }

        previewTranslation = getPreviewTranslationForNewZoom(isZoomStateOpen,
                previewTranslation, previewArea, isSquarePreview, captureContainer);
        Log.debug(TAG, "getPreviewTranslation previewTranslation=" + previewTranslation);

        return previewTranslation;
    }

    /**
     * Works on the gap between the capture container top and the preview bottom. When that gap is
     * smaller than preview_margin_top and the preview is square, the result is gap minus the black
     * bottom margin when open, or 0 when not. For example, top 1800 and bottom 1760 give a gap of
     * 40; with a top margin of 60 and a black margin of 16 the result is 24. Otherwise the input
     * value is returned unchanged.
     */
    private int getPreviewTranslationForNewZoom(boolean isZoomStateOpen, int previewTranslation, PreviewArea previewArea,
                                                boolean isSquarePreview, RelativeLayout captureContainer) {
        final int bottom = previewArea.getView().getBottom();
        if (AppUtil.getDimensionPixelSize(R.dimen.preview_margin_top)
                > captureContainer.getTop() - bottom && isSquarePreview) {
            int dimensionPixelSize = AppUtil.getDimensionPixelSize(R.dimen.preview_margin_bottom_black);
            // The AI sky mode with adaptive UI uses its own 1:1 black margin in place of the
            // default one.
            if (CustomConfigurationUtil.isAiMagicSkyModeEnabled()
                && CustomConfigurationUtil.isAdaptiveUiEnabled()) {
                dimensionPixelSize = AppUtil.getDimensionPixelSize(
                        R.dimen.ai_zoombar_top_black_margin_1_1);
            }
            previewTranslation = isZoomStateOpen ? captureContainer.getTop() - bottom - dimensionPixelSize : 0;
        }
        return previewTranslation;
    }

    /**
     * Returns the converted ZOOM_BAR_MARGIN_END_3RD only in TAH_FULL when judge3rdVideoAndPhoto
     * accepts the video or photo mode name. It returns 0 for any null input or other case. A
     * non-zero result overrides the centered margin in getTahFullBoxOverlapOffset.
     */
    private static int getTahFullZoomBarMarginEnd3rd(UiServiceImpl uiService, ZoomBar zoomBar) {
        if (Objects.isNull(uiService) || Objects.isNull(zoomBar)) {
            return 0;
        }
        Context context = zoomBar.getContext();
        if (Objects.isNull(uiService.getUiType()) || Objects.isNull(context)) {
            return 0;
        }
        final boolean res = Objects.equals(UiType.TAH_FULL, uiService.getUiType())
                && (ModeUtil.judge3rdVideoAndPhoto(context, "com.huawei.camera2.mode.video.VideoMode")
                || ModeUtil.judge3rdVideoAndPhoto(context, "com.huawei.camera2.mode.photo.PhotoMode"));
        return res ? AppUtil.dpToPixel(ZOOM_BAR_MARGIN_END_3RD) : 0;
    }

    private int getZoomBarHeight(ZoomUtils.State state) {
        return AppUtil.getDimensionPixelSize(state == ZoomUtils.State.OPEN ? R.dimen.zoombar_expand_height : R.dimen.zoombar_init_height);
    }

    /**
     * Depends on positionUpdater being set, which the constructor does before initLayout first
     * calls this.
     */
    private int getZoomBarWidth() {
        UiType uiType = positionUpdater.getUiType();
        int width = getZoomBarWidthByUiType(uiType);
        return width;
    }

    /**
     * Three cases. Null and ALT_FOLD give the plain open width. PHONE, ALT_MULTI_WINDOW and
     * BAL_FOLD give MATCH_PARENT, which is a layout flag rather than a pixel count. Every other
     * type, for instance TAH_FULL or LAND_PAD, gives the open width plus a SCALE_LINE_MARGIN on
     * each side.
     */
    public static int getZoomBarWidthByUiType(UiType uiType) {
        int width;
        if (uiType == null || uiType == UiType.ALT_FOLD) {
            width = (int) LANDSCAPE_ZOOM_OPEN_WIDTH;
        } else if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW || uiType == UiType.BAL_FOLD) {
            width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            width = (int) (LANDSCAPE_ZOOM_OPEN_WIDTH + ZoomBaseDrawable.SCALE_LINE_MARGIN * 2);
        }
        return width;
    }

    /**
     * The mode name is read first, because getBottomLayout ends in updateProMargin, which reads
     * currentModeName.
     */
    private void initLayout() {
        initModeName();
        zoomBar.setLayoutParams(getBottomLayout());
        // In screen read mode the zoom bar starts with the fixed init width
        onZoomStateChangedToInit();
    }

    /**
     * Leaves currentModeName unchanged when the camera or mode environment is missing.
     */
    private void initModeName() {
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(zoomBar.getContext());
        if (cameraEnvironment == null) {
            return;
        }
        ModeEnvironment modeEnvironment = cameraEnvironment.get(ModeEnvironment.class);
        if (modeEnvironment == null) {
            return;
        }
        currentModeName = modeEnvironment.getModeName();
    }

    private boolean isProMode(String modeName) {
        boolean isProPhotoMode = "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(modeName);
        boolean isProVideoMode = "com.huawei.camera2.mode.provideo.ProVideoMode".equals(modeName);
        return isProPhotoMode || isProVideoMode;
    }

    private boolean isProOrDualViewMode(String modeName) {
        boolean isProPhoto = "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(modeName);
        boolean isDualView = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(modeName);
        return isProPhoto || isDualView;
    }

    /**
     * Compares staticGroupName, not the mode name. It returns false when either param or the old
     * group is null, or when both groups are equal. For example, old group ProPhotoMode and new
     * group WBIxdeZoMode give true, while two identical groups give false.
     */
    private boolean isSwitchProWithDualView(final ModeSwitchService.ModeParam oldModeParam, final ModeSwitchService.ModeParam newModeParam) {
        if (oldModeParam == null || newModeParam == null
                || oldModeParam.staticGroupName == null
                || oldModeParam.staticGroupName.equals(newModeParam.staticGroupName)) {
            return false;
        }
        // 只有切换前后模式都是pro和双景时才返回true
        return isProOrDualViewMode(oldModeParam.staticGroupName) && isProOrDualViewMode(newModeParam.staticGroupName);
    }

    /**
     * Changes only the width of the existing params: the fixed init width when true, MATCH_PARENT
     * when false. It assumes the bar already holds RelativeLayout params.
     */
    private void onZoomStateChangedToInit(boolean change) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomBar.getLayoutParams();
        params.width = change ? (int) ZOOM_INIT_WIDTH : RelativeLayout.LayoutParams.MATCH_PARENT;
        zoomBar.setLayoutParams(params);
    }

    /**
     * Builds fresh params that are always at the expanded height, anchored to the bottom and
     * centered horizontally, with the width chosen by UI type and the pro-mode bottom margin
     * applied.
     */
    RelativeLayout.LayoutParams getBottomLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getZoomBarWidth(),
                AppUtil.getDimensionPixelSize(R.dimen.zoombar_expand_height));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return updateProMargin(params);
    }

    public String getCurrentModeName() {
        return currentModeName;
    }

    /**
     * Sticky, so the last posted accessibility event is delivered on registration as well as on
     * later posts. A true state narrows the bar and a false one restores MATCH_PARENT.
     */
    @Subscribe(sticky = true)
    public void onAccessibilityStateListener(@NonNull GlobalChangeEvent.AccessibilityStateChanged event) {
        if (event == null) {
            return;
        }
        onZoomStateChangedToInit(event.isAccessibilityState());
    }

    /**
     * Acts only in screen-read mode. Outside it the current width is kept.
     */
    public void onZoomStateChangedToInit() {
        if (!AppUtil.isInScreenReadMode()) {
            return;
        }
        onZoomStateChangedToInit(true);
    }

    /**
     * OPEN and INIT map to named animations, and any other state to an empty name. The preview
     * translation is pushed to the UI service for every state, but the width is changed only when
     * opening.
     */
    public void onZoomStateWillChange(ZoomUtils.State state) {
        String animName;
        if (state == ZoomUtils.State.OPEN) {
            animName = "zoom_bar_open";
        } else if (state == ZoomUtils.State.INIT) {
            animName = "zoom_bar_init";
        } else {
            animName = "";
        }

        int previewTranslation = getPreviewTranslation(state);
        ((UiServiceInterface) CameraEnvUtil.getEnvironmentObject(zoomBar, UiServiceInterface.class)).set1To1PreviewTranslation(previewTranslation, animName);
        if (state != ZoomUtils.State.OPEN) {
            return;
        }

        // Compares the wanted layout width with the measured width and skips the relayout when
        // they match. MATCH_PARENT is -1, so it never equals a measured width.
        int width = getZoomBarWidth();
        if (width == zoomBar.getWidth()) {
            return;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) zoomBar.getLayoutParams();
        lp.width = width;
        zoomBar.setLayoutParams(lp);
        zoomBar.requestLayout();
    }

    public void setCurrentModeName(String modeName) {
        currentModeName = modeName;
    }

    /**
     * Re-applies the pro margin, for example after the mode name changes. It is skipped when the
     * bar's params are not RelativeLayout params.
     */
    public void setProMargin() {
        if (zoomBar.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            zoomBar.setLayoutParams(
                    updateProMargin((RelativeLayout.LayoutParams) zoomBar.getLayoutParams()));
            zoomBar.requestLayout();
        }
    }

    /**
     * Sets all four margins in one call: left, top and right become 0, and bottom becomes the pro
     * offset or 0.
     */
    RelativeLayout.LayoutParams updateProMargin(RelativeLayout.LayoutParams layoutParams) {
        int bottomOffset = isProMode(currentModeName) ? ZOOM_BAR_PRO_MODE_MARGIN_BOTTOM : 0;
        layoutParams.setMargins(0, 0, 0, bottomOffset);
        return layoutParams;
    }

    /**
     * Subscribes to background events with a sticky subscription, so the current state is applied
     * on registration. The bar is white unless the background is anti-colored, in which case the
     * toolkit's anti color is used and the flag is forwarded.
     */
    public static class ZoomBarColorUpdater {
        private final ZoomBar zoomBar;

        ZoomBarColorUpdater(ZoomBar zoomBar) {
            this.zoomBar = zoomBar;
        }

        @Subscribe(sticky = true)
        public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
            boolean isAntiColor = event.isAntiBackground();
            int antiColor = isAntiColor ? DevkitUiUtil.getAntiColor() : Color.WHITE;
            zoomBar.setColor(antiColor, isAntiColor);
        }
    }

    /**
     * Tracks the current and previous UI type and places the bar for each one. It receives
     * onUiType from the UI service and orientation from the bus, and the outer class reads
     * getUiType for widths.
     */
    public static class ZoomBarPositionUpdater implements OnUiTypeChangedCallback {
        private static final String TAG = ZoomBarPositionUpdater.class.getSimpleName();
        /**
         * Fade-in duration of the zoom bar in milliseconds.
         */
        private static final long ZOOM_BAR_FADE_IN_DURATION = 200L;
        /**
         * Fade-out length for a real placement change. Placements that need no transition use 0
         * for both fades.
         */
        private static final long ZOOM_BAR_FADE_OUT_DURATION = 50L;

        private final ZoomBar zoomBar;
        /**
         * Starts true. The top and folded placements clear it and the bottom placement sets it
         * again. It decides whether a move is animated.
         */
        private boolean isZoomBarOnBottom = true;
        /**
         * Null until a second UI type arrives. The shown listener and setZoomBarToTop read it to
         * detect the first placement.
         */
        private UiType oldUiType;
        private UiType uiType;
        /**
         * Stays null when the UI service is not UiServiceImpl. In that case no no-animation notify
         * is registered, and the third-party margin lookup returns 0.
         */
        private UiServiceImpl uiService;

        ZoomBarPositionUpdater(ZoomBar zoomBar) {
            this.zoomBar = zoomBar;
            final UiServiceInterface uiServiceInterface = ActivityUtil.getUiService(zoomBar.getContext());
            if (uiServiceInterface instanceof UiServiceImpl) {
                this.uiService = (UiServiceImpl) uiServiceInterface;
                // The returned callback captures the old and next types given to withNoAnim. When
                // it is called, it rotates the quick-choice text by the adjusted last orientation
                // and then places the bar through adaptZoomBarPosition.
                this.uiService.getResourceReleaser().registerNotify(new IfHalfFoldAnimNotify() {
                    @Override
                    public Optional<OnUiTypeChangedCallback> withNoAnim(UiType oldType, UiType nextType) {
                        return Optional.of((newUiType, needAnimation) -> {
                            int rotation = AltProductUtil.adjustRotation(orientationChanged);
                            zoomBar.getQuickChoiceZoomBar().ifPresent(zoom ->
                                    zoom.setTextRotation(rotation));
                            adaptZoomBarPosition(newUiType, oldType, nextType);
                        });
                    }
                });
            }
        }

        /**
         * TAH_FULL goes to the top, with isAltRestore true unless the old type was
         * ALT_MULTI_WINDOW or equals the next type. ALT_FOLD takes the folded placement. Every
         * other type goes to the bottom.
         */
        private void adaptZoomBarPosition(UiType newUiType, UiType oldType,
                                          UiType nextType) {
            if (newUiType == UiType.TAH_FULL) {
                // 如果滑过了altFold那么在恢复正常布局的时候，需要忽略摇移动画
                final boolean isAltRestore = oldType != UiType.ALT_MULTI_WINDOW
                        && oldType != nextType;
                setZoomBarToTop(isAltRestore);
            } else if (newUiType == UiType.ALT_FOLD) {
                updatePositionForalt();
            } else {
                setZoomBarToBottom();
            }
        }

        /**
         * Returns the end margin that centers the bar, the box and the offset together on screen.
         * For example, screen 2000, bar 800, box 300 and offset 72 give a total of 1172 and a
         * padding of 414, so the result is 2000-800-414 = 786, putting the bar's start at 414. A
         * padding of 0 or less gives screen minus bar width. A non-zero third-party margin wins
         * over both.
         */
        private int getTahFullBoxOverlapOffset(UiServiceImpl uiService) {
            final int zoomBarWidth = getZoomBarWidthByUiType(UiType.TAH_FULL);
            // zoombar width plus boxWidth and offset
            int boxWidthAndOffset = zoomBarWidth
                    + AppUtil.getDimensionPixelSize(R.dimen.halffold_box_width)
                    + ZOOM_BAR_BOX_OFFSET;
            final int screenWidth = AppUtil.getScreenWidth();
            final int horizontalPadding = (screenWidth - boxWidthAndOffset) / 2;
            final int offset3rd = getTahFullZoomBarMarginEnd3rd(uiService, zoomBar);
            if (offset3rd != 0) {
                return offset3rd;
            }
            return horizontalPadding > 0
                    ? screenWidth - zoomBarWidth - horizontalPadding
                    : screenWidth - zoomBarWidth;
        }

        /**
         * Fades out, re-anchors in the end action, then fades in. Both fades take 0 ms when the
         * bar is already at the bottom, and 50 and 200 ms when it comes from the top or folded
         * spot.
         */
        private void setZoomBarToBottom() {
            if (zoomBar == null) {
                Log.error(TAG, "zoomBar is null");
                return;
            }
            final boolean needTransitionAnim = !isZoomBarOnBottom;
            // Cancelling drops a pending end action from an earlier top or bottom move, so that
            // stale layout cannot land after this one.
            zoomBar.animate().cancel();
            zoomBar.animate().alpha(0).setInterpolator(new AnimationInterpolator())
                    .setDuration(needTransitionAnim ? ZOOM_BAR_FADE_OUT_DURATION : 0)
                    .withEndAction(() -> {
                        isZoomBarOnBottom = true;
                        for (int i = 0; i < zoomBar.getChildCount(); i++) {
                            if (zoomBar.getChildAt(i) == null) {
                                Log.error(TAG, "zoomBar.getChildAt(i) is null");
                                return;
                            }
                        }
                        if (zoomBar.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams layoutParams =
                                    (RelativeLayout.LayoutParams) zoomBar.getLayoutParams();
                            // Both RIGHT and END are removed because the folded placement adds
                            // RIGHT and the top placement adds END.
                            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            layoutParams.setMarginEnd(0);
                            // In screen-read mode the bottom bar keeps the fixed init width, in
                            // line with onZoomStateChangedToInit.
                            layoutParams.width = AppUtil.isInScreenReadMode() ? (int) ZOOM_INIT_WIDTH :
                                    RelativeLayout.LayoutParams.MATCH_PARENT;
                            Log.info(TAG, "zoomBar child " + zoomBar.getChildCount());
                            zoomBar.setLayoutParams(layoutParams);
                        }
                        zoomBar.requestLayout();
                        zoomBar.animate().alpha(1).setInterpolator(new AnimationInterpolator())
                                .setDuration(needTransitionAnim ? ZOOM_BAR_FADE_IN_DURATION : 0).start();
                    }).start();
        }

        /**
         * Plain top move with no alt-fold restore, as used by onUiType for TAH_FULL.
         */
        private void setZoomBarToTop() {
            setZoomBarToTop(false);
        }

        /**
         * 在TAH-全屏下 将zoomBar摇移到顶部区域
         *
         * @param isAltRestore 是否来自altFold
         */
        private void setZoomBarToTop(boolean isAltRestore) {
            // Clears the rotation and translations that the folded placement leaves, and makes the
            // bar opaque before the fade starts.
            zoomBar.animate().cancel();
            zoomBar.setTranslationY(0);
            zoomBar.setTranslationX(0);
            zoomBar.setRotation(0);
            zoomBar.setAlpha(1);
            // 如果是altFold切换到TAHFull,那么要避免出现变长效果
            final boolean needTransitionAnim = isZoomBarOnBottom
                    && !((oldUiType == null && uiType == UiType.TAH_FULL)
                    || (uiType == UiType.TAH_FULL && !isAltRestore));
            // The move is animated only if the bar is at the bottom and neither exception holds.
            // Via onUiType, uiType is TAH_FULL and isAltRestore is false, so it is always instant.
            // Via adaptZoomBarPosition with a restore, it animates once oldUiType is non-null.
            zoomBar.animate().alpha(0).setInterpolator(new AnimationInterpolator())
                    .setDuration(needTransitionAnim ? ZOOM_BAR_FADE_OUT_DURATION : 0)
                    .withEndAction(() -> {
                        isZoomBarOnBottom = false;
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) zoomBar.getLayoutParams();
                        if (layoutParams == null) {
                            Log.error(TAG, "setZoomBarToTop failed: zoomBar getLayoutParams is null!");
                            return;
                        }
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        layoutParams.width = (int) (LANDSCAPE_ZOOM_OPEN_WIDTH
                                + ZoomBaseDrawable.SCALE_LINE_MARGIN * 2);
                        layoutParams.setMarginEnd(getTahFullBoxOverlapOffset(uiService));
                        zoomBar.setLayoutParams(layoutParams);
                        zoomBar.requestLayout();

                        // On a restore the fade-in is skipped, so the bar keeps the alpha 0 left
                        // by the fade-out here.
                        if (isAltRestore) {
                            return;
                        }

                        zoomBar.animate().alpha(1).setInterpolator(new AnimationInterpolator())
                                .setDuration(needTransitionAnim ? ZOOM_BAR_FADE_IN_DURATION : 0).start();
                    }).start();
        }

        /**
         * Runs synchronously with no fade. It pins the bar top-right with zero right and end
         * margins and a width chosen by the current UI type.
         */
        private void setZoomBarToAltaLeft() {
            isZoomBarOnBottom = false;
            zoomBar.animate().cancel();
            RelativeLayout.LayoutParams layoutParams =
                    null;
            if (zoomBar.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                layoutParams = (RelativeLayout.LayoutParams) zoomBar.getLayoutParams();
            }
            if (layoutParams == null) {
                Log.error(TAG, "setZoomBarToAltaLeft failed: zoomBar getLayoutParams is null!");
                return;
            }

            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMarginEnd(0);
            layoutParams.rightMargin = 0;

            layoutParams.width = getZoomBarWidthByUiType(uiType);
            zoomBar.setLayoutParams(layoutParams);
            zoomBar.requestLayout();
        }

        /**
         * Does nothing unless AltProductUtil reports the folded state. Otherwise it rotates the
         * bar 90 degrees, pins it top-right, shifts it down by the converted 64 dp and across by
         * the pixel X shift, and sets the open/close accessibility labels.
         */
        private void updatePositionForalt() {
            if (!AltProductUtil.isAltaFolded()) {
                return;
            }
            zoomBar.setRotation(90);
            setZoomBarToAltaLeft();
            zoomBar.setTranslationY(AppUtil.dpToPixel(ZOOM_BAR_TRANSLATION_Y));
            zoomBar.setTranslationX(ZOOM_BAR_ALT_FOLD_TRANSLATION_X);
            AccessibilityUtil.changeClickAndLongPressAccessibility(zoomBar, AppUtil
                    .getString(R.string.command_touch_for_zoom), AppUtil
                    .getString(R.string.command_touch_for_close_zoom), true, true);
        }

        UiType getUiType() {
            return uiType;
        }

        /**
         * Sticky, so the last orientation arrives on registration. It stores the value in the
         * shared static and forwards it to the bar.
         */
        @Subscribe(sticky = true)
        public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            Log.debug(TAG, "orientation: " + event.getOrientationChanged());
            orientationChanged = event.getOrientationChanged();
            zoomBar.setOrientation(event.getOrientationChanged());
        }

        /**
         * Shifts the current type to old, hides the bar with alpha 0 while it is placed, and
         * leaves immersion mode. Switches between ALT_FOLD and TAH_FULL also hide the center tip.
         */
        @Override
        public void onUiType(UiType type, boolean animation) {
            oldUiType = uiType;
            uiType = type;
            zoomBar.setUiType(uiType);
            zoomBar.setAlpha(0);
            zoomBar.exitImmersionMode(false);
            // 特殊处理altFold->tahFull切换需要隐藏已测光popView
            final boolean isFromAlt;
            if (oldUiType != null && uiType != null) {
                isFromAlt = (oldUiType == UiType.ALT_FOLD && uiType == UiType.TAH_FULL)
                        || (oldUiType == UiType.TAH_FULL && uiType == UiType.ALT_FOLD);
            } else {
                Log.info("AltProductUtil", "oldUiType is" + oldUiType + " newUiType is" + uiType);
                isFromAlt = false;
            }
            if (isFromAlt) {
                ((UiServiceInterface) CameraEnvUtil.getEnvironmentObject(zoomBar, UiServiceInterface.class)).hideCenterTip();
            }
            zoomBar.getQuickChoiceZoomBar().ifPresent(quickChoiceZoomBar -> quickChoiceZoomBar.setUiTypeChange(animation));
            // On the main thread the bar is reset. Animated switches on fold-display products also
            // collapse it when it is shown. TAH_FULL moves it to the top except on infold products
            // with a landscape front camera. Other types except ALT_FOLD move it to the bottom
            // with the init-zoom label. ALT_FOLD placement is left to the shown listener and the
            // no-animation callback.
            HandlerThreadUtil.runOnMainThread(false, () -> {
                zoomBar.resetToInit();
                // 响应切换animation的，只有zoomBar显示的时候才会退出变焦状态
                if (animation && zoomBar.isShown() && ProductTypeUtil.isFoldDispProduct()) {
                    zoomBar.clickOutsideToInitState();
                }

                if (uiType == UiType.TAH_FULL) {
                    if (!ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                        setZoomBarToTop();
                    }
                    AccessibilityUtil.changeClickAndLongPressAccessibility(zoomBar, AppUtil
                            .getString(R.string.command_touch_for_zoom), AppUtil
                            .getString(R.string.command_touch_for_close_zoom), true, true);
                } else if (uiType != UiType.ALT_FOLD) {
                    setZoomBarToBottom();
                    AccessibilityUtil.changeClickAndLongPressAccessibility(zoomBar, AppUtil
                            .getString(R.string.command_touch_for_zoom), AppUtil
                            .getString(R.string.command_touch_for_init_zoom), true, true);
                }
                // Restores the alpha set to 0 at the start of onUiType. Any fade started by the
                // placement calls above then takes over the alpha.
                zoomBar.setAlpha(1);
            });
        }
    }
}
