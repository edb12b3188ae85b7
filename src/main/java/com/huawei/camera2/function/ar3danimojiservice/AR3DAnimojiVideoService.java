/*
 * Runs the AR 3D Animoji video function: it builds the GL render thread, opens an AR client whose
 * VGA, metadata and depth surfaces it adds to the camera session, and reacts to each completed
 * preview capture. The capture callback registered in attach polls the render thread's face-defect
 * flag to disable the black screen service while a defect persists and re-enable it once it
 * clears, and shows a tip when the sensor distance hint changes to 1. The render thread reference
 * is shared between GL setup and the capture callback under this object's lock. isAvailable has to
 * run before initHwArClient for the structured-light surfaces to be added.
 */
package com.huawei.camera2.function.ar3danimojiservice;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.ConditionVariable;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.BaseArVideoFunction;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PropertiesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SurfaceUtil;
import com.huawei.camera2ex.CaptureResultEx;
import com.squareup.otto.Subscribe;

import java.util.Collections;

import android.content.Context;

/**
 * Video manager of AR mode.
 */
public class AR3DAnimojiVideoService extends BaseArVideoFunction {
    private static final String TAG = AR3DAnimojiVideoService.class.getSimpleName();
    /**
     * Written in setGlRenderThread and read by the capture callback, both under the lock on this
     * object.
     */
    protected AR3DAnimojiGLRenderThread mAnimojiVideoGLRenderThread;
    private CameraService mCameraService;
    private CameraEnvironment mCameraEnvironment;
    private Drawable mCurrentDrawable;
    /**
     * Replaced by the instance checkInit returns in initHwArClient; setGlRenderThread hands it to
     * the render thread only if it already exists.
     */
    private OsgiPluginUtil mVideoOsgiPluginUtil;
    private SurfaceWrap mVideoVGASurfaceWrap;
    private SurfaceWrap mVideoMetaDataSurfaceWrap;
    private SurfaceWrap mVideoDepthSurfaceWrap;
    /**
     * Last state requested from the black screen service, true meaning enabled; it is compared
     * before each call so enable and disable are sent only on a change.
     */
    private boolean mEnableBlackScreenFlag = true;
    /**
     * Consecutive capture results that reported a face defect; any result without one resets it to
     * 0.
     */
    private int mFaceDefectCount = 0;
    /**
     * Last sensor distance hint seen, null until the first result that carries one.
     */
    private Byte currentFaceDistance;
    /**
     * Set by isAvailable; decides whether initHwArClient adds the metadata and depth surfaces.
     */
    private boolean mStructuredLightSupported = false;

