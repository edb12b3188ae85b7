/*
 * Scene extension that takes sticky scene-change events and records the current scene, the list of
 * all scenes and that list's first entry as the status. scheduleModeChange sends the current scene
 * to the UI handler as a message. switchMode reports the requested action. It then posts a step
 * that writes a preference flag when the context is an Activity and tells the smart-assistant
 * callback to enter auto switch. Both switching methods do nothing without a callback, and
 * restoreStatus is left empty.
 */
package norrato;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.DebugLogHelper;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SmartStatusPersister;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public final class SmartEnterModeAssistantExtension extends NorraToScene2Extension
{
    private static final String TAG = "SmartEnterModeAssistantExtension";

    public SmartEnterModeAssistantExtension(FunctionConfiguration functionConfiguration, SmartStatusPersister statusPersister, NorraToTipHolder holder) {
        super(functionConfiguration, statusPersister, holder);
    }

    /**
     * The callback is checked here as well as in switchMode, so a callback cleared before the
     * posted task runs does not cause a call.
     */
    public static void enterAutoSwitchMode(SmartEnterModeAssistantExtension extension, int actionName)
    {
        if (extension.smartAssistantCallback != null) {
            Context context = extension.context;
            // The preference write needs an Activity. With any other context it is skipped, but
            // the callback still runs.
            if (context instanceof Activity) {
                PreferencesUtil.writeSmartAssistantChangeMode((Activity) context, "true");
            }
            extension.smartAssistantCallback.onAutoSwitchEnter(actionName);
        }
    }

    @Override
    protected final void restoreStatus()
    {
    }

    /**
     * sticky = true makes the event bus deliver the last posted scene event as soon as this
     * extension registers, so the fields are filled even if the event came earlier.
     */
    @Subscribe(sticky = true)
    public void onSelroNiaChange(@NonNull GlobalChangeEvent.NorraToSceneEvent event)
    {
        // This logs the previous scene, because currentScene is reassigned on the next line.
        Log.debug(TAG, "currentScene = " + this.currentScene);
        this.currentScene = event.getCurrentScene();
        this.sceneList = event.getCurrentAllSceneList();
        // A null or empty list leaves sceneStatus unchanged. Otherwise the first entry becomes the
        // status, so a list of 3 and 5 sets it to 3.
        if ((this.sceneList != null) && (this.sceneList.size() > 0)) {
            this.sceneStatus = this.sceneList.get(0).intValue();
        }
    }

    @Override
    protected final void scheduleModeChange()
    {
        DebugLogHelper.appendAndLog(new StringBuilder("changeModeOrRefreshUi"), this.currentScene, TAG);
        // Even with a zero delay, the message goes through the handler's queue and is handled
        // after the current work finishes.
        this.uiHandler.sendMessageDelayed(this.uiHandler.obtainMessage(101, Integer.valueOf(this.currentScene)), 0L);
    }

    @Override
    public final void attach(@NonNull Mode mode)
    {
        super.attach(mode);
    }

    @Override
    protected final void switchMode(final int actionName)
    {
        if (this.smartAssistantCallback == null) {
            return;
        }
        androidx.fragment.app.IntLog.debugInt("switchMode actionName = ", actionName, TAG);
        // The action is reported as a JSON-like string, so actionName 4 gives {mode:4}.
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        ReporterWrap.reportSmartAssistant(1211, String.format(Locale.ENGLISH, "{mode:%d}", Integer.valueOf(actionName)));
        // Posting moves the preference write and the callback onto the UI handler's thread.
        this.uiHandler.post(new Runnable()
        {
            @Override
            public final void run()
            {
                SmartEnterModeAssistantExtension.enterAutoSwitchMode(SmartEnterModeAssistantExtension.this, actionName);
            }
        });
    }
}
