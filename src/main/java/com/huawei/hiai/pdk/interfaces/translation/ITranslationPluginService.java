/*
 * Returns an ITranslationPluginInterface for a string, releases one by string, and has a separate
 * no-argument release.
 */
package com.huawei.hiai.pdk.interfaces.translation;

import android.os.IInterface;

/**
 * ITranslationPluginService
 */
public interface ITranslationPluginService extends IInterface {


    ITranslationPluginInterface getInterface(String str);


    void releaseInterface(String str);


    void release();
}
