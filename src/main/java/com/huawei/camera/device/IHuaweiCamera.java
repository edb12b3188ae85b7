/*
 * Declares camera operations beyond those of the platform Camera class, for ICamera
 * implementations to provide. Most settings are passed as Strings and their supported values come
 * back as List<String>, so nothing in the signatures limits what a caller can pass. Every setter
 * returns void and reports no result. Several features are switched by argument-free open/close
 * pairs, and callbacks are registered through setters, two of which take a plain Object.
 */
package com.huawei.camera.device;

import android.hardware.Camera;

import com.huawei.camera.device.callback.ExposureMeasureCallback;
import com.huawei.camera.device.callback.ExposurePreviewStateCallback;
import com.huawei.camera.device.callback.LCDCompensateCallback;
import com.huawei.camera.device.callback.PreviewParametersCallback;

import java.util.List;

public interface IHuaweiCamera {

    /**
     * Unlike most settings here the beauty level is an int, the same type that getMinBeautyLevel
     * and getMaxBeautyLevel return.
     */
    void setBeautyLevel(int beautyLevel);

    int getMinBeautyLevel();

    int getMaxBeautyLevel();

    void setPictureNumber(int num);

    int getMaxBurstCount();

    void setCapturePrepare(String isPrepare);

    void cancelTakePicture();

    void setHwCameraFlag(String flag);

    void setMeteringSeparationState(String state);

    void setRefocusState(String state);

    void setTargetRect(String rect);

    /**
     * Typed as Object, so the compiler checks nothing about the callback passed;
     * setDualCameraStateChangedCallback is typed the same way.
     */
    void setTargetTrackingCallback(Object obj);

    void removeTarget();

    void startTargetTracking();

    void stopTargetTracking();

    void setDualCameraStateChangedCallback(Object obj);

    /**
     * The min and max focus values come back as Strings, while setFocusValue and getFocusValue use
     * int, so any comparison between them needs a conversion.
     */
    String getMinFocusValue();

    String getMaxFocusValue();

    void setFocusValue(int focusValue);

    int getFocusValue();

    void setFaceOrientation(int degree);

    /**
     * Takes Camera.Area entries, the platform type pairing a Rect with a weight.
     */
    void setFaceAeArea(List<Camera.Area> rectangles);

    List<String> getSupportedRelayoutModeValues();

    void setHWScope(String scope);

    void setRelayoutMode(String mode);

    void setFocusAssistMode(String supporedFocusAssist);

    /**
     * Results come back through the callback, not as a return value.
     */
    void startExposureMeasure(ExposureMeasureCallback callback);

    List<String> getSupportedCaptureModes();

    List<String> getSupportedDualModes();

    void setDualCameraMode(String value);

    void setExposureMode(String value);

    void setPreviewParametersCallback(PreviewParametersCallback previewParameterCallback);

    List<String> getSupportedExposureModes();

    void setExposurePreviewStateCallback(ExposurePreviewStateCallback previewStateCallback);

    List<String> getManualWBRange();

    /**
     * getManualWBRange returns Strings, while this setter takes an int.
     */
    void setManualWBValue(int colorTemperatureValue);

    List<String> getSupportedSensorIso();

    List<String> getSupportedSensorExposureTime();

    void setSensorIso(String sensorIso);

    void setSensorExposureTime(String sensorExposureTime);

    List<String> getSupportedMeteringModes();

    void setMeteringMode(String mode);

    void setManualFocusState(String state);

    void setAEMeasureParameter(String type);

    List<String> getSupportedAperture();

    void setApertureValue(String value);

    void setIso(String value);

    List<String> getSupportedIso();

    void setBrightness(String value);

    List<String> getSupportedBrightness();

    List<String> getEffectLevelRange();

    /**
     * getEffectLevelRange returns Strings, while this setter takes an int.
     */
    void setEffectLevel(int effectValue);

    List<String> getSupportedSaturation();

    void setSaturation(String value);

    List<String> getSupportedContrast();

    void setContrast(String value);

    boolean isOisSupported();

    void setOisState(String value);

    void setPanoramaMode(String value);

    void setVideoRecordingFaceBeauty(String bool);

    /**
     * Neither this nor any other open/close pair declared here has a getter, so the switched state
     * cannot be read back through this interface.
     */
    void openImageDenoise();

    void closeImageDenoise();

    boolean isImageDenoiseSupported();

    void openBeauty();

    void closeBeauty();

    void openMeiwo();

    void closeMeiwo();

    boolean isPhotoBeautySupported();

    boolean isWeltaNixSupported();

    void openHDRMovie();

    void closeHDRMovie();

    boolean isHDRMovieSupported();

    void setProMode(String mode);

    boolean isProModeSupported();

    boolean isManualFocusSupported();

    List<String> getSupportedManualISOValues();

    void setManualISOValue(String value);

    /**
     * Returns Camera.Size entries, the platform's width-and-height type.
     */
    List<Camera.Size> getHuaweiPictureSizes();

    boolean isHuaweiPictureSizesSupported();

    void setWideApertureMode(String value);

    boolean isWideApertureSupported();

    List<String> getHwVideoFpsSupported();

    List<String> getSupportedExposureTimes();

    void setManualExposureTime(String time);

    List<String> getSupportedFocusAssistModes();

    void setHwVideoFPS(String fps);

    boolean isSmileSupported();

    void setFoodModeState(String mode);

    boolean isFoodModeSupported();

    boolean isZslSupported();

    boolean isTargetTrackingSupported();

    boolean isScopeSupported();

    /**
     * The only boolean setter here whose state can be read back, through isZslOn.
     */
    void setZslOn(boolean flag);

    boolean isZslOn();

    void setStopBurstFlag(boolean flag);

    void setManualFlash(String mode);

    void setBestPhotoModeEnabled(boolean isEnabled);

    boolean isSupportedBestPhoto();

    boolean isImageProcessSupported();

    void openMirror();

    void closeMirror();

    boolean isMirrorSupported();

    void openImagePostProcess();

    void closeImagePostProcess();

    void openMute();

    void closeMute();

    boolean isDualCameraStateChangeDetectSupported();

    boolean isSupportedLongPressBurst();

    /**
     * Takes a plain int; the interface declares no unit or range for it.
     */
    void setBurstInterval(int burstInterval);

    List<String> getSupportedMakeupEffects();

    void setMakeupEffect(String value);

    void setMakeupModeState(String cameraMode);

    List<String> getFrontFlashLevelRatios();

    boolean isFrontFlashLevelSupported();

    void setFrontFlashLevel(String value);

    void setLCDCompensateCallback(LCDCompensateCallback cb);

    List<String> getSupportedLCDCompensateValues();

    List<String> getSupportedEffects();

    void setEffect(String value);

    /**
     * Takes a String, whereas Camera.Parameters.setExposureCompensation takes an int.
     */
    void setExposureCompensation(String exposureCompensation);

    boolean isVideoSnapshotSupported();

    boolean isVideoSnapshotCallbackSupported();
}
