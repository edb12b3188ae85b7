package com.huawei.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.plugin.function.FunctionEnvironment;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Feature: record and report durations of the capture process after the capture button is clicked, such as the
 * quick thumbnail time, and keep the ids of unsaved jpegs when the camera is destroyed.
 * @see PerformanceDog
 */
public class CameraProcessReport {
    /**
     * Titles carry a four-character prefix before the picture id; ids are compared after stripping
     * it, e.g. a prefix plus "1234" gives "1234".
     */
    private static final int BEGIN_INDEX = 4;
    private static final int SCENE_MODE_INDEX = 2;
    private static final int DURATION_LENGTH = 3;
    private static final String DIVIDE = ":";
    private static final String SPLIT = ",";
    private static final String TAG = "CameraProcessReport";
    /**
     * Created lazily under the class lock in getInstance, so every caller shares one list of
     * pending captures.
     */
    private static CameraProcessReport instance;

    private final Object syncObject = new Object();
    /**
     * Copy-on-write so onDestroy can iterate while captures are added or removed from other
     * threads; adds and removes also take syncObject.
     */
    private List<CameraProcessData> durationList = new CopyOnWriteArrayList<>();

    private CameraProcessReport() {
        super();
    }

    /**
     * get instance of CameraProcessReport.
     * @return instance of CameraProcessReport
     */
    public static synchronized CameraProcessReport getInstance() {
        if (instance == null) {
            instance = new CameraProcessReport();
        }
        return instance;
    }

    /**
     * @FunctionName getAvailableThumbnailDuration
     * @Description record the time from the capture click to the quick thumbnail, together with mode name,
     *              camera id and scene mode, for the data created by
     *              {@link #updateJpegId(Context, CaptureRequestBuilder, long, String)}.
     * @param modeName current mode name.
     * @param jpegTakenTime Jpeg title.
     * @param cameraId camera id.
     * @param sceneModeNumb scene mode number.
     * @return CameraProcessData, or null if no data matches the jpeg title.
     */
    public CameraProcessData getAvailableThumbnailDuration(String modeName, String jpegTakenTime, int cameraId,
            int sceneModeNumb) {
        // Only captures registered by updateJpegId can be found, so captures outside post process
        // single capture mode are never timed here.
        CameraProcessData data = getTargetDuration(jpegTakenTime);
        if (data == null) {
            return null;
        }
        Log.info(TAG, "jpegTitle = " + jpegTakenTime);
        Log.info(TAG, "modeName = " + modeName);
        // Stored as elapsed time since the click, not as a timestamp; onDestroy subtracts it from
        // the total elapsed time.
        data.quickThumbnailTime = System.currentTimeMillis() - data.clickCaptureTime;
        data.modeName = modeName;
        data.cameraId = cameraId;
        data.sceneModeNumb = sceneModeNumb;
        return data;
    }

    /**
     * @FunctionName onDestroy
     * @Description write the ids of unsaved jpegs with their pending duration and scene mode to preferences.
     */
    public void onDestroy() {
        long currentTime = System.currentTimeMillis();
        StringBuilder idList = new StringBuilder();
        for (CameraProcessData data : durationList) {
            // Each entry is "id:pending:sceneMode," and the reader later splits on the same two
            // separators. With a click 5000 ms ago and a thumbnail after 300 ms, the pending part
            // is 4700.
            idList.append(data.getPictureId()).append(DIVIDE)
                    .append(currentTime - data.clickCaptureTime - data.quickThumbnailTime).append(DIVIDE)
                    .append(data.sceneModeNumb).append(SPLIT);
        }
        Log.info(TAG, "Write jpeg id." + idList.toString());
        // Overwrites the stored ids each time; an empty list writes an empty string.
        PreferencesUtil.writeUnSavedJpegId(idList.toString());
    }

