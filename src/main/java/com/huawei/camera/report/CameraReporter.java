/*
 * Collects camera usage statistics and sends them as numbered events, each a brace-wrapped
 * key:value string formatted with Locale.US, through report. Static fields hold per-session state:
 * initialize resets counters and stamps the start time, the store methods cache the trigger and
 * zoom modes that later messages embed, and unInit flushes two deferred counters. reportOnCapture
 * is the main entry point. It builds English-title lookup maps from menu parameters the first time
 * they are empty. It then branches on video versus photo and on front versus back camera, which
 * decides the event ID and which ParameterManager values are read.
 */
package com.huawei.camera.report;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera.CameraInfo;

import com.huawei.bd.Reporter;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.video.VideoMode;
import com.huawei.camera.model.capture.watermark.WaterMarkMode;
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.ParameterManager;
import com.huawei.camera.model.parameter.TargetDetectionParameter;
import com.huawei.camera.model.parameter.menu.BackTimerCaptureParameter;
import com.huawei.camera.model.parameter.menu.BrightnessParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.ContrastParameter;
import com.huawei.camera.model.parameter.menu.EffectParameter;
import com.huawei.camera.model.parameter.menu.ExposureCompensationParameter;
import com.huawei.camera.model.parameter.menu.FlashParameter;
import com.huawei.camera.model.parameter.menu.FrontTimerCaptureParameter;
import com.huawei.camera.model.parameter.menu.HDRMovieParameter;
import com.huawei.camera.model.parameter.menu.IsoParameter;
import com.huawei.camera.model.parameter.menu.LCDCompensateParameter;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MirrorParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.model.parameter.menu.SaturationParameter;
import com.huawei.camera.model.parameter.menu.WeltaNixLevelParameter;
import com.huawei.camera.model.parameter.menu.WeltaNixParameter;
import com.huawei.camera.model.parameter.menu.VideoSizeParameter;
import com.huawei.camera.model.parameter.menu.VideoStabilizerParameter;
import com.huawei.camera.model.parameter.menu.VideoTargetTrackingParameter;
import com.huawei.camera.model.parameter.menu.WhiteBalanceParameter;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("javadoc")
public class CameraReporter {

    /**
     * Set by initialize and subtracted from the current time in reportCameraDuring; before
     * initialize it is 0, so the duration would be measured from zero.
     */
    private static long sStartCameraTime;
    /**
     * Cached by storeTempZoomMode and read by reportZoomTriggerMode; until set it is null, which
     * %s formats as the text null.
     */
    private static String sZoomMode;
    /**
     * Cached by storeTempTriggerMode and embedded in every capture and record event; null until
     * set.
     */
    private static String sTriggerMode;
    /**
     * Maps a capture-mode support value to its English title; filled on the first capture and
     * reused afterwards.
     */
    private static Map<String, String> sCaptureModeMap = new HashMap<String, String>();
    /**
     * Maps an effect support value to its English title, filled the same way as sCaptureModeMap.
     */
    private static Map<String, String> sFilterNameValueMap = new HashMap<String, String>();

    /**
     * Incremented for each non-video capture in reportOnCapture and reported with sVideoTime in
     * event 1017.
     */
    private static int sPhotoCount = 0;
    /**
     * Milliseconds summed from videoTimeAccumulate and only converted to seconds when reported.
     */
    private static long sVideoTime = 0;

    /**
     * Starts a session by clearing counters and cached modes and stamping the start time. The
     * lookup maps are not cleared, so titles from the first fill persist.
     */
    public static void initialize() {
        sFocusMeterSeparateWhenCapture = 0;
        sCaptureWhenRecord = 0;
        sZoomMode = null;
        sTriggerMode = null;

        sPhotoCount = 0;
        sVideoTime = 0;
        sStartCameraTime = System.currentTimeMillis();
    }

