/*
 * Extends the preview flow for video by keeping per-session flags for frame rate, 4K, slow motion,
 * time lapse and the snapshot size, and these flags steer how requests are sent. setParameter
 * watches the fps and 4K keys to update those flags and keeps the snapshot size key for itself.
 * restart uses the flags to choose the JPEG capture size and whether the preview image reader is
 * attached. When 60 fps video or super slow motion is enabled, previewCapture and setRepeating
 * send a burst built by getCaptureRequestsFor60FpsVideo in place of a single request. A
 * ConditionVariable lets waitPreviewCallbackPrepare block until the preview callback surface has
 * been prepared on the session.
 */
package com.huawei.camera2.api.internal;

import com.huawei.camera2.surface.SurfaceWrap;

import app.ui.CaptureMetadataKeys;

import app.belmetra.CameraLogHelper;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.ConditionVariable;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.OverTemperatureUtil;
import com.huawei.camera2.utils.SurfaceUtil;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * video preview flow class.
 */
public class VideoPreviewFlowImpl extends PreviewFlowImpl {
    /** 30 Hz. */
    public static final int VIDEO_30FPS = 30;

    /**
     * 60  Hz.
     */
    public static final int VIDEO_60FPS = 60;

    /**
     * support 4K record.
     */
    public static final int VIDEO_IS_4K = 1;

    /**
     * Error Code.
     */
    private static final int ERROR_CODE = -1;

    /**
     * Size 2.
     */
    private static final int SIZE_OFFSET = 2;

    private static final String TAG = VideoPreviewFlowImpl.class.getSimpleName();

    /**
     * Read without a lock through is4kVideo(), and written under the instance lock in setParameter
     * and deactive.
     */
    private volatile boolean is4kVideo;

    /**
     * Read without a lock through is60FpsVideo(), and written under the instance lock in
     * setParameter and deactive.
     */
    private volatile boolean is60FpsVideo;

    /**
     * true: 30 fps video.
     */
    private boolean is30FpsVideo = true;

    /**
     * Together with isSuperSlowMotionEnable, this selects burst requests in previewCapture and
     * setRepeating; deactive clears it.
     */
    private boolean is60FpsVideoEnabled;

    /**
     * In restart, a 60 fps video keeps the preview image reader only when this is true and the
     * camera does not support the capture flow at 60 fps.
     */
    private boolean is60FpsCallbackSupported;

    private boolean isSuperSlowMotionMode;
    /**
     * This field is separate from isPreStartVideo below and has its own accessors; deactive resets
     * only isPreStartVideo.
     */
    private boolean isPrestartVideo = false;

    private boolean isSuperSlowMotionEnable;

    private boolean isResetCaptureRate = false;

    private boolean isPreStartVideo = false;

    /**
     * Set when the fps parameter equals 1, the same value as VIDEO_IS_4K; it is guarded by the
     * instance lock.
     */
    private boolean isDynamicFps = false;

    private boolean isVideoModeOrProVideoMode = false;

    /**
     * Changed only through setParameter with the VIDEO_SNAPSHOT_SIZE key or by deactive. restart
     * reads it under the lock and may use it as the JPEG capture size.
     */
    private Size videoSnapSize;

    /**
     * Super slow motion batch count. addRequestForSuperSlowMotion adds batch minus 2 extra
     * requests, so a batch of 2 or less adds none.
     */
    private int batch = 0;

    /**
     * In the 60 fps or 4K branch of restart, this alone is enough to acquire the preview image
     * reader.
     */
    private boolean isTimeLapseVideo = false;

    /**
     * Fixed at construction. It gates callback surface preparation and removal, image reader
     * acquisition and whether the snapshot size is applied.
     */
    private boolean isAllowTakePicture = true;

    /**
     * Starts closed, so waitPreviewCallbackPrepare blocks until a prepare attempt opens it.
     */
    private ConditionVariable waitPreviewCallbackPrepared = new ConditionVariable(false);

    /**
     * Stops the callback surface from being prepared twice. It is cleared on a failed prepare or
     * by resetPreviewCallbackSurfaceState.
     */
    private boolean isPreviewCallbackPrepared = false;

    private boolean isSlowMotionMode = false;

    /**
     * When true, restart applies the snapshot size even if isAllowTakePicture is false.
     */
    private boolean isNeedCaptureSize = false;

