package com.huawei.camera2.api.plugin.core;

import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;

/**
 * Interface for set name and master mode of {@link com.huawei.camera2.api.plugin.mode.DynamicModeGroup}
 *
 */
public interface ModeNameSetter {

    /**
     * Set master mode name of {@link com.huawei.camera2.api.plugin.mode.DynamicModeGroup}
     *
     * @param modeName mode name
     */
    void setModeName(String modeName);

    /**
     *  Set master mode of {@link com.huawei.camera2.api.plugin.mode.DynamicModeGroup}
     *
     * @param dynamicModeGroup master mode
     */
    void setDynamicModeGroup(DynamicModeGroup dynamicModeGroup);
}
