/*
 * Defines a single-capture photo mode that the plugin framework lists and activates. The capture
 * work is done by a LivePhotoModeImpl that owns the preview and capture flows. init creates that
 * implementation and fills the mode attributes, probing both cameras through isAvailable to report
 * where the mode is supported. When a supporting camera opens, its characteristics go to the
 * implementation. On activation the live-photo request key is set to 1 on both flows and a preview
 * request is sent. The introduce view is built on the first activation that finds it null, then
 * used as the tip hint.
 */
package com.huawei.camera2.mode.livephoto;

import android.view.View;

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
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class LivePhotoMode extends AbstractPhotoMode {
    private static final String TAG = LivePhotoMode.class.getSimpleName();
    private View mIntroduceView;

    public LivePhotoMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment env, PluginManagerController controller) {
        super.init(env, controller);
        // Passing this mode lets the implementation read the current orientation later through
        // getOrientation when a capture starts.
        mode = new LivePhotoModeImpl(this.context, this.platformService, this.cameraService, this,
                this.startPreviewInterface);
        isNeedPlaySound = false;
        attributes.modeName = "com.huawei.camera2.mode.livephoto.LivePhotoMode";
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        // The 0–3 value comes from checking the back and front camera characteristics with the
        // same isAvailable test used when a camera opens.
        attributes.supportedCamera = getLivePhotoSupportedCamera();
        attributes.modeTitle = this.context.getString(2131427704);
        attributes.modeDesc = this.pluginContext.getString(2131427904);
        attributes.shutterButtonDrawable =
                DrawableManager.createAnimateDrawable(this.context, DrawableModeType.MODE_LIVEPHOTO);
        attributes.shutterButtonPreviewDescription =
                this.pluginContext.getString(2131427515);
        attributes.modeIcon = this.pluginContext.getDrawable(2130838402);
        attributes.frontRank = AppUtil.getInteger(2131755114);
        attributes.backRank = AppUtil.getInteger(2131755060);
        attributes.backToModeName = getBackToModeName();
    }

    /**
     * Returns 3 when both cameras support live photo, 2 for back only, 1 for front only, else 0.
     */
    private int getLivePhotoSupportedCamera() {
        // Both sides go through isAvailable, so changing that check also changes what the
        // attributes report here.
        boolean isBackSupport = isAvailable(CameraUtil.getBackCameraCharacteristics());
        boolean isFrontSupport = isAvailable(CameraUtil.getFrontCameraCharacteristics());
        Log.d(TAG, "getLivePhotoSupportedCamera. back:" + isBackSupport + "; front:" + isFrontSupport);
        int livePhotoSupportedCamera = 0;
        if (isBackSupport && isFrontSupport) {
            livePhotoSupportedCamera = 3;
        } else if (isBackSupport) {
            livePhotoSupportedCamera = 2;
        } else if (isFrontSupport) {
            livePhotoSupportedCamera = 1;
        }
        return livePhotoSupportedCamera;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        return CameraUtil.isLivePhotoSupported(characteristics);
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        // The list has fixed size. SENSOR_HDR appears only when the environment reports the front
        // camera; otherwise its slot holds null instead of being dropped, so the list length is
        // the same either way.
        return Arrays.asList(FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.FRONT_LCD,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.ZOOM,
                FeatureId.COLOR_MODE,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.AUTO_WATERMARK,
                FeatureId.MUTE,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                env.isFrontCamera() ? FeatureId.SENSOR_HDR : null,
                FeatureId.MIRROR,
                FeatureId.ASSISTANT_LINE,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.SMILE_CAPTURE,
                FeatureId.ISO,
                FeatureId.WHITE_BALANCE,
                FeatureId.IMAGE_ADJUST,
                FeatureId.TARGET_TRACKING,
                FeatureId.BUTTON_BEST_MOMENT_ENTRY);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        // A new map is built on each call. RAW and MUTE are disabled for every camera. MIRROR is
        // added only when cameraCharacteristics is not a front camera, so a front camera keeps
        // mirroring available.
        Map<FeatureId, ConflictParamInterface> conflict = new HashMap<>();
        conflict.put(FeatureId.RAW,
                new ConflictParam().disable(2131428297));
        conflict.put(FeatureId.MUTE,
                new ConflictParam().disable(2131427974));
        if (!CameraUtil.isFrontCamera(this.cameraCharacteristics)) {
            conflict.put(FeatureId.MIRROR,
                    new ConflictParam().disable(2131427967));
        }
        return conflict;
    }

    /**
     * Read by LivePhotoModeImpl when capture processing starts, both to derive the JPEG rotation
     * and to pass the raw orientation to the live-photo processor.
     */
    public int getOrientation() {
        return this.orientation;
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        // Only a camera that passes isAvailable reaches the implementation. There,
        // setCharacteristics replaces the processor and clears the preview size so the next size
        // parameter rebuilds the surface.
        if (isAvailable(characteristics)) {
            ((LivePhotoModeImpl) this.mode).setCharacteristics(characteristics);
        }
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(this.attributes);
        configuration.add(this.tipConfiguration);
        return configuration;
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // mIntroduceView is null until active first builds it. active then calls this method
        // again, so the stored tip configuration carries the view.
        return getBaseTipConfigurationBuilder().tipHint(this.mIntroduceView, true);
    }

    @Override
    public void active() {
        super.active();
        // Only the first activation with a null view builds it; later activations reuse the same
        // view and tip configuration.
        if (this.mIntroduceView == null) {
            String[] strings;
            String firstSection = this.context.getString(2131427905);
            String secondSection = this.context.getString(2131427906);
            int[] imgResId = new int[]{2131099655};
            strings = new String[]{firstSection, secondSection};
            this.mIntroduceView = UIUtil.getCommonIntroduceView(this.context, imgResId, strings,
                    UIUtil.ModeIntroduceType.SINGLE, this.bus);
            this.tipConfiguration = initTipConfiguration();
        }
        AppUtil.stopVoiceRecording();
        // The key is written to both flows so preview and still requests carry the same value. On
        // the live-photo preview flow only CONTROL_SIZE triggers reInit, so this key just updates
        // the request.
        this.mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_LIVE_PHOTO_MODE, (byte) 1);
        this.mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_LIVE_PHOTO_MODE, (byte) 1);
        // Sends a preview request with no callback, after the key has been set on both flows.
        this.mode.getPreviewFlow().capture(null);
    }
}
