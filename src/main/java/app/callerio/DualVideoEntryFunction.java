/*
 * Exposes a single-valued "on" entry that appears only in the main video mode entry and, when
 * triggered with a hint toast requested, moves the camera into a dual video mode group. The value
 * never changes: get and the supported value set both yield only "on", so set acts as an action
 * rather than a stored setting. set resolves the target group from saved preferences, reports the
 * entry, grabs the current frame for a blur transition, records video mode as the mode to return
 * to, clears the saved twins physical camera id, and finally switches the mode group.
 */
package app.callerio;

import com.huawei.camera.R;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.beauty.ModeRequestHelper;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.platform.service.ModeIndicatorService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;

import java.util.Collections;

/**
 *Dual Video Entry function
 */
public class DualVideoEntryFunction extends FunctionBase {
    private static final String TAG = "b";

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        return "on";
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.DUAL_VIDEO_ENTRY;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList("on"));
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        return ModeRequestHelper.setTreasureBoxText(
                context,
                R.string.mode_name_video_dual_camera,
                new UiElement()
                        .setValue("on")
                        .setIconId(R.drawable.icon_dual_camera_drawer)
                        .setDescId(R.string.mode_name_video_dual_camera)
                        .setViewId(R.id.shutter_dualvideoentry)
                        .setIconUri(""));
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface environmentInterface) {
        // All four checks must hold: the current mode is the plain video mode, the device supports
        // front-back video, the camera was opened from the main entry, and the DM configuration is
        // not supported.
        return "com.huawei.camera2.mode.video.VideoMode".equals(environmentInterface.getModeName()) &&
                CameraUtil.isFrontBackVideoSupported() &&
                environmentInterface.isEntryMain() &&
                !CustomConfigurationUtil.isDmSupported();
    }

    @Override
    public boolean set(@NonNull String value, boolean needStore, boolean needHintToast, boolean isRestoreValue) {
        androidx.constraintlayout.solver.BuilderLog.debugText(new StringBuilder().append(TAG).append(".set(").append(value).append(",")
                .append(needHintToast), ")", TAG);
        // Calls without needHintToast return false before any side effect, so silent or restoring
        // sets never switch modes.
        if (!needHintToast) {
            return false;
        }
        String targetModeGroupName;
        // The saved group state lookup needs an Activity to read the entry type; any other context
        // skips it and uses the twins video mode directly.
        if (!(this.env.getContext() instanceof Activity)) {
            Log.error(TAG, "context not activity");
            targetModeGroupName = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode";
        } else {
            // The lookup passes the twins video mode name, the current camera id and the
            // activity's entry type.
            targetModeGroupName = PreferencesUtil.getModeGroupState(
                    "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",
                    String.valueOf(GlobalCameraManager.getInstance().getCurrentCameraId()), ActivityUtil.getCameraEntryType((Activity) this.env.getContext()));

            // No saved group state falls back to the twins video mode.
            if (targetModeGroupName == null) {
                Log.info(TAG, "getModeName default");
                targetModeGroupName = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode";
            } else {
                Log.info(TAG, "getModeName:" + targetModeGroupName);
            }
        }
        ReporterWrap.atEnterModeFromSpecialEntry(ConfigurationMap.getReportModeName(targetModeGroupName));
        CapturePreviewUtil.obtainCurrentFrameForBlur(this.env.getContext());
        ModeIndicatorService modeIndicatorService = this.env.getPlatformService().getService(ModeIndicatorService.class);
        // Records the plain video mode as the exit mode before the group switch below.
        modeIndicatorService.setExitModeName("com.huawei.camera2.mode.video.VideoMode");
        PreferencesUtil.writeTwinsPhysicalCameraId(null);
        // Switching the mode group is the last step, after reporting, blur capture and the
        // preference reset have run; true tells the caller the switch was requested.
        this.env.setCurrentModeGroup(targetModeGroupName);
        return true;
    }
}
