/*
 * Acts as the process-wide Application: onCreate records the boot start time, initialises app
 * utilities, the resolution configuration and preferences, and it also relays calls between
 * components. Each listener kind has one slot filled by its setter; a later notify call forwards
 * to whatever is in the slot, and does nothing while it is null. Besides listeners, it keeps
 * simple shared flags: startup, secondary-ready and resolution-changing. The resolution flag
 * changes on every begin or end notification, even when no listener is set. None of the slots are
 * synchronised, so the last setter call wins.
 */
package com.huawei.camera2.controller;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import com.huawei.camera2.function.resolution.uiservice.ReadJsonUtils;
import com.huawei.camera2.function.thumbnail.ThumbnailUpdatedNotifier;
import com.huawei.camera2.function.timercapture.CountDownTimer;
import com.huawei.camera2.plugin.CameraExternalPluginInfoManagerInterface;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import app.shortcut.ShortcutRegistry;

import mivovia.material.ActionRunnable2;

import boottime.HardBootTracker;

import com.huawei.camera2.plugin.CameraExternalPluginInfoManagerImpl;

import unnamed.PostStorageHelper;

/**
 * Application-wide holder for listeners that are notified across components; each setter keeps one
 * listener and replaces the previous one.
 */
public class CameraApplication extends Application implements ThumbnailUpdatedNotifier {
    public static final int defaultValue = 0;
    private CollaborateListener collaborateListener;
    private CollaborateCaptureAnimationListener collaborateCaptureAnimationListener;
    private CollaborateSurfaceChangeListener collaborateSurfaceChangeListener;
    private CountDownTimer.OnCountDownStatusListener countDownStatusListener;
    private CameraExternalPluginInfoManagerImpl cameraExternalPluginInfoManager = null;
    private ModeSwitchChangeListener modeSwitchChangeListener;
    private ResolutionChangeListener resolutionChangeListener;
    /**
     * Volatile, so a thread calling isResolutionChanging sees the latest value written by the
     * begin or end notification on another thread.
     */
    private volatile boolean resolutionChanging = false;
    /**
     * Starts true and changes only through setSecondaryReady.
     */
    private boolean secondaryReadyFlag = true;
    /**
     * True from process start until clearStartupFlag is called.
     */
    private boolean startupFlag = true;
    /**
     * One slot shared by setOnThumbnailUpdatedCallback and removeOnThumbnailUpdatedCallback;
     * onThumbnailUpdated runs whatever it holds.
     */
    private Runnable thumbnailUpdatedCallback = null;

