/*
 * Base activity for the camera screens: each lifecycle callback logs its span and calls an
 * overridable hook, such as onCreateExtra, onResumeTasks2 or onPauseTasks2, that subclasses fill
 * in. onCreate prepares fold, security, car ui mode and window settings around super.onCreate.
 * When the activity was started from the screen lock, onPause posts pauseTask on the main handler
 * for 1000 ms instead of running the pause tasks. The pauseDelayed flag then lets onResume cancel
 * that task and skip the resume tasks, and lets onStop run the pause tasks at once. While a
 * SecureCameraActivity is resumed, every other instance skips its pause and resume work.
 */
package mivovia.material;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.shortcut.ViewAnimUtil;
import boottime.HardBootTracker;

import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera.controller.SecureCameraActivity;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.function.resolution.uiservice.ReadJsonUtils;
import com.huawei.camera2.ui.render.zoom.circlezoom.CircleZoomUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Base camera activity that runs customizable tasks on the lifecycle changes.
 */
public abstract class BaseCameraActivity extends Activity {
    /**
     * Set by setPauseSkipped and cleared by each full onResume; while true, onPause runs the pause
     * tasks right away, even for a screen-lock start that would otherwise delay them.
     */
    private boolean skipPause = false;
    /**
     * True while pauseTask is posted and the pause tasks have not run; only handlePause clears it,
     * and onResume merely removes the posted task, so a following onStop still runs the pause
     * tasks.
     */
    private boolean pauseDelayed = false;
    /**
     * True from the run of the pause tasks until the next full onResume, so it stays false while a
     * pause started from the screen lock is still delayed.
     */
    private boolean inBackground = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runnable posted by onPause with a 1000 ms delay and removed by onResume or onStop; it is
     * built from this activity and the value 3.
     */
    private SwitchedActionTask pauseTask = new SwitchedActionTask(this, 3);

    /**
     * A tool task for onPause.
     *
     * @param activity activity instance to be operated.
     */
    public static void pauseTasksOnly(BaseCameraActivity activity) {
        // Passing false runs the flag updates and onPauseTasks2 without calling super.onPause,
        // leaving the framework's own pause call untouched.
        activity.handlePause(false);
    }

    /**
     * The flags are set before onPauseTasks2, so the hook already sees isInBackground true and no
     * pending delay; super.onPause then runs only for superPause true, which onPause passes but
     * onStop and pauseTasksOnly do not.
     */
    private void handlePause(boolean superPause) {
        Log log = Log.begin("QuickActivity", Log.Domain.WKF, "onPause");
        this.pauseDelayed = false;
        this.inBackground = true;
        Log.verbose("QuickActivity", "onPause --> onPauseTasks()");
        onPauseTasks2();
        if (superPause) {
            super.onPause();
        }
        log.end();
    }

    /**
     * Get the intent with safe.
     *
     * @return The intent after safe processing.
     */
    public final SafeIntent getSafeIntent() {
        return new SafeIntent(getIntent());
    }

    /**
     * Whether the pause of this activity is skipped.
     *
     * @return true if the pause is skipped, false otherwise
     */
    public final boolean isPauseSkipped() {
        return this.skipPause;
    }

    /**
     * Marks the pause of this activity as skipped until the next resume.
     *
     * @param pauseSkipped not used, the pause is always marked as skipped
     */
    public void setPauseSkipped(boolean pauseSkipped) {
        this.skipPause = true;
    }

    /**
     * Whether the activity is in the background: its pause tasks have run and no full resume has
     * followed yet.
     *
     * @return true while the activity is in the background
     */
    public final boolean isInBackground() {
        return this.inBackground;
    }

    /**
     * Called when the first preview frame is drawn. Subclasses extend it and call super.
     *
     * @param isRecycle true when the frame comes from a recycled (already started) activity
     */
    public void onFirstFrameDraw(boolean isRecycle) {
        Log.info("QuickActivity", "onFirstFrameDraw, isRecycle = " + isRecycle);
    }

    /**
     * Customization with onNewIntent, some specail logic can be put here.
     */
    protected void onNewIntentTasks(Intent intent) {
    }

    /**
     * Customization with onCreate, some specail logic can be put here.
     */
    protected void onCreateExtra(Bundle savedInstanceState) {
    }

