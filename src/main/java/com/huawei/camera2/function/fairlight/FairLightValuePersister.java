/*
 * Saves and loads a fair-light value as a string through PreferencesUtil. It passes the persist
 * type, name, camera and entry type of the configuration given at construction as the lookup
 * parameters, so reads and writes must use the same configuration.
 */
package com.huawei.camera2.function.fairlight;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.PreferencesUtil;

public class FairLightValuePersister {

    private FunctionConfiguration mFunctionConfiguration;

    public FairLightValuePersister(FunctionConfiguration functionConfiguration) {
        mFunctionConfiguration = functionConfiguration;
    }

    public void persistValue(String value) {
        PreferencesUtil.writeString(mFunctionConfiguration.persistType,
                mFunctionConfiguration.name, mFunctionConfiguration.supportedCamera,
                mFunctionConfiguration.supportedEntryType, value);
    }

    /**
     * defaultValue is passed through to PreferencesUtil.readString for the case where nothing is
     * stored under these parameters.
     */
    public String readValue(String defaultValue) {
        return PreferencesUtil.readString(mFunctionConfiguration.persistType, mFunctionConfiguration.name,
                mFunctionConfiguration.supportedCamera, mFunctionConfiguration.supportedEntryType, defaultValue);
    }
}
