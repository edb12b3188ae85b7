/*
 * Listens for a spoken command with the ivwzk engine and calls handleMireNo when the engine
 * reports a recognition. prepareMireNoService reads the model asset into buffer. It then posts
 * engine creation, three threshold settings and callback registration to the UI thread, and the
 * outcome is reported through the callback. Audio arrives as byte buffers at 16000 Hz and reaches
 * the engine only after mIsInitIvwzk is set. destroy clears that flag and tears down the engine
 * under the same class lock as processing. A processing call therefore either finishes before
 * teardown or sees the cleared flag and returns 0.
 */
package com.huawei.camera.controller.mireno;

import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StringUtil;
import com.iflytek.wakeup.ivwzk;

import java.io.IOException;
import java.io.InputStream;

/**
 * The voice command
 */
public class VoiceRecognitionCaptureService extends AbstractMireNoService {
    /**
     * Whole model file, passed to IvwCreate together with its length.
     */
    private byte[] buffer;

    private ivwzk.IvwzkCallBack mIvwzkCallBack;

    /**
     * Read and written only under the class lock; true from a successful IvwCreate until destroy.
     */
    private boolean mIsInitIvwzk;

    @Override
    public boolean prepareMireNoService(final PrepareMireNoServiceCallback callback) {
        Log.v(TAG, "ivwzk.IvwCreate");
        // A null callback returns false before the asset is opened.
        if (callback == null) {
            return false;
        }
        boolean result = true;
        InputStream ins = null;
        try {
            ins = mContext.getAssets().open("ivModel.irf");
            // available() is taken as the file size; a short read is only logged, and the buffer
            // keeps its allocated size.
            int size = ins.available();
            buffer = new byte[size];
            int len = ins.read(buffer);
            if (len != size) {
                Log.v(TAG, "ivwzk.IvwCreate length!=size");
            }
            ins.close();
        } catch (IOException e) {
            Log.e(TAG, "ivwzk open ivModel_snap.jet error!");
            result = false;
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e2) {
            }
            return result;
        }

        mIvwzkCallBack = new ivwzk.IvwzkCallBack() {
            @Override
            public void onVoiceRecognized() {
                CameraReporter.storeTempTriggerMode("voiceRecognition");
                handleMireNo();
            }
        };

        // Because setup is posted to the UI thread, the true returned below only means the asset
        // was read; the engine result arrives later through callback.onResult.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean initSuccess = true;
                try {
                    // A result of -1 leaves the flag false and sends false to the callback.
                    if (-1 != ivwzk.IvwCreate(buffer, buffer.length)) {
                        ivwzk.IvwSetParam(101, getThresholdValue(0), 0);
                        ivwzk.IvwSetParam(101, getThresholdValue(1), 1);
                        ivwzk.IvwSetParam(101, getThresholdValue(2), 2);
                        ivwzk.setIvwkCallBack(mIvwzkCallBack);
                        synchronized (VoiceRecognitionCaptureService.class) {
                            mIsInitIvwzk = true;
                        }
                    } else {
                        initSuccess = false;
                        Log.d(TAG, "IvwCreate failure");
                    }
                    // If an engine call throws, the exception is logged and the callback is not
                    // called at all.
                    callback.onResult(initSuccess);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });

        return result;
    }

    private int getThresholdValue(int index) {
        // With no configured string each index gets 38. Otherwise the comma-separated entry at
        // that index is used, and a missing entry, a non-number or a configured -1 falls back to
        // 38. For example, "30,40" with index 2 yields 38.
        int result = 38;
        String thresholdStrings = CustomConfigurationUtil.getVoiceRecognitionThreshold();
        if (!StringUtil.isEmptyString(thresholdStrings)) {
            result = -1;
            try {
                String[] thresholdArray = thresholdStrings.split(",");
                result = Integer.parseInt(thresholdArray[index]);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            if (result == -1) {
                result = 38;
            }
            Log.v(TAG, "getThresholdValue index:" + index + " value:" + result);
        }
        return result;
    }

    @Override
    public int getSimpleRate() {
        return 16000;
    }

    @Override
    public void doProcessRecordBuffer(short[] recordBuffer, int bufferReadResult) {

        // Not use short array
    }

    @Override
    public void doProcessRecordBuffer(byte[] recordBuffer, int size) {
        // Returns 0 while the engine is not initialized, so no pause follows.
        int ret = processRecordBuffer(recordBuffer, size);

        Log.d(TAG, "doProcessRecordBuffer recordBuffer.s=" + recordBuffer.length + "ret = " + ret);

        // Pause 100ms when the engine returns a non-zero result.
        if (ret != 0) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                /* do nothing */
            }
        }
    }

    private int processRecordBuffer(byte[] recordBuffer, int size) {
        synchronized (VoiceRecognitionCaptureService.class) {
            if (!mIsInitIvwzk) {
                return 0;
            } else {
                return ivwzk.IvwProcessAudioData(recordBuffer, size);
            }
        }
    }

    @Override
    public void destroy() {
        synchronized (VoiceRecognitionCaptureService.class) {
            // Clearing the flag first, inside the lock, keeps later processing calls away from the
            // engine being destroyed.
            mIsInitIvwzk = false;
            super.destroy();
            // The callback is detached before the engine is destroyed.
            ivwzk.setIvwkCallBack(null);
            ivwzk.IvwDestory();
            Log.v(TAG, "ivwzk.IvwDestory");
        }
    }
}
