/*
 * Greys out and disables tab bar items while the device is over hot, and shows a one-button
 * warning dialog that a stored time can suppress. The constructor registers the instance and its
 * inner orientation listener on the bus. init must supply the services, handler and plugin manager
 * before enable-change events arrive, and checkIfNeedHideItemsByOverHot must set the current mode
 * first, because the event handler reads it. Orientation events rotate the dialog held in the
 * shared DialogRotate, and onDestroy releases that object once no dialog is showing.
 */
package com.huawei.camera2.ui.container.tab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.beltevik.sdk.R;
import com.huawei.camera.controller.pluginmanager.IPluginManager;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.DialogUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * TabBar Over Hot Processor.
 */
public class TabBarOverHotProcessor {
    private static final String TAG = "OSGI_NCAM_" + TabBarOverHotProcessor.class.getSimpleName();
    /**
     * One barrier instance is both inserted and removed, so the removal matches the insertion.
     */
    private final UserActionBarrier mBarrierAllEvent = new UserActionBarrier(UserActionBarrier.Type.ALL);
    private ActivityLifeCycleService mActivityLifeCycleService;
    private UserActionService mUserActionService;
    private Handler mHandler;
    private IPluginManager mPluginManager;
    private ModePluginWrap mCurrentMode;
    /**
     * Starts empty, so refreshing before checkIfNeedHideItemsByOverHot touches no items.
     */
    private List<UiElement> mVisibleElements = new ArrayList<>();

    private OrientationChangeListener orientationChangeListener = new OrientationChangeListener();

    private Bus mBus;
    private Context mContext;
    private DialogRotate mDialogRotate;
    /**
     * Delay in milliseconds before the mode is re-applied and the tab bar refreshed.
     */
    private static final int DISABLE_MODE_ON_OVER_HOT_DELAY = 600;

    /** default constructor */
    public TabBarOverHotProcessor() {
    }

    /**
     * constructor with TabBar
     *
     * @param context current context.
     * @param bus     current bus.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("UR_UNINIT_READ")
    public TabBarOverHotProcessor(Context context, Bus bus) {
        mBus = bus;
        mContext = context;
        if (mDialogRotate == null) {
            mDialogRotate = new DialogRotate();
        }
        mBus.register(this);
        mBus.register(orientationChangeListener);
    }

    /**
     * inits.
     *
     * @param userActionService userAction Service
     * @param handler           handler
     * @param pluginManager     pluginManager
     */
    public void init(UserActionService userActionService, Handler handler, ActivityLifeCycleService activityLifeCycleService, IPluginManager pluginManager) {
        mUserActionService = userActionService;
        mHandler = handler;
        mActivityLifeCycleService = activityLifeCycleService;
        mPluginManager = pluginManager;
    }

