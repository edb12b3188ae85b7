package com.huawei.camera.device.request;

import android.media.MediaRecorder;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for open and start video recording
 */
public class StartRecordingRequest extends AbstractRequest {
    private static final String TAG = "CAMERA3_" + StartRecordingRequest.class.getSimpleName();
    MediaRecorder.OnErrorListener mErrorListener;
    MediaRecorder.OnInfoListener mInfoListener;
    /**
     * Applied after the recorder opens and before recording starts.
     */
    protected List<DeviceOperation> mDeviceOperations;

    /**
     * Instantiates a new start recording request
     *
     * @param errorListener video record error listener
     * @param infoListener video record info listener
     */
    public StartRecordingRequest(MediaRecorder.OnErrorListener errorListener, MediaRecorder.OnInfoListener infoListener) {
        this.mErrorListener = errorListener;
        this.mInfoListener = infoListener;
        mDeviceOperations = new ArrayList<DeviceOperation>();
    }

    /**
     * The recorder is opened first so the operations can set it up. The result of startRecording
     * is returned.
     */
    @Override
    public boolean execute(ICamera camera) {
        camera.openRecorder();
        for (DeviceOperation op : mDeviceOperations) {
            Log.d(TAG, String.format("Apply DeviceOperation(%s)...", op.getClass().getSimpleName()));
            op.apply(camera);
        }
        return camera.startRecording(mErrorListener, mInfoListener);
    }

    /**
     * Add DeviceOperation to StartRecordingRequest
     *
     * @param operation DeviceOperation
     */
    public void add(DeviceOperation operation) {
        mDeviceOperations.add(operation);
    }

}
