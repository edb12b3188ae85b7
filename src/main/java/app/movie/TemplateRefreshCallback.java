/*
 * Resource-change callback bound to one TemplateManager; each reported path is passed with that
 * owner to TemplateManager.notifyResourceUpdated.
 */
package app.movie;

import com.huawei.camera2.shared.story.template.ResourceChangeCallback;
import com.huawei.camera2.shared.story.template.TemplateManager;

public final class TemplateRefreshCallback implements ResourceChangeCallback
{
    public final TemplateManager owner;
    
    public TemplateRefreshCallback(TemplateManager owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onResourceChanged(String path)
    {
        TemplateManager.notifyResourceUpdated(owner, path);
    }
}
