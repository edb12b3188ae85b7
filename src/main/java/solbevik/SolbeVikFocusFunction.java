/*
 * Provides an on/off flash assist focus setting shown as two icons on the flash view. get reads
 * the persisted choice, defaulting to off, and forces off when the conflict parameters disable it
 * or request the default. set converts the value to a byte code, pushes it to both capture and
 * preview flows, then optionally persists it and shows a toast. isAvailable hides the function in
 * professional photo mode with raw enabled on a camera other than the back camera, and otherwise
 * requires the assist light capability key and a flash unit.
 */
package solbevik;

import com.huawei.camera.R;
import app.beauty.ModeRequestHelper;

import app.ui.CaptureMetadataKeys;
import app.ui.CameraCapabilityKeys;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import mivovia.material.HwCameraAdapterWrap;

import java.util.Arrays;

public class SolbeVikFocusFunction extends FunctionBase {
    private static final String FLASH_ASSIST_FOCUS_OFF = "off";
    private static final String FLASH_ASSIST_FOCUS_ON = "on";
    private static final String KEY = "flashassistfocus_extension";

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // Disabled or restore-default conflicts report off without touching preferences, so the
        // stored choice is left in place for later reads.
        if (conflictParamInterface.isDisabled() || conflictParamInterface.isRestoreDefault()) {
            return FLASH_ASSIST_FOCUS_OFF;
        }
        // Reads the persist_forever store under KEY; an unset entry yields off.
        return PreferencesUtil.readString("persist_forever", KEY,
            FLASH_ASSIST_FOCUS_OFF);
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.FLASH_ASSIST_FOCUS;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        // Only these two values are offered; set maps any other string to code 0.
        return new ValueSet().setValues(Arrays.asList(FLASH_ASSIST_FOCUS_OFF, FLASH_ASSIST_FOCUS_ON));
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        return ModeRequestHelper.setTreasureBoxText(
                context,
                R.string.function_flash_assist_box_name,
                new FixedUiElements()
                        .add(new UiElement()
                                .setValue(FLASH_ASSIST_FOCUS_OFF)
                                .setIconId(R.drawable.icon_assistlight_off)
                                .setIconDrawable(context.getDrawable(R.drawable.icon_assistlight_off))
                                .setAnimationPath("af_assist_light_out.json")
                                .setDescId(R.string.title_assist_light_off))
                        .add(new UiElement()
                                .setValue(FLASH_ASSIST_FOCUS_ON)
                                .setIconId(R.drawable.icon_assistlight_on)
                                .setIconDrawable(context.getDrawable(R.drawable.icon_assistlight_on))
                                .setAnimationPath("af_assist_light_in.json")
                                .setDescId(R.string.title_assist_light_on))
                        .setViewId(R.id.shutter_flash));
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // All three conditions must hold to rule the function out: professional photo mode, raw
        // opened for that mode, and a camera id different from the back camera name.
        if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(functionEnvironmentInterface.getModeName()) &&
                ModeUtil.isRawOpened(functionEnvironmentInterface.getModeName()) &&
                !HwCameraAdapterWrap.getCameraAbility().getBackCameraName().equals(
                        functionEnvironmentInterface.getCameraId())) {
            return false;
        }

        SilentCameraCharacteristics characteristics = functionEnvironmentInterface.getCharacteristics();
        // The assist light capability counts as present whenever its key has any non-null value;
        // the flash flag is also required.
        boolean isFocusAssistLightVisible = characteristics.get(CameraCapabilityKeys.solbeVikFocusSupported) != null;
        boolean isHasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        return isFocusAssistLightVisible && isHasFlash;
    }

    @Override
    public boolean set(@NonNull String value, boolean needStore, boolean needHintToast, boolean isRestoreValue) {
        // Value codes: on becomes 1, off becomes 3, and any other string keeps the initial 0,
        // which is still sent to both flows.
        int mode = 0;

        // Set the flash assist mode need to operation on the system camera
        if (FLASH_ASSIST_FOCUS_ON.equals(value)) {
            mode = (byte) 1;
        } else if (FLASH_ASSIST_FOCUS_OFF.equals(value)) {
            mode = (byte) 3;
        }

        Mode.CaptureFlow captureFlow = this.env.getMode().getCaptureFlow();
        // Capture and preview flows both receive the same byte so captures and the live preview
        // use the same assist mode.
        captureFlow.setParameter(CaptureMetadataKeys.profFocusAssistFlashMode, (byte) mode);
        this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.profFocusAssistFlashMode,
            (byte) mode);
        // Runs after both flows hold the new byte and before storing or toasting, so the
        // parameters are set even when needStore and needHintToast are both false.
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(this.env, null);

        if (needStore) {
            // Persisted under the same store and key that get reads.
            PreferencesUtil.writeString("persist_forever", KEY, value);
        }

        if (needHintToast) {
            final String toastText;
            // Any value other than off, including unrecognized ones, shows the on hint.
            if (FLASH_ASSIST_FOCUS_OFF.equals(value)) {
                toastText = this.env.getContext().getString(R.string.flash_assist_off_hint);
            } else {
                toastText = this.env.getContext().getString(R.string.flash_assist_on_hint);
            }
            // The toast uses the front_hdr_toast tag and a duration of 3000.
            this.env.getPlatformService().getService(TipsPlatformService.class).showToast(toastText, "front_hdr_toast", 3000);
        }
        return true;
    }
}
