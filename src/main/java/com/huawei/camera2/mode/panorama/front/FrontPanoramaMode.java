/*
 * Runs the front-camera panorama capture mode. init builds the mode implementation, attributes,
 * platform service handles, the guide bar and the capture view. active turns the panorama request
 * key on, creates a FrontPanorama algorithm object and hands it to the capture flow, registers
 * event bus, resolution and parameter listeners, and schedules the help state to start 600 ms
 * later on the main looper; deactive undoes these steps. A state object from
 * FrontPanoramaStateFactory, held in mCurrentState, drives behaviour, and changeState swaps states
 * by stopping the old one before starting the new one. init must run before active, and active
 * before deactive, since each relies on fields the earlier call sets.
 */
package com.huawei.camera2.mode.panorama.front;

import com.huawei.camera.R;
import android.app.Activity;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.CountDownService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.mode.panorama.PanoramaMode;
import com.huawei.camera2.mode.panorama.PanoramaShutterButtonAction;
import com.huawei.camera2.mode.panorama.ParameterChangedListener;
import com.huawei.camera2.mode.panorama.algo.front.FrontPanorama;
import com.huawei.camera2.mode.panorama.algo.front.FrontPanoramaBeautyAlgo;
import com.huawei.camera2.mode.panorama.algo.front.FrontPanoramaBeautyHIDLAlgo;
import com.huawei.camera2.mode.panorama.mode.FrontPanoramaModeImp;
import com.huawei.camera2.mode.panorama.mode.PanoramaCaptureFlowImpl;
import com.huawei.camera2.mode.panorama.state.AbstractPanoramaState;
import com.huawei.camera2.mode.panorama.state.IPanoramaStateChanger;
import com.huawei.camera2.mode.panorama.state.PanoramaPreviewState;
import com.huawei.camera2.mode.panorama.ui.PanoramaCaptureView;
import com.huawei.camera2.mode.panorama.ui.front.FrontPanoramaGuideBar;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.element.drawable.mode.PanoramaCaptureDrawable;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * This class used to operate FrontPanoramaModeImp.
 **/

public class FrontPanoramaMode extends PanoramaMode implements ParameterChangedListener, IPanoramaStateChanger {
    private static final String TAG = "OSGI_NCAM_" + FrontPanoramaMode.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; loadFrontPanoramaLib writes it and
     * isFrontPanoramaSupported reads it.
     */
    private static boolean mFrontPanoramaLibLoaded = false;
    /**
     * Circle frame found inside panoramaCaptureView by initPanoramaCaptureView; it starts fully
     * transparent, is realigned to the shutter button, and a touch on it fires the shutter action.
     */
    private FrameLayout mCircleImageView;
    /**
     * Inflated in init only to pull out the guide bar view; the bar, not this layout, is what
     * getUiElements exposes.
     */
    private RelativeLayout mFrontPanoramaGuideBarLayout;
    /**
     * Main-looper handler created by active when it schedules the start runnable; deactive cancels
     * the pending runnable through it.
     */
    private Handler mStartStateHandler;
    /**
     * Added in active and removed in deactive; of the three hooks, only the post-change one does
     * any work.
     */
    private ResolutionService.ResolutionCallback mResolutionCallback = new ResolutionService.ResolutionCallback() {
        /**
         * Handles resolution changed callback before.
         * @param resolution Resolution size
         * @param fromUser whether the change comes from the user
         */
        @Override
        public void onPreChangeResolution(String resolution, boolean fromUser) {

        }

        /**
         * Handles resolution changed callback after.
         * @param resolution Resolution size
         * @param fromUser whether the change comes from the user
         */
        @Override
        public void onPostChangeResolution(String resolution, boolean fromUser) {
            // The resolution string has the form width "x" height, so it is parsed into
            // mPostPictureSize here.
            mPostPictureSize = convertStringToSize(resolution);
        }

        /**
         * Restart first preview arrived.
         * @param fromUser whether the change comes from the user
         */
        @Override
        public void onRestartFirstPreviewArrived(boolean fromUser) {

        }
    };
    /**
     * Added in init and removed in destroy rather than per activation, so it stays registered
     * while the mode exists; events only reach the help state.
     */
    private CountDownService.CountDownCallback mCountDownListener = new CountDownService.CountDownCallback() {
        /**
         * Called when start countdown.
         */
        @Override
        public void onCountDownStart(int cameraType) {
            // Any state other than the help state ignores countdown start and stop.
            if (mCurrentState instanceof FrontPanoramaHelpState) {
                ((FrontPanoramaHelpState) mCurrentState).onCountDownStart();
            }
        }

        /**
         * Called when stop countdown.
         */
        @Override
        public void onCountDownStop(int cameraType, boolean isFinish) {
            if (mCurrentState instanceof FrontPanoramaHelpState) {
                ((FrontPanoramaHelpState) mCurrentState).onCountDownStop();
            }
        }
    };
    /**
     * Byte last written to the panorama request key by setPanoramaModeValue: 1 after active writes
     * it, 0 after deactive. It lets both methods skip a write that would repeat the current value.
     */
    private byte isPanoramaMode = 0;
    /**
     * Posted with a 600 ms delay by active; it runs onStart, which starts whichever state
     * mCurrentState holds when it fires.
     */
    private Runnable mStartStateRunnable = new Runnable() {
        /**
         * Run the Panorama start logic.
         */
        @Override
        public void run() {
            FrontPanoramaMode.this.onStart();
        }
    };
    private boolean mCaptureAvailable = true;

