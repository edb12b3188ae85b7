/*
 * Resource-change callback bound to one TemplateManager; each reported path is passed with that
 * owner to TemplateManager.addDownloadTemplate.
 */
package app.movie;

import com.huawei.camera2.shared.story.template.ResourceChangeCallback;
import com.huawei.camera2.shared.story.template.TemplateManager;

public final class TemplateUpdateCallback implements ResourceChangeCallback
{
    public final TemplateManager owner;
    
    public TemplateUpdateCallback(TemplateManager owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onResourceChanged(String path)
    {
        TemplateManager.addDownloadTemplate(owner, path);
    }
}
