/*
 * Runs a 3D face mode on a list of "d3d" service host sessions rather than on one preview session.
 * Each exchangeSurface appends the current preview session to serviceHostList. Only the first
 * entry starts face 3D and gets the key frame and status forwarders. capture starts photoing and
 * marks the session as captured. cancelCapture and releasePreviewServiceHostSession then destroy
 * the first, second or all entries, depending on list size and that flag. Events from the service
 * host reach the caller's listeners through two forwarding listeners.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import common.helper.log.tag.LogHelper;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PipelineConfigUtil;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.servicehost.SHSurface;
import com.huawei.servicehost.ServiceHostSession;

import java.util.ArrayList;
import java.util.List;

/**
 * D3D mode processor
 *
 */
public class D3dModeProcessor extends AbstractProcessor {
    private static final String TAG = LogHelper.tagFor(AbstractVideoProcessor.class, LogHelper.prefix("CSI_"));
    private static final String D3D_SESSION_TYPE = "d3d";
    /**
     * Destroy codes for destroyCameraServiceHost: 0 destroys the entry at index 0, 1 the entry at
     * index 1, and 2 every entry.
     */
    private static final int DESROY_FIRST = 0;
    private static final int DESROY_LAST = 1;
    private static final int DESROY_ALL = 2;
    /**
     * List size at which release destroys an entry whatever the captured flag says.
     */
    private static final int SERVICE_HOST_DESTROY_SIZE = 2;
    private CaptureListener.KeyFrameListener keyFrameListener;
    private CaptureListener.StatusListener statusListener;
    /**
     * Set by capture, and by cancelCapture when it drops the first session; cleared on each
     * surface exchange. While true, release leaves a one-session list alone.
     */
    private boolean isServiceHostSessionCaptured = false;
    /**
     * Guards serviceHostList changes in exchangeSurface and destroyCameraServiceHost;
     * releasePreviewServiceHostSession locks this object instead and then takes this lock through
     * destroyCameraServiceHost.
     */
    private final Object sync = new Object();

    @Override
    void initJsonFile() {
        previewJsonName = "pipelineFor3D.json";
    }

    @Override
    public void initPreviewServiceHostSession() {
        Log.begin(TAG, "initPreviewServiceHostSession");
        if (previewServiceHost != null) {
            releasePreviewServiceHostSession();
        }
        previewServiceHost = new ServiceHostSession(D3D_SESSION_TYPE);
        previewServiceHost.setMetadataListener(shMetadataListener);
        Log.end(TAG, "initPreviewServiceHostSession");
    }

    @Override
    void initParameters() {
    }

    @Override
    public boolean needRecreateProcessor() {
        return false;
    }

