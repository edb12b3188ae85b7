/*
 * Answers binder requests for camera capability data by building a Bundle that holds a
 * sticker-support flag and a 14-character string of 0/1 capability digits, and logs that string
 * before returning.
 */
package com.huawei.camera.controller;

import android.os.Bundle;

import app.plugin.cache.ModeRegistry;
import com.huawei.camera.IThemeInterface;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import logging.StringLogHelper;

final class CharacteristicsBinder extends IThemeInterface.Stub {
    CharacteristicsBinder() {
    }

    @Override
    public final Bundle getHwCameraCharacteristics() {
        Bundle bundle = new Bundle();
        // Capability flags: position 4 is story movement, position 14 is story mode
        StringBuilder capabilitybuilder = new StringBuilder();
        // Every other position is fixed at 0. For example, with story movement supported and story
        // mode not supported, the string is 00010000000000.
        capabilitybuilder.append("000");
        capabilitybuilder.append(CameraUtil.isStoryMovementSupported(CameraUtil.getBackCameraCharacteristics()) ? "1" : "0");
        capabilitybuilder.append("000000000");
        capabilitybuilder.append(ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.story.StoryMode") ? "1" : "0");
        // stickerSupport is stored as its own "1" or "0" string under a separate key, not as a
        // position in the capability string.
        if (AppUtil.isStickerSupported()) {
            bundle.putString("stickerSupport", "1");
        } else {
            bundle.putString("stickerSupport", "0");
        }
        String capabilityStr = capabilitybuilder.toString();
        bundle.putString("capabilityset", capabilityStr);
        int flag = CharacteristicsService.DEFAULT_FLAG;
        StringLogHelper.log("capability set:", capabilityStr, CharacteristicsService.TAG_NAME);
        return bundle;
    }
}
