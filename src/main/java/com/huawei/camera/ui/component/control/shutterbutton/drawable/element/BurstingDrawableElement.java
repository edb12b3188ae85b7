/*
 * Shows a one-sweep loading circle on the shutter during a burst capture and measures the average
 * time per frame. The element listens for capture events only while it is visible. At frame 0,
 * onFakeDataReport starts the circle with a duration of one capture's duration times the frame
 * total, and onCaptureStop stops the circle and passes the measured per-frame time to
 * Util.addDuration. start and stop swap the shutter background between the circle and the normal
 * shutter drawable.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

public class BurstingDrawableElement extends StateListDrawable implements CaptureEventListener, DrawableElement {
    private static final String TAG = BurstingDrawableElement.class.getSimpleName();
    /**
     * Set not to repeat, so the circle turns once over the estimated burst duration.
     */
    private CircleDrawableElement mCircleElement;
    private ShutterButton mShutterButton;
    private CameraContext mCameraContext;
    /**
     * Time of frame 0, set on the UI thread when the circle starts.
     */
    private long mStartTime;
    /**
     * Last reported frame number; frame numbers count from 0.
     */
    private int mCurNum;

    public BurstingDrawableElement(ShutterButton shutterButton) {
        mShutterButton = shutterButton;
        mCameraContext = shutterButton.getCameraContext();
        addState(new int[] { -android.R.attr.state_pressed }, shutterButton.getResources().getDrawable(R.drawable.ic_timing_shooting_off));
        addState(new int[] { android.R.attr.state_pressed }, shutterButton.getResources().getDrawable(R.drawable.ic_timing_shooting_off));
        mCircleElement = new CircleDrawableElement(mShutterButton);
        mCircleElement.setRepeat(false);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Registration follows visibility, so capture events are only handled while the element is
        // shown.
        if (visible) {
            ((CameraListener) mCameraContext).addCaptureEventListener(this);
        } else {
            ((CameraListener) mCameraContext).removeCaptureEventListener(this);
        }
        return super.setVisible(visible, restart);
    }

    @Override
    public void start() {
        // Resets the angle so each new burst starts the circle at 0 degrees.
        mCircleElement.setRotateDegree(0F);
        mShutterButton.setBackground(mCircleElement);
    }

    @Override
    public void stop() {
        mShutterButton.setBackground(mShutterButton.getResources().getDrawable(R.drawable.ic_capture_shutter));
    }

    @Override
    public void onCapturePrepare() {
    }

    @Override
    public void onCaptureCanceled() {
    }

    @Override
    public void onCaptureStart() {
    }

    @Override
    public void onCaptureStop() {
        mCircleElement.stop();
        // Frame numbers start at 0, so mCurNum + 1 frames were taken; for example, 3000 ms with
        // mCurNum 4 gives 600 ms per frame. Fewer than three frames records nothing.
        if (mCurNum >= 2) {
            long duration = System.currentTimeMillis() - mStartTime;
            int singleTime = (int) ((float) duration / (mCurNum + 1));
            Log.i(TAG, "onCaptureStop single time : " + singleTime);
            Util.addDuration(singleTime);
        }
    }

    @Override
    public void onCaptureFinished() {
    }

    @Override
    public void onFakeDataReport(final int frameNum, final int total) {
        if (frameNum == 0) {
            // Posted to the shutter view so the timing and the animation start run on its UI
            // thread. The estimate uses the total count passed with frame 0.
            mShutterButton.post(new Runnable() {
                @Override
                public void run() {
                    mStartTime = System.currentTimeMillis();
                    long lastDuration = Util.getOneCaptureDuration() * total;
                    Log.i(TAG, "duration : " + lastDuration);
                    mCircleElement.setDuration(lastDuration);
                    mCircleElement.start();
                }
            });
        }
        // Updated on the calling thread for every frame, unlike mStartTime, which is set in the
        // posted task.
        mCurNum = frameNum;
    }
}