    /**
     * Customization about onCreate, some specail logic can be put here.
     *
     * @return true is activity valid.
     */
    protected abstract boolean isActivityValid();

    /**
     * Customization with onResume, some specail logic can be put here.
     */
    protected void onResumeTasks2() {
    }

    /**
     * Customization with onPause, some specail logic can be put here.
     */
    protected void onPauseTasks2() {
    }

    /**
     * Customization with onRestart, some specail logic can be put here.
     */
    protected void onRestartTasks() {
    }

    /**
     * Customization with onDestroy, some specail logic can be put here.
     */
    protected void onDestroyTasks() {
    }

    /**
     * Customization with onStart, some specail logic can be put here.
     */
    protected void onStartTasks() {
    }

    /**
     * Customization with onStop, some specail logic can be put here.
     */
    protected void onStopTasks() {
    }

    /**
     * Reset the security status according to cameraEntryType.
     */
    protected final void resetSecurityStatus() {
        Log log = Log.beginTrace("QuickActivity", "resetSecurityStatus");
        int cameraEntryType = ActivityUtil.getCameraEntryType(this);
        // Entry type 32 turns the security camera status on and clears the more-menu click flag;
        // any other entry type turns the status off, so each call recomputes the status from the
        // current entry type.
        if (cameraEntryType == 32) {
            AppUtil.setSecurityCameraStatus(this, true);
            AppUtil.setSecurityCameraMoreMenuClick(false);
            // The rapid-start database update needs both entry type 32 and the isStartingFromRapid
            // extra; onResume repeats the same check.
            if (getSafeIntent().getBooleanExtra("isStartingFromRapid", false)) {
                DataBaseUtil.updateFromRapid(this);
            }
        } else {
            AppUtil.setSecurityCameraStatus(this, false);
        }
        log.end();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The boot init time is recorded only when the application is a CameraApplication whose
        // startup flag is not set yet.
        Application application = getApplication();
        if (application instanceof CameraApplication) {
            boolean isStarted = ((CameraApplication) application).isStartupFlagSet();
            if (!isStarted) {
                HardBootTracker.setInitTime(SystemClock.elapsedRealtime());
            }
        }

        Log log = Log.begin("QuickActivity", Log.Domain.WKF, "onCreate");
        ReadJsonUtils.updatePathAndSupportedNewResArch();
        // An invalid activity still calls super.onCreate, because Android throws
        // SuperNotCalledException when onCreate returns without it, and then skips all the setup
        // below.
        if (!isActivityValid()) {
            super.onCreate(savedInstanceState);
            log.end();
            return;
        }

        CircleZoomUtil.intChildView(this);
        // Replaces the launch intent with its SafeIntent wrapper, so later getIntent calls in this
        // activity and its subclasses return the wrapper.
        this.setIntent(new SafeIntent(this.getIntent()));

        // Fold products copy the display mode, and for the two product checks below also the fold
        // state, into AppUtil; the back-as-front capture state is set to 2 only for an inward fold
        // with a landscape front camera when the fold state is 1 and the display mode is 2.
        if (ProductTypeUtil.isFoldDispProduct()) {
            AppUtil.setDisplayMode(FoldScreenManager.getDisplayMode());
            if (ProductTypeUtil.isTetonProduct() || ProductTypeUtil.isBaliProduct()) {
                AppUtil.setFoldState(FoldScreenManager.getFoldState());
                Log.debug("QuickActivity", "get fold state from DMS: " + FoldScreenManager.getFoldState());
            }
            if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                    && AppUtil.getFoldState() == 1
                    && AppUtil.getDisplayMode() == 2) {
                AppUtil.setBackAsFrontCaptureState(2);
            }
            Log.debug("QuickActivity", "setDisplayMode : " + AppUtil.getDisplayMode() + ", setFoldState : " + AppUtil.getFoldState());
        }
        resetSecurityStatus();
        CameraPerformanceRecorder.onCreate();
        if (ProductTypeUtil.isCarProduct()) {
            Configuration config = getResources().getConfiguration();
            // Only the ui mode type bits are compared; if they are not UI_MODE_TYPE_CAR they are
            // replaced and the night bits kept. Example: uiMode 0x21 (night yes, type normal 1)
            // has type 1, not car 3, so the new value is (0x21 & ~0x0f) | 3 = 0x23.
            int currentUiMode = config.uiMode & Configuration.UI_MODE_TYPE_MASK;
            androidx.activity.result.MessageLog.debugInt("currentUiMode is ", currentUiMode, "QuickActivity");
            if (currentUiMode != Configuration.UI_MODE_TYPE_CAR) {
                Log.info("QuickActivity", "update hw ui mode to car.");
                config.uiMode = (config.uiMode & ~Configuration.UI_MODE_TYPE_MASK) | Configuration.UI_MODE_TYPE_CAR;
                DisplayMetrics dm = getResources().getDisplayMetrics();
                getResources().updateConfiguration(config, dm);
            }
        }

