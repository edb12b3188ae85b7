/*
 * Tracks the timing of the first preview frame during startup as one entry of the report kept by
 * StartupReportManager. init creates a FrameTimings seeded with one timestamp and registers
 * business type 1 with the manager. setReportReady checks the recorded durations, stamps the end
 * time and then tells the manager this entry is done. The manager's own init clears its
 * registrations, so it has to run before this init or the registration is lost.
 */
package performance;

import com.huawei.camera2.perf.report.MultiThreadReportManagerInterface;
import com.huawei.camera2.utils.Log;

import app.timing.FrameTimings;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FirstFramePreviewReport implements MultiThreadReportManagerInterface {
    private static FirstFramePreviewReport instance;
    private Optional<FrameTimings> performanceData = Optional.empty();

    private FirstFramePreviewReport() {
    }

    /**
     * Lazily creates the single shared instance under the class lock, so concurrent first calls
     * get the same object.
     */
    public static synchronized FirstFramePreviewReport getInstance() {
        FirstFramePreviewReport firstFramePreviewReport;
        synchronized (FirstFramePreviewReport.class) {
            if (instance == null) {
                instance = new FirstFramePreviewReport();
            }
            firstFramePreviewReport = instance;
        }
        return firstFramePreviewReport;
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final void addReportBusiness(int businessType) {
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final Optional<FrameTimings> getPerformanceData() {
        return performanceData;
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final void init(long timestamp) {
        Log.info("e", "startup preview report init");
        FrameTimings frameTimings = new FrameTimings();
        // Start, capture start and focus start all begin at the same startup timestamp.
        frameTimings.setStartTime(timestamp);
        frameTimings.setCaptureStart(timestamp);
        frameTimings.setFocusStart(timestamp);
        performanceData = Optional.of(frameTimings);
        StartupReportManager.getInstance().addReportBusiness(1);
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final void releaseReport() {
        Log.info("e", "release first frame preview report");
        performanceData = Optional.empty();
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final void setReportReady(int businessType, long timestamp) {
        Log.info("e", "set first frame preview report ready");
        // The flag serves as an out parameter for the consumer and stays false when no data is
        // present, so an uninitialised or released report takes the early return.
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        performanceData.ifPresent(new PreviewValidityChecker(timestamp, atomicBoolean));
        if (!atomicBoolean.get()) {
            Log.warn("e", "do not setReportReady, preview data is invalid");
            return;
        }
        performanceData.ifPresent(new PreviewDataUpdater(timestamp));
        StartupReportManager.getInstance().setReportReady(businessType, timestamp);
    }
}
