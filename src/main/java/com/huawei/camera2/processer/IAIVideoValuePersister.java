/*
 * Saves and reads back AI-video settings: music title, start time and path, plus material and
 * material path. Each read takes a parameter of the stored type.
 */
package com.huawei.camera2.processer;

public interface IAIVideoValuePersister {
    void persistMusicTitle(String musicTitle);

    String readMusicTitle(String musicTitle);

    void persistMusicStartTime(long musicStartTime);

    long readMusicStartTime(long musicStartTime);

    void persistMusicPath(String musicPath);

    String readMusicPath(String musicPath);

    void persistMaterial(String materialIndex);

    String readMaterial(String materialIndex);

    void persistMaterialPath(String materialPath);

    String readMaterialPath(String materialPath);
}
