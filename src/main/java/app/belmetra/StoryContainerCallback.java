/*
 * Container callback that, once the layout manager supplies a container, asks the story controller
 * to force-show its indicator with the stored view and follow-up runnable.
 */
package app.belmetra;

import android.view.View;
import android.widget.LinearLayout;

import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiLayoutManager;

public final class StoryContainerCallback implements UiLayoutManager.ContainerGotCallback {
    public final /* synthetic */ StoryController story;
    public final /* synthetic */ View view;
    public final /* synthetic */ Runnable callback;

    /**
     * Accepts only a LinearLayout and a StoryRunnable but stores them as a plain View and
     * Runnable.
     */
    public StoryContainerCallback(StoryController story, LinearLayout view, StoryRunnable callback) {
        this.story = story;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onContainerGot(Container container) {
        View view = this.view;
        Runnable callback = this.callback;
        StoryController.forceShowIndicator(this.story, view, callback, container);
    }
}
