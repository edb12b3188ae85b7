package com.huawei.camera.device.request;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class QueryCapabilityRequest.
 */
public class QueryCapabilityRequest implements Request {
    /**
     * When true, the camera parameters are refreshed before the operations query them.
     */
    private boolean mUpdateParameter = false;
    private List<DeviceOperation> mDeviceOperations;

    /**
     * Instantiates a new query capability request
     *
     * @param updateParameter parameters whether to be update
     */
    public QueryCapabilityRequest(boolean updateParameter) {
        mDeviceOperations = new ArrayList<DeviceOperation>();
        mUpdateParameter = updateParameter;
    }

    /**
     * Each added operation queries the camera in the order it was added. An empty list only
     * refreshes parameters when asked to.
     */
    @Override
    public boolean execute(ICamera camera) {
        if (mUpdateParameter) {
            camera.updateParameters();
        }
        for (DeviceOperation op : mDeviceOperations) {
            op.queryCapability(camera);
        }
        return true;
    }

    /**
     * Add DeviceOperation to QueryCapabilityRequest
     *
     * @param operation a DeviceOperation
     */
    public void add(DeviceOperation operation) {
        mDeviceOperations.add(operation);
    }


}
