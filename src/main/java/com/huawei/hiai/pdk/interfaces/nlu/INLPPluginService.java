/*
 * Binder interface for a language-processing plugin. Most calls take one string and return a
 * string result; analyzeAssistant also takes an INLUPluginCallback. Other calls check a server
 * version, initialise the assistant, and check or import custom data.
 */
package com.huawei.hiai.pdk.interfaces.nlu;

import android.os.IInterface;

/**
 *  INLPPluginService
 */
public interface INLPPluginService extends IInterface {


    boolean checkServerVersion(int version);


    String participle(String str);


    String analyzeAssistantText(String str);


    String analyzeSceneCardText(String str);


    String analyzeGalleryIntention(String str);


    String analyzeShortText(String str);


    String analyzeLongText(String str);


    String normalizeChinese(String str);


    void initAssistant();


    String analyzeAssistant(String str, INLUPluginCallback iNLUPluginCallback);


    boolean checkGalleryCustomData();


    void importGalleryCustomData(String str);

    void importUserData(String str);
}
