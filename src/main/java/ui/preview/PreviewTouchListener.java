package ui.preview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.ixdezo.RecordVideoMode;

import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ReporterWrap;

/**
 * Touch listener of the twins video preview: a double tap in a split screen twins video mode
 * swaps the two pictures of the record mode.
 */
public final class PreviewTouchListener implements View.OnTouchListener {
    private static final String TAG = "PreviewTouchListener";

    private static final String FRONT_BACK_STATE = "front_back";

    private static final String DUAL_BACK_STATE = "dual_back";

    private final RecordVideoMode recordVideoMode;

    private final String modeName;

    /**
     * Set by the constructor's main thread task, and stays null until that task has run.
     */
    private GestureDetector gestureDetector = null;

    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    Log.info(TAG, "onDoubleTap");
                    // Only split screen twins video modes react; other modes leave the tap
                    // unconsumed.
                    if (!ModeUtil.isIxdeZoModeWithSplitScreen(modeName)) {
                        Log.warn(TAG, "ignore double tap event");
                        // Returning false makes the detector report the touch as unconsumed, so
                        // the view's other handling still sees it.
                        return false;
                    }
                    recordVideoMode.postIxdeZoDoubleTap();
                    // The report names "dual_back" only for the WB twins video mode, and
                    // "front_back" for every other split screen mode.
                    ReporterWrap.reportDualVideoDoubleTap(ConfigurationMap.getReportModeName(modeName),
                            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(modeName)
                                    ? DUAL_BACK_STATE : FRONT_BACK_STATE);
                    // True marks the double tap as consumed once the swap has been posted.
                    return true;
                }
            };

    /**
     * Creates the listener.
     *
     * @param context the activity
     * @param recordVideoMode the record mode whose pictures a double tap swaps
     * @param modeName the name of the current mode
     */
    public PreviewTouchListener(Context context, RecordVideoMode recordVideoMode, String modeName) {
        this.recordVideoMode = recordVideoMode;
        this.modeName = modeName;
        // The detector is made on the main thread; touches before that are not consumed.
        HandlerThreadUtil.runOnMainThread(() -> {
            // The application context keeps the detector from holding the activity. A null context
            // is passed on as null.
            Context applicationContext = context == null ? null : context.getApplicationContext();
            gestureDetector = new GestureDetector(applicationContext, gestureListener);
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A false return lets the view handle the event itself.
        if (gestureDetector == null) {
            return false;
        }
        return gestureDetector.onTouchEvent(motionEvent);
    }
}
