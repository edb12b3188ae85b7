/*
 * Base controller that prepares the camera preview surface and turns surface-list changes into
 * capture-session rebuilds. initPreviewSurface creates a surface through the lifecycle manager
 * when the subclass asks for one. waitForPreviewSize then polls until that surface matches the
 * requested size, and addWideSurfaceAndNotify adds it to the surface list and fires the ready
 * callbacks. applySurfacesChange either reuses the current session or packs the size holder into
 * arrays for doCreateSession, which removes sharing surfaces, exchanges the surface list and asks
 * the callback to build the session. The size-changed path runs under initPreviewSurfaceLock.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.content.Context;
import android.provider.Settings;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.preview.surface.RequestBuilderPair;
import app.preview.surface.SurfaceListManagerImpl;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.impl.cameraservice.CaptureModeSwitchActionInterface;
import com.huawei.camera2.impl.cameraservice.processor.SurfaceExchanger;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import surfaceinfo.SurfaceUtils;
import com.huawei.camera2.surface.SurfaceWrap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Preview surface controller
 *
 */
public abstract class PreviewSurfaceController implements SurfaceProcessController {
    /**
     * Context
     */
    private Context context;
    /**
     * Surface exchanger
     */
    SurfaceExchanger surfaceExchanger;
    /**
     * Surface callback
     */
    SurfaceCallback surfaceCallback;
    /**
     * Create Surface CallBack
     */
    CameraService.CreateSurfaceCallback createSurfaceCallback;
    /**
     * After Create Surface CallBack
     */
    CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback;
    /**
     * flag of preview surface is available
     */
    boolean previewSurfaceAvailable = false;
    /**
     * Within this class it is only written, through setRealSurfaceAvailable.
     */
    boolean realSurfaceAvailable = false;
    /**
     * capture mode switch action
     */
    CaptureModeSwitchActionInterface captureModeSwitchAction = null;

    /**
     * Held for the whole of initPreviewSurfaceForSizeChanged and handed out by
     * getInitPreviewSurfaceLock so other code can serialize with a surface rebuild;
     * initPreviewSurfaceForFirstTime does not take it.
     */
    final Object initPreviewSurfaceLock = new Object();

    private SurfaceFactory surfaceFactory;
    /**
     * Source of the lifecycle and surface-list managers, asked again on every getter call rather
     * than cached, and the receiver of the recreate-surface flag.
     */
    private SurfaceBusinessCallback surfaceBusinessCallback;

    PreviewSurfaceController(Context context, SurfaceCallback surfaceCallback, SurfaceFactory surfaceFactory,
            SurfaceBusinessCallback surfaceBusinessCallback,
            SurfaceExchanger surfaceExchanger) {
        this.context = context;
        this.surfaceCallback = surfaceCallback;
        this.surfaceFactory = surfaceFactory;
        this.surfaceBusinessCallback = surfaceBusinessCallback;
        this.surfaceExchanger = surfaceExchanger;
    }

    /**
     * Creates a preview surface only when needCreatePreviewSurface returns true for the list's
     * current preview surface and previewSize; otherwise it reports the surface ready at once. It
     * leaves previewSurfaceAvailable to its callers.
     */
    private void initPreviewSurface(Size previewSize, Object previewSurfaceHolder, boolean isEnterSleepMode) {
        /** start counting time for "initPreviewSurface" */
        Log log = Log.begin(TAG, null, "initPreviewSurface");

        if (needCreatePreviewSurface(getSurfaceListManager().getPreviewSurface(), previewSize)) {
            getLifeCycleManager().createPreviewSurface(previewSurfaceHolder, surfaceFactory, previewSize, isEnterSleepMode);
        } else {
            Log.warn(TAG, "no need to create preview surface");
            surfaceCallback.onPreviewSurfaceReady();
        }

        /** record counting time for "initPreviewSurface" */
        log.end();
    }

