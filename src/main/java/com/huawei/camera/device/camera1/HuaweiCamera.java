/*
 * Exposes extra camera features on top of AndroidCamera in two ways: by reading and writing string
 * keys in the cached mParameters, and by calling extra android.hardware.Camera methods through
 * reflection. Capability checks read one key and mostly treat only the exact text "true" as
 * support, while list getters split comma-separated values. Most setters only stage a value in
 * mParameters. A few (HDR movie, panorama, exposure measure, focus value) push the parameters to
 * the camera at once. Callback setters wrap the caller's listener in a CallbackForward instance
 * bound to DeviceManager's camera callback handler and hand it to a Camera method found by name in
 * a method table that a static block builds once and all instances share.
 */
package com.huawei.camera.device.camera1;

import android.hardware.Camera;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.callback.CallbackForward;
import com.huawei.camera.device.callback.DualCameraStateChangedCallback;
import com.huawei.camera.device.callback.ExposureMeasureCallback;
import com.huawei.camera.device.callback.ExposurePreviewStateCallback;
import com.huawei.camera.device.callback.LCDCompensateCallback;
import com.huawei.camera.device.callback.PreviewParametersCallback;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * It is used for huawei photo camera operation functions.<BR>
 */
public class HuaweiCamera extends AndroidCamera {

    /**
     * Listener type for target tracking events; the Object given to setTargetTrackingCallback is
     * cast to this interface in startTargetTracking, so any other type fails there with
     * ClassCastException.
     */
    public static interface TargetTrackingCallback {
        /**
         * Interface for target tracking photos.<BR>
         * 
         * @param x
         *            the x coordination of the picture.
         * @param y
         *            the y coordination the picture.
         * @param camera
         *            the current working camera. It returns the interface to
         *            the application.
         */
        void onTargetTracking(int x, int y, Camera camera);
    }

    private static final String TAG = "CAMERA3_" + HuaweiCamera.class.getSimpleName();

    /** Indicates the android.hardware.Camera class. */
    private static Class<?> mCameraClass = null;

    /** Stores the android.hardware.Camera Method array. */
    private static Method[] mCameraMethodList = null;

    /**
     * Indicates the object of the mTargetTrackingCallback when the
     * mTargetTrackingCallback is called.
     */
    private Object mTargetTrackingCallback;

    /**
     * Used to construct HuaweiCamera class.<BR>
     * 
     * @param camera
     *            represents the android.hardware.Camera class.
     * @param cameraId
     *            the camera id used to distinguish the front and rear cameras.<BR>
     * @see AndroidCamera#AndroidCamera(Camera, int)
     */
    public HuaweiCamera(Camera camera, int cameraId) {
        super(camera, cameraId);
    }

    static {
        try {
            Log.i(TAG, "Initialize Camera methods list.");
            // Runs once when the class loads, so every instance shares one table. getMethods
            // returns only public methods, including inherited ones, so findMethod and
            // reflectInvoke can reach only public Camera methods. If the lookup throws, both
            // static fields keep their null defaults.
            mCameraClass = Class.forName("android.hardware.Camera");
            mCameraMethodList = mCameraClass.getMethods();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Initialize Camera methods list failed, ClassNotFoundException");
        } catch (Exception e) {
            Log.e(TAG, "Initialize Camera methods list failed.");
        }

    }

    /**
     * Returns whether target tracking is supported.<BR>
     * 
     * @return true if the feature is supported; false otherwise.
     * @see #isTargetTrackingSupported()
     */
    @Override
    public boolean isTargetTrackingSupported() {
        // Only camera id 0 can report target tracking; any other id returns false without reading
        // the parameters.
        if (mCameraId == 0) {
            return "true".equals(mParameters.get("target-tracking-supported"));
        } else {
            return false;
        }
    }

    /**
     * Returns whether change state detection is supported.<BR>
     * 
     * @return true if the feature is supported; false otherwise.
     * @see #isDualCameraStateChangeDetectSupported()
     */
    @Override
    public boolean isDualCameraStateChangeDetectSupported() {
        // Support is judged by whether the runtime Camera class has a public method of this name,
        // not by a parameter key; an unsupported device also produces findMethod's error log.
        return findMethod("setDualCameraStateChangedCallback") != null;
    }

    /**
     * Sets the dual camera state changed callback to get changed information.<BR>
     * 
     * @param cb
     *            the dual camera state changed callback.
     * @see #setDualCameraStateChangedCallback(Object)
     */
    @Override
    public void setDualCameraStateChangedCallback(Object cb) {
        // A null cb is handed to the Camera method as null. Otherwise cb must be a
        // DualCameraStateChangedCallback (the cast throws ClassCastException if not), and it is
        // wrapped with DeviceManager's camera callback handler before being passed on.
        reflectInvoke(
                "setDualCameraStateChangedCallback",
                cb == null ? null
                        : CallbackForward.DualCameraStateChangedCallbackForward.getNewInstance(
                                DeviceManager.instance().getCameraCallbackHandler(),
                                (DualCameraStateChangedCallback) cb));
    }

    @Override
    public int getMinBeautyLevel() {
        String level = mParameters.get("hw-min-beauty-level");
        // A missing or empty key (as StringUtil.isEmptyString judges it) yields -1; a non-numeric
        // value makes parseInt throw NumberFormatException.
        return StringUtil.isEmptyString(level) ? -1 : Integer.parseInt(level);
    }

    @Override
    public int getMaxBeautyLevel() {
        String level = mParameters.get("hw-max-beauty-level");
        // Same rule as the minimum: -1 when the key is missing or empty, NumberFormatException on
        // non-numeric text.
        return StringUtil.isEmptyString(level) ? -1 : Integer.parseInt(level);
    }

