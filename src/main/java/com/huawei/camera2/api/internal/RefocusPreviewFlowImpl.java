package com.huawei.camera2.api.internal;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

/**
 * RefocusPreviewFlowImpl
 */
public class RefocusPreviewFlowImpl extends PreviewFlowImpl {

    /**
     * Null until a listener is set; focus distance changes arriving before that are ignored.
     */
    private OnPerviewFocusDistanceChangeListener focusDistanceChangeListener;

    /**
     * constructor.
     * @param cameraService CameraService
     * @param startPreviewInterface for start preview
     * @param previewId previewId
     */
    public RefocusPreviewFlowImpl(CameraService cameraService, StartPreviewInterface startPreviewInterface, int previewId) {
        super(cameraService, startPreviewInterface, previewId);
    }
    @Override
    protected void notifyFocusDistanceChange(float focusDistance){
        // With no listener registered, the change is dropped rather than queued.
        if(null != focusDistanceChangeListener){
            focusDistanceChangeListener.focusDistanceChanged(focusDistance);
        }
    }

    /**
     * set focusDistance Change Listener
     * @param listener listener
     */
    public void setFocusDistanceChangeListener(OnPerviewFocusDistanceChangeListener listener){
        // Only one listener is kept: a new one replaces the previous one, and null stops
        // notifications.
        focusDistanceChangeListener = listener ;
    }

    /**
     * camera focus distance change listener
     */
    public interface OnPerviewFocusDistanceChangeListener{
        /**
         * focus distance change event
         * @param focusDistance focusDistance
         */
        void focusDistanceChanged(float focusDistance);
    }
}
