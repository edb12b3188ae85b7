/*
 * Keeps a timing record for each capture that passes addCaptureRecord's filters, and reports the
 * measured delays. Later calls with the same jpeg title find the record through findRecord and
 * stamp delays as milliseconds since its start time. onSaveImageDone removes the record and
 * reports it. Records still open can be written to preferences by saveUnsavedJpegIds and read back
 * by reportRealImageNotAvailableTime. The one shared instance comes from getInstance, and adds,
 * removes and lookups on the list take recordsLock.
 */
package app.shortcut;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.mode2.ModeEnvironment;
import app.watermark.tasks.TaskDispatcher;
import boottime.HardBootTracker;
import zoom.ZoomCapabilityManager;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;

import java.util.concurrent.CopyOnWriteArrayList;

public final class CaptureTimingTracker {

    /**
     * Created lazily by the synchronized getInstance; nothing in this class resets it.
     */
    private static CaptureTimingTracker instance;
    /**
     * Holds the open records. CopyOnWriteArrayList lets saveUnsavedJpegIds and the size checks
     * iterate without the lock while adds and removes take recordsLock. If two records share a
     * name, lookups return the earlier one.
     */
    private CopyOnWriteArrayList<CaptureRecord> captureRecords;
    private final Object recordsLock;
    /**
     * Most recently added record. onSaveImageDone removes it from the list but leaves this
     * reference, so reportPhotoGrade can still report it.
     */
    private CaptureRecord lastRecord;
    private String lastThumbnailName;
    /**
     * Set by markPhotoGradeNeeded and cleared whenever setLastThumbnailName runs; passed unchanged
     * to ReporterWrap.reportPhotoGrade.
     */
    private boolean needsPhotoGrade;
    private boolean stagedCaptureEnabled;
    /**
     * Start time of the last record that onSaveImageDone reported in full. Before any such record
     * it is 0, so reportEightyGradeDuration would report the raw wall-clock value.
     */
    private long firstCaptureTime;
    /**
     * Only stored and returned here; no method in this class uses it in a calculation.
     */
    private long captureBaseTime;

    public static final int defaultValue = 0;

    private CaptureTimingTracker() {
        this.captureRecords = new CopyOnWriteArrayList<>();
        this.recordsLock = new Object();
    }

    public static void reportEightyGradeDuration(CaptureTimingTracker tracker) {
        ReporterWrap.reportCameraEightyGradeDuration(System.currentTimeMillis() - tracker.firstCaptureTime);
    }

    public synchronized static CaptureTimingTracker getInstance() {
        if (instance == null) {
            instance = new CaptureTimingTracker();
        }
        return instance;
    }

    // Records are keyed by the jpeg title without its first four characters.
    private CaptureRecord findRecord(String jpegTitle) {
        // A null title, or one shorter than four characters, yields no key; e.g. "IMG_0001" gives
        // "0001". A title of exactly four characters yields an empty key, which never matches
        // because records with empty names are skipped.
        String imageIdFromJpegTitle = (StringUtil.isEmptyString(jpegTitle) || jpegTitle.length() < 4) ? null : jpegTitle.substring(4);

        if (imageIdFromJpegTitle == null) {
            return null;
        }
        // This early exit reads the size outside the lock, which the concurrent list allows.
        if (captureRecords.size() <= 0) {
            return null;
        }
        synchronized (recordsLock) {
            for (CaptureRecord record : captureRecords) {
                if (!StringUtil.isEmptyString(record.thumbnailName) && record.thumbnailName.equals(imageIdFromJpegTitle)) {
                    return record;
                }
            }
            return null;
        }
    }

    /**
     * Timer captures report nothing. Otherwise the delay since HardBootTracker's prepare time is
     * always reported, and above 800 ms it is also logged and raised as a timeout event. E.g.
     * prepare at 5,000 and now 5,900 gives 900, so both happen.
     */
    public static void reportVideoStartDelay(@NonNull String videoCaptureMode) {
        if (Util.isTimerCapture()) {
            return;
        }
        long startupDuration = System.currentTimeMillis() - HardBootTracker.getPrepareTime();
        ReporterWrap.reportStartStopRecordingDelayTime(ConfigurationMap.getReportModeName(videoCaptureMode), "START", startupDuration);
        if (startupDuration > 800L) {
            Log.info("j", "video mode start delay time = " + startupDuration + "ms");
            CameraBusinessMonitor.reportStartStopRecordingTimeoutEvent(ConfigurationMap.getReportModeName(videoCaptureMode), "START", startupDuration);
        }
    }

