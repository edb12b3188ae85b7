package com.huawei.camera2.impl.cameraservice.processor;

import helper.log.tag.text.LogHelper;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.captureflow.CaptureListener;
import app.frame.FrameData;
import com.huawei.camera2.impl.cameraservice.utils.AbilityUtil;
import com.huawei.camera2.impl.cameraservice.utils.AssertUtil;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.impl.cameraservice.utils.HwFile;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PipelineConfigUtil;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.servicehost.SHSurface;
import com.huawei.servicehost.ServiceHostMetadata;
import com.huawei.servicehost.ServiceHostSession;
import com.huawei.servicehost.SurfaceType;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * implements common functions of processor.
 * <P>it extracts common methods utilized by specific processor which handle different
 * capture mode.</P>
 *
 */

public abstract class AbstractProcessor implements Processor {
    private static final String TAG = LogHelper.buildTag(AbstractProcessor.class, LogHelper.withPrefix("CSI_"));
    /**
     * Command parameter telling that the capture button is pressed.
     */
    private static final String CLICK_DOWN_TRUE = "clickDown_true";

    /**
     * Command parameter telling that the capture button is released.
     */
    private static final String CLICK_DOWN_FALSE = "clickDown_false";
    /**
     * No scene mode.
     */
    protected static final int SCENE_MODE_NONE = 0;

    /**
     * API level from which plain File is used instead of HwFile.
     */
    private static final int VERSION_R = 30;

    /**
     * Primary camera id.
     */
    private static final int CAMERA_PRIMARY = 0;

    /**
     * Secondary camera id.
     */
    private static final int CAMERA_SECONDARY = 2;

    /**
     * Smart suggest scene mode for food.
     */
    private static final int HUAWEI_SMART_SUGGEST_MODE_FOOD = 7;

    /**
     * Thumbnail default size if not-exist thumbnail width and height.
     */
    private static final int THUMBNAIL_DEF_SIZE = 1024;

    /**
     * CAPTURE_STATUS_START.
     */
    private static final int CAPTURE_STATUS_START = 0;

    /**
     * CAPTURE_STATUS_OK.
     */
    private static final int CAPTURE_STATUS_OK = 1;

    /**
     * CAPTURE_STATUS_INVALID.
     */
    private static final int CAPTURE_STATUS_INVALID = -1;

    /**
     * PREVIEW_SESSION_TYPE.
     */
    private static final String PREVIEW_SESSION_TYPE = "normal";

    /**
     * CAPTURE_SESSION_TYPE.
     */
    private static final String CAPTURE_SESSION_TYPE = "pp";

    /**
     * FAKE_DATA_MARKED_LENGTH.
     */
    private static final int FAKE_DATA_MARKED_LENGTH = 8;

    /**
     * INVALID_FRAME_NUM.
     */
    private static final int INVALID_FRAME_NUM = -1000;

    /**
     * The first start byte of quick thumbnail.
     */
    private static final int QUICK_THUMBNAIL_START_MIN = 4;

    /**
     * The Second start byte of quick thumbnail.
     */
    private static final int QUICK_THUMBNAIL_START_MAX = 5;

    /**
     * Minimum length of a quick thumbnail buffer.
     */
    private static final int QUICK_THUMBNAIL_HEAD_LENGTH = 16;

    /**
     * HEX_MAX.
     */
    private static final int HEX_MAX = 0xFF;

    /**
     * Frame number in night hdr algorithm.
     */
    private static final int NIGHT_HDR_FRAME_NUM = 5;

    /**
     * Initial capacity of the smart scene request list.
     */
    private static final int REQUEST_LIST_LENGTH = 11;

    /**
     * Error return value.
     */
    private static final int RET_ERROR = -1;

    /**
     * Maximum number of surface wraps passed to the service host.
     */
    private static final int SURFACE_WRAP_SIZE = 2;

    /**
     * Capture service host session.
     */
    protected ServiceHostSession captureServiceHost;

    /**
     * List of service host sessions.
     */
    protected List<ServiceHostSession> serviceHostList;

    /**
     * Preview service host session.
     */
    protected ServiceHostSession previewServiceHost;

    /**
     * Preview surface returned by the service host.
     */
    protected SurfaceWrap previewHolder;

    /**
     * Capture surface returned by the service host.
     */
    protected SurfaceWrap captureHolder;

    /**
     * All the keys which will finally be sent out to service host session.
     */
    protected List<CaptureRequest.Key> totalKeys = new ArrayList<CaptureRequest.Key>(10);

    /**
     * Preview json pipeline config file name.
     */
    protected String previewJsonName = null;

