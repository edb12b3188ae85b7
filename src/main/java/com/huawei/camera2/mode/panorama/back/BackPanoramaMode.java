/*
 * Runs the back-camera panorama capture mode on top of the shared panorama base class. active
 * switches the preview and capture requests into panorama mode, builds a new stitching engine, and
 * registers a pre-restart handler that adds a small YUV ImageReader to the preview stream whenever
 * the preview restarts. It also schedules a delayed start of the guide bar and the state machine.
 * States come from a factory; changeState stops the old state, starts the new one and tells the
 * guide bar. Direction, orientation and focus-loss notifications come back through the shared
 * parameter singleton, and deactive undoes what active set up.
 */
package com.huawei.camera2.mode.panorama.back;

import com.huawei.camera.R;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.SwipeFullScreeProgressService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.mode.panorama.PanoramaShutterButtonAction;
import com.huawei.camera2.mode.panorama.algo.back.YUVUtil;
import com.huawei.camera2.mode.panorama.mode.BackPanoramaModeImpl;
import com.huawei.camera2.mode.panorama.mode.PanoramaCaptureFlowImpl;
import com.huawei.camera2.mode.panorama.state.AbstractPanoramaState;
import com.huawei.camera2.mode.panorama.state.IPanoramaStateChanger;
import com.huawei.camera2.mode.panorama.state.PanoramaPreviewState;
import com.huawei.camera2.mode.panorama.ui.PanoramaCaptureView;
import com.huawei.camera2.mode.panorama.ui.back.BackPanoramaGuideBar;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.jalravik.core.MorphoPanoramaGP;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * Serves both as the state changer handed to panorama states and as the parameter listener, so
 * state transitions and parameter notifications all land in this instance.
 */
public class BackPanoramaMode extends com.huawei.camera2.mode.panorama.PanoramaMode implements com.huawei.camera2.mode.panorama.ParameterChangedListener, IPanoramaStateChanger {
    /**
     * LOG_TAG from BackPanoramaMode
     */
    private static final String TAG = "OSGI_NCAM_" + BackPanoramaMode.class.getSimpleName();
    /**
     * variable first enter app delay time.
     */
    private int firstEnterDelay = 300;
    /**
     * guide layout first show delay time.
     */
    private int ShowGuideBarDelay = 500;
    /**
     * Default SilentCameraCharacteristics.
     */
    private SilentCameraCharacteristics cameraCharacteristics;
    /**
     * RelativeLayout for BackPanoramaGuideBar.
     */
    private RelativeLayout mBackPanoramaGuideBarLayout;
    /**
     * Frame in the capture view that holds the circular shutter image; it starts fully transparent
     * and is realigned to the shutter button when the capture view is shown or the navigation bar
     * status changes.
     */
    private FrameLayout circleImageViewFrameLayout;
    /**
     * sub preview image reader for preview.
     */
    private ImageReader imageReader;
    /**
     * Recomputed by the pre-restart handler on each preview restart and used as the dimensions of
     * the small YUV reader.
     */
    private Size smallPreviewSize;
    /**
     * Preview size scaled so its height equals the screen width; getSmallPreviewSize matches its
     * aspect ratio.
     */
    private Size previewUiSize;
    /**
     * Background-looper handler for small-preview image callbacks, created once and kept across
     * activations.
     */
    private Handler smallPreviewhandler;
    private SwipeFullScreeProgressService mSwipeFullScreeProgressService;
    /**
     * Only the post-change callback does any work: it stores the new picture size parsed from its
     * "WxH" string.
     */
    private ResolutionService.ResolutionCallback mResolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public void onPreChangeResolution(String newValue, boolean needConfigureSession) {

        }

        @Override
        public void onPostChangeResolution(String newValue, boolean needConfigureSession) {
            mPostPictureSize = convertStringToSize(newValue);
        }

