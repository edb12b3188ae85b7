/*
 * On attach, registers with the mode switch service so that each switch into one of the two listed
 * super modes resets the super night ISO and shutter features. The reset happens only when the
 * previous target mode was outside that list. Each reset is a one-time, persisted
 * restore-to-default conflict parameter from the mode-switch source. lastModeName carries the
 * previous target between callbacks. attach must run first, because onSwitchModeBegin dereferences
 * functionEnvironment.
 */
package app.conflict2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.uiservice.innerfunction.external.ExternalProcessorInterface;

import java.util.Arrays;
import java.util.List;

public final class SuperModeSwitchListener extends ModeSwitchService.ModeSwitchCallback
        implements ExternalProcessorInterface
{
    /**
     * Only contains is used on this list; contains(null) is false, so the initial null
     * lastModeName counts as a non-super mode.
     */
    private static final List<String> SUPER_MODE_NAMES = Arrays.asList(
            "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
            "com.huawei.camera2.mode.supercamera.SuperCameraMode");
    private FunctionEnvironmentInterface functionEnvironment = null;
    /**
     * Name of last mode.
     */
    private String lastModeName = null;

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface functionEnvironment)
    {
        this.functionEnvironment = functionEnvironment;
        functionEnvironment.getPlatformService()
                .getService(ModeSwitchService.class)
                .addModeSwitchCallback(this);
    }

    @Override
    public void onSwitchModeBegin(@NonNull String fromMode, @Nullable String fromExtra,
                                  @NonNull String toMode, @Nullable String toExtra)
    {
        // Example: a switch from a photo mode into either super mode resets both features, but a
        // later switch from one super mode to the other does not, because lastModeName is then in
        // the list.
        if (!SUPER_MODE_NAMES.contains(lastModeName) && SUPER_MODE_NAMES.contains(toMode))
        {
            functionEnvironment.getUiService().setConflictParam(FeatureId.SUPER_NIGHT_ISO,
                    new ConflictParam().restoreDefault().persist().setOneTime(),
                    FeatureId.EXT_MODE_SWITCH);
            functionEnvironment.getUiService().setConflictParam(FeatureId.SUPER_NIGHT_SHUTTER,
                    new ConflictParam().restoreDefault().persist().setOneTime(),
                    FeatureId.EXT_MODE_SWITCH);
        }
        // Updated on every switch, whether or not a reset happened, so the next call compares
        // against this target.
        lastModeName = toMode;
    }

    @Override
    public void onSwitchModeEnd()
    {
        // Do nothing
    }
}
