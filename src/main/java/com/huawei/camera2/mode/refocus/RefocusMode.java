/*
 * Defines the refocus photo mode: when it is available from camera characteristics, its attributes
 * for the mode list, its fixed feature list and how it handles the back key during capture. init
 * must run before active, because init creates the RefocusModeImpl whose preview and capture flows
 * the pre-capture handler uses, and it fills the attributes that getConfiguration adds. active
 * attaches the pre-capture handler to the capture flow and deactive detaches it, so the handler
 * runs only while the mode is active.
 */
package com.huawei.camera2.mode.refocus;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.RefocusFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.Arrays;
import java.util.List;

public class RefocusMode extends AbstractPhotoMode {
    /**
     * Runs before a capture on the mode's capture flow. It writes the same autofocus mode value
     * into both the preview and capture requests, triggers a preview capture with a null callback
     * and resolves the promise at once, so the capture goes on without waiting.
     */
    private final Mode.CaptureFlow.PreCaptureHandler mPreCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            RefocusMode.this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AF_MODE, 1);
            RefocusMode.this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AF_MODE, 1);
            RefocusMode.this.mode.getPreviewFlow().capture(null);
            promise.done();
        }

        public int getRank() {
            return 105;
        }
    };

    /**
     * Package-private; the activator builds it with a null context.
     */
    RefocusMode(Context context) {
        super(context);
    }

    public void active() {
        super.active();
        this.mode.getCaptureFlow().addPreCaptureHandler(this.mPreCaptureHandler);
    }

    public void deactive() {
        super.deactive();
        this.mode.getCaptureFlow().removePreCaptureHandler(this.mPreCaptureHandler);
    }

    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Appends the mode attributes set up in init to the configuration returned by the base
        // class.
        configuration.add(this.attributes);
        return configuration;
    }

    @NonNull
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface environmentInterface) {
        // The list is fixed; the environment argument is not consulted.
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT, FeatureId.SETTING_ENTRY, FeatureId.OIS, FeatureId.VOLUME_KEY, FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE, FeatureId.LOCATION, FeatureId.MUTE, FeatureId.PHOTO_RESOLUTION, FeatureId.TOUCH_CAPTURE, FeatureId.ZOOM, FeatureId.RAPID_CAPTURE, FeatureId.SMILE_CAPTURE, FeatureId.ASSISTANT_LINE, FeatureId.HORIZONTAL_LEVEL, FeatureId.VOICE_CAPTURE_MODE, FeatureId.WATER_DROP_TIMER_CAPTURE, FeatureId.MOVE_CAPTURE_BUTTON);
    }

    public void init(@NonNull CameraEnvironment cameraEnvironment, @NonNull PluginManagerController modeManagerController) {
        super.init(cameraEnvironment, modeManagerController);
        // The mode implementation is built from the context, camera service and preview interface
        // held by the base class, and it replaces the base mode object.
        this.mode = new RefocusModeImpl(this.context, this.cameraService, this.startPreviewInterface, cameraEnvironment);
        this.attributes.setModeName("com.huawei.camera2.mode.refocus.RefocusMode");
        this.attributes.setModeType(ModeType.SINGLE_CAPTURE);
        this.attributes.setSupportedEntryType(48);
        this.attributes.setModeTitle(this.pluginContext.getString(R.string.GridList_Shotmode_list_Refoucs));
        this.attributes.setModeDesc(this.pluginContext.getString(R.string.mode_desc_refocus_photo));
        this.attributes.setModeIcon(this.pluginContext.getDrawable(R.drawable.ic_camera_modes_all_focus));
        this.attributes.setShutterButtonPreviewDescription(this.pluginContext.getString(R.string.click_to_capture));
        // Ranks come from integer resources, separately for front and back cameras.
        this.attributes.setFrontRank(AppUtil.getInteger(R.integer.front_refocus_mode_rank));
        this.attributes.setBackRank(AppUtil.getInteger(R.integer.back_refocus_mode_rank));
        this.attributes.setBackToModeName(getBackToModeName());
        this.attributes.setModeIconId(R.drawable.ic_camera_modes_all_focus);
    }

    /**
     * The checks run in order. A big-aperture flag of 1 excludes the mode, and so does support for
     * both portrait aperture levels and portrait mode; otherwise the all-focus flag must be
     * present and equal to 1. Example: big aperture absent, portrait unsupported and all-focus 1
     * gives true, while all-focus null gives false.
     */
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        Byte apertureSupport = characteristics.get(CameraCharacteristicsEx.HUAWEI_BIG_APERTURE_SUPPORTED);
        if (apertureSupport != null && apertureSupport.intValue() == 1) {
            return false;
        }
        if (CameraUtil.isCameraPortraitApertureLevelSupported(characteristics) && CameraUtil.isCameraPortraitModeSupported(characteristics)) {
            return false;
        }
        Byte allFocusSupported = characteristics.get(CameraCharacteristicsEx.HUAWEI_ALLFOCUS_MODE_SUPPORTED);
        if (allFocusSupported == null || allFocusSupported.intValue() != 1) {
            return false;
        }
        return true;
    }

    /**
     * Returns true to consume the back key while either the refocus capture flow reports that it
     * is capturing or the base isCapturing flag is set. Only when neither holds is the base
     * behaviour used, and a capture flow of another type counts as not capturing.
     */
    public boolean onBackPressed() {
        boolean isCapturing = false;
        Mode.CaptureFlow mModeFlow = this.mode.getCaptureFlow();
        if (mModeFlow instanceof RefocusFlowImpl) {
            isCapturing = ((RefocusFlowImpl) mModeFlow).isCapturing();
        }
        if (isCapturing || this.isCapturing) {
            isCapturing = true;
        } else {
            isCapturing = false;
        }
        if (!isCapturing) {
            return super.onBackPressed();
        }
        return isCapturing;
    }
}
