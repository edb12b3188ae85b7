/*
 * Runs an animated 3D face effect during GIF capture. It sets up an AR client plugin that supplies
 * extra camera output surfaces, drives a GL render thread that draws the chosen material, and
 * reacts to the camera result of each frame. init stores the camera service, and isAvailable
 * records structured-light support. initHwArClient then adds the surfaces and capture settings,
 * and deInitHwArClient removes them. attach registers a capture callback whose results feed the
 * face-defect and face-distance checks, which toggle the black screen and show toasts. detach
 * unregisters that callback and re-enables the black screen if it was left off.
 */
package com.huawei.camera2.function.ar3danimojiservice;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.BaseArGifFunction;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PropertiesUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SurfaceUtil;
import com.huawei.camera2ex.CaptureResultEx;
import com.squareup.otto.Subscribe;

import java.util.Collections;

import android.content.Context;

public class AR3DAnimojiGifService extends BaseArGifFunction {
    private static final String TAG = AR3DAnimojiGifService.class.getSimpleName();
    private CameraService mCameraService;
    private int currentCamra;
    private OsgiPluginUtil mGifOsgiPluginUtil;
    private SurfaceWrap mGifVGASurfaceWrap;
    private SurfaceWrap mGifMetaDataSurfaceWrap;
    private SurfaceWrap mGifDepthSurfaceWrap;
    private CameraEnvironment mCameraEnvironment;
    /**
     * True while the black screen is enabled, or before this class has touched it. It is set false
     * only after a call to disableBlackScreen, so enable and disable are each sent once per change
     * of state.
     */
    private boolean mEnableBlackScreenFlag = true;
    private boolean isCameraTipsShow = false;
    /**
     * Number of consecutive frames for which the render thread reported a face defect. Any frame
     * without a defect resets it to zero.
     */
    private int mFaceDefectCount = 0;
    /**
     * Last distance hint read from a capture result. It stays null until the first result that
     * carries one, so the first non-null hint always counts as a change.
     */
    private Byte currentFaceDistance;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by setGlRenderThread. It is read under the instance lock in syncNativeProcess, and
     * releaseGifRenderSrfTex releases its GIF texture through it.
     */
    protected AR3DAnimojiGLRenderThread mAnimojiGifGLRenderThread;
    /**
     * Written by isAvailable. initHwArClient adds the metadata and depth surfaces only when this
     * is true, so isAvailable must run before it.
     */
    private boolean mStructuredLightSupported = false;
    /**
     * Handed to the render thread in doInFirstFrame. When the thread reports that the face is
     * gone, it shows a toast for 2000 ms.
     */
    private OnFaceDisappearListener mShowToastOnFaceDisappear = new OnFaceDisappearListener() {
        @Override
        public void onFaceDisappear() {
            tipService.showToast(pluginContext.getString(2131428596), 2000);
        }
    };

    public AR3DAnimojiGifService(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        Log.begin(TAG, "init");
        super.init(cameraEnvironment);
        mCameraEnvironment = cameraEnvironment;
        mCameraService = cameraEnvironment.get(CameraService.class);
        Log.end(TAG, "init");
    }

    @Override
    public void preAttach(Mode mode) {
        Log.begin(TAG, "preAttach");
        super.preAttach(mode);
        SilentCameraCharacteristics characteristic = cameraService.getCameraCharacteristics();
        currentCamra = CameraUtil.getCurrentCameraType(characteristic);
        Log.end(TAG, "preAttach");
    }

    @Override
    public void attach(Mode mode) {
        Log.begin(TAG, "attach");
        super.attach(mode);
        showBottomTip();
        Mode.CaptureFlow captureFlow = mode.getPreviewFlow();
        // Registers the callback that runs syncNativeProcess on every completed capture. detach
        // removes it.
        captureFlow.addCaptureCallback(mCaptureCallback);
        Log.end(TAG, "attach");
    }

