/*
 * Acts as two things at once. As an equality checker, two strings count as equal when
 * PluginGroupRegistry.isInSameSet says so. As a ruler seek bar value convertor, a value's title
 * comes from ApertureFormatter.format.
 */
package com.huawei.camera2.ui.container.modeswitch.model;

import app.curved.ApertureFormatter;
import app.mode3.PluginGroupRegistry;

import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.EqualityChecker;

/**
 * mode title convertor
 */
public final class ModeTitleConvertor implements EqualityChecker, RulerSeekBar.ValueConvertor {
    /**
     * The int argument is ignored, so every instance behaves the same.
     */
    public ModeTitleConvertor(int ignore) {
    }

    @Override
    public final boolean equal(Object first, Object second) {
        return PluginGroupRegistry.isInSameSet((String) first, (String) second);
    }

    @Override
    public final String getTitle(String input) {
        return ApertureFormatter.format(input);
    }
}
