/*
 * Runs a camera function that feeds each preview frame into an animated-avatar GL render thread
 * and saves each capture as the render thread's preview bitmap. At preAttach it adds a preview
 * post-capture handler that copies the first image plane into the render thread, which returns a
 * face count used to detect a lost face. At attach it adds a capture process callback, a
 * pre-capture handler and a JPEG post-capture handler to the capture flow. The callback sets
 * mIsWaitingCaptureFinished and a UI barrier while a shot is in progress, and the pre-capture
 * handler refuses new shots during that time. mIsActive, set in attach and cleared in detach,
 * makes JPEG callbacks that arrive late cancel their promise instead of processing.
 */
package com.huawei.camera2.function.aranimojiservice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.net.Uri;
import android.os.ConditionVariable;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.R;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.CameraSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.BaseArPhotoFunction;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.exif.ExifInterface;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * Extends the AR photo base, which supplies the render thread field, the tip, UI and persistence
 * services, and the current material and orientation state used below.
 */
public class AnimojiPhotoService extends BaseArPhotoFunction {
    private static final String TAG = AnimojiPhotoService.class.getSimpleName();

    /**
     * Fetched in init and used only to add and remove cameraSwitchCallback, so destroy checks it
     * for null just as init does.
     */
    private CameraSwitchService cameraSwitchService;

    /**
     * True while the full-screen saving view is meant to be up; it is set inside the UI-thread
     * runnable that shows the view, but cleared on the caller's thread in hideSavingView.
     */
    private boolean showSavingView = false;
    /**
     * Set from capture start until failure, completion or cancel; while it is true the pre-capture
     * handler cancels every new shot.
     */
    private boolean mIsWaitingCaptureFinished = false;
    private boolean mIsActive = false; //Record the active status of the service
    /**
     * Holds the camera type that was current before the latest preAttach.
     */
    private int lastCamera;
    /**
     * Camera type read in preAttach; it is passed to the render thread at construction and with
     * every preview frame, and the value 1 stops showCameraTips from raising its flag.
     */
    private int currentCamra;
    /**
     * Allows the no-face check in onFaceDefect; it turns off after the first toast and is turned
     * back on in attach.
     */
    private boolean needFaceDefect = true;
    /**
     * Counts consecutive preview frames with zero faces; any frame with a face resets it.
     */
    private int mFaceDisappearStableCount = 0;
    private boolean isCameraTipsShow = false;

