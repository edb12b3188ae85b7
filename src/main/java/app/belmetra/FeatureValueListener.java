/*
 * Forwards each feature value change, with its key and boolean value, to the static story-template
 * handler along with the captured story controller.
 */
package app.belmetra;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.shared.story.StoryController;

public final class FeatureValueListener implements UiServiceInterface.OnFeatureValueChangedListener {
    public final /* synthetic */ StoryController story;

    public FeatureValueListener(StoryController story) {
        this.story = story;
    }

    @Override
    public void onValueChanged(String key, boolean info) {
        StoryController.onStoryTemplateChanged(this.story, key, info);
    }
}
