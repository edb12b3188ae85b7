/*
 * Contract for a performance report manager keyed by integer business types and timestamps.
 * Implementations that don't override getPerformanceData return an empty Optional.
 */
package com.huawei.camera2.perf.report;

import java.util.Optional;

public interface MultiThreadReportManagerInterface {
    void addReportBusiness(int businessType);

    void init(long timestamp);

    void releaseReport();

    void setReportReady(int businessType, long timestamp);

    default Optional<?> getPerformanceData() {
        return Optional.empty();
    }
}
