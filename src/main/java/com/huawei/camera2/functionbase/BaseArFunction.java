/*
 * Base for AR camera functions: it replaces the camera preview surface with a GL-filtered surface
 * and tracks which material is in use. init gathers platform services, fills the broadcast filter
 * and creates the value persister. preAttach registers the event bus and the create-surface
 * callback, and attach registers the local broadcast receiver and the black-screen callback. When
 * the camera builds its preview surface, the callback refreshes the SurfaceView, builds a
 * BaseGLRenderThread and returns its filtered surface. A ConditionVariable makes material changes
 * and detach wait for that step to finish. Material clicks and resets arrive as local broadcasts,
 * are timed for usage reports and are persisted; detach undoes attach and preAttach and releases
 * the render thread.
 */
package com.huawei.camera2.functionbase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.exception.BindingNotFoundException;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.BitmapReleaseService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.processer.IValuePersister;
import com.huawei.camera2.processer.ArValuePersister;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.processer.SaveImportedMaterialListener;
import com.huawei.camera2.ui.element.armaterialdownloader.util.ArMaterialUtil;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.secure.android.common.intent.SafeBundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * BaseArFunction Class supplement the basic structures of ArFunction
 */
public class BaseArFunction extends FunctionBase {
    /**
     * activity result callback for imported materials
     */
    protected static final SaveImportedMaterialListener SAVE_IMPORTED_MATERIAL_LISTENER = new SaveImportedMaterialListener();
    /**
     * Handler for capture data
     */
    BaseGLRenderThread.GLCaptureHandler glCaptureHandler;
    /**
     * Handler for camera preview data
     */
    BaseGLRenderThread.GLPreCaptureHandler glPreCaptureHandler;
    /**
     * the current orientation
     */
    protected int currentOrientation;
    /**
     * {@link CameraEnvironment}
     */
    private CameraEnvironment cameraEnvironment;
    /**
     * camera ID
     */
    protected int cameraId = ConstantValue.CAMERA_BACK_ID;
    /**
     * the preview size of display
     */
    protected Size displayPreviewSize;
    /**
     * Stays null until the resolution callback reports a change, then holds the resolution string
     * converted to a Size.
     */
    protected Size displayResolution;
    /**
     * record the material name
     */
    protected String currentMaterial;
    /**
     * Looked up from the platform service in init; a service that is not bound stays null.
     */
    protected StorageService glStorageService;
    protected BlackScreenService blackScreenService;
    protected ThumbnailService thumbnailService;
    BitmapReleaseService bitmapReleaseService;
    ArRecorderService arRecorderService;
    protected ActivityLifeCycleService activityLifeCycleService;
    /**
     * Set only when the bound UserActionService object also implements ActionCallback; while it is
     * null, no material usage time is reported.
     */
    protected UserActionService.ActionCallback userActionCallback;
    /**
     * the {@link com.huawei.camera2.processer.BaseGLRenderThread} instance
     */
    protected BaseGLRenderThread baseGlRenderThread;
    private static final String TAG = BaseArFunction.class.getSimpleName();
    /**
     * Posts to the main looper; detach uses it to hide the tip text on the UI thread.
     */
    protected Handler glMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until init creates an ArValuePersister, so getCurrentMaterialType and setMaterial must
     * not run before init.
     */
    protected IValuePersister persistValueWriter = null;
    /**
     * Updated from GPS location events by gpsLocationChanged.
     */
    protected Location currentLocation;
    protected View.OnTouchListener touchListener = null;
    /**
     * Handed to each new render thread; on the first frame it returns whatever doInFirstFrame
     * returns.
     */
    protected BaseGLRenderThread.FrameUpdateListener frameUpdateListener = () -> {
        Log.debug(TAG, "onFirstFrameUpdate");
        return doInFirstFrame();
    };
    protected TipsPlatformService tipService;
    /**
     * Hook run on the first rendered frame; subclasses override it, and the base returns false.
     */
    public boolean doInFirstFrame() {
        return false;
    }