    /**
     * Refreshed in active() from the back camera characteristics. When it is false,
     * isOverHotFor60fpsVideo always returns false.
     */
    private boolean isPreviewHighfpsSupported;

    /**
     * isOverHotFor60fpsVideo clears and recomputes this on each call.
     * getCaptureRequestsFor60FpsRecording also uses it as a latch so that it changes the request
     * only once.
     */
    private boolean isOverHotFor4K60 = false;

    public VideoPreviewFlowImpl(CameraService cameraService, StartPreviewInterface starter, boolean isAllowTakePicture, int flowType) {
        super(cameraService, starter, flowType);
        CameraLogHelper.logDebugWithFlag("isAllowTakePicture = ", isAllowTakePicture, TAG);
        this.isAllowTakePicture = isAllowTakePicture;
    }

    @Override
    public void acquirePreviewImageReader() {
        super.acquirePreviewImageReader();
    }

    @Override
    public boolean active() {
        // Refreshed before the parent activates, so later burst building sees the current support.
        isPreviewHighfpsSupported = CameraUtil.getIsHigh4K60Video(CameraUtil.getBackCameraCharacteristics());
        return super.active();
    }

    @Override
    public void deactive() {
        // The parent deactivates first. The fps, 4K and snapshot fields are then reset under the
        // same lock setParameter uses. isPrestartVideo, batch, isDynamicFps and
        // isPreviewCallbackPrepared keep their values.
        super.deactive();
        is60FpsVideoEnabled = false;
        synchronized (this) {
            is60FpsVideo = false;
            is30FpsVideo = true;
            is4kVideo = false;
            videoSnapSize = null;
        }

        isResetCaptureRate = false;
        isSuperSlowMotionMode = false;
        isSlowMotionMode = false;
        isSuperSlowMotionEnable = false;
        isPreStartVideo = false;
        cameraService.setCustomizedImageReader(false);
        isTimeLapseVideo = false;
    }

    public void enable60FpsVideo(boolean enable) {
        is60FpsVideoEnabled = enable;
    }

    public void enableSuperSlowMotion(boolean enableSuperSlowMotion) {
        isSuperSlowMotionEnable = enableSuperSlowMotion;
    }

    public void enableVideoOrProVideoMode(boolean enableVideoOrProVideoMode) {
        this.isVideoModeOrProVideoMode = enableVideoOrProVideoMode;
    }

    public boolean getPreStartVideo() {
        return isPreStartVideo;
    }

    public boolean getSuperSlowMotionMode() {
        return isSuperSlowMotionMode;
    }

    public boolean is30Fps() {
        synchronized (this) {
            return is30FpsVideo;
        }
    }

    public boolean is4k30FpsPreviewSnapshot() {
        boolean is30fps;
        // Copies the fps flag under the lock. is4kVideo is volatile and is read without the lock.
        synchronized (this) {
            is30fps = is30FpsVideo;
        }
        boolean canFpsPreviewSnapShot = CameraUtil.is4k30FpsPreviewSnapShotSupported(cameraService.getCameraCharacteristics());
        Log.debug(TAG, "is4KVideo = " + is4kVideo() + ", is30FpsVideo = " + is30fps);
        // All four must hold, so a 4K 30 fps video outside video or pro video mode gives false.
        return canFpsPreviewSnapShot
                && is4kVideo()
                && is30fps
                && isVideoModeOrProVideoMode;
    }

    public boolean is4kVideo() {
        return is4kVideo;
    }

    public boolean is60FpsCallbackSupported() {
        return is60FpsCallbackSupported;
    }

    public boolean is60FpsVideo() {
        return is60FpsVideo;
    }

    public synchronized boolean isDynamicFps() {
        return isDynamicFps;
    }

    /**
     * @return it is slow motion mode.
     */
    public boolean isSlowMotionMode() {
        return isSlowMotionMode;
    }

    public boolean needResetCaptureRate() {
        return isResetCaptureRate;
    }

    @Override
    public void onSessionConfigured(CameraCaptureSession session) {
        // This checks the back camera's characteristics, and preparePreviewCallbackSurface checks
        // the current camera's again, so both must report support.
        if (isAllowTakePicture
            && CameraUtil.isVideoCallbackStreamSnapshotSupported(CameraUtil.getBackCameraCharacteristics())) {
            preparePreviewCallbackSurface(session);
        }
    }

