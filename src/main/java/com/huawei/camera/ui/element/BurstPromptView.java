/*
 * Shows the burst capture counter. At construction the view registers as a capture event listener
 * on the camera context, and after inflation it reads the count format string. Each fake data
 * report is posted to the view's thread and shows number + 1 out of total. onShow resets the text
 * to zero out of zero.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.util.Log;
import com.huawei.camera2.commonui.RotateTextView;

public class BurstPromptView extends RelativeLayout implements UiElement, CaptureEventListener {

    private static final String TAG = "CAMERA3_"
            + BurstPromptView.class.getSimpleName();

    private TextView mTextView;
    private CameraContext mCameraContext;
    private String format;

    public BurstPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a CameraActivity, and its camera context must implement
        // CameraListener, or the casts throw ClassCastException.
        mCameraContext = ((CameraActivity) context).getCameraContext();

        ((CameraListener) mCameraContext).addCaptureEventListener(this);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onShow() {
        if (mTextView != null) {
            // The format takes two integers, the current count and then the total, and both start
            // at 0 here.
            mTextView.setText(String.format(format, 0, 0));
            mTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onHide() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onParameterChanged(final Parameter parameter,
            final boolean setToDeviceImmediately) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCaptureStateChanged(final CaptureState captureState) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCapturePrepare() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCaptureCanceled() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCaptureStart() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCaptureStop() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCaptureFinished() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Kept invisible until onShow or the first report makes it visible.
        mTextView = (RotateTextView) findViewById(R.id.burst_number);
        mTextView.setVisibility(INVISIBLE);
        Resources res = mTextView.getResources();
        format = res.getString(R.string.burst_photo_current);
    }

    @Override
    public void onFakeDataReport(final int number, final int total) {
        // post() runs the update on the view's thread, so a report from another thread never
        // touches the TextView directly.
        post(new Runnable() {
            @Override
            public void run() {
                _onFakeDataReport(number, total);
            }
        });
    }

    private void _onFakeDataReport(final int number, final int total) {
        Log.i(TAG, "on fake report total number:" + (number+1) + " " + total);
        if (mTextView != null) {
            // number is treated as zero-based: report 0 with total 20 shows 1 of 20.
            mTextView.setText(String.format(format, (number + 1), total));
            mTextView.setVisibility(VISIBLE);
        }
    }
}
