/*
 * Collects startup sub-reports and fires the camera start report once every registered one is
 * ready. Sub-reports call addReportBusiness from their own init, which raises a pending counter,
 * and call setReportReady when done, which lowers it. When the counter reaches zero,
 * ReporterWrap.reportCameraStart is called. init must run before the sub-reports' init because it
 * clears the registrations, and releaseReport also releases the first-frame and UI reports.
 */
package performance;

import androidx.annotation.NonNull;

import com.huawei.camera2.perf.report.MultiThreadReportManagerInterface;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

import app.timing.LabelHolder;

import java.util.HashSet;
import java.util.Optional;

public final class StartupReportManager implements MultiThreadReportManagerInterface {
    private static StartupReportManager instance;
    /**
     * Holds distinct business types only, while reportBusinessCount counts every call, so
     * registering type 1 twice leaves one entry and a count of 2.
     */
    private HashSet businessTypes = new HashSet();
    private int reportBusinessCount = 0;
    private Optional<LabelHolder> performanceData = Optional.empty();

    private StartupReportManager() {
    }

    public static synchronized StartupReportManager getInstance() {
        StartupReportManager startupReportManager;
        synchronized (StartupReportManager.class) {
            if (instance == null) {
                instance = new StartupReportManager();
            }
            startupReportManager = instance;
        }
        return startupReportManager;
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final void addReportBusiness(int businessType) {
        businessTypes.add(businessType);
        reportBusinessCount++;
        Log.info("b", "addReportBusiness, businessType:{}, mReportRecords size:{}, mReportBusinessCount:{}",
                new Object[]{Integer.valueOf(businessType), Integer.valueOf(businessTypes.size()),
                        Integer.valueOf(reportBusinessCount)});
    }

    @NonNull
    public final HashSet getBusinessTypes() {
        return businessTypes;
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final Optional<LabelHolder> getPerformanceData() {
        return performanceData;
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final void init(long timestamp) {
        Log.info("b", "startup report init");
        businessTypes.clear();
        reportBusinessCount = 0;
        LabelHolder labelHolder = new LabelHolder();
        labelHolder.setStartTime(timestamp);
        performanceData = Optional.of(labelHolder);
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final void releaseReport() {
        Log.info("b", "release startup report");
        performanceData = Optional.empty();
        businessTypes.clear();
        reportBusinessCount = 0;
        FirstFramePreviewReport.getInstance().releaseReport();
        UiStartupReport.getInstance().releaseReport();
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final void setReportReady(int businessType, long timestamp) {
        Log.info("b", "setReportReady, businessType:{}, mReportBusinessCount:{}",
                new Object[]{Integer.valueOf(businessType), Integer.valueOf(reportBusinessCount)});
        if (businessType == 1) {
            // Only business type 1, the first-frame preview report, stamps the end time of the
            // overall startup record; other types just count down.
            performanceData.ifPresent(new StartupDataSetter(timestamp));
        }
        int i = reportBusinessCount - 1;
        reportBusinessCount = i;
        // Example: registering types 1 and 2 gives a count of 2; the first ready call leaves 1,
        // and the second leaves 0 and reports. Extra ready calls push the count below zero, so no
        // report fires again until init resets it.
        if (i == 0) {
            ReporterWrap.reportCameraStart();
        }
    }
}
