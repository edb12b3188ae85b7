/*
 * Wraps a native speech-recognition library behind a single shared instance. A static initializer
 * tries to load the library, skipping it on Docomo products, and initializes the native context
 * only if the load worked. Callers pass model data to create, feed audio to processAudioData, tune
 * the engine with setParam and tear it down with destroy, all synchronized on the one instance.
 * The native side reports back through onCallMessage, which sends event 0 to the registered
 * callback's recognized-word method and event 1 to its error method.
 */
package com.huawei.speech;

import com.huawei.camera.controller.CameraEnvUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

/**
 * lite asr类
 */
public class HisiLiteAsr {
    /**
     * 识别成功
     */
    public static final int RET_OK = 0;
    /**
     * 识别失败
     */
    public static final int RET_ERROR = -1;
    /**
     * 参数ID：灵敏度
     */
    public static final int ASR_PARAM_ID_SENSITIVITY = 0;

    /**
     * 语音结果：拍照
     */
    public static final int VOICE_CAPTURE_WORD_PAIZHAO = 0;
    /**
     * 语音结果：茄子
     */
    public static final int VOICE_CAPTURE_WORD_QIEZI = 1;
    /**
     * 语音结果：cheese
     */
    public static final int VOICE_CAPTURE_WORD_CHEESE = 2;

    /**
     * These are the msgId codes native code passes to onCallMessage; option then carries the word
     * id or the error code.
     */
    private static final int ENGINE_EVENT_RECOGNITION_RESULT = 0;
    private static final int ENGINE_EVENT_ERROR = 1;

    private static final String TAG = "HisiLiteAsr";

    /**
     * Written by loadLib during class initialization; volatile so isVoiceRecognitionSupported sees
     * the final value from any thread.
     */
    private static volatile boolean isLibLoaded = false;

    // used by Native code, do not remove or rename
    private long mNativeContext = 0;

    static {
        loadLib();
        // native_initContext is attempted only after a successful load, because calling a native
        // method of an unloaded library throws UnsatisfiedLinkError.
        if (isLibLoaded) {
            try {
                // A NoSuchFieldError from the native lookup is logged and swallowed so class
                // initialization still completes.
                native_initContext();
            } catch (NoSuchFieldError e) {
                Log.info(TAG, "native_initContext failed");
            }
        }
    }

    /**
     * Read by onCallMessage on each native event; while it is null, events are logged and dropped.
     */
    private LiteAsrCallBack callBack;

    private HisiLiteAsr() {
    }

    /**
     * 获得lite asr instance
     *
     * @return lite asr 单例
     */
    public static HisiLiteAsr getInstance() {
        // Holder creates the instance on first access, and JVM class-initialization rules make
        // that happen only once even across threads.
        return Holder.instance;
    }

    /**
     * isVoiceRecognitionSupported
     *
     * @return 是否支持语音识别
     */
    public static boolean isVoiceRecognitionSupported() {
        // Reflects only whether the library loaded, not whether create later succeeded.
        return isLibLoaded;
    }

    private static void loadLib() {
        // Docomo products never load the library, so recognition reports unsupported there.
        if (ProductTypeUtil.isDocomoProduct()) {
            isLibLoaded = false;
            Log.info(TAG, "the system is DocomoProduct, load lite_asr failed\n");
            return;
        }
        // A missing or incompatible library surfaces as UnsatisfiedLinkError, which leaves
        // isLibLoaded false instead of failing class initialization.
        try {
            System.loadLibrary("lite_asr");
            isLibLoaded = true;
            Log.info(TAG, "loadLibrary lite_asr success\n");
        } catch (UnsatisfiedLinkError e) {
            isLibLoaded = false;
            Log.info(TAG, "can't loadLibrary\n" + e.getMessage());
        }
    }

    private native int native_create(byte[] mem_mdl, int mem_len);

    private native int native_destroy();

    private static native void native_initContext();

