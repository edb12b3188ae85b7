/*
 * Routes preview and capture surface work to one of several surface process controllers, chosen
 * per mode in onModeActive, and keeps the sizes, preview surface holder and recreate flag that it
 * hands to those controllers on each call. onModeActive must run before most other methods,
 * because they call straight into the current controller. Size changes, image-reader requests and
 * video size updates are posted to the caller's background handler, where new values are compared
 * with stored ones so unchanged input does no work. Surface and session events are forwarded on
 * the calling thread. Surface creation and removal go through the lifecycle and list managers that
 * the business callback supplies.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.ability.servicehost.GlobalSessionCamera;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.cameraservice.ICameraDependency;
import com.huawei.camera2.impl.cameraservice.ICaptureModeSwitchAction;
import com.huawei.camera2.impl.cameraservice.NormalModeSwitching;
import com.huawei.camera2.impl.cameraservice.NormalSwitchToServiceHostMode;
import com.huawei.camera2.impl.cameraservice.ServiceHostModeSwitching;
import com.huawei.camera2.impl.cameraservice.ServiceHostSwitchToNormalMode;
import com.huawei.camera2.impl.cameraservice.processor.ISurfaceExchanger;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.Arrays;
import java.util.List;

public class SurfaceBusinessProcessManager implements ISurfaceBusinessProcessManager {
    private static final String TAG = "CSI_" + SurfaceBusinessProcessManager.class.getSimpleName();
    /**
     * When true, the next posted preview size change removes the preview surface and rebuilds it
     * even if the size is unchanged. It is set by a mode switch into or out of a service-host
     * controller or by a replaced surface callback, and cleared by setPreviewSize or a quick
     * start.
     */
    private boolean shouldRecreateSurface = false;
    private Context mContext;
    private SurfaceCallback mSurfaceCallback;
    private SurfaceSizeHelper mSurfaceSizeHelper;
    private ISurfaceBusinessCallback mSurfaceBusinessCallback;
    private ISurfaceProcessController mSurfaceBusinessController;
    private Size mPreviewSize;
    /**
     * Null means no capture surface is wanted. onCameraOpened builds a JPEG capture surface only
     * when this is set.
     */
    private Size captureSize;
    private Object previewSurfaceHolder;
    /**
     * Compared with Arrays.equals, so a repeated array with the same contents does not force a
     * surface list change.
     */
    private int[] realCaptureSize;
    /**
     * Stays UNKNOWN until a capture size is applied or the camera opens with a capture size. The
     * removal branch of setCaptureSize leaves it untouched.
     */
    private int captureImageFormat = ImageFormat.UNKNOWN;
    private Size mVideoSize;
    private ISurfaceExchanger mExchangeProcessor;
    /**
     * Chosen together with the controller in onModeActive; prepareSurface asks it whether surfaces
     * must be built ahead of time.
     */
    private InitPreviewSurfaceStrategy mInitPreviewSurfaceStrategy;
    private ICameraDependency mCameraDependency;


    /**
     * The controller and strategy stay null here, so onModeActive has to be called before any
     * method that uses them.
     */
    SurfaceBusinessProcessManager(Context context, SurfaceCallback surfaceCallback,
                                  SurfaceSizeHelper surfaceSizeHelper, ISurfaceBusinessCallback surfaceFlowCallBack,
                                  ISurfaceExchanger exchangeProcessor, ICameraDependency cameraDependency) {
        mContext = context;
        mSurfaceCallback = surfaceCallback;
        mSurfaceSizeHelper = surfaceSizeHelper;
        mSurfaceBusinessCallback = surfaceFlowCallBack;
        this.mExchangeProcessor = exchangeProcessor;
        mCameraDependency = cameraDependency;
    }

    @Override
    public void onModeActive(String modeName, boolean isMainEntry, boolean isQuickStart) {
        Log.info(TAG, "onModeActive : " + modeName + ", isQuick : " + isQuickStart);

        // A quick start always gets a fresh quick-start controller and a service-host strategy,
        // and clears any pending recreate, without looking at the previous controller.
        if (isQuickStart) {
            setRecreateSurface(false);
            mInitPreviewSurfaceStrategy = new ServiceHostModeSwitchStrategy();
            mSurfaceBusinessController = new ServiceHostQuickStartProcessController(mContext, mSurfaceCallback,
                    mSurfaceSizeHelper, mSurfaceBusinessCallback, mExchangeProcessor);
            mSurfaceBusinessController.setCaptureModeSwitchAction(new ServiceHostModeSwitching());

        } else {
            // May return the current controller unchanged when the mode needs the same kind, so
            // its callbacks and state carry over.
            ISurfaceProcessController newOne = createSurfaceBusinessController(modeName, mExchangeProcessor, isMainEntry);
            boolean isNewServiceHost = (newOne instanceof ServiceHostSurfaceProcessController);
            // Read before the field is replaced below; if the assignment ran first, the old
            // controller's kind would be lost.
            boolean isOldServiceHost = (mSurfaceBusinessController != null
                    && mSurfaceBusinessController instanceof ServiceHostSurfaceProcessController);

            // Any switch that touches a service-host controller, on either side, makes the next
            // preview size change rebuild the preview surface.
            if (isNewServiceHost || isOldServiceHost) {
                setRecreateSurface(true);
            }
            mInitPreviewSurfaceStrategy = getInitPreviewSurfaceStrategy(isNewServiceHost || isOldServiceHost);
            mSurfaceBusinessController = newOne;
            // Maps the old and new kinds to a switch action. For example, normal to service host
            // gives isNewServiceHost true and isOldServiceHost false, which selects
            // NormalSwitchToServiceHostMode.
            mSurfaceBusinessController.setCaptureModeSwitchAction(createCaptureModeSwitchAction(isNewServiceHost, isOldServiceHost));
        }
    }

    private void setRecreateSurface(boolean flag) {
        shouldRecreateSurface = flag;
    }

    @Override
    public void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback createSurfaceCallback) {
        // Compared by reference. Passing the same callback again keeps the recreate flag as it is;
        // any other object, null included, sets it.
        CameraService.CreateSurfaceCallback oldCallback = mSurfaceBusinessController.getCreateSurfaceCallback();
        if (oldCallback != createSurfaceCallback) {
            setRecreateSurface(true);
        }
        mSurfaceBusinessController.setCreateSurfaceCallback(createSurfaceCallback);
    }

    @Override
    public void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback) {
        // Same reference check as setCreateSurfaceCallback, applied to the after-create callback.
        CameraService.AfterCreateSurfaceCallback oldCallback = mSurfaceBusinessController.getAfterSurfaceCallback();
        if (oldCallback != afterCreateSurfaceCallback) {
            setRecreateSurface(true);
        }
        mSurfaceBusinessController.setAfterSurfaceCallback(afterCreateSurfaceCallback);
    }

    /**
     * Covers all four combinations of the two flags: both true gives ServiceHostModeSwitching, new
     * only gives NormalSwitchToServiceHostMode, old only gives ServiceHostSwitchToNormalMode, and
     * neither gives NormalModeSwitching.
     */
    private ICaptureModeSwitchAction createCaptureModeSwitchAction(boolean isNewServiceHost, boolean isOldServiceHost) {
        ICaptureModeSwitchAction switchAction;

        if (isNewServiceHost && isOldServiceHost) {
            switchAction = new ServiceHostModeSwitching();
        } else if (isNewServiceHost && !isOldServiceHost) {
            switchAction = new NormalSwitchToServiceHostMode();
        } else if (!isNewServiceHost && isOldServiceHost) {
            switchAction = new ServiceHostSwitchToNormalMode();
        } else {
            switchAction = new NormalModeSwitching();
        }

        return switchAction;

    }

    @Override
    public boolean prepareSurface(Handler backgroundHandler, final CaptureRequestBuilder previewBuilder,
                                  final CaptureRequestBuilder captureBuilder, final boolean isWaitingCloseCameraDone) {
        Log.begin(TAG, "prepareSurface ");
        // Returns false without posting anything when the strategy does not need surfaces
        // prepared. True only means the work was queued, not that it has finished.
        if (mInitPreviewSurfaceStrategy.needPrepareSurface()) {
            backgroundHandler.post(new Runnable() {

                @Override
                public void run() {
                    Log.begin(TAG, "do prepareSurface");
                    mSurfaceBusinessController.initPreviewSurfaceForSizeChanged(previewSurfaceHolder, mPreviewSize,
                            previewBuilder, captureBuilder, isWaitingCloseCameraDone);
                    // The capture surface here is always JPEG at the stored capture size, whatever
                    // format setCaptureSize last used.
                    mSurfaceBusinessController.initCaptureSurface(captureSize, ImageFormat.JPEG, captureBuilder);
                    Log.end(TAG, "do prepareSurface");
                }
            });
            return true;
        } else {
            Log.end(TAG, "prepareSurface");
            return false;
        }
    }


    @Override
    public void preChangeSurface(final CaptureRequestBuilder previewBuilder, final CaptureRequestBuilder captureBuilder,
                                 final boolean isWaitingCloseCameraDone) {
        // Runs on the calling thread with the stored preview size and holder; nothing is posted.
        mSurfaceBusinessController.preChangeSurface(previewBuilder, captureBuilder, mPreviewSize, previewSurfaceHolder,
                isWaitingCloseCameraDone);
    }


    @Override
    public void setPreviewSize(final Size size, final CaptureRequestBuilder previewBuilder,
                               final CaptureRequestBuilder captureBuilder, Handler backgroundHandler, final Handler workHandler,
                               final boolean isWaitingCloseCameraDone) {
        Log.begin(TAG, "setPreviewSize");
        // All reads and writes of the preview size happen inside this runnable on the background
        // handler, after any earlier posts to it.
        backgroundHandler.post(new Runnable() {


            @Override
            public void run() {
                Log.begin(TAG, "doSetPreviewSize preivewSize is " + size);
                // The flag is cleared before the teardown, so a rebuild happens once per request.
                // This branch then falls through and applies the size even when it equals the
                // current one.
                if (shouldRecreateSurface) {
                    shouldRecreateSurface = false;
                    getSurfaceLifeCycleManager().removePreviewSurface(previewBuilder, captureBuilder,
                            previewSurfaceHolder, true);
                    getSurfaceLifeCycleManager().setOriginPreviewSurface(null);
                } else if (size != null && size.equals(mPreviewSize)) {
                    SurfaceWrap previewSurface = getSurfaceListManager().getPreviewSurface();
                    if (previewSurface == null) {
                        mSurfaceBusinessController.notifyPreviewSurfaceUnAvailable();
                    }

                    Log.end(TAG, "doSetPreviewSize no change");
                    return;

                }

                // Example: current 1920x1080, new 1280x720, no recreate pending. The size is
                // stored, the callback and the preview image reader are updated, and only then is
                // the controller told, so it sees the new size.
                mPreviewSize = size;
                mSurfaceCallback.onPreviewSizeChanged();
                getSurfaceLifeCycleManager().updateImageReaderForPreview(mPreviewSize, previewBuilder, captureBuilder);

                mSurfaceBusinessController.onPreviewSizeChanged(previewSurfaceHolder, mPreviewSize, previewBuilder,
                        captureBuilder, workHandler, isWaitingCloseCameraDone);

                Log.end(TAG, "doSetPreviewSize preivewSize is " + size);
            }
        });
        Log.end(TAG, "setPreviewSize");
    }

    @Override
    public void setCaptureSize(final Size size, final int imageFormat, final CaptureRequestBuilder captureBuilder,
                               Handler backgroundHandler) {
        Log.begin(TAG, "setCaptureSize " + size);
        backgroundHandler.post(new Runnable() {

            @Override
            public void run() {
                Log.begin(TAG, "do setCaptureSize");
                // A null size or a service-host controller removes the capture surface instead of
                // building one, and the size is still recorded so later comparisons and
                // onCameraOpened see it.
                if (size == null || (mSurfaceBusinessController instanceof ServiceHostSurfaceProcessController)) {
                    getSurfaceLifeCycleManager().removeCaptureSurface(captureBuilder);
                    captureSize = size;
                    Log.end(TAG, "do setCaptureSize remove capture surface");
                    return;
                } else if (size.equals(captureSize) && getSurfaceLifeCycleManager().getCaptureImageReader() != null
                        && captureImageFormat == imageFormat) {
                    Log.end(TAG, "do setCaptureSize no change");

                    return;
                }

                // Reached when the size, the format or the presence of an image reader differs.
                // For example, the same size with a new format rebuilds, and so does the same size
                // and format after the reader is gone.
                captureSize = size;
                captureImageFormat = imageFormat;
                mSurfaceBusinessController.onCaptureSizeChanged(captureSize, imageFormat, captureBuilder);
                Log.end(TAG, "do setCaptureSize");

            }
        });
        Log.end(TAG, "setCaptureSize");
    }

    @Override
    public void setRealCaptureSize(int[] value, Handler backgroundHandler) {
        Log.info(TAG, "setRealCaptureSize " + Arrays.toString(value));
        backgroundHandler.post(new Runnable() {

            @Override
            public void run() {
                // Arrays.equals treats two nulls as equal, so clearing an already null value does
                // nothing.
                if (!Arrays.equals(realCaptureSize, value)) {
                    Log.debug(TAG, "do setRealCaptureSize " + Arrays.toString(value));
                    realCaptureSize = value;
                    // Forces the surface list to count as changed; onSessionCreated resets this to
                    // false once a session exists.
                    getSurfaceListManager().forceSurfaceListChanged(true);
                }
            }
        });
    }

    @Override
    public void setVideoSize(final Size videoSize, Handler backgroundHandler) {
        Log.info(TAG, "setVideoSize " + videoSize);
        backgroundHandler.post(new Runnable() {

            @Override
            public void run() {
                Log.info(TAG, "do setVideoSize " + videoSize);
                // Only stored here; it takes effect when it is passed on to the controller in
                // applySurfacesChange or onSurfaceAvailable.
                mVideoSize = videoSize;
            }
        });
    }

    @Override
    public void acquirePreviewImageReader(final CameraService.ImageReaderCallback imageReaderCallback,
                                          Handler backgroundHandler) {
        Log.begin(TAG, "acquirePreviewImageReader");
        backgroundHandler.post(new Runnable() {

            @Override
            public void run() {
                // Uses the preview size read on the background thread, so a size change posted
                // earlier to the same handler is applied first.
                getSurfaceLifeCycleManager().acquirePreviewImageReader(mPreviewSize, imageReaderCallback);

            }
        });
        Log.end(TAG, "acquirePreviewImageReader");
    }

    @Override
    public boolean applySurfacesChange(boolean reconfigure,
                                       HwCallback.HwCaptureSessionStateCallback captureSessionStateCallback, boolean isHighSpeed,
                                       CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        // Passes the current holder and all three sizes, so the controller decides from stored
        // state rather than from the arguments alone.
        return mSurfaceBusinessController.applySurfacesChange(previewSurfaceHolder, reconfigure,
                captureSessionStateCallback, isHighSpeed, previewBuilder, captureBuilder, mPreviewSize, captureSize,
                mVideoSize);
    }

    @Override
    public void onSurfaceAvailable(final Object surface, Handler backgroundHandler,
                                   final Handler workHandler, final CaptureRequestBuilder previewBuilder,
                                   final CaptureRequestBuilder captureBuilder, final boolean isWaitingCloseCameraDone) {
        Log.begin(TAG, "onSurfaceAvailable");

        // The holder is stored before the controller is called, so later calls such as
        // applySurfacesChange and setPreviewSize use this surface.
        previewSurfaceHolder = surface;
        mSurfaceBusinessController.onSurfaceAvailable(previewSurfaceHolder, backgroundHandler, workHandler,
                previewBuilder, captureBuilder, isWaitingCloseCameraDone, mPreviewSize, captureSize, mVideoSize);

        Log.end(TAG, "onSurfaceAvailable");
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.begin(TAG, "onSurfaceChanged");
        // Only the size helper is updated; the controller and the stored preview size are not
        // involved.
        mSurfaceSizeHelper.onSurfaceChanged(width, height);
        Log.end(TAG, "onSurfaceChanged");
    }

    @Override
    public void onSurfaceDestroyed(final CaptureRequestBuilder previewBuilder,
                                   final CaptureRequestBuilder captureBuilder, final Handler backgroundHandler,
                                   final Handler workHandler) {
        Log.begin(TAG, "onSurfaceDestroyed");
        // The stored holder is not cleared here, so later calls still receive it until
        // onSurfaceAvailable replaces it.
        mSurfaceBusinessController.onSurfaceDestroyed(previewSurfaceHolder, previewBuilder, captureBuilder, backgroundHandler, workHandler);
        Log.end(TAG, "onSurfaceDestroyed");
    }

    @Override
    public void onCameraOpened(CaptureRequestBuilder captureBuilder) {
        if (captureSize != null) {
            // Recorded as JPEG to match the surface created next, so a later setCaptureSize with
            // the same size and JPEG does nothing while the reader exists.
            captureImageFormat = ImageFormat.JPEG;
            getSurfaceLifeCycleManager().createCaptureSurface(ImageFormat.JPEG, captureBuilder, captureSize);
        }
    }

    @Override
    public void onCameraClosed(final CaptureRequestBuilder previewBuilder,
                               final CaptureRequestBuilder captureBuilder) {
        // Passes false as the last flag, whereas the recreate path in setPreviewSize passes true
        // when removing the preview surface.
        getSurfaceLifeCycleManager().cleanUpAllSurface(previewBuilder, captureBuilder, previewSurfaceHolder, false);
    }


    @Override
    public void onSessionCreated() {
        // Clears the forced change that setRealCaptureSize set, now that a session has been
        // created.
        getSurfaceListManager().forceSurfaceListChanged(false);
    }

    @Override
    public void onFinalizeCaptureSessionCompleted(CaptureRequestBuilder previewBuilder,
                                                  CaptureRequestBuilder captureBuilder) {
        Log.begin(TAG, "applyTargets");
        // Runs on the calling thread once the session has been finalized; the controller applies
        // the request targets to both builders.
        mSurfaceBusinessController.applyTargets(previewBuilder, captureBuilder);
        Log.end(TAG, "applyTargets");
    }

    @Override
    public boolean isSurfacelessAvaliable(final List<SurfaceWrap> surfacesList) {
        boolean isSurfacelessAvaliable = false;
        // When the controller does not support surfaceless mode the result is always false and the
        // list is left untouched.
        boolean isSurfacelessSupported = mSurfaceBusinessController.isSurfacelessSupported();
        Log.info(TAG, "isSurfacelessAvaliable isSurfacelessSupported :" + isSurfacelessSupported);
        if (!isSurfacelessSupported) {
            //surfaceless resolution is only suit for O version

            Log.info(TAG, "isSurfacelessAvaliable surfaceless resolution is only suit for O version!");
        } else {
            // No holder yet means no preview surface to wait for, so surfaceless mode is
            // available.
            if (previewSurfaceHolder == null) {
                Log.info(TAG, "isSurfacelessAvaliable previewSurfaceHolder is null, surfaceless resolution is avaliable");
                isSurfacelessAvaliable = true;
            } else {
                SurfaceWrap previewSurface = getSurfaceListManager().getPreviewSurface();
                if (CheckValidUtil.isEmpty(previewSurface)) {
                    Log.info(TAG, "isSurfacelessAvaliable previewSurface is null, surfaceless resolution is avaliable");
                    isSurfacelessAvaliable = true;
                } else {
                    boolean isSurfaceSizeMatchWithPreviewSize = CheckValidUtil.checkIfPreviewSurfaceSizeMatchWithPreviewSize(previewSurface.getInnerSurface(), mPreviewSize);
                    // A preview surface whose size differs from the stored preview size makes
                    // surfaceless mode available. For example, a 1920x1080 surface with a 1280x720
                    // preview size is taken out of the caller's list.
                    if (!isSurfaceSizeMatchWithPreviewSize) {
                        isSurfacelessAvaliable = true;
                        Log.info(TAG, "isSurfacelessAvaliable,previewSurface is not match with current previewSize, remove it from surfaceList");
                        surfacesList.remove(previewSurface);
                    } else {
                        // A matching surface is added to the caller's list if it is not already
                        // there, so the list the caller passed in changes as a side effect; the
                        // result stays false.
                        if (!surfacesList.contains(previewSurface)) {
                            surfacesList.add(previewSurface);
                            Log.info(TAG, "isSurfacelessAvaliable add previewSurface to surfaceList,surfaceless resolution is not avaliable");
                        } else {
                            Log.info(TAG, "isSurfacelessAvaliable surfaceless resolution is not avaliable");
                        }
                    }
                }
            }
        }
        // True only when surfaceless mode is supported and there is no holder, no preview surface
        // or a size mismatch.
        return isSurfacelessAvaliable;

    }

    /* (non-Javadoc)
     * @see com.huawei.camera2.impl.cameraservice.surface.
     * ISurfaceBusinessProcessManager#getPreviewSize()
     */
    @Override
    public Size getPreviewSize() {
        // Null until a posted setPreviewSize has run, and also null after a null size has been
        // applied.
        return mPreviewSize;
    }

    /**
     * Fetched from the callback on each call rather than cached, so whatever manager the callback
     * currently returns is used.
     */
    private SurfaceLifeCycleManager getSurfaceLifeCycleManager() {
        return mSurfaceBusinessCallback.getSurfaceLifeCycleManager();
    }

    private SurfaceListManager getSurfaceListManager() {
        return mSurfaceBusinessCallback.getSurfaceListManager();
    }

    @Override
    public boolean needWaitPreviewSurfaceAvailable() {
        // Forwarded to the current controller, so the answer changes with each mode switch.
        return mSurfaceBusinessController.needWaitPreviewSurfaceAvailable();
    }

    private ISurfaceProcessController createSurfaceBusinessController(String modeName, ISurfaceExchanger exchangeProcessor, boolean isMainEntry) {

        ISurfaceProcessController newOne;

        // Service-host support depends on both the mode name and whether this is the main entry.
        if (GlobalSessionCamera.isServiceHostModeSupported(modeName, isMainEntry)) {
            if (mCameraDependency.isDualDeviceMode(modeName, isMainEntry)) {
                // A dual-device mode reuses an existing dual controller and builds one otherwise.
                if (mSurfaceBusinessController instanceof DualServiceHostSurfaceProcessController) {
                    newOne = mSurfaceBusinessController;
                } else {
                    newOne = new DualServiceHostSurfaceProcessController(mContext, mSurfaceCallback,
                            mSurfaceSizeHelper, mSurfaceBusinessCallback, exchangeProcessor);
                }
            } else if (mSurfaceBusinessController != null
                    && mSurfaceBusinessController instanceof ServiceHostSurfaceProcessController
                    && !(mSurfaceBusinessController instanceof DualServiceHostSurfaceProcessController)
                    && !(mSurfaceBusinessController instanceof ServiceHostQuickStartProcessController)) {
                // A plain service-host controller is reused only when it is neither the dual nor
                // the quick-start kind, so leaving a quick start or a dual mode builds a new one.
                newOne = mSurfaceBusinessController;
            } else {
                newOne = new ServiceHostSurfaceProcessController(mContext, mSurfaceCallback, mSurfaceSizeHelper,
                        mSurfaceBusinessCallback, exchangeProcessor);
            }
        } else {
            // Non-service-host modes reuse an existing normal controller and build one otherwise,
            // for example on the first call, when the field is still null.
            if (mSurfaceBusinessController instanceof NormalSurfaceProcessController) {
                newOne = mSurfaceBusinessController;
            } else {
                newOne = new NormalSurfaceProcessController(mContext, mSurfaceCallback, mSurfaceSizeHelper,
                        mSurfaceBusinessCallback, exchangeProcessor);
            }
        }
        return newOne;
    }

    private InitPreviewSurfaceStrategy getInitPreviewSurfaceStrategy(boolean needInitPreviewSurface) {
        // True selects the service-host strategy and false the normal one; onModeActive passes
        // true when either the old or the new controller is service-host.
        return needInitPreviewSurface ? new ServiceHostModeSwitchStrategy() : new NormalModeSwitchStategy();
    }

    @Override
    public void onPreviewSurfaceSizeReady(final Size previewSize, final CaptureRequestBuilder previewBuilder,
                                          final CaptureRequestBuilder captureBuilder, final Handler workHandler,
                                          final boolean isWaitingCloseCameraDone) {
        // A size that no longer matches the stored preview size is stale and is dropped. The
        // argument must not be null, since equals is called on it.
        if (!previewSize.equals(mPreviewSize)) {
            Log.error(TAG, "previewSize has changed,just return");
            return;
        }
        // Forwards the stored size and holder rather than the argument, though the two are equal
        // at this point.
        mSurfaceBusinessController.onPreviewSurfaceSizeReady(previewSurfaceHolder, mPreviewSize,
                previewBuilder, captureBuilder, workHandler, isWaitingCloseCameraDone);
    }


}
