/*
 * Turns a per-frame smart-suggest hint from the camera HAL into scene UI, capture metadata and
 * zoom actions. The preview capture callback feeds each result to processCaptureResult. That
 * method takes the scene from the low byte of the hint and, when the scene changes, refreshes the
 * tip card or the indicator bar, the group-photo frame and the flash conflict state. On products
 * whose front camera supports zoom, the full hint value also passes through a synchronized
 * continuous status and a delayed main-looper message. That message drives automatic zoom-off and
 * the wide/normal composition buttons. attach and detach switch the request key MASTER_AI_ENABLE
 * on and off, register and remove the callbacks, and add or remove all four overlay views. init
 * must run first so the bus subscription and platform services exist.
 */
package com.huawei.camera2.function.smartcapturescene;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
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

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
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
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class NorraToSceneExtension extends FunctionBase {
    public static final int ALPHA = 255;
    /**
     * Duration passed to the scale animation wrapper when the tip card fades in or out on a scene
     * change; hideChildViews passes 0 instead, so that fade-out has no animation time.
     */
    public static final int FADE_DURATION = 250;
    private static final int ANIMATION_DURATION = 300;
    /**
     * Delay in milliseconds, measured from uptimeMillis at posting, before the tip card's text
     * margin animation starts after a fade-in.
     */
    private static final int FADE_OUT_DELAY = 2000;
    private static final int DATA_LENGTH = 3;
    private static final int DATA_INDEX_2 = 2;
    private static final int DEFAULT = -1;
    private static final int INIT_ARRAY_SIZE = 5;
    private static final String TAG = "NorraToSceneExtension";
    private static final float SCALE_X_SELF = 0.85f;
    private static final float SCALE_Y_SELF = 0.85f;
    private static final float PIVOT_X_SELF = 0.5f;
    private static final float PIVOT_Y_SELF = 0.7f;
    /**
     * Tolerance for comparing the double preview ratio with 2.0, since a ratio computed by
     * division may not equal 2.0 exactly.
     */
    private static final double OFFSET = 1e-5;
    private static final int MSG_PROCESS_CONTINUOUS = 100;
    /**
     * Delay in milliseconds between a continuous-status change being seen in a capture result and
     * the main-looper message that acts on it.
     */
    private static final int WAIT_HAL_FRAME_DELAY = 100;
    private static final int BUTTON_MARGIN = AppUtil.dpToPixel(12);
    private static final int TIPS_MODE_INVALIDE = -1;
    private static final int TIPS_MODE_NOMAL = 1;
    private static final int TIPS_MODE_SUGGEST = 2;
    /**
     * Milliseconds the pending mode-switch barrier stays inserted before the handler removes it.
     */
    private static final int REMOVE_BARRIER_DELAY = 200;
    /**
     * Sentinel returned by getTipsString when no tip text resource can be resolved; it is then
     * used as the icon's content description.
     */
    private static final String ILLEGAL_STRING = "illegal_string";

    /**
     * Injected persister whose lifecycle follows this function: it is initialised at the end of
     * init and destroyed in destroy.
     */
    protected final SmartStatusPersister persister;
    private static final int SMART_CAPTURE_SCENE_UTIL_VALUE_SIZE = 3;

    /**
     * Preview width divided by height, replaced on each sticky PreviewSizeChanged event;
     * layoutGroupPhoto scales the frame height from screen width with it.
     */
    protected double currentPreviewRatio = 4.0 / 3.0;
    private LinearLayout groupPhotoLayout;
    private ImageView groupPhotoImageView;
    private NorraToTip norraToTip;
    private boolean isAttached = false;
    /**
     * Last scene byte taken from a capture result; attach resets it to -1, so the first hint after
     * attach always counts as a change, and the pre-capture handler reports "-1" until a hint
     * arrives.
     */
    private int mCurrentScene = -1;
    private BlackScreenService blackScreenService;
    /**
     * All delayed UI work goes through this main-looper handler, so its queue can be cleared
     * selectively by token or wholesale with a null token.
     */
    private Handler handler = new HandlerExtension(Looper.getMainLooper());
    /**
     * Token object attached to the delayed margin animation, so refreshui can cancel only that
     * runnable with removeCallbacksAndMessages(token).
     */
    private final Object marginAnimationToken = new Object();
    private ImageView ivIcon;
    private ImageView imageViewIcon;
    private LinearLayout linearLayout;

    /**
     * Chooses between two UI paths: true shows the NorraToTip card with a margin animation, false
     * shows the mode indicator bar. isAvailable recomputes it from the back camera
     * characteristics.
     */
    private boolean isOldProductUi = true;
    /**
     * Latest full hint value seen on the capture-result path. It is guarded by the synchronized
     * accessors because processCaptureResult and the main-thread handler both write it.
     */
    private int continuousStatus = 0;
    private UserActionService userActionService = null;
    /**
     * Single barrier instance, so each insertBarrier call is paired with removing that same object
     * after REMOVE_BARRIER_DELAY.
     */
    private final UserActionBarrier pendingBarrier = new UserActionBarrier(UserActionBarrier.Type.PENDING_MASTER_AI_SWITCH_MODE);
    private IndicatorBarLayout modeIndicatorBar;
    private TextView modeIndicatorText;
    /**
     * Hint value last acted on by the handler message. It lags continuousStatus by the message
     * delay and is used for the no-op check and for the click reports.
     */
    private int currentAiStatus = 0;
    private LinearLayout tipsButtonLayout;
    private TextTransparentTextView tipsButtonGoToNormal;
    private TextTransparentTextView tipsButtonGoToWide;
    /**
     * Which composition button is currently styled as selected; onZoomRatioChanged compares
     * against it to skip redundant restyling.
     */
    private int currentTipsMode = TIPS_MODE_INVALIDE;
    private OpticalZoomSwitchService zoomSwitchService;
    /**
     * Latest zoom ratio from the sticky bus event; below 1.0 the wide button is styled as
     * selected, otherwise the normal one.
     */
    private float currentZoomRatio = 1;

    /**
     * Set on every capture result from the hint bits, and read later on the main thread by
     * checkGroupPhotoLayout. When true, the group-photo frame is hidden whatever the scene.
     */
    private boolean isGroupLayoutNeedGone = false;
    /**
     * When true, showIndicatorBarLayout skips the accessibility announcement of the new mode
     * title.
     */
    private boolean a11yHandoff = false;

    /**
     * Value passed to the HwCaptureCallback constructor when the preview callback field is
     * initialised; this class returns 0.
     */
    protected int getSourceType() {
        return 0;
    }

    /**
     * Creates the smart capture scene extension.
     *
     * @param context           global environment
     * @param config            FunctionConfiguration interface object
     * @param persistStateStore injected SmartStatusPersister instance
     */
    public NorraToSceneExtension(Context context, FunctionConfiguration config, SmartStatusPersister persistStateStore) {
        super(context, config);
        persister = persistStateStore;
    }

    /**
     * Main-looper handler that routes every message to processHandlerMessage, which acts only on
     * MSG_PROCESS_CONTINUOUS.
     */
    private class HandlerExtension extends Handler {

        HandlerExtension(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            processHandlerMessage(msg);
        }

    }

    /**
     * Stamps each capture with the scene in effect at capture time and resolves the promise
     * immediately, so it never holds the capture back.
     */
    private final Mode.CaptureFlow.PreCaptureHandler mPreCaptureHandler =
            new Mode.CaptureFlow.PreCaptureHandler() {
                @Override
                public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                    Log.debug(TAG, "current scene is "
                            + mCurrentScene);
                    // The scene is sent as a decimal string, for example scene 10 becomes "10" and
                    // no hint yet since attach becomes "-1".
                    captureParameter.addParameter("sceneRecognition", String.valueOf(mCurrentScene));
                    promise.done();
                }

                @Override
                public int getRank() {
                    return 115;
                }
            };

    /**
     * Handles the two composition buttons. Each sets a zoom value, restyles the pair at once
     * without waiting for the zoom event, and reports the current AI status.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tipsButtonGoToWide) {
                if (zoomSwitchService != null) {
                    // Requests zoom value 0 from the optical zoom service; the zoom event that
                    // follows keeps the button styling in step through onZoomRatioChanged.
                    zoomSwitchService.setZoomValue(0f);
                    setCompositionTipsButtonTextColor(false);
                    int status = currentAiStatus;
                    // The report carries the low byte and the masked bits of the status without
                    // shifting. For status 0x3000A it reports mode 10 and aided 196608.
                    ReporterWrap.atSmartAssistantGoToWideAngle(
                            String.format(Locale.ENGLISH, "{mode:%d,aided:%d}", status & 0xFF, status & 0xFF0000));
                }
            } else if (v == tipsButtonGoToNormal) {
                if (zoomSwitchService != null) {
                    zoomSwitchService.setZoomValue(zoomSwitchService.getMainLensZoom());
                    setCompositionTipsButtonTextColor(true);
                    int status = currentAiStatus;
                    ReporterWrap.atSmartAssistantGoToWideNormal(
                            String.format(Locale.ENGLISH, "{mode:%d,aided:%d}", status & 0xFF, status & 0xFF0000));
                }
            } else {
                Log.warn(TAG, "invalid button to click");
            }
        }
    };

    /**
     * Preview-flow callback that forwards every completed result while this function is attached.
     */
    private HwCaptureCallback mCaptureCallback = new HwCaptureCallback(getSourceType()) {

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            // if not attached after switching mode, do nothing
            if (!isNeedSwitchMode()) {
                Log.debug(TAG, "switching mode");
                return;
            }
            // Results that arrive after detach are dropped by the isNeedSwitchMode check above, so
            // no UI is posted for a mode that is gone.
            if (null != result) {
                processCaptureResult(result);
            }
        }
    };

    /**
     * On entering the black screen the tip card is hidden; exit does nothing, so the card stays
     * hidden until the next scene change calls refreshui.
     */
    private BlackScreenService.BlackScreenStateCallback mBlackScreenStateCallback =
            new BlackScreenService.BlackScreenStateCallback() {
                @Override
                public void onEnter() {
                    hideChildViews();
                }

                @Override
                public void onExit() {
                }
            };

    /**
     * Acts on a status queued by analyzeIdentifiedStatus WAIT_HAL_FRAME_DELAY ms earlier. It
     * returns early when the message is not MSG_PROCESS_CONTINUOUS, carries no status, or matches
     * the status already acted on.
     */
    private void processHandlerMessage(Message msg) {
        if (msg.what != MSG_PROCESS_CONTINUOUS || msg.obj == null) {
            return;
        }
        int processStatus = (Integer) msg.obj;
        int currentStatus = currentAiStatus;
        Log.info(TAG, "handle MSG_PROCESS_CONTINUOUS processStatus = " + processStatus + ", currentStatus = " + currentStatus);
        if (processStatus == currentStatus) {
            return;
        }
        // Only an exact 0x40000 in the 0xFF0000 bits triggers the zoom-off. A status whose bits
        // are 0x50000 does not, even though it contains the 0x40000 bit.
        if ((processStatus & 0xFF0000) == 0x40000) {
            // when auto switch, zoom off by mini decrease of mainLensZoom
            if (zoomSwitchService != null) {
                float currentZoom = zoomSwitchService.getMainLensZoom();
                // Sets the zoom to 99 percent of the main lens zoom, for example 1.0 becomes 0.99
                // and 2.0 becomes 1.98.
                float zoomOffValue = currentZoom * 0.99f;
                zoomSwitchService.setZoomValue(zoomOffValue);
            }
        }
        // The tips are updated before currentAiStatus changes, and continuousStatus is written
        // again here, so both fields hold the status that was acted on.
        updateCompositionTips(processStatus);
        currentAiStatus = processStatus;
        setContinuousStatus(processStatus);
    }

    /**
     * process capture result when isAlModeAttached is true
     *
     * @param result total result of current frame
     */
    private void processCaptureResult(CaptureResult result) {
        // Results without the smart-suggest key carry no hint, and the method returns without
        // touching any state.
        Integer identifiedObjectType = result.get(CaptureResultEx.HAUWEI_SMART_SUGGEST_HINT);
        if (identifiedObjectType == null) {
            return;
        }
        // The scene is the low byte of the hint. For 0x3000A the scene is 10, and the 0x30000 bits
        // decide isGroupLayoutNeedGone on the next line.
        int scene = identifiedObjectType & 0xFF;
        isGroupLayoutNeedGone = isWideAngleSuggestOrAutoSwitch(identifiedObjectType);
        // In mock-test builds the scene can be overridden from a mock file. Only the scene is
        // replaced; the raw hint still drives isGroupLayoutNeedGone and analyzeIdentifiedStatus. A
        // value that cannot be parsed keeps the scene from the result.
        if (CustomConfigurationUtil.testMockEnable()) {
            ReadMockInfo readMockInfo = new ReadMockInfo("mock_master_ai.txt", "HUAWEI_SMART_SUGGEST_HINT");
            String mockedValue = readMockInfo.getMockedValue();
            if (!"mock_read_null".equals(mockedValue)) { // get mock value successfully
                try {
                    scene = Integer.parseInt(mockedValue);
                } catch (NumberFormatException n) {
                    Log.error(TAG, "NumberFormatException when read the mock file");
                }
            }
        }
        // All the work below runs only on a change of scene byte, so a steady hint costs one
        // comparison per frame.
        if (mCurrentScene != scene) {
            Log.debug(TAG, "scene has changed, new scene is: " + scene
                    + " old scene is: " + mCurrentScene);
            mCurrentScene = scene;
            // On this algorithm architecture the scene is also written into both preview and
            // capture requests as a scene hint. A preview capture is then issued to send it.
            if (Util.isAlgoArch1()) {
                mode.getPreviewFlow().setParameter(CaptureRequestEx.MTK_AI_SCENE_HINT, mCurrentScene);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.MTK_AI_SCENE_HINT, mCurrentScene);
                mode.getPreviewFlow().capture(null);
                Log.debug(TAG, "ai scene hint: " + mCurrentScene);
            }
            // Scene 0 changes the UI like any other scene but is not reported.
            if (mCurrentScene != 0) {
                ReporterWrap.reportSmartAssistant(
                        1226, String.format(
                                Locale.ENGLISH, "{mode:%d}", mCurrentScene));
            }
            refreshui(mCurrentScene);
            checkGroupPhotoLayout(mCurrentScene);
            refreshFlashStatus();
        }

        // Continuous-status tracking runs on every result, not only on scene changes, because the
        // upper bits of the hint can change while the low byte stays the same.
        if (CustomConfigurationUtil.isFrontCameraSupportZoom()) {
            analyzeIdentifiedStatus(identifiedObjectType);
        }
    }

    /**
     * Records a new full hint value and schedules the delayed handler message. On fold-display
     * products it first inserts the pending barrier, comparing the new status with the old one
     * before the old one is overwritten.
     */
    private void analyzeIdentifiedStatus(int identifiedObjectType) {
        int newStatus = identifiedObjectType;
        // Repeated frames with the same value return here, so one message and one report are sent
        // per change and not per frame.
        if (newStatus == getContinuousStatus()) {
            return;
        }
        Log.info(TAG, "analyzeIdentifiedStatus status changed newStatus = " + newStatus + ", oldStatus = " + getContinuousStatus());
        if (ProductTypeUtil.isFoldDispProduct()) {
            addPendingBarrier(newStatus);
        }
        setContinuousStatus(newStatus);
        sendProcessMessage(MSG_PROCESS_CONTINUOUS, newStatus, WAIT_HAL_FRAME_DELAY);
        ReporterWrap.reportSmartAssistant(1216,
                String.format(Locale.ENGLISH, "{mode:%d,aided:%d}", newStatus & 0xFF, newStatus & 0xFF0000));
    }

    /**
     * Attaching resets the scene to -1, enables the request key MASTER_AI_ENABLE, registers the
     * pre-capture handler and preview callback, and adds the four overlay views. Those views come
     * from prepareFunctionUi, which must have run first.
     */
    @Override
    public void attach(@NonNull Mode currentMode) {
        super.attach(currentMode);
        isAttached = true;
        mCurrentScene = DEFAULT;
        // applyRequest drops this silently when mode or either flow is null, so it relies on
        // super.attach having made the mode available.
        applyRequest(Key.MASTER_AI_ENABLE, (byte) 1);
        currentMode.getCaptureFlow().addPreCaptureHandler(mPreCaptureHandler);
        currentMode.getPreviewFlow().addCaptureCallback(mCaptureCallback);
        currentMode.getCaptureFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureStarted(@NonNull CameraCaptureSession session,
                                         @NonNull CaptureRequest request,
                                         long timestamp, long frameNumber) {
                Log.debug(TAG, "onCaptureStarted");
            }
        });
        // Each view is tagged before it is added to the intelligence area; the group-photo frame
        // goes into the preview area and is not tagged.
        uiService.addViewIn(groupPhotoLayout, Location.PREVIEW_AREA);
        norraToTip.setTag("view_tag_intelligence_smart_assistant_tips");
        uiService.addViewIn(norraToTip, Location.INTELLIGENCE_AREA);
        modeIndicatorBar.setTag("view_tag_intelligence_smart_assistant_indicatorbar");
        uiService.addViewIn(modeIndicatorBar, Location.INTELLIGENCE_AREA);
        tipsButtonLayout.setTag("view_tag_intelligence_smart_assistant_composition_tip");
        uiService.addViewIn(tipsButtonLayout, Location.INTELLIGENCE_AREA);
    }

    /**
     * check group photo layout.
     *
     * @param scene scene identify ID.
     */
    protected void checkGroupPhotoLayout(final int scene) {
        // Nothing happens until prepareFunctionUi has inflated both views. The decision runs on
        // the main thread and reads isGroupLayoutNeedGone when it runs, not when it is posted.
        if (null != groupPhotoLayout && null != groupPhotoImageView) {
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.debug(TAG, "isGroupLayoutNeedGone: " + isGroupLayoutNeedGone);
                    // A wide-angle suggest or auto-switch hint hides the frame even for scene 10.
                    // For 0x3000A the frame stays hidden, while 0x0000A would show it.
                    if (isGroupLayoutNeedGone) {
                        groupPhotoLayout.setVisibility(View.GONE);
                        return;
                    }
                    if (scene == 10) {
                        layoutGroupPhoto();
                        groupPhotoLayout.setVisibility(View.VISIBLE);
                    } else {
                        groupPhotoLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Unregisters from the bus before the persister is destroyed and before the base class
     * teardown.
     */
    @Override
    public void destroy() {
        if (null != bus) {
            bus.unregister(this);
        }
        persister.destroy();
        super.destroy();
    }

    /**
     * Detaching reverses attach. Callbacks are removed first and isAttached cleared, so any late
     * capture result is ignored. The UI is then hidden by the path isOldProductUi selects, and the
     * master AI request is switched off.
     */
    @Override
    public void detach() {
        Log.debug(TAG, "detach mCurrentScene="
                + mCurrentScene);
        if (mode != null) {
            mode.getCaptureFlow().removePreCaptureHandler(mPreCaptureHandler);
            mode.getPreviewFlow().removeCaptureCallback(mCaptureCallback);
        }
        isAttached = false;
        if (!isOldProductUi) {
            // This clears every pending message and runnable on the handler, including delayed
            // continuous-status messages and barrier removals.
            handler.removeCallbacksAndMessages(null);
            hideIndicatorBar();
        } else {
            hideChildViews();
            detachGroupPhotoLayout();
        }
        // Resetting the continuous status to 0 on the main thread means the first hint after the
        // next attach is seen as a change and processed.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (tipsButtonLayout != null) {
                    tipsButtonLayout.setVisibility(View.GONE);
                }
                setContinuousStatus(0);
            }
        });
        applyRequest(Key.MASTER_AI_ENABLE, (byte) 0);
        uiService.removeViewIn(groupPhotoLayout, Location.PREVIEW_AREA);
        uiService.removeViewIn(norraToTip, Location.INTELLIGENCE_AREA);
        uiService.removeViewIn(modeIndicatorBar, Location.INTELLIGENCE_AREA);
        uiService.removeViewIn(tipsButtonLayout, Location.INTELLIGENCE_AREA);
        super.detach();
    }

    /**
     * Posted through the handler, so it runs after the fade-out already queued by hideChildViews.
     */
    private void detachGroupPhotoLayout() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                groupPhotoLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Registers for the sticky bus events and looks up the platform services. Any service that is
     * missing stays null, and every user here checks for null before calling it.
     */
    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        if (null != bus) {
            bus.register(this);
        }

        if (null != platformService) {
            blackScreenService = platformService.getService(BlackScreenService.class);
            userActionService = platformService.getService(UserActionService.class);
            zoomSwitchService = platformService.getService(OpticalZoomSwitchService.class);
        }
        if (blackScreenService != null) {
            blackScreenService.addCallback(mBlackScreenStateCallback);
        }
        // The persister gets the PlatformService taken from the environment, not the
        // platformService field checked above.
        persister.init(context, environment.get(PlatformService.class));
    }

    /**
     * Writes the key to the capture flow, then to the preview flow, then issues a preview capture
     * so the new value is sent. When mode or either flow is null, nothing is written.
     */
    private <T> void applyRequest(final CaptureRequest.Key<T> key, final T value) {
        if (mode == null || mode.getPreviewFlow() == null || mode.getCaptureFlow() == null) {
            return;
        }
        Log.debug(TAG, "applyRequest start key = " + key + ", value = " + value);
        mode.getCaptureFlow().setParameter(key, value);
        mode.getPreviewFlow().setParameter(key, value);
        mode.getPreviewFlow().capture(null);
        Log.debug(TAG, "applyRequest end key = " + key + ", value = " + value);
    }

    /**
     * Also refreshes isOldProductUi as a side effect. On a non-front camera it returns false when
     * AI2 is available; in every other case it defers to the custom configuration check.
     */
    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        isSupportMasterAiAndNorraTo();
        // The AI2 check applies only to non-front cameras; front cameras go straight to the
        // configuration check below.
        if (!CameraUtil.isFrontCamera(silentCameraCharacteristics)) {
            if (CameraUtilHelper.isAi2Available(context, silentCameraCharacteristics)) {
                return false;
            }
        }
        return CustomConfigurationUtil.isAiAvailable(context, silentCameraCharacteristics);
    }

    /**
     * Despite its name this returns nothing: it sets isOldProductUi to true only when the back
     * camera supports both master AI and the other HAL feature.
     */
    private void isSupportMasterAiAndNorraTo() {
        boolean isSupportMasterAi = CameraUtil.isHalMasterAiSupported(CameraUtil.getBackCameraCharacteristics());
        boolean isSupportNorraTo = CameraUtil.isHalNorraToSupported(CameraUtil.getBackCameraCharacteristics());
        isOldProductUi = isSupportMasterAi && isSupportNorraTo;
    }

    /**
     * Inflates the tip card, the group-photo frame, the indicator bar and the composition buttons,
     * and wires the buttons to onClickListener.
     */
    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        LayoutInflater inflater = LayoutInflater.from(context);
        View norraToView = inflater.inflate(R.layout.smart_capture_tip, null, false);
        if (norraToView instanceof NorraToTip) {
            norraToTip = (NorraToTip) norraToView;
        }
        // If the tip layout does not inflate as a NorraToTip, the method stops here and all the
        // other view fields stay null.
        if (norraToTip == null) {
            return;
        }
        imageViewIcon = norraToTip.findViewById(R.id.iv_tip);
        imageViewIcon.setClickable(true);
        linearLayout = norraToTip.findViewById(R.id.ll_smart_capture);
        groupPhotoLayout = (LinearLayout) inflater.inflate(R.layout.smart_capture_scene_group_photo, null, false);
        groupPhotoImageView = groupPhotoLayout.findViewById(R.id.group_indicator);
        modeIndicatorBar = (IndicatorBarLayout) inflater.inflate(R.layout.smart_capture_tip_assitant_indicatorbar, null, false);
        modeIndicatorText = modeIndicatorBar.findViewById(R.id.mode_indicator);
        ivIcon = modeIndicatorBar.findViewById(R.id.view_icon_place);
        tipsButtonLayout = (LinearLayout) inflater.inflate(R.layout.smart_assitant_composition_tip, null, false);
        tipsButtonGoToWide = tipsButtonLayout.findViewById(R.id.button_go_to_suggest);
        tipsButtonGoToWide.enableRotate(false);
        tipsButtonGoToNormal = tipsButtonLayout.findViewById(R.id.button_go_to_normal);
        tipsButtonGoToNormal.enableRotate(false);
        // Both buttons get the same minimum width: the wider measured text plus BUTTON_MARGIN.
        // With texts of 150 and 180 px and a 36 px margin, both become 216 px wide.
        int gotoWideLength = (int) UiUtil.measureSingleLineTextWidth(tipsButtonGoToWide) + BUTTON_MARGIN;
        int gotoNormalLength = (int) UiUtil.measureSingleLineTextWidth(tipsButtonGoToNormal) + BUTTON_MARGIN;
        int width = (gotoNormalLength < gotoWideLength) ? gotoWideLength : gotoNormalLength;
        Log.debug(TAG, "initView: " + width);
        tipsButtonGoToNormal.setMinWidth(width);
        tipsButtonGoToWide.setMinWidth(width);
        tipsButtonGoToWide.setOnClickListener(onClickListener);
        tipsButtonGoToNormal.setOnClickListener(onClickListener);
    }

    /**
     * Clears the handler queue before posting the fade-out, so an earlier queued fade-in or margin
     * animation cannot run after it. The fade uses duration 0.
     */
    private void hideChildViews() {
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "hide norraToTip");
                if (norraToTip != null) {
                    UiUtil.fadeScaleOut(norraToTip, new UiUtil.ScaleAnimationWrap(PIVOT_X_SELF, PIVOT_Y_SELF,
                            SCALE_X_SELF, SCALE_Y_SELF, 0), true);
                }
            }
        });
    }

    /**
     * True when the current scene is one of five fixed scene ids: 1, 10, 19, 20 or 24.
     */
    private boolean isInFlashOffScene() {
        boolean isSpecial =
                mCurrentScene == 24
                        || mCurrentScene == 10;
        return mCurrentScene == 19
                || mCurrentScene == 20
                || mCurrentScene == 1 ||
                isSpecial;
    }

    /**
     * Runs on every scene change. In the listed scenes it reports "config_ai_switch" as on and
     * disables flash on behalf of MASTER_AI; in all other scenes it reports off and clears that
     * conflict. Both branches post to the main handler and are skipped when the menu service is
     * missing.
     */
    private void refreshFlashStatus() {
        if (isInFlashOffScene()) {
            if (null != menuConfigurationService) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                                .onConfigurationChanged(3, "config_ai_switch", "on");
                        // The conflict parameter is set through uiService inside the posted
                        // runnable, so it takes effect on the main thread after any earlier posted
                        // UI work.
                        uiService.setConflictParam(FeatureId.FLASH, new ConflictParam().disable(), FeatureId.MASTER_AI);
                    }
                });
            }
            Log.debug(TAG, "refreshFlashStatus: ON " + mCurrentScene);
        } else {
            if (null != menuConfigurationService) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
                            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                                    .onConfigurationChanged(3, "config_ai_switch", "off");
                        }
                        // Passing null removes the flash restriction that the MASTER_AI branch
                        // above set.
                        uiService.setConflictParam(FeatureId.FLASH, null, FeatureId.MASTER_AI);
                    }
                });
            }
            Log.debug(TAG, "refreshFlashStatus: OFF " + mCurrentScene);
        }
    }

    /**
     * A pending margin animation from an earlier scene is cleared first, so it does not run after
     * the new UI state.
     */
    private void refreshui(final int scene) {
        // Skipped when detached, so a scene change seen after detach posts no UI.
        if (!isAttached) {
            return;
        }
        // Pending MSG_PROCESS_CONTINUOUS messages and barrier-removal runnables are kept.
        handler.removeCallbacksAndMessages(marginAnimationToken);
        // On the main thread, a scene that NorraToSceneUtil accepts shows the indicator bar or the
        // tip card, depending on isOldProductUi. Any other scene hides whichever of the two that
        // path uses.
        handler.post(new Runnable() {
           @Override
           public void run() {
               if (NorraToSceneUtil.isNorraToSceneStatus(scene)) {
                   Log.debug(TAG, "refreshUi(): isOldProductUi = " + isOldProductUi);
                   // The new UI path hides the bar before startLoading shows it again with the new
                   // icon and title.
                   if (!isOldProductUi) {
                       hideIndicatorBar();
                       startLoading(scene);
                   } else {
                       // The card is reset to full margin, full alpha and INVISIBLE before the
                       // fade-in, so that doMarginAnimation later starts from the same layout each
                       // time.
                       resetCaptureCard();
                       UiUtil.fadeScaleIn(norraToTip, new UiUtil.ScaleAnimationWrap(PIVOT_X_SELF, PIVOT_Y_SELF,
                               SCALE_X_SELF, SCALE_Y_SELF, NorraToSceneExtension.FADE_DURATION), true);
                       imageViewIcon.setContentDescription(getTipsString(scene));
                       norraToTip.setActionName(scene);
                       doMarginAnimation();
                   }

                   uiControllerRefresh();
                   Log.debug(TAG, "show scene icon when refresh UI, current scene is: "
                           + scene);
               } else {
                   if (!isOldProductUi) {
                       hideIndicatorBar();
                   } else {
                       UiUtil.fadeScaleOut(norraToTip, new UiUtil.ScaleAnimationWrap(PIVOT_X_SELF, PIVOT_Y_SELF,
                               SCALE_X_SELF, SCALE_Y_SELF, NorraToSceneExtension.FADE_DURATION), true);
                   }
                   Log.debug(TAG, "hide norraToTip when refresh UI");
               }
           }
        });
    }

    /**
     * Returns the text at index 2 of the scene's resource array, which must have exactly three
     * entries. Any other case returns ILLEGAL_STRING.
     */
    private String getTipsString(int key) {
        if (!NorraToSceneUtil.isNorraToSceneStatus(key)) {
            Log.debug(TAG, "get illegal string, not show tips");
            return ILLEGAL_STRING;
        }
        int[] value = NorraToSceneUtil.getResources(key);
        if (null != value && value.length == SMART_CAPTURE_SCENE_UTIL_VALUE_SIZE) {
            return context.getResources().getString(value[DATA_INDEX_2]);
        }
        Log.error(TAG, "datas length error.");
        return ILLEGAL_STRING;
    }

    /**
     * The move-manager refresh is posted separately, so it runs after the runnable that changed
     * the views has finished.
     */
    private void uiControllerRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uiController != null && uiController.getMoveManager() != null) {
                    uiController.getMoveManager().refresh();
                }
            }
        });
    }

    /**
     * Cancels any running card animation, restores the text margin and full background alpha, and
     * leaves the card INVISIBLE. It returns early when the layout params are not RelativeLayout
     * params.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void resetCaptureCard() {
        AnimationUtil.cancelAnim();
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        RelativeLayout.LayoutParams params = null;
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            params = (RelativeLayout.LayoutParams) layoutParams;
        }
        if (null == params) {
            return;
        }
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int textMarginStart = context.getResources()
                .getDimensionPixelSize(R.dimen.smart_capture_scene_tips_text_marginStart);
        params.setMarginStart(textMarginStart);
        linearLayout.setLayoutParams(params);
        norraToTip.getBackground().setAlpha(NorraToSceneExtension.ALPHA);
        norraToTip.setVisibility(View.INVISIBLE);
        linearLayout.setAlpha(1f);
        Log.debug(TAG, "resetCaptureCard: ");
    }

    /**
     * After FADE_OUT_DELAY the text margin drops to 0 and the shared animation runs on the text
     * and the card. The runnable carries marginAnimationToken, so the next refreshui can cancel it
     * before it runs.
     */
    private void doMarginAnimation() {
        // postAtTime with a token is used here because postDelayed has no token form that
        // refreshui could cancel selectively.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams = null;
                if (params instanceof RelativeLayout.LayoutParams) {
                    layoutParams = (RelativeLayout.LayoutParams) params;
                }
                if (null == layoutParams) {
                    return;
                }
                layoutParams.setMarginStart(0);
                linearLayout.setLayoutParams(layoutParams);
                AnimationUtil.doAnimation(linearLayout, norraToTip, ANIMATION_DURATION);
                Log.info(TAG, "do animator!");
            }
        }, marginAnimationToken, SystemClock.uptimeMillis() + FADE_OUT_DELAY);
    }

    /**
     * Entry point of the indicator-bar path; it only logs and delegates.
     */
    private void startLoading(int processStatus) {
        Log.info(TAG, "startLoading");
        processAnimationUpdate(processStatus);
    }

    /**
     * For NorraToSceneUtil.getResources, index 0 is the icon resource and index 1 is the
     * title. A non-positive icon id skips the indicator bar entirely.
     */
    private void processAnimationUpdate(int processStatus) {
        Log.debug(TAG, "processAnimationUpdate processStatus = "
                + processStatus);
        int iconResourceId;
        int[] values = NorraToSceneUtil.getResources(processStatus);
        // When the array is missing or not three entries long, the icon is left unchanged but the
        // bar is still shown, because the call below lies outside this check.
        if (null != values && values.length == SMART_CAPTURE_SCENE_UTIL_VALUE_SIZE) {
            iconResourceId = values[0];
            if (iconResourceId <= 0) {
                return;
            }
            ivIcon.setImageResource(iconResourceId);
        }
        Log.debug(TAG, "processAnimationUpdate 100 processStatus = " + processStatus);
        showIndicatorBarLayout(processStatus);
    }

    /**
     * Shows the bar with the scene title, upper-cased for display, and a localized content
     * description. It announces that description unless an accessibility handoff is active.
     */
    private void showIndicatorBarLayout(int processStatus) {
        int resourceId = NorraToSceneUtil.getSameSceneTitleResources(processStatus);
        // get the specific titles
        if (resourceId < 0) {
            resourceId = NorraToSceneUtil.getResources(processStatus)[1];
        }
        String title = context.getResources().getString(resourceId);
        modeIndicatorText.setText(Util.toUpperCaseDm(title, context));
        String contentDescription = LocalizeUtil.getLocalizeString(modeIndicatorText.getContext().getString(resourceId), modeIndicatorText.getText());
        modeIndicatorText.setContentDescription(contentDescription);

        Log.info(TAG, "setModeIndicatorText:a11yHandoff=" + a11yHandoff);

        // The announcement is made before the bar becomes visible; playIdentifyObjects itself also
        // returns unless screen-reader mode is on.
        if (!a11yHandoff) {
            playIdentifyObjects(contentDescription);
        }
        modeIndicatorBar.setVisibility(View.VISIBLE);
    }

    /**
     * Inserts the barrier when either the new status or the previous continuous status maps to a
     * mode name in the smart mode list. It then schedules removal of the same barrier after
     * REMOVE_BARRIER_DELAY ms.
     */
    private void addPendingBarrier(int currentStatus) {
        if (SmartAssistantUtil.getSmartModeList().contains(SmartAssistantUtil.getModeNameByStatus(currentStatus))
                || SmartAssistantUtil.getSmartModeList().contains(SmartAssistantUtil.getModeNameByStatus(getContinuousStatus()))) {
            if (userActionService == null) {
                return;
            }
            userActionService.insertBarrier(pendingBarrier);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    userActionService.removeBarrier(pendingBarrier);
                    Log.debug(TAG, "run: remove PendingMasterAiSwitchMode!");
                }
            }, REMOVE_BARRIER_DELAY);
        }
    }

    /**
     * Posted through HandlerThreadUtil, so it can be called from detach or from inside a
     * main-thread runnable.
     */
    private void hideIndicatorBar() {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                modeIndicatorBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sizes the group-photo frame from the screen width and the preview ratio. It uses 10 percent
     * side margins and top and bottom margins of 8.5 percent of the preview height, or 18 percent
     * at a 2:1 ratio.
     */
    private void layoutGroupPhoto() {
        int topMargin;
        int bottomMargin;
        int width = AppUtil.getScreenWidth();
        int height = (int) (width * currentPreviewRatio);
        ViewGroup.LayoutParams layoutParams = groupPhotoImageView.getLayoutParams();
        LinearLayout.LayoutParams lp = null;
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            lp = (LinearLayout.LayoutParams) layoutParams;
        }
        if (null == lp) {
            return;
        }
        lp.rightMargin = lp.leftMargin = (int) (width * 0.1f);
        // At ratio 4/3 with width 1080: height is 1440 and the margins are 108 and 122, giving an
        // 864 by 1196 frame. At ratio 2.0: height is 2160 and the margins are 388, giving 864 by
        // 1384.
        if (Math.abs(currentPreviewRatio - 2.0) < OFFSET) {
            topMargin = (int) (height * 0.18f);
            bottomMargin = (int) (height * 0.18f);
        } else {
            topMargin = (int) (height * 0.085f);
            bottomMargin = (int) (height * 0.085f);
        }
        lp.bottomMargin = bottomMargin;
        lp.topMargin = topMargin;

        lp.width = width - lp.leftMargin - lp.rightMargin;
        lp.height = height - lp.topMargin - lp.bottomMargin;
        Log.debug(TAG, "layoutGroupPhoto, lp.width = " + lp.width);
        Log.debug(TAG, "layoutGroupPhoto, lp.height = " + lp.height);
        groupPhotoImageView.setLayoutParams(lp);
    }

    /**
     * get continuous status.
     *
     * @return continuous status.
     */
    private synchronized int getContinuousStatus() {
        // Synchronized because the capture-result path reads it in analyzeIdentifiedStatus while
        // the handler thread writes it in processHandlerMessage and detach.
        return continuousStatus;
    }

    /**
     * Shares the lock with getContinuousStatus, so a write is seen by the next read from any
     * thread.
     */
    private synchronized void setContinuousStatus(int status) {
        continuousStatus = status;
        Log.info(TAG, "setToContinuousStatus status = " + continuousStatus);
    }

    /**
     * whether this function is attached to the current mode
     *
     * @return true if attached
     */
    private boolean isNeedSwitchMode() {
        // Only logs when detached; the return value is simply isAttached.
        if (!isAttached) {
            Log.debug(TAG, "mIsAlModeAttached = "
                    + isAttached);
        }
        return isAttached;
    }

    /**
     * The status travels boxed in msg.obj; processHandlerMessage ignores messages whose obj is
     * null.
     */
    private void sendProcessMessage(final int msg, final int status, int delay) {
        Log.info(TAG, "sendProcessMessage msg = " + msg + ", status = " + status);
        handler.sendMessageDelayed(handler.obtainMessage(msg, status), delay);
    }

    /**
     * Announces only in screen-reader mode and only for a non-empty description, with a null check
     * on the indicator text view.
     */
    protected void playIdentifyObjects(String contentDescription) {
        if(!AppUtil.isInScreenReadMode()){
            return;
        }
        if(!TextUtils.isEmpty(contentDescription) && null != modeIndicatorText) {
            modeIndicatorText.announceForAccessibility(contentDescription);
        }
    }

    /**
     * Runs on the UI thread. It shows the composition buttons when the status bits equal exactly
     * 0x30000, and hides them with INVISIBLE when they differ. The visibility checks make repeated
     * calls with the same bits a no-op.
     */
    private void updateCompositionTips(final int status) {
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int mode = status & 0xFF0000;
                Log.info(TAG, "updateCompositionTips");
                if (tipsButtonLayout == null) {
                    return;
                }
                // When the buttons first appear, the selected one follows the last zoom ratio:
                // below 1.0 the wide button is selected, otherwise the normal one.
                if (mode == 0x30000 && tipsButtonLayout.getVisibility() != View.VISIBLE) {
                    tipsButtonLayout.setVisibility(View.VISIBLE);
                    if (currentZoomRatio < 1.0f) {
                        setCompositionTipsButtonTextColor(false);
                    } else {
                        setCompositionTipsButtonTextColor(true);
                    }
                    Log.info(TAG, "updateCompositionTips go to visible");
                } else if (mode != 0x30000 && tipsButtonLayout.getVisibility() == View.VISIBLE) {
                    Log.info(TAG, "updateCompositionTips go to invisible");
                    tipsButtonLayout.setVisibility(View.INVISIBLE);
                } else {
                    Log.warn(TAG, "no change");
                }
            }
        });
    }

    /**
     * Styles one button as selected and the other as normal, then records the choice in
     * currentTipsMode. Under right-to-left layout the left and right tab drawables swap, so the
     * selected shape stays on the correct side.
     */
    private void setCompositionTipsButtonTextColor(boolean isNormal) {
        if (isNormal) {
            tipsButtonGoToNormal.setTextTransparent(true);
            tipsButtonGoToWide.setTextTransparent(false);
            if (AppUtil.isLayoutDirectionRtl()) {
                tipsButtonGoToNormal.setBackgroundResource(R.drawable.wide_angle_tab_right_sel);
                tipsButtonGoToWide.setBackgroundResource(R.drawable.wide_angle_tab_left_nor);
            } else {
                tipsButtonGoToNormal.setBackgroundResource(R.drawable.wide_angle_tab_left_sel);
                tipsButtonGoToWide.setBackgroundResource(R.drawable.wide_angle_tab_right_nor);
            }
            currentTipsMode = TIPS_MODE_NOMAL;
        } else {
            tipsButtonGoToNormal.setTextTransparent(false);
            tipsButtonGoToWide.setTextTransparent(true);
            if (AppUtil.isLayoutDirectionRtl()) {
                tipsButtonGoToNormal.setBackgroundResource(R.drawable.wide_angle_tab_right_nor);
                tipsButtonGoToWide.setBackgroundResource(R.drawable.wide_angle_tab_left_sel);
            } else {
                tipsButtonGoToNormal.setBackgroundResource(R.drawable.wide_angle_tab_left_nor);
                tipsButtonGoToWide.setBackgroundResource(R.drawable.wide_angle_tab_right_sel);
            }
            currentTipsMode = TIPS_MODE_SUGGEST;
        }
    }

    /**
     * True when the 0x40000 bit is set, or when either bit of 0x30000 is set. So 0x10000, 0x20000,
     * 0x30000 and 0x40000 all qualify, while 0 and 0x80000 do not.
     */
    private boolean isWideAngleSuggestOrAutoSwitch(int identifiedObjectType) {
        return (identifiedObjectType & 0x40000) != 0
                || (identifiedObjectType & 0x30000) != 0;
    }

    /**
     * Sticky, so the last preview size is delivered on registration in init. Each size recomputes
     * the ratio as width over height (1440 by 1080 gives 1.333) and re-lays out the group-photo
     * frame for the current scene.
     */
    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged event) {
        Size value = event.getSize();
        if (value == null) {
            return;
        }
        currentPreviewRatio = (double) value.getWidth() / value.getHeight();
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkGroupPhotoLayout(mCurrentScene);
            }
        });
        Log.debug(TAG, "layoutGroupPhoto, currentPreviewRatio = " + currentPreviewRatio);
    }

    /**
     * Always stores the ratio, but restyles the buttons only while they are visible. The posted
     * runnable reads currentZoomRatio when it runs, so it uses the latest value.
     */
    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        currentZoomRatio = event.getRatio();
        if (tipsButtonLayout != null && tipsButtonLayout.getVisibility() == View.VISIBLE) {
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // currentTipsMode prevents redundant restyling, for example several ratio
                    // events below 1.0 in a row restyle the buttons only once.
                    if (currentZoomRatio < 1.0f && currentTipsMode != TIPS_MODE_SUGGEST) {
                        setCompositionTipsButtonTextColor(false);
                    } else if (currentZoomRatio >= 1.0f && currentTipsMode != TIPS_MODE_NOMAL) {
                        setCompositionTipsButtonTextColor(true);
                    } else {
                        Log.warn(TAG, "no change");
                    }
                }
            });
        }
    }

    /**
     * handle accessibility handoff changed event.
     *
     * @param event
     *            AccessibilityHandoffChanged event posted from framework
     */
    @Subscribe(sticky = true)
    public void onAccessibilityHandoffChanged(@NonNull GlobalChangeEvent.AccessibilityHandoffChanged event) {
        Log.info(TAG, "onAccessibilityHandoffChanged: event" + event.getAccessibilityHandoffChanged());
        // Stored as it arrives; showIndicatorBarLayout reads it on the next bar update to decide
        // whether to announce.
        a11yHandoff = event.getAccessibilityHandoffChanged();
    }

}
