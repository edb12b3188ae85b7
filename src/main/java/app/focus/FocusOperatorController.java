package app.focus;

import android.graphics.Point;
import android.graphics.Rect;

import camera.exposure.FocusOperator;
import app.belmetra.CameraLogHelper;

import com.huawei.camera2.function.focus.OperatorController;
import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.function.focus.operation.focus.FocusController;
import com.huawei.camera2.utils.Log;

/**
 * The implementation of OperatorController that control assist operator and master operator.
 */
public final class FocusOperatorController implements OperatorController {
    private static final String TAG = "OperatorController";

    // Assist operator
    private ManualOperator assistOperator;

    // Master operator
    private ManualOperator masterOperator;

    // Hide the assist operator.
    @Override
    public void hideAssist(boolean isRecord) {
        CameraLogHelper.logDebugWithFlag("hideAssist ", isRecord, TAG);
        // Every delegation is a no-op while its operator has not been set.
        if (assistOperator != null) {
            assistOperator.hideAssist(isRecord);
        }
    }

    // Hide the master operator.
    @Override
    public void hideMaster() {
        Log.debug(TAG, "hideMaster");
        if (masterOperator != null) {
            masterOperator.hideMaster();
        }
    }

    // Hide on the master operator.
    @Override
    public void hideOnMaster() {
        Log.debug(TAG, "Hide on master");
        if (masterOperator != null) {
            masterOperator.hideOnMaster();
        }
    }

    // Keep the master operator.
    @Override
    public void keepMaster() {
        Log.debug(TAG, "keepMaster");
        if (masterOperator != null) {
            masterOperator.keepMaster();
        }
    }

    // Reset the assist operator.
    @Override
    public void resetAssist(long duration) {
        if (assistOperator != null) {
            assistOperator.resetAssist(duration);
        }
    }

    // Reset the master operator.
    @Override
    public void resetMaster(long duration) {
        Log.debug(TAG, "resetMaster " + duration);
        if (masterOperator != null) {
            masterOperator.resetMaster(duration);
        }
    }

    // Apply the persist flag to the assist operator and clear it on the master operator.
    @Override
    public void setAssistPersist(boolean persisted) {
        CameraLogHelper.logDebugWithFlag("setAssistPersist ", persisted, TAG);
        if (assistOperator != null) {
            assistOperator.setAssistPersist(persisted);
            // Applying with a null position refreshes the assist function after the persist change
            // without a new touch point.
            assistOperator.applyAssistFunction(null);
            // Only the assist operator keeps the persist flag; the master is cleared when it is set.
            if (masterOperator != null) {
                masterOperator.setAssistPersist(false);
            }
        }
    }

    // Show the assist operator.
    @Override
    public void showAssist(Point previousPosition) {
        Log.debug(TAG, "showAssist " + previousPosition);
        if (assistOperator != null) {
            assistOperator.showAssist(previousPosition);
        }
    }

    @Override
    public void applyAssistFunction(Point previousPosition) {
        Log.debug(TAG, "applyAssistFunction " + previousPosition);
        if (assistOperator != null) {
            assistOperator.applyAssistFunction(previousPosition);
        }
    }

    /**
     * Set assist operator for assist operation.
     *
     * @param operator
     *            operator
     */
    public void setAssistOperator(ManualOperator operator) {
        // Replaces any earlier assist operator; passing null turns assist calls into no-ops.
        assistOperator = operator;
    }

    /**
     * Set master operator for master operation.
     *
     * @param operator
     *            operator
     */
    public void setMasterOperator(FocusController operator) {
        // A FocusController is stored as the master, so it must be usable as a ManualOperator.
        masterOperator = operator;
    }

    /**
     * Show assist operator first.
     *
     * @param touchRect
     *            current touch rect
     */
    public void showAssistFirst(Rect touchRect) {
        Log.debug(TAG, "showAssistFirst " + touchRect);
        if (assistOperator != null && assistOperator instanceof FocusOperator) {
            ((FocusOperator) assistOperator).showExposureIndicator(touchRect);
        }
    }

    /**
     * Hide assist operator first.
     */
    public void hideAssistFirst() {
        Log.debug(TAG, "hideAssistFirst");
        if (assistOperator != null && assistOperator instanceof FocusOperator) {
            ((FocusOperator) assistOperator).hideExposureIndicator();
        }
    }
}
