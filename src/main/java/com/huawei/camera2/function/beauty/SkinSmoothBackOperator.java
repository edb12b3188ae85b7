/*
 * Keeps the back camera's skin-smoothing level in step across a shared BeautyConfiguration, a
 * persisted preference and the camera's capture and preview requests. onCameraOpened loads the
 * supported values and default levels from the camera characteristics, then calls readData to
 * restore the stored level. Slider moves arrive through onValueChanged and are pushed to the
 * camera by skinQulChangedRequest, and saveData writes the level back under the same key readData
 * uses. onValueChanged and customizedBeautyEffect apply the request to the mode stored by attach,
 * so attach must come first; detach removes the pre-capture handler that attach registered.
 */
package com.huawei.camera2.function.beauty;

import app.common.util.helper.LogHelper;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

public class SkinSmoothBackOperator implements PortraitRangeValueScrollBar.OnValueChangedListener {
    private static final int BACK_SMOOTH_CLOSE_DEFAULT_VALUE = 0;
    private static final int BACK_SMOOTH_DEFAULT_VALUE = 5;
    private static final int OFF_STATUS_PARAMS_DEFAULT_VALUE = 0;
    private static final String TAG = "SkinSmoothBackOperator";
    private static final String VALUE_SKIN_QUL = "value_skinqul";
    /**
     * Raw characteristic read in onCameraOpened; stays null until a camera with skin smoothing
     * opens, and only the value 1 counts as off-status support.
     */
    private Byte beautyOffStatusSupport;
    /**
     * Characteristic read in onCameraOpened; readData treats only the value 0 as the beauty switch
     * being off, and null counts as on.
     */
    private Byte beautySettingSwitchStatus;
    private Mode mode;
    /**
     * Adds the smooth, thin-face and skin-colour values as strings only when the beauty state is
     * 1, and calls promise.done either way so the capture never waits on this handler.
     */
    private final Mode.CaptureFlow.PreCaptureHandler mPreCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            if (SkinSmoothBackOperator.this.beautyConfiguration.getBeautyState() == 1) {
                captureParameter.addParameter("smooth", String.valueOf(SkinSmoothBackOperator.this.beautyConfiguration.getSkinQulValue()));
                captureParameter.addParameter("thinface", String.valueOf(SkinSmoothBackOperator.this.beautyConfiguration.getThinFaceValue()));
                captureParameter.addParameter("skincolor", String.valueOf(SkinSmoothBackOperator.this.beautyConfiguration.getSkinColorValue()));
            }
            promise.done();
        }

        @Override
        public int getRank() {
            return 116;
        }
    };
    /**
     * Default level read from the characteristics in onCameraOpened, falling back to 0 when the
     * returned array is empty.
     */
    private int defaultParamValue = 0;
    /**
     * Level used when beauty is off on hardware that supports an off status; also 0 when its array
     * is empty.
     */
    private int defaultParamsForOffStatus = 0;
    /**
     * Writes the level to both the capture and preview flows, then triggers a preview capture so
     * the change shows at once; the int is cast to byte, so only levels from -128 to 127 pass
     * unchanged.
     */
    private Mode.Request skinQulChangedRequest = new Mode.Request() {
        @Override
        public void apply(@NonNull Mode mode) {
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_SKIN_SMOOTH, Byte.valueOf((byte) SkinSmoothBackOperator.this.beautyConfiguration.getSkinQulValue()));
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_SKIN_SMOOTH, Byte.valueOf((byte) SkinSmoothBackOperator.this.beautyConfiguration.getSkinQulValue()));
            mode.getPreviewFlow().capture(null);
            String tag = SkinSmoothBackOperator.TAG;
            StringBuilder sb = new StringBuilder();
            sb.append("skinqul AppliedTo:");
            sb.append(SkinSmoothBackOperator.this.beautyConfiguration.getSkinQulValue());
            Log.debug(tag, sb.toString());
        }
    };
    private BeautyConfiguration beautyConfiguration;

    public SkinSmoothBackOperator(BeautyConfiguration beautyConfiguration) {
        this.beautyConfiguration = beautyConfiguration;
    }

    /**
     * Picks the default level from two flags: with off-status support it returns defaultParamValue
     * when open and defaultParamsForOffStatus when closed; without it, 5 when open and 0 when
     * closed, e.g. support null and isSetOpen true gives 5.
     */
    private int getBackSmoothDefaultValue(boolean isSetOpen) {
        boolean isBeautyOffStatusSupport = false;
        Byte offStatusSupport = this.beautyOffStatusSupport;
        if (!(offStatusSupport == null || offStatusSupport.byteValue() != 1)) {
            isBeautyOffStatusSupport = true;
        }
        String tag = TAG;
        StringBuilder sb = new StringBuilder();
        sb.append("Get default param values, isSetOpen: ");
        sb.append(isSetOpen);
        sb.append(" isBeautyOffStatusSupport: ");
        sb.append(isBeautyOffStatusSupport);
        Log.debug(tag, sb.toString());
        return isBeautyOffStatusSupport ? isSetOpen ? this.defaultParamValue : this.defaultParamsForOffStatus : isSetOpen ? 5 : 0;
    }

    public void attach(@NonNull Mode mode) {
        this.mode = mode;
        mode.getCaptureFlow().addPreCaptureHandler(this.mPreCaptureHandler);
    }

    /**
     * Applies the chosen default, refreshes every slider's progress, then persists, so the stored
     * value matches what the camera received.
     */
    public void customizedBeautyEffect(boolean isSetOpen) {
        Log.debug(TAG, "Customized beauty effect.");
        setSkinSmoothValue(this.mode, getBackSmoothDefaultValue(isSetOpen));
        this.beautyConfiguration.updateAllProgress();
        saveData();
    }

    public void detach() {
        Mode mode = this.mode;
        if (mode != null) {
            mode.getCaptureFlow().removePreCaptureHandler(this.mPreCaptureHandler);
        }
    }

    public BeautyConfiguration getParams() {
        return this.beautyConfiguration;
    }

    /**
     * Compares as strings against the stored entry, passing defaultParamValue as the read's
     * fallback value.
     */
    public boolean isSkinSmoothValueDefault() {
        return String.valueOf(this.defaultParamValue).equals(PreferencesUtil.readString("persist_forever", VALUE_SKIN_QUL, 2, 55, String.valueOf(this.defaultParamValue)));
    }

    public void onCameraOpened(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // Everything below runs only when skin smoothing is supported; otherwise the fields keep
        // whatever they held before.
        if (PortraitHelper.isSupport(silentCameraCharacteristics, CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_SKIN_SMOOTH)) {
            this.beautyConfiguration.setSkinQulArr(PortraitHelper.getValues(silentCameraCharacteristics, CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_SKIN_SMOOTH_VALUES));
            this.beautyOffStatusSupport = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_DEFAULT_PARA_NEW);
            this.beautySettingSwitchStatus = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_DEFAULT_SWITCH);
            int[] beautyValues2 = PortraitHelper.getValues(silentCameraCharacteristics, CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_DEFAULT_PARA_FOR_OFF);
            if (beautyValues2.length < 1) {
                Log.warn(TAG, "Take the default params for off status");
                this.defaultParamsForOffStatus = 0;
            } else {
                this.defaultParamsForOffStatus = beautyValues2[0];
            }
            int[] beautyValues3 = PortraitHelper.getValues(silentCameraCharacteristics, CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_DEFAULT_PARA);
            if (beautyValues3.length < 1) {
                Log.warn(TAG, "back camera get beauty default value error\uff0c and take the init value");
                this.defaultParamValue = 0;
            } else {
                this.defaultParamValue = beautyValues3[0];
            }
            // Must follow the default reads above, because readData chooses its fallback from
            // these fields.
            readData();
            this.beautyConfiguration.showArray();
        }
    }

    @Override // com.huawei.camera2.function.beauty.PortraitRangeValueScrollBar.OnValueChangedListener
    public void onValueChanged(int index, int progress) {
        // The request is sent only when updateSkinQul reports a change, so repeated identical
        // progress values send nothing.
        if (this.beautyConfiguration.updateSkinQul(progress)) {
            String tag = TAG;
            StringBuilder builder = LogHelper.newStringBuilder("onValueChanged: progress = ");
            builder.append(this.beautyConfiguration.getSkinQulProgress());
            builder.append(", value = ");
            builder.append(this.beautyConfiguration.getSkinQulValue());
            Log.debug(tag, builder.toString());
            this.skinQulChangedRequest.apply(this.mode);
        }
    }

    /**
     * Builds the fallback in layers: start from defaultParamValue, switch to the off-status
     * default if off-status is supported and the switch is 0, and let a stored tip-dialog choice
     * override both; a stored level wins over all of them. Example: support 1, switch 0, dialog
     * "false" gives getBackSmoothDefaultValue(false), which is defaultParamsForOffStatus.
     */
    public void readData() {
        boolean isOffStatusSupported;
        int defaultValue = this.defaultParamValue;
        Byte offStatusSupport = this.beautyOffStatusSupport;
        if (offStatusSupport == null || offStatusSupport.byteValue() != 1) {
            isOffStatusSupported = false;
        } else {
            isOffStatusSupported = true;
        }
        if (isOffStatusSupported) {
            Byte switchStatus = this.beautySettingSwitchStatus;
            if (switchStatus == null || switchStatus.byteValue() != 0) {
                Log.debug(TAG, Log.Domain.RPT, "Beauty setting switch is on.");
            } else {
                defaultValue = this.defaultParamsForOffStatus;
                Log.debug(TAG, Log.Domain.RPT, "Beauty setting switch is off.");
            }
        } else {
            Log.debug(TAG, "Beauty status is not support.");
        }
        String readString = PreferencesUtil.readString("persist_forever", "beauty_tip_dialog_select_value", (String) null);
        if (readString != null) {
            // Any stored dialog answer other than "true" is taken as closed.
            defaultValue = getBackSmoothDefaultValue("true".equals(readString));
        }
        int parseInt = SecurityUtil.parseInt(PreferencesUtil.readString("persist_forever", VALUE_SKIN_QUL, 2, 55, String.valueOf(defaultValue)));
        LogHelper.logTwoValues("Read data real value: ", parseInt, " default value: ", defaultValue, TAG);
        this.beautyConfiguration.updateSkinQulProgress(parseInt);
        this.beautyConfiguration.showLog();
    }

    public void saveData() {
        // Uses the same store, key and extra arguments as readData so the two stay symmetric.
        PreferencesUtil.writeString("persist_forever", VALUE_SKIN_QUL, 2, 55, String.valueOf(this.beautyConfiguration.getSkinQulValue()));
        String tag = TAG;
        StringBuilder sb = new StringBuilder();
        sb.append("Save data, value: ");
        sb.append(this.beautyConfiguration.getSkinQulValue());
        Log.debug(tag, sb.toString());
        this.beautyConfiguration.showLog();
    }

    /**
     * Applies to the mode passed in, not necessarily the one saved by attach.
     */
    public void setSkinSmoothValue(Mode mode, int value) {
        LogHelper.logValue("Set skin smooth value, process: ", value, TAG);
        this.beautyConfiguration.changeSkinSmoothValue(value);
        this.skinQulChangedRequest.apply(mode);
    }
}
