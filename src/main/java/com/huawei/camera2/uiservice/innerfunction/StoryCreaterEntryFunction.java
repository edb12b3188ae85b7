/*
 * Provides an entry button that switches the camera into the dynamic story mode group. isAvailable
 * hides the button when the story resources are missing, when the CustUtil support check fails, or
 * when the current mode already belongs to that group. On a user tap, set resolves the target
 * group name through getModeName and reports the entry. It then grabs a preview frame, records
 * photo mode as the exit mode and clears the twins physical camera id. Only after that does it ask
 * the environment to switch to the group.
 */
package com.huawei.camera2.uiservice.innerfunction;

import common.util.text.helper.LogHelper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.utils.GlobalCameraManager;
import com.huawei.camera2.api.platform.service.ModeIndicatorService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;

import java.util.Collections;

/**
 * Story creater entry function
 */

public class StoryCreaterEntryFunction extends FunctionBase {
    private static final String TAG = StoryCreaterEntryFunction.class.getSimpleName();

    private static final String VALUE = "on";

    /**
     * Looks up the saved mode-group state, keyed by the group name, the back camera id and the
     * activity's entry type. A null lookup or a non-Activity context falls back to the group name
     * itself, so this never returns null.
     */
    private String getModeName() {
        Context context = env.getContext();
        if (context instanceof Activity) {
            String name = PreferencesUtil.getModeGroupState("DynamicStoryModeGroup",
                    String.valueOf(GlobalCameraManager.get().getBackCameraId()),
                    ActivityUtil.getCameraEntryType((Activity)context));
            if (name != null) {
                LogHelper.logDebug("getModeName", name, TAG);
                return name;
            }
            Log.info(TAG, "getModeName default");
            return "DynamicStoryModeGroup";
        } else {
            Log.error(TAG, "context not activity");
            return "DynamicStoryModeGroup";
        }
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.STORY_CREATER_ENTRY;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        // The support check is read here but only applied in the final expression, after the
        // null-mode and resource checks have had a chance to return false.
        boolean available = CustUtil.isVlogModeSupported();

        Mode curMode = functionEnvironment.getMode();
        if (curMode == null) {
            Log.error(TAG, "isAvailable: Mode is null!");
            return false;
        }
        if (!CameraUtil.isStoryResourceExist()) {
            return false;
        }
        DynamicModeGroup dynamicGroup = curMode.getDynamicModeGroup();
        // A mode with no dynamic group counts as outside the story group, so the entry shows
        // there. Being inside the story group already yields false, even when the feature is
        // supported.
        return (dynamicGroup == null || !dynamicGroup.getName().equals("DynamicStoryModeGroup")) && available;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList(VALUE));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UiElement().setValue(VALUE)
                .setIconId(R.drawable.ic_camera_modes_story)
                .setDescId(R.string.mode_desc_story)
                .setViewId(R.id.feature_story_creater_entry)
                .setIconUri("");
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        return VALUE;
    }

    @Override
    public boolean set(@NonNull String value, boolean realModify, boolean isUserAction, boolean flushRequest) {
        StringBuilder builder = new StringBuilder();
        LogHelper.appendAll(builder, TAG, ".set(", value, ",");
        Log.info(TAG, builder.append(isUserAction).append(")").toString());
        // Non-user sets only log the call and return false, leaving the mode unchanged.
        if (isUserAction) {
            String modeName = getModeName();
            ReporterWrap.atEnterModeFromSpecialEntry(ConfigurationMap.getReportModeName(modeName));
            ReporterWrap.report(3034);
            // This runs before setCurrentModeGroup below, so the frame is taken while the current
            // mode is still active.
            CapturePreviewUtil.obtainCurrentFrameForBlur(env.getContext());
            ModeIndicatorService modeIndicatorService = env.getPlatformService()
                    .getService(ModeIndicatorService.class);
            // Photo mode is registered as the exit mode before the switch, so the mode indicator
            // knows where leaving the story group leads.
            modeIndicatorService.setExitModeName("com.huawei.camera2.mode.photo.PhotoMode");
            PreferencesUtil.writeTwinsPhysicalCameraId(null);
            // The switch is the last step, after reporting, frame capture, the exit-mode setup and
            // clearing the stored camera id.
            env.setCurrentModeGroup(modeName);
            return true;
        } else {
            return false;
        }
    }
}
