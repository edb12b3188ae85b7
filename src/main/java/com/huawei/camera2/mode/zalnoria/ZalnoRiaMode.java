/*
 * A long-exposure mode plugin built on SlowShutterMode, for either camera; the facing recorded in
 * getSupportedFeatures picks front or rear behavior in most later methods. isAvailable stores a
 * front-camera capability value in availableType, which active() and initShutter() later read to
 * choose the request key and the supported cameras. Activation sets a mode flag on both the
 * preview and capture flows, builds the shutter view and registers with the event bus. With the
 * front camera it also listens for finished media saves, so each saved JPEG goes to
 * post-processing and then refreshes the thumbnail. Rear exposures take manual shutter and ISO
 * from the SUPER_NIGHT_SHUTTER and SUPER_NIGHT_ISO features, while front exposures are ended by a
 * delayed main-thread message.
 */
package com.huawei.camera2.mode.zalnoria;

import com.huawei.camera.R;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FeatureValue;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.SlowShutterMode;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.ui.element.drawable.mode.SlowShutterModeDrawable;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * Super night mode
 */
public class ZalnoRiaMode extends SlowShutterMode {
    protected static final String TAG = "OSGI_NCAM_" + ZalnoRiaMode.class.getSimpleName();
    /**
     * MSG_STOP_CAPTURE
     */
    private static final int MSG_STOP_CAPTURE = 1;
    /**
     * mFrameLayoutShutter
     */
    protected FrameLayout mFrameLayoutShutter;
    /**
     * isFrontCamera
     */
    private boolean isFrontCamera;
    /**
     * background
     */
    private Drawable background;
    /**
     * availableType
     */
    private int availableType;
    /**
     * isStopCapture
     */
    private boolean isStopCapture;
    /**
     * Created and registered only in active() with the front camera; deactive() removes this same
     * instance, so it must not be replaced in between.
     */
    private MediaSaveFinishedCallBack mediaSaveFinishedCallBack;
    /**
     * Set in init() only when platformService is non-null, and used by updateThumbnailByPath once
     * a front-camera save has been post-processed.
     */
    private ThumbnailService thumbnailService;

