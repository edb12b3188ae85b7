/*
 * Callback delivering an integer result code together with a SmartMsgDbObject message.
 */
package com.huawei.hihealth.motion;

import com.huawei.hwsmartinteractmgr.data.SmartMsgDbObject;

public interface ISmartMsgResult {
    void onResult(int resultCode, SmartMsgDbObject message);
}
