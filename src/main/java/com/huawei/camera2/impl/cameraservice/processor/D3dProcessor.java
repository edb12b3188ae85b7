/*
 * Drives a 3D face capture through service host sessions. initPreviewServiceHostSession creates a
 * session, and exchangeSurface hands it the preview surfaces with the pipelineFor3D.json config
 * and appends it to the inherited surfaceList. The first session appended starts face 3D and gets
 * the status and key-frame callbacks, which forward to whatever listeners the setters stored.
 * capture starts photoing, while cancelCapture either drops the first session and restarts face 3D
 * or cancels photoing. The capturing flag and the size of surfaceList together decide which
 * session a release destroys.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.servicehost.SHSurface;
import com.huawei.servicehost.ServiceHostSession;

import java.util.ArrayList;
import java.util.List;

import com.huawei.camera2.utils.CollectionUtil;
import camera.preview.PreviewSurfaceProcessor;
import com.huawei.camera2.surface.SurfaceWrap;
import unnamed.PipelineConfigUtil;

public final class D3dProcessor extends BaseCaptureProcessor {
    private static final String TAG = PreviewSurfaceProcessor.class.getSimpleName();
    /**
     * Set by setStatusListener and may stay null, in which case statusCallback forwards nothing.
     */
    private CaptureListener.StatusListener statusListener;
    private CaptureListener.KeyFrameListener keyFrameListener;
    /**
     * Set to true by capture and by cancelCapture when it restarts face 3D, and reset to false by
     * exchangeSurface; while it is true, releasePreviewServiceHostSession keeps a lone session.
     */
    private boolean capturing = false;
    /**
     * Guards changes to surfaceList in exchangeSurface and destroyCameraServiceHost; where the
     * monitor on this is also held, it is taken before lock.
     */
    private final Object lock = new Object();
    /**
     * Registered on the session by exchangeSurface and cancelCapture; the null check lets the
     * listener be set after registration, or never.
     */
    private ServiceHostSession.StatusListener statusCallback = new ServiceHostSession.StatusListener() {
        @Override
        public void onStatusArrived(int status) {
            if (statusListener != null) {
                statusListener.onStatusArrived(status);
            }
        }
    };
    /**
     * Forwards key-frame crop positions to keyFrameListener, with the same null check as
     * statusCallback.
     */
    private ServiceHostSession.KeyFrameListener keyFrameCallback = new ServiceHostSession.KeyFrameListener() {
        @Override
        public void onKeyFrameArrived(ArrayList cropXPos) {
            if (keyFrameListener != null) {
                keyFrameListener.onKeyFrameArrived(cropXPos);
            }
        }
    };

    @Override
    void onCameraReady() {
        // Only a preview pipeline is named; exchangeSurface reads this file through
        // PipelineConfigUtil.
        previewJsonName = "pipelineFor3D.json";
    }

    @Override
    void onCharacteristicsSet() {

    }

    @Override
    public void setStatusListener(CaptureListener.StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void setKeyFrameListener(CaptureListener.KeyFrameListener keyFrameListener) {
        this.keyFrameListener = keyFrameListener;
    }

    @Override
    public void setFileInfo(int id, String name, int index) {
        // Without a session from initPreviewServiceHostSession, the values are dropped with a
        // warning.
        if (previewServiceHost == null) {
            Log.warn(TAG, "setFileInfo getServiceHost failed.");
            return;
        }
        previewServiceHost.setSex(id, name, index);
    }

    @Override
    public int capture(CaptureRequestBuilder captureRequest,
                       CameraCaptureSession.CaptureCallback callback,
                       List<CaptureRequest> captureRequestList, Context context) {
        // The flag is set before the null check, so it stays true even when this call returns -1.
        capturing = true;
        if (previewServiceHost == null) {
            Log.warn(TAG, "startPhotoing getServiceHost failed.");
            return -1;
        }
        previewServiceHost.startPhotoing();
        Log.debug(TAG, "startPhotoing: startCapture ");
        // Returns 0 once startPhotoing is issued.
        return 0;
    }

    @Override
    public void cancelCapture() {
        if (previewServiceHost == null || CollectionUtil.isEmptyCollection(surfaceList)) {
            Log.warn(TAG, "canclePhotoing getServiceHost failed.");
            return;
        }
        // With two or more sessions, cancelling destroys the first one (index 0, which also clears
        // the callbacks on previewServiceHost). It then re-attaches the callbacks and starts face
        // 3D again instead of calling canclePhotoing.
        if (surfaceList.size() >= 2) {
            destroyCameraServiceHost(0);
            previewServiceHost.setKeyFrameListener(keyFrameCallback);
            previewServiceHost.setStatusListener(statusCallback);
            previewServiceHost.startFace3D();
            capturing = true;
            return;
        }
        // With exactly one session, that session becomes previewServiceHost before photoing is
        // cancelled on it.
        previewServiceHost = surfaceList.get(0);
        previewServiceHost.canclePhotoing();
        Log.debug(TAG, "canclePhotoing: ");
    }

    @Override
    public void destroyCameraServiceHost(int destroyIndex) {
        synchronized (lock) {
            if (CollectionUtil.isEmptyCollection(surfaceList)) {
                return;
            }
            Log.infoFormat(TAG, "destroyCameraServiceHost: serviceHostList.size() {} destroyIndex {}",
                    new Integer[]{surfaceList.size(), destroyIndex});
            // Index 0 clears the callbacks on previewServiceHost and then destroys the first
            // entry, and index 1 destroys only the second entry. Index 2 destroys every entry and
            // empties the list, and any other index, such as -1, does nothing. Indexes 0 and 1
            // assume the list is that long.
            switch (destroyIndex) {
                case 0:
                    previewServiceHost.setKeyFrameListener(null);
                    previewServiceHost.setStatusListener(null);
                    surfaceList.get(destroyIndex).destroy();
                    surfaceList.remove(destroyIndex);
                    break;

                case 1:
                    surfaceList.get(destroyIndex).destroy();
                    surfaceList.remove(destroyIndex);
                    break;

                case 2:
                    for (ServiceHostSession serviceHost : surfaceList) {
                        previewServiceHost.setKeyFrameListener(null);
                        previewServiceHost.setStatusListener(null);
                        serviceHost.destroy();
                    }
                    surfaceList.clear();
                    break;

                default:
                    //do nothing
            }
        }
    }

    @Override
    public synchronized List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> surfaces, List<Size> sizes, List<Size> captureSizes, Context context) {
        if (previewServiceHost == null) {
            Log.warn(TAG, "previewServiceHost is null");
            return null;
        }
        List<SHSurface> shSurfaceList = convertSurfaceWrapsToShSurfaces(surfaces, sizes);
        // The service host call always gets at least two surfaces: a single converted surface is
        // padded with an empty SHSurface whose cameraId is 2.
        if (shSurfaceList.size() == 1) {
            SHSurface shSurface = new SHSurface();
            shSurface.cameraId = 2;
            shSurfaceList.add(shSurface);
        }
        logSurfaceSizes(sizes, captureSizes);
        Log log = Log.begin(TAG, null, "exchangeSurface");
        List<SHSurface> shSurfaces = previewServiceHost.exchangeSurface(shSurfaceList,
                PipelineConfigUtil.readPipelineConfig(context, previewJsonName), captureSizes);
        log.end();
        // surfaceList is created lazily with an initial capacity of 10, and each call that gets
        // past the null check appends the current session.
        synchronized (lock) {
            if (surfaceList == null) {
                surfaceList = new ArrayList<>(10);
            }
            capturing = false;
            surfaceList.add(previewServiceHost);
            Log.infoFormat(TAG, "serviceHostList.size() {}", new Integer[]{surfaceList.size()});
            // Only the first session appended starts face 3D and gets the callbacks.
            if (surfaceList.size() == 1) {
                previewServiceHost.startFace3D();
                previewServiceHost.setKeyFrameListener(keyFrameCallback);
                previewServiceHost.setStatusListener(statusCallback);
            }
        }
        return convertShSurfacesToSurfaceWraps(shSurfaces);
    }

    @Override
    public synchronized void releasePreviewServiceHostSession() {
        Log log = Log.begin(TAG, null, "releasePreviewServiceHostSession");
        if (surfaceList == null) {
            Log.warn(TAG, "serviceHostList is null");
            return;
        }
        // Destroys the last session. With two sessions, index 1 removes only the second one; with
        // one session and no capture running, index 0 removes it and clears the callbacks. A lone
        // session is kept while capturing is true.
        if (surfaceList.size() == 2 || !capturing) {
            destroyCameraServiceHost(surfaceList.size() - 1);
        }
        log.end();
    }

    @Override
    public void initPreviewServiceHostSession() {
        Log log = Log.begin(TAG, null, "initPreviewServiceHostSession");
        // An existing session is released first, by the rules of releasePreviewServiceHostSession,
        // before the field gets a new session named d3d with the inherited metadataForwarder
        // attached.
        if (previewServiceHost != null) {
            releasePreviewServiceHostSession();
        }
        previewServiceHost = new ServiceHostSession("d3d");
        previewServiceHost.setMetadataListener(metadataForwarder);
        log.end();
    }

    @Override
    public void releaseBuffer() {
        // Requires initPreviewServiceHostSession to have run, since previewServiceHost is used
        // here without a null check.
        previewServiceHost.releaseBuffer();
    }
}
