/*
 * Adds a color-effect function to the camera: a toggle button opens a full-screen effect picker,
 * and a horizontal seek bar sets the effect level when the device reports a valid level range.
 * init reads that range from the camera characteristics, starts a background thread that builds
 * one ColorEffects per Context in a static map, and moves old preference keys to their new form.
 * preAttach builds the EffectMenu and hands it the ColorEffects if the thread has finished, and
 * attach opens the menu when no effect is selected yet. Opening needs an available camera and a
 * known preview size, then waits for the first preview frame before fading the items in. Level
 * changes go to both the preview and capture flows as a request parameter.
 */
package com.huawei.camera2.function.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.internal.RangeConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ColorEffectService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Implementation of effect function is an extension of effect component.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class EffectExtension extends FunctionBase implements EffectMenu.OnEffectValueChangedListener {
    private static final String TAG = "OSGI_NCAM_" + EffectExtension.class.getSimpleName();
    /**
     * Shared by every instance and keyed by Context; the init thread writes it under mSyncObject,
     * preAttach reads it under the same lock, and destroy removes this context's entry.
     */
    private static Map<Context, ColorEffects> colorEffectsMap = new HashMap<>();
    /**
     * Filled with every integer from the minimum to the maximum level inclusive, so a device range
     * of [0,3] gives 0,1,2,3.
     */
    private static List<Integer> supportedEffectsRangeByDevice;
    /**
     * Static and only ever set to true here, so once one instance sees a valid range it stays on
     * for all instances.
     */
    private static boolean isEffectLevelSupported = false;
    /**
     * Lock shared by the init thread and preAttach so a ColorEffects is never handed to the view
     * group while it is still being initialized.
     */
    private static Object mSyncObject = new Object();
    /**
     * True from showEffectMenu until hideEffectMenu; it stops the menu from opening twice and lets
     * hiding run only while the menu is open.
     */
    private boolean mInEffectView = false;
    /**
     * Last rounded effect level; effectLevelChangedRequest sends this value, so it must be set
     * before the request is applied.
     */
    private int level = 0;
    /**
     * When the bounds stay equal, including the default 0 and 0, prepareFunctionUi builds no seek
     * bar.
     */
    private int minLevel = 0;
    private int maxLevel = 0;
    /**
     * Set only while the fade-in animation runs; hideEffectMenu refuses to start a fade-out during
     * it.
     */
    private boolean mHasFadeInAnimation = false;
    /**
     * Both stay 0 until a PreviewSizeChanged event arrives, and showEffectMenu does nothing while
     * either is 0.
     */
    private int previewWidth;
    private int previewHeight;
    private ModeSwitchService mModeSwitchService = null;
    private ColorEffectService mColorEffectService = null;
    private FullScreenPageService mFullScreenPageService = null;
    private TipsPlatformService tipService = null;
    private EffectMenu mEffectMenu;
    /**
     * Set by the mode-switch callback when the target mode is burst; together with
     * keepWhiteBlackEffect it decides whether the effect view group is re-initialized and
     * notified.
     */
    private boolean keepColorEffect = false;
    /**
     * Step size of the level seek bar, read from a dimension resource.
     */
    private float mSeekBarStepValue = AppUtil.getFloatValue(R.dimen.effect_seek_bar_step_value);
    /**
     * Set by destroy so an init thread that finishes later drops its ColorEffects instead of
     * storing it.
     */
    private boolean bDestroyed = false;
    private boolean mIsCameraAvailable;
    /**
     * True between attach and detach; a camera-available event only opens the menu on its own
     * while attached.
     */
    private boolean mIsAttached = false;

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private RangeConfiguration.ShownValueListener shownValueListener = new RangeConfiguration.ShownValueListener() {
        @Override
        public String getShowValue(float level) {
            return LocalizeUtil.getLocalizeNumber(Math.round(level));
        }
    };
    private boolean keepWhiteBlackEffect = false;
    /**
     * Rounded level from the previous seek-bar change, kept so vibration fires only when the
     * whole-number level actually moves.
     */
    private String oldValue;
    /**
     * Read by isAvailable; the mode-switch callback clears it for some switches into burst mode
     * and sets it for all others.
     */
    private boolean isEffectAbilitySupport = true;
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(String currentMode, String currentModeGroup, String targetMode, String targetModeGroup) {

            // The burst-target test runs first, so a switch from white-black mode to burst sets
            // keepColorEffect and leaves keepWhiteBlackEffect as it was; any switch that matches
            // neither branch clears both flags.
            if ("com.huawei.camera2.mode.burst.BurstMode".equalsIgnoreCase(targetMode)) {//burst effect can be used
                EffectExtension.this.keepColorEffect = true;
            } else if ("com.huawei.camera2.mode.whiteblack.WhiteBlackMode".equalsIgnoreCase(currentMode)) {
                EffectExtension.this.keepWhiteBlackEffect = true;
            } else { //switch to other mode will reset
                EffectExtension.this.keepColorEffect = false;
                EffectExtension.this.keepWhiteBlackEffect = false;
            }
            // Switching into burst from photo, white-black or underwater mode turns the effect
            // ability off, so isAvailable reports false; every other switch turns it back on.
            if ("com.huawei.camera2.mode.burst.BurstMode".equalsIgnoreCase(targetMode) && ("com.huawei.camera2.mode.photo.PhotoMode".equalsIgnoreCase(currentMode) ||
                    "com.huawei.camera2.mode.whiteblack.WhiteBlackMode".equalsIgnoreCase(currentMode) || "com.huawei.camera2.mode.underwater.UnderWaterMode".equalsIgnoreCase(currentMode))) {
                isEffectAbilitySupport = false;
            } else {
                isEffectAbilitySupport = true;
            }
            Log.d(TAG, " onSwitchModeBegin isEffectAbilitySupport = " + isEffectAbilitySupport);
        }

        @Override
        public void onSwitchModeEnd() {
            // do Nothing here
        }
    };

    /**
     * Set while showEffectMenu waits for the first preview frame; hideEffectMenu refuses to run
     * until the frame listener clears it.
     */
    private boolean mIsWaittingFirstFrame = false;

    /**
     * Called once the effect view group has its first frame; the work is posted through the menu
     * so that the state change and the fade-in run in the menu's message queue.
     */
    private EffectViewGroup.OnFirstPreviewFrameListener mOnFirstPreviewFrameListener = new EffectViewGroup
            .OnFirstPreviewFrameListener() {
        @Override
        public void onFirstPreviewFrame() {
            mEffectMenu.post(new Runnable() {
                @Override
                public void run() {
                    mIsWaittingFirstFrame = false;
                    // The service must also implement ColorEffectCallback, or this cast throws
                    // ClassCastException.
                    if (null != mColorEffectService) {
                        ((ColorEffectService.ColorEffectCallback) mColorEffectService).onPrepareEnd();
                    }
                    effectMenuFadeIn(mEffectMenu);
                }
            });
        }
    };
    /**
     * Passed to every item's fade-out, and called directly with a null animation when there is no
     * range bar view; at the end it removes the full-screen view.
     */
    Animation.AnimationListener mAnimationFadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(TAG, "AnimationFadeOutListener start");
            // Item backgrounds and the exit button are hidden as soon as the fade-out starts, so
            // they do not show while the items move away.
            mEffectMenu.setItemBackground(false);
            ImageButton exitButton = (ImageButton) mEffectMenu.findViewById(R.id.effect_view_exit_button);
            exitButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "AnimationFadeOutListener end");
            uiController.hideFullScreenView();
            if (uiController.getMoveManager() != null) {
                uiController.getMoveManager().refresh();
            }
            mEffectMenu.onMenuFadeOut();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }


    };
    /**
     * Once the translate part of the fade-out ends, the black background is cleared and the
     * color-effect service, cast to its fade-out callback, is told the alpha fade-out is starting.
     */
    private Animation.AnimationListener mTranslateListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(TAG, "Translate animation start");
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "Translate animation end");
            mEffectMenu.setBackgroundColor(Color.TRANSPARENT);
            if (null != mColorEffectService) {
                ((ColorEffectService.ColorEffectFadeOutCallback) mColorEffectService).onFadeOutAlphaAnimationBegin();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    };
    /**
     * While items fade in, the menu background is black and the pager ignores touches; at the end,
     * touches, item backgrounds and the exit button come back.
     */
    Animation.AnimationListener mAnimationFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(TAG, "AnimationFadeInListener start");
            mHasFadeInAnimation = true;
            mEffectMenu.setBackgroundColor(0xFF000000);
            MyViewPager myViewPager = (MyViewPager) mEffectMenu.findViewById(R.id.effect_view_pager);
            myViewPager.setCanHandleTouch(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "AnimationFadeInListener end");
            mHasFadeInAnimation = false;
            MyViewPager myViewPager = (MyViewPager) mEffectMenu.findViewById(R.id.effect_view_pager);
            myViewPager.setCanHandleTouch(true);
            mEffectMenu.setItemBackground(true);
            ImageButton exitButton = (ImageButton) mEffectMenu.findViewById(R.id.effect_view_exit_button);
            exitButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    };

    /**
     * Writes the current level to both the capture and the preview flows, then sends a preview
     * capture so the live preview uses the new level at once; a null mode is ignored.
     */
    private Mode.Request effectLevelChangedRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            Log.d(TAG, "effectLevelChangedRequest:" + level);
            if (mode == null) {
                return;
            }
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_LEVEL, level);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_LEVEL, level);
            mode.getPreviewFlow().capture(null);
        }
    };

    public EffectExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);

        // The color-effect, mode-switch and full-screen services are looked up before the
        // camera-service check, so they are set even when init returns early.
        PlatformService service = cameraEnvironment.get(PlatformService.class);
        mColorEffectService = service.getService(ColorEffectService.class);
        mModeSwitchService = service.getService(ModeSwitchService.class);
        if (mModeSwitchService != null) {
            Log.d(TAG, " getModeChangedService !");
            mModeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        mFullScreenPageService = service.getService(FullScreenPageService.class);

        // Without a camera service there is no level range, no ColorEffects thread and no key
        // migration.
        if (cameraService == null) {
            return;
        }
        SilentCameraCharacteristics silentCameraCharacteristics = cameraService.getCameraCharacteristics();
        initEffectLevel(silentCameraCharacteristics);

        // ColorEffects is built off the calling thread; preAttach uses it only if this thread has
        // already stored it, and waits on the lock if the thread is still inside it.
        mEffectInitThread = new EffectInitThread();
        mEffectInitThread.start();

        isEffectAbilitySupport = true;
        updataSelectedEffect(); // for compatible with old versions
    }

    /**
     * updata persist key for compatible with old versions
     */
    private void updataSelectedEffect() {

        // Reads the selected effect stored under the older key form; if one exists it is written
        // again under the new key and both older forms are removed, so the migration runs at most
        // once per stored value.
        String old_selected_effect = PreferencesUtil.readString(preferences, "persist_forever",
                PreferencesUtil.getPersistNameByMode("effect_selected", functionConfiguration.supportedEntryType),
                2, functionConfiguration.supportedEntryType, null);
        if (old_selected_effect != null) {
            // add mode dim to persistKey
            PreferencesUtil.writeString("persist_forever", "effect_selected",
                    3, functionConfiguration.supportedEntryType, old_selected_effect);
            // remove the key which has no mode dim
            PreferencesUtil.removeKey("persist_forever",
                    PreferencesUtil.getPersistNameByMode("effect_selected", functionConfiguration.supportedEntryType),
                    2, functionConfiguration.supportedEntryType);
            PreferencesUtil.removeKey("persist_forever",
                    PreferencesUtil.getPersistNameByMode("effect_selected", functionConfiguration.supportedEntryType),
                    1, functionConfiguration.supportedEntryType);
            Log.d(TAG, String.format("updateKeyCompatibility, key = %s, value = %s",
                    PreferencesUtil.generatePersistKey("persist_forever", "effect_selected",
                            3, functionConfiguration.supportedEntryType), old_selected_effect));

        }

        // The level key is built from the effect name read above, so the stored level moves
        // together with its effect.
        String old_selected_effect_value = PreferencesUtil.readString(preferences, "persist_forever",
                PreferencesUtil.getPersistNameByMode("EffectLevelParameter_" + old_selected_effect, functionConfiguration.supportedEntryType),
                2, functionConfiguration.supportedEntryType, null);
        if (old_selected_effect_value != null) {
            // add mode dim to persistKey
            PreferencesUtil.writeString("persist_forever", "EffectLevelParameter_" + old_selected_effect,
                    3, functionConfiguration.supportedEntryType, old_selected_effect_value);
            // remove the key which has no mode dim
            PreferencesUtil.removeKey("persist_forever",
                    PreferencesUtil.getPersistNameByMode("EffectLevelParameter_" + old_selected_effect, functionConfiguration.supportedEntryType),
                    2, functionConfiguration.supportedEntryType);
            PreferencesUtil.removeKey("persist_forever",
                    PreferencesUtil.getPersistNameByMode("EffectLevelParameter_" + old_selected_effect, functionConfiguration.supportedEntryType),
                    1, functionConfiguration.supportedEntryType);
            Log.d(TAG, String.format("updateKeyCompatibility, key = %s, value = %s",
                    PreferencesUtil.generatePersistKey("persist_forever", "EffectLevelParameter_" + old_selected_effect,
                            3, functionConfiguration.supportedEntryType), old_selected_effect_value));
        }
    }


    @Override
    public void destroy() {

        // The flag is set before the map entry is removed, so an init thread that is still running
        // will not store a new ColorEffects for this context afterwards.
        bDestroyed = true;
        // The entry is keyed by Context, so removing it also removes the ColorEffects for any
        // other instance that uses the same context.
        if (colorEffectsMap.get(context) != null) {
            colorEffectsMap.get(context).destroy();
            colorEffectsMap.remove(context);
            Log.d(TAG, "ColorEffects destroy finished");
        }
        super.destroy();
    }

    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);

        // A new menu is built on every preAttach, and the persisted selection is loaded from the
        // preferences and the camera characteristics.
        mEffectMenu = new EffectMenu(context, 3, functionConfiguration.supportedEntryType, preferences, (MenuConfigurationService.MenuConfigurationListener) menuConfigurationService);
        mEffectMenu.initSelectedEffect(3, functionConfiguration.supportedEntryType, preferences, cameraService.getCameraCharacteristics());

        // If the init thread has not stored a ColorEffects yet, the view group is not initialized
        // here; the last argument is false only when both keep flags are set.
        synchronized (mSyncObject) {
            if (colorEffectsMap.get(context) != null) {
                Log.d(TAG, "mEffectMenu init");
                mEffectMenu.getEffectViewGroup().init(mode, cameraService.getCameraCharacteristics(),
                        colorEffectsMap.get(context), !keepWhiteBlackEffect || !keepColorEffect);
            }
        }

        // tipService stays null when there is no platform service, and the UI runnables in attach,
        // detach and hideEffectMenu use it.
        if (platformService != null) {
            tipService = platformService.getService(TipsPlatformService.class);
        }

        // Registration comes after the menu is built, so the Subscribe handlers below reach the
        // menu of this attach.
        bus.register(this);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // The menu must be inflated and initialized before updateEffectButton reads the current
        // effect from its view group.
        mEffectMenu.inflateView();
        mEffectMenu.setEffectValueChangedListener(EffectExtension.this);
        mEffectMenu.setExitEffectMenuRunnable(new Runnable() {
            @Override
            public void run() {
                hideEffectMenu();
            }
        });
        mEffectMenu.init();
        updateEffectButton();
        // The picker opens on its own only when no effect is selected; if the camera or preview
        // size is not ready yet, onCameraServiceAvailable tries again later.
        if (null != mEffectMenu && !mEffectMenu.isEffectSelected()) {
            showEffectMenu();
        }

        // The bottom tip shows the title resource of the current effect and must be posted to the
        // UI thread.
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                //show effectTips
                tipService.showBottomTextTip(getCurrentEffectId());
            }
        });
        mIsAttached = true;
    }

    @Override
    public void detach() {
        // hideEffectMenu can refuse while the first frame or the fade-in is pending, but
        // mInEffectView is cleared anyway so the next attach can open the menu again.
        hideEffectMenu();
        mInEffectView = false;
        mEffectMenu.setEffectValueChangedListener(null);

        keepColorEffect = false;
        keepWhiteBlackEffect = false;
        if (null != bus) {
            bus.unregister(EffectExtension.this);
        }
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                //hide effectTips
                tipService.hideBottomTextTip();
            }
        });

        // The option button is made visible again on detach after the seek bar's view is
        // refreshed.
        exitEffectLevelSeekBar();
        if (optionConfiguration != null) {
            optionConfiguration.setVisible(true);
        }
        mIsAttached = false;
        super.detach();

    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        // The option configuration is null when live filters are not supported; the seek bar is
        // built only when the level bounds differ and starts hidden until updateEffectButton shows
        // it.
        optionConfiguration = initOptionConfiguration();

        if (minLevel != maxLevel) {
            rangeConfiguration = initRangeConfiguration();
            rangeConfiguration.setVisible(false);
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        // The function is offered only when the ability flag is on and the device lists at least
        // one color-effect mode.
        if (silentCameraCharacteristics == null) {
            return false;
        }
        Log.d(TAG, " isAvailable isEffectAbilitySupport = " + isEffectAbilitySupport);
        byte[] supportedEffectsByDevice = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_MODES);
        return isEffectAbilitySupport && (null != supportedEffectsByDevice) && (supportedEffectsByDevice.length >= 1);
    }

    /**
     * Expects exactly two ints, minimum then maximum; the bounds are stored even when they are
     * invalid, but the level feature is enabled only for a real range, so [-1,-1] gives no seek
     * bar and [0,3] enables levels 0 to 3.
     */
    private void initEffectLevel(SilentCameraCharacteristics silentCameraCharacteristics) {
        if (null == silentCameraCharacteristics) {
            return;
        }

        int[] effectRange = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_RANGE);
        if (null != effectRange && effectRange.length == 2) {
            minLevel = effectRange[0];
            maxLevel = effectRange[1];
            Log.i(TAG, "minLevel =" + minLevel + ",maxLevel =" + maxLevel);
            if (minLevel != -1 && maxLevel != -1 && minLevel < maxLevel)
            {
                supportedEffectsRangeByDevice = new ArrayList<>();
                for (int i = minLevel; i <= maxLevel; i++) {
                    supportedEffectsRangeByDevice.add(i);
                }
                isEffectLevelSupported = true;
            }
        }
    }

    /**
     * The current effect's name is passed as extra info before the stored value is refreshed and
     * read back; a value such as 7.6 is rounded to level 8 and sent to the mode.
     */
    private void initCurrentEffectLevel() {
        if (rangeConfiguration != null) {
            rangeConfiguration.setExtraInfo(String.valueOf(getCurrentEffectName()));
            rangeConfiguration.refreshValue();
            rangeConfiguration.update();
            String currentEffectLevelValue = rangeConfiguration.getValue();
            float level = Float.valueOf(currentEffectLevelValue);
            this.level = Math.round(level);
            effectLevelChangedRequest.apply(mode);
        }
    }

    /**
     * Records camera availability, forwards the event to the view group unless both keep flags are
     * set, and reopens the picker on the main thread when attached with no effect selected.
     */
    @Subscribe
    public void onCameraServiceAvailable(CameraEvent.CameraServiceAvailable cameraServiceAvailableEvent) {
        if (null == cameraServiceAvailableEvent) {
            return;
        }
        Log.d(TAG, "onCameraAvailable  " + cameraServiceAvailableEvent.isAvailable());
        mIsCameraAvailable = cameraServiceAvailableEvent.isAvailable();
        if (null == mEffectMenu || null == mEffectMenu.getEffectViewGroup()) {
            return;
        }

        if (!keepWhiteBlackEffect || !keepColorEffect) {
            mEffectMenu.getEffectViewGroup().onCameraServiceAvailable(cameraServiceAvailableEvent);
        }

        if (mIsCameraAvailable && mIsAttached && !mEffectMenu.isEffectSelected()) {
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showEffectMenu();
                }
            });
        }
    }

    /**
     * Stores the preview size, which showEffectMenu needs to be non-zero before it opens the menu.
     */
    @Subscribe
    public void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged previewSizeChanged) {

        if (null == previewSizeChanged) {
            return;
        }
        previewWidth = previewSizeChanged.getSize().getWidth();
        previewHeight = previewSizeChanged.getSize().getHeight();
        Log.d(TAG, "onPreviewSizeChanged  previewWidth=" + previewWidth + "  previewHeight=" + previewHeight);
        // Animation geometry is only changed while the menu is closed, so an animation already on
        // screen keeps the size it started with.
        if (!mInEffectView) {
            EffectAnimation.setAnimationParameters(previewSizeChanged.getSize());
        }

        if (null == mEffectMenu || null == mEffectMenu.getEffectViewGroup()) {
            return;
        }

        mEffectMenu.getEffectViewGroup().onPreviewSizeChanged(previewSizeChanged);
    }

    /**
     * Opens the full-screen picker at alpha 0; it stays invisible until the first preview frame
     * listener fades it in.
     */
    private void showEffectMenu() {


        Log.d(TAG, "showEffectMenu");

        // Any of these conditions makes the call a no-op, which also stops a second open while the
        // menu is already shown.
        if (!mIsCameraAvailable || mInEffectView || previewWidth == 0 || previewHeight == 0) {
            Log.d(TAG, "mIsCameraAvailable=" + mIsCameraAvailable + "  previewWidth=" + previewWidth + "  previewHeight=" + previewHeight + "  mInEffectView=" + mInEffectView);
            return;
        }
        mInEffectView = true;

        Log.d(TAG, "showFullScreenView");
        mEffectMenu.setAlpha(0);

        mIsWaittingFirstFrame = true;
        // The service, cast to its callback, is told preparation has begun; the first-frame
        // listener later reports the end.
        if (null != mColorEffectService) {
            ((ColorEffectService.ColorEffectCallback) mColorEffectService).onPrepareBegin();
        }
        uiController.showFullScreenView(new EffectViewFullScreen(mEffectMenu));
        mEffectMenu.onShow(mOnFirstPreviewFrameListener);
        mEffectMenu.setInitEffectSelected();

    }

    @Override
    public void onEffectValueChanged(int effectValue) {
        Log.d(TAG, "onEffectValueChanged: " + effectValue);
        // Passes the chosen effect index straight to the color-effect service.
        mColorEffectService.setEffectValueIndex(effectValue);
    }

    /**
     * Closing is refused while the first frame is awaited, while items are fading in, or when the
     * menu is not open; after a refused call the caller must try again.
     */
    private void hideEffectMenu() {
        if (mIsWaittingFirstFrame) {
            Log.d(TAG, "waiting first frame");
            return;
        }

        if (mHasFadeInAnimation) {
            Log.d(TAG, "mHasFadeInAnimation");
            return;
        }
        if (!mInEffectView) {
            Log.d(TAG, "not in effect view");
            return;
        }

        Log.d(TAG, "hideEffectMenu");
        // The menu is told first, then the items fade out, and the option and seek-bar state is
        // refreshed for the newly chosen effect before the flag is cleared.
        mEffectMenu.onHide();
        effectMenuFadeOut(mEffectMenu);
        updateEffectButton();
        mInEffectView = false;

        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                //show effectTips
                tipService.showBottomTextTip(getCurrentEffectId());
            }
        });
    }

    private void effectMenuFadeOut(EffectMenu mEffectMenu) {
        Log.d(TAG, "effectMenuFadeOut");
        // No fade-out runs without a range bar view, so the full-screen view is hidden at once.
        if (rangeConfiguration == null || rangeConfiguration.getView() == null) {
            mAnimationFadeOutListener.onAnimationEnd(null);
            return;
        }

        // A menu that is gone gets no animations.
        if (mEffectMenu.getVisibility() == View.GONE) {
            return;
        }
        List<View> gridItemViews = mEffectMenu.getGridItemViews();
        if (null == gridItemViews) {
            return;
        }
        int num = gridItemViews.size();
        // Each item is drawn on a hardware layer while it animates and is given its index, the
        // selected index and the shared listeners; its text and background animate by whether it
        // is the selected item.
        for (int i = 0; i < num; i++) {
            View view = gridItemViews.get(i);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            EffectAnimation.effectItemsFadeOut(view, i,
                    mEffectMenu.getCurrentItemIndex(),
                    mAnimationFadeOutListener,
                    mTranslateListener,
                    null);
            mEffectMenu.textAndBackgroundAnimation(view, false, i == mEffectMenu.getCurrentItemIndex());

        }
    }

    private void effectMenuFadeIn(EffectMenu mEffectMenu) {
        Log.d(TAG, "effectMenuFadeIn");
        // Alpha returns to 1 here because showEffectMenu set it to 0 while waiting for the first
        // frame.
        mEffectMenu.setAlpha(1);
        List<View> gridItemViews = mEffectMenu.getGridItemViews();
        if (null == gridItemViews) {
            return;
        }

        View effectMenu = mEffectMenu.findViewById(R.id.effect_content_menu_id);
        effectMenu.setVisibility(View.VISIBLE);
        mEffectMenu.setEffectViewItemShown();
        // Item backgrounds stay off until the fade-in listener turns them back on at the end.
        mEffectMenu.setItemBackground(false);
        int num = gridItemViews.size();
        for (int i = 0; i < num; i++) {
            View view = gridItemViews.get(i);
            view.setAlpha(1);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            EffectAnimation.effectItemsFadeIn(view, i,
                    mEffectMenu.getCurrentItemIndex(),
                    mAnimationFadeInListener);
            mEffectMenu.textAndBackgroundAnimation(view, true, i == mEffectMenu.getCurrentItemIndex());

        }
    }

    /**
     * Does nothing unless both configurations exist; the seek bar shows only when levels are
     * supported and the current effect value is non-zero, and the stored level is reapplied
     * whenever levels are supported.
     */
    private void updateEffectButton() {
        if (null == optionConfiguration || null == rangeConfiguration) {
            return;
        }
        if (isEffectLevelSupported && getCurrentEffectValue() != 0) {
            rangeConfiguration.setVisible(true);
            rangeConfiguration.update();
        } else {
            rangeConfiguration.setVisible(false);
            rangeConfiguration.update();
        }
        if (isEffectLevelSupported) {
            initCurrentEffectLevel();
        }
    }


    /**
     * Returns 0 when no menu exists yet; otherwise the effect value held by the view group.
     */
    private byte getCurrentEffectValue() {
        if (mEffectMenu == null) {
            return 0;
        }
        return mEffectMenu.getEffectViewGroup().getOldEffect();
    }

    private String getCurrentEffectName() {
        // The current effect value is used as the lookup key into the table of all color effects.
        EffectSupport effectSupport = EffectUtil.ALL_COLOR_EFFECTS.get(getCurrentEffectValue());
        return effectSupport.getName();
    }

    private int getCurrentEffectId() {
        EffectSupport effectSupport = EffectUtil.ALL_COLOR_EFFECTS.get(getCurrentEffectValue());
        // Returns the effect's title, which is the value handed to the bottom tip.
        return effectSupport.getTitle();
    }

    /**
     * Stores the level first because the request reads the field when it is applied.
     */
    private void setEffectLevel(int effectlevel) {
        this.level = effectlevel;
        effectLevelChangedRequest.apply(mode);
    }

    private void changeRangeConfigurationVisibility(boolean isNormal) {
        // The seek bar is refreshed only when it already has a view.
        if (rangeConfiguration != null && rangeConfiguration.getView() != null) {
            rangeConfiguration.update();
        }
    }


    private void exitEffectLevelSeekBar() {
        // Runs only when the seek bar is currently visible.
        if (rangeConfiguration != null && rangeConfiguration.isVisible()) {
            changeRangeConfigurationVisibility(false);
        }
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        ColorEffects colorEffects = colorEffectsMap.get(context);

        // Returning null leaves no effect button; updateEffectButton and detach check for null.
        if (!ColorEffects.isLiveFiltersSupported()) { //check for live filters support
            return null;
        }
//        rank(int) 指定OptionConfiguration的优先级，数值越小，优先级越高，显示在屏幕中垂直列表的位置越靠上。
//        name(String) 指定OptionConfiguration的名称，在camera框架中应该是唯一的。这里使用“effect button”
//        defaultValue(String) 指定OptionConfiguration的默认选项，这里是“off”。
//        option(String title, String value, Drawable icon) 指定OptionConfiguration的一个选项，这里是通过strings.xml资源文件指定的标题文字和drawables.xml指定的icon资源，value分别是“on”和“off”。
//        optionChangeListener(MenuConfiguration.ValueChangedListener) 指定OptionConfiguration变化的响应回调，这里打印日志并显示滤镜菜单。
//        toggleButton(Location location) 指定OptionConfiguration是一个Toggle Button类型。并且在Camera Framework的OptionMenu上显示。此函数在Builder Pattern中必须最后调用。
        String mEffectTitle = context.getString(R.string.accessibility_more_filter_modes);


        // Both options share the same title and icon, and any change of value opens the picker;
        // the new value is only logged.
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .rank(22)
                .name("effect button")
                .defaultValue("off")
                .option(mEffectTitle, "on", context.getDrawable(R.drawable.ic_more_effect_button_dr))
                .option(mEffectTitle, "off", context.getDrawable(R.drawable.ic_more_effect_button_dr))
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String optionValue, boolean fromUser) {


                        Log.d(TAG, "Effect menu onOptionChanged=" + optionValue);
                        showEffectMenu();
                    }
                });
        return builder.toggleButton(Location.EFFECT_BAR);
    }

    @Override
    protected RangeConfiguration initRangeConfiguration() {
        // The bar spans the device range with its middle at the minimum, a default of 16 and a
        // step from resources; each change is rounded, applied to the mode, and vibrates only when
        // the whole-number level moves, so 4.4 then 4.6 vibrates but 4.2 then 4.4 does not, and
        // the first change never does.
        RangeConfigurationBuilder builder = getBaseRangeConfigurationBuilder()
                .name("EffectLevelParameter")
                .title(pluginContext.getString(R.string.range_bar_filter_level))
                .defaultValue(String.valueOf(16))
                .seekBarMinValue(String.valueOf(minLevel))
                .seekBarMidValue(String.valueOf(minLevel))
                .seekBarMaxValue(String.valueOf(maxLevel))
                .seekBarStepValue(String.valueOf(mSeekBarStepValue))
                .rank(18)
                .valueVisible(true)
                .alwaysShow(true)
                .valueDescription(pluginContext.getString(R.string.accessibility_filter_effect_level))
                .valueDescriptionType(1)
                .seekBarThumbDrawable(pluginContext.getDrawable(R.drawable.btn_effect_dr))
                .seekBarActiveThumbDrawable(pluginContext.getDrawable(R.drawable.btn_effect_selected_dr))
                .seekBarDiffValue(String.valueOf(1))
                .shownValueListener(shownValueListener)
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String optionValue, boolean fromUser) {
                        if (isEffectLevelSupported) {
                            Log.d(TAG, "effect level Changed To:" + optionValue);

                            float valueFloat = Float.valueOf(optionValue);
                            setEffectLevel(Math.round(valueFloat));

                            String val = "" + Math.round(valueFloat);
                            if (null != oldValue && !oldValue.equals(val)) {
                                VibrateUtil.doGearSlip();
                            }
                            oldValue = val;
                        }
                    }
                });
        return builder.horizontalSeekBar(Location.EFFECT_BAR, RangeConfiguration.Type.HORIZONTAL_SEEK_BAR_WITH_TOGGLE);
    }


    private EffectInitThread mEffectInitThread;

    /**
     * The lock is held for the whole build, so preAttach waits for a build in progress; an
     * existing entry for this context is reused, and a build that ends after destroy is discarded.
     */
    private class EffectInitThread extends Thread {
        @Override
        public void run() {
            synchronized (mSyncObject) {
                if (colorEffectsMap.containsKey(context)) {
                    Log.d(TAG, "EffectInitThread, ColorEffects has inited, context: " + String.valueOf(context));
                    return;
                }
                ColorEffects colorEffects = new ColorEffects();
                colorEffects.init();

                Log.d(TAG, "context bDestroyed = " + bDestroyed);
                if (!bDestroyed) {
                    colorEffectsMap.put(context, colorEffects);
                }
                Log.d(TAG, "ColorEffects init finished");
            }
        }
    }

    /**
     * Back press always closes through hideEffectMenu and consumes the event even when closing is
     * refused; the main UI and preview areas are hidden while the picker shows.
     */
    private class EffectViewFullScreen extends SimpleFullScreenView {
        public EffectViewFullScreen(View view) {
            super(view);
        }

        @Override
        public boolean onBackPressed() {
            hideEffectMenu();
            return true;
        }

        @Override
        public List<FullScreenView.MainUiAears> needHideAreas() {
            List<FullScreenView.MainUiAears> hideAears = new ArrayList<>();
            hideAears.add(FullScreenView.MainUiAears.MAIN_UI_AEARS);
            hideAears.add(FullScreenView.MainUiAears.PREVIEW_AEARS);
            return hideAears;
        }
    }


}
