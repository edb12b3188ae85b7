/*
 * A Comparator chosen by kind: 0 orders templates via TemplateManager.compareTemplates, and any
 * other kind orders feature entries via ShortcutRegistry.compareRank. Elements of the wrong type
 * for the kind fail with ClassCastException.
 */
package app.movie;

import com.huawei.camera2.shared.story.template.Template2;
import com.huawei.camera2.shared.story.template.TemplateManager;

import app.shortcut.FeatureEntry;
import app.shortcut.ShortcutRegistry;

import java.util.Comparator;

public final class SortComparator implements Comparator
{
    public final int kind;
    
    public SortComparator(int kind)
    {
        this.kind = kind;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
        switch (kind)
        {
            case 0:
                return TemplateManager.compareTemplates((Template2) o1, (Template2) o2);
                
            default:
                return ShortcutRegistry.compareRank((FeatureEntry) o1, (FeatureEntry) o2); 
        }
    }
}