    /**
     * Ends a session by flushing the two counters as events 1013 and 1014. A zero counter sends
     * nothing, and each counter is zeroed after its report, so a repeated call does not resend it.
     */
    public static void unInit() {
        if (sFocusMeterSeparateWhenCapture > 0) {
            report(1013, String.format(Locale.US,
                    "{focusMeterSeparate:%d}", sFocusMeterSeparateWhenCapture));
            sFocusMeterSeparateWhenCapture = 0;
        }

        if (sCaptureWhenRecord > 0) {
            report(1014, String.format(Locale.US,
                    "{captureWhileRecording:%d}", sCaptureWhenRecord));
            sCaptureWhenRecord = 0;
        }
    }

    /**
     * Every event passes through here: it logs the ID and message, then passes the application
     * context, both values and the constant 20 to Reporter.e and returns that call's result
     * unchanged.
     */
    private static boolean report(final int eventID, final String eventMsg) {
        Log.v("CameraReporter", "CameraReporter report type:" + eventID + " msg:" + eventMsg);
        return Reporter.e(AppUtil.getContext(),
                eventID, eventMsg, 20);
    }

    /**
     * Event 1004; for example key flash and value on produce {k:flash,v:on}.
     */
    public static boolean reportCameraSettingsChanged(String key, String value) {
        return report(1004, String.format(Locale.US,
                "{k:%s,v:%s}", key, value));
    }

    public static void reportOnCapture(int cameraId, CaptureMode captureMode,
            ParameterManager parameterManager) {
        // A map is filled only while empty; if a parameter has no supports the map stays empty and
        // the fill is retried on the next capture.
        if (sCaptureModeMap.isEmpty()) {
            getValueMapFromParameter(sCaptureModeMap,
                    parameterManager.getParameter(CaptureModeParameter.class));
        }
        if (sFilterNameValueMap.isEmpty()) {
            getValueMapFromParameter(sFilterNameValueMap,
                    parameterManager.getParameter(EffectParameter.class));
        }
        // Video captures go to reportRecord and are not counted; every other mode is reported as a
        // photo and adds one to sPhotoCount.
        if (captureMode instanceof VideoMode) {
            reportRecord(cameraId, parameterManager);
        } else {
            reportCapture(cameraId, captureMode, parameterManager);
            sPhotoCount++;
        }
    }

    private static void getValueMapFromParameter(Map<String, String> map, MenuParameter parameter) {
        // Copies the current configuration with an English locale, so the stored titles are
        // English whatever the device language.
        Configuration config = new Configuration(AppUtil.getContext().getResources().getConfiguration());
        config.setLocale(Locale.ENGLISH);
        Context context = AppUtil.getContext().createConfigurationContext(config);
        Resources resources = context.getResources();

        List<Support> supports = parameter.getSupports();
        if (supports == null) {
            Log.e("CameraReporter", "getValueMapFromParameter error, pm has no supports : " + parameter);
            return;
        }

        // Each support's value becomes a key and its English title the value; a repeated value
        // overwrites the earlier entry.
        for (Support support : supports) {
            map.put(support.getValue(), getStringByResId(resources, support));
        }
    }

    private static String getStringByResId(Resources res, Support support) {
        int resId = support.getTitleResourceId();
        String ret = null;
        // A support without a title resource stores a descriptive error string instead of a title,
        // so lookups for that value still return text.
        if (resId == 0) {
            ret = String.format("Support(%s, %s) have 0 resId", support.getTitle(), support.getValue());
            Log.e("CameraReporter", ret);
        } else {
            ret = res.getString(support.getTitleResourceId());
        }

        return ret;
    }

