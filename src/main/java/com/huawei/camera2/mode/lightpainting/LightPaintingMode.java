/*
 * Runs a light painting capture mode on top of the slow shutter base mode. It registers its
 * attributes, features and conflicts. On the first activation it builds the shutter overlay, the
 * focus lock indicator and the five flash options. A tap-to-lock focus is kept both in fields and
 * in preferences. That lets refreshFocusLockedIndicator restore the lock on the first preview
 * frame and when a capture starts or fails. During an exposure a flash button appears whose
 * behaviour depends on the current flash option. The flash button stays disabled for off, fires on
 * tap for manual, and fires when the countdown ends for timed options.
 */
package com.huawei.camera2.mode.lightpainting;

import com.huawei.camera.R;
import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.SlowShutterMode;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.ui.element.drawable.mode.SlowShutterModeDrawable;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2.utils.processor.PositionRelativeToPreviewUpdater;
import com.huawei.camera2ex.CaptureRequestEx;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class LightPaintingMode extends SlowShutterMode {
    /**
     * Set to true by onCameraPause and reset in active. While it is true, deactive keeps the focus
     * lock instead of clearing it.
     */
    private boolean isFromPause;
    private TimerImageView manualFlashButton;
    protected FrameLayout mFrameLayoutShutter;

    private static final String TAG = "OSGI_NCAM_" + LightPaintingMode.class.getSimpleName();
    /**
     * Flipped by each accepted tap on the lock indicator. It is forced back to false when the user
     * starts a new focus.
     */
    private boolean isFocusLocked = false;
    protected FocusLockIndicator focusLockIndicator;
    /**
     * The last user focus point, used to place both indicators and persisted when locking. It
     * becomes null on a focus start without a point and in clearFocusLock.
     */
    private Point currentPoint;
    private TipsPlatformService tipService;
    private List<LightPaintingFlashMode> supportedFlashModes;
    /**
     * Records whether the latest focus start came from the user. onFocused offers the unlock state
     * only in that case.
     */
    private boolean isFoucsFromUser;
    private FocusService focusService;
    /**
     * Registered in active and removed in deactive. A user-started focus cancels any existing
     * lock: it makes focus unlockable, clears the persisted distance and point, and hides the lock
     * indicator.
     */
    private FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public void onStart(Point point, boolean isFromUser) {
            LightPaintingMode.this.isFoucsFromUser = isFromUser;
            if (null != LightPaintingMode.this.focusLockIndicator && isFromUser) {
                LightPaintingMode.this.isFocusLocked = false;
                // With no point, the mode forgets the in-memory point and returns before the focus
                // service or preferences are touched.
                if (null == point) {
                    LightPaintingMode.this.currentPoint = null;
                    return;
                }
                LightPaintingMode.this.focusService.setUnlockable(true);
                LightPaintingMode.this.clearFocusDistance();
                LightPaintingMode.this.clearFocusPoint();
                LightPaintingMode.this.currentPoint = point;
                LightPaintingMode.this.focusLockIndicator.hideImmediately();
            }
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode focusMode) {
        }

        @Override
        public boolean onFocused(boolean succeeded, boolean isFromLockFocus) {
            // Focus results from a lock and focus runs not started by the user are ignored. Every
            // path returns false.
            if (!LightPaintingMode.this.isFoucsFromUser || isFromLockFocus) {
                return false;
            }
            // After a user focus finishes, the indicator shows its unlocked state at that point,
            // so the next tap on it can lock.
            LightPaintingMode.this.focusLockIndicator.showUnlock(LightPaintingMode.this.currentPoint);
            return false;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onUnLocked() {
            LightPaintingMode.this.focusLockIndicator.hideImmediately();
        }

        @Override
        public void onEnterMeteringSeparate(boolean isEnter) {
        }

        @Override
        public void onManualFocusDistanceChanged(float focusDistance) {
        }
    };
    /**
     * Resource ids handed to the timer button through initDrIds before a timed countdown starts.
     */
    private int[] lightPaintFlashButtonDrIds = new int[]{2130838312,
            2130838321,
            2130838322,
            2130838323,
            2130838324,
            2130838326,
            2130838327,
            2130838328,
            2130838329,
            2130838313,
            2130838315,
            2130838316,
            2130838317,
            2130838318,
            2130838319};
    /**
     * Set by onEnterBlackScreen and reset in active. Like isFromPause, it stops deactive from
     * clearing the focus lock.
     */
    private boolean enterBlackScreen = false;
    /**
     * Started in active and stopped in deactive.
     */
    private PositionRelativeToPreviewUpdater positionRelativeToPreviewUpdater = new PositionRelativeToPreviewUpdater();

    /**
     * Creates the light painting mode.
     *
     * @param bundleContext
     *            OSGi bundle context of the plugin
     */
    public LightPaintingMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController manager) {
        super.init(environment, manager);
        Log.i(TAG, "enter init .. ");
        tipService = platformService.getService(TipsPlatformService.class);
        // Both services are looked up once here. active, deactive and clearFocusLock check
        // focusService for null before using it.
        focusService = platformService.getService(FocusService.class);
        attributes.modeName = "com.huawei.camera2.mode.lightpainting.LightPaintingMode";
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        // This value also forms part of the preference key for the persisted focus distance and
        // point.
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;
        attributes.modeTitle = pluginContext.getString(2131427381);
        attributes.modeDesc = pluginContext.getString(2131428001);
        attributes.shutterButtonPreviewDescription = pluginContext.
                getString(2131428837);
        attributes.modeIcon = pluginContext.getDrawable(2130838400);
        attributes.frontRank = AppUtil.getInteger(2131755113);
        attributes.backRank = AppUtil.getInteger(2131755059);
        attributes.backToModeName = getBackToModeName();
        attributes.modeTitleId = 2131427381;
        attributes.modeIconId = 2130838400;
        // initShutter casts this drawable to SlowShutterModeDrawable and keeps it as
        // slowShutterCaptureDrawableElement.
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_LIGHTPAINTING_CAPTURE);
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        // Returns the same fixed list for every environment, since env is not read.
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.SETTING_ENTRY,
            FeatureId.VOLUME_KEY, FeatureId.PHOTO_RESOLUTION, FeatureId.RAW, FeatureId.MIRROR,
                FeatureId.ZOOM, FeatureId.COLOR_MODE, FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE, FeatureId.ASSISTANT_LINE,
                FeatureId.WATER_DROP_TIMER_CAPTURE, FeatureId.LOCATION,
                FeatureId.VOICE_CAPTURE_SWITCH, FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.TOUCH_CAPTURE, FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE, FeatureId.LP_MODES_ENTRY, FeatureId.LP_FLASH, FeatureId.IMAGE_ADJUST);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        Map<FeatureId, ConflictParamInterface> conflictParams = new HashMap<>();
        // RAW is always disabled. Mirror is disabled only when the camera is not the front one.
        // The numbers passed to disable are resource ids.
        conflictParams.put(FeatureId.RAW, new ConflictParam().disable(2131428297));

        if (!env.isFrontCamera()) {
            conflictParams.put(FeatureId.MIRROR, new ConflictParam().disable(2131427967));
        }
        return conflictParams;
    }

    private void initViews() {
        // shuttingViewLayout is assigned by initShutter, so the views are built only on the first
        // activation and reused afterwards. initShutter must run first because the check depends
        // on it.
        if (null == shuttingViewLayout) {
            initShutter();
            initView();
            initFlash();
        }

    }

    @Override
    public void active() {
        super.active();
        Log.i(TAG, "enter active .. ");
        initViews();
        // Added on every activation and removed again in deactive.
        uiService.addViewIn(focusLockIndicator, Location.PREVIEW_AREA);
        if (null != focusService) {
            focusService.addStateCallback(focusStateCallback);
        }
        // Both flags are cleared so that only a pause or black screen after this activation keeps
        // the lock on deactive.
        isFromPause = false;
        enterBlackScreen = false;
        // Registering here delivers the sticky navigation bar event straight away, and deactive
        // unregisters.
        bus.register(this);
        positionRelativeToPreviewUpdater.start();
    }

    @Subscribe(sticky = true)
    public void onNavigationBarVisibilityChanged(GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        Log.d(TAG, "onNavigationBarVisibilityChanged: " + event.getVisibility() + "statusChanged:" + event.isStatusChanged());
        // The shutter frame is realigned only when the status actually changed. The true argument
        // here contrasts with the false passed when an exposure begins.
        if (event.isStatusChanged()) {
            UIUtil.alignBottomToShutterButton(mFrameLayoutShutter, true);
        }
    }

    @Override
    protected void onFirstPreviewFrame() {
        super.onFirstPreviewFrame();
        // Restores any persisted focus lock once the preview is showing.
        refreshFocusLockedIndicator();
    }

    @Subscribe
    public void onShutterEvent(CameraKeyEvent.ShutterEvent event) {
        // Voice-triggered shutter events are ignored. A state of 0 stops the slow shutter
        // drawable, if one exists.
        if ("voiceRecognition".equals(event.getTrigger()) || "voiceLevel".equals(event.getTrigger())) {
            return;
        }
        if (event.getState() == 0
                && null != slowShutterCaptureDrawableElement) {
            slowShutterCaptureDrawableElement.stop();
        }
    }

    @Subscribe
    public void onFocusEvent(CameraKeyEvent.FocusEvent event) {
        // A focus key event drops any lock, including the persisted values, and hides the
        // indicator.
        clearFocusLock();
        focusLockIndicator.hideImmediately();
    }

    @Override
    public void deactive() {
        if (null != focusService) {
            focusService.removeStateCallback(focusStateCallback);
        }
        // The lock survives a pause or a black screen. Any other deactivation clears it along with
        // its persisted values.
        if (!isFromPause && !enterBlackScreen) {
            clearFocusLock();
        }
        focusLockIndicator.hideImmediately();
        bus.unregister(this);
        positionRelativeToPreviewUpdater.stop();
        // Relies on initViews having run in active, which created manualFlashButton.
        manualFlashButton.stop();
        uiService.removeViewIn(focusLockIndicator, Location.PREVIEW_AREA);
        // The base class is deactivated only after this mode has torn down its own views and
        // listeners.
        super.deactive();
    }

    @Override
    protected void onCameraPause() {
        super.onCameraPause();
        // Read by deactive to decide whether to keep the focus lock.
        isFromPause = true;
    }

    @Override
    public Configuration getConfiguration() {
        Log.d(TAG, "enter get configuration...");
        Configuration configuration = super.getConfiguration();
        // Adds this mode's attributes to the configuration built by the base class.
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameracharacteristics) {
        // Availability depends only on the custom configuration flags. The camera characteristics
        // passed in are not read.
        return !CustomConfigurationUtil.isQcomEmuiLite() && CustomConfigurationUtil.isSupportedLightPainting();
    }

    private void initView() {
        focusLockIndicator = new FocusLockIndicator(pluginContext);
        focusLockIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i(TAG, "focusLockIndicator onTouch...");
                // The touch is consumed only for ACTION_DOWN inside the indicator bounds. Every
                // other touch passes through to the preview.
                boolean consumed = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                        && LightPaintingMode.this.focusLockIndicator.touchInBounds((int) motionEvent.getX(),
                        (int) motionEvent.getY())) {
                    if (!LightPaintingMode.this.isFocusLocked) {
                        // Locking shows the lock state and makes focus non-unlockable. It fixes
                        // the distance at the current getFocusDistance value and persists both the
                        // distance and the point for refreshFocusLockedIndicator.
                        LightPaintingMode.this.focusLockIndicator.showLock(LightPaintingMode.this.currentPoint);
                        LightPaintingMode.this.focusService.setUnlockable(false);
                        LightPaintingMode.this.focusService.setFocusDistance(LightPaintingMode.this.getFocusDistance());

                        LightPaintingMode.this.focusService.showIndicatorAt(
                                LightPaintingMode.this.currentPoint, false);
                        LightPaintingMode.this.persistFocusDistance(LightPaintingMode.this.getFocusDistance());
                        LightPaintingMode.this.persistFocusPoint(LightPaintingMode.this.currentPoint);
                    } else {
                        // Unlocking clears the persisted values and makes focus unlockable again.
                        // It then calls unlockFocusAsTaf with an argument of 3000 and shows the
                        // indicator at the point.
                        LightPaintingMode.this.focusLockIndicator.showUnlock(LightPaintingMode.this.currentPoint);
                        LightPaintingMode.this.clearFocusDistance();
                        LightPaintingMode.this.clearFocusPoint();
                        LightPaintingMode.this.focusService.setUnlockable(true);
                        LightPaintingMode.this.focusService.unlockFocusAsTaf(3000L);
                        LightPaintingMode.this.focusService.showIndicatorAt(LightPaintingMode.this.currentPoint, true);
                    }
                    // The flag is toggled after either branch, so the next accepted tap does the
                    // opposite.
                    LightPaintingMode.this.isFocusLocked = !LightPaintingMode.this.isFocusLocked;
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    private void initFlash() {
        // Builds five options. off and manual carry a countdown of -1, while the timed options
        // carry 5, 10 and 15. The timed labels are built by inserting that number into a localized
        // string.
        supportedFlashModes = new ArrayList<>();
        supportedFlashModes.add(new LightPaintingFlashMode(LightPaintingFlashMode.FlashMode.off,
                pluginContext.getDrawable(2130837746),
                pluginContext.getString(2131427927),
                pluginContext.getString(2131427477), -1));
        supportedFlashModes.add(new LightPaintingFlashMode(LightPaintingFlashMode.FlashMode.manual,
                pluginContext.getDrawable(2130837750),
                pluginContext.getString(2131427926),
                pluginContext.getString(2131427476), -1));
        supportedFlashModes.add(new LightPaintingFlashMode(LightPaintingFlashMode.FlashMode.five,
                pluginContext.getDrawable(2130837749),
                LocalizeUtil.getStringInLocalDirection(LocalizeUtil.getLocalizeString(
                        pluginContext.getString(2131427925), 5)),
                pluginContext.getString(2131427475), 5));
        supportedFlashModes.add(new LightPaintingFlashMode(LightPaintingFlashMode.FlashMode.ten,
                pluginContext.getDrawable(2130837747),
                LocalizeUtil.getStringInLocalDirection(LocalizeUtil.getLocalizeString(
                        pluginContext.getString(2131427928), 10)),
                pluginContext.getString(2131427478), 10));
        supportedFlashModes.add(new LightPaintingFlashMode(LightPaintingFlashMode.FlashMode.fifteen,
                pluginContext.getDrawable(2130837748),
                LocalizeUtil.getStringInLocalDirection(LocalizeUtil.getLocalizeString(
                        pluginContext.getString(2131427924), 15)),
                pluginContext.getString(2131427474), 15));

    }

    /**
     * A linear search comparing each option's enum toString with the feature value. It returns
     * null when nothing matches, including when name is null. initFlash must have run first.
     */
    private LightPaintingFlashMode getFlashModeByName(String name) {
        LightPaintingFlashMode flashMode = null;
        for (LightPaintingFlashMode mode : supportedFlashModes) {
            if (mode.getFlashMode().toString().equals(name)) {
                flashMode = mode;
                break;
            }
        }
        return flashMode;
    }

    private void initShutter() {
        // Reuses the animated drawable created in init as the slow shutter drawable.
        slowShutterCaptureDrawableElement = (SlowShutterModeDrawable) attributes.shutterButtonDrawable;
        shuttingViewLayout = (RelativeLayout) pluginContext.inflateLayout(2130968708,
                null);
        mFrameLayoutShutter = (FrameLayout) shuttingViewLayout.findViewById(R.id.light_painting_lp_control_rl);
        longExposureShutter = (ImageView) shuttingViewLayout.findViewById(R.id.light_painting_lp_shutter);
        manualFlashButton = (TimerImageView) shuttingViewLayout.findViewById(R.id.manual_flash_button);

        // Applies only to products that are not landscape and only when the button has
        // RelativeLayout params. It centres the button vertically in the tab bar, e.g. (200 - 120)
        // / 2 = 40.
        if (!CustomConfigurationUtil.isLandScapeProduct()
            && manualFlashButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            int topMargin = (UIUtil.getTabBarHeight() -
                    AppUtil.getDimensionPixelSize(2131361929)) / 2;
            ((RelativeLayout.LayoutParams) manualFlashButton.getLayoutParams()).topMargin = topMargin;
        }

        manualFlashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap fires the flash only while the current LP_FLASH option is manual, then
                // swaps the button image.
                LightPaintingFlashMode mode = getFlashModeByName(uiService.getFeatureValue(FeatureId.LP_FLASH, null));
                if (null != mode && LightPaintingFlashMode.FlashMode.manual.equals(mode.getFlashMode())) {
                    LightPaintingMode.this.fireFlash();
                    manualFlashButton.setImageResource(2130838199);
                }
            }
        });

        longExposureShutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the long exposure shutter stops the slow shutter drawable.
                LightPaintingMode.this.slowShutterCaptureDrawableElement.stop();
            }
        });
        // Gives haptic feedback on press and release. Returning false lets the click listener
        // still run.
        longExposureShutter.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    VibrateUtil.doClick();
                    break;
                case MotionEvent.ACTION_UP:
                    VibrateUtil.doRelease();
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    private boolean isCurrentModeLight() {
        // True only when the LP_MODES_ENTRY feature value is exactly "light".
        return "light".equals(uiService.getFeatureValue(FeatureId.LP_MODES_ENTRY, null));
    }

    @Override
    protected void onTryAeOn() {
        super.onTryAeOn();
        // Hides both the focus indicator and the lock indicator when the AE trial begins.
        focusService.hideIndicator();
        focusLockIndicator.hideImmediately();
    }

    @Override
    protected void onTryAeEffected() {
        // The manual flash flag is reset to 0 before the base class runs. Capture mirror is set to
        // 1 in both flows, but only in the "light" sub-mode.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_MANUAL_FLASH_MODE, (byte) 0);
        if (isCurrentModeLight()) {
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR, (byte) 1);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR, (byte) 1);
        }
        super.onTryAeEffected();
    }

    @Override
    protected void resetParams() {
        // Undoes onTryAeEffected: the flash flag goes to 0, and in the "light" sub-mode mirror
        // goes back to 0 in both flows.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_MANUAL_FLASH_MODE, (byte) 0);
        if (isCurrentModeLight()) {
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR, (byte) 0);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR, (byte) 0);
        }
        super.resetParams();
    }

    @Override
    protected void onExposureBegin() {
        super.onExposureBegin();
        // The flash button is configured when each exposure starts, and then the shutter frame is
        // realigned with false.
        initManualFlashButton();
        UIUtil.alignBottomToShutterButton(mFrameLayoutShutter, false);

    }

    @Override
    protected void onExposureEnd(boolean cancel) {
        // Any running countdown is cancelled before the base class ends the exposure.
        manualFlashButton.cancel();
        super.onExposureEnd(cancel);
    }

    private void initManualFlashButton() {
        // Outside the "light" sub-mode the button is hidden. If no option matches, its state and
        // visibility are left unchanged.
        if (!isCurrentModeLight()) {
            manualFlashButton.setVisibility(View.GONE);
        } else {
            LightPaintingFlashMode mode = getFlashModeByName(uiService.getFeatureValue(FeatureId.LP_FLASH, null));
            if (null != mode) {
                manualFlashButton.setEnabled(true);
                // off shows its icon and disables the button. manual shows its icon and waits for
                // a tap in the click listener. Every other option starts a countdown.
                if (mode.getFlashMode().equals(LightPaintingFlashMode.FlashMode.off)) {
                    manualFlashButton.setImageResource(2130837746);
                    manualFlashButton.setEnabled(false);
                } else if (mode.getFlashMode().equals(LightPaintingFlashMode.FlashMode.manual)) {
                    manualFlashButton.setImageResource(2130837750);
                } else {
                    // Captured as a final value so the listener can skip the tick that equals the
                    // starting value.
                    final int countDownTime = mode.getCountDownTime();
                    manualFlashButton.initDrIds(lightPaintFlashButtonDrIds);
                    manualFlashButton.setListener(new TimerImageView.TimerStatusListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onPause() {
                        }

                        @Override
                        public void onStop() {
                            // When the countdown stops, the button is hidden and the flash fires.
                            // This is how a timed option flashes.
                            LightPaintingMode.this.setLightPaintFlashButtonVisibility(View.GONE);
                            LightPaintingMode.this.fireFlash();
                        }

                        @Override
                        public void onCancel() {
                            LightPaintingMode.this.setLightPaintFlashButtonVisibility(View.GONE);
                        }

                        @Override
                        public void onTime(final int time) {
                            // The first tick, equal to the starting value, plays nothing. Later
                            // ticks play sounds on a new thread so that sleeping between them does
                            // not block the caller.
                            if (time != countDownTime) {
                                Thread playSoundThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Plays one sound per tick, or three for a value of 2 or
                                        // less. Sounds are spaced 1000 / count ms apart with no
                                        // sleep after the last one, e.g. three sounds 333 ms
                                        // apart. An exception while sleeping ends the loop.
                                        int count = playSoundCount(time);
                                        if (count <= 0) {
                                            return;
                                        } else {
                                            for (int i = 0; i < count; i++) {
                                                SoundUtil.playNormalSound(context,
                                                        1);
                                                if (count > 1 && i < count - 1) {
                                                    try {
                                                        Thread.sleep(1000 / count);
                                                    } catch (Exception e) {
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                                playSoundThread.start();
                            }
                        }

                        // Returns 3 for values at or below 2, and 1 otherwise.
                        private int playSoundCount(int my_time) {
                            int count = 1;
                            if (my_time <= 2) {
                                count = 3;
                            }
                            return count;
                        }
                    });
                    // The countdown is given in milliseconds, e.g. the ten option gives 10000.
                    manualFlashButton.countDown(countDownTime * 1000L);
                }
                // Shown for every matched option, including off, where it appears disabled.
                setLightPaintFlashButtonVisibility(View.VISIBLE);
            }

        }
    }

    private void fireFlash() {
        // Raises the manual flash flag to 1 and issues a single preview capture with a null
        // callback. The flag returns to 0 only in onTryAeEffected or resetParams.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_MANUAL_FLASH_MODE, (byte) 1);
        mode.getPreviewFlow().capture(null);
    }

    private void setLightPaintFlashButtonVisibility(final int visibility) {
        // Posted to the UI thread so the timer callbacks can change visibility whichever thread
        // they run on.
        ActivityUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                LightPaintingMode.this.manualFlashButton.setVisibility(visibility);
            }
        });
    }

    @Override
    protected void onFocusDistanceGet(Float focusDistance) {
        // Stores the distance reported by the base class. getFocusDistance returns it when a lock
        // is made.
        setFocusDistance(focusDistance);
    }

    private void persistFocusDistance(float distance) {
        // Stored as text under the "persist_on_awhile" and "focus_distance" keys, scoped by the
        // entry type. A cleared distance is written as "0.0".
        PreferencesUtil.writeString(this.preferences, "persist_on_awhile", "focus_distance",
                2, this.attributes.supportedEntryType, String.valueOf(distance));
    }

    private void clearFocusDistance() {
        persistFocusDistance(0);
    }

    /**
     * Returns -1 when nothing is stored, which refreshFocusLockedIndicator rejects. The stored
     * text always comes from String.valueOf, so it parses.
     */
    private float readFocusDistance() {
        float distance = Float.parseFloat(PreferencesUtil.
                readString(this.preferences, "persist_on_awhile", "focus_distance",
                        2, this.attributes.supportedEntryType, "-1"));

        Log.d(TAG, "persistFocusDistance=" + distance);
        return distance;
    }

    /**
     * Stored as "x,y". A null point is written as "0,0", which readers treat as no lock.
     */
    private void persistFocusPoint(Point point) {
        StringBuilder sb = new StringBuilder();
        if (null != point) {
            sb.append(point.x);
            sb.append(",");
            sb.append(point.y);
        } else {
            sb.append("0,0");
        }
        PreferencesUtil.writeString(this.preferences, "persist_on_awhile", "focus_point",
                2, this.attributes.supportedEntryType, sb.toString());
    }

    private void clearFocusPoint() {
        persistFocusPoint(null);
    }

    /**
     * Falls back to (0, 0) when the stored text does not split into exactly two parts.
     */
    private Point readFocusPoint() {
        String pointStr = PreferencesUtil.readString(this.preferences, "persist_on_awhile", "focus_point",
                2, this.attributes.supportedEntryType, "0,0");
        if (null != pointStr) {
            String[] rect = pointStr.split(",");
            if (rect.length == 2) {
                return new Point(SecurityUtil.parseInt(rect[0]), SecurityUtil.parseInt(rect[1]));
            }
        }
        return new Point(0, 0);
    }

    /**
     * Resets the lock everywhere: the focus service is unlocked immediately, the persisted point
     * and distance are cleared, and both the in-memory point and the base focus distance are
     * reset.
     */
    protected void clearFocusLock() {
        if (null != focusService) {
            focusService.setUnlockable(true);
            focusService.unlockFocus(0L);
        }
        clearFocusPoint();
        currentPoint = null;
        clearFocusDistance();
        setFocusDistance(0.0f);
    }

    @Override
    protected void onSlowShutterCaptureStarted() {
        // The lock indicator is restored when a slow shutter capture starts and again if it fails.
        refreshFocusLockedIndicator();
    }

    @Override
    protected void onSlowShutterCaptureFailed() {
        refreshFocusLockedIndicator();
    }

    protected void refreshFocusLockedIndicator() {
        ActivityUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                float focus = LightPaintingMode.this.readFocusDistance();
                Point point = LightPaintingMode.this.readFocusPoint();
                // The lock is restored only when the distance is at least 0 and both coordinates
                // are nonzero. After clearFocusLock the stored values are 0.0 and "0,0", so the
                // distance passes but the point fails and nothing is shown. With nothing stored,
                // -1 fails. A real point with x or y equal to 0 is also treated as unset.
                if (0 <= focus && 0 != point.x && 0 != point.y) {
                    if (null != LightPaintingMode.this.focusService) {
                        LightPaintingMode.this.focusService.setUnlockable(false);
                        LightPaintingMode.this.focusService.setFocusDistance(focus);
                        LightPaintingMode.this.focusService.showIndicatorAt(point, false);
                    }
                    LightPaintingMode.this.currentPoint = point;
                    LightPaintingMode.this.focusLockIndicator.showLock(LightPaintingMode.this.currentPoint);
                }
            }
        });
    }

    @Override
    protected void onEnterBlackScreen() {
        super.onEnterBlackScreen();
        // Set after the base handling. deactive reads it to keep the focus lock.
        this.enterBlackScreen = true;
    }
}
