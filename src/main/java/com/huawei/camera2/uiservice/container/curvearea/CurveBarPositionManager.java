/*
 * Shifts the curve bar holder and effect bar vertically and swaps between the smooth and normal
 * zoom bars while a recorder mode is capturing, then puts them back when capture ends. setMode
 * must run first: it stores the context, mode name and facing, and registers the capture callback
 * only on Recorder capture flows. Capture prepare and start post onSwitchInRecordingMode to the
 * main-looper handler, while completion and failure route through onCaptureProcessCanceled, which
 * posts onSwitchOutRecordingMode. The isSwitchInRecordingMode flag records which layout is
 * applied, so onActivityPause and onUiType can undo or re-apply the offset. A facing switch during
 * recording hides both zoom bars and re-enters the recording layout when it ends.
 */
package com.huawei.camera2.uiservice.container.curvearea;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.huawei.camera.R;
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
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CurveBarPositionManager {
    private static final String TAG = CurveBarPositionManager.class.getSimpleName();
    /**
     * Mode names matched exactly against the name stored by setMode; on the back camera these
     * modes take the smooth zoom bar path and use its height as the translation origin.
     */
    private static final List<String> MODES_BACK_VIDEO_USE_SMOOTH_ZOOM_BAR_TRANS = Arrays.asList(
            "com.huawei.camera2.mode.video.VideoMode",
            "com.huawei.camera2.mode.provideo.ProVideoMode",
            "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode",
            "com.huawei.camera2.mode.underwater.UnderWaterMode",
            "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode",
            "com.huawei.camera2.mode.dalledex.DalleDexVideoMode"
    );
    /**
     * Front-camera modes that show the normal zoom bar instead of the smooth one while recording.
     */
    private static final List<String> MODES_FRONT_VIDEO_USE_NORMAL_ZOOM_BAR_TRANS = Arrays.asList(
            "com.huawei.camera2.mode.video.VideoMode"
    );
    private UiType uiType;
    private Context context;
    private boolean isCurrentFrontCamera = false;
    private String currentMode;
    /**
     * Set to true or false inside the main-thread runnables, not when they are queued.
     */
    private boolean isSwitchInRecordingMode = false;
    /**
     * Main-looper handler, so the capture callbacks change views on the UI thread whichever thread
     * reports them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private RecordSwitchFaceController rsfController;
    private RecordSwitchFaceController.RecordSwitchFaceListener rsfListener = new RecordSwitchFaceController.RecordSwitchFaceListener() {
        @Override
        public void onSwitchFacingBegin() {
            // Continues only when currentMode is in both lists; with the lists shown that is just
            // the VideoMode name, so other modes leave their zoom bars alone at a facing switch.
            if (!MODES_FRONT_VIDEO_USE_NORMAL_ZOOM_BAR_TRANS.contains(currentMode)
                    || !MODES_BACK_VIDEO_USE_SMOOTH_ZOOM_BAR_TRANS.contains(currentMode)) {
                return;
            }

            HandlerThreadUtil.runOnMainThread(() -> {
                // context is only assigned by setMode; before that it is null, the instanceof
                // check fails and nothing happens.
                if (!(context instanceof Activity)) {
                    return;
                }
                Log.debug(TAG, "hide zoom bar");
                View view = ((Activity)context).findViewById(R.id.smooth_zoom_control);
                ZoomBar zoomBar = ((Activity) context).findViewById(R.id.zoom_bar);

                if (view == null || zoomBar == null) {
                    Log.error(TAG, "zoom bar is null");
                    return;
                }
                // hide smooth zoom bar and normal zoom bar
                view.setVisibility(View.INVISIBLE);
                zoomBar.setVisibility(View.INVISIBLE);

                // While the front camera is current, smooth-bar use is turned back on, undoing the
                // false set by updateNormalZoomBarLayout.
                if (isCurrentFrontCamera) {
                    zoomBar.setUseSmoothZoomBar(true);
                }
            });
        }

        @Override
        public void onSwitchFacingEnd() {
            // Re-applies the recording layout only if the combined button is still active;
            // otherwise nothing here shows the bars hidden in onSwitchFacingBegin again.
            if (rsfController != null && rsfController.isCombinedBtnActive()) {
                onSwitchInRecordingMode();
            }
        }
    };

    /**
     * Added to Recorder capture flows by setMode; prepare and start switch the layout in, while
     * completion and failure reuse the cancel path to switch it out.
     */
    private Mode.CaptureFlow.CaptureProcessCallback zoomPositionController = new CameraCaptureProcessCallback() {

        @Override
        public void onCaptureProcessPrepare() {
            // Prepare and start both apply the recording layout; running it twice recomputes the
            // same translation, so repeating it is harmless.
            handler.post(() -> {
                onSwitchInRecordingMode();
                if (context instanceof Activity) {
                    View effectBar = ((Activity) context).findViewById(R.id.effect_bar);
                    if (effectBar instanceof EffectBarLayout) {
                        ((EffectBarLayout) effectBar).hideSlidePanel();
                    }
                }
            });
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            handler.post(() -> onSwitchInRecordingMode());
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            // A failed capture restores the layout exactly like a cancel.
            onCaptureProcessCanceled();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            onCaptureProcessCanceled();
        }

        @Override
        public void onCaptureProcessCanceled() {
            handler.post(() -> {
                onSwitchOutRecordingMode();
                if (context instanceof Activity) {
                    View effectBar = ((Activity) context).findViewById(R.id.effect_bar);
                    if (effectBar instanceof EffectBarLayout) {
                        ((EffectBarLayout) effectBar).hideSlidePanel();
                    }
                }
            });
        }
    };

    /**
     * The listener is added only when the platform provides a RecordSwitchFaceController; nothing
     * here removes it.
     */
    public CurveBarPositionManager(PlatformService platformService) {
        rsfController = platformService.getService(RecordSwitchFaceController.class);
        if (rsfController != null) {
            rsfController.addListener(rsfListener);
        }
    }

    /**
     * Returns a Y translation in pixels. TAH_FULL gives the negated bottom margin, moving the view
     * up. Otherwise it is half of (origin + mode switcher text size) plus a top padding, the small
     * one when isPortraitTab16To10Product is true: origin 40, text 30, padding 12 gives (40 + 30)
     * / 2 + 12 = 47, moving the view down 47 px.
     */
    private float getTranslationValue(float origin) {
        float value;
        if (uiType == UiType.TAH_FULL) {
            value = -AppUtil.getDimensionPixelSize(R.dimen.base_bar_fold_full_margin_bottom);
        } else {
            // origin is a float, so the halving keeps the half pixel instead of truncating.
            value = (origin
                    + AppUtil.getDimensionPixelSize(R.dimen.mode_switcher_text_size)) / 2
                    + AppUtil.getDimensionPixelSize(ProductTypeUtil.isPortraitTab16To10Product(context)
                    ? R.dimen.mode_switcher_padding_top_small : R.dimen.mode_switcher_padding_top);
        }
        return value;
    }

    private void onSwitchInRecordingMode() {
        Log.debug(TAG, "onSwitchInRecordingMode");
        HandlerThreadUtil.runOnMainThread(() -> {
            if (!(context instanceof Activity)) {
                Log.error(TAG, "context is not activity");
                return;
            }
            Log.debug(TAG, "do onSwitchInRecordingMode");
            isSwitchInRecordingMode = true;
            // Stays 0 when no branch matches, so the holder and effect bar are set back to no
            // offset rather than keeping an old value.
            float value = 0.0f;

            // Front VideoMode outside TAH_FULL: the origin is the normal zoom bar height, twice
            // the thumb radius plus bottom margin.
            if (isCurrentFrontCamera && MODES_FRONT_VIDEO_USE_NORMAL_ZOOM_BAR_TRANS.contains(currentMode)
                    && !UiType.TAH_FULL.equals(uiType)) {
                updateNormalZoomBarLayout(true);
                float origin = (ZoomUtils.THUMB_RADIUS_DEFAULT + ZoomUtils.THUMB_MARGIN_BOTTOM) * 2.0f;

                value = getTranslationValue(origin);
            } else if (!isCurrentFrontCamera && MODES_BACK_VIDEO_USE_SMOOTH_ZOOM_BAR_TRANS.contains(currentMode)) {
                updateSmoothZoomBarLayout(true);
                float origin = AppUtil.getDimensionPixelSize(R.dimen.smooth_zoom_bar_height);

                value = getTranslationValue(origin);
            } else if (uiType == UiType.PHONE) {
                float origin = (ZoomUtils.THUMB_RADIUS_DEFAULT + ZoomUtils.THUMB_MARGIN_BOTTOM) * 2.0f;

                value = getTranslationValue(origin);
            }  else {
                Log.pass();
            }
            View view = ((Activity) context).findViewById(R.id.curve_bar_layout_holder);
            if (view != null) {
                view.setTranslationY(value);
            }
            View effectBarView = ((Activity) context).findViewById(R.id.effect_bar);
            // The effect bar moves only on PHONE and not in ProVideoMode, while switch-out resets
            // it in every case.
            if (uiType == UiType.PHONE && !"com.huawei.camera2.mode.provideo.ProVideoMode".equals(currentMode)
                    && effectBarView != null) {
                effectBarView.setTranslationY(value);
            }

            updateVlogPanel(true);
        });
    }

    private void onSwitchOutRecordingMode() {
        Log.debug(TAG, "onSwitchOutRecordingMode");
        HandlerThreadUtil.runOnMainThread(() -> {
            if (!(context instanceof Activity)) {
                Log.error(TAG, "context is not activity");
                return;
            }
            Log.debug(TAG, "do onSwitchOutRecordingMode");
            isSwitchInRecordingMode = false;

            // Unlike switch-in, there is no TAH_FULL exclusion here, so the front VideoMode always
            // goes through updateNormalZoomBarLayout.
            if (isCurrentFrontCamera && MODES_FRONT_VIDEO_USE_NORMAL_ZOOM_BAR_TRANS.contains(currentMode)) {
                updateNormalZoomBarLayout(false);
            } else if (!isCurrentFrontCamera && MODES_BACK_VIDEO_USE_SMOOTH_ZOOM_BAR_TRANS.contains(currentMode)) {
                updateSmoothZoomBarLayout(false);
            } else {
                Log.pass();
            }

            View view = ((Activity)context).findViewById(R.id.curve_bar_layout_holder);
            if (view != null) {
                view.setTranslationY(0.0f);
            }

            View effectBarView = ((Activity) context).findViewById(R.id.effect_bar);
            if (effectBarView != null) {
                effectBarView.setTranslationY(0.0f);
            }

            updateVlogPanel(false);
        });
    }

    private void updateNormalZoomBarLayout(boolean isSwitchIn) {
        // When record-switch-face is unsupported the zoom bars are untouched, yet the caller still
        // applies the translation.
        if (!CameraUtil.isRecordSwitchFaceSupport()) {
            return;
        }
        // update view under video mode
        View curveBarEarHolder = ((Activity) context).findViewById(R.id.curve_bar_layout_holder);
        View smoothZoomBar = ((Activity)context).findViewById(R.id.smooth_zoom_control);
        ZoomBar zoomBar = ((Activity)context).findViewById(R.id.zoom_bar);

        if (curveBarEarHolder == null || smoothZoomBar == null || zoomBar == null) {
            Log.warn(TAG, "view is null");
            return;
        }
        // show normal zoom bar instead of smooth zoom bar
        Log.debug(TAG, "updateNormalZoomBarLayout " + (isSwitchIn ? "SwitchIn" : "SwitchOut"));
        // The same visibility is set for switch-in and switch-out; isSwitchIn only changes the log
        // text.
        smoothZoomBar.setVisibility(View.GONE);
        zoomBar.setVisibility(View.VISIBLE);
        zoomBar.setUseSmoothZoomBar(false);
    }

    private void updateSmoothZoomBarLayout(boolean isSwitchIn) {
        View curveBarEarHolder = ((Activity) context).findViewById(R.id.curve_bar_layout_holder);
        SmoothZoomBar zoomBar = ((Activity) context).findViewById(R.id.ic_camera_operate_ev_bright_smooth_zoom_bar);
        if (curveBarEarHolder == null || zoomBar == null) {
            Log.warn(TAG, "view is null");
            return;
        }
        Log.debug(TAG, "updateSmoothZoomBarLayout " + (isSwitchIn ? "SwitchIn" : "SwitchOut"));
        // The smooth zoom bar adjusts itself; the mode name is passed on switch-in only.
        if (isSwitchIn) {
            zoomBar.onSwitchInRecordingMode(context, currentMode);
        } else {
            zoomBar.onSwitchOutRecordingMode(context);
        }
        View pro_menu_layout = ((Activity) context).findViewById(R.id.pro_menu_layout);
        if (pro_menu_layout != null) {
            float offset = 0.0f;
            // The pro menu moves up by the smooth bar height only in TAH_FULL while recording;
            // every other case sets it back to 0.
            if (uiType == UiType.TAH_FULL && isSwitchIn) {
                offset = -AppUtil.getDimensionPixelSize(R.dimen.smooth_zoom_bar_height);
            }
            pro_menu_layout.setTranslationY(offset);
        }
    }

    private void updateVlogPanel(boolean isInRecording) {
        UiServiceInterface uiServiceInterface = ActivityUtil.getUiService(context);
        if (uiServiceInterface == null) {
            return;
        }

        // Without VLOG_TEMPLATE supports, the template is neither locked nor unlocked.
        if (CollectionUtil.isEmptyCollection(uiServiceInterface.getFeatureSupports(FeatureId.VLOG_TEMPLATE))) {
            return;
        }

        if (isInRecording) {
            String vlogValue = uiServiceInterface.getFeatureValue(FeatureId.VLOG_TEMPLATE, null);
            if (vlogValue == null) {
                return;
            }

            boolean isVlogSupportMode;
            // Leaves the method for a null value, so a template lock is never built on a missing
            // value.
            switch (vlogValue) {
                // Only the "front" and "back" templates lock, and only in the two VelsaLia
                // modes.
                case "front":
                case "back":
                    isVlogSupportMode = "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(currentMode)
                            || "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(currentMode);
                    break;
                default:
                    isVlogSupportMode = false;
                    break;
            }

            // Locks the template to its current value and hides it, with CAPTURE_PROCESS as the
            // source of the conflict.
            if (isVlogSupportMode) {
                ConflictParam conflictParam = new ConflictParam()
                        .setLimitedValueSet(new ValueSet().setValues(Collections.singletonList(vlogValue))).hide();
                uiServiceInterface.setConflictParam(FeatureId.VLOG_TEMPLATE, conflictParam, FeatureId.CAPTURE_PROCESS);
            }
        } else {
            // Leaving recording clears the CAPTURE_PROCESS conflict every time, even when none was
            // set on entry.
            uiServiceInterface.setConflictParam(FeatureId.VLOG_TEMPLATE, null, FeatureId.CAPTURE_PROCESS);
        }
    }

    public void onActivityPause() {
        // Restores the normal layout only when the recording layout is applied; the flag itself is
        // cleared inside the posted runnable.
        if (isSwitchInRecordingMode) {
            onSwitchOutRecordingMode();
        }
    }

    public void onUiType(UiType uiType, boolean isChange) {
        // Stored before the early returns, so a later switch-in uses the new UI type even when no
        // view is moved here.
        this.uiType = uiType;
        if (ProductTypeUtil.isBaliProduct()) {
            return;
        }

        if (!(context instanceof Activity)) {
            return;
        }
        View curveAreaLayout = ((Activity)context).findViewById(R.id.curve_bar_layout_holder);
        // Adjusts the offset only while the recording layout is applied.
        if (curveAreaLayout == null || !isSwitchInRecordingMode) {
            return;
        }

        // On an out-fold TAH_FULL layout with the front camera, or a mode outside the back list,
        // the offset is 0. Otherwise it comes from the smooth zoom bar height for either facing,
        // which in TAH_FULL is the negative bottom margin.
        boolean isFullRecordingMode = UiType.TAH_FULL.equals(uiType) && ProductTypeUtil.isOutFoldProduct();
        boolean hasTransValue = isFullRecordingMode
                && (isCurrentFrontCamera || !MODES_BACK_VIDEO_USE_SMOOTH_ZOOM_BAR_TRANS.contains(currentMode));
        float value = hasTransValue ? 0.0f
                : getTranslationValue(AppUtil.getDimensionPixelSize(R.dimen.smooth_zoom_bar_height));
        curveAreaLayout.setTranslationY(value);
    }

    public void setMode(Context context, Mode currentMode, boolean isFrontCamera) {
        this.context = context;
        // The name is what the mode lists and the string comparisons use.
        this.currentMode = currentMode.getModeName();
        this.isCurrentFrontCamera = isFrontCamera;

        // register the capture process callback for recorder modes
        Mode.CaptureFlow captureFlow = currentMode.getCaptureFlow();
        // Only Recorder capture flows get the callback; in other modes capture never switches the
        // layout in.
        if (captureFlow instanceof Recorder) {
            captureFlow.addCaptureProcessCallback(zoomPositionController);
        }
    }
}
