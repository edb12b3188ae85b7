package com.huawei.camera2.functionbase;

import outline.string.helper.util.LogFormatUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.commonui.SavingFullscreenView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.exif.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * Base class for ar photo function,use with base classes of ArFunction.
 * <p>
 * Use PreCaptureHandler to notify glPreCaptureHandler to capture frame,
 * and forward the capture callbacks to glCaptureHandler.
 * </p>
 */

public abstract class BaseArPhotoFunction extends BaseArFunction {
    /**
     * conversion image to thumbnail sample size.
     */
    public static final int THUMBNAIL_SAMPLE_SIZE = 4;

    /**
     * wait for processing to complete.
     */
    public static final int WAIT_REAL_JPEG_TIMEOUT = 10000;
    private static final String TAG = LogFormatUtil.appendClass(BaseArPhotoFunction.class,
            LogFormatUtil.newBuilder("OSGI_NCAM_"));
    private static final String PROCESS_EXIF = "processExif";


    protected FullScreenView savingView;

    protected boolean isShowSavingView = false;

    /**
     * Wait for capture to complete.
     */
    protected boolean isWaitingCaptureFinished = false;

    protected boolean isActive = false;

    /**
     * capture callback.
     */
    protected Mode.CaptureFlow.CaptureProcessCallback captureHandler = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType eventType) {
            Log.debug(TAG, "onCaptureProcessStarted");
            glCaptureHandler.onCaptureProcessStarted();
            // Before enter waiting for capture saved state, the judgment condition is satisfied,
            // and the button cannot be clicked.
            isWaitingCaptureFinished = true;
            // The barrier blocks every user action except the shutter until a post-process
            // callback or a failure removes it; each exit path below must clear both the flag and
            // the barrier or the UI stays locked.
            platformService.getService(UserActionService.class).insertBarrier(captureBarrierUntilCaptureFinished);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            Log.debug(TAG, "onCaptureProcessFailed");
            glCaptureHandler.onCaptureProcessFailed();
            // Capture or save photo failed start, press the shutter button again.
            isWaitingCaptureFinished = false;
            // Removing the barrier here lets the user press the shutter again after a failed
            // capture or save.
            platformService.getService(UserActionService.class).removeBarrier(captureBarrierUntilCaptureFinished);
        }

        @Override
        public void onCapturePostProcessCompleted() {
            Log.debug(TAG, "onCapturePostProcessCompleted");
            super.onCapturePostProcessCompleted();
            glCaptureHandler.onCapturePostProcessCompleted();
            isWaitingCaptureFinished = false;
            platformService.getService(UserActionService.class).removeBarrier(captureBarrierUntilCaptureFinished);
        }

        @Override
        public void onCapturePostProcessCanceled() {
            Log.debug(TAG, "onCapturePostProcessCanceled");
            super.onCapturePostProcessCanceled();
            glCaptureHandler.onCapturePostProcessCanceled();
            isWaitingCaptureFinished = false;
            platformService.getService(UserActionService.class).removeBarrier(captureBarrierUntilCaptureFinished);
        }
    };

    /**
     * preCapture handle callback.
     */
    protected Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(CaptureParameter parameter, Promise promise) {
            // A second shutter press while the previous picture is still being processed is
            // cancelled rather than queued.
            if (isWaitingCaptureFinished) {
                Log.debug(TAG, "saving last picture, can't start capture");
                promise.cancel();
                return;
            }

            // Without a GL pre-capture handler no frame can be grabbed, so the promise is
            // cancelled instead of completed.
            if (glPreCaptureHandler != null) {
                glPreCaptureHandler.handle();
            } else {
                Log.debug(TAG, "mGLPreCaptureHandler is null, can't start capture");
                promise.cancel();
                return;
            }
            // The promise is completed only after the GL handler has been told to capture; the
            // capture parameter is added after that.
            promise.done();
            addCaptureParameter(parameter);
        }

        @Override
        public int getRank() {
            return 0;
        }
    };

    /**
     * Shared by all four capture callbacks, so inserting and removing always refer to the same
     * barrier instance.
     */
    private UserActionBarrier captureBarrierUntilCaptureFinished
            = new UserActionBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER);

    /**
     * Construct function with specified context.
     *
     * @param context       to which the function will be bridged
     * @param configuration information to bring up the function
     */
    public BaseArPhotoFunction(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * Hide saving fullscreen view.
     */
    public void hideSavingView() {
        // Repeated calls are no-ops until the saving view is shown again.
        if (!isShowSavingView) {
            return;
        }
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    if (uiController == null) {
                        Log.warn(TAG, "uiController is null.");
                        return;
                    }
                    Log.debug(TAG, "hideFullScreenView");
                    uiController.hideFullScreenView();
                }
            });
            // The flag is cleared right after posting, before the UI thread has actually hidden
            // the view; if the context is not an Activity the flag stays set.
            isShowSavingView = false;
        }
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        savingView = new SavingFullscreenView(context);
    }

    /**
     * process image exif.
     *
     * @param path   where the exif will be process.
     * @param thumb  the image thumb which to replace the old image thumb in exif, can ignore if not change thumb.
     * @return whether the process was successful.
     */
    public boolean processExif(String path, Bitmap thumb) {
        Log enterLog = Log.begin(TAG, PROCESS_EXIF);
        ExifInterface exif = new ExifInterface();
        try {
            exif.readExif(path);
            // The old embedded thumbnail is dropped so that writeExif can store the supplied one,
            // or none when thumb is not given.
            exif.removeCompressedThumbnail();
        } catch (IOException e) {
            // A read failure is only logged; the file is still rewritten below with whatever exif
            // data was parsed.
            Log.error(TAG, "readExif failed." + System.lineSeparator() + e.getClass());
        }
        FileOutputStream outputStream = null;

        try {
            // Opening the stream truncates the file at path, so the image bytes now exist only in
            // what exif holds in memory.
            outputStream = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            Log.error(TAG, "Process exif: invalid file.");
            enterLog.end();
            return false;
        }

        OutputStream tempStream = null;
        try {
            // The returned stream wraps outputStream and is closed first so its buffered bytes
            // reach the file.
            tempStream = exif.writeExif(thumb, outputStream);
        } catch (IOException e) {
            Log.error(TAG, "write exif failed." + System.lineSeparator() + e.getClass());
        }

        FileUtil.closeSilently(tempStream);
        FileUtil.closeSilently(outputStream);
        enterLog.end();
        // True is returned even when writing the exif failed; only a file that cannot be opened
        // gives false.
        return true;
    }

    /**
     * process image exif.
     *
     * @param  data   the image data.
     * @param  thumb  the image thumb which to replace the old image thumb in exif, can ignore if not change thumb.
     * @return        the image data with new exif.
     */
    public byte[] processExif(byte[] data, Bitmap thumb) {
        Log enterLog = Log.begin(TAG, PROCESS_EXIF);
        ExifInterface exif = new ExifInterface();
        try {
            exif.readExif(data);
            exif.removeCompressedThumbnail();
        } catch (IOException e) {
            // Read failures are only logged here, unlike the path variant, and processing
            // continues.
            Log.warn(TAG, "readExif failed." + System.lineSeparator() + e.getClass());
        }
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        OutputStream tempStream = null;
        try {
            tempStream = exif.writeExif(thumb, outBuffer);
        } catch (IOException e) {
            Log.warn(TAG, "write exif failed." + System.lineSeparator() + e.getClass());
        }
        // If writeExif threw, this may be empty or partial; the caller receives it unchanged.
        byte[] byteExif = outBuffer.toByteArray();
        // Closed after toByteArray, so bytes still buffered in the wrapping stream at that point
        // are not in the returned array.
        FileUtil.closeSilently(tempStream);
        enterLog.end();
        return byteExif;
    }

}
