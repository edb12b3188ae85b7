/*
 * Drives the focus indicator and reacts when the user moves, splits or joins its focus and
 * metering points. Two indicators are looked up at initialization, both wired to one listener, and
 * the active one is picked by capture mode and swapped when that parameter changes. The listener
 * relocks focus after the focus point moves and applies a new metering point. Splitting focus from
 * metering locks focus and turns face detection off, and joining them turns it back on. Callbacks
 * skip indicator work while no indicator is set.
 */
package com.huawei.camera.controller.tracking;

import android.graphics.Point;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.capture.wideaperture.WideApertureMode;
import com.huawei.camera.model.parameter.FaceDetectionParameter;
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.MeteringParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.FocusValueParameter;
import com.huawei.camera.ui.indicator.AutoFocusIndicator;
import com.huawei.camera.ui.indicator.FocusIndicator;
import com.huawei.camera.ui.indicator.FocusMeteringIndicator;
import com.huawei.camera.ui.indicator.WideApertureAutoFocusIndicator;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.Log;

public class FocusController implements ParameterChangedListener {
    private static final String TAG = "CAMERA3_" + FocusController.class.getSimpleName();

    private CameraContext mCameraContext;

    private CameraActivity mActivity;

    private FocusIndicator mIndicator;

    private AutoFocusIndicator mFocusIndicator;

    private WideApertureAutoFocusIndicator mWideApertureIndicator;

    /**
     * True while this controller holds a focus lock, so unlock is sent only for its own lock and
     * locking is not repeated.
     */
    private boolean mHasLockedFocus = false;

    private FocusMeteringIndicator.Listener mListener = new FocusMeteringIndicator.Listener() {

        @Override
        public void onFocusAreaChanged(int x, int y) {
            // Moving the focus point drops any held lock, focuses at the new point and locks
            // again. After the first block the flag is always false, so focus is always relocked.
            if (mHasLockedFocus) {
                mCameraContext.unlockFocus();
                mHasLockedFocus = false;
            }
            mCameraContext.autoFocus(new Point(x, y));
            if (!mHasLockedFocus) {
                mCameraContext.lockFocus();
                mHasLockedFocus = true;
            }
        }

        @Override
        public void onMeteringAreaChanged(int x, int y) {
            MeteringParameter mp = mCameraContext.getCurrentParameter(MeteringParameter.class);
            // The move is ignored when there is no current metering parameter.
            if (mp != null) {
                mp.setMeteringPoint(new Point(x, y));
                mCameraContext.setParameter(mp, true);
            }
        }

        @Override
        public void onMeteringUnified(int x, int y) {
            // Joining returns focus to automatic: manual focus becomes changeable again, the held
            // lock is dropped and face detection is turned back on.
            mCameraContext.getParameter(FocusValueParameter.class).setManualFocusChangeable(true);
            if (mHasLockedFocus) {
                mCameraContext.unlockFocus();
                mHasLockedFocus = false;
            }

            final FaceDetectionParameter p = mCameraContext.getParameter(FaceDetectionParameter.class);
            p.set("on");
            mCameraContext.setParameter(p, true);
            // A negative coordinate means no point. The default focus mode is restored and applied
            // only when resetFocusMode returns true; otherwise metering runs at the point.
            if (x < 0 || y < 0) {
                final FocusParameter fp = mCameraContext.getParameter(FocusParameter.class);
                if (fp.resetFocusMode()) {
                    mCameraContext.setParameter(fp);
                }
            } else {
                mCameraContext.autoFocusMetering(new Point(x, y));
            }
        }

        @Override
        public boolean onMeteringSeparate(int x, int y) {
            // Returns false with no side effects when metering at the point fails. On success it
            // locks focus, turns face detection off, vibrates for 100 ms and shows a toast.
            if (!mCameraContext.autoFocusMetering(new Point(x, y))) {
                return false;
            }
            if (!mHasLockedFocus) {
                mCameraContext.lockFocus();
                mHasLockedFocus = true;
            }
            final FaceDetectionParameter fDP = mCameraContext
                    .getParameter(FaceDetectionParameter.class);
            fDP.set("off");
            mCameraContext.setParameter(fDP, true);

            ActivityUtil.vibrate(mActivity, 100L);
            mCameraContext.getCurrentParameter(TipsParameter.class).showOnScreenToast(
                    R.string.fusion_focus_exposure_partition);
            return true;
        }
    };

    FocusController(CameraActivity activity) {
        mActivity = activity;
        mCameraContext = activity.getCameraContext();
    }

    void chooseIndicator(CaptureModeParameter cmp) {
        // Wide aperture mode uses its own indicator; every other mode uses the standard one.
        if (WideApertureMode.class.getName().equals(cmp.get())) {
            mIndicator = mWideApertureIndicator;
        } else {
            mIndicator = mFocusIndicator;
        }
    }

    void initialize() {
        ((CameraManager) mCameraContext).getParameter(CaptureModeParameter.class)
                .addParameterChangedListener(this);

        mFocusIndicator = (AutoFocusIndicator) mActivity.findViewById(R.id.autofocus_indicator);
        mFocusIndicator.setPositionChangedListener(mListener);

        mWideApertureIndicator = (WideApertureAutoFocusIndicator) mActivity
                .findViewById(R.id.w_autofocus_indicator);
        mWideApertureIndicator.setPositionChangedListener(mListener);

        // The first choice is initialized here; later swaps are initialized in onParameterChanged.
        chooseIndicator(mCameraContext.getParameter(CaptureModeParameter.class));
        mIndicator.initialize();
    }

    /**
     * Releases only the active indicator and clears it, so later callbacks do nothing until a mode
     * change or initialize sets one again.
     */
    void release() {
        if (mIndicator != null) {
            mIndicator.release();
            mIndicator = null;
        }
    }

    void onAutoFocusStart(Point touchPoint) {
        Log.d(TAG, "[Focus] onAutoFocusStart: touchPoint = " + touchPoint);
        if (mIndicator != null) {
            mIndicator.showStart(touchPoint);
        }
    }

    void onAutoFocus(boolean success) {
        if (mIndicator != null) {
            Log.d(TAG, "[Focus] onAutoFocus: success = " + success);
            if (success) {
                mIndicator.showTouchFocusSuccess(true);
            } else {
                mIndicator.showFail(true);
            }
        }
    }

    /**
     * When focus starts moving, the start state is drawn with no point; when it stops, auto-focus
     * success is shown instead of touch-focus success.
     */
    void onAutoFocusMoving(boolean start) {
        if (mIndicator != null) {
            Log.d(TAG, "[Focus] onAutoFocusMoving: start = " + start);
            if (start) {
                mIndicator.showStart(null);
            } else {
                mIndicator.showAutoFocusSuccess(true);
            }
        }
    }

    void clear() {
        if (mIndicator != null) {
            mIndicator.clear();
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        if (parameter instanceof CaptureModeParameter) {
            FocusIndicator oldIndicator = mIndicator;
            chooseIndicator((CaptureModeParameter) parameter);
            // Swaps only when an old indicator existed and the choice really changed, releasing
            // the old one before initializing the new one.
            if (oldIndicator != null && oldIndicator != mIndicator) {
                oldIndicator.release();
                mIndicator.initialize();
            }
        }
    }
}