    /**
     * waitting for preview surface match with setting
     */
    private void waitForPreviewSize(boolean isEnterSleepMode, Size previewSize) {
        // When the camera is about to close, the surface is neither checked nor added to the list,
        // and no ready callbacks fire from here.
        if (isEnterSleepMode) {
            Log.warn(TAG, "camera will be closed");
            return;
        }

        SurfaceWrap resultSurface = getLifeCycleManager().getOriginPreviewSurface();
        // The loop runs j = 1 to 4, so at most four more checks 20 ms apart, about 80 ms of
        // waiting before giving up.
        int retryCount = 5;
        // Starts true so a surface that already matches skips the loop; each failed retry sets it
        // false, so it ends false only when all four retries miss.
        boolean isMatched = true;
        if (resultSurface.getInnerSurface() == null || !SurfaceUtils.checkPreviewSurfaceMatches(resultSurface.getInnerSurface(), previewSize)) {
            Log.warn(TAG, "preview surface is not match with " +
                "previewSize, need to wait surface changed to expected size");
            for (int j = 1; j < retryCount; j++) {
                try {
                    // An interrupt is only logged and the loop keeps going; catching the exception
                    // clears the thread's interrupt status.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Log.error(TAG, "InterruptedException Message = " + e.getMessage());
                }

                // Fetched again on each pass rather than reusing the wrap read before the loop, so
                // a surface replaced in the meantime is seen.
                resultSurface = getLifeCycleManager().getOriginPreviewSurface();
                Log.debug(TAG, "retry count : " + j);
                if (resultSurface.getInnerSurface() != null && SurfaceUtils.checkPreviewSurfaceMatches(resultSurface.getInnerSurface(), previewSize)) {
                    isMatched = true;
                    break;
                } else {
                    isMatched = false;
                }
            }
        }

        // 当预览尺寸的surface没有创建成功的话就不需要创建广角surface
        if (isMatched == false) {
            // A mismatch after the retries leaves the surface out of the list and skips
            // onPreviewSurfaceReady, although both callers still set previewSurfaceAvailable to
            // true.
            return;
        }

        addWideSurfaceAndNotify(previewSize);
    }

    /**
     * Sets a scaling mode on the surface by calling the static setScalingMode(Surface, int) of
     * android.view.SurfaceEx through reflection with ROS_SCALING_MODE. Any lookup or call failure
     * is logged as a warning and otherwise ignored; an IllegalArgumentException keeps the default
     * reason text.
     */
    protected static void setSurfaceScalingMode(Surface surface) {
        String failReason = "Argument exception.";
        try {
            Class<?> surfaceClass = Class.forName("android.view.SurfaceEx");
            Method setScalingModeMethod = surfaceClass.getDeclaredMethod("setScalingMode", Surface.class, int.class);
            setScalingModeMethod.invoke(null, surface, ROS_SCALING_MODE);
            return;
        } catch (ClassNotFoundException e) {
            failReason = "No surfaceEx class found.";
        } catch (NoSuchMethodException e) {
            failReason = "No surfaceEx method found.";
        } catch (IllegalAccessException e) {
            failReason = "IllegalAccessException.";
        } catch (InvocationTargetException e) {
            failReason = "InvocationTargetException.";
        } catch (IllegalArgumentException e) {
        }
        Log.warn(TAG, failReason);
    }

