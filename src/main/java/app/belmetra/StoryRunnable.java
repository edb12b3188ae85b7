/*
 * Runnable for two story-controller actions: selector 0 restores the draft on resume, and any
 * other selector updates the story indicator. Both fields are final, so one instance always runs
 * the same action.
 */
package app.belmetra;

import com.huawei.camera2.shared.story.StoryController;

public final class StoryRunnable implements Runnable {

    public final int selector;
    public final /* synthetic */ StoryController story;

    public StoryRunnable(final StoryController story , final int selector) {
        this.selector = selector;
        this.story = story;
    }

    @Override
    public void run() {
        switch (this.selector) {
            case 0:
                StoryController.restoreDraftOnResume(this.story);
                return;
            default:
                StoryController.updateIndicatorForStory(this.story);
                return;
        }
    }
}
