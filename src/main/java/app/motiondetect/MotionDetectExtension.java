/*
 * Shows a grid of motion cells over the camera preview, driven by a motion-detection result
 * carried in each completed preview capture. The capture callback drops frames while a full-screen
 * page is shown, while focus is not continuous, or when the result is malformed.
 * processCaptureResult then updates the moving flag that MotionDetectService reports, suppresses
 * the grid when a confident face is present, unpacks six 32-bit words into a 192-cell bitmap and
 * posts it to the overlay. Drawing, fading and hiding all run as posts on the overlay view. init
 * must run before attach, because it fetches the focus and UI services that attach uses; attach
 * registers the callbacks and enables AF tracking, and detach unregisters them and hides the
 * overlay.
 */
package app.motiondetect;

import android.graphics.Point;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;

import androidx.annotation.NonNull;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.MotionDetectService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;

import java.nio.ByteOrder;

/**
 * motion detect
 */
public final class MotionDetectExtension extends FunctionBase {
    /**
     * Compared with each new result to spot the moving-to-still transition that starts the fade,
     * and read by MotionDetectImpl.isMoving.
     */
    private boolean motionDetected = false; // track detection result last time
    /**
     * Wall-clock start of the current fade; hideAnimationTask measures elapsed time from it.
     */
    private long lastChangeTime = 0;
    /**
     * Created in prepareFunctionUi and kept across attaches; package-visible so FrameUpdateTask
     * can reach it.
     */
    MotionOverlayView motionOverlay;
    private MotionDetectImpl motionDetectService = new MotionDetectImpl();
    private FullScreenPageService fullScreenPageService;
    private FocusService focusService;
    /**
     * Set by fullScreenCallback; while true, every capture result just hides the overlay.
     */
    private boolean fullScreenShown = false;
    /**
     * True when the focus mode is AF_C or Auto, and motion results are ignored otherwise. Seeded
     * in attach, then updated by focusStateCallback.
     */
    private boolean afContinuous = true;

    /**
     * Set in init and read by FrameUpdateTask to choose the grid rotation.
     */
    UiServiceInterface uiService = null;

    /**
     * Construction method.
     *
     * @param config  the function configuration
     */
    public MotionDetectExtension(FunctionConfiguration config) {
        super(null, config);
        Log.debug("a", "MotionDetectExtension");
    }

    /**
     * Fades the overlay out linearly over 500 ms by reposting itself every 50 ms, then hides it
     * and clears the grid. For example, 200 ms after lastChangeTime the alpha is (500 - 200) / 500
     * = 0.6. It is removed from the view's queue when new motion arrives or on detach.
     */
    private Runnable hideAnimationTask = new Runnable() {
        @Override
        public void run() {
            long elapseTime = System.currentTimeMillis() - lastChangeTime;
            // A negative elapsed time means the clock went backwards; the start time is reset to
            // now.
            if (elapseTime < 0) {
                lastChangeTime = System.currentTimeMillis();
            } else if (elapseTime < 500) {
                motionOverlay.setAlpha((500 - elapseTime) / 500.0f);
                motionOverlay.postDelayed(this, 50); // 50ms per frame, hide in 500ms
            } else {
                motionOverlay.hide(true);
                motionOverlay.setMotionGrid(0, 0, null);
            }
        }
    };

    private FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public boolean onFocused(boolean success, boolean locked) {
            return false;
        }

        /**
         * AF焦点模式发生变化时调用
         *
         * @param focusMode focus mode
         */
        @Override
        public void onFocusModeChanged(final FocusService.FocusMode focusMode) {
            // Only these two modes count as continuous; any other mode, null included, makes the
            // capture callback skip motion results.
            boolean isFocusContinuous = FocusService.FocusMode.AF_C.equals(focusMode)
                    || FocusService.FocusMode.Auto.equals(focusMode);
            afContinuous = isFocusContinuous;
        }

        @Override
        public void onManualFocusDistanceChanged(float currentPosition) {
        }

        @Override
        public void onStart(Point point, boolean isMeteringSeparate) {
        }

        @Override
        public void onUnLocked() {

        }

