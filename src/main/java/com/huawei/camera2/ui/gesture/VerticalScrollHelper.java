/*
 * Splits one touch stream between normal dispatch and a vertical scroll handler. The first move
 * past the touch slop decides once per gesture: a mostly vertical move that the callback accepts
 * switches to vertical mode, cancels normal dispatch and routes later events to
 * onVerticalScrollEvent until up or cancel; otherwise events go to superDispatchTouchEvent.
 */
package com.huawei.camera2.ui.gesture;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

public class VerticalScrollHelper {
    private MotionEvent downEvent;
    private boolean isVerticalScroll;

    public boolean dispatchTouchEvent(MotionEvent ev, @NonNull Callback callback) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downEvent = MotionEvent.obtain(ev);
        } else if (downEvent != null && (ev.getActionMasked() == MotionEvent.ACTION_MOVE)) {
            float offsetX, offsetY;
            offsetY = ev.getRawY() - downEvent.getRawY();
            offsetY = Math.abs(offsetY);
            int touchSlop = AppUtil.getScaledTouchSlop();
            // Raw screen coordinates are compared; until vertical travel exceeds the slop, moves
            // still pass to normal dispatch.
            if (offsetY > touchSlop) {
                isVerticalScroll = false;
                offsetX = ev.getRawX() - downEvent.getRawX();
                offsetX = Math.abs(offsetX);
                if (offsetY > offsetX && callback.onVerticalScrollEvent(downEvent)) {
                    isVerticalScroll = true;
                    // A synthetic cancel with zero times and coordinates ends the gesture for the
                    // normal handlers.
                    MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    callback.superDispatchTouchEvent(event);
                    event.recycle();
                    downEvent.recycle();
                    downEvent = null;
                    return true;
                }
                // Dropping the down copy means no later move re-evaluates this gesture.
                downEvent.recycle();
                downEvent = null;
            }
        } else if (isVerticalScroll) {
            callback.onVerticalScrollEvent(ev);
            if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                isVerticalScroll = false;
            }
            return true;
        } else {
            Log.pass();
        }

        return callback.superDispatchTouchEvent(ev);
    }

    /**
     * onVerticalScrollEvent first gets the stored down event as the accept test, then every later
     * event of an accepted gesture.
     */
    public interface Callback {
        boolean onVerticalScrollEvent(MotionEvent ev);

        boolean superDispatchTouchEvent(MotionEvent ev);
    }
}
