/*
 * Shows the tracking and tele-tracking tips, toasts and accessibility announcements through a
 * TipsPlatformService, with delayed hides posted on a main-looper Handler. attach() loads the
 * localized strings and then opens a window of about 2050 ms in which showTips refuses to show
 * anything. showTips is also blocked while the gimbal is connecting. currentString holds the tip
 * last shown, so a repeated tracking tip is skipped and the delayed hide only takes effect while
 * that tip is still current. detach() clears tipService on the handler thread, and after that
 * every tip path returns early.
 */
package com.huawei.camera2.function.aitrackingservice;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.function.aitrackingservice.view.TrackingView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

public class TrackingTipService {
    private static final String TAG = TrackingTipService.class.getSimpleName();
    private static final int TRACK_OBJECT_DISTANCE = 2;
    private static final int HIDE_TOAST_DURATION = 2000;
    private static final int HIDE_TIPS_DURATION = 3000;
    private static final int SHOW_TIPS_DELAY = 3000;
    private static final int SHOW_TIPS_DURATION = 50;
    private String currentString = "";
    private boolean isToastMustHide = false;
    private String melteZoIdleTips = "";
    private String melteZoTrackingTips = "";
    private String teleTrackingEnter = "";
    private String teleTrackingExit = "";
    private String teleTrackingSuccess = "";
    private String teleTrackingLost = "";
    private boolean isGimbalConnecting;
    private TipsPlatformService tipService;
    private TrackingView trackingView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isPipViewClosed = false;
    /**
     * Hides the tip only if the tracking tip is still the current one, so a later tip is not
     * cleared by an earlier timer.
     */
    private Runnable hideMelteZoTrackingTipsRunable = new Runnable() {
        @Override
        public void run() {
            if(tipService != null && currentString.equals(melteZoTrackingTips)) {
                tipService.hideTipText();
            }
        }
    };

    public TrackingTipService(TipsPlatformService service) {
        tipService = service;
    }

    /**
     * Blocks showTips right away, hides the toast after 2000 ms, then lifts the block 50 ms later,
     * so tips are suppressed for about 2050 ms in all.
     */
    private void hideToast() {
        isToastMustHide = true;
        handler.postDelayed(() -> {
            if (tipService != null) {
                tipService.hideToast();
            }
            handler.postDelayed(() -> isToastMustHide = false, SHOW_TIPS_DURATION);
        }, HIDE_TOAST_DURATION);
    }

    /**
     * A key that was never written reads as "true", so the first call for each key returns true
     * and stores "false", and every later call returns false.
     */
    private boolean isFirstShow(String key) {
        String result = PreferencesUtil.readString("persist_never_restore", key, "true");
        if ("true".equals(result)) {
            PreferencesUtil.writeString("persist_never_restore", key, "false");
            return true;
        }
        return false;
    }

    private void showTips(String targetString) {
        if (isGimbalConnecting || isToastMustHide) {
            Log.info(TAG,"isToastMustHide = "+isToastMustHide);
            return;
        }
        if (handler == null || tipService == null) {
            Log.debug(TAG,"tipService or handle is null");
            return;
        }
        // The idle tip is shown again on every call, with no duplicate check and no timed hide, so
        // it stays until other text replaces it.
        if (targetString.equals(melteZoIdleTips)) {
            currentString = targetString;
            tipService.showTipText(currentString);
            handler.removeCallbacksAndMessages(hideMelteZoTrackingTipsRunable);
        } else {
            // Any other tip that matches the current one is ignored; a new one is shown and its
            // hide is scheduled 3000 ms later.
            if (currentString.equals(targetString)) {
                return;
            }
            currentString = targetString;
            tipService.showTipText(currentString);
            handler.removeCallbacksAndMessages(hideMelteZoTrackingTipsRunable);
            handler.postDelayed(hideMelteZoTrackingTipsRunable, HIDE_TIPS_DURATION);
        }
    }