        @Override
        public void onRestartFirstPreviewArrived(boolean isRatioChanged) {

        }
    };

    /**
     * SwipeFullScreeProgressCallback from BackPanoramaMode
     */
    private SwipeFullScreeProgressService.SwipeFullScreeProgressCallback mSwipeFullScreeProgressCallback = new SwipeFullScreeProgressService.SwipeFullScreeProgressCallback() {
        @Override
        public void onSetAlpha(float alpha) {
            // Fades the guide bar along with the full-screen swipe; the layout must already be
            // inflated, which active does through initViews before registering this callback.
            mBackPanoramaGuideBarLayout.setAlpha(alpha);
        }
    };
    /**
     * Cached panorama-mode value, 0 or 1, last sent to the flows, so active and deactive send a
     * request only when the value actually flips.
     */
    private byte isPanoramaMode = 0;
    /**
     * Whether getUiElements has initialised the guide bar during this activation; active clears it
     * so the bar is initialised again.
     */
    private boolean setBackPanoramaGuideBar = false;
    /**
     * Main-looper handler used only for the delayed guide bar start, so deactive can cancel a
     * pending run with removeCallbacks.
     */
    private Handler mShowBackPanoramaGuideBarHandler = new Handler(Looper.getMainLooper());
    /**
     * shows the guide bar on the UI thread once the first enter delay has passed.
     */
    private Runnable mShowBackPanoramaGuideBarRunnable = new Runnable() {
        @Override
        public void run() {
            ActivityUtil.runOnUiThread((Activity) mContext.getContext(), new Runnable() {
                @Override
                public void run() {
                    // After the first start the delay drops to 0, so later activations wait only
                    // ShowGuideBarDelay (500 ms) until init sets it back to 300.
                    firstEnterDelay = 0;
                    onStart();
                }
            });
        }
    };
    /**
     * Set on a direction or orientation change.
     */
    private boolean mNeedRestartMorphoPanorama = false;
    /**
     * Cleared through setCaptureAvailable and set again, together with mIsCaptureFinished, by
     * onCaptureAvailable.
     */
    private boolean mCaptureAvailable = true;
    private boolean mIsCaptureFinished = false;


    public BackPanoramaMode(Context context) {
        super(context);
    }

    @Override

    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        // The base init runs first; context, cameraService, startPreviewInterface, pluginContext
        // and platformService, read below, are not assigned in this class.
        super.init(cameraEnvironment, pluginManagerController);
        // The mode implementation owns the preview and capture flows that setPanoramaMode,
        // closeImagePostProcess and the small-preview reader act on.
        mode = new BackPanoramaModeImpl(context, this, cameraService, startPreviewInterface);
        this.attributes.modeName = BackPanoramaMode.class.getName();
        this.attributes.modeType = ModeType.SINGLE_CAPTURE;
        this.attributes.supportedEntryType = 48;
        this.attributes.supportedCamera = 2;
        this.attributes.oppositeCameraMode = "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode";
        this.attributes.modeGroupName = BackPanoramaMode.class.getName();
        this.attributes.modeTitle = pluginContext.getString(2131427709);
        this.attributes.modeDesc = pluginContext.getString(2131427985);
        this.attributes.shutterButtonPreviewDescription = pluginContext.getString(2131428837);
        this.attributes.modeIcon = pluginContext.getDrawable(2130838412);
        this.attributes.frontRank = AppUtil.getInteger(2131755099);
        this.attributes.backRank = AppUtil.getInteger(2131755045);
        this.attributes.backToModeName = getBackToModeName();
        this.attributes.modeTitleId = 2131427709;
        this.attributes.modeIconId = 2130838412;
        // get some useful service
        if (null != platformService) {
            // These services are looked up only when a platform service exists; otherwise the
            // fields are left as they were.
            mStorageService = platformService.getService(StorageService.class);
            mTipService = platformService.getService(TipsPlatformService.class);
            mThumbnailService = platformService.getService(ThumbnailService.class);
            mFullScreenPageService = platformService.getService(FullScreenPageService.class);
            mFocusExecutor = platformService.getService(FocusService.class);
        }
        // mContext refers to this mode, so the states, the engine and the small-preview handler
        // all receive this instance.
        mContext = this;
        // On first entry the guide bar starts after 300 + 500 = 800 ms.
        firstEnterDelay = 300;
        if (null != platformService) {
            mSwipeFullScreeProgressService = platformService.getService(SwipeFullScreeProgressService.class);
        }
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        // A fixed list; env is not consulted.
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.MIRROR,
                FeatureId.ZOOM,
                FeatureId.COLOR_MODE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.LOCATION,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.BACK_PANORAMA_DIRECTION
        );
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        // RAW is disabled in every case, while MIRROR is disabled only when the environment is not
        // the front camera, so a front-camera environment gets a one-entry map.
        Map<FeatureId, ConflictParamInterface> paramMap = new HashMap<FeatureId, ConflictParamInterface>();
        paramMap.put(FeatureId.RAW, new ConflictParam().disable(2131428297));
        if (!env.isFrontCamera()) {
            paramMap.put(FeatureId.MIRROR, new ConflictParam().disable(2131427967));
        }
        return paramMap;
    }

    private void initViews() {
        // The shutter action doubles as the initialised marker: the layouts and the tip
        // configuration are inflated once and reused by later activations.
        if (mPanoramaShutterButtonAction == null) {
            mPanoramaShutterButtonAction = new PanoramaShutterButtonAction(bus);
            mBackPanoramaGuideBarLayout = (RelativeLayout)LayoutInflater.from(context).inflate(2130968630, null, false);
            panoramaCaptureView = (PanoramaCaptureView)LayoutInflater.from(context).inflate(2130968779, null, false);
            this.tipConfiguration = this.initTipConfiguration();
        }
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public void active() {
        super.active();
        // init some views
        initViews();
        // set hw service
        if (isPanoramaMode == (byte) 0) {
            setPanoramaMode((byte) 1);
        }
        setBackPanoramaGuideBar = false;
        // register some listeners
        if (bus != null) {
            // Registering delivers the latest sticky orientation, preview size, layout size,
            // location and navigation bar events right away, so those fields are filled in during
            // activation.
            bus.register(this);
        }
        // Uses the characteristics cached by the last isAvailable call; if none were cached,
        // post-processing counts as unsupported and stays untouched.
        mIsPostProcessSupported = isPostProcessSupported(cameraCharacteristics);
        if (mIsPostProcessSupported) {
            closeImagePostProcess();
        }
        if (null != platformService) {
            ResolutionService resolutionService = platformService.getService(ResolutionService.class);
            // Removed again in deactive.
            resolutionService.addResolutionCallback(mResolutionCallback);
        }
        // Resetting to -1 makes the next orientation event with any other value count as a change
        // and fire a screen orientation notification.
        mCurrentOrientation = -1;
        // A new engine is built on every activation; it must exist before the pre-restart handler
        // runs, because that handler takes the image listener from it.
        mPanoramaInterface = new com.huawei.camera2.mode.panorama.algo.back.MorphoPanorama(mContext, this, cameraCharacteristics);
        if (null == smallPreviewhandler) {
            smallPreviewhandler = new Handler(HandlerThreadUtil.getLooper());
        }
        // Only registers the handler; the reader is attached at the next preview restart, not
        // here.
        newSmallPreviewFlow();
        // The engine is handed over only when the capture flow is the panorama implementation.
        if (mode.getCaptureFlow() instanceof PanoramaCaptureFlowImpl) {
            ((PanoramaCaptureFlowImpl) mode.getCaptureFlow()).setPanoramaInterface(mPanoramaInterface);
        }
        mPanoramaStateFactory = new BackPanoramaStateFactory();
        // Removed again in deactive.
        com.huawei.camera2.mode.panorama.back.BackPanoramaParameter.instance().addParameterChangedListener(this);
        // Panorama capture turns off the base class's shutter sound, preview animation and JPEG
        // rotation; deactive turns all three back on.
        isNeedPlaySound = false;
        isNeedShowPreviewAnimation = false;
        isNeedJpegRotation = false;
        // Waits ShowGuideBarDelay + firstEnterDelay: 800 ms on first entry, 500 ms after the
        // runnable has zeroed firstEnterDelay.
        mShowBackPanoramaGuideBarHandler.postDelayed(mShowBackPanoramaGuideBarRunnable, (ShowGuideBarDelay + firstEnterDelay));
        if (null != mSwipeFullScreeProgressService) {
            mSwipeFullScreeProgressService.addSwipeFullScreenProgressCallback(mSwipeFullScreeProgressCallback);
        }
        // Resets the alpha in case an earlier swipe left the bar faded.
        mBackPanoramaGuideBarLayout.setAlpha(1.0f);
    }

    protected void showCaptureView() {
        // The circle frame is aligned before the base class shows the capture view.
        UIUtil.alignBottomToShutterButton(circleImageViewFrameLayout, false);
        super.showCaptureView();
    }

    @Subscribe(sticky = true)
    public void onNavigationBarVisibilityChanged(GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        Log.d(TAG, "onNavigationBarVisibilityChanged: " + event.getVisibility() + "statusChanged:" + event.isStatusChanged());
        // Realigns only when the event reports a real status change, not merely a repeated
        // visibility value.
        if (event.isStatusChanged()) {
            UIUtil.alignBottomToShutterButton(circleImageViewFrameLayout, true);
        }
    }

    private void closeImagePostProcess() {
        Log.d(TAG, "closeImagePostProcess");
        // Clears post-processing in both flows, then calls capture(null) on the preview flow, the
        // same sequence setPanoramaMode uses.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_IMAGE_POST_PROCESS_MODE, (byte) 0);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_IMAGE_POST_PROCESS_MODE, (byte) 0);
        mode.getPreviewFlow().capture(null);
    }

    private void setPanoramaMode(byte value) {
        // With no mode implementation nothing is sent and the cache is left unchanged, so a later
        // call tries again.
        if (mode != null) {
            isPanoramaMode = value;
            Log.d(TAG, "setPanoramaMode value:" + value);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PANORAMA_MODE, value);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PANORAMA_MODE, value);
            mode.getPreviewFlow().capture(null);
        }
    }

    @Override
    public void destroy() {
        // Tip hiding is posted to the UI thread.
        ActivityUtil.runOnUiThread(context, new Runnable() {
            public void run() {
                BackPanoramaMode.this.mTipService.hideTipText();
            }
        });
        YUVUtil.recycleSmallPreviewBitmap();
        if (null != mSwipeFullScreeProgressService) {
            mSwipeFullScreeProgressService.removeSwipeFullScreenProgressCallback(mSwipeFullScreeProgressCallback);
        }
        // The engine is released before the base class destroys the mode.
        if (null != mPanoramaInterface) {
            mPanoramaInterface.destroy();
        }
        super.destroy();
    }

    public void onStart() {
        // The preview state is created on first use, so onStart depends on active having created
        // the state factory.
        if (null == mCurrentState) {
            mCurrentState = mPanoramaStateFactory.getState(this, mContext, this, PanoramaPreviewState.class);
        }
        mCurrentState.onStart();
    }

    @Override
    public void deactive() {
        // Unregistering first stops sticky events from arriving during teardown.
        if (bus != null) {
            bus.unregister(this);
        }
        if (isPanoramaMode == (byte) 1) {
            setPanoramaMode((byte) 0);
        }
        // Relies on active having created the engine, so deactive must follow active.
        mPanoramaInterface.deactive();
        onPause();
        com.huawei.camera2.mode.panorama.back.BackPanoramaParameter.instance().removeParameterChangedListener(this);
        if (mBackPanoramaGuideBar != null) {
            mBackPanoramaGuideBar.onHide();
        }
        isNeedPlaySound = true;
        isNeedShowPreviewAnimation = true;
        isNeedJpegRotation = true;
        if (null != platformService) {
            ResolutionService resolutionService = platformService.getService(ResolutionService.class);
            resolutionService.removeResolutionCallback(mResolutionCallback);
        }
        // Cancels a pending guide bar start so the state machine cannot start after deactivation.
        mShowBackPanoramaGuideBarHandler.removeCallbacks(mShowBackPanoramaGuideBarRunnable);
        // Detaches the current small reader; the pre-restart handler registered in active is left
        // in place.
        removeSmallPreviewFlow();
        ActivityUtil.runOnUiThread(context, new Runnable() {
            public void run() {
                BackPanoramaMode.this.mTipService.hideTipText();
            }
        });
        super.deactive();
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        // Caches the characteristics for active and getSmallPreviewSize; the answer depends only
        // on the engine's support check.
        this.cameraCharacteristics = cameraCharacteristics;
        return MorphoPanoramaGP.isMorphoPanoramaGPSupported();
    }

    /**
     * method for judging whether the scene can be post-processed or not.
     * @param cameraCharacteristics the camera characteristics
     * @return result whether the scene can be post-processed or not,
     *         true means it is supported ,and false means not supported
     */
    public boolean isPostProcessSupported(SilentCameraCharacteristics cameraCharacteristics) {
        boolean result = false;
        if (cameraCharacteristics != null) {
            Byte support = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_POST_PROCESS_SUPPORTED);
            // True only when the key is present and equals 1; null characteristics or a missing
            // key give false.
            result = support != null && support.byteValue() == (byte) 1 ? true : false;
        }
        return result;
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public List<UiElement> getUiElements() {
        // The bar is looked up on every call but initialised once per activation, guarded by
        // setBackPanoramaGuideBar.
        mBackPanoramaGuideBar = (BackPanoramaGuideBar) mBackPanoramaGuideBarLayout.findViewById(R.id.back_panoramaGuideBar_id);
        if (mBackPanoramaGuideBar != null && !setBackPanoramaGuideBar) {
            mBackPanoramaGuideBar.init(this, getTipService());
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                public void run() {
                    // The bar keeps its layout space but is not shown until the state machine
                    // starts.
                    BackPanoramaMode.this.mBackPanoramaGuideBar.setVisibility(View.INVISIBLE);
                }
            });
            setBackPanoramaGuideBar = true;
        }
        initPanoramaCaptureView();
        // The guide bar is the only element this mode places in the preview area.
        return Collections.singletonList(new UiElementImpl(0, Location.PREVIEW_AREA, mBackPanoramaGuideBar, null, null));
    }

    public void initPanoramaCaptureView() {
        if (null != panoramaCaptureView) {
            circleImageViewFrameLayout = (FrameLayout) panoramaCaptureView.findViewById(R.id.circle_image_frame);
            if (null != circleImageViewFrameLayout) {
                // Starts fully transparent.
                circleImageViewFrameLayout.setAlpha(0.0f);
            }
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                UIUtil.fitMultiDpi(circleImageViewFrameLayout);
            }
            // The capture view consumes every touch, so touches on it never reach views beneath.
            panoramaCaptureView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            if (circleImageViewFrameLayout != null) {
                circleImageViewFrameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A press and release are both sent on ACTION_DOWN, so each finger-down
                        // triggers exactly one shutter action; moves and lifts are consumed and
                        // ignored.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mPanoramaShutterButtonAction.press("shutterButton");
                            mPanoramaShutterButtonAction.release("shutterButton");
                        }
                        return true;
                    }
                });
            }

        }
    }

    @Override
    public void changeState(Class stateClass) {
        // The factory may hand back the current instance; in that case nothing is stopped or
        // restarted.
        AbstractPanoramaState state = mPanoramaStateFactory.getState(this, mContext, this, stateClass);
        if (mCurrentState == state) {
            Log.w(TAG, "changeState same state : " + mCurrentState);
        } else {
            if (null != mCurrentState) {
                // The old state is stopped before the new one starts.
                mCurrentState.onStop();
            }
            Log.i(TAG, "changeState from : " + mCurrentState + " to : " + state);
            mCurrentState = state;
            mCurrentState.onStart();
            if (mBackPanoramaGuideBar != null) {
                // The guide bar is told only after the new state has started.
                mBackPanoramaGuideBar.onCaptureStateChanged(mCurrentState);
            }
        }
    }

    @Override
    public void onParameterChanged(Class classMark, String key) {
        // Direction changes only set the restart flag; orientation changes rerun
        // onOrientationChanged with the cached value, which also sets the flag; focus loss goes to
        // the current state; other keys are ignored.
        if ("panorama_direction_parameter".equals(key)) {
            mNeedRestartMorphoPanorama = true;
            Log.d(TAG, "onParameterChanged() SCREEN_ORIENTATION_PARAMETER");
        } else if ("screen_orientation_parameter".equals(key)) {
            onOrientationChanged(mOrientation);
            Log.d(TAG, "onParameterChanged()");
        } else if ("window_focus_lost_parameter".equals(key)) {
            if (null != mCurrentState) {
                mCurrentState.onFocusLost();
            }
            Log.d(TAG, "onFocusLost()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    @Subscribe(sticky = true)
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        mOrientation = event.getOrientationChanged();
        // The raw value is normalised before comparing, so events that normalise to the same value
        // count as no change.
        mOrientation = CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(mOrientation);
        // Example: 90 followed by 90 again notifies only once; the notification comes back through
        // onParameterChanged into onOrientationChanged(int).
        if (mCurrentOrientation != mOrientation) {
            com.huawei.camera2.mode.panorama.back.BackPanoramaParameter.instance().notifyParameterChanged(null, "screen_orientation_parameter");
            mCurrentOrientation = mOrientation;
        }
    }

    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged event) {
        if (event != null) {
            // A null event leaves the previous size unchanged.
            mPreviewSize = event.getSize();
        }
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        if (event != null) {
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                // A layout is accepted only when its long side is greater than the screen's short
                // side and at most 4/3 of it. Example: screen width 1080 gives 1080*4/3 = 1440, so
                // a layout height of 1440 is kept and a full-screen 2340 is ignored.
                if (event.getSize().getWidth() <= AppUtil.getScreenHeight() * 4 / 3 && event.getSize().getWidth() > AppUtil.getScreenHeight()) {
                    mPreviewLayoutSize = event.getSize();
                }
            } else {
                if (event.getSize().getHeight() <= AppUtil.getScreenWidth() * 4 / 3 && event.getSize().getHeight() > AppUtil.getScreenWidth()) {
                    mPreviewLayoutSize = event.getSize();
                }
            }
        }
    }

    @Subscribe(sticky = true)
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged event) {
        if (event != null) {
            currentLocation = event.getLocation();
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DM_BOXED_PRIMITIVE_FOR_PARSING")
    private static Size convertStringToSize(String string) {
        // Example: "1920x1080" gives 1920 by 1080; a string without an "x" or with non-numeric
        // parts throws.
        String[] strings = string.split("x");
        Integer width = Integer.valueOf(strings[0]);
        Integer height = Integer.valueOf(strings[1]);
        return new Size(width, height);
    }

    @Override
    public void onOrientationChanged(int value) {
        // Marks the engine for restart before the base class handles the new orientation.
        mNeedRestartMorphoPanorama = true;
        super.onOrientationChanged(value);

    }

    @Override
    public void onCaptureAvailable() {
        mCaptureAvailable = true;
        mIsCaptureFinished = true;
    }

    public void setCaptureAvailable(boolean captureAvailable) {
        mCaptureAvailable = captureAvailable;
    }

    public Size getSmallPreviewSize() {
        // Returns null when the UI size is unset or zero or no characteristics are cached.
        if (isInvalidPreviewUISize()) {
            return null;
        }
        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        List<Size> previewSizeList = Arrays.asList(map.getOutputSizes(SurfaceHolder.class));

        // Example: a 1440x1080 UI size gives a target ratio of 1.333.
        double targetPreviewRatio = 1.0 * previewUiSize.getWidth() / previewUiSize.getHeight();
        Size bestSize = null;
        Size miniSize = null;
        for (Size size : previewSizeList) {
            double ratio = 1.0 * size.getWidth() / size.getHeight();
            // With that target, 640x480 (1.333) is kept and 1280x720 (1.778) is skipped.
            if (Math.abs(ratio - targetPreviewRatio) > 0.05) {
                continue;
            }
            if (null == miniSize) {
                miniSize = size;
            }
            // Tracks the smallest matching size; a candidate replaces it only when both width and
            // height are smaller.
            if (size.getWidth() < miniSize.getWidth()
                    && size.getHeight() < miniSize.getHeight()) {
                miniSize = size;
            }

            // smallest matching size that is still at least 200 pixels high
            if (null == bestSize) {
                // Matching sizes under 200 pixels high are passed over until one reaches 200.
                if (size.getHeight() >= 200) {
                    bestSize = size;
                }
                continue;
            } else if (size.getWidth() < bestSize.getWidth()
                    && size.getHeight() < bestSize.getHeight()
                    && size.getHeight() >= 200) {
                bestSize = size;
            }
        }
        // Example: with 4:3 sizes 1440x1080, 640x480, 320x240 and 160x120, bestSize is 320x240; if
        // only 160x120 matched it would be used, and if nothing matches the ratio the result is
        // null.
        if (bestSize == null) {
            bestSize = miniSize;
        }
        return bestSize;
    }

    private boolean isInvalidPreviewUISize() {
        return previewUiSize == null
                || previewUiSize.getWidth() == 0
                || previewUiSize.getHeight() == 0
                || cameraCharacteristics == null;
    }

    public void newSmallPreviewFlow() {
        mContext.getMode().getPreviewFlow().addPreRestartHandler(new Mode.CaptureFlow.PreRestartHandler() {
            @Override
            public boolean handle(List<ImageReader> toRemoveReaders,
                                  Map<ImageReader, Boolean> toAddReaders, Size newSize) {
                Log.d(TAG, "newSmallPreviewFlow handle");
                // Example: with a screen width of 1080, a 1920x1440 restart size scales by 0.75 to
                // 1440x1080, while 1920x1080 is used as it is.
                if (newSize.getHeight() == AppUtil.getScreenWidth()) {
                    previewUiSize = new Size(newSize.getWidth(), newSize.getHeight());
                } else {
                    float ratio = 1.0f * AppUtil.getScreenWidth() / newSize.getHeight();
                    previewUiSize = new Size(((int) (newSize.getWidth() * ratio)), ((int) (newSize.getHeight() * ratio)));
                }
                smallPreviewSize = getSmallPreviewSize();
                // The previous reader is queued for removal so only one small reader stays
                // attached across restarts.
                if (imageReader != null) {
                    Log.d(TAG, "imageReader != null, remove");
                    toRemoveReaders.add(imageReader);
                }
                // Up to 3 YUV frames can be held at once.
                imageReader = ImageReader.newInstance(smallPreviewSize.getWidth(),
                        smallPreviewSize.getHeight(), ImageFormat.YUV_420_888, 3);
                // Frames go to the engine's listener on the background handler, not the UI thread.
                imageReader.setOnImageAvailableListener(mPanoramaInterface.getImageAvailableListener(), smallPreviewhandler);
                toAddReaders.put(imageReader, true);
                return true;
            }
        });
    }

    private void removeSmallPreviewFlow() {
        if (imageReader != null) {
            Log.d(TAG, "remove small preivew, removeImageReader");
            // The listener is detached before removal so no more frames reach the engine.
            imageReader.setOnImageAvailableListener(null, smallPreviewhandler);
            mode.getPreviewFlow().removeImageReader(imageReader);
            // Cleared so the next restart does not queue an already removed reader for removal.
            imageReader = null;
        }
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // The tip is always shown, as a toast.
        TipConfigurationBuilder builder = this.getBaseTipConfigurationBuilder()
                .tipShowType("tip_show_always");
        return builder.tipToast();
    }
}