    @Override
    public boolean isPhotoBeautySupported() {
        Log.d(TAG, "isPhotoBeautySupported :" + mParameters.get("hw_beauty_mode_support"));
        // Only the exact lowercase "true" counts, so "TRUE" or "1" read as unsupported; the other
        // "true" checks below follow the same rule.
        return "true".equals(mParameters.get("hw_beauty_mode_support"));
    }

    @Override
    public boolean isWeltaNixSupported() {
        Log.d(TAG, "isWeltaNixSupported :" + mParameters.get("hw-video-beauty-supported"));
        return "true".equals(mParameters.get("hw-video-beauty-supported"));
    }

    public boolean isMakeupSupported() {
        Log.d(TAG, "MakeupEffectSupported :" + mParameters.get("hw-makeup-support"));
        String support = mParameters.get("hw-makeup-support");
        // Support here is only the presence of the key, so even an empty value counts, unlike the
        // exact-"true" checks elsewhere.
        return support != null;
    }
    @Override
    public List<String> getSupportedMakeupEffects() {
        String result = mParameters.get("hw-makeup-support");
        if (result != null) {
            // The support value doubles as the effect list; a missing key gives null, not an empty
            // list.
            return StringUtil.split(result, ",");
        }
        return null;
    }
    @Override
    public void setMakeupEffect(String value) {
        String makeupEffect = mParameters.get("hw-makeup-support");
        // When the device reports no makeup support, the requested effect is dropped without any
        // log or error.
        if (makeupEffect != null) {
            mParameters.set("hw-makeup-effect", value);
        }
    }

    @Override
    public void setMakeupModeState(String cameraMode) {
        mParameters.set("hw-makeup-mode", cameraMode);
    }

    @Override
    public void setBeautyLevel(int level) {
        Log.i(TAG, "set beauty level: " + level);
        // Parameters.set with an int stores its decimal text under the key.
        mParameters.set("hw-omron-face-beauty-level", level);
    }

    @Override
    public boolean isImageDenoiseSupported() {
        return "true".equals(mParameters.get("hw-image-denoise-supported"));
    }

    @Override
    public boolean isImageProcessSupported() {
        return "true".equals(mParameters.get("hw-post-process-supported"));
    }

    @Override
    public void openBeauty() {
        Log.i(TAG, "open beauty");
        // The same value goes to two keys, and closeBeauty writes both as well, so keep the pair
        // in step when changing either method.
        mParameters.set("scalado-face-beauty", "on");
        mParameters.set("hw-face-beauty", "on");
    }

    @Override
    public void closeBeauty() {
        Log.i(TAG, "close beauty");
        mParameters.set("scalado-face-beauty", "off");
        mParameters.set("hw-face-beauty", "off");
    }

    @Override
    public void openImagePostProcess() {
        Log.d(TAG, "openImagePostProcess");
        mParameters.set("hw-image-post-process", "on");
    }

    @Override
    public void closeImagePostProcess() {
        Log.d(TAG, "closeImagePostProcess");
        mParameters.set("hw-image-post-process", "off");
    }

    @Override
    public void openImageDenoise() {
        Log.d(TAG, "openImageDenoise");
        mParameters.set("hw-image-denoise", "on");
    }

    @Override
    public void closeImageDenoise() {
        Log.d(TAG, "closeImageDenoise");
        mParameters.set("hw-image-denoise", "off");
    }

    @Override
    public void setFaceAeArea(List<Camera.Area> faceList) {
        // The area list is turned into one text value by CameraUtil.areasToString before it is
        // stored.
        mParameters.set("hw-face-ae-area", CameraUtil.areasToString(faceList));
    }

    @Override
    public void openHDRMovie() {
        Log.d(TAG, "openHDRMovie");
        // The check against the cached value skips repeated calls. When the value changes it is
        // applied with setParameters, and mParameters is then replaced by a fresh getParameters
        // result, unlike most setters here, which only stage values.
        if (!"on".equals(mParameters.get("key-hdr-movie"))) {
            mParameters.set("key-hdr-movie", "on");
            setParameters();
            mParameters = getParameters();
        }
    }

    @Override
    public void closeHDRMovie() {
        Log.d(TAG, "closeHDRMovie");
        // Mirrors openHDRMovie: applies and re-reads only when the cached value is not already
        // "off".
        if (!"off".equals(mParameters.get("key-hdr-movie"))) {
            mParameters.set("key-hdr-movie", "off");
            setParameters();
            mParameters = getParameters();
        }
    }

    @Override
    public void setFoodModeState(String cameraMode) {
        Log.d(TAG, "setFoodModeState: " + cameraMode);
        mParameters.set("hw-nice-food-mode", cameraMode);
    }

    @Override
    public boolean isHDRMovieSupported() {
        return "true".equals(mParameters.get("hdr-movie-supported"));
    }

    @Override
    public void openMirror() {
        Log.d(TAG, "openMirror");
        mParameters.set("hw-capture-mirror-mode", "on");
    }

    @Override
    public void closeMirror() {
        Log.d(TAG, "closeMirror");
        mParameters.set("hw-capture-mirror-mode", "off");
    }

    @Override
    public boolean isMirrorSupported() {
        return "true".equals(mParameters.get("hw-capture-mirror-supproted"));
    }

    @Override
    public boolean isSmileSupported() {
        return "true".equals(mParameters.get("hw-smile-face-shotmode-supported"));
    }

