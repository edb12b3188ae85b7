/*
 * Declares named command strings and lets callers register or unregister callbacks that are handed
 * a command string when it changes.
 */
package com.huawei.camera2.api.platform.service;

public interface BeautyMeCommandService {
    String None = "None";
    String RegisterFace = "RegisterFace";
    String SetMeiwoParameter = "SetMeiwoParameter";
    String Switch2Front = "Switch2Front";
    String MeiwoTips = "MeiwoTips";
    String FrontPanorama = "FrontPanorama";
    String BackPanorama = "BackPanorama";

    void addCallback(BeautyMeCommandCallback callback);

    void removeCallback(BeautyMeCommandCallback callback);

    /**
     * Implementations extend this class and override its single method, which takes the new
     * command.
     */
    abstract class BeautyMeCommandCallback {
        public abstract void onBeautyMeCommandChanged(String beautyMeCommand);
    }
}