    /**
     * Unlike the start path, the mode string is passed as given rather than through
     * getReportModeName, and timer captures are not skipped; the timeout threshold here is 1500
     * ms.
     */
    public static void reportVideoStopDelay(@NonNull String videoCaptureMode) {
        long stopTime = System.currentTimeMillis() - HardBootTracker.getPrepareTime();
        ReporterWrap.reportStartStopRecordingDelayTime(videoCaptureMode, "STOP", stopTime);
        if (stopTime > 1500L) {
            Log.info("j", " video mode stop delay time = " + stopTime + "ms");
            CameraBusinessMonitor.reportStartStopRecordingTimeoutEvent(videoCaptureMode, "STOP", stopTime);
        }
    }

    /**
     * Returns null when no open record matches. pausedDuration is the time from the record's start
     * to this call; saveUnsavedJpegIds later subtracts it.
     */
    public CaptureRecord fillRecord(int modeType, String modeName, String jpegTitle, int jpegQuality) {
        CaptureRecord record = findRecord(jpegTitle);
        if (record == null) {
            return null;
        }
        Log.info("j", "jpegTitle = " + jpegTitle);
        Log.info("j", "modeName = " + modeName);
        record.pausedDuration = System.currentTimeMillis() - record.startTime;
        record.modeName = modeName;
        record.modeType = modeType;
        record.imageQuality = jpegQuality;
        return record;
    }

    public long getCaptureBaseTime() {
        return captureBaseTime;
    }

    /**
     * Writes every open record as name:wait:quality followed by a comma, and replaces the stored
     * value (an empty string when no record is open). The wait is now minus start minus
     * pausedDuration; e.g. start 1000, fillRecord at 1300 and save at 2000 gives 2000-1000-300 =
     * 700. For a record that fillRecord never filled, pausedDuration is 0, so the wait is the
     * record's full age.
     */
    public void saveUnsavedJpegIds() {
        long currentTime = System.currentTimeMillis();
        StringBuilder idBuilder = new StringBuilder();
        for (CaptureRecord captureRecord : captureRecords) {
            idBuilder.append(captureRecord.getThumbnailName());
            idBuilder.append(":");
            idBuilder.append(currentTime - captureRecord.startTime - captureRecord.pausedDuration);
            idBuilder.append(":");
            idBuilder.append(captureRecord.imageQuality);
            idBuilder.append(",");
        }
        Log.info("j", "Write jpeg id." + idBuilder.toString());
        PreferencesUtil.writeUnSavedJpegId(idBuilder.toString());
    }

    /**
     * Submits only when no capture is open, setStagedCaptureEnabled turned the flag on and the
     * configuration supports it. onSaveImageDone calls this after removing a record, so submission
     * waits until the last open capture finishes.
     */
    public void trySubmitStagedCapture() {
        if (captureRecords.size() == 0 && stagedCaptureEnabled && CustomConfigurationUtil.isSupportStagedCapture()) {
            HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.execute(new TaskDispatcher(this, 1));
        }
    }

    /**
     * Reports lastRecord unless a thumbnail name has been set and differs from the record's name;
     * a null or empty lastThumbnailName lets the report go through.
     */
    public void reportPhotoGrade() {
        if (lastRecord != null) {
            if (!TextUtils.isEmpty(lastThumbnailName) && !lastThumbnailName.equals(lastRecord.getThumbnailName())) {
                Log.debug("j", "reportPhotoGrade: lastProcessData != lastThumbnailName");
                return;
            } else {
                ReporterWrap.reportPhotoGrade(lastRecord, needsPhotoGrade);
                return;
            }
        }
        Log.debug("j", "reportPhotoGrade: lastProcessData is null");
    }

