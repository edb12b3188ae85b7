/*
 * Keeps process-wide camera startup timing in static fields: setters and mark methods store
 * timestamps and flags, getters expose them, and log helpers report elapsed milliseconds. Costs
 * are differences, so markPreviewStart must come before recordPreviewCost, and
 * setConfigSessionBeginTime before recordConfigSessionCost. The shown-cost logs subtract
 * hardBootStartTime from SystemClock.elapsedRealtime, so the start time passed in should be on
 * that clock. markShown and markBootEnd use wall-clock System.currentTimeMillis, so their values
 * cannot be compared with the elapsedRealtime-based preview times. Preview and config-session
 * events also copy their times into the FrameTimings held by FirstFramePreviewReport, when that
 * report has performance data.
 */
package boottime;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import app.timing.FrameTimings;

import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.commonui.ConsumerRouter;
import com.huawei.camera2.utils.Log;

import performance.FirstFramePreviewReport;
import performance.StartupReportManager;

public final class HardBootTracker {
    public static final int NONE = 0;
    /**
     * Only the three shown-once log methods use this tag; the other log helpers use "d".
     */
    private static final String TAG = HardBootTracker.class.getSimpleName() + "_HARD_BOOT";
    private static long bootEndTime;
    /**
     * Stays -1 until setCameraId is called.
     */
    private static int cameraId = -1;
    private static CameraModeInfo currentModeInfo = null;
    /**
     * Stays 0 until setHardBootStartTime is called, so before then the shown-cost logs print the
     * raw elapsedRealtime value.
     */
    private static long hardBootStartTime = 0;
    private static long initTime;

    private static long modeSwitchTime;
    private static long mPrepareTime;
    private static long previewCost;
    /**
     * On the SystemClock.elapsedRealtime clock, set by markPreviewStart.
     */
    private static long previewStartTime;
    private static long shownTime;
    private static long configSessionCost;
    /**
     * Caller-supplied, and written only by the first setConfigSessionBeginTime call for a given
     * FrameTimings.
     */
    private static long configSessionBeginTime;
    private static boolean isHardStart;
    private static boolean done;
    private static boolean modeSwitcherShown;
    private static boolean ready;
    /**
     * Each of these flags makes its log fire only once, and nothing in this class clears them.
     */
    private static boolean thumbnailShown;
    private static boolean previewShown;

    private HardBootTracker() {
    }

    public static void setDone(boolean flag) {
        done = flag;
    }

    public static void setReady(boolean flag) {
        ready = flag;
    }

    public static void setIsHardStart(boolean flag) {
        CaptureFlowUtil.logWithBoolean("setIsHardStart is ", flag, "d");
        isHardStart = flag;
    }

    public static void setPrepareTime(long prepareTime) {
        mPrepareTime = prepareTime;
    }

    public static void setModeSwitchTime(long time) {
        modeSwitchTime = time;
    }

    public static void markShown() {
        // Wall-clock time, unlike previewStartTime.
        shownTime = System.currentTimeMillis();
    }

    public static void markPreviewStart() {
        previewStartTime = SystemClock.elapsedRealtime();
        // ifPresent runs the consumer only when performance data exists; otherwise only the local
        // field changes.
        FirstFramePreviewReport.getInstance().getPerformanceData().ifPresent(new ConsumerRouter(1));
    }

    public static void recordPreviewCost(long time) {
        // The time passed in must be on the elapsedRealtime clock, e.g. a start of 5000 and a time
        // of 5320 give a previewCost of 320.
        previewCost = time - previewStartTime;
        // ElapsedTimeConsumer writes the time as both exposure end and capture end.
        FirstFramePreviewReport.getInstance().getPerformanceData().ifPresent(new ElapsedTimeConsumer(time));
    }

    public static void recordConfigSessionCost(long time) {
        // If a repeat config session was ignored, the cost is still measured from the first begin
        // time.
        configSessionCost = time - configSessionBeginTime;
        // StartTimeConsumer writes the time as both encode end and shutter end.
        FirstFramePreviewReport.getInstance().getPerformanceData().ifPresent(new StartTimeConsumer(time));
    }

    public static void applyPreviewTimes(FrameTimings frameTimings) {
        // Writes 0 into both fields if markPreviewStart has not run yet.
        frameTimings.setFocusEnd(previewStartTime);
        frameTimings.setExposureStart(previewStartTime);
    }

    public static void setCurrentModeInfo(CameraModeInfo cameraModeInfo) {
        currentModeInfo = cameraModeInfo;
    }

    public static CameraModeInfo getCurrentModeInfo() {
        return currentModeInfo;
    }

    public static long getInitTime() {
        return initTime;
    }

    public static long getBootEndTime() {
        return bootEndTime;
    }

    public static long getPrepareTime() {
        return mPrepareTime;
    }

    public static long getPreviewStartTime() {
        return previewStartTime;
    }

    public static long getPreviewCost() {
        return previewCost;
    }

    public static long getConfigSessionCost() {
        return configSessionCost;
    }

    public static long getModeSwitchTimeValue() {
        return modeSwitchTime;
    }

    public static long getShownTime() {
        return shownTime;
    }

    public static void setCameraId(int id) {
        cameraId = id;
    }

