/*
 * Drives the front-screen fill light for a camera mode, plus the front soft flash that goes with
 * it. open reads the dark raider and seamless capabilities and registers a listener; anti-color
 * background events then switch a circle fill light on or off. processCaptureResult turns each
 * frame's result into a light status (2, 3 or 4), UI events and flash request parameters.
 * openScreenLcdLight and closeScreenLcdLight use that status around a capture, and they share the
 * flags isCapturing, isLcdLighted and isPreFullLightLcdFlashSet with the per-frame path. open must
 * run first, and close undoes what open set.
 */
package com.huawei.camera2.function.lcd;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;
import com.huawei.util.PreFlashPrompt;

import org.greenrobot.eventbus.Subscribe;

public class FillLightLcdController extends LcdController {
    private static final String TAG = FillLightLcdController.class.getSimpleName();
    /**
     * Passed as the second argument of every ScreenLcdLightChanged and LcdCompensateChanged event
     * this class posts.
     */
    private static final int CIRCLE_FILL_LIGHT_AE_BACKGROUND = -1;
    private static final int LCD_ALGO_AE_LV_DEFAULT = 0;
    /**
     * A reduce-brightness result of this value posts compensation without the mask color; a value
     * of 1 posts both.
     */
    private static final int HIGH_BRIGHT_NUM = 2;
    private static final int FRONT_FLASH_DEFAULT_VALUE = 2;
    private static final int FRONT_FLASH_MODE_OFF = 0;
    private static final int FRONT_FLASH_MODE_ON = 1;
    private static final int LCD_SCREEN_ANIMATION_TIME = 500;
    /**
     * Frames with an unchanged need-LCD flag outside a capture before the change is applied. After
     * a flip the counter is 0; frames 1 to 6 increment it, and only the sixth posts. Frames 7, 8
     * and so on post nothing until the counter is reset.
     */
    private static final int CONTINUOUS_NUMBER_SEND_CHANGE = 6;

