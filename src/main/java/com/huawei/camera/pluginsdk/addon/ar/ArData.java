/*
 * Works like Data: a lock-guarded typed key-value store whose keys ArMaterialData defines. Lookups
 * go by the key's string, so two keys with equal strings address one slot.
 */
package com.huawei.camera.pluginsdk.addon.ar;

import java.util.HashMap;

public class ArData {
    /**
     * Writes to this shared instance are ignored, which keeps it empty for every caller.
     */
    public static final ArData EMPTY = new ArData();
    private final Object accessLock = new Object();
    private final HashMap<String, Object> map = new HashMap<>();

    public static class Key<T> {
        private final String key;

        public Key(String key) {
            this.key = key;
        }
    }

    /**
     * key must not be null, and the returned value is cast to T without a check.
     */
    public <T> T get(Key<T> key) {
        Object value;
        synchronized (this.accessLock) {
            value = this.map.get(key.key);
        }
        if (value != null) {
            return (T) value;
        }
        return null;
    }

    public boolean isEmpty() {
        boolean isEmpty;
        synchronized (this.accessLock) {
            isEmpty = this.map.isEmpty();
        }
        return isEmpty;
    }

    public <T> ArData put(Key<T> key, T value) {
        if (this == EMPTY) {
            return this;
        }
        if (key == null || value == null) {
            return this;
        }
        synchronized (this.accessLock) {
            this.map.put(key.key, value);
        }
        return this;
    }
}
