package app.zoom.touch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.ZoomSwitchFunction;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

/**
 * The preview touch listener of ZoomSwitchFunction: a double tap switches the zoom, in the modes
 * of the second display only.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    private static final String TAG = "ZoomTouchListener";

    private GestureDetector gestureDetector = null;
    private final ZoomSwitchFunction function;
    private final String modeName;
    private final UiServiceInterface uiService;

    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    Log.info(TAG, "onDoubleTap");
                    if (function == null) {
                        return false;
                    }
                    // Outside second-display modes the tap is not consumed and the zoom stays as
                    // it is.
                    if (!ModeUtil.isBalSecondDisplayMode(modeName)) {
                        Log.warn(TAG, "Mode does not support double tap zoom switch");
                        return false;
                    }
                    if (uiService != null) {
                        // Set before switchZoom runs; without a UI service the zoom still
                        // switches.
                        uiService.setIsDoubleTapInSecondScreen(true);
                    }
                    function.switchZoom();
                    return true;
                }
            };

    /**
     * Creates the listener; its gesture detector is built on the main thread.
     *
     * @param context the context
     * @param function the zoom switch function
     * @param modeName the current mode name
     */
    public ZoomTouchListener(Context context, ZoomSwitchFunction function, String modeName) {
        this.function = function;
        this.modeName = modeName;
        // GestureDetector needs a looper on the thread that builds it, so it is built on the main
        // thread; the application context keeps the caller's context out of it.
        HandlerThreadUtil.runOnMainThread(() -> gestureDetector = new GestureDetector(
                context == null ? null : context.getApplicationContext(), gestureListener));
        this.uiService = ActivityUtil.getUiService(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Until the main thread has built the detector, touches are not consumed.
        if (gestureDetector == null) {
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }
}