    /**
     * Capture json pipeline config file name.
     */
    protected String captureJsonName = null;

    /**
     * Record json pipeline config file name.
     */
    protected String recordJsonName = null;

    /**
     * Dependency for camera, expose interface to user.
     */
    protected CameraDependencyInterface cameraDependency = null;

    /**
     * camera2 characteristic.
     */
    protected SilentCameraCharacteristics cameraCharacteristics = null;

    /**
     * Listener for meta data at preview sessions. can be set.
     */
    private CaptureListener.MetadataListener metadataListener;

    /**
     * Listener for thumbnail from capture session. can be set, will be called in onThumbnailArrive callback.
     */
    private CaptureListener.ThumbnailListener thumbnailListener;

    /**
     * Service host callback for meta data arrival.
     */
    protected ServiceHostSession.MetadataListener shMetadataListener =
            new ServiceHostSession.MetadataListener() {
                @Override
                public void onMetadataArrived(TotalCaptureResult result) {
                    if (metadataListener != null) {
                        metadataListener.onMetadataArrived(result);
                    }
                }
            };

    private int captureStatus = CAPTURE_STATUS_INVALID;

    private boolean isClickDown = false;

    /**
     * Constructor. print current processor object hashcode.
     */
    public AbstractProcessor() {
        Log.info(TAG, "current Processor object is {}", hashCode());

    }

