/*
 * Lets a shot go ahead only after the camera service's algorithm has reported a ready status.
 * active registers a status listener and a key-frame listener on the camera service before the
 * base activation runs. Status callbacks update a readiness flag and, like key frames, are passed
 * on to one D3DstatusListener that is set from outside. When the pre-capture handlers finish, the
 * flow either asks that listener to remind the user and ends processing, or notifies the capture
 * callbacks and sends the capture request. The other public methods pass cancel, file info, buffer
 * release and host teardown straight to the camera service.
 */
package com.huawei.camera2.mode.d3d.mode;

import android.app.Activity;
import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.mode.d3d.ID3dContext;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;

public class D3dCaptureFlowImpl extends CaptureFlowImpl {
    /**
     * The single receiver of status changes, key frames and reminders; it is null until
     * setD3DstatusListener is called.
     */
    private D3DstatusListener d3DstatusListener;
    /**
     * The Activity must be passed in here, because setCaptureProcessingEnd casts this context to
     * Activity to post work onto the UI thread.
     */
    private Context context;
    /**
     * The readiness gate read by onPreCaptureHandlersFinished: it becomes true only when status 0
     * arrives outside capture processing, and setCaptureProcessingEnd sets it back to false.
     */
    private boolean isCanStartCapture = false;
    private CaptureListener.StatusListener mStatusListener = new CaptureListener.StatusListener() {// 算法状态回调
        @Override
        public void onStatusArrived(int status) {
            // While a capture is running the flag is frozen. Outside a capture, status 0 sets it
            // to true and any other value, for example 5, sets it to false.
            if (!isInCaptureProcessing) {
                isCanStartCapture = status == 0 ? true : false;
            }
            // The status is forwarded whether or not a capture is running, with the processing
            // flag alongside, so the listener can tell the two cases apart.
            d3DstatusListener.d3dStatusChanged(isInCaptureProcessing, status);
        }
    };

    private CaptureListener.KeyFrameListener mKeyFrameListener = new CaptureListener.KeyFrameListener() {
        @Override
        public void onKeyFrameArrived(ArrayList t) {
            receiveKeyframe(t);
        }
    };

    public interface D3DstatusListener {
        void remindUser();

        void onKeyFrameConvey(ArrayList keyFrame);

        void d3dStatusChanged(boolean mStatus, int state);
    }

    /**
     * When no listener has been set the key frame is dropped, so frames that arrive before
     * setD3DstatusListener are lost.
     */
    private void receiveKeyframe(ArrayList keyFrame) {
        if (d3DstatusListener != null) {
            d3DstatusListener.onKeyFrameConvey(keyFrame);
            Log.d("D3dCaptureFlowImpl", "receiveKeyframe: getKeyFrame is ok ");
        }
    }


    @Override
    public boolean active() {
        // The listeners are registered and abortCaptures is called before super.active(), so the
        // algorithm callbacks are already wired when the base flow becomes active.
        cameraService.setAlgoStatusListener(mStatusListener);
        cameraService.setAlgoKeyFrameListener(mKeyFrameListener);
        cameraService.abortCaptures();
        return super.active();
    }

    /**
     * Runs once the pre-capture handlers are done and decides from isCanStartCapture whether the
     * capture request is sent at all.
     */
    @Override
    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder captureRequest) {
        Log.d("D3dCaptureFlowImpl", "isCanStartCapture =" + isCanStartCapture);
        // If the flow is not ready, the user is reminded and processing is ended at once, so the
        // callbacks still get a completion and the flow does not stay marked as capturing.
        if (!isCanStartCapture) {
            if (d3DstatusListener != null) {
                d3DstatusListener.remindUser();
            }
            setCaptureProcessingEnd();
        } else {
            // If the flow is ready, every capture callback is told the process started, with swipe
            // disabled, before the request goes to the camera service.
            for (Mode.CaptureFlow.CaptureProcessCallback stateCallback : this.captureProcessCallbacks) {
                stateCallback.onCaptureProcessStarted(Mode.UserEventType.DisableSwipe);
                Log.d("D3dCaptureFlowImpl", "captureProcessCallbacks");
            }
            this.cameraService.capture(captureRequest, null);
        }
    }

    /**
     * Both flags are cleared at once on the calling thread. Completion then reaches every capture
     * callback on the UI thread, carrying the base class's captureParameter and totalCaptureResult
     * as they are when the runnable runs.
     */
    public void setCaptureProcessingEnd() {
        isInCaptureProcessing = false;
        isCanStartCapture = false;
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                for (Mode.CaptureFlow.CaptureProcessCallback stateCallback : captureProcessCallbacks) {
                    stateCallback.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
                }
                Log.d("D3dCaptureFlowImpl", "[schedule] onCaptureProcessCompleted");

            }
        });
    }

    public void canclePhotoing() {
        cameraService.cancelCapture();
    }

    /**
     * Captures are aborted before the host with the given session index is destroyed.
     */
    public void destroyCameraServiceHost(int serviceHostSessionIndex) {
        cameraService.abortCaptures();
        cameraService.destroyCameraServiceHost(serviceHostSessionIndex);
    }

    public void setFileInfo(int sex, String filePath, int fileSource) {
        cameraService.setFileInfo(sex, filePath, fileSource);
    }

    /**
     * The same context, camera service and preview interface go to the base class; the context is
     * also kept here for posting to the UI thread.
     */
    public D3dCaptureFlowImpl(Context context, CameraService cameraService, ID3dContext d3dContext,
                              StartPreviewInterface startPreviewInterface) {
        super(context, cameraService, startPreviewInterface);
        this.context = context;
    }

    public void setD3DstatusListener(D3DstatusListener d3DstatusListener) {
        this.d3DstatusListener = d3DstatusListener;
    }

    public void releaseBuffer() {
        cameraService.releaseBuffer();
    }
}
