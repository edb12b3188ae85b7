/*
 * A preview flow that keeps the inherited behavior and adds setRepeating. setRepeating builds the
 * flow's current request and submits it as a repeating request with the inherited capture
 * callback, returning the camera service's int result.
 */
package com.huawei.camera2.mode.artistfilter;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class ArtistFliterPreviewFlowImpl extends PreviewFlowImpl {

    private static final String TAG = "OSGI_NCAM_" + ArtistFliterPreviewFlowImpl.class.getSimpleName();

    public ArtistFliterPreviewFlowImpl(CameraService cameraService, StartPreviewInterface startPreviewInterface, int templateType) {
        super(cameraService, startPreviewInterface, templateType);
    }

    public int setRepeating() {
        return cameraService.setRepeatingRequest(request.build(), captureCallback);
    }
}
