/*
 * Same story-creator entry as its parent, registered under the box feature id instead.
 */
package app.callerio;

import com.huawei.camera2.api.plugin.function.FeatureId;

public final class StoryCreatorEntryBoxFunction extends StoryCreatorEntryFunction {
    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.STORY_CREATER_ENTRY_BOX;
    }
}
