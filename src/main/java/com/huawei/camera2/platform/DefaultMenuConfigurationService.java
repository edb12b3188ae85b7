/*
 * Keeps the latest menu configuration value per key and forwards every change to registered
 * listeners, which subscribe either to all keys through the "all_menu_configuration" key or to
 * specific keys. The service is itself a MenuConfigurationListener: onConfigurationChanged and
 * onStoredConfigurationChanged are its inputs, and both record the value so that listeners added
 * later are replayed the current values at once, with change code 2. Values reported as stored are
 * kept apart and survive clear(), which resets the recorded values to the stored ones. One lock
 * guards the shared maps and lists, and listeners are always called outside it.
 */
package com.huawei.camera2.platform;

import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * default menu configuration service
 *
 */
public class DefaultMenuConfigurationService extends MenuConfigurationService.MenuConfigurationListener
        implements MenuConfigurationService {

    /**
     * Guards every access to the two listener collections and both value maps; it is held only
     * while copying or updating them, never while a listener runs.
     */
    private final Object lock = new Object();

    /**
     * all MenuConfigurationListener
     */
    private List<MenuConfigurationListener> allMenuConfigurationListeners = new CopyOnWriteArrayList<>();

    /**
     * multiple MenuConfigurationListener map
     */
    private ArrayMap<String, List<MenuConfigurationListener>> multiMenuConfigurationListeners = new ArrayMap<>(10);

    /**
     * records the changed configuration values
     */
    private Map<String, String> changedConfigurations = new HashMap<>(30);

    /**
     * records the configurationValue stored
     */
    private Map<String, String> storedConfigurations = new HashMap<>(30);

    /**
     * default menu configuration service
     */
    public DefaultMenuConfigurationService() {
    }

    /**
     * Dispatches the change like any other, then also remembers it as stored so that clear()
     * restores it; the stored map is written only after the listeners have run.
     */
    @Override
    public void onStoredConfigurationChanged(int change, @NonNull String key, @NonNull String value) {
        onConfigurationChanged(change, key, value);
        synchronized (lock) {
            storedConfigurations.put(key, value);
        }
    }

    @Override
    public void onConfigurationChanged(int change, @NonNull String key, @NonNull String value) {

        List<MenuConfigurationListener> allListeners;
        ArrayMap<String, List<MenuConfigurationListener>> multiListMap;

        // Both listener collections are snapshotted under the lock so listeners run without
        // holding it and registrations made during dispatch do not change this round; the map copy
        // still shares the per-key lists, which are copy-on-write.
        synchronized (lock) {
            allListeners = new ArrayList<>(allMenuConfigurationListeners);
            multiListMap = new ArrayMap<>(multiMenuConfigurationListeners);
        }

        // notify the allMenuConfigurationListeners
        for (MenuConfigurationListener listener : allListeners) {
            listener.onConfigurationChanged(change, key, value);
        }

        // notify the multiMenuConfigurationListeners
        if (multiListMap.containsKey(key)) {
            // Per-key listeners run after the all-key ones, so a listener registered both ways
            // receives the same change twice.
            List<MenuConfigurationListener> multiListeners = multiListMap.get(key);
            if (multiListeners != null) {
                for (MenuConfigurationListener listener : multiListeners) {
                    listener.onConfigurationChanged(change, key, value);
                }
            }

        }

        // The latest value per key overwrites any earlier one; this map feeds the replay given to
        // newly added listeners.
        synchronized (lock) {
            changedConfigurations.put(key, value);
        }

    }

    @Override
    public void clear() {
        // Drops every recorded change and falls back to the stored values, so keys only ever
        // reported through onConfigurationChanged are no longer replayed to new listeners.
        synchronized (lock) {
            changedConfigurations.clear();
            changedConfigurations.putAll(storedConfigurations);
        }
    }

    @Override
    public void addMenuConfigurationListener(MenuConfigurationListener listener, String key) {
        // A null listener, or a null or empty key, is ignored without notice.
        if (listener == null) {
            return;
        }

        if (key == null || key.isEmpty()) {
            return;
        }

        // The special key subscribes to every key: the listener is added once, and all recorded
        // non-null values are collected under the lock and then replayed outside it with change
        // code 2.
        if ("all_menu_configuration".equals(key)) {
            List<Map.Entry<String, String>> configEntries = new ArrayList<>();
            synchronized (lock) {
                if (!allMenuConfigurationListeners.contains(listener)) {
                    allMenuConfigurationListeners.add(listener);
                }
                for (Map.Entry<String, String> entry : changedConfigurations.entrySet()) {
                    if (entry.getValue() != null) {
                        configEntries.add(entry);
                    }
                }
            }

            for (Map.Entry<String, String> entry : configEntries) {
                listener.onConfigurationChanged(2, entry.getKey(), entry.getValue());
            }
        } else {
            // Any other key is handled as a one-element array.
            addMenuConfigurationListener(listener, new String[]{key});
        }
    }

    @Override
    public void addMenuConfigurationListener(MenuConfigurationListener listener, String[] keys) {
        if (listener == null || keys == null) {
            return;
        }

        // configs[i] stays null when the listener was already registered for keys[i], so that key
        // is not replayed again; null entries are skipped below.
        String[] configs = new String[keys.length];
        synchronized (lock) {
            for (int i = 0; i < keys.length; ++i) {
                if (multiMenuConfigurationListeners.containsKey(keys[i])) {
                    List<MenuConfigurationListener> listeners = multiMenuConfigurationListeners.get(keys[i]);
                    if (listeners.contains(listener)) {
                        continue;
                    }
                    listeners.add(listener);
                } else {
                    // Per-key lists are copy-on-write so onConfigurationChanged can iterate them
                    // while other calls add or remove.
                    CopyOnWriteArrayList<MenuConfigurationListener> listeners = new CopyOnWriteArrayList<>();
                    listeners.add(listener);
                    multiMenuConfigurationListeners.put(keys[i], listeners);
                }
                configs[i] = changedConfigurations.get(keys[i]);
            }
        }
        // Replay runs outside the lock, in key order; e.g. keys {a, b} with only b recorded calls
        // the listener once, for b.
        for (int j = 0; j < keys.length; ++j) {
            if (configs[j] != null) {
                listener.onConfigurationChanged(2, keys[j], configs[j]);
            }
        }
    }

    @Override
    public void removeMenuConfigurationListener(MenuConfigurationListener listener, String key) {
        // Unlike adding, the key is not checked for null or empty here; the special key removes
        // only from the all-keys list, not from any per-key list.
        if ("all_menu_configuration".equals(key)) {
            synchronized (lock) {
                allMenuConfigurationListeners.remove(listener);
            }
        } else {
            removeMenuConfigurationListener(listener, new String[]{key});
        }
    }

    @Override
    public void removeMenuConfigurationListener(MenuConfigurationListener listener, String[] keys) {
        if (listener == null || keys == null) {
            return;
        }
        // A key's entry stays in the map even when its list becomes empty.
        synchronized (lock) {
            for (String key : keys) {
                if (multiMenuConfigurationListeners.containsKey(key)) {
                    List<MenuConfigurationListener> listeners = multiMenuConfigurationListeners.get(key);
                    listeners.remove(listener);
                }
            }
        }
    }

}
