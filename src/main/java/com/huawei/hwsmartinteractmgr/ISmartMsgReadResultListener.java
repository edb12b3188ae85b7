/*
 * Android binder-style callback that delivers an int result code together with one
 * SmartMsgDbObject record.
 */
package com.huawei.hwsmartinteractmgr;

import android.os.IInterface;

import com.huawei.hwsmartinteractmgr.data.SmartMsgDbObject;

public interface ISmartMsgReadResultListener extends IInterface {
    void onResult(int resultCode, SmartMsgDbObject smartMsgDbObject);
}
