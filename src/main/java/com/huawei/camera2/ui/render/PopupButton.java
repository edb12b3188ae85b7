/*
 * Shows and hides a second-level options panel for a camera button and keeps the button's icon and
 * text in step with the chosen option. A click runs showFlashOptions: it asks popupButtonStrategy
 * for the first-level layout and an options holder, fills the holder from popupButtonUnfoldInfo
 * through updateSecondOptions, cross-fades the two layouts, and arms hide triggers. The hide
 * triggers are a timeout, outside preview touches, UI type transitions, bus events and disabling.
 * Choosing an option goes through onSecondItemClick and onOptionSelected, which update
 * currentValue, the icon, the text group and the OnSelectListener. Treasure-box features put the
 * options in a horizontal HwRecyclerView, with offsets computed from screen and dimension sizes
 * and enter and exit animations run by TreasureBoxAnimator. setPopupButtonStrategy and setValues
 * must run before the first show, and attach and detach register and unregister the bus, capture
 * and mode-switch callbacks.
 */
package com.huawei.camera2.ui.render;

import app.ui.container.TreasureBoxArea;

import AppFlags.DebugLogger;

import app.ui.layout2.SpacingItemDecoration;
import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;
import app.mode2.ModeEnvironment;
import ui.treasurebox.ViewVisibilityRunnable;
import ui.treasurebox.FadingEdgeLinearLayout;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.resolution.uiservice.SlowMotionSettingFpsFunction;
import com.huawei.camera2.ui.element.FunctionalTextGroupView;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.render.popupbuttonstrategy.ImagePopupButtonStrategy;
import com.huawei.camera2.ui.render.popupbuttonstrategy.PopupButtonStrategy;
import com.huawei.camera2.ui.render.popupbuttonstrategy.TabBarPopupButton;
import com.huawei.camera2.ui.render.popupbuttonstrategy.TextPopupButtonStrategy;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.AntiColorUpdater;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLandscapeLayout;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAnimator;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.uiservice.widget.ex.LinearLayoutEx;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;

/**
 * image popup button.
 */
public class PopupButton extends LottieShadowView {
    /**
     * Second-level fade-out duration passed to hideFlashOptions after an option click in a
     * landscape scene and from the treasure-box back arrow.
     */
    private static final long PANEL_DISAPPEAR_DURATING = 500L;

    /**
     * Duration of the holder's alpha animation in setBoxAnim, after which the end-of-hide runnable
     * runs.
     */
    private static final long PANEL_APPEAR_DURATING = 500L;

    /**
     * Used both as the holder's fade-in duration in startBoxEnterAnim and as the first-level
     * fade-in duration for hides started by an option click or the back arrow.
     */
    private static final long SECOND_PANEL_APPEAR_DURATION = 500L;

    /**
     * In a plain show the first layout fades out over these 50 ms, and the holder's fade-in starts
     * after the same delay, so the two fades never overlap.
     */
    private static final long FLASH_HOLDER_DISAPPEAR = 50L;

    /**
     * Holder fade-in duration for a plain show; with the 50 ms delay it ends 150 ms after the
     * click.
     */
    private static final long FLASH_HOLDER_APPEAR = 100L;

    /**
     * Animation duration for dismissing the first-level menu.
     */
    private static final long FIRST_PANEL_DISPEAR_DURATION = 250L;

    private static final long FLASH_CLICK_DELAY = 500L;

    /**
     * Delay before automatically hiding the menu of a rotated treasure box.
     */
    private static final long FLASH_NO_CLICK_DELAY = 3000L;

    /**
     * Delay time before automatically hiding the flash menu.
     */
    private static final long HIDE_FLASH_DELAY = 5000L;

    private static final String TAG = "PopupButton";

    /**
     * The only message code mainHandler handles; arg1 carries the option index, and
     * setAnimationAccordingValue removes pending ones so a direct call is not overridden later.
     */
    private static final int MSG_SET_ANIMATION = 1;

    /**
     * Portrait treasure boxes with this many items or fewer get a centering decoration; longer
     * lists get fixed spacing instead.
     */
    private static final int PLACED_IN_MIDDLE_MAX_NUM = 3;

    /**
     * Gap between second-level items, subtracted once per gap in calcMarginStartForHalfFold.
     */
    private static final int ALT_FOLD_ITEM_GAP = AppUtil.dpToPixel(27);

    /**
     * Fallback animation path whenever a flash value pair has no mapping of its own.
     */
    private static final String DEFAULT_FLASH_JSON_PATH = "flash/on-auto.json";

    /**
     * Fallback animation path for light-painting values that have no specific transition.
     */
    private static final String DEFAULT_LIGHT_PAINTING_JSON_PATH = "lightpainting/m-off.json";

    /**
     * Delay for setting the icon animation state.
     */
    private static final long SET_ANIMATION_DELAY = 50L;

    private static final int NUM_12 = 12;

    private static final int NUM_16 = 16;

    /**
     * Resolved once per constructor from the camera environment; the treasure-box animator, the
     * adapter and the option layout params are only created when it is a UiServiceImpl.
     */
    private final UiServiceInterface uiService;

    private final Context context;

    /**
     * Set only by setFeatureId, so it stays null for buttons built by the tab-bar constructor
     * unless set later; many branches compare it or pass it to FeatureUiConfig.
     */
    private FeatureId featureId;

    private Bus bus;

    /**
     * Builds the first layout, the holder and each option view; must be set before any show or
     * update.
     */
    private PopupButtonStrategy popupButtonStrategy;

    /**
     * Second-level container fetched from the strategy on each show; a treasure-box hide sets it
     * back to null when its animation ends.
     */
    private LinearLayout flashOptionsHolder;

    private OnSelectListener onSelectListener;

    /**
     * Only created when uiService is a UiServiceImpl; every treasure-box animation step goes
     * through it.
     */
    private TreasureBoxAnimator boxAnimHelper;

    /**
     * Optional text group set by setLandVideoResolutionText; while it is null, text updates and
     * the enabled-state colour are skipped.
     */
    private FunctionalTextGroupView landUiVideoResolutionText;

    /**
     * Values, drawables, titles and descriptions of the options, read by index; replaced wholesale
     * by setValues.
     */
    private PopupButtonUnfoldInfo popupButtonUnfoldInfo;

    /**
     * Set before any show animation starts and cleared before any hide animation, so a repeated
     * show or hide returns early.
     */
    private boolean isFlashOptionsShown;

    /**
     * Index set from outside, compared with lastValueIndex in setValues to decide whether a new
     * value list must close an open panel.
     */
    private int valueIndex;

    /**
     * Fetched only by the feature-id constructor; capture callbacks are registered only when it is
     * present.
     */
    private ModeEnvironment funEnv;

    /**
     * Option view currently drawn as selected; onSecondItemClick restores its look before marking
     * the newly clicked view.
     */
    View lastView = null;

    private List<String> textViewTitle = new ArrayList<>(10);

    /**
     * Held by reference and copied into each new TreasureBoxAdapter, so a later replacement only
     * affects panels built afterwards.
     */
    private List<String> treasureBoxTitle = new ArrayList<>(10);

    /**
     * Per-option enabled flags handed to the strategy for each generated option view.
     */
    private List<Boolean> enableList = new ArrayList<>(10);

    /**
     * Recycler built afresh by treasureRecycle on each treasure-box show; its id lets the
     * accessibility code find it inside the holder.
     */
    private HwRecyclerView hwRecyclerView;

    /**
     * Option views paired with their layout params, rebuilt by updateSecondOptions; an entry is
     * only added when uiService is a UiServiceImpl.
     */
    private List<Pair<View, LinearLayout.LayoutParams>> inflatedOptions = new ArrayList<>();

    /**
     * Value string of the selected option; it decides which view is drawn as selected and which
     * transition animation plays, and null means no value is known yet.
     */
    private String currentValue = null;

    /**
     * Last description shown while the main view is rotated, on a portrait pad or folded, returned
     * by getVideoShowText.
     */
    private String showTextVideo = null;

    /**
     * Keeps bus registration to one per attach, since onAttachedToWindow may run more than once.
     */
    private boolean isHasRegister = false;

    /**
     * True from onSwitchModeBegin to onSwitchModeEnd; during that span, disabling does not hide
     * the panel and anti-colour updates are skipped.
     */
    private boolean isInModeSwitching;

    private boolean isAntiBackground = false;

    private UserActionService currentUserActionService;

    /**
     * Stays -1 until an option is clicked through onSecondItemClick; setValues treats -1 as no
     * click yet.
     */
    private int lastValueIndex = -1;

    /**
     * True only while the treasure-box holder's enter animation runs, so outside touches in that
     * span do not start a hide.
     */
    private boolean isAnimRunning = false;

    /**
     * Mirrors the capture lifecycle: prepare and start disable the button and set the recording
     * flag, while every end, failure or cancel clears the flag and enables it again.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureStatusCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEvent) {
            AppUtil.setIsRecording(true);
            setTextViewPopupButtonState(false);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult results) {
            AppUtil.setIsRecording(false);
            setTextViewPopupButtonState(true);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            AppUtil.setIsRecording(false);
            setTextViewPopupButtonState(true);
        }

        @Override
        public void onCaptureProcessCanceled() {
            AppUtil.setIsRecording(false);
            setTextViewPopupButtonState(true);
        }

        @Override
        public void onCapturePostProcessCompleted() {
            AppUtil.setIsRecording(false);
            setTextViewPopupButtonState(true);
        }

        @Override
        public void onCapturePostProcessCanceled() {
            AppUtil.setIsRecording(false);
            setTextViewPopupButtonState(true);
        }

        @Override
        public void onCaptureProcessPrepare() {
            AppUtil.setIsRecording(true);
            setTextViewPopupButtonState(false);
        }

        @Override
        public void onCaptureProcessPrepareFailed() {
            AppUtil.setIsRecording(false);
            setTextViewPopupButtonState(true);
        }
    };

    private View.OnTouchListener hideFlashOptionsOnTouchOutside = (view, motionEvent) -> {
        // A treasure box in plain portrait (not rotated, not a portrait pad, not folded) ignores
        // preview touches; returning false leaves the touch to other listeners.
        if (FeatureUiConfig.isTreasureBoxFeature(featureId) && !LandscapeUtil.isMainViewRotate90Acw()
                && !ProductTypeUtil.isPortraitPad() && !ViewAnimUtil.isBaliFolded()) {
            return false;
        }
        int feedbackAreaVibrationCheckMode = motionEvent.getActionMasked();
        // Only ACTION_DOWN counts, and not while the enter animation runs; the touch is consumed
        // only when a panel was actually open to hide.
        if (feedbackAreaVibrationCheckMode != MotionEvent.ACTION_DOWN || isAnimRunning) {
            return false;
        }
        TreasureBoxUtil.getInstance().cancelStartAnimList();
        return hideFlashOptions();
    };

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String currentMode, @Nullable String currentGroup, @NonNull String targetMode, @Nullable String targetGroup) {
            isInModeSwitching = true;
            AppUtil.setIsRecording(false);
            // The capture callback is kept only when both modes are known and differ, the groups
            // match, the feature is an unrotated treasure box and TreasureBoxUtil puts both modes
            // in one group; any other switch unregisters it.
            if ((currentMode == null || targetMode == null || currentMode == targetMode || currentGroup != targetGroup
                    || !TreasureBoxUtil.isTreasureBoxAndNotRotate90Acw(featureId) || !TreasureBoxUtil.isSameGroup(currentMode, targetMode))) {
                unRegisterCaptureProcessCallback();
            }
        }

        @Override
        public void onSwitchModeEnd() {
            isInModeSwitching = false;
            AppUtil.setIsRecording(false);
            // Registers again once the switch ends, whether or not onSwitchModeBegin unregistered
            // it.
            registerCaptureProcessCallback();
        }
    };

    private ModeSwitchService modeSwitchService;

    /**
     * Main-looper handler shared by the delayed icon animation and the hide timeout, so
     * removeCallbacks and removeMessages can cancel them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SET_ANIMATION) {
                // arg1 is the option index; whether the animation picks a transition path comes
                // from isNeedDoAnimationForFeature.
                setAnimationIndex(msg.arg1, isNeedDoAnimationForFeature());
            }
        }
    };

    /**
     * Kept as one instance so that removeCallbacks in handleHoldTouchImpl and hideFlashOptions
     * cancels the timeout posted by showFlashOptions.
     */
    private Runnable hideFlashOptionsRunnable = this::hideFlashOptionsOnTimeout;