    /**
     * real image data not available report.<br/>
     * @FunctionName reportRealImageNotAvailableTime
     * @Description read the duration of an unsaved jpeg from preferences after the camera was killed and report it.
     * @param jpegTitle Jpeg id.
     */
    public void reportRealImageNotAvailableTime(String jpegTitle) {
        if (StringUtil.isEmptyString(jpegTitle)) {
            return;
        }
        // The thumbnail suffix is removed before the prefix is cut, so a thumbnail title and its
        // jpeg title map to the same id.
        jpegTitle = jpegTitle.replace(".thumbnail", "");
        // Unlike getJpegIdFromTitleString, there is no length check here, so a non-empty title
        // shorter than four characters throws.
        jpegTitle = jpegTitle.substring(BEGIN_INDEX);
        Log.info(TAG, "reportRealImageNotAvailableTime jpegTitle = " + jpegTitle);
        String unSavedJpegIds = PreferencesUtil.readUnSavedJpegId();
        String[] eachJpegId = unSavedJpegIds.split(SPLIT);
        String timeCost = "";
        int sceneModeNumb = 0;
        for (String item : eachJpegId) {
            String[] ids = item.split(DIVIDE);
            // Skips malformed entries and the empty piece after a trailing separator.
            if (ids.length != DURATION_LENGTH) {
                continue;
            }
            // If the id appears more than once, the last matching entry wins.
            if (jpegTitle.equals(ids[0])) {
                timeCost = ids[1];
                sceneModeNumb = SecurityUtil.parseInt(ids[SCENE_MODE_INDEX]);
            }
        }
        // Nothing is reported when the id was not among the unsaved jpegs.
        if (StringUtil.isEmptyString(timeCost)) {
            return;
        }

        int cameraId;
        String currentCameraId = PreferencesUtil.readPersistCameraId(
                16, ConstantValue.CAMERA_BACK_NAME);
        // Any persisted value other than the back camera name is treated as the front camera.
        if (ConstantValue.CAMERA_BACK_NAME.equals(currentCameraId)) {
            cameraId = ConstantValue.CAMERA_BACK_ID;
        } else {
            cameraId = ConstantValue.CAMERA_FRONT_ID;
        }

        CameraBusinessMonitor.reportCameraProcessDurationEvent(
                SecurityUtil.parseLong(timeCost),
                sceneModeNumb, cameraId, jpegTitle,
                1);
        ReporterWrap.reportQuickThumbToKillCameraDuration(jpegTitle,
                SecurityUtil.parseLong(timeCost), cameraId);
    }

    /**
     * @FunctionName reportStartVideoDelayTime
     * @Description report the delay from the capture button up to video start as START; if it is over 800ms,
     *              also report a timeout event. Nothing is reported for timer capture.
     * @param modeName current mode name
     */
    public void reportStartVideoDelayTime(@NonNull String modeName) {
        // The delay from button-up has no meaning when a timer starts the recording.
        if (!Util.isTimerCapture()) {
            long duration = System.currentTimeMillis() - PerformanceDog.getDoActionUpTime();
            ReporterWrap.reportStartStopRecordingDelayTime(ConfigurationMap.getReportModeName(modeName),
                    "START", duration);
            // Durations up to and including 800 ms are only reported as START; longer ones also
            // raise a timeout event.
            if (duration > 800) {
                Log.info(TAG, "video mode start delay time = " + duration + "ms");
                CameraBusinessMonitor.reportStartStopRecordingTimeoutEvent(
                        ConfigurationMap.getReportModeName(modeName),
                        "START", duration);
            }
        }
    }

    /**
     * Feature: check video mode delay point, if STOP point delay time is over 1500ms.
     * @FunctionName reportStopVideoDelayTime
     * @Description report the delay as STOP; if video mode delays over 1500ms, also report a timeout event.
     * @param modeName current mode model name
     */
    public void reportStopVideoDelayTime(@NonNull String modeName) {
        long duration = System.currentTimeMillis() - PerformanceDog.getDoActionUpTime();
        // Unlike the start report, the mode name is passed through as given, without mapping it to
        // a report name.
        ReporterWrap.reportStartStopRecordingDelayTime(modeName,
                "STOP", duration);
        // Timeout events fire only above 1500 ms; exactly 1500 is not a timeout.
        if (duration > 1500) {
            Log.info(TAG, " video mode stop delay time = " + duration + "ms");
            CameraBusinessMonitor.reportStartStopRecordingTimeoutEvent(modeName,
                    "STOP", duration);
        }
    }

    /**
     * Feature: check video mode delay point, if FWK STOP delay time is over 1200ms.
     * @FunctionName reportStopVideoFwkDelayTime
     * @Description if video mode delays over 1200ms, report a timeout event with the delay point FWK STOP.
     * @param time start time of the stop.
     */
    public void reportStopVideoFwkDelayTime(@NonNull Context context, long time) {
        long duration = System.currentTimeMillis() - time;
        // Below 1200 ms nothing is reported at all, not even the plain duration.
        if (duration > 1200) {
            String modeName;
            CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(context);
            if (cameraEnvironment == null) {
                return;
            }
            FunctionEnvironment functionEnvironment = cameraEnvironment.get(FunctionEnvironment.class);
            if (functionEnvironment != null) {
                modeName = functionEnvironment.getModeConfiguration().getName();
                CameraBusinessMonitor.reportStartStopRecordingTimeoutEvent(
                        ConfigurationMap.getReportModeName(modeName),
                        "FWK STOP", duration);
            }
        }
    }