    @Override
    public void detach() {
        Log.begin(TAG, "detach");
        // mode is null if attach never ran, and the callback removal is skipped in that case.
        if (mode != null) {
            mode.getPreviewFlow().removeCaptureCallback(mCaptureCallback);
        }
        super.detach();
        hideBottomTip();
        // Re-enables the black screen only if onFaceDefect left it disabled, so leaving the mode
        // never keeps it off.
        if (blackScreenService != null && !mEnableBlackScreenFlag) {
            blackScreenService.enableBlackScreen();
            mEnableBlackScreenFlag = true;
            Log.d(TAG, "detach enableBlackScreen!");
        }
        Log.end(TAG, "detach");
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        super.orientationChanged(event);
        currentOrientation = event.getOrientationChanged();
    }

    /**
     * Posted to the main looper so the tip calls run on the main thread, whichever thread calls
     * attach. The tip is cleared, dimmed to half alpha and shown again with empty text.
     */
    private void showBottomTip () {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                tipService.hideBottomTextTip();
                tipService.setBottomTipAlpha(0.5f);
                tipService.showBottomTextTip("");
            }
        });
    }

    /**
     * Hides the tip and restores full alpha, which undoes showBottomTip.
     */
    private void hideBottomTip () {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                tipService.hideBottomTextTip();
                tipService.setBottomTipAlpha(1.0f);
            }
        });
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void releaseGifRenderSrfTex() {
        if (mAnimojiGifGLRenderThread != null) {
            mAnimojiGifGLRenderThread.releaseGIFRenderSrfTex();
        }
    }

    @Override
    public BaseGLRenderThread setGlRenderThread() {
        // Starts closed. The render thread receives it and is expected to open it once its GL
        // setup is done.
        ConditionVariable glInitialCondition = new ConditionVariable(false);
        // The thread renders at the display preview size, plus a fixed 720 by 720 size.
        AR3DAnimojiGLRenderThread threadInstance = new AR3DAnimojiGLRenderThread(context, pluginContext, getSurfaceView(), displayPreviewSize,
                new Size(720, 720),
                glInitialCondition, frameUpdateListener);
        threadInstance.setOrientation(currentOrientation);
        // The plugin helper exists only after initHwArClient has run. Without it, the thread runs
        // with no plugin attached and the camera environment is not passed on.
        if(mGifOsgiPluginUtil != null) {
            threadInstance.setOsgiPluginUtil(mGifOsgiPluginUtil);
            mGifOsgiPluginUtil.initCameraEnvironment(mCameraEnvironment);
        }
        mAnimojiGifGLRenderThread = threadInstance;
        // Waits at most 2000 ms for GL setup. On a timeout the thread is returned anyway, possibly
        // before it is ready.
        glInitialCondition.block(2000);
        return threadInstance;
    }

    /**
     * Do something after the first frame come.
     *
     * @return true can set function visible, false not.
     */
    @Override
    public boolean doInFirstFrame() {
        Log.d(TAG, "onFirstFrameUpdated");
        if (mode == null) {
            Log.w(TAG, "onFirstFrameUpdated ignored, mode == null");
            return false;
        }
        Mode.CaptureFlow captureFlow = mode.getPreviewFlow();
        // Returns false, which keeps the function hidden, until the preview flow reports that its
        // surface is updated.
        if (captureFlow instanceof PreviewFlowImpl && !((PreviewFlowImpl)captureFlow).onSurfaceUpdated()) {
            return false;
        }
        ((AR3DAnimojiGLRenderThread) baseGlRenderThread).setFaceCountListener(mShowToastOnFaceDisappear);
        String values = persistValueWriter.readMaterial("");
        String path = persistValueWriter.readMaterialPath("");
        // With no stored material the effect is left unchanged, but the function is still shown.
        if (StringUtil.isEmptyString(persistValueWriter.readMaterial(""))) {
            Log.d(TAG, "value in null!");
            return true;
        }
        setMaterial(path, values, false, false);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCurrentMaterial(String path, String value) {
        setMaterial(path, value, false, false);
    }

    /**
     * Does nothing when the render thread or the mode is missing, so currentMaterial keeps its old
     * value in that case. An empty value clears the effect type. Any other value sets the effect
     * type to the path that AnimojiUtil builds from path and value.
     */
    private void setMaterial(String path, String value, boolean isForce, boolean isAsync) {
        Log.d(TAG, "setMaterial " + value);
        Log.d(TAG, "path  " + path);
        if (baseGlRenderThread == null || mode == null) {
            Log.d(TAG, "setMaterial ignored, mGLRenderThread is null");
        } else {
            currentMaterial = value;
            if ("".equals(currentMaterial)) {
                ((AR3DAnimojiGLRenderThread) baseGlRenderThread).setEffectType("");
                return;
            }
            String effectType = AnimojiUtil.getPathByValue(path, value);
            ((AR3DAnimojiGLRenderThread) baseGlRenderThread).setEffectType(effectType);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCurrentMaterialType() {
        return persistValueWriter.readMaterialType("");
    }

    /**
     * Runs once for each completed capture. The defect check on the render thread is done under
     * the instance lock. A toast appears only when the distance hint changes to 1. For example,
     * hints of 0, 1, 1, 0, 1 give toasts on the second and fifth results, and a repeated 1 is
     * ignored.
     */
    private void syncNativeProcess(TotalCaptureResult result) {
        synchronized(this) {
            if (mAnimojiGifGLRenderThread != null) {
                boolean curFaceDefect = mAnimojiGifGLRenderThread.onFaceDefect();
                onFaceDefect(curFaceDefect);
            }
        }
        Byte faceDistance = result.get(CaptureResultEx.HUAWEI_SENSOR_DISTANCE_HINT);
        if (faceDistance != null && (currentFaceDistance == null || !currentFaceDistance.equals(faceDistance))) {
            if (faceDistance == 1) {
                tipService.showToast(pluginContext.getString(2131428594), 2000);
            }
            currentFaceDistance = faceDistance;
        }
    }

    /**
     * A defect frame disables the black screen only while the flag is still true. A clean frame
     * resets the count and re-enables the black screen once.
     */
    private void onFaceDefect(boolean curFaceDefect) {
        if (curFaceDefect) {
            // after 30 consecutive defect frames the black screen flag is restored
            if (mFaceDefectCount == 30) {
                restoreBlackScreen();
                mFaceDefectCount = 0;
            }
            if (blackScreenService != null && mEnableBlackScreenFlag) {
                blackScreenService.disableBlackScreen();
                mEnableBlackScreenFlag = false;
                Log.d(TAG, "disableBlackScreen!");
            }
            mFaceDefectCount++;
        } else {
            mFaceDefectCount = 0;
            if (blackScreenService != null && !mEnableBlackScreenFlag) {
                blackScreenService.enableBlackScreen();
                mEnableBlackScreenFlag = true;
                Log.d(TAG, "enableBlackScreen!");
            }
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected TipConfiguration initTipConfiguration() {
        // Tips for this function are always shown, and they are shown as toasts.
        TipConfigurationBuilder tipConfigurationBuilder = getBaseTipConfigurationBuilder().tipShowType("tip_show_always");
        return tipConfigurationBuilder.tipToast();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initHwArClient() {
        Log.d(TAG, "initHwARClient");
        mGifOsgiPluginUtil = new OsgiPluginUtil();
        // The field takes whatever helper checkInit returns, in place of the instance just
        // created.
        mGifOsgiPluginUtil = mGifOsgiPluginUtil.checkInit((Activity) context);
        mGifOsgiPluginUtil.initHwARClient(context);
        Surface vgaSurface = mGifOsgiPluginUtil.getVGASurface();
        // The structured-light flag, the frame rate and the VGA surface are applied only when the
        // plugin provides a VGA surface.
        if (vgaSurface != null) {
            applyRequest(Key.STRUCTURED_LIGHT_3DANIMOJIMODE, (byte) 1);
            // The frame rate is fixed at 60 fps, or at 30 fps when the system property
            // previewfps30 is true.
            Range<Integer> fpsRange = new Range<>(60, 60);
            if (PropertiesUtil.getBoolean("previewfps30", false)) {
                fpsRange = new Range<>(30, 30);
            }
            applyRequest(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
            mGifVGASurfaceWrap = new SurfaceWrap(vgaSurface, "ar_vga_preview", 1);
            Log.d(TAG, "addSurfaceWraps mVGASurfaceWrap");
            mCameraService.addSurfaceWraps(Collections.singletonList(mGifVGASurfaceWrap));
        }
        if (mStructuredLightSupported) {
            Surface metaDataSurface = mGifOsgiPluginUtil.getMetaDataSurface();
            if (metaDataSurface != null) {
                mGifMetaDataSurfaceWrap = new SurfaceWrap(metaDataSurface, "small_size_preview", 1);
                Log.d(TAG, "addSurfaceWraps mMetaDataSurfaceWrap");
                mCameraService.addSurfaceWraps(Collections.singletonList(mGifMetaDataSurfaceWrap));
            }
            Surface depthSurface = mGifOsgiPluginUtil.getDepthSurface();
            if (depthSurface != null) {
                mGifDepthSurfaceWrap = new SurfaceWrap(depthSurface, "ar_depth_preview", 1);
                Log.d(TAG, "addSurfaceWraps mDepthSurfaceWrap");
                mCameraService.addSurfaceWraps(Collections.singletonList(mGifDepthSurfaceWrap));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void deInitHwArClient() {
        Log.d(TAG, "call CameraService.abortCaptures()");
        // Captures are aborted before any surface is removed, so pending requests stop sending
        // output to them first.
        mCameraService.abortCaptures();
        if (!SurfaceUtil.isEmpty(mGifVGASurfaceWrap)) {
            Log.d(TAG, "removeSurfaceWraps mVGASurfaceWrap");
            mCameraService.removeSurfaceWraps(Collections.singletonList(mGifVGASurfaceWrap));
        }
        if (!SurfaceUtil.isEmpty(mGifMetaDataSurfaceWrap)) {
            Log.d(TAG, "removeSurfaceWraps mMetaDataSurfaceWrap");
            mCameraService.removeSurfaceWraps(Collections.singletonList(mGifMetaDataSurfaceWrap));
        }
        if (!SurfaceUtil.isEmpty(mGifDepthSurfaceWrap)) {
            Log.d(TAG, "removeSurfaceWraps mDepthSurfaceWrap");
            mCameraService.removeSurfaceWraps(Collections.singletonList(mGifDepthSurfaceWrap));
        }
        Log.d(TAG, "call osgiPluginUtil.deInitHwARClient()");
        // The helper is null if initHwArClient never ran.
        if(mGifOsgiPluginUtil != null) {
            mGifOsgiPluginUtil.deInitHwARClient();
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // Stores structured-light support as a side effect, then returns the base class's result
        // unchanged.
        mStructuredLightSupported = CameraUtil.isStructuredLightSupported(characteristics);
        return super.isAvailable(characteristics);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreBlackScreen() {
        // Only resets the flag and calls no black screen method. The next defect frame in
        // onFaceDefect therefore sends disableBlackScreen again.
        mEnableBlackScreenFlag = true;
    }

    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged event) {
        super.gpsLocationChanged(event);
    }
    /**
     * Completed results from the preview flow feed syncNativeProcess.
     */
    private HwCaptureCallback mCaptureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            syncNativeProcess(result);
        }
    };
}
