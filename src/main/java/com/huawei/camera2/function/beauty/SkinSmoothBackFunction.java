/*
 * Exposes back-camera skin smoothing as a numeric range feature, backed by a BeautyConfiguration
 * and a SkinSmoothBackOperator that are created in attach. attach must run before get,
 * getSupportedValueSet, set or detach, since those use the operator or configuration without null
 * checks. get reloads stored data and reports the skin progress. set writes on/off beauty flags to
 * both request flows, hands the level to the operator, and saves it for inner changes.
 */
package com.huawei.camera2.function.beauty;

import shared.common.util.helper.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.HwVoiceAssistantManager;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.RangeUiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

public class SkinSmoothBackFunction extends FunctionBase {
    private static final String TAG = "SkinSmoothBackFunction";
    /**
     * Created only when attach shows the tip dialog and null otherwise, hence the check in detach.
     */
    private BeautyDialogController beautyDialogController;

    private BeautyConfiguration configuration = null;
    private SkinSmoothBackOperator operator = null;
    public SkinSmoothBackFunction() {
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.BACK_SKIN_SMOOTH;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        return BeautyCapabilityManager.isAvailable(getFeatureId(), env);
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        configuration = new BeautyConfiguration();
        operator = new SkinSmoothBackOperator(configuration);
        operator.onCameraOpened(env.getCharacteristics());
        operator.attach(env.getMode());
        // The tip dialog appears only when the skin smooth value is still at its default and the
        // voice assistant opened the camera only.
        if (operator.isSkinSmoothValueDefault() && HwVoiceAssistantManager.instance().isOpenCameraOnly()) {
            beautyDialogController = new BeautyDialogController(env);
            beautyDialogController.showTipDialog();
        }
    }

    @Override
    public void detach(boolean isChangingMode) {
        super.detach(isChangingMode);
        if (beautyDialogController != null) {
            beautyDialogController.detach();
        }
        operator.detach();
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface cpi) {
        // Stored data is reloaded first so the returned progress reflects it. A non-null special
        // info turns the customized effect on only for special_info_turn_on and off for any other
        // string.
        operator.readData();
        String skinSmoothValue = cpi.specialInfo();
        if (skinSmoothValue != null) {
            operator.customizedBeautyEffect("special_info_turn_on".equals(skinSmoothValue));
        }
        return String.valueOf(configuration.getSkinQulProgress());
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // A maximum of 0 or below means there is no usable range, so null is returned instead of a
        // 0..max set.
        int maxProgress = configuration.getMaxProgress(0); // min value is 0
        if (maxProgress > 0) {
            return new ValueSet().setMinValue(0).setMaxValue(maxProgress);
        }

        return null;
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new RangeUiElement()
                .setStep(1)
                .setTitleId(R.string.beauty_level_title)
                .setIconId(R.drawable.btn_camera_beauty)
                .setViewId(R.id.feature_skin_smoothback);
    }

    @Override
    public boolean set(@NonNull String value, boolean isInner, boolean isSupportHWParam, boolean isRefresh) {
        // The level is forced off when the conflict params for this feature are disabled, whatever
        // the value argument holds.
        boolean isOn = !env.getUiService().getConflictParams(getFeatureId(), null).isDisabled();

        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE,
                (byte) (isOn ? 1 : 0));
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE,
                (byte) (isOn ? 1 : 0));
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_MULTI_SETTING_MODE,
                (byte) (isOn ? 1 : 0));
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_MULTI_SETTING_MODE,
                (byte) (isOn ? 1 : 0));
        try {
            // Values are parsed as floats and rounded, so "3.6" becomes 4; when off, the level is
            // 0 regardless of value.
            int intValue = isOn ? Math.round(Float.valueOf(value)) : 0;
            Log.debug(TAG, "setValue: " + intValue);

            operator.setSkinSmoothValue(env.getMode(), intValue);
        } catch (NumberFormatException e) {
            LogHelper.logError(e, LogHelper.createMessage(" float parse exception "), TAG);
        }

        if (isInner) {
            operator.saveData();
        }
        return true;
    }
}
