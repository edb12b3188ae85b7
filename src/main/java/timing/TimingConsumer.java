package timing;

import com.huawei.camera2.utils.Log;

import java.util.function.Consumer;

/**
 * Consumer of startup timings picked by kind. The call site does not show what kind 1 does with the UI startup
 * timings, so it logs a warning with them.
 */
public final class TimingConsumer implements Consumer {
    private static final String TAG = "TimingConsumer";

    /**
     * The kind of consumer.
     */
    public final int kind;

    /**
     * Creates the consumer.
     *
     * @param kind the kind of consumer
     */
    public TimingConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object timings) {
        // Every kind, 1 included, only logs here. The timings are rendered through their toString,
        // or as "null".
        Log.warn(TAG, "no action for kind " + kind + " on " + timings);
    }
}
