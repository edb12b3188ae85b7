package com.huawei.camera2.functionbase;

import android.view.View;

import com.huawei.camera2.utils.Log;

/**
 * Hides the AR tab view (material tab or its switch) before a video capture, remembering which one
 * was shown so that showTabView can restore it.
 */
class PreCaptureRunnable implements Runnable {
    private static final String TAG = "PreCaptureRunnable";

    private final BaseArVideoFunction function;

    /**
     * Creates the runnable for the given video function.
     *
     * @param function the function whose tab view is hidden
     */
    PreCaptureRunnable(BaseArVideoFunction function) {
        this.function = function;
    }

    /**
     * Hides the tab view and marks it for restoring.
     */
    @Override
    public void run() {
        // Both views must exist; otherwise nothing is hidden and mIsCapture stays false, so the
        // restore paths do nothing either.
        if (function.materialTabView == null || function.tabViewSwitch == null) {
            return;
        }
        Log.debug(TAG, "hide tab view for capture");
        // Read before hiding, since after GONE the earlier state is lost; showTabView relies on
        // it.
        function.isMaterialTabShow = function.materialTabView.getVisibility() == View.VISIBLE;
        function.materialTabView.setVisibility(View.GONE);
        function.tabViewSwitch.setVisibility(View.GONE);
        function.mIsCapture = true;
    }
}
