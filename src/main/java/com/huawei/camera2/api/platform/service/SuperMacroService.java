package com.huawei.camera2.api.platform.service;

/**
 * super macro service.
 */


public interface SuperMacroService {

    /**
     * add super macro callback.
     * @param callback super macro callback
     */
    void addSuperMacroCallback(SuperMacroCallback callback);

    /**
     * remove super macro callback.
     * @param callback super macro callback
     */
    void removeSuperMacroCallback(SuperMacroCallback callback);

    /**
     * super macro callback for components.<br>
     * onShow: super macro prompt show.<br>
     * onHide: super macro prompt hide.<br>
     * onEnter: super macro enter.<br>
     * onExit: super macro exit.<br>
     */
    abstract class SuperMacroCallback {
        /**
         * These are two independent pairs: onShow and onHide control the prompt, and onEnter and
         * onExit control the macro state. A subclass must implement all four.
         */
        public abstract void onShow();
        public abstract void onHide();
        public abstract void onEnter();
        public abstract void onExit();
    }
}
