/*
 * Keeps the latest beauty-me command and relays each change to every registered callback. A
 * callback added later first receives the stored command, so it starts in step with the current
 * state.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.BeautyMeCommandService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The default implementation of {@link BeautyMeCommandService} */
public class DefaultBeautyMeCommandService extends BeautyMeCommandService.BeautyMeCommandCallback implements BeautyMeCommandService {
    private List<BeautyMeCommandCallback> callbackList = new CopyOnWriteArrayList<BeautyMeCommandCallback>();
    /**
     * The command handed to callbacks that are added before any change arrives.
     */
    private String command = "None";

    @Override
    public void onBeautyMeCommandChanged(String currentCommand) {
        command = currentCommand;
        for (BeautyMeCommandCallback callback : callbackList) {
            callback.onBeautyMeCommandChanged(currentCommand);
        }
    }

    @Override
    public void addCallback(BeautyMeCommandCallback callback) {
        // Null and already-registered callbacks are ignored. The current command is delivered just
        // before the callback joins the list.
        if (callback != null && !callbackList.contains(callback)) {
            callback.onBeautyMeCommandChanged(command);
            callbackList.add(callback);
        }
    }

    @Override
    public void removeCallback(BeautyMeCommandCallback callback) {
        callbackList.remove(callback);
    }
}
