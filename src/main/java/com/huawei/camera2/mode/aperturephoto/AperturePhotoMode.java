/*
 * Provides a single-capture aperture photo mode: init fills in its menu attributes, isAvailable
 * decides support from the camera characteristics, and active and deactive drive an
 * ApertureZoomOperator that shares the mode's bus. A capture callback plays the shutter sound and
 * animation once per group of capture results and passes every capture start to the zoom
 * operator's recordDXO. isAvailable also sets how many results make up a group, so it should run
 * before captures are counted. active adds the callback to the capture flow itself only when zoom
 * persistence is on and hasCaptureCallBack() has not been called.
 */
package com.huawei.camera2.mode.aperturephoto;

import com.huawei.camera.R;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class AperturePhotoMode extends AbstractPhotoMode {
    private static final String TAG = "AperturePhotoMode";
    /**
     * Built once in active and reused on later activations; the tip configuration points at it.
     */
    private View mIntroduceView;
    private ApertureZoomOperator mZoomOperator;
    /**
     * Completed plus failed results seen since the current group started; it goes back to 0 when
     * it reaches mCaptureNum.
     */
    private int mCaptureCount = 0;
    /**
     * Results expected per capture group: 1 by default, raised to 2 by isAvailable and never
     * lowered again in this class.
     */
    private int mCaptureNum = 1;
    /**
     * Keeps the sound and animation to one play per group; it is cleared when the group's last
     * result arrives.
     */
    private boolean isPlaySound = false;
    /**
     * Set by hasCaptureCallBack(); the sound logic and the result counting run only while it is
     * true.
     */
    private boolean hasCaptureCallBack = false;

    public AperturePhotoMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        // SmartAperturePhotoMode calls this and then overwrites several of the attributes set
        // below.
        super.init(cameraEnvironment, pluginManagerController);
        attributes.modeName = AperturePhotoMode.class.getName();
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;
        attributes.modeTitle = pluginContext.getString(R.string.mode_aperturephoto);
        if (ProductTypeUtil.isDocomoProduct()) {
            attributes.modeTitle = pluginContext.getString(R.string.s_mode_aperture_photo);
        }
        attributes.shutterButtonPreviewDescription = pluginContext.getString(R.string.accessibility_aperture_photo_shutter);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.ic_menu_mode_aperture_back);
        attributes.frontRank = AppUtil.getInteger(R.integer.mode_menu_rank_aperturephoto_front);
        attributes.backRank = AppUtil.getInteger(R.integer.mode_menu_rank_aperturephoto_back);
        // backToModeName is set only when the normal aperture mode is not shown on the main page;
        // otherwise it keeps whatever value it already had.
        if (!CustomConfigurationUtil.isNormalApertureShowInMainPage()){
            attributes.backToModeName = getBackToModeName();
        }
        attributes.modeDesc = pluginContext.getString(R.string.aperturephoto_mode_desc);
        attributes.modeGroupName = AperturePhotoMode.class.getName();
        // Points to the video mode started by the video activator that the plugin activator also
        // runs.
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode";
        attributes.showModeIndicator = true;
        attributes.showInModeMenu = true;
        // Created with the mode's bus so the operator can subscribe to zoom ratio events between
        // active and deactive.
        mZoomOperator = new ApertureZoomOperator(bus);
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        return Arrays.asList(
                FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.ZOOM,
                FeatureId.COLOR_MODE,
                FeatureId.AUTO_WATERMARK,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.ASSISTANT_LINE,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.SMILE_CAPTURE,
                FeatureId.MIRROR,
                FeatureId.PREFER_STORAGE,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.VOICE_CAPTURE_SWITCH,
                FeatureId.APERTURE_LEVEL,
                FeatureId.IMAGE_ADJUST);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        Map<FeatureId, ConflictParamInterface> conflictParamMap = new HashMap<FeatureId, ConflictParamInterface>();
        // RAW is disabled for every camera, while MIRROR is disabled only when the camera is not
        // the front one, so it stays usable on the front camera.
        conflictParamMap.put(FeatureId.RAW, new ConflictParam().disable(R.string.btn_setting_zoom_evoke));
        if (!env.isFrontCamera()) {
            conflictParamMap.put(FeatureId.MIRROR, new ConflictParam().disable(R.string.gesture_shutter_disable));
        }
        return conflictParamMap;
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        configuration.add(tipConfiguration);
        return configuration;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        // Both the photo mode and this mode must be supported by the algorithm platform. For
        // example, if both checks pass, mCaptureNum becomes 2 and a group needs two completed or
        // failed results before the sound can play again.
        if (HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform("com.huawei.camera2.mode.photo.PhotoMode", true) &&
                HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform(AperturePhotoMode.class.getName(), true)) {
            mCaptureNum = 2;
        }
        // The returned availability depends only on CameraUtil; the check above only changes the
        // group size.
        return CameraUtil.isAperturePhotoSupported(cameraCharacteristics);
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // Uses mIntroduceView, so it has to run after active has built that view; active calls it
        // in that order.
        return getBaseTipConfigurationBuilder().tipHint(mIntroduceView, true);
    }

    @Override
    protected CameraCaptureSession.CaptureCallback getCaptureCallback() {
        return mCaptureCallback;
    }

    @Override
    public void hasCaptureCallBack() {
        this.hasCaptureCallBack = true;
    }

    @Override
    public void active() {
        super.active();
        if (mIntroduceView == null) {
            String des = LocalizeUtil.getLocalizeString(pluginContext.getString(R.string.aperture_introduce_text), 2);
            mIntroduceView = UIUtil.getCommonIntroduceView(pluginContext, new int[] { R.drawable.img_aperture_eg1,
                    R.drawable.img_aperture_eg2 }, new String[] { des }, UIUtil.ModeIntroduceType.DOUBLE, bus);
        }
        // Built lazily after the introduce view exists, because initTipConfiguration reads that
        // view.
        if (tipConfiguration == null) {
            tipConfiguration = initTipConfiguration();
        }
        mZoomOperator.active();
        // When persistence is off, this path never adds the callback, so recordDXO is not fed from
        // here.
        if (!hasCaptureCallBack && mZoomOperator.isPersistDefaultZoom()) {
            mode.getCaptureFlow().addCaptureCallback(getCaptureCallback());
        }
    }

    @Override
    public void deactive() {
        super.deactive();
        mZoomOperator.deactive();
    }

    private HwCaptureCallback mCaptureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            // Only the first capture start in a group plays the sound and animation. Later starts
            // are skipped until the group's last result resets isPlaySound.
            if (!isPlaySound && hasCaptureCallBack) {
                playCaptureSoundAndAnimation();
                isPlaySound = true;
            }
            // Runs on every capture start, whatever the flags, so the zoom operator sees each
            // capture.
            mZoomOperator.recordDXO();
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            Log.d(TAG, "onCaptureFailed ...");
            // A failure counts toward the group just as a completion does, so a failed frame does
            // not leave the group open and block the next sound.
            if (hasCaptureCallBack) {
                mCaptureCount++;
                if (mCaptureCount == mCaptureNum) {
                    mCaptureCount = 0;
                    isPlaySound = false;
                }
            }
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            Log.d(TAG, "onCaptureCompleted ...");
            if (hasCaptureCallBack) {
                mCaptureCount++;
                // With mCaptureNum 2, the first result brings the count to 1, and the second
                // brings it to 2, which resets the count to 0 and clears isPlaySound so the next
                // capture start plays again.
                if (mCaptureCount == mCaptureNum) {
                    mCaptureCount = 0;
                    isPlaySound = false;
                }
            }
        }
    };
}
