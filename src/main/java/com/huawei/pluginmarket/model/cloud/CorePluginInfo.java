/*
 * Minimal plugin fields that the richer info interfaces build on: an optional icon, display name
 * and plugin name, plus a category list.
 */
package com.huawei.pluginmarket.model.cloud;

import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Optional;

public interface CorePluginInfo {
    Optional<Drawable> getIcon();

    Optional<String> getDisplayName();

    Optional<String> getPluginName();

    List<String> getCategory();
}
