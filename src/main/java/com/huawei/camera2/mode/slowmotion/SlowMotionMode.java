/*
 * Defines the slow motion video mode: it fills its mode attributes, declares its features, and
 * limits flash to off or torch. For recording it builds a VideoFlowPro wired to the mode's shared
 * services and wraps it in a HighSpeedVideoModeImpl with still capture turned off. Activation
 * listens to the slow motion resolution feature to keep the current frame rate, then shows a
 * bottom tip. It also drops any still-capture image reader and forces a new camera session.
 * Deactivation hides that tip again. The mode is offered only when configuration allows slow
 * motion, the device is not a tablet, and the camera lists at least one high-speed size with a
 * frame rate range.
 */
package com.huawei.camera2.mode.slowmotion;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Range;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.HighSpeedVideoModeImpl;
import com.huawei.camera2.api.internal.VideoFlowPro;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.modebase.AbstractVideoMode;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SizeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * SlowMotionMode class.
 * Records through {@link com.huawei.camera2.api.internal.HighSpeedVideoModeImpl}.
 */
public class SlowMotionMode extends AbstractVideoMode {

    private static final String TAG = SlowMotionMode.class.getSimpleName();

    /**
     * slow motion mode display frame rate
     */
    private int mCurrentFps;

    public SlowMotionMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController pluginManagerController) {
        // The base init runs first; the attribute fields below are then filled in for this mode.
        super.init(environment, pluginManagerController);

        attributes.modeName = "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;

        // The group name depends on the back camera's characteristics, not on the camera passed in
        // at open time.
        if (CameraUtil.isSuperSlowMotionSupported(CameraUtil.getBackCameraCharacteristics())) {
            attributes.modeGroupName = "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode";
        } else {
            attributes.modeGroupName = "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
        }

        attributes.modeTitle = pluginContext.getString(2131427717);
        attributes.modeDesc = pluginContext.getString(2131428021);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(2131427496);
        attributes.shutterButtonCapturingDescription = pluginContext.getString(2131427509);
        attributes.modeIcon = pluginContext.getDrawable(2130838418);

        attributes.frontRank = AppUtil.getInteger(2131755126);
        attributes.backRank = AppUtil.getInteger(2131755072);
        attributes.backToModeName = getBackToModeName();

        // These raw IDs repeat the ones used for the title and icon lookups above, so both places
        // must change together.
        attributes.modeTitleId = 2131427717;
        attributes.modeIconId = 2130838418;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        // Returns a new fixed-size list on each call, so callers cannot add to it.
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.ZOOM,
                FeatureId.COLOR_MODE,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.VIDEO_ENCODE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.MUTE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.SLOW_MOTION_FPS,
                FeatureId.SLOW_MOTION_RESOLUTION,
                FeatureId.SLOW_MOTION_SETTING_FPS,
                FeatureId.SLOW_MOTION_RESOLUTION_BOX,
                FeatureId.SLOW_MOTION_FPS_BOX,
                FeatureId.VIDEO_VDR
        );
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        // Only flash is restricted, to the values off and torch; every other declared feature gets
        // no limit from this map.
        Map<FeatureId, ConflictParamInterface> conflictsMap = new HashMap<>();
        /* Flash supports only off/torch */
        conflictsMap.put(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(
                new ValueSet().setValues(Arrays.asList("off",
                                                       "torch"))));
        return conflictsMap;

    }

    @Override
    protected void initVideoFlow() {
        // Each setter passes one of the mode's shared services to the flow before the flow is
        // handed to the high-speed implementation.
        VideoFlowPro videoFlow = new VideoFlowPro();
        videoFlow.setContext(context);
        videoFlow.setCameraService(cameraService);
        videoFlow.setStartPreviewInterface(this.startPreviewInterface);
        videoFlow.setBus(bus);
        videoFlow.setCameraDeviceService(platformService.getService(CameraDeviceService.class));
        videoFlow.setPlatformService(platformService);
        // Still capture is switched off through getSupportTakePicture, which returns false in this
        // mode.
        mode = new HighSpeedVideoModeImpl(videoFlow, getSupportTakePicture(), true);
    }

    @Override
    public void active() {
        super.active();

        // Null values are ignored, so the last known rate and tip stay in place. Otherwise the
        // value string is turned into a frame rate by SizeUtil, and the tip is redrawn from it.
        UiServiceInterface.OnFeatureValueChangedListener listener = (value, extraData) -> {
            if (null != value) {
                mCurrentFps = SizeUtil.convertSizeStringToFps(value);
                showBottomTextTip();
            }
        };
        uiService.getFeatureValue(FeatureId.SLOW_MOTION_RESOLUTION, listener);

        // drop the still capture reader and rebuild the session without it
        ImageReader captureImageReader = cameraService.getCaptureImageReader();
        // The still-capture reader is removed only when one exists. The session is rebuilt in
        // either case, and the capture size is then cleared for JPEG.
        if (null != captureImageReader) {
            cameraService.removeImageReaders(Collections.singletonList(captureImageReader));
        }
        cameraService.forceCreateSession();
        cameraService.setCaptureSize(null, ImageFormat.JPEG);
    }

    @Override
    public void deactive() {
        // Base deactivation runs first; the tip is then hidden.
        super.deactive();
        hideBottomTextTip();
    }

    @Override
    public Configuration getConfiguration() {
        // Adds this mode's attributes to the configuration the base class returns.
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics cameraCharacteristics) {
        super.onCameraOpened(cameraCharacteristics);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        // Checks run cheapest first and short-circuit. The null test also keeps a missing
        // characteristics object from reaching the stream map scan.
        return CustomConfigurationUtil.isSlowMotionSupported()
                && !AppUtil.isTabletProduct()
                && (cameraCharacteristics != null)
                && isHighSpeedVideoSupported(cameraCharacteristics);
    }

    private boolean isHighSpeedVideoSupported(SilentCameraCharacteristics cameraCharacteristics) {
        boolean highSpeedVideoAvailable = false;
        if (cameraCharacteristics != null) {
            StreamConfigurationMap configurationMap = cameraCharacteristics
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (null == configurationMap) {
                return highSpeedVideoAvailable;
            }
            // Returns true at the first high-speed size that has any frame rate range. It returns
            // false when the stream map is missing, when there are no high-speed sizes, or when no
            // size has a range.
            Size[] highSpeedVideoSizes = configurationMap.getHighSpeedVideoSizes();
            if (highSpeedVideoSizes.length != 0) {
                for (Size highSpeedVideoSize : highSpeedVideoSizes) {
                    Range<Integer>[] fpsRanges = configurationMap.getHighSpeedVideoFpsRangesFor(highSpeedVideoSize);
                    if (fpsRanges.length != 0) {
                        highSpeedVideoAvailable = true;
                        Log.i(TAG, "isHighSpeedVideoSupported " + highSpeedVideoAvailable);
                        return highSpeedVideoAvailable;
                    }
                }
            }
        }
        return highSpeedVideoAvailable;
    }

    @Override
    protected boolean getSupportTakePicture() {
        // Read by initVideoFlow when it builds the high-speed implementation, so this mode never
        // takes still pictures.
        return false;
    }

    @Override
    protected boolean hasBottomTextTip() {
        return true;
    }

    @Override
    protected void showBottomTextTip() {
        // mCurrentFps is read when the runnable runs, not when it is posted, so a later listener
        // update wins.
        ActivityUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                // Nothing is shown while the rate is 0 or below, or while there is no context.
                if (mCurrentFps > 0 && context != null) {
                    String currentFrameFps = LocalizeUtil.getLocalizeNumber(mCurrentFps);
                    String slowMotionFrameRate = LocalizeUtil
                            .getLocalizeNumber(mCurrentFps / 30);
                    String tipMsg = context.getResources().getString(2131428394);
                    String localeString = LocalizeUtil.getLocalizeString(tipMsg, slowMotionFrameRate, currentFrameFps);
                    // Adjusts the filled string for the locale's text direction before it is
                    // shown.
                    localeString = LocalizeUtil.getStringInLocalDirection(localeString);
                    tipService.showBottomTextTip(localeString);
                }
            }
        });
    }

    @Override
    protected void hideBottomTextTip() {
        // Hiding is posted to the UI thread in the same way as showing.
        ActivityUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                tipService.hideBottomTextTip();
            }
        });
    }
}
