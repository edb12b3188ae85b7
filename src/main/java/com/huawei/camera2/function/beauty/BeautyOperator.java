package com.huawei.camera2.function.beauty;

import androidx.annotation.NonNull;

import app.beauty.BeautyLevelState;
import app.beauty.CharacteristicsUtil;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;

/**
 * Operator of the portrait beauty bars: loads the beauty levels of the current camera into the
 * shared BeautyLevelState, applies the values to the preview and capture requests and keeps them
 * in the preferences. Value types: 0 skin smoothing, 1 thin face, 2 skin colour, 3 thin body
 * (0-3 carry a bar progress, 2 the colour value) and 4 the beauty switch (1 on, 0 off).
 */
public final class BeautyOperator implements PortraitRangeValueScrollBar.OnValueChangedListener {
    private static final String TAG = "BeautyOperator";
    private static final String VALUE_BEAUTY_STATE = "beauty_state";
    private static final String VALUE_SKIN_QUL = "value_skinqul";
    private static final String VALUE_SKIN_COLOR = "value_skincolor";
    private static final String VALUE_THIN_FACE = "value_thinface";
    private static final String VALUE_THIN_BODY = "value_thinbody";
    /**
     * Fixed thin body levels 0 to 10, used whenever body shaping is supported; the camera supplies
     * no list for them.
     */
    private static final int[] BODY_LEVELS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * Index order in the ON, OFF and default arrays is skin smoothing, skin colour, thin face,
     * thin body. This differs from the value types of onValueChanged, where 1 is thin face and 2
     * is skin colour.
     */
    private static final int SKIN_QUL_INDEX = 0;
    private static final int SKIN_COLOR_INDEX = 1;
    private static final int THIN_FACE_INDEX = 2;
    private static final int THIN_BODY_INDEX = 3;
    /**
     * Fallbacks used when the camera's default or off list has fewer than four entries.
     */
    private static final int[] ON_VALUES = {5, 17, 3, 0};
    private static final int[] OFF_VALUES = {0, -1, 0, 0};
    /**
     * Selection values compared in applyAll; any other non-null value counts as a preset.
     */
    private static final String SELECT_OFF = "-1";
    private static final String SELECT_CUSTOM = "2";

    private final BeautyLevelState beautyParams;
    private FunctionEnvironmentInterface env;
    private Mode mode;
    private boolean supported;
    private boolean isVideo;
    private String selectValue;
    private Byte switchSupport;
    private Byte switchStatus;
    private int[] defaultValues = ON_VALUES;
    private int[] offValues = OFF_VALUES;

    /**
     * Creates the operator over the beauty state that the bars show.
     *
     * @param beautyParams the beauty levels and values
     */
    public BeautyOperator(BeautyLevelState beautyParams) {
        this.beautyParams = beautyParams;
    }

    /**
     * Sets whether the portrait effect selector is supported; with it the selected effect decides
     * the values sent to the camera.
     *
     * @param supported true if the portrait effect is supported
     */
    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    /**
     * Keeps the function environment of the current attach.
     *
     * @param env the function environment
     */
    public void initEnvironment(@NonNull FunctionEnvironmentInterface env) {
        this.env = env;
        // Only VIDEO_CAPTURE counts as video. This must be set before initialize, because the read
        // keys and the tip decision depend on it.
        isVideo = env.getModeConfiguration() != null
                && env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE;
    }

