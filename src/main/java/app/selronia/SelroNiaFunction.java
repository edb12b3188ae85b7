/*
 * Shows a stabilizing hint toast during multi-frame photo captures, and can cancel a shutter press
 * that comes too soon after the last capture. attach wires three hooks: completed preview results
 * refresh hintValue; a rank-60 pre-capture handler runs handlePreCapture, then cancels or
 * completes the promise from waitingForCapture; capture process callbacks stamp or clear
 * lastCaptureTime and show a hint deferred from a click-down press. init supplies tipConfiguration
 * and tipsService, and each hint path checks tipsService before showHint uses it.
 */
package app.selronia;

import app.ui.CaptureResultKeys;

import app.ui.CameraCapabilityKeys;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CaptureIntervalUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;

public class SelroNiaFunction extends FunctionBase {
    private static final String TAG = "SelroNiaExtension";
    /**
     * Static, so one delay is shared by all instances; a hint value outside the switch keeps the
     * delay from the previous call.
     */
    private static int captureDelayTime = 0;
    /**
     * Latest hint from preview results; it picks the delay, whether a hint applies and which
     * capability bit can suppress it.
     */
    private int hintValue = 0;
    private TipsPlatformService tipsService;
    /**
     * Elapsed-realtime stamp of the last completed capture; 0 turns the throttle off.
     */
    private long lastCaptureTime = 0;
    /**
     * True makes the pre-capture handler cancel the promise; false completes it.
     */
    private boolean waitingForCapture = false;
    /**
     * Marks a click-down press in hint type 1 whose hint waits for onCaptureProcessConfirmed.
     */
    private boolean pendingClickCapture = false;

    /**
     * Constructor
     *
     * @param configurations the configuration object
     */
    public SelroNiaFunction(FunctionConfiguration configurations) {
        super(null, configurations);
    }