    /**
     * trackingView must already be set through setTrackView, because it is dereferenced here to
     * announce the text.
     */
    private void updateSuccessTip(final String tips) {
        tipService.showToast(tips, HIDE_TOAST_DURATION);
        trackingView.announceForAccessibility(tips);
    }

    /**
     * Always clears the tip text first, so passing show=false only removes the current tip.
     */
    private void updateTeleTrackingTip(final String tips, boolean show) {
        tipService.hideTipText();
        if (show) {
            tipService.showTipText(tips, true);
            trackingView.announceForAccessibility(tips);
        }
    }

    /**
     * If any string is missing, the ones after it keep their earlier values, which start empty,
     * and hideToast still runs.
     */
    public void attach() {
        try {
            String trackObjectDistance = AppUtil.getContext().getString(R.string.untracking);
            melteZoIdleTips = LocalizeUtil.getLocalizeString(trackObjectDistance , TRACK_OBJECT_DISTANCE);
            melteZoTrackingTips = AppUtil.getContext().getString(R.string.track_success);
            teleTrackingEnter = AppUtil.getContext().getString(R.string.enter_tele_tracking);
            teleTrackingExit = AppUtil.getContext().getString(R.string.exit_tele_tracking);
            teleTrackingSuccess = AppUtil.getContext().getString(R.string.tele_track_success);
            teleTrackingLost = AppUtil.getContext().getString(R.string.tele_track_lost);
        } catch (Resources.NotFoundException e) {
            Log.error(TAG, "resource not found");
        }

        hideToast();
    }

    public void detach() {

        // Posted to the main looper, so tipService is cleared on the same thread as the delayed
        // runnables; removing every callback then drops any pending hides.
        handler.post(() -> {
            hideTips();
            tipService = null;
            handler.removeCallbacksAndMessages(null);
        });
    }

    /**
     * currentString is set before showTips, which still shows the tip because the idle branch has
     * no duplicate check.
     */
    public void handleTips(MelteZoPresenter.TrackType mode) {
        if (mode == MelteZoPresenter.TrackType.AI_TRACKING) {
            currentString = melteZoIdleTips;
            showTips(currentString);
        }
    }

    public void hideTips() {
        if (handler != null && tipService != null) {
            tipService.hideTipText();
        }
    }
    public void setGimbalConnecting(boolean isConnecting) {
        this.isGimbalConnecting = isConnecting;
    }

    public void setPipViewVisiable(boolean visiable) {
        isPipViewClosed = visiable;
    }

    public void setTrackView(TrackingView tipView) {
        this.trackingView = tipView;
    }

    public void updateTeleTrackingTipsByStatus(int cmd, int id) {
        // Returns when id is -1 or when the flag set by setPipViewVisiable is true.
        if (isPipViewClosed || id == -1) {
            Log.debug(TAG,"Pip view closed " + isPipViewClosed);
            return;
        }
        // Case 2 shows the enter tip only the first time ever, case 1 shows the exit tip the first
        // time and a success toast on every call, case 4 shows the lost tip on every call, and any
        // other cmd hides the tip.
        switch (cmd) {
            case 2:
                updateTeleTrackingTip(teleTrackingEnter, isFirstShow("is-first-pip-tip-enter"));
                break;
            case 1:
                updateTeleTrackingTip(teleTrackingExit, isFirstShow("is-first-pip-tip-success"));
                updateSuccessTip(teleTrackingSuccess);
                break;
            case 4:
                updateTeleTrackingTip(teleTrackingLost, true);
                break;
            default:
                hideTips();
                break;
        }
    }

    public void updateTipsByStatus(MelteZoPresenter.TrackingStats trackingStats) {
        // IDLE maps to the idle tip; any other value maps to the tracking tip, which hides itself
        // after 3000 ms.
        String targetString = trackingStats == MelteZoPresenter.TrackingStats.IDLE ? melteZoIdleTips : melteZoTrackingTips;
        showTips(targetString);
    }
}
