/*
 * Decides whether the capture effect may play as soon as the shutter is pressed, from a trigger
 * name and a light value pushed in through setters plus the current flash, timer, temperature and
 * mode state. The two values live in a lazily created singleton held by Inner, whose constructor
 * also loads the light limit into the static minLimitedLv. The first check reads that static field
 * without touching Inner, so canPlayCaptureEffectWhenClick returns false until setTrigger or
 * setLvValue has run. Each failing check returns false, and only when all pass does it return
 * true.
 */
package com.huawei.camera2.utils;

import android.content.Context;

import com.huawei.camera.controller.DeepLinkCaptureController;
import com.huawei.camera2.api.platform.service.LowTempService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.function.FeatureId;

import app.mode2.ModeEnvironment;
import app.shortcut.SmartAssistant;
import mivovia.material.OverTemperatureController;

import java.util.Optional;

public class CaptureConditionChecker {
    private static final String TAG = "CaptureConditionChecker";

    /**
     * Written by setTrigger and read by the check, possibly from different threads, hence
     * volatile; it stays null until set, and null fails the shutterButton comparison.
     */
    private volatile String trigger;
    private volatile int lvValue;
    /**
     * Integer.MAX_VALUE means not supported; it stays that way until Inner's instance is created,
     * or if the configured limit is itself that value.
     */
    private static int minLimitedLv = Integer.MAX_VALUE;

    private CaptureConditionChecker() {
        initLvLimit();
    }

    private static class Inner {
        private static final CaptureConditionChecker INSTANCE = new CaptureConditionChecker();
    }

    private static void initLvLimit() {
        minLimitedLv = CustUtil.getCaptureDecoupleLvValue();
        Log.info(TAG, "init min lv value: " + minLimitedLv);
    }

    /**
     * can play capture effect when click
     *
     * @param context mode environment
     * @return allow capture if true, otherwise false
     */
    public static boolean canPlayCaptureEffectWhenClick(Context context) {
        if (minLimitedLv == Integer.MAX_VALUE) {
            Log.info(TAG, "device not support");
            return false;
        }
        if (context == null || isUnsupportedMode(context)) {
            return false;
        }
        if (!"shutterButton".equals(Inner.INSTANCE.trigger)) {
            Log.info(TAG, "unsupported trigger: " + Inner.INSTANCE.trigger);
            return false;
        }
        // For example, with a limit of 5, a light value of 4 blocks the effect and 5 passes.
        if (Inner.INSTANCE.lvValue < minLimitedLv) {
            Log.info(TAG, "lv value is {}, less than {}", Inner.INSTANCE.lvValue, minLimitedLv);
            return false;
        }
        if (isFlashCanBeOn(context)) {
            return false;
        }
        if (needCounterDown(context)) {
            return false;
        }
        if (isLowTemperature(context)) {
            return false;
        }
        if (OverTemperatureController.getTemperatureLevel() > 0) {
            Log.debug(TAG, "temp too high");
            return false;
        }
        Log.info(TAG, "allow play capture effect when click");
        return true;
    }

    public static void setTrigger(String trigger) {
        Inner.INSTANCE.trigger = trigger;
    }

    public static void setLvValue(int lvValue) {
        Inner.INSTANCE.lvValue = lvValue;
    }

    private static boolean isFlashCanBeOn(Context context) {
        String flashState = ActivityUtil.getUiService(context).getFeatureValue(FeatureId.FLASH, null);
        Log.info(TAG, "flash state: " + flashState);
        // Anything other than "off", including a null feature value, counts as flash that may fire
        // and blocks the effect.
        return !"off".equals(flashState);
    }

    /**
     * A value above zero from any of the three timer sources means a countdown, which blocks the
     * effect.
     */
    private static boolean needCounterDown(Context context) {
        int timerSeconds = SmartAssistant.getTimerSeconds();
        if (timerSeconds > 0) {
            return true;
        }
        if (DeepLinkCaptureController.getInstance().getCountDownTime() > 0) {
            return true;
        }
        int timerCapturedSecond = SecurityUtil.parseInt(ActivityUtil.getUiService(context).getFeatureValue(FeatureId.WATER_DROP_TIMER_CAPTURE, null));
        Log.info(TAG, "timer capture value: " + timerCapturedSecond);
        return timerCapturedSecond > 0;
    }

    private static boolean isLowTemperature(Context context) {
        // Falls back to -1 when any link of the chain is missing, which counts as not low
        // temperature.
        int lowTempState = Optional.ofNullable(ModeUtil.getFunctionEnvironment(context))
                .map(ModeEnvironment::getPlatformService)
                .map(platformService -> platformService.getService(LowTempService.class))
                .map(LowTempService::getLowTempStatus)
                .orElse(-1);
        Log.info(TAG, "lowTempState" + lowTempState);
        // status 1 means the device is in the low temperature state
        return lowTempState == 1;
    }

    private static boolean isUnsupportedMode(Context context) {
        // Only PhotoMode is supported; if the mode name cannot be read, the null result counts as
        // unsupported.
        return !"com.huawei.camera2.mode.photo.PhotoMode".equals(
                Optional.ofNullable(ModeUtil.getFunctionEnvironment(context))
                        .map(ModeEnvironment::getPlatformService)
                        .map(platformService -> platformService.getService(ModeSwitchService.class))
                        .map(ModeSwitchService::getCurrentModeName)
                        .orElse(null));
    }
}