    /**
     * Setting a name also clears the grade flag, so markPhotoGradeNeeded must come after this call
     * for the flag to take effect.
     */
    public void setLastThumbnailName(String lastThumbnailName) {
        this.needsPhotoGrade = false;
        this.lastThumbnailName = lastThumbnailName;
    }

    public void setCaptureBaseTime(long captureBaseTime) {
        this.captureBaseTime = captureBaseTime;
    }

    public void setStagedCaptureEnabled(boolean stagedCaptureEnabled) {
        this.stagedCaptureEnabled = stagedCaptureEnabled;
    }

    public void markPhotoGradeNeeded() {
        this.needsPhotoGrade = true;
    }

    /**
     * Reports how long a capture waited after its quick thumbnail when the camera was killed before its real image
     * was saved. The wait is read from the ids that saveUnsavedJpegIds wrote; nothing is reported for a title that
     * is not among them.
     *
     * @param jpegTitle the title of the image file, with or without the ".thumbnail" suffix
     */
    public void reportRealImageNotAvailableTime(String jpegTitle) {
        if (StringUtil.isEmptyString(jpegTitle)) {
            return;
        }
        // The suffix is stripped before the id is taken, so thumbnail and final titles map to the
        // same id that saveUnsavedJpegIds wrote.
        String title = jpegTitle.replace(".thumbnail", "");
        if (title.length() < 4) {
            return;
        }
        String imageId = title.substring(4);
        String timeCost = "";
        // Scans every stored entry. Only entries with exactly three fields count, and if an id
        // appears twice the later entry wins. The trailing comma yields no empty item because
        // split drops trailing empty strings.
        for (String item : PreferencesUtil.readUnSavedJpegId().split(",")) {
            String[] fields = item.split(":");
            if (fields.length == 3 && imageId.equals(fields[0])) {
                timeCost = fields[1];
            }
        }
        if (StringUtil.isEmptyString(timeCost)) {
            return;
        }
        // The read falls back to the back name, so a missing value counts as the back camera; any
        // other stored name counts as front.
        String persistCameraId = PreferencesUtil.readPersistCameraId(16,
                com.huawei.camera2.utils.constant.ConstantValue.CAMERA_BACK_NAME);
        int cameraId = com.huawei.camera2.utils.constant.ConstantValue.CAMERA_BACK_NAME.equals(persistCameraId)
                ? com.huawei.camera2.utils.constant.ConstantValue.CAMERA_BACK_ID
                : com.huawei.camera2.utils.constant.ConstantValue.CAMERA_FRONT_ID;
        Log.info("j", "reportRealImageNotAvailableTime imageId = " + imageId);
        ReporterWrap.reportQuickThumbToKillCameraDuration(imageId,
                com.huawei.camera2.utils.SecurityUtil.parseLong(timeCost), cameraId);
    }

    /**
     * Only capture states 81 and 101 mark the record; other states and unknown titles are ignored.
     */
    public void markRecordInterrupted(int captureState, String jpegTitle) {
        CaptureRecord findRecord = findRecord(jpegTitle);
        if (findRecord != null && (captureState == 81 || captureState == 101)) {
            findRecord.markInterrupted();
        }
    }

    /**
     * Sets the flag that isProcessed reads; the record stays open until onSaveImageDone runs.
     */
    public void markRecordSaved(String jpegTitle) {
        CaptureRecord findRecord = findRecord(jpegTitle);
        if (findRecord != null) {
            findRecord.processed = true;
        }
    }

    /**
     * Opens a record only for requests that ZoomCapabilityManager reports as dual-camera and, when
     * a mode environment is found, only in SINGLE_CAPTURE mode. A title that is null, empty or
     * shorter than four characters adds nothing. Otherwise the record is added under the lock and
     * becomes lastRecord.
     */
    public void addCaptureRecord(@NonNull Context context, CaptureRequestBuilder captureRequestBuilder, long startTime, String jpegTitle) {
        CaptureRecord record;
        if (!ZoomCapabilityManager.isDualCameraRequest(captureRequestBuilder)) {
            return;
        }

        ModeEnvironment modeEvironment = ActivityUtil.getCameraEnvironment(context).get(ModeEnvironment.class);
        if (modeEvironment != null && modeEvironment.getModeConfiguration().getModeType() != ModeType.SINGLE_CAPTURE) {
            return;
        }
        record = new CaptureRecord(startTime);
        String imageIdFromJpegTitle = (StringUtil.isEmptyString(jpegTitle) || jpegTitle.length() < 4) ? null : jpegTitle.substring(4);
        if (imageIdFromJpegTitle == null) {
            return;
        }
        record.thumbnailName = imageIdFromJpegTitle;
        synchronized (recordsLock) {
            captureRecords.add(record);
        }
        lastRecord = record;
    }

