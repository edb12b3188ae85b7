/*
 * Drives the camera activity's lifecycle on the camera2 path, as the module behind the activity.
 * createTasksInUserGuide takes the bus, camera controller and device event hub from the quick
 * starter, builds the plugin factory, and binds the platform services and listeners.
 * createTasksAfterUserGuide then inflates the layout, the preview view and the capture-button
 * layouts. resumeTasks, pauseTasks, stopTasks and destroyTasks open, close and release the camera
 * and the helper controllers, and startTasks handles the return from the gallery. Touch and key
 * input are filtered through barrier flags that the embedded user action executor keeps in step
 * with its barrier list. The main view is refreshed once, after its layout is built and the
 * current mode has been reported.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import boottime.HardBootTracker;
import intents.BundleReader;
import app.environment.CameraEnvironmentImpl;
import car.CarTask;
import car.FullScreenMenu;
import app.ui.container.FooterBarContainer;
import app.ui.container.ZoomBarArea;
import mivovia.material.MivoViaMaterialController;
import com.huawei.camera2.controller.ArEngine;
import controllers.AsyncControllerTask;
import mivovia.material.BaseCameraActivity;
import mivovia.material.CameraApi2ModuleBase;
import mivovia.material.CaptureAvailableChecker;
import controllers.DeviceStateController;
import mivovia.material.LowBatteryController;
import mivovia.material.LowTempController;
import controllers.MirrorController;
import mivovia.material.MsdpFlatStateController;
import mivovia.material.StickerOrientationController;
import mivovia.material.OverTemperatureController;
import mivovia.material.UserInteraction;
import camera.bridge.CameraPluginFactory;
import camera.bridge.HomeKeyManager;
import app.mode2.ModeEnvironment;
import app.shortcut.MivoViaModeConfig;
import helper.DisplayModeUtil;
import app.shortcut.ErrorDialogUtil;
import helper.ExposureStateRegistry;
import app.shortcut.FaCardUtil;
import com.huawei.util.MotionEventUtil;
import helper.ScreenUtil;
import app.shortcut.SmartAssistant;
import app.shortcut.WatchConnectHelper;
import surfaceinfo.FeatureSwitch;
import material.db.MaterialDbManager;
import app.mode3.ModePluginWrap;
import com.huawei.camera.controller.PermissionServiceImpl;
import app.platform.PlatformServiceManager;
import app.camera.plugins.PackageChangeReceiver;
import app.camera.plugins.ModePluginManager;
import com.huawei.emuicust.SideCaptureButtonUtil;
import preview.SurfacePreviewProvider;
import app.reporter.ReporterExtension;
import app.preview.surface2.TextureViewSurfaceProvider;
import unnamed.PostStorageHelper;
import app.camera.control.ZoomRatioPersister;

import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera.controller.pluginmanager.PluginLoaderStatusListener;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.external.controller.CollaborationServiceManager;
import com.huawei.camera2.api.external.controller.HwRecommendedClientManager;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.internal.ControllerTask;
import com.huawei.camera2.api.internal.ResultDispatchRunnable;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenExecutor;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.GimbalSdkService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.PermissionService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionExecutor;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.api.uicontroller.TouchEventRank;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.AutoRotateAdapter;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.controller.BindingController;
import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.controller.ModeTabBarController;
import com.huawei.camera2.controller.recordswitchface.RecordSwitchFaceController;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.event.UserInteractionEvent;
import com.huawei.camera2.function.externalflash.ExternalFlashManager;
import com.huawei.camera2.function.focus.ui.FocusIndicator;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.animation.capture.CaptureAnimationUtil;
import com.huawei.camera2.ui.animation.capture.strategy.CaptureAnimation;
import com.huawei.camera2.ui.animation.capture.strategy.CaptureAnimationStrategy;
import com.huawei.camera2.ui.container.CameraMainView;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.HwResourceExtModel;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.ui.page.PageSwitchListener;
import com.huawei.camera2.ui.page.PageSwitcher;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.uiservice.widget.thumbnail.SnapShotAnimation;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.DialogUtils;
import com.huawei.camera2.utils.GalleryInteractUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ImageUtils;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PermissionUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SlowMotionUtil;
import com.huawei.camera2.utils.UriUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.emuicust.MetaBallLayout;
import com.huawei.emuicust.SideCaptureButton;
import com.huawei.emuicust.SideCaptureButtonLayout;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * For camera api2.
 */
