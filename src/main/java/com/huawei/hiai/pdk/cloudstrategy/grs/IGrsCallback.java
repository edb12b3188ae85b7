/*
 * Binder callback delivering an integer result code plus a string.
 */
package com.huawei.hiai.pdk.cloudstrategy.grs;

import android.os.IInterface;

public interface IGrsCallback extends IInterface {

    void onGrsResult(int resultCode, String grsCallBack);
}
