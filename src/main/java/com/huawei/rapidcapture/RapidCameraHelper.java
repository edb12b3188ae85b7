/*
 * Drives the rapid-capture camera window: it supplies the full-screen window parameters and
 * layout, then reacts to the capture lifecycle callbacks from AbstractCameraHelper. When the
 * window is added, it marks the app as starting from rapid capture and opens a placeholder
 * activity. After a successful picture it closes the camera and, if the screen is interactive,
 * launches the full camera activity before stopping. The takePictureFailed and launchFailed flags
 * are written by these callbacks and read in onDestroy to decide whether the starting-from-rapid
 * mark is cleared. Follow-up work is deferred through delayed messages and tasks on mainHandler.
 */
package com.huawei.rapidcapture;

import com.huawei.camera.R;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.utils.RapidToastUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.Util;

import mivovia.material.RunnableDispatcher;
import app.shortcut.ViewAnimUtil;
import zoom.ZoomCapabilityManager;

import java.util.List;
import java.util.Set;

public final class RapidCameraHelper extends AbstractCameraHelper {
    /**
     * Overlay used to turn the screen on.
     */
    private View overlayView = null;

    /**
     * Whether takePicture failed.
     */
    private boolean takePictureFailed = true;

    /**
     * Whether launch up activity failed.
     */
    private boolean launchFailed = true;

    /**
     * Initialize RapidCameraHelper instance.
     *
     * @param context to use for the application.
     * @param listener to listen capture events
     */
    RapidCameraHelper(Context context, AbstractCameraHelper.Listener listener) {
        super(context, listener);
    }

    /**
     * Remove the overlay view from window manager view.
     *
     * @param helper instance of the RapidCameraHelper.
     */
    public static void removeOverlay(RapidCameraHelper helper) {
        // Does nothing when no overlay exists; the field is cleared even if windowManager is null,
        // so a later addOverlay builds a fresh view.
        if (helper.overlayView != null) {
            if (helper.windowManager != null) {
                helper.windowManager.removeView(helper.overlayView);
            }
            helper.overlayView = null;
        }
    }

