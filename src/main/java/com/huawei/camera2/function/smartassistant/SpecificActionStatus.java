/*
 * Narrows the smart assistant to one action status given at construction: detections of that
 * status are ignored, resuming activates the assistant only when the saved action maps to it, and
 * switching to any other status saves, reports and hands it to the callback through the handler.
 * setCurrentStatus only clears the analysis state, so within this class currentActionStatus
 * changes only in the constructor and onSmartResume.
 */
package com.huawei.camera2.function.smartassistant;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.SmartStatusPersister;
import com.huawei.camera2.utils.StringUtil;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * Smart assistant bound to one specific action status.
 */
public final class SpecificActionStatus extends MasterAiSmartAssistant {

    public SpecificActionStatus(FunctionConfiguration configuration, int status,
                                   SmartStatusPersister persist) {
        super(configuration, persist);
        currentActionStatus = status;
    }

    @Override
    protected final boolean isIgnoredStatus(int status) {
        // A detection equal to the bound status is ignored.
        if (status == currentActionStatus) {
            androidx.activity.result.MessageLog.debugInt("isIgnoreStatus status = ", status, "o");
            return true;
        }
        return false;
    }

    @Override
    protected final void setCurrentStatus(int status) {
        // The incoming status is discarded; only the analysis state is cleared, so
        // currentActionStatus stays as it was.
        clearAnalyzeStatus();
    }

    @Override
    protected final void onSmartResume() {
        String action = "";
        // The saved action is read only when context is an Activity; otherwise action stays empty
        // and the else branch deactivates.
        if (context instanceof Activity) {
            action = PreferencesUtil.readSmartAssistantAction((Activity) context);
        }
        // Only the low byte of the saved action's status is compared, e.g. a status of 0x010005
        // matches a bound status of 5, after which currentActionStatus holds the full 0x010005.
        if ((!StringUtil.isEmptyString(action))
                && ((SmartAssistantUtil.actionNameToStatus(action) & 0xFF)
                == currentActionStatus)) {
            Log.info("o", "checkModeSwitchInAvailability specific set mSmartAssistantModeSwitchIn true");
            // Activation resets exit, picture and usage tracking and restarts the timer from
            // elapsedRealtime, which keeps counting through device sleep.
            smartAssistantActive = true;
            currentActionStatus = SmartAssistantUtil.actionNameToStatus(action);
            userInteractionExit = false;
            hasPicTaken = false;
            usageCount = 0;
            startTime = SystemClock.elapsedRealtime();
        } else {
            Log.info("o", "checkModeSwitchInAvailability specific set mSmartAssistantModeSwitchIn false");
            // Deactivation also clears tipShown but leaves startTime and userInteractionExit as
            // they were.
            smartAssistantActive = false;
            tipShown = false;
            hasPicTaken = false;
            usageCount = 0;
        }
    }

    @Override
    protected final void switchModeAction(int action, int status) {
        if (smartAssistantCallback == null) {
            return;
        }
        // Switching to the status already bound does nothing.
        if (status == currentActionStatus) {
            return;
        }
        androidx.activity.result.MessageLog.debugInt("switchMode status = ", status, "o");
        PreferencesUtil.writeSmartAssistantAction((Activity) context, status);
        // The report puts the low byte in mode and bits 16 to 23, unshifted, in aided; e.g.
        // 0x010005 gives {mode:5,aided:65536}.
        ReporterWrap.reportSmartAssistant(1211, String.format(
                Locale.ENGLISH, "{mode:%d,aided:%d}",
                status & 0xFF, (status & 0XFF0000)));
        // The resume check runs after the write above, so it reads the action just saved.
        onSmartResume();
        tipShown = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is checked again because it may have been cleared between posting
                // and running.
                if (smartAssistantCallback == null) {
                    return;
                }
                PreferencesUtil.writeSmartAssistantChangeMode((Activity) context,
                        String.valueOf(true));
                smartAssistantCallback.onAutoSwitchEnter(status);
            }
        });
    }

    /**
     * As a sticky subscriber it gets the last posted zoom ratio as soon as it registers, so
     * zoomValue is set even if the change was posted earlier.
     */
    @Subscribe(sticky = true)
    @Override
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        zoomValue = event.getRatio();
    }
}