    /**
     * Static, so every instance reads the same map that MaterialData holds.
     */
    private static ConcurrentHashMap<String, List<MaterialItem>> materialMap = MaterialData.getMaterialItems();
    /**
     * Divisor that turns milliseconds into whole seconds for reports; integer division truncates,
     * so 2999 ms is reported as 2s.
     */
    private static final int MILLISEC_UNIT = 1000;
    private static final int BLUR_PREVIEW_TIMEOUT = 200;
    /**
     * wait for certain time (2 second) before initialize the GL function
     */
    public static final long WAIT_INIT_GL_TIMEOUT = 2000;
    /**
     * Longest time that setMaterial and detach wait for an onCreatePreviewSurface call that is in
     * progress.
     */
    private static final long WAIT_CREATE_PREVIEW_SURFACE_TIMEOUT = 2000;
    /**
     * Longest time a thread other than the UI thread waits for its posted SurfaceView refresh;
     * after that it goes on without it.
     */
    private static final int SURFACE_VIEW_UPDATE_TIMEOUT = 1800;
    /**
     * Local broadcast action names; init adds the ones the receiver handles to glFilter.
     */
    private static final String ON_ITEM_CLICKED = "onItemClicked";
    private static final String ON_ITEM_RESET = "onReset";
    private static final String ON_ITEM_DOWNLOADREADY = "onItemDownloadReady";
    private static final String ON_ITEM_UPDATEREMIND = "onItemUpdateRemind";
    private static final String ON_ITEM_UPDATEREMIND_TABNAME = "onItemUpdateRemindTabName";
    private static final String ON_ITEM_UPDATEREMIND_SHOWN = "onItemUpdateRemindShown";
    private static final String ON_ITEM_TABVISIBILITYCHANGED = "isTabVisibilityChanged";
    /**
     * -1 means no material is being timed; a report is sent only when this is above zero, and
     * detach sets it back to INVALID_TIME.
     */
    private long startTime = -1;
    private long endTime = Long.MAX_VALUE;
    private static final int INVALID_TIME = -1;
    /**
     * Filled in init and used each time attach registers the receiver.
     */
    private IntentFilter glFilter = new IntentFilter();
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Closed before a refresh is posted to the UI thread and opened by the posted runnable once
     * the refresh has run.
     */
    private ConditionVariable waitSurfaceViewUpdate = new ConditionVariable();
    /**
     * Starts open so nothing waits when no surface is being created; onCreatePreviewSurface closes
     * it on entry and opens it on both of its return paths.
     */
    private ConditionVariable waitCreatePreviewSurfaceDone = new ConditionVariable(true);
    /**
     * True only while detach waits for surface creation; a creation running off the UI thread then
     * skips posting its refresh instead of blocking up to 1800 ms.
     */
    private boolean mDetachWaitCreatePreviewSurfaceDone = false;
    private MaterialDataService materialDataService;
    private ResolutionService resolutionService;

    public BaseArFunction(Context context, FunctionConfiguration config) {
        super(context, config);
    }

    /**
     * setting GL Render Thread
     */
    public BaseGLRenderThread setGlRenderThread() {
        // Reads displayPreviewSize, so the caller must set it first, as initGlRenderThread does;
        // the caller blocks for up to WAIT_INIT_GL_TIMEOUT.
        ConditionVariable conditionVariable = new ConditionVariable(false);

        BaseGLRenderThread glRenderThread = new BaseGLRenderThread(getSurfaceView(), displayPreviewSize,
                conditionVariable, frameUpdateListener);
        // nothing opens this variable, so this waits the full timeout
        conditionVariable.block(WAIT_INIT_GL_TIMEOUT);

        return glRenderThread;
    }

