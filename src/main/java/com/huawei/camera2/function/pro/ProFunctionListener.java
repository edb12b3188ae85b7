package com.huawei.camera2.function.pro;

import com.huawei.camera2.api.plugin.core.CaptureParameter;

/**
 * Listener for pro function.
 */

public interface ProFunctionListener {
    /** Setting the exposure time
     * @param value current selected value **/
    void setExposureTime(String value);

    /** event the focus value changed callback
     * @param value current selected value **/
    void focusValueChanged(String value);

    /** event the exposure time value changed callback
     * @param value current selected value **/
    void exposureTimeValueChanged(String value);

    /** event the AF value changed callback
     * @param value current selected value **/
    void afValueChanged(String value);

    /** event the ISO on video resolution changed callback
     *  @param highSpeedFps Indicates whether the FPS is a high frame rate **/
    void updateIsoOnVideoResolution(String highSpeedFps);

    /** called when entering or leaving separate metering **/
    void onEnterMeteringSeparate(boolean meteringTouching);

    /** set Metering sensor value**/
    void setMeteringSensorValue(String value);

    /** Reset Iso and exposure time **/
    void resetIsoAndExposureTime();

    /** event the onEnterPostCapture callback **/
    void onEnterPostCapture();

    /** show message tips
     * @param orientation orientation of device
     * @param param event parameter***/
    void showTips(int orientation, String param);

    /** enter pre-capture callback **/
    void onEnterPreCapture(CaptureParameter captureParameter);

    /** event the manual focus distance value changed callback
     * @param distance float value for focus distance**/
    void onManualFocusDistanceChanged(float distance);

    /** Setting the af mode
     * @param afModeValue value of the af mode to use
     * @param isKeyboardNoInput is the event triggered by keyboard input **/
    void setAfMode(String afModeValue, boolean isKeyboardNoInput);

    /** Setting the auto exposure lock status
     *  @param lockStatus is lock ae or not **/
    void setAeLock(boolean lockStatus);

    /** Setting the auto focus lock status
     **  @param lockStatus is lock af or not **/
    void setAfLock(boolean lockStatus);

    /** Setting the auto white balance lock status
     * @param lockStatus is lock awb or not**/
    void setAwbLock(boolean lockStatus);

    /** reset all parameter to null or auto**/
    void resetAllParameter();
}
