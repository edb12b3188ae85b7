/*
 * Consumer used by PluginInfoWrapper.toString that appends a PluginName label, the given name and
 * the separator to the shared StringBuilder.
 */
package com.huawei.pluginmarket.model.cloud;

import java.util.function.Consumer;

public final class PluginNameAppender implements Consumer<String> {
    public final StringBuilder builder;

    public final String separator;

    public PluginNameAppender(String separator, StringBuilder builder) {
        this.builder = builder;
        this.separator = separator;
    }

    @Override
    public final void accept(String name) {
        String pluginName = name;
        PluginNameAppender pluginNameAppender = this;
        // Unlike the Labeled appenders, it has no kind switch and appends directly rather than
        // through LogHelper.
        pluginNameAppender.builder.append("PluginName:").append(pluginName).append(pluginNameAppender.separator);
    }
}
