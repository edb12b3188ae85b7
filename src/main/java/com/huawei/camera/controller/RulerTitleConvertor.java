/*
 * Formats ruler seek bar titles through ApertureFormatter. Two helpers append a boolean to a
 * prebuilt message and log it at info or debug level under the given tag.
 */
package com.huawei.camera.controller;

import app.curved.ApertureFormatter;

import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.Log;

public final class RulerTitleConvertor implements RulerSeekBar.ValueConvertor {
    public static void logInfoWithBuilder(StringBuilder builder, boolean value, String tag) {
        // The caller's builder is changed in place, with the value appended at the end.
        builder.append(value);
        Log.info(tag, builder.toString());
    }

    public static void logDebugWithBuilder(StringBuilder builder, boolean value, String tag) {
        builder.append(value);
        Log.debug(tag, builder.toString());
    }

    @Override
    public String getTitle(String currentValue) {
        return ApertureFormatter.format(currentValue);
    }
}
