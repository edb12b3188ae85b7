/*
 * Forwards recorder commands (capture, stopCapture and enterEdit) to every registered
 * RecorderCallback. Being a RecorderCallback itself, it lets one call drive all of them.
 * Registration ignores duplicates, and the copy-on-write list allows callbacks to register or
 * unregister while a command is being forwarded.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.MivoViaRecorderService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultMivoViaRecorderService extends MivoViaRecorderService.RecorderCallback
    implements MivoViaRecorderService {

    private List<MivoViaRecorderService.RecorderCallback> callbackList = new CopyOnWriteArrayList<>();

    @Override
    public void addCallback(MivoViaRecorderService.RecorderCallback callback) {
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        }
    }

    @Override
    public void removeCallback(MivoViaRecorderService.RecorderCallback callback) {
        callbackList.remove(callback);
    }

    @Override
    public void capture() {
        for (MivoViaRecorderService.RecorderCallback callback : callbackList) {
            callback.capture();
        }
    }

    @Override
    public void stopCapture(MivoViaRecorderService.RecorderListener listener) {
        // Each callback gets the same listener instance. With no callbacks registered, the
        // listener is never handed on.
        for (MivoViaRecorderService.RecorderCallback callback : callbackList) {
            callback.stopCapture(listener);
        }
    }

    @Override
    public void enterEdit(MivoViaRecorderService.RecorderListener listener) {
        for (MivoViaRecorderService.RecorderCallback callback : callbackList) {
            callback.enterEdit(listener);
        }
    }

}
