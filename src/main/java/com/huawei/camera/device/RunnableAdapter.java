/*
 * Runs one Request on the thread it is posted to and then releases the sender waiting on its
 * Result.
 */
package com.huawei.camera.device;

import com.huawei.camera.device.request.OpenRequest;
import com.huawei.camera.device.request.Request;
import com.huawei.camera.device.request.Result;

public class RunnableAdapter implements Runnable {
    DeviceManager mDeviceManager;
    Request mRequest;
    Result mResult;

    public RunnableAdapter(DeviceManager deviceManager, Request request,
            Result requestResult) {
        mDeviceManager = deviceManager;
        mRequest = request;
        mResult = requestResult;
    }

    @Override
    public void run() {
        // An OpenRequest executes with a null camera, because sendRequest accepts it before any
        // camera is set; every other request runs against the manager's current camera.
        if (mRequest instanceof OpenRequest) {
            mResult.setRequestResult(mRequest.execute(null));
        } else {
            // If no camera is set by the time this runs, nothing executes and no request result is
            // recorded.
            if (mDeviceManager != null) {
                if (mDeviceManager.getCamera() != null) {
                    mResult.setRequestResult(mRequest.execute(mDeviceManager
                            .getCamera()));
                }
            }
        }
        // Opened whether or not a request ran, so the sender blocked in sendRequest resumes.
        mResult.open();
    }

}
