package com.huawei.camera2.function.meiwo;

/**
 * extend camera2 parameter changed listener.
 *
 */
public interface ParameterChangedListener {
    /**
     * on parameter changed.
     *
     * @param key   key
     * @param value value
     */
    void onParameterChanged(String key, String value);
}
