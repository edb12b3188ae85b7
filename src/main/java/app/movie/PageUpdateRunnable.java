package app.movie;

import com.huawei.camera2.shared.story.template.TemplateManager;
import com.huawei.camera2.ui.page.MainViewPage;

/**
 * Kind 0 does nothing. Any other kind turns the front camera tip off.
 */
public final class PageUpdateRunnable implements Runnable
{
    public final int kind;
    
    public PageUpdateRunnable(int kind)
    {
        this.kind = kind;
    }
    
    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
                {
                    // only reads the field, the value is not used
                    int noneValue = TemplateManager.NONE_VALUE;
                    return;
                }
            default:
                MainViewPage.disableFrontCameraTip();
                return;
        }
    }
}
