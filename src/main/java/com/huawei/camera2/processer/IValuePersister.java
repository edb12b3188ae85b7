/*
 * Saves and reads back material settings: update time, type, title, path and a needs-update flag.
 * Each read takes a parameter named defaultValue of the stored type.
 */
package com.huawei.camera2.processer;

public interface IValuePersister {

    void persistMaterialUpdateTime(String updateTime);

    String readMaterialUpdateTime(String defaultValue);

    void persistMaterialType(String materialType);

    String readMaterialType(String defaultValue);

    void persistMaterial(String materialTitle);

    String readMaterial(String defaultValue);

    void persistMaterialPath(String materialPath);

    String readMaterialPath(String defaultValue);

    void persisitMaterialNeedUpdate(boolean needupdate);

    boolean readMaterialNeedUpdate(boolean defaultValue);

}