    /**
     * Loads the beauty levels and defaults of the current camera, then the saved values.
     */
    public void initialize() {
        // Called before initEnvironment, this does nothing and keeps the earlier levels.
        if (env == null) {
            Log.error(TAG, "initialize without environment");
            return;
        }
        SilentCameraCharacteristics characteristics = env.getCharacteristics();
        // Flags are reset before the null check, so missing characteristics leave every bar
        // unsupported.
        beautyParams.resetSupportFlags();
        if (characteristics == null) {
            Log.warn(TAG, "no characteristics, beauty not supported");
            return;
        }
        if (CharacteristicsUtil.isByteFlagSet(characteristics, CameraCapabilityKeys.specificBeautySkinSmoothSupported)) {
            beautyParams.setSkinQulLevels(CharacteristicsUtil.getByteArrayAsInts(characteristics,
                    CameraCapabilityKeys.specificBeautySkinSmoothRange));
        }
        // Read before thin face, because the thin face levels depend on body support.
        boolean isBodySupported = CharacteristicsUtil.isByteFlagSet(characteristics,
                CameraCapabilityKeys.bodyShapingModeSupported);
        if (CharacteristicsUtil.isByteFlagSet(characteristics, CameraCapabilityKeys.specificBeautyFrontFaceSlenderSupported)) {
            beautyParams.setThinFaceLevels(CharacteristicsUtil.getByteArrayAsInts(characteristics,
                    CameraCapabilityKeys.specificBeautyFaceSlenderValues), isBodySupported);
        }
        int[] skinColorLevels = CharacteristicsUtil.getByteArrayAsInts(characteristics,
                CameraCapabilityKeys.specificBeautyFrontSkinToneRange);
        // Skin colour has no support flag; an empty range alone leaves it unset.
        if (skinColorLevels.length > 0) {
            beautyParams.setSkinColorLevels(skinColorLevels);
        }
        if (isBodySupported) {
            beautyParams.setThinBodyLevels(BODY_LEVELS);
        }
        switchSupport = characteristics.get(CameraCapabilityKeys.specificBeautyDefaultParamNew);
        switchStatus = characteristics.get(CameraCapabilityKeys.specificBeautyDefaultSwitch);
        int[] values = CharacteristicsUtil.getByteArrayAsInts(characteristics,
                CameraCapabilityKeys.specificBeautyDefaultParam);
        // A shorter array falls back to ON_VALUES. A longer array is kept whole, though only its
        // first four entries are read.
        defaultValues = values.length < ON_VALUES.length ? ON_VALUES : values;
        int[] offParams = CharacteristicsUtil.getByteArrayAsInts(characteristics,
                CameraCapabilityKeys.specificBeautyDefaultParamForOff);
        offValues = offParams.length < OFF_VALUES.length ? OFF_VALUES : offParams;
        // Must come after the defaults and switch keys are read, because readData falls back on
        // them.
        readData();
        beautyParams.logLevelArrays();
    }

    /**
     * Binds the operator to the mode and sends the current values to it.
     *
     * @param mode the current mode
     */
    public void attachMode(Mode mode) {
        this.mode = mode;
        applyAll();
    }

    /**
     * Whether the beauty tip dialog should be offered: the camera has a beauty on/off default and
     * the user has not chosen yet.
     *
     * @return true if the tip is needed
     */
    public boolean isTipNeeded() {
        boolean isSwitchSupported = switchSupport != null && switchSupport == 1;
        // Never offered in video. A null preference means the user has not answered the dialog
        // yet.
        return isSwitchSupported && !isVideo
                && PreferencesUtil.readString("persist_forever", "beauty_tip_dialog_select_value", null) == null;
    }

    /**
     * Saves the values and unbinds the mode.
     */
    public void release() {
        // Saves only once an environment is set. Clearing the mode turns any later applyAll into a
        // no-op.
        if (env != null) {
            saveData();
        }
        mode = null;
    }