    @Override
    public void setPictureNumber(int number) {
        // Stores the picture count for a burst as the "burst-capture" value.
        mParameters.set("burst-capture", number);
    }

    @Override
    public void setBurstInterval(int interval) {
        mParameters.set("burst-delay-ms", interval);
    }

    @Override
    public void setStopBurstFlag(boolean stopping) {
        // Both stop keys receive the same "true" or "false" text, so whichever key the camera
        // reads sees the request.
        mParameters.set("scalado-burst-stop-command",
                stopping == true ? "true" : "false");
        mParameters.set("hw-burst-stop-command",
                stopping == true ? "true" : "false");
    }

    @Override
    public void cancelTakePicture() {
        // Invoked reflectively; if Camera has no public method of this name, only an error is
        // logged and nothing else happens.
        reflectInvoke("cancelTakePicture");
    }

    @Override
    public boolean isSupportedLongPressBurst() {
        return "true".equals(mParameters.get("hw-k3-burst-supported"));
    }

    @Override
    public int getMaxBurstCount() {
        String maxCount = mParameters.get("hw-burst-support-count");
        // A missing key defaults to 20 pictures; a present but non-numeric value throws
        // NumberFormatException.
        return maxCount == null ? 20 : Integer.parseInt(maxCount);
    }

    @Override
    public void setVideoRecordingFaceBeauty(String beautyLevel) {
        mParameters.set("hw-video-face-beauty", beautyLevel);
    }

    @Override
    public List<Camera.Size> getHuaweiPictureSizes() {
        List<Camera.Size> sizes = new ArrayList<Camera.Size>();
        String picSizes = mParameters.get("super-resolution-picture-size-values");
        // Each comma-separated entry is read as WIDTHxHEIGHT; for example "4160x3120,3264x2448"
        // yields two sizes, 4160 by 3120 and 3264 by 2448.
        if (null != picSizes && !picSizes.isEmpty()) {
            List<String> cSizes = StringUtil.split(picSizes, ",");
            for (int i = 0; i < cSizes.size(); ++i) {
                // Camera.Size is an inner class of Camera, so it is created through the mCamera
                // instance; the -1 placeholders are overwritten right away.
                Camera.Size size = mCamera.new Size(-1, -1);
                size.width = Integer.parseInt(StringUtil.split(cSizes.get(i),
                        "x").get(0));
                size.height = Integer.parseInt(StringUtil.split(cSizes.get(i),
                        "x").get(1));
                sizes.add(size);
            }
        } else {
            // A missing or empty key returns null rather than an empty list, so callers must check
            // for null.
            sizes = null;
        }
        return sizes;
    }

    @Override
    public boolean isHuaweiPictureSizesSupported() {
        String isSupported = mParameters.get("key-super-resolution-supported");
        Log.i(TAG, "isHuaweiPictureSizesSupported : " + isSupported);
        return "true".equals(isSupported);
    }

    @Override
    public List<String> getFrontFlashLevelRatios() {
        List<String> values_str = null;
        String dataStr = mParameters.get("front_flash_supports");
        // A missing or empty value returns null before any split is attempted.
        if (StringUtil.isEmptyString(dataStr)) {
            Log.i(TAG, "getFrontFlashLevelRatios frontFlashLevel is null");
            return null;
        }

        values_str = StringUtil.split(dataStr, ",");
        Log.i(TAG, "getFrontFlashLevelRatios values_str.s: " + values_str.size());
        return values_str;
    }

    @Override
    public boolean isFrontFlashLevelSupported() {
        String isFrontFlashLevelSupported = mParameters
                .get("front_flash_adjust_supported");
        Log.i(TAG, "isFrontFlashLevelSupported : " + isFrontFlashLevelSupported);
        return "true".equals(isFrontFlashLevelSupported);
    }

    @Override
    public void setFrontFlashLevel(String value) {
        Log.i(TAG, "setFrontFlashLevel value: " + value);
        mParameters.set("front_flash_level", value);
    }

    @Override
    public List<String> getSupportedManualISOValues() {
        // A fixed list is returned, not one read from the device parameters.
        return StringUtil.split("auto,100,200,400,800,1600", ",");
    }

    @Override
    public void setManualISOValue(String isoValue) {

        Log.e(TAG, "setManualISOValue = " + isoValue);
        // A null value is ignored and the previous ISO stays in the parameters.
        if (isoValue != null) {
            mParameters.set("hw-manual-iso-value", isoValue);
        }
    }

    @Override
    public List<String> getSupportedExposureTimes() {
        // A fixed list of exposure time labels, not read from the device.
        return StringUtil.split("auto,1/4,1/2,1,2,4,8,12,16,20,24,28,32", ",");
    }

    @Override
    public void setManualExposureTime(String value) {

        Log.e(TAG, "setManualExposureTime = " + value);
        // Unlike setManualISOValue, the value is stored without a null check.
        mParameters.set("hw-manual-exposure-value", value);
    }

    @Override
    public boolean isZslSupported() {
        String isSupported = mParameters.get("zsl-mode-supported");
        Log.i(TAG, "isZslSupported : " + isSupported);
        return "true".equals(isSupported);
    }

    @Override
    public boolean isZslOn() {
        String isOn = mParameters.get("zsl-mode");
        Log.i(TAG, "isZslOn : " + isOn);
        // Only the exact text "on" counts as enabled.
        return "on".equals(isOn);
    }

    @Override
    public void setZslOn(boolean enabled) {
        mParameters.set("zsl-mode", enabled == true ? "on" : "off");
    }

    @Override
    public void setBestPhotoModeEnabled(boolean enabled) {
        mParameters.set("hw-best-photo-mode", enabled == true ? "true" : "false");
    }

