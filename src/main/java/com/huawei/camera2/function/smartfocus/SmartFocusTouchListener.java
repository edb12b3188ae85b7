/*
 * Turns a press inside the focus indicator into a message for the extension's handler and then
 * flips focusLocked. The message code depends on both flags. Releases, moves and presses outside
 * the indicator are left unconsumed for other listeners.
 */
package com.huawei.camera2.function.smartfocus;

import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.utils.ReporterWrap;

/**
 * Touch listener that toggles smart focus when the indicator is touched.
 *
 */
final class SmartFocusTouchListener implements View.OnTouchListener {

    /**
     * Creates the listener.
     *
     * @param extension extension
     */
    SmartFocusTouchListener(SmartFocusExtension extension) {
        this.outer = extension;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && outer.focusIndicator.touchInBounds(
                (int) motionEvent.getX(), (int) motionEvent.getY())) {
            Message msg = Message.obtain();
            // Decision table: unlocked and not focusing sends 1; unlocked and focusing sends 2;
            // locked sends 3 and records a manual quit with method code 0 and the elapsed time.
            if (!outer.focusLocked) {
                if (!outer.focusing) {
                    msg.what = SHOW_SMART_FOCUS;
                } else {
                    msg.what = 2;
                }
            } else {
                msg.what = HIDE_SMART_FOCUS;
                ReporterWrap.reportSmartFocusQuitMethod(String.valueOf(0));
                ReporterWrap.reportManualQuitSmartFocusTime(String.valueOf(
                        SystemClock.elapsedRealtime() - outer.focusStartTime));
            }
            outer.handler.sendMessage(msg);
            // The lock flag flips on every consumed press, so consecutive presses alternate
            // between the unlocked cases and the locked quit case.
            outer.focusLocked = !outer.focusLocked;
            // Returning true consumes the press so it is not handled again as another touch.
            return true;
        }
        return false;
    }

    final SmartFocusExtension outer;

    private static final int SHOW_SMART_FOCUS = 1;
    private static final int HIDE_SMART_FOCUS = 3;
}
