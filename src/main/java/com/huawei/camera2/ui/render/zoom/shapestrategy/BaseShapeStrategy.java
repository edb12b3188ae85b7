package com.huawei.camera2.ui.render.zoom.shapestrategy;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.TextView;

import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.render.zoom.ZoomStateManager;
import com.huawei.camera2.ui.render.zoom.circlezoom.CircleZoomBarInner;
import com.huawei.camera2.ui.render.zoom.circlezoom.CircleZoomDataManager;
import com.huawei.camera2.ui.render.zoom.circlezoom.QuickChoiceZoomBar;
import com.huawei.camera2.ui.render.zoom.circlezoom.ZoomAnim;

/**
 * Default strategy in which every hook is a no-op and every query returns false, so subclasses
 * override only the behaviour their zoom bar shape needs.
 */
public class BaseShapeStrategy implements ShapeStrategy{
    protected final static String TAG = BaseShapeStrategy.class.getSimpleName();

    /**
     * @return if supported new zoom, return true, otherwise return false.
     */
    @Override
    public boolean isNewZoomSupported() {
        return false;
    }

    /**
     * Layout children zoom view according to different states.
     */
    @Override
    public void layoutChildren(ZoomUtils.State currentState, ZoomBar zoomBar, QuickChoiceZoomBar quickChoiceTicksView,
                               CircleZoomBarInner circleZoomBarInner) {
    }

    /**
     * Update the scale text.
     */
    @Override
    public void updateScaleText(float seekBarProgress, TextView textView, float zoomRatio) {
    }

    /**
     * No-op by default; only the circle zoom bar rotates its texts and dots.
     */
    public void adaptRotationChange(int rotation, QuickChoiceZoomBar quickChoicesView, TextView bigTextView, CircleZoomDataManager
            dataManager, TextView scaleTextView){
    }

    /**
     * No-op by default; subclasses that show the big zoom text set it here.
     */
    public void updateBigText(float slideZoomRatio, TextView bigText, float zoomRatio, Context context){
    }

    /**
     * Handles a touch event of the ZoomBar.
     *
     * @return true if the touch event you want to intercept, otherwise return false.
     */
    public boolean dealWithZoomBarAction(MotionEvent event) {
        // Returning false leaves the touch event to the zoom bar's own handling.
        return false;
    }

    /**
     * Called when the camera has been paused.
     * @param stateManager A StateManager to switch current state.
     * @param zoomAnim Cancels some data animations.
     * @param zoomBar You can call zoomBar#setCurrentState(INIT) if you want change current state.
     */
    public void onPause(ZoomStateManager stateManager, ZoomAnim zoomAnim, ZoomBar zoomBar){
    }

    /**
     * When switchMode end, we should do something to fresh zoomBar.
     *
     * @param zoomBar A communicator between view and input event.
     * @param quickChoiceView ZoomBar's direct child, the quick choices.
     */
    public void onSwitchModeEnd(ZoomBar zoomBar, QuickChoiceZoomBar quickChoiceView){
    }

    /**
     * Draw custom view.
     */
    @Override
    public void onDraw(Canvas canvas, ZoomBar zoomBar, ZoomStateManager currentStateManager, boolean isDelay){
    }

    /**
     * No-op by default; CircleZoomShapeStrategy restores the quick choices' alpha and offset here.
     */
    public void resetQuickChoiceZoomBar(QuickChoiceZoomBar quickChoicesView) {
    }

    /**
     * No-op by default; only shapes with a big text need to position it.
     */
    public void layoutBigText(ZoomBar zoomBar, CircleZoomBarInner zoomBarInner, TextView bigTextView){
    }

    /**
     * Returning false means a click outside the bar does not force the INIT state.
     */
    public boolean clickOutsideToInitState(ZoomBar zoomBar, ZoomStateManager currentStateManager){
        return false;
    }
}
