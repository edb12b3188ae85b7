package com.huawei.camera2.api.platform.service;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;

/**
 * Interface used for focus.
 */
public interface FocusExecutor {

    /**
     * Adjust the focus mode.
     *
     * @param mode      new focus mode to set.
     * @param type      exit type.
     * @param listener exit notification.
     * @return true if set successfully, false otherwise.
     */
    boolean setFocusMode(FocusService.FocusMode mode, FocusService.ExitType type, FocusService.OnExitListener listener);

    /**
     * Get current focus mode.
     *
     * @return current focus mode type.
     */
    FocusService.FocusMode getFocusMode();

    /**
     * change manual focus distance.
     *
     * @param distance manual focus distance needs to be set.
     * @return true if change manual focus distance successfully, else false.
     */
    boolean setFocusDistance(float distance);

    /**
     * set CAF region and persist.
     *
     * @param region  Caf region needs to be set.
     * @param persist true if focus region is to be kept after capture, otherwise false.
     * @return true if set region successfully, false otherwise.
     */
    boolean setCafRegion(RectRegion region, boolean persist);

    /**
     * Lock focus after AF point refocusing.
     *
     * @return true if lock focus is successful, false otherwise.
     */
    boolean lockFocus();

    /**
     * Unlock focus.
     *
     * @param delay delay time of auto-focus
     * @return true if unlock focus successfully, else false.
     */
    boolean unlockFocus(long delay);

    /**
     * Unlock focus as taf in AF_C.
     *
     * @param delay delay time of Auto-focus.
     * @return true if unlock Focus taf successfully, else failed.
     */
    boolean unlockFocusAsTaf(long delay);

    /**
     * set taf region.
     *
     * @param region auto-focus region at current focus mode.
     * @return true if set Auto-focus region successfully, else false.
     */
    boolean setTafRegion(RectRegion region);

    /**
     * Autofocus the given point.
     *
     * @param focusPoint          focus point of current taf region.
     * @param runnable            focus state callback.
     * @return true if autofocus success, false otherwise.
     */
    boolean autoFocus(Point focusPoint, FocusService.FocusStateCallback runnable);

    /**
     * If show the caf indicator, should do it here.
     *
     * @param show true if caf indicator should be shown, false if caf indicator should be hidden.
     * @return true if show the caf indicator success, false otherwise.
     */
    boolean showCafIndicator(boolean show);

    /**
     * enable unlock after touch focus.
     *
     * @param enable enable or disable function "unlock after touch focus".
     * @return true if set successfully, false otherwise.
     */
    boolean enableUnlockAfterTouchFocus(boolean enable);

    /**
     * Whether TAF locked when long pressing.
     *
     * @return true if TAF locked when long press, false if TAF not locked on long press.
     */
    boolean isFocusLockedOnLongPress();

    /**
     * enable set to touch focusable.
     *
     * @param able can focus by touch.
     * @return if set success, return true.
     */
    boolean setTouchFocusable(boolean able);

    /**
     * set focus unlockable.
     *
     * @param able can unlock focus.
     * @return if set success, return true.
     */
    boolean setUnlockable(boolean able);

    /**
     * Whether the focus lock is fast.
     *
     * @return true if the focus lock is fast.
     */
    boolean isFastFocusLock();

    /**
     * Whether the camera does AE without AF.
     *
     * @return true if the camera does AE without AF.
     */
    boolean isCameraAeWithoutAf();

    /**
     * Set the persist state of AE and AF after picture being taken.
     *
     * @param persist Whether to keep the persist state of AE and AF after picture being taken.
     * @return if persist set successfully return true
     */
    boolean setPersist(boolean persist);

    /**
     * Enable detecting when focus is not unlockable.
     *
     * @param invoke whether to enable detecting.
     * @return true if set successfully, false otherwise.
     */
    boolean enableDetectingWhenNotUnlockable(boolean invoke);

    /**
     * Exit current focus mode immediately, restore to its pre state.
     *
     * @return true if succeed, else false.
     */
    boolean exitCurrentFocusMode();

    /**
     * hide focus indicator.
     *
     * @return true if hide indicator success, false otherwise.
     */
    boolean hideIndicator();

    /**
     * whether some mode need preAETrigger.
     *
     * @return whether AETrigger is needed.
     */
    boolean isNeedPreAeTrigger();

    /**
     * This method toggles the display of the taf indicator.
     *
     * @param isCaptureTaker whether the focus indicator should be shown
     * @return true if show indicator success, false otherwise.
     */
    boolean showTafIndicator(boolean isCaptureTaker);

    /**
     * Show the focus indicator at the given point.
     *
     * @param point the point to show the indicator at.
     * @param isMFD is need manual focus distance.
     * @return true if show indicator success, false otherwise.
     */
    boolean showIndicatorAt(Point point, boolean isMFD);
}
