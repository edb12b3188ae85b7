/*
 * Provides a photo-capture mode that builds its views and UI helpers lazily in active, and
 * implements ID3dContext so those helpers can read state back from it. init fills in the mode
 * attributes, turns camera support on only when two device files exist, and fetches the storage
 * and thumbnail services. active inflates the preview and guide layouts, wires D3DUIControl,
 * D3DUiManger and GuideWindowView to the capture flow, registers on the event bus and may start a
 * full-screen guide. Bus events and camera callbacks keep location, preview size and orientation
 * current, and deactive undoes the registration, callbacks and pending messages.
 */
package com.huawei.camera2.mode.d3d;

import android.annotation.TargetApi;
import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Size;
import android.view.View;

import com.huawei.bd.Reporter;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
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
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.api.uiservice.FullScreenViewControllerInterface;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.mode.d3d.mode.D3dCaptureFlowImpl;
import com.huawei.camera2.mode.d3d.mode.D3dModeImpl;
import com.huawei.camera2.mode.d3d.ui.GuideWindowView;
import com.huawei.camera2.mode.d3d.util.D3DUIControl;
import com.huawei.camera2.mode.d3d.util.D3DUiManger;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * The ID3dContext getters return fields filled in by init, bus events and onCameraOpened, so
 * before those run they return null or zero.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class D3dMode extends AbstractPhotoMode implements ID3dContext {
    private static final String TAG = "D3dMode";
    private static final String MODEL_NAME = "com.huawei.camera2.mode.d3d.D3dMode";
    /**
     * Delay in milliseconds before the GET_PREVIEW_SIZE message queued in active makes
     * preview_view visible.
     */
    private static final int GUIDE_VIEW_DELAY = 600;

    private Size mPreviewSize;
    protected Location currentLocation;
    private StorageService mStorageService;
    private ThumbnailService mThumbnailService;
    /**
     * Set and read only through the setFilePath/getFilePath pair; nothing else in this class uses
     * it.
     */
    private String filePath;
    private int mOrientation;
    /**
     * Read from the environment Bundle in init, and false when the key is absent.
     */
    private boolean isSecureCamera = false;

    /**
     * Created on the first active and reused across later activations; destroy clears
     * d3DUIControl, d3DUiManger, guideWindowView and preview_view so the next active rebuilds
     * them.
     */
    private D3dCaptureFlowImpl captureFlow;
    private View preview_view;
    private View guide_window_view;
    private D3DUIControl d3DUIControl;
    private GuideWindowView guideWindowView;
    private D3DUiManger d3DUiManger;
    private RetainViewCallBack mRetainViewCallBack;

    /**
     * Constructor.
     *
     * @param pluginContext plugin context
     */
    public D3dMode(Context pluginContext) {
        super(pluginContext);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController controller) {
        super.init(cameraEnvironment, controller);
        // mode must be set here before active, which casts its capture flow to D3dCaptureFlowImpl.
        mode = new D3dModeImpl(context, cameraService, this, startPreviewInterface);
        tipConfiguration = this.initTipConfiguration();
        attributes.modeName = MODEL_NAME;
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        Log.d(TAG, "isD3DModeAvaliable==" + isModeAvaliable());
        // Camera support is enabled only when isModeAvaliable finds both files; otherwise
        // supportedCamera is 0.
        attributes.supportedCamera = isModeAvaliable() ? 2 : 0;
        Log.d(TAG, "isDMSupported===" + CustomConfigurationUtil.isDMSupported());
        // With DM support the mode clears proSwitchMode and forms its own group named after its
        // class.
        if (CustomConfigurationUtil.isDMSupported()) {
            attributes.proSwitchMode = null;
            attributes.modeGroupName = "com.huawei.camera2.mode.d3d.D3dMode";
        }
        attributes.modeTitle = this.context.getString(2131427686);
        attributes.modeDesc = pluginContext.getString(2131428007);
        attributes.shutterButtonPreviewDescription = context.getString(2131428837);
        attributes.modeIcon = this.context.getDrawable(2130838245);
        attributes.frontRank = AppUtil.getInteger(2131755087);
        attributes.backRank = AppUtil.getInteger(2131755033);
        attributes.backToModeName = this.getBackToModeName();
        attributes.modeTitleId = 2131427686;
        attributes.modeIconId = 2130838245;
        // Depends on platformService from super.init; if it is null, both services stay null and
        // their getters return null.
        this.initService();
        // cameraEnvironment must supply a Bundle here, because getBoolean is called on it
        // directly.
        isSecureCamera = cameraEnvironment.get(Bundle.class).getBoolean("is-secure-camera", false);
    }

    @NonNull
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.SETTING_ENTRY,
                FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE, FeatureId.LOCATION, FeatureId.MUTE,
                FeatureId.PHOTO_RESOLUTION, FeatureId.RAW, FeatureId.ZOOM, FeatureId.MIRROR,FeatureId.RAPID_CAPTURE);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        Map<FeatureId, ConflictParamInterface> conflictMap = new HashMap<FeatureId, ConflictParamInterface>();
        // RAW is disabled in every case, while MIRROR is disabled only when the camera is not the
        // front one.
        conflictMap.put(FeatureId.RAW, new ConflictParam().disable(2131428297));

        if(!environment.isFrontCamera()) {
            conflictMap.put(FeatureId.MIRROR, new ConflictParam().disable(2131427967));
        }
        return conflictMap;
    }

    private void initService() {
        if (platformService != null) {
            this.mStorageService = this.platformService.getService(StorageService.class);
            Log.d(TAG, "ID3dContext " + TAG + ":mStorageService " + this.mStorageService);
            this.mThumbnailService = platformService.getService(ThumbnailService.class);
        }
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public Configuration getConfiguration() {
        // Adds the attributes and tip configuration built in init, so this relies on init having
        // run first.
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        configuration.add(tipConfiguration);
        return configuration;
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        return this.getBaseTipConfigurationBuilder().
                tipHint(tipsOnclickListener);
    }

    /**
     * Bridges the tip UI to the lazily created helpers; both callbacks do nothing until active has
     * created d3DUIControl or guideWindowView.
     */
    public View.OnClickListener tipsOnclickListener = new TipConfiguration.TipsStatusListener() {
        @Override
        public void setTipsView(View view) {
            Log.d(TAG, "TIPSVIEW=" + view);
            if (d3DUIControl != null) {
                d3DUIControl.setTipsView(view);
            }
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "guideWindowView=" + guideWindowView);
            if (guideWindowView != null) {
                guideWindowView.tipsViewOnClick();
            }
        }
    };

    @Override
    public void destroy() {
        // captureFlow and guide_window_view are kept, so a later active reuses them while
        // rebuilding the rest.
        super.destroy();
        d3DUIControl = null;
        d3DUiManger = null;
        guideWindowView = null;
        preview_view = null;
    }

    @Override
    public void active() {
        super.active();
        // Each view and helper is created only if null, and the order matters: D3DUIControl needs
        // preview_view and captureFlow, and D3DUiManger needs D3DUIControl.
        if (guide_window_view == null) {
            guide_window_view = View.inflate(context, 2130968698, null);
        }
        if (preview_view == null) {
            preview_view = View.inflate(context, 2130968793, null);
        }
        if (captureFlow == null) {
            captureFlow = (D3dCaptureFlowImpl)(mode.getCaptureFlow());
        }
        if (d3DUIControl == null) {
            d3DUIControl = new D3DUIControl(context, preview_view, captureFlow, uiController, this);
        }

        if (d3DUiManger == null) {
            d3DUiManger = new D3DUiManger(context, d3DUIControl, captureFlow, this);
        }
        // init runs on every activation, even when the manager instance is reused.
        d3DUiManger.init();

        if (guideWindowView == null) {
            guideWindowView = new GuideWindowView(guide_window_view, context);
        }
        Log.d(TAG, " updateui ");
        // Shows preview_view after GUIDE_VIEW_DELAY ms through uiHandler; deactive removes this
        // message if it has not fired yet.
        uiHandler.sendEmptyMessageDelayed(GET_PREVIEW_SIZE, GUIDE_VIEW_DELAY);
        // Registration lets the @Subscribe handlers below receive location and preview-size events
        // while the mode is active.
        if (bus != null) {
            bus.register(this);
        }
        // The guide shows when the preference is 'empty' or 'true'; writing 'true' here makes
        // RetainViewCallBack.isShowing report it as showing.
        if(isShowGuideView()) {
            if (mRetainViewCallBack == null) {
                mRetainViewCallBack = new RetainViewCallBack();
            }
            uiService.setRetainFullScreenViewCallBack(mRetainViewCallBack);
            d3DUIControl.setGuideFullScreenViewCallBack(mRetainViewCallBack);
            PreferencesUtil.writeString("persist_never_restore", "persist_never_restoreisShowGuideView", "true");
            d3DUiManger.initFullScreenGuideView();
        }
    }

    /**
     * Judge to show guide view.
     *
     * @return if it is true, show.
     */
    private boolean isShowGuideView() {
        // 'empty' is the default when the key is absent and also what changeMode writes, so the
        // guide shows again after changeMode.
        String guideView = PreferencesUtil.readString("persist_never_restore"
                ,"persist_never_restoreisShowGuideView", "empty");
        return "empty".equals(guideView) || "true".equals(guideView);
    }

    private boolean isModeAvaliable() {
        boolean isModeAvaliable = false;
        // Both files must exist; any exception while checking is logged and treated as
        // unavailable.
        try {
            File config_head_file = new File("data/hw_init/product/d3d/config_files_d3d/head.obj");
            File service_host_dill_file = new File("system/framework/servicehost.jar");
            if (config_head_file.exists() && service_host_dill_file.exists()) {
                isModeAvaliable = true;
            }
        } catch (Exception e) {
            Log.d(TAG,"D3D FILE HAS Exception");
        }
        return isModeAvaliable;
    }

    @Override
    public List<UiElement> getUiElements() {
        // preview_view is null until active runs, so a call before that returns an element with a
        // null view.
        return Arrays.asList(
                new UiElementImpl(0, com.huawei.camera2.api.uicontroller.Location.PREVIEW_AREA,
                        this.preview_view, null, null));
    }

    @Override
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        super.onOrientationChanged(event);
        Log.d(TAG, "onOrientationChanged=" + event.toString() + "   int =" + event.getOrientationChanged());
        if (d3DUiManger != null) {
            d3DUiManger.orientionChanged(event.getOrientationChanged());
        }
    }

    @Override
    public void deactive() {
        super.deactive();
        if (bus != null) {
            bus.unregister(this);
        }
        // Teardown mirrors active: unregister from the bus, dismiss dialogs, clear the retain
        // callback and drop the delayed show message.
        if (guideWindowView != null) {
            guideWindowView.dismissDialog();
        }
        uiService.setRetainFullScreenViewCallBack(null);
        uiHandler.removeCallbacksAndMessages(null);
        if (preview_view != null) {
            Log.d(TAG, "previewIsShown=" + preview_view.isShown());
            // Posted to the main thread so the visibility change happens there whichever thread
            // calls deactive.
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    preview_view.setVisibility(View.GONE);
                }
            });
        }
        if (d3DUIControl != null) {
            d3DUIControl.setGuideFullScreenViewCallBack(null);
            d3DUIControl.dissmissDialog();
        }
        // The pipeline is torn down only when D3DUIControl reports it is needed: captures are
        // aborted first, then the service host is destroyed.
        if (d3DUIControl != null && d3DUIControl.needDestroyPipeline()) {
            Log.d(TAG, "destoryPipeline: needDestroyPipeline is false ");
            cameraService.abortCaptures();
            cameraService.destroyCameraServiceHost(2);
        }
    }

    private static final int GET_PREVIEW_SIZE = 100;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread; only GET_PREVIEW_SIZE is
     * acted on.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "msg.what= " + msg.what);
            switch (msg.what) {
                case GET_PREVIEW_SIZE:
                    Log.d(TAG, "previewisShow= " + preview_view.isShown());
                    ActivityUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            preview_view.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // If the launching intent named this mode as default_mode, the activity is finished; the
        // base back handling still runs and decides the return value.
        if (context.getIntent() != null && context.getIntent().getExtras() != null
                && MODEL_NAME.equals(context.getIntent().getExtras().getString("default_mode"))) {
            Log.d(TAG, "INTENT =" + context.getIntent());
            context.finish();
        }
        return super.onBackPressed();
    }

    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged event) {
        // A null event leaves the last known location in place.
        if (event != null) {
            currentLocation = event.getLocation();
        }
    }

    @Subscribe
    public void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged event) {
        if (event != null) {
            mPreviewSize = event.getSize();
            // d3DUiManger is created in active before the bus registration that delivers this
            // event.
            d3DUiManger.onPreviewSizeChanged(mPreviewSize);
        }
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        // Orientation is computed with a display rotation of 0 and served to the helpers through
        // getOrientation.
        mOrientation = CameraUtil.getDisplayOrientation(characteristics, 0);
    }

    @Override
    public StorageService getStorageService() {
        Log.d(TAG, "ID3dContext " + TAG + " getStorageService " + this.mStorageService);
        return this.mStorageService;
    }

    @Override
    public Location getGpsLocation() {
        Log.d(TAG, "ID3dContext " + TAG + " getGpsLocation " + this.currentLocation);
        return this.currentLocation;
    }

    @Override
    public void setFilePath(String path) {
        this.filePath = path;
    }

    @Override
    public String getFilePath() {
        return this.filePath;
    }

    @Override
    public ThumbnailService getThumbnailService() {
        return this.mThumbnailService;
    }

    @Override
    public int getOrientation() {
        return this.mOrientation;
    }

    @Override
    public Size getPreviewSize() {
        return this.mPreviewSize;
    }

    @Override
    public boolean isSecureCamera() {
        Log.d(TAG, "isSecureCamera=" + isSecureCamera);
        return isSecureCamera;
    }

    @Override
    public void changeMode(String mCurrentGroupModeName) {
        Log.d(TAG, "D3DGuideViewPager back to photo mode");
        Reporter.c(context, 1078);
        // Resetting the flag to 'empty' makes isShowGuideView true on the next activation and
        // makes RetainViewCallBack stop reporting the guide as showing.
        PreferencesUtil.writeString("persist_never_restore", "persist_never_restoreisShowGuideView", "empty");
        pluginManagerController.setCurrentModeGroup(mCurrentGroupModeName, false);
    }
    /**
     * Reports whether the full-screen guide view is showing.
     */
    public static class RetainViewCallBack implements FullScreenViewControllerInterface.RetainFullScreenViewCallBack {

        @Override
        public boolean isShowing() {
            // Reads the shared preference on every call; only the exact value 'true' counts as
            // showing, so 'empty' or any other value gives false.
            String guideView = PreferencesUtil.readString("persist_never_restore"
                    , "persist_never_restoreisShowGuideView", "empty");
            return "true".equals(guideView);
        }
    }
}
