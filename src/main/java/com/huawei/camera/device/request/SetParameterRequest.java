/*
 * Collects DeviceOperations and applies them to the camera in one setParameters call. Two shared
 * instances take turns: obtain returns the one that is not executing, so new operations can be
 * queued while the other batch is applied. mIsRunning and mLatestObtain are changed under the
 * class lock, and the operation list under the instance lock.
 */
package com.huawei.camera.device.request;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.SceneModeParameter;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class SetParameterRequest.
 */
public class SetParameterRequest implements Request {
    /**
     * Fixed pool of two instances; message ids 1 and 2 tell them apart.
     */
    private static SetParameterRequest[] requests = {
        new SetParameterRequest(1),
        new SetParameterRequest(2)};
    private boolean mIsRunning = false;
    /**
     * Set when obtain returns this instance and cleared when it finishes executing.
     */
    private boolean mLatestObtain = false;
    private final int mMsgId;

    protected List<DeviceOperation> mDeviceOperations;

    private SetParameterRequest(int msgId) {
        mMsgId = msgId;
        mDeviceOperations = new ArrayList<DeviceOperation>();
    }

    public int getMsgId() {
        return mMsgId;
    }

    @Override
    public boolean execute(ICamera camera) {
        synchronized (SetParameterRequest.class) {
            mIsRunning = true;
        }
        // Holding the instance lock stops add from changing the list during iteration; clearing
        // the list after setParameters means each batch is applied once.
        synchronized (this) {
            for (DeviceOperation op : mDeviceOperations) {
                Log.d("CAMERA3_DeviceManager", String.format("Apply DeviceOperation(%s)...", op.getClass().getSimpleName()));
                op.apply(camera);
            }
            camera.setParameters();
            mDeviceOperations.clear();
        }
        synchronized (SetParameterRequest.class) {
            mIsRunning = false;
            mLatestObtain = false;
        }
        return true;
    }

    /**
     * Add DeviceOperation to SetParameterRequest
     *
     * @param operation DeviceOperation.
     */
    public synchronized void add(DeviceOperation operation) {
        // Null and duplicate operations, by equals, are dropped; a scene mode operation goes to
        // the front so it is applied before the rest.
        if (operation != null && !mDeviceOperations.contains(operation)) {
            if (operation instanceof SceneModeParameter) {
                mDeviceOperations.add(0, operation);
            } else {
                mDeviceOperations.add(operation);
            }
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Example: if instance 0 is executing and 1 is not, 1 is returned. If neither or both are
     * executing, 0 is returned only when it was the last obtained, and 1 otherwise.
     */
    public static synchronized SetParameterRequest obtain() {
        SetParameterRequest ret;
        if (requests[0].isRunning() && !requests[1].isRunning()) {
            ret = choose(1);
        } else if (!requests[0].isRunning() && requests[1].isRunning()) {
            ret = choose(0);
        } else {
            AssertUtil.Assert(!(requests[0].mLatestObtain && requests[1].mLatestObtain), "All SetParameterRequest are last obtain.");
            ret = requests[0].mLatestObtain ? choose(0) : choose(1);
        }
        return ret;
    }

    private static SetParameterRequest choose(int index) {
        requests[index].mLatestObtain = true;
        return requests[index];
    }
}