    @Override
    public boolean isSupportedBestPhoto() {
        return "true".equals(mParameters.get("hw-best-photo"));
    }

    @Override
    public void openMute() {
        Log.d(TAG, "openMute");
        // Muting writes "0" and unmuting writes "1" to the same sound state key.
        mParameters.set("camera_sound_state", "0");
    }

    @Override
    public void closeMute() {
        Log.d(TAG, "closeMute");
        mParameters.set("camera_sound_state", "1");
    }

    @Override
    public void setLCDCompensateCallback(LCDCompensateCallback cb) {
        // The reflective name has a lowercase "cd" and must match the Camera method exactly,
        // because findMethod compares names with equals.
        reflectInvoke("setLcdCompensateCallback", cb == null ? null
                : CallbackForward.LCDCompensateCallbackForward.getNewInstance(DeviceManager.instance()
                        .getCameraCallbackHandler(), cb));
    }

    @Override
    public void setExposurePreviewStateCallback(ExposurePreviewStateCallback cb) {
        // A null cb is passed through as null; otherwise it is wrapped with the camera callback
        // handler before registration.
        reflectInvoke(
                "setExposurePreviewStateCallback",
                cb == null ? null
                        : CallbackForward.ExposurePreviewStateCallbackForward.getNewInstance(
                                DeviceManager.instance().getCameraCallbackHandler(), cb));
    }

    @Override
    public void setPreviewParametersCallback(final PreviewParametersCallback cb) {

        Log.d(TAG, "PreviewParamController setPreviewParametersCallback : " + cb);
        // Same wrapping pattern as the other callback setters; the log line records the listener
        // being installed.
        reflectInvoke(
                "setPreviewParametersCallback",
                cb == null ? null
                        : CallbackForward.PreviewParametersCallbackForward.getNewInstance(DeviceManager
                                .instance().getCameraCallbackHandler(), cb));
    }

    @Override
    public List<String> getSupportedLCDCompensateValues() {
        String values = mParameters.get("lcd-compensate-supported-values");
        // The raw value is split as it stands; how a missing key (null) is handled is left to
        // StringUtil.split.
        return StringUtil.split(values, ",");
    }

    @Override
    public void setPanoramaMode(String panoramaMode) {
        Log.d(TAG, "setPanoramaMode value:" + panoramaMode);
        // Unlike most setters, the panorama value is applied at once with setParameters and then
        // followed by updateParameters.
        mParameters.set("key-hw-panorama", panoramaMode);
        setParameters();
        updateParameters();
    }

    @Override
    public List<String> getSupportedSaturation() {
        return StringUtil.split(mParameters.get("saturation-values"),
                ",");
    }

    @Override
    public void setSaturation(String value) {
        Log.d(TAG, "setSaturation: " + value);
        mParameters.set("saturation", value);
    }

    @Override
    public List<String> getSupportedContrast() {
        return StringUtil.split(mParameters.get("contrast-values"),
                ",");
    }

    @Override
    public void setContrast(String value) {
        Log.d(TAG, "setContrast: " + value);
        mParameters.set("contrast", value);
    }

    @Override
    public List<String> getSupportedBrightness() {
        return StringUtil.split(mParameters.get("brightness-values"),
                ",");
    }

    @Override
    public void setBrightness(String value) {
        Log.d(TAG, "setBrightness: " + value);
        mParameters.set("brightness", value);
    }

    @Override
    public List<String> getSupportedIso() {
        return StringUtil.split(mParameters.get("iso-mode-values"),
                ",");
    }

    @Override
    public void setIso(String value) {
        Log.d(TAG, "setIso: " + value);
        mParameters.set("iso", value);
    }

    @Override
    public List<String> getSupportedCaptureModes() {
        // Starts from a fixed list of every mode name and removes each one the device does not
        // support; the removals below need the list returned by StringUtil.split to support
        // remove.
        List<String> supports = StringUtil.split("WideApertureMode,PhotoMode,VideoMode,VoicePhotoMode,HdrMode,BeautyMode,MakeupMode,BestPhotoMode,WaterMarkMode,FrontPanoramaMode,PanoramaMode,RefocusMode,Ocr,MirrorMode,ZalnoRiaMode,LightPaintingMode,ObjectRecognitionMode,TimeLapseMode,FoodMode,ShowMotionMode,ProMode,ProPhotoMode,ProVideoMode",
                ",");

        // ShowMotionMode depends on slow motion, which means "120" must appear among the supported
        // video frame rates.
        if (!isSlowMotionModeSupported()) {
            supports.remove("ShowMotionMode");
        }
        if (!isWideApertureSupported()) {
            supports.remove("WideApertureMode");
        }
        if (!isRefocusModeSupported()) {
            supports.remove("RefocusMode");
        }

        //If wide aperture supported, remove refocus mode.
        if (supports.contains("WideApertureMode")) {
            // Wide aperture and refocus are never offered together; when wide aperture survives
            // the earlier check, refocus is dropped even if supported.
            supports.remove("RefocusMode");
        }

        if (!isPhotoBeautySupported()) {
            supports.remove("BeautyMode");
        }
        if (!isMakeupSupported()) {
            supports.remove("MakeupMode");
        }

        if (!isSupportedBestPhoto()) {
            supports.remove("BestPhotoMode");
        }

        // ZalnoRiaMode needs both a "super-night" exposure mode value and a non-null exposure mode
        // list.
        if (!(isZalnoRiaSupported() &&  getSupportedExposureModes() != null)) {
            supports.remove("ZalnoRiaMode");
        }

        // Light painting needs the configuration flag and a "car" entry among exposure modes; the
        // exposure mode list is parsed again on each call.
        if (!(isSlowShutterSupported() && getSupportedExposureModes() != null
                && getSupportedExposureModes().contains("car"))) {
            supports.remove("LightPaintingMode");
        }

        if (!isTimeLapseSupported()) {
            supports.remove("TimeLapseMode");
        }

        if (!isFoodModeSupported()) {
            supports.remove("FoodMode");
        }

        if (!isProModeSupported()) {
            // All three pro mode entries are removed together when professional mode is
            // unsupported.
            supports.remove("ProMode");
            supports.remove("ProPhotoMode");
            supports.remove("ProVideoMode");
        }

        return supports;
    }