    /**
     * Static nested, so it can be created without a CameraApplication instance.
     */
    public static class ShortcutReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Both values are logged before returning, so the log shows which of the two was null.
            if (context == null || intent == null) {
                Log.error("ShortcutReceiver", "onReceive: context=" + context + ", intent=" + intent);
                return;
            }
            // A null action matches neither constant, because the constant is the receiver of
            // equals, so no shortcut rebuild happens.
            String action = intent.getAction();
            // The locale is compared ignoring case and the package action exactly; either one
            // rebuilds the shortcuts, since a locale change or an app update can make them out of
            // date.
            if ("android.intent.action.LOCALE_CHANGED".equalsIgnoreCase(action) || "android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
                Log.debug("ShortcutReceiver", "ShortcutReceiver onReceive,action:" + action);
                ShortcutRegistry.checkAndInitShortcut(context, true);
            }
        }
    }

    public interface CollaborateSurfaceChangeListener {
        void surfaceChanged(int width, int height);
    }

    public interface CollaborateCaptureAnimationListener {
        void onCapture();
    }

    public interface CollaborateListener {
        void collaborate(Surface surface);

        void enableSurfaceSharing(boolean enable);

        void exitCollaborate();

        void registerWatchSurface(Surface surface);

        void showWatchConnectDialogWhenCameraFront();
    }

    public interface ModeSwitchChangeListener {
        void onSwitchModeBegin(String oldModeName, String newModeName);

        void onSwitchModeEnd();
    }

    public interface ResolutionChangeListener {
        void onResolutionChangeBegin();

        void onResolutionChangeEnd();
    }

    /**
     * One-way; nothing in this class sets startupFlag back to true.
     */
    public final void clearStartupFlag() {
        this.startupFlag = false;
    }

    /**
     * Forwards to collaborateListener on the caller's thread; with no listener set, the surface is
     * simply dropped.
     */
    public final void notifyCollaborate(Surface surface) {
        if (this.collaborateListener != null) {
            this.collaborateListener.collaborate(surface);
        }
    }

    public final void notifyCaptureAnimation() {
        if (this.collaborateCaptureAnimationListener != null) {
            this.collaborateCaptureAnimationListener.onCapture();
        }
    }

    /**
     * Uses the same collaborateListener as notifyCollaborate, exitCollaborate2, addWatchSurface
     * and showWatchConnectDialog, so one object receives all five collaborate calls.
     */
    public final void enableSurfaceSharing2(boolean enable) {
        if (this.collaborateListener != null) {
            this.collaborateListener.enableSurfaceSharing(enable);
        }
    }

    public final void exitCollaborate2() {
        if (this.collaborateListener != null) {
            this.collaborateListener.exitCollaborate();
        }
    }

    /**
     * Returns null until setCountDownStatusListener has been called with a listener.
     */
    public final CountDownTimer.OnCountDownStatusListener getCountDownStatusListener() {
        return this.countDownStatusListener;
    }

    /**
     * Created lazily on first use and reused after that; this is not synchronised.
     */
    public final CameraExternalPluginInfoManagerInterface getCameraExternalPluginInfoManager() {
        if (this.cameraExternalPluginInfoManager == null) {
            this.cameraExternalPluginInfoManager = new CameraExternalPluginInfoManagerImpl();
        }
        return this.cameraExternalPluginInfoManager;
    }

    public final boolean isStartupFlagSet() {
        return this.startupFlag;
    }

    public final boolean isSecondaryReady() {
        return this.secondaryReadyFlag;
    }

    public final void notifyResolutionChangeBegin() {
        // The flag is set before the listener runs, so a listener that calls isResolutionChanging
        // inside onResolutionChangeBegin already sees true.
        this.resolutionChanging = true;
        if (this.resolutionChangeListener != null) {
            this.resolutionChangeListener.onResolutionChangeBegin();
        }
    }

    public final void notifyResolutionChangeEnd() {
        // Cleared before onResolutionChangeEnd runs, so inside that callback isResolutionChanging
        // already returns false.
        this.resolutionChanging = false;
        if (this.resolutionChangeListener != null) {
            this.resolutionChangeListener.onResolutionChangeEnd();
        }
    }

    public final void notifySwitchModeBegin(String oldModeName, String newModeName) {
        // The debug line is written only when a listener received the call, so a missing log entry
        // means no listener was set.
        if (this.modeSwitchChangeListener != null) {
            this.modeSwitchChangeListener.onSwitchModeBegin(oldModeName, newModeName);
            Log.debug("CameraApplication", "onSwitchModeBegin: ");
        }
    }

    public final void notifySwitchModeEnd() {
        if (this.modeSwitchChangeListener != null) {
            this.modeSwitchChangeListener.onSwitchModeEnd();
            Log.debug("CameraApplication", "onSwitchModeEnd: ");
        }
    }

    public final void addWatchSurface(Surface surface) {
        if (this.collaborateListener != null) {
            this.collaborateListener.registerWatchSurface(surface);
        }
    }

    /**
     * Passing null empties the slot, which turns notifyCaptureAnimation into a no-op.
     */
    public final void setCollaborateCaptureAnimationListener(CollaborateCaptureAnimationListener l) {
        this.collaborateCaptureAnimationListener = l;
    }

    @Override
    public final void onCreate() {
        // Recorded first, before any other startup work, so the boot-time measurement covers the
        // whole of onCreate.
        HardBootTracker.setHardBootStartTime(SystemClock.elapsedRealtime());
        Log fun = Log.begin("CameraApplication", "CameraApplicationOnCreate=" + this);
        Log fun2 = Log.beginTrace("CameraApplication", "super.onCreate");
        super.onCreate();
        fun2.end();
        fun2 = Log.beginTrace("CameraApplication", "AppUtil.initialize");
        AppUtil.initialize(this);
        // Must run before getIsNewResolutionArch, which reads the state it sets.
        ReadJsonUtils.updatePathAndSupportedNewResArch();
        // Reads the state that updatePathAndSupportedNewResArch just set; when the new layout is
        // not in use, nothing is posted.
        if (ReadJsonUtils.getIsNewResolutionArch()) {
            // The extra work for the new resolution layout is posted to a handler thread so it
            // does not delay startup.
            new Handler(HandlerThreadUtil.getLooper()).post(new ActionRunnable2(0));
        }
        // Ends the trace after only posting the runnable, so the time of the posted work is not
        // counted in this span.
        fun2.end();
        Log log = Log.beginTrace("CameraApplication", "PreferencesUtil.init");
        // Called last; other components also call PreferencesUtil.init before use.
        PreferencesUtil.init(this);
        // PreferencesUtil.init is also called by other components, so each of them can run before
        // or after this point.
        log.end();
        fun.end();
    }

    @Override
    public final void onLowMemory() {
        // Only logs the event; no memory is released here before the superclass call.
        Log.info("CameraApplication", Log.Domain.RPT, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public final void onTerminate() {
        Log.verbose("CameraApplication", "onTerminate!");
        super.onTerminate();
        // onTerminate is normally only called on emulators, so this release cannot be relied on
        // for real devices.
        PostStorageHelper.release();
    }

    @Override
    public final void onThumbnailUpdated() {
        // The callback runs synchronously on the thread that reports the thumbnail update.
        if (this.thumbnailUpdatedCallback != null) {
            this.thumbnailUpdatedCallback.run();
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        // The level is logged as the raw integer passed by the system, then handed to the
        // superclass unchanged.
        Log.info("CameraApplication", Log.Domain.RPT, "onTrimMemory:" + level);
        super.onTrimMemory(level);
    }

    public final void setCollaborateListener(CollaborateListener l) {
        this.collaborateListener = l;
    }

    public final void setCollaborateSurfaceChangeListener(CollaborateSurfaceChangeListener l) {
        this.collaborateSurfaceChangeListener = l;
    }

    /**
     * Overwrites the flag unconditionally; isSecondaryReady returns the last value set, or true if
     * never set.
     */
    public final void setSecondaryReady(boolean secondaryReady) {
        this.secondaryReadyFlag = secondaryReady;
    }

    @Override
    public final void removeOnThumbnailUpdatedCallback(Runnable callback) {
        // Clears the callback only if the caller still owns it, so a newer callback is not removed
        // by an older owner.
        if (this.thumbnailUpdatedCallback == callback) {
            // Compared by reference, so an equal but different Runnable instance does not clear
            // the slot.
            this.thumbnailUpdatedCallback = null;
        }
    }

    public final void setModeSwitchChangeListener(ModeSwitchChangeListener l) {
        this.modeSwitchChangeListener = l;
    }

    @Override
    public final void setOnThumbnailUpdatedCallback(Runnable callback) {
        // Replaces any earlier callback silently; a later removal by the earlier owner then finds
        // a different instance and does nothing.
        this.thumbnailUpdatedCallback = callback;
    }

    public final void setCountDownStatusListener(CountDownTimer.OnCountDownStatusListener countDownStatusListener) {
        this.countDownStatusListener = countDownStatusListener;
    }

    /**
     * Whether a resolution change has begun and not yet ended.
     *
     * @return true while the resolution changes
     */
    public final boolean isResolutionChanging() {
        // Read without locking, relying on the volatile field, so callers may see a value that
        // changes right after the call returns.
        return this.resolutionChanging;
    }

    public final void setResolutionChangeListener(ResolutionChangeListener l) {
        this.resolutionChangeListener = l;
    }

    public final void showWatchConnectDialog() {
        if (this.collaborateListener != null) {
            this.collaborateListener.showWatchConnectDialogWhenCameraFront();
        }
    }

    /**
     * Width and height are passed through unchanged; nothing checks them for zero or negative
     * values.
     */
    public final void notifySurfaceChanged(int width, int height) {
        if (this.collaborateSurfaceChangeListener != null) {
            this.collaborateSurfaceChangeListener.surfaceChanged(width, height);
        }
    }
}
