/*
 * Drives a camera capture pipeline through two ServiceHostSession objects: a preview session that
 * owns the exchanged surfaces and the repeating requests, and a per-shot capture session that
 * writes a JPEG and reports a thumbnail. exchangeSurface converts SurfaceWrap lists into SHSurface
 * lists and lets the preview session hand back its own surfaces. It records the returned preview,
 * capture and raw wraps in fields, which the request builders later add to or remove from a
 * CaptureRequestBuilder. capture first calls prepareCaptureFilePath, which replaces the capture
 * session and checks the output directory, and then asks the capture session to shoot against the
 * preview session. The thumbnail callback and captureStatus decide whether
 * releaseCaptureServiceHostSession may destroy the capture session, and characteristics must be
 * set before initPreviewServiceHostSession for preview thumbnails to be enabled.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import com.huawei.camera2.surface.SurfaceWrap;
import app.ui.VendorKeys;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import mivovia.material.CallbackAdapter;

import app.curved.CommonUtil;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.impl.cameraservice.utils.HwFile;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.servicehost.SHSurface;
import com.huawei.servicehost.ServiceHostMetadata;
import com.huawei.servicehost.ServiceHostSession;
import com.huawei.servicehost.SurfaceType;

import app.frame.FrameData;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PipelineConfigUtil;

import surfaceinfo.Assertions;
import surfaceinfo.FeatureSupport;
import surfaceinfo.SurfaceUtils;

import camera.runtime.SceneVipThread;

/**
 * Base for processors: subclasses supply onCharacteristicsSet and onCameraReady, which run from
 * setCameraCharacteristics, and the protected JSON name fields are read by the shared exchange and
 * capture code.
 */
public abstract class BaseCaptureProcessor implements Processor {
    public static final int NONE = 0;
    private static final String TAG = "a";
    private static final int DEFAULT_STATUS = -1;
    /**
     * Number of identical frames that buildBurstRequests emits, and also the number of trailing
     * preview frames that buildHdrExposureRequests appends.
     */
    private static final int HUAWEI_BURST_FRAME_NUM = 4;
    /**
     * Capacity hint for the list in the scene mode 10 branch of buildCaptureRequests, which also
     * requires exactly five stop values.
     */
    private static final int HUAWEI_MFNR_FRAME_NUM = 5;
    protected ArrayList cachedSurfaces = new ArrayList(10);
    /**
     * Pipeline config names handed to PipelineConfigUtil.readPipelineConfig: previewJsonName in
     * exchangeSurface and captureJsonName in capture. They stay null until assigned.
     */
    protected String previewJsonName = null;
    protected String captureJsonName = null;
    protected String rawJsonName = null;
    protected String videoRecordJsonName = null;
    protected boolean singleFrameCapture;
    protected CameraDependencyInterface cameraDependency = null;
    protected SilentCameraCharacteristics characteristics = null;
    protected ServiceHostSession previewServiceHost;
    /**
     * Wraps recorded by convertShSurfacesToSurfaceWraps from the surfaces the service host
     * returns. The request builders add and remove these as targets, and buildHdrExposureRequests
     * dereferences previewSurfaceWrap directly, so it must be set before HDR requests are built.
     */
    protected SurfaceWrap previewSurfaceWrap;
    protected ServiceHostSession captureServiceHost;
    protected SurfaceWrap captureSurfaceWrap;
    protected SurfaceWrap rawSurfaceWrap;
    protected ArrayList<ServiceHostSession> surfaceList;
    protected int sceneMode = 0;
    protected int[] algoIsoList = null;
    private CaptureListener.ThumbnailListener thumbnailListener;
    /**
     * Shared by the preview session (when thumbnails are supported) and by every capture session;
     * it converts the raw thumbnail bytes into a FrameData and passes it on.
     */
    private ServiceHostSession.ThumbnailListener thumbnailForwarder = new ServiceHostSession.ThumbnailListener() {
        @Override
        public final void onThumbnailArrived(byte[] data, String jpegPath) {
            Log log = Log.begin(TAG, Log.Domain.RPT, "onThumbnailArrived, jpeg path: " + jpegPath);
            if (cameraDependency != null) {
                // Marks the thread as VIP for this context while the thumbnail is handled; the
                // matching false call near the end of the method undoes it.
                SceneVipThread.setVipThread(cameraDependency.getContext(), true);
            }
            Size pictureSize = null;
            // Detaches both listeners from the current capture session under the processor lock,
            // so that session reports no further thumbnail or status callbacks to this processor.
            // The preview session's listener is left in place.
            synchronized (BaseCaptureProcessor.this) {
                if (captureServiceHost != null) {
                    captureServiceHost.setThumbnailListener(null);
                   captureServiceHost.setCaptureStatusListener(null);
                } else {
                    Log.warn(TAG, "captureServiceHost is null");
                }
            }
            // Width and height are read as little-endian 16-bit values from bytes 8–9 and 12–13,
            // and only when the array has more than 16 bytes. For example, data[8]=0x00 and
            // data[9]=0x0F give a width of 0x0F00, which is 3840.
            if (data != null && data.length > 16) {
                int width = (data[9] & 0xFF) << 8;
                width += data[8] & 0xFF;
                int height = (data[13] & 0xFF) << 8;
                height += data[12] & 0xFF;
                pictureSize = new Size(width, height);
            }
            // When no size can be read, because the data is null or too short, the frame is
            // reported as 1024x1024.
            int width = pictureSize == null ? 1024 : pictureSize.getWidth();
            int height = pictureSize == null ? 1024 : pictureSize.getHeight();
            Log.debugFormat(TAG, "width : {} height : {}", width, height);
            FrameData frameData = new FrameData();
            frameData.setImage(width, height, data);
            frameData.setName(jpegPath);
            String type = "";
            // The type is the file name without its extension: a path ending in /DCIM/IMG_1.jpg
            // gives IMG_1. If neither a separator nor a dot is found past index 0, the type stays
            // empty.
            if (jpegPath != null) {
                int idx = jpegPath.lastIndexOf(File.separator);
                int idx2 = jpegPath.lastIndexOf(".");
                if (idx > 0 && idx2 > 0) {
                    type = jpegPath.substring(idx + 1, idx2);
                }
            }
            frameData.setType(type);

            // captureStatus becomes 1 only when a listener actually receives the frame. Status 1
            // later stops releaseCaptureServiceHostSession from destroying the capture session,
            // and prepareCaptureFilePath destroys it instead when the next shot starts.
            if (thumbnailListener != null) {
                captureStatus = 1;
                thumbnailListener.onThumbnailArrived(frameData);
            } else {
                Log.debug(TAG, "thumbnailListener is null");
            }
            if (cameraDependency != null) {
                SceneVipThread.setVipThread(cameraDependency.getContext(), false);
            }
            log.end();
        }
    };
    /**
     * Registered on the preview session in initPreviewServiceHostSession; results that arrive
     * while metadataListener is null are dropped.
     */
    protected ServiceHostSession.MetadataListener metadataForwarder = new ServiceHostSession.MetadataListener() {
        @Override
        public final void onMetadataArrived(TotalCaptureResult result) {
            // Forward
            if (metadataListener != null) {
                metadataListener.onMetadataArrived(result);
            }
        }
    };
    private CaptureListener.MetadataListener metadataListener;
    protected boolean clickDown = false;
    /**
     * Capture session state: -1 right after prepareCaptureFilePath creates a session, then
     * overwritten by updateCaptureStatus, or set to 1 when a thumbnail is delivered. A value of 1
     * marks a finished shot and gates session teardown.
     */
    private int captureStatus = DEFAULT_STATUS;
    /**
     * Refreshed from cameraDependency in exchangeSurface, capture and buildCaptureRequests. While
     * it is false, raw-capture surfaces from the service host are not recognised as raw in
     * convertShSurfacesToSurfaceWraps.
     */
    private boolean rawAlgoSupported = false;
    /**
     * Last result of remosaicSizeYuvStreamNotSupported; the previous value is kept when
     * cameraDependency is null.
     */
    private boolean remosaicNotSupported = false;
    private CallbackAdapter captureStatusForwarder;