    @Override
    public boolean isManualFocusSupported() {
        String values = mParameters.get("hw-manual-focus-supported");
        return "true".equals(values);
    }

    public boolean isRefocusModeSupported() {
        String values = mParameters.get("hw-refocus-supported");
        return "true".equals(values);
    }

    @Override
    public boolean isFoodModeSupported() {
        String values = mParameters.get("hw-nice-food-supported");
        return "true".equals(values);
    }

    @Override
    public boolean isWideApertureSupported() {
        String values = mParameters.get("hw-big-aperture-supported");
        return "true".equals(values);
    }

    public boolean isSlowMotionModeSupported() {
        final List<String> values = getHwVideoFpsSupported();
        // Example: "30,60,120" becomes ["30","60","120","0"], which contains "120", so this
        // returns true; a null list returns false.
        return values != null && values.contains("120");
    }

    @Override
    public void setHwVideoFPS(String fps) {
        // A null or empty rate is ignored, keeping the previous value.
        if (!StringUtil.isEmptyString(fps)) {
            mParameters.set("hw-video-fps", fps);
            Log.d(TAG, "setHwVideoFPS:" + fps);
        }
    }

    @Override
    public List<String> getHwVideoFpsSupported() {
        String ret = mParameters.get("hw-video-fps-supported");
        Log.v(TAG, "getHwVideoFpsSupported from hal :" + ret);

        List<String> value = StringUtil.split(ret, ",");

        // An empty result becomes null, so callers never receive a list holding only the appended
        // "0".
        if (CollectionUtil.isEmptyCollection(value)) {
            value = null;
        } else {
            // "0" is appended to each non-empty list, for example "30,60" becomes ["30","60","0"];
            // this needs the split result to allow add.
            value.add("0");
        }

        return value;
    }

    @Override
    public void setWideApertureMode(String wideApertureMode) {
        mParameters.set("hw-big-aperture-mode", wideApertureMode);
        Log.d(TAG, "wide aperture,setWideApertureMode:" + wideApertureMode);
    }

    @Override
    public void setApertureValue(String apertureValue) {
        mParameters.set("hw-set-aperture-value", apertureValue);
        Log.d(TAG, "wide aperture,setApertureValue:" + apertureValue);
    }

    @Override
    public List<String> getSupportedAperture() {
        return StringUtil.split(mParameters.get("hw-supported-aperture-value"),
                ",");
    }

    /**
     * Used to encapsulate the forwarding to the
     * {@link ExposureMeasureCallback}.
     * 
     * @see #startExposureMeasure(ExposureMeasureCallback)
     */
    private class ExposureMeasureCallbackStub implements ExposureMeasureCallback {

        /** The original exposure measure callback. */
        private ExposureMeasureCallback mCallback;

        /**
         * Used to construct ExposureMeasureCallbackStub class.
         * 
         * @param callback
         *            the listener that needs to be forwarded.
         */
        public ExposureMeasureCallbackStub(ExposureMeasureCallback callback) {
            // Keeps the caller's listener so onExposureMeasured can pass results on and then reset
            // the measuring flag.
            mCallback = callback;
        }

        @Override
        public void onExposureMeasured(int exposure, int exposeTime, Camera camera) {
            mCallback.onExposureMeasured(exposure, exposeTime, camera);
            // Delivers the result first, then stages "off" only in mParameters; no setParameters
            // call is made here.
            setAEMeasureParameter("off");
        }

    }

    @Override
    public void startExposureMeasure(ExposureMeasureCallback callback) {
        Log.d(TAG, "startExposureMeasure");
        // A non-null callback is wrapped in the stub, then forwarded through the camera callback
        // handler; a null callback is passed as null, and measuring is still switched on below.
        reflectInvoke(
                "startExposureMeasure",
                callback == null ? null : CallbackForward.ExposureMeasureCallbackForward
                        .getNewInstance(DeviceManager.instance().getCameraCallbackHandler(),
                                new ExposureMeasureCallbackStub(callback)));
        // "on" is staged after the callback is registered and then pushed with setParameters, so
        // the camera starts measuring with the listener already in place.
        setAEMeasureParameter("on");
        setParameters();
    }

    public boolean isZalnoRiaSupported() {
        // String.contains runs on the whole comma-separated text, so any value containing
        // "super-night" counts; a missing key returns false.
        return mParameters.get("hw-exposure-mode-values") == null ? false : mParameters.get(
                "hw-exposure-mode-values").contains("super-night");
    }

    @Override
    public void setRelayoutMode(String superResolutionMode) {
        // Every mode except "none" first clears the one-shot preview callback with a null argument
        // before the mode is staged.
        if (!"none".equals(superResolutionMode)) {
            setOneShotPreviewCallback(null);
        }
        Log.d(TAG, "setRelayoutMode:" + superResolutionMode);
        mParameters.set("hw-relayout-mode", superResolutionMode);
    }

