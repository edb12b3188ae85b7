package com.huawei.camera2.ui.gesture;

import android.view.MotionEvent;

/**
 * OnFlingListener{@link OnFlingListener}.
 */
public interface OnFlingListener {
    /**
     * Notified of fling events.
     * 
     * @param e1 The motion event that triggered the fling.
     * @param e2 The ending event.
     * @param velocityX The speed in Xaxis.
     * @param velocityY The speed in Yaxis.
     * @return True continue to handle fling gesture, false otherwise.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
