/*
 * Exposes back-camera skin smoothing as a slider feature. attach creates a BeautyLevelState,
 * shares it with a SkinSmoothOperator, feeds the operator the camera characteristics and mode, and
 * may show a tip dialog. getSupportedValueSet and get read levels and progress back from that
 * shared state. set writes face-beauty flags to the preview and capture flows and then hands a
 * rounded level to the operator. attach must run before set and detach, because those two call the
 * operator without a null check.
 */
package app.beauty;

import com.huawei.camera.R;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.CaptureMetadataKeys;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.DeepLinkCaptureController;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.RangeUiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.beauty.SkinSmoothOperator;
import com.huawei.camera2.utils.Log;

public final class SkinSmoothBackFunction extends FunctionBase {
    /**
     * Created in attach and passed to the operator, so the levels the operator maintains are the
     * ones getSupportedValueSet and get read; null until attach.
     */
    private BeautyLevelState configuration = null;

    private SkinSmoothOperator beautyController = null;

    private BeautyTipDialogController tipDialog;

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        return BeautyFeatureSupport.isFeatureSupported(FeatureId.BACK_SKIN_SMOOTH, environment);
    }

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        this.configuration = new BeautyLevelState();
        this.beautyController = new SkinSmoothOperator(this.configuration);
        this.beautyController.loadCharacteristics(environment.getCharacteristics());
        this.beautyController.attachMode(environment.getMode());
        // The tip is considered only when the operator reports a saved default and the deep-link
        // controller reports an open-camera-only launch.
        if (this.beautyController.isDefaultSaved() && DeepLinkCaptureController.getInstance().isOpenCameraOnly()) {
            Context context = environment.getContext();
            // Contexts other than CameraActivity always get the tip dialog.
            if (!(context instanceof CameraActivity) || !((CameraActivity) context).isUserGuideVisible()) {
                // Kept in a field so detach can release the dialog.
                this.tipDialog = new BeautyTipDialogController(environment);
                this.tipDialog.showTipDialog();
            }
        }
    }

    @Override
    public final void detach(boolean reset) {
        super.detach(reset);
        // tipDialog stays null when the tip was never shown, so release is skipped in that case.
        if (this.tipDialog != null) {
            this.tipDialog.release();
        }
        this.beautyController.detachMode();
    }

    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // A step of 1 keeps the slider on whole levels, which matches the integer level that set
        // derives by rounding.
        return new RangeUiElement().setStep(1.0f)
                                   .setTitleId(R.string.key_beauty_level)
                                   .setIconId(R.drawable.huawei_beauty)
                                   .setViewId(R.id.function_title_beauty);
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        // Before attach there is no state to size a range from, so no value set is offered.
        if (this.configuration == null) {
            Log.error("SkinSmoothBackFunction", "getSupportedValueSet, configuration is null");
            return null;
        }
        // The range is 0 to length-1 of level array 0: an 11-entry array gives 0..10, while a
        // null, empty or single-entry array leaves maxValue at 0 and yields null.
        int maxValue = 0;
        int[] levelArray = this.configuration.getLevelArray(0);
        if (levelArray != null && levelArray.length != 0) {
            maxValue = levelArray.length - 1;
        }
        if (maxValue > 0) {
            return new ValueSet().setMinValue(0).setMaxValue(maxValue);
        }
        return null;
    }

    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.BACK_SKIN_SMOOTH;
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface parameter) {
        String specialInfo;
        if (this.beautyController != null) {
            // The saved value is restored first, so the progress returned below reflects the
            // persisted level.
            this.beautyController.restoreSavedValue();
        }
        // A non-null specialInfo turns smoothing on only when it equals "special_info_turn_on";
        // any other non-null string turns it off, and null leaves it unchanged.
        if (!((specialInfo = parameter.specialInfo()) == null || this.beautyController == null)) {
            this.beautyController.setSmoothByState("special_info_turn_on".equals(specialInfo));
        }
        if (this.configuration != null) {
            // Progress is returned as a decimal string; null only before attach.
            return String.valueOf(this.configuration.getSkinQulProgress());
        }
        return null;
    }

    @Override
    public final boolean set(@NonNull String value, boolean immediately, boolean isRestored, boolean isTimmer) {
        setSaveRestoreInvalid(isRestored);
        // When the UI service reports this feature as disabled by a conflict, both beauty flags
        // are written as 0, otherwise as 1. The same value goes to preview and capture so both
        // streams agree.
        boolean isOff = env.getUiService().getConflictParams(FeatureId.BACK_SKIN_SMOOTH, null).isDisabled();
        boolean allFrame = !isOff;
        env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.faceBeautyMode, (byte) (allFrame ? 1 : 0));
        env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.faceBeautyMode, (byte) (allFrame ? 1 : 0));
        env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.specificBeautyMultiSettingMode, (byte) (allFrame ? 1 : 0));
        env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.specificBeautyMultiSettingMode, (byte) (allFrame ? 1 : 0));
        try {
            int level;
            // A disabled feature forces level 0 whatever value was passed.
            if (isOff) {
                level = 0;
            } else {
                // The value is parsed as a float and rounded: "3.6" gives 4, and "2.5" gives 3
                // because Math.round rounds halves up.
                level = Math.round(Float.valueOf(value).floatValue());
            }
            Log.debug("SkinSmoothBackFunction", "setValue: " + level);
            this.beautyController.applySmoothLevel(env.getMode(), level);
        } catch (NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder(" float parse exception "), "SkinSmoothBackFunction");
        }
        // The level is persisted only when immediately is set.
        if (immediately) {
            this.beautyController.saveSmoothValue();
        }
        return true;
    }
}
