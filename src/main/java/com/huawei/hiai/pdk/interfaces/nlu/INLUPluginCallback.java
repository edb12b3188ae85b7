/*
 * Binder callback through which a plugin delivers one string result.
 */
package com.huawei.hiai.pdk.interfaces.nlu;

import android.os.IInterface;

/**
 * INLUPluginCallback
 */
public interface INLUPluginCallback extends IInterface {


    void onNluResult(String res);
}