    public void preparePreviewCallbackSurface(CameraCaptureSession captureSession) {
        // Returns without touching the condition variable, so an earlier state, either open or
        // closed, is kept.
        if (!CameraUtil.isVideoCallbackStreamSnapshotSupported(cameraService.getCameraCharacteristics())
                || isPreviewCallbackPrepared) {
            return;
        }
        // Closed before the prepare so that waiters block until onSurfacePrepared or a failure
        // opens it.
        waitPreviewCallbackPrepared.close();
        SurfaceWrap previewCallbackSurface = cameraService.getPreviewCallbackSurface();
        // If the surface or the session is null, the condition stays closed and the flag stays
        // false.
        if (previewCallbackSurface != null && captureSession != null) {
            // The listener is registered before prepare, so its onSurfacePrepared can open the
            // condition.
            cameraService.setBufferPrepareCallback(previewCallbackPrepareListener);
            try {
                // Marked prepared before the call; each caught exception rolls this back and opens
                // the condition again.
                isPreviewCallbackPrepared = true;
                captureSession.prepare(previewCallbackSurface.getInnerSurface());
            } catch (CameraAccessException e) {
                isPreviewCallbackPrepared = false;
                waitPreviewCallbackPrepared.open();
                Log.error(TAG, "prepare preview callback surface failed.");
            } catch (IllegalStateException e) {
                isPreviewCallbackPrepared = false;
                waitPreviewCallbackPrepared.open();
                Log.error(TAG, "preparePreviewCallbackSurface: IllegalStateException" + CameraUtil.getExceptionMessage(e));
            } catch (IllegalArgumentException e) {
                isPreviewCallbackPrepared = false;
                waitPreviewCallbackPrepared.open();
                Log.error(TAG, "preparePreviewCallbackSurface: IllegalArgumentException " + CameraUtil.getExceptionMessage(e));
            }
        }
    }

    @Override
    public int previewCapture(@NonNull CaptureRequestBuilder builder) {
        // While any lock blocks repeating requests, nothing is sent and -1 is returned.
        if (!blockSetRepeatingLocks.isEmpty()) {
            Log.info(TAG, "previewCaptureBurst is blocked by " + blockSetRepeatingLocks);
            return ERROR_CODE;
        }
        // Uses the same burst list as setRepeating, so one-shot and repeating requests keep the
        // same shape.
        if (is60FpsVideoEnabled || isSuperSlowMotionEnable) {
            List<CaptureRequest> requests = getCaptureRequestsFor60FpsVideo(builder);
            return cameraService.captureBurst(requests, captureCallback);
        } else {
            return super.previewCapture(builder.build());
        }
    }

    public void resetPreviewCallbackSurfaceState() {
        isPreviewCallbackPrepared = false;
    }

    @Override
    public void restart() {
        // The capture size is null when preview snapshots or the callback stream supply the
        // picture. Otherwise it is the stored snapshot size. For example, with neither supported,
        // isAllowTakePicture false and isNeedCaptureSize true, videoSnapSize is passed.
        if (is4k30FpsPreviewSnapshot() || CameraUtil.isVideoCallbackStreamSnapshotSupported(cameraService.getCameraCharacteristics())) {
            cameraService.setCaptureSize(null, ImageFormat.JPEG);
        } else {
            Size snapshotSize;
            synchronized (this) {
                snapshotSize = videoSnapSize;
            }
            if (isAllowTakePicture || isNeedCaptureSize) {
                cameraService.setCaptureSize(snapshotSize, ImageFormat.JPEG);
            } else {
                cameraService.setCaptureSize(null, ImageFormat.JPEG);
            }
        }
        // In video or pro video mode with pictures allowed, the reader is acquired and the 60 fps,
        // 4K and handler checks below are skipped.
        if (isAddPreviewImageReader() && isAllowTakePicture) {
            Log.info(TAG, "isAddPreviewImageReader");
            acquirePreviewImageReader();
            super.restart();
            return;
        }

        if (is60FpsVideo() || is4kVideo()) {
            // && binds tighter than ||, so time lapse alone acquires the reader. Without time
            // lapse, all three 60 fps conditions must hold.
            if (is60FpsCallbackSupported && is60FpsVideo() && !CameraUtil.isSupportCaptureFlowIn60Fps(cameraService.getCameraCharacteristics())
                || isTimeLapseVideo) {
                Log.info(TAG, "is60FpsVideo");
                acquirePreviewImageReader();
            } else {
                cameraService.removePreviewImageReader();
            }
            super.restart();
            return;
        }

        // With handlers but pictures not allowed, neither branch runs and the reader is left as it
        // was.
        if (isAllowTakePicture && postCaptureHandlerList.size() > 0) {
            acquirePreviewImageReader();
        }

        if (postCaptureHandlerList.size() == 0) {
            cameraService.removePreviewImageReader();
        }

        super.restart();
    }

