/*
 * Runs the Animoji GIF function on top of BaseArGifFunction. When the superclass asks for a render
 * thread, setGlRenderThread creates an AnimojiGLRenderThread; from then on, the Y plane of each
 * preview frame is copied into that thread for face tracking. The face count it returns drives the
 * shared OnFaceDisappearListener, which shows a toast and switches the black screen on or off.
 * preAttach records the camera type and registers the preview handler, which detach removes again.
 * On the first frame, doInFirstFrame installs the face listener and restores the persisted
 * material, and setMaterial forwards material changes to the thread while toggling the
 * tracking-head button.
 */
package com.huawei.camera2.function.aranimojiservice;

import android.media.Image;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.BaseArGifFunction;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import android.content.Context;

public class AnimojiGifService extends BaseArGifFunction {

    private static final String TAG = AnimojiGifService.class.getSimpleName();

    /**
     * Set by setGlRenderThread; until then, preview frames, orientation changes and surface
     * releases that check it are dropped.
     */
    protected AnimojiGLRenderThread mAnimojiGLRenderThread;
    /**
     * Kept from init so that setGlRenderThread can hand it to the plugin util it creates.
     */
    private CameraEnvironment mCameraEnvironment;

    private OsgiAnimojiPluginUtil mOsgiAnimojiPluginUtil;

    /**
     * Handler on the main looper; the bottom-tip changes are posted through it so they run on the
     * UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Camera type read in preAttach and passed with every frame to onCameraPreviewFrame.
     */
    private int mCurrentCamera;

    /**
     * Receives the face count of each processed frame. onFaceDisappear fires once, on the 41st
     * consecutive zero count. Before that, onFaceAppear fires on every update, so the black screen
     * is disabled again and again while a face is present.
     */
    private OnFaceDisappearListener mShowToastOnFaceDisappear = new OnFaceDisappearListener() {

        @Override
        public void onFaceAppear() {
            if (blackScreenService != null) {
                blackScreenService.disableBlackScreen();
            }
        }

        @Override
        public void onFaceDisappear() {
            // Shows the string resource as a toast for 2000 ms, then enables the black screen if
            // that service exists.
            tipService.showToast(pluginContext.getString(2131428583),
                    2000);
            if (blackScreenService != null) {
                blackScreenService.enableBlackScreen();
            }
        }
    };

    /**
     * Registered on the preview flow in preAttach; the promise is marked done only after
     * syncNativeProcess has returned for that frame.
     */
    Mode.CaptureFlow.PostCaptureHandler postAnimojiGifPreviewCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {

        @Override
        public void handle(CaptureData captureData, Promise promise) {
            syncNativeProcess(captureData.getImage());
            if (promise != null) {
                promise.done();
            }
        }
        @Override
        public int getRank() {
            return 10;
        }
    };

    public AnimojiGifService(Context bundleContext, FunctionConfiguration configuration) {
        super(bundleContext, configuration);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        Log.begin(TAG, "init");
        super.init(cameraEnvironment);
        mCameraEnvironment = cameraEnvironment;
        Log.end(TAG, "init");
    }

    @Override
    public void preAttach(Mode mode) {
        Log.begin(TAG, "preAttach");
        super.preAttach(mode);
        // Read before the handler is added so that the first frame already has a camera type to
        // pass along.
        mCurrentCamera = CameraUtil.getCurrentCameraType(cameraService
                .getCameraCharacteristics());
        mode.getPreviewFlow().addPostCaptureHandler(postAnimojiGifPreviewCaptureHandler);
        Log.end(TAG, "preAttach");
    }

    @Override
    public void attach(Mode mode) {
        Log.begin(TAG, "attach");
        super.attach(mode);
        // The tip change is posted to the main thread, so it may appear after attach returns.
        showBottomTip();
        if (mShowToastOnFaceDisappear != null) {
            // reset clears only the disappeared flag, not the zero-frame counter. If the counter
            // is already above 40, the next zero-face frame fires onFaceDisappear again straight
            // away.
            mShowToastOnFaceDisappear.reset();
        }
        Log.end(TAG, "attach");
    }

