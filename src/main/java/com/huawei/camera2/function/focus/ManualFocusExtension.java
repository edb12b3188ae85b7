/*
 * Provides manual focus through a horizontal seek bar and through key focus events, turning seek
 * bar values and key steps into focus distances for the focus service. Seek bar values run
 * inversely to distance, as value = minNumFocusDistance - distance. In Camera2, 0 is infinity and
 * the minimum focus distance is the nearest setting. The bar is built in onCameraOpened once the
 * lens limits are known. Services are fetched in init, and attach registers callbacks that hide
 * the bar on capture, recording stop or menu changes. A preview callback keeps deviceDistance
 * current so that key adjustments start from the lens position actually reported.
 */
package com.huawei.camera2.function.focus;

import util.log.helper.common.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ProFunctionService;
import com.huawei.camera2.api.platform.service.ProMenuExecutor;
import com.huawei.camera2.api.platform.service.ProMenuService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.service.FocusStateCallbackImpl;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.RecordStateCallback;
import com.huawei.camera2.ui.element.SeekBarController;
import com.huawei.camera2.ui.element.WaveHorizontalBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.StringUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * manual focus extension function.
 */
public class ManualFocusExtension extends FunctionBase {
    private static final String TAG = ManualFocusExtension.class.getSimpleName();
    /**
     * Quiet period after the last key focus event before QuickAdjustHandler resyncs focusDistance
     * and ends the quick-adjust burst.
     */
    private static final int DELAY_MILLIS = 100;
    private static final int SET_FOCUS_DISTANCE = 0;
    /**
     * Distance last requested by a key event or seek bar change, always clamped to [0,
     * minNumFocusDistance].
     */
    private float focusDistance = 0;
    /**
     * Last LENS_FOCUS_DISTANCE from a completed preview frame. It seeds each quick-adjust burst.
     */
    private float deviceDistance;
    private FocusService focusService;
    /**
     * Distance change per key event, set in onCameraOpened as twice the bar's per-unit span.
     */
    private float focusStepValue = 0;
    private int focusBarLength = AppUtil.getInteger(R.integer.manual_focus_bar_length);
    private ProFunctionService profunctionService;
    private ProFunctionService.ProFocusMode proFocusMode;
    private boolean isInManualFocus;
    /**
     * Lens minimum focus distance. It is both the seek bar maximum and the upper clamp for every
     * distance, and stays 0 until a supported camera opens.
     */
    private float minNumFocusDistance = 0;
    /**
     * True between a key-down that started a bar action and the matching stop, so
     * setOneActionStart runs once per press and hideSeekBar can close an open action.
     */
    private boolean hasZoomEventStarted;
    /**
     * Last seek bar value applied, so repeated notifications with the same value do not re-send
     * the focus mode and distance.
     */
    private String currentValue = "0.0";
    private ProMenuService proMenuService;
    /**
     * True while key events arrive less than DELAY_MILLIS apart. Only the first event of a burst
     * reads deviceDistance.
     */
    private boolean isInQuickAdjust;
    /**
     * Bound to the main looper, so the resync in handleMessage runs on the main thread.
     */
    private QuickAdjustHandler handler = new ManualFocusExtension.QuickAdjustHandler(Looper.getMainLooper());

    private MenuConfigurationService.MenuConfigurationListener menuConfigurationListener =
            new MenuConfigurationService.MenuConfigurationListener() {
                @Override
                public void onConfigurationChanged(int level, @NonNull String category,
                                                   @NonNull String value) {
                    // Any configuration change in a category other than "focus" leaves manual
                    // focus, and the focus service is told only if manual focus was active.
                    if (!"focus".equals(category)) {
                        if (isInManualFocus) {
                            focusService.exitCurrentFocusMode();
                        }
                        isInManualFocus = false;
                    }
                }

                @Override
                public void onStoredConfigurationChanged(int level, @NonNull String category,
                                                   @NonNull String value) {
                }
            };

    private RecordStateCallback recordStateCallback = new RecordStateCallback() {
        @Override
        public void onPaused() {
        }

        @Override
        public void onStopped() {
            hideSeekBar();
        }

        @Override
        public void onResumed() {
        }

        @Override
        public void onCaptureWhenRecording() {
            hideSeekBar();
        }

        @Override
        public void onHandleInfo(int sourceCode, int info) {
        }
    };

