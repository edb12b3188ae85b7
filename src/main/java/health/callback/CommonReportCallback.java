/*
 * Wraps an ICommonReport as the stub side of the IStepDataReport binder interface, forwarding each
 * reported Bundle to it. matchesReport lets callers find the wrapper built for a given report
 * object.
 */
package health.callback;

import android.os.Bundle;

import com.huawei.health.IStepDataReport;
import com.huawei.hihealth.motion.ICommonReport;

/**
 * 数据监听回调的aidl类
 *
**/
public final class CommonReportCallback extends IStepDataReport.a {
    private ICommonReport commonReport;
    public CommonReportCallback(ICommonReport iCommonReport) {
        commonReport = iCommonReport;
    }
    /**
     * 匹配report是否正确
     *
     * @param reports reports
     * @return boolean
     */
    public final boolean matchesReport(ICommonReport reports) {
        // Compares by identity, not equals, so only the exact instance given to the constructor
        // matches.
        return commonReport == reports;
    }
    /**
     * report
     *
     * @param resultIntent resultIntent
     */
    @Override
    public final void report(Bundle resultIntent) {
        // With a null report object, each report does nothing.
        if (commonReport != null) {
            commonReport.report(resultIntent);
        }
    }
}
