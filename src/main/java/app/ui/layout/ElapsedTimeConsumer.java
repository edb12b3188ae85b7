/*
 * Stamps the given StageTimings' audio start with SystemClock.elapsedRealtime(), the boot-relative
 * millisecond clock that keeps counting during deep sleep.
 */
package app.ui.layout;

import android.os.SystemClock;

import app.timing.StageTimings;

import java.util.function.Consumer;

public final class ElapsedTimeConsumer implements Consumer<StageTimings> {
    @Override
    public final void accept(StageTimings obj) {
        obj.setAudioStart(SystemClock.elapsedRealtime());
    }
}