public final class CameraApi2Module extends CameraApi2ModuleBase implements UiController, PluginManagerController,
GlobalChangeEvent.OnFullscreenVisibilityChanged, ActivityUtil.NavigationBarVisibilityListener,
CameraApplication.CollaborateListener, CameraQuickStarterManager.PermissionStateCallback {
    private static final String TAG = "CameraApi2Module";

    /**
     * Holds the module whose menu page is initialised once a mode switch has ended.
     */
    static final class Holder {
        final CameraApi2Module module;

        Holder(CameraApi2Module module) {
            this.module = module;
        }
    }

    /**
     * Mode switch callback that carries the holder of its module.
     */
    abstract static class ModeSwitchCallbackImpl extends ModeSwitchService.ModeSwitchCallback2 {
        /**
         * Built from the module passed to the constructor, so each callback instance carries its
         * own Holder.
         */
        final Holder holder;

        ModeSwitchCallbackImpl(CameraApi2Module module) {
            this.holder = new Holder(module);
        }
    }

    /**
     * Static, so it is shared by every module instance; createTasksAfterUserGuide replaces it each
     * time it runs. It is read by getCameraStateHelper, the user action callback and
     * onOrientationChanged, which is why onOrientationChanged null-checks it.
     */
    private static GalleryThumbnailController galleryThumbnailController;
    /**
     * Static and replaced by every constructor call, so all instances and static helpers use the
     * controller of the most recently created module.
     */
    static CameraActivityController cameraActivityController;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Posts to the main looper; static, so every module instance shares one handler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by the user action callback when the user heads to the gallery or video editor. While it
     * is set, pauseTasks does not post the resume task to the device thread, and pauseTasks clears
     * it near its end.
     */
    private boolean enterGalleryRequested;
    private ShutterButton shutterButton;
    private View extraView;
    /**
     * When true, initializeMainView goes on to initLayoutsAndArEngine after building the main
     * layout; package-private so posted tasks can set it.
     */
    boolean needInitOtherLayouts;
    private LowBatteryController sceneController;
    private CaptureAvailableChecker currentModeListener;
    private LowTempController lifecycleHelper;
    /**
     * Set when a touch-down lands on the shutter, side capture or meta-ball button, and cleared
     * when that gesture ends; handleTouchEvent reads it to decide whether later move and up events
     * may pass.
     */
    private boolean touchDownOutsideMain;
    PlatformService platformService;
    private TipsPlatformService tipsService;
    private CameraEnvironmentImpl cameraEnvironment;
    private PluginManagerInterface pluginManager;
    private CameraPluginFactory cameraEntry;
    private UiServiceImpl uiService;
    /**
     * Extra rectangle that getReachablePos treats as covered; null after clearUnReachableAreas.
     */
    private Rect unreachableArea;
    private CameraQuickStarterManager quickStarter;
    /**
     * preInitMainLayoutIfReady and createTasksAfterUserGuide start the async pre-init only when
     * both this and isCoreReady are true, so whichever becomes true last triggers it.
     */
    private boolean isUiCreated;
    private ArEngine arEngine;
    boolean isCoreReady;
    private MivoViaMaterialController effectHelper;
    private SilentCameraCharacteristics silentCharacteristics;
    private TouchEventService touchEventService;
    /**
     * Night-mode bits of the configuration uiMode, captured in onResumeLaterTask and compared in
     * handleConfigurationChanged to detect a dark-mode switch.
     */
    private int uiModeState;
    private WeakReference<CameraActivity> activityRef;
    private GalleryInOutReceiver galleryReceiver;
    /**
     * Created on the first failed car preparation in checkCarDevice and reused on later failures.
     */
    private AlertDialog prepareFailedDialog;
    private OverTemperatureController cameraSideController;
    private CameraController cameraController;
    private CameraEventHandler deviceEventHub;
    private StartPreviewManager startPreviewManager;
    private SideCaptureButtonLayout sideCaptureLayout;
    Bus bus;
    private MetaBallLayout metaBallLayout;
    private StickerOrientationController sensorController;
    private ZoomRatioPersister zoomRatioPersister;
    private BindingController bindingController;
    private UserInteraction captureController;
    private DeviceStateController deviceStateController;
    MsdpFlatStateController flatStateController;
    private HomeKeyManager deviceMonitor;
    PackageChangeReceiver navigationReceiver;
    private FullScreenMenu fullScreenMenu;
    private MirrorController mirrorController;
    private View previewView;
    private FlipController flipController;
    MainViewPage mainViewPage;
    private PageSwitcher pageSwitcher;
    private SafeIntent lastGalleryIntent;
    private Handler delayHandler;
    private UiModelManager uiModelManager;
    private AccessibilityStateForwarder touchExplorationListener;
    /**
     * Remembered when entering alt multi-window, where the curve area is faded to alpha 0, so
     * restoreLocationsAfterMultiWindow brings it back only if it was visible.
     */
    private boolean zoomBarVisible = false;
    /**
     * Media session wrapper: initDelayedControllers initialises it on non-car products, the mode
     * switch end activates it in the foreground, and onPauseAsyncTasks deactivates it.
     */
    private MediaSessionHolder eventDispatcher = new MediaSessionHolder();

    // Barrier flags, updated by the user action executor.
    private boolean allEventDisabled = false;
    /**
     * Together with the flags around it, this is rewritten only by updateBarrierFlags;
     * handleTouchEvent and shouldInterceptKeyEvent read these flags instead of scanning the
     * barrier list.
     */
    private boolean allButShutterDisabled = false;
    private boolean allButThumbnailDisabled = false;
    private boolean thumbnailDisabled = false;
    private boolean shutterDisabled = false;
    private boolean keyEventDisabled = false;
    /**
     * Set when a key down passes the interception check, so that handleKeyUp delivers the matching
     * up even if a barrier was added in between.
     */
    private boolean keyEventPending = false;
    /**
     * Starts true; while it stays true, key events are intercepted, touch handling leaves events
     * disabled, and resumeControllers returns early.
     */
    boolean isInitializing = true;
    /**
     * Set by pauseTasks and destroyTasks, cleared by resumeTasks and, in gallery preview mode, by
     * startTasks.
     */
    boolean isPaused = false;
    private boolean galleryInOut = false;
    /**
     * True until initMenuPage runs on an unpaused module or pauseTasks runs; while true, key
     * events are intercepted and touches are not let through.
     */
    private boolean initializingMenuPage = true;
    /**
     * Starts true, is set whenever the camera is closed asynchronously, and is cleared by
     * quickStart. On car products isResumeAllowed returns this flag, so resume restarts the camera
     * only after a close.
     */
    private boolean cameraNeedsReopen = true;
    /**
     * Lets the first onSwitchModeEnd run initDelayedControllers; later mode switches skip it.
     */
    private boolean modeSwitchDone = false;
    private BlackScreenService blackScreenService = null;
    /**
     * Starts at -1, which is neither VISIBLE nor INVISIBLE, so the first value reported to
     * onNavigationBarVisibilityChanged always counts as a change and is posted.
     */
    private int navigationBarVisibility = -1;
    private ModeTabBarController modeTabBarController = new ModeTabBarController(activityHolder);
    /**
     * Null means not yet reported; refreshMainViewIfNeed keeps the stored value when it is passed
     * null, so the two readiness signals can arrive in either order.
     */
    private Boolean mainViewLayoutInit = null;
    private Boolean currentModeNotified = null;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Makes the first-time main view refresh in refreshMainViewIfNeed happen at most once.
     */
    private boolean mainViewRefreshed = false;
    /**
     * Guards initializeMainView so the main layout is built once.
     */
    boolean mainLayoutInitialized = false;
    /**
     * Tracks the navigation bar receiver so asyncDispatchResume registers it once and
     * onPauseAsyncTasks unregisters it only if it was registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Latched true by onCorePermissionsGranted; createTasksAfterUserGuide checks it so a grant
     * that came before the UI existed still reaches the main view.
     */
    private boolean corePermissionsGranted = false;
    private PreviewController previewDelayer = new PreviewController();
    private ExposureStateRegistry resumeManager = new ExposureStateRegistry();
    private boolean splitScreenFlag = false;
    /**
     * Set by onResumeLaterTask when a new boot is detected, and cleared after the car back-camera
     * toast has been shown once.
     */
    private boolean carFirstStart = false;
    /**
     * Ensures the global camera callback is registered and unregistered at most once on car
     * devices.
     */
    private boolean globalCameraStarted = false;
    boolean quickStartPreviewReady = false;
    /**
     * Given to the device event hub in createTasksInUserGuide; handleCaptureSessionReady detaches
     * it after the first ready session.
     */
    private final CaptureSessionReadyListener captureSessionListener = new CaptureSessionReadyListener(this);
    /**
     * Stays null unless the full-screen page service also implements the callback interface; the
     * page switch listener does nothing while it is null.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenCallback = null;

    private PageSwitchListener pageSwitchListener = new PageSwitchListener()
    {
        @Override
        public void onPageSwitchOff() {
            // Screen-reader announcements are only made when a full-screen callback exists.
            if (fullScreenCallback != null) {
                fullScreenCallback.onHide();
                if (AppUtil.isInScreenReadMode()) {
                    AccessibilityUtil.onFullScreenPageHide(activityHolder);
                }
            }
        }

        @Override
        public void onPageSwitchOn(FullScreenView view) {
            if (fullScreenCallback != null) {
                fullScreenCallback.onShow(view);
                if (AppUtil.isInScreenReadMode()) {
                    AccessibilityUtil.onFullScreenPageShow(activityHolder);
                }
            }
        }
    };

    private CurrentModeDestroyedForwarder modeChangedListener = new CurrentModeDestroyedForwarder(this);
    private IntentFilter navigationBarFilter = new IntentFilter("com.huawei.navigationbar.statuschange");

    private BroadcastReceiver navigationBarReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            SafeIntent safeIntent = new SafeIntent(intent);
            if ("com.huawei.navigationbar.statuschange".equals(safeIntent.getAction())) {
                // A true minNavigationBar extra means the bar is minimised, which is mapped to
                // INVISIBLE; a missing extra counts as VISIBLE.
                int visibility = safeIntent.getBooleanExtra("minNavigationBar", false) ?
                    View.INVISIBLE : View.VISIBLE;
                CameraApi2Module.this.navigationBarVisibility = visibility;
                if (ProductTypeUtil.isFoldDispProduct()) {
                    // On fold-display products the value from the intent is replaced with the one
                    // AppUtil computes for fold products.
                    CameraApi2Module.this.navigationBarVisibility = AppUtil.getNavigationBarVisibilityForFoldProduct();
                }
                // Unlike onNavigationBarVisibilityChanged, this posts every broadcast without
                // comparing to the stored value, and passes true as the second event argument.
                bus.post(new GlobalChangeEvent.NavigationBarVisibilityChanged(navigationBarVisibility, true));
            }
        }
    };
    private CurrentModeChangedForwarder captureModeListener = new CurrentModeChangedForwarder(this);

    private MediaSession.Callback mediaButtonCallback = new MediaSession.Callback()
    {
        @Override
        public boolean onMediaButtonEvent(@NonNull Intent mediaButtonIntent) {
            SafeIntent intent = new SafeIntent(mediaButtonIntent);
            // A media button intent without a key event is only passed to the default handling
            // below.
            KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent != null) {
                int action = keyEvent.getAction();
                int keyCode = keyEvent.getKeyCode();
                Log.info(TAG, "onMediaButtonEvent " + action + " , " + keyCode);
                if (action == KeyEvent.ACTION_DOWN) {
                    handleKeyDown(keyCode, keyEvent, UserActionService.KeyEventFrom.KEY_EVENT_FROM_MEDIA_SESSION);
                } else if (action == KeyEvent.ACTION_UP) {
                    handleKeyUp(keyCode, keyEvent, UserActionService.KeyEventFrom.KEY_EVENT_FROM_MEDIA_SESSION);
                } else {
                    Log.info(TAG, "keyCode != KeyEvent.ACTION_DOWN and keyCode != KeyEvent.ACTION_UP");
                }
            }
            // The super result is returned, so the framework's default media button handling still
            // applies after the key was routed to handleKeyDown or handleKeyUp.
            return super.onMediaButtonEvent(mediaButtonIntent);
        }
    };

    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback()
    {
        @Override
        public void onAction(UserActionService.UserAction action, Object data) {
            if (action == UserActionService.UserAction.ACTION_ENTER_GALLERY
                || action == UserActionService.UserAction.ACTION_ENTER_VIDEO_EDITOR) {
                // Uses the static thumbnail controller, which createTasksAfterUserGuide sets
                // before this callback is registered on resume.
                galleryThumbnailController.initViews();
                enterGalleryRequested = true;
            }
            // Leaving for music or sharing is reported to the gallery receiver as entering a
            // download, which makes restoreGalleryState skip the gallery animation on return.
            if ((action == UserActionService.UserAction.ACTION_GOTO_MUSIC ||
                action == UserActionService.UserAction.ACTION_MIVOVIA_GOTO_DOUYIN ||
                action == UserActionService.UserAction.ACTION_MIVOVIA_SHARE) && galleryReceiver != null) {
                galleryReceiver.onEnterDownload();
            }
        }
    };

    /**
     * Copy-on-write lists let callbacks add or remove themselves while a dispatch loop is
     * iterating, because each loop walks a snapshot.
     */
    private CopyOnWriteArrayList<ActivityLifeCycleService.LifeCycleCallback> lifeCycleCallbacks =
        new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ActivityLifeCycleService.ActivityResultCallback> activityResultCallbacks = new
    CopyOnWriteArrayList<>();

    private ActivityLifeCycleService lifeCycleService = new ActivityLifeCycleService()
    {
        @Override
        public void addActivityResultCallback(ActivityLifeCycleService.ActivityResultCallback callback) {
            // Null and duplicate result callbacks are ignored, so each callback receives a result
            // once per dispatch.
            if (callback != null && !activityResultCallbacks.contains(callback)) {
                activityResultCallbacks.add(callback);
            }
        }

        @Override
        public void addCallback(ActivityLifeCycleService.LifeCycleCallback callback) {
            // Duplicates are ignored so a callback is not notified twice.
            if (lifeCycleCallbacks.contains(callback)) {
                return;
            }
            lifeCycleCallbacks.add(callback);
        }

        @Override
        public boolean hasWindowFocus() {
            return activityHolder.hasWindowFocus();
        }

        @Override
        public boolean isActivityPaused() {
            // During a gallery round trip this reports not paused even while the activity is
            // paused.
            return isPaused && !isGalleryInOut();
        }

        @Override
        public boolean isGalleryInOut() {
            return CameraApi2Module.this.isGalleryInOut();
        }

        @Override
        public void removeActivityResultCallback(ActivityLifeCycleService.ActivityResultCallback callback) {
            activityResultCallbacks.remove(callback);
        }

        @Override
        public void removeCallback(ActivityLifeCycleService.LifeCycleCallback callback) {
            lifeCycleCallbacks.remove(callback);
        }
    };

    private UserActionExecutor userActionExecutor = new UserActionExecutor()
    {
        // Guarded by this executor's monitor; each public method takes it before touching the
        // list.
        private ArrayList<UserActionBarrier> barriers = new ArrayList<>(10);

        @Override
        public boolean insertBarrier(UserActionBarrier userActionBarrier) {
            // The same barrier can be inserted only once; the call returns true even when it was
            // already present.
            synchronized (this) {
                Log.debug(TAG, "UserAction insertBarrier " + userActionBarrier + " to " + barriers);
                if (!barriers.contains(userActionBarrier)) {
                    barriers.add(userActionBarrier);
                    updateBarrierFlags();
                }
            }
            return true;
        }

        @Override
        public boolean hasBarrier(UserActionBarrier.Type type) {
            // Called from updateBarrierFlags with the monitor already held; Java monitors are
            // reentrant, so this does not block.
            synchronized (this) {
                Iterator<UserActionBarrier> iterator = barriers.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getType() == type) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean removeAllBarriers() {
            synchronized (this) {
                Log.debug(TAG, "UserAction removeAllBarriers: " + barriers);
                barriers.clear();
                updateBarrierFlags();
            }
            return true;
        }

        @Override
        public boolean removeBarrier(UserActionBarrier userActionBarrier) {
            synchronized (this) {
                Log.debug(TAG, "UserAction removeBarrier " + userActionBarrier + " in " + barriers);
                // Flags are recomputed only if the barrier was actually present.
                if (barriers.remove(userActionBarrier)) {
                    updateBarrierFlags();
                }
            }
            return true;
        }

        // Runs with the monitor held and recomputes every flag by scanning the list. Example: with
        // barriers of type ALL and SHUTTER, allEventDisabled and shutterDisabled become true and
        // the other four become false. The swipe result is only logged and is not stored in a
        // field.
        private void updateBarrierFlags() {
            boolean allEventDisabled = hasBarrier(UserActionBarrier.Type.ALL);
            boolean allButShutterDisabled = hasBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER);
            boolean shutterDisabled = hasBarrier(UserActionBarrier.Type.SHUTTER);
            boolean keyEventDisabled = hasBarrier(UserActionBarrier.Type.KEY_EVENT);
            boolean allButThumbnailDis = hasBarrier(UserActionBarrier.Type.ALL_EXCEPT_THUMBNAIL);
            boolean isThumbnailDisable = hasBarrier(UserActionBarrier.Type.THUMBNAIL);
            boolean isSwipeDisable = hasBarrier(UserActionBarrier.Type.SWIPE);

            CameraApi2Module.this.allEventDisabled = allEventDisabled;
            CameraApi2Module.this.allButShutterDisabled = allButShutterDisabled;
            CameraApi2Module.this.shutterDisabled = shutterDisabled;
            CameraApi2Module.this.keyEventDisabled = keyEventDisabled;
            CameraApi2Module.this.allButThumbnailDisabled = allButThumbnailDis;
            CameraApi2Module.this.thumbnailDisabled = isThumbnailDisable;

            Log.debug(TAG, "disable: Swipe?" + isSwipeDisable + " All?" + allEventDisabled + " AllButShutter?"
                + allButShutterDisabled
                + " Shutter?" + CameraApi2Module.this.shutterDisabled + " Key?" + keyEventDisabled
                + " AllButThumbnail?" + allButThumbnailDisabled
                + " isThumbnailDisable?" + CameraApi2Module.this.thumbnailDisabled);
        }
    };

    /**
     * Posts a task to the UI thread and then unregisters itself from the plugin manager, so it
     * runs only once.
     */
    private Runnable coreFunctionsAttachedTask = new CameraApi2Module$ModuleCallback(this)
    {
        @Override
        public void run() {
            Log.debug(TAG, "onCoreFunctionsAttached");
            ActivityUtil.runOnUiThread(activityHolder, new CameraCleanupTask(this, 0));
            pluginManager.setCoreFunctionsAttachedListener(null);
        }
    };

    private PluginLoaderStatusListener pluginLoaderListener = new CameraApi2Module$PluginStatusListener(this)
    {
        @Override
        public void onAllPluginsLoaded() {
            Log.info(TAG, "onAllPluginsLoaded");
            SmartAssistant.onAllPluginsLoaded(bus);
            DeepLinkCaptureController.InstanceHolder.INSTANCE.onAllPluginLoaded();
        }

        // The post-process storage helper is initialised and attached to the platform service
        // before the startup task is posted to the UI thread.
        @Override
        public void onBuiltinPluginsLoaded() {
            Log begin = Log.begin(TAG, "initPostProcessStorageHelper");
            PostStorageHelper.initialize(activityHolder);
            PostStorageHelper.attachStorageService(platformService);
            begin.end();
            ActivityUtil.runOnUiThread(activityHolder, new StartupTask(this, 0));
        }
    };

    private ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback = new CameraApi2Module$ModeSwitchListener(this)
    {

        @Override
        public void onSwitchModeBegin(@NonNull ModeSwitchService.ModeParam currentModeInfo,
                                      @NonNull ModeSwitchService.ModeParam nextModeInfo) {
            // Leaves collaboration first if the target mode requires it.
            WatchConnectHelper.exitCollaborateIfNeeded(nextModeInfo.name, CameraApi2Module.this);
            String from;
            String to;
            // Underwater mode switching to burst mode is reported as the underwater burst mode. In
            // every other case, a side whose dynamic group is the story group is reported as story
            // mode, for example a story-group mode switching to photo is logged as story to photo.
            if ("com.huawei.camera2.mode.underwater.UnderWaterMode".equals(currentModeInfo.name) &&
                "com.huawei.camera2.mode.burst.BurstMode".equals(nextModeInfo.name)) {
                from = currentModeInfo.name;
                to = "com.huawei.camera2.mode.underwater.UnderWaterBurstMode";
            } else {
                from = currentModeInfo.name;
                to = nextModeInfo.name;
                DynamicModeGroup dynamicModeGroup = currentModeInfo.dynamicGroup;
                if (dynamicModeGroup != null && "DynamicStoryModeGroup".equals(dynamicModeGroup.getName())) {
                    from = "com.huawei.camera2.mode.story.StoryMode";
                }
                dynamicModeGroup = nextModeInfo.dynamicGroup;
                if (dynamicModeGroup != null && "DynamicStoryModeGroup".equals(dynamicModeGroup.getName())) {
                    to = "com.huawei.camera2.mode.story.StoryMode";
                }
            }
            ReporterExtension.ModeTracker.enterMode(from, to);
            // Stores the switch start time in the callback's own startTime field.
            startTime = System.currentTimeMillis();

            // Only a CameraService can be forced to create a new session, and only for the mode
            // pairs ModeUtil selects.
            if (cameraController instanceof CameraService
                && ModeUtil.isForceCreateSession(currentModeInfo.name, nextModeInfo.name)) {
                Log.info("b0", "force create session");
                ((CameraService) cameraController).forceCreateSession();
            }
        }

        @Override
        public void onSwitchModeEnd() {
            // The first completed mode switch runs the deferred controller setup once.
            if (!modeSwitchDone) {
                initDelayedControllers(CameraApi2Module.this);
                modeSwitchDone = true;
            }
            Activity activity = activityHolder;
            // The media session is activated only while the activity is not in the background.
            if (activity instanceof BaseCameraActivity && !((BaseCameraActivity) activity).isInBackground()
                && eventDispatcher != null) {
                eventDispatcher.setActive(true);
            }
            ModePluginWrap currentModePlugin = pluginManager.getCurrentMode();
            // Saves the preview surface size for the new mode so a later start can restore it.
            persistSurfaceSize(currentModePlugin, cameraEnvironment);
            if (currentModePlugin != null) {
                // record current mode for remote control
                if (currentModePlugin.getModeConfiguration2() != null) {
                    WatchConnectServiceManager.getInstance().setCurrentMode(currentModePlugin.getModeConfiguration2()
                        .getName());
                    String modeName = currentModePlugin.getModeConfiguration2().getName();
                    // A back-camera recommendation is reported when beauty mode runs on the front
                    // camera on that product type, with the fold state and display mode both equal
                    // to 2.
                    if (pluginManager != null) {
                        boolean isFrontBeauty = "com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)
                            && pluginManager.isFrontCamera();
                        boolean isUnfolded = ProductTypeUtil.isTetonProduct() && AppUtil.getFoldState() == 2
                            && AppUtil.getDisplayMode() == 2;
                        if (isFrontBeauty && isUnfolded) {
                            Log.debug("b0", "report back camera recommand active");
                            HwRecommendedClientManager.getInstance(AppUtil.getApplicationContext())
                                .reportUserEvent("com.huawei.camera.intent.action.UseBackCameraRecommand");
                        }
                    }
                }
                // The AR engine follows mode changes only when the configuration is available; the
                // mode tab bar is updated for every non-null mode.
                if (MivoViaModeConfig.isConfigAvailable()) {
                    arEngine.onCurrentModeChanged(pluginManager, cameraEntry.getBus(), platformService);
                }
                modeTabBarController.addModeTabBar(currentModePlugin, pluginManager, platformService);
            }
            ReporterExtension.tracker.countStart(getSafeIntent());
            if (delayHandler != null) {
                // Posted at the front of the queue so this end task runs before other work already
                // waiting on the delay handler; nothing is posted before createTasksAfterUserGuide
                // has created the handler.
                delayHandler.postAtFrontOfQueue(new ModeSwitchEndTask(this, activity, currentModePlugin));
            }
            WatchConnectHelper.onSwitchModeEnd(activityHolder, pluginManager, bus, platformService, uiService);
            CollaborationServiceManager.getInstance().setParam(uiService);
            quickStarter.notifyCameraInfoToLauncher();
            FaCardUtil.showPendingToasts(tipsService);
            // in car product, show the toast once after power on when the back camera is used
            boolean isBackCamera =
                    CameraUtil.getCurrentCameraType(cameraEnvironment.get(CameraService.class).getCameraCharacteristics())
                            == 1;

            // The back camera is the one whose camera type equals 1. The flag is cleared here, so
            // the toast is shown at most once per detected boot and stays up for 5000 ms.
            if ((ProductTypeUtil.isCarProduct()) && isBackCamera && carFirstStart) {
                carFirstStart = false;
                tipsService.showToast(AppUtil.getContext().getString(2131888034), 5000);
            }

            View root = findViewByResId(2131361908);
            // Nothing is posted if the view is not in the current layout.
            if (root != null) {
                mainHandler.post(new VisibilityTask(root, 0));
            }
            AppUtil.setIsFromMoreMenuToOtherMode(false);
            Log.dmem(TAG, "onSwitchModeEnd");
        }
    };

    /**
     * Serialises applySensorFrameDuration between initSensorControllers and
     * createTasksInUserGuide, which can run on different threads.
     */
    private final ReentrantLock cameraLock = new ReentrantLock();
    /**
     * Set by the sticky CameraOpened event; no method here sets it back to false, and
     * handleTouchEvent filters nothing until it is true.
     */
    private boolean cameraOpened = false;

    /**
     * constructor.
     *
     * @param activity camera activity.
     */
    public CameraApi2Module(Activity activity) {
        super(activity);
        // Replaces the shared static controller, so every module instance from now on uses this
        // activity's controller.
        cameraActivityController = new CameraActivityController(activity);
        previewDelayer.setActivity(activityHolder);
    }

    private void restoreGalleryState() {
        if (galleryReceiver == null) {
            return;
        }

        // The gallery animation is replayed only when returning from the gallery without having
        // left for a download, and never on the algo arch1 path.
        if (galleryInOut && !galleryReceiver.isEnterDownLoad()) {
            // gallery animation intent download back to capture directly
            if (!Util.isAlgoArch1()) {
                cameraActivityController.enterGalleryAnimation(lastGalleryIntent, galleryThumbnailController, uiService);
            }
        }
    }

    private boolean isInGalleryPreviewMode() {
        // Gallery preview mode means the camera went to the gallery and back while the global
        // camera manager can save and restore state; startTasks then takes over work that
        // resumeTasks skips.
        return isGalleryInOut() && GlobalCameraManager.getInstance().isSupportSaveRestore();
    }

    public static GalleryThumbnailController getCameraStateHelper() {
        return galleryThumbnailController;
    }

    public static CameraActivityController getModuleHelper() {
        return cameraActivityController;
    }

    static void preInitMainLayoutIfReady(CameraApi2Module cameraApi2Module) {
        // Same readiness rule as at the end of the UI setup in createTasksAfterUserGuide, so the
        // async pre-init starts from whichever of the two paths completes second.
        if (cameraApi2Module.isUiCreated && cameraApi2Module.isCoreReady) {
            cameraApi2Module.uiService.preInitAsync();
            MainViewPage mainViewPage = cameraApi2Module.mainViewPage;
            if (mainViewPage != null) {
                mainViewPage.preInitMainLayoutAsyncTask();
            }
        }
    }

    final void initLayoutsAndArEngine() {
        // Layouts are initialised before the AR engine and effect helper, and the main view page
        // hears onInitialized last, after everything it may rely on is built.
        uiService.initOtherLayouts();
        mainViewPage.initOtherLayouts(pluginManager.getCurrentMode());
        if (CustomConfigurationUtilHelper.isOsgiFrameworkSupported()) {
            Log begin = Log.begin(TAG, "initArEngine");
            arEngine.onCurrentModeChanged(pluginManager, bus, platformService);
            effectHelper.init(pluginManager, bus, platformService);
            // The AR engine is resumed here only if the activity is not paused, since resume will
            // otherwise do it.
            if (!isPaused) {
                arEngine.onResume();
            }
            begin.end();
        }
        if (MivoViaModeConfig.isConfigAvailable()) {
            modeTabBarController.init(pluginManager, platformService);
        }
        mainViewPage.onInitialized();
    }

    final void initializeMainView() {
        // Building views while paused is skipped; mainLayoutInitialized stays false, so a later
        // call can still build them.
        if (isPaused) {
            Log.warn(TAG, "CameraActivity is paused,no need to initialize visible ViewGroup in main view");
            return;
        }

        if (!mainLayoutInitialized) {
            Log begin = Log.begin(TAG, "initializeMainView");
            mainViewPage.initMainLayout();
            mainLayoutInitialized = true;
            begin.end();

            // Marks the layout as initialised for the refresh check; the first-time refresh
            // happens only once the current mode is also reported.
            refreshMainViewIfNeed(Boolean.TRUE, null);

            if (needInitOtherLayouts) {
                initLayoutsAndArEngine();
            }
        }
    }

    private boolean shouldCloseCameraOnPause() {
        // On car products the camera closes on pause only once the gallery has been entered.
        if (ProductTypeUtil.isCarProduct()) {
            return galleryReceiver != null && galleryReceiver.isHasEnterGallery();
        }
        // While the enter-gallery animation runs, the camera is kept open. Inside pauseTasks
        // isPaused is already true, so the opened-without-resume check below never keeps the
        // camera open there.
        if (GalleryInteractUtil.isDoEnterGalleryAnimator()) {
            return false;
        } else {
            // the camera may have been opened without a resume, then it is not closed here
            if (cameraOpened && !cameraNeedsReopen && !isPaused && !previewDelayer.isDoTakePicture()) {
                Log.warn(TAG, "Camera is opened without onresume,exit camera no onpause.");
                return false;
            }
            return true;
        }
    }

    private boolean isResumeAllowed() {
        // On car products resume work is allowed only after the camera was closed; other products
        // always allow it.
        if (ProductTypeUtil.isCarProduct()) {
            return cameraNeedsReopen;
        } else {
            return true;
        }
    }

    public static void resetModuleHelper() {
        // Starts the user guide on the shared activity controller.
        cameraActivityController.startUserGuide();
    }

    public static void initSensorControllers(CameraApi2Module cameraApi2Module) {
        Context context = cameraApi2Module.activityHolder.getApplicationContext();
        cameraApi2Module.flatStateController = new MsdpFlatStateController(context,
            cameraApi2Module.bus, cameraApi2Module.platformService);
        cameraApi2Module.deviceStateController = new DeviceStateController(context,
            cameraApi2Module.bus, cameraApi2Module.platformService);
        // Car devices get no sticker orientation controller, so later users of sensorController
        // must null-check it.
        cameraApi2Module.sensorController = FeatureSwitch.isCarDevice() ? null :
            new StickerOrientationController(context, cameraApi2Module.bus, cameraApi2Module.platformService);
        // Locked because createTasksInUserGuide applies the same frame duration under the same
        // lock.
        ReentrantLock reentrantLock = cameraApi2Module.cameraLock;
        reentrantLock.lock();
        try {
            CameraActivityController.applySensorFrameDuration(cameraApi2Module.silentCharacteristics,
                    cameraApi2Module.sensorController);
        } finally {
            reentrantLock.unlock();
        }
    }

    static void initDelayedControllers(CameraApi2Module cameraApi2Module) {
        Log begin = Log.begin(TAG, "initDelayedControllers");
        if (!ProductTypeUtil.isCarProduct()) {
            // Car products never get a media session.
            cameraApi2Module.eventDispatcher.init(cameraApi2Module.activityHolder, cameraApi2Module.mediaButtonCallback);
        }
        VibrateUtil.initialize(cameraApi2Module.activityHolder.getApplicationContext());
        begin.end();
        // The home key manager is created and registered on the bus only once.
        if (cameraApi2Module.deviceMonitor == null) {
            cameraApi2Module.deviceMonitor = new HomeKeyManager();
            HomeKeyManager.register(cameraApi2Module.deviceMonitor, cameraApi2Module.bus);
        }
    }

    public static void asyncDispatchResume(CameraApi2Module cameraApi2Module) {
        Log async = Log.begin(TAG, "async dispatchResume");
        if (!cameraApi2Module.receiverRegistered) {
            // Only senders holding the REBOOT permission can deliver this broadcast; the flag
            // prevents a second registration.
            ActivityUtil.registerReceiver(cameraApi2Module.activityHolder, cameraApi2Module.navigationBarReceiver,
                cameraApi2Module.navigationBarFilter, "android.permission.REBOOT",
                null);
            cameraApi2Module.receiverRegistered = true;
        }
        async.end();
    }

    public static void updateMainViewRotation(CameraApi2Module cameraApi2Module, UiType uiType) {
        int value = 0;
        // These three UI types rotate the main view by -90 degrees; every other type resets it to
        // 0.
        if (uiType == UiType.LAND_PAD || uiType == UiType.TAH_FULL || uiType == UiType.ALT_FOLD) {
            value = -90;
        }
        cameraApi2Module.mainViewPage.setRotation(value);
    }

    private void quickStart() {
        Log begin = Log.begin(TAG, "quickStart");
        if (isResumeAllowed()) {
            CameraController controller = cameraController;
            if (controller != null) {
                // Waits for any pending asynchronous close before starting the preview, so the new
                // open does not race the old close.
                controller.waitCloseCameraDone();
            }
            cameraActivityController.onPreviewStart(previewDelayer);
        }
        // Checked a second time because the preview start above may have run on a different path;
        // cameraNeedsReopen is cleared in every case.
        if (isResumeAllowed()) {
            quickStarter.startQuickStarter();
        }
        cameraNeedsReopen = false;
        begin.end();
    }

    public static void delayedDispatchResume(CameraApi2Module cameraApi2Module) {
        Log begin = Log.begin(TAG, "delayed dispatchResume");

        if (cameraApi2Module.arEngine != null) {
            cameraApi2Module.arEngine.onResume();
        }

        // Each controller may not exist yet or may be product-specific, so each one is
        // null-checked before being resumed.
        BindingController bindingController = cameraApi2Module.bindingController;
        LowBatteryController sceneController = cameraApi2Module.sceneController;
        LowTempController lifecycleHelper = cameraApi2Module.lifecycleHelper;
        OverTemperatureController cameraSideController = cameraApi2Module.cameraSideController;
        MirrorController mirrorController = cameraApi2Module.mirrorController;
        if (bindingController != null) {
            bindingController.resume();
        }
        if (sceneController != null) {
            // The low-battery controller is refreshed on the single-thread executor, off the
            // calling thread.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new AsyncControllerTask(sceneController, 1));
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.updateLowTemp();
        }
        if (cameraSideController != null) {
            cameraSideController.onResume();
        }
        if (mirrorController != null) {
            mirrorController.resume();
        }
        if (cameraApi2Module.fullScreenMenu != null) {
            cameraApi2Module.fullScreenMenu.resume();
        }

        cameraApi2Module.resumeControllers();
        // On fold products the flip controller listens for display mode changes; pauseTasks
        // removes these listeners again.
        if (ProductTypeUtil.isFoldDispProduct() && cameraApi2Module.flipController != null) {
            cameraApi2Module.flipController.addDisplayModeListener(cameraApi2Module.uiService);
            cameraApi2Module.flipController.addDisplayModeListener(cameraApi2Module.mainViewPage);

            if (ProductTypeUtil.isTetonProduct() || ProductTypeUtil.isBaliProduct()) {
                cameraApi2Module.flipController.addMainViewPage(cameraApi2Module.mainViewPage);
            }
        }
        begin.end();
    }

    /**
     * Synchronized because the two readiness signals may be reported from different threads.
     * Example: if the layout is reported first with (TRUE, null), nothing happens; when the mode
     * then arrives with (null, TRUE), both stored values are TRUE and the main view page is
     * subscribed and refreshed once.
     */
    private synchronized void refreshMainViewIfNeed(Boolean isMainViewLayoutInit, Boolean isCurrentModeNotified) {
        Log begin = Log.begin(TAG, "refreshMainViewIfNeed");
        if (isMainViewLayoutInit != null) {
            mainViewLayoutInit = isMainViewLayoutInit;
        }

        if (isCurrentModeNotified != null) {
            currentModeNotified = isCurrentModeNotified;
        }

        Log.info(TAG, "refreshMainViewIfNeed isMainViewLayoutInit=" + mainViewLayoutInit + ",isCurrentModeNotified=" +
            currentModeNotified + ",isMainViewRefreshedForFirstTime=" + mainViewRefreshed);

        if (Boolean.TRUE.equals(currentModeNotified) && Boolean.TRUE.equals(mainViewLayoutInit) && !mainViewRefreshed) {
            Log.debug(TAG, "refreshMainViewIfNeed refreshMainViewForFirstTime");
            mainViewRefreshed = true;
            // The main view page starts receiving mode changes only after the first refresh, so it
            // never sees a mode before its layout exists.
            pluginManager.addCurrentModeChangedListener(mainViewPage);
            ModePluginWrap currentModePlugin = pluginManager.getCurrentMode();
            if (currentModePlugin != null) {
                mainViewPage.onCurrentModeChanged(currentModePlugin);
            }
        }
        begin.end();
    }

    public static void removeDelayedCallbacks(CameraApi2Module cameraApi2Module) {
        Handler handler = cameraApi2Module.delayHandler;
        if (handler != null) {
            // Passing null removes every pending callback and message on the delay handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    final void resumeControllers() {
        Log.debug(TAG, "resumeControllers isPaused=" + isPaused + ",isInitializing=" + isInitializing);
        // Nothing resumes while paused or still initialising; delayedDispatchResume calls this
        // after the other controllers are resumed.
        if (isPaused || isInitializing) {
            return;
        }
        resumeManager.start(activityHolder.getApplicationContext());
        if (sensorController != null) {
            sensorController.resume();
        }
    }

    public static void onResumeLaterTask(CameraApi2Module cameraApi2Module) {
        Log log = Log.begin(TAG, "CameraModule.onResumeLaterTask");
        UserInteraction userInteraction = cameraApi2Module.captureController;
        if (userInteraction != null) {
            userInteraction.onResume();
        }
        // Wall-clock time minus elapsed time since boot gives the boot time. Example: now
        // 1,000,000 ms and 400,000 ms since boot give 600,000; a stored value more than 5000 ms
        // away counts as a new boot and is saved.
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        String powerOnTime = PreferencesUtil.readString("persist_never_restore", "product_power_on_time", "");
        long lastPowerOnTime = 0L;
        try {
            // A missing or unreadable stored value leaves 0, which differs from any real boot time
            // by more than 5000 ms, so it counts as a new boot.
            lastPowerOnTime = Long.parseLong(powerOnTime);
        } catch (NumberFormatException e) {
            // an unreadable stored value counts as 0
        }
        if (Math.abs(bootTime - lastPowerOnTime) > 5000L) {
            PreferencesUtil.writeString("persist_never_restore", "product_power_on_time",
                                               String.valueOf(bootTime));
            cameraApi2Module.carFirstStart = true;
        } else {
            cameraApi2Module.carFirstStart = false;
        }

        CameraActivityController.onFoldResume(cameraApi2Module.mainViewPage,
                cameraApi2Module.splitScreenFlag);
        PostStorageHelper.attachService(cameraApi2Module.platformService);
        // The blur is skipped when returning from the gallery.
        if (!cameraApi2Module.lifeCycleService.isGalleryInOut()) {
            cameraApi2Module.blurPreviewOnResume();
        }

        cameraActivityController.registerServiceCallbacks(cameraApi2Module.platformService,
                cameraApi2Module.userActionCallback);
        cameraApi2Module.extraView = cameraApi2Module.findViewByResId(2131362805);
        // Keeps only the night-mode bits, so other uiMode changes do not count as a dark-mode
        // switch later.
        cameraApi2Module.uiModeState = cameraApi2Module.activityHolder.getResources().getConfiguration().uiMode &
            Configuration.UI_MODE_NIGHT_MASK;

        // When resume is not allowed (car product with the camera still open), all barriers are
        // dropped so that input is not left blocked.
        if (!cameraApi2Module.isResumeAllowed()) {
            cameraApi2Module.userActionExecutor.removeAllBarriers();
        }
        if (AppUtil.isInScreenReadMode()) {
            AccessibilityUtil.reorderElements(cameraApi2Module.activityHolder);
        }
        log.end();
    }

    public static void notifyCurrentModeChanged(CameraApi2Module cameraApi2Module) {
        Log.info(TAG, "onCurrentModeChanged");
        // Reports only the mode side; the layout side comes from initializeMainView.
        cameraApi2Module.refreshMainViewIfNeed(null, Boolean.TRUE);
    }

    public static void handleCaptureSessionReady(CameraApi2Module cameraApi2Module) {
        Log.info(TAG, "onCaptureSessionReady");
        // Builds the main view on the first ready capture session, then detaches the listener so
        // later sessions do not call this again.
        cameraApi2Module.initializeMainView();
        if (cameraApi2Module.deviceEventHub != null) {
            cameraApi2Module.deviceEventHub.setCaptureSessionListener(null);
        }
    }

    private void setSurfaceSharingParam() {
        WatchConnectServiceManager.getInstance().setParam(platformService, uiService, bus);
        if (activityHolder != null && activityHolder.getApplication() != null) {
            Application application = activityHolder.getApplication();
            // Only the camera application can carry the collaborate listener; destroyTasks clears
            // it again.
            if (application instanceof CameraApplication) {
                ((CameraApplication) application).setCollaborateListener(this);
            }
            Log.debug(TAG, "setSurfaceSharingParam: setCollaborateListener");
        }
        // When a watch is already connected, surface sharing is turned on and the watch surface is
        // registered right away.
        if (WatchConnectServiceManager.getInstance().isInWatchConnectStatus()) {
            enableSurfaceSharing(true);
            CameraActivityController.registerWatchSurface(cameraEnvironment);
            Log.debug(TAG, "setSurfaceSharingParam: enableSurfaceSharing and registerSurface ");
        }
    }

    public static void refreshUiService(CameraApi2Module cameraApi2Module) {
        cameraApi2Module.uiService.updateViews();
    }

    /**
     * whether shouldInterceptKeyEvent.
     *
     * @param keyCode event from keyCode
     * @param event   the KeyEvent
     * @return true if shouldInterceptKeyEvent
     */
    private boolean shouldInterceptKeyEvent(int keyCode, KeyEvent event) {
        // Back is never intercepted, so handleBackPressed can still run while input is blocked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // While initialising or under an ALL or KEY_EVENT barrier the key is swallowed; otherwise
        // the UI service decides whether it consumes the key.
        boolean shouldInterceptKeyEvent = isInitializing || initializingMenuPage || allEventDisabled || keyEventDisabled;
        Log.debug(TAG, "When isInterceptKeyEvent,isInitializing:" + isInitializing + ",isInitializingMenuPage:" +
            initializingMenuPage +
            ",isAllEventDisabled:" + allEventDisabled + ",isKeyEventDisabled:" + keyEventDisabled);
        if (shouldInterceptKeyEvent) {
            return true;
        }
        return uiService.onKeyEvent(event);
    }

    public static void onPauseAsyncTasks(CameraApi2Module cameraApi2Module) {
        Log begin = Log.begin(TAG, "onPauseAsyncTasks");

        // Pending mode-switch work is dropped first, then the launcher is notified and the
        // receiver unregistered.
        HandlerThreadUtil.removeCallbacksOnModeSwitchHandler();
        cameraApi2Module.quickStarter.notifyCameraInfoToLauncher();
        if (cameraApi2Module.receiverRegistered) {
            ActivityUtil.unregisterReceiver(cameraApi2Module.activityHolder, cameraApi2Module.navigationBarReceiver);
            cameraApi2Module.receiverRegistered = false;
        }

        // Matches initDelayedControllers, which creates the media session only on non-car
        // products.
        if (!ProductTypeUtil.isCarProduct()) {
            cameraApi2Module.eventDispatcher.setActive(false);
        }
        begin.end();
    }

    public static void runQuickStart(CameraApi2Module cameraApi2Module) {
        cameraApi2Module.quickStart();
    }

    public static void reloadModesOnAbilityUpdated(CameraApi2Module cameraApi2Module) {
        PluginManagerInterface pluginManager = cameraApi2Module.pluginManager;
        Log.debug("b0", "onCameraAbilityUpdated pluginManager:" + pluginManager);
        // Only a ModePluginManager can rebuild its modes; the cache and entries are cleared before
        // the entries are rebuilt and listeners are told the available modes changed.
        if (pluginManager instanceof ModePluginManager) {
            ((ModePluginManager) pluginManager).clearModeCache();
            pluginManager.clearModeEntries();
            ((ModePluginManager) pluginManager).initModeEntries();
            pluginManager.availableModesChanged();
            SlowMotionUtil.initSlowMotionPersistFpsAndResolution(true);
            CameraActivityController.onFoldResume(cameraApi2Module.mainViewPage, cameraApi2Module.splitScreenFlag);
        }
    }

    public static void restoreLocationsAfterMultiWindow(CameraApi2Module cameraApi2Module,
                                                        UiLayoutManager uiLayoutManager, UiType uiType) {
        // Undoes the hiding that handleConfigurationChanged applies on entering alt multi-window.
        uiLayoutManager.resetUiTypeAtLocation(Location.TAB_BAR, uiType);
        uiLayoutManager.resetUiTypeAtLocation(Location.TIP_AREA, uiType);

        // The curve area is restored only if the zoom bar was visible when it was faded out.
        if (cameraApi2Module.zoomBarVisible) {
            uiLayoutManager.setContainerAlpha(Location.CURVE_AREA, 1.0F);
        }
        uiLayoutManager.setContainerAlpha(Location.TREASURE_BOX_AREA, 1.0F);
        Log.info(TAG, "set location alpha enter alta split screen 1");
    }

    static void initMenuPage(CameraApi2Module cameraApi2Module) {
        // While paused the flag stays true, so keys stay intercepted until a later call runs
        // unpaused.
        if (cameraApi2Module.isPaused) {
            Log.warn(TAG, "CameraActivity is paused,no need to initialize menu page");
        } else {
            // A navigation status of 1 counts as a hidden bar.
            cameraApi2Module.onNavigationBarVisibilityChanged(AppUtil.getNavigationStatus() == 1 ?
                View.INVISIBLE : View.VISIBLE);
            cameraApi2Module.initializingMenuPage = false;
            SafeIntent intent = cameraApi2Module.getSafeIntent();
            UiServiceImpl uiService = cameraApi2Module.uiService;
            if (uiService != null) {
                String action = intent.getAction();
                // A launch asking for the settings page opens it, on the main thread, where the
                // store feature is supported.
                if (action != null && action.equals("com.huawei.camera.store.show.SETTING_PAGE")
                        && AppUtil.isStoreShowSupport()) {
                    HandlerThreadUtil.runOnMainThread(new androidx.appcompat.widget.CommandById(uiService, 3));
                }
            }
        }
    }

    public static void postDelayedTask(CameraApi2Module cameraApi2Module) {
        Handler handler = cameraApi2Module.delayHandler;
        if (handler != null) {
            handler.post(new DelayedModuleTask(cameraApi2Module, 1));
        }
    }

    public static void runBlurPreviewOnResume(CameraApi2Module cameraApi2Module) {
        cameraApi2Module.blurPreviewOnResume();
    }

    private void blurPreviewOnResume() {
        // The blur layout and preview scale are reset even when no blur is shown.
        mainViewPage.initBlurLayout();
        mainViewPage.resetPreviewHolderScale();
        if (!WatchConnectHelper.shouldShowAnimation(galleryInOut)) {
            Log.warn(TAG, "no needs to show anim.");
            return;
        }

        // If the camera was not closed, the live preview is still there and no blur is needed.
        if (!isResumeAllowed()) {
            Log.error(TAG, "not close camera ,do not need show blur preview");
            return;
        }

        if (WatchConnectHelper.isPreviewFlowReady(pluginManager)) {
            Log.debug(TAG, "First frame arrived, no need show blur.");
            return;
        }

        Log begin = Log.begin(TAG, "blurPreviewOnResume");
        // A black fade-out is requested after a hard start or once the boot tracker is ready, but
        // not when coming back from the gallery.
        mainViewPage.setNeedBlackFadeOut((HardBootTracker.isHardStart() || HardBootTracker.isReady()) && !galleryInOut);

        // show blur bitmap on camera resume, for smooth transition of closing gallery.
        Bitmap previewBitmap = generateBlurBitmap();
        // A missing bitmap only logs an error; the preview is then shown without a blur.
        if (previewBitmap != null) {
            showBlurPreview(previewBitmap);
        } else {
            Log.error(TAG, "blurPreviewOnResume: failed to get blur bitmap!");
        }
        begin.end();
    }

    protected final boolean checkCarDevice() {
        Log begin = Log.begin(TAG, "check car device");
        boolean isPrepared = true;
        // The characteristics are prepared again here; a null result fails the check only on car
        // devices.
        silentCharacteristics = CameraActivityController.prepareCameraCharacteristics(cameraController, activityHolder);
        if (silentCharacteristics == null) {
            if (FeatureSwitch.isCarDevice()) {
                Log.error(TAG, "car prepare camera failed, just finish activity");
                if (prepareFailedDialog == null) {
                    prepareFailedDialog = ErrorDialogUtil.createFinishErrorDialog(
                        AppUtil.getActivity().get()).create();
                }
                prepareFailedDialog.setCanceledOnTouchOutside(false);
                prepareFailedDialog.show();
                isPrepared = false;
            }
        }
        // On failure the timing log is not ended, and the finish dialog stays up.
        if (!isPrepared) {
            return false;
        }
        begin.end();
        return true;
    }

    public final boolean handleTouchEvent(MotionEvent motionEvent) {
        boolean isNotNeedDisable = false;
        // A null event is not consumed.
        if (motionEvent == null) {
            Log.error(TAG, "motion event is null");
            return false;
        }
        int action = motionEvent.getAction();
        // Down, up and move get names in the log; other actions are logged as their number.
        String actionName = action != MotionEvent.ACTION_DOWN ? action != MotionEvent.ACTION_UP ? action != MotionEvent.ACTION_MOVE ? String.valueOf(motionEvent.getAction())
            : "move" : "up" : "down";
        Log begin = Log.begin(TAG, "dispatchTouchEvent action="
                + actionName + ", pointerCount=" + motionEvent.getPointerCount());

        // A null result means the extra pointer was filtered out around the shutter, and the event
        // is not consumed.
        MotionEvent filterPointerEvent =
                cameraActivityController.filterShutterPointerEvent(motionEvent,
                        findViewByResId(2131362492), shutterButton);
        if (filterPointerEvent == null) {
            begin.end();
            return false;
        }

        // When this returns true the event was turned into a cancel and is reported as not
        // consumed.
        if (CameraActivityController.dispatchTouchCancel(allEventDisabled,
                activityHolder, filterPointerEvent, motionEvent)) {
            begin.end();
            return false;
        }

        if (touchEventService == null) {
            Log.warn(TAG, Log.Domain.MISC, "The touchEventService is null in dispatchTouchEvent method.");
            begin.end();
            return false;
        }

        // Every touch reaches the touch event service before any barrier check below.
        if (touchEventService instanceof TouchEventService.TouchListener) {
            ((TouchEventService.TouchListener) touchEventService).dispatchTouchEvent(filterPointerEvent);
        }

        // The black-screen timer is paused on a down and resumed when the gesture ends.
        BlackScreenExecutor executor = blackScreenService;
        if (executor != null) {
            if (MotionEventUtil.isDownEvent(filterPointerEvent)) {
                executor.disableBlackScreen();
            } else if (MotionEventUtil.isEndEvent(filterPointerEvent)) {
                executor.enableBlackScreen();
            } else {
                Log.pass();
            }
        }

        // Until the camera is open and both initialisation flags are cleared, isNotNeedDisable
        // stays false and the touch is handled as disabled.
        if (cameraOpened && !isInitializing && !initializingMenuPage) {
            if (MotionEventUtil.isDownEvent(filterPointerEvent)) {
                // A new down while the shutter is already pressed stays disabled.
                if (shutterButton == null || !shutterButton.isPressed()) {
                    boolean isOnCaptureButton = MotionEventUtil.isEventInView(filterPointerEvent, shutterButton);
                    if (!isOnCaptureButton) {
                        boolean isInSideButton = false;
                        View sideLayout = sideCaptureLayout;
                        if (sideLayout != null) {
                            Context context = AppUtil.getContext();
                            if (context != null) {
                                SideCaptureButton button = (SideCaptureButton) sideLayout.findViewById(2131363275);
                                if (button != null) {
                                    // The side button area is compared in raw screen units, so the
                                    // pointer position is converted below.
                                    Rect rect = SideCaptureButtonUtil.getTouchLocation(false, button, context);
                                    int actionIndex = filterPointerEvent.getActionIndex();
                                    int eventX = (int) filterPointerEvent.getX();
                                    int eventY = (int) filterPointerEvent.getY();
                                    int pointerX = (int) filterPointerEvent.getX(actionIndex);
                                    int pointerY = (int) filterPointerEvent.getY(actionIndex);
                                    Point layoutPoint = LandscapeUtil.getLayoutPoint((int) filterPointerEvent.getRawX(),
                                            (int) filterPointerEvent.getRawY());
                                    // The action pointer's offset from the first pointer is added
                                    // to the layout point, then scaled by the density ratio.
                                    // Example: layout x 500, first pointer x 100, action pointer x
                                    // 160 gives 560, and a ratio of 2 gives 1120.
                                    float layoutX = layoutPoint.x + (pointerX - eventX);
                                    int rawX = (int) (SideCaptureButtonUtil.getDensityRatio(context) * layoutX);
                                    float layoutY = layoutPoint.y + (pointerY - eventY);
                                    int rawY = (int) (SideCaptureButtonUtil.getDensityRatio(context) * layoutY);
                                    Log.debug("isEventInSideButton", "rawX,rawY = " + rawX + rawY + ", " + rect);
                                    isInSideButton = rawX >= rect.left && rawX <= rect.right && rawY >= rect.top
                                        && rawY <= rect.bottom;
                                }
                            }
                        }
                        // A hit on the side capture button or on the meta-ball layout counts as a
                        // hit on the capture button.
                        isOnCaptureButton = isInSideButton || (metaBallLayout != null
                            && metaBallLayout.hitTest((int) filterPointerEvent.getX(),
                            (int) filterPointerEvent.getY()));
                    }
                    // A down on a capture button passes unless the main view has a task running or
                    // a SHUTTER barrier is set. A down on the thumbnail passes unless a THUMBNAIL
                    // barrier is set, when either ALL_EXCEPT_THUMBNAIL is set or
                    // ALL_EXCEPT_SHUTTER is not. Elsewhere it passes only when neither exception
                    // barrier is set.
                    if (isOnCaptureButton) {
                        touchDownOutsideMain = true;
                        if ((mainViewPage == null || !mainViewPage.hasTask()) && !shutterDisabled) {
                            isNotNeedDisable = true;
                        }
                    } else if (MotionEventUtil.isEventInView(filterPointerEvent, extraView)
                        ? !thumbnailDisabled && (allButThumbnailDisabled || !allButShutterDisabled)
                        : !allButShutterDisabled && !allButThumbnailDisabled) {
                        isNotNeedDisable = true;
                    }
                }
            } else {
                // The flag is read before an end event clears it, so the final up is still judged
                // by where the gesture began.
                boolean wasDownOnCaptureButton = touchDownOutsideMain;
                if (MotionEventUtil.isEndEvent(filterPointerEvent)) {
                    touchDownOutsideMain = false;
                }
                // A gesture that did not start on a capture button passes unless
                // ALL_EXCEPT_SHUTTER is set. One that did passes when no main view task runs, in
                // burst mode, or off the algo arch1 path.
                if (!wasDownOnCaptureButton) {
                    isNotNeedDisable = !allButShutterDisabled;
                } else if (mainViewPage == null || !mainViewPage.hasTask()
                        || "com.huawei.camera2.mode.burst.BurstMode".equals(pluginManager.getCurrentModeName())
                        || !Util.isAlgoArch1()) {
                    isNotNeedDisable = true;
                }
            }
        }

        // The computed flag decides whether the activity dispatches the event normally or treats
        // it as disabled.
        boolean ret = CameraActivityController.handleCameraTouch(isNotNeedDisable, activityHolder,
            filterPointerEvent, motionEvent);

        begin.end();
        return ret;
    }

    public final View findViewByResId(int resId) {
        return activityHolder.findViewById(resId);
    }

    public final Bitmap generateBlurBitmap() {
        Log begin = Log.begin("b0", "generatePreviewBitmap");
        Bitmap bitmap = ImageUtils.readBitmapFile("modeBlurAnimation.bitmap");
        begin.end();
        // The saved mode-blur file is used if it holds a valid bitmap; otherwise the mode-switch
        // bitmap is used where DisplayModeUtil allows it, else the invalid result is returned as
        // is.
        return !BitmapUtil.isBitmapValid(bitmap) && DisplayModeUtil.useModeSwitchBitmap()
            ? ImageUtils.getModeSwitchBitmap() : bitmap;
    }

    /**
     * get activity ref.
     *
     * @return the activity
     */
    public final WeakReference<CameraActivity> getActivityRef() {
        return activityRef;
    }

    public final CameraEnvironmentImpl getCameraEnvironmentForBindings() {
        return cameraEnvironment;
    }

    public final PluginManagerInterface getPluginManager() {
        // Reads through the plugin factory rather than the pluginManager field, and returns null
        // before the factory exists.
        return cameraEntry != null ? cameraEntry.getManager() : null;
    }

    public final void setOverTemperatureController(OverTemperatureController overTemperatureController) {
        this.cameraSideController = overTemperatureController;
    }

    protected final void notifyDestroyCallbacks() {
        Log.debug(TAG, "camera api2 onActivityDestroy");
        // Iterates a snapshot, so callbacks may unregister themselves during destroy.
        for (ActivityLifeCycleService.LifeCycleCallback callback : lifeCycleCallbacks) {
            callback.onDestroy();
        }
    }

    protected final void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Registered callbacks and the UI service see every result before the request-specific
        // handling below.
        for (ActivityLifeCycleService.ActivityResultCallback callback : activityResultCallbacks) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
        uiService.onActivityResult(requestCode, resultCode, intent);
        SafeIntent safeIntent = new SafeIntent(intent);
        // Request 101 is the gallery return: its intent is kept for restoreGalleryState and the
        // time since the gallery's back time is reported.
        if (requestCode == 101) {
            lastGalleryIntent = safeIntent;
            long backTime = safeIntent.getLongExtra("gallery_back_time", -1L);
            Log.debug(TAG,
                    "gallery_back_time:   " + backTime + "      current type:  " + System.currentTimeMillis());
            ReporterWrap.reporterGalleryBackTime(System.currentTimeMillis() - backTime);
        } else if (requestCode == 20001) {
            // Request 20001 follows the location permission flow. Without coarse location,
            // location is switched off and the reject time cleared; with only coarse, the current
            // time is recorded as the fine-location reject time; with both, it is cleared.
            Activity activity = activityHolder;
            if (activity != null) {
                String rejectTime;
                if (!PermissionUtil.hasPermission(activity, "android.permission.ACCESS_COARSE_LOCATION")) {
                    Log.debug("b0", "guide setting fine location false");
                    SecurityUtil.putSetting(activity, "gps_switch", "off");
                    PreferencesUtil.writeString("persist_forever", "location_extension", "off");
                    rejectTime = "";
                } else if (!PermissionUtil.hasPermission(activity, "android.permission.ACCESS_FINE_LOCATION")) {
                    rejectTime = String.valueOf(System.currentTimeMillis());
                } else {
                    rejectTime = "";
                }
                PermissionUtil.recordLastRejectTimeForFineLocation(rejectTime);
            }
        } else if (requestCode == 1000) {
            // Request 1000 forwards the returned extras as this activity's result, finishes the
            // activity and deletes the temporary crop file.
            Activity activity = activityHolder;
            if (activity != null) {
                Intent resultIntent = new Intent();
                Bundle extras = safeIntent.getExtras();
                if (extras != null) {
                    resultIntent.putExtras(extras);
                }
                activity.setResult(resultCode, resultIntent);
                SecurityUtil.safeFinishActivity(activity);
                ActivityUtil.deleteTempFile(activity, "crop-temp");
            }
        } else if (requestCode == 1001 && resultCode != -1) {
            // Request 1001 finishes the activity unless the result is RESULT_OK, which is -1.
            Log.debug(TAG, "press back key in api1 mode,finish activity in api2 mode");
            SecurityUtil.safeFinishActivity(activityHolder);
        }
        // The quick starter is told about every request code, including ones not handled above.
        quickStarter.onActivityResult(requestCode);
    }

    public final boolean handleBackPressed() {
        // Back is swallowed while the enter-gallery animation runs.
        if (GalleryInteractUtil.isDoEnterGalleryAnimator()) {
            Log.warn(TAG, "is doing enter gallery animator,cancel back press.");
            return true;
        }
        boolean isHandled;
        // Back is also swallowed during a capture mode switch, so it is not dispatched half way
        // through.
        if (captureController != null && captureController.isModeSwitching()) {
            Log.info("b0", "do not dispatch back press key event if switching capture mode has not finished");
            isHandled = true;
        } else {
            Object userActionService = platformService != null
                ? platformService.getService(UserActionService.class) : null;
            if (userActionService instanceof UserActionService.ActionCallback) {
                ((UserActionService.ActionCallback) userActionService)
                        .onAction(UserActionService.UserAction.ACTION_PRESS_BACK_KEY, null);
            }
            // The page switcher, UI service and current mode are asked in turn; the first one that
            // handles back stops the chain.
            isHandled = (pageSwitcher != null && pageSwitcher.onBackPressed())
                || (uiService != null && uiService.onBackPressed())
                || (pluginManager != null && pluginManager.getCurrentMode() != null
                && pluginManager.getCurrentMode().onBackPressed());
        }
        if (isHandled) {
            return true;
        }
        // An unhandled back in the secure camera finishes the activity, yet false is still
        // returned so the activity's default handling also runs.
        if (secureCamera) {
            Log.debug(TAG, "press back key in secure camera, so finish activity");
            SecurityUtil.safeFinishActivity(activityHolder);
        }
        return false;
    }

    public final void handleConfigurationChanged(Configuration configuration) {
        Log.debug(TAG, "onConfigurationChanged " + "w=" + AppUtil.dpToPixel(configuration.screenWidthDp) + ", h=" +
            AppUtil.dpToPixel(configuration.screenHeightDp));

        // The old UI type is read before the model is updated, so the transition between the two
        // can be detected.
        UiType previousUiType = uiModelManager.getModel(BaseUiModel.class).getUiInfo().get().uiType;
        // In split screen the current activity is stored in AppUtil again, since the configuration
        // change may come from a different activity instance.
        if (CustomConfigurationUtil.isSplitScreenSupport() && activityRef != null) {
            CameraActivity cameraActivity = activityRef.get();
            if (cameraActivity != null) {
                AppUtil.setActivity(cameraActivity);
                Log.info(TAG, "onConfigurationChanged and set Activity {} in AppUtil ",
                    new CameraActivity[]{cameraActivity});
            }
        }
        uiModelManager.update();

        UiInfo newUiInfo = uiModelManager.getModel(BaseUiModel.class).getUiInfo().get();
        UiType newUiType = newUiInfo.uiType;

        // Leaving alt multi-window for the full TAH type is reported to the flip controller.
        if (previousUiType == UiType.ALT_MULTI_WINDOW && newUiType == UiType.TAH_FULL) {
            if (platformService != null && platformService.getService(FlipController.class) != null) {
                platformService.getService(FlipController.class).onLeaveSplitScreenToTah();
            }
        }

        // Going from the alt fold type straight to alt multi-window finishes the activity.
        if (previousUiType == UiType.ALT_FOLD && newUiType == UiType.ALT_MULTI_WINDOW) {
            SecurityUtil.safeFinishActivity(activityHolder);
        }

        UiLayoutManager uiLayoutManager = uiService.getUiLayoutManager();
        // Entering alt multi-window lays the main view out at the full activity size and hides the
        // tab bar, tip area and treasure box.
        if (newUiType == UiType.ALT_MULTI_WINDOW) {
            Log.info(TAG, "hide ui Location when first enter alt multi window");
            View root = mainViewPage;
            if (root != null) {
                root.layout(0, 0, newUiInfo.activityWidth, newUiInfo.activityHeight);
            }
            uiLayoutManager.setContainerGone(Location.TAB_BAR);
            uiLayoutManager.setContainerGone(Location.TIP_AREA);
            uiLayoutManager.setContainerAlpha(Location.TREASURE_BOX_AREA, 0.0F);
            uiLayoutManager.refreshLayout();

            Container container = uiLayoutManager.getContainer(Location.CURVE_AREA);
            // The zoom bar is checked only when the curve-area container is a ZoomBarArea with a
            // view; otherwise it counts as hidden.
            if (container != null && container.getView() != null && container instanceof ZoomBarArea) {
                zoomBarVisible = ((ZoomBarArea) container).isZoomBarVisible();
            } else {
                zoomBarVisible = false;
            }
            if (zoomBarVisible) {
                Log.info(TAG, "isZoomBarVisible {}", new Boolean[]{Boolean.TRUE});
                uiLayoutManager.setContainerAlpha(Location.CURVE_AREA, 0.0F);
            }
        }

        uiService.updateUiType(newUiType);

        // adjust menu page view for Dark Mode changes
        int changedUiModeState = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        Log.debug(TAG, "onConfigurationChanged, changedUiModeState: " + changedUiModeState
            + ", currentUiModeState: " + uiModeState);
        // On car products a switch between night and day dismisses open dialogs; the stored state
        // only changes in that case.
        if (changedUiModeState != uiModeState && (changedUiModeState == Configuration.UI_MODE_NIGHT_YES ||
            changedUiModeState == Configuration.UI_MODE_NIGHT_NO) && ProductTypeUtil.isCarProduct()) {
            uiModeState = changedUiModeState;
            DialogUtils.dismissDialog(activityHolder);
        }

        if (newUiType == UiType.ALT_MULTI_WINDOW) {
            // Sticker orientation is reset and the new orientation is posted as a sticky change,
            // so subscribers redraw for the split layout.
            StickerOrientationController.resetStickerOrientation();
            bus.post(new GlobalChangeEvent.OrientationChanged(StickerOrientationController.getStickerOrientation(), true));
            if (platformService != null && platformService.getService(FlipController.class) != null) {
                platformService.getService(FlipController.class).onEnterAltaSplitScreen();
            }
            // Runs 10 ms later with the layout manager and the new UI type.
            uiHandler.postDelayed(new ArgDispatchTask(0, this, uiLayoutManager, newUiType), 10L);
        }
    }

    protected final void createTasksAfterUserGuide(final boolean isAuthorizationDialogPresent) {
        Log begin = Log.begin(TAG, "onCreateTasksAfterUserGuide");
        // The plugin factory is told first, before any views exist.
        cameraEntry.onCreateAfterUserGuide(isAuthorizationDialogPresent);
        PreferencesUtil.writeZoomParam(activityHolder, null, null);
        quickStarter.setPermissionStateCallback(this);
        // The quick starter starts here when an authorization dialog is shown or the launch was
        // not a plain MAIN action; otherwise resume starts it.
        if (isAuthorizationDialogPresent || !Intent.ACTION_MAIN.equals(activityHolder.getIntent().getAction())) {
            quickStarter.startQuickStarter();
        }

        // Copied to locals for the view setup that follows.
        final PluginManagerInterface pluginManager = this.pluginManager;
        final Bus bus = this.bus;
        final PlatformService platformService = this.platformService;

        // The delay handler exists from here on; mode switch end tasks and delayed tasks post to
        // it.
        delayHandler = new Handler(Looper.getMainLooper());
        previewDelayer.setUiHandler(delayHandler);
        Log begin2 = Log.begin(TAG, "setContentView");
        // Every findViewByResId call below depends on this content view being set first.
        activityHolder.setContentView(2131558430);
        final CameraMainView cameraMainView = (CameraMainView) findViewByResId(2131362011);
        if (cameraMainView != null) {
            cameraMainView.setFocusableInTouchMode(true);
            cameraMainView.setDefaultFocusHighlightEnabled(false);
        }
        mainViewPage = (MainViewPage) findViewByResId(2131362812);
        // attach camera system function bar with ui model manager
        UiModelManager.getInstance(activityHolder).bindModel(mainViewPage, BaseUiModel.class);
        UiModelManager.getInstance(activityHolder).bindModel(findViewByResId(2131362813), BaseUiModel.class);
        shutterButton = (ShutterButton) findViewByResId(2131363271);
        shutterButton.setTag("camera_shutter_button");

        // Without a main view page the activity is finished, yet the rest of this method still
        // runs.
        if (mainViewPage == null) {
            Log.info(TAG, "main view is null, finish");
            SecurityUtil.safeFinishActivity(activityHolder);
        } else {
            // Half the curved-side padding is used on each side. A positive margin selects the
            // side capture button layout; otherwise the meta-ball layout is used.
            int curvedMargin = CustomConfigurationUtil.getCurvedSidePadding(activityHolder) / 2;
            if (curvedMargin > 0) {
                androidx.fragment.app.IntLog.debugInt("curvedMargin = ", curvedMargin, TAG);
                ViewGroup.LayoutParams lp = mainViewPage.getLayoutParams();
                if (lp instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams paramLp = (RelativeLayout.LayoutParams) lp;
                    Log.debug(TAG, "lp direction = " + paramLp.getLayoutDirection());
                    paramLp.setMarginStart(curvedMargin);
                    paramLp.setMarginEnd(curvedMargin);
                    mainViewPage.setLayoutParams(paramLp);
                }

                View leftMarginView = findViewByResId(2131361907);
                if (leftMarginView != null) {
                    leftMarginView.getLayoutParams().width = curvedMargin;
                    leftMarginView.requestLayout();
                }
                View rightMarginView = findViewByResId(2131361906);
                if (rightMarginView != null) {
                    rightMarginView.getLayoutParams().width = curvedMargin;
                    rightMarginView.requestLayout();
                }
                Activity actForLay = activityHolder;
                View sideView = LayoutInflater.from(actForLay).inflate(2131558766, null);
                SideCaptureButtonLayout layout;
                // If the inflated root is not a side capture layout, a new one is created instead.
                if (sideView instanceof SideCaptureButtonLayout) {
                    layout = (SideCaptureButtonLayout) sideView;
                } else {
                    layout = null;
                }
                RelativeLayout.LayoutParams sideLp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sideLp.addRule(RelativeLayout.ALIGN_PARENT_END);
                sideLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // The top margin comes from a dimension resource, converted to base units.
                sideLp.topMargin = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167238));
                if (layout == null) {
                    layout = new SideCaptureButtonLayout(actForLay);
                }
                layout.setLayoutParams(sideLp);
                sideCaptureLayout = layout;
                if (cameraMainView != null) {
                    cameraMainView.addView(layout);
                }
                // The side layout becomes the UI service's movable capture button;
                // handleTouchEvent hit-tests it.
                sideCaptureLayout.init(pluginManager, cameraController, bus, platformService);
                uiService.setMoveCaptureButton(sideCaptureLayout);
            } else {
                View metaBallView = LayoutInflater.from(activityHolder).inflate(2131558613, null);
                // The meta-ball layout is added only if inflation returns that type; otherwise
                // metaBallLayout stays null and no movable capture button is set.
                if (metaBallView instanceof MetaBallLayout) {
                    metaBallLayout = (MetaBallLayout) metaBallView;
                    metaBallLayout.attach(bus, pluginManager, platformService, cameraController, uiService);
                    RelativeLayout.LayoutParams ballMainLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    if (cameraMainView != null) {
                        cameraMainView.addView(metaBallLayout, ballMainLp);
                    }
                    uiService.setMoveCaptureButton(metaBallLayout);
                }
            }
            uiService.addUiTypeCallback(new UiTypeDispatcher(this, 0));
            mainViewPage.setUiService(uiService);
            // Both the capture-availability checker and the full-screen page listener follow page
            // switches.
            pageSwitcher = new PageSwitcher(mainViewPage, bus);
            pageSwitcher.addListener(currentModeListener);
            pageSwitcher.addListener(pageSwitchListener);
            begin2.end();
        }

        // must be called after activityHolder.setContentView()
        Activity activity = activityHolder;
        if (activity != null) {
            // Clearing the window background avoids drawing it under the full-screen preview.
            activity.getWindow().setBackgroundDrawable(null);
            activity.getWindow().getDecorView().setFocusableInTouchMode(true);
            activity.getWindow().getDecorView().requestFocus();
        }

        if (mainViewPage != null) {
            mainViewPage.init(pluginManager, cameraController, bus, platformService);

            Log begin3 = Log.begin(TAG, "initPreview");
            // With preview overlay a SurfaceView is used, and its buffer size is set to the size
            // restored from the camera characteristics; otherwise a TextureView is used.
            if (CustomConfigurationUtil.isPreviewOverlay()) {
                previewView = new SurfacePreviewProvider().
                    providePreview(activityHolder, cameraController);
                previewDelayer.setPreviewView(previewView);
                // Assumes the camera controller is a CameraService here.
                restoreSurfaceSize(((CameraService) cameraController).getCameraCharacteristics());
                if (persistedSurfaceSize != null) {
                    ((SurfaceView) previewView).getHolder().setFixedSize(persistedSurfaceSize.getWidth(),
                                                                         persistedSurfaceSize.getHeight());
                }
                Log.debug(TAG, "use SurfaceView for preview.");
            } else {
                previewView = new TextureViewSurfaceProvider().
                    providePreview(activityHolder, cameraController);
                previewDelayer.setPreviewView(previewView);
                Log.debug(TAG, "use TextureView for preview.");
            }
            // Only a SurfaceView is bound into the camera environment; a TextureView preview is
            // not.
            if (previewView instanceof SurfaceView) {
                if (cameraEnvironment != null) {
                    cameraEnvironment.bind(SurfaceView.class, (SurfaceView) previewView);
                }
            }
            previewView.setTag("PreviewView");
            ((ViewGroup) findViewByResId(2131363148)).addView(previewView);

            View view2 = findViewByResId(2131363077);
            if (view2 instanceof ViewGroup) {
                ((ViewGroup) view2).addView(new View(activityHolder));
            }

            begin3.end();
        }

        ViewGroup cameraRootView = (ViewGroup) findViewByResId(2131362011);
        uiService.initMainView(pageSwitcher, cameraRootView, pluginManager, shutterButton, cameraController);

        // Applies a permission grant that arrived before the UI existed.
        if (mainViewPage != null && corePermissionsGranted) {
            mainViewPage.onCorePermissionFirstGranted();
            Container footerBarContainer = uiService.getUiLayoutManager().getContainer(Location.FOOTER_BAR);
            if (footerBarContainer instanceof FooterBarContainer) {
                FooterBarContainer footerBar = (FooterBarContainer) footerBarContainer;
                footerBar.refreshPreviewLayout();
            }
        }

        // Marks the UI as created so preInitMainLayoutIfReady can run once the core is ready too.
        isUiCreated = true;

        if (isCoreReady) {
            uiService.preInitAsync();
            if (mainViewPage != null) {
                mainViewPage.preInitMainLayoutAsyncTask();
            }
        }
        cameraEntry.onUiCreated();

        Log begin4 = Log.begin(TAG, "otherControllers");
        bindingController = new BindingController(activityHolder);
        captureController = new UserInteraction(userActionExecutor, activityHolder);
        captureController.registerPlatformCallbacks(this.pluginManager, this.platformService);
        // A car full-screen menu is created only when a function environment exists.
        if (ProductTypeUtil.isCarProduct() && getFunctionEnvironment() != null) {
            fullScreenMenu = new FullScreenMenu(activityHolder, ((ModeEnvironment) getFunctionEnvironment()));
        }
        if (!AppUtil.isHisiVersion()) {
            mirrorController = new MirrorController();
        }
        begin4.end();

        Log begin5 = Log.begin(TAG, "bindPlatformService");
        // Binding the executor routes every barrier insert and removal for user actions to this
        // module's flags.
        this.platformService.bindExecutor(UserActionService.class, userActionExecutor);
        Object service = this.platformService.getService(FullScreenPageService.class);
        if (service instanceof FullScreenPageService.FullScreenPageCallBack) {
            fullScreenCallback = (FullScreenPageService.FullScreenPageCallBack) service;
        }
        blackScreenService = this.platformService.getService(BlackScreenService.class);
        touchEventService = this.platformService.getService(TouchEventService.class);
        // Runs on the single-thread executor rather than the UI thread.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new VisibilityTask(this, 1));
        begin5.end();
        // Registers the @Subscribe handlers below; destroyTasks unregisters them.
        this.bus.register(this);

        boolean isHdlL0j = CustomConfigurationUtilHelper.isHdlL0jProduct();
        // On one product family the user guide exit dialog is shown until the guidance preference
        // is marked done.
        if (!isHdlL0j && ProductTypeUtil.isDocomoProduct() &&
                !"done".equals(PreferencesUtil.readString("persist_never_restore",
                "user_guidance_dialog", null))) {
            CameraActivityController.showUserGuideExitDialog(activityHolder);
        }
        // Replaces the shared static thumbnail controller for this activity.
        galleryThumbnailController = new GalleryThumbnailController(activityHolder, cameraController,
            this.platformService);
        PermissionUtil.checkFineLocationPermission(activityHolder);
        PostStorageHelper.updateActivity2(activityHolder);
        // The thumbnail is pointed at the gallery view, when a thumbnail controller exists.
        if (uiService != null && uiService.getThumbnailController() != null) {
            Log begin5B = Log.begin(TAG, "updateToGalleryView");
            uiService.getThumbnailController().updateToGalleryView();
            begin5B.end();
        }
        begin.end();
    }

    protected final boolean createTasksInUserGuide(Bundle bundle, boolean needCoreFunctionTask,
                                          boolean isAuthorizationDialogPresent, CameraQuickStarterManager quickStarter) {
        Log begin = Log.begin(TAG, "onCreateTasksInUserGuide");
        // Start intent parsing runs before anything is taken from the quick starter.
        super.parseStartIntent(bundle, needCoreFunctionTask, quickStarter);
        // On car devices the global camera callback is registered once; destroyTasks undoes it.
        if (FeatureSwitch.isCarDevice() && !globalCameraStarted) {
            globalCameraStarted = true;
            GlobalCameraManager.getInstance().registerCallback();
        }
        this.quickStarter = quickStarter;
        // Bus, device event hub, camera controller and preview size all come from the quick
        // starter, so it must already be set up.
        bus = quickStarter.getBus();
        deviceEventHub = quickStarter.getDeviceEventHub();
        cameraController = quickStarter.getCameraController();
        previewDelayer.setCameraController(cameraController);

        startPreviewManager = quickStarter.getStartPreviewManager();
        persistedSurfaceSize = quickStarter.getPreviewSize();
        arEngine = new ArEngine(activityHolder);
        effectHelper = new MivoViaMaterialController(activityHolder);
        // The plugin factory is given the AR engine, the secure-camera flag and the entry type of
        // the launch.
        cameraEntry = new CameraPluginFactory(activityHolder, bus,
            ActivityUtil.getCameraEntryType(activityHolder), secureCamera, arEngine);
        cameraEnvironment = cameraEntry.getCameraEnvironment();

        uiService = cameraEntry.getUiService();
        // Models are added and updated before the UI service gets its first UI type.
        UiModelManager modelManager = new UiModelManager(activityHolder);
        modelManager.addModel(new HwResourceExtModel());
        modelManager.addModel(new HwResourceModel());
        modelManager.addModel(new BaseUiModel());
        if (cameraEnvironment != null) {
            cameraEnvironment.bind(UiModelManager.class, modelManager);
        }
        modelManager.update();
        uiModelManager = modelManager;
        uiService.updateUiType(modelManager.getModel(BaseUiModel.class).getUiInfo().get().uiType);
        cameraEntry.setPluginLoaderStatusListener(pluginLoaderListener);
        platformService = cameraEntry.getPlatformService();
        tipsService = ((PlatformServiceManager) platformService).getService(TipsPlatformService.class);

        quickStarter.setModeSwitchService(platformService.getService(ModeSwitchService.class));
        // The default orientation is posted as a sticky event, so later subscribers still receive
        // it.
        bus.post(new GlobalChangeEvent.OrientationChanged(
            RotationUtil.getDefaultOrientation(uiService.getUiType()), true));

        pluginManager = cameraEntry.getManager();
        previewDelayer.setPluginManager(pluginManager);
        currentModeListener = new CaptureAvailableChecker(pluginManager);
        cameraEntry.getFunctionEnvironment().setPageController(currentModeListener);
        ExternalFlashManager.instance().initExternalFlash(cameraEntry.getFunctionEnvironment());

        // Services are bound before plugins load so they can be looked up.
        platformService.bindService(ActivityLifeCycleService.class, lifeCycleService);
        platformService.bindService(PermissionService.class, new PermissionServiceImpl(this.quickStarter));
        platformService.bindService(UiController.class, this);
        platformService.bindService(RecordSwitchFaceController.class,
                new RecordSwitchFaceController(pluginManager, platformService, uiService));
        // The gallery receiver is created once and shared with the plugin manager and the UI
        // service.
        if (galleryReceiver == null) {
            galleryReceiver = new GalleryInOutReceiver(activityHolder, platformService);
            galleryReceiver.registerReferMap("device");
            galleryReceiver.initial();
            pluginManager.setGalleryInOutReceiver(galleryReceiver);
            uiService.setGalleryReceiver(galleryReceiver);
        }

        Log begin2 = Log.begin(TAG, "initCoreControllers");
        cameraEnvironment.bind(MivoViaMaterialController.class, effectHelper);
        cameraEnvironment.bind(ModeTabBarController.class, modeTabBarController);
        // Only a CameraEventHandler hub is initialised and given the capture session listener.
        if (deviceEventHub instanceof CameraEventHandler) {
            deviceEventHub.initDeviceService(platformService);
            deviceEventHub.setCaptureSessionListener(captureSessionListener);
        }
        cameraEnvironment.bind(DeviceEventHubInterface.class, deviceEventHub);
        if (cameraController instanceof CameraService) {
            cameraEnvironment.bind(CameraService.class, (CameraService) cameraController);
            StartPreviewManager startPreviewManager = this.startPreviewManager;
            // The instanceof check also skips a null preview manager.
            if (startPreviewManager instanceof StartPreviewManager) {
                startPreviewManager.initServices(pluginManager, platformService, (CameraService) cameraController);
                cameraEnvironment.bind(StartPreviewManager.class, this.startPreviewManager);
            }
        }
        sceneController = new LowBatteryController(activityHolder, platformService, pluginManager, uiService);
        lifecycleHelper = new LowTempController(platformService);
        cameraEnvironment.bind(AutoRotateAdapter.class, new AutoRotateAdapter(activityHolder));
        // The over-temperature controller is set from outside and may be absent.
        if (cameraSideController != null) {
            cameraSideController.initController(pluginManager, platformService, uiService);
        }
        begin2.end();
        // Fold-display products get a flip controller that listens for fold changes and is bound
        // as a service.
        if (ProductTypeUtil.isFoldDispProduct()) {
            flipController = new FlipController(pluginManager, platformService, cameraController, uiService,
                activityHolder);
            flipController.registerFoldListeners();
            platformService.bindService(FlipController.class, flipController);
        }

        Log begin3 = Log.begin(TAG, "bindCameraEnvironment");
        cameraEnvironment.bind(UiController.class, this);
        cameraEnvironment.bind(Bundle.class, startBundle);
        cameraEnvironment.bind(PlatformService.class, platformService);
        begin3.end();

        PreferencesUtil.restoreSmartAssistantMode(activityHolder);
        Context context = activityHolder;
        if (context instanceof CameraActivity) {
            ((CameraActivity) context).initAfterModuleCreated();
        }

        // A failed preparation finishes the activity and returns false on non-car devices; car
        // devices continue with null characteristics.
        silentCharacteristics = CameraActivityController.prepareCameraCharacteristics(cameraController, activityHolder);
        if (silentCharacteristics == null) {
            Log.error(TAG, "prepare camera failed, just finish activity");
            if (!FeatureSwitch.isCarDevice()) {
                SecurityUtil.safeFinishActivity(activityHolder);
                begin.end();
                return false;
            }
        }

        // Held for the same reason as in initSensorControllers.
        ReentrantLock reentrantLock = cameraLock;
        reentrantLock.lock();
        try {
            CameraActivityController.applySensorFrameDuration
                    (silentCharacteristics, sensorController);
        } finally {
            reentrantLock.unlock();
        }

        Log begin4 = Log.begin(TAG, "bindPluginManager");
        // The intent can choose the starting mode through its default_mode extra.
        String defaultModeInIntent = new BundleReader(getSafeIntent().getExtras()).getString("default_mode");
        Log.debug(TAG, "defaultModeInIntent=" + defaultModeInIntent);
        pluginManager.bindActivity(defaultModeInIntent, cameraController);
        pluginManager.addCurrentModeChangedListener(currentModeListener);
        pluginManager.addCurrentModeChangedListener(captureModeListener);
        pluginManager.addCurrentModeDestroyedListener(modeChangedListener);

        begin4.end();
        // Attached after the listeners above, so the one-shot core task runs once the core
        // functions are attached.
        pluginManager.setCoreFunctionsAttachedListener(coreFunctionsAttachedTask);
        cameraEntry.onCreateInUserGuide(isAuthorizationDialogPresent);

        zoomRatioPersister = new ZoomRatioPersister();
        zoomRatioPersister.init(activityHolder, cameraEnvironment.get(PlatformService.class));
        setSurfaceSharingParam();
        Bus eventBus = bus;
        // Touch exploration changes are forwarded to the bus; destroyTasks removes the listener.
        Object systemService = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (systemService instanceof AccessibilityManager) {
            touchExplorationListener = new AccessibilityStateForwarder(eventBus);
            ((AccessibilityManager) systemService).addTouchExplorationStateChangeListener(touchExplorationListener);
        }
        begin.end();
        return true;
    }

    protected final void destroyTasks() {
        Log begin = Log.begin(TAG, "onDestroyTasks");
        // Marked paused first so that lifecycle checks made during teardown see the module as
        // paused.
        isPaused = true;
        previewDelayer.updatePreviewEnabled(false);
        WatchConnectServiceManager.getInstance().disconnectWatch();
        WatchConnectServiceManager.getInstance().setParam(null, null, null);
        ExternalFlashManager.instance().onDestroy();
        CollaborationServiceManager.getInstance().setParam(null);
        Activity activity = activityHolder;
        if (activity != null && activity.getApplication() != null) {
            Application application = activity.getApplication();
            if (application instanceof CameraApplication) {
                CameraApplication cameraApplication = (CameraApplication) application;
                // On one product type the collaborate listener is cleared only when at most one
                // activity is left, as another activity may still need it.
                if (ProductTypeUtil.isBaliProduct()) {
                    if (ActivityUtil.getAllActivitys().size() <= 1) {
                        cameraApplication.setCollaborateListener(null);
                    }
                } else {
                    cameraApplication.setCollaborateListener(null);
                }
            }
            Log.debug("b0", "onResumeTasks: setCollaborateListener");
        }
        if (captureController != null) {
            captureController.onDestroy();
        }
        if (zoomRatioPersister != null) {
            zoomRatioPersister.release();
        }
        if (effectHelper != null) {
            effectHelper.onDestroy();
        }
        if (modeTabBarController != null) {
            modeTabBarController.destroy();
        }
        if (arEngine != null) {
            MaterialDbManager.getInstance(activityHolder).release();
            arEngine.onDestory();
        }
        if (bindingController != null) {
            // The binding controller is released on the single-thread executor.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new ControllerTask(bindingController, 2));
        }

        cameraEntry.onDestroy();
        if (sensorController != null) {
            sensorController.destroy();
        }
        if (deviceStateController != null) {
            deviceStateController.destroy();
        }
        if (flatStateController != null) {
            flatStateController.destroy();
        }
        if (!ProductTypeUtil.isCarProduct()) {
            eventDispatcher.release();
        }
        if (pageSwitcher != null) {
            pageSwitcher.onDestroy();
        }
        // Stops bus events from reaching this module once teardown begins.
        if (bus != null) {
            bus.unregister(this);
        }
        uiService.onDestroy();

        if (flipController != null) {
            flipController.unregisterFoldListeners();
        }
        if (deviceMonitor != null) {
            deviceMonitor.unregisterAsync();
        }

        Handler handler = SnapShotAnimation.getMainHandler();
        // Pending snapshot animation work is dropped from its shared handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        GimbalSdkService gimbalSdkService = platformService != null
            ? platformService.getService(GimbalSdkService.class) : null;
        if (gimbalSdkService != null) {
            gimbalSdkService.disconnectGimbal();
        }
        if (sceneController != null) {
            sceneController.unbindLowBatteryService();
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.unbindLowTempService();
        }
        if (cameraController != null) {
            cameraController.onDestroy();
        }

        ActivityUtil.setNavigationBarVisibilityListener(null);

        // The receiver was registered on the application context, so it is unregistered there.
        if (navigationReceiver != null && activityHolder != null) {
            ActivityUtil.unregisterReceiver(activityHolder.getApplicationContext(), navigationReceiver);
            navigationReceiver = null;
        }

        if (FeatureSwitch.isCarDevice() && globalCameraStarted) {
            globalCameraStarted = false;
            GlobalCameraManager.getInstance().unregisterCallback();
        }
        // Removes the listener added in createTasksInUserGuide.
        Object systemService = activityHolder.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (systemService instanceof AccessibilityManager) {
            AccessibilityManager manager = (AccessibilityManager) systemService;
            if (touchExplorationListener != null) {
                manager.removeTouchExplorationStateChangeListener(touchExplorationListener);
                touchExplorationListener = null;
            }
        }
        begin.end();
    }

    public final boolean handleKeyDown(int keyCode, KeyEvent event, UserActionService.KeyEventFrom keyEventFrom) {
        androidx.fragment.app.IntLog.debugInt("onKeyDown ", keyCode, TAG);
        // Bypassed keys return false so the system handles them.
        if (uiService.isBypassedKey(event)) {
            return false;
        }
        // A key that is not intercepted, with no main view task running, is marked pending and
        // passed to the activity controller; any other key is reported as consumed.
        if (!shouldInterceptKeyEvent(keyCode, event) && (mainViewPage == null || !mainViewPage.hasTask())) {
            keyEventPending = true;
            PreviewController keyEventPreview = new PreviewController(event, keyEventFrom, pluginManager,
                    userActionExecutor, platformService);
            return cameraActivityController.handleKeyEvent(keyCode, keyEventPreview);
        }

        return true;
    }

    public final boolean handleKeyUp(int keyCode, KeyEvent event, UserActionService.KeyEventFrom keyEventFrom) {
        androidx.fragment.app.IntLog.debugInt("onKeyUp ", keyCode, TAG);
        // When the down was passed on, the up is delivered even if a barrier appeared since.
        // Example: down passes, a KEY_EVENT barrier is added, and the up is still handled because
        // keyEventPending is true.
        if (!keyEventPending && shouldInterceptKeyEvent(keyCode, event)) {
            return true;
        }
        keyEventPending = false;

        PreviewController keyEventPreview = new PreviewController(event, keyEventFrom, pluginManager,
                userActionExecutor, platformService);
        return cameraActivityController.handleKeyEvent(keyCode, keyEventPreview);
    }

    protected final void handleNewIntent(SafeIntent safeIntent) {
        Log begin = Log.begin(TAG, "onNewIntent : " + this.hashCode());
        // re-wake camera for new Intent
        boolean isCarSurfaceReLoad = cameraActivityController.isCarSurfaceReset(cameraController);
        if (isCarSurfaceReLoad) {
            cameraController.closeCameraAsync();
            cameraNeedsReopen = true;
        }

        if (cameraEnvironment != null) {
            Bundle launchExtras = cameraEnvironment.get(Bundle.class);
            long rapidStartTime;
            // The start time comes from the intent only for rapid starts; otherwise, or when it is
            // 0 or less, the current time is used.
            if (safeIntent.getBooleanExtra("isStartingFromRapid", false)) {
                rapidStartTime = safeIntent.getLongExtra("rapidStartTime", 0L);
            } else {
                rapidStartTime = 0L;
            }
            Bundle extras = safeIntent.getExtras();
            // A specific command extra marks the start as coming from a watch.
            if (extras != null && "dorvotix".equalsIgnoreCase(extras.getString("command"))) {
                WatchConnectServiceManager.getInstance().setStartFromHwWatch(true);
            }
            launchExtras.putLong("start-taken-time", rapidStartTime <= 0L ? System.currentTimeMillis() : rapidStartTime);
        }

        begin.end();
    }

    @Override
    public void addMainPageTouchListener(View.OnTouchListener mainPageTouchListener) {
        mainViewPage.addMainPageTouchListener(mainPageTouchListener);
    }

    @Override
    public void addPreviewTouchListener(View.OnTouchListener listener) {
        addPreviewTouchListener(listener, null);
    }

    @Override
    public void addPreviewTouchListener(View.OnTouchListener listener, TouchEventRank rank) {
        uiService.addPreviewTouchListener(listener, rank);
    }

    protected final void pauseTasks() {
        Log begin = Log.begin(TAG, "CameraModule.onPauseTasks");
        boolean isDoEnterGalleryAnimator;
        isDoEnterGalleryAnimator = galleryReceiver != null && galleryReceiver.isHasEnterGallery();
        if (!isDoEnterGalleryAnimator) {
            // Unless the gallery was entered, the watch gets a blur background: the mode-switch
            // bitmap, or the generated blur when that one is invalid.
            Bitmap previewBitmap = ImageUtils.getModeSwitchBitmap();
            if (!BitmapUtil.isBitmapValid(previewBitmap)) {
                previewBitmap = generateBlurBitmap();
            }
            // notify watch to switch blur background
            WatchConnectHelper.postPreviewBackground(previewBitmap, activityHolder);
        }
        WatchConnectHelper.onPauseWatchConnect(activityHolder instanceof BaseCameraActivity && ((BaseCameraActivity) activityHolder).isPauseSkipped());

        // The surface must be created again on the next start.
        cameraActivityController.setNeedReCreateSurface(true);

        // Set before shouldCloseCameraOnPause is called below, which changes how that check
        // decides.
        isPaused = true;
        previewDelayer.updatePreviewEnabled(false);

        galleryInOut = false;

        if (!GalleryInteractUtil.isDoEnterGalleryAnimator()) {
            // Async pause work is skipped during the enter-gallery animation; stopTasks runs it
            // then.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new PauseAsyncTasksRunnable(this, 1));
        }

        cameraController.setIsPaused(true);
        if (cameraController instanceof CameraService) {
            Handler handler = ((CameraService) cameraController).getDeviceThreadHandler();
            // The resume task is posted to the device thread unless the user is heading to the
            // gallery or editor.
            if (!enterGalleryRequested && handler != null) {
                handler.post(new ResumeTaskRunnable(this, 1));
            }
        }

        // Closing here marks the camera for reopening and cancels any delayed preview show on the
        // main thread.
        if (shouldCloseCameraOnPause()) {
            cameraController.closeCameraAsync();
            cameraNeedsReopen = true;
            Log.debug("I0", "cancelDelayShowPreview");
            HandlerThreadUtil.runOnMainThread(new CameraCleanupTask(previewDelayer, 2));
        }
        Log begin2 = Log.begin(TAG, "callbacks.onPause");
        // Iterates a snapshot of the callbacks.
        for (ActivityLifeCycleService.LifeCycleCallback callback : lifeCycleCallbacks) {
            callback.onPause();
        }
        begin2.end();

        if (captureController != null) {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new unnamed.DispatchRunnable(captureController, 2));
        }

        if (arEngine != null) {
            arEngine.onPause();
        }
        if (modeTabBarController != null) {
            modeTabBarController.pause();
        }

        if (bindingController != null) {
            bindingController.pause();
        }
        // The car task runs on the single-thread executor with the low-battery controller.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new CarTask(sceneController, 2));
        lifecycleHelper.resetLowTempStatus();
        if (sensorController != null) {
            sensorController.pause();
        }
        if (deviceStateController != null) {
            deviceStateController.pause();
        }
        if (flatStateController != null) {
            flatStateController.pause();
        }
        if (mirrorController != null) {
            mirrorController.pause();
        }
        // Drops every pending delayed task, including mode switch end work.
        Handler handler = delayHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Cleared so key handling is not blocked by menu initialisation after the next resume.
        initializingMenuPage = false;
        uiService.onPause();

        // The current mode is destroyed only when the camera is closed on pause.
        if (pluginManager != null && shouldCloseCameraOnPause()) {
            pluginManager.destroyCurrentMode(true, null);
        }

        // Mirrors delayedDispatchResume, which added these display mode listeners.
        if (flipController != null) {
            flipController.removeDisplayModeListener(uiService);
            flipController.removeDisplayModeListener(mainViewPage);

            if (ProductTypeUtil.isTetonProduct()) {
                flipController.removeMainViewPage(mainViewPage);
            }
        }

        Log.debug(TAG, " reset isEnteringNonCameraApps! ");
        enterGalleryRequested = false;

        // Removes the mode switch callbacks that resumeTasks or startTasks registered.
        if (platformService != null) {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                modeSwitchService.removeModeSwitchCallback2(modeSwitchCallback);
            }
        }
        if (platformService != null) {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                modeSwitchService.removeModeSwitchCallback(currentModeListener);
                modeSwitchService.removeModeSwitchCallback(DeepLinkCaptureController.InstanceHolder.INSTANCE);
            }
        }

        if (pluginManager != null && shouldCloseCameraOnPause()) {
            pluginManager.onPause();
        }

        // The device handler, controller and activity are copied to locals for the lambda on the
        // time-consuming executor.
        Handler deviceHandler = cameraController instanceof CameraService
                ? ((CameraService) cameraController).getDeviceThreadHandler() : null;
        CameraActivityController controller = cameraActivityController;
        Activity activity = activityHolder;
        HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.execute(
            () -> CameraActivityController.saveTorchStateOnPause(controller, activity, deviceHandler));

        cameraActivityController.unregisterServiceCallbacks(platformService, userActionCallback);

        if (pageSwitcher != null) {
            pageSwitcher.onPause();
        }

        resumeManager.stop();

        cameraActivityController.preStartGalleryAsync(activityHolder);
        // The start preview manager is released only when the camera is closed on pause; otherwise
        // stopTasks releases it.
        if (shouldCloseCameraOnPause()) {
            startPreviewManager.release();
        }

        cameraActivityController.onPauseTasks(activityHolder);
        begin.end();
    }

    protected final void restartTasks() {
        // Both components are null-checked because a restart may come before setup finished.
        if (pageSwitcher != null) {
            pageSwitcher.onRestart();
        }
        if (uiService != null) {
            uiService.onRestart();
        }
    }

    @Override
    public void clearUnReachableAreas() {
        unreachableArea = null;
    }

    @Override
    public void collaborate(Surface surface) {
        // A call before the environment exists only logs an error.
        if (cameraEnvironment == null) {
            Log.error(TAG, "collaborate: cameraEnvironment is null!");
            return;
        }
        CameraService cameraService = cameraEnvironment.get(CameraService.class);
        cameraService.collaborateSurface(surface);
        Log.debug(TAG, "collaborate:" + surface);
    }

    protected final void resumeTasks() {
        Log begin = Log.begin(TAG, "CameraModule.onResumeTasks");
        // Clears the paused flags first so checks made during resume see an active module.
        isPaused = false;
        quickStartPreviewReady = false;
        cameraController.setIsPaused(false);
        // As in handleNewIntent, a required car surface reset closes the camera to be reopened.
        boolean isCarSurfaceReLoad = cameraActivityController.isCarSurfaceReset(cameraController);
        if (isCarSurfaceReLoad) {
            cameraController.closeCameraAsync();
            cameraNeedsReopen = true;
        }

        // The quick start runs here unless the module is in gallery preview mode with a nonzero
        // gallery UI type, in which case startTasks starts it. With a CameraService it runs on the
        // device thread when that thread has a handler.
        if (!isInGalleryPreviewMode() || Util.getUiTypeInOutGallery() == 0) {
            if (cameraController instanceof CameraService) {
                Handler handler = ((CameraService) cameraController).getDeviceThreadHandler();
                if (handler != null) {
                    handler.post(new ModuleDispatchTask(this, 0));
                } else {
                    quickStart();
                }
            } else {
                quickStart();
            }
        }
        WatchConnectServiceManager.getInstance().setIsOnResum(true);
        ActivityUtil.setNavigationBarVisibilityListener(this);
        // In gallery preview mode startTasks registers these callbacks instead.
        if (!isInGalleryPreviewMode()) {
            cameraActivityController.registerModeSwitchCallbacks(platformService, modeSwitchCallback,
                currentModeListener, bus);
        }
        if (Util.isAlgoArch1()) {
            if (mainViewPage != null) {
                mainViewPage.setFirstStartCamera(true);
            }
        }
        UriUtil.setLatestUri(null);
        if (!isInGalleryPreviewMode()) {
            restoreGalleryState();
        }
        Log begin2 = Log.begin(TAG, "dispatchResume");
        for (ActivityLifeCycleService.LifeCycleCallback callback : lifeCycleCallbacks) {
            callback.onResume();
        }
        begin2.end();

        if (pageSwitcher != null) {
            pageSwitcher.onResume();
        }
        // The plugin factory resumes only when resume is allowed.
        if (isResumeAllowed() && cameraEntry != null) {
            cameraEntry.onResume();
        }
        // Further resume steps are posted to the main thread and the single-thread executor, so
        // they run after this method returns.
        mainHandler.post(new ShowDispatchTask(this, 0));
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new SwitchRunnable(this, 0));
        uiService.onResume();
        ExternalFlashManager.instance().onResumeConnectFlash();
        // Surface sharing is set again on every resume, since the watch may have connected while
        // the activity was paused.
        setSurfaceSharingParam();
        cameraActivityController.registerCollaborationObserver(activityHolder, uiHandler, uiService);

        WatchConnectHelper.handleWatchConnect(activityHolder, pluginManager, bus, platformService, uiService);
        mainHandler.post(new androidx.appcompat.widget.RunnableById(this, 1));

        // Previews are enabled only after the resume steps above are queued.
        previewDelayer.updatePreviewEnabled(true);
        cameraActivityController.stopUserGuide();
        Log.info(TAG, "activity color mode : " + activityHolder.getWindow().getColorMode());

        // The user guide is shown on the main thread when needed and the boot tracker is ready or
        // the start was a hard start.
        if (quickStarter.isUserGuideNeeded() && (HardBootTracker.isReady() || HardBootTracker.isHardStart())) {
            mainHandler.post(new androidx.appcompat.widget.CommandById(this, 2));
        }
        begin.end();
    }

    protected final void startTasks(SafeIntent safeIntent) {
        if (mainViewPage != null) {
            mainViewPage.onStartTasks();
        }
        if (galleryReceiver != null) {
            // The gallery round-trip flag for this device is read from the receiver on each start.
            galleryInOut = galleryReceiver.isGalleryInOut("device");

            // In gallery preview mode the mode switch callbacks are registered here, because
            // resumeTasks then skips them.
            if (isInGalleryPreviewMode()) {
                cameraActivityController.registerModeSwitchCallbacks(platformService, modeSwitchCallback,
                    currentModeListener, bus);
            }
        }
        if (isInGalleryPreviewMode()) {
            restoreGalleryState();
        }

        // On the algo arch1 path a rapid-capture start recreates the surface according to whether
        // the SurfaceView was already created.
        if (Util.isAlgoArch1() && cameraActivityController != null
            && safeIntent.getBooleanExtra("isRapidCaptureService", false)) {
            cameraActivityController.setNeedReCreateSurface(
                    CameraActivityController.isSurfaceViewCreated(previewView));
        }

        // On a gallery return the controller is unpaused early. With a nonzero gallery UI type the
        // quick start runs here, the complement of the check in resumeTasks, and the module is
        // marked unpaused.
        if (lifeCycleService.isGalleryInOut()) {
            cameraController.setIsPaused(false);

            if (isInGalleryPreviewMode() && Util.getUiTypeInOutGallery() != 0) {
                if (cameraController instanceof CameraService) {
                    Handler handler = ((CameraService) cameraController).getDeviceThreadHandler();
                    if (handler != null) {
                        handler.post(new ModuleDispatchTask(this, 0));
                    } else {
                        quickStart();
                    }
                } else {
                    quickStart();
                }
                isPaused = false;
            }

            if (Util.isAlgoArch1()) {
                if (cameraActivityController != null) {
                    cameraActivityController.setNeedReCreateSurface(
                        CameraActivityController.isSurfaceViewCreated(previewView));
                }
            }
            // A final step runs on the main thread.
            HandlerThreadUtil.runOnMainThread(new com.airbnb.lottie.StepById(this, 1));
        }
    }

    @Override
    public void enableSurfaceSharing(boolean isEnable) {
        // A call before the environment exists only logs an error.
        if (cameraEnvironment == null) {
            Log.error(TAG, "enableSurfaceSharing: cameraEnvironment is null!");
            return;
        }

        CameraService cameraService = cameraEnvironment.get(CameraService.class);
        cameraService.enableSurfaceSharing(isEnable);
        Log.debug(TAG, "enableSurfaceSharing:" + isEnable);
    }

    @Override
    public void exitCollaborate() {
        Log begin = Log.begin(TAG, "exitCollaborate: ");
        CameraService cameraService = cameraEnvironment.get(CameraService.class);
        cameraService.exitCollaborate();
        // When collaboration was exited with the button, a new session is forced; this assumes the
        // controller is a CameraService.
        if (AppUtil.getIsExitCollaborateByButton() && cameraController != null) {
            CameraService cameraService2 = (CameraService) cameraController;
            cameraService2.forceCreateSession();
        }
        begin.end();
    }

    public final void stopTasks() {
        // If pause left the camera open, stop closes it now and releases what pause skipped.
        // Example: on a car product where the gallery was not entered, pause keeps the camera and
        // stop closes it.
        if (!shouldCloseCameraOnPause()) {
            cameraController.closeCameraAsync();
            cameraNeedsReopen = true;
            if (pageSwitcher != null) {
                pageSwitcher.onStop();
            }
            if (previewDelayer != null) {
                Log.debug("I0", "cancelDelayShowPreview");
                HandlerThreadUtil.runOnMainThread(new CameraCleanupTask(previewDelayer, 2));
            }
            if (pluginManager != null) {
                pluginManager.destroyCurrentMode(true, null);
                pluginManager.onPause();
            }
            if (startPreviewManager != null) {
                startPreviewManager.release();
            }
        }

        // During the enter-gallery animation, stop runs the async pause tasks that pauseTasks
        // skipped and sends the watch a blur background.
        if (GalleryInteractUtil.isDoEnterGalleryAnimator()) {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new PauseAsyncTasksRunnable(this, 1));
            Bitmap previewBitmap = ImageUtils.getModeSwitchBitmap();
            if (!BitmapUtil.isBitmapValid(previewBitmap)) {
                previewBitmap = generateBlurBitmap();
            }
            // notify watch to switch blur background
            WatchConnectHelper.postPreviewBackground(previewBitmap, activityHolder);
        }

        if (uiService != null) {
            uiService.onStop();
        }
        if (fullScreenMenu != null) {
            fullScreenMenu.stop();
        }
        if (cameraSideController != null) {
            OverTemperatureController.resetFlashState();
        }
        // The camera-to-gallery animator flag is cleared on each stop.
        GalleryInteractUtil.startCameraToGalleryAnimator(false);
    }

    public final void onUserInteraction() {
        // Copied to a local so one null check covers the post.
        Bus bus = this.bus;
        if (bus != null) {
            bus.post(new UserInteractionEvent.OnUserInteraction());
        }
    }

    @Override
    public Bus getBus() {
        return bus;
    }

    @Override
    public CameraEnvironment getCameraEnvironment() {
        return cameraEnvironment;
    }

    @Override
    public FunctionEnvironmentInterface getFunctionEnvironment() {
        return cameraEntry != null ? cameraEntry.getFunctionEnvironment() : null;
    }

    @Override
    public MoveManagerInterface getMoveManager() {
        return mainViewPage == null ? null : mainViewPage.getMoveManager();
    }

    @Override
    public List<View> getOverlappedViewsIn(Location location, Rect rect) {
        UiServiceImpl uiService = this.uiService;
        // An empty list is returned when the UI service, layout manager or container is missing,
        // or when the container view is not a ViewGroup.
        List<View> overlappedViews = new ArrayList<>(10);
        if (uiService != null && uiService.getUiLayoutManager() != null
            && uiService.getUiLayoutManager().getContainer(location) != null) {
            View view = uiService.getUiLayoutManager().getContainer(location).getView();
            if (view instanceof ViewGroup) {
                // For the intelligence area the whole container counts as overlapped when its
                // screen rectangle meets the rect; for other areas each visible child inside the
                // rect is collected.
                if (Location.INTELLIGENCE_AREA.equals(location)
                        && Util.isRectOverlapped(DevkitUiUtil.getLocationOnScreen(view), rect)) {
                    Log.debug("b0", "intelligence scene area overlapped");
                    overlappedViews.add(view);
                } else {
                    UiUtil.findVisibleViewsInRect((ViewGroup) view, rect, overlappedViews);
                    Log.debug("b0", "Location: " + location + " rect: " + rect + " overlapped views: "
                        + overlappedViews.size());
                }
            }
        }
        return overlappedViews;
    }

    @Override
    public Point getReachablePos(@NonNull MotionEvent event) {
        Activity activity = activityHolder;
        // Read once into a local, since setUnReachableArea may replace the field.
        Rect unreachable = unreachableArea;
        List<Rect> rects = new ArrayList<>(10);
        rects.add(UiUtil.getViewRect(activity, 2131363098));
        rects.add(UiUtil.getViewRect(activity, 2131362642));
        rects.add(UiUtil.getViewRect(activity, 2131362492));
        List<Rect> layoutRects = UiUtil.getLayoutRects(activity, 2131362173);
        if (unreachable != null) {
            // copy so that the stored area is not shifted again on every call
            layoutRects.add(new Rect(unreachable));
        }
        // On fold products with collaboration, each layout rectangle is shifted 350 dp to the left
        // before use.
        for (Rect layoutRect : layoutRects) {
            if (ProductTypeUtil.isFoldProductWithCollaborate()) {
                Log.debug("b0", "getReachablePos: rect.right = " + layoutRect.right + ", rect.left = "
                    + layoutRect.left);
                layoutRect.left -= AppUtil.dpToPixel(350);
                layoutRect.right -= AppUtil.dpToPixel(350);
            }
        }
        rects.addAll(layoutRects);
        // The lowest top edge among non-empty rectangles is the bottom limit; if none is non-empty
        // it stays Integer.MAX_VALUE.
        int minTop = Integer.MAX_VALUE;
        for (Rect areaRect : rects) {
            if (areaRect != null && areaRect.width() > 0 && areaRect.height() > 0) {
                int top = areaRect.top;
                if (top < minTop) {
                    minTop = top;
                }
            }
        }
        // Some layouts use the full screen height as the bottom limit instead.
        int bottomLimit = ScreenUtil.useScreenHeight() ? AppUtil.getScreenHeight() : minTop;
        Point layoutPoint = LandscapeUtil.getLayoutPoint((int) event.getRawX(), (int) event.getRawY());
        int halfFocusLength = (int) (FocusIndicator.FOCUS_RECT_LENGTH * 0.5F);
        int originalX = layoutPoint.x;
        int originalY = layoutPoint.y;
        // The limit keeps a quarter of the focus rectangle's length above the bottom. Example: a
        // length of 200 gives half 100 and maxY equal to the bottom limit minus 50; a layout y
        // above that is clamped and the event y moves by the same amount.
        int maxY = bottomLimit - halfFocusLength / 2;
        if (originalY > maxY) {
            layoutPoint.y = maxY;
        }
        // move the event point by the same offset as the clamped layout point
        return new Point((int) event.getX() + layoutPoint.x - originalX,
            (int) event.getY() + layoutPoint.y - originalY);
    }

    @Override
    public RecorderTimerInterface getRecorderTimer() {
        return uiService == null ? null : uiService.getRecorderTimer();
    }

    @Override
    public ImageView getShutterButton() {
        return shutterButton;
    }

    @Override
    public View getTipBottomView() {
        return findViewByResId(2131363447);
    }

    @Override
    public ZoomRatioPersister getZoomRatioPersister() {
        return zoomRatioPersister;
    }

    public final void onWindowFocusChanged(boolean hasFocus) {
        // Callbacks hear about focus before the UI service does.
        for (ActivityLifeCycleService.LifeCycleCallback callback : lifeCycleCallbacks) {
            callback.onWindowFocusChanged(hasFocus);
        }
        uiService.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void hideFullScreenView() {
        uiService.hideFullScreenView();
    }

    @Override
    public boolean isCaptureAvailable() {
        return currentModeListener.canCapture();
    }

    @Override
    public boolean isFullscreenVisible() {
        // Always reports no fullscreen view.
        return false;
    }

    @Override
    public boolean isGalleryInOut() {
        // False when no gallery receiver exists, whatever the flag says.
        return galleryReceiver != null && galleryInOut;
    }

    public final void setActivityRef(WeakReference<CameraActivity> actRef) {
        activityRef = actRef;
    }

    /**
     * set flag when split screen mode only.
     *
     * @param isSplitScreen true if split screen, else false.
     */
    public final void setSplitScreen(boolean isSplitScreen) {
        splitScreenFlag = isSplitScreen;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAccessibilityStateListener(
        @NonNull GlobalChangeEvent.AccessibilityStateChanged accessibilityStateChanged) {
        // Acts only when accessibility turns on; runs on the main thread and also receives the
        // last sticky event.
        if (accessibilityStateChanged.isAccessibilityState()) {
            AppUtil.getActivity().ifPresent(new ActionConsumer(0));
        }
    }

    @Override
    public void onCameraAbilityUpdated() {
        // Unpauses the controller, then reloads the modes on the mode-switch thread.
        cameraController.setIsPaused(false);
        HandlerThreadUtil.runOnModeSwitchThread(new androidx.activity.ActionById(this, 1));
    }

    @Subscribe(sticky = true)
    public void onCameraOpened(@NonNull CameraEvent.CameraOpened cameraOpened) {
        Log.info(TAG, "onCameraOpened");
        this.cameraOpened = true;
    }

    @Override
    public void onCorePermissionsGranted() {
        // Only the first grant is forwarded to the main thread; later calls do nothing.
        if (!corePermissionsGranted) {
            corePermissionsGranted = true;
            HandlerThreadUtil.runOnMainThread(new UiDispatchRunnable(0, uiModelManager, mainViewPage,
                uiService));
        }
    }

    @Override
    public void onNavigationBarVisibilityChanged(int newVisibility) {
        // The new value is compared with the stored one. On fold products the stored value is
        // replaced with the fold-product value, so a later call carrying the raw value can still
        // count as a change.
        if (newVisibility == navigationBarVisibility) {
            // no need to notify same changes.
            return;
        }
        String format = "onNavigationBarVisibilityChanged, old:%d, new:%d";
        Log.debug(TAG, String.format(Locale.ENGLISH, format, navigationBarVisibility, newVisibility));
        navigationBarVisibility = newVisibility;
        if (ProductTypeUtil.isFoldDispProduct()) {
            navigationBarVisibility = AppUtil.getNavigationBarVisibilityForFoldProduct();
        }

        // only notify when there are changes.
        Bus bus = this.bus;
        if (bus != null) {
            bus.post(new GlobalChangeEvent.NavigationBarVisibilityChanged(navigationBarVisibility, false));
        }
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        // An orientation of -1 is ignored.
        if (orientationChanged.getOrientationChanged() == -1) {
            return;
        }
        if (DisplayModeUtil.isBaliDisplayMode()) {
            cameraActivityController.notifyGuideUpdate(uiService, orientationChanged.getOrientationChanged());
        }
        if (galleryThumbnailController != null) {
            galleryThumbnailController.setCameraDirection(orientationChanged.getOrientationChanged());
        }
    }

    @Subscribe
    public void onQuickStartPreviewReadyEvent(
        @NonNull GlobalChangeEvent.QuickStartPreviewReadyEvent quickStartPreviewReadyEvent) {
        // The preview is unblurred even in the background; the readiness steps after it run only
        // in the foreground.
        mainViewPage.unBlurInQuickStart();
        Activity activity = activityHolder;
        if (activity instanceof BaseCameraActivity && ((BaseCameraActivity) activity).isInBackground()) {
            return;
        }
        ReporterExtension.tracker.countStart(getSafeIntent());
        if (activity instanceof CameraActivity) {
            ((CameraActivity) activity).onPreviewReady();
        }
        quickStartPreviewReady = true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShutterEvent(@NonNull CameraKeyEvent.ShutterEvent shutterEvent) {
        // A shutter state of 0 sends a synthetic cancel through handleTouchEvent so the touch
        // state is reset; the event is recycled afterwards.
        if (shutterEvent.getState() == 0) {
            MotionEvent motionEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
            handleTouchEvent(motionEvent);
            motionEvent.recycle();
        }
    }

    @Override
    public void registerWatchSurface(Surface surface) {
        CameraActivityController.registerWatchSurface(cameraEnvironment);
    }

    @Override
    public void removeMainPageTouchListener(View.OnTouchListener mainPageTouchListener) {
        mainViewPage.removeMainPageTouchListener(mainPageTouchListener);
    }

    @Override
    public void removePreviewTouchListener(View.OnTouchListener listener) {
        uiService.removePreviewTouchListener(listener);
    }

    @Override
    public int setCurrentModeGroup(String groupName, boolean lastest) {
        // Returns 0 when the plugin manager cannot set mode groups.
        return pluginManager instanceof PluginManagerController
                ? ((PluginManagerController) pluginManager).setCurrentModeGroup(groupName, lastest)
                : 0;
    }

    @Override
    public void setSurfaceViewFixedSize(int width, int height) {
        View previewView = this.previewView;
        // Only a SurfaceView preview can be resized; the size is also kept for a later restore.
        if (previewView instanceof SurfaceView) {
            ((SurfaceView) previewView).getHolder().setFixedSize(width, height);
            previewView.post(new androidx.activity.ActionById(previewView, 2));
            persistedSurfaceSize = new Size(width, height);
        }
    }

    @Override
    public void setUnReachableArea(Rect rect) {
        unreachableArea = rect;
    }

    @Override
    public void showFullScreenView(FullScreenView fullScreenView) {
        uiService.showFullScreenView(fullScreenView);
    }

    @Override
    public void showPreviewAnimation() {
        // On fold products with collaboration the application is told about the capture animation
        // first.
        if (ProductTypeUtil.isFoldProductWithCollaborate()) {
            Context applicationContext = AppUtil.getApplicationContext();
            if (applicationContext instanceof CameraApplication) {
                ((CameraApplication) applicationContext).notifyCaptureAnimation();
            }
        }
        Container container;
        if (uiService != null) {
            container = uiService.getUiLayoutManager().getContainer(Location.PREVIEW_AREA);
        } else {
            container = null;
        }
        // The animation runs on the main thread, and only when the preview area container is a
        // PreviewArea.
        if (container instanceof PreviewArea) {
            PreviewArea area = (PreviewArea) container;
            CaptureAnimationStrategy captureAnimationStrategy = CaptureAnimationUtil.getCaptureAnimationStrategy();
            Log.info("PreviewArea", "Capture animation strategy = " + captureAnimationStrategy);
            CaptureAnimation animation = new CaptureAnimation();
            animation.setCaptureAnimationStrategy(captureAnimationStrategy);
            HandlerThreadUtil.runOnMainThread(new ResultDispatchRunnable(6, area, animation));
        }
    }

    @Override
    public void showWatchConnectDialogWhenCameraFront() {
        Log.debug(TAG, "showWatchConnectDialogWhenCameraFront: ");
        WatchConnectServiceManager.getInstance().setParam(platformService, uiService, bus);
        if (AppUtil.getIsIgnoreDialog()) {
            // When dialogs are ignored, the connection is confirmed unless the manager refuses the
            // ignore-confirm path.
            if (WatchConnectServiceManager.getInstance().isIgnoreConfirmDialog(activityHolder)) {
                Log.debug(TAG, "showWatchConnectDialogWhenCameraFront: can not connect");
                return;
            }
            WatchConnectServiceManager.getInstance().confirmConnect(pluginManager, activityHolder);
        } else {
            WatchConnectServiceManager.getInstance().handleWatchConnectState(true, pluginManager, activityHolder);
        }
    }

    public final void showBlurPreview(Bitmap previewBitmap) {
        Log begin = Log.begin("b0", "blurPreview");
        if (mainViewPage != null) {
            // On landscape products the blur uses 300 ms instead of 0.
            mainViewPage.blurPreview(previewBitmap, ProductTypeUtil.isLandScapeProduct() ? 300L : 0L);
        }
        begin.end();
    }

    public interface CaptureSessionListener
    {
        /**
         * Called once a capture session is ready to use.
         */
        void onCaptureSessionReady();
    }
}