    /**
     * Add the overlay view to the window manager view.
     *
     * @param helper instance of the RapidCameraHelper.
     */
    public static void addOverlay(RapidCameraHelper helper) {
        // The overlay is created at most once while the field is set; if windowManager is null the
        // view is still stored but never attached, and removeOverlay then only clears the field.
        if (helper.overlayView == null) {
            helper.overlayView = new View(helper.context);
            if (helper.windowManager != null) {
                Log.debug("RapidCameraHelper", "Turn screen on.");
                WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 2038, 69797160, -1);
                overlayParams.gravity = Gravity.CENTER;
                helper.windowManager.addView(helper.overlayView, overlayParams);
            }
        }
        // Posted on every call, even when an overlay already existed, and runs 500 ms later on the
        // main handler.
        helper.mainHandler.postDelayed(new SwitchedActionTask(helper, 28), 500);
    }

    @Override
    public final WindowManager.LayoutParams createLayoutParams() {
        final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 2038, 591272, -1);
        windowParams.gravity = Gravity.CENTER;
        // Window brightness is a fraction from 0 to 1, so this window asks for 70 percent of
        // maximum while it is shown.
        windowParams.screenBrightness = 0.7f;
        // Lays content out as if the navigation bar were hidden, so the layout can extend under
        // it.
        windowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        return windowParams;
    }

    @Override
    protected final int getLayoutResId() {
        // Picks the layout variant with ultra-snapshot controls only when the zoom capability
        // manager reports support.
        if (ZoomCapabilityManager.isUltraSnapshotSupported()) {
            return R.layout.rapid_capture_ultra;
        }
        return R.layout.rapid_capture_normal;
    }

    @Override
    public final void onUnbind() {
        // Without permission to draw overlays, nothing is launched and no screen-on task is
        // scheduled.
        boolean success = RapidUtil.canDrawOverlays(this.context);
        if (!success) {
            Log.error("RapidCameraHelper", "Draw overlay permission is deny, can not launch Activity when screen off !");
            return;
        }
        Log.info("RapidCameraHelper", "launcherHwCamera");
        // The launch outcome arrives through the listener: success clears launchFailed so
        // onDestroy keeps the starting-from-rapid mark, and failure sets it and stops the helper.
        RapidActivityLauncher.launchActivity(this.context, new RapidActivityLauncher.Listener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onActivityLaunchSuccess() {
                Log.info("RapidCameraHelper", "onActivityLaunchSuccess");
                RapidCameraHelper.this.launchFailed = false;
                // Blocks the calling thread for 150 ms before queuing message 2 with a further 100
                // ms delay, so the message fires at least 250 ms after success.
                SystemClock.sleep(150);
                RapidCameraHelper.this.mainHandler.sendEmptyMessageDelayed(2,
                        100);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onActivityLaunchFailure() {
                Log.error("RapidCameraHelper", "onActivityLaunchFailure");
                RapidCameraHelper.this.launchFailed = true;
                RapidCameraHelper.this.stopSelf();
            }
        }, true);
        // Only when the screen is off: the task logged as turning the screen on is delayed 1000 ms
        // on a fold-screen display and 100 ms otherwise.
        if (!RapidUtil.isScreenOn(this.context)) {
            int interval = ViewAnimUtil.isBaliFoldScreenDisplay() ? 1000 : 100;
            Log.debug("RapidCameraHelper", "Turn screen on after {} ms", interval);
            this.mainHandler.postDelayed(new RunnableDispatcher(this, 23), interval);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both flags start true and only the success callbacks clear them, so the mark set in
        // onViewAdded survives only when the picture was taken and the activity launched; for
        // example, takePictureFailed false with launchFailed true still clears it.
        if (this.takePictureFailed || this.launchFailed) {
            Util.setStartingFromRapid(false);
        }
        // close EmptyActivity
        if (RapidPlaceHolderActivity.getInstance() != null) {
            // The placeholder started in onViewAdded is finished here if it is still alive.
            Log.info("RapidCameraHelper", "finish EmptyActivity");
            SecurityUtil.safeFinishActivity(RapidPlaceHolderActivity.getInstance());
        }
    }

    @Override
    public final void onCaptureTimeout() {
        Log.info("RapidCameraHelper", "RapidCaptureBroadcast send");
        // Broadcasts the add-image action with a permission string, so only receivers holding that
        // permission get it.
        Intent addImageIntent = new Intent();
        addImageIntent.setAction("com.huawei.intent.ADDIMAGE");
        this.context.sendBroadcast(addImageIntent, "com.huawei.camera.permission.PRIVATE");
    }

    @Override
    public final void onMediaSaved() {
        // Queues message 3 one second after the image is stored.
        this.mainHandler.sendEmptyMessageDelayed(3, 1000);
    }

    @Override
    public final void onTakePictureFailure() {
        // Recorded for onDestroy, which clears the starting-from-rapid mark when this flag is
        // true.
        this.takePictureFailed = true;
        stopSelf();
    }

    @Override
    public final void onTakePictureSuccess(byte[] data, BaseUiModel uiModel) {
        Log.info("RapidCameraHelper", "onCallback called, will close camera and start hwcamera");
        this.takePictureFailed = false;
        super.onTakePictureSuccess(data, uiModel);
        closeCamera();
        // Launches the full camera only while the device is interactive; with the screen off it
        // records a launch failure and stops at once.
        boolean isScreenOn = ((PowerManager) this.context.getSystemService("power")).isInteractive();
        if (isScreenOn) {
            RapidActivityLauncher.launchActivity(this.context, new RapidActivityLauncher.Listener() {
                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onActivityLaunchSuccess() {
                    RapidCameraHelper.this.launchFailed = false;
                    // Waits 100 ms on the calling thread before stopping once the activity has
                    // launched.
                    SystemClock.sleep(100);
                    RapidCameraHelper.this.stopSelf();
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onActivityLaunchFailure() {
                    RapidCameraHelper.this.launchFailed = true;
                    RapidCameraHelper.this.stopSelf();
                }
            }, false);
            // Sent 5 seconds later whatever the launch outcome, alongside the listener callbacks.
            this.mainHandler.sendEmptyMessageDelayed(2, 5000);
        } else {
            Log.debug("RapidCameraHelper", "in screen off, do not start hwcamera");
            this.launchFailed = true;
            stopSelf();
        }
    }

    @Override
    public final void onThumbnailReady(Drawable drawable, BaseUiModel uiModel) {
        // Draws the thumbnail over a preview background in the content view, rotated by the
        // current orientation compensation.
        int compensation = RapidOrientationHelper.getCompensation();
        View previewBackground = RapidToastUtil.inflatePreviewBackground(this.context, (ViewGroup) this.contentView);
        RapidToastUtil.showPrettyPreviewBackground(previewBackground, compensation, drawable, uiModel);
    }

    @Override
    public final void onCaptureComplete(BaseUiModel uiModel) {
        // RapidTimer returns (end minus start) / 1000 from millisecond timestamps, so start 1000
        // and end 1850 give 0.85 seconds, which the toast shows.
        double elapsedSeconds = RapidTimer.getElapsedSeconds();
        int compensation = RapidOrientationHelper.getCompensation();
        if (this.contentView == null) {
            Log.info("RapidCameraHelper",
                    "mContentView is null, unable to show toast because parent view can't be found.");
            return;
        }
        View inflate = RapidToastUtil.inflate(this.context, (ViewGroup) this.contentView);
        RapidToastUtil.showPrettyToast(inflate, compensation, elapsedSeconds, uiModel);
    }

    @Override
    public final void onViewAdded() {
        // Marks the session as started from rapid capture; onDestroy clears the first mark again
        // unless both picture and launch succeeded.
        Util.setStartingFromRapid(true);
        Util.setStartingFromRapidForReport(true);
        Intent startApp = new Intent();
        Log.info("RapidCameraHelper", "startPlaceHolderActivity");
        startApp.setClass(this.context, RapidPlaceHolderActivity.class);
        // Camera was started from the launcher when the task below the top camera task is the home screen
        List<ActivityManager.AppTask> appTasks =
                ((ActivityManager) this.context.getSystemService("activity")).getAppTasks();
        // Counts as started from the launcher only when at least two tasks exist, the top task's
        // original activity class starts with the camera package prefix, and the second task's
        // base intent has the HOME category; any null along the way leaves it false.
        boolean isStartFromLauncher = false;
        if (appTasks != null) {
            // With one task or none there is no second task to inspect, so only the count is
            // logged.
            if (appTasks.size() <= 1) {
                Log.info("RapidUtil", "isHwCameraRecentTask recent size : {}", appTasks.size());
            } else {
                for (ActivityManager.AppTask task : appTasks) {
                    if (task != null && task.getTaskInfo() != null) {
                        Log.info("RapidUtil", "tasks : {}", new ComponentName[] {task.getTaskInfo().origActivity});
                    }
                }
                ActivityManager.AppTask topTask = appTasks.get(0);
                if (topTask != null) {
                    ActivityManager.RecentTaskInfo topTaskInfo = topTask.getTaskInfo();
                    if (topTaskInfo != null) {
                        ComponentName origActivity = topTaskInfo.origActivity;
                        if (origActivity != null && origActivity.getClassName().startsWith("com.huawei.camera")) {
                            ActivityManager.AppTask secondTask = appTasks.get(1);
                            if (secondTask != null) {
                                ActivityManager.RecentTaskInfo secondTaskInfo = secondTask.getTaskInfo();
                                if (secondTaskInfo != null) {
                                    Intent baseIntent = secondTaskInfo.baseIntent;
                                    if (baseIntent != null) {
                                        Set<String> categories = baseIntent.getCategories();
                                        if (categories != null) {
                                            isStartFromLauncher = categories.contains("android.intent.category.HOME");
                                            Log.info("RapidUtil", "is HwCamera start from launcher : {}",
                                                    isStartFromLauncher);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Clearing the target task applies only in the launcher case detected above.
        if (isStartFromLauncher) {
            startApp.addFlags(16384); // Intent#FLAG_ACTIVITY_CLEAR_TASK
        }
        startApp.addFlags(276824064); // Intent#FLAG_ACTIVITY_NEW_TASK | Intent#FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        // A missing activity is logged and swallowed, so the rapid-capture marks set above stay
        // set.
        try {
            this.context.startActivity(startApp);
        } catch (ActivityNotFoundException e) {
            Log.error("RapidCameraHelper", CameraUtil.getExceptionMessage(e));
        }
    }
}
