/*
 * Specializes the photo-mode smart assistant for one preset action status, which the constructor
 * stores in currentActionName. checkModeSwitchInAvailability compares the low byte of the action
 * stored in preferences with that status. On a match it marks the assistant as switched in;
 * otherwise it resets the tip, picture and counter state. switchMode persists a new status,
 * reports it, reruns that check and then posts onAutoSwitchEnter to the main handler.
 * isIgnoreStatus drops detections equal to the preset status, and setCurrentActionStatus only
 * clears analysis state instead of recording the action.
 */
package com.huawei.camera2.function.smartassistant;

import outlined.helper.log.util.LogHelper;

import android.app.Activity;
import android.content.Context;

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
 * Class to deal with special mode for photo mode
 *
 */
public class SpecialModeAssistantExtension extends PhotoModeAssitantExtension {
    private static final String TAG = SpecialModeAssistantExtension.class.getSimpleName();

    /**
     * constructor
     *
     * @param context       the context of NorraToExtension
     * @param configuration the configuration for current Function
     * @param smartStatusPersister the persister of smart status
     * @param actionStatus         status of current action for specific mode
     */
    public SpecialModeAssistantExtension(Context context, FunctionConfiguration configuration,
                                  int actionStatus, SmartStatusPersister smartStatusPersister) {
        super(context, configuration, smartStatusPersister);
        // The inherited currentActionName starts as the given status; a matching check later
        // replaces it with the full, unmasked status.
        this.currentActionName = actionStatus;
    }

    @Override
    protected void checkModeSwitchInAvailability() {
        String actionName = "";
        // Preferences are read only through an Activity; with any other context actionName stays
        // empty and the reset branch below runs.
        if (context instanceof Activity) {
            actionName = PreferencesUtil.readSmartAssistantAction((Activity) context);
        }

        if (!StringUtil.isEmptyString(actionName)) {
            // Only the low byte is compared. For example, a stored action mapping to 0x0203 masks
            // to 0x03 and matches a preset status of 3; currentActionName then becomes 0x0203 two
            // lines below.
            int status = SmartAssistantUtil.actionNameToStatus(actionName) & 0xff;
            if (status == currentActionName) {
                Log.info(TAG, "checkModeSwitchInAvailability specific set mSmartAssistantModeSwitchIn true");
                isSmartAssistantModeSwitchIn = true;
                currentActionName = SmartAssistantUtil.actionNameToStatus(actionName);
                setStateWhenPreAutoSwitch();
                return;
            }
        }
        Log.info(TAG, "checkModeSwitchInAvailability specific set mSmartAssistantModeSwitchIn false");
        // No match: clear the switch-in flag and reset the tip-shown, picture-taken and
        // capture-count state.
        isSmartAssistantModeSwitchIn = false;
        isTipHasShown = false;
        isPicTaken = false;
        picTakenTimes = 0;
    }

    @Override
    protected boolean isIgnoreStatus(int action) {
        if (action == currentActionName) {
            LogHelper.logValue("isIgnoreStatus status = ", action, TAG);
            return true;
        }
        return false;
    }

    @Override
    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        currentZoomRatio = event.getRatio();
    }

    @Override
    protected void setCurrentActionStatus(int action) {
        // The action argument is ignored, so currentActionName is not changed here.
        this.clearAnalyzeStatus();
    }

    @Override
    protected void switchMode(int currentAction, int status) {
        if (null == smartAssistantCallback) {
            return;
        }
        // Avoid repeated mode switch
        if (status == currentActionName) {
            return;
        }
        LogHelper.logValue("switchMode status = ", status, TAG);
        PreferencesUtil.writeSmartAssistantAction((Activity) context, status);
        // Mode is the low byte and aided is the third byte left unshifted, so status 0x00020005
        // reports mode 5 and aided 131072.
        ReporterWrap.reportSmartAssistant(1211, String.format(Locale.ENGLISH, "{mode:%d,aided:%d}", status & 0xff, status & 0xff0000));
        // Runs after the write so the switch-in flags follow the newly stored action.
        checkModeSwitchInAvailability();
        isTipHasShown = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the callback may be cleared before the posted runnable
                // runs on the main thread.
                if (smartAssistantCallback == null) {
                    return;
                }

                PreferencesUtil.writeSmartAssistantChangeMode((Activity) context, "true");
                smartAssistantCallback.onAutoSwitchEnter(status);
            }
        });
    }

}