    @Override
    public List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> surfaceList, List<Size> surfaceSize,
                                             List<Size> argsSize, Context context) {
        if (previewServiceHost == null) {
            Log.error(TAG, "previewServiceHost is null");
            return null;
        }
        List<SHSurface> shSurfaces = convertSurfaceWrapToShSurface(surfaceList, surfaceSize);
        // With exactly one surface, a second SHSurface is added that has cameraId 2 and no other
        // fields set, so two surfaces are exchanged.
        if (shSurfaces.size() == 1) {
            SHSurface surface = new SHSurface();
            surface.cameraId = 2;
            shSurfaces.add(surface);
        }
        printSize(surfaceSize, argsSize);
        Log.begin(TAG, "exchangeSurface");
        List<SHSurface> surfaces =
                previewServiceHost.exchangeSurface(shSurfaces, PipelineConfigUtil.readFile(context, previewJsonName, true), argsSize);
        Log.end(TAG, "exchangeSurface");
        // The list is created on first use with capacity 10. Each exchange appends the current
        // session without checking whether it is already in the list.
        synchronized (sync) {
            if (serviceHostList == null) {
                serviceHostList = new ArrayList<>(10);
            }
            // A new exchange clears the captured flag, so the next release destroys an entry.
            isServiceHostSessionCaptured = false;
            serviceHostList.add(previewServiceHost);
            Log.debug(TAG, "serviceHostList.size() {}", serviceHostList.size());
            // only the first session starts face 3D and receives the listeners
            if (serviceHostList.size() == 1) {
                previewServiceHost.startFace3D();
                previewServiceHost.setKeyFrameListener(shKeyFrameListener);
                previewServiceHost.setStatusListener(shStatusListener);
            }
        }
        return convertShSurfaceToSurfaceWrap(surfaces);
    }

    @Override
    public synchronized void releasePreviewServiceHostSession() {
        Log.begin(TAG, "releasePreviewServiceHostSession");
        if (serviceHostList == null) {
            Log.error(TAG, "serviceHostList is null");
            return;
        }
        // The index passed is the list size minus one, read as a destroy code. Two sessions give 1
        // and destroy the second. One uncaptured session gives 0 and destroys the first. One
        // captured session is kept. Three uncaptured sessions give 2, which destroys all.
        if (serviceHostList.size() == SERVICE_HOST_DESTROY_SIZE || !isServiceHostSessionCaptured) {
            destroyCameraServiceHost(serviceHostList.size() - 1);
        }
        Log.end(TAG, "releasePreviewServiceHostSession");
    }

    @Override
    public void cancelCapture() {
        if (previewServiceHost == null || CollectionUtil.isEmptyCollection(serviceHostList)) {
            Log.error(TAG, "canclePhotoing getServiceHost failed.");
            return;
        }

        // destroyCameraServiceHost with DESROY_FIRST clears the listeners on previewServiceHost,
        // so they are set again before face 3D restarts. With one session, that entry becomes
        // previewServiceHost and its photoing is cancelled.
        if (serviceHostList.size() >= SERVICE_HOST_DESTROY_SIZE) {
            destroyCameraServiceHost(DESROY_FIRST);
            previewServiceHost.setKeyFrameListener(shKeyFrameListener);
            previewServiceHost.setStatusListener(shStatusListener);
            previewServiceHost.startFace3D();
            isServiceHostSessionCaptured = true;
        } else {
            previewServiceHost = serviceHostList.get(0);
            previewServiceHost.canclePhotoing();
            Log.debug(TAG, "canclePhotoing: ");
        }
    }

    @Override
    public int capture(CaptureRequestBuilder requestBuilder, CameraCaptureSession.CaptureCallback listener,
                       List<CaptureRequest> requestList,
                       Context context) {
        // The flag is set before the null check, so it stays true even when there is no session.
        isServiceHostSessionCaptured = true;
        if (previewServiceHost == null) {
            Log.error(TAG, "startPhotoing getServiceHost failed.");
            return -1;
        }
        // Both paths return -1, so this mode yields no sequence id and adds nothing to
        // requestList.
        previewServiceHost.startPhotoing();
        Log.debug(TAG, "startPhotoing: startCapture ");
        return -1;
    }

    @Override
    public void destroyCameraServiceHost(int destroyIndex) {
        synchronized (sync) {
            if (CollectionUtil.isEmptyCollection(serviceHostList)) {
                return;
            }
            Log.debug(TAG, "destroyCameraServiceHost: serviceHostList.size() {} destroyIndex {}",
                    serviceHostList.size(), destroyIndex);
            switch (destroyIndex) {
                case DESROY_FIRST:
                    previewServiceHost.setKeyFrameListener(null);
                    previewServiceHost.setStatusListener(null);
                    serviceHostList.get(DESROY_FIRST).destroy();
                    serviceHostList.remove(DESROY_FIRST);
                    break;
                case DESROY_LAST:
                    serviceHostList.get(DESROY_LAST).destroy();
                    serviceHostList.remove(DESROY_LAST);
                    break;
                case DESROY_ALL:
                    // Clears the listeners on previewServiceHost once per entry, destroys every
                    // session, then empties the list.
                    for (ServiceHostSession sh : serviceHostList) {
                        previewServiceHost.setKeyFrameListener(null);
                        previewServiceHost.setStatusListener(null);
                        sh.destroy();
                    }
                    serviceHostList.clear();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads keyFrameListener when each event arrives, so the caller's listener can be set after
     * the session is wired; while it is null, key frames are dropped.
     */
    private ServiceHostSession.KeyFrameListener shKeyFrameListener = new ServiceHostSession.KeyFrameListener() {
        @Override
        public void onKeyFrameArrived(ArrayList allPath) {
            if (keyFrameListener != null) {
                keyFrameListener.onKeyFrameArrived(allPath);
            }
        }
    };

    /**
     * Reads statusListener when each status arrives; while it is null, statuses are dropped.
     */
    private ServiceHostSession.StatusListener shStatusListener = new ServiceHostSession.StatusListener() {
        @Override
        public void onStatusArrived(int status) {
            if (statusListener != null) {
                statusListener.onStatusArrived(status);
            }
        }
    };

    @Override
    public void setKeyFrameListener(CaptureListener.KeyFrameListener keyFrameListener) {
        this.keyFrameListener = keyFrameListener;
    }

    @Override
    public void setStatusListener(CaptureListener.StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void setFileInfo(int type, String path, int sex) {
        if (previewServiceHost == null) {
            Log.error(TAG, "setFileInfo getServiceHost failed.");
            return;
        }
        previewServiceHost.setSex(type, path, sex);
    }

    @Override
    public void releaseBuffer() {
        previewServiceHost.releaseBuffer();
    }
}
