/*
 * Burst photo mode: init wraps a BurstModeFlow around the camera service and hands it this object
 * as the count listener, active hooks the capture callbacks and builds the counter UI, and
 * deactive undoes the hooks. While a burst runs, the process callback mutes the sound clips,
 * resets the count and hides the curve-area container; completion or failure unmutes and shows it
 * again. Each updateBurstNum posts one UI-thread step that raises the count, turns the icon ring
 * and shows the count as a center tip, with maxBurstCount from isAvailable capping the counting.
 */
package mode.burst;

import com.huawei.camera.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.ui.element.CircleDrawableElement;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import app.ui.VendorKeys;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(21)
@SuppressFBWarnings({"UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR"})
public final class BurstPhotoMode extends AbstractPhotoMode implements BurstFlowImpl.BurstCountListener {
    // Loaded in active with a duration of 50; updateBurstNum does nothing while it is null, and
    // each counting step cancels it.
    private Animation animation;
    // Ring drawn in iconView; its rotation grows with the count and makes a full turn at
    // maxBurstCount.
    CircleDrawableElement iconRing;
    ImageView iconView;

    private DecimalFormat burstCountFormat;

    private BurstIndicatorLayout indicatorLayout;
    // Highest count the camera reports, set in isAvailable; counting is capped by it and the ring
    // angle is scaled to it.
    private int maxBurstCount;

    private TipsPlatformService tipsService;

    private UiServiceInterface uiService;
    // Reset to 0 in active and whenever a capture process starts; raised only by the UI-thread
    // runnable.
    private volatile int burstCount;
    // Created on first use and reused for every later update.
    private Runnable burstCountRunnable;

    // True from the start of a capture process until deactive; the center tip and the unmute in
    // capture depend on it.
    private boolean isBurstStarted;

    // Mode name used for the mode flag on the algorithm arch 1 path
    private String persistModeName;

