package com.huawei.camera2.api.platform.service;

/**
 * this is service provider for pro focus.
 */
public interface ProFunctionService extends ProFunctionExecutor {
    /**
     * add pro focus function state changed callback.
     *
     * @param listener the callback
     */
    void addStateCallback(StateCallback listener);

    /**
     * remove pro focus function state changed callback.
     *
     * @param listener the callback
     */
    void removeStateCallback(StateCallback listener);

    /**
     * Pro focus mode.
     */
    enum ProFocusMode {
        /**
         * getFocusMode returns AF_S when no mode has been set yet, so AF_S must stay a member of
         * this enum.
         */
        AF_S, AF_C, MF
    }

    /**
     * Pro focus state change callback interface.
     */
    abstract class StateCallback {

        /**
         * On pro focus mode changed callback.
         *
         * @param focusMode focus mode
         */
        public abstract void onFocusModeChanged(ProFocusMode focusMode);
    }
}
