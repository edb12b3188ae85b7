/*
 * Runs the camera screen. It checks that the device is supported, then reads the launching intent
 * and turns it into a persisted camera id and mode: shortcuts, car controls, assistants, FaCard
 * and store-show launches all do this through persistCameraIdAndMode. Only after that does
 * showUserGuideIfNeeded build the CameraApi2Module, which then reads those persisted values. The
 * activity forwards lifecycle, touch, key, configuration and focus callbacks to that module. A
 * user guide or security welcome page can stand in front of the module, and finishUserGuide
 * completes the setup once it is done. The appSupported, paused, userGuideShowing and cameraReady
 * flags decide which lifecycle work runs, and a camera1 section at the end builds its helpers on
 * first use.
 */
package com.huawei.camera.controller;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import mivovia.material.BaseCameraActivity;
import mivovia.material.HwCameraAdapterWrap;
import mivovia.material.MemoryMonitor;
import mivovia.material.OverTemperatureController;
import boottime.HardBootTracker;
import intents.BundleReader;
import app.callback.CarIntelligentUtil;
import app.shortcut.AltProductUtil;
import app.shortcut.ErrorDialogUtil;
import app.shortcut.FaCardUtil;
import app.shortcut.RetailDemoConfigurer;
import entry.SecureCameraModes;
import app.shortcut.ShortcutRegistry;
import app.shortcut.SmartAssistant;
import app.shortcut.StoreShowRegistry;
import app.shortcut.ViewAnimUtil;
import logging.BuilderLogUtil;
import app.camera.plugins.ModePluginManager;
import app.camera.plugins.SplitPluginLoader;
import surfaceinfo.FeatureGate;
import surfaceinfo.FeatureSwitch;

import com.huawei.camera.R;
import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.element.OuterScreenPromptView;
import com.huawei.camera2.ui.element.userguide.SecurityWelcomeLayout;
import com.huawei.camera2.ui.element.userguide.UserGuideLayout;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.ui.model.NotchType;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.DistributedUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.GalleryInteractUtil;
import com.huawei.camera2.utils.FyuseSdkUtils;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PermissionUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SimConfigurationUtil;
import com.huawei.camera2.utils.SlowMotionUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;
import com.huawei.rapidcapture.RapidUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.Subscribe;

public class CameraActivity extends BaseCameraActivity implements BusController {
    private static final String TAG = "CameraActivity";

    /**
     * Null until createCameraModule or onModuleResume builds it. Most callbacks test it for null
     * and otherwise forward to it. getBus, getUiController, getCameraController and the
     * environment getters return null until it exists, so work done before the module is built
     * gets nothing from them.
     */
    CameraApi2Module cameraModule;

    /**
     * Read from the launching activity in isActivityValid. It keys the PreferencesUtil reads of
     * the persisted id and mode, and its low three bits choose between guide variants. For
     * example, 5 & 7 = 5 is non-zero and counts as that kind of entry, while 8 & 7 = 0 does not.
     */
    private int cameraEntryType;
    /**
     * Wall-clock time stamped in onCreateExtra and again in onRestartTasks. reportOnFirstFrame
     * subtracts it to time create-to-first-preview and then sets it to zero, so only the first
     * frame after each start is measured.
     */
    private long createTimeMillis;
    /**
     * Filled by thirdCameraCreate when the intent carries a default mode. When it differs from
     * defaultCameraId, onPauseTasks2 writes it back as the start camera and onRestartTasks writes
     * defaultCameraId again. The intent's lens therefore applies only while this activity is in
     * front.
     */
    private String lastCameraId;
    /**
     * Configuration that arrived while paused. onResumeTasks2 hands it to the module and then
     * clears it; it is kept until a later resume if the module is still null.
     */
    private Configuration pendingConfiguration;
    /**
     * AssetManager seen by the last getResources call. A different instance means the split plugin
     * asset paths must be added to the new one again.
     */
    private AssetManager lastAssets;
    /**
     * Serializes the re-adding of asset paths in getResources, so two threads that see a new
     * AssetManager do not both add the paths.
     */
    private final Object resourceLock = new Object();
    /**
     * Filled from the default_camera extra in thirdCameraCreate. It is replaced by lastCameraId
     * when it names neither the back nor the front camera.
     */
    private String defaultCameraId;
    private String defaultMode;
    /**
     * Created in onCreateExtra and started recording there. Each onStartTasks starts recording
     * again. After the first frame it gets a PerformanceReportConsumer listener and is started,
     * and onPauseTasks2 stops it.
     */
    private MemoryMonitor startupTaskRunner;
    /**
     * Set only in isActivityValid, and only when AppUtil.appSupport returns -1. While it is false,
     * the start, restart, resume and destroy tasks return at once, and pause returns early.
     */
    private boolean appSupported = false;
    /**
     * Told about drawn frames, focus, resume, pause and new intents. onDestroyTasks sets it to
     * null, so callbacks that arrive later skip it.
     */
    private RapidStartController displayHelper = null;
    /**
     * Main-looper handler. It posts the screen-off finisher and the delayed SwitchedActionTask, so
     * these run on the UI thread whatever thread delivered the broadcast or configuration change.
     */
    private Handler mainHandler2 = new Handler(Looper.getMainLooper());
    /**
     * Handler on the shared HandlerThreadUtil looper. It runs the ControllerTaskRunnable that
     * every resume posts, off the main thread.
     */
    private Handler workHandler = new Handler(HandlerThreadUtil.getLooper());
    /**
     * True from onPauseTasks2 until onResumeTasks2. While it is set, onConfigurationChanged stores
     * the configuration instead of passing it to the module.
     */
    private boolean paused = false;
    /**
     * While true, touches go to the normal view hierarchy, every key except back is swallowed, and
     * pause leaves the module's tasks running.
     */
    private boolean userGuideShowing = false;
    private UserGuideLayout userGuideLayout;
    SecurityWelcomeLayout securityWelcomeLayout;
    /**
     * Created in isActivityValid, so it exists before onCreateExtra passes it to the module. Pause
     * cancels its pending request, and stop stops it.
     */
    private CameraQuickStarterManager quickStarterManager;
    /**
     * Stamped on resume only when startFromWatch was set. If a pause follows within 500 ms,
     * startFromWatch is set again. Example: resume at 10000 and pause at 10300 gives 300 < 500, so
     * the flag survives the quick pause.
     */
    private long lastStartTime = 0;
    /**
     * False when the module's task creation or the car device check fails. onResumeTasks2 then
     * stops early, and onPauseTasks2 skips the second half of its work.
     */
    private boolean cameraReady = true;
    /**
     * True when the module was built behind a guide with only its staged tasks. The next
     * onModuleResume or finishUserGuide runs createTasksAfterUserGuide(true) and clears the flag,
     * so the rest of the tasks are created exactly once.
     */
    private boolean createdInStage = false;
    /**
     * Last focus state. It is replayed into a module that is built after the focus change was
     * delivered.
     */
    private boolean windowFocused;
    /**
     * Set by initWindow only when it adds FLAG_SHOW_WHEN_LOCKED. While it stays false, every
     * onResumeTasks2 runs initWindow again.
     */
    private boolean windowInitialized = false;
    /**
     * Set by exitMultiWindowMode so that onEnterAnimationComplete tries leaving multi-window only
     * once. onPauseTasks2 clears it once the window is no longer in multi-window.
     */
    private boolean multiWindowExited = false;
    private OverTemperatureController lifecycleHelper;
    public static final int defaultZero = 0;
    /**
     * Makes handleCarIntelligentIntent act once per resume cycle, because both create and resume
     * call it. onPauseTasks2 resets it.
     */
    private boolean carIntentChecked = false;
    /**
     * Set after onCreateExtra has run the smart assistant handler. The first onResumeTasks2 then
     * skips that handler once and clears the flag; later resumes run it again.
     */
    private boolean intentProcessed = false;
    /**
     * Set when an intent asks for a lens that shouldSwitchForFold rejects. resolveCameraId then
     * maps the request to the back camera. onModuleResume passes the flag to the module's
     * setSplitScreen and clears it, and pause clears it too.
     */
    private boolean frontCameraOverride = false;
    /**
     * Guards registerHomeKeyReceivers against registering twice. It also tells onDestroyTasks
     * whether there is anything to unregister.
     */
    private boolean receiversRegistered = false;
    /**
     * Set at the end of onFirstFrameDraw. onPreviewReady passes it as the recycle flag, so only
     * the first preview reports timings. Pause strips car intent data only after it is set.
     */
    private boolean firstFrameDrawn = false;
    private boolean moduleBusRegistered = false;
    /**
     * Dialogs keyed by their title resource id. Adding a second dialog with the same id replaces
     * the first one in the map.
     */
    private final Map<Integer, AlertDialog> alertDialogs = new HashMap<>();
    /**
     * True from onNewIntentTasks until the next pause.
     */
    boolean fromNewIntent;

    /**
     * Set once the user has agreed on the security welcome page.
     */
    boolean unlooked;
    /**
     * Told by hideSurfaceViewLeakCover that relayout is now possible.
     */
    private SurfaceViewStatusCallback surfaceViewStatusCallback;
    /**
     * Set by the remote open broadcast, or by a pause soon after such a start. onResumeTasks2
     * turns it into a lastStartTime stamp and clears it.
     */
    private boolean startFromWatch = false;
    /**
     * Set by hideSurfaceViewLeakCover. isFoldLandscapeReady returns it for small entry types on
     * landscape products.
     */
    private boolean surfaceCoverHidden = false;
    /**
     * Registered only for secure-camera launches. It defers to ScreenOffFinisher on the main
     * looper, so the camera does not stay open over the lock screen after the screen goes off.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            mainHandler2.post(new ScreenOffFinisher(this, context));
        }
    };
    /**
     * Listener given to the user guide layout's initLayout in both guide branches of
     * showUserGuideIfNeeded.
     */
    private androidx.core.view.inputmethod.TargetListenerAdapter userGuideListener = new androidx.core.view.
            inputmethod.TargetListenerAdapter(this);

