/*
 * Wraps a RealStepCallback as the stub side of the IRealStepDataReport binder interface,
 * forwarding each real-time step report to it.
 */
package health.callback;

import com.huawei.health.IRealStepDataReport;
import com.huawei.hihealth.motion.RealStepCallback;

/**
 * 实时步数监听回调的AIDL类
 *
 */
public final class RealStepReportCallback extends IRealStepDataReport.a {
    /**
     * May be null; reports are then ignored.
     */
    private RealStepCallback stepCallback;

    public RealStepReportCallback(RealStepCallback stepCallback) {
        this.stepCallback = stepCallback;
    }

    /**
     * report
     *
     * @param realStepCount 实时步数
     * @param stepMode      步模式
     */
    @Override
    public final void report(int realStepCount, int stepMode) {
        // The step count and step mode are passed on in the same order.
        if (stepCallback != null) {
            stepCallback.onReport(realStepCount, stepMode);
        }
    }
}
