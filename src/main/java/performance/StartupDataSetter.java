/*
 * Consumer that writes its constructor timestamp as the end time of a LabelHolder, used by
 * StartupReportManager when business type 1 becomes ready.
 */
package performance;

import app.timing.LabelHolder;

import java.util.function.Consumer;

public final class StartupDataSetter implements Consumer {
    public final long timestamp;

    public StartupDataSetter(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final void accept(Object obj) {
        ((LabelHolder) obj).setEndTime(this.timestamp);
    }
}