    public void set60FpsCallbackSupported(boolean isSupported) {
        is60FpsCallbackSupported = isSupported;
    }

    public void setNeedCaptureSize(boolean isNeedCaptureSize) {
        this.isNeedCaptureSize = isNeedCaptureSize;
    }

    public void setNeedResetCaptureRate(boolean isNeed) {
        isResetCaptureRate = isNeed;
    }

    @Override
    public synchronized <T> void setParameter(CaptureRequest.Key<T> key, T value) {
        if (key == CaptureMetadataKeys.hwVideoFps || key == CaptureMetadataKeys.hwVideoDynamicFpsMode) {
            Log.info(TAG, "setParameter video fps value = " + value);
            // With a null fps value, the flow falls back to 30 fps with dynamic fps off.
            if (value == null) {
                is60FpsVideo = false;
                is30FpsVideo = true;
                isDynamicFps = false;
            } else {
                // Exactly one flag can match. For example, 60 sets only is60FpsVideo, 30 sets only
                // is30FpsVideo, 1 sets only isDynamicFps, and 24 sets none of them.
                is60FpsVideo = (Integer) value == VIDEO_60FPS;
                is30FpsVideo = (Integer) value == VIDEO_30FPS;
                isDynamicFps = (Integer) value == VIDEO_IS_4K;
            }
        } else if (key == CaptureMetadataKeys.hwVideo4kMode) {
            // Only the value 1 marks 4K, and null or any other integer clears it.
            is4kVideo = value != null && (Integer) value == VIDEO_IS_4K;
        } else {
            Log.pass();
        }
        // The snapshot size is stored here and not passed to the parent, and a value that is not a
        // Size clears it. The fps and 4K keys are still forwarded.
        if (Key.VIDEO_SNAPSHOT_SIZE.equals(key)) {
            videoSnapSize = value instanceof Size ? (Size) value : null;
        } else {
            super.setParameter(key, value);
        }
    }

    public void setPreStartVideo(boolean isPreStartVideo) {
        CameraLogHelper.logDebugWithFlag("setPreStartVideo: ", isPreStartVideo, TAG);
        this.isPreStartVideo = isPreStartVideo;
    }

    public void setSlowMotionMode(boolean isSlowMotionMode) {
        this.isSlowMotionMode = isSlowMotionMode;
    }

    /**
     * Read later when burst requests are built, so it takes effect at the next setRepeating or
     * previewCapture.
     */
    public void setSuperSlowBatch(int batch) {
        this.batch = batch;
        IntLog.debugInt("setSuperSlowBatch: ", batch, TAG);
    }

    public void setSuperSlowMotionMode(boolean isSuperSlowMotionMode) {
        this.isSuperSlowMotionMode = isSuperSlowMotionMode;
    }

    /**
     * Marks that the video is started ahead with the preview, so the media recorder is prepared
     * when the resolution changes.
     *
     * @param isPrestartVideo whether the video is started ahead
     */
    public void setPrestartVideo(boolean isPrestartVideo) {
        this.isPrestartVideo = isPrestartVideo;
    }

    /**
     * Whether the video is started ahead with the preview.
     *
     * @return true when the video is started ahead
     */
    public boolean getPrestartVideo() {
        return this.isPrestartVideo;
    }

    public void setTimeLapseVideo(boolean timeLapseVideo) {
        isTimeLapseVideo = timeLapseVideo;
    }

    public void waitPreviewCallbackPrepare() {
        // Blocks the calling thread until onSurfacePrepared or a failed prepare opens the
        // condition.
        waitPreviewCallbackPrepared.block();
    }

