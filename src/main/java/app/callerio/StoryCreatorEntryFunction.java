/*
 * Offers a menu entry that switches the camera into the dynamic story mode group, or into a mode
 * name remembered for it. isAvailable hides the entry when vlog mode is unsupported, the mode is
 * missing, story resources are absent, or the current mode already belongs to the story group. On
 * a user action, set resolves the target name from preferences, reports the entry, captures a
 * frame for blur, sets the photo exit mode and clears the twins physical camera id. Only after
 * these steps does it switch the mode group.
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

public class StoryCreatorEntryFunction extends FunctionBase {
    private static final String MODULE_TAG = "m";

    /**
     * Serves as the fallback target for set and as the name isAvailable compares against to hide
     * the entry inside story mode.
     */
    private static final String MODE_GROUP_DYNAMIC_STORY = "DynamicStoryModeGroup";

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface param) {
        return "on";
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.STORY_CREATER_ENTRY;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList("on"));
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        UiElement uiElement = new UiElement().setValue("on").setIconId(R.drawable.ic_drawer_story_evo).setDescId(R.string.vlog_mode_entry).setViewId(R.id.menu_vlog_entry).setIconUri("");
        // The helper sets the box text from the vlog string, not from the description string used
        // for the element above.
        return ModeRequestHelper.setTreasureBoxText(context, R.string.vlog, uiElement);
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // Read before the mode checks, but it only matters when all of them pass.
        boolean storyCreatorSupport = CustUtil.isVlogModeSupported();

        Mode mode = environment.getMode();
        if (null == mode) {
            Log.error(MODULE_TAG, "isAvailable: Mode is null!");
            return false;
        }

        if (!CameraUtil.isStoryResourceExist()) {
            return false;
        }

        // The entry is hidden inside the story group itself, so the user cannot re-enter the group
        // they are already in.
        DynamicModeGroup dynamicModeGroup = mode.getDynamicModeGroup();
        if (null != dynamicModeGroup
                && dynamicModeGroup.getName().equals(MODE_GROUP_DYNAMIC_STORY)) {
            return false;
        }
        boolean storyCreatorEntryAvailable = true;
        return storyCreatorEntryAvailable && storyCreatorSupport;
    }

    @Override
    public final boolean set(@NonNull String value, boolean immediate, boolean fromUser, boolean cancel) {
        Log.info(MODULE_TAG, MODULE_TAG + ".set(" + value + "," + fromUser + ")");
        if (!fromUser) {
            return false;
        }
        Context context = env.getContext();
        String modeGroupName = MODE_GROUP_DYNAMIC_STORY;
        // Preferences are read only with an Activity context, because the entry type comes from
        // the Activity; otherwise the default group name is kept.
        if (context instanceof Activity) {
            String localIdBeforeJump = String.valueOf(GlobalCameraManager.getInstance().getCurrentCameraId());
            String defaultModeName = PreferencesUtil.getModeGroupState(modeGroupName,
                    localIdBeforeJump,
                    ActivityUtil.getCameraEntryType((Activity) context));
            // A null lookup keeps the group constant; a stored value replaces it, so set switches
            // to that remembered name instead.
            if (defaultModeName == null) {
                Log.info(MODULE_TAG, "getModeName default");
            } else {
                Log.info(MODULE_TAG, "getModeName" + defaultModeName);
                modeGroupName = defaultModeName;
            }
        } else {
            Log.error(MODULE_TAG, "context not activity");
        }
        ReporterWrap.atEnterModeFromSpecialEntry(
                ConfigurationMap.getReportModeName(modeGroupName));
        ReporterWrap.report(3034);

        CapturePreviewUtil.obtainCurrentFrameForBlur(env.getContext());
        // The exit mode and the cleared physical camera id are set before setCurrentModeGroup, the
        // last step, so both are in place when the switch happens.
        env.getPlatformService().getService(ModeIndicatorService.class).
                setExitModeName("com.huawei.camera2.mode.photo.PhotoMode");
        PreferencesUtil.writeTwinsPhysicalCameraId(null);
        env.setCurrentModeGroup(modeGroupName);
        return true;
    }
}
