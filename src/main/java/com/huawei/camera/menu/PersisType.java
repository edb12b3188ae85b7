/*
 * PersisType is a value holder for one menu key's persistence settings: whether stored values are
 * kept separately per camera id and for external use, and an integer persistence type. The
 * no-argument constructor gives false, false, 0 and a null key.
 */
package com.huawei.camera.menu;

public class PersisType {
    private boolean distinguishCameraId = false;
    private boolean distinguishExternal = false;
    private int persisType = 0;
    private String key;

    public PersisType() {
    }

    public PersisType(String key, boolean distinguishCameraId, boolean distinguishExternal, int persisType) {
        this.key = key;
        this.distinguishCameraId = distinguishCameraId;
        this.distinguishExternal = distinguishExternal;
        this.persisType = persisType;
    }

    public boolean isDistinguishCameraId() {
        return distinguishCameraId;
    }

    public boolean isDistinguishExternal() {
        return distinguishExternal;
    }

    public int getPersisType() {
        return persisType;
    }

    public String getKey() {
        return key;
    }
}
