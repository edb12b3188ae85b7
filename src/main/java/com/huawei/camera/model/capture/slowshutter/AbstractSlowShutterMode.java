/*
 * Drives a long-exposure capture through three states: a PreviewState set on resume, a capturing
 * state that subclasses install in switchToCapturingState, and a processing state they install in
 * switchCaptureToProcess. From preview, a capture press starts capturing at once under manual
 * exposure. Under auto exposure it starts a measurement and waits for onExposureMeasured or a 5000
 * ms main-thread timeout, whichever comes first. A second press, stopCapture, or a UI display
 * event of value 4 moves a light painting or ZalnoRia capturing state to processing. ZSL is off
 * while the mode is resumed.
 */
package com.huawei.camera.model.capture.slowshutter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.camera.ExposureMeasuredListener;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingCapturingState;
import com.huawei.camera.model.capture.slowshutter.zalnoria.ZalnoRiaCapturingState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.ZslParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.ExposureModesParameter;
import com.huawei.camera.model.parameter.menu.ExposureTimeParameter;
import com.huawei.camera.util.Log;

/**
 * Abstract slow shutter mode,this mode needs capture in preview;
 * some capture option is defined here;
 */
public class AbstractSlowShutterMode extends CaptureMode
    implements CaptureEventListener, ExposureMeasuredListener {
    private static final String TAG = "CAMERA3_" + AbstractSlowShutterMode.class.getSimpleName();
    /**
     * What code for the delayed capture start that onCapture posts under auto exposure;
     * onExposureMeasured and onPause remove it.
     */
    private static final int MSG_START_CAPTURE = 1;
    private CaptureModeParameter mCaptureModeParameter;
    private ExposureTimeParameter mExposureTimeParameter;
    private ExposureModesParameter mExposureModesParameter;
    /**
     * Bound to the main looper, so the timed-out start of capture and the measurement stop run on
     * the UI thread, and only if nothing removed the message first.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_CAPTURE:
                    switchToCapturingState();
                    mExposureTimeParameter.stopExposureMeasure();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @param cameraContext Application context
     */
    public AbstractSlowShutterMode(CameraContext cameraContext) {
        super(cameraContext);
        mCaptureModeParameter = mCameraContext.getParameter(CaptureModeParameter.class);
        mExposureTimeParameter = mCameraContext.getParameter(ExposureTimeParameter.class);
        mExposureModesParameter = mCameraContext.getParameter(ExposureModesParameter.class);
    }

    @Override
    public void onResume() {
        // Every resume starts from a fresh PreviewState, replacing any capturing or processing
        // state left from before.
        mCurrentState = new PreviewState(this);
        mCurrentState.onStart();
        // clear the one-shot preview callback
        ((CameraManager) mCameraContext)._setOneShotPreviewCallback(null);
        Log.i(TAG, "setOneShotPreviewCallback is null");
        // add the exposure measured callback.
        ((CameraManager) mCameraContext).addExposureMeasuredListener(this);
        // add the capture callback.
        ((CameraListener) mCameraContext).addCaptureEventListener(this);

        // off zsl mode when enter slown shutter mode
        setZslOn(false);
        // ZSL is switched off and both listeners are attached before the base resume runs.
        super.onResume();
        // long exposure on-screen hint string resource
        mCaptureModeParameter.showCaptureModeOnScreenHint(2131493401);
    }

    @Override
    public void onPause() {
        mCaptureModeParameter.hideCaptureModeOnScreenHint(true, 2131493401);
        // hide applicable to zalnoRia
        hideProcessPromp();
        // Drops a pending auto-exposure start so the handler cannot switch to a capturing state
        // after the mode is paused.
        mHandler.removeMessages(MSG_START_CAPTURE);
        // remove the capture callback.
        ((CameraListener) mCameraContext).removeCaptureEventListener(this);
        // remove the exposure measured callback.
        ((CameraManager) mCameraContext).removeExposureMeasuredListener(this);
        // remove the preview state callback.
        mExposureModesParameter.unRegisterExposurePreviewStateCallback();
        // on zsl mode when exit slown shutter mode
        setZslOn(true);
        // Base pause runs last, after the listeners and the preview-state callback are removed and
        // ZSL is restored.
        super.onPause();
    }

    @Override
    public boolean onCapture() {
        // The hint is hidden and the processing tip shown before the state is examined, so both
        // happen even when the press matches no branch below.
        mCaptureModeParameter.hideCaptureModeOnScreenHint(true, 2131493401);
        showProcessPromp();
        if (mCurrentState instanceof PreviewState) {
            // With auto exposure the press falls through to return true; if onExposureMeasured
            // arrives before 5000 ms it removes this message and starts capturing itself.
            if (!mExposureTimeParameter.isAutoExposure()) {
                switchToCapturingState();
                return true;
            } else {
                mExposureTimeParameter.startExposureMeasure();
                mHandler.sendEmptyMessageDelayed(MSG_START_CAPTURE, 5000);
            }
        } else if (mCurrentState instanceof ZalnoRiaCapturingState
            || mCurrentState instanceof LightPaintingCapturingState) {
            ((AbstractSlowShutterCapturingState) mCurrentState).setNoFinished();
            // the capturing state must not restore the layout parameters when it stops here,
            // the processing state takes over
            switchCaptureToProcess();
            // Called after switchCaptureToProcess, so once a subclass has installed its processing
            // state the capture goes to that state; LightPaintingProcessState answers by calling
            // capture().
            boolean result = mCurrentState.onCapture();
            doAfterCapture();
            return result;
        }
        // Reached while waiting for a measurement and in any other state, reporting the press as
        // handled.
        return true;
    }

    /**
     * Runs the base capture.
     *
     * @return result of the base capture.
     */
    public boolean capture() {
        // Reaches CaptureMode.onCapture directly, skipping this class's override, so a processing
        // state can trigger the real capture without re-entering the state logic above.
        return super.onCapture();
    }

    /**
     * switch to CapturingState.
     */
    public void switchToCapturingState() {
    }

    /**
     * switch to processing state.
     */
    public void switchCaptureToProcess() {
        //register the exposure Preview State Changed callback.
        //monitor the Preview state to trigger process
        mExposureModesParameter.registerExposurePreviewStateCallback();
    }

    /**
     * do other things after capture.
     */
    public void doAfterCapture() {
    }

    /**
     * stop capture and switch the current capture state to processing state.
     *
     * @return false.
     */
    @Override
    public boolean stopCapture() {
        // Same hand-off as a second press in onCapture, but the state's result is discarded and
        // false is returned either way.
        if (mCurrentState instanceof ZalnoRiaCapturingState
            || mCurrentState instanceof LightPaintingCapturingState) {
            ((AbstractSlowShutterCapturingState) mCurrentState).setNoFinished();
            switchCaptureToProcess();
            mCurrentState.onCapture();
            doAfterCapture();
            return false;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        hideProcessPromp();
        // Delegates to the current state; a slow shutter capturing state treats back as a capture
        // press by calling onCapture, which moves it to processing.
        return mCurrentState.onBackPressed();
    }

    @Override
    public void onExposureMeasured(int exposureTime) {
        // Ignored under manual exposure, where no delayed start was scheduled.
        if (!mExposureTimeParameter.isAutoExposure()) {
            return;
        }
        // Cancels the 5000 ms fallback so the capturing state is entered once, not again when the
        // timeout fires.
        mHandler.removeMessages(MSG_START_CAPTURE);
        switchToCapturingState();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean bImmediate) {
        if (parameter instanceof UiDisplayEventParameter) {
            UiDisplayEventParameter event = (UiDisplayEventParameter) parameter;
            // An event value of 4 ends a capture in progress through stopCapture before the base
            // class handles the change.
            if (event.get().intValue() == 4) {
                stopCapture();
            }
        }
        super.onParameterChanged(parameter, bImmediate);
    }

    @Override
    public void onCapturePrepare() {
    }

    @Override
    public void onCaptureStart() {
    }

    @Override
    public void onCaptureStop() {
        // Stop and finish both clear the processing tip shown by onCapture.
        hideProcessPromp();
    }

    @Override
    public void onCaptureFinished() {
        hideProcessPromp();
    }

    @Override
    public void onCaptureCanceled() {
    }

    @Override
    public void onFakeDataReport(int tag, int progress) {
    }

    /**
     * Skipped when there is no context or no current TipsParameter.
     */
    private void showProcessPromp() {
        if (mCameraContext != null) {
            TipsParameter tipsParameter = mCameraContext.getCurrentParameter(TipsParameter.class);
            if (tipsParameter != null) {
                tipsParameter.showBottomTextTip(2131493402);
            }
        }
    }

    private void hideProcessPromp() {
        if (mCameraContext != null) {
            TipsParameter tipsParameter = mCameraContext.getCurrentParameter(TipsParameter.class);
            if (tipsParameter != null) {
                tipsParameter.hideBottomTextTip(2131493402);
            }
        }
    }

    private void setZslOn(boolean on) {
        ZslParameter zslParameter = mCameraContext.getParameter(ZslParameter.class);
        // XOR is true only when the current ZSL state differs from the requested one, so the
        // parameter is set only on a real change.
        if (zslParameter.isZslOn() ^ on) {
            zslParameter.setZslOn(on);
            setParameter(zslParameter, false);
        }
    }
}
