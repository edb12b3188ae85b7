/*
 * Draws a speech-bubble background with an arrow for a host view and points the arrow at an anchor
 * rectangle given in window coordinates. init binds the view and applies only the padding.
 * setAnchorRect then triggers a full redraw via updateDrawable. That redraw resolves an Auto
 * direction from the view's and anchor's window rects, pads the side the arrow occupies, and
 * configures and installs the single BubbleDrawable. setArrowDirection and setBubbleParam just
 * store values that take effect on the next updateDrawable.
 */
package com.huawei.camera2.ui.element.bubbleview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

class BubbleCommonImpl implements BubbleStyle {
    /**
     * rect is the bubble's window rect and rect2 the anchor's; overlapping rects give None. If the
     * centres are closer horizontally than half the summed widths, the rects are stacked and the
     * arrow points up or down toward the anchor; otherwise the same test on heights picks Left or
     * Right, and diagonal placement gives None. E.g. bubble (0,0,100,50) and anchor
     * (40,80,60,100): offset (0,-65), 0 < 50+10, y negative, so Down.
     */
    private static ArrowDirection getAutoArrowDirection(Rect rect, Rect rect2) {
        if (!rect.intersects(rect2.left, rect2.top, rect2.right, rect2.bottom)) {
            Point point = new Point(rect.centerX() - rect2.centerX(), rect.centerY() - rect2.centerY());
            if (Math.abs(point.x) < (rect.width() / 2) + (rect2.width() / 2)) {
                if (point.y < 0) {
                    return ArrowDirection.Down;
                }
                if (point.y > 0) {
                    return ArrowDirection.Up;
                }
            } else if (Math.abs(point.y) < (rect.height() / 2) + (rect2.height() / 2)) {
                if (point.x < 0) {
                    return ArrowDirection.Right;
                }
                if (point.x > 0) {
                    return ArrowDirection.Left;
                }
            }
            Log.pass();
        }
        return ArrowDirection.None;
    }

    private Rect anchorRect;
    private BubbleDrawable bubbleDrawable = new BubbleDrawable();
    private BubbleParam drawableParam;
    private final float arrowHeight = AppUtil.dpToPixel(8);
    private final float arrowWidth = AppUtil.dpToPixel(13);
    private final float cornerTopLeftRadius = AppUtil.dpToPixel(8);
    private final float cornerTopRightRadius = AppUtil.dpToPixel(8);
    private final float cornerBottomLeftRadius = AppUtil.dpToPixel(8);
    private final float cornerBottomRightRadius = AppUtil.dpToPixel(8);
    /**
     * Requested direction; drawableArrowDirection holds what updateDrawable resolved it to, which
     * stays Auto when no anchor is set.
     */
    private ArrowDirection arrowDirection = ArrowDirection.Auto;
    private ArrowDirection drawableArrowDirection = ArrowDirection.None;
    private View parentView;

    /**
     * Needs init to have run first, since it reads parentView.
     */
    private void requestUpdateBubble() {
        updateDrawable(this.parentView.getWidth(), this.parentView.getHeight(), true);
    }

    /**
     * Padding goes on the side the arrow occupies so content does not overlap it.
     */
    private void setArrowPadding(int padding) {
        switch (this.drawableArrowDirection) {
            case Down:
                this.parentView.setPaddingRelative(0, 0, 0, padding);
                return;
            case Left:
                this.parentView.setPaddingRelative(padding, 0, 0, 0);
                return;
            case Up:
                this.parentView.setPaddingRelative(0, padding, 0, 0);
                return;
            case Right:
                this.parentView.setPaddingRelative(0, 0, padding, 0);
                return;
            // None and an unresolved Auto both land here, leaving no space reserved for an arrow.
            default:
                this.parentView.setPaddingRelative(0, 0, 0, 0);
                return;
        }
    }

    void init(View view) {
        this.parentView = view;
        this.arrowDirection = ArrowDirection.Auto;
        updateDrawable(view.getWidth(), this.parentView.getHeight(), false);
    }

    @Override
    public void setAnchorRect(Rect rect) {
        this.anchorRect = rect;
        requestUpdateBubble();
    }

    @Override
    public void setArrowDirection(ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
    }

    @Override
    public void setBubbleParam(BubbleParam bubbleParam) {
        this.drawableParam = bubbleParam;
    }

    void updateDrawable(int i, int height, boolean needResetDrawable) {
        float centerX;
        float centerY;
        this.drawableArrowDirection = this.arrowDirection;
        if (this.anchorRect != null) {
            Rect locationInWindow = DevkitUiUtil.getLocationInWindow(this.parentView);
            if (this.drawableArrowDirection == ArrowDirection.Auto) {
                this.drawableArrowDirection = getAutoArrowDirection(locationInWindow, this.anchorRect);
            }
            // Arrow tip relative to the bubble centre: anchor centre (300,500) with bubble centre
            // (300,400) gives (0,100); without an anchor the tip stays at the centre.
            centerX = (float) (this.anchorRect.centerX() - locationInWindow.centerX());
            centerY = (float) (this.anchorRect.centerY() - locationInWindow.centerY());
        } else {
            centerY = 0.0f;
            centerX = 0.0f;
        }
        // Padding is applied even when needResetDrawable is false, so layout reserves arrow space before the
        // drawable is redrawn.
        setArrowPadding((int) this.arrowHeight);
        if (needResetDrawable) {
            // resetRect must read i as the width before i is reused below for the colour resource
            // id.
            this.bubbleDrawable.resetRect(i, height);
            this.bubbleDrawable.setCornerRadius(this.cornerTopLeftRadius, this.cornerTopRightRadius, this.cornerBottomRightRadius, this.cornerBottomLeftRadius);
            // default fill color resource when no bubble parameter is set
            i = this.drawableParam == null ? 2131099711 : this.drawableParam.getColorId();
            this.bubbleDrawable.setFillColor(this.parentView.getContext().getColor(i));
            this.bubbleDrawable.setBorderWidth(0.0f);
            this.bubbleDrawable.setFillPadding(0.0f);
            this.bubbleDrawable.setBorderColor(-1);
            this.bubbleDrawable.setArrowDirection(this.drawableArrowDirection);
            this.bubbleDrawable.setArrowTo(centerX, centerY);
            this.bubbleDrawable.setArrowPosDelta(0.0f);
            this.bubbleDrawable.setArrowHeight(this.arrowHeight);
            this.bubbleDrawable.setArrowWidth(this.arrowWidth);
            this.bubbleDrawable.updateShapes();
            this.parentView.setBackground(this.bubbleDrawable);
            this.bubbleDrawable.invalidateSelf();
        }
    }
}
