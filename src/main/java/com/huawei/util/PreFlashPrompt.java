/*
 * Shows or hides a flash or fill-light tip icon while the watched feature is set to "auto" and
 * preview capture results call for extra light. attach stores the environment, loads the icon,
 * registers flashValueListener for the feature and reads the LCD compensation support byte. When
 * the value is "auto", the listener adds hwCaptureCallback to the preview flow after a short
 * delay; any other value removes it and hides the tip. For each completed frame, the callback
 * decides from the AE state (FLASH) or the LCD compensation result (FRONT_LCD) and calls
 * showPreFlashPromptView, which posts the UI change to the main thread. detach drops pending
 * posts, the callback and the tip.
 */
package com.huawei.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.lcd.LcdFunction;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureResultEx;

public class PreFlashPrompt {
    private static final String TAG = PreFlashPrompt.class.getSimpleName();
    /**
     * Milliseconds the listener waits before adding hwCaptureCallback after the value becomes
     * auto; detach or a later "off" value cancels the pending add.
     */
    private static final long ADD_CALLBACK_DELAY = 150L;
    /**
     * Last value seen by the listener; "off" blocks the show path even when a frame asks for the
     * tip.
     */
    private String flashStatus;
    private Drawable flashDrawable;
    /**
     * Set only inside the posted runnables, after the tip has actually changed; it lets repeated
     * frames with the same answer skip posting.
     */
    private boolean hasShowTips = false;
    /**
     * Main-looper handler; tip changes and the delayed callback registration all run on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private FeatureId currentFeatureId = FeatureId.DEFAULT;
    private Context context;
    /**
     * Read from the camera characteristics in attach; null skips the LCD logic in the callback,
     * which acts only on the values 2 and 3.
     */
    private Byte lcdType = null;
    private FunctionEnvironmentInterface env;

    /**
     * Must run before the rest of the class is used; the listener, the callback and
     * showPreFlashPromptView all return early while env is null.
     */
    public void attach(@NonNull FunctionEnvironmentInterface functionEnv, @NonNull FeatureId featureId) {
        Log.info(TAG, "attach " + featureId.toString());
        env = functionEnv;
        context = functionEnv.getContext();
        flashDrawable = context.getDrawable(R.drawable.preflash_prompt);
        currentFeatureId = featureId;
        env.getUiService().getFeatureValue(currentFeatureId, flashValueListener);
        lcdType = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_LCD_COMPENSATE_SUPPORTED);
    }

    /**
     * Clears env but keeps context, so later listener, callback and show calls stop at their env
     * checks.
     */
    public void detach() {
        if (env == null || context == null){
            return;
        }
        Log.info(TAG, "detach");
        handler.removeCallbacksAndMessages(null);
        env.getMode().getPreviewFlow().removeCaptureCallback(hwCaptureCallback);
        // This hides the tip directly instead of through the handler, since pending posts were
        // just removed.
        ActivityUtil.getCameraEnvironment(context).get(PlatformService.class).getService(TipsPlatformService.class)
                .showImageView(null, null);
        hasShowTips = false;
        env = null;
    }

    /**
     * The tip text depends on whether the front camera is active; show returns when the tip is
     * already up or the flash is "off", and hide returns when nothing is shown.
     */
    public void showPreFlashPromptView( boolean show) {
        // if context or env is null, regard as destroy
        if (context == null || env == null) {
            return;
        }
        TipsPlatformService tipsService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class)
                .getService(TipsPlatformService.class);
        String tips = env.isFrontCamera() ? context.getResources().getString(R.string.accessibility_fill_light_turned_on)
                : context.getResources().getString(R.string.flash_turned_on);
        if (show) {
            if (hasShowTips || "off".equals(flashStatus)) {
                return;
            }
            handler.post(() -> {
                Log.info(TAG, "show");
                tipsService.showImageView(flashDrawable, tips);
                hasShowTips = true;
            });
        } else {
            if (!hasShowTips) {
                return;
            }
            handler.post(() -> {
                Log.info(TAG, "hide");
                tipsService.showImageView(null, null);
                hasShowTips = false;
            });
        }
    }

    /**
     * Reacts to changes of the watched feature value by turning per-frame checking on or off.
     */
    private UiServiceInterface.OnFeatureValueChangedListener flashValueListener = new UiServiceInterface.OnFeatureValueChangedListener() {
        @Override
        public void onValueChanged(@NonNull String value, boolean needRestartSession) {
            if (env == null) {
                return;
            }
            Log.warn(TAG, "onValueChanged value = " + value);
            flashStatus = value;
            // For "auto", registration waits ADD_CALLBACK_DELAY; every other value removes the
            // callback and hides the tip at once.
            if ("auto".equals(value)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.info(TAG,"flash auto to show ");
                        env.getMode().getPreviewFlow().addCaptureCallback(hwCaptureCallback);
                    }
                }, ADD_CALLBACK_DELAY);
            }else {
                Log.info(TAG,"onValueChanged hide ");
                if ("off".equals(value)) {
                    // Only "off" cancels pending handler work, such as a delayed add or a queued
                    // show.
                    handler.removeCallbacksAndMessages(null);
                }
                showPreFlashPromptView(false);
                env.getMode().getPreviewFlow().removeCaptureCallback(hwCaptureCallback);
            }
        }
    };

    /**
     * Runs on every completed preview frame while registered, choosing whether to show the tip.
     */
    private HwCaptureCallback hwCaptureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            if (env==null||currentFeatureId==null){
                return;
            }
            // Re-reads the current value on each frame, so any non-auto value stops here even if
            // the callback is still registered.
            String value = env.getUiService().getFeatureValue(currentFeatureId,null);
            if (!"auto".equals(value)) {
                return;
            }
            // For FLASH with an AE state present, the tip shows only when the state is
            // FLASH_REQUIRED, and the method returns; with no AE state it falls through to the LCD
            // logic.
            if (currentFeatureId == FeatureId.FLASH) {
                Integer flashType = result.get(CaptureResult.CONTROL_AE_STATE);
                if (flashType != null) {
                    showPreFlashPromptView(flashType == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED);
                    return;
                }
            }
            if (lcdType == null) {
                return;
            }
            boolean shouldShow;
            // lcdType 2 always qualifies, 3 qualifies only when the current mode is not in
            // LcdFunction.supportedModes, and any other value does not.
            if (lcdType == 2) {
                shouldShow = true;
            }else if (lcdType == 3){
                shouldShow = !LcdFunction.supportedModes.contains(env.getModeName());
            }else {
                Log.pass();
                shouldShow = false;
            }

            // Only FRONT_LCD consults HUAWEI_NEED_LCD_COMPENSATE: non-zero shows the tip and zero
            // hides it, while a missing value or a rejected key only logs an error and leaves the
            // tip as it is.
            if (currentFeatureId== FeatureId.FRONT_LCD && shouldShow) {
                try {
                    Byte necessity = result.get(CaptureResultEx.HUAWEI_NEED_LCD_COMPENSATE);
                    if (necessity != null) {
                        showPreFlashPromptView(necessity != 0);
                    }else {
                        Log.error(TAG,"HUAWEI_NEED_LCD_COMPENSATE:is not exist");
                    }
                }catch (IllegalArgumentException e) {
                    Log.error(TAG,"Exception ex:HUAWEI_NEED_LCD_COMPENSATE:is not exist");
                }
            }
        }
    };
}
