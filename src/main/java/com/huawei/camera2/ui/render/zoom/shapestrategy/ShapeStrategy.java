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
 * Differences in layout between the old zoom bar and the circle zoom bar are handled through this interface.<br/>
 * @see com.huawei.camera2.ui.render.zoom.ZoomBar
 */
public interface ShapeStrategy {

    /**
     * @return if supported new zoom, return true, otherwise return false.
     */
    boolean isNewZoomSupported();

    /**
     * Layout children zoom view according to different states.
     * @param currentState the state of zoom bar.
     */
    void layoutChildren(ZoomUtils.State currentState, ZoomBar parent, QuickChoiceZoomBar quickChoiceTicksView,
                        CircleZoomBarInner circleZoomBarInner);

    /**
     * Updates the scale text with the given zoom value.
     */
    void updateScaleText(float value, TextView textView, float zoomRatio);

    /**
     * Rotation is in degrees; implementations branch on the 90 and 270 values.
     */
    void adaptRotationChange(int rotation, QuickChoiceZoomBar quickChoicesView, TextView bigTextView,
                             CircleZoomDataManager dataManager, TextView scaleTextView);

    void updateBigText(float slideZoomRatio, TextView bigText, float zoomRatio, Context context);

    /**
     * Return true to intercept the zoom bar touch event.
     */
    boolean dealWithZoomBarAction(MotionEvent event);

    /**
     * Called when the camera pauses, to return the bar to a resting state and stop pending
     * animations.
     */
    void onPause(ZoomStateManager currentStateManager, ZoomAnim zoomAnim, ZoomBar zoomBar);

    /**
     * Called after a mode switch ends, to refresh the quick choices.
     */
    void onSwitchModeEnd(ZoomBar zoomBar, QuickChoiceZoomBar quickChoiceView);

    /**
     * When invalidate is true, implementations skip drawing.
     */
    void onDraw(Canvas canvas, ZoomBar zoomBar, ZoomStateManager currentStateManager, boolean invalidate);

    void resetQuickChoiceZoomBar(QuickChoiceZoomBar quickChoicesView);

    void layoutBigText(ZoomBar zoomBar, CircleZoomBarInner circleZoomBarInner, TextView bigText);

    /**
     * Returns true if a click outside the bar should switch it back to the INIT state.
     */
    boolean clickOutsideToInitState(ZoomBar zoomBar, ZoomStateManager currentStateManager);
}