    private OnUiTypeChangedCallback hideFlashOptionsOnUiTypeChanged =
            (type, isDuringTransition) -> handleUiTypeChange(type, isDuringTransition);

    private boolean isAntiColorEnabled = true;

    /**
     * Generic form with no feature id: it fetches the user action service at once and a click
     * simply opens the panel.
     */
    public PopupButton(Context context, Bus bus) {
        super(context);
        this.bus = bus;
        this.context = context;
        this.uiService = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);
        if (uiService instanceof UiServiceImpl) {
            boxAnimHelper = new TreasureBoxAnimator(context);
        }
        PlatformService platformService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class);
        if (platformService != null) {
            currentUserActionService = platformService.getService(UserActionService.class);
        }
        addModeSwitchCallback();
        setOnClickListener(this::onDefaultClick);
    }

    /**
     * The featureId argument is only captured by the click listener; the featureId field itself
     * stays as it is until setFeatureId, and the user action service is fetched later on the first
     * option click.
     */
    public PopupButton(Context context, Bus bus, FeatureId featureId) {
        super(context);
        this.bus = bus;
        this.context = context;
        this.uiService = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);
        if (uiService instanceof UiServiceImpl) {
            boxAnimHelper = new TreasureBoxAnimator(context);
        }
        addModeSwitchCallback();
        funEnv = ActivityUtil.getCameraEnvironment(context).get(ModeEnvironment.class);
        setOnClickListener(view -> onFeatureClick(featureId, view));
    }

    /**
     * Form of the option renderers of the plugin configurations: a tab bar button whose options
     * are given as icons, texts and spoken descriptions, with no feature id; the text of an option
     * also keys it, and a choice is reported to the listener by its position.
     *
     * @param context context
     * @param drawables icon of each option
     * @param titles text of each option
     * @param descriptions spoken description of each option
     * @param selectedIndex position of the selected option
     * @param listener told the position of a chosen option
     * @param bus event bus
     */
    public PopupButton(Context context, List<Drawable> drawables, List<String> titles, List<String> descriptions,
            int selectedIndex, OnSelectListener listener, Bus bus) {
        this(context, bus);
        // One View.NO_ID per title, so the id list has the same length as the titles.
        List<Integer> viewIds = new ArrayList<>(titles.size());
        for (int i = 0; i < titles.size(); i++) {
            viewIds.add(View.NO_ID);
        }
        // Strategy and listener go in before setValues; setValues only calls hideFlashOptions,
        // which returns false while nothing is shown, and setCurrentValue needs the unfold info
        // that setValues stores.
        setPopupButtonStrategy(new ImagePopupButtonStrategy(new TabBarPopupButton()));
        setOnSelectListener(listener);
        setSelectValueIndex(selectedIndex);
        setValues(new PopupButtonUnfoldInfo.Builder().setDrawables(drawables).setValues(titles).setTitles(titles)
                .setDescriptions(descriptions).setViewIds(viewIds).build());
        setCurrentValue(selectedIndex);
    }

    /**
     * Follows a change of the option configuration shown by this button: its selected option
     * becomes the current one.
     *
     * @param configuration the changed configuration
     */
    public void changed(MenuConfiguration configuration) {
        // Only option configurations carry a selection; indexOf yields -1 when the selected option
        // is not in the list, and setCurrentValue then logs and leaves the icon unchanged.
        if (!(configuration instanceof OptionConfiguration)) {
            return;
        }
        OptionConfiguration optionConfiguration = (OptionConfiguration) configuration;
        int index = optionConfiguration.getOptions().indexOf(optionConfiguration.getSelectedOption());
        setSelectValueIndex(index);
        setCurrentValue(index);
    }

    /**
     * Each missing link from context to ModeSwitchService logs and stops, leaving
     * modeSwitchService null so later add and remove calls are skipped.
     */
    private void addModeSwitchCallback() {
        if (context == null) {
            Log.debug(TAG, "context is null");
            return;
        }
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(context);
        if (cameraEnvironment == null) {
            Log.debug(TAG, "the cameraEnvironment is null");
            return;
        }
        PlatformService platformService = cameraEnvironment.get(PlatformService.class);
        if (platformService == null) {
            Log.debug(TAG, "the platformService is null");
            return;
        }
        modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
    }

    /**
     * Posted by showFlashOptions as the auto-hide; like the outside-touch listener it does nothing
     * for a treasure box in plain portrait, otherwise it cancels pending box animations, reports
     * the timeout and hides.
     */
    private void hideFlashOptionsOnTimeout() {
        if (FeatureUiConfig.isTreasureBoxFeature(featureId) && !LandscapeUtil.isMainViewRotate90Acw()
                && !ProductTypeUtil.isPortraitPad() && !ViewAnimUtil.isBaliFolded()) {
            Log.debug(TAG, "the feature is in treasureBox and is not in Land");
            return;
        }
        TreasureBoxUtil.getInstance().clearAnimList();
        if (featureId != null) {
            ReporterWrap.reporterBoxSecondLevelStatus(featureId.name(), "timeout hide");
        }
        hideFlashOptions();
    }

    /**
     * Only a change in progress closes the panel; a settled UI type leaves it open.
     */
    private void handleUiTypeChange(UiType type, boolean isDuringTransition) {
        if (isDuringTransition) {
            hideFlashOptions();
        }
    }

    /**
     * focus selected item.
     *
     * @param adapter current adapter
     */
    private void selectedViewGetFocus(@NonNull TreasureBoxAdapter adapter) {
        // The layout manager returns null for a position that is not laid out, so a selected item
        // scrolled out of view gets no focus.
        int index = adapter.findSelectedIndex();
        RecyclerView.LayoutManager layoutManager = hwRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            Log.error(TAG, "layout manager is null when selectedViewGetFocus");
            return;
        }

        View view = layoutManager.findViewByPosition(index);
        if (view != null) {
            view.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            AccessibilityUtil.obtainFocusActively(view);
        } else {
            Log.error(TAG, "view is null when selectedViewGetFocus");
        }
    }

    /**
     * Used only in screen reader mode; it moves accessibility focus to the selected option, and
     * the three branches cover a treasure-box recycler, several plain options and a single child.
     */
    private void setSecondItemFocusForAccessibility() {
        if (!AppUtil.isInScreenReadMode() || flashOptionsHolder == null) {
            return;
        }
        // The recycler carries this id from treasureRecycle; posting lets focus wait until the
        // recycler has laid out its items.
        if (flashOptionsHolder.findViewById(2131363484) != null) {
            RecyclerView.Adapter adapter = hwRecyclerView.getAdapter();
            if (!(adapter instanceof TreasureBoxAdapter)) {
                Log.error(TAG, "adapter not instance of treasure box adapter!");
                return;
            }
            TreasureBoxAdapter treasureAdapter = (TreasureBoxAdapter) adapter;
            hwRecyclerView.post(() -> selectedViewGetFocus(treasureAdapter));
            return;
        }
        // With several options every selected child gets focus; otherwise the single child is made
        // important for accessibility first.
        if (flashOptionsHolder.getChildCount() > 1) {
            for (int i = 0; i < flashOptionsHolder.getChildCount(); i++) {
                View childView = flashOptionsHolder.getChildAt(i);
                if (childView.isSelected()) {
                    AccessibilityUtil.obtainFocusActively(childView);
                }
            }
        } else {
            flashOptionsHolder.getChildAt(0).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            AccessibilityUtil.obtainFocusActivelyForBox(flashOptionsHolder.getChildAt(0));
        }
    }

    /**
     * Forwards a touch to the listener that hides the options on a touch outside them.
     *
     * @param popupButton the button
     * @param view the touched view
     * @param event the touch event
     * @return whether the touch was consumed
     */
    public static boolean handleOutsideTouch(PopupButton popupButton, View view, MotionEvent event) {
        // Static entry used by collaborators that hold only the button, such as touch listeners
        // living outside this class.
        return popupButton.hideFlashOptionsOnTouchOutside.onTouch(view, event);
    }

    /**
     * Handles a touch on the flash options holder for the given button.
     *
     * @param popupButton the button
     * @param timeout the hide timeout to restart after the touch
     * @param delegate the touched view
     * @param motionEvent the touch event
     * @return whether the touch was consumed
     */
    public static boolean handleHoldTouch(PopupButton popupButton, long timeout, View delegate,
            MotionEvent motionEvent) {
        return popupButton.handleHoldTouchImpl(timeout, delegate, motionEvent);
    }

    /**
     * Holding a finger on the panel pauses the auto-hide and lifting restarts the full timeout;
     * for example a 7 s hold followed by release hides 5 s after the release. It returns false so
     * the holder's children still receive the touch.
     */
    private boolean handleHoldTouchImpl(long timeout, View delegate, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mainHandler.removeCallbacks(hideFlashOptionsRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mainHandler.postDelayed(hideFlashOptionsRunnable, timeout);
                break;
            default:
                Log.pass();
                break;
        }
        return false;
    }

    private void setPopupButtonUnfoldInfoViewClickListener(View view, int index) {
        if (view == null) {
            Log.error(TAG, "setPopupButtonUnfoldInfoViewClickListener view is null.");
        } else {
            // The index is captured per view; the listener gets the same view both as the one it
            // was set on and as the clicked one.
            view.setOnClickListener(l -> onSecondItemClick(index, view, l));
        }
    }

    /**
     * On single click event.
     *
     * @param view the click view.
     */
    public void onDefaultClick(View view) {
        VibrateUtil.doClickWithCheck();
        showFlashOptions();
    }

    /**
     * For box features the latest value is read from the UI service before showing, so
     * updateSecondOptions marks the right option as selected.
     */
    private void onFeatureClick(FeatureId featureId, View view) {
        VibrateUtil.doClickWithCheck();
        if (FeatureUiConfig.isBoxFeature(featureId) && uiService != null) {
            currentValue = uiService.getFeatureValue(featureId, null);
        }
        showFlashOptions();
    }

    /**
     * Only the view work runs through runOnMainThread; the listeners, reporting and timeout below
     * run on the calling thread. The holder check at the end sees whatever flashOptionsHolder
     * holds once that call returns, which is the new holder only if startFlashOptionsShowImpl has
     * already run.
     */
    private void showFlashOptions() {
        HandlerThreadUtil.runOnMainThread(this::startFlashOptionsShowImpl);
        if (featureId != null) {
            ReporterWrap.reporterBoxSecondLevelStatus(featureId.name(), "show");
        }
        uiService.addUiTypeCallback(hideFlashOptionsOnUiTypeChanged);
        uiService.addPreviewTouchListener(hideFlashOptionsOnTouchOutside);
        setConflictInPortrait(true);
        // A rotated treasure box closes after 3000 ms, anything else after 5000 ms; in screen
        // reader mode nothing is posted, so the panel stays until another trigger hides it.
        long timeout = TreasureBoxUtil.isTreasureBoxAndRotate90Acw(featureId) ? FLASH_NO_CLICK_DELAY : HIDE_FLASH_DELAY;
        if (!AppUtil.isInScreenReadMode()) {
            mainHandler.postDelayed(hideFlashOptionsRunnable, timeout);
        }
        // Only a LinearLayoutEx holder takes the hold-touch listener that pauses the timeout, and
        // only then is accessibility focus moved into the panel.
        if (flashOptionsHolder instanceof LinearLayoutEx) {
            ((LinearLayoutEx) flashOptionsHolder).setTouchListener(
                    new PopupButtonTouchListener(this, timeout));
            setSecondItemFocusForAccessibility();
        }
    }

    /**
     * Called when the second item is clicked.
     *
     * @param index   index of second item.
     * @param oldView the second item view the listener is set on.
     * @param view    the clicked view.
     */
    private void onSecondItemClick(int index, View oldView, View view) {
        // The feature-id constructor does not fetch this service, so it is resolved here on the
        // first option click.
        if (currentUserActionService == null) {
            PlatformService platformService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class);
            if (platformService != null) {
                currentUserActionService = platformService.getService(UserActionService.class);
            }
        }
        boolean isVideoOrPhotoFeature = FeatureId.PHOTO_RESOLUTION_BOX.equals(featureId)
                || FeatureId.VIDEO_RESOLUTION_BOX.equals(featureId);
        // Photo and video resolution boxes ignore option clicks while the FPS_SIZE_BUTTON barrier
        // is set, with no vibration.
        if (isVideoOrPhotoFeature && (currentUserActionService != null) && (currentUserActionService.hasBarrier(UserActionBarrier.Type.FPS_SIZE_BUTTON))) {
            return;
        }
        VibrateUtil.doClickWithCheck();
        if (isLandscapeScene()) {
            // In a landscape scene the panel closes at once with 500 ms fades; the index lets
            // setBoxAnim skip the exit animation when the choice will switch mode.
            hideFlashOptions(PANEL_DISAPPEAR_DURATING, SECOND_PANEL_APPEAR_DURATION, 0L, 0L, index);
        }
        // Tab-bar features take their own path and skip the selected-view bookkeeping below.
        if (FeatureUiConfig.isTabBarFeature(featureId)) {
            processTabBar(index);
            return;
        }

        // Clicking the option already drawn as selected changes nothing.
        if (lastView == oldView) {
            Log.debug(TAG, "the last view is not found");
            return;
        }
        if (lastView != null) {
            popupButtonStrategy.setLastViewState(isAntiBackground, lastView);
        }
        // The strategy first restores the previous view's look (anti-colour aware) and then styles
        // the clicked one, so only one option looks selected.
        popupButtonStrategy.setClickViewState(oldView, lastView);
        lastValueIndex = index;
        onOptionSelected(index);
        oldView.setSelected(true);
        if (oldView.getParent() instanceof LinearLayout) {
            ((LinearLayout) oldView.getParent()).setSelected(true);
        }
        popupButtonStrategy.setDescriptionBold(oldView, Boolean.TRUE);
        // lastView is kept only for unrotated treasure boxes, where the panel stays open after a
        // click; in the other cases the next show rebuilds the views and updateSecondOptions sets
        // lastView again.
        if (TreasureBoxUtil.isTreasureBoxAndNotRotate90Acw(featureId)) {
            lastView = oldView;
        }
    }

    /**
     * Closes the panel, closes the second-level option of the linked feature in the box, applies
     * the choice and returns accessibility focus to this button.
     */
    private void processTabBar(int index) {
        hideFlashOptions();
        TreasureBoxUtil.hideOtherFunctionSecondOptionInBox(context, FeatureUiConfig.getLinkedFeature(featureId));
        onOptionSelected(index);
        AccessibilityUtil.obtainFocusActively(this);
    }

    private void onOptionSelected(int index) {
        // Options are counted by descriptions, so an index beyond them is rejected before any
        // other list is read.
        if (index >= popupButtonUnfoldInfo.getDescriptionSize()) {
            Log.error(TAG, "the index over the descriptionSize");
            return;
        }
        if (popupButtonUnfoldInfo.getDrawableList() != null && index < popupButtonUnfoldInfo.getDrawableSize()) {
            SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(), this,
                    popupButtonUnfoldInfo.getDrawableAt(index), null, null));
        }
        // Image strategies toast the option title for 3000 ms and announce its description, except
        // for the photo resolution box.
        if (popupButtonStrategy instanceof ImagePopupButtonStrategy
                && popupButtonUnfoldInfo.getDescriptionAt(index) != null && featureId != FeatureId.PHOTO_RESOLUTION_BOX) {
            ActivityUtil.getCameraEnvironment(getContext()).get(PlatformService.class)
                    .getService(TipsPlatformService.class)
                    .showToast(popupButtonUnfoldInfo.getTitleAt(index), "flash", 3000);
            announceForAccessibility(popupButtonUnfoldInfo.getDescriptionAt(index));
        }
        // Box features in rotated, portrait-pad or Bali-product layouts also refresh the text
        // group, which updates currentValue there too.
        if (FeatureUiConfig.isBoxFeature(featureId) && (LandscapeUtil.isMainViewRotate90Acw()
                || ProductTypeUtil.isPortraitPad() || ProductTypeUtil.isBaliProduct())) {
            setCurrentTextValue(index);
        }
        if (FeatureUiConfig.isBoxFeature(featureId)) {
            currentValue = popupButtonUnfoldInfo.getValueAt(index);
        }
        // Listed resolution and mode-switcher features set the icon straight away; the others post
        // MSG_SET_ANIMATION, and since setAnimationForFlash returns early when the new value
        // equals currentValue, box features whose currentValue was set just above do not animate.
        if (isSetValueForFeature()) {
            setCurrentValue(index);
        } else {
            Message message = Message.obtain();
            message.what = MSG_SET_ANIMATION;
            message.arg1 = index;
            mainHandler.sendMessageDelayed(message, SET_ANIMATION_DELAY);
        }
        if (onSelectListener != null) {
            onSelectListener.onSelect(index);
        }
        VibrateUtil.doClickWithCheck();
    }

    /**
     * True for AI_ULTRA_MODE_SWITCHER, COMPOSITION_RAW_RESOLUTION and PHOTO_RESOLUTION, whether
     * they are the feature itself or its linked feature.
     */
    private boolean isSetValueForFeature() {
        return featureId == FeatureId.AI_ULTRA_MODE_SWITCHER || featureId == FeatureId.COMPOSITION_RAW_RESOLUTION
                || featureId == FeatureId.PHOTO_RESOLUTION
                || FeatureUiConfig.getLinkedFeature(featureId) == FeatureId.AI_ULTRA_MODE_SWITCHER
                || FeatureUiConfig.getLinkedFeature(featureId) == FeatureId.COMPOSITION_RAW_RESOLUTION
                || FeatureUiConfig.getLinkedFeature(featureId) == FeatureId.PHOTO_RESOLUTION;
    }

    private boolean isLandscapeScene() {
        return LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() || ViewAnimUtil.isBaliFolded();
    }

    /**
     * The flag is set before the options are built, so a second call during the build returns;
     * updateFlashOptions then fills the new holder.
     */
    private void startFlashOptionsShowImpl() {
        if (isFlashOptionsShown) {
            return;
        }
        ViewGroup firstLayout = popupButtonStrategy.getFirstLayout(getContext(), uiService);
        flashOptionsHolder = popupButtonStrategy.getSecondOptionHolder(getContext(), uiService);
        isFlashOptionsShown = true;
        updateFlashOptions(flashOptionsHolder);
        if (FeatureUiConfig.isTreasureBoxFeature(featureId)) {
            startBoxEnterAnim(firstLayout);
        } else {
            // Plain features cross-fade: the first layout goes from its alpha to 0 over 50 ms and
            // is then GONE, while the holder becomes visible and fades to 1 between 50 and 150 ms.
            firstLayout.animate().alpha(0.0f).setDuration(FLASH_HOLDER_DISAPPEAR).setStartDelay(0L)
                    .withEndAction(() -> hideGroup(firstLayout)).start();
            flashOptionsHolder.animate().alpha(1.0f).setDuration(FLASH_HOLDER_APPEAR).setStartDelay(FLASH_HOLDER_DISAPPEAR).withStartAction(
                    () -> flashOptionsHolder.setVisibility(View.VISIBLE)).start();
        }
    }

    public static void makeGroupVisible(ViewGroup firstLayout) {
        firstLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Expects the first layout's first child to be an HwRecyclerView with a TreasureBoxAdapter,
     * and hwRecyclerView to hold one built by treasureRecycle. It finds the clicked feature's item
     * view, measures its on-screen rect and gives the second-level adapter the starting x and
     * translation, so the new items animate out from that item.
     */
    private void startBoxEnterAnim(ViewGroup firstLayout) {
        boxAnimHelper.startBackArrowAnim(flashOptionsHolder, true);
        TreasureBoxAdapter treasureAdapter = (firstLayout.getChildAt(0) instanceof HwRecyclerView
                && ((HwRecyclerView) firstLayout.getChildAt(0)).getAdapter() instanceof TreasureBoxAdapter)
                ? (TreasureBoxAdapter) ((HwRecyclerView) firstLayout.getChildAt(0)).getAdapter() : null;
        TreasureBoxAdapter viewAdapter = (hwRecyclerView.getAdapter() instanceof TreasureBoxAdapter)
                ? (TreasureBoxAdapter) hwRecyclerView.getAdapter() : null;
        Rect ifUsePairShowHeight = new Rect();
        View itemView = boxAnimHelper.findViewByFeatureId(treasureAdapter.getAttachedHolders(), featureId);
        viewAdapter.setFirstVisibleItems(treasureAdapter.getAttachedHolders());
        viewAdapter.setFeatureId(featureId);
        itemView.getGlobalVisibleRect(ifUsePairShowHeight);
        int translationX = getAnimTranslationX(ifUsePairShowHeight, firstLayout);
        int firstItemX = ifUsePairShowHeight.left;
        // In RTL the first item's x is measured from the right screen edge; for example a 1080 px
        // screen with rect.right 300 gives 780.
        viewAdapter.setFirstItemX(AppUtil.isLayoutDirectionRtl() ? (AppUtil.getScreenWidth() - ifUsePairShowHeight.right) : firstItemX);
        viewAdapter.setTranslationX(translationX);
        // Starts the first-level item animators that TreasureBoxAnimator selects for this feature.
        boxAnimHelper.filterItemsByFeature(treasureAdapter.getAttachedHolders(), true, featureId)
                .stream().forEach(ValueAnimator::start);
        // The alpha target of 1 only sets a 250 ms span: first-level movement is blocked during it
        // and the layout is GONE at its end.
        firstLayout.animate().alpha(1).setDuration(PopupButton.FIRST_PANEL_DISPEAR_DURATION)
                .withStartAction(() -> TreasureBoxUtil.setFirstMovable(false, context))
                .withEndAction(() -> {
                    firstLayout.setVisibility(View.GONE);
                    TreasureBoxUtil.setFirstMovable(true, context);
                }).start();
        flashOptionsHolder.setAlpha(1.0f);
        // Second-level movement is blocked and isAnimRunning is true for the 500 ms of the
        // holder's fade, so outside touches cannot start a hide mid-animation.
        flashOptionsHolder.animate().alpha(1).setDuration(PopupButton.SECOND_PANEL_APPEAR_DURATION).withStartAction(
                () -> {
                    isAnimRunning = true;
                    flashOptionsHolder.setVisibility(View.VISIBLE);
                    TreasureBoxUtil.setSecondMovable(false, context);
                }).withEndAction(
                () -> {
                    TreasureBoxUtil.setSecondMovable(true, context);
                    isAnimRunning = false;
                }).start();
    }

    /**
     * Rotated, portrait-pad and folded layouts measure from the first layout's rect; other layouts
     * measure only from the item's rect.
     */
    private int getAnimTranslationX(Rect ifUsePairShowHeight, ViewGroup firstLayout) {
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() || ViewAnimUtil.isBaliFolded()) {
            Rect rect = new Rect();
            firstLayout.getGlobalVisibleRect(rect);
            return setMainViewRotate90AcwTranslationX(ifUsePairShowHeight, rect);
        } else {
            return setNotMainViewRotate90AcwTranslationX(ifUsePairShowHeight);
        }
    }

    /**
     * Distance from the item's start edge to where the second row begins, negated in RTL. For
     * example LTR with rect.left 400 and a one-side gap of 100 gives 300; RTL on a 1080 px screen
     * with rect.right 700 and gap 100 gives -280. With four or more values the sum of three fixed
     * dimensions replaces the gap.
     */
    private int setNotMainViewRotate90AcwTranslationX(Rect ifUsePairShowHeight) {
        if (AppUtil.isLayoutDirectionRtl()) {
            int firstMarginStartDistance = AppUtil.getScreenWidth() - ifUsePairShowHeight.right - getOneSideGap();
            if (popupButtonUnfoldInfo.getValues().size() >= 4) {
                firstMarginStartDistance = AppUtil.getScreenWidth() - ifUsePairShowHeight.right
                        - (AppUtil.getDimensionPixelSize(2131167505)
                        + AppUtil.getDimensionPixelSize(2131167524)
                        + AppUtil.getDimensionPixelSize(2131167525));
            }
            return Math.negateExact(firstMarginStartDistance);
        } else {
            int firstMarginStartDistance = ifUsePairShowHeight.left - getOneSideGap();
            if (popupButtonUnfoldInfo.getValues().size() >= 4) {
                firstMarginStartDistance = (ifUsePairShowHeight.left - (AppUtil.getDimensionPixelSize(2131167505)
                        + AppUtil.getDimensionPixelSize(2131167524)
                        + AppUtil.getDimensionPixelSize(2131167525)));
            }
            return firstMarginStartDistance;
        }
    }

    /**
     * The main view is turned, so vertical rect edges stand in for the start position. When
     * isAltaFolded holds but no treasure box area exists, 0 is returned.
     */
    private int setMainViewRotate90AcwTranslationX(Rect ifUsePairShowHeight, Rect rectFirst) {
        if (AppUtil.isLayoutDirectionRtl()) {
            if (AltProductUtil.isAltaFolded()) {
                TreasureBoxArea treasureBoxArea = TreasureBoxUtil.getTreasureBoxArea(context);
                if (treasureBoxArea != null) {
                    int showHeight = treasureBoxArea.getLandscapeLayoutHeight();
                    return AppUtil.getScreenWidth() - ifUsePairShowHeight.bottom - showHeight - getSecondMarginStartForLand();
                }
            } else {
                return Math.negateExact(ifUsePairShowHeight.top - rectFirst.top - getSecondMarginStartForLand());
            }
        } else {
            if (AltProductUtil.isAltaFolded()) {
                TreasureBoxArea treasureBoxArea = TreasureBoxUtil.getTreasureBoxArea(context);
                if (treasureBoxArea != null) {
                    int showHeight = treasureBoxArea.getLandscapeLayoutHeight();
                    return Math.negateExact(ifUsePairShowHeight.top - showHeight - getSecondMarginStartForLand());
                }
            } else {
                // In LTR non-folded layouts the offset grows by 12 dp on non-tablets, and each
                // value after the first pulls it back by 16 dp plus one item size. For example
                // rectFirst.bottom 1000, margin 50, item bottom 600 and offset 0 give 350 before
                // that subtraction.
                int offset = AppUtil.isTabletProduct() ? 0 : AppUtil.dpToPixel(12);
                int firstOnGlobalRect = rectFirst.bottom - getSecondMarginStartForLand() - ifUsePairShowHeight.bottom + offset;
                int valueCount = popupButtonUnfoldInfo.getValueSize();
                return firstOnGlobalRect - (valueCount - 1) * (AppUtil.dpToPixel(16) + AppUtil.getDimensionPixelSize(2131167514));
            }
        }
        return 0;
    }

    /**
     * Applies only in rotated, portrait-pad or folded layouts. itemsCount is the last adapter
     * position, so the position test picks the last item for the trailing margin and position 0
     * for the leading margin.
     */
    private void setOutRect(Rect outRect, int itemPosition, int itemsCount) {
        boolean isOutFoldMainViewRotate90Acw = LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()
                || ViewAnimUtil.isBaliFolded();
        if (!isOutFoldMainViewRotate90Acw) {
            return;
        }
        if (AppUtil.isLayoutDirectionRtl()) {
            // The gap on the end side of each item is a fixed dimension in folded layouts and 16
            // dp otherwise; RTL puts it on the left.
            outRect.left = (AltProductUtil.isAltaFolded() || ViewAnimUtil.isBaliFolded())
                    ? AppUtil.getDimensionPixelSize(2131166278) : AppUtil.dpToPixel(16);
            if (itemPosition == itemsCount) {
                outRect.left = getSecondMarginStartForLand();
            }
        } else {
            outRect.right = (AltProductUtil.isAltaFolded() || ViewAnimUtil.isBaliFolded())
                    ? AppUtil.getDimensionPixelSize(2131166278) : AppUtil.dpToPixel(16);
            if (itemPosition == itemsCount) {
                outRect.right = getSecondMarginStartForLand();
            }
        }
        if (itemPosition == 0) {
            if (AppUtil.isLayoutDirectionRtl()) {
                setMainViewRotate90AcwRect(outRect, itemPosition, itemsCount);
            } else {
                setNotMainViewRotate90AcwRect(outRect, itemPosition, itemsCount);
            }
        }
    }

    /**
     * In RTL the first item's start margin lies on its right side.
     */
    private void setMainViewRotate90AcwRect(Rect outRect, int itemPosition, int itemsCount) {
        if (itemPosition == 0) {
            outRect.right = getSecondMarginStartForLand();
        }
    }

    /**
     * Leading margin that centres the items in the landscape strip. For example on a tablet with
     * 1000 px of room, three 200 px buttons and a 16 dp gap of 40 px: 1000 - 600 - 80 = 320,
     * halved to 160.
     */
    private int getSecondMarginStartForLand() {
        if (AltProductUtil.isAltaFolded()) {
            // Under isAltaFolded the margin depends only on how many inflated options exist.
            List<RendererItemInfo> newList = inflatedOptions.stream().map(pair -> createItemFromPairForLand(pair)).collect(Collectors.toList());
            return calcMarginStartForHalfFold(newList.size());
        } else {
            int screenWidth = AppUtil.getScreenWidth();
            int layoutHeight = TreasureBoxLandscapeLayout.DEFAULT_MARGIN;
            int landUiShowMarginStart = AppUtil.getDimensionPixelSize(
                    AppUtil.isTabletProduct() ? 2131166281 : 2131166282);
            int firstMarginCount = landUiShowMarginStart - layoutHeight;
            if (AppUtil.isTabletProduct()) {
                int btnCnt = popupButtonUnfoldInfo.getValueSize();
                int btnTotalWidth = AppUtil.getDimensionPixelSize(2131167514) * btnCnt;
                int gapCnt = popupButtonUnfoldInfo.getValueSize() - 1;
                int gapHorizontal = AppUtil.dpToPixel(16);
                int gapWidth = gapCnt * gapHorizontal;
                int spaceLeft = landUiShowMarginStart - btnTotalWidth - gapWidth;
                return spaceLeft / 2;
            }

            // Under isBaliFolded it is half the spacing from calcSpacing minus a fixed left
            // dimension.
            if (ViewAnimUtil.isBaliFolded()) {
                int btnHorizontalWidth = DebugLogger.calcSpacing(2131167514,
                        popupButtonUnfoldInfo.getValueSize(), screenWidth);
                int secondItemCount = DebugLogger.calcSpacing(2131165344,
                        popupButtonUnfoldInfo.getValueSize() - 1, btnHorizontalWidth);
                int cameraLeft = AppUtil.getDimensionPixelSize(2131165341);

                return (int) (0.5f * secondItemCount) - cameraLeft;

            }
            int btnWidth = AppUtil.getDimensionPixelSize(2131166277);
            int buttonLeftCount = popupButtonUnfoldInfo.getValueSize();
            // Default case: the room left after the layout's DEFAULT_MARGIN, minus all button
            // widths, halved.
            return (firstMarginCount - btnWidth * buttonLeftCount) / 2;
        }
    }

    private void setNotMainViewRotate90AcwRect(Rect outRect, int itemPosition, int itemsCount) {
        if (itemPosition == 0) {
            outRect.left = getSecondMarginStartForLand();
        }
    }

    /**
     * A count of zero or less gives 0; otherwise the margin is half of the container width minus
     * the items and the gaps between them. For example a 1200 px container with three 200 px items
     * and an 81 px gap: (1200 - 600 - 162) / 2 = 219.
     */
    private int calcMarginStartForHalfFold(int firstMarginStartDistance) {
        if (firstMarginStartDistance <= 0) {
            return 0;
        }
        return (int) ((AppUtil.getDimensionPixelSize(2131165898) - AppUtil.getDimensionPixelSize(
                2131167514) * firstMarginStartDistance - (firstMarginStartDistance - 1) * ALT_FOLD_ITEM_GAP) * 0.5f);
    }

    /**
     * Without a UiServiceImpl no adapter can be made, and an empty recycler is returned. Items and
     * titles are copied, so later changes to those lists do not reach this adapter.
     */
    private HwRecyclerView initRecyclerView(Context context,
                                            List<RendererItemInfo> treasureBoxItems) {
        HwRecyclerView recycler = new HwRecyclerView(context);
        TreasureBoxAdapter treasureHwRecyclerViewAdapter = null;
        if (uiService instanceof UiServiceImpl) {
            treasureHwRecyclerViewAdapter = new TreasureBoxAdapter(new ArrayList<>(treasureBoxItems),
                    new ArrayList<>(treasureBoxTitle), (UiServiceImpl) uiService);
            treasureHwRecyclerViewAdapter.attachToContext(this.context);
        }
        if (treasureHwRecyclerViewAdapter == null) {
            Log.error(TAG, "initRecyclerView, treasureRecyclerViewAdapter = null");
            return recycler;
        }
        treasureHwRecyclerViewAdapter.setMaxAnimItemCount(getMaxVisibleItemsBox());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recycler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(treasureHwRecyclerViewAdapter);
        // Motion event splitting is off, so a second finger cannot press another item while one is
        // held.
        recycler.setMotionEventSplittingEnabled(false);
        if (ProductTypeUtil.isPortraitPad() || LandscapeUtil.isMainViewRotate90Acw()) {
            recycler.enableOverScroll(false);
        } else {
            recycler.enableOverScroll(true);
        }
        // Landscape UI types get the custom decoration; portrait centres short lists and spaces
        // longer ones with fixed gaps.
        if (UiUtil.isLandscapeMode(uiService.getUiType())) {
            setViewItemDecorationInLand(recycler);
        } else {
            if (treasureBoxItems.size() <= PLACED_IN_MIDDLE_MAX_NUM) {
                setViewItemDecorationNormal(recycler, treasureBoxItems);
            } else {
                recycler.addItemDecoration(new SpacingItemDecoration(AppUtil.getDimensionPixelSize(2131167525),
                        AppUtil.getDimensionPixelSize(2131167526),
                        AppUtil.getDimensionPixelSize(2131167515)));
            }
        }
        // If the selected item lies past the visible count it is scrolled into view; with five
        // visible items, index 6 scrolls and index 4 does not.
        if (treasureHwRecyclerViewAdapter.findSelectedIndex() > (getMaxVisibleItemsBox() - 1)) {
            recycler.scrollToPosition(treasureHwRecyclerViewAdapter.findSelectedIndex());
        }
        return recycler;
    }

    /**
     * Centres a short list: the start margin is half of the screen minus the reserved margin and
     * icon on both sides minus the items' width. For example 1080 - 2 * 150 = 780, and with three
     * 120 px items and two 30 px gaps the width is 420, giving (780 - 420) / 2 = 180.
     */
    private void setViewItemDecorationNormal(HwRecyclerView recycler, List<RendererItemInfo> treasureBoxItems) {
        int noScrollWidth = treasureBoxItems.size() * AppUtil.getDimensionPixelSize(2131167516)
                + (treasureBoxItems.size() - 1) * AppUtil.getDimensionPixelSize(2131167526);
        int treasureStartMargin = (AppUtil.getScreenWidth()
                - (AppUtil.getDimensionPixelSize(2131167505)
                + AppUtil.getDimensionPixelSize(2131167524)) * 2 - noScrollWidth)
                / 2;
        int treasureVGap = AppUtil.getDimensionPixelSize(2131167526);
        recycler.addItemDecoration(new SpacingItemDecoration(treasureStartMargin, treasureVGap,
                getOneSideGap()));
    }

    /**
     * The vertical padding puts the items around the tab bar's centre; for example top 100 and
     * height 200 give a centre of 200, and a back height of 60 leaves 140. Tablets use the sum of
     * two fixed dimensions instead.
     */
    private void setViewItemDecorationInLand(HwRecyclerView recycler) {
        Rect tabBarRect = BaseUiModel.from(getContext()).getTabBarRect().get();
        int center = (int) (tabBarRect.top + tabBarRect.height() * 0.5f);
        int recycleBackHeight = AppUtil.getDimensionPixelSize(2131167513);
        int verticalPadding = center - recycleBackHeight;
        if (AppUtil.isTabletProduct()) {
            int verticalDistance = AppUtil.getDimensionPixelSize(2131166279)
                    + AppUtil.getDimensionPixelSize(2131166280);
            verticalPadding = verticalDistance;
        }
        addItemDecoration(recycler, AltProductUtil.isAltaFolded(), verticalPadding);
    }

    /**
     * Folded layouts (isAltaFolded) get no vertical padding; the horizontal offsets come from
     * setOutRect.
     */
    private void addItemDecoration(HwRecyclerView recycler, boolean isAltProductFolded, int verticalPadding) {
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

                int verticalDistance = isAltProductFolded ? 0 : verticalPadding;
                outRect.top = verticalDistance;
                outRect.bottom = verticalDistance;
                int position = parent.getChildAdapterPosition(view);
                int itemsCount = state.getItemCount() - 1;
                setOutRect(outRect, position, itemsCount);
            }
        });
    }

    /**
     * Half of the calcSpacing result for all values, after the gaps between values are taken off.
     */
    private int getOneSideGap() {
        int screenWidth = AppUtil.getScreenWidth();
        int btnCnt = popupButtonUnfoldInfo.getValues().size();
        int btnTotalWidth = DebugLogger.calcSpacing(2131167516, btnCnt, screenWidth);

        int lineCnt = popupButtonUnfoldInfo.getValues().size() - 1;
        int singleBtnWidth = AppUtil.getDimensionPixelSize(2131167526);
        int lineWidth = lineCnt * singleBtnWidth;
        return (btnTotalWidth - lineWidth) / 2;
    }

    @SuppressLint("ResourceAsColor")
    private void updateFlashOptions(ViewGroup flashHolder) {
        View lightLpView = flashHolder.findViewById(2131361904);
        flashHolder.removeAllViews();
        if (lightLpView != null) {
            flashHolder.addView(lightLpView);
        }
        updateSecondOptions();
        if (!treasureRecycle(flashHolder)) {
            inflatedOptions.stream().forEach(pair -> addOptionToGroup(flashHolder, pair));
        }
    }

    private static void addOptionToGroup(ViewGroup flashHolder, Pair<View, LinearLayout.LayoutParams> pair) {
        flashHolder.addView(pair.first, pair.second);
    }

    /**
     * Non-treasure-box features return false so that the caller adds the plain views. Each option
     * becomes a RendererItemInfo whose primary view is the first child of its wrapper, and the
     * recycler gets the id that the accessibility code searches for.
     */
    private boolean treasureRecycle(ViewGroup flashHolder) {
        if (!FeatureUiConfig.isTreasureBoxFeature(featureId)) {
            return false;
        }
        List<RendererItemInfo> newList = inflatedOptions.stream().map(pair -> {
            RendererItemInfo rendererItemInfo = new RendererItemInfo();
            if (pair.first instanceof ViewGroup) {
                rendererItemInfo.setPrimaryView(((ViewGroup) pair.first).getChildAt(0));
            }
            return rendererItemInfo;
        }).collect(Collectors.toList());
        hwRecyclerView = initRecyclerView(getContext(), newList);
        hwRecyclerView.setId(2131363484);
        FadingEdgeLinearLayout linearLayout = new FadingEdgeLinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // In rotated, portrait-pad or folded layouts the holder contains only the recycler,
        // without a back arrow.
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() || ViewAnimUtil.isBaliFolded()) {
            flashHolder.removeAllViews();
            flashHolder.addView(hwRecyclerView);
            return true;
        }
        View clickView = TreasureBoxUtil.getBackArrow(flashHolder);
        if (clickView != null) {
            flashHolder.removeAllViews();
            // The back arrow closes the panel with index -1, so setBoxAnim never treats this as a
            // mode switch.
            clickView.setOnClickListener(view -> {
                TreasureBoxUtil.getInstance().cancelStartAnimList();
                hideFlashOptions(PANEL_DISAPPEAR_DURATING, SECOND_PANEL_APPEAR_DURATION, 0L, 0L, -1);
            });
            if (clickView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) clickView
                        .getLayoutParams();
                marginLayoutParams.leftMargin = AppUtil.getDimensionPixelSize(2131167505);
                clickView.setLayoutParams(marginLayoutParams);
            }
            flashHolder.addView(clickView);
            linearLayout.setLayoutParams(params);
            linearLayout.addView(hwRecyclerView);
            flashHolder.addView(linearLayout);
            return true;
        } else {
            Log.error(TAG, "treasureRecycle backToFirst is null");
            return false;
        }
    }

    /**
     * Hide the second-level menu.
     *
     * @return Whether the second-level menu was shown.
     */
    public boolean hideFlashOptions() {
        // Derived timings: 50 ms second-level fade-out, 100 ms first-level fade-in starting after
        // 50 ms, no fade-out delay, and index -1 for no option.
        return hideFlashOptions(HIDE_FLASH_DELAY / 100L, HIDE_FLASH_DELAY / 50L, HIDE_FLASH_DELAY / 100L, 0, -1);
    }

    /**
     * Hide the second-level menu.
     *
     * @param param1 duration of the second-level menu fade-out.
     * @param param2 duration of the first-level menu fade-in.
     * @param param3 start delay of the first-level menu fade-in.
     * @param param4 start delay of the second-level menu fade-out.
     * @param index  switch index.
     * @return Whether the second-level menu was shown.
     */
    public boolean hideFlashOptions(long param1, long param2, long param3, long param4, int index) {
        // The flag is cleared on both paths; false means nothing was shown, which callers such as
        // the outside-touch listener use to leave the touch unconsumed.
        if (!isFlashOptionsShown || flashOptionsHolder == null) {
            isFlashOptionsShown = false;
            return false;
        }
        isFlashOptionsShown = false;

        // Note the argument order: animateHideFlashOptions takes fade-in duration, fade-in delay
        // and index first, then fade-out duration and fade-out delay.
        HandlerThreadUtil.runOnMainThread(() -> animateHideFlashOptions(param2, param3, index, param1, param4));

        // Listeners and the timeout are removed at once rather than after the animation, so no
        // second hide can be triggered while the exit runs.
        uiService.removePreviewTouchListener(hideFlashOptionsOnTouchOutside);
        uiService.removeUiTypeCallback(hideFlashOptionsOnUiTypeChanged);
        mainHandler.removeCallbacks(hideFlashOptionsRunnable);

        if (flashOptionsHolder instanceof LinearLayoutEx) {
            ((LinearLayoutEx) flashOptionsHolder).setTouchListener(null);
        }
        return true;
    }

    private void animateHideFlashOptions(long param2, long param3, int index, long param1, long param4) {
        // End of every hide: the holder goes GONE, the recorder timer conflict is cleared and a
        // treasure box drops its holder so the next show builds a new one.
        Runnable runnable = () -> {
            flashOptionsHolder.setVisibility(View.GONE);
            setConflictInPortrait(false);
            if (featureId != null && FeatureUiConfig.isTreasureBoxFeature(featureId)) {
                flashOptionsHolder = null;
            }
        };
        // A treasure-box holder that is already GONE finishes at once with no animation.
        if (flashOptionsHolder.getVisibility() == View.GONE && FeatureUiConfig.isTreasureBoxFeature(featureId)) {
            runnable.run();
            ReporterWrap.reporterBoxSecondLevelStatus(featureId.name(), "hide");
            return;
        }

        // The first layout is only restored when the context is an Activity; a missing layout
        // stops here before the holder is animated.
        if (getContext() instanceof Activity) {
            ViewGroup view = popupButtonStrategy.getFirstLayout(getContext(), uiService);
            if (view == null) {
                Log.debug(TAG, "the layout is not found");
                return;
            }
            if (FeatureUiConfig.isTreasureBoxFeature(featureId)) {
                boxAnimHelper.animateViewAlpha(view, new ViewVisibilityRunnable(view, 0), null, null);
            } else {
                view.animate().alpha(1.0f).setDuration(param2).setStartDelay(param3).withStartAction(
                        () -> makeGroupVisible(view)).start();
            }
        }
        // Treasure boxes reverse the enter animation through setBoxAnim; other features fade the
        // holder out and then run the end runnable.
        if (FeatureUiConfig.isTreasureBoxFeature(featureId)) {
            setBoxAnim(index, runnable, param1);
        } else {
            flashOptionsHolder.animate().alpha(0.0f).setDuration(param1).setStartDelay(param4).withEndAction(runnable).start();
        }
        if (featureId != null) {
            ReporterWrap.reporterBoxSecondLevelStatus(featureId.name(), "hide");
        }
    }

    private static void hideGroup(ViewGroup groupView) {
        groupView.setVisibility(View.GONE);
    }

    /**
     * When the choice will switch mode, the holder is only made invisible, and the end runnable is
     * not run on this path. Otherwise the holder animates over 500 ms, the back arrow and the
     * recycler play their exit animations, and the runnable runs at the end.
     */
    private void setBoxAnim(int index, Runnable runnableTreasureBox, long param1) {
        if (isCancelSwitchModeAnimation(index)) {
            flashOptionsHolder.setVisibility(View.INVISIBLE);
        } else {
            flashOptionsHolder.animate().alpha(1f).setDuration(PANEL_APPEAR_DURATING).withEndAction(
                    runnableTreasureBox).start();
            boxAnimHelper.startBackArrowAnim(flashOptionsHolder, false);
            boxAnimHelper.startRecyclerAnimation(param1, hwRecyclerView, featureId);
        }
    }

    /**
     * Only for a real option index with a known currentValue on a rotated main view. Slow-motion
     * FPS returns true when the target mode for the new value differs from the current mode, and
     * the AI ultra switcher returns true when the chosen value is not currentValue.
     */
    private boolean isCancelSwitchModeAnimation(int index) {
        if (index != -1 && currentValue != null && index < popupButtonUnfoldInfo.getValueSize()
                && LandscapeUtil.isMainViewRotate90Acw()) {
            if (FeatureId.SLOW_MOTION_FPS_BOX.equals(featureId) && funEnv != null && modeSwitchService != null) {
                String selectedMode = SlowMotionSettingFpsFunction.getTargetMode(currentValue,
                        popupButtonUnfoldInfo.getValueAt(index), funEnv.getCharacteristics());
                String currentModeName = modeSwitchService.getCurrentModeName();
                return selectedMode != null && currentModeName != null && !selectedMode.equals(currentModeName);
            }
            if (FeatureId.AI_ULTRA_MODE_SWITCHER_BOX.equals(featureId)
                    && currentValue != popupButtonUnfoldInfo.getValueAt(index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The recorder timer is told of a conflict while the panel is open, except in TAH_FULL;
     * without a timer nothing is done.
     */
    private void setConflictInPortrait(boolean controlSlideShowEnable) {
        if (uiService.getRecorderTimer() == null) {
            return;
        }
        UiType uiType = uiService.getUiType();
        boolean isDoubleOpenSlot = uiType != UiType.TAH_FULL && controlSlideShowEnable;
        uiService.getRecorderTimer().setConflictInPortrait(isDoubleOpenSlot);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerCaptureProcessCallback();
        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        setTextViewPopupButtonState(!AppUtil.getIsRecording());
        HandlerThreadUtil.runOnMainThread(true, new Runnable() {
            @Override
            public void run() {
                if (!isHasRegister) {
                    isHasRegister = true;
                    bus.register(PopupButton.this);
                }
            }
        });
    }

    /**
     * Capture callbacks may arrive on any thread, so the view change is posted to the UI thread.
     */
    private void setTextViewPopupButtonState(boolean enable) {
        AppUtil.runOnUiThread(() -> applyTextViewState(enable));
    }

    /**
     * Only box features that have a text group change state. A disabled look uses the first colour
     * resource, and setEnabled(false) also closes the panel unless a mode switch is in progress.
     */
    private void applyTextViewState(boolean enable) {
        if (!FeatureUiConfig.isBoxFeature(featureId) || landUiVideoResolutionText == null) {
            Log.info(TAG, "do not need set popupButton state");
            return;
        }
        landUiVideoResolutionText.setGroupTextColor(context.getColor(!enable
                ? 2131101167 : 2131101165));
        setEnabled(enable);
    }

    /**
     * A null featureId passes the check, so buttons without a feature still register when funEnv
     * exists.
     */
    private void registerCaptureProcessCallback() {
        if (featureId != null && !FeatureUiConfig.isBoxFeature(featureId)) {
            Log.debug(TAG, "the featureId do not need register CaptureProcessCallback");
            return;
        }
        if (funEnv != null) {
            funEnv.getMode().getCaptureFlow().addCaptureProcessCallback(captureStatusCallback);
        }
    }

    private void unRegisterCaptureProcessCallback() {
        if (featureId != null && !FeatureUiConfig.isBoxFeature(featureId)) {
            Log.debug(TAG, "the featureId do not need unregister CaptureProcessCallback");
            return;
        }
        if (funEnv != null && captureStatusCallback != null) {
            funEnv.getMode().getCaptureFlow().removeCaptureProcessCallback(captureStatusCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HandlerThreadUtil.runOnMainThread(true, new Runnable() {
            @Override
            public void run() {
                isHasRegister = false;
                bus.unregister(PopupButton.this);
            }
        });
        unRegisterCaptureProcessCallback();
        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
    }

    @Override
    public void update(boolean isAntiColorEnabled, GlobalChangeEvent
            .AntiColorBackgroundEvent event) {
        setAntiColorEnabled(isAntiColorEnabled);
        if (flashOptionsHolder == null) {
            Log.warn(TAG, "flashOptionsHolder is null");
            return;
        }
        if (isInModeSwitching) {
            Log.warn(TAG, "flashOptionsHolder is ModeSwitching");
            return;
        }
        if (FeatureUiConfig.isTreasureBoxFeature(featureId)) {
            return;
        }

        isAntiBackground = event != null && event.isAntiBackground() && isAntiColorEnabled;
        updateFlashOptions(flashOptionsHolder);
        for (int i = 0; i < flashOptionsHolder.getChildCount(); ++i) {
            View childView = flashOptionsHolder.getChildAt(i);
            if (childView instanceof AntiColorUpdater) {
                ((AntiColorUpdater) childView).update(isAntiColorEnabled, event);
            }
        }
    }

    /**
     * Set animation of icon according to list value.
     *
     * @param index        the scroll index of list.
     * @param switchReBind the animation state.
     */
    public void setAnimationAccordingValue(int index, boolean switchReBind) {
        if (index >= 0 && index < popupButtonUnfoldInfo.getDrawableSize()) {
            SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(), this,
                    popupButtonUnfoldInfo.getDrawableAt(index), null, null));
        }
        if (featureId != FeatureId.AI_ULTRA_MODE_SWITCHER && featureId != FeatureId.COMPOSITION_RAW_RESOLUTION
                && featureId != FeatureId.PHOTO_RESOLUTION_BOX
                && FeatureUiConfig.getLinkedFeature(featureId) != FeatureId.AI_ULTRA_MODE_SWITCHER
                && FeatureUiConfig.getLinkedFeature(featureId) != FeatureId.COMPOSITION_RAW_RESOLUTION
                && FeatureUiConfig.getLinkedFeature(featureId) != FeatureId.PHOTO_RESOLUTION_BOX) {
            switchReBind = isAntiBackground && isInModeSwitching && featureId == FeatureId.FRONT_LCD ? false : switchReBind;
            mainHandler.removeMessages(MSG_SET_ANIMATION);
            if (popupButtonStrategy instanceof TextPopupButtonStrategy) {
                Log.debug(TAG, "the popupButtonStrategy is not TextPopupButtonStrategy");
                return;
            }
            setAnimationIndex(index, switchReBind);
        } else {
            setCurrentValue(index);
        }
    }

    /**
     * FRONT_LCD and features linked to either flash feature get pick false from the delayed
     * message, so their animation is chosen from the new value only.
     */
    private boolean isNeedDoAnimationForFeature() {
        return featureId != FeatureId.FRONT_LCD && FeatureUiConfig.getLinkedFeature(featureId) != FeatureId.FLASH
                && FeatureUiConfig.getLinkedFeature(featureId) != FeatureId.FLASH_FRONT_SOFT;
    }

    /**
     * Flash-related features and FRONT_LCD use the flash animations, the two light-painting
     * features use their own, and all others do nothing.
     */
    private void setAnimationIndex(int index, boolean pick) {
        if (FeatureUiConfig.isFlashRelatedFeature(featureId) || featureId == FeatureId.FRONT_LCD) {
            setAnimationForFlash(index, pick);
        } else if (featureId == FeatureId.LP_FLASH || featureId == FeatureId.LP_FLASH_BOX) {
            setAnimationForLp(index, pick);
        } else {
            Log.pass();
        }
    }

    /**
     * Choosing the current value does nothing. Without a known current value, or when pick is
     * false, the path comes from the new value alone; otherwise it is the transition from current
     * to new, for example auto to off gives "flash/auto-off.json". currentValue is updated
     * afterwards so the next transition starts from here.
     */
    private void setAnimationForFlash(int index, boolean pick) {
        if (index >= popupButtonUnfoldInfo.getValueSize()) {
            Log.error(TAG, "setAnimationForFlash overlapped");
            return;
        }
        String newValue = popupButtonUnfoldInfo.getValueAt(index);
        Drawable newDrawable = popupButtonUnfoldInfo.getDrawableAt(index);
        if (newValue.equals(currentValue)) {
            return;
        }
        if (currentValue == null || !pick) {
            setAndPlayAnimation(getFlashJsonPathByNewValue(newValue), true, newDrawable);
        } else {
            String path = getFlashJsonPathByCurrentValue(newValue);
            setAndPlayAnimation(path, false, newDrawable);
            setVisibility(View.VISIBLE);
        }
        currentValue = newValue;
    }

    /**
     * Dispatches on the current value; an unknown or null current value falls back to the default
     * path.
     */
    private String getFlashJsonPathByCurrentValue(String newValue) {
        if ("auto".equals(currentValue)) {
            return getJsonPathOfAuto(newValue);
        } else if ("torch".equals(currentValue)) {
            return getFlashTorchJsonPathByCurrentValue(newValue);
        } else if ("off".equals(currentValue)) {
            return getFlashOffJsonPathByCurrentValue(newValue);
        } else if ("on".equals(currentValue)) {
            return getFlashOnJsonPathByCurrentValue(newValue);
        } else if ("modeling".equals(currentValue)) {
            return getFlashModelingJsonPathByCurrentValue(newValue);
        } else if ("ultraviolet".equals(currentValue)) {
            return getFlashUltravioletJsonPathByCurrentValue(newValue);
        }
        return DEFAULT_FLASH_JSON_PATH;
    }

    /**
     * Transitions from modeling; for example modeling to torch gives "flash/modeling-always.json",
     * and any unlisted target reuses the off file.
     */
    private String getFlashModelingJsonPathByCurrentValue(String value) {
        if ("torch".equals(value)) {
            return "flash/modeling-always.json";
        } else if ("on".equals(value)) {
            return "flash/modeling-on.json";
        } else if ("off".equals(value)) {
            return "flash/modeling-off.json";
        } else if ("ultraviolet".equals(value)) {
            return "flash/modeling-uv.json";
        }
        return "flash/modeling-off.json";
    }

    /**
     * Transitions from ultraviolet; any target not listed, torch included, gets the "always" file.
     */
    private String getFlashUltravioletJsonPathByCurrentValue(String value) {
        if ("off".equals(value)) {
            return "flash/uv-off.json";
        } else if ("auto".equals(value)) {
            return "flash/uv-auto.json";
        } else if ("modeling".equals(value)) {
            return "flash/uv-modeling.json";
        } else if ("on".equals(value)) {
            return "flash/uv-on.json";
        }
        return "flash/uv-always.json";
    }

    /**
     * Transitions from on; unlisted targets, such as torch, get "flash/on-always.json".
     */
    private String getFlashOnJsonPathByCurrentValue(String value) {
        if ("off".equals(value)) {
            return "flash/on-off.json";
        } else if ("auto".equals(value)) {
            return "flash/on-auto.json";
        } else if ("modeling".equals(value)) {
            return "flash/on-modeling.json";
        } else if ("ultraviolet".equals(value)) {
            return "flash/on-uv.json";
        }
        return "flash/on-always.json";
    }

    /**
     * Transitions from off; torch and other unlisted targets get "flash/off-always.json".
     */
    private String getFlashOffJsonPathByCurrentValue(String value) {
        if ("auto".equals(value)) {
            return "flash/off-auto.json";
        } else if ("on".equals(value)) {
            return "flash/off-on.json";
        } else if ("modeling".equals(value)) {
            return "flash/off-modeling.json";
        } else if ("ultraviolet".equals(value)) {
            return "flash/off-uv.json";
        }
        return "flash/off-always.json";
    }

    /**
     * Transitions from torch, whose file names use "always"; auto and unlisted targets get
     * "flash/always-auto.json".
     */
    private String getFlashTorchJsonPathByCurrentValue(String value) {
        if ("off".equals(value)) {
            return "flash/always-off.json";
        } else if ("on".equals(value)) {
            return "flash/always-on.json";
        } else if ("modeling".equals(value)) {
            return "flash/always-modeling.json";
        } else if ("ultraviolet".equals(value)) {
            return "flash/always-uv.json";
        }
        return "flash/always-auto.json";
    }

    @NonNull
    private String getJsonPathOfAuto(String value) {
        if ("off".equals(value)) {
            return "flash/auto-off.json";
        } else if ("on".equals(value)) {
            return "flash/auto-on.json";
        } else if ("ultraviolet".equals(value)) {
            return "flash/auto-uv.json";
        }
        return "flash/auto-always.json";
    }

    /**
     * No known current value: "on" plays the off-to-on file, "off" and torch start from on, and
     * other values get the default.
     */
    private String getFlashJsonPathByNewValue(String value) {
        switch (value) {
            case "on":
                return "flash/off-on.json";
            case "off":
                return "flash/on-off.json";
            case "torch":
                return "flash/on-always.json";
            case "ultraviolet":
                return "flash/on-uv.json";
            default:
                return DEFAULT_FLASH_JSON_PATH;
        }
    }

    private boolean isSelectedView(String imageValue) {
        return currentValue != null && currentValue.equals(imageValue);
    }

    private void setDrawableConstantState(View view, int index) {
        // Marks the view selected when its value equals currentValue and records it as lastView
        // before the strategy styles it.
        boolean isSelectView = currentValue != null && currentValue.equals(popupButtonUnfoldInfo.getValueAt(index));
        if (isSelectView) {
            lastView = view;
        }
        popupButtonStrategy.setSecondViewSelectState(view, isSelectView, isAntiBackground);
    }

    /**
     * Only transitions to or from off have files of their own; for example off to ten gives
     * "lightpainting/off-10.json", fifteen to off gives "lightpainting/15-off.json", and manual to
     * off falls back to the default.
     */
    private String getLightPaintingJsonPathByCurrentValue(String value) {
        if (currentValue.equals("off")) {
            switch (value) {
                case "manual":
                    return "lightpainting/off-m.json";
                case "fifteen":
                    return "lightpainting/off-15.json";
                case "ten":
                    return "lightpainting/off-10.json";
                case "five":
                    return "lightpainting/off-5.json";
                default:
                    return DEFAULT_LIGHT_PAINTING_JSON_PATH;
            }
        } else if (value.equals("off")) {
            switch (currentValue) {
                case "fifteen":
                    return "lightpainting/15-off.json";
                case "ten":
                    return "lightpainting/10-off.json";
                case "five":
                    return "lightpainting/5-off.json";
                default:
                    return DEFAULT_LIGHT_PAINTING_JSON_PATH;
            }
        } else {
            Log.pass();
        }
        return DEFAULT_LIGHT_PAINTING_JSON_PATH;
    }

    private String getLightPaintingJsonPathByNewValue(String value) {
        switch (value) {
            case "manual":
                return "lightpainting/off-m.json";
            case "fifteen":
                return "lightpainting/off-15.json";
            case "ten":
                return "lightpainting/off-10.json";
            case "five":
                return "lightpainting/off-5.json";
            default:
                return DEFAULT_LIGHT_PAINTING_JSON_PATH;
        }
    }

    /**
     * Out-of-range indexes and the current value are ignored. A transition file is used only when
     * currentValue is known, pick is true and one side is off; five to ten, for instance, uses the
     * new-value path "lightpainting/off-10.json".
     */
    private void setAnimationForLp(int index, boolean pick) {
        if (index < 0 || index >= popupButtonUnfoldInfo.getValueSize()) {
            return;
        }
        String newValue = popupButtonUnfoldInfo.getValueAt(index);
        if (newValue.equals(currentValue)) {
            return;
        }
        boolean isOff = false;
        if (currentValue != null && (newValue.equals("off") || currentValue.equals("off"))) {
            isOff = true;
        }
        if (currentValue == null || !isOff || !pick) {
            setAndPlayAnimation(getLightPaintingJsonPathByNewValue(newValue), true);
        } else {
            setAndPlayAnimation(getLightPaintingJsonPathByCurrentValue(newValue), false);
        }
        currentValue = newValue;
    }

    @Override
    public void setAntiColorEnabled(boolean antiColorEnabled) {
        super.setAntiColorEnabled(antiColorEnabled);
        isAntiColorEnabled = antiColorEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled && !isInModeSwitching) {
            hideFlashOptions();
        }
    }

    public void setTreasureBox(List<String> treasureBoxTitle) {
        this.treasureBoxTitle = treasureBoxTitle;
    }

    public void setSelectValueIndex(int valueIndex) {
        this.valueIndex = valueIndex;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * The index must be valid for both values and drawables; the value is stored at once and the
     * icon is applied on the main thread.
     */
    private void setCurrentValue(int index) {
        if (index < 0 || index >= popupButtonUnfoldInfo.getValueSize() || index >= popupButtonUnfoldInfo.getDrawableSize()) {
            Log.error(TAG, "Index illegal, return.");
            return;
        }

        currentValue = popupButtonUnfoldInfo.getValueAt(index);
        Drawable currentDrawable = popupButtonUnfoldInfo.getDrawableAt(index);
        HandlerThreadUtil.runOnMainThread(() -> applyDrawable(currentDrawable));
    }

    private void applyDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    /**
     * Counts how many items fit after the reserved margin and two icons, with one gap added back
     * for the last item. For example (1080 - 50 - 100 - 100 + 20) / (150 + 20) = 850 / 170 = 5.
     */
    public int getMaxVisibleItemsBox() {
        int screenWidth = AppUtil.getScreenWidth();
        int secondPopupMarginStart = AppUtil.getDimensionPixelSize(2131167505);
        int icon1Size = AppUtil.getDimensionPixelSize(2131167524);
        int icon2Size = AppUtil.getDimensionPixelSize(2131167525);
        int boxElementGap = AppUtil.getDimensionPixelSize(2131167526);
        return (int) Math.ceil((float) ((screenWidth - secondPopupMarginStart - icon1Size
                - icon2Size + boxElementGap) / (AppUtil
                .getDimensionPixelSize(2131167516) + boxElementGap)));
    }

    /**
     * Updates only the stored value; the icon and text are left as they are.
     */
    public void setCurrentValueFromIndex(int index) {
        if (index < 0 || index >= popupButtonUnfoldInfo.getValueSize()) {
            return;
        }
        currentValue = popupButtonUnfoldInfo.getValueAt(index);
    }

    /**
     * The new list is stored even when nothing changed; the return value tells whether any flag
     * differs.
     */
    public boolean setElementEnableList(List<Boolean> newEnableList) {
        boolean needToUpdate = isNeedToUpdate(newEnableList);
        enableList = newEnableList;
        return needToUpdate;
    }

    /**
     * Update the second-level menu according to the number of values corresponding to
     * the first-level button.
     */
    public void updateSecondOptions() {
        inflatedOptions.clear();
        for (int i = 0; i < popupButtonUnfoldInfo.getDescriptionSize(); ++i) {
            View oldView = popupButtonStrategy.generateSecondOption(popupButtonUnfoldInfo, i, getContext());
            if (isSelectedView(popupButtonUnfoldInfo.getValueAt(i))) {
                lastView = oldView;
            }
            setDrawableConstantState(oldView, i);
            setPopupButtonUnfoldInfoViewClickListener(oldView, i);
            View imageView = popupButtonStrategy.addLayoutView(popupButtonUnfoldInfo, getContext(), i, oldView);

            if (uiService instanceof UiServiceImpl) {
                LinearLayout.LayoutParams layoutParams = popupButtonStrategy.generateParams((UiServiceImpl) uiService,
                        getContext());
                inflatedOptions.add(new Pair<>(imageView, layoutParams));
            }
            popupButtonStrategy.setViewEnable(enableList, oldView, i);
        }
    }

    /**
     * Refreshes an open portrait treasure box after a switch by rebuilding the options and handing
     * them to the existing adapter, without building a new recycler.
     */
    public void isUpdateTreasureBox(boolean isSwitched) {
        if (!LandscapeUtil.isMainViewRotate90Acw() && !ProductTypeUtil.isPortraitPad()
                && isSwitched && inflatedOptions != null && hwRecyclerView != null
                && flashOptionsHolder != null && flashOptionsHolder.getVisibility() != View.GONE) {
            updateSecondOptions();
            List<RendererItemInfo> treasureBoxItems = inflatedOptions.stream()
                    .map((Function<Pair<View, LinearLayout.LayoutParams>, RendererItemInfo>) viewLayoutParamsPair -> {
                        RendererItemInfo rendererItemInfo = new RendererItemInfo();
                        if (viewLayoutParamsPair.first instanceof ViewGroup) {
                            rendererItemInfo.setPrimaryView(((ViewGroup) viewLayoutParamsPair.first).getChildAt(0));
                        }
                        return rendererItemInfo;
                    }).collect(Collectors.toList());
            if (hwRecyclerView.getAdapter() instanceof TreasureBoxAdapter) {
                TreasureBoxAdapter adapter = (TreasureBoxAdapter) hwRecyclerView.getAdapter();
                if (adapter == null) {
                    Log.warn(TAG, "notifyTreasureBox get treasureBoxRecyclerViewAdapter failed.");
                    return;
                }
                adapter.setItems(treasureBoxItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the values of the second-level menu and hides the menu when needed.
     *
     * @param popupButtonUnfoldInfo the values of the second-level menu.
     */
    public void setValues(PopupButtonUnfoldInfo popupButtonUnfoldInfo) {
        textViewTitle.clear();
        this.popupButtonUnfoldInfo = popupButtonUnfoldInfo;
        boolean isTreasureBox = FeatureUiConfig.isTreasureBoxFeature(featureId);
        if (isInModeSwitching || isTreasureBox) {
            if (lastValueIndex != -1 && valueIndex != lastValueIndex) {
                hideFlashOptions();
            }
        } else {
            hideFlashOptions();
        }
    }

    /**
     * Lists of different lengths count as unchanged; lists of equal length report a change at the
     * first position where the flags differ.
     */
    private boolean isNeedToUpdate(List<Boolean> newEnableList) {
        if (enableList == null || newEnableList == null) {
            Log.error(TAG, "setElementEnableList list error.");
            return false;
        }
        if (enableList.size() == newEnableList.size()) {
            for (int i = 0; i < newEnableList.size(); i++) {
                if (enableList.get(i) != newEnableList.get(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getVideoShowText() {
        return showTextVideo;
    }

    /**
     * set feature
     *
     * @param featureId feature
     */
    public void setFeatureId(FeatureId featureId) {
        this.featureId = featureId;
    }

    public FeatureId getFeatureId() {
        return featureId;
    }

    public void setPopupButtonStrategy(PopupButtonStrategy popupButtonStrategy) {
        this.popupButtonStrategy = popupButtonStrategy;
    }

    public void setFlashOptionsShown(boolean flashOptionsShown) {
        isFlashOptionsShown = flashOptionsShown;
    }

    /**
     * BAL_FOLD and TAH_FULL show the text group and clear the icon; PHONE and ALT_MULTI_WINDOW
     * hide the text and restore the given drawable; other types hide the text and leave the icon.
     */
    public void adaptPopupViewForBalOrOutFold(UiType uiType, Drawable drawableSubIconValue) {
        if (uiType == null || this.landUiVideoResolutionText == null) {
            return;
        }

        if (drawableSubIconValue == null) {
            return;
        }
        boolean isNeedDeleteDrawable = uiType == UiType.BAL_FOLD || uiType == UiType.TAH_FULL;
        this.landUiVideoResolutionText.setVisibility(isNeedDeleteDrawable ? View.VISIBLE : View.GONE);
        if (isNeedDeleteDrawable) {
            setImageResource(0);
        } else if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW) {
            setImageDrawable(drawableSubIconValue);
        } else {
            Log.pass();
        }
    }

    public void setLandVideoResolutionText(FunctionalTextGroupView landVideoResolutionTextView) {
        if (landVideoResolutionTextView == null) {
            Log.error(TAG, "the LandVideoResolution is not found");
            return;
        }
        this.landUiVideoResolutionText = landVideoResolutionTextView;
    }

    private void updateTextValueView(String uiServiceShowText, String title) {
        if (this.landUiVideoResolutionText == null) {
            Log.debug(TAG, "the landUiVideoResolutionText is not found");
            return;
        }
        // In plain portrait on products without a rotated, portrait-pad, Bali or out-fold layout,
        // the text group is hidden and not filled.
        boolean isNeedHideTextView = !LandscapeUtil.isMainViewRotate90Acw()
                && !ProductTypeUtil.isPortraitPad() && !ProductTypeUtil.isBaliProduct()
                && !ProductTypeUtil.isOutFoldProduct();
        if (isNeedHideTextView) {
            landUiVideoResolutionText.setVisibility(View.GONE);
            return;
        }
        // On Bali and out-fold products the text stays hidden in the PHONE UI type; the title is
        // drawn white and the description in white at alpha 0x66.
        this.landUiVideoResolutionText.setVisibility((ProductTypeUtil.isBaliProduct()
                || ProductTypeUtil.isOutFoldProduct()) && uiService.getUiType() == UiType.PHONE
                ? View.GONE : View.VISIBLE);
        this.landUiVideoResolutionText.setTitleText(uiServiceShowText,
                LocalizeUtil.isUighur() && AppUtil.getString(2131887025).equals(uiServiceShowText));
        this.landUiVideoResolutionText.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
        this.landUiVideoResolutionText.setDesText(title);
        if (this.landUiVideoResolutionText.getDesText() != null) {
            this.landUiVideoResolutionText.getDesText().setTextColor(Color.parseColor("#66FFFFFF"));
        }
    }

    /**
     * featureId must be set, since it is dereferenced. For the two FPS features the description
     * "A" is swapped for a string resource in Chinese-area languages and the subtitle becomes
     * "fps". The view update is posted to the main thread.
     */
    public void setCurrentTextValue(int index) {
        if (index < 0 || index >= popupButtonUnfoldInfo.getValueSize()) {
            Log.error(TAG, "Index illegal, return.");
            return;
        }
        currentValue = popupButtonUnfoldInfo.getValueAt(index);
        String uiServiceShowText = popupButtonUnfoldInfo.getDescriptionAt(index);
        String treasureBoxVideoResolution = popupButtonUnfoldInfo.getTreasureBoxTitleAt(index);
        if (featureId.equals(FeatureId.VIDEO_FPS_BOX) || featureId.equals(FeatureId.SLOW_MOTION_FPS_BOX)) {
            if (uiServiceShowText.equals("A") && LocalizeUtil.isChineseAreaLanguage()) {
                uiServiceShowText = AppUtil.getString(2131887025);
            }
            treasureBoxVideoResolution = "fps";
        }
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() || ViewAnimUtil.isBaliFolded()) {
            showTextVideo = uiServiceShowText;
            SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(context, this, null, uiServiceShowText, null));
        }
        String finalUiServiceShowText = uiServiceShowText;
        String finalTreasureBoxVideoResolution = treasureBoxVideoResolution;
        HandlerThreadUtil.runOnMainThread(() -> updateTextValueView(
                finalUiServiceShowText, finalTreasureBoxVideoResolution));
    }

    /**
     * Hides the second-level menu on a focus event.
     *
     * @param event FocusEvent
     */
    @Subscribe(sticky = true)
    public void onFocusEvent(@NonNull CameraKeyEvent.FocusEvent event) {
        // A focus key event closes any open panel.
        hideFlashOptions();
    }

    /**
     * Updates the second-level menu when the main view background changes.
     *
     * @param event the anti color background event.
     */
    @Subscribe(sticky = true)
    public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        // Ignored while anti-colour is disabled; otherwise an existing holder is rebuilt so that
        // option views pick up the new background.
        if (!isAntiColorEnabled) {
            return;
        }
        isAntiBackground = event.isAntiBackground();
        if (flashOptionsHolder != null) {
            updateFlashOptions(flashOptionsHolder);
        }
    }

    /**
     * When adjusting the zoom, hide the flash menu.
     *
     * @param event ZoomEvent.
     */
    @Subscribe(sticky = true)
    public void onZoomEvent(@NonNull CameraKeyEvent.ZoomEvent event) {
        hideFlashOptions();
    }

    /**
     * When taking a photo, hide the flash menu.
     *
     * @param event the camera key event.
     */
    @Subscribe(sticky = true)
    public void onShutterEvent(@NonNull CameraKeyEvent.ShutterEvent event) {
        hideFlashOptions();
    }

    /**
     * When the device is rotated in portrait mode, rotate the item titles together.
     *
     * @param event the orientation changed event.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // Only 0 and 180 degrees are handled; the titles of attached treasure-box items are
        // rotated by exactly that angle.
        if (event.getOrientationChanged() != 180 && event.getOrientationChanged() != 0) {
            return;
        }
        // Tab-bar features and buttons without a recycler keep their titles unrotated.
        if (FeatureUiConfig.isTabBarFeature(featureId) || hwRecyclerView == null) {
            Log.debug(TAG, "the featureId is do not need textview rotate");
            return;
        }
        if (!(hwRecyclerView.getAdapter() instanceof TreasureBoxAdapter)) {
            return;
        }
        TreasureBoxAdapter treasureboxViewAdapter = (TreasureBoxAdapter) hwRecyclerView.getAdapter();
        if (treasureboxViewAdapter == null) {
            Log.debug(TAG, "the adapter is null");
            return;
        }
        Collection<TreasureBoxAdapter.ItemViewHolder> visibleItemsTreasure = treasureboxViewAdapter.getAttachedHolders();
        if (visibleItemsTreasure == null) {
            Log.debug(TAG, "the visibleItemsTreasure is null");
            return;
        }
        visibleItemsTreasure.stream().map(
                (Function<TreasureBoxAdapter.ItemViewHolder, TextView>) itemViewHolder -> itemViewHolder.getTitleView()).forEach(
                textView -> applyOrientationRotation(event, textView));
    }

    private static void applyOrientationRotation(GlobalChangeEvent.OrientationChanged event, TextView textView) {
        if (textView == null) {
            Log.error(TAG, "viewHolder textView is null");
            return;
        }
        textView.setRotation(event.getOrientationChanged());
    }

    /**
     * Builds the item for one option pair, using the first child of a ViewGroup wrapper as the
     * primary view; other views yield an item with no primary view.
     */
    static RendererItemInfo createItemFromPairForLand(Pair<View, LinearLayout
            .LayoutParams> pair) {
        RendererItemInfo rendererItemInfo = new RendererItemInfo();
        if (pair.first instanceof ViewGroup) {
            rendererItemInfo.setPrimaryView(((ViewGroup) pair.first).getChildAt(0));
        }
        return rendererItemInfo;
    }

    /**
     * Static form of hideGroup, called by the dispatch runnables.
     */
    public static void hideGroupView(ViewGroup groupView) {
        hideGroup(groupView);
    }

    /**
     * Static form of createItemFromPairForLand, called by the stream mappers.
     */
    public static RendererItemInfo createUpdatedItem(Pair<View, LinearLayout.LayoutParams> pair) {
        return createItemFromPairForLand(pair);
    }

    /**
     * Static form of applyOrientationRotation, called by the action consumers.
     */
    public static void rotateTextView(GlobalChangeEvent.OrientationChanged event, TextView textView) {
        applyOrientationRotation(event, textView);
    }

    /**
     * Gives the title view of a treasure box item holder, called by the value mappers.
     */
    public static TextView getItemView(TreasureBoxAdapter.ItemViewHolder itemViewHolder) {
        return itemViewHolder.getTitleView();
    }

    /**
     * Starts the animator at once, called by the action consumers.
     */
    public static void startAnimatorNow(ValueAnimator animator) {
        animator.start();
    }

    /**
     * Static form of showFlashOptions, called by the dispatch runnables.
     */
    public static void startFlashOptionsShow(PopupButton button) {
        // Runs the full show, including listeners and the timeout, not only the view work.
        button.showFlashOptions();
    }

    /**
     * Static form of hideFlashOptionsOnTimeout, called by the dispatch runnables.
     */
    public static void handleHideTimeout(PopupButton button) {
        button.hideFlashOptionsOnTimeout();
    }
}
