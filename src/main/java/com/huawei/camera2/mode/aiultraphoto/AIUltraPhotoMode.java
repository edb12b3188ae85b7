/*
 * A single-capture camera mode, built on the slow-shutter base, that turns on the AI ultra photo
 * request key and runs a timed exposure. It then holds a full-screen loading state until the JPEG
 * is saved or times out. active() registers a capture callback and a post-capture handler, enables
 * the key on the preview and capture flows, and subscribes to the event bus. deactive()
 * unregisters from the bus, resets the shared flags and removes the post-capture handler. The
 * isCapturing, isJpegSaved and currentFrameNum fields link capture(), the exposure callbacks and
 * the JPEG listener, so whichever of exposure end and JPEG save comes second finishes the shot.
 * isCapturing is cleared only by a finished load, a failed capture or deactivation, so a new shot
 * is accepted only after one of these.
 */
package com.huawei.camera2.mode.aiultraphoto;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.SlowShutterMode;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.ui.element.drawable.mode.SlowShutterModeDrawable;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.net.Uri;

public class AIUltraPhotoMode extends SlowShutterMode {
    private static final String TAG = "OSGI_NCAM_" + AIUltraPhotoMode.class.getSimpleName();
    /**
     * Container from the inflated shutter layout. It is realigned to the shutter button when
     * exposure begins and when the navigation bar status changes.
     */
    private FrameLayout mFrameLayoutShutter;
    /**
     * Gates playCaptureSoundAndAnimation. It is false while exposing and is set true only in
     * completeLoadding, so the base sound plays once the JPEG is done.
     */
    private boolean mPlaySound = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the listener of the newest frame once its JPEG is saved. onExposureEnd reads it to
     * finish at once when the save came first.
     */
    private boolean isJpegSaved = false;
    /**
     * True from an accepted capture() until the load completes, the capture fails or the mode is
     * deactivated. While true, capture() refuses new shots.
     */
    private boolean isCapturing = false;
    /**
     * Frame number decoded from the newest JPEG buffer; -1 until the first arrives and after
     * deactivation.
     */
    private int currentFrameNum = -1;