    /**
     * When the tab bar enable state changes, blocks user actions and, after a short delay,
     * re-applies the current mode and refreshes the tab bar according to the over-hot state.
     *
     * @param event GlobalChangeEvent
     */
    @Subscribe
    public void onTabBarEnableChanged(GlobalChangeEvent.ModeMenuViewEnableChanged event) {
        final boolean isOverHot = AppUtil.isOverHot();
        Log.d(TAG, "overhot onTabBarEnableChanged() isOverHot = " + isOverHot);
        // In burst mode while over hot the event is ignored entirely, and no barrier is inserted.
        if (isOverHot && "com.huawei.camera2.mode.burst.BurstMode".equalsIgnoreCase(mCurrentMode.getModeConfiguration().getName())) {
            return;
        }

        // All user actions are blocked until the delayed task runs. The barrier is removed then
        // even if the activity is paused.
        mUserActionService.insertBarrier(mBarrierAllEvent);
        // Both branches remove the barrier, so input is not left blocked whether or not the
        // activity is paused.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivityLifeCycleService != null && !mActivityLifeCycleService.isActivityPaused()) {
                    // Re-applies the stored mode, then refreshes with the over-hot value captured
                    // when the event arrived, not a fresh reading.
                    mPluginManager.setCurrentMode(mCurrentMode);
                    refreshTabBar(!isOverHot, mVisibleElements);
                    mUserActionService.removeBarrier(mBarrierAllEvent);
                } else {
                    Log.d(TAG, "do not handle overhot when activity paused");
                    mUserActionService.removeBarrier(mBarrierAllEvent);
                }
            }
        }, DISABLE_MODE_ON_OVER_HOT_DELAY);
    }

    /**
     * checkIfNeedHideItemsByOverHot
     *
     * @param currentMode     currentMode
     * @param visibleElements visibleElements
     */
    public void checkIfNeedHideItemsByOverHot(ModePluginWrap currentMode, List<UiElement> visibleElements) {
        Log.d(TAG, "overhot checkIfNeedHideItemsByOverHot");
        mCurrentMode = currentMode;
        mVisibleElements = visibleElements;
        // Requires the context given to the constructor to be an Activity.
        String currentActionName = PreferencesUtil.readSmartAssistantAction((Activity) mContext);
        int status = SmartAssistantUtil.actionNameToStatus(currentActionName);
        Log.d(TAG, "checkIfNeedHideItemsByOverHot, currentActionName = " + currentActionName);
        // While a smart assistant action is active the tab bar is left as it is.
        if (SmartAssistantUtil.isSmartActionStatus(status)) {
            return;
        }
        // Only photo and video modes are refreshed here; the mode name is compared ignoring case.
        if ("com.huawei.camera2.mode.photo.PhotoMode".equalsIgnoreCase(currentMode.getModeConfiguration().getName()) || "com.huawei.camera2.mode.video.VideoMode".equalsIgnoreCase(currentMode.getModeConfiguration().getName())) {
            refreshTabBar(!AppUtil.isOverHot(), mVisibleElements);
        }
    }

    /**
     * refresh the element of tabBar.
     *
     * @param enabled boolean
     */
    public void refreshTabBar(boolean enabled, List<UiElement> visibleElements) {
        for (UiElement element : visibleElements) {
            // Elements with rank 5 or 25 keep their current state; all others follow the enabled
            // flag.
            if ((element.getRank() != 5)
                    && (element.getRank() != 25)) {
                element.getView().setEnabled(enabled);
                // Disabled items are drawn at half opacity, and enabled items at full opacity.
                element.getView().setAlpha(enabled ? 1.0F : 0.5F);
            }
        }
        if (!enabled) {
            showOverHotDialog();
        }
    }

    /**
     * Shows the over-hot dialog unless the mirror dialog is shown or the stored
     * over-hot time lies within 15 minutes.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void showOverHotDialog() {
        long time = PreferencesUtil.getOverHotCurrentTime();
        boolean controlTime = true;
        // The dialog is suppressed only when the stored value is above 0 and below 900000 ms. A
        // value of 0, a negative value, or 900000 or more lets it show.
        if (time > 0 && time < 900000) { // 15 min
            controlTime = false;
        }
        boolean mirrorDialogShow = AppUtil.getMirrorDialogShow();
        Log.d(TAG, "overhot time-controlTime = " + time + " " + controlTime);
        if (!mirrorDialogShow && controlTime) {
            Runnable positiveRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "overhot dialog positiveRunnable");
                    // Pressing OK stores the time that the check above uses to suppress the next
                    // dialog.
                    PreferencesUtil.setOverHotCurrentTime();
                }
            };
            // Only one dialog at a time: a new one is created only when none exists or the current
            // one is not showing.
            if (mDialogRotate != null
                    && (mDialogRotate.getDialog() == null || (!mDialogRotate.getDialog().isShowing()))) {
                Log.d(TAG, "overhot showOverHotDialog()");
                mDialogRotate.setDialog(DialogUtil.initDialogNotCancelable(mContext, R.string.dialog_ok,
                        0, R.string.video_device_hot_tips, positiveRunnable,
                        null, null, null));
                // The new dialog is turned at once to the current screen orientation, with
                // animation.
                setOrientation(mDialogRotate.getScreenOrientation(), true);
            }
        }
    }

    /**
     * setOrientation
     *
     * @param degree    degree
     * @param animation animation
     */
    public void setOrientation(int degree, boolean animation) {
        if (mDialogRotate != null) {
            mDialogRotate.setOrientation(degree, animation);
        }
    }

    /**
     * onDestroy
     */
    public void onDestroy() {
        // If a dialog is still showing, nothing is released and the orientation listener stays
        // registered. The processor itself is not unregistered here in either case.
        if (mDialogRotate != null
                && (mDialogRotate.getDialog() == null || (!mDialogRotate.getDialog().isShowing()))) {
            mDialogRotate.setDialog(null);
            mDialogRotate = null;
            mBus.unregister(orientationChangeListener);
        }
    }

    /**
     * OrientationChangeListener
     */
    public class OrientationChangeListener {
        /**
         * @param event OrientationChanged
         */
        @Subscribe
        public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
            if (!CustomConfigurationUtil.isSupportRotation()) {
                return;
            }
            // An orientation of -1 is ignored, so the dialog keeps its last rotation.
            if (event == null || event.getOrientationChanged() == -1) {
                return;
            }
            setOrientation(event.getOrientationChanged(), true);
        }
    }
}
