package com.huawei.camera2.perf.report;

import java.util.Optional;

public interface MultiThreadReportManagerInterface {
    void addReportBusiness(int i);

    void init(long j);

    void releaseReport();

    void setReportReady(int i, long j);

    /**
     * By default there is no performance data, so implementers opt in by overriding this.
     */
    default Optional<?> getPerformanceData() {
        return Optional.empty();
    }
}
