/*
 * Runs a document recognition photo mode. It announces itself in init as a hidden single-capture
 * mode with fixed attributes, features and conflicts. It passes itself to its detector, trim
 * helper and views as an IDocumentRecognitionContext, so they reach its services and views through
 * it. Sticky bus events keep the preview size, preview layout size, orientation and GPS location
 * current. The calls run in order: isAvailable caches post-process support, active inflates
 * layouts and starts the detector and trim, getUiElements binds views out of those layouts,
 * capture is refused while trimming, and deactive undoes active.
 */
package com.huawei.camera2.mode.documentrecognition;

import com.huawei.camera.R;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.mode.documentrecognition.mode.DocumentRecognitionModeImp;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.DREngine;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Implements the context interface by handing back its own fields, so each getter returns null
 * until the step that fills that field has run.
 */
public class DocumentRecognitionMode extends AbstractPhotoMode implements IDocumentRecognitionContext {
    protected static final String TAG = "OSGI_NCAM_" + DocumentRecognitionMode.class.getSimpleName();
    protected TipsPlatformService mTipService;
    /**
     * Built lazily in initDetectorAndTrim and then reused across later activations.
     */
    protected DRDetector mDetector = null;
    /**
     * Holds 90 until onCameraOpened replaces it with the value computed from the opened camera's
     * characteristics.
     */
    private int mDisplayOrientation = 90;
    private ImageView mResultImageView;
    /**
     * Stays null until a sticky GpsLocationChanged event carrying a location arrives.
     */
    protected Location currentLocation;
    private DRBackground mDRBackground;
    private DRComponent mDRComponent;
    private DRResultView mDRResultView;
    private DRShutterButtonAction mDRShutterButtonAction;
    private RelativeLayout mDRResultLayout;