    public void updateRecordStartDelay(String jpegTitle) {
        CaptureRecord findRecord = findRecord(jpegTitle);
        if (findRecord != null) {
            // Stores the milliseconds from the record's start to now; e.g. start 1000 and a call
            // at 1450 stores 450. Unknown titles are ignored here and in the setters below.
            findRecord.firstFrameDelay = System.currentTimeMillis() - findRecord.startTime;
        }
    }

    public void setRecordExtraInfo(String jpegTitle, String extraInfo) {
        CaptureRecord findRecord = findRecord(jpegTitle);
        if (findRecord != null) {
            findRecord.extraInfo = extraInfo;
        }
    }

    public void markRecordShutter(String jpegTitle) {
        CaptureRecord findRecord = findRecord(jpegTitle);
        if (findRecord == null) {
            return;
        }
        findRecord.shutterDelay = System.currentTimeMillis() - findRecord.startTime;
    }

    /**
     * Stamps the save delay, then removes the record under the lock before reporting, so
     * trySubmitStagedCapture at the end sees the shorter list. A record whose mode name is empty,
     * because fillRecord did not run or set an empty name, is dropped without the duration
     * reports.
     */
    public void onSaveImageDone(String jpegTitle) {
        CaptureRecord findRecord = findRecord(jpegTitle);
        if (findRecord != null) {
            findRecord.saveDoneDelay = System.currentTimeMillis() - findRecord.startTime;
            ReporterWrap.reporterReportJpegTimeOut("onSaveImageDone");
            synchronized (recordsLock) {
                captureRecords.remove(findRecord);
            }
            Log.info("j", "updateSaveImageDoneTime list size = " + captureRecords.size());
            if (StringUtil.isEmptyString(findRecord.modeName)) {
                return;
            }
            ReporterWrap.reportCameraProcessDuration(findRecord);
            ReporterWrap.updateTwoPhaseParam(findRecord);
            CaptureTimingTracker.getInstance().firstCaptureTime = findRecord.startTime;
            // The start of the first-capture-to-gallery time is set only while hasCaptured is
            // still false, which the next line ends.
            if (!ReporterWrap.hasCaptured()) {
                ReporterWrap.setFromFirstCaptureToEnterGalleryTime(findRecord.startTime);
            }
            ReporterWrap.setHasCaptured(true);
            trySubmitStagedCapture();
        }
    }

    /**
     * Mutable timing data for one capture. The tracker writes the fields directly and callers read
     * them through getters; every delay is in milliseconds since startTime.
     */
    public static final class CaptureRecord {

        private long startTime;
        /**
         * Stays 0 until markInterrupted sets it to 1.
         */
        private int interruptedState = 0;
        private String thumbnailName;
        private long firstFrameDelay;
        private String extraInfo;
        private long shutterDelay;
        private long saveDoneDelay;
        private String modeName;
        private int modeType;
        private boolean processed;
        private int imageQuality;
        private long pausedDuration;

        CaptureRecord(long startTime) {
            this.startTime = startTime;
        }

        public void markInterrupted() {
            this.interruptedState = 1;
        }

        public int getModeType2() {
            return modeType;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getInterruptedState() {
            return interruptedState;
        }

        public String getModeName() {
            return modeName;
        }

        public long getFirstFrameDelay() {
            return firstFrameDelay;
        }

        public long getSaveDoneDelay() {
            return saveDoneDelay;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public String getThumbnailName() {
            return thumbnailName;
        }

        public long getShutterDelay() {
            return shutterDelay;
        }

        public long getPausedDuration() {
            return pausedDuration;
        }

        public boolean isProcessed() {
            return processed;
        }

    }
}
