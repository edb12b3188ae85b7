/*
 * Lets the user set the lens focus distance by hand, either by moving a horizontal seek bar or
 * through focus key events, and sends each new distance to the focus service in MF mode.
 * onCameraOpened reads the lens minimum focus distance and builds the range configuration from it,
 * so the bar spans 0 to that value and shows each distance mirrored as maximum minus distance.
 * attach registers callbacks with the focus, pro, menu and configuration services, the event bus
 * and the capture and preview flows, and detach removes the service and bus ones. A preview
 * capture callback records the distance the lens reports, which key events start stepping from,
 * and a main-thread handler returns to that value 100 ms after the last key event.
 */
package app.focus;

import android.app.Activity;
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

import app.belmetra.CameraLogHelper;

import com.huawei.camera.R;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ProFunctionService;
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
 * manual focus plugin
 *
 */
public final class ManualFocusFunction extends FunctionBase {
    private static final String TAG = "i";

    private static final float ZERO_FLOAT = 0.0f;

    /**
     * Set in init; receives MF mode and the distance from both the seek bar listener and
     * onFocusEvent.
     */
    private FocusService focusService;

    /**
     * Distance last sent or being stepped by key events; every write from the bar or keys passes a
     * clamp to 0..maxFocusDistance.
     */
    private float currentDistance = 0f;

    /**
     * Set in onCameraOpened to twice maxFocusDistance / stepCount, so a maximum of 10 with 20
     * steps gives 1.0 per key event; it stays 0 until then.
     */
    private float distanceStep = ZERO_FLOAT;

    private ProFunctionService proFunctionService;

    // Whether a one action of the focus keys is in progress on the seek bar
    private boolean oneActionStarted;

    /**
     * Read from resources when the object is built; used only to derive distanceStep.
     */
    private int stepCount = AppUtil.getInteger(R.integer.one_action_seek_bar_step_count);

    // The AF/MF mode of the current manual focus
    private ProFunctionService.ProFocusMode proFocusMode;

    /**
     * Upper bound of the seek bar and of every clamp; stays 0 when the camera lacks manual focus,
     * so every clamp then yields 0.
     */
    private float maxFocusDistance = ZERO_FLOAT;

    // Whether manual focus has been set by this function
    private boolean manualFocusActive;

    // The last value changed
    private String lastValue = "0.0";

    private ProMenuService proMenuService;

    /**
     * Last LENS_FOCUS_DISTANCE reported by a preview result; written by the preview callback, read
     * by onFocusEvent and the handler.
     */
    private float lensFocusDistance;

    /**
     * True from the first key event of a burst until the handler fires, so currentDistance is
     * seeded from the lens only once per burst.
     */
    private boolean distanceCaptured;

    /**
     * Bound to the main looper, so its reset runs on the UI thread.
     */
    private FocusDistanceHandler distanceHandler = new FocusDistanceHandler(Looper.getMainLooper());

