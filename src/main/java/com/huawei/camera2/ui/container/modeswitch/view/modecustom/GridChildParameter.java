/*
 * Holds the values for one grid child as a plain mutable bean: an index, a count, a global rect,
 * left and right rects, and a raw touch point. It does no checks and copies nothing, so the Rect
 * objects it stores are shared with whoever set them.
 */
package com.huawei.camera2.ui.container.modeswitch.view.modecustom;

import android.graphics.Rect;

/**
 * GridChildParameter.
 */
public class GridChildParameter {
    private int index;
    private int count;
    private Rect globalRect;
    private Rect left;
    private Rect right;
    private int rawX;
    private int rawY;

    public int getCount() {
        return count;
    }

    public Rect getGlobalRect() {
        return globalRect;
    }

    /**
     * Reads the index field, which setI writes.
     */
    public int getI() {
        return index;
    }

    public Rect getLeft() {
        return left;
    }

    public int getRawX() {
        return rawX;
    }

    public int getRawY() {
        return rawY;
    }

    public Rect getRight() {
        return right;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGlobalRect(Rect globalRect) {
        this.globalRect = globalRect;
    }

    public void setI(int index) {
        this.index = index;
    }

    public void setLeft(Rect left) {
        this.left = left;
    }

    public void setRawX(int rawX) {
        this.rawX = rawX;
    }

    public void setRawY(int rawY) {
        this.rawY = rawY;
    }

    public void setRight(Rect right) {
        this.right = right;
    }
}
