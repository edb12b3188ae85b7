/*
 * Keeps one selected color-effect index and writes it to the current mode's preview and capture
 * flows as camera parameters. setColorEffect only stores the index. restoreColorEffect and the
 * first available-camera event push it through setPreviewColorEffect, which picks the
 * colorEffectMode or colorMode key by index range and resets the AI movie key. applyAIMovieFilter
 * instead zeroes both color keys and writes the AI movie key. Every path reads the protected mode
 * field, so it must be assigned first.
 */
package com.huawei.camera2.function.effect;

import android.view.View;
import androidx.annotation.NonNull;

import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.utils.Log;

import app.ui.CaptureMetadataKeys;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The controller for whole color procession
 */
public class EffectColorController {
    // store the colorEffect which is always being set
    private byte currentColorEffect = 0;
    // current mode
    protected Mode mode;
    // effects
    CopyOnWriteArrayList effectItems;
    // the flag of hiding page which raise VF effect bar
    protected boolean hidden = false;
    // whether the effect has already been applied once
    private boolean effectApplied = false;

    public EffectColorController() {
    }

    /**
     * Clears the bitmap and hides each item. The loop walks a snapshot of the copy-on-write list,
     * so items added meanwhile are skipped and no ConcurrentModificationException occurs.
     */
    public static void hideEffectItems(EffectColorController controller) {
        Log.debug("g", "Effect item hide.");
        for (EffectViewItem item : (CopyOnWriteArrayList<EffectViewItem>) controller.effectItems) {
            item.setImageBitmap(null);
            item.setVisibility(View.INVISIBLE);
        }
        synchronized (controller) {
        }
    }

    private void disableAIMovieMode() {
        Log.info("g", "disableAIMovieMode");
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.aiMovieMode, (byte) FilterEffectUtil.defaultIndex);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.aiMovieMode, (byte) FilterEffectUtil.defaultIndex);
    }

    public final byte getColorEffect() {
        return currentColorEffect;
    }

    /**
     * Acts only on an available, non-hidden event. effectApplied then turns true even when the
     * video check skipped the effect, so later events never apply it.
     */
    public final void onCameraServiceAvailable(@NonNull CameraEvent.CameraServiceAvailable event) {
        if (event.isAvailable()) {
            if (!hidden) {
                if (!effectApplied) {
                    // the filter effect is applied only once, and not for 60fps or 4k video
                    boolean is60FpsVideo = mode.getPreviewFlow() instanceof VideoPreviewFlowImpl
                            && ((VideoPreviewFlowImpl) mode.getPreviewFlow()).is60FpsVideo();
                    // 4K is tested only when the stream is not already 60 fps. Both tests need the
                    // preview flow to be a VideoPreviewFlowImpl; any other preview flow counts as
                    // not high-spec.
                    boolean is4kVideo = !is60FpsVideo && mode.getPreviewFlow() instanceof VideoPreviewFlowImpl
                        && ((VideoPreviewFlowImpl) mode.getPreviewFlow()).is4kVideo();

                    boolean isHighSpecVideo = is60FpsVideo || is4kVideo;

                    if (!isHighSpecVideo) {
                        Log.debug("g", "onCameraServiceAvailable: set old");
                        setPreviewColorEffect(currentColorEffect);
                    }
                }
                effectApplied = true;
            }
        }
    }

    public final void applyAIMovieFilter(int filterID) {
        /*
         * set both color mode and color effect to none
         */
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.colorMode, (byte) FilterEffectUtil.defaultIndex);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.colorMode, (byte) FilterEffectUtil.defaultIndex);

        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.colorEffectMode,
                (byte) FilterEffectUtil.defaultIndex);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.colorEffectMode, (byte) FilterEffectUtil.defaultIndex);

        // filterID reaches a byte through its decimal string, so it must lie in -128..127. A value
        // such as 200 throws NumberFormatException here, after the color keys were already
        // cleared.
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.aiMovieMode, Byte.valueOf(String.valueOf(filterID)));
        mode.getPreviewFlow()
                .setParameter(CaptureMetadataKeys.aiMovieMode, Byte.valueOf(String.valueOf(filterID)));
        mode.getPreviewFlow().capture(null);
    }

    /**
     * Only indices 9 and up and indices 0 to 2 are handled. Anything else, including -1 from a
     * failed parse, changes no parameter and only logs.
     */
    protected final void setPreviewColorEffect(byte colorEffect) {
        Log.debug("g", "setPreviewColorEffect colorEffect=" + colorEffect);
        if (FilterEffectUtil.isNormalColorIndex(colorEffect)) {
            Log.debug("g", "is Normal Color");
            // Shifts the index down by 9 for colorEffectMode: 9 becomes 0, 12 becomes 3.
            byte colorEffectNormal = (byte) (colorEffect - 9);
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.colorMode, (byte) 0);
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.colorMode, (byte) 0);
            disableAIMovieMode();
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.colorEffectMode, colorEffectNormal);
            // The preview flow gets capture(null) before the capture flow receives the same
            // colorEffectMode value.
            mode.getPreviewFlow().capture(null);
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.colorEffectMode, colorEffectNormal);
        } else if (FilterEffectUtil.isLeicaFilter(colorEffect)) {
            Log.debug("g", "is Leica Color");
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.colorEffectMode, (byte) 0);
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.colorEffectMode, (byte) 0);
            disableAIMovieMode();
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.colorMode, colorEffect);
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.colorMode, colorEffect);
            mode.getPreviewFlow().capture(null);
        } else {
            Log.error("g", "Color Effect id is error.");
        }
    }

    public final void restoreColorEffect() {
        setPreviewColorEffect(currentColorEffect);
    }

    /**
     * Stores the index without touching any flow; it takes effect only through restoreColorEffect
     * or the first qualifying camera-available event.
     */
    public final void setColorEffect(byte colorEffect) {
        currentColorEffect = colorEffect;
    }
}