    @Override
    public void detach() {
        Log.begin(TAG, "detach");
        // The handler is removed before super.detach so no further frames reach syncNativeProcess;
        // this is skipped when mode is null.
        if (mode != null) {
            mode.getPreviewFlow().removePostCaptureHandler(postAnimojiGifPreviewCaptureHandler);
        }
        super.detach();
        hideBottomTip();
        Log.end(TAG, "detach");
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        super.orientationChanged(event);
        // Stored so that a render thread created later by setGlRenderThread starts with the
        // current orientation.
        currentOrientation = event.getOrientationChanged();
        if (mAnimojiGLRenderThread != null) {
            mAnimojiGLRenderThread.onOrientationChanged(currentOrientation);
        }
    }
    /**
     * show bottom Tip.
     */
    private void showBottomTip() {
        // Hides first to reset the tip, then shows an empty text at half alpha.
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
     * hide bottom Tip.
     */
    private void hideBottomTip() {
        // Restores full alpha, undoing the 0.5 that showBottomTip set.
        mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                tipService.hideBottomTextTip();
                tipService.setBottomTipAlpha(1);
            }
        });
    }

    @Override
    public void releaseGifRenderSrfTex() {
        if (mAnimojiGLRenderThread != null) {
            mAnimojiGLRenderThread.releaseGIFRenderSrfTex();
        }
    }

    /**
     * called by superclass to get GL render thread.
     *
     * @return the created AnimojiGLRenderThread
     */
    @Override
    public BaseGLRenderThread setGlRenderThread() {
        Log.d(TAG, "setGLRenderThread ");
        // Starts closed; block below returns when it is opened or after 2000 ms, whichever comes
        // first.
        ConditionVariable waitGLInitCondition = new ConditionVariable(false);
        AnimojiGLRenderThread mAnimojiGLRenderThread = new AnimojiGLRenderThread(context,
                getSurfaceView(), waitGLInitCondition, frameUpdateListener, displayPreviewSize,
                "", false,0,"",currentOrientation);
        // A fresh plugin util is made on every call, attached to the thread and given the camera
        // environment from init.
        mOsgiAnimojiPluginUtil = new OsgiAnimojiPluginUtil();
        mAnimojiGLRenderThread.setmOsgiAnimojiPluginUtil(mOsgiAnimojiPluginUtil);
        mOsgiAnimojiPluginUtil.initCameraEnvironment(mCameraEnvironment);
        // Published to the field before the wait, so preview frames can reach the thread while GL
        // setup is still pending.
        this.mAnimojiGLRenderThread = mAnimojiGLRenderThread;
        waitGLInitCondition.block(2000);
        return mAnimojiGLRenderThread;
    }

    /**
     * called by BaseGLRenderThread whenever first frame updating.
     *
     * @return true indicate surface updated
     */
    @Override
    public boolean doInFirstFrame() {
        Log.d(TAG, "onFirstFrameUpdated");
        // Returning false reports that the surface was not updated, so none of the first-frame
        // setup below runs.
        if (mode == null) {
            Log.w(TAG, "onFirstFrameUpdated ignored, mode == null");
            return false;
        }
        // Only a PreviewFlowImpl gates on onSurfaceUpdated; any other flow type skips this check.
        if (mode.getPreviewFlow() instanceof PreviewFlowImpl
                && !((PreviewFlowImpl) mode.getPreviewFlow()).onSurfaceUpdated()) {
            return false;
        }
        ((AnimojiGLRenderThread) this.baseGlRenderThread)
                .setFaceCountListener(mShowToastOnFaceDisappear);
        // The face listener is installed first, then the persisted material is restored; an empty
        // stored material leaves the effect as it is.
        String persistMaterial = persistValueWriter.readMaterial("");
        String persistPath = persistValueWriter.readMaterialPath("");
        if (StringUtil.isEmptyString(persistMaterial)) {
            Log.d(TAG, "value is null!");
        } else {
            setMaterial(persistPath, persistMaterial, false, false);
        }
        return true;
    }
    @Override
    public void setCurrentMaterial(String path, String value) {
        setMaterial(path,value,false,false);
    }

    private void setMaterial(String path, String value, boolean isLast, boolean isLockValueSetter) {
        Log.d(TAG, "setMaterial " + value);
        Log.d(TAG, "path " + " " + path);
        // The value is dropped, not stored for later, while there is no render thread or mode.
        if (baseGlRenderThread == null || mode == null) {
            Log.d(TAG, "setMaterial ignored, mGLRenderThread is null");
            return;
        }
        // Only a changed value is applied. For example, currentMaterial "a" with value "a" does
        // nothing, whereas a null currentMaterial always applies.
        if (currentMaterial == null || !currentMaterial.equals(value)) {
            // An empty material hides the tracking-head button; any other value shows it.
            updateAnimojiBgButtonVisible(value);
            currentMaterial = value;
            mAnimojiGLRenderThread.setEffectType(currentMaterial);
        }
    }

    /**
     * read the persisted material type.
     */
    @Override
    public String getCurrentMaterialType() {
        String persistType = persistValueWriter.readMaterialType("");
        return persistType;
    }
    /**
     * copy the Y plane of the preview frame and pass it to the render thread for face tracking.
     */
    private void syncNativeProcess(Image image) {
        Log.begin(TAG, "syncNativeProcess");
        // Locks on the service so that frame copies and tracking calls run one at a time.
        synchronized (this) {
            if(image == null){
                return;
            }
            Image.Plane[] planes = image.getPlanes();
            // The array is sized to the capacity of the Y-plane buffer.
            int yLen = planes[0].getBuffer().capacity();
            byte[] yData = new byte[yLen];
            ByteBuffer planeBuffer = planes[0].getBuffer();
            ((Buffer) planeBuffer).clear();
            // The clear above resets position to 0 and limit to capacity, so this get copies the
            // whole buffer even if it was read before.
            planeBuffer.get(yData, 0, yData.length);
            if (null != mAnimojiGLRenderThread) {
                Log.begin(TAG, "onCameraPreviewFrame");
                int facecount = mAnimojiGLRenderThread.onCameraPreviewFrame(yData,
                        mCurrentCamera);
                Log.end(TAG, "onCameraPreviewFrame");
                // The count feeds the listener, which decides between toast plus black screen and
                // disabling the black screen.
                mShowToastOnFaceDisappear.onFaceCount(facecount);
            }
        }
        Log.end(TAG, "syncNativeProcess");
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // tip always shown
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder().tipShowType("tip_show_always");
        return builder.tipToast();
    }

    private void setAnimojiBgButtonVisible(boolean visible) {
        // A null conflict param lifts the hide; otherwise a hide param is applied to the
        // tracking-head feature under EXTERNAL_CONFLICT.
        uiService.setConflictParam(FeatureId.ANIMOJI_TRACKING_HEAD,
                visible ? null : new ConflictParam().hide(),
                FeatureId.EXTERNAL_CONFLICT);
    }

    private void updateAnimojiBgButtonVisible(String value) {
        if (StringUtil.isEmptyString(value)) {
            setAnimojiBgButtonVisible(false);
        } else {
            setAnimojiBgButtonVisible(true);
        }

    }

    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged fgpsLocationChanged) {
        super.gpsLocationChanged(fgpsLocationChanged);
    }

}
