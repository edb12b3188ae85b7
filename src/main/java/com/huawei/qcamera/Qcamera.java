/*
 * A minimal still-camera activity built on the legacy android.hardware.Camera API through
 * CameraWrapper. A CameraStartUpThread opens the camera off the UI thread, waits on cameraOpened
 * until onResume, then chooses a preview size and starts preview. onPause cancels and joins it,
 * and a camera switch starts a new one. The int previewState is shared by every path: 0 stopped, 1
 * previewing and ready, 2 capturing, 3 switching. Captures come from the button or a volume-key
 * release; they set size and rotation, and PictureTakenCallback restarts preview and queues the
 * JPEG to ImageFileSaver. Orientation and thumbnail controllers rotate the buttons and fill the
 * gallery thumbnail.
 */
package com.huawei.qcamera;

import com.huawei.camera.R;
import com.huawei.qcamera.util.FileUtil;
import com.huawei.qcamera.util.ImageFileNamer;
import com.huawei.qcamera.util.ImageFileSaver;
import com.huawei.qcamera.util.SaveRequest;
import app.camera.hardware.CameraWrapper;
import app.hint.FadingHintHelper;
import app.util2.ScreenOnKeeper;
import app.util2.ThumbnailLoader;
import surfaceinfo.FeatureSwitch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.exif.Exif;
import com.huawei.qcamera.control.OrientationController;
import com.huawei.qcamera.control.ThumbnailController;
import com.huawei.qcamera.ui.PreviewFrameLayout;
import com.huawei.qcamera.ui.Rotatable;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Camera activity with preview, capture and camera switching.
 */
public class Qcamera extends Activity implements SurfaceHolder.Callback {
    /**
     * Checked by the startup thread; a missing grant is requested with request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static final String[] PERMISSIONS = new String[]{
            "android.permission.CAMERA",
    };

    /**
     * Package-private so PreviewFrameCallback can read it. Written by the startup thread, and null
     * whenever no camera is open; onPause and camera switching release and clear it.
     */
    CameraWrapper cameraManager;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private FadingHintHelper fadingHintHelper;

    private ImageView thumbnailView;
    private ImageFileSaver imageSaver;
    /**
     * True only while onPause is cancelling and joining the startup thread, so the thread leaves
     * clearing cameraStartUpThread to onPause.
     */
    private boolean pausing;
    private int cameraId = 0;
    /**
     * Non-null while a startup thread is running or not yet joined; surfaceCreated then leaves
     * starting preview to that thread.
     */
    private CameraStartUpThread cameraStartUpThread;
    /**
     * The startup thread blocks on this after opening the camera; onResume opens it, and nothing
     * in this class closes it again.
     */
    private ConditionVariable cameraOpened = new ConditionVariable();
    /**
     * 0 stopped, 1 preview running (the only state isPreviewReady accepts), 2 capture in progress,
     * 3 switching cameras.
     */
    private int previewState = 0;
    /**
     * Rotation sent with the last capture; the picture callback combines it with the EXIF
     * orientation to decide whether width and height swap.
     */
    private int pictureRotation;
    /**
     * Raw degrees from the orientation listener; while still unknown, captures use rotation 0.
     */
    private int deviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Cached parameters, re-read after each setParameters so the cache holds what the driver
     * accepted.
     */
    private Camera.Parameters cameraParameters;
    /**
     * Fixed from the configuration at creation and used to lock the orientation; the orientation
     * listener adds 90 degrees when it is set.
     */
    private boolean landscape = true;
    /**
     * Set once any thumbnail update arrives; until then the gallery button does nothing.
     */
    private boolean hasPicture;
    private View captureButton;
    private View switchCameraButton;
    private View closeButton;

    private ThumbnailController thumbnailController;
    private ScreenOnKeeper interactionHelper;
    private OrientationController orientationController;

    static boolean isPreviewReady(Qcamera instance) {
        return instance.previewState == 1;
    }

    /**
     * Also clears the field, so later checks see no camera even if none was open.
     */
    static void releaseCamera(Qcamera instance) {
        if (instance.cameraManager != null) {
            instance.cameraManager.release();
            instance.previewState = 0;
        }
        instance.cameraManager = null;
    }

