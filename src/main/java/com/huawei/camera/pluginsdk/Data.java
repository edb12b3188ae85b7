/*
 * Stores values under typed keys behind one lock so threads can share it; EpMode and the callbacks
 * pass it. A Key counts only by its string, so equal strings share one slot.
 */
package com.huawei.camera.pluginsdk;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Data {
    /**
     * put ignores this shared instance, so it always stays empty.
     */
    public static final Data EMPTY = new Data();
    private final HashMap<String, Object> hashMap = new HashMap<>();
    private final Object accessLock = new Object();

    public static class Key<T> {
        private final String key;

        public Key(String key) {
            this.key = key;
        }
    }

    @Nullable
    public <T> T get(Key<T> key) {
        Object value;
        synchronized (this.accessLock) {
            value = this.hashMap.get(key.key);
        }
        if (value != null) {
            return (T) value;
        }
        return null;
    }

    public boolean isEmpty() {
        boolean isEmpty;
        synchronized (this.accessLock) {
            isEmpty = this.hashMap.isEmpty();
        }
        return isEmpty;
    }

    @Nonnull
    public <T> Data put(Key<T> key, T value) {
        if (this == EMPTY) {
            return this;
        }
        // Null keys and values are dropped, so a null from get means the key is absent.
        if (key == null || value == null) {
            return this;
        }
        synchronized (this.accessLock) {
            this.hashMap.put(key.key, value);
        }
        return this;
    }
}
