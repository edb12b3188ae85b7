/*
 * Shows or hides an image-and-text tip through TipsPlatformService, judged from each completed
 * capture while a feature such as FLASH or FRONT_LCD is set to "auto". attach stores the
 * environment, registers ValueChangedListener for the feature value and reads the LCD compensation
 * capability into lcdMode; the listener then adds or removes captureCallback on the preview flow.
 * captureCallback decides visibility from the AE state or a vendor compensation key and calls
 * setTipVisible, which posts showTip or hideTip to a main-thread handler. tipShown and
 * featureValue are shared by these paths and decide whether a show or hide is posted at all.
 */
package app.shortcut;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.ui.VendorKeys;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.lcd.LcdFunction;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

public final class LcdTipFeature {
    public static final int zero = 0;
    private static final String TAG = "A";
    FunctionEnvironmentInterface environment;

    private Context context;
    private FeatureId featureId;
    private Byte lcdMode;
    private Drawable tipDrawable;
    Handler handler;

    private boolean tipShown = false;
    String featureValue;
    private UiServiceInterface.OnFeatureValueChangedListener valueListener;

    /**
     * Runs once per completed preview frame while registered, and only ever turns the tip on or
     * off through setTipVisible.
     */
    HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public final void onCaptureCompleted(
                @NonNull CameraCaptureSession session,
                @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            // Both stay unset until attach, so frames arriving earlier are ignored.
            if (environment == null || featureId == null) {
                return;
            }
            // The value is read again on each frame with no listener, so a switch away from "auto"
            // stops tips even before the callback is removed.
            if (!"auto".equals(environment.getUiService().getFeatureValue(featureId, null))) {
                return;
            }
            // For FLASH the AE state decides: FLASH_REQUIRED shows the tip, any other state hides
            // it; a missing state falls through to the LCD checks below.
            if (featureId == FeatureId.FLASH) {
                Integer flashState = result.get(CaptureResult.CONTROL_AE_STATE);
                if (flashState != null) {
                    setTipVisible(flashState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED);
                    return;
                }
            }

            // lcdMode is null when the camera does not report the compensation characteristic; the
            // LCD path is then skipped.
            if (lcdMode == null) {
                return;
            }
            boolean isFrontFlashOn;
            // Mode 2 turns front fill on unconditionally; mode 3 turns it on only when the current
            // mode name is not in LcdFunction.supportedModes; any other value leaves it off.
            if (lcdMode.byteValue() == 2) {
                isFrontFlashOn = true;
            } else if (lcdMode.byteValue() == 3) {
                isFrontFlashOn = !LcdFunction.supportedModes.contains(environment.getModeName());
            } else  {
                Log.pass();
                isFrontFlashOn = false;
            }
            // 绑定前置lcd补光，受前置补光开关控制
            boolean lcdOpen = featureId == FeatureId.FRONT_LCD && isFrontFlashOn;
            if (lcdOpen) {
                try {
                    // Reading a vendor key the result does not know can throw
                    // IllegalArgumentException; both that and a missing value only log and leave
                    // the tip as it was.
                    Byte isNeedLcdCompensate = result.get(VendorKeys.CaptureResultKeys.needLcdCompensate);
                    if (isNeedLcdCompensate != null) {
                        setTipVisible(isNeedLcdCompensate.byteValue() != 0);
                    } else {
                        Log.error("A", "HUAWEI_NEED_LCD_COMPENSATE:is not exist");
                    }
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, "Exception ex:HUAWEI_NEED_LCD_COMPENSATE:is not exist");
                }
            }
        }
    };

    /**
     * The handler is bound to the main looper so every show and hide runs on the UI thread;
     * featureId and lcdMode keep placeholder values until attach.
     */
    public LcdTipFeature() {
        handler = new Handler(Looper.getMainLooper());
        featureId = FeatureId.DEFAULT;
        lcdMode = null;
        valueListener = new ValueChangedListener(this);
    }

    /**
     * Runs on the handler; tipShown is set only after the image view is shown.
     */
    public static void showTip(LcdTipFeature feature, TipsPlatformService tipsPlatformService, String tipTxt) {
        Log.info(TAG, "show");
        tipsPlatformService.showImageView(feature.tipDrawable, tipTxt);
        feature.tipShown = true;
    }

    public static void hideTip(LcdTipFeature feature, TipsPlatformService tipsPlatformService) {
        Log.info(TAG, "hide");
        // Passing nulls to showImageView clears the tip.
        tipsPlatformService.showImageView(null, null);
        feature.tipShown = false;
    }

    /**
     * Must run before the other methods take effect, because setTipVisible and detach return early
     * while context is null.
     */
    public final void attach(@NonNull FeatureId featureId,
                             @NonNull FunctionEnvironmentInterface functionEnvInterface) {
        Log.info(TAG, "attach " + featureId.toString());
        this.environment = functionEnvInterface;
        context = environment.getContext();
        tipDrawable = context.getDrawable(2131231947);

        this.featureId = featureId;
        // The returned value is ignored; the call is made to register valueListener for later
        // changes.
        environment.getUiService().getFeatureValue(this.featureId, valueListener);

        lcdMode = environment.getCharacteristics().get(VendorKeys.CameraCharacteristicsKeys.lcdCompensateSupported);
    }

    /**
     * Clears the tip directly on the calling thread, unlike setTipVisible, and resets tipShown so
     * a later attach starts hidden.
     */
    public final void detach() {
        if (environment == null || context == null) {
            return;
        }

        Log.info(TAG, "detach");
        environment.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
        TipsPlatformService tipsPlatformService = ActivityUtil.getCameraEnvironment(
                context).get(PlatformService.class).getService(TipsPlatformService.class);
        tipsPlatformService.showImageView(null, null);
        tipShown = false;
    }

    /**
     * Picks the front or rear text by camera facing, then posts a show only when the tip is hidden
     * and the feature is not "off", or a hide only when it is shown.
     */
    public final void setTipVisible(boolean tipVisible) {
        if (context == null) {
            return;
        }
        TipsPlatformService tipsPlatformService = ActivityUtil.getCameraEnvironment(
                context).get(PlatformService.class).getService(TipsPlatformService.class);
        String tipTxt = environment.isFrontCamera()
                ? context.getResources().getString(2131886235) : context.getResources()
                .getString(2131886881);
        if (tipVisible) {
            if (tipShown || "off".equals(featureValue)) {
                return;
            }
            handler.post(() -> showTip(this, tipsPlatformService, tipTxt));
        } else if (tipShown) {
            handler.post(() -> hideTip(this, tipsPlatformService));
        }
    }
}
