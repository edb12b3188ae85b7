/*
 * Turns touches on a view into double-tap handling for split screen dual video. The constructor
 * posts creation of a GestureDetector to the main thread, and onTouch feeds each event to it once
 * it exists. On a double tap, the inner listener checks that the service is set and the mode is a
 * split-screen one, then calls the service and reports the tap.
 */
package com.huawei.camera2.function.ixdezo.splitscreen;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.function.ixdezo.IxdeZoService;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ReporterWrap;

/**
 * Forwards double taps on the preview area to the dual video service in split screen modes.
 */
public class SplitScreenOnDoubleTapListener implements View.OnTouchListener {
    private static final String TAG = SplitScreenOnDoubleTapListener.class.getSimpleName();
    private static final String FRONT_BACK_STATE = "front_back";
    private static final String DUAL_BACK_STATE = "dual_back";
    private IxdeZoService ixdeZoService;
    private GestureDetector gestureDetector = null;
    private DoubleTapGestureListener gestureListener = new DoubleTapGestureListener();
    private String modeName;

    private class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            Log.info(TAG, "onDoubleTap");
            if (ixdeZoService == null) {
                Log.error(TAG, "ixdeZoService is null");
                return false;
            }
            if (!ModeUtil.isIxdeZoModeWithSplitScreen(modeName)) {
                Log.warn(TAG, "ignore double tap event");
                return false;
            }
            ixdeZoService.onDoubleTapPreviewArea();

            // The reported state is dual_back only for the WBIxdeZoMode name; any other
            // split-screen mode reports front_back.
            ReporterWrap.reportDualVideoDoubleTap(ConfigurationMap.getReportModeName(modeName),
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(modeName)
                    ? DUAL_BACK_STATE : FRONT_BACK_STATE);
            return true;
        }
    }

    /**
     * Construct.
     * @param context the associated application context
     * @param ixdeZoService the services for dual video mode.
     * @param modeName name of current mode
     */
    public SplitScreenOnDoubleTapListener(final Context context, IxdeZoService ixdeZoService, String modeName) {
        this.modeName = modeName;
        this.ixdeZoService = ixdeZoService;
        // The detector is built on the main thread, so gestureDetector stays null until that post
        // runs.
        HandlerThreadUtil.runOnMainThread(() -> {
            // A null context is passed on as null rather than dereferenced.
            Context applicationContext = context == null ? null : context.getApplicationContext();
            gestureDetector = new GestureDetector(applicationContext, gestureListener);
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches that arrive before the detector exists are not consumed, so other handlers may
        // still receive them.
        if (gestureDetector == null) {
            return false;
        }
        return gestureDetector.onTouchEvent(motionEvent);
    }
}
