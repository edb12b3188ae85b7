/*
 * Consumer that stores the accepted value as the name of the given TemplateInfo; a non-String
 * value throws ClassCastException.
 */
package com.huawei.camera2.shared.story.template;

import java.util.function.Consumer;

public final class InfoNameSetter implements Consumer {
    public final TemplateInfo info;

    public InfoNameSetter(TemplateInfo info) {
        this.info = info;
    }

    @Override
    public final void accept(Object uniqueId) {
        this.info.name = (String) uniqueId;
    }
}
