/*
 * Runs the Animoji video function on top of BaseArVideoFunction. It builds an
 * AnimojiGLRenderThread for the superclass and feeds the Y plane of each preview frame into it for
 * face tracking. The returned face count drives the OnFaceDisappearListener's toast and
 * black-screen switching. init registers a camera-switch callback that reports switch timing,
 * installs a touch listener that swallows every touch, and looks up platform services. attach adds
 * the pre-capture handler before the superclass attach; preAttach and detach add and remove the
 * preview handler. setMaterial applies a material only when its path is empty or contains
 * AnimojiMode, and recording hides the tracking-head button until it stops.
 */
package com.huawei.camera2.function.aranimojiservice;

import android.media.Image;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.CameraSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.BaseArVideoFunction;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import android.content.Context;

public class AnimojiVideoService extends BaseArVideoFunction {

    private static final String TAG = AnimojiVideoService.class.getSimpleName();
    private CameraSwitchService cameraSwitchService;
    /**
     * Set by setGlRenderThread; until it is set, frames and orientation changes are ignored.
     */
    protected AnimojiGLRenderThread mAnimojiVideoGLRenderThread;
    /**
     * Camera type read in preAttach; passed to the render thread constructor and with every
     * preview frame.
     */
    private int currentCamra;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    boolean isEnableBlackScreen = true;
    boolean isDisableBlackScreen = true;
    /**
     * Shows a toast and enables the black screen when no face is tracked.
     */
    private OnFaceDisappearListener mShowToastOnFaceDisappear = new OnFaceDisappearListener() {

        @Override
        public void onFaceDisappear() {
            // Toast shown for 2000 ms, then the black screen is enabled if that service exists.
            tipService.showToast(pluginContext.getString(2131428583),
                    2000);
            if (blackScreenService != null) {
                blackScreenService.enableBlackScreen();
            }
        }

        @Override
        public void onFaceAppear() {
            if (blackScreenService != null) {
                blackScreenService.disableBlackScreen();
            }
        }
    };
    /**
     * Passes the camera id at the start and end of a switch to CameraPerformanceRadar, so the
     * switch duration can be measured.
     */
    private CameraSwitchService.CameraSwitchCallback cameraSwitchCallback = new CameraSwitchService.CameraSwitchCallback() {

        @Override
        public void onCameraSwitchBegin(String currentCameraId) {
            Log.d(TAG,"AnimojiVideoService onCameraSwitchBegin");
            CameraPerformanceRadar.reportSwitchCameraStart(currentCameraId);
        }

        @Override
        public void onCameraSwitchEnd(String targetCameraId) {
            Log.d(TAG,"AnimojiVideoService onCameraSwitchEnd");
            CameraPerformanceRadar.reportSwitchCameraEnd(targetCameraId);
        }
    };

    /**
     * feeds each preview frame to the native face tracker.
     */
    Mode.CaptureFlow.PostCaptureHandler postAnimojiVideoPreviewCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public void handle(CaptureData data, Promise promise) {

            syncNativeProcess(data.getImage());
            if (null != promise) {
                promise.done();
            }
        }

