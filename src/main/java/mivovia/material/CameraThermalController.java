/*
 * Registers a binder callback with the system thermal SDK service so the camera receives the
 * device's thermal level, and reports that level once per monitoring session together with the
 * camera start type. The constructor registers at once. If the service is missing, or its binder
 * later dies, registration is retried on a main-looper handler 5 seconds later, a limited number
 * of times. Incoming level notifications store the level and try to report. startMonitoring opens
 * a session and reports right away if a level is already known, and stopMonitoring closes it and
 * cancels pending retries.
 */
package mivovia.material;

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
import boottime.HardBootTracker;

public final class CameraThermalController {
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable retryTask = new ThermalRetryTask();
    /**
     * Counts retries since the last successful service lookup; registerThermalCallback sets it
     * back to 0 when the service is found.
     */
    private int retryCount = 0;
    private ThermalCallbackBinder thermalCallback = null;
    /**
     * -1 means no level has arrived yet, and nothing is reported until one does.
     */
    private int thermalLevel = -1;
    /**
     * Limits reporting to one report per startMonitoring call; it works with monitoring, which
     * limits reports to the span between startMonitoring and stopMonitoring.
     */
    private boolean thermalReported;
    private boolean monitoring;

    private final class ThermalCallbackBinder extends Binder implements IBinder.DeathRecipient {
        private IBinder sdkBinder;

        ThermalCallbackBinder() {
        }

        static void registerDeathRecipient(ThermalCallbackBinder callbackBinder) {
            // Links to death only once per service binder; binderDied clears sdkBinder so the next
            // registration looks up and links the new binder.
            if (callbackBinder.sdkBinder == null) {
                try {
                    callbackBinder.sdkBinder = ServiceManagerEx.getService("IAwareSdkService");
                    if (callbackBinder.sdkBinder != null) {
                        callbackBinder.sdkBinder.linkToDeath(callbackBinder, 0);
                    } else {
                        Log.error("CameraThermalController", "failed to get IAwareSdkService.");
                    }
                } catch (RemoteException e) {
                    Log.error("CameraThermalController", "RemoteException: " + e.getMessage());
                }
            }
        }

        @Override
        public final void binderDied() {
            Log.info("CameraThermalController", "ThermalSDK died, retry register callback.");
            this.sdkBinder = null;
            // Schedules a fresh registration 5 seconds later on the main looper through the shared
            // retry task.
            CameraThermalController.this.handler.postDelayed(CameraThermalController.this.retryTask, 5000L);
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 carries the thermal level as an int after the interface token;
            // enforceInterface throws SecurityException if the token does not match, and any other
            // code goes to the default Binder handling.
            if (data != null && reply != null) {
                switch(code) {
                    case 1:
                        data.enforceInterface("com.huawei.iaware.sdk.ThermalCallback");
                        int level = data.readInt();
                        androidx.activity.result.MessageLog.debugInt("Thermal notify level : ", level, "CameraThermalController");
                        CameraThermalController.this.onThermalLevelChanged(level);
                        CameraThermalController.this.reportThermalData();
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                Log.error("CameraThermalController", "data or reply is null,return");
                return false;
            }
        }
    }

    private final class ThermalRetryTask implements Runnable {
        ThermalRetryTask() {
        }

        @Override
        public final void run() {
            // While the counter is 0 to 3 the task registers again, so at most four retries run
            // before it gives up; a successful lookup sets the counter back to 0.
            if (CameraThermalController.this.retryCount > 3) {
                Log.warn("CameraThermalController", "retry register more than 3.");
            } else {
                ++CameraThermalController.this.retryCount;
                CameraThermalController.this.registerThermalCallback();
            }
        }
    }

    public CameraThermalController() {
        this.registerThermalCallback();
    }

    private void registerThermalCallback() {
        IBinder sdkService = ServiceManagerEx.getService("IAwareSdkService");
        Log.info("CameraThermalController", "sdkService: " + sdkService);
        if (sdkService != null) {
            this.retryCount = 0;
            // Removing all queued handler callbacks drops any pending retry, so only this
            // registration goes ahead.
            this.handler.removeCallbacksAndMessages(null);
            if (this.thermalCallback == null) {
                this.thermalCallback = new ThermalCallbackBinder();
            }

            ThermalCallbackBinder.registerDeathRecipient(this.thermalCallback);
            Log.info("CameraThermalController", "registerThermalCallback");
            IAwareSdkEx.registerCallback(3034,  AppUtil.getContext().getPackageName(), this.thermalCallback);
        } else {
            Log.info("CameraThermalController", "Ex.retry.");
            this.handler.postDelayed(this.retryTask, 5000L);
        }
    }

    private void reportThermalData() {
        // Reports only when a level is known, this session has not reported yet and monitoring is
        // on; whichever comes second, startMonitoring or a new level, triggers the report.
        if (this.thermalLevel != -1 && !this.thermalReported && this.monitoring) {
            String startType;
            // The start type is Hard first, then Cold when the tracker is ready, else Hot; Hot is
            // also used, with a log line, when the tracker is not done.
            if (HardBootTracker.isHardStart()) {
                startType = "Hard";
            } else if (HardBootTracker.isReady()) {
                startType = "Cold";
            } else {
                if (!HardBootTracker.isDone()) {
                    Log.info("CameraThermalController", "Camera start type error");
                }

                startType = "Hot";
            }

            ReporterWrap.reportCameraThermalData(startType, this.thermalLevel);
            this.thermalReported = true;
        }

    }

    public void stopMonitoring() {
        this.monitoring = false;
        // Also cancels any queued registration retry, so retries stop while monitoring is off.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void startMonitoring() {
        this.monitoring = true;
        // Resetting the flag lets each session report once; a level kept from an earlier session
        // is reported at once.
        this.thermalReported = false;
        this.reportThermalData();
    }

    public void onThermalLevelChanged(int thermalLevel) {
        this.thermalLevel = thermalLevel;
        HardBootTracker.setCameraId(thermalLevel);
    }

}
