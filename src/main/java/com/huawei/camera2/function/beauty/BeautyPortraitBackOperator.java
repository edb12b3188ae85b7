/*
 * Applies the back-camera skin-smoothing beauty setting to a Mode's capture and preview flows and
 * keeps the value in preferences. onCameraOpened loads the camera's value array and default
 * parameters into the shared BeautyConfiguration and reads the stored value. attach remembers the
 * mode, rereads the stored value and sends three requests. onValueChanged updates and resends the
 * value, and detach drops the mode and saves the value.
 */
package com.huawei.camera2.function.beauty;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

/**
 * handle the beauty service for back camera.
 */

public class BeautyPortraitBackOperator implements PortraitRangeValueScrollBar.OnValueChangedListener {

    /**
     * Null until a camera reports skin-smooth support; its first element is the preference
     * default, and attach reads preferences only once it is set.
     */
    private int[] mDefaultParamValues;
    /**
     * While null, skinqulChangedRequest does nothing, so slider changes still update the
     * configuration but reach no flow.
     */
    private Mode mode;
    private BeautyConfiguration mBeautyConfiguration;

    private static final String TAG = "BeautyPortraitBackOperator";

    /**
     * Static, touching only the mode passed to apply, so one instance serves every operator.
     */
    private static Mode.Request beautySettingOnRequest = new Mode.Request() {

        @Override
        public void apply(Mode mode) {
            if (mode != null) {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_MULTI_SETTING_MODE, (byte) 1);
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_MULTI_SETTING_MODE, (byte) 1);
                mode.getPreviewFlow().capture(null);
                Log.d(TAG, "beautySettingOnRequest Applied");
            }
        }
    };

    private static Mode.Request beautyOnRequest = new Mode.Request() {

        @Override
        public void apply(Mode mode) {
            if (mode != null) {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, (byte) 1);
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, (byte) 1);
                mode.getPreviewFlow().capture(null);
                Log.d(TAG, "beautyOnRequest Applied");
            }
        }

    };

    public BeautyPortraitBackOperator(BeautyConfiguration pConfiguration) {
        mBeautyConfiguration = pConfiguration;
    }

    public void onCameraOpened(SilentCameraCharacteristics sCameraCharacteristics) {
        // Without skin-smooth support nothing is loaded here and readData is skipped.
        if (PortraitHelper.isSupport(sCameraCharacteristics
                , CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_SKIN_SMOOTH)) { // 后置美肤值特性键
            mBeautyConfiguration.setSkinQulArr(PortraitHelper.getValues(sCameraCharacteristics, CameraCharacteristicsEx
                    .HUAWEI_BEAUTY_SETTING_SKIN_SMOOTH_VALUES));
            mDefaultParamValues = PortraitHelper.getValues(sCameraCharacteristics
                    , CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_DEFAULT_PARA);

            // A missing or empty default array falls back to {0}, so readData always has an
            // element 0.
            if (mDefaultParamValues == null || mDefaultParamValues.length < 1) {
                mDefaultParamValues = new int[] {0};
                Log.e(TAG, "back camera get beaty default value error");

            }

            // get the storage data
            readData();
            mBeautyConfiguration.showArray();
        }
    }

    /**
     * readData runs before the requests, once defaults are loaded, so skinqulChangedRequest sends
     * the stored value, not a stale one.
     */
    public void attach(Mode mode) {
        this.mode = mode;
        // Skipped until defaults exist, because readData indexes mDefaultParamValues[0].
        if (mDefaultParamValues != null) {
            readData();
        }
        // Beauty mode and multi-setting mode are switched on before the skin-smooth value is sent;
        // each request ends with a preview capture.
        beautyOnRequest.apply(mode);
        beautySettingOnRequest.apply(mode);
        skinqulChangedRequest.apply(mode);
    }

    public void detach() {
        mode = null;
        // The value written is the current skin value from the shared configuration.
        saveData();
    }

    private void readData() {
        int realVal;
        String val;
        // read the skinqul value
        val = PreferencesUtil.readString("persist_forever", "value_skinqul", 2
                , 63, String.valueOf(mDefaultParamValues[0]));
        realVal = Integer.parseInt(val);
        mBeautyConfiguration.updateSkinQulProgress(realVal);

        mBeautyConfiguration.showLog();
    }

    private void saveData() {
        // save the skinqul value
        PreferencesUtil.writeString("persist_forever", "value_skinqul", 2
                , 63, String.valueOf(mBeautyConfiguration.getSkinQulValue()));

        mBeautyConfiguration.showLog();
    }

    @Override
    public void onValueChanged(int what, int value) {
        // A request is sent only when updateSkinQul returns true.
        if (mBeautyConfiguration.updateSkinQul(value)) {
            Log.d(TAG, "onValueChanged: progress = " + mBeautyConfiguration.getSkinQulProgress() + ", value = "
                    + mBeautyConfiguration.getSkinQulValue());
            skinqulChangedRequest.apply(mode);
        }
    }

    /**
     * An instance field because it reads this operator's configuration; the (byte) cast keeps only
     * the low 8 bits, so 200 would be sent as -56.
     */
    private Mode.Request skinqulChangedRequest = new Mode.Request() {

        @Override
        public void apply(Mode mode) {
            if (mode != null) {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_SKIN_SMOOTH,
                        (byte) mBeautyConfiguration.getSkinQulValue());
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_SKIN_SMOOTH,
                        (byte) mBeautyConfiguration.getSkinQulValue());
                mode.getPreviewFlow().capture(null);
                Log.d(TAG, "skinqul AppliedTo:" + mBeautyConfiguration.getSkinQulValue());
            }
        }
    };
}