    public AIUltraPhotoMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        super.init(cameraEnvironment, pluginManagerController);
        // Same string that Activator registers in its PluginConfig, even though it differs from
        // this class's package.
        this.attributes.modeName = "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode";
        this.attributes.modeType = ModeType.SINGLE_CAPTURE;
        this.attributes.supportedEntryType = 48;
        this.attributes.supportedCamera = 3;
        this.attributes.showModeIndicator = false;
        this.attributes.modeGroupName = "com.huawei.camera2.mode.photo.PhotoMode";
        this.attributes.backToModeName = null;
        this.attributes.showInModeMenu = false;
    }

    @Override
    @NonNull
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface iFunctionEnvironment) {
        return Arrays.asList(new FeatureId[]{FeatureId.EXTERNAL_CONFLICT, FeatureId.SETTING_ENTRY, FeatureId.OIS, FeatureId.VOLUME_KEY, FeatureId.PHOTO_RESOLUTION, FeatureId.RAW, FeatureId.MIRROR, FeatureId.ZOOM, FeatureId.COLOR_MODE, FeatureId.AUTO_WATERMARK, FeatureId.RAPID_CAPTURE, FeatureId.MUTE, FeatureId.ASSISTANT_LINE, FeatureId.LOCATION, FeatureId.TOUCH_CAPTURE, FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE, FeatureId.VOICE_CAPTURE_SWITCH, FeatureId.VOICE_CAPTURE_MODE, FeatureId.FLASH, FeatureId.SMART_CAPTURE_ENTRY, FeatureId.HI_VISION_ENTRY});
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface iFunctionEnvironment) {
        // FLASH, SMART_CAPTURE_ENTRY and RAW are always disabled. They also appear in the
        // supported list above, so they are offered by the mode but switched off by these
        // conflicts.
        Map<FeatureId, ConflictParamInterface> hashMap = new HashMap<>();
        hashMap.put(FeatureId.FLASH, new ConflictParam().disable());
        hashMap.put(FeatureId.SMART_CAPTURE_ENTRY, new ConflictParam().disable());
        hashMap.put(FeatureId.RAW, new ConflictParam().disable(2131428297));
        // Mirror is disabled only for the rear camera; on the front camera it stays as the feature
        // sets it.
        if (!iFunctionEnvironment.isFrontCamera()) {
            hashMap.put(FeatureId.MIRROR, new ConflictParam().disable(2131427967));
        }
        return hashMap;
    }

    @Override
    public void active() {
        super.active();
        initViews();
        // Both handlers are attached before the key is set and the preview capture is issued, so
        // the first shot already has its callbacks in place.
        this.mode.getCaptureFlow().addCaptureCallback(this.mCaptureFlowCallback);
        this.mode.getCaptureFlow().addPostCaptureHandler(this.processJpegListener);
        this.mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_AI_ULTRA_PHOTO_ENABLE, (byte) 1);
        this.mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_AI_ULTRA_PHOTO_ENABLE, (byte) 1);
        this.mode.getPreviewFlow().capture(null);
        showPreviewTips();
        // Registered last, mirroring the unregister in deactive. Because the subscriber is sticky,
        // the latest navigation bar event is delivered here.
        this.bus.register(this);
    }

    private void initViews() {
        Log.i(TAG, "initViews");
        // The layout is built once and reused on later activations, since shuttingViewLayout stays
        // non-null after the first build.
        if (this.shuttingViewLayout == null) {
            initShutter();
        }
    }

    private void initShutter() {
        Log.i(TAG, "initShutter");
        this.attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(this.context, DrawableModeType.MODE_ZALNORIA_CAPTURE);
        // The drawable is cast to SlowShutterModeDrawable here and in many other places, so the
        // animate drawable created above must be of that type.
        this.slowShutterCaptureDrawableElement = (SlowShutterModeDrawable) this.attributes.shutterButtonDrawable;
        this.shuttingViewLayout = (RelativeLayout) this.pluginContext.inflateLayout(2130968862, null);
        this.longExposureShutter = (ImageView) this.shuttingViewLayout.findViewById(R.id.long_shutter_button);
        this.mFrameLayoutShutter = (FrameLayout) this.shuttingViewLayout.findViewById(R.id.shutter_layout);
        // A click during exposure marks the shutter as stoppable and stops the drawable, the same
        // steps as manualStopCapture but without its null check.
        this.longExposureShutter.setOnClickListener(v -> {
            Log.i(TAG, "manual stop capture by click shutterbutton");
            ((SlowShutterModeDrawable) this.slowShutterCaptureDrawableElement).updateStopStatus(true);
            this.slowShutterCaptureDrawableElement.stop();
        });
        // Gives haptic feedback only. Returning false leaves the event unconsumed, so the click
        // listener still fires.
        this.longExposureShutter.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    VibrateUtil.doClick();
                    break;
                case MotionEvent.ACTION_UP:
                    VibrateUtil.doRelease();
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    @Override
    public void deactive() {
        super.deactive();
        this.bus.unregister(this);
        // With currentFrameNum back at -1, a JPEG listener still pending from before compares
        // unequal and is ignored. For example, a listener holding frame 10 sees 10 != -1.
        this.currentFrameNum = -1;
        this.isJpegSaved = false;
        this.isCapturing = false;
        this.slowShutterCaptureDrawableElement.clearEndRunnable();
        if (this.blackScreenService != null) {
            this.blackScreenService.enableBlackScreen();
        }
        this.mode.getCaptureFlow().removePostCaptureHandler(this.processJpegListener);
    }

    @Override
    protected void playCaptureSoundAndAnimation() {
        // The base sound and animation run only after completeLoadding sets mPlaySound.
        // onExposureBegin clears it, so nothing plays when the exposure starts.
        if (this.mPlaySound) {
            super.playCaptureSoundAndAnimation();
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        boolean available = false;
        // Availability depends only on whether SizeUtil finds an AI ultra photo size in the
        // characteristics.
        boolean isSizeMissing = SizeUtil.getAiUltraPhotoSize(silentCameraCharacteristics) == null;
        Log.i(TAG, new StringBuilder().append("isAvailable : ").append(!isSizeMissing).toString());
        if (!isSizeMissing) {
            available = true;
        }
        return available;
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(this.attributes);
        return configuration;
    }

    @Override
    public boolean capture(CaptureParameter captureParameter) {
        Log.i(TAG, "capture");
        // A second press while the previous JPEG is pending does not start a shot. It stops the
        // running exposure instead and reports failure.
        if (this.isCapturing) {
            Log.i(TAG, "last jpeg not generated, dont permit shoot");
            manualStopCapture();
            return false;
        } else if (super.capture(captureParameter)) {
            this.isCapturing = true;
            this.isJpegSaved = false;
            return true;
        } else {
            Log.i(TAG, "super.capture return false");
            return false;
        }
    }

    private void manualStopCapture() {
        Log.i(TAG, "stopCapture");
        if (this.slowShutterCaptureDrawableElement != null) {
            ((SlowShutterModeDrawable) this.slowShutterCaptureDrawableElement).updateStopStatus(true);
            this.slowShutterCaptureDrawableElement.stop();
        }
    }

    @Override
    protected void onTryAeOn() {
        Log.i(TAG, "onTryAEOn");
        // Cleared again in onTryAeEffected, so the flag spans the time between the try-AE request
        // and its effect.
        this.isSettingTryAe = true;
    }

    @Override
    protected Integer getExposureTime(TotalCaptureResult result) {
        // Reads the exposure time from the vendor result key instead of the standard one.
        // TotalCaptureResult.get returns null when the key is absent.
        return result.get(CaptureResultEx.HUAWEI_AI_ULTRA_PHOTO_EXPOSURE_TIME);
    }

    @Override
    protected void onTryAeEffected() {
        Log.i(TAG, "onTryAEEffected");
        this.isSettingTryAe = false;
    }

    @Override
    protected void onTimerStart() {
        Log.i(TAG, "onTimerStart");
        // The value is widened to long before multiplying so large values cannot overflow int. For
        // example, an exposureTime of 4 gives a countdown argument of 4000.
        this.uiController.getRecorderTimer().startCountDown(((long) this.exposureTime) * 1000);
    }

    @Override
    protected void onExposureBegin() {
        Log.i(TAG, "onExposureBegin");
        super.onExposureBegin();
        UIUtil.alignBottomToShutterButton(this.mFrameLayoutShutter, false);
        this.uiController.getRecorderTimer().show();
        ((SlowShutterModeDrawable) this.slowShutterCaptureDrawableElement).setCurrentExposureTime(this.exposureTime);
        // The sound is suppressed for the exposure, and the shutter is marked not stoppable,
        // before doCapture sends the actual capture request.
        this.mPlaySound = false;
        ((SlowShutterModeDrawable) this.slowShutterCaptureDrawableElement).updateStopStatus(false);
        this.mode.getCaptureFlow().doCapture();
    }

    @Override
    protected void onExposureEnd(boolean interrupt) {
        Log.i(TAG, "onExposureEnd");
        // After deactivation the loading UI is skipped entirely; deactive has already reset the
        // flags.
        if (this.isDeactived) {
            Log.i(TAG, "onExposureEnd isDeactived=" + this.isDeactived);
            return;
        }
        // The isJpegSaved check runs inside the UI-thread runnable, after the loading view is
        // shown. If the JPEG was saved first, loading finishes here; otherwise the JPEG listener
        // finishes it later.
        ActivityUtil.runOnUiThread(this.context, new Runnable() {
            @Override
            public void run() {
                if (AIUltraPhotoMode.this.uiController != null) {
                    AIUltraPhotoMode.this.uiController.showFullScreenView(AIUltraPhotoMode.this.provider);
                    AIUltraPhotoMode.this.slowShutterCaptureDrawableElement.startLoading();
                    AIUltraPhotoMode.this.showLoaddingTips();
                    AIUltraPhotoMode.this.isShowSavingPage = true;
                    Log.i(AIUltraPhotoMode.TAG, "onExposureEnd isJpegSaved=" + AIUltraPhotoMode.this.isJpegSaved);
                    if (AIUltraPhotoMode.this.isJpegSaved) {
                        AIUltraPhotoMode.this.completeLoadding();
                    }
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed");
        return false;
    }

    @Override
    protected void resetParams() {
        Log.i(TAG, "resetParams");
        // Lets the preview flow send repeating requests again.
        this.mode.getPreviewFlow().blockSetRepeatingRequest(false);
    }

    @Override
    protected void resetExposureModeValue() {
        // Overrides the base step with a log only, so no exposure-mode value is reset here.
        Log.i(TAG, "resetExposureModeValue");
    }

    @Override
    protected void onCaptureCompletedOrFailed() {
        Log.i(TAG, "onCaptureCompletedOrFailed");
        if (this.blackScreenService != null) {
            this.blackScreenService.enableBlackScreen();
        }
    }

    private HwCaptureCallback mCaptureFlowCallback = new HwCaptureCallback() {
        // Only the failure path adds behaviour; started and completed simply delegate to the base
        // callback.
        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            // No JPEG will arrive after a failure, so isCapturing is cleared here or capture()
            // would keep refusing new shots.
            AIUltraPhotoMode.this.isCapturing = false;
            AIUltraPhotoMode.this.onCaptureCompletedOrFailed();
        }
    };

    /**
     * Called from onExposureEnd when the JPEG is already saved, or from the JPEG listener when the
     * drawable type equals 3. It tears down the loading state on the UI thread.
     */
    private void completeLoadding() {
        Log.i(TAG, "completeLoadding");
        ActivityUtil.runOnUiThread(this.context, new Runnable() {
            @Override
            public void run() {
                if (AIUltraPhotoMode.this.uiController != null) {
                    AIUltraPhotoMode.this.uiController.hideFullScreenView();
                    AIUltraPhotoMode.this.uiController.getRecorderTimer().stop();
                    AIUltraPhotoMode.this.uiController.getMoveManager().remove((Moveable) AIUltraPhotoMode.this.uiController.getRecorderTimer());
                    AIUltraPhotoMode.this.slowShutterCaptureDrawableElement.completeLoading();
                    AIUltraPhotoMode.this.showPreviewTips();
                    // mPlaySound is set before the call so the override passes through to the base
                    // sound. The sound is skipped if the mode was deactivated meanwhile.
                    AIUltraPhotoMode.this.mPlaySound = true;
                    if (!AIUltraPhotoMode.this.isDeactived) {
                        AIUltraPhotoMode.this.playCaptureSoundAndAnimation();
                    }
                    // Cleared last, and only when uiController is non-null, so the next shot is
                    // accepted only after the loading UI is torn down.
                    AIUltraPhotoMode.this.isCapturing = false;
                }
            }
        });
    }

    private void showPreviewTips() {
        Log.i(TAG, "showPreviewTips");
        ActivityUtil.runOnUiThread(this.context, new Runnable() {
            @Override
            public void run() {
                // Shows the top tip and hides the bottom one; showLoaddingTips does the reverse
                // while the JPEG is being produced.
                AIUltraPhotoMode.this.tipService.showTipText(AIUltraPhotoMode.this.context.getString(2131427560));
                AIUltraPhotoMode.this.tipService.hideBottomTextTip();
            }
        });
    }

    @Override
    protected String getTopCapturingTipText() {
        return this.pluginContext.getString(2131427881);
    }

    private void showLoaddingTips() {
        Log.i(TAG, "showLoaddingTips");
        ActivityUtil.runOnUiThread(this.context, new Runnable() {
            @Override
            public void run() {
                AIUltraPhotoMode.this.tipService.showBottomTextTip(AIUltraPhotoMode.this.context.getString(2131428253));
                AIUltraPhotoMode.this.tipService.hideTipText();
            }
        });
    }

    private Mode.CaptureFlow.PostCaptureHandler processJpegListener = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 100;
        }

        @Override
        public void handle(CaptureData data, Promise promise) {
            byte[] buffer = data.getData();
            // The decoded number becomes currentFrameNum, so only the listener created for the
            // newest JPEG can mark it saved or finish loading.
            int frameNum = FrameNumberUtil.decodeFrameNumber(buffer);
            AIUltraPhotoMode.this.currentFrameNum = frameNum;
            Log.i(TAG, "PostCaptureHandler.handle currentFrameNum " + currentFrameNum);
            // The callback is opened before acquireJpeg, and both the saved and the timeout paths
            // close it.
            PostPictureProcessNewCallback.getInstance().open();
            PostPictureProcessNewCallback.getInstance().acquireJpeg(data.getJpegFileName(), new PostPictureProcessNewCallback.ProcessNormalJpegListener() {
                // Snapshot taken when the listener is created, compared later with
                // currentFrameNum. If shot A is frame 10 and shot B's frame 11 arrives before A is
                // saved, A's listener sees 10 != 11 and returns.
                private int frameNum = currentFrameNum;

                @Override
                public void onJpegSavedPath(String path, Uri uri) {
                    Log.begin(TAG, "onJpegSavedPath " + path);
                    PostPictureProcessNewCallback.getInstance().close();
                    Log.i(TAG, "onJpegSavedPath isDeactived=" + isDeactived + " isJpegSaved= " + isJpegSaved + " currentFrameNum=" + currentFrameNum + " fn=" + this.frameNum);
                    if (this.frameNum != currentFrameNum) {
                        Log.i(TAG, "This is old callback, just ignore");
                        return;
                    }
                    Log.i(TAG, "current jpeg saved");
                    isJpegSaved = true;
                    // The load is finished here only when the drawable type equals 3. Otherwise
                    // isJpegSaved waits for onExposureEnd to finish it.
                    if (((SlowShutterModeDrawable) slowShutterCaptureDrawableElement).getType() == 3) {
                        completeLoadding();
                    }
                }

                @Override
                public byte[] onJpegSavingData(byte[] bytes) {
                    Log.begin(TAG, "onJpegSavingData");
                    Log.end(TAG, "onJpegSavingData");
                    return bytes;
                }

                @Override
                public void onJpegTimeout() {
                    Log.begin(TAG, "onJpegTimeout");
                    PostPictureProcessNewCallback.getInstance().close();
                    Log.i(TAG, "onJpegSavedPath isDeactived=" + isDeactived + " isJpegSaved= " + isJpegSaved + " currentFrameNum=" + currentFrameNum + " fn=" + this.frameNum);
                    if (this.frameNum != currentFrameNum) {
                        Log.i(TAG, "This is old callback, just ignore");
                        return;
                    }
                    Log.i(TAG, "current jpeg timeout");
                    // A timeout finishes the loading like a save but never sets isJpegSaved. If
                    // the exposure has not yet ended, onExposureEnd will not finish the shot.
                    if (((SlowShutterModeDrawable) slowShutterCaptureDrawableElement).getType() == 3) {
                        completeLoadding();
                    }
                }
            }, 10000);
            // The promise completes right after the listener is registered, without waiting for
            // the save, so later handlers in the chain run at once.
            promise.done();
        }
    };

    @Subscribe(sticky = true)
    public void onNavigationBarVisibilityChanged(GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        Log.d(TAG, "onNavigationBarVisibilityChanged: " + event.getVisibility() + "statusChanged:" + event.isStatusChanged());
        // Realigns only when the bar's status actually changed, not on every visibility event.
        if (event.isStatusChanged()) {
            UIUtil.alignBottomToShutterButton(this.mFrameLayoutShutter, true);
        }
    }

    @Override
    protected void setCaptureStoppable() {
        ((SlowShutterModeDrawable) this.slowShutterCaptureDrawableElement).updateStopStatus(true);
    }
}
