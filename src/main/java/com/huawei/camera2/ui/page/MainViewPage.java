/*
 * Hosts the camera preview page. It turns platform events into preview blur and unblur, preview
 * layout updates, the anti-colour fill-light background and the round-mode masks. Both
 * constructors build the same set of callbacks, but nothing is registered until `init`, which
 * reads `uiService` and so needs `setUiService` first. `onResume` registers the page on the bus
 * and binds the `BlurStatusManager`, and `onPause` undoes both. Blur requests run on
 * `blurHandler`'s thread while unblur is driven from mode-switch callbacks. The
 * `waitBlurPreviewDone` condition links the two: `startBlurPreview` closes it, the blur task opens
 * it, and `onSwitchModeEnd` waits on it.
 */
package com.huawei.camera2.ui.page;

import app.ui.container.FooterBarContainer;

import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.CameraSwitchControllerInterface;
import com.huawei.camera.controller.FlipTipViewController;
import com.huawei.camera.controller.FlipTipViewControllerInterface;
import com.huawei.camera.controller.LogHelper;
import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.R;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.BlurStatusService;
import com.huawei.camera2.api.platform.service.CameraSwitchService;
import com.huawei.camera2.api.platform.service.ColorEffectService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.RawService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.lcd.LcdFunction;
import com.huawei.camera2.ui.container.ValtaLio;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.state.ModeSwitchGestureRecognizer;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.ui.element.NotchTipArea;
import com.huawei.camera2.ui.gesture.SlideGestureDetector;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.blur.BlurStatusManager;
import com.huawei.camera2.ui.page.blur.BlurViewAnimUtil;
import com.huawei.camera2.ui.page.blur.SizeChangeAnimManager;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraQcomUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.DistributedUtil;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ImageUtils;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import surfaceinfo.FeatureSupport;

import logging.StringLogHelper;

import app.mode3.ModePluginWrap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;

import unnamed.PathJoiner;

/**
 * Acts as the `Page` and listens for mode changes, screen display mode, fold state, preview events
 * and blur status. `initBlurLayout` registers the page itself as a blur status callback, and
 * `SizeChangeAnimManager` receives it as its owner.
 */
