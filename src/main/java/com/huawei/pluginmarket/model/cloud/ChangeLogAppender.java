package com.huawei.pluginmarket.model.cloud;

import java.util.function.Consumer;

/**
 * Appends a "Changelog:" line to a shared builder; used with Optional.ifPresent in toString.
 */
public final class ChangeLogAppender implements Consumer {
    public final StringBuilder builder;
    public final String separator;

    public ChangeLogAppender(String str, StringBuilder sb) {
        this.builder = sb;
        this.separator = str;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // The input must be a String, otherwise the cast throws ClassCastException.
        String str = (String) obj;
        this.builder.append("Changelog:").append(str).append(this.separator);
    }
}
