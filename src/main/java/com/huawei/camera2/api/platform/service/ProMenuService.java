package com.huawei.camera2.api.platform.service;

/**
 * Pro menu service.
 */
public interface ProMenuService extends ProMenuExecutor {
    /**
     * add pro menu change callback.
     *
     * @param listener the callback
     */
    void addMenuChangedCallback(MenuChangedCallback listener);

    /**
     * remove pro menu change callback.
     *
     * @param listener the callback
     */
    void removeMenuChangedCallback(MenuChangedCallback listener);


    /**
     * Pro menu changed callback interface.
     */
    abstract class MenuChangedCallback {

        /**
         * Called when level one option is clicked.
         *
         * @param show whether the secondary option menu is show
         */
        public abstract void onLevelOneClicked(boolean show);
    }
}
