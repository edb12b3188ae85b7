/*
 * Runs one still capture for a camera mode. capture() checks whether a shot may start; if not, it
 * may buffer the command. Otherwise it runs the pre-capture handlers, and
 * onPreCaptureHandlersFinished then calls doCapture, which installs the image listeners and
 * submits the request through the camera service. The capture callback and the image listeners all
 * block on one condition variable until a click-down capture is confirmed or cancelled, then
 * either report failure or hand the image to post-capture handling. isInCaptureProcessing and the
 * two thumbnail-arrived flags gate the next capture and are reset by
 * notifyOnCaptureProcessFinished, while a separate raw image reader, guarded by a one-permit
 * semaphore, feeds raw handlers on a shared background thread.
 */
package com.huawei.camera2.api.internal;

import app.ui.CaptureMetadataKeys;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.android.os.UserHandleEx;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureImage;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.storageservice.JpegFileData;
import com.huawei.camera2.storageservice.JpegFileDataManager;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.JpegFileNameUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.Util;
import com.huawei.layeredtest.LayeredTestManager;
import com.huawei.layeredtest.commands.CaptureRequestCommand;
import com.huawei.layeredtest.commands.CaptureResultCommand;
import com.huawei.light.LightPlayer;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import mivovia.material.HwCameraAdapterWrap;

import surfaceinfo.FeatureSwitch;

import app.frame.FrameData;

import zoom.ZoomCapabilityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Semaphore;

import lombok.SneakyThrows;

import org.greenrobot.eventbus.Subscribe;

/**
 * Capture flow on top of BaseFlow. active() builds the request builder that setParameter,
 * doCapture and handlePostCapture read from, so it must run before any capture. deactive() removes
 * the device callback and the bus registration that active() added.
 */
