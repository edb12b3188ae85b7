/*
 * Partial VoiceAssistantManager base that supplies a value holder for data received from the voice
 * assistant side and answers isOpenCameraOnly itself, leaving every other interface method to
 * subclasses.
 */
package com.huawei.camera.controller;

import com.huawei.camera2.modebase.CaptureMode;

public abstract class AbstractVoiceAssistantManager implements VoiceAssistantManager {

    /**
     * Class for store data from voice assistant side.
     */
    static class MireNoDeepLinkData {
        CaptureMode captureMode;
        String captureModeName;
        String intentAction;
        String modeName;
        String cameraId;

        public MireNoDeepLinkData(String intentAction, String modeName, String cameraId,
                                        CaptureMode captureMode, String captureModeName) {
            this.intentAction = intentAction;
            this.modeName = modeName;
            this.cameraId = cameraId;
            this.captureMode = captureMode;
            this.captureModeName = captureModeName;
        }
    }

    /**
     * Always reports true here; a subclass must override it to report anything else.
     */
    @Override
    public boolean isOpenCameraOnly() {
        return true;
    }

}
