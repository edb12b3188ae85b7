/*
 * Menu parameter that drives the camera's target-tracking feature. It mirrors the photo and video
 * target-tracking menu values, turning "on" into START and anything else into STOP, then asks the
 * context to apply it. apply runs the pending OPERATOR once and resets it to NULL; SET_RECT sends
 * a preview-space centre point from setTargetRect. The inner listener sets mTargetExists when
 * valid frames arrive and clears it 150 ms after they stop, and the context, cast to
 * CameraListener, is told about each change.
 */
package com.huawei.camera.model.parameter;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.camera1.HuaweiCamera;
import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.parameter.menu.AbstractMenuParameter;
import com.huawei.camera.model.parameter.menu.PhotoTargetTrackingParameter;
import com.huawei.camera.model.parameter.menu.VideoTargetTrackingParameter;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TargetDetectionParameter extends AbstractMenuParameter implements
        DeviceOperation, ParameterChangedListener {

    private static final String TAG = "CAMERA3_"
            + TargetDetectionParameter.class.getSimpleName();

    private CoordinateCalculator mCoordinateCalculator;
    private boolean mSupported = true;
    private List<String> mDeviceSupports;
    private String mCoordinate;
    
    /**
     * Command waiting for the next apply; NULL means nothing is pending.
     */
    public enum OPERATOR {
        START, REMOVE_TARGET, STOP, SET_RECT, NULL
    }

    private OPERATOR mOperator = OPERATOR.NULL;
    /**
     * Becomes true only through SET_RECT with a coordinate and is cleared by REMOVE_TARGET, STOP
     * and initializeMenuParameter. While it is false, the listener treats every frame as lost.
     */
    private boolean mIsTracking = false;
    private TargetDetectionListener mTargetDetectionListener;
    /**
     * Shared with the inner listener, which writes it from the tracking callback and from
     * runnables posted to the main looper.
     */
    private boolean mTargetExists = false;

    public TargetDetectionParameter(CameraContext cameraContext,
            CoordinateCalculator coordinateCalculator) {
        super(cameraContext);
        mCoordinateCalculator = coordinateCalculator;
        // The context must also implement CameraListener, or this cast throws.
        mTargetDetectionListener = new TargetDetectionListener(
                (CameraListener) cameraContext);
    }

    @Override
    public void onParameterChanged(Parameter parameter,
            boolean setToDeviceImmediately) {
        if (parameter instanceof PhotoTargetTrackingParameter
                || parameter instanceof VideoTargetTrackingParameter) {
            // Reacts only when the menu value differs from the current one. A null menu value
            // always gets through, sets null and gives STOP, because "on".equals(null) is false.
            if (parameter.get() == null || !parameter.get().equals(get())) {
                set((String) parameter.get());
                setOperator("on"
                        .equals(TargetDetectionParameter.this.get()) ? OPERATOR.START
                        : OPERATOR.STOP);
                mCameraContext.setParameter(this, setToDeviceImmediately);
            }
        }
    }

    @Override
    public void initializeMenuParameter(MenuItem menuItem) {
        super.initializeMenuParameter(menuItem);
        // Re-initialising queues STOP, so the next apply stops tracking and clears the callback.
        setOperator(OPERATOR.STOP);
        mIsTracking = false;
        mTargetExists = false;
    }

    public void setOperator(OPERATOR operator) {
        mOperator = operator;
    }

    public void setTargetRect(RectF rect) {
        // Uses the centre of the view rect, e.g. rect (100,200)-(300,400) gives (200,300) before
        // the preview transform. Locale.US keeps the digits ASCII in the "x,y" string.
        Point location = mCoordinateCalculator.transformToPreviewCoordinate(
                (int) rect.centerX(), (int) rect.centerY());
        String coordinate = String.format(Locale.US, "%d,%d", location.x,
                location.y);
        // Stays stored after use, so a later SET_RECT without a new rect sends the same point
        // again.
        this.mCoordinate = coordinate;
    }

    @Override
    public void apply(ICamera camera) {
        if (!isSupported()) {
            return;
        }
        Log.d(TAG, "mOperator:" + mOperator);
        switch (mOperator) {
        case START:
            // Resets the appear count and the exists flag before the callback is registered, so
            // leftover state cannot suppress the first onTargetAppear.
            mTargetDetectionListener.initialize();
            camera.setTargetTrackingCallback(mTargetDetectionListener);
            camera.startTargetTracking();
            break;
        case REMOVE_TARGET:
            mIsTracking = false;
            camera.removeTarget();
            ActivityUtil.runOnUiThread(mCameraContext.getActivity(),
                    mNotifyDisappear);
            break;
        case STOP:
            mIsTracking = false;
            // Clears the callback before stopping, so no more frames reach the listener.
            camera.setTargetTrackingCallback(null);
            camera.stopTargetTracking();
            ActivityUtil.runOnUiThread(mCameraContext.getActivity(),
                    mNotifyDisappear);
            break;
        case SET_RECT:
            // Without a coordinate, SET_RECT changes nothing, but the operator is still consumed
            // below.
            if (mCoordinate != null) {
                mIsTracking = true;
                mTargetExists = false;
                camera.setTargetRect(mCoordinate);
            }
            break;
        default:
            break;
        }
        // Each operator runs only once; a second apply with no new operator does nothing.
        mOperator = OPERATOR.NULL;
    }

    @Override
    public void queryCapability(ICamera camera) {
        // The list is created once and then cleared and rebuilt on every query. Camera 0 gets
        // ["on","off"] and every other camera gets ["off"].
        if (mDeviceSupports == null) {
            mDeviceSupports = new ArrayList<String>();
        }
        mDeviceSupports.clear();
        // "on" is offered only for camera 0.
        if (camera.getCameraId() == 0) {
            mDeviceSupports.add("on");
        }
        mDeviceSupports.add("off");
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    @Override
    public String getDeviceDefaultValue() {
        return "off";
    }

    public boolean isSupported() {
        return mSupported;
    }

    public boolean isTargetExists() {
        return mTargetExists;
    }

    /**
     * Tells the context the target is gone; it does not change mTargetExists.
     */
    private Runnable mNotifyDisappear = new Runnable() {
        @Override
        public void run() {
            ((CameraListener) mCameraContext).onTargetDisappear();
        }
    };

    private class TargetDetectionListener implements
            HuaweiCamera.TargetTrackingCallback {

        private CameraListener mCameraListener;
        /**
         * Bound to the main looper, so delayed disappear checks run on the UI thread.
         */
        private Handler mTargetLostHandler;
        private int mTargetAppearTimes = 0;

        private TargetDetectionListener(CameraListener cameraListener) {
            mCameraListener = cameraListener;
            mTargetLostHandler = new Handler(mCameraContext.getActivity()
                    .getMainLooper());
        }

        @Override
        public void onTargetTracking(int leftTopPosition, int width, Camera camera) {
            final Rect rect = new Rect();
            convertCoordinate2Rect(leftTopPosition, width, rect);
            // A frame counts as valid only when both sides are between 1 and 9999 and tracking is
            // active; a valid frame cancels any pending disappear check.
            if (rect.width() > 0 && rect.height() > 0 && rect.height() < 10000
                    && rect.width() < 10000 && mIsTracking) {
                mTargetLostHandler.removeCallbacksAndMessages(null);
                mTargetAppearTimes++;
                // Fires onTargetAppear once per appearance, on the first valid frame after the
                // target was absent.
                if (mTargetAppearTimes >= 0 && !mTargetExists) {
                    mTargetExists = true;
                    mCameraListener.onTargetAppear();
                }
            } else {
                mTargetAppearTimes = 0;
                // Each invalid frame resets the count and schedules a disappear check after 150
                // ms; a valid frame before then cancels it. Stacked checks are harmless because
                // only the first one finds mTargetExists true.
                mTargetLostHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTargetExists) {
                            mTargetExists = false;
                            mCameraListener.onTargetDisappear();
                        }
                    }
                }, 150);
            }

            // The rect is also passed on for invalid frames that arrive within the 150 ms window.
            if (mTargetExists) {
                mCameraListener.onTargetDetection(rect);
            }

        }

        /**
         * Unpacks two 16-bit halves from each int: leftTopPosition gives left (low) and top
         * (high), and width gives height (low) and width (high). Each half is read as a signed
         * short. E.g. leftTopPosition 0x00C80064 gives left 100 and top 200, and width 0x0050003C
         * gives height 60 and width 80, so right is 180 and bottom is 260.
         */
        private void convertCoordinate2Rect(int leftTopPosition, int width,
                Rect rect) {
            rect.left = (short) leftTopPosition;
            rect.top = (short) (leftTopPosition >>> 16);
            int tempWidth = width;
            short height = (short) tempWidth;
            short tempHeight = (short) (width >>> 16);
            rect.right = (short) (rect.left + tempHeight);
            rect.bottom = (short) (rect.top + height);
        }

        private void initialize() {
            mTargetAppearTimes = 0;
            mTargetExists = false;
        }
    }
}
