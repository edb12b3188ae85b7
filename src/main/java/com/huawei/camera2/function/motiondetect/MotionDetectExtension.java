/*
 * Shows a fading grid of boxes over the preview wherever the camera reports motion, and tells
 * other functions whether the scene is moving. init looks up the focus, full-screen page and UI
 * services and binds the moving flag as the motion-detect service; attach then turns on AF
 * tracking, adds the indicator view and registers focus, menu, full-screen and preview-result
 * callbacks, which detach removes again. Each completed preview result runs through
 * hwCaptureCallback, which decodes a nine-int motion buffer into a bit grid, rotates it for the UI
 * type and hands it to the view on its own thread. The moving flag, the continuous-focus flag and
 * the full-screen flag are shared between these callbacks.
 */
package com.huawei.camera2.function.motiondetect;

import outlined.support.logging.util.LogHelper;

import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.FocusService.FocusMode;
import com.huawei.camera2.api.platform.service.FocusService.FocusStateCallback;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService.MenuConfigurationListener;
import com.huawei.camera2.api.platform.service.MotionDetectService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.nio.ByteOrder;

public class MotionDetectExtension extends FunctionBase {

    private static final String TAG = MotionDetectExtension.class.getSimpleName();

    /**
     * Layout of the nine-int motion buffer: ints 0 and 1 give the grid width and height, int 2 is
     * the moving flag, and ints 3 to 8 are six 32-bit words of cell bits, so 6 × 32 = 192 cells
     * fit in the bit array.
     */
    private static final int MOTION_DETECT_INDEX = 2;
    private static final int INT_BIT_LENGTH = 32;
    private static final int MD_MATRIX_LENGTH = 9;
    private static final int MD_MATRIX_TOTAL_LENGTH = 192;
    private static final int MATRIX_BEGIN = 3;

    private static final int VALUE_MOVING = 1;

    /**
     * The fade runs for 500 ms and redraws every 50 ms, so about ten alpha steps.
     */
    private static final int MOTION_VIEW_ANINMATION_DURATION = 500;
    private static final int MOTION_VIEW_ANINMATION_INTERVAL = 50;

    private static final float ALPHA_ONE = 1f;

    private static final int AVERAGE = 2;

    private FocusService focusService;

    private FullScreenPageService fullScreenPageService;

    private MotionDetectView motionDetectIndicator;

    /**
     * Result of the last decoded buffer; read by MotionDetectExecutor and used to spot the
     * moving-to-still edge that starts the fade.
     */
    private boolean isMoving = false;

    private long startTime = 0;

    private MotionDetectExecutor motionDetectExecutor = new MotionDetectExecutor();

    private boolean isFullScreenPageOn = false;

    /**
     * True only while focus mode is AF_C or Auto; results are ignored otherwise.
     */
    private boolean isCaf = true;

    private UiServiceInterface uiService = null;

