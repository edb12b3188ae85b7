/*
 * Consumer that appends a DisplayName entry for kind 0, or a DetailDescription entry for any other
 * kind, with the separator to a shared StringBuilder through LogHelper.appendAll.
 */
package com.huawei.pluginmarket.model.cloud;

import util.LogHelper;

import java.util.function.Consumer;

public final class LabeledTextAppender implements Consumer<String> {
    public final int kind;

    public final StringBuilder builder;

    public final String separator;

    public LabeledTextAppender(int kind, String separator, StringBuilder builder) {
        this.kind = kind;
        this.builder = builder;
        this.separator = separator;
    }

    @Override
    public final void accept(String str) {
        int i = this.kind;
        String text = str;
        str = this.separator;
        StringBuilder builder = this.builder;
        // Only kind 0 selects DisplayName, so 1, -1 or any other value selects DetailDescription.
        if (i == 0) {
            LogHelper.appendAll(builder, "DisplayName:", text, str);
        } else {
            LogHelper.appendAll(builder, "DetailDescription:", text, str);
        }
    }
}
