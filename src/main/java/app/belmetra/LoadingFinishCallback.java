/*
 * Loading-finish listener that passes the template and show flag captured at construction, plus
 * the loading success flag, to the story controller's static template-restore handler.
 */
package app.belmetra;

import com.huawei.camera2.api.plugin.function.impl.extra.Loadable;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.shared.story.template.Template2;

public final class LoadingFinishCallback implements Loadable.OnLoadingFinishListener {
    public final /* synthetic */ StoryController story;
    public final /* synthetic */ Template2 template;
    public final /* synthetic */ boolean showOnFinish;

    public LoadingFinishCallback(StoryController story, Template2 template, boolean showOnFinish) {
        this.story = story;
        this.template = template;
        this.showOnFinish = showOnFinish;
    }

    @Override
    public void onLoadingFinish(boolean success) {
        Template2 loadedTemplate = this.template;
        boolean showOnFinish = this.showOnFinish;
        // Failed loads are forwarded too; this class does no filtering of its own.
        StoryController.onTemplateRestored(this.story, loadedTemplate, showOnFinish, success);
    }
}
