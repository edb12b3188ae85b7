package com.huawei.camera.model.parameter;

import android.graphics.Rect;

/**
 * The class to save the face data.
 */
public class Face {
    /** The rectangle bounding the face. */
    public Rect rect;
    /** The face id, -1 when not set. */
    public int id;
    /** The smile score. */
    public int smileScore;
    /** The blink score. */
    public int blinkScore;
    /**
     * Focus status codes: 1 means focusing, 2 means focused, any other value means neither.
     */
    private int mFocusStatus = 0;

    /**
     * Constructor function.
     */
    public Face() {
        id = -1;
        initFace();
    }

    /**
     * Resets every field to its empty state, with id -1 and a fresh empty rect, so a reused
     * instance carries no stale data.
     */
    public void initFace() {
        id = -1;
        smileScore = 0;
        blinkScore = 0;
        rect = new Rect();
        rect.setEmpty();
    }

    public void setFaceId(int mid) {
        id = mid;
    }

    /**
     * The smile score of the face.
     * 
     * @return the smile score
     */
    public int getSmilePercent() {
        return smileScore;
    }

    public void setSmilePercent(int smiley) {
        smileScore = smiley;
    }

    public void setBlinkPercent(int blink) {
        blinkScore = blink;
    }

    public void setFocusStatus(int status) {
        mFocusStatus = status;
    }

    public void setFaceRect(Rect rect) {
        // Stores the caller's Rect by reference, so later changes to it show up in this face.
        this.rect = rect;
    }

    public int getFaceArea() {
        // An empty rect gives an area of 0.
        return rect.width() * rect.height();
    }

    public boolean isFocusing() {
        return mFocusStatus == 1;
    }

    public boolean isFocused() {
        return mFocusStatus == 2;
    }
}
