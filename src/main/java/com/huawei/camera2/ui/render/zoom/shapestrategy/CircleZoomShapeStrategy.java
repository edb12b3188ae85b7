/*
 * Supplies the circle zoom bar's behaviour to ZoomBar: it reports support for the new zoom, lays
 * out and shows or hides the quick-choice ticks and inner ring for each zoom state, formats the
 * scale and big zoom texts and posts them through HandlerThreadUtil, and turns texts and dots to
 * match the device rotation. It holds no state apart from one pixel constant and works only on the
 * views and managers passed in. Most methods log and return early when a required argument is
 * null. onPause drops the bar back to INIT, and onSwitchModeEnd restores the quick choices through
 * resetQuickChoiceZoomBar.
 */
package com.huawei.camera2.ui.render.zoom.shapestrategy;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.render.zoom.ZoomStateManager;
import com.huawei.camera2.ui.render.zoom.circlezoom.CircleZoomBarInner;
import com.huawei.camera2.ui.render.zoom.circlezoom.CircleZoomDataManager;
import com.huawei.camera2.ui.render.zoom.circlezoom.CircleZoomUtil;
import com.huawei.camera2.ui.render.zoom.circlezoom.QuickChoiceZoomBar;
import com.huawei.camera2.ui.render.zoom.circlezoom.ZoomAnim;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import app.shortcut.AltProductUtil;

/**
 * CircleZoomShapeStrategy implements ShapeStrategy and view should be displayed when support circle zoom bar.
 */
public class CircleZoomShapeStrategy extends BaseShapeStrategy implements ShapeStrategy {
    /**
     * Gap kept between the big text and the red line, as the pixel value AppUtil.dpToPixel gives
     * for 36; computed once when the class loads and subtracted from the red line top in
     * layoutBigText.
     */
    private final static int BIG_TEXT_TO_RED_LINE_MARGIN = AppUtil.dpToPixel(36);

    public CircleZoomShapeStrategy() {
    }

