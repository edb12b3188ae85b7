/*
 * Adds AR 3D-object rendering to photo capture on top of BaseArPhotoFunction. init installs a
 * touch listener that passes preview touches to the ObjectGLRenderThread and creates the material
 * download directory. preAttach adds a preview handler that copies each frame's first plane into a
 * byte array for the render thread. attach adds three capture handlers, including
 * processJpegListener, which waits for the JPEG and substitutes the rendered preview bitmap for
 * the thumbnail and for the image passed to processExif. The material comes from persisted values
 * when the render thread is built and from setCurrentMaterial later; each time it also decides
 * whether the AR music control is hidden.
 */
package com.huawei.camera2.function.ar3dobjectservice;

import android.net.Uri;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.Image;
import android.os.ConditionVariable;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.BaseArPhotoFunction;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import android.content.Context;

/**
 * AR3DObject service implementation.<br>
 */
public class AR3DObjectPhotoService extends BaseArPhotoFunction {
    private static final String TAG = AR3DObjectPhotoService.class.getSimpleName();

    /**
     * Directory for downloaded materials under the app files directory. It is set and created in
     * init.
     */
    private String mStoragePath;

    /**
     * Constructor.<br>
     *
     * @param context bundle context passed to the super constructor
     * @param config function configuration passed to the super constructor
     */
    public AR3DObjectPhotoService(Context context, FunctionConfiguration config) {
        super(context, config);
    }

