/*
 * Exit-mode hook that posts the story controller, wrapped in a RunnableById, to the mode-switch
 * thread and returns true without waiting for it.
 */
package app.belmetra;

import androidx.appcompat.widget.RunnableById;

import com.huawei.camera2.api.platform.service.ModeIndicatorService;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.utils.HandlerThreadUtil;

public final class ExitModeTask implements ModeIndicatorService.ExitModeRunnable {
    public final /* synthetic */ StoryController story;

    public ExitModeTask(StoryController story) {
        this.story = story;
    }

    @Override
    public boolean run() {
        final StoryController story = this.story;
        // Throws NullPointerException on a null story before anything is posted.
        story.getClass();
        HandlerThreadUtil.runOnModeSwitchThread(new RunnableById(story, 13), true);
        return true;
    }
}