    public BaseCaptureProcessor() {
        // The adapter is built around this processor and registered as the status listener on
        // every capture session that prepareCaptureFilePath creates.
        this.captureStatusForwarder = new CallbackAdapter(this);
        Log.infoFormat(TAG, "current Processor object is {}", hashCode());
    }

    /**
     * Writes captureStatus of the given processor. Any status other than 1 lets
     * releaseCaptureServiceHostSession destroy the capture session, while 1 keeps it alive.
     */
    public static void updateCaptureStatus(BaseCaptureProcessor baseCaptureProcessor, int status) {
        Log.debugFormat(TAG, "onCaptureStatusArrived ,status: {}", status);
        baseCaptureProcessor.captureStatus = status;
    }

    /**
     * Temporary holder, filled for each surface in convertShSurfacesToSurfaceWraps and read back
     * into the SurfaceWrap constructor.
     */
    private final class SurfaceInfo {
        private int cameraId;
        private String name;
        private int type;
        private int flags;

        public int getFlags() {
            return this.flags;
        }

        public int getCameraId() {
            return this.cameraId;
        }

        public String getName() {
            return this.name;
        }

        public int getType() {
            return this.type;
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

    /**
     * Rewrites captureTotal in the first entry of the filters array, and only if that entry
     * already has a captureTotal key. A count below 1 returns the input unchanged. For example,
     * {"filters":[{"captureTotal":1}]} with 3 becomes {"filters":[{"captureTotal":3}]}.
     */
    public static String withCaptureTotal(int captureTotal, String json) {
        try {
            if (captureTotal < 1) {
                return json;
            }
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("filters");
            if (jsonArray == null) {
                return json;
            }

            JSONObject filtersJSONObject = jsonArray.getJSONObject(0);
            if (filtersJSONObject == null) {
                return json;
            }

            Iterator<String> iterator = filtersJSONObject.keys();
            if (iterator == null) {
                return json;
            }

            // The key loop only confirms that captureTotal is present; put replaces the existing
            // value, so no new key is added to a filter that lacked it.
            while (iterator.hasNext()) {
                String key = iterator.next();
                if ("captureTotal".equals(key)) {
                    filtersJSONObject.put("captureTotal", captureTotal);
                }
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            Log.error(TAG, "json exception");
        }

        return json;
    }

    /**
     * Convert a SurfaceWrap to a SHSurface.
     *
     * @param surfaceWraps input SurfaceWrapList
     * @param sizes        the sizes of the surfaces
     * @return SHSurfaceList
     */
    protected static ArrayList convertSurfaceWrapsToShSurfaces(@NonNull final List<SurfaceWrap> surfaceWraps,
                                                               @NonNull final List<Size> sizes) {
        Log.debug(TAG, "convertSurfaceWrapToShSurface");
        // Sizes are paired with wraps by position, so both lists must have the same length; at
        // most two wraps are expected.
        Assertions.logIfNotTrue("convertSurfaceWrapToShSurface error", surfaceWraps.size() == sizes.size());
        Assertions.logIfNotTrue("convertSurfaceWrapToShSurface error size<=2", surfaceWraps.size() <= 2);

        ArrayList surfaces = new ArrayList(10);
        for (final SurfaceWrap surfaceWrap : surfaceWraps) {
            // Null entries are skipped, so the result can be shorter than the input.
            if (surfaceWrap == null) {
                Log.warn(TAG, "input a null surface wrap");
                continue;
            }
            Log.debugFormat(TAG, "surface : {} and type : {}", surfaceWrap, surfaceWrap.getSurfaceType());
            SHSurface surface = new SHSurface();
            // Surface type 4 is passed on as a video surface and every other type as preview;
            // convertShSurfacesToSurfaceWraps maps video back to type 4.
            if (surfaceWrap.getSurfaceType() == 4) {
                surface.type = SurfaceType.SURFACE_FOR_VIDEO;
            } else {
                surface.type = SurfaceType.SURFACE_FOR_PREVIEW;
            }
            surface.cameraId = surfaceWrap.getId();
            // indexOf finds the first equal wrap, so a wrap listed twice gets the size of its
            // first position.
            surface.size = sizes.get(surfaceWraps.indexOf(surfaceWrap));
            surface.surface = surfaceWrap.getInnerSurface();
            surfaces.add(surface);
            Log.debugFormat(TAG, "send shSurface to service host, surface Id: {}, cameraId: ",
                    surface.surface, surface.cameraId);
        }
        return surfaces;
    }

    /**
     * Build the frame requests of burst shooting.
     *
     * @param builder request builder
     * @param needAeAfLock if need lock ae or af
     * @return the capture requests
     */
    public static ArrayList buildBurstRequests(@NonNull CaptureRequestBuilder builder,
                                               boolean needAeAfLock) {
        // The builder's current AE lock and AF trigger are saved first, so the locked values set
        // below affect only the burst frames.
        ArrayList requests = new ArrayList(HUAWEI_BURST_FRAME_NUM);
        boolean aeLockStatus = builder.get(CaptureRequest.CONTROL_AE_LOCK);
        int afTriggerStatus = builder.get(CaptureRequest.CONTROL_AF_TRIGGER);
        // With needAeAfLock, every burst frame carries AE lock on and AF trigger START. Otherwise
        // the frames copy the builder as it is.
        if (needAeAfLock) {
            builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        }

        // Each build() takes a snapshot of the builder, giving four identical requests.
        for (int i = 0; i < HUAWEI_BURST_FRAME_NUM; i++) {
            requests.add(builder.build());
        }

        // Restoring the saved values leaves the builder as the caller passed it in, so later
        // repeating requests are not locked.
        if (needAeAfLock) {
            builder.set(CaptureRequest.CONTROL_AE_LOCK, aeLockStatus);
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, afTriggerStatus);
        }
        return requests;
    }

    /**
     * Maps a scene mode to a capture pipeline file: for example, 2 or 11 give
     * pipeline4mfdncap.json, and 1 asks PipelineConfigUtil. Any other mode returns the jsonName
     * passed in unchanged.
     */
    public static String getPipelineJsonName(int sceneMode, String jsonName) {
        if (sceneMode == 2
                || sceneMode == 11) {
            jsonName = "pipeline4mfdncap.json";
        } else if (sceneMode == 7) {
            jsonName = "pipeline4foodcap.json";
        } else if (sceneMode == 26) {
            jsonName = "pipeline4mfdnbeautycap.json";
        } else if (sceneMode == 25) {
            jsonName = "pipeline4hdrbeautycap.json";
        } else if (sceneMode == 5) {
            jsonName = "pipeline4capdavinci.json";
        } else if (sceneMode == 10) {
            jsonName = "pipeline4mfdnhdrcap.json";
        } else if (sceneMode == 16) {
            jsonName = "pipeline4beautycap.json";
        } else if (sceneMode == 1) {
            jsonName = PipelineConfigUtil.getPipelineConfigName();
        }
        Log.debugFormat(TAG, "sceneMode: {}, jsonName: {}", sceneMode, jsonName);
        return jsonName;
    }

    /**
     * Same pattern for raw pipelines: modes 0, 1, 2 and 11 share pipeline4capraw.json, modes 16,
     * 25 and 26 share pipeline4beautyraw.json, and mode 7 uses pipeline4foodraw.json. Other modes
     * keep the supplied name.
     */
    public static String getRawJsonFileName(int sceneMode, String jsonName) {
        if (sceneMode == 0
                || sceneMode == 1
                || sceneMode == 2
                || sceneMode == 11) {
            jsonName = "pipeline4capraw.json";
        } else if (sceneMode == 16
                || sceneMode == 25
                || sceneMode == 26) {
            jsonName = "pipeline4beautyraw.json";
        } else if (sceneMode == 7) {
            jsonName = "pipeline4foodraw.json";
        }
        Log.debugFormat(TAG, "getRawJsonFileName: sceneMode: {}, jsonName: {}", sceneMode, jsonName);
        return jsonName;
    }

    /**
     * Chooses how the preview session hands back surfaces when the raw algo is supported.
     * PhotoMode on a non-front camera uses the raw-or-YUV exchange when the dynamic raw algo is
     * supported, and the raw-only exchange otherwise. UltraHighPixelMode, front PhotoMode, and
     * front BeautyMode without portrait bokeh go through exchangeRawSurface. Every other mode uses
     * the plain exchange with the capture sizes.
     */
    private List exchangeSurfaceForMode(ArrayList surfaces,
                                        String jsonName,
                                        List sizes,
                                        ArrayList rawSize,
                                        String currentMode) {
        List list;
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(currentMode)
                && !FeatureSupport.isFrontCamera(characteristics)) {
            if (cameraDependency != null
                    && cameraDependency.isDynamicRawAlgoSupported(characteristics)) {
                // back camera supporting dynamic raw algo
                Log.debug(TAG, "raw or yuv capture back photo mode");
                list = previewServiceHost.exchangeSurfaceCapRawOrYuv(surfaces,
                        jsonName, sizes, rawSize);
            } else {
                Log.debug(TAG, "raw capture back photo mode");
                list = previewServiceHost.exchangeSurfaceCapRaw(surfaces, jsonName, rawSize);
            }
        } else if ("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(currentMode)) {
            list = exchangeRawSurface(surfaces, jsonName, sizes, rawSize);
            Log.debug(TAG, "raw capture ultra mode");
        } else if (("com.huawei.camera2.mode.photo.PhotoMode".equals(currentMode))
                && FeatureSupport.isFrontCamera(characteristics)) {
            list = exchangeRawSurface(surfaces, jsonName, sizes, rawSize);
            Log.debug(TAG, "raw capture front photo mode");
        } else if (("com.huawei.camera2.mode.beauty.BeautyMode".equals(currentMode))
                && FeatureSupport.isFrontCamera(characteristics)
                && !cameraDependency.isFrontPortraitBokehOn(characteristics)) {
            list = exchangeRawSurface(surfaces, jsonName, sizes, rawSize);
            Log.debug(TAG, "raw capture front beauty mode");
        } else {
            // normal
            list = previewServiceHost.exchangeSurface(surfaces, jsonName, sizes);
        }
        return list;
    }

