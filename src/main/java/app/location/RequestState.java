/*
 * State in which location requests are active. Construction starts requests and arms a one-shot
 * 5000 ms timer. When the timer fires, the latest sleeping flag picks the next state: sleep with
 * delay, or stop. Both exits cancel the timer under the object's lock before handing the manager a
 * new state.
 */
package app.location;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera2.function.location.GpsManager;
import com.huawei.camera2.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

public final class RequestState extends GpsState {
    private boolean sleeping;
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Reads the flag last set by onRequestChanged, so a request that turned to sleeping
            // during the 5000 ms goes to sleep instead of stopping.
            if (RequestState.this.sleeping) {
                Log.error("RequestState", "timerTask run delay remove network");
                RequestState.this.onSleepDelay(true);
                return;
            }
            RequestState.this.onStop();
        }
    };

    public RequestState(@NonNull GpsManager gpsManager, boolean isSleep) {
        super(gpsManager);
        CaptureFlowUtil.logInfo("switch request state ,isSleeping = ", isSleep, "RequestState");
        this.sleeping = isSleep;
        gpsManager.startRequestLocation();
        if (this.timer == null) {
            this.timer = new Timer();
        }
        // The task runs once, on the timer's own background thread, so the transitions it triggers
        // happen off the constructing thread.
        this.timer.schedule(this.timerTask, 5000);
    }

    @Override
    public void onRequestChanged(boolean isSleeping) {
        // Only records the flag, and the transition is decided when the timer fires, not here.
        this.sleeping = isSleeping;
    }

    @Override
    public void onSleepDelay(boolean isDelay) {
        // The null check inside the lock means the task and timer are cancelled at most once, even
        // if the timer thread and a caller arrive together.
        synchronized (this) {
            if (this.timer != null) {
                this.timerTask.cancel();
                this.timer.cancel();
                this.timer = null;
            }
        }
        this.gpsManager.switchState(new SleepState(this.gpsManager, isDelay));
    }

    @Override
    public void onStop() {
        synchronized (this) {
            if (this.timer != null) {
                this.timerTask.cancel();
                this.timer.cancel();
                this.timer = null;
            }
        }
        this.gpsManager.switchState(new StopState(this.gpsManager));
        Log.info("RequestState", "request state stop");
        if (this.gpsManager != null) {
            this.gpsManager.stopRequestLocation(false);
        }
    }
}
