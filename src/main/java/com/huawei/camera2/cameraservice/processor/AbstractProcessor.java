/*
 * Connects the camera framework to two service host sessions. A long-lived preview session
 * receives exchanged surfaces and repeating requests. A capture session is created for each
 * capture, chained to the preview session, and reports a thumbnail and a status back. Subclasses
 * supply request keys, parameters and pipeline JSON names through initParameters and initJsonFile.
 * initPreviewServiceHostSession must run first, because exchangeSurface returns null,
 * setRepeatingRequest sends nothing and capture returns -1 while there is no preview session. Both
 * session fields are read and replaced under the instance lock, while the listener callbacks
 * forward results to the listeners the framework registered.
 */
package com.huawei.camera2.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.CaptureData;
import app.frame.FrameData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.device.IDeviceFactory;
import com.huawei.camera2.utils.AssertUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PipelineConfigUtil;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.servicehost.SHSurface;
import com.huawei.servicehost.ServiceHostMetadata;
import com.huawei.servicehost.ServiceHostSession;
import com.huawei.servicehost.SurfaceType;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractProcessor implements IProcessor {
    private static final String TAG = "CSI_" + AbstractProcessor.class.getSimpleName();

    /**
     * Filled by subclasses in initParameters; it is already non-null then, because this field
     * initializer comes before the instance initializer block in textual order.
     */
    protected List<CaptureRequest.Key> totalKeys = new ArrayList<CaptureRequest.Key>();

    protected ServiceHostSession mCaptureServiceHost;
    protected ServiceHostSession mPreviewServiceHost;
    protected List<ServiceHostSession> mServiceHostList;
    protected String mPreviewJsonName = null;
    protected String mCaptureJsonName = null;
    protected String mRecordJsonName = null;
    /**
     * Also initialized before initParameters runs, for the same textual-order reason as totalKeys.
     */
    protected Map<CaptureRequest.Key, Object> paramMap = new HashMap<CaptureRequest.Key, Object>();
    private CaptureListener.MetadataListener mMetadataListener;
    private CaptureListener.ThumbnailListener mThumbnailListener;
    /**
     * Holds -1 from the moment a capture session is created until its status listener reports a
     * value; releaseCaptureServiceHostSession keeps the session alive while this is 1.
     */
    private int mCaptureStatus = -1;
    /**
     * Passes every metadata result from the preview session on to the listener set through
     * setMetadataListener; results are dropped while that listener is null.
     */
    protected ServiceHostSession.MetadataListener mSHMetadataListener = new ServiceHostSession.MetadataListener() {
        @Override
        public void onMetadataArrived(TotalCaptureResult result) {
            if (mMetadataListener != null) {
                mMetadataListener.onMetadataArrived(result);
            }
        }
    };

    abstract void initParameters();

    abstract void initJsonFile();

    @Override
    public void setMetadataListener(CaptureListener.MetadataListener listener) {
        mMetadataListener = listener;
    }

    @Override
    public void setThumbnailListener(CaptureListener.ThumbnailListener listener) {
        Log.i(TAG, "setThumbnailListener");
        mThumbnailListener = listener;
    }

    @Override
    public void initPreviewServiceHostSession() {
        // Releasing first keeps at most one preview session, so a repeated init never leaves an
        // old session running unreferenced.
        if (mPreviewServiceHost != null) {
            Log.i(TAG, "initPreviewServiceHostSession,mPreviewServiceHost already exist, release it first");
            releasePreviewServiceHostSession();
        }
        Log.begin(TAG, "initPreviewServiceHostSession");
        mPreviewServiceHost = new ServiceHostSession("normal");
        Log.i(TAG, "current Processor object is " + hashCode());
        mPreviewServiceHost.setMetadataListener(mSHMetadataListener);
        Log.end(TAG, "initPreviewServiceHostSession");
    }

    @Override
    public synchronized void releasePreviewServiceHostSession() {
        if (mPreviewServiceHost == null) {
            Log.i(TAG, "releasePreviewServiceHostSession,mPreviewServiceHost is null");
            return;
        }
        Log.begin(TAG, "[createSession] releasePreviewServiceHostSession");
        Log.i(TAG, "current Processor object is " + hashCode());
        // The listener is detached before destroy so the discarded session cannot deliver further
        // metadata into this processor.
        mPreviewServiceHost.setMetadataListener(null);
        mPreviewServiceHost.destroy();
        mPreviewServiceHost = null;
        Log.end(TAG, "[createSession] releasePreviewServiceHostSession");
    }

    @Override
    public synchronized void releaseCaptureServiceHostSession() {
        Log.d(TAG, "releaseCaptureServiceHostSession mCaptureStatus: " + mCaptureStatus);
        // Skips release both when there is no session and when the last reported status is 1,
        // leaving the capture session in place in that case.
        if (mCaptureStatus == 1 || mCaptureServiceHost == null) {
            Log.e(TAG, "mCaptureServiceHost  is null or capture status ok");
            return;
        }
        Log.begin(TAG, "releaseCaptureServiceHostSession");
        // Both capture listeners are cleared before destroy so no thumbnail or status callback
        // arrives from a destroyed session.
        mCaptureServiceHost.setThumbnailListener(null);
        mCaptureServiceHost.setCaptureStatusListener(null);
        mCaptureServiceHost.destroy();
        mCaptureServiceHost = null;
        Log.end(TAG, "releaseCaptureServiceHostSession");
    }

    @Override
    public synchronized List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> surfaceWrapList,
            List<Size> previewOrVideoSizeList, List<Size> captureSizeList, Context context) {
        // Callers receive null rather than an empty list when the preview session is missing.
        if (mPreviewServiceHost == null) {
            Log.e(TAG, "mPreviewServiceHost is null");
            return null;
        }
        // Each wrap is paired with the size at the same index; the sizes list must match the wraps
        // list in length.
        List<SHSurface> shSurfaceList = convertSurfaceWrapToSHSurface(surfaceWrapList, previewOrVideoSizeList);
        printSize(previewOrVideoSizeList, captureSizeList);
        Log.begin(TAG, "exchangeSurface");
        // The preview pipeline JSON is read again on every exchange, and the service host's
        // returned list replaces the one sent, so it may hold more or different surfaces than the
        // input.
        shSurfaceList = mPreviewServiceHost.exchangeSurface(shSurfaceList,
                PipelineConfigUtil.readFile(context, mPreviewJsonName, true), captureSizeList);
        Log.end(TAG, "exchangeSurface");
        List<SurfaceWrap> surfaces = convertSHSurfaceToSurfaceWrap(shSurfaceList);
        return surfaces;
    }

    /**
     * Logs the preview, video and capture sizes.
     *
     * @param previewOrVideoSizeList preview or video size.
     * @param captureSizeList capture size.
     */
    protected void printSize(List<Size> previewOrVideoSizeList, List<Size> captureSizeList) {
        // If either list is empty, only a note is logged and no sizes are printed.
        if (CollectionUtil.isEmptyCollection(previewOrVideoSizeList)) {
            Log.d(TAG, "preview and video size is null when exchangeSurface");
            return;
        }
        if (CollectionUtil.isEmptyCollection(captureSizeList)) {
            Log.d(TAG, "capture size is null when exchangeSurface");
            return;
        }
        // For previews [1920x1080] and captures [4000x3000], the logged text is "1920x1080;
        // 4000x3000;".
        StringBuffer sizeBuffer = new StringBuffer();
        int previewOrVideoSize = previewOrVideoSizeList.size();
        for (int i = 0; i < previewOrVideoSize; i++) {
            Size size = previewOrVideoSizeList.get(i);
            sizeBuffer.append(size.getWidth());
            sizeBuffer.append("x");
            sizeBuffer.append(size.getHeight());
            sizeBuffer.append(";");
        }
        int captureSize = captureSizeList.size();
        for (int i = 0; i < captureSize; i++) {
            Size size = captureSizeList.get(i);
            sizeBuffer.append(" ");
            sizeBuffer.append(size.getWidth());
            sizeBuffer.append("x");
            sizeBuffer.append(size.getHeight());
            sizeBuffer.append(";");
        }
        Log.d(TAG, "preview, video and capture size is : " + sizeBuffer.toString());
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener) {
        List<ServiceHostMetadata> shMetadataList = new ArrayList<ServiceHostMetadata>();
        // The request is built outside the lock; only sending it needs the preview session.
        ServiceHostMetadata shmetadata = new ServiceHostMetadata(builder.build());
        shMetadataList.add(shmetadata);
        // Taking the same lock as the release methods keeps the session from being destroyed while
        // the request is being sent; without a session the request is dropped but 0 is still
        // returned.
        synchronized (this) {
            if (mPreviewServiceHost != null) {
                mPreviewServiceHost.sendRequest(shMetadataList);
            }
        }
        return 0;
    }

    private ServiceHostSession.ThumbnailListener mSHThumbnailListener = new ServiceHostSession.ThumbnailListener() {
        @Override
        public void onThumbnailArrived(byte[] thumbData, String jpegPath) {
            Log.begin(TAG, "onThumbnailArrived, jpeg path: " + jpegPath);
            // The first thumbnail detaches both listeners from the capture session, so later
            // callbacks from that session are not delivered.
            synchronized (AbstractProcessor.this) {
                if (mCaptureServiceHost != null) {
                    mCaptureServiceHost.setThumbnailListener(null);
                    mCaptureServiceHost.setCaptureStatusListener(null);
                } else {
                    Log.e(TAG, "mCaptureServiceHost is null");
                }
            }
            // Dimensions come from the thumbnail bytes, and 1024x1024 is used when they cannot be
            // read.
            Size size = QuickThumbnailUtil.getThumbnailSize(thumbData);
            int width = 1024;
            int height = 1024;
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
            // Forces landscape order: a 3000x4000 thumbnail is reported as 4000x3000.
            if (width < height) {
                int temp = width;
                width = height;
                height = temp;
            }
            Log.d(TAG, "width : " + width + " height : " + height);
            // The frame carries the thumbnail image and uses the JPEG path as its name so the
            // receiver can match it to the saved file.
            FrameData captureData = new FrameData();
            captureData.setImage(width, height, thumbData);
            captureData.setName(jpegPath);
            if (mThumbnailListener != null) {
                mThumbnailListener.onThumbnailArrived(captureData);
            } else {
                Log.e(TAG, "mThumbnailListener is null");
            }
            Log.end(TAG, "onThumbnailArrived, jpeg path: " + jpegPath);
        }
    };

    private ServiceHostSession.CaptureStatusListener mCaptureStatusListener = new ServiceHostSession.CaptureStatusListener() {

        @Override
        public void onCaptureStatusArrived(int status) {
            Log.d(TAG, "onCaptureStatusArrived ,status:" + status);
            // Stored without locking; releaseCaptureServiceHostSession reads it to decide whether
            // to destroy the session.
            mCaptureStatus = status;
        }
    };

    {
        // Runs before any subclass constructor or subclass field initializer, so the subclass
        // overrides see their own fields still at default values.
        initParameters();
        initJsonFile();
        Log.i(TAG, "current Processor object is " + hashCode());
    }

    private synchronized void initCaptureServiceHostSession() {
        Log.begin(TAG, "createCaptureServiceHostSession");
        mCaptureServiceHost = new ServiceHostSession("pp");
        mCaptureServiceHost.setThumbnailListener(mSHThumbnailListener);
        // The status is reset before the status listener is attached, so the new session starts as
        // "no status reported".
        mCaptureStatus = -1;
        mCaptureServiceHost.setCaptureStatusListener(mCaptureStatusListener);
        Log.end(TAG, "createCaptureServiceHostSession");
    }

    @Override
    public int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener,
            List<CaptureRequest> captureRequests, Context context) {
        Log.begin(TAG, "capture");
        // A fresh capture session is created on every call, before the path is checked, and it
        // replaces the field's previous value.
        initCaptureServiceHostSession();
        // The target JPEG path travels in the request builder as bytes and is decoded as UTF-8.
        byte[] path = builder.get(CaptureRequestEx.HUAWEI_JPEG_FILE_NAME);
        if (path != null) {
            String photoPath = new String(path, Charset.forName("UTF-8"));
            String filePath = new File(photoPath).getParent();
            Log.d(TAG, "filePath is : " + filePath);
            // The parent directory must exist before the service host writes the JPEG; failure
            // aborts with -1.
            if (!FileUtil.makeAndCheckDirectory(filePath)) {
                Log.e(TAG, "make filepath error ");
                Log.end(TAG, "capture");
                return -1;
            }
            // The capture JSON is read outside the lock to keep file I/O out of the locked
            // section.
            String captureJson = PipelineConfigUtil.readFile(context, mCaptureJsonName, true);
            synchronized (this) {
                // The capture chains onto the preview session, so without a preview session
                // nothing is captured.
                if (mPreviewServiceHost == null) {
                    Log.i(TAG, "not capture because mPreviewServiceHost is null,current Processor object is  "
                            + hashCode());
                    return -1;
                }
                Log.begin(TAG, "ServiceHostSession.capture  , jpeg path is : " + photoPath);
                // The capture session receives the preview session, the JPEG path and the capture
                // JSON; its thumbnail and status arrive later through the listeners attached in
                // initCaptureServiceHostSession.
                mCaptureServiceHost.capture(mPreviewServiceHost, photoPath, captureJson);
                Log.end(TAG, "ServiceHostSession.capture  , jpeg path is : " + photoPath);
            }
        } else {
            Log.e(TAG, "capture path is null");
            Log.end(TAG, "capture");
            return -1;
        }
        Log.end(TAG, "capture");
        // A return of 0 means the request was handed to the service host, while -1 covers a
        // missing path, a failed directory, or no preview session.
        return 0;
    }

    @Override
    public int captureBurst(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener,
            List<CaptureRequest> captureRequests, Context context, IDeviceFactory factory,
            Map<String, String> map) {
        // Returns 1 without touching any session.
        return 1;
    }

    @Override
    public void cancleCapture() {
    }

    @Override
    public void releaseBuffer() {
    }

    @Override
    public void setStatusListener(CaptureListener.StatusListener statusListener) {
    }

    @Override
    public void setKeyFrameListener(CaptureListener.KeyFrameListener keyFrameListener) {
    }

    @Override
    public boolean needRecreateProcessor() {
        // Always true, for every instance of this class.
        return true;
    }

    @Override
    public void destroyCameraServiceHost(int id) {
    }

    @Override
    public void setFileInfo(int needSkipFirstFrame, String dateAndRandomNumber, int rawfashion) {
    }

    /**
     * Convert surface wrap to service host surface.
     *
     * @param surfaceWrapList list of surface wraps.
     * @param previewSizeList preview size.
     * @return service host surface
     */
    protected List<SHSurface> convertSurfaceWrapToSHSurface(List<SurfaceWrap> surfaceWrapList,
            List<Size> previewSizeList) {
        Log.d(TAG, "convertSurfaceWrapToSHSurface");
        // At most two surfaces are accepted, and each must have a size at the same index.
        AssertUtil.Assert(surfaceWrapList.size() == previewSizeList.size());
        AssertUtil.Assert(surfaceWrapList.size() <= 2);
        List<SHSurface> shSurfaceList = new ArrayList<SHSurface>();
        int surfaceWrapCount = surfaceWrapList.size();
        for (int i = 0; i < surfaceWrapCount; i++) {
            SurfaceWrap surfaceWrap = surfaceWrapList.get(i);
            // Null wraps are skipped but the index still advances, so every remaining wrap keeps
            // its own size and the output can be shorter than the input.
            if (surfaceWrap == null) {
                Log.d(TAG, "input a null surfacewrap");
                continue;
            }
            Log.d(TAG, "surface : " + surfaceWrap + " and type : " + surfaceWrap.mSurfaceType);
            SHSurface shSurface = new SHSurface();
            // A wrap with surface type 4 becomes a video surface; every other type becomes a
            // preview surface.
            shSurface.type = (4 == surfaceWrap.mSurfaceType)
                    ? SurfaceType.SURFACE_FOR_VIDEO : SurfaceType.SURFACE_FOR_PREVIEW;
            shSurface.cameraId = surfaceWrap.mId;
            shSurface.size = previewSizeList.get(i);
            shSurface.surface = surfaceWrap.mSurface;
            shSurfaceList.add(shSurface);
            Log.d(TAG, "send shSurface to service host, surface Id: " + shSurface.surface
                    + ", cameraId: " + shSurface.cameraId);
        }
        return shSurfaceList;
    }

    /**
     * Convert service host surface to surface wrap.
     *
     * @param shSurfaceList list of service host surfaces.
     * @return surface wrap
     */
    protected List<SurfaceWrap> convertSHSurfaceToSurfaceWrap(List<SHSurface> shSurfaceList) {
        Log.d(TAG, "convertSHSurfaceToSurfaceWrap");
        List<SurfaceWrap> surfaces = new ArrayList<SurfaceWrap>();
        for (SHSurface shSurface : shSurfaceList) {
            Surface surface = shSurface.surface;
            // Entries without a surface are dropped, so the result can be shorter than the service
            // host's list.
            if (surface == null) {
                Log.e(TAG, "null surface");
                continue;
            }
            SurfaceWrap surfaceWrap;
            int cameraId = shSurface.cameraId;
            // surface type and dual camera mode default to the dmap surface values
            String name = "service_host_dmap";
            // A type matching none of the branches below keeps these defaults: name
            // "service_host_dmap", source type 1, dual camera type 0.
            int frameSourceSurfaceType = 1;
            int dualCameraType = 0;
            if (SurfaceType.SURFACE_FOR_D3DPREVIEW.equals(shSurface.type)) {
                name = "service_host_d3d_preview";
                frameSourceSurfaceType = 1;
                // For a D3D preview surface, camera 0 gets dual camera type 1; any other camera
                // gets type 2 and is reported as camera 0. For example, camera 1 becomes id 0 with
                // type 2.
                if (shSurface.cameraId == 0) {
                    dualCameraType = 1;
                } else {
                    dualCameraType = 2;
                    cameraId = 0;
                }
            } else if (SurfaceType.SURFACE_FOR_PREVIEW.equals(shSurface.type)) {
                name = "service_host_preview";
                frameSourceSurfaceType = 3;
            } else if (SurfaceType.SURFACE_FOR_CAPTURE.equals(shSurface.type)) {
                name = "service_host_capture";
                frameSourceSurfaceType = 2;
                // Capture surfaces are tagged with dual camera type 512, and metadata surfaces
                // with 256 below, while preview and video keep 0.
                dualCameraType = 512;
            } else if (SurfaceType.SURFACE_FOR_VIDEO.equals(shSurface.type)) {
                name = "service_host_video";
                frameSourceSurfaceType = 4;
            } else if (SurfaceType.SURFACE_FOR_METADATA.equals(shSurface.type)) {
                name = "service_host_metadata";
                frameSourceSurfaceType = 3;
                dualCameraType = 256;
            }
            surfaceWrap = new SurfaceWrap(surface, name, frameSourceSurfaceType, dualCameraType, cameraId);
            surfaces.add(surfaceWrap);
            Log.d(TAG, "get surface from service host, name: " + name
                    + " surface hashcode: " + Integer.toHexString(surface.hashCode()));
        }
        return surfaces;
    }
}
