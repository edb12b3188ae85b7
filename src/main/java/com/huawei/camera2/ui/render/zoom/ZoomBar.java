/*
 * Turns touch gestures, hardware key steps and range configurations into a camera zoom ratio and
 * reports it to a zoom change listener. The shape strategy picks one of two layouts. In the older
 * drawn bar, touches go through dealWithZoomBarAction to the state drawables. In the circular
 * ring, presses, slides, taps and animations move a sweep angle that is mapped to and from zoom
 * values through a line angle scaled by a sparsity rate. ZoomDataManager holds the current, last,
 * target, minimum and maximum values and the quick choices; ZoomStateManager switches the INIT,
 * OPEN and SLIDE drawables; ZoomAnim builds the animators whose callbacks write sweepAngle and
 * sparsityRate back here. A committed value reaches the listener either directly or, with
 * high-precision smooth zoom, as a stepped array through SmoothZoomController, while configuration
 * updates that arrive during a mode switch are held until the switch ends.
 */
package com.huawei.camera2.ui.render.zoom;

import com.huawei.camera.R;
import norrato.ForwardingRunnable;

import app.ui.container.TabContainer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.CommandById;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import mivovia.material.RunnableDispatcher;

import app.callback.ViewActionRunnable;
import app.camera.halffold.LogUtil;
import app.camera.zoom.ZoomPredictor;
import app.camera.zoom.ZoomSmoothCalculator;
import app.mode2.ModeEnvironment;
import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;
import animation2.TranslationFadeAnimStrategy;
import zoom.ZoomCapabilityManager;

import com.huawei.camera.controller.AnimatorDispatchListener;
import com.huawei.camera.controller.CameraEnvUtil;
import com.huawei.camera.controller.LogFormatter;
import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.UiActionRunnable;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.CameraSwitchService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.SuperMacroService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.ZoomService;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.zoom.ZoomBean;
import com.huawei.camera2.function.zoom.controller.SmoothZoomController;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.element.SeekBarController;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.gesture.VerticalScrollHelper;
import com.huawei.camera2.ui.render.OnHalDynamicChangeListener;
import com.huawei.camera2.ui.render.OnZoomChangeListener;
import com.huawei.camera2.ui.render.ZoomBarLayoutUpdater;
import com.huawei.camera2.ui.render.zoom.circlezoom.CircleZoomBarInner;
import com.huawei.camera2.ui.render.zoom.circlezoom.CircleZoomDataManager;
import com.huawei.camera2.ui.render.zoom.circlezoom.CircleZoomUtil;
import com.huawei.camera2.ui.render.zoom.circlezoom.LongLine;
import com.huawei.camera2.ui.render.zoom.circlezoom.QuickChoiceZoomBar;
import com.huawei.camera2.ui.render.zoom.circlezoom.ZoomAnim;
import com.huawei.camera2.ui.render.zoom.circlezoom.ZoomBarOperateCallBack;
import com.huawei.camera2.ui.render.zoom.shapestrategy.OldZoomShapeStrategy;
import com.huawei.camera2.ui.render.zoom.shapestrategy.ShapeStrategy;
import com.huawei.camera2.ui.render.zoom.shapestrategy.ZoomShapeManager;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtils;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements SeekBarController so gesture, key and enable calls from outside use one set of entry
 * points for both layouts, and ClickZoomStopListener so the smooth zoom controller can report
 * through onClickZoomStop that a stepped click zoom has ended.
 */
public class ZoomBar extends FrameLayout implements SeekBarController, SmoothZoomController.ClickZoomStopListener {
    private static final String TAG;
    private ValueAnimator.AnimatorUpdateListener zoomCircleAngleUpdater;
    private Runnable autoSwitchRunnable;
    private final Runnable restoreLongLineRunnable;
    private DynamicAnimation.OnAnimationUpdateListener flingAngleUpdater;
    private ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback2;
    private CameraSwitchService.CameraSwitchCallback cameraSwitchCallback;
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback;
    private Bus bus;
    private TextView bigTextView;
    private TextView detailTextView;
    private QuickChoiceZoomBar quickChoiceZoomBar;
    private LinearLayout quickChoiceZoomLayout;
    private CircleZoomBarInner zoomBarInner;
    private ZoomDataManager zoomDataManager;
    private CircleZoomDataManager circleDataManager;
    private ZoomAnim zoomAnim;
    private ZoomStateManager zoomStateManager;
    private ZoomBarLayoutUpdater zoomBarLayoutUpdater;
    private ZoomVirtualViewHandler virtualViewHandler;
    /**
     * Minimum ratio parsed from the range configuration. It is kept apart from the data manager's
     * minimum because setUseSmoothZoomBar may raise that minimum to 1 and later put this value
     * back. initCircleChildView also lays out the dots from it.
     */
    private float minRatio;
    /**
     * Maximum ratio from the last configuration; only setFrontCameraView reads it.
     */
    private float maxRatio;
    /**
     * Vertical offset of the big text in twins mode. initBigTextTranslationInTwinsMode computes it
     * and keeps it while it is non-zero; clearZoomBarTopOffset sets it to 0 so the next layout
     * computes it again.
     */
    private float bigTextTranslationInTwinsMode;
    /**
     * setUiType sets this when the type changes into ALT_MULTI_WINDOW or into PHONE. The next
     * layout then recomputes the cached twins-mode offset even if it is non-zero.
     */
    private boolean isNeedRefreshTwinsModeBigTextHeight;
    private boolean isTwinsMode;
    /**
     * Scale applied to the ring's line angle and to every big-dot angle. It is 1.0 at rest and
     * changes frame by frame during the sparse, restore and fling animations. Because getLineAngel
     * multiplies by it, the angle-to-value mapping stretches with it.
     */
    private float sparsityRate;
    /**
     * Overscroll accumulated while a drag pushes past either end of the ring. updateSparseLongLine
     * uses it to place the angle beyond that end, and the end of the sparse animation resets it to
     * 0.
     */
    private float zoomRingTranslation;
    /**
     * Makes the sparse and restore long-line animations alternate. While it is true,
     * postSparseLongLineAnim may run once and sets it to false. postRestoreLongLineAnim runs only
     * while it is false and sets it back to true.
     */
    private boolean isNeedSparseLongLine;
    /**
     * Sign of the movement that caused the last snap; a later move with the opposite sign releases
     * the snap.
     */
    private float lastDelta;
    /**
     * Number of move events the ring has been held on a big dot. 0 means not snapped. It returns
     * to 0 when the hold reaches 12, the direction flips or the move is too fast.
     */
    private int adsorbCount;
    private VerticalScrollHelper verticalScrollHelper;
    /**
     * Requested enable state. setEnable writes it, and runDoSetEnable applies it on the main
     * thread, including after a mode switch ends.
     */
    private volatile boolean isZoomBarEnable;
    /**
     * When true only taps on quick choices zoom. The ring's open state is refused, and the bar is
     * visible only with more than one choice.
     */
    private boolean isOnlyClickEnable;
    private boolean isFrontCamera;
    /**
     * True between the camera switch begin and end callbacks; passed to the quick choice fade
     * decision at mode switch begin.
     */
    private boolean isCameraSwitching;
    /**
     * The ring's layout state (INIT, OPEN or SLIDE) as this view tracks it. zoomStateManager keeps
     * its own state, and most paths set both together.
     */
    private ZoomUtils.State currentState;
    private ZoomUtils.Rotation currentRotation;
    /**
     * Last sticker orientation in clockwise degrees; 0 until the first orientation event arrives.
     */
    private int currentOrientation;
    private UiType uiType;
    private OnZoomChangeListener zoomChangeListener;
    private OnZoomChangeListener.VisibilityChangeListener onVisibilityChangeListener;
    private OnHalDynamicChangeListener halDynamicChangeListener;
    private View.OnTouchListener onTouchListener;
    private SmoothZoomController smoothZoomController;
    private ZoomSmoothCalculator clickSmoothZoomController;
    private SeekBarController.DisableSlideListener disableSlideListener;
    private Handler handler;
    private Runnable zoomChangeRunnable;
    /**
     * True when the current gesture began in INIT. Together with isMoveZoomEvent it tells a tap on
     * the ring from a slide, and it is cleared at the end of each gesture.
     */
    private boolean isClickInInitState;
    /**
     * When true, updateVisibility hides the bar whatever isZoomBarEnable says.
     */
    private boolean isCurUseSmoothZoomBar;
    /**
     * Set at ACTION_DOWN when the press lies outside the active area. The rest of that gesture is
     * refused, and the flag is cleared on UP or CANCEL.
     */
    private boolean isDownEventOutside;
    /**
     * Decided at mode switch begin. When true, the next configuration is applied as the quick
     * choices fade out and back in rather than at once.
     */
    private boolean isDoAlphaAnimatorOnSwitchModeEnd;
    /**
     * Configuration held back while a mode switch is in progress. onSwitchModeEnd or
     * setAlphaFromEffectBar applies it; it is null when the last configuration was applied
     * directly.
     */
    private RangeConfiguration rangeConfiguration;
    private final Runnable hideTahBigTextQuickZoom;
    private final Runnable hideTahBigTextRing;
    /**
     * Last applied choice list, zoom value string and min/max pair. updateQuickChoiceZoom compares
     * each new configuration against them to skip rebuilding the choices or setting the value
     * again, and clearStashZoom empties all three.
     */
    private List<ZoomChoice> stashChoice;
    private String stashZoomValue;
    private Pair<String, String> stashMinMax;
    private AnimatorSet zoomBarFadeInAnim;
    /**
     * True between the super macro enter and exit callbacks; isSuperTeleMacro reads it for the
     * quick choice labels.
     */
    private boolean isSuperMacro;
    private UserActionService.ActionCallback effectBarVisibleActionCallback;
    private SuperMacroService.SuperMacroCallback superMacroCallback;
    private ZoomService.OnVerticalScrollListener onVerticalScrollListener;
    private AnimatorSet initStateClickQuickAnim;
    private ObjectAnimator quickChoiceHideAlphaAnimator;
    private ObjectAnimator quickChoiceShowAlphaAnimator;
    private SpringAnimation flingAnim;
    private AnimatorSet openStateClickQuickAnim;
    private CameraService mCameraService;
    private List<LongLine> bigDotViews;
    private List<Float> bigDotOffsets;
    /**
     * Ensures the circular bar is added at most once, whichever comes first: the first touch or
     * the end of a mode switch.
     */
    private AtomicBoolean hasCircleZoomBarInit;
    /**
     * Current ring angle and the single source of the pointer position; offset2ZoomValue turns it
     * into a zoom value. In range it lies within [0, getLineAngel()]. Values outside are
     * overscroll that the fling animation pulls back.
     */
    private float sweepAngle;
    /**
     * Start angle, end angle and starting sparsity rate of the current fling. runFlingAngleUpdate
     * uses them to bring the sparsity rate back to 1.0 along the way.
     */
    private float flingFromAngle;
    private float flingToAngle;
    private float flingSparsityRate;
    /**
     * Inertia animator, created once. initAnim adds its end and update listeners, so every run
     * reuses the same listeners.
     */
    private ValueAnimator velocityAnim;
    private Runnable longPressRunnable;
    private Runnable longPressRawRunnable;
    private Runnable longPressOnlyOneButtonRunnable;
    private Runnable openStateLongPressRunnable;
    /**
     * True once the current gesture has produced a move. A tap on a quick choice changes the zoom
     * only while this is false.
     */
    private boolean isMoveZoomEvent;
    /**
     * Selected quick choice, or -1 when the value is below every choice. It starts at 1 and
     * isQuickSelect overwrites it on every value change.
     */
    private int quickChoiceIndex;
    /**
     * Records which of the IDLE, FADE_IN, FADE_OUT, RESTORE and MOVE_END animations is running.
     * clickOutsideToInitState asks it which exit animation to play.
     */
    private ZoomUtils.AnimStateTracker animStateTracker;

    private boolean isVideoRecoding;

    private boolean isNeedZoomMoveAnim;
    private boolean isInClickQuickChoiceZoom;
    private boolean isInClickCircleZoom;
    private int currentModeId;

    /**
     * Input for the zoom predictor. handleMove fills it during a drag, and the circle release
     * reports and resets it. A last time of 0 marks a new gesture.
     */
    private ZoomPredictor.PredictionParameter predictionParameter;
    /**
     * Visible quick choice buttons, replaced by getQuickZoomButtons and hit-tested in screen
     * coordinates on each circle-mode event.
     */
    private List<View> quickZoomButtons;
    /**
     * Obtained once and fed every circle-mode event; handleSlipOpenState reads it at the release.
     */
    private VelocityTracker velocity;
    /**
     * X of the last press in circle mode; drag and swipe distances are measured from it.
     * handleUnSupportOpenState treats a value of exactly 0 as no recorded press.
     */
    private float downX;
    /**
     * Results of CircleZoomUtil.handleClickCircleZoomBar are compared with this value; a match
     * means the tap gave no angle and is ignored.
     */
    private final float invalidAngleValue /* = -1.0f */;
    /**
     * Ensures the inner bar's callback lays out the big text for the sticky orientation only once.
     */
    private AtomicBoolean isInitBigTextLayout;
    private ZoomBarOperateCallBack zoomBarOperateCallBack;
    private ShapeStrategy shapeStrategy;
    private boolean isNewZoomSupported;

    /**
     * Stepped zoom values prepared by broadcastZoomChanged for the last click zoom;
     * delayZoomWrapper sends them.
     */
    private List<Float> sentZoomArray;

    /**
     * Rebuilt on every handleMove so the posted sparse animation starts from the latest touch x.
     */
    private Runnable sparseLongLineRunnable;
    /**
     * Holds the press timestamp from ACTION_DOWN until the release, where it is replaced by the
     * elapsed duration before being reported.
     */
    private long zoomMoveDurationTime = 0L;

    /**
     * Set when a zoom change crosses 1x on a product without hot switching. Consumed at mode
     * switch end to play the initial big-text animation.
     */
    private boolean isNeedShowBigTextForSpecialProduct = false;

