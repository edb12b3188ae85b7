/*
 * Extends NorraToScene2Extension to track the latest scene event and to route mode switching to
 * the smart assistant callback on the main handler. The sticky event subscriber stores the current
 * scene, the full scene list and its first entry as masterScene. changeModeOrRefreshUi hands the
 * current scene to the main handler as message 101, and switchMode reports the request and then
 * calls onAutoSwitchEnter.
 */
package com.huawei.camera2.function.smartcapturescene;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SmartStatusPersister;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * Smart Capture scene feature Enter Mode Extension.
 *
 */
public class SmartEnterModeAssistantExtension extends NorraToScene2Extension {

    private static final String TAG = "SmartEnterModeAssistantExtension";

    public SmartEnterModeAssistantExtension(Context context, FunctionConfiguration configuration,
                                            SmartStatusPersister smartStatusPersister,
                                            NorraToTipGenerator norraToTipGenerator) {
        super(context, configuration, smartStatusPersister, norraToTipGenerator);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
    }

    @Override
    protected void changeModeOrRefreshUi() {
        Log.debug(TAG, "changeModeOrRefreshUi" + currentSceneValue);
        // A zero delay still queues the message, so it is handled after work already on the main
        // thread.
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(101, currentSceneValue), 0);
    }

    /**
     * NorraToScene Change Event Update
     *
     * @param event NorraToScene Change Event
     */
    @Subscribe(sticky = true)
    public void onSelroNiaChange(@NonNull GlobalChangeEvent.NorraToSceneEvent event) {
        // The subscription is sticky, so the last posted event is delivered on registration; this
        // log runs before the assignment and so shows the previous scene.
        Log.debug(TAG, "currentScene = " + currentSceneValue);
        currentSceneValue = event.getCurrentScene();
        currentAllSceneLists = event.getCurrentAllSceneList();
        // A null or empty list keeps the earlier masterScene.
        if (currentAllSceneLists != null && currentAllSceneLists.size() > 0) {
            masterScene = currentAllSceneLists.get(0);
        }
    }

    @Override
    protected void switchMode(final int actionName) {
        // Without a callback, nothing is reported or posted.
        if (smartAssistantCallback != null) {
            Log.debug(TAG, "switchMode actionName = " + actionName);
            // Action 5 is reported as {mode:5}; Locale.ENGLISH keeps the digits ASCII.
            ReporterWrap.reportSmartAssistant(1211,
                    String.format(Locale.ENGLISH, "{mode:%d}", actionName));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the callback can be cleared between posting and
                    // running.
                    if (smartAssistantCallback == null) {
                        return;
                    }
                    // The change-mode flag is written only when the context is an Activity.
                    if (context instanceof Activity) {
                        PreferencesUtil.writeSmartAssistantChangeMode((Activity) context, "true");
                    }
                    smartAssistantCallback.onAutoSwitchEnter(actionName);
                }
            });
        }
    }

    @Override
    protected void initCurrentScene() {
    }
}
