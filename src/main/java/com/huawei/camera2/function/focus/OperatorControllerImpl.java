/*
 * Forwards focus UI operations to two ManualOperator slots, assist and master, which are filled
 * through setAssist and setMaster. Each call checks its slot for null, so it does nothing until
 * that operator is set. The first-showing operations reach the assist only when it is an
 * ExposureOperatorImpl. setAssistPersist touches both slots in order, and it reaches the master
 * only when an assist is set.
 */
package com.huawei.camera2.function.focus;

import util.log.helper.common.LogHelper;

import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.function.focus.operation.exposure.ExposureOperatorImpl;
import com.huawei.camera2.utils.Log;

public class OperatorControllerImpl implements OperatorController {
    private static final String TAG = OperatorController.class.getSimpleName();
    /**
     * Operator that receives applyAssistFunction and the show, hide, reset and persist calls.
     */
    private ManualOperator assist;
    /**
     * Operator that receives the master hide, keep and reset calls. Persistence is also cleared on
     * it when setAssistPersist runs with an assist set.
     */
    private ManualOperator master;

    @Override
    public void applyAssistFunction(Point touchPoint) {
        Log.debug(TAG, "applyAssistFunction " + touchPoint);
        if (assist != null) {
            assist.applyAssistFunction(touchPoint);
        }
    }

    @Override
    public void hideAssist(boolean hide) {
        LogHelper.logWithBoolean("hideAssist ", hide, TAG);
        if (assist != null) {
            assist.hideAssist(hide);
        }
    }

    /**
     * The extra type test skips other ManualOperator kinds, as in showAssistFirst.
     */
    public void hideAssistFirst() {
        Log.debug(TAG, "hideAssistFirst");
        if (assist != null && assist instanceof ExposureOperatorImpl) {
            ((ExposureOperatorImpl) assist).hideAssistFirst();
        }
    }

    @Override
    public void hideMaster() {
        Log.debug(TAG, "hideMaster");
        if (master != null) {
            master.hideMaster();
        }
    }

    @Override
    public void hideOnMaster() {
        Log.debug(TAG, "Hide on master");
        if (master != null) {
            master.hideOnMaster();
        }
    }

    @Override
    public void keepMaster() {
        Log.debug(TAG, "keepMaster");
        if (master != null) {
            master.keepMaster();
        }
    }

    /**
     * The delay is passed unchanged to the operator.
     */
    @Override
    public void resetAssist(long delay) {
        if (assist != null) {
            assist.resetAssist(delay);
        }
    }

    @Override
    public void resetMaster(long delay) {
        Log.debug(TAG, "resetMaster " + delay);
        if (master != null) {
            master.resetMaster(delay);
        }
    }

    /**
     * Passing null disables every assist call again.
     */
    public void setAssist(ManualOperator assistIn) {
        assist = assistIn;
    }

    @Override
    public void setAssistPersist(boolean keep) {
        LogHelper.logWithBoolean("setAssistPersist ", keep, TAG);
        // Persists the assist, re-applies it with a null touch point, then clears persistence on
        // the master when the master is set.
        if (assist != null) {
            assist.setAssistPersist(keep);
            assist.applyAssistFunction(null);
            if (master != null) {
                master.setAssistPersist(false);
            }
        }
    }

    public void setMaster(ManualOperator master) {
        this.master = master;
    }

    @Override
    public void showAssist(Point touchPoint) {
        Log.debug(TAG, "showAssist " + touchPoint);
        if (assist != null) {
            assist.showAssist(touchPoint);
        }
    }

    /**
     * Only an ExposureOperatorImpl assist supports showAssistFirst; other operator types are
     * skipped.
     */
    public void showAssistFirst(Rect region) {
        Log.debug(TAG, "showAssistFirst " + region);
        if (assist != null && assist instanceof ExposureOperatorImpl) {
            ((ExposureOperatorImpl) assist).showAssistFirst(region);
        }
    }
}
