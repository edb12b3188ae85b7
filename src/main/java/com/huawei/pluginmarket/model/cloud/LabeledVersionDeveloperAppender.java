/*
 * Consumer that appends a VersionName entry for kind 0, or a Developer entry for any other kind,
 * with the separator to a shared StringBuilder through LogHelper.appendAll.
 */
package com.huawei.pluginmarket.model.cloud;

import util.LogHelper;

import java.util.function.Consumer;

public final class LabeledVersionDeveloperAppender implements Consumer<String> {
    public final int kind;

    public final StringBuilder builder;

    public final String separator;

    public LabeledVersionDeveloperAppender(int kind, String separator, StringBuilder builder) {
        this.kind = kind;
        this.builder = builder;
        this.separator = separator;
    }

    @Override
    public final void accept(String str) {
        int i = this.kind;
        String input = str;
        str = this.separator;
        StringBuilder str2 = this.builder;
        // Any nonzero kind selects Developer; PluginInfoWrapper passes 0 to log its version name.
        if (i != 0) {
            LogHelper.appendAll(str2, "Developer:", input, str);
        } else {
            LogHelper.appendAll(str2, "VersionName:", input, str);
        }
    }
}