    /**
     * Picks the raw-only exchange when the remosaic-size YUV stream is not supported, and
     * otherwise the raw-or-YUV exchange, which receives both the capture sizes and the raw sizes.
     */
    private List exchangeRawSurface(ArrayList surfaces,
                                    String jsonName,
                                    List sizes,
                                    ArrayList rawSize) {
        List list;
        if (cameraDependency != null) {
            remosaicNotSupported = cameraDependency.remosaicSizeYuvStreamNotSupported(characteristics);
        }
        if (remosaicNotSupported) {
            Log.debug(TAG, "exchangeSurfaceCapRaw");
            list = previewServiceHost.exchangeSurfaceCapRaw(surfaces, jsonName, rawSize);
        } else {
            Log.debug(TAG, "exchangeSurfaceCapRawOrYuv");
            list = previewServiceHost.exchangeSurfaceCapRawOrYuv(surfaces, jsonName, sizes, rawSize);
        }
        return list;
    }

    /**
     * Logs only when both lists are non-empty, skipping null entries; for example, preview
     * [1920x1080] with capture [4000x3000] logs "1920x1080; 4000x3000;".
     */
    protected static void logSurfaceSizes(List videoAndPreviewSizes, List captureSizes) {
        if (CommonUtil.isEmpty(videoAndPreviewSizes)) {
            Log.warn(TAG, "preview and video size is null when exchangeSurface");
            return;
        }

        if (CommonUtil.isEmpty(captureSizes)) {
            Log.warn(TAG, "capture size is null when exchangeSurface");
            return;
        }
        StringBuffer sizes = new StringBuffer(16);
        for (Object object : videoAndPreviewSizes) {
            Size size = (Size) object;
            if (size != null) {
                sizes.append(size.getWidth());
                sizes.append("x");
                sizes.append(size.getHeight());
                sizes.append(";");
            }
        }
        for (Object object : captureSizes) {
            Size size = (Size) object;
            if (size != null) {
                sizes.append(" ");
                sizes.append(size.getWidth());
                sizes.append("x");
                sizes.append(size.getHeight());
                sizes.append(";");
            }
        }
        Log.debugFormat(TAG, "preview, video and capture size is : {}", sizes.toString());
    }

