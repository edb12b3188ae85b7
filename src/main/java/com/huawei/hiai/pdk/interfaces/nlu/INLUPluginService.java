/*
 * Binder interface for a language-understanding plugin. Nine methods take a JSON string plus an
 * INLUPluginCallback and return a string. The other three check a server API version, return
 * version info, or run systemInit, which returns an int.
 */
package com.huawei.hiai.pdk.interfaces.nlu;

import android.os.IInterface;

/**
 * NLU插件服务
 */
public interface INLUPluginService extends IInterface {


    boolean checkServerVersion(int serverApiVersion);

    String getChatNlpResult(String json, INLUPluginCallback callback);

    String getAppNlpResult(String json, INLUPluginCallback callback);


    String getWordPos(String json, INLUPluginCallback callback);


    String getWordSegment(String json, INLUPluginCallback callback);


    String getEntity(String json, INLUPluginCallback callback);


    String getKeywords(String json, INLUPluginCallback callback);


    String getCategory(String json, INLUPluginCallback callback);


    String getVersionInfo();


    int systemInit();

    String getAssistantIntention(String json, INLUPluginCallback callback);


    String getChatIntention(String json, INLUPluginCallback callback);
}
