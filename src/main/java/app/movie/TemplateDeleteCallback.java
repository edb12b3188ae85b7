/*
 * Resource-change callback bound to one TemplateManager; each reported path is passed with that
 * owner to TemplateManager.deleteDownloadTemplate.
 */
package app.movie;

import com.huawei.camera2.shared.story.template.ResourceChangeCallback;
import com.huawei.camera2.shared.story.template.TemplateManager;

public final class TemplateDeleteCallback implements ResourceChangeCallback
{
    public final TemplateManager owner;
    
    public TemplateDeleteCallback(TemplateManager owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onResourceChanged(String path)
    {
        TemplateManager.deleteDownloadTemplate(owner, path);
    }
}
