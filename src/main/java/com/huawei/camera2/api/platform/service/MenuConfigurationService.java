package com.huawei.camera2.api.platform.service;

import androidx.annotation.NonNull;

/**
 * Menu configuration service.
 */
public interface MenuConfigurationService {

    /**
     * Change code, default value.
     * Will notify user configurations.
     */
    int CHANGE_TYPE_INIT = 2;

    /**
     * Change code, user trigger value.
     * Will notify user configurations.
     */
    int CHANGE_TYPE_USER = 1;

    /**
     * Change code, other trigger value.
     * Will notify user configurations.
     */
    int CHANGE_TYPE_OTHER = 3;

    /**
     * Add listener for changes about user configurations.
     * If you listen to a same configuration key,
     * multiple listeners will be called at the same time.
     *
     * @param listener Menu configuration Listener.
     * @param key cfgKey.
     */
    void addMenuConfigurationListener(MenuConfigurationListener listener, String key);

    /**
     * Add listener for changes about user configurations.
     * If you listen to a same configuration key,
     * multiple listeners will be called at the same time.
     *
     * @param listener  Menu configuration Listener.
     * @param keys cfgKeys.
     */
    void addMenuConfigurationListener(MenuConfigurationListener listener, String[] keys);

    /**
     * remove listener for changes about user configurations.
     *
     * @param listener Menu configuration Listener.
     * @param key cfgKey.
     */
    void removeMenuConfigurationListener(MenuConfigurationListener listener, String key);

    /**
     * remove listener for changes about user configurations.
     *
     * @param listener  Menu configuration Listener.
     * @param keys cfgKeys
     */
    void removeMenuConfigurationListener(MenuConfigurationListener listener, String[] keys);

    /**
     * clear cfg mapping.
     */
    void clear();

    /**
     * MenuConfigurationListener.
     */
    abstract class MenuConfigurationListener {

        /**
         * Calling when user configurations changes.
         *
         * @param changedType changedType
         * @param key key
         * @param value value
         */
        public abstract void onStoredConfigurationChanged(int changedType, @NonNull String key,
                                                          @NonNull String value);

        /**
         * Calling when changed value not over written own.
         *
         * @param changedType changedType
         * @param key key
         * @param value value
         *
         * @see {@link #CHANGE_TYPE_INIT}, {@link #CHANGE_TYPE_USER}, {@link #CHANGE_TYPE_OTHER}
         */
        public abstract void onConfigurationChanged(int changedType, @NonNull String key,
                                                    @NonNull String value);
    }
}
