package com.huawei.camera2.function.ixdezo.encoder;

/**
 * Clock of one recording shared by the video and audio encoders: timestamps leave out the time
 * spent paused, so the recorded streams run on without gaps, and every stream is written relative
 * to the start time.
 */
public final class EncoderTimer {
    private static final String TAG = "EncoderTimer";

    /**
     * Volatile because getRecordState and setRecordState read and write it without the lock.
     */
    private volatile TextureMovieEncoder.RecordState recordState = TextureMovieEncoder.RecordState.IDLE;
    private long startTimeUs;
    private long pausedDurationUs;
    private long pauseStartUs;
    private long lastPresentationTimeUs;

    private static long nowUs() {
        // nanoTime is monotonic but has no fixed origin, so only differences between its values
        // mean anything.
        return System.nanoTime() / 1000L;
    }

    /**
     * Starts the clock of a new recording.
     */
    public synchronized void start() {
        startTimeUs = nowUs();
        pausedDurationUs = 0L;
        // pauseStartUs is not reset here. It is only read after pause() has set it.
        lastPresentationTimeUs = 0L;
        recordState = TextureMovieEncoder.RecordState.RECORDING;
    }

    /**
     * Pauses the clock; frames and samples taken while paused are dropped by the encoders.
     */
    public synchronized void pause() {
        // Only a running clock can pause, so a second pause does not move the start of the pause.
        if (recordState == TextureMovieEncoder.RecordState.RECORDING) {
            pauseStartUs = nowUs();
            recordState = TextureMovieEncoder.RecordState.PAUSED;
        }
    }

    /**
     * Resumes the clock, leaving the paused time out of later timestamps.
     */
    public synchronized void resume() {
        if (recordState == TextureMovieEncoder.RecordState.PAUSED) {
            // For example, pausing at 10,000,000 µs and resuming at 13,000,000 µs adds 3,000,000
            // µs, so timestamps continue from where they stopped.
            pausedDurationUs += nowUs() - pauseStartUs;
            recordState = TextureMovieEncoder.RecordState.RECORDING;
        }
    }

    /**
     * Sets the state of the recording.
     *
     * @param state the new state
     */
    public void setRecordState(TextureMovieEncoder.RecordState state) {
        // Changes the state without the pause bookkeeping. Setting RECORDING from PAUSED this way
        // adds no paused time.
        recordState = state;
    }

    /**
     * Returns the state of the recording.
     *
     * @return the record state
     */
    public TextureMovieEncoder.RecordState getRecordState() {
        return recordState;
    }

    /**
     * Returns the current timestamp of the recording clock, paused time left out.
     *
     * @return the timestamp in microseconds
     */
    public synchronized long getTimestampUs() {
        // Still advances while paused, because the current pause is only subtracted after resume.
        return nowUs() - pausedDurationUs;
    }

    /**
     * Records the timestamp of a sample about to be written.
     *
     * @param presentationTimeUs the timestamp in microseconds
     */
    public synchronized void recordPresentationTimeUs(long presentationTimeUs) {
        // Only the largest timestamp is kept, so a sample that arrives out of order does not
        // shrink the duration.
        if (presentationTimeUs > lastPresentationTimeUs) {
            lastPresentationTimeUs = presentationTimeUs;
        }
    }

    /**
     * Returns how long the recording has run so far, by the latest timestamp written.
     *
     * @return the recorded duration in microseconds
     */
    public synchronized long getRecordedDurationUs() {
        // Returns 0 before any sample is recorded, while lastPresentationTimeUs is still 0.
        return lastPresentationTimeUs > startTimeUs ? lastPresentationTimeUs - startTimeUs : 0L;
    }

    /**
     * Returns the start time of the recording, subtracted from every written timestamp.
     *
     * @return the start time in microseconds
     */
    public synchronized long getStartTimeUs() {
        return startTimeUs;
    }
}