public class MainViewPage extends RelativeLayout implements Page, PluginManagerInterface.CurrentModeChangedListener,
        FlipController.ScreenDisplayModeChangeListener, FlipController.FoldStateChangeListener, PreviewListener,
        BlurStatusService.BlurStatusCallback {
    /**
     * A camera switch inserts the click-circle-view barrier and queues `BARRIER_MSG` after this
     * many milliseconds. Another switch within the window cancels the queued message and restarts
     * the 2 s count from the latest switch.
     */
    private static final int BARRIER_DELAY_TIME = 2 * 1000;
    private static final int BARRIER_MSG = 1;
    /**
     * Shortest time a temporary blur stays up. If the first restarted frame arrives 400 ms after
     * `startBlurTemporary`, `unBlur(250)` is called, which starts the unblur at once and removes
     * the barriers 250 ms later.
     */
    private static final int BLUR_TIME = 650;
    /**
     * Height in dp of the blur frame when the UI type is `ALT_FOLD`; `dpToPixel` converts it in
     * `setUiTypeParams`.
     */
    private static final int CAPTURE_CONTAINER_ALT_FOLD_HEIGHT = 360;
    /**
     * An auto-popup camera resumed within 5000 ms of a pause that followed entering the gallery
     * keeps the fill light allowed; a later resume forbids it until a rise broadcast arrives.
     */
    private static final long CLOSE_CAEMRA_DELAY_MILLS = 5 * 1000;
    /**
     * Reason passed to `startBlurPreview` for a mode switch. `startBlurPreviewTask` matches it to
     * call `startBlurPreviewWhenModeSwitch` before blurring, and it also prefixes the switch log
     * line.
     */
    private static final String CURRENT_MODE_CHANGED = "onSwitchModeBegin";
    /**
     * Sentinel meaning "no explicit unblur timeout". `blurPreview` compares against it to pick the
     * two-argument `BlurStatusManager` call.
     */
    private static final long DEFAULT_UNBLUR_TIMEOUT = -1L;
    private static final int DELAY_BLUR_TIME_FOR_DISTRIBUTED = 200;
    private static final int DELAY_BLUR_TIME_FOR_RAW = 400;
    private static final int DELAY_TIME = 100;
    /**
     * Unblur timeout in milliseconds, 30 s, passed with the blur started for a distributed camera
     * switch.
     */
    private static final long DISTRIBUTE_SWITCH_BLUR_TIMEOUT = 30 * 1000;
    private static final float FULL_SCREEN_LIGHT_LEAK_MASK_ALPHA = 0.8f;
    /**
     * Both axes of the round switch blur image are scaled by this factor before the layout is
     * added to the full page area.
     */
    private static final float IMAGE_VIEW_SCALE = 3.0f;
    private static final float LIGHT_LEAK_MASK_ALPHA_DEFAULT_VALUE = 1.0f;
    private static final String NEED_REFRESH_STRING = " needRefresh:";
    /**
     * Blur reason for a remote camera switch; `startBlurPreviewTask` maps only this reason to the
     * 30 s unblur timeout.
     */
    private static final String ON_DISTRIBUTED_CAMERA_SWITCH_BEGIN = "onDistributedCameraSwitchBegin";
    private static final String PREVIEW_RATIO_CHANGED = "previewRatioChanged";
    /**
     * Blur reason used for raw and super-resolution toggles; it shortens the blur delay in
     * `startBlurPreviewTask` from 300 ms to 150 ms.
     */
    private static final String RAW_VALUE_CHANGED = "rawValueChanged";
    private static final int REMOVE_ROUND_VIDEO_MASK_DELAY_TIME = 250;
    /**
     * Extra drawable state merged by `onCreateDrawableState` while the anti-colour background is
     * needed, so state-list drawables on this view can react to it.
     */
    private static final int[] STATE_ANTI_COLOR_BACKGROUNDS = new int[]{R.attr.state_support_front_anti_color_background};
    static final String TAG = MainViewPage.class.getSimpleName();
    /**
     * Broadcast actions from the auto-popup camera. The receiver treats rise as "fill light
     * allowed" and any other action as "forbidden".
     */
    private static final String ACTION_CAMERA_DESCEND = "com.huawei.camera.action.CAMERA_DESCEND";
    private static final String ACTION_CAMERA_RISE = "com.huawei.camera.action.CAMERA_RISE";
    /**
     * Permission passed when registering `autoCameraReceiver`, so only broadcasters holding it
     * reach the receiver.
     */
    private static final String AUTO_CAMERA_STATUS_PERMISSION = "com.huawei.camera.permission.AUTO_CAMERA_STATUS";
    private View bottomPreviewMask;
    private CameraController cameraController;
    private String cameraMode;
    private MoveManagerInterface crossRegionMoveManager;
    private View fullBlackBackground;
    /**
     * Multi-window state captured in `onResume`. `updatePreviewSizeWhenExitSplitScreen` compares
     * it with the current state on restart.
     */
    private boolean inMultiWindow;
    private boolean isShowSkin;
    /**
     * Last ratio from `onPostChangeResolution`. It starts at 0, so the first parsed resolution
     * always counts as a change and triggers the size animation.
     */
    float lastPreviewRatio;
    private String lcdConfigValue;
    private View leftPreviewMask;
    private View lightLeakMask;
    private LottieShadowView lottieShadowView;
    /**
     * Updated to the target mode at switch begin and to the configuration name in
     * `onCurrentModeChanged`. It selects the round-mode mask handling, the photo-mode background
     * clearing and the distributed unblur delay.
     */
    String mCurrentModeName;
    private FlipTipViewControllerInterface mFlipTipViewController;
    private NotchTipArea notchArea;
    PlatformService platformService;
    private PluginManagerInterface pluginManager;
    PreviewArea previewArea;
    /**
     * Layout taken from the latest `PreviewLayoutSizeChanged` event and handed to
     * `updateZalnoRiaMaskParams`.
     */
    private RelativeLayout.LayoutParams previewLayout;
    private View rightPreviewMask;
    private View roundVideoMaskLayout;
    /**
     * When true, `onMeasure` swaps the parent's measured width and height and offsets the view; it
     * is set only through `reverseWidthHeight` on the main thread.
     */
    private boolean shouldReverseWidthHeight;
    private SlideGestureDetector slideGestureDetector;
    private StartPreviewInterface startPreviewInterface;
    private View switchRoundVideoBlurLayout;
    private View topPreviewMask;
    private UserActionService.ActionCallback userActionCallback;
    /**
     * Result of the last `updateAntiColorStatus`. It drives the extra drawable state, the preview
     * mask visibility, the white or black parent background and the `AntiColorBackgroundEvent`
     * values.
     */
    private boolean isAntiBackgroundNeed = false;
    /**
     * Comes from the sticky `CameraServiceAvailable` event. `applyPreviewLayout` and `onLayout` do
     * nothing with the preview until it is true.
     */
    private boolean isCameraServiceAvailable = false;
    /**
     * Consulted only when soft flash with LCD is not supported; in "auto" LCD mode it then blocks
     * the supplementary fill light.
     */
    private boolean isForbidFillLight = false;
    private boolean isNeedLcdCompensate = false;
    private boolean isPaused = false;
    /**
     * Starts true and is set again in `onStop`. On car products `isNormalResume` returns it, so
     * only a resume that follows a stop counts as a fresh camera start.
     */
    private boolean isStoped = true;
    private Bus bus;
    /**
     * Stays true until the first `onSwitchModeEnd` after a normal resume. While true,
     * `handleSwitchModeBegin` starts no blur, and the first switch end uses the platform
     * first-frame delay for its unblur.
     */
    private boolean isFirstStartCamera = true;
    /**
     * True between `onSwitchModeBegin` and `onSwitchModeEnd`.
     */
    boolean isModeSwitching = false;
    /**
     * Copy-on-write so a listener may add or remove listeners while `onTouchEvent` or the round
     * mask listener iterates them.
     */
    private List<View.OnTouchListener> mainPageTouchListeners = new CopyOnWriteArrayList<>();
    private boolean isFrontCamera = false;
    private int previewMaskTranslationY = 0;
    /**
     * Main-thread handler. Its only message removes the click-circle-view switch barrier that the
     * camera switch callback inserted.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == BARRIER_MSG) {
                platformService.getService(UserActionService.class).removeBarrier(barrierClickCircleViewSwitchCamera);
            }
        }
    };
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs `startBlurPreviewTask` and distributed switch completions in order on the
     * `HandlerThreadUtil` looper, off the main thread.
     */
    Handler blurHandler = new Handler(HandlerThreadUtil.getLooper());
    /**
     * Set from `ACTION_MORE_MENU_SHOW`. While true, back press switches to the more mode, the
     * portrait focus view and movie borders are hidden, and `showPreviewOverlay` is ignored.
     */
    private boolean isMoreMenuShown = false;
    private ModePluginWrap currentMode = null;
    /**
     * Reported by `isFullScreenPageShowing`; `initMainLayout` calls `hide` when it is false.
     */
    private boolean isPageShown = true;
    /**
     * Makes `preInitMainLayoutAsyncTask` run its body only once per page instance.
     */
    private boolean isPreInitMainlayout = false;
    /**
     * Must be set through `setUiService` before `init`, which reads the move manager from it;
     * several helpers return early while it is null.
     */
    private UiServiceImpl uiService = null;
    /**
     * Set at pause only when the gallery was entered, otherwise reset to 0. `registerReceiver`
     * treats 0 as "no recent pause", so the fill light stays forbidden.
     */
    private long pauseTime = 0L;
    /**
     * Set by `ACTION_ENTER_GALLERY`. It suppresses the front camera tip on the next mode switch
     * and is cleared after that decision and on pause.
     */
    private boolean isEnterGallery = false;
    private boolean isCameraSwitching = false;
    /**
     * Built only for auto-popup cameras, with the rise and descend actions; `registerReceiver`
     * uses it only in that case.
     */
    private IntentFilter mAutoCameraFilter = null;
    /**
     * Created open, so `onSwitchModeEnd` does not wait when no blur was requested.
     * `startBlurPreview` closes it, `startBlurPreviewTask` opens it after issuing the blur, and
     * `onSwitchModeEnd` waits at most 100 ms for that.
     */
    private ConditionVariable waitBlurPreviewDone = new ConditionVariable(true);
    private boolean isShowFlipTipOnResume = false;
    /**
     * Raw resolution string from the last resolution callback. `addActionCallback` compares it
     * with the service's current value to replay a change it missed.
     */
    String currentResolution = "";
    /**
     * True from `onBlurShown` until `onBlurShownCompleted`. `adjustPreview` skips applying layout
     * params during that window; the completion callback applies them.
     */
    private boolean isBlurShowing = false;
    /**
     * Armed by `startBlurTemporary` and consumed once by the first restarted preview frame, which
     * then schedules the unblur.
     */
    boolean isBlurHideAfterFirstFrame = false;
    /**
     * Set by `onInitialized`. It gates frame capture for blur, the `BAL_FOLD` plugin animation and
     * whether `refreshFillLight` sends its follow-up event delayed or at once.
     */
    private boolean isAllInitialized = false;
    /**
     * Keeps `initBlurLayout` from registering the blur callback and initialising the blur view
     * twice.
     */
    private boolean isBlurViewUtiInitialized = false;
    /**
     * Time `startBlurTemporary` began, used to keep the blur for at least `BLUR_TIME`.
     */
    long startBlurTime = 0L;
    /**
     * Tracks whether the round video mask is in the tip area, so a repeated switch into round
     * video mode removes it before adding it again.
     */
    private boolean isShowRoundVideoMask = false;

    private final BroadcastReceiver autoCameraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            String action = intent.getAction();
            // A rise action allows the fill light; descend, or any other action that reaches the
            // receiver, forbids it.
            MainViewPage.this.isForbidFillLight = !ACTION_CAMERA_RISE.equals(action);
            LogHelper.logDebugWithBuilder(new StringBuilder("onReceive needForbidFillLight: "),
                    MainViewPage.this.isForbidFillLight, TAG);
            MainViewPage.this.updateBackgroundForAutoPopup();
        }
    };
    /**
     * Attached only to the round video mask, which exists only in Bali display mode. In round
     * video mode it forwards each event to the main page listeners and the slide detector and
     * returns true, so the event goes no further. Otherwise it returns false.
     */
    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!ViewAnimUtil.isBaliDisplayMode()) {
                return false;
            }
            if ("com.huawei.camera2.mode.round.RoundVideoMode".equals(MainViewPage.this.mCurrentModeName)) {
                Iterator it = MainViewPage.this.mainPageTouchListeners.iterator();
                while (it.hasNext()) {
                    ((View.OnTouchListener) it.next()).onTouch(v, event);
                }
                // The detector is created on the first touch that needs it rather than in `init`.
                if (MainViewPage.this.slideGestureDetector == null) {
                    MainViewPage.this.slideGestureDetector = MainViewPage.this.getSlideGestureDetector();
                }
                if (MainViewPage.this.slideGestureDetector != null) {
                    MainViewPage.this.slideGestureDetector.onTouchEvent(event);
                }
                return true;
            }
            return false;
        }
    };
    /**
     * Sends the second `AntiColorBackgroundEvent`, with its extra flag true. `refreshFillLight`
     * posts it 500 ms after the first event once initialised, or runs it directly before that.
     */
    private Runnable pendingFillLightChangeEnd = new Runnable() {
        @Override
        public void run() {
            MainViewPage.this.bus.post(new GlobalChangeEvent.AntiColorBackgroundEvent(MainViewPage.this.isAntiBackgroundNeed, true));
        }
    };
    /**
     * Removes the round mask only while the current mode is round photo or round portrait; the
     * switch blur layout is removed in every case.
     */
    private Runnable removeMaskRunnable = new Runnable() {
        @Override
        public void run() {
            if ("com.huawei.camera2.mode.round.RoundPhotoMode".equals(MainViewPage.this.mCurrentModeName) || "com.huawei.camera2.mode.round.RoundPortraitMode".equals(MainViewPage.this.mCurrentModeName)) {
                MainViewPage.this.removeRoundVideoMask();
            }
            MainViewPage.this.removeSwitchRoundVideoBlur();
        }
    };
    Size mCurrentResolution = null;
    /**
     * Null until `initMainLayout` runs `initSizeChangeAnimManager`, so most callers check it
     * before use.
     */
    SizeChangeAnimManager sizeChangeAnimManager = null;
    private boolean isRawOpened = false;
    private boolean isSuperResolutionOpened = false;
    /**
     * Set to true by `onApplyWindowInsets` when the first cutout lies right of one third of the
     * main view width; it is passed to the notch area when that is created and when a tip is
     * shown.
     */
    private boolean frontLensOutSideNotchTopArea = false;
    /**
     * Tracks whether the current mode uses the wide full-size layout. Resolution and lens
     * callbacks query it to decide cropping and the size animation.
     */
    WideFullSizeLayoutUpdater wideFullSizeLayoutUpdater = new WideFullSizeLayoutUpdater();
    /**
     * Blocks every user action. It is inserted for temporary blurs and Bali round-mode switches,
     * and removed at switch end or when an unblur's barrier delay expires.
     */
    UserActionBarrier barrierAllUserAction = new UserActionBarrier(UserActionBarrier.Type.ALL);
    /**
     * Blocks only the click-circle-view camera switch. It is inserted per camera switch and
     * removed by `BARRIER_MSG` or by `removeBarriersOnUnBlur`.
     */
    private UserActionBarrier barrierClickCircleViewSwitchCamera = new UserActionBarrier(UserActionBarrier.Type.CLICK_CIRCLE_VIEW_SWITCH_CAMERA);
    /**
     * Bound as the `BlurStatusManager` service on resume and unbound on pause; all blur and unblur
     * calls go through it.
     */
    BlurStatusManager blurStatusManager = new BlurStatusManager();
    /**
     * Kept as fields so `postDelayed` and `removeCallbacks` in `updatePreviewMaskVisibility` refer
     * to the same `Runnable` instances.
     */
    private Runnable setLightLeakMaskTranslucent;
    private Runnable setLightLeakMaskInvisible;
    private CameraSwitchControllerInterface.OnCameraSwitchCallback mCameraSwitchCallback;
    private RawService.RawModeChangedCallback rawModeChangedCallback;

    private ColorEffectService.ColorEffectFadeOutCallback colorEffectFadeOutCallback;

    private UserActionService.ActionCallback onMoreMenuShownCallback;

    private UserActionService.ActionCallback onBeautyDialogDisappearCallBack;
    private ResolutionService.ResolutionCallback mOnResolutionChangedListener;
    private ModeSwitchService.ModeSwitchCallback mModeSwitchCallback;
    private MenuConfigurationService.MenuConfigurationListener mConfigurationListener;
    private UserActionService.ActionCallback modeSwitcherSwitchMode;
    /**
     * While true, `unBlurPreview` ignores requests, so the blur from a remote camera switch stays
     * up until the end callback clears the flag.
     */
    AtomicBoolean isRemoteSwitching;
    private DistributedUtil.RemoteCameraSwitchListener remoteCameraSwitchListener;
    private CameraSwitchService.CameraSwitchCallback cameraSwitchCallback;
    private UserActionService.ActionCallback mEnterGalleryListener;
    private Mode.CaptureFlow.PreviewStateCallback previewStateCallback;

    /**
     * Builds every callback this page later registers; none is attached to a service until `init`,
     * `preInitMainLayoutAsyncTask` or `onCurrentModeChanged`.
     */
    public MainViewPage(Context context) {
        super(context);
        setLightLeakMaskTranslucent = () -> translucentLightLeakMask();
        setLightLeakMaskInvisible = () -> hideLightLeakMask();
        mCameraSwitchCallback = new CameraSwitchControllerInterface.OnCameraSwitchCallback() {
            @Override
            public void onCameraSwitch() {
                insertBarrier();
                if (mFlipTipViewController != null) {
                    mFlipTipViewController.onCameraSwitch();
                }
            }

            @Override
            public void onBackSelfieSwitch() {
                insertBarrier();
                if (mFlipTipViewController != null) {
                    mFlipTipViewController.onBackSelfieSwitch();
                }
            }

            // Removing pending `BARRIER_MSG`s before queuing a new one means the barrier is lifted
            // 2 s after the last switch, not the first.
            private void insertBarrier() {
                platformService.getService(UserActionService.class).insertBarrier(barrierClickCircleViewSwitchCamera);
                handler.removeMessages(BARRIER_MSG);
                handler.sendMessageDelayed(handler.obtainMessage(BARRIER_MSG), BARRIER_DELAY_TIME);
            }
        };
        rawModeChangedCallback = new RawService.RawModeChangedCallback() {
            @Override
            public void onRawModeChanged(RawService.RawMode newRawMode) {
                // A null mode is logged and ignored, leaving `isRawOpened` unchanged.
                if (newRawMode == null) {
                    Log.error(TAG, "onRawModeChanged get null newRawMode");
                    return;
                }
                boolean isNewRawOpened = newRawMode.equals(RawService.RawMode.RAW_OPEN);
                // Only a real open/close transition blurs and re-lays out the preview, so repeated
                // reports of the same mode do nothing.
                if (isNewRawOpened != isRawOpened) {
                    isRawOpened = isNewRawOpened;
                    LogHelper.logDebugWithBuilder(new StringBuilder("onRawModeChanged isRawOpened = "), isRawOpened, TAG);
                    // The blur starts before the layout change so the resize happens behind it.
                    // The first restarted frame then ends it through `previewStateCallback`.
                    startBlurTemporary(RAW_VALUE_CHANGED);
                    setPreviewLayout();
                }
            }
        };
        colorEffectFadeOutCallback = () -> {
            Log.debug(MainViewPage.TAG, "onFadeOutAlphaAnimationBegin");
            MainViewPage.this.show();
        };
        onMoreMenuShownCallback = new UserActionService.ActionCallback() {
            @Override
            public void onAction(UserActionService.UserAction action, Object object) {
                // Only a Boolean payload is accepted; the flag then drives both the portrait focus
                // view and the movie borders.
                if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW && object instanceof Boolean) {
                    isMoreMenuShown = (Boolean) object;
                    onMoreMenuShown(isMoreMenuShown);
                }
            }
        };
        onBeautyDialogDisappearCallBack = new UserActionService.ActionCallback() {
            @Override
            public void onAction(UserActionService.UserAction action, Object object) {
                // Any action other than beauty dialog dismiss or confirm is ignored.
                if (action != UserActionService.UserAction.BEAUTY_DIALOG_DISMISS && action != UserActionService.UserAction.BEAUTY_DIALOG_CONFIRM) {
                    return;
                }
                // After the beauty dialog closes on out-fold products with a full display and the
                // front camera, the tip and ring are shown that `isNeedPlayAnimAndTip` had
                // withheld.
                if (ProductTypeUtil.isOutFoldWithFrontCamera() && ProductTypeUtil.isFoldProductWithFullDisp() && MainViewPage.this.isFrontCamera) {
                    showBubbleTip();
                    showFrontCameraAnim();
                }
            }
        };
        mOnResolutionChangedListener = new ResolutionService.ResolutionCallback() {
            @Override
            public void onPreChangeResolution(String size, boolean isPort) {
            }

            @Override
            public void onRestartFirstPreviewArrived(boolean isFirstPreviewArrived) {
            }

            // Takes the part of `size` before `ResDef.SEPARATOR` and splits it on "x"; "4000x3000"
            // gives width 4000 and height 3000. `currentResolution` is stored even when the split
            // does not yield exactly two parts, but then nothing else changes. Both parts must be
            // decimal integers for `parseInt`.
            @Override
            public void onPostChangeResolution(@NonNull String size, boolean isPort) {
                Log log = Log.begin(TAG, "onPostChangeResolution");
                currentResolution = size;
                String[] currentRes = currentResolution.split(ResDef.SEPARATOR)[0].split("x");
                if (currentRes.length != 2) {
                    log.end();
                    return;
                }
                int width = Integer.parseInt(currentRes[0]);
                int height = Integer.parseInt(currentRes[1]);
                mCurrentResolution = new Size(width, height);
                MainViewPage.this.writeResolutionForCollaborate(mCurrentResolution);
                float previewRatio;
                // Portrait divides height by width, landscape width by height. For 4000x3000 that
                // gives 0.75 in portrait and about 1.333 in landscape.
                if (isPort) {
                    previewRatio = (float) height / (float) width;
                } else {
                    previewRatio = (float) width / (float) height;
                }
                // Exact float comparison, so only a different ratio restarts the size animation;
                // the same ratio reported again is ignored.
                if (previewRatio != lastPreviewRatio) {
                    lastPreviewRatio = previewRatio;
                    if (sizeChangeAnimManager != null) {
                        sizeChangeAnimManager.onPreviewSizeChanged(previewRatio, wideFullSizeLayoutUpdater.isWideFullSize(),
                                BlurViewAnimUtil.PreviewChangeAction.RESOLUTION_UPDATE);
                    }
                }
                log.end();
            }
        };

        mModeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
            @Override
            public void onSwitchModeBegin(@NonNull String oldMode, @Nullable String oldGroup, @NonNull String targetMode, @Nullable String targetGroup) {
                isModeSwitching = true;
                playFrontCameraAnimAndTip(oldMode, targetMode);
                ModePluginWrap targetModePluginWrap = pluginManager.getExistModePlugin(targetMode);
                if (targetModePluginWrap != null && targetModePluginWrap.getModePlugin() != null) {
                    wideFullSizeLayoutUpdater.setMode(targetModePluginWrap.getModePlugin().getMode());
                }
                handleSwitchModeBegin(oldMode, targetMode);
                handleRoundMaskForBalIfNeed(oldMode, oldGroup, targetMode);
            }

            @Override
            public void onSwitchModeEnd() {
                isModeSwitching = false;
                Log log = Log.begin(TAG, "waitBlurPreviewDone.block");
                // Waits up to 100 ms for the blur task posted at switch begin to issue its blur,
                // so the unblur below cannot overtake it.
                waitBlurPreviewDone.block(100L);
                log.end();
                if (AppUtil.getApplicationContext() instanceof CameraApplication) {
                    ((CameraApplication) AppUtil.getApplicationContext()).notifySwitchModeEnd();
                }
                LogHelper.logDebugWithBuilder(new StringBuilder("isFirstStartCamera "), isFirstStartCamera, TAG);
                // Distributed modes start from a 150 ms unblur delay, other modes from 0. On the
                // first start after resume the platform first-frame delay replaces it.
                int unBlurDelay = initSwitchModeUnBlurDelay();
                if (isFirstStartCamera) {
                    if (isAllInitialized) {
                        // A frame is captured for later blurs only once `onInitialized` has run.
                        CapturePreviewUtil.obtainCurrentFrameForBlur(getContext());
                    }
                    unBlurDelay = CameraQcomUtil.getFirstFrameDelay();
                    isFirstStartCamera = false;
                }
                // When the indicator bar still has a queued mode switch, the blur is kept so it
                // carries into that next switch.
                if (hasModeSwitchTaskWaiting()) {
                    Log.debug(TAG, "onSwitchModeEnd, do not do unBlur");
                } else {
                    Log.debug(TAG, "onSwitchModeEnd, do unBlur");
                    Log unBlurLog = Log.begin(TAG, "UnBlurPreviewOnSwitchModeEnd");
                    ActivityUtil.setAppLayer(getContext());
                    unBlurPreview(unBlurDelay, 150);
                    if (blurStatusManager != null) {
                        blurStatusManager.presetSwitchCameraBitmap(false);
                    }
                    unBlurLog.end();
                    // On out-fold products with a front camera, the flip tip, the Bali
                    // second-display cleanup and the folded preview refresh are all skipped after
                    // the unblur.
                    if (!ProductTypeUtil.isOutFoldWithFrontCamera()) {
                        if (ProductTypeUtil.isFoldDispProduct() && isShowFlipTipOnResume && mFlipTipViewController != null) {
                            mFlipTipViewController.showFlipTipOnResume();
                            Log.debug(TAG, "refresh flip tip, need show true");
                            isShowFlipTipOnResume = false;
                        }
                        balSecondDisplayOnSwitchModeEnd();
                        Context mContext = getContext();
                        // When Bali is folded, the preview area container is looked up through the
                        // UI service and its preview size is refreshed.
                        if (ViewAnimUtil.isBaliFolded()) {
                            Container previewContainer = null;
                            UiServiceInterface uiservice = ActivityUtil.getUiService(mContext);
                            if (uiservice instanceof UiServiceImpl) {
                                previewContainer = ((UiServiceImpl) uiservice).getUiLayoutManager().getContainer(Location.PREVIEW_AREA);
                            }
                            Log.debug("g", "setCurrentPreviewSizeForFold");
                            if (previewContainer instanceof PreviewArea) {
                                ((PreviewArea) previewContainer).refreshPreviewSize();
                            }
                        }
                        return;
                    }
                    Log.debug(TAG, "do not need to cut the lens repeatedly,e.g. palau");
                }
            }

            // Removes the all-actions barrier inserted by `handleRoundMaskForBalIfNeed`. For round
            // photo or portrait modes it removes the mask at once, or after 250 ms when
            // `needDelayRemoveMask` is set.
            private void balSecondDisplayOnSwitchModeEnd() {
                if (!ViewAnimUtil.isBaliDisplayMode()) {
                    return;
                }
                platformService.getService(UserActionService.class).removeBarrier(barrierAllUserAction);
                if ("com.huawei.camera2.mode.round.RoundPhotoMode".equals(mCurrentModeName) || "com.huawei.camera2.mode.round.RoundPortraitMode".equals(mCurrentModeName)) {
                    if (!FeatureSupport.needDelayRemoveMask()) {
                        mainHandler.post(removeMaskRunnable);
                    } else {
                        mainHandler.postDelayed(removeMaskRunnable, 250);
                    }
                }
            }
        };
        mConfigurationListener = new MenuConfigurationService.MenuConfigurationListener() {
            @Override
            public void onConfigurationChanged(int menuCategory, @NonNull String menuKey, @NonNull String newSelectedMenuId) {
                // Each LCD extension change stores the new value and refreshes the fill light only
                // if `updateAntiColorStatus` reports a change.
                if ("circle_lcd_extension".equals(menuKey)) {
                    lcdConfigValue = newSelectedMenuId;
                    if (updateAntiColorStatus()) {
                        refreshFillLight();
                    }
                } else if ("ultra_photo_extension".equals(menuKey)) {
                    // Only the value "on" counts as open, and only a change of state is acted on.
                    // The blur and re-layout happen only when `menuCategory` is 1.
                    boolean isOpen = "on".equals(newSelectedMenuId);
                    if (isOpen != isSuperResolutionOpened) {
                        isSuperResolutionOpened = isOpen;
                        if (menuCategory == 1) {
                            Log.debug(TAG, "start blur animation temporary for super resolution is changed by user.");
                            startBlurTemporary(RAW_VALUE_CHANGED);
                            setPreviewLayout();
                        }
                    }
                } else {
                    Log.pass();
                }
            }

            @Override
            public void onStoredConfigurationChanged(int menuCategory, @NonNull String menuKey, @NonNull String newSelectedMenuId) {
            }
        };
        modeSwitcherSwitchMode = new UserActionService.ActionCallback() {
            @Override
            public void onAction(UserActionService.UserAction action, Object object) {
                // Actions without a payload are ignored, since every branch below needs one.
                if (action == null || object == null) {
                    return;
                }
                if (action == UserActionService.UserAction.ACTION_MODE_SWITCHER_SWITCH_MODE && object instanceof UserActionService.ModeSwitchParams) {
                    // A switcher action that does not change the mode is unblurred here (120 ms
                    // delay, 150 ms total), unless another switch is queued.
                    if (!((UserActionService.ModeSwitchParams) object).isNeedChangeMode() && !hasModeSwitchTaskWaiting()) {
                        Log.debug(TAG, "onAction, do not do unBlur");
                        unBlurPreview(120, 150);
                    }
                } else if (action == UserActionService.UserAction.ACTION_SET_NOTCH_TIP && object instanceof Integer) {
                    if (notchArea != null) {
                        int tipState = (int) object;
                        notchArea.setTip(tipState);
                    }
                } else if (action == UserActionService.UserAction.ACTION_UNSET_NOTCH_TIP && object instanceof Integer) {
                    if (notchArea != null) {
                        int tipState = (int) object;
                        notchArea.unSetTip(tipState);
                    }
                } else if (action == UserActionService.UserAction.ACTION_SHOW_NOTCH_TIP && object instanceof String) {
                    String tipAction = (String) object;
                    // Only the literal "show" payload displays the tip, after refreshing the
                    // lens-outside flag.
                    if (notchArea != null && "show".equals(tipAction)) {
                        notchArea.setLensOutSide(frontLensOutSideNotchTopArea);
                        notchArea.showTip();
                    }
                } else {
                    Log.pass();
                }
            }
        };
        isRemoteSwitching = new AtomicBoolean(false);

        remoteCameraSwitchListener = new DistributedUtil.RemoteCameraSwitchListener() {
            @Override
            public void onRemoteCameraSwitchBegin(boolean isFront, Runnable completeCallback) {
                // The flag is set before the blur so any unblur issued meanwhile is dropped. If
                // `previewArea` is null no blur task is posted, but the completion callback still
                // runs on the blur thread.
                isRemoteSwitching.set(true);
                startBlurPreview(ON_DISTRIBUTED_CAMERA_SWITCH_BEGIN);
                // The switch itself runs once the blur has been requested on the blur thread.
                if (completeCallback != null) {
                    blurHandler.post(completeCallback);
                }
            }

            public void onRemoteCameraSwitchEnd() {
                // Clearing the flag lets later `unBlurPreview` calls through again; it does not
                // unblur by itself.
                isRemoteSwitching.set(false);
            }
        };
        cameraSwitchCallback = new CameraSwitchService.CameraSwitchCallback() {
            @Override
            public void onCameraSwitchBegin(String targetCameraName) {
                isCameraSwitching = true;
                if (AppUtil.isAutoPopupCamera()) {
                    startBlurPreview("onCameraSwitchBegin");
                }
                Log.debug(TAG, "onCameraSwitchBegin");
                if (pluginManager.getNeedShowFlipAnim()) {
                    blurStatusManager.presetSwitchCameraBitmap(true);
                    blurStatusManager.presetFlipDirection(pluginManager.getFlipAnimDirection());
                }
                blurPreview(null, 300);
            }

            @Override
            public void onCameraSwitchEnd(String targetCameraName) {
                Log.debug(TAG, "onCameraSwitchEnd");
                // Cleared here and also on pause, so a switch interrupted by a pause does not keep
                // suppressing mode-switch blurs.
                isCameraSwitching = false;
            }
        };
        mEnterGalleryListener = new UserActionService.ActionCallback() {
            @Override
            public void onAction(UserActionService.UserAction action, Object object) {
                if (action == UserActionService.UserAction.ACTION_ENTER_GALLERY) {
                    isEnterGallery = true;
                }
            }
        };
        previewStateCallback = new Mode.CaptureFlow.PreviewStateCallback() {
            @Override
            public void onRestartFirstPreviewArrived() {
                // Acts only after `startBlurTemporary`, and only once per temporary blur, because
                // the flag is cleared here.
                if (!isBlurHideAfterFirstFrame) {
                    return;
                }
                isBlurHideAfterFirstFrame = false;
                long blurDuration = System.currentTimeMillis() - startBlurTime;
                // If the blur has already lasted longer than `BLUR_TIME`, the barrier delay clamps
                // to 0.
                unBlur(Math.max(0L, BLUR_TIME - blurDuration));
            }
        };
    }

    /**
     * Builds the same callbacks as the one-argument constructor, so a change to one constructor's
     * callbacks must be made in both.
     */
    public MainViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLightLeakMaskTranslucent = () -> translucentLightLeakMask();
        setLightLeakMaskInvisible = () -> hideLightLeakMask();
        mCameraSwitchCallback = new CameraSwitchControllerInterface.OnCameraSwitchCallback() {
            @Override
            public void onCameraSwitch() {
                insertBarrier();
                if (mFlipTipViewController != null) {
                    mFlipTipViewController.onCameraSwitch();
                }
            }

            @Override
            public void onBackSelfieSwitch() {
                insertBarrier();
                if (mFlipTipViewController != null) {
                    mFlipTipViewController.onBackSelfieSwitch();
                }
            }

            // Each camera switch queues a fresh `BARRIER_MSG` on the main handler; only the last
            // one within 2 s ends up removing the barrier.
            private void insertBarrier() {
                platformService.getService(UserActionService.class).insertBarrier(barrierClickCircleViewSwitchCamera);
                handler.removeMessages(BARRIER_MSG);
                handler.sendMessageDelayed(handler.obtainMessage(BARRIER_MSG), BARRIER_DELAY_TIME);
            }
        };
        rawModeChangedCallback = new RawService.RawModeChangedCallback() {
            @Override
            public void onRawModeChanged(RawService.RawMode newRawMode) {
                if (newRawMode == null) {
                    Log.error(TAG, "onRawModeChanged get null newRawMode");
                    return;
                }
                boolean isNewRawOpened = newRawMode.equals(RawService.RawMode.RAW_OPEN);
                // Comparing with `isRawOpened` keeps a repeated raw state from blurring the
                // preview again.
                if (isNewRawOpened != isRawOpened) {
                    isRawOpened = isNewRawOpened;
                    LogHelper.logDebugWithBuilder(new StringBuilder("onRawModeChanged isRawOpened = "), isRawOpened, TAG);
                    startBlurTemporary(RAW_VALUE_CHANGED);
                    setPreviewLayout();
                }
            }
        };
        colorEffectFadeOutCallback = () -> {
            Log.debug(MainViewPage.TAG, "onFadeOutAlphaAnimationBegin");
            MainViewPage.this.show();
        };
        onMoreMenuShownCallback = new UserActionService.ActionCallback() {
            @Override
            public void onAction(UserActionService.UserAction action, Object object) {
                if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW && object instanceof Boolean) {
                    isMoreMenuShown = (Boolean) object;
                    onMoreMenuShown(isMoreMenuShown);
                }
            }
        };
        onBeautyDialogDisappearCallBack = new UserActionService.ActionCallback() {
            @Override
            public void onAction(UserActionService.UserAction action, Object object) {
                if (action != UserActionService.UserAction.BEAUTY_DIALOG_DISMISS && action != UserActionService.UserAction.BEAUTY_DIALOG_CONFIRM) {
                    return;
                }
                if (ProductTypeUtil.isOutFoldWithFrontCamera() && ProductTypeUtil.isFoldProductWithFullDisp() && MainViewPage.this.isFrontCamera) {
                    showBubbleTip();
                    showFrontCameraAnim();
                }
            }
        };
        mOnResolutionChangedListener = new ResolutionService.ResolutionCallback() {
            @Override
            public void onPreChangeResolution(String size, boolean isPort) {
            }

            @Override
            public void onRestartFirstPreviewArrived(boolean isFirstPreviewArrived) {
            }

            @Override
            public void onPostChangeResolution(@NonNull String size, boolean isPort) {
                Log log = Log.begin(TAG, "onPostChangeResolution");
                currentResolution = size;
                // A string without "x" yields one part and returns early; three parts also return,
                // leaving `mCurrentResolution` unchanged.
                String[] currentRes = currentResolution.split(ResDef.SEPARATOR)[0].split("x");
                if (currentRes.length != 2) {
                    log.end();
                    return;
                }
                int width = Integer.parseInt(currentRes[0]);
                int height = Integer.parseInt(currentRes[1]);
                mCurrentResolution = new Size(width, height);
                MainViewPage.this.writeResolutionForCollaborate(mCurrentResolution);
                float previewRatio;
                if (isPort) {
                    previewRatio = (float) height / (float) width;
                } else {
                    previewRatio = (float) width / (float) height;
                }
                if (previewRatio != lastPreviewRatio) {
                    lastPreviewRatio = previewRatio;
                    if (sizeChangeAnimManager != null) {
                        sizeChangeAnimManager.onPreviewSizeChanged(previewRatio, wideFullSizeLayoutUpdater.isWideFullSize(),
                                BlurViewAnimUtil.PreviewChangeAction.RESOLUTION_UPDATE);
                    }
                }
                log.end();
            }
        };

        mModeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
            @Override
            public void onSwitchModeBegin(@NonNull String oldMode, @Nullable String oldGroup, @NonNull String targetMode, @Nullable String targetGroup) {
                isModeSwitching = true;
                playFrontCameraAnimAndTip(oldMode, targetMode);
                ModePluginWrap targetModePluginWrap = pluginManager.getExistModePlugin(targetMode);
                if (targetModePluginWrap != null && targetModePluginWrap.getModePlugin() != null) {
                    wideFullSizeLayoutUpdater.setMode(targetModePluginWrap.getModePlugin().getMode());
                }
                handleSwitchModeBegin(oldMode, targetMode);
                handleRoundMaskForBalIfNeed(oldMode, oldGroup, targetMode);
            }

            @Override
            public void onSwitchModeEnd() {
                isModeSwitching = false;
                Log log = Log.begin(TAG, "waitBlurPreviewDone.block");
                // The 100 ms bound keeps a blur request that never opens the condition from
                // stalling the switch end longer than that.
                waitBlurPreviewDone.block(100L);
                log.end();
                if (AppUtil.getApplicationContext() instanceof CameraApplication) {
                    ((CameraApplication) AppUtil.getApplicationContext()).notifySwitchModeEnd();
                }
                LogHelper.logDebugWithBuilder(new StringBuilder("isFirstStartCamera "), isFirstStartCamera, TAG);
                int unBlurDelay = initSwitchModeUnBlurDelay();
                if (isFirstStartCamera) {
                    if (isAllInitialized) {
                        CapturePreviewUtil.obtainCurrentFrameForBlur(getContext());
                    }
                    unBlurDelay = CameraQcomUtil.getFirstFrameDelay();
                    isFirstStartCamera = false;
                }
                // `hasModeSwitchTaskWaiting` reads the indicator bar container, which needs
                // `uiService` to be set.
                if (hasModeSwitchTaskWaiting()) {
                    Log.debug(TAG, "onSwitchModeEnd, do not do unBlur");
                } else {
                    Log.debug(TAG, "onSwitchModeEnd, do unBlur");
                    Log unBlurLog = Log.begin(TAG, "UnBlurPreviewOnSwitchModeEnd");
                    ActivityUtil.setAppLayer(getContext());
                    unBlurPreview(unBlurDelay, 150);
                    if (blurStatusManager != null) {
                        blurStatusManager.presetSwitchCameraBitmap(false);
                    }
                    unBlurLog.end();
                    if (!ProductTypeUtil.isOutFoldWithFrontCamera()) {
                        if (ProductTypeUtil.isFoldDispProduct() && isShowFlipTipOnResume && mFlipTipViewController != null) {
                            mFlipTipViewController.showFlipTipOnResume();
                            Log.debug(TAG, "refresh flip tip, need show true");
                            isShowFlipTipOnResume = false;
                        }
                        balSecondDisplayOnSwitchModeEnd();
                        Context mContext = getContext();
                        if (ViewAnimUtil.isBaliFolded()) {
                            Container previewContainer = null;
                            UiServiceInterface uiservice = ActivityUtil.getUiService(mContext);
                            if (uiservice instanceof UiServiceImpl) {
                                previewContainer = ((UiServiceImpl) uiservice).getUiLayoutManager().getContainer(Location.PREVIEW_AREA);
                            }
                            Log.debug("g", "setCurrentPreviewSizeForFold");
                            if (previewContainer instanceof PreviewArea) {
                                ((PreviewArea) previewContainer).refreshPreviewSize();
                            }
                        }
                        return;
                    }
                    Log.debug(TAG, "do not need to cut the lens repeatedly,e.g. palau");
                }
            }

            private void balSecondDisplayOnSwitchModeEnd() {
                if (!ViewAnimUtil.isBaliDisplayMode()) {
                    return;
                }
                platformService.getService(UserActionService.class).removeBarrier(barrierAllUserAction);
                if ("com.huawei.camera2.mode.round.RoundPhotoMode".equals(mCurrentModeName) || "com.huawei.camera2.mode.round.RoundPortraitMode".equals(mCurrentModeName)) {
                    if (!FeatureSupport.needDelayRemoveMask()) {
                        mainHandler.post(removeMaskRunnable);
                    } else {
                        mainHandler.postDelayed(removeMaskRunnable, 250);
                    }
                }
            }
        };
        mConfigurationListener = new MenuConfigurationService.MenuConfigurationListener() {
            @Override
            public void onConfigurationChanged(int menuCategory, @NonNull String menuKey, @NonNull String newSelectedMenuId) {
                if ("circle_lcd_extension".equals(menuKey)) {
                    lcdConfigValue = newSelectedMenuId;
                    if (updateAntiColorStatus()) {
                        refreshFillLight();
                    }
                } else if ("ultra_photo_extension".equals(menuKey)) {
                    // Any value other than "on", including "off", is treated as closed.
                    boolean isOpen = "on".equals(newSelectedMenuId);
                    if (isOpen != isSuperResolutionOpened) {
                        isSuperResolutionOpened = isOpen;
                        if (menuCategory == 1) {
                            Log.debug(TAG, "start blur animation temporary for super resolution is changed by user.");
                            startBlurTemporary(RAW_VALUE_CHANGED);
                            setPreviewLayout();
                        }
                    }
                } else {
                    Log.pass();
                }
            }

            @Override
            public void onStoredConfigurationChanged(int menuCategory, @NonNull String menuKey, @NonNull String newSelectedMenuId) {
            }
        };
        modeSwitcherSwitchMode = new UserActionService.ActionCallback() {
            @Override
            public void onAction(UserActionService.UserAction action, Object object) {
                if (action == null || object == null) {
                    return;
                }
                if (action == UserActionService.UserAction.ACTION_MODE_SWITCHER_SWITCH_MODE && object instanceof UserActionService.ModeSwitchParams) {
                    if (!((UserActionService.ModeSwitchParams) object).isNeedChangeMode() && !hasModeSwitchTaskWaiting()) {
                        Log.debug(TAG, "onAction, do not do unBlur");
                        unBlurPreview(120, 150);
                    }
                } else if (action == UserActionService.UserAction.ACTION_SET_NOTCH_TIP && object instanceof Integer) {
                    if (notchArea != null) {
                        int tipState = (int) object;
                        notchArea.setTip(tipState);
                    }
                } else if (action == UserActionService.UserAction.ACTION_UNSET_NOTCH_TIP && object instanceof Integer) {
                    if (notchArea != null) {
                        int tipState = (int) object;
                        notchArea.unSetTip(tipState);
                    }
                } else if (action == UserActionService.UserAction.ACTION_SHOW_NOTCH_TIP && object instanceof String) {
                    String tipAction = (String) object;
                    if (notchArea != null && "show".equals(tipAction)) {
                        notchArea.setLensOutSide(frontLensOutSideNotchTopArea);
                        notchArea.showTip();
                    }
                } else {
                    Log.pass();
                }
            }
        };
        isRemoteSwitching = new AtomicBoolean(false);
        remoteCameraSwitchListener = new DistributedUtil.RemoteCameraSwitchListener() {
            @Override
            public void onRemoteCameraSwitchBegin(boolean isFront, Runnable completeCallback) {
                // Set before the blur request so an unblur from a concurrent switch end cannot
                // remove the remote blur.
                isRemoteSwitching.set(true);
                startBlurPreview(ON_DISTRIBUTED_CAMERA_SWITCH_BEGIN);
                // The switch itself runs once the blur has been requested on the blur thread.
                if (completeCallback != null) {
                    blurHandler.post(completeCallback);
                }
            }

            public void onRemoteCameraSwitchEnd() {
                isRemoteSwitching.set(false);
            }
        };
        cameraSwitchCallback = new CameraSwitchService.CameraSwitchCallback() {
            @Override
            public void onCameraSwitchBegin(String targetCameraName) {
                isCameraSwitching = true;
                if (AppUtil.isAutoPopupCamera()) {
                    startBlurPreview("onCameraSwitchBegin");
                }
                Log.debug(TAG, "onCameraSwitchBegin");
                // The flip bitmap and direction are preset only when the plugin manager asks for
                // the flip animation.
                if (pluginManager.getNeedShowFlipAnim()) {
                    blurStatusManager.presetSwitchCameraBitmap(true);
                    blurStatusManager.presetFlipDirection(pluginManager.getFlipAnimDirection());
                }
                blurPreview(null, 300);
            }

            @Override
            public void onCameraSwitchEnd(String targetCameraName) {
                Log.debug(TAG, "onCameraSwitchEnd");
                isCameraSwitching = false;
            }
        };
        mEnterGalleryListener = new UserActionService.ActionCallback() {
            @Override
            public void onAction(UserActionService.UserAction action, Object object) {
                if (action == UserActionService.UserAction.ACTION_ENTER_GALLERY) {
                    isEnterGallery = true;
                }
            }
        };
        previewStateCallback = new Mode.CaptureFlow.PreviewStateCallback() {
            @Override
            public void onRestartFirstPreviewArrived() {
                if (!isBlurHideAfterFirstFrame) {
                    return;
                }
                isBlurHideAfterFirstFrame = false;
                // Elapsed time is measured from `startBlurTemporary`; a negative remainder is
                // clamped to 0.
                long blurDuration = System.currentTimeMillis() - startBlurTime;
                unBlur(Math.max(0L, BLUR_TIME - blurDuration));
            }
        };
    }

    /**
     * The fold-display flag is ignored; the half-fold layout is rebuilt for the new UI type on the
     * main thread.
     */
    public void refreshUiHalfFoldOnTypeChange(UiType nowUiType, boolean isFoldProductDisplayed) {
        refreshUiHalfFold(nowUiType);
    }

    /**
     * Runs on the main thread when switching into a round photo or portrait mode in Bali display
     * mode.
     */
    private void handleRoundMaskForBalIfNeedTask() {
        showSwitchRoundVideoBlur();
    }

    private void hideIfNotPageShown() {
        if (!isPageShown) {
            hide();
        }
    }

    private void hideLightLeakMask() {
        if (lightLeakMask != null) {
            lightLeakMask.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posted 250 ms after a full-screen preview layout, so the light leak mask fades to 0.8 alpha
     * once the layout settles.
     */
    private void translucentLightLeakMask() {
        if (lightLeakMask != null) {
            lightLeakMask.setAlpha(0.8f);
        }
    }

    /**
     * Runs on the main thread after `onCurrentModeChanged`. It tells the notch area about the mode
     * and then recomputes the anti-colour background for it.
     */
    void updateModeChangedUi() {
        Log log = Log.begin(TAG, "MainViewPage onCurrentModeChanged");
        if (notchArea != null) {
            notchArea.onCurrentModeChanged(currentMode);
        }
        updateBackgroundForMode(currentMode);
        log.end();
    }

    /**
     * Stores the new layout, updates mask visibility, then marks the preview layout pending and
     * applies it unless a blur is showing.
     */
    private void applyPreviewLayoutSize(GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSizeChanged) {
        previewLayout = previewLayoutSizeChanged.getPreviewLayout();
        updatePreviewMaskVisibility();
        setLayoutFlag();
    }

    /**
     * Registers the receiver and resets the collaborate status of the given page; the entry of
     * PageAltDispatchRunnable.
     *
     * @param page the page to act on
     */
    static void registerReceiverAndReset(MainViewPage page) {
        page.registerReceiverAndReset();
    }

    /**
     * Plays the front camera ring of the given page; the entry of PageSwitchRunnable.
     *
     * @param page the page to act on
     */
    static void playFrontCameraRing(MainViewPage page) {
        page.playFrontCameraRing();
    }

    /**
     * Registers the auto-popup receiver and writes the collaborate status back to "off".
     */
    private void registerReceiverAndReset() {
        registerReceiver();
        resetCollaborateStatus();
    }

    /**
     * Static form of {@link #applyUiHalfFoldParams(UiType)} for the outlined callbacks.
     */
    public static void applyUiHalfFoldParams(MainViewPage page, UiType nowUiType) {
        page.applyUiHalfFoldParams(nowUiType);
    }

    /**
     * Works only when both the blur frame and the full-screen plugin layout have `RelativeLayout`
     * params; otherwise nothing changes. After setting both params it paints the blur frame and
     * starts the fold animation.
     */
    private void applyUiHalfFoldParams(UiType nowUiType) {
        View blurFrame = MainViewPage.this.findViewById(R.id.blur_frame);
        RelativeLayout fullScreenPlugin = MainViewPage.this.findViewById(R.id.full_screen_plugin_layout);
        if (blurFrame == null || fullScreenPlugin == null) {
            return;
        }
        ViewGroup.LayoutParams fullScreenPluginLayoutParams = fullScreenPlugin.getLayoutParams();
        RelativeLayout.LayoutParams fullScreenPluginRelativeLayoutParams = (fullScreenPluginLayoutParams instanceof RelativeLayout.LayoutParams) ? (RelativeLayout.LayoutParams) fullScreenPluginLayoutParams : null;
        if (fullScreenPluginRelativeLayoutParams == null) {
            return;
        }
        ViewGroup.LayoutParams blurFrameLayoutParams = blurFrame.getLayoutParams();
        RelativeLayout.LayoutParams blurFrameRelativeLayoutParams = (blurFrameLayoutParams instanceof RelativeLayout.LayoutParams) ? (RelativeLayout.LayoutParams) blurFrameLayoutParams : null;
        if (blurFrameRelativeLayoutParams == null) {
            return;
        }
        setUiTypeParams(nowUiType, blurFrameRelativeLayoutParams, fullScreenPlugin, fullScreenPluginRelativeLayoutParams);
        blurFrame.setLayoutParams(blurFrameRelativeLayoutParams);
        fullScreenPlugin.setLayoutParams(fullScreenPluginRelativeLayoutParams);
        blurFrame.setBackgroundColor(getResources().getColor(R.color.bal_fold_background_color));
        MainViewPage.this.addAnimationForBalFold(nowUiType, fullScreenPlugin);
    }

    /**
     * Clears the activity's main layout background; a context that is not an Activity is left
     * alone.
     */
    private void clearPreviewBackground() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.findViewById(R.id.main_layout).setBackground(null);
        }
    }

    /**
     * Needs an available camera service. The preview area is created lazily from the layout
     * manager on first use, and nothing happens until it has a preview size.
     */
    private void applyPreviewLayout() {
        if (!isCameraServiceAvailable) {
            return;
        }
        if (previewArea == null) {
            uiService.getUiLayoutManager().initPreviewLayout();
            Container previewContainer = uiService.getUiLayoutManager().getContainer(Location.PREVIEW_AREA);
            if (previewContainer instanceof PreviewArea) {
                previewArea = (PreviewArea) previewContainer;
                previewArea.setUiService(uiService);
            }
        }

        if (previewArea == null || previewArea.getPreviewSize() == null) {
            return;
        }
        // The ratio decides, through the wide full-size updater, whether the preview is cropped.
        float previewRatio = LandscapeUtil.getPreviewLayoutRatio(previewArea.getPreviewSize());

        // On 3:2-wide devices, whether the current mode supports wide full size is re-evaluated
        // before the crop decision.
        if (CameraUtil.isWide3to2Supported()) {
            wideFullSizeLayoutUpdater.updateIsWideFullSizeSupportedInMode();
        }
        // In split screen the main view size from the UI model is used instead of this view's own
        // measured size.
        if (AltProductUtil.isSplitScreenFlag()) {
            UiInfo uiInfo = BaseUiModel.from(getContext()).getUiInfo().get();
            previewArea.setPreviewArea(uiInfo.mainViewWidth, uiInfo.mainViewHeight, getTop(), wideFullSizeLayoutUpdater.isPreviewCropped(previewRatio));
        } else {
            previewArea.setPreviewArea(getWidth(), getHeight(), getTop(), wideFullSizeLayoutUpdater.isPreviewCropped(previewRatio));
        }
    }

    /**
     * Writes "off" under the tip key. `showBubbleTip` shows the bubble only while that key reads
     * null, so once dismissed it never returns.
     */
    public static void disableFrontCameraTip() {
        PreferencesUtil.writeString("persist_never_restore", "front_camera_tip_key", "off");
    }

    /**
     * The bubble's dismiss callback calls `disableFrontCameraTip`, which turns the tip off
     * permanently.
     */
    private void showFrontCameraBubble() {
        uiService.showBubbleText("anchor_front_camera_tip", getContext().getString(R.string.front_bubble_tip_novice_mode),
                () -> disableFrontCameraTip(), null);
    }

    /**
     * Acts only on out-fold products with a full display. The persisted camera id is read only
     * when the context is an Activity, and stays null otherwise.
     */
    private void playFrontCameraAnimAndTip(String oldMode, String targetMode) {
        if (!ProductTypeUtil.isOutFoldWithFrontCamera() || !ProductTypeUtil.isFoldProductWithFullDisp() || targetMode == null) {
            return;
        }
        Context context = getContext();
        String persistedCameraId = null;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            persistedCameraId = PreferencesUtil.readPersistCameraId(ActivityUtil.getCameraEntryType(activity), null);
        }
        if (isNeedPlayAnimAndTip(targetMode, oldMode, persistedCameraId)) {
            showFrontCameraAnim();
            showBubbleTip();
        } else {
            // When no tip is due, any bubble still on screen is hidden.
            uiService.hideBubbleText();
        }
        // The gallery flag affects only the first mode switch after it was set.
        isEnterGallery = false;
    }

    private void playFrontCameraRing() {
        if (lottieShadowView == null) {
            return;
        }
        lottieShadowView.setAndPlayAnimation("front_camera_ring.json", false);
    }

    /**
     * Runs on the blur thread. Blur delay is 300 ms, or 150 ms for raw and super-resolution
     * changes. Only the distributed switch reason carries the 30 s timeout. The condition is
     * opened after the blur is issued so `onSwitchModeEnd` can proceed.
     */
    private void startBlurPreviewTask(String reason) {
        Log log = PathJoiner.beginLog("BlurPreview ", reason, TAG);
        long blurDelay = 300;
        if (RAW_VALUE_CHANGED.equals(reason)) {
            blurDelay = 150;
        }
        if (CURRENT_MODE_CHANGED.equals(reason)) {
            blurStatusManager.startBlurPreviewWhenModeSwitch();
        }
        blurPreview(null, blurDelay, ON_DISTRIBUTED_CAMERA_SWITCH_BEGIN.equals(reason) ?
                DISTRIBUTE_SWITCH_BLUR_TIMEOUT : DEFAULT_UNBLUR_TIMEOUT);
        log.end();
        waitBlurPreviewDone.open();
    }

    /**
     * Lifts both barriers; `unBlur` calls this once its delay has passed.
     */
    private void removeBarriersOnUnBlur() {
        platformService.getService(UserActionService.class).removeBarrier(barrierAllUserAction);
        platformService.getService(UserActionService.class).removeBarrier(barrierClickCircleViewSwitchCamera);
    }

    /**
     * Needs a parsed resolution, the size animation manager and an Activity context. When the
     * full-size preference reads "true" and the device is not an in-fold with a landscape front
     * camera, the full-screen ratio is used. Otherwise width over height is used, e.g. 4000x3000
     * gives about 1.333.
     */
    private void updatePreviewSizeAnim() {
        float previewRatio;
        if (mCurrentResolution == null || sizeChangeAnimManager == null || !(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        // The entry type picks the preference argument, 48 for the main entry and 7 otherwise; the
        // default is "false".
        String isFullSize = PreferencesUtil.readString("persist_forever", "capture_size_full", 3,
                ActivityUtil.isEntryMain(activity) ? 48 : 7, "false");
        float currentRatio = (float) mCurrentResolution.getWidth() / mCurrentResolution.getHeight();
        if ("true".equals(isFullSize)
                && !ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            previewRatio = (float) FullscreenSizeUtil.getFullscreenRatio(getContext());
        } else {
            previewRatio = currentRatio;
        }
        sizeChangeAnimManager.onPreviewSizeChanged(previewRatio, wideFullSizeLayoutUpdater.isWideFullSize()
                , BlurViewAnimUtil.PreviewChangeAction.USER_LENS_UPDATE);
    }

    /**
     * The argument is the more-menu state: true makes the portrait focus view fully transparent,
     * false restores it.
     */
    private void needPortraitFocusViewShow(boolean show) {
        View portraitFocusView = findViewById(R.id.portraitFocusView);
        if (portraitFocusView != null) {
            portraitFocusView.setAlpha(show ? 0.0f : 1.0f);
        }
    }

    private void onMoreMenuShown(boolean show) {
        needPortraitFocusViewShow(show);
        handleMovieBordersWhenMoreMenuShow(show);
    }

    /**
     * Movie borders are removed from layout while the more menu shows and made visible again when
     * it closes.
     */
    private void handleMovieBordersWhenMoreMenuShow(boolean show) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        View valtaLioView = (((Activity) getContext())).findViewById(R.id.movie_border);
        if (valtaLioView != null) {
            valtaLioView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Acts only in Bali display mode and when the old mode and group are known. It inserts the
     * all-actions barrier that `balSecondDisplayOnSwitchModeEnd` later removes.
     */
    private void handleRoundMaskForBalIfNeed(@NonNull String oldMode, @Nullable String oldGroup, @NonNull String newMode) {
        if (!ViewAnimUtil.isBaliDisplayMode() || oldMode == null || oldGroup == null) {
            return;
        }
        platformService.getService(UserActionService.class).insertBarrier(barrierAllUserAction);
        if ("com.huawei.camera2.mode.round.RoundVideoMode".equals(newMode)) {
            // An existing round video mask is removed before being added again, so the tip area
            // never holds it twice.
            if (isShowRoundVideoMask) {
                removeRoundVideoMask();
            }
            showRoundVideoMask();
        } else if ("com.huawei.camera2.mode.round.RoundPhotoMode".equals(newMode) || "com.huawei.camera2.mode.round.RoundPortraitMode".equals(newMode)) {
            // Round photo and portrait modes show the switch blur instead of the mask; it is later
            // removed by `removeMaskRunnable`.
            HandlerThreadUtil.runOnMainThread(() -> handleRoundMaskForBalIfNeedTask());
        } else {
            Log.pass();
        }
    }

    /**
     * When the camera service reports no super slow motion support, both slow motion modes are
     * added to the shared list of modes that hide the footer background in full-screen preview.
     */
    private void handleSlowMotionUnSupported(CameraController cameraController) {
        if (!(cameraController instanceof CameraService)) {
            return;
        }
        if (!CameraUtil.isSuperSlowMotionSupported(((CameraService) cameraController).getCameraCharacteristics())) {
            List<String> hideFootBgModes = ConstantValue.HIDE_FOOT_BG_MODES_IN_FULL_SCREEN_PREVIEW;
            hideFootBgModes.add("com.huawei.camera2.mode.slowmotion.SlowMotionMode");
            hideFootBgModes.add("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
        }
    }

    private void handleSwitchModeBegin(String currentMode, String targetMode) {
        Log.debug(TAG, "handleSwitchModeBegin");
        // The mode name is updated before the application check, so it changes even when the early
        // return below is taken.
        mCurrentModeName = targetMode;
        if (!(AppUtil.getApplicationContext() instanceof CameraApplication)) {
            return;
        }
        ((CameraApplication) AppUtil.getApplicationContext()).notifySwitchModeBegin(currentMode, targetMode);
        Locale locale = Locale.ENGLISH;
        Log.debug(TAG, String.format(locale, CURRENT_MODE_CHANGED + ", currentMode:%s, targetMode:%s", currentMode, targetMode));
        List<String> beautyModes = new ArrayList<>();
        beautyModes.add("com.huawei.camera2.mode.beauty.BeautyMode");
        beautyModes.add("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode");
        // Decides whether the switch blurs. No blur between beauty and portrait slow shutter; none
        // when either side is burst; none for an auto-popup camera mid switch; none on the first
        // start after resume. Everything else blurs.
        if ((beautyModes.contains(currentMode) && beautyModes.contains(targetMode)) && !Objects.equals(currentMode, targetMode)) {
            Log.debug(TAG, "onSwitchModeBegin beauty and portraitSlowShutter modeSwitch don't need BlurPreview");
        } else if ("com.huawei.camera2.mode.burst.BurstMode".equals(currentMode)
                || "com.huawei.camera2.mode.burst.BurstMode".equals(targetMode)) {
            Log.debug(TAG, String.format(locale, "don't animate mode switch, currentMode:%s, targetMode:%s", currentMode, targetMode));
        } else if (isCameraSwitching && AppUtil.isAutoPopupCamera()) {
            Log.debug(TAG, "onSwitchModeBegin auto popup camera don't need BlurPreview");
        } else if (!isFirstStartCamera) {
            startBlurPreview(CURRENT_MODE_CHANGED);
        }
    }

    /**
     * True only when the indicator bar view reports a queued task; any other container view counts
     * as no task.
     */
    private boolean hasModeSwitchTaskWaiting() {
        View view = uiService.getUiLayoutManager().getContainer(Location.INDICATOR_BAR).getView();
        if (view instanceof IndicatorBar) {
            return ((IndicatorBar) view).hasTaskWaiting();
        }
        return false;
    }

    /**
     * Called by the auto-popup receiver after it changes `isForbidFillLight`; the fill light is
     * refreshed only when the anti-colour state needs it.
     */
    private void updateBackgroundForAutoPopup() {
        boolean needRefresh = updateAntiColorStatus();
        Log.debug(TAG, "updateBackgroundForAutoPopup");
        if (needRefresh) {
            refreshFillLight();
        }
    }

    /**
     * Sets the footer bar's top margin to the footer area height only when the margin is still 0,
     * so repeated fold transitions leave an existing margin alone.
     */
    private void updateFooterbarParam() {
        if (getFooterBar() == null) {
            Log.warn(TAG, "updateFooterbarParam getFooterBar is null");
            return;
        }

        RelativeLayout.LayoutParams footerBarParams = null;

        ViewGroup.LayoutParams layoutParams = getFooterBar().getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            footerBarParams = (RelativeLayout.LayoutParams) getFooterBar().getLayoutParams();
        }

        if (footerBarParams == null) {
            return;
        }
        if (footerBarParams.topMargin == 0) {
            footerBarParams.topMargin = AppUtil.getDimensionPixelSize(R.dimen.footer_area_height);
            getFooterBar().setLayoutParams(footerBarParams);
        }
    }

    /**
     * Walks from the UI service through the layout manager and footer container to the view,
     * returning null at the first missing or mistyped link.
     */
    private FooterBar getFooterBar() {
        if (uiService == null) {
            Log.warn(TAG, "getFooterBar uiService is null");
            return null;
        }

        UiLayoutManager uiLayoutManager = uiService.getUiLayoutManager();
        if (uiLayoutManager == null) {
            Log.warn(TAG, "getFooterBar uiLayoutManager is null");
            return null;
        }

        Container container = uiLayoutManager.getContainer(Location.FOOTER_BAR);
        if (!(container instanceof FooterBarContainer)) {
            Log.warn(TAG, "getFooterBar container is invalid");
            return null;
        }

        View containerView = container.getView();
        if (!(containerView instanceof FooterBar)) {
            Log.debug(TAG, "Get foot bar view failed");
            return null;
        }

        return (FooterBar) containerView;
    }

    /**
     * Skipped until `onInitialized`. For `BAL_FOLD` the plugin layout is hidden, shifted up by the
     * bottom gap and animated by that gap; other UI types just restore full alpha.
     */
    private void addAnimationForBalFold(UiType uiType, RelativeLayout fullScreenPluginLayout) {
        if (fullScreenPluginLayout == null || !isAllInitialized) {
            return;
        }
        int bottomGap = ViewAnimUtil.getBottomGap(this.getContext());
        if (uiType == UiType.BAL_FOLD) {
            updateFooterbarParam();
            fullScreenPluginLayout.setAlpha(0f);
            fullScreenPluginLayout.setTranslationY(-bottomGap);
            ViewAnimUtil.animateTranslationY(bottomGap, fullScreenPluginLayout);
        } else {
            fullScreenPluginLayout.setAlpha(1f);
        }
    }

    private void resetCollaborateStatus() {
        PreferencesUtil.writeString("persist_on_awhile", "key_collaborate_status", "off");
    }

    private void showFrontCameraAnim() {
        HandlerThreadUtil.runOnMainThread(() -> playFrontCameraRing());
    }

    /**
     * Clears the flag and removes the mask from the tip area; nothing happens while `uiService` is
     * null.
     */
    private void removeRoundVideoMask() {
        if (uiService != null) {
            isShowRoundVideoMask = false;
            uiService.removeViewIn(roundVideoMaskLayout, Location.TIP_AREA);
            Log.debug(TAG, "Remove round video mask");
        }
    }

    private void showRoundVideoMask() {
        if (uiService != null) {
            isShowRoundVideoMask = true;
            uiService.addViewIn(roundVideoMaskLayout, Location.TIP_AREA);
            Log.debug(TAG, "Show round video mask");
        }
    }

    /**
     * Uses the mode-switch bitmap as the round blur image. The layout exists only when `init` ran
     * in Bali display mode.
     */
    private void showSwitchRoundVideoBlur() {
        if (uiService != null) {
            ImageView roundBlurView = switchRoundVideoBlurLayout.findViewById(R.id.blur_view_round);
            roundBlurView.setImageBitmap(ImageUtils.getModeSwitchBitmap());
            roundBlurView.setScaleX(IMAGE_VIEW_SCALE);
            roundBlurView.setScaleY(IMAGE_VIEW_SCALE);
            uiService.addViewIn(switchRoundVideoBlurLayout, Location.FULL_PAGE_AREA);
            Log.debug(TAG, "Show round video blur");
        }
    }

    private void removeSwitchRoundVideoBlur() {
        if (uiService != null) {
            uiService.removeViewIn(switchRoundVideoBlurLayout, Location.FULL_PAGE_AREA);
            Log.debug(TAG, "Remove switch round video blur");
        }
    }

    /**
     * `BAL_FOLD` pins the plugin layout to the bottom at half the main view height under the
     * capture view. `ALT_FOLD` pins it to the top with a fixed 360 dp blur frame. Any other type
     * restores the masks and wrap or match sizes.
     */
    private void setUiTypeParams(UiType nowUiType, RelativeLayout.LayoutParams blurFrameRelativeLayoutParams,
                                 RelativeLayout fullScreenPlugin, RelativeLayout.LayoutParams fullScreenPluginRelativeLayoutParams) {
        if (nowUiType == UiType.BAL_FOLD) {
            blurFrameRelativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.capture_animation_view);
            blurFrameRelativeLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            blurFrameRelativeLayoutParams.bottomMargin = AppUtil.getDimensionPixelSize(R.dimen.bal_fold_preview_border);
            fullScreenPlugin.setGravity(Gravity.BOTTOM);
            topPreviewMask.setVisibility(View.GONE);
            bottomPreviewMask.setVisibility(View.GONE);
            fullScreenPluginRelativeLayoutParams.height = ViewAnimUtil.getHalfMainViewHeight(this.getContext());
            fullScreenPluginRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fullScreenPluginRelativeLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (nowUiType == UiType.ALT_FOLD) {
            fullScreenPlugin.setGravity(Gravity.TOP);
            blurFrameRelativeLayoutParams.removeRule(RelativeLayout.BELOW);
            blurFrameRelativeLayoutParams.height = AppUtil.dpToPixel(CAPTURE_CONTAINER_ALT_FOLD_HEIGHT);
            topPreviewMask.setVisibility(View.GONE);
            bottomPreviewMask.setVisibility(View.GONE);
            fullScreenPluginRelativeLayoutParams.height = AltProductUtil.getHalfMainViewHeight(this.getContext());
            fullScreenPluginRelativeLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fullScreenPluginRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            leftPreviewMask.setVisibility(View.GONE);
            rightPreviewMask.setVisibility(View.GONE);
        } else {
            topPreviewMask.setVisibility(View.VISIBLE);
            bottomPreviewMask.setVisibility(View.VISIBLE);
            blurFrameRelativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.capture_animation_view);
            blurFrameRelativeLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Outside the fold layouts the plugin layout fills its parent again.
            fullScreenPluginRelativeLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            leftPreviewMask.setVisibility(View.VISIBLE);
            rightPreviewMask.setVisibility(View.VISIBLE);
        }
    }

    private boolean isNeedPlayAnimAndTip(String targetMode, String oldMode, String targetCameraId) {
        // A first visit to the beauty or FrontZalnoRia mode, before the beauty tip dialog has been
        // shown, holds the tip back; the beauty dialog callback shows it later.
        boolean isFirstEnterRealBeauty = "false"
                .equals(PreferencesUtil.readString("persist_never_restore", "user_beauty_tip_dialog_shown", "false"))
                && ("com.huawei.camera2.mode.beauty.BeautyMode".equals(targetMode)
                || "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode".equals(targetMode));
        // Any one case forces the tip. Rear camera entering an IxdeZo mode from a non-IxdeZo mode,
        // except WB IxdeZo. WB IxdeZo to its front-back variant. Rear camera leaving a non-IxdeZo
        // mode while the front camera id is persisted. Front id persisted with the old mode given
        // as the string "null".
        boolean isCameraTipsMustShow = (!ModeUtil.isIxdeZoMode(oldMode) && !isFrontCamera && ModeUtil.isIxdeZoMode(targetMode)
                && !"com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(targetMode))
                || ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(oldMode)
                && "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(targetMode))
                || (!isFrontCamera && !ModeUtil.isIxdeZoMode(oldMode)
                && ConstantValue.CAMERA_FRONT_NAME.equals(targetCameraId))
                || (ConstantValue.CAMERA_FRONT_NAME.equals(targetCameraId) && "null".equals(oldMode));
        return !isEnterGallery && !isFirstEnterRealBeauty && isCameraTipsMustShow;
    }

    /**
     * Shows the bubble only while the tip key is unset and a UI service exists; the bubble itself
     * is created on the main thread.
     */
    private void showBubbleTip() {
        if (PreferencesUtil.readString("persist_never_restore",
                "front_camera_tip_key", null) == null &&
                uiService != null) {
            HandlerThreadUtil.runOnMainThread(() -> showFrontCameraBubble());
        }
    }

    /**
     * Distributed modes get a 150 ms unblur delay at switch end; every other mode gets none.
     */
    private int initSwitchModeUnBlurDelay() {
        if (DistributedUtil.isDistributedMode(mCurrentModeName)) {
            return 150;
        }
        return 0;
    }

    /**
     * Builds the rise/descend filter only for auto-popup cameras and registers the gallery
     * listener in that case too.
     */
    private void initAutoCameraFilter(PlatformService platformService) {
        if (!AppUtil.isAutoPopupCamera()) {
            return;
        }
        mAutoCameraFilter = new IntentFilter();
        mAutoCameraFilter.addAction(ACTION_CAMERA_RISE);
        mAutoCameraFilter.addAction(ACTION_CAMERA_DESCEND);
        platformService.getService(UserActionService.class).addActionCallback(mEnterGalleryListener);
    }

    /**
     * Only when real-full display is enabled. The stub is sized to 36.33 dp before inflation, then
     * the notch area gets the controller, bus and platform and the lens-outside flag.
     */
    private void initNotchArea() {
        Log log = Log.begin(TAG, "initNotchArea");
        if (CustomConfigurationUtil.isRealfullEnabled()) {
            ViewStub notchAreaStub = findViewById(R.id.view_stub_notch_container);
            if (notchAreaStub != null) {
                UiUtil.setViewHeight(findViewById(R.id.view_stub_notch_container), AppUtil.dpToPixel(36.33f));
                notchArea = (NotchTipArea) notchAreaStub.inflate();
                if (notchArea != null) {
                    notchArea.init(cameraController, bus, platformService);
                    notchArea.setLensOutSide(frontLensOutSideNotchTopArea);
                }
            }
        }
        log.end();
    }

    /**
     * Registers the new manager as a blur status callback. If a resolution was parsed earlier,
     * that width-over-height ratio is replayed so the manager starts in sync.
     */
    private void initSizeChangeAnimManager() {
        platformService.getService(BlurStatusService.class).registerBlurStautsCallback(sizeChangeAnimManager = new SizeChangeAnimManager(getContext(), this, uiService));
        if (mCurrentResolution != null) {
            sizeChangeAnimManager.onPreviewSizeChanged((float) mCurrentResolution.getWidth() / (float) mCurrentResolution.getHeight(),
                    wideFullSizeLayoutUpdater.isWideFullSize(),
                    BlurViewAnimUtil.PreviewChangeAction.RESOLUTION_UPDATE);
        }
    }

    /**
     * Only unique half-fold products get the callback. Alta products receive it through the
     * resource releaser, which returns it for transitions without animation; others register it
     * directly with the UI service.
     */
    private void addUiTypeCallback() {
        if (!ProductTypeUtil.isUniqueHalfFoldProduct()) {
            return;
        }
        OnUiTypeChangedCallback refreshUiHalfFoldCallback = (uiType, isFoldProductDisplayed) -> refreshUiHalfFoldOnTypeChange(uiType, isFoldProductDisplayed);
        if (ProductTypeUtil.isAltaProduct()) {
            uiService.getResourceReleaser().registerNotify(new IfHalfFoldAnimNotify() {
                @Override
                public Optional<OnUiTypeChangedCallback> withNoAnim(UiType uiTypeBefore, UiType uiTypeAfter) {
                    return Optional.of(refreshUiHalfFoldCallback);
                }
            });
        } else {
            uiService.addUiTypeCallback(refreshUiHalfFoldCallback);
        }
    }

    /**
     * Runs only when the light leak mask is enabled in configuration; its height comes from the
     * product utility.
     */
    private void setLightLeakMaskHeight() {
        if (CustomConfigurationUtil.isLightLeakMaskEnabled()) {
            ViewGroup.LayoutParams layoutParams = lightLeakMask.getLayoutParams();
            layoutParams.height = com.huawei.util.BalProductUtil.getLightLeakMaskHeight(getContext());
            androidx.constraintlayout.solver.MessageJoin.debugInt(new StringBuilder("set light leak mask height:"), layoutParams.height,
                    TAG);
            lightLeakMask.setLayoutParams(layoutParams);
        }
    }

    private void updatePreviewMaskVisibility() {
        LogHelper.logDebugWithBuilder(new StringBuilder("updatePreviewMaskVisibility "), isAntiBackgroundNeed, TAG);
        // Full-screen previews fade the light leak mask to 0.8 alpha after 250 ms; otherwise any
        // pending fade is cancelled and alpha is restored at once.
        if (previewArea != null && FullscreenSizeUtil.isShownAsFullScreen(getContext(), previewArea.getPreviewSize())) {
            postDelayed(setLightLeakMaskTranslucent, 250);
        } else {
            removeCallbacks(setLightLeakMaskTranslucent);
            lightLeakMask.setAlpha(1f);
        }
        int visibility;
        // With the anti-colour background the light leak mask is shown and any pending hide is
        // cancelled. Bali and Alta folded layouts then hide the preview masks. Without it, the
        // light leak mask is hidden after 250 ms and all four masks become invisible.
        if (isAntiBackgroundNeed) {
            setLightLeakMaskHeight();
            removeCallbacks(setLightLeakMaskInvisible);
            lightLeakMask.setVisibility(View.VISIBLE);
            if (ViewAnimUtil.isBaliFolded()) {
                topPreviewMask.setVisibility(View.GONE);
                bottomPreviewMask.setVisibility(View.GONE);
                setBackgroundAfterPreviewTranslated();
                return;
            }
            if (AltProductUtil.isAltaFolded()) {
                topPreviewMask.setVisibility(View.GONE);
                bottomPreviewMask.setVisibility(View.GONE);
                leftPreviewMask.setVisibility(View.GONE);
                rightPreviewMask.setVisibility(View.GONE);
                setBackgroundAfterPreviewTranslated();
                return;
            }
            visibility = View.VISIBLE;
        } else {
            postDelayed(setLightLeakMaskInvisible, 250);
            visibility = View.INVISIBLE;
        }
        topPreviewMask.setVisibility(visibility);
        bottomPreviewMask.setVisibility(visibility);
        leftPreviewMask.setVisibility(visibility);
        rightPreviewMask.setVisibility(visibility);
        setBackgroundAfterPreviewTranslated();
    }

    /**
     * Registers the remote switch listener, then the mode switch, camera switch and colour effect
     * callbacks on whichever of those services exist.
     */
    private void addCallBack(@NonNull PlatformService platformService) {
        DistributedUtil.addRemoteCameraSwitchListener(remoteCameraSwitchListener);
        ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(mModeSwitchCallback);
        } else {
            Log.warn(TAG, "onInit modeSwitchService is null!");
        }
        CameraSwitchService cameraSwitchService = platformService.getService(CameraSwitchService.class);
        if (cameraSwitchService != null) {
            cameraSwitchService.addCameraSwitchCallback(cameraSwitchCallback);
        }

        ColorEffectService colorEffectService = platformService.getService(ColorEffectService.class);
        if (colorEffectService != null) {
            colorEffectService.addFadeOutCallback(colorEffectFadeOutCallback);
        } else {
            Log.warn(TAG, "onInit colorEffectService is null!");
        }
    }

    /**
     * Slides are passed to the mode switcher's gesture recognizer when the activity has one;
     * returning false leaves the slide unconsumed.
     */
    private SlideGestureDetector getSlideGestureDetector() {
        return new SlideGestureDetector(getContext(),
                new SlideGestureDetector.OnSlideGestureListener() {
                    @Override
                    public boolean onSlide(float distanceX, float distanceY) {
                        Context context = getContext();
                        ModeSwitcher modeSwitcher = null;
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            modeSwitcher = (ModeSwitcher) activity.findViewById(R.id.mode_switcher);
                        }
                        if (modeSwitcher != null) {
                            ModeSwitchGestureRecognizer modeSwitchGestureRecognizer = modeSwitcher.getModeSwitchGestureRecognizer();
                            if (modeSwitchGestureRecognizer != null) {
                                modeSwitchGestureRecognizer.onSlide(distanceX, distanceY);
                            }
                        }
                        return false;
                    }
                }, 2);
    }

    /**
     * The parent turns white while the anti-colour background is needed and black otherwise; a
     * parent that is not a View is left alone.
     */
    private void setBackgroundAfterPreviewTranslated() {
        ViewParent parent = getParent();
        if (!(parent instanceof View)) {
            return;
        }

        ((View) parent).setBackgroundColor(isAntiBackgroundNeed ? Color.WHITE
                : Color.BLACK);
    }

    /**
     * Car products count a resume as a fresh start only after a stop; every other product always
     * does.
     */
    private boolean isNormalResume() {
        if (ProductTypeUtil.isCarProduct()) {
            return isStoped;
        }
        return true;
    }

    /**
     * Creates the size animation manager, then on the main thread hides the page if it should not
     * be shown.
     */
    public void initMainLayout() {
        Log log = Log.begin(TAG, "initializeMainView");
        initSizeChangeAnimManager();
        HandlerThreadUtil.runOnMainThread(() -> hideIfNotPageShown());
        log.end();
    }

    private void refreshUiHalfFold(UiType nowUiType) {
        HandlerThreadUtil.runOnMainThread(() -> applyUiHalfFoldParams(nowUiType));
    }

    /**
     * Only for car products that were in multi-window at the last resume and no longer are. The
     * preview area is then reset to `MATCH_PARENT` with top 0, keeping the crop decision for the
     * current ratio.
     */
    private void updatePreviewSizeWhenExitSplitScreen() {
        if (!ProductTypeUtil.isCarProduct() || !inMultiWindow || !(getContext() instanceof Activity)) {
            return;
        }
        if (!ActivityUtil.isInMultiWindow((Activity) getContext())
                && previewArea != null && wideFullSizeLayoutUpdater != null) {
            float previewRatio = LandscapeUtil.getPreviewLayoutRatio(previewArea.getPreviewSize());
            previewArea.setPreviewArea(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, wideFullSizeLayoutUpdater.isPreviewCropped(previewRatio));
        }
    }

    /**
     * If the resolution changed before this listener existed, the change is replayed (as
     * landscape) before the listener is registered, so the stored resolution and ratio are not
     * left stale.
     */
    private void addActionCallback() {
        if (platformService == null) {
            return;
        }
        String showResolution = platformService.getService(ResolutionService.class).getCurrentResolution();
        if (showResolution != null && !showResolution.equals(currentResolution)) {
            Log.debug(TAG, "The callback function has been triggered before being added and needs to be invoked again.");
            mOnResolutionChangedListener.onPostChangeResolution(showResolution, false);
        }
        platformService.getService(ResolutionService.class).addResolutionCallback(mOnResolutionChangedListener);
        platformService.getService(UserActionService.class).addActionCallback(modeSwitcherSwitchMode);

        platformService.getService(UserActionService.class).addActionCallback(onMoreMenuShownCallback);
        platformService.getService(UserActionService.class).addActionCallback(onBeautyDialogDisappearCallBack);
        platformService.getService(UserActionService.class).addActionCallback(mEnterGalleryListener);
        platformService.getService(RawService.class).addStateCallback(rawModeChangedCallback);
    }

    /**
     * Order: block all actions, capture the current frame for the blur image, request the blur,
     * then arm the first-frame unblur with the start time.
     */
    final void startBlurTemporary(String blurType) {
        platformService.getService(UserActionService.class).insertBarrier(barrierAllUserAction);
        CapturePreviewUtil.obtainCurrentFrameForBlur(getContext());
        startBlurPreview(blurType);
        startBlurTime = System.currentTimeMillis();
        isBlurHideAfterFirstFrame = true;
    }

    /**
     * Only in a collaborate mode: stores height over width, e.g. 4000x3000 stores "0.75". A zero
     * width is skipped to avoid dividing by zero.
     */
    final void writeResolutionForCollaborate(Size size) {
        if (size == null) {
            return;
        }
        if (!(getContext() instanceof Activity)) {
            return;
        }
        ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
        String currentMode = modeSwitchService.getActualPersistedMode();
        Log.debug(TAG, "surfaceChanged: " + currentMode);
        if (ModeUtil.isCollaborateMode(currentMode)) {
            Log.debug(TAG, "writeString: COLLABORATE_PREVIEW_RATIO" + currentMode);
            if (size.getWidth() != 0) {
                Log.debug(TAG, "writeString: COLLABORATE_PREVIEW_RATIO" + String.valueOf((float) size.getHeight() / size.getWidth()));
                PreferencesUtil.writeString("persist_forever", "collaborate_preview_ratio",
                        String.valueOf((float) size.getHeight() / size.getWidth()));
            }
        }
    }

    /**
     * For auto-popup cameras, records the pause time only after a gallery visit, unregisters the
     * receiver, forbids the fill light and clears the gallery flag.
     */
    private void unRegisterReceiver() {
        if (AppUtil.isAutoPopupCamera()) {
            pauseTime = isEnterGallery ? System.currentTimeMillis() : 0L;
            ActivityUtil.unregisterReceiver(getContext(), autoCameraReceiver);
            isForbidFillLight = true;
            isEnterGallery = false;
        }
    }

    /**
     * Example: LCD "auto", compensation needed, fill light not forbidden, front camera, mode in
     * the supported list gives true. "torch" needs only the front camera and a supported mode.
     * Refresh is reported on any change, and on every call while true on front-display-full
     * products.
     */
    private boolean updateAntiColorStatus() {
        boolean isAntiColor = false;
        boolean isNeedSupplementBackFlash;
        if (CustomConfigurationUtil.isSupportedSoftFlashAndLcd()) {
            isNeedSupplementBackFlash = "torch".equals(lcdConfigValue) || ("auto".equals(lcdConfigValue) && isNeedLcdCompensate);
        } else {
            isNeedSupplementBackFlash = "torch".equals(lcdConfigValue) || ("auto".equals(lcdConfigValue) && isNeedLcdCompensate
                    && !isForbidFillLight);
        }
        // The anti-colour background applies only to the front camera, and only in a mode listed
        // in LcdFunction.supportedModes.
        if (isFrontCamera && isNeedSupplementBackFlash) {
            // The anti-colour background applies only when the camera mode name is in
            // `LcdFunction.supportedModes`.
            isAntiColor = LcdFunction.supportedModes.contains(cameraMode);
        }
        boolean needRefresh = isAntiBackgroundNeed != isAntiColor || (ProductTypeUtil.isSupportedFrontCameraDisplayFull() && isAntiColor);
        isAntiBackgroundNeed = isAntiColor;
        return needRefresh;
    }

    /**
     * A missing mode wrap or configuration is logged and leaves the camera mode unchanged;
     * otherwise the mode name is stored and the fill light refreshed on change.
     */
    private void updateBackgroundForMode(ModePluginWrap current) {
        if (current == null) {
            Log.error(TAG, "updateBackgroundForMode currentModeWrap null");
            return;
        }
        ModeConfiguration mode = current.getModeConfiguration2();
        if (mode == null) {
            Log.error(TAG, "updateBackgroundForMode ModeConfiguration null");
            return;
        }
        cameraMode = mode.getName();
        StringLogHelper.logDebugWithBuilder(new StringBuilder("updateAntiColorStatus currentMode:"), cameraMode, TAG);
        boolean needRefresh = updateAntiColorStatus();
        Log.debug(TAG, "updateBackgroundForMode needAntiBackground:" + isAntiBackgroundNeed + NEED_REFRESH_STRING + needRefresh);
        if (needRefresh) {
            refreshFillLight();
        }
    }

    /**
     * Runs on the UI thread. Once initialised it sends the event now and the follow-up 500 ms
     * later, replacing any pending follow-up. Before that only the follow-up runs. Drawable state,
     * masks and redraw always follow.
     */
    private void refreshFillLight() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                LogHelper.logDebugWithBuilder(new StringBuilder("refreshFillLight needAntiBackground:"), isAntiBackgroundNeed, TAG);
                if (isAllInitialized) {
                    bus.post(new GlobalChangeEvent.AntiColorBackgroundEvent(isAntiBackgroundNeed));
                    handler.removeCallbacks(pendingFillLightChangeEnd);
                    handler.postDelayed(pendingFillLightChangeEnd, 500);
                } else {
                    pendingFillLightChangeEnd.run();
                }
                refreshDrawableState();
                updatePreviewMaskVisibility();
                invalidate();
            }
        });
    }

    public void registerReceiver() {
        if (AppUtil.isAutoPopupCamera()) {
            isForbidFillLight = true;
            // Example: paused at time T after a gallery visit, resumed at T+3 s, under 5 s, so the
            // fill light stays allowed. At T+6 s it is forbidden until a rise broadcast arrives.
            if (pauseTime > 0L && System.currentTimeMillis() - pauseTime < CLOSE_CAEMRA_DELAY_MILLS) {
                isForbidFillLight = false;
            }
            ActivityUtil.registerReceiver(
                    getContext(), autoCameraReceiver, mAutoCameraFilter, AUTO_CAMERA_STATUS_PERMISSION, null);
        }
    }

    /**
     * Marks the preview layout pending before adjusting, so a layout skipped during a blur is
     * still applied later.
     */
    private void setLayoutFlag() {
        Log.info(TAG, "setLayoutFlag");
        if (previewArea != null) {
            previewArea.setLayoutPending(true);
        }
        adjustPreview();
    }

    /**
     * While a blur is showing, the layout params wait for `onBlurShownCompleted`.
     */
    private void adjustPreview() {
        Log.info(TAG, "adjustPreview");
        if (isBlurShowing) {
            return;
        }
        if (previewArea != null) {
            previewArea.setPreviewAreaLayoutParams();
        }
    }

    /**
     * Needs the plugin manager. The activity background is cleared only in photo mode or when no
     * mode name is known yet.
     */
    private void setPreviewBackground() {
        if (pluginManager == null || getContext() == null) {
            Log.error(TAG, " pluginManager == null or content == null ");
            return;
        }
        if (!"com.huawei.camera2.mode.photo.PhotoMode".equals(mCurrentModeName)
                && !StringUtil.isEmptyString(mCurrentModeName)) {
            return;
        }
        Log.info(TAG, " setPreviewBackground  onBlurShown " + isBlurShowing);
        HandlerThreadUtil.runOnMainThread(() -> clearPreviewBackground());
    }

    /**
     * Dropped while a remote camera switch is in progress; otherwise forwarded to the blur status
     * manager.
     */
    public void unBlurPreview(int afterProcessDelayTime, long totalTime) {
        Log log = Log.begin(TAG, "unBlurPreview");
        if (!isRemoteSwitching.get()) {
            blurStatusManager.unBlurPreview(afterProcessDelayTime, totalTime);
        }
        log.end();
    }

    /**
     * Unblurs at once with a 150 ms total and shows the preview overlay; the barriers stay until
     * `delay` has passed.
     */
    final void unBlur(long delay) {
        unBlurPreview(0, 150L);
        if (previewArea != null) {
            previewArea.showPreviewOverlay();
        }
        postDelayed(() -> removeBarriersOnUnBlur(), delay);
    }

    /**
     * Closes the condition first so a concurrent `onSwitchModeEnd` waits. If `previewArea` is null
     * it returns with the condition still closed, so that wait runs its full 100 ms. Otherwise the
     * overlay is hidden and the blur is queued on the blur thread.
     */
    final void startBlurPreview(String reason) {
        Log.debug(TAG, "startBlurPreview");
        waitBlurPreviewDone.close();
        if (previewArea == null) {
            return;
        }
        previewArea.hidePreviewOverlay(false);
        blurHandler.post(() -> startBlurPreviewTask(reason));
    }

    private void setPreviewLayout() {
        HandlerThreadUtil.runOnMainThread(() -> applyPreviewLayout());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The same listener is added only once.
     */
    public void addMainPageTouchListener(View.OnTouchListener touchListener) {
        if (!this.mainPageTouchListeners.contains(touchListener)) {
            this.mainPageTouchListeners.add(touchListener);
        }
    }

    public void addSizeChangAnimListener(AnimatorListenerAdapter sizeChangAnimListener) {
        if (sizeChangeAnimManager != null) {
            sizeChangeAnimManager.addSizeChangAnimListener(sizeChangAnimListener);
        }
    }

    public void blurPreview(Bitmap currentFrame, long delay) {
        blurPreview(currentFrame, delay, DEFAULT_UNBLUR_TIMEOUT);
    }

    /**
     * The default timeout uses the manager's two-argument blur; any other value is passed through
     * as the unblur timeout.
     */
    public void blurPreview(Bitmap currentFrame, long delay, long unBlurTimeout) {
        Log log = Log.begin(TAG, "blurPreview");
        if (unBlurTimeout == DEFAULT_UNBLUR_TIMEOUT) {
            blurStatusManager.blurPreview(currentFrame, delay);
        } else {
            blurStatusManager.blurPreview(currentFrame, delay, unBlurTimeout);
        }
        log.end();
    }

    public MoveManagerInterface getMoveManager() {
        return this.crossRegionMoveManager;
    }

    /**
     * 0 until the size animation manager exists.
     */
    public int getPhotoPreviewBottomMargin() {
        if (sizeChangeAnimManager != null) {
            return sizeChangeAnimManager.getPhotoPreviewBottomMargin();
        }
        return 0;
    }

    @Override
    public int getTranslationForBal() {
        if (previewArea != null) {
            return previewArea.getTranslationOnHalfFold();
        }
        return 0;
    }

    /**
     * Reports any task on the indicator bar, unlike `hasModeSwitchTaskWaiting`, which asks only
     * about waiting tasks.
     */
    public boolean hasTask() {
        View view = uiService.getUiLayoutManager().getContainer(Location.INDICATOR_BAR).getView();
        if (view instanceof IndicatorBar) {
            return ((IndicatorBar) view).hasTask();
        }
        return false;
    }

    @Override
    public void hide() {
        //MainViewPage does not either hide or show
    }

    /**
     * Requires `setUiService` first. Order: store references, find masks and views, inflate the
     * round layouts in Bali display mode, register service and action callbacks, then set the
     * current mode on the wide layout updater and register the menu listener for the LCD and
     * super-resolution keys.
     */
    public void init(PluginManagerInterface pluginManager, CameraController cameraController,
                     Bus bus, @NonNull PlatformService platformService) {
        Log.debug(TAG, "init");
        this.pluginManager = pluginManager;
        startPreviewInterface = ActivityUtil.getCameraEnvironment(getContext()).get(StartPreviewManager.class);
        this.bus = bus;
        this.platformService = platformService;
        this.cameraController = cameraController;
        crossRegionMoveManager = uiService.getMoveManager();
        fullBlackBackground = findViewById(R.id.v_background_view);
        lightLeakMask = findViewById(R.id.light_leak_mask);
        if (ViewAnimUtil.isBaliDisplayMode()) {
            roundVideoMaskLayout = LayoutInflater.from(getContext()).inflate(R.layout.round_video_mask, null);
            roundVideoMaskLayout.setOnTouchListener(touchListener);
            switchRoundVideoBlurLayout = LayoutInflater.from(getContext()).inflate(R.layout.round_video_blur, null);
        }
        setLightLeakMaskHeight();
        handleSlowMotionUnSupported(cameraController);
        addCallBack(platformService);
        initAutoCameraFilter(platformService);
        addActionCallback();
        ModePluginWrap currentMode = this.pluginManager.getCurrentMode();
        if (currentMode != null && currentMode.getModePlugin() != null) {
            wideFullSizeLayoutUpdater.setMode(currentMode.getModePlugin().getMode());
        }
        MenuConfigurationService menuConfigurationService = platformService
                .getService(MenuConfigurationService.class);
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(mConfigurationListener,
                    new String[]{"circle_lcd_extension", "ultra_photo_extension"});

        }
        topPreviewMask = findViewById(R.id.top_black);
        bottomPreviewMask = findViewById(R.id.bottom_black);
        leftPreviewMask = findViewById(R.id.left_black);
        rightPreviewMask = findViewById(R.id.right_black);
        // The service is kept as an action callback only if it implements that interface;
        // `onBackPressed` needs it to request the switch.
        Object userActionService = platformService.getService(UserActionService.class);
        if (userActionService instanceof UserActionService.ActionCallback) {
            userActionCallback = (UserActionService.ActionCallback) userActionService;
        }
        lottieShadowView = (LottieShadowView) findViewById(R.id.front_camera_guide);
        addUiTypeCallback();
    }

    /**
     * Runs once. It registers the page for blur status, sets up the blur view with the black
     * background, and applies any pending preview layout.
     */
    public void initBlurLayout() {
        if (isBlurViewUtiInitialized) {
            return;
        }
        Log log = Log.begin(TAG, "initBlurLayout");
        platformService.getService(BlurStatusService.class).registerBlurStautsCallback(this);
        blurStatusManager.initBlurViewUtil(bus, this, uiService, this, fullBlackBackground);
        setLayoutFlag();
        isBlurViewUtiInitialized = true;
        log.end();
    }

    /**
     * Expects an Activity context containing both movie border bars. The stub is inflated only if
     * still present, and each bar joins the cross-region move manager.
     */
    public void initValtaLio() {
        Activity activity = (Activity) getContext();
        ViewStub valtaLioViewStub = activity.findViewById(R.id.movie_border_view_stub);
        if (valtaLioViewStub != null) {
            valtaLioViewStub.inflate();
        }
        ValtaLio topValtaLio = activity.findViewById(R.id.top_movie_border_bar);
        ValtaLio bottomValtaLio = activity.findViewById(R.id.bottom_movie_border_bar);
        topValtaLio.init(crossRegionMoveManager);
        bottomValtaLio.init(crossRegionMoveManager);
        crossRegionMoveManager.addChildMoveable(topValtaLio);
        crossRegionMoveManager.addChildMoveable(bottomValtaLio);
    }

    public void initOtherLayouts(ModePluginWrap curModePlugin) {
        Log log = Log.begin(TAG, "initOtherLayouts");
        initValtaLio();
        initNotchArea();
        // Refresh the notch tip
        if (curModePlugin != null && notchArea != null) {
            notchArea.onCurrentModeChanged(curModePlugin);
        }
        log.end();
    }

    public boolean isAntiBackground() {
        return isAntiBackgroundNeed;
    }

    @Override
    public boolean isFullScreenPageShowing() {
        return isPageShown;
    }

    @Override
    public boolean isNeedDisableFlash() {
        return false;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Needs a cutout, real-full display and the notch setting on. Example: a 1080 px main view
        // gives a 360 px threshold, so a cutout centred at 540 px sets the flag.
        if (insets.getDisplayCutout() != null && CustomConfigurationUtil.isRealfullEnabled()
                && CameraUtilHelper.isEmuiSettingNotchSwitchOn(getContext())) {
            List<Rect> rects = insets.getDisplayCutout().getBoundingRects();
            if (rects != null && rects.size() > 0) {
                UiInfo uiInfo = BaseUiModel.from(getContext()).getUiInfo().get();
                if (uiInfo != null && rects.get(0).centerX() > uiInfo.mainViewWidth / 3) {
                    frontLensOutSideNotchTopArea = true;
                }
            }
        }
        return super.onApplyWindowInsets(insets);
    }

    /**
     * With the more menu open, back returns to the more mode, keeping the current group, and
     * consumes the key; otherwise it is left to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (isMoreMenuShown) {
            AppUtil.setIsFromMoreMenuToOtherMode(true);
            startPreviewInterface.setCurrentMode(null, currentMode, false);
            UserActionService.ActionCallback callback = this.userActionCallback;
            if (callback != null) {
                callback.onAction(
                        UserActionService.UserAction.ACTION_MODE_SWITCHER_SWITCH_MODE,
                        new UserActionService.ModeSwitchParams("com.huawei.camera2.mode.more.MoreMode",
                                currentMode.getModeGroupName()));
            }
            return true;
        }
        return false;
    }

    /**
     * Marks the blur as showing so `adjustPreview` defers layout, and may clear the activity
     * background.
     */
    @Override
    public void onBlurShown() {
        isBlurShowing = true;
        setPreviewBackground();
    }

    /**
     * Applies the layout that was deferred while the blur was showing.
     */
    @Override
    public void onBlurShownCompleted() {
        Log.info(TAG, "onBlurShownCompleted");
        if (previewArea != null) {
            previewArea.setPreviewAreaLayoutParams();
        }
        isBlurShowing = false;
    }

    /**
     * Sticky, so the latest availability arrives at registration. Camera type 1 is treated as the
     * front camera. The anti-colour background is then recomputed and the preview re-laid out.
     */
    @Subscribe(sticky = true)
    public void onCameraServiceAvailable(@NonNull CameraEvent.CameraServiceAvailable event) {
        isCameraServiceAvailable = event.isAvailable();
        LogHelper.logDebugWithBuilder(new StringBuilder("onCameraServiceAvailable:"), isCameraServiceAvailable, TAG);
        if (isCameraServiceAvailable) {
            isFrontCamera = CameraUtil.getCurrentCameraType(ActivityUtil.getCameraEnvironment(getContext())
                    .get(CameraService.class).getCameraCharacteristics()) == 1;
        }
        if (updateAntiColorStatus()) {
            refreshFillLight();
        }
        setPreviewLayout();
    }

    /**
     * Shows the mask only at 4:3 or 1:1, in "auto" LCD with compensation and the anti-colour
     * background; any other case hides it and clears `isShowSkin`. The event flag toggles it only
     * on a real change.
     */
    @Subscribe
    public void onChangeMaskColorChanged(@NonNull GlobalChangeEvent.ChangeMaskColorEvent event) {
        boolean canChangeColor = SizeUtil.isRatioFourToThree(currentResolution) || SizeUtil.isRatioOneToOne(currentResolution);
        boolean isChangeColor = "auto".equals(lcdConfigValue) && isNeedLcdCompensate;
        boolean res = canChangeColor && isChangeColor && isAntiBackgroundNeed;
        if (res) {
            if (event.getIsChangeMaskColor() && !isShowSkin) {
                isShowSkin = true;
                sizeChangeAnimManager.setZalnoRiaMaskVisibility(View.VISIBLE);
            } else if (!event.getIsChangeMaskColor() && isShowSkin) {
                isShowSkin = false;
                sizeChangeAnimManager.setZalnoRiaMaskVisibility(View.INVISIBLE);
            } else {
                Log.pass();
            }
        } else {
            isShowSkin = false;
            sizeChangeAnimManager.setZalnoRiaMaskVisibility(View.INVISIBLE);
        }
    }

    public void onCorePermissionFirstGranted() {
        Log.debug(TAG, "onCorePermissionGranted");
        initWideExpandLayoutManager();
    }

    /**
     * Reserves one extra slot for the anti-colour state; `refreshFillLight` calls
     * `refreshDrawableState` to rebuild it.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (isAntiBackgroundNeed) {
            int[] drawableStates = super.onCreateDrawableState(extraSpace + 1);
            View.mergeDrawableStates(drawableStates, STATE_ANTI_COLOR_BACKGROUNDS);
            LogHelper.logDebugWithBuilder(new StringBuilder("onCreateDrawableState update background, needAntiBackground: "),
                    isAntiBackgroundNeed, TAG);
            return drawableStates;
        }
        return super.onCreateDrawableState(extraSpace);
    }

    /**
     * Also registers `previewStateCallback` on the new mode's preview flow, which lets that mode's
     * first restarted frame end a temporary blur.
     */
    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap current) {
        currentMode = current;
        if (currentMode.getModeConfiguration2() != null) {
            String modeName = currentMode.getModeConfiguration2().getName();
            mCurrentModeName = modeName;
            Log.debug(TAG, "onCurrentModeChanged: mCurrentModeName = {}", mCurrentModeName);
        }
        HandlerThreadUtil.runOnMainThread(() -> updateModeChangedUi());
        currentMode.getModePlugin().getMode().getPreviewFlow().addPreviewStateCallback(previewStateCallback);
    }

    @Override
    public void onFoldStateChange(int foldStateChange) {
        if (mFlipTipViewController != null) {
            mFlipTipViewController.onFoldStateChange(foldStateChange);
        }
    }

    /**
     * From here on, frames are captured for blur, the fill-light follow-up event is delayed and
     * the fold animation runs; a frame is captured now unless this is the first start.
     */
    public void onInitialized() {
        isAllInitialized = true;
        if (!isFirstStartCamera) {
            CapturePreviewUtil.obtainCurrentFrameForBlur(getContext());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Re-applies the preview layout only when the bounds changed, the camera service is available
     * and the page is not paused.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && isCameraServiceAvailable && !isPaused) {
            setPreviewLayout();
        }
    }

    /**
     * Sticky event; the LCD compensation flag feeds `updateAntiColorStatus`, and the fill light is
     * refreshed only on change.
     */
    @Subscribe(sticky = true)
    public void onLcdCompensateChanged(@NonNull GlobalChangeEvent.LcdCompensateChanged event) {
        isNeedLcdCompensate = event.isNeedLcdCompensate();
        boolean needRefresh = updateAntiColorStatus();
        Log.debug(TAG, Log.Domain.MISC, new StringBuilder().append("Is LCD need compensate=").append(isNeedLcdCompensate)
                .append(", need refresh=").append(needRefresh).toString());
        if (needRefresh) {
            refreshFillLight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 1080x2340 parent is measured as 2340x1080, giving (1080 - 2340) * 0.5 = -630,
        // so `translationX` is -630 and `translationY` is 630. Without the reversal both
        // translations are reset.
        if (shouldReverseWidthHeight && getParent() instanceof View) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(((View) getParent()).getMeasuredHeight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(((View) getParent()).getMeasuredWidth(), MeasureSpec.EXACTLY));
            int translationX = (int) ((getMeasuredHeight() - getMeasuredWidth()) * 0.5f);
            setTranslationY(-translationX);
            setTranslationX(translationX);
        } else {
            setTranslationY(0f);
            setTranslationX(0f);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Reverses `onResume`. It also resets the switching flag, pauses the notch area, exits
     * collaboration mode and drops any pending round-mask removal.
     */
    @Override
    public void onPause() {
        isPaused = true;
        isCameraSwitching = false;
        if (bus != null) {
            bus.unregister(this);
        }
        if (notchArea != null) {
            notchArea.onPause();
        }
        unRegisterReceiver();
        platformService.unbindService(BlurStatusManager.class);
        AppUtil.exitCollaborationMode(false);
        mainHandler.removeCallbacks(removeMaskRunnable);
    }

    /**
     * Sticky; the layout change is applied on the main thread.
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSizeChanged) {
        HandlerThreadUtil.runOnMainThread(() -> applyPreviewLayoutSize(previewLayoutSizeChanged));
    }

    @Override
    public void onRestart() {
        updatePreviewSizeWhenExitSplitScreen();
    }

    /**
     * A normal resume resets the first-start flag so the first mode switch uses the first-frame
     * delay. The receiver registration is posted to the main handler, and `isStoped` is cleared
     * last so `isNormalResume` saw its earlier value.
     */
    @Override
    public void onResume() {
        isPaused = false;
        if (getContext() instanceof Activity && !CustomConfigurationUtil.isNohProduct() && !CustomConfigurationUtil.isNopProduct()) {
            Activity activity = (Activity) getContext();
            inMultiWindow = ActivityUtil.isInMultiWindow(activity);
        }
        if (isNormalResume()) {
            isFirstStartCamera = true;
        }
        if (bus != null) {
            bus.register(this);
        }
        mainHandler.post(() -> registerReceiverAndReset());
        platformService.bindService(BlurStatusManager.class, blurStatusManager);
        isStoped = false;
    }

    @Override
    public void onScreenDisplayModeChange(int displayMode) {
        androidx.fragment.app.IntLog.debugInt("onScreenDisplayModeChange, display mode: ", displayMode, TAG);
        if (mFlipTipViewController != null) {
            mFlipTipViewController.onScreenDisplayModeChange(displayMode);
        }
    }

    public void onStartTasks() {
    }

    @Override
    public void onStop() {
        isStoped = true;
    }

    /**
     * Every main page listener sees the event, but their return values are ignored; the result
     * comes from `RelativeLayout`.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (OnTouchListener listener : mainPageTouchListeners) {
            listener.onTouch(this, event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs once. It lays out the preview, then waits for the footer bar container to attach the
     * camera switch callback and, on fold-display products, create the flip tip controller.
     */
    public void preInitMainLayoutAsyncTask() {
        if (isPreInitMainlayout) {
            return;
        }
        isPreInitMainlayout = true;
        setPreviewLayout();
        uiService.getUiLayoutManager().addContainerGotCallback(Location.FOOTER_BAR,
                container -> {
                    FooterBar footerBarView;
                    if (container instanceof FooterBarContainer) {
                        View containerView = container.getView();
                        if (containerView instanceof FooterBar) {
                            footerBarView = (FooterBar) containerView;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    CameraSwitchControllerInterface switchController = footerBarView.getCameraSwitchController();
                    if (switchController != null) {
                        switchController.addSwitchCameraCallback(mCameraSwitchCallback);
                    }
                    if (ProductTypeUtil.isFoldDispProduct()) {
                        mFlipTipViewController = new FlipTipViewController(pluginManager,
                                switchController, getContext(), platformService, bus);
                    }
                });
    }

    public GlobalChangeEvent.AntiColorBackgroundEvent produceBackgroundChangedEvent() {
        return new GlobalChangeEvent.AntiColorBackgroundEvent(isAntiBackgroundNeed);
    }

    public void removeMainPageTouchListener(View.OnTouchListener touchListener) {
        this.mainPageTouchListeners.remove(touchListener);
    }

    public void removeSizeChangAnimListener(AnimatorListenerAdapter sizeChangAnimListener) {
        if (sizeChangeAnimManager != null) {
            sizeChangeAnimManager.removeSizeChangAnimListener(sizeChangAnimListener);
        }
    }

    public void resetPreviewHolderScale() {
        if (previewArea != null) {
            previewArea.resetScaleSize();
        }
    }

    /**
     * Posted to the main thread so the flag and the layout request happen together there, whatever
     * thread the caller is on.
     */
    public void reverseWidthHeight(final boolean shouldReverse) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                shouldReverseWidthHeight = shouldReverse;
                requestLayout();
            }
        });
    }

    public void setFirstStartCamera(boolean isFirstStartCamera) {
        this.isFirstStartCamera = isFirstStartCamera;
    }

    public void setNeedBlackFadeOut(boolean isNeedBlackFadeOut) {
        if (blurStatusManager != null) {
            blurStatusManager.setNeedBlackFadeOut(isNeedBlackFadeOut);
        }
    }

    @Override
    public void setPageSwitcher(PageSwitcher pageSwitcher) {
        //MainViewPage does not need to be switched
    }

    /**
     * The parent background is refreshed only when the offset moves between zero and non-zero. 0
     * to 120 refreshes; 120 to 80 does not, because 120 * 80 is not 0.
     */
    public void setPreviewMaskTranslationY(int translationY) {
        int mask = this.previewMaskTranslationY;
        if ((mask != translationY) && (mask * translationY == 0)) {
            this.previewMaskTranslationY = translationY;
            setBackgroundAfterPreviewTranslated();
        } else {
            this.previewMaskTranslationY = translationY;
        }
        topPreviewMask.setTranslationY(translationY);
        bottomPreviewMask.setTranslationY(translationY);
        leftPreviewMask.setTranslationY(translationY);
        rightPreviewMask.setTranslationY(translationY);
    }

    public void setShowFlipTipOnResume(boolean isNeedRemoveLockAction) {
        isShowFlipTipOnResume = isNeedRemoveLockAction;
    }

    public void setUiService(UiServiceImpl uiService) {
        this.uiService = uiService;
    }

    @Override
    public void show() {
    }

    @Override
    public void showPreviewOverlay() {
        if (previewArea != null && !isMoreMenuShown) {
            previewArea.showPreviewOverlay();
        }
    }

    /**
     * Goes straight to the manager, so unlike `unBlurPreview` it is not blocked by a remote camera
     * switch.
     */
    public void unBlurInQuickStart() {
        blurStatusManager.unBlurPreview(0, 150);
    }

    /**
     * The size animation is posted so it runs after any layout this call requested.
     */
    public void updatePreviewLayout(boolean isNeedRequestLayout) {
        if (isNeedRequestLayout) {
            setPreviewLayout();
        }
        post(() -> updatePreviewSizeAnim());
    }

    @Override
    public void updateZalnoRiaMask() {
        if (sizeChangeAnimManager != null) {
            sizeChangeAnimManager.updateZalnoRiaMaskParams(previewLayout);
        }
    }

    /**
     * Gives the wide layout updater an executor. Size changes become width-over-height ratios for
     * the size animation, marked as a user or HAL lens update, and layout requests call
     * `setPreviewLayout`.
     */
    private void initWideExpandLayoutManager() {
        wideFullSizeLayoutUpdater.init(getContext());
        wideFullSizeLayoutUpdater.setPreviewLayoutExecutor(new WideFullSizeLayoutUpdater.PreviewLayoutExecutor() {
            @Override
            public void startBackgroundAndHolderAnimation(@NonNull Size targetSize, boolean isWideFullSize, boolean isUserLensUpdate) {
                if (sizeChangeAnimManager == null) {
                    return;
                }
                LogHelper.logDebugWithBuilder(new StringBuilder("startBackgroundAndHolderAnimation captureSize=").append(targetSize).append(", isWideFullSize=").append(isWideFullSize).append(", shouldDoAnimation="), isUserLensUpdate, "PreviewLayoutExecutor");
                float ratio = (float) targetSize.getWidth() / targetSize.getHeight();
                BlurViewAnimUtil.PreviewChangeAction previewChangeAction = isUserLensUpdate ? BlurViewAnimUtil.PreviewChangeAction.USER_LENS_UPDATE : BlurViewAnimUtil.PreviewChangeAction.HAL_LENS_UPDATE;
                sizeChangeAnimManager.onPreviewSizeChanged(ratio, isWideFullSize, previewChangeAction);
            }

            @Override
            public void updatePreviewLayout() {
                Log.debug("PreviewLayoutExecutor", "updatePreviewLayout");
                setPreviewLayout();
            }
        });
    }

    /**
     * Static form of hideLightLeakMask, called by the dispatch runnables.
     */
    public static void hideLightLeakMask(MainViewPage target) {
        target.hideLightLeakMask();
    }

    /**
     * Static form of removeBarriersOnUnBlur, called by the dispatch runnables.
     */
    public static void removeBarriersOnUnBlur(MainViewPage target) {
        target.removeBarriersOnUnBlur();
    }

    /**
     * Static form of updatePreviewSizeAnim, called by the dispatch runnables.
     */
    public static void updatePreviewSizeAnim(MainViewPage target) {
        target.updatePreviewSizeAnim();
    }

    /**
     * Static form of showSwitchRoundVideoBlur, called by the dispatch runnables.
     */
    public static void showSwitchRoundVideoBlurTask(MainViewPage page) {
        page.showSwitchRoundVideoBlur();
    }
}