        @Override
        public void onEnterMeteringSeparate(boolean separate) {

        }
    };

    private FullScreenPageService.FullScreenPageCallBack fullScreenCallback = new FullScreenPageService.FullScreenPageCallBack() {

        @Override
        public void onShow(FullScreenView view) {
            // Hides at once instead of waiting for the next capture result, which would also hide
            // it.
            fullScreenShown = true;
            hideMotionOverlay();
        }

        @Override
        public void onHide() {
            fullScreenShown = false;
        }
    };

    private MenuConfigurationService.MenuConfigurationListener menuListener = new MenuConfigurationService.MenuConfigurationListener() {

        @Override
        public void onStoredConfigurationChanged(int flag, @NonNull String configKey, @NonNull String value) {
        }

        @Override
        public void onConfigurationChanged(int flag, @NonNull String configKey, @NonNull String value) {
            // AF tracking is turned off (0) only when the video resolution key changes to
            // 3840x2160_60. A change of any other listened key, or to any other video resolution,
            // turns it back on (1).
            boolean resolutionChanged = "video_resolution_extension".equals(configKey);
            byte enable = (resolutionChanged && "3840x2160_60".equals(value)) ? (byte) 0 : (byte) 1;
            setAfTracking(enable);
        }
    };

    /**
     * Bound as the MotionDetectService executor in init, so other code can ask whether the last
     * result reported motion.
     */
    final class MotionDetectImpl implements MotionDetectService {

        @Override
        public boolean isMoving() {
            return motionDetected;
        }
    }

    private HwCaptureCallback captureCallback = new HwCaptureCallback(0) {

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                               @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            // Motion is ignored while a full-screen page is shown or focus is not continuous; a
            // visible overlay is hidden instead.
            if (fullScreenShown || !afContinuous) {
                if (motionOverlay.needShow()) {
                    hideMotionOverlay();
                }
                return;
            }
            // Layout as processCaptureResult reads it: [0] cells per row, [1] row count, [2]
            // moving flag (1 means moving), [3..8] six 32-bit words of per-cell bits.
            int[] output = result.get(CaptureResultKeys.motionDetectResult);

            // A missing or wrongly sized result also hides the overlay, so an old grid does not
            // stay on screen.
            if (output == null || output.length != 9) {
                if (motionOverlay.needShow()) {
                    hideMotionOverlay();
                }
                return;
            }
            processCaptureResult(result, output);
        }
    };

    /**
     * Called from the capture callback; every view change it makes is posted to the overlay.
     */
    void processCaptureResult(TotalCaptureResult result, int[] output) {
        boolean isMoving = output[2] == 1;
        // On a moving-to-still transition with the overlay shown, the fade starts after 50 ms. A
        // still result that is not a transition only records the flag and leaves any running fade
        // alone.
        if (!isMoving) {
            if (motionDetected != isMoving && motionOverlay.needShow()) {
                lastChangeTime = System.currentTimeMillis();
                motionOverlay.postDelayed(hideAnimationTask, 50); // update 50ms per frame
            }
            motionDetected = isMoving;
            return;
        }
        motionDetected = isMoving;

        boolean isFaceDetected = false;
        // A face scoring above 50 suppresses the grid even though motion is reported, and
        // motionDetected stays true.
        Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        if (faces != null) {
            for (Face face : faces) {
                if (face.getScore() > 50) {
                    isFaceDetected = true;
                }
            }
        }
        if (isFaceDetected) {
            if (motionOverlay.needShow()) {
                hideMotionOverlay();
            }
            return;
        }
        int rate = output[0];
        int range = output[1];
        // Six 32-bit words give 192 cells, one byte per cell holding 0 or 1.
        byte[] mdResult = new byte[192]; // 6 * 32 bits value result
        boolean allZero = true;
        for (int i = 3; i < 9; i++) {
            int md = output[i]; // 32 bits per byte array
            byte[] mdBits = new byte[32];
            // On little-endian hosts cell k takes bit k, least significant first; on big-endian
            // hosts cell k takes bit 31 - k. For md = 1, cell 0 is set on little-endian and cell
            // 31 on big-endian.
            for (int j = 0; j < 32; j++) {
                // bits: partition according to the endian of the system
                if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                    mdBits[31 - j] = (byte) ((md >> (31 - j)) & 1);
                } else {
                    mdBits[j] = (byte) ((md >> (31 - j)) & 1);
                }
            }
            // Word i - 3 fills cells (i - 3) * 32 to (i - 3) * 32 + 31, so output[3] covers cells
            // 0 to 31.
            System.arraycopy(mdBits, 0, mdResult, (i - 3) * 32, 32);
            if (output[i] != 0) {
                allZero = false;
            }
        }
        // A moving result with no cell set is treated like no motion: the overlay is hidden at
        // once, without the fade.
        if (allZero) {
            if (motionOverlay.needShow()) {
                hideMotionOverlay();
            }
            return;
        }
        // A pending fade is cancelled first so it cannot lower the alpha or hide the grid after
        // the new frame is shown.
        final Runnable runnable = hideAnimationTask;
        if (runnable != null) {
            motionOverlay.removeCallbacks(runnable);
        }
        motionOverlay.post(new FrameUpdateTask(MotionDetectExtension.this, rate, range, mdResult));
    }

    /**
     * Called on the overlay's thread by FrameUpdateTask, where rate is the row length and range
     * the row count of mdResult. The reordered copy and its possibly swapped dimensions go to the
     * overlay.
     */
    void drawMotionFrame(UiType uiType, int rate, int range, byte[] mdResult) {
        byte[] experienceData = new byte[rate * range];
        int index = 0;
        // rotate the grid by 180 degrees on TAH_FULL, otherwise by 90 degrees clockwise
        if (uiType == UiType.TAH_FULL) {
            // Reading from the last cell backwards reverses the whole array, so rows [a b c] [d e
            // f] become [f e d] [c b a] with the same dimensions.
            for (int y = range; y > 0; y--) {
                for (int x = rate; x > 0; x--) {
                    experienceData[index++] = mdResult[(y - 1) * rate + x - 1];
                }
            }
        } else {
            // Each source column, read bottom to top, becomes an output row. Rows [a b c] [d e f]
            // (rate 3, range 2) give [d a] [e b] [f c], hence the swap to 2 cells per row and 3
            // rows below.
            for (int x = 0; x < rate; x++) {
                for (int y = range; y > 0; y--) {
                    experienceData[index++] = mdResult[(y - 1) * rate + x];
                }
            }
            int temp = rate;
            rate = range;
            range = temp;
        }
        motionOverlay.setMotionGrid(rate, range, experienceData);

    }

    /**
     * Does nothing until prepareFunctionUi has created the overlay. Otherwise it posts the hide
     * and grid clear to the overlay's thread, so it can be called from capture callbacks.
     */
    private void hideMotionOverlay() {
        if (motionOverlay == null) {
            return;
        }
        motionOverlay.post(new Runnable() {
            @Override
            public void run() {
                motionOverlay.hide(true);
                motionOverlay.setMotionGrid(0, 0, null);
            }
        });
    }

    /**
     * Writes the same value to both the preview and capture flows, then calls capture on the
     * preview flow.
     */
    private void setAfTracking(byte enable) {
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.afTrackingEnable, enable);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.afTrackingEnable, enable);
        mode.getPreviewFlow().capture(null);
        Log.debug("a", "set af tracking enable: " + enable);
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // Must run before attach: focusService and uiService fetched here are dereferenced there
        // without null checks.
        platformService.bindExecutor(MotionDetectService.class, motionDetectService);
        fullScreenPageService = platformService.getService(FullScreenPageService.class);
        focusService = platformService.getService(FocusService.class);
        uiService = environment.get(UiServiceInterface.class);
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // A missing capability key reads as unsupported, and only the value 1 enables the
        // function.
        Byte support = characteristics.get(CameraCapabilityKeys.fourDTrackingSupported);
        if (support == null) {
            return false;
        }
        return support == 1;
    }

    @Override
    public void attach(@NonNull Mode mode) {
        Log.debug("a", "motion detection attach");
        // Cleared before addResolutionMenuListener runs below, because that method skips
        // registration while the flag is set.
        isDetach = false;
        super.attach(mode);

        fullScreenShown = false;
        // Seeds afContinuous from the current mode, since focusStateCallback updates it only when
        // the mode changes.
        FocusService.FocusMode focusMode = focusService.getFocusMode();
        if (FocusService.FocusMode.AF_C.equals(focusMode) || FocusService.FocusMode.Auto.equals(focusMode)) {
            afContinuous = true;
        } else {
            afContinuous = false;
        }
        focusService.addStateCallback(focusStateCallback);
        addResolutionMenuListener();
        // AF tracking starts enabled on every attach; menuListener may switch it off later.
        setAfTracking((byte) 1);
        uiService.addViewIn(motionOverlay, Location.PREVIEW_AREA);
        // The overlay is added to the preview area before capture results can start reaching it.
        mode.getPreviewFlow().addCaptureCallback(captureCallback);
        if (fullScreenPageService != null) {
            fullScreenPageService.addFullScreenPageCallBack(fullScreenCallback);
        }
    }

    private void addResolutionMenuListener() {
        if (menuConfigurationService == null || isDetach) {
            return;
        }
        MenuConfigurationService configService = menuConfigurationService;
        // Registration happens only when the configuration service also implements the listener
        // interface. It is first told that motion_detection_extension is on with flag 2, and then
        // menuListener is registered for the four listed keys.
        if (configService instanceof MenuConfigurationService.MenuConfigurationListener) {
            ((MenuConfigurationService.MenuConfigurationListener)configService).onConfigurationChanged(
                    2, "motion_detection_extension", "on");
            menuConfigurationService.addMenuConfigurationListener(menuListener,
                    new String[]{"video_resolution_extension", "photo_resolution_extension",
                            "mivovia_resolution_extension", "beauty_extension_video"});
        }
    }

    @Override
    public void detach() {
        // Set first, so any later addResolutionMenuListener call is skipped until the next attach.
        isDetach = true;
        if (mode != null) {
            // Removes the capture callback before the fade is cancelled and the overlay hidden, so
            // no further results reach processCaptureResult through it.
            mode.getPreviewFlow().removeCaptureCallback(captureCallback);
        }
        super.detach();
        if (hideAnimationTask != null && motionOverlay != null) {
            motionOverlay.removeCallbacks(hideAnimationTask);
        }
        if (focusStateCallback != null && focusService != null) {
            focusService.removeStateCallback(focusStateCallback);
        }
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(menuListener,
                    new String[]{"video_resolution_extension", "photo_resolution_extension",
                            "mivovia_resolution_extension", "beauty_extension_video"});
        }
        // The hide is posted, so it may run after removeViewIn below.
        hideMotionOverlay();
        if (fullScreenPageService != null) {
            fullScreenPageService.removeFullScreenPageCallBack(fullScreenCallback);
        }
        uiService.removeViewIn(motionOverlay, Location.PREVIEW_AREA);
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        // Created once and reused across attach and detach cycles.
        if (motionOverlay == null) {
            motionOverlay = new MotionOverlayView(context);
        }
    }

}
