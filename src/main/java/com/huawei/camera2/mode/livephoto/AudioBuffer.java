/*
 * Records mono 16-bit microphone audio at 32000 Hz on a dedicated thread into a queue of 4096-byte
 * direct buffers. Each frame is numbered from 1, and listeners are notified as it arrives. start
 * launches the thread, which runs until deInit, then stops the recorder and trims every leading
 * buffer not in use. Head buffers that are old enough and not lent out are recycled instead of
 * allocating new ones. The audio record status service is told the microphone is busy before the
 * recorder is built, and available again after it is released.
 */
package com.huawei.camera2.mode.livephoto;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.annotation.Nullable;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.AudioRecordStatusService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.nio.ByteBuffer;

public class AudioBuffer extends AbstractBufferQueue implements IAudioBufferProvider {

    private boolean shouldFinish;
    private long frameNum;
    /**
     * Decided once at construction; when false, isCaptureAvailable does not wait for audio.
     */
    private boolean mNeedRecordAudio = true;
    private AudioRecord mAudioRecord;
    private Thread mThread;
    private AudioRecordStatusService mAudioRecordStatusService;
    @Override
    public int getSamplingRate() {
        return 32000;
    }

    @Override
    public int getEncodeType() {
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    @Override
    public int getChannelNum() {
        return 1;
    }

    @Override
    public int getFrameDuration() {
        // A full 4096-byte read holds 2048 16-bit mono samples, which at 32000 Hz spans 64 ms and
        // matches this value.
        return 64;
    }

    /**
     * Only raises the flag; the thread finishes its current blocking read before leaving the loop
     * and releasing the recorder.
     */
    public void deInit() {
        shouldFinish = true;
    }

    public AudioBuffer(PlatformService platformService) {
        mNeedRecordAudio = isSystemAudioActive();
        mAudioRecordStatusService = platformService.getService(AudioRecordStatusService.class);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                innerRun();
            }
        }, "AudioRecordThread");
    }

    private void innerRun() {
        frameNum = 0;
        // Re-enables the age rule, so recycling during recording keeps recent frames available for
        // capture.
        setDynamicQueueStopped(false);
        Log.i("LVP-AudioBuffer", "thread process begin");
        if (mAudioRecord == null) {
            int bufferSize = AudioRecord.getMinBufferSize(32000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize reports errors as negative values, so those values and zero end the
            // thread before the microphone is claimed.
            if (bufferSize < 1) {
                Log.i("LVP-AudioBuffer", "AudioRecord.getMinBufferSize return Invalid bufferSize");
                return;
            }
            if (mAudioRecordStatusService != null) {
                ((AudioRecordStatusService.AudioRecordStatusCallback) mAudioRecordStatusService).onAudioRecordBusy();
            }
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 32000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }
        try {
            mAudioRecord.startRecording();
        } catch (Exception e) {
            Log.e("LVP-AudioBuffer", "mAudioRecord.startRecording() failed");
            mAudioRecord.release();
            mAudioRecord = null;
            if (mAudioRecordStatusService != null) {
                ((AudioRecordStatusService.AudioRecordStatusCallback) mAudioRecordStatusService).onAudioRecordAvailable();
            }
            return;
        }
        // A buffer kept from a failed read is reused on the next pass instead of taking another
        // one.
        RawAudioBuffer buffer = null;
        while (!shouldFinish) {
            buffer = readAudioData(buffer);
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        mAudioRecord = null;
        if (mAudioRecordStatusService != null) {
            ((AudioRecordStatusService.AudioRecordStatusCallback) mAudioRecordStatusService).onAudioRecordAvailable();
        }
        // With the queue marked stopped, this trim removes leading buffers regardless of age and
        // keeps everything from the first in-use buffer onward.
        setDynamicQueueStopped(true);
        trimBuffer();
        Log.i("LVP-AudioBuffer", "thread process end");
    }

    @Nullable
    private RawAudioBuffer readAudioData(RawAudioBuffer buffer) {
        if (buffer == null) {
            // Recycles the head buffer only when trimming would drop it anyway; clear resets
            // position and limit before the new read.
            if (isBufferAvailable(0)) {
                buffer = getRawAudioBuffer();
                buffer.getBuffer().clear();
            } else {
                buffer = new RawAudioBuffer();
                buffer.setBuffer(ByteBuffer.allocateDirect(4096));
            }
        }

        int readSize = mAudioRecord.read(buffer.getBuffer(), 4096, AudioRecord.READ_BLOCKING);
        if (readSize > 0) {
            // Frame numbers increase only on successful reads, so elapsed measures distance in
            // counted frames.
            buffer.setFrameNum(++frameNum);
            addBuffer(buffer);
            notifyDataUpdated(buffer);

            // The buffer now belongs to the queue and must not be refilled here; null makes the
            // next pass obtain a fresh one.
            buffer = null;
        } else {
            try {
                // A zero or negative read keeps the buffer for reuse and backs off 10 ms before
                // retrying.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Log.i("LVP-AudioBuffer", "sleep failed");
            }
        }
        return buffer;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
    private RawAudioBuffer getRawAudioBuffer() {
        return (RawAudioBuffer) getOneBuffer();
    }

    /**
     * Starts the audio recording thread if it is not running and audio input is usable.
     */
    public void start() {
        if (mThread == null) {
            Log.i("LVP-AudioBuffer", "mThread == null");
        } else if (mThread.isAlive()) {
            Log.i("LVP-AudioBuffer", "has started");
        } else if (!isSystemAudioActive()) {
            Log.e("LVP-AudioBuffer", "system audio is in use , cannot start");
        } else {
            // A Thread can be started only once, so recording runs at most once per AudioBuffer.
            mThread.start();
        }
    }

    @Override
    protected long elapsed(IBuffer buffer1, IBuffer buffer2) {
        long frameNum1 = buffer1.getFrameNum();
        long frameNum2 = buffer2.getFrameNum();
        // Distance is 64000000 per frame; for example, frames 20 and 3 give 17 × 64000000 =
        // 1088000000.
        return (frameNum1 - frameNum2) * 64L * 1000000L;
    }

    private boolean isSystemAudioActive() {
        return AppUtil.isAudioInputDeviceAvailable() && !AppUtil.isCalling();
    }

    @Override
    public boolean isActive() {
        if (mThread == null) {
            Log.i("LVP-AudioBuffer", "mThread == null");
            return false;
        } else if (mAudioRecord == null) {
            Log.i("LVP-AudioBuffer", "mAudioRecord == null");
            return false;
        } else {
            return mThread.isAlive();
        }
    }

    /**
     * Whether audio is ready for a capture: always true when audio is not recorded,
     * otherwise at least one audio buffer must be queued.
     */
    public boolean isCaptureAvailable() {
        if (!mNeedRecordAudio) {
            Log.i("LVP-AudioBuffer", "isCaptureAvailable return true when not record audio");
            return true;
        }
        int size = getBufferSize();
        Log.i("LVP-AudioBuffer", "isCaptureAvailable audio size : " + size);
        return size >= 1;
    }

}