    private ProFunctionService.StateCallback focusModeStateCallback =
            new ProFunctionService.StateCallback() {
                @Override
                public void onFocusModeChanged(ProFunctionService.ProFocusMode proFocusMode) {
                    // A pro focus mode change hides the bar. The stored mode decides in
                    // onFocusEvent whether key steps go straight to the focus service.
                    changeRangeConfigurationVisibility(false);

                    ManualFocusExtension.this.proFocusMode = proFocusMode;
                }
            };

    private FocusService.FocusStateCallback focusStateCallBack =
            new FocusStateCallbackImpl() {
                @Override
                public void onFocusModeChanged(FocusService.FocusMode focusMode) {
                    // Any mode other than MF means the manual distance no longer applies.
                    if (focusMode != FocusService.FocusMode.MF) {
                        isInManualFocus = false;
                    }
                }

                @Override
                public void onStart(Point point, boolean restoreValue) {
                    // A focus start that restores values hides the bar.
                    if (restoreValue) {
                        hideSeekBar();
                    }
                }
            };
    private ProMenuService.MenuChangedCallback menuChangedCallback =
            new ProMenuService.MenuChangedCallback() {
                @Override
                public void onLevelOneClicked(boolean fromSettingOpen) {
                    changeRangeConfigurationVisibility(false);
                }
            };

    private Mode.CaptureFlow.CaptureProcessCallback hideSeekBarWhenCaptureStarted = new
            CameraCaptureProcessCallback() {
                @Override
                public void onCaptureProcessStarted(Mode.UserEventType eventType) {
                    hideSeekBar();
                }
            };

    public ManualFocusExtension(Context context, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
    }

    /**
     * rangeConfiguration stays null until a camera with manual focus support opens, so this is
     * then a no-op.
     */
    private void changeRangeConfigurationVisibility(boolean visible) {
        if (rangeConfiguration == null) {
            return;
        }

        rangeConfiguration.setVisible(visible);
        rangeConfiguration.update();
    }