    /**
     * Sets the selected portrait effect and sends the values it implies.
     *
     * @param selectValue the selected effect value
     */
    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
        applyAll();
    }

    /**
     * Puts back the camera's default beauty values and switches beauty on.
     *
     * @param shouldSave whether the default values are saved
     */
    public void setDefaultState(boolean shouldSave) {
        setValues(1, defaultValues);
        if (shouldSave) {
            saveData();
        }
        applyAll();
    }

    /**
     * Whether every beauty value equals the camera's default.
     *
     * @return true in the default state
     */
    public boolean isDefaultState() {
        // The step is not compared, so an off state whose values equal the defaults also counts as
        // default.
        return beautyParams.getSkinQulValue() == defaultValues[SKIN_QUL_INDEX]
                && beautyParams.getSkinColorValue() == defaultValues[SKIN_COLOR_INDEX]
                && beautyParams.getThinFaceValue() == defaultValues[THIN_FACE_INDEX]
                && beautyParams.getThinBodyValue() == defaultValues[THIN_BODY_INDEX];
    }

    /**
     * Switches the beauty effect on with the default values or off with the off values, and saves
     * them.
     *
     * @param enabled true to switch the effect on
     */
    public void setEffectEnabled(boolean enabled) {
        Log.debug(TAG, "set beauty effect " + enabled);
        setValues(enabled ? 1 : 0, enabled ? defaultValues : offValues);
        saveData();
        applyAll();
    }

    @Override
    public void onValueChanged(int type, int value) {
        boolean isChanged;
        switch (type) {
            case 0:
                // For types 0, 1 and 3 the value is a bar progress that the state converts. The
                // converted value is saved, and it is saved even when nothing changed; only a real
                // change is sent to the camera.
                isChanged = beautyParams.updateSkinQulProgress(value);
                saveData(VALUE_SKIN_QUL, beautyParams.getSkinQulValue());
                break;
            case 1:
                isChanged = beautyParams.updateThinFaceProgress(value);
                saveData(VALUE_THIN_FACE, beautyParams.getThinFaceValue());
                break;
            case 2:
                // For type 2 the value is the colour value itself, stored as given.
                isChanged = value != beautyParams.getSkinColorValue();
                beautyParams.setSkinColorValue(value);
                saveData(VALUE_SKIN_COLOR, value);
                break;
            case 3:
                isChanged = beautyParams.updateThinBodyProgress(value);
                saveData(VALUE_THIN_BODY, beautyParams.getThinBodyValue());
                break;
            case 4:
                isChanged = value != beautyParams.getStep();
                beautyParams.setStep(value);
                saveData(VALUE_BEAUTY_STATE, value);
                break;
            default:
                Log.warn(TAG, "unknown beauty value type " + type);
                return;
        }
        if (isChanged) {
            applyAll();
        }
    }

    private void setValues(int step, int[] values) {
        beautyParams.setStep(step);
        beautyParams.setSkinQulValue(values[SKIN_QUL_INDEX]);
        beautyParams.setSkinColorValue(values[SKIN_COLOR_INDEX]);
        beautyParams.setThinFaceValue(values[THIN_FACE_INDEX]);
        beautyParams.setThinBodyValue(values[THIN_BODY_INDEX]);
        // Run after all four values are set, so the bars' progress matches the new values.
        beautyParams.refreshProgress();
    }

    /**
     * The values sent follow the selected effect as the capture parameters do: off sends the off
     * values, a preset sends the preset values and custom (or no selection) the user's values;
     * with beauty switched off the off values are sent.
     */
    private void applyAll() {
        if (mode == null) {
            return;
        }
        int[] values;
        // && binds tighter than ||. A switched-off step wins over everything: step 0 with
        // selection "2" still sends the off values.
        if (beautyParams.getStep() != 1 || supported && SELECT_OFF.equals(selectValue)) {
            values = offValues;
        } else if (supported && selectValue != null && !SELECT_CUSTOM.equals(selectValue)) {
            values = ON_VALUES;
        } else {
            values = new int[] {beautyParams.getSkinQulValue(), beautyParams.getSkinColorValue(),
                beautyParams.getThinFaceValue(), beautyParams.getThinBodyValue()};
        }
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        // Each parameter is set only for a supported type; the type numbers match onValueChanged.
        if (beautyParams.isSupported(0)) {
            // The byte cast keeps only the low 8 bits, so 200 would be sent as -56.
            captureFlow.setParameter(CaptureMetadataKeys.specificBeautySkinSmoothLevel, (byte) values[SKIN_QUL_INDEX]);
            previewFlow.setParameter(CaptureMetadataKeys.specificBeautySkinSmoothLevel, (byte) values[SKIN_QUL_INDEX]);
        }
        if (beautyParams.isSupported(1)) {
            captureFlow.setParameter(CaptureMetadataKeys.specificBeautyFaceSlenderModes, (byte) values[THIN_FACE_INDEX]);
            previewFlow.setParameter(CaptureMetadataKeys.specificBeautyFaceSlenderModes, (byte) values[THIN_FACE_INDEX]);
        }
        if (beautyParams.isSupported(2)) {
            captureFlow.setParameter(CaptureMetadataKeys.specificBeautySkinToneMode, (byte) values[SKIN_COLOR_INDEX]);
            previewFlow.setParameter(CaptureMetadataKeys.specificBeautySkinToneMode, (byte) values[SKIN_COLOR_INDEX]);
        }
        if (beautyParams.isSupported(3)) {
            // Body shaping is enabled for any non-zero level; the level is sent in either case.
            byte isBodyOn = values[THIN_BODY_INDEX] == 0 ? (byte) 0 : (byte) 1;
            captureFlow.setParameter(CaptureMetadataKeys.bodyShapingEnable, isBodyOn);
            previewFlow.setParameter(CaptureMetadataKeys.bodyShapingEnable, isBodyOn);
            captureFlow.setParameter(CaptureMetadataKeys.bodyShapingLevel, (byte) values[THIN_BODY_INDEX]);
            previewFlow.setParameter(CaptureMetadataKeys.bodyShapingLevel, (byte) values[THIN_BODY_INDEX]);
        }
        previewFlow.capture(null);
        beautyParams.logState();
    }

    /**
     * Reads the saved values; the camera's defaults, or its off values when its beauty switch
     * defaults to off or the user turned beauty off in the tip dialog, fill in what was never saved.
     */
    private void readData() {
        // Beauty defaults to on unless the camera reports switch support 1 together with switch
        // status 0. For example, support 1 and status 0 give off, while support 0 gives on.
        boolean isOn = switchSupport == null || switchSupport != 1 || switchStatus == null || switchStatus != 0;
        String tipValue = PreferencesUtil.readString("persist_forever", "beauty_tip_dialog_select_value", null);
        if (tipValue != null) {
            // The tip answer overrides the camera default; any value other than "true" means off.
            isOn = "true".equals(tipValue);
        }
        int[] values = isOn ? defaultValues : offValues;
        // Each saved key overrides on its own, and a missing key falls back to the camera value
        // for that slot.
        beautyParams.setStep(readData(VALUE_BEAUTY_STATE, isOn ? 1 : 0));
        beautyParams.setSkinQulValue(readData(VALUE_SKIN_QUL, values[SKIN_QUL_INDEX]));
        beautyParams.setSkinColorValue(readData(VALUE_SKIN_COLOR, values[SKIN_COLOR_INDEX]));
        beautyParams.setThinFaceValue(readData(VALUE_THIN_FACE, values[THIN_FACE_INDEX]));
        beautyParams.setThinBodyValue(readData(VALUE_THIN_BODY, values[THIN_BODY_INDEX]));
        beautyParams.refreshProgress();
        beautyParams.logState();
    }

    private int readData(String type, int defValue) {
        // Uses the same store and extra arguments as writeString in saveData; the two must stay in
        // step or saved values will not be found.
        return SecurityUtil.parseInt(PreferencesUtil.readString("persist_forever", keyOf(type), 3, 55,
                String.valueOf(defValue)));
    }

    private void saveData() {
        saveData(VALUE_BEAUTY_STATE, beautyParams.getStep());
        saveData(VALUE_SKIN_QUL, beautyParams.getSkinQulValue());
        saveData(VALUE_SKIN_COLOR, beautyParams.getSkinColorValue());
        saveData(VALUE_THIN_FACE, beautyParams.getThinFaceValue());
        saveData(VALUE_THIN_BODY, beautyParams.getThinBodyValue());
    }

    private void saveData(String type, int value) {
        Log.debug(TAG, "Save data, key: " + type + " value: " + value);
        PreferencesUtil.writeString("persist_forever", keyOf(type), 3, 55, String.valueOf(value));
    }

    /**
     * Video keeps its own values under a "video_" prefix, as the other beauty operators do.
     */
    private String keyOf(String type) {
        // Example: "value_skinqul" is stored as "video_value_skinqul" in video.
        return isVideo ? "video_" + type : type;
    }
}
