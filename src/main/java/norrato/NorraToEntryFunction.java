/*
 * Drives an on/off settings entry for a smart capture feature. get derives the current state from
 * the mode name and a per-camera switch. set stores the new state for the current camera, switches
 * to photo or beauty mode, forces a new camera session and shows a toast. getUiElements builds the
 * two menu states with resource ids picked by configuration flags, and isAvailable combines camera
 * characteristics with configuration checks.
 */
package norrato;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.R;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Feature for smart capture setting in settings menu.
 */
public class NorraToEntryFunction extends FunctionBase {
    /**
     * The two values exposed by getSupportedValueSet, listed there as off then on.
     */
    private static final String VALUE_ON = "on";

    private static final String VALUE_OFF = "off";

    /**
     * Picks the treasure box entry text id from the same configuration flag that getDescResId and
     * set read into isCapabilityData.
     */
    private static int getTreasureTextResId() {
        int resId;
        if (CustomConfigurationUtil.isNova()) {
            resId = 2131888109;
        } else {
            resId = 2131887900;
        }
        return resId;
    }

    /**
     * Makes a three-way choice for each state: the isCapabilityData flag first, then
     * isDmSupported, else a fallback. Example: on, with the flag false and DM supported, gives
     * 2131887098.
     */
    private static int getDescResId(boolean isOn) {
        boolean isCapabilityData = CustomConfigurationUtil.isNova();
        if (isOn) {
            if (isCapabilityData) {
                return 2131886278;
            }
            if (CustomConfigurationUtil.isDmSupported()) {
                return 2131887098;
            }
            // These fallback ids for on and off are the same ids set uses for its toast when
            // isCapabilityData is false.
            return 2131888088;
        } else {
            if (isCapabilityData) {
                return 2131886164;
            }
            if (CustomConfigurationUtil.isDmSupported()) {
                return 2131887096;
            }
            return 2131888086;
        }
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface functionParam) {
        // A disabled entry reads as off without consulting the stored switch.
        if (functionParam.isDisabled()) {
            return VALUE_OFF;
        }
        boolean isNorraToOn = false;
        // Live photo mode always reads as off. Any other mode reports the switch stored for this
        // camera id.
        if (!"com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())
                && CustomConfigurationUtil.isAiSwitchOn(CameraUtil.getCameraId(env.getCharacteristics()))) {
            isNorraToOn = true;
        }
        return isNorraToOn ? VALUE_ON : VALUE_OFF;
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SMART_CAPTURE_ENTRY;
    }

    @Nullable
    @Override
    public final ValueSetInterface getSupportedValueSet() {
        // Fixed order, off then on, regardless of camera or configuration.
        List<String> values = Arrays.asList(VALUE_OFF, VALUE_ON);
        return new ValueSet().setValues(values);
    }

