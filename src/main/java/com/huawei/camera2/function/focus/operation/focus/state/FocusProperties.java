/*
 * Holds the mutable settings shared by every focus state. The same instance passes from each state
 * to the next, so the current and last focus modes and the indicator and touch flags outlive state
 * switches. The three UI collaborators are fixed at construction. The other fields are plain
 * getters and setters, changed mostly through BaseState methods and setFocusMode.
 */
package com.huawei.camera2.function.focus.operation.focus.state;

import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.function.focus.OperatorController;
import com.huawei.camera2.function.focus.ui.Indicator;

/**
 * 焦距公共属性类
 */
public class FocusProperties {
    private final Indicator indicator;
    /**
     * Shows the metering assist at the touch point and resets it; MeteringSeparateState drives
     * both.
     */
    private final OperatorController meteringOperator;
    private final Indicator exposureIndicator;
    /**
     * Starts as null and is set to null again when metering-separate focus begins; setFocusMode
     * compares against it to detect an unchanged mode.
     */
    private FocusService.FocusMode focusMode;
    /**
     * Saved only when setFocusMode is called with resetLastMode true; the exit paths in the states
     * restore this mode.
     */
    private FocusService.FocusMode lastFocusMode;

    // 是否显示持续对焦(CAF)指示器
    private boolean isShowCafIndicator = true;
    // 是否显示触摸对焦(TAF)指示器
    private boolean isShowTafIndicator = true;
    // 是否在触摸区域对焦
    private boolean isFocusOnTouchedRegion = false;
    // 触摸对焦后是否允许解锁
    private boolean isUnlockableAfterTouchFocus = true;
    // 是否允许打断自动对焦
    private boolean isInterruptTafSupported = false;

    public FocusProperties(Indicator indicator, OperatorController meteringOperator,
                           Indicator exposureIndicator) {
        this.indicator = indicator;
        this.meteringOperator = meteringOperator;
        this.exposureIndicator = exposureIndicator;
    }

    public Indicator getExposureIndicator() {
        return exposureIndicator;
    }

    public FocusService.FocusMode getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(FocusService.FocusMode focusMode) {
        this.focusMode = focusMode;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public FocusService.FocusMode getLastFocusMode() {
        return lastFocusMode;
    }

    public void setLastFocusMode(FocusService.FocusMode lastFocusMode) {
        this.lastFocusMode = lastFocusMode;
    }

    public OperatorController getMeteringOperator() {
        return meteringOperator;
    }

    public boolean isFocusOnTouchedRegion() {
        return isFocusOnTouchedRegion;
    }

    public void setFocusOnTouchedRegion(boolean focusOnTouchedRegion) {
        isFocusOnTouchedRegion = focusOnTouchedRegion;
    }

    public boolean isShowCafIndicator() {
        return isShowCafIndicator;
    }

    public void setShowCafIndicator(boolean showCafIndicator) {
        isShowCafIndicator = showCafIndicator;
    }

    public boolean isShowTafIndicator() {
        return isShowTafIndicator;
    }

    public void setShowTafIndicator(boolean showTafIndicator) {
        isShowTafIndicator = showTafIndicator;
    }

    public boolean isInterruptTafSupported() {
        return isInterruptTafSupported;
    }

    public void setInterruptTafSupported(boolean interruptTafSupported) {
        isInterruptTafSupported = interruptTafSupported;
    }

    public boolean isUnlockableAfterTouchFocus() {
        return isUnlockableAfterTouchFocus;
    }

    public void setUnlockableAfterTouchFocus(boolean unlockableAfterTouchFocus) {
        isUnlockableAfterTouchFocus = unlockableAfterTouchFocus;
    }
}
