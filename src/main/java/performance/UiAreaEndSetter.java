/*
 * Consumer that writes its constructor timestamp as the end time of a StageTimings, used once
 * every UI area of UiStartupReport is ready.
 */
package performance;

import app.timing.StageTimings;

import java.util.function.Consumer;

public final class UiAreaEndSetter implements Consumer {
    public final long timestamp;

    public UiAreaEndSetter(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final void accept(Object obj) {
        ((StageTimings) obj).setEndTime(this.timestamp);
    }
}