    private native int native_processData(byte[] audio_data, int frameProcessed, int audioLen);

    private native void native_setup();

    private native int native_setParam(int paramId, int value, int reserved);

    private native void native_startRecognize(String resDir);

    private native void native_stopRecognize();

    /**
     * notify system event
     *
     * @param msgId  消息ID
     * @param option 选项
     * @param value  值
     * @param obj    obj扩展字段
     */
    private void onCallMessage(int msgId, int option, int value, Object obj) {
        // This method is not synchronized, so it reads callBack without the lock that setCallBack
        // takes.
        CameraEnvUtil.logConcatenated("onCallMessage event = ", msgId, "wordId = ", option, TAG);
        if (callBack == null) {
            Log.debug(TAG, "call back is null");
            return;
        }
        // For example, msgId 0 with option 1 reports VOICE_CAPTURE_WORD_QIEZI to
        // onVoiceRecognized; any other msgId is ignored.
        if (msgId == ENGINE_EVENT_RECOGNITION_RESULT) {
            Log.debug(TAG, "onVoiceRecognized begin " + System.currentTimeMillis());
            callBack.onVoiceRecognized(option);
            Log.debug(TAG, "onVoiceRecognized end " + System.currentTimeMillis());
        } else if (msgId == ENGINE_EVENT_ERROR) {
            callBack.onError(option);
        } else {
            Log.pass();
        }
    }

    /**
     * 初始化lite asr引擎.
     *
     * @param memMdl 语音模型
     * @param memLen 内存长度
     * @return 状态码{@code RET_OK} {@code RET_ERROR}
     */
    public synchronized int create(byte[] memMdl, int memLen) {
        // native_setup runs before the model is handed to native_create, and recognition is
        // started right after; the caller sees only native_create's return code.
        native_setup();

        int ret = native_create(memMdl, memLen);

        Log.debug(TAG, "create = " + ret);

        native_startRecognize("");

        return ret;
    }

    /**
     * 销毁引擎.
     */
    public synchronized void destroy() {
        // Recognition is stopped before the engine is destroyed, the reverse of the order used in
        // create.
        native_stopRecognize();
        native_destroy();
        Log.debug(TAG, "destory engine destoryed");
    }

    /**
     * 处理语音数据.
     *
     * @param audio    录入语音
     * @param audioLen 录入语音长度
     * @return 状态码{@code RET_OK} {@code RET_ERROR}
     */
    public synchronized int processAudioData(byte[] audio, int audioLen) {
        Log.debug(TAG, "processAuidData begin " + System.currentTimeMillis());
        // The frame offset is always 0, so audioLen is counted from the start of audio.
        int ret = native_processData(audio, 0, audioLen);
        Log.debug(TAG, "processAuidData end " + System.currentTimeMillis());
        return ret;
    }

    /**
     * 设置回调的调用方.
     *
     * @param callBack 回调方
     */
    public synchronized void setCallBack(LiteAsrCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 设置识别引擎参数.
     *
     * @param paramId  参数ID
     * @param paramVal 参数值
     * @param reserved 细分参数id
     * @return 状态码{@code RET_OK} {@code RET_ERROR}
     */
    public synchronized int setParam(int paramId, int paramVal, int reserved) {
        Log.debug(TAG, "setParam Id = " + paramId + ", value =  " + paramVal + ", keyId =" + reserved);
        // ASR_PARAM_ID_SENSITIVITY is the only paramId defined here; all three values reach native
        // code unchanged and its status code is returned as is.
        return native_setParam(paramId, paramVal, reserved);
    }

    static final class Holder {
        static HisiLiteAsr instance = new HisiLiteAsr();
    }

    /**
     * 语音回调函数.
     */
    public interface LiteAsrCallBack {
        /**
         * 识别词条回调
         *
         * @param word 识别词条id
         */
        void onVoiceRecognized(int word);

        /**
         * 错误回调
         *
         * @param ret 错误码
         */
        void onError(int ret);
    }
}
