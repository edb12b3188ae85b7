/*
 * Supplies the same pressed and unpressed images as the record animation drawable, but with no
 * rings. When isDMSupported() is true, each state gets a single image. Otherwise each state gets a
 * two-layer drawable: a circle under a capture image. Both layered states share one capture
 * drawable instance, and each gets its own circle instance.
 */
package com.huawei.camera2.mode.voicephoto.record;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PluginContext;

/**
 * the background of recording drawable while recording audio.
 */
public class VoiceRecordingDrawableBackground extends StateListDrawable {

    public VoiceRecordingDrawableBackground(PluginContext context) {
        if (CustomConfigurationUtil.isDMSupported()) {
            addState(new int[] { -android.R.attr.state_pressed }, context.getDrawable(2130837646));
            addState(new int[] { android.R.attr.state_pressed }, context.getDrawable(2130837647));
        } else {
            Drawable drawableNormalCircle = context.getDrawable(2130837622);
            Drawable drawableNormalCapture = context.getDrawable(2130837646);
            Drawable layerNormal = new LayerDrawable(
                    new Drawable[]{ drawableNormalCircle, drawableNormalCapture });
            Drawable drawablePressCircle = context.getDrawable(2130837622);
            Drawable layerPressed = new LayerDrawable(
                    new Drawable[]{ drawablePressCircle, drawableNormalCapture });
            addState(new int[] { -android.R.attr.state_pressed }, layerNormal);
            addState(new int[] { android.R.attr.state_pressed }, layerPressed);
        }
    }
}
