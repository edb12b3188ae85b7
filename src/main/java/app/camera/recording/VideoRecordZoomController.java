/*
 * Moves the camera screen's zoom bar, setting button and manual layout into and out of a recording
 * layout while video is captured. bindMode supplies the context, mode name and facing, and
 * registers a capture callback on recorder flows. That callback and the facing-switch listener set
 * or clear captureCancelled, then queue work on the main thread through scheduleSwitchIn,
 * scheduleSwitchOut and hideZoomBar. switchInRecordingMode and switchOutRecordingMode make the
 * view changes and set the recording flag. onRecordingEnd, onPauseOrCancel and onUiTypeChanged
 * read that flag.
 */
package app.camera.recording;

import com.huawei.camera.R;
import debuglog.DebugLogger;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.RunnableById;
import androidx.appcompat.widget.CommandById;
import androidx.databinding.ObservableField;

import com.huawei.camera.controller.ModuleDispatchTask;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.controller.recordswitchface.RecordSwitchFaceController;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.ui.SmoothZoomBar;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SizeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class VideoRecordZoomController {
    /**
     * Mode names whose back-camera recording uses the smooth zoom bar layout; modeName is matched
     * against these exact strings.
     */
    private static final List<String> recordingModeNames =
                    Arrays.asList("com.huawei.camera2.mode.video.VideoMode",
                                "com.huawei.camera2.mode.provideo.ProVideoMode",
                                "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode",
                                "com.huawei.camera2.mode.underwater.UnderWaterMode",
                                "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode",
                                "com.huawei.camera2.mode.dalledex.DalleDexVideoMode",
                                "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode");
    /**
     * Holds only the plain video mode, which is also in recordingModeNames, so any check against
     * both lists passes only in that mode.
     */
    private static final List<String> mainVideoModeNames = Arrays.asList("com.huawei.camera2.mode.video.VideoMode");

    /**
     * Set by bindMode and read directly by HideZoomBarTask; view lookups cast it to Activity, so
     * methods check that type first.
     */
    Context context;
    private RecordSwitchFaceController switchFaceController;
    private String modeName;
    private UiType uiType;
    /**
     * Facing given to bindMode; package-private for HideZoomBarTask, and it selects between the
     * normal and smooth zoom bar layouts.
     */
    boolean frontCamera = false;
    /**
     * True from switchInRecordingMode until switchOutRecordingMode; onPauseOrCancel,
     * onRecordingEnd and onUiTypeChanged act on the recording layout only while it is set.
     */
    private boolean recording = false;
    /**
     * Set by cancel, completion, failure and onPauseOrCancel, and cleared by prepare and by the
     * end of a facing switch; while it is set, switchInRecordingMode returns without changing any
     * view.
     */
    private boolean captureCancelled = false;
    /**
     * Handler on the main looper that posts the effect bar tasks and the hide task.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered in the constructor; it hides the bar when a facing switch starts in plain video
     * mode and restores the recording layout once the switch ends.
     */
    private RecordSwitchFaceController.RecordSwitchFaceListener switchFaceListener =
            new RecordSwitchFaceController.RecordSwitchFaceListener() {
                @Override
                public final void onSwitchFacingBegin() {
                    // Both lists contain the plain video mode, so this passes only when modeName
                    // is exactly that mode.
                    if (VideoRecordZoomController.mainVideoModeNames.contains(modeName)
                                    && VideoRecordZoomController.recordingModeNames.contains(modeName)) {
                        HandlerThreadUtil.runOnMainThread(new HideZoomBarTask(VideoRecordZoomController.this));
                    }
                }

                @Override
                public final void onSwitchFacingEnd() {
                    // Schedules a switch-in only while the combined button is active;
                    // captureCancelled is cleared first, or switchInRecordingMode would return
                    // early.
                    if (switchFaceController != null && switchFaceController.isCombinedBtnActive()) {
                        captureCancelled = false;
                        scheduleSwitchIn(VideoRecordZoomController.this);
                    }
                }
            };

    /**
     * The capture process callback of the controller; the effect bar tasks posted from it reach
     * the controller through the controller field.
     */
    class Listener extends CameraCaptureProcessCallback {
        final VideoRecordZoomController controller = VideoRecordZoomController.this;
    }

    /**
     * Registered on the mode's capture flow by bindMode when the flow is a Recorder. Start and
     * prepare schedule a switch-in, while completion, cancel and failure all take the cancel path.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureCallback = new Listener() {
        /**
         * {@inheritDoc}
         */
        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            // Unlike prepare, this leaves captureCancelled unchanged before scheduling.
            VideoRecordZoomController.scheduleSwitchIn(VideoRecordZoomController.this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onCaptureProcessCompleted(CaptureParameter captureParam, TotalCaptureResult result) {
            // A finished capture is handled exactly like a cancel.
            onCaptureProcessCanceled();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onCaptureProcessCanceled() {
            // The flag is set before the switch-out is queued. The switch-out is scheduled whether
            // or not recording is set, unlike onPauseOrCancel and onRecordingEnd, which check it.
            captureCancelled = true;
            scheduleSwitchOut();
            mainHandler.post(new EffectBarRefreshTask(this));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onCaptureProcessFailed(CaptureFailure captureFailure) {
            // A failed capture takes the same path as a cancel.
            onCaptureProcessCanceled();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onCaptureProcessPrepare() {
            // Cleared so that a new capture can switch in after an earlier cancel.
            captureCancelled = false;
            // Only the PHONE and ALT_MULTI_WINDOW UI types hide the bar here; hideZoomBar itself
            // also skips the front camera and modes outside recordingModeNames.
            if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW) {
                hideZoomBar(VideoRecordZoomController.this);
            }
            scheduleSwitchIn(VideoRecordZoomController.this);
            mainHandler.post(new EffectBarRelayoutTask(this));
        }
    };

    /**
     * If the platform has no facing-switch service, the listener is not registered and
     * switchFaceController stays null, which onSwitchFacingEnd checks.
     */
    public VideoRecordZoomController(@NonNull PlatformService service) {
        switchFaceController = service.getService(RecordSwitchFaceController.class);
        if (switchFaceController != null) {
            switchFaceController.addListener(switchFaceListener);
        }
    }

    /**
     * Applies the recording layout. It marks the zoom bar as recording, sets recording, and picks
     * a vertical offset by facing, mode and UI type. It then moves the setting button and the
     * shifted manual layout by that offset and limits the vlog template. It changes nothing when
     * the context is not an Activity or captureCancelled is set.
     */
    public static void switchInRecordingMode(VideoRecordZoomController controller) {
        if (!(controller.context instanceof Activity)) {
            Log.error("c", "context is not activity");
            return;
        }

        if (controller.captureCancelled) {
            Log.error("c", "onSwitchInRecordingMode isPauseOrCancel so return");
            return;
        }
        Log.debug("c", "do onSwitchInRecordingMode");
        controller.setZoomBarVideoRecording(true);
        controller.recording = true;
        float offsetY;
        // Front camera in plain video mode uses the normal bar layout, except in TAH_FULL, which
        // ends in the last branch with offset 0. The raw offset is twice the thumb radius plus
        // margin, converted by getZoomBarTranslation.
        if (controller.frontCamera && mainVideoModeNames.contains(controller.modeName)
                        && !UiType.TAH_FULL.equals(controller.uiType)) {
            controller.updateNormalZoomBarLayout(true);
            offsetY =
                    2 * (ZoomUtils.THUMB_RADIUS_DEFAULT + ZoomUtils.THUMB_MARGIN_BOTTOM);
            offsetY = controller.getZoomBarTranslation(offsetY);
        } else if (!controller.frontCamera && recordingModeNames.contains(controller.modeName)) {
            controller.updateSmoothZoomBarLayout(true);
            offsetY = AppUtil.getDimensionPixelSize(R.dimen.record_mode_zoom_bar_margin_bottom);
            offsetY = controller.getZoomBarTranslation(offsetY);
        } else if (controller.uiType == UiType.PHONE || controller.uiType == UiType.ALT_MULTI_WINDOW) {
            offsetY =
                    2 * (ZoomUtils.THUMB_RADIUS_DEFAULT + ZoomUtils.THUMB_MARGIN_BOTTOM);
            offsetY = controller.getZoomBarTranslation(offsetY);
        } else {
            // Every other combination translates the views by 0.
            offsetY = 0;
            Log.pass();
        }

        View settingMenu = ((Activity) controller.context).findViewById(R.id.setting_button);
        // On new-zoom devices in TAH_FULL or ALT_FOLD, the setting button is not moved at all.
        if (settingMenu != null && (!UiUtil.isNewZoomSupported()
                        || (controller.uiType != UiType.TAH_FULL && controller.uiType != UiType.ALT_FOLD))) {
            // A 4:3 capture keeps the setting button in place; besides the mode check, only plain
            // video mode with a near-4:3 resolution counts.
            boolean is43 = ModeUtil.judge3rdVideoAndPhoto(controller.context, controller.modeName);
            if (is43) {
                UiServiceInterface uiService;
                if ("com.huawei.camera2.mode.video.VideoMode".equals(controller.modeName)
                        && (uiService = ActivityUtil.getUiService(controller.context)) != null) {
                    // Example: 1440x1080 gives 1.3333, a difference of 0 < 0.05, so is43 stays
                    // true. 1920x1080 gives 1.7778, a difference of 0.444, so is43 becomes false
                    // and the button moves. A null size also gives false.
                    Size size = SizeUtil
                            .convertSizeStringToSize(uiService.getFeatureValue(FeatureId.VIDEO_RESOLUTION, null));
                    // 4:3 video resolution within tolerance
                    is43 = size != null
                            && Math.abs((float) size.getWidth() / (float) size.getHeight() - 1.3333334F) < 0.05F;
                } else {
                    // Any other mode, or a missing UI service, is treated as not 4:3.
                    is43 = false;
                }
            }
            if (!is43) {
                settingMenu.setTranslationY(offsetY);
            }
        }

        View manualLayout = ((Activity) controller.context).findViewById(R.id.mode_manual_layout);
        // The manual layout moves only for the UI types accepted by isBottomBarShifted.
        if (controller.isBottomBarShifted() && manualLayout != null) {
            manualLayout.setTranslationY(offsetY);
        }

        // Limits the vlog template only for the slow-motion and time-lapse mode names checked
        // there.
        controller.handleVlogTemplateConflict(true);
    }

    /**
     * Hides the smooth zoom bar by id; it does nothing, without logging an error, when the context
     * is not an Activity or the bar is absent.
     */
    public static void hideZoomBarInRecording(VideoRecordZoomController controller) {
        if (controller.context instanceof Activity) {
            Log.debug("c", "hideZoomBarInRecording");
            SmoothZoomBar zoomBar = ((Activity) controller.context).findViewById(R.id.smooth_zoom_bar);
            if (zoomBar != null) {
                zoomBar.hideZoomBarInRecording(((Activity) controller.context));
            }
        }
    }

    /**
     * Does no view work itself; it only queues a CommandById for this controller through
     * HandlerThreadUtil.runOnMainThread.
     */
    static void scheduleSwitchIn(VideoRecordZoomController controller) {
        Log.debug("c", "onSwitchInRecordingMode");
        HandlerThreadUtil.runOnMainThread(true,
                                new CommandById(controller, 26), 150L);
    }

    ////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////

    /**
     * Inform UI type changed
     *
     * @param type The UI type
     */
    public final void onUiTypeChanged(UiType type) {
        // The type is stored before the early return, so getZoomBarTranslation and later switch
        // calls use it even on Bali BAL_FOLD.
        this.uiType = type;
        // On Bali products in BAL_FOLD, neither the recording offsets nor the zoom layout params
        // are touched.
        if (ProductTypeUtil.isBaliProduct() && this.uiType == UiType.BAL_FOLD) {
            return;
        }
        // Offsets are reapplied only while the recording layout is shown, since
        // switchOutRecordingMode already resets them to 0.
        if (recording) {
            // New zoom: offsets are computed as in switchInRecordingMode, but the bar layout
            // itself is not redone.
            if (UiUtil.isNewZoomSupported()) {
                if (context instanceof Activity) {
                    Log.info("c", "ui type change in video recoding in new zoom, current ui type : " + uiType);
                    float offsetY = 0;
                    if (frontCamera && mainVideoModeNames.contains(modeName)
                                    && !UiType.TAH_FULL.equals(uiType)) {
                        offsetY = 2 * (ZoomUtils.THUMB_RADIUS_DEFAULT + ZoomUtils.THUMB_MARGIN_BOTTOM);
                        offsetY = getZoomBarTranslation(offsetY);
                    } else if (!frontCamera && recordingModeNames.contains(modeName)) {
                        offsetY = AppUtil.getDimensionPixelSize(R.dimen.record_mode_zoom_bar_margin_bottom);
                        offsetY = getZoomBarTranslation(offsetY);
                    } else if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW) {
                        offsetY = 2 * (ZoomUtils.THUMB_RADIUS_DEFAULT + ZoomUtils.THUMB_MARGIN_BOTTOM);
                        offsetY = getZoomBarTranslation(offsetY);
                    } else {
                        Log.pass();
                    }
                    View settingMenu = ((Activity) context).findViewById(R.id.setting_button);
                    if (settingMenu != null) {
                        if (UiUtil.isNewZoomSupported()
                                        && (uiType == UiType.TAH_FULL || uiType == UiType.ALT_FOLD)) {
                            settingMenu.setTranslationY(0);
                        } else {
                            settingMenu.setTranslationY(offsetY);
                        }
                    }
                    View manualLayout = ((Activity) context).findViewById(R.id.mode_manual_layout);
                    if (manualLayout != null) {
                        // A change out of the shifted types resets the manual layout to 0, unlike
                        // switch-in, which only ever moves it.
                        if (isBottomBarShifted()) {
                            manualLayout.setTranslationY(offsetY);
                        } else {
                            manualLayout.setTranslationY(0);
                        }
                    }
                }
            } else {
                // Old zoom: uiType plays no part in choosing the raw value; only the smooth-bar
                // case (back camera in a recording mode) uses the record-mode margin.
                if (context instanceof Activity) {
                    boolean smoothZoomBarLayout = !frontCamera && recordingModeNames.contains(modeName);
                    float offsetY;
                    if (smoothZoomBarLayout) {
                        offsetY = AppUtil.getDimensionPixelSize(R.dimen.record_mode_zoom_bar_margin_bottom);
                    } else {
                        offsetY = 2 * (ZoomUtils.THUMB_RADIUS_DEFAULT + ZoomUtils.THUMB_MARGIN_BOTTOM);
                    }
                    View settingMenu = ((Activity) context).findViewById(R.id.setting_button);
                    if (settingMenu != null) {
                        // Fold-display products in TAH_FULL keep the button at 0 unless the smooth
                        // bar is used.
                        boolean isFoldDispProduct =
                                UiType.TAH_FULL.equals(uiType) && ProductTypeUtil.isFoldDispProduct()
                                        && !smoothZoomBarLayout;
                        settingMenu.setTranslationY(isFoldDispProduct ? 0 : getZoomBarTranslation(offsetY));
                    }
                    View manualLayout = ((Activity) context).findViewById(R.id.mode_manual_layout);
                    // Pro video mode leaves the manual layout untouched here; fold-display
                    // products in ALT_FOLD or TAH_FULL reset it to 0.
                    if (manualLayout != null
                            && !"com.huawei.camera2.mode.provideo.ProVideoMode".equals(modeName)) {
                        manualLayout.setTranslationY(
                                ((uiType != null && (uiType == UiType.ALT_FOLD || uiType == UiType.TAH_FULL))
                                        && ProductTypeUtil.isFoldDispProduct()) ? 0 : getZoomBarTranslation(offsetY));
                    }
                    View zoomContinueView = ((Activity) context).findViewById(R.id.zoom_continue);
                    // Only in pro video mode: TAH_FULL moves the zoom_continue view up by the raw
                    // offset, without getZoomBarTranslation; other types reset it to 0.
                    if (zoomContinueView != null && "com.huawei.camera2.mode.provideo.ProVideoMode"
                            .equals(modeName)) {
                        zoomContinueView.setTranslationY((uiType == UiType.TAH_FULL) ? -offsetY : 0);
                    }
                }
            }
        }

        // Zoom layout params are rebuilt on every type change, recording or not, and always end
        // bottom-aligned with wrap-content height.
        if (context instanceof Activity) {
            View zoomView = ((Activity) context).findViewById(R.id.zoom_main_layout);
            if (zoomView != null && zoomView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomView.getLayoutParams();
                if (UiUtil.isNewZoomSupported()) {
                    if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW) {
                        ObservableField<UiInfo> uiInfo = BaseUiModel.from(context).getUiInfo();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        // Each side's margin is 9/34 of what DebugLogger.calculateMargin returns
                        // for the main view width minus the full-screen right margin; for example,
                        // a result of 680 gives 680 / 34 * 9 = 180 px on each side.
                        float offsetWidth =
                                DebugLogger.calculateMargin(2131167387, 2, uiInfo.get().mainViewWidth
                                        - AppUtil.getDimensionPixelSize(R.dimen.zoom_bar_fullScreen_margin_right))
                                        / 34.0f * 9.0f;
                        params.setMarginStart((int) offsetWidth);
                        params.setMarginEnd((int) offsetWidth);
                    } else if (uiType == UiType.TAH_FULL) {
                        params.width = AppUtil.getDimensionPixelSize(R.dimen.top_content_width);
                        // Rules added to these params are not removed in this method, so
                        // CENTER_HORIZONTAL stays once any type has set it.
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    } else {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                    // This product kind overrides all the width and margin choices above.
                    if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                        params.setMarginStart(0);
                        params.setMarginEnd(0);
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                } else {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Setting the params back makes the view lay out again with the changed values.
                zoomView.setLayoutParams(params);
            }
        }
    }

    /**
     * Inform mode bound
     *
     * @param context The context
     * @param mode The mode
     */
    public final void bindMode(@NonNull Context context, @NonNull Mode mode, boolean frontCamera) {
        // Must run before any capture event, since the view steps and mode checks read these
        // fields.
        this.context = context;
        this.modeName = mode.getModeName();
        this.frontCamera = frontCamera;
        // Only recorder flows get the capture callback; other modes never drive the recording
        // layout from capture events.
        if (mode.getCaptureFlow() instanceof Recorder) {
            mode.getCaptureFlow().addCaptureProcessCallback(captureCallback);
        }
    }

    /**
     * Marks the capture as cancelled and leaves the recording layout if it is shown.
     */
    public final void onPauseOrCancel() {
        // Set even when not recording, so a later switchInRecordingMode call returns early until
        // prepare or the end of a facing switch clears it.
        captureCancelled = true;
        if (recording) {
            scheduleSwitchOut();
        }
    }

    /**
     * Leaves the recording layout if it is shown.
     */
    public final void onRecordingEnd() {
        // Unlike onPauseOrCancel, this leaves captureCancelled as it is.
        if (recording) {
            scheduleSwitchOut();
        }
    }

    /**
     * Converts a raw offset to a translation. TAH_FULL always uses minus the zoom_continue total
     * height. Otherwise the result is half of offset plus zoom space height, plus the product's
     * flash margin; for example, offset 40, space 20 and margin 10 give (40 + 20) / 2 + 10 = 40.
     */
    private float getZoomBarTranslation(float offsetY) {
        if (uiType == UiType.TAH_FULL) {
            return -AppUtil.getDimensionPixelSize(R.dimen.zoom_continue_total_height);
        }
        return (offsetY + AppUtil.getDimensionPixelSize(R.dimen.zoom_space_height)) / 2.0f
                + AppUtil.getDimensionPixelSize(ProductTypeUtil.isPortraitTab16To10Product(context)
                ? R.dimen.recording_flash_margin_bottom_16to10 : R.dimen.recording_flash_margin_bottom);
    }

    /**
     * True for PHONE, ALT_MULTI_WINDOW, BAL_FOLD and LAND_PAD; without new zoom, pro video mode is
     * excluded as well.
     */
    private boolean isBottomBarShifted() {
        boolean isNeedOffset = uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW
                || uiType == UiType.BAL_FOLD || uiType == UiType.LAND_PAD;
        if (UiUtil.isNewZoomSupported()) {
            return isNeedOffset;
        }
        return isNeedOffset && !"com.huawei.camera2.mode.provideo.ProVideoMode".equals(modeName);
    }

    /**
     * Queues a RunnableById for this controller on the main thread, without the extra arguments
     * that scheduleSwitchIn passes.
     */
    private void scheduleSwitchOut() {
        Log.debug("c", "onSwitchOutRecordingMode");
        HandlerThreadUtil.runOnMainThread(new RunnableById(this, 19));
    }

    /**
     * Tells the zoom bar whether recording is on; it is skipped with a warning when the context or
     * the bar is missing.
     */
    private void setZoomBarVideoRecording(boolean isVideoRecording) {
        if (!(context instanceof Activity)) {
            Log.warn("c", "context is not Activity");
            return;
        }
        ZoomBar zoomBar = ((Activity) context).findViewById(R.id.zoom_bar);
        if (zoomBar == null) {
            Log.warn("c", "zoomBar is null");
            return;
        }
        zoomBar.setVideoRecoding(isVideoRecording);
    }

    /**
     * Undoes switchInRecordingMode. It clears recording, restores the bar layout for the same
     * facing and mode cases, resets the setting button and manual layout to 0, and lifts the vlog
     * template limit. Unlike switch-in, it ignores captureCancelled and also applies the normal
     * layout for front plain video in TAH_FULL.
     */
    public static void switchOutRecordingMode(VideoRecordZoomController controller) {
        if (!(controller.context instanceof Activity)) {
            Log.error("c", "context is not activity");
            return;
        }
        Log.debug("c", "do onSwitchOutRecordingMode");
        controller.setZoomBarVideoRecording(false);
        controller.recording = false;
        if (controller.frontCamera && mainVideoModeNames.contains(controller.modeName)) {
            controller.updateNormalZoomBarLayout(false);
        } else if (!controller.frontCamera && recordingModeNames.contains(controller.modeName)) {
            controller.updateSmoothZoomBarLayout(false);
        } else {
            Log.pass();
        }

        View settingMenu = ((Activity) controller.context).findViewById(R.id.setting_button);
        if (settingMenu != null) {
            settingMenu.setTranslationY(0);
        }

        View manualLayout = ((Activity) controller.context).findViewById(R.id.mode_manual_layout);
        if (manualLayout != null) {
            manualLayout.setTranslationY(0);
        }

        controller.handleVlogTemplateConflict(false);
    }

    /**
     * Posts the hide only for the back camera in a recording mode; the ModuleDispatchTask is
     * queued on mainHandler, not run here.
     */
    static void hideZoomBar(VideoRecordZoomController controller) {
        if (controller.frontCamera) {
            Log.info("c", "in front camera,do not need hide zoom bar.");
            return;
        }
        if (!recordingModeNames.contains(controller.modeName)) {
            Log.info("c", "not contains,do not need hide zoom bar.");
            return;
        }
        if (controller.mainHandler != null) {
            controller.mainHandler.post(new ModuleDispatchTask(controller, 28));
        } else {
            Log.info("c", "handler is null,do not need hide zoom bar.");
        }
    }

    /**
     * Moves and resizes the smooth zoom bar for switch-in or switch-out, then calls the bar's own
     * switch method. It needs the smooth bar and both zoom icons; if any of them is missing,
     * nothing changes.
     */
    private void updateSmoothZoomBarLayout(boolean isRecording) {
        if (!(context instanceof Activity)) {
            return;
        }

        SmoothZoomBar smoothZoomBar = ((Activity) context).findViewById(R.id.smooth_zoom_bar);
        ImageView zoomIn = ((Activity) context).findViewById(R.id.zoom_icon_in);
        ImageView zoomOut = ((Activity) context).findViewById(R.id.zoom_icon_out);
        if (smoothZoomBar == null || zoomIn == null || zoomOut == null) {
            Log.error("c", "updateSmoothZoomBarLayout SmoothZoomBar init view is empty.");
            return;
        }

        if (context instanceof Activity) {
            View zoomViewLayout = ((Activity) context).findViewById(R.id.zoom_main_layout);
            if (zoomViewLayout != null) {
                // Only PHONE and ALT_MULTI_WINDOW while recording get the folded offset; every
                // other case, including switch-out, resets it to 0.
                boolean mainFoldAltScreen =
                                (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW)
                                        && isRecording;
                float offsetY = mainFoldAltScreen
                                ? AppUtil.getDimensionPixelSize(R.dimen.folded_alt_video_Y)
                                : 0;
                zoomViewLayout.setTranslationY(offsetY);
                // ALT_FOLD overrides that in both directions with minus the main view height plus
                // half the hinge height; for example, 2000 and 40 give -2000 + 20 = -1980.
                if (uiType == UiType.ALT_FOLD) {
                    int offsetDefault = -((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewHeight;
                    offsetY = offsetDefault + AppUtil.getDimensionPixelSize(R.dimen.top_hinge_height) / 2;
                    zoomViewLayout.setTranslationY(offsetY);
                }
            }
        }

        boolean configSuccess = false;
        if (UiUtil.isNewZoomSupported()) {
            if (smoothZoomBar.getLayoutParams() instanceof LinearLayout.LayoutParams
                    && zoomIn.getLayoutParams() instanceof LinearLayout.LayoutParams
                    && zoomOut.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams zoomBarParams
                        = (LinearLayout.LayoutParams) smoothZoomBar.getLayoutParams();
                LinearLayout.LayoutParams zoomInParams = (LinearLayout.LayoutParams) zoomIn.getLayoutParams();
                LinearLayout.LayoutParams zoomOutParams = (LinearLayout.LayoutParams) zoomOut.getLayoutParams();

                // A zero width with weight 1 lets the bar fill the space in the row that the icons
                // leave.
                if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW
                        || uiType == UiType.TAH_FULL) {
                    zoomBarParams.width = 0;
                    zoomBarParams.weight = 1.0f;
                }

                // TAH_FULL splits the top content width, less the right margin, into 34 units and
                // gives 9 of them to the outer margin of each icon; on in-fold products with a
                // landscape front camera, these margins are 0.
                if (uiType == UiType.TAH_FULL) {
                    float unit = DebugLogger.calculateMargin(2131167387, 2,
                            AppUtil.getDimensionPixelSize(R.dimen.top_content_width)
                            - AppUtil.getDimensionPixelSize(R.dimen.zoom_bar_fullScreen_margin_right))
                            / 34.0f;
                    float unitWidth = ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                            ? 0 : unit;
                    int widthFactor = (int) (9 * unitWidth);
                    zoomInParams.setMarginStart(widthFactor);
                    zoomOutParams.setMarginEnd(widthFactor);
                }

                // These products use the fixed smooth bar width instead of the weighted width.
                if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                    zoomBarParams.width = AppUtil.getDimensionPixelSize(R.dimen.smooth_zoom_bar_width);
                }

                zoomIn.setLayoutParams(zoomInParams);
                zoomOut.setLayoutParams(zoomOutParams);
                smoothZoomBar.setLayoutParams(zoomBarParams);
            } else {
                // Params that are not LinearLayout params set configSuccess, which stops the
                // method before the bar's switch call.
                configSuccess = true;
            }
        } else {
            // Old zoom: params that are not LinearLayout params also end the method here, before
            // the switch call.
            if (!(smoothZoomBar.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                return;
            }
            LinearLayout.LayoutParams zoomBarParams = (LinearLayout.LayoutParams) smoothZoomBar.getLayoutParams();
            zoomBarParams.width = AppUtil.getDimensionPixelSize(R.dimen.smooth_zoom_bar_width);

            smoothZoomBar.setLayoutParams(zoomBarParams);
        }

        if (configSuccess) {
            return;
        }

        // The setting button is only checked for presence; without it, the bar's switch method is
        // not called.
        View bottomView = ((Activity) context).findViewById(R.id.setting_button);
        if (bottomView != null) {
            Log.debug("c", "updateSmoothZoomBarLayout " + (isRecording ? "SwitchIn" : "SwitchOut"));
            if (isRecording) {
                smoothZoomBar.onSwitchInRecordingMode(context, modeName);
            } else {
                smoothZoomBar.onSwitchOutRecordingMode(context);
            }
            // Old zoom only: in TAH_FULL while recording, the zoom_continue view rises by the
            // record-mode margin; otherwise it returns to 0.
            if (!UiUtil.isNewZoomSupported()) {
                View continueView = ((Activity) context).findViewById(R.id.zoom_continue);
                if (continueView != null) {
                    continueView.setTranslationY(
                            (uiType == UiType.TAH_FULL && isRecording)
                            ? -AppUtil.getDimensionPixelSize(R.dimen.record_mode_zoom_bar_margin_bottom) : 0);
                }
            }
        } else {
            Log.warn("c", "view is null");
        }
    }

    /**
     * Casts context without checking it, so callers must first confirm it is an Activity, as both
     * switch methods do. isRecording only affects the log: both in and out hide the zoom layout,
     * show the bar only if front zoom is configured, and turn the smooth bar off.
     */
    private void updateNormalZoomBarLayout(boolean isRecording) {
        if (!CameraUtil.isRecordSwitchFaceSupport()) {
            return;
        }
        View settingMenu = ((Activity) context).findViewById(R.id.setting_button);
        View zoomView = ((Activity) context).findViewById(R.id.zoom_main_layout);
        ZoomBar zoomBar = ((Activity) context).findViewById(R.id.zoom_bar);
        if (settingMenu == null || zoomView == null || zoomBar == null) {
            Log.warn("c", "view is null");
            return;
        }

        Log.debug("c", "updateNormalZoomBarLayout " + (isRecording ? "SwitchIn" : "SwitchOut"));
        zoomView.setVisibility(View.GONE);
        zoomBar.setVisibility((CustomConfigurationUtil.isFrontCameraSupportZoom()) ? View.VISIBLE : View.GONE);
        zoomBar.setUseSmoothZoomBar(false);
    }

    /**
     * Does nothing when there is no UI service or the vlog template feature has no supported
     * values.
     */
    private void handleVlogTemplateConflict(boolean recordingOngoing) {
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (uiService == null) {
            return;
        }
        if (CollectionUtil.isEmptyCollection(uiService.getFeatureSupports(FeatureId.VLOG_TEMPLATE))) {
            return;
        }
        if (recordingOngoing) {
            String vlogTemplateValue = uiService.getFeatureValue(FeatureId.VLOG_TEMPLATE, null);
            if (vlogTemplateValue == null) {
                Log.error("c", "handlingRecordingCase value is null!");
                return;
            }
            // Only a back or front template in the two named slow-motion and time-lapse modes is
            // limited to its current value and hidden, keyed to the capture process.
            if ((vlogTemplateValue.equals("back")
                        || vlogTemplateValue.equals("front"))
                    && ("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion"
                        .equals(modeName)
                        || "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(modeName))) {
                uiService.setConflictParam(FeatureId.VLOG_TEMPLATE,
                        new ConflictParam()
                                .setLimitedValueSet(new ValueSet()
                                        .setValues(Collections.singletonList(vlogTemplateValue)))
                                .hide(),
                        FeatureId.CAPTURE_PROCESS);
            }
        } else {
            // recording finished, restore the settings on ui
            uiService.setConflictParam(FeatureId.VLOG_TEMPLATE, null, FeatureId.CAPTURE_PROCESS);
        }
    }
}
