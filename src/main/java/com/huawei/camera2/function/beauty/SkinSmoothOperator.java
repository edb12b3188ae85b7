/*
 * Drives the skin-smoothing level. loadCharacteristics reads the supported range and the on and
 * off defaults from camera characteristics, then restores the stored value. Slider changes and
 * setSmoothByState write the level into BeautyLevelState and re-apply it to the mode saved by
 * attachMode, so attachMode must come first. The pre-capture handler adds the current beauty
 * values to captures at step 1. The level is persisted as a string under "value_skinqul".
 */
package com.huawei.camera2.function.beauty;

import app.beauty.BeautyLevelState;
import app.beauty.CharacteristicsUtil;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;

public final class SkinSmoothOperator implements PortraitRangeValueScrollBar.OnValueChangedListener {
    private BeautyLevelState beautyParams;
    /**
     * First element of the camera's default-param array, or 0 when the array is empty; used when
     * beauty is on.
     */
    private int defaultSmooth = 0;
    /**
     * First element of the default-for-off array, or 0 when empty; used when beauty is off.
     */
    private int offSmooth = 0;
    /**
     * Beauty on/off state from the camera; null or any non-zero byte counts as on.
     */
    private Byte statusValue;
    /**
     * Only a byte 1 enables the switch-controlled defaults; null or any other value falls back to
     * fixed 5/0 levels.
     */
    private Byte switchValue;

    public SkinSmoothOperator(BeautyLevelState beautyParams) {
        this.beautyParams = beautyParams;
    }

    /**
     * Writes the current level, as a byte, into both the capture and preview flows, then calls
     * capture on the preview flow so the preview picks it up.
     */
    private class SmoothRequest implements Mode.Request {
        private SmoothRequest() {
        }

