/*
 * Callbacks a flip-tip view controller receives for camera switches, fold and display-mode
 * changes, and resume.
 */
package com.huawei.camera.controller;

public interface FlipTipViewControllerInterface {
    void onBackSelfieSwitch();

    void onCameraSwitch();

    void onFoldStateChange(int i);

    void onScreenDisplayModeChange(int i);

    void showFlipTipOnResume();
}
