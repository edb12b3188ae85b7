/*
 * Drives the front-camera screen fill light and front soft flash on top of LcdFlashController. A
 * sticky AntiColorBackgroundEvent, delivered to the inner AntiColorListener, turns the LCD light
 * and soft flash on or off, and conflict changes forwarded by LightConflictListener re-toggle the
 * soft flash while that light is on. On each partial result, handleAeState reads dark-raider hints
 * and the AE level and picks captureLcdLightStatus. In FrontZalnoRiaMode it maps brightNum to
 * compensation and mask events; in other modes it debounces isNeedLcd changes. openScreenLcdLight
 * and closeScreenLcdLight post screen light events carrying that status around a capture.
 * initialize registers the listener and sets darkRaiderMode, and release undoes both.
 */
package app.frontlight;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.RulerTitleConvertor;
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

import app.shortcut.LcdTipFeature;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import org.greenrobot.eventbus.Subscribe;

public final class FrontLightMode extends LcdFlashController {

    public static final int DEFAULT_STATUS = 0;

    /**
     * Zero value, also used to initialise or reset several int fields below.
     */
    private static final int BRIGHTNESS_ADJUST_STATE_DEFAULT = 0;

    private static final int BRIGHTNESS_ADJUST_STATE_BLACK_WHITE = 1;

    /**
     * Value 2 is also the default captureLcdLightStatus and one of the brightNum cases in
     * handleAeState.
     */
    private static final int BRIGHTNESS_ONLY_FRONT_FLASH = 2;

    /**
     * Created lazily on the first openFrontSoftLight and reused for every later getConflictParams
     * call.
     */
    private LightConflictListener conflictListener;

    private final UiServiceInterface uiService;

    /**
     * Set in initialize from the darkRaiderModeSupported capability; false when the key is absent.
     */
    private boolean darkRaiderSupported = false;

    /**
     * Last hintUser value read; replaced only when it differs, so each change is logged once.
     */
    private int darkRaiderStatus = BRIGHTNESS_ADJUST_STATE_DEFAULT;

    /**
     * Last value from AntiColorBackgroundEvent; selects which branch the open and close
     * screen-light methods take.
     */
    private boolean antiBackground = false;

    /**
     * Guards closeLcdLight so its events post once per opening; handleConflictChanged acts only
     * while this is true.
     */
    private boolean lcdLightOn = false;

    /**
     * True from openScreenLcdLight until closeScreenLcdLight; while true the debounce counter in
     * handleAeState is held at 0.
     */
    private boolean capturing = false;

    private int algoAeLevel = BRIGHTNESS_ADJUST_STATE_DEFAULT;

    private int lastBrightNum;

    /**
     * Recomputed per result in handleAeState and passed as the third ScreenLcdLightChanged
     * argument during capture; value 4 also drives fillLcdStatus and the tip.
     */
    private int captureLcdLightStatus = BRIGHTNESS_ONLY_FRONT_FLASH;

    private FrontLightMode.AntiColorListener antiColorListener = new FrontLightMode.AntiColorListener();

    /**
     * Number of consecutive results in which isNeedLcd did not change.
     */
    private int sameNeedLcdCount = BRIGHTNESS_ADJUST_STATE_DEFAULT;

    /**
     * Used only to log captureLcdLightStatus when it changes.
     */
    private int lastCaptureLcdLightStatus = BRIGHTNESS_ADJUST_STATE_DEFAULT;

    /**
     * May be null; when set, handleAeState updates its tip visibility.
     */
    private LcdTipFeature statusCallback;

    public FrontLightMode(UiServiceInterface uiService, LcdTipFeature statusCallback) {

        super();

        this.uiService = uiService;

        this.statusCallback = statusCallback;

    }

    /**
     * Runs only on devices configured for soft flash with LCD. Registering the listener in
     * getConflictParams makes later conflict changes call back here through handleConflictChanged.
     */
    private void openFrontSoftLight() {

        if (CustomConfigurationUtil.isSupportedSoftFlashAndLcd()) {

            if (this.conflictListener == null) {

                this.conflictListener = new LightConflictListener(this);

            }

            ConflictParamInterface frontFlashParam = this.uiService.getConflictParams(FeatureId.FLASH_FRONT_SOFT, 

                    this.conflictListener);

            // A null parameter counts as not disabled, so the torch is still set.
            if (frontFlashParam != null && frontFlashParam.isDisabled()) {

                return;

            }

            Log.debug("b", "open front soft light and set FLASH_MODE_TORCH");

            super.mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, 

                    Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH));

