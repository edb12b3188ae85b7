/*
 * Registers a Binder callback with the IAwareSdkService system service to receive thermal level
 * notifications, and reports the latest level at most once per foreground session. The constructor
 * looks the service up; if it is absent, a retry runnable is posted on a main-looper handler after
 * five seconds, and a service death re-arms the same retry. Incoming levels arrive through
 * onTransact and are stored. They are reported only while the controller is in the foreground and
 * has not reported since the last onResume.
 */
package com.huawei.camera2.controller;

import app.common.util.helper.LogHelper;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.iaware.IAwareSdkEx;
import com.huawei.android.os.ServiceManagerEx;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.util.PerformanceDog;

public class CameraThermalController {
    private static final int INVALID_THERMAL_DATA = -1;
    private static final int MAX_RETRY_TIMES = 3;
    private static final int RETRY_INTERVAL = 5000;
    private static final String TAG = "CameraThermalController";
    /**
     * True between onResume and onPause; it starts false, so nothing is reported before the first
     * onResume.
     */
    private boolean isForeground;
    /**
     * Set after a report and cleared by onResume, which limits reports to one per foreground
     * session.
     */
    private boolean isReported;
    /**
     * Bound to the main looper, so retry runnables execute on the main thread;
     * removeCallbacksAndMessages(null) on it cancels every pending retry.
     */
    private Handler workHandler = new Handler(Looper.getMainLooper());
    private Runnable thermalRunnable = new ThermalRetryRunnable();
    private int retryTime = 0;
    private ThermalSdkCallback thermalCallback = null;
    /**
     * -1 means no level has arrived yet, and reportThermalDataIfNeed skips reporting while it
     * holds this value.
     */
    private int thermalData = -1;

    private class ThermalRetryRunnable implements Runnable {
        private ThermalRetryRunnable() {
        }

        public void run() {
            // retryTime is reset to 0 only by a successful lookup in checkSdkService; runs with
            // retryTime 0 through 3 each increment it and retry, so a fifth run stops.
            if (CameraThermalController.this.retryTime > 3) {
                Log.warn(CameraThermalController.TAG, "retry register more than 3.");
                return;
            }
            CameraThermalController.this.retryTime = CameraThermalController.this.retryTime + 1;
            CameraThermalController.this.checkSdkService();
        }
    }

    private class ThermalSdkCallback extends Binder implements IBinder.DeathRecipient {
        private IBinder sdkService;

        private ThermalSdkCallback() {
        }

        // Links the callback to the SDK service so that its death triggers a re-registration.
        static void linkToSdkService(ThermalSdkCallback callback) {
            // Does nothing when a service is already linked, so repeated registration does not
            // link twice; binderDied clears the field to allow relinking.
            if (callback.sdkService == null) {
                try {
                    callback.sdkService = ServiceManagerEx.getService("IAwareSdkService");
                    if (callback.sdkService != null) {
                        callback.sdkService.linkToDeath(callback, 0);
                        return;
                    }
                    Log.error(CameraThermalController.TAG, "failed to get IAwareSdkService.");
                } catch (RemoteException e) {
                    Log.error(CameraThermalController.TAG, LogHelper.startBuilder("RemoteException: ").append(e.getMessage()).toString());
                }
            }
        }

        public void binderDied() {
            Log.info(CameraThermalController.TAG, "ThermalSDK died, retry register callback.");
            // Cleared so the next linkToSdkService call fetches the restarted service and links to
            // it again.
            this.sdkService = null;
            CameraThermalController.this.workHandler.postDelayed(CameraThermalController.this.thermalRunnable, 5000);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (data != null && reply != null) {
                // Code 1 carries one int level after the interface token; other codes fall through
                // to Binder's default handling.
                switch (code) {
                    case 1:
                        // Thermal level notification
                        data.enforceInterface("com.huawei.iaware.sdk.ThermalCallback");
                        int thermalNewLevel = data.readInt();
                        LogHelper.logWithInt("Thermal notify level : ", thermalNewLevel, CameraThermalController.TAG);
                        CameraThermalController.this.setThermalData(thermalNewLevel);
                        CameraThermalController.this.reportThermalDataIfNeed();
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
            Log.error(CameraThermalController.TAG, "data or reply is null,return");
            return false;
        }
    }

    public CameraThermalController() {
        checkSdkService();
    }

    private void checkSdkService() {
        IBinder sdkService = ServiceManagerEx.getService("IAwareSdkService");
        Log.info(TAG, "sdkService: " + sdkService);
        // On success the retry count is reset and every queued retry removed, so no pending
        // runnable registers a second time.
        if (sdkService != null) {
            this.retryTime = 0;
            this.workHandler.removeCallbacksAndMessages(null);
            registerThermalCallback();
            return;
        }
        Log.info(TAG, "Ex.retry.");
        this.workHandler.postDelayed(this.thermalRunnable, 5000);
    }

    private void registerThermalCallback() {
        // The same Binder instance is reused across re-registrations, so the death link and the
        // registered callback are one object.
        if (this.thermalCallback == null) {
            this.thermalCallback = new ThermalSdkCallback();
        }
        ThermalSdkCallback.linkToSdkService(this.thermalCallback);
        Log.info(TAG, "registerThermalCallback");
        IAwareSdkEx.registerCallback(3034, AppUtil.getContext().getPackageName(), this.thermalCallback);
    }

    private void reportThermalDataIfNeed() {
        // For example, a level of 2 arriving while paused is only stored; the next onResume
        // reports it, and later levels in that session update thermalData without another report.
        if (this.thermalData != -1 && !this.isReported && this.isForeground) {
            String startType;
            // The first matching start type wins in the order Hard, Cold, Hot; if none matches,
            // Hot is reported.
            if (PerformanceDog.isHardStart()) {
                startType = "Hard";
            } else if (PerformanceDog.isColdStart()) {
                startType = "Cold";
            } else if (PerformanceDog.isHotStart()) {
                startType = "Hot";
            } else {
                Log.info(TAG, "Camera start type error");
                startType = "Hot";
            }
            ReporterWrap.reportCameraThermalData(startType, this.thermalData);
            this.isReported = true;
        }
    }

    public void onPause() {
        this.isForeground = false;
        // Also drops any registration retry still queued on the handler.
        this.workHandler.removeCallbacksAndMessages(null);
    }

    public void onResume() {
        this.isForeground = true;
        this.isReported = false;
        reportThermalDataIfNeed();
    }

    public void setThermalData(int thermalData) {
        this.thermalData = thermalData;
    }
}
