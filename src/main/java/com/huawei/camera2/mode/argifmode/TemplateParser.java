/*
 * Shares one lazily created registry of resource-update callbacks; callers fetch it through
 * getInstance, add or remove callbacks, and resourceChanged notifies every callback registered at
 * that moment.
 */
package com.huawei.camera2.mode.argifmode;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TemplateParser {
    /**
     * Volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TemplateParser singleton = null;
    /**
     * Copy-on-write lets resourceChanged iterate a snapshot while other callers add or remove
     * callbacks.
     */
    private List<ResourceUpdateCallback> resourceUpdateCallbacks = new CopyOnWriteArrayList<>();

    private TemplateParser() {
    }

    public static TemplateParser getInstance() {
        if (singleton == null) {
            synchronized (TemplateParser.class) {
                if (singleton == null) {
                    singleton = new TemplateParser();
                }
            }
        }
        return singleton;
    }

    public void addResourceUpdateCallback(ResourceUpdateCallback callback) {
        this.resourceUpdateCallbacks.add(callback);
    }

    public void removeResourceUpdateCallback(ResourceUpdateCallback callback) {
        this.resourceUpdateCallbacks.remove(callback);
    }

    public void resourceChanged() {
        Iterator<ResourceUpdateCallback> iterator = this.resourceUpdateCallbacks.iterator();
        while (iterator.hasNext()) {
            iterator.next().onResourceChanged("");
        }
    }
}