            super.mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH));

            super.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.frontFlashMode, 

                    Integer.valueOf(1));

            super.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.frontFlashLevel, Integer.valueOf(2));

            super.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.frontFlashLevel, Integer.valueOf(2));

            // Submits the preview flow so the changed preview parameters are sent.
            super.mode.getPreviewFlow().capture(null);

        }

    }

    /**
     * Acts only when the platform helper requires a flash mode change and the function is active.
     * isOn selects FLASH_MODE_TORCH (2), otherwise FLASH_MODE_OFF (0).
     */
    private void applyFlashMode(boolean isOn) {

        if (CameraMtkUtil.isNeedChangeFlashMode(this.characteristics) && super.isActive) {

            super.mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, Integer.valueOf(isOn ? 2 : 0));

            // Same value as the capture line: isOn gives 0 + 2 = 2, and false gives 0.
            super.mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, Integer.valueOf(0 + (!isOn ? 0 : 2)));

            super.mode.getPreviewFlow().capture(null);

        }

    }

    /**
     * Static so LightConflictListener can call it. It does nothing while the LCD light is off; a
     * disabled parameter closes the soft flash, and otherwise openFrontSoftLight re-checks the
     * conflict itself.
     */
    public static void handleConflictChanged(FrontLightMode lightMode, ConflictParamInterface conflictParam) {

        if (lightMode.lcdLightOn) {

            if (conflictParam.isDisabled()) {

                lightMode.closeFrontSoftLight();

            } else {

                lightMode.openFrontSoftLight();

            }

        }

    }

    /**
     * Does not check lcdLightOn, so a repeated call posts the screen event again. The flag is set
     * before opening the soft flash so that later conflict changes and closeLcdLight act on it.
     */
    static void openLcdLight(FrontLightMode lightMode) {

        Log.debug("b", "open lcd light");

        lightMode.bus.post(new GlobalChangeEvent.ScreenLcdLightChanged(true, -1, 6, 500));

        lightMode.lcdLightOn = true;

        lightMode.openFrontSoftLight();

    }

    /**
     * Reverses the flash mode and frontFlashMode set by openFrontSoftLight but leaves
     * frontFlashLevel as it was and ignores conflicts.
     */
    private void closeFrontSoftLight() {

        if (CustomConfigurationUtil.isSupportedSoftFlashAndLcd()) {

            Log.debug("b", "close front soft light");

            super.mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, Integer.valueOf(CaptureRequest.FLASH_MODE_OFF));

            super.mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, Integer.valueOf(CaptureRequest.FLASH_MODE_OFF));

            super.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.frontFlashMode, 

                    Integer.valueOf(0));

            super.mode.getPreviewFlow().capture(null);

        }

    }

    /**
     * A no-op when the light is already off, so a second call, as in release after an anti-colour
     * off event, posts nothing. Resetting lastBrightNum to 0 makes the next nonzero brightNum
     * trigger events again.
     */
    private void closeLcdLight(boolean needCloseSoftLight) {

        Log.debug("b", "close lcd light");

        if (this.lcdLightOn) {

            this.lcdLightOn = false;

            this.lastBrightNum = BRIGHTNESS_ADJUST_STATE_DEFAULT;

            this.bus.post(new GlobalChangeEvent.ChangeMaskColorEvent(false));

            this.bus.post(new GlobalChangeEvent.ScreenLcdLightChanged(false, -1, 5, 30));

            // cancelPreCapture passes false, which keeps the soft flash on while the screen light
            // goes off.
            if (needCloseSoftLight) {

                this.closeFrontSoftLight();

            }

        }

    }

    /**
     * True only when flashType is 3; a null flashType gives false.
     */
    private boolean isSupportCircleFillLight() {

        if (this.flashType == null) {

            return false;

        }

        return this.flashType.byteValue() == 3 ? true : false;

    }

    @Override
    protected void cancelPreCapture() {

        // Only for flashType 3: post the current compensation state, close the screen light
        // without the soft flash, and restart the six-result debounce. The base cancel runs in
        // every case.
        if (this.isSupportCircleFillLight()) {

            final FrontLightMode frontLightMode = this;

            HandlerThreadUtil.runOnMainThread(true, new Runnable() {
                @Override
                public final void run() {

                    // isNeedLcd is read when run executes, not when the runnable is created.
                    GlobalChangeEvent.LcdCompensateChanged changed = new GlobalChangeEvent.LcdCompensateChanged(FrontLightMode.this.isNeedLcd, -1);

                    Log.debug("b", "cancelPreCapture post " + changed);

                    FrontLightMode.this.bus.post(changed);

                }

            });

            this.closeLcdLight(false);

            frontLightMode.sameNeedLcdCount = BRIGHTNESS_ADJUST_STATE_DEFAULT;

        }

        super.cancelPreCapture();

    }

    @Override
    public void release() {

        // Base release runs first, then the listener registered in initialize is removed and both
        // lights are closed.
        super.release();

        this.bus.unregister(this.antiColorListener);

        this.closeLcdLight(true);

        // Clears the darkRaiderMode value 1 that initialize set on the capture flow.
        super.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.darkRaiderMode, 

                Byte.valueOf((byte) 0));

    }

    @Override
    protected void closeScreenLcdLight() {

        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("closeScreenLcdLight isCircleFillLight:"), this.antiBackground, "b");

        // Ends the capture window, so debouncing in handleAeState resumes on the next result.
        this.capturing = false;

        if (this.antiBackground) {

            // fillLcdStatus is raised only for status 4 in openScreenLcdLight, so it is lowered
            // only for 4 here.
            if (this.captureLcdLightStatus == 4) {

                super.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.fillLcdStatus, 

                        Byte.valueOf((byte) 0));

            }

            final GlobalChangeEvent.ScreenLcdLightChanged lightChanged = new GlobalChangeEvent.ScreenLcdLightChanged(true, -1, 1, BRIGHTNESS_ADJUST_STATE_DEFAULT);

            Log.debug("b", "closeScreenLcdLight post:" + lightChanged);

            this.bus.post(lightChanged);

        } else {

            // With flashType 3 and no anti-colour background, the base close is skipped; the light
            // is then handled by the compensation events.
            if (this.isSupportCircleFillLight()) {

                Log.debug("b", "isSupportCircleFillLight");

                return;

            }

            super.closeScreenLcdLight();

            return;

        }

    }

    @Override
    protected boolean isLcdSupported() {

        // False only in the video mode; every other mode name, including null, allows the LCD
        // light.
        return "com.huawei.camera2.mode.video.VideoMode".equals(super.mode.getModeName()) ? false : true;

    }

    @Override
    protected boolean isFlashCompensateEnabled() {

        if (this.flashType == null) {

            return false;

        }

        // Compensation is enabled for flashType 2 or 3; null or any other value disables it.
        return this.flashType.byteValue() == 2 || this.flashType.byteValue() == 3 ? true : false;

    }

    @Override
    public void initialize(@NonNull FunctionEnvironmentInterface environment, boolean initialResume) {

        super.initialize(environment, initialResume);

        Byte value = environment.getCharacteristics().get(CameraCapabilityKeys.darkRaiderModeSupported);

        if (value != null) {

            // Only a capability byte of exactly 1 enables dark-raider handling.
            this.darkRaiderSupported = value.byteValue() == 1;

        } else {

            Log.error("b", "HUAWEI_DARK_RAIDER_MODE_SUPPORTED:is not exist");

            this.darkRaiderSupported = false;

        }

        Byte seamless = environment.getCharacteristics().get(CameraCapabilityKeys.seamlessSupported);

        if (seamless != null) {

            seamless.byteValue();

        }

        // Because the subscription is sticky, the EventBus delivers the most recent
        // AntiColorBackgroundEvent on registration, so the light can open right here.
        environment.getBus().register(this.antiColorListener);

        this.capturing = false;

        environment.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.darkRaiderMode, 

                Byte.valueOf((byte) 1));

    }

    @Override
    protected void openScreenLcdLight() {

        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("openScreenLcdLight isCircleFillLight="), this.antiBackground, "b");

        // Starts the capture window that freezes the debounce counter in handleAeState.
        this.capturing = true;

        if (this.antiBackground) {

            if (this.captureLcdLightStatus == 4) {

                super.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.fillLcdStatus, 

                        Byte.valueOf((byte) 1));

            }

            // Uses the status chosen by the latest handleAeState call, so the light level matches
            // the last AE reading.
            final GlobalChangeEvent.ScreenLcdLightChanged lightChanged = new GlobalChangeEvent.ScreenLcdLightChanged(true, -1, this.captureLcdLightStatus, BRIGHTNESS_ADJUST_STATE_DEFAULT);

            Log.debug("b", "openScreenLcdLight post=" + lightChanged);

            this.bus.post(lightChanged);

        } else {

            // Mirrors closeScreenLcdLight: with flashType 3 the base open is skipped.
            if (this.isSupportCircleFillLight()) {

                Log.debug("b", "isSupportCircleFillLight");

                return;

            }

            super.openScreenLcdLight();

            return;

        }

    }

    @Override
    protected void handleAeState(@NonNull CaptureResult partialResult) {

        // Captured before the base updates isNeedLcd, so the debounce below can tell whether this
        // result changed it.
        boolean preNeedLcd = this.isNeedLcd;

        super.handleAeState(partialResult);

        if (this.darkRaiderSupported) {

            try {

                // A key the result does not support throws IllegalArgumentException, which is
                // caught and only logged.
                Integer value = partialResult.get(CaptureResultKeys.hintUser);

                if (value != null

                        && this.darkRaiderStatus != ((int) value)) {

                    this.darkRaiderStatus = ((int) value);

                    Log.info("b", "get dark raider status : " + value);

                }

            } catch (IllegalArgumentException e) {

                Log.error("b", "Exception ex:HUAWEI_HINT_USER:is not exist");

            }

        }

        // Everything below, including the tip update, runs only when flashType is 3.
        if (!this.isSupportCircleFillLight()) {

            return;

        }

        int brightNum;

        // On Qualcomm the status is fixed at 2; other platforms choose it from the AE level.
        if (CustomConfigurationUtil.isQualcommPlatform()) {

            this.captureLcdLightStatus = BRIGHTNESS_ONLY_FRONT_FLASH;

        } else {

            try {

                Object value = partialResult.get(CaptureResultKeys.algoAeLevel);

                // Past the guard, flashType is 3, so isFlashCompensateEnabled is true here and
                // only a missing or non-Integer value resets the level to 0.
                if (value instanceof Integer && this.isFlashCompensateEnabled()) {

                    this.algoAeLevel = ((Integer) value).intValue();

                } else {

                    this.algoAeLevel = BRIGHTNESS_ADJUST_STATE_DEFAULT;

                }

            } catch (IllegalArgumentException ex) {

                Log.warn("b", "Get algo ae level fail: " + CameraUtil.getExceptionMessage(ex));

                this.algoAeLevel = BRIGHTNESS_ADJUST_STATE_DEFAULT;

            }

            // Example with circleLevel 50 and lightLevel 30: an AE level of 20 gives 3, then 4
            // outside the excluded modes; 40 gives 3; 60 gives 2.
            int lightLevel = CustomConfigurationUtilHelper.getLcdLightEnhanceFullModeAeLevel();

            int circleLevel = CustomConfigurationUtilHelper.getLcdLightEnhanceCircleModeAeLevel();

            // Full-screen light (4) is used only outside the night and video modes.
            int lcdLightStatus = this.algoAeLevel < circleLevel ? 3 : BRIGHTNESS_ONLY_FRONT_FLASH;

            if (this.algoAeLevel < lightLevel) {

                boolean isZalnoRiaMode = false;

                if (super.mode != null && super.mode.getModeName() != null) {

                    String modeName = super.mode.getModeName();

                    isZalnoRiaMode = "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode".equals(modeName) 

                            || "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode".equals(modeName);

                }

                if (!isZalnoRiaMode && !"com.huawei.camera2.mode.video.VideoMode".equals(super.mode.getModeName())) {

                    lcdLightStatus = 4;

                }

            }

            this.captureLcdLightStatus = lcdLightStatus;

            // Logs only on a change, not on every result.
            if (this.lastCaptureLcdLightStatus != this.captureLcdLightStatus) {

                this.lastCaptureLcdLightStatus = this.captureLcdLightStatus;

                FeatureConflictUtil.appendAndDebugLog(new StringBuilder("updateCaptureLcdLightStatus algoAeLevel:").append(this.algoAeLevel) 

                        .append(" mCaptureLcdLightStatus:"), this.captureLcdLightStatus, "b");

            }

        }

        // In FrontZalnoRiaMode the brightNum value drives the light instead of the debounce. This
        // branch always returns, so the tip update at the end never runs in this mode.
        if (super.mode != null && "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode".equals(super.mode.getModeName())) {

            try {

                // A missing brightNum ends processing for this result, with no events posted.
                if (partialResult.get(CaptureResultKeys.brightNum) == null) {

                    return;

                }

                brightNum = partialResult.get(CaptureResultKeys.brightNum).intValue();

            } catch (IllegalArgumentException e) {

                // An unsupported key is treated as brightNum 0, which falls to the default case if
                // it differs from the last value.
                brightNum = 0;

                Log.debug("b", "get brightNum error: {}", new String[] { e.getMessage() } );

            }

            // Events post only when brightNum changes. For example, a sequence 1, 1, 2 posts on
            // the first 1 and on the 2 only.
            if (this.lastBrightNum != brightNum) {

                this.lastBrightNum = brightNum;

                boolean isOpenLcd;

                switch (brightNum) {

                // Value 1 turns compensation and the mask colour on.
                case BRIGHTNESS_ADJUST_STATE_BLACK_WHITE:

                    this.bus.post(new GlobalChangeEvent.LcdCompensateChanged(true, -1));

                    GlobalChangeEvent.ChangeMaskColorEvent color = new GlobalChangeEvent.ChangeMaskColorEvent(true);

                    this.bus.post(color);

                    isOpenLcd = true;

                    break;

                // Value 2 turns compensation on but the mask colour off.
                case BRIGHTNESS_ONLY_FRONT_FLASH:

                    this.bus.post(new GlobalChangeEvent.LcdCompensateChanged(true, -1));

                    color = new GlobalChangeEvent.ChangeMaskColorEvent(false);

                    this.bus.post(color);

                    isOpenLcd = true;

                    break;

                // Any other value, including 0, turns both compensation and the mask off, and the
                // flash mode goes to off.
                default:

                    this.bus.post(new GlobalChangeEvent.LcdCompensateChanged(false, -1));

                    color = new GlobalChangeEvent.ChangeMaskColorEvent(false);

                    this.bus.post(color);

                    isOpenLcd = false;

                    break;

                }

                this.applyFlashMode(isOpenLcd);

            }

            return;

        } else {

            if (!this.capturing) {

                // Example: if isNeedLcd flips at one result, the counter resets to 0; the next six
                // unchanged results count 1 to 6, and the sixth posts. The seventh and later
                // results do not post again until another reset.
                if (preNeedLcd == this.isNeedLcd) {

                    this.sameNeedLcdCount += 1;

                    // Post the compensation change once the state has been stable for six results.
                    if (this.sameNeedLcdCount == 6) {

                        this.applyFlashMode(this.isNeedLcd);

                        GlobalChangeEvent.LcdCompensateChanged changed = new GlobalChangeEvent.LcdCompensateChanged(this.isNeedLcd, -1);

                        Log.debug("b", "lcdCompChangedRunnable post " + changed);

                        this.bus.post(changed);

                    }

                } else {

                    RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("processCaptureResult isNeedLcd change to "), this.isNeedLcd, "b");

                    this.sameNeedLcdCount = 0;

                }

            } else {

                // During capture the counter stays at 0, so six stable results are needed after
                // closeScreenLcdLight before anything posts.
                RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("processCaptureResult isCapturing isNeedLcd "), this.isNeedLcd, "b");

                this.sameNeedLcdCount = 0;

            }

        }

        if (this.statusCallback != null) {

            boolean tipVisible = true;

            // The tip is shown only while status 4 is selected.
            if (this.captureLcdLightStatus != 4) {

                tipVisible = false;

            }

            this.statusCallback.setTipVisible(tipVisible);

        }

    }

    @Override
    protected void processPreCapture(@NonNull CaptureParameter captureParam, @NonNull Promise promise) {

        super.processPreCapture(captureParam, promise);

    }

    /**
     * Held as a separate object, so registration and unregistration on the bus concern only this
     * subscriber. A true event always calls openLcdLight, even if the light is already on, and a
     * false one closes the screen light and soft flash.
     */
    public final class AntiColorListener {
        @Subscribe(sticky = true)

        public void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {

            Log.debug("b", "onAntiColorEvent: " + event);

            FrontLightMode.this.antiBackground = event.isAntiBackground();

            if (FrontLightMode.this.antiBackground) {

                FrontLightMode.openLcdLight(FrontLightMode.this);

                return;

            } else {

                FrontLightMode.this.closeLcdLight(true);

                return;

            }

        }

    }

}
