/*
 * Turns front-camera beauty settings into camera request parameters and keeps them across
 * sessions. onCameraOpened loads the supported value arrays and three default values from the
 * camera characteristics. preAttach then reads the stored values, falling back to those defaults
 * for missing keys. attach turns on beauty mode and multi-setting mode and pushes each supported
 * value. Slider changes arriving through onValueChanged push only changed values to the current
 * mode, and detach clears the mode and writes the values back to preferences. Each request sets
 * the same byte parameter on both the capture and preview flows, then issues a preview capture.
 */
package com.huawei.camera2.function.beauty;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

public class BeautyPortraitFrontOperator implements PortraitRangeValueScrollBar.OnValueChangedListener {
    private static final String TAG = BeautyPortraitFrontOperator.class.getSimpleName();
    private BeautyConfiguration mBeautyConfiguration;
    /**
     * The value is narrowed to a byte, so only values from -128 to 127 pass through unchanged; the
     * thin-face and skin-color requests below follow the same pattern.
     */
    private Mode.Request skinqulChangedRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            // A null mode means nothing is attached, because detach clears it, so the request does
            // nothing.
            if (null != mode) {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_SKIN_SMOOTH, (byte) mBeautyConfiguration.getSkinQulValue());
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_SKIN_SMOOTH, (byte) mBeautyConfiguration.getSkinQulValue());
                mode.getPreviewFlow().capture(null);
                Log.d(TAG, "skinqul AppliedTo:" + mBeautyConfiguration.getSkinQulValue());
            }
        }
    };
    private Mode.Request thinfaceChangedRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            if (null != mode) {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_FACE_SLENDER, (byte) mBeautyConfiguration.getThinFaceValue());
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_FACE_SLENDER, (byte) mBeautyConfiguration.getThinFaceValue());
                mode.getPreviewFlow().capture(null);
                Log.d(TAG, "thinface AppliedTo:" + mBeautyConfiguration.getThinFaceValue());
            }
        }
    };
    private Mode.Request skincolorChangedRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            if (null != mode) {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_SKIN_TONE, (byte) mBeautyConfiguration.getSkinColorValue());
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_GETTING_SKIN_TONE, (byte) mBeautyConfiguration.getSkinColorValue());
                mode.getPreviewFlow().capture(null);
                Log.d(TAG, "skincolor AppliedTo:" + mBeautyConfiguration.getSkinColorValue());
            }
        }
    };
    /**
     * Filled in onCameraOpened and read in readData; preAttach skips readData while it is still
     * null.
     */
    private int[] mDefaultParamValues;
    /**
     * Set by attach and cleared by detach; requests triggered by onValueChanged do nothing while
     * it is null.
     */
    private Mode mode;

    public BeautyPortraitFrontOperator(BeautyConfiguration pConfiguration) {
        mBeautyConfiguration = pConfiguration;
    }

    /**
     * The skin smoothing and thin-face arrays are loaded only when the matching capability is
     * reported, while the skin color array is always loaded.
     */
    public void onCameraOpened(SilentCameraCharacteristics pSilentCameraCharacteristics) {
        if (PortraitHelper.isSupport(pSilentCameraCharacteristics, CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_SKIN_SMOOTH)) {
            mBeautyConfiguration.setSkinQulArr(PortraitHelper.getValues(pSilentCameraCharacteristics, CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_SKIN_SMOOTH_VALUES));
        }

        if (PortraitHelper.isSupport(pSilentCameraCharacteristics, CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_FRONT_FACE_SLENDER)) {
            mBeautyConfiguration.setThinFaceArr(PortraitHelper.getValues(pSilentCameraCharacteristics, CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_FACE_SLENDER_VALUES), false);
        }

        mBeautyConfiguration.setSkinColorArr(PortraitHelper.getValues(pSilentCameraCharacteristics, CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_FRONT_SKIN_TONE));
        mDefaultParamValues = PortraitHelper.getValues(pSilentCameraCharacteristics, CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_DEFAULT_PARA);
        // readData reads three fixed indexes, so a missing or short array is replaced by zeros.
        // For example, a two-element array becomes {0, 0, 0}, and both reported values are
        // discarded.
        if (mDefaultParamValues == null || mDefaultParamValues.length < 3) {
            mDefaultParamValues = new int[]{0, 0, 0};
            Log.e(TAG, "get beaty default value error");
        }
        mBeautyConfiguration.showArray();
    }

    /**
     * Before any onCameraOpened the defaults are unknown, so no stored values are loaded and the
     * configuration keeps what it already holds.
     */
    public void preAttach() {
        if (mDefaultParamValues != null) {
            readData();
        }
    }

    /**
     * Beauty mode and multi-setting mode are switched on before any single value is sent, and only
     * the types the configuration reports as supported are pushed.
     */
    public void attach(Mode pCameraMode) {
        this.mode = pCameraMode;
        beautyOnRequest.apply(pCameraMode);
        beautySettingOnRequest.apply(pCameraMode);
        // beauty types: 0 skinqul, 1 thinface, 2 skincolor
        if (mBeautyConfiguration.isSupport(0)) {
            skinqulChangedRequest.apply(pCameraMode);
        }

        if (mBeautyConfiguration.isSupport(1)) {
            thinfaceChangedRequest.apply(pCameraMode);
        }

        if (mBeautyConfiguration.isSupport(2)) {
            skincolorChangedRequest.apply(pCameraMode);
        }
    }

    /**
     * The mode is dropped before saving so that later slider callbacks no longer reach a detached
     * mode; all three values are written on every detach.
     */
    public void detach() {
        this.mode = null;
        saveData();
    }

    /**
     * A stored value wins over its default, which is used only when the key is absent.
     * updateAllProgress runs after all three setters, so it sees the full set of values.
     */
    private void readData() {
        // default parameter order: skinqul, skincolor, thinface
        mBeautyConfiguration.setSkinQulValue(readData("value_skinqul", String.valueOf(mDefaultParamValues[0])));
        mBeautyConfiguration.setSkinColorValue(readData("value_skincolor", String.valueOf(mDefaultParamValues[1])));
        mBeautyConfiguration.setThinFaceValue(readData("value_thinface", String.valueOf(mDefaultParamValues[2])));
        mBeautyConfiguration.updateAllProgress();
        mBeautyConfiguration.showLog();
    }

    private int readData(String key, String value) {
        // Uses the same store name and numeric arguments as saveData, so reads find what was
        // written. The stored text goes through Integer.parseInt, so anything that is not a
        // decimal int throws NumberFormatException.
        return Integer.parseInt(PreferencesUtil.readString("persist_forever", key, 1, 63, value));
    }

    /**
     * Writes under the same three keys that readData reads.
     */
    private void saveData() {
        saveData("value_skinqul", mBeautyConfiguration.getSkinQulValue());
        saveData("value_thinface", mBeautyConfiguration.getThinFaceValue());
        saveData("value_skincolor", mBeautyConfiguration.getSkinColorValue());
        mBeautyConfiguration.showLog();
    }

    private void saveData(String key, int value) {
        PreferencesUtil.writeString("persist_forever", key, 1, 63, String.valueOf(value));
    }

    /**
     * pType uses the numbering from attach. Smoothing and thin face depend on the configuration's
     * update methods to report whether anything changed, while skin color is compared directly
     * with the current value. In each known case the resulting value is reported, even when it did
     * not change.
     */
    @Override
    public void onValueChanged(int pType, int pProgress) {
        switch (pType) {
            case 0:
                if (mBeautyConfiguration.updateSkinQul(pProgress)==true) {
                    skinqulChangedRequest.apply(mode);
                }
                ReporterWrap.atSettingsChanged("smooth", String.valueOf(mBeautyConfiguration.getSkinQulValue()), ConstantValue.CAMERA_FRONT_ID);
                break;
            case 1:
                if (mBeautyConfiguration.updateThinFace(pProgress)==true) {
                    thinfaceChangedRequest.apply(mode);
                }
                ReporterWrap.atSettingsChanged("thinface", String.valueOf(mBeautyConfiguration.getThinFaceValue()), ConstantValue.CAMERA_FRONT_ID);
                break;
            case 2:
                // Example: with a current skin color of 3, a progress of 3 sends no request but
                // still reports 3.
                if (pProgress != mBeautyConfiguration.getSkinColorValue()) {
                    mBeautyConfiguration.setSkinColorValue(pProgress);
                    skincolorChangedRequest.apply(mode);
                }
                // A negative skin color is reported as null rather than as a number.
                ReporterWrap.atSettingsChanged("skincolor",
                        mBeautyConfiguration.getSkinColorValue() >= 0 ? String.valueOf(mBeautyConfiguration.getSkinColorValue()) : null,
                        ConstantValue.CAMERA_FRONT_ID);
                break;
            // Unknown types change nothing and report nothing.
            default:
                break;
        }
    }
	/**
	 * Static because it reads no instance state; it is shared by every operator and first called
	 * from attach.
	 */
	private static Mode.Request beautyOnRequest = new Mode.Request() {
		@Override
		public void apply(Mode mode) {
			if (null != mode) {
				mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, (byte) 1);
				mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, (byte) 1);
				mode.getPreviewFlow().capture(null);
				Log.d(TAG, "beautyOnRequest Applied");
			}
		}
	};
	/**
	 * Sent on every attach, right after beauty mode is switched on and before any single beauty
	 * value.
	 */
	private static Mode.Request beautySettingOnRequest = new Mode.Request() {
		@Override
		public void apply(Mode mode) {
			if (null != mode) {
				mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_MULTI_SETTING_MODE, (byte) 1);
				mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_BEAUTY_MULTI_SETTING_MODE, (byte) 1);
				mode.getPreviewFlow().capture(null);
				Log.d(TAG, "beautySettingOnRequest  Applied");
			}
		}
	};
}
