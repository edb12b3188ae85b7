/*
 * Times the UI part of startup as business type 2 of StartupReportManager. init starts a
 * StageTimings at the boot tracker's init time, uses the given timestamp as its clock origin,
 * expects UI areas 0 and 1, and registers with the manager. Each setReportReady call removes one
 * area. Once none remain, it stamps the end time and tells the manager that type 2 is ready.
 */
package performance;

import com.huawei.camera2.perf.report.MultiThreadReportManagerInterface;
import com.huawei.camera2.utils.Log;

import boottime.HardBootTracker;
import app.timing.StageTimings;

import java.util.HashSet;
import java.util.Optional;

public final class UiStartupReport implements MultiThreadReportManagerInterface {
    private static UiStartupReport instance;
    private HashSet uiAreas = new HashSet();
    private Optional<StageTimings> performanceData = Optional.empty();

    private UiStartupReport() {
    }

    public static synchronized UiStartupReport getInstance() {
        UiStartupReport uiStartupReport;
        synchronized (UiStartupReport.class) {
            if (instance == null) {
                instance = new UiStartupReport();
            }
            uiStartupReport = instance;
        }
        return uiStartupReport;
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final void addReportBusiness(int businessType) {
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final Optional<StageTimings> getPerformanceData() {
        return performanceData;
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final void init(long timestamp) {
        Log.debug("h", "startup ui report init");
        uiAreas.clear();
        // The pending set starts with both areas; the order in which they report does not matter,
        // only that both arrive.
        uiAreas.add(1);
        uiAreas.add(0);
        StageTimings stageTimings = new StageTimings();
        stageTimings.setStartTime(HardBootTracker.getInitTime());
        stageTimings.setClockOrigin(timestamp);
        performanceData = Optional.of(stageTimings);
        StartupReportManager.getInstance().addReportBusiness(2);
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final void releaseReport() {
        Log.debug("h", "release startup ui report");
        performanceData = Optional.empty();
        uiAreas.clear();
    }

    @Override // com.huawei.camera2.perf.report.MultiThreadReportManagerInterface
    public final void setReportReady(int uiArea, long timestamp) {
        Log.debug("h", "setReportReady, uiArea:{}, mReportRecords size:{}",
                new Object[]{Integer.valueOf(uiArea), Integer.valueOf(uiAreas.size())});
        if (uiArea == 1) {
            performanceData.ifPresent(new UiAreaStartSetter(timestamp));
        }
        // Integer boxing makes remove drop the matching entry, and an unknown area changes
        // nothing. A repeat call, or one after release, still finds the set empty and reports type
        // 2 again.
        uiAreas.remove(uiArea);
        if (uiAreas.isEmpty()) {
            performanceData.ifPresent(new UiAreaEndSetter(timestamp));
            StartupReportManager.getInstance().setReportReady(2, timestamp);
        }
    }
}