    /**
     * Registered together with screenOffReceiver for secure launches. It finishes the activity
     * when the home-pressed action arrives, and ignores a null intent or any other action.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, @NonNull Intent intent) {
            if (intent == null) {
                Log.warn(TAG, "onReceive intent is null");
                return;
            }
            String action = intent.getAction();
            Log.info(TAG, "received is security camera homeKey broadcast!");
            if ("com.huawei.action.HOME_PRESSED".equals(action)) {
                Log.info(TAG, "camera is exit!");
                SecurityUtil.safeFinishActivity(CameraActivity.this);
            }
        }
    };
    /**
     * Registered in registerCameraListeners for the remote open and exit actions, and unregistered
     * in onDestroyTasks. A null intent, a null context or a null action is logged and ignored.
     */
    private BroadcastReceiver remoteCameraReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                Log.warn(TAG, "intent or context is null");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                Log.info(TAG, "action is null");
                return;
            }
            if (action.equals("com.huawei.remote.camera.exit")) {
                boolean isCameraControl = intent
                        .getBooleanExtra("is_control_camera_doing", false);
                CaptureFlowUtil.logInfo("ACTION_REMOTE_CAMERA_EXIT isCameraControl:", isCameraControl, TAG);
                // The home screen is launched only when the exit says the camera was being
                // controlled. FLAG_ACTIVITY_NEW_TASK sends home into its own task rather than into
                // this one.
                if (isCameraControl) {
                    Intent intentToHome = new Intent(Intent.ACTION_MAIN);
                    intentToHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentToHome.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intentToHome);
                }
            } else if (action.equals("com.huawei.remote.camera.open")) {
                Log.info(TAG, "ACTION_REMOTE_CAMERA_OPEN");
                startFromWatch = true;
            } else {
                Log.info(TAG, "Other action");
            }
        }
    };

    /**
     * Runs before creation. It returns false after showing an error dialog whenever
     * AppUtil.appSupport returns any code other than -1, which leaves appSupported false.
     * Otherwise it sets up the globals and the quick starter.
     */
    @Override
    protected final boolean isActivityValid() {
        Log log = Log.begin(TAG, "preCreate");
        int errorCode = AppUtil.appSupport();
        if (errorCode != -1) {
            ErrorDialogUtil.createNeutralInfoDialog(this, errorCode).show();
            log.end();
            return false;
        }
        this.appSupported = true;
        AppUtil.setActivity(this);
        PreferencesUtil.onCreate(this);
        Log log1 = Log.begin(TAG, "create quick starter manager.");
        this.quickStarterManager = new CameraQuickStarterManager(this);
        log1.end();

        this.cameraEntryType = ActivityUtil.getCameraEntryType(this);
        Intent intent = this.getIntent();
        // The quick starter is started only for a plain MAIN launch that needs neither the user
        // guide nor the vlog guide, because either guide takes the place of the preview.
        if (!needShowUserGuide(this.cameraEntryType) && intent != null && "android.intent.action.MAIN".equals(intent.getAction()) && !needShowVlogGuide(this.cameraEntryType)) {
            this.quickStarterManager.startQuickStarter();
        }

        log.end();
        return true;
    }

    /**
     * Creation path. It reports the launch, cancels the relaunch alarm and marks a hard or cold
     * start. It makes secure launches show over the lock screen, then routes the intent through
     * the shortcut, car, smart assistant, voice assistant, waterproof-case and store-show
     * handlers, each of which may persist an id and mode. Next it corrects the persisted mode for
     * tailor, secure, round and outer-to-inner cases. Finally showUserGuideIfNeeded builds the
     * module, which reads these values.
     */
    @Override
    protected void onCreateExtra(Bundle bundle) {
        Log log = Log.begin(TAG, "onCreateTasks");
        if (!this.appSupported) {
            log.end();
        }
        Log log1 = Log.beginTrace(TAG, "reportLaunchBegin");

        AltProductUtil.setSplitScreenFlag(isInMultiWindowMode());

        CameraPerformanceRadar.reportLaunchBegin();
        ActivityUtil.setCameraActivityWeakRef(this);
        startupTaskRunner = new MemoryMonitor(this, true);
        startupTaskRunner.startRecord();
        log1.end();

        // Cancel a pending alarm that would relaunch this activity.
        Log.info(TAG, "cancelAlarmManagerForProcessKilling start.");
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(
                "com.huawei.camera", "com.huawei.camera.controller."
                + "CameraActivity"
        );
        intent.setComponent(componentName);

        PendingIntent intent2 = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Object service = getSystemService(Context.ALARM_SERVICE);
        if (service instanceof AlarmManager) {
            AlarmManager alarmManager = (AlarmManager) service;
            Log log3 = Log.begin(TAG, "cancel alarmManager.");
            alarmManager.cancel(intent2);
            log3.end();
        }
        AppUtil.setCollaborationActivityClass(CollaborationActivity.class);
        this.createTimeMillis = System.currentTimeMillis();

        // requestFeature must run before any content view is set. Content is set later, by
        // showUserGuideIfNeeded or by the module, so this call has to stay ahead of both.
        this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        Application application = this.getApplication();
        if (application instanceof CameraApplication) {
            CameraApplication cameraApplication = (CameraApplication) application;
            cameraApplication.setSecondaryReady(true);
            // The 3D capture SDK (3D panorama, artist filter's styles) starts off the main thread.
            new Handler(HandlerThreadUtil.getLooper()).post(() -> FyuseSdkUtils.initDynamicPhotoSdkIfNeeded(application));
            // A still-set startup flag on the application marks a hard start; otherwise it is a
            // cold start. reportOnFirstFrame later reads HardBootTracker to label the start Hard,
            // Cold or Hot and to report its end.
            if (cameraApplication.isStartupFlagSet()) {
                CameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_ONCREATE", "JLID_CAMERA_ONCREATE");
                CameraPerformanceRadar.reportCameraHardStartBegin();
                HardBootTracker.setIsHardStart(true);
                PreferencesUtil.writeString("persist_on_awhile", "freedom_download_music_datas", "");
            } else {
                CameraPerformanceRadar.reportCameraColdStartBegin();
                HardBootTracker.setReady(true);
            }
        }

        // A launch from rapid start skips the window transition, so the preview appears without an
        // animation. onModuleResume and onResumeTasks2 repeat this.
        if (Util.isStartingFromRapid()) {
            this.overridePendingTransition(0, 0);
        }

        SafeIntent intentFirst = new SafeIntent(this.getIntent());
        // A bot launch over a secure lock with action VIEW is turned into the secure still-image
        // action. setSecureCameraAction does nothing when its argument is false.
        if (ActivityUtil.isCalledFromBotAndSecureLock(this, intentFirst)) {
            boolean isReMirror = "android.intent.action.VIEW".equals(intentFirst.getAction());
            setSecureCameraAction(isReMirror);
        }

        // In this display mode the secure action is set only when the keyguard is secure-locked.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            boolean isReMirror = ActivityUtil.isKeyguardSecureLock(this)
                    && ViewAnimUtil.isBaliDisplayMode();
            setSecureCameraAction(isReMirror);
        }

        // Translucent navigation is added only on non-car products running Android 10 or lower.
        if (!ProductTypeUtil.isCarProduct() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            Window window = getWindow();
            WindowManager.LayoutParams attrLayoutParams = window.getAttributes();
            attrLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.setAttributes(attrLayoutParams);
        }

        this.displayHelper = new RapidStartController(this);

        this.lifecycleHelper = new OverTemperatureController(this);
        // A secure launch shows its window over the lock screen and listens for screen-off and
        // home key, so the camera closes when the user leaves it.
        if (this.isSecureCameraIntent()) {
            Window window = this.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            window.setAttributes(layoutParams);
            this.registerHomeKeyReceivers();

        }

        DistributedUtil.prepareDistributeMode(this);
        // Each handler may persist an id and mode, and a later write overrides an earlier one, so
        // their order decides the result. intentProcessed is set right after the smart assistant
        // handler so the first resume does not run it again. The voice assistant handler is
        // instead guarded by the marker extra it puts on the intent.
        this.handleShortcutIntent(intentFirst);
        this.handleCarIntelligentIntent(intentFirst);
        this.handleSmartAssistantIntent(intentFirst);
        this.intentProcessed = true;
        this.handleVoiceAssistantIntent(intentFirst);

        // A waterproof-case start persists the back camera in underwater mode. The flag is cleared
        // so that onResumeTasks2 does not apply it a second time.
        if (Util.isStartFromWaterProofCase()) {
            String cameraId = ConstantValue.CAMERA_BACK_NAME;
            String modeName = "com.huawei.camera2.mode.underwater.UnderWaterMode";
            this.switchToPersistedCameraMode(cameraId, modeName);
            this.persistCameraIdAndMode(cameraId, modeName);
            Util.setStartFromWaterProofCase(false);
        }

        this.handleStoreShowIntent(intentFirst);

        // Read once, before any correction below. The checks that follow test this original value
        // even after earlier branches have rewritten the preference.
        String tmpPersistMode = PreferencesUtil.readPersistMode(this.cameraEntryType, null);
        String persistCameraId;
        String persistModeName;

        // A tailor mode is replaced by the entry type's default mode on the persisted lens.
        if (tmpPersistMode != null && ModeUtil.isTailorMode(tmpPersistMode)) {
            Log.debug(TAG, "reduce mode , delete default modename = " + tmpPersistMode);
            persistCameraId = PreferencesUtil.readPersistCameraId(cameraEntryType, ConstantValue.CAMERA_BACK_NAME);
            persistModeName = PreferencesUtil.getDefaultMode(cameraEntryType);
            switchToPersistedCameraMode(persistCameraId, persistModeName);
            persistCameraIdAndMode(persistCameraId, persistModeName);
        }

        // A secure launch may not open a mode in the unsupported list, a vlog single-camera mode,
        // or one of the three VelsaLia modes when vlog is unsupported. Because && binds tighter
        // than ||, the VelsaLia modes count only without vlog support. Any of these falls back to
        // the default mode.
        if (isSecureCameraIntent() && tmpPersistMode != null) {
            boolean isVelsaLiaMode = "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(tmpPersistMode)
                || "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(tmpPersistMode)
                || "com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(tmpPersistMode);

            boolean isNotSupportSecureCamera = SecureCameraModes.getUnsupportedModes().contains(tmpPersistMode)
                || SecureCameraModes.isUnsupportedMode(tmpPersistMode)
                || isVelsaLiaMode && !CustUtil.isVlogModeSupported()
                || ModeUtil.isVlogSingleCameraMode(tmpPersistMode);
            if (isNotSupportSecureCamera) {
                Log.debug(TAG, "{} is not Support SecureCamera", tmpPersistMode);
                persistCameraId = PreferencesUtil.readPersistCameraId(cameraEntryType, ConstantValue.CAMERA_BACK_NAME);
                persistModeName = PreferencesUtil.getDefaultMode(cameraEntryType);
                switchToPersistedCameraMode(persistCameraId, persistModeName);
                persistCameraIdAndMode(persistCameraId, persistModeName);
            }
        }

        boolean isPersistModeAbnormal = false;
        // In this display mode the back camera is always persisted: RoundPortraitMode when the
        // back camera supports round portrait, RoundPhotoMode otherwise.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            persistCameraId = ConstantValue.CAMERA_BACK_NAME;
            if (CameraUtil.isRoundPortraitSupported(CameraUtil.getBackCameraCharacteristics())) {
                persistModeName = "com.huawei.camera2.mode.round.RoundPortraitMode";
            } else {
                persistModeName = "com.huawei.camera2.mode.round.RoundPhotoMode";
            }
            Log.debug(TAG, "tmpPersistMode = " + persistModeName);
            switchToPersistedCameraMode(persistCameraId, persistModeName);
            this.persistCameraIdAndMode(persistCameraId, persistModeName);
        }

        ValueLogUtil.log("checkIsBaliAndUnfold: persistMode = ", tmpPersistMode, TAG);
        // Outside isBaliFoldScreenDisplay, the three round modes count as abnormal. The
        // outerToInner extra takes priority: it re-reads the persisted mode, which sees the writes
        // above, and moves it to the front camera. Otherwise an abnormal mode is replaced on the
        // back camera: RoundVideoMode becomes VideoMode, and RoundPhotoMode or RoundPortraitMode
        // becomes PhotoMode.
        if (null != tmpPersistMode) {
            boolean isCameraOuterToInner = intentFirst.getBooleanExtra("outerToInner", false);
            isPersistModeAbnormal = (ViewAnimUtil.isBaliFoldScreenDisplay())
                    ? false : ("com.huawei.camera2.mode.round.RoundPhotoMode".equals(tmpPersistMode)
                    || "com.huawei.camera2.mode.round.RoundVideoMode".equals(tmpPersistMode) ||
                    "com.huawei.camera2.mode.round.RoundPortraitMode".equals(tmpPersistMode));

            if (isCameraOuterToInner) {
                Log.info(TAG, "checkIsBaliAndUnfold: isCameraOuterToInner = true");
                persistModeName = PreferencesUtil.readPersistMode(this.cameraEntryType, null);
                persistCameraId = ConstantValue.CAMERA_FRONT_NAME;
                switchToPersistedCameraMode(persistCameraId, persistModeName);
                this.persistCameraIdAndMode(persistCameraId, persistModeName);
            } else {
                if (!isPersistModeAbnormal) {
                    Log.pass();
                } else {
                    Log.info(TAG, "checkIsBaliAndUnfold: isPersistModeAbnormal = true");
                    persistModeName = "com.huawei.camera2.mode.round.RoundVideoMode".equals(tmpPersistMode)
                            ? "com.huawei.camera2.mode.video.VideoMode" : "com.huawei.camera2.mode.photo.PhotoMode";
                    persistCameraId = ConstantValue.CAMERA_BACK_NAME;
                    switchToPersistedCameraMode(persistCameraId, persistModeName);
                    this.persistCameraIdAndMode(persistCameraId, persistModeName);
                }
            }
        }

        SimConfigurationUtil.getCustomSimContryPath(this);

        ActivityUtil.setImmersiveProductNavigationBar(this);

        ActivityUtil.setIsNewSimpleModeOn();
        // Builds the module. It must follow every persist call above, because the module reads the
        // persisted id and mode when it creates its tasks.
        showUserGuideIfNeeded(bundle);

        HandlerThreadUtil.CORE_SIZE_EXECUTOR.execute(new TipsTaskRunnable(0));
        // Runs after showUserGuideIfNeeded, so getBus can already return the module's bus when a
        // secure launch registers on it.
        this.registerCameraListeners();
        log.end();
    }

    public final void setSurfaceViewStatusCallback(ListenerBridge surfaceViewStatusListener) {
        this.surfaceViewStatusCallback = surfaceViewStatusListener;
    }

    /**
     * Runs after the location permission is granted. It re-resolves the smart assistant mode, and
     * hands bot or FaCard intents to DeepLinkCaptureController again so they are parsed with the
     * new permission.
     */
    public final void parseIncomingIntent() {
        SafeIntent safeIntent = new SafeIntent(this.getIntent());
        if (ActivityUtil.isCalledFromSmartAssistantInterface(safeIntent)) {
            SmartAssistant.resolveIntentMode(safeIntent);
        }

        if (DeepLinkCaptureController.isMireNoIntent(safeIntent)
            || DeepLinkCaptureController.isFaCardIntent(safeIntent)) {
            DeepLinkCaptureController.InstanceHolder.INSTANCE.handleIntent(safeIntent);
        }
    }

    /**
     * Acts only where isTetonProductByDevice is true. It maps the request to the back camera when
     * frontCameraOverride is set, or when the front camera is asked for with fold state 1 and
     * display mode 2. Example: front id, fold state 1, display mode 2 gives the back id. On other
     * products, or in other states, the id comes back unchanged.
     */
    private String resolveCameraId(String cameraId) {
        if (!ProductTypeUtil.isTetonProductByDevice()) {
            return cameraId;
        }
        if (this.frontCameraOverride || (ConstantValue.CAMERA_FRONT_NAME.equals(cameraId)
            && AppUtil.getFoldState() == 1 && AppUtil.getDisplayMode() == 2)) {
            cameraId = ConstantValue.CAMERA_BACK_NAME;
        }
        return cameraId;
    }

    /**
     * Always false on non-fold products. On out-fold products without a front camera it is true
     * for the front id when the display mode is not 3, and for the back id when it is 3. On
     * isTetonProduct devices it is true for the front id in display mode 1. Example: out-fold
     * without front camera, display mode 3, back id gives true.
     */
    private static boolean shouldSwitchForFold(String cameraId) {
        if (!ProductTypeUtil.isFoldDispProduct()) {
            return false;
        }
        boolean shouldSwitch = false;
        boolean isFrontCamera = ConstantValue.CAMERA_FRONT_NAME.equals(cameraId);
        boolean isBackCamera = ConstantValue.CAMERA_BACK_NAME.equals(cameraId);
        if (ProductTypeUtil.isOutFoldWithoutFrontCamera()) {
            boolean isInnerScreenActive = AppUtil.getDisplayMode() == 3;
            if (isFrontCamera && !isInnerScreenActive || isBackCamera && isInnerScreenActive) {
                shouldSwitch = true;
            }
        } else if (ProductTypeUtil.isTetonProduct()) {
            boolean isOuterScreenActive = AppUtil.getDisplayMode() == 1;
            if (isOuterScreenActive && isFrontCamera) {
                shouldSwitch = true;
            }
        }
        return shouldSwitch;
    }

    /**
     * Acts once per resume cycle, and only on car products. When both checks match, the
     * steering-wheel check runs second and its values win. If either the mode or the camera id is
     * empty, nothing is persisted.
     */
    private void handleCarIntelligentIntent(SafeIntent safeIntent) {
        if (this.carIntentChecked) {
            return;
        }
        this.carIntentChecked = true;
        if (!ProductTypeUtil.isCarProduct()) {
            return;
        }

        String modeName = null;
        String cameraId = null;
        if (CarIntelligentUtil.isCalledFromCarIntelligent(safeIntent)) {
            Log.info(TAG, "CAR_INTELLIGENT_app start by car intelligent");
            modeName = CarIntelligentUtil.getModeFromIntentAction(safeIntent);
            cameraId = CarIntelligentUtil.getCameraIdFromIntentPosition(safeIntent, this.cameraEntryType);
        }
        if (CarIntelligentUtil.isCalledFromCarSteeringWheel(safeIntent)) {
            Log.info(TAG, "CAR_INTELLIGENT_app start by car steering wheel.");
            modeName = CarIntelligentUtil.getModeFromUri(safeIntent.getData());
            cameraId = CarIntelligentUtil.getCameraIdFromUri(safeIntent.getData(), this.cameraEntryType);
        }
        if (TextUtils.isEmpty(modeName) || TextUtils.isEmpty(cameraId)) {
            Log.warn(TAG, "CAR_INTELLIGENT_checkIsCarIntelligentIntent but start type error.");
            return;
        }

        this.persistCameraIdAndMode(cameraId, modeName);
        Log.info(TAG, "CAR_INTELLIGENT_app start with mode "
                + modeName + ", camera " + cameraId);
    }

    /**
     * Acts only with camera permission, and only for bot or FaCard intents. The marker extra it
     * puts on the intent makes every later call, including the one on each resume, return early.
     * An intent that DeepLinkCaptureController rejects changes nothing.
     */
    private void handleVoiceAssistantIntent(@NonNull SafeIntent intent) {
        if (!ActivityUtil.hasPermission(this,
            new String[]{"android.permission.CAMERA"})) {
            Log.error(TAG, "HwVoiceAssistant No camera permission,return");
            return;
        }
        boolean isCalledFromBot = DeepLinkCaptureController.isMireNoIntent(intent);
        boolean isCalledFromFaCard = DeepLinkCaptureController.isFaCardIntent(intent);
        Log.info(TAG, "isCalledFromBot = " + isCalledFromBot + ", isCalledFromFaCard=" + isCalledFromFaCard);
        if (!isCalledFromBot && !isCalledFromFaCard) {
            return;
        }
        BundleReader reader = new BundleReader(intent.getExtras());
        if (reader.getString("voice_assistant_capture_intent") != null) {
            Log.error(TAG, "HwVoiceAssistant safeIntent has finished,return");
            return;
        }
        if (!DeepLinkCaptureController.InstanceHolder.INSTANCE.handleIntent(intent)) {
            Log.error(TAG, "HwVoiceAssistant Intent is invalid,return");
            return;
        }
        String modeName = DeepLinkCaptureController.InstanceHolder.INSTANCE.getModeName();
        String cameraId = DeepLinkCaptureController.InstanceHolder.INSTANCE.getCameraId();
        Log.info(TAG, "HwVoiceAssistant mode is " + modeName + " , cameraID is " + cameraId);
        // In the back-for-front capture state, flip-controller special modes are refused for bot
        // intents and the persisted values are left alone; FaCard intents are not refused here.
        if (!isCalledFromFaCard && AppUtil.isBackForFrontCaptureState() && FlipController.getSpecialModeNames()
                .contains(modeName)) {
            ValueLogUtil.log("On back for front capture state, not support mode: ", modeName, TAG);
            return;
        }
        // A FaCard intent in the back-for-front state never triggers the fold switch. Otherwise
        // shouldSwitchForFold decides, and the same result marks the pending capture as aborted.
        boolean isFoldProduct = isCalledFromFaCard && AppUtil.isBackForFrontCaptureState() ?
            false : shouldSwitchForFold(cameraId);
        if (isFoldProduct) {
            this.frontCameraOverride = true;
        }
        DeepLinkCaptureController.InstanceHolder.INSTANCE.setCaptureAborted(isFoldProduct);
        cameraId = resolveCameraId(cameraId);
        // Except on out-fold products, a front-camera request for super slow motion becomes
        // ordinary slow motion.
        if (!ProductTypeUtil.isOutFoldProduct() && ConstantValue.CAMERA_FRONT_NAME.equals(cameraId)
            && "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(modeName)) {
            modeName = "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
        }
        // The switch uses the requested id and mode. For FaCard, a mode that checkFaCardMode flags
        // is then persisted as back-camera PhotoMode instead.
        switchToPersistedCameraMode(cameraId, modeName);
        String persistCameraId = cameraId;
        if (isCalledFromFaCard) {
            if (FaCardUtil.checkFaCardMode(modeName)) {
                persistCameraId = ConstantValue.CAMERA_BACK_NAME;
                modeName = "com.huawei.camera2.mode.photo.PhotoMode";
            }
        }
        persistCameraIdAndMode(persistCameraId, modeName);
        // The marker extra, written back with setIntent, is what stops later resumes from handling
        // this intent again.
        intent.putExtra("voice_assistant_capture_intent", "voice_assistant_capture_flag");
        this.setIntent(intent);
        AppUtil.setIsFromBot(isCalledFromBot);
        AppUtil.setIsFromFaCard(isCalledFromFaCard);
        // The entry source is reported as the bot together with the calling package, or as FaCard
        // with a fixed package. The persisted id is parsed to an int for the FaCard report.
        if (isCalledFromBot) {
            ReporterWrap.atCameraEntryFrom("botcapture", this.getCallingPackage());
        } else {
            ReporterWrap.atCameraEntryFrom("facard", "com.huawei.ohos.camera");
            ReporterWrap.reportFaCardQuickAccessMode(modeName, SecurityUtil.parseInt(persistCameraId));
        }
    }

    /**
     * Needs camera permission. parsShortcutAction records the shortcut action that
     * isCalledFromShortcut checks next. The id is resolved for fold products, and a flagged FaCard
     * mode becomes back-camera PhotoMode.
     */
    private void handleShortcutIntent(Intent intent) {
        if (!ActivityUtil.hasPermission(this, new String[]{"android.permission.CAMERA"})) {
            Log.error(TAG, "checkIsShortcut No camera permission,return");
            return;
        }
        ShortcutRegistry.checkAndInitShortcut(this, false);
        ActivityUtil.parsShortcutAction(intent);
        if (ActivityUtil.isCalledFromShortcut()) {
            Log.info(TAG, "called from shortcut");
            String persistCameraId = ShortcutRegistry.getShortcutCameraId(this, intent);
            String modeName = ShortcutRegistry.getShortcutMode(intent);
            Log.info(TAG, "checkIsShortcut mode is " + modeName + " , cameraID is " + persistCameraId);
            boolean isFoldProduct = AppUtil.isBackForFrontCaptureState() ?
                false : shouldSwitchForFold(persistCameraId);
            if (isFoldProduct) {
                this.frontCameraOverride = true;
            }
            persistCameraId = resolveCameraId(persistCameraId);
            if (FaCardUtil.checkFaCardMode(modeName)) {
                persistCameraId = ConstantValue.CAMERA_BACK_NAME;
                modeName = "com.huawei.camera2.mode.photo.PhotoMode";
            }

            // True on tablets whose beauty mode split APK is missing. Example: a front-beauty
            // shortcut that has resolved to BeautyMode on the back camera ends up as PhotoMode on
            // the front camera.
            boolean isTabletModeSupported = AppUtil.isTabletProduct()
                && !ModeUtil.isSplitApkFileExist("com.huawei.camera2.mode.beauty.BeautyMode");
            if (isTabletModeSupported
                && "com.huawei.camera.shortcut.FRONT_BEAUTY".equals(intent.getAction())) {
                if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)
                    && ConstantValue.CAMERA_BACK_NAME.equals(persistCameraId)) {
                    // Without the beauty mode package, open the front camera in photo mode instead.
                    persistCameraId = ConstantValue.CAMERA_FRONT_NAME;
                    modeName = "com.huawei.camera2.mode.photo.PhotoMode";
                }
            }
            switchToPersistedCameraMode(persistCameraId, modeName);
            persistCameraIdAndMode(persistCameraId, modeName);
        }
    }

    /**
     * A null action returns at once. The ga_intent marker put on the intent stops the same
     * assistant intent from being handled again on a later resume.
     */
    private void handleSmartAssistantIntent(SafeIntent safeIntent) {

        if (safeIntent.getAction() == null) {
            return;
        }

        if (ActivityUtil.isCalledFromSmartAssistantInterface(safeIntent)) {
            Log.info(TAG, "isCalledFromSmartAssistant: true");
            BundleReader reader = new BundleReader(safeIntent.getExtras());
            if (reader.getString("ga_intent") != null) {
                return;
            }
            String modeName = SmartAssistant.resolveIntentMode(safeIntent);
            String persistCameraId = SmartAssistant.getCameraId();
            boolean isFoldProduct = shouldSwitchForFold(persistCameraId);
            if (isFoldProduct) {
                this.frontCameraOverride = true;
            }
            SmartAssistant.setCaptureAbort(isFoldProduct);
            persistCameraId = resolveCameraId(persistCameraId);
            switchToPersistedCameraMode(persistCameraId, modeName);
            persistCameraIdAndMode(persistCameraId, modeName);
            safeIntent.putExtra("ga_intent", "ga_flag");
            this.setIntent(safeIntent);
        }
        Log.info(TAG, "isCalledFromSmartAssistant: false");
    }

    /**
     * Marks store show as supported and persists the store-show id and mode. Like the voice
     * assistant path, it refuses flip-controller special modes in the back-for-front capture
     * state.
     */
    private void handleStoreShowIntent(@NonNull SafeIntent safeIntent) {
        ActivityUtil.parseStoreShowAction(safeIntent);
        if (ActivityUtil.isCalledFromStoreShow()) {
            Log.info(TAG, " called from store show ");
            String persistCameraId = StoreShowRegistry.getStoreShowCameraId(safeIntent);
            String modeName = StoreShowRegistry.getStoreShowCameraMode(safeIntent);
            if (AppUtil.isBackForFrontCaptureState() && FlipController.getSpecialModeNames()
                    .contains(modeName)) {
                ValueLogUtil.log("On back for front capture state, not support mode: ", modeName, TAG);
                return;
            }
            AppUtil.setIsStoreShowSupport(true);
            switchToPersistedCameraMode(persistCameraId, modeName);
            persistCameraIdAndMode(persistCameraId, modeName);
        }
    }

    /**
     * Leaves things alone for either slow-motion mode name. For any other mode, it compares the
     * requested lens with the stored one, and when they differ it persists a slow-motion mode for
     * the new lens so its frame rate and resolution are reset. Every caller then persists the
     * requested mode, so that second write decides the final mode.
     */
    private void switchToPersistedCameraMode(String persistCameraId, String modeName) {
        if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(modeName)
                || "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(modeName)) {
            Log.info(TAG, "do not need to reset the frame rate and resolution for slow motion.");
        } else {
            String defaultCameraId = PreferencesUtil.readPersistCameraId(ActivityUtil.getCameraEntryType(this),
                    HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId());
            // The stored id is read with the camera ability's default camera as fallback. An equal
            // id means there is nothing to reset.
            boolean isNeedUpdate = !defaultCameraId.equals(persistCameraId);
            if (!isNeedUpdate) {
                Log.info(TAG, "The device lens is the same and does not need to be modified.");
            } else {
                Log.info(TAG, "persistCameraId = " + defaultCameraId + "; cameraId = " + persistCameraId);
                // Persisting a slow motion mode resets its frame rate and resolution for the new lens.
                if ((ConstantValue.CAMERA_BACK_NAME.equals(persistCameraId) || !CameraUtil.isFrontSlowMotionSupport())
                        && CameraUtil.isSuperSlowMotionSupported(CameraUtil.getBackCameraCharacteristics()) && !AppUtil.isSuperSlowMotionDisable(0)
                        && SecurityUtil.parseInt(CameraUtil.getDefaultBackSlowMotionFps()) >= 480) {
                    this.persistCameraIdAndMode(persistCameraId, "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
                } else {
                    this.persistCameraIdAndMode(persistCameraId, "com.huawei.camera2.mode.slowmotion.SlowMotionMode");
                }
            }
        }
    }

    /**
     * Sets up the window, registers on the bus for a secure launch, observes the remote log
     * setting, and listens for the remote camera actions. onDestroyTasks undoes the observer and
     * the remote receiver.
     */
    final void registerCameraListeners() {
        this.initWindow();
        Bus bus = this.getBus();
        if (bus != null && this.isSecureCameraIntent()) {
            bus.register(this);
        }
        this.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("hiview_remote_log_state"), true, this.remoteLogObserver);

        AppUtil.setIsShouldShowSettingMenu(false);
        AccessibilityUtil.setUserInMonkey();
        IntentFilter windowMode = new IntentFilter();
        windowMode.addAction("com.huawei.remote.camera.open");
        windowMode.addAction("com.huawei.remote.camera.exit");
        ActivityUtil.registerReceiver(this, this.remoteCameraReceiver, windowMode);
    }

    /**
     * Sets multiWindowExited first, so a failed attempt is not repeated. Nothing is done when the
     * activity is finishing or destroyed, or on car products. Otherwise it starts
     * ExitMultiWindowActivity in a new task and then moves this task back to the front.
     */
    private void exitMultiWindowMode() {
        this.multiWindowExited = true;
        if (this.isFinishing() || this.isDestroyed()) {
            Log.debug(TAG, "CameraActivity has entered multi window and is finishing, there is no need to exit multi window.");
        } else {
            if (ProductTypeUtil.isCarProduct()) {
                Log.info(TAG, "In car product, do not exit multi window.");

            } else {
                Log.debug(TAG, "CameraActivity has entered multi window and fully started, trying to exit multi window once.");
                Intent intent = new Intent();
                intent.setClass(this, ExitMultiWindowActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.error(TAG, CameraUtil.getExceptionMessage(e));
                }

                Log.debug(TAG, "Move current task to front.");
                Object service = getSystemService(Context.ACTIVITY_SERVICE);
                if (service instanceof ActivityManager) {
                    ActivityManager activityManager = (ActivityManager) service;
                    activityManager.moveTaskToFront(CameraActivity.this.getTaskId(),
                            ActivityManager.MOVE_TASK_NO_USER_ACTION);
                }
            }
        }
    }

    /**
     * Takes one of four branches. The first-access preview in the isBaliDisplayMode state comes
     * first. Next is the security welcome page, which returns without a module. Then the user
     * guide, which builds the module with staged tasks. Otherwise the module is built with all its
     * tasks. The vlog guide is considered only when the GPS guide is not needed.
     */
    final void showUserGuideIfNeeded(Bundle bundle) {
        if (CustUtil.isDemoVersion()) {
            new RetailDemoConfigurer().applyRetailDemoSettings();
        }
        boolean isShowGpsDialog = needShowUserGuide(this.cameraEntryType);
        boolean isShowVlogDialog = needShowVlogGuide(this.cameraEntryType);
        isShowVlogDialog = isShowVlogDialog && !isShowGpsDialog;

        if (ViewAnimUtil.isBaliDisplayMode()
                && "true".equals(PreferencesUtil.readIsFirstAccessBaliSecondDisplay())) {
            Log.debug(TAG, "show bali sencond display");
            this.userGuideShowing = true;
            this.setContentView(R.layout.rapid_start_preview);
            this.userGuideLayout = (UserGuideLayout) this.findViewById(R.id.user_guide_layout);
            this.userGuideLayout.initLayout(userGuideListener);
            this.getWindow().setBackgroundDrawable(null);
            this.createCameraModule();
            this.cameraReady = this.cameraModule.createTasksInUserGuide(bundle,
                    this.isSecureCameraIntent(), true, this.quickStarterManager);
            this.createdInStage = true;
        } else if (isShowGpsDialog || isShowVlogDialog) {
            // Shown in the Chinese zone on non-car products until the welcome key is marked done.
            // The method returns without building a module, and SecurityExitListener carries the
            // saved bundle so setup can continue later.
            if (CustomConfigurationUtil.isChineseZone() && !ProductTypeUtil.isCarProduct()
                    && !"done".equals(PreferencesUtil.readString("persist_never_restore",
                    "security_authorize_welomce", null))) {
                this.setContentView(R.layout.security_welcome);
                this.securityWelcomeLayout = (SecurityWelcomeLayout) findViewById(R.id.security_welcome);
                this.securityWelcomeLayout.setMainActivity(this);
                this.securityWelcomeLayout.initLayout(new SecurityExitListener(this, bundle));
                this.getWindow().setBackgroundDrawable(null);
                return;
            }
            Log.debug(TAG, "need to show user guide");
            this.userGuideShowing = true;
            this.setContentView(R.layout.user_guide_layout);
            this.userGuideLayout = (UserGuideLayout) findViewById(R.id.user_guide_layout);
            if (FeatureSwitch.isCarDevice()) {
                userGuideLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            IntLogUtil.log(new StringBuilder("needShowUserGuide entryType = "), cameraEntryType, TAG);
            // The guide opens on the GPS page when any of the entry's low three bits are set, or
            // on car or kidpad devices; otherwise it opens on the mode page. The vlog page comes
            // first when it is needed. Example: entry 2 gives 2 & 7 = 2, so the GPS page.
            boolean isFromModeScreen = ((cameraEntryType & 7) != 0)
                    || FeatureSwitch.isCarDevice() || FeatureGate.isKidpadFeatureEnabled();
            if (isShowVlogDialog) {
                Log.debug(TAG, "need show vlog dialog");
                userGuideLayout.setFromVlogModePage();
            } else if (isFromModeScreen) {
                userGuideLayout.setFromGpsPage();
            } else {
                userGuideLayout.setFromModePage();
            }
            userGuideLayout.initLayout(userGuideListener);
            this.getWindow().setBackgroundDrawable(null);
            this.createCameraModule();
            // The true argument creates only the staged tasks. cameraReady records whether that
            // succeeded, and the remaining tasks wait for finishUserGuide or onModuleResume.
            this.cameraReady = this.cameraModule.createTasksInUserGuide(bundle, this.isSecureCameraIntent(), true, this.quickStarterManager);
            this.createdInStage = true;

            UiModelManager.getInstance(this).bindModel(userGuideLayout, HwResourceModel.class);
        } else {
            Log.debug(TAG, "no need to show user guide");
            // With no guide needed, the welcome page is marked done so that it will not appear at
            // a later launch.
            if (!"done".equals(PreferencesUtil.readString("persist_never_restore",
                    "security_authorize_welomce", null))) {
                PreferencesUtil.writeString("persist_never_restore",
                        "security_authorize_welomce", "done");
            }
            this.userGuideShowing = false;
            this.createCameraModule();
            // Without a guide, the after-guide tasks run at once with false, and only when the
            // first creation step succeeded.
            boolean isTasksCreated = this.cameraModule.createTasksInUserGuide(bundle, this.isSecureCameraIntent(), false, this.quickStarterManager);
            if (isTasksCreated) {
                this.cameraModule.createTasksAfterUserGuide(false);
            }
            this.cameraReady = isTasksCreated;
            // On car devices the car availability check decides cameraReady, replacing the result
            // of task creation.
            if (FeatureSwitch.isCarDevice()) {
                Log.info(TAG, "check car device whether available or not.");
                this.cameraReady = this.cameraModule.checkCarDevice();
            }
        }
    }

    /**
     * Shows the window over the lock screen only for plain launches: not an external capture, not
     * a secure camera, and the keyguard not secure. That case also sets windowInitialized.
     * Display-cutout short-edge layout is set when the notch is in the activity or on
     * isTetonProduct devices, and car products get a stable layout.
     */
    private void initWindow() {
        Log log = Log.begin(TAG, "initWindow");
        if (!ActivityUtil.isExternalCaptureIntent(this)
                && !this.isSecureCameraIntent()
                && !Util.isSecureKeyguard(this)) {
            windowInitialized = true;
            Log.debug(TAG, "initWindow success");
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        this.getWindow().setAttributes(attributes);

        if (BaseUiModel.from(this).getUiInfo().get().notchType
            == NotchType.NOTCH_IN_ACTIVITY || ProductTypeUtil.isTetonProduct()) {
            Log.info(TAG, "set LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }

        if (ProductTypeUtil.isCarProduct()) {
            final View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        Log.debug(TAG, "set displaycutout LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER,end");
        log.end();
    }

    /**
     * Never true on an emulator. In display mode 3 on the isBaliProduct device it follows the
     * first-access flag. Otherwise a done user_guidance key means false; an entry with any low bit
     * set needs only the GPS guidance; any other entry is true. Example: entry 8 gives 8 & 7 = 0,
     * so true until user_guidance is done.
     */
    private static boolean needShowUserGuide(int entryType) {
        if (ExceptionFormatter.isEmulator()) {
            return false;
        }
        if (ProductTypeUtil.isBaliProduct()
                && FoldScreenManager.getDisplayMode() == 3) {
            return "true".equals(PreferencesUtil.readIsFirstAccessBaliSecondDisplay());
        }
        if ("done".equals(PreferencesUtil.readString("persist_never_restore", "user_guidance", null))) {
            return false;
        }
        if ((entryType & 7) != 0) {
            return !"done".equals(PreferencesUtil.readString("persist_never_restore", "user_gps_guidance", null));
        }
        return true;
    }

    /**
     * True only outside isBaliDisplayMode, with vlog and dual video supported, for an entry with
     * none of the low three bits set, and until user_vlog_guidance is marked done.
     */
    private static boolean needShowVlogGuide(int entryType) {
        if (ViewAnimUtil.isBaliDisplayMode()) {
            return false;
        }
        if (!CustUtil.isVlogModeAndDualVideoSupported()) {
            return false;
        }
        if ((entryType & 7) != 0) {
            return false;
        }
        return !"done".equals(PreferencesUtil.readString("persist_never_restore", "user_vlog_guidance", null));
    }

    /**
     * Gives the new module the shared OverTemperatureController, which onDestroyTasks releases
     * later.
     */
    private void createCameraModule() {
        Log log = Log.begin(TAG, "onModuleCreateCommon");
        Log log2 = Log.begin(TAG, "new CameraApi2Module");
        this.cameraModule = new CameraApi2Module(this);
        log2.end();
        this.cameraModule.setOverTemperatureController(this.lifecycleHelper);
        log.end();
    }

    /**
     * Has three cases. With no module yet (the welcome-page path), it builds one with all its
     * tasks and replays focus. After a staged creation, it finishes the remaining tasks. Otherwise
     * it only resumes. A failed creation returns before resumeTasks and before the resume time is
     * recorded.
     */
    private void onModuleResume() {
        CameraApi2Module cameraModule2;
        Log log = Log.begin(TAG, "onModuleResume");
        if (Util.isStartingFromRapid()) {
            this.overridePendingTransition(0, 0);
        }
        PreferencesUtil.onResume(this);
        ActivityUtil.setIsSimpleModeSwitcherShown();
        if (this.cameraModule == null) {
            Log.info(TAG, "onModuleResume mCameraModule == null");
            this.cameraModule = new CameraApi2Module(this);
            this.cameraModule.setOverTemperatureController(this.lifecycleHelper);
            // A null bundle is passed because no saved state is available at resume.
            boolean isTasksCreated = this.cameraModule.createTasksInUserGuide(null,
                    this.isSecureCameraIntent(), false, this.quickStarterManager);
            if (isTasksCreated) {
                this.cameraModule.createTasksAfterUserGuide(false);
            }
            CaptureFlowUtil.logInfo("onModuleResume call onCreateTasks: ", isTasksCreated, TAG);
            if (!isTasksCreated) {
                return;
            }
            // The focus change may have arrived before the module existed, so the saved state is
            // replayed into it.
            this.cameraModule.onWindowFocusChanged(this.windowFocused);
        } else if (this.createdInStage) {
            boolean isSecureCameraIntent = this.isSecureCameraIntent();
            cameraModule2 = this.cameraModule;
            cameraModule2.createTasksAfterUserGuide(true);
            this.cameraReady = true;
            HandlerThreadUtil.runOnMainThread(new androidx.appcompat.widget.CommandById(this, 1));
            this.createdInStage = false;
        } else {
            Log.info(TAG, "cameraModule != null and isCreateInStage != true");
        }
        // On these fold products the override is passed to the module and to FaCardUtil, then
        // cleared, so it affects just this one resume.
        if (ProductTypeUtil.isOutFoldWithoutFrontCamera() || ProductTypeUtil.isTetonProduct()) {
            cameraModule2 = this.cameraModule;
            if (cameraModule2 instanceof CameraApi2Module) {
                cameraModule2.setSplitScreen(this.frontCameraOverride);
                FaCardUtil.setOverrideFlag(frontCameraOverride);
                this.frontCameraOverride = false;
            }
        }
        this.cameraModule.resumeTasks();

        Util.setResumeTime();
        log.end();
    }

    /**
     * Returns the module as its ActivityHolder view, or null before the module exists.
     */
    public final ActivityHolder getCameraController() {
        ActivityHolder activityHolder;
        if (this.cameraModule == null) {
            activityHolder = null;
        } else {
            activityHolder = this.cameraModule;
        }
        return activityHolder;
    }

    public final UiController getUiController() {
        UiController uiController;
        if (this.cameraModule == null) {
            uiController = null;
        } else {
            uiController = this.cameraModule;
        }
        return uiController;
    }

    /**
     * Null before the module exists, and also when the module returns no bus. The instanceof test
     * is what rejects a null value.
     */
    @Override
    @SuppressFBWarnings("BC_VACUOUS_INSTANCEOF")
    public final Bus getBus() {
        Bus bus = null;
        if (this.cameraModule != null) {
            bus = this.cameraModule.getBus();
        }
        if (bus instanceof Bus) {
            return bus;
        }
        return null;
    }

    @Override
    @SuppressFBWarnings("BC_VACUOUS_INSTANCEOF")
    public final CameraEnvironment getCameraEnvironment() {
        CameraEnvironment cameraEnvironment = null;
        if (this.cameraModule != null) {
            cameraEnvironment = this.cameraModule.getCameraEnvironmentForBindings();
        }
        if (cameraEnvironment instanceof CameraEnvironment) {
            return cameraEnvironment;
        }
        return null;
    }

    @Override
    @SuppressFBWarnings("BC_VACUOUS_INSTANCEOF")
    public final FunctionEnvironmentInterface getFunctionEnvironment() {
        FunctionEnvironmentInterface functionEnvironmentInterface = null;
        if (this.cameraModule != null) {
            functionEnvironmentInterface = this.cameraModule.getFunctionEnvironment();
        }
        if (functionEnvironmentInterface instanceof FunctionEnvironmentInterface) {
            return functionEnvironmentInterface;
        }
        return null;
    }

    /**
     * Split plugins add asset paths at run time. When the activity's AssetManager changes (a
     * different instance), every recorded path is added again, through the AssetManager's
     * addAssetPath method reached by reflection, to both this AssetManager and the application's.
     * The identity check is repeated under the lock so that only one thread adds them. A
     * reflection failure is logged, and the remaining paths are skipped.
     */
    @Override
    public final Resources getResources() {
        AssetManager newAssets = this.getAssets();
        if (this.lastAssets != newAssets) {
            CopyOnWriteArraySet<String> copyOnWriteArraySet = SplitPluginLoader.getAddedAssetPaths();
            synchronized (this.resourceLock) {
                Log.info(TAG, "restoreAssetPath");
                if (this.lastAssets != this.getAssets()) {
                    AssetManager assets = this.getAssets();
                    AssetManager globalAssets = AppUtil.getContext().getAssets();
                    try {
                        Method method = assets.getClass().getMethod("addAssetPath", String.class);
                        for (String assetPath : copyOnWriteArraySet) {
                            Log.info(TAG, "restore asset path: " + assetPath);
                            method.invoke(assets, assetPath);
                            method.invoke(globalAssets, assetPath);
                        }
                    } catch (NoSuchMethodException e) {
                        Log.error(TAG, "restoreAssetPath failed, " + CameraUtil.getExceptionMessage(e));
                    } catch (IllegalAccessException e) {
                        Log.error(TAG, "restoreAssetPath failed, " + CameraUtil.getExceptionMessage(e));
                    } catch (InvocationTargetException e) {
                        Log.error(TAG, "restoreAssetPath failed, " + CameraUtil.getExceptionMessage(e));
                    }
                }
            }
            this.lastAssets = newAssets;
        }
        return super.getResources();
    }

    /**
     * True only while the guide flag is set and a guide layout exists. The security welcome page
     * sets neither.
     */
    public final boolean isUserGuideVisible() {
        return this.userGuideShowing && this.userGuideLayout != null;
    }

    /**
     * A null mode writes nothing, not even the id; a null id writes only the mode. Then come the
     * rear-camera extension switches for video, smart follow and SyroVik, the mode-group state,
     * the slow-motion fps and resolution, and the front slow-motion defaults. All of these keys
     * are derived from the id and mode just written.
     */
    private void persistCameraIdAndMode(String persistCameraId, String modeName) {
        if (modeName == null) {
            return;
        }
        Log.warn(TAG, "persistCameraIdAndMode, cameraId=" + persistCameraId + ", mode=" + modeName);
        if (persistCameraId != null) {
            PreferencesUtil.writePersistCameraId(ActivityUtil.getCameraEntryType(this), persistCameraId, true);
        }

        PreferencesUtil.writePersistMode(ActivityUtil.getCameraEntryType(this), modeName, true);
        if (!StringUtil.isEmptyString(persistCameraId)) {
            // Only for a non-front lens: video turns both extension switches off, smart follow
            // turns only the mode-switch extension on, and SyroVik turns only the stabilizer on.
            if (!CameraUtil.isFrontCamera(GlobalCameraManager.getInstance().getCharacteristics(persistCameraId))) {
                if ("com.huawei.camera2.mode.video.VideoMode".equals(modeName)) {
                    PreferencesUtil.writeString("persist_on_awhile", "button_mode_switch_extension_name",
                                                2, 48, "off");
                    PreferencesUtil.writeString("persist_on_awhile", "super_stabilizer_entry_function",
                                                2, 48, "off");
                } else if ("com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(modeName)) {
                    PreferencesUtil.writeString("persist_on_awhile", "button_mode_switch_extension_name",
                                                2, 48, "on");
                    PreferencesUtil.writeString("persist_on_awhile", "super_stabilizer_entry_function",
                                                2, 48, "off");
                } else if ("com.huawei.camera2.mode.syrovik.SyroVikMode".equals(modeName)) {
                    PreferencesUtil.writeString("persist_on_awhile", "button_mode_switch_extension_name",
                                                2, 48, "off");
                    PreferencesUtil.writeString("persist_on_awhile", "super_stabilizer_entry_function",
                                                2, 48, "on");
                } else {
                    Log.pass();
                }
            }
        }
        if (ActivityUtil.PERSIST_MODE_GROUP_STATE_MODES.contains(modeName)) {
            PreferencesUtil.persistModeGroupState(modeName, this, true);
        }

        // Super slow motion uses the default back fps as it is. The second branch is taken for
        // slow motion, and also whenever super slow motion is disabled, whatever the mode. It caps
        // the fps: a default of "960" exceeds 480 and is written as 120, while "240" is kept as
        // 240.
        if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(modeName)
            && CameraUtil.isSuperSlowMotionSupported(CameraUtil.getBackCameraCharacteristics())
            && !AppUtil.isSuperSlowMotionDisable(0)) {
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode", this, false);
            SlowMotionUtil.writePersistModeAndVideoFps("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode",
                    CameraUtil.getDefaultBackSlowMotionFps());
            CameraResolutionUtil.setSuperSlowMotionResolution(CameraUtil.getDefaultBackSlowMotionFps());
        } else if ("com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(modeName) || AppUtil.isSuperSlowMotionDisable(0)) {
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.slowmotion.SlowMotionMode", this, false);
            if (SecurityUtil.parseInt(CameraUtil.getDefaultBackSlowMotionFps()) > 480) {
                SlowMotionUtil.writePersistModeAndVideoFps("com.huawei.camera2.mode.slowmotion.SlowMotionMode",
                        String.valueOf(120));
                CameraResolutionUtil.setSuperSlowMotionResolution(String.valueOf(120));
            } else {
                SlowMotionUtil.writePersistModeAndVideoFps("com.huawei.camera2.mode.slowmotion.SlowMotionMode",
                        CameraUtil.getDefaultBackSlowMotionFps());
                CameraResolutionUtil.setSuperSlowMotionResolution(CameraUtil.getDefaultBackSlowMotionFps());
            }
        } else {
            Log.debug(TAG, "Not in slow motion.");
        }

        // For the front lens, the slow-motion state and the front default slow-motion size are
        // always written.
        if (ConstantValue.CAMERA_FRONT_NAME.equals(persistCameraId)) {
            PreferencesUtil.writeString("persist_on_awhile", "slowmotion_video_state",
                    1, 48,
                    "com.huawei.camera2.mode.slowmotion.SlowMotionMode");
            PreferencesUtil.writeString("persist_on_awhile", "high_speed_video_resolution_extension", 1, 48, CameraUtil.getDefaultFrontSlowMotionSize());
        }
    }

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * Whether this camera was started over the lock screen.
     *
     * @return the same as isSecureCameraIntent
     */
    public final boolean isSecureCamera() {
        return isSecureCameraIntent();
    }

    /**
     * Runs the work that needs the camera module: a secure camera listens on the module's bus,
     * which did not exist when the activity was created.
     */
    public final void initAfterModuleCreated() {
        // moduleBusRegistered makes this register the activity on the bus at most once, and only
        // for a secure launch whose module already has a bus.
        Bus bus = this.getBus();
        if (bus != null && this.isSecureCameraIntent() && !this.moduleBusRegistered) {
            bus.register(this);
            this.moduleBusRegistered = true;
        }
    }

    /**
     * Called when the quick-start preview shows its first frame; it is handled as the first frame
     * drawn, a recycled one when a frame was drawn before.
     */
    public final void onPreviewReady() {
        // The first call passes false and reports startup timing. Once a frame has been drawn,
        // later calls pass true and skip the report.
        onFirstFrameDraw(this.firstFrameDrawn);
    }

    /**
     * Records a dialog shown under its title resource id.
     *
     * @param titleSourceId    title resource id of the dialog
     * @param alertDialog      the dialog
     * @param negativeRunnable the dialog's negative action, may be null
     */
    public final void addAlertDialog(int titleSourceId, AlertDialog alertDialog, Runnable negativeRunnable) {
        // A later dialog with the same title id replaces the earlier entry. isAlertDialogShowing
        // and notifyAlertDialogDismiss read this map.
        this.alertDialogs.put(titleSourceId, alertDialog);
    }

    /**
     * Forgets the dialog recorded under this title resource id.
     *
     * @param titleSourceId title resource id of the dialog
     */
    public final void removeAlertDialog(int titleSourceId) {
        this.alertDialogs.remove(titleSourceId);
    }

    /**
     * Whether a dialog with this title resource id is showing.
     *
     * @param titleSourceId title resource id of the dialog
     * @return true while such a dialog is shown
     */
    public final boolean isAlertDialogShowing(int titleSourceId) {
        AlertDialog alertDialog = this.alertDialogs.get(titleSourceId);
        return alertDialog != null && alertDialog.isShowing();
    }

    /**
     * Reads the current intent on every call. After setSecureCameraAction rewrites the action to
     * the secure still-image action, this returns true. Apart from the two secure actions, the
     * secure_camera extra decides.
     */
    public final boolean isSecureCameraIntent() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return false;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        String action = safeIntent.getAction();
        if ("android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action)) {
            return true;
        }
        if ("android.media.action.IMAGE_CAPTURE_SECURE".equals(action)) {
            return true;
        }
        return safeIntent.getBooleanExtra("secure_camera", false);
    }

    public final boolean isStartFromWatch() {
        return this.startFromWatch;
    }

    /**
     * Registers both the screen-off and the home-pressed receivers, and only once, thanks to
     * receiversRegistered. onDestroyTasks unregisters them for secure launches.
     */
    private void registerHomeKeyReceivers() {
        if (this.receiversRegistered) {
            return;
        }
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        ActivityUtil.registerReceiver(this, this.screenOffReceiver, screenOffFilter);
        Log.info(TAG, "register security camera homeKey broadcast Receiver");
        IntentFilter homeFilter = new IntentFilter("com.huawei.action.HOME_PRESSED");
        ActivityUtil.registerReceiver(this, this.homeKeyReceiver, homeFilter);
        this.receiversRegistered = true;
    }

    public final boolean isFoldLandscapeReady() {
        // True when the entry type has no bits above the low three. Example: 4 & 7 = 4 equals 4,
        // so true, and the cover state is returned on landscape products; 16 & 7 = 0 differs from
        // 16, so the method returns true.
        boolean isTinyCameraEntry = ((this.cameraEntryType & 7) == this.cameraEntryType);
        if (isTinyCameraEntry && ProductTypeUtil.isLandScapeProduct()) {
            return this.surfaceCoverHidden;
        }
        return true;
    }

    /**
     * Picks the start type in the order Hard, Cold, Hot from HardBootTracker. If none is set it
     * returns before any timing. time_used is now minus the tracker's init time. The matching
     * tracker flag is cleared so the next report cannot count the same start again.
     */
    public final void reportOnFirstFrame() {
        HandlerThreadUtil.runOnMainThread(new androidx.appcompat.widget.CommandById(this, 1));

        Log log = Log.begin(TAG, "reportOnFirstFrame");
        long first_time = SystemClock.elapsedRealtime();
        CameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_LAUNCH_END", "JLID_CAMERA_LAUNCH_END");

        ReporterWrap.initialize();
        ReporterWrap.initCurrentTimes();

        String cameraStartType;
        if (HardBootTracker.isHardStart()) {
            cameraStartType = "Hard";
        } else if (HardBootTracker.isReady()) {
            cameraStartType = "Cold";
        } else if (HardBootTracker.isDone()) {
            cameraStartType = "Hot";
        } else {
            Log.info(TAG, "not camera start state");
            log.end();
            return;
        }

        Log.debug(TAG, "reportCameraStart, startType={}", cameraStartType);
        long time_used = first_time - HardBootTracker.getInitTime();
        switch (cameraStartType) {
            case "Hot":
                CameraPerformanceRadar.reportCameraHotStartEnd();
                Log.info("d", "camera hot start cost " + time_used + "ms");
                HardBootTracker.setDone(false);
                break;
            case "Cold":
                CameraPerformanceRadar.reportCameraColdStartEnd();
                Log.info("d", "camera cold start cost " + time_used + "ms");
                HardBootTracker.setReady(false);
                break;
            case "Hard":
                Application application = this.getApplication();
                if (application instanceof CameraApplication) {
                    ((CameraApplication) application).clearStartupFlag();
                }

                CameraPerformanceRadar.reportCameraHardStartEnd();
                Log.info("d", "camera hard start cost " + time_used + "ms");
                HardBootTracker.setIsHardStart(false);
                break;
            default:
                Log.error(TAG, "camera start type error");
        }

        this.startupTaskRunner.setListener(new PerformanceReportConsumer(this, cameraStartType, first_time));
        this.startupTaskRunner.start();
        // A zero createTimeMillis means the frame was already timed, so it is skipped. Example:
        // created at 1000 and frame at 5500 gives 4500 > 4000, so an abnormal performance event
        // and a radar entry are recorded.
        if (this.createTimeMillis != 0) {
            long totalCost = System.currentTimeMillis() - this.createTimeMillis;
            Log.verbose(TAG, "Camera from onCreate to first preview frame cost time = "
                            + totalCost + " ms");
            if (totalCost > 4000) {
                CameraBusinessMonitor.reportAbnormalPerformanceEvent(
                        "show_1st_preview", "show first preview from create costs:" +
                                totalCost);
                CameraBusinessRadar.saveRadarWithLog("104", "1103",
                        "show first preview from create:" + totalCost);

            }
            this.createTimeMillis = 0;
        }
        log.end();
    }

    /**
     * Clears the mode entries, the shortcut registry and the deep-link capture list, then runs the
     * shortcut and voice assistant handlers again with the granted permission. A voice intent that
     * already carries its marker extra is still skipped.
     */
    public final void reEnterAfterPermissionGranted(@NonNull SafeIntent safeIntent) {
        Log.debug(TAG, "reEnterAfterPermissionGranted");
        PluginManagerInterface mPluginManager = cameraModule != null ? cameraModule.getPluginManager() : null;

        if (mPluginManager != null) {
            ModePluginManager modePluginManager = (ModePluginManager)(cameraModule != null ? cameraModule.getPluginManager() : null);
            modePluginManager.clearModeEntries();
        }
        ShortcutRegistry.clear();
        DeepLinkCaptureController.InstanceHolder.INSTANCE.clearCaptureModeList();
        this.handleShortcutIntent(safeIntent);
        this.handleVoiceAssistantIntent(safeIntent);
    }

    /**
     * While a guide or the outer-screen prompt is showing, the normal view dispatch runs. With no
     * module, the event is reported as not handled. Otherwise the module decides, and
     * superDispatchTouchEvent gives it a public way back to the normal dispatch.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (this.userGuideShowing || OuterScreenPromptView.isShowing()) {
            return super.dispatchTouchEvent(event);
        }
        if (this.cameraModule == null) {
            Log.debug(TAG, "cameraModule is null");
            return false;
        }
        return this.cameraModule.handleTouchEvent(event);
    }

    /**
     * Does nothing when the app is unsupported. Otherwise it leaves the bus and the secure
     * receivers, has the module notify and destroy its tasks, and recycles the guide. Unless
     * cold-start mode is remembered, it resets financial entries and the AI switches. Last it
     * releases the temperature controller, the observer and the remote receiver.
     */
    @Override
    protected final void onDestroyTasks() {
        if (!this.appSupported) {
            Log.debug(TAG, "app not support");
            return;
        }
        Bus bus = this.getBus();
        if (bus != null && this.isSecureCameraIntent()) {
            bus.unregister(this);
        }
        Log log = Log.begin(TAG, "onDestroyTasks");
        if (this.isSecureCameraIntent() && this.receiversRegistered) {
            ActivityUtil.unregisterReceiver(this, this.screenOffReceiver);
            ActivityUtil.unregisterReceiver(this, this.homeKeyReceiver);
            this.receiversRegistered = false;
        }

        if (this.cameraModule != null) {
            this.cameraModule.notifyDestroyCallbacks();
            this.cameraModule.destroyTasks();
        }
        this.displayHelper = null;

        if (this.isUserGuideVisible()) {
            this.userGuideLayout.recycleResource();
        }

        if (!CustomConfigurationUtilHelper.isRememberColdStartmode()) {
            int cameraEntry = ActivityUtil.getCameraEntryType(this);
            // Unless cold-start mode is remembered, entries 16 and 32 are reset to back-camera
            // PhotoMode, and the AI switch is turned off for both the back and the front camera.
            if (cameraEntry == 16
                    || cameraEntry == 32) {
                String financialCameraId = ConstantValue.CAMERA_BACK_NAME;
                String financialModeName = "com.huawei.camera2.mode.photo.PhotoMode";
                this.switchToPersistedCameraMode(financialCameraId, financialModeName);
                this.persistCameraIdAndMode(financialCameraId, financialModeName);
            }
            int cameraId = ConstantValue.CAMERA_BACK_ID;
            if (CustomConfigurationUtil.isAiSwitchOn(cameraId)) {
                Log.info(TAG, "turn off ai with camera " + cameraId);
                PreferencesUtil.setAiSwitchOn(cameraId, "off");
            }
            cameraId = ConstantValue.CAMERA_FRONT_ID;
            if (CustomConfigurationUtil.isAiSwitchOn(cameraId)) {
                Log.info(TAG, "turn off ai with camera " + cameraId);
                PreferencesUtil.setAiSwitchOn(cameraId, "off");
            }
        }

        if (this.lifecycleHelper != null) {
            this.lifecycleHelper.release();
        }
        this.getContentResolver().unregisterContentObserver(this.remoteLogObserver);
        AppUtil.setIsDynamicGroupNameStory(false);
        ActivityUtil.unregisterReceiver(this, this.remoteCameraReceiver);
        log.end();
    }

    /**
     * Only a first, non-recycled frame reports startup timing. The rapid-start helper is told
     * about the frame in both cases, and firstFrameDrawn is set last so that later previews count
     * as recycled.
     */
    @Override
    public final void onFirstFrameDraw(boolean isRecycle) {
        super.onFirstFrameDraw(isRecycle);

        Log log = Log.begin(TAG, "onFirstFrameDraw");
        if (!isRecycle) {
            this.reportOnFirstFrame();
        }
        if (this.displayHelper != null) {
            this.displayHelper.onFrameDrawn();
        }

        HandlerThreadUtil.runOnMainThread(new androidx.appcompat.widget.CommandById(this, 1));

        HandlerThreadUtil.runOnMainThread(new StartupTask(this, 1));

        firstFrameDrawn = true;
        log.end();
    }

    public final boolean superDispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * A bot VIEW over a secure lock finishes this activity and its static secure twin. It then
     * relaunches the intent in a cleared, new task, limited to this package. The module and the
     * rapid helper still receive the intent afterwards.
     */
    @Override
    protected final void onNewIntentTasks(Intent intent) {
        SafeIntent safeIntent = new SafeIntent(intent);
        this.fromNewIntent = true;
        if (ActivityUtil.isCalledFromBotAndSecureLock(this, safeIntent)
                && "android.intent.action.VIEW".equals(safeIntent.getAction())) {
            Log.info(TAG, "set action from view to secure");
            SecureCameraActivity.finishStaticActivity();
            SecurityUtil.safeFinishActivity(this);
            Log.info(TAG, "from bot current activity is finish ");
            safeIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            safeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            safeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            safeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            safeIntent.setPackage("com.huawei.camera");
            try {
                this.startActivity(safeIntent);
            } catch (ActivityNotFoundException e) {
                Log.error(TAG, CameraUtil.getExceptionMessage(e));
            }
        }
        if (this.cameraModule != null) {
            this.cameraModule.handleNewIntent(safeIntent);
        }
        if (this.displayHelper != null) {
            this.displayHelper.onNewIntent();
        }
    }

    /**
     * With a default mode in the intent, the persisted lens is saved as lastCameraId. A
     * default_camera that names neither the back nor the front camera is replaced by that
     * persisted lens, and a different lens is written as the start camera. With third-camera tag
     * "1", the persisted lens is flipped: "1" gives "0", and "0" gives "1".
     */
    public final void thirdCameraCreate() {
        Log log = Log.begin(TAG, "thirdCameraCreate");
        this.defaultCameraId = null;
        this.defaultMode = null;
        this.lastCameraId = null;
        SafeIntent safeIntent = new SafeIntent(this.getIntent());
        BundleReader reader = new BundleReader(safeIntent.getExtras());
        this.defaultCameraId = reader.getString("default_camera");
        this.defaultMode = reader.getString("default_mode");
        String backCameraId = ConstantValue.CAMERA_BACK_NAME;
        String thirdCameraTag = PreferencesUtil.readThirdCameraTag(backCameraId);
        if (this.defaultMode != null) {
            this.lastCameraId = PreferencesUtil.readPersistCameraId(this.cameraEntryType, backCameraId);
            BuilderLogUtil.log(new StringBuilder("lastCameraId="), this.lastCameraId, TAG);
            if (!backCameraId.equals(this.defaultCameraId)
                    && !ConstantValue.CAMERA_FRONT_NAME.equals(this.defaultCameraId)) {
                this.defaultCameraId = this.lastCameraId;
            }
            if (!this.lastCameraId.equals(this.defaultCameraId)) {
                PreferencesUtil.writeStartCameraId(this.cameraEntryType, this.defaultCameraId, "1");
            }
        } else if ("1".equals(thirdCameraTag)) {
            this.lastCameraId = PreferencesUtil.readPersistCameraId(this.cameraEntryType, backCameraId);
            String startCameraId = !"0".endsWith(this.lastCameraId) ? "0" : "1";
            PreferencesUtil.writeStartCameraId(this.cameraEntryType, startCameraId, "0");
        } else {
            Log.info(TAG, "defaultModeInIntent == null and thirdCameraTag != 1");
        }
        log.end();
    }

    /**
     * In split screen at half fold, pausing finishes the activity instead. Otherwise it records
     * the quick-pause watch case, clears the per-cycle flags and the start trackers, restores
     * lastCameraId, and pauses the module unless a guide is showing. When cameraReady is false,
     * the guide and other cleanup at the end is skipped.
     */
    @Override
    protected void onPauseTasks2() {
        // With split screen supported, the module's weak reference to the activity is cleared
        // here, and onResumeTasks2 sets it again.
        if (CustomConfigurationUtil.isSplitScreenSupport() && cameraModule != null
                && cameraModule.getActivityRef() != null) {
            cameraModule.getActivityRef().clear();
            cameraModule.setActivityRef(null);
            Log.info(TAG, "ActivityInSplitScreen pause and clear ");
        }
        AltProductUtil.setSplitScreenFlag(isInMultiWindowMode());
        if (AltProductUtil.isSplitScreenFlag() && AppUtil.getInSplitScreenHalfFoldState()) {
            Log.info(TAG, "current state is alta split screen on half fold,then call pause");
            SecurityUtil.safeFinishActivity(this);
            return;
        } else {

            Log log = Log.begin(TAG, "onPauseTasks");
            if (!this.appSupported) {
                return;
            }
            // A pause within 500 ms of a watch-started resume keeps startFromWatch set for the
            // next resume.
            if (this.lastStartTime > 0 && (System.currentTimeMillis() - this.lastStartTime < 500)) {
                Log.info(TAG, "setIsStartFromWatch");
                this.startFromWatch = true;
            }
            this.quickStarterManager.cancelPendingRequest();
            this.fromNewIntent = false;
            this.paused = true;
            this.carIntentChecked = false;
            // Car intent action, data and extras are removed only after a frame has been drawn, so
            // the same car request is not applied again on the next resume.
            if (this.firstFrameDrawn) {
                SafeIntent safeIntent = this.getSafeIntent();
                if (CarIntelligentUtil.isCalledFromCarIntelligent(safeIntent)) {
                    Log.debug(TAG, "remove car intelligent intent data to avoid use again.");
                    safeIntent.setAction(null);
                    safeIntent.removeExtra("start_from");
                    safeIntent.removeExtra("action_type");
                    safeIntent.removeExtra("position");
                    this.setIntent(safeIntent);
                }
                if (CarIntelligentUtil.isCalledFromCarSteeringWheel(safeIntent)) {
                    Log.debug(TAG, "remove car steering wheel intent data to avoid use again.");
                    safeIntent.setAction(null);
                    safeIntent.setData(null);
                    this.setIntent(safeIntent);
                }
            }
            this.intentProcessed = false;
            HardBootTracker.setIsHardStart(false);
            Application app = this.getApplication();
            if (app instanceof CameraApplication) {
                ((CameraApplication) app).clearStartupFlag();
                ((CameraApplication) app).setSecondaryReady(false);
            }
            HardBootTracker.setReady(false);
            HardBootTracker.setDone(false);
            SmartAssistant.reset();
            ActivityUtil.onPause();
            Log log1 = Log.begin(TAG, "LcdCompensateChanged");
            Bus bus = this.getBus();
            if (bus != null) {
                bus.post(new GlobalChangeEvent.LcdCompensateChanged(false, -1));
            }
            log1.end();
            // Writes back the persisted lens that thirdCameraCreate replaced. onRestartTasks
            // writes the intent's lens again.
            if (this.defaultMode != null && this.lastCameraId != null && !this.lastCameraId.equals(this.defaultCameraId)) {
                PreferencesUtil.writeStartCameraId(this.cameraEntryType, this.lastCameraId, "0");
            }
            if (this.cameraModule != null && !this.userGuideShowing) {
                this.cameraModule.pauseTasks();
            } else {
                Log.debug(TAG, "cameraModule is null, or isUserGuideShowing is true.");
            }

            if (this.startupTaskRunner != null) {
                this.startupTaskRunner.stop();
            }
            PreferencesUtil.onPause();
            if (this.displayHelper != null) {
                this.displayHelper.onPause();
            }
            DistributedUtil.onPauseForDistributeMode(this);
            if (!this.cameraReady) {
                return;
            }
            Util.setHasShowLowTempDialog(false);
            AppUtil.printDebugInfo();
            DeepLinkCaptureController.InstanceHolder.INSTANCE.reset();
            if (this.userGuideLayout != null) {
                this.userGuideLayout.clearMessage();
                this.userGuideLayout.onPause();
            }
            if (this.isUserGuideVisible()) {
                this.userGuideLayout.recycleAnimationResource();
            }
            this.frontCameraOverride = false;
            if (!ActivityUtil.isInMultiWindow(this)) {
                this.multiWindowExited = false;
            }
            log.end();
            Log.dmem(TAG, "onPauseTasks");
        }
    }

    @Override
    protected final void onRestartTasks() {
        if (!this.appSupported) {
            return;
        }
        Log log = Log.begin(TAG, "onRestartTasks");
        if (this.cameraModule != null) {
            this.cameraModule.restartTasks();
        }
        if (this.defaultMode != null && this.lastCameraId != null && !this.lastCameraId.equals(this.defaultCameraId)) {
            PreferencesUtil.writeStartCameraId(this.cameraEntryType, this.defaultCameraId, "1");
        }
        this.createTimeMillis = System.currentTimeMillis();
        log.end();
    }

    /**
     * Stops early when the app is unsupported or the camera is not ready; on car devices it checks
     * availability again first. It sets the lock-screen window flags, re-runs the intent handlers,
     * records a hot start, and saves the last camera id. Then it either resumes the module or
     * keeps the guide. Last come the keyguard dismissal, the pending configuration and the watch
     * stamp.
     */
    @Override
    protected void onResumeTasks2() {
        Log log = Log.begin(TAG, "onResumeTasks");
        if (!this.appSupported) {
            return;
        }
        if (FeatureSwitch.isCarDevice()) {
            Log.info(TAG, "check car device whether available or not.");
            this.cameraReady = this.cameraModule.checkCarDevice();
        }
        if (!this.cameraReady) {
            return;
        }
        AltProductUtil.setSplitScreenFlag(isInMultiWindowMode());
        AppUtil.setActivity(this);
        ActivityUtil.notifyState(true, true, this);
        if (this.isUserGuideVisible()) {
            WatchConnectServiceManager.getInstance().onHwCameraNotify(1, "4");
            WatchConnectServiceManager.getInstance().setStartFromHwWatch(false);
            WatchConnectServiceManager.getInstance().setIsInWatchConnectStatus(false);
        }
        // For non-secure launches: a secure keyguard or an external capture clears
        // show-when-locked, unless the persisted mode is underwater. Any other launch adds the
        // flag.
        if (!this.isSecureCameraIntent()) {
            if (Util.isSecureKeyguard(this)
                    || ActivityUtil.isExternalCaptureIntent(this)) {
                if (!"com.huawei.camera2.mode.underwater.UnderWaterMode".equals(PreferencesUtil.readPersistMode(this.cameraEntryType, null))) {
                    Log.debug(TAG, "clear FLAG_SHOW_WHEN_LOCKED flag");
                    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                }
            } else {
                Log.debug(TAG, "set FLAG_SHOW_WHEN_LOCKED flag");
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }

        DistributedUtil.prepareDistributeMode(this);

        // Skips the smart assistant handler once, right after onCreateExtra has already run it,
        // then clears the flag so later resumes run it.
        if (!this.intentProcessed) {
            this.handleSmartAssistantIntent(new SafeIntent(this.getIntent()));
        } else {
            this.intentProcessed = false;
        }

        this.handleVoiceAssistantIntent(new SafeIntent(this.getIntent()));
        this.handleCarIntelligentIntent(this.getSafeIntent());

        if (Util.isStartFromWaterProofCase()) {
            String cameraId = ConstantValue.CAMERA_BACK_NAME;
            String modeName = "com.huawei.camera2.mode.underwater.UnderWaterMode";
            this.switchToPersistedCameraMode(cameraId, modeName);
            this.persistCameraIdAndMode(cameraId, modeName);
            Util.setStartFromWaterProofCase(false);
        }
        CameraPerformanceRadar.reportCameraOnResume();
        if (!this.windowInitialized) {
            this.initWindow();
            ActivityUtil.setImmersiveProductNavigationBar(this);
        }

        // A resume that is neither a hard start (startup flag set) nor a cold start (tracker
        // ready) is counted as hot. Its init time is set here so that reportOnFirstFrame can
        // measure it.
        Application application = this.getApplication();
        if (application instanceof CameraApplication
            && !((CameraApplication) application).isStartupFlagSet()
            && !HardBootTracker.isReady()) {
            CameraPerformanceRadar.reportCameraHotStartBegin();
            HardBootTracker.setInitTime(SystemClock.elapsedRealtime());
            HardBootTracker.setDone(true);
        }

        CameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_ONRESUME", "JLID_CAMERA_ONRESUME");
        ActivityUtil.onResume();

        int cameraEntryPoint = ActivityUtil.getCameraEntryType(this);
        PreferencesUtil.writeLastCameraId(cameraEntryPoint,
                PreferencesUtil.readPersistCameraId(
                        cameraEntryPoint, ConstantValue.CAMERA_BACK_NAME));

        Log log1 = Log.begin(TAG, "persistDefaultZoomIfNeed");
        Intent intent = this.getIntent();
        if (intent != null && CustomConfigurationUtilHelper.diyDefaultZoomRatio()) {
            SafeIntent safeIntent = new SafeIntent(intent);
            String defaultZoomStr = safeIntent.getStringExtra("setDefaultZoom");
            if (defaultZoomStr != null) {
                PreferencesUtil.writeDefaultZoomValue(defaultZoomStr);
            }
        }
        log1.end();

        this.paused = false;
        if (this.displayHelper != null) {
            this.displayHelper.onResume();
        }
        Util.setLowTemp(CustomConfigurationUtil.isLowTempToFlash());
        if (Util.isStartingFromRapid()) {
            this.overridePendingTransition(0, 0);
        }
        // When neither guide is needed any longer, the guide resources are recycled and the module
        // resumes. Otherwise the guide reloads its resources and the rapid helper is told a frame
        // was drawn, since no preview will draw one.
        if (!needShowUserGuide(cameraEntryPoint) && !needShowVlogGuide(cameraEntryPoint)) {
            if (this.isUserGuideVisible()) {
                this.userGuideLayout.recycleResource();
            }
            this.userGuideShowing = false;
            this.onModuleResume();
        } else {
            if (this.isUserGuideVisible()) {
                this.userGuideLayout.reLoadResourceIfNeed();
            }
            if (this.displayHelper != null) {
                this.displayHelper.onFrameDrawn();
            }
            this.userGuideShowing = true;
        }

        // Sets the weak reference again after onPauseTasks2 cleared it, but only when none is set.
        if (CustomConfigurationUtil.isSplitScreenSupport() && cameraModule != null
                && cameraModule.getActivityRef() == null) {
            cameraModule.setActivityRef(new WeakReference<>(this));
            Log.info(TAG, "ActivityInSplitScreen resume ");
        }

        if (this.userGuideLayout != null) {
            this.userGuideLayout.openClickAwhile();
        }

        Log log2 = Log.begin(TAG, "dismissKeyguardIfNeed");
        KeyguardManager keyguardManager = this.getSystemService(KeyguardManager.class);
        // Asks to dismiss the keyguard only for a plain launch that is not from the lock screen
        // (or comes from rapid start), and only while the keyguard is locked but not secure.
        boolean shouldRequestDismiss = !ActivityUtil.isExternalCaptureIntent(this)
                && !this.isSecureCameraIntent()
                && (!"LockScreen".equals(this.getIntent().getStringExtra("start_from")) ||
                "rapid".equals(this.getIntent().getStringExtra("startFrom")))
                && !keyguardManager.isKeyguardSecure()
                && keyguardManager.isKeyguardLocked();

        if (shouldRequestDismiss) {
            keyguardManager.requestDismissKeyguard(this, null);
        }
        log2.end();

        workHandler.post(new ControllerTaskRunnable(0));
        if (ProductTypeUtil.isFoldDispProduct()) {
            UiModelManager modelManager = UiModelManager.getInstance(this);
            modelManager.update();
        }

        // Applies a configuration that arrived while paused. It stays pending while the module is
        // still null.
        if (pendingConfiguration != null) {
            if (this.cameraModule != null) {
                this.cameraModule.handleConfigurationChanged(pendingConfiguration);
                pendingConfiguration = null;
            }
        }

        PermissionUtil.checkCoarseLocationPermission(this);
        if (this.cameraModule != null && ViewAnimUtil.isBaliDisplayMode()) {
            CameraApi2Module.resetModuleHelper();
        }

        updateRemoteLogState();
        // Stamps lastStartTime only for a watch start, then clears the flag. onPauseTasks2
        // compares the stamp with its 500 ms window.
        this.lastStartTime = 0;
        if (this.startFromWatch) {
            this.lastStartTime = System.currentTimeMillis();
        }
        this.startFromWatch = false;
        this.handleStoreShowIntent(new SafeIntent(this.getIntent()));
        log.end();
    }

    /**
     * A Handler built without a looper uses the looper of the constructing thread; the activity is
     * constructed on the main thread, so onChange runs there.
     */
    private ContentObserver remoteLogObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.info(TAG, "hiview_remote_log_state value changed!");
            updateRemoteLogState();
        }
    };

    /**
     * The flag is true only when the global setting exists and its value contains the fixed code.
     * A missing setting gives false.
     */
    private void updateRemoteLogState() {
        String cameraState = Settings.Global.getString(this.getBaseContext().getContentResolver(),
                "hiview_remote_log_state");
        boolean stateValue = cameraState != null && cameraState.contains("907");
        Log.settingTriggerReInit(stateValue);
    }

    /**
     * Does nothing when the app is unsupported. On the product type checked below, a start while
     * in multi-window tries to leave it.
     */
    @Override
    protected final void onStartTasks() {
        if (!this.appSupported) {
            return;
        }
        ActivityUtil.notifyState(true, true, this);
        if (ProductTypeUtil.isFoldDispProduct()) {
            UiModelManager modelManager = UiModelManager.getInstance(this);
            modelManager.update();
        }
        if (!RapidUtil.isScreenOn(this)) {
            Intent intent = this.getIntent();
            // With the screen off, only a remote launch turns the screen on.
            if (intent != null && intent.getBooleanExtra("isFromRemote", false)) {
                this.setTurnScreenOn(true);
            }
        }
        this.startupTaskRunner.startRecord();
        SafeIntent safeIntent = new SafeIntent(this.getIntent());
        if (this.cameraModule != null) {
            this.cameraModule.startTasks(safeIntent);
            if (ProductTypeUtil.isDocomoProduct() && ActivityUtil.isInMultiWindow(this)) {
                exitMultiWindowMode();
            }
        }
    }

    @Override
    protected void onStopTasks() {
        ActivityUtil.notifyState(false, false, this);

        if (this.quickStarterManager != null) {
            this.quickStarterManager.stopQuickStarter();
        }

        if (this.cameraModule != null) {
            this.cameraModule.stopTasks();
        }
        ActivityUtil.finishThirdCameraInSplit(this);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.cameraModule != null) {
            this.cameraModule.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The module may consume the back press. Otherwise collaboration mode is exited, and a
     * main-entry activity at the root of its task moves the task to the back instead of finishing.
     * Because of short-circuiting, moveTaskToBack is only tried when the first two conditions
     * hold.
     */
    @Override
    public final void onBackPressed() {
        if (this.cameraModule == null || !this.cameraModule.handleBackPressed()) {
            AppUtil.exitCollaborationMode(false);
            if (!ActivityUtil.isEntryMain(this) || !this.isTaskRoot() || !this.moveTaskToBack(false)) {
                super.onBackPressed();
            }
        }
    }

    /**
     * The guide and welcome layouts relayout at once. The module gets the configuration now, or at
     * the next resume while paused. A secure launch also runs SwitchedActionTask 100 ms later on
     * the main looper.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        Log.info(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(configuration);
        AltProductUtil.setSplitScreenFlag(isInMultiWindowMode());
        AppUtil.setDisplayMode(FoldScreenManager.getDisplayMode());
        if (this.userGuideLayout != null && !ViewAnimUtil.isBaliDisplayMode()) {
            this.userGuideLayout.updateLayoutAndContent();
        }
        if (this.securityWelcomeLayout != null) {
            this.securityWelcomeLayout.updateLayout(false);
        }
        if (this.paused) {
            Log.warn(TAG, "CameraActivity is paused, do onConfigurationChanged later");
            this.pendingConfiguration = configuration;
        } else if (this.cameraModule != null) {
            this.cameraModule.handleConfigurationChanged(configuration);
        }

        if (this.isSecureCameraIntent()) {
            mainHandler2.postDelayed(new SwitchedActionTask(CameraActivity.this, 0),
                    100);
        }
    }

    @Override
    public final void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        Log.debug(TAG, "onEnterAnimationComplete.");

        // In fold state 3 with the split-screen flag set, the activity finishes instead of
        // completing its enter animation.
        if (AppUtil.getFoldState() == 3 && AltProductUtil.isSplitScreenFlag()) {
            SecurityUtil.safeFinishActivity(this);
            return;
        }
        if (ActivityUtil.isInMultiWindow(this)
                && !this.multiWindowExited && !CustomConfigurationUtil.isSplitScreenSupport()) {
            Log.debug(TAG, "CameraActivity has entered multi window, waiting fully started.");
            exitMultiWindowMode();
        }
        HandlerThreadUtil.runOnMainThread(new androidx.appcompat.widget.CommandById(this, 1));
        // When the gallery enter animation is active, its view is hidden, the UI layout manager is
        // told, and a blurred preview is shown if the module can generate one.
        if (GalleryInteractUtil.isDoEnterGalleryAnimator()) {
            Log.info(TAG, "onEnterAnimationComplete hideEnterGalleryAnimatorView");
            GalleryInteractUtil.hideEnterGalleryAnimatorView(this);
            if (cameraModule != null) {
                if (this.getFunctionEnvironment() != null && this.getFunctionEnvironment()
                    .getUiService() instanceof UiServiceImpl) {
                    ((UiServiceImpl) this.getFunctionEnvironment().getUiService())
                        .getUiLayoutManager().onEnterGalleryAnimationHidden();
                }
                Bitmap previewBlurBitmap = this.cameraModule.generateBlurBitmap();
                if (previewBlurBitmap != null) {
                    this.cameraModule.showBlurPreview(previewBlurBitmap);
                }
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a guide is showing, every key except back is consumed so it does not reach the
        // camera.
        if (this.userGuideShowing && keyCode != KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (this.cameraModule == null ||
                !this.cameraModule.handleKeyDown(keyCode, event, UserActionService.KeyEventFrom.KEY_EVENT_FROM_PHYSICAL)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.userGuideShowing && keyCode != KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (this.cameraModule == null ||
                !this.cameraModule.handleKeyUp(keyCode, event, UserActionService.KeyEventFrom.KEY_EVENT_FROM_PHYSICAL)) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        Log.info(TAG, "onMultiWindowModeChanged");
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        AltProductUtil.setSplitScreenFlag(isInMultiWindowMode);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        // Request code 20000 with coarse location now granted opens the location extension and
        // parses the intent again. Every other result goes to the quick starter.
        if (requestCode == 20000 &&
                PermissionUtil.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")) {
            PermissionUtil.recordFineLocationPermissionRequestStatus(permissions,
                    grantResults);
            PermissionUtil.openLocationExtension(this);
            this.parseIncomingIntent();
        } else {
            this.quickStarterManager.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    @Override
    public final boolean onSearchRequested() {
        return false;
    }

    @Override
    public final void onUserInteraction() {
        if (this.cameraModule != null) {
            this.cameraModule.onUserInteraction();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        this.windowFocused = hasFocus;
        if (this.cameraModule != null) {
            this.cameraModule.onWindowFocusChanged(hasFocus);
        }
        if (this.displayHelper != null) {
            this.displayHelper.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * A system-dialog close with reason 0 finishes a secure-launch camera. Other reasons, and
     * non-secure launches, are ignored.
     */
    @Subscribe
    public void onSystemDialogsClosed(@NonNull GlobalChangeEvent.SystemDialogsClosed event) {
        if (event.getCloseReason() == 0
                && this.isSecureCameraIntent()) {
            SecurityUtil.safeFinishActivity(this);
        }
    }

    /**
     * Does nothing for false. It finishes the static secure activity and rewrites this intent's
     * action to the secure still-image action, which makes isSecureCameraIntent true. The activity
     * then shows over the lock screen, turns the screen on, and registers its receivers.
     */
    private void setSecureCameraAction(boolean isReMirror) {
        if (!isReMirror) {
            return;
        }
        Log.info(TAG, "set action from view to secure");
        SecureCameraActivity.finishStaticActivity();
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        intent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");
        if (this.isSecureCameraIntent()) {
            this.setShowWhenLocked(true);
            this.setTurnScreenOn(true);
            this.registerHomeKeyReceivers();
        }
        this.resetSecurityStatus();
    }

    /**
     * Hides the leak cover if it is visible. It marks the cover hidden even when the view is
     * missing, and tells the surface callback that relayout is now possible.
     */
    public static void hideSurfaceViewLeakCover(CameraActivity activity) {
        Log cameraLog = Log.begin(TAG, "hideSurfaceViewLeakCover");
        View view = activity.findViewById(R.id.surfaceview_leak_cover);
        if (view != null) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        } else {
            Log.error(TAG, "hideSurfaceViewLeakCover failed, cover view can not be found");
        }
        activity.surfaceCoverHidden = true;
        if (null != activity.surfaceViewStatusCallback) {
            activity.surfaceViewStatusCallback.onRelayoutAbilityChanged(true);
        }
        cameraLog.end();
    }

    /**
     * Marks the guide done and clears all three start trackers. reportOnFirstFrame then finds no
     * start type and reports no timing. It finishes the staged module tasks, replays focus and
     * resumes the module.
     */
    public static void finishUserGuide(CameraActivity activity) {
        activity.userGuideShowing = false;
        if (ViewAnimUtil.isBaliDisplayMode()) {
            PreferencesUtil.writeIsFirstAccessBaliSecondDisplay("false");
        } else {
            PreferencesUtil.writeString("persist_never_restore", "user_guidance", "done");
        }
        HardBootTracker.setIsHardStart(false);
        Application application = activity.getApplication();
        if (application instanceof CameraApplication) {
            ((CameraApplication) application).clearStartupFlag();
            ((CameraApplication) application).setSecondaryReady(false);
        }
        HardBootTracker.setReady(false);
        HardBootTracker.setDone(false);
        CameraApi2Module cameraModule = activity.cameraModule;
        activity.isSecureCameraIntent();
        cameraModule.createTasksAfterUserGuide(true);
        activity.cameraReady = true;
        HandlerThreadUtil.runOnMainThread(new androidx.appcompat.widget.CommandById(activity, 1));
        activity.createdInStage = false;
        if (activity.cameraReady) {
            if (activity.cameraModule != null) {
                activity.cameraModule.onWindowFocusChanged(activity.windowFocused);
            }
            activity.onModuleResume();
        }
    }

    /**
     * Reads the persisted mode for this activity's entry type.
     */
    static boolean isUnderWaterMode(CameraActivity cameraActivity) {
        return "com.huawei.camera2.mode.underwater.UnderWaterMode".equals(
                PreferencesUtil.readPersistMode(cameraActivity.cameraEntryType, null));
    }

    // The old camera1 user interface (com.huawei.camera.ui, .model, .controller processors) reaches
    // its camera context, UI manager, preview touch processor and screen controller through this
    // activity; they are created on first use, so the camera2 start path creates none of them.
    private com.huawei.camera.model.CameraManager camera1Manager;
    private com.huawei.camera.ui.UiManager camera1UiManager;
    private com.huawei.camera.controller.PreviewTouchEventProcessor camera1TouchProcessor;
    private com.huawei.camera.controller.ScreenController camera1ScreenController;
    private com.huawei.camera.model.feature.coloreffect.ColorEffects camera1ColorEffects;
    private int camera1FrameCount;
    private long camera1FrameCountStart;

    /**
     * Returns the camera1 camera context of this activity, created on first use.
     *
     * @return the camera context
     */
    public com.huawei.camera.model.CameraContext getCameraContext() {
        // The camera1 CameraManager serves as the CameraContext. It is built only on the first
        // call, so the camera2 path never creates it.
        if (camera1Manager == null) {
            camera1Manager = new com.huawei.camera.model.CameraManager(this);
        }
        return camera1Manager;
    }

    /**
     * Returns the camera1 UI manager of this activity, created on first use.
     *
     * @return the UI manager
     */
    public com.huawei.camera.ui.UiManager getUiManager() {
        if (camera1UiManager == null) {
            camera1UiManager = new com.huawei.camera.ui.UiManager(this);
        }
        return camera1UiManager;
    }

    private com.huawei.camera.controller.PreviewTouchEventProcessor getCamera1TouchProcessor() {
        if (camera1TouchProcessor == null) {
            camera1TouchProcessor = new com.huawei.camera.controller.PreviewTouchEventProcessor(this);
        }
        return camera1TouchProcessor;
    }

    private com.huawei.camera.controller.ScreenController getCamera1ScreenController() {
        if (camera1ScreenController == null) {
            camera1ScreenController = new com.huawei.camera.controller.ScreenController(this);
        }
        return camera1ScreenController;
    }

    /**
     * Gives one preview touch delegate every touch event until clearSuperDelegate.
     *
     * @param delegate the delegate
     * @param level the delegate's level
     */
    public void setSuperDelegate(
            com.huawei.camera.controller.PreviewTouchEventProcessor.PreviewTouchEventDelegate delegate,
            int level) {
        getCamera1TouchProcessor().setSuperDelegate(delegate, level);
    }

    /**
     * Ends the hold of the delegate set by setSuperDelegate.
     */
    public void clearSuperDelegate() {
        getCamera1TouchProcessor().clearSuperDelegate();
    }

    /**
     * Registers a preview touch delegate at a priority index.
     *
     * @param delegate the delegate
     * @param index the priority index
     */
    public void registerPreviewTouchEventDelegate(
            com.huawei.camera.controller.PreviewTouchEventProcessor.PreviewTouchEventDelegate delegate,
            int index) {
        getCamera1TouchProcessor().registerTouchEventDelegate(delegate, index);
    }

    /**
     * Removes the preview touch delegate of a priority index.
     *
     * @param index the priority index
     */
    public void unRegisterPreviewTouchEventDelegate(int index) {
        getCamera1TouchProcessor().unRegisterTouchEventDelegate(index);
    }

    /**
     * Sets the check that limits where a tap on the preview may focus.
     *
     * @param autoFocusLimited the check, or null for none
     */
    public void setPreviewTouchEventProcessorAutoFocusLimited(
            com.huawei.camera.controller.PreviewTouchEventProcessor.AutoFocusLimited autoFocusLimited) {
        getCamera1TouchProcessor().setAutoFocusLimited(autoFocusLimited);
    }

    /**
     * Keeps the screen on for the idle time, then lets it go off.
     */
    public void keepScreenOnAwhile() {
        getCamera1ScreenController().keepScreenOnAwhile();
    }

    /**
     * Keeps the screen on until keepScreenOnAwhile is called.
     */
    public void keepScreenOn() {
        getCamera1ScreenController().keepScreenOn();
    }

    /**
     * Whether this activity is paused.
     *
     * @return true while paused
     */
    public boolean isCameraActivityPaused() {
        return isPaused();
    }

    /**
     * Sets the visibility of a view on the UI thread.
     *
     * @param view the view
     * @param visibility the visibility
     */
    public void setVisibility(final View view, final int visibility) {
        // Sets the visibility directly on the main looper, and posts it to the UI thread from any
        // other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.setVisibility(visibility);
        } else {
            runOnUiThread(() -> view.setVisibility(visibility));
        }
    }

    /**
     * Passes a camera1 capture state change to the screen and storage controllers.
     *
     * @param captureState the new capture state
     */
    public void onCaptureStateChanged(com.huawei.camera.model.capture.CaptureState captureState) {
        getCamera1ScreenController().onCaptureStateChanged(captureState);
        com.huawei.camera.controller.StorageLocationManager.instance().onCaptureStateChanged(captureState);
    }

    /**
     * A help page is shown: the screen stays on while the user reads it.
     */
    public void onShowHelpPage() {
        keepScreenOn();
    }

    /**
     * The help page is hidden: the screen goes back to the idle timeout.
     */
    public void onHideHelpPage() {
        keepScreenOnAwhile();
    }

    /**
     * Whether the activity was started for remote-control capture.
     *
     * @return true if the intent action is the remote-control capture action
     */
    public boolean isRemoteControl() {
        return "android.media.action.IMAGE_CAPTURE_REMOTE_CONTROL".equals(getIntent().getAction());
    }

    /**
     * Returns the time this camera session started, as recorded at the start.
     *
     * @return the start time in milliseconds
     */
    public long getStartTime() {
        return com.huawei.camera.util.Util.getStartTime();
    }

    /**
     * Whether the preview size is 16:9 (height to width within 0.05 of 9:16).
     *
     * @return true for a 16:9 preview
     */
    public boolean isPreviewAspect_16_9_ForPad() {
        android.hardware.Camera.Size size = getCamera1PreviewSize();
        // Example: 1920x1080 gives 1080/1920 = 0.5625, a difference of 0 < 0.05, so true.
        // 1440x1080 gives 0.75, a difference of 0.1875, so false. With no preview size it is
        // false.
        return size != null && Math.abs((double) size.height / size.width - 0.5625) < 0.05;
    }

    /**
     * Whether the preview size is 4:3; true when there is no preview size yet.
     *
     * @return true for a 4:3 preview
     */
    public boolean isPreview4_3() {
        android.hardware.Camera.Size size = getCamera1PreviewSize();
        // Example: 1440x1080 gives 1080/1440 = 0.75, a difference of 0, so true. With no preview
        // size it is also true, the opposite of the 16:9 check.
        return size == null || Math.abs((double) size.height / size.width - 0.75)
                < com.huawei.camera2.utils.constant.ConstantValue.RATIO_THRESHOLDS;
    }

    private android.hardware.Camera.Size getCamera1PreviewSize() {
        com.huawei.camera.model.parameter.PreviewSizeParameter parameter = getCameraContext()
                .getParameter(com.huawei.camera.model.parameter.PreviewSizeParameter.class);
        return parameter == null ? null : parameter.get();
    }

    /**
     * Finds a view of the window, inflating it first when it still stands as a view stub.
     *
     * @param id the view id
     * @return the view, or null if the window has none of this id
     */
    public View findOrInflateView(int id) {
        View view = findViewById(id);
        // A ViewStub is replaced in its parent by the inflated view, and that inflated view is
        // returned. Any other view is returned as found.
        if (view instanceof android.view.ViewStub) {
            view = ((android.view.ViewStub) view).inflate();
        }
        return view;
    }

    /**
     * Returns the color effects engine of the camera1 effect menu, created and initialized on
     * first use.
     *
     * @return the color effects engine
     */
    public com.huawei.camera.model.feature.coloreffect.ColorEffects getColorEffects() {
        if (camera1ColorEffects == null) {
            camera1ColorEffects = new com.huawei.camera.model.feature.coloreffect.ColorEffects();
            camera1ColorEffects.init();
        }
        return camera1ColorEffects;
    }

    /**
     * Has the first frame of the camera1 preview reported once it is drawn.
     */
    public void addFirstFrameDrawnListener() {
        com.huawei.camera.model.parameter.CameraScreenNailParameter parameter = getCameraContext()
                .getParameter(com.huawei.camera.model.parameter.CameraScreenNailParameter.class);
        if (parameter == null || parameter.get() == null) {
            Log.warn(TAG, "addFirstFrameDrawnListener: no camera1 screen nail");
            return;
        }
        // The listener fires once, and runOnUiThread makes reportOnFirstFrame run on the UI thread
        // whatever thread delivers the frame.
        parameter.get().addOneTimeOnFrameDrawnListener(screenNail -> runOnUiThread(this::reportOnFirstFrame));
    }

    /**
     * Counts a drawn camera1 preview frame and logs the frame rate about once a second.
     */
    public void countPreviewFrameRate() {
        // The first call only stamps the window start. Example: 31 frames over 1033 ms logs 31 *
        // 1000 / 1033, about 30.0, and then the count and the start time are reset.
        long now = SystemClock.elapsedRealtime();
        if (camera1FrameCountStart == 0L) {
            camera1FrameCountStart = now;
        }
        camera1FrameCount++;
        long elapsed = now - camera1FrameCountStart;
        if (elapsed >= 1000L) {
            Log.debug(TAG, "camera1 preview frame rate: " + (camera1FrameCount * 1000.0f / elapsed));
            camera1FrameCount = 0;
            camera1FrameCountStart = now;
        }
    }

    /**
     * Records a new device orientation in the camera1 screen orientation parameter and tells the
     * parameter's listener.
     *
     * @param orientation the orientation in degrees
     */
    public void onOrientationChanged(int orientation) {
        // Returns quietly when there is no parameter. Otherwise it writes the orientation, stores
        // the parameter back in the context, and notifies the parameter's listener.
        com.huawei.camera.model.parameter.ScreenOrientationParameter parameter = getCameraContext()
                .getParameter(com.huawei.camera.model.parameter.ScreenOrientationParameter.class);
        if (parameter == null) {
            return;
        }
        parameter.set(orientation);
        getCameraContext().setParameter(parameter);
        parameter.onOrientationChanged(orientation);
    }

    /**
     * Dismisses every recorded dialog that is showing and forgets them all, as before the
     * activity is finished.
     */
    public void notifyAlertDialogDismiss() {
        // Iterates over a copy of the values, so a dismiss listener that calls removeAlertDialog
        // cannot change the map while the loop runs. The map is cleared afterwards.
        for (AlertDialog alertDialog : new java.util.ArrayList<>(this.alertDialogs.values())) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        this.alertDialogs.clear();
    }
}