    /**
     * State 3 makes isPreviewReady false, so capture, gallery and another switch are ignored until
     * the new thread's startPreview sets 1.
     */
    static void markSwitching(Qcamera instance) {
        instance.previewState = 3;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        Log.info("QCamera", "onCreate enter");
        // Locks the activity to whichever orientation it was created in, before super.onCreate.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Log.info("QCamera", "setRequestedOrientation = {}", landscape);
        setRequestedOrientation(!landscape ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        Window window = getWindow();
        // The flag value is read reflectively from a static field and passed to the reflective
        // call below. Failures there are only logged and creation continues.
        int flags = ReflectClass.getIntStaticFieldValue(WindowManager.LayoutParams.class,
                "PRIVATE_FLAG_HIDE_NAVI_BAR");
        // Hide the navigation bar through the hidden addPrivateFlags API.
        if (window != null) {
            try {
                window.getClass().getMethod("addPrivateFlags", new Class[]{ int.class })
                        .invoke(window, new Object[]{ flags });
            } catch (NoSuchMethodException e) {
                Log.error("e", "NoSuchMethodException " + e.getLocalizedMessage());
            } catch (SecurityException | IllegalArgumentException | InvocationTargetException
                    | IllegalAccessException e) {
                Log.error("e", "invokeMethod failed" + CameraUtil.getExceptionMessage(e));
            }
        } else {
            Log.error("e", "invokeMethod: obj = " + window + ", methodName = addPrivateFlags");
        }
        // Started before the layout is set. It opens the camera at once but blocks on cameraOpened
        // until onResume, so preview size selection and preview start happen after resume.
        cameraStartUpThread = new CameraStartUpThread();
        cameraStartUpThread.start();
        setContentView(R.layout.activity_qcamera);

        orientationController = new OrientationController(this, SensorManager.SENSOR_DELAY_NORMAL);
        interactionHelper = new ScreenOnKeeper(this);
        thumbnailController = new ThumbnailController(getContentResolver());

        // The listeners are the anonymous fields declared further down; field initializers run
        // before onCreate, so they are non-null here.
        orientationController.addListener(orientationListener);
        thumbnailController.addListener(thumbnailUpdateListener);
        fadingHintHelper = new FadingHintHelper((TextView) findViewById(R.id.status_text));
        switchCameraButton = findViewById(R.id.switch_camera_btn);
        captureButton = findViewById(R.id.capture_btn);
        PreviewFrameLayout previewFrameLayout = findViewById(R.id.frame_layout);
        previewFrameLayout.updateAspectRatio();
        thumbnailView = findViewById(R.id.thumbnail);
        surfaceView = findViewById(R.id.surface_view);
        closeButton = findViewById(R.id.btnCamera);

        // Surface lifecycle callbacks come to this activity: surfaceCreated, surfaceChanged and
        // surfaceDestroyed below.
        surfaceView.getHolder().addCallback(this);

        switchCameraButton.setOnClickListener(switchClickListener);
        captureButton.setOnClickListener(captureClickListener);
        thumbnailView.setOnClickListener(galleryClickListener);
        closeButton.setOnClickListener(closeClickListener);
        Log.info("QCamera", "onCreate exit");
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        orientationController.release();
        interactionHelper.detachActivity();
        thumbnailController.release();
    }

    @Override
    protected final void onResume() {
        Log.info("QCamera", "onResume enter");
        super.onResume();

        // A fresh saver for each resume; onPause finishes it and clears it.
        imageSaver = new ImageFileSaver(getContentResolver());
        orientationController.enable();
        interactionHelper.lockScreenOn();
        thumbnailController.loadThumbnail();
        // On the first resume the thread from onCreate is still set, so no second thread starts.
        // After a pause the thread was cleared and the state reset to 0, so a new one is started.
        if (previewState == 0 && cameraStartUpThread == null) {
            cameraStartUpThread = new CameraStartUpThread();
            cameraStartUpThread.start();
        }
        // Releases a startup thread waiting in block(); since it stays open, later threads pass
        // block() immediately.
        cameraOpened.open();
        Log.info("QCamera", "onResume exit");
    }

    @Override
    protected final void onPause() {
        Log.info("QCamera", "onPause enter");
        super.onPause();

        try {
            // pausing stops the thread from clearing cameraStartUpThread itself while this method
            // joins and clears it. The thread may already be clearing it, so it is read once.
            pausing = true;
            CameraStartUpThread startUpThread = cameraStartUpThread;
            if (startUpThread != null) {
                // cancel sets the flag the thread checks between steps; join waits until its run
                // method returns.
                startUpThread.cancel();
                startUpThread.join();
                cameraStartUpThread = null;
                // Setting 1 makes stopPreview below see a non-zero state, so the driver's preview
                // is stopped even if the thread had already started it.
                previewState = 1;
            }
            pausing = false;
        } catch (InterruptedException e) {
            Log.error("QCamera", "waitCameraStartUpThread: " + e.getMessage());
        }
        // Preview is stopped before the camera is released.
        stopPreview();
        // Covers the preview again; the next startPreview sees it visible and registers the
        // one-shot frame callback that hides it.
        findViewById(R.id.preview_overlay).setVisibility(View.VISIBLE);
        if (cameraManager != null) {
            cameraManager.release();
            previewState = 0;
        }
        cameraManager = null;

        orientationController.disable();
        interactionHelper.allowScreenOff();
        thumbnailController.cancelPendingTasks();

        if (imageSaver != null) {
            imageSaver.finish();
            imageSaver = null;
        }
        Log.info("QCamera", "onPause exit");
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder surfaceHolder) {
        Log.info("QCamera", "surfaceCreated enter=" + surfaceHolder);
        // Kept for startPreview, which refuses to run without a holder.
        this.surfaceHolder = surfaceHolder;
        // No camera yet: the startup thread will later use the holder stored above.
        if (cameraManager == null) {
            Log.info("QCamera", "surfaceCreated");
            return;
        }
        cameraManager.setPreviewDisplay(surfaceHolder);
        // A startup thread is still running and starts preview itself.
        if (cameraStartUpThread != null) {
            return;
        }
        if (previewState == 0) {
            startPreview();
        }
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder surfaceHolder, final int format,
                                     final int width, final int height) {
        Log.info("QCamera", "surfaceChanged = {}, width = {}, height = {}", surfaceHolder,
                width, height);
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        Log.info("QCamera", "surfaceDestroyed = {}", surfaceHolder);
        // Cleared so startPreview will not use a destroyed surface.
        this.surfaceHolder = null;
        stopPreview();
    }

    private void takePicture() {
        // Only a running preview (state 1) accepts a capture; presses during a capture, a switch
        // or while stopped are dropped.
        if (!isPreviewReady(this)) {
            return;
        }
        // When storage is short a hint is shown and the state stays 1, so the user can retry.
        if (!FileUtil.getAvailableSpace(getContentResolver())) {
            if (fadingHintHelper != null) {
                fadingHintHelper.showHint();
            }
            return;
        }
        // State 2 blocks further captures, gallery opening and switching until the picture
        // callback restarts preview.
        previewState = 2;
        List<Camera.Size> sizes = cameraParameters.getSupportedPictureSizes();
        Camera.Size pictureSize = null;
        if (sizes != null) {
            // Picks the 4:3 size with the largest height, with tolerance 0.001. For example, from
            // 4000x3000, 1600x1200 and 1920x1080 it picks 4000x3000, and 1920x1080 (ratio 1.78) is
            // rejected. With no 4:3 size, the current size is kept.
            for (Camera.Size size : sizes) {
                final double cameraPictureRatio = 1.3333333333333333;
                if (Math.abs((double) size.width / (double) size.height - cameraPictureRatio) <= 0.001
                        && (pictureSize == null || pictureSize.height < size.height)) {
                    pictureSize = size;
                }
            }
        }
        if (pictureSize != null) {
            cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
            Log.debug("QCamera", "setPictureSize pictureSize:h = {} , w = {}", pictureSize.height,
                    pictureSize.width);
        }
        int orientation = deviceOrientation;
        int cameraId = this.cameraId;
        int rotate = 0;

        // Front cameras are mirrored, so the device angle is subtracted. Example: a back sensor at
        // 90 with the device at 270 gives (90+270)%360 = 0; a front sensor at 270 with the device
        // at 90 gives (270-90+360)%360 = 180.
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotate = (info.orientation - orientation + 360) % 360;
            } else {
                rotate = (info.orientation + orientation) % 360;
            }
        }
        pictureRotation = rotate;
        cameraParameters.setRotation(pictureRotation);

