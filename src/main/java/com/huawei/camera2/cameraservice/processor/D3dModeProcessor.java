/*
 * Drives a mode whose preview runs through a ServiceHostSession named "d3d", set up from
 * "pipelineFor3D.json". initPreviewServiceHostSession creates the session, and exchangeSurface
 * passes the camera surfaces to it and appends it to mServiceHostList. Only the first listed
 * session starts face 3D here and gets the key-frame and status bridges, which forward to the
 * listeners from setKeyFrameListener and setStatusListener. capture and cancleCapture start or
 * cancel photoing and decide which listed sessions survive; releasePreviewServiceHostSession and
 * destroyCameraServiceHost then destroy entries by list size and by the captured flag.
 */
package com.huawei.camera2.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PipelineConfigUtil;
import com.huawei.servicehost.SHSurface;
import com.huawei.servicehost.ServiceHostSession;

import java.util.ArrayList;
import java.util.List;

/**
 *deal the 3D mode.
 */
public class D3dModeProcessor extends AbstractProcessor {
    private static final String TAG = "CSI_" + AbstractVideoProcessor.class.getSimpleName();

    /**
     * Set true by capture and by the two-session path of cancleCapture, and reset to false by each
     * exchangeSurface; releasePreviewServiceHostSession keeps the newest session only while this
     * is true and the list holds one entry.
     */
    private boolean mIsServiceHostSessionCaptured = false;
    /**
     * Outer listeners the session bridges below forward to; while either is null, arriving events
     * are dropped.
     */
    private CaptureListener.KeyFrameListener mKeyFrameListener;
    private CaptureListener.StatusListener mStatusListener;

    /**
     * Guards mServiceHostList in exchangeSurface and destroyCameraServiceHost.
     */
    private final Object mSync = new Object();

    /**
     * Bridge passed to the session in exchangeSurface and cancleCapture; it reads mStatusListener
     * at each event, so a later setStatusListener takes effect without rewiring the session.
     */
    private ServiceHostSession.StatusListener mSHStatusListener = new ServiceHostSession.StatusListener() {
        @Override
        public void onStatusArrived(int statusCode) {
            if (mStatusListener != null) {
                mStatusListener.onStatusArrived(statusCode);
            }
        }

    };

    private ServiceHostSession.KeyFrameListener mSHKeyFrameListener = new ServiceHostSession.KeyFrameListener() {
        @Override
        public void onKeyFrameArrived(ArrayList keyFrameInfoList) {
            if (mKeyFrameListener != null) {
                mKeyFrameListener.onKeyFrameArrived(keyFrameInfoList);
            }
        }

    };

    /**
     * Adds no extra request keys for this mode.
     */
    @Override
    void initParameters() {
        // To do nothing.
    }

    @Override
    public void initPreviewServiceHostSession() {
        Log.begin(TAG, "initPreviewServiceHostSession");
        // An existing session makes the release path run first; the new session then replaces the
        // field whether or not that path destroyed anything.
        if (mPreviewServiceHost != null) {
            releasePreviewServiceHostSession();
        }
        mPreviewServiceHost = new ServiceHostSession("d3d");
        mPreviewServiceHost.setMetadataListener(mSHMetadataListener);
        Log.end(TAG, "initPreviewServiceHostSession");
    }

    @Override
    public synchronized void releasePreviewServiceHostSession() {
        Log.begin(TAG, "releasePreviewServiceHostSession");
        if (mServiceHostList != null) {
            // With two entries, or with no capture since the last exchange, the newest entry is
            // destroyed. Example: size 2 gives index 1; size 1 and not captured gives index 0,
            // which also clears the listeners on mPreviewServiceHost; an empty list gives index
            // -1, which destroyCameraServiceHost ignores as empty.
            if (mServiceHostList.size() == 2 || !mIsServiceHostSessionCaptured) { // Destroy the last session
                destroyCameraServiceHost(mServiceHostList.size() - 1);
            }
        }
        Log.end(TAG, "releasePreviewServiceHostSession");
    }

    @Override
    void initJsonFile() {
        // Only a preview pipeline file is named; no capture file is set.
        mPreviewJsonName = "pipelineFor3D.json";
    }

    @Override
    public boolean needRecreateProcessor() {
        return false;
    }

