/*
 * Cosplay photo flow, driven by a shared isActive flag that attach sets and detach clears. attach
 * hooks the capture handlers and the preview listener into the mode. setGlRenderThread builds the
 * render thread and briefly waits for its GL setup. doInFirstFrame then installs the face listener
 * and restores the saved material through setCurrentMaterial. On capture, processJpegHandler
 * intercepts the JPEG bytes and processCapture asks the render thread for the cosplay picture,
 * blocking on a ConditionVariable. The saved file is replaced with that picture, or left as taken
 * when detached or when no picture comes back.
 */
package com.huawei.camera2.function.arcosplayservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ConditionVariable;

import com.huawei.camera2.api.internal.ARCosplayPreviewFlowImpl;
import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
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
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.StringUtil;
import com.squareup.otto.Subscribe;

/**
 * Photo function for the cosplay and background photo modes: previews through a
 * CosplayGLRenderThread with the material saved in preferences, and replaces each captured JPEG
 * with the picture that the cosplay renderer makes from it.
 */
public class CosplayPhotoService extends BaseArPhotoFunction {
    private static final String TAG = "CosplayPhotoService";

    /**
     * Values under this folder are imported background pictures, given as file paths.
     */
    private static final String IMPORTED_BG_MATERIALS = "plugin/cosplaymode/imported_bg_materials";

    /**
     * Last level the preview flow reported; it starts at 0 and is passed to each new
     * CosplayGLRenderThread in setGlRenderThread.
     */
    private int beautyLevel = 0;

    /**
     * Keeps the beauty level even without a render thread, so the next thread starts with it.
     */
    private final ARCosplayPreviewFlowImpl.PreviewStateChangedListener previewChangedListener = level -> {
        beautyLevel = level;
        // The instanceof test is also false when baseGlRenderThread is null, so in that case the
        // level is only stored.
        if (baseGlRenderThread instanceof CosplayGLRenderThread) {
            ((CosplayGLRenderThread) baseGlRenderThread).setBeautyLevel(level);
        }
    };

    /**
     * Turns the black screen on while no face is seen and off again once a face appears.
     */
    private final OnFaceDisappearListener faceDisappearListener = new OnFaceDisappearListener() {
        @Override
        public void onFaceDisappear() {
            // Both callbacks do nothing while blackScreenService is null.
            if (blackScreenService != null) {
                blackScreenService.enableBlackScreen();
            }
        }

        @Override
        public void onFaceAppear() {
            if (blackScreenService != null) {
                blackScreenService.disableBlackScreen();
            }
        }
    };