        // Size and rotation must reach the driver before takePicture, or the capture uses the old
        // values.
        cameraManager.setParameters(cameraParameters);
        cameraManager.takePicture(new PictureTakenCallback());
    }

    private void startPreview() {
        // Both the startup thread and surfaceCreated call this, and whichever comes first may find
        // the other's part missing.
        if (cameraManager == null || surfaceHolder == null) {
            Log.warn("QCamera",
                    "startPreview return because of qcameraManager : " + cameraManager + " , cameraSurfaceHolder : "
                            + surfaceHolder);
            return;
        }

        // A running preview is stopped first, so this also serves as a restart after a capture.
        if (previewState != 0) {
            stopPreview();
        }
        // Match the preview to the current display rotation.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        int displayOrientation;
        // Example: a front sensor at 270 with display rotation 0 gives (360-270)%360 = 90; a back
        // sensor at 90 with display rotation 90 gives (90-90+360)%360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        cameraManager.setDisplayOrientation(displayOrientation);
        cameraManager.setPreviewDisplay(surfaceHolder);
        cameraManager.startPreview();

        // Continuous-picture focus and auto flash are applied only when listed as supported; if
        // neither applies, parameters are not written at all.
        boolean isFocusModeSetSuccess = false;
        if (cameraParameters.getSupportedFocusModes() != null
                && cameraParameters.getSupportedFocusModes()
                .contains("continuous-picture")) {
            cameraParameters.setFocusMode("continuous-picture");
            isFocusModeSetSuccess = true;
        }

        boolean isFlashModeSetSuccess = false;
        if (cameraParameters.getSupportedFlashModes() != null
                && cameraParameters.getSupportedFlashModes()
                .contains("auto")) {
            cameraParameters.setFlashMode("auto");
            isFlashModeSetSuccess = true;
        }

        if (isFlashModeSetSuccess || isFocusModeSetSuccess) {
            cameraManager.setParameters(cameraParameters);
            cameraParameters = cameraManager.getParameters();
        }

        // Set after the preview has started, which re-enables capture, gallery and switching.
        previewState = 1;
        // The overlay is visible only for the first start after creation or a pause, so the
        // one-shot callback is registered only then.
        if (findViewById(R.id.preview_overlay).getVisibility() == View.VISIBLE) {
            cameraManager.setOneShotPreviewCallback(new PreviewFrameCallback(this));
        }
    }

    private void stopPreview() {
        // The driver call is skipped when there is no camera or the state is already 0; the state
        // always ends at 0.
        if (cameraManager != null && previewState != 0) {
            Log.info("QCamera", "stopPreview");
            cameraManager.stopPreview();
        }
        previewState = 0;
    }

    /**
     * Chooses the 4:3 preview size whose height is nearest the screen's shorter side, else the
     * nearest height of any ratio. Example: a 1080x2340 screen gives a target of 1080; from
     * 1440x1080, 1280x960 and 640x480 it picks 1440x1080 with difference 0. With a null list,
     * nothing is chosen but parameters are still written and re-read.
     */
    static void choosePreviewSize(Qcamera instance) {
        Camera.Size optimalSize = null;
        List<Camera.Size> sizes = instance.cameraParameters.getSupportedPreviewSizes();
        if (sizes != null) {
            double minDiff = Double.MAX_VALUE;

            double targetAspectRatio = 1.3333333333333333;
            Point point = new Point();
            instance.getWindowManager().getDefaultDisplay().getSize(point);
            final int height = MathUtil.min(point.x, point.y);
            for (Camera.Size size : sizes) {
                final double ratio = (double) size.width / (double) size.height;
                if (Math.abs(ratio - targetAspectRatio) > 0.001) {
                    continue;
                }
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
            if (optimalSize == null) {
                Log.warn("e", "No preview size match the aspect ratio");
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - height) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - height);
                    }
                }
            }
        }

        Camera.Size size = instance.cameraParameters.getPreviewSize();
        // The size is written only when it differs from the current one.
        if (optimalSize != null && !size.equals(optimalSize)) {
            instance.cameraParameters.setPreviewSize(optimalSize.width, optimalSize.height);
            instance.cameraManager.setParameters(instance.cameraParameters);
            instance.cameraParameters = instance.cameraManager.getParameters();
        }
        // Parameters are written and re-read once more in every case, so the cache matches the
        // driver when the startup thread goes on to startPreview.
        instance.cameraManager.setParameters(instance.cameraParameters);
        instance.cameraParameters = instance.cameraManager.getParameters();
    }

    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key restarts the keep-screen-on period.
        if (interactionHelper != null) {
            interactionHelper.renewScreenOn();
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Volume keys are consumed on press and capture on release, so holding a key repeats only
        // these consumed presses and gives a single capture.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyUp(keyCode, event);
        }
        takePicture();
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode,
                                                 @NonNull final String[] permissions,
                                                 @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one the startup thread uses. Any denied entry finishes the
        // activity; an empty result array finishes nothing.
        if (requestCode == 1) {
            for (final int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    SecurityUtil.safeFinishActivity(this);
                    return;
                }
            }
        }
    }

    /**
     * Opens the camera and starts preview off the UI thread. At most one is kept in
     * cameraStartUpThread, and onPause cancels and joins it.
     */
    private final class CameraStartUpThread extends Thread {
        /**
         * Volatile because cancel runs on the UI thread while run reads the flag on this thread.
         */
        private volatile boolean cancelled;

        public final void cancel() {
            cancelled = true;
            interrupt();
        }

        @Override
        public final void run() {
            if (ActivityUtil.hasPermission(Qcamera.this, Qcamera.PERMISSIONS)) {
                // The flag is checked before opening and again between steps, so a cancel from
                // onPause cuts the remaining work short and its join returns sooner; car devices
                // never open the camera here.
                if (!cancelled && !FeatureSwitch.isCarDevice()) {
                    Log beginTs = Log.begin("QCamera", "CameraStartUpThread");
                    Log beginOpenCamera = Log.begin("QCamera", "openCamera");
                    // The camera and parameter fields are written on this thread and later read on
                    // the UI thread.
                    cameraManager = CameraWrapper.open(cameraId);
                    cameraParameters = cameraManager.getParameters();
                    beginOpenCamera.end();
                    // Holds the choice of preview size and the preview start until onResume has
                    // opened the condition.
                    cameraOpened.block();
                    if (!cancelled) {
                        choosePreviewSize(Qcamera.this);
                        if (!cancelled) {
                            startPreview();
                            beginTs.end();
                        }
                    }
                }
                // While onPause is joining, it clears the field itself afterwards.
                if (!pausing) {
                    cameraStartUpThread = null;
                }
            } else {
                // No camera is opened; the result comes back in onRequestPermissionsResult, which
                // finishes the activity on denial.
                Qcamera.this.requestPermissions(PERMISSIONS, 1);
            }
        }
    }

    private final class PictureTakenCallback implements Camera.PictureCallback {
        PictureTakenCallback() {
        }

        @Override
        public final void onPictureTaken(byte[] data, Camera camera) {
            // Without data or a camera, nothing is saved and preview is not restarted here.
            if (data == null || camera == null) {
                Log.error("QCamera", "onPictureTaken result error");
                return;
            }
            // Restarting preview first sets the state back to 1, so the next capture is accepted
            // while this one is saved.
            startPreview();
            Camera.Size size = camera.getParameters().getPictureSize();
            Log.debug("QCamera", "onPictureTaken pictureSize:h = {} , w = {}", size.height,
                    size.width);
            Log.debug("QCamera", "onPictureTaken length = {}", data.length);
            // Payloads of 8 bytes or fewer are logged but not decoded or saved.
            if (data.length > 8) {
                Camera.Size pictureSize = cameraParameters.getPictureSize();
                int orientation = Exif.getOrientation(Exif.getExif(data));
                int width;
                int height;
                // Example: EXIF 90 with rotation 0 gives 90%180 ≠ 0, so 4000x3000 is recorded as
                // 3000x4000; EXIF 0 with rotation 180 keeps 4000x3000.
                if ((orientation + pictureRotation) % 180 == 0) {
                    width = pictureSize.width;
                    height = pictureSize.height;
                } else {
                    width = pictureSize.height;
                    height = pictureSize.width;
                }
                if (thumbnailController != null) {
                    // The thumbnail is decoded from the same JPEG bytes, and its update listener
                    // later sets hasPicture.
                    thumbnailController.decodeThumbnail(data);
                }
                long taken = System.currentTimeMillis();
                SaveRequest qCameraData = new SaveRequest();
                qCameraData.setData(data);
                String title = ImageFileNamer.createJpegName(System.currentTimeMillis());
                qCameraData.setDateTime(title);
                long timeMillis = taken;
                qCameraData.setTimeMillis(timeMillis);
                qCameraData.setWidth(width);
                qCameraData.setHeight(height);
                qCameraData.setOrientation(orientation);
                // The request is handed to the saver created in onResume.
                imageSaver.addImage(qCameraData);
            }
        }
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SecurityUtil.safeFinishActivity(Qcamera.this);
        }
    };

    private OrientationController.OrientationChangedLisenter orientationListener
            = new OrientationController.OrientationChangedLisenter() {
        private ViewGroup rotatableGroup;

        @Override
        public void onOrientationChanged(int orientation) {
            // The raw angle is stored for capture rotation before the landscape adjustment below.
            Qcamera.this.deviceOrientation = orientation;
            if (Qcamera.this.landscape) {
                // Example: in landscape a reported 270 becomes (90+270)%360 = 0 for the buttons.
                orientation = (90 + orientation) % 360;
            }
            // Looked up once and cached in this listener.
            if (rotatableGroup == null) {
                rotatableGroup = findViewById(R.id.layout_btn);
            }
            ViewGroup viewGroup = rotatableGroup;
            if (viewGroup == null) {
                Log.debug("QCamera", "viewGroup is null");
                return;
            }
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View view = viewGroup.getChildAt(i);
                // Only children implementing Rotatable are turned, with the animate flag set.
                if (view instanceof Rotatable) {
                    ((Rotatable) view).setOrientation(orientation, true);
                }
            }
        }
    };

    private View.OnClickListener galleryClickListener = new View.OnClickListener() {
        private Intent intent = null;

        @Override
        public void onClick(View view) {
            // The gallery opens only once a picture exists and preview is running, not during a
            // capture or switch.
            if (!hasPicture) {
                Log.warn("QCamera", "these is no picture in gallery");
                return;
            }
            if (!isPreviewReady(Qcamera.this)) {
                return;
            }
            // Built on first use and reused for later clicks.
            if (intent == null) {
                intent = new Intent();
                intent.setAction("com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA");
                intent.putExtra("local-merge-camera-album", true);
                intent.putExtra("is-kids-mode", true);
                intent.setType("image/*");
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.error("QCamera", "no appmarket" + e.getMessage());
            }
        }
    };

    private ThumbnailController.ThumbnailUpdatedListener thumbnailUpdateListener
            = new ThumbnailController.ThumbnailUpdatedListener() {
        @Override
        public void onThumbnailUpdated(ThumbnailLoader thumbnail) {
            hasPicture = true;
            if (thumbnailView == null) {
                thumbnailView = findViewById(R.id.thumbnail);
            }
            if (thumbnail == null) {
                Log.error("QCamera", "thumbnail is null");
                return;
            }
            ImageView view = thumbnailView;
            Bitmap bitmap = thumbnail.getThumbnail();
            // Non-square bitmaps are first cropped to a centered square, then given rounded
            // corners.
            bitmap = bitmap == null || bitmap.getWidth() == bitmap.getHeight() ? bitmap : decodeBitmapToSquare(bitmap);
            view.setImageBitmap(bitmap == null ? null : decodeBitmapToRoundedCorner(bitmap));
        }

        private Bitmap decodeBitmapToSquare(Bitmap bitmap) {
            Bitmap output;
            // Here width holds the bitmap height and height its width. Example: 300 wide by 500
            // tall crops from (0, 100) with side 300; 500 wide by 300 tall crops from (100, 0)
            // with side 300.
            int width = bitmap.getHeight();
            int height = bitmap.getWidth();
            if (width > height) {
                output = Bitmap.createBitmap(bitmap, 0, (width - height) / 2, height, height);
            } else {
                output = Bitmap.createBitmap(bitmap, (height - width) / 2, 0, width, width);
            }
            return output;
        }

        private Bitmap decodeBitmapToRoundedCorner(Bitmap bitmap) {
            // Draws an antialiased rounded shape with a corner radius equal to the side length;
            // SRC_IN then keeps the bitmap's pixels only where that shape was drawn.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            int width = bitmap.getWidth();
            Rect rect = new Rect(0, 0, width, width);
            RectF rectF = new RectF(rect);
            int cornerSize = bitmap.getWidth();
            paint.setAntiAlias(true);
            canvas.drawRoundRect(rectF, (float) cornerSize, (float) cornerSize, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        }
    };

    private View.OnClickListener captureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            takePicture();
        }
    };

    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A switch is only allowed from a running preview, so a pending capture or an earlier
            // switch blocks it.
            if (!isPreviewReady(Qcamera.this)) {
                return;
            }
            stopPreview();
            // The current camera is released before the startup thread opens the other one.
            releaseCamera(Qcamera.this);
            markSwitching(Qcamera.this);
            // Toggles between ids 0 and 1: 0 becomes 1, and 1 becomes 0.
            cameraId = (cameraId + 1) % 2;
            // cameraOpened is already open after a resume, so this thread proceeds straight to
            // preview.
            cameraStartUpThread = new CameraStartUpThread();
            cameraStartUpThread.start();
        }
    };
}
