/*
 * Runnable for one story-controller action chosen by its final selector: 0 clears the current
 * choice, and any other value switches to the story mode group.
 */
package app.belmetra;

import com.huawei.camera2.shared.story.StoryController;

public final class StoryTaskRunnable implements Runnable {

    public final int selector;

    public final StoryController story;

    public StoryTaskRunnable(StoryController story,final int selector) {
        this.selector = selector;
        this.story = story;
    }

    @Override
    public final void run() {
        final StoryController story = this.story;
        switch (this.selector) {
            case 0:
                StoryController.clearChoice(story);
                return;
            default:
                StoryController.switchToStoryModeGroup(story);
                return;
        }
    }
}
