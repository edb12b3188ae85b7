package app.ui.container;

import android.view.View;

import com.huawei.camera2.utils.Log;

/**
 * The click listener of the tip screen's bottom icon, which shows only when the camera was not
 * started from the main entry. Nothing in the area tells what the click should do, so it is only
 * logged.
 */
final class BottomIconClickListener implements View.OnClickListener {
    private static final String TAG = "BottomIconClickListener";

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
        Log.warn(TAG, "bottom icon clicked in " + this.area + ", no action known for it");
    }
}