    @Override
    public void attach(@NonNull Mode newMode) {
        Log.debug(TAG, "" + ManualFocusExtension.class.getSimpleName() + " attach.");
        // Cleared first, so the isDetach test below always passes during attach.
        isDetach = false;
        if (rangeConfiguration != null) {
            rangeConfiguration.refreshValue();
        }
        this.mode = newMode;
        bus.register(this);
        // Read the current mode now, because the callback reports only later changes.
        proFocusMode = profunctionService.getFocusMode();
        profunctionService.addStateCallback(focusModeStateCallback);
        proMenuService.addMenuChangedCallback(menuChangedCallback);
        focusService.addStateCallback(focusStateCallBack);
        if (menuConfigurationService != null && !isDetach) {
            menuConfigurationService.addMenuConfigurationListener(menuConfigurationListener,
                    new String[]{
                            "photo_volume_key_extension",
                            "video_volume_key_extension"});
        }
        newMode.getCaptureFlow().addCaptureProcessCallback(hideSeekBarWhenCaptureStarted);
        // Every completed preview frame that carries a focus distance updates deviceDistance.
        // Frames without one keep the previous value.
        newMode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                           @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                Float deviceDistn = result.get(CaptureResult.LENS_FOCUS_DISTANCE);

                if (deviceDistn != null) {
                    deviceDistance = deviceDistn;
                }
            }
        });
        Mode.CaptureFlow captureFlow = newMode.getCaptureFlow();
        // Only video flows have recording states, so other modes get no record callback.
        if (captureFlow instanceof VideoFlow) {
            VideoFlow videoFlow = (VideoFlow) captureFlow;
            videoFlow.addRecordStateCallback(recordStateCallback);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void detach() {
        // Unregisters what attach registered. Attach must have run, since the services are used
        // without null checks.
        isDetach = true;
        bus.unregister(this);
        profunctionService.removeStateCallback(focusModeStateCallback);
        proMenuService.removeMenuChangedCallback(menuChangedCallback);
        focusService.removeStateCallback(focusStateCallBack);
        menuConfigurationService.removeMenuConfigurationListener(menuConfigurationListener,
                new String[] { "photo_volume_key_extension",
                "video_volume_key_extension" });
        super.detach();
    }

    @Override
    public void init(@NonNull CameraEnvironment platformService) {
        // Services are fetched here, so init must precede attach and detach, which use them.
        super.init(platformService);
        this.focusService = this.platformService.getService(FocusService.class);
        this.profunctionService = this.platformService.getService(ProFunctionService.class);
        this.proMenuService = this.platformService.getService(ProMenuService.class);
    }

    @Override
    protected RangeConfiguration initRangeConfiguration() {
        // Range runs from 0 to minNumFocusDistance in steps of focusStepValue. It reads both
        // fields, so it must be built after onCameraOpened sets them.
        return getBaseRangeConfigurationBuilder().rank(43).name(
                "manualFocusBar").defaultValue(String.valueOf(0))
                .seekBarMinValue(String.valueOf(0)).seekBarMidValue(String.valueOf(0))
                .seekBarMaxValue(String.valueOf(minNumFocusDistance))
                .minusDescription(context.getString(R.string.accessibility_focus_out))
                .plusDescription(context.getString(R.string.accessibility_focus_in))
                .valueDescription(context.getString(R.string.accessibility_focus))
                .valueDescriptionType(2)
                .seekBarMinMaxUiType(1)
                .seekBarStepValue(String.valueOf(focusStepValue))
                .seekBarDiffValue(String.valueOf(1))
                .seekBarProgressDrawable(context.getDrawable(R.drawable.ic_camera_bar_beauty))
                .seekBarMinusDrawable(context.getDrawable(R.drawable.ic_camera_macro_adjust_normal))
                .seekBarPlusDrawable(context.getDrawable(R.drawable.ic_camera_vision_adjust_normal))
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(@Nullable String prevState, boolean userTriggered) {
                        // prevState holds the new value. An unchanged value returns without
                        // touching focus.
                        if (currentValue.equals(prevState)) {
                            currentValue = prevState;
                            return;
                        }
                        LogHelper.logConcat("Focus Distance onChange to:", prevState, TAG);
                        // Example: with a minimum of 10, value "7" gives distance 3. The mode is
                        // set to MF before the distance so the distance applies to manual focus.
                        focusDistance = valueToDistance(prevState);
                        focusService.setFocusMode(FocusService.FocusMode.MF, FocusService.ExitType
                                .TOUCH_OR_VIDEO_END, null);
                        focusService.setFocusDistance(focusDistance);
                        isInManualFocus = true;
                        currentValue = prevState;
                    }
                }).horizontalSeekBar(Location.EFFECT_BAR, RangeConfiguration.Type
                        .HORIZONTAL_SEEK_BAR_ITEM);
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        return CameraUtilHelper.isManualFocusSupported(characteristics);
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        // Returning here leaves rangeConfiguration null, and the bar-related methods then return
        // early.
        if (!isAvailable(characteristics)) {
            Log.debug(TAG, "isAvailable is false, and return");
            return;
        }

        Float minFocusDistance = characteristics.get(CameraCharacteristics
                .LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        minNumFocusDistance = minFocusDistance;
        // Example: with a minimum of 10 and focusBarLength of 100, each key step moves the
        // distance by 0.2.
        focusStepValue = minFocusDistance / focusBarLength * 2;
        rangeConfiguration = initRangeConfiguration();
        // The bar starts hidden. Seek bar changes and key events act on it later.
        rangeConfiguration.setVisible(false);
    }

    /**
     * Example: with a minimum of 10, distance 3 gives value 7. Distance 12 gives -2, which is
     * clamped to 0.
     */
    private float distanceToValue(float distance) {
        float value = minNumFocusDistance - distance;
        return MathUtil.clamp(value, 0, minNumFocusDistance);
    }

    /**
     * Inverse of distanceToValue. Empty or non-numeric text gives 0, which Camera2 treats as
     * infinity.
     */
    private float valueToDistance(String value) {
        if (StringUtil.isEmptyString(value)) {
            return 0;
        }
        try {
            return MathUtil.clamp(minNumFocusDistance - Float.valueOf(value), 0,
                    minNumFocusDistance);
        } catch (NumberFormatException e) {
            LogHelper.logWithException(e, LogHelper.newBuilder(" float parse exception "), TAG);
            return 0;
        }
    }

    private void hideSeekBar() {
        if (rangeConfiguration == null || rangeConfiguration.getView() == null) {
            Log.warn(TAG, "RangeConfiguration or seekBarController is null,just return.");
            return;
        }
        // The UI thread can be reached only through an Activity, so any other context skips
        // hiding.
        if (!(context instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                // Checked again because the field may change between posting and running.
                if (rangeConfiguration == null) {
                    Log.warn(TAG, "RangeConfiguration or seekBarController is null,just return.");
                    return;
                }

                View view = rangeConfiguration.getView();
                if (!(view instanceof SeekBarController)) {
                    return;
                }

                // Closes a key-started bar action before hiding, so the next key press starts a
                // fresh one.
                if (hasZoomEventStarted) {
                    ((SeekBarController) view).setOneActionStop();
                    hasZoomEventStarted = false;
                }

                ((SeekBarController) view).hide();
            }
        });
    }

    @Subscribe(sticky = true)
    public void onFocusEvent(@NonNull CameraKeyEvent.FocusEvent event) {
        // Sticky events can arrive before a supported camera has opened. Without a bar, events are
        // ignored.
        if (rangeConfiguration == null) {
            return;
        }

        // Each event restarts the timer, so the resync fires only DELAY_MILLIS after the last
        // event.
        handler.removeMessages(SET_FOCUS_DISTANCE);
        handler.sendEmptyMessageDelayed(SET_FOCUS_DISTANCE, DELAY_MILLIS);
        // Example: deviceDistance 5.0 and step 0.2 give 4.8 after one focus-up event, and then 4.6
        // from the stored value, not from the lens.
        if (!isInQuickAdjust) {
            focusDistance = deviceDistance;
            isInQuickAdjust = true;
        }
        if (event.isFocusUp()) {
            focusDistance = MathUtil.clamp(focusDistance - focusStepValue, 0, minNumFocusDistance);
        } else {
            focusDistance = MathUtil.clamp(focusDistance + focusStepValue, 0, minNumFocusDistance);
        }

        LogHelper.logWithFloat(LogHelper.newBuilder("distance to:"), focusDistance, TAG);

        // In pro MF mode, with the level-two menu open under the "AF" level-one option, the
        // distance goes straight to the focus service and the bar is left untouched.
        if (proFocusMode == ProFunctionService.ProFocusMode.MF) {
            ProMenuExecutor menuExecutor = proMenuService;
            if (menuExecutor != null && menuExecutor.isLevel2Showing() && "AF".equals(proMenuService.getLevelOneOptionTitle())) {

                focusService.setFocusMode(FocusService.FocusMode.MF, FocusService
                        .ExitType.TOUCH_OR_VIDEO_END, null);
                focusService.setFocusDistance(focusDistance);
                isInManualFocus = true;
                return;
            }
        }
        View view = rangeConfiguration.getView();
        // Only a WaveHorizontalBar can show key-driven progress. Other views keep the computed
        // distance unused.
        if (!(view instanceof WaveHorizontalBar)) {
            return;
        }

        // Key down moves the bar to the value for the new distance. Key up ends the action.
        if (event.isOnKeyDown()) {
            if (!hasZoomEventStarted) {
                hasZoomEventStarted = true;
                ((WaveHorizontalBar) view).setOneActionStart();
            }
            ((WaveHorizontalBar) view).setValueTo(distanceToValue(focusDistance));
        } else {
            ((WaveHorizontalBar) view).setOneActionStop();
            hasZoomEventStarted = false;
        }
    }

    private class QuickAdjustHandler extends Handler {
        QuickAdjustHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_FOCUS_DISTANCE:
                    // Fires after a quiet period. It drops the locally stepped distance for the
                    // lens-reported one, so the next burst starts from the real position.
                    focusDistance = deviceDistance;
                    isInQuickAdjust = false;
                    break;
                default:
                    break;
            }
        }
    }
}