   /**
     * Feature: create a CameraProcessData object when a capture starts.
     * @FunctionName updateJpegId
     * @Description create a CameraProcessData object with the picture id and the click capture time, only for
     *              post process captures in single capture modes.
     * @param clickCaptureTime click capture button time.
     * @param jpegTitle Jpeg id.
     */
    public void updateJpegId(@NonNull Context context, CaptureRequestBuilder captureRequestBuilder,
                             long clickCaptureTime, String jpegTitle) {
        // Only post process captures are tracked; others never enter the list, so the later update
        // calls ignore them.
        if (!ZoomCapabilityUtil.isPostProcessSupport(captureRequestBuilder)) {
            return;
        }
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(context);
        // A missing environment is treated like a missing FunctionEnvironment.
        FunctionEnvironment functionEnvironment = cameraEnvironment == null
                ? null : cameraEnvironment.get(FunctionEnvironment.class);
        // A missing FunctionEnvironment does not block tracking; only a known non single capture
        // mode does.
        if (functionEnvironment != null && functionEnvironment.getModeConfiguration().getModeType() !=
                ModeType.SINGLE_CAPTURE) {
            return;
        }
        CameraProcessData captureData = new CameraProcessData(clickCaptureTime);
        String jpegId = getJpegIdFromTitleString(jpegTitle);
        // Titles that are empty or shorter than the prefix are not tracked.
        if (jpegId == null) {
            return;
        }
        captureData.pictureId = jpegId;
        synchronized (syncObject) {
            durationList.add(captureData);
        }
    }

    /**
     * set time when real picture data after camera capture.
     * @FunctionName updateOnPictureTakenTime
     * @param jpegTitle Jpeg id.
     */
    public void updateOnPictureTakenTime(String jpegTitle) {
        CameraProcessData data = getTargetDuration(jpegTitle);
        if (data == null) {
            return;
        }
        data.onPictureTakenTime = System.currentTimeMillis() - data.clickCaptureTime;
    }

    /**
     * Set the latency from the click event to the preCapture event return.
     * @FunctionName updatePreCaptureDoneTime
     * @param key The key to get CameraProcessData in list
     */
    public void updatePreCaptureDoneTime(String key) {
        CameraProcessData data = getTargetDuration(key);
        if (data == null) {
            return;
        }
        data.preCaptureDoneTime = System.currentTimeMillis() - data.clickCaptureTime;
    }

    /**
     * set time when the image is saved, remove the data from the list and report it.
     * @FunctionName updateSaveImageDoneTime
     * @param jpegTitle Jpeg id.
     */
    public void updateSaveImageDoneTime(String jpegTitle) {
        CameraProcessData data = getTargetDuration(jpegTitle);
        if (data == null) {
            return;
        }
        data.onSaveImageDoneTime = System.currentTimeMillis() - data.clickCaptureTime;
        synchronized (syncObject) {
            // Removed before the mode check, so entries without a quick thumbnail are dropped
            // unreported and are not kept for onDestroy.
            durationList.remove(data);
        }
        Log.info(TAG, "updateSaveImageDoneTime list size = " + durationList.size());
        // modeName is set only by getAvailableThumbnailDuration, so only captures that reached a
        // quick thumbnail are reported.
        if (StringUtil.isEmptyString(data.modeName)) {
            return;
        }
        ReporterWrap.reportCameraProcessDuration(data);
    }

    @Nullable
    private String getJpegIdFromTitleString(String jpegTitle) {
        if (StringUtil.isEmptyString(jpegTitle)) {
            return null;
        }
        // A title exactly four characters long yields an empty id, which never matches, because
        // entries with empty ids are skipped.
        if (jpegTitle.length() < BEGIN_INDEX) {
            return null;
        }
        return jpegTitle.substring(BEGIN_INDEX);
    }

    private CameraProcessData getTargetDuration(String jpegTitle) {
        String jpegId = getJpegIdFromTitleString(jpegTitle);
        if (jpegId == null) {
            return null;
        }
        // Lets an empty list return early without taking the lock.
        int size = durationList.size();
        if (size <= 0) {
            return null;
        }
        synchronized (syncObject) {
            for (CameraProcessData item : durationList) {
                if (StringUtil.isEmptyString(item.pictureId)) {
                    continue;
                }
                if (item.pictureId.equals(jpegId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * data about camera process data included some time updater in time order by operations in process.
     */
    public static class CameraProcessData {
        private long clickCaptureTime;
        private long onPictureTakenTime;
        private long onSaveImageDoneTime;
        private long quickThumbnailTime;
        private long preCaptureDoneTime;
        private String modeName;
        private int cameraId;
        private String pictureId;
        private int sceneModeNumb;

        CameraProcessData(long time) {
            clickCaptureTime = time;
        }

        public int getCameraId() {
            return cameraId;
        }

        public String getModeName() {
            return modeName;
        }

        public long getOnPictureTakenTime() {
            return onPictureTakenTime;
        }

        public long getOnSaveImageDoneTime() {
            return onSaveImageDoneTime;
        }

        public String getPictureId() {
            return pictureId;
        }

        public long getPreCaptureDoneTime() {
            return preCaptureDoneTime;
        }

        public long getQuickThumbnailTime() {
            return quickThumbnailTime;
        }

        public int getSceneModeNumb() {
            return sceneModeNumb;
        }
    }
}
