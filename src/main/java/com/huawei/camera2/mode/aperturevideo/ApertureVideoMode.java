/*
 * Defines a video-only camera mode that is offered only when the camera characteristics report
 * aperture video support. init fills the mode attributes and fetches the FocusService, so it must
 * run before active or deactive use that service. active builds the intro view and hint tip once,
 * then attaches a preview capture callback that turns each frame's bokeh AF region into a
 * touch-focus region on the focus service. deactive puts the focus service back into its default
 * state. getConfiguration hands over the attributes and the hint tip, which stays null until
 * active has run once.
 */
package com.huawei.camera2.mode.aperturevideo;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.modebase.AbstractVideoMode;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import android.content.Context;

public class ApertureVideoMode extends AbstractVideoMode {

    /**
     * Built on the first active call from mIntroduceView and reused afterwards; null before then.
     */
    TipConfiguration hintTipConfiguration;
    /**
     * Created lazily on the first activation and kept for later activations.
     */
    private View mIntroduceView;
    /**
     * Set in init; read by the capture callback and by deactive.
     */
    private FocusService focusService;

    public ApertureVideoMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment env, PluginManagerController baseController) {
        super.init(env, baseController);
        attributes.modeName = ApertureVideoMode.class.getName();
        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;
        attributes.modeTitle = pluginContext.getString(2131427687);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(2131427514);
        attributes.modeIcon = pluginContext.getDrawable(2130838802);
        attributes.frontRank = AppUtil.getInteger(2131755134);
        attributes.backRank = AppUtil.getInteger(2131755080);
        if (CustomConfigurationUtil.isDMSupported()) {
            // proSwitchMode is set only when DM is supported; otherwise the value from the
            // superclass stays.
            attributes.proSwitchMode = "com.huawei.camera2.mode.provideo.ProVideoMode";
        }
        if (!CustomConfigurationUtil.isNormalApertureShowInMainPage()) {
            // The back-to mode is set only when the normal aperture mode isn't shown on the main
            // page.
            attributes.backToModeName = getBackToModeName();
        }
        // Grouping and the photo/video switch both point at the aperture photo mode, which pairs
        // the two modes.
        attributes.modeGroupName = "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode";
        attributes.switchPhotoVideoMode = "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode";
        attributes.showInModeMenu = false;
        attributes.showModeIndicator = true;
        focusService = platformService.getService(FocusService.class);
    }

    @Override
    protected boolean getSupportTakePicture() {
        // Reports that this mode doesn't support taking pictures.
        return false;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Builds a new fixed-size list on each call.
        return Arrays.asList(
                FeatureId.SETTING_ENTRY,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.VIDEO_RESOLUTION,
                FeatureId.VIDEO_ENCODE,
                FeatureId.ZOOM,
                FeatureId.COLOR_MODE,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.LOCATION,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.APERTURE_LEVEL,
                FeatureId.VIDEO_VDR
        );
    }

    @Override
    public void active() {
        super.active();
        // The guard keeps the view from being rebuilt when the mode is activated again.
        if (mIntroduceView == null) {
            String guideText = pluginContext.getString(2131427883);
            guideText = LocalizeUtil.getLocalizeString(guideText, 2);

            mIntroduceView = UIUtil.getCommonIntroduceView(pluginContext, new int[]{
                            2130837594,
                            2130837595
                    },

                    new String[]{guideText}, UIUtil.ModeIntroduceType.DOUBLE, bus);
        }

        // Must come after the intro view is built, because the tip wraps mIntroduceView.
        if (hintTipConfiguration == null) {
            hintTipConfiguration = initHintTipConfiguration();
        }

        // Each activation adds a new callback that has its own last region and init flag.
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback() {
            // The last region sent to the focus service, used to skip frames whose region hasn't
            // changed.
            private RectRegion lastRectangle;
            // Makes sure the focus-service setup below runs only on the first valid region this
            // callback sees.
            private boolean hasInitialized;

            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                           TotalCaptureResult result) {
                try {
                    int[] region = result.get(CaptureResultEx.HUAWEI_VIDEO_BOKEH_AF_REGION);
                    // The region must hold exactly four values, read as left, top, right and
                    // bottom. Otherwise the frame is skipped and the focus service is left
                    // untouched.
                    if (region == null || region.length != 4) {
                        return;
                    }

                    // The first valid region hides the CAF indicator, locks focus and turns on
                    // detection while locked; deactive reverses all three.
                    if (!hasInitialized) {
                        focusService.showCafIndicator(false);
                        focusService.setUnlockable(false);
                        focusService.enableDetectingWhenNotUnlockable(true);
                        hasInitialized = true;
                    }

                    // An all-zero region gets weight 0, any other region the full weight 1000
                    RectRegion currentRectangle;
                    if (region[0] == 0 && region[1] == 0 && region[2] == 0 && region[3] == 0) {
                        // Width is right minus left and height is bottom minus top. For example,
                        // [100, 200, 300, 500] becomes RectRegion(100, 200, 200, 300, 1000), and
                        // an all-zero region becomes (0, 0, 0, 0, 0).
                        currentRectangle = new RectRegion(region[0], region[1], region[2] - region[0],
                                region[3] - region[1], 0);
                    } else {
                        currentRectangle = new RectRegion(region[0], region[1], region[2] - region[0],
                                region[3] - region[1], 1000);
                    }

                    // lastRectangle starts out null, so the first valid region is always sent.
                    if (!Objects.equals(currentRectangle, lastRectangle)) {
                        focusService.setTafRegion(currentRectangle);
                        lastRectangle = currentRectangle;
                    }
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }
        });

    }

    @Override
    protected boolean disableUnlockInRecording() {
        return false;
    }

    @Override
    protected boolean hideCafIndicatorInRecording() {
        return false;
    }

    @Override
    public void deactive() {
        super.deactive();
        // Restores the focus service whether or not a region ever arrived.
        focusService.showCafIndicator(true);
        focusService.setUnlockable(true);
        focusService.enableDetectingWhenNotUnlockable(false);
    }

    @Override
    public Configuration getConfiguration() {
        // The hint tip added here is null if active hasn't run yet.
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        configuration.add(hintTipConfiguration);
        return configuration;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        // Null characteristics make the mode unavailable without asking CameraUtil.
        if (silentCameraCharacteristics == null) {
            return false;
        }
        return CameraUtil.isApertureVideoSupported(silentCameraCharacteristics);
    }

    private TipConfiguration initHintTipConfiguration() {
        return getBaseTipConfigurationBuilder().tipHint(mIntroduceView, false);
    }

}