    /**
     * arrayConditions holds the session hint, sharing session and force create at indexes 0, 1 and 2;
     * sizes holds preview, capture and video sizes at indexes 0, 1 and 2. Shorter arrays throw.
     */
    final void doCreateSession(HwCallback.HwCaptureSessionStateCallback sessionStateCallback, boolean[] arrayConditions, CaptureRequestBuilder firstBuilder,CaptureRequestBuilder secondBuilder, Size[] sizes) {
        boolean noSharingSurface;
        // With no callback there is nothing to tear down or build, so the method returns before
        // either array is read.
        if (surfaceCallback == null) {
            Log.warn(TAG, "surfaceCallback is null");
            return;
        }

        boolean isSharingSession = arrayConditions[1];
        if (isSharingSession) {
            surfaceCallback.removeSharingSurface();
        } else {
            // Outside a sharing session the sharing surface is still removed when the global
            // coordination_create_mode setting is 4; a null context or an absent setting (read as
            // 0) keeps it.
            if (context == null) {
                Log.error("FoldProductDisplayUtil", "isCollaborateStatus: context is null!");
                noSharingSurface = false;
            } else {
                int modeState = Settings.Global.getInt(context.getContentResolver(), "coordination_create_mode", 0);
                Log.info("FoldProductDisplayUtil", "getCollaborateStatus: " + modeState);
                // collaborate mode 4 also needs the sharing surface removed
                noSharingSurface = (modeState == 4);
            }
            if (noSharingSurface) {
                surfaceCallback.removeSharingSurface();
            }
        }
        boolean isNeedForceCreateSession = arrayConditions[2];
        // Unless a forced create is requested, the current capture session is destroyed before the
        // surface list is exchanged.
        if (!isNeedForceCreateSession) {
            surfaceCallback.destroyCaptureSession();
        }

        Size previewSize = sizes[0];
        Size captureSize = sizes[1];
        Size videoSize = sizes[2];
        Log.debug(TAG, "previewSize is " + previewSize
                + ", captureSize is " + captureSize + ", videoSize is " + videoSize);

        // Each size goes in as a one-element list beside the origin preview surface. The manager's
        // list is cast to CopyOnWriteArrayList, which throws ClassCastException for any other list
        // type. The base exchangeSurfaceList only logs.
        Log.debug(TAG, "before exchange surface, surfaceList:"
                + SurfaceUtils.toLogString(getSurfaceListManager().getSurfaceList()));
        /* Filter out and change surfaces in the surface list */
        exchangeSurfaceList(
                new SurfaceProcessController.SurfaceExchangeParams(
                        Collections.singletonList(getLifeCycleManager().getOriginPreviewSurface()),
                        (CopyOnWriteArrayList<SurfaceWrap>) getSurfaceListManager().getSurfaceList(),
                        Collections.singletonList(previewSize),
                        Collections.singletonList(captureSize),
                        Collections.singletonList(videoSize)),
                context, firstBuilder, secondBuilder);
        Log.debug(TAG, "after exchange surface, surfaceList:"
                + SurfaceUtils.toLogString(getSurfaceListManager().getSurfaceList()));

        // Index 0 reaches the callback as isEnterSleepMode; when called from applySurfacesChange
        // it holds the size holder's isReconfigure value.
        boolean isEnterSleepMode = arrayConditions[0];
        surfaceCallback.doCreateSession(sessionStateCallback, isEnterSleepMode, isNeedForceCreateSession);
    }

    /**
     * Returns true when it rebuilds the session or hands off to an existing one. It returns false
     * only when the preview surface must be waited for and is not there yet. Example:
     * isSurfaceLessSupported false and needWaitPreviewSurfaceAvailable true give isNeedSession
     * false, so a null inner origin surface cancels. With the base isSurfaceLessSupported
     * returning true, that branch is not reached.
     */
    @Override
    public final boolean applySurfacesChange(boolean isEnterSleepMode, @NonNull HwCallback.HwCaptureSessionStateCallback sessionStateCallback, @NonNull RequestBuilderPair builderPair,
            @NonNull SurfaceSizeHolder sizeHolder, boolean param) {
        boolean hasSurfacesChanged = getSurfaceListManager().isSurfaceListChanged();
        boolean isSharingSession = sizeHolder.isWideAngle();
        String description = "hasSurfacesChanged="
                + hasSurfacesChanged
                + ",forceCreateSession="
                + isEnterSleepMode
                + ",needRemoveSharingSurface="
                + isSharingSession
                + ",isRestartSingleSessionInTwins=" + param;
        Log.info(TAG, description);

        // When the list is unchanged, no wide-angle sharing is requested and the sleep flag is
        // false, nothing is rebuilt. A live session with a valid preview surface just gets the
        // builders' targets reapplied; otherwise the callback is told to wait for the session
        // without configuring it.
        if (!hasSurfacesChanged && !isSharingSession && !isEnterSleepMode) {
            if (surfaceCallback.getCaptureSession() != null
                    && surfaceCallback.isSessionAvailable()
                    && !SurfaceUtils.isInvalid(getLifeCycleManager().getPreviewSurface())) {
                Log.infoWithDomain(TAG, Log.Domain.WKF, "applySurfacesChange cancel, session is already available");
                applyTargets(builderPair.getFirstBuilder(), builderPair.getSecondBuilder());
                surfaceCallback.noCreateSessionWithConfigured(sessionStateCallback);
            } else {
                Log.info(TAG, "applySurfacesChange cancel, wait session available");
                surfaceCallback.noCreateSessionWithoutConfigured(sessionStateCallback);
            }
            return true;
        }
        boolean isNeedSession = isSurfaceLessSupported() || !needWaitPreviewSurfaceAvailable();
        if (!isNeedSession && getLifeCycleManager().getOriginPreviewSurface().getInnerSurface() == null) {
            Log.info(TAG, "applySurfacesChange cancel, surface not ready");
            return false;
        }

        Log log = Log.begin(TAG, Log.Domain.WKF, "doCreateSession " + description);
        // Index order must match what doCreateSession reads: the session hint (high speed), wide
        // angle, then param as force create.
        final boolean[] arrayConditions = {sizeHolder.isReconfigure(), sizeHolder.isWideAngle(), param};
        // The holder's picture size sits at index 2, which doCreateSession reads as the video
        // size.
        Size[] sizes = {sizeHolder.getPreviewSize(), sizeHolder.getCaptureSize(),
                sizeHolder.getPictureSize()};
        // The builders are handed over preview first, as applyTargets receives them above.
        doCreateSession(sessionStateCallback, arrayConditions, builderPair.getFirstBuilder(),
                builderPair.getSecondBuilder(), sizes);
        log.end();

        return true;
    }