    abstract void onCameraReady();

    /**
     * Only D3dProcessor instances survive a processor rebuild.
     */
    @Override
    public boolean needRecreateProcessor() {
        return !(this instanceof D3dProcessor);
    }

    @Override
    public void setStatusListener(CaptureListener.StatusListener l) {
    }

    @Override
    public final int setRepeatingRequest(@NonNull CaptureRequestBuilder captureBuilder,
                                         CameraCaptureSession.CaptureCallback listener) {
        // The builder is captured into one ServiceHostMetadata and sent to the preview session.
        // The callback is not used, and 0 is returned even when no preview session exists.
        ArrayList<ServiceHostMetadata> requests = new ArrayList<>(10);
        requests.add(new ServiceHostMetadata(captureBuilder.build()));
        synchronized (this) {
            if (previewServiceHost != null) {
                previewServiceHost.sendRequest(requests);
            }
            return 0;
        }
    }

    @Override
    public void setRequestList(CaptureRequestBuilder builder, List<CaptureRequest> requestList) {
        // Appends one snapshot of the builder, so the list must be non-null and mutable.
        requestList.add(builder.build());
    }

    @Override
    public int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback,
                       List<CaptureRequest> requests, Context context) {
        // Order matters: prepareCaptureFilePath creates a fresh capture session before anything
        // else. A bad path or a failed shot then goes through releaseCaptureServiceHostSession,
        // which destroys that session because its status was just reset to -1.
        Log mainLog = Log.begin(TAG, null, "capture");
        final String jpegPath = prepareCaptureFilePath(builder);
        if (jpegPath == null) {
            releaseCaptureServiceHostSession();
            return -1;
        }
        // Holding the lock keeps the other synchronized methods from releasing or replacing the
        // sessions while the shot is issued.
        synchronized (this) {
            if (previewServiceHost == null) {
                Log.warn(TAG, "not capture because previewServiceHost is null,current Processor object is  " + hashCode());
                return -1;
            }

            if (captureServiceHost == null) {
                Log.warn(TAG, "captureServiceHost is null");
                return -1;
            }

            Log log = Log.begin(TAG, null, "ServiceHostSession.capture, jpeg path is " + jpegPath);

            // The assignment refreshes rawAlgoSupported, and when it is true the frame count key
            // on the caller's builder is set to 0.
            if (cameraDependency != null
                    && (rawAlgoSupported = cameraDependency.rawAlgoSupported(characteristics))) {
                builder.set(VendorKeys.CaptureMetadataKeys.rawAlgoFramesNum,
                        0);
            }
            // The capture pipeline text is read fresh for each shot from captureJsonName. It is
            // passed together with the JPEG path, the preview session and the clickDown flag that
            // processServiceHostCommand sets.
            String captureJsonFile = PipelineConfigUtil.readPipelineConfig(context, captureJsonName);
            int status = captureServiceHost.capture(previewServiceHost, jpegPath, captureJsonFile, clickDown);
            log.end();
            Log.infoFormat(TAG, "ServiceHostSession.capture status = {}", status);

            // A nonzero service host status is reported as -1, and the newly created capture
            // session is released.
            if (status != 0) {
                releaseCaptureServiceHostSession();
                return -1;
            }
        }

        mainLog.end();
        return 0;
    }

    @Override
    public void cancelCapture() {
    }

    @Override
    public final int captureBurst (Context context, Processor.CaptureConfig captureConfig) {
        // Returns 1 without issuing any capture.
        return 1;
    }

    @Override
    public void setFileInfo(int type, String basePath, int max) {
    }

    @Override
    public void releaseBuffer() {
    }

    @Override
    public void destroyCameraServiceHost(int mode) {
    }

    @Override
    public void setSmartAeHdrMode(float[] exposure) {
    }

    @Override
    public void setDynamicYuv(int mode) {
    }

    @Override
    public void setKeyFrameListener(CaptureListener.KeyFrameListener l) {
    }

    @Override
    public void setBokehValue(boolean cameraType, boolean keyFrame) {
    }

    @Override
    public void setSceneMode(int mode) {
    }

    @Override
    public void setAlgoShutterList(int[] shutterList) {
    }

    abstract void onCharacteristicsSet();

    @Override
    public final void setCameraDependency(CameraDependencyInterface cameraDependencyInterface) {
        this.cameraDependency = cameraDependencyInterface;
    }

    @Override
    public final void setCameraCharacteristics(SilentCameraCharacteristics characteristics) {
        // Stores the characteristics and then runs the subclass hooks, onCharacteristicsSet before
        // onCameraReady, so both see the new value.
        this.characteristics = characteristics;
        onCharacteristicsSet();
        onCameraReady();
    }

    @Override
    public void setAlgoIsoList(int[] isoList) {
    }

    @Override
    public final int processServiceHostCommand(String command, @NonNull String param) {
        // Dispatches on param, not command: the two clickDown values only set the flag read by the
        // next capture, and any other value is forwarded to the capture session, which must exist.
        // param must not be null, since switching on a null String throws NullPointerException.
        switch (param) {
            case "clickDown_true":
                clickDown = true;
                return 0;
            case "clickDown_false":
                clickDown = false;
                return 0;
            default:
                if (captureServiceHost == null) {
                    Log.warn(TAG, "captureServiceHost is null.");
                    return -1;
                }
                return captureServiceHost.processCommand(command, param);
        }
    }