        @Override
        public int getRank() {
            return 10;
        }
    };

    public AnimojiVideoService(Context bundleContext, FunctionConfiguration configuration) {
        super(bundleContext, configuration);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        Log.d(TAG, "in here");
        super.init(cameraEnvironment);
        this.activityLifeCycleService = platformService
                .getService(ActivityLifeCycleService.class);
        cameraSwitchService = platformService.getService(CameraSwitchService.class);
        // The callback is registered only when the platform provides the switch service.
        if (cameraSwitchService != null) {
            Log.d(TAG,"CameraSwitchService addCameraSwitchCallback");
            cameraSwitchService.addCameraSwitchCallback(cameraSwitchCallback);
        }
        // Returns true for every event, so touches on the view this listener is attached to are
        // consumed.
        touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume all touch events
                return true;
            }
        };
        this.userActionCallback = (UserActionService.ActionCallback) platformService.getService(UserActionService.class);
        if (activityLifeCycleService != null) {
            activityLifeCycleService.addActivityResultCallback(null);
        }
    }

    @Override
    public void preAttach(Mode mode) {
        Log.begin(TAG, "preAttach");
        super.preAttach(mode);
        // Read before the handler is registered so that the first frame already has a camera type.
        currentCamra = CameraUtil.getCurrentCameraType(cameraService
                .getCameraCharacteristics());
        mode.getPreviewFlow().addPostCaptureHandler(postAnimojiVideoPreviewCaptureHandler);
        Log.end(TAG, "preAttach");
    }

    @Override
    public void detach() {
        if (mode != null) {
            // The handler is removed before super.detach so no frames are processed after
            // detaching; this is skipped if mode is null.
            mode.getPreviewFlow().removePostCaptureHandler(postAnimojiVideoPreviewCaptureHandler);
        }
        super.detach();
        hideBottomTip();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Mode mode) {
        // The pre-capture handler is added before super.attach runs.
        mode.getCaptureFlow().addPreCaptureHandler(getPreCaptureHandler());
        super.attach(mode);
        showBottomTip();
        if (mShowToastOnFaceDisappear != null) {
            // Clears only the disappeared flag; the zero-frame counter keeps its value, so a count
            // already above 40 fires onFaceDisappear on the next zero frame.
            mShowToastOnFaceDisappear.reset();
        }
    }

    /**
     * hides the tracking head button while recording.
     */
    @Override
    public boolean startRecording() {
        // The button is hidden before recording starts, whatever super.startRecording returns.
        setAnimojiBgButtonVisible(false);
        return super.startRecording();
    }

    /**
     * shows the tracking head button again after recording.
     */
    @Override
    public void stopRecording(ArRecorderService.RecorderListener listener) {
        // The button is shown again even if no material is set, since this does not check
        // currentMaterial.
        setAnimojiBgButtonVisible(true);
        super.stopRecording(listener);
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        super.orientationChanged(event);
        // Kept so that a render thread created later starts with this orientation.
        currentOrientation = event.getOrientationChanged();
        if (mAnimojiVideoGLRenderThread != null) {
            mAnimojiVideoGLRenderThread.onOrientationChanged(currentOrientation);
        }
    }

    private void showBottomTip() {
        // Clears the tip, shows an empty text, then sets half alpha; it runs on the main thread.
        mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                tipService.hideBottomTextTip();
                tipService.showBottomTextTip("");
                tipService.setBottomTipAlpha(0.5f);
            }
        });
    }

    /**
     * called by superclass to get GL render thread.
     *
     * @return the created AnimojiGLRenderThread
     */
    @Override
    public BaseGLRenderThread setGlRenderThread() {
        // Starts closed; block returns when it is opened or after 2000 ms, whichever is first.
        ConditionVariable mWaitGLInitCondition = new ConditionVariable(false);
        AnimojiGLRenderThread mGLRenderThread = new AnimojiGLRenderThread(context, getSurfaceView(),
                        mWaitGLInitCondition, frameUpdateListener, displayPreviewSize,
                        "", false,currentCamra,"",currentOrientation);
        // The orientation is set both through the constructor and here before the wait.
        mGLRenderThread.setOrientation(currentOrientation);
        mWaitGLInitCondition.block(2000);
        // Assigned only after the wait, so frames that arrive during GL setup are skipped.
        mAnimojiVideoGLRenderThread = mGLRenderThread;
        return mGLRenderThread;
    }

    /**
     * called by BaseGLRenderThread whenever first frame updating.
     *
     * @return true indicate surface updated
     */
    @Override
    public boolean doInFirstFrame() {
        Log.d(TAG, "doInFirstFrame");
        // Returning false reports that the surface was not updated, and no first-frame setup is
        // done.
        if (mode == null) {
            Log.w(TAG, "doInFirstFrame ignored, mode == null");
            return false;
        }
        // Only a PreviewFlowImpl gates on onSurfaceUpdated; any other flow continues.
        if (mode.getPreviewFlow() instanceof PreviewFlowImpl
                && !((PreviewFlowImpl) mode.getPreviewFlow()).onSurfaceUpdated()) {
            return false;
        }
        ((AnimojiGLRenderThread)this.baseGlRenderThread).setFaceCountListener(mShowToastOnFaceDisappear);
        // After the listener is installed, the persisted material and path are restored; an empty
        // material is left unapplied.
        String persistMaterial = persistValueWriter.readMaterial("");
        String persistPath = persistValueWriter.readMaterialPath("");
        if (StringUtil.isEmptyString(persistMaterial)) {
            Log.d(TAG, "value in null!");
        } else {
            setMaterial(persistPath, persistMaterial, false, false);
        }
        return true;
    }

    private void setMaterial(String path, String value, boolean isLast, boolean isLockValueSetter) {
        Log.d(TAG, "setMaterial path " + path + "value" + value);
        // While there is no render thread or mode, the value is dropped rather than queued.
        if (baseGlRenderThread == null || mode == null) {
            Log.d(TAG, "setMaterial ignored, mGLRenderThread is null");
            return;
        }

        // An empty path always applies the value, unlike the GIF service, and even when it equals
        // the current material.
        if (StringUtil.isEmptyString(path)) {
            updateAnimojiBgButtonVisible(value);
            currentMaterial = value;
            mAnimojiVideoGLRenderThread.setEffectType(currentMaterial);
            return;
        }

        // For a non-empty path, only one containing "AnimojiMode" is applied; for example, a path
        // without it leaves the effect and button unchanged.
        if (path.contains("AnimojiMode")) {
            updateAnimojiBgButtonVisible(value);
            currentMaterial = value;
            mAnimojiVideoGLRenderThread.setEffectType(currentMaterial);
        }
    }

    @Override
    public void setCurrentMaterial(String path, String value) {
        setMaterial(path, value, false, false);
    }

    @Override
    protected String getCurrentMaterialType() {
        // The material type is read from persisted storage with an empty default.
        String persistType = persistValueWriter.readMaterialType("");
        return  persistType;
    }



    private void hideBottomTip() {
        // Restores full alpha after hiding, undoing the 0.5 from showBottomTip.
        mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                tipService.hideBottomTextTip();
                tipService.setBottomTipAlpha(1);
            }
        });
    }

    /**
     * copy the Y plane of the preview frame and pass it to the render thread for face tracking.
     */
    private void syncNativeProcess(Image image) {
        Log.begin(TAG, "syncNativeProcess");
        // Synchronizes on the service so that frames are copied and tracked one at a time.
        synchronized (this) {
            if (image == null) {
                return;
            }
            Image.Plane[] planes = image.getPlanes();
            // The copy is sized to the Y buffer's capacity.
            int yLen = planes[0].getBuffer().capacity();
            byte[] yData = new byte[yLen];
            ByteBuffer planeBuffer = planes[0].getBuffer();
            ((Buffer) planeBuffer).clear();
            // The clear above resets position and limit, so the full capacity is copied from the
            // start of the buffer.
            planeBuffer.get(yData, 0, yData.length);
            if (null != mAnimojiVideoGLRenderThread) {
                Log.begin(TAG, "onCameraPreviewFrame");
                int facecount = mAnimojiVideoGLRenderThread.onCameraPreviewFrame(yData,
                        currentCamra);
                Log.end(TAG, "onCameraPreviewFrame");
                // The count feeds the listener's disappear and appear logic.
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

    private void updateAnimojiBgButtonVisible(String value) {
        // Both null and "" hide the tracking-head button; any other value shows it.
        if (value == null || "".equals(value)) {
            setAnimojiBgButtonVisible(false);
        } else {
            setAnimojiBgButtonVisible(true);
        }

    }

    private void setAnimojiBgButtonVisible(boolean visible) {
        // A null conflict param removes the hide; a hide param conceals the feature under
        // EXTERNAL_CONFLICT.
        uiService.setConflictParam(FeatureId.ANIMOJI_TRACKING_HEAD,
                visible ? null : new ConflictParam().hide(),
                FeatureId.EXTERNAL_CONFLICT);
    }

    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged fgpsLocationChanged) {
        // Forwards the location event to the superclass; this class keeps none of it.
        super.gpsLocationChanged(fgpsLocationChanged);
    }

}
