/*
 * Runs the slow-shutter capture sequence on top of CaptureFlowImpl. onPreCaptureHandlersFinished
 * stores the request builder, installs the base image listener, reports the process as started and
 * blocks key events other than the shutter. doCapture or doContinuousCapture then lift that block
 * and submit the stored builder. In continuous mode the image reader is switched to a listener
 * that turns each frame into a small, rotated bitmap for the AddImage sink and then, unless the
 * press was cancelled, saves the frame as a numbered burst image. shutterNumber is shared across
 * frames: it names the burst file on the first frame, caps a burst at 100 frames and is cleared on
 * cancel or by resetShutterNumber.
 */
package com.huawei.camera2.api.internal;

import app.ui.CaptureMetadataKeys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import mivovia.material.HwCameraAdapterWrap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.greenrobot.eventbus.Subscribe;

public class SlowShutterFlowImpl extends CaptureFlowImpl {
    /**
     * Quality on the 0–100 JPEG scale used when re-encoding the thumbnail bitmap in
     * getCorrectOrientatedCompressedImage.
     */
    private static final int JPEG_QUALITY = 20;

    /**
     * Cap on saved frames per burst. handleLightningCapture drops frames once shutterNumber
     * reaches it, so saved indices run from 0 to 99.
     */
    private static final int LIGHTNING_PHOTO_LIMIT = 100;
    /**
     * Downscale divisor for thumbnails. Both sides are scaled by 1/20, so a 4000x3000 frame
     * becomes 200x150.
     */
    private static final int SAMPLE_SIZE = 20;
    private static final String TAG = SlowShutterFlowImpl.class.getSimpleName();
    private static final float SIZE_FLOAT_1 = 1.0f;
    private UserActionService userActionService;
    /**
     * Inserted when the pre-capture handlers finish and removed when a capture is submitted, so
     * between those two points only shutter key events get through.
     */
    private UserActionBarrier barrierKeyEventExceptShutter = new UserActionBarrier(
            UserActionBarrier.Type.KEY_EVENT_EXCEPT_SHUTTER);
    private CaptureRequestBuilder builder;
    /**
     * Frame listener for continuous capture. It acquires the newest frame, filters it through the
     * base isImageAvailable, pushes a thumbnail to addImage, and then either takes the cancel path
     * or the save path in doHandlePost.
     */
    private ImageReader.OnImageAvailableListener lightningImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(@NonNull ImageReader imagereader) {
            if (imagereader == null) {
                return;
            }
            Log.debug(TAG, "ImageAvailableListener.");
            Image image = null;
            // acquireLatestImage can throw IllegalStateException. That case ends the capture
            // process through notifyCaptureProcessCompleted instead of leaving it open.
            try {
                image = imagereader.acquireLatestImage();
                if (image != null) {
                    Log.debug(TAG, "get imageAvailableListener timestamp" + image.getTimestamp());
                }
            } catch (IllegalStateException e) {
                Log.warn(TAG, "acquire image exception: " + CameraUtil.getExceptionMessage(e));
                notifyCaptureProcessCompleted();
                return;
            }
            if (!isImageAvailable(image)) {
                return;
            }
            Log beginRpt = Log.begin(TAG, Log.Domain.RPT, "onImageAvailable");

            if (image == null) {
                beginRpt.end();
                return;
            }
            // The thumbnail is pushed before the cancel check, so even a cancelled frame reaches
            // AddImage. A false result means the image had no planes.
            if (!doAddImage(image)) {
                beginRpt.end();
                return;
            }

            // A cancelled press closes this frame, fails every callback and resets the burst
            // counter, so nothing is saved for it.
            if (isClickDownCaptureCancelled()) {
                doCaptureCancelled(image);
                beginRpt.end();
                return;
            }

            doHandlePost(image);

            beginRpt.end();
        }
    };
    private Mode.CaptureFlow.AddImage addImage;
    /**
     * shutter number
     */
    private int shutterNumber;
    /**
     * jpeg file name
     */
    private String jpegFileName;
    /**
     * whether is lightning mode or not
     */
    private boolean isLightningMode;
    /**
     * Orientation when capturing
     */
    private int orientation;

    /**
     * Constructor
     *
     * @param context       context
     * @param cameraService camera service
     * @param startPreviewInterface start preview interface
     * @param environment current environment
     */
    public SlowShutterFlowImpl(@NonNull Context context, @NonNull CameraService cameraService,
                               StartPreviewInterface startPreviewInterface, @NonNull CameraEnvironment environment) {
        super(context, cameraService, startPreviewInterface);
        final PlatformService platformService = environment.get(PlatformService.class);
        userActionService = platformService.getService(UserActionService.class);
    }

    /**
     * Copies plane 0, which holds the encoded frame bytes, decodes it to a Bitmap and hands a
     * downscaled, rotated copy to addImage. It returns false only when there are no planes. A
     * decode or scale failure still returns true, so the frame continues to saving.
     */
    private boolean doAddImage(Image image) {
        if (image.getPlanes().length < 1) {
            return false;
        }
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        int length = buffer.capacity();
        byte[] frameData = new byte[length];
        // duplicate() has its own position, so reading the whole capacity here leaves the plane
        // buffer's own position unchanged.
        buffer.duplicate().get(frameData);
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeByteArray(frameData, 0, length, null);
            if (addImage != null && bitmap != null) {
                Bitmap newBitmap = getCorrectOrientatedCompressedImage(bitmap);
                addImage.doAddImage(newBitmap);
            }
        } catch (IllegalArgumentException e) {
            Log.pass();
        }
        return true;
    }

    /**
     * Fails each callback with CaptureFailure(10), reports the process finished and resets
     * shutterNumber to 0. The next saved frame therefore starts a new file name.
     */
    private void doCaptureCancelled(Image image) {
        if (image != null) {
            image.close();
        }
        for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
            callback.onCaptureProcessFailed(new CaptureFailure(10));
        }
        notifyOnCaptureProcessFinished();
        shutterNumber = 0;
    }

    /**
     * Post-capture handling is wrapped between two vendor extension commands. Lightning mode goes
     * through the burst-saving path, and the other path goes straight to the base
     * handlePostCapture.
     */
    private void doHandlePost(Image image) {
        HwCameraAdapterWrap.getHwExtendCommand().sendCommand(0);
        if (isLightningMode) {
            handlePostCapture(image);
        } else {
            handlePostCapture(image, null, false);
        }
        HwCameraAdapterWrap.getHwExtendCommand().sendCommand(1);
    }

    /**
     * Get the Correct Orientated Compressed Image
     *
     * @param originalBitmap bitmap
     * @return Bitmap newBitmap
     */
    private Bitmap getCorrectOrientatedCompressedImage(Bitmap originalBitmap) {
        // Without a builder or a JPEG_ORIENTATION value, the request orientation counts as 0.
        int jpegOrientation = 0;
        if (builder != null) {
            Integer value = builder.get(CaptureRequest.JPEG_ORIENTATION);
            if (value != null) {
                jpegOrientation = value;
                Log.info(TAG, "jpegOrientation in captureRequest is  " + jpegOrientation);
            } else {
                Log.debug(TAG, "jpeg orientation get null");
            }
        }
        int currentCaptureOrientation = CameraUtil.getJpegRotation(orientation, cameraService.getCameraCharacteristics());
        Log.info(TAG, "currentCaptureOrientation is " + currentCaptureOrientation + " Orientation is " + orientation);

        // This subtracts the offset between the sensor-corrected rotation and the device
        // orientation from the request orientation. For example, request 180, orientation 90 and
        // current 180 give 180 - ((180 - 90 + 360) % 360) = 90.
        int deviceOrientationWhenStart = jpegOrientation - ((currentCaptureOrientation - orientation + 360) % 360);
        Log.info(TAG, "deviceOrientationWhenStart is " + deviceOrientationWhenStart);
        Matrix matrix = new Matrix();
        matrix.setScale(SIZE_FLOAT_1 / SAMPLE_SIZE, SIZE_FLOAT_1 / SAMPLE_SIZE);
        // Only quarter turns rotate. Adding 360 keeps the remainder non-negative for values down
        // to -360, and the result is negated. With 90: (90 + 360) % 360 = 90, so the bitmap
        // rotates -90. With -90: the value becomes 270, so it rotates -270.
        if (deviceOrientationWhenStart % 180 != 0) {
            deviceOrientationWhenStart = deviceOrientationWhenStart + 360;
            deviceOrientationWhenStart = -(deviceOrientationWhenStart % 360);
            matrix.postRotate(deviceOrientationWhenStart);
        }
        Bitmap newBitmap = null;
        try {
            // Scale and rotation are applied in one createBitmap call. The JPEG round trip at
            // quality 20 then shrinks the thumbnail's detail, and a failure returns null.
            newBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            newBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, baos);
            newBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
        } catch (IllegalArgumentException e) {
            Log.pass();
            return null;
        }
        return newBitmap;
    }

    @Override
    protected void checkBufferedCaptureCommandOnImageAvailable() {
        // Intentionally empty: buffered capture commands are not checked in this flow.
    }

    /**
     * Submits the builder saved by onPreCaptureHandlersFinished, which is the only place it is
     * assigned. It does this after lifting the key-event barrier.
     */
    @Override
    public synchronized void doCapture() {

        Log beginRpt = Log.begin(TAG, "CaptureSession.capture");

        if (userActionService != null) {
            userActionService.removeBarrier(barrierKeyEventExceptShutter);
        }
        int err = cameraService.capture(builder, captureCallback);
        // -1 is the only failure result checked. Callbacks receive a null failure, and
        // isInCaptureProcessing is cleared so the flow no longer counts as capturing.
        if (err == -1) {
            Log.warn(TAG, "capture image method returns wrong state.");
            for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
                callback.onCaptureProcessFailed(null);
            }
            isInCaptureProcessing = false;
        }
        beginRpt.end();
        Log.info(TAG, "doCapture end");

    }

    /**
     * doContinuousCapture
     *
     * @param addImages add images
     * @param lightning lightning
     */
    @Override
    public synchronized void doContinuousCapture(Mode.CaptureFlow.AddImage addImages, boolean lightning) {
        // These are set before the listener swap, because the lightning listener reads addImage
        // and isLightningMode for every frame it receives.
        this.addImage = addImages;
        this.isLightningMode = lightning;
        if (userActionService != null) {
            userActionService.removeBarrier(barrierKeyEventExceptShutter);
        }
        ImageReader imageReader = cameraService.getCaptureImageReader();
        // Replaces the listener installed in onPreCaptureHandlersFinished, so frames from this
        // capture go through lightningImageAvailableListener.
        imageReader.setOnImageAvailableListener(lightningImageAvailableListener, BaseFlow.getCaptureCallbackHandler());
        int err = cameraService.capture(builder, captureCallback);
        if (err == -1) {
            Log.warn(TAG, "capture image method returns wrong state.");
            for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
                callback.onCaptureProcessFailed(null);
            }
            isInCaptureProcessing = false;
        }
        Log.info(TAG, "doCapture end");
    }

    /**
     * isOrientationLandscape
     *
     * @param orientation orientation
     * @return boolean
     */
    protected boolean isOrientationLandscape(int orientation) {
        // Car products count as landscape for every orientation, so the width and height of their
        // saved frames are never swapped.
        boolean isCarProduct = ProductTypeUtil.isCarProduct();
        return isCarProduct || orientation == 90 || orientation == 270;
    }

    @Override
    public void notifyComplete() {
        notifyCaptureProcessCompleted();
    }

    /**
     * The subscription is sticky, so the last posted orientation is delivered on registration and
     * orientation is set before any capture.
     */
    @Subscribe(sticky = true)
    @Override
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        Log.debug(TAG, "onOrientationChanged orientation: " + orientationChanged.getOrientationChanged());
        orientation = orientationChanged.getOrientationChanged();
    }

    @Override
    protected synchronized void onPreCaptureHandlersFinished(CaptureRequestBuilder builder) {
        // Without a capture reader nothing is set up, and builder keeps its previous value.
        if (cameraService.getCaptureImageReader() == null) {
            return;
        }
        cameraService.getCaptureImageReader().setOnImageAvailableListener(imageAvailableListener, BaseFlow
                .getCaptureCallbackHandler());
        for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
            callback.onCaptureProcessStarted(Mode.UserEventType.DisableSwipe);
        }
        if (userActionService != null) {
            userActionService.insertBarrier(barrierKeyEventExceptShutter);
        }
        // The builder is stored here and used by the next doCapture or doContinuousCapture call.
        this.builder = builder;
    }

    /**
     * Saves one frame of the burst. The first frame (shutterNumber 0) creates the JPEG base name
     * from the current time. Later frames reuse that name with their index, and the save path
     * comes from the request's hwJpegFilename metadata decoded as UTF-8. The counter increases
     * only after a save.
     */
    private void handleLightningCapture(@NonNull CaptureData captureData) {
        if (shutterNumber >= LIGHTNING_PHOTO_LIMIT) {
            Log.info(TAG, "shutter number over 100");
            return;
        }
        if (captureData == null) {
            return;
        }
        int width = captureData.getWidth();
        int height = captureData.getHeight();
        // In portrait the dimensions are swapped. For example, orientation 0 on a non-car product
        // saves a 4000x3000 capture as 3000x4000.
        if (!isOrientationLandscape(orientation)) {
            width = captureData.getHeight();
            height = captureData.getWidth();
        }
        if (shutterNumber == 0) {
            this.jpegFileName = MediaNameUtil.createJpegName(System.currentTimeMillis());
        } else {
            Log.error(TAG, "shutterNumber = " + shutterNumber);
        }
        String path = null;
        byte[] p = request.get(CaptureMetadataKeys.hwJpegFilename);
        if (p != null) {
            try {
                path = new String(p, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.error(TAG, "parse HUAWEI_JPEG_FILE_NAME failed");
            }
        }
        byte[] jpegData = captureData.getData();
        // With no data, the length is 0 instead of throwing.
        int jpegLength = jpegData == null ? 0 : jpegData.length;
        StorageUtil.CaptureDataWrap data = new StorageUtil.CaptureDataWrap(jpegData, width, height, jpegLength);
        StorageUtil.saveBurstImage(context, data, jpegFileName, path, shutterNumber);
        shutterNumber++;
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder().append("save burst image ").append(",path is ")
                .append(path).append(" , jpegLength is ").append(jpegLength).append(", number is "), shutterNumber, TAG);
    }

    /**
     * Wraps the frame in a pooled CaptureData, stamps it with the rotation for the current
     * orientation and the frame number decoded from its bytes, and saves it as a burst image. It
     * then runs the base post-capture handling.
     */
    private void handlePostCapture(Image image) {
        CaptureData captureData = CaptureData.obtain();
        try {
            captureData.setImage(image, 0).setData(CameraUtil.getDataFromImage(image), image.getWidth(),
                    image.getHeight());

            int jpegOrientation = 0;
            if (request != null) {
                Integer integer = request.get(CaptureRequest.JPEG_ORIENTATION);
                if (integer != null) {
                    jpegOrientation = integer;
                    Log.info(TAG, "jpegOrientation in captureRequest is  " + jpegOrientation);
                } else {
                    Log.debug(TAG, "jpeg orientation get null");
                }
            }
            int currentCaptureOrientation = CameraUtil.getJpegRotation(orientation,
                    cameraService.getCameraCharacteristics());
            Log.info(TAG, "currentCaptureOrientation is " + currentCaptureOrientation);
            byte[] data = captureData.getData();
           //将当前的Jpeg方向赋值
            captureData.setJpegOrientation(currentCaptureOrientation);
            captureData.setFrameNum(FrameNumberUtil.decodeFrameNumber(data));
            // The burst save runs before the base handlePostCapture, while the data is still held
            // by captureData.
            handleLightningCapture(captureData);
            handlePostCapture(captureData);
        } finally {
            // Runs even if a step above throws, so the image is closed and captureData goes back
            // to its pool in every case.
            closeImage(captureData);
            captureData.recycle();
        }
    }

    @Override
    public void resetShutterNumber() {
        // Restarting at 0 makes the next saved frame create a new base file name.
        shutterNumber = 0;
    }
}
