/*
 * Predicate that passes TemplateInfo records not yet bound to a Template2; any other object throws
 * ClassCastException.
 */
package com.huawei.camera2.shared.story.template;

import java.util.function.Predicate;

public final class UnboundInfoFilter implements Predicate {
    @Override
    public final boolean test(Object info) {
        return ((TemplateInfo) info).template == null;
    }
}
