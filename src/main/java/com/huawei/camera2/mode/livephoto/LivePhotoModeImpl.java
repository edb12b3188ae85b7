/*
 * Drives live-photo capture for LivePhotoMode. It owns a LivePhotoStorage that holds capture tasks
 * and a LivePhotoProc processor, which is replaced when characteristics arrive or the preview size
 * changes. On a new size, LivePhotoPreviewFlowImpl calls reInit, which tears down the old buffers
 * and registers a new live_photo surface with the camera service. active adds four hooks to the
 * capture flow: a gate that cancels a capture when the processor cannot take it, a process-start
 * hook that prepares a task, camera callbacks that report start or failure for the first preparing
 * task, and a post-capture handler that stores the frame timestamp. deactive stops the buffers and
 * clears preparing tasks.
 */
package com.huawei.camera2.mode.livephoto;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.JpegPreprocessBarrierService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.storageservice.StorageMessageContainer;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SurfaceUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Collections;

public class LivePhotoModeImpl extends BaseMode {
    private static final String TAG = "LVP-" + LivePhotoModeImpl.class.getSimpleName();
    /**
     * Set by setCharacteristics. reInit uses it to initialize the processor, and the process-start
     * hook uses it to compute the JPEG rotation.
     */
    SilentCameraCharacteristics mCharacteristics;
    Context mContext;
    LivePhotoMode mLivePhotoMode;
    CameraService mCameraService;
    PlatformService mPlatformService;
    /**
     * Null until setCharacteristics or reInit creates one. Each callback below checks it for null
     * before use.
     */
    LivePhotoProc mLpp = null;
    /**
     * Starts as the back camera name and is refreshed from preferences on each active.
     * readPhotoMirrorValue uses it to decide the mirror flag.
     */
    private String mCameraID = ConstantValue.CAMERA_BACK_NAME;
    /**
     * Created once in the constructor and passed to every LivePhotoProc this class creates, so all
     * processors share the same storage.
     */
    private LivePhotoStorage mLPS;
    Surface mSurface;
    /**
     * Wraps the surface returned by the current processor's init. stopDynamicBufferQueue removes
     * it from the camera service before the video side is de-initialized.
     */
    SurfaceWrap mSurfaceWrap;
    /**
     * A null promise is only logged and never resolved. Otherwise the capture is cancelled when no
     * processor exists or isCaptureAvailable is false, and allowed with done.
     */
    private Mode.CaptureFlow.PreCaptureHandler mPreCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 0;
        }

        @Override
        public void handle(CaptureParameter captureParameter, Promise promise) {
            if (promise == null) {
                Log.d(TAG, "PreCaptureHandler handle promise == null");
            } else if (LivePhotoModeImpl.this.mLpp == null || !LivePhotoModeImpl.this.mLpp.isCaptureAvailable()) {
                Log.i(TAG, "Capture cancel normally, because task size reach the limit");
                promise.cancel();
            } else {
                promise.done();
            }
        }
    };
    /**
     * The task is named after the current storage message. It gets the JPEG rotation derived from
     * the mode orientation and the characteristics, plus the raw orientation and the mirror flag.
     */
    private CameraCaptureProcessCallback mCameraCaptureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType usrEventType) {
            Log.d(TAG, "onCaptureProcessStarted");
            if (LivePhotoModeImpl.this.mLpp != null) {
                LivePhotoModeImpl.this.mLpp.prepareTask(StorageMessageContainer.getCurrentMessage().name,
                        CameraUtil.getJpegRotation(LivePhotoModeImpl.this.mLivePhotoMode.getOrientation(),
                                LivePhotoModeImpl.this.mCharacteristics),
                        LivePhotoModeImpl.this.mLivePhotoMode.getOrientation(),
                        LivePhotoModeImpl.this.readPhotoMirrorValue());
            }
        }
    };
    /**
     * Ends the loading animation of the shutter button.
     */
    private Runnable completeLoading = new Runnable() {
        @Override
        public void run() {
            if (LivePhotoModeImpl.this.mPlatformService != null) {
                UiController shot = LivePhotoModeImpl.this.mPlatformService.getService(UiController.class);
                if (shot != null) {
                    ((ModeConfiguration.ShutterButtonAnimatable) shot.getShutterButton().getDrawable())
                            .completeLoading();
                }
            }
        }
    };
    private HwCaptureCallback mCaptureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp,
                long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            LivePhotoModeImpl.this.startLoading();
            // The loop runs at most once per stored task, asking for the first preparing title
            // each time. It stops on an empty title or a missing processor and returns as soon as
            // the processor accepts a title. For example, with 3 tasks and every call returning
            // false, onCaptureStarted is tried 3 times.
            int imagesSize = LivePhotoModeImpl.this.mLPS.getTasksSize();
            for (int i = 0; i < imagesSize; i++) {
                String firstPreparingTaskTitle = LivePhotoModeImpl.this.mLPS.getFirstPreparingTaskTitle();
                Log.i(LivePhotoModeImpl.TAG, "onCaptureStarted : firstPreparingTaskTitle " + firstPreparingTaskTitle);
                if (StringUtil.isEmptyString(firstPreparingTaskTitle) || LivePhotoModeImpl.this.mLpp == null) {
                    break;
                } else if (LivePhotoModeImpl.this.mLpp.onCaptureStarted(firstPreparingTaskTitle)) {
                    return;
                }
            }
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            // A failure is reported against whichever task is first in the preparing state; an
            // aborted sequence is handled the same way below.
            String taskTitle = LivePhotoModeImpl.this.mLPS.getFirstPreparingTaskTitle();
            if (!StringUtil.isEmptyString(taskTitle) && LivePhotoModeImpl.this.mLpp != null) {
                LivePhotoModeImpl.this.mLpp.onCaptureFailed(taskTitle);
            }
        }

        @Override
        public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
            super.onCaptureSequenceAborted(session, sequenceId);
            String taskTitle = LivePhotoModeImpl.this.mLPS.getFirstPreparingTaskTitle();
            if (!StringUtil.isEmptyString(taskTitle) && LivePhotoModeImpl.this.mLpp != null) {
                LivePhotoModeImpl.this.mLpp.onCaptureFailed(taskTitle);
            }
        }
    };
    /**
     * The task title comes from the capture data via FrameNumberUtil, falling back to the current
     * storage message name when empty, and the image timestamp is stored under it. Nothing is
     * done, and the promise is left pending, when either data or promise is null.
     */
    private Mode.CaptureFlow.PostCaptureHandler mPostCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 0;
        }

        @Override
        public void handle(CaptureData data, Promise promise) {
            if (data != null && promise != null) {
                byte[] originFileName = data.getData();
                String fileTitle = FrameNumberUtil.getThumbnailFileName(originFileName);
                fileTitle = FrameNumberUtil.getQuickThumbnailFileTitle(fileTitle);
                if (StringUtil.isEmptyString(fileTitle)) {
                    fileTitle = StorageMessageContainer.getCurrentMessage().name;
                }
                Log.d(LivePhotoModeImpl.TAG, "PostCaptureHandler, quickThumbnailFileTitle is " + fileTitle);
                if (LivePhotoModeImpl.this.mLpp != null) {
                    LivePhotoModeImpl.this.mLpp.setCaptureTimestamp(fileTitle, data.getImage().getTimestamp());
                }
                promise.done();
            }
        }
    };

    public LivePhotoModeImpl(Context context, PlatformService platformService, CameraService cameraService,
                             LivePhotoMode livePhotoMode, StartPreviewInterface startPreviewInterface) {
        this.mContext = context;
        this.mLivePhotoMode = livePhotoMode;
        this.mCameraService = cameraService;
        this.mPlatformService = platformService;
        // Uses the live-photo preview flow so that a CONTROL_SIZE parameter calls back into reInit
        // on this object.
        this.previewFlow = new LivePhotoPreviewFlowImpl(this.mCameraService, startPreviewInterface, 1, this);
        this.captureFlow = new CaptureFlowImpl(this.mContext, this.mCameraService, startPreviewInterface);
        this.mLPS = new LivePhotoStorage(this.mContext.getApplicationContext(), this.mPlatformService);
        JpegPreprocessBarrierService service =
                this.mPlatformService.getService(JpegPreprocessBarrierService.class);
        // The storage receives JPEG preprocess callbacks only when the platform provides that
        // service.
        if (service != null) {
            service.addJpegPreprocessCallback(this.mLPS);
        }
    }

    /**
     * Any existing processor is fully de-initialized first. The preview size is then cleared, so
     * the next size parameter runs reInit, which stops the buffers and creates another processor
     * with these characteristics.
     */
    public void setCharacteristics(SilentCameraCharacteristics characteristics) {
        this.mCharacteristics = characteristics;
        if (this.mLpp != null) {
            this.mLpp.deInit();
        }
        this.mLpp = new LivePhotoProc(this.mContext, this.mLPS, this.mPlatformService);
        ((LivePhotoPreviewFlowImpl) this.previewFlow).needRecreate();
    }

    @Override
    public void active() {
        super.active();
        this.mCameraID = PreferencesUtil.readPersistCameraId(
                ActivityUtil.getCameraEntryType((Activity) this.mContext),
                ConstantValue.CAMERA_BACK_NAME);
        ((LivePhotoPreviewFlowImpl) this.previewFlow).needRecreate();
        // Each hook is added on every activation, after the preview size has been cleared for
        // rebuild.
        getCaptureFlow().addPreCaptureHandler(this.mPreCaptureHandler);
        getCaptureFlow().addCaptureProcessCallback(this.mCameraCaptureProcessCallback);
        getCaptureFlow().addCaptureCallback(this.mCaptureCallback);
        getCaptureFlow().addPostCaptureHandler(this.mPostCaptureHandler);
    }

    /**
     * Starts the shutter button loading animation and schedules its end one second later.
     */
    private void startLoading() {
        ActivityUtil.runOnUiThread((Activity) this.mContext, new Runnable() {
            @Override
            public void run() {
                if (LivePhotoModeImpl.this.mPlatformService != null) {
                    UiController shot =
                            LivePhotoModeImpl.this.mPlatformService.getService(UiController.class);
                    if (shot != null) {
                        ((ModeConfiguration.ShutterButtonAnimatable) shot.getShutterButton().getDrawable())
                                .startLoading();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.removeCallbacks(LivePhotoModeImpl.this.completeLoading);
                        // completeLoading runs on the main thread 1000 ms after the animation
                        // starts.
                        handler.postDelayed(LivePhotoModeImpl.this.completeLoading, 1000);
                    }
                }
            }
        });
    }

    private boolean readPhotoMirrorValue() {
        boolean isOn;
        // A back-facing camera always gives false. Otherwise the persisted photo_mirror value is
        // read with a default of on, and only the exact string on yields true.
        if (HwCameraAdapterWrap.getCameraAbility().isBackFacingCamera(this.mCameraID)) {
            isOn = false;
        } else {
            isOn = "on".equals(PreferencesUtil.readString("persist_forever", "photo_mirror", 1,
                    63, "on"));
        }
        return isOn;
    }

    @Override
    public void deactive() {
        super.deactive();
        // Buffers are stopped before preparing tasks are cleared from storage.
        stopDynamicBufferQueue();
        this.mLPS.clearPreparingWhenDeactive();
    }

    /**
     * Called from the preview flow with each new size. The old processor's audio and video are
     * released, not its full deInit. The new processor's init returns the surface for this size,
     * which is then registered under the name live_photo.
     */
    public void reInit(Size size) {
        stopDynamicBufferQueue();
        this.mLpp = new LivePhotoProc(this.mContext, this.mLPS, this.mPlatformService);
        this.mSurface = this.mLpp.init(this.mCharacteristics, size);
        SurfaceWrap surfaceWrap = new SurfaceWrap(this.mSurface, "live_photo", 1);
        this.mSurfaceWrap = surfaceWrap;
        this.mCameraService.addSurfaceWraps(Collections.singletonList(surfaceWrap));
    }

    private void stopDynamicBufferQueue() {
        if (this.mLpp != null) {
            this.mLpp.deInitAudio();
        }
        // Captures are aborted before the surface is removed and before video is de-initialized,
        // so no pending request still targets the surface when it goes away.
        this.mCameraService.abortCaptures();
        if (!SurfaceUtil.isEmpty(this.mSurfaceWrap)) {
            this.mCameraService.removeSurfaceWraps(Collections.singletonList(this.mSurfaceWrap));
        }
        if (this.mLpp != null) {
            this.mLpp.deInitVideo();
        }
    }
}
