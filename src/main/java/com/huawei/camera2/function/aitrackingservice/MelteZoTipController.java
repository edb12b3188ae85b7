/*
 * Drives the AI tracking hint texts and toasts through a TipsPlatformService, with delayed work
 * posted on a main-looper Handler. initTipTexts loads the texts and raises toastMustHide, so
 * showTip shows nothing until clearToastHide lowers it; setTipsSuspended blocks showTip the same
 * way. Tracking-type and tracking-state callbacks go through showTip, which records the text in
 * currentTip and schedules hideTipTask. Picture-in-picture events in onPipStateChanged call the
 * service and the announcer directly. release hides the tip, drops the service and clears every
 * queued handler task, after which showTip only logs.
 */
package com.huawei.camera2.function.aitrackingservice;

import com.huawei.camera.R;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.ShowDispatchTask;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import mivovia.material.RunnableDispatcher;

import android.view.View;
import unnamed.TeleTrackView;

/**
 * Ai tracking tip controller.
 */
public final class MelteZoTipController {
    private TipsPlatformService tipService;
    private View announcer;
    /**
     * Text last passed to showTip; a repeat of it is ignored, and hideTipTask compares against it.
     */
    private String currentTip = "";
    /**
     * Accessibility text waiting for showTipTask; it is emptied once shown.
     */
    private String pendingTip = "";
    /**
     * Set by initTipTexts and cleared by clearToastHide; while it is true, showTip shows nothing.
     */
    private boolean toastMustHide = false;
    private boolean tipsSuspended;
    /**
     * Every tip text keeps this empty default unless initTipTexts loads it.
     */
    private String melteZoTip = "";
    private String idleTip = "";
    private String pipEnterTip = "";
    private String pipSuccessTip = "";
    private String trackingStopTip = "";
    private String accessibilityTip = "";
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean pipViewClosed = false;
    /**
     * Hides the tip text only when currentTip equals idleTip; any other current tip stays visible
     * when this runs.
     */
    private Runnable hideTipTask = new Runnable() {
        @Override
        public final void run() {
            if (MelteZoTipController.this.tipService != null) {
                if (MelteZoTipController.this.currentTip.equals(idleTip)) {
                    MelteZoTipController.this.tipService.hideTipText();
                }
            }
        }
    };
    /**
     * Shows the accessibility text queued by onPipStateChanged for flag 4; a flag 1 event removes
     * it before it runs.
     */
    private Runnable showTipTask = new Runnable() {
        @Override
        public final void run() {
            if (MelteZoTipController.this.tipService != null) {
                MelteZoTipController.this.tipService.showTipText(MelteZoTipController.this.pendingTip);
                MelteZoTipController.this.pendingTip = "";
            }
        }
    };

    public MelteZoTipController(TipsPlatformService tipService) {
        this.tipService = tipService;
    }

    /**
     * Release.
     */
    public static void release(MelteZoTipController controller) {
        // The hide happens while tipService is still set, because hideTip does nothing once it is
        // null; a null token removes every queued callback and message, including delayed tips.
        controller.hideTip();
        controller.tipService = null;
        controller.handler.removeCallbacksAndMessages(null);
    }

    public static void clearToastHide(MelteZoTipController controller) {
        controller.toastMustHide = false;
    }

    private void showTip(String tip) {
        String errorMsg;
        // Suppression is checked before the null checks, so a suppressed call logs the
        // toastMustHide value even after release.
        if (tipsSuspended || toastMustHide) {
            errorMsg = "isToastMustHide = " + toastMustHide;
        } else if (handler == null || tipService == null) {
            errorMsg = "tipService or handle is null";
        } else {
            // The tracking text is shown every time, even when it is already current, and gets no
            // scheduled hide.
            if (tip.equals(melteZoTip)) {
                currentTip = tip;
                tipService.showTipText(tip);
                handler.removeCallbacksAndMessages(hideTipTask);
                return;
            } else if (currentTip.equals(tip)) {
                return;
            } else {
                currentTip = tip;
                tipService.showTipText(tip);
                handler.removeCallbacksAndMessages(hideTipTask);
                // Example: showing idleTip makes it current and posts hideTipTask, which hides it
                // 3000 ms later unless another text has become current by then.
                handler.postDelayed(hideTipTask, 3000L);
                return;
            }
        }
        Log.debug("e", errorMsg);
    }

    /**
     * Init tip texts.
     */
    public final void initTipTexts() {
        try {
            // When the vlog tool is supported, nothing is loaded and every tip field stays at its
            // default.
            if (!CustUtil.isVlogToolSupported()) {
                melteZoTip = LocalizeUtil.getLocalizeString(
                        AppUtil.getContext().getString(R.string.ai_tracking_text), 2);
                idleTip = AppUtil.getContext().getString(R.string.ai_tracking_choose_photo);
                pipEnterTip = AppUtil.getContext().getString(R.string.ai_tracking_text_track_start_expand);
                pipSuccessTip = AppUtil.getContext().getString(R.string.ai_tracking_text_track_start_expand_success);
                trackingStopTip = AppUtil.getContext().getString(R.string.ai_tracking_text_track_stop_expand);
                accessibilityTip = AppUtil.getContext().getString(R.string.ai_tracking_text_track_start_accessibility);
            }
        } catch (Resources.NotFoundException e) {
            Log.error("e", "resource not found");
        }
        // Set even when a resource is missing, so tips stay suppressed until clearToastHide runs.
        toastMustHide = true;
        handler.postDelayed(new RunnableDispatcher(this, 3), 2000L);
    }

