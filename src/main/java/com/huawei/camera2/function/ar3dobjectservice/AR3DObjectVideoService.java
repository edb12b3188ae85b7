/*
 * Connects the AR 3D object render thread to the camera mode. A post-capture handler on the
 * preview flow copies each frame's Y plane into the render thread, and a touch listener forwards
 * preview touches to it. setGlRenderThread builds the thread from the persisted material and waits
 * for its GL setup, and setCurrentMaterial swaps the loaded material later. preAttach adds the
 * frame handler; attach registers the bus and the touch listener, and detach removes both. The
 * shared baseGlRenderThread can be null, so every use checks it first.
 */
package com.huawei.camera2.function.ar3dobjectservice;

import android.media.Image;
import android.os.ConditionVariable;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.BaseArVideoFunction;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.nio.ByteBuffer;

import android.content.Context;

/**
 * AR3DObjectVideoService
 */
public class AR3DObjectVideoService extends BaseArVideoFunction {
    private static final String TAG = AR3DObjectVideoService.class.getSimpleName();

    /**
     * Added to the preview flow in preAttach, so it runs on preview frames, not only on captured
     * photos.
     */
    Mode.CaptureFlow.PostCaptureHandler postPreviewCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public void handle(CaptureData captureData, Promise promise) {
            syncNativeProcess(captureData.getImage());
            // Signals the promise only after the frame has been copied, so the flow does not
            // continue while the buffer is still being read.
            if (promise != null) {
                promise.done();
            }
        }

