/*
 * Fans AR recording commands out to every registered callback: the class is itself an
 * ArRecorderCallback, so one call on it drives every registered callback through the matching
 * method. addCallback skips a callback that is already present. The copy-on-write list lets
 * callbacks be added or removed while a broadcast loop runs, because each loop walks the snapshot
 * taken when it began. Orientation freeze and unfreeze go only to callbacks that also implement
 * OrientationFreezer.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.internal.OrientationFreezer;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.captureflow.CaptureListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultArRecorderService
        extends ArRecorderService.ArRecorderCallback
        implements ArRecorderService, OrientationFreezer {
    /**
     * Copy-on-write, so a callback that registers or unregisters during a broadcast does not
     * throw. A callback removed mid-loop is still called once if it comes later in the snapshot.
     */
    private List<ArRecorderService.ArRecorderCallback> callbackList = new CopyOnWriteArrayList<>();

    @Override
    public void addCallback(ArRecorderService.ArRecorderCallback callback) {
        // The check uses equals, so registering the same callback twice leaves one entry, and it
        // is called once per broadcast.
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        }
    }

    @Override
    public void removeCallback(ArRecorderService.ArRecorderCallback callback) {
        callbackList.remove(callback);
    }

    @Override
    public void capture() {
        // With an empty list every broadcast method does nothing.
        for (ArRecorderService.ArRecorderCallback callback : callbackList) {
            callback.capture();
        }

    }

    @Override
    public void stopCapture(ArRecorderService.RecorderListener listener) {
        for (ArRecorderService.ArRecorderCallback callback : callbackList) {
            callback.stopCapture(listener);
        }
    }

    @Override
    public void preCapture() {
        for (ArRecorderService.ArRecorderCallback callback : callbackList) {
            callback.preCapture();
        }
    }

    @Override
    public void preCaptureCancel() {
        for (ArRecorderService.ArRecorderCallback callback : callbackList) {
            callback.preCaptureCancel();
        }
    }

    @Override
    public void pause() {
        for (ArRecorderService.ArRecorderCallback callback : callbackList) {
            callback.pause();
        }
    }

    @Override
    public void resume() {
        for (ArRecorderService.ArRecorderCallback callback : callbackList) {
            callback.resume();
        }
    }

    @Override
    public void onRecordProcessFailed() {
        for (ArRecorderService.ArRecorderCallback callback : callbackList) {
            callback.onRecordProcessFailed();
        }
    }

    @Override
    public void freezeOrientation(int orientation) {
        for (ArRecorderService.ArRecorderCallback callback : callbackList) {
            // Callbacks that do not implement OrientationFreezer are skipped rather than cast,
            // which would throw ClassCastException.
            if (callback instanceof OrientationFreezer) {
                ((OrientationFreezer) callback).freezeOrientation(orientation);
            }
        }
    }

    @Override
    public void unfreezeOrientation() {
        for (ArRecorderService.ArRecorderCallback callback : callbackList) {
            if (callback instanceof OrientationFreezer) {
                ((OrientationFreezer) callback).unfreezeOrientation();
            }
        }
    }

    @Override
    public void takePicture(CaptureListener.TextureSaveListener listener) {
        for (ArRecorderService.ArRecorderCallback callback : callbackList) {
            callback.takePicture(listener);
        }
    }

    @Override
    public void capture(boolean isCaptureByVoiceClick) {
        for (ArRecorderService.ArRecorderCallback callback : callbackList) {
            callback.capture(isCaptureByVoiceClick);
        }
    }
}
