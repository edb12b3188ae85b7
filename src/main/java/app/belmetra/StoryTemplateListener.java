/*
 * Reacts to any resource change by refreshing the templates of the story manager given at
 * construction; contentId is ignored, so every change triggers the same refresh.
 */
package app.belmetra;

import com.huawei.camera2.shared.story.StoryTemplateFunction;
import com.huawei.camera2.shared.story.template.ResourceChangeCallback;

/**
 * Refreshes the story templates when a resource changes
 */
public final class StoryTemplateListener implements ResourceChangeCallback
{

    /**
     * StoryManager helper
     */
    public final StoryTemplateFunction storyManager;

    public StoryTemplateListener(StoryTemplateFunction storyManager)
    {
        this.storyManager = storyManager;
    }

    @Override
    public void onResourceChanged(String contentId)
    {
        StoryTemplateFunction.refreshTemplates(storyManager);
    }
}
