/*
 * Consumer that appends a labelled privacy-policy line, ending in the separator, to a shared
 * StringBuilder; DetailPluginInfoImpl.toString uses it with Optional.ifPresent.
 */
package com.huawei.pluginmarket.model.cloud;

import java.util.function.Consumer;

public final class PrivacyPolicyAppender implements Consumer {
    public final StringBuilder builder;
    public final String separator;

    public PrivacyPolicyAppender(String separator, StringBuilder sb) {
        this.builder = sb;
        this.separator = separator;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // The raw Consumer type forces this cast; a non-String value throws ClassCastException.
        String privacyPolicy = (String) obj;
        this.builder.append("PrivacyPolicy:").append(privacyPolicy).append(this.separator);
    }
}
