/*
 * Runs continuous (burst) photo capture as a mode plugin. init builds a BurstModeImpl with this
 * object as its burst count listener and fills in the mode attributes, and isAvailable records the
 * camera's maximum burst count. active picks the capture flow, attaches the sound and UI callbacks
 * to it, and creates the rotating ring drawable and the count indicator. During a burst, the
 * capture-process callback resets the count, and updateBurstNum advances it on the UI thread,
 * rotates the ring and shows the formatted count as a center tip. burstCount,
 * maxBurstCountSupported and isBursting are shared between these callbacks and that UI-thread
 * runnable.
 */
package com.huawei.camera2.mode.burst;

import outline.helper.string.log.LogHelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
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
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.ui.element.CircleDrawableElement;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The continuous snapshot mode
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BurstMode extends AbstractPhotoMode implements BurstFlowImpl.BurstCountListener {
    private static final String TAG = BurstMode.class.getSimpleName();
    /**
     * Duration in milliseconds set on the count text animation when active loads it.
     */
    private static final int COUNT_ANIMATION_DURATION = 50;
    /**
     * capture only stops the burst sound once more than this many frames have been counted, so
     * from the fourth frame on.
     */
    private static final int MIN_BURST_COUNT = 3;

    private CircleDrawableElement centerButtonElement;
    private ImageView centerButtonView;
    private BurstCountIndicatorLayout countIndicatorLayout;
    private Animation mTextAnim;
    /**
     * Marked volatile because updateBurstNum's runnable changes it on the UI thread while the
     * other methods read and reset it from their calling threads.
     */
    private volatile int burstCount;
    /**
     * Largest burst size reported by the camera characteristics in isAvailable; it is the ring's
     * full turn and the upper clamp applied by readBurstNum.
     */
    private int maxBurstCountSupported;
    private DecimalFormat decimalFormat;
    /**
     * Set when a capture process starts and cleared in deactive; the count tip is only shown while
     * it is true.
     */
    private boolean isBursting = false;
    private UiServiceInterface uiService;
    /**
     * Created on the first updateBurstNum that gets past the early returns, then reposted for
     * every later update.
     */
    private Runnable burstCountRunnable;
    private TipsPlatformService tipService;
    /**
     * Defaults to the photo mode name; getSupportedFeatures overwrites it with the persisted mode,
     * and active uses it as the mode name flag when Util.isAlgoArch1() is true.
     */
    private String lastModeName = "com.huawei.camera2.mode.photo.PhotoMode";

    /**
     * Added to the chosen capture flow in active, so every capture start in that flow reaches
     * refreshBurstElement.
     */
    private final HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                 long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            refreshBurstElement();
        }
    };

    /**
     * Added to the chosen capture flow in active; it starts and stops the burst sound, and it
     * hides the curve area's "flow" container for the length of a capture process.
     */
    private final Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            super.onCaptureProcessStarted(userEventType);
            SoundUtil.playBrustSound(pluginContext, true);
            Log.info(TAG, Log.Domain.WKF, "onCaptureProcessStarted, play Burst Sound");
            showBurstElement();
            isBursting = true;
            // The count restarts at 0 for each burst, and the runnable increments before it
            // displays, so the first shown value is 1.
            burstCount = 0;
            if (uiService != null) {
                uiService.hideContainer(Location.CURVE_AREA, "flow");
            }
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            super.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
            // Completion and failure both stop the sound and restore the container that was hidden
            // at start.
            SoundUtil.playBrustSound(pluginContext, false);
            if (uiService != null) {
                uiService.showContainer(Location.CURVE_AREA, "flow");
            }
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            super.onCaptureProcessFailed(captureFailure);
            SoundUtil.playBrustSound(pluginContext, false);
            if (uiService != null) {
                uiService.showContainer(Location.CURVE_AREA, "flow");
            }
        }
    };

    public BurstMode(Context context) {
        super(context);
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        return this.getBaseTipConfigurationBuilder().tipShowType("tip_show_always").tipToast();
    }

    /**
     * Called on every active, so a fresh ring drawable, image view, count format and indicator
     * layout replace any earlier ones. The objects are built on the calling thread, and the view
     * changes are posted to the UI thread.
     */
    private void initBurstElement() {
        centerButtonElement = new CircleDrawableElement(pluginContext);
        centerButtonView = new ImageView(pluginContext);
        burstCount = 0;
        ActivityUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                centerButtonView.setImageDrawable(centerButtonElement);
            }
        });
        // updateBurstNum formats each count with this resource-defined pattern before showing it
        // as the center tip.
        decimalFormat = new DecimalFormat(pluginContext.getString(R.string.burst_prompt_count));
        countIndicatorLayout = new BurstCountIndicatorLayout(pluginContext);
        ActivityUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                // The ring stays hidden until a capture process starts and showBurstElement
                // reveals it.
                centerButtonView.setVisibility(View.GONE);
            }
        });
    }

    private void refreshBurstElement() {
    }

    /**
     * Does nothing until initBurstElement has created the view.
     */
    private void showBurstElement() {
        if (centerButtonView != null) {
            ActivityUtil.runOnUiThread(context, new Runnable() {
                @Override
                public void run() {
                    // When the lite configuration check is true, the ring stays hidden even during
                    // a burst.
                    if (!CustomConfigurationUtil.isEmuiLite()) {
                        centerButtonView.setVisibility(View.VISIBLE);
                    } else {
                        centerButtonView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void active() {
        // Order matters: mode.active picks either the burst flow or the empty fallback. The
        // callbacks can only be added after that call, or they would attach to the flow that
        // activation replaces.
        bus.register(this);
        cameraService.onModeActive(attributes.getName());
        mode.active();
        mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        mode.getCaptureFlow().addCaptureCallback(captureCallback);
        // Loading the animation is what lets updateBurstNum proceed, because that method returns
        // early while mTextAnim is null.
        mTextAnim = AnimationUtils.loadAnimation(pluginContext, R.anim.burst_text_anim);
        mTextAnim.setDuration(COUNT_ANIMATION_DURATION);
        initBurstElement();
        setFeatureModeTag();
        // With Util.isAlgoArch1() the flag takes the mode persisted as last used (read in
        // getSupportedFeatures); otherwise it takes the name from this mode's configuration.
        setModeNameFlag(mode, Util.isAlgoArch1() ? lastModeName : getConfiguration().getModeConfiguration().getName());
        closeFaceDetectIfNeed();
        setMfnrState(false);
        Log.debug(TAG, "BurstMode active.");
    }

    @Override
    public void deactive() {
        // Stops any burst sound still playing and clears isBursting. A count runnable that runs
        // afterwards still rotates the ring but no longer shows the center tip.
        mode.deactive();
        SoundUtil.playBrustSound(pluginContext, false);
        bus.unregister(this);
        isBursting = false;
        cameraService.onModeDeActive(attributes.getName());
        if (uiService != null) {
            uiService.hideCenterTip();
        }
        Log.debug(TAG, "BurstMode deactive.");
    }

    @Override
    public boolean capture(@NonNull CaptureParameter captureParameter) {
        // If a burst has already counted more than MIN_BURST_COUNT frames, the burst sound is
        // stopped before the capture is issued; with a count of 3 or less the sound keeps playing.
        if (isBursting && burstCount > MIN_BURST_COUNT) {
            Log.info(TAG, "Stop play burst Sound");
            SoundUtil.playBrustSound(pluginContext, false);
        }

        // A result of -1 from the flow maps to false, and any other value maps to true.
        return mode.getCaptureFlow().capture(captureParameter) != -1;
    }

    @Override
    @NonNull
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // The persisted mode is only read with an Activity context; otherwise the full list is
        // returned and lastModeName keeps its value.
        if (context instanceof Activity) {
            // a persisted underwater mode gets a reduced feature list
            String lastNextModeName = "com.huawei.camera2.mode.underwater.UnderWaterMode";
            int currentCameraTypeFlag = ActivityUtil.getCameraEntryType(context);
            // This updates lastModeName as a side effect, using the mode stored for the current
            // camera entry type and falling back to the photo mode name.
            lastModeName = PreferencesUtil.readPersistMode(currentCameraTypeFlag,
                    "com.huawei.camera2.mode.photo.PhotoMode");
            if (lastNextModeName.equals(lastModeName)) {
                // This list leaves out HORIZONTAL_LEVEL, ASSISTANT_LINE and MOVE_CAPTURE_BUTTON;
                // the rest matches the default list below.
                return Arrays.asList(FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.VOLUME_KEY,
                        FeatureId.ABNORMAL_SDCARD, FeatureId.AUTO_WATERMARK, FeatureId.PREFER_STORAGE,
                        FeatureId.LOCATION, FeatureId.MUTE, FeatureId.ZOOM, FeatureId.RAPID_CAPTURE,
                        FeatureId.IMAGE_ADJUST);
            }
        }
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.VOLUME_KEY, FeatureId.ABNORMAL_SDCARD,
                FeatureId.AUTO_WATERMARK, FeatureId.PREFER_STORAGE, FeatureId.LOCATION,
                FeatureId.MUTE, FeatureId.ZOOM, FeatureId.RAPID_CAPTURE,
                FeatureId.IMAGE_ADJUST, FeatureId.HORIZONTAL_LEVEL, FeatureId.ASSISTANT_LINE,
                FeatureId.MOVE_CAPTURE_BUTTON);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface environment) {
        // The map starts empty and only out-fold products add an auto-watermark conflict, so all
        // other devices get an empty map.
        HashMap<FeatureId, ConflictParamInterface> map = new HashMap<>(30);
        if (ProductTypeUtil.isOutFoldProduct()) {
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK, map,
                    ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT, false);
        }
        return map;
    }


    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public List<UiElement> getUiElements() {
        // countIndicatorLayout is created in initBurstElement, so before the first active() this
        // wraps a null view.
        return Arrays.asList(new UiElement[]{new UiElementImpl(0,
                com.huawei.camera2.api.uicontroller.Location.INDICATOR_BAR, countIndicatorLayout, null, null)});
    }

    @Override
    public Configuration getConfiguration() {
        // Adds this mode's attributes, which init fills in, to the base configuration on every
        // call.
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public void init(@NonNull CameraEnvironment environment, @NonNull PluginManagerController pluginManagerController) {
        super.init(environment, pluginManagerController);
        this.uiService = environment.get(UiServiceInterface.class);
        // The tip configuration is built before the mode so that the same instance reaches
        // BurstModeImpl.
        this.tipConfiguration = initTipConfiguration();

        PlatformService platformService = this.platformService;
        if (platformService != null) {
            this.tipService = platformService.getService(TipsPlatformService.class);
        }

        // This object is passed as the burst flow's BurstCountListener.
        mode = new BurstModeImpl(pluginContext, this.cameraService, this.tipConfiguration, environment, this);
        attributes.setModeName("com.huawei.camera2.mode.burst.BurstMode");
        attributes.setModeTitle(pluginContext.getString(R.string.pref_camera_long_press_burst_entries_on_192));
        attributes.setModeType(ModeType.MULTI_CAPTURE);
        attributes.setSupportedEntryType(48);
        attributes.setSupportedCamera(2);
        // The mode is hidden from both the mode indicator and the mode menu.
        attributes.setIsShowModeIndicator(false);
        attributes.setIsShowInModeMenu(false);
        attributes.setShutterButtonPreviewDescription(pluginContext.getString(R.string.click_to_capture));
        attributes.setBackToModeName(null);
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        // With Util.isAlgoArch1(), any selected filter other than "filter_null" makes the mode
        // unavailable; a null value counts as no filter.
        if (Util.isAlgoArch1()) {
            String filterEffect = uiService.getFeatureValue(FeatureId.FILTER_EFFECT_TOGGLE, null);
            if (filterEffect != null && !"filter_null".equals(filterEffect)) {
                return false;
            }
        }

        // The local burstCount shadows the field. A missing characteristic or a value of 0 or less
        // rejects the mode, and a positive value is kept as maxBurstCountSupported.
        Integer burstCount = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_BURST_COUNT_SUPPORTED);
        if (burstCount == null) {
            return false;
        }

        maxBurstCountSupported = burstCount;

        if (maxBurstCountSupported <= 0) {
            Log.error(TAG, "maxBurstCountSupported is smaller than zero. Burst mode is not active");
            return false;
        }
        return true;
    }

    @Override
    public void updateBurstNum() {
        // Updates are dropped until active has loaded the animation.
        if (mTextAnim == null) {
            return;
        }
        // This check uses the count before the runnable's increment. With a maximum of 30, a count
        // of 30 still posts once and reaches 31, which the runnable does not display.
        if (burstCount > maxBurstCountSupported) {
            return;
        }
        LogHelper.logWithCount(LogHelper.newBuilder("updateBurstNum burstCount = "), burstCount, TAG);
        if (burstCountRunnable == null) {
            burstCountRunnable = new Runnable() {
                @Override
                public void run() {
                    // The increment happens here on the UI thread rather than in updateBurstNum,
                    // so the count equals the number of runnables that have executed since the
                    // last reset.
                    burstCount++;
                    if (mTextAnim != null) {
                        mTextAnim.cancel();
                    }
                    if (burstCount <= maxBurstCountSupported) {
                        // The integer product is formed before the float division: with a maximum
                        // of 30, a count of 10 gives 3600 / 30 = 120 degrees, and a count of 30
                        // gives a full 360.
                        centerButtonElement.setRotateDegree((float) (burstCount * 360) / maxBurstCountSupported);
                        if (uiService != null && isBursting) {
                            // The tip is only shown after a capture process has started and before
                            // deactive runs.
                            uiService.showCenterTip(decimalFormat.format(burstCount), TipType.BURST_COUNT);
                        }
                    }
                    LogHelper.logWithCount(LogHelper.newBuilder("RunOnUiThread burstCount: "), burstCount, TAG);
                }
            };
        }
        // Without an Activity context nothing is posted, and the count does not advance.
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread(context, burstCountRunnable);
        }
    }

    @Override
    public int getBurstCount() {
        return burstCount;
    }

    @Override
    public void readBurstNum() {
        if (uiService != null) {
            // This clamps the stored count itself, not only the reported value: a count of 31 with
            // a maximum of 30 becomes 30.
            if (burstCount > maxBurstCountSupported) {
                burstCount = maxBurstCountSupported;
            }
            uiService.readBurstNum(burstCount);
        }
    }

    @Override
    public void stopAnimation() {
        if (mTextAnim != null) {
            mTextAnim.cancel();
        }
    }
}