        @Override
        public final void apply(@NonNull Mode mode) {
            Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
            captureFlow.setParameter(CaptureMetadataKeys.specificBeautySkinSmoothLevel, (byte) SkinSmoothOperator.this.beautyParams.getSkinQulValue());
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.specificBeautySkinSmoothLevel, (byte) SkinSmoothOperator.this.beautyParams.getSkinQulValue());
            mode.getPreviewFlow().capture(null);
            Log.debug("SkinSmoothBackOperator", "skinqul AppliedTo:" + SkinSmoothOperator.this.beautyParams.getSkinQulValue());
        }
    }

    /**
     * One shared instance, reused for every apply.
     */
    private Mode.Request request = new SmoothRequest();
    /**
     * Kept as a field so detachMode can remove the exact instance that attachMode added. It
     * reports the level under "smooth", while BeautyPortraitFunction uses "skinqul".
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 116;
        }

        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            if (beautyParams.getStep() == 1) {
                captureParameter.addParameter("smooth", String.valueOf(beautyParams.getSkinQulValue()));
                captureParameter.addParameter("thinface", String.valueOf(beautyParams.getThinFaceValue()));
                captureParameter.addParameter("skincolor", String.valueOf(beautyParams.getSkinColorValue()));
            }
            promise.done();
        }
    };
    private Mode mode;

    /**
     * Applies the skin smooth level to the given mode.
     *
     * @param mode the mode to apply to
     * @param skinSmoothLevel skin smooth level to set
     */
    public void applySmoothLevel(Mode mode, int skinSmoothLevel) {
        androidx.fragment.app.IntLog.debugInt("Set skin smooth value, process: ", skinSmoothLevel, "SkinSmoothBackOperator");
        // Stores a progress, and the request then reads getSkinQulValue, so the camera receives
        // whatever value BeautyLevelState holds after this progress is set.
        beautyParams.setSkinQulProgress(skinSmoothLevel);
        request.apply(mode);
    }

    /**
     * Restores the persisted skin smooth value, falling back to a default derived from
     * the camera characteristics and the tip dialog choice.
     */
    public void restoreSavedValue() {
        // Trace with the switch supported, status 0, defaultSmooth 6 and offSmooth 2: the base is
        // 2. A stored tip choice of "true" changes it to 6, or to 5 without switch support. A
        // stored "value_skinqul" overrides all of these.
        int smooth = this.defaultSmooth;
        boolean supportSmooth = switchValue != null && switchValue.byteValue() == 1;
        if (supportSmooth) {
            // 多个值时由开关和默认值控制
            boolean isOn = statusValue == null || statusValue.byteValue() != 0;
            if (!isOn) {
                Log.debug("SkinSmoothBackOperator", Log.Domain.RPT, "Beauty setting switch is off.");
                smooth = this.offSmooth;
            }
        } else {
            Log.debug("SkinSmoothBackOperator", "Beauty status is not support.");
        }
        String selectValue = PreferencesUtil.readString("persist_forever",
            "beauty_tip_dialog_select_value", null);
        // No stored tip choice leaves the switch-based result untouched.
        if (selectValue != null) {
            // The value chosen by the user in the tip dialog is "true" or "false"
            boolean isOn = "true".equals(selectValue);
            if (supportSmooth) {
                smooth = isOn ? this.defaultSmooth : this.offSmooth;
            } else {
                smooth = isOn ? 5 : 0;
            }
        }

        // The persisted value wins; the computed one is only the fallback
        smooth = SecurityUtil.parseInt(PreferencesUtil.
            readString("persist_forever",
                "value_skinqul", 2,
                55, String.valueOf(smooth)));
        beautyParams.updateSkinQulValue(smooth);
        beautyParams.logState();
    }

    public void attachMode(@NonNull Mode mode) {
        // The saved mode is the target of later slider changes and setSmoothByState.
        this.mode = mode;
        mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
    }

    public void detachMode() {
        // Only the handler is removed; the saved mode stays, so later slider changes still apply
        // to it.
        if (mode != null) {
            mode.getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
        }
    }

    public void saveSmoothValue() {
        // Uses the same key and extra arguments as the reads in restoreSavedValue and
        // isDefaultSaved, so they see this value.
        PreferencesUtil.writeString("persist_forever", "value_skinqul",
            2,
            55, String.valueOf(beautyParams.getSkinQulValue()));
        Log.debug("SkinSmoothBackOperator", "Save data, value: " + beautyParams.getSkinQulValue());
        beautyParams.logState();
    }

    @Override
    public void onValueChanged(int itemProgress, int progress) {
        if (beautyParams.updateSkinQulProgress(progress)) {
            Log.debug("SkinSmoothBackOperator", "onValueChanged: progress = "
                + beautyParams.getSkinQulProgress() + ", value = " + beautyParams.getSkinQulValue());
            request.apply(mode);
        }
    }

    public void loadCharacteristics(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // Nothing is loaded unless the camera reports skin smoothing as supported, so the defaults
        // stay 0.
        byte valid = 0;
        if (CharacteristicsUtil.isByteFlagSet(silentCameraCharacteristics,
            CameraCapabilityKeys.specificBeautySkinSmoothSupported)) {
            valid = 1;
        }
        if (valid != 0) {
            beautyParams.setSkinQulLevels(CharacteristicsUtil
                .getByteArrayAsInts(silentCameraCharacteristics, CameraCapabilityKeys.specificBeautySkinSmoothRange));
            switchValue = silentCameraCharacteristics.get(CameraCapabilityKeys.specificBeautyDefaultParamNew);
            statusValue = silentCameraCharacteristics.get(CameraCapabilityKeys.specificBeautyDefaultSwitch);
            int[] offValues = CharacteristicsUtil.getByteArrayAsInts(silentCameraCharacteristics,
                CameraCapabilityKeys.specificBeautyDefaultParamForOff);
            if (offValues.length < 1) {
                Log.warn("SkinSmoothBackOperator", "Take the default params for off status");
                offSmooth = 0;
            } else {
                offSmooth = offValues[0];
            }
            int[] values = CharacteristicsUtil.getByteArrayAsInts(silentCameraCharacteristics,
                CameraCapabilityKeys.specificBeautyDefaultParam);
            if (values.length < 1) {
                Log.warn("SkinSmoothBackOperator", "back camera get beauty default value error，"
                    + " and take the init value");
                defaultSmooth = 0;
            } else {
                defaultSmooth = values[0];
            }
            // Restore the last persisted value
            restoreSavedValue();
            beautyParams.logLevelArrays();
        }
    }

    public void setSmoothByState(boolean makeOn) {
        // Uses the same mapping as the tip-dialog branch of restoreSavedValue. For example,
        // without switch support, on gives 5 and off gives 0; with support, defaultSmooth or
        // offSmooth is used. The result is applied, refreshed and persisted.
        int smooth = makeOn ? 5 : 0;
        boolean supportSwitch = switchValue != null && switchValue.byteValue() == 1;
        if (supportSwitch) {
            smooth = makeOn ? defaultSmooth : offSmooth;
        }
        applySmoothLevel(mode, smooth);
        beautyParams.refreshProgress();
        saveSmoothValue();
    }

    /**
     * Whether the persisted skin smooth value equals the default one.
     *
     * @return true if the default value is stored or nothing is stored yet
     */
    public boolean isDefaultSaved() {
        // The default is passed as the read fallback, so the comparison is a string match. For
        // example, default 6 and stored "6" give true.
        return String.valueOf(defaultSmooth).equals(PreferencesUtil.
            readString("persist_forever",
                "value_skinqul", 2,
                55, String.valueOf(defaultSmooth)));
    }
}