    /**
     * {@inheritDoc}
     * Circle zoom bar support new zoom.
     */
    @Override
    public boolean isNewZoomSupported() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void layoutChildren(ZoomUtils.State currentState, ZoomBar parent, QuickChoiceZoomBar quickChoicesView,
                               CircleZoomBarInner zoomBarInner) {
        // The quick choices are needed by INIT and SLIDE, so they are required; zoomBarInner may
        // be null and is checked inside each case.
        if(currentState == null || parent == null || quickChoicesView == null){
            Log.error(TAG, "layoutChildren error ");
            return;
        }
        switch (currentState) {
            case INIT:
                CircleZoomUtil.layoutInitState(parent);
                quickChoicesView.setVisibility(View.VISIBLE);
                break;
            case OPEN:
                // With no children the OPEN case does nothing at all, so the inner ring is not
                // made visible either.
                if (0 == parent.getChildCount()) {
                    return;
                }
                CircleZoomUtil.layoutOpenState(parent, parent.isTwinsMode());
                if(null != zoomBarInner) {
                    zoomBarInner.setVisibility(View.VISIBLE);
                }
                break;
            case SLIDE:
                CircleZoomUtil.layoutSlideState(parent);
                // SLIDE hides both the quick choices and the inner ring, while INIT only shows the
                // quick choices and leaves the inner ring's visibility as it was; any other state
                // changes nothing.
                quickChoicesView.setVisibility(View.GONE);
                if(null != zoomBarInner) {
                    zoomBarInner.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateScaleText(float value, TextView textView, float zoomRatio) {
        if (textView == null) {
            Log.info(TAG, "updateScaleText error ");
            return;
        }
        // The text shows the value after getRetainZoomValue, not the raw progress passed in.
        value = CircleZoomUtil.getRetainZoomValue(value);
        String text = ZoomUtils.getZoomTextLocale(value, zoomRatio);
        // The string is built on the calling thread and only setText is handed to runOnMainThread;
        // this call passes true where updateBigText passes false.
        HandlerThreadUtil.runOnMainThread(true, () -> textView.setText(text));
    }

    /**
     * {@inheritDoc}
     * Handle the rotation change.
     */
    public void adaptRotationChange(int rotation, QuickChoiceZoomBar quickChoicesView, TextView bigTextView, CircleZoomDataManager
            dataManager, TextView scaleTextView) {
        if(null == quickChoicesView || null == bigTextView || null == dataManager || null == scaleTextView){
            Log.error(TAG, "adaptRotationChange error ");
            return;
        }
        int textAlign;
        // Rotation 270 right-aligns the big text, 90 left-aligns it, and 0, 180 or any other value
        // centres it.
        switch (rotation) {
            case 270:
                textAlign = Gravity.RIGHT;
                break;
            case 90:
                textAlign = Gravity.LEFT;
                break;
            default:
                textAlign = Gravity.CENTER;
                break;
        }
        bigTextView.setGravity(textAlign);
        // The three texts get the adjusted rotation, while the data manager below still receives
        // the raw rotation.
        int textRotation = AltProductUtil.adjustRotation(rotation);
        quickChoicesView.setTextRotation(textRotation);
        bigTextView.setRotation(textRotation);
        scaleTextView.setRotation(textRotation);
        dataManager.setBigDotViewsRotation(rotation);
    }

    /**
     * update the big text.
     * @param slideZoomRatio the base zoom ratio.
     * @param bigText Each update, Set text for the TextView.
     * @param zoomRatio the zoom ratio.
     * @param context the context.
     */
    @Override
    public void updateBigText(float slideZoomRatio, TextView bigText, float zoomRatio, Context context) {
        if (null == bigText) {
            Log.error(TAG, "updateBigText error ");
            return;
        }
        slideZoomRatio = CircleZoomUtil.getRetainZoomValue(slideZoomRatio);
        String valueString = ZoomUtils.getZoomBigTextLocale(slideZoomRatio, zoomRatio, context);
        HandlerThreadUtil.runOnMainThread(false, () -> bigText.setText(valueString));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void layoutBigText(ZoomBar parent, CircleZoomBarInner zoomBarInner, TextView bigText){
        if(parent == null|| zoomBarInner == null || bigText == null){
            Log.error(TAG, "layout big text error");
            return;
        }
        int deltaTop = 0;
        // The offset is used only in HORIZON rotation once the red line top is known (non-zero);
        // for example, a red line top of 400 with a margin of 108 gives deltaTop 292, and in every
        // other case deltaTop stays 0.
        if (parent.getCurrentRotation() == ZoomUtils.Rotation.HORIZON && zoomBarInner.getRedLineTop() != 0) {
            deltaTop = zoomBarInner.getRedLineTop() - BIG_TEXT_TO_RED_LINE_MARGIN;
        }
        CircleZoomUtil.layoutBigText(parent, parent.isTwinsMode(), parent.getBigTextTranslationInTwinsMode(), deltaTop, bigText);
    }

    @Override
    public boolean dealWithZoomBarAction(MotionEvent moveEvent) {
        // Defers to the base, which returns false, so this shape never intercepts ZoomBar touches.
        return super.dealWithZoomBarAction(moveEvent);
    }

    /**
     * The circle shape draws nothing here.
     */
    @Override
    public void onDraw(Canvas canvas, ZoomBar zoomBar, ZoomStateManager currentStateManager, boolean invalidate) {
    }

    @Override
    public void onPause(ZoomStateManager currentStateManager, ZoomAnim zoomAnim, ZoomBar zoomBar) {
        if(null == currentStateManager || null == zoomAnim || null == zoomBar) {
            Log.error(TAG, "onPause error ");
            return;
        }
        // The bar's own state is set to INIT before the state manager switches, then the idle
        // restore animation is cancelled before the zoom is re-initialised from the open state.
        zoomBar.setCurrentState(ZoomUtils.State.INIT);
        currentStateManager.switchState(ZoomUtils.State.INIT);
        zoomAnim.cancelRestoreAfterNoOperationAnim();
        zoomBar.reInitZoomFromOpenState();
    }


    @Override
    public void onSwitchModeEnd(ZoomBar zoomBar, QuickChoiceZoomBar quickChoiceView) {
        if(zoomBar == null || quickChoiceView == null){
            Log.error(TAG, "onSwitchModeEnd error ");
            return;
        }
        resetQuickChoiceZoomBar(quickChoiceView);
        // The dots are fully opaque only when the bar supports the open state; otherwise they are
        // hidden with alpha 0.
        quickChoiceView.setDotsAlpha(zoomBar.isSupportOpenState() ? 1f : 0f);
    }
    public void resetQuickChoiceZoomBar(QuickChoiceZoomBar quickChoicesView) {
        if(null == quickChoicesView) {
            Log.error(TAG, "resetQuickChoiceZoomBar error ");
            return;
        }
        // Alpha 1 and zero vertical translation bring the quick choices back to their resting look
        // after any fade or slide.
        quickChoicesView.setQuickChoiceAlpha(1f);
        quickChoicesView.setQuickChoiceTranslationY(0);
    }

    /**
     * Sets the scale text, as updateScaleText posts it; called by the mode action runnables.
     */
    public static void setScaleTextContent(TextView textView, String text) {
        // Unlike updateScaleText there is no null check and no posting, so the caller must pass a
        // non-null view and be on a thread that may touch it.
        textView.setText(text);
    }
}
