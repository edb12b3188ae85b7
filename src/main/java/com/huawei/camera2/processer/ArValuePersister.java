/*
 * Each AR material setting (update time, type, selected title, path and need-update flag) is
 * written and read back through PreferencesUtil. The plain string settings use the shared persist
 * type and the keys below, while the selected title and the path are written through dedicated
 * PreferencesUtil helpers. Each read takes a default for a missing value.
 */
package com.huawei.camera2.processer;

import com.huawei.camera2.api.plugin.constant.PersistType;
import com.huawei.camera2.utils.PreferencesUtil;

/**
 * Keeps the AR material selection in the preferences that last a while ("ar_material_" keys), so
 * the AR group mode drops them together when it clears its materials.
 */
public final class ArValuePersister implements IValuePersister {
    private static final String PERSIST_TYPE = PersistType.PERSIST_ON_AWHILE;
    private static final String KEY_UPDATE_TIME = "ar_material_update_time";
    private static final String KEY_TYPE = "ar_material_type";
    private static final String KEY_PATH = "ar_material_path";
    private static final String KEY_NEED_UPDATE = "ar_material_need_update";

    @Override
    public void persistMaterialUpdateTime(String updateTime) {
        PreferencesUtil.writeString(PERSIST_TYPE, KEY_UPDATE_TIME, updateTime);
    }

    @Override
    public String readMaterialUpdateTime(String defaultValue) {
        return PreferencesUtil.readString(PERSIST_TYPE, KEY_UPDATE_TIME, defaultValue);
    }

    @Override
    public void persistMaterialType(String materialType) {
        PreferencesUtil.writeString(PERSIST_TYPE, KEY_TYPE, materialType);
    }

    @Override
    public String readMaterialType(String defaultValue) {
        return PreferencesUtil.readString(PERSIST_TYPE, KEY_TYPE, defaultValue);
    }

    @Override
    public void persistMaterial(String materialTitle) {
        // The title goes through a dedicated helper rather than writeString with a key from this
        // class.
        PreferencesUtil.writeArMaterialOption(materialTitle);
    }

    @Override
    public String readMaterial(String defaultValue) {
        return PreferencesUtil.readArMaterialOption(defaultValue);
    }

    @Override
    public void persistMaterialPath(String materialPath) {
        PreferencesUtil.writeArMaterialPath(materialPath);
    }

    @Override
    public String readMaterialPath(String defaultValue) {
        return PreferencesUtil.readString(PERSIST_TYPE, KEY_PATH, defaultValue);
    }

    @Override
    public void persisitMaterialNeedUpdate(boolean needupdate) {
        // The flag is stored as the text "true" or "false", since only string settings are written
        // here.
        PreferencesUtil.writeString(PERSIST_TYPE, KEY_NEED_UPDATE, String.valueOf(needupdate));
    }

    @Override
    public boolean readMaterialNeedUpdate(boolean defaultValue) {
        // The default is passed as text so that a missing key yields it; for example, default true
        // becomes "true", which parses back to true. Any stored text other than "true", ignoring
        // case, reads as false.
        return Boolean.parseBoolean(PreferencesUtil.readString(PERSIST_TYPE, KEY_NEED_UPDATE,
                String.valueOf(defaultValue)));
    }
}
