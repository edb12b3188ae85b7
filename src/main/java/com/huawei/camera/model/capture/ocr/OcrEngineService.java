/*
 * Lazily created singleton that wraps the native thocr engine. The first getInstance call starts
 * the engine and records whether EngineStart reported success, which isInitializeOcrSucess
 * exposes, for example to the decoding state. releaseOcrEngine ends the engine, nulls it and
 * clears the flag. The singleton itself stays, so a later getInstance does not restart the engine.
 */
package com.huawei.camera.model.capture.ocr;

import com.huawei.camera.util.Log;
import com.ocrlib.thocr;

public class OcrEngineService {
    private static final String TAG = "CAMERA3_" + OcrEngineService.class.getSimpleName();
    private thocr mThocrEngine;
    private boolean mInitializeOcrSucess;
    private static OcrEngineService instance;

    private OcrEngineService() {
        mInitializeOcrSucess = initOcrEngine();
    }

    public static synchronized OcrEngineService getInstance() {
        if (instance == null) {
            instance = new OcrEngineService();
        }
        return instance;
    }

    public thocr getThocrEngine() {
        return mThocrEngine;
    }

    private boolean initOcrEngine() {
        mThocrEngine = new thocr();
        // Only a positive return counts as success; zero or a negative value leaves the flag
        // false.
        int result = mThocrEngine.EngineStart(3);
        return result > 0;
    }

    /**
     * After the first call the engine is null, so repeated calls only log.
     */
    public void releaseOcrEngine() {
        if (mThocrEngine != null) {
            mInitializeOcrSucess = false;
            mThocrEngine.EngineEnd();
            mThocrEngine = null;
        }
        Log.i(TAG,"exit engine");
    }

    public boolean isInitializeOcrSucess() {
        return mInitializeOcrSucess;
    }
}