    /**
     * PostPendingTask.
     */
    public final void postPendingTask() {
        handler.post(new SwitchedActionTask(this, 4));
    }

    /**
     * Shows the ai tracking tip when the track type is ai tracking.
     *
     * @param type type
     */
    public final void onTrackTypeChanged(MelteZoPresenter.TrackType type) {
        if (type == MelteZoPresenter.TrackType.AI_TRACKING) {
            // Setting currentTip first does not block showTip, because the tracking text is
            // matched before the duplicate test.
            currentTip = melteZoTip;
            showTip(currentTip);
        }
    }

    public final void onTrackingStatsChanged(MelteZoPresenter.TrackingStats newStats) {
        // IDLE shows the tracking text; every other state shows idleTip, which is the only text
        // hideTipTask removes after its delay.
        showTip(newStats == MelteZoPresenter.TrackingStats.IDLE ? melteZoTip : idleTip);
    }

    /**
     * Dismiss toast delayed.
     */
    public static void dismissToastDelayed(MelteZoTipController controller) {
        TipsPlatformService tipsPlatformService = controller.tipService;
        if (tipsPlatformService != null) {
            tipsPlatformService.hideToast();
        }
        // The task is queued 50 ms later even when tipService is null and no toast was hidden.
        controller.handler.postDelayed(new ShowDispatchTask(controller, 5), 50L);
    }

    /**
     * Hide tip.
     */
    public final void hideTip() {
        if (handler != null && tipService != null) {
            tipService.hideTipText();
        }
    }

    /**
     * Sets tips suspended.
     *
     * @param suspended if the tip is pause
     */
    public final void setTipsSuspended(boolean suspended) {
        tipsSuspended = suspended;
    }

    /**
     * Sets pip view closed.
     */
    public final void setPipViewClosed(boolean pipViewClosed) {
        this.pipViewClosed = pipViewClosed;
    }

    /**
     * Sets announcer.
     *
     * @param announcer announcer
     */
    public final void setAnnouncer(TeleTrackView announcer) {
        this.announcer = announcer;
    }

    /**
     * On pip state changed.
     *
     * @param flagPipType flagPipType
     * @param tipTextId tipTextId
     */
    public final void onPipStateChanged(int flagPipType, int tipTextId) {
        // Nothing happens while the pip view is closed or when tipTextId is -1, and tipTextId is
        // not read otherwise; both cases log the pipViewClosed flag.
        if (pipViewClosed || tipTextId == -1) {
            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("Pip view closed "), pipViewClosed, "e");
            return;
        }
        // Flags 1, 2 and 4 use announcer and tipService, so setAnnouncer must have run before
        // those events arrive.
        if (flagPipType != 1) {
            if (flagPipType == 2) {
                String pipEnterTipText = pipEnterTip;
                // The stored flag defaults to true and is switched to false on the first enter
                // event, so the enter tip appears only while it is still true; later calls only
                // hide the current tip.
                boolean isTipFirst = "true".equals(
                        PreferencesUtil.readString("persist_never_restore", "is-first-pip-tip-enter", "true"));
                if (isTipFirst) {
                    PreferencesUtil.writeString("persist_never_restore", "is-first-pip-tip-enter", "false");
                }
                tipService.hideTipText();
                if (isTipFirst) {
                    tipService.showTipText(pipEnterTipText, true);
                    announcer.announceForAccessibility(pipEnterTipText);
                }
            } else if (flagPipType != 4) {
                // Flag values other than 1, 2 and 4 only hide the tip.
                hideTip();
            } else {
                String accessibilityText = accessibilityTip;
                tipService.hideToast();
                Handler handlerInner = handler;
                if (handlerInner != null) {
                    // The text is shown by showTipTask 90 ms later; removing the earlier post
                    // first means quick repeats show the text once.
                    pendingTip = accessibilityText;
                    handlerInner.removeCallbacks(showTipTask);
                    handler.postDelayed(showTipTask, 90L);
                    announcer.announceForAccessibility(accessibilityText);
                }
            }
        } else {
            String pipSuccessTipText = pipSuccessTip;
            // only tip once, the flag stored in persistence stops the tip afterwards.
            boolean isTipFirst = "true".equals(
                    PreferencesUtil.readString("persist_never_restore", "is-first-pip-tip-success", "true"));
            if (isTipFirst) {
                PreferencesUtil.writeString("persist_never_restore", "is-first-pip-tip-success", "false");
            }
            tipService.hideTipText();
            if (isTipFirst) {
                tipService.showTipText(pipSuccessTipText, true);
                announcer.announceForAccessibility(pipSuccessTipText);
            }

            String trackingStopTipText = trackingStopTip;
            tipService.hideTipText();
            // Drops any accessibility tip still waiting from flag 4, so it cannot appear after the
            // stop toast.
            handler.removeCallbacks(showTipTask);
            // The stop toast is shown on every success event, after the one-time success tip.
            tipService.showToast(trackingStopTipText, 2000);
            announcer.announceForAccessibility(trackingStopTipText);
        }
    }
}