    @Nullable
    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        UiElement uiElementBase;
        int viewId;
        // The two branches differ in icons, animation files, container view and element order: off
        // comes first here and on first in the other branch.
        if (CustomConfigurationUtil.isOverSeaHonor()) {
            uiElementBase = new FixedUiElements()
                    .add(new UiElement().setValue(VALUE_OFF).setIconId(2131231660)
                            .setAnimationPath("honor" + File.separator + "master_ai_honor_out.json")
                            .setDescId(getDescResId(false)))
                    .add(new UiElement().setValue(VALUE_ON).setIconId(2131231661)
                            .setAnimationPath("honor" + File.separator + "master_ai_honor_in.json")
                            .setDescId(getDescResId(true)));
            viewId = R.id.menu_smart_capture;
        } else {
            uiElementBase = new FixedUiElements()
                    .add(new UiElement().setValue(VALUE_ON).setIconId(2131231444)
                            .setAnimationPath("master_ai_in.json").setDescId(getDescResId(true)))
                    .add(new UiElement().setValue(VALUE_OFF).setIconId(2131231443)
                            .setAnimationPath("master_ai_out.json").setDescId(getDescResId(false)));
            viewId = R.id.settings_container_smart_capture;
        }
        // Both branches share this view id assignment and the treasure box text, which is resolved
        // from the context's resources.
        return uiElementBase.setViewId(viewId).setTreasureBoxEntryText(
                context.getResources().getString(getTreasureTextResId()));
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Checks run in order and stop at the first decisive one: feature support, then entry
        // main, then camera facing.
        if (!CameraUtil.isNorraToSupported(functionEnvironmentInterface.getCharacteristics())) {
            return false;
        }
        if (!functionEnvironmentInterface.isEntryMain()) {
            return false;
        }
        if (functionEnvironmentInterface.isFrontCamera()) {
            // Front cameras depend only on this configuration flag; the HAL checks below apply
            // only to other cameras.
            return CustomConfigurationUtil.isFrontNorraToEnabled();
        }
        boolean isHalMasterAiSupported =
                CameraUtil.isHalMasterAiSupported(functionEnvironmentInterface.getCharacteristics());
        boolean isHalNorraToSupported =
                CameraUtil.isHalNorraToSupported(functionEnvironmentInterface.getCharacteristics());
        // Example: with both HAL flags true the result is isNorraToEnabled(), and with only the
        // NorraTo HAL flag it is true. The MasterAi flag alone, or neither flag, gives false.
        if (isHalMasterAiSupported && isHalNorraToSupported) {
            return CustomConfigurationUtil.isNorraToEnabled();
        } else if (!isHalMasterAiSupported && isHalNorraToSupported) {
            return true;
        }
        return false;
    }

    @Override
    public boolean set(@NonNull String value, boolean waitForCameraAvailable, boolean settingStateChanged,
            boolean ignoreTips) {
        // When the setting state did not change, nothing is stored or switched, and true is still
        // returned.
        if (!settingStateChanged) {
            return true;
        }
        // Grabs the current frame for a blur before the session is rebuilt further down.
        CapturePreviewUtil.obtainCurrentFrameForBlur(env.getContext());
        // Stored per camera id, the same id that get passes to isAiSwitchOn.
        PreferencesUtil.setAiSwitchOn(CameraUtil.getCameraId(env.getCharacteristics()), value);

        String modeName = env.getModeName();
        String targetMode;
        // Beauty mode is kept; every other mode, photo mode included, targets photo mode.
        if (!"com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)) {
            targetMode = "com.huawei.camera2.mode.photo.PhotoMode";
        } else {
            targetMode = "com.huawei.camera2.mode.beauty.BeautyMode";
        }
        PreferencesUtil.persistModeGroupState(targetMode, env.getContext(), false);
        CameraService cameraService =
                ActivityUtil.getCameraEnvironment(env.getContext()).get(CameraService.class);
        // Recreation is forced even when the target mode equals the current one, and it happens
        // before setCurrentMode.
        cameraService.forceCreateSession();
        env.setCurrentMode(targetMode);
        boolean isCapabilityData = CustomConfigurationUtil.isNova();
        // Only the exact string "off" counts as off; any other value takes the on toast text.
        boolean isOff = VALUE_OFF.equals(value);
        String toastInfo;
        if (isCapabilityData) {
            if (isOff) {
                toastInfo = env.getContext().getString(2131888084);
            } else {
                toastInfo = env.getContext().getString(2131888089);
            }
        } else {
            if (isOff) {
                toastInfo = env.getContext().getString(2131888086);
            } else {
                toastInfo = env.getContext().getString(2131888088);
            }
        }
        // The toast is keyed by this string and shown with a duration of 3000, and set then
        // reports true.
        String tipRemoveKey = "smart_capture_toast";
        int toastDuration = 3000;
        env.getPlatformService().getService(TipsPlatformService.class)
                .showToast(toastInfo, tipRemoveKey, toastDuration);
        return true;
    }
}
