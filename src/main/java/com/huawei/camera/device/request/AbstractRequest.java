/*
 * Base request whose execute does nothing and reports failure by returning false.
 */
package com.huawei.camera.device.request;

import com.huawei.camera.device.ICamera;

public class AbstractRequest implements Request {
    @Override
    public boolean execute(ICamera camera) {
        return false;
    }

}
