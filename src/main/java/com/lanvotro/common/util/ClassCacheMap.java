package com.lanvotro.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A named cache of reflection results (classes, members, descriptors). It is a map whose single
 * operations are synchronized, so the static caches that hold it can be read and filled from
 * several threads; the name says whose cache it is.
 */
public class ClassCacheMap extends HashMap {
    /**
     * Serialized like the HashMap it extends.
     */
    private static final long serialVersionUID = 1L;

    private final String name;

    /**
     * Creates an empty cache.
     *
     * @param name the cache's name, usually its owner's class name and a suffix
     */
    public ClassCacheMap(String name) {
        this.name = name;
    }

    /**
     * Returns the cache's name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Only the operations overridden here are synchronized. Iterating the key, entry or value
     * views is not, and neither is a get followed by a put; such sequences are not atomic.
     */
    @Override
    public synchronized Object get(Object key) {
        return super.get(key);
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        return super.put(key, value);
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return super.containsKey(key);
    }

    @Override
    public synchronized Object remove(Object key) {
        return super.remove(key);
    }

    @Override
    public synchronized void putAll(Map map) {
        super.putAll(map);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized int size() {
        return super.size();
    }
}
