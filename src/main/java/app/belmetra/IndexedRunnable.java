/*
 * Runnable whose selector picks the action: 0 passes the argument to the story controller's
 * segment-selection handler, and any other value scrolls a grid layout manager by the argument.
 */
package app.belmetra;

import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.ui.container.modeswitch.view.viewpage.newhelper.CustGridLayoutManager;

public final class IndexedRunnable implements Runnable {

    public final /* synthetic */ int selector;
    public final /* synthetic */ Object target;
    public final /* synthetic */ int argument;

    public IndexedRunnable(int arg, int selector, Object target) {
        this.selector = selector;
        this.target = target;
        this.argument = arg;
    }

    @Override
    public void run() {
        switch (this.selector) {
            case 0:
                StoryController.onSegmentSelected((StoryController) this.target, this.argument);
                return;
            // The target must match the selector's type; a mismatch throws ClassCastException.
            default:
                ((CustGridLayoutManager) this.target).scrollByXAndRefresh(this.argument);
                return;
        }
    }

}