    static {
        // Tries the native loads once when the class is first loaded, so isFrontPanoramaSupported
        // normally just reads the flag.
        loadFrontPanoramaLib();
    }

    /**
     * @param bundleContext BundleContext
     */
    public FrontPanoramaMode(Context bundleContext) {
        super(bundleContext);
    }

    /**
     * True when either beauty backend reports support.
     */
    public static boolean isFrontPanoramaBeautySupport() {
        return FrontPanoramaBeautyAlgo.isFrontPanoramaBeautySupported() || FrontPanoramaBeautyHIDLAlgo.isBeautyHIDLCapabilitySupported();
    }

    /**
     * Loads both native libraries once per class; if the first library fails, the second is not
     * attempted and the flag stays false. On a later call the loads are retried only while the
     * flag is false.
     */
    private static void loadFrontPanoramaLib() {
        if (!mFrontPanoramaLibLoaded) {
            try {
                Util.loadLibrary("jni_front_panorama_camera2");
                mFrontPanoramaLibLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                mFrontPanoramaLibLoaded = false;
                Log.i(TAG, "can't loadLibrary jni_front_panorama_camera2\r\n" + e.getMessage());
                return;
            }
            try {
                Util.loadLibrary("HW_Pano_f");
                mFrontPanoramaLibLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                // A failure here leaves the flag false even though the first library loaded, so
                // the mode reports unsupported and a later call loads both libraries again.
                mFrontPanoramaLibLoaded = false;
                Log.i(TAG, "can't loadLibrary HW_Pano_f\r\n" + e.getMessage());
            }
        }
    }

