package com.huawei.hiai.pdk.distributed.dispatch;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

/**
 * IDispatchCore
 *
 */
public interface IDispatchCore extends IInterface {
    /**
     * getLocalTerminalId
     *
     * @return TerminalID
     */
    String getLocalTerminalId();

    /**
     * getRemoteTerminalId
     *
     * @return List<String>
     */
    List<String> getRemoteTerminalId();

    /**
     * getLocalTerminalResource
     *
     * @param resourceList resourceList
     * @return Bundle
     */
    Bundle getLocalTerminalResource(List<String> resourceList);
}
