/*
 * Consumer that appends one labeled entry to a shared StringBuilder through LogHelper.appendAll.
 * Kind 0 writes a BriefDescription entry and any other kind writes a Price entry, each followed by
 * the separator.
 */
package com.huawei.pluginmarket.model.cloud;

import util.LogHelper;

import java.util.function.Consumer;

public final class LabeledDescriptionPriceAppender implements Consumer<String> {
    public final int kind;

    public final StringBuilder builder;

    public final String separator;

    public LabeledDescriptionPriceAppender(int kind, String separator, StringBuilder builder) {
        this.kind = kind;
        this.builder = builder;
        this.separator = separator;
    }

    @Override
    public final void accept(String str) {
        int i = this.kind;
        String input = str;
        str = this.separator;
        StringBuilder builder = this.builder;
        // Label, value and separator are passed in that order; PluginInfoWrapper uses kind 0 for
        // its brief description.
        if (i != 0) {
            LogHelper.appendAll(builder, "Price:", input, str);
        } else {
            LogHelper.appendAll(builder, "BriefDescription:", input, str);
        }
    }
}