    /**
     * Calls the loader first so that an earlier failed load is retried; support needs both the
     * configuration switch and the loaded libraries.
     */
    public static boolean isFrontPanoramaSupported() {
        loadFrontPanoramaLib();
        return CustomConfigurationUtil.isFrontPanoramaSupported() && mFrontPanoramaLibLoaded;
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController pluginManagerController) {
        // super.init must run first: it supplies context, cameraService, startPreviewInterface,
        // pluginContext and platformService, which are all used below.
        super.init(environment, pluginManagerController);
        // Every later call through mode (getMode, active, deactive, setPanoramaModeValue) depends
        // on this object existing.
        mode = new FrontPanoramaModeImp(context, this, cameraService, startPreviewInterface);
        attributes.modeName = FrontPanoramaMode.class.getName();
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 1;
        // The same class name serves as both the mode group and the opposite-camera mode target.
        attributes.modeGroupName = "com.huawei.camera2.mode.panorama.back.BackPanoramaMode";
        attributes.oppositeCameraMode = attributes.modeGroupName;
        // The integer arguments in the lines below are resource ids resolved through pluginContext
        // or AppUtil.
        attributes.showInModeMenu = false;
        attributes.modeTitle = pluginContext.getString(2131427709);
        attributes.modeDesc = pluginContext.getString(2131427996);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(2131428837);
        attributes.modeIcon = pluginContext.getDrawable(2130838412);
        attributes.frontRank = AppUtil.getInteger(2131755111);
        attributes.backRank = AppUtil.getInteger(2131755057);
        attributes.backToModeName = getBackToModeName();
        attributes.modeTitleId = 2131427383;
        attributes.modeIconId = 2130838412;
        // Without a platform service, the storage, tip, thumbnail, full-screen and focus
        // references are left untouched and no countdown callback is added.
        if (platformService != null) {
            mStorageService = platformService.getService(StorageService.class);
            mTipService = platformService.getService(TipsPlatformService.class);
            mThumbnailService = platformService.getService(ThumbnailService.class);
            mFullScreenPageService = platformService.getService(FullScreenPageService.class);
            platformService.getService(CountDownService.class).addCallback(mCountDownListener);
            mFocusExecutor = platformService.getService(FocusService.class);
        }
        // The mode itself is the context object that FrontPanorama, the state factory and onPause
        // later use to reach the plugin context and tip service.
        mContext = this;
        mPanoramaShutterButtonAction = new PanoramaShutterButtonAction(bus);
        // Inflated with no parent; the guide bar is placed on screen through getUiElements at the
        // preview area.
        mFrontPanoramaGuideBarLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(2130968689, null, false);
        mFrontPanoramaGuideBar = (FrontPanoramaGuideBar) mFrontPanoramaGuideBarLayout.findViewById(R.id.front_panorama_guide_bar_view);
        frontPanoramaParameter = new FrontPanoramaParameter();
        frontPanoramaParameter.init();
        // The guide bar starts hidden and receives this mode through init; the null check covers a
        // layout that lacks the view id.
        if (mFrontPanoramaGuideBar != null) {
            mFrontPanoramaGuideBar.hide();
            mFrontPanoramaGuideBar.init(this);
        }
        // Also inflated detached; initPanoramaCaptureView then finds the circle and sets up touch
        // handling.
        panoramaCaptureView = (PanoramaCaptureView) LayoutInflater.from(this.context).inflate(2130968779, null, false);
        initPanoramaCaptureView();
        tipConfiguration = initTipConfiguration();
    }

