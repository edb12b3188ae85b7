/*
 * Consumer that records its constructor timestamp through setAudioEnd on a StageTimings, used when
 * UI area 1 reports ready.
 */
package performance;

import app.timing.StageTimings;

import java.util.function.Consumer;

public final class UiAreaStartSetter implements Consumer {
    public final long timestamp;

    public UiAreaStartSetter(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final void accept(Object obj) {
        ((StageTimings) obj).setAudioEnd(this.timestamp);
    }
}