    /**
     * Runs for each completed capture of the preview flow it is added to in attach.
     */
    private HwCaptureCallback mCaptureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult totalCaptureResult) {
            syncNativeProcess(totalCaptureResult);
        }
    };

    /**
     * Construction method.
     * @param bundleContext bundleContext
     * @param configuration FunctionConfiguration
     */
    public AR3DAnimojiVideoService(Context bundleContext, FunctionConfiguration configuration) {
        super(bundleContext, configuration);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        mCameraEnvironment = cameraEnvironment;
        mCameraService = cameraEnvironment.get(CameraService.class);
        Log.d(TAG, "in here");
    }

    @Override
    public void preAttach(Mode mode) {
        Log.begin(TAG, "preAttach");
        super.preAttach(mode);
        Log.end(TAG, "preAttach");
    }

    @Override
    public void attach(Mode mode) {
        preCaptureHandler = getPreCaptureHandler();
        super.attach(mode);
        // Registered after the base attach, so defect and distance handling start only once
        // attached; detach removes the same callback.
        mode.getPreviewFlow().addCaptureCallback(mCaptureCallback);
    }

    @Override
    public void detach() {
        // Guarded because mode may be null here; the callback is removed before the base detach
        // runs.
        if (mode != null) {
            mode.getPreviewFlow().removeCaptureCallback(mCaptureCallback);
        }
        super.detach();
        // If a face defect left the black screen disabled, it is re-enabled so that state does not
        // outlast the function.
        if ( blackScreenService != null && mEnableBlackScreenFlag != true ) {
            blackScreenService.enableBlackScreen();
            mEnableBlackScreenFlag = true;
            Log.d(TAG, "detach enableBlackScreen!");
        }
    }

    @Override
    public BaseGLRenderThread setGlRenderThread() {
        // Starts closed; it is passed to the render thread, and the wait below ends when it is
        // opened or after 2000 ms.
        final ConditionVariable waitGLInitCondition = new ConditionVariable(false);
        // The render thread gets a 720x960 size while displayResolution is set to 960x720, the
        // same dimensions swapped.
        AR3DAnimojiGLRenderThread mAR3DAnimojiGLRenderThread = new AR3DAnimojiGLRenderThread(context, pluginContext, getSurfaceView(),
                displayPreviewSize, new Size(720, 960), waitGLInitCondition, frameUpdateListener);
        displayResolution = new Size(960, 720);
        mAR3DAnimojiGLRenderThread.setOrientation(currentOrientation);
        if (mVideoOsgiPluginUtil != null) {
            mAR3DAnimojiGLRenderThread.setOsgiPluginUtil(mVideoOsgiPluginUtil);
            mVideoOsgiPluginUtil.initCameraEnvironment(mCameraEnvironment);
        }
        // Published under the same lock syncNativeProcess takes when it reads the field from the
        // capture callback.
        synchronized (this) {
            mAnimojiVideoGLRenderThread = mAR3DAnimojiGLRenderThread;
        }
        // Block for gl initialized fully
        waitGLInitCondition.block(2000);
        // The result of block is not checked, so after 2000 ms the thread is returned whether or
        // not the condition was opened.
        return mAR3DAnimojiGLRenderThread;
    }

    @Override
    public boolean doInFirstFrame() {
        // Returns false when there is no mode or the preview flow reports that its surface update
        // failed; otherwise true, whether or not a material is restored.
        boolean ret = true;
        Log.d(TAG, "onFirstFrameUpdated");
        if (mode == null) {
            Log.w(TAG, "onFirstFrameUpdated ignored, mode == null.");
            ret = false;
        } else {
            if ((mode.getPreviewFlow() instanceof PreviewFlowImpl)) {
                Log.d(TAG, "onSurfaceUpdated");
                if (!((PreviewFlowImpl) mode.getPreviewFlow()).onSurfaceUpdated()) {
                    return false;
                }
            }
            // Update drawable
            if (StringUtil.isEmptyString(persistValueWriter.readMaterial(""))) {
                Log.d(TAG, "value in null!");
            } else {
                // The persisted material, read with an empty default, is reapplied on the first
                // frame; an empty stored value is only logged.
                setCurrentMaterial(persistValueWriter.readMaterialPath(""),
                        persistValueWriter.readMaterial(""));
            }
        }
        return ret;
    }

    @Override
    public void setCurrentMaterial(String path, String value) {
        Log.d(TAG, "setMaterial " + value);
        // A material chosen before the render thread exists is dropped, and currentMaterial keeps
        // its old value.
        if (baseGlRenderThread == null) {
            Log.d(TAG, "setMaterial ignored, mGLCosplayRenderThread is null");
            return;
        }
        currentMaterial = value;
        // An empty value clears the effect; a null value is not equal to "" and goes to the lookup
        // branch.
        if ("".equals(currentMaterial)) {
            ((AR3DAnimojiGLRenderThread) baseGlRenderThread).setEffectType("");
        } else {
            mCurrentDrawable = AnimojiUtil.getTipPictureByValue(path, value);
            // For a value with no material item, getPathByValue returns the preset material
            // directory, which contains AR3DAnimojiMode, so the effect type becomes that
            // directory; an item whose local path lacks that segment leaves the effect unchanged.
            if (AnimojiUtil.getPathByValue(path, value).contains("AR3DAnimojiMode")) {
                ((AR3DAnimojiGLRenderThread) baseGlRenderThread).setEffectType(AnimojiUtil.getPathByValue(path, value));
            }
        }
    }

    private void syncNativeProcess(TotalCaptureResult totalCaptureResult) {
        synchronized (this) {
            // The defect flag is polled once per capture result; until setGlRenderThread has run,
            // nothing is polled.
            if (mAnimojiVideoGLRenderThread != null) {
                onFaceDefect(mAnimojiVideoGLRenderThread.onFaceDefect());
            }
        }
        Byte faceDistance = totalCaptureResult.get(CaptureResultEx.HUAWEI_SENSOR_DISTANCE_HINT);
        // The tip is shown only when the hint changes to 1: hints 0, 1, 1, 0, 1 show it twice, and
        // a result without the hint changes nothing.
        if (faceDistance != null && (currentFaceDistance == null || !currentFaceDistance.equals(faceDistance))) {
            if (faceDistance == 1) {
                tipService.showToast(pluginContext.getString(2131428594), 2000);
            }
            currentFaceDistance = faceDistance;
        }
    }

    /**
     * Drives the black screen from the per-result defect flag. A clear result resets the count
     * and, if the screen was disabled, re-enables it and reports the detection. With a defect the
     * screen is disabled once; on the 31st consecutive defect restoreBlackScreen sets the flag
     * back to true, so the disable is sent again and the count restarts at 1, repeating every 30
     * results after that.
     */
    private void onFaceDefect(boolean defectFlag) {
        if (!defectFlag ) {
            mFaceDefectCount = 0;
            if (blackScreenService != null && mEnableBlackScreenFlag != true) {
                blackScreenService.enableBlackScreen();
                mEnableBlackScreenFlag = true;
                ReporterWrap.atAr3dAnimojiFaceDetected();
                Log.d(TAG, "enableBlackScreen!");
            }
        } else {
            if (mFaceDefectCount == 30) {
                restoreBlackScreen();
                mFaceDefectCount = 0;
            }
            if (blackScreenService != null && mEnableBlackScreenFlag != false) {
                blackScreenService.disableBlackScreen();
                mEnableBlackScreenFlag = false;
                Log.d(TAG, "disableBlackScreen!");
            }
            mFaceDefectCount++;
        }
    }

    @Override
    protected void initHwArClient() {
        Log.d(TAG, "initHwARClient");
        // The instance returned by checkInit replaces the new one, and all later calls go to it.
        mVideoOsgiPluginUtil = new OsgiPluginUtil();
        mVideoOsgiPluginUtil = mVideoOsgiPluginUtil.checkInit((Activity) context);
        mVideoOsgiPluginUtil.initHwARClient(context);

        Surface vgaSurface = mVideoOsgiPluginUtil.getVGASurface();
        if (vgaSurface != null) {
            // Structured-light Animoji mode and the frame rate are requested only when the AR
            // client provides a VGA surface.
            applyRequest(Key.STRUCTURED_LIGHT_3DANIMOJIMODE, (byte) 0x1);

            // 60 fps by default; the previewfps30 property read as true lowers it to a fixed 30.
            Range<Integer> fpsRange = new Range<Integer>(60, 60);
            if (PropertiesUtil.getBoolean("previewfps30", false)) {
                fpsRange = new Range<Integer>(30, 30);
            }
            applyRequest(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
            mVideoVGASurfaceWrap = new SurfaceWrap(vgaSurface, "ar_vga_preview", 1);
            Log.d(TAG, "addSurfaceWraps mVGASurfaceWrap");
            mCameraService.addSurfaceWraps(Collections.singletonList(mVideoVGASurfaceWrap));
        }

        // Depends on isAvailable having run earlier; while the flag is false these two surfaces
        // are never added.
        if (mStructuredLightSupported) {
            Surface metaDataSurface = mVideoOsgiPluginUtil.getMetaDataSurface();
            if (metaDataSurface != null) {
                mVideoMetaDataSurfaceWrap = new SurfaceWrap(metaDataSurface,
                        "small_size_preview", 1);
                Log.d(TAG, "addSurfaceWraps mMetaDataSurfaceWrap");
                mCameraService.addSurfaceWraps(Collections.singletonList(mVideoMetaDataSurfaceWrap));
            }

            Surface depthSurface = mVideoOsgiPluginUtil.getDepthSurface();
            if (depthSurface != null) {
                mVideoDepthSurfaceWrap = new SurfaceWrap(depthSurface,
                        "ar_depth_preview", 1);
                Log.d(TAG, "addSurfaceWraps mDepthSurfaceWrap");
                mCameraService.addSurfaceWraps(Collections.singletonList(mVideoDepthSurfaceWrap));
            }
        }
    }

    @Override
    protected void deInitHwArClient() {
        Log.d(TAG, "call CameraService.abortCaptures()");
        // Captures are aborted before any surface leaves the session, and the AR client is
        // released last.
        mCameraService.abortCaptures();
        if (!SurfaceUtil.isEmpty(mVideoVGASurfaceWrap)) {
            Log.d(TAG, "removeSurfaceWraps mVGASurfaceWrap");
            mCameraService.removeSurfaceWraps(Collections.singletonList(mVideoVGASurfaceWrap));
        }
        if (!SurfaceUtil.isEmpty(mVideoMetaDataSurfaceWrap)) {
            Log.d(TAG, "removeSurfaceWraps mMetaDataSurfaceWrap");
            mCameraService.removeSurfaceWraps(Collections.singletonList(mVideoMetaDataSurfaceWrap));
        }
        if (!SurfaceUtil.isEmpty(mVideoDepthSurfaceWrap)) {
            Log.d(TAG, "removeSurfaceWraps mDepthSurfaceWrap");
            mCameraService.removeSurfaceWraps(Collections.singletonList(mVideoDepthSurfaceWrap));
        }
        Log.d(TAG, "call osgiPluginUtil.deInitHwARClient()");
        if (mVideoOsgiPluginUtil != null) {
            mVideoOsgiPluginUtil.deInitHwARClient();
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // Records structured-light support as a side effect before leaving the availability answer
        // to the base class; initHwArClient reads it.
        mStructuredLightSupported = CameraUtil.isStructuredLightSupported(characteristics);
        return super.isAvailable(characteristics);
    }

    @Override
    public void restoreBlackScreen() {
        // Only resets the local flag and sends nothing to the service, so the next defect result
        // issues disableBlackScreen again and the next clear result issues nothing.
        mEnableBlackScreenFlag = true;
    }


    /**
     * Otto calls these handlers for events posted on a bus this object is registered with; each
     * forwards to the matching base class handler.
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged ar3DAnimojiOrientationChangedEvent) {
        Log.d(TAG, "onOrientationChanged");
        super.orientationChanged(ar3DAnimojiOrientationChangedEvent);
    }

    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged ar3DAnimojiGpsLocationChangedEvent) {
        super.gpsLocationChanged(ar3DAnimojiGpsLocationChangedEvent);
    }

    @Subscribe
    public void onPreviewBlurStatus(GlobalChangeEvent.PreviewBlurStatus ar3DAnimojiPreviewBlurStatusEvent) {
        super.previewBlurStatus(ar3DAnimojiPreviewBlurStatusEvent);
    }
}
