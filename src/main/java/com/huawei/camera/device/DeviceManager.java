/*
 * Moves camera operations from any caller onto one high-priority DeviceOperate thread. sendRequest
 * wraps a request in a RunnableAdapter, posts it, and blocks on its Result until that thread has
 * run it. Set-parameter requests go instead as messages whose what is the request's message id.
 * The sender either waits for them through the shared mSetParameterCondition or, with postRequest,
 * does not wait. A set-parameter message is dropped while one with the same id is still queued,
 * and sendRequest refuses every request but an open until setCamera has stored a camera. Three
 * more threads each own a handler that is handed out for camera callbacks.
 */
package com.huawei.camera.device;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.camera.device.request.CancelAutoFocusRequest;
import com.huawei.camera.device.request.CloseRequest;
import com.huawei.camera.device.request.OpenRequest;
import com.huawei.camera.device.request.Request;
import com.huawei.camera.device.request.Result;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.device.request.StartRecordingRequest;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.Log;

public class DeviceManager {
    private static final String TAG = "CAMERA3_" + DeviceManager.class.getSimpleName();
    /**
     * Runs set-parameter messages on the DeviceOperate thread; it shares that looper with
     * mDeviceForbidClearHandler, so posted requests and parameter messages execute in one serial
     * order.
     */
    private final Handler mDeviceOperateHandler;
    private final Handler mDeviceForbidClearHandler;
    private static DeviceManager mDeviceManager;
    /**
     * Null until setCamera runs; read from callers' threads and from the DeviceOperate thread.
     */
    private ICamera mCamera;
    /**
     * A blocking sender closes this before sending; the handler opens it after executing, as does
     * clearDeviceOperateHandlerMessage.
     */
    private ConditionVariable mSetParameterCondition = new ConditionVariable();
    private int mCameraId;
    private final Handler mCameraCallbackHandler;
    private final Handler mCameraAsynCallbackHandler;
    private final Handler mCameraThumbnailCallbackHandler;

