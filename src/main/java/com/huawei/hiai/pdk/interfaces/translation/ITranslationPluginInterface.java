package com.huawei.hiai.pdk.interfaces.translation;

import android.os.Bundle;
import android.os.IInterface;

import com.huawei.hiai.translation.IDetectRequest;
import com.huawei.hiai.translation.ITTSRequest;
import com.huawei.hiai.translation.ITranslationRequest;

/**
 *  ITranslationPluginInterface
 */
public interface ITranslationPluginInterface extends IInterface {
    /**
     * initialize the translation instance
     *
     * @param callback The callback will notify the initialization status to the caller
     * @see ITranslationPluginCallback
     */
    void init(ITranslationPluginCallback callback);


    /**
     * check the supported languages.
     *
     * @param requestId The request id for the request
     * @param callback  The callback will notify the supported language check result to the caller
     * @see ITranslationPluginCallback
     */
    void support(int requestId, ITranslationPluginCallback callback);


    /**
     * detect the language of the source input
     *
     * @param detectRequest The detect request of language detection
     * @param callback      The callback will notify the detection result to the caller
     * @see ITranslationPluginCallback
     */
    void detect(IDetectRequest detectRequest, ITranslationPluginCallback callback);


    /**
     * provide the overall translation information including the text to be translated and the translation output.
     *
     * @param request  The translation request contains the translation information
     * @param callback The callback will notify the translation result to the caller
     * @see ITranslationPluginCallback
     */
    void translationText(ITranslationRequest request, ITranslationPluginCallback callback);


    /**
     * start the real time translation
     *
     * @param requestID The flag provided by the caller for the request identification
     * @param sampleKey sample key
     * @param callback  The callback will notify the request result to the caller
     * @see ITranslationPluginCallback
     */
    void startTranslation(String requestID, String sampleKey, ITranslationPluginCallback callback);


    /**
     * stop the real time translation.
     *
     * @param callback The callback will notify the status to the caller
     * @see ITranslationPluginCallback
     */
    void stopTranslation(ITranslationPluginCallback callback);


    /**
     * Send the audio data to perform the voice translation.
     *
     * @param audioData The audio data to be translated
     * @param callback  The callback will notify the status to the caller
     * @see ITranslationPluginCallback
     */
    void writeAudio(byte[] audioData, ITranslationPluginCallback callback);


    /**
     * Start the voice translation request and request the data translation.
     *
     * @param requestID         The flag provided by the caller for the request identification
     * @param voiceID           The voice identification
     * @param isFeedbackRequest The flag of the feedback request
     * @param callback          The callback will notify the status to the caller
     * @see ITranslationPluginCallback
     */
    void startVoiceTranslation(String requestID, String voiceID, boolean isFeedbackRequest, ITranslationPluginCallback callback);


    /**
     * Text to speech(TTS), speech service for the translation.
     *
     * @param request  The tts request
     * @param callback The callback will notify the status and data to the caller
     * @see ITranslationPluginCallback
     */
    void tts(ITTSRequest request, ITranslationPluginCallback callback);


    /**
     * cancel
     *
     * @param requestId cancel request id
     * @param callback  The callback will notify the status to the caller
     * @see ITranslationPluginCallback
     */
    void cancel(int requestId, ITranslationPluginCallback callback);


    /**
     * Send a translation request
     *
     * @param requestObj request parameters
     * @param callback   The callback will notify the result to the caller
     * @see ITranslationPluginCallback
     */
    void sendRequest(Bundle requestObj, ITranslationPluginCallback callback);


    /**
     * Notify that the binder is died.
     */
    void binderDied();


    /**
     * destroy the translation instance
     */
    void destroy();


    /**
     * check the server version
     *
     * @param version version
     * @return whether the version is supported
     */
    boolean checkServerVersion(int version);
}
