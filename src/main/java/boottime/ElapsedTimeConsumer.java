/*
 * Writes one fixed time into a FrameTimings, given as a plain Object, as both its exposure end and
 * its capture end.
 */
package boottime;

import app.timing.FrameTimings;

import java.util.function.Consumer;

public final class ElapsedTimeConsumer implements Consumer {
    public final long time;

    public ElapsedTimeConsumer(long time) {
        this.time = time;
    }

    @Override
    public final void accept(Object obj) {
        // The cast throws ClassCastException if the consumer receives anything other than a
        // FrameTimings.
        FrameTimings timings = (FrameTimings) obj;
        long time = this.time;
        timings.setExposureEnd(time);
        timings.setCaptureEnd(time);
    }
}