    /**
     * Sets the repeating request, as a burst when 60 fps video or super slow motion is enabled.
     * @param captureRequestBuilder the request builder.
     * @param captureCallback The session listener.
     * @return The id of the request.
     */
    @Override
    protected int setRepeating(CaptureRequestBuilder captureRequestBuilder, CameraCaptureSession.CaptureCallback captureCallback) {
        // A null builder returns -1 before any flag is read.
        if (captureRequestBuilder == null) {
            Log.error(TAG, "setRepeating builder is null");
            return ERROR_CODE;
        }

        Log.debug(TAG, Log.Domain.MISC, "setRepeating is60FpsVideoEnabled: " + is60FpsVideoEnabled
                + ", isSuperSlowMotionEnable: " + isSuperSlowMotionEnable);

        if (is60FpsVideoEnabled || isSuperSlowMotionEnable) {
            List<CaptureRequest> requests = getCaptureRequestsFor60FpsVideo(captureRequestBuilder);
            return cameraService.setRepeatingBurst(requests, captureCallback);
        } else {
            // Only the single-request path strips the callback surface here. The burst path does
            // it inside getCaptureRequestsFor60FpsVideo.
            rmvCallbackSurfaceFromPreview(captureRequestBuilder);
            return super.setRepeating(captureRequestBuilder, captureCallback);
        }
    }

    /**
     * restart 4k60 setRepeating Request.
     */
    protected void setRepeatingRecording4K60() {
        // Both 4K and 60 fps must be set. This calls the parent's setRepeating directly, so this
        // class's burst branch is bypassed and the inherited request is sent as a single repeating
        // request.
        if (is4kVideo && is60FpsVideo) {
            getCaptureRequestsFor60FpsRecording(request);
            Log.info(TAG, "setRepeatingRecording4K60 setRepeating");
            super.setRepeating(request, captureCallback);
        }
    }

