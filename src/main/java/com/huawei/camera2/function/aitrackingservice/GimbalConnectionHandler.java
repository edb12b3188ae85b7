/*
 * Turns gimbal SDK connection events into effects on a MelteZoFunction: toasts and tip text
 * through its tips service, status reports, the connection-state byte in the capture flows, and
 * the gimbal command given to the presenter through updateGimbal. Each callback first returns when
 * the environment has no context, and UI work is skipped while the function is detached. A
 * successful connection is not applied at once: onConnected schedules a GimbalConnectRunnable 300
 * ms later on the function's main-looper handler, and finishConnect does the work then, checking
 * context and attachment again.
 */
package com.huawei.camera2.function.aitrackingservice;

import com.huawei.camera2.api.platform.gimbal.GimbalCommandInterface;
import com.huawei.camera2.api.platform.service.GimbalSdkService;
import com.huawei.camera2.utils.ReporterWrap;

final class GimbalConnectionHandler extends GimbalSdkService.GimbalConnectionListener {
    final MelteZoFunction melteZoFunction;
    /**
     * The pending delayed connect step, kept so that a newer onConnected or finishConnect can
     * remove it from the handler.
     */
    private GimbalConnectRunnable mFailconnectRunnable;

    GimbalConnectionHandler(MelteZoFunction melteZoFunction) {
        super();
        this.melteZoFunction = melteZoFunction;
    }

    public static void finishConnect(GimbalConnectionHandler gimbalConnectionHandler, GimbalCommandInterface gimbalCommand) {
        MelteZoFunction melteZoFunction = gimbalConnectionHandler.melteZoFunction;
        if (melteZoFunction.env.getContext() == null || !melteZoFunction.attached) {
            return;
        }
        if (melteZoFunction.tipsService != null) {
            melteZoFunction.tipsService.hideTipText();
            melteZoFunction.tipsService.showToast(melteZoFunction.env.getContext().getString(2131886925),
                    3000);
        }

        // Writes connection state 1 into the preview and capture flows before the command reaches
        // the presenter.
        melteZoFunction.setTrackingFlag((byte) 1);
        MelteZoFunction.updateGimbal(melteZoFunction, gimbalCommand);
        melteZoFunction.trackingHints.setTipsSuspended(false);
        ReporterWrap.reportGimbalConnectionStatus(melteZoFunction.env.getModeName(), 1);
        // Drops the stored runnable if it is still queued; when this call comes from that runnable
        // itself, it is already running and the removal has no effect.
        melteZoFunction.handler.removeCallbacks(gimbalConnectionHandler.mFailconnectRunnable);
    }

    @Override
    public final void onConnectFailed() {
        if (melteZoFunction.env.getContext() == null) {
            return;
        }
        if (melteZoFunction.attached) {
            if (melteZoFunction.tipsService != null) {
                melteZoFunction.tipsService.showToast(melteZoFunction.env.getContext().getString(2131886924)
                        , 3000);
                melteZoFunction.tipsService.hideTipText();
                ReporterWrap.reportGimbalConnectionStatus(melteZoFunction.env.getModeName(), 3);
            }
        }
        // Runs even when detached: it clears the stored command and stops tracking on it, or does
        // nothing if no command was stored.
        MelteZoFunction.updateGimbal(melteZoFunction, null);
        melteZoFunction.trackingHints.setTipsSuspended(false);
    }

    @Override
    public final void onConnected(GimbalCommandInterface gimbalCommand) {
        if (melteZoFunction.env.getContext() == null) {
            return;
        }
        if (melteZoFunction.attached) {
            // Each onConnected restarts the 300 ms wait, so only the last of several rapid events
            // reaches finishConnect, carrying its own command.
            if (mFailconnectRunnable != null) {
                melteZoFunction.handler.removeCallbacks(mFailconnectRunnable);
            }
            mFailconnectRunnable = new GimbalConnectRunnable(this, gimbalCommand);
            melteZoFunction.handler.postDelayed(mFailconnectRunnable, 300);
        }
    }

    @Override
    public final void onConnecting() {
        if (melteZoFunction.env.getContext() == null) {
            return;
        }
        if (melteZoFunction.attached) {
            if (melteZoFunction.tipsService != null) {
                melteZoFunction.tipsService.showToast(melteZoFunction.env.getContext().getString(2131886926),
                        3000);
            }
            ReporterWrap.reportGimbalConnectionStatus(melteZoFunction.env.getModeName(), 0);
            // Tips stay suspended until finishConnect, onConnectFailed or onDisconnected clears
            // the flag.
            melteZoFunction.trackingHints.setTipsSuspended(true);
        }
    }

    @Override
    public final void onDisconnected() {
        if (melteZoFunction.env.getContext() == null) {
            return;
        }
        if (melteZoFunction.attached) {
            if (melteZoFunction.tipsService != null) {
                melteZoFunction.tipsService.showToast(melteZoFunction.env.getContext().getString(2131886927),
                        3000);
                melteZoFunction.tipsService.hideTipText();
            }
        }

        // Unlike the toast, these steps run even when detached, so the flow byte returns to 0 and
        // the stored command is stopped.
        melteZoFunction.setTrackingFlag((byte) 0);
        MelteZoFunction.updateGimbal(melteZoFunction, null);
        melteZoFunction.trackingHints.setTipsSuspended(false);
        ReporterWrap.reportGimbalConnectionStatus(melteZoFunction.env.getModeName(), 2);
    }
}