public class CaptureFlowImpl extends BaseFlow {
    private static final String ACQUIRE_LATEST_IMAGE = "acquireLatestImage";
    private static final String CLICK_DOWN = "clickDown";
    private static final String CLICK_DOWN_CANCEL = "cancel";
    private static final String CLICK_DOWN_CONFIRM = "confirm";
    private static final String CLICK_DOWN_FALSE = "clickDown_false";
    private static final String CLICK_DOWN_TRUE = "clickDown_true";
    /**
     * Window in milliseconds, read once when the class loads, during which a volume key trigger
     * that follows a headset hook trigger (or the reverse) is dropped by isTriggerIgnored.
     */
    private static final int CAPTURE_IGNORE_TIME = CustomConfigurationUtilHelper.getCaptureIgnoreTime();
    private static final String FAILED_REASON_FLOW_CLOSED = "flow closed";
    private static final String FAILED_REASON_FLOW_PROCESSING = "flow processing";
    private static final String FAILED_REASON_MTK = "mtk";
    private static final String FAILED_REASON_SNAPSHOT_LIMITED = "snapshot limited";
    private static final int INVALID_TIME = -1;
    private static final int MAX_IMAGE_NUMBERS = 5;
    private static final int TIME_THRESHOLD = 500;
    /**
     * Shared by every instance of this class and created lazily by getRawHandler; it runs the raw
     * image listener off the capture callback thread.
     */
    private static HandlerThread backgroundThread = null;
    private static Handler backgroundHandler = null;
    /**
     * Registered with the camera service in active(). It sets the service-host thumbnail flag back
     * to true, which is one of the two flags isCaptureAvailable waits for in MTK MFNR modes.
     */
    private CaptureListener.ThumbnailListener mThumbnailListener = new CaptureListener.ThumbnailListener() {
        @Override
        public void onThumbnailArrived(@NonNull FrameData frameData) {
            Log.debug(CaptureFlowImpl.TAG, "onThumbnailArrived");
            CaptureFlowImpl.this.isServiceHostThumbnailArrived = true;
            // Blocks until a pending click-down capture is confirmed or cancelled. On cancel,
            // every process callback gets a failure with code 10 and the flow is finished so that
            // a new capture can start.
            if (CaptureFlowImpl.this.isClickDownCaptureCancelled()) {
                Iterator it = CaptureFlowImpl.this.captureProcessCallbacks.iterator();
                while (it.hasNext()) {
                    ((Mode.CaptureFlow.CaptureProcessCallback) it.next()).onCaptureProcessFailed(new CaptureFailure(10));
                }
                CaptureFlowImpl.this.notifyOnCaptureProcessFinished();
                Log.debug(CaptureFlowImpl.TAG, "onThumbnailArrived, but click down canceled.");
                return;
            }
            // With shot-to-shot optimisation on, completion is reported as soon as the thumbnail
            // arrives. With it off, it is reported from onPostCaptureHandlerCompleted or
            // onPostCaptureHandlerCancelled instead.
            if (CaptureFlowImpl.this.isShot2ShotOptimizeOn) {
                CaptureFlowImpl.this.notifyCaptureProcessCompleted();
            }
            // When isMfnrEnable is 1 (copied from the mediatekMfbMode key in setParameter), the
            // post-view listener handles the image, so this path stops here to avoid handling the
            // same shot twice.
            if (CaptureFlowImpl.this.isMfnrEnable == 1) {
                return;
            }
            // Wraps the frame bytes and size in a CaptureData; the frame name becomes the path and
            // the frame type is passed in as the JPEG file name.
            CaptureFlowImpl.this.handlePostCapture(new CaptureData().setData(frameData.getData(), frameData.getWidth(), frameData.getHeight()).setPath(frameData.getName()).setJpegFileName(frameData.getType()));
        }
    };
    private static final Map<String, String> LIGHT_WAVE_FILE_MAP = new ArrayMap<>();
    private static final String TAG = "CaptureFlowImpl";
    /**
     * Time of the latest shutter or volume key click; capture() records it even for triggers that
     * are then ignored, and the report methods use it.
     */
    private long clickTime;
    /**
     * Reason set by the latest isCaptureAvailable call, sent along with failed continuous-capture
     * reports.
     */
    private String failedReason;
    private ImageReader imageReaderForRaw;
    private long intervalTime;
    private String lastCaptureTriggerType;
    private long lastClickTime;
    private ImageReader thumbnailImageReader;
    /**
     * Set to true in capture() once a shot starts and cleared by notifyOnCaptureProcessFinished.
     * While it is true, isCaptureAvailable refuses new captures.
     */
    protected boolean isInCaptureProcessing = false;
    protected int orientation = 0;
    /**
     * Copied from the mediatekMfbMode key: 0 makes the post-view listener drop its images, and 1
     * makes the thumbnail listener skip post-capture handling.
     */
    private int isMfnrEnable = 0;
    /**
     * In MTK MFNR modes, capture() clears both of these flags and isCaptureAvailable refuses until
     * each thumbnail path sets its flag back to true.
     */
    private boolean isServiceHostThumbnailArrived = true;
    private boolean isPostViewThumbnailArrived = true;
    private boolean isShot2ShotOptimizeOn = true;
    private List<Mode.CaptureFlow.RawDataPostProcessHandler> rawDataPostProcessHandlers = new ArrayList<>();
    /**
     * One permit, guarding the raw image reader while it is being added, while an image is read
     * from it, and while it is cleared. releaseSemaphore never raises it above one.
     */
    private Semaphore semaphore = new Semaphore(1);
    /**
     * Buffering is switched by the BUFFER_CAPTURE_MODE key. A time of -1 means no command is
     * buffered.
     */
    private boolean shouldBufferCaptureCommand = true;
    private long bufferedCaptureCommandTime = -1;
    private CaptureParameter bufferedCaptureParameter = null;
    private long lastCaptureTime;
    /**
     * Starts open, so block() returns at once. doCapture closes it for click-down captures, and
     * confirm, cancel or resetClickDownLock opens it again.
     */
    private ConditionVariable waitUtilClickDownCaptureConfirmOrCancel = new ConditionVariable(true);
    private boolean isClickDownCaptureCancelled = false;
    private boolean isImageClosed = true;
    /**
     * Null until the first isSupportLightPlayer call; after that it caches the answer.
     */
    private Boolean isSupportLightPlayer = null;
    /**
     * Snapshot of orientation taken in doCapture. It is read later on the image callback thread,
     * so a rotation after the shot does not change the stored sticker orientation.
     */
    private volatile int stickerOrientation = 0;
    /**
     * True while addImageReader is in flight holding the semaphore permit; onCloseCamera uses it
     * to know whether there is a permit to hand back.
     */
    private boolean isAddingImageReaderForRaw = false;
    private UserActionService userActionService = null;
    private UserActionBarrier thumbnailBarrier = new UserActionBarrier(UserActionBarrier.Type.THUMBNAIL);
    private List<Mode.CaptureFlow.PreCaptureHandler> bufferPreCaptureHandlers = null;
    private CameraDeviceService cameraDeviceService = null;
    /**
     * When the camera closes during a raw reader addition, this hands back the permit taken in
     * addRawDataProcessHandler, so later raw work does not wait on acquire.
     */
    private CameraDeviceService.CameraDeviceCallback cameraDeviceCallback = new CameraDeviceService.CameraDeviceCallback() {
        @Override
        public void onCloseCamera() {
            if (CaptureFlowImpl.this.isAddingImageReaderForRaw) {
                CaptureFlowImpl.this.releaseSemaphore();
                CaptureFlowImpl.this.isAddingImageReaderForRaw = false;
            }
        }
    };
    private Bus bus;
    /**
     * Post-view image listener, installed in doCapture only in MTK MFNR modes, on the capture
     * callback handler.
     */
    protected ImageReader.OnImageAvailableListener thumbnailImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(@NonNull ImageReader imageReader) {
            Image image;
            Log.debug(CaptureFlowImpl.TAG, "mfnr CaptureFlowImpl thumbnailImageAvailableListener.");
            // Set before acquiring, so a failed acquire still lets isCaptureAvailable pass on this
            // flag.
            CaptureFlowImpl.this.isPostViewThumbnailArrived = true;
            try {
                image = imageReader.acquireLatestImage();
                if (image != null) {
                    Log.debug(CaptureFlowImpl.TAG, "get thumbnailImageAvailableListener timestamp" + image.getTimestamp());
                }
            } catch (IllegalStateException e) {
                Log.warn(CaptureFlowImpl.TAG, "acquire image exception: " + CameraUtil.getExceptionMessage(e));
                return;
            }
            // With MFNR off, the main image listener produces the picture, so this image is only
            // closed to return its buffer to the reader.
            if (CaptureFlowImpl.this.isMfnrEnable == 0) {
                if (image != null) {
                    image.close();
                    return;
                }
                return;
            }
            // isImageAvailable(Image) closes the image itself when it rejects it, so no close is
            // needed on the false branch.
            if (CaptureFlowImpl.this.isImageAvailable(image)) {
                Log begin = Log.begin(CaptureFlowImpl.TAG, Log.Domain.RPT, "onImageAvailable");
                if (CaptureFlowImpl.this.isClickDownCaptureCancelled()) {
                    if (image != null) {
                        image.close();
                    }
                    Iterator it = CaptureFlowImpl.this.captureProcessCallbacks.iterator();
                    while (it.hasNext()) {
                        ((Mode.CaptureFlow.CaptureProcessCallback) it.next()).onCaptureProcessFailed(new CaptureFailure(10));
                    }
                    CaptureFlowImpl.this.notifyOnCaptureProcessFinished();
                    begin.end();
                    return;
                }
                // Stays false until closeImage runs after the post-capture handlers finish or are
                // cancelled.
                CaptureFlowImpl.this.isImageClosed = false;
                // Post-capture handling is bracketed by extended commands 0 and 1 to the camera
                // adapter, the same pair the main image listener uses; keep the two calls
                // balanced.
                HwCameraAdapterWrap.getHwExtendCommand().sendCommand(0);
                // Null data makes handlePostCapture read the bytes from the image; true marks the
                // result as coming from the post-view thumbnail.
                CaptureFlowImpl.this.handlePostCapture(image, null, true);
                HwCameraAdapterWrap.getHwExtendCommand().sendCommand(1);
                begin.end();
            }
        }
    };
    /**
     * Main capture image listener, set on the capture image reader in every doCapture call.
     */
    protected ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(@NonNull ImageReader reader) {
            Log.debug(CaptureFlowImpl.TAG, "ImageAvailableListener.");
            Image image;
            try {
                image = reader.acquireLatestImage();
                if (image != null) {
                    Log.debug(CaptureFlowImpl.TAG, "get imageAvailableListener timestamp" + image.getTimestamp());
                }
            } catch (IllegalStateException e) {
                Log.warn(CaptureFlowImpl.TAG, "acquire image exception: " + CameraUtil.getExceptionMessage(e));
                // Even a failed acquire reports completion, so the flow finishes and any buffered
                // command gets its chance to run.
                CaptureFlowImpl.this.notifyCaptureProcessCompleted();
                return;
            }
            // The bytes are read once and reused both for the staleness check and for
            // handlePostCapture.
            byte[] dataFromImage = CameraUtil.getDataFromImage(image);
            if (CaptureFlowImpl.this.isImageAvailable(dataFromImage)) {
                Log begin = Log.begin(CaptureFlowImpl.TAG, Log.Domain.RPT, "onImageAvailable");
                if (CaptureFlowImpl.this.isClickDownCaptureCancelled()) {
                    if (image != null) {
                        image.close();
                    }
                    Iterator it = CaptureFlowImpl.this.captureProcessCallbacks.iterator();
                    while (it.hasNext()) {
                        ((Mode.CaptureFlow.CaptureProcessCallback) it.next()).onCaptureProcessFailed(new CaptureFailure(10));
                    }
                    CaptureFlowImpl.this.notifyOnCaptureProcessFinished();
                    begin.end();
                    return;
                }
                CaptureFlowImpl.this.isImageClosed = false;
                // With shot-to-shot optimisation on, completion is reported before post-capture
                // work begins, so the next shot can be accepted while this image is still being
                // saved.
                if (CaptureFlowImpl.this.isShot2ShotOptimizeOn) {
                    CaptureFlowImpl.this.notifyCaptureProcessCompleted();
                }
                // User-action barriers are inserted only for the length of post-capture handling
                // and removed right after it.
                CaptureFlowImpl.this.updateAllBarrierStatus(true);
                HwCameraAdapterWrap.getHwExtendCommand().sendCommand(0);
                CaptureFlowImpl.this.handlePostCapture(image, dataFromImage, false);
                HwCameraAdapterWrap.getHwExtendCommand().sendCommand(1);
                CaptureFlowImpl.this.updateAllBarrierStatus(false);
                begin.end();
            } else {
                // isImageAvailable(byte[]) does not close the image, so a stale image is closed
                // here and the flow is finished.
                if (image != null) {
                    image.close();
                }
                CaptureFlowImpl.this.notifyOnCaptureProcessFinished();
            }
        }
    };
    /**
     * Each of these callbacks except onCaptureBufferLost first blocks on the click-down gate and
     * drops the event if the click-down capture was cancelled; the rest are forwarded to the
     * process methods below.
     */
    protected CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession cameraCaptureSession, @NonNull CaptureRequest captureRequest, long timestamp, long frameNumber) {
            if (CaptureFlowImpl.this.isClickDownCaptureCancelled()) {
                return;
            }
            super.onCaptureStarted(cameraCaptureSession, captureRequest, timestamp, frameNumber);
            CaptureFlowImpl.this.processOnCaptureStarted(cameraCaptureSession, captureRequest, timestamp, frameNumber);
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession cameraCaptureSession, @NonNull CaptureRequest captureRequest, @NonNull CaptureResult captureResult) {
            if (CaptureFlowImpl.this.isClickDownCaptureCancelled()) {
                return;
            }
            super.onCaptureProgressed(cameraCaptureSession, captureRequest, captureResult);
            CaptureFlowImpl.this.processOnCaptureProgressed(cameraCaptureSession, captureRequest, captureResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession cameraCaptureSession, @NonNull CaptureRequest captureRequest, @NonNull TotalCaptureResult totalCaptureResult) {
            // Sent to the layered-test hook before the cancel check, so the hook sees every
            // completed result, including those of cancelled captures.
            LayeredTestManager.dispatch(totalCaptureResult, CaptureResultCommand.CaptureResultFlag.CaptureFlowOnCaptureCompleted);
            if (CaptureFlowImpl.this.isClickDownCaptureCancelled()) {
                return;
            }
            super.onCaptureCompleted(cameraCaptureSession, captureRequest, totalCaptureResult);
            CaptureFlowImpl.this.processOnCameraCompleted(cameraCaptureSession, captureRequest, totalCaptureResult);
        }

        @Override
        public void onCaptureBufferLost(@NonNull CameraCaptureSession cameraCaptureSession, @NonNull CaptureRequest captureRequest, @NonNull Surface surface, long frameNumber) {
            // Buffer loss is handled without the cancel check, so the flow is finished even for a
            // cancelled click-down capture.
            CaptureFlowImpl.this.processOnCaptureBufferLost(surface, frameNumber);
        }

        @Override
        public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession cameraCaptureSession, int sequenceId, long frameNumber) {
            if (CaptureFlowImpl.this.isClickDownCaptureCancelled()) {
                return;
            }
            super.onCaptureSequenceCompleted(cameraCaptureSession, sequenceId, frameNumber);
            CaptureFlowImpl.this.processOnCaptureSequenceCompleted(cameraCaptureSession, sequenceId, frameNumber);
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession cameraCaptureSession, @NonNull CaptureRequest captureRequest, @NonNull android.hardware.camera2.CaptureFailure captureFailure) {
            if (CaptureFlowImpl.this.isClickDownCaptureCancelled()) {
                return;
            }
            super.onCaptureFailed(cameraCaptureSession, captureRequest, captureFailure);
            CaptureFlowImpl.this.processOnCaptureFailed(cameraCaptureSession, captureRequest, captureFailure);
        }

        @Override
        public void onCaptureSequenceAborted(@NonNull CameraCaptureSession cameraCaptureSession, int sequenceId) {
            if (CaptureFlowImpl.this.isClickDownCaptureCancelled()) {
                return;
            }
            super.onCaptureSequenceAborted(cameraCaptureSession, sequenceId);
            CaptureFlowImpl.this.processOnCaptureSequenceAborted(cameraCaptureSession, sequenceId);
        }
    };
    /**
     * Runs on the raw handler thread. It holds the semaphore permit while it reads the image, so
     * the raw reader cannot be removed or closed in the middle of a read.
     */
    private ImageReader.OnImageAvailableListener rawImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(@NonNull ImageReader imageReader) {
            Log begin = Log.begin(CaptureFlowImpl.TAG, "rawImageAvailableListener onImageAvailable");
            try {
                CaptureFlowImpl.this.semaphore.acquire();
                Image image = imageReader.acquireNextImage();
                if (image == null) {
                    // The outer finally still hands back the permit on this early return.
                    return;
                }
                Log.debug(CaptureFlowImpl.TAG, "get rawImageAvailableListener timestamp" + image.getTimestamp());
                try {
                    // Each handler gets its own builder, and the bytes are read from the image
                    // again for each one; the strides come from the first plane only.
                    for (Mode.CaptureFlow.RawDataPostProcessHandler handler : CaptureFlowImpl.this.rawDataPostProcessHandlers) {
                        Image.Plane[] planes = image.getPlanes();
                        handler.handle(CaptureImage.builder().setData(CameraUtil.getDataFromImage(image))
                                .setWidth(image.getWidth()).setHeight(image.getHeight())
                                .setPixelStride(planes[0].getPixelStride())
                                .setRowStride(planes[0].getRowStride()));
                    }
                } finally {
                    // The image is closed after every handler has run, even if a handler throws.
                    image.close();
                }
            } catch (InterruptedException e) {
                Log.error(CaptureFlowImpl.TAG, "rawImageAvailableListener InterruptedException:" + CameraUtil.getExceptionMessage(e));
            } catch (IllegalStateException e) {
                Log.error(CaptureFlowImpl.TAG, "rawImageAvailableListener IllegalStateException:" + CameraUtil.getExceptionMessage(e));
            } finally {
                // releaseSemaphore checks the permit count, so this stays at one permit even when
                // acquire was interrupted and never took a permit.
                CaptureFlowImpl.this.releaseSemaphore();
            }
            begin.end();
        }
    };
    protected Context context = null;

    static {
        // Keys are values of the "timer" capture parameter; for example, "5" selects
        // lightwave.camera.timer5s.json.
        LIGHT_WAVE_FILE_MAP.put("0", "lightwave.camera.shot.json");
        LIGHT_WAVE_FILE_MAP.put("2", "lightwave.camera.timer2s.json");
        LIGHT_WAVE_FILE_MAP.put("5", "lightwave.camera.timer5s.json");
        LIGHT_WAVE_FILE_MAP.put("10", "lightwave.camera.timer10s.json");
    }

    /**
     * Creates one background thread on first use and returns its handler to every caller. The
     * method lock and the inner block both lock the class object.
     */
    protected static synchronized Handler getRawHandler() {
        Handler handler;
        synchronized (CaptureFlowImpl.class) {
            if (backgroundThread == null) {
                backgroundThread = new HandlerThread("RawThread");
                backgroundThread.start();
                backgroundHandler = new Handler(backgroundThread.getLooper());
            }
            handler = backgroundHandler;
        }
        return handler;
    }

    /**
     * The flag is set before the gate opens, so every thread blocked in
     * isClickDownCaptureCancelled wakes up and reads true.
     */
    private void clickDownCaptureBlockCancel() {
        Log.debug(TAG, "clickDownCaptureBlockConfirm set isClickDownCaptureCancelled true");
        this.isClickDownCaptureCancelled = true;
        this.waitUtilClickDownCaptureConfirmOrCancel.open();
    }

    /**
     * The flag is cleared before the gate opens, so waiting callbacks wake up and carry on with
     * the capture.
     */
    private void clickDownCaptureBlockConfirm() {
        Log.debug(TAG, "clickDownCaptureBlockConfirm set isClickDownCaptureCancelled false");
        this.isClickDownCaptureCancelled = false;
        this.waitUtilClickDownCaptureConfirmOrCancel.open();
    }

    /**
     * Orders sizes by pixel area, computed in long so large sensors cannot overflow int. For
     * example, 4000x3000 = 12,000,000 against 1920x1080 = 2,073,600 gives 1. A null on either side
     * compares as equal.
     */
    public static class CompareSizesByArea implements Comparator<Size>, Serializable {
        private static final long serialVersionUID = 1;

        @Override
        public int compare(Size size, Size size2) {
            if (size == null || size2 == null) {
                return 0;
            }
            return Long.signum((((long) size.getWidth()) * ((long) size.getHeight())) - (((long) size2.getWidth()) * ((long) size2.getHeight())));
        }
    }

    /**
     * With no camera environment, the device and user-action services stay null, so the
     * close-camera callback and the thumbnail barriers are never used.
     */
    public CaptureFlowImpl(Context context, CameraService cameraService, StartPreviewInterface startPreviewInterface) {
        this(context, cameraService, startPreviewInterface, null);
    }

    /**
     * Both services are looked up only when the environment provides a PlatformService.
     */
    public CaptureFlowImpl(Context context, CameraService cameraService, StartPreviewInterface startPreviewInterface, CameraEnvironment cameraEnvironment) {
        this.context = context;
        this.cameraService = cameraService;
        this.startPreviewInterface = startPreviewInterface;
        this.bus = ActivityUtil.getBus(context);
        if (cameraEnvironment != null) {
            PlatformService platformService = cameraEnvironment.get(PlatformService.class);
            if (platformService != null) {
                this.cameraDeviceService = platformService.getService(CameraDeviceService.class);
                this.userActionService = platformService.getService(UserActionService.class);
            }
        }
    }

    /**
     * Called on the main thread after a capture completes. A command buffered at t=1000 is
     * replayed if completion comes at t=1400 (400 <= 500) and dropped at t=1600. With nothing
     * buffered the time is -1, so the difference is huge and nothing runs. The trigger is
     * overwritten so isBufferCapture recognises the replay, and all buffer fields are cleared
     * afterwards.
     */
    protected void checkBufferedCaptureCommandOnImageAvailable() {
        if (this.shouldBufferCaptureCommand && System.currentTimeMillis() - this.bufferedCaptureCommandTime <= 500) {
            Log.debug(TAG, "trigger buffered capture");
            if (this.bufferedCaptureParameter == null) {
                this.bufferedCaptureParameter = new CaptureParameter();
            }
            this.bufferedCaptureParameter.addParameter("trigger", "bufferedCommand");
            List<Mode.CaptureFlow.PreCaptureHandler> list = this.bufferPreCaptureHandlers;
            if (list != null) {
                capture(list, this.bufferedCaptureParameter);
            } else {
                capture(this.bufferedCaptureParameter);
            }
        }
        this.bufferedCaptureCommandTime = -1;
        this.bufferedCaptureParameter = null;
        this.bufferPreCaptureHandlers = null;
    }

    /**
     * Builds the capture request first; if that fails, it returns false before super.active()
     * runs.
     */
    @Override
    public boolean active() {
        this.request = this.cameraService.initCaptureRequest(2);
        if (this.request == null) {
            Log.error(TAG, "flow active failed, preview request can not be null.");
            return false;
        }
        super.active();
        setParameter(CaptureMetadataKeys.apiVersion, 2);
        this.isInCaptureProcessing = false;
        // Resets the thumbnail flags so a capture left unfinished in a previous session cannot
        // block the next one.
        if (isMtkMfnrSupported()) {
            this.isServiceHostThumbnailArrived = true;
            this.isPostViewThumbnailArrived = true;
        }
        this.shouldBufferCaptureCommand = true;
        this.isClickDownCaptureCancelled = false;
        // Removes any raw reader left from an earlier session; raw handlers must be added again
        // after activation.
        if (this.imageReaderForRaw != null) {
            removeImageReader(this.imageReaderForRaw);
            this.imageReaderForRaw = null;
        }
        this.isCancelNextPreCapture = false;
        this.cameraService.setThumbnailListener(this.mThumbnailListener);
        CameraDeviceService cameraDeviceService = this.cameraDeviceService;
        if (cameraDeviceService != null) {
            cameraDeviceService.addCallback(this.cameraDeviceCallback);
        }
        Bus bus = this.bus;
        // Registers for bus events such as orientation changes. The result is true whether or not
        // a bus exists.
        if (bus != null) {
            bus.register(this);
            return true;
        }
        return true;
    }

    /**
     * Adds a raw handler, ignoring null or duplicate handlers. The first handler creates the raw
     * reader and adds it to the session, taking the semaphore permit. doStateConfigured,
     * doStateConfigureFailed, onCanceled or onCloseCamera hands the permit back.
     */
    @Override
    public void addRawDataProcessHandler(boolean isNeedCreateSession, CameraCaptureSession.StateCallback stateCallback, Mode.CaptureFlow.RawDataPostProcessHandler rawDataPostProcessHandler) {
        Log.debug(TAG, "addRawDataProcessHandler isNeedCreateSession=" + isNeedCreateSession);
        if (!isNeedNotProcessHandler(rawDataPostProcessHandler)) {
            this.rawDataPostProcessHandlers.add(rawDataPostProcessHandler);
            if (this.imageReaderForRaw == null) {
                SilentCameraCharacteristics cameraCharacteristics = this.cameraService.getCameraCharacteristics();
                // The handler is already in the list at this point, but hasRawDataProcessHandler
                // stays false because no reader exists.
                if (cameraCharacteristics == null) {
                    return;
                }
                Size largestRawSize = CameraUtilHelper.getLargestRawSize(cameraCharacteristics);
                // Uses the largest raw size from the characteristics, format code 32, with room
                // for five images. If there is no raw size, the reader stays null and
                // doStateConfigured later reports configure failed.
                if (largestRawSize != null) {
                    this.imageReaderForRaw = ImageReader.newInstance(largestRawSize.getWidth(), largestRawSize.getHeight(), 32, 5);
                }
                try {
                    this.isAddingImageReaderForRaw = true;
                    // Blocks while a raw image is being read or the reader is being cleared.
                    this.semaphore.acquire();
                    addImageReader(isNeedCreateSession, this.imageReaderForRaw, "small_size_capture", 2, new HwCallback.HwCaptureSessionStateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                            CaptureFlowImpl.this.doStateConfigured(cameraCaptureSession, stateCallback);
                            CaptureFlowImpl.this.isAddingImageReaderForRaw = false;
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                            CaptureFlowImpl.this.doStateConfigureFailed(cameraCaptureSession, rawDataPostProcessHandler, stateCallback);
                            CaptureFlowImpl.this.isAddingImageReaderForRaw = false;
                        }

                        @Override
                        public void onCanceled() {
                            CaptureFlowImpl.this.releaseSemaphore();
                            CaptureFlowImpl.this.isAddingImageReaderForRaw = false;
                        }
                    });
                } catch (InterruptedException e) {
                    Log.error(TAG, "interrupted while trying to acquire start stop lock." + CameraUtil.getExceptionMessage(e));
                }
            }
        }
    }

    @Override
    public boolean addImageReader(boolean isNeedCreateSession, ImageReader imageReader, String captureType, int count, HwCallback.HwCaptureSessionStateCallback hwCaptureSessionStateCallback) {
        return super.addImageReader(isNeedCreateSession, imageReader, captureType, count, hwCaptureSessionStateCallback);
    }

    @Override
    public void blockCreateSession(boolean isBlock) {
    }

    /**
     * Uses the flow's own list of pre-capture handlers.
     */
    @Override
    public int capture(CaptureParameter captureParameter) {
        return capture(this.preCaptureHandlers, captureParameter);
    }

    /**
     * Returns -1 when the trigger is ignored or the capture is refused (buffered or not), and -2
     * once the shot has started. The outcome of the shot arrives later through the callbacks.
     */
    @Override
    public int capture(List<Mode.CaptureFlow.PreCaptureHandler> list, CaptureParameter captureParameter) {
        Log begin = Log.begin(TAG, "capture");
        if (isClickCapture(captureParameter)) {
            this.clickTime = System.currentTimeMillis();
        }
        if (isTriggerIgnored(captureParameter)) {
            Log.debug(TAG, "no need to response capture for this trigger is ignored");
            return -1;
        }
        // Every process callback is told that preparation failed, even when the command is then
        // buffered.
        if (!isCaptureAvailable()) {
            Iterator<Mode.CaptureFlow.CaptureProcessCallback> it = this.captureProcessCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onCaptureProcessPrepareFailed();
            }
            // Click-down captures are never buffered, and nothing is buffered while the
            // BUFFER_CAPTURE_MODE key has turned buffering off.
            if (!this.shouldBufferCaptureCommand || (captureParameter != null && captureParameter.isClickDownCapture())) {
                return -1;
            }
            // Must run before the time is overwritten. reportFailCapture reports a failure only
            // when an earlier command was already buffered.
            reportFailCapture(captureParameter);
            this.bufferedCaptureCommandTime = System.currentTimeMillis();
            this.bufferedCaptureParameter = captureParameter;
            // The handler list is copied so that it can be replayed later.
            this.bufferPreCaptureHandlers = CollectionUtil.copyArray(list);
            String tag = TAG;
            Log.debug(tag, "bufferedCaptureCommandTime=" + this.bufferedCaptureCommandTime);
            return -1;
        }
        reportSuccessCapture(captureParameter);
        this.isInCaptureProcessing = true;
        this.isClickDownCaptureCancelled = false;
        this.isCancelNextPreCapture = false;
        // In MTK MFNR modes, both thumbnails must arrive again before isCaptureAvailable lets
        // another shot through.
        if (isMtkMfnrSupported()) {
            this.isServiceHostThumbnailArrived = false;
            this.isPostViewThumbnailArrived = false;
        }
        doCaptureAvailable(list, captureParameter);
        if (isSupportLightPlayer()) {
            playLightWave(captureParameter);
        }
        begin.end();
        return -2;
    }

    /**
     * Tells callbacks that preparation has started, stores the parameter with the request builder
     * and the capture image reader attached, and starts the pre-capture chain. That chain leads to
     * onPreCaptureHandlersFinished, which calls doCapture, or to onPreCaptureHandlerCancelled.
     */
    private void doCaptureAvailable(List<Mode.CaptureFlow.PreCaptureHandler> list, CaptureParameter captureParameter) {
        Log begin = Log.begin(TAG, "notify onCaptureProcessPrepare");
        Iterator<Mode.CaptureFlow.CaptureProcessCallback> it = this.captureProcessCallbacks.iterator();
        while (it.hasNext()) {
            it.next().onCaptureProcessPrepare();
        }
        begin.end();
        // A null parameter is replaced, because doCapture and handlePostCapture read the stored
        // field without a null check.
        if (captureParameter == null) {
            captureParameter = new CaptureParameter();
        }
        this.captureParameter = captureParameter;
        this.captureParameter.setRequestBuilder(this.request);
        this.captureParameter.setExtraObject(this.cameraService.getCaptureImageReader());
        Log begin2 = Log.begin(TAG, "handlePreCapture");
        handlePreCapture(list, this.captureParameter);
        begin2.end();
    }

    /**
     * True for shutter button or volume key triggers, unless the request is a dual-camera request.
     */
    private boolean isClickCapture(CaptureParameter captureParameter) {
        return captureParameter != null && ("shutterButton".equals(captureParameter.getParameter("trigger")) || "volumeKey".equals(captureParameter.getParameter("trigger"))) && !ZoomCapabilityManager.isDualCameraRequest(this.request);
    }

    /**
     * True only for commands replayed by checkBufferedCaptureCommandOnImageAvailable, again
     * excluding dual-camera requests.
     */
    private boolean isBufferCapture(CaptureParameter captureParameter) {
        return captureParameter != null && "bufferedCommand".equals(captureParameter.getParameter("trigger")) && !ZoomCapabilityManager.isDualCameraRequest(this.request);
    }

    /**
     * Ignores a volume key and headset hook trigger that follow each other too closely,
     * and a volume key trigger while capturing on the lem second display.
     */
    private boolean isTriggerIgnored(CaptureParameter captureParameter) {
        if (captureParameter == null) {
            return false;
        }
        // Example with a 300 ms window: volumeKey at t=0, then headsethook at t=100, is ignored,
        // and lastCaptureTime stays 0. The same pair 400 ms apart is accepted and sets
        // lastCaptureTime to 400.
        long currentTimeMillis = System.currentTimeMillis();
        String trigger = captureParameter.getParameter("trigger");
        String tag = TAG;
        Log.debug(tag, "trigger key: " + trigger);
        boolean volumeTriggerForLem = getVolumeTriggerForLem(trigger);
        boolean isIgnored = false;
        boolean isSwitchedKey = ("volumeKey".equals(this.lastCaptureTriggerType) && "headsethook".equals(trigger))
                || ("headsethook".equals(this.lastCaptureTriggerType) && "volumeKey".equals(trigger));
        if (isSwitchedKey && currentTimeMillis - this.lastCaptureTime < ((long) CAPTURE_IGNORE_TIME)) {
            Log.debug(tag, "the second key event sent by XiaoMi bluetooth machine should be ignored");
            isIgnored = true;
        } else if (!volumeTriggerForLem) {
            // lastCaptureTime moves only when the trigger is accepted, while
            // lastCaptureTriggerType below changes on every call.
            this.lastCaptureTime = currentTimeMillis;
        } else {
            Log.info(tag, "volumeKey is in capturing for lem second display should be ignored");
            isIgnored = true;
        }
        this.lastCaptureTriggerType = trigger;
        return isIgnored;
    }

    /**
     * Under the instance lock, it sets the per-shot metadata, installs the image listeners,
     * records the sticker orientation and submits the request. The result is handled after the
     * lock is released.
     */
    private int doCapture(CaptureRequestBuilder captureRequestBuilder) {
        int captureResult;
        synchronized (this) {
            CameraPerformanceRecorder.onCapture();
            setParameter(CaptureMetadataKeys.captureTimeInfo, CameraPerformanceRecorder.getCaptureTimeInfo());
            // The touch-down time is reduced modulo 86,400,000 (one day in milliseconds) so it
            // fits in an int; for example, 86,400,500 becomes 500.
            setParameter(CaptureMetadataKeys.syncCaptureTimestamp, Integer.valueOf((int) (CameraPerformanceRecorder.getOnTouchDownTime() % 86400000)));
            setParameter(CaptureMetadataKeys.clickDownCaptureFlag, Byte.valueOf((byte) (this.captureParameter.isClickDownCapture() ? 1 : 0)));
            // A user other than user 0, or split-screen mode, turns stage capture off.
            if ((UserHandleEx.myUserId() != 0) || AltProductUtil.isSplitScreenFlag()) {
                setParameter(CaptureMetadataKeys.disableStageCapture, Boolean.TRUE);
            }
            // Closed before submitting, so the capture callback and the image listeners block
            // until clickDownCaptureConfirm or clickDownCaptureCancel opens the gate.
            if (this.captureParameter.isClickDownCapture()) {
                Log.debug(TAG, "waitUtilClickDownCaptureConfirmOrCancel close");
                this.waitUtilClickDownCaptureConfirmOrCancel.close();
            }
            // Listeners are attached again on every shot, because the service can hand back a
            // different reader.
            ImageReader captureImageReader = this.cameraService.getCaptureImageReader();
            if (captureImageReader != null) {
                captureImageReader.setOnImageAvailableListener(this.imageAvailableListener, BaseFlow.getCaptureCallbackHandler());
            }
            if (isMtkMfnrSupported()) {
                String tag = TAG;
                Log.debug(tag, "doCapture isMfnrEnable = " + this.isMfnrEnable);
                this.thumbnailImageReader = this.cameraService.getThumbnailImageReader();
                ImageReader imageReader = this.thumbnailImageReader;
                if (imageReader != null) {
                    imageReader.setOnImageAvailableListener(this.thumbnailImageAvailableListener, BaseFlow.getCaptureCallbackHandler());
                }
            }
            LayeredTestManager.dispatch(captureRequestBuilder, CaptureRequestCommand.CaptureRequestFlag.CaptureFlowDoCapture);
            // Taken inside the lock just before submitting, so the sticker matches the orientation
            // at the moment of the shot.
            this.stickerOrientation = this.orientation;
            setJpegStickerOrientation();
            Log.debug(TAG, "doCapture orientation:" + this.orientation);
            captureResult = cameraServiceCapture(captureRequestBuilder);
        }
        handleCaptureResult(captureResult);
        return -1;
    }

    /**
     * Tells the service host whether this is a click-down shot, submits the request, then resets
     * the host state to false right away; click-down shots also send extended command 5.
     */
    private int cameraServiceCapture(CaptureRequestBuilder captureRequestBuilder) {
        this.cameraService.processServiceHostCommand(CLICK_DOWN, this.captureParameter.isClickDownCapture() ? CLICK_DOWN_TRUE : CLICK_DOWN_FALSE);
        Log begin = Log.begin(TAG, Log.Domain.SET, "invoke cameraService.capture()");
        int capture = this.cameraService.capture(captureRequestBuilder, this.captureCallback);
        begin.end();
        this.cameraService.processServiceHostCommand(CLICK_DOWN, CLICK_DOWN_FALSE);
        if (this.captureParameter.isClickDownCapture()) {
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(5);
        }
        return capture;
    }

    /**
     * A result of -1 fails every callback with a null failure, finishes the flow and, for
     * click-down shots, opens the gate as cancelled so that blocked callbacks can return.
     */
    private void handleCaptureResult(int result) {
        if (result == -1) {
            Log.error(TAG, "capture image method returns wrong state.");
            Iterator<Mode.CaptureFlow.CaptureProcessCallback> it = this.captureProcessCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onCaptureProcessFailed(null);
            }
            notifyOnCaptureProcessFinished();
            if (this.captureParameter.isClickDownCapture()) {
                clickDownCaptureBlockCancel();
                return;
            }
            return;
        }
        Log begin = Log.begin(TAG, "notify onCaptureProcessStarted");
        Iterator<Mode.CaptureFlow.CaptureProcessCallback> it2 = this.captureProcessCallbacks.iterator();
        while (it2.hasNext()) {
            it2.next().onCaptureProcessStarted(Mode.UserEventType.DisableAll);
        }
        begin.end();
        // Ordinary shots are confirmed at once, while click-down shots wait for
        // clickDownCaptureConfirm to send the confirmation.
        if (!this.captureParameter.isClickDownCapture()) {
            notifyOnCaptureProcessConfirmed();
        }
    }

    /**
     * Looks up the light-wave file for the "timer" parameter; nothing happens when there is no
     * parameter.
     */
    private void playLightWave(CaptureParameter captureParameter) {
        if (captureParameter != null) {
            playLightWaveWithTimer(LIGHT_WAVE_FILE_MAP.getOrDefault(captureParameter.getParameter("timer"), "0"));
        }
    }

    /**
     * Caches the answer after the first check. The light player class must be loadable through
     * reflection and must report a non-null light list.
     */
    private boolean isSupportLightPlayer() {
        Boolean cachedSupport = this.isSupportLightPlayer;
        if (cachedSupport != null) {
            return this.isSupportLightPlayer.booleanValue();
        }
        if (new ReflectClass("com.huawei.light.LightPlayer").getClazz() == null) {
            this.isSupportLightPlayer = Boolean.FALSE;
            return false;
        }
        if (new LightPlayer(this.context).getAllLights() == null) {
            Log.info(TAG, "Your device is not support B2(Just AJ can support.)");
            cachedSupport = Boolean.FALSE;
        } else {
            cachedSupport = Boolean.TRUE;
        }
        this.isSupportLightPlayer = cachedSupport;
        return this.isSupportLightPlayer.booleanValue();
    }

    /**
     * Loads the file and plays it only when setLightWave accepts it; an IO error is logged and
     * skipped.
     */
    private void playLightWaveWithTimer(String fileName) {
        try {
            LightPlayer lightPlayer = new LightPlayer(this.context);
            if (parseStream(fileName, lightPlayer)) {
                lightPlayer.play();
            }
        } catch (IOException e) {
            Log.warn(TAG, "playLightWaveWithTimer: " + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Reads the named file from the system media directory and passes it with usage 4 to the
     * player. A missing file returns false, and any other throwable is rethrown after the stream
     * is closed, which SneakyThrows allows without a throws clause.
     */
    @SneakyThrows
    private boolean parseStream(String fileName, LightPlayer lightPlayer) {
        if (lightPlayer == null || fileName == null) {
            return false;
        }
        String path = "/system/media/audio/others/" + fileName;
        boolean isSuccess = false;
        FileInputStream fileInputStream = null;
        try {
            LightPlayer.LightAttributes lightAttributes = new LightPlayer.LightAttributes();
            fileInputStream = new FileInputStream(path);
            lightAttributes.setUsage(4);
            isSuccess = lightPlayer.setLightWave(lightAttributes, fileInputStream);
            fileInputStream.close();
        } catch (FileNotFoundException unused) {
            Log.warn(TAG, "The lightwave json file can not be find.");
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        } catch (Throwable th) {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            throw th;
        }
        return isSuccess;
    }

    public void setImageClosed(boolean isImageClosed) {
        this.isImageClosed = isImageClosed;
    }

    public boolean isImageClosed() {
        return this.isImageClosed;
    }

    /**
     * isImageClosed ends up true whether the image is null, closes cleanly or throws on close.
     */
    @Override
    protected void closeImage(CaptureData captureData) {
        Image image = captureData != null ? captureData.getImage() : null;
        if (image != null) {
            try {
                image.close();
                Log.debug(TAG, "close image.");
            } catch (IllegalStateException e) {
                Log.error(TAG, "close image exception." + CameraUtil.getExceptionMessage(e));
            } catch (Exception e2) {
                Log.error(TAG, "close image exception." + CameraUtil.getExceptionMessage(e2));
            } finally {
                this.isImageClosed = true;
            }
        }
        this.isImageClosed = true;
    }

    /**
     * Sets the base-flow flag that cancels the next pre-capture handler; capture() and active()
     * clear it again.
     */
    public void cancelPreCaptureHandler() {
        this.isCancelNextPreCapture = true;
    }

    /**
     * Clears the processing gate and, in MTK MFNR modes, both thumbnail flags, so
     * isCaptureAvailable accepts the next shot.
     */
    protected void notifyOnCaptureProcessFinished() {
        Log begin = Log.begin(TAG, "notify onCaptureProcessFinished");
        Iterator<Mode.CaptureFlow.CaptureProcessCallback> it = this.captureProcessCallbacks.iterator();
        while (it.hasNext()) {
            it.next().onCaptureProcessFinished();
        }
        begin.end();
        this.isInCaptureProcessing = false;
        if (isMtkMfnrSupported()) {
            this.isServiceHostThumbnailArrived = true;
            this.isPostViewThumbnailArrived = true;
        }
    }

    /**
     * After this, completion is reported only from the post-capture handler callbacks; nothing in
     * this class turns the optimisation back on.
     */
    public void disableShot2ShotOptimize() {
        Log.debug(TAG, "disableShot2ShotOptimize");
        this.isShot2ShotOptimizeOn = false;
    }

    /**
     * Posted to the main thread. The order matters: finishing clears isInCaptureProcessing before
     * the buffered command is replayed, so the replay passes isCaptureAvailable.
     */
    public void notifyCaptureProcessCompleted() {
        Log.debug(TAG, "notifyCaptureProcessCompleted");
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            private static final String LOG_DOMAIN = "onCaptureProcessCompleted";

            @Override
            public void run() {
                Iterator it = CaptureFlowImpl.this.captureProcessCallbacks.iterator();
                while (it.hasNext()) {
                    ((Mode.CaptureFlow.CaptureProcessCallback) it.next()).onCaptureProcessCompleted(CaptureFlowImpl.this.captureParameter, CaptureFlowImpl.this.totalCaptureResult);
                }
                Log.debug(CaptureFlowImpl.TAG, Log.Domain.WKF, LOG_DOMAIN);
                CaptureFlowImpl.this.notifyOnCaptureProcessFinished();
                CaptureFlowImpl.this.checkBufferedCaptureCommandOnImageAvailable();
            }
        });
    }

    /**
     * Closes the image itself when the check fails; callers must not close it again.
     */
    protected boolean isImageAvailable(Image image) {
        Log begin = Log.begin(TAG, "check image availability");
        if (!isImageAvailable(CameraUtil.getDataFromImage(image))) {
            image.close();
            begin.end();
            return false;
        }
        begin.end();
        return true;
    }

    /**
     * Decodes the quick-thumbnail title from the image bytes and rejects the image when that title
     * is non-empty and differs from the current JPEG title, which marks it as belonging to another
     * shot. With no current JPEG data, every image is accepted and no timing is recorded.
     */
    protected boolean isImageAvailable(byte[] data) {
        String thumbnailFileName = FrameNumberUtil.getThumbnailFileName(data);
        String quickThumbnailFileTitle = FrameNumberUtil.getQuickThumbnailFileTitle(thumbnailFileName);
        String tag = TAG;
        Log.debug(tag, "quickThumbnailFileTitle is " + quickThumbnailFileTitle);
        JpegFileData currentJpegFileData = JpegFileDataManager.instance().getCurrentJpegFileData();
        if (currentJpegFileData != null) {
            String photoTitle = currentJpegFileData.getPhotoTitle();
            Log.debug(tag, "currentPhotoTitle is " + photoTitle);
            if (!TextUtils.isEmpty(quickThumbnailFileTitle) && !quickThumbnailFileTitle.equals(photoTitle)) {
                Log.debug(tag, "image is unavailable, ignored");
                return false;
            }
            CameraPerformanceRecorder.setJpegTimeInfoMap(quickThumbnailFileTitle);
            reportCaptureTimeCost(quickThumbnailFileTitle, CameraPerformanceRecorder.getCaptureTimeInfo(), System.currentTimeMillis());
        }
        return true;
    }

    /**
     * Uses slots 0, 1 and 4 of the timing array. For example, with [0]=1000, [1]=1080, [4]=1150
     * and now=1600, it logs a response of 150 ms, touch-up 80 ms and availability 600 ms.
     */
    private void reportCaptureTimeCost(String title, long[] timeInfo, long currentTime) {
        if (timeInfo != null && timeInfo.length > 0) {
            Log.warn("d", "capture " + title + " response cost " + (timeInfo[4] - timeInfo[0]) + "ms");
            Log.warn("d", "capture " + title + " touchup cost " + (timeInfo[1] - timeInfo[0]) + "ms");
            Log.warn("d", "capture image " + title + " available cost " + (currentTime - timeInfo[0]) + "ms");
        }
    }

    /**
     * Blocks the calling thread (camera callback or image thread) until the gate is open; when no
     * click-down shot is pending, the gate is already open and this returns at once.
     */
    protected boolean isClickDownCaptureCancelled() {
        Log begin = Log.begin(TAG, "isClickDownCaptureCancelled");
        this.waitUtilClickDownCaptureConfirmOrCancel.block();
        begin.end();
        String tag = TAG;
        Log.debug(tag, "isClickDownCaptureCancelled isClickDownCaptureCancelled is:{}",
                new Boolean[]{Boolean.valueOf(this.isClickDownCaptureCancelled)});
        return this.isClickDownCaptureCancelled;
    }

    /**
     * Takes the permit so no raw image is being read while the reader is removed and closed; when
     * interrupted, the reader is left in place.
     */
    private void clearImageReader() {
        try {
            this.semaphore.acquire();
            removeImageReader(this.imageReaderForRaw);
            closeRawImageReader();
            releaseSemaphore();
        } catch (InterruptedException e) {
            Log.error(TAG, "interrupted while trying to acquire start stop lock." + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Synchronized with doCapture's block. It logs every key except GPS location, caches the MFB
     * mode, routes the keys that isNotNeedSetRequest consumes, and writes every other key into the
     * request builder. A key the HAL rejects is only logged.
     */
    @Override
    public synchronized <T> void setParameter(CaptureRequest.Key<T> key, T value) {
        if (key != null) {
            if (!CaptureRequest.JPEG_GPS_LOCATION.equals(key)) {
                Log.debug(TAG, Log.Domain.SET, "setParameter[" + key.getName() + "," + value + "]");
            }
            if (CaptureMetadataKeys.captureStreamResolution.equals(key)) {
                Log.debug(TAG, Log.Domain.SET, "setParameter[" + key.getName() + "," + Arrays.toString((int[]) value) + "]");
            }
            if (CaptureMetadataKeys.mediatekMfbMode.equals(key)) {
                this.isMfnrEnable = ((Integer) value).intValue();
            }
            // Keys consumed by isNotNeedSetRequest never reach the request builder.
            if (!isNotNeedSetRequest(key, value)) {
                if (CaptureMetadataKeys.captureStreamResolution.equals(key) && (value instanceof int[])) {
                    this.cameraService.setRealCaptureSize((int[]) value);
                }
                if (this.request != null) {
                    try {
                        this.request.set(key, value);
                    } catch (IllegalArgumentException e) {
                        Log.error(TAG, "[HAL unsupport]set parameter(" + key.getName() + ", " + value + ") IllegalArgumentException: " + e.getMessage());
                    }
                } else {
                    Log.warn(TAG, "builder is null");
                    Util.printIgnoredMethod(getClass().getSimpleName(), "setParameter");
                }
            }
        }
    }

    /**
     * Returns true when the key is handled fully by the camera service or by flow state. Scene
     * mode and the YUV algorithm key are both forwarded to the service and still written to the
     * request.
     */
    private <T> boolean isNotNeedSetRequest(CaptureRequest.Key<T> key, T value) {
        if (Key.CONTROL_SIZE.equals(key) && (value instanceof Size)) {
            this.cameraService.setCaptureSize((Size) value, 256);
            return true;
        } else if (Key.BUFFER_CAPTURE_MODE.equals(key)) {
            // Buffering is on only for the byte value 1; 0 or any other value turns it off.
            this.shouldBufferCaptureCommand = Objects.equals(value, (byte) 1);
            return true;
        } else if (Key.SMART_SCENE_MODE.equals(key) && value != null && (value instanceof Integer)) {
            this.cameraService.setSceneMode(((Integer) value).intValue());
            return false;
        } else if (Key.SMART_AE_HDR_MODE.equals(key) && value != null) {
            this.cameraService.setSmartAeHdrMode((float[]) value);
            return true;
        } else if (Key.ALGO_ISO_LIST.equals(key) && value != null) {
            this.cameraService.setAlgoIsoList((int[]) value);
            return true;
        } else if (Key.ALGO_SHUTTER_LIST.equals(key) && value != null) {
            this.cameraService.setAlgoShutterList((int[]) value);
            return true;
        } else if (!CaptureMetadataKeys.yuvAlgoSupported.equals(key) || !(value instanceof Integer)) {
            Log.pass();
            return false;
        } else {
            this.cameraService.setDynamicYuv(((Integer) value).intValue());
            return false;
        }
    }

    private void closeRawImageReader() {
        if (this.imageReaderForRaw != null) {
            Log.debug(TAG, "closeRawImageReader()");
            this.imageReaderForRaw.close();
            this.imageReaderForRaw = null;
        }
    }

    @Override
    public void restart() {
    }

    @Override
    public void reset() {
    }

    public String getCaptureTrigger() {
        CaptureParameter captureParameter = this.captureParameter;
        if (captureParameter == null) {
            return null;
        }
        return captureParameter.getParameter("trigger");
    }

    @Override
    public CaptureRequestBuilder getRequestBuilder() {
        return this.request;
    }

    /**
     * Without shot-to-shot optimisation, completion is reported here first; the image is closed
     * only after the base class has handled the cancellation.
     */
    @Override
    protected void onPostCaptureHandlerCancelled(CaptureData captureData) {
        if (!this.isShot2ShotOptimizeOn) {
            notifyCaptureProcessCompleted();
        }
        super.onPostCaptureHandlerCancelled(captureData);
        closeImage(captureData);
    }

    /**
     * Same order as the cancelled path: report completion if needed, let the base class act, then
     * close the image.
     */
    @Override
    protected void onPostCaptureHandlerCompleted(CaptureData captureData) {
        if (!this.isShot2ShotOptimizeOn) {
            notifyCaptureProcessCompleted();
        }
        super.onPostCaptureHandlerCompleted(captureData);
        closeImage(captureData);
    }

    /**
     * Requires both a registered handler and an existing reader, so a handler added when no
     * characteristics were available does not count.
     */
    @Override
    public boolean hasRawDataProcessHandler() {
        return this.rawDataPostProcessHandlers.size() > 0 && this.imageReaderForRaw != null;
    }

    /**
     * Removing the last handler also removes and closes the raw reader.
     */
    @Override
    public void removeRawDataProcessHandler(Mode.CaptureFlow.RawDataPostProcessHandler rawDataPostProcessHandler) {
        Log begin = Log.begin(TAG, "removeRawDataProcessHandler");
        this.rawDataPostProcessHandlers.remove(rawDataPostProcessHandler);
        if (this.rawDataPostProcessHandlers.size() == 0 && this.imageReaderForRaw != null) {
            clearImageReader();
        }
        begin.end();
    }

    /**
     * A cancelled pre-capture chain finishes the flow so that the next capture is not refused as
     * still processing.
     */
    @Override
    protected void onPreCaptureHandlerCancelled() {
        super.onPreCaptureHandlerCancelled();
        notifyOnCaptureProcessFinished();
    }

    /**
     * End of the pre-capture chain; this is where the request is actually submitted.
     */
    @Override
    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder captureRequestBuilder) {
        Log begin = Log.begin(TAG, "onPreCaptureHandlersFinished");
        doCapture(captureRequestBuilder);
        begin.end();
    }

    /**
     * True when a capture would be refused although none is running, for example when the flow is
     * closed, snapshots are limited or MTK thumbnails are still outstanding. The check still
     * updates failedReason and may report an ignored capture.
     */
    @Override
    public boolean isCaptureAbnormal() {
        return !isCaptureAvailable(false) && !this.isInCaptureProcessing;
    }

    protected boolean isCaptureAvailable() {
        return isCaptureAvailable(true);
    }

    /**
     * Checks in order: flow active, no capture in progress, HAL snapshot count above zero, then
     * both MTK thumbnails arrived. The first check that fails sets failedReason.
     */
    protected boolean isCaptureAvailable(boolean shouldLog) {
        String reason;
        if (!this.isFlowActive) {
            if (shouldLog) {
                Log.info(TAG, "capture method is ignored, flow is closed.");
            }
            reason = FAILED_REASON_FLOW_CLOSED;
        } else if (this.isInCaptureProcessing) {
            if (shouldLog) {
                Log.info(TAG, "capture method is ignored, flow is in capture processing.");
            }
            reason = FAILED_REASON_FLOW_PROCESSING;
        } else {
            if (HwCameraAdapterWrap.getCameraAbility().getAvailableSnapshotNum() > 0) {
                if (isMtkMfnrSupported()) {
                    if (shouldLog) {
                        Log.info(TAG, "isServiceHostThumbnailArrived = " + this.isServiceHostThumbnailArrived + ", isPostViewThumbnailArrived = " + this.isPostViewThumbnailArrived);
                    }
                    // failedReason is set to "mtk" even when both thumbnails have arrived and the
                    // method goes on to return true.
                    this.failedReason = FAILED_REASON_MTK;
                    if (!this.isServiceHostThumbnailArrived || !this.isPostViewThumbnailArrived) {
                        return false;
                    }
                }
                Log.info(TAG, "capture available");
                return true;
            }
            if (shouldLog) {
                Log.info(TAG, "HAL report support snapshot num is <= 0");
            }
            ReporterWrap.reportCaptureIgnored("memory");
            reason = FAILED_REASON_SNAPSHOT_LIMITED;
        }
        this.failedReason = reason;
        return false;
    }

    @Override
    public void abortCaptures() {
        this.cameraService.abortCaptures();
    }

    /**
     * Clears the raw handlers and opens the gate as cancelled before the base class deactivates,
     * so no camera or image thread stays blocked. The raw reader itself is removed on the next
     * active().
     */
    @Override
    public void deactive() {
        this.rawDataPostProcessHandlers.clear();
        clickDownCaptureBlockCancel();
        super.deactive();
        if (this.cameraDeviceService != null) {
            this.cameraDeviceService.removeCallback(this.cameraDeviceCallback);
        }
        this.bufferedCaptureCommandTime = -1;
        this.bufferedCaptureParameter = null;
        this.bufferPreCaptureHandlers = null;
        Bus bus = this.bus;
        if (bus != null) {
            bus.unregister(this);
        }
    }

    @Override
    public boolean removeImageReader(ImageReader imageReader) {
        return super.removeImageReader(imageReader);
    }

    /**
     * Opens the gate as not cancelled, sends the touch-down and touch-up times reduced to a day in
     * milliseconds, tells the service host to confirm, and then notifies the confirmation that
     * handleCaptureResult held back.
     */
    public void clickDownCaptureConfirm() {
        clickDownCaptureBlockConfirm();
        int onTouchDownTime = (int) (CameraPerformanceRecorder.getOnTouchDownTime() % 86400000);
        int onTouchUpTime = (int) (CameraPerformanceRecorder.getOnTouchUpTime() % 86400000);
        HwCameraAdapterWrap.getHwExtendCommand().sendCommandWithArgs(6, new Object[]{onTouchDownTime});
        HwCameraAdapterWrap.getHwExtendCommand().sendCommandWithArgs(7, new Object[]{onTouchUpTime});
        if (this.cameraService.processServiceHostCommand(CLICK_DOWN, CLICK_DOWN_CONFIRM) != 0) {
            Log.warn(TAG, "processServiceHostCommand confirm failed.");
        }
        notifyOnCaptureProcessConfirmed();
    }

    private void notifyOnCaptureProcessConfirmed() {
        Log begin = Log.begin(TAG, "notify onCaptureProcessConfirmed");
        Iterator<Mode.CaptureFlow.CaptureProcessCallback> it = this.captureProcessCallbacks.iterator();
        while (it.hasNext()) {
            it.next().onCaptureProcessConfirmed();
        }
        begin.end();
    }

    /**
     * The gate is opened as cancelled before the car check, so waiting callbacks drop the shot
     * even when the car branch returns without telling the service host.
     */
    public void clickDownCaptureCancel() {
        clickDownCaptureBlockCancel();
        if (FeatureSwitch.isCarDevice() && this.isInCaptureProcessing) {
            Log.warn(TAG, "Cancel is not allowed after taking photos on carProduct.");
            return;
        }
        int onTouchDownTime = (int) (CameraPerformanceRecorder.getOnTouchDownTime() % 86400000);
        HwCameraAdapterWrap.getHwExtendCommand().sendCommandWithArgs(8, new Object[]{onTouchDownTime});
        if (this.cameraService.processServiceHostCommand(CLICK_DOWN, CLICK_DOWN_CANCEL) != 0) {
            Log.warn(TAG, "processServiceHostCommand confirm failed.");
        }
    }

    /**
     * A null image goes down the cancelled post-capture path. Otherwise the file name is decoded
     * as UTF-8 from the request. On MTK, a value containing a separator is treated as a path and
     * reduced to a name, while the full value is kept as the path. The orientation defaults to 0
     * and the frame number is decoded from the data.
     */
    protected void handlePostCapture(Image image, byte[] data, boolean isPostViewThumbnail) {
        Log begin = Log.begin(TAG, "handlePostCapture");
        Log begin2 = Log.begin(TAG, ACQUIRE_LATEST_IMAGE);
        String jpegFileName = null;
        String jpegFilePath = null;
        if (image == null) {
            Log.error(TAG, "acquireLatestImage image is null");
            begin2.end();
            onPostCaptureHandlerCancelled(null);
            return;
        }
        begin2.end();
        byte[] fileNameBytes = this.request.get(CaptureMetadataKeys.hwJpegFilename);
        if (fileNameBytes != null) {
            try {
                jpegFilePath = new String(fileNameBytes, "UTF-8");
                jpegFileName = jpegFilePath;
                if (Util.isMtkPlatform() && jpegFilePath.contains(File.separator)) {
                    jpegFileName = StorageUtil.jpegPath2Name(jpegFilePath);
                    Log.debug(TAG, "on the MTK platform jpegFileName = " + jpegFileName);
                }
                ThumbnailView.setSceneTag(jpegFileName);
            } catch (UnsupportedEncodingException unused) {
                Log.error(TAG, "parse HUAWEI_JPEG_FILE_NAME failed");
            }
        }
        if (data == null) {
            data = CameraUtil.getDataFromImage(image);
        }
        Log.debug(TAG, "handlePostCapture stickerOrientation:" + this.stickerOrientation + ",orientation:" + this.orientation);
        handlePostCapture(new CaptureData(image, 0).setData(data, image.getWidth(), image.getHeight()).setJpegOrientation(this.request.get(CaptureRequest.JPEG_ORIENTATION) == null ? 0 : this.request.get(CaptureRequest.JPEG_ORIENTATION).intValue()).setInDocmentRecog(this.captureParameter.getParameter("isDocumentRecog")).setJpegFileName(jpegFileName).setStickerOrientation(this.stickerOrientation).setPath(jpegFilePath).setInPostViewThumbnail(isPostViewThumbnail).setFrameNum(FrameNumberUtil.decodeFrameNumber(data)));
        begin.end();
    }

    /**
     * Used when the caller has only the reader; the bytes are read from the image inside
     * handlePostCapture.
     */
    protected void handlePostCapture(@NonNull ImageReader imageReader) {
        handlePostCapture(imageReader.acquireLatestImage(), null, false);
    }

    /**
     * Registers the sticker orientation under the JPEG file name taken from the request, with the
     * same MTK path-to-name reduction as handlePostCapture, so that both use the same name. A
     * missing name is registered as null.
     */
    private void setJpegStickerOrientation() {
        String tag = TAG;
        Log.debug(tag, "setJpegStickerOrientation");
        byte[] fileNameBytes = this.request.get(CaptureMetadataKeys.hwJpegFilename);
        String jpegFileName = null;
        if (fileNameBytes != null) {
            try {
                jpegFileName = new String(fileNameBytes, "UTF-8");
                if (Util.isMtkPlatform() && jpegFileName.contains(File.separator)) {
                    jpegFileName = StorageUtil.jpegPath2Name(jpegFileName);
                    Log.debug(tag, "on the MTK platform jpegFileName = " + jpegFileName);
                }
            } catch (UnsupportedEncodingException unused) {
                Log.error(TAG, "parse HUAWEI_JPEG_FILE_NAME failed");
            }
        }
        JpegFileNameUtil.addJpegFileOrientation(jpegFileName, this.stickerOrientation);
    }

    /**
     * Listeners are told about the start only while the flow is active.
     */
    protected void processOnCaptureStarted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, long timestamp, long frameNumber) {
        Log begin = Log.begin(TAG, Log.Domain.WKF, "onCaptureStarted");
        if (this.isFlowActive) {
            Iterator<CameraCaptureSession.CaptureCallback> it = this.captureCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onCaptureStarted(cameraCaptureSession, captureRequest, timestamp, frameNumber);
            }
        }
        begin.end();
    }

    protected void processOnCaptureProgressed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureResult captureResult) {
        Iterator<CameraCaptureSession.CaptureCallback> it = this.captureCallbacks.iterator();
        while (it.hasNext()) {
            it.next().onCaptureProgressed(cameraCaptureSession, captureRequest, captureResult);
        }
        Log.debug(TAG, "onCaptureProgressed");
    }

    /**
     * Stored so that notifyCaptureProcessCompleted can pass the latest result to the process
     * callbacks.
     */
    protected void processOnCameraCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        this.totalCaptureResult = totalCaptureResult;
        Iterator<CameraCaptureSession.CaptureCallback> it = this.captureCallbacks.iterator();
        while (it.hasNext()) {
            it.next().onCaptureCompleted(cameraCaptureSession, captureRequest, totalCaptureResult);
        }
        Log.info(TAG, Log.Domain.WKF, "onCaptureCompleted");
        Log.dmem(TAG, "onCaptureCompleted");
    }

    /**
     * Releases the service-host session and finishes the flow at once, then posts the failure to
     * the UI thread, so the callbacks see the flow already finished.
     */
    protected void processOnCaptureBufferLost(Surface surface, long frameNumber) {
        String tag = TAG;
        Log.debug(tag, "onCaptureBufferLost: frameNumber," + frameNumber + " Surface," + surface);
        Log.debug(tag, "isInCaptureProcessing:" + this.isInCaptureProcessing);
        this.cameraService.releaseCaptureServiceHostSession();
        notifyOnCaptureProcessFinished();
        ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {
            @Override
            public void run() {
                Iterator it = CaptureFlowImpl.this.captureProcessCallbacks.iterator();
                while (it.hasNext()) {
                    ((Mode.CaptureFlow.CaptureProcessCallback) it.next()).onCaptureProcessFailed(null);
                }
            }
        });
    }

    protected void processOnCaptureSequenceCompleted(CameraCaptureSession cameraCaptureSession, int sequenceId, long frameNumber) {
        Iterator<CameraCaptureSession.CaptureCallback> it = this.captureCallbacks.iterator();
        while (it.hasNext()) {
            it.next().onCaptureSequenceCompleted(cameraCaptureSession, sequenceId, frameNumber);
        }
        Log.debug(TAG, "onCaptureSequenceCompleted: sequenceId," + sequenceId + " frameNumber," + frameNumber);
    }

    protected void processOnCaptureSequenceAborted(CameraCaptureSession cameraCaptureSession, int sequenceId) {
        Iterator<CameraCaptureSession.CaptureCallback> it = this.captureCallbacks.iterator();
        while (it.hasNext()) {
            it.next().onCaptureSequenceAborted(cameraCaptureSession, sequenceId);
        }
        Log.debug(TAG, "onCaptureSequenceAborted");
    }

    /**
     * Forwards the platform failure to the listeners, converts its reason into a plugin failure
     * for process callbacks, then releases the session and finishes the flow.
     */
    protected void processOnCaptureFailed(@NonNull CameraCaptureSession cameraCaptureSession, @NonNull CaptureRequest captureRequest, android.hardware.camera2.CaptureFailure captureFailure) {
        Iterator<CameraCaptureSession.CaptureCallback> it = this.captureCallbacks.iterator();
        while (it.hasNext()) {
            it.next().onCaptureFailed(cameraCaptureSession, captureRequest, captureFailure);
        }
        Iterator<Mode.CaptureFlow.CaptureProcessCallback> it2 = this.captureProcessCallbacks.iterator();
        while (it2.hasNext()) {
            it2.next().onCaptureProcessFailed(new CaptureFailure(captureFailure.getReason()));
        }
        Log.info(TAG, Log.Domain.WKF, "onCaptureFailed: frameNumber," + captureFailure.getFrameNumber() + " reason," + captureFailure.getReason() + " sequenceId" + captureFailure.getSequenceId());
        this.cameraService.releaseCaptureServiceHostSession();
        notifyOnCaptureProcessFinished();
    }

    @Override
    public boolean isInCaptureProcessing() {
        return this.isInCaptureProcessing;
    }

    /**
     * True for a null handler, a handler already registered, or a flow with no camera service.
     */
    private boolean isNeedNotProcessHandler(Mode.CaptureFlow.RawDataPostProcessHandler rawDataPostProcessHandler) {
        return rawDataPostProcessHandler == null || this.rawDataPostProcessHandlers.contains(rawDataPostProcessHandler) || this.cameraService == null;
    }

    /**
     * Sticky subscription, so the latest orientation is delivered as soon as active() registers. A
     * value of -1 is ignored and the previous orientation is kept.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        if (orientationChanged.getOrientationChanged() != -1) {
            this.orientation = orientationChanged.getOrientationChanged();
        }
    }

    /**
     * A replayed command reports the interval stored when it was buffered. A click sets a new
     * interval; for example, clicks at 1000 and 1600 report 600.
     */
    private void reportSuccessCapture(CaptureParameter captureParameter) {
        if (isBufferCapture(captureParameter)) {
            ReporterWrap.reportContinuousSingleCapture(this.intervalTime, true, "");
        }
        if (isClickCapture(captureParameter)) {
            this.intervalTime = this.clickTime - this.lastClickTime;
            this.lastClickTime = this.clickTime;
            ReporterWrap.reportContinuousSingleCapture(this.intervalTime, true, "");
        }
    }

    /**
     * A failure is reported only when a command was already buffered, using the previous interval
     * and failedReason; the interval is then updated for the current click.
     */
    private void reportFailCapture(CaptureParameter captureParameter) {
        if (isClickCapture(captureParameter) || isBufferCapture(captureParameter)) {
            if (this.bufferedCaptureCommandTime != -1) {
                ReporterWrap.reportContinuousSingleCapture(this.intervalTime, false, this.failedReason);
            }
            this.intervalTime = this.clickTime - this.lastClickTime;
            this.lastClickTime = this.clickTime;
        }
    }

    /**
     * The permit is handed back before clearImageReader, because that method acquires the same
     * single permit and would otherwise block forever.
     */
    private void doStateConfigureFailed(CameraCaptureSession cameraCaptureSession, Mode.CaptureFlow.RawDataPostProcessHandler rawDataPostProcessHandler, CameraCaptureSession.StateCallback stateCallback) {
        Log.debug(TAG, "addRawDataProcessHandler onConfigureFailed");
        this.rawDataPostProcessHandlers.remove(rawDataPostProcessHandler);
        if (this.rawDataPostProcessHandlers.size() == 0 && this.imageReaderForRaw != null) {
            releaseSemaphore();
            clearImageReader();
        } else {
            releaseSemaphore();
        }
        if (stateCallback != null) {
            stateCallback.onConfigureFailed(cameraCaptureSession);
        }
    }

    /**
     * A missing reader is reported as a configure failure. Otherwise, the raw listener is attached
     * on the raw thread before the caller is told, and the permit is handed back last.
     */
    private void doStateConfigured(CameraCaptureSession cameraCaptureSession, CameraCaptureSession.StateCallback stateCallback) {
        if (this.imageReaderForRaw == null) {
            if (stateCallback != null) {
                stateCallback.onConfigureFailed(cameraCaptureSession);
            }
            releaseSemaphore();
            return;
        }
        Log.debug(TAG, "addRawDataProcessHandler configured");
        this.imageReaderForRaw.setOnImageAvailableListener(this.rawImageAvailableListener, getRawHandler());
        if (stateCallback != null) {
            stateCallback.onConfigured(cameraCaptureSession);
        }
        releaseSemaphore();
    }

    /**
     * True only for a volume key in Bali display mode while the app reports that it is capturing.
     */
    private boolean getVolumeTriggerForLem(String trigger) {
        return ViewAnimUtil.isBaliDisplayMode() && "volumeKey".equals(trigger) && AppUtil.getIsCapturing();
    }

    /**
     * Opens the gate without touching the cancelled flag, so waiting threads return with whatever
     * the flag already holds.
     */
    public void resetClickDownLock() {
        Log.info(TAG, "resetClickDownLock");
        this.waitUtilClickDownCaptureConfirmOrCancel.open();
    }

    /**
     * Evaluated on every call: only the photo and beauty mode tags qualify, and only when the
     * camera characteristics report MTK MFNR support.
     */
    private boolean isMtkMfnrSupported() {
        return ("com.huawei.camera2.mode.photo.PhotoMode".equals(getTag()) || "com.huawei.camera2.mode.beauty.BeautyMode".equals(getTag())) && CameraMtkUtil.isMtkMfnrSupported(this.cameraService.getCameraCharacteristics());
    }

    /**
     * With 0 permits it releases back up to 1; with 1 permit it does nothing, so repeated releases
     * from several paths cannot exceed one.
     */
    private void releaseSemaphore() {
        if (this.semaphore.availablePermits() < 1) {
            this.semaphore.release();
        }
    }

    /**
     * Goes on only when there is no UI service or the UI type needs the gallery entry animation,
     * and only when a user-action service exists; it then inserts or removes the thumbnail
     * barrier.
     */
    private void updateAllBarrierStatus(boolean isInsert) {
        if (!(ActivityUtil.getUiService(this.context) == null || Util.needDoEnterGallerAnimator(this.context, ActivityUtil.getUiService(this.context).getUiType()))) {
            return;
        }
        if (this.userActionService == null) {
            return;
        }
        if (isInsert) {
            this.userActionService.insertBarrier(this.thumbnailBarrier);
        } else {
            this.userActionService.removeBarrier(this.thumbnailBarrier);
        }
        Log.info(TAG, "onImageAvailable updateAllBarrier,".concat(isInsert ? "add all barrier." : "remove all barrier."));
    }
}