    /**
     * Last reduce-brightness value seen in front super night mode. closeLcd resets it to 0, so the
     * next nonzero value counts as a change.
     */
    private int frontZalnoRiaBrightness;
    private int algoAeLevel = LCD_ALGO_AE_LV_DEFAULT;
    /**
     * Rewritten from each capture result by refreshCaptureLcdLightStatus; it starts at the lowest
     * status, 2.
     */
    private int captureLcdLightStatus = 2;
    private AntiColorBackgroundEventListener antiColorBackgroundEventListener = new AntiColorBackgroundEventListener();
    // avoid UI dithering, add variable to smooth the UI control
    private int continuousNumber = 0;
    /**
     * Last status that was logged, so the log line prints only when the status changes.
     */
    private int tempCaptureLcdLightStatus = 0;
    /**
     * Registered in open and unregistered in close. Because the subscription is sticky,
     * registering also delivers the most recent sticky AntiColorBackgroundEvent.
     */
    public class AntiColorBackgroundEventListener {
        /**
         * Turns the circle fill light on or off following the anti-color background state
         *
         * @param event {@link GlobalChangeEvent.AntiColorBackgroundEvent}
         */
        @Subscribe(sticky = true)
        public void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
            Log.debug(TAG, "onAntiColorEvent: " + event);
            // Stored before acting so that openScreenLcdLight and closeScreenLcdLight take the
            // circle fill-light branch while the anti-background state is on.
            isCircleFillLight = event.isAntiBackground();
            if (isCircleFillLight) {
                openLcd();
            } else {
                closeLcd(true);
            }
        }
    }

    private final UiServiceInterface uiService;
    private PreFlashPrompt flashPrompt;
    /**
     * Constructor
     *
     * @param uiService uiService
     * @param flashPrompt flashPrompt
     */
    public FillLightLcdController(UiServiceInterface uiService, PreFlashPrompt flashPrompt) {
        this.uiService = uiService;
        this.flashPrompt = flashPrompt;
    }

    @Override
    public void open(@NonNull FunctionEnvironmentInterface environment, boolean isVideo) {
        super.open(environment, isVideo);
        // A null value means the device does not report the key, and it is treated as unsupported.
        Byte darkRaiderMode = environment.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_DARK_RAIDER_MODE_SUPPORTED);
        if (darkRaiderMode != null) {
            isDarkRaiderAvailable = (darkRaiderMode.byteValue() == 1);
        } else {
            Log.error(TAG, "HUAWEI_DARK_RAIDER_MODE_SUPPORTED:is not exist");
            isDarkRaiderAvailable = false;
        }

        Byte seamlessMode = environment.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_SEAMLESS_SUPPORTED);
        if (seamlessMode != null) {
            // Only a byte value of 1 enables seamless; it is read in processPreCapture to decide
            // whether to show the dark raider toast.
            isSeamlessSupported = seamlessMode.byteValue() == 1;
        } else {
            isSeamlessSupported = false;
        }

        environment.getBus().register(antiColorBackgroundEventListener);
        isCapturing = false;
        // Dark raider mode is requested on the capture flow for the whole session; close sets it
        // back to 0.
        environment.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DARK_RAIDER_MODE, (byte) 1);
    }

    @Override
    public void close() {
        super.close();
        // Unregistering before closeLcd stops a late anti-color event from reopening the light
        // after close.
        bus.unregister(antiColorBackgroundEventListener);
        closeLcd(true);
        mode.getCaptureFlow().setParameter(
                CaptureRequestEx.HUAWEI_DARK_RAIDER_MODE, (byte) 0);
    }

    private boolean isSupportCircleFillLight() {
        // Only lcdType 3 counts. The null check returns false instead of failing when the
        // comparison unboxes.
        if (lcdType == null) {
            return false;
        }
        return lcdType == 3;
    }

    private void openLcd() {
        Log.debug(TAG, "open lcd light");
        // The last argument is the 500 ms animation time.
        bus.post(new GlobalChangeEvent.ScreenLcdLightChanged(true,
                CIRCLE_FILL_LIGHT_AE_BACKGROUND, 6, LCD_SCREEN_ANIMATION_TIME));
        isLcdLighted = true;
        // add front flash
        openFrontSoftLight();
    }

    private void openFrontSoftLight() {
        if (CustomConfigurationUtil.isSupportedSoftFlashAndLcd()) {
            // The listener is created once, so the same instance is handed to getConflictParams on
            // every call.
            if (updateFrontSoftLightStatus == null) {
                updateFrontSoftLightStatus = cpi -> handleConflictParam(cpi);
            }
            ConflictParamInterface frontSoftParam =
                    uiService.getConflictParams(FeatureId.FLASH_FRONT_SOFT, updateFrontSoftLightStatus);
            // A conflicting feature has disabled the front soft flash, so the parameters are left
            // alone. handleConflictParam reopens it if it is re-enabled while the LCD is lit.
            if (frontSoftParam != null && frontSoftParam.isDisabled()) {
                return;
            }
            Log.debug(TAG, "open front soft light");
            // Flash mode and level are set on both flows, and front flash mode only on preview.
            // The preview capture(null) then sends a request that carries the new values.
            mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE,
                    FRONT_FLASH_DEFAULT_VALUE);
            mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE,
                    FRONT_FLASH_DEFAULT_VALUE);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FRONT_FLASH_MODE,
                    FRONT_FLASH_MODE_ON);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FRONT_FLASH_LEVEL,
                    FRONT_FLASH_DEFAULT_VALUE);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FRONT_FLASH_LEVEL,
                    FRONT_FLASH_DEFAULT_VALUE);
            mode.getPreviewFlow().capture(null);
        }
    }

    private UiServiceInterface.OnConflictParamChangedListener updateFrontSoftLightStatus;
    /**
     * Reacts to conflict changes only while the LCD light is on; otherwise the change is ignored.
     */
    private void handleConflictParam(ConflictParamInterface param) {
        if (isLcdLighted) {
            if (param.isDisabled()) {
                closeFrontSoftLight();
            } else {
                openFrontSoftLight();
            }
        }
    }

    /**
     * A false closeFlash, used by cancelPreCapture, turns off the screen light but keeps the front
     * soft flash parameters.
     */
    private void closeLcd(boolean closeFlash) {
        Log.debug(TAG, "close lcd light");
        // Does nothing when the light is already off, so repeated closes post no duplicate events.
        if (isLcdLighted) {
            isLcdLighted = false;
            frontZalnoRiaBrightness = 0;
            bus.post(new GlobalChangeEvent.ChangeMaskColorEvent(false));
            bus.post(new GlobalChangeEvent.ScreenLcdLightChanged(false,
                    CIRCLE_FILL_LIGHT_AE_BACKGROUND, 5, 30));
            if (closeFlash) {
                closeFrontSoftLight();
            }
        }
    }

    private void closeFrontSoftLight() {
        if (CustomConfigurationUtil.isSupportedSoftFlashAndLcd()) {
            Log.debug(TAG, "close front soft light");
            // Clears flash mode on both flows but leaves the front flash level as
            // openFrontSoftLight set it.
            mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FRONT_FLASH_MODE, FRONT_FLASH_MODE_OFF);
            mode.getPreviewFlow().capture(null);
        }
    }

    @Override
    protected void openScreenLcdLight() {
        Log.debug(TAG, "openScreenLcdLight isCircleFillLight=" + isCircleFillLight);
        // Set first so that processCaptureResult holds the debounce counter at 0 for the whole
        // capture.
        isCapturing = true;
        if (isCircleFillLight) {
            // The pre-full-light request is raised only for status 4 and is cleared in
            // closeScreenLcdLight whenever it was raised, even if the status changes in between.
            if (isFullModeLcdLightStatus(captureLcdLightStatus)) {
                mode.getPreviewFlow().setParameter(
                        CaptureRequestEx.HUAWEI_PRE_FULL_LIGHT_LCD_FLASH,
                        (byte) 1);
                isPreFullLightLcdFlashSet = true;
            }
            // Posts the status from the latest capture result with a duration of 0.
            GlobalChangeEvent.ScreenLcdLightChanged event = new GlobalChangeEvent.ScreenLcdLightChanged(
                    true, CIRCLE_FILL_LIGHT_AE_BACKGROUND,
                    captureLcdLightStatus, 0);
            Log.debug(TAG, "openScreenLcdLight post=" + event);
            bus.post(event);
        } else if (isSupportCircleFillLight()) {
            Log.debug(TAG, "isSupportCircleFillLight");
        } else {
            super.openScreenLcdLight();
        }
    }

    private boolean isFullModeLcdLightStatus(int status) {
        return status == 4;
    }

    @Override
    protected boolean isSupportAeBackground() {
        // Types 2 and 3 support the AE background, so the circle type 3 is one of them.
        if (lcdType == null) {
            return false;
        }
        return lcdType == 2 || lcdType == 3;
    }

    @Override
    protected void processCaptureResult(@NonNull CaptureResult result) {
        // Captured before super runs so that the change check below compares the previous frame's
        // need-LCD flag with the updated one.
        boolean preFrameLcdNeed = isNeedLcd;
        super.processCaptureResult(result);
        if (isDarkRaiderAvailable) {
            // Reading a vendor key the device lacks throws IllegalArgumentException; it is caught
            // so that the rest of the result is still processed.
            try {
                Integer hint = result.get(CaptureResultEx.HUAWEI_HINT_USER_VALUE);
                // Stored and logged only on change; processPreCapture shows the dark raider toast
                // when this value is 3.
                if (hint != null && hintValue != hint) {
                    hintValue = hint;
                    Log.info(TAG, "get dark raider status : " + hint);
                }
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "Exception ex:HUAWEI_HINT_USER:is not exist");
            }
        }
        // Devices without the circle fill light stop here, after the base processing and the hint
        // update.
        if (!isSupportCircleFillLight()) {
            return;
        }

        // The status is refreshed before the branches so that the flash prompt and a later
        // openScreenLcdLight use this frame's value.
        refreshCaptureLcdLightStatus(result);
        // Front super night mode uses the brightness-reduction path instead, and the flash prompt
        // is not updated.
        if (mode != null && FRONT_SUPER_NIGHT_MODE_NAME.equals(mode.getModeName())) {
            processFrontZalnoRiaLcd(result);
            return;
        }
        // control lcd and mask color
        if (isCapturing) {
            Log.debug(TAG, "processCaptureResult isCapturing isNeedLcd " + isNeedLcd);
            continuousNumber = 0;
        } else if (preFrameLcdNeed != isNeedLcd) {
            Log.debug(TAG, "processCaptureResult isNeedLcd change to " + isNeedLcd);
            continuousNumber = 0;
        } else {
            continuousNumber += 1;
            if (continuousNumber == CONTINUOUS_NUMBER_SEND_CHANGE) {
                setFrontFlashMode(isNeedLcd);
                GlobalChangeEvent.LcdCompensateChanged event = new GlobalChangeEvent.LcdCompensateChanged(isNeedLcd, CIRCLE_FILL_LIGHT_AE_BACKGROUND);
                Log.debug(TAG, "lcdCompChangedRunnable post " + event);
                bus.post(event);
            }
        }
        // The pre-flash prompt is shown only for status 4, the full-mode status.
        if (flashPrompt != null) {
            boolean isNeedShowHint = captureLcdLightStatus == 4;
            flashPrompt.showPreFlashPromptView(isNeedShowHint);
        }
    }

    private void setFrontFlashMode(boolean needBreak) {
        boolean needChangeFlashMode = CameraMtkUtil.isNeedChangeFlashMode(characteristics);
        int flashModeOff = CaptureRequest.FLASH_MODE_OFF;
        // Acts only when the platform check asks for it and the inherited isAutoLcdStatus is set.
        // needBreak selects torch, otherwise off, on both flows.
        if (needChangeFlashMode && isAutoLcdStatus) {
            mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, needBreak ? CaptureRequest.FLASH_MODE_TORCH : flashModeOff);
            mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, !needBreak ? flashModeOff : CaptureRequest.FLASH_MODE_TORCH);
            mode.getPreviewFlow().capture(null);
        }
    }

    private void processFrontZalnoRiaLcd(CaptureResult result) {
        // If the read throws, the value stays 0, which posts no compensation and no mask unless
        // the stored value is already 0.
        int brightnessReduced = 0;
        try {
            if (result.get(CaptureResultEx.HUAWEI_ZALNORIA_REDUCE_BRIGHTNESS) == null) {
                return;
            }
            brightnessReduced = result.get(CaptureResultEx.HUAWEI_ZALNORIA_REDUCE_BRIGHTNESS);
        } catch (IllegalArgumentException e) {
            Log.debug(TAG, "get brightNum error: {}", e.getMessage());
        }

        // Events are posted only on change. For example, 0 to 2 posts compensation true and mask
        // false, 2 to 1 posts true and true, and 1 to 0 posts false and false.
        if (frontZalnoRiaBrightness == brightnessReduced) {
            return;
        }
        frontZalnoRiaBrightness = brightnessReduced;
        boolean posLcdCompensate;
        boolean posMaskColor;
        if (brightnessReduced == HIGH_BRIGHT_NUM) {
            posLcdCompensate = true;
            posMaskColor = false;
        } else if (brightnessReduced == 1) {
            posLcdCompensate = true;
            posMaskColor = true;
        } else {
            posLcdCompensate = false;
            posMaskColor = false;
        }
        bus.post(new GlobalChangeEvent.LcdCompensateChanged(posLcdCompensate, CIRCLE_FILL_LIGHT_AE_BACKGROUND));
        bus.post(new GlobalChangeEvent.ChangeMaskColorEvent(posMaskColor));
        setFrontFlashMode(posLcdCompensate);
    }

    @Override
    protected void cancelPreCapture() {
        if (isSupportCircleFillLight()) {
            HandlerThreadUtil.runOnMainThread(true, new Runnable() {
                @Override
                public void run() {
                    // Reposts the current need-LCD flag from the main thread. The screen light is
                    // then closed while the soft flash is kept, and the debounce count restarts.
                    GlobalChangeEvent.LcdCompensateChanged event =
                            new GlobalChangeEvent.LcdCompensateChanged(isNeedLcd, CIRCLE_FILL_LIGHT_AE_BACKGROUND);
                    Log.debug(TAG, "cancelPreCapture post " + event);
                    bus.post(event);
                }
            });
            closeLcd(false);
            continuousNumber = 0;
        }
        // The base cancellation runs after the circle fill-light cleanup.
        super.cancelPreCapture();
    }

    @Override
    protected void closeScreenLcdLight() {
        Log.debug(TAG, "closeScreenLcdLight isCircleFillLight:" + isCircleFillLight);
        isCapturing = false;
        if (isCircleFillLight) {
            // Cleared only when openScreenLcdLight raised it, even if the status has changed since
            // then.
            if (isPreFullLightLcdFlashSet) {
                isPreFullLightLcdFlashSet = false;
                mode.getPreviewFlow().setParameter(
                        CaptureRequestEx.HUAWEI_PRE_FULL_LIGHT_LCD_FLASH,
                        (byte) 0);
            }
            // Posts an "on" event with status 1 rather than an "off" event; the light is switched
            // off only through closeLcd.
            GlobalChangeEvent.ScreenLcdLightChanged event = new GlobalChangeEvent.ScreenLcdLightChanged(
                    true, CIRCLE_FILL_LIGHT_AE_BACKGROUND, 1,
                    0);
            Log.debug(TAG, "closeScreenLcdLight post:" + event);
            bus.post(event);
        } else if (isSupportCircleFillLight()) {
            Log.debug(TAG, "isSupportCircleFillLight");
        } else {
            super.closeScreenLcdLight();
        }
    }

    @Override
    protected void processPreCapture(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
        // The toast is shown for 3000 when the last hint was 3, seamless is unsupported and a tip
        // service exists; pre-capture then continues either way.
        if (hintValue == 3 && !isSeamlessSupported && tipService != null) {
            tipService.showToast(context.getResources().getString(R.string.dark_raider_hint_Toast), 3000);
        }
        super.processPreCapture(parameter, promise);
    }

    private void refreshCaptureLcdLightStatus(CaptureResult result) {
        // On Qualcomm the status is pinned to 2 and the AE level is not read.
        if (CustomConfigurationUtil.isQualcommPlatform()) {
            captureLcdLightStatus = 2;
        } else {
            try {
                final Object algoAeLv = result.get(CaptureResultEx.HUAWEI_ALGO_AE_LV);
                // The AE level is used only when it is an Integer and lcdType supports the AE
                // background; otherwise it falls back to 0.
                if (algoAeLv instanceof Integer && isSupportAeBackground()) {
                    algoAeLevel = (int) algoAeLv;
                } else {
                    algoAeLevel = LCD_ALGO_AE_LV_DEFAULT;
                }
            } catch (IllegalArgumentException e) {
                Log.warn(TAG, "Get algo ae level fail: " + CameraUtil.getExceptionMessage(e));
                algoAeLevel = LCD_ALGO_AE_LV_DEFAULT;
            }
            updateCaptureLcdLightStatus();
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
            value = {"UC_USELESS_CONDITION"})
    private void updateCaptureLcdLightStatus() {
        // With assumed thresholds of full 10 and enhance 20: level 5 in a photo mode gives 4,
        // while level 5 in video or night mode gives 3 because full mode is not needed. Level 15
        // gives 3 and level 25 gives 2.
        final int fullModeAeLevel = CustomConfigurationUtilHelper.getLcdLightEnhanceFullModeAeLevel();
        final int enhanceModeAeLevel = CustomConfigurationUtilHelper.getLcdLightEnhanceCircleModeAeLevel();
        if (algoAeLevel < fullModeAeLevel && isNeedFullMode()) {
            captureLcdLightStatus = 4;
        } else if (algoAeLevel < enhanceModeAeLevel) {
            captureLcdLightStatus = 3;
        } else {
            captureLcdLightStatus = 2;
        }
        if (tempCaptureLcdLightStatus != captureLcdLightStatus) {
            tempCaptureLcdLightStatus = captureLcdLightStatus;
            Log.debug(TAG, "updateCaptureLcdLightStatus algoAeLevel:" + algoAeLevel
                    + " mCaptureLcdLightStatus:" + captureLcdLightStatus);
        }
    }

    private boolean isNeedFullMode() {
        // Full mode, status 4, is excluded in both super night modes and in video mode.
        return !isZalnoRiaMode() && !VIDEO_MODE_NAME.equals(mode.getModeName());
    }

    private boolean isZalnoRiaMode() {
        if (mode == null || mode.getModeName() == null) {
            return false;
        }
        String modeName = mode.getModeName();
        return SUPER_NIGHT_MODE_NAME.equals(modeName)
                || FRONT_SUPER_NIGHT_MODE_NAME.equals(modeName);
    }

    @Override
    protected boolean isNeedPreCapture() {
        // Pre-capture is skipped only in video mode.
        return !VIDEO_MODE_NAME.equals(mode.getModeName());
    }

    /**
     * Set only by the anti-color background listener.
     */
    private boolean isCircleFillLight = false;
    private boolean isDarkRaiderAvailable = false;
    private boolean isSeamlessSupported = false;
    /**
     * Last dark raider hint from the capture results; it stays 0 until a result carries one.
     */
    private int hintValue = 0;
    private boolean isCapturing = false;
    private boolean isLcdLighted = false;
    private boolean isPreFullLightLcdFlashSet = false;
    /**
     * These mode names are compared with mode.getModeName() to choose the night, front night and
     * video behaviour.
     */
    private static final String SUPER_NIGHT_MODE_NAME = "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode";
    private static final String FRONT_SUPER_NIGHT_MODE_NAME = "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode";
    private static final String VIDEO_MODE_NAME = "com.huawei.camera2.mode.video.VideoMode";
}
