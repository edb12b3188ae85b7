/*
 * Turns a double tap on its view into a zoom toggle on the owning SwitchZoomAndRalleRexFunction,
 * but only in modes that ModeUtil.isBalSecondDisplayMode accepts for the name given at
 * construction. onTouch feeds each event to a GestureDetector, and its DoubleTapGestureListener
 * raises the second-screen double-tap flag on the UI service and then calls switchZoom.
 */
package com.huawei.camera2.function.doubletapzoomswitch.switchzoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.doubletapzoomswitch.SwitchZoomAndRalleRexFunction;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

public class SwitchZoomOnDoubleTapListener implements View.OnTouchListener {
    /**
     * the tag for log debug
     */
    private static final String TAG = SwitchZoomOnDoubleTapListener.class.getSimpleName();

    /**
     * gesture detector
     */
    private GestureDetector doubleTapGestureDetector = null;

    /**
     * DoubleTapGestureListener
     */
    private final DoubleTapGestureListener doubleTapGestureListener = new DoubleTapGestureListener();

    /**
     * apply SwitchZoomAndRalleRexFunction
     */
    private final SwitchZoomAndRalleRexFunction switchZoomAndRalleRexFunction;

    /**
     * double tap is triggered support current mode
     */
    private final String modeName;

    /**
     * UiServiceInterface
     */
    private UiServiceInterface uiService;

    /**
     * SwitchZoomOnDoubleTapListener
     *
     * @param context                          current context
     * @param switchZoomAndRalleRexFunction find current function
     * @param modeName                         find current mode to check if in secondScreen
     */
    public SwitchZoomOnDoubleTapListener(Context context,
                                  SwitchZoomAndRalleRexFunction switchZoomAndRalleRexFunction,
                                  String modeName) {
        this.modeName = modeName;
        this.switchZoomAndRalleRexFunction = switchZoomAndRalleRexFunction;
        // The detector is built later on the main thread. Until that runnable has run, onTouch
        // returns false and touches never reach gesture detection.
        HandlerThreadUtil.runOnMainThread(() ->
                doubleTapGestureDetector = new GestureDetector(
                        context == null ? null : context.getApplicationContext(), doubleTapGestureListener));
        // May be null; onDoubleTap then skips the second-screen flag but still switches zoom.
        uiService = ActivityUtil.getUiService(context);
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
        if (doubleTapGestureDetector == null) {
            return false;
        }
        // The detector's result is passed back, so a true from onDoubleTap reports the event as
        // consumed.
        return doubleTapGestureDetector.onTouchEvent(event);
    }

    /**
     * custom DoubleTap Gesture Listener
     */
    private class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * on double tap event
         *
         * @param event MotionEvent
         * @return when true, switch Zoom
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            Log.info(TAG, "onDoubleTap");

            // Guards against a function reference passed as null at construction.
            if (switchZoomAndRalleRexFunction == null) {
                Log.error(TAG, "doubleTapZoomSwitchFunction is null");
                return false;
            }

            // The mode name is fixed at construction, so a listener built for a mode this check
            // rejects never switches zoom.
            boolean isWideAngleMode = ModeUtil.isBalSecondDisplayMode(modeName);
            if (!isWideAngleMode) {
                Log.warn(TAG, "Mode does not support double tap zoom switch");
                return false;
            }

            // Raised before switchZoom runs, on each accepted double tap.
            if (uiService != null) {
                uiService.setIsDoubleTapInSecondScreen(true);
            }
            switchZoomAndRalleRexFunction.switchZoom();
            // True tells the detector the double tap was handled; the false returns above leave it
            // unhandled.
            return true;
        }
    }
}
