/*
 * Drives voice capture by speech recognition: prepare loads a model from the "resource_bin" asset,
 * creates the recognizer with it, applies the configured sensitivity and registers a callback that
 * raises a "voiceRecognition" trigger. Raw byte buffers at 16000 Hz go to the recognizer only
 * while the ready flag is set. That flag, the feeding of audio and the teardown in destroy all run
 * under the class-wide monitor, so audio is never processed while the engine is being destroyed.
 */
package com.huawei.camera2.function.mireno;

import helper.ExceptionLogger;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.speech.HisiLiteAsr;

import java.io.IOException;
import java.io.InputStream;

public final class RecognitionMireNoService extends AbstractMireNoService {
    private static final String TAG = "RecognitionMireNoService";
    private HisiLiteAsr asrEngine;
    /**
     * True only from a successful prepare until destroy, and read and written only under the class
     * monitor.
     */
    private boolean ready;

    @Override
    public final boolean prepare(PrepareMireNoServiceCallback callback) {
        Log.verbose(TAG, "HisiLiteAsr.create");
        if (callback == null) {
            return false;
        }
        InputStream inputStream = null;
        byte[] data = null;
        try {
            inputStream = AppUtil.getContext().getAssets().open("resource_bin");
            // The whole asset is read in one call; a short read is only logged and prepare goes on
            // with that buffer.
            int size = inputStream.available();
            data = new byte[size];
            if (inputStream.read(data) != size) {
                Log.verbose(TAG, "HisiLiteAsr.create length != size");
            }
        } catch (IOException e2) {
            Log.error(TAG, "HisiLiteAsr open model data error!");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ExceptionLogger.logError(e, new StringBuilder("inputStreamClose got a exception"), TAG);
                }
            }
        }
        // A failed open leaves data null, which is reported to the callback as failure.
        if (data == null) {
            callback.onResult(false);
            return false;
        }
        this.asrEngine = HisiLiteAsr.getInstance();
        // A result of -1 from create means the model was not accepted, and prepare reports
        // failure.
        if (this.asrEngine.create(data, data.length) == -1) {
            callback.onResult(false);
            return false;
        }
        HisiLiteAsr.LiteAsrCallBack liteAsrCallBack = new HisiLiteAsr.LiteAsrCallBack() {
            @Override
            public final void onError(int errorCode) {
            }

            @Override
            public final void onVoiceRecognized(int speakType) {
                // With a simplified Chinese locale every speakType triggers; otherwise only type 2
                // does.
                if (Util.isSimplifiedChinese() || speakType == 2) {
                    RecognitionMireNoService.this.handleMireNo("voiceRecognition");
                }
            }
        };
        int voiceRecognizeMode = CustomConfigurationUtilHelper.getMireNoSensitivity();
        // The same sensitivity value is applied with the last argument set to 0, 1 and 2.
        this.asrEngine.setParam(0, voiceRecognizeMode, 0);
        this.asrEngine.setParam(0, voiceRecognizeMode, 1);
        this.asrEngine.setParam(0, voiceRecognizeMode, 2);
        this.asrEngine.setCallBack(liteAsrCallBack);
        // Set only after the callback is registered, so processRecordBuffer never feeds an engine
        // that is not fully set up.
        synchronized (RecognitionMireNoService.class) {
            this.ready = true;
        }
        callback.onResult(true);
        return true;
    }

    @Override
    public final int getSampleRate() {
        return 16000;
    }

    @Override
    public final void destroy() {
        super.destroy();
        // Clears ready before releasing the engine, under the same lock used by
        // processRecordBuffer, so no audio is being processed while the engine is destroyed.
        synchronized (RecognitionMireNoService.class) {
            this.ready = false;
            this.asrEngine.setCallBack(null);
            this.asrEngine.destroy();
            Log.verbose(TAG, "hisiLiteAsr.Destory");
        }
    }

    @Override
    public final void processRecordBuffer(int readRet, byte[] samples) {
        int ret = 0;
        synchronized (RecognitionMireNoService.class) {
            if (this.ready) {
                // readRet is passed as the data length; when not ready, ret stays 0 and nothing is
                // processed.
                ret = this.asrEngine.processAudioData(samples, readRet);
            }
        }
        Log.debug(TAG, "doProcessRecordBuffer recordBuffer.s=" + samples.length + "ret = " + ret);
        // A nonzero result pauses the calling audio thread for 100 ms.
        if (ret != 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.error(TAG, CameraUtil.getExceptionMessage(e));
            }
        }
    }

    /**
     * Short samples are ignored; recognition uses only the byte-buffer path.
     */
    @Override
    public final void processShortSamples(short[] sample) {
    }
}