    /**
     * {@inheritDoc}
     * @return the list of features supported in this mode
     */
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // The list includes RAW, but getFeatureConflicts disables it for this mode.
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT, FeatureId.SETTING_ENTRY, FeatureId.OIS,
            FeatureId.VOLUME_KEY, FeatureId.PHOTO_RESOLUTION, FeatureId.RAW, FeatureId.MIRROR, FeatureId.ZOOM,
            FeatureId.COLOR_MODE, FeatureId.BEAUTY_LEVEL, FeatureId.RAPID_CAPTURE,
            FeatureId.MUTE, FeatureId.LOCATION, FeatureId.WATER_DROP_TIMER_CAPTURE,
            FeatureId.VOICE_CAPTURE_SWITCH, FeatureId.VOICE_CAPTURE_MODE, FeatureId.TOUCH_CAPTURE,
            FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        Map<FeatureId, ConflictParamInterface> conflictParams = new HashMap<FeatureId, ConflictParamInterface>();
        // RAW is disabled with a message resource, and no other feature gets a conflict.
        conflictParams.put(FeatureId.RAW, new ConflictParam().disable(2131428297));
        return conflictParams;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public void active() {
        super.active();
        // Writes the key only while it is off, so a repeated active with no deactive in between
        // sends no duplicate request.
        if (isPanoramaMode == 0) {
            setPanoramaModeValue((byte) 1);
        }
        if (this.bus != null) {
            this.bus.register(this);
        }
        // When the device reports post-process support, the post-process key is set to 0 on both
        // flows for this mode.
        mIsPostProcessSupported = isPostProcessSupported(cameraCharacteristics);
        if (mIsPostProcessSupported) {
            closeImagePostProcess();
        }
        // Reset to -1, so that an orientation event with any other value differs from it and
        // triggers the screen orientation notification.
        mCurrentOrientation = -1;
        // A new algorithm object for each activation; it must exist before the capture flow
        // receives it and before registerSensor is called.
        mPanoramaInterface = new FrontPanorama(mContext, this);
        if (mode.getCaptureFlow() instanceof PanoramaCaptureFlowImpl) {
            ((PanoramaCaptureFlowImpl) mode.getCaptureFlow()).setPanoramaInterface(mPanoramaInterface);
            ((PanoramaCaptureFlowImpl) mode.getCaptureFlow()).setStartTakePicture(false);
            // A capture still marked as processing is reported completed, so the flow starts this
            // activation with nothing pending.
            if (((PanoramaCaptureFlowImpl) mode.getCaptureFlow()).getisInCaptureProcessing()) {
                Log.d(TAG, "isInCaptureProcessing == true");
                ((PanoramaCaptureFlowImpl) mode.getCaptureFlow()).reportCaptureProcessCompleted();
            }
        }
        if (platformService != null) {
            platformService.getService(ResolutionService.class).addResolutionCallback(mResolutionCallback);
        }
        // A new factory for each activation; every state fetched after this comes from it.
        mPanoramaStateFactory = new FrontPanoramaStateFactory();
        frontPanoramaParameter.addParameterChangedListener(this);
        // Hiding the guide bar is posted to the main thread.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mFrontPanoramaGuideBar != null) {
                    mFrontPanoramaGuideBar.hide();
                }
            }
        });
        ((FrontPanorama) mPanoramaInterface).registerSensor();
        // For a state left over from an earlier activation: a preview or help state is replaced by
        // the help state and restarted after 600 ms. Any other state stays in place, is not
        // restarted, and no handler is created.
        if (mCurrentState != null) {
            if (mCurrentState instanceof PanoramaPreviewState || mCurrentState instanceof FrontPanoramaHelpState) {
                mCurrentState = mPanoramaStateFactory.getState(this, mContext, this, FrontPanoramaHelpState.class);
                mStartStateHandler = new Handler(Looper.getMainLooper());
                mStartStateHandler.postDelayed(mStartStateRunnable, 600);
            } else {
                Log.d(TAG, "now is saving");
            }
        }
        // First activation: start in the help state after the same 600 ms delay.
        if (mCurrentState == null) {
            mCurrentState = mPanoramaStateFactory.getState(this, mContext, this, FrontPanoramaHelpState.class);
            // delay 600ms before starting the help state
            mStartStateHandler = new Handler(Looper.getMainLooper());
            mStartStateHandler.postDelayed(mStartStateRunnable, 600);
        }
        this.addCaptureProcessCallback();
    }

    @Override
    protected void showCaptureView() {
        // The circle is aligned to the shutter button before the base class shows the capture
        // view.
        UIUtil.alignBottomToShutterButton(mCircleImageView, false);
        super.showCaptureView();
    }

    @Subscribe
    public void onNavigationBarVisibilityChanged(GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        Log.d(TAG, "onNavigationBarVisibilityChanged: " + event.getVisibility() + "statusChanged:" + event.isStatusChanged());
        // Realigns the circle only when the event reports a status change.
        if (event.isStatusChanged()) {
            UIUtil.alignBottomToShutterButton(mCircleImageView, true);
        }
    }

    private void addCaptureProcessCallback() {
        // Of these callbacks, only the cancel handler does any work.
        mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {

            @Override
            public void onCaptureProcessPrepare() {
            }

            @Override
            public void onCaptureProcessPrepareFailed() {
            }

            @Override
            public void onCaptureProcessStarted(Mode.UserEventType type) {
            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure failure) {
            }

            @Override
            public void onCaptureProcessCanceled() {
                // After a canceled capture, the guide bar is shown again on the UI thread;
                // mContext.getContext() must be an Activity, or the cast throws
                // ClassCastException.
                if (mFrontPanoramaGuideBar != null) {
                    Log.d(TAG, "capture setVisibility(View.VISIBLE)");
                    ActivityUtil.runOnUiThread((Activity) mContext.getContext(), new Runnable() {
                        @Override
                        public void run() {
                            mFrontPanoramaGuideBar.show();
                        }
                    });
                }
            }

            @Override
            public void onCapturePostProcessCanceled() {
            }

            @Override
            public void onCapturePostProcessCompleted() {
            }
        });
    }

    private void closeImagePostProcess() {
        // Sets the same value on the preview and capture flows, then calls capture on the preview
        // flow, the same pattern setPanoramaModeValue follows.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_IMAGE_POST_PROCESS_MODE, (byte) 0);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_IMAGE_POST_PROCESS_MODE, (byte) 0);
        mode.getPreviewFlow().capture(null);
        Log.d(TAG, "closeImagePostProcess");
    }

    private void setPanoramaModeValue(byte value) {
        // Does nothing when mode is null; in that case isPanoramaMode is not updated either.
        if (mode != null) {
            isPanoramaMode = value;
            // The same byte goes to both flows, so preview and still requests carry matching
            // values.
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PANORAMA_MODE, value);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PANORAMA_MODE, value);
            mode.getPreviewFlow().capture(null);
            Log.d(TAG, "setPanoramaModeValue value:" + value);
        }
    }

    @Override
    public void destroy() {
        // Releases the countdown callback added in init, the guide bar and the algorithm, and
        // calls super last.
        if (platformService != null) {
            platformService.getService(CountDownService.class).removeCallback(mCountDownListener);
        }
        if (mFrontPanoramaGuideBar != null) {
            mFrontPanoramaGuideBar.destroy();
        }

        if (mPanoramaInterface != null) {
            mPanoramaInterface.destroy();
        }
        super.destroy();
    }

    public void onStart() {
        // Requires mCurrentState to be non-null; it is called by the delayed start runnable.
        mCurrentState.onStart();
    }

    @Override
    public void deactive() {
        if (this.bus != null) {
            this.bus.unregister(this);
        }
        // Clears the panorama key only when active set it.
        if (isPanoramaMode == 1) {
            setPanoramaModeValue((byte) 0);
        }
        // mPanoramaInterface is created in active, so deactive requires a prior active call.
        mPanoramaInterface.deactive();
        // onPause unregisters the sensor registered in active and hides the hint.
        onPause();
        Log.d(TAG, "deactive mCurrentState ==" + mCurrentState);
        if (mCurrentState instanceof FrontPanoramaHelpState) {
            ((FrontPanoramaHelpState) mCurrentState).cleanRunnable();
        }
        // Cancels the 600 ms start if the mode is deactivated before it fires; mStartStateHandler
        // must have been created by active.
        mStartStateHandler.removeCallbacks(mStartStateRunnable);
        if (platformService != null) {
            platformService.getService(ResolutionService.class).removeResolutionCallback(mResolutionCallback);
        }
        // Stops orientation and focus-loss notifications, which active subscribed to.
        frontPanoramaParameter.removeParameterChangedListener(this);
        super.deactive();
    }

    /**
    * Decide if the mode is available.
    * @return true if the capabilities satisfy the requirement of the mode
    */
    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // Landscape products never offer this mode, whatever the library and configuration state.
        if (CustomConfigurationUtil.isLandScapeProduct() == true) {
            return false;
        }
        return isFrontPanoramaSupported();
    }

    public boolean isPostProcessSupported(SilentCameraCharacteristics cameraCharacteristics) {
        boolean isSupported = false;
        // Returns true only when the characteristics exist and the post-process key holds 1; null
        // characteristics or a missing key give false.
        if (cameraCharacteristics != null) {
            Byte value = cameraCharacteristics.get(CameraCharacteristicsEx.
                HUAWEI_POST_PROCESS_SUPPORTED);
            if (value != null && value.byteValue() == 1) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    /**
    * Get ui element collection.
    * */
    @Override
    public List<UiElement> getUiElements() {
        // A single element: the guide bar, placed in the preview area.
        return Collections.singletonList(new UiElementImpl(0, Location.PREVIEW_AREA, mFrontPanoramaGuideBar, null,
            null));
    }

    /**
     * For initializing PanoramaCaptureView on view hierarchy.
     */
    public void initPanoramaCaptureView() {
        if (panoramaCaptureView != null) {
            mCircleImageView = (FrameLayout) panoramaCaptureView
                .findViewById(R.id.capture_panorama_circle);
            if (mCircleImageView != null) {
                // Alpha 0 makes the circle invisible but leaves it able to receive touches.
                mCircleImageView.setAlpha(0);
            }
            // Returning true consumes every touch on the capture view, so touches do not pass to
            // views beneath it.
            panoramaCaptureView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
            if (mCircleImageView != null) {
                Log.d(TAG, "circleImageView != null");
                mCircleImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        Log.d(TAG, "takePicture() start");
                        // Only ACTION_DOWN acts: a press immediately followed by a release stands
                        // for one shutter tap. Move and up events are consumed and do nothing.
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
    public void changeState(Class clazz) {
        // If the factory returns the same instance as the current state, the method returns
        // without calling onStop or onStart.
        final AbstractPanoramaState toState = mPanoramaStateFactory.getState(this, mContext, this, clazz);
        if (mCurrentState == toState) {
            Log.w(TAG, "changeState same state : " + mCurrentState);
            return;
        }
        if (mCurrentState != null) {
            // The old state is stopped before the new one is assigned and started; on the first
            // change there is no old state to stop.
            mCurrentState.onStop();
        }
        Log.i(TAG, "changeState from : " + mCurrentState + " to : " + toState);
        mCurrentState = toState;
        mCurrentState.onStart();
    }

    @Override
    public void onParameterChanged(Class clazz, String parameter) {
        if (mPanoramaCaptureDrawable != null && (mPanoramaCaptureDrawable instanceof PanoramaCaptureDrawable)) {
            // The start-animation flag follows portrait orientation on every parameter change,
            // whichever parameter changed.
            if (isScreenPortrait()) {
                ((PanoramaCaptureDrawable) mPanoramaCaptureDrawable).setIsNeedStartAnimation(true);
            } else {
                ((PanoramaCaptureDrawable) mPanoramaCaptureDrawable).setIsNeedStartAnimation(false);
            }
        }
        if ("screen_orientation_parameter".equals(parameter)) {
            // Passes the stored mOrientation to the other onOrientationChanged overload. Other
            // parameter names only update the animation flag.
            onOrientationChanged(mOrientation);
            Log.d(TAG, "onParameterChanged()");
        } else if ("window_focus_lost_parameter".equals(parameter)) {
            if (mCurrentState != null) {
                // Focus loss is forwarded only when a state exists.
                mCurrentState.onFocusLost();
            }
            Log.d(TAG, "onFocusLost()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((FrontPanorama) mPanoramaInterface).unRegisterSensor();
        // Hides the hint whose text is this string resource.
        mContext.getTipService().hideHint(mContext.getPluginContext().getString(2131427396));
    }

    @Override
    public void onCaptureAvailable() {
        mCaptureAvailable = true;
    }

    @Override
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        this.mOrientation = event.getOrientationChanged();
        // Every value is stored, but the parameter is notified only on a change. Example: events
        // 90, 90, 180 after active notify for the first 90 (previous value -1), skip the second,
        // and notify for 180.
        if (mCurrentOrientation != mOrientation) {
            frontPanoramaParameter.notifyParameterChanged(null, "screen_orientation_parameter");
            mCurrentOrientation = mOrientation;
        }
    }

    /**
     * Sticky, so registering in active delivers the last posted preview size right away.
     */
    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged event) {
        if (event != null) {
            mPreviewSize = event.getSize();
        }
    }

    @Subscribe
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        if (event != null) {
            mPreviewLayoutSize = event.getSize();
        }
    }

    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged event) {
        if(event != null) {
            currentLocation = event.getLocation();
        }
    }

    /**
     * Parse to String to Size.
     * @param title title is String.
     * @return Size
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DM_BOXED_PRIMITIVE_FOR_PARSING")
    private static Size convertStringToSize(String title) {
        // Example: "4000x3000" gives Size(4000, 3000). A string with no "x" throws
        // ArrayIndexOutOfBoundsException, and non-digit parts throw NumberFormatException, which
        // propagates out of onPostChangeResolution.
        String[] sizes = title.split("x");
        int width = Integer.valueOf(sizes[0]);
        int height = Integer.valueOf(sizes[1]);
        return new Size(width, height);
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // Takes the base tip builder, sets the show type to always, and builds it as a toast.
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder().tipShowType("tip_show_always");
        return builder.tipToast();
    }
}
