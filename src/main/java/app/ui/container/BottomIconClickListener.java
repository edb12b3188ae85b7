package app.ui.container;

import android.app.Activity;
import android.view.View;

import com.huawei.camera2.utils.SecurityUtil;

/**
 * The click listener of the tip screen's bottom icon, which shows only when the camera was not
 * started from the main entry, where the system back function is offered too: like that back, a
 * tap leaves the camera by finishing the activity.
 */
final class BottomIconClickListener implements View.OnClickListener {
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
        SecurityUtil.safeFinishActivity((Activity) this.area.context);
    }
}
