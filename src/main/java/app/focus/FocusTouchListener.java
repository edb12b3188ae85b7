package app.focus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.ZoomSwitchFunction;

import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

/**
 * The preview touch listener of ZoomSwitchFunction for single taps: a confirmed single tap sends
 * the touch capture events, in the modes of the second display only. The confirmation comes after
 * the double-tap window, so a double tap does not also capture.
 */
public class FocusTouchListener implements View.OnTouchListener {
    private static final String TAG = "FocusTouchListener";

    /**
     * Null until the mode switch thread builds it. Touches arriving before then are not consumed.
     */
    private GestureDetector gestureDetector = null;
    private final ZoomSwitchFunction function;
    private final String modeName;

    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    Log.info(TAG, "onSingleTapConfirmed");
                    // Without a function there is nothing to send, so the tap is not consumed.
                    if (function == null) {
                        return false;
                    }
                    // Only second-display modes capture on a single tap; elsewhere the tap is left
                    // unconsumed.
                    if (!ModeUtil.isBalSecondDisplayMode(modeName)) {
                        Log.warn(TAG, "Mode does not support touch capture without focus");
                        return false;
                    }
                    function.sendTouchEvents();
                    // The super result is returned after sending, which for
                    // SimpleOnGestureListener is false.
                    return super.onSingleTapConfirmed(event);
                }
            };

    /**
     * Creates the listener; its gesture detector is built on the mode switch thread.
     *
     * @param context the context
     * @param function the zoom switch function
     * @param modeName the current mode name
     */
    public FocusTouchListener(Context context, ZoomSwitchFunction function, String modeName) {
        this.function = function;
        this.modeName = modeName;
        // The detector is built on another thread, so onTouch may still see null. The application
        // context is passed, and a null context stays null.
        HandlerThreadUtil.runOnModeSwitchThread(() -> gestureDetector = new GestureDetector(
                context == null ? null : context.getApplicationContext(), gestureListener));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (gestureDetector == null) {
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }
}
