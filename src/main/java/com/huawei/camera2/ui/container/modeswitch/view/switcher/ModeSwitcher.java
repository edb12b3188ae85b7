/*
 * Shows a horizontal strip of camera mode titles. The user can drag, slide or tap it to pick a
 * mode, and it can also follow mode changes made elsewhere. The selected title is centred by
 * shifting the title row through a MarginStartRefresher (uiRefresher). Drags snap to the nearest
 * title through MagnetEffectHelper. A swappable state object (NormalState at first, replaced
 * through changeState) decides how taps, slides and animation ends are handled. Confirmed choices
 * go to the start-preview manager through sendChangeModeTask, and ModeSwitchService callbacks time
 * and report each switch. onFinishInflate, then init, then setModeSwitchPresenter must run before
 * gestures arrive, because uiRefresher, userActionCallback and the presenter are used from them.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import app.belmetra.CameraLogHelper;

import app.beauty.FeatureViewUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.solver.BuilderLog;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.VideoRecordService;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.ui.container.footer.BackPhotoToFrontBeautyController;
import com.huawei.camera2.ui.container.modeswitch.api.AnimationEndCallback;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.api.ModeMenuType;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchViewInterface;
import com.huawei.camera2.ui.container.modeswitch.api.SwitchStateControllerInterface;
import com.huawei.camera2.ui.container.modeswitch.view.more.MoreMenu;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.state.AnimatingState;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.state.ModeSwitchGestureRecognizer;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.state.ModeSwitchStateInterface;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.state.NormalState;
import com.huawei.camera2.ui.element.ConflictableLayout;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.view.VerticalTextView;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import boottime.HardBootTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AnimationStartOrRefreshConsumer;

public class ModeSwitcher extends ConflictableLayout implements ModeSwitchViewInterface, SwitchStateControllerInterface,
        ModeSwitchGestureRecognizer.ModeSwitchGestureListener, ModeSwitchGestureRecognizer.DragRegionInterface,
        Moveable {

    /**
     * Top margin in dp. updateModeSwitcherMargin converts it to pixels and applies it only when
     * uiType is ALT_FOLD; every other type gets zero.
     */
    private static final int ALT_FOLD_TOP_MARGIN = 24;

    /**
     * top padding of mode titles on infold products with a landscape front camera
     */
    private static final int ALT_FULL_MINORITY_LANGUAGES_PADDING_TOP = 7;

    /**
     * Direction handed to the state object and to handleSlide. SLIDE_TO_LEFT moves selection to
     * the next title (index + 1), SLIDE_TO_RIGHT to the previous one (index - 1), or steps through
     * the round-title cycle in switchRoundModeTitle.
     */
    public enum SlideDirection {
        SLIDE_TO_LEFT,
        SLIDE_TO_RIGHT
    }

    private static final String TAG = "ModeSwitcher";
    /**
     * Indexes into MODE_TITLE, used by switchRoundModeTitle's cycle and by initTitleIndexMap when
     * it builds titleIndexMap.
     */
    private static final int ROUND_PHOTO = 0;
    private static final int ROUND_VIDEO = 1;
    private static final int ROUND_PORTRAIT = 2;
    private static final float TWO_FLOAT = 2f;
    /**
     * Extra padding added around a view's bounds when a tap is hit-tested against it, so a tap
     * slightly outside a title or the expand icon still counts. The left and right sides share one
     * dimension.
     */
    public static final Rect TAP_HOT_SPACE_PADDING = new Rect(AppUtil.getDimensionPixelSize(2131166621),
            AppUtil.getDimensionPixelSize(2131166622), AppUtil.getDimensionPixelSize(2131166621),
            AppUtil.getDimensionPixelSize(2131166620));

    /**
     * Fading edge length used by onMeasure in portrait; landscape uses a separate dimension.
     */
    private static final int FADING_EDGE_LENGTH = AppUtil.getDimensionPixelSize(2131166619);

    /**
     * Shared by all instances because it is static. Zero means no switch is being timed.
     * setModeSwitchStartTime or onSwitchModeBegin starts the timer, and onSwitchModeEnd resets it
     * to zero after reporting a real change.
     */
    private static long modeSwitchStartTime = 0L;
    /**
     * True only when setModeSwitchStartTime started the timer. It is passed to the switch report
     * and cleared together with modeSwitchStartTime.
     */
    private static boolean switchModeFromUser = false;

    /**
     * One rectangle reused by every getDragRegion call, so callers get the same object each time
     * and see it overwritten by the next call.
     */
    private RectF dragRect = new RectF();

    /**
     * Three localized titles in the order given by ROUND_PHOTO, ROUND_VIDEO and ROUND_PORTRAIT.
     * This is an instance field because it needs getContext(), which the static context cannot
     * reach.
     */
    private final String[] MODE_TITLE = {getContext().getResources().getString(2131886635),
            getContext().getResources().getString(2131886652), getContext().getResources().getString(2131886637)};

    /**
     * Guards the assignment of activityLifeCycleService in init and its null and paused checks in
     * updateUiForAvailableModesChanged.
     */
    private final Object activityLifeCycleServiceLock = new Object();
    /**
     * Title views in row order: list index equals position in the strip, and every index-based
     * method (getLeftStep, getRightStep, getValidIndex, slides) relies on that. Being
     * copy-on-write, loops iterate over a snapshot that clear() or add() cannot disturb.
     */
    private CopyOnWriteArrayList<TextView> views = new CopyOnWriteArrayList<>();

    private ModeSwitchService modeSwitchService;
    private ActivityLifeCycleService activityLifeCycleService;
    private VideoRecordService videoRecordService;

    private UiType uiType;
    /**
     * Mode group the strip currently shows as selected. During a drag or animation it can run
     * ahead of the presenter's current mode, and comparing the two decides whether
     * sendChangeModeTask is needed. sendChangeModeTask also reads it as the target.
     */
    private String currentUiModeGroupName;
    /**
     * Orientation in degrees. setCurrentOrientation maps 0, 90, 180 and 270 to title rotations;
     * any other value leaves the rotations unchanged.
     */
    private int currentOrientation = 0;
    private boolean isLandscape = false;
    /**
     * High-contrast text status cached at construction. onSwitchModeBegin compares it with the
     * live value to detect a change.
     */
    private int highTextStatus = CustomConfigurationUtilHelper.getHighTextContrastStatus(getContext());
    /**
     * Set by the state object through setAnimationState. While true, even user drags in
     * updateDragDistance send a mode change task once the nearest title's mode differs from the
     * presenter's mode.
     */
    private boolean isInAnimation = false;

    private View ivMoreExpand;
    private TextView moreTextTitleView;

    /**
     * Moves modeSwitcherTitles horizontally and runs slide and rollback animations. It stays null
     * until init, so onDragStart, setOffset and similar calls need init to have run.
     */
    private MarginStartRefresher uiRefresher = null;
    private ModeSwitchGestureRecognizer modeSwitchGestureRecognizer;
    private ModeSwitchPresenterInterface modeSwitchPresenter;
    private View emptyView;
    private StartPreviewInterface startPreviewInterface;
    private Moveable.Refresher moveRefresher = null;
    private ModeSwitchStateInterface modeSwitchState;
    private ModeSwitchUiHelper modeSwitchUiHelper = new ModeSwitchUiHelper();
    private UserActionService.ActionCallback userActionCallback;
    /**
     * Gear distance and break offset are pushed in by the gesture and state code through setters.
     * magnetEffectHelper reads them through its OffsetRefresher, and onDragStart adds breakOffset
     * to the drag start position.
     */
    private int nextGearDistance = 0;
    private float breakOffset = 0f;
    private LinearLayout modeSwitcherTitles = null;

    private FadingEdgeHelper fadingEdgeHelper = new FadingEdgeHelper();
    private float dragStartTranslationX;
    /**
     * Last title centred by setOffset. onLayout centres on it once more in landscape, after real
     * positions exist.
     */
    private TextView tmpModeViewTo;
    /**
     * One-shot flag. onLayout clears it the first time it re-centres, so later layouts do not
     * reset the offset.
     */
    private boolean needSetOffsetOnLayout = true;
    private UserActionService userActionService;
    /**
     * Blocks all user actions while the More title swaps. doSwitchMoreTitleAnim inserts it and
     * finishMoreTitleSwitch removes it about 125 ms later.
     */
    private UserActionBarrier allEventBarrier = new UserActionBarrier(UserActionBarrier.Type.ALL);
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A click on a title is turned into a tap at the title's on-screen centre. It therefore goes
     * through onSingleTapUp and the state object, like a touch recognised by the gesture
     * recognizer.
     */
    View.OnClickListener talkBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            Log.debug(TAG, "Talk back on click called.");
            Rect rect = DevkitUiUtil.getLocationOnScreen(view);
            ModeSwitcher.this.onSingleTapUp(rect.centerX(), rect.centerY());
        }
    };

    /**
     * Snap helper for drags. It reads the gear distance, break offset and current row offset, and
     * writes new offsets back through updateDragDistance with isFromUser true. Each magnet step is
     * therefore clamped, reselects the nearest title and may play the gear sound.
     */
    private MagnetEffectHelper magnetEffectHelper = new MagnetEffectHelper(new MagnetEffectHelper.OffsetRefresher() {
        @Override
        public float getBreakOffset() {
            return breakOffset;
        }

        @Override
        public int getNextGearDistance() {
            return nextGearDistance;
        }

        @Override
        public int getOffset() {
            return uiRefresher.getOffsetX();
        }

        @Override
        public void setOffset(int offset) {
            updateDragDistance(offset, true);
        }
    });

    /**
     * Maps a view index to the MODE_TITLE index whose text it shows. For example, if the video
     * title sits at view 2, the map holds 2 to 1. It is handed to the state object when an
     * animation ends.
     */
    private Map<Integer, Integer> titleIndexMap = new HashMap<>();

    /**
     * Blocks camera switching from the end of a drag until the magnet snap finishes. onDragStop
     * inserts it and runDragStopAction removes it.
     */
    private final UserActionBarrier switchCameraBarrier = new UserActionBarrier(UserActionBarrier.Type.SWITCH_CAMERA);

    /**
     * Called by the start-preview manager when a queued task runs without changing the mode. It
     * still reports a mode-switcher switch action, with ModeSwitchParams(false).
     */
    private StartPreviewInterface.SwitchModeExecuteListener switchModeExecuteListener = new StartPreviewInterface.SwitchModeExecuteListener() {

        @Override
        public void onExecutedWithoutChangingMode() {

            userActionCallback.onAction(UserActionService.UserAction.ACTION_MODE_SWITCHER_SWITCH_MODE, new UserActionService.ModeSwitchParams(false));

        }

    };
    /**
     * Times each mode switch and reports it. It remembers the names from the begin callback so
     * that the end callback can tell a real change from a same-mode restart.
     */
    private ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback2() {
        private String currentModeName = null;
        private String targetModeName = null;

        @Override
        public void onSwitchModeBegin(@NonNull ModeSwitchService.ModeParam current, @NonNull ModeSwitchService.ModeParam target) {

            // The timer starts only if none is running. A start time already set by
            // setModeSwitchStartTime keeps its earlier value and its user flag.
            if (modeSwitchStartTime == 0L) {
                modeSwitchStartTime = System.currentTimeMillis();
                switchModeFromUser = false;
            }
            currentModeName = current.name;
            targetModeName = target.name;
            // The performance start mark is only reported for a real change, and only while
            // HardBootTracker reports none of done, ready or hard start.
            if (!currentModeName.equals(targetModeName) && !HardBootTracker.isDone() && !HardBootTracker.isReady() && !HardBootTracker
                    .isHardStart()) {
                CameraPerformanceRadar.reportSwitchModeStart();
            }
            if (modeSwitchGestureRecognizer != null) {
                modeSwitchGestureRecognizer.onSwitchModeBegin(target);
            }
            // The high-contrast status is re-checked only in the Chinese zone. The selected title
            // is restyled only when the status differs from the cached one.
            if (highTextStatus != CustomConfigurationUtilHelper.getHighTextContrastStatus(getContext()) && CustomConfigurationUtil.isChineseZone()) {
                updateHighTextContrast();
            }
        }

        @Override
        public void onSwitchModeEnd() {

            if (modeSwitchGestureRecognizer != null) {
                modeSwitchGestureRecognizer.onSwitchModeEnd();
            }
            // A report is sent only for a real change whose target is not a mode action name.
            // PhotoMode is always reported even if it matches. Only then is the timer reset, so an
            // unreported switch leaves it running for the next one.
            if (currentModeName != null && !currentModeName.equals(targetModeName) && (!SmartAssistantUtil.isModeActionName(targetModeName)
                    || "com.huawei.camera2.mode.photo.PhotoMode".equals(targetModeName))) {
                ReporterWrap.reportModeSwitchToAnother(currentModeName, targetModeName, System.currentTimeMillis() - modeSwitchStartTime,
                        switchModeFromUser);
                modeSwitchStartTime = 0L;
                switchModeFromUser = false;
                if (!HardBootTracker.isDone() && !HardBootTracker.isReady() && !HardBootTracker.isHardStart()) {
                    CameraPerformanceRadar.reportSwitchModeEnd();
                }
            }
            // The switch-camera state is written back as "false" at the end of every switch,
            // including same-mode ones.
            PreferencesUtil.writeInSwitchCameraState("false");
        }
    };

    /**
     * Forwards ACTION_ENABLE_SLIDE_SWITCH_MODE with a String parameter to the gesture recognizer.
     * Other actions, or a non-String parameter, are ignored.
     */
    private UserActionService.ActionCallback mEnableSlideSwitchMode = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction userAction, Object param) {

            //禁用滑动切换模式入口
            if (UserActionService.UserAction.ACTION_ENABLE_SLIDE_SWITCH_MODE == userAction && param instanceof String) {
                String enable = (String) param;
                if (modeSwitchGestureRecognizer != null) {
                    modeSwitchGestureRecognizer.onSlideSwitchModeEnabled(enable);
                }
            }
        }
    };

    /**
     * Hands the finished slide animation to the current state. It passes the current index, the
     * title list, titleIndexMap and MODE_TITLE so the state can pick its next step.
     */
    private AnimationEndCallback animationEndCallback = new AnimationEndCallback() {
        @Override
        public void animationEnd() {

            Log.debug(TAG, "animationEnd");
            modeSwitchState.onAnimationEnd(getCurrentIndex(), views, titleIndexMap, MODE_TITLE);
        }
    };

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {

            // On resume, only folding products force a full layout refresh with the stored
            // orientation and uiType.
            if (ProductTypeUtil.isInFoldingProduct()) {
                Log textTag = Log.begin(TAG, "ModeSwitcher.onResume");
                setCurrentOrientation(currentOrientation, uiType, true);
                textTag.end();
            }
        }

        @Override
        public void onPause() {

            Log textTag = Log.begin(TAG, "ModeSwitcher.onPause");
            // On pause, the strip is re-synced to the persisted mode so it shows the right title
            // when the activity comes back.
            updateCorrectUiForMode();
            textTag.end();
        }

        @Override
        public void onDestroy() {

            // Unregisters itself on destroy so the service stops calling into a dead view.
            activityLifeCycleService.removeCallback(lifeCycleListener);
        }
    };

    /**
     * Constructor
     *
     * @param context context
     */
    public ModeSwitcher(Context context) {

        super(context);
    }

    /**
     * Constructor
     *
     * @param context  context
     * @param attrs    attrs
     */
    public ModeSwitcher(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context  context
     * @param attrs    attrs
     * @param defStyle defStyle
     */
    public ModeSwitcher(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    public ModeSwitcher(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reuses a single spacer view and appends it at the end of the title row with its spacer
     * layout params. The caller must remove it first (removeEmptyView), because adding a view that
     * already has a parent throws.
     */
    private void addEmptyView() {

        if (emptyView == null) {
            emptyView = new View(getContext());
        }

        modeSwitchUiHelper.setModeTitleViewParams(uiType, emptyView, currentOrientation, true, false);
        modeSwitcherTitles.addView(emptyView);
    }

    /**
     * Puts the expand icon at the current end of the title row. The icon is inflated once and
     * re-added, and always starts GONE. If the current mode belongs to the More menu, the More
     * title shows that mode's title and becomes clickable for accessibility.
     */
    private void addModeExpandView() {

        if (ivMoreExpand != null) {
            modeSwitcherTitles.removeView(ivMoreExpand);
        }
        if (ivMoreExpand == null) {
            ivMoreExpand = LayoutInflater.from(getContext()).inflate(2131558637, modeSwitcherTitles, false);
        }

        if (moreTextTitleView != null && modeSwitchPresenter != null && isClickMorePageMode()) {
            String title = modeSwitchPresenter.getTitleByModeGroupName(currentUiModeGroupName);
            moreTextTitleView.setText(title);
            moreTextTitleView.setContentDescription(title);
            AccessibilityUtil.addClickAccessibility(moreTextTitleView);
        }

        ivMoreExpand.setVisibility(View.GONE);
        if (modeSwitcherTitles != null) {
            modeSwitcherTitles.addView(ivMoreExpand);
        }
    }

    /**
     * Builds one horizontal VerticalTextView for each mode the presenter shows in the switcher.
     * Each is appended to the row and to views. A title is styled as selected when its text equals
     * the current mode group's title. The More mode's view is kept as moreTextTitleView. It does
     * nothing without a presenter.
     */
    private void addNewChildViews() {

        if (modeSwitchPresenter == null) {
            return;
        }

        List<ModeInfo> modeInfos = modeSwitchPresenter.getShowingModes(ModeMenuType.MODE_SWITCHER_MODE);
        Log.debug(TAG, "addNewChildViews {}", modeInfos.size());
        for (ModeInfo modeInfo : modeInfos) {
            // The current mode is queried again on every iteration, so each new view is compared
            // against the presenter's latest answer.
            String currentModeGroupName = modeSwitchPresenter.getCurrentModeGroupName();
            final VerticalTextView textView = new VerticalTextView(getContext());
            textView.setVertical(false);
            String selectedModeTitle = modeSwitchPresenter.getTitleByModeGroupName(currentModeGroupName);
            textView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            String newModeGroupTitle = modeInfo.getModeTitle();
            boolean isSelected = (newModeGroupTitle != null && newModeGroupTitle.equals(selectedModeTitle));
            modeSwitchUiHelper.setTextType(uiType, textView, newModeGroupTitle, isSelected, isLandscape);
            modeSwitchUiHelper.setModeTitleViewParams(uiType, textView, currentOrientation, false, false);

            // Only the aperture mode title gets a fixed view id, so it can be found by id later.
            boolean condition = "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(modeInfo.getModeGroupName());
            if (condition) {
                textView.setId(2131363616);
            }
            textView.setOnClickListener(talkBackOnClickListener);
            condition = modeInfo.getModeGroupName().equals("com.huawei.camera2.mode.more.MoreMode");
            if (condition) {
                moreTextTitleView = textView;
            }
            modeSwitcherTitles.addView(textView);
            views.add(textView);
        }

    }

    /**
     * Records every view whose text equals modeName. Duplicate titles all map to the same index.
     * Text that is not a plain String, such as a styled CharSequence, never matches.
     */
    private void addTitleIndexMap(String modeName, int index) {

        for (int i = 0; i < views.size(); i++) {
            CharSequence text = views.get(i).getText();
            if ((text instanceof String) && modeName.equals(((String) text))) {
                titleIndexMap.put(i, index);
            }
        }
    }

    /**
     * Appends the given views to this layout in array order and skips null entries, so a missing
     * ruler or arrow does not break the order of the rest.
     */
    private void addViewByOrder(View[] viewsOrder) {
        Arrays.stream(viewsOrder).forEach(v -> {
            Optional.ofNullable(v).ifPresent(t -> {
                addChildView(t);
            });
        });
    }

    /**
     * Starts the More-title swap: fades out the More title and the expand icon, then calls
     * finishMoreTitleSwitch 125 ms later. The all-events barrier keeps input out during that gap.
     * It does nothing if either view has not been created.
     */
    private void doSwitchMoreTitleAnim() {

        if (ivMoreExpand == null || moreTextTitleView == null) {
            Log.warn(TAG, "view is null");
            return;
        }
        Log.info(TAG, "doSwitchMoreTitleAnim");
        if (userActionService != null) {
            userActionService.insertBarrier(allEventBarrier);
        }
        SwitcherAnimationUtil.doSwitchAnimation(moreTextTitleView, 1f, 0f, null);
        SwitcherAnimationUtil.doSwitchAnimation(ivMoreExpand, 1f, 0f, null);
        mainHandler.postDelayed(() -> finishMoreTitleSwitch(), 125L);
    }

    /**
     * Sets the ruler's bottom margin according to the current font size type: big, large, the four
     * extra-large variants, or the default dimension for any other type. It also sets the ruler
     * height. It modifies the ruler layout params and returns nothing.
     */
    private void getExtraLargeRulerMarginLandScape(@NonNull Context context) {

        //ruler
        View ruler = findViewById(2131362910);
        SuitableAgingUtil.FrontSizeType type = SuitableAgingUtil.getCurrentFrontType(context);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ruler.getLayoutParams();
        int resourceID = 2131166655;
        switch (type) {
            case BIG_SIZE:
                resourceID = 2131166628;
                break;
            case LARGE_SIZE:
                resourceID = 2131166630;
                break;
            case EXTRA_LARGE_SIZE:
            case EXTRA_LARGE_SIZE_ONE:
            case EXTRA_LARGE_SIZE_TWO:
            case EXTRA_LARGE_SIZE_THREE:
                resourceID = 2131166629;
                break;
            default:
                break;
        }
        layoutParams.bottomMargin = AppUtil.getDimensionPixelSize(resourceID);
        layoutParams.height = AppUtil.getDimensionPixelSize(2131166653);
        ruler.setLayoutParams(layoutParams);
    }

    /**
     * Collects the titles of the More-menu modes that have both a group name and a title. The
     * LinkedHashSet keeps the presenter's order and collapses duplicate titles.
     */
    private Set<String> getMoreModesTitle() {

        Set<String> titles = new LinkedHashSet<>();
        List<ModeInfo> modeInfos = modeSwitchPresenter.getShowingModes(ModeMenuType.MORE_MENU_MODE);
        for (ModeInfo modeInfo : modeInfos) {
            if (modeInfo.getModeGroupName() != null && modeInfo.getModeTitle() != null) {
                titles.add(modeInfo.getModeTitle());
            }
        }
        Log.debug(TAG, "getMoreModesTitle=" + titles);
        return titles;
    }

    /**
     * Returns the title to the right of index. For example, with five views, index 3 gives the
     * text of view 4, and index 4 gives null because index 5 is out of range. When
     * isBaliDisplayMode() is true, the result comes from the round-title cycle, but the range
     * check still applies.
     */
    private String getNewTitleSlideToLeft(int index, String oldTitle, SlideDirection slideDirection) {
        int lastIndex = index + 1;
        if (lastIndex < 0 || lastIndex >= views.size()) {
            Log.error(TAG, "Index illegal, return.");
            return null;
        }

        String newTitle = null;
        if (views.get(lastIndex).getText() != null) {
            if (ViewAnimUtil.isBaliDisplayMode()) {
                newTitle = switchRoundModeTitle(oldTitle, slideDirection);
            } else {
                newTitle = views.get(lastIndex).getText().toString();
            }
        }
        return newTitle;
    }

    /**
     * Returns the title to the left of index, from view index - 1. For example, index 3 gives view
     * 2, and index 0 gives null. It also returns null when the neighbour's text is null.
     */
    private String getNewTitleSlideToRight(int index, String oldTitle, SlideDirection slideDirection) {
        if (index < 1 || index >= views.size() + 1) {
            Log.error(TAG, "Index illegal, return.");
            return null;
        }

        String newTitle = null;
        if (views.get(index - 1).getText() != null) {
            if (ViewAnimUtil.isBaliDisplayMode()) {
                newTitle = switchRoundModeTitle(oldTitle, slideDirection);
            } else {
                newTitle = views.get(index - 1).getText().toString();
            }
        }
        return newTitle;
    }

    /**
     * Looks up StartPreviewManager from the camera environment on first use and caches it for
     * later calls.
     */
    private StartPreviewInterface getStartPreviewManager() {

        if (startPreviewInterface == null) {
            startPreviewInterface = ActivityUtil.getCameraEnvironment(getContext()).get(StartPreviewManager.class);
        }
        return startPreviewInterface;
    }

    /**
     * Car products measure against the full screen width instead of this view's width. All
     * centring and nearest-title math goes through this method.
     */
    private int getWidthEx() {

        if (ProductTypeUtil.isCarProduct()) {
            return AppUtil.getScreenWidth();
        }

        return getWidth();
    }

    /**
     * Checks only for a SWITCH_MODE barrier, and returns false before init has set
     * userActionService.
     */
    private boolean hasBarrier() {

        if (userActionService == null) {
            return false;
        }
        return userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_MODE);
    }

    /**
     * Rebuilds the strip in a fixed order: remove the spacer, remove the old titles, add titles
     * and the expand icon, rebuild titleIndexMap, append the spacer, then re-centre and re-layout.
     * In reverse layout the expand icon goes first, so it ends up on the leading side. The spacer
     * must be removed before the titles and re-added last so it stays at the end of the row.
     */
    private void initChildView() {

        Log.debug(TAG, "initChildView");
        removeEmptyView();
        removeOldChildViews();
        if (AppUtil.isNeedReverseLayout()) {
            addModeExpandView();
            addNewChildViews();
        } else {
            addNewChildViews();
            addModeExpandView();
        }
        initTitleIndexMap();
        addEmptyView();
        Log.debug(TAG, "initChildView, updateModeSwitcherLayout");
        updateModeSwitcherLayout(false, false, currentUiModeGroupName);
        setCurrentOrientation(currentOrientation, uiType, true);
    }

    /**
     * Adds titleIndexMap entries for each non-empty round title. It does not clear entries left
     * from an earlier rebuild.
     */
    private void initTitleIndexMap() {
        if (this.views != null) {
            for (int i = 0; i < MODE_TITLE.length; i++) {
                String modeName = MODE_TITLE[i];
                if (!TextUtils.isEmpty(modeName)) {
                    addTitleIndexMap(modeName, i);
                }
            }
        }
    }

    /**
     * True when the strip's current mode group is one of the modes listed in the More menu,
     * meaning the More slot should show that mode's title instead of the generic More text.
     */
    private boolean isClickMorePageMode() {
        boolean isClick = false;
        List<ModeInfo> modeInfos = modeSwitchPresenter.getShowingModes(ModeMenuType.MORE_MENU_MODE);
        for (ModeInfo modeInfo : modeInfos) {
            if (modeInfo.getModeGroupName() != null && modeInfo.getModeGroupName().equals(currentUiModeGroupName)) {
                isClick = true;
                break;
            }
        }
        return isClick;
    }

    /**
     * Consumes the tap and starts the More-title swap in two cases. The first is a tap on the
     * expand icon while it is visible. The second is a tap on any title whose text is a More-menu
     * mode title. Both use TAP_HOT_SPACE_PADDING. Otherwise it returns false so the state object
     * handles the tap.
     */
    private boolean isHandleClickExpand(int x, int y) {

        if (UiUtil.isPointInView(ivMoreExpand, x, y, TAP_HOT_SPACE_PADDING) && ivMoreExpand.getVisibility() == View.VISIBLE) {
            doSwitchMoreTitleAnim();
            return true;
        }
        Set<String> moreModesTitle = getMoreModesTitle();
        for (TextView textView : views) {
            if (textView.getText() != null && UiUtil.isPointInView(textView, x, y, TAP_HOT_SPACE_PADDING)) {
                if (moreModesTitle.contains(textView.getText().toString())) {
                    Log.debug(TAG, "touchedTitle=" + textView.getText().toString());
                    doSwitchMoreTitleAnim();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static form of {@link #addChildView(View)} for the outlined callbacks.
     */
    public static void addChildView(ModeSwitcher switcher, View view) {
        switcher.addChildView(view);
    }

    private void addChildView(View view) {

        this.addView(view);
    }

    /**
     * Second half of the More-title swap, run after the fade-out. It resets the title to the
     * generic More text, fades it back in and re-centres when the fade ends, and restyles it as
     * selected. It then switches to the More mode group with a slide animation and a change task.
     * Last, it lifts the all-events barrier that doSwitchMoreTitleAnim inserted.
     */
    public void finishMoreTitleSwitch() {

        ivMoreExpand.setVisibility(View.GONE);
        moreTextTitleView.setText(getContext().getResources().getString(2131887220));
        moreTextTitleView.setContentDescription(getContext().getResources().getString(2131887220));
        AccessibilityUtil.removeClickAccessibility(moreTextTitleView);
        SwitcherAnimationUtil.doSwitchAnimation(moreTextTitleView, 0f, 1f, () -> {
            refreshSwitcherOffset(moreTextTitleView);
        });
        String moreTextFromView = moreTextTitleView.getText().toString();
        modeSwitchUiHelper.setTextType(uiType, moreTextTitleView, moreTextFromView, true, isLandscape);
        modeSwitchUiHelper.setModeTitleViewParamsLandscape(uiType, moreTextTitleView, currentOrientation, false, false);
        updateModeSwitcherLayout(true, true, "com.huawei.camera2.mode.more.MoreMode");
        // The ALL barrier is removed only if one is present. This also covers being called when no
        // swap started it.
        if (userActionService != null && userActionService.hasBarrier(UserActionBarrier.Type.ALL)) {
            Log.debug(TAG, "remove key event barrier");
            userActionService.removeBarrier(allEventBarrier);
        }
    }

    /**
     * Puts the generic More text back in the More slot and hides the expand icon. In reverse
     * layout, the row's width change is added to margin start so the visible titles stay in place.
     * For example, a row that shrinks from 900 to 860 px adds 40 to margin start. Without the
     * needed views or a presenter, a landscape strip is re-laid out instead.
     */
    private void restoreMoreTitleView() {
        if (moreTextTitleView != null && ivMoreExpand != null && modeSwitchPresenter != null) {
            // The row is measured before the text changes, so childTotal holds the old width for
            // the compensation below.
            modeSwitcherTitles.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int childTotal = modeSwitcherTitles.getMeasuredWidth();

            String moreTitle = getContext().getResources().getString(2131887220);
            moreTextTitleView.setText(moreTitle);
            moreTextTitleView.setContentDescription(moreTitle);
            AccessibilityUtil.addClickAccessibility(moreTextTitleView);
            String currentModeGroupName = modeSwitchPresenter.getCurrentModeGroupName();
            String currentModeName = modeSwitchPresenter.getTitleByModeGroupName(currentModeGroupName);
            boolean showMoreExpand = ivMoreExpand.getVisibility() == View.VISIBLE;
            ivMoreExpand.setVisibility(View.GONE);

            boolean isSelect = moreTitle != null && moreTitle.equals(currentModeName);
            // The More title is restyled only when the expand icon was showing, that is, when the
            // slot had been showing a More-menu mode.
            if (showMoreExpand) {
                modeSwitchUiHelper.setTextType(uiType, moreTextTitleView, moreTitle, isSelect, isLandscape);
            }
            modeSwitchUiHelper.setModeTitleViewParamsLandscape(uiType, moreTextTitleView, currentOrientation, false, false);
            if (AppUtil.isNeedReverseLayout()) {
                if (showMoreExpand) {
                    // Any running slide animation is stopped first, so it does not overwrite the
                    // corrected margin start.
                    uiRefresher.stopAnimation();
                }
                modeSwitcherTitles.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int cancelRestMeasuredWidth = childTotal - modeSwitcherTitles.getMeasuredWidth();
                int correctMarginStart = cancelRestMeasuredWidth + uiRefresher.getMarginStart();
                uiRefresher.setMarginStart(correctMarginStart);
            }
        } else if (isLandscape) {
            updateLayout(true, uiType, getContext());
        }
    }

    /**
     * Runs once the magnet snap after a drag has finished. It snaps the row to the nearest title
     * and may send a change task. It reports the switch from the presenter's mode to the strip's
     * mode, then lifts the camera-switch barrier from onDragStop.
     */
    private void runDragStopAction() {
        startRollbackAnimAndSwitchMode();
        userActionCallback.onAction(UserActionService.UserAction.ACTION_MODE_SWITCHER_SWITCH_MODE, new UserActionService.ModeSwitchParams(modeSwitchPresenter.getCurrentModeGroupName(), currentUiModeGroupName));
        Log.debug(TAG, "onDragStop removeBarrier" + switchCameraBarrier);
        userActionService.removeBarrier(switchCameraBarrier);
    }

    /**
     * Passes the Moveable refresher, if one was set, to an AnimationStartOrRefreshConsumer with
     * argument 1. Nothing happens when setRefresher has not been called.
     */
    private void runMoveRefresher() {
        Optional.ofNullable(moveRefresher).ifPresent(new AnimationStartOrRefreshConsumer(1));
    }

    /**
     * Static form of {@link #applyModeExpand(ModeInfo)} for the outlined callbacks.
     */
    public static void applyModeExpand(ModeSwitcher switcher, ModeInfo selectedModeInfo) {
        switcher.applyModeExpand(selectedModeInfo);
    }

    /**
     * Shows a chosen More-menu mode in the More slot. The expand icon becomes fully visible, the
     * title text and description become the mode's title, and the title is styled as selected. In
     * reverse layout the icon gets a start margin and gravity (bottom in landscape), and the title
     * gets the alternative last-item params. Finally the row is centred on that title.
     */
    private void applyModeExpand(ModeInfo selectedModeInfo) {
        if (moreTextTitleView != null && ivMoreExpand != null) {
            ivMoreExpand.setVisibility(View.VISIBLE);
            ivMoreExpand.setAlpha(1f);
            if (AppUtil.isNeedReverseLayout()) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivMoreExpand.getLayoutParams();
                int margin_left = AppUtil.getDimensionPixelSize(ActivityUtil.isNewSimpleModeOn() ? 2131166632 :
                        2131166623);
                layoutParams.setMargins(margin_left, 0, 0, 0);
                layoutParams.gravity = isLandscape ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
                ivMoreExpand.setLayoutParams(layoutParams);
            }
            moreTextTitleView.setAlpha(1f);
            moreTextTitleView.setText(selectedModeInfo.getModeTitle());
            moreTextTitleView.setContentDescription(selectedModeInfo.getModeTitle());
            AccessibilityUtil.addClickAccessibility(moreTextTitleView);
            String currentTextFromView = selectedModeInfo.getModeTitle();
            modeSwitchUiHelper.setTextType(uiType, moreTextTitleView, currentTextFromView, true, isLandscape);
            if (AppUtil.isNeedReverseLayout()) {
                modeSwitchUiHelper.setModeTitleViewParamsLandscape(uiType, moreTextTitleView, currentOrientation, false, true);
            } else {
                modeSwitchUiHelper.setModeTitleViewParamsLandscape(uiType, moreTextTitleView, currentOrientation, false, false);
            }
            refreshSwitcherOffset(moreTextTitleView);
        }
    }

    /**
     * Plays the switch sound and vibration when the nearest mode changes. It stays silent when the
     * old name is null or equal to the new one, so dragging within one title's range makes no
     * sound.
     */
    private void playGearSound(String oldModeGroupName, String newModeGroupName) {

        if (oldModeGroupName == null || oldModeGroupName.equals(newModeGroupName)) {
            return;
        }
        String[] args = {newModeGroupName};
        Log.debug(TAG, "playGearSound play. new mode: {}", args);
        SoundClips.playSoundDefault(2, getContext());
        VibrateUtil.doSwitchMode();
    }

    /**
     * Re-parents every title into the row. On ALT_FOLD each one is inserted at position 0, which
     * reverses the order: views A, B, C end up as C, B, A. The expand icon goes first in reverse
     * layout and last otherwise, and is rotated 180 degrees on ALT_FOLD. The spacer is then
     * re-added at the end.
     */
    private void refreshModeTitles() {
        if (modeSwitcherTitles == null || CollectionUtil.isEmptyCollection(views)) {
            Log.warn(TAG, "modeSwitcherTitles is null or views is empty");
            return;
        }

        for (int index = 0; index < this.views.size(); index++) {
            TextView view = this.views.get(index);
            UiUtil.removeParentView(view);
            if (uiType == UiType.ALT_FOLD) {
                modeSwitcherTitles.addView(view, 0);
            } else {
                modeSwitcherTitles.addView(view);
            }
        }
        UiUtil.removeParentView(ivMoreExpand);
        if (AppUtil.isNeedReverseLayout()) {
            modeSwitcherTitles.addView(ivMoreExpand, 0);
        } else {
            modeSwitcherTitles.addView(ivMoreExpand);
        }
        ivMoreExpand.setRotation(uiType == UiType.ALT_FOLD ? 180 : 0);
        removeEmptyView();
        addEmptyView();
    }

    /**
     * The move refresher is posted so it runs after the visibility change and any pending layout
     * have been processed.
     */
    private void refreshMoveable() {
        post(() -> runMoveRefresher());
    }

    private void refreshSwitcherOffset(TextView textView) {
        setOffset(textView);
    }

    private void removeEmptyView() {
        if (emptyView != null) {
            modeSwitcherTitles.removeView(emptyView);
        }
    }

    /**
     * Removes only the title views from the row, then empties the list. The spacer and expand icon
     * are handled separately.
     */
    private void removeOldChildViews() {

        for (View view : views) {
            modeSwitcherTitles.removeView(view);
        }
        views.clear();
    }

    /**
     * Checks whether the title nearest the centre, at the current offset, belongs to the new mode.
     * If it does not, the new mode's title is selected and the row is re-laid out, animated only
     * when BackPhotoToFrontBeautyController says the pair needs it. It returns without change when
     * no title is found, the presenter is missing, or the nearest title maps to no mode.
     */
    private void restorePointPositionIfNeed(String oldModeGroupName, String newModeGroupName) {
        modeSwitchUiHelper.updateCenterValueForViews(uiRefresher.getOffsetX(), views, isLandscape);
        TextView nearestView = modeSwitchUiHelper.findNearestViewToCenter(views, getWidthEx());
        if (nearestView == null || modeSwitchPresenter == null) {
            return;
        }

        String title = nearestView.getText() != null ? nearestView.getText().toString() : null;
        String currentMode = modeSwitchPresenter.getModeGroupNameByTitle(title);
        String targetModeTitle = modeSwitchPresenter.getTitleByModeGroupName(newModeGroupName);
        if (currentMode == null) {
            return;
        }

        if (!currentMode.equals(newModeGroupName)) {
            modeSwitchUiHelper.setChildViewSelected(views, targetModeTitle, getContext());
            Log.debug(TAG, "onCurrentModeChanged, updateModeSwitcherLayout");
            updateModeSwitcherLayout(BackPhotoToFrontBeautyController.isNeedDoSwitchAnimation(oldModeGroupName, newModeGroupName), false, newModeGroupName);
        }
    }

    /**
     * Without adaptive UI support, content is pinned to the top with a top padding that depends on
     * simple mode. With it, content is centred vertically with the padding left as is.
     */
    private void setGravityAndPadding(Context context) {
        if (!BaseUiModel.from(context).isSupportAdaptiveUiUpdater(context)) {
            setGravity(Gravity.TOP);
            int paddintTop = AppUtil.getDimensionPixelSize(ActivityUtil.isNewSimpleModeOn() ? 2131166651 :
                    2131166652);
            setPadding(0, paddintTop, 0, 0);
        } else {
            setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * 设置开始模式切换的时间
     *
     * @param time 开始时间
     */
    public static void setModeSwitchStartTime(long time) {

        modeSwitchStartTime = time;
        switchModeFromUser = true;
    }

    /**
     * Rotates each title about its own centre. Only the titles turn; the row layout and the expand
     * icon are not rotated here.
     */
    private void setModeViewOrientation(int orientation) {

        for (TextView textView : views) {
            textView.setRotation(orientation);
        }
    }

    /**
     * Computes the row offset that puts the given title's centre at the middle of the reference
     * width. For example, in portrait on a 1080 px screen, a title at position 600 with length 120
     * gives 540 - (60 + 600) = -120. Landscape with Chinese text uses the view's left and width.
     * Other landscape text uses measured text width and a floor. ALT_FOLD uses this view's width,
     * and folded products use a fixed dimension instead of the screen width.
     */
    private void setOffset(TextView textView) {
        this.tmpModeViewTo = textView;
        float offset;
        if (isLandscape) {
            if (LocalizeUtil.isChineseSimplifiedAndTraditional()) {
                offset = getWidthEx() / TWO_FLOAT - textView.getLeft() - textView.getWidth() / TWO_FLOAT;
            } else {
                float textWidth = UiUtil.measureTextWidthForLandScapMode(textView);
                float textPosition = LandscapeModeSwitcherHelper.getModeViewPositionForLandScape(textView);
                offset = (float) Math.floor(getWidthEx() / TWO_FLOAT - textPosition - textWidth / TWO_FLOAT);
            }
        } else if (uiType == UiType.ALT_FOLD) {
            float textPos = LandscapeModeSwitcherHelper.getModeViewPosition(textView);
            float textLenth = LandscapeModeSwitcherHelper.getModeViewLength(textView);
            offset = getWidth() / TWO_FLOAT - (textPos + textLenth / TWO_FLOAT);
        } else {
            int screenWidth = AppUtil.getScreenWidth();
            offset = AltProductUtil.isAltaFolded() ? AppUtil.getDimensionPixelSize(2131167330) : screenWidth;
            float textPos = LandscapeModeSwitcherHelper.getModeViewPosition(textView);
            float textLenth = LandscapeModeSwitcherHelper.getModeViewLength(textView);
            offset = offset / TWO_FLOAT - (textLenth / TWO_FLOAT + textPos);
        }
        uiRefresher.setOffsetX(offset);
    }

    /**
     * Sets this view's height and vertical rule for landscape. With Chinese text it is
     * top-aligned: TAH_FULL adds extra height and gets no top margin, others get a top margin.
     * With other text, TAH_FULL is centred vertically with no margin, and others are top-aligned
     * with a different top margin.
     */
    private void setSwitchParamsOnLandscapeInput(UiType uiType, RelativeLayout.LayoutParams lp) {
        lp.height = AppUtil.getDimensionPixelSize(uiType == UiType.TAH_FULL ? 2131166233 : 2131166232);
        int topMargin;
        if (LocalizeUtil.isChineseSimplifiedAndTraditional()) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (uiType == UiType.TAH_FULL) {
                lp.height += AppUtil.getDimensionPixelSize(2131166646);
                return;
            }
            topMargin = 2131166618;
        } else {
            if (uiType == UiType.TAH_FULL) {
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                return;
            }
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            topMargin = 2131166645;
        }
        lp.topMargin = AppUtil.getDimensionPixelSize(topMargin);
    }

    /**
     * Finishes a drag. While a SWITCH_MODE barrier exists, the row jumps back to the drag start
     * and nothing else happens. Otherwise it animates to centre the nearest title: endValue =
     * width / 2 - tag + start. For example, width 1000, tag 620 and start -80 give 500 - 620 - 80
     * = -200. It then selects that title and sends a change task if its mode differs from the
     * presenter's, marking the switch as user-made.
     */
    private void startRollbackAnimAndSwitchMode() {

        if (hasBarrier()) {
            Log.debug(TAG, "hasBarrier: startRollbackAnimAndSwitchMode return!");
            updateDragDistance(dragStartTranslationX, false);
            return;
        }

        modeSwitchUiHelper.updateCenterValueForViews(uiRefresher.getOffsetX(), views, isLandscape);
        TextView nearestView = modeSwitchUiHelper.findNearestViewToCenter(views, getWidthEx());
        if (nearestView == null) {
            return;
        }

        float startValue = uiRefresher.getOffsetX();
        // The nearest view's tag is read as a float position and must hold a Float, because the
        // cast would fail on anything else.
        float endValue = getWidthEx() / TWO_FLOAT - (float) nearestView.getTag() + startValue;
        uiRefresher.startRollbackAnimation(startValue, endValue);

        String currentTitle = nearestView.getText() != null ? nearestView.getText().toString() : null;
        modeSwitchUiHelper.setChildViewSelected(views, currentTitle, getContext());

        if (modeSwitchPresenter == null) {
            return;
        }

        currentUiModeGroupName = modeSwitchPresenter.getModeGroupNameByTitle(currentTitle);
        String newModeGroupName = modeSwitchPresenter.getCurrentModeGroupName();
        if (currentUiModeGroupName != null && !currentUiModeGroupName.equals(newModeGroupName)) {
            String[] args = {currentUiModeGroupName, newModeGroupName};
            Log.debug(TAG, "sendChangeModeTask on dragCancel, currentUiModeGroupName = {}, currentModeGroupName = {}", args);
            AppUtil.setIsUserSwitchMode(true);
            sendChangeModeTask();
        }
    }

    /**
     * Cycles the three round titles. Sliding left goes portrait, then photo, then video, then back
     * to portrait; sliding right goes portrait, then video, then photo. Without round portrait
     * support it only toggles: photo becomes video, and any other title becomes photo. A null
     * title gives null.
     */
    private String switchRoundModeTitle(String currentTitle, SlideDirection slideDirection) {

        if (currentTitle == null) {
            return null;
        }

        String newRoundTitle = null;
        boolean isRoundPortraitSupport = CameraUtil.isRoundPortraitSupported(CameraUtil.getBackCameraCharacteristics());
        if (!isRoundPortraitSupport) {
            // 不支持人像，则只切换拍照和视频
            return currentTitle.equals(MODE_TITLE[ROUND_PHOTO]) ? MODE_TITLE[ROUND_VIDEO] : MODE_TITLE[ROUND_PHOTO];
        }
        if (slideDirection == SlideDirection.SLIDE_TO_LEFT) {
            if (currentTitle.equals(MODE_TITLE[ROUND_PORTRAIT])) {
                newRoundTitle = MODE_TITLE[ROUND_PHOTO];
            } else if (currentTitle.equals(MODE_TITLE[ROUND_PHOTO])) {
                newRoundTitle = MODE_TITLE[ROUND_VIDEO];
            } else {
                // video
                newRoundTitle = MODE_TITLE[ROUND_PORTRAIT];
            }
        }

        if (slideDirection == SlideDirection.SLIDE_TO_RIGHT) {
            if (currentTitle.equals(MODE_TITLE[ROUND_PORTRAIT])) {
                newRoundTitle = MODE_TITLE[ROUND_VIDEO];
            } else if (currentTitle.equals(MODE_TITLE[ROUND_VIDEO])) {
                newRoundTitle = MODE_TITLE[ROUND_PHOTO];
            } else {
                newRoundTitle = MODE_TITLE[ROUND_PORTRAIT];
            }
        }
        return newRoundTitle;
    }

    /**
     * Rebuilds this layout's children. All children are removed, then ruler, arrow and titles are
     * re-added in reverse order for ALT_FOLD, or titles, arrow and ruler otherwise. The arrow
     * margins are then set to match. The ruler and arrow are looked up before removeAllViews,
     * because findViewById cannot find them afterwards.
     */
    private void updateAltaModeSwitcherLayout() {
        View ruler = findViewById(2131362910);
        if (uiType == UiType.ALT_FOLD) {
            getExtraLargeRulerMarginLandScape(getContext());
        }

        ImageView switcherArrow = (ImageView) findViewById(2131362685);
        removeAllViews();

        View[] viewsOrder;
        if (uiType == UiType.ALT_FOLD) {
            // 倒序排列
            viewsOrder = new View[] {ruler, switcherArrow, modeSwitcherTitles};
        } else {
            // 正排序
            viewsOrder = new View[] {modeSwitcherTitles, switcherArrow, ruler};
        }
        addViewByOrder(viewsOrder);
        updateModeSwitchArrowLayout(switcherArrow);
    }

    /**
     * Moves the strip to the persisted mode with an animation and no change task when the two
     * differ. It is skipped while the strip shows the More mode, so an open More page is not
     * overridden.
     */
    private void updateCorrectUiForMode() {

        String newMode = PreferencesUtil.getPersistMode();
        if (newMode != null && !newMode.equals(currentUiModeGroupName) && !"com.huawei.camera2.mode.more.MoreMode".equals(currentUiModeGroupName)) {
            updateModeSwitcherLayout(true, false, newMode);
        }
    }

    /**
     * Applies a drag offset. User offsets are first clamped to the row's valid range. Then centres
     * are recomputed, the title nearest the middle is selected, the gear sound plays when that
     * title's mode changes, and the row is moved. Offsets that are not from the user, or any
     * offset during an animation, also send a change task when the nearest mode differs from the
     * presenter's.
     */
    private void updateDragDistance(float translateX, boolean isFromUser) {
        int layoutWidth = getWidthEx();
        float newTranslationX = translateX;
        if (isFromUser) {
            newTranslationX = modeSwitchUiHelper.getValidTranslateX(translateX, views, modeSwitcherTitles, layoutWidth);
        }

        modeSwitchUiHelper.updateCenterValueForViews(newTranslationX, views, isLandscape);
        TextView nearestView = modeSwitchUiHelper.findNearestViewToCenter(views, layoutWidth);
        String currentTitle =  (nearestView != null && nearestView.getText() != null) ? nearestView.getText().toString() : null;
        Log.debug(TAG, "updateDragDistance newTranslationX {}, nearestView {}, isFromUser {}", newTranslationX, currentTitle, isFromUser);
        if (modeSwitchPresenter != null) {
            String targetModeName = modeSwitchPresenter.getModeGroupNameByTitle(currentTitle);
            playGearSound(currentUiModeGroupName, targetModeName);
            currentUiModeGroupName = targetModeName;
        }
        modeSwitchUiHelper.setChildViewSelected(views, currentTitle, getContext());
        uiRefresher.setOffsetX(newTranslationX);

        if (!isFromUser || isInAnimation) {
            String newModeGroupName = modeSwitchPresenter.getCurrentModeGroupName();
            if (currentUiModeGroupName != null && !currentUiModeGroupName.equals(newModeGroupName)) {
                String[] args = {currentUiModeGroupName, newModeGroupName};
                Log.debug(TAG, "sendChangeModeTask on dragCancel, currentUiModeGroupName = {}, " + "currentModeGroupName = {}", args);
                sendChangeModeTask();
            }
        }
    }

    /**
     * Re-reads the high-contrast status into the cache and re-applies the selected style to the
     * current title, so its colour follows the new contrast setting.
     */
    private void updateHighTextContrast() {

        Log.debug(TAG, "high text contrast status changed, update title color");
        highTextStatus = CustomConfigurationUtilHelper.getHighTextContrastStatus(getContext());
        String highContrastTitle = modeSwitchPresenter.getTitleByModeGroupName(currentUiModeGroupName);
        TextView viewByTitle = modeSwitchUiHelper.getViewByTitle(views, highContrastTitle);
        ModeSwitchUiHelper.setModeTitleSelected(viewByTitle, true);
    }

    /**
     * In landscape the expand icon gets a negative bottom margin and bottom gravity. In portrait
     * it is centred vertically, with a start margin only under right-to-left layout. It does
     * nothing before the icon has been created.
     */
    private void updateIvExpandWhenOrientationChange(boolean isLandscape) {

        if (ivMoreExpand == null) {
            return;
        }
        LinearLayout.LayoutParams ivExpandParams;
        if (isLandscape) {
            ivExpandParams = (LinearLayout.LayoutParams) ivMoreExpand.getLayoutParams();
            ivExpandParams.setMargins(0, 0, 0, -AppUtil.getDimensionPixelSize(2131166745));
            ivExpandParams.gravity = Gravity.BOTTOM;
        } else {
            ivExpandParams = (LinearLayout.LayoutParams) ivMoreExpand.getLayoutParams();
            int leftMarginDp = AppUtil.isLayoutDirectionRtl()
                    ? AppUtil.getDimensionPixelSize(ActivityUtil.isNewSimpleModeOn() ? 2131166632 : 2131166623) : 0;
            ivExpandParams.setMargins(leftMarginDp, 0, 0, 0);
            ivExpandParams.gravity = Gravity.CENTER_VERTICAL;
        }
        ivMoreExpand.setLayoutParams(ivExpandParams);
    }

    /**
     * Switches the whole strip between landscape and portrait. Text sizes and the child order are
     * applied first, then isLandscape is stored, then gravity, padding, title params, expand icon
     * and refresher mode are set. Title re-parenting and a new layout pass come last. The cast of
     * getLayoutParams needs the parent to supply RelativeLayout params.
     */
    private void updateLayout(boolean needLandscapeLayout, @NonNull UiType uiType, @NonNull Context context) {
        CameraLogHelper.logDebugWithFlag("updateLayout ", needLandscapeLayout, TAG);
        updateModeSwitcherLayout(uiType);

        isLandscape = needLandscapeLayout;

        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (needLandscapeLayout) {
            getExtraLargeRulerMarginLandScape(context);
            setGravity(Gravity.BOTTOM);
            setPadding(0, 0, 0, 0);
            setSwitchParamsOnLandscapeInput(uiType, rlParams);
            int textMarginBottom = SuitableAgingUtil.getModeSwitcherLandTvRightPixel(context, uiType);
            int childCount = views.size();
            int index = 0;
            for (TextView textView : views) {
                VerticalTextView verticalTextView = (VerticalTextView) textView;
                verticalTextView.setVertical(false);
                verticalTextView.setVertical(true);
                LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                modeSwitchUiHelper.setModeTitleForLandScapeMode(textView, textViewLayoutParams, currentOrientation);
                // In reverse layout the last title gets no trailing margin, so the spacing sits
                // only between titles.
                if (AppUtil.isNeedReverseLayout() && index == childCount - 1) {
                    textMarginBottom = 0;
                }
                textViewLayoutParams.setMargins(0, 0, textMarginBottom, 0);
                textView.setLayoutParams(textViewLayoutParams);
                index++;
            }

            if (moreTextTitleView != null) {
                modeSwitchUiHelper.setModeTitleViewParamsLandscape(uiType, moreTextTitleView, currentOrientation, false, false);
            }
            updateIvExpandWhenOrientationChange(true);
            uiRefresher.setLandscape(true);
        } else {
            setGravityAndPadding(context);
            rlParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            rlParams.topMargin = 0;
            for (TextView textView : views) {
                if (textView instanceof VerticalTextView) {
                    ((VerticalTextView) textView).setVertical(false);
                }
            }
            updateIvExpandWhenOrientationChange(false);
            updateModeTitleMargin();
            uiRefresher.setLandscape(false);
        }
        refreshModeTitles();
        setLayoutParams(rlParams);
        requestLayout();
        invalidate();
    }

    private void updateModeSwitchArrowLayout(ImageView switcherArrow) {
        ViewGroup.LayoutParams layoutParams = switcherArrow.getLayoutParams();
        LinearLayout.LayoutParams switcherArrowLp = null;
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            switcherArrowLp = (LinearLayout.LayoutParams) layoutParams;
        }

        if (switcherArrowLp == null) {
            Log.warn(TAG, "layoutParams of switcherArrow is null.");
            return;
        }
        if (uiType == UiType.ALT_FOLD) {
            switcherArrowLp.setMargins(switcherArrowLp.leftMargin, 0, switcherArrowLp.rightMargin,
                    AppUtil.getDimensionPixelSize(2131166615));
        } else {
            int topMargin = 2131166615;
            if (ProductTypeUtil.isPortraitTab16To10Product(getContext())) {
                topMargin = 2131166616;
            }
            switcherArrowLp.setMargins(switcherArrowLp.leftMargin, AppUtil.getDimensionPixelSize(topMargin),
                    switcherArrowLp.rightMargin, 0);
        }
        switcherArrow.setLayoutParams(switcherArrowLp);
    }

    /**
     * Applies text sizes and the child order for the ui type. The landscape test reads the stored
     * uiType: TAH_FULL always, or LAND_PAD when orientation % 180 is non-zero. For example,
     * LAND_PAD at 270 degrees gives 90, so it counts as landscape. Non-Chinese text takes the
     * per-ui-type path. Chinese text uses either the landscape or the portrait extra-large size.
     */
    private void updateModeSwitcherLayout(UiType uiType) {
        int orientation = currentOrientation % 180;
        boolean isLandscape =
                (this.uiType == UiType.TAH_FULL || this.uiType == UiType.LAND_PAD && orientation != 0) ? true : false;
        if (!LocalizeUtil.isChineseSimplifiedAndTraditional()) {
            updateModeSwitcherLayoutByUiType(uiType);
        } else if (isLandscape) {
            for (TextView textView : this.views) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ActivityUtil.isNewSimpleModeOn() ? AppUtil.getDimensionPixelSize(2131166664) :
                                SuitableAgingUtil.getExtraLargeSizeLandScape(textView.getContext()));
            }
        } else {
            for (TextView textView2 : this.views) {
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ActivityUtil.isNewSimpleModeOn() ? AppUtil.getDimensionPixelSize(2131166664) :
                                SuitableAgingUtil.getModeNameExtraLargeTextSize(textView2.getContext()));
            }
        }
        updateAltaModeSwitcherLayout();
        updateModeSwitcherMargin();
    }

    /**
     * Same as the four-argument form with the gear sound enabled.
     */
    private void updateModeSwitcherLayout(boolean isNeedAnimation, boolean isChangeModeNeed, String targetModeGroupName) {
        updateModeSwitcherLayout(isNeedAnimation, isChangeModeNeed, targetModeGroupName, true);
    }

    /**
     * Central selection routine. "From" is the strip's current title. "To" is the requested mode
     * when animating, otherwise the presenter's current mode. currentUiModeGroupName takes the
     * requested value even if the method then bails out. If "to" has no view, the state gets
     * onException. With isChangeModeNeed it starts the state animation, sends the task, slides,
     * reports and may play the sound. With animation only, it slides without a task. With neither,
     * it stops any animation and snaps. It ends by marking the "to" title selected.
     */
    private void updateModeSwitcherLayout(boolean isNeedAnimation, boolean isChangeModeNeed, String newCurrentModeGroupName, boolean needPlaySound) {
        if (modeSwitchPresenter == null) {
            return;
        }

        String newModeGroupName = currentUiModeGroupName;
        String newModeTitle = isNeedAnimation ? newCurrentModeGroupName : modeSwitchPresenter.getCurrentModeGroupName();
        String newModeViewFrom = modeSwitchPresenter.getTitleByModeGroupName(newModeGroupName);
        String newModeViewTo = modeSwitchPresenter.getTitleByModeGroupName(newModeTitle);
        TextView modeViewFrom = modeSwitchUiHelper.getViewByTitle(views, newModeViewFrom);
        TextView modeViewTo = modeSwitchUiHelper.getViewByTitle(views, newModeViewTo);
        String[] args = {newModeGroupName, newModeTitle, String.valueOf(isNeedAnimation), String.valueOf(isChangeModeNeed)};
        Log.info(TAG, "updateModeSwitcherLayout {} => {}, isNeedAnimation = {}, isChangeModeNeed = {}", args);
        currentUiModeGroupName = newCurrentModeGroupName;
        if (newModeTitle == null || modeViewTo == null) {
            Log.info(TAG, "mode switcher has not been init, not response updateModeSwitcherLayout");
            modeSwitchState.onException();
            return;
        }
        Log.info(TAG, " modeViewTo width = " + modeViewTo.getWidth());
        if (isChangeModeNeed) {
            modeSwitchState.onAnimationStart();
            sendChangeModeTask();
            int clippedColor = getResources().getColor(2131101151);
            uiRefresher.startSlideAnimation(modeViewFrom, modeViewTo, animationEndCallback, clippedColor);
            userActionCallback
                    .onAction(UserActionService.UserAction.ACTION_MODE_SWITCHER_SWITCH_MODE, new UserActionService.ModeSwitchParams(newModeGroupName, newModeTitle));
            if (needPlaySound) {
                playGearSound(newModeGroupName, newModeTitle);
            }
        } else {
            if (isNeedAnimation) {
                modeSwitchState.onAnimationStart();
                int clipColor = getResources().getColor(2131101151);
                uiRefresher.startSlideAnimation(modeViewFrom, modeViewTo, animationEndCallback, clipColor);
            } else {
                if (modeSwitchState instanceof AnimatingState) {
                    uiRefresher.stopAnimation();
                }
                refreshSwitcherOffset(modeViewTo);
            }
        }
        modeSwitchUiHelper.setChildViewSelected(views, newModeViewTo, getContext());
    }

    /**
     * Sets ruler size and title text sizes for non-Chinese text by ui type. TAH_FULL also enables
     * high-quality line breaking and full hyphenation, and on infold products with a landscape
     * front camera it fixes the height and top padding. It then continues to the next title
     * because its size is already set. LAND_PAD, phone or BAL_FOLD, and every other type each
     * choose their own size, with simple mode overriding.
     */
    private void updateModeSwitcherLayoutByUiType(UiType uiType) {
        View ruler = findViewById(2131362910);
        ViewGroup.LayoutParams layoutParams = ruler.getLayoutParams();
        LinearLayout.LayoutParams lp = null;
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            lp = (LinearLayout.LayoutParams) layoutParams;
        }

        if (lp == null) {
            Log.warn(TAG, "LinearLayout.LayoutParams lp is null");
            return;
        }

        int textSize;
        if (uiType == UiType.TAH_FULL) {
            lp.height = AppUtil.getDimensionPixelSize(2131166656);
            lp.bottomMargin = AppUtil.getDimensionPixelSize(2131166657);
        } else {
            lp.height = AppUtil.getDimensionPixelSize(2131166653);
            lp.bottomMargin = AppUtil.getDimensionPixelSize(2131166654);
        }
        ruler.setLayoutParams(lp);

        for (TextView textView : views) {
            if (uiType == UiType.TAH_FULL) {
                textView.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
                textView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL);
                textSize = AppUtil.getDimensionPixelSize(
                        LocalizeUtil.isRussian() ? 2131166658 : 2131166665);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                int textHeight = AppUtil.getDimensionPixelSize(2131166664);
                if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                    textView.setHeight(textHeight);
                    textView.setPadding(textView.getPaddingLeft(), ALT_FULL_MINORITY_LANGUAGES_PADDING_TOP, textView.getPaddingRight(),
                            textView.getPaddingBottom());
                }
                continue;
            } else if (uiType == UiType.LAND_PAD) {
                int id = ActivityUtil.isNewSimpleModeOn() ? 2131166664 :
                        2131166635;
                textSize = AppUtil.getDimensionPixelSize(id);
            } else if (uiType == UiType.PHONE || uiType == UiType.BAL_FOLD) {
                if (ActivityUtil.isNewSimpleModeOn()) {
                    textSize = AppUtil.getDimensionPixelSize(2131166664);
                } else {
                    textSize = SuitableAgingUtil.getModeNameExtraLargeTextSize(textView.getContext());
                }
            } else {
                int id = ActivityUtil.isNewSimpleModeOn() ? 2131166664 :
                        2131166663;
                textSize = AppUtil.getDimensionPixelSize(id);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * The top margin is written only when the parent supplies LinearLayout params; otherwise only
     * a warning is logged.
     */
    private void updateModeSwitcherMargin() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        LinearLayout.LayoutParams linearParams = null;
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            linearParams = (LinearLayout.LayoutParams) layoutParams;
        }

        if (linearParams == null) {
            Log.warn(TAG, "layoutparams of modeswitcher is null.");
            return;
        }
        linearParams.topMargin = uiType == UiType.ALT_FOLD ? AppUtil.dpToPixel(ALT_FOLD_TOP_MARGIN) : 0;
    }

    /**
     * Refreshes title params for the current ui type and orientation. In reverse layout, while the
     * expand icon is visible, the More title gets the alternative params. The spacer keeps its
     * spacer params.
     */
    private void updateModeTitleMargin() {
        for (View textView : views) {
            if (AppUtil.isNeedReverseLayout() && ivMoreExpand.getVisibility() == View.VISIBLE && (textView instanceof TextView) && ((TextView) textView)
                    == moreTextTitleView) {
                modeSwitchUiHelper.setModeTitleViewParams(uiType, textView, currentOrientation, false, true);
            } else {
                modeSwitchUiHelper.setModeTitleViewParams(uiType, textView, currentOrientation, false, false);
            }
        }
        if (emptyView != null) {
            modeSwitchUiHelper.setModeTitleViewParams(uiType, emptyView, currentOrientation, true, false);
        }
    }

    /**
     * Replaces the state that handles taps, slides and animation ends. The state objects call this
     * to move between normal and animating behaviour.
     */
    @Override
    public void changeState(@NonNull ModeSwitchStateInterface newState) {

        Log.debug(TAG, "changeState: {}", newState.getClass().getSimpleName());
        modeSwitchState = newState;
    }

    /**
     * Drops any change-mode task in the start-preview manager that has not started running.
     */
    @Override
    public void clearWaitingChangeModeTask() {

        getStartPreviewManager().clearNotExecutingTask();
    }

    /**
     * Lets fadingEdgeHelper wrap the normal child drawing so the row's edges fade within the
     * rectangle set in onMeasure.
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        fadingEdgeHelper.dispatchDraw(canvas, new Runnable() {
            @Override
            public void run() {
                ModeSwitcher.super.dispatchDraw(canvas);
            }
        });
    }

    /**
     * Every touch goes to the gesture recognizer and is reported as consumed.
     * super.dispatchTouchEvent is never called, so children receive no touch events from here, and
     * title hits are found by coordinates in onSingleTapUp.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        modeSwitchGestureRecognizer.onModeSwitcherTouchEvent(event);
        return true;
    }

    @Override
    public List<TextView> getChildViews() {
        return views;
    }

    /**
     * Index in views of the strip's current title, looked up through the helper. Without a
     * presenter it returns 0.
     */
    @Override
    public int getCurrentIndex() {
        if (modeSwitchPresenter == null) {
            return 0;
        }

        String newCurrentModeTitle = modeSwitchPresenter.getTitleByModeGroupName(currentUiModeGroupName);
        return modeSwitchUiHelper.getIndexByTitle(views, newCurrentModeTitle);
    }

    @Override
    public String getCurrentModeGroupNameByTitle(String title) {

        if (this.modeSwitchPresenter == null) {
            return null;
        }

        return modeSwitchPresenter.getModeGroupNameByTitle(title);
    }

    /**
     * 获取当前屏幕方向。
     *
     * @return 当前屏幕方向
     */
    public int getCurrentOrientation() {

        return currentOrientation;
    }

    /**
     * Returns null while not visible, so hidden strips are not dragged. Otherwise it returns the
     * shared dragRect filled with this view's screen bounds.
     */
    @Override
    public RectF getDragRegion() {

        if (getVisibility() != View.VISIBLE) {
            return null;
        }

        dragRect.set(DevkitUiUtil.getLocationOnScreen(this));
        return dragRect;
    }

    /**
     * Distance between the centres of the current and the previous title. For example, current x
     * 400 and width 100 give centre 450, previous x 250 and width 80 give 290, so the step is 160.
     * It is 0 at the first index or for an out-of-range index.
     */
    @Override
    public int getLeftStep() {

        int index = getCurrentIndex();
        if (index >= views.size() || index < 0) {
            return 0;
        }
        View currentView = views.get(index);
        if (index < 1 || views.size() <= index - 1) {
            return 0;
        }
        View lastView = views.get(index - 1);
        return (int) (currentView.getX() + currentView.getWidth() / 2.0f - (lastView.getX() + lastView.getWidth() / 2.0f));
    }

    public ModeSwitchGestureRecognizer getModeSwitchGestureRecognizer() {
        return modeSwitchGestureRecognizer;
    }

    @Override
    public int getMovePriority() {

        return 3;
    }

    @Override
    public int getPriority() {

        return 2;
    }

    /**
     * Distance between the centres of the next and the current title, computed as in getLeftStep.
     * It is 0 at the last index or for an out-of-range index.
     */
    @Override
    public int getRightStep() {

        int index = getCurrentIndex();
        if (index >= views.size() || index < 0) {
            return 0;
        }
        View currentView = views.get(index);
        if (views.size() <= index + 1) {
            return 0;
        }
        View nextView = views.get(index + 1);
        return (int) (nextView.getX() + nextView.getWidth() / 2.0f - (currentView.getX() + currentView.getWidth() / 2.0f));
    }

    /**
     * Reports window bounds only while shown, with children, on a folded product where
     * isAltaFolded() is true; in every other case it returns null.
     */
    @Override
    public Rect getShownRect() {

        return isShown() && getChildCount() > 0 && AltProductUtil.isAltaFolded() ? DevkitUiUtil
                .getLocationInWindow(this) : null;
    }

    @Override
    public Type getType() {

        return Type.MODE_SWITCHER;
    }

    /**
     * Clamps index into 0..views.size() - 1 through the helper. With no titles the upper bound is
     * -1.
     */
    @Override
    public int getValidIndex(int index) {

        return modeSwitchUiHelper.getValidIndex(0, views.size() - 1, index);
    }

    /**
     * Marks the switch as user-made, then animates to the tapped mode. A change task is sent only
     * when isChangeModeNeed is true.
     */
    @Override
    public void handleSingleTapUp(final String modeGroupName, final boolean isChangeModeNeed) {

        Log.debug(TAG, "handleSingleTapUp");
        AppUtil.setIsUserSwitchMode(true);
        updateModeSwitcherLayout(true, isChangeModeNeed, modeGroupName);
    }

    /**
     * Finds the neighbouring title in the slide direction and switches to it with animation and a
     * change task. When isBaliDisplayMode() is true, a preview frame is grabbed for blur and the
     * round-title cycle is used with no empty check. In the other path, a missing neighbour ends
     * the slide quietly.
     */
    @Override
    public void handleSlide(final SlideDirection slideDirection) {

        Log.debug(TAG, "handleSlide");
        if (modeSwitchPresenter == null) {
            return;
        }

        String oldTitle = modeSwitchPresenter.getTitleByModeGroupName(currentUiModeGroupName);
        int index = modeSwitchUiHelper.getIndexByTitle(views, oldTitle);
        String newTitle;
        if (ViewAnimUtil.isBaliDisplayMode()) {
            CapturePreviewUtil.obtainCurrentFrameForBlur(getContext());
            newTitle = switchRoundModeTitle(oldTitle, slideDirection);
        } else {
            if (slideDirection == SlideDirection.SLIDE_TO_RIGHT) {
                newTitle = getNewTitleSlideToRight(index, oldTitle, slideDirection);
            } else if (slideDirection == SlideDirection.SLIDE_TO_LEFT) {
                newTitle = getNewTitleSlideToLeft(index, oldTitle, slideDirection);
            } else {
                Log.debug(TAG, "Method is illegal");
                newTitle = null;
            }
            if (StringUtil.isEmptyString(newTitle)) {
                return;
            }
        }
        updateModeSwitcherLayout(true, true, modeSwitchPresenter.getModeGroupNameByTitle(newTitle));
    }

    /**
     * True when the start-preview manager holds any mode-switcher command, or the state has a
     * cached animation. hasTaskWaiting asks the manager only about waiting commands.
     */
    public boolean hasTask() {

        if (modeSwitchState == null) {
            return false;
        }
        boolean isModeSwitchTaskWaiting = getStartPreviewManager().hasModeSwitcherCommand();
        boolean isAnimationTaskWaiting = modeSwitchState.hasAnimationCached();
        boolean isTaskWaiting = isModeSwitchTaskWaiting || isAnimationTaskWaiting;
        Log.debug(TAG, "isTaskWaiting: {}, isModeSwitchTaskWaiting: {}, isAnimationTaskWaiting: {}", isTaskWaiting, isModeSwitchTaskWaiting,
                isAnimationTaskWaiting);
        return isTaskWaiting;
    }

    public boolean hasTaskWaiting() {

        if (modeSwitchState == null) {
            return false;
        }
        boolean isModeSwitchTaskWaiting = getStartPreviewManager().hasModeSwitcherCommandWaiting();
        boolean isAnimationTaskWaiting = modeSwitchState.hasAnimationCached();
        boolean isTaskWaiting = isModeSwitchTaskWaiting || isAnimationTaskWaiting;
        Log.debug(TAG, "isTaskWaiting: {}, isModeSwitchTaskWaiting: {}, isAnimationTaskWaiting: {}", isTaskWaiting, isModeSwitchTaskWaiting,
                isAnimationTaskWaiting);
        return isTaskWaiting;
    }

    /**
     * After hiding, tells listeners the switcher is no longer shown and lets the Moveable
     * refresher react after layout.
     */
    @Override
    public void hide() {
        Log.debug(TAG, "hide");
        super.hide();
        if (userActionCallback != null) {
            userActionCallback.onAction(UserActionService.UserAction.ACTION_MODE_SWITCHER_SHOW, false);
        }
        refreshMoveable();
    }

    /**
     * Restores the More slot on the UI thread. The context must be an Activity for the cast.
     */
    public void hideModeExpandView() {
        ActivityUtil.runOnUiThread((Activity) this.getContext(), () -> restoreMoreTitleView());
    }

    /**
     * Wires the view to the platform. The gesture recognizer and uiRefresher are created only
     * once, and uiRefresher wraps modeSwitcherTitles, so onFinishInflate must already have run.
     * The highlight colour follows high-contrast mode in the Chinese zone. userActionCallback is
     * set only when the user action service also implements ActionCallback. Callbacks, the initial
     * NormalState and the event bus registration follow.
     */
    @Override
    public void init(@NonNull UiController uiController, @NonNull PlatformService platformService) {

        if (modeSwitchGestureRecognizer == null) {
            modeSwitchGestureRecognizer = new ModeSwitchGestureRecognizer(getContext(), this, this, uiController, platformService);
        }

        Log.debug(TAG, "init");
        if (uiRefresher == null) {
            uiRefresher = new MarginStartRefresher(modeSwitcherTitles);
        }
        if (CustomConfigurationUtilHelper.getHighTextContrastStatus(getContext()) == 1 && CustomConfigurationUtil.isChineseZone()) {
            uiRefresher.initAnimator(getResources().getColor(2131101151), getResources().getColor(2131100329));
        } else {
            uiRefresher.initAnimator(getResources().getColor(2131101151), UiUtil.getProductThemeColor());
        }

        Object userActionService = platformService.getService(UserActionService.class);
        if (userActionService instanceof UserActionService.ActionCallback) {
            userActionCallback = (UserActionService.ActionCallback) userActionService;
        }
        platformService.getService(UserActionService.class).addActionCallback(mEnableSlideSwitchMode);

        modeSwitchService = platformService.getService(ModeSwitchService.class);
        this.userActionService = platformService.getService(UserActionService.class);
        videoRecordService = platformService.getService(VideoRecordService.class);
        synchronized (activityLifeCycleServiceLock) {
            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            activityLifeCycleService.addCallback(this.lifeCycleListener);
        }
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback2(modeSwitchCallback);
        }
        modeSwitchState = new NormalState(this);
        Bus bus = ActivityUtil.getBus(getContext());
        if (bus != null) {
            bus.register(this);
        }
    }

    @Override
    public void moveBasedOn(List<Rect> list) {

    }

    /**
     * 根据反色背景事件更新展开图标。
     *
     * @param event 反色背景Event
     */
    @Subscribe(sticky = true)
    public void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {

        Drawable expandImg = event.isAntiBackground() ? AppUtil.getThemeContext().getDrawable(2131231774) :
                AppUtil.getThemeContext().getDrawable(2131231773);
        if (ivMoreExpand == null) {
            ivMoreExpand = LayoutInflater.from(getContext()).inflate(2131558637, modeSwitcherTitles, false);
        }
        ImageView ivExpand = (ImageView) ivMoreExpand.findViewById(2131362221);
        if (ivExpand != null) {
            ivExpand.setImageDrawable(expandImg);
        }
    }

    /**
     * While recording, cancels are ignored and the row keeps its position. Otherwise the row goes
     * back to the drag start offset, which can send a change task if that title's mode differs.
     * The magnet cancel runs only while shown.
     */
    @Override
    public void onDragCancel() {

        Log.debug(TAG, "onDragCancel");
        if (videoRecordService != null && videoRecordService.isInRecording()) {
            Log.debug(TAG, "not response onDragCancel for recording state");
            return;
        }
        updateDragDistance(dragStartTranslationX, false);

        if (!isShown()) {
            return;
        }

        magnetEffectHelper.onTouchCancel();
    }

    /**
     * Turns the relative drag distance into an absolute row offset. For example, start -200 plus
     * distance 50 gives -150. It then lets the magnet helper move the row with the current
     * neighbour step sizes.
     */
    @Override
    public void onDragDistanceChanged(float distance) {
        Log.info(TAG, "onDragDistanceChanged distance=" + distance);
        if (!isShown()) {
            Log.info(TAG, "Mode switcher is not show");
            return;
        }
        distance += dragStartTranslationX;
        int leftStep = getLeftStep();
        int rightStep = getRightStep();
        magnetEffectHelper.onMove((int) distance, leftStep, rightStep);
    }

    /**
     * Before a drag, any unfinished animation is settled. If a non-zero end value is pending and
     * the offset has not reached it, the row jumps there. The end value is then cleared and the
     * animation stopped, and the drag starts from that offset plus breakOffset.
     */
    @Override
    public void onDragStart() {

        if (!isShown()) {
            return;
        }

        if (uiRefresher.getAnimationEndValue() != 0f && uiRefresher.getOffsetX() != (int) uiRefresher.getAnimationEndValue()) {
            uiRefresher.setOffsetX(uiRefresher.getAnimationEndValue());
        }

        uiRefresher.setAnimationEndValue(0f);
        uiRefresher.stopAnimation();
        dragStartTranslationX = uiRefresher.getOffsetX();
        // 打断当前模式滑动效果, 计算开始的偏移量
        dragStartTranslationX += breakOffset;
        Log.debug(TAG, "onDragStart dragStartTranslationX= {}, breakOffset {}", dragStartTranslationX, breakOffset);
        magnetEffectHelper.onTouchDown((int) dragStartTranslationX);
    }

    /**
     * Blocks camera switching, then lets the magnet helper snap from the final absolute offset
     * with the fling velocity. runDragStopAction finishes the drag and lifts the barrier once the
     * snap completes.
     */
    @Override
    public void onDragStop(float totalOffsetX, float velocity) {

        Log.debug(TAG, "onDragStop");
        if (!isShown()) {
            return;
        }
        Log.debug(TAG, "onDragStop insertBarrier" + switchCameraBarrier);
        userActionService.insertBarrier(switchCameraBarrier);
        magnetEffectHelper.onTouchUp((int) (dragStartTranslationX + totalOffsetX), velocity, () -> runDragStopAction());
    }

    /**
     * Finds the title row that uiRefresher and every title method depend on. Car products get an
     * extra top margin, portrait 16:10 tablets get an arrow top margin, and the arrow gets its
     * themed image.
     */
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        modeSwitcherTitles = (LinearLayout) findViewById(2131362911);

        if (ProductTypeUtil.isCarProduct()) {
            ViewGroup.LayoutParams layoutParams = modeSwitcherTitles.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
                linearParams.topMargin = AppUtil.getDimensionPixelSize(2131166666);
            }
        }

        ImageView switchercaret = (ImageView) findViewById(2131362685);
        if (ProductTypeUtil.isPortraitTab16To10Product(getContext())) {
            LinearLayout.LayoutParams switcherArrowLp = (LinearLayout.LayoutParams) switchercaret.getLayoutParams();
            switcherArrowLp.setMargins(switcherArrowLp.leftMargin, AppUtil.getDimensionPixelSize(2131166616),
                    switcherArrowLp.rightMargin, switcherArrowLp.bottomMargin);
            switchercaret.setLayoutParams(switcherArrowLp);
        }
        if (switchercaret != null) {
            FeatureViewUtil.setImageDrawableFromTheme(2131231767, switchercaret);
        }
    }

    /**
     * getLeft and getWidth are only valid after layout, so landscape re-centres once on the last
     * centred title at the first layout after it was set.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        if (!needSetOffsetOnLayout || !isLandscape || tmpModeViewTo == null) {
            return;
        }

        needSetOffsetOnLayout = false;
        setOffset(tmpModeViewTo);
    }

    /**
     * The fading-edge rectangle follows the measured size, with a different edge length in
     * landscape.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!isLandscape) {
            fadingEdgeHelper.setFadingRect(FADING_EDGE_LENGTH, getMeasuredWidth(), getMeasuredHeight());
        } else {
            fadingEdgeHelper.setFadingRect(AppUtil.getDimensionPixelSize(2131166634), getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Clears any pending animation end value and reports the click even when the tap is then
     * ignored. Taps are refused while hidden or during a gear snap. On TAH_FULL and LAND_PAD, a
     * tap is also refused when it is outside this view plus the hot-space padding. More-slot taps
     * are handled first; everything else goes to the state object.
     */
    @Override
    public boolean onSingleTapUp(int x, int y) {
        Log.info(TAG, "onSingleTapUp");
        uiRefresher.setAnimationEndValue(0f);
        userActionCallback.onAction(UserActionService.UserAction.ACTION_MODE_SWITCHER_CLICK, null);
        if (!isShown() || magnetEffectHelper.isInSwitchGearAnimation()) {
            Log.info(TAG, "isShown() " + isShown() + " isInAM" + magnetEffectHelper.isInSwitchGearAnimation());
            return false;
        }

        if (modeSwitchPresenter == null) {
            return false;
        }

        if (uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD) {
            if (!UiUtil.isPointInView(ModeSwitcher.this, x, y, ModeSwitcher.TAP_HOT_SPACE_PADDING)) {
                return false;
            }
        }

        String current = modeSwitchPresenter.getTitleByModeGroupName(currentUiModeGroupName);

        if (isHandleClickExpand(x, y)) {
            return true;
        }

        return modeSwitchState.onSingleTapUp(x, y, views, currentUiModeGroupName, current);
    }

    /**
     * Reports the slide before any checks, so ignored slides are still reported. When
     * isBaliDisplayMode() is true, the index checks are skipped. At the last title, or when the
     * current title is not found, the slide is consumed without moving. Otherwise the slide tip is
     * marked shown and the state performs the slide.
     */
    @Override
    public boolean onSlideLeft() {

        Log.debug(TAG, "onSlideLeft");
        userActionCallback.onAction(UserActionService.UserAction.ACTION_MODE_SWITCHER_SLIDE, "slide_to_left");

        if (!isShown() || magnetEffectHelper.isInSwitchGearAnimation()) {
            return false;
        }

        if (modeSwitchPresenter == null) {
            return false;
        }

        if (ViewAnimUtil.isBaliDisplayMode()) {
            modeSwitchState.slide(SlideDirection.SLIDE_TO_LEFT);
            return true;
        }

        String oldTitle = modeSwitchPresenter.getTitleByModeGroupName(currentUiModeGroupName);
        int index = modeSwitchUiHelper.getIndexByTitle(views, oldTitle);
        if (index < 0) {
            Log.debug(TAG, "index < 0");
            return true;
        }

        if (index >= views.size() - 1) {
            Log.debug(TAG, "the max index, not response slide left");
            return true;
        }
        PreferencesUtil.writeSlideTipShown(true, true);
        modeSwitchState.slide(SlideDirection.SLIDE_TO_LEFT);
        return true;
    }

    /**
     * An index of 0 or less, including a current title that is not found, consumes the slide
     * without moving, since there is no title to the left.
     */
    @Override
    public boolean onSlideRight() {

        Log.debug(TAG, "onSlideRight");
        userActionCallback.onAction(UserActionService.UserAction.ACTION_MODE_SWITCHER_SLIDE, "slide_to_right");
        if (!isShown() || magnetEffectHelper.isInSwitchGearAnimation()) {
            return false;
        }

        if (modeSwitchPresenter == null) {
            return false;
        }

        String oldTitle = modeSwitchPresenter.getTitleByModeGroupName(currentUiModeGroupName);
        int index = modeSwitchUiHelper.getIndexByTitle(views, oldTitle);
        if (index <= 0) {
            Log.debug(TAG, "the min index, not response slide right");
            return true;
        }

        PreferencesUtil.writeSlideTipShown(true, true);
        modeSwitchState.slide(SlideDirection.SLIDE_TO_RIGHT);
        return true;
    }

    /**
     * The switch is posted, so it runs after current layout and event handling. It animates to the
     * mode with the given title and sends a change task.
     */
    @Override
    public void restartAnimation(final String newTitle) {

        post(new Runnable() {
            @Override
            public void run() {

                Log.debug(TAG, "restartAnimation, newTitle: {}", newTitle);
                if (modeSwitchPresenter == null) {
                    return;
                }

                String modeGroupName = modeSwitchPresenter.getModeGroupNameByTitle(newTitle);
                updateModeSwitcherLayout(true, true, modeGroupName);
            }
        });
    }

    /**
     * Sends the strip's current mode to the start-preview manager. The mode name first goes
     * through MoreMenu.getSuperSlowActualMode. Nothing is sent when checkBeforeClickItemMode
     * refuses it or when no presenter exists.
     */
    @Override
    public void sendChangeModeTask() {

        if (modeSwitchPresenter == null) {
            return;
        }

        BuilderLog.debugText(new StringBuilder("sendChangeModeTask mode = "), currentUiModeGroupName, TAG);
        String targetModeGroupName = MoreMenu.getSuperSlowActualMode(currentUiModeGroupName, getContext());
        if (!MoreMenu.checkBeforeClickItemMode(targetModeGroupName, userActionCallback)) {
            return;
        }
        getStartPreviewManager().setCurrentModeGroup(targetModeGroupName, modeSwitchPresenter, getContext(), switchModeExecuteListener, false);
    }

    @Override
    public void setAnimationState(boolean isInAnimation) {

        this.isInAnimation = isInAnimation;
    }

    @Override
    public void setBreakOffset(float offset) {

        this.breakOffset = offset;
    }

    /**
     * 设置屏幕方向。
     *
     * @param orientation 当前屏幕方向
     */
    public void setCurrentOrientation(int orientation, UiType uiType, boolean isShouldRefresh) {
        if (orientation == this.currentOrientation && this.uiType == uiType && !isShouldRefresh) {
            return;
        }
        this.currentOrientation = orientation;
        this.uiType = uiType;
        // && binds tighter than ||, so this reads TAH_FULL, or LAND_PAD turned sideways.
        boolean landscapeRule = uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD && orientation % 180 != 0;
        updateLayout(landscapeRule, uiType, getContext());
        switch (currentOrientation) {
            case 0:
                setModeViewOrientation(0);
                break;
            case 90:
                setModeViewOrientation(180 * ((uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD) ? 1 : 0));
                break;
            case 180:
                setModeViewOrientation(180 * (uiType == UiType.TAH_FULL ? 0 : 1));
                break;
            case 270:
                setModeViewOrientation(0);
                break;
            default:
                break;
        }
        post(new Runnable() {
            @Override
            public void run() {
                updateModeSwitcherLayout(false, false, currentUiModeGroupName);
            }
        });
    }

    @Override
    public void setModeSwitchPresenter(ModeSwitchPresenterInterface presenter) {

        this.modeSwitchPresenter = presenter;
    }

    @Override
    public void setNextGearDistance(int nextGearDistance) {

        this.nextGearDistance = nextGearDistance;
    }

    @Override
    public void setRefresher(Moveable.Refresher refresher) {

        this.moveRefresher = refresher;
    }

    /**
     * While in save-resume state ("true") or the record face-switch state, the strip stays
     * invisible whatever is requested. The strip is never set to GONE, so it keeps its space in
     * the layout.
     */
    @Override
    public void setVisible(boolean isVisible) {

        String readInSaveResumeState = PreferencesUtil.readInSaveResumeState();
        Log.debug(TAG, "in Save-Resume state is {}", readInSaveResumeState);
        boolean isNeedInvisible = TextUtils.equals("true", readInSaveResumeState) || AppUtil.isRecordSwitchFaceState();
        if (isNeedInvisible) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public boolean shouldMoveOthers() {

        return true;
    }

    /**
     * After showing, tells listeners the switcher is shown. In landscape the content is re-pinned
     * to the bottom, and the Moveable refresher is then updated.
     */
    @Override
    public void show() {
        Log.debug(TAG, "show");
        super.show();
        if (userActionCallback != null) {
            userActionCallback.onAction(UserActionService.UserAction.ACTION_MODE_SWITCHER_SHOW, true);
        }

        if (isLandscape && uiType != null) {
            setGravity(Gravity.BOTTOM);
        }
        refreshMoveable();
    }

    /**
     * Ignores null, then shows the chosen More-menu mode on the UI thread. The context must be an
     * Activity.
     */
    public void showModeExpandView(ModeInfo modeTitleTitleInfo) {
        if (modeTitleTitleInfo == null) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) this.getContext(), () -> applyModeExpand(modeTitleTitleInfo));
    }

    /**
     * Returns false without rebuilding before init or while the activity is paused. Otherwise it
     * schedules a rebuild on the main thread and returns true before that rebuild runs. The
     * rebuild selects the presenter's current title on the old views, then recreates all titles.
     */
    @Override
    public boolean updateUiForAvailableModesChanged() {

        synchronized (activityLifeCycleServiceLock) {
            if (activityLifeCycleService == null) {
                Log.debug(TAG, "activityLifeCycleService is null");
                return false;
            }

            if (activityLifeCycleService.isActivityPaused()) {
                Log.debug(TAG, "updateUiForAvailableModesChanged ignored, activity has paused");
                return false;
            }
        }

        Log.debug(TAG, "updateUiForAvailableModesChanged");
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (modeSwitchPresenter == null) {
                    return;
                }

                String id = modeSwitchPresenter.getCurrentModeGroupName();
                String finalTitle = modeSwitchPresenter.getTitleByModeGroupName(id);
                modeSwitchUiHelper.setChildViewSelected(views, finalTitle, getContext());
                initChildView();
            }
        });

        return true;
    }

    /**
     * Follows a mode change made elsewhere. It returns early while a mode-switcher command or
     * cached animation is waiting, so a switch in flight is not overridden. An unchanged or null
     * new mode only re-checks the centred title. A real change selects the new title and moves the
     * row, animated only when BackPhotoToFrontBeautyController says so.
     */
    @Override
    public void updateUiForModeChanged(String oldModeName, String newModeName) {
        // bali set conflict param when mode changed
        Context context = getContext();
        if (context != null) {
            UiServiceInterface uiService = ActivityUtil.getUiService(context);
            if (uiService instanceof UiServiceImpl) {
                Log.debug(TAG, "updateUiForModeChanged and bali set conflict param of collaboration");
                ProductTypeUtil.baliSetConflictParamOfCollaboration((UiServiceImpl) uiService, context);
            }
        }
        if (hasTaskWaiting()) {
            return;
        }

        Log.info(TAG, "updateUIForModeChanged oldMode = " + oldModeName + ", newMode = " + newModeName);
        currentUiModeGroupName = newModeName;
        if (newModeName == null || newModeName.equals(oldModeName)) {
            restorePointPositionIfNeed(oldModeName, newModeName);
            return;
        }

        if (modeSwitchPresenter == null) {
            return;
        }

        String title = modeSwitchPresenter.getTitleByModeGroupName(currentUiModeGroupName);
        modeSwitchUiHelper.setChildViewSelected(views, title, context);
        Log.debug(TAG, "onCurrentModeChanged, updateModeSwitcherLayout");
        updateModeSwitcherLayout(BackPhotoToFrontBeautyController.isNeedDoSwitchAnimation(oldModeName, newModeName), false, currentUiModeGroupName);
        restorePointPositionIfNeed(oldModeName, newModeName);
    }

    /**
     * Static form of runDragStopAction, called by the dispatch runnables.
     */
    public static void runDragStopAction(ModeSwitcher target) {
        target.runDragStopAction();
    }

    /**
     * Static form of runMoveRefresher, called by the dispatch runnables.
     */
    public static void runMoveRefresher(ModeSwitcher target) {
        target.runMoveRefresher();
    }
}