    private static void reportCapture(int cameraId, CaptureMode captureMode,
            ParameterManager parameterManager) {
        String captureModeValue = null;
        String wmModeValue = null;
        String effectValue = null;
        if (sCaptureModeMap != null) {
            // Capture-mode titles are looked up by the mode object's fully qualified class name; a
            // mode with no matching entry reports null.
            captureModeValue = sCaptureModeMap.get(captureMode.getClass().getName());
        }
        // Only watermark modes supply a watermark name; for any other mode wm is null.
        if (captureMode instanceof WaterMarkMode) {
            wmModeValue = ((WaterMarkMode) captureMode).getNowWMNameWhenCapture();
        }
        if (sFilterNameValueMap != null) {
            effectValue = sFilterNameValueMap.get(parameterManager
                    .getParameter(EffectParameter.class).get());
        }

        String sizeValue = parameterManager.getParameter(PictureSizeParameter.class).get();
        String photoBeautyValue = parameterManager.getParameter(PhotoBeautyParameter.class).get();
        // When beauty is on, that value is replaced by the beauty level, so an enabled beauty mode
        // is reported by its level rather than as on.
        if ("on".equals(photoBeautyValue)) {
            photoBeautyValue = parameterManager
                    .getParameter(PhotoBeautyLevelParameter.class).get();
        }

        // The camera ID is compared with CAMERA_FACING_FRONT; every other ID is reported as the
        // back camera.
        if (cameraId == CameraInfo.CAMERA_FACING_FRONT) {
            reportFrontCapture(captureModeValue, wmModeValue, effectValue, photoBeautyValue,
                    sizeValue, parameterManager);
        } else {
            reportBackCapture(captureModeValue, wmModeValue, effectValue, photoBeautyValue,
                    sizeValue, parameterManager);
        }
    }

    /**
     * Event 1008 adds the front-only timer, LCD compensation and mirror settings; its filter key
     * is written Filter, capitalised, unlike the other events.
     */
    private static void reportFrontCapture(String captureMode, String wmMode, String effect,
            String beauty, String size, ParameterManager parameterManager) {
        String timerValue = parameterManager.getParameter(FrontTimerCaptureParameter.class).get();
        String lcdValue = parameterManager.getParameter(LCDCompensateParameter.class).get();
        String mirrorValue = parameterManager.getParameter(MirrorParameter.class).get();
        report(1008, String.format(Locale.US,
                "{trigger:%s,cm:%s,Filter:%s,wm:%s,timer:%s,beauty:%s,lcd:%s,mirror:%s,size:%s}",
                sTriggerMode, captureMode, effect, wmMode, timerValue, beauty,
                lcdValue, mirrorValue, size));
    }

    /**
     * Event 1009 adds the back timer, exposure, colour, flash, ISO, tracking and focus settings.
     */
    private static void reportBackCapture(String captureMode, String wmMode, String effect,
            String beauty, String size, ParameterManager parameterManager) {
        String timerValue = parameterManager.getParameter(BackTimerCaptureParameter.class).get();
        String brightnessValue = parameterManager.getParameter(BrightnessParameter.class).get();
        String contrastValue = parameterManager.getParameter(ContrastParameter.class).get();
        String evValue = parameterManager.getParameter(ExposureCompensationParameter.class).get();
        String saturationValue = parameterManager.getParameter(SaturationParameter.class).get();
        String wbValue = parameterManager.getParameter(WhiteBalanceParameter.class).get();
        String flashValue = parameterManager.getParameter(FlashParameter.class).get();
        String isoValue = parameterManager.getParameter(IsoParameter.class).get();
        String trackingValue = parameterManager.getParameter(TargetDetectionParameter.class).get();
        String focusModeValue = null;
        // Manual focus takes precedence, so focusMode is either manual or the current
        // FocusParameter value.
        if (parameterManager.getParameter(ManualFocusParameter.class).isManualFocus()) {
            focusModeValue = "manual";
        } else {
            focusModeValue = parameterManager.getParameter(FocusParameter.class).get();
        }

        report(1009, String.format(Locale.US,
                "{trigger:%s,cm:%s,filter:%s,wm:%s,timer:%s,beauty:%s,brightness:%s,contrast:%s,ev:%s,saturation:%s,wb:%s,flash:%s,iso:%s,tracking:%s,size:%s,focusMode:%s}",
                sTriggerMode, captureMode, effect, wmMode, timerValue, beauty,
                brightnessValue, contrastValue, evValue, saturationValue, wbValue, flashValue,
                isoValue, trackingValue, size, focusModeValue));
    }

