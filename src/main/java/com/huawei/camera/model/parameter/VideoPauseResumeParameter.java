/*
 * Tracks whether video recording is paused, resumed or stopped, and passes pause or resume to the
 * camera device. queryCapability records whether the device can pause and resume at all, and apply
 * acts only when it can; STOP is never sent to the device. pause, resume and stop only change the
 * stored state. delayResume posts a message to a Handler, which later resumes, sends a
 * set-parameter request holding this parameter to the device manager, and notifies listeners.
 */
package com.huawei.camera.model.parameter;

import android.os.Handler;
import android.os.Message;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.CameraContext;

public class VideoPauseResumeParameter extends AbstractParameter<VideoPauseResumeParameter.State> implements
        DeviceOperation {
    private boolean mSupported;
    public static final long PAUSE_RESUME_ENABLE_TIMEOUT = 700;
    public static final long RESUME_VIDEO_RECORDING_TIMEOUT = 600;

    public VideoPauseResumeParameter(CameraContext cameraContext) {
        super(cameraContext);
        mValue = State.RESUME;
    }

    public static enum State {
        PAUSE, RESUME, STOP
    }

    @Override
    public void apply(ICamera camera) {
        // With no support reported, every state change stays local and nothing reaches the device.
        if (mSupported) {
            if (mValue == State.PAUSE) {
                camera.pauseRecording();
            } else if (mValue == State.RESUME) {
                camera.resumeRecording();
            }
        }
    };

    @Override
    public void queryCapability(ICamera camera) {
        mSupported = camera.isVideoPauseAndResumeSupported();
    }

    public boolean isSupported() {
        return mSupported;
    }

    public void pause() {
        if (mValue != State.PAUSE) {
            mValue = State.PAUSE;
        }
    }
    private final int DELAY_RESUME = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this parameter, so
     * _resume runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DELAY_RESUME:
                _resume();
                break;
            default:
                break;
            }
        }
    };

    public void delayResume(long delayTime) {
        mHandler.sendEmptyMessageDelayed(DELAY_RESUME, delayTime);
    }

    /**
     * The state is set to RESUME before the request is built, so the request carries this
     * parameter with its resumed value.
     */
    private void _resume() {
        resume();
        SetParameterRequest setPara = SetParameterRequest.obtain();
        setPara.add(this);
        DeviceManager.instance().sendRequest(setPara);
        notify(this, true);
    }

    public void resume() {
        if (mValue != State.RESUME) {
            mValue = State.RESUME;
        }
    }

    public void stop() {
        mValue = State.STOP;
    }

}