    /**
     * Runs on the main looper and handles MSG_STOP_CAPTURE, which onTimerStart posts for the front
     * camera. The flag is set before the call because the front branch of stopPreviewAndCapture
     * does nothing unless isStopCapture or isAutoClick is true.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_CAPTURE:
                    isStopCapture = true;
                    stopPreviewAndCapture(false);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public ZalnoRiaMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController controller) {
        super.init(environment, controller);
        attributes.modeName = "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode";
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        // A starting value; initShutter() overwrites it with 3 when availableType is 1.
        attributes.supportedCamera = 2;
        attributes.oppositeCameraMode = "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode";
        attributes.modeTitle = pluginContext.getString(UiUtil.getZalnoRiaModeTitleId());
        attributes.modeDesc = pluginContext.getString(2131428024);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(2131428837);
        attributes.modeIcon = pluginContext.getDrawable(2130838409);
        background = pluginContext.getDrawable(2130837657);
        attributes.frontRank = AppUtil.getInteger(2131755127);
        attributes.backRank = AppUtil.getInteger(2131755073);

        // backToModeName is filled only when the configuration does not show this mode on the main
        // page; otherwise it keeps whatever the base class left.
        if (!CustomConfigurationUtil.isZalnoRiaShowInMainPage()) {
            attributes.backToModeName = getBackToModeName();
        }

        attributes.modeTitleId = 2131427806;
        attributes.modeIconId = 2130838409;
        if (platformService != null) {
            thumbnailService = platformService.getService(ThumbnailService.class);
        }
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Recording the facing here is a side effect that active(), onTryAeOn, onExposureBegin,
        // stopPreviewAndCapture and others read later. The list keeps null entries for features
        // that do not fit the facing: front gets the beauty and FRONT_LCD features, rear gets
        // SUPER_NIGHT_ISO and SUPER_NIGHT_SHUTTER.
        this.isFrontCamera = environment.isFrontCamera();
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT,
            FeatureId.SETTING_ENTRY,
            FeatureId.OIS,
            FeatureId.VOLUME_KEY,
            FeatureId.PHOTO_RESOLUTION,
            FeatureId.RAW,
            FeatureId.MIRROR,
            FeatureId.ZOOM,
            FeatureId.COLOR_MODE,
            FeatureId.AUTO_WATERMARK,
            FeatureId.RAPID_CAPTURE,
            FeatureId.MUTE,
            FeatureId.WATER_DROP_TIMER_CAPTURE,
            FeatureId.ASSISTANT_LINE,
            FeatureId.LOCATION,
            FeatureId.TOUCH_CAPTURE,
            // abnormal sdcard
            FeatureId.ABNORMAL_SDCARD,
            FeatureId.PREFER_STORAGE,
            FeatureId.VOICE_CAPTURE_SWITCH,
            FeatureId.VOICE_CAPTURE_MODE,
            isFrontCamera ? FeatureId.BEAUTY_LEVEL : null,
            isFrontCamera ? FeatureId.BEAUTY_PORTRAIT : null,
            isFrontCamera ? FeatureId.FRONT_LCD : null,
            isFrontCamera ? null : FeatureId.SUPER_NIGHT_ISO,
            isFrontCamera  ? null : FeatureId.SUPER_NIGHT_SHUTTER
        );
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        // RAW is always disabled. MIRROR is disabled only for the rear camera, which leaves the
        // front mirror preference in effect for onTryAeEffected and resetParams.
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>();
        map.put(FeatureId.RAW, new ConflictParam().disable(2131428297));
        if (!environment.isFrontCamera()) {
            map.put(FeatureId.MIRROR, new ConflictParam().disable(2131427967));
        }
        return map;
    }

    @Override
    protected String getTopCapturingTipText() {
        return pluginContext.getString(2131427881);
    }

    @Override
    public void active() {
        super.active();
        this.initViews();
        isStopCapture = false;
        // The front night key is used only when the front capability read in isAvailable was 2.
        // Every other case uses the light-painting key, including a front camera whose
        // availableType is 0 or 1. The same key and value go to both flows so preview and capture
        // agree.
        if (isFrontCamera && availableType == 2) {
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_NORMAL_FRONT_NIGHT_MODE,
                    (byte) 1);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_NORMAL_FRONT_NIGHT_MODE,
                    (byte) 1);
        } else {
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_LIGHT_PAINTING_MODE,
                    (byte) 1);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_LIGHT_PAINTING_MODE,
                    (byte) 1);
        }
        // Issues a preview request after the parameters are set, so the new mode flag is sent
        // without waiting for another request.
        mode.getPreviewFlow().capture(null);
        // Paired with bus.unregister in deactive(); the subscribers below only receive events
        // between these two calls.
        bus.register(this);
        if (isFrontCamera) {
            mediaSaveFinishedCallBack = new MediaSaveFinishedCallBack();
            MediaSaveManager.instance().addMediaSaveFinishedListener(mediaSaveFinishedCallBack);
        }
    }

    /**
     * Sticky, so the most recent navigation-bar event is delivered as soon as active() registers.
     * The shutter layout is realigned only when the event reports a status change.
     */
    @Subscribe(sticky = true)
    public void onNavigationBarVisibilityChanged(GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        Log.d(TAG, "onNavigationBarVisibilityChanged: " + event.getVisibility() + "statusChanged:" + event.isStatusChanged());
        if (event.isStatusChanged()) {
            UIUtil.alignBottomToShutterButton(mFrameLayoutShutter, true);
        }
    }


    @Subscribe
    public void onShutterEvent(CameraKeyEvent.ShutterEvent event) {
        // Voice-triggered shutter events are ignored here. Any other event with state 0 stops the
        // shutter animation element, but only once initShutter has assigned it.
        if ("voiceRecognition".equals(event.getTrigger())
                || "voiceLevel".equals(event.getTrigger())) {
            return;
        }
        if ((event.getState() == 0) && (slowShutterCaptureDrawableElement != null)) {
            slowShutterCaptureDrawableElement.stop();
        }
    }

    @Override
    protected boolean isSelectorColor() {
        return this.isFrontCamera;
    }