    /**
     * called when the camera is opened
     */
    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        // Only delegates to the base class.
        super.onCameraOpened(characteristics);
    }
    /**
     * init GL Render Thread
     */
    private void initGlRenderThread(final Size previewSize) {
        // Releases any previous render thread first, so only one is live; displayPreviewSize is
        // then set before setGlRenderThread reads it.
        Log.debug(TAG, "initGLRenderThread begin.");
        if (baseGlRenderThread != null) {
            releaseGlRenderThread();
        }
        displayPreviewSize = previewSize;
        baseGlRenderThread = setGlRenderThread();
        // getAndSet consumes an orientation change that arrived while no render thread existed, so
        // it is applied once; for example, 270 turns into (270 + 90) % 360 = 0 on matching fold
        // devices.
        if (isNeededToResetOrientation.getAndSet(false)) {
            int orientation = currentOrientation;
            // outer-fold screens with a front camera are turned by 90 degrees
            if (ProductTypeUtil.isOutFoldWithFrontCamera() && ProductTypeUtil.isFoldProductWithFullDisp()) {
                orientation = (orientation + 90) % 360;
            }
        }

        // Fetched after the new thread is built, so the handlers belong to it and not to the
        // released one; both are null if no thread exists.
        glPreCaptureHandler = getGlPreCaptureHandler();
        glCaptureHandler = getGlCaptureHandler();

        Log.debug(TAG, "initGLRenderThread end.");
    }

    /**
     * the local constant definition
     */
    public static final String NULL_STRING = "";

    /**
     * Hook run in preAttach before the create-surface callback is set; empty in the base.
     */
    protected void initHwArClient() {
    }

    /**
     * Hook run in detach just before the render thread is released; empty in the base.
     */
    protected void deInitHwArClient() {
    }

    /**
     * Whether the platform is showing the preview blurred, as told by the last preview blur event.
     */
    protected boolean isPreviewBlurring = false;

    /**
     * Takes a preview blur status change that an AR service passes on from the event bus.
     *
     * @param event the new blur status
     */
    protected void previewBlurStatus(GlobalChangeEvent.PreviewBlurStatus event) {
        // A null event is ignored, and the last blur status is kept.
        if (event == null) {
            return;
        }
        // Every status other than BLURRING counts as not blurring.
        isPreviewBlurring = event.mBlurStatus == GlobalChangeEvent.BlurStatus.BLURRING;
        Log.debug(TAG, "previewBlurStatus " + event.mBlurStatus);
    }

    /**
     * handles an orientation change
     */
    protected void orientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // -1 marks an unknown orientation; it is ignored so the last known value stays.
        if (event.getOrientationChanged() == -1) {
            return;
        }
        currentOrientation = event.getOrientationChanged();
        if (baseGlRenderThread != null) {
            int orientation = currentOrientation;
            // outer-fold screens with a front camera are turned by 90 degrees
            if (ProductTypeUtil.isOutFoldWithFrontCamera() && ProductTypeUtil.isFoldProductWithFullDisp()) {
                orientation = (orientation + 90) % 360;
            }
        } else {
            // With no render thread yet, the flag tells initGlRenderThread to apply the stored
            // orientation when it builds one.
            isNeededToResetOrientation.set(true);
        }
    }

    /**
     * getting the current Material Type
     *
     * @return the persisted material type, or the default cosplay type
     */
    protected String getCurrentMaterialType() {
        // The default comes from reflection on each call and is an empty string when that field is
        // not available.
        String cosplayType = getCosplayTypeDefault();
        return persistValueWriter.readMaterialType(cosplayType);
    }

    /**
     * set the current material
     *
     * @param materialPath  the path of the material
     * @param materialName  the name of the material
     */
    public void setCurrentMaterial(String materialPath, String materialName) {

        Log.debug(TAG, "setCurrentMaterial=" + materialName);

        // With no render thread, such as before the first preview surface or after a black-screen
        // release, currentMaterial keeps its old value, although setMaterial still persists the
        // new one.
        if (baseGlRenderThread == null) {
            Log.warn(TAG, "setCurrentMaterial ignored, baseGlRenderThread is null");
            return;
        }
        currentMaterial = materialName;

    }

    /**
     * add CaptureParameter
     *
     * @param param request parameter
     */
    public void addCaptureParameter(CaptureParameter param) {
        // A null parameter, or no active mode, adds nothing.
        if (param == null) {
            return;
        }
        if (mode == null) {
            return;
        }
        param.addParameter("ARMode", mode.getModeName());
        param.addParameter("ARMaterial", currentMaterial);
        // Reported as "on" when isMusicMute is true, that is, when the AR music feature reads
        // "off".
        param.addParameter("cosplay_mute", isMusicMute() ? "on" : "off");
        String cosplyType = getCurrentMaterialType();
        // The type is added only when ArMaterialUtil.isNull returns false for it.
        if (!ArMaterialUtil.isNull(cosplyType)) {
            param.addParameter("cosplay-type", cosplyType);
        }
    }

    /**
     * getting the music status
     *
     * @return isMusicMute
     */
    protected boolean isMusicMute() {
        // Only the exact value "off" counts as muted; null or any other value means sound is on.
        String isMusicMute = uiService.getFeatureValue(FeatureId.AR_MUSIC, null);
        return "off".equals(isMusicMute);
    }

    /**
     * preAttach to register a CreateSurfaceCallback
     */
    @Override
    public void preAttach(Mode lastMode) {
        Log tracePreAttach = Log.begin(TAG, ("preAttach " + this));
        super.preAttach(lastMode);

        // This registration and the surface callback set below are undone in detach.
        bus.register(this);
        initHwArClient();
        cameraService.setCreateSurfaceCallback(createSurfaceCallback);
        tracePreAttach.end();
    }

    /**
     * applies a request key to the capture and preview flows
     *
     * @param m <code>CaptureRequest.Key</code>, the key of the request
     * @param v parameters of the key
     */
    public <T> void applyRequest(CaptureRequest.Key<T> m, T v) {
        // Ignored while there is no active mode.
        if (mode == null) {
            return;
        }
        Log.debug(TAG, "applyRequest start key = " + m + ", value = " + v);
        // The value goes into both flows so later captures carry it, and capture(null) on the
        // preview flow makes the running preview use it at once.
        mode.getCaptureFlow().setParameter(m, v);
        mode.getPreviewFlow().setParameter(m, v);
        mode.getPreviewFlow().capture(null);
        Log.debug(TAG, "applyRequest end key = " + m + ", value = " + v);
    }

    /**
     * attach to register the broadcast receiver and the black screen callback
     */
    @Override
    public void attach(Mode lastMode) {
        String one = TAG;
        Log traceAttach = Log.begin(one, "attach " + this);
        super.attach(lastMode);
        // localBroadcastManager is set in init, so init must run before attach; detach unregisters
        // the receiver.
        localBroadcastManager.registerReceiver(broadcastReceiver, glFilter);
        Log.debug(one, "registerReceiver broadcastReceiver");

        // Read again on each attach from the persisted camera preference.
        cameraId = getCameraId();

        if (blackScreenService != null) {
            blackScreenService.addCallback(blackScreenStateCallback);
        }

        traceAttach.end();
    }

    /**
     * Returns 1 when the persisted camera is the front name, and 0 for anything else, including
     * the back default; context is cast to Activity, so it must be one.
     */
    private int getCameraId() {
        String persistCameraId = PreferencesUtil.readPersistCameraId(ActivityUtil.getCameraEntryType((Activity) context),
                ConstantValue.CAMERA_BACK_NAME);
        return ConstantValue.CAMERA_FRONT_NAME
                .equals(persistCameraId) ? 1 : 0;
    }

    /**
     * LocalBroadcastManager delivers on the main looper, so material changes run there and may
     * block for up to WAIT_CREATE_PREVIEW_SURFACE_TIMEOUT inside setMaterial.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            SafeIntent safeIntent = new SafeIntent(intent);
            String action = safeIntent.getAction();
            if (action == null) {
                return;
            }
            String one = TAG;
            Log.debug(one, "onReceive action is " + safeIntent.getAction());
            SafeBundle extras = new SafeBundle(safeIntent.getExtras());
            if (extras.getString("Flag") != null) {
                Log.debug(one, extras.getString("Flag"));
            }
            switch (action) {
                // The material path comes from "path" and its name from "value"; onItemClicked
                // drops a click whose name is empty.
                case ON_ITEM_CLICKED:
                    String materialpath = extras.getString("path");
                    String materialClickName = extras.getString("value");
                    BaseArFunction.this.onItemClicked(materialpath, materialClickName);
                    break;
                case ON_ITEM_RESET:
                    onItemReset();
                    break;
                // These actions are accepted but need no work; listing them keeps them out of the
                // error log.
                case ON_ITEM_TABVISIBILITYCHANGED:
                case ON_ITEM_DOWNLOADREADY:
                case ON_ITEM_UPDATEREMIND:
                    break;
                default:
                    Log.error(one, "Not support action:" + action);
            }
        }
    };

    /**
     * Sets an empty path and name, which ends the current material's timing and persists empty
     * values.
     */
    private void onItemReset() {
        setMaterial(NULL_STRING, NULL_STRING);
    }

    private void onItemClicked(String materialpath, String materialClickName) {
        // A click without a material name changes nothing.
        if (!StringUtil.isEmptyString(materialClickName)) {
            setMaterial(materialpath, materialClickName);
        }
    }

    /**
     * The order matters: first wait for surface creation, then report the old material's time
     * (which reads currentMaterial), then set the new material, restart the timer and persist. For
     * example, startTime 10000 and endTime 75500 report 65s.
     */
    private void setMaterial(String materialPath, String materialName) {
        Log traceSetMaterial = Log.begin(TAG, "setMaterial=" + materialName);
        // onCreatePreviewSurface clears currentMaterial and rebuilds the render thread, so waiting
        // here keeps a new selection from being lost in the middle of that.
        waitCreatePreviewSurfaceDone.block(WAIT_CREATE_PREVIEW_SURFACE_TIMEOUT);
        endTime = System.currentTimeMillis();
        if (startTime > 0 && userActionCallback != null) {
            String reportName = getCurrentReportName();
            // convert ms to s
            String reportValue = String.format(Locale.ENGLISH, "{materialName:%s, materialTime:%ds}", reportName,
                                               (endTime - startTime) / MILLISEC_UNIT);
            userActionCallback.onAction(UserActionService.UserAction.ACTION_MATERIAL_USED_TIME, reportValue);
        }
        setCurrentMaterial(materialPath, materialName);
        startTime = System.currentTimeMillis();

        // Persisted even when setCurrentMaterial ignored the material because there was no render
        // thread.
        persistValueWriter.persistMaterialPath(materialPath);
        persistValueWriter.persistMaterial(materialName);
        traceSetMaterial.end();
    }

    private String getCurrentReportName() {
        return currentMaterial;
    }

    private String getCosplayTypeDefault() {
        // The class may be missing from the build, so a null or non-String field gives an empty
        // string.
        ReflectClass reflectClass = new ReflectClass("com.huawei.camera2.function.arcosplayservice.ARCosplayUtil");
        Object object = reflectClass.getStaticField("COSPLAY_TYPE_DEFAULT");
        if (object == null || !(object instanceof String)) {
            Log.debug(TAG, "ARcosplay is not compiled in superlite");
            return "";
        }
        return (String) object;
    }

    private CameraService.CreateSurfaceCallback createSurfaceCallback = new CameraService.CreateSurfaceCallback() {
        @Override
        public Surface onCreatePreviewSurface(Surface surface, Size previewSize, Map<Integer, Surface> surfaces) {
            Log traceOnCreate = Log.begin(TAG, "onCreatePreviewSurface " + previewSize + " "
                    + waitCreatePreviewSurfaceDone.hashCode());
            // Closed so that setMaterial and detach wait until this creation is done; each return
            // below opens it again.
            waitCreatePreviewSurfaceDone.close();
            // The view is refreshed before its surface is checked for validity.
            updateSurfaceView();
            // A freshly built render thread has no material, so the recorded name is cleared to
            // match.
            currentMaterial = NULL_STRING;
            SurfaceView arSurfaceView = getSurfaceView();
            // Without a valid AR surface, no GL thread is built and the camera's own surface is
            // returned unchanged.
            if (arSurfaceView == null || !arSurfaceView.getHolder().getSurface().isValid()) {
                Log.error(TAG, "surface was not valid ");
                waitCreatePreviewSurfaceDone.open();
                return surface;
            }
            initGlRenderThread(previewSize);
            // Passing listeners subscribes the render thread to changes in music and head
            // tracking.
            uiService.getFeatureValue(FeatureId.AR_MUSIC, updateMusicStatusListener);
            uiService.getFeatureValue(FeatureId.ANIMOJI_TRACKING_HEAD, updateAnimojiTrackingHeadStatusListener);
            Surface newSurface = baseGlRenderThread.getFilteredSurface();
            waitCreatePreviewSurfaceDone.open();
            traceOnCreate.end();
            // Falls back to the camera's surface when the render thread gives no filtered surface.
            return newSurface == null ? surface : newSurface;
        }
    };

    /**
     * records the new GPS location
     */
    protected void gpsLocationChanged(GlobalChangeEvent.GpsLocationChanged event) {
        currentLocation = event.getLocation();
    }

    /**
     * getting the GL capture Handler
     */
    private BaseGLRenderThread.GLCaptureHandler getGlCaptureHandler() {
        // Returns null while no render thread exists.
        if (baseGlRenderThread != null) {
            return baseGlRenderThread.getGlCaptureHandler();
        }
        return null;
    }

    /**
     * getting The GL Preview and Photo Capture Handler
     */
    private BaseGLRenderThread.GLPreCaptureHandler getGlPreCaptureHandler() {
        // Returns null while no render thread exists.
        if (baseGlRenderThread != null) {
            return baseGlRenderThread.getGLPreCaptureHandler();
        }
        return null;
    }

    /**
     * destroy
     */
    @Override
    public void destroy() {
        // Removes the resolution and activity-result callbacks that init added.
        if (resolutionService != null) {
            resolutionService.removeResolutionCallback(resolutionCallback);
        }
        activityLifeCycleService.removeActivityResultCallback(SAVE_IMPORTED_MATERIAL_LISTENER);
        super.destroy();
    }

    /**
     * detach to unregister the receiver and callbacks, clear the create surface callback
     * and release the GL render thread
     */
    @Override
    public void detach() {
        String one = TAG;
        Log trace = Log.begin(one, "detach " + waitCreatePreviewSurfaceDone.hashCode() + " in " + this.hashCode());
        // Posted because the tip text is UI and detach may run on another thread.
        glMainHandler.post(() -> {
            if (tipService != null) {
                tipService.hideTipText();
            }
        });
        // Reports how long the current material was used, then sets startTime to -1 so a later
        // detach without a new material reports nothing.
        endTime = System.currentTimeMillis();
        if (startTime > 0 && userActionCallback != null) {
            String currentMaterialName = getCurrentReportName();
            String materialReportValue = String.format(Locale.ENGLISH, "{materialName:%s, materialTime:%ds}",
                                                       currentMaterialName, (endTime - startTime) / MILLISEC_UNIT);
            userActionCallback.onAction(UserActionService.UserAction.ACTION_MATERIAL_USED_TIME, materialReportValue);
        }
        startTime = INVALID_TIME;
        if (localBroadcastManager != null && broadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
            Log.debug(one, "unregisterReceiver localBroadcastManager");
        }
        // The flag is set before waiting, so a surface creation running at the same time skips its
        // UI-thread wait; the wait keeps the render thread from being released during creation.
        mDetachWaitCreatePreviewSurfaceDone = true;
        waitCreatePreviewSurfaceDone.block(WAIT_CREATE_PREVIEW_SURFACE_TIMEOUT);

        if (blackScreenService != null) {
            blackScreenService.removeCallback(blackScreenStateCallback);
        }
        // Cleared so that later preview surfaces are no longer routed through the GL thread.
        cameraService.setCreateSurfaceCallback(null);
        deInitHwArClient();
        releaseGlRenderThread();
        bus.unregister(this);
        trace.end();
        // Cleared so the next surface creation refreshes the view as usual.
        mDetachWaitCreatePreviewSurfaceDone = false;

        super.detach();
    }

    /**
     * View visibility changes must run on the UI thread; updateSurfaceView makes sure they do.
     */
    private void refreshSurfaceView(SurfaceView surfaceview) {
        surfaceview.setVisibility(View.GONE);
        surfaceview.setVisibility(View.VISIBLE);
    }

    private void updateSurfaceView() {
        final SurfaceView arSurfaceView = getSurfaceView();
        if (arSurfaceView == null) {
            Log.warn(TAG, "updateSurfaceView surfaceView=null");
            return;
        }
        Log trace = Log.begin(TAG, "updateSurfaceView");
        // On the UI thread the refresh runs at once; a thread that waited there for its own posted
        // runnable would never see it run.
        if (context instanceof Activity && ActivityUtil.isInUiThread((Activity) context)) {
            refreshSurfaceView(arSurfaceView);
        } else {
            if (mDetachWaitCreatePreviewSurfaceDone) {
                Log.debug(TAG, "mDetachWaitCreatePreviewSurfaceDone is true!");
                return;
            }
            // refresh on the UI thread and wait for it
            waitSurfaceViewUpdate.close();
            arSurfaceView.post(() -> {
                Log scopeRefresh = Log.begin(BaseArFunction.TAG, "refreshSurfaceView");
                refreshSurfaceView(arSurfaceView);
                scopeRefresh.end();
                waitSurfaceViewUpdate.open();
            });
            Log traceBlock = Log.begin(TAG, "mWaitSurfaceViewUpdate.block");
            // Waits for at most 1800 ms; on timeout, creation goes on without the refresh being
            // done.
            waitSurfaceViewUpdate.block(SURFACE_VIEW_UPDATE_TIMEOUT);
            traceBlock.end();
        }
        trace.end();
    }

    /**
     * getting the ArSurfaceView
     */
    public SurfaceView getSurfaceView() {
        // Any lookup failure is logged and returns null, which the callers check.
        try {
            return cameraEnvironment.get(SurfaceView.class);
        } catch (BindingNotFoundException e) {
            Log.error(TAG, "get arSurfaceView failed, BindingNotFoundException!");
        } catch (Exception e) {
            Log.error(TAG, "get arSurfaceView failed!");
        }
        return null;
    }

    /**
     * no UI elements
     */
    @Override
    public List<UiElement> getUiElements() {
        // Returning null means this function adds no UI elements.
        return null;
    }

    /**
     * getting the platform service
     */
    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        // Runs before preAttach and attach: it fills the filter, looks up services, registers
        // callbacks and creates the persister those steps rely on.
        super.init(cameraEnvironment);
        Log.debug(TAG, "init in" + this);
        //register local receiver
        glFilter.addAction(ON_ITEM_CLICKED);
        glFilter.addAction(ON_ITEM_RESET);
        glFilter.addAction(ON_ITEM_TABVISIBILITYCHANGED);
        glFilter.addAction(ON_ITEM_DOWNLOADREADY);
        glFilter.addAction(ON_ITEM_UPDATEREMIND);
        materialDataService = platformService.getService(MaterialDataService.class);
        if(materialDataService != null) {
            materialDataService.addMaterialDataCallback(materialDataCallback);
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        this.cameraEnvironment = cameraEnvironment;
        glStorageService = platformService.getService(StorageService.class);
        arRecorderService = platformService.getService(ArRecorderService.class);
        bitmapReleaseService = platformService.getService(BitmapReleaseService.class);
        thumbnailService = platformService.getService(ThumbnailService.class);
        blackScreenService = platformService.getService(BlackScreenService.class);
        tipService = platformService.getService(TipsPlatformService.class);
        activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        resolutionService = platformService.getService(ResolutionService.class);
        if (resolutionService != null) {
            resolutionService.addResolutionCallback(resolutionCallback);
        }
        // Bound through the camera environment, not the platform service.
        uiController = cameraEnvironment.get(UiController.class);

        Object service = platformService.getService(UserActionService.class);
        if (service instanceof UserActionService.ActionCallback) {
            userActionCallback = (UserActionService.ActionCallback) service;
        }
        // ActivityLifeCycleService is used here without a null check, so it must be bound.
        activityLifeCycleService.addActivityResultCallback(SAVE_IMPORTED_MATERIAL_LISTENER);
        persistValueWriter = new ArValuePersister();
    }

    /**
     * updateMuteStatus
     */
    public void updateMuteStatus() {
        // Reads the current mute value; nothing happens while no render thread exists.
        Log.debug(TAG, "updateMuteStatus");
        boolean isMusicMute = isMusicMute();
        if (baseGlRenderThread != null) {
            if (isMusicMute) {
                baseGlRenderThread.closeVolume();
            } else {
                baseGlRenderThread.openVolume();
            }
        }
    }

    /**
     * Release GL Render Thread
     */
    private synchronized void releaseGlRenderThread() {
        // Synchronized because detach, initGlRenderThread and the black-screen callback can all
        // call it; a second call finds null and only logs.
        String one = TAG;
        Log trace = Log.begin(one, "releaseGLRenderThread");
        if (baseGlRenderThread == null) {
            Log.error(one, "releaseGLRenderThread=null");
            return;
        }
        baseGlRenderThread.release();
        if (baseGlRenderThread.getLooper() != null) {
            // quitSafely lets messages already queued run before the looper stops.
            baseGlRenderThread.getLooper().quitSafely();
        }
        baseGlRenderThread = null;
        trace.end();
    }

    private ResolutionService.ResolutionCallback resolutionCallback =
        new ResolutionService.ResolutionCallback() {
            @Override
            public void onPreChangeResolution(String resolution, boolean isRestart) {
            }

            @Override
            public void onPostChangeResolution(String resolution, boolean isRestart) {
                // Converts the resolution string to a Size through SizeUtil.
                displayResolution = SizeUtil.convertSizeStringToSize(resolution);
            }

            @Override
            public void onRestartFirstPreviewArrived(boolean isRestart) {
            }
        };

    private BlackScreenService.BlackScreenStateCallback blackScreenStateCallback =
            new BlackScreenService.BlackScreenStateCallback() {
                @Override
                public void onEnter() {
                    Log.debug(TAG, "onEnter BlackScreenState");
                    // Entering the black screen releases the render thread; a new one is built
                    // only when the next preview surface is created.
                    releaseGlRenderThread();
                }

                @Override
                public void onExit() {
                    Log.debug(TAG, "onExit BlackScreenState");
                }
            };

    /**
     * Registered in init; both callbacks do nothing in the base.
     */
    private MaterialDataService.MaterailDataCallback materialDataCallback =
            new MaterialDataService.MaterailDataCallback() {
                @Override
                public void onMaterialDataChanged(String cosplayType) {

                }

                @Override
                public void onNewMessageArrived(String cosplayType) {

                }
            };

    private UiServiceInterface.OnFeatureValueChangedListener updateMusicStatusListener =
            new UiServiceInterface.OnFeatureValueChangedListener() {
                @Override
                public void onValueChanged(String newValue, boolean isFromUI) {
                    if (baseGlRenderThread != null) {
                        // Only "on" opens the volume; any other value, including null, closes it.
                        if ("on".equals(newValue)) {
                            baseGlRenderThread.openVolume();
                        } else {
                            baseGlRenderThread.closeVolume();
                        }
                    }
                }
            };

    private UiServiceInterface.OnFeatureValueChangedListener updateAnimojiTrackingHeadStatusListener =
            new UiServiceInterface.OnFeatureValueChangedListener() {
                @Override
                public void onValueChanged(String newValue, boolean isFromUI) {
                    if (baseGlRenderThread != null) {
                        boolean trackingHeadStatus = "on".equals(newValue);
                    }
                }
            };

    @Override
    public Configuration getConfiguration() {
        // Adds tipConfiguration to the configuration from the base class.
        Configuration toChange = super.getConfiguration();
        toChange.add(tipConfiguration);
        return toChange;
    }

    /**
     * Set by orientationChanged while no render thread exists and consumed with getAndSet in
     * initGlRenderThread.
     */
    private AtomicBoolean isNeededToResetOrientation = new AtomicBoolean(false);
}
