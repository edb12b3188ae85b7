/*
 * Base for the session tasks the task manager runs one at a time. It holds the surfaces, session
 * callback and handler that a subclass uses to create a capture session, plus a list of output
 * configurations kept to one entry per surface. finish and cancel both report to the state
 * callback given at construction, which is how the manager learns it may start its next task;
 * cancel also empties the configuration list first. The other interface hooks are empty here so
 * subclasses can override them.
 */
package com.huawei.camera2.cameraservice.session;

import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.CameraServiceInternal;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class AbstractSessionTask implements ISessionTask {
    private static final String TAG = "CSI_" + AbstractSessionTask.class.getSimpleName();
    protected CameraServiceInternal.SessionCallback mCreateSessionCallback;
    protected Handler mHandler;
    protected String mModeName;
    /**
     * Surfaces the session is built from; subclass constructors set this list and it may be null,
     * which getPreviewSurface treats as having no preview.
     */
    protected List<SurfaceWrap> mSurfaces;
    protected List<OutputConfiguration> mOutputConfigurations = new ArrayList<>();
    /**
     * May be null, in which case finish and cancel notify no one and a manager waiting on this
     * task is never told to move on.
     */
    protected SessionTaskStateCallBack mSessionTaskStateCallBack;

    interface SessionTaskStateCallBack {
        void onSessionTaskComplete();
        void onSessionTaskAborted();
    }

    public AbstractSessionTask(SessionTaskStateCallBack callBack) {
        mSessionTaskStateCallBack = callBack;
    }

    @Override
    public void onPreviewSurfaceReady(SurfaceWrap surface, Size surfaceChangedSize) {
    }

    @Override
    public void finish() {
        if (mSessionTaskStateCallBack != null) {
            mSessionTaskStateCallBack.onSessionTaskComplete();
        }
    }

    @Override
    public void cancel() {
        // The list is dropped on cancel but not on finish, so a finished task still holds its
        // configurations.
        mOutputConfigurations.clear();
        if (mSessionTaskStateCallBack != null) {
            mSessionTaskStateCallBack.onSessionTaskAborted();
        }
    }

    @Override
    public void onCaptureSessionDestroy() {
    }

    /**
     * Get preview surface used to add as a target when create session
     * @return preview surface
     */
    public SurfaceWrap getPreviewSurface() {
        if (mSurfaces == null || mSurfaces.size() == 0) {
            return null;
        }
        // Returns the first surface in list order whose name is one of the three preview names;
        // with surfaces named ar_depth_preview and normal_preview, normal_preview is returned.
        for (SurfaceWrap surface : mSurfaces) {
            if ("service_host_preview".equals(surface.mName)
                    || "normal_preview".equals(surface.mName)
                    || "service_host_d3d_preview".equals(surface.mName)) {
                return surface;
            }
        }
        return null;
    }

    /**
     * remove surface from next request
     */
    @Override
    public void removeSurfaceFromRequest() {
        /**
         * Need to inherit subclass.
         */
    }

    protected void addOutputConfiguration(Surface surface, String physicalCameraId) {
        if (surface == null) {
            Log.i(TAG, "add OutputConfiguration,surface is null");
            return;
        }
        // Removing any existing entry for the same surface first keeps one configuration per
        // surface: adding surface S with no physical id and then with id "2" leaves a single entry
        // for S carrying "2".
        removeOutputConfigurationBySurface(surface);
        Log.i(TAG, "add OutputConfiguration,surface:" + Integer.toHexString(surface.hashCode()));
        OutputConfiguration outPutConfig = new OutputConfiguration(OutputConfiguration.SURFACE_GROUP_ID_NONE, surface);
        if (physicalCameraId != null) {
            outPutConfig.setPhysicalCameraId(physicalCameraId);
        }
        mOutputConfigurations.add(outPutConfig);
    }

    private void removeOutputConfigurationBySurface(Surface surface) {
        if (surface == null) {
            return;
        }
        Iterator<OutputConfiguration> configurationsIterator = mOutputConfigurations.iterator();
        while (configurationsIterator.hasNext()) {
            OutputConfiguration outputConfiguration = configurationsIterator.next();
            if (outputConfiguration == null || outputConfiguration.getSurface() == null) {
                continue;
            }
            if (outputConfiguration.getSurface().equals(surface)) {
                Log.i(TAG, "remove outputconfiguration from outputconfigurations");
                configurationsIterator.remove();
            }
        }
    }
}