    /**
     * Most defaults are assigned before the managers are built. ZoomAnim and CircleZoomDataManager
     * take the data manager and ZoomStateManager takes both, so that construction order has to be
     * kept.
     */
    public ZoomBar(Context context) {
        super(context);
        this.isClickInInitState = false;
        this.hasCircleZoomBarInit = new AtomicBoolean(false);
        // Main-looper handler. Message 2 is the delayed HAL dynamic reset sent by
        // updateHalDynamicState; if no newer zoom arms it again, it tells the listener the dynamic
        // state is over with no expected value. The key-repeat runnable and delayed state
        // runnables also run here.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Message 2 is only queued after updateHalDynamicState has checked that
                // halDynamicChangeListener is set.
                if (message.what == 2) {
                    halDynamicChangeListener.onHalDynamicChange(Boolean.FALSE, -1.0f);
                } else {
                    Log.verbose(ZoomBar.TAG, "Unhandled message: " + message.what);
                }
            }
        };
        this.isCurUseSmoothZoomBar = false;
        this.isDownEventOutside = false;
        this.isNeedSparseLongLine = true;
        this.sparsityRate = 1.0f;
        this.zoomRingTranslation = 0.0f;
        this.bigDotViews = new ArrayList<>();
        this.adsorbCount = 0;
        this.verticalScrollHelper = new VerticalScrollHelper();
        this.sweepAngle = 0.0f;
        this.flingFromAngle = 0.0f;
        this.flingToAngle = 0.0f;
        this.flingSparsityRate = 0.0f;
        this.currentModeId = 0;
        this.currentState = ZoomUtils.State.INIT;
        this.currentRotation = ZoomUtils.Rotation.VERTICAL;
        this.animStateTracker = new ZoomUtils.AnimStateTracker(ZoomUtils.AnimState.IDLE, ZoomUtils.AnimState.IDLE);
        this.predictionParameter = new ZoomPredictor.PredictionParameter();
        this.quickZoomButtons = new ArrayList<>();
        this.isMoveZoomEvent = false;
        // Default selection until the first value arrives; isQuickSelect replaces it.
        this.quickChoiceIndex = 1;
        this.currentOrientation = 0;
        this.velocity = VelocityTracker.obtain();
        this.downX = 0.0f;
        this.invalidAngleValue = -1.0f;
        this.isInitBigTextLayout = new AtomicBoolean(false);
        this.shapeStrategy = new OldZoomShapeStrategy();
        this.isNewZoomSupported = false;
        // Callback handed to the inner ring. It reads the live sweep angle and lays out the big
        // text once for the current sticky orientation.
        this.zoomBarOperateCallBack = new ZoomBarOperateCallBack() {
            @Override
            public float getSwipeAngle() {
                return sweepAngle;
            }

            @Override
            public void initBigTextLayout() {
                if (!isInitBigTextLayout.get()) {
                    onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
                    isInitBigTextLayout.set(true);
                }
            }
        };
        this.sentZoomArray = null;
        this.zoomCircleAngleUpdater = new AnimatorDispatchListener(this, 3);
        this.autoSwitchRunnable = new RunnableDispatcher(this, 18);
        this.restoreLongLineRunnable = new SwitchedActionTask(this, 23);
        // Fling spring updates go to runFlingAngleUpdate, which moves the sweep angle and relaxes
        // the sparsity rate.
        this.flingAngleUpdater = (animation, value, velocity) -> runFlingAngleUpdate(animation, value, velocity);
        this.smoothZoomController = new SmoothZoomController(getContext());
        this.velocityAnim = new ValueAnimator();
        // A real change between two named modes clears the stash, so the next configuration is
        // applied in full. A source named with the literal string "null" keeps the stash. The
        // scene mode id is stored for the monkey range check in broadcastZoomChanged; an unmapped
        // name keeps the previous id.
        this.modeSwitchCallback2 = new ModeSwitchService.ModeSwitchCallback2() {
            @Override
            public void onSwitchModeBegin(@NonNull ModeSwitchService.ModeParam fromMode,
                    @NonNull ModeSwitchService.ModeParam toMode) {
                if (!"null".equals(fromMode.name) && !Objects.equals(fromMode.name, toMode.name)) {
                    clearStashZoom();
                }
                Log.info(ZoomBar.TAG, "on switch mode begin " + toMode.name);
                Integer modeId = CameraSceneModeUtil.getSceneModeMap().get(toMode.name);
                if (modeId != null) {
                    currentModeId = modeId;
                }
                isDoAlphaAnimatorOnSwitchModeEnd = ZoomUtils.isDoQuickChoiceAlphaAnimatorStatus(fromMode, toMode,
                        isCameraSwitching);
            }
        };
        // Tracks whether a camera switch is running so that mode switch begin can decide on the
        // quick choice fade.
        this.cameraSwitchCallback = new CameraSwitchService.CameraSwitchCallback() {
            @Override
            public void onCameraSwitchBegin(String cameraId) {
                final String TAG_CAMERA_ID = "onCameraSwitchBegin currentCameraId=";
                ValueUtil.debugLog(TAG_CAMERA_ID, cameraId, ZoomBar.TAG);
                isCameraSwitching = true;
            }

            @Override
            public void onCameraSwitchEnd(String cameraId) {
                final String TAG_CAMERA_ID = "onCameraSwitchEnd targetCameraId=";
                ValueUtil.debugLog(TAG_CAMERA_ID, cameraId, ZoomBar.TAG);
                isCameraSwitching = false;
            }
        };
        this.bus = ActivityUtil.getBus(context);
        this.isDoAlphaAnimatorOnSwitchModeEnd = false;
        this.clickSmoothZoomController = new ZoomSmoothCalculator(getContext());
        // Empty stash values never match a real configuration, so the first configuration is
        // always applied.
        this.stashChoice = Collections.EMPTY_LIST;
        this.stashZoomValue = "";
        this.stashMinMax = Pair.create("", "");
        // Posted 1500 ms after a quick-choice center tip is shown and removed before each new tip,
        // so the tip hides 1500 ms after the last tap.
        this.hideTahBigTextQuickZoom = () -> ((UiServiceInterface) CameraEnvUtil.getEnvironmentObject(this,
                UiServiceInterface.class)).hideCenterTip(300L);
        this.hideTahBigTextRing = new CommandById(this, 24);
        this.isSuperMacro = false;
        // Effect bar becoming visible unlocks redraw and may finish a pending mode switch;
        // becoming hidden locks redraw and resets the state. Entering the gallery drops an open
        // ring without animation.
        this.effectBarVisibleActionCallback = new UserActionService.ActionCallback() {
            @Override
            public void onAction(UserActionService.UserAction action, Object result) {
                if (action == UserActionService.UserAction.ACTION_EFFECT_BAR_VISIBILITY_CHANGED) {
                    if (result instanceof Boolean) {
                        if ((boolean) result) {
                            unLockInvalidate();
                        } else {
                            lockInvalidate();
                        }
                    }
                } else if (action == UserActionService.UserAction.ACTION_ENTER_GALLERY) {
                    clickOutsideToInitStateWithoutAnim();
                }
            }
        };
        // Both callbacks refresh the quick choice labels, because isSuperTeleMacro reads
        // isSuperMacro.
        this.superMacroCallback = new SuperMacroService.SuperMacroCallback() {
            @Override
            public void onEnter() {
                isSuperMacro = true;
                updateQuickChoice(isSuperTeleMacro());
            }

            @Override
            public void onExit() {
                isSuperMacro = false;
                updateQuickChoice(isSuperTeleMacro());
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }
        };
        // Destroy clears the stash, and pause hands the state manager and animations to the shape
        // strategy. Resume clears the stash unless the activity is coming back from the gallery,
        // so a gallery round trip keeps the cached zoom.
        this.lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
            @Override
            public void onDestroy() {
                clearStashZoom();
            }

            @Override
            public void onPause() {
                shapeStrategy.onPause(zoomStateManager, zoomAnim, ZoomBar.this);
            }

            @Override
            public void onResume() {
                ActivityUtil.getPlatformService(getContext()).ifPresent(service -> {
                    ActivityLifeCycleService target = service.getService(ActivityLifeCycleService.class);
                    if (target == null) {
                        Log.error(TAG, "alService is null");
                        return;
                    }
                    if (!target.isGalleryInOut()) {
                        clearStashZoom();
                    }
                });
            }
        };

        ZoomBar.this.isVideoRecoding = false;
        this.isNeedShowBigTextForSpecialProduct = false;

        // The strategy replaces the default and chooses between the older drawn bar and the
        // circular layout for this view's lifetime.
        this.shapeStrategy = ZoomShapeManager.getInstance().getShapeStrategy(); // 获取新老布局的场景
        this.isNewZoomSupported = this.shapeStrategy.isNewZoomSupported();
        // Only the older layout paints in onDraw, and a FrameLayout skips onDraw unless
        // will-not-draw is cleared.
        if (!this.isNewZoomSupported) {
            setWillNotDraw(false);
        }

        // The data manager is shared by reference. The animation, circle data, state and
        // accessibility helpers all read the values this view writes into it.
        this.zoomDataManager = new ZoomDataManager(this);
        this.zoomAnim = new ZoomAnim(getContext(), this.zoomDataManager, this);
        this.circleDataManager = new CircleZoomDataManager(this.zoomDataManager);
        this.zoomStateManager = new ZoomStateManager(this, this.zoomDataManager, this.zoomAnim, this.bus);

        this.zoomBarLayoutUpdater = new ZoomBarLayoutUpdater(context, this);
        this.isTwinsMode = CircleZoomUtil.isTwinsMode(this.zoomBarLayoutUpdater);

        this.virtualViewHandler = new ZoomVirtualViewHandler(this, this.zoomDataManager);
        this.mCameraService = (CameraService) CameraEnvUtil.getEnvironmentObject(this, CameraService.class);
        // Registers the five platform callbacks above. The platform service must be present;
        // otherwise none is added.
        addCallBack();

        HandlerThreadUtil.runOnMainThread(true, new SwitchRunnable(this, 23));
        if (ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class) instanceof UiServiceImpl) {
            ((UiServiceImpl) ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class)).getResourceReleaser()
                    .registerStrategy(this, new TranslationFadeAnimStrategy());
        }
        // Only the circular layout uses child drawing order and the inertia listeners. initAnim
        // adds listeners on each call, so it runs only here.
        if (UiUtil.isNewZoomSupported()) {
            setChildrenDrawingOrderEnabled(true);
            this.initAnim();
        }

        // Lets children draw outside this frame's bounds.
        setClipChildren(false);
    }

    /**
     * On a product without hot switching, stops a slide from passing through values near 1x.
     * Moving up from below 1 jumps to exactly 1; dropping below 1 from 1 or above jumps straight
     * to the minimum. Example with minimum 0.6: at 0.6 a slide to 0.8 gives 1, and at 1.2 a slide
     * to 0.9 gives 0.6. Either jump flags the big text for display.
     */
    private float adaptSpecialProduct(float value) {
        if (zoomDataManager.getCurrentValue() < 1 && value > zoomDataManager.getCurrentValue()) {
            value = 1;
            isNeedShowBigTextForSpecialProduct = true;
        } else if (zoomDataManager.getCurrentValue() >= 1 && value < 1) {
            value = zoomDataManager.getMinValue();
            isNeedShowBigTextForSpecialProduct = true;
        }
        return value;
    }

    /**
     * Each of the five services is fetched from the platform service and used at once, so each
     * must be registered there.
     */
    private void addCallBack() {
        ActivityUtil.getPlatformService(getContext()).ifPresent(service -> {
            service.getService(UserActionService.class).addActionCallback(effectBarVisibleActionCallback);
            service.getService(ActivityLifeCycleService.class).addCallback(lifeCycleCallback);
            service.getService(SuperMacroService.class).addSuperMacroCallback(superMacroCallback);
            service.getService(ModeSwitchService.class).addModeSwitchCallback2(modeSwitchCallback2);
            service.getService(CameraSwitchService.class).addCameraSwitchCallback(cameraSwitchCallback);
        });
    }

    /**
     * Broadcasts the current value unless it equals lastValue. With high precision and valid click
     * smoothing, it starts from where the running smooth zoom stopped, cancels any slide zoom,
     * builds the stepped array, announces the last step as the expected HAL value and waits the
     * calculator's time before sending. Otherwise the value goes straight to onZoomChanged.
     */
    private void broadcastZoomChanged(float lastValue) {
        if (MathUtil.floatEqual(lastValue, zoomDataManager.getCurrentValue())) {
            return;
        }
        // Under the monkey test the value is also checked against the current mode's zoom bean. It
        // is dropped when it lies outside the bean's range or when the mode has no bean.
        if (ActivityManager.isUserAMonkey()) {
            ZoomBean zoomBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(currentModeId);
            if (zoomBean == null) {
                Log.error(TAG, "monkey currentModeId : " + currentModeId + ", zoom bean is null.");
                return;
            }
            float zoomValueToBroadcast = zoomDataManager.getCurrentValue();
            if (zoomValueToBroadcast < zoomBean.getMin() || zoomValueToBroadcast > zoomBean.getMax()) {
                Log.error(TAG, "monkey newZoomValue : " + zoomValueToBroadcast + ", zoom value out of bounds.");
                return;
            }
        }
        float smoothLastValue;
        if (ZoomCapabilityManager.isHighPrecisionSupported(ZoomUtils.isFrontCamera(mCameraService))
                && clickSmoothZoomController.isDataValid() && clickSmoothZoomController.isCurrentModeSupported()) {
            // Example with bounds 0.6 to 10: a previous click zoom stopped at 2.3 gives a start of
            // 2.3, while a stop value of 12 is rejected and lastValue is used instead.
            smoothLastValue = ZoomUtils.stopAndUpdateLastZoom(smoothZoomController);
            if (smoothLastValue < zoomDataManager.getMinValue() || smoothLastValue > zoomDataManager.getMaxValue()) {
                smoothLastValue = lastValue;
            }
            if (smoothZoomController.isSlideZooming()) {
                smoothZoomController.cancelZoom();
            }
            sentZoomArray = clickSmoothZoomController.generateWaitTimes(smoothLastValue, zoomDataManager);
            // Registered before the array is produced so that onClickZoomStop can deliver END for
            // it.
            smoothZoomController.setClickZoomStopListener(this);
            if (sentZoomArray != null && sentZoomArray.size() > 0) {
                updateHalDynamicState(true, sentZoomArray.get(sentZoomArray.size() - 1));
            }
            ZoomUtils.sleepBeforeZoomInZoomThread(clickSmoothZoomController.getWaitTime(), this);
        } else {
            onZoomChanged(zoomDataManager.getCurrentValue());
        }
    }

    /**
     * Cancels every ring animation; used when the state is forced back to INIT. cancelAnim below
     * is the lighter set stopped at each press.
     */
    private void cancelAllAnim() {
        cancelFlingAnim();
        cancelVelocityAnim();

        cancelInitClickQuickZoomAnim();
        cancelOpenClickQuickZoomAnim();

        cancelZoomBarFadeInAnim();
        zoomAnim.cancelZoomBarFadeOutAnim();
        zoomAnim.cancelMoveEndAnim();
        zoomAnim.cancelRestoreAfterNoOperationAnim();
        zoomAnim.cancelRestoreLongLineAnim();
        zoomAnim.cancelSparseLongLineAnim();
    }

    /**
     * At ACTION_DOWN, stops only the inertia, no-operation restore, fade-out and long-line
     * animations. Fling, quick-zoom and fade-in animations keep running.
     */
    private void cancelAnim() {
        velocityAnim.cancel();

        if (zoomAnim != null) {
            zoomAnim.cancelRestoreAfterNoOperationAnim();
            zoomAnim.cancelZoomBarFadeOutAnim();
            zoomAnim.cancelRestoreLongLineAnim();
            zoomAnim.cancelSparseLongLineAnim();
        }
    }

    /**
     * Clears the reference so scrollByVelocity sees no running fling and initFlingAnim builds a
     * fresh spring.
     */
    private void cancelFlingAnim() {
        if (flingAnim == null) {
            return;
        }
        flingAnim.cancel();
        flingAnim = null;
    }

    /**
     * The set is kept after cancelling, because startInitStateClickQuickAnim reuses it.
     */
    private void cancelInitClickQuickZoomAnim() {
        if (initStateClickQuickAnim == null) {
            return;
        }
        initStateClickQuickAnim.cancel();
    }

    private void cancelOpenClickQuickZoomAnim() {
        if (openStateClickQuickAnim == null) {
            Log.warn(TAG, "openStateClickQuickAnim null");
            return;
        }
        openStateClickQuickAnim.cancel();
    }

    private void cancelVelocityAnim() {
        if (velocityAnim == null) {
            Log.error(TAG, "cancelVelocityAnim velocityAnim null");
            return;
        }
        velocityAnim.cancel();
    }

    /**
     * One key step: the default change for the current value, negated for zoom out, applied
     * through setValueBy.
     */
    private void changeZoomValue(boolean isZoomUp) {
        float zoomChange = (isZoomUp ? 1 : -1) * ZoomUtils.calcDefaultZoomChange(zoomDataManager.getCurrentValue());
        setValueBy(zoomChange);
    }

    /**
     * Re-measures the inner bar when its children report invalid sizes; called before the fade-in
     * animation is built.
     */
    private void checkZoomBarHeight() {
        if (zoomBarInner != null && !zoomBarInner.isChildViewValid()) {
            Log log = Log.begin(TAG, "initZoomAnim");
            zoomBarInner.initHeight();
            log.end();
        }
    }

    /**
     * Rebuilds the ring when it holds fewer children than the circle data expects. The first child
     * is set aside and added back after the rebuild, and the state is forced to INIT before layout
     * so the ring is laid out closed.
     */
    private void checkZoomViewAndUpdate() {
        // 子视图数量不足时，重新更新视图
        if (zoomBarInner != null && circleDataManager != null && zoomBarInner.getChildCount() < circleDataManager.getTotalCount()) {
            View textView = null;
            if (zoomBarInner.getChildCount() > 0) {
                textView = zoomBarInner.getChildAt(0);
            }
            zoomBarInner.removeAllViews();
            Log.info(TAG, "checkZoomViewAndUpdate");
            initBigDotViewsAlpha();
            setCurrentState(ZoomUtils.State.INIT);
            zoomStateManager.switchState(ZoomUtils.State.INIT);
            layoutChildren();
            updateCircleZoomLayout();
            zoomBarInner.updateLongLines();
            if (textView != null) {
                zoomBarInner.addView(textView);
            }
            Log.info(TAG, "checkZoomViewAndUpdate end");
        }
    }

    /**
     * Empty values never match a real configuration, so the next updateQuickChoiceZoom applies the
     * choices and the value in full.
     */
    private void clearStashZoom() {
        Log.info(TAG, "clear stash zoom");
        stashChoice = Collections.EMPTY_LIST;
        stashZoomValue = "";
        stashMinMax = Pair.create("", "");
    }

    /**
     * Same INIT reset as clickOutsideToInitState, without fade or restore animations; only the
     * circular layout is affected.
     */
    private void clickOutsideToInitStateWithoutAnim() {
        Log.debug(TAG, "got to gallery, so change to init state.");
        if (UiUtil.isNewZoomSupported()) {
            reInitZoomFromOpenState();
            currentState = ZoomUtils.State.INIT;
            zoomStateManager.switchState(currentState);
            layoutChildren();
        }
    }

    /**
     * Feeds the velocity tracker and works out which quick choice button, if any, lies under the
     * finger before the action is dispatched.
     */
    private boolean dealWithCircleZoomBarAction(MotionEvent motionEvent) {
        velocity.addMovement(motionEvent);
        int quickChoiceClickIndex = getCurrentQuickChoiceIndex(motionEvent);

        boolean isTouchEventConsumed = true;
        isTouchEventConsumed = dealWithCircleZoomBarActionInDifferentAction(motionEvent, isTouchEventConsumed,
                motionEvent.getX(), motionEvent.getY(), quickChoiceClickIndex);
        return isTouchEventConsumed;
    }

    /**
     * Circle-mode touch handling. Returning false from ACTION_DOWN makes the platform withhold the
     * rest of the gesture from this view. When the open state is unsupported, the press only arms
     * a long-press runnable and the release is treated as a tap or a swipe over the quick choices.
     */
    private boolean dealWithCircleZoomBarActionInDifferentAction(MotionEvent motionEvent, boolean isTouchEventConsumed, float x,
            float y, int quickChoiceIndex) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Press timestamp. At the release it becomes the gesture duration, and before that
                // it tells a short tap from a long one.
                zoomMoveDurationTime = SystemClock.elapsedRealtime();
                initVariables(x, y);
                // Outside presses reset to INIT. Equal minimum and maximum leave nothing to zoom,
                // so the gesture is refused.
                if (whetherExitActionDown(x)) return false;
                handleBeforeClickQuickZoom(quickChoiceIndex, x);
                // Without an open state the press is consumed here and never reaches the drawable.
                if (setLongPressRawRunnable()) return true;
                isTouchEventConsumed = zoomStateManager.getActionDrawable().newOnActionDown(x, y, quickChoiceIndex);
                updateNeedVibrate(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (isDownEventOutside) {
                    return false;
                }
                if (!isSupportOpenState()) {
                    return true;
                }
                if (!zoomStateManager.getActionDrawable().newOnActionMove(x, y, quickChoiceIndex)) {
                    Log.error(TAG, "on action move return false");
                    return false;
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // 读屏模式下的短按双击，切换到下一个快速选档
                if (isAccessibilityShortDoubleClick(quickChoiceIndex)) {
                    // A screen-reader double tap moves the selection to the next choice and wraps
                    // at the end: with four buttons and index 3 selected, the next index is 0.
                    quickChoiceIndex = (this.quickChoiceIndex + 1) % this.quickZoomButtons.size();
                }
                if (!isSupportOpenState()) {
                    rmvLongPressRawRunnable();
                    handleUnSupportOpenState(x, quickChoiceIndex);
                    break;
                }
                if (isDownEventOutside) {
                    isDownEventOutside = false;
                    return false;
                }
                handleCircleZoomActionUp(motionEvent, x, y, quickChoiceIndex);
                break;
            }
            default:
                break;
        }

        // Consumed events are also forwarded to the registered touch listener, which must be set
        // before the first such event.
        handleExtraOntouchListener(motionEvent, isTouchEventConsumed);
        return isTouchEventConsumed;
    }

    /**
     * Touch handling for the older layout. In right-to-left layouts x is mirrored so the drawables
     * always work in left-to-right coordinates.
     */
    private boolean dealWithZoomBarAction(MotionEvent motionEvent) {
        float x = AppUtil.isLayoutDirectionRtl() ? getWidth() - motionEvent.getX() : motionEvent.getX();
        float y = motionEvent.getY();
        boolean isTouchEventConsumed = true;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                zoomMoveDurationTime = SystemClock.elapsedRealtime();
                // An outside press drops back to INIT unless a state switch animation is running,
                // and the gesture is refused.
                isDownEventOutside = zoomStateManager.getCurrentStateDrawable().isDownEventOutsideAreaOld(x, y);
                if (isDownEventOutside) {
                    Log.info(TAG, "onTouchEvent DOWN ignored, state=" + ", X=" + x);
                    if (!zoomStateManager.isSwitchAnimating()) {
                        zoomStateManager.switchState(ZoomUtils.State.INIT);
                        invalidate();
                    }
                    return false;
                }
                // A range of a single value cannot be zoomed, so the press is refused.
                if (zoomDataManager != null && MathUtil.floatEqual(zoomDataManager.getMinValue(), zoomDataManager.getMaxValue())) {
                    return false;
                }
                isTouchEventConsumed = zoomStateManager.getActionDrawable().onActionDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDownEventOutside) {
                    return false;
                }
                if (!zoomStateManager.getActionDrawable().onActionMove(x, y)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isDownEventOutside) {
                    isDownEventOutside = false;
                    return false;
                }
                dealWithZoomBarActionUp(x, y);
                break;
            default:
                break;
        }
        if (isTouchEventConsumed) {
            onTouchListener.onTouch(this, motionEvent);
        }
        return isTouchEventConsumed;
    }

    /**
     * Turns the stored press time into the gesture duration before the drawable's release and the
     * report.
     */
    private void dealWithZoomBarActionUp(float x, float y) {
        this.zoomMoveDurationTime = SystemClock.elapsedRealtime() - this.zoomMoveDurationTime;
        this.virtualViewHandler.zoomOnTouchMode();
        this.zoomStateManager.getActionDrawable().onActionUp(x, y);
        ZoomUtils.refreshZoomMoveTimeAndPost(this.bus, zoomMoveDurationTime);
    }

    /**
     * A tap on the ring makes the tapped angle the target. The quick choice matching the resulting
     * value is then marked as selected.
     */
    private void doHandleClickCircleZoomBar(MotionEvent event) {
        isInClickCircleZoom = true;
        float angle = CircleZoomUtil.handleClickCircleZoomBar(event, zoomBarInner, circleDataManager);
        if (Float.compare(angle, invalidAngleValue) != 0) {
            handleClickZoomCircleEvent(angle);
            float zoom = zoomDataManager.getCurrentValue();
            int quickChoiceIndex = isQuickSelect(zoom);
            updateQuickChoiceZoomBar(quickChoiceZoomBar, quickChoiceIndex);
        }
    }

    /**
     * Fades the quick choices out and in while the new configuration is applied. If the views or
     * animators are missing, the configuration is applied at once instead.
     */
    private void doQuickChoickAlphAnimator(RangeConfiguration rangeConfiguration) {
        if (quickChoiceZoomBar == null || quickChoiceZoomLayout == null) {
            updateQuickChoiceZoom(rangeConfiguration);
            return;
        }
        // Both alpha animators are taken from the quick choice bar once and reused.
        if (quickChoiceHideAlphaAnimator == null) {
            quickChoiceHideAlphaAnimator = quickChoiceZoomBar.getQuickChoickHideAlphaAnimator(quickChoiceZoomLayout);
        }
        if (quickChoiceShowAlphaAnimator == null) {
            quickChoiceShowAlphaAnimator = quickChoiceZoomBar.getQuickChoickShowAlphaAnimator(quickChoiceZoomLayout);
        }
        if (quickChoiceHideAlphaAnimator == null || quickChoiceShowAlphaAnimator == null) {
            updateQuickChoiceZoom(rangeConfiguration);
            return;
        }
        // A new listener is added on every call to the cached hide animator. The update runs when
        // the hide ends, and the listener then removes itself.
        quickChoiceHideAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animation.removeListener(this);
                updateQuickChoiceZoom(rangeConfiguration);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(quickChoiceHideAlphaAnimator, quickChoiceShowAlphaAnimator);
        animatorSet.start();
        Log.debug(TAG, "doQuickChoickAlphAnimator");
    }

    /**
     * Enable changes are applied on the main thread.
     */
    private void doSetEnable() {
        HandlerThreadUtil.runOnMainThread(new ZoomHideRunnable(this, 1));
    }

    /**
     * Maps the raw touch to layout coordinates and returns the first fully opaque visible button
     * that contains it, or -1. While the fade-in animation runs no button counts, so half-shown
     * buttons cannot be hit.
     */
    private int getCurrentQuickChoiceIndex(MotionEvent motionEvent) {
        // 屏幕坐标转换为view横屏坐标
        Point position = LandscapeUtil.getLayoutPoint((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
        int currentQuickChoice = -1;
        if (zoomAnim.zoomBarFadeInAnimIsRunning(zoomBarFadeInAnim)) {
            return currentQuickChoice;
        }

        for (int quickChoiceIndex = 0; quickChoiceIndex < quickZoomButtons.size(); quickChoiceIndex++) {
            Rect rect = DevkitUiUtil.getLocationOnScreen(quickZoomButtons.get(quickChoiceIndex));
            if (rect != null && rect.contains(position.x, position.y)) {
                if (Float.compare(quickZoomButtons.get(quickChoiceIndex).getAlpha(), 1.0f) == 0) {
                    androidx.activity.result.MessageLog.debugInt("quick choice index = ", quickChoiceIndex, TAG);
                    currentQuickChoice = quickChoiceIndex;
                    break;
                }
            }
        }
        return currentQuickChoice;
    }

    /**
     * Full sweep of the ring scaled by the sparsity rate. With a base of 120 and a rate of 1.5 it
     * is 180, which is how the overscroll animations stretch the ring.
     */
    private float getLineAngel() {
        float lineAngel = CircleZoomUtil.getLineAngel(zoomDataManager);
        return lineAngel * sparsityRate;
    }

    /**
     * Pushes the current choices to the quick choice bar and takes its visible buttons as the new
     * hit-test list.
     */
    private void getQuickZoomButtons() {
        if (quickChoiceZoomBar == null) {
            return;
        }
        quickChoiceZoomBar.updateZoomValue(zoomDataManager.getQuickChoices(), isSuperTeleMacro(), zoomDataManager.getMinValue());
        quickZoomButtons.clear();
        quickZoomButtons = quickChoiceZoomBar.getVisibleQuickChoiceList();
    }

    /**
     * Decides what a release means. A tap on another quick choice ends here; a tap on the ring
     * zooms to the tapped angle; anything else ends a slide. Only the last two start the move-end
     * animation and report an open zoom.
     */
    private void handleActionUpByOperation(MotionEvent motionEvent, int quickChoiceIndex) {
        if (isClickChangeQuickChoice(quickChoiceIndex)) {
            handleClickQuickChoice(quickChoiceIndex);
            return;
        } else if (CircleZoomUtil.isClickCircleZoomBar(zoomBarInner, isClickInInitState, isMoveZoomEvent, currentState)) {
            doHandleClickCircleZoomBar(motionEvent);
        } else {
            handleSlipOpenState();
        }
        startZoomMoveAnim();
        // report
        bus.post(new CameraKeyEvent.ZoomReportEvent("openZoomBar"));
    }

    /**
     * Per-gesture cleanup. In OPEN with no inertia running, the slide smooth zoom is stopped here;
     * when inertia runs, its end listener handles that. The auto-switch runnable is armed to close
     * the ring after three seconds, and the gesture flags are cleared.
     */
    private void handleAfterActionUp() {
        if (currentState == ZoomUtils.State.OPEN && !velocityAnim.isRunning()) {
            Log.info(TAG, "stop slide smooth zoom process");
            slideSmoothZoomProcess(ZoomUtils.State.OPEN, true);
        }
        exitImmersionMode(false);
        removeCallbacks(longPressRunnable);
        rmvLongPressOnlyOneButtonRunnable();
        addAutoSwitchRunnable();

        isClickInInitState = false;
        isMoveZoomEvent = false;
        zoomMoveDurationTime = SystemClock.elapsedRealtime() - zoomMoveDurationTime;
        ZoomUtils.refreshZoomMoveTimeAndPost(bus, zoomMoveDurationTime);
        isInClickQuickChoiceZoom = false;
        isInClickCircleZoom = false;
    }

    /**
     * Records the press x. A press on a different quick choice gives haptic feedback, unless
     * recording, and stops the initial-state click animation.
     */
    private void handleBeforeClickQuickZoom(int quickChoiceIndex, float x) {
        downX = x;
        if (quickChoiceIndex != this.quickChoiceIndex && quickChoiceIndex != -1) {
            if (!isVideoRecoding) {
                VibrateUtil.doMidZoom();
            }
            cancelInitClickQuickZoomAnim();
        }
    }

    /**
     * Returns the new angle for a move of deltaY, snapping to big dots. A plain move subtracts 0.1
     * times deltaY when the zoom at the current angle is above 10x and 0.2 times deltaY otherwise.
     * Nothing snaps while recording, and a fast move never starts a snap.
     */
    private float handleCircleAdsorption(float deltaY) {
        float screenAndroidAngle = sweepAngle;
        float newScreenAndroidAngle = sweepAngle - (offset2ZoomValue(sweepAngle) > 10 ? 0.1f : 0.2f) * deltaY;
        if (isVideoRecoding) {
            return newScreenAndroidAngle;
        }
        float scrollVelocity = Math.abs(deltaY);
        // While held on a dot, the angle stays put for up to eleven more events. Reaching 12,
        // reversing direction or moving faster than the threshold releases it and applies the
        // plain move.
        if (adsorbCount > 0) {
            // 方向改变或速度过大，停止后本次不进行吸附
            androidx.constraintlayout.solver.MessageJoin.debugInt(new StringBuilder("delta * lastDelta = ").append(lastDelta * deltaY)
                    .append("adsorbCount = "), adsorbCount, TAG);
            if (adsorbCount >= 12 || (lastDelta * deltaY < 0)
                    || (scrollVelocity > CircleZoomUtil.ADSORB_SPEED_THRESHOLD)) {
                adsorbCount = 0;
                Log.info(TAG, "adsorbCount >= MAX_ADSORB_STOP_COUNT");
                return newScreenAndroidAngle;
            }
            adsorbCount += 1;
            return screenAndroidAngle;
        } else if (scrollVelocity > CircleZoomUtil.ADSORB_SPEED_THRESHOLD) {
            return newScreenAndroidAngle;
        }
        // A closest offset of exactly 0 is treated as no dot nearby.
        float closestBigDotOffset = circleDataManager.getClosestBigDotOffset(sweepAngle, zoomDataManager);
        if (closestBigDotOffset != 0.0f) {
            // The snap test uses twice the low-zoom step, so a dot is caught a little before the
            // plain move would reach it.
            float doubleDeltaAngle = 2 * (0.2f * deltaY);
            if (Float.compare(deltaY, 0) == 0) {
                return newScreenAndroidAngle;
            }

            // When the move crosses the dot, the signed distances to it before and after the move
            // have opposite signs, or one of them is zero. Example: angle 30, deltaY 5, step 2,
            // target 28, dot at 29: (28-29)*(30-29) = -1, so the angle snaps to 29.
            if ((screenAndroidAngle - doubleDeltaAngle - closestBigDotOffset) * (screenAndroidAngle - closestBigDotOffset)
                    <= 0) { // 本次移动跨过最近的大点
                adsorbCount = 1;
                lastDelta = deltaY;
                Log.info(TAG, "closestBigDotOffset zoom" + closestBigDotOffset);
                return closestBigDotOffset; // 更新成吸附的大点的值
            }

            Log.info(TAG, "doubleDeltaAngle   " + (screenAndroidAngle - doubleDeltaAngle));
            // Without a crossing the move uses the doubled step rather than the plain one.
            return screenAndroidAngle - doubleDeltaAngle;
        }
        return newScreenAndroidAngle;
    }

    /**
     * Runs the operation's value change first, then the drawable's release, then per-gesture
     * cleanup.
     */
    private void handleCircleZoomActionUp(MotionEvent motionEvent, float x, float y, int quickChoiceIndex) {
        Log log = Log.beginTrace(TAG, "handleCircleZoomActionUp index : " + quickChoiceIndex);
        handleActionUpByOperation(motionEvent, quickChoiceIndex);
        log.end();

        zoomStateManager.getActionDrawable().newOnActionUp(x, y, quickChoiceIndex);
        handleAfterActionUp();

        // This gesture's record times are reported before the predictor is reset.
        predictionParameter.reportRecordTimes();
        predictionParameter.reset();
    }

    /**
     * Zooms to a tapped quick choice. The index is checked against the values reported for the
     * choices; an out-of-range index only updates the selection and the button visibility.
     */
    private void handleClickQuickChoice(int quickChoiceIndex) {
        if (quickChoiceIndex >= zoomDataManager.getQuickChoicesHalReport().size() || quickChoiceIndex < 0) {
            Log.error(TAG, "clickQuickChoice IndexOutOfBounds");
            this.quickChoiceIndex = quickChoiceIndex;
            quickChoiceZoomBar.setVisibilityByIndex(quickChoiceIndex);
            return;
        }
        float zoom = zoomDataManager.getQuickChoicesHalReport().get(quickChoiceIndex);
        // On a product without hot switching, crossing 1x in either direction flags the big text
        // for display, as in adaptSpecialProduct.
        if (isSpecialProduct()) {
            float tempZoom = zoomDataManager.getCurrentValue();
            if ((tempZoom >= 1 && zoom < 1) || (tempZoom < 1 && zoom >= 1)) {
                isNeedShowBigTextForSpecialProduct = true;
            }
        }
        Log log = Log.begin(TAG, "handle click quick choice zoom");
        this.quickChoiceIndex = quickChoiceIndex;
        // Broadcast, so the value reaches the listener directly or as a stepped click zoom.
        updateCurrentValueFromDrawable(zoom, true, false);
        isInClickQuickChoiceZoom = true;
        quickChoiceZoomBar.setVisibilityByIndex(quickChoiceIndex);
        log.end();
        // isQuickSelect may have written the live zoom into a choice's value. Resetting restores
        // the choice values before the bar text is refreshed.
        zoomDataManager.resetQuickChoices();
        quickChoiceZoomBar.updateZoomValue(zoomDataManager.getQuickChoices(), isSuperTeleMacro(), zoomDataManager.getMinValue());
        startClickQuickZoomAnim(offset2AngelValue(zoom), zoom);
        // report
        bus.post(new CameraKeyEvent.ZoomReportEvent("quickZoomChoice"));
    }

    /**
     * Applies a tap on the ring at the given angle. On a product without hot switching, going
     * below 1 from 1 or above jumps to the minimum, going up while staying below 1 jumps to 1, and
     * crossing 1 flags the big text. Example with minimum 0.6: at 2x a tap at 0.8 gives 0.6, and
     * at 0.6 a tap at 0.8 gives 1.
     */
    private void handleClickZoomCircleEvent(float angle) {
        float value = offset2ZoomValue(angle);
        float lastValue = offset2ZoomValue(sweepAngle);
        if (isSpecialProduct()) {
            if (lastValue >= 1 && value < 1) {
                value = zoomDataManager.getMinValue();
                angle = offset2AngelValue(value);
                isNeedShowBigTextForSpecialProduct = true;
            }
            if (lastValue < 1 && value >= 1) {
                isNeedShowBigTextForSpecialProduct = true;
            }
            if (lastValue < value && value < 1) {
                value = 1;
                angle = offset2AngelValue(value);
                isNeedShowBigTextForSpecialProduct = true;
            }
        }
        // Quick choices are hidden and conflicting ring animations stopped before the 500 ms
        // rotation to the tapped angle starts.
        quickChoiceZoomBar.setQuickChoiceAlpha(0);
        zoomAnim.cancelMoveEndAnim();
        cancelOpenClickQuickZoomAnim();
        cancelFlingAnim();
        startOpenClickQuickZoomAnim(angle, 500L, false);
        // The rotation was built from the previous angle. The stored angle jumps now only when the
        // new one lies inside the ring.
        if (isEnableAngle(angle)) {
            setSweepAngle(angle);
        }
        updateCurrentValueFromDrawable(value, true, false);

        // 设置大字刻度尺的信息
        updateBigText(value);
        resetBigText(0.0f);
        isNeedZoomMoveAnim = true;
        // 开始放大缩小动画
        if (!ZoomUtils.isUseNormalBigText(uiType)) {
            zoomAnim.startBigTextInAnim(bigTextView);
        }
    }

    private void handleExtraOntouchListener(MotionEvent motionEvent, boolean isTouchEventConsumed) {
        if (isTouchEventConsumed) {
            onTouchListener.onTouch(this, motionEvent);
        }
    }

    /**
     * Release after a slide in OPEN. Overscroll below 0 springs back to 0 and overscroll past the
     * end springs back to the end, both from the current sparsity rate. In range, the angle snaps
     * to a dot and may go on with inertia. The long line is then restored.
     */
    private void handleSlipOpenState() {
        Log.info(TAG, "handle slip zoomBar");
        if (currentState != ZoomUtils.State.OPEN) {
            Log.error(TAG, "current state not open,do not handle slip action");
            return;
        }
        if (Float.compare(sweepAngle, 0.0f) < 0) {
            flingFromAngle = sweepAngle;
            flingToAngle = 0.0f;
            flingSparsityRate = sparsityRate;
            startFlingAnim(flingToAngle);
        } else if (Float.compare(sweepAngle, getLineAngel()) > 0) {
            flingFromAngle = sweepAngle;
            flingToAngle = getLineAngel();
            flingSparsityRate = sparsityRate;
            startFlingAnim(flingToAngle);
        } else {
            CircleZoomUtil.slipAdsorption(this, bigDotOffsets, sweepAngle, circleDataManager, zoomDataManager); // 吸附
            // Velocity in pixels per 16 ms; scrollByVelocity treats speeds up to 10 as a stop.
            velocity.computeCurrentVelocity(16);
            scrollByVelocity(velocity.getXVelocity());
        }
        postRestoreLongLineAnim();
    }

    /**
     * Release when only taps are allowed. SLIDE state ignores it. A horizontal swipe of more than
     * 50 px steps one quick choice right or left, clamped to the list; otherwise the tapped button
     * is chosen, and a release over no button does nothing.
     */
    private void handleUnSupportOpenState(float x, int quickChoiceIndex) {
        if (currentState == ZoomUtils.State.SLIDE) {
            Log.info(TAG, "slide state response two finger only");
            return;
        }
        float pinchOffset = x - downX;
        Log.debug(TAG, "ACTION_UP pinchOffset : " + pinchOffset);
        float zoomValue;
        int index;
        // Example with four choices and the value on index 1: a release 80 px right of the press
        // gives index 2, and on index 3 the index stays 3. A press x of exactly 0 skips the swipe
        // branch.
        if (Math.abs(pinchOffset) > 50 && !MathUtil.floatEqual(downX, 0)) {
            int curIndex = zoomDataManager.getQuickChoiceIndex(zoomDataManager.getCurrentValue());
            if (pinchOffset > 0) {
                curIndex++;
                if (curIndex > zoomDataManager.getQuickChoiceSize() - 1) {
                    curIndex = zoomDataManager.getQuickChoiceSize() - 1;
                }
            } else {
                curIndex--;
                if (curIndex < 0) {
                    curIndex = 0;
                }
            }
            index = curIndex;
            zoomValue = zoomDataManager.getQuickChoices().get(index).getZoomValue();
            androidx.constraintlayout.solver.BuilderLog.debugFloat(new StringBuilder("ACTION_UP zoomValue : "), zoomValue, TAG);
        } else {
            index = quickChoiceIndex;
            if (index == -1) {
                return;
            }
            zoomValue = zoomDataManager.getQuickChoices().get(index).getZoomValue();
            androidx.constraintlayout.solver.BuilderLog.debugFloat(new StringBuilder("ACTION_UP zoomValue : "), zoomValue, TAG);
        }
        updateCurrentValueFromDrawable(zoomValue, true, false);
        updateQuickChoiceZoomBar(quickChoiceZoomBar, index);
        startClickQuickZoomAnim(offset2AngelValue(zoomValue), zoomValue);

        // report
        zoomMoveDurationTime = SystemClock.elapsedRealtime() - zoomMoveDurationTime;
        bus.post(new CameraKeyEvent.ZoomReportEvent("quickZoomChoice"));
        ZoomUtils.refreshZoomMoveTimeAndPost(bus, zoomMoveDurationTime);
    }

    /**
     * The center tip is used only by the normal big-text UI types.
     */
    private void hideBigTextArea() {
        if (ZoomUtils.isUseNormalBigText(uiType)) {
            UiServiceInterface uiService = (UiServiceInterface) CameraEnvUtil.getEnvironmentObject(this,
                    UiServiceInterface.class);
            uiService.hideCenterTip();
        }
    }

    /**
     * hide quick focus when switch mode
     *
     * @param isLeaveCurrentMode if leave current mode
     */
    private void hideQuickFocusOnSwitchMode(boolean isLeaveCurrentMode) {
        if ((uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW) && isLeaveCurrentMode) {
            quickChoiceZoomBar.setQuickChoiceAlpha(0);
            quickChoiceZoomBar.setDotsAlpha(0);
        }
    }

    /**
     * Makes the bar context-clickable, sets the click and long-press accessibility descriptions,
     * and places it before the thumbnail in accessibility traversal when that view exists.
     */
    private void initAccessibility() {
        Log.info(TAG, "initAccessibility");
        setContextClickable(true);
        AccessibilityUtil.changeClickAndLongPressAccessibility(this, AppUtil.getString(2131886296),
                AppUtil.getString(2131886295), true, true);
        if (getContext() instanceof Activity) {
            View referenceView = ((Activity) getContext()).findViewById(R.id.camera_ui_thumbnail);
            if (referenceView != null) {
                setAccessibilityTraversalBefore(referenceView.getId());
            }
        }
    }

    /**
     * Listeners for the inertia animator, added once. The update listener moves the angle. The end
     * listener commits the final value, persists it, hands it to the slide zoom and springs back
     * if the inertia ended outside the ring.
     */
    private void initAnim() {
        velocityAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                Log.info(TAG, "velocityAnim onAnimationCancel");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                float zoomValue = offset2ZoomValue(sweepAngle);
                Log.info(TAG, "velocityAnim onAnimationEnd, zoomValue, " + zoomValue);
                // Not broadcast, so no stepped click zoom starts; the slide zoom call below
                // carries the value instead.
                updateCurrentValueFromDrawable(zoomValue, false, false);
                zoomChangeListener.persistZoom(zoomDataManager.getLastValue());
                smoothZoomController.slideZoomTo(zoomValue);
                // 如果超过上下限做fling动画回弹到上下限
                if (!isEnableAngle(sweepAngle)) {
                    // 角度值小于容纳线的处理逻辑
                    if (Float.compare(sweepAngle, 0.0f) < 0) {
                        flingFromAngle = sweepAngle;
                        flingToAngle = 0.0f;
                        flingSparsityRate = sparsityRate;
                        startFlingAnim(flingToAngle);
                    }
                    // 角度值大于容纳线的处理逻辑
                    if (Float.compare(sweepAngle, getLineAngel()) > 0) {
                        flingFromAngle = sweepAngle;
                        flingToAngle = getLineAngel();
                        flingSparsityRate = sparsityRate;
                        startFlingAnim(flingToAngle);
                    }
                }
            }
        });
        velocityAnim.addUpdateListener(new ZoomAlphaUpdateListener(this, 0));
    }

    /**
     * Recomputes the twins-mode text offset only when it is still 0 or a UI type change asked for
     * it.
     */
    private void initBigTextTranslationInTwinsMode() {
        if (Float.compare(bigTextTranslationInTwinsMode, 0) != 0 && !isNeedRefreshTwinsModeBigTextHeight) {
            return;
        }
        isNeedRefreshTwinsModeBigTextHeight = false;
        int topTotal = CircleZoomUtil.calTopInTwinsMode(this);
        bigTextTranslationInTwinsMode = CircleZoomUtil.calBigTextTranslationInTwinsMode(getContext(), topTotal, bigTextView.getHeight());
    }

    /**
     * Builds the animation that closes the ring after inactivity, pivoting on a point centred
     * horizontally and 46.5 dp above the bottom. Its end returns all views to INIT and shows the
     * AI indicator bar again; the tracker goes IDLE, RESTORE, IDLE.
     */
    private void initRestoreAfterNoOperationAnim(boolean isTwinsMode) {
        if (zoomAnim == null) {
            return;
        }
        int dotBottomMargin = AppUtil.dpToPixel(46.5f);
        ZoomAnim.ViewsInZoomBar viewsInZoomBar = new ZoomAnim.ViewsInZoomBar(quickChoiceZoomBar, bigTextView, zoomBarInner);
        zoomAnim.initRestoreAfterNoOperationAnim(viewsInZoomBar, isTwinsMode,
                new PointF(getMeasuredWidth() / 2, getMeasuredHeight() - dotBottomMargin), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.debug(TAG, "restore after no operation anim onAnimationEnd: ");
                        animStateTracker.transformAnimState(ZoomUtils.AnimState.RESTORE, ZoomUtils.AnimState.IDLE);
                        CircleZoomUtil.resetZoomBarInnerAndQuickChoice(zoomBarInner, quickChoiceZoomBar);
                        currentState = ZoomUtils.State.INIT;
                        zoomStateManager.switchState(currentState);
                        resetBigText(0.0f);
                        layoutChildren();
                        requestLayout();
                        CircleZoomUtil.showMasterAiIndicatorBar(getContext());
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        circleDataManager.updateView(sweepAngle, false, ZoomUtils.isUseNormalBigText(uiType));
                        animStateTracker.transformAnimState(ZoomUtils.AnimState.IDLE, ZoomUtils.AnimState.RESTORE);
                        super.onAnimationStart(animation);
                        Log.debug(TAG, "restore after no operation anim onAnimationStart: ");
                    }
                });
    }

    /**
     * Skipped while the angle is overscrolled, because the fling then drives the sparsity rate.
     * The animation's end snaps the rate back to 1.0 and places the angle for the current value
     * again.
     */
    private void initRestoreLongLineAnim() {
        if (zoomAnim == null || Float.compare(sweepAngle, 0) < 0 || Float.compare(sweepAngle, getLineAngel()) > 0) {
            return;
        }
        zoomAnim.initRestoreLongLineAnim(sparsityRate, new ZoomBarAnimatorUpdateListener(this, 0),
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        sparsityRate = 1.0f;
                        setSweepAngle(offset2AngelValue(zoomDataManager.getCurrentValue()));
                        circleDataManager.initNumberAngleMaps(sparsityRate);
                        circleDataManager.initBigDotOffsets(sparsityRate);
                        updateCircleZoomLayout();
                        invalidate();
                    }
                });
    }

    // 容纳线变长动画初始化
    private void initSparseLongLineAnim(float x) {
        // Each frame sets the sparsity rate from the animated value and places the angle relative
        // to the drag at x. The starting angle and line length are captured when the animation is
        // built.
        if (zoomAnim == null) {
            return;
        }
        float originSweepAngle = sweepAngle;
        float lineAngel = getLineAngel();
        zoomAnim.initSparseLongLineAnim(animation -> {
            sparsityRate = CircleZoomUtil.getRetainZoomValue((float) animation.getAnimatedValue());
            updateSparseLongLine(x, originSweepAngle, lineAngel);
        }, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                zoomRingTranslation = 0.0f;
            }
        });
    }

    /**
     * Press setup: stops the lighter animation set and records whether the gesture starts in INIT
     * and whether it lies outside the active area.
     */
    private void initVariables(float x, float y) {
        cancelAnim();
        isClickInInitState = (currentState == ZoomUtils.State.INIT);
        isDownEventOutside = zoomStateManager.getCurrentStateDrawable()
                .isDownEventOutsideArea(x, y, quickChoiceZoomLayout, uiType);
    }

    /**
     * Fade-out used when leaving OPEN, with the same pivot as the restore animation. Its end
     * resets the dots and views to INIT; the tracker goes IDLE, FADE_OUT, IDLE.
     */
    private void initZoomBarFadeOutAnim(boolean isTwinsMode) {
        if (zoomAnim == null) {
            return;
        }
        int dotBottomMargin = AppUtil.dpToPixel(46.5f);
        ZoomAnim.ViewsInZoomBar viewsInZoomBar = new ZoomAnim.ViewsInZoomBar(quickChoiceZoomBar, bigTextView, zoomBarInner);
        zoomAnim.initZoomBarFadeOutAnim(viewsInZoomBar, isTwinsMode,
                new PointF(getMeasuredWidth() / 2, getMeasuredHeight() - dotBottomMargin), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        quickChoiceZoomBar.setDotTranslationX(0);
                        animStateTracker.transformAnimState(ZoomUtils.AnimState.FADE_OUT, ZoomUtils.AnimState.IDLE);
                        CircleZoomUtil.resetZoomBarInnerAndQuickChoice(zoomBarInner, quickChoiceZoomBar);
                        currentState = ZoomUtils.State.INIT;
                        zoomStateManager.switchState(currentState);
                        resetBigText(0.0f);
                        layoutChildren();
                        requestLayout();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        animStateTracker.transformAnimState(ZoomUtils.AnimState.IDLE, ZoomUtils.AnimState.FADE_OUT);
                    }
                });
    }

    /**
     * At the release zoomMoveDurationTime still holds the press time. So this means: screen reader
     * on, no move, no button hit, and release within 300 ms of the press.
     */
    private boolean isAccessibilityShortDoubleClick(int quickChoiceIndex) {
        return AppUtil.isInScreenReadMode() && !isMoveZoomEvent && quickChoiceIndex == -1
                && SystemClock.elapsedRealtime() - zoomMoveDurationTime < 300;
    }

    /**
     * A tap counts only on a button other than the selected one, and only when no move happened.
     */
    private boolean isClickChangeQuickChoice(int quickChoiceIndex) {
        return quickChoiceIndex != -1 && quickChoiceIndex != this.quickChoiceIndex && !isMoveZoomEvent;
    }

    private boolean isClickSmoothZoomSupport() {
        return CustomConfigurationUtil.isSmoothAndSpecialZoomSupport(getContext(), ZoomUtils.isFrontCamera(mCameraService))
                && clickSmoothZoomController.isCurrentModeSupported();
    }

    /**
     * Inclusive range from 0 to the current line angle.
     */
    private boolean isEnableAngle(float angle) {
        return Float.compare(angle, 0f) >= 0 && Float.compare(angle, getLineAngel()) <= 0;
    }

    private boolean isNeedShowFadeOutAnim() {
        if (animStateTracker == null) {
            return false;
        }
        return animStateTracker.isAnimTrackerNeedShowFadeOutAnim();
    }

    private boolean isNeedShowRestoreAnim() {
        if (animStateTracker == null) {
            return false;
        }
        return animStateTracker.isAnimTrackerNeedShowRestoreAnim();
    }

    /**
     * Returns the index of the largest quick choice whose reported value is at most zoom, within
     * 1e-5. It scans in order and stops at the first larger value. It returns -1 below every
     * choice or in the older layout. Example: choices 0.6, 1, 3 and 10 with zoom 2.5 give 1.
     */
    private int isQuickSelect(float zoom) {
        // only new zoom support, quick choice can be selected
        if (!UiUtil.isNewZoomSupported()) {
            return -1;
        }
        int isQuickSelect = -1;
        int quickValuesSize = zoomDataManager.getQuickChoiceSize();
        if (quickValuesSize == 0) {
            return -1;
        }

        for (int i = 0; i < quickValuesSize; ++i) {
            Float quickValue = zoomDataManager.getQuickChoicesHalReport().get(i);
            if (quickValue != null) {
                if (zoom > quickValue - 1e-05) {
                    isQuickSelect = i;
                } else {
                    break;
                }
            }
        }
        // Side effects follow. The choices are reset, the matched choice takes the live zoom so
        // its button shows it, the labels are refreshed, the selection is posted to the main
        // thread and the field is updated.
        zoomDataManager.resetQuickChoices();
        CameraEnvironment mCameraEnvironment = ActivityUtil.getCameraEnvironment(getContext());
        // Under this product check in the professional video mode, a value below every choice
        // still selects index 0.
        if (mCameraEnvironment != null && CustomConfigurationUtil.isNohProduct()) {
            ModeEnvironment mModeEnvironment = mCameraEnvironment.get(ModeEnvironment.class);
            if (mModeEnvironment != null
                    && "com.huawei.camera2.mode.provideo.ProVideoMode".equals(mModeEnvironment.getModeName())) {
                isQuickSelect = isQuickSelect != -1 ? isQuickSelect : 0;
            }
        }
        if (isQuickSelect >= 0) {
            ZoomChoice zoomChoice = zoomDataManager.getQuickChoices().get(isQuickSelect);
            zoomChoice.setZoomValue(zoom);
        }
        updateQuickChoice(isSuperTeleMacro());
        HandlerThreadUtil.runOnMainThread(new ForwardingRunnable(isQuickSelect, 2, this));
        quickChoiceIndex = isQuickSelect;
        return isQuickSelect;
    }

    /**
     * A product without hot lens switching whose minimum is below 1x; zoom changes across 1x then
     * move in jumps.
     */
    private boolean isSpecialProduct() {
        return !isHotSwitchSupported() && zoomDataManager.getMinValue() < 1.0f;
    }

    /**
     * Decides whether an unchanged min/max pair may keep the stashed choices and value. It is
     * always allowed when forced globally; otherwise only for two named modes on out-fold
     * products.
     */
    private boolean isUseCachePolicy() {
        boolean isForceUsePolicy = GlobalCameraManager.getInstance().isForceUsePolicy();
        if (isForceUsePolicy) {
            return true;
        }

        String modeName = zoomBarLayoutUpdater == null ? "" : zoomBarLayoutUpdater.getCurrentModeName();
        if (ProductTypeUtil.isOutFoldProduct()) {
            if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(modeName)
                    || "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(modeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the restore long-line animation once after a sparse one, and only in OPEN.
     */
    private void postRestoreLongLineAnim() {
        if (currentState != ZoomUtils.State.OPEN) {
            return;
        }
        if (isNeedSparseLongLine) {
            return;
        }
        isNeedSparseLongLine = true;
        rmvRestoreLongLineRunnable();
        post(restoreLongLineRunnable);
    }

    /**
     * Posts the sparse animation once per drag in OPEN; the gate stays false until a restore is
     * posted.
     */
    private void postSparseLongLineAnim() {
        if (currentState != ZoomUtils.State.OPEN) {
            return;
        }
        if (!isNeedSparseLongLine) {
            return;
        }
        isNeedSparseLongLine = false;
        rmvSparseLongLineRunnable();
        post(sparseLongLineRunnable);
    }

    private void reLayoutForZoom(float x, float y) { // 更新当前角度、大字、刻度尺指针
        float deltaX = downX - x; // deltaX 为负表示向右滑
        float oldAngle = sweepAngle;
        float lineAngel = getLineAngel();
        // Outside the enabled interval the drag only moves the pointer past the end and updates
        // the text; no zoom value is committed.
        boolean isOutSideEnableZoomInterval = CircleZoomUtil
                .isOutSideEnableZoomInterval(oldAngle, lineAngel, deltaX);
        if (isOutSideEnableZoomInterval) {
            zoomRingTranslation += CircleZoomUtil.getZoomRingTranslation(deltaX, y, x);
            setSweepAngle(CircleZoomUtil
                    .restrictAngle(oldAngle - CircleZoomUtil.getZoomRingTranslation(deltaX, y, x), lineAngel));
            updateCircleZoomLayout();
            updateBigText(offset2ZoomValue(sweepAngle));
            return;
        } else {
            // Inside the interval: snap, clamp to the ring, then use the snapped dot's exact zoom
            // when the angle matches a scaled dot key, or convert the angle otherwise.
            float newAngel = handleCircleAdsorption(y); // 做吸附
            newAngel = CircleZoomUtil.restrictAngle(newAngel, lineAngel); // 限制角度范围
            Log.info(TAG, "current sweepAngle " + sweepAngle + ", newAngel : " + newAngel);
            float currentZoomValue = zoomDataManager.getCurrentValue();
            HashMap<Float, Float> bigDotZoomMap = circleDataManager.getBigDotZoomMap();
            HashMap<Float, Float> tempMap = new HashMap<>();
            for (Map.Entry<Float, Float> zoomEntry : bigDotZoomMap.entrySet()) {
                tempMap.put(zoomEntry.getKey() * sparsityRate, zoomEntry.getValue());
            }
            // The lookup needs an exact float match with a dot angle times the sparsity rate,
            // which happens when the angle came from a snap.
            float currentValue = tempMap.get(newAngel) == null ? offset2ZoomValue(newAngel) : tempMap.get(newAngel); // 拿到吸附的目标值
            if (isSpecialProduct()) {
                currentValue = adaptSpecialProduct(currentValue);
            }
            setSweepAngle(newAngel);
            updateBigText(currentValue);
            if (!isVideoRecoding) {
                // Dot feedback through doForZoom is skipped while recording.
                circleDataManager.doForZoom(CircleZoomUtil.getRetainZoomValue(currentValue), this.getContext());
            }
            // Committed without broadcast; updateCurrentValueFromDrawable then reports directly
            // unless click smooth zoom is supported.
            updateCurrentValueFromDrawable(currentValue, false, false);
        }
    }

    /**
     * Applies a range configuration in order: bounds, quick choices (faded when decided at switch
     * begin), virtual views and the announced description. It then resets the state manager's init
     * and, in the circular layout at INIT, resets the views without animation.
     */
    private void realUpdateConfiguration(RangeConfiguration config) {
        if (config == null) {
            return;
        }
        // The minimum goes through setMinRatio so minRatio and the data manager stay equal.
        setMinRatio(SecurityUtil.floatValueOf(config.getSeekBarMinSize()));
        setMaxValue(SecurityUtil.floatValueOf(config.getSeekBarMaxSize()));
        if (isDoAlphaAnimatorOnSwitchModeEnd) {
            doQuickChoickAlphAnimator(config);
        } else {
            updateQuickChoiceZoom(config);
        }

        virtualViewHandler.updateVirtualView();
        // zoombar setContentDescription, support talkback function.
        setContentDescription(
                ZoomUtils.getAnnounceZoomValue(this, MathUtil.toBasicFloat(config.getValue()),
                        SecurityUtil.floatValueOf(config.getSeekBarMinSize())));

        zoomStateManager.setInitWithoutAnimation();
        if (isNewZoomSupported && this.currentState == ZoomUtils.State.INIT) {
            setZoomStateWithoutAnimation(ZoomUtils.State.INIT);
        }
    }

    private void resetBigText(float value) {
        ZoomUtils.updateTextViewParams(bigTextView, value, uiType, this);
    }

    /**
     * Removes every delayed task this view posts for long presses, auto-switch and long-line
     * animations.
     */
    private void rmvAllRunnable() {
        rmvLongPressRunnable();
        rmvLongPressOnlyOneButtonRunnable();
        rmvLongPressRawRunnable();
        rmvOpenStateLongPressRunnable();
        rmvAutoSwitchRunnable();
        rmvRestoreLongLineRunnable();
        rmvSparseLongLineRunnable();
    }

    private void rmvRestoreLongLineRunnable() {
        removeCallbacks(restoreLongLineRunnable);
    }

    private void rmvSparseLongLineRunnable() {
        removeCallbacks(sparseLongLineRunnable);
    }

    // 根据下滑的速度，滑动到指定位置
    private void scrollByVelocity(float velocity) {
        // A slow release ends the slide zoom instead of starting inertia, and a running fling
        // takes precedence over inertia.
        if (Math.abs(velocity) <= 10) {
            Log.debug(TAG, "velocity is small. stop scroll");
            smoothZoomController.stopSlideZoom();
            return;
        }
        if (flingAnim != null && flingAnim.isRunning()) {
            return;
        }
        Log.info(TAG, "scrollByVelocity " + velocity);
        if (zoomAnim != null) {
            zoomAnim.doVelocityAnimator(velocity, 0.2f, velocityAnim);
        }
    }

    /**
     * Sends a stepped click zoom through a producer and a consumer. An empty array still reports
     * the current value and sends END, so the START delivered first is always matched.
     */
    private void sendZoomArray(List<Float> changeZoomArray) {
        clickSmoothZoomController.deliverTargetZoom("START");
        if (changeZoomArray.size() < 1) {
            Log.error(TAG, "sendZoomArray,  zoomArray size is 0");
            if (zoomChangeListener != null) {
                zoomChangeListener.onZoomChange(zoomDataManager.getCurrentValue(), Boolean.TRUE);
            }
            clickSmoothZoomController.deliverTargetZoom("END");
            return;
        }
        UiActionRunnable producer = new UiActionRunnable(5, this, changeZoomArray);
        ViewActionRunnable consumer = new ViewActionRunnable(this, 18);
        // The last step is recorded as the requested value before any running zoom is cancelled
        // and the new one started.
        smoothZoomController.setLastRequestedValue(changeZoomArray.get(changeZoomArray.size() - 1));
        smoothZoomController.cancelZoom();
        smoothZoomController.startClickZoom(producer, consumer);
    }

    /**
     * Shows or hides the intelligence service bar, when it exists and implements
     * VisibleConflictable.
     */
    private void setIntelligenceVisible(boolean isVisible) {
        View intelligenceView = null;
        if (getContext() instanceof Activity) {
            intelligenceView = ((Activity) getContext()).findViewById(R.id.intelligence_service_bar);
        }
        if (intelligenceView != null && intelligenceView instanceof VisibleConflictable) {
            ((VisibleConflictable) intelligenceView).setVisible(isVisible, 16);
        }
    }

    /**
     * When the open state is unsupported, arms the 300 ms long press and reports the press as
     * consumed; otherwise it does nothing and returns false.
     */
    private boolean setLongPressRawRunnable() {
        if (!isSupportOpenState()) {
            if (longPressRawRunnable == null) {
                longPressRawRunnable = new ZoomSlideRunnable(this, 0);
            }
            rmvLongPressRawRunnable();
            postDelayed(longPressRawRunnable, 300L);
            return true;
        }
        return false;
    }

    private void setMaxValue(float value) {
        this.zoomDataManager.setMaxValue(value);
    }

    /**
     * Keeps the field and the data manager's minimum equal.
     */
    private void setMinRatio(float minRatio) {
        this.minRatio = minRatio;
        zoomDataManager.setMinValue(this.minRatio);
    }

    // 更新快速缩放的按钮信息
    private void setQuickChoices(List<ZoomChoice> quickChoices) {
        // The data is replaced at once; the views are rebuilt on the main thread.
        Log log = Log.begin(TAG, "setQuickChoice");
        zoomDataManager.setQuickChoices(quickChoices);

        HandlerThreadUtil.runOnMainThread(new ZoomLayoutRunnable(this, 0));
        log.end();
    }

    /**
     * Normal big-text UI types use the center tip; the others animate the big text view.
     */
    private void startClickQuickZoomAnim(float angle, float zoomValue) {
        if (ZoomUtils.isUseNormalBigText(uiType)) {
            startClickQuickZoomAnimTah(angle, zoomValue);
        } else {
            startClickQuickZoomAnimPhone(angle, zoomValue);
        }
    }

    /**
     * In INIT the big text shows the target and the angle jumps straight to it. In OPEN the scale
     * text updates and the ring rotates for 750 ms while the big text fades. SLIDE does nothing.
     */
    private void startClickQuickZoomAnimPhone(float angle, float zoomValue) {
        switch (currentState) {
            case INIT:
                resetBigText(0.0f);
                updateBigText(zoomValue);
                startInitStateClickQuickAnim();
                setSweepAngle(angle);
                break;
            case OPEN:
                updateScaleText(zoomValue);
                startOpenClickQuickZoomAnim(angle, 750L, true);
                break;
            default:
                break;
        }
    }

    /**
     * In INIT, shows the center tip and replaces the pending hide; in OPEN, rotates the ring
     * without hiding any text.
     */
    private void startClickQuickZoomAnimTah(float angle, float zoomValue) {
        switch (currentState) {
            case INIT:
                HandlerThreadUtil.removeCallbacksOnMainHandler(hideTahBigTextQuickZoom);
                CameraEnvironment mCameraEnvironment = ActivityUtil.getCameraEnvironment(getContext());
                UiServiceInterface uiService = mCameraEnvironment.get(UiServiceInterface.class);
                ZoomUtils.showCenterZoomTips(uiService, zoomValue, zoomDataManager.getMinValue(), true, 100L);
                HandlerThreadUtil.runOnMainThread(true, hideTahBigTextQuickZoom, 1500L);
                break;
            case OPEN:
                startOpenClickQuickZoomAnim(angle, 750L, false);
                break;
            default:
                break;
        }
    }

    private void startFlingAnim(float targetAngle) {
        initFlingAnim(targetAngle);
        Log.info(TAG, "startFlingAnim");
        flingAnim.start();
    }

    /**
     * 初始状态下的快速缩放动画
     */
    private void startInitStateClickQuickAnim() {
        // The set is built once with its three big-text animators; later calls cancel it and start
        // it again.
        ObjectAnimator textShowAlphaAnim;
        Animator textHideScaleAnim;
        Animator textHideAlphaAnim;
        if (initStateClickQuickAnim != null) {
            initStateClickQuickAnim.cancel();
        } else {
            initStateClickQuickAnim = new AnimatorSet();
            textShowAlphaAnim = zoomAnim.getBigTextAppearAnim(bigTextView);
            AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    hideMasterAiIndicatorBar();
                }
            };
            initStateClickQuickAnim.addListener(listenerAdapter);
            textHideScaleAnim = ZoomAnim
                    .getBigTextScaleAnim(bigTextView, zoomAnim.getCubic2080Interpolator());
            textHideAlphaAnim = zoomAnim
                    .getBigTextDisappearInitAnim(bigTextView, zoomAnim.getCubic2080Interpolator());
            initStateClickQuickAnim.playTogether(textShowAlphaAnim, textHideScaleAnim, textHideAlphaAnim);
        }
        initStateClickQuickAnim.start();
    }

    /**
     * Each call puts a new set in the field, so cancelOpenClickQuickZoomAnim reaches only the
     * latest one. The rotation starts from the sweep angle at this call. Starting the set shows
     * all dot texts, and the optional 100 ms fade hides the AI indicator bar.
     */
    private void startOpenClickQuickZoomAnim(float angle, long delayTime, boolean isHideBigTextView) {
        ValueAnimator rotateAnim = zoomAnim.getZoomCircleAnim(sweepAngle, angle, delayTime,
                zoomCircleAngleUpdater);
        openStateClickQuickAnim = new AnimatorSet();
        if (isHideBigTextView) {
            Animator alphaAnim = zoomAnim
                    .getBigTextDisappearAnim(100L, bigTextView);
            openStateClickQuickAnim.playTogether(rotateAnim, alphaAnim);
            AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    hideMasterAiIndicatorBar();
                }
            };
            alphaAnim.addListener(listenerAdapter);
        } else {
            openStateClickQuickAnim.playTogether(rotateAnim);
        }

        AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                CircleZoomUtil.updateAllTextVisible(bigDotViews, getContext());
            }

        };
        openStateClickQuickAnim.addListener(listenerAdapter);
        openStateClickQuickAnim.start();
    }

    /**
     * Restore and sparse each cancel the other before starting, so only one drives the sparsity
     * rate.
     */
    private void startRestoreLongLineAnim() {
        if (zoomAnim != null) {
            zoomAnim.cancelSparseLongLineAnim();
            zoomAnim.startRestoreLongLineAnim();
        }
    }

    private void startSparseLongLineAnim() {
        if (zoomAnim != null) {
            zoomAnim.cancelRestoreLongLineAnim();
            zoomAnim.startSparseLongLineAnim();
        }
    }

    /**
     * Runs at most once per movement: moves, taps and long presses set the flag and this clears
     * it. The tracker goes IDLE, MOVE_END, IDLE.
     */
    private void startZoomMoveAnim() {
        if (isNeedZoomMoveAnim && currentState == ZoomUtils.State.OPEN) {
            zoomAnim.initMoveEndAnim(bigTextView, isTwinsMode,
                    bigTextTranslationInTwinsMode, quickChoiceZoomBar.getQuickChoiceList(),
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animStateTracker.transformAnimState(ZoomUtils.AnimState.MOVE_END, ZoomUtils.AnimState.IDLE);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            animStateTracker.transformAnimState(ZoomUtils.AnimState.IDLE, ZoomUtils.AnimState.MOVE_END);
                            circleDataManager.updateView(sweepAngle, false, ZoomUtils.isUseNormalBigText(uiType));
                            updateScaleText(zoomDataManager.getCurrentValue());
                        }
                    });
            zoomAnim.startMoveEndAnim();
            isNeedZoomMoveAnim = false;
        } else {
            Log.info(TAG, "no need do ZoomMoveAnim");
        }
    }

    private void updateCurrentValue() {
        ZoomUtils.updateCurrentValueZoom(smoothZoomController, zoomDataManager);
    }

    /**
     * Vibrates at the press only when it hits the ring at a valid angle and nothing is being
     * recorded.
     */
    private void updateNeedVibrate(MotionEvent motionEvent) {
        if (CircleZoomUtil.isClickCircleZoomBar(zoomBarInner, isClickInInitState, isMoveZoomEvent, currentState)) {
            float angle = CircleZoomUtil.handleClickCircleZoomBar(motionEvent, zoomBarInner, circleDataManager);
            if (Float.compare(angle, invalidAngleValue) != 0) {
                if (!isVideoRecoding){
                    VibrateUtil.doMidZoomForCircleZoom();
                }
            }
        }
    }

    private void updateQuickChoice(boolean isSuperTeleMacro) {
        if (quickChoiceZoomBar != null) {
            quickChoiceZoomBar.updateQuickChoice(isSuperTeleMacro, zoomDataManager);
        }
    }

    /**
     * Same min/max with hot switching keeps the stash only under the cache policy; otherwise the
     * stash is cleared and the new pair stored. Choices are replaced only when the list differs;
     * otherwise only the text rotation is refreshed. Example: same min/max without the policy
     * clears the stash, so even identical choices are applied again.
     */
    private void updateQuickChoiceZoom(RangeConfiguration config) {
        if (config == null) {
            return;
        }
        if (stashMinMax.equals(Pair.create(config.getSeekBarMinSize(), config.getSeekBarMaxSize())) && isHotSwitchSupported()) {
            if (isUseCachePolicy()) {
                Log.debug(TAG, "stashMinMax:" + stashMinMax + " hit");
            } else {
                clearStashZoom();
                stashMinMax = Pair.create(config.getSeekBarMinSize(), config.getSeekBarMaxSize());
            }
        } else {
            clearStashZoom();
            stashMinMax = Pair.create(config.getSeekBarMinSize(), config.getSeekBarMaxSize());
        }

        if (!CollectionUtil.checkListEquals(config.getChoiceRatio(), stashChoice)) {
            Log.info(TAG, "stash choice:" + stashChoice + " new choice:" + config.getChoiceRatio());
            setQuickChoices(config.getChoiceRatio());
            stashChoice = config.getChoiceRatio();
        } else {
            Log.debug(TAG, "same quickChoiceZoom, return");
            if (quickChoiceZoomBar != null) {
                GlobalChangeEvent.OrientationChanged orientationChanged = RotationUtil.getStickerOrientationEvent(bus);
                int clockwiseDegree = orientationChanged.getOrientationChanged();
                quickChoiceZoomBar.setTextRotation(AltProductUtil.adjustRotation(clockwiseDegree));
            }
        }

        // 点击缩放过程中使用目标值，否则使用config中的值
        if (smoothZoomController.isClickZooming() && zoomDataManager.getTargetValue() != 0.0f) {
            // During a click zoom the target wins over the configured value, so the running steps
            // are not overridden.
            setCurrentValue(zoomDataManager.getTargetValue());
        } else if (Objects.equals(config.getValue(), stashZoomValue) && MathUtil
                .floatEqual(getCurrentZoomValue(), SecurityUtil.floatValueOf(stashZoomValue))) {
            Log.debug(TAG, "same zoomValue, return");
        } else {
            Log log = Log.begin(TAG, "setCurrentValue, old value:" + stashZoomValue + "new value:" + config.getValue());
            setCurrentValue(MathUtil.toBasicFloat(config.getValue()));
            log.end();
            stashZoomValue = config.getValue();
        }
    }

    /**
     * Indexes 0 to 3 select that button. Any other index lets the bar work out its own selection
     * and sets the field to -1.
     */
    private void updateQuickChoiceZoomBar(QuickChoiceZoomBar quickChoiceZoomBar, int quickChoiceIndex) {
        if (quickChoiceIndex >= 0 && quickChoiceIndex <= 3) {
            int qIndex = quickChoiceIndex;
            quickChoiceZoomBar.setSelectVisibility(qIndex, false);
            this.quickChoiceIndex = quickChoiceIndex;
        } else {
            quickChoiceZoomBar.updateSelectVisibility();
            this.quickChoiceIndex = -1;
        }
    }

    /**
     * Per-frame work of the restore animation: places the angle for the current value at the
     * current rate and rebuilds the number angles and dot offsets.
     */
    private void updateRestoreLongLine() {
        setSweepAngle(offset2AngelValue(zoomDataManager.getCurrentValue()));
        circleDataManager.initNumberAngleMaps(sparsityRate);
        circleDataManager.initBigDotOffsets(sparsityRate);
        updateCircleZoomLayout();
        invalidate();
    }

    private void updateScaleText(float value) {
        shapeStrategy.updateScaleText(value, bigTextView, zoomDataManager.getMinValue());
    }

    /**
     * Per-frame work of the sparse animation. Pressed at or below 0 and dragging right, the angle
     * follows the overscroll below 0. Inside the ring or dragging left, it follows the current
     * value. Past the end, it follows the overscroll beyond the end.
     */
    private void updateSparseLongLine(float x, float originSweepAngle, float lineAngel) {
        float deltaX = downX - x;
        float currentLineAngel = getLineAngel();
        float newAngel;
        if (Float.compare(originSweepAngle, 0.0f) <= 0 && Float.compare(deltaX, 0.0f) < 0) {
            newAngel = CircleZoomUtil.restrictAngle(-zoomRingTranslation, currentLineAngel);
        } else if (Float.compare(originSweepAngle, lineAngel) < 0 || Float.compare(deltaX, 0.0f) <= 0) {
            newAngel = offset2AngelValue(zoomDataManager.getCurrentValue());
        } else {
            newAngel = CircleZoomUtil.restrictAngle(currentLineAngel - zoomRingTranslation, currentLineAngel);
        }
        setSweepAngle(newAngel);
        circleDataManager.initNumberAngleMaps(sparsityRate);
        circleDataManager.initBigDotOffsets(sparsityRate);
        updateCircleZoomLayout();
        invalidate();
    }

    /**
     * Converts an angle to a zoom value through the current, sparsity-scaled line angle;
     * offset2AngelValue is the inverse.
     */
    public float offset2ZoomValue(float offset) {
        return CircleZoomUtil.offset2ZoomValue(offset, zoomDataManager, getLineAngel());
    }

    /**
     * Visibility follows the enable flag; in tap-only mode it also needs more than one choice. The
     * display mode check can then force INVISIBLE. Long press is offered to accessibility only
     * when the open state is supported.
     */
    private void updateVisibility(int quickChoiceSize, boolean hasZoomValue) {
        boolean isVisible = hasZoomValue;
        if (isOnlyClickEnable) {
            isVisible = quickChoiceSize > 1 && hasZoomValue;
        }
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (ViewAnimUtil.isBaliDisplayMode()) {
            setVisibility(View.INVISIBLE);
        }
        AccessibilityUtil.changeClickAndLongPressAccessibility(this, AppUtil.getString(2131886296),
                isSupportOpenState() ? AppUtil.getString(2131886295) : null, quickChoiceSize > 1,
                isSupportOpenState());
        if (onVisibilityChangeListener != null) {
            onVisibilityChangeListener.onVisibilityChanged(getVisibility() == View.VISIBLE);
        }
        Log.debug(TAG, Log.Domain.GUI, "updateVisibility choiceSize=" + quickChoiceSize + ", isEnabled=" + hasZoomValue
                + ", visibility=" + getVisibility());
    }

    /**
     * True means the press is refused. Outside presses reset to INIT without animation, and equal
     * minimum and maximum leave nothing to zoom. A null data manager lets the press through.
     */
    private boolean whetherExitActionDown(float x) {
        boolean isExit = false;
        if (isDownEventOutside) {
            Log.info(TAG, "onTouchEvent DOWN ignored, state=" + currentState + ", X=" + x);
            zoomStateManager.switchState(ZoomUtils.State.INIT);
            setZoomStateWithoutAnimation(ZoomUtils.State.INIT);
            invalidate();
            isExit = true;
        } else if (zoomDataManager == null
                || !MathUtil.floatEqual(zoomDataManager.getMinValue(), zoomDataManager.getMaxValue())) {
            isExit = false;
        } else {
            isExit = true;
        }
        return isExit;
    }

    protected boolean isSuperTeleMacro() {
        return ZoomUtils.isSuperTeleMacro(getContext(), isSuperMacro);
    }

    /**
     * Hides the flash options in the tab bar when the UI service and its container have the
     * expected types.
     */
    protected void hideFlashOptions() {
        UiServiceInterface service = (UiServiceInterface) CameraEnvUtil.getEnvironmentObject(this,
                UiServiceInterface.class);
        if (service instanceof UiServiceImpl) {
            Container container = ((UiServiceImpl) service).getUiLayoutManager().getContainer(Location.TAB_BAR);
            if (container instanceof TabContainer) {
                ((TabContainer) container).hideFlashOptions2();
            }
        }
    }

    /**
     * Update step of the ring rotation animation.
     */
    private void runUpdateCircleAngle(ValueAnimator animation) {
        float curAngle = (float) animation.getAnimatedValue();
        setSweepAngle(curAngle);
        updateCircleZoomLayout();
        LogUtil.debugFloat("update zoom circle angle , curAngle = ", curAngle, TAG);
    }

    /**
     * Shows the quick choices and plays the no-operation restore animation.
     */
    private void runNewLayoutAnim() {
        quickChoiceZoomBar.setQuickChoiceAlpha(1);
        initRestoreAfterNoOperationAnim(isTwinsMode);
        if (zoomAnim != null) {
            zoomAnim.startRestoreAfterNoOperationAnim();
        }
    }

    private void runNewRestoreLongLine() {
        initRestoreLongLineAnim();
        startRestoreLongLineAnim();
    }

    private void runNewInitAccessibility() {
        initAccessibility();
    }

    private void runNewHideBigText() {
        ((UiServiceInterface) CameraEnvUtil
                .getEnvironmentObject(this, UiServiceInterface.class)).hideCenterTip(300L);
    }

    /**
     * Fling frame, only in OPEN. As the value moves from flingFromAngle to flingToAngle, the
     * sparsity rate goes linearly from its start back to 1.0. Example: from 200 to 180 with a
     * start rate of 1.3, at 190 the rate is 10*0.3/20+1 = 1.15.
     */
    private void runFlingAngleUpdate(DynamicAnimation animation, float value, float velocity) {
        if (currentState != ZoomUtils.State.OPEN) {
            return;
        }
        if (Math.abs(flingFromAngle - flingToAngle) > 1e-05) {
            float rateDelta = flingSparsityRate - 1.0f;
            sparsityRate = (value - flingToAngle) * rateDelta / (flingFromAngle - flingToAngle) + 1.0f;
            sparsityRate = CircleZoomUtil.getRetainZoomValue(sparsityRate);
        }
        // When springing back from past the end, the value is shifted so it stays offset from the
        // shrinking line end; from below 0 it is used directly.
        if (flingFromAngle > flingToAngle) {
            float lineAngel = getLineAngel();
            value = value - flingToAngle + lineAngel;
            setSweepAngle(value);
        } else if (flingFromAngle < flingToAngle) {
            setSweepAngle(value);
        }
        Log.info(TAG, "DynamicAnima sweepAngle " + sweepAngle);
        circleDataManager.initNumberAngleMaps(sparsityRate);
        circleDataManager.initBigDotOffsets(sparsityRate);
        updateBigText(offset2ZoomValue(sweepAngle));
        updateCircleZoomLayout();
    }

    private boolean isLockInvalidate = false;
    private boolean isSwitchingMode = false;

    /**
     * Locks redraw for onDraw and returns the state to INIT at the start of a mode switch.
     */
    private void runLockInvalidate() {
        isLockInvalidate = true;
        zoomStateManager.resetToInit();
    }

    /**
     * Main-thread part of setQuickChoices: visibility, re-init of the current and target
     * drawables, then the circle child views.
     */
    private void runSetQuickChoices() {
        updateVisibility(zoomDataManager.getQuickChoiceSize(), isCurUseSmoothZoomBar ? false : isZoomBarEnable);
        if (zoomStateManager.getCurrentStateDrawable() != null) {
            zoomStateManager.getCurrentStateDrawable().init(false);
        }
        if (zoomStateManager.isSwitchAnimating() && zoomStateManager.getTargetStateDrawable() != null) {
            zoomStateManager.getTargetStateDrawable().init(false);
        }
        if (UiUtil.isNewZoomSupported()) {
            initCircleChildView();
        }
        invalidate();
    }

    /**
     * Long press in OPEN: enters immersion, hides the quick choices, shows the current value in
     * the raised big-text style and leaves a move-end animation pending.
     */
    private void runLongPressImmersion() {
        Log.info(TAG, "open state long press to enter immersionMode");
        ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class)
                .enterImmersionMode(UiServiceInterface.ImmersionMode.ZOOM);

        quickChoiceZoomBar.setQuickChoiceAlpha(0);
        zoomAnim.cancelMoveEndAnim();
        resetBigText(1.0f);
        updateBigText(zoomDataManager.getCurrentValue());
        isNeedZoomMoveAnim = true;
    }

    private void runExitImmersion() {
        ((UiServiceInterface) CameraEnvUtil
                .getEnvironmentObject(this, UiServiceInterface.class)).hideCenterTip(1000L);
    }

    /**
     * On the circular layout, adds the ring once and rebuilds missing children. It then finishes
     * the switch only if redraw was locked or a switch is in progress.
     */
    private void runUnLockInvalidate() {
        final String TAG = "ZoomBar";
        Log.debug(TAG, "switch mode end");

        if (this.isNewZoomSupported) {
            if (this.zoomBarInner == null && !this.hasCircleZoomBarInit.get()) {
                Log log = Log.begin(TAG, "unLockInvalidate");
                this.hasCircleZoomBarInit.set(true);
                CircleZoomUtil.addCircleZoom(this, this.getContext());
                log.end();
            }
            checkZoomViewAndUpdate();
        }

        if (!this.isLockInvalidate && !this.isSwitchingMode) {
            return;
        }
        this.onSwitchModeEnd();
        this.isLockInvalidate = false;
        this.invalidate();
    }

    /**
     * Applies the enable flag. Disabling forces INIT and leaves immersion, except in burst mode.
     */
    private void runDoSetEnable() {
        setEnabled(this.isZoomBarEnable);
        updateVisibility(this.zoomDataManager.getQuickChoiceSize(), isCurUseSmoothZoomBar ? false : isZoomBarEnable);
        if (!this.isZoomBarEnable) {
            LogFormatter.appendAndLog(new StringBuilder("set enable: "), this.isZoomBarEnable, TAG);
            this.zoomStateManager.switchState(ZoomUtils.State.INIT);
            if (this.zoomBarLayoutUpdater != null && !Objects.equals(this.zoomBarLayoutUpdater.getCurrentModeName(),
                    "com.huawei.camera2.mode.burst.BurstMode")) {
                this.exitImmersionMode(false);
            }
        }
    }

    /**
     * Inertia frame: adds 0.2 times the animated delta to the angle. In range, the value is
     * committed without broadcast. At an edge, the angle is clamped and the animator cancelled;
     * cancelling also runs its end listener, which commits and persists the value.
     */
    private void runInitAnim(ValueAnimator animation) {
        float detalValue = (float) animation.getAnimatedValue();
        float curAngle = sweepAngle + 0.2f * detalValue;
        if (isEnableAngle(curAngle)) {
            setSweepAngle(curAngle);
            float currentZoomValue = offset2ZoomValue(sweepAngle);
            updateBigText(currentZoomValue);
            updateCircleZoomLayout();
            updateCurrentValueFromDrawable(currentZoomValue, false, false);
            if (!isVideoRecoding){
                circleDataManager.doForZoom(CircleZoomUtil.getRetainZoomValue(currentZoomValue), getContext());
            }
        } else {
            curAngle = CircleZoomUtil.restrictAngle(curAngle, getLineAngel());
            setSweepAngle(curAngle);
            float currentZoomValue = offset2ZoomValue(sweepAngle);
            updateBigText(currentZoomValue);
            velocityAnim.cancel();
        }
    }

    /**
     * Restore frame: the animated value becomes the sparsity rate.
     */
    private void runRestoreLongLineAnim(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        sparsityRate = CircleZoomUtil.getRetainZoomValue(value);
        updateRestoreLongLine();
    }

    private void runIsQuickSelect(int quickChoiceIndex) {
        quickChoiceZoomBar.setSelectVisibility(quickChoiceIndex, true);
    }

    /**
     * A long press opens the ring unless a two-finger slide is active.
     */
    private void runSetOnLongPress() {
        Log.info(TAG, "long press to open state");
        if (currentState == ZoomUtils.State.SLIDE) {
            Log.info(TAG, "current is slide do not press to open state");
            return;
        }
        ((UiServiceInterface) CameraEnvUtil.getEnvironmentObject(this, UiServiceInterface.class))
                .enterImmersionMode(UiServiceInterface.ImmersionMode.ZOOM);
        processEnterCirCleZoomBar();
    }

    private void runSetOnLongPressText() {
        AccessibilityUtil.announceWithoutInterrupt(getContext(), getContext().getString(2131887775));
    }

    /**
     * Reports the final value after a gesture ended with a change still pending.
     */
    private void runSetOneActionStop() {
        onZoomChanged(zoomDataManager.getCurrentValue());
    }

    private void runSetOrientation() {
        invalidate();
    }

    private void runOnZoomChanged() {
        ZoomUtils.announceZoomValue(this, zoomDataManager.getCurrentValue(), zoomDataManager.getMinValue());
    }

    /**
     * Persists the last value unless raw capture is open.
     */
    private void runSlideSmoothZoomProcess() {
        if (ModeUtil.isRawOpened(((ModeEnvironment) CameraEnvUtil.getEnvironmentObject(this,
                ModeEnvironment.class)).getModeName())) {
            return;
        }
        zoomChangeListener.persistZoom(zoomDataManager.getLastValue());
    }

    /**
     * Feeds the current and last values to the slide zoom producer.
     */
    private void runSlideSmoothZoomStart() {
        smoothZoomController.addZoomValue(zoomDataManager.getCurrentValue(), zoomDataManager.getLastValue());
    }

    /**
     * Reports each polled slide zoom value as not coming from the user.
     */
    private void runSlideSmoothZoomUpdate() {
        onZoomChanged(smoothZoomController.pollChangedValue(), false);
    }

    private void runSendZoomArray(List changeZoomArray) {
        smoothZoomController.setZoomValues(changeZoomArray);
    }

    /**
     * After the array is consumed, the last polled value is reported as a user change.
     */
    private void runSendZoomArrayEnd() {
        onZoomChanged(smoothZoomController.pollChangedValue());
    }

    private void runSetLongPressOnlyOne() {
        ((UiServiceInterface) CameraEnvUtil
                .getEnvironmentObject(this, UiServiceInterface.class))
                .enterImmersionMode(UiServiceInterface.ImmersionMode.ZOOM);
    }

    // entry points used by the posted task and listener classes
    public static void invokeLockInvalidate(ZoomBar bar) {
        bar.runLockInvalidate();
    }

    public static void invokeSetQuickChoices(ZoomBar bar) {
        bar.runSetQuickChoices();
    }

    public static void invokeLongPressImmersion(ZoomBar bar) {
        bar.runLongPressImmersion();
    }

    public static void invokeUpdateCircleAngle(ZoomBar bar, ValueAnimator animation) {
        bar.runUpdateCircleAngle(animation);
    }

    public static void invokeExitImmersion(ZoomBar bar) {
        bar.runExitImmersion();
    }

    public static void invokeSetOnLongPress(ZoomBar bar) {
        bar.runSetOnLongPress();
    }

    public static void invokeIsQuickSelect(ZoomBar bar, int quickChoiceIndex) {
        bar.runIsQuickSelect(quickChoiceIndex);
    }

    public static void invokeSlideSmoothZoomProcess(ZoomBar bar) {
        bar.runSlideSmoothZoomProcess();
    }

    public static void invokeSetOnLongPressText(ZoomBar bar) {
        bar.runSetOnLongPressText();
    }

    public static void invokeDoSetEnable(ZoomBar bar) {
        bar.runDoSetEnable();
    }

    public static void invokeUnLockInvalidate(ZoomBar bar) {
        bar.runUnLockInvalidate();
    }

    public static void invokeRestoreLongLineAnim(ZoomBar bar, ValueAnimator animation) {
        bar.runRestoreLongLineAnim(animation);
    }

    public static void invokeInitAnim(ZoomBar bar, ValueAnimator animation) {
        bar.runInitAnim(animation);
    }

    public static void invokeNewHideBigText(ZoomBar bar) {
        bar.runNewHideBigText();
    }

    public static void invokeSetOrientation(ZoomBar bar) {
        bar.runSetOrientation();
    }

    public static void invokeOnZoomChanged(ZoomBar bar) {
        bar.runOnZoomChanged();
    }

    public static void invokeSetOneActionStop(ZoomBar bar) {
        bar.runSetOneActionStop();
    }

    public static void invokeNewLayoutAnim(ZoomBar bar) {
        bar.runNewLayoutAnim();
    }

    public static void invokeNewRestoreLongLine(ZoomBar bar) {
        bar.runNewRestoreLongLine();
    }

    public static void invokeNewInitAccessibility(ZoomBar bar) {
        bar.runNewInitAccessibility();
    }

    public static void invokeSlideSmoothZoomUpdate(ZoomBar bar) {
        bar.runSlideSmoothZoomUpdate();
    }

    public static void invokeSendZoomArray(ZoomBar bar, List changeZoomArray) {
        bar.runSendZoomArray(changeZoomArray);
    }

    public static void invokeSendZoomArrayEnd(ZoomBar bar) {
        bar.runSendZoomArrayEnd();
    }

    public static void invokeSlideSmoothZoomStart(ZoomBar bar) {
        bar.runSlideSmoothZoomStart();
    }

    public static void invokeSetLongPressOnlyOne(ZoomBar bar) {
        bar.runSetLongPressOnlyOne();
    }

    /**
     * Converts a zoom value to a ring angle using the current line angle; the inverse of
     * offset2ZoomValue.
     */
    private float offset2AngelValue(float value) {
        return CircleZoomUtil.zoomToAngle(value, zoomDataManager, getLineAngel());
    }

    // try to init zoom data again when finish switching mode
    private void onSwitchModeEnd() {
        // The flag is cleared first, because notifyStateChanged ignores INIT while switching.
        // After that the held configuration is applied and the state drawables are finished or
        // faded in.
        if (!isSwitchingMode) {
            return;
        }
        isSwitchingMode = false;
        isTwinsMode = CircleZoomUtil.isTwinsMode(zoomBarLayoutUpdater);
        doSetEnable();
        realUpdateConfiguration(rangeConfiguration);
        zoomBarLayoutUpdater.setProMargin();
        if (zoomStateManager.isSwitchAnimating()) {
            zoomStateManager.finishAnimation();
        } else {
            notifyStateChanged(ZoomUtils.State.INIT);
            zoomStateManager.getActionDrawable().fadeInOut(1.0f);
        }
        shapeStrategy.onSwitchModeEnd(this, quickChoiceZoomBar);
        // Plays the initial-state big-text animation once for a 1x crossing made before or during
        // the switch.
        if (isSpecialProduct() && isNeedShowBigTextForSpecialProduct) {
            isNeedShowBigTextForSpecialProduct = false;
            startInitStateClickQuickAnim();
        }
    }

    /**
     * Reported as a user change.
     */
    private void onZoomChanged(float value) {
        this.onZoomChanged(value, true);
    }

    /**
     * Values outside [min, max] are dropped. An accepted value goes to the listener, and its
     * announcement is posted to the main thread.
     */
    private void onZoomChanged(float value, boolean isFromUser) {
        if (zoomChangeListener == null) {
            return;
        }
        if (value < zoomDataManager.getMinValue() || value > zoomDataManager.getMaxValue()) {
            return;
        }
        zoomChangeListener.onZoomChange(value, isFromUser);
        HandlerThreadUtil.runOnMainThread(new UiDispatchTask(this, 22));
    }

    /**
     * Only in OPEN; posting again restarts the three-second countdown.
     */
    public void addAutoSwitchRunnable() {
        if (currentState == ZoomUtils.State.OPEN) {
            removeCallbacks(autoSwitchRunnable);
            postDelayed(autoSwitchRunnable, 3000L);
        }
    }

    /**
     * Clearing the field lets initZoomBarFadeInAnim build a new set.
     */
    public void cancelZoomBarFadeInAnim() {
        if (zoomBarFadeInAnim == null) {
            return;
        }
        zoomBarFadeInAnim.cancel();
        zoomBarFadeInAnim = null;
    }

    /**
     * Returns to INIT after a click outside. In OPEN the tracker may pick the restore animation,
     * posted at once, or the fade-out. Both return true and reach INIT in their end listeners.
     * Otherwise the views reset immediately.
     */
    public boolean clickOutsideToInitState() {
        Log.debug(TAG, "click outside to change to init state. currentState: " + currentState);
        if (UiUtil.isNewZoomSupported()) {
            cancelZoomBarFadeInAnim();
            zoomAnim.cancelZoomBarFadeOutAnim();
            zoomAnim.cancelRestoreAfterNoOperationAnim();
            zoomAnim.cancelMoveEndAnim();
            // 判断当前是否需要做restore动画
            if (currentState == ZoomUtils.State.OPEN && isNeedShowRestoreAnim()) {
                removeCallbacks(autoSwitchRunnable);
                post(autoSwitchRunnable);
                return true;
            }
            // 判断当前是否需要做fade out动画
            if (currentState == ZoomUtils.State.OPEN && isNeedShowFadeOutAnim()) {
                removeCallbacks(autoSwitchRunnable);
                initZoomBarFadeOutAnim(isTwinsMode);
                zoomAnim.startZoomBarFadeOutAnim();
                return true;
            }
            reInitZoomFromOpenState();
            currentState = ZoomUtils.State.INIT;
            zoomStateManager.switchState(currentState);
            layoutChildren();
            requestLayout();
            return zoomStateManager.switchState(ZoomUtils.State.INIT);
        }

        return zoomStateManager.switchState(ZoomUtils.State.INIT);
    }

    /**
     * Sends the array prepared by broadcastZoomChanged. The target is set to the current value so
     * configurations arriving during the click zoom keep it.
     */
    public void delayZoomWrapper() {
        Log.info(TAG, "Zoom Array " + sentZoomArray);
        smoothZoomController.setClickZoomStopListener(this);
        sendZoomArray(sentZoomArray);
        zoomDataManager.setTargetValue(zoomDataManager.getCurrentValue());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return verticalScrollHelper.dispatchTouchEvent(ev, new VerticalScrollHelper.Callback() {
            @Override
            public boolean onVerticalScrollEvent(MotionEvent event) {
                return onVerticalScrollListener != null && onVerticalScrollListener.onZoomBarTouchEvent(event);
            }

            @Override
            public boolean superDispatchTouchEvent(MotionEvent event) {
                return ZoomBar.super.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * Leaves zoom immersion. With isShowDelayHideView the center tip is hidden 400 ms later
     * through the handler; normal big-text types skip that hide.
     */
    public void exitImmersionMode(boolean isShowDelayHideView) {
        if (!ZoomUtils.isUseNormalBigText(uiType)) {
            if (!isShowDelayHideView) {
                UiServiceInterface uiService = (UiServiceInterface) CameraEnvUtil.getEnvironmentObject(this,
                        UiServiceInterface.class);
                uiService.hideCenterTip();
            } else {
                handler.postDelayed(new ZoomStateRunnable(this, 0), 400L);
            }
        }
        ((UiServiceInterface) CameraEnvUtil.getEnvironmentObject(this,
                UiServiceInterface.class)).exitImmersionMode(UiServiceInterface.ImmersionMode.ZOOM);
    }

    public List<LongLine> getBigDotViews() {
        return bigDotViews;
    }

    public float getBigTextTranslationInTwinsMode() {
        return bigTextTranslationInTwinsMode;
    }

    /**
     * Clears the big text offset that was taken from the zoom bar's top, so that the next layout
     * computes it again against the new preview placeholder.
     */
    public void clearZoomBarTopOffset() {
        Log.debug(TAG, "clearZoomBarTopOffset");
        bigTextTranslationInTwinsMode = 0.0f;
        requestLayout();
    }

    public int getCurrentOrientation() {
        return currentOrientation;
    }

    public ZoomUtils.Rotation getCurrentRotation() {
        return currentRotation;
    }

    public float getCurrentZoomValue() {
        return zoomDataManager.getCurrentValue();
    }

    public TextView getDetailTextView() {
        return detailTextView;
    }

    public float getMinRatio() {
        return this.minRatio;
    }

    public Optional<QuickChoiceZoomBar> getQuickChoiceZoomBar() {
        return Optional.ofNullable(quickChoiceZoomBar);
    }

    public UiType getUiType() {
        return uiType;
    }

    protected OnZoomChangeListener getZoomChangeListener() {
        return zoomChangeListener;
    }

    /**
     * Called for each move in OPEN. It stops conflicting animations, marks a move, captures mode
     * data for the predictor on the first move of a gesture, posts the sparse animation once,
     * moves the ring and runs the predictor off the main thread.
     */
    public void handleMove(float x, float y) {
        cancelOpenClickQuickZoomAnim();
        cancelFlingAnim();
        zoomAnim.cancelMoveEndAnim();
        zoomAnim.setQczWhenZoomBarFadeInNotRun(zoomBarFadeInAnim, quickChoiceZoomBar);
        // restore bigText style
        resetBigText(1.0f);
        // 标识为需要进行缩放动画
        isNeedZoomMoveAnim = true;
        // 标志位设置为move缩放
        isMoveZoomEvent = true;
        // A last time of 0 marks a new gesture; the mode and camera data are captured once.
        if (predictionParameter.getLastTime() == 0L) {
            predictionParameter.initRecordTimes(zoomDataManager.getMinValue());
            // 获取模式名称
            CameraEnvironment environment = ActivityUtil.getCameraEnvironment(getContext());
            ModeEnvironment modeEnvironment = environment.get(ModeEnvironment.class);
            String currentModeName = modeEnvironment.getModeName();
            predictionParameter.setCameraMode(currentModeName);
            predictionParameter.setCurrentShowRatio(mCameraService.getCameraCharacteristics());
        }
        predictionParameter.setZoomStart(zoomDataManager.getCurrentValue());
        // 设置容纳线变长动画
        sparseLongLineRunnable = () -> {
            initSparseLongLineAnim(x);
            startSparseLongLineAnim();
        };
        postSparseLongLineAnim();
        reLayoutForZoom(x, y);
        // Line angle and touch time are captured now, so the background task sees this frame's
        // values.
        float lineAngle = getLineAngel();
        predictionParameter.setPredictionOffset(sweepAngle);
        long touchTime = SystemClock.elapsedRealtime();
        HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR
                .execute(() -> ZoomPredictor.updatePrediction(y, lineAngle, touchTime,
                        predictionParameter, zoomDataManager));

        // Each dot's detail text follows showDetail for its position.
        for (int i = 0; i < bigDotViews.size(); i++) {
            boolean isShowDetail = CircleZoomUtil.showDetail(i, bigDotViews.size(), getContext());
            bigDotViews.get(i).setTextVisible(isShowDetail);
        }
    }

    @Override
    public void hide() {
        // Open-state cleanup, then the state manager is reset.
        reInitZoomFromOpenState();
        zoomStateManager.resetToInit();
    }

    public void hideMasterAiIndicatorBar() {
        CircleZoomUtil.hideMasterAiIndicatorBar(getContext());
    }

    /**
     * Title texts are fully shown. Detail texts get 0.6 alpha where showDetail allows, and are
     * otherwise gone or invisible depending on the equivalent-focus setting.
     */
    public void initBigDotViewsAlpha() {
        for (int i = 0; i < getBigDotViews().size(); i++) {
            LongLine line = getBigDotViews().get(i);
            line.getTitleTextView().setVisibility(View.VISIBLE);
            line.getTitleTextView().setAlpha(1f);
            boolean isShowDetail = CircleZoomUtil.showDetail(i, getBigDotViews().size(), getContext());
            if (isShowDetail) {
                line.getDetailTextView().setVisibility(View.VISIBLE);
                line.getDetailTextView().setAlpha(0.6f);
            } else {
                boolean isIgnoreEquivalentFocus = CircleZoomUtil.isIgnoreEquivalentFocus(getContext());
                line.getDetailTextView().setVisibility(isIgnoreEquivalentFocus ? GONE : INVISIBLE);
            }

        }
    }

    /**
     * Rebuilds the ring data: dot offsets from minRatio, the small-dot map, orientation and
     * buttons, then hands the new maps to the inner bar. A current value of -1 leaves the angle
     * unchanged.
     */
    public void initCircleChildView() {
        bigDotViews.clear();
        circleDataManager.calDotOffsets(minRatio);
        circleDataManager.initSmallDotZoomMap(sparsityRate, zoomDataManager);
        GlobalChangeEvent.OrientationChanged orientationChanged = RotationUtil.getStickerOrientationEvent(bus);
        onOrientationChanged(orientationChanged);
        getQuickZoomButtons();
        bigDotOffsets = circleDataManager.getBigDotOffsets();
        bigDotViews = circleDataManager.getBigDotViews();
        if (zoomBarInner != null) {
            zoomBarInner.initStateManager(zoomBarOperateCallBack, zoomDataManager, circleDataManager.getNumberAngleMaps(),
                    circleDataManager.getBigDotViews());
        }
        if (quickChoiceZoomBar == null) {
            return;
        }
        // 刷新dot和quick的位置，初始化角度
        quickChoiceZoomBar.revertView();
        if (zoomDataManager.getCurrentValue() != -1f) {
            setSweepAngle(offset2AngelValue(zoomDataManager.getCurrentValue()));
        }
        invalidate();
    }

    /**
     * Replaces any running spring with one built from the current angle and toValue; its updates
     * go to runFlingAngleUpdate.
     */
    void initFlingAnim(float toValue) {
        cancelFlingAnim();
        Log.info(TAG, "init fling anim sweepAngle = " + sweepAngle);
        flingAnim = ZoomAnim.initSpringAnimation(toValue, sweepAngle);
        flingAnim.addUpdateListener(flingAngleUpdater);
    }

    /**
     * Builds the fade-in set once, and again only when the display changed. An empty set gets no
     * listener, so its tracker states are never entered.
     */
    public void initZoomBarFadeInAnim() {
        checkZoomBarHeight();
        if (zoomAnim == null
                || (zoomBarFadeInAnim != null && !zoomAnim.isChangeDisplay())
                || quickChoiceZoomBar == null) {
            Log.debug(TAG, "initZoomBarFadeInAnim fail ");
            return;
        }
        zoomAnim.setOldUiType(uiType);
        zoomBarFadeInAnim = new AnimatorSet();

        zoomAnim.initZoomBarAllFadeInAnim(zoomBarFadeInAnim, this, zoomBarInner, quickChoiceZoomBar,
                bigTextView);
        if (zoomBarFadeInAnim.getChildAnimations().size() != 0) {
            zoomBarFadeInAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.debug(TAG, "circle zoom bar inner fade in anim onAnimationEnd: ");
                    zoomAnim.resetQuickChoiceZoomBar2Init(quickChoiceZoomBar);
                    animStateTracker.transformAnimState(ZoomUtils.AnimState.FADE_IN, ZoomUtils.AnimState.IDLE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    zoomAnim.setAnimBigTextAlpha(uiType, bigTextView);
                    animStateTracker.transformAnimState(ZoomUtils.AnimState.IDLE, ZoomUtils.AnimState.FADE_IN);
                    super.onAnimationStart(animation);
                }
            });
        }
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * With no camera service, hot switching counts as supported.
     */
    protected boolean isHotSwitchSupported() {
        return this.mCameraService == null ? true : CameraMtkUtil.isHotZoomSwitchSupported(mCameraService);
    }

    /**
     * Requires that tap-only mode is off, and that the camera is the rear one or front zoom is
     * supported.
     */
    public boolean isSupportOpenState() {
        return !isOnlyClickEnable && (!isFrontCamera || ZoomCapabilityManager.isFrontZoomSupported());
    }

    protected boolean isSwitchingMode() {
        return isSwitchingMode;
    }

    public boolean isTwinsMode() {
        return isTwinsMode;
    }

    public void layoutChildren() {
        shapeStrategy.layoutChildren(currentState, this, quickChoiceZoomBar, zoomBarInner);
    }

    /**
     * The lock is applied on the main thread.
     */
    public void lockInvalidate() {
        final String TAG = "ZoomBar";
        Log.debug(TAG, "switch mode begin");
        HandlerThreadUtil.runOnMainThread(new ZoomUpdateRunnable(this, 0));
    }

    /**
     * Arms a 300 ms long press into immersion, unless the press is a tap that changes the quick
     * choice.
     */
    public void longPressEnterImmersionMode(int quickChoiceClickIndex) {
        if (isClickChangeQuickChoice(quickChoiceClickIndex)) {
            Log.info(TAG, "click in quickChoice do not enter immersionMode");
            return;
        }
        if (openStateLongPressRunnable == null) {
            openStateLongPressRunnable = new ZoomBarCallbackRunnable(this, 0);
        }
        removeCallbacks(openStateLongPressRunnable);
        postDelayed(openStateLongPressRunnable, 300L);
    }

    /**
     * Only INIT outside a mode switch restores the layout and the intelligence bar and reports the
     * bar state as true.
     */
    protected void notifyStateChanged(ZoomUtils.State currentState) {
        if (currentState == ZoomUtils.State.INIT && !isSwitchingMode) {
            zoomBarLayoutUpdater.onZoomStateChangedToInit();
            setIntelligenceVisible(true);
            PlatformService platformService = (PlatformService) CameraEnvUtil.getEnvironmentObject(this,
                    PlatformService.class);
            Object listener = platformService.getService(UserActionService.class);
            if (listener instanceof UserActionService.ActionCallback) {
                ((UserActionService.ActionCallback) listener)
                        .onAction(UserActionService.UserAction.ACTION_CURVE_BAR_STATE_CHANGED, Boolean.TRUE);
            }
        }
    }

    /**
     * The layout updater hears every target. Any target other than INIT hides the intelligence bar
     * and reports the bar state as false.
     */
    protected void notifyStateWillChange(ZoomUtils.State willToStateState) {
        zoomBarLayoutUpdater.onZoomStateWillChange(willToStateState);
        if (willToStateState != ZoomUtils.State.INIT) {
            setIntelligenceVisible(false);
            PlatformService platformService = (PlatformService) CameraEnvUtil.getEnvironmentObject(this,
                    PlatformService.class);
            Object listener = platformService.getService(UserActionService.class);
            if (listener instanceof UserActionService.ActionCallback) {
                ((UserActionService.ActionCallback) listener)
                        .onAction(UserActionService.UserAction.ACTION_CURVE_BAR_STATE_CHANGED, Boolean.FALSE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering here and unregistering on detach means sticky orientation events reach
        // onOrientationChanged only while attached.
        super.onAttachedToWindow();
        if (bus != null) {
            bus.register(this);
        }
    }

    @Override
    public void onClickZoomStop() {
        if (clickSmoothZoomController != null) {
            clickSmoothZoomController.deliverTargetZoom("END");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bus != null) {
            bus.unregister(this);
        }
    }

    protected void onDisableSlide() {
        if (disableSlideListener != null) {
            disableSlideListener.onDisableSlide(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The lock flag lets the strategy skip drawing during a mode switch.
        shapeStrategy.onDraw(canvas, this, zoomStateManager, isLockInvalidate);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Virtual views are refreshed on every layout. The circular layout also recomputes the
        // twins-mode offset before it lays out the children and the big text, because the offset
        // uses the measured big text height.
        virtualViewHandler.updateVirtualView();
        shapeStrategy.layoutChildren(currentState, this, quickChoiceZoomBar, zoomBarInner);
        if (UiUtil.isNewZoomSupported()) {
            Log.info(TAG, "layoutChildren listener sweepAngle" + sweepAngle);
            initBigTextTranslationInTwinsMode();
            layoutChildren();
            shapeStrategy.layoutBigText(this, zoomBarInner, bigTextView);
        }
    }

    @Subscribe(sticky = true)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        // 90 and 270 degrees count as horizontal. A big text that has fallen completely is reset
        // before the strategy rotates the views.
        Log.info(TAG, "onOrientationChanged:" + orientationChanged.getOrientationChanged());
        int clockwiseDegree = orientationChanged.getOrientationChanged();
        currentRotation = (clockwiseDegree == 90 || clockwiseDegree == 270) ? ZoomUtils.Rotation.HORIZON
                : ZoomUtils.Rotation.VERTICAL;
        currentOrientation = clockwiseDegree;
        if (zoomAnim != null && zoomAnim.isCurrentBigTextFallCompletely(bigTextView)) {
            zoomAnim.resetBigTextFallPos(bigTextView);
        }
        shapeStrategy.adaptRotationChange(currentOrientation, quickChoiceZoomBar, bigTextView,
                circleDataManager, detailTextView);
        shapeStrategy.layoutBigText(this, zoomBarInner, bigTextView);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Stops any smooth zoom before the state is saved.
        Log.debug(TAG, "onSaveInstanceState");
        smoothZoomController.cancelZoom();
        return super.onSaveInstanceState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        zoomStateManager.onSizeChanged();
        invalidate();
    }

    /**
     * During recording on a product without hot switching, a value below 1 hides the bar. A
     * minimum below 1 drops the first choice and raises the minimum to 1. Example: minimum 0.6
     * with choices 0.6, 1 and 3 becomes minimum 1 with choices 1 and 3.
     */
    public void onSwitchInRecordingMode() {
        if (isHotSwitchSupported()) {
            setVisibility(View.VISIBLE);
            return;
        } else if (zoomDataManager.getCurrentValue() < 1) {
            setVisibility(View.INVISIBLE);
            return;
        } else if (zoomDataManager.getMinValue() < 1) {
            if (zoomDataManager.getQuickChoices().size() == 0) {
                setVisibility(View.INVISIBLE);
                return;
            }
            ArrayList<ZoomChoice> quickDatas = new ArrayList<>(10);
            zoomDataManager.resetQuickChoices();
            quickDatas.addAll(zoomDataManager.getQuickChoices());
            if (quickDatas.size() == 0) {
                setVisibility(View.INVISIBLE);
                return;
            }
            setMinRatio(1);
            quickDatas.remove(0);
            setQuickChoices(quickDatas);
            setCurrentValue(zoomDataManager.getCurrentValue());
        }
        setVisibility(View.VISIBLE);
    }

    public void onSwitchModeBegin(boolean isLeaveCurrentMode) {
        // From here configurations are held and enable changes deferred. The circular layout also
        // drops posted tasks, resets the quick choice offsets, hides the focus and resets the big
        // text, except in raw.
        isSwitchingMode = true;
        Optional.ofNullable(this.virtualViewHandler)
                .ifPresent(ZoomVirtualViewHandler::clearVirtualView);
        if (isNewZoomSupported) {
            rmvAllRunnable();
            zoomAnim.cancelMoveEndAnim();
            zoomAnim.cancelRestoreAfterNoOperationAnim();
            zoomAnim.cancelZoomBarFadeOutAnim();
            zoomAnim.cancelRestoreLongLineAnim();
            zoomAnim.cancelSparseLongLineAnim();
            quickChoiceZoomBar.setDotTranslationY(0);
            quickChoiceZoomBar.setQuickChoiceTranslationY(0);
            hideQuickFocusOnSwitchMode(isLeaveCurrentMode);
            ModeEnvironment modeEnvironment =
                    (ModeEnvironment) CameraEnvUtil.getEnvironmentObject(this, ModeEnvironment.class);
            String currentModeName = modeEnvironment.getModeName();
            // raw模式下不重置bigText
            if (!ModeUtil.isRawOpened(currentModeName)) {
                resetBigText(0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Refused while disabled or while recording is being prepared. Multi-touch is forwarded to
        // the touch listener and refused here.
        if (!isEnabled() || CameraMtkUtil.getIsRecordPreparing()) {
            return false;
        }

        if (onTouchListener != null && motionEvent.getPointerCount() >= 2) {
            onTouchListener.onTouch(this, motionEvent);
            return false;
        }

        if (UiUtil.isNewZoomSupported()) {
            // The first touch in the circular layout adds the ring and is consumed. Until its
            // children are added, events are consumed without effect.
            if (this.zoomBarInner == null && !this.hasCircleZoomBarInit.get()) {
                final String TAG = "ZoomBar";
                Log.warn(TAG, "dealWithCircleZoomBarAction zoomBarInner null to init before");
                this.hasCircleZoomBarInit.set(true);
                Log.warn(TAG, "dealWithCircleZoomBarAction zoomBarInner null to init after");
                CircleZoomUtil.addCircleZoom(this, this.getContext());
                return true;
            }
            if (!CircleZoomUtil.isViewAdded()) {
                Log.error(TAG, "child view has not add to circle zoom.");
                return true;
            }
            return this.dealWithCircleZoomBarAction(motionEvent);
        }
        return this.dealWithZoomBarAction(motionEvent);
    }

    @Override
    public void onViewAdded(View view) {
        // Captures the children by tag. Every addition re-initialises the inner bar's state
        // manager once the ring exists.
        super.onViewAdded(view);
        if ("quick_choice_view_tag".equals(view.getTag())) {
            if (view instanceof QuickChoiceZoomBar) {
                quickChoiceZoomBar = (QuickChoiceZoomBar) view;
                quickChoiceZoomBar.setUiType(uiType);
                quickChoiceZoomLayout = (LinearLayout) quickChoiceZoomBar.findViewById(R.id.layout_quick_choice_array);
            }
        }
        if ("circle_zoom_inner".equals(view.getTag())) {
            if (view instanceof CircleZoomBarInner) {
                zoomBarInner = (CircleZoomBarInner) view;
                circleDataManager.initZoomBarInner(zoomBarInner);
                zoomBarInner.setUiType(uiType);
            }
        }
        if ("zoom_big_text".equals(view.getTag())) {
            if (view instanceof TextView) {
                bigTextView = (TextView) view;
            }
        }
        if (zoomBarInner != null) {
            zoomBarInner.initStateManager(zoomBarOperateCallBack, zoomDataManager, circleDataManager.getNumberAngleMaps(),
                    circleDataManager.getBigDotViews());
        }
    }

    public void processEnterCirCleZoomBar() {
        // Opens the ring from INIT: enters the OPEN state, lays out, fades in and shows the
        // current value in the raised big-text style.
        hideMasterAiIndicatorBar();
        initBigDotViewsAlpha();
        currentState = ZoomUtils.State.OPEN;
        zoomStateManager.switchState(currentState);
        updateCircleZoomLayout();
        layoutChildren();
        initZoomBarFadeInAnim();
        startZoomBarFadeInAnim();
        updateBigText(offset2ZoomValue(sweepAngle));
        isNeedZoomMoveAnim = true;
        resetBigText(1.0f);
        cancelInitClickQuickZoomAnim();
    }

    public void reInitZoomFromOpenState() {
        // Skipped in the older layout or before the children exist. Dots are shown only when the
        // open state is supported.
        if (!isNewZoomSupported || quickChoiceZoomBar == null || zoomAnim == null) {
            return;
        }
        resetBigText(0.0f);
        rmvAutoSwitchRunnable();
        cancelAllAnim();
        shapeStrategy.resetQuickChoiceZoomBar(quickChoiceZoomBar);
        quickChoiceZoomBar.setDotsAlpha(isSupportOpenState() ? 1f : 0f);
    }

    public void registerOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public void resetToInit() {
        Log.debug(TAG, "reset to init state");
        zoomStateManager.resetToInit();
    }

    public void rmvAutoSwitchRunnable() {
        removeCallbacks(autoSwitchRunnable);
    }

    public void rmvLongPressOnlyOneButtonRunnable() {
        removeCallbacks(longPressOnlyOneButtonRunnable);
    }

    public void rmvLongPressRawRunnable() {
        removeCallbacks(longPressRawRunnable);
    }

    public void rmvLongPressRunnable() {
        removeCallbacks(longPressRunnable);
    }

    public void rmvOpenStateLongPressRunnable() {
        removeCallbacks(openStateLongPressRunnable);
    }

    @Override
    public void setActionListener(SeekBarController.ActionListener actionListener) {
    }

    public void setAlphaFromEffectBar(float alpha) {
        LogFormatter.appendAndLog(new StringBuilder("setAlphaFromEffectBar alpha = ").append(alpha)
                .append("; isSwitchingMode = "), isSwitchingMode, TAG);
        // Applies the held configuration once the effect bar's alpha reaches 0 during a switch.
        if (!isSwitchingMode || Float.compare(alpha, 0) > 0) {
            return;
        }
        realUpdateConfiguration(rangeConfiguration);
        zoomBarLayoutUpdater.setProMargin();
    }

    public void setColor(int color, boolean isCustomColor) {
        // Pushes the color to the data manager, the current drawable and the quick choice bar;
        // postInvalidate lets this be called off the main thread.
        zoomDataManager.setPaintColor(color);
        zoomStateManager.getCurrentStateDrawable().setPaintColor(color);
        if (quickChoiceZoomBar != null) {
            quickChoiceZoomBar.setColor(isCustomColor);
        }
        postInvalidate();
    }

    public void setCurrentState(ZoomUtils.State currentState) {
        this.currentState = currentState;
    }

    public void setCurrentValue(float currentValue) {
        // The selection is updated before the value is stored.
        isQuickSelect(currentValue);
        zoomDataManager.setCurrentValue(currentValue);
        zoomStateManager.setCurrentValue(currentValue);
    }

    public void setCustomZoomQuickResponse(byte quickResponse) {
        if (halDynamicChangeListener == null) {
            return;
        }
        halDynamicChangeListener.onHalCustomZoomQuickResponse(quickResponse);
    }

    public void setDetailTextView(TextView detailTextView) {
        this.detailTextView = detailTextView;
    }

    @Override
    public void setDisableSlideListener(SeekBarController.DisableSlideListener disableSlideListener) {
        this.disableSlideListener = disableSlideListener;
    }

    @Override
    public void setEnable(boolean enable) {
        this.isZoomBarEnable = enable;
        if (!isSwitchingMode) {
            doSetEnable();
        }
    }

    @Override
    public void setFrontCameraView(boolean isFrontCamera) {
        // When the integer part of maxRatio is above 1, a front camera request leaves the flag
        // unchanged. Example: 1.9 truncates to 1 and applies; 2.0 returns early.
        if ((int) maxRatio > 1 && isFrontCamera) {
            return;
        }
        this.isFrontCamera = isFrontCamera;
        AccessibilityUtil.changeClickAndLongPressAccessibility(this, AppUtil.getString(2131886296),
                isSupportOpenState() ? AppUtil.getString(2131886295) : null,
                !ProductTypeUtil.isLandScapeProduct(), isSupportOpenState());
    }

    public void setIsNeedShowBigTextForSpecialProduct(boolean isNeedShowBigTextForSpecialProduct) {
        this.isNeedShowBigTextForSpecialProduct = isNeedShowBigTextForSpecialProduct;
    }

    public void setLongPressOnlyOneButtonRunnable() {
        // Runnable created once and re-armed for 300 ms on each call.
        if (longPressOnlyOneButtonRunnable == null) {
            longPressOnlyOneButtonRunnable = new ZoomBarCallbackRunnable(this, 1);
        }
        rmvLongPressOnlyOneButtonRunnable();
        postDelayed(longPressOnlyOneButtonRunnable, 300L);
    }

    public void setOnHalDynamicChangeListener(OnHalDynamicChangeListener listener) {
        this.halDynamicChangeListener = listener;
    }

    public void setOnLongPress() {
        // Skipped under the monkey test. With the screen reader on, the first long press posts an
        // announcement once and turns the stored flag off. Fade-out and restore are cancelled
        // before the 300 ms long press is armed.
        if (AccessibilityUtil.isUserInMonkey()) {
            Log.info(TAG, "exit zoom setOnLongPress logic when in UserAMonkey");
            return;
        }
        if ("on".equals(PreferencesUtils.readZoomLongClickState()) && AppUtil.isInScreenReadMode()) {
            HandlerThreadUtil.runOnMainThread(new ZoomGestureRunnable(this, 0));
            PreferencesUtils.writeZoomLongClickState("off");
        }
        zoomAnim.cancelZoomBarFadeOutAnim(); // 取消ZoomBar的隐藏动画
        zoomAnim.cancelRestoreAfterNoOperationAnim();
        if (longPressRunnable == null) {
            longPressRunnable = new ZoomHideRunnable(this, 0);
        }
        removeCallbacks(longPressRunnable);
        postDelayed(longPressRunnable, 300L);
    }

    public void setOnVerticalScrollListener(ZoomService.OnVerticalScrollListener onVerticalScrollListener) {
        this.onVerticalScrollListener = onVerticalScrollListener;
    }

    public void setOnVisibilityChangeListener(OnZoomChangeListener.VisibilityChangeListener onVisibilityChangeListener) {
        this.onVisibilityChangeListener = onVisibilityChangeListener;
    }

    public void setOnZoomChangeListener(OnZoomChangeListener zoomChangeListener) {
        this.zoomChangeListener = zoomChangeListener;
    }

    @Override
    public void setOneActionStart() {
        // Pinch start. It is ignored for a front camera with at most one choice and during a mode
        // switch. The circular layout switches to the SLIDE layout and animates the big text in.
        Log.debug(TAG, "Enter gesture state");
        if (isFrontCamera && this.zoomDataManager.getQuickChoiceSize() <= 1) {
            return;
        }
        if (isSwitchingMode) {
            Log.debug(TAG, "mode switching not zoom");
            return;
        }
        if (isNewZoomSupported) {
            if (isSpecialProduct()) {
                rmvLongPressRunnable();
            }
            currentState = ZoomUtils.State.SLIDE;
            layoutChildren();
            zoomAnim.cancelMoveEndAnim();
            resetBigText(0.0f);
            if (!ZoomUtils.isUseNormalBigText(uiType)) {
                zoomAnim.startBigTextInAnim(bigTextView);
            }
            shapeStrategy.resetQuickChoiceZoomBar(quickChoiceZoomBar);
        }
        zoomStateManager.switchState(ZoomUtils.State.SLIDE);
    }

    @Override
    public void setOneActionStop() {
        Log.debug(TAG, "Exit gesture state");
        // Pinch end. If the smooth zoom has not reached the UI value yet, that value is reported
        // after the controller's delay. Key repeat stops, and the state returns to INIT.
        float changedValue = smoothZoomController.pollChangedValue();
        // 如果放大缩小停止时依然有变焦没有结束，则发送回调给模式
        if (!MathUtil.floatEqual(zoomDataManager.getCurrentValue(), changedValue)) {
            Log.debug(TAG, "setOneActionStop, to the last zoom ratio, ui value, " + zoomDataManager.getCurrentValue());
            handler.postDelayed(new ZoomSlideRunnable(this, 1), (long) SmoothZoomController.getDelayTime());
        }
        // Removing the key-repeat runnable and clearing it lets setValueChange create a fresh one.
        handler.removeCallbacks(zoomChangeRunnable);
        zoomChangeRunnable = null;
        exitImmersionMode(true);
        // 停止SlideZoom线程和动画
        smoothZoomController.stopSlideZoom();
        // 切换为初始状态
        zoomStateManager.switchState(ZoomUtils.State.INIT);
        // 恢复初始状态布局
        if (isNewZoomSupported) {
            zoomAnim.cancelBigTextInAnim();
            currentState = ZoomUtils.State.INIT;
            rmvAllRunnable();
            zoomAnim.cancelMoveEndAnim();
            cancelZoomBarFadeInAnim();
            shapeStrategy.resetQuickChoiceZoomBar(quickChoiceZoomBar);
            quickChoiceZoomBar.setDotsAlpha(isSupportOpenState() ? 1f : 0f);
            ModeEnvironment modeEnvironment = ActivityUtil.getCameraEnvironment(getContext()).get(ModeEnvironment.class);
            String currentModeName = modeEnvironment.getModeName();
            // raw模式下不重置bigText
            if (!ModeUtil.isRawOpened(currentModeName)) {
                resetBigText(0.0f);
                hideBigTextArea();
            }
            updateBigText(zoomDataManager.getCurrentValue());
            handler.post(new ZoomLayoutRunnable(this, 1));
        }
    }

    @Override
    public void setOnlySupportClick(boolean onlySupportClick) {
        this.isOnlyClickEnable = onlySupportClick;
        AccessibilityUtil.changeClickAndLongPressAccessibility(this, AppUtil.getString(2131886296),
                isSupportOpenState() ? AppUtil.getString(2131886295) : null, true,
                isSupportOpenState());
    }

    public void setOrientation(int stickerOrientationEvent) {
        // Data is updated now; redraw is posted to the main thread.
        zoomDataManager.setOrientation(stickerOrientationEvent);
        HandlerThreadUtil.runOnMainThread(new ZoomUpdateRunnable(this, 1));
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public void setUiType(UiType uiType) {
        // Entering ALT_MULTI_WINDOW or PHONE asks for the twins-mode offset to be recomputed. The
        // type is then passed to the animation and to the children that exist.
        if ((this.uiType != UiType.ALT_MULTI_WINDOW) && (uiType == UiType.ALT_MULTI_WINDOW)) {
            this.isNeedRefreshTwinsModeBigTextHeight = true;
        } else if ((this.uiType != UiType.PHONE) && (uiType == UiType.PHONE)) {
            this.isNeedRefreshTwinsModeBigTextHeight = true;
        }

        this.uiType = uiType;
        if (this.zoomAnim != null) {
            this.zoomAnim.setUiType(uiType);
        }
        if (this.zoomBarInner != null) {
            this.zoomBarInner.setUiType(this.uiType);
        }
        if (this.quickChoiceZoomBar != null) {
            this.quickChoiceZoomBar.setUiType(this.uiType);
        }
    }

    /**
     * use smooth zoombar or not cur scene
     *
     * @param isCurUseSmoothZoomBar smooth effect
     */
    public void setUseSmoothZoomBar(boolean isCurUseSmoothZoomBar) {
        this.isCurUseSmoothZoomBar = isCurUseSmoothZoomBar;
        // Only on a product without hot switching and a minimum below 1: the minimum is 1 while
        // the smooth bar is in use and minRatio otherwise.
        if (!isHotSwitchSupported() && this.minRatio < 1) {
            this.zoomDataManager.setMinValue(isCurUseSmoothZoomBar ? 1 : minRatio);
        }
    }

    @Override
    public void setValueBy(float delta) {
        // Takes the next value from the data manager. Without hot switching, a value below 1
        // becomes 1 when zooming up or the minimum when zooming down. Example with minimum 0.5: at
        // 1.0 a step of -0.1 gives 0.9, then 0.5.
        boolean isSupportOpen = isSupportOpenState();
        float value = zoomDataManager.getNextValue(delta, isSupportOpen);

        // hot zoom switch not supported
        if (!isHotSwitchSupported() && value < 1) {
            value = delta > 0 ? 1 : zoomDataManager.getMinValue();
        }

        zoomStateManager.getActionDrawable().updateZoomValue(value);
    }

    public void setValueByConfiguration(RangeConfiguration config) {
        if (config == null) {
            return;
        }
        // The maximum is always recorded; during a switch the configuration itself is held.
        this.maxRatio = SecurityUtil.floatValueOf(config.getSeekBarMaxSize());
        if (isSwitchingMode) {
            this.rangeConfiguration = config;
        } else {
            this.rangeConfiguration = null;
            realUpdateConfiguration(config);
        }
    }

    /**
     * Change the zoom value once, or repeatedly through the handler
     *
     * @param interval zero for a single step
     * @param isChange whether to zoom up
     */
    @Override
    public void setValueChange(int interval, boolean isChange) {
        if (interval == 0) {
            float detal = (isChange ? 1 : -1) * 0.1f;
            setValueBy(detal);
        } else {
            // The runnable is created once and posts itself again with a delay that depends on the
            // value, until setOneActionStop removes it. Each call posts one more run.
            if (zoomChangeRunnable == null) {
                zoomChangeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        changeZoomValue(isChange);
                        handler.postDelayed(this, ZoomUtils.getPreviewCommandDelay(zoomDataManager.getCurrentValue()));
                    }
                };
            }
            handler.post(zoomChangeRunnable);
        }
    }

    public void setVideoRecoding(boolean videoRecoding) {
        isVideoRecoding = videoRecoding;
    }

    public void setZoomStateWithoutAnimation(ZoomUtils.State newState) {
        // Stops every animation and posted task; only INIT has further work.
        cancelAllAnim();
        rmvAllRunnable();
        switch (newState) {
            case INIT:
                resetBigText(0.0f);
                shapeStrategy.resetQuickChoiceZoomBar(quickChoiceZoomBar);
                quickChoiceZoomBar.setDotsAlpha(isSupportOpenState() ? 1f : 0f);
                ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class)
                        .exitImmersionMode(UiServiceInterface.ImmersionMode.ZOOM);
                break;
            default:
                break;
        }
    }

    protected void showFadeOutTips() {
        // The shown value is capped when hiding large values is configured. The tip type depends
        // on whether the text matches the wide-angle string.
        float currentValue =
                CustomConfigurationUtil.isNeedHideMaxZoomValue()
                        && zoomDataManager.getCurrentValue() > CustomConfigurationUtil.getMaxZoomValueToShow()
                        ? CustomConfigurationUtil.getMaxZoomValueToShow() : zoomDataManager.getCurrentValue();
        String fade10xTip = ZoomUtils.getCenterZoomTips(currentValue, zoomDataManager.getMinValue());
        UiServiceInterface service = (UiServiceInterface) CameraEnvUtil.getEnvironmentObject(this,
                UiServiceInterface.class);
        if (service != null) {
            if (AppUtil.getString(2131887038).equals(fade10xTip)) {
                service.showFadeoutCenterTip(fade10xTip, TipType.ZOOM_WIDE_ANGLE); // show center tips
            } else {
                service.showFadeoutCenterTip(fade10xTip, TipType.ZOOM);
            }
            hideFlashOptions();
        }
    }

    @Override
    public void slideBy(float delta) {
        zoomStateManager.getActionDrawable().slideBy(delta);
    }

    /**
     * INIT cancels the slide zoom and reports the value. A release stops the slide zoom and
     * reports unless a click zoom is running. Otherwise a producer/consumer slide zoom starts,
     * first taking the current value from any running click zoom.
     */
    protected void slideSmoothZoomProcess(ZoomUtils.State newState, boolean isFromUpCallBack) {
        if (!isClickSmoothZoomSupport()) {
            return;
        }
        if (newState == ZoomUtils.State.INIT) {
            if (smoothZoomController.isSlideZooming()) {
                smoothZoomController.cancelZoom();
                onZoomChanged(zoomDataManager.getCurrentValue());
            }
            return;
        }
        if (isFromUpCallBack) {
            if (smoothZoomController.isSlideZooming()) {
                smoothZoomController.stopSlideZoom();
            }
            if (!smoothZoomController.isClickZooming() && !isInClickQuickChoiceZoom && !isInClickCircleZoom) {
                onZoomChanged(zoomDataManager.getCurrentValue());
            }
            return;
        }
        if (smoothZoomController.isClickZooming()) {
            updateCurrentValue();
            Log.info(TAG, "current slide zoom is " + zoomDataManager.getCurrentValue());
            smoothZoomController.cancelZoom();
        }
        Log.debug(TAG, "start producer and consumer");
        zoomDataManager.setLastValue(zoomDataManager.getCurrentValue());
        smoothZoomController.setZoomStopListener(new ZoomStopLayoutListener(this));
        Log.debug(TAG, "lastValue: " + zoomDataManager.getLastValue()
                + "targetValue: " + zoomDataManager.getTargetValue());
        smoothZoomController.cancelZoom();
        smoothZoomController.startSlideZoom(new ZoomStateRunnable(this, 1),
                new androidx.activity.JobById(this, 20));
    }

    public void startZoomBarFadeInAnim() {
        // Cancelling first makes the set start again from the beginning.
        if (zoomBarFadeInAnim == null) {
            return;
        }
        zoomBarFadeInAnim.cancel();
        zoomBarFadeInAnim.start();
    }

    public void unLockInvalidate() {
        // Unlocking runs on the main thread.
        HandlerThreadUtil.runOnMainThread(new ZoomGestureRunnable(this, 1));
    }

    public void updateBigText(float value) {
        updateBigText(value, true);
    }

    public void updateBigText(float value, boolean needShowTips) {
        // The strategy updates the text. Normal big-text UI types also show the center tip, which
        // hides 1500 ms after the last update.
        shapeStrategy.updateBigText(value, bigTextView, zoomDataManager.getMinValue(), getContext());
        if (ZoomUtils.isUseNormalBigText(this.uiType) && needShowTips) {
            HandlerThreadUtil.removeCallbacksOnMainHandler(hideTahBigTextRing);
            UiServiceInterface uiService = ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class);
            ZoomUtils.showCenterZoomTips(uiService, value, zoomDataManager.getMinValue(), true, 100L);
            HandlerThreadUtil.runOnMainThread(true, hideTahBigTextRing, 1500L);
        }
    }

    public void updateCircleZoomLayout() {
        // Does nothing until the inner bar exists.
        if (zoomBarInner != null) {
            zoomBarInner.layoutChildren(sweepAngle);
        }
    }

    /**
     * Commits a value. With isBroadcast it goes to broadcastZoomChanged; otherwise the HAL is
     * marked running with no expected value and, without click smooth zoom, the value is reported
     * at once. The selection is refreshed at the end.
     */
    protected void updateCurrentValueFromDrawable(float value, boolean isBroadcast, boolean needInvalidate) {
        // Drops every pending message and runnable on this handler; a pending HAL reset is armed
        // again.
        boolean isHalResetPending = handler.hasMessages(2);
        handler.removeCallbacksAndMessages(null);
        if (isHalResetPending) {
            handler.sendEmptyMessageDelayed(2,
                    CameraUtil.getHalDynamicDelayMs(CameraUtil.getBackCameraCharacteristics()));
        }
        // The previous value is read before storing, so broadcastZoomChanged can skip an unchanged
        // value.
        float lastValue = zoomDataManager.getCurrentValue();
        zoomDataManager.setCurrentValue(value);
        zoomStateManager.setCurrentValue(value);
        if (needInvalidate && !zoomStateManager.isSwitchAnimating()) {
            invalidate();
        }
        if (!isBroadcast) {
            updateHalDynamicState(true, -1.0f);
            if (!isClickSmoothZoomSupport()) {
                zoomChangeListener.onZoomChange(zoomDataManager.getCurrentValue(), Boolean.TRUE);
                ZoomUtils.announceZoomValue(this, zoomDataManager.getCurrentValue(), zoomDataManager.getMinValue());
            }
        } else {
            broadcastZoomChanged(lastValue);
        }
        isQuickSelect(value);
    }

    /**
     * Each call removes the pending reset and arms a new one, so message 2 fires only after a full
     * delay with no further call.
     */
    public void updateHalDynamicState(boolean isRunning, float expectZoomValue) {
        if (halDynamicChangeListener == null) {
            return;
        }

        handler.removeMessages(2);
        halDynamicChangeListener.onHalDynamicChange(isRunning, expectZoomValue);
        int delayMillis = CameraUtil.getHalDynamicDelayMs(CameraUtil.getBackCameraCharacteristics());
        handler.sendEmptyMessageDelayed(2, delayMillis);
    }

    protected void updateVirtualView() {
        virtualViewHandler.updateVirtualView();
    }

    static {
        // Log tag taken from the class name.
        TAG = ZoomBar.class.getSimpleName();
    }
}