    @Override
    public abstract void applyTargets(CaptureRequestBuilder firstBuilder, CaptureRequestBuilder secondBuilder);

    final SurfaceLifeCycleManager getLifeCycleManager() {
        return surfaceBusinessCallback.getSurfaceLifeCycleManager();
    }

    final SurfaceListManagerImpl getSurfaceListManager() {
        return surfaceBusinessCallback.getSurfaceListManager();
    }

    /**
     * Unlike the size-changed path, this runs without initPreviewSurfaceLock and removes no
     * earlier surfaces. A null holder or size only clears previewSurfaceAvailable. Otherwise the
     * flag is set true before waitForPreviewSize, even if the size never matches.
     */
    final void initPreviewSurfaceForFirstTime(Size previewSize, Object previewSurfaceHolder,boolean isEnterSleepMode) {
        Log.debug(TAG, "initPreviewSurfaceForFirstTime,previewSurfaceHolder = " + previewSurfaceHolder + ", previewSize is " + previewSize);
        if (previewSurfaceHolder == null || previewSize == null) {
            previewSurfaceAvailable = false;
            return;
        }

        initPreviewSurface(previewSize, previewSurfaceHolder, isEnterSleepMode);
        previewSurfaceAvailable = true;
        waitForPreviewSize(isEnterSleepMode, previewSize);
    }

    /**
     * Adds the lifecycle manager's origin preview surface to the surface list, silently or not as
     * the callback decides. Nothing is added when the wrap holds no inner surface.
     */
    @Override
    public void exchangeCustomizedSurface(Size previewSize) {
        SurfaceWrap originPreviewSurface = getLifeCycleManager().getOriginPreviewSurface();
        if (originPreviewSurface.getInnerSurface() == null) {
            Log.warn(TAG, "previewSurface is invalid");
            return;
        }

        if (surfaceCallback.shouldAddPreviewSurfaceSilently()) {
            Log.info(TAG, "add origin preview surface silently, "
                    + SurfaceUtils.toLogString(Collections.singletonList(originPreviewSurface)));
            getSurfaceListManager().addSurfaceSilently(originPreviewSurface);
        } else {
            Log.info(TAG, "add origin preview surface, "
                    + SurfaceUtils.toLogString(Collections.singletonList(originPreviewSurface)));
            getSurfaceListManager().addSurface(originPreviewSurface);
        }
    }

    /**
     * Because the base version only logs, doCreateSession leaves the surface list as it was unless
     * a subclass overrides this.
     */
    @Override
    public void exchangeSurfaceList(SurfaceProcessController.SurfaceExchangeParams surfaceExchangeParams, Context context, CaptureRequestBuilder firstBuilder, CaptureRequestBuilder secondBuilder) {
        Log.debug(TAG, "exchangeSurfaceList");
    }

