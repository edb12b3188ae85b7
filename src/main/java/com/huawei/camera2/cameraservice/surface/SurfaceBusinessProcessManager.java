/*
 * Tracks the camera preview, capture and video sizes and the preview surface holder, and hands
 * surface work to a mode-specific surface process controller and to the life-cycle and list
 * managers reached through the business callback. onModeActive picks or reuses that controller, a
 * preview-preparation strategy and a mode-switch action. Several methods use
 * mSurfaceBusinessController directly, so onModeActive must have run first; the others go through
 * getSurfaceBusinessController, which builds a controller from the persisted mode when none
 * exists. Size setters post their work to the background handler, so the size fields change on
 * that handler's thread when the runnable runs, not when the setter returns. Entering or leaving a
 * service-host controller sets shouldRecreateSurface, and the next posted setPreviewSize then
 * tears down and rebuilds the preview surface.
 */
package com.huawei.camera2.cameraservice.surface;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.impl.cameraservice.ICaptureModeSwitchAction;
import com.huawei.camera2.impl.cameraservice.NormalModeSwitching;
import com.huawei.camera2.impl.cameraservice.NormalSwitchToServiceHostMode;
import com.huawei.camera2.impl.cameraservice.ServiceHostModeSwitching;
import com.huawei.camera2.impl.cameraservice.ServiceHostSwitchToNormalMode;
import com.huawei.camera2.cameraservice.processor.ISurfaceExchanger;
import com.huawei.camera2.entry.IEntryStateQuery;
import com.huawei.camera2.servicehostprocess.GlobalSessionCamera;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SurfaceUtil;
import com.huawei.camera2.utils.Util;

import java.util.Arrays;
import java.util.List;

public class SurfaceBusinessProcessManager implements ISurfaceBusinessProcessManager {
    private static final String TAG = "CSI_" + SurfaceBusinessProcessManager.class.getSimpleName();
    protected SurfaceCallback mSurfaceCallback;

    protected ISurfaceProcessController mSurfaceBusinessController;
    protected SurfaceSizeHelper mSurfaceSizeHelper;
    protected Context mContext;

    /**
     * Kept as a plain Object and passed unchanged to the controller and life-cycle manager; set
     * only in onSurfaceAvailable, and while it is null isSurfacelessAvaliable reports surfaceless
     * as available.
     */
    protected Object previewSurfaceHolder;
    protected Size mPreviewSize;
    protected Size captureSize;
    /**
     * Used only as the comparison baseline in setRealCaptureSize; any change in contents forces
     * the surface list to be marked changed.
     */
    protected int[] realCaptureSize;
    protected Size mVideoSize;
    private ISurfaceExchanger mExchangeProcessor;
    private IEntryStateQuery mEntryStateQuery;
    protected ISurfaceBusinessCallback mSurfaceBusinessCallback;
    /**
     * Set by onModeActive when the old or new controller is service-host, and by
     * setCreateSurfaceCallback when the callback instance differs; the next setPreviewSize run
     * consumes and clears it.
     */
    protected boolean shouldRecreateSurface = false;
    /**
     * Stays 0 until setCaptureSize or onCameraOpened sets it; setCaptureSize compares it with the
     * requested format so that the same size with a new format still rebuilds the capture surface.
     */
    protected int captureImageFormat = 0;

    /**
     * Assigned only in onModeActive, so prepareSurface needs onModeActive to have run first.
     */
    private InitPreviewSurfaceStrategy mInitPreviewSurfaceStrategy;

