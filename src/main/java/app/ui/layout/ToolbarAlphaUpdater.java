/*
 * Sets the upper toolbar's alpha on the presenter's screen when run; the owner's context must be
 * an Activity, and a missing toolbar view is skipped without error.
 */
package app.ui.layout;

import com.huawei.camera.R;
import android.app.Activity;
import android.view.View;

public final class ToolbarAlphaUpdater implements Runnable {
    public final MainUiPresenter owner;

    public final float alpha;

    public ToolbarAlphaUpdater(MainUiPresenter owner, float alpha) {
        this.owner = owner;
        this.alpha = alpha;
    }

    @Override
    public final void run() {
        // 获取Activity上的目标View
        View targetView = ((Activity) this.owner.context).findViewById(R.id.upper_toolbar);
        if (targetView != null) {
            targetView.setAlpha(this.alpha);
        }
    }
}