    @Override
    public List<String> getSupportedRelayoutModeValues() {
        // A fixed pair of values, not read from the device.
        return StringUtil.split("snapshot2preview,none", ",");
    }

    @Override
    public List<String> getSupportedExposureModes() {
        List<String> exposureModes = StringUtil.split(
                mParameters.get("hw-exposure-mode-values"), ",");
        return exposureModes;
    }

    @Override
    public void setExposureMode(String mode) {
        Log.i(TAG, "setExposureMode mode =" + mode);
        // A null mode is ignored, keeping the previous exposure mode.
        if (mode != null) {
            mParameters.set("hw-exposure-mode", mode);
        }
    }

    public boolean isSlowShutterSupported() {
        // Decided by CustomConfigurationUtil, not by a camera parameter.
        return CustomConfigurationUtil.isSupportedLightPainting();
    }

    public boolean isTimeLapseSupported() {
        return CustomConfigurationUtil.isSupportedTimeLapse();
    }

    @Override
    public List<String> getEffectLevelRange() {
        List<String> effectLevelList = null;
        String data = mParameters.get("hw-color-effect-range");
        if (data == null) {
            return null;
        }

        // Keeps only the text between the first "(" and the first ")", for example "(0,1,2)" gives
        // ["0","1","2"]. If no ")" is present, indexEnd is -1 and substring throws
        // StringIndexOutOfBoundsException.
        int indexStart = data.indexOf("(");
        int indexEnd = data.indexOf(")");
        data = data.substring(indexStart + 1, indexEnd);
        effectLevelList = StringUtil.split(data, ",");
        return effectLevelList;
    }

    @Override
    public void setEffectLevel(int level) {
        // The int level is stored as decimal text under "zy-level".
        mParameters.set("zy-level", level);
        Log.i(TAG, "setEffectLevel = " + level);
    }

    @Override
    public List<String> getSupportedEffects() {
        List<String> values = null;
        String supported = mParameters.get("hw-effect-supported");
        if (supported == null) {
            // Without the extended key, the standard Camera color effects list is used instead.
            values = mParameters.getSupportedColorEffects();
        } else {
            values = StringUtil.split(supported, ",");
        }

        return values;
    }

    @Override
    public void setEffect(String value) {
        String supported = mParameters.get("hw-effect-supported");
        // Uses the same presence test as getSupportedEffects, so a value taken from one list is
        // written to the matching key: the extended "hw-effect" or the standard color effect.
        if (supported != null) {
            mParameters.set("hw-effect", value);
        } else {
            mParameters.setColorEffect(value);
        }
    }

    @Override
    public void setExposureCompensation(String exposureCompensation) {
        Log.d(TAG, "setExposureCompensation : " + exposureCompensation);
        // A null compensation is ignored rather than stored.
        if (exposureCompensation != null) {
            mParameters.set("hw-exposure-compensation-value", exposureCompensation);
        }
    }

    @Override
    public boolean isVideoSnapshotSupported() {
        String isSupported = mParameters.get("video-snapshot-supported");
        return "true".equals(isSupported);

    }

    @Override
    public void setRefocusState(String cameraMode) {
        mParameters.set("hw-refocus-mode", cameraMode);
    }

    @Override
    public void setHWScope(String open) {
        mParameters.set("key-huawei-scope", open);
    }

    @Override
    public boolean isScopeSupported() {
        String supported = mParameters.get("hw-scope-supported");
        return "true".equals(supported);
    }

    @Override
    public void setFocusValue(int value) {
        Log.d(TAG, "setFocusValue:" + value);
        // The step is stored as decimal text.
        mParameters.set("hw-manual-focus-step-value", Integer.toString(value));
        // Applied at once by calling mCamera.setParameters directly, rather than the setParameters
        // helper used elsewhere in this class.
        mCamera.setParameters(mParameters);
    }

    @Override
    public int getFocusValue() {
        // getFocusValue is invoked twice, once to test for null and once to read the value, so the
        // camera is queried two times. A null result or a missing method gives -1, and a
        // non-Integer result would fail the cast.
        return reflectInvoke("getFocusValue") == null ? -1 : (Integer) reflectInvoke("getFocusValue");
    }

    @Override
    public String getMinFocusValue() {
        // The raw strings are returned as they are and are null when the key is missing.
        return mParameters.get("hw-vcm-start-value");
    }

    @Override
    public String getMaxFocusValue() {
        return mParameters.get("hw-vcm-end-value");
    }

    @Override
    public void setManualFocusState(String cameraMode) {
        Log.d(TAG, "set manualfocus state:" + cameraMode);
        mParameters.set("hw-manual-focus-mode", cameraMode);
    }

    @Override
    public List<String> getSupportedDualModes() {
        // The dual primary modes are split from the raw value without a null check here.
        return StringUtil.split(mParameters.get("hw-dual-primary-supported"),
                ",");
    }

    @Override
    public void setDualCameraMode(String dualcamera) {
        mParameters.set("hw-dual-primary-mode", dualcamera);
        Log.d(TAG, "setDualCameraMode:" + dualcamera);
    }

    @Override
    public void setMeteringSeparationState(String state) {
        mParameters.set("hw-focus-metering-separation", state);
        Log.d(TAG, "setMeteringSeparationState: " + state);
    }

    @Override
    public void setAEMeasureParameter(String value) {
        Log.i(TAG, "hw-exposure-try-ae value is " + value);
        // Also called with "off" from the exposure measure stub after each result, and with "on"
        // from startExposureMeasure.
        mParameters.set("hw-exposure-try-ae", value);
    }

