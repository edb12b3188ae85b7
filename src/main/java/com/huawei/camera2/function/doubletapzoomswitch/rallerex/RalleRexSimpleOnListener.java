package com.huawei.camera2.function.doubletapzoomswitch.rallerex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.function.doubletapzoomswitch.SwitchZoomAndRalleRexFunction;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

/**
 * Turns a confirmed single tap into a touch capture event, only in modes where
 * ModeUtil.isBalSecondDisplayMode is true.
 */
public class RalleRexSimpleOnListener implements View.OnTouchListener {
    /**
     * the tag for log debug
     */
    private static final String TAG = RalleRexSimpleOnListener.class.getSimpleName();

    /**
     * simple gesture detector
     */
    private GestureDetector simpleOnGestureDetector = null;

    /**
     * GestureDetector.SimpleOnGestureListener
     */
    private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                /**
                 * post touch capture event on a confirmed single tap
                 * @param event event
                 * @return is handled
                 */
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    // A confirmed single tap fires only once the double-tap window has passed, so
                    // a double tap on the same view does not also post a capture.
                    Log.info(TAG, "onSingleTapConfirmed");

                    if (switchZoomAndRalleRexFunction == null) {
                        return false;
                    }

                    boolean isWideAngleMode = ModeUtil.isBalSecondDisplayMode(modeName);
                    if (!isWideAngleMode) {
                        Log.warn(TAG, "Mode does not support touch capture without focus");
                        return false;
                    }
                    switchZoomAndRalleRexFunction.postEvent();
                    Log.info(TAG, "Post touch capture event");
                    // The event has already been posted, but the value returned is the base
                    // listener's default.
                    return super.onSingleTapConfirmed(event);
                }

                /**
                 * default handling for onSingleTapUp
                 * @param event event
                 * @return is handled
                 */
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    return super.onSingleTapUp(event);
                }
            };

    /**
     * apply SwitchZoomAndRalleRexFunction
     */
    private final SwitchZoomAndRalleRexFunction switchZoomAndRalleRexFunction;

    /**
     * current mode name
     */
    private final String modeName;

    /**
     * RalleRexSimpleOnListener
     *
     * @param context                          current context
     * @param switchZoomAndRalleRexFunction find current function
     * @param modeName                         find current mode to check if in secondScreen
     */
    public RalleRexSimpleOnListener(Context context,
                                 SwitchZoomAndRalleRexFunction switchZoomAndRalleRexFunction,
                                 String modeName) {
        this.modeName = modeName;
        this.switchZoomAndRalleRexFunction = switchZoomAndRalleRexFunction;
        // Unlike the double-tap listener, this detector is built on the mode-switch thread. Until
        // that runs, onTouch returns false.
        HandlerThreadUtil.runOnModeSwitchThread(() ->
                simpleOnGestureDetector = new GestureDetector(
                        context == null ? null : context.getApplicationContext(), simpleOnGestureListener));
    }

    /**
     * on touch View
     *
     * @param view  view
     * @param event MotionEvent
     * @return is handled
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Events that arrive before the detector exists are not consumed and do not count toward a
        // tap.
        if (simpleOnGestureDetector == null) {
            return false;
        }
        return simpleOnGestureDetector.onTouchEvent(event);
    }
}
