/*
 * Lists the calls made on one opened android.hardware.Camera: preview and capture, focus, face
 * detection, preview-frame callbacks, and the getters and setters of its parameters. In the
 * platform camera, the preview texture is set before the preview starts, and no call follows
 * release.
 */
package com.huawei.camera.device;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.location.Location;

import java.util.List;

/**
 * The platform camera's calls (android.hardware.Camera and its parameters) that requests make on
 * an opened camera; AndroidCamera implements them.
 */
public interface IAndroidCamera {
    int getCameraId();

    Camera getAndroidCamera();

    void setPreviewTexture(SurfaceTexture surfaceTexture);

    /**
     * The platform camera accepts only 0, 90, 180 or 270 degrees here.
     */
    void setDisplayOrientation(int degrees);

    void release();

    void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg);

    void startPreview(ErrorCallback cb);

    void stopPreview();

    void setParameters();

    /**
     * In the platform camera, unlock lets a media recorder use the device, and lock takes it back
     * before the app uses it again.
     */
    void unlock();

    void lock();

    void autoFocus(AutoFocusCallback cb);

    void cancelAutoFocus();

    void startFaceDetection();

    void stopFaceDetection();

    void setFaceDetectionListener(FaceDetectionListener listener);

    void setAutoFocusMoveCallback(AutoFocusMoveCallback callback);

    /**
     * Buffers added here feed the callback set by setPreviewCallbackWithBuffer; each must be large
     * enough for one whole frame in the preview format.
     */
    void addCallbackBuffer(byte[] callbackBuffer);

    void setPreviewCallbackWithBuffer(PreviewCallback cb);

    void setPreviewCallback(PreviewCallback cb);

    void setOneShotPreviewCallback(PreviewCallback cb);

    void cancelPreviewCallback(PreviewCallback cb);

    void setAutoWhiteBalanceLock(Boolean toggle);

    int getPreviewFormat();

    boolean isAutoWhiteBalanceLockSupported();

    boolean isAutoExposuresLockSupported();

    void setAutoExposureLock(Boolean toggle);

    int getMinExposureCompensation();

    int getMaxExposureCompensation();

    /**
     * The compensation index times this step gives the exposure in EV: with a step of 0.5,
     * setExposureCompensation(2) asks for +1 EV, within the minimum and maximum indexes.
     */
    float getExposureCompensationStep();

    void setExposureCompensation(int value);

    List<String> getSupportedWhiteBalance();

    void setWhiteBalance(String whiteBalance);

    void addRawImageCallbackBuffer(byte[] mCameraRwaPictureBuff);

    List<Size> getSupportedPreviewSizes();

    List<Size> getSupportedPictureSizes();

    List<String> getSupportedSceneModes();

    void setRotation(int orientation);

    void setFocusMode(String focusMode);

    void setFlashMode(String flashMode);

    List<String> getSupportedFocusModes();

    List<String> getSupportedFlashModes();

    void setRecordingHint(boolean hint);

    boolean getRecordingHint();

    void setPreviewSize(int width, int height);

    void setPictureSize(int width, int height);

    void setVideoSize(int width, int height);

    void setSceneMode(String sceneMode);

    void setPreviewFrameRate(int fps);

    List<Integer> getSupportedPreviewFrameRates();

    /**
     * Area rectangles use the platform camera's -1000 to 1000 coordinates, which span the whole
     * field of view.
     */
    void setFocusAreas(List<Area> focusAreas);

    void setMeteringAreas(List<Area> meteringAreas);

    int getMaxNumMeteringAreas();

    void updateParameters();

    /**
     * setZoom takes an index from 0 to getMaxZoom into this list, whose values are ratios times
     * 100: 100 is 1x, 250 is 2.5x.
     */
    List<Integer> getZoomRatios();

    int getMaxZoom();

    boolean isZoomSupported();

    void setZoom(int value);

    void setGPSParameter(Location loc);

    long getGPSTimestamp();

    void setJpegQuality(int quality);

    void setVideoStabilization(boolean toggle);

    boolean isVideoStabiliserSupported();
}
