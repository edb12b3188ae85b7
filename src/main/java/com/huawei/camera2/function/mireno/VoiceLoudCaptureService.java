/*
 * Detects a sudden loud sound in 8 kHz microphone audio and fires the capture trigger through
 * handleMireNo. Raw bytes are turned into samples, and each buffer is reduced to one dB level.
 * That level is compared with a moving baseline: the mean of up to six earlier levels plus a
 * configured margin. The level history is the only state kept between buffers, and each level
 * joins it only after the comparison.
 */
package com.huawei.camera2.function.mireno;

import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class VoiceLoudCaptureService extends AbstractMireNoService {
    private static final String TAG = "VoiceLoudCaptureService";
    private static final int THREAD_SLEEP_DURATION = 200;
    /**
     * Margin in dB by which a buffer must beat the recent average; read once from custom
     * configuration when the class loads.
     */
    private static final int DB_STATE_CHANGE_THRESHOLD = CustomConfigurationUtilHelper.getSoundIntervalThreshold();
    private static final int DB_STATE_LENGTH = 6;
    private static final int SIMPLE_RATE = 8000;
    private static final int BUFFER_MULTIPLYING_PARAMETER = 10;
    /**
     * Recent dB levels, oldest first, capped at DB_STATE_LENGTH by changeDbStateValue.
     */
    private List<Float> dbStateList = new ArrayList<>(DB_STATE_LENGTH);

    public boolean prepareMireNoService(PrepareMireNoServiceCallback callback) {
        if (callback == null) {
            return false;
        }
        callback.onResult(true);
        return true;
    }

    @Override
    public void onCapture() {
        super.onCapture();
    }

    public int getRecordStartedTipsResId() {
        return 0;
    }

    public boolean isUseByteArray() {
        return false;
    }

    public void doProcessRecordBuffer(byte[] recordBuffer, int readSize) {
        //no support.
    }

    public void doProcessRecordBuffer(short[] recordBuffer, int len) {
        float dbValue = getDbValueFromBuffer(recordBuffer);
        Log.debug(TAG, "dbValue is " + dbValue + " and thresHole is " + getDbThreshold());
        // The level is tested before it joins the history, so it is compared only with earlier
        // buffers; the size check keeps the first buffer from firing, because getDbThreshold
        // returns 0 for an empty history.
        if (dbValue > getDbThreshold() && dbStateList.size() != 0) {
            handleMireNo("voiceLevel");
            try {
                Thread.sleep(THREAD_SLEEP_DURATION);
            } catch (InterruptedException e) {
                Log.error(TAG, "Thread sleep exception." + e.getMessage());
            }
        }
        changeDbStateValue(dbValue);
    }

    public int getSimpleRate() {
        return SIMPLE_RATE;
    }

    public int getBufferSize(int minBufferSize) {
        return minBufferSize;
    }

    @Override
    public int getSampleRate() {
        return getSimpleRate();
    }

    @Override
    public boolean prepare(PrepareMireNoServiceCallback prepareMireNoServiceCallback) {
        return prepareMireNoService(prepareMireNoServiceCallback);
    }

    /**
     * The record thread hands this service raw bytes; as it reads 16-bit samples, the bytes are
     * taken as samples in the platform's byte order first.
     */
    @Override
    public void processRecordBuffer(int size, byte[] byteArray) {
        if (isUseByteArray()) {
            doProcessRecordBuffer(byteArray, size);
            return;
        }
        // Two bytes make one sample in native byte order, and an odd trailing byte is dropped:
        // size 7 gives 3 samples from the first 6 bytes.
        short[] samples = new short[size / 2];
        ByteBuffer.wrap(byteArray, 0, samples.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer().get(samples);
        doProcessRecordBuffer(samples, samples.length);
    }

    @Override
    public void processShortSamples(short[] shortArray) {
        doProcessRecordBuffer(shortArray, shortArray.length);
    }

    /**
     * Sliding window: the oldest level is removed once six are held, so the list never exceeds
     * six.
     */
    private void changeDbStateValue(float dbValue) {
        if (dbStateList.size() < DB_STATE_LENGTH) {
            dbStateList.add(dbValue);
        } else {
            dbStateList.remove(0);
            dbStateList.add(dbValue);
        }
    }

    private float getDbThreshold() {
        // make sure dbStateList is not empty, dbStateList.size()>0
        if (dbStateList.size() == 0) {
            return 0f;
        }
        float threshold = 0;
        int readCount = dbStateList.size() < DB_STATE_LENGTH ? dbStateList.size() : DB_STATE_LENGTH;
        for (int i = 0; i < readCount; i++) {
            threshold += dbStateList.get(i);
        }
        // For example, levels 40, 42 and 44 with a margin of 10 give 42 + 10 = 52.
        return threshold / readCount + DB_STATE_CHANGE_THRESHOLD;
    }

    private float getDbValueFromBuffer(short[] recordBuffer) {
        int len = recordBuffer.length;
        if (len == 0) {
            return 0f;
        }
        long voltageSum = 0L;
        // The index advances by two, so only even-indexed samples are squared and summed, while
        // the mean below divides by the full length.
        for (int i = 0; i < recordBuffer.length; i++, i++) {
            int value = Math.abs((int) recordBuffer[i]);
            voltageSum += Math.abs((int) recordBuffer[i]) * value;
        }

        float db = 0;
        if (voltageSum > 0) {
            float mean = voltageSum / (float) recordBuffer.length;
            // For samples 100, 0, 100, 0 the sum is 20000 and the mean is 5000, giving 10 *
            // log10(5000) ≈ 37.0; silence stays 0.
            db = 10f * (float) Math.log10(mean);
        }
        return db;
    }
}