    public static int getCameraId() {
        return cameraId;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isHardStart() {
        // Logs the flag on every call, not only when it changes.
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isHardStart is "), isHardStart, "d");
        return isHardStart;
    }

    public static boolean isDone() {
        return done;
    }

    public static void logPreviewShown() {
        if (!previewShown) {
            previewShown = true;
            String tag = TAG;
            StringBuilder builder = new StringBuilder("preview shown cost ");
            // With a start of 1000 and a current value of 1850, this logs "preview shown cost
            // 850ms".
            builder.append(SystemClock.elapsedRealtime() - hardBootStartTime);
            builder.append("ms");
            Log.debug(tag, builder.toString());
        }
    }

    public static void logModeSwitcherShown() {
        if (!modeSwitcherShown) {
            modeSwitcherShown = true;
            String tag = TAG;
            StringBuilder builder = new StringBuilder("ModeSwitcher shown cost ");
            builder.append(SystemClock.elapsedRealtime() - hardBootStartTime);
            builder.append("ms");
            Log.debug(tag, builder.toString());
        }
    }

    public static void logThumbnailShown() {
        if (!thumbnailShown) {
            thumbnailShown = true;
            String tag = TAG;
            StringBuilder builder = new StringBuilder("thumbnail shown cost ");
            builder.append(SystemClock.elapsedRealtime() - hardBootStartTime);
            builder.append("ms");
            Log.debug(tag, builder.toString());
        }
    }

    public static void logAttachCost(long startTime, String name) {
        // startTime must come from System.currentTimeMillis; a warning is logged only when the
        // cost exceeds 10 ms, so exactly 10 ms stays silent.
        long cost = System.currentTimeMillis() - startTime;
        if (cost > 10) {
            Log.warn("d", name + ".attach() cost " + cost + "ms");
        }
    }

    public static void logDetachCost(long startTime, String name) {
        long cost = System.currentTimeMillis() - startTime;
        if (cost > 10) {
            Log.warn("d", name + ".detach() cost " + cost + "ms");
        }
    }

    public static void logInitCost(long startTime, String name) {
        long cost = System.currentTimeMillis() - startTime;
        if (cost > 10) {
            Log.warn("d", name + ".init() cost " + cost + "ms");
        }
    }

    public static void logCameraOpenedCost(long startTime, String name) {
        long cost = System.currentTimeMillis() - startTime;
        if (cost > 10) {
            Log.warn("d", name + ".onCameraOpened() cost " + cost + "ms");
        }
    }

    public static void logPreAttachCost(long startTime, String name) {
        long cost = System.currentTimeMillis() - startTime;
        if (cost > 10) {
            Log.warn("d", name + ".preAttach() cost " + cost + "ms");
        }
    }

    public static void setConfigSessionBeginTime(long beginTime, FrameTimings frameTimings) {
        // A nonzero encode start counts as already set, so a second config session for the same
        // FrameTimings keeps the first begin time.
        if (frameTimings.getEncodeStart() != 0) {
            Log.warn("d", "ignore setConfigSessionBeginTime, repeat config session");
            return;
        }
        configSessionBeginTime = beginTime;
        // The same begin time becomes both the process end and the encode start.
        frameTimings.setProcessEnd(beginTime);
        frameTimings.setEncodeStart(beginTime);
    }

    public static void setHardBootStartTime(long startTime) {
        // The hard-boot start time also becomes initTime and initializes both reports.
        hardBootStartTime = startTime;
        setInitTime(startTime);
    }

    public static void setInitTime(long time) {
        initTime = time;
        // Each call re-initializes both report singletons with the new time.
        StartupReportManager.getInstance().init(time);
        FirstFramePreviewReport.getInstance().init(time);
    }

    public static void markBootEnd() {
        // Wall-clock time, like shownTime.
        bootEndTime = System.currentTimeMillis();
    }

    /**
     * Mutable holder for the current camera and mode; int fields default to 0 and strings to null
     * until set.
     */
    public static final class CameraModeInfo {
        private int cameraType;
        private String cameraName;
        private int mode;
        private String modeName;
        private long timestamp;
        private int cameraId;

        public final int getCameraId() {
            return this.cameraId;
        }

        public final int getCameraType() {
            return this.cameraType;
        }

        public final int getDisplayMode() {
            // Display mode is stored in the field named mode.
            return this.mode;
        }

        public final String getModeName() {
            return this.modeName;
        }

        public final String getCameraName() {
            return this.cameraName;
        }

        public final long getTimestamp() {
            return this.timestamp;
        }

        public final void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        public final void setCameraType(int cameraType) {
            this.cameraType = cameraType;
        }

        public final void setDisplayMode(int displayMode) {
            this.mode = displayMode;
        }

        public final void setModeName(String modeName) {
            this.modeName = modeName;
        }

        public final void setCameraName(String cameraName) {
            this.cameraName = cameraName;
        }

        public final void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        @NonNull
        public final String toString() {
            // The text leaves out cameraName and timestamp.
            StringBuilder builder = new StringBuilder("cameraType:");
            builder.append(this.cameraType);
            builder.append(", cameraId:");
            builder.append(this.cameraId);
            builder.append(", displayMode:");
            builder.append(this.mode);
            builder.append(", modeName:");
            builder.append(this.modeName);
            return builder.toString();
        }
    }
}
