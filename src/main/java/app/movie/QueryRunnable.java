package app.movie;

import com.huawei.camera2.shared.story.template.TemplateManager;

/**
 * Runnable with no effect beyond reading the field.
 */
public final class QueryRunnable implements Runnable
{
    @Override
    public final void run()
    {
        // only reads the field, the value is not used
        int noneValue = TemplateManager.NONE_VALUE;
    }
}