    private DeviceManager() {
        Log.d(TAG, "Create DeviceManager");
        HandlerThread ht = new HandlerThread("DeviceOperate Thread");
        // NORM_PRIORITY is 5, so this thread gets Java priority 8; it is set before start().
        ht.setPriority(Thread.NORM_PRIORITY + 3);
        ht.start();

        mDeviceOperateHandler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
               // Ids 1 and 2 are handled as set-parameter requests; any other id goes to Handler's
               // default handleMessage.
               switch (msg.what) {
                   case 1:
                   case 2:
                       AssertUtil.Assert(msg.obj != null);
                       SetParameterRequest request = (SetParameterRequest) msg.obj;
                       // arg1 == 1 means the sender is waiting on mSetParameterCondition
                       boolean block = (msg.arg1 == 1 ? true : false);
                       Log.begin(TAG,"MSG_SET_PARAMETER : " + request.getMsgId() +
                               " state : " + block);
                       // With no camera the request is skipped, but a blocking sender is still
                       // released below.
                       if (mCamera != null) {
                           request.execute(mCamera);
                       }
                       Log.end(TAG,"MSG_SET_PARAMETER : " + request.getMsgId() +
                               " state : " + block);
                       // Skipped for postRequest messages, because opening here for them could
                       // wake a blocked sender whose own message has not run yet.
                       if (block) {
                           mSetParameterCondition.open();
                       }
                       break;
                   default:
                       super.handleMessage(msg);
                       break;
               }
            }

        };
        // Requests posted by sendRequest go through this handler; clearing the operate handler's
        // queue leaves them queued because removal is per handler.
        mDeviceForbidClearHandler = new Handler(ht.getLooper());

        HandlerThread htCallback = new HandlerThread("CameraCallback Thread");
        htCallback.start();
        mCameraCallbackHandler = new Handler(htCallback.getLooper());

        HandlerThread htAsynCallback = new HandlerThread("CameraAsynCallback Thread");
        htAsynCallback.start();
        mCameraAsynCallbackHandler = new Handler(htAsynCallback.getLooper());

        HandlerThread htThumbnailCallback = new HandlerThread("CameraThumbnailCallback Thread");
        htThumbnailCallback.start();
        mCameraThumbnailCallbackHandler = new Handler(htThumbnailCallback.getLooper());
    }

    /**
     * Synchronized so that concurrent first calls create one instance and start the threads only
     * once.
     */
    public static synchronized DeviceManager instance() {
        if (mDeviceManager == null) {
            mDeviceManager = new DeviceManager();
        }
        return mDeviceManager;
    }

    /**
     * Blocks the caller until the DeviceOperate thread has run the request, so it must not be
     * called from that thread. Returns false when no camera is set and the request is not an
     * OpenRequest, the execute outcome for a StartRecordingRequest, and true otherwise.
     */
    public boolean sendRequest(Request request) {
        boolean requestResult = true;

        if (request instanceof SetParameterRequest) {
            Log.d(TAG, String.format("sendRequest: Enqueue Request(%s)..."
                    + ((SetParameterRequest)request).getMsgId(),
                    request.getClass().getSimpleName()));
        } else {
            Log.d(TAG, String.format("sendRequest: Enqueue Request(%s)...",
                    request.getClass().getSimpleName()));
        }

        // An OpenRequest passes without a camera because RunnableAdapter runs it with none.
        if (request instanceof OpenRequest || mCamera != null) {

            if (request instanceof SetParameterRequest) {
                sendSetParameterRequest((SetParameterRequest)request);
            } else {
                // The flag given to Result is false only for a CancelAutoFocusRequest.
                Result result = new Result(!(request instanceof CancelAutoFocusRequest));
                if (request instanceof CloseRequest) {
                    mDeviceForbidClearHandler.post(new RunnableAdapter(this, request, result));
                } else {
                    mDeviceForbidClearHandler.post(new RunnableAdapter(this, request, result));
                }
                // Waits until RunnableAdapter.run opens the result.
                result.block();

                // Other requests report true whatever their execute outcome.
                if (request instanceof StartRecordingRequest) {
                    requestResult = result.isSuccess();
                }
            }

        } else {
            requestResult = false;
            Log.d(TAG, "Camera not open, request ignored.");
        }

        return requestResult;
    }

    /**
     * Holds the instance lock while blocked, so postRequest waits until the handler opens the
     * condition. When a message with the same id is still queued, it returns at once without
     * waiting.
     */
    private synchronized void sendSetParameterRequest(SetParameterRequest request) {
        if (mDeviceOperateHandler.hasMessages(request.getMsgId())) {
            Log.d(TAG, "sendSetParameterRequest has message MSG_SET_PARAMETER : "
                    + request.getMsgId());
            return;
        }
        // Closing first keeps an earlier open from letting block() return before this message has
        // run.
        mSetParameterCondition.close();
        sendSetParameterMessage(request, true);
        mSetParameterCondition.block();
    }

    /**
     * what carries the message id so that hasMessages can find duplicates; arg1 is 1 for a
     * blocking send and 2 otherwise.
     */
    private synchronized void sendSetParameterMessage(SetParameterRequest request,
            boolean state) {
        Log.d(TAG, "sendSetParameterMessage " + request.getMsgId() + " sync : " + state);
        Message msg = Message.obtain();
        msg.what = request.getMsgId();
        msg.obj = request;
        msg.arg1 = state ? 1 : 2;
        mDeviceOperateHandler.sendMessage(msg);
    }

    /**
     * Returns true even when the message is dropped as a duplicate or no camera is set; in the
     * latter case the handler skips execution.
     */
    public synchronized boolean postRequest(SetParameterRequest request) {
        Log.d(TAG, String.format("postRequest: Enqueue Request(%s)..."
                + (request).getMsgId(), request.getClass().getSimpleName()));
        if (mDeviceOperateHandler.hasMessages(request.getMsgId())) {
            Log.d(TAG, "postRequest has message MSG_SET_PARAMETER : "
                    + request.getMsgId());
        } else {
            sendSetParameterMessage(request, false);
        }
        return true;
    }

    /**
     * Not synchronized; a null camera makes sendRequest refuse all but open requests.
     */
    public void setCamera(ICamera cam, int id) {
        mCamera = cam;
        mCameraId = id;
    }

    /**
     * Each callback handler runs on its own thread started in the constructor.
     */
    public Handler getCameraCallbackHandler() {
        return mCameraCallbackHandler;
    }

    public Handler getCameraAsynCallbackHandler() {
        return mCameraAsynCallbackHandler;
    }

    public Handler getCameraThumbnailCallbackHandler() {
        return mCameraThumbnailCallbackHandler;
    }

    public ICamera getCamera() {
        return mCamera;
    }

    /**
     * Drops pending set-parameter messages, then opens the condition so a blocked sender does not
     * hang.
     */
    public void clearDeviceOperateHandlerMessage() {
        // A null token removes every message and callback on this handler, including postRequest
        // messages.
        mDeviceOperateHandler.removeCallbacksAndMessages(null);
        mSetParameterCondition.open();
    }
}