    /**
     * Gathers the filter title, video size and beauty fields shared by both record events; an on
     * WeltaNixParameter is replaced by the WeltaNixLevelParameter value, as with photo beauty.
     */
    private static void reportRecord(int cameraId, ParameterManager parameterManager) {
        String effect = sFilterNameValueMap.get(parameterManager
                .getParameter(EffectParameter.class).get());
        String size = parameterManager.getParameter(VideoSizeParameter.class).get();
        String beauty = parameterManager.getParameter(WeltaNixParameter.class).get();
        if ("on".equals(beauty)) {
            beauty = parameterManager
                    .getParameter(WeltaNixLevelParameter.class).get();
        }
        // Same front/back split as photos; any non-front ID takes the back path.
        if (cameraId == CameraInfo.CAMERA_FACING_FRONT) {
            reportFrontRecord(effect, size, beauty, parameterManager);
        } else {
            reportBackRecord(effect, size, beauty, parameterManager);
        }
    }

    /**
     * Event 1010 carries only the shared fields and the trigger mode; parameterManager is not read
     * here.
     */
    private static void reportFrontRecord(String effect, String size, String beauty,
            ParameterManager parameterManager) {
        String msg = String.format(Locale.US, "{trigger:%s,filter:%s,beauty:%s,size:%s}",
                sTriggerMode, effect, beauty, size);
        report(1010, msg);
    }

    /**
     * Event 1011 adds video tracking, HDR movie and stabilizer settings.
     */
    private static void reportBackRecord(String effect, String size, String beauty,
            ParameterManager parameterManager) {
        String trackingValue = parameterManager.getParameter(VideoTargetTrackingParameter.class)
                .get();
        String hdrValue = parameterManager.getParameter(HDRMovieParameter.class).get();
        String stabValue = parameterManager.getParameter(VideoStabilizerParameter.class)
                .get();
        report(1011, String.format(Locale.US,
                "{trigger:%s,filter:%s,beauty:%s,size:%s,tracking:%s,hdr:%s,stabilizer:%s}",
                sTriggerMode, effect, beauty, size, trackingValue, hdrValue,
                stabValue));

    }

    /**
     * delta is taken as milliseconds and keeps accumulating until initialize resets it.
     */
    public static void videoTimeAccumulate(long delta) {
        sVideoTime += delta;
    }

    /**
     * Event 1017; both durations are whole seconds by integer division, e.g. sVideoTime 12500
     * reports 12s, and 65300 ms since initialize reports cameraDuring:65s.
     */
    public static void reportCameraDuring() {
        long temp = System.currentTimeMillis();
        report(1017, String.format(Locale.US,
                "{sPhotoCount:%d,sVideoTime:%ds,cameraDuring:%ds}",
                sPhotoCount, (sVideoTime / 1000), ((temp - sStartCameraTime) / 1000)));

    }

    public static void reportEnterCameraId(int cameraId) {
        report(1018, String.format(Locale.US, "{cameraId:%d}", cameraId));
    }

    /**
     * Event 1012 sends the zoom mode last stored by storeTempZoomMode, or null.
     */
    public static void reportZoomTriggerMode() {
        report(1012, String.format(Locale.US,
                "{zoomMode:%s}", sZoomMode));
    }

    /**
     * Counted per occurrence and sent only in aggregate by unInit, unlike the events that report
     * immediately.
     */
    private static int sFocusMeterSeparateWhenCapture = 0;

    public static void reportFocusMeterSeparateWhenCapture() {
        sFocusMeterSeparateWhenCapture++;
    }

    /**
     * Deferred the same way and flushed as event 1014.
     */
    private static int sCaptureWhenRecord = 0;

    public static void reportCaptureWhenRecord() {
        sCaptureWhenRecord++;
    }

    /**
     * Sends a fixed count of 1 per call rather than an accumulated total.
     */
    public static void reportSwipeToGallery() {
        report(1015, String.format(Locale.US,
                "{swipeToGallery:%d}", 1));
    }

    /**
     * The value stays in every later capture and record event until replaced or cleared by
     * initialize.
     */
    public static void storeTempTriggerMode(String value) {
        sTriggerMode = value;
    }

    public static void storeTempZoomMode(String value) {
        sZoomMode = value;
    }

    /**
     * Event 1016, also a fixed count of 1 per call.
     */
    public static void reportRapidCapture() {
        report(1016, String.format(Locale.US,
                "{rapidCapture:%d}", 1));
    }
}
