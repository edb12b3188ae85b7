/*
 * Runs an underwater photo mode that sets a vendor under-water capture parameter, covers the main
 * UI with a full-screen view and turns the volume keys into shutter and mode-switch controls. init
 * fills the mode attributes and caches the user-action service; active registers the key,
 * mode-switch and lifecycle callbacks, wires thumbnails and burst counts into the UI, and on the
 * first entry shows a prompt dialog before applying immersive system UI, show-when-locked and
 * keep-screen-on. exitUnderWater reverses those window changes, removes the mode-switch and
 * lifecycle callbacks and hides the full-screen view, while deactive removes only the key
 * callback. State is shared through mShouldShowPromptDialog, which decides whether the prompt
 * appears, and hasScreenOff, which screenOffListener sets and setSystemUIVisible consumes.
 * thumbnailDataKeeper() and burstCounter() must be called before active, because active
 * dereferences both fields.
 */
package com.huawei.camera2.mode.underwater;

import com.huawei.camera.R;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.List;


public class UnderWaterMode extends AbstractPhotoMode {

    private static final String TAG = "OSGI_NCAM_" + UnderWaterMode.class.getSimpleName();

    private UserActionService mUserActionService;

    private UnderWaterModeUI underWaterModeUI = new UnderWaterModeUI();

    /**
     * True at construction. It is cleared once the prompt dialog has been shown, and set back to
     * true by exitUnderWater, or by deactive when it dismisses a dialog still on screen, so the
     * prompt appears again on the next activation.
     */
    private boolean mShouldShowPromptDialog = true;

    /**
     * Bound to the main looper. It is used only for the delayed re-apply of the system UI flags in
     * setSystemUIVisible.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private BurstCounter mBurstCounter;

    private ThumbnailDataKeeper mThumbnailDataKeeper;

    private KeyguardManager mKeyguardManager;

    /**
     * The combined value is 0x1707, which is the hex string the log lines in setSystemUIVisible
     * print.
     */
    private static final int DEFAULT_UI_SHOW_FLAGS = 1 | 2 | 4 | 256 | 512 | 1024 | 4096;

    /**
     * Set by screenOffListener.onPause when the activity pauses while this app's own task is still
     * on top. setSystemUIVisible reads it once and then resets it to false.
     */
    private boolean hasScreenOff;

