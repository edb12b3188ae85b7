/*
 * Turns scene-recognition results from preview frames into camera request changes and on-screen
 * hints for a smart-assistant camera function. attach turns MASTER_AI_ENABLE on, registers a
 * pre-capture handler and capture callbacks, and adds four views that prepareFunctionUi must
 * already have inflated; detach undoes this and turns the key off. Each preview result goes
 * through analyzeIdentifiedStatus, which splits the status integer into a scene (low byte) and
 * flag bits, stores the scene, and posts UI work to a main-looper handler. Most UI steps are
 * static methods that take the extension and run from that handler or the main thread. Two UI
 * paths exist, chosen by isOldProductUi, which isAvailable sets.
 */
package norrato;

import com.huawei.camera.R;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.JobById;
import androidx.annotation.NonNull;
import androidx.appcompat.app.CallById;
import androidx.appcompat.widget.RunnableById;
import androidx.appcompat.widget.CommandById;

import com.huawei.camera.controller.ModuleDispatchTask;
import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.internal.RefreshDispatchRunnable;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.smartcapturescene.NorraToTip;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.element.IndicatorBarLayout;
import com.huawei.camera2.ui.element.TextTransparentTextView;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReadMockInfo;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.SmartStatusPersister;
import com.huawei.camera2.utils.Util;

import mivovia.material.RunnableDispatcher;
import unnamed.DelayedTipRunnable;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * NorraToSceneExtension
 */
public class NorraToSceneExtension extends FunctionBase {

    /**
     * Persister passed in by the constructor; init and destroy start and stop it together with the
     * extension.
     */
    protected final SmartStatusPersister statusPersister;
    /**
     * Preview width over height, 16/12 (about 1.333) until a PreviewSizeChanged event replaces it;
     * layoutGroupPhoto multiplies the screen width by it.
     */
    protected double previewRatio = 16.0 / 12.0;
    /**
     * Extra width added to each zoom button's measured text, computed once when the class loads.
     */
    private static final int tipMarginPx = AppUtil.dpToPixel(12);
    /**
     * True between attach and detach; capture results are dropped while it is false, and scene
     * refreshes are not posted.
     */
    private boolean alModeAttached = false;
    /**
     * Scene from the low byte of the last result. -1 means none seen since attach, so the first
     * result always counts as a change, even scene 0.
     */
    private int currentScene = -1;
    private BlackScreenService blackScreenService;
    /**
     * Used only to tag the delayed tip runnable, so that runnable can be removed on its own
     * without dropping other queued work.
     */
    private final Object delayedTipToken = new Object();
    /**
     * Main-thread handler. Message 100 carries a boxed status and is sent 100 ms after
     * analyzeIdentifiedStatus sees a change. Messages are handled in order and each is compared
     * with the status applied last: queued 5 then 5 applies once, queued 5 then 0 applies both.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100 && msg.obj != null) {
                int processStatus = (int) msg.obj;
                Log.info(TAG, "handle MSG_PROCESS_CONTINUOUS processStatus = " + processStatus
                        + ", currentStatus = " + currentStatus);
                if (processStatus != currentStatus) {
                    // The zoom adjustment runs before the UI update and before currentStatus moves
                    // on.
                    handleAutoZoomLevel(processStatus);
                    AppUtil.runOnUiThread(new DelegateRunnable(processStatus, 0, NorraToSceneExtension.this));
                    currentStatus = processStatus;
                    // Keeps continuousStatus equal to the applied status, so later results are
                    // compared against it.
                    setToContinuousStatus(currentStatus);
                }
            }
        }
    };
    private static final String TAG = "NorraToSceneExtension";

    /**
     * Chooses between the two UI paths in refreshUi and detach. isAvailable overwrites it from the
     * back camera's characteristics.
     */
    private boolean isOldProductUi = true;
    /**
     * Last status seen in a result. The capture thread reads it and the main thread writes it, so
     * access goes through the instance monitor.
     */
    private int continuousStatus = 0;

    /**
     * Synchronized on the instance, the same monitor analyzeIdentifiedStatus takes when it reads
     * the field.
     */
    private synchronized void setToContinuousStatus(int status) {
        continuousStatus = status;
        Log.info(TAG, "setToContinuousStatus status = " + continuousStatus);
    }

    private UserActionService userActionService = null;
    /**
     * A single barrier object is reused, so the instance that was inserted is the one
     * removePendingBarrier removes.
     */
    private final UserActionBarrier pendingAiSwitchBarrier = new UserActionBarrier(UserActionBarrier.Type.PENDING_MASTER_AI_SWITCH_MODE);

    /**
     * Status last applied by the handler after its 100 ms delay. It can lag behind
     * continuousStatus, which changes as soon as a result arrives. The zoom button handlers report
     * this value.
     */
    private int currentStatus = 0;
    private NorraToTip captureTip;
    private ImageView tipIcon;
    private IndicatorBarLayout indicatorBar;
    private TextView indicatorText;
    private ImageView indicatorIcon;
    private ImageView photoImage;
    private LinearLayout groupLayout;
    private LinearLayout captureCard;
    private OpticalZoomSwitchService zoomSwitchService;
    private LinearLayout tipsButtonLayout;
    private TextTransparentTextView wideZoomButton;
    private TextTransparentTextView normalZoomButton;
    private static final int ZOOM_NORMAL = 1;
    private static final int ZOOM_WIDE = 2;
    /**
     * ZOOM_NORMAL or ZOOM_WIDE after updateZoomButtons. It is -1 before any update, so the first
     * updateZoomState call always redraws.
     */
    private int zoomState = -1;

