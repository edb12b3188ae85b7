/*
 * Reports activity lifecycle statistics. Each pause sends the time spent in the foreground since
 * the last resume and lets the capture timing tracker submit staged captures. Each resume after a
 * pause reports a warm-boot entry with its source and turns staged capture off again. onResume and
 * onPause do their work as tasks on HandlerThreadUtil.SINGLE_THREAD_EXECUTOR, and only those tasks
 * touch startTime and paused. onDestroy clears the start counter of ReporterExtension.tracker.
 */
package app.reporter;

import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.Util;

import app.shortcut.CaptureTimingTracker;

/**
 * ActivityLifeCycleService Report
 */
final class LifeCycleReporter implements ActivityLifeCycleService.LifeCycleCallback {
    /**
     * Wall-clock time in milliseconds of the last resume; zero until the first resume task runs.
     */
    private long startTime;
    /**
     * Record whether we are in background.
     */
    private boolean paused;

    ReporterExtension extension;

    LifeCycleReporter(ReporterExtension reporterExtension) {
        this.extension = reporterExtension;
    }

    @Override
    public void onResume() {
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
            Log logHandler = Log.begin(ReporterExtension.TAG, "Reporter.onResume");
            startTime = System.currentTimeMillis();
            // paused is set only by onPause, so the first resume after launch reports nothing
            // here; the cold-start entry is reported by ReporterExtension.init.
            if (paused) {
                String warmbootFrom = "warmboot";
                String callingPackage = null;
                if (ReporterExtension.isCarIntelligentIntent(extension)) {
                    callingPackage = (String) ReporterExtension.getCallingPackage2(extension).orElse(null);
                    warmbootFrom = "carintelligentcapture";
                }

                if (ReporterExtension.isCarSteeringWheelIntent(extension)) {
                    callingPackage = (String) ReporterExtension.getCallingPackage2(extension).orElse(null);
                    warmbootFrom = "carsteeringwheelcapture";
                }

                // Checked last, so a rapid start overrides the car labels. Clearing the flag keeps
                // the next warm boot from being labelled rapid unless it is set again.
                if (Util.isStartingFromRapidForReport()) {
                    callingPackage = (String) ReporterExtension.getCallingPackage2(extension).orElse(null);
                    warmbootFrom = "rapidcapture";
                    Util.setStartingFromRapidForReport(false);
                }
                ReporterWrap.atCameraEntryFrom(warmbootFrom, callingPackage);
                if (ProductTypeUtil.isFoldDispProduct()) {
                    ReporterWrap.reportTahEntranceType(String.valueOf(AppUtil.getDisplayMode()));
                }
                CaptureTimingTracker.getInstance().setStagedCaptureEnabled(false);
                logHandler.end();
            }
        });
    }

    @Override
    public void onPause() {
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
            Log logHandler = Log.begin(ReporterExtension.TAG, "Reporter.onPause");
            paused = true;
            // A pause that runs before any resume falls back to the process start time. For
            // example, a start time of 1000 and a pause at 4500 report a duration of 3500.
            if (startTime == 0L) {
                startTime = Util.getStartTime();
            }
            ReporterWrap.atCameraDuring(System.currentTimeMillis() - startTime);
            CaptureTimingTracker.getInstance().setStagedCaptureEnabled(true);
            CaptureTimingTracker.getInstance().trySubmitStagedCapture();
            logHandler.end();
        });
    }

    @Override
    public void onDestroy() {
        // Runs on the calling thread, not the executor. Resetting the counter lets the next
        // countStart report the startup time again.
        ReporterExtension.tracker.reset();
    }
}
