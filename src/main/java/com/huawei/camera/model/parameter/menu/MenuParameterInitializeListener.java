/*
 * Callbacks for menu parameters being parsed, then fully initialized.
 */
package com.huawei.camera.model.parameter.menu;

public interface MenuParameterInitializeListener {
    void onMenuParameterParsed();
    void onMenuParameterInitialized();
}