    /**
     * Registered in attach for the photo and video volume key extension keys only.
     */
    private MenuConfigurationService.MenuConfigurationListener menuConfigurationListener
            = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int regionId, @NonNull String key, @NonNull String value) {
            // Quit manual mode, when turn off volume key focus
            if (!"focus".equals(key)) {
                // The focus mode is exited only if this function itself put the camera into MF;
                // the flag is cleared either way.
                if (manualFocusActive) {
                    focusService.exitCurrentFocusMode();
                }
                manualFocusActive = false;
            }
        }

        @Override
        public void onStoredConfigurationChanged(int regionId, @NonNull String key, @NonNull String value) {
        }
    };

    private RecordStateCallback recordStateCallback = new RecordStateCallback() {
        @Override
        public void onPaused() {
        }

        @Override
        public void onStopped() {
            // Stopping a recording hides the bar.
            hideSeekBar();
        }

        @Override
        public void onResumed() {
        }

        @Override
        public void onHandleInfo(int what, int stat) {
        }

        @Override
        public void onCaptureWhenRecording() {
            // Taking a capture while recording also hides the bar.
            hideSeekBar();
        }
    };

    private ProFunctionService.StateCallback proFocusModeCallback = new ProFunctionService.StateCallback() {
        @Override
        public void onFocusModeChanged(ProFunctionService.ProFocusMode focusMode) {
            // The bar is hidden before the new mode is stored; the stored mode gates the
            // direct-set branch of onFocusEvent.
            hideRangeConfiguration();
            proFocusMode = focusMode;
        }
    };

    /**
     * focus state callback
     */
    private FocusService.FocusStateCallback focusStateCallback = new FocusStateCallbackImpl() {
        @Override
        public void onStart(Point point, boolean autoTrack) {
            if (autoTrack) {
                // Only auto-track focus starts hide the bar; plain touch focus leaves it.
                hideSeekBar();
            }
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode focusMode) {
            // The manual focus changes to other focus mode
            if (focusMode != FocusService.FocusMode.MF) {
                // Leaving MF clears the flag so the configuration listener does not exit a mode
                // this function no longer holds.
                manualFocusActive = false;
            }
        }
    };

    private ProMenuService.MenuChangedCallback menuChangedCallback = new ProMenuService.MenuChangedCallback() {
        @Override
        public void onLevelOneClicked(boolean isPhotoMode) {
            // Any level-one menu click hides the bar.
            hideRangeConfiguration();
        }
    };

    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            // Starting any capture hides the bar.
            hideSeekBar();
        }
    };

    public ManualFocusFunction(FunctionConfiguration configuration) {
        super(null, configuration);
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // attach and detach dereference these three services without null checks, so init must run
        // before attach.
        focusService = platformService.getService(FocusService.class);
        proFunctionService = platformService.getService(ProFunctionService.class);
        proMenuService = platformService.getService(ProMenuService.class);
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        return CameraUtilHelper.isManualFocusSupported(characteristics);
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        super.onCameraOpened(silentCameraCharacteristics);
        // Without manual focus support the bar is not built here and maxFocusDistance and
        // distanceStep keep their zero values.
        if (!CameraUtilHelper.isManualFocusSupported(silentCameraCharacteristics)) {
            Log.debug(TAG, "isAvailable is false, and return");
            return;
        }
        // In Camera2 this value is in diopters and is the largest distance the lens accepts, so it
        // serves as the range maximum.
        float minFocusDistance
                = silentCameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        maxFocusDistance = minFocusDistance;
        // Example: a minimum focus distance of 10.0 and a stepCount of 20 give (10 / 20) * 2 =
        // 1.0.
        distanceStep = (minFocusDistance / stepCount) * 2.0f;

        // create rangeConfiguration with manual focus
        rangeConfiguration = initRangeConfiguration();
        // The builder reads maxFocusDistance and distanceStep, so it must run after they are set;
        // the bar starts hidden.
        rangeConfiguration.setVisible(false);
    }

    @Override
    protected RangeConfiguration initRangeConfiguration() {
        // Builds a bar from 0 to maxFocusDistance moving by distanceStep; the listener below turns
        // each new position into a focus distance.
        return getBaseRangeConfigurationBuilder().rank(43).name("manualFocusBar").defaultValue(String.valueOf(0))
                .seekBarMinValue(String.valueOf(0)).seekBarMidValue(String.valueOf(0))
                .seekBarMaxValue(String.valueOf(maxFocusDistance))
                .minusDescription(context.getString(R.string.accessibility_manual_focus_reduce))
                .plusDescription(context.getString(R.string.accessibility_manual_focus_increase))
                .valueDescription(context.getString(R.string.accessibility_manual_focus_state))
                .valueDescriptionType(2).seekBarMinMaxUiType(1).seekBarStepValue(String.valueOf(distanceStep))
                .seekBarDiffValue(String.valueOf(1)).seekBarProgressDrawable(
                context.getDrawable(R.drawable.bg_adjustbar_seekbar_progress)).seekBarMinusDrawable(context
                .getDrawable(R.drawable.img_adjustbar_seekbar_minus)).seekBarPlusDrawable(
                context.getDrawable(R.drawable.img_adjustbar_seekbar_plus)).optionChangeListener(
                        new MenuConfiguration.ValueChangedListener() {
                            @Override
                            public void onValueChanged(@Nullable String newValue, boolean fromUser) {
                                // A value equal to the previous one sends nothing to the focus
                                // service.
                                if (!lastValue.equals(newValue)) {
                                    ValueUtil.debugLog("Focus Distance onChange to:", newValue, TAG);
                                    // The bar value is mirrored, so with a maximum of 10 a bar
                                    // value of 3 gives distance 7.
                                    currentDistance = parseFocusValue(newValue);
                                    // Set manual focus mode to camera service
                                    focusService.setFocusMode(FocusService.FocusMode.MF,
                                        FocusService.ExitType.TOUCH_OR_VIDEO_END, null);
                                    focusService.setFocusDistance(currentDistance);
                                    // Marks MF as set here, which lets the configuration listener
                                    // exit it later.
                                    manualFocusActive = true;
                                }
                                // Stored even when unchanged, so the next comparison is against
                                // the latest value.
                                lastValue = newValue;
                            }
                        }).horizontalSeekBar(Location.EFFECT_BAR, RangeConfiguration.Type.HORIZONTAL_SEEK_BAR_ITEM);
    }

    /**
     * Converts a seek bar value to a focus distance.
     *
     * @param value manual focus value
     * @return float, parsing manual focus value
     */
    private float parseFocusValue(String value) {
        // Empty or unparsable input yields 0; parsed input is mirrored and clamped, so with a
        // maximum of 10 a value of 12 gives -2, clamped to 0.
        float finalValue = ZERO_FLOAT;
        if (!StringUtil.isEmptyString(value)) {
            try {
                finalValue = MathUtil.clamp(maxFocusDistance - Float.valueOf(value), ZERO_FLOAT, maxFocusDistance);
            } catch (NumberFormatException exception) {
                CameraLogHelper.logException(exception, new StringBuilder(" float parse exception "), TAG);
            }
        }
        return finalValue;
    }

    /**
     * Sticky, so on registration in attach the last posted focus event is delivered at once.
     */
    @Subscribe(sticky = true)
    public void onFocusEvent(@NonNull CameraKeyEvent.FocusEvent event) {
        if (rangeConfiguration == null) {
            return;
        }
        // Each event restarts the 100 ms timer, so the handler fires only once events stop for
        // that long.
        distanceHandler.removeMessages(0);
        distanceHandler.sendEmptyMessageDelayed(0, 100L);
        // The first event of a burst starts from the distance the lens last reported rather than
        // from the last bar value.
        if (!distanceCaptured) {
            currentDistance = lensFocusDistance;
            distanceCaptured = true;
        }
        float target;
        // Focus up lowers the distance: from 5.0 with a step of 0.5 the target is 4.5, then
        // clamped to 0..maxFocusDistance.
        if (event.isFocusUp()) {
            target = currentDistance - distanceStep;
        } else {
            target = currentDistance + distanceStep;
        }
        currentDistance = MathUtil.clamp(target, ZERO_FLOAT, maxFocusDistance);
        androidx.constraintlayout.solver.BuilderLog.debugFloat(new StringBuilder("distance to:"), currentDistance, TAG);
        // change the focus distance
        if (proFocusMode == ProFunctionService.ProFocusMode.MF && proMenuService != null
                && proMenuService.isLevel2Showing() && "AF".equals(proMenuService.getLevelOneOptionTitle())) {
            // In pro MF with the level-two menu open under the AF title the distance is applied
            // directly and the bar is not moved.
            focusService.setFocusMode(FocusService.FocusMode.MF,
                    FocusService.ExitType.TOUCH_OR_VIDEO_END, null);
            focusService.setFocusDistance(currentDistance);
            manualFocusActive = true;
            return;
        }
        // The bar is updated only when its view is a WaveHorizontalBar; otherwise the new distance
        // stays local until the next event.
        View view = rangeConfiguration.getView();
        if (!(view instanceof WaveHorizontalBar)) {
            return;
        }
        // Key down opens a one-action once per press and moves the bar to the mirrored distance;
        // key up closes it.
        if (event.isOnKeyDown()) {
            if (!oneActionStarted) {
                oneActionStarted = true;
                ((WaveHorizontalBar) view).setOneActionStart();
            }
            ((WaveHorizontalBar) view).setValueTo(
                    MathUtil.clamp(maxFocusDistance - currentDistance, ZERO_FLOAT, maxFocusDistance));
        } else {
            ((WaveHorizontalBar) view).setOneActionStop();
            oneActionStarted = false;
        }
    }

    @Override
    public void attach(@NonNull Mode mode) {
        Log.debug(TAG, getClass().getSimpleName() + " attach.");
        // Cleared first, since the configuration listener below is added only while not detached.
        isDetach = false;

        if (rangeConfiguration != null) {
            // Refreshed before callbacks are registered so the bar shows its current value.
            rangeConfiguration.refreshValue();
        }
        this.mode = mode;
        bus.register(this);
        // Read now so the gate in onFocusEvent holds before any mode-change callback arrives.
        proFocusMode = proFunctionService.getFocusMode();
        proFunctionService.addStateCallback(proFocusModeCallback);
        proMenuService.addMenuChangedCallback(menuChangedCallback);
        focusService.addStateCallback(focusStateCallback);

        // Inherited service that may be null; the listener is then skipped.
        if (menuConfigurationService != null && !isDetach) {
            menuConfigurationService.addMenuConfigurationListener(menuConfigurationListener,
                    new String[] {"photo_volume_key_extension", "video_volume_key_extension"});
        }
        mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        // A new preview callback is added on each attach; it only records the lens distance.
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                    @NonNull TotalCaptureResult result) {
                // Results may lack the key, in which case the previous lens distance is kept.
                Float focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
                if (focusDistance != null) {
                    lensFocusDistance = focusDistance;
                }
            }
        });
        // Record callbacks exist only on a video capture flow.
        if (mode.getCaptureFlow() instanceof VideoFlow) {
            ((VideoFlow) mode.getCaptureFlow()).addRecordStateCallback(recordStateCallback);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void detach() {
        // Set before unregistering so a later check sees the function as detached.
        isDetach = true;
        bus.unregister(this);
        proFunctionService.removeStateCallback(proFocusModeCallback);
        proMenuService.removeMenuChangedCallback(menuChangedCallback);
        focusService.removeStateCallback(focusStateCallback);
        menuConfigurationService.removeMenuConfigurationListener(menuConfigurationListener,
                new String[] {"photo_volume_key_extension", "video_volume_key_extension"});

        super.detach();
    }

    /**
     * May be called from camera callbacks, so the hide is posted to the UI thread.
     */
    private void hideSeekBar() {
        if (rangeConfiguration == null || rangeConfiguration.getView() == null) {
            Log.warn(TAG, "RangeConfiguration or seekBarController is null,just return.");
            return;
        }
        // Without an Activity context nothing is posted and the bar stays as is.
        if (!(context instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                // Checked again because the configuration can change before the posted task runs.
                if (rangeConfiguration == null) {
                    Log.warn(TAG, "RangeConfiguration or seekBarController is null,just return.");
                    return;
                }

                View view = rangeConfiguration.getView();
                if (!(view instanceof SeekBarController)) {
                    return;
                }
                // Closes a one-action left open by a key press so the next key down starts a new
                // one.
                if (oneActionStarted) {
                    ((SeekBarController) view).setOneActionStop();
                    oneActionStarted = false;
                }
                ((SeekBarController) view).hide();
            }
        });
    }

    /**
     * hide range configuration
     */
    private void hideRangeConfiguration() {
        // Sets the bar invisible and pushes the change with update.
        if (rangeConfiguration != null) {
            rangeConfiguration.setVisible(false);
            rangeConfiguration.update();
        }
    }

    /**
     * Resets the current distance to the lens focus distance once focus key events stop arriving.
     */
    private final class FocusDistanceHandler extends Handler {
        FocusDistanceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Only message 0, posted by onFocusEvent, is handled.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Returns to the lens's reported distance and clears the flag so the next key
                // burst reseeds from the lens.
                currentDistance = lensFocusDistance;
                distanceCaptured = false;
            }
        }
    }
}