    /**
     * constructor
     *
     * @param context bundle context
     */
    public UnderWaterMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController pluginManagerController) {
        super.init(environment, pluginManagerController);

        attributes.modeName = UnderWaterMode.class.getName();
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 0x00000030;
        attributes.supportedCamera = 2;
        attributes.modeTitle = context.getString(R.string.camera_mode_underwater);
        attributes.modeTitleId = R.string.camera_mode_underwater;
        attributes.modeIcon = context.getDrawable(R.drawable.menu_camera_mode_underwater_selector);
        attributes.modeIconId = R.drawable.menu_camera_mode_underwater_selector;
        attributes.modeDesc = pluginContext.getString(R.string.mode_underwater_desc);
        attributes.backToModeName = getBackToModeName();

        // Cached here because active and deactive use it to add and remove the volume-key
        // callback, so init has to run before active.
        mUserActionService = platformService.getService(UserActionService.class);
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.AUTO_WATERMARK,
                FeatureId.MUTE,
                FeatureId.LOCATION,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE);
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }

    /**
     * The work is posted to the main thread because it changes the window's decor view. With show
     * true, or after a screen-off, the default system UI is restored first. In the screen-off case
     * the 0x1707 flags are applied again 200 ms later on mHandler; otherwise they are set at once.
     */
    private void setSystemUIVisible(final boolean show) {
        Log.d(TAG, "setSystemUIVisible " + show + ", hasScreenOff=" + hasScreenOff);
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    resetSystemUIWithoutUnderWaterMode();
                } else {
                    if (!hasScreenOff) {
                        int defaultInt = DEFAULT_UI_SHOW_FLAGS;
                        context.getWindow().getDecorView().setSystemUiVisibility(defaultInt);
                        Log.d(TAG, "setSystemUiVisibility " + Integer.toHexString(defaultInt));
                    } else {
                        resetSystemUIWithoutUnderWaterMode();
                        // re-apply the immersive flags after 200ms
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int defaultInt = DEFAULT_UI_SHOW_FLAGS;
                                context.getWindow().getDecorView().setSystemUiVisibility(defaultInt);
                                Log.d(TAG, "setSystemUiVisibility " + Integer.toHexString(defaultInt));
                            }
                        }, 200);
                    }
                }
                // Cleared in every branch, so the delayed path is taken only once per recorded
                // screen-off.
                hasScreenOff = false;
            }
        });
    }

    /**
     * Falls back to SYSTEM_UI_FLAG_LAYOUT_STABLE only when
     * ActivityUtil.setImmersiveProductNavigationBar returns false.
     */
    private void resetSystemUIWithoutUnderWaterMode() {
        boolean isSetSuccess = ActivityUtil.setImmersiveProductNavigationBar(context);
        if (!isSetSuccess) {
            int defaultInt = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            context.getWindow().getDecorView().setSystemUiVisibility(defaultInt);
        }
    }

    /**
     * Fetches the KeyguardManager lazily and shares it with isSecureKeyguard. Returns true only
     * when the keyguard is both locked and secure, and false if the service is unavailable.
     */
    private boolean isSecureKeyguardLocked() {
        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        return mKeyguardManager != null && mKeyguardManager.isKeyguardLocked()
                && mKeyguardManager.isKeyguardSecure();
    }

    /**
     * Unlike isSecureKeyguardLocked, this ignores whether the keyguard is currently locked.
     */
    private boolean isSecureKeyguard() {
        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        return mKeyguardManager != null && mKeyguardManager.isKeyguardSecure();
    }

    @Override
    public void active() {
        super.active();

        // Byte 1 is set on both the capture flow and the preview flow, so the preview and the
        // saved photos use the same under-water setting.
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_UNDER_WATER_MODE, (byte) 1);
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_UNDER_WATER_MODE, (byte) 1);
        // The runnable given to the UI calls exitUnderWater(true), which is the same exit path as
        // the back key.
        underWaterModeUI.init(context, uiController.getMoveManager(), new Runnable() {
            @Override
            public void run() {
                exitUnderWater(true);
            }
        });

        // The full-screen view hides the listed main-UI bars, accepts events and returns false
        // from isHideOnPause. Because it is not hidden on pause, it stays up across a screen-off.
        // Capture is enabled on it.
        uiController.showFullScreenView(new SimpleFullScreenView(underWaterModeUI.getView()) {
            @Override
            public boolean onBackPressed() {
                exitUnderWater(true);
                return true;
            }

            @Override
            public List<FullScreenView.MainUiAears> needHideAreas() {
                return Arrays.asList(FullScreenView.MainUiAears.EFFECT_BAR, FullScreenView.MainUiAears.FOOTER_BAR,
                        FullScreenView.MainUiAears.INDICATOR_BAR, FullScreenView.MainUiAears.TAB_BAR,
                        FullScreenView.MainUiAears.CURVE_BAR, FullScreenView.MainUiAears.FOOT_HEAD_BG);
            }

            @Override
            public boolean canAcceptEvent() {
                return true;
            }

            @Override
            public boolean isHideOnPause() {
                return false;
            }
        }.enableCapture(true));
        underWaterModeUI.onShow();

        // The lifecycle and mode-switch callbacks are removed in exitUnderWater, and the key
        // callback is removed in deactive.
        platformService.getService(ActivityLifeCycleService.class).addCallback(screenOffListener);
        platformService.getService(ModeSwitchService.class).addModeSwitchCallback(showFullscreenOnModeSwitchEnd);
        mUserActionService.addKeyEventCallback(doCaptureOnVolumeKey);
        mThumbnailDataKeeper.onEnter();
        mThumbnailDataKeeper.onModeActive(mode);
        // The listener forwards every later thumbnail change to the UI. The current list is then
        // pushed straight away, so the UI does not wait for the first change.
        mThumbnailDataKeeper.setOnDataChangeListener(new ThumbnailDataKeeper.OnThumbDataChangeListener() {
            @Override
            public void onThumbDataChanged(List<ThumbnailDataKeeper.ThumbnailData> thumbnailList) {
                underWaterModeUI.updateThumbData(thumbnailList);
            }
        });
        underWaterModeUI.updateThumbData(mThumbnailDataKeeper.getThumbData());
        // exitUnderWater sets this listener back to null.
        mBurstCounter.setBurstCountListener(underWaterModeUI);
        // On the first entry, the dialog's first runnable exits the mode. Its second runnable
        // applies the under-water window flags and refreshes the layout and tips. On later entries
        // the flags are applied directly, without a dialog.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mShouldShowPromptDialog) {
                    underWaterModeUI.showDialog(new Runnable() {
                        @Override
                        public void run() {
                            exitUnderWater(true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            setUnderWaterFlags(true);
                            underWaterModeUI.updateLayoutForFirstShown();
                            underWaterModeUI.updateTips();
                        }
                    });
                    mShouldShowPromptDialog = false;
                } else {
                    setUnderWaterFlags(true);
                }
            }
        });
    }

    /**
     * Each call changes three window settings together: the system UI, show-when-locked and
     * keep-screen-on. Passing false undoes exactly what passing true sets.
     */
    private void setUnderWaterFlags(boolean isUnderWater) {
        if (isUnderWater) {
            setSystemUIVisible(false);
            setShowWhenLocked(true);
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            setSystemUIVisible(true);
            setShowWhenLocked(false);
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void setShowWhenLocked(boolean showWhenLocked) {
        // When the camera entry type is 32, or when Util.isSecureKeyguard reports no secure
        // keyguard, the window flags are left unchanged and only a log line is written.
        if (ActivityUtil.getCameraEntryType(context) == 32) {
            Log.d(TAG, "setShowWhenLocked ignored, in secure camera");
        } else if (!Util.isSecureKeyguard(context)) {
            Log.d(TAG, "setShowWhenLocked ignored, no secure keyguard");
        } else {
            Window win = context.getWindow();
            if (showWhenLocked) {
                WindowManager.LayoutParams winParams = win.getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                win.setAttributes(winParams);
            } else {
                win.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
    }

    /**
     * The callbacks are removed first, so no burst, mode-switch or lifecycle event reaches the
     * mode while it is leaving.
     */
    private void exitUnderWater(final boolean triggerBack) {

        mBurstCounter.setBurstCountListener(null);
        platformService.getService(ModeSwitchService.class).removeModeSwitchCallback(showFullscreenOnModeSwitchEnd);
        platformService.getService(ActivityLifeCycleService.class).removeCallback(screenOffListener);
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // On the main thread, an unlock is requested when the keyguard is locked and
                // secure, unless the entry type is 32. Then the window flags are cleared and, if
                // triggerBack is set, the back press is issued.
                if (isSecureKeyguardLocked()
                        && ActivityUtil.getCameraEntryType(context) != 32) {
                    AppUtil.openSecurityKeyGuard(context);

                }
                setUnderWaterFlags(false);
                if (triggerBack) {
                    onBackPressed();
                }
                // Hiding the full-screen view and calling the UI's onHide is the last step. It is
                // queued through two nested runOnMainThread(true, ...) calls after the flag
                // clearing and the back press.
                HandlerThreadUtil.runOnMainThread(true, new Runnable() {
                    @Override
                    public void run() {
                        HandlerThreadUtil.runOnMainThread(true, new Runnable() {
                            @Override
                            public void run() {
                                uiController.hideFullScreenView();
                                underWaterModeUI.onHide();
                            }
                        });
                    }
                });
            }
        });

        // These lines run on the calling thread, so the thumbnails may be cleared before the
        // main-thread block above has run. Resetting the prompt flag makes the dialog show again
        // on the next entry.
        mThumbnailDataKeeper.clearThumbData();
        mThumbnailDataKeeper.onExit();
        mShouldShowPromptDialog = true;
    }

    @Override
    public void deactive() {
        // Only the key callback is removed here. The mode-switch and lifecycle callbacks stay
        // registered until exitUnderWater runs.
        super.deactive();

        mThumbnailDataKeeper.onModeDeactive();

        mUserActionService.removeKeyEventCallback(doCaptureOnVolumeKey);
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // If a prompt dialog was still open, it is dismissed and the flag is reset so the
                // prompt shows on the next activation. Otherwise only the tips are hidden.
                if (underWaterModeUI.dismissDialogIfNeeded()) {
                    mShouldShowPromptDialog = true;
                } else {
                    underWaterModeUI.hideTips();
                }
            }
        });
    }

    /**
     * Repeat events are dropped, so holding a key produces only the first down and the final up.
     * Volume-up posts ShutterEvent(0) on press and ShutterEvent(1) on release. Volume-down, on
     * press, switches to the UnderWaterRecordingMode group. Any key also hides the tips.
     */
    private UserActionService.KeyEventCallback doCaptureOnVolumeKey =
            new UserActionService.KeyEventCallback() {
                @Override
                public void onKeyEvent(KeyEvent event, UserActionService.KeyEventFrom keyEventFrom) {
                    if (event.getRepeatCount() > 0) {
                        return;
                    }
                    int keyCode = event.getKeyCode();
                    int action = event.getAction();
                    underWaterModeUI.hideTips();
                    if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                        if (action == KeyEvent.ACTION_DOWN) {
                            bus.post(new CameraKeyEvent.ShutterEvent(0, "volumeKey"));
                        } else if (action == KeyEvent.ACTION_UP) {
                            bus.post(new CameraKeyEvent.ShutterEvent(1, "volumeKey"));
                        }
                    } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
                        if (action == KeyEvent.ACTION_DOWN) {
                            pluginManagerController.setCurrentModeGroup(UnderWaterRecordingMode.class.getName(), false);
                        }
                    }
                }
            };

    /**
     * When a switch to another mode begins, the target name is checked against the three related
     * modes. For example, switching to UnderWaterRecordingMode keeps the under-water state, while
     * any other target calls exitUnderWater(false), which does not issue a back press.
     */
    private ModeSwitchService.ModeSwitchCallback showFullscreenOnModeSwitchEnd = new ModeSwitchService.ModeSwitchCallback(){
        private final List<String> UNDER_WATER_RELATED_MODES = Arrays.asList(
                UnderWaterMode.class.getName(),
                UnderWaterRecordingMode.class.getName(),
                "com.huawei.camera2.mode.burst.BurstMode"
        );

        @Override
        public void onSwitchModeBegin(String fromModeName, String fromModeGroupName, String toModeName,
                                      String toModeGroupName) {
            boolean isUnderWaterRelated = false;
            for(String modeName : UNDER_WATER_RELATED_MODES) {
                if(modeName.equals(toModeName)) {
                    isUnderWaterRelated = true;
                    break;
                }
            }

            if(!isUnderWaterRelated) {
                exitUnderWater(false);
            }
        }

        @Override
        public void onSwitchModeEnd() {

        }
    };

    /**
     * This chained setter must run before active, which calls onEnter and onModeActive on the
     * keeper.
     */
    public UnderWaterMode thumbnailDataKeeper(ThumbnailDataKeeper thumbnailDataKeeper) {
        mThumbnailDataKeeper = thumbnailDataKeeper;
        return this;
    }

    /**
     * This chained setter must run before active, which attaches the UI as the counter's listener.
     */
    public UnderWaterMode burstCounter(BurstCounter burstCounter) {
        mBurstCounter = burstCounter;
        return this;
    }

    /**
     * onPause treats a pause while this app's own task is still on top as a screen-off. It records
     * that in hasScreenOff and, when the keyguard is secure, clears the kept thumbnails.
     */
    private ActivityLifeCycleService.LifeCycleCallback screenOffListener = new ActivityLifeCycleService.LifeCycleCallback(){

        // Looks only at the single most recent running task. It returns true only when that task's
        // top activity belongs to another package, and false when the list is null or empty.
        public boolean isActivitySentToBackground(Context context) {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
            if (tasksInfo == null) {
                return false;
            }
            if (!tasksInfo.isEmpty()) {
                ComponentName topActivity = tasksInfo.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onResume() {
            //Do nothing.
        }

        @Override
        public void onPause() {
            if (!isActivitySentToBackground(context)) {
                hasScreenOff = true;
                if(isSecureKeyguard()){
                    Log.d(TAG, "screenOffListener onScreenOff clearThumbData");
                    mThumbnailDataKeeper.clearThumbData();
                } else {
                    Log.d(TAG, "screenOffListener onScreenOff isSecureKeyguardLocked=false");
                }
            }
        }

        @Override
        public void onDestroy() {
            //Do nothing.
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            //Do nothing.
        }
    };
}
