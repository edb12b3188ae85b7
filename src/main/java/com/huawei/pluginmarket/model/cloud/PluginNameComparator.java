/*
 * Orders PluginInfo objects by name using String natural order, and places entries without a name
 * before named ones.
 */
package com.huawei.pluginmarket.model.cloud;

import androidx.annotation.NonNull;

import java.util.Comparator;

import pluginInfo.PluginInfo;

final class PluginNameComparator implements Comparator {
    @Override
    public final int compare(@NonNull Object obj, @NonNull Object obj2) {
        PluginInfo info = (PluginInfo) obj;
        PluginInfo info2 = (PluginInfo) obj2;
        // Names "b" against "a" give a positive result. A named entry against an unnamed one gives
        // 1, and an unnamed first argument gives -1.
        return info.getName().isPresent()
                ? (info2.getName().isPresent()
                ? info.getName().get().compareTo(info2.getName().get())
                : 1)
                : -1;
    }
}
