/*
 * Consumer that writes an Icon or Date entry into a shared StringBuilder. Kind 0 treats the value
 * as a Drawable and any other kind treats it as a Date; the label, the value's string form and the
 * separator are appended in turn.
 */
package com.huawei.pluginmarket.model.cloud;

import android.graphics.drawable.Drawable;

import java.util.Date;
import java.util.function.Consumer;

public final class LabeledIconDateAppender implements Consumer<Object> {
    public final int kind;

    public final StringBuilder builder;

    public final String separator;

    public LabeledIconDateAppender(int cla, String separator, StringBuilder builder) {
        this.kind = cla;
        this.builder = builder;
        this.separator = separator;
    }

    @Override
    public final void accept(Object obj) {
        String str;
        int i = this.kind;
        Object obj2 = obj;
        str = this.separator;
        StringBuilder str2 = this.builder;
        // The kind must match what the Optional holds, because a value of the other type throws
        // ClassCastException at the cast; PluginInfoWrapper passes 0 with its icon.
        if (i != 0) {
            Date date = (Date) obj2;
            str2.append("Date:").append(date).append(str);
            return;
        }
        Drawable drawable = (Drawable) obj2;
        str2.append("Icon:").append(drawable).append(str);
    }
}