    /**
     * Fade-out step posted on the indicator: alpha falls linearly from 1, e.g. 200 ms after
     * startTime it is (500 - 200) / 500 = 0.6, and the step reposts itself until 500 ms have
     * passed, then hides and clears the view.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            long showTime = System.currentTimeMillis() - startTime;
            // A negative elapsed time means the wall clock went back, so the start time is reset.
            if (showTime < 0) {
                startTime = System.currentTimeMillis();
            } else if (showTime < MOTION_VIEW_ANINMATION_DURATION) {
                motionDetectIndicator.setAlpha(((float) (MOTION_VIEW_ANINMATION_DURATION - showTime))
                        / (float) MOTION_VIEW_ANINMATION_DURATION);
                motionDetectIndicator.postDelayed(this, MOTION_VIEW_ANINMATION_INTERVAL);
            } else {
                motionDetectIndicator.hide(true);
                motionDetectIndicator.update(0, 0, null);
            }
        }
    };

    public MotionDetectExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
        Log.debug(TAG, "MotionDetectExtension");
    }

    @Override
    public void attach(@NonNull Mode mode) {
        Log.debug(TAG, "motion detection attach");
        // Cleared before super.attach so the !isDetach check below sees the attached state.
        this.isDetach = false;
        super.attach(mode);
        isFullScreenPageOn = false;

        // focusService comes from init, so init must run before attach.
        FocusMode focusMode = focusService.getFocusMode();
        if (FocusMode.AF_C.equals(focusMode) || FocusMode.Auto.equals(focusMode)) {
            isCaf = true;
        } else {
            isCaf = false;
        }
        focusService.addStateCallback(focusStateCallback);
        // Reports this function as on to the menu service and watches the keys whose values can
        // conflict with AF tracking.
        if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener
                && menuConfigurationService != null && !isDetach) {
            MenuConfigurationService.MenuConfigurationListener menuConfigurationListener =
                    (MenuConfigurationService.MenuConfigurationListener) menuConfigurationService;
            menuConfigurationListener.onConfigurationChanged(2,
                    "motion_detection_extension", "on");
            menuConfigurationService.addMenuConfigurationListener(conflictListener,
                    new String[] {"video_resolution_extension", "photo_resolution_extension",
                            "mivovia_resolution_extension", "beauty_extension_video"});
        }
        // Tracking is enabled by default; conflictListener may switch it off later.
        process4dFocus((byte) 1);
        uiService.addViewIn(motionDetectIndicator, Location.PREVIEW_AREA);

        mode.getPreviewFlow().addCaptureCallback(hwCaptureCallback);
        if (fullScreenPageService != null) {
            fullScreenPageService.addFullScreenPageCallBack(fullScreenPageCallBack);
        }
    }

    private void process4dFocus(byte arg1) {
        // The same value goes to preview and capture flows, and the capture call sends a preview
        // request so the change applies at once.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_AF_TRACKING_ENABLE, arg1);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_AF_TRACKING_ENABLE, arg1);
        mode.getPreviewFlow().capture(null);
        LogHelper.info("set af tracking enable: ", arg1, TAG);
    }

    private FocusStateCallback focusStateCallback = new FocusStateCallback() {

        @Override
        public boolean onFocused(boolean success, boolean autoReset) {
            return false;
        }

        @Override
        public void onFocusModeChanged(FocusMode focusMode) {
            // Same rule as in attach, so a focus mode change after attach starts or stops result
            // handling.
            if (FocusMode.AF_C.equals(focusMode) || FocusMode.Auto.equals(focusMode)) {
                isCaf = true;
            } else {
                isCaf = false;
            }
        }

        @Override
        public void onStart(Point point, boolean autoReset) {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onUnLocked() {

        }

        @Override
        public void onEnterMeteringSeparate(boolean enter) {

        }

        @Override
        public void onManualFocusDistanceChanged(float diopters) {

        }
    };

    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallBack =
            new FullScreenPageService.FullScreenPageCallBack() {

                @Override
                public void onShow(FullScreenView fullScreenView) {
                    // The indicator is hidden and results are ignored while a full-screen page
                    // covers the preview.
                    isFullScreenPageOn = true;
                    /* hide MD when FullScreen show */
                    hideMotionDetectIndicator();
                }

                @Override
                public void onHide() {
                    isFullScreenPageOn = false;
                }
            };
    /* modes conflict with MotionDetection */
    private MenuConfigurationListener conflictListener = new MenuConfigurationListener() {

        @Override
        public void onConfigurationChanged(int mode, @NonNull String configKey, @NonNull String configValue) {
            // Only the 3840x2160_60 video resolution turns tracking off; any other change to a
            // watched key turns it back on.
            if ("video_resolution_extension".equals(configKey) && "3840x2160_60".equals(configValue)) {
                process4dFocus((byte) 0);
            } else {
                process4dFocus((byte) 1);
            }
        }

        @Override
        public void onStoredConfigurationChanged(int mode, @NonNull String configKey, @NonNull String configValue) {

        }
    };

    @Override
    public void detach() {
        this.isDetach = true;
        if (mode != null) {
            // Removed first so no preview result reaches the indicator while the rest is torn
            // down.
            mode.getPreviewFlow().removeCaptureCallback(hwCaptureCallback);
        }
        super.detach();
        if (runnable != null && motionDetectIndicator != null) {
            // Cancels a pending fade step so it cannot run after the view is removed.
            motionDetectIndicator.removeCallbacks(runnable);
        }
        if (focusStateCallback != null && focusService != null) {
            focusService.removeStateCallback(focusStateCallback);
        }
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(conflictListener,
                    new String[] {"video_resolution_extension", "photo_resolution_extension",
                            "mivovia_resolution_extension", "beauty_extension_video"});
        }
        hideMotionDetectIndicator();
        if (fullScreenPageService != null) {
            fullScreenPageService.removeFullScreenPageCallBack(fullScreenPageCallBack);
        }
        uiService.removeViewIn(motionDetectIndicator, Location.PREVIEW_AREA);
    }

    private void hideMotionDetectIndicator() {
        if (motionDetectIndicator == null) {
            return;
        }
        // Posted so hide and update run on the view's thread, since this is called from capture
        // callbacks too.
        motionDetectIndicator.post(new Runnable() {
            @Override
            public void run() {
                motionDetectIndicator.hide(true);
                motionDetectIndicator.update(0, 0, null);
            }
        });
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        // The function is offered only when the camera reports the 4D tracking support byte as
        // exactly 1; an absent key means unsupported.
        Byte trackingSupport = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_4D_TRACKING_SUPPORT);
        if (trackingSupport == null) {
            return false;
        }
        return trackingSupport.byteValue() == 1;
    }

    protected int getSourceType() {
        return 0;
    }

    /**
     * Runs for every completed preview result while attached.
     */
    private HwCaptureCallback hwCaptureCallback = new HwCaptureCallback(getSourceType()) {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            // Results are ignored when a full-screen page is up or focus is not continuous, hiding
            // the indicator if it was showing.
            if (isFullScreenPageOn || !isCaf) {

                if (motionDetectIndicator.needShow()) {
                    hideMotionDetectIndicator();
                }
                return;
            }
            int[] mDBuffer = result.get(CaptureResultEx.HUAWEI_MD_ROI_READ);
            // Any missing buffer or one not exactly nine ints long hides the indicator.
            if (mDBuffer == null || mDBuffer.length != MD_MATRIX_LENGTH) {
                if (motionDetectIndicator.needShow()) {
                    hideMotionDetectIndicator();
                }
                return;
            }
            updateMotionDetectView(result, mDBuffer);
        }
    };

    /**
     * Decodes one motion buffer: a still frame after a moving one starts the fade; a moving frame
     * with a confident face, or with all cell words zero, hides the indicator; otherwise the bits
     * are unpacked and drawn at full alpha.
     */
    private void updateMotionDetectView(TotalCaptureResult result, int[] mDBuffer) {
        boolean moving = mDBuffer[MOTION_DETECT_INDEX] == VALUE_MOVING;
        if (!moving) {
            // The fade starts only on the moving-to-still edge, so repeated still frames do not
            // restart it.
            if (isMoving != moving && motionDetectIndicator.needShow()) {
                startTime = System.currentTimeMillis();
                motionDetectIndicator.postDelayed(runnable, MOTION_VIEW_ANINMATION_INTERVAL);
            }
            isMoving = moving;
            return;
        }
        isMoving = moving;
        // isMoving is already set, so the service reports moving even when faces suppress the
        // boxes.
        if (checkIfHasFaces(result)) {
            return;
        }
        boolean isZeroMatrix = true;
        int objectWidth = mDBuffer[0];
        int objectHeight = mDBuffer[1];
        byte[] drawableBitArray = new byte[MD_MATRIX_TOTAL_LENGTH];
        // Word index 3 fills bits 0 to 31, index 4 bits 32 to 63, and so on up to index 8 at bits
        // 160 to 191.
        for (int index = MATRIX_BEGIN; index < MD_MATRIX_LENGTH; index++) {
            byte[] bitArray = getBitArray(mDBuffer[index]);
            System.arraycopy(bitArray, 0, drawableBitArray, (index - MATRIX_BEGIN) * INT_BIT_LENGTH, bitArray.length);
            if (mDBuffer[index] != 0) {
                isZeroMatrix = false;
            }
        }
        if (isZeroMatrix) {
            if (motionDetectIndicator.needShow()) {
                hideMotionDetectIndicator();
            }
            return;
        }
        // A new moving frame cancels any running fade before showing at full alpha.
        if (runnable != null) {
            motionDetectIndicator.removeCallbacks(runnable);
        }
        motionDetectIndicator.post(new Runnable() {
            @Override
            public void run() {
                motionDetectIndicator.setAlpha(ALPHA_ONE);
                motionDetectIndicator.show(true);
                // Width, height and bit array are captured by the posted task, so each frame uses
                // its own copy of these locals.
                updateMotionDetectData(uiService.getUiType(), objectWidth, objectHeight, drawableBitArray);
            }
        });

    }

    private boolean checkIfHasFaces(TotalCaptureResult result) {
        Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        boolean hasFaces = false;
        if (faces != null) {
            for (Face face : faces) {
                // A face scoring above 50 counts; any one such face hides the indicator and skips
                // drawing.
                if (face.getScore() > 50) {
                    hasFaces = true;
                }
            }
        }
        if (hasFaces) {
            if (motionDetectIndicator.needShow()) {
                hideMotionDetectIndicator();
            }
            return true;
        }
        return false;
    }

    /**
     * Reorders the row-major bit grid for the screen. For TAH_FULL both rows and columns are
     * reversed, keeping the size. Otherwise each output row w lists column w from the bottom
     * source row up, and width and height swap; e.g. a 2-wide, 3-high grid becomes 3 wide and 2
     * high.
     */
    private void updateMotionDetectData(UiType uiType, int objectWidth, int objectHeight, byte[] drawableBitArray) {
        byte[] mdData = new byte[objectHeight * objectWidth];
        int finalWidth = objectWidth;
        int finalHeight = objectHeight;
        int index = 0;
        if (uiType == UiType.TAH_FULL) {
            for (int h = objectHeight; h > 0; h--) {
                for (int w = objectWidth; w > 0; w--) {
                    mdData[index++] = drawableBitArray[(h - 1) * objectWidth + w - 1];
                }
            }
        } else {
            for (int w = 0; w < objectWidth; w++) {
                for (int h = objectHeight; h > 0; h--) {
                    mdData[index++] = drawableBitArray[(h - 1) * objectWidth + w];
                }
            }
            finalWidth = objectHeight;
            finalHeight = objectWidth;
        }
        motionDetectIndicator.update(finalWidth, finalHeight, mdData);
    }

    /**
     * Get byte[] array with length of integer-bit from one int
     *
     * @param value the integer value
     * @return byte[] array
     */
    public byte[] getBitArray(int value) {
        // On little-endian hosts bit[k] holds bit k of the value, so 1 sets bit[0]; on big-endian
        // hosts the order is reversed, so 1 sets bit[31]. Masking with 1 makes sign extension from
        // the shift irrelevant.
        byte[] bit = new byte[INT_BIT_LENGTH];
        for (int i = 0; i < INT_BIT_LENGTH; i++) {
            int bitIndex = (INT_BIT_LENGTH - 1) - i;
            int temp = value >> bitIndex;
            if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                bit[bitIndex] = (byte) (temp & 1);
            } else {
                bit[i] = (byte) (temp & 1);
            }
        }
        return bit;
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // Other functions read isMoving through this bound executor.
        platformService.bindExecutor(MotionDetectService.class, motionDetectExecutor);
        fullScreenPageService = platformService.getService(FullScreenPageService.class);
        focusService = platformService.getService(FocusService.class);
        uiService = environment.get(UiServiceInterface.class);
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        // The view is created once and reused across attach and detach.
        if (motionDetectIndicator == null) {
            motionDetectIndicator = new MotionDetectView(context);
        }
    }

    /**
     * Exposes the moving flag set by updateMotionDetectView as MotionDetectService.
     */
    class MotionDetectExecutor implements MotionDetectService {

        @Override
        public boolean isMoving() {
            return isMoving;
        }
    }
}
