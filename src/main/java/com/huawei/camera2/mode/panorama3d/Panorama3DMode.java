/*
 * Runs a 3D panorama capture mode on top of the common photo mode, handing the live preview
 * session to a FyuseCameraProcessor that records the sweep into a single JPEG file. init registers
 * the mode attributes and platform services; active builds the views, starts a background
 * HandlerThread, creates the processor from the preview request builder, adds the processor's
 * surfaces to the camera service and shows a one-time consent dialog. Each shutter request in
 * capture toggles between startRecording and stopRecording after a free-space check. The
 * processor's motion-hint and capture-event callbacks drive the arrows, tips and shutter animation
 * on the UI thread. On completion the file is added to the media store, given EXIF tags and used
 * for the thumbnail; deactive undoes the registrations, with mIsStartRecording and mIsExitUnusual
 * shared between these paths.
 */
package com.huawei.camera2.mode.panorama3d;

import com.huawei.camera.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraAccessException;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.beltevik.sdk.camera.CaptureEvent;
import com.beltevik.sdk.camera.CaptureEventListener;
import com.beltevik.sdk.camera.FyuseCameraProcessor;
import com.beltevik.sdk.camera.MotionHints;
import com.beltevik.sdk.camera.MotionHintsListener;
import com.beltevik.sdk.common.ext.util.FyuseUtils;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.Storage;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.commonui.SavingFullscreenView;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FyuseSdkUtils;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.hwmnote.HwMnoteInfo;
import com.huawei.camera2.utils.exif.ExifInterface;
import com.huawei.camera2.utils.exif.ExifTag;
import com.jalravik.utils.multimedia.JpegHandler;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import android.content.Context;

/**
 * <p>The Panorama3DMode is used to process 3D panorama mode.</p>
 * <p>It is based on the fyuse SDK.</p>
 * 3D panorama mode
 */
public class Panorama3DMode extends AbstractPhotoMode {

    protected static final String TAG = "OSGI_NCAM_" + Panorama3DMode.class.getSimpleName();

    private TipsPlatformService mTipService;
    private BlackScreenService mBlackScreenService;
    private StorageService mStorageService;
    private FocusService mFocusService;

    private View mIntroduceView;
    private FullScreenView mSaveView;
    private DialogRotate mDialogRotate;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private FyuseCameraProcessor mCameraProcessor;
    /**
     * mFilePath, mFileName and mFile are set together in startRecording and read later by the
     * completion callback, so they always describe the most recently started recording.
     */
    private String mFilePath = null;
    private String mFileName = null;
    /**
     * Set when the capture completes, then used both for the media store entry and for the EXIF
     * date stamp in setFileExifTags.
     */
    private long dateTaken;
    private File mFile = null;
    private Activity mActivity = null;

    /**
     * True only after the processor has accepted startRecording and until its stopRecording
     * returns normally; capture uses it to decide whether a shutter press starts or stops.
     */
    private boolean mIsStartRecording = false;
    /**
     * Set when storage is removed mid-recording; the next capture request is swallowed and the
     * flag cleared, so that request does not start a new recording.
     */
    private boolean mIsExitUnusual = false;
    /**
     * Last parameter passed to capture, kept so the completion callback can add the hour and
     * report it.
     */
    private CaptureParameter mCaptureParameter = null;
    private ModeConfiguration.ShutterButtonAnimatable mPanorama3DShutterButtonDrawable = null;
    private View captureScreenViewProvider;
    private FrameLayout mFrameLayoutShutter;
    private View captureBackground;
    private View captureForeground;
    /**
     * Filled by the processor with its own output surfaces; the matching SurfaceWrap list is what
     * active adds to, and deactive removes from, the camera service.
     */
    private List<Surface> fyuseAddedSurface;
    private List<SurfaceWrap> mFyuseAddedSurfaceWraps;

    //preview views.
    private View mPreviewScreenView;
    private AlertDialog panorama3DUserDialog;
    private View arrowL;
    private View arrowT;
    private View arrowR;
    private View arrowB;
    private Animation animR;
    private Animation animL;
    private Animation animT;
    private Animation animB;
    /**
     * Together with mHasSetLayoutParams this makes the preview margin adjustment happen at most
     * once, and only after a layout size event has arrived.
     */
    private boolean mHasPreviewSizeUpdate = false;
    boolean mHasSetLayoutParams = false;
    //preview margin to top.
    protected int mPreviewMarginTop;

    /**
     * Only removal is acted on: if a recording is running it is stopped and the next capture
     * request is marked to be ignored.
     */
    private StorageService.StorageDeviceStatusChangedCallback mStorageStatusCallback = new StorageService.StorageDeviceStatusChangedCallback() {
        @Override
        public void onStorageDeviceMounted(String path) {

        }

        @Override
        public void onStorageDeviceRemoved(String path) {

            if (mIsStartRecording) {
                mIsExitUnusual = true;
                stopRecording();
            }
        }
    };

    private Location mCurrentLocation;

