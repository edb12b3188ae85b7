/*
 * Consumer that stamps one timestamp as both the save end and the overall end of a FrameTimings,
 * throwing ClassCastException for any other non-null object.
 */
package performance;

import app.timing.FrameTimings;

import java.util.function.Consumer;

public final class PreviewDataUpdater implements Consumer {
    public final long timestamp;

    public PreviewDataUpdater(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final void accept(Object obj) {
        FrameTimings frameTimings = (FrameTimings) obj;
        long endTime = this.timestamp;
        frameTimings.setSaveEnd(endTime);
        frameTimings.setEndTime(endTime);
    }
}