    /**
     * Replaces the JPEG being saved with the cosplay-rendered picture and sets its thumbnail.
     */
    private final Mode.CaptureFlow.PostCaptureHandler processJpegHandler = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 0;
        }

        @Override
        public void handle(final CaptureData captureData, final Promise promise) {
            // The callback is opened before the JPEG is requested, and each of the two listener
            // methods closes it again, whichever runs.
            PostPictureProcessNewCallback.getInstance().open();
            PostPictureProcessNewCallback.getInstance().acquireJpeg(captureData.getJpegFileName(),
                    new PostPictureProcessNewCallback.ProcessNormalJpegListener() {
                        // Set by onJpegSavingData so that onJpegSavedPath does not settle the
                        // promise a second time.
                        private boolean isProcessed = false;

                        @Override
                        public byte[] onJpegSavingData(byte[] data) {
                            isProcessed = true;
                            PostPictureProcessNewCallback.getInstance().close();
                            // When the function was detached between capture and saving, the
                            // original bytes are saved unchanged and the promise is cancelled.
                            if (!isActive) {
                                Log.debug(TAG, "onJpegSavingData ignored, is not active");
                                promise.cancel();
                                return data;
                            }
                            showSavingView();
                            // Blocks this callback until the renderer finishes or
                            // WAIT_REAL_JPEG_TIMEOUT passes.
                            Bitmap processed = processCapture(captureData, data);
                            // processCapture gives null when the render thread is not a cosplay
                            // one, when the data is null, or when the renderer gives no picture in
                            // time.
                            if (processed == null) {
                                Log.warn(TAG, "cosplay picture is null, keep the captured one");
                                promise.done();
                                return data;
                            }
                            // Each side is divided by THUMBNAIL_SAMPLE_SIZE with integer division,
                            // so the thumbnail keeps the aspect ratio and rounds down.
                            captureData.setThumbnailBitmap(Bitmap.createScaledBitmap(processed,
                                    processed.getWidth() / THUMBNAIL_SAMPLE_SIZE,
                                    processed.getHeight() / THUMBNAIL_SAMPLE_SIZE, false));
                            promise.done();
                            // The bytes returned here are what gets written in place of the
                            // captured JPEG.
                            return processExif(data, processed);
                        }

                        @Override
                        public void onJpegSavedPath(String jpegPath, Uri uri) {
                            // Closing here too covers the case where onJpegSavingData never ran.
                            PostPictureProcessNewCallback.getInstance().close();
                            hideSavingView();
                            if (!isProcessed) {
                                // The saving data never came, so the saved file is kept as taken.
                                if (isActive) {
                                    // Without processing, the promise is finished here instead,
                                    // done if still attached and cancelled otherwise.
                                    promise.done();
                                } else {
                                    promise.cancel();
                                }
                            }
                            // Runs on every saved path, ending the loading animation that
                            // showSavingView started.
                            completeShutterLoading();
                        }
                    }, WAIT_REAL_JPEG_TIMEOUT);
        }
    };

    /**
     * Construct function with specified context.
     *
     * @param context       to which the function will be bridged
     * @param configuration information to bring up the function
     */
    public CosplayPhotoService(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        isActive = true;
        isWaitingCaptureFinished = false;
        if (mode != null && mode.getCaptureFlow() != null) {
            mode.getCaptureFlow().addCaptureProcessCallback(captureHandler);
            mode.getCaptureFlow().addPostCaptureHandler(processJpegHandler);
            mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        }
        // Only the AR cosplay preview flow reports beauty level changes; with any other flow the
        // level stays as last stored.
        if (mode != null && mode.getPreviewFlow() instanceof ARCosplayPreviewFlowImpl) {
            ((ARCosplayPreviewFlowImpl) mode.getPreviewFlow()).setPreviewListener(previewChangedListener);
        }
        faceDisappearListener.reset();
    }

    @Override
    public void detach() {
        // Cleared before super.detach so JPEG callbacks that arrive during or after detaching
        // cancel instead of rendering.
        isActive = false;
        super.detach();
        if (baseGlRenderThread instanceof CosplayGLRenderThread) {
            ((CosplayGLRenderThread) baseGlRenderThread).clearVideoMemoryManager();
        }
    }

    @Override
    public BaseGLRenderThread setGlRenderThread() {
        // The thread opens the condition once its GL setup is done; the wait ends after 2000 ms.
        ConditionVariable initDone = new ConditionVariable(false);
        // Passing beautyLevel lets a thread created after a level change start with that level.
        CosplayGLRenderThread renderThread = new CosplayGLRenderThread(context, getSurfaceView(), displayPreviewSize,
                initDone, frameUpdateListener, beautyLevel);
        renderThread.setOrientation(currentOrientation);
        // The result of block is ignored, so on timeout the thread is returned even if its GL
        // setup has not finished.
        initDone.block(WAIT_INIT_GL_TIMEOUT);
        return renderThread;
    }

    @Override
    public boolean doInFirstFrame() {
        // False is returned while the mode is missing or the preview surface is not yet updated;
        // the face listener and material are set only after these checks pass.
        if (mode == null) {
            Log.warn(TAG, "doInFirstFrame ignored, mode is null");
            return false;
        }
        if (mode.getPreviewFlow() instanceof PreviewFlowImpl
                && !((PreviewFlowImpl) mode.getPreviewFlow()).onSurfaceUpdated()) {
            return false;
        }
        if (baseGlRenderThread instanceof CosplayGLRenderThread) {
            ((CosplayGLRenderThread) baseGlRenderThread).setFaceCountListener(faceDisappearListener);
        }
        // An empty stored value means no material was chosen, and the preview keeps no filter.
        String value = persistValueWriter.readMaterial("");
        if (StringUtil.isEmptyString(value)) {
            Log.debug(TAG, "no saved material");
            return true;
        }
        setCurrentMaterial(persistValueWriter.readMaterialPath(""), value);
        return true;
    }

    @Override
    public void setCurrentMaterial(String path, String value) {
        // Materials chosen before the render thread exists are dropped here; doInFirstFrame
        // restores the saved one later.
        if (!(baseGlRenderThread instanceof CosplayGLRenderThread) || mode == null) {
            Log.debug(TAG, "setCurrentMaterial ignored, render thread is not ready");
            return;
        }
        // A null value is treated as empty, so the filter is set with no material and
        // currentMaterial becomes empty.
        final String materialValue = value == null ? "" : value;
        String materialPath = path;
        Bitmap background = null;
        // For an imported background the given path is passed on unchanged next to the decoded
        // picture, which is null if the file cannot be decoded.
        if (materialValue.contains(IMPORTED_BG_MATERIALS)) {
            // An imported background value is the picture's file path.
            background = BitmapFactory.decodeFile(materialValue);
        } else if (StringUtil.isEmptyString(path) && !materialValue.isEmpty()) {
            // A network material: its path is found from the value.
            MaterialItem item = MaterialData.getMaterialItemByValue(materialValue);
            // When MaterialData does not know the value, the path is built under the app files
            // folder, ending in the value itself.
            materialPath = item != null ? MaterialData.getNetworkMaterialStoragePath(context, item)
                    : context.getFilesDir() + File.separator + "plugin/cosplaymode/download_materials"
                    + File.separator + "unzip" + File.separator + "sticker" + File.separator + materialValue;
        }
        ((CosplayGLRenderThread) baseGlRenderThread).setVideoFilter(materialPath, background, isMusicMute());
        // Updated only after the filter is sent to the render thread.
        currentMaterial = materialValue;
        // AR music is offered only for a material that has music.
        glMainHandler.post(() -> {
            // The lookup is repeated on glMainHandler because the lambda can use only the final
            // value. A null conflict param lifts the hide on AR music, so music shows for
            // materials that have it.
            MaterialItem item = MaterialData.getMaterialItemByValue(materialValue);
            boolean hasMusic = item != null && item.hasMusic();
            uiService.setConflictParam(FeatureId.AR_MUSIC, hasMusic ? null : new ConflictParam().hide(),
                    FeatureId.EXTERNAL_CONFLICT);
            AppUtil.setMaterialHasMusic(hasMusic);
        });
    }

    /**
     * Has the cosplay renderer make the picture from the captured JPEG, waiting up to
     * WAIT_REAL_JPEG_TIMEOUT for it.
     */
    private Bitmap processCapture(CaptureData captureData, byte[] data) {
        // A missing render thread or missing bytes skip rendering, and the caller keeps the
        // captured JPEG.
        if (!(baseGlRenderThread instanceof CosplayGLRenderThread) || data == null) {
            return null;
        }
        // decodeByteArray gives null for bytes it cannot decode, and that null is passed on to the
        // renderer.
        Bitmap captured = BitmapFactory.decodeByteArray(data, 0, data.length);
        // One-element array that the render thread fills with its result before opening
        // processDone.
        Bitmap[] processed = new Bitmap[1];
        ConditionVariable processDone = new ConditionVariable(false);
        ((CosplayGLRenderThread) baseGlRenderThread).processBitmap(processed, processDone, cameraService,
                captureData, captured);
        // After a timeout, processed[0] is read anyway and is null unless the renderer has already
        // filled it.
        if (!processDone.block(WAIT_REAL_JPEG_TIMEOUT)) {
            Log.warn(TAG, "processBitmap timed out");
        }
        return processed[0];
    }

    private void showSavingView() {
        // The flag stops a second call from showing the view again while it is set; outside an
        // Activity nothing is shown.
        if (isShowSavingView || !(context instanceof Activity)) {
            return;
        }
        isShowSavingView = true;
        ActivityUtil.runOnUiThread((Activity) context, () -> {
            // With no real UI controller there is no shutter button or full screen view to drive.
            if (uiController == null || uiController == EmptyUIController.getInstance()) {
                return;
            }
            // Only an animatable shutter drawable shows the loading state; the saving view is
            // shown either way.
            if (uiController.getShutterButton().getDrawable() instanceof ModeConfiguration.ShutterButtonAnimatable) {
                ((ModeConfiguration.ShutterButtonAnimatable) uiController.getShutterButton().getDrawable())
                        .startLoading();
            }
            uiController.showFullScreenView(savingView);
        });
    }

    private void completeShutterLoading() {
        // Like showSavingView, this needs an Activity to post to the UI thread.
        if (!(context instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, () -> {
            if (uiController == null || uiController == EmptyUIController.getInstance()) {
                return;
            }
            if (uiController.getShutterButton().getDrawable() instanceof ModeConfiguration.ShutterButtonAnimatable) {
                ((ModeConfiguration.ShutterButtonAnimatable) uiController.getShutterButton().getDrawable())
                        .completeLoading();
            }
        });
    }

    /**
     * Follows the device orientation.
     *
     * @param event the orientation event
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        super.orientationChanged(event);
    }

    /**
     * Follows the preview blur state.
     *
     * @param event the blur event
     */
    @Subscribe
    public void onPreviewBlurStatus(GlobalChangeEvent.PreviewBlurStatus event) {
        super.previewBlurStatus(event);
    }

    /**
     * Keeps the location for the saved pictures.
     *
     * @param event the location event
     */
    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged event) {
        super.gpsLocationChanged(event);
    }
}
