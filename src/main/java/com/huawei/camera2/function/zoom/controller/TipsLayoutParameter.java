/*
 * Carries one computed placement of the zoom tip bubble: its left and bottom margins, the arrow's
 * offset inside it and its rotation in degrees. ZoomTipsController's calc methods fill it and
 * setParentLayout reads it. Values never set stay 0.
 */
package com.huawei.camera2.function.zoom.controller;

public class TipsLayoutParameter {
    int bubbleBottomMargin;
    int bubbleLeftMargin;
    int arrowLeftMargin;
    int rotation;

    public void setBubbleBottomMargin(int bubbleBottomMargin) {
        this.bubbleBottomMargin = bubbleBottomMargin;
    }

    public void setBubbleLeftMargin(int bubbleLeftMargin) {
        this.bubbleLeftMargin = bubbleLeftMargin;
    }

    public void setArrowLeftMargin(int arrowLeftMargin) {
        this.arrowLeftMargin = arrowLeftMargin;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getBubbleBottomMargin() {
        return bubbleBottomMargin;
    }

    public int getBubbleLeftMargin() {
        return bubbleLeftMargin;
    }

    public int getArrowLeftMargin() {
        return arrowLeftMargin;
    }

    public int getRotation() {
        return rotation;
    }
}