    /**
     * A null result, a null entry or an unsupported key (caught as IllegalArgumentException)
     * leaves the previous hint value in place.
     */
    static void updateHintValue(SelroNiaFunction selroNiaFunction, TotalCaptureResult result) {
        if (result == null) {
            return;
        }
        try {
            Integer intValue = result.get(CaptureResultKeys.hintUserValue);
            if (null != intValue && selroNiaFunction.hintValue != intValue) {
                selroNiaFunction.hintValue = intValue;
            }
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "Exception ex:CaptureResult.HUAWEI_HINT_USER_VALUE:is not exist");
        }
    }

    /**
     * Picks the delay for the current hint, decides whether the capture must wait, and shows or
     * defers the hint; the caller sees only waitingForCapture.
     */
    static void handlePreCapture(SelroNiaFunction selroNiaFunction, CaptureParameter captureParameter) {
        androidx.constraintlayout.solver.MessageJoin.debugInt(new StringBuilder("processPreCaptureHandler : "),
                selroNiaFunction.hintValue, TAG);
        switch (selroNiaFunction.hintValue) {
            case 1:
                captureDelayTime = CaptureIntervalUtil.getCaptureDelayTime("PhotoSmartHdr");
                break;
            case 2:
            case 7:
            case 9:
            case 11:
                captureDelayTime = CaptureIntervalUtil.getCaptureDelayTime("PhotoMultiCapture");
                break;
            case 4:
            case 6:
                captureDelayTime = CaptureIntervalUtil.getCaptureDelayTime("PhotoRawHdr");
                break;
            case 10:
                captureDelayTime = CaptureIntervalUtil.getCaptureDelayTime("PhotoNightHdr");
                break;
            default:
                // Do nothing.
        }
        // Cleared first so a deferral from an earlier press cannot show a hint for this one.
        selroNiaFunction.pendingClickCapture = false;
        // Value 9 sets a delay above but is not in this set, so it ends here with the capture
        // allowed.
        boolean multiFrameHintValue = selroNiaFunction.hintValue == 2
                || selroNiaFunction.hintValue == 7
                || selroNiaFunction.hintValue == 11
                || selroNiaFunction.hintValue == 4
                || selroNiaFunction.hintValue == 6
                || selroNiaFunction.hintValue == 1
                || selroNiaFunction.hintValue == 10;
        if (!multiFrameHintValue) {
            Log.debug(TAG, "Ignore this case.");
            selroNiaFunction.waitingForCapture = false;
            return;
        }
        // Example: stamp 10000, now 10800, delay 1000 gives 800 < 1000, so the capture is
        // cancelled. At 11200 it passes and the stamp resets to 0, so later presses skip this
        // check until the next capture completes.
        boolean canCapture = true;
        if (CustomConfigurationUtilHelper.isDelayTimeConfigEnabled()
                && (selroNiaFunction.lastCaptureTime != 0) && (!CustomConfigurationUtil.disaleLiteCameraFeature())) {
            long currentTime = SystemClock.elapsedRealtime();
            canCapture = currentTime - selroNiaFunction.lastCaptureTime >= captureDelayTime;
            if (!canCapture) {
                Log.info(TAG, "wait capture process completed...");
                selroNiaFunction.waitingForCapture = true;
            } else {
                selroNiaFunction.lastCaptureTime = 0;
            }
        }

        if (!canCapture) {
            return;
        }
        // Type 1 lets a click-down press proceed and defers its hint to confirmation; type 0 marks
        // a click-down press as waiting, which cancels it.
        if (selroNiaFunction.getHintType() == 1) {
            if (captureParameter != null && captureParameter.isClickDownCapture()) {
                selroNiaFunction.pendingClickCapture = true;
            } else if (selroNiaFunction.tipsService != null && captureParameter != null) {
                selroNiaFunction.showHint();
            }
        } else if (captureParameter != null && captureParameter.isClickDownCapture()) {
            selroNiaFunction.waitingForCapture = true;
            return;
        } else if (selroNiaFunction.tipsService != null && captureParameter != null) {
            selroNiaFunction.showHint();
        }
        selroNiaFunction.waitingForCapture = false;
    }

    @Override
    public final void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Reset so a hint or stamp from an earlier mode does not carry over.
        hintValue = 0;
        lastCaptureTime = 0;
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback(getHintType()) {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                           @NonNull CaptureRequest request,
                                           @NonNull TotalCaptureResult result) {
                // The pre-capture handler therefore acts on the hint from the latest preview
                // frame.
                updateHintValue(SelroNiaFunction.this, result);
            }
        });

        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 60;
            }

            @Override
            public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                handlePreCapture(SelroNiaFunction.this, captureParameter);
                if (waitingForCapture) {
                    promise.cancel();
                } else {
                    promise.done();
                }
            }
        });
        addCaptureCallbacks();
    }

    private void addCaptureCallbacks() {
        mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
            @Override
            public void onCaptureProcessCanceled() {
            }

            @Override
            public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult
                    totalCaptureResult) {
                // Starts the delay window checked in handlePreCapture.
                lastCaptureTime = SystemClock.elapsedRealtime();
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure captureFailure) {
                // A failed capture clears the stamp, so the next press is not throttled.
                lastCaptureTime = 0;
            }

            @Override
            public void onCaptureProcessConfirmed() {
                // Clearing the flag before showing makes each deferred hint show at most once.
                if (tipsService != null && pendingClickCapture) {
                    pendingClickCapture = false;
                    showHint();
                }
            }

            @Override
            public void onCaptureProcessPrepare() {
            }

            @Override
            public void onCaptureProcessPrepareFailed() {
            }

            @Override
            public void onCapturePostProcessCanceled() {
            }

            @Override
            public void onCapturePostProcessCompleted() {
            }
        });
    }

    /**
     * 0 here; a subclass overrides it to change how click-down presses are handled.
     */
    protected int getHintType() {
        return 0;
    }

    /**
     * Hint 7 shows the tip with the shorter duration 1500; other values show it for 3000 unless
     * the back camera's capability mask says the scene needs no hint.
     */
    private void showHint() {
        if (hintValue == 7) {
            tipsService.show(tipConfiguration, context.getResources().getString(2131887989),
                    1500);
            return;
        }
        boolean shouldShowHand = true;
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        Object scenesValue = characteristics.get(CameraCapabilityKeys.hwUnneedHintStabilizingScenes);
        int scenes = 0;
        // An absent or non-Integer capability leaves the hint shown.
        if (null != scenesValue && scenesValue instanceof Integer) {
            scenes = (Integer) scenesValue;
            IntLog.debugInt("unneed hint stabilizing scences is ", scenes, TAG);
            // Each hint maps to one mask bit, and a set bit suppresses the hint. Example: mask
            // 0x22 with hint 6 gives 0x20, so no hint; with hint 4 it gives 0, so the hint shows.
            // Unlisted hints always show.
            switch (hintValue) {
                case 1:
                    scenes = scenes & 1;
                    break;
                case 2:
                case 11:
                    scenes = scenes & 2;
                    break;
                case 4:
                    scenes = scenes & 8;
                    break;
                case 6:
                    scenes = scenes & 0x20;
                    break;
                case 10:
                    scenes = scenes & 0x40;
                    break;
                default:
                    scenes = 0;
                    break;
            }
            if (scenes != 0) {
                shouldShowHand = false;
            }
        }
        if (shouldShowHand) {
            tipsService.show(tipConfiguration, context.getResources().getString(2131887989), 3000);
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
    }

    @Override
    public final void detach() {
        Log.info(TAG, "detached ");
        super.detach();
    }

    @Override
    public final void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // Must run before any capture hook reaches showHint; with no platformService, tipsService
        // stays null and no hint is ever shown.
        tipConfiguration = initTipConfiguration();
        if (platformService != null) {
            tipsService = platformService.getService(TipsPlatformService.class);
        }
    }

    @Override
    protected final TipConfiguration initTipConfiguration() {
        // Built as a toast with show type tip_show_always.
        return getBaseTipConfigurationBuilder().tipShowType("tip_show_always").tipToast();
    }

}
