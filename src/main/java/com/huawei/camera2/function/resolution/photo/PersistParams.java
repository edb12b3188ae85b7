/*
 * Bundles the values that describe how one photo resolution setting is persisted: a type, a
 * supported entry type and a key prefix, all given at construction and replaceable by setters.
 */
package com.huawei.camera2.function.resolution.photo;

public class PersistParams {
    /**
     * Fixed at 3 for every instance, since the constructor leaves it alone and no setter exists.
     */
    private int supportedCamera = 3;

    private int supportedEntryType;

    private String keyPrefix;

    private String type;

    public PersistParams(String type, int supportedEntryType, String keyPrefix) {
        this.type = type;
        this.supportedEntryType = supportedEntryType;
        this.keyPrefix = keyPrefix;
    }

    public String getKeyPrefix() {
        return keyPrefix;
    }

    public int getSupportedCamera() {
        return supportedCamera;
    }

    public int getSupportedEntryType() {
        return supportedEntryType;
    }

    public String getType() {
        return type;
    }

    public void setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    public void setSupportedEntryType(int supportedEntryType) {
        this.supportedEntryType = supportedEntryType;
    }

    public void setType(String type) {
        this.type = type;
    }
}