    @Override
    public void openMeiwo() {
        mParameters.set("hw-face-meiwo", "on");
        Log.d(TAG, "openMeiwo: on");
    }

    @Override
    public void closeMeiwo() {
        mParameters.set("hw-face-meiwo", "off");
        Log.d(TAG, "closeMeiwo: off");
    }

    @Override
    public void setHwCameraFlag(String flag) {
        mParameters.set("hw-hwcamera-flag", flag);
        Log.d(TAG, "hw-hwcamera-flag: " + flag);
    }

    @Override
    public void setCapturePrepare(String type) {
        mParameters.set("hw-capture-prepare", type);
        Log.d(TAG, "hw-capture-prepare: " + type);
    }

    @Override
    public void setManualFlash(String value) {
        mParameters.set("hw-manual-flash", value);
        Log.i(TAG, "hw-manual-flash value =" + value);
    }

    @Override
    public boolean isOisSupported() {
        String values = mParameters.get("hw_ois_supported");
        Log.d(TAG, "isOisSupported: " + values);
        return "true".equals(values);
    }

    @Override
    public void setOisState(String OisState) {
        Log.d(TAG, "setOisState: " + OisState);
        mParameters.set("hw_ois_enable", OisState);
    }

    /**
     * Used to get the list of supported measurement modes of the camera.<BR>
     * 
     * @return Returns the list of supported measurement modes of camera.<BR>
     * @see #getSupportedMeteringModes()
     */
    @Override
    public List<String> getSupportedMeteringModes() {
        String supported = mParameters.get("metering-mode-values");
        return supported != null ? StringUtil.split(supported, ",") : null;
    }


    /**
     * Used to set the camera measurement mode.<BR>
     * 
     * @param metteringmode
     *            that the measurement mode is set.<BR>
     * @see #setMeteringMode(String metteringmode)
     */
    @Override
    public void setMeteringMode(String metteringmode) {
        // A null or empty mode is ignored and the previous metering mode is kept.
        if (!StringUtil.isEmptyString(metteringmode)) {
            Log.i(TAG, "metering mode value = " + metteringmode);
            mParameters.set("metering-mode", metteringmode);
        }
    }

    /**
     * Used to get supported special auto focus.<BR>
     * 
     * @return the supported focus assist modes, or null if none.<BR>
     * @see #getSupportedFocusAssistModes()
     */
    @Override
    public List<String> getSupportedFocusAssistModes() {
        final String supported = mParameters.get("hw-focus-assist-flash-mode-supported");
        // Returns null when the key is missing, so callers can tell "none" from an empty list.
        return supported != null ? StringUtil.split(supported, ",") : null;
    }

    /**
     * Used to set the mode for special focus assist.<BR>
     * 
     * @param focusAssist
     *            the special auto focus mode.<BR>
     * @see #setFocusAssistMode(String focusAssist)
     */
    @Override
    public void setFocusAssistMode(String focusAssist) {
        Log.d(TAG, "setFocusAssistMode " + focusAssist);
        mParameters.set("hw-focus-assist-flash-mode", focusAssist);
    }

    /**
     * Used to get Manual wb Range.<BR>
     * 
     * @return list of Manual wb Range.<BR>
     * @see #getManualWBRange()
     */
    @Override
    public List<String> getManualWBRange() {
        String manualWBRange = mParameters.get("hw-sensor-wb-range");
        // Returns null when the key is missing; otherwise the raw range entries, split on commas.
        return manualWBRange != null ? StringUtil.split(manualWBRange, ",") : null;
    }

    /**
     * Used to set value for Manual white balance.<BR>
     * 
     * @param wbValue
     *            the value for manual white balance.<BR>
     * @see #setManualWBValue(int wbValue)
     */
    @Override
    public void setManualWBValue(int wbValue) {
        Log.i(TAG, "setManualWBValue = " + wbValue);
        mParameters.set("hw-sensor-wb", wbValue);
    }

    /**
     * Used to get sensor exposure time for current camera.<BR>
     * 
     * @return list of supported sensor exposure time.<BR>
     * @see #getSupportedSensorExposureTime()
     */
    @Override
    public List<String> getSupportedSensorExposureTime() {
        String supported = mParameters.get("hw-sensor-exposure-time-range");
        // Returns null when the key is missing; otherwise the raw range entries, split on commas.
        return supported != null ? StringUtil.split(supported, ",") : null;
    }

    /**
     * Used to set sensor exposure time for current camera.<BR>
     * 
     * @param value
     *            that the expected value to be set for current camera.<BR>
     * @see #setSensorExposureTime(String value)
     */
    @Override
    public void setSensorExposureTime(String value) {
        Log.d(TAG, "setSensorExposureTime = " + value);
        mParameters.set("hw-sensor-exposure-time", value);
    }

    /**
     * Used to obtain professional mode of the current camera is supported.<BR>
     * 
     * @return true if the feature is supported; false otherwise.
     * @see #isProModeSupported()
     */
    @Override
    public boolean isProModeSupported() {
        String ret = mParameters.get("hw-professional-mode-supported");
        Log.d(TAG, "isProModeSupported: " + ret);
        return "true".equals(ret);
    }

    /**
     * Used to set professional mode setting for current camera.<BR>
     * 
     * @param proMode
     *            that the professional mode to be set.<BR>
     * @see #setProMode(String proMode)
     */
    @Override
    public void setProMode(String proMode) {
        Log.d(TAG, "setProMode: " + proMode);
        mParameters.set("hw-professional-mode", proMode);
    }