    @Override
    public void deactive() {
        // Removal mirrors the front-only registration in active(). The pending stop message is
        // dropped so it cannot fire after the mode is gone. clearEndRunnable relies on initShutter
        // having assigned the drawable element during active().
        if (isFrontCamera) {
            MediaSaveManager.instance().removeMediaSaveFinishedListener(mediaSaveFinishedCallBack);
        }
        bus.unregister(this);
        this.isStopCapture = false;
        handler.removeMessages(MSG_STOP_CAPTURE);
        slowShutterCaptureDrawableElement.clearEndRunnable();
        super.deactive();
    }

    @Override
    protected void onTryAeEffected() {
        // Front only: when the mirror preference is on, capture mirroring is switched on for both
        // flows. resetParams writes 0 under the same condition, so the two calls form a pair.
        if (isFrontCamera) {
            boolean isShootMirror = readPhotoMirrorValue();
            if (isShootMirror) {
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR,
                        (byte) 1);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR,
                        (byte) 1);
            }
        }
        super.onTryAeEffected();
    }

    @Override
    protected void resetParams() {
        if (isFrontCamera) {
            boolean isShootMirror = readPhotoMirrorValue();
            if (isShootMirror) {
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR,
                        (byte) 0);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR,
                        (byte) 0);
            }
        }
        Log.d(TAG, "resetParams");
        super.resetParams();
    }

    private boolean readPhotoMirrorValue() {
        // A missing preference falls back to "on", so the default counts as mirrored.
        String isShootMirror = PreferencesUtil.readString("persist_forever", "photo_mirror",
                1, 63, "on");
        return "on".equals(isShootMirror);
    }

    @Override
    protected int getSimpleExposureTime(TotalCaptureResult result) {
        // Rear always returns 0. Front returns the vendor result value and also falls back to 0
        // with an error log when the result lacks it; onExposureBegin and onTimerStart use this as
        // simpleExposureTime.
        int exposureTime = 0;
        if (this.isFrontCamera) {
            if (result.get(CaptureResultEx.HUAWEI_LIGHT_PAINTING_SIMPLE_EXPOSURE_TIME) != null) {
                exposureTime = result.get(CaptureResultEx.HUAWEI_LIGHT_PAINTING_SIMPLE_EXPOSURE_TIME);
            } else {
                Log.e(TAG, "getSimpleExposureTime HUAWEI_LIGHT_PAINTING_SIMPLE_EXPOSURE_TIME failed");
            }
        }
        return exposureTime;
    }

    @Override
    protected void onTryAeOn() {
        if (!isFrontCamera) {
            String shutterValue = uiService.getFeatureValue(FeatureId.SUPER_NIGHT_SHUTTER, null);
            String isoValue = uiService.getFeatureValue(FeatureId.SUPER_NIGHT_ISO, null);
            Log.d(TAG, "onTryAEOn shutterValue=" + shutterValue + ", isoValue=" + isoValue);
            // The shutter value "auto" maps to byte 0; any other string is looked up in
            // FeatureValue's shutter map, whose keys are the same values ZalnoRiaShutterFunction
            // offers. Here the bytes go to the preview flow; onExposureEnd writes the same lookups
            // to the capture flow.
            byte realShutterValue = "auto".equals(shutterValue) ? 0 : FeatureValue.getShutterValueMap().get(shutterValue);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_MANUAL_EXPOSURE_VALUE, realShutterValue);
            byte realIsoValue = "auto".equals(isoValue) ? 0 : FeatureValue.getIsoValueMap().get(isoValue);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_MANUAL_ISO_VALUE, realIsoValue);
        }
        super.onTryAeOn();
    }

    @Override
    protected void onExposureBegin() {
        super.onExposureBegin();
        if (!isFrontCamera) {
            String shutterValue = uiService.getFeatureValue(FeatureId.SUPER_NIGHT_SHUTTER, null);
            Log.d(TAG, "onExposureBegin shutterValue=" + shutterValue);
            UIUtil.alignBottomToShutterButton(mFrameLayoutShutter, false);
            // The match ignores case, so the lowercase "auto" used in onTryAEOn and onExposureEnd
            // shows the timer.
            boolean isAuto = "auto".equalsIgnoreCase(shutterValue);
            if (uiController != null && uiController.getRecorderTimer() != null) {
                if (isAuto) {
                    uiController.getRecorderTimer().show();
                } else {
                    uiController.getRecorderTimer().hide();
                }
            }
        } else {
            UIUtil.alignBottomToShutterButton(mFrameLayoutShutter, false);
            if (uiController != null && uiController.getRecorderTimer() != null) {
                uiController.getRecorderTimer().show();
            }
        }

        // The drawable shows simpleExposureTime for the front camera and the base class's
        // exposureTime for the rear one. These are the same two values that onTimerStart uses for
        // the countdown.
        if (this.isFrontCamera) {
            ((ModeConfiguration.ShutterButtonExposureTime) slowShutterCaptureDrawableElement)
                    .setCurrentExposureTime(simpleExposureTime);
        } else {
            ((ModeConfiguration.ShutterButtonExposureTime) slowShutterCaptureDrawableElement)
                    .setCurrentExposureTime(exposureTime);
        }
    }

    @Override
    protected void onExposureEnd(boolean isAE) {
        if (!isFrontCamera) {
            // A rear exposure that ends after deactivation skips the parameter writes and also the
            // base onExposureEnd.
            if (isDeactived) {
                return;
            }
            String shutterValue = uiService.getFeatureValue(FeatureId.SUPER_NIGHT_SHUTTER, null);
            String isoValue = uiService.getFeatureValue(FeatureId.SUPER_NIGHT_ISO, null);
            Log.d(TAG, "onExposureEnd shutterValue=" + shutterValue + ", isoValue=" + isoValue);
            byte realShutterValue = "auto".equals(shutterValue) ? 0 : FeatureValue.getShutterValueMap().get(shutterValue);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_MANUAL_EXPOSURE_VALUE, realShutterValue);
            byte realIsoValue = "auto".equals(isoValue) ? 0 : FeatureValue.getIsoValueMap().get(isoValue);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_MANUAL_ISO_VALUE, realIsoValue);
        }else{
            // Front only: the tip text is hidden before the base class finishes the exposure.
            tipService.hideTipText();
        }
        super.onExposureEnd(isAE);
    }

    @Override
    protected void stopPreviewAndCapture(boolean isAutoClick) {
        // Rear stops at once on every call. Front stops only when the timer message set
        // isStopCapture or isAutoClick is true, and calls in any other case are ignored. Clearing
        // the flag and the pending message stops an old delayed message from ending a later
        // capture.
        if (!isFrontCamera) {
            super.stopPreviewAndCapture(false);
        } else if (this.isStopCapture || isAutoClick) {
            this.isStopCapture = false;
            handler.removeMessages(MSG_STOP_CAPTURE);
            super.stopPreviewAndCapture(false);
        }
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(this.attributes);
        return configuration;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cc) {
        Log.begin(TAG, "isAvailable");
        // Returns false for null characteristics, the lite configuration, or a device that
        // supports the super camera. It returns true only when the feature is configured and
        // front-camera characteristics exist. As a side effect it stores the front capability in
        // availableType, or 0 when the key is absent.
        if (cc == null || CustomConfigurationUtil.isQcomEmuiLite()) {
            return false;
        }
        if (CameraUtil.isSupportedSuperCamera(cc)) {
            return false;
        }
        boolean result = CustomConfigurationUtil.isSupportedSupperNight();
        if (result) {
            SilentCameraCharacteristics frontCameraCharacteristics = CameraUtil.getFrontCameraCharacteristics();
            if (frontCameraCharacteristics != null) {
                Integer integer = frontCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_FRONT_SUPER_NIGHT_SUPPORTED);
                if (integer == null) {
                    Log.d(TAG, "get HUAWEI_FRONT_SUPER_NIGHT_SUPPORTED null");
                    this.availableType = 0;
                } else {
                    this.availableType = integer;
                }
                Log.end(TAG, "isAvailable");
                return true;
            }
        }
        return false;
    }

    /**
     * The shutter view is built only while shuttingViewLayout is still null, so later activations
     * reuse the views from the first build.
     */
    private void initViews() {
        if (this.shuttingViewLayout == null) {
            this.initShutter();
        }
    }

    private void initShutter() {
        // A front capability of 1 widens supportedCamera from 2 to 3 before the drawable and views
        // are created.
        if (this.availableType == 1) {
            attributes.supportedCamera = 3;
        }
        attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_ZALNORIA_CAPTURE);
        // The same object serves as the button drawable and as the element that onShutterEvent,
        // onExposureBegin, the click listener and deactive() act on.
        slowShutterCaptureDrawableElement = (SlowShutterModeDrawable) attributes.shutterButtonDrawable;
        // View inflation and listener setup are posted to the main thread, so shuttingViewLayout
        // and mFrameLayoutShutter are only set once that runnable has run.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                shuttingViewLayout = (RelativeLayout) pluginContext
                        .inflateLayout(2130968862, null);
                longExposureShutter = (ImageView) shuttingViewLayout
                        .findViewById(R.id.long_shutter_button);
                mFrameLayoutShutter = (FrameLayout) shuttingViewLayout
                        .findViewById(R.id.shutter_layout);
                if (longExposureShutter != null) {
                    longExposureShutter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // A user tap reports the stop and ends the shutter animation element.
                            ReporterWrap.atZalnoRiaStopCaptureByUser();
                            slowShutterCaptureDrawableElement.stop();
                        }
                    });

                    longExposureShutter.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // Vibrates on press and on release. Returning false leaves the event
                            // unconsumed, so the view still processes it and onClick still fires.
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
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the countdown; with the front camera also schedules stopping the capture
     * after the full exposure time.
     */
    @Override
    protected void onTimerStart() {
        // Times are multiplied by 1000 to get milliseconds. For example, with the front camera,
        // simpleExposureTime 3 and exposureTime 5, the countdown starts at 3000 and
        // MSG_STOP_CAPTURE fires after 5000, which calls stopPreviewAndCapture with isStopCapture
        // set. Rear counts down exposureTime and posts no stop message.
        if (uiController != null && uiController.getRecorderTimer() != null) {
            if (isFrontCamera) {
                uiController.getRecorderTimer().startCountDown(simpleExposureTime * 1000);
                handler.sendEmptyMessageDelayed(MSG_STOP_CAPTURE, exposureTime * 1000);
            } else {
                uiController.getRecorderTimer().startCountDown(exposureTime * 1000);
            }
        }
    }

    public Configuration getLiteConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(this.attributes);
        return configuration;
    }

    /**
     * Reads the saved file, takes the rotation from its EXIF data and builds a bitmap at the given
     * size with that orientation. Runs as the completion callback passed to onCustomJpegSaved, and
     * assumes thumbnailService was set in init().
     */
    public void updateThumbnailByPath(String filePath) {
        byte[] jpeg = FileUtil.readBytes(filePath);
        int orientation = ExifUtil.getOrientation(jpeg);
        Bitmap bitmap = BitmapUtil.makeBitmap(jpeg, 540, orientation);
        thumbnailService.updateThumbnail(bitmap);
    }

    public String getSaveImageFilePath(Uri uri) {
        // Returns null for a null uri, a null cursor, or a missing DATA column, which
        // getColumnIndexOrThrow reports with IllegalArgumentException. The finally block closes
        // the cursor on every path that opened one.
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor c = null;
            try {
                c = pluginContext.getContentResolver().query(uri, projection, null, null,
                        null);
                if (c == null) {
                    return null;
                }
                int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Both the moveToFirst result and the column count are checked, so an empty
                // cursor leaves the path null.
                if (c.moveToFirst() && c.getColumnCount() > 0) {
                    path = c.getString(columnIndex);
                }
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, String.format("get path fail : %s", ex.getMessage()));
                path = null;
            } finally {
                FileUtil.closeSilently(c);
            }
        }
        return path;
    }

    /**
     * Registered only for the front camera, between active() and deactive().
     */
    class MediaSaveFinishedCallBack implements MediaSaveManager.MediaSaveFinishedListener {
        @Override
        public void onMediaSaveFinished(final Uri uri, int count) {
            // An empty or null path skips post-processing. Otherwise the JPEG goes to
            // post-processing with a runnable that refreshes the thumbnail from the same path.
            final String picPath = getSaveImageFilePath(uri);
            Log.d(TAG, "onMediaSaveFinished path =" + picPath);
            if (!StringUtil.isEmptyString(picPath)) {
                PostPictureProcessNewCallback.getInstance().onCustomJpegSaved(picPath, uri, new Runnable() {
                    @Override
                    public void run() {
                        updateThumbnailByPath(picPath);
                    }
                });
            }
        }
    }


}