    private float zoomRatio = 1.0f;

    /**
     * Recomputed from flag bits on every result. When true, layoutGroupPhoto hides the group view
     * whatever the scene.
     */
    private boolean layoutGroupGone = false;

    public NorraToSceneExtension(FunctionConfiguration configuration, SmartStatusPersister persister) {
        super(null, configuration);
        statusPersister = persister;
    }

    /**
     * getCallbackType is called while this field is initialised, during construction, so its value
     * is fixed for the life of the callback.
     */
    private HwCaptureCallback captureCallback = new HwCaptureCallback(getCallbackType()) {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            // Results that arrive after detach are ignored.
            if (!isAlModeAttached(NorraToSceneExtension.this)) {
                Log.debug(TAG, "switching mode");
                return;
            }
            if (result == null) {
                return;
            }
            // Runs on the callback's thread. analyzeIdentifiedStatus does not touch views
            // directly; it posts view work to the handler or the main thread.
            analyzeIdentifiedStatus(NorraToSceneExtension.this, result);
        }
    };

    private BlackScreenService.BlackScreenStateCallback blackScreenCallback = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            // Entering the black screen drops every queued message and runnable, including message
            // 100 and the delayed tip.
            clearPendingUpdates(NorraToSceneExtension.this);
        }

        @Override
        public void onExit() {
            // do nothing
        }
    };

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // Registering lets the @Subscribe methods receive events. Both are sticky, so the latest
        // preview size and zoom ratio already posted are delivered straight away.
        if (this.bus != null) {
            this.bus.register(this);
        }
        // The services stay null when platformService is null. Later code checks
        // zoomSwitchService, and checks userActionService before inserting the barrier.
        if (this.platformService != null) {
            this.blackScreenService = this.platformService
                    .getService(BlackScreenService.class);
            this.userActionService = (this.platformService)
                    .getService(UserActionService.class);
            this.zoomSwitchService = this.platformService.getService(OpticalZoomSwitchService.class);
        }
        if (this.blackScreenService != null) {
            this.blackScreenService.addCallback(this.blackScreenCallback);
        }
        statusPersister.init(this.context, environment.get(PlatformService.class));
    }

    /**
     * Empties the whole handler queue (a null token matches everything) before posting task 10, so
     * nothing queued earlier runs after it.
     */
    static void clearPendingUpdates(NorraToSceneExtension norraToSceneExtension) {
        norraToSceneExtension.handler.removeCallbacksAndMessages(null);
        norraToSceneExtension.handler.post(new DispatchRunnable(norraToSceneExtension, 10));
    }

    @Override
    public void destroy() {
        // Unregistering stops the sticky subscriptions from firing after destroy.
        if (this.bus != null) {
            this.bus.unregister(this);
        }

        statusPersister.destroy();
        super.destroy();
    }

    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            Log.info(TAG, "current scene is " + currentScene);
            // The scene is passed as a decimal string. It is -1 if no result has arrived since
            // attach.
            parameter.addParameter("sceneRecognition", String.valueOf(currentScene));
            // Resolved at once, so this handler adds data to the capture but never holds it up.
            promise.done();
        }

        @Override
        public int getRank() {
            // Rank 115 places this handler among the other pre-capture handlers of the flow.
            return 115;
        }
    };

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Set before the callbacks are added, so the first result is not dropped. Resetting
        // currentScene makes the next scene count as new.
        this.alModeAttached = true;
        this.currentScene = -1;
        // applyRequest does nothing unless the mode and both of its flows are non-null.
        applyRequest(Key.MASTER_AI_ENABLE, (byte) 1);
        mode.getCaptureFlow().addPreCaptureHandler(this.preCaptureHandler);
        mode.getPreviewFlow().addCaptureCallback(this.captureCallback);
        // Unlike the preview callback, this capture callback is a fresh object and is not kept in
        // a field.
        mode.getCaptureFlow().addCaptureCallback(new CaptureStartedCallback());
        // These views come from prepareFunctionUi, which must have run first. The tags label each
        // view inside INTELLIGENCE_AREA.
        uiService.addViewIn(groupLayout, Location.PREVIEW_AREA);
        captureTip.setTag("view_tag_intelligence_smart_assistant_tips");
        uiService.addViewIn(captureTip, Location.INTELLIGENCE_AREA);
        indicatorBar.setTag("view_tag_intelligence_smart_assistant_indicatorbar");
        uiService.addViewIn(indicatorBar, Location.INTELLIGENCE_AREA);
        tipsButtonLayout.setTag("view_tag_intelligence_smart_assistant_composition_tip");
        uiService.addViewIn(tipsButtonLayout, Location.INTELLIGENCE_AREA);
    }

    @Override
    public void detach() {
        Log.info(TAG, "detach mCurrentScene=" + currentScene);
        // Handlers are removed only when a mode is set. alModeAttached is cleared either way, so
        // any result still delivered is ignored.
        if (this.mode != null) {
            this.mode.getCaptureFlow().removePreCaptureHandler(this.preCaptureHandler);
            this.mode.getPreviewFlow().removeCaptureCallback(this.captureCallback);
        }
        this.alModeAttached = false;
        // New UI: clear the queue, then run task 4 on the main thread. Old UI: clear the queue,
        // then post tasks 10 and 7 on the handler, which run in that order.
        if (!isOldProductUi) {
            handler.removeCallbacksAndMessages(null);
            HandlerThreadUtil.runOnMainThread(new UiDispatchTask(this, 4));
        } else {
            this.handler.removeCallbacksAndMessages(null);
            this.handler.post(new DispatchRunnable(this, 10));
            this.handler.post(new CallById(this, 7));
        }
        HandlerThreadUtil.runOnMainThread(new RunnableById(this, 9));
        // Turns the key off before the views are removed. super.detach runs last.
        applyRequest(Key.MASTER_AI_ENABLE, (byte) 0);
        uiService.removeViewIn(groupLayout, Location.PREVIEW_AREA);
        uiService.removeViewIn(captureTip, Location.INTELLIGENCE_AREA);
        uiService.removeViewIn(indicatorBar, Location.INTELLIGENCE_AREA);
        uiService.removeViewIn(tipsButtonLayout, Location.INTELLIGENCE_AREA);
        super.detach();
    }

    public static void removePendingBarrier(NorraToSceneExtension norraToSceneExtension) {
        // Needs userActionService from init; there is no null check here.
        norraToSceneExtension.userActionService.removeBarrier(norraToSceneExtension.pendingAiSwitchBarrier);
        Log.debug(TAG, "run: remove PendingMasterAiSwitchMode!");
    }

    /**
     * Sends config_ai_switch "on" with code 3 and marks flash as disabled by MASTER_AI;
     * disableAiSwitch sends "off" and clears the flash conflict.
     */
    public static void enableAiSwitch(NorraToSceneExtension norraToSceneExtension) {
        ((MenuConfigurationService.MenuConfigurationListener) norraToSceneExtension.menuConfigurationService)
                .onConfigurationChanged(3, "config_ai_switch", "on");
        norraToSceneExtension.uiService.setConflictParam(FeatureId.FLASH, new ConflictParam().disable(),
                FeatureId.MASTER_AI);
    }

    public static void disableAiSwitch(NorraToSceneExtension norraToSceneExtension) {
        MenuConfigurationService menuConfigurationService = norraToSceneExtension.menuConfigurationService;
        if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                    .onConfigurationChanged(3, "config_ai_switch", "off");
        }
        // A null ConflictParam clears the flash conflict that enableAiSwitch set.
        norraToSceneExtension.uiService.setConflictParam(FeatureId.FLASH, null, FeatureId.MASTER_AI);
    }

    /**
     * hide scene icon
     */
    public static void hideCaptureTip(NorraToSceneExtension norraToSceneExtension) {
        // Uses the same scale values as refreshUi, but 0 instead of 250 as the last argument.
        Log.debug(TAG, "hide norraToTip");
        if (norraToSceneExtension.captureTip != null) {
            UiUtil.fadeScaleOut(norraToSceneExtension.captureTip,
                    new UiUtil.ScaleAnimationWrap(0.5f, 0.7f, 0.85f, 0.85f, 0), true);
        }
    }

    /**
     * The type passed to the preview capture callback. It is read during construction, so an
     * override cannot rely on subclass fields set in the subclass constructor.
     */
    protected int getCallbackType() {
        return 0;
    }

    /**
     * Logs only when detached, so callbacks stay quiet while attached.
     */
    static boolean isAlModeAttached(NorraToSceneExtension norraToSceneExtension) {
        if (!norraToSceneExtension.alModeAttached) {
            Log.info(TAG, "mIsAlModeAttached = " + norraToSceneExtension.alModeAttached);
        }
        return norraToSceneExtension.alModeAttached;
    }

    static void analyzeIdentifiedStatus(NorraToSceneExtension norraToSceneExtension, CaptureResult result) {
        // A result without the smart-suggest key leaves all state unchanged.
        Integer masterAiResult = result.get(CaptureResultKeys.smartSuggestHint);
        if (masterAiResult == null) {
            return;
        }
        int processStatus = masterAiResult;
        // The low byte is the scene. Example: 0x3000A gives scene 10 and, because bit 16 is set,
        // layoutGroupGone true. 0x0000A gives scene 10 with the group allowed.
        int scene = 0xff & processStatus;
        // True when any of bits 16, 17 or 18 (0x10000, 0x20000, 0x40000) is set.
        norraToSceneExtension.layoutGroupGone = (processStatus & 0x40000) != 0 || (processStatus & 0x30000) != 0;
        // In mock mode a numeric value from mock_master_ai.txt replaces the scene only.
        // processStatus and layoutGroupPhoto's flag still come from the result. "mock_read_null"
        // means no value, and an unparsable value keeps the real scene.
        if(CustomConfigurationUtil.testMockEnable()) {
            int mockProcessStatus = 0;
            ReadMockInfo readMockInfo = new ReadMockInfo("mock_master_ai.txt", "HUAWEI_SMART_SUGGEST_HINT");
            String mockedValue = readMockInfo.getMockedValue();
            if (!"mock_read_null".equals(mockedValue)) {
                try {
                    mockProcessStatus = Integer.parseInt(mockedValue);
                    scene = mockProcessStatus;
                } catch (NumberFormatException e) {
                    Log.error(TAG, "NumberFormatException when read the mock file");
                }
            }
        }

        // Everything down to the flash step runs only when the scene changes. The zoom-status
        // block after it runs for every result.
        if (norraToSceneExtension.currentScene != scene) {
            Log.info(TAG, "scene has changed, new scene is: " + scene + " old scene is: " + norraToSceneExtension.currentScene);
            norraToSceneExtension.currentScene = scene;
            // On this algorithm architecture, the new scene is also written as a hint into both
            // flows, and a preview capture is issued to apply it.
            if (Util.isAlgoArch1()) {
                norraToSceneExtension.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.aiSceneHintValue, norraToSceneExtension.currentScene);
                norraToSceneExtension.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.aiSceneHintValue, norraToSceneExtension.currentScene);
                norraToSceneExtension.mode.getPreviewFlow().capture(null);
                Log.info(TAG, "ai scene hint: " + norraToSceneExtension.currentScene);
            }
            // Scene 0 is not reported.
            if (norraToSceneExtension.currentScene != 0) {
                ReporterWrap.reportSmartAssistant(1226,
                        String.format(Locale.ENGLISH, "{mode:%d}", norraToSceneExtension.currentScene));
            }

            // Copied once, so the lambdas posted below use this scene even if a later result
            // changes currentScene first.
            int finalScene = norraToSceneExtension.currentScene;
            // Only the latest scene refresh is kept: a pending delayed tip is removed before it is
            // posted; message 100 and the barrier-removal task stay queued.
            if (norraToSceneExtension.alModeAttached) {
                norraToSceneExtension.handler.removeCallbacksAndMessages(norraToSceneExtension.delayedTipToken);
                norraToSceneExtension.handler.post(() -> refreshUi(norraToSceneExtension, finalScene));
            }

            // The group views are null until prepareFunctionUi has filled them.
            if (norraToSceneExtension.groupLayout != null && norraToSceneExtension.photoImage != null) {
                HandlerThreadUtil.runOnMainThread(() -> layoutGroupPhoto(norraToSceneExtension, finalScene));
            }

            if (norraToSceneExtension.menuConfigurationService != null) {
                // Scenes 19, 20, 1, 24 and 10 post task 15, logged as flash ON. Any other scene
                // posts task 13, logged as OFF.
                boolean supportFlash = (norraToSceneExtension.currentScene == 19 || norraToSceneExtension.currentScene == 20
                        || norraToSceneExtension.currentScene == 1 || norraToSceneExtension.currentScene == 24
                        || norraToSceneExtension.currentScene == 10);
                if (supportFlash) {
                    norraToSceneExtension.handler.post(new CommandById(norraToSceneExtension, 15));
                    Log.info(TAG, "refreshFlashStatus: ON " + norraToSceneExtension.currentScene);
                } else {
                    norraToSceneExtension.handler.post(new ModuleDispatchTask(norraToSceneExtension, 13));
                    Log.info(TAG, "refreshFlashStatus: OFF " + norraToSceneExtension.currentScene);
                }
            }
        }

        // Runs only when this configuration is on. The full status, flags included, is compared,
        // so a flag change with the same scene still counts as a change.
        if(CustomConfigurationUtil.isFrontCameraSupportZoom()) {
            int oldStatus = 0;
            // Same monitor as setToContinuousStatus, so the read from the capture thread sees the
            // latest write.
            synchronized (norraToSceneExtension) {
                oldStatus = norraToSceneExtension.continuousStatus;
            }
            if (processStatus != oldStatus) {
                Log.info(TAG, "analyzeIdentifiedStatus status changed newStatus = " + processStatus
                        + ", oldStatus = " + oldStatus);
                // On fold-display products, when the old or the new status maps to a mode in the
                // smart mode list, a user-action barrier is inserted and task 8 is posted 200 ms
                // later.
                if (ProductTypeUtil.isFoldDispProduct()
                        && (SmartAssistantUtil.getSmartModeList().contains(SmartAssistantUtil.getModeNameByStatus(processStatus))
                        || SmartAssistantUtil.getSmartModeList().contains(SmartAssistantUtil.getModeNameByStatus(oldStatus)))) {
                    if (norraToSceneExtension.userActionService != null) {
                        norraToSceneExtension.userActionService.insertBarrier(norraToSceneExtension.pendingAiSwitchBarrier);
                        norraToSceneExtension.handler.postDelayed(new JobById(norraToSceneExtension, 8), 200);
                    }
                }
                // continuousStatus changes at once, so the next result is compared against it.
                // currentStatus follows only when message 100 is handled 100 ms later.
                norraToSceneExtension.setToContinuousStatus(processStatus);
                Log.info(TAG, "sendProcessMessage msg = 100, status = " + processStatus);
                norraToSceneExtension.handler.sendMessageDelayed(
                        norraToSceneExtension.handler.obtainMessage(100, processStatus), 100);
                // aided is the masked value, not shifted: status 0x3000A reports mode 10 and aided
                // 196608.
                ReporterWrap.reportSmartAssistant(1216, String.format(Locale.ENGLISH, "{mode:%d,aided:%d}", processStatus & 0xff, processStatus & 0xff0000));
            }
        }
    }

    private void handleAutoZoomLevel(int newStatus) {
        // 262144 is 0x40000. Example: status 0x4000A with a main lens zoom of 1.0 sets the zoom to
        // 0.99.
        if ((newStatus & 0xff0000) == 262144) {
            if (this.zoomSwitchService != null) {
                this.zoomSwitchService.setZoomValue(
                        this.zoomSwitchService.getMainLensZoom() * 0.99f);
            }
        }
    }


    /**
     * Lays out the group view for the current scene on the main thread. Does nothing until
     * prepareFunctionUi has created the views.
     */
    public static void scheduleLayoutGroupPhoto(NorraToSceneExtension norraToSceneExtension) {
        int finalScene = norraToSceneExtension.currentScene;
        if (norraToSceneExtension.groupLayout != null && norraToSceneExtension.photoImage != null) {
            HandlerThreadUtil.runOnMainThread(() -> layoutGroupPhoto(norraToSceneExtension, finalScene));
        }
    }

    /**
     * refresh AI icon and indicator contents
     *
     * @param norraToSceneExtension extension to refresh
     * @param status current scene status
     */
    public static void refreshUi(NorraToSceneExtension norraToSceneExtension, int status) {
        // A status without icons takes the hide branch at the end.
        if (ModeIconTable.hasIcons(status)) {
            Log.info(TAG, "refreshUi(): isOldProductUi = " + norraToSceneExtension.isOldProductUi);
            indicatorUpdate:
            {
                // The new UI path updates the indicator bar. The old path (else branch) resets the
                // capture card and shows it.
                if (!norraToSceneExtension.isOldProductUi) {
                    HandlerThreadUtil.runOnMainThread(new UiDispatchTask(norraToSceneExtension, 4));
                    Log.info(TAG, "startLoading");
                    Log.debug(TAG, "processAnimationUpdate processStatus = " + status);
                    int[] datas = ModeIconTable.getIcons(status);
                    // A result that is not exactly three ints skips the icon but still sets the
                    // title.
                    if (datas != null && datas.length == 3) {
                        int icon = datas[0];
                        // without a valid icon the indicator text and bar are left untouched
                        if (icon <= 0) {
                            break indicatorUpdate;
                        }
                        norraToSceneExtension.indicatorIcon.setImageResource(icon);
                    }
                    Log.debug(TAG, "processAnimationUpdate 100 processStatus = " + status);
                    // A negative title id falls back to the second entry of the icon table.
                    int titleId = ModeIconTable.getTitleId(status);
                    if (titleId < 0) {
                        titleId = ModeIconTable.getIcons(status)[1];
                    }
                    String title = norraToSceneExtension.context.getResources().getString(titleId);
                    norraToSceneExtension.indicatorText.setText(Util.toUpperCaseDm(title, norraToSceneExtension.context));
                    // The content description uses the localized form of the title.
                    String data = LocalizeUtil.getLocalizeString(
                            norraToSceneExtension.indicatorText.getContext().getString(titleId),
                            norraToSceneExtension.indicatorText.getText());
                    norraToSceneExtension.indicatorText.setContentDescription(data);
                    // Announced only when the screen reader is on, AI screen-reader support is
                    // off, and the text is not empty.
                    if (!GlobalChangeEvent.AccessibilityHandoffChanged.getSupportAiScreenReader()
                            && AppUtil.isInScreenReadMode()
                            && !TextUtils.isEmpty(data)
                            && norraToSceneExtension.indicatorText != null) {
                        norraToSceneExtension.indicatorText.announceForAccessibility(data);
                    }
                    norraToSceneExtension.indicatorBar.setVisibility(View.VISIBLE);
                } else {
                    // Stops running animations first, so the reset below is not overwritten before
                    // the fade-in starts.
                    NorraToAnimator.cancelAnimations();
                    RelativeLayout.LayoutParams lp;
                    ViewGroup.LayoutParams viewGroup = norraToSceneExtension.captureCard.getLayoutParams();

                    // When the params are not RelativeLayout params the reset is skipped, but the
                    // fade-in still runs.
                    if (viewGroup instanceof RelativeLayout.LayoutParams) {
                        lp = (RelativeLayout.LayoutParams) viewGroup;
                    } else {
                        lp = null;
                    }
                    if (lp != null) {
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        lp.setMarginStart(norraToSceneExtension.context.getResources().getDimensionPixelSize(R.dimen.smart_capture_tip_margin_left));
                        norraToSceneExtension.captureCard.setLayoutParams(lp);
                        norraToSceneExtension.captureTip.getBackground().setAlpha(255);
                        norraToSceneExtension.captureTip.setVisibility(View.INVISIBLE);
                        norraToSceneExtension.captureCard.setAlpha(1.0f);
                        Log.debug(TAG, "resetCaptureCard: ");
                    }
                    UiUtil.fadeScaleIn(norraToSceneExtension.captureTip,
                            new UiUtil.ScaleAnimationWrap(0.5f, 0.7f, 0.85f, 0.85f, 250), true);
                    String actionName;
                    // The third table entry gives the action name used as the icon's content
                    // description. "illegal_string" is used when the entry is missing.
                    if (!ModeIconTable.hasIcons(status)) {
                        actionName = "illegal_string";
                        Log.debug(TAG, "get illegal string, not show tips");
                    } else {
                        int[] datas = ModeIconTable.getIcons(status);
                        if (datas != null && datas.length == 3) {
                            actionName = norraToSceneExtension.context.getResources().getString(datas[2]);
                        } else {
                            Log.error(TAG, "datas length error.");
                            actionName = "illegal_string";
                        }
                    }
                    norraToSceneExtension.tipIcon.setContentDescription(actionName);
                    norraToSceneExtension.captureTip.setActionName(status);
                    // Tagged with delayedTipToken and due 2000 ms later. A newer scene removes it
                    // before it runs.
                    norraToSceneExtension.handler.postAtTime(new DelayedTipRunnable(norraToSceneExtension, 6),
                            norraToSceneExtension.delayedTipToken, SystemClock.uptimeMillis() + 2000);
                }
            }
            // Posted on both UI paths, including when the new path leaves the block early because
            // the icon is missing.
            norraToSceneExtension.handler.post(new RefreshDispatchRunnable(norraToSceneExtension, 7));
            Log.debug(TAG, "show scene icon when refresh UI, current scene is: " + status);
        } else {
            // No icons for this status: the new UI runs task 4 on the main thread, and the old UI
            // fades the tip out.
            if (!norraToSceneExtension.isOldProductUi) {
                HandlerThreadUtil.runOnMainThread(new UiDispatchTask(norraToSceneExtension, 4));
            } else {
                UiUtil.fadeScaleOut(norraToSceneExtension.captureTip,
                        new UiUtil.ScaleAnimationWrap(0.5f, 0.7f, 0.85f, 0.85f, 250), true);
            }
            Log.debug(TAG, "hide norraToTip when refresh UI");
        }
    }

    /**
     * Shows the capture tip once refreshUi has filled it, scaling it in as it is scaled out when
     * hidden.
     */
    public static void showCaptureTip(NorraToSceneExtension norraToSceneExtension) {
        UiUtil.fadeScaleIn(norraToSceneExtension.captureTip,
                new UiUtil.ScaleAnimationWrap(0.5f, 0.7f, 0.85f, 0.85f, 250), true);
    }

    public static void hideIndicatorBar(NorraToSceneExtension norraToSceneExtension) {
        // GONE rather than INVISIBLE, so the bar takes no layout space.
        norraToSceneExtension.indicatorBar.setVisibility(View.GONE);
    }

    /**
     * Writes the key into both the capture flow and the preview flow, then issues a preview
     * capture so it takes effect. Nothing happens while the mode or either flow is missing.
     */
    private void applyRequest(CaptureRequest.Key key, Byte value) {
        if (this.mode == null || this.mode.getPreviewFlow() == null || this.mode.getCaptureFlow() == null) {
            return;
        }
        Log.debug(TAG, "applyRequest start key = " + key + ", value = " + value);
        this.mode.getCaptureFlow().setParameter(key, value);
        this.mode.getPreviewFlow().setParameter(key, value);
        this.mode.getPreviewFlow().capture(null);
        Log.debug(TAG, "applyRequest end key = " + key + ", value = " + value);
    }

    /**
     * OnPreviewSizeChanged [preview size changed]
     *
     * @param event size info
     */
    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged event) {
        Size size = event.getSize();
        if (size == null) {
            return;
        }
        // Example: a 1440x1080 preview gives 1.333, and a 2:1 size gives 2.0, which
        // layoutGroupPhoto treats separately.
        previewRatio = (double) size.getWidth() / size.getHeight();
        handler.post(new SwitchRunnable(this, 10));
        Log.debug(TAG, "layoutGroupPhoto, currentPreviewRatio = " + previewRatio);
    }

    public static void layoutGroupPhoto(NorraToSceneExtension norraToSceneExtension, int scene) {
        Log.info(TAG, "isGroupLayoutNeedGone: " + norraToSceneExtension.layoutGroupGone);
        // The group photo frame is shown only for scene 10 with none of the hiding flags set.
        if (norraToSceneExtension.layoutGroupGone || scene != 10) {
            norraToSceneExtension.groupLayout.setVisibility(View.GONE);
            return;
        }
        int screenWidth = AppUtil.getScreenWidth();
        // Example: width 1080 at ratio 16/12 gives a height of 1440.
        int previewHeight = (int) (screenWidth * norraToSceneExtension.previewRatio);
        ViewGroup.LayoutParams viewGroup = norraToSceneExtension.photoImage.getLayoutParams();
        LinearLayout.LayoutParams lp;
        if (viewGroup instanceof LinearLayout.LayoutParams) {
            lp = (LinearLayout.LayoutParams) viewGroup;
        } else {
            lp = null;
        }
        if (lp != null) {
            // Reserve 10% of the distance left and right
            lp.leftMargin = lp.rightMargin = (int) (screenWidth * 0.1f);

            // A ratio within 1e-5 of 2.0 gets 18% top and bottom margins; other ratios get 8.5%.
            // Width 1080 at 16/12 gives 122 px margins and an 864x1196 frame. At 2.0, height 2160
            // gives 388 px margins and an 864x1384 frame.
            lp.topMargin = lp.bottomMargin = (Math.abs(norraToSceneExtension.previewRatio - 2.0) < 1e-5
                    ? (int) (previewHeight * 0.18f) :
                    (int) (previewHeight * 0.085f));
            lp.width = screenWidth - lp.leftMargin - lp.rightMargin;
            lp.height = previewHeight - lp.topMargin - lp.bottomMargin;
            Log.info(TAG, "layoutGroupPhoto, lp.width = " + lp.width + ", lp.height = " + lp.height);
            norraToSceneExtension.photoImage.setLayoutParams(lp);
        }
        // Shown even when the params were not LinearLayout params and were left unchanged.
        norraToSceneExtension.groupLayout.setVisibility(View.VISIBLE);
    }

    public static void hideGroupLayout(NorraToSceneExtension norraToSceneExtension) {
        norraToSceneExtension.groupLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Both flags are read from the back camera, whatever characteristics were passed in.
        boolean isHalMasterAISupported = CameraUtil.isHalMasterAiSupported(CameraUtil.getBackCameraCharacteristics());
        boolean isHalNorraToSupported = CameraUtil.isHalNorraToSupported(CameraUtil.getBackCameraCharacteristics());
        boolean supported = isHalMasterAISupported && isHalNorraToSupported;
        // Side effect: this fixes which UI path refreshUi and detach take.
        isOldProductUi = supported;
        // A rear camera with AI2 available never gets this function.
        if (!CameraUtil.isFrontCamera(characteristics)
                && (CameraUtilHelper.isAi2Available(this.context, characteristics))) {
            return false;
        }
        return CustomConfigurationUtil.isAiAvailable(this.context, characteristics);
    }

    public static void showCaptureCard(NorraToSceneExtension norraToSceneExtension) {
        ViewGroup.MarginLayoutParams lp;
        ViewGroup.LayoutParams viewGroup = norraToSceneExtension.captureCard.getLayoutParams();
        if (viewGroup instanceof RelativeLayout.LayoutParams) {
            lp = (RelativeLayout.LayoutParams) viewGroup;
        } else {
            lp = null;
        }
        if (lp != null) {
            // Removes the margin start that refreshUi set, then passes the card and tip to
            // NorraToAnimator.hideTip.
            lp.setMarginStart(0);
            norraToSceneExtension.captureCard.setLayoutParams(lp);
            NorraToAnimator.hideTip(norraToSceneExtension.captureCard, norraToSceneExtension.captureTip);
            Log.info(TAG, "do animator!");
        }
    }

    /**
     * OnZoomRatioChanged [zoom ratio changed]
     *
     * @param event event
     */
    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        // Stored even while the tips are hidden, so updateCompositionTips can use it when they
        // appear.
        this.zoomRatio = event.getRatio();
        if (this.tipsButtonLayout != null && this.tipsButtonLayout.getVisibility() == View.VISIBLE) {
            HandlerThreadUtil.runOnMainThread(new RunnableDispatcher(this, 5));
        }
    }

    public static void updateZoomState(NorraToSceneExtension norraToSceneExtension) {
        // Redraws only when the ratio is on the other side of 1.0 from zoomState. Example: 0.6
        // with ZOOM_NORMAL switches to wide; 0.6 with ZOOM_WIDE only logs "no change".
        if ((norraToSceneExtension.zoomRatio < 1.0f) && (norraToSceneExtension.zoomState != ZOOM_WIDE)) {
            norraToSceneExtension.updateZoomButtons(false);
        } else if ((norraToSceneExtension.zoomRatio >= 1.0f) && (norraToSceneExtension.zoomState != ZOOM_NORMAL)) {
            norraToSceneExtension.updateZoomButtons(true);
        } else {
            Log.warn(TAG, "no change");
        }
    }

    public static void updateCompositionTips(NorraToSceneExtension norraToSceneExtension, int status) {
        // 196608 is 0x30000. Status 0x3000A shows the tips and picks the buttons from zoomRatio.
        // Any other flag value hides them if they are visible.
        int aidedStatus = status & 0xff0000;
        Log.info(TAG, "updateCompositionTips");
        if (norraToSceneExtension.tipsButtonLayout == null) {
            Log.error(TAG, "tipsButtonLayout is null!");
        } else if (aidedStatus == 196608 && norraToSceneExtension.tipsButtonLayout.getVisibility() != View.VISIBLE) {
            norraToSceneExtension.tipsButtonLayout.setVisibility(View.VISIBLE);
            if ((norraToSceneExtension.zoomRatio < 1.0f)) {
                norraToSceneExtension.updateZoomButtons(false);
            } else {
                norraToSceneExtension.updateZoomButtons(true);
            }
            Log.info(TAG, "updateCompositionTips go to visible");
        } else if (aidedStatus != 196608 && norraToSceneExtension.tipsButtonLayout.getVisibility() == View.VISIBLE) {
            Log.info(TAG, "updateCompositionTips go to invisible");
            // INVISIBLE here keeps the layout space, while resetTipsButtonLayout uses GONE.
            norraToSceneExtension.tipsButtonLayout.setVisibility(View.INVISIBLE);
        } else {
            Log.warn(TAG, "no change");
        }
    }

    /**
     * Resets tips and button layout
     */
    public static void resetTipsButtonLayout(NorraToSceneExtension norraToSceneExtension) {
        if (norraToSceneExtension.tipsButtonLayout != null) {
            norraToSceneExtension.tipsButtonLayout.setVisibility(View.GONE);
        }
        // Zeroing continuousStatus makes the next non-zero status from a result count as a change
        // again.
        norraToSceneExtension.setToContinuousStatus(0);
    }

    static void handleWideZoom(NorraToSceneExtension norraToSceneExtension) {
        if (norraToSceneExtension.zoomSwitchService != null) {
            // Wide requests zoom 0.0, while normal restores the main lens zoom. The buttons update
            // at once instead of waiting for the zoom ratio event.
            norraToSceneExtension.zoomSwitchService.setZoomValue(0.0f);
            norraToSceneExtension.updateZoomButtons(false);
            int processStatus = norraToSceneExtension.currentStatus;
            ReporterWrap.atSmartAssistantGoToWideAngle(
                    String.format(Locale.ENGLISH, "{mode:%d,aided:%d}", processStatus & 0xff,
                            processStatus & 0xff0000));
        } else {
            Log.error(TAG, "handleWideZoom zoomSwitchService is null!");
        }
    }

    static void handleNormalZoom(NorraToSceneExtension norraToSceneExtension) {
        if (norraToSceneExtension.zoomSwitchService != null) {
            norraToSceneExtension.zoomSwitchService.setZoomValue(
                    norraToSceneExtension.zoomSwitchService.getMainLensZoom());
            norraToSceneExtension.updateZoomButtons(true);
            int processStatus = norraToSceneExtension.currentStatus;
            ReporterWrap.atSmartAssistantGoToWideNormal(
                    String.format(Locale.ENGLISH, "{mode:%d,aided:%d}", processStatus & 0xff,
                            processStatus & 0xff0000));
        } else {
            Log.error(TAG, "handleNormalZoom zoomSwitchService is null!");
        }
    }

    /**
     * true gives the normal-zoom look and false the wide-zoom look. The two buttons swap text
     * transparency and backgrounds, with the background pairs mirrored for right-to-left layouts,
     * and zoomState records the choice.
     */
    private void updateZoomButtons(boolean shouldRemoveZoomTip) {
        if (shouldRemoveZoomTip) {
            this.normalZoomButton.setTextTransparent(true);
            this.wideZoomButton.setTextTransparent(false);
            if (AppUtil.isLayoutDirectionRtl()) {
                this.normalZoomButton.setBackgroundResource(2131232194);
                this.wideZoomButton.setBackgroundResource(2131232191);
            } else {
                this.normalZoomButton.setBackgroundResource(2131232192);
                this.wideZoomButton.setBackgroundResource(2131232193);
            }
            this.zoomState = ZOOM_NORMAL;
        } else {
            this.normalZoomButton.setTextTransparent(false);
            this.wideZoomButton.setTextTransparent(true);
            if (AppUtil.isLayoutDirectionRtl()) {
                this.normalZoomButton.setBackgroundResource(2131232193);
                this.wideZoomButton.setBackgroundResource(2131232192);
            } else {
                this.normalZoomButton.setBackgroundResource(2131232191);
                this.wideZoomButton.setBackgroundResource(2131232194);
            }
            this.zoomState = ZOOM_WIDE;
        }
    }

    public static void refreshMoveManager(NorraToSceneExtension norraToSceneExtension) {
        // No-op when there is no UI controller or move manager.
        if (norraToSceneExtension.uiController == null || norraToSceneExtension.uiController.getMoveManager() == null) {
            return;
        }
        norraToSceneExtension.uiController.getMoveManager().refresh();
    }

    private View.OnClickListener tipsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Buttons are matched by identity; clicks from any other view are ignored.
            if (view == wideZoomButton) {
                NorraToSceneExtension.handleWideZoom(NorraToSceneExtension.this);
            } else if (view == normalZoomButton) {
                NorraToSceneExtension.handleNormalZoom(NorraToSceneExtension.this);
            } else {
                Log.pass();
            }
        }
    };

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        // Inflated without a parent; attach adds the views to the UI service later.
        View smartAssistantTips = LayoutInflater.from(context).inflate(
                R.layout.smart_assistant_tips, null, false);
        // If the inflated view is not a NorraToTip the rest of the setup is skipped, so the
        // other views stay null.
        if (smartAssistantTips instanceof NorraToTip) {
            this.captureTip = (NorraToTip) smartAssistantTips;
        }
        if (this.captureTip == null) {
            return;
        }
        this.tipIcon = this.captureTip.findViewById(R.id.capture_tip_action_icon);
        this.tipIcon.setClickable(true);
        this.captureCard = this.captureTip.findViewById(R.id.capture_tip_layout);

        View phoneGroup = LayoutInflater.from(context).inflate(
                R.layout.smart_assistant_group, null, false);
        if (phoneGroup instanceof LinearLayout) {
            this.groupLayout = (LinearLayout) phoneGroup;
        }
        photoImage = groupLayout.findViewById(R.id.photo_group);

        View indicatorLayout = LayoutInflater.from(context).inflate(
                R.layout.intelligence_smart_assistant_indicator_layout, null, false);
        if (indicatorLayout instanceof IndicatorBarLayout) {
            this.indicatorBar = (IndicatorBarLayout) indicatorLayout;
        }
        indicatorText = indicatorBar.findViewById(R.id.smart_indicator_text);
        indicatorIcon = indicatorBar.findViewById(R.id.smart_indicator_icon);

        View compositionTips = LayoutInflater.from(context).inflate(
                R.layout.capture_composition, null, false);
        if(compositionTips instanceof LinearLayout) {
            tipsButtonLayout = (LinearLayout)compositionTips;
        }
        this.wideZoomButton = tipsButtonLayout.findViewById(R.id.zoom_wide_button);
        this.wideZoomButton.enableRotate(false);
        this.normalZoomButton = tipsButtonLayout.findViewById(R.id.zoom_normal_button);
        this.normalZoomButton.enableRotate(false);

        // Both buttons get the larger of the two text widths plus tipMarginPx. Example: text of 80
        // and 100 px with a 36 px margin gives each button a 136 px minimum.
        int wideButtonWidth =(int)UiUtil.measureSingleLineTextWidth(wideZoomButton) + tipMarginPx;
        int normalButtonWidth =  (int)UiUtil.measureSingleLineTextWidth(normalZoomButton) + tipMarginPx;
        int buttonMinWidth=wideButtonWidth>=normalButtonWidth? wideButtonWidth:normalButtonWidth;
        Log.debug(TAG, "initView: "+buttonMinWidth);
        normalZoomButton.setMinWidth(buttonMinWidth);
        wideZoomButton.setMinWidth(buttonMinWidth);
        this.wideZoomButton.setOnClickListener(this.tipsClickListener);
        this.normalZoomButton.setOnClickListener(this.tipsClickListener);
    }
}