    /**
     * Preview post-capture handler with rank 10. It feeds each preview frame to the render thread
     * before resolving the promise, and it tolerates a null promise.
     */
    Mode.CaptureFlow.PostCaptureHandler postPreviewCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 10;
        }

        @Override
        public void handle(CaptureData captureData, Promise promise) {
            syncNativeProcess(captureData.getImage());
            if (promise != null) {
                promise.done();
            }
        }
    };

    /**
     * Synchronized on the service, so two frames never copy at the same time. clear() resets
     * position to 0 and limit to capacity, so the copy always covers the whole plane-0 buffer even
     * if it was read before. A null image is skipped, and the frame is dropped while no render
     * thread exists. The cast relies on setGlRenderThread having built an ObjectGLRenderThread.
     */
    private void syncNativeProcess(Image image) {
        synchronized (this) {
            if (image != null) {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.capacity()];
                buffer.clear();
                buffer.get(bytes, 0, bytes.length);

                if (null != baseGlRenderThread) {
                    ((ObjectGLRenderThread) baseGlRenderThread).onCameraPreviewFrame(bytes);
                }
            }
        }
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);

        Log.begin(TAG, "init");
        // Returns false, leaving the touch unconsumed, while no render thread exists.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return null == baseGlRenderThread ? false : ((ObjectGLRenderThread) baseGlRenderThread)
                        .onTouchEvent(event);
            }
        };

        // Gives <filesDir>/plugin/arObject/download_materials. The mkdirs result is ignored, so a
        // failed creation is not reported beyond the log.
        mStoragePath = context.getFilesDir() + File.separator + "plugin/arObject/download_materials";
        File storagePath = new File(mStoragePath);
        if (!storagePath.exists()) {
            storagePath.mkdirs();
            Log.d(TAG, "init:mStoragePath " + mStoragePath);
        }
        Log.end(TAG, "init");
    }

    @Override
    public void preAttach(Mode newMode) {
        super.preAttach(newMode);
        // AR music starts hidden for this mode. updateMusicBtnVisible may lift the hide once a
        // material is known.
        uiService.setConflictParam(FeatureId.AR_MUSIC, new ConflictParam().hide(), FeatureId.EXTERNAL_CONFLICT, false);
        if (null != newMode && null != newMode.getPreviewFlow()) {
            // Puts the rank-10 frame handler on the preview flow so that frames reach the render
            // thread.
            newMode.getPreviewFlow().addPostCaptureHandler(postPreviewCaptureHandler);
        }
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        if (null != uiController && uiController != EmptyUIController.getInstance()) {
            uiController.addPreviewTouchListener(touchListener);
        }
        if (null != bus) {
            bus.register(this);
        }
        // isActive gates both JPEG callbacks below. detach clears it, and later callbacks then
        // cancel their promise.
        isActive = true;
        isWaitingCaptureFinished = false;
        if (null != mode && null != mode.getCaptureFlow()) {
            // captureHandler and preCaptureHandler come from the base class. processJpegListener
            // is defined at the end of this class.
            mode.getCaptureFlow().addCaptureProcessCallback(captureHandler);
            mode.getCaptureFlow().addPostCaptureHandler(processJpegListener);
            mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        }
    }

    @Override
    public void detach() {
        // Cleared before anything is torn down, so a JPEG callback arriving during detach already
        // sees the mode as inactive.
        isActive = false;
        if (null != bus) {
            bus.unregister(this);
        }
        if (null != uiController && uiController != EmptyUIController.getInstance()) {
            uiController.removePreviewTouchListener(touchListener);
        }

        super.detach();
    }

    /**
     * Reads the persisted material and its path (both defaulting to empty) and resolves the
     * resource path from them. It then builds the render thread with the current preview size,
     * camera id and mute state. It waits up to 2000 ms on the condition handed to the thread and
     * returns the thread even if the wait timed out.
     */
    @Override
    public BaseGLRenderThread setGlRenderThread() {
        currentMaterial = persistValueWriter.readMaterial("");
        String cachedMaterialPath = persistValueWriter.readMaterialPath("");
        String resourcePath = AR3DObjectUtil.getPathByValue(context, cachedMaterialPath, currentMaterial);
        updateMusicBtnVisible(cachedMaterialPath);

        ConditionVariable waitGLInitCondition = new ConditionVariable(false);
        ObjectGLRenderThread ARObjectGLRenderThread = new ObjectGLRenderThread(context, pluginContext,
                getSurfaceView(), displayPreviewSize, waitGLInitCondition, frameUpdateListener,
                resourcePath, isMusicMute(), cameraId, null);
        ARObjectGLRenderThread.setOrientation(currentOrientation);
        waitGLInitCondition.block(2000L);
        return ARObjectGLRenderThread;
    }

    /**
     * Returns true when there is no mode or its preview flow is not a PreviewFlowImpl. Otherwise
     * it returns whatever onSurfaceUpdated reports.
     */
    @Override
    public boolean doInFirstFrame() {
        Log.d(TAG, "onFirstFrameUpdated");
        // Notify the preview flow that the surface is updated; stop if it reports failure.
        if (mode != null && mode.getPreviewFlow() instanceof PreviewFlowImpl) {
            Log.d(TAG, "onSurfaceUpdated");
            if (!((PreviewFlowImpl) mode.getPreviewFlow()).onSurfaceUpdated()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setCurrentMaterial(final String guideBookPath, String currentMaterial) {
        Log.d(TAG, "setMaterial " + currentMaterial);
        if (null == baseGlRenderThread) {
            Log.d(TAG, "setMaterial ignored, mGLRenderThread is null");
        } else {
            this.currentMaterial = currentMaterial;
            if (StringUtil.isEmptyString(currentMaterial)) {
                ((ObjectGLRenderThread) baseGlRenderThread).changeCase("");
            } else {
                String path = AR3DObjectUtil.getPathByValue(context,
                        guideBookPath, currentMaterial);
                // The same path is resolved a second time with identical arguments for the
                // changeCase call.
                if (path.contains("AR3DObjectMode")) {
                    ((ObjectGLRenderThread) baseGlRenderThread).
                            changeCase(AR3DObjectUtil.getPathByValue(context, guideBookPath, currentMaterial));
                }
            }
            updateMusicBtnVisible(guideBookPath);
        }
    }

    private void updateMusicBtnVisible(String guideBookPath) {
        // If the material has music, a null conflict param is passed so the control is not
        // restricted; without music it is hidden.
        boolean hasMusic = AR3DObjectUtil.getMusicStatusByValue(guideBookPath, currentMaterial);
        uiService.setConflictParam(FeatureId.AR_MUSIC, hasMusic ? null : new ConflictParam().hide(),
                FeatureId.EXTERNAL_CONFLICT);
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        super.orientationChanged(event);
    }

    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged event) {
        super.gpsLocationChanged(event);
    }

    @Subscribe
    public void onPreviewBlurStatus(GlobalChangeEvent.PreviewBlurStatus event) {
        super.previewBlurStatus(event);
    }

    /**
     * Capture post handler with rank 0. For each capture it opens PostPictureProcessNewCallback
     * and requests the JPEG with a 10000 timeout. Either onJpegSavingData receives the bytes
     * before they are written, or onJpegSavedPath receives the saved file. Both callbacks close
     * the callback holder first.
     */
    private Mode.CaptureFlow.PostCaptureHandler processJpegListener = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 0;
        }

        @Override
        public void handle(final CaptureData captureData, final Promise promise) {
            PostPictureProcessNewCallback.getInstance().open();
            PostPictureProcessNewCallback.getInstance().acquireJpeg(captureData.getJpegFileName(),
                    new PostPictureProcessNewCallback.ProcessNormalJpegListener() {
                        // A fresh listener is created for each capture, so this starts false every
                        // time. It becomes true once the bytes callback has run, and the
                        // saved-path callback then skips its own thumbnail and EXIF work.
                        boolean hasProcessed3DObjectPhotoSavingData;

                        @Override
                        public void onJpegSavedPath(String savedPath, Uri uri) {
                            Log.begin(TAG, "onJpegSavedPath " + savedPath);
                            PostPictureProcessNewCallback.getInstance().close();
                            // When the mode was detached in the meantime, the saving view is
                            // hidden and the capture is cancelled.
                            if (!isActive) {
                                hideSavingView();
                                promise.cancel();
                                Log.d(TAG, "onJpegSavedPath ignored, is not active");
                                Log.end(TAG, "onJpegSavedPath " + savedPath);
                            } else if (baseGlRenderThread == null) {
                                promise.cancel();
                                Log.d(TAG, "mGLARObjectRenderThread is null");
                                Log.end(TAG, "onJpegSavedPath " + savedPath);
                            } else {
                                // Fallback for when the bytes callback never ran: the thumbnail is
                                // built here and EXIF is written to the saved file instead of the
                                // bytes.
                                if (!hasProcessed3DObjectPhotoSavingData) {
                                    // Sync to get the filter process pic.
                                    Bitmap processedBitmap = ((ObjectGLRenderThread) baseGlRenderThread)
                                            .getPreviewBitmap();
                                    if (null != processedBitmap) {
                                        Log.begin(TAG, "createScaledBitmap thumbBitmap");
                                        hideSavingView();
                                        // A quarter-size thumbnail using integer division; for
                                        // example, 4000x3000 becomes 1000x750.
                                        Bitmap thumbBitmap = Bitmap
                                                .createScaledBitmap(processedBitmap,
                                                        processedBitmap.getWidth() / 4,
                                                        processedBitmap.getHeight() / 4,
                                                        false);
                                        Log.end(TAG, "createScaledBitmap thumbBitmap");
                                        captureData.setThumbnailBitmap(thumbBitmap);
                                        // The promise is resolved before processExif runs, so the
                                        // capture pipeline does not wait on the EXIF write.
                                        promise.done();

                                        boolean success = processExif(savedPath, processedBitmap);
                                        Log.d(TAG, "processExif success = " + success);
                                    } else {
                                        hideSavingView();
                                        promise.done();
                                        Log.e(TAG, "processedBitmap is null");
                                    }
                                } else {
                                    hideSavingView();
                                }

                                // Ends the shutter loading animation on the UI thread whenever a
                                // render thread exists, even when the bitmap was null.
                                ActivityUtil.runOnUiThread(((Activity) context), new Runnable() {
                                    @Override
                                    public void run() {
                                        if (uiController != null && uiController != EmptyUIController.getInstance()) {
                                            if (uiController.getShutterButton().getDrawable() instanceof ModeConfiguration.ShutterButtonAnimatable) {
                                                ((ModeConfiguration.ShutterButtonAnimatable) (uiController.getShutterButton().getDrawable()))
                                                        .completeLoading();
                                            }
                                        }
                                    }
                                });
                                Log.end(TAG, "onJpegSavedPath " + savedPath);
                            }
                        }

                        @Override
                        public byte[] onJpegSavingData(byte[] data) {
                            Log.begin(TAG, "onJpegSavingData");
                            // Set before any check, so even a cancelled capture keeps the
                            // saved-path callback from rendering again.
                            hasProcessed3DObjectPhotoSavingData = true;
                            PostPictureProcessNewCallback.getInstance().close();
                            if (!isActive) {
                                promise.cancel();
                                Log.d(TAG, "AR3DObjectPhoto onJpegSavingData ignored, is not active");
                                Log.end(TAG, "onJpegSavingData");
                            } else if (baseGlRenderThread == null) {
                                promise.cancel();
                                Log.d(TAG, "mGLARObjectRenderThread is null");
                                Log.end(TAG, "onJpegSavingData");
                            } else {
                                Bitmap bitmap3DObjectProcessed = ((ObjectGLRenderThread)
                                        baseGlRenderThread).getPreviewBitmap();
                                if (null != bitmap3DObjectProcessed) {
                                    Log.begin(TAG, "createScaledBitmap thumbBitmap");
                                    // The saving view and the shutter loading animation are
                                    // started only if the view is not already shown. The flag is
                                    // set inside the posted runnable, so it changes only once the
                                    // UI thread runs it.
                                    if (!isShowSavingView) {
                                        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                                            @Override
                                            public void run() {
                                                if (uiController != null
                                                        && uiController != EmptyUIController.getInstance()) {
                                                    if (uiController.getShutterButton().getDrawable() instanceof ModeConfiguration.ShutterButtonAnimatable) {
                                                        ((ModeConfiguration.ShutterButtonAnimatable) (uiController.getShutterButton().getDrawable()))
                                                                .startLoading();
                                                        uiController.showFullScreenView(savingView);
                                                        isShowSavingView = true;
                                                        Log.d(TAG, "showFullScreenView mSavingView");
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    // A quarter-size thumbnail, as in the saved-path branch.
                                    Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap3DObjectProcessed,
                                            bitmap3DObjectProcessed.getWidth() / 4,
                                            bitmap3DObjectProcessed.getHeight() / 4,
                                            false);
                                    Log.end(TAG, "createScaledBitmap thumbBitmap");
                                    captureData.setThumbnailBitmap(thumbBitmap);
                                    promise.done();
                                    Log.end(TAG, "onJpegSavingData");

                                    // The bytes returned by processExif for the rendered bitmap
                                    // are handed back in place of the captured data.
                                    return processExif(data, bitmap3DObjectProcessed);
                                } else {
                                    promise.done();
                                    Log.end(TAG, "onJpegSavingData with bitmap is null");
                                }
                            }
                            // The captured bytes pass through unchanged when the mode is inactive,
                            // no render thread exists, or no bitmap was rendered.
                            return data;
                        }
                    }, 10000);
        }
    };
}
