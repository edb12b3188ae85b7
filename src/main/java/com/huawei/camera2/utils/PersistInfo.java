package com.huawei.camera2.utils;

/**
 * Holds a persisted file name and its persist type.
 *
 */
public class PersistInfo {
    /**
     * file name
     */
    private String name;

    /**
     * persist type
     */
    private String persistType;

    /**
     * getName
     * @return Returns file name
     */
    public String getName() {
        return this.name;
    }

    /**
     * getPersistType
     * @return Returns file persist type
     */
    public String getPersistType() {
        return this.persistType;
    }

    /**
     * setName
     * @param name file name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * set persistType
     * @param persistType file persist type
     */
    public void setPersistType(String persistType) {
        this.persistType = persistType;
    }

}
