/*
 * Base surface controller that gets the preview surface ready and decides when a capture session
 * is rebuilt. Preview setup runs initPreviewSurfaceForFirstTime or
 * initPreviewSurfaceForSizeChanged, then initPreviewSurface to create the surface if the subclass
 * asks for it, then notifyPreviewSurfaceReady. That method polls until the surface matches the
 * size; only then does onPreviewSurfaceReady add the surface to the list and tell the callback.
 * applySurfacesChange either reuses the session, waits, or runs doCreateSession to tear down,
 * exchange surfaces and recreate. Both surface managers are fetched from the business callback on
 * each call, and subclasses supply the abstract decisions.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.content.Context;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.impl.cameraservice.CaptureModeSwitchActionInterface;
import com.huawei.camera2.impl.cameraservice.processor.SurfaceExchanger;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.FoldProductDisplayUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import app.preview.surface.RequestBuilderPair;
import app.preview.surface.SurfaceListManagerImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractSurfaceProcessController implements SurfaceProcessController {
    private static final String TAG = "CSI_"
            + AbstractSurfaceProcessController.class.getSimpleName();
    /**
     * Polling plan for checkSurfaceMatchWithSurfaceSize: one immediate check, then retries with i
     * from 1 to 4, each after a 20 ms sleep. That makes at most five checks and about 80 ms of
     * waiting.
     */
    private static final int CHECK_SURFACE_SIZE_DELAY_TIME_MS = 20;
    private static final int MAX_CHECK_SURFACE_SIZE_TIMES = 5;
    private static final int ARRAY_IDX2 = 2;
    private static final int ARRAY_VIDEO_INDEX = 2;
    /**
     * Passed as the int argument of SurfaceEx.setScalingMode by setSurfaceScalingMode.
     */
    private static final int SURFACE_SACLING_TO_WINDOW = 1;

    private SurfaceBusinessCallback surfaceBusinessCallback;
    private SurfaceFactory surfaceSizeHelper;
    /**
     * Set true once a preview surface has been set up. Set false when the holder or size is null
     * or when notifyPreviewSurfaceUnAvailable runs; it is package-private so subclasses can read
     * it.
     */
    boolean isPreviewSurfaceAvailable = false;
    boolean isRealSurfaceAvailable = false;
    CaptureModeSwitchActionInterface captureModeSwitchAction = null;
    /**
     * Neither callback is assigned in this class, so the getters below return null until a
     * subclass setter stores one.
     */
    CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback;
    CameraService.CreateSurfaceCallback createSurfaceCallback;
    /**
     * Held by initPreviewSurfaceForSizeChanged and handed out by getInitPreviewSurfaceLock, so
     * other code can serialize with surface replacement.
     */
    final Object initPreviewSurfaceLock = new Object();
    private Context context;
    SurfaceExchanger exchangeProcessor;
    SurfaceCallback surfaceCallback;

    AbstractSurfaceProcessController(Context context, SurfaceCallback surfaceCallback, SurfaceFactory surfaceSizeHelper, SurfaceBusinessCallback businessCallback, SurfaceExchanger exchangeProcessor) {
        this.context = context;
        this.surfaceCallback = surfaceCallback;
        this.surfaceSizeHelper = surfaceSizeHelper;
        this.surfaceBusinessCallback = businessCallback;
        this.exchangeProcessor = exchangeProcessor;
    }

    /**
     * Blocks the calling thread. The origin preview surface is fetched again on each try, so a
     * surface replaced in the meantime is seen. An interrupt only cuts one sleep short and the
     * retries go on. Returns false if no try finds an inner surface that also passes the size
     * check.
     */
    private boolean checkSurfaceMatchWithSurfaceSize(Size previewSize) {
        SurfaceWrap previewSurface = getSurfaceLifeCycleManager().getOriginPreviewSurface();
        // for preview surface vs previewSize
        if (null != previewSurface.getInnerSurface() && CheckValidUtil.checkIfPreviewSurfaceValid(previewSurface.getInnerSurface(), previewSize)) {
            return true;
        }
        // The preview surface may be not updated, wait preview surface size
        // changed
        Log.warn(TAG, "preview surface is not match with previewSize, need to wait surface changed to expected size");
        for (int i = 1; i < MAX_CHECK_SURFACE_SIZE_TIMES; i++) {
            try {
                Thread.sleep(CHECK_SURFACE_SIZE_DELAY_TIME_MS);
            } catch (InterruptedException e) {
                Log.error(TAG, "InterruptedException Message = " + e.getMessage());
            }
            SurfaceWrap previewSurfaceRetry = getSurfaceLifeCycleManager().getOriginPreviewSurface();
            Log.info(TAG, "retry count : " + i);
            if (null != previewSurfaceRetry.getInnerSurface() && CheckValidUtil.checkIfPreviewSurfaceValid(previewSurfaceRetry.getInnerSurface(), previewSize)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If the subclass says the list's current preview surface can be kept, readiness is reported
     * at once and nothing is created. Otherwise creation is delegated to the lifecycle manager
     * together with the size helper.
     */
    private void initPreviewSurface(Object previewSurfaceHolder, Size previewSize, boolean isSwitchCamera) {
        Log.begin(TAG, "initPreviewSurface");
        if (!needCreatePreviewSurface(getSurfaceListManager().getPreviewSurface(), previewSize)) {
            Log.warn(TAG, "no need to create preview surface");
            this.surfaceCallback.onPreviewSurfaceReady();
            Log.end(TAG, "initPreviewSurface in no needCreatePreviewSurface");
            return;
        }
        getSurfaceLifeCycleManager().createPreviewSurface(previewSurfaceHolder, this.surfaceSizeHelper, previewSize, isSwitchCamera);
        Log.end(TAG, "initPreviewSurface");
    }

    private void notifyPreviewSurfaceReady(Size previewSize, boolean isSwitchCamera) {
        if (isSwitchCamera) {
            // the current camera is about to close, so the new surface is not announced
            Log.warn(TAG, "camera will be closed");
            return;
        }
        // If the surface never reaches the size within the retries, it is not added to the surface
        // list and no readiness is announced.
        if (!checkSurfaceMatchWithSurfaceSize(previewSize)) {
            return;
        }
        onPreviewSurfaceReady(previewSize);
    }

    /**
     * Returns false only when a preview surface is required but the origin one has no inner
     * surface yet; every other path returns true, including the two that create no session.
     * Example: an unchanged list, no sharing-surface removal, no force flag, and an available
     * session with a non-empty preview surface. That case re-applies targets to both builders and
     * reports the configured session without rebuilding it.
     */
    @Override
    public boolean applySurfacesChange(boolean forceCreateSession, @NonNull HwCallback.HwCaptureSessionStateCallback callback, @NonNull RequestBuilderPair builders, @NonNull SurfaceSizeHolder surfaceChangeInfo, boolean restartSingleSessionInTwins) {
        boolean surfaceListChanged = getSurfaceListManager().isSurfaceListChanged();
        boolean needRemoveSharingSurface = surfaceChangeInfo.isNeedRemoveSharingSurface();
        String temp1 = "hasSurfacesChanged=" + surfaceListChanged;
        String temp2 = ",forceCreateSession=" + forceCreateSession;
        String temp3 = ",needRemoveSharingSurface=" + needRemoveSharingSurface;
        String temp4 = ",isRestartSingleSessionInTwins=" + restartSingleSessionInTwins;
        Log.debug(TAG, "#camerasession# ", temp1 + temp2 + temp3 + temp4);
        boolean mCanCreateSession = true;
        if (!surfaceListChanged) {
            if (!needRemoveSharingSurface && !forceCreateSession) {
                // Reuse needs three things: an existing session, the callback reporting it
                // available, and a non-empty preview surface. Anything less takes the
                // without-configured path.
                if (this.surfaceCallback.getCaptureSession() != null && this.surfaceCallback.isSessionAvailable() && !CheckValidUtil.isEmpty(getSurfaceLifeCycleManager().getPreviewSurface())) {
                    Log.debug(TAG, "#camerasession# ", "applySurfacesChange cancel, session is already available");
                    this.applyTargets(builders.getFirstBuilder(), builders.getSecondBuilder());
                    this.surfaceCallback.noCreateSessionWithConfigured(callback);
                } else {
                    Log.debug(TAG, "#camerasession# ", "applySurfacesChange cancel, wait session available");
                    this.surfaceCallback.noCreateSessionWithoutConfigured(callback);
                }
                return mCanCreateSession;
            }
        }
        // With the default isSurfaceLessSupported, which returns true, this is true, so
        // needWaitPreviewSurfaceAvailable is only consulted when a subclass turns surfaceless
        // support off.
        boolean noWaitSurface = this.isSurfaceLessSupported() || !this.needWaitPreviewSurfaceAvailable();
        if (noWaitSurface || getSurfaceLifeCycleManager().getOriginPreviewSurface().getInnerSurface() != null) {
            Log.begin(TAG, "#camerasession# ", "doCreateSession " + temp1 + temp2 + temp3 + temp4);
            // Order matters: doCreateSession reads flag index 0 as reconfigure, 1 as
            // remove-sharing and 2 as restart-in-twins, and reads the sizes as preview, capture,
            // video.
            boolean[] flags = {surfaceChangeInfo.isReconfigure(), surfaceChangeInfo.isNeedRemoveSharingSurface(), restartSingleSessionInTwins};
            Size[] sizes = {surfaceChangeInfo.getPreviewSize(), surfaceChangeInfo.getCaptureSize(), surfaceChangeInfo.getVideoSize()};
            this.doCreateSession(callback, flags, builders.getFirstBuilder(), builders.getSecondBuilder(), sizes);
            Log.end(TAG, "#camerasession# ", "doCreateSession " + temp1 + temp2 + temp3 + temp4);
            return mCanCreateSession;
        } else {
            Log.debug(TAG, "#camerasession# ", "applySurfacesChange cancel, surface not ready");
            mCanCreateSession = false;
            return mCanCreateSession;
        }
    }

    /**
     * Steps run in a fixed order: remove sharing surfaces, destroy the old session, exchange the
     * surface list for the new sizes, then ask the callback to create the session. This way the
     * exchange only touches the list after the old session is gone. A null surfaceCallback stops
     * before any step runs.
     */
    void doCreateSession(HwCallback.HwCaptureSessionStateCallback callback, boolean[] booleans, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Size[] sizes) {
        if (surfaceCallback == null) {
            Log.warn(TAG, "#camerasession# ", "surfaceCallback is null");
            return;
        }

        // The collaborate status reported by FoldProductDisplayUtil forces removal even when the
        // caller did not ask for it.
        boolean removeSharingSurface = booleans[1] || FoldProductDisplayUtil.isCollaborateStatus(this.context);
        if (removeSharingSurface) {
            this.surfaceCallback.removeSharingSurface();
        }

        boolean restartSingleSessionInTwins = booleans[2];
        if (!restartSingleSessionInTwins) { // if dual twins camera, not need destroy capture session
            this.surfaceCallback.destroyCaptureSession();
        }

        Size previewSize = sizes[0];
        Size captureSize = sizes[1];
        Size videoSize = sizes[2];
        Log.info(TAG, "#camerasession# ", "previewSize is " + previewSize + ", captureSize is " + captureSize + ", videoSize is " + videoSize);
        Log.info(TAG, "#camerasurface# ", "before exchange surface, surfaceList:" + CheckValidUtil.getSurfacesInfo(getSurfaceListManager().getSurfaceList()));
        // The list manager's list is cast to CopyOnWriteArrayList, so any other list type throws
        // ClassCastException here. Each size is wrapped in a one-element list.
        this.exchangeSurfaceList(new SurfaceExchangeParams(Collections.singletonList(getSurfaceLifeCycleManager().getOriginPreviewSurface()), (CopyOnWriteArrayList<SurfaceWrap>) getSurfaceListManager().getSurfaceList(), Collections.singletonList(previewSize), Collections.singletonList(captureSize), Collections.singletonList(videoSize)), context, previewBuilder, captureBuilder);
        Log.info(TAG, "#camerasurface# ", "after exchange surface, surfaceList:" + CheckValidUtil.getSurfacesInfo(getSurfaceListManager().getSurfaceList()));
        boolean reconfigure = booleans[0];
        this.surfaceCallback.doCreateSession(callback, reconfigure, restartSingleSessionInTwins);
    }

    /**
     * With no inner surface nothing is added. Otherwise the callback decides whether the list
     * manager adds the origin preview surface silently or normally.
     */
    @Override
    public void exchangeCustomizedSurface(Size previewSize) {
        SurfaceWrap previewSurface = getSurfaceLifeCycleManager().getOriginPreviewSurface();
        if (previewSurface.getInnerSurface() == null) {
            Log.warn(TAG, "previewSurface is invalid");
            return;
        }

        if (surfaceCallback.shouldAddPreviewSurfaceSilently()) {
            Log.debug(TAG, "add origin preview surface silently, " + CheckValidUtil.getSurfacesInfo(Collections.singletonList(previewSurface)));
            getSurfaceListManager().addSurfaceSilently(previewSurface);
        } else {
            Log.debug(TAG, "add origin preview surface, " + CheckValidUtil.getSurfacesInfo(Collections.singletonList(previewSurface)));
            getSurfaceListManager().addSurface(previewSurface);
        }
    }

    /**
     * Here it only logs, so doCreateSession leaves the surface list as it was unless a subclass
     * overrides this.
     */
    @Override
    public void exchangeSurfaceList(SurfaceExchangeParams container, Context context, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        Log.info(TAG, "exchangeSurfaceList");
    }

    @Override
    public CameraService.AfterCreateSurfaceCallback getAfterSurfaceCallback() {
        return afterCreateSurfaceCallback;
    }

    @Override
    public CameraService.CreateSurfaceCallback getCreateSurfaceCallback() {
        return createSurfaceCallback;
    }

    @Override
    public Object getInitPreviewSurfaceLock() {
        return initPreviewSurfaceLock;
    }

    /**
     * Both managers are looked up through the business callback on every call rather than cached,
     * so this class always uses whatever the callback currently returns.
     */
    SurfaceLifeCycleManager getSurfaceLifeCycleManager() {
        return this.surfaceBusinessCallback.getSurfaceLifeCycleManager();
    }

    SurfaceListManagerImpl getSurfaceListManager() {
        return this.surfaceBusinessCallback.getSurfaceListManager();
    }

    /**
     * A null capture size skips creation without error.
     */
    @Override
    public void initCaptureSurface(Size captureSize, int flag, CaptureRequestBuilder builder) {
        if (captureSize != null) {
            this.getSurfaceLifeCycleManager().createCaptureSurface(flag, builder, captureSize);
        }
    }

    /**
     * Unlike the size-changed path, this runs without initPreviewSurfaceLock. The available flag
     * is set before notifyPreviewSurfaceReady, so it is already true even if the size check then
     * fails or a camera switch suppresses the notice.
     */
    void initPreviewSurfaceForFirstTime(Object previewSurfaceHolder, Size previewSize, boolean isSwitchCamera) {
        Log.info(TAG, "initPreviewSurfaceForFirstTime,previewSurfaceHolder = " + previewSurfaceHolder + ", previewSize is " + previewSize);
        if (previewSurfaceHolder == null || previewSize == null) {
            isPreviewSurfaceAvailable = false;
            return;
        }
        this.initPreviewSurface(previewSurfaceHolder, previewSize, isSwitchCamera);
        isPreviewSurfaceAvailable = true;
        this.notifyPreviewSurfaceReady(previewSize, isSwitchCamera);
    }

    @Override
    public void initPreviewSurfaceForSizeChanged(Object previewSurfaceHolder, Size previewSize, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, boolean isSwitchCamera) {
        Log.info(TAG, "initPreviewSurfaceForSizeChanged,previewSurfaceHolder = " + previewSurfaceHolder + ", previewSize is " + previewSize);
        // The whole replacement runs under the lock, so it cannot interleave with other holders of
        // getInitPreviewSurfaceLock.
        synchronized (this.initPreviewSurfaceLock) {
            if (previewSurfaceHolder == null || previewSize == null) {
                isPreviewSurfaceAvailable = false;
                return;
            }
            // Old surfaces go first: the lifecycle manager removes its preview surface, given both
            // builders, then the list's preview and wide surfaces are removed, so
            // initPreviewSurface starts from a list without them.
            getSurfaceLifeCycleManager().removePreviewSurface(previewBuilder, captureBuilder, previewSurfaceHolder, true);
            SurfaceWrap bottomSurface = getSurfaceListManager().getPreviewSurface();
            if (null != bottomSurface) {
                Log.debug(TAG, "remove old preview surface: " + CheckValidUtil.getSurfacesInfo(Collections.singletonList(bottomSurface)));
                getSurfaceListManager().removeSurface(bottomSurface);
            }
            getSurfaceListManager().removeSurface(getSurfaceListManager().getWideSurface());
            this.initPreviewSurface(previewSurfaceHolder, previewSize, isSwitchCamera);
            this.notifyPreviewSurfaceReady(previewSize, isSwitchCamera);
            // The recreate flag lives in the business callback and is cleared once the new surface
            // is in place.
            this.setRecreateSurface(false);
            isPreviewSurfaceAvailable = true;
        }
    }

    @Override
    public void notifyPreviewSurfaceUnAvailable() {
        isPreviewSurfaceAvailable = false;
    }

    /**
     * The origin preview surface is added to the list before the wide-surface, size-changed and
     * ready callbacks fire, so listeners find it already in the list.
     */
    protected void onPreviewSurfaceReady(Size previewSize) {
        Log.begin(TAG, "exchangeCustomizedSurface");
        this.exchangeCustomizedSurface(previewSize);
        surfaceCallback.onWideSurfaceAdd();
        Log.end(TAG, "exchangeCustomizedSurface");
        this.surfaceCallback.onPreviewSurfaceSizeChanged(previewSize);
        this.surfaceCallback.onPreviewSurfaceReady();
    }

    @Override
    public void refreshNormalPreviewSurface() {
        // overridden by subclasses that keep a separate normal preview surface
    }

    @Override
    public void setCaptureModeSwitchAction(CaptureModeSwitchActionInterface captureModeSwitchAction) {
        this.captureModeSwitchAction = captureModeSwitchAction;
    }

    @Override
    public void setRealSurfaceAvailable(boolean realSurfaceAvailable) {
        this.isRealSurfaceAvailable = realSurfaceAvailable;
    }

    protected void setRecreateSurface(boolean recreate) {
        this.surfaceBusinessCallback.setRecreateSurface(recreate);
    }

    /**
     * Looks up SurfaceEx.setScalingMode by reflection. If the class or method is absent or the
     * call fails with one of the five caught exceptions, the failure is only logged and nothing
     * reaches the caller.
     */
    protected void setSurfaceScalingMode(Surface surface) {
        try {
            Class<?> clazz = Class.forName("android.view.SurfaceEx");
            Method method = clazz.getDeclaredMethod("setScalingMode", Surface.class, int.class);
            // The null receiver requires setScalingMode to be static; anything it throws arrives
            // wrapped in InvocationTargetException.
            method.invoke(null, surface, SURFACE_SACLING_TO_WINDOW);
        } catch (ClassNotFoundException e) {
            Log.warn(TAG, "No surfaceEx class found.");
        } catch (NoSuchMethodException e) {
            Log.warn(TAG, "No surfaceEx method found.");
        } catch (IllegalAccessException e) {
            Log.warn(TAG, "IllegalAccessException.");
        } catch (InvocationTargetException e) {
            Log.warn(TAG, "InvocationTargetException.");
        } catch (IllegalArgumentException e) {
            Log.warn(TAG, "Argument exception.");
        }
    }

    /**
     * Reruns the ready sequence for a new size without the size polling in
     * notifyPreviewSurfaceReady, and only when an origin inner surface exists.
     */
    void updatePreviewSurface(Size previewSize) {
        if (getSurfaceLifeCycleManager().getOriginPreviewSurface().getInnerSurface() == null) {
            Log.warn(TAG, "preview surface is null, no need to update preview surface");
            return;
        }
        this.onPreviewSurfaceReady(previewSize);
    }

    @Override
    public abstract void applyTargets(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    /**
     * Default true lets applySurfacesChange build sessions without waiting for a preview surface.
     */
    @Override
    public boolean isSurfaceLessSupported() {
        return true;
    }

    /**
     * Consulted by initPreviewSurface with the list manager's preview surface; false skips
     * creation and reports ready at once.
     */
    @Override
    public abstract boolean needCreatePreviewSurface(SurfaceWrap previewSurface, Size previewSize);

    /**
     * Only read by applySurfacesChange when isSurfaceLessSupported is false. True there means no
     * session is built until the origin inner surface exists.
     */
    @Override
    public abstract boolean needWaitPreviewSurfaceAvailable();

    @Override
    public abstract void onCaptureSizeChanged(Size captureSize, int flag, CaptureRequestBuilder previewBuilder);

    @Override
    public abstract void onPreviewSizeChanged(PreviewSurfaceParams surfaceEntity, Size previewSize, Handler handler);

    @Override
    public abstract void onPreviewSurfaceSizeReady(PreviewSurfaceParams surfaceEntity, Size previewSize, Handler handler);

    @Override
    public abstract void onSurfaceAvailable(PreviewSurfaceParams surfaceEntity, Handler handler, Size previewSize, Size[] captureAndVideoSize, SurfaceManagerImpl.SurfaceToken callback);

    @Override
    public abstract void onSurfaceDestroyed(Object holder, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler handler, Handler handler2);

    @Override
    public abstract void preChangeSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Size previewSize, Object previewSurfaceHolder, boolean isSwitchCamera);

    @Override
    public abstract void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback callback, Handler handler, Handler handler2);

    @Override
    public abstract void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback callback, Handler handler, Handler handler2);
}
