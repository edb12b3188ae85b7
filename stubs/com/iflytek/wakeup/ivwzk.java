/*
 * Stand-in for com.iflytek.wakeup.ivwzk of iFlytek's voice wake-up SDK: the native engine that recognises a spoken
 * key word in audio.
 */
package com.iflytek.wakeup;

import android.util.Log;

/**
 * The voice wake-up engine. Its native library is not present here: voice recognition is not supported, creating
 * the engine fails (-1) and no key word is ever recognised.
 */
public final class ivwzk {
    private static final String TAG = "ivwzk";

    private static final int RESULT_FAILED = -1;

    private static IvwzkCallBack callBack;

    private ivwzk() {
    }

    /**
     * Returns whether the engine can run here.
     *
     * @return false: no native engine
     */
    public static boolean isVoiceRecognitionSupported() {
        return false;
    }

    /**
     * Creates the engine from a key-word model.
     *
     * @param model the model
     * @param length the model's length
     * @return -1: no native engine
     */
    public static int IvwCreate(byte[] model, int length) {
        Log.w(TAG, "no voice wake-up engine");
        return RESULT_FAILED;
    }

    /**
     * Sets an engine parameter.
     *
     * @param param the parameter
     * @param value its value
     * @param index the key word it applies to
     * @return -1: no native engine
     */
    public static int IvwSetParam(int param, int value, int index) {
        return RESULT_FAILED;
    }

    /**
     * Sets the callback told when the key word is heard.
     *
     * @param callback the callback, or null
     */
    public static void setIvwkCallBack(IvwzkCallBack callback) {
        callBack = callback;
    }

    /**
     * Feeds audio to the engine.
     *
     * @param data the audio
     * @param size the number of bytes
     * @return -1: no native engine
     */
    public static int IvwProcessAudioData(byte[] data, int size) {
        return RESULT_FAILED;
    }

    /**
     * Destroys the engine.
     */
    public static void IvwDestory() {
        callBack = null;
    }

    /**
     * Told when the key word is heard.
     */
    public interface IvwzkCallBack {
        /**
         * Called when the key word is heard.
         */
        void onVoiceRecognized();
    }
}