    @Override
    public synchronized List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> previewSurface,
                                                                       List<Size> videoAndPreviewSizes,
                                                                       List<Size> captureSizes,
                                                                       Context context) {
        // Returns null when there is no preview session. Otherwise the result is the service
        // host's surfaces converted back to SurfaceWrap, which may be empty.
        if (previewServiceHost == null) {
            Log.warn(TAG, "previewServiceHost is null");
            return null;
        }

        // PhotoMode is the default when there is no dependency or it reports no current mode,
        // which then steers exchangeSurfaceForMode toward a raw path.
        String currentMode = "com.huawei.camera2.mode.photo.PhotoMode";
        // Holds the largest raw size reported for these characteristics; it stays empty when
        // cameraDependency is null.
        final ArrayList rawSizes = new ArrayList<Size>();
        if (cameraDependency != null) {
            rawAlgoSupported = cameraDependency.rawAlgoSupported(characteristics);
            Size rawSize = cameraDependency.getLargestRawSize(characteristics);
            Log.debug(TAG, "rawSize" + rawSize);
            rawSizes.add(rawSize);
            if (cameraDependency.getCurrentMode() != null) {
                currentMode = cameraDependency.getCurrentMode();
            }
        }
        /** convert to SH surface. */
        final ArrayList surfaces = convertSurfaceWrapsToShSurfaces(previewSurface, videoAndPreviewSizes);
        logSurfaceSizes(videoAndPreviewSizes, captureSizes);
        // The preview pipeline text is read from previewJsonName on every exchange, so a name
        // changed by a subclass takes effect on the next call.
        String jsonFile = PipelineConfigUtil.readPipelineConfig(context, previewJsonName);
        Log.debug(TAG, "create session preview jsonName is: " + previewJsonName + "; isRawAlgoSupported = " + rawAlgoSupported);
        Log mainLog = Log.begin(TAG, null, "exchangeSurface");
        List list;
        if (rawAlgoSupported) {
            list = exchangeSurfaceForMode(surfaces, jsonFile, captureSizes, rawSizes, currentMode);
            // captureSurfaceWrap is cleared after the exchange but before conversion, so it is set
            // again only if this exchange returned a capture surface.
            captureSurfaceWrap = null;
        } else {
            list = previewServiceHost.exchangeSurface(surfaces, jsonFile, captureSizes);
        }

        mainLog.end();
        // rawSurfaceWrap is cleared on both paths before conversion, so hasRawSurface reflects
        // only the surfaces from this exchange.
        rawSurfaceWrap = null;
        return convertShSurfacesToSurfaceWraps(list);
    }

    /**
     * Convert a SHSurface to a SurfaceWrap.
     *
     * @param shSurfaceList input SHSurfaceList
     * @return surfaceList
     */
    protected final ArrayList convertShSurfacesToSurfaceWraps(List shSurfaceList) {
        // A null list gives an empty result, and entries without an inner Surface are skipped.
        Log.debug(TAG, "convertShSurfaceToSurfaceWrap");
        ArrayList surfaceWraps = new ArrayList(10);
        if (shSurfaceList == null) {
            return surfaceWraps;
        }
        for (Object object : shSurfaceList) {
            SHSurface surface = (SHSurface) object;
            Surface surf = surface.surface;
            if (surf == null) {
                Log.warn(TAG, "null surface");
                continue;
            }
            SurfaceInfo info = new SurfaceInfo();
            int cameraId = surface.cameraId;
            int type;
            String name;
            int flags = 0;
            // Both D3D preview cases report type 1 on camera id 0. Only the flags tell them apart:
            // 1 for service host camera 0, and 2 for any other id.
            if (SurfaceType.SURFACE_FOR_D3DPREVIEW.equals(surface.type)) {
                name = "service_host_d3d_preview";
                if (surface.cameraId == 0) {
                    type = 1;
                    cameraId = 0;
                    flags = 1;
                } else {
                    type = 1;
                    cameraId = 0;
                    flags = 2;
                }
            } else if (SurfaceType.SURFACE_FOR_PREVIEW.equals(surface.type)) {
                type = 3;
                name = "service_host_preview";
            } else if (SurfaceType.SURFACE_FOR_CAPTURE.equals(surface.type)) {
                type = 2;
                name = "service_host_capture";
                flags = 512;
            } else if (rawAlgoSupported && SurfaceType.SURFACE_FOR_RAWCAPTURE.equals(surface.type)) {
                type = 2;
                name = "service_host_raw_capture";
                flags = 512;
            } else if (SurfaceType.SURFACE_FOR_VIDEO.equals(surface.type)) {
                type = 4;
                name = "service_host_video";
            } else if (SurfaceType.SURFACE_FOR_METADATA.equals(surface.type)) {
                type = 3;
                name = "service_host_metadata";
                // Metadata surfaces share type 3 with preview and are told apart by flag 256;
                // capture and raw capture both carry 512.
                flags = 256;
            } else {
                type = 1;
                name = "service_host_dmap";
            }
            info.setCameraId(cameraId);
            info.setName(name);
            info.setType(type);
            info.setFlags(flags);

            SurfaceWrap surfaceWrap = new SurfaceWrap(surf, info.getName(), info.getType(), info.getFlags(), info.getCameraId());
            surfaceWraps.add(surfaceWrap);
            // For each of these three names the last matching surface in the list wins; surfaces
            // with other names leave the fields untouched.
            if ("service_host_preview".equals(info.getName())) {
                previewSurfaceWrap = surfaceWrap;
            } else if ("service_host_capture".equals(info.getName())) {
                captureSurfaceWrap = surfaceWrap;
            } else if ("service_host_raw_capture".equals(info.getName())) {
                rawSurfaceWrap = surfaceWrap;
            }
            Log.debugFormat(TAG, "get surface from service host, name: {} surface hashcode: ",
                    info.getName(), Integer.toHexString(surf.hashCode()));
        }
        return surfaceWraps;
    }

    /**
     * Build capture requests of  exposure.
     *
     * @param builder        request builder
     * @param needReturnBack true if need set properties to origin values
     * @return the capture requests
     */
    public final ArrayList buildDefaultHdrRequests(CaptureRequestBuilder builder, boolean needReturnBack) {
        // Default stops used when the characteristics have no exposure list. A list that is
        // present is read from camera type 0 through GlobalCameraManager, not from this
        // processor's characteristics, and is widened from int to float; for example, {-2,0,2}
        // becomes {-2.0f,0f,2.0f}.
        float[] hdrExposureList = {-2.0f, 0f, 2.0f, 0f};
        int[] arr = GlobalCameraManager.getInstance().getCharacteristicsByType(0)
                .get(VendorKeys.CameraCapabilityKeys.hdrExposureList);
        if (arr != null) {
            float[] exposureList = new float[arr.length];
            for (int i = 0; i < exposureList.length; i++) {
                exposureList[i] = arr[i];
            }
            hdrExposureList = exposureList;
        }
        // With the default list this produces 4 exposure frames followed by 4 preview frames, 8
        // requests in all.
        return buildHdrExposureRequests(builder, needReturnBack, hdrExposureList);
    }

    @Override
    public final void setMetadataListener(CaptureListener.MetadataListener metadataListener) {
        this.metadataListener = metadataListener;
    }

    @Override
    public final void setThumbnailListener(CaptureListener.ThumbnailListener thumbnailListener) {
        Log.info(TAG, "setThumbnailListener");
        this.thumbnailListener = thumbnailListener;
    }

    @Override
    public boolean isSingleFrameCapture() {
        return !(this instanceof AperturePhotoModeProcessor);
    }

    /**
     * Build capture requests from  surface and params.
     *
     * @param builder        request builder
     * @param needReturnBack true if need set properties to origin values
     * @param lockedStops    the exposure stops to be locked
     * @return the capture requests
     */
    public final ArrayList buildHdrExposureRequests(@NonNull CaptureRequestBuilder builder,
                                                    boolean needReturnBack,
                                                    @NonNull float[] lockedStops) {
        /** 1. put all capture output surface */
        // set the param in request to origin value in the end of this method.
        float originCompValue = builder.get(VendorKeys.CaptureMetadataKeys.exposureCompValue);
        // The original values are saved so step 4 can restore them. ZSL is always restored, while
        // the other values are restored only with needReturnBack.
        int originCaptureIntent = builder.get(CaptureRequest.CONTROL_CAPTURE_INTENT);
        boolean originAeLock = builder.get(CaptureRequest.CONTROL_AE_LOCK);

        Boolean originZsl = builder.get(CaptureRequest.CONTROL_ENABLE_ZSL);

        if (captureSurfaceWrap != null) {
            builder.addTarget(captureSurfaceWrap.getInnerSurface());
        }

        // remove the preview surface for repeat request
        builder.removeTarget(this.previewSurfaceWrap.getInnerSurface());
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        // The capacity covers the exposure frames plus the four preview frames added afterwards.
        ArrayList requests = new ArrayList(lockedStops.length + 4);
        // Frame 0 keeps the builder's own compensation, with ZSL on and AE unlocked; each later
        // frame i uses lockedStops[i] with AE locked and ZSL off. With {-2,0,2,0} the frames carry
        // the original value, then 0, 2 and 0, so lockedStops[0] never reaches a request.
        for (int i = 0; i < lockedStops.length; i++) {
            if (i == 0) {
                /* this is the origin frame, enable zsl, unlock AE */
                Log.debug(TAG, "HDR first request enable zsl");
                builder.set(CaptureRequest.CONTROL_AE_LOCK, false);
                builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, true);
            } else {
                /* these frames, lock AE, exposure compensation to each of locked stops */
                builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
                builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, false);
                builder.set(VendorKeys.CaptureMetadataKeys.exposureCompValue, lockedStops[i]);
            }
            requests.add(builder.build());
        }
        builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, originZsl);

        // add the preview surface and remove capture surface for repeat request
        builder.addTarget(this.previewSurfaceWrap.getInnerSurface());
        if (captureSurfaceWrap != null) {
            builder.removeTarget(captureSurfaceWrap.getInnerSurface());
        }

        /** 3. build frame for preview: unlock AE on the last frame, lock AE for other frames */
        builder.set(VendorKeys.CaptureMetadataKeys.exposureCompValue, 0f);
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW);
        // With four frames, frames 0 to 2 keep AE locked and frame 3 releases it, so auto exposure
        // resumes after the sequence.
        for (int i = 0; i < HUAWEI_BURST_FRAME_NUM; i++) {
            if (i == HUAWEI_BURST_FRAME_NUM - 1) {
                builder.set(CaptureRequest.CONTROL_AE_LOCK, false);
            } else {
                builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
            }
            requests.add(builder.build());
        }

        /** 4. return back parameters */
        if (needReturnBack) {
            builder.addTarget(this.previewSurfaceWrap.getInnerSurface());
            if (this.captureSurfaceWrap != null) {
                builder.addTarget(this.captureSurfaceWrap.getInnerSurface());
            }
            builder.set(CaptureRequest.CONTROL_AE_LOCK, originAeLock);
            builder.set(VendorKeys.CaptureMetadataKeys.exposureCompValue, originCompValue);
            builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, originCaptureIntent);
        }
        // The preview target is removed again even after the restore, so the builder ends without
        // it in both cases; with needReturnBack the capture target stays added.
        builder.removeTarget(this.previewSurfaceWrap.getInnerSurface());
        return requests;
    }

    /**
     * Build capture requests.
     *
     * @param builder    request builder
     * @param sceneMode  is HDR or BURST
     * @param stopValues is exposure compensation array if use Hdr
     * @return the capture requests
     */
    public final ArrayList buildCaptureRequests(CaptureRequestBuilder builder, int sceneMode,
                                                       float[] stopValues) {
        // The raw target is removed for the duration of the build, and it is added back only on
        // the non-HDR path at the end.
        if (rawSurfaceWrap != null) {
            builder.removeTarget(rawSurfaceWrap.getInnerSurface());
        }
        if (cameraDependency != null
                && (rawAlgoSupported = cameraDependency.rawAlgoSupported(characteristics))) {
            builder.set(VendorKeys.CaptureMetadataKeys.rawAlgoFramesNum, 0);
        }
        ArrayList requests = new ArrayList(11);
        // Scene modes 1 and 25 use HDR: the caller's stops when given, otherwise the default list.
        // Both paths restore the builder values.
        if (sceneMode == 1 || sceneMode == 25) {
            requests.addAll((stopValues != null && stopValues.length > 0)
                    ? buildHdrExposureRequests(builder, true, stopValues)
                    : buildDefaultHdrRequests(builder, true));
        } else {
            // Modes 2 and 26 take a four-frame burst without AE/AF locking. Mode 11 locks only
            // when the mfnrLockAeAf characteristic equals 1, and missing characteristics count as
            // no lock.
            if (sceneMode == 2
                    || sceneMode == 26) {
                requests.addAll(buildBurstRequests(builder, false));
            }
            if (sceneMode == 11) {
                boolean needAeAfLock;
                if (characteristics == null) {
                    Log.error("AbilityUtil", "characteristics is null");
                    needAeAfLock = false;
                } else {
                    Byte value = characteristics.get(VendorKeys.CameraCapabilityKeys.mfnrLockAeAf);
                    Log.debug("AbilityUtil", "HUAWEI_ARC_MFNR_LOCK_AE_AF" + value);
                    needAeAfLock = value != null && value.byteValue() == 1;
                }
                requests.addAll(buildBurstRequests(builder, needAeAfLock));
            }
            // Needs exactly five stops. Frames 0 to 3 keep AE unlocked and frame 4 locks it, only
            // frame 0 enables ZSL, and each frame carries its own compensation. With any other
            // count nothing is added here, and the single-capture fallback below applies.
            if (sceneMode == 10) {
                float originCompValue = builder.get(VendorKeys.CaptureMetadataKeys.exposureCompValue);
                boolean originAeLock = builder.get(CaptureRequest.CONTROL_AE_LOCK);
                Boolean originZsl = builder.get(CaptureRequest.CONTROL_ENABLE_ZSL);
                ArrayList hdrRequests = new ArrayList(HUAWEI_MFNR_FRAME_NUM);
                if (stopValues == null || stopValues.length != 5) {
                    Log.error(TAG, "night hdr exposure list wrong");
                } else {
                    for (int i = 0; i < stopValues.length; i++) {
                        builder.set(CaptureRequest.CONTROL_AE_LOCK, i < (stopValues.length - 1) ? false : true);
                        builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, i == 0);
                        builder.set(VendorKeys.CaptureMetadataKeys.exposureCompValue, stopValues[i]);
                        hdrRequests.add(builder.build());
                    }
                    builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, originZsl);
                    builder.set(CaptureRequest.CONTROL_AE_LOCK, originAeLock);
                    builder.set(VendorKeys.CaptureMetadataKeys.exposureCompValue, originCompValue);
                }
                requests.addAll(hdrRequests);
            }
            // other yuv scene modes need a single capture
            if (requests.size() == 0) {
                Log.debug(TAG, "yuv scene mode need single capture");
                requests.add(builder.build());
            }

            if (rawSurfaceWrap != null) {
                builder.addTarget(rawSurfaceWrap.getInnerSurface());
            }
        }
        return requests;
    }

    /**
     * Build capture requests from  surface and params.
     *
     * @param builder       request builder
     * @param isos          ISOs in capture request
     * @param shutterSpeeds shutterSpeeds in capture request
     * @return the capture requests
     */
    public final ArrayList buildMultiFrameRequests(CaptureRequestBuilder builder, int[] isos, int[] shutterSpeeds,
                                                          int sceneMode) {
        /*1. put all capture output surface */
        boolean isDavinciHdr = sceneMode == 5;
        // Mode 5 removes the raw target, which therefore must exist, and adds it back at the end;
        // other modes do the same with the capture target when it exists.
        if (isDavinciHdr) {
            builder.removeTarget(rawSurfaceWrap.getInnerSurface());
        } else if (captureSurfaceWrap != null) {
            builder.removeTarget(captureSurfaceWrap.getInnerSurface());
        }
        ArrayList requests = new ArrayList();
        // Per-frame values are used only when both arrays exist with equal length; for example,
        // isos {100,200} with shutterSpeeds {10000000,20000000} give two requests, each with
        // rawAlgoFramesNum 2. Otherwise one request is built with rawAlgoFramesNum 1, or 0 in mode
        // 5.
        boolean needModifyISOAndShutterSpeed =
                isos != null && shutterSpeeds != null && shutterSpeeds.length == isos.length;
        if (!isDavinciHdr && needModifyISOAndShutterSpeed) {
            /*
             * ISO value and shutter speed are set for each frame. For scene modes 1 and 2 AE mode
             * is turned off while building, and with a single ISO value AF is triggered.
             */
            boolean photoHdrMode = sceneMode == 1
                    || sceneMode == 2;
            boolean isSingleISO = isos.length == 1;
            int originAeMode = 0;
            if (photoHdrMode) {
                originAeMode = builder.get(CaptureRequest.CONTROL_AE_MODE);
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            }
            int originAfTriggerState = 0;
            if (isSingleISO) {
                originAfTriggerState = builder.get(CaptureRequest.CONTROL_AF_TRIGGER);
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            }
            for (int i = 0; i < isos.length; i++) {
                builder.set(VendorKeys.CaptureMetadataKeys.rawAlgoFramesNum, isos.length);
                builder.set(CaptureRequest.SENSOR_SENSITIVITY, isos[i]);
                // Each shutter speed is widened from int to long for SENSOR_EXPOSURE_TIME, which
                // the camera2 API reads in nanoseconds.
                builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, (long) shutterSpeeds[i]);
                requests.add(builder.build());
            }
            // The saved AE mode and AF trigger are put back, so only the frames built above run
            // with AE off or a triggered AF.
            if (photoHdrMode) {
                builder.set(CaptureRequest.CONTROL_AE_MODE, originAeMode);
            }
            if (isSingleISO) {
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, originAfTriggerState);
            }
        } else {
            builder.set(VendorKeys.CaptureMetadataKeys.rawAlgoFramesNum, isDavinciHdr ? 0 : 1);
            requests.add(builder.build());
        }
        if (isDavinciHdr) {
            builder.addTarget(rawSurfaceWrap.getInnerSurface());
        } else {
            // The early return only skips re-adding a capture target that was never removed.
            if (captureSurfaceWrap == null) {
                return requests;
            }
            builder.addTarget(captureSurfaceWrap.getInnerSurface());
        }
        return requests;
    }

    @Override
    public synchronized void releasePreviewServiceHostSession() {
        if (previewServiceHost == null) {
            Log.warn(TAG, "releasePreviewServiceHostSession,previewServiceHost is null");
            return;
        }

        Log log = Log.begin(TAG, Log.Domain.WKF, "releasePreviewServiceHostSession");
        Log.infoFormat(TAG, "current Processor object is {}", hashCode());
        // Detaching the listener before destroy and then nulling the field leave capture,
        // setRepeatingRequest and exchangeSurface seeing no preview session.
        previewServiceHost.setMetadataListener(null);
        previewServiceHost.destroy();
        previewServiceHost = null;
        log.end();
    }

    @Override
    public final synchronized void releaseCaptureServiceHostSession() {
        Log.debugFormat(TAG, "releaseCaptureServiceHostSession captureStatus: {}", captureStatus);
        // A session whose thumbnail has been delivered (status 1) is kept; prepareCaptureFilePath
        // destroys it when the next capture begins.
        if (captureStatus == 1 || captureServiceHost == null) {
            Log.warn(TAG, "captureServiceHost is null or capture status ok");
            return;
        }

        Log log = Log.begin(TAG, null, "releaseCaptureServiceHostSession");
        captureServiceHost.setThumbnailListener(null);
        captureServiceHost.setCaptureStatusListener(null);
        captureServiceHost.destroy();
        captureServiceHost = null;
        log.end();
    }

    @Override
    public final void setSurfaceForShSurfaceLess(@NonNull SurfaceWrap surfaceWrap) {
        if (this.previewServiceHost == null) {
            Log.warn(TAG, "setSurfaceForShSurfaceLess,previewServiceHost is null");
            return;
        }

        SHSurface surface = new SHSurface();
        // Only the inner Surface is filled in on the SHSurface, so its type, camera id and size
        // keep their defaults.
        surface.surface = surfaceWrap.getInnerSurface();
        Log.infoWithDomain(TAG, Log.Domain.WKF, "setSurfaceForShSurfaceLess : " + surface.surface);
        this.previewServiceHost.setPreview1SurfaceForSurfaceLess(surface);
    }

    @Override
    public void initPreviewServiceHostSession() {
        // An existing preview session is destroyed first, so at most one preview session is held
        // at a time.
        if (this.previewServiceHost != null) {
            Log.warn(TAG, "initPreviewServiceHostSession,previewServiceHost already exist, release it first");
            this.releasePreviewServiceHostSession();
        }
        Log log = Log.begin(TAG, null, "initPreviewServiceHostSession");

        this.previewServiceHost =  new ServiceHostSession("normal");
        Log.infoFormat(TAG, "current Processor object is {}", this.hashCode());

        // Results from the preview session reach metadataListener through metadataForwarder,
        // whatever listener is set now or later.
        previewServiceHost.setMetadataListener(metadataForwarder);

        boolean previewThumbnailSupported = false;
        if (characteristics == null) {
            Log.error(TAG, "characteristics is null.");
        } else {
            // Preview thumbnails are enabled only when the capability byte equals 1; without
            // characteristics they stay off.
            Byte value = characteristics.get(VendorKeys.CameraCapabilityKeys.previewThumbnailSupported);
            Log.debug(TAG, "previewThumbnailSupported = " + value);
            previewThumbnailSupported = (value != null && 0x01 == value.byteValue());
        }

        if (previewThumbnailSupported) {
            previewServiceHost.setThumbnailListener(thumbnailForwarder);
        }
        log.end();
    }

    final String prepareCaptureFilePath(CaptureRequestBuilder builder) {
        synchronized (this) {
            // captureServiceHost is always replaced and captureStatus reset to -1, even when the
            // path later turns out unusable; on a null return, capture releases the new session.
            Log log = Log.begin(TAG, null, "createCaptureServiceHostSession");
            // A previous session that reached status 1 was kept by
            // releaseCaptureServiceHostSession, and it is destroyed here before being replaced.
            if (captureServiceHost != null && captureStatus == 1) {
                captureServiceHost.setThumbnailListener(null);
                captureServiceHost.setCaptureStatusListener(null);
                captureServiceHost.destroy();
            }
            this.captureServiceHost = new ServiceHostSession("pp");
            captureServiceHost.setThumbnailListener(thumbnailForwarder);
            captureStatus = DEFAULT_STATUS;
            // The status listener is attached after captureStatus is reset, so the reset cannot
            // overwrite a status reported by the new session.
            captureServiceHost.setCaptureStatusListener(captureStatusForwarder);
            log.end();
        }

        String jpegPath = null;
        // The target path comes from the builder's hwJpegFilename bytes decoded as UTF-8; without
        // that key the method returns null.
        byte[] command = builder.get(VendorKeys.CaptureMetadataKeys.hwJpegFilename);
        if (command != null) {
            jpegPath = new String(command, Charset.forName("UTF-8"));
            // confirm the path is exist
            String path = null;
            boolean result = false;
            // From API level 30 the parent directory is resolved with java.io.File, and on older
            // levels with HwFile; the two directory checks below mirror each other.
            if (Build.VERSION.SDK_INT >= 30) {
                File file = new File(jpegPath);
                path = file.getParent();
            } else {
                HwFile file = new HwFile(jpegPath);
                path = file.getParent();
            }
            Log.debugFormat(TAG, "filePath is : {}", path);
            // A blank parent, for example for a bare file name with no directory, leaves result
            // false, and the path is rejected.
            if (SurfaceUtils.isBlank(path)) {
                Log.warn(TAG, "path is empty");
            } else if (Build.VERSION.SDK_INT >= 30) {
                File file = new File(path);
                // An existing or newly created path must also be a writable directory. For
                // example, a parent that exists as a regular file fails isDirectory, and the
                // method returns null.
                if (file.exists()) {
                    result = true;
                } else {
                    result = file.mkdirs();
                    if (!result) {
                        Log.warn(TAG, String.format(Locale.ENGLISH, "mkdir %s error.", path));
                    }
                }
                if (result) {
                    result = file.isDirectory() && file.canWrite();
                }
            } else {
                HwFile file = new HwFile(path);
                if (file.exists()) {
                    result = true;
                } else {
                    result = file.mkdirs();
                    if (!result) {
                        Log.warn(TAG, String.format(Locale.ENGLISH, "mkdir %s error.", path));
                    }
                }
                if (result) {
                    result = file.isDirectory() && file.canWrite();
                }
            }
            if (!result) {
                jpegPath = null;
                Log.error(TAG, "make filepath error ");
            }
        } else {
            Log.error(TAG, "capture path is null");
        }
        return jpegPath;
    }

    /**
     * True once convertShSurfacesToSurfaceWraps has recorded a raw capture surface and no later
     * exchangeSurface has cleared it.
     */
    public final boolean hasRawSurface() {
        return rawSurfaceWrap != null;
    }

}
