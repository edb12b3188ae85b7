/*
 * Exposes the timer capture feature to the camera framework. It picks a UI supporter by product
 * type, which supplies the offered values and widgets, stores the chosen value, and hands it to a
 * TimerCaptureRequest that runs the countdown. attach creates that request once, reuses it on
 * later attaches, registers it on the event bus and listens for screen display mode changes;
 * detach undoes these steps and resets the mode tracking. A display mode change cancels a running
 * countdown without capturing: on any change when isTetonProduct is true, otherwise only on a
 * change from mode 3 to mode 1.
 */
package com.huawei.camera2.function.timercapture;

import common.support.util.helper.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.FlipController;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * the function of timerCapture.
 *
 */
public class TimerCaptureFunction extends FunctionBase {
    private static final String TAG = "TimerCaptureFunction";
    private FlipController flipController;
    /**
     * Chosen when the object is built, so getSupportedValueSet and getUiElements work before
     * attach; initEnv chooses again with the same test.
     */
    private TimerCaptureBaseUiSupporter uiSupporter = ProductTypeUtil.isCarProduct() ? new TimerCaptureTabBarUi() : new TimerCaptureSettingUi();
    private TimerCaptureRequest request;
    // -1: display mode not known yet
    private int lastDisplayMode = -1;
    private int currentDisplayMode = -1;

    @Override
    public void initEnv(@NonNull FunctionEnvironmentInterface env) {
        super.initEnv(env);
        if (ProductTypeUtil.isCarProduct()) {
            uiSupporter = new TimerCaptureTabBarUi();
        } else {
            uiSupporter = new TimerCaptureSettingUi();
        }
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        initEnv(env);
        // The request object is kept across detach and attach, so its timer value survives;
        // handleAttach clears its detached flag and gives its timer the context.
        if (request == null) {
            request = new TimerCaptureRequest();
        }
        request.handleAttach(env.getContext());
        env.getBus().register(request);
        flipController = env.getPlatformService().getService(FlipController.class);
        if (flipController != null) {
            flipController.addScreenDisplayModeChangeListener(screenDisplayModeChangeListener);
        }
        // Seeds the current mode, so the first change callback has a real previous value for the
        // mode 3 to 1 check.
        currentDisplayMode = AppUtil.getDisplayMode();
    }

    // 3 is the second screen display mode, 1 the full screen one
    private boolean isSecondToFullForTah() {
        return lastDisplayMode == 3
                && currentDisplayMode == 1;
    }

    private final FlipController.ScreenDisplayModeChangeListener screenDisplayModeChangeListener = displayMode -> {
        LogHelper.logIntValue("on screen display mode changed: ", displayMode, TAG);
        // A callback with an unchanged mode is ignored, so lastDisplayMode keeps the mode that was
        // current before the last real change.
        if (displayMode == currentDisplayMode) {
            return;
        } else {
            lastDisplayMode = currentDisplayMode;
            currentDisplayMode = displayMode;
        }

        if ((ProductTypeUtil.isTetonProduct() || isSecondToFullForTah()) && request != null) {
            request.cancelCountDown(false);
        }
    };

    @Override
    public void detach(boolean isModeChanged) {
        super.detach(isModeChanged);
        if (request != null) {
            env.getBus().unregister(request);
            request.handleDetach();
        }
        if (flipController != null) {
            flipController.removeScreenDisplayModeChangeListener(screenDisplayModeChangeListener);
        }
        // Reset to unknown so a mode left over from the previous attach can't satisfy the 3 to 1
        // check.
        lastDisplayMode = -1;
        currentDisplayMode = -1;
    }

    @Override
    public boolean set(@NonNull String currentValue, boolean needStore, boolean repeatSet, boolean needUpdateUi) {
        if (needStore) {
            // Stores the raw string under timer_capture_extension only when asked; get reads the
            // same key.
            persist("persist_forever", "timer_capture_extension", false, false,
                    currentValue);
        }
        // Needs attach to have created the request; isMute is always passed as false.
        request.set(env, currentValue, needStore, repeatSet, false);
        return true;
    }

    @Override
    @NotNull
    public FeatureId getFeatureId() {
        return FeatureId.WATER_DROP_TIMER_CAPTURE;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return uiSupporter.getSupportedValueSet();
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return uiSupporter.getUiElements(context);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface cpi) {
        // When a conflicting feature disables this one, the first listed value is reported, which
        // is 0 in both supporters' lists.
        if (cpi.isDisabled()) {
            return String.valueOf(uiSupporter.getDisableValue());
        }
        String storeValue = read("persist_forever", "timer_capture_extension", false,
                false, null);
        // With nothing stored yet, the same first value is returned, e.g. "0".
        if (storeValue == null) {
            return String.valueOf(uiSupporter.getDisableValue());
        } else {
            return storeValue;
        }
    }
}
