/*
 * Hosts the professional-mode menu: a row of level-one option items, a level-two panel that shows
 * the chosen item's configuration view, and a level-three panel for a "more" view. On each mode
 * change it reads the mode's option configurations for the pro-menu location. When there are some,
 * it rebuilds the level-one row, wires click listeners that open, swap or close the level-two
 * panel, and registers touch, focus and capture callbacks; otherwise it unregisters them and hides
 * itself. The level-two panel closes after a delay counted from the last touch, and also on
 * metering focus, capture events, some big tips and some user actions. All visibility changes pass
 * through the overridden setVisibility, where the white-black toggle flag forces GONE.
 */
package com.huawei.camera2.ui.container;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.ActivityHolder;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.ProMenuExecutor;
import com.huawei.camera2.api.platform.service.ProMenuService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.event.UserInteractionEvent;
import com.huawei.camera2.function.pro.ProOptionConfigurationFactory;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.ui.element.ConflictableLayout;
import com.huawei.camera2.ui.element.ProMenuBar;
import com.huawei.camera2.ui.menu.item.ConfigurationView;
import com.huawei.camera2.ui.menu.item.OptionView;
import com.huawei.camera2.ui.menu.item.ProDoubleTextMenuItem;
import com.huawei.camera2.ui.menu.item.ProSingleImageMenuItem;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import camera.service.ProMenuImpl;

import org.greenrobot.eventbus.Subscribe;

import app.mode3.ModePluginWrap;

import appflags.DebugLogger;

import app.shortcut.ViewAnimUtil;

public class ProMenulayout extends ConflictableLayout implements PluginManagerInterface.CurrentModeChangedListener, ConfigurationView {
    static final String TAG = "ProMenulayout";
    /**
     * Starting value for the three touch timestamps below, used until the first touch event
     * arrives.
     */
    private static final long NEGATIVE_ONE_THOUSAND = -1000;
    /**
     * How long the level-two panel stays open after the last touch before the hide message closes
     * it.
     */
    private static final int DELAY_TIME = ConstantValue.TIME_OF_SHOW_TO_DISMISS;
    private static final int MSG_HIDE_LEVEL2_MENU = 1;
    /**
     * Value of selectViewIndex when no level-one item is selected; the range checks before each
     * use reject it.
     */
    private static final int INVALID_INDEX = -1;
    /**
     * Delay in milliseconds before the level-one row is rebuilt after the navigation bar becomes
     * visible.
     */
    private static final int ONE_HUNDRED = 100;
    /**
     * Set only by the constructors that take attributes, and only when the context is a
     * CameraActivity whose controller is a CameraApi2Module; otherwise it stays null.
     */
    PluginManagerController pluginManagerController;
    /**
     * Option configurations of the current mode for the pro-menu location; when a new mode has no
     * Configuration, the previous list is kept.
     */
    List<OptionConfiguration> level1Configuration;
    /**
     * Mode passed to the latest onCurrentModeChanged; the capture callbacks and showProMenu read
     * it to decide visibility.
     */
    ModePluginWrap mLastMode;
    /**
     * Level-one views recorded as added, so later rebuilds can work out which views are new and
     * which are stale; views skipped because they already had a parent are recorded too.
     */
    private List<View> addedViews = new ArrayList<>(10);
    /**
     * Receivers of every touch event dispatched to this layout; addTouchListener keeps the list
     * free of duplicates.
     */
    private List<ProMenuTouchListener> proMenuTouchListeners = new ArrayList<>(10);
    private ProMenuBar proMenu;
    private PlatformService platformService;
    private ProMenuImpl proMenuService;
    private UserActionService.ActionCallback userActionCallback;
    private ModeConfiguration modeConfiguration;
    private FocusService focusService;
    private TouchEventService touchEventService;
    /**
     * Gate for level-one clicks; onCurrentModeChanged sets it back to true on every mode change.
     */
    private boolean isNeedHandleClick = true;
    /**
     * Title of the level-one item whose level-two panel is open, or null when none is;
     * proMenuExecutor exposes it to other services.
     */
    private String selectedTitle;
    private LinearLayout level1Layout;
    private LinearLayout level2Layout;
    private RelativeLayout level3Layout;
    /**
     * The chosen level-one item and its level-two view; the level-two hide path and removeOldViews
     * reset both, and the panel counts as open only while configurationView is non-null and
     * VISIBLE.
     */
    private OptionView optionView;
    private ConfigurationView configurationView;
    private CaptureStateBar captureStateBar;
    /**
     * Wall-clock estimate of the latest touch event, which the hide handler uses to push the
     * auto-hide back while the user keeps touching.
     */
    private long lastEventSystemTime = NEGATIVE_ONE_THOUSAND;
    private long mLastDownEventSystemTime = NEGATIVE_ONE_THOUSAND;
    private long mLastDownEventTime = NEGATIVE_ONE_THOUSAND;
    // selected view of level one
    private int selectViewIndex = 0;
    private Moveable.Refresher moveableRefresher;
    private UiType uiType;
    private List<View> levelOneViewChildList;
    /**
     * Main-thread handler used only to post the rebuild after a mode change; auto-hide messages go
     * through the separate handler below.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isTimeLapseProMenuShowing = false;
    /**
     * True for ProVideoMode and the DalleDex video mode; keeps the pro menu visible while
     * recording and gates the orientation handling.
     */
    boolean isProVideoMode = false;
    /**
     * Set and cleared by the per-mode capture callback; onCurrentModeChanged resets it to false.
     */
    private boolean isInRecording = false;
    /**
     * Last orientation in degrees, updated only while a pro video recording is running.
     */
    private int orientation = 0;
    private boolean isShowMoreView = false;
    /**
     * When true, the overridden setVisibility forces GONE whatever visibility is requested;
     * hideSelf sets it and showSelf clears it.
     */
    boolean isHideByWhiteBlackToggle = false;

