/*
 * Broadcasts colour effect events to two independent callback lists: prepare begin and end go to
 * the callbacks list, and the fade-out animation start goes only to the fadeOutCallbacks list. It
 * also stores the selected effect index. That index starts equal to the none-effect index, so
 * getEffectValueIndex returns 4 until setEffectValueIndex is called.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.ColorEffectService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcaster implement of Color Effect Service
 */
public final class ColorEffectBroadcaster extends ColorEffectService.ColorEffectCallback implements
        ColorEffectService, ColorEffectService.ColorEffectFadeOutCallback {

    /**
     * Receives only the prepare events; fade-out listeners are registered separately.
     */
    private CopyOnWriteArrayList<ColorEffectCallback> callbacks = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ColorEffectService.ColorEffectFadeOutCallback> fadeOutCallbacks
            = new CopyOnWriteArrayList<>();
    /**
     * Nothing in this class changes this value, so getNoneEffectIndex always returns 4.
     */
    private int noneEffectIndex = 4;
    /**
     * Initialised from noneEffectIndex, so the stored index starts at 4.
     */
    private int effectValueIndex = noneEffectIndex;

    @Override
    public void addCallback(ColorEffectCallback callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(ColorEffectCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onPrepareBegin() {
        for (ColorEffectCallback callback : callbacks) {
            callback.onPrepareBegin();
        }
    }

    @Override
    public void onPrepareEnd() {
        for (ColorEffectCallback callback : callbacks) {
            callback.onPrepareEnd();
        }
    }

    @Override
    public void onFadeOutAlphaAnimationBegin() {
        // Only fade-out callbacks are notified; callbacks in the other list never see this event.
        for (ColorEffectService.ColorEffectFadeOutCallback callback : fadeOutCallbacks) {
            callback.onFadeOutAlphaAnimationBegin();
        }
    }

    @Override
    public void setEffectValueIndex(int index) {
        // No range check is made, so any int, including a negative one, is stored and returned as
        // given.
        effectValueIndex = index;
    }

    @Override
    public int getEffectValueIndex() {
        return effectValueIndex;
    }

    @Override
    public int getNoneEffectIndex() {
        return noneEffectIndex;
    }

    @Override
    public void addFadeOutCallback(ColorEffectService.ColorEffectFadeOutCallback callback) {
        // Duplicate fade-out registrations are ignored, as in addCallback.
        if (fadeOutCallbacks.contains(callback)) {
            return;
        }
        fadeOutCallbacks.add(callback);
    }

    @Override
    public void removeFadeOutCallback(ColorEffectService.ColorEffectFadeOutCallback callback) {
        fadeOutCallbacks.remove(callback);
    }
}
