package camera.filter;

import com.huawei.camera2.shared.story.template.Template2;
import com.huawei.camera2.shared.story.template.TemplateManager;

import java.util.function.Predicate;

/**
 * Filter of the parsed story templates, for removeIf.
 */
public final class TemplateFilter implements Predicate<Template2> {
    private final TemplateManager templateManager;

    /**
     * What the filter removes: 1 removes the built-in templates that fail to load.
     */
    private final int kind;

    /**
     * Creates the filter.
     *
     * @param templateManager the manager that loads the templates
     * @param kind what the filter removes
     */
    public TemplateFilter(TemplateManager templateManager, int kind) {
        this.templateManager = templateManager;
        this.kind = kind;
    }

    @Override
    public boolean test(Template2 template) {
        if (kind == 1) {
            // With removeIf, true removes the template from the list.
            return TemplateManager.fulfillBuiltinTemplate(templateManager, template);
        }
        // Any other kind removes nothing, so the list is left as it was.
        return false;
    }
}
