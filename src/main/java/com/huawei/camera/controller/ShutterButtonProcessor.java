/*
 * Connects a shutter button's touch callbacks to the camera context: presses start focus metering,
 * long presses go to a LongPressAdapter, and clicks take a picture. When the camera was entered
 * through a lock-screen-post intent and the activity reports its colour-text screen as on, long
 * presses are ignored and a click only updates the colour. onPause and onResume switch a flag that
 * blocks long presses while paused. The context must be a CameraActivity, and a
 * LockScreenPostActivity in the lock-screen-post case.
 */
package com.huawei.camera.controller;

import android.content.Context;
import android.graphics.Point;

import com.huawei.camera.controller.longpress.LongPressAdapter;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.menu.FocusLockedParameter;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.util.Log;

public class ShutterButtonProcessor {
    private static final String TAG = "CAMERA3_" + ShutterButtonProcessor.class.getSimpleName();
    private LongPressAdapter mLongPressAdapter;
    private boolean mPaused = false;
    private Context mContext;
    
    public ShutterButtonProcessor(Context context, final ShutterButton shutterButton) {
    	
        mContext = context;
        final CameraContext mCameraContext = ((CameraActivity) context).getCameraContext();
        mLongPressAdapter = new LongPressAdapter(mCameraContext);
        shutterButton.setOnStateChangedListener(new ShutterButton.OnStateChangedListener() {
            @Override
            public void onFocus(Point point, boolean pressed, boolean released) {
                // Focus runs only on the press edge, not when the button is released.
                if (!pressed) {
                    return;
                }
                // A null point means the center-less button press; with manual focus on it is
                // skipped, while a touch with a point still meters.
                if (point == null && mCameraContext.getParameter(ManualFocusParameter.class).isManualFocus()) {
                    return;
                }
                if (mCameraContext.getParameter(FocusLockedParameter.class).isFocusLocked()) {
                    return;
                }
                // The capture-prepare parameters are set before metering starts, so the metering
                // uses them.
                mCameraContext.setCapturePrepareParameter();
                mCameraContext.autoFocusMetering(point);
            }

            @Override
            public void onLongPress(boolean enable, boolean isRecordingActive) {
                Log.i(TAG, "onLongPress");
                if (mPaused) {
                    return;
                }
                // The LockScreenPostActivity cast is reached only when the lock-screen-post check
                // passes, because && stops early.
                if (mCameraContext.getParameter(CameraEntryParameter.class) != null
                        && mCameraContext.getParameter(CameraEntryParameter.class).isLockScreenPostIntent()
                        && ((LockScreenPostActivity) mContext).getOnColorTextScreenOn()) {
                    return;
                }

                mLongPressAdapter.onLongPress(shutterButton, enable, isRecordingActive);
            }

            @Override
            public void onClicked() {
                Log.i(TAG, "onClicked");
                // The same lock-screen condition as for long press, but here a click updates the
                // colour instead of capturing.
                if (mCameraContext.getParameter(CameraEntryParameter.class) != null
                        && mCameraContext.getParameter(CameraEntryParameter.class).isLockScreenPostIntent()
                        && ((LockScreenPostActivity) mContext).getOnColorTextScreenOn()) {
                    ((LockScreenPostActivity) mContext).updateOnlyColor();
                } else {
                    mCameraContext.onCapture();
                }
            }
        });
    }

    public void onResume() {
        mPaused = false;
    }

    public void onPause() {
        mPaused = true;
    }
}
