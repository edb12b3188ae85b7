/*
 * Detects a loud sound in 16-bit samples recorded at 8000 Hz and calls handleMireNo when one is
 * found. Each buffer's level in dB is compared with a threshold of 12 plus the mean of up to six
 * earlier levels. The very first buffer never triggers, because the history starts empty. Byte
 * buffers are ignored, and isUseByteArray returns false.
 */
package com.huawei.camera.controller.mireno;

import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * the voice loud shot service
 */
public class VoiceLoudCaptureService extends AbstractMireNoService {
    /**
     * Rolling window of the last six buffer levels, with the oldest at index 0; filled by
     * changeDBStatValue and averaged by getDBThresHold.
     */
    private List<Float> mDBStatList = new ArrayList<Float>(6);

    @Override
    public int getSimpleRate() {
        return 8000;
    }

    @Override
    public void doProcessRecordBuffer(short[] recordBuffer, int bufferReadResult) {
        float dbValue = getDBValueFromBuffer(recordBuffer);
        Log.d(TAG, "dbValue is " + dbValue + " and thresHole is " + getDBThresHold());
        if (dbValue > getDBThresHold()) {
            // With an empty history the threshold is 0, so this guard stops the first buffer from
            // firing on any positive level.
            if (mDBStatList.size() != 0) {
                CameraReporter.storeTempTriggerMode("voiceLevel");
                handleMireNo();
                // Blocks the recording thread for 200 ms after a trigger; an interrupt is
                // swallowed.
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            }
        }
        // Every buffer joins the history, whether or not it triggered, so a sustained loud sound
        // raises the threshold.
        changeDBStatValue(dbValue);
    }

    @Override
    public void onCapture() {
        super.onCapture();
    }

    private float getDBThresHold() {
        if (mDBStatList.size() == 0) {
            return 0;
        }
        float sum = 0;
        int period = 6;
        if (mDBStatList.size() < period) {
            period = mDBStatList.size();
        }
        for (int i = 0; i < period; i++) {
            sum += mDBStatList.get(i);
        }
        // Example: history 40, 42, 44 gives a sum of 126, a mean of 42 and a threshold of 54.
        return 12 + (sum / period);
    }

    private void changeDBStatValue(float dbValue) {
        if (mDBStatList.size() < 6) {
            mDBStatList.add(dbValue);
        } else {
            mDBStatList.remove(0);
            mDBStatList.add(dbValue);
        }

    }

    private float getDBValueFromBuffer(short[] recordBuffer) {
        long v = 0;
        float sum = 0;

        if (recordBuffer.length == 0) {
            return sum;
        }
        float volumevalue = 0;
        // Squares only the samples at even indices but divides by the full length below;
        // {100,0,100,0} gives v=20000, sum=5000 and about 37.0 dB.
        for (int i = 0; i < recordBuffer.length; i = i + 2) {
            v += recordBuffer[i] * recordBuffer[i];
        }
        // A silent buffer leaves v at 0 and returns 0 instead of taking log10 of 0.
        if (v > 0) {
            sum = v / (float) recordBuffer.length;
            volumevalue = 10 * (float) Math.log10(sum);
        }
        return volumevalue;
    }

    @Override
    public boolean prepareMireNoService(PrepareMireNoServiceCallback callback) {
        // No setup is needed, so a non-null callback is told of success immediately.
        if (callback == null) {
            return false;
        } else {
            callback.onResult(true);
            return true;
        }
    }

    @Override
    public void doProcessRecordBuffer(byte[] recordBuffer, int bufferReadResult) {
        // only handle short array
    }

    @Override
    public boolean isUseByteArray() {
        return false;
    }
}