    /**
     * Handles the auto-hide message for the level-two panel. If the last touch is more recent than
     * DELAY_TIME, it re-sends itself for the remaining time instead of hiding. For example, had
     * the delay been 3000 ms and the last touch 1000 ms ago, the message would be queued again for
     * 2000 ms.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes, and the state where no item or panel is chosen, need no action.
            if (msg.what != MSG_HIDE_LEVEL2_MENU || optionView == null || configurationView == null) {
                return;
            }
            if (((View) configurationView).getVisibility() == VISIBLE) {
                // Both sides are wall-clock milliseconds, because the touch listener converts
                // event times to that clock.
                long uptimeMillisDiff = System.currentTimeMillis() - lastEventSystemTime;
                if (uptimeMillisDiff < DELAY_TIME) {
                    // Removing any pending copy first keeps at most one hide message queued.
                    if (handler.hasMessages(MSG_HIDE_LEVEL2_MENU)) {
                        handler.removeMessages(MSG_HIDE_LEVEL2_MENU);
                    }
                    handler.sendEmptyMessageDelayed(MSG_HIDE_LEVEL2_MENU, DELAY_TIME - uptimeMillisDiff);
                    return;
                }

                hideLevel2Menu((View) configurationView);
            }
        }
    };

    /**
     * Bound to ProMenuService while the current mode has pro configurations, so other services can
     * ask for the selected level-one title and whether the level-two panel is open.
     */
    private ProMenuExecutor proMenuExecutor = new ProMenuExecutor() {
        @Override
        public String getLevelOneOptionTitle() {
            return selectedTitle;
        }

        @Override
        public boolean isLevel2Showing() {
            return configurationView != null && ((View) configurationView).getVisibility() == VISIBLE;
        }
    };

