/*
 * Callback that receives the string ParameterChangedDispatcher.notifyListeners is given.
 */
package com.huawei.camera2.function.mireno.parameter;

public interface ParameterChangedListener {
    void onParameterChanged(String mireNoValue);
}
