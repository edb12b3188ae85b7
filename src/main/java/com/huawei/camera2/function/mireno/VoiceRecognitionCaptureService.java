/*
 * Runs an on-device keyword recognizer over 16 kHz microphone audio and fires the capture trigger
 * when a keyword is heard. prepareMireNoService loads the model from the app assets, creates the
 * engine, and sets its sensitivity and callback. Only after that does it mark the engine
 * initialized. Byte buffers are fed to the engine only while that flag is set, and destroy clears
 * the flag before tearing the engine down. The flag check, the audio feed and the teardown all
 * hold a lock on the class object, so a buffer cannot reach the engine while it is being
 * destroyed.
 */
package com.huawei.camera2.function.mireno;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.speech.HisiLiteAsr;

import java.io.IOException;
import java.io.InputStream;

public class VoiceRecognitionCaptureService extends AbstractMireNoService {
    private static final String TAG = "VoiceRecognitionCaptureService";
    private static final int SIMPLE_RATE = 16000;
    private static final int THREAD_SLEEP_DURATION = 100;
    // byteSize: 2 * 640
    private static final int BUFSIZE_THRESHOLD = 2 * 640;
    private HisiLiteAsr hisiLiteAsr;
    /**
     * Set only after the engine is fully configured; destroy clears it first, under the class
     * lock.
     */
    private boolean isInitHisiLiteAsr;

    public boolean prepareMireNoService(PrepareMireNoServiceCallback callback) {
        Log.verbose(TAG, "HisiLiteAsr.create");
        if (callback == null) {
            return false;
        }
        // A null model means the asset could not be opened, and the callback is told of the
        // failure.
        byte[] dataModel = openModeFile("resource_bin");
        if (dataModel == null) {
            callback.onResult(false);
            return false;
        }
        hisiLiteAsr = HisiLiteAsr.getInstance();
        // A create result of -1 means the engine failed; any other value lets setup go on.
        if (hisiLiteAsr.create(dataModel, dataModel.length) != -1) {
            HisiLiteAsr.LiteAsrCallBack asrCallBack = new HisiLiteAsr.LiteAsrCallBack() {
                @Override
                public void onVoiceRecognized(int wordId) {
                    // Under a simplified Chinese locale every recognized word fires the trigger;
                    // otherwise only word id 2 does.
                    if (Util.isSimplifiedChinese() || wordId == 2) {
                        handleMireNo("voiceRecognition");
                    }
                }

                @Override
                public void onError(int code) {
                }
            };
            int paramValue = CustomConfigurationUtilHelper.getMireNoSensitivity();
            // The same configured sensitivity is applied with each of the last arguments 0, 1 and
            // 2.
            hisiLiteAsr.setParam(0, paramValue, 0);
            hisiLiteAsr.setParam(0, paramValue, 1);
            hisiLiteAsr.setParam(0, paramValue, 2);
            hisiLiteAsr.setCallBack(asrCallBack);
            synchronized (VoiceRecognitionCaptureService.class) {
                isInitHisiLiteAsr = true;
            }
            callback.onResult(true);
            return true;
        } else {
            callback.onResult(false);
            return false;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        synchronized (VoiceRecognitionCaptureService.class) {
            isInitHisiLiteAsr = false;
            hisiLiteAsr.setCallBack(null);
            hisiLiteAsr.destroy();
            Log.verbose(TAG, "hisiLiteAsr.Destory");
        }
    }

    public int getRecordStartedTipsResId() {
        return 0;
    }

    public void doProcessRecordBuffer(byte[] recordBuffer, int readSize) {
        int ret = processRecordBuffer(recordBuffer, readSize);
        Log.debug(TAG, "doProcessRecordBuffer recordBuffer.s=" + recordBuffer.length + "ret = " + ret);
        // A result of 0, which also comes back while the engine is not initialized, skips the
        // pause; any other result blocks this thread for 100 ms.
        if (ret == 0) {
            return;
        }
        try {
            Thread.sleep(THREAD_SLEEP_DURATION);
        } catch (InterruptedException e) {
            Log.error(TAG, CameraUtil.getExceptionMessage(e));
        }
    }

    public void doProcessRecordBuffer(short[] recordBuffer, int len) {
        //no support.
    }

    public int getSimpleRate() {
        return SIMPLE_RATE;
    }

    public int getBufferSize(int minBufferSize) {
        return MathUtil.min(BUFSIZE_THRESHOLD, minBufferSize);
    }

    @Override
    public int getSampleRate() {
        return getSimpleRate();
    }

    @Override
    public boolean prepare(PrepareMireNoServiceCallback prepareMireNoServiceCallback) {
        return prepareMireNoService(prepareMireNoServiceCallback);
    }

    @Override
    public void processRecordBuffer(int size, byte[] byteArray) {
        // Bytes go to the engine unchanged; the short-sample overload does nothing, so only this
        // path reaches the recognizer.
        doProcessRecordBuffer(byteArray, size);
    }

    @Override
    public void processShortSamples(short[] shortArray) {
        doProcessRecordBuffer(shortArray, shortArray.length);
    }

    private byte[] openModeFile(String dataModelStr) {
        byte[] fileByte = null;
        InputStream inputStream = null;
        try {
            inputStream = AppUtil.getContext().getAssets().open(dataModelStr);
            // The asset is read in a single call sized by available(); a short read is only
            // logged, and the array is still returned.
            int size = inputStream.available();
            fileByte = new byte[size];
            int length = inputStream.read(fileByte);
            if (length != size) {
                Log.verbose(TAG, "HisiLiteAsr.create length != size");
            }
        } catch (IOException e) {
            // If opening or sizing fails, fileByte stays null, which prepareMireNoService treats
            // as a failed load.
            Log.error(TAG, "HisiLiteAsr open model data error!");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.error(TAG, "inputStreamClose got a exception", e);
            }
        }
        return fileByte;
    }

    private int processRecordBuffer(byte[] data, int s) {
        int ret;
        // The flag check and the engine call share one locked block, so destroy cannot run between
        // them.
        synchronized (VoiceRecognitionCaptureService.class) {
            if (!isInitHisiLiteAsr) {
                return 0;
            }
            ret = hisiLiteAsr.processAudioData(data, s);
        }
        return ret;
    }
}