    /**
     * constructor
     *  @param context context
     * @param surfaceCallback surfaceCallbcak
     * @param surfaceSizeHelper surfaceSizeHelper
     * @param surfaceFlowCallBack surface business callback
     * @param exchangeProcessor exchange Processor
     * @param entryStateQuery entry state query
     */
    public SurfaceBusinessProcessManager(Context context, SurfaceCallback surfaceCallback,
                                         SurfaceSizeHelper surfaceSizeHelper, ISurfaceBusinessCallback surfaceFlowCallBack,
                                         ISurfaceExchanger exchangeProcessor, IEntryStateQuery entryStateQuery) {
        mContext = context;
        mSurfaceCallback = surfaceCallback;
        mSurfaceSizeHelper = surfaceSizeHelper;
        mSurfaceBusinessCallback = surfaceFlowCallBack;
        mExchangeProcessor = exchangeProcessor;
        mEntryStateQuery = entryStateQuery;
    }

    @Override
    public void onModeActive(String modeName, boolean isMainEntry) {
        // The returned controller may be the current instance when it already has the required
        // type, so the flags below compare controller types, not identities; e.g. switching
        // between two normal modes keeps the same controller and leaves both flags false.
        ISurfaceProcessController newFlowManager = createSurfaceBusinessController(modeName, mExchangeProcessor, isMainEntry);
        boolean newModeHasServiceHostMode = newFlowManager instanceof ServiceHostSurfaceProcessController;
        boolean oldModeHasServiceHostMode = (mSurfaceBusinessController != null
                && mSurfaceBusinessController instanceof ServiceHostSurfaceProcessController);
        if (newModeHasServiceHostMode || oldModeHasServiceHostMode) {
            shouldRecreateSurface = true;
        }
        // The service-host strategy is chosen when either side of the switch is service-host,
        // matching the condition that set shouldRecreateSurface.
        mInitPreviewSurfaceStrategy = getInitPreviewSurfaceStrategy(newModeHasServiceHostMode || oldModeHasServiceHostMode ? true : false);
        mSurfaceBusinessController = newFlowManager;
        mSurfaceBusinessController.setCaptureModeSwitchAction(createCaptureModeSwitchAction(newModeHasServiceHostMode, oldModeHasServiceHostMode));
    }

