package app.ui.container;

import android.view.View;

import com.huawei.camera2.utils.Log;

/**
 * Written for the tip screen's bottom icon before its own listener was found: the icon, shown only
 * when the camera was not started from the main entry, takes CloseClickListener, which finishes the
 * activity. Nothing uses this one.
 */
final class BottomIconClickListener implements View.OnClickListener {
    private static final String TAG = "BottomIconClickListener";

    /**
     * Read only to name the area in the warning.
     */
    private final TipScreenArea area;

    /**
     * Creates the listener.
     *
     * @param area the tip screen area
     */
    BottomIconClickListener(TipScreenArea area) {
        this.area = area;
    }

    @Override
    public void onClick(View view) {
        // A click only logs; the clicked view is not read.
        Log.warn(TAG, "bottom icon clicked in " + this.area);
    }
}
