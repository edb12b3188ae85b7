/*
 * Adapts a Consumer to one of two actions picked by an int code: with type 0 it sets a
 * LocalPluginInfo's display name from a String, and with any other value it appends a
 * BasicPluginInfo to a List target.
 */
package com.huawei.pluginmarket.model.cloud;

import java.util.List;
import java.util.function.Consumer;

public final class ConsumerAdapter implements Consumer {
    public final int type;
    public final Object target;

    public ConsumerAdapter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        Object obj = this.target;
        switch (type) {
            case 0:
                LocalPluginInfo.setDisplayName((LocalPluginInfo)obj, (String)object);
                return;
            // Every non-zero type lands here, so target must then be a List or the cast throws
            // ClassCastException.
            default:
                ((List)obj).add((BasicPluginInfo)object);
                return;
        }
    }
}