    private void addRequestForSuperSlowMotion(CaptureRequestBuilder builder, List<CaptureRequest> requests) {
        // Returns only when neither slow motion 2 nor the second algorithm architecture is
        // present. Either one lets the extra copies be added.
        if (!CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics()) && !Util.isAlgoArch2()) {
            Log.debug(TAG, "addRequestForSuperSlowMotion: return!");
            return;
        }
        // For example, batch 8 adds 6 requests. With batch 0 the bound is -2 and the loop adds
        // nothing.
        for (int index = 0; index < batch - SIZE_OFFSET; index++) {
            requests.add(builder.build());
            IntLog.debugInt("addRequestForSuperSlowMotion: ", index + 1, TAG);
        }
    }

    /**
     * Re-adds the video surface to the request once when 4K60 is over temperature.
     * @param builder preview request
     */
    private void getCaptureRequestsFor60FpsRecording(CaptureRequestBuilder builder) {
        if (isOverHotFor4K60) {
            Log.info(TAG, "getCaptureRequestsFor60FpsRecording is already overHot for 4K60");
            return;
        }
        // The latch is set before the null check, so an invalid call still uses up the single
        // change until isOverHotFor60fpsVideo clears it.
        isOverHotFor4K60 = true;
        if (builder == null || cameraService == null) {
            Log.error(TAG, "getCaptureRequestsFor60FpsRecording param is invalid");
            return;
        }
        Log.info(TAG, "Video flow 4k60 with over temperature");
        Surface previewSurface = SurfaceUtil.getSurface(cameraService.getVideoSurface());
        if (previewSurface != null) {
            // Removing before adding leaves the video surface attached exactly once, whether or
            // not it was already a target.
            builder.removeTarget(previewSurface);
            builder.addTarget(previewSurface);
        }

        builder.build();
    }

    /**
     * Builds the burst requests for 60 fps video or super slow motion.
     * @param builder preview request
     * @return preview request list
     */
    @NonNull
    private List<CaptureRequest> getCaptureRequestsFor60FpsVideo(CaptureRequestBuilder builder) {
        // The first request keeps every target. The preview surface and image reader are then
        // removed, so the following requests reach only the remaining targets. When not overheated
        // with batch 8, this gives 1 full request and 7 reduced requests.
        ArrayList<CaptureRequest> requests = new ArrayList<>(10);
        // Besides returning a value, this call resets and recomputes isOverHotFor4K60.
        boolean overHotFor60fpsVideo = isOverHotFor60fpsVideo();
        Surface previewSurface = null;
        ImageReader imageReader = null;
        // When overheated, nothing is removed, so every request in the list keeps the preview
        // surface and reader.
        if (!overHotFor60fpsVideo) {
            requests.add(builder.build());
            previewSurface = SurfaceUtil.getSurface(cameraService.getPreviewSurface());
            if (previewSurface != null) {
                builder.removeTarget(previewSurface);
            }
            imageReader = cameraService.getPreviewImageReader();
            if (imageReader != null) {
                builder.removeTarget(imageReader.getSurface());
            }
        }

        requests.add(builder.build());

        // The extra copies are built while the targets are still removed, so they match the second
        // request.
        addRequestForSuperSlowMotion(builder, requests);
        // Restores the removed targets so the builder is left with the preview surface and reader
        // it had on entry.
        if (!overHotFor60fpsVideo) {
            if (previewSurface != null) {
                builder.addTarget(previewSurface);
            }
            if (imageReader != null) {
                builder.addTarget(imageReader.getSurface());
            }
        }
        // This runs after all builds, so it affects only later requests from this builder and not
        // the returned list.
        rmvCallbackSurfaceFromPreview(builder);
        return requests;
    }

    private boolean isAddPreviewImageReader() {
        boolean isVideoPreviewCallbackNeeded = CameraUtil.isVideoCallbackStreamSnapshotSupported(
                cameraService.getCameraCharacteristics());
        boolean isVideoSnapshotSupported = CameraUtil.isVideoSnapShotSupported(cameraService.getCameraCharacteristics());
        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("isVideoPreviewCallbackNeeded = ")
                .append(isVideoPreviewCallbackNeeded).append(", isVideoSnapshotSupported = ")
                .append(isVideoSnapshotSupported).append(", isVideoModeOrProVideoMode = "),
                isVideoModeOrProVideoMode, TAG);

        // Requires video or pro video mode, plus callback stream support, video snapshot support
        // or a 4K 30 fps preview snapshot.
        return (isVideoPreviewCallbackNeeded || isVideoSnapshotSupported || is4k30FpsPreviewSnapshot())
                && isVideoModeOrProVideoMode;
    }

    private boolean isOverHotFor60fpsVideo() {
        // Cleared at entry. After the safety-scene check it keeps that result even when a later
        // check returns false.
        isOverHotFor4K60 = false;
        if (!isPreviewHighfpsSupported) {
            Log.info(TAG, "isOverHotFor60fpsVideo is not support");
            return false;
        }
        isOverHotFor4K60 = AppUtil.isEnterSafetyScene4K60();
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isOverHotFor60fpsVideo isOverHotFor4K60:")
                .append(isOverHotFor4K60).append(" is4kVideo:").append(is4kVideo).append(" is60FpsVideo:"),
                is60FpsVideo, TAG);

        // The result is true only for a 4K 60 fps video in the safety scene.
        if (!isOverHotFor4K60 || !is4kVideo || !is60FpsVideo) {
            return false;
        }

        // Without a platform service, the resolution check is skipped and the result is true.
        if (platformService != null) {
            ResolutionService resolutionService = platformService.getService(ResolutionService.class);
            if (resolutionService == null) {
                Log.error(TAG, "isOverHotFor60fpsVideo resolutionService is null");
                return false;
            }
            // When the current resolution is to be switched to 1080P, the burst keeps its normal
            // shape.
            if (OverTemperatureUtil.isOverHotSwitchTo1080P(resolutionService.getCurrentResolution())) {
                Log.info(TAG, "Is no need because is need to switch 1080");
                return false;
            }
        }
        return true;
    }

    private void rmvCallbackSurfaceFromPreview(CaptureRequestBuilder captureRequestBuilder) {
        // The callback surface is removed only when pictures are allowed, the back camera supports
        // the callback stream and the surface type equals 1.
        if (isAllowTakePicture
            && CameraUtil.isVideoCallbackStreamSnapshotSupported(CameraUtil.getBackCameraCharacteristics())
            && cameraService.getPreviewCallbackSurface() != null
            && cameraService.getPreviewCallbackSurface().getSurfaceType() == 1) {
            Log.debug(TAG, "remove preview callback surface from preview");
            captureRequestBuilder.removeTarget(cameraService.getPreviewCallbackSurface().getInnerSurface());
        }
    }

    /**
     * Only onSurfacePrepared acts, and it opens the condition that waitPreviewCallbackPrepare
     * blocks on. The other callbacks do nothing.
     */
    private HwCallback.HwCaptureSessionStateCallback previewCallbackPrepareListener =
            new HwCallback.HwCaptureSessionStateCallback() {
                @Override
                public void onCanceled() {
                }

                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                }

                @Override
                public void onSurfacePrepared(CameraCaptureSession captureSession, Surface surface) {
                    Log.debug(TAG, "preview callback surface prepared done");
                    waitPreviewCallbackPrepared.open();
                }
            };
}