    @Override
    public void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback callBack) {
        // Compared by reference: a different callback object, even an equivalent one, flags the
        // preview surface for recreation on the next setPreviewSize.
        CameraService.CreateSurfaceCallback oldCallback = mSurfaceBusinessController.getCreateSurfaceCallback();
        if (oldCallback != callBack) {
            shouldRecreateSurface = true;
        }
        mSurfaceBusinessController.setCreateSurfaceCallback(callBack);
    }

    /**
     * Maps the (new, old) service-host flags to one of four actions: both true gives
     * ServiceHostModeSwitching, only new gives NormalSwitchToServiceHostMode, only old gives
     * ServiceHostSwitchToNormalMode, neither gives NormalModeSwitching.
     */
    private ICaptureModeSwitchAction createCaptureModeSwitchAction(boolean newModeHasServiceHostMode, boolean oldModeHasServiceHostMode) {
        ICaptureModeSwitchAction action;
        if (newModeHasServiceHostMode && oldModeHasServiceHostMode) {
            action = new ServiceHostModeSwitching();
        } else if (newModeHasServiceHostMode && !oldModeHasServiceHostMode) {
            action = new NormalSwitchToServiceHostMode();
        } else if (!newModeHasServiceHostMode && oldModeHasServiceHostMode) {
            action = new ServiceHostSwitchToNormalMode();
        } else {
            action = new NormalModeSwitching();
        }
        return action;
    }

    @Override
    public boolean prepareSurface(Handler backgroundHandler, final CaptureRequestBuilder previewBuilder,
                                  final CaptureRequestBuilder captureBuilder, final boolean isWaitingCloseCameraDone) {
        Log.begin(TAG, "prepareSurface ");
        // When the strategy asks for preparation, the work is posted and true returns at once;
        // false means nothing was posted and the caller must handle surfaces itself.
        if (mInitPreviewSurfaceStrategy.needPrepareSurface()) {
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do prepareSurface");
                    // The holder and sizes are read when the runnable runs, so size updates posted
                    // earlier to the same handler are already applied.
                    mSurfaceBusinessController.initPreviewSurfaceForSizeChanged(previewSurfaceHolder, mPreviewSize, previewBuilder, captureBuilder, isWaitingCloseCameraDone);
                    // The capture surface is always initialized as JPEG here, whatever
                    // captureImageFormat currently holds.
                    mSurfaceBusinessController.initCaptureSurface(captureSize, ImageFormat.JPEG, captureBuilder);
                    Log.end(TAG, "do prepareSurface");
                }
            });
            return true;
        }
        Log.end(TAG, "prepareSurface");
        return false;
    }

    @Override
    public void preChangeSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                                 boolean isWaitingCloseCameraDone) {
        // Runs synchronously on the caller's thread with whatever preview size and holder are
        // stored at that moment.
        mSurfaceBusinessController.preChangeSurface(previewBuilder, captureBuilder, mPreviewSize, previewSurfaceHolder, isWaitingCloseCameraDone);
    }

    @Override
    public void setPreviewSize(final Size size, final CaptureRequestBuilder previewBuilder,
                               final CaptureRequestBuilder captureBuilder, Handler backgroundHandler,
                               final Handler workHandler, final boolean isWaitingCloseCameraDone) {
        Log.begin(TAG, "setPreviewSize");
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.begin(TAG, "doSetPreviewSize preivewSize is " + size);
                // Recreation takes precedence over the unchanged-size shortcut: after removing the
                // preview surface and clearing the origin surface, execution falls through, so the
                // size is stored and listeners notified even when it equals mPreviewSize.
                if (shouldRecreateSurface) {
                    shouldRecreateSurface = false;
                    getSurfaceLifeCycleManager().removePreviewSurface(previewBuilder, captureBuilder, previewSurfaceHolder, true);
                    getSurfaceLifeCycleManager().setOriginPreviewSurface(null);
                } else if (mPreviewSize != null && size.equals(mPreviewSize)) {
                    SurfaceWrap surfaceWrap = getSurfaceListManager().getPreviewSurface();
                    if (surfaceWrap == null) {
                        mSurfaceBusinessController.notifyPreviewSurfaceUnAvailable();
                    }
                    Log.end(TAG, "doSetPreviewSize no change");
                    return;
                }

                // Stored before the callbacks so that any of them reading getPreviewSize see the
                // new value.
                mPreviewSize = size;

                mSurfaceCallback.onPreviewSizeChanged();
                getSurfaceLifeCycleManager().updateImageReaderForPreview(mPreviewSize, previewBuilder, captureBuilder);
                mSurfaceBusinessController.onPreviewSizeChanged(previewSurfaceHolder, mPreviewSize, previewBuilder, captureBuilder, workHandler, isWaitingCloseCameraDone);
                Log.end(TAG, "doSetPreviewSize preivewSize is " + size);
            }
        });
        Log.end(TAG, "setPreviewSize");
    }

    @Override
    public void setCaptureSize(final Size size, final int imageFormat, final CaptureRequestBuilder captureBuilder, Handler backgroundHandler) {
        Log.begin(TAG, "setCaptureSize " + size);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.begin(TAG, "do setCaptureSize");
                // A null size or a service-host controller removes the capture surface and records
                // the size, possibly null, without touching captureImageFormat; onCameraOpened
                // then creates no capture surface while captureSize is null.
                if (size == null || mSurfaceBusinessController instanceof ServiceHostSurfaceProcessController) {
                    getSurfaceLifeCycleManager().removeCaptureSurface(captureBuilder);
                    captureSize = size;
                    Log.end(TAG, "do setCaptureSize remove capture surface");
                    return;
                }
                // Skipped only when size and format both match and a capture reader still exists;
                // e.g. the same size requested after the reader was removed, or with a different
                // format, goes on to rebuild the capture surface.
                if (captureSize != null && size.equals(captureSize)
                        && getSurfaceLifeCycleManager().getCaptureImageReader() != null
                        && captureImageFormat == imageFormat) {
                    Log.end(TAG, "do setCaptureSize no change");
                    return;
                }
                captureSize = size;
                captureImageFormat = imageFormat;
                mSurfaceBusinessController.onCaptureSizeChanged(captureSize, imageFormat, captureBuilder);
                Log.end(TAG, "do setCaptureSize");
            }
        });
        Log.end(TAG, "setCaptureSize");
    }

    @Override
    public void setRealCaptureSize(final int[] value, Handler backgroundHandler) {
        Log.i(TAG, "setRealCaptureSize " + Arrays.toString(value));
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Arrays.equals compares contents and treats two nulls as equal, so a new array
                // holding the same values changes nothing.
                if (!Arrays.equals(realCaptureSize, value)) { // if no change, no need to update SurfaceList
                    Log.d(TAG, "do setRealCaptureSize " + Arrays.toString(value));
                    realCaptureSize = value;
                    // Passing true forces the list to be treated as changed; onSessionCreated
                    // later resets this with false.
                    getSurfaceListManager().forceSurfaceListChanged(true); // forceSurfaceListChanged to update surfacelist if exists
                }
            }
        });
    }

    @Override
    public void setVideoSize(final Size size, Handler backgroundHandler) {
        Log.i(TAG, "setVideoSize " + size);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "do setVideoSize " + size);
                // Only stored here; applySurfacesChange and onSurfaceAvailable pass it to the
                // controller.
                mVideoSize = size;
            }
        });
    }

    @Override
    public void acquirePreviewImageReader(final CameraService.ImageReaderCallback imageReaderCallback, Handler backgroundHandler) {
        Log.begin(TAG, "acquirePreviewImageReader");
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // mPreviewSize is read at run time, after any setPreviewSize posted earlier to the
                // same handler.
                getSurfaceLifeCycleManager().acquirePreviewImageReader(mPreviewSize, imageReaderCallback);
            }
        });
        Log.end(TAG, "acquirePreviewImageReader");
    }

    @Override
    public void applySurfacesChange(boolean isForceCreateSession, final CameraCaptureSession.StateCallback captureStateCallback,
                                    boolean highFrame, final CaptureRequestBuilder previewBuilder, final CaptureRequestBuilder captureBuilder) {
        // Goes through the lazy getter, so this works even before onModeActive as long as an entry
        // state query was supplied.
        getSurfaceBusinessController().applySurfacesChange(previewSurfaceHolder, isForceCreateSession, captureStateCallback,
                highFrame, previewBuilder, captureBuilder, mPreviewSize, captureSize, mVideoSize);
    }

    @Override
    public void onSurfaceAvailable(Object surfaceHolder, final Handler backgroundHandler, final Handler workHandler, final CaptureRequestBuilder previewBuilder,
                                   final CaptureRequestBuilder captureBuilder, final boolean isWaitingCloseCameraDone, boolean needCreateSession) {
        Log.begin(TAG, "onSurfaceAvailable");
        // Stored before delegating; onSurfaceDestroyed and onCameraClosed reuse this holder, and
        // neither of them clears it.
        previewSurfaceHolder = surfaceHolder;
        getSurfaceBusinessController().onSurfaceAvailable(previewSurfaceHolder, backgroundHandler, workHandler, previewBuilder,
                captureBuilder, isWaitingCloseCameraDone, needCreateSession, mPreviewSize, captureSize, mVideoSize);
        Log.end(TAG, "onSurfaceAvailable");
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {
        Log.begin(TAG, "onSurfaceChanged");
        // Only the size helper is told about the new dimensions; the controller is not called
        // here.
        mSurfaceSizeHelper.onSurfaceChanged(width, height);
        Log.end(TAG, "onSurfaceChanged");
    }

    @Override
    public void onSurfaceDestroyed(final CaptureRequestBuilder previewBuilder, final CaptureRequestBuilder captureBuilder,
                                   final Handler backgroundHandler, final Handler workHandler) {
        Log.begin(TAG, "onSurfaceDestroyed");
        getSurfaceBusinessController().onSurfaceDestroyed(previewSurfaceHolder, previewBuilder, captureBuilder, backgroundHandler, workHandler);
        Log.end(TAG, "onSurfaceDestroyed");
    }

    @Override
    public void onCameraOpened(CaptureRequestBuilder captureBuilder) {
        // Creates the capture surface only when a capture size is already known, and resets the
        // format to JPEG so a later same-size JPEG request in setCaptureSize is treated as
        // unchanged.
        if (captureSize != null) {
            captureImageFormat = ImageFormat.JPEG;
            getSurfaceLifeCycleManager().createCaptureSurface(ImageFormat.JPEG, captureBuilder, captureSize);// first init capture surface
        }
    }

    @Override
    public void onCameraClosed(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        getSurfaceLifeCycleManager().cleanUpAllSurface(previewBuilder, captureBuilder, previewSurfaceHolder, false);
    }

    @Override
    public void onSessionCreated() {
        // Clears the forced-change flag that setRealCaptureSize may have set.
        getSurfaceListManager().forceSurfaceListChanged(false);
    }

    @Override
    public void onFinalizeCaptureSessionCompleted(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        Log.begin(TAG, "applyTargets");
        getSurfaceBusinessController().applyTargets(previewBuilder, captureBuilder);
        Log.end(TAG, "applyTargets");
    }

    @Override
    public boolean isSurfacelessAvaliable(List<SurfaceWrap> surfaceList) {
        // The checks run in this order: unsupported returns false; no holder returns true; no
        // preview surface in the list returns true; a size mismatch removes the surface from the
        // given list and returns true; otherwise the surface is added if absent and false is
        // returned. The surfaceList argument is modified in place.
        boolean isSurfacelessSupported = mSurfaceBusinessController.isSurfacelessSupported();
        Log.i(TAG, "isSurfacelessAvaliable isSurfacelessSupported :" + isSurfacelessSupported);
        if (!isSurfacelessSupported) {
            Log.i(TAG, "isSurfacelessAvaliable surfaceless resolution is only suit for O version!");
            return false;
        }
        if (previewSurfaceHolder == null) {
            Log.i(TAG, "isSurfacelessAvaliable previewSurfaceHolder is null, surfaceless resolution is avaliable");
            return true;
        }
        SurfaceWrap previewSurfaceWrap = getSurfaceListManager().getPreviewSurface();
        if (SurfaceUtil.isEmpty(previewSurfaceWrap)) {
            Log.i(TAG, "isSurfacelessAvaliable previewSurface is null, surfaceless resolution is avaliable");
            return true;
        }

        // The stored preview surface is checked against mPreviewSize; when the util reports a
        // mismatch, that stale surface is dropped from the caller's list rather than configured.
        if (!Util.checkIfPreviewSurfaceSizeMatchWithPreviewSize(previewSurfaceWrap.mSurface, mPreviewSize)) {
            Log.i(TAG, "isSurfacelessAvaliable,previewSurface is not match with current previewSize, remove it from surfaceList");
            surfaceList.remove(previewSurfaceWrap);
            return true;
        }
        // Ensures the caller's list carries the matching preview surface, because surfaceless
        // configuration is not used in this case.
        if (!surfaceList.contains(previewSurfaceWrap)) {
            surfaceList.add(previewSurfaceWrap);
            Log.i(TAG, "isSurfacelessAvaliable add previewSurface to surfaceList,surfaceless resolution is not avaliable");
            return false;
        }
        Log.i(TAG, "isSurfacelessAvaliable surfaceless resolution is not avaliable");
        return false;
    }

    @Override
    public Size getPreviewSize() {
        return mPreviewSize;
    }

    protected SurfaceLifeCycleManager getSurfaceLifeCycleManager() {
        return mSurfaceBusinessCallback.getSurfaceLifeCycleManager();
    }

    protected SurfaceListManager getSurfaceListManager() {
        return mSurfaceBusinessCallback.getSurfaceListManager();
    }

    @Override
    public boolean needWaitPreviewSurfaceAvailable() {
        return getSurfaceBusinessController().needWaitPreviewSurfaceAvailable();
    }

    private ISurfaceProcessController createSurfaceBusinessController(String modeName, ISurfaceExchanger exchangeProcessor,
                                                                      boolean isMainEntry) {
        // Selection order is normal, then dual-device service-host, then single service-host; an
        // existing controller of the required type is returned as is, so its state survives mode
        // switches between compatible modes.
        if (!GlobalSessionCamera.isServiceHostModeSupported(modeName, isMainEntry)) {
            if (mSurfaceBusinessController == null || !(mSurfaceBusinessController instanceof NormalSurfaceProcessController)) {
                return new NormalSurfaceProcessController(mContext, mSurfaceCallback, mSurfaceSizeHelper,
                        mSurfaceBusinessCallback, exchangeProcessor);
            } else {
                return mSurfaceBusinessController;
            }
        }
        if (CameraUtil.isDualDeviceMode(modeName, isMainEntry)) {
            if (mSurfaceBusinessController == null || !(mSurfaceBusinessController instanceof DualServiceHostSurfaceProcessController)) {
                return new DualServiceHostSurfaceProcessController(mContext, mSurfaceCallback, mSurfaceSizeHelper,
                        mSurfaceBusinessCallback, exchangeProcessor);
            } else {
                return mSurfaceBusinessController;
            }
        }
        // A dual controller is explicitly excluded from reuse so that single service-host modes
        // get their own ServiceHostSurfaceProcessController.
        if (mSurfaceBusinessController == null || !(mSurfaceBusinessController instanceof ServiceHostSurfaceProcessController)
                || mSurfaceBusinessController instanceof DualServiceHostSurfaceProcessController) {
            return new ServiceHostSurfaceProcessController(mContext, mSurfaceCallback, mSurfaceSizeHelper,
                    mSurfaceBusinessCallback, exchangeProcessor);
        }
        return mSurfaceBusinessController;
    }

    private ISurfaceProcessController getSurfaceBusinessController() {
        // If construction fails because mEntryStateQuery is null, the field stays null and callers
        // receive null.
        if (mSurfaceBusinessController == null) {
            initCreateCaptureSessionFlow();
        }
        return mSurfaceBusinessController;
    }

    private void initCreateCaptureSessionFlow() {
        Log.d(TAG, "mSurfaceBusinessController is null, initCreateCaptureSessionFlow");
        if (mEntryStateQuery == null) {
            Log.e(TAG, "mEntryStateQuery is null");
            return;
        }
        // Reads the persisted mode for the current entry type, passing the photo mode class name
        // as the default.
        String persistMode = PreferencesUtil.readPersistMode(mEntryStateQuery.getEntryType(), "com.huawei.camera2.mode.photo.PhotoMode");
        // Unlike onModeActive, this path sets neither the preview strategy nor a mode-switch
        // action, and it does not touch shouldRecreateSurface.
        mSurfaceBusinessController = createSurfaceBusinessController(persistMode, mExchangeProcessor, mEntryStateQuery.isMainEntry());
    }

    private InitPreviewSurfaceStrategy getInitPreviewSurfaceStrategy(boolean hosMode) {
        if (hosMode) {
            return new ServiceHostModeSwitchStrategy();
        }
        return new NormalModeSwitchStategy();
    }

    @Override
    public void onPreviewSurfaceSizeReady(Size previewSize, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                                          Handler workHandler, boolean isWaitingCloseCameraDone) {
        // Drops stale notifications whose size no longer matches the stored preview size,
        // including when mPreviewSize is still null; previewSize itself must be non-null.
        if (!previewSize.equals(mPreviewSize)) {
            Log.e(TAG, "previewSize has changed,just return");
            return;
        }
        mSurfaceBusinessController.onPreviewSurfaceSizeReady(previewSurfaceHolder, mPreviewSize, previewBuilder,
                captureBuilder, workHandler, isWaitingCloseCameraDone);
    }
}
