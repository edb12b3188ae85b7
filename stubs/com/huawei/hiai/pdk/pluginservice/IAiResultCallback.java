/*
 * Stand-in for com.huawei.hiai.pdk.pluginservice.IAiResultCallback of the maker's HiAI platform kit (plugin service):
 * a binder callback told the result of an AI task. Only the kit's service interfaces name it.
 */
package com.huawei.hiai.pdk.pluginservice;

import android.os.IInterface;

/**
 * A binder callback told the result of an AI task.
 */
public interface IAiResultCallback extends IInterface {
}