    /**
     * Rebuilds the preview surface for a new size under initPreviewSurfaceLock. The lifecycle
     * manager drops its preview surface, the list loses the old preview and wide surfaces, and
     * then creation, the size wait and list insertion run again. A null holder or size only clears
     * previewSurfaceAvailable.
     */
    @Override
    public final void initPreviewSurfaceForSizeChanged(Object previewSurfaceHolder, Size previewSize, CaptureRequestBuilder builder, CaptureRequestBuilder builder2, boolean isEnterSleepMode) {
        Log.debug(TAG, "initPreviewSurfaceForSizeChanged,previewSurfaceHolder = " + previewSurfaceHolder + ", previewSize is " + previewSize);
        synchronized (initPreviewSurfaceLock) {
            if (previewSurfaceHolder == null || previewSize == null) {
                previewSurfaceAvailable = false;
                return;
            }

            getLifeCycleManager().removePreviewSurface(builder, builder2, previewSurfaceHolder, true);

            SurfaceWrap oldSurface = getSurfaceListManager().getPreviewSurface();
            if (oldSurface != null) {
                Log.info(TAG, "remove old preview surface: " + SurfaceUtils.toLogString(Collections.singletonList(oldSurface)));
                getSurfaceListManager().removeSurface(oldSurface);
            }
            getSurfaceListManager().removeSurface(getSurfaceListManager().getWideSurface());
            initPreviewSurface(previewSize, previewSurfaceHolder, isEnterSleepMode);
            waitForPreviewSize(isEnterSleepMode, previewSize);
            // Clears the business callback's recreate-surface flag once the rebuild has run,
            // whether or not the size matched.
            setRecreateSurface(false);

            previewSurfaceAvailable = true;
        }
    }

    /**
     * 是否不需要创建surface，默认true
     */
    @Override
    public boolean isSurfaceLessSupported() {
        // Returning true lets applySurfacesChange go on to doCreateSession even when no preview
        // surface exists yet.
        return true;
    }

    @Override
    public abstract boolean needCreatePreviewSurface(SurfaceWrap previewSurfaceWrap, Size previewSize);

    @Override
    public abstract boolean needWaitPreviewSurfaceAvailable();

    @Override
    public final void notifyPreviewSurfaceUnAvailable() {
        // Only the flag changes; surfaces and session stay, and a later SurfaceAvailableTask run
        // will rebuild the surface because the flag is false.
        previewSurfaceAvailable = false;
    }

    @Override
    public void refreshNormalPreviewSurface() {
    }

    /**
     * Marks a replaced create-surface callback: the surface list counts as changed, so the next
     * applySurfacesChange builds a new session with the surfaces the new callback gives.
     *
     * @param changed whether a callback was replaced
     */
    final void setCallbackChanged(boolean changed) {
        getSurfaceListManager().forceSurfaceListChanged(changed);
    }

    @Override
    public final CameraService.CreateSurfaceCallback getCreateSurfaceCallback() {
        return createSurfaceCallback;
    }

    @Override
    public final CameraService.AfterCreateSurfaceCallback getAfterSurfaceCallback() {
        return afterCreateSurfaceCallback;
    }

    @Override
    public final Object getInitPreviewSurfaceLock() {
        return initPreviewSurfaceLock;
    }


    @Override
    public final void setCaptureModeSwitchAction(CaptureModeSwitchActionInterface captureModeSwitchAction) {
        this.captureModeSwitchAction = captureModeSwitchAction;
    }

    protected final void setRecreateSurface(boolean isNeedRecreateSurface) {
        surfaceBusinessCallback.setRecreateSurface(isNeedRecreateSurface);
    }

    /**
     * Creates the capture surface through the lifecycle manager in the given format, sized by
     * previewSize; a null size returns without creating anything.
     */
    @Override
    public final void initCaptureSurface(Size previewSize, int format, CaptureRequestBuilder builder) {
        if (previewSize == null) {
            return;
        }

        getLifeCycleManager().createCaptureSurface(format, builder, previewSize);
    }

    /**
     * Fires onWideSurfaceAdd, onPreviewSurfaceSizeChanged and onPreviewSurfaceReady in that order
     * after the list insertion; only the insertion and the first notice are inside the timing log.
     */
    protected final void addWideSurfaceAndNotify(Size previewSize) {
        /** counting for exchangeCustomizedSurface */
        Log log = Log.begin(TAG, null, "exchangeCustomizedSurface");
        exchangeCustomizedSurface(previewSize);

        surfaceCallback.onWideSurfaceAdd();

        log.end();
        surfaceCallback.onPreviewSurfaceSizeChanged(previewSize);
        surfaceCallback.onPreviewSurfaceReady();
    }

    @Override
    public final void setRealSurfaceAvailable(boolean isRealSurfaceAvailable) {
        this.realSurfaceAvailable = isRealSurfaceAvailable;
    }

    protected static final int ROS_SCALING_MODE = 1;
    private static final String TAG = "a";
}
