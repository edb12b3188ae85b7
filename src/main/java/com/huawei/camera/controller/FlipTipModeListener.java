/*
 * Forwards plugin mode changes to FlipTipViewController. For each new mode it passes the mode to
 * the beauty controller, registers the controller's capture callback on the new mode's capture
 * flow, and records the mode name. On isTetonProduct it also hides a tip that was forced by the
 * special-mode path.
 */
package com.huawei.camera.controller;

import androidx.annotation.NonNull;

import app.mode3.ModePluginWrap;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

final class FlipTipModeListener implements PluginManagerInterface.CurrentModeChangedListener
{
    final FlipTipViewController owner;

    FlipTipModeListener(FlipTipViewController owner1) {
        owner = owner1;
    }

    public void onCurrentModeChanged(@NonNull ModePluginWrap modeWrap) {
        if (owner.backPhotoToFrontBeautyController != null) {
            Log.debug("q0", "newMode : " + modeWrap);
            owner.backPhotoToFrontBeautyController.onCurrentModeChanged(modeWrap);
        }
        // The callback and the mode name are taken only when a plugin exists; without one the
        // previous mode name stays.
        if (modeWrap.getModePlugin() != null) {
            CaptureFlowUtil.getCaptureFlow2(modeWrap).addCaptureProcessCallback(owner.captureProcessCallback);
            owner.currentModeName = modeWrap.getModePlugin().getMode().getModeName();
        }
        // Only a forced tip is hidden here. Passing false also removes the key-event barrier.
        if ((ProductTypeUtil.isTetonProduct()) && (owner.forceFoldTipShowing)) {
            owner.hideFlipTip(false);
        }
    }
}