        @Override
        public int getRank() {
            return 10;
        }
    };

    /**
     * basic constructor
     *
     * @param pluginContext plugin context
     * @param configuration the configuration of the function
     */
    public AR3DObjectVideoService(Context pluginContext, FunctionConfiguration configuration) {
        super(pluginContext, configuration);
    }

    private void syncNativeProcess(Image img) {
        // Locks on the service, so frame copies never overlap each other or other code that locks
        // on this object.
        synchronized (this) {
            // pass the Y plane of the preview frame to the render thread
            if (img != null) {
                ByteBuffer byteBufferY = img.getPlanes()[0].getBuffer();
                // Allocates a new array of the buffer's full capacity on every frame.
                byte[] yBufferY = new byte[byteBufferY.capacity()];
                // clear() resets the position to 0 and the limit to capacity, so the get below
                // reads the whole plane no matter how far the buffer was already read.
                byteBufferY.clear();
                byteBufferY.get(yBufferY, 0, yBufferY.length);
                if (baseGlRenderThread != null) {
                    ((ObjectGLRenderThread) baseGlRenderThread).onCameraPreviewFrame(yBufferY);
                }
            }
        }
    }

    @Override
    public void init(final CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        Log.begin(TAG, "init");
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Returning false leaves the touch unconsumed while no render thread exists.
                if (baseGlRenderThread == null) {
                    return false;
                }

                return ((ObjectGLRenderThread) baseGlRenderThread).onTouchEvent(e);
            }
        };
        Log.end(TAG, "init");
    }

    @Override
    public void preAttach(Mode currentMode) {
        super.preAttach(currentMode);
        // Hides the AR music control as the mode attaches; updateMusicBtnVisible shows it again
        // once the loaded material turns out to have music.
        uiService.setConflictParam(FeatureId.AR_MUSIC,
                new ConflictParam().hide(), FeatureId.EXTERNAL_CONFLICT, false);
        if (currentMode != null) {
            currentMode.getPreviewFlow().addPostCaptureHandler(postPreviewCaptureHandler);
        }
    }

    @Override
    public void attach(Mode currentMode) {
        // The empty placeholder controller is skipped, so no listener is added to it; detach makes
        // the same check before removing the listener.
        if (uiController != null && uiController != EmptyUIController.getInstance()) {
            uiController.addPreviewTouchListener(touchListener);
        }

        // Registering here is what lets the @Subscribe handlers below receive events; detach
        // unregisters.
        if (bus != null) {
            bus.register(this);
        }

        // Assigned before super.attach, so it is in place when the base class attaches.
        preCaptureHandler = getPreCaptureHandler();
        super.attach(currentMode);
    }

    @Override
    public void detach() {
        if (bus != null) {
            bus.unregister(this);
        }
        if (uiController != null && uiController != EmptyUIController.getInstance()) {
            uiController.removePreviewTouchListener(touchListener);
        }
        super.detach();
    }

    @Override
    public BaseGLRenderThread setGlRenderThread() {
        ObjectGLRenderThread result;
        // Both reads default to the empty string when nothing has been persisted.
        currentMaterial = persistValueWriter.readMaterial("");
        String path = persistValueWriter.readMaterialPath("");
        String arPath = AR3DObjectUtil.getPathByValue(context, path, currentMaterial);
        updateMusicBtnVisible(path);
        // Starts closed; block below returns once it is opened or after 2000 ms, and the thread is
        // returned either way.
        ConditionVariable glInitEnv = new ConditionVariable(false);
        result = new ObjectGLRenderThread(context, pluginContext, getSurfaceView(),
                displayPreviewSize, glInitEnv, this.frameUpdateListener, arPath, isMusicMute(), cameraId, null);
        result.setOrientation(currentOrientation);
        final long timeout = 2000;
        glInitEnv.block(timeout);
        return result;
    }

    @Override
    public boolean doInFirstFrame() {
        Log.d(TAG, "onFirstFrameUpdated");
        // Fails only when the mode's flow is a PreviewFlowImpl whose onSurfaceUpdated returns
        // false; a null mode or another flow type counts as success.
        if (mode != null) {
            if (mode.getPreviewFlow() instanceof PreviewFlowImpl) {
                Log.d(TAG, "onSurfaceUpdated");
                if (!((PreviewFlowImpl) mode.getPreviewFlow()).onSurfaceUpdated()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void setCurrentMaterial(String sourceName, String value) {
        Log.d(TAG, "setMaterial " + value);

        // Without a render thread the request is dropped and currentMaterial keeps its old value.
        if (baseGlRenderThread == null) {
            Log.d(TAG, "setMaterial ignored, mGLRenderThread is null");
            return;
        }

        currentMaterial = value;
        // An empty value passes "" to changeCase instead of resolving a path.
        if (!StringUtil.isEmptyString(currentMaterial)) {
            ((ObjectGLRenderThread) baseGlRenderThread).changeCase(
                    AR3DObjectUtil.getPathByValue(context, sourceName, value));
        } else {
            ((ObjectGLRenderThread) baseGlRenderThread).changeCase("");
        }
        updateMusicBtnVisible(sourceName);
    }

    private void updateMusicBtnVisible(String sourceName) {
        boolean hasMusic = AR3DObjectUtil.getMusicStatusByValue(sourceName, currentMaterial);
        // Passes null when the material has music and a hiding ConflictParam otherwise, so an
        // unknown material keeps the control hidden.
        uiService.setConflictParam(FeatureId.AR_MUSIC, hasMusic ? null : new ConflictParam().hide(),
                FeatureId.EXTERNAL_CONFLICT);
    }

    /**
     * Passes a GPS location change on to the base function.
     *
     * @param gpsLocationChangedEvent event
     */
    @Subscribe
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged gpsLocationChangedEvent) {
        // Events reach these handlers only between bus.register in attach and bus.unregister in
        // detach.
        super.gpsLocationChanged(gpsLocationChangedEvent);
    }

    /**
     * Passes an orientation change on to the base function.
     *
     * @param event the event of change
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        super.orientationChanged(event);
    }

    /**
     * Passes a preview blur status change on to the base function.
     *
     * @param event new status
     */
    @Subscribe
    public void onPreviewBlurStatus(GlobalChangeEvent.PreviewBlurStatus event) {
        super.previewBlurStatus(event);
    }
}