    // Registered in active; it only forwards the capture start to the base callback.
    private final HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public final void onCaptureStarted(@NonNull CameraCaptureSession cameraCaptureSession, @NonNull CaptureRequest captureRequest, long timestamp, long frameNumber) {
            super.onCaptureStarted(cameraCaptureSession, captureRequest, timestamp, frameNumber);
        }
    };

    private final Mode.CaptureFlow.CaptureProcessCallback processCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            super.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
            // Unmute on both completion and failure so the clips are not left muted once the burst
            // ends.
            SoundClips.setMuteAsync(BurstPhotoMode.this.pluginContext, false);
            if (BurstPhotoMode.this.uiService != null) {
                BurstPhotoMode.this.uiService.showContainer(Location.CURVE_AREA, "flow");
            }
        }

        @Override
        public final void onCaptureProcessFailed(CaptureFailure captureFailure) {
            super.onCaptureProcessFailed(captureFailure);
            SoundClips.setMuteAsync(BurstPhotoMode.this.pluginContext, false);
            if (BurstPhotoMode.this.uiService != null) {
                BurstPhotoMode.this.uiService.showContainer(Location.CURVE_AREA, "flow");
            }
        }

        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            super.onCaptureProcessStarted(userEventType);
            // Starting a burst mutes the clips, sets the icon visibility from configuration, marks
            // the burst as started and restarts the count at zero before hiding the curve area.
            SoundClips.setMuteAsync(BurstPhotoMode.this.pluginContext, true);
            Log.info("b", Log.Domain.WKF, "onCaptureProcessStarted, play Burst Sound");
            BurstPhotoMode.refreshIconVisibility(BurstPhotoMode.this);
            BurstPhotoMode.this.isBurstStarted = true;
            BurstPhotoMode.this.burstCount = 0;
            if (BurstPhotoMode.this.uiService != null) {
                BurstPhotoMode.this.uiService.hideContainer(Location.CURVE_AREA, "flow");
            }
        }
    };

    public BurstPhotoMode() {
        // Nothing goes to the base constructor; mode and attributes are filled in during init.
        super(null);
        this.isBurstStarted = false;
        // Stays the photo mode name until getSupportedFeatures reads the persisted mode.
        this.persistModeName = "com.huawei.camera2.mode.photo.PhotoMode";
    }

    // Used from the process callback; it does nothing before active has created iconView.
    static void refreshIconVisibility(BurstPhotoMode burstPhotoMode) {
        if (burstPhotoMode.iconView != null) {
            ActivityUtil.runOnUiThread(burstPhotoMode.context, new IconVisibilityTask(burstPhotoMode));
        }
    }

    @Override
    public final void active() {
        // Bus, service and flow are activated first, so the process and capture callbacks attach
        // to whichever capture flow the flow's active chose.
        this.bus.register(this);
        this.cameraService.onModeActive(this.attributes.getName());
        this.mode.active();
        this.mode.getCaptureFlow().addCaptureProcessCallback(this.processCallback);
        this.mode.getCaptureFlow().addCaptureCallback(this.captureCallback);
        this.animation = AnimationUtils.loadAnimation(this.pluginContext, R.anim.rotate_ring);
        this.animation.setDuration(50);
        // The ring and view are rebuilt on every activation, and the count starts again from zero.
        this.iconRing = new CircleDrawableElement(this.pluginContext);
        this.iconView = new ImageView(this.pluginContext);
        this.burstCount = 0;
        // ShowIconTask sets the ring as the view's image, and HideIconTask then hides the view
        // until a burst starts.
        ActivityUtil.runOnUiThread(this.context, new ShowIconTask(this));
        this.burstCountFormat = new DecimalFormat(this.pluginContext.getString(R.string.decimal_format));
        this.indicatorLayout = new BurstIndicatorLayout(this.pluginContext);
        ActivityUtil.runOnUiThread(this.context, new HideIconTask(this));
        setFeatureModeTag();
        // When isAlgoArch1 holds, the flag uses the persisted entry mode name; otherwise it uses
        // the name from this mode's configuration.
        setModeNameFlag(this.mode, Util.isAlgoArch1() ? this.persistModeName : getConfiguration().getModeConfiguration().getName());
        closeFaceDetectIfNeed();
        setMfnrState(false);
        Log.debug("b", "BurstMode active.");
    }

    @Override
    public final boolean capture(@NonNull CaptureParameter captureParameter) {
        // Once more than three frames are counted the clips are unmuted; with a count of 4, the
        // next capture call unmutes.
        if (this.isBurstStarted && this.burstCount > 3) {
            Log.info("b", "Stop play burst Sound");
            SoundClips.setMuteAsync(this.pluginContext, false);
        }
        // A return of -1 from the flow is the only failure value; any other return counts as
        // success.
        return this.mode.getCaptureFlow().capture(captureParameter) != -1;
    }

    @Override
    public final void deactive() {
        this.mode.deactive();
        // Unmuting here covers a deactive that comes in mid-burst, before the process callback can
        // unmute.
        SoundClips.setMuteAsync(this.pluginContext, false);
        this.bus.unregister(this);
        this.isBurstStarted = false;
        this.cameraService.onModeDeActive(this.attributes.getName());
        if (this.uiService != null) {
            // Clears the count tip left behind by the burst.
            this.uiService.hideCenterTip();
        }
        Log.debug("b", "BurstMode deactive.");
    }

    @Override
    public final int getBurstCount() {
        return this.burstCount;
    }

    @Override
    public final Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Adds this mode's attributes to the base configuration each time it is read.
        configuration.add(this.attributes);
        return configuration;
    }

    @Override
    public final Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Only out-fold products get an entry, a watermark conflict with the default watermark
        // values; every other product gets an empty map.
        HashMap<FeatureId, ConflictParamInterface> hashMap = new HashMap<>(30);
        if (ProductTypeUtil.isOutFoldProduct()) {
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK, hashMap, ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT, false);
        }
        return hashMap;
    }

    @Override
    public final Mode getMode() {
        return this.mode;
    }

    @Override
    @NonNull
    public final List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // The condition also stores the persisted mode for the camera entry in persistModeName,
        // which active later uses for the mode flag; with a non-Activity context, that read is
        // skipped.
        if ((this.context instanceof Activity) && "com.huawei.camera2.mode.underwater.UnderWaterMode".equals(this.persistModeName = PreferencesUtil.readPersistMode(ActivityUtil.getCameraEntryType(this.context), "com.huawei.camera2.mode.photo.PhotoMode"))) {
            // Under a persisted underwater mode, the list leaves out horizontal level, assistant
            // line and moving the capture button.
            return Arrays.asList(FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.VOLUME_KEY, FeatureId.ABNORMAL_SDCARD, FeatureId.AUTO_WATERMARK, FeatureId.PREFER_STORAGE, FeatureId.LOCATION, FeatureId.MUTE, FeatureId.ZOOM, FeatureId.RAPID_CAPTURE, FeatureId.IMAGE_ADJUST);
        }
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.VOLUME_KEY, FeatureId.ABNORMAL_SDCARD, FeatureId.AUTO_WATERMARK, FeatureId.PREFER_STORAGE, FeatureId.LOCATION, FeatureId.MUTE, FeatureId.ZOOM, FeatureId.RAPID_CAPTURE, FeatureId.IMAGE_ADJUST, FeatureId.HORIZONTAL_LEVEL, FeatureId.ASSISTANT_LINE, FeatureId.MOVE_CAPTURE_BUTTON);
    }

    @Override
    public final List<UiElement> getUiElements() {
        // The indicator layout is created in active, so before the first activation this element
        // holds null.
        return Arrays.asList(new UiElement[]{new UiElementImpl(0, com.huawei.camera2.api.uicontroller.Location.INDICATOR_BAR, this.indicatorLayout, null, null)});
    }

    @Override
    public final void init(@NonNull CameraEnvironment cameraEnvironment, @NonNull PluginManagerController pluginManagerController) {
        super.init(cameraEnvironment, pluginManagerController);
        // Later methods check uiService for null before most uses.
        this.uiService = cameraEnvironment.get(UiServiceInterface.class);
        this.tipConfiguration = initTipConfiguration();
        if (this.platformService != null) {
            this.tipsService = this.platformService.getService(TipsPlatformService.class);
        }
        // The flow receives this mode as its BurstCountListener, so it can call the count methods
        // below.
        this.mode = new BurstModeFlow(this.pluginContext, this.cameraService, cameraEnvironment, this);
        this.attributes.setModeName("com.huawei.camera2.mode.burst.BurstMode");
        this.attributes.setModeTitle(this.pluginContext.getString(R.string.mode_name_burst));
        this.attributes.setModeType(ModeType.MULTI_CAPTURE);
        this.attributes.setSupportedEntryType(48);
        this.attributes.setSupportedCamera(2);
        this.attributes.setIsShowModeIndicator(false);
        this.attributes.setIsShowInModeMenu(false);
        this.attributes.setShutterButtonPreviewDescription(this.pluginContext.getString(R.string.accessibility_shutter_capture));
        this.attributes.setBackToModeName(null);
    }

    @Override
    protected final TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder().tipShowType("tip_show_always").tipToast();
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // When isAlgoArch1 holds, any active filter other than filter_null makes burst
        // unavailable.
        if (Util.isAlgoArch1()) {
            String featureValue = this.uiService.getFeatureValue(FeatureId.FILTER_EFFECT_TOGGLE, null);
            if (!(featureValue == null || "filter_null".equals(featureValue))) {
                return false;
            }
        }
        // A missing capability makes burst unavailable; a present value is stored as maxBurstCount
        // even when it is zero or negative.
        Integer num = silentCameraCharacteristics.get(VendorKeys.CameraCapabilityKeys.burstCountSupported);
        if (num == null) {
            return false;
        }
        this.maxBurstCount = num.intValue();
        if (this.maxBurstCount > 0) {
            return true;
        }
        Log.error("b", "maxBurstCountSupported is smaller than zero. Burst mode is not active");
        return false;
    }

    @Override
    public final void readBurstNum() {
        if (this.uiService != null) {
            int i = this.burstCount;
            int maxCount = this.maxBurstCount;
            // Clamps the count before reporting; with a maximum of 100 and a count of 101, both
            // the stored and the read value become 100.
            if (i > maxCount) {
                this.burstCount = maxCount;
            }
            this.uiService.readBurstNum(this.burstCount);
        }
    }

    @Override
    public final void stopAnimation() {
        // Does nothing before active has loaded the animation.
        if (this.animation != null) {
            this.animation.cancel();
        }
    }

    @Override
    public final void updateBurstNum() {
        // Stops posting once the count has passed maxBurstCount; before active the animation is
        // null and nothing happens.
        if (this.animation != null && this.burstCount <= this.maxBurstCount) {
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder("updateBurstNum burstCount = "), this.burstCount, "b");
            if (this.burstCountRunnable == null) {
                this.burstCountRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        BurstPhotoMode burstPhotoMode = BurstPhotoMode.this;
                        // The count rises on the UI thread when the post runs, not at the moment
                        // updateBurstNum is called.
                        burstPhotoMode.burstCount = burstPhotoMode.burstCount + 1;
                        if (burstPhotoMode.animation != null) {
                            burstPhotoMode.animation.cancel();
                        }
                        if (burstPhotoMode.burstCount <= burstPhotoMode.maxBurstCount) {
                            // The angle is the count times 360 over the maximum; with a maximum of
                            // 100 and a count of 25, the ring turns 90 degrees.
                            burstPhotoMode.iconRing.setRotateDegree((float) (burstPhotoMode.burstCount * 360) / burstPhotoMode.maxBurstCount);
                            // The tip is shown only after the capture process has started.
                            if (burstPhotoMode.uiService != null && burstPhotoMode.isBurstStarted) {
                                burstPhotoMode.uiService.showCenterTip(burstPhotoMode.burstCountFormat.format(burstPhotoMode.burstCount), TipType.BURST_COUNT);
                            }
                        }
                        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("RunOnUiThread burstCount: "), burstPhotoMode.burstCount, "b");
                    }
                };
            }
            // Posting needs an Activity context; otherwise the update is dropped and the count
            // stays as it is.
            if (this.context instanceof Activity) {
                ActivityUtil.runOnUiThread(this.context, this.burstCountRunnable);
            }
        }
    }
}
