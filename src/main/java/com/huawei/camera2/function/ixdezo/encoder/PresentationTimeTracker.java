package com.huawei.camera2.function.ixdezo.encoder;

/**
 * Shifts the encoders' timestamps so a recording starts at time 0: the first raw timestamp seen sets the offset
 * taken off every sample, and the latest shifted timestamp gives the recorded length.
 */
public final class PresentationTimeTracker {
    private static final String TAG = "PresentationTimeTracker";
    /**
     * -1 marks "no offset yet". A first raw timestamp of -1 leaves the offset unset, so the next
     * timestamp is taken instead.
     */
    private static final long UNSET = -1L;

    private long timeOffsetUs = UNSET;
    private long lastAdjustedUs;

    /**
     * Takes the raw timestamp of a sample about to be written; the first one sets the offset.
     *
     * @param rawTimestampUs the encoder's timestamp in microseconds
     */
    public synchronized void onRawTimestamp(long rawTimestampUs) {
        // The offset is never reset, so each tracker serves a single recording.
        if (timeOffsetUs == UNSET) {
            timeOffsetUs = rawTimestampUs;
        }
    }

    /**
     * Returns the offset taken off the raw timestamps.
     *
     * @return the offset in microseconds, 0 before the first sample
     */
    public synchronized long getTimeOffset() {
        return timeOffsetUs == UNSET ? 0L : timeOffsetUs;
    }

    /**
     * Takes the shifted timestamp of a sample that is written.
     *
     * @param adjustedTimestampUs the timestamp written, in microseconds
     */
    public synchronized void onAdjustedTimestamp(long adjustedTimestampUs) {
        // Only the largest value is kept. Because the field starts at 0, negative timestamps are
        // never stored.
        if (adjustedTimestampUs > lastAdjustedUs) {
            lastAdjustedUs = adjustedTimestampUs;
        }
    }
}