    /**
     * Used to get sensor Iso of the current camera.<BR>
     * 
     * @return list of supported sensor iso values.<BR>
     * @see #getSupportedSensorIso()
     */
    @Override
    public List<String> getSupportedSensorIso() {
        String supported = mParameters.get("hw-sensor-iso-range");
        // Returns null when the key is missing; otherwise the raw range entries, split on commas.
        return supported != null ? StringUtil.split(supported, ",") : null;
    }

    /**
     * Used to set specified Iso fore current camera.<BR>
     * 
     * @param value
     *            that the expected value to be set.<BR>
     * @see #setSensorIso(String value)
     */
    @Override
    public void setSensorIso(String value) {
        mParameters.set("hw-sensor-iso", value);
    }

    /**
     * Return whether the take video picture is supported by current camera.<BR>
     * 
     * @return true if the feature is supported; false otherwise.
     * @see #isVideoSnapshotCallbackSupported()
     */
    @Override
    public boolean isVideoSnapshotCallbackSupported() {
        // Reversed default: a missing key counts as supported, and only the exact text "false"
        // disables the feature.
        return !"false".equals(mParameters.get("video-callback-supported"));
    }

    /**
     * Reflects the call method.<BR>
     * 
     * @param methodName
     *            the method name you want to call.<BR>
     * @param args
     *            the parameter of method.<BR>
     * @return the return value of the method.<BR>
     * @see #reflectInvoke(java.lang.String, java.lang.Object[])
     */
    private Object reflectInvoke(String methodName, Object... args) {
        // Returns null in three cases: no public Camera method with that name, an invoke that
        // threw (logged), or a void method. Callers cannot tell these cases apart.
        Method method = findMethod(methodName);
        if (method != null) {
            try {
                // Runs on this instance's mCamera; args become the method's arguments. An
                // InvocationTargetException wraps whatever the Camera method threw, and it is
                // logged and swallowed here.
                return method.invoke(mCamera, args);
            } catch (IllegalAccessException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) IllegalAccessException", methodName));
            } catch (InvocationTargetException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) InvocationTargetException", methodName));
            }
        }
        return null;
    }

    /**
     * Returns the method object.<BR>
     * 
     * @param name
     *            the method name.<BR>
     * @return If you know this method name then return the method object;
     *         otherwise return null.<BR>
     * @see #findMethod(String)
     */
    private Method findMethod(String name) {
        // A linear scan that matches on the name alone, so the first public method with that name
        // in the array is used, whatever its parameter types.
        for (int i = 0; i < mCameraMethodList.length; i++) {
            if (mCameraMethodList[i].getName().equals(name)) {
                return mCameraMethodList[i];
            }
        }
        // Logs an error on every miss, including the plain capability checks made through
        // isDualCameraStateChangeDetectSupported.
        Log.e(TAG, "Can't findMethod method: " + name);
        return null;
    }

    /**
     * Sets face orientation.<BR>
     * 
     * @param mode
     *            the face orientation.<BR>
     * @see #setFaceOrientation(int mode)
     */
    @Override
    public void setFaceOrientation(int mode) {
        // The int is autoboxed into the single vararg that is passed to the Camera method.
        reflectInvoke("setFaceOrientation", mode);
    }

    /**
     * Sets the callback used when target tracking is started.<BR>
     * 
     * @param callback
     *            the target tracking callback.<BR>
     * @see #setTargetTrackingCallback(Object callback)
     */
    @Override
    public void setTargetTrackingCallback(Object callback) {
        // The callback is only stored here; it is registered with the camera in
        // startTargetTracking, so it must be set before that call.
        mTargetTrackingCallback = callback;
    }

    /**
     * Starts target tracking.<BR>
     * 
     * @see #startTargetTracking()
     */
    @Override
    public void startTargetTracking() {
        // Old coordinates are cleared before tracking is switched on; both changes are only staged
        // in mParameters.
        mParameters.remove("target-coordinates");
        mParameters.set("auckland-target-tracking", "on");
        // The stored callback is cast and wrapped here; if it was never set, null is registered
        // instead.
        reflectInvoke(
                "setTargetTrackingCallback",
                mTargetTrackingCallback == null ? null
                        : CallbackForward.TargetTrackingCallbackForward.getNewInstance(
                                DeviceManager.instance().getCameraCallbackHandler(),
                                (HuaweiCamera.TargetTrackingCallback) mTargetTrackingCallback));
    }

    /**
     * Stops target tracking.<BR>
     * 
     * @see #stopTargetTracking()
     */
    @Override
    public void stopTargetTracking() {
        mParameters.set("auckland-target-tracking", "off");
        mParameters.remove("target-coordinates");
        // The (Object) cast makes null a single argument; without it the varargs parameter would
        // take null as the array itself, and the method would be invoked with no arguments.
        reflectInvoke("setTargetTrackingCallback", (Object) null);
    }

    /**
     * Removed the target.<BR>
     * 
     * @see #removeTarget()
     */
    @Override
    public void removeTarget() {
        // Only the coordinates are cleared; the tracking flag and the registered callback stay as
        // they were.
        mParameters.remove("target-coordinates");
    }

    /**
     * Setting the target rectangle corresponding to the camera coordinate
     * system.<BR>
     * 
     * @param rect
     *            the target rectangle.<BR>
     * @see #setTargetRect(String rect)
     */
    @Override
    public void setTargetRect(String rect) {
        Log.i(TAG, "setTargetRect: " + rect);
        // The rectangle text is stored as given; removeTarget, startTargetTracking and
        // stopTargetTracking all clear it.
        mParameters.set("target-coordinates", rect);
    }
}
