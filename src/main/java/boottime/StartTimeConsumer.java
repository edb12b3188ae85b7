/*
 * Writes one fixed time into a FrameTimings, given as a plain Object, as both its encode end and
 * its shutter end.
 */
package boottime;

import app.timing.FrameTimings;

import java.util.function.Consumer;

public final class StartTimeConsumer implements Consumer {
    public final long startTime;

    public StartTimeConsumer(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public final void accept(Object obj) {
        FrameTimings timings = (FrameTimings) obj;
        long time = this.startTime;
        timings.setEncodeEnd(time);
        timings.setShutterEnd(time);
    }
}
