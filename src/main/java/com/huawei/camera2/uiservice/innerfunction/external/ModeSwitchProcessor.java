/*
 * Resets certain feature settings to their defaults when the camera switches into particular mode
 * families. attach stores the environment and registers this object for mode-switch callbacks.
 * Each onSwitchModeBegin compares the target mode with the last target it saw. Only a move from
 * outside a family into that family triggers the reset.
 */
package com.huawei.camera2.uiservice.innerfunction.external;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;

import java.util.Arrays;
import java.util.List;

/**
 * connect the camera mode and feature
 */
public class ModeSwitchProcessor extends ModeSwitchService.ModeSwitchCallback implements ExternalProcessorInterface {
    private static final List<String> ANIMOJI_MODES = Arrays.asList(
            "com.huawei.camera2.mode.animoji.AnimojiVideoMode",
            "com.huawei.camera2.mode.animoji.AnimojiGIFMode");
    private static final List<String> SUPER_NIGHT_MODES = Arrays.asList(
            "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
            "com.huawei.camera2.mode.supercamera.SuperCameraMode");

    private FunctionEnvironmentInterface env = null;
    /**
     * Starts null, so the first switch into either family counts as an entry. Switching between
     * the two members of one family does not reset again.
     */
    private String mLastMode = null;

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        env = functionEnvironment;
        functionEnvironment.getPlatformService().
                getService(ModeSwitchService.class).addModeSwitchCallback(this);
    }

    @Override
    public void onSwitchModeEnd() {
    }

    @Override
    public void onSwitchModeBegin(@NonNull String previousMode, @Nullable String currentModeGroup, @NonNull String toMode, @Nullable String currentGalleryItemUri) {
        if (!ANIMOJI_MODES.contains(mLastMode) && ANIMOJI_MODES.contains(toMode)) {
            // Each reset is a persisted, one-time restore to default, sent with EXT_MODE_SWITCH as
            // its source. For example, going from photo to AnimojiGIFMode resets head tracking,
            // while going from AnimojiGIFMode to AnimojiVideoMode does not.
            env.getUiService().setConflictParam(FeatureId.ANIMOJI_TRACKING_HEAD, new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.EXT_MODE_SWITCH);
        }
        if (!SUPER_NIGHT_MODES.contains(mLastMode) && SUPER_NIGHT_MODES.contains(toMode)) {
            // ISO and shutter are both reset on the same entry into the night family.
            env.getUiService().setConflictParam(FeatureId.SUPER_NIGHT_ISO, new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.EXT_MODE_SWITCH);
            env.getUiService().setConflictParam(FeatureId.SUPER_NIGHT_SHUTTER, new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.EXT_MODE_SWITCH);
        }
        // Updated on every switch, including switches outside both families, so leaving a family
        // and re-entering it resets again.
        mLastMode = toMode;
    }
}