    // generate capture requests in night hdr algorithm
    private List<CaptureRequest> genCapRequestsNightHdr(@NonNull CaptureRequestBuilder builder,
            @NonNull float[] exposureCompensations) {
        float preEv = builder.get(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE);
        boolean preAeLock = builder.get(CaptureRequest.CONTROL_AE_LOCK);
        Boolean preZsl = builder.get(CaptureRequest.CONTROL_ENABLE_ZSL);
        // 1. first frame with zsl, last frame with AE lock, one request per exposure value
        List<CaptureRequest> captureRequests = new ArrayList<>(NIGHT_HDR_FRAME_NUM);
        // The validation happens after the builder values are read, so unboxing a missing EV or AE
        // lock still throws before this point; an empty list is returned when the array does not
        // hold exactly five values.
        if (exposureCompensations == null || exposureCompensations.length != NIGHT_HDR_FRAME_NUM) {
            Log.error(TAG, "night hdr exposure list wrong");
            return captureRequests;
        }
        for (int i = 0; i < exposureCompensations.length; i++) {
            // Only the last of the five frames locks AE, and only the first enables ZSL.
            if (i < exposureCompensations.length - 1) {
                builder.set(CaptureRequest.CONTROL_AE_LOCK, false);
            } else {
                builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
            }
            builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, i == 0);
            builder.set(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, exposureCompensations[i]);
            captureRequests.add(builder.build());
        }
        // 2. restore builder to init state
        builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, preZsl);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, preAeLock);
        builder.set(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, preEv);
        return captureRequests;
    }

    /**
     * Get capture requests for HDR or Smart. if the sceneMode is hdr or smart hdr, do get the
     * exposureCompensations, then call the method genCapRequestsHdr.
     *
     * @param builder    builder
     * @param sceneMode  sceneMode
     * @param exposureCompensations exposure compensation values
     * @return captureRequestList
     */
    public List<CaptureRequest> genCapRequestsSelroNia(CaptureRequestBuilder builder, int sceneMode, float[]
            exposureCompensations) {
        List<CaptureRequest> captureRequests = new ArrayList<>(REQUEST_LIST_LENGTH);
        if (sceneMode == 1 || sceneMode == 25) {
            if (exposureCompensations != null && exposureCompensations.length > 0) {
                // 优化值非空，直接走
                captureRequests.addAll(genCapRequestsHdr(builder, true, exposureCompensations));
            } else {
                captureRequests.addAll(genCapRequestsHdr(builder, true));
            }
        }
        if (sceneMode == 2 || sceneMode == 26) {
            captureRequests.addAll(genCapRequests4MultiDenoise(builder));
        }

        if (sceneMode == 10) {
            captureRequests.addAll(genCapRequestsNightHdr(builder, exposureCompensations));
        }
        return captureRequests;

    }

    /**
     * Gets json file name.
     *
     * @param sceneMode  scene mode
     * @param jsonName   json name
     * @return jsonName
     */
    public String getJsonFileName(int sceneMode, String jsonName) {
        switch (sceneMode) {
            case 16:
                jsonName = "pipeline4beautycap.json";
                break;

            case 1:
                jsonName = PipelineConfigUtil.getSmartHdrJsonName();
                break;

            case 25:
                jsonName = "pipeline4hdrbeautycap.json";
                break;

            case 26:
                jsonName = "pipeline4mfdnbeautycap.json";
                break;

            case 2:
                jsonName = "pipeline4mfdncap.json";
                break;

            case 10:
                jsonName = "pipeline4mfdnhdrcap.json";
                break;

            case HUAWEI_SMART_SUGGEST_MODE_FOOD:
                jsonName = "pipeline4foodcap.json";
                break;
            default:
                break;
        }
        Log.debug(TAG, "sceneMode: {}, jsonName: {}", Integer.valueOf(sceneMode), jsonName);
        return jsonName;
    }

    /**
     * Callback interface to notify camera service host status to upper layer processor.
     */
    private ServiceHostSession.CaptureStatusListener mCaptureStatusListener = status -> {
        Log.debug(TAG, "onCaptureStatusArrived ,status: {}", status);
        captureStatus = status;
    };

    private ServiceHostSession.ThumbnailListener shThumbnailListener = new ServiceHostSession.ThumbnailListener() {
        @Override
        public void onThumbnailArrived(byte[] buffer, String jpegPath) {
            Log.begin(TAG, "onThumbnailArrived, jpeg path: " + jpegPath);
            synchronized (AbstractProcessor.this) {
                // detach listeners from capture service host session after receiving the thumbnail.
                if (captureServiceHost != null) {
                    captureServiceHost.setThumbnailListener(null);
                    captureServiceHost.setCaptureStatusListener(null);
                } else {
                    Log.warn(TAG, "captureServiceHost is null");
                }
            }
            int thumbnailWidth = THUMBNAIL_DEF_SIZE;
            int thumbnailHeight = THUMBNAIL_DEF_SIZE;
            Size size = getThumbnailSize(buffer);
            if (size != null) {
                thumbnailWidth = size.getWidth();
                thumbnailHeight = size.getHeight();
            }
            Log.debug(TAG, "width : {} height : {}", thumbnailWidth, thumbnailHeight);
            FrameData data = new FrameData();
            data.setImage(thumbnailWidth, thumbnailHeight, buffer);
            data.setName(jpegPath);
            data.setType(AbstractProcessor.jpegPath2Name(jpegPath));
            if (thumbnailListener != null) {
                // Marking OK stops releaseCaptureServiceHostSession from destroying the session;
                // this is set only when a thumbnail listener is present.
                captureStatus = CAPTURE_STATUS_OK;
                thumbnailListener.onThumbnailArrived(data);
            } else {
                Log.debug(TAG, "thumbnailListener is null");
            }
            Log.end(TAG, "onThumbnailArrived, jpeg path: " + jpegPath);
        }
    };

    private static Size getThumbnailSize(byte[] buffer) {
        Size result = null;
        if (buffer != null && buffer.length > QUICK_THUMBNAIL_HEAD_LENGTH) {
            // width and height are little-endian 16-bit values at offsets 8 and 12
            int width = (byteToUnsigned(buffer[9]) << 8) + byteToUnsigned(buffer[8]);
            int height = (byteToUnsigned(buffer[13]) << 8) + byteToUnsigned(buffer[12]);
            result = new Size(width, height);
        }

        return result;
    }

    private static int byteToUnsigned(byte data) {
        // The mask keeps negative bytes from sign-extending, so 0xFF becomes 255 instead of -1.
        return data & HEX_MAX;
    }

    private void initCaptureServiceHostSession() {
        synchronized (this) {
            Log.begin(TAG, "createCaptureServiceHostSession");
            captureServiceHost = new ServiceHostSession(CAPTURE_SESSION_TYPE);
            captureServiceHost.setThumbnailListener(shThumbnailListener);
            // Every capture replaces the session field without destroying any earlier session, and
            // resets the status to invalid.
            captureStatus = CAPTURE_STATUS_INVALID;
            captureServiceHost.setCaptureStatusListener(mCaptureStatusListener);
            Log.end(TAG, "createCaptureServiceHostSession");
        }
    }

    /**
     * convert jpeg file path to pure file name, which doesn't contain postfix and parent folder info.
     *
     * @param jpegPath jpeg file path
     * @return pure jpeg file name
     */
    private static String jpegPath2Name(String jpegPath) {
        // Returns an empty string unless the path has a separator after index 0 and a dot. For
        // example, "/a/IMG_1.jpg" gives "IMG_1". If the dot comes before the last separator,
        // substring throws.
        String jpegName = "";
        if (jpegPath != null) {
            int nameStartIdx = jpegPath.lastIndexOf(File.separator);
            int nameEndIdx = jpegPath.lastIndexOf(".");
            // A separator at index 0, as in "/x.jpg", is rejected, so that path yields an empty
            // name.
            if (nameStartIdx > 0 && nameEndIdx > 0) {
                jpegName = jpegPath.substring(nameStartIdx + 1, nameEndIdx);
            }
        }
        return jpegName;
    }

    // create the directory if needed and check that it is a writable directory
    private static boolean makeAndCheckDirectory(String dirPath) {
        if (CheckValidUtil.isEmptyString(dirPath)) {
            Log.warn(TAG, "path is empty");
            return false;
        }
        File file;
        // Below API 30, HwFile is used in place of File for the same path.
        if (Build.VERSION.SDK_INT < VERSION_R) {
            file = new HwFile(dirPath);
        } else {
            file = new File(dirPath);
        }
        // An existing path is not recreated; a directory that cannot be made fails here, and an
        // existing file or read-only directory fails the final check.
        if (!file.exists() && !file.mkdirs()) {
            Log.warn(TAG, String.format(Locale.ENGLISH, "mkdir %s error.", dirPath));
            return false;
        }
        return file.isDirectory() && file.canWrite();
    }

    /**
     * Captures a picture through the capture service host session.
     *
     * @param builder capture request builder
     * @return 0 on success, -1 on failure
     */
    @Override
    public int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback captureCallback,
                       List<CaptureRequest> requestBuilderList,
                       Context context) {
        Log.begin(TAG, "capture");
        // This creates a fresh capture session even when the path is invalid and the method
        // returns -1 early.
        String jpegPath = initSessionAndGetPath(builder);
        if (jpegPath == null) {
            return -1;
        }
        synchronized (this) {
            if (previewServiceHost == null) {
                Log.warn(TAG, "not capture because previewServiceHost is null," + "current Processor object is  "
                        + hashCode());
                return -1;
            }
            if (captureServiceHost == null) {
                Log.warn(TAG, "captureServiceHost is null");
                return -1;
            }
            Log.begin(TAG, "ServiceHostSession.capture, jpeg path is " + jpegPath);
            String json = PipelineConfigUtil.readFile(context, captureJsonName, true);
            int ret = captureServiceHost.capture(previewServiceHost, jpegPath, json, isClickDown);
            Log.end(TAG, "ServiceHostSession.capture, jpeg path is " + jpegPath);
            Log.info(TAG, "ServiceHostSession.capture status = {}", ret);
            // A non-zero status from the service host tears the session down, since the thumbnail
            // callback that would mark it OK will not arrive.
            if (ret != 0) {
                releaseCaptureServiceHostSession();
                return -1;
            }
        }
        Log.end(TAG, "capture");
        return 0;
    }

    /**
     * init capture session, then get jpeg path from builder
     * @param builder capture request builder
     * @return path if path is valid
     */
    String initSessionAndGetPath(CaptureRequestBuilder builder) {
        initCaptureServiceHostSession();
        byte[] data = builder.get(CaptureRequestEx.HUAWEI_JPEG_FILE_NAME);
        String jpegPath = null;
        if (data != null) {
            // The jpeg path is carried in the request as UTF-8 bytes.
            jpegPath = new String(data, Charset.forName("UTF-8"));
            String filePath = null;
            if (Build.VERSION.SDK_INT >= VERSION_R) {
                filePath = new File(jpegPath).getParent();
            } else {
                filePath = new HwFile(jpegPath).getParent();
            }

            Log.debug(TAG, "filePath is : {}", filePath);
            // make sure destination directory exists and is permitted to write Jpeg file
            if (!makeAndCheckDirectory(filePath)) {
                Log.warn(TAG, "make filepath error ");
                Log.end(TAG, "capture");
                return null;
            }
        } else {
            Log.warn(TAG, "capture path is null");
            Log.end(TAG, "capture");
            return null;
        }
        return jpegPath;

    }
    /**
     * Convert surface wrap to ShSurface.
     *
     * @param surfaceWrapList service host surface type
     * @param sizes service host surface size
     * @return service host surface list
     */
    protected List<SHSurface> convertSurfaceWrapToShSurface(@NonNull List<SurfaceWrap> surfaceWrapList,
                                                            @NonNull List<Size> sizes) {
        Log.debug(TAG, "convertSurfaceWrapToShSurface");
        // The sizes must match the wraps one for one, and there can be at most two wraps.
        AssertUtil.assertError(surfaceWrapList.size() == sizes.size());
        AssertUtil.assertError(surfaceWrapList.size() <= SURFACE_WRAP_SIZE);
        List<SHSurface> shSurfaces = new ArrayList<>(10);
        for (SurfaceWrap wrap : surfaceWrapList) {
            if (wrap == null) {
                Log.warn(TAG, "input a null surface wrap");
                continue;
            }
            Log.debug(TAG, "surface : {} and type : {}", wrap, wrap.getSurfaceType());
            SHSurface surface = new SHSurface();
            // surface type 4 is a video surface
            if (wrap.getSurfaceType() == 4) {
                surface.type = SurfaceType.SURFACE_FOR_VIDEO;
            } else {
                surface.type = SurfaceType.SURFACE_FOR_PREVIEW;
            }
            surface.cameraId = wrap.getId();
            // The size is taken from the first index of an equal wrap, so duplicate wraps all get
            // the first one's size.
            surface.size = sizes.get(surfaceWrapList.indexOf(wrap));
            surface.surface = wrap.getInnerSurface();
            shSurfaces.add(surface);
            Log.debug(TAG, "send shSurface to service host, surface Id: {}, cameraId: ", surface.surface,
                    surface.cameraId);
        }
        return shSurfaces;
    }

    /**
     * Exchange surface to preview service host.
     *
     * @param surfaceWrapList service host surface type
     * @param previewSizes preview size
     * @param captureSize  capture size
     * @param context context
     * @return ShSurfaces list
     */
    @Override
    public synchronized List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> surfaceWrapList,
                                                          List<Size> previewSizes,
                                                          List<Size> captureSize,
                                                          Context context) {
        if (previewServiceHost == null) {
            Log.warn(TAG, "previewServiceHost is null");
            return null;
        }
        List<SHSurface> shSurfaceResultList = convertSurfaceWrapToShSurface(surfaceWrapList, previewSizes);
        printSize(previewSizes, captureSize);
        Log.begin(TAG, "exchangeSurface");
        String json = PipelineConfigUtil.readFile(context, previewJsonName, true);
        // Only previewSizes is validated against the wraps; captureSize is passed through as it
        // is.
        List<SHSurface> shSurfaceList = previewServiceHost.exchangeSurface(shSurfaceResultList, json, captureSize);
        Log.end(TAG, "exchangeSurface");
        return convertShSurfaceToSurfaceWrap(shSurfaceList);
    }

    /**
     * Set surface list.
     *
     * @param shSurfaceList services sessions config data list
     * @return surface wrap list
     */
    protected List<SurfaceWrap> convertShSurfaceToSurfaceWrap(List<SHSurface> shSurfaceList) {
        Log.debug(TAG, "convertShSurfaceToSurfaceWrap");
        List<SurfaceWrap> surfaceWrapList = new ArrayList<>(10);
        if (shSurfaceList == null) {
            return surfaceWrapList;
        }
        for (SHSurface surface : shSurfaceList) {
            Surface internalSurface = surface.surface;
            if (internalSurface == null) {
                Log.warn(TAG, "null surface");
                continue;
            }
            SurfaceBean surfaceBean = generateSurfaceBean(surface);
            SurfaceWrap surfaceWrap = new SurfaceWrap(internalSurface,
                    surfaceBean.getName(), surfaceBean.getType(), surfaceBean.getFlags(), surfaceBean.getCameraId());
            surfaceWrapList.add(surfaceWrap);
            // These remember the preview and capture surfaces that genCapRequestsHdr later
            // retargets; a later exchange overwrites them.
            if ("service_host_preview".equals(surfaceBean.getName())) {
                previewHolder = surfaceWrap;
            } else if ("service_host_capture".equals(surfaceBean.getName())) {
                captureHolder = surfaceWrap;
            } else {
                Log.pass();
            }
            Log.debug(TAG, "get surface from service host, name: {} surface hashcode: ",
                    surfaceBean.getName(), Integer.toHexString(internalSurface.hashCode()));
        }
        return surfaceWrapList;
    }

    // map a service host surface to the name, type and flags of a surface wrap
    private SurfaceBean generateSurfaceBean(SHSurface surface) {
        int cameraId = surface.cameraId;
        int type = 2;
        int flags = 0;
        String name = "service_host_d3d_preview";
        // A D3D preview surface on a non-primary camera is reported under the primary camera id
        // with flag 2, while the primary camera gets flag 1.
        if (SurfaceType.SURFACE_FOR_D3DPREVIEW.equals(surface.type)) {
            if (surface.cameraId == CAMERA_PRIMARY) {
                flags = 1;
                type = 1;
            } else {
                flags = 2;
                cameraId = CAMERA_PRIMARY;
                type = 1;
            }
        } else if (SurfaceType.SURFACE_FOR_PREVIEW.equals(surface.type)) {
            name = "service_host_preview";
            type = 3;
        } else if (SurfaceType.SURFACE_FOR_CAPTURE.equals(surface.type)) {
            name = "service_host_capture";
            flags = 512;
        } else if (SurfaceType.SURFACE_FOR_VIDEO.equals(surface.type)) {
            type = 4;
            name = "service_host_video";
        } else if (SurfaceType.SURFACE_FOR_METADATA.equals(surface.type)) {
            type = 3;
            flags = 256;
            name = "service_host_metadata";
        } else {
            name = "service_host_dmap";
            type = 1;
        }
        SurfaceBean targetSurfaceBean = new SurfaceBean();
        targetSurfaceBean.setCameraId(cameraId);
        targetSurfaceBean.setName(name);
        targetSurfaceBean.setType(type);
        targetSurfaceBean.setFlags(flags);
        return targetSurfaceBean;
    }

    protected void printSize(List<Size> previewSizes, List<Size> captureSizes) {
        if (CollectionUtil.isEmptyCollection(previewSizes)) {
            Log.warn(TAG, "preview and video size is null when exchangeSurface");
            return;
        }
        if (CollectionUtil.isEmptyCollection(captureSizes)) {
            Log.warn(TAG, "capture size is null when exchangeSurface");
            return;
        }
        StringBuffer sizes = new StringBuffer(16);
        for (Size size : previewSizes) {
            if (size == null) {
                continue;
            }
            sizes.append(size.getWidth()).append("x").append(size.getHeight()).append(";");
        }
        for (Size capSize : captureSizes) {
            if (capSize == null) {
                continue;
            }
            sizes.append(" ").append(capSize.getWidth()).append("x").append(capSize.getHeight()).append(";");
        }
        Log.debug(TAG, "preview, video and capture size is : {}", sizes.toString());
    }

    @Override
    public void setThumbnailListener(CaptureListener.ThumbnailListener listener) {
        Log.info(TAG, "setThumbnailListener");
        thumbnailListener = listener;
    }

    @Override
    public void setKeyFrameListener(CaptureListener.KeyFrameListener listener) {
    }

    @Override
    public void setSmartAeHdrMode(float[] exposureCompensations) {
    }

    @Override
    public void releaseBuffer() {
    }

    @Override
    public void destroyCameraServiceHost(int faceId) {
    }

    /**
     * Release capture session.
     */
    @Override
    public synchronized void releaseCaptureServiceHostSession() {
        Log.debug(TAG, "releaseCaptureServiceHostSession captureStatus: {}", captureStatus);
        // A session whose capture already delivered a thumbnail is not destroyed here. Any other
        // status, including the status-listener values, leads to teardown.
        if (captureStatus == CAPTURE_STATUS_OK || captureServiceHost == null) {
            Log.warn(TAG, "captureServiceHost is null or capture status ok");
        } else {
            Log.begin(TAG, "releaseCaptureServiceHostSession");
            captureServiceHost.setThumbnailListener(null);
            captureServiceHost.setCaptureStatusListener(null);
            captureServiceHost.destroy();
            captureServiceHost = null;
            Log.end(TAG, "releaseCaptureServiceHostSession");
        }
    }

    /**
     * Init json file.
     */
    abstract void initJsonFile();

    /**
     * Init parameters.
     */
    abstract void initParameters();

    @Override
    public boolean isSingleFrameCapture() {
        return true;
    }

    @Override
    public boolean needRecreateProcessor() {
        return true;
    }

    /**
     * Set surface less related.
     */
    @Override
    public void setSurfaceForShSurfaceLess(@NonNull SurfaceWrap surfaceWrap) {
        if (previewServiceHost == null) {
            Log.warn(TAG, "#camerasession# ", "setSurfaceForShSurfaceLess,previewServiceHost is null");
            return;
        }
        SHSurface shSurface = new SHSurface();
        shSurface.surface = surfaceWrap.getInnerSurface();
        Log.info(TAG, "#camerasession# ", "setSurfaceForShSurfaceLess : {}", shSurface.surface);
        previewServiceHost.setPreview1SurfaceForSurfaceLess(shSurface);
    }

    /**
     * Set listener to upper layer.
     *
     * @param listener listener
     */
    @Override
    public void setStatusListener(CaptureListener.StatusListener listener) {
    }

    /**
     * Set scene mode
     */
    @Override
    public void setSceneMode(int sceneMode) {
    }

    /**
     * Adds the request built from the builder; the capture sends the list as it is.
     */
    @Override
    public void setRequestList(CaptureRequestBuilder builder, List<CaptureRequest> requestList) {
        requestList.add(builder.build());
    }

    @Override
    public void setAlgoIsoList(int[] algoIso) {
    }

    @Override
    public void setAlgoShutterList(int[] algoIsos) {
    }

    /**
     * Set the dynamic YUV level; these processors have no dynamic YUV stream.
     */
    @Override
    public void setDynamicYuv(int dynamicYuv) {
    }

    @Override
    public int captureBurst(Context context, CaptureConfig brustWrap) {
        // The default burst path does nothing and always returns 1.
        return 1;
    }

    @Override
    public void setBokehValue(boolean isDown, boolean isEnable) {
    }

    @Override
    public void setMetadataListener(CaptureListener.MetadataListener listener) {
        metadataListener = listener;
    }

    @Override
    public void cancelCapture() {
    }

    @Override
    public void setFileInfo(int index, String path, int length) {
    }

    /**
     * Sends the request to the preview service host session.
     *
     * @param builder  builder
     * @param callback callback
     * @return 0
     */
    @Override
    public int setRepeatingRequest(@NonNull CaptureRequestBuilder builder,
            CameraCaptureSession.CaptureCallback callback) {
        List<ServiceHostMetadata> serviceHostMetadataList = new ArrayList<>(10);
        ServiceHostMetadata serviceHostMetadata = new ServiceHostMetadata(builder.build());
        serviceHostMetadataList.add(serviceHostMetadata);
        synchronized (this) {
            if (previewServiceHost != null) {
                previewServiceHost.sendRequest(serviceHostMetadataList);
            }
        }
        return 0;
    }

    @Override
    public int processServiceHostCommand(String cmd, @NonNull String param) {
        int ret = 0;
        int caseIndex = -1;
        // Dispatches on the string hash first and then confirms with equals, which is the same as
        // a switch on the string; changing either constant's text without changing its hash label
        // silently routes that parameter to the default branch.
        switch (param.hashCode()) {
            case -1811434909:
                if (param.equals(CLICK_DOWN_TRUE)) {
                    caseIndex = 0;
                }
                break;
            case -333351186:
                if (param.equals(CLICK_DOWN_FALSE)) {
                    caseIndex = 1;
                }
                break;
            default:
                break;
        }
        // Only the two click-down parameters are handled locally, updating the flag passed to the
        // next capture; every other parameter goes to the capture session, and -1 is returned when
        // that session does not exist.
        switch (caseIndex) {
            case 0:
                isClickDown = true;
                break;
            case 1:
                isClickDown = false;
                break;
            default:
                if (captureServiceHost == null) {
                    Log.warn(TAG, "captureServiceHost is null.");
                    ret = RET_ERROR;
                } else {
                    ret = captureServiceHost.processCommand(cmd, param);
                }
                break;
        }
        return ret;
    }

    /**
     * Capture request list for hdr and smart mode.
     *
     * @param builder capture request builder
     * @param isFrontMode true mean is front for logic compatibility
     * @return list of capture request
     */
    public List<CaptureRequest> genCapRequestsHdr(CaptureRequestBuilder builder, boolean isFrontMode) {
        float[] exposureCompensations = AbilityUtil.getHdrExposureParam();
        return genCapRequestsHdr(builder, isFrontMode, exposureCompensations);
    }

    /**
     * Create preview service host, enabling Pipeline.
     */
    @Override
    public void initPreviewServiceHostSession() {
        // Replaces any existing preview session after destroying it. Unlike release, this method
        // is not synchronized.
        if (previewServiceHost != null) {
            Log.warn(TAG, "initPreviewServiceHostSession,previewServiceHost already exist, release it first");
            releasePreviewServiceHostSession();
        }
        Log.begin(TAG, "initPreviewServiceHostSession");
        previewServiceHost = new ServiceHostSession(PREVIEW_SESSION_TYPE);
        Log.info(TAG, "current Processor object is {}", hashCode());
        previewServiceHost.setMetadataListener(shMetadataListener);
        Log.end(TAG, "initPreviewServiceHostSession");
    }

    /**
     * Release preview service host.
     */
    @Override
    public synchronized void releasePreviewServiceHostSession() {
        if (previewServiceHost == null) {
            Log.warn(TAG, "releasePreviewServiceHostSession,previewServiceHost is null");
            return;
        }
        Log.begin(TAG, "#camerasession# ", "releasePreviewServiceHostSession");
        Log.info(TAG, "current Processor object is {}", hashCode());
        previewServiceHost.setMetadataListener(null);
        previewServiceHost.destroy();
        previewServiceHost = null;
        Log.end(TAG, "#camerasession# ", "releasePreviewServiceHostSession");
    }

    /**
     * Set camera dependency, it is a public api.
     *
     * @param cameraDependency cameraDependency
     */
    @Override
    public void setCameraDependency(CameraDependencyInterface cameraDependency) {
        this.cameraDependency = cameraDependency;
    }

    /**
     * Set camera characteristics, it is a public api.
     *
     * @param cameraCharacteristics cameraCharacteristics
     */
    @Override
    public void setCameraCharacteristics(SilentCameraCharacteristics cameraCharacteristics) {
        this.cameraCharacteristics = cameraCharacteristics;
        // Subclass parameters are initialised before the json file names, which may depend on
        // them.
        initParameters();
        initJsonFile();
    }

    /**
     * Builds a multi-frame HDR burst from one builder, switching targets from preview to capture
     * and back; the builder is mutated throughout and is only partly restored.
     */
    public List<CaptureRequest> genCapRequestsHdr(@NonNull CaptureRequestBuilder builder, boolean restoreBuilder,
            @NonNull float[] exposureCompensations) {
        // 1. save state of builder
        float preEv = builder.get(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE);
        // These getters unbox straight into primitives, so a builder without a capture intent, AE
        // lock or exposure value set throws NullPointerException here; only ZSL is kept as a
        // Boolean and may be null.
        int preCaptureIntent = builder.get(CaptureRequest.CONTROL_CAPTURE_INTENT);
        boolean preAeLock = builder.get(CaptureRequest.CONTROL_AE_LOCK);
        Boolean preZsl = builder.get(CaptureRequest.CONTROL_ENABLE_ZSL);
        // 2. add capture target, remove preview target
        builder.addTarget(captureHolder.getInnerSurface());
        builder.removeTarget(previewHolder.getInnerSurface());
        // 3.1 intent -> still
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
        // 3.2 ae lock -> true
        builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        List<CaptureRequest> captureRequests = new ArrayList<CaptureRequest>(exposureCompensations.length + 4);
        // 4. one request per exposure value
        for (int i = 0; i < exposureCompensations.length; i++) {
            // 4.1 first request: ae unlocked, zsl enabled
            if (i == 0) {
                Log.debug(TAG, "HDR first request enable zsl");
                builder.set(CaptureRequest.CONTROL_AE_LOCK, false);
                builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, true);
            } else {
                // 4.2 ae lock to true; set zsl to false; set ev
                builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
                builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, false);
                builder.set(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, exposureCompensations[i]);
            }
            captureRequests.add(builder.build());
        }
        // 5. restore zsl
        builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, preZsl);
        // 6. remove capture from build, keep preview
        builder.addTarget(previewHolder.getInnerSurface());
        builder.removeTarget(captureHolder.getInnerSurface());
        // 6.1 set ev compensation 0
        builder.set(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, 0.0f);
        // 6.2 set intent back to preview
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW);
        // Appends four preview-intent frames at zero EV after the capture frames: the first three
        // keep AE locked and the last unlocks it. An input of n values therefore gives n + 4
        // requests, which matches the initial capacity.
        for (int j = 0; j < 4; j++) {
            if (j != 3) {
                builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
            } else {
                builder.set(CaptureRequest.CONTROL_AE_LOCK, false);
            }
            captureRequests.add(builder.build());
        }
        // Without restoreBuilder the builder is left with the preview target, EV 0, preview intent
        // and AE unlocked from the trailing frames, and this step is skipped.
        if (restoreBuilder) {
            builder.addTarget(previewHolder.getInnerSurface());
            builder.addTarget(captureHolder.getInnerSurface());
            builder.set(CaptureRequest.CONTROL_AE_LOCK, preAeLock);
            builder.set(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, preEv);
            builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, preCaptureIntent);
        }
        // keep the app level request no changed.
        builder.removeTarget(previewHolder.getInnerSurface());
        // 7. return
        return captureRequests;
    }

    /**
     * Builds four identical capture requests for MFDN multi-frame denoise.
     *
     * @param builder builder
     * @return list
     */
    public List<CaptureRequest> genCapRequests4MultiDenoise(@NonNull CaptureRequestBuilder builder) {
        List<CaptureRequest> captureRequests = new ArrayList<CaptureRequest>(4);
        // Four builds from the same unchanged builder, so every request carries identical
        // settings.
        for (int i = 0; i < 4; i++) {
            captureRequests.add(builder.build());
        }

        return captureRequests;
    }

    private class SurfaceBean {
        private int flags;
        private int cameraId;
        private String name;
        private int type;

        SurfaceBean() {
        }

        public int getFlags() {
            return flags;
        }

        public int getCameraId() {
            return cameraId;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
