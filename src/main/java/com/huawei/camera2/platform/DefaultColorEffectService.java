/*
 * Keeps the selected color effect index and runs two separate broadcast lists. Effect preparation
 * start and end go to the effect callbacks, and the start of the fade-out animation goes to the
 * fade-out callbacks. The index starts at the none-effect value, 4, and setEffectValueIndex stores
 * any int without checking its range. Each list ignores a duplicate add and tolerates changes
 * during a broadcast.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.ColorEffectService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultColorEffectService extends ColorEffectService.ColorEffectCallback
        implements ColorEffectService, ColorEffectService.ColorEffectFadeOutCallback {
    private List<ColorEffectCallback> colorEffectCallbacks = new CopyOnWriteArrayList<>();
    private List<ColorEffectFadeOutCallback> colorEffectFadeOutCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Starts equal to NONE_EFFECT_INDEX, so getEffectValueIndex returns 4 until an index is set.
     * Keep this initial value and the constant in step.
     */
    private int effectIndex = 4;
    private static final int NONE_EFFECT_INDEX = 4;

    @Override
    public int getNoneEffectIndex() {
        return NONE_EFFECT_INDEX;
    }

    @Override
    public void onPrepareBegin() {
        for (ColorEffectCallback callback : colorEffectCallbacks) {
            callback.onPrepareBegin();
        }
    }

    @Override
    public void onPrepareEnd() {
        for (ColorEffectCallback callback : colorEffectCallbacks) {
            callback.onPrepareEnd();
        }
    }

    @Override
    public int getEffectValueIndex() {
        return effectIndex;
    }

    @Override
    public void setEffectValueIndex(int index) {
        // No bounds check is made; callers get back exactly what was stored, including negative
        // values.
        effectIndex = index;
    }

    @Override
    public void addCallback(ColorEffectCallback callback) {
        if (colorEffectCallbacks.contains(callback)) {
            return;
        }
        colorEffectCallbacks.add(callback);
    }

    @Override
    public void removeCallback(ColorEffectCallback callback) {
        colorEffectCallbacks.remove(callback);
    }

    @Override
    public void addFadeOutCallback(ColorEffectFadeOutCallback callback) {
        // Fade-out callbacks are tracked apart from effect callbacks, so registering one kind does
        // not subscribe it to the other.
        if (colorEffectFadeOutCallbacks.contains(callback)) {
            return;
        }

        colorEffectFadeOutCallbacks.add(callback);
    }

    @Override
    public void removeFadeOutCallback(ColorEffectFadeOutCallback callback) {
        colorEffectFadeOutCallbacks.remove(callback);
    }

    @Override
    public void onFadeOutAlphaAnimationBegin() {
        for (ColorEffectFadeOutCallback callback : colorEffectFadeOutCallbacks) {
            callback.onFadeOutAlphaAnimationBegin();
        }
    }
}
