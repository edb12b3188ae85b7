/*
 * Takes a single still JPEG through camera2 on a SurfaceView. The constructor collects camera ids,
 * cached characteristics and capture sizes. openCamera then opens the first id on a background
 * handler, and startPreview waits on a ConditionVariable for that open before it builds a session.
 * That session always includes an ImageReader JPEG surface when a size is chosen, plus the holder
 * surface when rapid capture is unsupported. onSessionCreated either captures at once (rapid path)
 * or starts autofocus, and the AF callback calls doCapture once focus locks. The resulting image
 * goes through ImageSaver to the listener and to disk, and close tears everything down in reverse
 * order.
 */
package com.huawei.rapidcapture;

import app.ui.CaptureMetadataKeys;
import mivovia.material.HwCameraAdapterWrap;
import surfaceinfo.FeatureSupport;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.media.Image;
import android.media.ImageReader;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.session.HandlerExecutor;
import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply the size choice, aspect ratio and three request-parameter hooks. The view
 * registers itself as a SurfaceHolder callback only when the constructor gets past the camera
 * manager, id list and characteristics checks.
 */
abstract class AbstractCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    
    /**
     * Receives success, failure and saved notifications, and every call site checks it for null
     * first.
     */
    Listener listener;
    private Context context;
    private CameraManager cameraManager;

    /**
     * Refreshed in onFinishInflate and handed to the listener along with the JPEG bytes.
     */
    protected BaseUiModel uiModel = new BaseUiModel();
    /**
     * Filled from the supported capture sizes in the constructor and passed to chooseOptimalSize
     * in startPreview.
     */
    ArrayList captureSizes = new ArrayList<>(0);
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. startPreview only builds a session
     * while it is non-null.
     */
    SurfaceHolder surfaceHolder = null;
    /**
     * Only index 0 is ever used, both to open the camera and to pick front or back characteristics
     * for JPEG orientation.
     */
    private final ArrayList cameraIds = new ArrayList<>(0);
    private CameraDevice cameraDevice;
    private CaptureRequestBuilder requestBuilder;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;

    /**
     * Starts open. openCamera closes it, and every device callback or open failure reopens it, so
     * startPreview and close can wait for the open attempt to finish.
     */
    private final ConditionVariable cameraLock = new ConditionVariable(true);
    /**
     * Becomes true when an AF result reports a locked or missing state, and is reset by each
     * startPreview. On the non-rapid path doCapture waits for it.
     */
    private boolean precaptureDone = false;
    /**
     * Set to false when startPreview runs before a surface exists, so surfaceCreated knows to
     * replay it.
     */
    private boolean previewNeeded = true;
    /**
     * Records that a picture is wanted, so the AF callback can fire doCapture once focus settles.
     */
    private boolean takePictureCalled = false;
    /**
     * Guards against the repeating AF results calling doCapture more than once per session.
     * onSessionCreated resets it.
     */
    private boolean inCapture = false;
    /**
     * Chooses between immediate capture and the preview-plus-autofocus path throughout the class.
     */
    private boolean rapidCaptureSupported = false;
    /**
     * Created lazily in openCamera. Device, session and image callbacks and the ImageSaver all run
     * on this handler, so it is null until the first openCamera.
     */
    private Handler cameraHandler = null;
    /**
     * Stamped just before the capture sequence starts. captureCallback subtracts it to get the
     * reported duration.
     */
    private long captureStartTime = -1;
    private CameraCharacteristics characteristics;
    /**
     * Output surfaces for the session. close releases each one and empties the list.
     */
    private ArrayList surfaces = new ArrayList<>(0);
    /**
     * Holds the 5-second timeout notifiers. ImageSaver clears every pending message on it once a
     * picture arrives.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler callbackHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted to the main looper from onCaptureStarted.
     */
    private SurfaceReleaseTask captureStartedTask = new SurfaceReleaseTask(this);

    /**
     * Runs on cameraHandler. It copies the JPEG bytes out of the image, hands them to the
     * listener, then writes them to storage.
     */
    private final class ImageSaver implements Runnable {
        private final Context context;
        private final Image image;

        ImageSaver(Image image, Context context) {
            this.image = image;
            this.context = context;
        }

        @Override
        public final void run() {
            Log log = Log.begin("RapidCaptureServiceAPI", "save image");
            if (image == null) {
                Log.error("RapidCaptureServiceAPI", "ImageSaver null image");
                log.end();
                return;
            }

            try {
                // A JPEG image has a single plane holding the compressed data, so the buffer's
                // remaining count is the file length.
                ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[byteBuffer.remaining()];
                byteBuffer.get(bytes);
                // With no listener the method returns before saving anything.
                if (listener == null) {
                    Log.error("RapidCaptureServiceAPI", "uriCleanUpListener is null!");
                    return;
                }
                listener.onTakePictureSuccess(bytes, uiModel);
                // Clearing the main handler drops the pending 5-second notifiers, so they never
                // run once a picture has arrived.
                mainHandler.removeCallbacksAndMessages(null);
                // The listener sees the bytes before the write, and onMediaSaved only after the
                // write returns.
                RapidPhotoSaver.saveJpeg(context, bytes);
                listener.onMediaSaved();
                log.end();
            } catch (IllegalStateException ex) {
                Log.error("RapidCaptureServiceAPI", "illegal state exception: " + CameraUtil.getExceptionMessage(ex));
            }

        }
    }

    /**
     * Each of the three callbacks reopens cameraLock, which releases a thread blocked in
     * startPreview or close. Disconnect and error also drop the device and session and report
     * failure.
     */
    private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public final void onDisconnected(@NonNull CameraDevice device) {
            Log.info("RapidCaptureServiceAPI", Log.Domain.WKF, "onDisconnected");
            device.close();
            cameraLock.open();
            cameraDevice = null;
            captureSession = null;
            if (listener != null) {
                listener.onTakePictureFailure();
            }

        }

        @Override
        public final void onError(@NonNull CameraDevice device, int error) {
            Log.info("RapidCaptureServiceAPI", Log.Domain.WKF, "onError! error=" + error);
            device.close();
            cameraLock.open();
            cameraDevice = null;
            captureSession = null;
            if (listener != null) {
                listener.onTakePictureFailure();
            }

        }

        @Override
        public final void onOpened(@NonNull CameraDevice device) {
            // The device is stored before the lock opens, so a startPreview woken by the lock
            // finds it set.
            AbstractCameraSurfaceView.this.cameraDevice = device;
            Log.info("RapidCaptureServiceAPI", Log.Domain.WKF, "onOpened");
            CameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_OPENCAMERA_END", "JLID_CAMERA_OPENCAMERA_END");
            cameraLock.open();
        }
    };

    /**
     * Called on cameraHandler, the handler passed in startPreview. The reader holds at most one
     * image, so this takes the single frame the still request produces.
     */
    private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public final void onImageAvailable(@NonNull ImageReader reader) {
            Log.info("RapidCaptureServiceAPI", "get jpeg data");
            Image image = reader.acquireNextImage();
            if (image == null) {
                Log.error("RapidCaptureServiceAPI", "onImageAvailable GOT NULL IMAGE");
                return;
            }

            // Saving is queued on the camera thread rather than done inside the listener callback.
            cameraHandler.post(new ImageSaver(image, context));
        }
    };

    /**
     * Attached to both the repeating preview request and the AF trigger capture, so results from
     * either can end the precapture phase.
     */
    private HwCaptureCallback afCaptureCallback = new HwCaptureCallback() {
        private void handleAfState(CaptureResult result) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            Log.info("RapidCaptureServiceAPI", "Enter mPreCaptureCallback process ,afState=" + afState);
            // A null AF state, FOCUSED_LOCKED and NOT_FOCUSED_LOCKED all count as done, so capture
            // goes ahead even when focus failed. Scanning states keep waiting.
            if (afState == null || afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                precaptureDone = true;
                RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("isCalledTakePicture=").append(takePictureCalled).append(" ,isInCapture="), inCapture, "RapidCaptureServiceAPI");
                // For example, after startPreview(true) the first locked result sets inCapture and
                // captures. Later repeating results then see inCapture true and skip. If no
                // picture was requested, only precaptureDone is set.
                if (takePictureCalled && !inCapture) {
                    inCapture = true;
                    doCapture();
                }
            }

        }

        @Override
        public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            handleAfState(result);
        }

        @Override
        public final void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult result) {
            super.onCaptureProgressed(session, request, result);
            handleAfState(result);
        }
    };

    /**
     * Callback for the still request that doCapture sends.
     */
    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            long captureEndTime = System.currentTimeMillis();
            // For example, a start time of 1000 ms and completion at 1350 ms report a duration of
            // 350 ms.
            long captureDuration = captureEndTime - captureStartTime;
            ReporterWrap.reportRapidCapturePicture(captureStartTime, "auto", captureDuration, true);
        }

        @Override
        public final void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            if (listener != null) {
                listener.onTakePictureFailure();
            }

        }

        @Override
        public final void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            // The started task runs on the main looper, not on the camera thread.
            callbackHandler.post(captureStartedTask);
            RapidTimer.endTiming();
        }
    };


    /**
     * If getCameraIdList throws, the id list stays empty and construction continues, but
     * openCamera will later return false. An empty list or null characteristics leaves the view
     * without its holder callback.
     */
    AbstractCameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Log log = Log.begin("RapidCaptureServiceAPI", "init");
        // "camera" is the value of Context.CAMERA_SERVICE.
        this.cameraManager = (CameraManager) context.getSystemService("camera");
        if (this.cameraManager == null) {
            Log.error("RapidCaptureServiceAPI", "manager is null");
        } else {
            try {
                this.cameraIds.addAll(Arrays.asList(this.cameraManager.getCameraIdList()));
                if (this.cameraIds.size() <= 0) {
                    Log.error("RapidCaptureServiceAPI", "cameraIds size 0");
                    return;
                }
            } catch (CameraAccessException ex) {
                Log.error("RapidCaptureServiceAPI", "CameraManager get camera id list failed ! msg = " + CameraUtil.getExceptionMessage(ex));
            }
            this.characteristics = RapidUtil.getCachedCameraCharacteristics(context);
            if (this.characteristics != null) {
                Size[] captureSupports = SizeUtil.getCaptureSupports(new SilentCameraCharacteristics(this.characteristics));
                this.rapidCaptureSupported = RapidUtil.isSuperFastCaptureSupported(new SilentCameraCharacteristics(this.characteristics));
                // The field initializer has just left captureSizes empty, so the supported sizes
                // are copied in here.
                if (this.captureSizes.size() == 0) {
                    this.captureSizes = new ArrayList(0);
                    this.captureSizes.addAll(Arrays.asList(captureSupports));
                }

                this.context = context;
                this.getHolder().addCallback(this);
                log.end();
            }
        }
    }

    /**
     * Plays sound clip 0 unless SoundClips reports that sound should be muted for this context.
     */
    public static void playShutterSound(AbstractCameraSurfaceView view) {
        if (!SoundClips.shouldMute(view.context)) {
            SoundClips.playSoundDefault(0, view.context);
        }

    }

    /**
     * Static entry point that receives the view and its new session. The rapid path captures right
     * away and arms a 5-second failure notifier. The other path starts a repeating AF request and
     * then an AF trigger.
     */
    static void onSessionCreated(AbstractCameraSurfaceView view, CameraCaptureSession session) {

        Log.debug("RapidCaptureServiceAPI", "onSessionCreated begin.");
        if (view.cameraDevice == null) {
            Log.error("RapidCaptureServiceAPI", "mCameraDevice is null!");
            if (view.listener == null) {
                return;
            }

            view.listener.onTakePictureFailure();
        } else {
            // Resetting inCapture lets this session's AF results trigger exactly one capture.
            view.inCapture = false;
            view.captureSession = session;
            if (view.rapidCaptureSupported) {
                view.captureStartTime = System.currentTimeMillis();
                // doCapture skips the precapture gate because rapidCaptureSupported is true.
                view.doCapture();
                view.mainHandler.postDelayed(new TakePictureFailureNotifier(view), 5000L);
            } else {
                try {
                    // requestBuilder is only built by startPreview on the non-rapid path, which is
                    // the same condition that leads to this branch.
                    view.requestBuilder.set(CaptureMetadataKeys.fastShotMode, (byte) 1);
                    view.requestBuilder.set(CaptureMetadataKeys.hwCamera2Flag, (byte) 1);
                    // The value 1 is CONTROL_AF_MODE_AUTO, which a trigger-based focus sweep
                    // requires.
                    view.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 1);
                    view.applyCaptureParams(view.requestBuilder.getRequestBuilder());
                    CaptureRequest request = view.requestBuilder.build();
                    // The repeating request keeps the preview surface fed and streams AF states to
                    // afCaptureCallback on the camera thread.
                    view.captureSession.setRepeatingRequest(request, view.afCaptureCallback, view.cameraHandler);
                    view.startAutoFocus();
                } catch (CameraAccessException ex) {
                    if (view.listener != null) {
                        view.listener.onTakePictureFailure();
                    }

                    Log.error("RapidCaptureServiceAPI", "setRepeatingRequest error! msg = " + CameraUtil.getExceptionMessage(ex));
                }

                Log.debug("RapidCaptureServiceAPI", "onSessionCreated end.");
            }

        }
    }

    /**
     * Sends one request with CONTROL_AF_TRIGGER set to 1 (START), built from the shared
     * requestBuilder. Its results go through afCaptureCallback like the repeating ones.
     */
    private void startAutoFocus() {
        Log.info("RapidCaptureServiceAPI", "autoFocus");

        try {
            // The timer restarts here, so on this path the reported duration covers both focusing
            // and capture.
            captureStartTime = System.currentTimeMillis();
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 1);
            captureSession.capture(requestBuilder.build(), afCaptureCallback, cameraHandler);
        } catch (CameraAccessException ex) {
            Log.error("RapidCaptureServiceAPI", "session capture error! msg=" + CameraUtil.getExceptionMessage(ex));
            if (listener != null) {
                listener.onTakePictureFailure();
            }

            return;
        }

        // Arms a 5-second notifier on mainHandler, which ImageSaver cancels when the JPEG arrives.
        mainHandler.postDelayed(new CaptureFailureNotifier(this), 5000L);

        Log.info("RapidCaptureServiceAPI", "autoFocus success");
    }

    /**
     * Either records the request and defers to the AF callback, or builds and sends a still
     * request that targets only the ImageReader.
     */
    private void doCapture() {
        Log log = Log.begin("RapidCaptureServiceAPI", "doCapture");
        // On the non-rapid path, before focus settles, this only sets takePictureCalled, and
        // handleAfState calls back later.
        if (!precaptureDone && !rapidCaptureSupported) {
            takePictureCalled = true;
        } else {
            try {
                if (cameraDevice == null) {
                    Log.error("RapidCaptureServiceAPI", "mCameraDevice is null!");
                    if (listener == null) {
                        return;
                    }

                    listener.onTakePictureFailure();
                    return;
                }

                // Template 2 is TEMPLATE_STILL_CAPTURE. Its single target is the JPEG reader
                // surface, which startPreview must have created.
                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(2);
                builder.addTarget(imageReader.getSurface());
                if (rapidCaptureSupported) {
                    builder.set(CaptureMetadataKeys.fastShotMode, (byte) 1);
                    builder.set(CaptureMetadataKeys.hwCamera2Flag, (byte) 1);
                    builder.set(CaptureRequest.CONTROL_AF_MODE, 1);
                }

                // This flag is applied on both paths whenever these two checks pass.
                if (FeatureSupport.isHwFlagSupported() && Util.isAlgoArch1()) {
                    builder.set(CaptureMetadataKeys.hwCamera2Flag, (byte) 1);
                }

                CaptureRequest.Key<Size> thumbnailSize = CaptureRequest.JPEG_THUMBNAIL_SIZE;
                double aspectRatio = this.getAspectRatio();
                CameraCharacteristics characteristics = this.characteristics;
                Size[] availableThumbnailSizes;
                if(characteristics != null){
                    availableThumbnailSizes = characteristics.get(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);
                }else{
                    availableThumbnailSizes = null;
                }
                // The thumbnail size follows the subclass's aspect ratio. Null characteristics
                // pass a null size list to SizeUtil.
                builder.set(thumbnailSize, SizeUtil.getThumbnailMaxSizeForRatio(aspectRatio, availableThumbnailSizes));
                int jpegOri = getJpegOrientation();
                builder.set(CaptureRequest.JPEG_ORIENTATION, jpegOri);
                // Subclass capture parameters come after the defaults above, and characteristic
                // parameters come last, so each can override what precedes it.
                applyCaptureParams(builder);
                applyCharacteristicParams(builder, characteristics);
                if (captureSession == null) {
                    Log.error("RapidCaptureServiceAPI", "mCaptureSession is null!");
                    return;
                }
                CaptureRequest.Key<Byte> hwCamera2FlagKey = CaptureMetadataKeys.hwCamera2Flag;
                Log.debug("RapidCaptureServiceAPI", "doCapture before " + hwCamera2FlagKey + " : " + builder.get(hwCamera2FlagKey));

                // A null handler makes camera2 deliver captureCallback on the calling thread's
                // looper.
                captureSession.capture(builder.build(), captureCallback, null);

            } catch (CameraAccessException ex) {
                if (listener != null) {
                    listener.onTakePictureFailure();
                }

                Log.error("RapidCaptureServiceAPI", "doCapture error! msg = " + CameraUtil.getExceptionMessage(ex));
            }

            log.end();
        }
    }

    /**
     * Combines the UI rotation, corrected by RapidOrientationHelper's compensation, with the back
     * or front characteristics chosen by the facing of camera id 0.
     */
    private int getJpegOrientation() {
        SilentCameraCharacteristics cameraCharacteristics;
        if (HwCameraAdapterWrap.getCameraAbility().isBackFacingCamera((String) this.cameraIds.get(0))) {
            cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        } else {
            cameraCharacteristics = CameraUtil.getFrontCameraCharacteristics();
        }

        int jpegRotationDegree = CameraUtil.getJpegRotation(LandscapeUtil.getUiRotateDegreeToPost(RapidOrientationHelper.getCompensation()), cameraCharacteristics);
        Log.info("RapidCaptureServiceAPI", "jpegOrientation = {}", new Integer[]{jpegRotationDegree});
        return jpegRotationDegree;
    }

    /**
     * Wraps each surface in its own OutputConfiguration, and a null or empty list yields a session
     * with no outputs. Session type 0 is SESSION_REGULAR, and callbacks run on cameraHandler
     * through the executor.
     */
    private SessionConfiguration createSessionConfiguration(ArrayList surfaces) {
        ArrayList outputConfiguration = new ArrayList(10);
        if (surfaces != null && !surfaces.isEmpty()) {
            Iterator iterator = surfaces.iterator();

            while (iterator.hasNext()) {
                Surface surface = (Surface) iterator.next();
                outputConfiguration.add(new OutputConfiguration(surface));
            }
        }

        HandlerExecutor executor = new HandlerExecutor(this.cameraHandler);
        CaptureSessionCallback sessionCallback = new CaptureSessionCallback(this);
        return new SessionConfiguration(0, outputConfiguration, executor, sessionCallback);
    }

    /**
     * Applied to the repeating AF request and to each still request.
     */
    protected abstract void applyCaptureParams(CaptureRequest.Builder builder);

    /**
     * Applied to the preview-template builder that becomes the session parameters.
     */
    protected abstract void applyPreviewParams(CaptureRequest.Builder builder);

    /**
     * Applied to still requests only, after applyCaptureParams.
     */
    protected abstract void applyCharacteristicParams(CaptureRequest.Builder builder, CameraCharacteristics characteristics);

    /**
     * Must follow openCamera, because it waits on cameraLock until the device callback. Without a
     * holder it sets previewNeeded to false, and surfaceCreated later replays it with the stored
     * flag.
     */
    final void startPreview(boolean isCalledTakePicture) {
        Log log = Log.begin("RapidCaptureServiceAPI", "startPreview");
        this.takePictureCalled = isCalledTakePicture;
        if (this.surfaceHolder != null) {
            this.precaptureDone = false;
            // Waits with no timeout. Before any openCamera the lock is still open, so this returns
            // immediately and cameraDevice is null.
            this.cameraLock.block();
            Log logCamera = Log.begin("RapidCaptureServiceAPI", "createCameraPreviewSession");
            if (this.cameraDevice == null) {
                Log.error("RapidCaptureServiceAPI", "mCameraDevice is null");
            } else {
                try {
                    // Template 1 is TEMPLATE_PREVIEW. This builder always supplies the session
                    // parameters, and on the non-rapid path it is also wrapped as requestBuilder
                    // for autofocus.
                    android.hardware.camera2.CaptureRequest.Builder builder1 = this.cameraDevice.createCaptureRequest(1);
                    if (!this.rapidCaptureSupported) {
                        // Only the non-rapid path adds the display surface, because it needs a
                        // live preview for autofocus. The rapid session outputs to the JPEG reader
                        // only.
                        Surface surface = this.surfaceHolder.getSurface();
                        this.surfaces.add(surface);
                        this.requestBuilder = new CaptureRequestBuilder(new CaptureRequest.Builder[]{builder1});
                        this.requestBuilder.addTarget(surface);
                    } else if (this.characteristics != null && CameraUtil.isSupportRapidCaptureJpegRotation(new SilentCameraCharacteristics(this.characteristics))) {
                        // Sets the jpegRotation key in the session parameters when the
                        // characteristics report support for it.
                        builder1.set(CaptureMetadataKeys.jpegRotation, 1);
                    }

                    // A null size leaves imageReader unset, so no JPEG surface is added to the
                    // session.
                    Size optimalSize = this.chooseOptimalSize(this.captureSizes);
                    if (optimalSize == null) {
                        Log.error("RapidCaptureServiceAPI", "optimalSize is null!");
                    } else {
                        // maxImages 1 means a second image cannot be acquired until the first is
                        // closed.
                        this.imageReader = ImageReader.newInstance(optimalSize.getWidth(), optimalSize.getHeight(), ImageFormat.JPEG, 1);
                        // maxImages 1 means a second image cannot be acquired until the first is
                        // closed.
                        this.imageReader.setOnImageAvailableListener(this.imageAvailableListener, this.cameraHandler);
                    }

                    if (this.imageReader != null) {
                        this.surfaces.add(this.imageReader.getSurface());
                    }

                    if (FeatureSupport.isHwFlagSupported() && Util.isAlgoArch1()) {
                        builder1.set(CaptureMetadataKeys.hwCamera2Flag, (byte) 1);
                    }

                    this.applyPreviewParams(builder1);
                    SessionConfiguration sessionConfiguration = this.createSessionConfiguration(this.surfaces);
                    sessionConfiguration.setSessionParameters(builder1.build());
                    CaptureRequest.Key<Byte> hwCamera2FlagKey = CaptureMetadataKeys.hwCamera2Flag;
                    Log.debug("RapidCaptureServiceAPI", "createCaptureSession before getSessionParameters " + sessionConfiguration.getSessionParameters().get(hwCamera2FlagKey));
                    Log.info("RapidCaptureServiceAPI", "create capture session, surfaces: [ {} ]", new List[]{this.surfaces});
                    // Session creation is asynchronous, and the CaptureSessionCallback built in
                    // createSessionConfiguration receives the outcome.
                    this.cameraDevice.createCaptureSession(sessionConfiguration);
                } catch (CameraAccessException ex) {
                    if (this.listener != null) {
                        this.listener.onTakePictureFailure();
                    }

                    Log.error("RapidCaptureServiceAPI", "createCaptureSession error! msg = " + CameraUtil.getExceptionMessage(ex));
                }

                logCamera.end();
            }
        } else {
            Log.error("RapidCaptureServiceAPI", "holder not ready");
            this.previewNeeded = false;
        }

        log.end();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.uiModel.updateForRapid(this.getContext());
    }

    /**
     * Waits at most 1000 ms for a pending open, then proceeds either way. Teardown runs in order:
     * session, surfaces, reader, device.
     */
    final synchronized void close() {
        Log log = Log.begin("RapidCaptureServiceAPI", "close");
        if (this.cameraLock.block(1000L)) {
            Log.info("RapidCaptureServiceAPI", "get condition and close camera.");
        }

        if (this.captureSession != null) {
            try {
                Log.info("RapidCaptureServiceAPI", "abortCaptures");
                // abortCaptures drops in-flight requests. Its exceptions are only logged, because
                // the finally block closes the session regardless.
                this.captureSession.abortCaptures();
            } catch (CameraAccessException | IllegalStateException ex) {
                Log.debug("RapidCaptureServiceAPI", "CaptureSession abortCaptures failed! msg = {}", new String[]{CameraUtil.getExceptionMessage(ex)});
            } finally {
                this.captureSession.close();
            }

            this.captureSession = null;
        }

        Iterator iterator = surfaces.iterator();

        while (iterator.hasNext()) {
            Surface surface = (Surface) iterator.next();
            Log.debug("RapidCaptureServiceAPI", "release surface: {}", new String[]{Integer.toHexString(surface.hashCode())});
            // This releases the holder surface on the non-rapid path as well as the reader
            // surface.
            surface.release();
        }

        this.surfaces.clear();
        if (this.imageReader != null) {
            // The listener is detached before closing so no further image callbacks arrive.
            this.imageReader.setOnImageAvailableListener( (ImageReader.OnImageAvailableListener) null, (Handler) null);
            this.imageReader.close();
            this.imageReader = null;
        }

        if (this.cameraDevice != null) {
            Log.info("RapidCaptureServiceAPI", "close device");
            this.cameraDevice.close();
            this.cameraDevice = null;
        }

        log.end();
    }

    /**
     * Size changes need no action and are only logged.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.info("RapidCaptureServiceAPI", "Surface Changed to: {}x{}", new Integer[]{width, height});
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.info("RapidCaptureServiceAPI", "enter: surfaceCreated");
        this.surfaceHolder = holder;
        // previewNeeded is false only when an earlier startPreview found no holder, so the
        // deferred call runs once and the flag is restored.
        if (!this.previewNeeded) {
            this.startPreview(this.takePictureCalled);
            this.previewNeeded = true;
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.info("RapidCaptureServiceAPI", "enter: surfaceDestroyed");
        // With the holder cleared, a later startPreview takes the deferred path instead of using a
        // dead surface.
        this.surfaceHolder = null;
    }

    /**
     * Returning null means no ImageReader is created.
     */
    protected abstract Size chooseOptimalSize(ArrayList sizes);

    /**
     * Used only to pick the JPEG thumbnail size.
     */
    protected abstract double getAspectRatio();

    final boolean isRapidCapture() {
        return this.rapidCaptureSupported;
    }

    /**
     * Returns false when there are no camera ids. Otherwise it returns true as soon as the open is
     * queued, before the camera is open, and deviceStateCallback reports the result.
     */
    final boolean openCamera()  {
        if (this.cameraIds.size() <= 0) {
            Log.error("RapidCaptureServiceAPI", "cameraIds size 0");
            return false;
        } else {
            final Log log = Log.begin("RapidCaptureServiceAPI", "open");
            // The lock is closed before posting, so a startPreview called right after this blocks
            // until a device callback or failure reopens it.
            this.cameraLock.close();
            if (this.cameraHandler == null) {
                this.cameraHandler = new Handler(HandlerThreadUtil.getLooper());
            }
            final AbstractCameraSurfaceView view = this;


            cameraHandler.post(() -> {
                ConditionVariable cameraLock = view.cameraLock;

                try {
                    // 0 is PERMISSION_GRANTED. On denial the lock is reopened so waiting threads
                    // don't block forever.
                    if (ContextCompat.checkSelfPermission(view.getContext(), "android.permission.CAMERA") != 0) {
                        cameraLock.open();
                        if (view.listener != null) {
                            view.listener.onTakePictureFailure();
                        }
                    } else {
                        view.cameraManager.openCamera((String)view.cameraIds.get(0), view.deviceStateCallback, view.cameraHandler);
                    }
                } catch (CameraAccessException ex) {
                    cameraLock.open();
                    if (view.listener != null) {
                        view.listener.onTakePictureFailure();
                    }

                    Log.error("RapidCaptureServiceAPI", "open camera error! msg = " + CameraUtil.getExceptionMessage(ex));

                }

            });
            log.end();
            return true;
        }
    }

    /**
     * onTakePictureSuccess receives the bytes before they are written, and onMediaSaved fires
     * after the write.
     */
    public interface Listener {
        void onTakePictureSuccess(byte[] data, BaseUiModel uiModel);

        void onTakePictureFailure();

        void onMediaSaved();
    }

}
