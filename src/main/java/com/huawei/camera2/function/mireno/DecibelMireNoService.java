/*
 * Turns each block of 16-bit audio samples into a loudness level in decibels and reports a
 * "voiceLevel" trigger when that level is above the mean of up to the last six levels plus a
 * configured margin. prepare succeeds at once with no setup, the byte-buffer path and onCapture do
 * nothing, and the service asks for 8000 Hz audio. The level history is the only state that
 * persists from one processShortSamples call to the next.
 */
package com.huawei.camera2.function.mireno;

import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;

public final class DecibelMireNoService extends AbstractMireNoService {
    private static final String TAG = "DecibelMireNoService";
    /**
     * Sliding window of the most recent levels, stored as Float, oldest first and never longer
     * than six.
     */
    private ArrayList recentLevels = new ArrayList(6);
    private static final int soundIntervalThreshold = CustomConfigurationUtilHelper.getSoundIntervalThreshold();

    /**
     * With no history the threshold is 0. Example: levels 40, 42 and 44 average 42, so a margin of
     * 10 gives 52.
     */
    private float computeThreshold() {
        if (this.recentLevels.size() == 0) {
            return 0.0f;
        }
        float sumLevels = 0.0f;
        int levelCount = this.recentLevels.size() < 6 ? this.recentLevels.size() : 6;
        for (int i = 0; i < levelCount; i++) {
            sumLevels += ((Float) this.recentLevels.get(i)).floatValue();
        }
        return (sumLevels / ((float) levelCount)) + ((float) soundIntervalThreshold);
    }

    @Override
    public final boolean prepare(PrepareMireNoServiceCallback callback) {
        if (callback == null) {
            return false;
        }
        callback.onResult(true);
        return true;
    }

    @Override
    public final void onCapture() {
    }

    @Override
    public final void processShortSamples(short[] sample) {
        float dbValue = 0.0f;
        if (sample.length != 0) {
            long sum = 0;
            // Only every second sample is summed, the mean still uses the full length.
            for (int i = 0; i < sample.length; i += 2) {
                sum += (long) (Math.abs(sample[i]) * Math.abs(sample[i]));
            }
            if (sum > 0) {
                // Mean power in decibels: a sum of 4,000,000 over 4 samples gives 1,000,000, and
                // 10 * log10 of that is 60. A zero sum leaves the level at 0 and avoids log10(0).
                dbValue = ((float) Math.log10(((float) sum) / ((float) sample.length))) * 10.0f;
            }
        }
        Log.debug(TAG, "dbValue is " + dbValue + " and thresHole is " + computeThreshold());
        // The history check means the first block can never trigger, because its threshold would
        // be 0.
        if (dbValue > computeThreshold() && this.recentLevels.size() != 0) {
            handleMireNo("voiceLevel");
            try {
                // Pauses the calling audio thread for 200 ms after a trigger.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Log.error(TAG, "Thread sleep exception." + e.getMessage());
            }
        }
        // Drops the oldest level before adding the new one, so the window keeps six entries. The
        // new level is added only after the comparison, so it is never measured against itself.
        if (this.recentLevels.size() >= 6) {
            this.recentLevels.remove(0);
        }
        this.recentLevels.add(Float.valueOf(dbValue));
    }

    /**
     * Byte buffers are ignored; only the short-sample path measures loudness.
     */
    @Override
    public final void processRecordBuffer(int readRet, byte[] samples) {
    }

    @Override
    public final int getSampleRate() {
        return 8000;
    }
}