    // App capture barrier: all ui operations but not shutter.
    private UserActionBarrier mCaptureBarrierUntilCaptureFinished
            = new UserActionBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER);

    /**
     * Pairs each capture start with exactly one barrier insert, and each way a capture can end
     * with the matching removal, so the UI never stays locked after a shot.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureHandler = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
            Log.d(TAG, "onCaptureProcessStarted");
            // Raised before the barrier goes in, so a second shutter press, which the barrier lets
            // through, is already refused by preCaptureHandler.
            mIsWaitingCaptureFinished = true;
            //block all ui operations but not shutter
            platformService.getService(UserActionService.class).insertBarrier(mCaptureBarrierUntilCaptureFinished);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            Log.d(TAG, "onCaptureProcessFailed");
            mIsWaitingCaptureFinished = false;
            //restore ui operation
            platformService.getService(UserActionService.class).removeBarrier(mCaptureBarrierUntilCaptureFinished);
        }

        @Override
        public void onCapturePostProcessCompleted() {
            Log.d(TAG, "onCapturePostProcessCompleted");
            super.onCapturePostProcessCompleted();
            mIsWaitingCaptureFinished = false;
            //restore ui operation
            platformService.getService(UserActionService.class).removeBarrier(mCaptureBarrierUntilCaptureFinished);
        }

        @Override
        public void onCapturePostProcessCanceled() {
            Log.d(TAG, "onCapturePostProcessCanceled");
            super.onCapturePostProcessCanceled();
            mIsWaitingCaptureFinished = false;
            //restore ui operation
            platformService.getService(UserActionService.class).removeBarrier(mCaptureBarrierUntilCaptureFinished);
        }
    };

    public AnimojiPhotoService(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public List<UiElement> getUiElements() {
        // The mute-music button on the effect bar is the AR_MUSIC feature's button, which the UI
        // service renders; this function places no element of its own.
        return super.getUiElements();
    }

    /**
     * Builds the render thread with the current camera type and orientation, then blocks the
     * caller until the condition variable is opened or 2000 ms pass; it returns the thread in
     * either case.
     */
    @Override
    public BaseGLRenderThread setGlRenderThread() {
        Log.d(TAG, "setGLRenderThread");
        ConditionVariable conditionVariable = new ConditionVariable(false);
        AnimojiGLRenderThread glThread;
        glThread = new AnimojiGLRenderThread(context, getSurfaceView(), conditionVariable,
                frameUpdateListener, displayPreviewSize, "", false, currentCamra
                , "", currentOrientation);
        conditionVariable.block(2000);
        // Kept in a field of the concrete type so that material, frame, bitmap and orientation
        // calls can reach methods the base thread type lacks.
        mAnimojiGLRenderThread = glThread;
        return glThread;
    }

    protected AnimojiGLRenderThread mAnimojiGLRenderThread;

    /**
     * Returns null until the base render thread exists.
     */
    public BaseGLRenderThread.GLCaptureHandler setGLCaptureHandler() {
        return baseGlRenderThread != null ? baseGlRenderThread.getGlCaptureHandler() : null;
    }

    public BaseGLRenderThread.GLPreCaptureHandler setGLPreCaptureHandler() {
        return baseGlRenderThread != null ? baseGlRenderThread.getGLPreCaptureHandler() : null;
    }

    /**
     * Returns false, without applying a material, if no mode is attached yet.
     */
    @Override
    public boolean doInFirstFrame() {
        Log.d(TAG, "onFirstFrameUpdated");
        if (mode == null) {
            Log.w(TAG, "onFirstFrameUpdated ignored, mode == null");
            return false;
        }

        Mode.CaptureFlow flow = mode.getPreviewFlow();
        // The instanceof test also skips a null flow.
        if ((flow instanceof PreviewFlowImpl)) {
            ((PreviewFlowImpl) flow).onSurfaceUpdated();
        }
        ((AnimojiGLRenderThread) baseGlRenderThread).setFaceCountListener(mShowToastOnFaceDisappear);
        // Both persisted values default to an empty string; note the argument order: the read
        // material path becomes the first argument and the read material becomes the one applied.
        String path = persistValueWriter.readMaterial("");
        String animojiMaterial = persistValueWriter.readMaterialPath("");
        setMaterial(animojiMaterial, path, false, false);
        return true;
    }

    @Override
    public void setCurrentMaterial(final String materialPathTmp, final String materialPath) {
        setMaterial(materialPathTmp, materialPath, false, false);
    }

    /**
     * Ignores the call while there is no render thread or mode; otherwise only materialPath
     * counts: it becomes currentMaterial, which the pre-capture handler reports, and the render
     * thread's effect type.
     */
    private void setMaterial(final String materialPathTmp, final String materialPath, boolean backFromBack,
            boolean isUpdate) {
        Log.d(TAG, "setMaterial path " + materialPathTmp + "value" + materialPath);
        if (baseGlRenderThread == null || mode == null) {
            Log.d(TAG, "setMaterial ignored, mGLRenderThread is null");
            return;
        }
        currentMaterial = materialPath;
        mAnimojiGLRenderThread.setEffectType(currentMaterial);
    }

    /**
     * Posts the hide to the UI thread and clears the flag at once, so a second call before the
     * post runs posts nothing more.
     */
    public void hideSavingView() {
        if (showSavingView) {
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "hideFullScreenView");
                    uiController.hideFullScreenView();
                }
            });
            showSavingView = false;
        }
    }

    /**
     * Rank 0 post-capture handler for the JPEG; it registers a listener keyed by the JPEG file
     * name and then completes the promise from whichever listener callback does the work.
     */
    private Mode.CaptureFlow.PostCaptureHandler processJpegListener = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 0;
        }

        @Override
        public void handle(final CaptureData captureData, final Promise promise) {
            byte[] jpegData = captureData.getData();
            final int frameNumber = FrameNumberUtil.decodeFrameNumber(jpegData);
            PostPictureProcessNewCallback.getInstance().open();
            PostPictureProcessNewCallback.getInstance().acquireJpeg(captureData.getJpegFileName(), new PostPictureProcessNewCallback.ProcessNormalJpegListener() {
                // Tells onJpegSavedPath whether the bytes were already rewritten before saving, so
                // the file is not processed a second time.
                boolean hasProcessedSavingData = false;

                @Override
                public byte[] onJpegSavingData(byte[] jpegFormatData) {
                    Log.begin(TAG, "onJpegSavingData");
                    hasProcessedSavingData = true;
                    PostPictureProcessNewCallback.getInstance().close();
                    // After detach the shot is cancelled and the camera's bytes are saved as they
                    // are.
                    if (!mIsActive) {
                        promise.cancel();
                        Log.d(TAG, "onJpegSavingData ignored, is not active");
                        Log.end(TAG, "onJpegSavingData");
                        return jpegFormatData;
                    }

                    Bitmap bitmap = null;
                    if (mAnimojiGLRenderThread != null) {
                        bitmap = mAnimojiGLRenderThread
                                .getPreviewBitmap();
                    }
                    if (bitmap != null) {
                        Log.begin(TAG, "createScaledBitmap thumbBitmap");
                        // The saving view is shown here but hidden only in onJpegSavedPath, so it
                        // stays up until the file is on disk.
                        if (!showSavingView) {
                            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                                @Override
                                public void run() {
                                    uiController.showFullScreenView(savingView);
                                    showSavingView = true;
                                    Log.d(TAG, "showFullScreenView mSavingView");
                                }
                            });
                        }
                        // The thumbnail is a quarter of each side, using integer division; for
                        // example a 1080x1920 bitmap gives a 270x480 thumbnail.
                        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4,
                                bitmap.getHeight() / 4, false);
                        Log.end(TAG, "createScaledBitmap thumbBitmap");
                        captureData.setThumbnailBitmap(thumbBitmap);
                        // The promise is completed before the EXIF rewrite, so the flow moves on
                        // while the bytes are still being rebuilt.
                        promise.done();
                        Log.end(TAG, "onJpegSavingData");
                        return processExif(jpegFormatData, bitmap);
                    } else {
                        promise.done();
                        Log.end(TAG, "onJpegSavingData with bitmap is null");
                    }
                    return jpegFormatData;
                }

                @Override
                public void onJpegSavedPath(String jpegPath, Uri uri) {
                    Log.begin(TAG, "onJpegSavedPath " + jpegPath);
                    PostPictureProcessNewCallback.getInstance().close();
                    if (!mIsActive) {
                        hideSavingView();
                        promise.cancel();
                        Log.d(TAG, "onJpegSavedPath ignored, is not active");
                        Log.end(TAG, "onJpegSavedPath " + jpegPath);
                        return;
                    }

                    // This branch runs only when onJpegSavingData never ran for this capture.
                    if (!hasProcessedSavingData) {
                        Log.begin(TAG, "BitmapFactory.decodeFile " + jpegPath);
                        BitmapFactory.decodeFile(jpegPath);
                        Log.end(TAG, "BitmapFactory.decodeFile " + jpegPath);

                        Bitmap processedBitmap = null;
                        if (mAnimojiGLRenderThread != null) {
                            processedBitmap = mAnimojiGLRenderThread
                                    .getPreviewBitmap();
                        }
                        if (processedBitmap != null) {
                            hideSavingView();
                            Log.begin(TAG, "createScaledBitmap thumbBitmap");
                            Bitmap thumbBitmap = Bitmap.createScaledBitmap(processedBitmap,
                                    processedBitmap.getWidth() / 4, processedBitmap.getHeight() / 4, false);
                            Log.end(TAG, "createScaledBitmap thumbBitmap");
                            captureData.setThumbnailBitmap(thumbBitmap);
                            promise.done();
                            // The result only reaches the log; the thumbnail and promise are
                            // already settled by this point.
                            boolean success = processExif(jpegPath, processedBitmap);
                            Log.d(TAG, "processExif success = " + success);
                        } else {
                            hideSavingView();
                            promise.done();
                            Log.e(TAG, "processedBitmap is null");
                        }
                    } else {
                        hideSavingView();
                    }
                    Log.end(TAG, "onJpegSavedPath " + jpegPath);
                }


                // Reads the saved file's EXIF and drops its embedded thumbnail, then overwrites
                // the file through writeExif with the bitmap. A read failure is logged and an
                // empty ExifInterface is used; it returns false only when the file cannot be
                // opened, and true even when the write fails.
                private boolean processExif(String jpegPath, Bitmap bitmap) {
                    Log.begin(TAG, "processExif");
                    ExifInterface exifInterface = new ExifInterface();
                    try {
                        exifInterface.readExif(jpegPath);
                        exifInterface.removeCompressedThumbnail();
                    } catch (IOException e1) {
                        Log.d(TAG, "readExif failed.\n" + e1.getMessage());
                    }

                    OutputStream os;
                    try {
                        os = new FileOutputStream(jpegPath);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "error while access " + jpegPath + "\n" + e.getMessage());
                        Log.end(TAG, "processExif");
                        return false;
                    }

                    try {
                        exifInterface.writeExif(bitmap, os);
                    } catch (IOException e) {
                        Log.d(TAG, "wirteExif failed.\n" + e.getMessage());
                    }

                    FileUtil.closeSilently(os);
                    Log.end(TAG, "processExif");
                    return true;
                }


                // In-memory version of the rewrite: EXIF from the original bytes, without its
                // thumbnail, is written through writeExif with the bitmap into a byte stream, and
                // whatever that stream holds is returned, even after a write error.
                private byte[] processExif(byte[] jpgData, Bitmap bitmap) {
                    Log.begin(TAG, "processExif");
                    ExifInterface resultExif = new ExifInterface();
                    try {
                        resultExif.readExif(jpgData);
                        resultExif.removeCompressedThumbnail();
                    } catch (IOException e) {
                        Log.d(TAG, "readExif failed.\n" + e.getMessage());
                    }
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    try {
                        resultExif.writeExif(bitmap, os);
                    } catch (IOException e) {
                        Log.d(TAG, "wirteExif failed.\n" + e.getMessage());
                    }
                    byte[] output = os.toByteArray();
                    FileUtil.closeSilently(os);
                    Log.end(TAG, "processExif");
                    return output;
                }

            }, 10000);
        }
    };

    /**
     * Rank 0 gate run before each shot: it cancels while the previous picture is still saving, and
     * otherwise tags the capture with the current material under the "cosplay-material" key.
     */
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 0;
        }

        @Override
        public void handle(CaptureParameter parameter, Promise promise) {
            if (mIsWaitingCaptureFinished) {
                Log.d(TAG, "saving last picture, can't start capture");
                promise.cancel();
                return;
            }
            String report = getCurrentReportName();
            parameter.addParameter("cosplay-material", report);
            promise.done();
        }
    };

    /**
     * The report name of the current material, as the base reports material use.
     */
    private String getCurrentReportName() {
        return currentMaterial;
    }

    /**
     * Locks on this instance so frames are handed to the render thread one at a time, and passes
     * the face count it returns on to onFaceDefect.
     */
    private void syncNativeProcess(Image image) {
        Log.begin(TAG, "syncNativeProcess");
        synchronized (this) {
            if (image == null) {
                return;
            }
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // Copies the whole first plane: clear() resets the position to 0 and the limit to
            // capacity, so the full buffer is read even if it was read before.
            byte[] outData = new byte[buffer.capacity()];
            buffer.clear();
            buffer.get(outData, 0, outData.length);
            if (mAnimojiGLRenderThread != null) {
                Log.begin(TAG, "onCameraPreviewFrame");
                int facecount = mAnimojiGLRenderThread.onCameraPreviewFrame(outData, currentCamra);
                Log.end(TAG, "onCameraPreviewFrame");
                onFaceDefect(facecount);
            }
        }
        Log.end(TAG, "syncNativeProcess");
    }

    /**
     * Shows the no-face toast once the count of face-free frames passes 40, so the 41st
     * consecutive frame with no face fires it; a frame with any face resets the count and clears
     * the camera tips.
     */
    private void onFaceDefect(int facecout) {
        if (needFaceDefect) {
            if(facecout != 0){
                mFaceDisappearStableCount  = 0;
                hideCameraTips();
            } else {
                mFaceDisappearStableCount++;
                // Once this fires, needFaceDefect stays false, so no further toast or tip follows
                // until the next attach.
                if(mFaceDisappearStableCount > 40){
                    tipService.showToast(pluginContext.getString(R.string.toast_no_face_detected), 2000);
                    // show the no-face tip only once per attach
                    needFaceDefect = false;
                    mFaceDisappearStableCount  = 0;
                    showCameraTips();
                }
            }
        }
    }


    /**
     * Rank 10 handler on the preview flow, added in preAttach, that sends each preview image
     * through syncNativeProcess before completing the promise.
     */
    Mode.CaptureFlow.PostCaptureHandler postPreviewCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 10;
        }

        @Override
        public void handle(final CaptureData data, final Promise promise) {
            syncNativeProcess(data.getImage());
            // The promise is checked for null before use; the image is processed either way.
            if (promise != null) {
                promise.done();
            }
        }
    };

    /**
     * Gets the lifecycle, camera switch and user action services, and subscribes to camera switch
     * events, which destroy undoes.
     */
    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        Log.d(TAG, "in here");
        activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        cameraSwitchService = platformService.getService(CameraSwitchService.class);
        if (cameraSwitchService != null) {
            Log.d(TAG, "CameraSwitchService addCameraSwitchCallback");
            cameraSwitchService.addCameraSwitchCallback(cameraSwitchCallback);
        }

        // Returns true for every event, so this listener consumes all touches it receives.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        };

        // The user action service object is cast and also used as the action callback.
        userActionCallback = (UserActionService.ActionCallback) platformService.getService(UserActionService.class);
        activityLifeCycleService.addActivityResultCallback(null);
        Log.end(TAG, "init");
    }

    /**
     * Moves the current camera type into lastCamera, reads the new type from the camera
     * characteristics, and adds the frame handler to the preview flow.
     */
    @Override
    public void preAttach(Mode newMode) {
        Log.begin(TAG, "preAttach");
        super.preAttach(newMode);
        lastCamera = currentCamra;
        currentCamra = CameraUtil.getCurrentCameraType(cameraService.getCameraCharacteristics());
        newMode.getPreviewFlow().addPostCaptureHandler(postPreviewCaptureHandler);
        Log.end(TAG, "preAttach");
    }

    /**
     * Resets the per-attach state: the function becomes active, no shot is pending, and the
     * no-face check is re-enabled with a zero count.
     */
    @Override
    public void attach(Mode newMode) {
        super.attach(newMode);
        mIsActive = true; //Set the live mark of function to true
        mIsWaitingCaptureFinished = false;
        mFaceDisappearStableCount = 0;
        needFaceDefect = true;

        showBottomTip();

        // The shot handlers go on the capture flow, while the frame handler from preAttach is on
        // the preview flow.
        Mode.CaptureFlow flow = newMode.getCaptureFlow();
        flow.addCaptureProcessCallback(captureHandler);
        flow.addPostCaptureHandler(processJpegListener);
        flow.addPreCaptureHandler(preCaptureHandler);
    }

    @Override
    public void detach() {
        // Cleared before super.detach, so JPEG callbacks still pending from now on cancel instead
        // of processing.
        mIsActive = false; //Set the live mark of function to false
        super.detach();
        hideBottomTip();
    }

    /**
     * Event bus subscriber that stores the new orientation and forwards it to the render thread;
     * the stored value is also used when a new render thread is built.
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientationChanged) {
        super.orientationChanged(orientationChanged);
        currentOrientation = orientationChanged.getOrientationChanged();
        mAnimojiGLRenderThread.onOrientationChanged(currentOrientation);
    }

    /**
     * Undoes the registrations made in init before the base teardown.
     */
    @Override
    public void destroy() {
        if (cameraSwitchService != null) {
            cameraSwitchService.removeCameraSwitchCallback(cameraSwitchCallback);
        }
        activityLifeCycleService.removeActivityResultCallback(null);
        super.destroy();
    }

    /**
     * Posted on the GL main handler; the tip is hidden, dimmed to alpha 0.5, then shown again with
     * empty text, and hideBottomTip restores alpha 1.0 on detach.
     */
    private void showBottomTip() {
        glMainHandler.post(new Runnable() {
            @Override
            public void run() {
                tipService.hideBottomTextTip();
                tipService.setBottomTipAlpha(0.5f);
                tipService.showBottomTextTip("");
            }
        });
    }

    private void hideBottomTip() {
        glMainHandler.post(new Runnable() {
            @Override
            public void run() {
                tipService.hideBottomTextTip();
                tipService.setBottomTipAlpha(1.0f);
            }
        });
    }

    /**
     * Given to the render thread in doInFirstFrame as its face count listener.
     */
    private OnFaceDisappearListener mShowToastOnFaceDisappear = new OnFaceDisappearListener() {
        @Override
        public void onFaceDisappear() {
            tipService.showToast(pluginContext.getString(R.string.toast_no_face_detected), 2000);
        }

        @Override
        public void onFaceAppear() {
            // A face is tracked again: the camera tips raised for a lost face are cleared, as
            // onFaceDefect does.
            hideCameraTips();
        }
    };

    /**
     * Reports the start and end of a camera switch, with the old and new ids, to
     * CameraPerformanceRadar.
     */
    private CameraSwitchService.CameraSwitchCallback cameraSwitchCallback = new CameraSwitchService.CameraSwitchCallback() {
        @Override
        public void onCameraSwitchBegin(String oldId) {
            android.util.Log.d(TAG, "camera switch begin");
            CameraPerformanceRadar.reportSwitchCameraStart(oldId);
        }

        @Override
        public void onCameraSwitchEnd(String newId) {
            android.util.Log.d(TAG, "camera switch end");
            CameraPerformanceRadar.reportSwitchCameraEnd(newId);
        }
    };

    /**
     * Raises the tips flag for any camera type except 1.
     */
    protected void showCameraTips() {
        if(this.currentCamra != 1){
            isCameraTipsShow = true;
        }
    }

    /**
     * Lowers the tips flag; it is called whenever a face is seen again.
     */
    protected void hideCameraTips() {
        if(isCameraTipsShow) {
            isCameraTipsShow = false;
        }
    }

}
