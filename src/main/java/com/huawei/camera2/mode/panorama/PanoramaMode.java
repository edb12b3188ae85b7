/*
 * Runs the panorama photo mode on top of the shared photo mode and picks front or back handling
 * from the type of the current capture flow. A capture request first passes guide and storage
 * checks in capture. It then registers this object as the flow's pre-capture callback, so the flow
 * later calls onPreCaptureHandlersFinished, which runs realDoCapture and opens the front algorithm
 * condition. The end of a capture arrives through onPanoramaStopped, onPanoramaFinished and
 * onPanoramaCanceled. Each passes the event to the current state, sets or clears saveImageState,
 * and updates the full-screen view, focus indicator and shutter drawable, with view work run
 * through ActivityUtil.runOnUiThread. Through IPanoramaModeContext it exposes its services, sizes
 * and guide bars to the state and UI classes.
 */
package com.huawei.camera2.mode.panorama;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Size;
import android.view.View;

import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.mode.panorama.front.FrontPanoramaHelpState;
import com.huawei.camera2.mode.panorama.front.FrontPanoramaParameter;
import com.huawei.camera2.mode.panorama.mode.BackPanoramaCaptureFlowImpl;
import com.huawei.camera2.mode.panorama.mode.FrontPanoramaCaptureFlowImpl;
import com.huawei.camera2.mode.panorama.mode.PanoramaCaptureFlowImpl;
import com.huawei.camera2.mode.panorama.state.AbstractPanoramaState;
import com.huawei.camera2.mode.panorama.state.PanoramaCapturingState;
import com.huawei.camera2.mode.panorama.state.PanoramaStateFactory;
import com.huawei.camera2.mode.panorama.ui.PanoramaCaptureView;
import com.huawei.camera2.mode.panorama.ui.back.BackPanoramaGuideBar;
import com.huawei.camera2.mode.panorama.ui.front.FrontPanoramaGuideBar;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.commonui.SavingFullscreenView;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class PanoramaMode extends AbstractPhotoMode implements IPanoramaEventListener, IPanoramaModeContext, PanoramaCaptureFlowImpl.PreCaptureHandlersFinishedCallback, PanoramaCaptureFlowImpl.ShowCaptureCallback {
    private static final String TAG = "OSGI_NCAM_" + PanoramaMode.class.getSimpleName();
    protected FrontPanoramaParameter frontPanoramaParameter;
    protected boolean mFullScreenPageOn = false;
    protected boolean mIsPostProcessSupported = false;
    protected BackPanoramaGuideBar mBackPanoramaGuideBar;
    protected IPanoramaModeContext mContext;
    protected Location currentLocation;
    /**
     * State object that capture, back press, pause and the panorama callbacks forward to. The
     * stop, finish and cancel callbacks call it without a null check, so it must be set before
     * they fire.
     */
    protected AbstractPanoramaState mCurrentState;
    protected FocusService mFocusExecutor;
    protected FrontPanoramaGuideBar mFrontPanoramaGuideBar;
    protected FullScreenPageService mFullScreenPageService;
    protected ModeConfiguration.ShutterButtonAnimatable mPanoramaCaptureDrawable;
    protected IPanoramaInterface mPanoramaInterface;
    protected PanoramaShutterButtonAction mPanoramaShutterButtonAction;
    protected PanoramaStateFactory mPanoramaStateFactory;
    protected Size mPostPictureSize;
    protected Size mPreviewLayoutSize;
    protected Size mPreviewSize;
    protected StorageService mStorageService;
    protected ThumbnailService mThumbnailService;
    protected TipsPlatformService mTipService;
    protected PanoramaCaptureView panoramaCaptureView;
    /**
     * True from onPanoramaStopped until onPanoramaFinished or onPanoramaCanceled clears it.
     */
    protected boolean saveImageState = false;
    protected int mCurrentOrientation = -1;
    /**
     * Read by getOrientation and isScreenPortrait; it starts at 0, which counts as portrait.
     */
    protected int mOrientation = 0;

    public PanoramaMode(Context bundleContext) {
        super(bundleContext);
    }

    /**
     * Only forwards to the panorama interface; mOrientation, which getOrientation reports, is not
     * changed here.
     */
    public void onOrientationChanged(int orientation) {
        this.mPanoramaInterface.onOrientationChanged(orientation);
    }

    /**
     * Passes false to onInterrupt, where both back-press paths pass true.
     */
    public void onPause() {
        if (this.mCurrentState != null) {
            this.mCurrentState.onInterrupt(false);
        }
    }

    /**
     * The superclass init runs first, so context and attributes are ready. The same drawable is
     * kept in a field and set as the shutter drawable, so startLoading, completeLoading and reset
     * later animate the button actually shown.
     */
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        super.init(cameraEnvironment, pluginManagerController);
        this.mPanoramaCaptureDrawable = DrawableManager.createAnimateDrawable(this.context, DrawableModeType.MODE_PANORAMA_CAPTURE);
        this.attributes.shutterButtonDrawable = this.mPanoramaCaptureDrawable;
    }

    /**
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove features from it.
     */
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface functionEnvironment) {
        return Arrays.asList(new FeatureId[]{FeatureId.EXTERNAL_CONFLICT, FeatureId.SETTING_ENTRY, FeatureId.OIS, FeatureId.VOLUME_KEY, FeatureId.PHOTO_RESOLUTION, FeatureId.RAW, FeatureId.MIRROR, FeatureId.ZOOM, FeatureId.COLOR_MODE, FeatureId.RAPID_CAPTURE, FeatureId.MUTE, FeatureId.LOCATION, FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE});
    }

    /**
     * RAW is always disabled in this mode. MIRROR is disabled only for a non-front camera, so the
     * front camera keeps its mirror setting.
     */
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>();
        conflicts.put(FeatureId.RAW, new ConflictParam().disable(2131428297));
        if (!environment.isFrontCamera()) {
            conflicts.put(FeatureId.MIRROR, new ConflictParam().disable(2131427967));
        }
        return conflicts;
    }

    /**
     * Returning true without calling super consumes the request but starts nothing. This happens
     * in the front help state, or with a back flow whose guide bar is not shown.
     */
    public boolean capture(CaptureParameter parameter) {
        if ((this.mCurrentState instanceof FrontPanoramaHelpState) || ((this.mode.getCaptureFlow() instanceof BackPanoramaCaptureFlowImpl) && !this.mBackPanoramaGuideBar.isShown())) {
            return true;
        }
        long availableSpace = this.mStorageService.getAvailableSpace(this.mStorageService.getCameraPreferStoragePath());
        // at least 100 MB must be free to capture
        if (availableSpace <= 104857600L) {
            if (this.mTipService != null) {
                this.mTipService.show(this.tipConfiguration, this.pluginContext.getString(2131428597), 2000);
            }
            // Only a negative reading reaches the radar report; for example, 50 MB free shows the
            // tip and is not reported.
            reportInternalStorageErr(availableSpace, "capture raw chk storage fail.");
            return true;
        }
        // The callback must be registered before super.capture, so that the flow can call
        // onPreCaptureHandlersFinished once its pre-capture handlers are done.
        if (this.mode.getCaptureFlow() instanceof PanoramaCaptureFlowImpl) {
            Log.d(TAG, "capture");
            ((PanoramaCaptureFlowImpl) this.mode.getCaptureFlow()).setPreCaptureHandlersFinishedback(this);
        }
        return super.capture(parameter);
    }

    /**
     * Reports only negative remaining space; zero or positive values are ignored.
     */
    private void reportInternalStorageErr(long remainSpace, String reportInfo) {
        if (remainSpace < 0L) {
            CameraBusinessRadar.saveInternalStorageErrRadar(remainSpace, reportInfo);
        }
    }

    /**
     * The algorithm start condition is opened whatever realDoCapture returned.
     */
    public boolean onPreCaptureHandlersFinished() {
        boolean ret = realDoCapture();
        if (this.mode.getCaptureFlow() instanceof PanoramaCaptureFlowImpl) {
            ((PanoramaCaptureFlowImpl) this.mode.getCaptureFlow()).setStartFrontPanoramaAlgoConditionOpen();
        }
        return ret;
    }

    /**
     * Stopping goes through the state's onCapture, the same call used to start, so the outcome
     * depends on which state is current.
     */
    public void onStopCapture() {
        if (this.mCurrentState != null) {
            this.mCurrentState.onCapture();
        }
    }

    /**
     * Called by the flow through ShowCaptureCallback, which frontPanoramRealDoCapture registers in
     * portrait.
     */
    public void onShowCapture() {
        showCaptureView();
    }

    /**
     * Front path: the guide bar is shown on the UI thread. In portrait (0 or 180) it registers the
     * show-capture callback, asks the state to capture and returns true. At 90 or 270 it hides a
     * hint, falls back to a normal capture when a post-picture size is set, and returns false.
     */
    private boolean frontPanoramRealDoCapture() {
        if (this.mFrontPanoramaGuideBar != null) {
            Log.d(TAG, "capture setVisibility(View.VISIBLE)");
            ActivityUtil.runOnUiThread((Activity) this.mContext.getContext(), new Runnable() {
                public void run() {
                    PanoramaMode.this.mFrontPanoramaGuideBar.show();
                }
            });
        }
        if (isScreenPortrait()) {
            Log.d(TAG, "isScreenPortrait showCaptureView");
            ((PanoramaCaptureFlowImpl) this.mode.getCaptureFlow()).setShowCaptureViewCallback(this);
            if (this.mCurrentState != null) {
                this.mCurrentState.onCapture();
            }
            return true;
        }
        Log.d(TAG, "do not showCaptureView");
        this.mTipService.hideHint(this.mContext.getPluginContext().getString(2131427396));
        if ((this.mode.getCaptureFlow() instanceof PanoramaCaptureFlowImpl) && this.mPostPictureSize != null) {
            ((PanoramaCaptureFlowImpl) this.mode.getCaptureFlow()).doNormalCapture();
        }
        return false;
    }

    /**
     * The method returns true whether or not the state accepted the capture; ret only decides
     * whether the capture view is shown.
     */
    private boolean backPanoramRealDoCapture() {
        boolean ret = false;
        Log.d(TAG, "mCurrentState != null before");
        if (this.mCurrentState != null) {
            Log.d(TAG, "mCurrentState != null");
            ret = this.mCurrentState.onCapture();
        }
        Log.d(TAG, "BackPanoramaCaptureFlowImpl showCaptureView ret == " + ret);
        if (ret) {
            showCaptureView();
            return true;
        }
        return true;
    }

    /**
     * Chooses the path by flow type; any other flow returns false without capturing.
     */
    public boolean realDoCapture() {
        if (this.mode.getCaptureFlow() instanceof FrontPanoramaCaptureFlowImpl) {
            return frontPanoramRealDoCapture();
        }
        if (this.mode.getCaptureFlow() instanceof BackPanoramaCaptureFlowImpl) {
            return backPanoramRealDoCapture();
        }
        return false;
    }

    /**
     * Orientation 0 or 180 counts as portrait; 90, 270 or any other value does not.
     */
    protected boolean isScreenPortrait() {
        return getOrientation() == 0 || getOrientation() == 180;
    }

    /**
     * During capture the flow is first told to cancel showing capture, and then the state is
     * interrupted. If the state consumes the press, the superclass never sees it. The instanceof
     * test also rules out a null state.
     */
    public boolean onBackPressed() {
        boolean ret = false;
        if (this.mCurrentState instanceof PanoramaCapturingState) {
            Log.d(TAG, "onBackPressed PanoramaCapturingState");
            ((PanoramaCaptureFlowImpl) this.mode.getCaptureFlow()).cancelShowCaptureForBackpress(true);
        }
        Log.d(TAG, "onBackPressed");
        if (this.mCurrentState != null && (this.mCurrentState instanceof AbstractPanoramaState)) {
            ret = this.mCurrentState.onInterrupt(true);
        }
        Log.d(TAG, "ret == " + ret);
        if (ret) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Only the front flow gets the image format and, when known, the post-picture control size
     * before the algorithm starts. The back branch only logs. Every flow type, including others,
     * ends in mPanoramaInterface.onCapture.
     */
    public boolean algoStart() {
        if (this.mode.getCaptureFlow() instanceof FrontPanoramaCaptureFlowImpl) {
            Log.begin(TAG, "algoStart");
            ((PanoramaCaptureFlowImpl) this.mode.getCaptureFlow()).setImageFormat(35);
            if (this.mPostPictureSize != null) {
                ((PanoramaCaptureFlowImpl) this.mode.getCaptureFlow()).setParameter(Key.CONTROL_SIZE, this.mPostPictureSize);
            }
            Log.end(TAG, "algoStart");
        } else if (this.mode.getCaptureFlow() instanceof BackPanoramaCaptureFlowImpl) {
            Log.begin(TAG, "algoStart");
            Log.end(TAG, "algoStart");
        }
        return this.mPanoramaInterface.onCapture();
    }

    public void algoStop() {
        this.mPanoramaInterface.closeAlgo();
    }

    /**
     * Hiding the full-screen view is requested before showSaveBar, so the capture view is taken
     * down ahead of the saving view. The focus indicator is hidden and the shutter drawable starts
     * its loading animation before the state is told.
     */
    public void onPanoramaStopped() {
        this.saveImageState = true;
        hideFullScreenView();
        ActivityUtil.runOnUiThread((Activity) this.mContext.getContext(), new Runnable() {
            public void run() {
                if (PanoramaMode.this.mBackPanoramaGuideBar != null) {
                    // The guide bar keeps its layout space.
                    PanoramaMode.this.mBackPanoramaGuideBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        if (this.mFocusExecutor != null) {
            this.mFocusExecutor.showCafIndicator(false);
        }
        showSaveBar();
        ActivityUtil.runOnUiThread((Activity) this.mContext.getContext(), new Runnable() {
            public void run() {
                PanoramaMode.this.mPanoramaCaptureDrawable.startLoading();
            }
        });
        this.mCurrentState.onPanoramaStopped();
    }

    /**
     * The flow is told the process completed and its take-picture flag is cleared before the view
     * and state are updated. completeLoading ends the loading animation started in
     * onPanoramaStopped.
     */
    public void onPanoramaFinished() {
        if (this.mode.getCaptureFlow() instanceof PanoramaCaptureFlowImpl) {
            ((PanoramaCaptureFlowImpl) this.mode.getCaptureFlow()).reportCaptureProcessCompleted();
            Log.d(TAG, "onPanoramaFinished reportCaptureProcessCompleted");
            ((PanoramaCaptureFlowImpl) this.mode.getCaptureFlow()).setStartTakePicture(false);
        }
        hideFullScreenView();
        if (this.mFocusExecutor != null) {
            this.mFocusExecutor.showCafIndicator(true);
        }
        this.mCurrentState.onPanoramaFinished();
        this.saveImageState = false;
        ActivityUtil.runOnUiThread((Activity) this.mContext.getContext(), new Runnable() {
            public void run() {
                PanoramaMode.this.mPanoramaCaptureDrawable.completeLoading();
            }
        });
    }

    /**
     * Mirrors onPanoramaFinished, but reports cancellation, tells the state before hiding the
     * view, and resets the shutter drawable instead of completing it.
     */
    public void onPanoramaCanceled() {
        if (this.mode.getCaptureFlow() instanceof PanoramaCaptureFlowImpl) {
            ((PanoramaCaptureFlowImpl) this.mode.getCaptureFlow()).reportCaptureProcessCancelled();
            Log.d(TAG, "onPanoramaCanceled reportCaptureProcessCancelled");
            ((PanoramaCaptureFlowImpl) this.mode.getCaptureFlow()).setStartTakePicture(false);
        }
        this.mCurrentState.onPanoramaCanceled();
        hideFullScreenView();
        if (this.mFocusExecutor != null) {
            this.mFocusExecutor.showCafIndicator(true);
        }
        this.saveImageState = false;
        ActivityUtil.runOnUiThread((Activity) this.mContext.getContext(), new Runnable() {
            public void run() {
                PanoramaMode.this.mPanoramaCaptureDrawable.reset();
            }
        });
    }

    /**
     * Shows a SavingFullscreenView, which onPanoramaFinished and onPanoramaCanceled later remove
     * through hideFullScreenView.
     */
    private void showSaveBar() {
        ActivityUtil.runOnUiThread((Activity) this.mContext.getContext(), new Runnable() {
            public void run() {
                PanoramaMode.this.uiController.showFullScreenView(new SavingFullscreenView(PanoramaMode.this.context));
            }
        });
    }

    /**
     * Wraps panoramaCaptureView in a full-screen page that keeps the preview and capture enabled,
     * disables flash, hides on pause and hides all main UI except the shutter button. Unlike the
     * other UI posts, it runs on this.context rather than mContext.getContext().
     */
    protected void showCaptureView() {
        ActivityUtil.runOnUiThread(this.context, new Runnable() {
            public void run() {
                PanoramaMode.this.uiController.showFullScreenView(new FullScreenView() {
                    public View getView() {
                        return PanoramaMode.this.panoramaCaptureView;
                    }

                    public boolean isHideOnPause() {
                        return true;
                    }

                    public boolean hasPreview() {
                        return true;
                    }

                    public boolean isEnableCapture() {
                        return true;
                    }

                    public boolean isNeedDisableFlash() {
                        return true;
                    }

                    // Back press inside this page interrupts the state directly; it does not
                    // cancel showing capture the way onBackPressed does in the capturing state.
                    public boolean onBackPressed() {
                        Log.d(PanoramaMode.TAG, "showCaptureView onBackPressed");
                        return PanoramaMode.this.mCurrentState.onInterrupt(true);
                    }

                    public boolean canAcceptEvent() {
                        return true;
                    }

                    // Builds a new list on each call.
                    public List<FullScreenView.MainUiAears> needHideAreas() {
                        List<FullScreenView.MainUiAears> hideMainAreas = new ArrayList<>();
                        hideMainAreas.add(FullScreenView.MainUiAears.MAIN_UI_AEARS_EXCEPT_SHUTTER_BUTTON);
                        return hideMainAreas;
                    }

                    public void onVisibilityChanged(int visibility) {
                    }
                });
            }
        });
    }

    private void hideFullScreenView() {
        ActivityUtil.runOnUiThread((Activity) this.mContext.getContext(), new Runnable() {
            public void run() {
                PanoramaMode.this.uiController.hideFullScreenView();
            }
        });
    }

    public void onCaptureAvailable() {
    }

    /**
     * Forwards to the panorama interface without touching mCurrentState.
     */
    public void onInterrupt() {
        this.mPanoramaInterface.onInterrupt();
    }

    /**
     * Adds the attributes, which carry the shutter drawable set in init, and the tip configuration
     * to the superclass configuration.
     */
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(this.attributes);
        configuration.add(this.tipConfiguration);
        return configuration;
    }

    /**
     * These getters return the fields as they are, without copying.
     */
    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public Context getContext() {
        return this.context;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public PluginContext getPluginContext() {
        return this.pluginContext;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public int getOrientation() {
        return this.mOrientation;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public Size getPreviewSize() {
        return this.mPreviewSize;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public UiController getUIController() {
        return this.uiController;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public TipsPlatformService getTipService() {
        return this.mTipService;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public PlatformService getPlatformService() {
        return this.platformService;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public StorageService getStorageService() {
        return this.mStorageService;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public TipConfiguration getTipConfiguration() {
        return this.tipConfiguration;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public ThumbnailService getThumbnailService() {
        return this.mThumbnailService;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public boolean getFullScreenPageOn() {
        return this.mFullScreenPageOn;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public Location getGpsLocation() {
        return this.currentLocation;
    }

    public SharedPreferences getPreferences() {
        return this.preferences;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public Mode getMode() {
        return this.mode;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public Size getPreviewLayoutSize() {
        return this.mPreviewLayoutSize;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public Size getPostPictureSize() {
        return this.mPostPictureSize;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public AbstractPanoramaState getCurrentState() {
        return this.mCurrentState;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public BackPanoramaGuideBar getBackPanoramaGuideBar() {
        return this.mBackPanoramaGuideBar;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public FrontPanoramaGuideBar getFrontPanoramaGuideBar() {
        return this.mFrontPanoramaGuideBar;
    }

    @Override // com.huawei.camera2.mode.panorama.IPanoramaModeContext
    public FrontPanoramaParameter getFrontPanoramaParameter() {
        return this.frontPanoramaParameter;
    }
}