    /**
     * @param bundleContext bundleContext
     */
    public DocumentRecognitionMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController controller) {
        super.init(environment, controller);
        // The concrete mode object built here is the one that active, capture, the trim helper and
        // getMode all work on.
        mode = new DocumentRecognitionModeImp(context, cameraService, startPreviewInterface);
        // The mode is hidden only when a platform service exists; without one, isHidden keeps its
        // inherited value.
        if (platformService != null) {
            attributes.isHidden = true;
        }
        attributes.modeName = DocumentRecognitionMode.class.getName();
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;
        // The drawable is also kept in a field, so getShutterButtonDrawable returns the same
        // instance that the attributes carry.
        mDocumentRecognitionShutterButtonDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_DOCUMENT_RECOGNITION_CAPTURE);
        attributes.shutterButtonDrawable = mDocumentRecognitionShutterButtonDrawable;
        attributes.modeTitle = pluginContext.getString(R.string.page_name_doc_recog_mode);
        attributes.modeDesc = pluginContext.getString(R.string.mode_description_doc_recog);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(R.string.capture_shutter_button_preview_desc_doc_recog);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.icon_micro_mode_more_document_recognition);
        attributes.frontRank = AppUtil.getInteger(R.integer.rank_more_document_recognition);
        attributes.backRank = AppUtil.getInteger(R.integer.rank_more_mode_doc_recog_mode);
        attributes.backToModeName = getBackToModeName();
        attributes.modeTitleId = R.string.page_name_doc_recog_mode;
        attributes.modeIconId = R.drawable.icon_micro_mode_more_document_recognition;

        tipConfiguration = initTipConfiguration();
        // Services are looked up only when a platform service is present; otherwise the storage,
        // tip, thumbnail and full-screen fields stay null and their getters return null.
        if (platformService != null) {
            mStorageService = platformService.getService(StorageService.class);
            mTipService = platformService.getService(TipsPlatformService.class);
            mThumbnailService = platformService.getService(ThumbnailService.class);
            mFullScreenPageService = platformService.getService(FullScreenPageService.class);
        }
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        // Returns a fixed-size list of 21 features, which callers cannot add to or remove from.
        return Arrays.asList(new FeatureId[]{
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.PREFER_STORAGE,
                FeatureId.FLASH,
                FeatureId.ZOOM,
                FeatureId.COLOR_MODE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.ASSISTANT_LINE,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.VOICE_CAPTURE_SWITCH,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.MIRROR,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.IMAGE_ADJUST,
                FeatureId.TARGET_TRACKING,
        });
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface env) {
        // A new map is built on each call. RAW is always disabled and flash is limited to "off"
        // and "torch". Mirror is disabled only when the camera is not the front one, so a front
        // camera gets two entries and a rear camera gets three.
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>();
        map.put(FeatureId.RAW, new ConflictParam().disable(R.string.mode_detail_row_state_model_raw));
        map.put(FeatureId.FLASH,
                new ConflictParam().setLimitedValueSet(new ValueSet()
                        .setValues(Arrays.asList(new String[]{"off", "torch"}))));
        if (!env.isFrontCamera()) {
            map.put(FeatureId.MIRROR, new ConflictParam().disable(R.string.accessibility_front_camera));
        }
        return map;
    }

    private void initViews() {
        // The null check means the shutter action and both layouts are created once, and repeated
        // activations reuse the same view objects.
        if (mDRShutterButtonAction == null) {
            mDRShutterButtonAction = new DRShutterButtonAction(bus);
            mDocumentRecognitionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.document_detect_layout, null, false);
            mDRResultLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dr_result_view_layout, null, false);
        }
    }

    /**
     * Sets the auto flag before anything reads it, passes it to the detector if one has been
     * built, and then posts the scanning tip.
     */
    protected void setDetectorOpenStatus() {
        mAutoDetector = true;
        if (mDetector != null) {
            Log.d(TAG, " setDetectorOpenStatus mDetector != null");
            mDetector.setAutoDetectorButtonOpen(true);
        }
        showScanningStateText();
    }

    @Override
    public void active() {
        super.active();
        // Layouts must be inflated here because getUiElements looks up its views inside them.
        initViews();
        // For sticky subscribers, registering delivers the latest posted events at once, so the
        // preview size, layout size, orientation and location can fill right away.
        bus.register(this);
        this.isActive = true;
        if (mFullScreenPageService != null) {
            mFullScreenPageService.addFullScreenPageCallBack(fullScreenPageCallBack);
        }
        // Must come before startTrim, which calls onStart on mTrim without a null check.
        initDetectorAndTrim(mode);
        startTrim();

        // mIsPostProcessSupported is only set in isAvailable, so post-processing is turned off
        // only if that check found support on the camera.
        if (mIsPostProcessSupported) {
            Log.d(TAG, "closeImagePostProcess");
            closeImagePostProcess(mode);
        }
        // The handler reads mAutoDetector when the capture happens, not when it is registered, so
        // later changes to the flag show up in the autoShooting parameter.
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 100;
            }

            @Override
            public void handle(CaptureParameter captureParameter, Promise promise) {
                captureParameter.addParameter("autoShooting",
                        mAutoDetector ? "on" : "off");
                // The promise is resolved right after the parameter is added, because the handler
                // does no asynchronous work.
                promise.done();
            }
        });
        // The detector exists at this point because initDetectorAndTrim ran earlier in this
        // method. It is initialised before detection starts.
        getDRDetector().init();
        getDRDetector().onStartDetect();
    }

    /**
     * Returns true only when the characteristic is present and equals 1; a null or any other byte
     * gives false.
     */
    public boolean isPostProcessSupported(SilentCameraCharacteristics characteristics) {
        Byte support = characteristics.get(CameraCharacteristicsEx.HUAWEI_POST_PROCESS_SUPPORTED);
        if (support != null && support == (byte) 1) {
            return true;
        }
        return false;
    }

    /**
     * Writes 0 to the post-process key in both the preview and capture flows, then calls the
     * preview flow's capture with null once both are set.
     */
    public static void closeImagePostProcess(Mode mode) {
        android.util.Log.d(TAG, "closeImagePostProcess");
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_IMAGE_POST_PROCESS_MODE, (byte) 0);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_IMAGE_POST_PROCESS_MODE, (byte) 0);
        mode.getPreviewFlow().capture(null);
    }

    @Override
    public void deactive() {
        // Unregistering first stops sticky event handlers from updating fields while teardown
        // runs.
        if (bus != null) {
            bus.unregister(this);
        }
        // Relies on getUiElements having assigned mDRComponent.
        mDRComponent.pause();
        stopTrim();
        if (mTipService != null) {
            // The hide is posted only when a tip service exists, because the posted runnable calls
            // it directly.
            hideScanningStateText();
        }
        isActive = false;
        // The detector is uninitialised, its preview callback is removed, and super.deactive runs
        // last, the reverse of the order in active.
        getDRDetector().unInit();
        getDRDetector().removePreviewCallback();
        super.deactive();
    }

    @Override
    public boolean onBackPressed() {
        // The component gets the back press first; the base handling runs only if the component
        // does not consume it.
        return mDRComponent.onBackPressed() ? true : super.onBackPressed();
    }

    private void initDetectorAndTrim(Mode mode) {
        // Each helper is created once and receives this mode as its context.
        if (mDetector == null) {
            mDetector = new DRDetector(context, this);
        }
        if (mTrim == null) {
            mTrim = new DRTrim(context, this);
        }
    }

    private void startTrim() {
        mTrim.onStart(mode);
    }

    private void stopTrim() {
        mTrim.onStop(mode);
    }

    @Override
    public List<UiElement> getUiElements() {
        mDRComponent = mDocumentRecognitionLayout.findViewById(R.id.document_detect_view_id);
        mDRBackground = mDocumentRecognitionLayout.findViewById(R.id.dr_background_mask);
        mDRResultView = mDRResultLayout.findViewById(R.id.dr_result_gif_view);
        mResultImageView = mDRResultLayout.findViewById(R.id.dr_result_view);
        mDialog = mDocumentRecognitionLayout.findViewById(R.id.dr_dialog_view);
        mDRComponent.setContext(this);
        mDRBackground.setContext(this);
        mDRResultView.setContext(this);
        setDetectorOpenStatus();
        mDRComponent.resume();
        return Arrays.asList(new UiElement[]{
                new UiElementImpl(
                        0,
                        com.huawei.camera2.api.uicontroller.Location.PREVIEW_AREA,
                        mDRComponent,
                        null,
                        null)});
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Adds the attributes filled in init to the base configuration.
        configuration.add(attributes);
        return configuration;
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // The tip is set to always show and is built as a toast.
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder()
                .tipShowType("tip_show_always");
        return builder.tipToast();
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        // Four global checks must all pass before the camera-specific checks run; if any one fails
        // the mode is unavailable.
        if (DREngine.isDRSupported() && !Util.isSmallMemoryFeature() && !CustomConfigurationUtil.isHighPixels() &&
                CustomConfigurationUtil.isDocRecogSupported()) {
            if (CustomConfigurationUtil.isEmuiLite()) {
                // The default "gone" means a lite build hides the mode unless a different value
                // has been stored under this key.
                String visibility = PreferencesUtil.readString("persist_never_restore", "lite_document_mode_visibility", "gone");
                if ("gone".equals(visibility)) {
                    Log.i(TAG, "DocumentRecognitionMode should hidden on lite phone.");
                    return false;
                }
            }

            // Done as a side effect here so that active knows whether to close image
            // post-processing; the final answer still comes from super.isAvailable.
            mIsPostProcessSupported = isPostProcessSupported(cameraCharacteristics);

            return super.isAvailable(cameraCharacteristics);
        } else {
            return false;
        }
    }

    @Override
    public boolean capture(CaptureParameter captureParameter) {
        // While trimming, or before the trim helper exists, the capture is refused with false and
        // the base capture is never reached.
        if (!isTrimReady()) {
            Log.i(TAG, "DocumentRecognitionMode.capture now is trim , return");
            return false;
        }
        boolean capture = super.capture(captureParameter);
        return capture;
    }

    private boolean isTrimReady() {
        // False both when mTrim is null, which is before the first active, and while it reports
        // that it is trimming.
        return null != mTrim && !mTrim.isTriming();
    }

    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged event) {
        // Null events are ignored, so the last known size is kept.
        if (event != null) {
            mPreviewSize = event.getSize();
        }
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        if (event != null) {
            mPreviewLayoutSize = event.getSize();
        }
    }

    @Override
    @Subscribe(sticky = true)
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // Stores the new value in the inherited orientation field.
        this.orientation = event.getOrientationChanged();
    }

    @Subscribe(sticky = true)
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged event) {
        if (event != null) {
            currentLocation = event.getLocation();
        }
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        // Recomputed from the opened camera's characteristics each time a camera opens.
        mDisplayOrientation = CameraUtil.getDisplayOrientation(characteristics, 0);
    }

    @Override
    public ModeConfiguration.ShutterButtonAnimatable getShutterButtonDrawable() {
        return mDocumentRecognitionShutterButtonDrawable;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    @Override
    public Size getPreviewSize() {
        return mPreviewSize;
    }

    @Override
    public UiController getUIController() {
        return this.uiController;
    }

    @Override
    public DRDetector getDRDetector() {
        return mDetector;
    }

    @Override
    public DRBackground getDRBackground() {
        return mDRBackground;
    }

    @Override
    public DRResultView getDRResultView() {
        return mDRResultView;
    }

    @Override
    public DRComponent getDRComponent() {
        return mDRComponent;
    }

    @Override
    public ImageView getResultImageView() {
        return mResultImageView;
    }

    @Override
    public RelativeLayout getDialogView() {
        return mDialog;
    }

    @Override
    public TipsPlatformService getTipService() {
        return mTipService;
    }

    @Override
    public StorageService getStorageService() {
        return this.mStorageService;
    }

    @Override
    public PlatformService getPlatformService() {
        return this.platformService;
    }

    @Override
    public PluginContext getPluginContext() {
        return this.pluginContext;
    }

    @Override
    public TipConfiguration getTipConfiguration() {
        return tipConfiguration;
    }

    @Override
    public CameraService getCamereService() {
        return this.cameraService;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public DRShutterButtonAction getDRShutterButtonAction() {
        return mDRShutterButtonAction;
    }

    @Override
    public Size getPreviewLayoutSize() {
        return this.mPreviewLayoutSize;
    }

    @Override
    public ThumbnailService getThumbnailService() {
        return this.mThumbnailService;
    }

    @Override
    public boolean getFullScreenPageOn() {
        // Kept up to date by fullScreenPageCallBack, which active registers with the full-screen
        // page service.
        return mFullScreenPageOn;
    }

    @Override
    public boolean getAutoDetecor() {
        // The same flag sets the autoShooting capture parameter.
        return mAutoDetector;
    }

    @Override
    public Location getGpsLocation() {
        return currentLocation;
    }

    @Override
    public void showScanningStateTextView() {
        showScanningStateText();
    }

    @Override
    public void hideScanningStateTextView() {
        hideScanningStateText();
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    protected void showScanningStateText() {
        // Posted to a main-looper handler, so the tip call runs on the main thread whatever thread
        // the caller is on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mTipService.showBottomTextTip(R.string.mode_detail_row_setup_name_auto_document_cropping_toast);
            }
        });
    }

    private void hideScanningStateText() {
        // Also posted to the main thread. deactive only calls this when mTipService is non-null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mTipService.hideBottomTextTip();
            }
        });
    }

    /**
     * Assigned in init and returned by getShutterButtonDrawable.
     */
    private ModeConfiguration.ShutterButtonAnimatable mDocumentRecognitionShutterButtonDrawable = null;

    private StorageService mStorageService;
    private ThumbnailService mThumbnailService;
    /**
     * Created in initDetectorAndTrim; isTrimReady treats null as not ready.
     */
    private DRTrim mTrim;
    /**
     * These two sizes come from sticky events and stay null until the first event is delivered.
     */
    protected Size mPreviewSize;
    protected Size mPreviewLayoutSize;
    /**
     * Inflated once in initViews and searched by getUiElements.
     */
    private RelativeLayout mDocumentRecognitionLayout;
    private RelativeLayout mDialog;
    /**
     * Starts true and is set true again by setDetectorOpenStatus.
     */
    protected boolean mAutoDetector = true;
    private boolean mIsPostProcessSupported = false;
    /**
     * True from active until deactive; isActive() reports it.
     */
    private boolean isActive = false;
    /**
     * Bound to the main looper, so every runnable posted through it runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private boolean mFullScreenPageOn = false;
    private FullScreenPageService mFullScreenPageService;
    /**
     * Sets mFullScreenPageOn to true when a full-screen page shows and false when it hides; it is
     * registered in active.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallBack =
            new FullScreenPageService.FullScreenPageCallBack() {
                @Override
                public void onShow(FullScreenView view) {
                    mFullScreenPageOn = true;
                }

                @Override
                public void onHide() {
                    mFullScreenPageOn = false;
                }
            };
}