    /**
     * Full-screen overlay shown while recording; its view is the layout built in initCaptureView,
     * and it hides every main UI area except the shutter button so the shutter can still stop the
     * sweep.
     */
    private FullScreenView captureFullScreenView = new FullScreenView() {
        @Override
        public View getView() {
            return captureScreenViewProvider;
        }

        @Override
        public boolean isHideOnPause() {
            return false;
        }

        @Override
        public boolean hasPreview() {
            return false;
        }

        @Override
        public boolean isEnableCapture() {
            return true;
        }

        @Override
        public boolean isNeedDisableFlash() {
            return false;
        }

        // Returning true reports back presses as handled while this overlay is shown.
        @Override
        public boolean onBackPressed() {
            return true;
        }

        @Override
        public boolean canAcceptEvent() {
            return false;
        }

        @Override
        public void onVisibilityChanged(int visibility) {

        }

        // Builds a new one-element list on each call.
        @Override
        public List<MainUiAears> needHideAreas() {
            List<MainUiAears> hideAreas = new ArrayList<>();
            hideAreas.add(MainUiAears.MAIN_UI_AEARS_EXCEPT_SHUTTER_BUTTON);
            return hideAreas;
        }
    };

    /**
     * The processor calls this off the UI thread; the hint is read here and the arrow update is
     * posted to the UI thread, because views may only be touched there.
     */
    private MotionHintsListener mMotionHintsListener = new MotionHintsListener() {
        @Override
        public void onMotionDataEvent(MotionHints motionHints) {

            final MotionHints.Hint hint = motionHints.getMotionHint();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateArraw(hint);
                }
            });
        }
    };

    /**
     * Reacts to the processor's capture states; every UI change is posted with runOnUiThread,
     * while the thumbnail work goes to the background handler.
     */
    private CaptureEventListener mCaptureEventListener = new CaptureEventListener() {
        @Override
        public void onCapture(CaptureEvent captureEvent) {
            switch (captureEvent.getCaptureStatus()) {
                // While the sweep is running, the bottom tip tells the user how to stop.
                case CAPTURE_IN_PROGRESS:
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTipService.showBottomTextTip(R.string.panorama3d_stop_tips);
                        }
                    });
                    break;
                case CAPTURE_STOPPED:
                    Log.d(TAG, String.format("capture stopped."));
                    // After stopping, the preview flow, which must be a Panorama3DPreviewFlowImpl,
                    // is set repeating again, and the saving overlay and loading shutter animation
                    // are shown while the file is finished.
                    SoundUtil.playSound(context, 9);
                    ((Panorama3DPreviewFlowImpl) mode.getPreviewFlow()).setRepeating();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uiController.showFullScreenView(mSaveView);
                            mPanorama3DShutterButtonDrawable.startLoading();
                            //disable arrow view.
                            setAllArrowsVisibility(View.GONE);
                            mTipService.hideTipText();
                            mTipService.hideBottomTextTip();
                        }
                    });
                    break;
                // On completion the shutter animation ends, the arrows and guide tip return, and
                // the written file is registered and tagged.
                case CAPTURE_COMPLETED:
                    Log.d(TAG, String.format("capture completed."));
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPanorama3DShutterButtonDrawable.completeLoading();
                            setAllArrowsVisibility(View.VISIBLE);
                            mTipService.showTipText(context.getResources().getString(R.string.panorama3d_tips_text));
                            // The stored size is a fixed 1080 by 1920 pair, swapped for sideways
                            // device orientation; for example orientation 270 gives width 1920 and
                            // height 1080. setFileExifTags uses the same pairing.
                            int width = 1080;
                            int height = 1920;
                            if (orientation == 90 || orientation == 270) {
                                width = 1920;
                                height = 1080;
                            }

                            // dateTaken must be set before setFileExifTags below, which writes it
                            // as the EXIF date.
                            dateTaken = System.currentTimeMillis();
                            // Add photo information to the media library.

                            Storage.addImageToMediaStore(new SaveRequest.ImageSaveRequest(-1)
                                    .setCr(context.getContentResolver()).setTitle(mFileName).setDate(dateTaken)
                                    .setLocation(mCurrentLocation).setOrientation(0).setJpegLength((int) mFile.length())
                                    .setSavePath(mFilePath).setWidth(width).setHeight(height).setSpecialFileType(20)
                                    .setCaptureModeType(CaptureModeType.TYPE_NORMAL), 0, false);
                            // EXIF tags are written into the file after the media store insert,
                            // still on the UI thread.
                            setFileExifTags();
                            mTipService.hideBottomTextTip();
                            uiController.hideFullScreenView();
                            // mCaptureParameter is null until capture has been called once; the
                            // report gets the hour of day, for example 14 for a capture at 2:37
                            // PM.
                            if (mCaptureParameter != null) {
                                mCaptureParameter.addParameter("time", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
                                ReporterWrap.atCapture("com.huawei.camera2.mode.panorama3d.Panorama3DMode", mCaptureParameter);
                            }
                        }
                    });

                    // The background thread is gone after deactive; it is recreated here so the
                    // thumbnail work still has a handler.
                    if (mBackgroundHandler == null) {
                        startBackgroundThread();
                    }
                    mBackgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The saved JPEG is decoded, scaled with the value 540 and cropped
                            // square off the UI thread, then handed to the thumbnail service.
                            Bitmap bMap = BitmapUtil.makeSquareBitmap(BitmapUtil.makeBitmap(new File(mFilePath), 540, 0), true);
                            ThumbnailService mThumbnailService = platformService.getService(ThumbnailService.class);
                            mThumbnailService.updateThumbnail(bMap);
                        }
                    });
                    break;
                // On failure the shutter drawable is reset rather than completed, the capture
                // overlays are removed, and a toast is shown for 2000 ms.
                case CAPTURE_FAILED:
                    Log.d(TAG, "CAPTURE FAILED");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPanorama3DShutterButtonDrawable.reset();
                            setAllArrowsVisibility(View.VISIBLE);
                            mTipService.showTipText(context.getResources().getString(R.string.panorama3d_tips_text));
                            mTipService.hideBottomTextTip();
                            uiController.hideFullScreenView();
                            mTipService.showToast(context.getString(R.string.panorama3d_mode_capture_failed), "panorama3d_toast", 2000);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When the black screen ends and the user has not yet agreed to the consent dialog, the mode
     * is left through onBackPressed.
     */
    private BlackScreenService.BlackScreenStateCallback mBlackScreenStateCallback = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
        }

        @Override
        public void onExit() {
            if (!isAgreedWithFyuse()) {
                onBackPressed();
            }
        }
    };
    private Panorama3DMode mInstance;

    /**
     * constructor.
     * @param bundle bundlecontext
     */
    public Panorama3DMode(Context bundle) {
        super(bundle);
        this.mInstance = this;
    }

    /**
     * mode is created here as Panorama3DModeImpl; later code casts its preview flow to
     * Panorama3DPreviewFlowImpl to reach the session and restart repeating preview.
     */
    @Override
    public void init(CameraEnvironment env, PluginManagerController controller) {
        super.init(env, controller);
        mode = new Panorama3DModeImpl(context, cameraService, startPreviewInterface);
        mTipService = platformService.getService(TipsPlatformService.class);
        mBlackScreenService = platformService.getService(BlackScreenService.class);
        mStorageService = platformService.getService(StorageService.class);
        mFocusService = platformService.getService(FocusService.class);
        // context is used as the Activity for runOnUiThread and layout inflation throughout the
        // mode.
        mActivity = context;
        // The same drawable is set as the shutter button and driven by the capture callbacks
        // through startLoading, completeLoading and reset.
        mPanorama3DShutterButtonDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_PANORAMA_CAPTURE);
        attributes.shutterButtonDrawable = mPanorama3DShutterButtonDrawable;
        attributes.isHidden = true;
        attributes.modeName = "com.huawei.camera2.mode.panorama3d.Panorama3DMode";
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.modeDesc = pluginContext.getString(R.string.mode_desc_panorama_3d);
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 3;
        attributes.modeTitle = pluginContext.getString(R.string.mode_name_panorama_3d);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.ic_menu_panorama_3d);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(R.string.shutter_button_cover_description_camera);
        attributes.frontRank = AppUtil.getInteger(R.integer.front_panorama_3d_rank);
        attributes.backRank = AppUtil.getInteger(R.integer.back_panorama_3d_rank);
        attributes.backToModeName = getBackToModeName();
        attributes.modeTitleId = R.string.mode_name_panorama_3d;
        attributes.modeIconId = R.drawable.ic_menu_panorama_3d;
        // Shown by the CAPTURE_STOPPED callback while the processor finishes the file.
        mSaveView = new SavingFullscreenView(context);
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT, FeatureId.SETTING_ENTRY, FeatureId.OIS,
                FeatureId.PHOTO_RESOLUTION, FeatureId.RAW, FeatureId.ZOOM, FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE, FeatureId.BEAUTY_LEVEL, FeatureId.LOCATION, FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE);
    }

    /**
     * Only RAW is declared as conflicting, and it is disabled with an explanatory tip.
     */
    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>();
        conflicts.put(FeatureId.RAW, new ConflictParam().disable(R.string.setting_raw_in_not_save_data_mode_tips));

        return conflicts;
    }

    /**
     * Inflates the landscape or portrait preview layout, looks up its four direction arrows, loads
     * one animation per arrow, then applies the top margin if a layout event already came in.
     */
    private void initPreviewView() {
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            mPreviewScreenView = LayoutInflater.from(mActivity).inflate(R.layout.panorama3d_mode_layout_land, null);
        } else {
            mPreviewScreenView = LayoutInflater.from(mActivity).inflate(R.layout.panorama3d_mode_layout, null);
        }
        arrowL = mPreviewScreenView.findViewById(R.id.arrow_left);
        arrowT = mPreviewScreenView.findViewById(R.id.arrow_top);
        arrowR = mPreviewScreenView.findViewById(R.id.arrow_right);
        arrowB = mPreviewScreenView.findViewById(R.id.arrow_bottom);
        // Each arrow has its own animation: the right arrow moves right to left, the left arrow
        // left to right, the top arrow top to bottom and the bottom arrow bottom to top.
        animR = AnimationUtils.loadAnimation(mActivity, R.anim.move_right_to_left);
        animL = AnimationUtils.loadAnimation(mActivity, R.anim.move_left_to_right);
        animT = AnimationUtils.loadAnimation(mActivity, R.anim.move_top_to_bottom);
        animB = AnimationUtils.loadAnimation(mActivity, R.anim.move_bottom_to_top);
        initPreviewLayout();
    }

    /**
     * initialize the margin to top for preview screen.
     */
    private void initPreviewLayout() {
        // A sticky layout event can arrive before the view is inflated; in that case
        // initPreviewView calls this again later.
        if (mPreviewScreenView == null) {
            return;
        }
        // Only portrait non-Rvl products are adjusted, and only once, when the reported margin is
        // zero and a size update has arrived. The preview is moved down by the begin margin and
        // shortened by the same amount, so its bottom edge stays put; a margin of 100 turns top 0
        // and height 1600 into top 100 and height 1500.
        if (!CustomConfigurationUtil.isLandScapeProduct() && !CustomConfigurationUtil.isRvlProduct()) {
            Log.w(TAG, "initPreviewLayout mPreviewMarginTop = " + mPreviewMarginTop);
            if (mPreviewMarginTop == 0 && !mHasSetLayoutParams && mHasPreviewSizeUpdate) {
                RelativeLayout mPreview = (RelativeLayout) mPreviewScreenView.findViewById(R.id.preview_screen);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
                //offset the fyuse surface from the top.
                layoutParams.topMargin += AppUtil.toBaseDimension(context.getResources()
                        .getDimensionPixelSize(R.dimen.camera_preview_margin_begin));
                //reduce the height by the same amount.
                layoutParams.height -= AppUtil.toBaseDimension(context.getResources()
                        .getDimensionPixelSize(R.dimen.camera_preview_margin_begin));

                mPreview.setLayoutParams(layoutParams);
                // Without this flag a second event would shift and shrink the preview again.
                mHasSetLayoutParams = true;
            }
        }
    }

    /**
     * Builds the view that captureFullScreenView returns; the shutter frame starts fully
     * transparent, and both capture layers are put in the pressed state.
     */
    private void initCaptureView() {
        captureScreenViewProvider = LayoutInflater.from(mActivity).inflate(R.layout.fullscreen_provider_4_3d_panorama_takepics, null);
        mFrameLayoutShutter = captureScreenViewProvider.findViewById(R.id.shutter_frame_layout);
        mFrameLayoutShutter.setAlpha(0);
        captureBackground = captureScreenViewProvider.findViewById(R.id.capture_provider_background);
        captureForeground = captureScreenViewProvider.findViewById(R.id.capture_provider_foreground);
        captureBackground.setPressed(true);
        captureForeground.setPressed(true);
    }

    /**
     * Clearing the animations stops any running arrow motion, so hidden arrows do not keep
     * animating and shown ones start still.
     */
    private void setAllArrowsVisibility(int visibility) {
        arrowL.setVisibility(visibility);
        arrowL.clearAnimation();
        arrowT.setVisibility(visibility);
        arrowT.clearAnimation();
        arrowR.setVisibility(visibility);
        arrowR.clearAnimation();
        arrowB.setVisibility(visibility);
        arrowB.clearAnimation();
    }

    /**
     * The preview view is inflated lazily, since the platform may ask for UI elements before
     * active runs.
     */
    @Override
    public List<UiElement> getUiElements() {
        if (mPreviewScreenView == null) {
            initPreviewView();
        }
        return Arrays.asList(new UiElement[]{new UiElementImpl(0,
                com.huawei.camera2.api.uicontroller.Location.PREVIEW_AREA, mPreviewScreenView, null, null)});
    }

    /**
     * Appends this mode's attributes and tip configuration to the base configuration.
     */
    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(this.attributes);
        configuration.add(this.tipConfiguration);
        return configuration;
    }

    /**
     * Availability depends only on the SDK support check; the camera characteristics are not
     * consulted.
     */
    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        return FyuseSdkUtils.isFyuseSdkSupported(context);
    }

    @Override
    public void active() {
        super.active();

        // Capture and intro views are built only on the first activation; mIntroduceView being
        // non-null marks that they exist.
        if (mIntroduceView == null) {
            initCaptureView();
            mIntroduceView = UIUtil.getCommonIntroduceView(pluginContext,
                    new int[]{R.drawable.mode_introduce_panorama_3d},
                    new String[]{this.pluginContext.getString(R.string.mode_intro_panorama_3d)},
                    UIUtil.ModeIntroduceType.SINGLE, this.bus);
        }
        // The tip configuration wraps mIntroduceView, so it must be built after the intro view
        // above.
        if (tipConfiguration == null) {
            tipConfiguration = initTipConfiguration();
        }
        // Each activation starts with no recording and no pending unusual exit.
        mIsStartRecording = false;
        mIsExitUnusual = false;
        if (bus != null) {
            bus.register(this);
            // The orientation listener is a separate subscriber so it can be unregistered on its
            // own in deactive.
            bus.register(orientationChangeListener);
        }

        if (mPreviewScreenView == null) {
            initPreviewView();
        }
        if (mDialogRotate == null) {
            mDialogRotate = new DialogRotate();
        }

        // The thread must exist before recording starts, since its handler receives the
        // processor's recording callbacks.
        startBackgroundThread();
        CaptureRequestBuilder previewRequestBuilder = this.mode.getPreviewFlow().getRequestBuilder();
        // With no preview request builder the mode stays active but no processor is created, so
        // startRecording later just logs and returns; the consent dialog and storage callbacks are
        // skipped too.
        if (previewRequestBuilder == null) {
            Log.w(TAG, "CaptureRequestBuilder is null,just return.");
            return;
        }

        // The processor works from the sensor characteristics and the preview flow's request
        // builder.
        mCameraProcessor = FyuseCameraProcessor.newInstance(cameraCharacteristics.getCharacteristics(), previewRequestBuilder.getRequestBuilder());

        fyuseAddedSurface = new ArrayList<>();
        mFyuseAddedSurfaceWraps = new ArrayList<>();
        // The processor puts its surfaces into the list; each is wrapped and added to the camera
        // service so the session also streams frames to the processor.
        mCameraProcessor.attachSurfacesToList(fyuseAddedSurface);
        for (Surface surface : fyuseAddedSurface) {
            mFyuseAddedSurfaceWraps.add(new SurfaceWrap(surface, "small_size_preview", 5));
        }
        cameraService.addSurfaceWraps(mFyuseAddedSurfaceWraps);
        // Shows the consent dialog if the user has not yet agreed.
        initGuideView();
        if (mBlackScreenService != null) {
            mBlackScreenService.addCallback(mBlackScreenStateCallback);
        }
        if (mStorageService != null) {
            mStorageService.addStorageDeviceStatusChangedCallback(mStorageStatusCallback);
        }
        // The guide tip is posted to the UI thread because active may run elsewhere.
        ActivityUtil.runOnUiThread(context, new Runnable() {
            public void run() {
                mTipService.showTipText(context.getResources().getString(R.string.panorama3d_tips_text));
            }
        });
    }

    /**
     * Callback to respond to status bar changes.
     * @param navigationBarVisibilityChanged navigationBarVisibilityChanged
     */
    @Subscribe(sticky = true)
    public void onNavigationBarVisibilityChanged(GlobalChangeEvent.NavigationBarVisibilityChanged navigationBarVisibilityChanged) {
        Log.d(TAG, "onNavigationBarVisibilityChanged: " + navigationBarVisibilityChanged.getVisibility()
                + "statusChanged:" + navigationBarVisibilityChanged.isStatusChanged());
        // Only a real status change realigns the shutter frame; this call passes true, whereas
        // showCaptureScreenView passes false.
        if (navigationBarVisibilityChanged.isStatusChanged()) {
            UIUtil.alignBottomToShutterButton(mFrameLayoutShutter, true);
        }
    }

    @Override
    public void deactive() {
        // A running recording is stopped first, so the processor stops before its thread and
        // surfaces are torn down below.
        if (mIsStartRecording) {
            stopRecording();
        }

        ActivityUtil.runOnUiThread(context, new Runnable() {
            public void run() {
                mTipService.hideTipText();
                mTipService.hideBottomTextTip();
            }
        });

        // A consent dialog still on screen is dismissed so it does not outlive the mode.
        if (panorama3DUserDialog != null && panorama3DUserDialog.isShowing()) {
            panorama3DUserDialog.dismiss();
            panorama3DUserDialog = null;
        }

        // Clearing mDialogRotate also makes setOrientation a no-op until the next activation.
        if (mDialogRotate != null) {
            mDialogRotate.setDialog(null);
            mDialogRotate = null;
            bus.unregister(orientationChangeListener);
        }
        if (bus != null) {
            bus.unregister(this);
        }
        // Quitting the thread sets mBackgroundHandler to null, which is why the completion
        // callback checks for null before posting.
        stopBackgroundThread();
        if (mBlackScreenService != null) {
            mBlackScreenService.removeCallback(mBlackScreenStateCallback);
        }
        if (mStorageService != null) {
            mStorageService.removeStorageDeviceStatusChangedCallback(mStorageStatusCallback);
        }

        // The processor's surfaces are removed from the camera service before the base class
        // deactivates.
        cameraService.removeSurfaceWraps(mFyuseAddedSurfaceWraps);
        super.deactive();
    }

    @Override
    public boolean capture(CaptureParameter parameter) {
        // Every call stores the parameter and returns true, whichever branch runs.
        mCaptureParameter = parameter;
        // A request following a storage removal during recording is consumed without starting
        // anything.
        if (mIsExitUnusual) {
            Log.e(TAG, String.format("exit unusual last time, ignore this capture request."));
            mIsExitUnusual = false;
            return true;
        }
        String shutterType = parameter.getShutterEventType();
        // A plain click with no recording running only shows a toast. Any other shutter event type
        // starts recording, and any event while recording stops it, both after the space check.
        if (mIsStartRecording || !"click".equals(shutterType)) {
            long available = mStorageService.getAvailableSpace(mStorageService.getCameraPreferStoragePath());
            // 104857600 bytes is 100 × 1024 × 1024. At or below that, nothing new starts and a
            // running recording is stopped, so a full disk ends the sweep as well.
            if (available <= 104857600L) { // size = 100M
                Log.e(TAG, String.format("no enough space on storage, %s.", available));
                if (mTipService != null) {
                    mTipService.showToast(pluginContext.getString(R.string.manual_modes_storage_is_full), "panorama3d_toast", 2000);
                }
                if (mIsStartRecording) {
                    stopRecording();
                }
            } else {
                if (!mIsStartRecording) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        } else {
            mTipService.showToast(context.getString(R.string.panorama3d_mode_use_volume_default_toast),
                    "panorama3d_toast", 2000);
        }

        return true;
    }

    /**
     * Start recording.
     */
    public void startRecording() {
        // The processor is null when active returned early for lack of a request builder.
        if (mCameraProcessor == null) {
            Log.w(TAG, "startRecording mCameraProcessor is null, just return.");
            return;
        }
        try {
            // The overlay is posted to the UI thread first; then the focus indicators are hidden
            // so they do not draw over the sweep.
            showCaptureScreenView();
            if (mFocusService != null) {
                mFocusService.hideIndicator();
                mFocusService.showCafIndicator(false);
            }
            SoundUtil.playSound(context, 4);
            // Both listeners are set on each start.
            mCameraProcessor.setMotionHintsListener(mMotionHintsListener);
            mCameraProcessor.setCaptureEventListener(mCaptureEventListener);

            String savePath = getPanoramaPhotoDirectory(mStorageService);

            File tempfile = new File(savePath);
            // A failed mkdirs is only logged; recording still proceeds with the same path.
            if (!tempfile.exists() && !tempfile.mkdirs()) {
                Log.e(TAG, String.format("mkdir %s error.", savePath));
            }
            // The name comes from the current time and the path is the directory plus name plus
            // .jpg; for example directory /dir/ and name IMG_1 give /dir/IMG_1.jpg. mFile points
            // at that path converted by StorageUtil.getInternalPath.
            mFileName = MediaNameUtil.createJpegName(System.currentTimeMillis());
            mFilePath = savePath + mFileName + ".jpg";
            mFile = new File(StorageUtil.getInternalPath(mFilePath));
            // The processor records on the preview flow's own session, delivers callbacks to the
            // background handler and writes into mFile.
            mCameraProcessor.setAutoFocus(true)
                    .startRecording(((Panorama3DPreviewFlowImpl) mode.getPreviewFlow()).getCameraCaptureSession(), mBackgroundHandler)
                    .to(mFile);
            // The flag is set only after startRecording returns; on CameraAccessException it stays
            // false, so the next press tries to start again.
            mIsStartRecording = true;

        } catch (CameraAccessException e) {
            Log.d(TAG, "startRecording CameraAccessException e");
            e.printStackTrace();
        }
    }

    /**
     * Posts the UI change to the UI thread: the shutter frame is aligned, the tips are shown and
     * the full-screen capture overlay appears.
     */
    private void showCaptureScreenView() {
        ActivityUtil.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                UIUtil.alignBottomToShutterButton(mFrameLayoutShutter, false);
                mTipService.showTipText(context.getResources().getString(R.string.panorama3d_tips_text_shake));
                mTipService.showBottomTextTip(context.getResources().getString(R.string.panorama3d_stop_tips));
                uiController.showFullScreenView(captureFullScreenView);
            }
        });
    }

    /**
     * Stop recording.
     */
    public void stopRecording() {
        // The continuous autofocus indicator hidden by startRecording is shown again.
        if (mFocusService != null) {
            mFocusService.showCafIndicator(true);
        }
        try {
            mCameraProcessor.stopRecording();
            // If the processor throws, the exception is only printed and mIsStartRecording stays
            // true.
            mIsStartRecording = false;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void updateArraw(MotionHints.Hint hint) {
        // The four direction hints show one animated arrow and hide the other three; the three
        // movement hints only refresh the tip text; any other hint changes nothing.
        Log.d(TAG, String.format("update arrow, hint is %s.", hint.toString()));
        switch (hint) {
            case MOTION_RIGHT:
                arrowR.setVisibility(View.VISIBLE);
                arrowR.startAnimation(animR);
                arrowL.setVisibility(View.GONE);
                arrowT.setVisibility(View.GONE);
                arrowB.setVisibility(View.GONE);
                break;
            case MOTION_LEFT:
                arrowL.setVisibility(View.VISIBLE);
                arrowL.startAnimation(animL);

                arrowR.setVisibility(View.GONE);
                arrowT.setVisibility(View.GONE);
                arrowB.setVisibility(View.GONE);
                break;
            case MOTION_UP:
                arrowT.setVisibility(View.VISIBLE);
                arrowT.startAnimation(animT);

                arrowL.setVisibility(View.GONE);
                arrowR.setVisibility(View.GONE);
                arrowB.setVisibility(View.GONE);
                break;
            case MOTION_DOWN:
                arrowB.setVisibility(View.VISIBLE);
                arrowB.startAnimation(animB);

                arrowT.setVisibility(View.GONE);
                arrowL.setVisibility(View.GONE);
                arrowR.setVisibility(View.GONE);
                break;
            case MOVING_TOO_FAST:
                mTipService.showTipText(context.getResources().getString(R.string.panorama3d_tips_text_shake));
                break;
            case MOVING_CORRECTLY:
                mTipService.showTipText(context.getResources().getString(R.string.panorama3d_tips_text_shake));
                break;
            case MOVING_BACKWARDS:
                mTipService.showTipText(context.getResources().getString(R.string.panorama3d_tips_text_shake));
                break;
            default:
                break;
        }
    }

    /**
     * Set Exif tag for picture.
     */
    private void setFileExifTags() {
        // Tags are written in two passes: first a list with model, orientation, size and maker
        // note, then the date and GPS tags collected in the ExifInterface itself.
        List<ExifTag> tags = new ArrayList<>();
        ExifInterface exif = new ExifInterface();

        ExifTag model = exif.buildTag(ExifInterface.TAG_MODEL, JpegHandler.getModel());
        // EXIF orientation 1 means the pixels are stored upright, which matches the 0 orientation
        // given to the media store entry.
        ExifTag orientationTag = exif.buildTag(ExifInterface.TAG_ORIENTATION, Short.valueOf((short) 1));
        tags.add(model);
        tags.add(orientationTag);

        ResolutionService mResolutionService = platformService.getService(ResolutionService.class);
        String currentResolution = mResolutionService.getCurrentResolution();
        // The resolution string only decides whether size tags are written; the sizes themselves
        // are the same fixed 1920 and 1080 pair used for the media store.
        if (!TextUtils.isEmpty(currentResolution)) {
            ExifTag width;
            ExifTag height;
            // if orientation from sensor is portrait(90 or 270), the width and height must be exchanged
            if (orientation == 90 || orientation == 270) {
                width = exif.buildTag(ExifInterface.TAG_IMAGE_WIDTH, 1920);
                height = exif.buildTag(ExifInterface.TAG_IMAGE_LENGTH, 1080);
            } else {
                width = exif.buildTag(ExifInterface.TAG_IMAGE_WIDTH, 1080);
                height = exif.buildTag(ExifInterface.TAG_IMAGE_LENGTH, 1920);
            }
            tags.add(width);
            tags.add(height);
        } else {
            Log.e(TAG, String.format("error in set file tags, the resolution is null, image file will not has resolution infos."));
        }

        // Add camera type information.
        int currentCamera = CameraUtil.getCurrentCameraType(cameraCharacteristics);
        // Camera type 1 is treated as the front camera; this flag and the capture mode go into the
        // maker note.
        boolean isFrontCamera = (currentCamera == 1);
        int captureMode = 3;
        HwMnoteInfo hwMnoteInfo = new HwMnoteInfo(isFrontCamera, captureMode);
        addMakerNoteInfo(tags, exif, hwMnoteInfo);

        // First write: the tags built in the list above.
        FyuseUtils.setExifTags(mFile, tags);

        // The date tag uses dateTaken, which the completion callback sets before calling this
        // method, in the device's default time zone.
        exif.addDateTimeStampTag(ExifInterface.TAG_DATE_TIME, dateTaken, TimeZone.getDefault());

        // GPS tags are added only when a location has been received.
        if (mCurrentLocation != null) {
            double altitude = mCurrentLocation.getLatitude();
            double longitude = mCurrentLocation.getLongitude();
            exif.addGpsTags(altitude, longitude);
            exif.addGpsDateTimeStampTag(mCurrentLocation.getTime());
        }

        // Second write: the date and any GPS tags held by the ExifInterface.
        FyuseUtils.setExifTags(mFile, exif.getAllTags());
    }

    /**
     * add the hwmnote filed to the exifinterface.
     *
     * @param tags   the list of exiftag.
     * @param exif   the exifinterface.
     * @param mnote_info the hwmnote info.
     */
    private void addMakerNoteInfo(List<ExifTag> tags, ExifInterface exif, HwMnoteInfo mnote_info) {
        // Uses reflection so the code still runs where the maker-note class is absent. It sets the
        // capture-mode and front-camera values under tag IDs read from static int fields, so
        // getInt ignores its argument, serialises the note and appends it as a maker-note tag when
        // non-null. Any reflection failure is only logged, and tags is then left as it was.
        try {
            if (mnote_info != null && exif != null) {
                if (ExifUtil.isHwMnoteInterfaceAvailable()) {
                    Class mnoteClass = Class.forName("com.huawei.android.media.hwmnote.HwMnoteInterfaceEx");
                    Object mnoteObject = mnoteClass.newInstance();

                    Method method = mnoteClass.getMethod("setTagValue", new Class[]{Integer.TYPE, Object.class});

                    Method gethwmnote = mnoteClass.getMethod("getHwMnote", new Class[0]);

                    Field capturemode = mnoteClass.getField("HW_MNOTE_TAG_CAPTURE_MODE");
                    Field coupian = mnoteClass.getField("HW_MNOTE_TAG_FRONT_CAMERA");

                    method.invoke(mnoteObject, new Object[]{Integer.valueOf(capturemode.getInt(mnoteClass)),
                            mnote_info.getCaptureMode()});
                    method.invoke(mnoteObject, new Object[]{Integer.valueOf(coupian.getInt(mnoteClass)), mnote_info.getIsFrontCamera()});

                    byte[] resultb = (byte[]) gethwmnote.invoke(mnoteObject, new Object[0]);
                    if (resultb != null) {
                        ExifTag mnote = exif.buildTag(ExifInterface.TAG_MAKER_NOTE, resultb);
                        tags.add(mnote);
                    }

                }
            }
        } catch (ClassNotFoundException classnot) {
            Log.e(TAG, "ClassNotFoundException" + classnot.getMessage());
        } catch (NoSuchMethodException nomethod) {
            Log.e(TAG, "NoSuchMethodException" + nomethod.getMessage());
        } catch (IllegalAccessException illegalacc) {
            Log.e(TAG, "IllegalAccessException" + illegalacc.getMessage());
        } catch (InstantiationException instansti) {
            Log.e(TAG, "InstantiationException" + instansti.getMessage());
        } catch (NoSuchFieldException nofiedl) {
            Log.e(TAG, "NoSuchFieldException" + nofiedl.getMessage());
        } catch (InvocationTargetException invokena) {
            Log.e(TAG, "InvocationTargetException" + invokena.getMessage());
        }
    }

    @Subscribe(sticky = true)
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged gpsLocationChanged) {
        // A null event is ignored, but an event carrying a null location clears the stored one.
        if (gpsLocationChanged != null) {
            mCurrentLocation = gpsLocationChanged.getLocation();
        }
    }

    /**
     * Background processing thread.
     */
    public void startBackgroundThread() {
        // Creates a new thread on every call, so callers rely on stopBackgroundThread having
        // cleared the previous one or on the handler being null.
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * Stop the background thread.
     */
    public void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets messages already due, such as a posted thumbnail job, run before the
            // looper ends; both fields are then cleared.
            mBackgroundThread.quitSafely();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
    }

    /**
     * Show fyuse guide view.
     */
    private void initGuideView() {
        // pop dialog only first time to get user permission.
        if (!preferences.getBoolean("is_agree_fyuse", false)) {
            // A new dialog is built only when none is showing. It cannot be cancelled: OK stores
            // the agreement and Cancel leaves the mode.
            if (panorama3DUserDialog == null || !panorama3DUserDialog.isShowing()) {
                final View layout = new PanoramaFyuseGuideView(context);
                panorama3DUserDialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.panorama3d_dialog_title))
                        .setView(layout)
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                agreeFyuse();
                            }
                        })
                        .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                onBackPressed();
                            }
                        })
                        .show();
                // Handing the dialog to DialogRotate and applying its current screen orientation
                // makes the dialog match the device rotation from the start.
                if (mDialogRotate != null) {
                    mDialogRotate.setDialog(panorama3DUserDialog);
                    // Set the dialog rotation.
                    setOrientation(mDialogRotate.getScreenOrientation(), false);
                }
            }
        }
    }

    /**
     * Reads the same preference key that agreeFyuse writes and initGuideView checks.
     */
    private boolean isAgreedWithFyuse() {
        return preferences.getBoolean("is_agree_fyuse", false);
    }

    /**
     * The tip hint is the intro view built in active.
     */
    @Override
    protected TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder().tipHint(mIntroduceView, false);
    }

    /**
     * Falls back to internal storage when no preferred storage path is set.
     */
    private String getPanoramaPhotoDirectory(StorageService storageService) {
        String savePath = storageService.getCameraPreferStoragePath();
        if (savePath == null) {
            savePath = storageService.getCameraInternalStoragePath();
        }
        return savePath;
    }

    /**
     * commit writes synchronously, so the agreement is saved before the dialog closes and the
     * dialog is not shown again.
     */
    private void agreeFyuse() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_agree_fyuse", true);
        edit.commit();
    }

    /**
     * Registered on the bus as its own subscriber. It forwards orientation changes, with
     * animation, only when rotation is supported and the value is not -1.
     */
    public class OrientationChangeListener {
        @Subscribe(sticky = true)
        public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientationChanged) {
            if (CustomConfigurationUtil.isSupportRotation()) {
                if (orientationChanged != null && orientationChanged.getOrientationChanged() != -1) {
                    setOrientation(orientationChanged.getOrientationChanged(), true);
                }
            }
        }
    }

    private OrientationChangeListener orientationChangeListener = new OrientationChangeListener();

    /**
     * Has no effect unless a DialogRotate exists, that is, between active and deactive.
     */
    public void setOrientation(int diff, boolean animation) {
        if (mDialogRotate != null) {
            mDialogRotate.setOrientation(diff, animation);
        }
    }

    /**
     * callback when the preview margin top changed.
     *
     * @param previewLayoutSizeChanged the preview margin to top.
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSizeChanged) {
        // Stores the margin, marks that an update arrived and retries the one-time layout
        // adjustment.
        if (previewLayoutSizeChanged != null) {
            this.mPreviewMarginTop = previewLayoutSizeChanged.getPreviewMarginTop();
            Log.w(TAG, "onPreviewLayoutSizeChanged mPreviewMarginTop = " + mPreviewMarginTop);
            mHasPreviewSizeUpdate = true;
            initPreviewLayout();
        }
    }
}