    @Override
    public List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> currentSurfaceList,
        List<Size> previewOrVideoSizeList, List<Size> captureSizeList, Context context) {
        // Without a session the caller's surfaces come back unchanged.
        if (mPreviewServiceHost == null) {
            Log.e(TAG, "mPreviewServiceHost is null");
            return currentSurfaceList;
        }
        List<SHSurface> previewSurfaceList = convertSurfaceWrapToSHSurface(currentSurfaceList, previewOrVideoSizeList);
        // A lone preview surface gets an extra SHSurface whose only field set is cameraId 2, so
        // the session always receives at least two surfaces.
        if (previewSurfaceList.size() == 1) {
            SHSurface assistantSurface = new SHSurface();
            assistantSurface.cameraId = 2;
            previewSurfaceList.add(assistantSurface);
        }
        printSize(previewOrVideoSizeList, captureSizeList);

        // mPreviewServiceHost is non-null here; the null case returned above.
        Log.begin(TAG, "exchangeSurface");
        // The session receives the pipeline config read from the JSON named in initJsonFile and
        // returns the surfaces the camera device should draw into.
        List<SHSurface> cameraDeviceSurfaceList = mPreviewServiceHost.exchangeSurface(previewSurfaceList,
            PipelineConfigUtil.readFile(context, mPreviewJsonName, true), captureSizeList);
        Log.end(TAG, "exchangeSurface");

        synchronized (mSync) {
            if (mServiceHostList == null) {
                mServiceHostList = new ArrayList<ServiceHostSession>();
            }
            mIsServiceHostSessionCaptured = false;
            // Each exchange appends the current session, so the list can grow;
            // releasePreviewServiceHostSession and cancleCapture trim it.
            mServiceHostList.add(mPreviewServiceHost);
            Log.d(TAG, "mServiceHostList.size() " + mServiceHostList.size());
            // Only when this session is the sole entry does it start face 3D and get listeners
            // here; a second session gets them in cancleCapture once the first is dropped.
            if (mServiceHostList.size() == 1) {
                mPreviewServiceHost.startFace3D();
                mPreviewServiceHost.setKeyFrameListener(mSHKeyFrameListener);
                mPreviewServiceHost.setStatusListener(mSHStatusListener);
            }
        }

        return convertSHSurfaceToSurfaceWrap(cameraDeviceSurfaceList);
    }


    @Override
    public void setFileInfo(int sex, String filePath, int fileSource) {
        if (mPreviewServiceHost == null) {
            Log.e(TAG, "setFileInfo getServiceHost  failed.");
            return;
        }
        mPreviewServiceHost.setSex(sex, filePath, fileSource);
    }

    @Override
    public int capture(CaptureRequestBuilder captureRequestBuilder,
        CameraCaptureSession.CaptureCallback captureCallback, List<CaptureRequest> captureList, Context context) {
        // Set before the null check, so even a failed capture keeps the session alive through the
        // next release.
        mIsServiceHostSessionCaptured = true; // Set the mode session for capturing, otherwise destroy the session to release SHSurface after closing camera.
        if (mPreviewServiceHost == null) {
            Log.e(TAG, "startPhotoing getServiceHost failed.");
            return -1;
        }
        mPreviewServiceHost.startPhotoing();
        Log.d(TAG, "startPhotoing: startCapture ");
        return -1;
    }

    @Override
    public void cancleCapture() {
        // Needs both a current session and a non-empty list.
        if (mPreviewServiceHost == null || CollectionUtil.isEmptyCollection(mServiceHostList)) {
            Log.e(TAG, "canclePhotoing getServiceHost  failed.");
            return;
        }

        // destroyCameraServiceHost(0) clears the listeners on mPreviewServiceHost, so they must be
        // set again after it; the flag set to true then stops the next release from destroying the
        // now sole session.
        if (mServiceHostList.size() >= 2) { // Drop the first session and restart the preview serviceHost session.
            destroyCameraServiceHost(0);
            mPreviewServiceHost.setKeyFrameListener(mSHKeyFrameListener);
            mPreviewServiceHost.setStatusListener(mSHStatusListener);
            mPreviewServiceHost.startFace3D();
            mIsServiceHostSessionCaptured = true;
            return;
        }
        // With one entry, that entry becomes the current session and its photoing is cancelled.
        mPreviewServiceHost = mServiceHostList.get(0);
        mPreviewServiceHost.canclePhotoing();

        Log.d(TAG, "canclePhotoing: ");
    }

    @Override
    public void releaseBuffer() {
        mPreviewServiceHost.releaseBuffer();
    }

    @Override
    public void setStatusListener(CaptureListener.StatusListener statusListener) {
        mStatusListener = statusListener;
    }

    @Override
    public void setKeyFrameListener(CaptureListener.KeyFrameListener keyFrameListener) {
        mKeyFrameListener = keyFrameListener;
    }

    /**
     * destroy serviceHost session
     *
     * @param index
     *            0: delete the first serviceHost session</br> 1: delete the second
     *            serviceHost session</br> 2: delete all serviceHost session
     */
    @Override
    public void destroyCameraServiceHost(int index) {
        // Used only by the destroy-all case.
        int size = 0;
        synchronized (mSync) {
            // A null or empty list ends here, before any index is read.
            if (CollectionUtil.isEmptyCollection(mServiceHostList)) {
                return;
            }

            Log.d(TAG, "destroyCameraServiceHost: mServiceHostList.size() " + mServiceHostList.size() + " destroyIndex "
                + index);
            switch (index) {
                case 0:
                    // Listeners are cleared on the current session, which need not be entry 0,
                    // before entry 0 is destroyed.
                    mPreviewServiceHost.setKeyFrameListener(null); // clear call back before destroying
                    mPreviewServiceHost.setStatusListener(null);
                    ServiceHostSession serviceHost = mServiceHostList.get(0);
                    serviceHost.destroy();
                    // Removal shifts the former entry 1 down to index 0.
                    mServiceHostList.remove(0);
                    break;
                // Expects at least two entries.
                case 1:
                    serviceHost = mServiceHostList.get(1);
                    serviceHost.destroy();
                    mServiceHostList.remove(1);
                    break;
                case 2:
                    size = mServiceHostList.size();
                    // Each entry is destroyed; clearing happens after the loop so the indices stay
                    // valid while iterating.
                    for (int i = 0; i < size; i++) {
                        serviceHost = mServiceHostList.get(i);
                        mPreviewServiceHost.setKeyFrameListener(null);
                        mPreviewServiceHost.setStatusListener(null);
                        serviceHost.destroy();
                    }
                    mServiceHostList.clear();
                    break;
                // Any other index leaves the list untouched.
                default:
                    break;
            }
        }
    }
}
