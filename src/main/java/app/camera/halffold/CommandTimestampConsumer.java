/*
 * Consumer that runs a Runnable for kind 0 and, for any other kind, records the current
 * SystemClock.elapsedRealtime as the sensor start of a StageTimings. ExitAnimStartAction uses kind
 * 0 to run the callback returned by exitAnimStart.
 */
package app.camera.halffold;

import android.os.SystemClock;

import app.timing.StageTimings;

import com.huawei.camera2.uiservice.UiLayoutManager;

import java.util.function.Consumer;

public final class CommandTimestampConsumer implements Consumer {
    public final int kind;

    public CommandTimestampConsumer(int type) {
        super();
        this.kind = type;
    }

    @Override
    public final void accept(Object value) {
        int defaultIndex;
        switch (this.kind){
            case 0:{
                Runnable runnable = (Runnable)value;
                runnable.run();
                break;
            }
            default:{
                StageTimings stageTimings = (StageTimings)value;
                defaultIndex = UiLayoutManager.DEFAULT_INDEX;
                // elapsedRealtime counts from boot, deep sleep included, so it stays comparable
                // with the other stage timestamps set the same way.
                stageTimings.setSensorStart(SystemClock.elapsedRealtime());
            }
        }
    }
}
