package com.huawei.camera2.api.platform.service;

/**
 * Interface of color effect.
 */
public interface ColorEffectService {
    /**
     * Register a prepare callback to listen to prepares that will cause the effect changes.
     *
     * @param callback A prepare callback that notice when will cause effect changes
     */
    void addCallback(ColorEffectCallback callback);

    /**
     * Remove a prepare callback.
     *
     * @param callback A prepare callback that notice when will cause effect changes
     */
    void removeCallback(ColorEffectCallback callback);

    /**
     * Interface of prepare that will cause the effect changes.
     */
    abstract class ColorEffectCallback {

        /**
         * Call this once prepare will cause effect changes.
         */
        public abstract void onPrepareBegin();

        /**
         * Call this once prepare will not cause effect changes anymore.
         */
        public abstract void onPrepareEnd();
    }

    /**
     * Get the index of effect value.
     *
     * @return the index seq of effect value.
     */
    int getEffectValueIndex();

    /**
     * Set the index of effect value.
     *
     * @param index the index of effect to show.
     */
    void setEffectValueIndex(final int index);

    /**
     * Get the index of none color effect.
     *
     * @return the index of none effect.
     */
    int getNoneEffectIndex();

    /**
     * Register a callback to listen to fade out alpha animation begin.
     *
     * @param callback  ColorEffectFadeOutCallback.
     */
    void addFadeOutCallback(ColorEffectFadeOutCallback callback);

    /**
     * Remove a callback to listen to fade out alpha animation begin.
     *
     * @param callback  ColorEffectFadeOutCallback.
     */
    void removeFadeOutCallback(ColorEffectFadeOutCallback callback);

    /**
     * ColorEffectFadeOutCallback.
     * use addFadeOutCallback to add ColorEffectFadeOutCallback,
     * use removeFadeOutCallback to remove ColorEffectFadeOutCallback.
     */
    public interface ColorEffectFadeOutCallback {
        /**
         * The fade out alpha animation begins.
         */
        void onFadeOutAlphaAnimationBegin();
    }
}