    /**
     * Turns touch event times, which use the uptime clock, into wall-clock times. At each
     * ACTION_DOWN it records both clocks, and each later event adds its elapsed event time to the
     * recorded wall time. For example, a down event at wall time 50000 with event time 10000,
     * followed by a move with event time 10400, gives lastEventSystemTime 50400.
     */
    private TouchEventService.TouchListener mTouchListener = new TouchEventService.TouchListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent event) {
            if (event == null) {
                return;
            }
            int action = event.getAction();
            // Only a down event resynchronises the two clocks, so every later event of a gesture
            // is measured from that gesture's down.
            if (action == MotionEvent.ACTION_DOWN) {
                mLastDownEventSystemTime = System.currentTimeMillis();
                mLastDownEventTime = event.getEventTime();
            }
            lastEventSystemTime = mLastDownEventSystemTime + event.getEventTime() - mLastDownEventTime;
        }
    };


    /**
     * This constructor does not look up pluginManagerController, so it stays null for views built
     * this way.
     */
    public ProMenulayout(Context context) {
        super(context);
    }

    public ProMenulayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPluginManagerController(context);
    }

    public ProMenulayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPluginManagerController(context);
    }

    public ProMenulayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPluginManagerController(context);
    }

    /**
     * Registered with FocusService while the mode has pro configurations. Only a metering focus
     * start acts, by closing the level-two panel; the other callbacks do nothing and onFocused
     * returns false.
     */
    private FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public void onEnterMeteringSeparate(boolean isInManualFocus) {

        }

        @Override
        public void onManualFocusDistanceChanged(float distance) {

        }

        @Override
        public boolean onFocused(boolean focusSuccessful, boolean autoFocusLocked) {
            return false;
        }

        @Override
        public void onUnLocked() {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode mode) {

        }

        @Override
        public void onStart(Point point, boolean metering) {
            // Focus starts without metering leave the panel open.
            if (!metering) {
                return;
            }
            hideLevel2MenuIfNeeded();
        }


    };

    /**
     * Capture callback attached to video modes whose capture flow is a Recorder. When recording
     * starts it hides the pro menu, except in the pro video modes, and when recording ends it
     * shows the menu again.
     */
    private final CameraCaptureProcessCallback videoStateCallback = new CameraCaptureProcessCallback() {

        // In the DalleDex video mode, a hidden menu is shown again when recording starts. Clearing
        // the white-black toggle flag first is needed, because setVisibility would otherwise force
        // GONE.
        private void showProMenuIfNeeded() {
            if (mLastMode != null && mLastMode.getModeConfiguration() != null
                    && DebugLogger.isModeName(mLastMode, "com.huawei.camera2.mode.dalledex.DalleDexVideoMode")
                    && ProMenulayout.this.getVisibility() != VISIBLE) {
                Log.debug(TAG, "showProMenuIfNeeded");
                isHideByWhiteBlackToggle = false;
                handler.post(() -> showProMenu());
            }
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            Log.debug(TAG, "recording start");
            hideLevel2MenuIfNeeded();
            showProMenuIfNeeded();
            // Pro video modes keep the menu on screen while recording; all other modes hide it and
            // drop any pending auto-hide message, since the panel is being closed anyway.
            if (isProVideoMode) {
                Log.debug(TAG, "current mode is ProVideo,do not hide ProMenu");
                return;
            }
            handler.post(() -> hideProMenu());
            if (handler.hasMessages(MSG_HIDE_LEVEL2_MENU)) {
                handler.removeMessages(MSG_HIDE_LEVEL2_MENU);
            }
        }

        @Override
        public void onCaptureProcessCanceled() {
            Log.debug(TAG, "recording canceled");
            // The menu is re-shown through the handler, except in TimeLapseProMode, which keeps it
            // hidden as it does on a mode change.
            handler.post(() -> showProMenuOnCaptureCompletedOrFailed());
            hideLevel2MenuIfNeeded();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            Log.debug(TAG, "recording stopped");
            handler.post(() -> showProMenuOnCaptureCompletedOrFailed());
            hideLevel2MenuIfNeeded();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            Log.debug(TAG, "recording failed");
            handler.post(() -> showProMenuOnCaptureCompletedOrFailed());
            hideLevel2MenuIfNeeded();
        }

        private void showProMenuOnCaptureCompletedOrFailed() {
            if (mLastMode == null
                    || !DebugLogger.isModeName(mLastMode, "com.huawei.camera2.mode.timelapse.TimeLapseProMode")) {
                showProMenu();
            }
        }
    };

    /**
     * Capture callback for non-video flows; every capture event only closes the level-two panel,
     * without touching the menu's visibility.
     */
    private final CameraCaptureProcessCallback captureStateCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            Log.debug(TAG, "capture start");
            hideLevel2MenuIfNeeded();
        }

        @Override
        public void onCaptureProcessCanceled() {
            Log.debug(TAG, "capture canceled");
            hideLevel2MenuIfNeeded();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            Log.debug(TAG, "capture stopped");
            hideLevel2MenuIfNeeded();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            Log.debug(TAG, "capture failed");
            hideLevel2MenuIfNeeded();
        }
    };

    /**
     * Attaches a new callback to the mode's capture flow on every mode change to track
     * isInRecording. A post-process cancel also ends recording, and the start also hides any
     * bubble text.
     */
    private void addCaptureProcessCallback(ModePluginWrap mode) {
        Mode.CaptureFlow captureFlow = CaptureFlowUtil.getCaptureFlow2(mode);
        captureFlow.addCaptureProcessCallback(new CameraCaptureProcessCallback() {
            @Override
            public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
                isInRecording = true;
                ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).hideBubbleText();
            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult totalCaptureResult) {
                isInRecording = false;
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure failure) {
                isInRecording = false;
            }

            @Override
            public void onCapturePostProcessCanceled() {
                isInRecording = false;
            }
        });
    }

    /**
     * When isAllViews is false, only views not yet recorded in addedViews are added; when true,
     * every given view is added. Each view without a parent gets wrap_content layout params with
     * equal start and end margins. The margin is the double-line item width when any camera
     * supports pro, else the plain item width. A view that already has a parent is skipped, and
     * every view is still recorded in addedViews, even when level1Layout is null.
     */
    private void addNewViews(List<View> views, boolean isAllViews) {
        if (!isAllViews) {
            views = CollectionUtil.subtraction(views, addedViews);
        }

        for (View view : views) {
            ViewParent viewParent = view.getParent();
            if (viewParent != null) {
                Log.debug(TAG, "addNewViews: view = "
                        + view + " has parent, viewParent = " + viewParent + ", level1Layout = " + level1Layout);
                continue;
            }
            if (level1Layout != null) {
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                int margin = AppUtil.getDimensionPixelSize(ProOptionConfigurationFactory.anyCameraSupportsPro ? R.dimen
                        .pro_menu_level1_item_width_with_double_line : R.dimen.pro_menu_level1_item_width);
                layoutParams.setMarginEnd(margin);
                layoutParams.setMarginStart(margin);
                view.setLayoutParams(layoutParams);
                level1Layout.addView(view);
            }
        }
        addedViews.addAll(views);
    }

    /**
     * For each level-one item of the two known item types, finds its selection icon, sets the end
     * frame of the choose animation on it and collects it. Items without an icon are skipped, so
     * the result can be shorter than the input and its indexes then shift.
     */
    private List<View> getSelectViewsFromConfigurations(List<View> selectViews) {
        ArrayList<View> views = new ArrayList<>(10);
        for (View selectView : selectViews) {
            ImageView selectImageView = null;
            if (selectView instanceof ProSingleImageMenuItem) {
                selectImageView = selectView.findViewById(R.id.pro_single_image_icon);
            } else if (selectView instanceof ProDoubleTextMenuItem) {
                selectImageView = selectView.findViewById(R.id.pro_double_image_icon);
            } else {
                Log.debug(TAG, "View is not ProSingleImageMenuItem or ProDoubleTextMenuItem");
            }
            if (selectImageView == null) {
                continue;
            }
            Context context = AppUtil.getThemeContext();
            selectImageView.setImageDrawable(context.getDrawable(R.drawable.ic_pro_level1_item_choose_anim_end_hwmagicui));
            views.add(selectImageView);
        }
        return views;
    }

    /**
     * Flattens the views of all options, in configuration and option order, skipping options
     * without a view.
     */
    private List<View> getViewsFromConfigurations(List<OptionConfiguration> optionConfigurations) {
        ArrayList<View> views = new ArrayList<>(10);
        for (OptionConfiguration optionConfiguration : optionConfigurations) {
            List<OptionConfiguration.Option> options = optionConfiguration.getOptions();
            for (OptionConfiguration.Option option : options) {
                View view = option.getView();
                if (view == null) {
                    continue;
                }
                // reverse arrayList order for ALT_FOLD.
                if (uiType == UiType.ALT_FOLD) {
                    // Inserting each view at the front reverses the whole list; options A, B, C
                    // give C, B, A.
                    views.add(0, view);
                } else {
                    views.add(view);
                }
            }
        }
        return views;
    }

    /**
     * Three cases. With no level-two panel open, the clicked item's panel opens. Clicking the item
     * that is already chosen closes the panel. Clicking another item swaps panels: the old view is
     * hidden, the level-two content is replaced and the chosen state moves. A swap does not
     * restart the pending auto-hide message.
     */
    private void handleOptionViewClick(View viewClicked, String title, View configurationViewToShown) {
        if (!isNeedHandleClick) {
            return;
        }

        boolean isAnyLevel2ConfigurationShown = configurationView != null && ((View) configurationView).getVisibility() == VISIBLE;

        if (!isAnyLevel2ConfigurationShown) {
            showLevel2View((OptionView) viewClicked, title, configurationViewToShown);
            return;
        }

        // Reports the click with false here, since the panel is being closed, and with true below,
        // when a new panel opens.
        if (viewClicked.equals(optionView)) {
            if (modeConfiguration != null) {
                ReporterWrap.atProMenuLevel1Clicked(modeConfiguration.getName(), title, false);
            }
            hideLevel2Menu(configurationViewToShown);
        } else {
            selectedTitle = title;
            if (modeConfiguration != null) {
                ReporterWrap.atProMenuLevel1Clicked(modeConfiguration.getName(), title, true);
            }
            if (proMenuService != null) {
                proMenuService.onLevelOneClicked(true);
            }
            if (configurationView != null) {
                ((View) configurationView).setVisibility(GONE);
            }
            if (level2Layout != null) {
                level2Layout.removeAllViews();
            }
            configurationView = (ConfigurationView) configurationViewToShown;
            configurationViewToShown.setVisibility(VISIBLE);
            if (level2Layout != null) {
                level2Layout.addView(configurationViewToShown);
            }

            if (optionView != null) {
                optionView.setChooseState(false);
            }
            optionView = (OptionView) viewClicked;
            optionView.setChooseState(true);
        }
    }

    /**
     * Closes the level-two panel and clears everything tied to it: the title, the service's
     * level-one flag, the chosen item, its listener and its selection icon. selectViewIndex
     * becomes INVALID_INDEX. The curve-area container that showLevel2View may have hidden is shown
     * again when the zoom bar sits in the effect bar area. A null argument is accepted.
     */
    private void hideLevel2Menu(View configurationViewShown) {
        selectedTitle = null;
        if (proMenuService != null) {
            proMenuService.onLevelOneClicked(false);
        }
        if (optionView != null) {
            optionView.setChooseState(false);
            optionView.setOnLevel2ConfigurationVisibilityChangeListener(null);
            optionView = null;
        }
        if (configurationViewShown != null) {
            configurationViewShown.setVisibility(GONE);
        }
        if (levelOneViewChildList != null) {
            if (selectViewIndex >= 0 && selectViewIndex < levelOneViewChildList.size()) {
                levelOneViewChildList.get(selectViewIndex).setVisibility(INVISIBLE);
                selectViewIndex = INVALID_INDEX;
            }
        }
        configurationView = null;

        if (level2Layout != null) {
            level2Layout.removeAllViews();
        }
        if (UiUtil.isZoomBarInEffectBarArea(uiType)) {
            ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).showContainer(Location.CURVE_AREA, TAG);
        }
    }

    /**
     * Safe to call from capture and focus callbacks, because the work is run on the activity's UI
     * thread. It does nothing when the context is not an Activity, or when no panel is open.
     * Closing also cancels any pending auto-hide message.
     */
    final void hideLevel2MenuIfNeeded() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        ActivityUtil.runOnUiThread(activity, () -> {
            if (optionView != null && configurationView != null
                    && ((View) configurationView).getVisibility() == VISIBLE) {
                hideLevel2Menu((View) configurationView);
                if (handler.hasMessages(MSG_HIDE_LEVEL2_MENU)) {
                    handler.removeMessages(MSG_HIDE_LEVEL2_MENU);
                }
            }
        });
    }

    /**
     * True when the current mode is the DalleDex photo mode or the DalleDex video mode; false
     * while no mode with a configuration is known.
     */
    private boolean isDalleDexMode() {
        if (mLastMode != null && mLastMode.getModeConfiguration() != null) {
            String curModeName = mLastMode.getModeConfiguration().getName();
            return ("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(curModeName)
                    || "com.huawei.camera2.mode.dalledex.DalleDexVideoMode".equals(curModeName));
        }
        return false;
    }

    /**
     * Compares the two mode names through ModeUtil.isSwitchInProMonoModes; returns false when
     * either mode or its configuration is null.
     */
    private boolean isSwitchInDalleDexModes(ModePluginWrap currentMode, ModePluginWrap lastMode) {
        if (currentMode != null && lastMode != null && currentMode.getModeConfiguration() != null
                && lastMode.getModeConfiguration() != null) {
            return ModeUtil.isSwitchInProMonoModes(currentMode.getModeConfiguration().getName(),
                    lastMode.getModeConfiguration().getName());
        }
        return false;
    }

    private void hideRecorderTimer() {
        if (!(getContext() instanceof Activity)) {
            return;
        }

        View recorderTimer = ((Activity) getContext()).findViewById(R.id.recorder_timer);
        if (recorderTimer != null && recorderTimer.getVisibility() == VISIBLE) {
            recorderTimer.setVisibility(INVISIBLE);
        }
    }

    /**
     * Reads getModeConfiguration without a null check, so the mode must carry a configuration.
     */
    private boolean isVideoRelatedMode(ModePluginWrap modePlugin) {
        return modePlugin.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE;
    }

    /**
     * Uses INVISIBLE for every selection icon, so the icons keep their space in each item.
     */
    private void hideSelectLevelOneView(List<View> views) {
        if (views == null) {
            Log.error(TAG, "showSelectLevelOneView: views is null");
            return;
        }
        views.stream().forEach((view -> view.setVisibility(INVISIBLE)));
    }

    /**
     * Resolves the plugin manager controller only for a CameraActivity whose controller is a
     * CameraApi2Module; other contexts leave the field null.
     */
    private void initPluginManagerController(Context ctx) {
        if (!(ctx instanceof CameraActivity)) {
            return;
        }
        ActivityHolder cameraController = ((CameraActivity) ctx).getCameraController();
        if (cameraController instanceof CameraApi2Module) {
            pluginManagerController = (PluginManagerController) cameraController;
        }
    }

    public void init(@NonNull PlatformService platformService, @NonNull Bus bus) {
        this.platformService = platformService;
        Object service = platformService.getService(ProMenuService.class);
        if (service instanceof ProMenuImpl) {
            this.proMenuService = (ProMenuImpl) service;
        }
        Object service1 = platformService.getService(UserActionService.class);
        if (service1 instanceof UserActionService.ActionCallback) {
            this.userActionCallback = (UserActionService.ActionCallback) service1;
        }
        touchEventService = platformService.getService(TouchEventService.class);
        focusService = platformService.getService(FocusService.class);
        bus.register(this);

        // A fresh init always starts with the more view counted as closed.
        isShowMoreView = false;
    }

    /**
     * Level one, the menu container and the capture state bar are looked up here; the level-two
     * and level-three layouts are found lazily in refreshViewsByConfiguration.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.proMenu = findViewById(R.id.pro_menu_layout);
        this.level1Layout = findViewById(R.id.level1);
        Log.debug(TAG, "onFinishInflate: level1Layout = " + level1Layout);
        this.captureStateBar = findViewById(R.id.capture_state_bar_container);
    }

    @Override
    public int getPriority() {
        return 3;
    }

    /**
     * The switch check must run before mLastMode is overwritten, since it compares the new mode
     * with the previous one. The toggle flag survives only when the new mode is a DalleDex mode
     * and the switch is not between the pro mono modes. The view work is posted to the main thread
     * and reads level1Configuration when it runs, so the pro-menu rebuild happens after this call
     * returns. The mode must carry a mode configuration, since its name is read without a check.
     */
    @Override
    public void onCurrentModeChanged(@NonNull final ModePluginWrap currentMode) {

        isInRecording = false;
        boolean isSwitchInDalleDexModes = isSwitchInDalleDexModes(currentMode, mLastMode);
        this.mLastMode = currentMode;
        if (!isDalleDexMode() || isSwitchInDalleDexModes) {
            isHideByWhiteBlackToggle = false;
        }
        addCaptureProcessCallback(currentMode);
        String currentModeName = currentMode.getModeConfiguration().getName();
        isProVideoMode = "com.huawei.camera2.mode.provideo.ProVideoMode".equals(currentModeName)
                || "com.huawei.camera2.mode.dalledex.DalleDexVideoMode".equals(currentModeName);
        captureStateBar.onCurrentModeChanged(currentMode);
        // set when mode changed
        isNeedHandleClick = true;
        Configuration newConfig = currentMode.getConfiguration();
        modeConfiguration = currentMode.getModeConfiguration();
        // A mode without a Configuration leaves the previous level-one list in place.
        if (newConfig != null) {
            level1Configuration = newConfig.getOptionConfigurations(
                    com.huawei.camera2.api.uicontroller.Location.PRO_MENU);
        }
        mainHandler.post(() -> {
            Log log = Log.begin(TAG, "ProMenulayout onCurrentModeChanged");
            if (!CollectionUtil.isEmptyCollection(level1Configuration)) {
                refreshWithProConfigurations(currentMode);
                platformService.getService(UserActionService.class).addActionCallback(onMoreShownListener);
            } else {
                // The selection icon is hidden before the teardown, because the teardown itself
                // leaves the icons as they are.
                platformService.getService(UserActionService.class).removeActionCallback(onMoreShownListener);
                if (levelOneViewChildList != null) {
                    if (selectViewIndex >= 0 && selectViewIndex < levelOneViewChildList.size()) {
                        levelOneViewChildList.get(selectViewIndex).setVisibility(INVISIBLE);
                        selectViewIndex = INVALID_INDEX;
                    }
                }
                refreshWithoutProConfigurations();
            }
            // TimeLapseProMode always starts with the pro menu hidden, even when it has pro
            // configurations.
            if (DebugLogger.isModeName(currentMode, "com.huawei.camera2.mode.timelapse.TimeLapseProMode")
                    && proMenu != null) {
                hideProMenu();
            }
            log.end();
        });
    }

    /**
     * Binds the executor and registers the touch and focus listeners, then attaches the video
     * callback only when the mode is a video capture type and its capture flow is a Recorder. The
     * rebuild uses isAllViews false, so views that are already attached stay in place. The menu is
     * then shown, except in TimeLapseProMode.
     */
    private void refreshWithProConfigurations(ModePluginWrap currentMode) {
        if (CollectionUtil.isEmptyCollection(level1Configuration)) {
            return;
        }

        if (platformService != null) {
            platformService.bindExecutor(ProMenuService.class, proMenuExecutor);
        }
        if (touchEventService != null) {
            touchEventService.addListener(mTouchListener);
        }
        if (focusService != null) {
            focusService.addStateCallback(focusStateCallback);
        }
        Mode.CaptureFlow captureFlow = CaptureFlowUtil.getCaptureFlow2(currentMode);
        boolean isVideo = isVideoRelatedMode(currentMode) && captureFlow instanceof Recorder;
        captureFlow.addCaptureProcessCallback(isVideo ? videoStateCallback : captureStateCallback);
        refreshViewsByConfiguration(level1Configuration, false);
        if (!DebugLogger.isModeName(currentMode, "com.huawei.camera2.mode.timelapse.TimeLapseProMode")) {
            showProMenu();
        }
    }

    /**
     * Reverses the registrations made in refreshWithProConfigurations, hides the menu, removes the
     * recorded level-one views and stops this layout from taking clicks.
     */
    private void refreshWithoutProConfigurations() {
        if (platformService != null) {
            platformService.unbindExecutor(ProMenuService.class);
        }
        if (touchEventService != null) {
            touchEventService.removeListener(mTouchListener);
        }
        if (focusService != null) {
            focusService.removeStateCallback(focusStateCallback);
        }
        hideProMenu();
        removeOldViews(null, false);
        setClickable(false);
    }

    /**
     * With isAllViews false it removes the recorded views that are absent from the given list;
     * with true it removes every given view. Either way the chosen item is reset and the level-two
     * and level-three layouts are emptied, and the curve-area container is restored when the zoom
     * bar sits in the effect bar area. It does not reset selectViewIndex or the selection icons.
     */
    private void removeOldViews(List<View> views, boolean isAllViews) {
        if (!isAllViews) {
            views = CollectionUtil.subtraction(addedViews, views);
        }

        for (View view : views) {
            if (level1Layout != null) {
                level1Layout.removeView(view);
            }
        }

        if (optionView != null) {
            optionView.setChooseState(false);
            optionView.setOnLevel2ConfigurationVisibilityChangeListener(null);
            optionView = null;
        }

        configurationView = null;
        if (level2Layout != null) {
            level2Layout.removeAllViews();
        }
        if (level3Layout != null) {
            level3Layout.removeAllViews();
        }
        addedViews.removeAll(views);
        if (UiUtil.isZoomBarInEffectBarArea(uiType)) {
            ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).showContainer(Location.CURVE_AREA, TAG);
        }
    }

    /**
     * Rebuilds level one from the given configurations. The parameter holds the current list,
     * despite its name. Views are collected, their selection icons found, stale views removed and
     * new ones added, and only then are click listeners attached. With
     * isAllModeConfigurationChanged true, every view is first removed and then re-added, so each
     * one gets fresh layout params.
     */
    private void refreshViewsByConfiguration(List<OptionConfiguration> oldConfigurations, boolean isAllModeConfigurationChanged) {
        Log.debug(TAG, "refreshViewsByConfiguration ");
        if (level2Layout == null) {
            level2Layout = findViewById(R.id.level2);
        }

        if (level3Layout == null) {
            level3Layout = findViewById(R.id.more);
        }
        final List<View> uiViews = getViewsFromConfigurations(oldConfigurations);
        levelOneViewChildList = getSelectViewsFromConfigurations(uiViews);
        removeOldViews(uiViews, isAllModeConfigurationChanged);
        addNewViews(uiViews, isAllModeConfigurationChanged);
        for (OptionConfiguration optionConfiguration : oldConfigurations) {
            List<OptionConfiguration.Option> options = optionConfiguration.getOptions();
            for (OptionConfiguration.Option option : options) {
                MenuConfiguration nextLevelConfiguration = option.getNextLevelConfiguration();
                if (nextLevelConfiguration == null) {
                    continue;
                }

                final String title = nextLevelConfiguration.getTitle();
                final View menuViewShown = nextLevelConfiguration.getView();
                View optionItemView = option.getView();
                if (optionItemView != null) {
                    // Only options with a next-level configuration become clickable. Each listener
                    // captures this call's title, level-two view and view list, so the index
                    // lookup uses the list as it was when the listener was attached.
                    optionItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VibrateUtil.doClick();
                            // indexOf returns -1 for a view missing from the captured list, and
                            // the range check then skips the selection icon.
                            selectViewIndex = uiViews.indexOf(v);
                            if (selectViewIndex >= 0 && selectViewIndex < levelOneViewChildList.size()) {
                                showSelectLevelOneView(levelOneViewChildList, selectViewIndex);
                            }
                            handleOptionViewClick(v, title, menuViewShown);
                        }
                    });
                }
            }
        }
    }

    /**
     * Hides every selection icon and then shows the one at index; callers check that index is not
     * negative.
     */
    private void showSelectLevelOneView(List<View> views, int index) {
        if (views == null) {
            Log.error(TAG, "showSelectLevelOneView: views is null");
            return;
        }
        if (index >= views.size()) {
            Log.error(TAG, "showSelectLevelOneView: index >= size:" + index + ">=" + views.size());
            return;
        }
        views.stream().forEach((view -> view.setVisibility(INVISIBLE)));
        views.get(index).setVisibility(VISIBLE);
    }

    /**
     * bringViewToFront puts a child on top, so the last layout in each stream ends up uppermost.
     * After both passes, level three is on top on ALT_FOLD, and level one is on top on other UI
     * types.
     */
    private void refreshProMenuOrder() {
        if (proMenu == null || level1Layout == null || level2Layout == null) {
            return;
        }
        Stream.of(level1Layout, level2Layout, level3Layout).forEach(proMenu::bringViewToFront);
        if (uiType == UiType.ALT_FOLD) {
            Stream.of(level1Layout, level2Layout, level3Layout).forEach(proMenu::bringViewToFront);
        } else {
            Stream.of(level3Layout, level2Layout, level1Layout).forEach(proMenu::bringViewToFront);
        }
    }

    /**
     * Opens the level-two panel for the clicked item. It restarts the auto-hide timer, except in
     * screen-reader mode, where the panel stays open until something else closes it.
     */
    private void showLevel2View(OptionView view, String menuTitle, View configurationViewToShown) {
        refreshProMenuOrder();

        this.selectedTitle = menuTitle;
        if (modeConfiguration != null) {
            ReporterWrap.atProMenuLevel1Clicked(modeConfiguration.getName(), menuTitle, true);
        }
        if (proMenuService != null) {
            proMenuService.onLevelOneClicked(true);
        }
        optionView = view;
        optionView.setChooseState(true);
        if (configurationViewToShown instanceof ConfigurationView) {
            configurationView = (ConfigurationView) configurationViewToShown;
        }
        if (configurationViewToShown != null) {
            configurationViewToShown.setVisibility(VISIBLE);
        }
        if (level2Layout != null) {
            level2Layout.removeAllViews();
            level2Layout.addView(configurationViewToShown);
        }

        if (handler.hasMessages(MSG_HIDE_LEVEL2_MENU)) {
            handler.removeMessages(MSG_HIDE_LEVEL2_MENU);
        }

        if (!AppUtil.isInScreenReadMode()) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_LEVEL2_MENU, DELAY_TIME);
        }

        // During a pro video recording without the new zoom, the curve area keeps its container;
        // otherwise it is hidden while the panel is open, when the zoom bar sits in the effect bar
        // area.
        if (!UiUtil.isNewZoomSupported() && this.isProVideoMode && this.isInRecording) {
            return;
        }
        if (UiUtil.isZoomBarInEffectBarArea(uiType)) {
            ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).hideContainer(Location.CURVE_AREA, TAG);
        }
    }

    /**
     * Requires proMenu from onFinishInflate. The final setVisibility can still force GONE when the
     * white-black toggle flag is set. The service is told again whether a level-two panel is open.
     */
    public void showProMenu() {
        Log.debug(TAG, "showProMenu");
        show();
        this.proMenu.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        boolean isAnyLevel2ConfigurationShown = configurationView != null && ((View) configurationView).getVisibility() == VISIBLE;
        if (proMenuService != null) {
            proMenuService.onLevelOneClicked(isAnyLevel2ConfigurationShown);
        }
        if (mLastMode != null) {
            String modeName = mLastMode.getModeConfiguration().getName();
            if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(modeName)
                    || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(modeName)) {
                if (getContext() instanceof Activity) {
                    View effectBarToggleHolder = ((Activity) getContext()).findViewById(R.id.effect_bar_toggle_view);
                    if (effectBarToggleHolder != null) {
                        Log.debug(TAG, "hide effectBarToggleHolder");
                    }
                } else {
                    Log.warn(TAG, "context is null");
                }
            }
        }
    }

    /**
     * The moveable refresh is posted to proMenu so it runs after the visibility change. In
     * screen-reader mode no auto-hide timer is running, so an open level-two panel is closed at
     * once through the handler.
     */
    public void hideProMenu() {
        Log.debug(TAG, "hideProMenu");
        hide();
        this.proMenu.setVisibility(GONE);
        setVisibility(GONE);
        proMenu.post(new Runnable() {
            @Override
            public void run() {
                if (moveableRefresher != null) {
                    Log.debug(TAG, "setVisible, refresh, visible=8");
                    moveableRefresher.refresh();
                }
            }
        });
        boolean isAnyLevel2ConfigurationShown = configurationView != null && ((View) configurationView).getVisibility() == VISIBLE;
        if (AppUtil.isInScreenReadMode() && isAnyLevel2ConfigurationShown) {
            handler.sendEmptyMessage(MSG_HIDE_LEVEL2_MENU);
        }
        if (getContext() instanceof Activity) {
            View effectBarToggleHolder = ((Activity) getContext()).findViewById(R.id.effect_bar_toggle_view);
            if (effectBarToggleHolder != null) {
                Log.debug(TAG, "show effectBarToggleHolder");
            }
        }
    }

    /**
     * The refresher is called after each hideProMenu; it may be null.
     */
    public void setRefresher(Moveable.Refresher refresher) {
        this.moveableRefresher = refresher;
    }


    @Override
    public void show() {
        Log.debug(TAG, "show");
        super.show();
    }

    @Override
    public void hide() {
        Log.debug(TAG, "hide");
        super.hide();
    }

    @Override
    public void initView(ConfigurationView moreView, OptionView moreOption, MenuConfiguration menuConfiguration) {
    }

    /**
     * Marks the more view as open and puts it into the level-three layout in place of any earlier
     * content. In landscape, at 90 or 270 degrees, the recorder timer is hidden. If level3Layout
     * is null, the view is made visible but not attached, and the folded-device control hiding is
     * skipped. On a BAL-folded device the other controls are hidden.
     */
    @Override
    public void showMoreView(ConfigurationView moreView) {
        if (moreView != null) {
            isShowMoreView = true;
            if (orientation == 90 || orientation == 270) {
                hideRecorderTimer();
            }
            View moreViews = (View) moreView;
            moreViews.setVisibility(VISIBLE);
            if (level3Layout == null) {
                return;
            }
            level3Layout.removeAllViews();
            level3Layout.addView((View) moreView);
            if (ViewAnimUtil.isBaliFolded()) {
                ViewAnimUtil.setVisibilityOfControls(this.getContext(), false);
            }
        }
    }

    /**
     * Reverses showMoreView's visibility effects, but the view stays attached to the level-three
     * layout.
     */
    @Override
    public void hideMoreView(ConfigurationView moreView) {
        if (moreView != null) {
            isShowMoreView = false;
            ((View) moreView).setVisibility(GONE);
            if (orientation == 90 || orientation == 270) {
                showRecorderTimer();
            }
            if (ViewAnimUtil.isBaliFolded()) {
                ViewAnimUtil.setVisibilityOfControls(this.getContext(), true);
            }
        }
    }

    private void showRecorderTimer() {
        if (!(getContext() instanceof Activity)) {
            return;
        }

        View recorderTimer = ((Activity) getContext()).findViewById(R.id.recorder_timer);
        if (recorderTimer != null && recorderTimer.getVisibility() != VISIBLE) {
            recorderTimer.setVisibility(VISIBLE);
        }
    }

    /**
     * Sticky event, so it also runs with the last orientation on registration. It acts only during
     * a pro video recording. In portrait the recorder timer is shown; in landscape it is hidden
     * only while the more view is open.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        if (!isProVideoMode || !isInRecording) {
            return;
        }
        orientation = orientationChanged.getOrientationChanged();
        if (orientation == 0 || orientation == 180) {
            showRecorderTimer();
        } else if (level3Layout != null && isShowMoreView) {
            hideRecorderTimer();
        }
    }

    /**
     * When there are level-one configurations it rebuilds them and hides every selection icon, and
     * in either case it then reorders the layers.
     */
    private void updateProMenuLayout(boolean updateAllMode) {
        if (!CollectionUtil.isEmptyCollection(level1Configuration)) {
            refreshViewsByConfiguration(level1Configuration, updateAllMode);
            hideSelectLevelOneView(levelOneViewChildList);
        }
        refreshProMenuOrder();
    }

    /**
     * uiType is stored first, because the rebuild reads it for view order and the curve-area
     * checks. On BAL_FOLD the other controls stay hidden while the more view is open; on other UI
     * types they are always shown.
     */
    public void onUiType(UiType uiType, boolean updateAllMode) {
        this.uiType = uiType;
        if (!UiUtil.isZoomBarInEffectBarArea(uiType)) {
            ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).showContainer(Location.CURVE_AREA, TAG);
        }

        if (this.uiType == UiType.BAL_FOLD) {
            ViewAnimUtil.setVisibilityOfControls(this.getContext(), !isShowMoreView);
        } else {
            ViewAnimUtil.setVisibilityOfControls(this.getContext(), true);
        }
        updateProMenuLayout(updateAllMode);
    }

    /**
     * Restarts the auto-hide delay only when one is pending, so interaction never starts a timer
     * while the panel is closed or in screen-reader mode.
     */
    @Subscribe(sticky = true)
    public void onUserInteraction(@NonNull UserInteractionEvent.OnUserInteraction event) {
        if (handler.hasMessages(MSG_HIDE_LEVEL2_MENU)) {
            handler.removeMessages(MSG_HIDE_LEVEL2_MENU);
            handler.sendEmptyMessageDelayed(MSG_HIDE_LEVEL2_MENU, DELAY_TIME);
        }
    }

    /**
     * Rebuilds level one 100 ms after the navigation bar becomes visible, keeping the views that
     * are already attached.
     */
    @Subscribe(sticky = true)
    public void onNavigationBarVisibilityChanged(@NonNull GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        Log.debug(TAG, "onNavigationBarVisibilityChanged: " + event.getVisibility());
        if (event.getVisibility() == VISIBLE) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!CollectionUtil.isEmptyCollection(level1Configuration)) {
                        refreshViewsByConfiguration(level1Configuration, false);
                    }
                }
            }, ONE_HUNDRED);
        }
    }

    /**
     * Closes the level-two panel when the more menu is shown or the curve bar turns visible, that
     * is when param is Boolean true. Other actions, a false value or a non-Boolean param leave it
     * open, and nothing happens while no panel is open.
     */
    private UserActionService.ActionCallback onMoreShownListener = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object param) {
            if (configurationView == null) {
                return;
            }
            if (UserActionService.UserAction.ACTION_MORE_MENU_SHOW.equals(action)) {
                Log.debug(TAG, "onMoreShown " + param);
                if (!(param instanceof Boolean)) {
                    return;
                }
                if (!(Boolean) param) {
                    return;
                }
            } else if (UserActionService.UserAction.ACTION_CURVE_BAR_VISIBILITY_CHANGED.equals(action)) {
                if (!(param instanceof Boolean)) {
                    return;
                }
                if (!(Boolean) param) {
                    return;
                }
            } else {
                Log.pass();
                return;
            }
            hideLevel2Menu((View) configurationView);
        }
    };

    /**
     * Does nothing at all when the context is not an Activity. With the toggle flag set, GONE is
     * applied whatever was asked. Otherwise the requested value is applied, and when the zoom bar
     * sits in the effect bar area, level two exists and the recorder container is present, an open
     * panel is closed. Whenever the result is not VISIBLE, the curve-area container is shown
     * again.
     */
    @Override
    public void setVisibility(int visibility) {
        boolean isDid = visibility != View.VISIBLE;
        if (!(getContext() instanceof Activity)) {
            return;
        }
        View recorderView = ((Activity) getContext()).findViewById(R.id.recorder_container);

        if (isHideByWhiteBlackToggle) {
            super.setVisibility(View.GONE);
            Log.debug(TAG, "setVisibility GONE by white black toggle");
            isDid = true;
        } else {
            super.setVisibility(visibility);
            Log.debug(TAG, "setVisibility " + visibility);
            if (level2Layout != null && recorderView != null && UiUtil.isZoomBarInEffectBarArea(uiType)) {
                hideLevel2MenuIfNeeded();
            }
        }
        if (isDid) {
            ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).showContainer(Location.CURVE_AREA, TAG);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        Log.debug(TAG, "setVisible: " + visible);
        super.setVisible(visible);
    }

    public void addTouchListener(ProMenuTouchListener listener) {
        if (!proMenuTouchListeners.contains(listener)) {
            proMenuTouchListeners.add(listener);
        }
    }

    /**
     * Every registered listener sees each event before the children do, whatever the children then
     * return.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (ProMenuTouchListener proMenuTouchListener : proMenuTouchListeners) {
            proMenuTouchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void removeTouchListener(ProMenuTouchListener listener) {
        proMenuTouchListeners.remove(listener);
    }

    public void setTimeLapseProMenuShowing(boolean isTimeLapseProMenuShowing) {
        this.isTimeLapseProMenuShowing = isTimeLapseProMenuShowing;
    }

    /**
     * The instanceof check also rejects null. Only the recording pause or resume tip and the three
     * zoom tips close the panel.
     */
    public void onBigTextShown(TipType type) {
        if (!(configurationView instanceof View)) {
            return;
        }
        if (type == TipType.RECORDING_PAUSE_RESUME
                || type == TipType.ZOOM
                || type == TipType.ZOOM_WIDE_ANGLE
                || type == TipType.ZOOM_MAIN_LENS) {
            hideLevel2Menu((View) configurationView);
        }
    }

    /**
     * The flag must be set before setVisibility, so the override applies GONE and keeps later show
     * calls from bringing the menu back.
     */
    public void hideSelf() {
        hideLevel2Menu((View) configurationView);
        isHideByWhiteBlackToggle = true;
        ProMenulayout.this.setVisibility(View.GONE);
    }

    /**
     * The flag is cleared first, otherwise the override would turn VISIBLE into GONE.
     */
    public void showSelf() {
        isHideByWhiteBlackToggle = false;
        ProMenulayout.this.setVisibility(View.VISIBLE);
    }

    public interface ProMenuTouchListener {
        void onTouch(MotionEvent event);
    }

    /**
     * Static form of hideLevel2MenuIfNeeded, called by the dispatch runnables.
     */
    public static void runHideLevel2MenuIfNeeded(ProMenulayout layout) {
        // The work is still posted to the activity's UI thread, so the close happens after this
        // returns.
        layout.hideLevel2MenuIfNeeded();
    }

    /**
     * Makes the view invisible, as the views of the level one list are hidden.
     */
    public static void setViewInvisible(View view) {
        // INVISIBLE, unlike GONE, keeps the view's space in the layout.
        view.setVisibility(INVISIBLE);
    }
}