        // Request the startup thumbnail in background.
        Log.info("b", "requireStartupThumbnail");
        // The startup thumbnail work goes to the single thread executor; if the executor rejects
        // it, only a warning is logged and onCreate carries on.
        try {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new BackgroundTask(this, 6));
        } catch (RejectedExecutionException e) {
            Log.warn("b", "requireStartupThumbnail catch RejectedExecutionException!");
        }
        LandscapeUtil.setOrientationForDockMode(this);
        super.onCreate(savedInstanceState);
        onCreateExtra(savedInstanceState);
        log.end();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        String exceptionMessage = "";
        try {
            // The window extension class is looked up by reflection, so devices without it only
            // log an error; each matching declared inner class is built around this window's
            // LayoutParams and setDisplaySideMode is invoked on it with 1.
            Class<?> clazz = Class.forName("com.huawei.android.view.WindowManagerEx");
            Class<?>[] innerClazz = clazz.getDeclaredClasses();
            for (Class<?> inner : innerClazz) {
                String s = inner.getName();
                Log.debug("QuickActivity", "inner class is " + inner.getName());
                if ("com.huawei.android.view.WindowManagerEx$LayoutParamsEx".equals(s)) {
                    Constructor<?> constructor = inner.getConstructor(WindowManager.LayoutParams.class);
                    Object object = constructor.newInstance(params);
                    Method method = inner.getMethod("setDisplaySideMode", int.class);
                    method.invoke(object, 1);
                    Log.debug("QuickActivity", "set display side mode = 2 success");
                }
            }
        } catch (ClassNotFoundException e) {
            exceptionMessage = "no class name is com.huawei.android.view.WindowManagerEx" + ".LayoutParamsEx";
        } catch (NoSuchMethodException e) {
            exceptionMessage = "no method name is setDisplaySideMode";
        } catch (IllegalAccessException e) {
            exceptionMessage = "illegal access error";
        } catch (InstantiationException e) {
            exceptionMessage = "no instants error";
        } catch (InvocationTargetException e) {
            exceptionMessage = "invocation target error";
        }

        // Each reflection failure above becomes a one-line message; the message stays unset when
        // no checked exception was thrown, including when no inner class name matched.
        if (exceptionMessage.length() != 0) {
            Log.error("QuickActivity", exceptionMessage);
        }

        Log.info("QuickActivity", "setWideColorGamut.");
        // The wide color gamut mode is requested only when the current configuration reports a
        // wide gamut screen; otherwise the window keeps its default color mode.
        if (getResources().getConfiguration().isScreenWideColorGamut()) {
            Log.info("QuickActivity", "isScreenWideColorGamut.");
            this.getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        }
    }

    @Override
    protected final void onDestroy() {
        Log log = Log.begin("QuickActivity", Log.Domain.WKF, "onDestroy");
        DataBaseUtil.resetConditionStatus();
        onDestroyTasks();
        super.onDestroy();
        ActivityUtil.checkThreadInfo();
        log.end();
    }

    @Override
    protected final void onNewIntent(@NonNull Intent intent) {
        Log log = Log.begin("QuickActivity", Log.Domain.WKF, "onNewIntent");
        SafeIntent safeIntent = new SafeIntent(intent);
        // The wrapped intent is stored before resetSecurityStatus, which reads the entry type and
        // the isStartingFromRapid extra through getSafeIntent.
        ActivityUtil.setIntent(this, safeIntent);
        resetSecurityStatus();
        Log.verbose("QuickActivity", "Intent Action = " + safeIntent.getAction());
        super.onNewIntent(intent);
        onNewIntentTasks(intent);
        log.end();
    }

    @Override
    protected void onPause() {
        // Three cases: a non-secure instance while SecureCameraActivity is resumed only calls
        // super.onPause; a skipped pause, a start not from the screen lock, or a resumed secure
        // activity (reachable here only by the secure activity itself) runs the pause tasks now;
        // any other screen-lock start posts them for 1000 ms.
        if (!(this instanceof SecureCameraActivity) && ActivityUtil.isSecureCameraActivityOnResumed()) {
            Log.warn("QuickActivity", "SecureCameraActivity has onResumed, skip onPause of CameraActivity");
        } else if (this.skipPause || !ActivityUtil.isCalledFromScreenLock(getSafeIntent()) || ActivityUtil.isSecureCameraActivityOnResumed()) {
            // handlePause(true) already calls super.onPause, so this branch returns to avoid a
            // second call.
            handlePause(true);
            return;
        } else {
            if (ActivityUtil.isCalledFromScreenLock(getSafeIntent())) {
                Log.info("QuickActivity", "onPause, delay pause task when activity is started from ScreenLock.");
            }
            this.pauseDelayed = true;
            this.mainHandler.postDelayed(this.pauseTask, 1000);
        }
        super.onPause();
    }

    @Override
    protected final void onRestart() {
        Log log = Log.begin("QuickActivity", Log.Domain.WKF, "onActivityRestart");
        super.onRestart();
        if (!ActivityUtil.isSecureCamera(this) && !ViewAnimUtil.isBaliFoldScreenDisplay()) {
            resetSecurityStatus();
        }
        onRestartTasks();
        log.end();
    }

    @Override
    protected final void onResume() {
        if (!(this instanceof SecureCameraActivity) && ActivityUtil.isSecureCameraActivityOnResumed()) {
            Log.warn("QuickActivity", "SecureCameraActivity has onResumed, skip onResume of CameraActivity");
        } else if (!this.pauseDelayed) {
            Log log = Log.begin("QuickActivity", Log.Domain.WKF, "onResume");
            this.skipPause = false;
            this.inBackground = false;
            if (ActivityUtil.getCameraEntryType(this) == 32 && this.getSafeIntent().getBooleanExtra("isStartingFromRapid", false)) {
                DataBaseUtil.updateFromRapid(this);
            }
            AppUtil.setIsRecording(false);
            AppUtil.setIsCapturing(false);
            WatchConnectServiceManager.getInstance().setIsBlackScreenShowing(false);
            CameraPerformanceRecorder.onResume();
            ActivityUtil.setEntryType(ActivityUtil.getCameraEntryType(this));
            Log.verbose("QuickActivity", "onResume --> onResumeTasks()");
            onResumeTasks2();
            AppUtil.setIsEnteringOrExitingCollaborate(false);
            try {
                // An IllegalArgumentException from super.onResume is logged and does not leave
                // onResume, so the log span still ends.
                super.onResume();
            } catch (IllegalArgumentException e) {
                Log.error("QuickActivity", "super resume error: " + e.getMessage());
            }
            log.end();
            return;
        } else {
            // The resume tasks are skipped because the pause tasks never ran; pauseDelayed is not
            // cleared here, so a later onStop still runs handlePause(false).
            Log.info("QuickActivity", "onResume, cancel delaying pause task and return.");
            this.mainHandler.removeCallbacks(this.pauseTask);
        }
        super.onResume();
    }

    @Override
    protected final void onStart() {
        Log log = Log.begin("QuickActivity", Log.Domain.WKF, "onStart");
        onStartTasks();
        super.onStart();
        log.end();
    }

    @Override
    protected final void onStop() {
        // A pause still pending at stop is cancelled and run now without super.onPause, which the
        // framework already called through onPause, so the pause tasks run before onStopTasks.
        if (this.pauseDelayed) {
            Log.info("QuickActivity", "onStop, cancel delaying pause task and execute it now.");
            this.mainHandler.removeCallbacks(this.pauseTask);
            handlePause(false);
        }

        if (isChangingConfigurations()) {
            Log.verbose("QuickActivity", "changing configurations");
        }

        Log log = Log.begin("QuickActivity", Log.Domain.WKF, "onStop");
        onStopTasks();
        super.onStop();
        ActivityUtil.checkThreadInfo();
        AppUtil.setRapidServiceTimeString("");
        Executor executor = HandlerThreadUtil.SINGLE_THREAD_EXECUTOR;
        executor.execute(new RunnableDispatcher(this, 1));
        log.end();
    }
}
