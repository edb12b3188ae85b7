/*
 * Receives translation plugin events over binder: init and uninit, supported-language and
 * detection responses, and state changes. It also receives text and voice translation results,
 * voice data and a generic Bundle result. TTS output is split into start, byte-frame and end
 * calls.
 */
package com.huawei.hiai.pdk.interfaces.translation;

import android.os.Bundle;
import android.os.IInterface;

import com.huawei.hiai.translation.IDetectResponse;
import com.huawei.hiai.translation.ISupportResponse;
import com.huawei.hiai.translation.ITTSResponse;
import com.huawei.hiai.translation.ITranslationResponse;

/**
 * ITranslationPluginCallback
 */
public interface ITranslationPluginCallback extends IInterface {

    void onInit();


    void onSupport(ISupportResponse response);


    void onDetect(IDetectResponse response);


    void onTranslationState(int state);


    void onTextTranslationResult(ITranslationResponse response);


    void onTTSStart(int result);


    void onTTSFrame(byte[] ttsFrame);


    void onTTSEnd();


    void onVoiceTranslationResult(ITranslationResponse response);


    void onVoiceGet(ITTSResponse response);


    void onUnInit(int err_code);

    void onResult(Bundle result);

}
